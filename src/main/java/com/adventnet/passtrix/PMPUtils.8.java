package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPUtils {

	private static Logger log = Logger.getLogger(PMPUtils.class.getName());

	public static void setServiceAccountReportTimeOut(String timeOut) throws Exception {
		// The stored timeout is compared as text, so nothing is written or audited when the
		// submitted value equals the current one.
		String setTime = String.valueOf(getServiceAccountReporttTimeOut());
		if (!setTime.equals(timeOut)) {
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			String loginUser = PasstrixliteUtil.getLoginName();
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration" , "CONFKEY");
			Criteria crit = new Criteria(column , "SA_REPORT_TIMEOUT", 0);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE",timeOut );
			PersistenceHandler.persistence.update(query);
			// The audit entry is written only after the update has gone through, and only when the
			// value really changed.
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
					AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Service_Account_report_time_out"));
		}
	}
	
	/**
	 * Adds a new listener or updates an existing one.
	 * @return the localized names of the columns that changed, comma separated
	 */
	public static String addListener(String listenerId,Long userId,String preCommand,String fileName, InputStream inputStream, String optParams,ArrayList resTypeList,boolean isApproved,String className,int listenerType,Long listenerAgentModeValue,Long listenerExecutionOrderValue,Long approvalUserId ) throws Exception
	{
		// A blank or null listenerId creates a listener; any other value must parse as a Long and
		// edits that listener. The returned change list is built only when editing, so a create
		// returns an empty string.
		log.log(Level.INFO,"Going to call ... addListener..");
		Long lisId = null;
		String updatedColumns="";
		if(listenerId != null && !listenerId.trim().equals("")){
			lisId = new Long(listenerId);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", lisId);
		if(lisId == null)
		 {
				Row row = new Row("Ptrx_ListenerDetails");
				row.set("OWNER",userId);
				row.set("PRECOMMAND",preCommand);
				row.set("LISTENERNAME",fileName);
				// SIZE is read before encrypt is called, because encrypting reads the stream. An
				// empty or absent stream leaves SIZE and LISTENER unset.
				if(inputStream != null && inputStream.available() > 0)
				{
					row.set("SIZE",Integer.valueOf(inputStream.available()));
					row.set("LISTENER",PasstrixCryptoUtil.encrypt(inputStream));
					
		        }
				row.set("PARAMETERS",optParams);
				// Every save, new or edited, leaves the listener unapproved.
				row.set("ISAPPROVED",Boolean.valueOf(false));
				row.set("APPROVEDBY",approvalUserId);
				row.set("TYPE",Integer.valueOf(listenerType));
				row.set("LISTENERMODE",listenerAgentModeValue);
				row.set("LISTENEREXECUTIONORDER",listenerExecutionOrderValue);
				row.set("LAST_UPDATED_TIME",new Timestamp(System.currentTimeMillis()));
				// If a row with this name is already present, the values go through updateRow
				// instead of adding a second row with the same name.
				Row presRow = dataObj.getRow("Ptrx_ListenerDetails",new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileName,0));
				if(presRow != null)
				{
					dataObj.updateRow(row);
				}
				else
				{
					dataObj.addRow(row);
				}
				PersistenceHandler.persistence.update(dataObj);
				// LISTENERID is read back from the row found by name after the update, so this
				// relies on the name matching one row.
				Row iRow = dataObj.getRow("Ptrx_ListenerDetails",new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileName,0));
				lisId = (Long)iRow.get("LISTENERID");
				dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener",null);
				int size = resTypeList.size();
				for(int i =0;i<size;i++)
				{
					Row ro = new Row("Ptrx_ResTypeListener");
					ro.set("LISTENERID",lisId);
					ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
					if(presRow != null)
					{
						dataObj.updateRow(ro);
					}
					else
					{
						dataObj.addRow(ro);
					}
					
				}
				PersistenceHandler.persistence.update(dataObj);
				// Type 2 listeners, audited as custom listeners when deleted, also keep a relation
				// row to the id returned for className. The first relation row is reused when
				// there is one.
				if(listenerType == 2)
				{
					DataObject dObj =PersistenceHandler.getObjects("Ptrx_CustomListenerRelation","LISTENERID",lisId);
					if(dObj.containsTable("Ptrx_CustomListenerRelation"))
					{
						row = dObj.getFirstRow("Ptrx_CustomListenerRelation");
						row.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
						dObj.updateRow(row);
					}
					else
					{
						row = new Row("Ptrx_CustomListenerRelation");
						row.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
						row.set("LISTENERID",lisId);
						dObj.addRow(row);
					}
					PersistenceHandler.persistence.update(dObj);
				}
		 }
		 else
		 {
			// The stored values are captured before the row is overwritten, because each
			// comparison below needs the old value.
			Row rrow = dataObj.getFirstRow("Ptrx_ListenerDetails");
			Long oldOwnerId = rrow.getLong("OWNER");
			String oldPreCommand = rrow.getString("PRECOMMAND");
			Long oldListnerMode = rrow.getLong("LISTENERMODE");
			Long oldExecutionOrder = rrow.getLong("LISTENEREXECUTIONORDER");
			String oldListenerName = rrow.getString("LISTENERNAME");
			String oldParameters = rrow.getString("PARAMETERS");
			Long oldApprover = rrow.getLong("APPROVEDBY");
			Long oldType = rrow.getLong("TYPE");
			if(!(oldOwnerId.equals(userId)))
			{
				updatedColumns += I18NUserUtil.getMsg("java.pta.owner.column.name");
			}
			if(!(oldApprover.equals(approvalUserId)))
			{
				String approvedByCol = I18NUserUtil.getMsg("jsp.resources.AccessControlView.Admin_View");
				// Each label after the first is joined with " , ", so the result reads like "Owner
				// , Execute On".
				updatedColumns+= (updatedColumns.isEmpty()) ? approvedByCol : (" , "+approvedByCol);
			}
			if(!(oldListnerMode.equals(listenerAgentModeValue)))
			{
				String executionModeCol = I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Mode");
				updatedColumns+= (updatedColumns.isEmpty()) ? executionModeCol : (" , "+executionModeCol);
			}
			if(!(oldExecutionOrder.equals(listenerExecutionOrderValue)))
			{
				String executeOnCol = I18NUserUtil.getMsg("java.ListenerDetails.ExecuteOn");
				updatedColumns+= (updatedColumns.isEmpty()) ? executeOnCol : (" , "+executeOnCol);
		    }
			if(oldType.longValue() != listenerType)
			{
				String listenerTypeCol = I18NUserUtil.getMsg("java.ListenerDetails.ListenerType");
				updatedColumns+= (updatedColumns.isEmpty()) ? listenerTypeCol : (" , "+listenerTypeCol);
		    }
			// The pre-command is compared only when either value passes MSPUtil.isValid. When
			// neither does, no change is reported.
			if(MSPUtil.isValid(preCommand) || MSPUtil.isValid(oldPreCommand))
			{
				if(!(preCommand.equals(oldPreCommand)))
				{
					String preScriptCol = I18NUserUtil.getMsg("java.ListenerDetails.PreScriptCommand");
				updatedColumns+= (updatedColumns.isEmpty()) ? preScriptCol : (" , "+preScriptCol);
				}
			}
			// Same rule as the pre-command: parameters count only when either side passes
			// MSPUtil.isValid.
			if(MSPUtil.isValid(optParams) || MSPUtil.isValid(oldParameters))
			{
				if(!(optParams.equals(oldParameters)))
				{
					String additionParamCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Additional_Parameters");
					updatedColumns+= (updatedColumns.isEmpty()) ? additionParamCol : (" , "+additionParamCol);
				}
			}
			if(!(oldListenerName.equals(fileName)))
			{
				String ListenerNameCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Listener_Name");
				updatedColumns+= (updatedColumns.isEmpty()) ? ListenerNameCol : (" , "+ListenerNameCol);
			}
			// The script column is always reported as changed, even when no new stream was sent.
			String listenerScriptCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Listener_Script");
			updatedColumns+= (updatedColumns.isEmpty()) ? listenerScriptCol : (" , "+listenerScriptCol);
			rrow.set("OWNER",userId);
			rrow.set("PRECOMMAND",preCommand);
			rrow.set("LISTENERMODE",listenerAgentModeValue);
			rrow.set("LISTENEREXECUTIONORDER",listenerExecutionOrderValue);
			// A blank name keeps the stored LISTENERNAME.
			if(fileName != null && !fileName.trim().equals(""))
			{
				rrow.set("LISTENERNAME",fileName);
			}
			// As on create, SIZE is taken before encrypt reads the stream, and an empty stream
			// keeps the stored script.
			if(inputStream != null && inputStream.available() > 0)
			{
				rrow.set("SIZE",Integer.valueOf(inputStream.available()));
				rrow.set("LISTENER",PasstrixCryptoUtil.encrypt(inputStream));
				
	        }
			rrow.set("PARAMETERS",optParams);
			rrow.set("ISAPPROVED",Boolean.valueOf(false));
			rrow.set("APPROVEDBY",approvalUserId);
			rrow.set("TYPE",Integer.valueOf(listenerType));
			rrow.set("LAST_UPDATED_TIME",new Timestamp(System.currentTimeMillis()));
			dataObj.updateRow(rrow);
			PersistenceHandler.persistence.update(dataObj);	
			// The old resource types must be read before the delete below, or there is nothing to
			// compare against.
			ArrayList<Long> oldResourceTypeIdList = ListenerUtil.getResourceTypesForListener(lisId);
			ArrayList<Long> resourceTypeList = new ArrayList<Long>();
			Criteria cr = new Criteria(new Column("Ptrx_ResTypeListener","LISTENERID"),lisId,0);
			// All resource-type rows of this listener are replaced: deleted first, then re-added
			// from resTypeList.
			PersistenceHandler.persistence.delete(cr);
			DataObject resTypeObj = PersistenceHandler.getNewDO();
			int size = resTypeList.size();
		    Long osid;
			for(int i =0;i<size;i++)
			{
				Row ro = new Row("Ptrx_ResTypeListener");
				ro.set("LISTENERID",lisId);
				osid = PersistenceHandler.getOsId((String)resTypeList.get(i));
				ro.set("OSID",osid);
				resTypeObj.addRow(ro);
				resourceTypeList.add(osid);
			}
			PersistenceHandler.persistence.update(resTypeObj);
			String resourceTypes = I18NUserUtil.getMsg(".index.Resource_Types");
			// resource types count as changed when the sizes differ or any new type was not there before
			if(oldResourceTypeIdList.size() == resourceTypeList.size())
				{
					// Order is ignored. Old {3, 5} with new {5, 3} reports nothing. Old {3, 5}
					// with new {3, 7} reports Resource Types once, because the break stops it from
					// repeating.
					for(Long resourceType:resourceTypeList)
					{
						if(!oldResourceTypeIdList.contains(resourceType))
					{
						updatedColumns+= (updatedColumns.isEmpty()) ? resourceTypes : (" , "+resourceTypes);
						break;
					}
				}
			}
			else{
				updatedColumns+= (updatedColumns.isEmpty()) ? resourceTypes : (" , "+resourceTypes);
			}
			if(listenerType == 2)
			{
				DataObject dObj =PersistenceHandler.getObjects("Ptrx_CustomListenerRelation","LISTENERID",lisId);
				if(dObj.containsTable("Ptrx_CustomListenerRelation"))
				{
					rrow = dObj.getFirstRow("Ptrx_CustomListenerRelation");
					Long oldCustomListenerId = rrow.getLong("CUSTOMLISTENERID");
					Long cutomListenerId = ListenerUtil.getCustomListenerId(className);
					// The implementation class is reported only when a relation already existed
					// and its id differs. A newly created relation is not reported.
					if(!(oldCustomListenerId.equals(cutomListenerId)))
					{
						String implClassCol = I18NUserUtil.getMsg("jsp.admin.listener.Implementation_Class");
						updatedColumns+= (updatedColumns.isEmpty()) ? implClassCol : (" , "+implClassCol);
					}
					rrow.set("CUSTOMLISTENERID",cutomListenerId);
					dObj.updateRow(rrow);
				}
				else
				{
					rrow = new Row("Ptrx_CustomListenerRelation");
					rrow.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
					rrow.set("LISTENERID",lisId);
					dObj.addRow(rrow);
				}
			  PersistenceHandler.persistence.update(dObj);
		   }
		}
		return updatedColumns;
	}
	
	
	public static boolean isListenerApproved(String fileName) throws Exception
	{
		
		// False when no listener has this name. Only the first matching row is read.
		boolean isListenerApproved = false;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			Boolean isApproved = (Boolean)dataObj.getFirstValue("Ptrx_ListenerDetails","ISAPPROVED");
			isListenerApproved = (boolean)isApproved;
		}
		return isListenerApproved;
	}
	
	public static Long getListenerOwner(String fileName) throws Exception
	{
		// Null when no listener has this name.
		Long ownerId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			ownerId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","OWNER");
		}
		return ownerId;
	}
	
	public static Long getListenerOwner(Long listenerId) throws Exception
	{
		// Null when no listener has this id.
		Long ownerId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", listenerId);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			ownerId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","OWNER");
		}
		return ownerId;
	}
	
	public static Long getListenerAuthorizer(String fileName) throws Exception
	{
		// Null when no listener has this name. Otherwise the APPROVEDBY value of the first match
		// is returned.
		Long authId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			authId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","APPROVEDBY");
		}
		return authId;
	}
	
	public static String getOSName(Long osId) throws Exception
	{
		String osName = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem","OSID", osId);
		osName =(String)dataObj.getFirstValue("Ptrx_ResourceSystem","OPERATINGSYSTEM");
		return osName;
	}
	
	/**
	 * returns the resource types list
	 * @param osId the listener id
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getResourceTypeListForListener(Long osId) throws Exception{
		// osId is matched against LISTENERID. The result holds OS names, and is empty for a null
		// id or a listener with no resource types.
		ArrayList resTypeList = new ArrayList();
		if(osId != null){
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener","LISTENERID",osId);
			if(dataObj.containsTable("Ptrx_ResTypeListener")){
				Iterator ir = dataObj.getRows("Ptrx_ResTypeListener");
				while(ir.hasNext()){
					Row row = (Row)ir.next();
					String osName = getOSName((Long)row.get("OSID"));
					resTypeList.add(osName);
				}
			}
		}
		return resTypeList;
	}
		
	public static ArrayList<String> deleteListeners(String ids[], String loginUser, String ipAddress) throws Exception
	{
		ArrayList<String> listenerNameList = new ArrayList<String>();
		if(ids != null)
		{

			int length = ids.length;
			Criteria cr = null;
			// The ids are OR-ed into one criteria, so all listeners are deleted in a single call
			// after the loop.
			for(int i=0;i<length;i++)
			{
				if(i==0)
				{
					cr = new Criteria(new Column("Ptrx_ListenerDetails","LISTENERID"),ids[i],0);
				}
				else{
				
					cr = cr.or(new Criteria(new Column("Ptrx_ListenerDetails","LISTENERID"),ids[i],0));
				}
				// The name and type are looked up before the delete, because both lookups need the
				// row to still exist. A missing id gives an empty name.
				String fileName = getListenerName(ids[i]);
				listenerNameList.add(fileName);
				// Each id must parse as a Long. A bad id throws here, before anything is deleted,
				// though audit entries for earlier ids are already written.
				Long listenerType = ListenerUtil.getListenerType(Long.valueOf(ids[i]));

				String reason = I18NUserUtil.getMsg("java.PMPUtils.Listener_fileName_is_deleted", fileName);
				if(listenerType.longValue()==2)
				{
					reason = I18NUserUtil.getMsg("java.PMPUtils.Custom_Listener_fileName_is_deleted", fileName);
				}
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,
														AuditConstants.passwordResetListenerDeleted,reason);
			}
			PersistenceHandler.delete(cr);
		}
		return listenerNameList;
		
	}
	
	public static void deleteListenersThroughFileNames(String fileNames[], String loginUser, String ipAddress) throws Exception
	{
		if(fileNames != null)
		{
			
			int length = fileNames.length;
			Criteria criteria = null;
			// Same pattern as deleteListeners: every name is audited first, then all are deleted
			// by one OR-ed criteria.
			for(int i=0;i<length;i++)
			{
				if(i==0)
				{
					criteria = new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileNames[i],0);
				}
				else
				{				
					criteria = criteria.or(new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileNames[i],0));
				}
				String listenerName = fileNames[i];
				Long listenerType = ListenerUtil.getListenerType(listenerName);

				String reason = I18NUserUtil.getMsg("java.PMPUtils.Listener_fileName_is_deleted", listenerName);
				if(listenerType.longValue()==2)
				{
					reason = I18NUserUtil.getMsg("java.PMPUtils.Custom_Listener_fileName_is_deleted", listenerName);
				}
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,
														AuditConstants.passwordResetListenerDeleted,reason);
			}
			PersistenceHandler.delete(criteria);
		}
	}
	
	
	public static String getListenerName(String listenerId) throws Exception
	{
		// Returns an empty string, not null, when the id has no listener. A null or non-numeric id
		// throws NumberFormatException.
		String listenerName = "";
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", new Long(listenerId));
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			listenerName =(String)dataObj.getFirstValue("Ptrx_ListenerDetails","LISTENERNAME");
		}
		return listenerName;
	}

	public static InputStream getListenerFile(Long listenerId) throws Exception 
	{
		// Null when no listener has this id. Otherwise the stored script is returned decrypted.
		InputStream listener = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", new Long(listenerId.longValue()));
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			Row row = dataObj.getFirstRow("Ptrx_ListenerDetails");
			listener = PasstrixCryptoUtil.decrypt((InputStream)row.get("LISTENER"));
		}
		return listener;
	}
	
	/**
	 * returns the resource types list
	 * @param helperId
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getResourceTypeListForHelper(Long helperId) throws Exception{
		// Returns OS names for the helper's resource types. The list is empty for a null id or a
		// helper with none.
		ArrayList resTypeList = new ArrayList();
		if(helperId != null){
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon","HELPERID",helperId);
			if(dataObj.containsTable("Ptrx_ResTypeAutoLogon")){
				Iterator ir = dataObj.getRows("Ptrx_ResTypeAutoLogon");
				while(ir.hasNext()){
					Row row = (Row)ir.next();
					String osName = getOSName((Long)row.get("OSID"));
					resTypeList.add(osName);
				}
			}
		}
		return resTypeList;
	}

	public static void addHelper(String helperId,String helperName,String winCommand,String linCommand,ArrayList resTypeList ) throws Exception
	{
		log.log(Level.INFO,"Going to call ... addHelper..");
		Long helpId = null;
		// A blank or null helperId creates a helper. Any other value must parse as a Long.
		if(helperId != null && !helperId.trim().equals("")){
			helpId = new Long(helperId);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper","HELPERID", helpId);
		if(helpId == null)
		 {
				Row row = new Row("Ptrx_AutoLogonHelper");
				row.set("COMMAND_WINDOWS",winCommand);
				row.set("COMMAND_LINUX",linCommand);
				row.set("HELPERNAME",helperName);
				// New helpers are saved as approved, unlike listeners.
				row.set("ISAPPROVED",Boolean.valueOf(true));
				dataObj.addRow(row);
				PersistenceHandler.persistence.update(dataObj);
				// HELPERID is read back by name after the update, so this relies on helper names
				// matching one row.
				Row iRow = dataObj.getRow("Ptrx_AutoLogonHelper",new Criteria(new Column("Ptrx_AutoLogonHelper","HELPERNAME"),helperName,0));
				helpId = (Long)iRow.get("HELPERID");
				dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon",null);
				int size = resTypeList.size();
				for(int i =0;i<size;i++)
				{
					Row ro = new Row("Ptrx_ResTypeAutoLogon");
					ro.set("HELPERID",helpId);
					ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
					dataObj.addRow(ro);
				}
				PersistenceHandler.persistence.update(dataObj);
		 }
		 else
		 {
			Row rrow = dataObj.getFirstRow("Ptrx_AutoLogonHelper");
			rrow.set("COMMAND_WINDOWS",winCommand);
			rrow.set("COMMAND_LINUX",linCommand);

			// A blank name keeps the stored HELPERNAME.
			if(helperName != null && !helperName.trim().equals(""))
			{
				rrow.set("HELPERNAME",helperName);
			}
			// An edit clears approval unless the submitted name is one of the default remote
			// connections. Those keep their current approval.
			if(!AutoLogonHelperUtil.getDefaultRemoteConnections().contains(helperName)){
				rrow.set("ISAPPROVED",Boolean.valueOf(false));
			}
			dataObj.updateRow(rrow);
			PersistenceHandler.persistence.update(dataObj);
			// The helper's resource-type rows are replaced: deleted first, then re-added from
			// resTypeList.
			Criteria cr = new Criteria(new Column("Ptrx_ResTypeAutoLogon","HELPERID"),helpId,0);
			PersistenceHandler.persistence.delete(cr);
			DataObject dObj = PersistenceHandler.getNewDO();
			int size = resTypeList.size();
			for(int i =0;i<size;i++)
			{
				Row ro = new Row("Ptrx_ResTypeAutoLogon");
				ro.set("HELPERID",helpId);
				ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
				dObj.addRow(ro);
			}
			PersistenceHandler.persistence.update(dObj);
		}
	}
	
}
