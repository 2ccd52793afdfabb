/*
 * Queues, hands out and closes jobs for resource agents, each kept as a row of the
 * Ptrx_ResourceAgentOperation table holding the resource, agent, operation type and status. The
 * initiate methods insert a TRIGGERED row, first deleting a matching TRIGGERED row, and refuse
 * with AGENT_PROCESSING while a match is PROCESSING. getAgentAgentOperationDetails then turns
 * pending rows into "#___#" strings and moves them to PROCESSING. For listener jobs the file is
 * streamed by uploadFileToRemoteMachine; the download report sets the row to DOWNLOADED or
 * DOWNLOAD FAILED, and the execution report deletes it. These reports also write a resource audit
 * whose type depends on success and on whether the listener runs before or after a password reset.
 */
package com.adventnet.passtrix.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentResourceOperationHandler {
	private static Logger logger = Logger.getLogger(AgentResourceOperationHandler.class.getName());
	/**
	 * Shared instance, created lazily by getInstance; the class keeps no per-instance fields, so
	 * every caller works on the same table through the same object.
	 */
	public static AgentResourceOperationHandler inst = null;

	public static AgentResourceOperationHandler getInstance() {
		if (inst == null) {
			inst = new AgentResourceOperationHandler();
		}
		return inst;
	}

	/**
	 * Finds the agent bound to the resource and queues the operation for it with no freeze time.
	 * If the lookup throws or finds no agent, the method returns null and queues nothing, the same
	 * value the full overload gives on failure.
	 */
	public String initiateAgentOperation(Long resourceId, Long accountId, Long listenerId, String operationType,
			String ipAddress, String loginUser, String fileName, Long passwordHistoryId, boolean isDeletePwdHistory) {
		Long agentId = null;
		try {
			agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
		} catch (Exception e) {
		}
		return agentId == null ? null
				: initiateAgentOperation(agentId, resourceId, operationType, ipAddress, loginUser, null, listenerId,
						accountId, fileName, passwordHistoryId, isDeletePwdHistory);
	}

	/**
	 * Queues the operation with agent id -1 stored as AGENT_ID, and with no listener, account or
	 * password history data.
	 */
	public String initiateAgentOperation(Long resId, String operationType, String ipAddress, String loginUser,
			Long freezeTime) {

		return initiateAgentOperation(-1L, resId, operationType, ipAddress, loginUser, freezeTime, null, null, null,
				null, false);
	}

	/**
	 * Covers freeze and elevate requests, which carry a freeze time but none of the listener
	 * fields.
	 */
	public String initiateAgentOperation(Long agentId, Long resId, String operationType, String ipAddress,
			String loginUser, Long freezeTime) {
		return initiateAgentOperation(agentId, resId, operationType, ipAddress, loginUser, freezeTime, null, null, null,
				null, false);
	}

	/**
	 * Returns TRIGGERED once a row is queued, AGENT_PROCESSING when the same job is already being
	 * worked on, or null when any step throws.
	 */
	public String initiateAgentOperation(Long agentId, Long resId, String operationType, String ipAddress,
			String loginUser, Long freezeTime, Long listenerId, Long accountId, String fileName, Long passwordHistoryId,
			boolean isDeletePwdHistory) {

		try {
			Table table = new Table("Ptrx_ResourceAgentOperation");

			SelectQuery query = new SelectQueryImpl(table);

			Column col1 = new Column("Ptrx_ResourceAgentOperation", "RESOURCEID");
			Column col2 = new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE");
			Column col3 = new Column("Ptrx_ResourceAgentOperation", "AGENT_ID");
			Column col4 = new Column("Ptrx_ResourceAgentOperation", "OPERATION_ID");

			// OPERATIONSTATUS is selected as well because the duplicate check below decides on it.
			query.addSelectColumn(col1);
			query.addSelectColumn(col2);
			query.addSelectColumn(col3);
			query.addSelectColumn(col4);
			query.addSelectColumn(new Column("Ptrx_ResourceAgentOperation", "OPERATIONSTATUS"));

			// The query itself carries no criteria, so crit1 is applied only when rows are read
			// back from the fetched DataObject, not in the database.
			Criteria crit1 = new Criteria(col1, resId, QueryConstants.EQUAL);
			if (agentId != -1L || agentId != null) {
				crit1 = crit1.and(new Criteria(col3, agentId, QueryConstants.EQUAL));
			}

			// With a listener id, a request for one listener does not replace or block a queued
			// request for another listener on the same resource.
			if (MSPUtil.isValid(listenerId)) {
				crit1 = crit1 .and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "LISTENERID"), listenerId, QueryConstants.EQUAL));
			}
			
			crit1 = crit1.and(new Criteria(col2, operationType, QueryConstants.EQUAL));

			DataObject agentOperationDO = PersistenceHandler.persistence.get(query);

			// Only the first matching row is examined.
			Iterator itr = agentOperationDO.getRows("Ptrx_ResourceAgentOperation", crit1);
			// Any other status, such as DOWNLOADED or DOWNLOAD FAILED, leaves the old row in place
			// and still inserts a new one, so two rows for the same job can exist at once.
			if (itr.hasNext()) {
				Row row = (Row) itr.next();
				String status = (String) row.get("OPERATIONSTATUS");
				if ("TRIGGERED".equals(status)) {
					// if the same operation is already in queue it must be removed and
					// the fresh change
					// should be applied
					PersistenceHandler.persistence.delete(row);
				} else if ("PROCESSING".equals(status)) {
					// The agent has already picked this job up, so the row is left alone and
					// nothing new is inserted.
					return "AGENT_PROCESSING";
				}
				
			}

			DataObject agentOperation = PersistenceHandler.persistenceNT.get("Ptrx_ResourceAgentOperation",
					(Criteria) null);
			// Every new row starts as TRIGGERED and becomes PROCESSING only when
			// getAgentAgentOperationDetails hands it out.
			Row operation = new Row("Ptrx_ResourceAgentOperation");
			operation.set("AGENT_ID", agentId);
			operation.set("RESOURCEID", resId);
			operation.set("OPERATIONTYPE", operationType);
			operation.set("OPERATIONSTATUS", "TRIGGERED");
			operation.set("LOGINNAME", loginUser);
			operation.set("IPADDRESS", ipAddress);
			// Initiation time is stored as epoch milliseconds.
			long initiateTime = System.currentTimeMillis();
			operation.set("OPERATIONINITIATETIME", initiateTime);
			
			// Only these three types set extra columns; any other type, RELOADAGENTCONF for
			// example, stores just the common columns, and LOGINNAME is all that type needs later.
			switch (operationType) {
			case "FREEZEAGENT":
			case "ELEVATE":
				operation.set("FREEZETIME", freezeTime);
				break;
			case "EXECUTELISTENER":
				operation.set("LISTENERID", listenerId);
				operation.set("ACCOUNTID", accountId);
				JSONObject detailsObj = new JSONObject();
				detailsObj.put("pwdHistoryId", passwordHistoryId);
				detailsObj.put("isDeletePwdHistory", isDeletePwdHistory);
				// DETAILS holds the UTF-8 bytes of a JSON text such as
				// {"pwdHistoryId":7,"isDeletePwdHistory":true}, which
				// getResourceAgentOperationDetails reads back when the execution report arrives. A
				// null passwordHistoryId leaves that key out, because JSONObject.put with a null
				// value removes the key.
				operation.set("DETAILS", detailsObj.toString().getBytes(StandardCharsets.UTF_8));
				break;
			}

			agentOperation.addRow(operation);
			PersistenceHandler.persistence.update(agentOperation);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
		// Returned only when the operation was queued; a failed insert returns null above.
		return "TRIGGERED";
	}
	
	/**
	 * Queues an elevation for one account on an agent and returns TRIGGERED, or null if any step
	 * throws. The account name is stored as LOGINNAME and the delegation time as FREEZETIME.
	 */
	public String initiateAgentElevateOperation(Long agentId, Long resId, String operationType,String elevateAccount, Long delegateTime) {

		try {
			Table table = new Table("Ptrx_ResourceAgentOperation");

			SelectQuery query = new SelectQueryImpl(table);

			Column col2 = new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE");
			Column col3 = new Column("Ptrx_ResourceAgentOperation", "AGENT_ID");
			Column col4 = new Column("Ptrx_ResourceAgentOperation", "OPERATION_ID");
			Column col5 = new Column("Ptrx_ResourceAgentOperation", "LOGINNAME");

			query.addSelectColumn(col2);
			query.addSelectColumn(col3);
			query.addSelectColumn(col4);
			query.addSelectColumn(new Column("Ptrx_ResourceAgentOperation", "OPERATIONSTATUS"));

			// Unlike initiateAgentOperation, these criteria are set on the query, so filtering
			// happens in the database. The match is by agent, type and account, not resource, and
			// the status is not checked.
			Criteria crit1 = new Criteria(col3, agentId, QueryConstants.EQUAL);
			crit1 = crit1.and(new Criteria(col2, operationType, QueryConstants.EQUAL));
			crit1 = crit1.and(new Criteria(col5, elevateAccount, QueryConstants.EQUAL));
			
			query.setCriteria(crit1);

			DataObject agentOperationDO = PersistenceHandler.persistence.get(query);

			Iterator<Row> itr = agentOperationDO.getRows("Ptrx_ResourceAgentOperation");
			// Only the first match is deleted, whatever its status, even PROCESSING.
			if (itr.hasNext()) {
				Row row = itr.next();
				PersistenceHandler.persistence.delete(row);
			}

			DataObject agentOperation = PersistenceHandler.persistenceNT.get("Ptrx_ResourceAgentOperation",
					(Criteria) null);
			Row operation = new Row("Ptrx_ResourceAgentOperation");
			operation.set("AGENT_ID", agentId);
			operation.set("RESOURCEID", resId);
			operation.set("OPERATIONTYPE", operationType);
			operation.set("OPERATIONSTATUS", "TRIGGERED");
			operation.set("LOGINNAME", elevateAccount);
			long initiateTime = System.currentTimeMillis();
			operation.set("OPERATIONINITIATETIME", initiateTime);
			operation.set("FREEZETIME", delegateTime);

			agentOperation.addRow(operation);
			PersistenceHandler.persistence.update(agentOperation);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
		return "TRIGGERED";
		
	}

	/*********************************************
	 * Returns the pending agent operations of the resource as "#___#" separated
	 * strings and marks them as PROCESSING
	 *********************************************/

	public ArrayList<String> getAgentAgentOperationDetails(long resourceId, String checkoperationType) {
		// If anything throws, the strings gathered so far are still returned, but no status change
		// is saved, because the update after the loop is skipped.
		ArrayList<String> toRet = new ArrayList<>();
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "RESOURCEID"),
					(Object) resourceId, QueryConstants.EQUAL);
			// With a type given, rows of that type are returned in any status, including ones
			// already PROCESSING or downloaded. Without a type, every type is returned except rows
			// whose listener download has already been reported.
			if (checkoperationType != null) {
				criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE"),
						checkoperationType, QueryConstants.EQUAL));
			} else {
				Criteria statusCrit = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONSTATUS"),
						"DOWNLOADED", QueryConstants.NOT_EQUAL)
								.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONSTATUS"),
										"DOWNLOAD FAILED", QueryConstants.NOT_EQUAL));

				criteria = criteria.and(statusCrit);

			}

			DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceAgentOperation", criteria);
			for (Iterator<Row> itr = dObj.getRows("Ptrx_ResourceAgentOperation"); itr.hasNext();) {

				Row row = itr.next();

				Long resId = row.getLong("RESOURCEID");
				String operationType = row.getString("OPERATIONTYPE");

				// Fields are joined with "#___#" in a fixed order. For resource 42, a FREEZEAGENT
				// row with FREEZETIME 15 yields FREEZEAGENT#___#42#___#15.
				String operationString = operationType + "#___#" + resId;

				switch (operationType) {
				case "FREEZEAGENT":
					// FREEZETIME is unboxed, so a FREEZEAGENT row must have it set.
					long freezeTime = (Long) row.get("FREEZETIME");
					operationString = operationString + "#___#" + freezeTime;
					break;
				case "RELOADAGENTCONF":
					String loginName = (String) row.get("LOGINNAME");
					operationString = operationString + "#___#" + loginName;
					break;
				case "EXECUTELISTENER":
					String listenrId = row.get("LISTENERID").toString();
					Long accountId = (Long) row.get("ACCOUNTID");
					String accountName = PMPUtils.getAccountName(accountId);
					String params = ListenerUtil.getListenerParameter(listenrId);
					String precommand = ListenerUtil.getListenerPreComand(listenrId);
					String fileName = ListenerUtil.getListenerName(listenrId);
					String fileSize = ListenerUtil.getListenerFileSize(listenrId);
					String resourceName = PersistenceHandler.getResourceName(resId);
					String ipAddress = (String) row.get("IPADDRESS");
					boolean isPreResetListener = ListenerUtil
							.isListenerExecutionOrderEnabled(Long.parseLong(listenrId), ListenerUtil.PRE_RESET_LISTENER);
					loginName = (String) row.get("LOGINNAME");

					// Readers of the string rely on position, so the nine fields keep this order:
					// type, resource id, account id, account name, listener file name, listener
					// id, pre-command, parameters, file size.
					operationString = operationString + "#___#" + accountId + "#___#" + accountName + "#___#" + fileName
							+ "#___#" + listenrId + "#___#" + precommand + "#___#" + params + "#___#" + fileSize;
					// Only post-reset listeners get a "triggered" audit at hand-out time;
					// pre-reset listeners are not audited here.
					if (!isPreResetListener) {
						String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
								"java.ListenerUtil.Listener_Name__fileName", new String[] { fileName });

						PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress,
								AuditConstants.postPasswordResetListenerTriggered, reason);
					}
					break;
				}
				toRet.add(operationString);
				// Marking the row PROCESSING makes a later initiateAgentOperation for the same job
				// return AGENT_PROCESSING instead of queuing it again.
				row.set("OPERATIONSTATUS", "PROCESSING");
				dObj.updateRow(row);
			}
			// All status changes are written in a single update after every row has been
			// serialized.
			PersistenceHandler.update(dObj);
		} catch (Exception ex) {
			logger.log(Level.FINEST, ex.getMessage(), ex);
		}
		return toRet;
	}

	/**
	 * Deletes every operation row of the resource, narrowed to one account when accountId is not
	 * null. With no account, rows of every type for that resource are removed.
	 */
	public void removeResourceAgentOperation(String resourceId, String accountId, String agentName, String ipAddress,
			String operationType, String loginUser) {
		Criteria deleteCrit = null;
		try {
			deleteCrit = new Criteria(new Column("Ptrx_ResourceAgentOperation", "RESOURCEID"), (Object) resourceId,
					QueryConstants.EQUAL);

			if (accountId != null) {
				deleteCrit = deleteCrit.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "ACCOUNTID"),
						(Object) accountId, QueryConstants.EQUAL));
			}
			PersistenceHandler.delete(deleteCrit);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	/**
	 * Streams a listener file into the HTTP response in 2048-byte chunks, with headers that carry
	 * the listener's parameters, pre-command and target folder. It returns true only when the copy
	 * completes. Copy errors are logged and give false, but an exception thrown while closing a
	 * stream reaches the caller.
	 */
	public boolean uploadFileToRemoteMachine(HttpServletResponse response, String folderName, boolean isListener,
			String listenerId, String listenerName) throws Exception {
		boolean isSuccess = false;
		OutputStream out = null;
		File uploadFile = null;
		InputStream fileInputStream = null;
		try {

			if (isListener) {
				String params = ListenerUtil.getListenerParameter(listenerId);
				String preCommand = ListenerUtil.getListenerPreComand(listenerId);
				fileInputStream = PMPUtils.getListenerFile(Long.parseLong(listenerId));
				// Names ending in .exe, .bin or .ps1 are sent as binary; any other name, including
				// a null one, is sent as text/plain.
				if (listenerName != null && (listenerName.endsWith(".exe") || listenerName.endsWith(".bin")
						|| listenerName.endsWith(".ps1"))) {
					response.setContentType("application/octet-stream");
				} else {
					response.setContentType("text/plain");
				}
				response.setContentLength(fileInputStream.available());
				// The receiver takes the file name from Content-Disposition, so listenerName is
				// what the file is saved as.
				response.setHeader("Content-Disposition", "attachment; filename=\"" + listenerName + "\"");
				response.setHeader("Parameters", params);
				response.setHeader("Pre-Command", preCommand);

			}

			response.setHeader("Folder-Name", folderName);
			out = response.getOutputStream();
			int numBytesRead;
			byte[] buffer = new byte[2048];
			// read returns -1 at end of stream, which ends the loop; a read of 0 bytes would also
			// end it.
			while ((numBytesRead = fileInputStream.read(buffer)) > 0) {
				out.write(buffer, 0, numBytesRead);
			}
			isSuccess = true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {

			// The output stream is closed before the input stream, and both close calls run even
			// after a failed copy.
			if (out != null) {
				out.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}

		}

		return isSuccess;
	}

	/**
	 * Handles an execution report given as strings. It picks the audit type from success and
	 * listener order, reads the account id from the report, deletes the temporary password history
	 * when the queued DETAILS ask for it, removes the operation rows and writes the audit. The
	 * return value stays false on every path.
	 */
	public boolean updateListenerExecutionStatus(String resId, String listenerIdstr, boolean success, String agentName,
			String ipAddress, String requestType, String loginUser, String listenerExecutionDetailsJson) {
		boolean result = false;
		String accountId = null;
		JSONObject listenerExecutionDetailsJsonObject = new JSONObject(listenerExecutionDetailsJson);
		Long listenerId = Long.parseLong(listenerIdstr);
		boolean isPreResetListener = ListenerUtil.isListenerExecutionOrderEnabled(listenerId, ListenerUtil.PRE_RESET_LISTENER);
		String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
		if (isPreResetListener) {
			auditType = AuditConstants.prePasswordResetListenerExecutionFailed;
		}

		String listenerName = ListenerUtil.getListenerName(listenerId.toString());

		String auditReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
				"java.ListenerUtil.Listener_Name__fileName", new String[] { listenerName });

		// The report may use either "Operation" or "operation" as its top key; "Operation" wins
		// when both are present. Example: {"Operation":{"details":{"accountId":"5"}}} gives
		// accountId "5".
		String key = "operation";
		if (listenerExecutionDetailsJsonObject.has("Operation")){
			key = "Operation";
		}
		if (listenerExecutionDetailsJsonObject.has(key)) {
			JSONObject operationJson = listenerExecutionDetailsJsonObject.getJSONObject(key);
			if (operationJson.has("result")) {
				auditReason = operationJson.getJSONObject("result").get("message").toString();
				auditReason = I18NUtil.getMsg("java.agentAudit.Reason.OperatedByLogs");
			}
			// If the report has no details.accountId, accountId stays null and the parsing in the
			// try block below throws, so no audit is written.
			if (operationJson.has("details")) {
				accountId = operationJson.getJSONObject("details").get("accountId").toString();
			}
		}
		// On success the reason is rebuilt from the listener name plus the OperatedBy suffix, so
		// any reason taken from the report is discarded.
		if (success) {
			auditType = AuditConstants.postPasswordResetListenerExecuted;
			if (isPreResetListener) {
				auditType = AuditConstants.prePasswordResetListenerExecuted;
			}

			auditReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
					"java.ListenerUtil.Listener_Name__fileName", new String[] { listenerName });
			String auditReasonAgent = I18NUtil.getMsg("java.agentAudit.Reason.OperatedBy");
			auditReason = auditReason + auditReasonAgent;
		}
		try {
			// DETAILS must contain both keys. Otherwise getLong or getBoolean throws, and the rest
			// of this block, including removal and audit, is skipped.
			JSONObject detailsObj = AgentResourceOperationHandler.getInstance().getResourceAgentOperationDetails(accountId, listenerId,"EXECUTELISTENER");
			Long pwdHistoryId = detailsObj.getLong("pwdHistoryId");
			boolean isDeletePwdHistory = detailsObj.getBoolean("isDeletePwdHistory");
			if(isDeletePwdHistory) {
				AgentDBUtil.deleteTempPasswordHistoryUsingPwdId(pwdHistoryId);
			}
			// Rows are removed by resource and account, so every operation queued for that account
			// on the resource is cleared, not only this listener's row.
			AgentResourceOperationHandler.getInstance().removeResourceAgentOperation(resId, accountId, agentName,
					ipAddress, requestType, loginUser);
			String resourceName = PersistenceHandler.getResourceName(Long.parseLong(resId));
			String accountName = PMPUtils.getAccountName(Long.parseLong(accountId));
			PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, auditType, auditReason);
		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
			logger.log(Level.INFO, ex.getStackTrace().toString());
		}
		return result;
	}

	/**
	 * Handles a download report given as strings. It sets the EXECUTELISTENER row to DOWNLOADED or
	 * DOWNLOAD FAILED and writes an audit. The row is kept so the later execution report can still
	 * read its DETAILS. The return value stays false on every path.
	 */
	public boolean updateListenerDownloadStatus(String resId, String listenerIdstr, boolean success, String ipAddress, String loginUser, String listenerDownloadDetailsJson) {
		boolean result = false;
		String accountId = null;
		JSONObject listenerDownloadDetailsJsonObject = new JSONObject(listenerDownloadDetailsJson);
		String auditType = AuditConstants.postPasswordResetListenerDownloadFailed;
		String status = "DOWNLOAD FAILED";
		String auditReason = I18NUtil.getMsg("java.AddAccountAction.NA");
		Long listenerId = Long.parseLong(listenerIdstr);
		boolean isPreResetListener = ListenerUtil.isListenerExecutionOrderEnabled(listenerId, ListenerUtil.PRE_RESET_LISTENER);
		if (isPreResetListener) {
			auditType = AuditConstants.prePasswordResetListenerDownloadFailed;
		}
		// The key choice and accountId extraction follow the same rules as in
		// updateListenerExecutionStatus.
		String key = "operation";
		if (listenerDownloadDetailsJsonObject.has("Operation")){
			key = "Operation";
		}
		
		if (listenerDownloadDetailsJsonObject.has(key)) {
			JSONObject operationJson = listenerDownloadDetailsJsonObject.getJSONObject(key);
			if (operationJson.has("result")) {
				auditReason = operationJson.getJSONObject("result").get("message").toString();
				auditReason = I18NUtil.getMsg("java.agentAudit.Reason.OperatedByLogs");
			}
			if (operationJson.has("details")) {			
				accountId = operationJson.getJSONObject("details").get("accountId").toString();			
			}
		}
		// On success the reason becomes the OperatedBy message, replacing any reason taken from
		// the report.
		if (success) {
			auditType = AuditConstants.postPasswordResetListenerDownloaded;
			if (isPreResetListener) {
				auditType = AuditConstants.prePasswordResetListenerDownloaded;
			}
			status = "DOWNLOADED";
			auditReason = I18NUtil.getMsg("java.agentAudit.Reason.OperatedBy");
		}
		try {
			// The row is addressed by type, account and resource rather than by operation id.
			AgentUtil.getInstance().setResourceJobStatus("EXECUTELISTENER", status, accountId, resId);
			String resourceName = PersistenceHandler.getResourceName(Long.parseLong(resId));
			String accountName = PMPUtils.getAccountName(Long.parseLong(accountId));
			PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, auditType, auditReason);
		} catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
			logger.log(Level.INFO, ex.getStackTrace().toString());
		}
		return result;
	}

	/**
	 * Handles a download report that already carries numeric ids, addressing the row by
	 * OPERATION_ID. The audit reason is always the OperatedByLogs message. The method returns
	 * whether the status update went through, and errors from the name lookups or the audit reach
	 * the caller because nothing here catches them.
	 */
	public static boolean updateListenerDownloadStatus(Long operationId, Long resourceId, Long accountId, Long listenerId,
			boolean isSuccess, String loginUser, String ipAddress) throws Exception {
		boolean result = false;
		String auditType = AuditConstants.postPasswordResetListenerDownloadFailed;
		String status = "DOWNLOAD FAILED";
		String auditReason = I18NUtil.getMsg("java.agentAudit.Reason.OperatedByLogs");
		boolean isPreResetListener = ListenerUtil.isListenerExecutionOrderEnabled(listenerId, ListenerUtil.PRE_RESET_LISTENER);
		if (isPreResetListener) {
			auditType = AuditConstants.prePasswordResetListenerDownloadFailed;
		}
		if (isSuccess) {
			auditType = AuditConstants.postPasswordResetListenerDownloaded;
			if (isPreResetListener) {
				auditType = AuditConstants.prePasswordResetListenerDownloaded;
			}
			status = "DOWNLOADED";
		}
		// The status is updated before the audit, so a failing audit still leaves the new status
		// saved.
		result = setResourceJobStatus(operationId, status);
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		String accountName = PMPUtils.getAccountName(accountId);
		PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, auditType, auditReason);
		return result;

	}

	/**
	 * Handles an execution report with numeric ids: it deletes the row by OPERATION_ID, audits,
	 * and returns the deletion result. Unlike the string-based overload, it does not read DETAILS
	 * or delete any temporary password history.
	 */
	public static boolean updateListenerExecutionStatus(Long operationId, Long resourceId, Long accountId, Long listenerId,
			boolean isSuccess, String loginUser, String ipAddress) {
		boolean result = false;
		boolean isPreResetListener = ListenerUtil.isListenerExecutionOrderEnabled(listenerId, ListenerUtil.PRE_RESET_LISTENER);
		
		String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
		if (isPreResetListener) {
			auditType = AuditConstants.prePasswordResetListenerExecutionFailed;
		}
		String listenerName = ListenerUtil.getListenerName(listenerId.toString());

		String auditReason ,auditReason1;
		auditReason = auditReason1 = I18NUtil.getMsg("java.agentAudit.Reason.OperatedByLogs");

		if (isSuccess) {
			auditType = AuditConstants.postPasswordResetListenerExecuted;
			if (isPreResetListener) {
				auditType = AuditConstants.prePasswordResetListenerExecuted;
			}

			auditReason1 = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
					"java.ListenerUtil.Listener_Name__fileName", new String[] { listenerName });
			String auditReasonAgent = I18NUtil.getMsg("java.agentAudit.Reason.OperatedBy");
			auditReason = auditReason1 + auditReasonAgent;
		}
		try {
			// The row is deleted before the audit is written, so an audit failure does not restore
			// the row or change the returned result.
			result = removeResourceAgentOperation(operationId);
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			String accountName = PMPUtils.getAccountName(accountId);
			PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, auditType, auditReason);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex.getStackTrace());
		}
		return result;
	}

	/**
	 * Sets OPERATIONSTATUS on every row with this OPERATION_ID. It returns true when no exception
	 * occurs, whether or not a row matched, and false only when the lookup or update throws.
	 */
	public static boolean setResourceJobStatus(Long operationId, String status) {
		boolean result = false;
		DataObject dobj = null;
		Iterator itr = null;
		Criteria criteriaJob = null;
		criteriaJob = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATION_ID"), (Object) operationId,
				QueryConstants.EQUAL);

		try {

			dobj = PersistenceHandler.getObjects("Ptrx_ResourceAgentOperation", criteriaJob);
			// When nothing matched, no row is changed, but the update below is still called.
			if (dobj != null && dobj.containsTable("Ptrx_ResourceAgentOperation")) {
				itr = dobj.getRows("Ptrx_ResourceAgentOperation");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					row.set("OPERATIONSTATUS", (Object) status);
					dobj.updateRow(row);
				}
			}
			PersistenceHandler.update(dobj);
			result = true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Deletes the rows with this OPERATION_ID. It returns true when the delete returns without
	 * throwing, even if no row existed.
	 */
	public static boolean removeResourceAgentOperation(Long operationId) {
		boolean result = false;
		Criteria deleteCrit = null;
		try {

			deleteCrit = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATION_ID"), (Object) operationId,
					QueryConstants.EQUAL);
			PersistenceHandler.delete(deleteCrit);
			result = true;
		} catch (Exception ex) {

			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Closes a module-status job: deletes its row and writes an audit with account "N/A", using
	 * the success or failure constants. It returns the deletion result, which stays set even if
	 * the audit then throws.
	 */
	public static boolean setChangeModuleJobStatus(Long operationId, Long resourceId, String loginUser,
			String ipAddress, boolean isSuccess) {
		boolean result = false;
		String auditType = AuditConstants.agentUpdateModuleStatusJobFailed;
		String auditReason = AuditConstants.agentUpdateModuleStatusJobFailedReason;
		if (isSuccess) {
			auditType = AuditConstants.agentUpdateModuleStatusJobSuccess;
			auditReason = AuditConstants.agentUpdateModuleStatusJobSuccessReason;

		}

		try {
			result = removeResourceAgentOperation(operationId);
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			PersistenceHandler.resourceAudit(resourceName, "N/A", loginUser, ipAddress, auditType, auditReason);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex.getStackTrace());
		}
		return result;
	}

	/**
	 * Same flow as setChangeModuleJobStatus, but with the configuration-update audit constants.
	 */
	public static boolean setChangeConfigurationJobStatus(Long operationId, Long resourceId, String loginUser,
			String ipAddress, boolean isSuccess) {
		boolean result = false;
		String auditType = AuditConstants.agentUpdateConfigJobFailed;
		String auditReason = AuditConstants.agentUpdateConfigJobFailedReason;
		if (isSuccess) {
			auditType = AuditConstants.agentUpdateConfigJobSuccess;
			auditReason = AuditConstants.agentUpdateConfigJobSuccessReason;

		}

		try {
			result = removeResourceAgentOperation(operationId);
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			PersistenceHandler.resourceAudit(resourceName, "N/A", loginUser, ipAddress, auditType, auditReason);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex.getStackTrace());
		}
		return result;
	}
	
	/**
	 * Reads the DETAILS JSON saved by initiateAgentOperation for a row matching account, operation
	 * type and listener. It returns an empty object when no row matches, DETAILS does not pass
	 * MSPUtil.isValid, or any step throws, so callers must cope with missing keys.
	 */
	public JSONObject getResourceAgentOperationDetails(String accountId, Long listenerId, String operationType) {
		
		JSONObject result = new JSONObject();
		try {
			Criteria accountIdCriteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "ACCOUNTID"), (Object) accountId, QueryConstants.EQUAL, false);
			Criteria operationTypeCriteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE"), (Object) operationType, QueryConstants.EQUAL, false);
			Criteria listenerIdCriteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "LISTENERID"), (Object) listenerId, QueryConstants.EQUAL, false);
			// All three conditions must hold; listenerId keeps rows of other listeners for the
			// same account apart.
			Criteria criteria =  accountIdCriteria.and(operationTypeCriteria).and(listenerIdCriteria);
			
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ResourceAgentOperation"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceAgentOperation", "OPERATION_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceAgentOperation", "DETAILS"));
			selectQuery.setCriteria(criteria);
			
			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
			if (dataObj.containsTable("Ptrx_ResourceAgentOperation")){
				// DETAILS is read as a stream of the bytes stored at queue time and turned into
				// text before parsing. When several rows match, only the first row's value is
				// used.
				String detailsStr = CommonUtils.getStringInputStreamReader((InputStream) dataObj.getFirstValue("Ptrx_ResourceAgentOperation", "DETAILS"));
				if (MSPUtil.isValid(detailsStr)) {
					result = new JSONObject(detailsStr);
				}
			}			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return result;		
	}
}
