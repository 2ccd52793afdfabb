/*
 * Reacts to data-model change notifications for login sessions and table-column settings. Session
 * rows that were inserted or updated record web login activity, set organization thread-local
 * values when MSP is enabled, and, unless the authenticator is "MOBILE", may write a logout audit
 * entry based on the matching user-sessions row. A change to column settings refreshes column
 * headers for up to three view families. A per-thread flag keeps that refresh from running again
 * while it is in progress. The static helpers pick rows out of a DataObject's operation list by
 * operation code and table name.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.user.handler.UserLoginActivityHandler;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMNotificationListener implements MessageListener
{
    private static Logger log = Logger.getLogger(DMNotificationListener.class.getName());
    /**
     * Per-thread guard for the column-header refresh: holds "Triggered" while a refresh runs and
     * is removed afterwards.
     */
    ThreadLocal columnHeaders = new ThreadLocal();
    
  public void initialize() throws Exception 
  { 
	    log.log(Level.INFO,"INIT MESSAGE LISTNER CALLED");
	    DataObjectFilter filter = new DataObjectFilter();
	    List tableList = new ArrayList();  
	    tableList.add("AaaAccSession");
	    tableList.add("ACTableColumns");
	    filter.setTableList(tableList);
	    // Subscribes this listener to "DataModelTopic" with a filter naming only AaaAccSession and
	    // ACTableColumns, so onMessage is meant to see changes to those tables. Notifications
	    // arrive only after this call.
	    Messenger.subscribe("DataModelTopic",this,true,filter);                  
}

  public void onMessage(Object message) 
  {
    // Becomes true once any session row sets the MSP thread-local values and stays true for the
    // rest of the message, so the finally block clears those values exactly when they were set.
    boolean isMSPThreadClear = false;
    try 
    {
      log.log(Level.FINE, "ONMESSAGECALLED");
      OperationInfo info = (OperationInfo)message;
      DataObject dobj = info.getDataObject();
      log.log(Level.FINE, "DataModel notification received: {0}", dobj);
      // A notification without a DataObject is logged and ignored; the finally block still runs,
      // but nothing has been set on the thread yet.
      if (dobj == null) 
      {
        log.info("DataObject is null. returning.");
        return;
      }
      if (dobj.containsTable("AaaAccSession")) 
      {
        Iterator it = getInsertOrUpdateRows(dobj, "AaaAccSession");
        // Starts as the "not applicable" message and is replaced by the logout constant at the
        // first non-mobile row; it is not reset for later rows.
        String type = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        while (it.hasNext()) 
        {  
          Row row = (Row)it.next();
          Long accountId = (Long)row.get("ACCOUNT_ID");
          Long sessionid = (Long)row.get("SESSION_ID");
          String ipAddress = ClientUtil.getRemoteHost((String)row.get("USER_HOST"));
          String isNTLM = (String)row.get("AUTHENTICATOR");
          Long closeTime = (Long)row.get("CLOSETIME");
          Long userId = PersistenceHandler.getUserIdFromAccountId(accountId);
          String userName = PersistenceHandler.getUserName(userId);
          UserLoginActivityHandler.addWebUserLoginActivity(userId);
          // Organization ids are compared as strings. If the user's organization id equals the MSP
          // organization id, isMSPUser is "true"; otherwise it is "false". Without a resolved user
          // id this block is skipped.
          if (MSPUtil.isMSPEnabled && userId != null){
        	  isMSPThreadClear = true; //For setting msp thread local if msp is enabled
        	  String organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId).toString();
        	  PMPThreadLocal.setIsClientCall("true");
        	  PMPThreadLocal.setSkipOrganizationFilter("false");
        	  PMPThreadLocal.setOrganization(organizationId);
        	  String mspOgrId = OrganizationUtil.getMSPOrgId().toString();
        	  boolean isMSPOrg = organizationId.equals(mspOgrId);
        	  String isMSPUser = String.valueOf(isMSPOrg);
        	  PMPThreadLocal.setIsMSPUser(isMSPUser);
          }
          // Mobile logins are not audited here
          if ((isNTLM == null) || (!isNTLM.equals("MOBILE"))) 
          {
            type = AuditConstants.userLoggedout;
            String auditTableName = MSPUtil.getAuditTableName(true);
            String tableName = MSPUtil.getUserSessionsTableName(true);
            // Defaults matter: if no user-sessions row matches, isTerminated stays 0L (non-null)
            // and no audit entry is written. Only a matched row whose TERMINATEDBY is null leads
            // to an audit, and clientType stays 1 unless USER_AGENT is read.
            Long isTerminated = 0L;
            int clientType = 1;
            Table baseTable = new Table(tableName);
            SelectQuery sq = new SelectQueryImpl(baseTable);
            Column c = new Column(tableName, "SESSION_ID");
            sq.addSelectColumn(c);
            Column col = new Column(tableName, "TERMINATEDBY");
            sq.addSelectColumn(col);
            col = new Column(tableName, "CLOSETIME");
            sq.addSelectColumn(col);
            col = new Column(tableName, "USER_AGENT");
            sq.addSelectColumn(col);
            Criteria cr = new Criteria(c, sessionid, 0);
            sq.setCriteria(cr);
            DataObject dob = PersistenceHandler.persistence.get(sq);
            Row rw = dob.getRow(tableName);
            // The SESSION_ID check guards against the query returning a row for a different
            // session.
            if ((rw != null) && (rw.get("SESSION_ID").equals(sessionid))) 
            {
              isTerminated = (Long)rw.get("TERMINATEDBY");
              clientType = PMPAPIUtil.getClientTypeNoFromString(rw.get("USER_AGENT").toString());
            }
            // Trace: authenticator "SAML" gives the SAML logout reason with client type 1.
            // Otherwise, a USER_AGENT that maps to 19 gives "REASON_TBC" with 19, and any other
            // case gives "REASON_TBC" with 1.
            if (isTerminated == null) 
            {
            	if ((isNTLM!=null) && ("SAML".equals(isNTLM)) ) 
	           		PersistenceHandler.userAudit(userName, "N/A", ipAddress, type, I18NUtil.getMsg("jsp.saml.logout.reason"), null, auditTableName,1);
	            else if(clientType == 19)
	        		PersistenceHandler.userAudit(userName, "N/A", ipAddress, type, "REASON_TBC", null, auditTableName, 19);
				else 
	        		PersistenceHandler.userAudit(userName, "N/A", ipAddress, type, "REASON_TBC", null, auditTableName, 1);
            }
          } 
        } 
      }
      
      if(dobj.containsTable("ACTableColumns")){
    	  String columnHeader =(String) columnHeaders.get();
    	  if (columnHeader == null)
		    {
	    	  	// Only the first ACTableColumns row is examined. Its VIEWNAME is checked against
	    	  	// each of the three view families in turn, so one change can refresh several
	    	  	// families.
	    	  	Row row1 = dobj.getFirstRow("ACTableColumns");   
			  	// The flag is set before any header update runs, so a notification handled on this
			  	// thread before the remove below finds it set and skips the refresh.
			  	columnHeaders.set("Triggered");
			  	ArrayList viewNames = PMPUtils.getViewNames("HomePasswordView");
			  	if (viewNames.contains((Long)row1.get("VIEWNAME")))
			  	{
			  		PMPUtils.updateColumnHeaders((Long)row1.get("VIEWNAME"),"HomePasswordView");
			  	}

			  	viewNames = PMPUtils.getViewNames("HomeResourceView");
			  	if (viewNames.contains((Long)row1.get("VIEWNAME")))
			  	{
			  		PMPUtils.updateColumnHeaders((Long)row1.get("VIEWNAME"),"HomeResourceView");
			  	}
			  	viewNames = PMPUtils.getViewNames("ResourceTabView");
			  	if (viewNames.contains((Long)row1.get("VIEWNAME")))
			  	{
			  		PMPUtils.updateColumnHeaders((Long)row1.get("VIEWNAME"),"ResourceTabView");
			  	}
		    }
	  	  	// Clears the flag after the block, whether or not a refresh ran, so the next
	  	  	// notification on this thread starts unguarded.
	  	  	columnHeaders.remove();  	
      }
     
    } 
    catch (Exception ex) 
    {
      // Any failure is logged and not rethrown, so the remaining session rows of the same message
      // are not processed.
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }finally{
    	if(isMSPThreadClear)
    	{
    		PMPThreadLocal.clearClientThreadSettings();
    	}
    }
  }
  
  public static Iterator getInsertOrUpdateRows(DataObject dobj, String tableName)
  {
    // Shorthand for getRows with both inserts and updates selected.
    return getRows(dobj, tableName, true, true);
  }
  
  /**
   * Walks the DataObject's operations in order and keeps a row when its operation code is 1 and
   * inserts are wanted, or 2 and updates are wanted, and the row belongs to tableName. For
   * example, (true, false) returns only inserted rows. If no operation matches, the iterator is
   * empty.
   */
  public static Iterator getRows(DataObject dobj, String tableName, boolean insert, boolean update)
  {
    List rows = new ArrayList();
    List actionInfos = dobj.getOperations();
    int size = actionInfos.size();
    for (int i = 0; i < size; i++)
    {
      ActionInfo actionInfo = (ActionInfo)actionInfos.get(i);
      boolean add = false;
      if ((actionInfo.getOperation() == 1) && (insert)) {
        add = true;
      }
      if ((actionInfo.getOperation() == 2) && (update)) {
        add = true;
      }
      if (add)
      {
        Row row = (Row)actionInfo.getValue();
        if (row.getTableName().equals(tableName)) {
          rows.add(row);
        }
      }
    }
    return rows.iterator();
  }
  
  /**
   * Same walk as getRows, but keeps only rows with operation code 3 for the given table.
   */
  public static Iterator getDeleteRows(DataObject dobj, String tableName)
  {
    List rows = new ArrayList();
    List actionInfos = dobj.getOperations();
    int size = actionInfos.size();
    for (int i = 0; i < size; i++)
    {
      ActionInfo actionInfo = (ActionInfo)actionInfos.get(i);
      boolean add = false;
      if (actionInfo.getOperation() == 3) {
        add = true;
      }
      if (add)
      {
        Row row = (Row)actionInfo.getValue();
        if (row.getTableName().equals(tableName)) {
          rows.add(row);
        }
      }
    }
    return rows.iterator();
  }
}
