/*
 * Replaces raw values in a task table with readable labels: task names become operation labels,
 * task states become status words, and the last sync column shows a time from AgServerUtils.
 * renderCell first renders the cell normally, strips its icon, then overwrites VALUE depending on
 * the column alias. Any exception is caught and logged, so a failed cell keeps the default
 * rendering.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.manageengine.appgateway.cli.components.probe.AgServerUtils;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes the rendering of the task name, task status and last sync time columns.
 *
 */
public class AppGatewayTransformer extends DefaultTransformer{

  private static Logger log = Logger.getLogger(AppGatewayTransformer.class.getName());
   
	@Override
	public void renderCell(TransformerContext context) 
	{
		try{
			super.renderCell(context);
			TableTransformerContext tableContext = (TableTransformerContext)context;
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// Every cell in this table loses its icon, whatever the column.
			columnProperties.remove("ICON");
			
			String tip    		= "";
			String taskName = (String) context.getAssociatedPropertyValue("taskName");
			String status   = (String) context.getAssociatedPropertyValue("status");
			String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");
			String colValue = "";
			
			if("taskName".equalsIgnoreCase(columnAlias))
			{
				// The checks are not exclusive, so a later match overrides an earlier one; e.g. a
				// name containing both "PasswordVerify" and "PasswordReset" shows "Password
				// Reset". A name matching none shows an empty string.
				if(taskName.contains("PasswordVerify"))
				{
					colValue = "Password Verify";
				}
				if(taskName.contains("PasswordReset"))
				{
					colValue = "Password Reset";
				}
				if(taskName.contains("AccountDiscovery"))
				{
					colValue = "Account Discovery";	
				}
				if(taskName.contains("ResourceDiscovery"))
				{
					colValue = "Resource Discovery";
				}
				if(taskName.equalsIgnoreCase("DomainJITTask"))
				{
					colValue = "JIT Domain Elevation";
				}
				columnProperties.put("VALUE",colValue);
				// The raw task name is kept as the mouse-over text, so the original name stays
				// visible behind the label.
				tip         = taskName;
				 if(tip != null){
		                columnProperties.put("ACTUAL_VALUE", tip);
		                columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
		            }
			}
			
			// Status values are compared with the string form of each AgTaskState; an unrecognised
			// status renders as an empty string.
			if("Status".equalsIgnoreCase(columnAlias))
			{
				if(status.equals(AgTaskState.WORK_CREATED.toString()))
				{
					colValue = "Work Created";
				}
				if(status.equals(AgTaskState.WORK_IN_EXECUTION.toString()))
				{
					colValue = "Work In Execution";
				}
				if(status.equals(AgTaskState.COMPLETED.toString()))
				{
					colValue = "Completed";
				}
				if(status.equals(AgTaskState.FAILED.toString()))
				{
					colValue = "Failed";
				}
				columnProperties.put("VALUE",colValue);
			}
			else if("lastSyncTime".equalsIgnoreCase(columnAlias))
			{
				// getUpdatedTime takes no row value, so it is not tied to the row being rendered.
				columnProperties.put("VALUE",AgServerUtils.getUpdatedTime());
			}
			
		}
		catch(Exception exec){
			// Only the message is logged at INFO; the stack trace is logged only at FINEST.
			log.log(Level.INFO, exec.getMessage());
            log.log(Level.FINEST, exec.getMessage(), exec);
		}
	}

}
