/*
 * Builds the per-row menu attributes for the session audit grids. getExtraOptions starts from the
 * superclass JSON and branches on the menu item id, for items such as playback, chat history,
 * shadowing, termination and delete approval. Each branch reads row values from the
 * TransformerContext, file presence, settings and the user's roles, and picks a CSS class,
 * tooltip, click script, value, element id and action. The shadow branch stores a status string
 * through PMPUtils.setSessionStatus, and the SQL and SSH terminate branches read it back, so their
 * outcome depends on that item having been evaluated first. handleMenuItem separately decides
 * whether each terminate item applies to a row's session type.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sessionrecording.utils.SessionRecordingUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.virtualterminal.SSHFileSeperator;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Menu handler for audit and session rows; getExtraOptions and handleMenuItem both call the
 * superclass first and then narrow its result by menu item id and session type.
 */
public class AuditMenuHandler extends PMPEmberMenuHandler
{
    /**
     * Used only when looking up the organisation-qualified recording fails; the other lookups
     * print their stack trace instead.
     */
    private static Logger logger = Logger.getLogger(AuditMenuHandler.class.getName());
    
    /**
     * Every branch only sets some of the seven locals, and all seven are written to the JSON at
     * the end, so an unset attribute goes out as null. Any exception, such as a null LENGTH or
     * ISALIVE being unboxed, is caught below, and the superclass JSON is then returned without
     * those seven keys. Keys already added by a branch, like isDisable or class, are kept.
     */
    @Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext vc, TransformerContext context) throws Exception{
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, context);
		HttpServletRequest request = vc.getRequest();
		try { 
			// All start null; an unhandled menu item id therefore emits the seven keys with null
			// values.
			String id = null;
			String title = null;
			String value = null;
			String cssClass = null;
			String onClickMethod = null;
			String action = null;
			if ("SessionPlayMenuItem".equals(menuItemId) || "SessionPlayActionMenuItem".equals(menuItemId)) {
	        	long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
	        	Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
	        	// The row may come from a join that qualifies the column as UserAudit.AUDITID; the
	        	// plain AUDITID column is used only when that value is null.
	        	long auditId = ( auditid != null ) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
	        	String type = (String) context.getAssociatedPropertyValue("TYPE");
	        	boolean isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
	        	boolean isSparkSSH = AutoLogonHelperUtil.isSparkSSH(String.valueOf(auditId));
	        	// The recording path is resolved in up to three steps: the plain name, then the
	        	// name with details, then the organisation-qualified name. Each later step runs
	        	// only when the earlier candidate does not exist on disk.
	        	String fileName = PMPUtils.constructFileName(type, String.valueOf(auditId), true);
	            File checkFile = new File(fileName);
	            if (!checkFile.exists()) {
	                fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
	            }
	            File externalFile = new File(fileName);
	            // The plain name is rebuilt here so that the multi-part check below tests it on
	            // its own, whatever the first fallback chose.
	            String oldFileName = PMPUtils.constructFileName(type, String.valueOf(auditId), true);
	            File externalFileMultipleCheck = new File(oldFileName);
	            try {
	              // A recording may be split over several files; the first file listed stands in
	              // for the whole set, and a lookup failure leaves the single-file candidate in
	              // place.
	              List<String> myList = SSHFileSeperator.getFiles(oldFileName);
	              if (myList.size() != 0) {
	                externalFileMultipleCheck = new File(myList.get(0));
	              } 
	            } catch (Exception e) {
	              e.printStackTrace();
	            } 
	            if (!externalFileMultipleCheck.exists()) {
	              fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
	            }
	            File externalFileMultiple = new File(fileName);
	            try {
	              List<String> myList = SSHFileSeperator.getFiles(fileName);
	              if (myList.size() != 0) {
	                externalFileMultiple = new File(myList.get(0));
	              } 
	            } catch (Exception e) {
	              e.printStackTrace();
	            } 
	            // checkFile is reused to point at the organisation-qualified candidate, so the
	            // play test below also accepts a recording found only under the organisation path.
	            if (!externalFileMultiple.exists()) {
	              fileName = 
	                PMPUtils.constructFileNameWithOrgIDWithDetails(type, String.valueOf(auditId), true, false, PMPThreadLocal.getOrganization());
	              checkFile = new File(fileName);
	              try {
	                List<String> myList = SSHFileSeperator.getFiles(fileName);
	                if (myList.size() != 0) {
	                  checkFile = new File(myList.get(0));
	                } 
	              } catch (Exception exception) {
	              	logger.log(Level.SEVERE, exception.getMessage() , exception);
	              } 
	            } 
	            // A null DNSNAME lets the play branch proceed without any file check; otherwise
	            // one of the three file candidates must exist.
	            String isRecordedFileinDB = (String) context.getAssociatedPropertyValue("DNSNAME");
	            title = I18NUserUtil.getMsg("java.PasswordRotationUtil.PlayRecordedFile");
	            // When the row carries a decrypted file key, the item becomes a copy-to-clipboard
	            // button instead of a play button, and this takes precedence over every playback
	            // case.
	            String fileKey = PMPAPI.getInstance().getPMPED().decryptPassword((String) context.getAssociatedPropertyValue("FILE_KEY"));
	            if (StringUtil.isValid(fileKey)) {
	              value = fileKey;
	              cssClass = "hand icon-copy iconlf copy_password_to_clipboard";
	              title = I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_fileKye_to_clipboard");
	              // The key is escaped before going into the single-quoted JavaScript argument, so
	              // quotes or other punctuation in it cannot end the string.
	              onClickMethod = "CopyUserToClipBoard('" + escapeJavaScriptString(fileKey) + "')";
	            }else if (contentLen > 0 && (isRecordedFileinDB == null || externalFile.exists() || externalFileMultiple.exists() || checkFile.exists())) {
					// RDP and VNC play only when the gateway service setting is on; SSH, Telnet
					// and SQL always play. All of these pass the audit id, type and the Spark SSH
					// flag to playRecordedSession.
					if ("RDP".equals(type) && isWinRDPEnabled) {
	              	  cssClass = "icon-rdp-play iconlf";
					  onClickMethod = "playRecordedSession(" + auditId + ",'" + type + "','" + isSparkSSH + "')";
					} else if("VNC".equals(type) && isWinRDPEnabled){
	            	  cssClass = "icon-rdp-play iconlf";
					  onClickMethod = "playRecordedSession(" + auditId + ",'" + type + "','" + isSparkSSH + "')";
					} else if ("SSH".equals(type) || "Telnet".equals(type)) {
						cssClass = "icon-ssh-play iconlf";
						onClickMethod = "playRecordedSession(" + auditId + ",'" + type + "','" + isSparkSSH + "')";
					} else if ("SQL".equals(type)) {
						cssClass = "icon-sql-play iconlf";
						onClickMethod = "playRecordedSession(" + auditId + ",'" + type + "','" + isSparkSSH + "')";
				    } else if ("RC_RDP".equals(type)) {
	            	  cssClass = "icon-rdp-play iconlf";
	            	  onClickMethod = "playNativeRecordedSession(" + auditId + ")";
	            	} else if ("RC_SSH".equals(type)) {
	            	  cssClass = "icon-ssh-play iconlf";
	            	  onClickMethod = "playNativeRecordedSession(" + auditId + ")";
	            	} else if ("RC_APP".equals(type)) {
	            	  cssClass = "icon-sql-play iconlf";
	            	  onClickMethod = "playNativeRecordedSession(" + auditId + ")";
	            	} else {
					  if(!isWinRDPEnabled){
	            		cssClass = "icon-rdp-play iconlf disable";
					  	title = I18NUserUtil.getMsg("java.AuditConstants.gatewayServiceDisabled");
	            	  } 
				    }					
				} else {
					// When the recording was deleted, the RDP icon is shown disabled whatever the
					// type. Otherwise the icon follows the type, and every type except SQL also
					// shows "-" as its value.
					title = I18NUserUtil.getMsg("java.ChartController.RecordedFileUnavailable");
					if (RecordingAutoLogonUtil.checkPlaySessionDeleted(String.valueOf(auditId))) {
						cssClass = "icon-rdp-play iconlf disable";
					} else {
						if ("RDP".equals(type) || "VNC".equals(type)) {
							value = "-";
							cssClass = "icon-rdp-play iconlf disable";
						} else if ("SQL".equals(type)) {
							cssClass = "icon-sql-play iconlf disable";
						} else {
							value = "-";
							cssClass = "icon-ssh-play iconlf disable";
						}
					}
				}
	        } else if ("SessionHistoryMenuItem".equals(menuItemId)) {
	            // Disabled by default. It is enabled when MSP mode is off, or when it is on and an
	            // MSP organisation is set in the thread. Enabling clears the "class" key and the
	            // tooltip, and passes SESSIONID as the value for ViewSessionDialog.
	            cssClass = "icon-gen-report emb-rep-subicon disable";
	            title =  I18NUserUtil.getMsg("java.activityLog.Operation_allowed_only_in_MSB");
	            if (!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())) {
	                cssClass = "icon-gen-report emb-rep-subicon";
	                action = "ViewSessionDialog";
	                value = (String) context.getAssociatedPropertyValue("SESSIONID");
	                menuDetails.put("class", "");
	                title = "";
	            }
	        }else if ("SessionDeleteMenuItem".equals(menuItemId)) {
            	// A slave server may never delete. Deletion also stays disabled until at least two
            	// users hold the recording-delete feature role, so a count of 1 disables it.
            	if (ClientUtil.isSlave){
					menuDetails.put("isDisable", true);
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                } else if (PMPUserUtil.getCountOfUsersContainingFeatureRole(
                    Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName, false, true) < 2L) {
                    menuDetails.put("isDisable", true);
                    title = I18NUserUtil.getMsg("java.session.delete.required.admins");
                } else {
                    menuDetails.put("isDisable", false);
                }
            } else if ("SessionChatHistoryMenuItem".equals(menuItemId)) {
                Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
                long auditId = (auditid != null) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
                Long msgId = null;
                // MSGID may arrive as Integer or Long; it is widened to Long so the zero check
                // below handles both.
                if (context.getAssociatedPropertyValue("MSGID") instanceof Integer) {
                	msgId = ((Integer) (context.getAssociatedPropertyValue("MSGID"))).longValue();
                } else {
                	msgId = (Long) context.getAssociatedPropertyValue("MSGID");
                }
                String type = (String) context.getAssociatedPropertyValue("TYPE");
                boolean isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
                boolean isFeatureEnabled = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionActive").roleName);
                // RDP or VNC with the gateway on always shows a disabled chat icon. Otherwise only
                // SSH, Telnet and SQL are styled, and every other type keeps a null class.
                if ((!"RDP".equals(type) && !"VNC".equals(type)) || !isWinRDPEnabled) {
                    if ("SSH".equals(type) || "Telnet".equals(type) || "SQL".equals(type)) {
                        // A null or zero message id means there is no chat to show. A nonzero id
                        // still needs the RemoteSessionActive role before the icon becomes
                        // clickable.
                        if (msgId != null && msgId != 0) {
                            cssClass = "icon-forum iconlf disable";
                            if (isFeatureEnabled) {
                                cssClass = "icon-forum iconlf";
                                title = I18NUserUtil.getMsg("java.ChatHistory.Chat_history");
                                // The current user name is URL-encoded before going into the
                                // dialog query string.
                                onClickMethod = "centreDialog('/chatHistory.cc?AUDITID=" + auditId
                                    + "&USERNAME=" + PasstrixliteUtil.encodeURL(PasstrixliteUtil.getUserName(request))
                                    + "','title=" + title + ",position=relative',500)";
                            }
                        } else {
                            cssClass = "icon-forum iconlf disable";
                        }
                    }
                } else {
                    cssClass = "icon-forum iconlf disable";
                }
            } else if ("SessionPlayDeleteApproveMenuItem".equals(menuItemId)) {
                // The approve and reject items for a recording and for a chat build the same
                // deleteRecordSession call and differ only in tooltip and icon. The second
                // argument is false for recordings and true for chats.
                title = I18NUserUtil.getMsg("java.ListenerTransformer.Approve");
                cssClass = "hand grant";
                long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
                Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
                long auditId = ( auditid != null ) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
                onClickMethod = "deleteRecordSession(" + auditId + "," + "false" + ")";

            } else if ("SessionPlayDeleteRejectMenuItem".equals(menuItemId)) {
                title = I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject");
                cssClass = "hand revoke";
                long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
                Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
                long auditId = ( auditid != null ) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
                onClickMethod = "deleteRecordSession(" + auditId + "," + "false" + ")";
            } else if ("SessionChatDeleteApproveMenuItem".equals(menuItemId)) {
                title = I18NUserUtil.getMsg("java.ListenerTransformer.Approve");
                cssClass = "hand grant";
                long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
                Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
                long auditId = ( auditid != null ) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
                onClickMethod = "deleteRecordSession(" + auditId + "," + "true" + ")";

            } else if ("SessionChatDeleteRejectMenuItem".equals(menuItemId)) {
                title = I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject");
                cssClass = "hand revoke";
                long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
                Object auditid = context.getAssociatedPropertyValue("UserAudit.AUDITID");
                long auditId = ( auditid != null ) ? (Long) auditid : (Long) context.getAssociatedPropertyValue("AUDITID");
                onClickMethod = "deleteRecordSession(" + auditId + "," + "true" + ")";
            } else if (menuItemId.equals("ShadowSessionMenuItem")) {
                // col is overwritten step by step and the last match wins. For example, a
                // secondary session seen on a primary server with LENGTH 120 first becomes the
                // secondary-server text and then Success. A session routed via the app gateway
                // always ends as Processing.
                String col = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
                String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
                Long resourceId = AuditUtils.getResourceIdFromAuditId(Long.parseLong(auditID));
                boolean isSessionViaAG = AppGatewayMappingUtils.isConnectViaAG(resourceId);
                String type = (String) context.getAssociatedPropertyValue("TYPE");
                if (!ClientUtil.isSlaveServer() && PMPUtils.isSecondarySession(auditID)) {
                    col = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryserver");
                }
                if (ClientUtil.isSlaveServer() && !PMPUtils.isSecondarySession(auditID)) {
                    col = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryserver");
                }
                long contentLen = (Long) context.getAssociatedPropertyValue("LENGTH");
                if (contentLen > 0) {
                    col = I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success");
                } else {
                    String fileName = (String) context.getAssociatedPropertyValue("FILENAME");
                    if(fileName != null) {
	                    File file = new File(fileName);
	                    // An existing file counts as in progress when it is non-empty, or when it
	                    // is empty and the type is SSH in any letter case.
	                    if (file.exists() && (file.length() > 0 || (file.length() == 0 && "SSH".equalsIgnoreCase(type)))) {
	                        col = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing");
	                    }
	                }
                }
                if(isSessionViaAG) {
                	col = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing");
                }
                // Stored so that the join check below, and the SQL and SSH terminate items, can
                // compare against it.
                PMPUtils.setSessionStatus(col);
                String loginUserName = PasstrixliteUtil.getUserName(request);
                String lUser = (String) context.getAssociatedPropertyValue("LUSER");
                // The user who opened the session cannot join it; the disabled icon follows SQL
                // versus the other types.
                if (lUser != null && lUser.equals(loginUserName)) {
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Same_user_cannot_join_session");
                    if("SQL".equals(type)) {
                    	cssClass = "icon-sql-play iconlf disable";
                    } else {
                    	cssClass = "icon-ssh-play iconlf disable";
                    }
                } else {
                    String fileName = (String) context.getAssociatedPropertyValue("FILENAME");
                    Object numericId = context.getAssociatedPropertyValue("NUMERICID");
                    boolean isSparkConnection = AutoLogonHelperUtil.isSparkSSH(auditID);
                    
                    // A Spark SSH session routed via the app gateway gets a shadow link without
                    // any file check.
                    if (isSparkConnection && isSessionViaAG) {
                    	long numericid = (numericId != null) ? (Long) numericId : (Long) context.getAssociatedPropertyValue("NUMERICID");
	                	cssClass = "icon-rdp-seadd iconlf";
	                    onClickMethod = "javascript:window.open('" + getSharedSessionUrl(numericid, type) + "','" +numericid + "')";

                    }
                     else if ((fileName != null && numericId != null)|| ("VNC".equals(type)) || ("SSH".equals(type) && isSparkConnection)) {
                        File file = (fileName != null) ? new File(fileName) : null;
                        // The file must exist and, except for SSH, be non-empty before the shadow
                        // link is offered.
                        if (file != null && file.exists() && (file.length() > 0 || ("SSH".equals(type)))) {
                            title = "shadow";
                            long numericid = (numericId != null) ? (Long) numericId : (Long) context.getAssociatedPropertyValue("NUMERICID");
                            if ("SSH".equals(type)) {
                                cssClass = "icon-ssh-seadd iconlf";
                                onClickMethod = "javascript:window.open('" + getSharedSessionUrl(numericid, type) + "','" +numericid + "')";
                            } else {
                                cssClass = "icon-rdp-seadd iconlf";
                                onClickMethod = "javascript:window.open('" + getSharedSessionUrl(numericid, type) + "','" +numericid + "')";
                            }
                        }
                    } else if("SSH".equals(type) || "Telnet".equals(type) || "SQL".equals(type)) {
                        String processingValue = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing");
                        String secondaryServerValue = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryserver");
                        String primaryServerValue = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryserver");
                        String status = PMPUtils.getSessionStatus();
                        String recSessionTableName = MSPUtil.getRecordedSessionTableName();
                        // The table name comes from MSPUtil; with no matching row, nothing is set
                        // and the item keeps its null defaults.
                        DataObject dObj = PersistenceHandler.getObjects(recSessionTableName, "AUDITID", auditID);
                        if (dObj.containsTable(recSessionTableName)) {
                            boolean isSessionAlive = (Boolean) dObj.getFirstValue(recSessionTableName, "ISALIVE");
                            // A join is offered only while the recording row is alive and the
                            // status is Processing; the server-role and terminated cases get
                            // disabled icons with their own explanations.
                            if (isSessionAlive && status.equals(processingValue)) {
                                title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.RecordingProcessing");
                                int rowIndex = context.getRowIndex();
                                // The row index makes the element id unique per grid row.
                                id = "join_" + rowIndex;
                                if("SQL".equals(type)) {
                                	cssClass = "icon-sql-seadd iconlf";
                                	onClickMethod = "javascript:viewRecordingSession(" + auditID + ",'" + type + "')";
                                } else {
                                	cssClass = "icon-ssh-seadd iconlf";
                                	onClickMethod = "viewRecordingSession(" + auditID + ",'" + PasstrixliteUtil.encodeHTMLAttribute(type) + "')";
                                }
                            } else if (status.equals(secondaryServerValue)) {
                                title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryjoindisable");
                                cssClass = "icon-ssh-seadd iconlf disable";
                            } else if (status.equals(primaryServerValue)) {
                                title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryjoindisable");
                                cssClass = "icon-ssh-seadd iconlf disable";
                            } else {
                                title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated");
                                cssClass = "icon-ssh-seadd iconlf disable";
                            }
                        }
                    } else if("Website Session".equals(type) || "HTTPS Gateway Session".equals(type) || (SessionRecordingUtil.isRemoteConnectType(type))) {
						value = "-";
						title = "";
						cssClass = "disable";
					}
                }
            } else if (menuItemId.equals("TerminateSessionRdp")) {
                // Follows the shadow branch's rules for app gateway routing, files and VNC, but
                // sets the invokeMenuAction action instead of opening a window.
                boolean isFeatureEnabled = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);
                String lUser = (String) context.getAssociatedPropertyValue("LUSER");
                String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
                Long resourceId = AuditUtils.getResourceIdFromAuditId(Long.parseLong(auditID)); 
                boolean isSessionViaAG = AppGatewayMappingUtils.isConnectViaAG(resourceId);
                String type = (String) context.getAssociatedPropertyValue("TYPE");
                if (lUser != null && lUser.equals(PasstrixliteUtil.getUserName(request))) {
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Same_user_cannot_terminate_session");
                    cssClass = "icon-rdp-seterm iconlf disable";
                } else {
                    String fileName = (String) context.getAssociatedPropertyValue("FILENAME");
                    Object numericId = context.getAssociatedPropertyValue("NUMERICID");
                    boolean isSparkSSH = AutoLogonHelperUtil.isSparkSSH(auditID);

                    // A Spark SSH session via the app gateway is terminable only with the
                    // termination role; without it, the branches below decide.
                    if (isSparkSSH && isSessionViaAG && isFeatureEnabled) {
                    	 action = "invokeMenuAction";
                         title = "terminate";
                         cssClass = "icon-rdp-seterm iconlf";
                    } else if ((fileName != null && numericId != null) || ("VNC".equals(type)) || ("SSH".equalsIgnoreCase(type) && isSparkSSH)) {
                        File file = (fileName != null) ? new File(fileName) : null;
                        if (file != null && file.exists() && (file.length() > 0 || ("SSH".equals(type)))) {
                            action = "invokeMenuAction";
                            title = "terminate";
                            if ("SSH".equals(type)) {
                                cssClass = "icon-ssh-seterm iconlf";
                            } else {
                                cssClass = "icon-rdp-seterm iconlf";
                            }
                        } else {
                            title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated");
                            cssClass = "icon-ssh-seterm iconlf disable";
                        }
                        // Without the termination role only the tooltip is replaced; the class and
                        // action chosen above stay as they are.
                        if (!isFeatureEnabled) {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
                        }
                    } else if("Website Session".equals(type) || "HTTPS Gateway Session".equals(type) || (SessionRecordingUtil.isRemoteConnectType(type))) {
						value = "-";
						title = "";
						cssClass = "disable";
					}
                }
            } else if (menuItemId.equals("TerminateSessionSql")) {
                // The SQL and SSH terminate items decide from the status last stored by the shadow
                // branch, and from the row's ISALIVE flag, rather than from files.
                boolean isFeatureEnabled = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);
                String lUser = (String) context.getAssociatedPropertyValue("LUSER");
                if (lUser != null && lUser.equals(PasstrixliteUtil.getUserName(request))) {
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Same_user_cannot_terminate_session");
                    cssClass = "icon-sql-seterm iconlf disable";
                } else {
                    String status = PMPUtils.getSessionStatus();
                    boolean isSessionAlive = (Boolean) context.getAssociatedPropertyValue("ISALIVE");
                    // Termination is offered only when the session is alive and the status equals
                    // the Processing message. Any other status maps to a server-role or terminated
                    // tooltip.
                    if (isSessionAlive && status.equals(I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing"))) {
                        int rowIndex = context.getRowIndex();
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.TerminateSSHSession");
                        action = "invokeMenuAction";
                        cssClass = "icon-sql-seterm iconlf";
                        id = "terminate_" + rowIndex;
                    } else if (status.equals(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryserver"))) {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryterminatedisable");
                        cssClass = "icon-sql-seterm iconlf disable";
                    } else if (status.equals(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryserver"))) {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryterminatedisable");
                        cssClass = "icon-sql-seterm iconlf disable";
                    } else {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated");
                        cssClass = "icon-ssh-seterm iconlf disable";
                    }
                    if (!isFeatureEnabled) {
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
                    }
                }
            } else if ("TerminateSessionSparkSSH".equals(menuItemId)) {
            	// Spark SSH termination is offered via the app gateway when the role is present.
            	// Otherwise it needs both FILENAME and NUMERICID and an existing file, which may
            	// be empty only for SSH in any letter case.
            	boolean isFeatureEnabled = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);
                String lUser = (String) context.getAssociatedPropertyValue("LUSER");
                String type = (String) context.getAssociatedPropertyValue("TYPE");
                String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
                Long resourceId = AuditUtils.getResourceIdFromAuditId(Long.parseLong(auditID));
                boolean isSessionViaAG = AppGatewayMappingUtils.isConnectViaAG(resourceId);
                if (lUser != null && lUser.equals(PasstrixliteUtil.getUserName(request))) {
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Same_user_cannot_terminate_session");
                    cssClass = "icon-ssh-seterm iconlf disable";
                } else {
                    String fileName = (String) context.getAssociatedPropertyValue("FILENAME");
                    Object numericId = context.getAssociatedPropertyValue("NUMERICID");

                    if (isSessionViaAG && isFeatureEnabled) {
                    	 action = "invokeMenuAction";
                         title = "terminate";
                         cssClass = "icon-rdp-seterm iconlf";
                    } else if ((fileName != null && numericId != null)) {
                        File file = new File(fileName);
                        if (file.exists() && (file.length() > 0 || ("SSH".equalsIgnoreCase(type)))) {
                            action = "invokeMenuAction";
                            title = "terminate";
                            cssClass = "icon-ssh-seterm iconlf";
                        } else {
                            title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated");
                            cssClass = "icon-ssh-seterm iconlf disable";
                        }
                        if (!isFeatureEnabled) {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
                        }
                    }
                }
            } else if ("TerminateSessionSsh".equals(menuItemId)) {
                // Same decision as the SQL terminate item, with SSH icons.
                boolean isFeatureEnabled = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);
                String lUser = (String) context.getAssociatedPropertyValue("LUSER");
                if (lUser != null && lUser.equals(PasstrixliteUtil.getUserName(request))) {
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Same_user_cannot_terminate_session");
                    cssClass = "icon-ssh-seterm iconlf disable";
                } else {
                    String status = PMPUtils.getSessionStatus();
                    boolean isSessionAlive = (Boolean) context.getAssociatedPropertyValue("ISALIVE");
                    if (isSessionAlive && status.equals(I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing"))) {
                        int rowIndex = context.getRowIndex();
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.TerminateSSHSession");
                        action = "invokeMenuAction";
                        cssClass = "icon-ssh-seterm iconlf";
                        id = "terminate_" + rowIndex;
                    } else if (status.equals(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryserver"))) {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryterminatedisable");
                        cssClass = "icon-ssh-seterm iconlf disable";
                    } else if (status.equals(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryserver"))) {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryterminatedisable");
                        cssClass = "icon-ssh-seterm iconlf disable";
                    } else {
                        title = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated");
                        cssClass = "icon-ssh-seterm iconlf disable";
                    }
                    if (!isFeatureEnabled) {
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
                    }
                }
            }
   
			// Written for every item id; the tooltip and mouse-out handlers are always attached,
			// even when no branch set a title.
			menuDetails.put("cssClass", cssClass);
            menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
            menuDetails.put("onMouseOutMethod", "UnTip(this);");
			menuDetails.put("onClickMethod", onClickMethod);
            menuDetails.put("value", value);
			menuDetails.put("id", id);
			menuDetails.put("action", action);
		}	
		catch (Exception e){
		e.printStackTrace();
		}	
		return menuDetails;
	}

    /**
     * Supplies no rendering attributes for the menu.
     */
    public JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext context) throws Exception {
        return null;
    }

    /**
     * A non-1 result from the superclass is returned as is. For a result of 1, the terminate items
     * return 0 when the row's type does not fit them. For example, an SSH row without Spark gets 1
     * for TerminateSessionSsh and 0 for TerminateSessionRdp.
     */
    @Override
	public int handleMenuItem(String menuItemId, ViewContext vc, TransformerContext context){
		int superHandleMenuItemReturnValue = super.handleMenuItem( menuItemId, vc, context);
		if( superHandleMenuItemReturnValue != 1){
			return superHandleMenuItemReturnValue;
		}
		String type = (String) context.getAssociatedPropertyValue("TYPE");
		String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
		boolean isSparkSSH = false;
		// If the Spark SSH check throws, the session is treated as non-Spark.
		try {
		 isSparkSSH = AutoLogonHelperUtil.isSparkSSH(auditID);
		}catch (Exception e){ }
		// The RDP terminate item covers every type except SSH, Telnet and SQL.
		if(menuItemId.equals("TerminateSessionRdp")){
			if("SSH".equals(type) || "Telnet".equals(type) || "SQL".equals(type)){
				return 0;
			}
		}else if("TerminateSessionSparkSSH".equals(menuItemId)){
			if(!("SSH".equals(type) && isSparkSSH)){
				return 0;
			}
		}
		else if("TerminateSessionSsh".equals(menuItemId)){
			// Plain SSH or Telnet only; Spark SSH sessions are left to TerminateSessionSparkSSH.
			if(!("SSH".equals(type) || "Telnet".equals(type)) || isSparkSSH){
				return 0;
			}
		}else if("TerminateSessionSql".equals(menuItemId)) {
			if(!"SQL".equals(type)){
				return 0;
			}
		}
		// Menu item ids not listed above pass with 1.
		return 1;
	}

	/**
	 * No setup is needed before the menu is rendered.
	 */
	public void initMenuHandler(ViewContext vc){}

    private static String escapeJavaScriptString(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    /**
     * Maps a session type to its shadow page, with isCollaborate always false. For example,
     * numericid 42 with type "SSH" gives /SSHShadow.ec?numericID=42&isCollaborate=false, and any
     * type other than VNC or SSH falls to the RDP page.
     */
    public static String getSharedSessionUrl(long numericid, String type) {
    	// The VNC test compares the HTML-attribute-encoded type, while the SSH test compares the
    	// raw type.
    	if ("VNC".equals(PasstrixliteUtil.encodeHTMLAttribute(type))) {
            return "/VNCShadow.ec?numericID=" + numericid + "&isCollaborate=" + false;
        } else if ("SSH".equals(type)) {
            return "/SSHShadow.ec?numericID=" + numericid + "&isCollaborate=" + false;
        } else {
            return "/RDPShadow.ec?numericID=" + numericid + "&isCollaborate=" + false;
        }
    }
}
