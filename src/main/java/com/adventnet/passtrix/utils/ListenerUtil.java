package com.adventnet.passtrix.utils;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.agent.AgentResourceOperationHandler;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.PMPListenerExecutionJob;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenerUtil {
/**
 * Values of Ptrx_ListenerDetails.LISTENEREXECUTIONORDER. Every lookup here turns the isPreListener
 * flag into one of them, 1 when the flag is true and 2 when it is false, and the notification mail
 * labels order 1 with the pre-reset message.
 */
public static final Long PRE_RESET_LISTENER = 1L;
public static final Long POST_RESET_LISTENER = 2L;
	/**
	 * Read only by getAddPasswordResetListenerDetails, which sends it to the screen as
	 * listenerFileSize.
	 */
	public static final Long RESET_LISTENER_MAX_SIZE = 5L;

	private static Logger log = Logger.getLogger(ListenerUtil.class.getName());

	/**
	 * Looks up the approved listener for the resource's OS type and the requested order, then
	 * hands it off. Modes 2, 3 or 6 with an active agent and a script listener go to the agent.
	 * Modes 4, 5 or 6 on a resource mapped to an enabled gateway go to executeAGListener. Anything
	 * else writes the listener file and runs it here, either as a queued job for a custom class or
	 * as an OS process for a script. Returns false when no mapping or listener matches, when it is
	 * unapproved, or when the edition lacks custom listeners. Throws after auditing if the file
	 * path is refused.
	 */
	public static boolean executeListener(final String resourceName,final String accountName , final String password,
			final Long resourceId,final Long accountId,final String loginName,
			final String ipAddress,final String oldPassword,final boolean isPreListener,
			final Long passwordHistoryId,final boolean isDeletePasswordHistory)
					throws Exception {

		String command = "";
		String commandWoPwd = "";

		// Resolves the resource's OS type name to its OSID. The joined query below runs only if
		// Ptrx_ResTypeListener has at least one mapping for that OSID.
		String osType =  PersistenceHandler.getOSType(resourceId);
		Long osId = PersistenceHandler.getOsId(osType);
		DataObject dataObj = PersistenceHandler.getObjects(
				"Ptrx_ResTypeListener", "OSID", osId);

		if (dataObj.containsTable("Ptrx_ResTypeListener")) {
			Long listenerId = null;
			SelectQuery squeryListener = new SelectQueryImpl(
					Table.getTable("Ptrx_ListenerDetails"));

			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ListenerDetails", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResTypeListener", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResourceSystem", "*"));
			squeryListener.addJoin(new Join("Ptrx_ListenerDetails",
					"Ptrx_ResTypeListener", new String[] { "LISTENERID" },
					new String[] { "LISTENERID" }, Join.INNER_JOIN));
			squeryListener.addJoin(new Join("Ptrx_ResTypeListener",
					"Ptrx_ResourceSystem", new String[] { "OSID" },
					new String[] { "OSID" }, Join.INNER_JOIN));

			// Filters on the OSID plus the execution order chosen by isPreListener: for example,
			// OSID 7 with isPreListener true matches only rows with LISTENEREXECUTIONORDER 1.
			Criteria criteria = new Criteria(new Column("Ptrx_ResTypeListener",
					"OSID"), osId, QueryConstants.EQUAL);
			if(isPreListener){
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails",
						"LISTENEREXECUTIONORDER"), PRE_RESET_LISTENER,
						QueryConstants.EQUAL));
			}else{
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails",
						"LISTENEREXECUTIONORDER"), POST_RESET_LISTENER,
						QueryConstants.EQUAL));
			}
			squeryListener.setCriteria(criteria);

			// Replaces dataObj with the joined result. Only the first Ptrx_ResTypeListener and
			// Ptrx_ListenerDetails rows are read below, so when several listeners match one OS and
			// order, only the first is run.
			dataObj = PersistenceHandler.persistence.get(squeryListener);
			if (dataObj.containsTable("Ptrx_ResTypeListener")) {

				listenerId = (Long) dataObj.getFirstValue(
						"Ptrx_ResTypeListener", "LISTENERID");
			}

			if (dataObj.containsTable("Ptrx_ListenerDetails")) {
				Row row = dataObj.getFirstRow("Ptrx_ListenerDetails");
				String preCommand = (String) row.get("PRECOMMAND");
				String params = (String) row.get("PARAMETERS");
				String fileName = (String) row.get("LISTENERNAME");
				Boolean isApproved = (Boolean) row.get("ISAPPROVED");
				Long listenerType = (Long) row.get("TYPE");
				Long ListenerMode = (Long)row.get("LISTENERMODE");
				// TYPE is unboxed here. AddListener stores 2 for a listener submitted as "custom"
				// and 1 otherwise, and the branches below treat 2 as a custom class and every
				// other value as a script.
				int lisType = listenerType.intValue();
				Long customListenerId =0L;

				// Custom listeners also need edition support for the PasswordResetListener_Custom
				// feature role; without it the method returns false before the approval check.
				if (lisType == 2 && !Roles.FeatureRole.get("PasswordResetListener_Custom").isEditionSupported()) {
					return false;
				}

				log.log(Level.FINEST, "Check whether the listener is approved : {0}", isApproved);
				// An unapproved listener, or one with a null ISAPPROVED, falls through to the
				// final return false without being run or audited.
				if (isApproved != null && isApproved) {
					
					// Worked out up front because the gateway branch needs both conditions: the
					// resource must be mapped to a gateway and that gateway must not be disabled.
					final boolean isAGResource = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) && !AppGatewayServerUtils.isGatewayDisabled(resourceId);
					// Agent hand-off needs four things together: a mode of 2, 3 or 6, an active
					// agent on the resource, and a script listener (type 1). A custom listener in
					// one of these modes skips this branch and can still run locally below.
					if(ListenerMode != null && (ListenerMode.longValue()==2L || ListenerMode.longValue()==3L || ListenerMode.longValue()==6L) && AgentPasswordResetHandler.isAgentActive(resourceId) && lisType == 1){
						AgentResourceOperationHandler.getInstance().initiateAgentOperation(resourceId, accountId, listenerId, "EXECUTELISTENER", ipAddress, loginName, fileName,passwordHistoryId,isDeletePasswordHistory);
						// Returns as soon as the agent operation starts. Nothing is written or run
						// on this server for this call.
						return true;
					} else if (ListenerMode != null && (ListenerMode.longValue()==4L || ListenerMode.longValue()==5L || ListenerMode.longValue()==6L)  && isAGResource) {
						
						// The gateway path returns executeAGListener's own result. If that is
						// false, the local run below is not tried in this call. Mode 6 reaches
						// this branch only when the agent branch above did not apply.
						return executeAGListener(resourceName,accountName , password,
								resourceId,accountId,loginName,
								ipAddress,oldPassword,isPreListener,
								passwordHistoryId,isDeletePasswordHistory);
					
					}
					
					
					// createListenerFile writes the stored listener content to disk and returns
					// false when the target path fails its access check. filePath below has to
					// repeat the same directory layout, so the two must stay in step.
					if (createListenerFile(listenerId, fileName, accountId)) {

						// Change the permission to Executable
						String filePath = PasstrixliteUtil.getSystemProperty("server.dir")
								+ File.separator + "listeners" + File.separator
								+ accountId + File.separator + fileName;
						// Under MSP the path gains the thread-local organization id between
						// "listeners" and the account id, which matches the layout
						// createListenerFile uses.
						if(MSPUtil.isMSPEnabled){
							Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
							filePath = PasstrixliteUtil.getSystemProperty("server.dir")
									+ File.separator + "listeners" + File.separator
									+ orgId + File.separator+accountId + File.separator + fileName;
						}

						// Only non-Windows hosts need the chmod call. It runs through
						// ProcessUtil.execProcess before the listener is started.
						if (!ClientUtil.isWindows) {
							log.log(Level.FINEST, "Going to execute the chmod command");
							ProcessUtil.execProcess(new Long(25000), "chmod a+u+x "
									+ filePath);
						}
						// A custom listener is not started as a process here. Its class details
						// are looked up through the relation table and a PMPListenerExecutionJob
						// is posted to the threads API. If no Ptrx_CustomListenerDetails row is
						// found, nothing is queued, yet the method still returns true.
						if (lisType == 2) {
							customListenerId = getCustomListenerId(listenerId);
							DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", customListenerId);
							if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
								Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
								String className = (String) r.get("CLASSNAME");
								String implClass = (String) r.get("IMPLEMENTATION_CLASS");

								PMPJSON jobProperties = new PMPJSON();
								jobProperties.put("RESOURCE_ID", resourceId);
								jobProperties.put("ACCOUNT_ID", accountId);
								jobProperties.put("LISTENER_FILE", filePath);
								jobProperties.put("IMPLEMENT_CLASS", implClass);
								// The PASSWORD job property is set from oldPassword; the new
								// password argument is not put into the job properties.
								jobProperties.put("PASSWORD", oldPassword);
								jobProperties.put("RESOURCE_NAME", resourceName);
								jobProperties.put("ACCOUNT_NAME", accountName);
								jobProperties.put("loginName", loginName);
								jobProperties.put("IPADDRESS", ipAddress);
								jobProperties.put("FILE_NAME", fileName);
								PMPListenerExecutionJob job = new PMPListenerExecutionJob(jobProperties);
								job.setPriority(PMPRunnablePriority.ANONYMOUS);
								PasstrixAPIFactory.getThreadsApi().postNewJob(job,1L);
							}

						} else {

							// A non-blank PRECOMMAND is trimmed and placed first with a trailing
							// space, so the listener path becomes its first argument. For example,
							// "bash" gives "bash " and then the script path.
							if (preCommand != null
									&& !preCommand.trim().equals("")) {
								command = command + preCommand.trim() + " ";
							}

							String dnsName = PersistenceHandler.getDNSName(resourceId);
							List<Object> arguments;
							if (ClientUtil.isWindows) {
								// commandWoPwd is only used for the FINEST log line. Both password
								// positions are replaced by "*****" so neither password reaches
								// the log.
								commandWoPwd = command + "\"" + filePath + "\" \"" 
										+ resourceName + "\" \"" + dnsName
										+ "\" \"" + accountName + "\" "
										+ "\"*****\"" + " \"*****\"" + " "+params;

								// each value one argument; an empty one as "", else Windows drops it
								arguments = Collections.list(new StringTokenizer(command));
								// Fixed positional order passed to the script: file path, resource
								// name, DNS name, account name, old password, new password, then
								// the PARAMETERS tokens. The non-Windows branch uses the same
								// order.
								for (String value : new String[] { filePath, resourceName, dnsName, accountName, oldPassword, password }) {
									arguments.add("".equals(value) ? "\"\"" : String.valueOf(value));
								}
								arguments.addAll(Collections.list(new StringTokenizer(" " + params)));
							} else {

								// Log-only form of the command for non-Windows hosts, with the
								// same masking as on Windows.
								commandWoPwd = command + filePath + " "
										+ quoteShellArgument(resourceName) + " " + quoteShellArgument(dnsName) + " "
										+ quoteShellArgument(accountName) + " " + "'*****'" + " '*****'" + " "+params;

								// Each value except the file path and params goes through
								// quoteShellArgument. The complete string is then split on
								// whitespace by StringTokenizer into the argument array.
								command = command  
										+ filePath + " " + quoteShellArgument(resourceName)
										+ " " + quoteShellArgument(dnsName) + " " + quoteShellArgument(accountName)
										+ " " + quoteShellArgument(oldPassword) + " " + quoteShellArgument(password)
										+ " "+params;
								arguments = Collections.list(new StringTokenizer(command));
							}
							log.log(Level.FINEST, "Going to execute the command : {0}", commandWoPwd);
							// The argument array is handed to ProcessUtil.execAsyncProcess
							// together with the execution order and audit context. The method
							// returns true right after this call and does not wait for an exit
							// status.
							ProcessUtil.execAsyncProcess(accountId, arguments.toArray(new String[0]),isPreListener,fileName,resourceName, accountName,loginName,ipAddress,filePath);
						}

						return true;
					} else {
						// Reached only when createListenerFile refused the path. The attempt is
						// audited as access forbidden and an exception is thrown instead of
						// returning false.
						PersistenceHandler
						.userAudit(
								"System",
								loginName,
								ipAddress,
								AuditConstants.accessForbidden,
								"Tried to access unauthorized files while executing password reset listener.");
						throw new Exception(
								"Tried to access unauthorized files while executing password reset listener.");
					}

				}

			}

		}
		return false;
	}
	
	/**
	 * Wraps the value in single quotes and replaces each embedded quote with the sequence quote,
	 * backslash-quote, quote, which closes the quoting, adds a literal quote and reopens it. For
	 * example, O'Neil becomes 'O'\''Neil'. A null value becomes 'null' through String.valueOf.
	 */
	private static String quoteShellArgument(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Runs executeAGListener only for a resource that is mapped to a gateway whose gateway is not
	 * disabled. A disabled gateway is audited under the pre- or post-reset failure type and
	 * returns false. An unmapped resource returns false with no audit.
	 */
	public static boolean checkGatewayAndExecuteAGListener(String resourceName,
			String accountName, String password, Long resourceId,
			Long accountId, String loginName, String ipAddress,
			String oldPassword, boolean isPreListener, Long passwordHistoryId,
			boolean isDeletePasswordHistory)  throws Exception {
			
			// The failure audit type is picked before the checks below, so the disabled-gateway
			// audit lands under the correct execution order.
			String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
			if (isPreListener) {
				auditType = AuditConstants.prePasswordResetListenerExecutionFailed;
			}
		
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
			if(!AppGatewayServerUtils.isGatewayDisabled(resourceId)){
				return executeAGListener(resourceName, accountName, password,
						resourceId, accountId, loginName, ipAddress,
						oldPassword, isPreListener, passwordHistoryId,
						isDeletePasswordHistory);

			} else {
				String message = I18NUserUtil
						.getMsg("jsp.xmlhttp.AjaxResponse.AppGateway_disabled");
				PersistenceHandler.resourceAudit(resourceName, accountName,
						loginName, ipAddress, auditType, message);
				return false;
			}
		}
		
		
		return false;
	}

	/**
	 * Repeats executeListener's listener lookup and its edition and approval checks, then acts
	 * only for modes 4, 5 or 6 by sending a task to the gateway mapped to the resource. It does
	 * not check the gateway mapping itself; checkGatewayAndExecuteAGListener and executeListener
	 * do that before calling it. Returns true once a task is dispatched and false otherwise,
	 * including for a custom listener that has no details row.
	 */
	public static boolean executeAGListener(final String resourceName, final String accountName, final String password,
			final Long resourceId, final Long accountId, final String loginName, final String ipAddress,
			final String oldPassword, final boolean isPreListener, final Long passwordHistoryId,
			final boolean isDeletePasswordHistory) throws Exception {
		String osType = PersistenceHandler.getOSType(resourceId);
		Long osId = PersistenceHandler.getOsId(osType);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener", "OSID", osId);
		if (dataObj.containsTable("Ptrx_ResTypeListener")) {
			Long listenerId = null;
			SelectQuery squeryListener = new SelectQueryImpl(Table.getTable("Ptrx_ListenerDetails"));

			squeryListener.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails", "*"));
			squeryListener.addSelectColumn(Column.getColumn("Ptrx_ResTypeListener", "*"));
			squeryListener.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "*"));
			squeryListener.addJoin(new Join("Ptrx_ListenerDetails", "Ptrx_ResTypeListener",
					new String[] { "LISTENERID" }, new String[] { "LISTENERID" }, Join.INNER_JOIN));
			squeryListener.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ResourceSystem", new String[] { "OSID" },
					new String[] { "OSID" }, Join.INNER_JOIN));

			Criteria criteria = new Criteria(new Column("Ptrx_ResTypeListener", "OSID"), osId, QueryConstants.EQUAL);
			if (isPreListener) {
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails", "LISTENEREXECUTIONORDER"),
						PRE_RESET_LISTENER, QueryConstants.EQUAL));
			} else {
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails", "LISTENEREXECUTIONORDER"),
						POST_RESET_LISTENER, QueryConstants.EQUAL));
			}
			squeryListener.setCriteria(criteria);

			dataObj = PersistenceHandler.persistence.get(squeryListener);
			if (dataObj.containsTable("Ptrx_ResTypeListener")) {

				listenerId = (Long) dataObj.getFirstValue("Ptrx_ResTypeListener", "LISTENERID");
			}
			if (dataObj.containsTable("Ptrx_ListenerDetails")) {
				Row row = dataObj.getFirstRow("Ptrx_ListenerDetails");
				String preCommand = (String) row.get("PRECOMMAND");
				String params = (String) row.get("PARAMETERS");
				String fileName = (String) row.get("LISTENERNAME");
				Boolean isApproved = (Boolean) row.get("ISAPPROVED");
				Long listenerType = (Long) row.get("TYPE");
				Long ListenerMode = (Long) row.get("LISTENERMODE");
				int lisType = listenerType.intValue();
				Long customListenerId = 0L;

				if (lisType == 2
						&& !Roles.FeatureRole.get("PasswordResetListener_Custom").isEditionSupported()) {
					return false;
				}
				log.log(Level.FINEST, "Check whether the listener is approved : {0}", isApproved);
				if (isApproved != null && isApproved) {

					if (ListenerMode != null
							&& (ListenerMode.longValue() == 4L
									|| ListenerMode.longValue() == 5L
									|| ListenerMode.longValue() == 6L)) {

						// The file path is built from the server.dir system property and sent to
						// the gateway as data. No file is written here.
						String filePath = System.getProperty("server.dir") + File.separator + "listeners"
								+ File.separator + accountId + File.separator + fileName;
						if (MSPUtil.isMSPEnabled) {
							Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
							filePath = System.getProperty("server.dir") + File.separator + "listeners"
									+ File.separator + orgId + File.separator + accountId + File.separator + fileName;
						}

						// Script listeners become a PasswordResetListener task. The JSON carries
						// the path, names, DNS name, params, trimmed pre-command, listener id and
						// password history id. No password value is put into it.
						if (lisType != 2) {

							String dnsName = PersistenceHandler.getDNSName(resourceId);

							JSONObject obj = new JSONObject();
							obj.put("filePath", filePath);
							if (preCommand != null && !"".equals(preCommand.trim())) {
								obj.put("preCommand", preCommand.trim());
							}
							obj.put("resourcename", resourceName);
							obj.put("accountname", accountName);
							obj.put("filename", fileName);
							obj.put("passwdHistoryId", passwordHistoryId);
							obj.put("isPreListener", isPreListener);
							obj.put("dnsname", dnsName);
							obj.put("params", params);
							// isWindows comes from the gateway mapped to the resource, not from
							// ClientUtil.isWindows, because that gateway is where the command is
							// run.
							boolean isAGWindows = AppGatewayTaskUtils
									.isAGWindows(AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId));
							obj.put("isWindows", isAGWindows);
							obj.put("isDeletePwdHistory", isDeletePasswordHistory);
							obj.put("listenerId", listenerId);
							AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId,
									obj, "PasswordResetListener");
							return true;
						} else {
							// Custom listeners become a CustomResetListener task. It carries the
							// implementation class, a PowerShell command string from
							// PMPListenerExecutionJob, and the resource and account properties
							// flattened into JSON objects.
							customListenerId = getCustomListenerId(listenerId);
							DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails",
									"CUSTOMLISTENERID", customListenerId);
							if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
								Row customListenerRow = dObj.getFirstRow("Ptrx_CustomListenerDetails");
								String className = (String) customListenerRow.get("CLASSNAME");
								String implClass = (String) customListenerRow.get("IMPLEMENTATION_CLASS");

								JSONObject obj = new JSONObject();
								obj.put("filename", fileName);
								obj.put("filePath", filePath); // file path
								obj.put("passwdHistoryId", passwordHistoryId);
								obj.put("isPreListener", isPreListener);
								obj.put("implclass", implClass);
								obj.put("powershellCommand", PMPListenerExecutionJob.getPowerShellCommand());
								obj.put("listenerId", listenerId);

								Properties resourceProperties = ListenerUtil.getResourceProps(resourceId);
								JSONObject resourceObj = new JSONObject();
								Set<String> propertyNames = resourceProperties.stringPropertyNames();
								for (String propertyName : propertyNames) {
									resourceObj.put(propertyName, resourceProperties.getProperty(propertyName));
								}

								obj.put("resourceObj", resourceObj);

								Properties accountProperties = ListenerUtil.getAccountProps(accountId);
								JSONObject accountsObj = new JSONObject();
								Set<String> accountPropertyNames = accountProperties.stringPropertyNames();
								for (String propertyName : accountPropertyNames) {
									// getAccountProps puts the decrypted password under
									// "PASSWORD". That one key is left out here, and every other
									// account column or label is copied.
									if (!"PASSWORD".equals(propertyName)) {
										accountsObj.put(propertyName, accountProperties.getProperty(propertyName));
									}

								}
								obj.put("accountsObj", accountsObj);

								AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId,
										obj, "CustomResetListener");
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies the listener content returned by PMPUtils.getListenerFile to
	 * listeners/accountId/fileName under server.dir, or listeners/orgId/accountId/fileName under
	 * MSP. Returns false only when PMPCodeViolationCheck.isFileAccessAllowed refuses the target
	 * path against the listeners home. When access is allowed but there is no stored content,
	 * nothing is written and true is still returned.
	 */
	public static boolean createListenerFile(Long listenerId,String fileName,Long accountId) throws Exception {

		OutputStream fout = null;
		try {

			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			File file = new File(home + File.separator + "listeners"
					+ File.separator + accountId);
			InputStream is = PMPUtils.getListenerFile(listenerId);
			String url = home + File.separator + "listeners" + File.separator
					+ accountId + File.separator + fileName;
			// listener_home is the root the target path is checked against. Under MSP it narrows
			// to the organization's own folder, so a path that resolves outside listeners/orgId is
			// refused.
			String listener_home = home+File.separator + "listeners";;
			if(MSPUtil.isMSPEnabled){
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				String path = home + File.separator + "listeners";
				file = new File(path + File.separator
						+ orgId + File.separator+accountId);
				url = home + File.separator + "listeners" + File.separator+ orgId
						+ File.separator + accountId + File.separator + fileName;
				listener_home = home+File.separator + "listeners"+ File.separator + orgId;
			}
			// The account directory is created before the access check, so it can exist even when
			// the write is later refused.
			if (!file.exists()) {
				file.mkdirs();
			}

			if (PMPCodeViolationCheck.isFileAccessAllowed(listener_home,
					url, false)) {

				if (is != null) {
					file = new File(url);
					int bytesRead = 0;
					byte[] buffer = new byte[1024];

					// The stream opened here is closed in the finally block, which also flushes
					// the buffered output.
					fout = new BufferedOutputStream(new FileOutputStream(file));

					// Copies in 1024-byte chunks until read returns -1. A short read writes only
					// bytesRead bytes, so no stale buffer data is written.
					while ((bytesRead = is.read(buffer)) != -1) {
						fout.write(buffer, 0, bytesRead);
					}

				}

				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (fout != null) {
				fout.close();
			}
		}

		return true;

	}


	/**
	 * Builds an HTML fragment with one icon image and OS name per resource type mapped to the
	 * listener, each ending in <br>. Returns "" when the listener has no mappings.
	 */
	public static String getResourceTypeMessage(Long listenerId) throws Exception{
		String message = "";
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener", "LISTENERID", listenerId);
		if (dataObj.containsTable("Ptrx_ResTypeListener")) {
			Iterator it = dataObj.getRows("Ptrx_ResTypeListener");
			while(it.hasNext()){
				Row row = (Row) it.next();
				Long osId = (Long) row.get("OSID");
				DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OSID", osId);
				Row r1 =  dObj.getFirstRow("Ptrx_ResourceSystem");
				String os = (String)r1.get("OPERATINGSYSTEM");
				String icon = (String)r1.get("ICON");
				message = message + "<img src=\""+icon+"\" width=\"16px\" height=\"16px\">&nbsp;&nbsp;"+os+"<br>";

			}

		}
		return message;
	}

	/**
	 * Mails the approver (userId) about a listener awaiting approval. It lists the listener name,
	 * resource types, execution order and mode, plus the class names for a custom listener.
	 * Returns at once when userId is null. When stored template 14 has details, that template's
	 * subject and message replace the built text.
	 */
	public static void sendMailNotification(final String userName,
			final String listenerName,ArrayList<String> resTypeList,
			final Long userId,int listenerType,String className,String implClass,Long listenerAgentModeValue,Long listenerExecutionOrderValue)throws Exception {
		if(userId==null) {
			return;
		}

		String serverName = PasstrixliteUtil.getServerName();
		
		String auditName = PMPUtils.getUserAuditName(userId);
		String auditUserName = PMPUtils.getUserAuditName(userName);
		
		String url = PersistenceHandler.getAccessURL();
		String serverPort = ClientUtil.getServerPort();
		String emailAddress = PersistenceHandler.getEmail(userId);
		String[] toAddress = new String[1];
		toAddress[0] = emailAddress;
		String resTypeMessage = "";
		// Defaults are the agentless mode and post-reset order. Mode values 2 to 6 and order 1
		// replace them below, and any other mode value keeps the agentless label.
		String executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Agentless");
		String executionOrder = I18NUtil.getMsg("java.Password_Reset_Listener.Execution_Order_Post_Reset");
		if(listenerAgentModeValue.longValue()==2L){
			executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Agent");
		}else if(listenerAgentModeValue.longValue()==3L) {
			executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Combined_Agent_and_AgentLess");
		}else if(listenerAgentModeValue.longValue()==4L){
			executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AG");
		}else if(listenerAgentModeValue.longValue()==5L){
			executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AgentLess_And_AG");
		}else if(listenerAgentModeValue.longValue()==6L){
			executionMode = I18NUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AgentLess_And_AG_And_Agent");
		}
		
		if(listenerExecutionOrderValue.longValue()==PRE_RESET_LISTENER.longValue()){
			executionOrder = I18NUtil.getMsg("java.Password_Reset_Listener.Execution_Order_Pre_Reset");
		}

		// Joins the resource type names with ", ". For example, ["Windows", "Linux"] gives
		// "Windows, Linux", and an empty list gives "".
		int len = resTypeList.size();
		for (int i = 0; i < len; i++) {
			String resTypeName = resTypeList.get(i);
			if (i > 0) {
				resTypeMessage += ", ";
			}
			resTypeMessage += resTypeName;
		}

		if( url == null ){
			url = "https://"+ serverName + ":" + serverPort;
		}

		String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
		String message = I18NUserUtil.getMsg("java.ListenerUtil.Hi_auditNamebrbrauditUserName_has_added",auditName,auditUserName);
		message = message
				+ I18NUserUtil.getMsg("java.ListenerUtil.brbrstrongListener_name__stronglistenerNamebr",listenerName);
		message = message
				+ I18NUserUtil.getMsg("java.ListenerUtil.strongFor_operating_systems_strong_resTypeMessage",resTypeMessage);

		if(listenerType==2){
			message = message
					+ I18NUserUtil.getMsg("java.ListenerUtil.strongCustom_listener_class_name",className);
			message = message
					+ I18NUserUtil.getMsg("java.ListenerUtil.strongImplementation_class",implClass);

		}
		
		
		message = message+"<br><br><strong>"+I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Order")+": </strong>"+executionOrder+"<br>";
		message = message+"<br><br><strong>"+I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Mode")+": </strong>"+executionMode+"<br>";
		
		
		message = message + I18NUserUtil.getMsg("java.ListenerUtil.brbrPlease__a_hrefurl_0",url);

		// A non-empty template table replaces both the built message and subject. Placeholders are
		// filled from the same values, the last argument being false for the message and true for
		// the subject.
		Hashtable templateDetails =  com.adventnet.passtrix.MailTemplateUtils.getTemplateDetails(new Long(14L));
        if(templateDetails.size()!=0)
        {
        message = (String) templateDetails.get("MESSAGE");
        subject = (String) templateDetails.get("SUBJECT");
        MailTemplateDetails mailTempDetails = MailTemplateDetails.passResetListenerTemplate(userId,auditUserName,listenerName,resTypeMessage,className,implClass,executionOrder,executionMode,url);
        message = com.adventnet.passtrix.MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 14L, false);
        subject = com.adventnet.passtrix.MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 14L, true);

        }
		
		// Sent as UTF-8 HTML to the approver's single address.
		ClientUtil.sendMail(toAddress,subject,message,null,"text/html;charset=UTF-8",false);

	}
	/**
	 * Returns every CLASSNAME in Ptrx_CustomListenerDetails in row order, or an empty list when
	 * there are none.
	 */
	public static ArrayList getCustomListenerNames() throws Exception{
		ArrayList customListeners = new ArrayList();
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", null);
		Iterator it = dObj.getRows("Ptrx_CustomListenerDetails");
		while(it.hasNext()){
			Row r = (Row)it.next();
			String listenerClass = (String)r.get("CLASSNAME");
			customListeners.add(listenerClass);
		}
		return customListeners;
	}

	/**
	 * Sets ISAPPROVED to false on each approved listener linked to the custom listener id, saving
	 * each change at once, and audits each one as suspended with className in the reason.
	 * Listeners that are already unapproved are left alone and not audited.
	 */
	public static void suspendCustomListener(Long customListenerId, String className,String userName) throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerRelation", "CUSTOMLISTENERID", customListenerId);
		if (dObj.containsTable("Ptrx_CustomListenerRelation")) {
			Iterator it = dObj.getRows("Ptrx_CustomListenerRelation");
			while(it.hasNext()){
				Row row = (Row)it.next();
				Long listenerId = (Long)row.get("LISTENERID");
				DataObject obj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", listenerId);
				if(obj.containsTable("Ptrx_ListenerDetails")){
					Row r = obj.getFirstRow("Ptrx_ListenerDetails");
					String listenerFile = (String)r.get("LISTENERNAME");
					boolean isApproved = (Boolean)r.get("ISAPPROVED");
					if(isApproved){
						r.set("ISAPPROVED", false);
						obj.updateRow(r);
						PersistenceHandler.persistence.update(obj);
						PersistenceHandler
						.resourceAudit(
								listenerFile+" "+I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Listener"),
								I18NUtil.getMsg("java.AddAccountAction.NA"),
								userName,
								"localhost", 
								AuditConstants.passwordResetListenerSuspended,
								I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ListenerUtil.ClassName__has_been_modified", new String[]{className }));

					}
				}
			}
		}
	}

	/**
	 * Clears ISAPPROVED on the listener whether or not it was approved, saves it and audits the
	 * suspension as "System" from localhost. Does nothing when the id has no row.
	 */
	public static void suspendListener(Long listenerId) throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", listenerId);
		if(dObj.containsTable("Ptrx_ListenerDetails")){
			Row r = dObj.getFirstRow("Ptrx_ListenerDetails");
			String listenerFile = (String)r.get("LISTENERNAME");
			r.set("ISAPPROVED", false);
			dObj.updateRow(r);
			PersistenceHandler.persistence.update(dObj);
			PersistenceHandler
			.resourceAudit(
					listenerFile+" "+I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Listener"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					"System",
					"localhost", 
					AuditConstants.passwordResetListenerSuspended);

		}
	}

	/**
	 * Keeps one relation per listener: the existing row for the listener has its CUSTOMLISTENERID
	 * replaced, or else a new row links the two ids. Both cases are saved with one update call.
	 */
	public static void addCustomListenerRelation(long listenerId,long customListenerId) throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerRelation", "LISTENERID", Long.valueOf(listenerId));
		if (dObj.containsTable("Ptrx_CustomListenerRelation")) {
			Row r = dObj.getRow("Ptrx_CustomListenerRelation");
			r.set("CUSTOMLISTENERID", customListenerId);
			dObj.updateRow(r);
		} else {
			Row r = new Row("Ptrx_CustomListenerRelation");
			r.set("CUSTOMLISTENERID", customListenerId);
			r.set("LISTENERID", listenerId);
			dObj.addRow(r);
		}
		PersistenceHandler.persistence.update(dObj);
	}
	/**
	 * Looks up a custom class by class name and returns its CUSTOMLISTENERID, or 0 when the name
	 * is not registered.
	 */
	public static Long getCustomListenerId(String listenerClassName) throws Exception {
		Long customListenerId = 0L;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CLASSNAME", listenerClassName);
		if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			customListenerId = (Long) r.get("CUSTOMLISTENERID");
		}
		return customListenerId;
	}

	/**
	 * Follows Ptrx_CustomListenerRelation from a listener to its custom class id, returning 0 when
	 * the listener has no relation row.
	 */
	public static Long getCustomListenerId(Long listenerId) throws Exception {
		Long customListenerId = 0L;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerRelation", "LISTENERID", listenerId);
		if (dObj.containsTable("Ptrx_CustomListenerRelation")) {
			Row r = dObj.getFirstRow("Ptrx_CustomListenerRelation");
			customListenerId = (Long) r.get("CUSTOMLISTENERID");
		}
		return customListenerId;
	}

	/**
	 * Returns the class name, or "" when the id has no row.
	 */
	public static String getCustomListenerName(Long customListenerId) throws Exception {
		String customListenerName = "";
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", customListenerId);
		if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			customListenerName = (String) r.get("CLASSNAME");
		}
		return customListenerName;
	}
	/**
	 * Returns the description, or "" when the id has no row.
	 */
	public static String getCustomListenerDescription(Long customListenerId) throws Exception {
		String customListenerDesc = "";
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", customListenerId);
		if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			customListenerDesc = (String) r.get("DESCRIPTION");
		}
		return customListenerDesc;
	}
	/**
	 * Flattens the resource's Ptrx_Resource row into Properties keyed by column name. Custom
	 * attribute columns are renamed to their configured labels. Null values are stored as the
	 * string "null" because Properties, being a Hashtable, rejects null values. Returns empty
	 * Properties when the resource has no row.
	 */
	public static Properties getResourceProps(Long resourceId) throws Exception {
		Properties resProps = new Properties();
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
		List colList =  new ArrayList(); 
		if (dObj.containsTable("Ptrx_Resource")) {
			Row r = dObj.getFirstRow("Ptrx_Resource");
			colList = r.getColumns();
			HashMap resCustFieldMap = UserDefinedFields.getCustomFieldLabels("Ptrx_ResCustAtri", false);
			for (int i = 0; i < colList.size(); i++) {
				// Row values are read by 1-based position while the column list is 0-based, so
				// column i of the list pairs with r.get(i + 1).
				Object colVal = r.get(i + 1);
				if (colVal == null) {
					colVal = "null";
				}
				String colName = (String) colList.get(i);
				// Only the column name's last character is used as the attribute number. For
				// example, COLUMN_CHAR3 looks up "labelname_char3" and is stored under that label,
				// for example "Location", or as COLUMN_CHAR3 when the label is null or empty. Two
				// columns with the same label overwrite each other, and the later one wins.
				if (colName.toUpperCase().contains("COLUMN_CHAR")) {
					char num = colName.charAt(colName.trim().length()-1);
					String label =(String) resCustFieldMap.get("labelname_char"+ num);
					if(label == null || "".equals(label)){
						resProps.put("COLUMN_CHAR" + num,colVal);
					} else{
						resProps.put(label,colVal);
					}
				} else if (colName.toUpperCase().contains("COLUMN_LONG")) {
					char num = colName.charAt(colName.length()-1);
					String label =(String) resCustFieldMap.get("labelname_long"
							+ num);
					if(label == null || "".equals(label)){
						resProps.put("COLUMN_LONG" + num,colVal);
					} else{
						resProps.put(label,colVal);
					}
				}  else if (colName.toUpperCase().contains("COLUMN_SCHAR")) {
					char num = colName.charAt(colName.trim().length()-1);
					String label = (String) resCustFieldMap.get("labelname_schar"+ num);
					if(label == null || "".equals(label)){
						resProps.put("COLUMN_SCHAR" + num,colVal);
					} else{
						resProps.put(label, colVal);
					}
				}  else if (colName.toUpperCase().contains("COLUMN_DATE")) {
					char num = colName.charAt(colName.trim().length()-1);
					String label =(String) resCustFieldMap.get("labelname_date"
							+ num);
					if(label == null || "".equals(label)){
						resProps.put("COLUMN_DATE" + num,colVal);
					} else{
						resProps.put(label,colVal);
					}
				}else{
					resProps.put(colName,colVal);
				}
			}
		}
		return resProps;
	}

	/**
	 * Same flattening as getResourceProps for the account's Ptrx_Account row, using account custom
	 * attribute labels. It also adds the decrypted password under "PASSWORD" when a
	 * Ptrx_PassBasedAuthen row is present.
	 */
	public static Properties getAccountProps(Long accountId) throws Exception{
		Properties accProps = new Properties();
		DataObject accountDO = PersistenceHandler.getPassWordDetails(accountId);
		List colList = new ArrayList();
		if (accountDO.containsTable("Ptrx_Account")) {
			Row r = accountDO.getFirstRow("Ptrx_Account");
			colList = r.getColumns();
			HashMap resCustFieldMap = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute", false);
			for (int i = 0; i < colList.size(); i++) {
				Object colVal = r.get(i + 1);
				if (colVal == null) {
					colVal = "null";
				}
				String colName = (String) colList.get(i);
				if (colName.toUpperCase().contains("COLUMN_CHAR")) {
					char num = colName.charAt(colName.length()-1);
					String label = (String) resCustFieldMap
							.get("labelname_char" + num);
					if(label == null || "".equals(label)){
						accProps.put("COLUMN_CHAR" + num, colVal);
					} else{
						accProps.put(label, colVal);
					}
				} else if (colName.toUpperCase().contains("COLUMN_LONG")) {
					char num = colName.charAt(colName.length()-1);
					String label = (String) resCustFieldMap.get("labelname_long"
							+ num);
					if(label == null || "".equals(label)){
						accProps.put("COLUMN_LONG" + num, colVal);
					} else{
						accProps.put(label, colVal);
					}
				} else if (colName.toUpperCase().contains("COLUMN_SCHAR")) {
					char num = colName.charAt(colName.length()-1);
					String label =(String) resCustFieldMap.get("labelname_schar"
							+ num); 
					if(label == null || "".equals(label)){
						accProps.put("COLUMN_SCHAR" + num, colVal);
					} else{
						accProps.put(label, colVal);
					}
				} else if (colName.toUpperCase().contains("COLUMN_DATE")) {
					char num = colName.charAt(colName.length()-1);
					String label = (String) resCustFieldMap.get("labelname_date"
							+ num);
					if(label == null || "".equals(label)){
						accProps.put("COLUMN_DATE" + num, colVal);
					} else{
						accProps.put(label, colVal);
					}
				} else{
					accProps.put(colName,colVal);
				}
			}

		}
		// The password is added after all columns, so it replaces any column or custom label that
		// was also named "PASSWORD".
		if(accountDO.containsTable("Ptrx_PassBasedAuthen")) {
			Row rw = accountDO.getRow("Ptrx_PassBasedAuthen");
			String password = (String) rw.get("PASSWORD");
			password = PasstrixCryptoUtil.decrypt(password);
			accProps.put("PASSWORD", password);
		}
		return accProps;
	}
	/**
	 * Returns the listener's TYPE (2 for custom, 1 for script as stored by AddListener), or 0 when
	 * the id has no row.
	 */
	public static Long getListenerType(Long listenerId) throws Exception{
		Long listenerType =  0L;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", "LISTENERID", listenerId);
		if(dObj.containsTable("Ptrx_ListenerDetails")){
			Row r = dObj.getFirstRow("Ptrx_ListenerDetails");
			listenerType =(Long) r.get("TYPE");
		}
		return listenerType;
	}
	/**
	 * Same as the id overload but matches on LISTENERNAME and reads only the first matching row.
	 */
	public static Long getListenerType( String listenerName) throws Exception{
		Long listenerType =  0L;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", "LISTENERNAME", listenerName);
		if(dObj.containsTable("Ptrx_ListenerDetails")){
			Row row = dObj.getFirstRow("Ptrx_ListenerDetails");
			listenerType =(Long) row.get("TYPE");
		}
		return listenerType;
	}
	/**
	 * Returns the implementation class for a custom listener id, or "" when not found.
	 */
	public static String getCustomListenerImplClass(Long customListenerId) throws Exception{
		String customListenerImplClass =  "";
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", customListenerId);
		if(dObj.containsTable("Ptrx_CustomListenerDetails")){
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			customListenerImplClass =(String) r.get("IMPLEMENTATION_CLASS");
		}
		return customListenerImplClass;
	}
	/**
	 * Same lookup keyed by class name, or "" when not found.
	 */
	public static String getCustomListenerImplClass(String customListenerClassName) throws Exception{
		String customListenerImplClass =  "";
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CLASSNAME", customListenerClassName);
		if(dObj.containsTable("Ptrx_CustomListenerDetails")){
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			customListenerImplClass =(String) r.get("IMPLEMENTATION_CLASS");
		}
		return customListenerImplClass;
	}

	/**
	 * Inserts a custom class row owned by userId only when the class name is not already
	 * registered. It returns true when the row is added and also when the name already existed, in
	 * which case nothing is changed. Returns false only when an exception is thrown.
	 */
	public static boolean addCustomListenerDetails(String customListenerName, String implClass, String description,
			Long userId) {
		try {
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CLASSNAME", customListenerName);
			if (!dObj.containsTable("Ptrx_CustomListenerDetails")) {
				Row r = new Row("Ptrx_CustomListenerDetails");
				r.set("CLASSNAME", customListenerName);
				r.set("IMPLEMENTATION_CLASS", implClass);
				r.set("DESCRIPTION", description);
				r.set("USERID", userId);
				dObj.addRow(r);
				PersistenceHandler.persistence.update(dObj);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns class name, implementation class and description for one custom listener. Each is
	 * HTML-encoded and then JavaScript-encoded for embedding in a page, and the description uses
	 * attribute encoding. Returns an empty object when the id has no row.
	 */
	public static JSONObject getCustomListenerDetails(Long customListenerId) throws Exception {
		JSONObject customListenerJSON = new JSONObject();
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", customListenerId);
		if (dObj.containsTable("Ptrx_CustomListenerDetails")) {
			Row r = dObj.getFirstRow("Ptrx_CustomListenerDetails");
			String className = (String) r.get("CLASSNAME");
			String implClass = (String) r.get("IMPLEMENTATION_CLASS");
			String desc = (String) r.get("DESCRIPTION");
			
			customListenerJSON.put("CLASSNAME", PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTML(className)));
			customListenerJSON.put("IMPL_CLASS", PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTML(implClass)));
			customListenerJSON.put("DESC", PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(desc)));
		}
		return customListenerJSON;
	}
	/**
	 * Moves ownership from userIdLong to the user named loginUser. Custom classes with that USERID
	 * are reassigned. Listeners where the old user is OWNER or APPROVEDBY get both columns set to
	 * the new user, and any approved one is suspended through suspendListener.
	 */
	public static void updateListenerOwner(Long userIdLong, String loginUser,String ipAddress) throws Exception{
		Long newOwnerId = PersistenceHandler.getUserId(loginUser);
		Criteria crit = new Criteria(new Column("Ptrx_CustomListenerDetails","USERID"), userIdLong,
				  QueryConstants.EQUAL);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails",crit);
		if (dataObj.containsTable("Ptrx_CustomListenerDetails")) {

			Iterator itr = dataObj.getRows("Ptrx_CustomListenerDetails");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				row.set("USERID", newOwnerId);
				dataObj.updateRow(row);
			}
			PersistenceHandler.persistence.update(dataObj);
		}
		
		// OR of the two columns, so a listener is picked up whether the old user owns it, approves
		// it, or both.
		crit = new Criteria(new Column("Ptrx_ListenerDetails","OWNER"), userIdLong, QueryConstants.EQUAL);
		crit = crit.or(new Column("Ptrx_ListenerDetails","APPROVEDBY"), userIdLong, QueryConstants.EQUAL);
		
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails",crit);
		if (dObj.containsTable("Ptrx_ListenerDetails")) {

			Iterator itr = dObj.getRows("Ptrx_ListenerDetails");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				row.set("OWNER", newOwnerId);
				row.set("APPROVEDBY", newOwnerId);
				Long listenerId = (Long)row.get("LISTENERID");
				Boolean isApproved = (Boolean)row.get("ISAPPROVED");
				if(isApproved){
					ListenerUtil.suspendListener(listenerId);
				}
				dObj.updateRow(row);
			}
			PersistenceHandler.persistence.update(dObj);
		}
	}
	/**
	 * Collects the distinct values of one Long column across every row of the named table, in
	 * first-seen order. It is called with a table and column pair such as an owner column.
	 */
	public static ArrayList getListenerColumnList(String tableName,String colName) throws Exception {
		ArrayList ownerList = new ArrayList();
		DataObject dataObj = PersistenceHandler.getObjects(tableName, null);
		if (dataObj.containsTable(tableName)) {

			Iterator itr = dataObj.getRows(tableName);
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				Long userId = (Long)row.get(colName);
				if(!ownerList.contains(userId)){
					ownerList.add(userId);
				}

			}
		}
		return ownerList;
	}
	
	/**
	 * True when at least one Ptrx_CustomListenerDetails row has this exact CLASSNAME.
	 */
	public static boolean isCustomListenerClassExists(String className) throws Exception {
		boolean isCustomListenerClassExists = false;
		int rowCount = PersistenceHandler.getRowCount("Ptrx_CustomListenerDetails", "CLASSNAME",className );
		if (rowCount > 0) {
			isCustomListenerClassExists = true;
		}

		return isCustomListenerClassExists;
	}

	/**
	 * Method to get CustomListener classname and their ID.
	 *
	 * @return Map<CLASSNAME, CUSTOMLISTENERID>
	 * @throws DataAccessException
	 */
	public static Map<String, Long> getCustomListenerIds() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_CustomListenerDetails"));
		query.addSelectColumn(Column.getColumn("Ptrx_CustomListenerDetails", "CLASSNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID"));

		DataObject retDobj = PersistenceHandler.persistence.get(query);
		// An empty result returns null rather than an empty map, so each caller in this file
		// checks for null before a lookup.
		if(!retDobj.isEmpty()) {
			Map<String, Long> ret = new HashMap<>(retDobj.size("Ptrx_CustomListenerDetails"));
			Iterator<Row> itr = retDobj.getRows("Ptrx_CustomListenerDetails");
			while(itr.hasNext()) {
				Row rw = itr.next();
				ret.put((String) rw.get("CLASSNAME"), (Long) rw.get("CUSTOMLISTENERID"));
			}
			return ret;
		}
		return null;
	}

	/**
	 * Should the password reset listeners be replicated across all MSP organizations.
	 *
	 * @return boolean status
	 */
	public static boolean isListenerReplicationAcrossOrgSettingsEnabled() {
		return MSPUtil.getMSPConfiguration("REPLICATE_PASSWORD_RESET_LISTENER");
	}

	/**
	 * Delegates with no criteria and with the Ptrx_ResourceSystem join, so every listener is
	 * fetched.
	 */
	private static DataObject getListenerDOForReplication() throws DataAccessException {
		return getListenerDOForReplication((Criteria)null, false);
	}

	/**
	 * Fetches listeners with their relation, resource type and custom class rows. LEFT joins keep
	 * a listener even when it has no custom relation or no resource type mapping.
	 * Ptrx_ResourceSystem is joined unless skipped, because stripPKFromListenerDO needs each
	 * OSID's OPERATINGSYSTEM name. The client-side fetch in updateProcessedListenerDO skips it,
	 * matching the stripped object, whose resource system rows are deleted.
	 */
	private static DataObject getListenerDOForReplication(Criteria crit, boolean skipResourceSystemTable) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ListenerDetails"));
		query.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails", "*"));
		query.addSelectColumn(Column.getColumn("Ptrx_CustomListenerRelation", "*"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResTypeListener", "*"));
		query.addSelectColumn(Column.getColumn("Ptrx_CustomListenerDetails", "*"));
		query.addJoin(new Join("Ptrx_ListenerDetails", "Ptrx_CustomListenerRelation", new String[]{"LISTENERID"}, new String[]{"LISTENERID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("Ptrx_ListenerDetails", "Ptrx_ResTypeListener", new String[]{"LISTENERID"}, new String[]{"LISTENERID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("Ptrx_CustomListenerRelation", "Ptrx_CustomListenerDetails", new String[]{"CUSTOMLISTENERID"}, new String[]{"CUSTOMLISTENERID"}, Join.LEFT_JOIN));
		if(!skipResourceSystemTable) {
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
			query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, Join.LEFT_JOIN));
		}
		query.setCriteria(crit);

		DataObject listenerSideDO = PersistenceHandler.persistence.get(query);
		return listenerSideDO;
	}

	/**
	 * Maps LISTENERNAME to LISTENERID for every listener row in the object. A repeated name keeps
	 * the later id, and an empty object returns null.
	 */
	private static Map<String, Long> getListenerIds(DataObject dobj) throws DataAccessException {
		if(! dobj.isEmpty()) {
			Map<String, Long> returnData = new HashMap<>(dobj.size("Ptrx_ListenerDetails"));
			Iterator<Row> itr = dobj.getRows("Ptrx_ListenerDetails");
			while(itr.hasNext()) {
				Row rw = itr.next();
				returnData.put((String) rw.get("LISTENERNAME"), (Long) rw.get("LISTENERID"));
			}
			return returnData;
		}
		return null;
	}

	/**
	 * Replaces placeholder keys with the target organization's real ids wherever a listener name
	 * or custom class name already exists there, so the later diff sees those listeners as updates
	 * instead of new inserts. Names with no match keep their placeholders and are inserted with
	 * new ids.
	 */
	private static DataObject pushRetrievedPKIntoListenerDO(DataObject toBeUpdatedStrippedListenerDO, Map<String, Long> pkValueWithIdentifier_Listener, Map<String, Long> pkValueWithIdentifier_CustomListener) throws DataAccessException {
		if(pkValueWithIdentifier_Listener != null && ! pkValueWithIdentifier_Listener.isEmpty()) {
			Iterator<Row> itr = toBeUpdatedStrippedListenerDO.getRows("Ptrx_ListenerDetails");
			List<String> tableList = toBeUpdatedStrippedListenerDO.getTableNames();

			while (itr.hasNext()) {
				Row currentResourceTypeRow = itr.next();
				Long pkValue = pkValueWithIdentifier_Listener.get(currentResourceTypeRow.get("LISTENERNAME"));
				if (pkValue == null) {
					continue;
				}
				// Rows are collected first and changed afterwards. getRows(tableName, row) follows
				// the link through LISTENERID, so changing it during that walk could lose the link
				// for tables not yet visited.
				List<Row> storingRowsReferences = new ArrayList<>(tableList.size());
				for (String tableName : tableList) {
					Iterator<Row> tableIterator = toBeUpdatedStrippedListenerDO.getRows(tableName, currentResourceTypeRow);
					while (tableIterator.hasNext()) {
						storingRowsReferences.add(tableIterator.next());
					}
				}

				for (Row rowReference : storingRowsReferences) {
					rowReference.set("LISTENERID", pkValue);
				}
			}
		}

		if(pkValueWithIdentifier_CustomListener != null && ! pkValueWithIdentifier_CustomListener.isEmpty()) {
			Iterator<Row> itr = toBeUpdatedStrippedListenerDO.getRows("Ptrx_CustomListenerDetails");
			while(itr.hasNext()) {
				Row rw = itr.next();

				Long customListenerId = pkValueWithIdentifier_CustomListener.get(rw.get("CLASSNAME"));
				if(customListenerId != null) {
					rw.set("CUSTOMLISTENERID", customListenerId);
				}
			}
		}
		return toBeUpdatedStrippedListenerDO;
	}

	/**
	 * Makes the listener data portable between organizations. Works on the passed object itself,
	 * with no copy. Each listener's LISTENERID becomes a fresh placeholder, its resource type rows
	 * carry the OS name in OSID, and its relation rows carry the class name in CUSTOMLISTENERID.
	 * Each custom class row gets its own placeholder id. Resource system rows are then removed and
	 * pending operations cleared.
	 */
	private static DataObject stripPKFromListenerDO(DataObject original) throws DataAccessException, MetaDataException {
		DataObject cloned = original;

		// Listener Details
		Iterator<Row> itr = cloned.getRows("Ptrx_ListenerDetails");
		while (itr.hasNext()) {
			Row currentResourceTypeRow = itr.next();

			// One placeholder per listener row, assigned to that listener's details, relation and
			// resource type rows, so they still link to one another once the real ids are
			// generated.
			UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_ListenerDetails", "LISTENERID");
			List<Row> storingRowsReferences = new ArrayList<>();
			for (String tableName : new String[]{"Ptrx_ListenerDetails", "Ptrx_CustomListenerRelation", "Ptrx_ResTypeListener"}) {
				Iterator<Row> tableIterator = cloned.getRows(tableName, currentResourceTypeRow);
				while (tableIterator.hasNext()) {
					Row temp = tableIterator.next();
					if (tableName.equals("Ptrx_ResTypeListener")) {
						// OSID is swapped for the OS name taken from the joined
						// Ptrx_ResourceSystem rows in the same object. For example, OSID 5 becomes
						// the name stored for OSID 5, and updateProcessedListenerDO maps that name
						// back to the target organization's id.
						temp.set("OSID", cloned.getValue("Ptrx_ResourceSystem", "OPERATINGSYSTEM", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), temp.get("OSID"), QueryConstants.EQUAL)));
					}else if (tableName.equals("Ptrx_CustomListenerRelation")) {
						// The linked custom class row supplies CLASSNAME, which takes the place of
						// the numeric id in the relation so the class can be matched by name in
						// each organization.
						Row customLisnr = cloned.getRow("Ptrx_CustomListenerDetails",temp);
						temp.set("CUSTOMLISTENERID", customLisnr.get("CLASSNAME"));
					}
					storingRowsReferences.add(temp);
				}
			}

			for (Row rowReference : storingRowsReferences) {
				rowReference.set("LISTENERID", uvh);
			}
		}

		Iterator<Row> customListenerRowItr = cloned.getRows("Ptrx_CustomListenerDetails");
		//Set pk value of Ptrx_CustomListenerDetails
		while(customListenerRowItr.hasNext()) {
			// A new placeholder per custom class row. Relations in a target organization that
			// lacks the class point to it through the CLASSNAME fallback in
			// updateProcessedListenerDO.
			UniqueValueHolder uvhForCustom = PersistenceUtil.getUVHValueForColumn("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID");
			Row customListenerRow = customListenerRowItr.next();
			customListenerRow.set("CUSTOMLISTENERID", uvhForCustom);
		}

		cloned.deleteRows("Ptrx_ResourceSystem", (Criteria) null);//used for converting Ptrx_ResTypeListener.OSID to OS string
		((WritableDataObject)cloned).clearOperations(); // No more operations needed.

		return cloned;
	}

	/**
	 * Applies the stripped listener data to the organization the caller has switched into. OS
	 * names become this organization's OSIDs, and unknown types are dropped. Class names become
	 * this organization's custom ids, or the placeholder of a carried class row, and otherwise the
	 * relation is dropped. Existing listeners are matched by name, and the differences from this
	 * organization's current rows are saved and audited.
	 */
	private static void updateProcessedListenerDO(DataObject stippedOriginal) throws Exception {
		// Works on a clone because one stripped object is shared by every organization in the
		// replication loop. Deleting or re-keying rows in the shared object would corrupt the
		// input for the next organization.
		DataObject strippedDataObject = (DataObject) stippedOriginal.clone();

		// Custom listener ids of the current org, keyed by class name
		Map<String, Long> customListenerIds = getCustomListenerIds();
		// Resource type ids of the current org, keyed by resource type name
		Map<String, Long> osMap = ResourceTypeUtil.getAllResourceTypeIds();
		// With no resource type ids for this organization, the resource type rows are not remapped
		// and keep the OS name in OSID.
		if (osMap != null && !osMap.isEmpty()) {
			Iterator<Row> itr = strippedDataObject.getRows("Ptrx_ResTypeListener");
			List<Row> markingToDelete = new ArrayList<>(2);
			while(itr.hasNext()){
				Row rw = itr.next();
				Long osId = osMap.get(rw.get("OSID"));
				if(osId != null) {
					rw.set("OSID", osId);
					continue;
				}else{
					markingToDelete.add(rw);// resource type not present in the current org
				}
			}

			for(Row toBeDeleted : markingToDelete) {
				strippedDataObject.deleteRow(toBeDeleted);  // Deleting the Ptrx_ResTypeListener
			}
		}

		// Replace custom listener class names with the current org's CUSTOMLISTENERID
		{
			Iterator<Row> itr =  strippedDataObject.getRows("Ptrx_CustomListenerRelation");
			List<Row> markingToDelete = new ArrayList<>(2);
			while(itr.hasNext()){
				Row rw = itr.next();
				// stripPKFromListenerDO left the class name in CUSTOMLISTENERID, so it works as a
				// key into this organization's class-name-to-id map.
				Long customListenerId = customListenerIds != null ? customListenerIds.get(rw.get("CUSTOMLISTENERID")) : null;
				if (customListenerId != null) {
					rw.set("CUSTOMLISTENERID", customListenerId);
				} else {
					// Fallback for a class this organization lacks: the carried
					// Ptrx_CustomListenerDetails row with the same class name supplies its
					// placeholder id, and that class is inserted together with the relation.
					Row customLisnrRow = strippedDataObject.getRow("Ptrx_CustomListenerDetails",new Criteria(Column.getColumn("Ptrx_CustomListenerDetails", "CLASSNAME"), rw.get("CUSTOMLISTENERID") ,QueryConstants.EQUAL) );
					if(MSPUtil.isValid(customLisnrRow)) {
						rw.set("CUSTOMLISTENERID", customLisnrRow.get("CUSTOMLISTENERID"));
					}else{
						// deleting the relation Ptrx_CustomListenerRelation
						markingToDelete.add(rw);
					}
				}
			}

			for(Row toBeDeleted : markingToDelete) {
				strippedDataObject.deleteRow(toBeDeleted);
			}
		}

		Iterator<Row> itrListener = strippedDataObject.getRows("Ptrx_ListenerDetails");
		List<String> mspListenerNames = new ArrayList<>();
		while(itrListener.hasNext()){
			mspListenerNames.add((String) itrListener.next().get("LISTENERNAME"));
		}
		// Loads only this organization's listeners whose names appear in the replicated data,
		// without resource system rows. These are the current state the diff below compares
		// against.
		DataObject clientsListenerDO = getListenerDOForReplication(new Criteria(Column.getColumn("Ptrx_ListenerDetails", "LISTENERNAME"), mspListenerNames.toArray(new String[mspListenerNames.size()]), QueryConstants.IN), true);
		Map<String, Long> listenerIds = getListenerIds(clientsListenerDO);

		// Key replacement runs only when this organization has at least one matching listener or
		// custom class.
		if((listenerIds != null && !listenerIds.isEmpty()) || (customListenerIds != null && !customListenerIds.isEmpty())) {
			pushRetrievedPKIntoListenerDO(strippedDataObject, listenerIds, customListenerIds);
		}

		((WritableDataObject)strippedDataObject).clearOperations();


		// Changes needed to bring the current org's listeners in line with the replicated ones
		DataObject clonedDO = clientsListenerDO.diff(strippedDataObject);

		// Remove new custom listeners if already exists
		{
			// Custom class rows whose class name already has an id here would be inserted a second
			// time by the diff. Relations were already pointed at the existing id, so these rows
			// are removed before saving.
			Iterator<Row> customListeneritr = clonedDO.getRows("Ptrx_CustomListenerDetails");
			List<Row> markingToDelete =new ArrayList<>();
			while(customListeneritr.hasNext()){
				Row row = customListeneritr.next();
				Long customListenerId = customListenerIds != null ? customListenerIds.get(row.get("CLASSNAME")) : null;
				if(customListenerId != null){
					markingToDelete.add(row);
				}
			}

			for(Row toBeDeleted : markingToDelete) {
				clonedDO.deleteRow(toBeDeleted); //Unnecessary save into DB is prevented
			}
		}

		// Saves the pending inserts, updates and deletes in the diff as one update call.
		PersistenceUtil.persistence.update(clonedDO);

		// Audits only when the diff produced any rows.
		if(!clonedDO.isEmpty()) {
			auditReplicatedListeners(clonedDO);
		}
	}

	/**
	 * Writes one "modified" audit entry, as System from localhost, for each listener name among
	 * the diff's Ptrx_ListenerDetails rows. Returns without auditing when there are none.
	 */
	private static void auditReplicatedListeners(DataObject clonedDO) throws Exception {
		Map<String, Long> listenerNames = getListenerIds(clonedDO);
		if(listenerNames == null) {
			return;
		}
		for (String listenerName : listenerNames.keySet()) {
			PersistenceHandler.resourceAudit(listenerName + " " + I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Listener"), I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost",
					AuditConstants.passwordResetListenerModified, I18NUtil.getMsg("java.ResourceType_Added_Replication"));
		}
	}
	/**
	 * When both resource type replication and listener replication are enabled, deletes the named
	 * listener files in every client organization. Failures are logged at SEVERE and not thrown to
	 * the caller.
	 */
	public static void deleteListenerToALLClientOrgs(ArrayList<String> listenerNameList , final String loginUser,final String ipAddress) {
		try {
			if (!ResourceTypeUtil.Replication.isResourceTypeReplicateAcrossOrgSettingsEnabled() || !isListenerReplicationAcrossOrgSettingsEnabled()) {
				return;
			}
			OrganizationUtil.doThisForAllClientOrg(args -> {
				PMPUtils.deleteListenersThroughFileNames(listenerNameList.toArray(new String[0]), loginUser, ipAddress);
				return null;
			});
		} catch (Exception e) {
			log.log(Level.SEVERE, "error in Replicating delete listener: ", e);
		}
	}
	/**
	 * This method replicate the PasswordResetListener
	 * 
	 * @throws Exception 
	 */

	public static void replicateListenersToAllClientOrgs() throws Exception {
		try {
			if (!ResourceTypeUtil.Replication.isResourceTypeReplicateAcrossOrgSettingsEnabled() || !isListenerReplicationAcrossOrgSettingsEnabled()) {
				return;
			}

			// Only approved listeners are exported. The export is read and stripped once, in the
			// caller's organization context, before the loop, and each client organization then
			// gets its own clone inside updateProcessedListenerDO. An empty export ends
			// replication early, and any exception is logged instead of thrown.
			final DataObject strippedDataObject =  stripPKFromListenerDO(getListenerDOForReplication(new Criteria(Column.getColumn("Ptrx_ListenerDetails", "ISAPPROVED"), Boolean.valueOf(true), QueryConstants.EQUAL), false));
			if(strippedDataObject.isEmpty()) {
				return;
			}

			OrganizationUtil.doThisForAllClientOrg(args -> {
				updateProcessedListenerDO(strippedDataObject);
				return null;
			});
		} catch (Exception e) {
			log.log(Level.SEVERE, "error in Replicating listener: ", e);
		}
	}
	
	/**
	 * Same export and application as replicateListenersToAllClientOrgs, limited to the given
	 * organization ids. The catch is outside the loop, so an exception in one organization stops
	 * the organizations after it.
	 */
	public static void replicateListenersToClientOrgs(Long[] clientOrgIds) throws Exception {
		try {
			if (!ResourceTypeUtil.Replication.isResourceTypeReplicateAcrossOrgSettingsEnabled() || !isListenerReplicationAcrossOrgSettingsEnabled()) {
				return;
			}

			final DataObject strippedDataObject =  stripPKFromListenerDO(getListenerDOForReplication(new Criteria(Column.getColumn("Ptrx_ListenerDetails", "ISAPPROVED"), Boolean.valueOf(true), QueryConstants.EQUAL), false));
			if(strippedDataObject.isEmpty()) {
				return;
			}
			for(Long clientOrgId:clientOrgIds){
				OrganizationUtil.doThisForGivenOrg(args -> {
					updateProcessedListenerDO(strippedDataObject);
					return null;
				}, clientOrgId);
				
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "error in Replicating listener: ", e);
		}
	}
	/**
	 * Starts the listener through the resource's agent for script listeners in mode 2 or 3.
	 * Returns false, with a download-failed audit where the agent side is the cause, when the
	 * listener is missing, is custom, is unapproved, the agent is inactive or disassociated, or
	 * the agent reports no version. Exceptions are logged at INFO and give false.
	 */
	public static boolean executeAgentListener(final String resourceName,final String accountName,
			final Long resourceId,final Long accountId,final String loginName,
			final String ipAddress,final boolean isPreListener,
			final Long passwordHistoryId,final boolean isDeletePasswordHistory) {
		 boolean result = false;
		 DataObject dataObj  = null;
		 // The id lookup catches its own errors and returns null, so it is called outside the try.
		 // A null id then finds no listener row and returns false.
		 Long listenerId = getListenerIdfromResourceId(resourceId,isPreListener);
		try {
			
			dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", "LISTENERID", listenerId);
            
			if(!dataObj.containsTable("Ptrx_ListenerDetails")){
				return result;
			}
			
			Row row = dataObj.getFirstRow("Ptrx_ListenerDetails");
			String fileName = (String) row.get("LISTENERNAME");
			Boolean isApproved = (Boolean) row.get("ISAPPROVED");
			Long listenerType = (Long) row.get("TYPE");
			Long ListenerMode = (Long) row.get("LISTENERMODE");
			int lisType = listenerType.intValue();
			// Audit types start at the post-reset values and switch to the pre-reset ones when
			// isPreListener is true, so every audit below uses the matching order.
			String AuditOperationTypeDownloadFailed = AuditConstants.postPasswordResetListenerDownloadFailed; // default post downloadFAiled
			String AuditOperationTypeListenerInvoked = AuditConstants.postPasswordResetListenerTriggered; // default post Invoked
			if(isPreListener){
			 AuditOperationTypeDownloadFailed = AuditConstants.prePasswordResetListenerDownloadFailed;	
			 AuditOperationTypeListenerInvoked = AuditConstants.prePasswordResetListenerTriggered;
			}
			if (lisType != 1) {
				return result;
			}
			log.log(Level.FINEST, "Check whether the agent listener is approved : {0}", isApproved);
			if (isApproved == null || !isApproved ) {
				return result;
			}
			
			if (!AgentPasswordResetHandler.isAgentActive(resourceId)) {
				PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, AuditOperationTypeDownloadFailed,
	                    I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Agent_in_resource_span_is_not_active_Hence_password_verification_failed"));
	            return result;
				}

		 // When no agent id is found for the resource, the disassociation and version checks are
		 // skipped and the mode check below decides.
		 Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
          boolean isDisassociated = false;
          if (agentId != null) {
              isDisassociated = AgentUtil.getInstance().isAgentDisassociated(agentId, null);
              String agentVersion = AgentUtil.getInstance().getAgentVersion(agentId);
              if (isDisassociated) {
                  PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, AuditOperationTypeDownloadFailed,
                          I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Agent_in_resource_span_is_not_active_Hence_password_verification_failed"));
                  return false;
              }
              // A null agent version is audited with a message carrying the required version. That
              // version is the PAM value when FeatureEditionMapper.isPAM() is true and the PMP
              // value otherwise.
              if (agentVersion == null) {
            	  String version = AgentUtil.manageAgentsVersionPMP.toString();
            	  if(FeatureEditionMapper.isPAM()){
            		  version = AgentUtil.manageAgentsVersionPAM.toString();
            	  }  
                  PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, AuditOperationTypeDownloadFailed,
                          I18NUtil.getMsg("java.agent.ManageAgents.Install_Latest_Agent",new String[]{version}));
                  return false;
              }
          }
          
			
          // Only modes 2 and 3 start the agent operation here; every other mode, including 6,
          // returns false from this method.
          if(ListenerMode!=null && (ListenerMode.longValue()==2L || ListenerMode.longValue()==3L)){
				AgentResourceOperationHandler.getInstance().initiateAgentOperation(resourceId, accountId, listenerId, "EXECUTELISTENER", ipAddress, loginName, fileName, passwordHistoryId, isDeletePasswordHistory);
				// The "listener invoked" audit is written only for pre-reset runs on this path.
				if(isPreListener)
				{
					String reason =  I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ListenerUtil.Listener_Name__fileName",new String[]{fileName});
					String auditReasonAgent = I18NUtil.getMsg("java.agentAudit.Reason.OperatedBy");
		            reason = reason+auditReasonAgent;
					PersistenceHandler.resourceAudit(resourceName, accountName,loginName, ipAddress,AuditOperationTypeListenerInvoked,reason); // listener invoke audit in agent preResetPassword
					
				}
				return true;
			}
		}catch (Exception ex) {
			log.log(Level.INFO, "error in executeAgentListener: "+ ex);
		}
		
		return result;
	}
	
	/**
	 * Runs the same OS type and execution order join as executeListener and returns the first
	 * matching LISTENERID. Returns null when the OS has no listener for that order or when any
	 * step throws, with the error logged at INFO.
	 */
	public static Long getListenerIdfromResourceId(final Long resourceId,final boolean isPreListener){
		Long listenerId = null;
		try {
		
			String osType = PersistenceHandler.getOSType(resourceId);
			Long osId = PersistenceHandler.getOsId(osType);
			
			SelectQuery squeryListener = new SelectQueryImpl(
					Table.getTable("Ptrx_ListenerDetails"));

			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ListenerDetails", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResTypeListener", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResourceSystem", "*"));
			squeryListener.addJoin(new Join("Ptrx_ListenerDetails",
					"Ptrx_ResTypeListener", new String[] { "LISTENERID" },
					new String[] { "LISTENERID" }, Join.INNER_JOIN));
			squeryListener.addJoin(new Join("Ptrx_ResTypeListener",
					"Ptrx_ResourceSystem", new String[] { "OSID" },
					new String[] { "OSID" }, Join.INNER_JOIN));

			Criteria criteria = new Criteria(new Column("Ptrx_ResTypeListener",
					"OSID"), osId, QueryConstants.EQUAL);
			if(isPreListener){
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails",
						"LISTENEREXECUTIONORDER"), PRE_RESET_LISTENER,
						QueryConstants.EQUAL));
			}else{
				criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails",
						"LISTENEREXECUTIONORDER"), POST_RESET_LISTENER,
						QueryConstants.EQUAL));
			}
			squeryListener.setCriteria(criteria);
			DataObject dataObj = PersistenceHandler.persistence.get(squeryListener);
			if (dataObj.containsTable("Ptrx_ResTypeListener")) {

				 listenerId = (Long) dataObj.getFirstValue(
						"Ptrx_ResTypeListener", "LISTENERID");
			}

		} catch (Exception ex) {
			log.log(Level.INFO, "error in getListenerIdfromResourceId: "+ ex);
		}

		return listenerId;	
			
	}
	
	/**
	 * Returns one column of the listener's row as a string. Returns "" when no row matches, and
	 * also when the column is null, because toString then throws and the catch logs the error and
	 * keeps "".
	 */
	public static String getListenerColumnValue(String listenerId,String columnName){
		String value = "";
		try {
		
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", new Criteria(new Column("Ptrx_ListenerDetails", "LISTENERID"), listenerId, QueryConstants.EQUAL));
			if(!dobj.isEmpty()){
				 value = dobj.getFirstValue("Ptrx_ListenerDetails", columnName).toString();
			}
		} catch (Exception ex) {
			log.log(Level.INFO, "error in getting listener Details: "+ ex);
		}
		return value;
	}
	public static String getListenerParameter(String listenerId){
		return ListenerUtil.getListenerColumnValue(listenerId,"PARAMETERS");
	}
	public static String getListenerPreComand(String listenerId){
		return ListenerUtil.getListenerColumnValue(listenerId,"PRECOMMAND");
	}
	public static String getListenerName(String listenerId){
		return ListenerUtil.getListenerColumnValue(listenerId,"LISTENERNAME");
	}
	public static String getListenerFileSize(String listenerId){
		return ListenerUtil.getListenerColumnValue(listenerId,"SIZE");
	}
	/**
	 * The mode comes back as text, for example "3", which is the form initiateListener's switch
	 * matches on.
	 */
	public static String getListenerExecutionMode(Long listenerId){
		return ListenerUtil.getListenerColumnValue(listenerId.toString(),"LISTENERMODE");
	}
	
	/**
	 * True only when a listener with this id has exactly this execution order. A null id returns
	 * false without querying, and query errors are logged and give false.
	 */
	public static boolean isListenerExecutionOrderEnabled(Long listenerId,Long executionorder){
		boolean isenabled = false;
		if(listenerId==null){
			return isenabled;
		}
		try {
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", (new Criteria(new Column("Ptrx_ListenerDetails", "LISTENERID"), listenerId, QueryConstants.EQUAL)).and(new Criteria(new Column("Ptrx_ListenerDetails", "LISTENEREXECUTIONORDER"), executionorder, QueryConstants.EQUAL)));
			if(!dobj.isEmpty()){
				isenabled = true;
			}
		} catch (Exception ex) {
			log.log(Level.INFO, "error in getting listener Details: ", ex);
		}
		return isenabled;
	}
	
	/**
	 * Overload that does not delete password history.
	 */
	public static boolean initiateListener(String hostName,String userAccount, String newPassword,Long resourceId, Long accountId, String loginName,
			String ipAddress, String oldPassword,boolean isPreListener,Long passwordHistoryId) throws Exception  {
		return initiateListener(hostName,userAccount,newPassword,resourceId,accountId,loginName,ipAddress,oldPassword,isPreListener,passwordHistoryId, false);
	}
	
	/**
	 * Chooses how to run the listener from its mode string, trying paths in order until one
	 * returns true. "1" runs executeListener. "2" runs the agent. "3" tries executeListener, then
	 * the agent. "4" runs the gateway. "5" tries executeListener, then the gateway. "6" tries
	 * executeListener, the gateway, then the agent. For example, mode "5" on a resource with no
	 * usable gateway runs locally through executeListener. An unknown or empty mode matches no
	 * case and returns false.
	 */
	public static boolean initiateListener(String hostName,String userAccount, String newPassword,Long resourceId, Long accountId, String loginName,
			String ipAddress, String oldPassword,boolean isPreListener,Long passwordHistoryId, boolean isDeletePasswordHistory) throws Exception  {
		boolean isSucess = false;
		Long listenerId = ListenerUtil.getListenerIdfromResourceId(resourceId,isPreListener);
		if(listenerId == null){
			return false;
		}
		String listenerMode = ListenerUtil.getListenerExecutionMode(listenerId);
		switch (listenerMode){
		
		case "1" :
			isSucess =	ListenerUtil.executeListener(hostName,userAccount, newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
										break;
		case "2" :
			isSucess =  ListenerUtil.executeAgentListener(hostName,userAccount,resourceId, accountId, loginName, ipAddress,isPreListener, passwordHistoryId, isDeletePasswordHistory);
											break;
		case "3":
			isSucess =  ListenerUtil.executeListener(hostName,userAccount, newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
			if(!isSucess)
			isSucess =  ListenerUtil.executeAgentListener(hostName,userAccount,resourceId, accountId, loginName, ipAddress,isPreListener, passwordHistoryId, isDeletePasswordHistory);
			break;
		case "4":
			isSucess =  ListenerUtil.checkGatewayAndExecuteAGListener(hostName,userAccount,newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
									
			break;
		case "5":
			isSucess =  ListenerUtil.executeListener(hostName,userAccount, newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
			if(!isSucess)
			isSucess =  ListenerUtil.checkGatewayAndExecuteAGListener(hostName,userAccount,newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
			break;
		case "6":
			isSucess =  ListenerUtil.executeListener(hostName,userAccount, newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
			if(!isSucess)
			isSucess =  ListenerUtil.checkGatewayAndExecuteAGListener(hostName,userAccount,newPassword,resourceId, accountId, loginName, ipAddress, oldPassword, isPreListener, passwordHistoryId, isDeletePasswordHistory);
			if(!isSucess)
			isSucess =  ListenerUtil.executeAgentListener(hostName,userAccount,resourceId, accountId, loginName, ipAddress,isPreListener, passwordHistoryId, isDeletePasswordHistory);
			break;
		}
		
		return isSucess;
	
	}
	
	/**
	 * Returns the first of the given OS type names that already has a listener with this execution
	 * order, so the order of rResourceType decides which name is reported. Returns "" when none
	 * match or on error.
	 */
	public static String checkListenerExists(String[] rResourceType,String listenerExecutionOrder) {
	String resOSType = "";
	try {
		 SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ListenerDetails"));
         query.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails", "*"));
         query.addSelectColumn(Column.getColumn("Ptrx_ResTypeListener", "*"));
         query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "*"));
         query.addJoin(new Join("Ptrx_ListenerDetails", "Ptrx_ResTypeListener", new String[] { "LISTENERID" }, new String[] { "LISTENERID" }, Join.INNER_JOIN));
         query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, Join.INNER_JOIN));
         query.setCriteria(new Criteria(new Column("Ptrx_ListenerDetails", "LISTENEREXECUTIONORDER"), listenerExecutionOrder, QueryConstants.EQUAL));
         
         DataObject retDobj = PersistenceHandler.persistence.get(query);
         if(retDobj.containsTable("Ptrx_ResourceSystem")){
        	 for(String resOs : rResourceType) {
        		 Criteria crit =  (new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), resOs, QueryConstants.EQUAL));
        		 Row resSystemRow = retDobj.getRow("Ptrx_ResourceSystem",crit);
        		 if(resSystemRow!=null){
        			 resOSType = resOs;
        			 return resOSType;
        		 }
        	 }
        	 return resOSType;
         }
	} catch (Exception ex) {
	      log.log(Level.INFO, "error in checkListenerExists Details: ", ex);
	 }
	return resOSType;
	}
	
	/**
	 * Reads the whole file, wraps the bytes in a SerialBlob and Base64-encodes them. Blob
	 * positions start at 1, so getBytes(1, length) returns every byte. For example, a file
	 * containing "abc" gives "YWJj".
	 */
	public static String convertFileToBlobAndBase64EncodedStr(String filePath) throws Exception {
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(filePath);
			byte[] fileBytes = readInputStream(fileStream);
			Blob blob = new SerialBlob(fileBytes);
			String encodedStr = Base64.getEncoder().encodeToString(blob.getBytes(1, (int)blob.length()));
			return encodedStr;
		}finally {
			if(fileStream!=null) {
				fileStream.close();
			}
		}
	}
	
	/**
	 * Same encoding for the listener content in the store. Returns null when there is no stored
	 * content.
	 */
	public static String convertFileToBlobAndBase64EncodedStr(Long listenerId) throws Exception {
		InputStream fileStream = null;
		try {
			fileStream = PMPUtils.getListenerFile(listenerId);
			if(fileStream==null)
			{
				return null;
			}
			byte[] fileBytes = readInputStream(fileStream);
			Blob blob = new SerialBlob(fileBytes);
			String encodedStr = Base64.getEncoder().encodeToString(blob.getBytes(1, (int)blob.length()));
			return encodedStr;
		}finally {
			if(fileStream!=null) {
				fileStream.close();
			}
		}
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it before returning. A null
	 * stream returns null instead of an empty array.
	 */
	public static byte[] readInputStream(InputStream inputStream)throws IOException {
		if(inputStream==null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, bytesRead);
		}
		inputStream.close();
		return bout.toByteArray();
	}
	
	//Retriving the Listener Details and their resource types
	public static Map<String, ArrayList> getResourceWithListenerDetails() throws Exception{
		ArrayList<String> preListenerResourceTypes = new ArrayList<String>();
		ArrayList<String> postListenerResourceTypes = new ArrayList<String>();
	    Map<String, ArrayList> resetListenerMap = new HashMap<String, ArrayList>();
		
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResTypeListener"));
        query.addSelectColumn(new Column("Ptrx_ResTypeListener", "OSID"));
        query.addSelectColumn(new Column("Ptrx_ResTypeListener", "LISTENERID"));
        query.addSelectColumn(new Column("Ptrx_ResourceSystem", "OSID"));
        query.addSelectColumn(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
        query.addSelectColumn(new Column("Ptrx_ListenerDetails", "LISTENERID"));
        query.addSelectColumn(new Column("Ptrx_ListenerDetails", "LISTENEREXECUTIONORDER"));
        query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, Join.INNER_JOIN));
        query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ListenerDetails", new String[] { "LISTENERID" }, new String[] { "LISTENERID" }, Join.INNER_JOIN));
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        
        Iterator iterator = dataObj.getRows("Ptrx_ResTypeListener");
        while (iterator.hasNext()) {
            final Row row = (Row) iterator.next();
            final Long osId = (Long) row.get("OSID");
            final Long listenerId = (Long) row.get("LISTENERID");
            final Row resourceSystemRow = dataObj.getRow("Ptrx_ResourceSystem", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), osId, QueryConstants.EQUAL));
            final String osType = (String) resourceSystemRow.get("OPERATINGSYSTEM");
            final Row listenerDetailsRow = dataObj.getRow("Ptrx_ListenerDetails", new Criteria(Column.getColumn("Ptrx_ListenerDetails", "LISTENERID"), listenerId, QueryConstants.EQUAL));
            final Long listenerExecutionOrder = (Long) listenerDetailsRow.get("LISTENEREXECUTIONORDER");
            if (listenerExecutionOrder.longValue() == 1L) {
                preListenerResourceTypes.add(osType);
            } else if (listenerExecutionOrder.longValue() == 2L) {
                postListenerResourceTypes.add(osType);
            }
        }
		resetListenerMap.put("PreListener", preListenerResourceTypes);
        resetListenerMap.put("PostListener", postListenerResourceTypes);

		return resetListenerMap;
	}
	
	/**
	 * Lists each resource type mapped to the listener as an object with its icon and OS type name.
	 * Returns an empty array when the listener has no mappings.
	 */
	public static JSONArray getResourceTypesWithIcons(Long primaryKey) throws Exception {
		JSONArray jArr = new JSONArray();
		String tableName = null;
		String primaryColumnName = null;
		String osidColumnName = null;
		tableName = "Ptrx_ResTypeListener";
		primaryColumnName = "LISTENERID";
		osidColumnName = "OSID";
		DataObject dataObj = PersistenceHandler.getObjects(tableName, primaryColumnName, primaryKey);
		if (dataObj.containsTable(tableName)) {
			Iterator iterator = dataObj.getRows(tableName);
			while (iterator.hasNext()) {
				final JSONObject jObj = new JSONObject();
				Row row = (Row) iterator.next();
				Long osId = (Long) row.get(osidColumnName);
				DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OSID", osId);
				Row row1 = dObj.getFirstRow("Ptrx_ResourceSystem");
				String osName = (String) row1.get("OPERATINGSYSTEM");
				String icon = (String) row1.get("ICON");
				jObj.put("icon",icon);
                jObj.put("resourceType",osName);
                jArr.put(jObj);
			}
		}
		return jArr;	
	}
	
	/**
	 * Builds the data for the add screen: whether the user may add custom listeners, the possible
	 * approvers other than the current user, the registered custom classes, the size limit, and
	 * the types supported by agents and gateways. It also sends one entry per resource type
	 * showing whether a pre- or post-reset listener already covers it.
	 */
	public static JSONObject getAddPasswordResetListenerDetails(final HttpServletRequest request) throws Exception {
		JSONObject viewDataJSON = new JSONObject();
		final Long userId = PersistenceHandler.getUserId(request);
		final boolean customPasswordResetListenerSupported = request.isUserInRole(Roles.FeatureRole.get("PasswordResetListener_Custom").roleName);
		final Map<Long, String[]> approvalAdmins = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("PasswordResetListener").roleName, false, true);
		// The requesting user is removed so a listener cannot be sent to its own creator for
		// approval. Index 1 of each user's array supplies the user name shown.
		approvalAdmins.remove(userId);
		final JSONArray userArray = new JSONArray();
		for (final Long approvalUserId : approvalAdmins.keySet()) {
			final JSONObject userObj = new JSONObject();
			final String userName = approvalAdmins.get(approvalUserId)[1];
			userObj.put("userId", approvalUserId);
			userObj.put("userName", userName);
			userArray.put(userObj);
		}
		JSONArray customListeners =getCustomListenerDetails();
		Long listenerSize = ListenerUtil.RESET_LISTENER_MAX_SIZE;
		List<String> unsupportedAppgatewayList = AppgatewayUIUtils.UNSUPPORTED_APPGATEWAY_LIST;
		ArrayList<String> agentSupportedResList = new ArrayList<>();
		AgentUtil.getInstance().getListenerSupportedResourceTypes(agentSupportedResList);
		Map<String,ArrayList> resetListenerConfigurationMap = getResourceWithListenerDetails();
		ArrayList preReserListenerList = resetListenerConfigurationMap.get("PreListener");
		ArrayList postReserListenerList = resetListenerConfigurationMap.get("PostListener");
		
		JSONArray resourceTypeArray = new JSONArray();
		DataObject resourceObject = PersistenceHandler.getResourceTypeDO();
		Iterator iterator = resourceObject.getRows("Ptrx_ResourceSystem");
		while(iterator.hasNext()) {
			Row row = (Row)iterator.next();
			Long osId = (Long) row.get("OSID");
			String osType = (String) row.get("OPERATINGSYSTEM");
			String synkType = (String) row.get("SYNCTYPE");
			// A type counts as unsupported by gateways when either its OS type name or its sync
			// type is in the unsupported list.
			boolean isAgUnSupported = unsupportedAppgatewayList.contains(osType) || unsupportedAppgatewayList.contains(synkType);
			JSONObject resourceTypeObj = new JSONObject();
			resourceTypeObj.put("osId", osId);
			resourceTypeObj.put("osType", osType);
			resourceTypeObj.put("isPreListenerConfigured", preReserListenerList.contains(osType));
			// Always false on the add screen. getEditPasswordResetListenerDetails sets it to true
			// for the types the edited listener is mapped to.
			resourceTypeObj.put("isMapped", false);
			resourceTypeObj.put("isPostListenerConfigured", postReserListenerList.contains(osType));
			resourceTypeObj.put("isAgentSupported", agentSupportedResList.contains(osType));
			resourceTypeObj.put("isAppgatewaySupported", !isAgUnSupported);
			resourceTypeArray.put(resourceTypeObj);
		}
		

		viewDataJSON.put("isCustomListenerSupported", customPasswordResetListenerSupported);
		viewDataJSON.put("approvalUser", userArray);
		viewDataJSON.put("CustomListenerClassNames", customListeners);
		viewDataJSON.put("listenerFileSize", listenerSize);
		viewDataJSON.put("agentSupportedResourceTypes", agentSupportedResList);
		viewDataJSON.put("gatewayUnSupportedResourceTypes", unsupportedAppgatewayList);
		viewDataJSON.put("resourceTypeDetails", resourceTypeArray);
	    return viewDataJSON;
	}
	
	/**
	 * Starts from the add-screen data and adds the edited listener's values. For each resource
	 * type the listener is mapped to, it sets isMapped and clears the configured flag for the
	 * listener's own execution order, so those types are not shown as taken by another listener.
	 */
	public static JSONObject getEditPasswordResetListenerDetails(final HttpServletRequest request) throws Exception{
		Long listenerId = null;
		String listenerIdStr = request.getParameter("listenerId");
		if(MSPUtil.isValid(listenerIdStr)) {
			listenerId = Long.parseLong(listenerIdStr);
		}
		final JSONObject responseJson = getAddPasswordResetListenerDetails(request);
		responseJson.put("listenerId", listenerId);
		Row row = getListenerDetails(listenerId);
		final Long listenerType = row.getLong("TYPE");
		final Long listenerExecutionOrder = row.getLong("LISTENEREXECUTIONORDER");
		responseJson.put("listenerName", row.getString("LISTENERNAME"));
		responseJson.put("preCommand", row.getString("PRECOMMAND"));
		responseJson.put("additionalParams", row.getString("PARAMETERS"));
		responseJson.put("listenerType", listenerType);
		responseJson.put("listenerMode", row.getLong("LISTENERMODE"));
		responseJson.put("ListenerExecutionOrder", listenerExecutionOrder);
		responseJson.put("approvalUserId", row.getLong("APPROVEDBY"));
		
		ArrayList<Long> availableResourceIds = getResourceTypesForListener(listenerId);
		JSONArray resourceTypeArray = responseJson.getJSONArray("resourceTypeDetails");
		for(int i=0;i<resourceTypeArray.length();i++) {
			JSONObject resourceTypeObj = resourceTypeArray.getJSONObject(i);
			// optLong returns 0 when osId is missing, so such entries are never seen as mapped.
			Long osId = resourceTypeObj.optLong("osId");
			if(availableResourceIds.contains(osId)){
				resourceTypeObj.put("isMapped", true);
				if (listenerExecutionOrder.longValue() == 1L) {
					resourceTypeObj.put("isPreListenerConfigured", false);
                } else if (listenerExecutionOrder.longValue() == 2L) {
                	resourceTypeObj.put("isPostListenerConfigured", false);
                }
			}
		}
		
		// The custom class fields are added only for type 2 listeners.
		if(listenerType.longValue()==2L){
			Row customListenerDetailsRow  = getCustomListenerDetailForListenerId(listenerId);
			responseJson.put("className", customListenerDetailsRow.getString("CLASSNAME"));
			responseJson.put("implClassName", customListenerDetailsRow.getString("IMPLEMENTATION_CLASS"));
			responseJson.put("description", customListenerDetailsRow.getString("DESCRIPTION"));
		}
		return responseJson;
	}
	
	/**
	 * Returns the listener's row, or null when the id has no row.
	 */
	public static Row getListenerDetails(final Long listenerId) throws Exception {
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails", "LISTENERID", new Long(listenerId));
		if(dataObj.containsTable("Ptrx_ListenerDetails")){
			Row listenerDetailsRow = dataObj.getFirstRow("Ptrx_ListenerDetails");
			return listenerDetailsRow;
		}
		return null;
	}
	
	/**
	 * Lists every custom class with its raw, unencoded class name, implementation class and
	 * description, unlike getCustomListenerDetails(Long), which encodes them.
	 */
	public static JSONArray getCustomListenerDetails() throws Exception {
		JSONArray cusomClassArray = new JSONArray();
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", null);
		Iterator iterator = dObj.getRows("Ptrx_CustomListenerDetails");
		while (iterator.hasNext()) {
			final Row row = (Row) iterator.next();
			final JSONObject customClassObj = new JSONObject();
			String listenerClass = (String) row.get("CLASSNAME");
			String implClassName = (String) row.get("IMPLEMENTATION_CLASS");
			String description = (String) row.get("DESCRIPTION");
			customClassObj.put("className", listenerClass);
            customClassObj.put("implClassName", implClassName);
            customClassObj.put("description", description);
            cusomClassArray.put(customClassObj);
		}
		return cusomClassArray;
	}
	
	/**
	 * Returns the distinct OSIDs mapped to the listener in first-seen order, or an empty list when
	 * it has none.
	 */
	public static ArrayList<Long> getResourceTypesForListener(final long listenerId) throws Exception {
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener", "LISTENERID",new Long(listenerId));
		ArrayList<Long> alreadyExistsResourceId = new ArrayList<>();
		if(dataObj.containsTable("Ptrx_ResTypeListener")){
			Iterator ir1 = dataObj.getRows("Ptrx_ResTypeListener");
			while(ir1.hasNext()){
				Row row1 = (Row)ir1.next();
				Long osId = (Long) row1.get("OSID");
				if(!alreadyExistsResourceId.contains(osId)){
					alreadyExistsResourceId.add(osId);
				}
			}
		}
		return alreadyExistsResourceId;
	}
	
	/**
	 * Follows the relation from the listener to its custom class and returns that class's details
	 * row. Without a relation the lookup uses 0, and when nothing matches the method returns null.
	 */
	public static Row getCustomListenerDetailForListenerId(Long listenerId) throws Exception {
		Long customListenerId = 0L;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_CustomListenerRelation", "LISTENERID", listenerId);
		if (dObj.containsTable("Ptrx_CustomListenerRelation")) {
			Row row = dObj.getFirstRow("Ptrx_CustomListenerRelation");
			customListenerId = (Long) row.get("CUSTOMLISTENERID");
		}
		
		DataObject customListenerObj = PersistenceHandler.getObjects("Ptrx_CustomListenerDetails", "CUSTOMLISTENERID", new Long(customListenerId));
		if(customListenerObj.containsTable("Ptrx_CustomListenerDetails")){
			Row row = customListenerObj.getFirstRow("Ptrx_CustomListenerDetails");
			return row;
		}
		return null;
	}
	/**
	 * Handles the add/edit listener form. It reads mode, order and type, checks each free-text
	 * field for harmful content, checks the custom role, registers a new custom class, and rejects
	 * duplicate names. It then saves through PMPUtils.addListener with the uploaded file and
	 * resource types, audits the add or update, and mails the approver. A check failure returns
	 * BAD_REQUEST with a message, and an exception returns status OK with an error message.
	 */
	public static JSONObject AddListener(final HttpServletRequest request) throws Exception {
		final JSONObject responseJson = new JSONObject();
		String message = I18NUserUtil.getMsg("java.ListenerDetailsController.Listener_details_added_successfully");
		ArrayList<UploadedFileItem> filesList = null;
		String preCommand = null;
		String additionalParams = null;
		final ArrayList<String> resTypeList = new ArrayList<String>();
		FileOutputStream fos = null;
		FileInputStream fileStream = null;
		final String userName = PasstrixliteUtil.getUserName(request);
		final Long userId = PersistenceHandler.getUserId(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean xssWhiteListError = false;
		boolean xssBlackListError = false;
		String className = "";
		try {
			String listenerModeStr = request.getParameter("listenerMode");
			// Mode defaults to 1 and order to 2 when their parameters are absent. For example, a
			// missing listenerMode gives 1L and "4" gives 4L.
			Long listenerModeValue = listenerModeStr!=null?Long.parseLong(listenerModeStr):1L;
			String listenerExecutionOrder = request.getParameter("executionOrder");
			Long listenerExecutionOrderValue = listenerExecutionOrder!=null?Long.parseLong(listenerExecutionOrder):2L;
			String listenerTypeStr = request.getParameter("listenerType");
			int listenerType = 1;
			if ("custom".equalsIgnoreCase(listenerTypeStr)) {
				listenerType = 2;
				// Custom listeners keep only modes 1, 4 and 5 and only post-reset order. For
				// example, a custom listener submitted with mode 2 is saved with mode 1.
				if(listenerModeValue.longValue()!=1L && listenerModeValue.longValue()!=4L && listenerModeValue.longValue()!=5L ){
					listenerModeValue = 1L; // other Modes (Agent,Combined Agent and Agentless are not applicable for custom listener)
				}
				if (listenerExecutionOrderValue.longValue() != 2L) {
					listenerExecutionOrderValue = 2L; // by default pre password Reset Listener is not supported for custom  listener.
	            }
			}
			String listenerId = request.getParameter("listenerId");
			log.log(Level.FINEST, "Listener Id: {0}", listenerId);
			if (listenerType == 1) {
				additionalParams = request.getParameter("additionalParams");
				additionalParams = ClientUtil.getUTFString(additionalParams);
				preCommand = request.getParameter("preCommand");
				log.log(Level.FINEST, "Optional Parameters :: {0} ",additionalParams);
			}
			String listenerName = request.getParameter("listenerName");
			listenerName = ClientUtil.getUTFString(listenerName);
			log.log(Level.FINEST, "listenerName : {0} ", listenerName);
			if (listenerName != null) {
				xssWhiteListError = ClientUtil.isWhiteListed(listenerName);
				xssBlackListError = ClientUtil.isBlackListed(listenerName);
			}
			// The two flags are reused for each field below and are reset only when that field is
			// non-null. Any true value returns at once, so a value carried past a null field is
			// always false.
			if (xssWhiteListError || xssBlackListError) {
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName, ipAddress,
								AuditConstants.harmfulContentEntered, I18NUtil
										.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
										+ listenerName);
				String output = AuditConstants.harmfulContentEntered;
                responseJson.put("status", Response.Status.BAD_REQUEST);
                responseJson.put("message", output);
				return responseJson;
			}
			if (preCommand != null) {
				preCommand = ClientUtil.getUTFString(preCommand);
			}

			log.log(Level.FINEST, "PreCommand : {0}", preCommand);
			if (preCommand != null) {
				xssWhiteListError = ClientUtil.isWhiteListed(preCommand);
				xssBlackListError = ClientUtil.isBlackListed(preCommand);
			}
			if (xssWhiteListError || xssBlackListError) {
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName, ipAddress,
								AuditConstants.harmfulContentEntered, I18NUtil
										.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
										+ preCommand);
				String output = AuditConstants.harmfulContentEntered;
                responseJson.put("status", Response.Status.BAD_REQUEST);
                responseJson.put("message", output);
				return responseJson;
			}

			if (additionalParams != null) {
				xssWhiteListError = ClientUtil.isWhiteListed(additionalParams);
				xssBlackListError = ClientUtil.isBlackListed(additionalParams);
			}
			if (xssWhiteListError || xssBlackListError) {
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName, ipAddress,
								AuditConstants.harmfulContentEntered, I18NUtil
										.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
										+ additionalParams);
				String output = AuditConstants.harmfulContentEntered;
                responseJson.put("status", Response.Status.BAD_REQUEST);
                responseJson.put("message", output);
				return responseJson;
			}

			if (!request.isUserInRole(Roles.FeatureRole.get("PasswordResetListener_Custom").roleName) && listenerType == 2) {
				final String output = 	I18NUserUtil
						.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
				responseJson.put("status", Response.Status.BAD_REQUEST);
                responseJson.put("message", output);
				return responseJson;
			}
			log.log(Level.FINEST, "ListenerType: {0}", listenerType);
			if (listenerType == 2) {

				className = request.getParameter("className");
				// Custom listeners do not take a pre-command, so any submitted one is discarded.
				preCommand = null;
			}
			String listenerImplClass = "", listenerDesc = "";
			if (listenerType == 2) {
				listenerImplClass = request.getParameter("implClassName");
				log.log(Level.FINEST, "listener implementation class : {0} ",listenerImplClass);
				if (listenerImplClass != null) {
					xssWhiteListError = ClientUtil.isWhiteListed(listenerImplClass);
					xssBlackListError = ClientUtil.isBlackListed(listenerImplClass);
				}
				if (xssWhiteListError || xssBlackListError) {
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipAddress,
									AuditConstants.harmfulContentEntered,
									I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
											+ listenerImplClass);
					String output = AuditConstants.harmfulContentEntered;
	                responseJson.put("status", Response.Status.BAD_REQUEST);
	                responseJson.put("message", output);
					return responseJson;
				}
				listenerDesc = request.getParameter("description");
				log.log(Level.FINEST, "listener desc : {0} ", listenerDesc);
				if (listenerDesc != null) {
					xssWhiteListError = ClientUtil.isWhiteListed(listenerDesc);
					xssBlackListError = ClientUtil.isBlackListed(listenerDesc);
				}
				if (xssWhiteListError || xssBlackListError) {
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipAddress,
									AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
											+ listenerDesc);
					String output = AuditConstants.harmfulContentEntered;
	                responseJson.put("status", Response.Status.BAD_REQUEST);
	                responseJson.put("message", output);
					return responseJson;
				}
				// A class is registered only when both the class name and the implementation class
				// are non-empty. addCustomListenerDetails also returns true when the name already
				// exists, so the "class added" audit is written in that case too.
				if (listenerImplClass != null && !"".equals(listenerImplClass)
						&& className != null && !"".equals(className)) {

					boolean isSuccess = addCustomListenerDetails(className,listenerImplClass, listenerDesc, userId);
					if (isSuccess) {
						PersistenceHandler.resourceAudit(I18NUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								I18NUtil.getMsg("java.AddAccountAction.NA"),
								userName, "localhost",
								AuditConstants.customListenerClassAdded,
								I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ListenerUtil.ClassName__has_been_added", new String[]{className }));
					}
				}
			}

			if (listenerName != null && !"".equals(listenerName.trim())) {
				// A valid listenerId means an edit, and that listener is left out of the
				// uniqueness check so it can keep its own name.
				Long listenerID = MSPUtil.isValid(listenerId)?new Long(listenerId):null;
				if (checkListenerNameExists(listenerName, listenerID)) {
					String output = I18NUtil
							.getMsg("jsp.AddListenerDetails.Listener_name_should_be_unique");
					responseJson.put("status", Response.Status.BAD_REQUEST);
	                responseJson.put("message", output);
					return responseJson;
				}
				if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
					filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
					// Each uploaded item opens a new stream into the same variable, so only the
					// last file's stream is passed to addListener and closed in the finally block.
					for (UploadedFileItem uploadedFileItem : filesList) {
						File file = uploadedFileItem.getUploadedFile();
						fileStream = new FileInputStream(file);
					}
				}
			}

			// approvalUserId must parse as a number. A missing or invalid value throws, and the
			// catch below turns that into the general error message.
			Long uId = Long.parseLong(request.getParameter("approvalUserId"));
	 
			String[] resTypeVal = AuthorizationUtil.getParameterValues(request, "resourceType");

			int resTypeValSize = resTypeVal.length;
			for (int i = 0; i < resTypeValSize; i++) {
				String labels = resTypeVal[i];
				labels = ClientUtil.getUTFString(labels);
				resTypeList.add(labels);
			}
			// Saves or updates the listener and returns a description of the changed columns,
			// which the edit audit below uses as its reason.
			String updatedColumnDetails = PMPUtils.addListener(listenerId,
					userId, preCommand, listenerName, fileStream,
					additionalParams, resTypeList, false, className,
					listenerType, listenerModeValue,listenerExecutionOrderValue, uId);
			// When an existing custom class was chosen without an implementation class, the stored
			// one is looked up so the mail still names it.
			if (listenerType == 2 && "".equals(listenerImplClass)) {
				listenerImplClass = getCustomListenerImplClass(className);
			}
			String reason = I18NUtil
					.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ListenerDetailsController.Listener_fileName_is_applicable_for",new String[]{ listenerName })
					+ resTypeList;
			if (listenerType == 2) {
				reason = I18NUtil
						.getMsg(I18NUtil.getDefaultResourceBundle(),
								"java.ListenerDetailsController.Custom_Listener_fileName_is_applicable_for",new String[]{ listenerName })
						+ resTypeList;
			}
			// A non-blank listenerId is audited as a modification with the changed-column details.
			// Otherwise the entry is audited as a new listener with its resource types.
			if (listenerId != null && !"".equals(listenerId.trim())) {
				reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
						"java.ListenerDetails.updatedColumn_details",new String[]{updatedColumnDetails });
				PersistenceHandler
						.resourceAudit(
								listenerName+" "+I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Listener"),
								userName, userName, ipAddress,
								AuditConstants.passwordResetListenerModified, reason);
				message = I18NUserUtil.getMsg("java.ListenerDetailsController.Listener_details_updated_sucessfully");
			} else {
				PersistenceHandler.resourceAudit(listenerName+" "+ I18NUserUtil
						.getMsg("jsp.xmlhttp.AjaxResponse.Listener"), userName, userName, ipAddress,
						AuditConstants.passwordResetListenerAdded, reason);
			}
			ListenerUtil.sendMailNotification(userName, listenerName,
					resTypeList, uId, listenerType, className, listenerImplClass ,listenerModeValue,listenerExecutionOrderValue);
			responseJson.put("status", Response.Status.OK);
            responseJson.put("message", message);
			return responseJson;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "error in executeAgentListener: ", ex);
			// Errors set a failure message but keep status OK.
			message = I18NUserUtil.getMsg("java.ListenerDetailsController.Error_occurred_while_adding_the");
			responseJson.put("status", Response.Status.OK);
            responseJson.put("message", message);
		} finally {

			if (fileStream != null) {
				fileStream.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
		return responseJson;
	}
	/**
	 * True when another listener already has this name. The fourth argument to the name criteria
	 * is passed as true. When a valid listenerId is given, that listener is left out so an edit
	 * does not match its own row.
	 */
	public static boolean checkListenerNameExists(String listenerName,Long listenerId) throws Exception {
		Criteria listenerNameCriteria = new Criteria(Column.getColumn(
				"Ptrx_ListenerDetails", "LISTENERNAME"), listenerName,
				QueryConstants.EQUAL,true);
		if(MSPUtil.isValid(listenerId)) {
			final Criteria listenerIdCriteria = new Criteria(Column.getColumn(
					"Ptrx_ListenerDetails", "LISTENERID"), listenerId,
					QueryConstants.NOT_EQUAL);
			listenerNameCriteria = listenerNameCriteria.and(listenerIdCriteria);
		}
		DataObject dataObj = PersistenceHandler.getObjects(
				"Ptrx_ListenerDetails", listenerNameCriteria);
		if (dataObj.containsTable("Ptrx_ListenerDetails")) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the LISTENERMODE of the pre-reset listener for the resource's OS type, using the
	 * same join as getListenerIdfromResourceId with the order fixed to PRE_RESET_LISTENER. Returns
	 * null when there is none or on error.
	 */
	public static Long getPreListenerModefromResourceId(final Long resourceId){
		Long listenerMode = null;
		try {
		
			
			String osType = PersistenceHandler.getOSType(resourceId);
			Long osId = PersistenceHandler.getOsId(osType);
			
			SelectQuery squeryListener = new SelectQueryImpl(
					Table.getTable("Ptrx_ListenerDetails"));

			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ListenerDetails", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResTypeListener", "*"));
			squeryListener.addSelectColumn(Column.getColumn(
					"Ptrx_ResourceSystem", "*"));
			squeryListener.addJoin(new Join("Ptrx_ListenerDetails",
					"Ptrx_ResTypeListener", new String[] { "LISTENERID" },
					new String[] { "LISTENERID" }, Join.INNER_JOIN));
			squeryListener.addJoin(new Join("Ptrx_ResTypeListener",
					"Ptrx_ResourceSystem", new String[] { "OSID" },
					new String[] { "OSID" }, Join.INNER_JOIN));

			Criteria criteria = new Criteria(new Column("Ptrx_ResTypeListener",
					"OSID"), osId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Ptrx_ListenerDetails",
					"LISTENEREXECUTIONORDER"), PRE_RESET_LISTENER,
					QueryConstants.EQUAL));
			squeryListener.setCriteria(criteria);
			DataObject dataObj = PersistenceHandler.persistence.get(squeryListener);
			if (dataObj.containsTable("Ptrx_ListenerDetails")) {

				 listenerMode = (Long) dataObj.getFirstValue(
						"Ptrx_ListenerDetails", "LISTENERMODE");
			}

		} catch (Exception ex) {
			log.log(Level.INFO, "error in getListenerModefromResourceId: "+ ex);
		}

		return listenerMode;		
	}


}
