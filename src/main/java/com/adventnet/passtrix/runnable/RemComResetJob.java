/*
 * Drains the reset tasks queued in Ptrx_AppPoolResetTasks for the resource given by RESOURCE_ID.
 * Each pass loads that resource's rows, takes the first one, and dispatches it by OPERATIONTYPE to
 * the matching ProcessUtil reset. It then deletes that task row and persists the change. A fresh
 * query after each pass decides whether to loop again, so tasks added while the job runs are also
 * processed. Any exception stops the loop and is logged at INFO.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RemComResetJob extends DefaultPMPRunnable
{
	private static final Logger LOGGER = Logger.getLogger(RemComResetJob.class.getName());
	public RemComResetJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run(){
	    try{
	    	boolean dataAvailable=false;
	    	// This one id scopes every query below and is passed as the resource to each
	    	// ProcessUtil reset call.
	    	Long memberResId = getProperties().optLongObject("RESOURCE_ID", null);
	    	do{
		    	DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
		    	if(dObj.containsTable("Ptrx_AppPoolResetTasks"))
		    	{
		    		Row row = dObj.getFirstRow("Ptrx_AppPoolResetTasks");
			    	Long taskId = (Long) row.get("APPPOOLTASKID");  
		    	    Long appPoolAccId = (Long) row.get("ACCOUNTID");
                    String loginName = (String) row.get("LOGINNAME");
                    String ipAddress = (String) row.get("IPADDRESS");
                    String mailIds = (String) row.get("MAILIDTONOTIFY");
                    String userIds = (String) row.get("USERIDTONOTIFY");
                    String oprType = (String) row.get("OPERATIONTYPE");
                    String userPrincipalName = (String) row.get("USERPRINCIPALNAME");
                    if ("APPPOOL_RESET".equals(oprType)) {
                    	ProcessUtil.resetAppPoolAccounts(memberResId, appPoolAccId, loginName, ipAddress, mailIds, userIds);
                    } else if ("SCHTASK_RESET".equals(oprType)) {
                    	ProcessUtil.resetScheduleTask(memberResId, appPoolAccId, loginName, ipAddress, mailIds, userIds, userPrincipalName);
                    }else if ("IISWEBCONF_RESET".equals(oprType)) {
                    	ProcessUtil.resetIISWebconfTasks(memberResId, appPoolAccId, loginName, ipAddress, mailIds, userIds);
                    }
                    // The row is deleted whatever its type, including an OPERATIONTYPE that
                    // matched no branch, so each pass with data consumes exactly one task.
                    dObj.deleteRows("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "APPPOOLTASKID"), taskId, 0));
                    PersistenceHandler.update(dObj);
                }
	    		// The table is queried again instead of reusing dObj, so the loop condition
	    		// reflects the table after the delete has been persisted.
	    		DataObject daObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
	    		if(daObj.containsTable("Ptrx_AppPoolResetTasks")){
	    			dataAvailable = true;
	    		}
	    		else
	    			dataAvailable = false;
		    }while(dataAvailable);
	    }
	    catch(Exception e){
	    	LOGGER.log(Level.INFO, "Exception Trace : ",e.getStackTrace());
	    }
	}
}
