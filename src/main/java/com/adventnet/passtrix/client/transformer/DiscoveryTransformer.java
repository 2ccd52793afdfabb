/*
 * Renders cells of discovery-task and discovered-resource tables. Numeric status codes and stored
 * descriptions are turned into localized text plus an image icon or an icon CSS class, written
 * into the rendered-attributes map. One if/else chain on the property name handles exactly one
 * column per call. Only HOSTNAME, IPADDRESS and DESCRIPTION1 call the default rendering first; the
 * other columns write VALUE directly. Exceptions, including those from unboxing a null status,
 * reach the caller.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.discovery.DiscoveryService;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscoveryTransformer extends DefaultTransformer
{
	@Override
    public void renderCell (TransformerContext context) throws Exception
    {
		String columnAlias = context.getPropertyName();
		int orgValue = 0;
		
        TableTransformerContext tableContext = (TableTransformerContext)context;
    	
    	HashMap<String,Object> columnProperties = tableContext.getRenderedAttributes();

    	if("TASKSTATUS".equals(columnAlias)){
			Long taskId = (Long) context.getAssociatedPropertyValue("TASKID");
			// The cast unboxes, so a null TASKSTATUS throws here.
			int orgColValue = (Integer) context.getAssociatedPropertyValue("TASKSTATUS");
			// Status 1 or 2 shows In Progress only when the task has a non-zero reference number.
			// With a zero reference no later branch matches 1 or 2, so the cell falls through to
			// Yet to be discovered.
			if((orgColValue == 2 || orgColValue == 1) && DiscoveryService.getTaskRefenceNumber(taskId)!=0 ) {
	   			 columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/icon_csh_inprogress.gif"));
	   			 columnProperties.put("VALUE", I18NUserUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));	
			}else if( orgColValue == 5 || orgColValue == 3){
				columnProperties.put("ICONCSSCLASS", "icon-clear fail_red iconlf");
				columnProperties.put("VALUE", I18NUserUtil.getMsg("Stopped"));	
			}else if(orgColValue == 6 || orgColValue == 4){
				columnProperties.put("ICONCSSCLASS", "icon-clear fail_red iconlf"); 
				columnProperties.put("VALUE", I18NUserUtil.getMsg("Interrupted"));	
			}else if(orgColValue == 0){
				columnProperties.put("ICONCSSCLASS", "icon-success suc_green iconlf"); 
		   			columnProperties.put("VALUE", I18NUserUtil.getMsg("Completed"));	
		   	}else if(orgColValue == 8){
				columnProperties.put("ICONCSSCLASS", "icon-success suc_green iconlf"); 
		   			columnProperties.put("VALUE", I18NUserUtil.getMsg("Triggered"));	
		   	}else{
	   			 columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/icon_csh_inprogress.gif"));
	   			 columnProperties.put("VALUE", I18NUserUtil.getMsg("jsp.resources.discovery.Yet_to_be_discovered"));			
			}
			
    	}else if("DESCRIPTION".equals(columnAlias)){
    		String orgColValue = (String) context.getAssociatedPropertyValue("DESCRIPTION");
    		int status = (Integer) context.getAssociatedPropertyValue("TASKSTATUS");
    		if(status == 2 || status == 1 ){
    			// Only the English default text or an empty description is replaced for running
    			// tasks. Any other stored text is shown unchanged.
    			if(orgColValue.equals("Task In Progress")  || orgColValue.equals("")){
    				orgColValue = I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Task_In_Progress");
    			}
			}else if( status == 5 || status == 6){
		   			String desc = "Manually Stopped by the user";
		   			// The localized prefix replaces the first desc.length() characters. For
		   			// example, "Manually Stopped by the user at noon" keeps " at noon" after the
		   			// localized message.
		   			if(orgColValue.contains(desc))
		   			orgColValue = I18NUserUtil.getMsg("java.discovery.resourcediscoverystatus.Manually_Stopped_by_the_user")+orgColValue.substring(desc.length());
			}else if(status == 3 || status == 4){
		   			orgColValue = I18NUserUtil.getMsg("java.discovery.resourcediscoverystatus.Interrupted_due_to_Server_down");
			}   	
			columnProperties.put("VALUE", orgColValue);
    	}else if( "HOSTNAME".equals(columnAlias)){
    		super.renderCell(context);
    		String orgColValue = (String) context.getAssociatedPropertyValue("HOSTNAME");
    		// The full text goes into ACTUAL_VALUE, and the named script shows it on mouse-over.
    		columnProperties.put("ACTUAL_VALUE",orgColValue);
    		columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
    	}else if( "IPADDRESS".equals(columnAlias)){
    		super.renderCell(context);
    		String orgColValue = (String) context.getAssociatedPropertyValue("IPADDRESS");
    		columnProperties.put("ACTUAL_VALUE",orgColValue);
    		columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
    	}else if( "DISCOVERYSTATUS".equals(columnAlias)){
    		// The value goes through toString and parseInt, so any numeric column type works. The
    		// code picks renderer properties such as "3_value" and "3_icon" for status 3.
    		orgValue =  Integer.parseInt(((context.getAssociatedPropertyValue("DISCOVERYSTATUS")).toString() ));
    		columnProperties.put("VALUE",  I18NUserUtil.getMsg((String)getRequiredRendererProps(orgValue+"_value",tableContext,false)) );
    		// statuses 4 and 1 use an image icon, the others a CSS icon class
    		if(orgValue == 4 || orgValue == 1 ){
    			columnProperties.put("ICON", (String)getRequiredRendererProps(orgValue+"_icon",tableContext,false)); 	
    		}else{	
    			columnProperties.put("ICONCSSCLASS", (String)getRequiredRendererProps(orgValue+"_icon",tableContext,false)); 
    		}	
    	}else if( "DESCRIPTION1".equals(columnAlias)){
    		super.renderCell(context);
    		String orgColValue = (String) context.getAssociatedPropertyValue("DESCRIPTION1");
    		orgValue = (Integer) context.getAssociatedPropertyValue("DISCOVERYSTATUS");
    		// A status-3 failure reason is replaced with a generic message, the Linux variant when
    		// it mentions telnet, unless it already equals the AppGateway-upgrade message. For
    		// status 2, a telnet or SSH mention becomes the matching mode label; other text is
    		// kept.
    		if(!I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade").equals(orgColValue) && orgValue == 3){
    			if(orgColValue!=null && orgColValue.contains("telnet"))	{
    				orgColValue = I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_Linux");	
    			} else{    	
    				orgColValue = I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason");
    			}
    		}else if(orgValue == 2){
    			if(orgColValue!=null && orgColValue.contains("telnet"))	{
    				orgColValue = I18NUserUtil.getMsg("java.discovery.linux.mode.telnet");
    			}else if(orgColValue!=null && orgColValue.contains("SSH")){
    				orgColValue = I18NUserUtil.getMsg("java.discovery.linux.mode.ssh");
    			}	
    		}
    		columnProperties.put("VALUE",  orgColValue );
    	}
		else if("CHECKBOX".equals(columnAlias)){
			JSONObject valueJson = new JSONObject();
			// The checkbox is disabled for every status except 2. The flag is passed to the client
			// as JSON.
			valueJson.put("disabled", (Integer)context.getAssociatedPropertyValue("DISCOVERYSTATUS") != 2);
			columnProperties.put("VALUE",  valueJson );
		}
    	else if(("INVOKEDBY").equals(columnAlias)){
            // The default is the NA message. Scheduled runs with a non-empty schedule name show
            // the System label. Manual runs show the invoking user's name when one is stored.
            boolean isSchedule = (boolean)context.getAssociatedPropertyValue("ISSCHEDULE");
            String invokedBy = I18NUserUtil.getMsg("java.AddAccountAction.NA");
            if(isSchedule){
                String schName = (String)context.getAssociatedPropertyValue("SCHEDULE_NAME");
                if(schName != null && !"".equals(schName)){
                    invokedBy = I18NUserUtil.getMsg("java.PMPPDFTheme.System");
                }
            }
            else{
                String userName = (String)context.getAssociatedPropertyValue("NAME");
                if(userName != null && !"".equals(userName)){
                    invokedBy = userName;
                }
            }
            columnProperties.put("VALUE",  invokedBy );
        }
        else if(("INVOKEDFROM").equals(columnAlias)){
            boolean isSchedule = (boolean)context.getAssociatedPropertyValue("ISSCHEDULE");
            String invokedFrom = I18NUserUtil.getMsg("jsp.resources.discovery.User");
            if(isSchedule){
                invokedFrom = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule");
            }
            columnProperties.put("VALUE",  invokedFrom );
        } 
        else if("EXECUTEDBY".equals(columnAlias)){
        	String orgColValue = (String)context.getAssociatedPropertyValue(columnAlias);  
	    	Long taskId = (Long) context.getAssociatedPropertyValue("TASKID");
	    	// A mapped gateway id greater than zero shows that gateway's name. Zero or less shows
	    	// the fixed product label.
	    	Long appGatewayId=AppGatewayMappingUtils.getMappedGatewayId(taskId, "Ptrx_AppGatewayLinuxDiscoveryTaskMapping", "TASKID");
	    	orgColValue= appGatewayId>0? AppgatewayUIUtils.getAppGatewayName(appGatewayId):"PAM360";
	    	columnProperties.put("VALUE",  orgColValue );
        }
    }

}
