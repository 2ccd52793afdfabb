package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPAPIUtils {

    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    /**
     * Returns true when the caller's host matches the resolved host, either by name
     * (case-insensitive) or by resolving both to the same address. A failed lookup of
     * resolvedHostName is not caught and propagates to the caller.
     */
    public static boolean validateHostname(String resolvedHostName, String userHostName, boolean isRestAPIUser) throws Exception{
        log.log(Level.FINEST, "Resolved hostname : {0}", resolvedHostName);
        log.log(Level.FINEST, "User hostname : {0}", userHostName);
        boolean ipFlag= false;
		// Equal names match at once, with no DNS lookup.
		if(userHostName != null && resolvedHostName != null && userHostName.equalsIgnoreCase(resolvedHostName)) {
			ipFlag= true;
		} else {
			InetAddress dnsIp = null;
			InetAddress remoteIp= null;
			remoteIp=InetAddress.getByName(resolvedHostName);
			// REST users may give a comma-separated list of hosts, but only when the system
			// property is exactly "true". The first entry that matches wins, and an entry that
			// fails to resolve is logged before the next one is tried.
			if(isRestAPIUser && "true".equals(PasstrixliteUtil.getSystemProperty("restapi.hostname.csv"))) {
				String[] dns = userHostName.split(",");
				for(int i=0; i<dns.length;i++) {
					userHostName = dns[i];
					try {
						dnsIp = InetAddress.getByName(userHostName);
						if((userHostName != null && userHostName.equalsIgnoreCase(resolvedHostName)) || (dnsIp != null && remoteIp != null && (dnsIp.equals(remoteIp) || remoteIp.isLoopbackAddress() && dnsIp.isLoopbackAddress() ))) {
							ipFlag = true;
							return ipFlag;
						}
					}catch(Exception ex)
					{
						log.log(Level.INFO,ex.getMessage());
					}
				}
			} else {
				try {
					dnsIp= InetAddress.getByName(userHostName);
					if(dnsIp != null && remoteIp != null && (dnsIp.equals(remoteIp) || remoteIp.isLoopbackAddress() && dnsIp.isLoopbackAddress())) {
						ipFlag= true;
					}
				}catch(Exception ex)
				{
					log.log(Level.INFO,ex.getMessage());
				}
			}
		}
        return ipFlag;
    }

    /**
     * Returns false instead of throwing, so callers learn of a failed update only from the flag.
     */
    public static boolean proxySettings (boolean directConection,String proxyServer, long proxyPort,String proxyUser, String proxyPassword) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ProxySettings");
            // With a direct connection only DIRECT_CONNECTION is written, so the stored server,
            // port, user and password keep their old values.
            if (!directConection) {
                query.setUpdateColumn("PROXY_SERVER", proxyServer);
                query.setUpdateColumn("PROXY_PORT", proxyPort);
                query.setUpdateColumn("USERNAME", proxyUser);
                // The eight-asterisk mask means the password was not changed, so the stored
                // encrypted value is left untouched.
                if (!"********".equals(proxyPassword)) {
                    query.setUpdateColumn("PASSWORD", PasstrixCryptoUtil.encrypt(proxyPassword));
                }
            }
            query.setUpdateColumn("DIRECT_CONNECTION", directConection);
            PersistenceHandler.persistence.update(query);
            return true;
        }
        catch (Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
            return false;
        }
    }


    /**
     * The result holds "resultCode" and "message". On success the code is 0 and "message" carries
     * the plaintext password. Other codes: 7 for an unknown resource, 8 for an unknown account, 2
     * for a missing helpdesk id or reason, 1 for a store-type resource, 4 for a password in use,
     * and 3 for a denial or an error.
     */
    public static Map retrieve(String resourceName, String accountName, String reason,String helpdeskReqId, String userName, String ipAddress) {
        Map result=new Hashtable();
        String message = null;
        int resultCode = 0;
        try{
            long userId=PersistenceHandler.getUserId(userName);
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            Long resourceId=PersistenceHandler.getResourceId(resourceName, null);
            if(resourceId==null){
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );

                resultCode = 7;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            Long accountId=PersistenceHandler.getResourceId(resourceName, accountName);
            if(accountId==null) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                resultCode = 8;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }

            Long passwordId = PersistenceHandler.getPasswordId(accountId);

            String osType = PersistenceHandler.getOSType(resourceName);

            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);

            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

            // Helpdesk retrieval that is on for the user but not for this account is treated as
            // "no retrieval helpdesk". A failed helpdesk check then still releases the password in
            // the branch further down.
            if (!retrievalHelpDesk && helpdeskRetrieve && !noRetrievalHelpDesk) {
                noRetrievalHelpDesk = true;
            }

            // A required helpdesk id is checked before anything else is read. This guarantees the
            // id is non-null wherever retrievalHelpDesk is true below.
            if (retrievalHelpDesk && ((helpdeskReqId == null || helpdeskReqId.trim().isEmpty()))) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_HelpDesk_for_password_retrieval");
                resultCode = 2;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            if (retrievalReason && ((reason == null || (reason != null && reason.trim().isEmpty())))) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Reason_for_password_retrieval");
                resultCode = 2;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            // Key, file and license stores never hand out a password through this call, whatever
            // the user's rights.
            if(osType != null && ("Key Store".equals(osType) || "File Store".equals(osType) || "License Store".equals(osType))) {
                message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
                resultCode = 1;
            }
            else {
                if(accountId==null){
                    message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                    resultCode = 3;
                }else {
                    int status=AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
                    if(status==AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                        message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_is_currently_being");
                        resultCode = 4;
                        result.put("message", message);
                        result.put("resultCode", resultCode);
                        return result;
                    }
                    // A placeholder reason is filled in only when no reason is required, because a
                    // blank required reason was already rejected above.
                    if ((reason == null || reason.trim().isEmpty()) && !retrievalReason) {
                        reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                    }
                    // The helpdesk flow applies only to super admins and password owners. Everyone
                    // else falls through to the denial branch.
                    if (helpdeskRetrieve && (isSuperAdmin || PasswordUtils.isPasswordOwner(passwordId, userId))) {
                        HashMap resultMap = null;
                        boolean result1 = false;
                        boolean noHelpDeskCheck = false;
                        boolean hdAccess = false;
                        String auditReason = null;
                        // The && binds tighter than ||, so the check runs when an id was given or
                        // when the account requires one.
                        if (helpdeskReqId != null && !helpdeskReqId.trim().isEmpty() || retrievalHelpDesk) {
                            helpdeskReqId = helpdeskReqId.trim();
                            resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwordId, userId, "RETRIEVAL");
                            result1 = (Boolean) resultMap.get("RESULT");
                            hdAccess = (Boolean) resultMap.get("HDACCESS");
                            auditReason = (String) resultMap.get("AUDITREASON");
                        } else {
                            // With no id and none required, the check is skipped and the audit
                            // records the "Not Entered" text as the request id.
                            noHelpDeskCheck = true;
                            result1 = true;
                            helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                        }
                        if (result1) {
                            message = PersistenceHandler.getPassword(passwordId);
                            if (!noHelpDeskCheck) {
                                reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                            } else {
                                reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                            }
                            PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3, helpdeskReqId);

                        } else {
                            // hdAccess separates a helpdesk that answered but denied access from
                            // other failures. The audit reason differs, but both paths return code
                            // 3.
                            if (!noRetrievalHelpDesk) {
                                if (hdAccess) {
                                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                    PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, reason, null, null, 3, helpdeskReqId);
                                    message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk", userName);
                                    resultCode = 3;
                                    result.put("message", message);
                                    result.put("resultCode", resultCode);
                                    return result;
                                }
                                reason = reason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, reason, null, null, 3, helpdeskReqId);
                                message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk", userName);
                                resultCode = 3;
                                result.put("message", message);
                                result.put("resultCode", resultCode);
                                return result;
                            } else {
                                message = PersistenceHandler.getPassword(passwordId);
                                reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3, helpdeskReqId);
                            }

                        }

                    } else if (isSuperAdmin) {
                        message = PersistenceHandler.getPassword(passwordId);
                        PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                        // Audited without a helpdesk request id, unlike the helpdesk branch.
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3);
                    } else if (PasswordUtils.isPasswordOwner(passwordId, userId)) {
                        message = PersistenceHandler.getPassword(passwordId);
                        PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3);
                    }
                    else {
                        message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                        resultCode = 3;
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized"), null, null, 3);
                    }
                }
            }
        }catch (Exception ex) {
            // Any exception leaves message null, which the check below turns into result code 3.
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        if (message == null) {
            resultCode = 3;
        }
        result.put("message", message);
        result.put("resultCode", resultCode);
        return result;
    }

    /**
     * Codes 7 and 8 mean the same as in retrieve.
     */
    public static Map reset(String resourceName, String accountName, String reason,String userName,String ipAddress,boolean isRemote,String helpdeskReqId) {
        Map result=new Hashtable();
        String message = null;
        int resultCode = 0;
        String newPass ="";
        Long resourceId=PersistenceHandler.getResourceId(resourceName, null);
        if(resourceId==null){
            resultCode = 7;
            result.put("message", message);
            result.put("resultCode", resultCode);
            return result;
        }
        Long accountId=PersistenceHandler.getResourceId(resourceName, accountName);
        if(accountId != null) {
            Long policyId = ResourceUtils.getAccountPolicyId(accountId);
            // The new password follows the account's own policy. The work is handed to the
            // overload that takes an explicit password.
            newPass = PasswordGenerator.generatePassword(policyId);
            return reset(resourceName, accountName, newPass, reason, userName, ipAddress, isRemote, helpdeskReqId);
        } else {
            resultCode = 8;
            result.put("message", message);
            result.put("resultCode", resultCode);
            return result;
        }
    }
}
