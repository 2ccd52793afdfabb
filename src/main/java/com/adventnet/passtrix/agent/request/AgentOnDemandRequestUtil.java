/*
 * Answers requests sent by an agent for one agent and its resource, and returns each result as a
 * JAX-RS Response whose body is a JSON string built by PMPAPIUtil or PMPAPIJSONUtil. Every public
 * method first takes the request's details object from PMPAPIJSONUtil.getDetails, then checks the
 * keys it needs in a fixed order, and answers the first missing key with a 404 and a localized
 * message. The SSPE methods choose a privileged account or password, with an access policy check
 * in the PAM edition. updateJobStatus records the results of agent jobs, downloadFile streams a
 * stored listener file straight to the servlet response, and getInitialPasswords generates
 * passwords from the resource's policy. The class keeps no state between calls except its logger,
 * so the methods can be called in any order.
 */
package com.adventnet.passtrix.agent.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.AgentResourceOperationHandler;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.entity.AgentFeature;
import com.adventnet.passtrix.agent.utils.AgentUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.ResourceDetails;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Only static methods, so nothing is shared between requests. Each method builds its own response,
 * and a failure payload is usually paired with 404 or 500, except where noted below.
 */
public class AgentOnDemandRequestUtil
{
    private static final Logger LOGGER =Logger.getLogger(AgentOnDemandRequestUtil.class.getName());;
    
    /**
     * Entry point for the SSPE configuration request. It checks the agent's SSPE feature first, so
     * a disabled agent never reaches the platform-specific lookups. The OS match ignores case and
     * accepts only "windows" or "windowsdomain". Any other OS type, including null, goes to the
     * Linux path, because equalsIgnoreCase returns false for a null argument.
     */
    public static Response getSSPEConfiguration(Agent agent,JSONObject inputData,String ipAddress,String userName) throws Exception
    {
        // The disabled case still returns HTTP 200, and the failure is only in the payload's
        // success flag. Callers must read the payload, not the status code.
        if(!agent.isFeatureEnabled(AgentFeature.SSPE))
        {
            String operationName="get-sspe-configuration";
            String message="SSPE Module disabled in this agent. Kindly contact the administrator.";
            String output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.OK).entity(output).build();
        }
        if("windows".equalsIgnoreCase(agent.getOsType()) || "windowsdomain".equalsIgnoreCase(agent.getOsType()))
        {
            return getSSPEConfigurationForWindows( agent,inputData,ipAddress,userName);
        }
        return getSSPEConfigurationForLinux(agent,inputData,ipAddress,userName);
    }

    /**
     * Resolves the logged-in user's account on the agent's resource and then finds a privileged
     * account for it. An account-level mapping is tried first, and a resource-level mapping is the
     * fallback. The resolved name goes into details under PRIVILEGED_ACCOUNT. If a command was
     * sent, IS_COMMAND_ALLOWED is added, checked at the same level the mapping came from. Every
     * failure returns 404 with a localized message. Success returns 200 with "Success".
     */
    private static Response getSSPEConfigurationForLinux ( Agent agent, JSONObject inputData, String ipAddress,String userName) throws Exception
    {
        JSONObject detailsJson=PMPAPIJSONUtil.getInstance().getDetails(inputData);
        String operationName="get-sspe-configuration";
        String message="";
        String output="";
        String command=null;
        Map<String,String> details=new HashMap<>();
        boolean accountLevel=false;
        // The logged-in user is required because every later lookup, including the policy user id,
        // is keyed on it.
        if(!detailsJson.has("loggedinuser"))
        {
            message=I18NUserUtil.getMsg("agent.loggedinuser.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        String loggedinuser=detailsJson.getString("loggedinuser");
        // Looks up the account by the agent's resource id and the user name. A null result means
        // the name is not an account on this resource, which gets the same 404 as a missing key.
        Long accountId=PersistenceHandler.getAccountId(agent.getResourceId(),loggedinuser);
        if(accountId==null)
        {
            message=I18NUserUtil.getMsg("agent.loggedinuser.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        // The account-level mapping counts only when all three hold: IS_SUCCESS is present,
        // IS_SUCCESS is true, and ACCOUNTID is present. Any other shape of reply, such as
        // IS_SUCCESS false, falls through to the resource-level mapping in the else branch.
        JSONObject accountLevelConfiguration=PAMConnector.pamAccess.getSelectedSSPEAccountForAccount( accountId.toString());
        if(accountLevelConfiguration.has("IS_SUCCESS")&&accountLevelConfiguration.getBoolean("IS_SUCCESS")&&accountLevelConfiguration.has("ACCOUNTID"))
        {
            Long privilegedAccountId =accountLevelConfiguration.getLong("ACCOUNTID");
            boolean isAccessPolicyStatisfied=true;
            Long userId=PersistenceHandler.getUserId(loggedinuser);
            String accountName=PMPUtils.getAccountName(accountId.longValue());
            // Policy checks run only in the PAM edition. In other editions
            // isAccessPolicyStatisfied stays true, and the privileged account is always resolved.
            if(FeatureEditionMapper.isPAM())
            {
                Long policyId=AccessPolicyUtil.getAccountMappedPolicyId(accountId);
                int accessPolicyViolationNumber=0;
                // A mapped policy id of 0 skips evaluation entirely, so the lookup goes ahead with
                // no audit. This condition unboxes policyId, so the policy lookup must return a
                // non-null value.
                if(policyId.longValue()!=0)
                {
                    // The outcome is acted on as follows: 5 sends a mail, writes an audit and
                    // denies; 4 writes an audit and denies; 1 only writes an audit and allows; any
                    // other value allows silently. For example, a result of 5 triggers the mail,
                    // then the audit, then sets the flag false. The operation tag is "SSPELINUX".
                    accessPolicyViolationNumber=AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(agent.getResourceId(),accountId.longValue(),userId,0L,"SSPELINUX");
                    if(accessPolicyViolationNumber==4||accessPolicyViolationNumber==5){
                        if(accessPolicyViolationNumber==5){
                            AccessPolicyConditionUtil.performMailActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");                            
                        }
                        AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");
                        // A denial leaves privilegedAccountArray null, so the check below answers
                        // with the "privileged user not found" 404. The caller gets no separate
                        // policy message.
                        isAccessPolicyStatisfied=false;
                    }
                    else if(accessPolicyViolationNumber==1){
                        AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");
                    }                
                }

            }

            String[] privilegedAccountArray=null;
            if(isAccessPolicyStatisfied)
            {
                // Maps the privileged account id to its password id and then to an account name
                // array. Only the first element is used. An empty array is treated the same as
                // null.
                privilegedAccountArray=PersistenceHandler.getAccountName(PersistenceHandler.getPasswordId(privilegedAccountId));
            }
            if(privilegedAccountArray==null||privilegedAccountArray.length==0)
            {
                message=I18NUserUtil.getMsg("agent.privilegeduser.notfound");
                output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
            String privilegedAccount=privilegedAccountArray[0];
            details.put("PRIVILEGED_ACCOUNT",privilegedAccount);
            // Marks that the mapping came from the account level, which switches the command check
            // further down to the account-scoped variant.
            accountLevel=true;
        }
        else
        {
            // Resource-level fallback, keyed only on the agent's resource. The reply needs
            // IS_SUCCESS true and ACCOUNTID, or the request ends with a 404.
            JSONObject resourceLevelConfiguration=PAMConnector.pamAccess.getResElevationAccountID( agent.getResourceId());
            if(!resourceLevelConfiguration.has("IS_SUCCESS")||!resourceLevelConfiguration.getBoolean("IS_SUCCESS")||!resourceLevelConfiguration.has("ACCOUNTID"))
            {
                message=I18NUserUtil.getMsg("agent.privilegeduser.notfound");
                output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
            Long privilegedAccountId =resourceLevelConfiguration.getLong("ACCOUNTID");
            boolean isAccessPolicyStatisfied=true;
            Long userId=PersistenceHandler.getUserId(loggedinuser);
            // As in the account-level branch, the policy is evaluated for the logged-in user's own
            // account id, not for the privileged account that will be returned.
            String accountName=PMPUtils.getAccountName(accountId);
            if(FeatureEditionMapper.isPAM())
            {
                Long policyId=AccessPolicyUtil.getAccountMappedPolicyId(accountId);
                int accessPolicyViolationNumber=0;
                if(policyId.longValue()!=0)
                {
                    accessPolicyViolationNumber=AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(agent.getResourceId(),accountId.longValue(),userId,0L,"SSPELINUX");
                    if(accessPolicyViolationNumber==4||accessPolicyViolationNumber==5){
                        if(accessPolicyViolationNumber==5){
                            AccessPolicyConditionUtil.performMailActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");                            
                        }
                        AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");
                        isAccessPolicyStatisfied=false;
                    }
                    else if(accessPolicyViolationNumber==1){
                        AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),accountName,userId,"SSPELINUX");
                    }                
                }

            }

            // Same resolution as the account-level branch. accountLevel stays false here, so a
            // command is later checked against the resource's rules.
            String[] privilegedAccountArray=null;
            if(isAccessPolicyStatisfied)
            {
                privilegedAccountArray=PersistenceHandler.getAccountName(PersistenceHandler.getPasswordId(privilegedAccountId));
            }
            if(privilegedAccountArray==null||privilegedAccountArray.length==0)
            {
                message=I18NUserUtil.getMsg("agent.privilegeduser.notfound");
                output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
            String privilegedAccount=privilegedAccountArray[0];
            details.put("PRIVILEGED_ACCOUNT",privilegedAccount);
        }
        // The command is optional. Without it, the response carries only PRIVILEGED_ACCOUNT.
        if(detailsJson.has("command"))
        {
            command=detailsJson.getString("command");
        }
        Boolean isAllowed=false;
        // An empty command string is treated like a missing one, so IS_COMMAND_ALLOWED is added
        // only when there is real command text to check.
        if(command!=null && !command.isEmpty())
        {
            if(!accountLevel)
            {
                // Both checks also receive the caller's IP address. The account-scoped check
                // additionally passes the logged-in user's account id, not the privileged account
                // id.
                isAllowed=PAMConnector.pamAccess.isCommandAllowedForResource(agent.getResourceId(),command,ipAddress);
            }
            else
            {
                isAllowed=PAMConnector.pamAccess.isCommandAllowedForAccount(agent.getResourceId(),accountId,command,ipAddress);
            }   
            // details maps strings to strings, so the Boolean is stored as "true" or "false".
            details.put("IS_COMMAND_ALLOWED",isAllowed.toString());
            output=PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,details,"",message,true,"Success");
        }
        else
        {
            // Same call as the command branch; only the contents of details differ.
            output=PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,details,"",message,true,"Success");
        }
        
        return Response.status(Response.Status.OK).entity(output).build();
    }
    /**
     * Windows SSPE request. It needs reason, loggedinuser, filename and SHA256SUM, checked in that
     * order, and the first one missing gives a 404. In the PAM edition a resource-level policy may
     * deny the request. Otherwise the privileged password reply is fetched, and every key of that
     * JSON reply is copied into the response details. The HTTP status is always 200 once
     * validation passes. Success or failure is carried only by the "Success" or "Failed" result
     * string.
     */
    public static Response getSSPEConfigurationForWindows(Agent agent,JSONObject inputData,String ipAddress,String userName) throws Exception
    {
        JSONObject detailsJson=PMPAPIJSONUtil.getInstance().getDetails(inputData);
        String operationName="get-sspe-configuration";
        String message="";
        String output="";
        if(!detailsJson.has("reason"))
        {
            message=I18NUserUtil.getMsg("agent.reason.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        if(!detailsJson.has("loggedinuser"))
        {
            message=I18NUserUtil.getMsg("agent.loggedinuser.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true, operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        if(!detailsJson.has("filename"))
        {
            message=I18NUserUtil.getMsg("agent.filename.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        if(!detailsJson.has("SHA256SUM"))
        {
            message=I18NUserUtil.getMsg("agent.hashvalue.notfound");
            output=PMPAPIUtil.getInstance().getResponse(true,operationName,message,false);
            return Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }
        String reason=detailsJson.getString("reason");
        String loggedinuser=detailsJson.getString("loggedinuser");
        String filename=detailsJson.getString("filename");
        String hashvalue=detailsJson.getString("SHA256SUM");
        boolean isAccessPolicyStatisfied=true;
        // The user id comes from the logged-in user name, not from userName, and is used only for
        // policy evaluation and its audit or mail actions.
        Long userId=PersistenceHandler.getUserId(loggedinuser);
        if(FeatureEditionMapper.isPAM())
        {
            // Unlike the Linux path, the policy is looked up for the resource, because no account
            // is resolved on Windows.
            Long policyId=AccessPolicyUtil.getResourceAccessPolicyID(agent.getResourceId());
            int accessPolicyViolationNumber=0;
            if(policyId.longValue()!=0)
            {
                // Passes a null account id so the policy is judged for the resource alone.
                // Outcomes 4, 5 and 1 are handled as on the Linux path, with "N/A" in place of an
                // account name in the mail and audit calls.
                accessPolicyViolationNumber=AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(agent.getResourceId(),null,userId,0L,"SSPEWINDOWS");
                if(accessPolicyViolationNumber==4||accessPolicyViolationNumber==5){
                    if(accessPolicyViolationNumber==5){
                        AccessPolicyConditionUtil.performMailActionForAccessPolicy(agent.getAgentName(),"N/A",userId,"SSPEWINDOWS");                            
                    }
                    AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),"N/A",userId,"SSPEWINDOWS");
                    isAccessPolicyStatisfied=false;
                }
                else if(accessPolicyViolationNumber==1){
                    AccessPolicyConditionUtil.performAuditActionForAccessPolicy(agent.getAgentName(),"N/A",userId,"SSPEWINDOWS");
                }                

            }

        }
        
        String privilegeAccPassword=null;
        if(isAccessPolicyStatisfied)
        {
            // Sends the requesting IP, agent name, reason, API user, logged-in user, file name,
            // hash and resource id in one call. The reply is a JSON string, or null.
            privilegeAccPassword=PAMConnector.pamAccess.getPrivilegeAccPassword(ipAddress,agent.getAgentName(),reason, userName,loggedinuser,filename,hashvalue, agent.getResourceId());
        }
        
        // When the policy denied the request, or the reply is null, an empty object is used.
        // isSuccess then stays false, message stays empty, details stays empty, and the result is
        // "Failed".
        JSONObject privilegeAccountPasswordObject=privilegeAccPassword!=null?new JSONObject(privilegeAccPassword):new JSONObject();
        boolean isSuccess=false;
        if(privilegeAccountPasswordObject.has("IS_SUCCESS"))
        {
            isSuccess=privilegeAccountPasswordObject.getBoolean("IS_SUCCESS");
        }
        // A REASON in the reply becomes the response message on both success and failure.
        if(privilegeAccountPasswordObject.has("REASON"))
        {
            message=privilegeAccountPasswordObject.getString("REASON");
        }
        HashMap<String,String> details=new HashMap<String,String>();
        // Copies every reply key as text. Nested values become their JSON text through toString,
        // so the agent receives a flat map of strings.
        Iterator<String> keys=privilegeAccountPasswordObject.keys();
        while(keys.hasNext())
        {
            String key=keys.next();
            Object value=privilegeAccountPasswordObject.get(key);
            details.put(key,value.toString());
        }
        if(isSuccess)
        {
            output=PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,details,"",message,true,"Success");
        }
        else
        {
            output=PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,details,"",message,true,"Failed");
        }
        return Response.status(Response.Status.OK).entity(output).build();
    }
    /**
     * Records the result of an agent job. operationType chooses the case and is also echoed as the
     * operation name. Most cases validate their keys, call a handler, and map a handler exception
     * to 500 with the "failed" message; success gets 200 with the "success" message. A result
     * "value" of 0 means success throughout. An unknown operationType gets a 404.
     */
    public static Response updateJobStatus(Agent agent, JSONObject inputDataAsJson, String ipAddress, String username,String operationType) throws Exception
    {
        Response response = null;
        JSONObject detailsJson=PMPAPIJSONUtil.getInstance().getDetails(inputDataAsJson);
        String operationName=operationType;
        Long accId;
        // Default message, kept by any case that does not assign its own.
        String message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
        String output = "";
        AgentPasswordResetHandler passwordResetHandler = null;
        switch(operationType){
            case "completeResetJob":
                if(!detailsJson.has("accountId"))
                {
                    message = I18NUserUtil.getMsg("agent.accountid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                // The account id may arrive as a number or as a numeric string. If getLong fails,
                // the string form is parsed. If that also fails, the exception leaves the method
                // uncaught.
                try
                {
                    accId=detailsJson.getLong("accountId");
                }
                catch(Exception ex)
                {
                    accId=Long.parseLong(detailsJson.getString("accountId"));
                }
                passwordResetHandler = new AgentPasswordResetHandler();
                // -1 is the "not reported" default. Only an explicit 0 counts as success, so a
                // missing value takes the failure path.
                int value = -1;
                if(detailsJson.has("value")){
                     // Here value is read as a string and parsed, for example "0" gives 0.
                     // completeVerifyJob reads the same key with getInt instead.
                     value =  Integer.parseInt(detailsJson.getString("value"));
                }
                if(value==0)
                {
                    try {
                        passwordResetHandler.resetPasswordCompletion(accId, true);
                        message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                        response = Response.status(Response.Status.OK).entity(output).build();
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE,"Exception occured in completePasswordOperation {0}",ex);
                        message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                    }
                }
                else
                {
                    // The failure completion is not wrapped in try, so an exception from it
                    // propagates out of updateJobStatus instead of becoming a 500.
                    passwordResetHandler.resetPasswordCompletion(accId, false);
                }
                
                break;
            case "completeVerifyJob":
                if(!detailsJson.has("accountId"))
                {
                    message = I18NUserUtil.getMsg("agent.accountid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                try
                {
                    accId=detailsJson.getLong("accountId");
                }
                catch(Exception ex)
                {
                    accId=Long.parseLong(detailsJson.getString("accountId"));
                }
                passwordResetHandler = new AgentPasswordResetHandler();
                // value was declared in the completeResetJob case. A switch block shares one
                // scope, so later cases only reassign it.
                value = -1;
                if(detailsJson.has("value")){
                    value =  detailsJson.getInt("value");  // 0 = Success, !=0 - Failure.
                }
                if(value==0)
                {
                    try {
                        passwordResetHandler.verifyPasswordCompletion(accId, true);
                        message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                        response = Response.status(Response.Status.OK).entity(output).build();
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE,"Exception occured in completeVerifyOperation {0}",ex);
                        message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                    }
                    
                }
                else
                {
                    // Logs the agent's non-zero code before recording the failed verification, so
                    // the code can still be traced.
                    LOGGER.log(Level.INFO,"Password verified via Agent. Password not in sync. Error code : {0}",value);
                    passwordResetHandler.verifyPasswordCompletion(accId, false);
                }
                break;
            case "completeServiceAccountResetJob":
                if(!detailsJson.has("accountId"))
                {
                    message = I18NUserUtil.getMsg("agent.accountid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("serviceName"))
                {
                    message = I18NUserUtil.getMsg("agent.servicename.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                String serviceName = detailsJson.getString("serviceName");
                // Unlike the two cases above, the account id is parsed only from its string form,
                // with no numeric fallback.
                accId=Long.parseLong(detailsJson.getString("accountId"));
                passwordResetHandler = new AgentPasswordResetHandler();
                value = -1;
                if(detailsJson.has("value")){
                     value =  Integer.parseInt(detailsJson.getString("value"));
                }
                // Restart status is reported separately from the password result. For example,
                // value "0" and restartStatus "3" record a successful reset with a failed service
                // restart. Both default to -1, which means failure.
                int restartStatus = -1;
                if(detailsJson.has("restartStatus")){
                     restartStatus =  Integer.parseInt(detailsJson.getString("restartStatus"));
                }
                try {
                    // Passes the agent's resource id, the account id, the two success flags and
                    // the service name. Any exception becomes a 500.
                    AgentPasswordResetHandler.resetSAPasswordCompletion(agent.getResourceId(), accId, value==0,restartStatus == 0,serviceName);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                    response = Response.status(Response.Status.OK).entity(output).build();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE,"Exception occured in completeServiceAccountResetJob {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
            case "updateApplicationElevationStatus":
                // Needs reason, loggedinuser, filename and userAccount, checked in that order.
                if(!detailsJson.has("reason"))
                {
                    message = I18NUserUtil.getMsg("agent.reason.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("loggedinuser"))
                {
                    message = I18NUserUtil.getMsg("agent.loggedinuser.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName,message,false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("filename"))
                {
                    message = I18NUserUtil.getMsg("agent.filename.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName,message,false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("userAccount"))
                {
                    message = I18NUserUtil.getMsg("agent.useraccount.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName,message,false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                // The job result is passed on as the raw string, defaulting to "-1", rather than
                // being turned into a boolean here.
                String isJobSuccess = "-1";
                if(detailsJson.has("value")){
                    isJobSuccess = detailsJson.getString("value");
                }
                String reason=detailsJson.getString("reason");
                String loggedinuser=detailsJson.getString("loggedinuser");
                String filename=detailsJson.getString("filename");
                String userAccount =detailsJson.getString("userAccount");
                try {
                     // Passes the caller's IP address, the agent name, the reason, the API user,
                     // the logged-in user, the elevated user account, the file name and the raw
                     // result string.
                     PAMConnector.pamAccess.updateApplicationElevationStatus(ipAddress,agent.getAgentName(), reason, username,loggedinuser,userAccount, filename,isJobSuccess);
                     message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                     output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                     response = Response.status(Response.Status.OK).entity(output).build(); 
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE,"Exception occured in updateApplicationElevationStatus {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
            case "updateListenerDownloadStatus":
                // Needs operationId, listenerId and accountId, checked in that order. The value
                // key is optional.
                if(!detailsJson.has("operationId"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("listenerId"))
                {
                    message = I18NUserUtil.getMsg("agent.listenerid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("accountId"))
                {
                    message = I18NUserUtil.getMsg("agent.accountid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                isJobSuccess = "-1";
                if(detailsJson.has("value")){
                    isJobSuccess = detailsJson.getString("value");
                }
                Long listenerId = detailsJson.getLong("listenerId");
                Long operationId = detailsJson.getLong("operationId");
                Long accountId = detailsJson.getLong("accountId");
                // Only the exact string "0" is success. For example, "1", "00" or a missing value
                // (kept as "-1") all give false.
                boolean isSuccess = "0".equals(isJobSuccess);
                Long resourceId = agent.getResourceId();
                try {
                     // The resource id always comes from the agent, never from the request.
                     AgentResourceOperationHandler.updateListenerDownloadStatus(operationId,resourceId,accountId,listenerId,isSuccess,username,ipAddress);
                     message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                     output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                     response = Response.status(Response.Status.OK).entity(output).build(); 
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE,"Exception occured in Updating Listener download status {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
                case "updateListenerExecutionStatus":
                if(!detailsJson.has("operationId"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("listenerId"))
                {
                    message = I18NUserUtil.getMsg("agent.listenerid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("accountId"))
                {
                    message = I18NUserUtil.getMsg("agent.accountid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                 // Reuses variables declared in the listener-download case, since the switch
                 // shares one scope, and assigns each of them afresh.
                 isJobSuccess = "-1";
                if(detailsJson.has("value")){
                    isJobSuccess = detailsJson.getString("value");
                }
                 listenerId = detailsJson.getLong("listenerId");
                 operationId = detailsJson.getLong("operationId");
                 accountId = detailsJson.getLong("accountId");
                isSuccess = "0".equals(isJobSuccess);
                resourceId = agent.getResourceId();
                try {
                     // Same inputs and success rule as the download case, but records the
                     // listener's execution result.
                     AgentResourceOperationHandler.updateListenerExecutionStatus(operationId,resourceId,accountId,listenerId,isSuccess,username,ipAddress);
                     message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                     output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                     response = Response.status(Response.Status.OK).entity(output).build(); 
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE,"Exception occured in Updating Listener download status {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
            case "updateUserAddTime":
                // The request must contain resourceId and userScheduleTime. The resource acted on
                // is still the agent's own, and the request's resourceId is only checked for
                // presence.
                if(!detailsJson.has("resourceId"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                if(!detailsJson.has("userScheduleTime"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                Long userScheduleTime = detailsJson.getLong("userScheduleTime");
                resourceId = agent.getResourceId();
                // When the AGENT_ACCOUNT_DELETE setting is on, account deletion is synced before
                // the schedule time is stored. Neither call is wrapped in try, so an exception
                // from either leaves the method.
                boolean isAgentAccDelete = PMPUtils.isSettingEnabled( "AGENT_ACCOUNT_DELETE");
                if(isAgentAccDelete)
                {
                    AgentUtil.agentAccountDeleteSync(resourceId,username,ipAddress);
                }
                AgentUtil.modifyUserAddScheduleTime(resourceId,userScheduleTime,false);
                break;
            case "updateChangeConfigurationJobStatus":
                // Only operationId is required. value follows the same exact-"0" success rule as
                // the listener cases.
                if(!detailsJson.has("operationId"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                isJobSuccess = "-1";
                if(detailsJson.has("value")){
                    isJobSuccess = detailsJson.getString("value");
                }
                operationId = detailsJson.getLong("operationId");
                resourceId = agent.getResourceId();
                isSuccess = "0".equals(isJobSuccess);
                try{
                    AgentResourceOperationHandler.setChangeConfigurationJobStatus(operationId,resourceId,username,ipAddress,isSuccess);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                    response = Response.status(Response.Status.OK).entity(output).build(); 
                }
                catch(Exception ex){
                    LOGGER.log(Level.SEVERE,"Exception occured in Update Agent Configuration job status {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
            // Same shape as the configuration job status case above, but records a module change
            // job.
            case "updateChangeModuleJobStatus":
                if(!detailsJson.has("operationId"))
                {
                    message = I18NUserUtil.getMsg("agent.operationid.notfound");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                }
                isJobSuccess = "-1";
                if(detailsJson.has("value")){
                    isJobSuccess = detailsJson.getString("value");
                }
                operationId = detailsJson.getLong("operationId");
                resourceId = agent.getResourceId();
                isSuccess = "0".equals(isJobSuccess);
                try{
                    AgentResourceOperationHandler.setChangeModuleJobStatus(operationId,resourceId,username,ipAddress,isSuccess);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.success");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                    response = Response.status(Response.Status.OK).entity(output).build(); 
                }
                catch(Exception ex){
                    LOGGER.log(Level.SEVERE,"Exception occured in Update Agent Module job status {0}",ex);
                    message = I18NUserUtil.getMsg("agent.updatejobstatus.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                break;
            // Removes the matching ELEVATE entries from Ptrx_ResourceAgentOperation, then writes
            // the audit. No key is checked for presence here, so a missing ACCOUNTNAME,
            // SuccessGrps or ErrorGrps throws out of the method.
            case "completeElevateJob":
                String tableName = "Ptrx_ResourceAgentOperation";
                Column criCol=new Column(tableName,"AGENT_ID");
                Column operType = new Column(tableName,"OPERATIONTYPE");
                Column loginName = new Column(tableName,"LOGINNAME");
                // Matches rows whose AGENT_ID is this agent, whose OPERATIONTYPE is "ELEVATE" and
                // whose LOGINNAME is the request's ACCOUNTNAME.
                Criteria criteria = (new Criteria(criCol, agent.getAgentId(), 0)).and(operType, "ELEVATE", 0);                    
                criteria = criteria.and(loginName, detailsJson.getString("ACCOUNTNAME"), 0);                             
                // The delete runs before any audit call, so the matching rows are already gone if
                // an audit call then throws.
                PersistenceHandler.delete(criteria);
                // Only the presence of the NoGroupElevate key matters, not its value. When it is
                // present, a failed-elevation audit is written and the group arrays are never
                // read.
                if(detailsJson.has("NoGroupElevate")){
                    PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountElevatedFailed, I18NUtil.getMsg("java.agent.elevation.nogroups"), null, 25);                                                  
                }
                else{
                    // Each array is joined with commas, for example ["Admins","Ops"] gives
                    // "Admins,Ops". An empty array gives "".
                    String successfulGrps = String.join(",",detailsJson.getJSONArray("SuccessGrps").toList().stream().map(Object::toString).toArray(String[]::new));                                                    
                    String errorGrps = String.join(",",detailsJson.getJSONArray("ErrorGrps").toList().stream().map(Object::toString).toArray(String[]::new));
                    // There are three outcomes: no error groups means full success; error groups
                    // with no successful groups means failure; both means partial. If both arrays
                    // are empty, the first branch wins and a success audit is written with an
                    // empty group list.
                    if(errorGrps.isEmpty()){
                        PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountElevated, I18NUtil.getMsg("java.agent.elevation.groups", new String[] { successfulGrps}), null, 25);                                                  
                    }
                    else if(successfulGrps.isEmpty()){
                        PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountElevatedFailed, I18NUtil.getMsg("java.agent.elevationfailed.groups", new String[] { errorGrps}), null, 25);                                                  
                    }
                    else{
                        // For a partial result, the success text and the failure text are joined
                        // by a single space in one audit entry.
                        PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountPartiallyElevated, I18NUtil.getMsg("java.agent.elevation.groups", new String[] { successfulGrps}) +" "+I18NUtil.getMsg("java.agent.elevationfailed.groups", new String[] { errorGrps}), null, 25); 
                    }
                }
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
                response = Response.status(Response.Status.OK).entity(output).build(); 
                break;
            case "completeDelegateJob":
                // Same group classification as completeElevateJob, but with the revocation audit
                // types. There is no table delete and no NoGroupElevate check, so both arrays must
                // be present.
                String successfulGrps = String.join(",",detailsJson.getJSONArray("SuccessGrps").toList().stream().map(Object::toString).toArray(String[]::new));                                                    
                String errorGrps = String.join(",",detailsJson.getJSONArray("ErrorGrps").toList().stream().map(Object::toString).toArray(String[]::new));
                if(errorGrps.isEmpty()){
                    PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountElevationRevoked, I18NUtil.getMsg("java.agent.delegation.groups", new String[] { successfulGrps}), null, 25);                                                  
                }
                else if(successfulGrps.isEmpty()){
                    PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountElevationRevokedFailed, I18NUtil.getMsg("java.agent.delegationfailed.groups", new String[] { errorGrps}), null, 25);                                                  
                }
                else{
                    PersistenceHandler.userAudit(agent.getUser(), detailsJson.getString("ACCOUNTNAME"), agent.getAgentName(),AuditConstants.userAgentAccountPartiallyDelegated, I18NUtil.getMsg("java.agent.delegation.groups", new String[] { successfulGrps}) +" "+I18NUtil.getMsg("java.agent.delegationfailed.groups", new String[] { errorGrps}), null, 25); 
                }
                // Replies with an empty message, unlike completeElevateJob, which sends the
                // current message.
                output = PMPAPIUtil.getInstance().getResponse(true, operationName,"",true);
                response = Response.status(Response.Status.OK).entity(output).build(); 
                break;
            // An unrecognized operationType gets 404 with the invalid-operation message.
            default:
                message = I18NUserUtil.getMsg("agent.updatejobstatus.operationtype.isinvalid");
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                response = Response.status(Response.Status.NOT_FOUND).entity(output).build();
        }   
        return response;
    }
    
    /**
     * Handles file downloads by type. For "listener", four keys are checked in order, and the
     * request's parameters and pre-command must exactly match the stored ones before the file is
     * streamed into servletResponse. "conf" returns a null Response. Any other type, or a missing
     * file, gets status 1000 with a plain-text failure message. Exceptions are logged, not
     * rethrown, and the input stream is closed in finally on every path.
     */
    public static Response downloadFile(Agent agent,JSONObject inputDataAsJson, String ipAddress,String username,String fileType,HttpServletResponse servletResponse) throws Exception
    {
        Response response = null ;
        String output="";
        String fileName=null;
        String operationName="download-file";
        InputStream fileInputStream=null;
        JSONObject detailsJson=PMPAPIJSONUtil.getInstance().getDetails(inputDataAsJson);
        String message=I18NUserUtil.getMsg("agent.updatejobstatus.failed");
        try{
          switch(fileType){
              case "listener" :
                    if(!detailsJson.has("listenerId"))
                    {
                        message = I18NUserUtil.getMsg("agent.listenerid.notfound");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    if(!detailsJson.has("listenerName"))
                    {
                        message = I18NUserUtil.getMsg("agent.listenername.notfound");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    if(!detailsJson.has("listenerParams"))
                    {
                        message = I18NUserUtil.getMsg("agent.listenerparams.notfound");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    if(!detailsJson.has("listenerPrecommand"))
                    {
                        message = I18NUserUtil.getMsg("agent.listenerprecommand.notfound");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    Long listenerId = detailsJson.getLong("listenerId");
                    String requestParams = detailsJson.getString("listenerParams");
                    String requestPreCommand = detailsJson.getString("listenerPrecommand");
                    // The stored values are looked up by the listener id as a string. They are
                    // both the reference for the checks below and the values sent back as headers.
                    String params = ListenerUtil.getListenerParameter(""+listenerId);
                    String preCommand = ListenerUtil.getListenerPreComand(""+listenerId);
                    String listenerName = ListenerUtil.getListenerName(""+listenerId);
                    // A request value that differs from the stored one, even only by whitespace or
                    // case, ends the download with a 404 before any file is opened.
                    if((requestParams != null && !requestParams.equals(params)))
                    {
                        message = I18NUserUtil.getMsg("agent.listenerparam.different");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    if((requestPreCommand != null && !requestPreCommand.equals(preCommand)))
                    {
                        message = I18NUserUtil.getMsg("agent.listenerprecommand.different");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                    // A null stream means nothing is stored for this listener, which takes the
                    // status 1000 branch.
                    fileInputStream = PMPUtils.getListenerFile(listenerId);
                    if(fileInputStream != null)
                    {
                        // Resetting clears anything already buffered in the servlet response, so
                        // only the file and the headers set below are sent.
                        servletResponse.reset();
                        OutputStream outputStream = servletResponse.getOutputStream();
                        // The extension check is case-sensitive. For example, "agent.exe" is sent
                        // as application/octet-stream, while "AGENT.EXE" or "run.sh" is sent as
                        // text/plain.
                        if(listenerName!=null && (listenerName.endsWith(".exe") || listenerName.endsWith(".bin") || listenerName.endsWith(".ps1")))
                        {
                            servletResponse.setContentType("application/octet-stream");
                        }
                        else {
                            servletResponse.setContentType("text/plain");
                        }
                        servletResponse.setContentLength(fileInputStream.available());
                        servletResponse.setHeader("Content-Disposition", "attachment; filename=\""+listenerName+"\"");
                        // The stored parameters and pre-command travel as response headers, so the
                        // agent gets them with the file in one reply.
                        servletResponse.setHeader("Parameters", params);
                        servletResponse.setHeader("Pre-Command", preCommand);
                        // Copies the stream in 2048-byte chunks until read returns 0 or -1.
                        byte[] buffer = new byte[2048];
                        int numBytesRead;
                        while ((numBytesRead = fileInputStream.read(buffer)) > 0)
                        {
                            outputStream.write(buffer, 0, numBytesRead);
                        }
                        // The body is already written to the servlet output stream, so the
                        // still-null Response is returned.
                        return response;
                    }
                    else 
                    { 
                        response = Response.status(1000).entity(PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE)
                                     .type("text/plain").build();
                        return response; 
                    }
                 
              case "conf":
                  return response;
              default:
                  response = Response.status(1000).entity(PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE)
                          .type("text/plain").build();
                  return response;
            }
        }
        catch(Exception ex)
        {
             // The exception is logged and not rethrown, so the method falls through and returns
             // whatever response holds, which may be null.
             LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
        }
        finally 
        {
            // The finally block also runs for the early returns inside the try, so the listener
            // stream is closed on every path that opened it.
            if(fileInputStream != null)
            {
               fileInputStream.close();
            }
        }
        return response ;
    }
    
    /**
     * Generates passwords from the password policy of the agent's resource. It is all or nothing:
     * any failed generation discards the whole batch and returns 500, and on success all passwords
     * come back in one JSON list. A missing or out-of-range count gives 400 before any lookup is
     * made.
     */
    public static Response getInitialPasswords(Agent agent, JSONObject inputData, String ipAddress, String userName) throws Exception {
        String operationName = "get-initial-passwords";
        
        JSONObject detailsJson = PMPAPIJSONUtil.getInstance().getDetails(inputData);
        
        // Validate required parameters
        if (!detailsJson.has("count")) {
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "Password count not provided in request", false);
            return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
        }
        
        // This read happens outside the try block, so a non-integer count throws out of the method
        // instead of returning 400.
        int passwordCount = detailsJson.getInt("count");
        // Accepts 1 to 100 inclusive. For example, 0 and 101 are rejected, while 1 and 100 pass.
        if (passwordCount <= 0 || passwordCount > 100) {
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "Password count must be between 1 and 100", false);
            return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
        }
        
        try {
            // Resource associated with the agent
            Long resourceId = agent.getResourceId();
            // -1 marks an agent with no resource. The Long is unboxed for this comparison.
            if (resourceId == -1L) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "Resource not associated with agent", false);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
            
            ResourceDetails resourceDetails = ResourceUtils.getResourceDetails(resourceId, (byte)0);
            // Either a missing resource or a resource with no policy id gives the same 400
            // message.
            if (resourceDetails == null || resourceDetails.getPolicyId() == null) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "No password policy configured for resource", false);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
            
            Long policyId = resourceDetails.getPolicyId();
            
            // Generate passwords using the password generator
            List<String> generatedPasswords = new ArrayList<>(passwordCount);
            // Each password is generated separately from the same policy id, so count 5 means five
            // calls.
            for (int i = 0; i < passwordCount; i++) {
                String generatedPassword = PasswordGenerator.generatePassword(policyId);
                // A null result or the text "unknown", in any case, counts as a failure for the
                // whole request.
                if (generatedPassword == null || "unknown".equalsIgnoreCase(generatedPassword)) {
                    String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "Failed to generate passwords", false);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
                }
                generatedPasswords.add(generatedPassword);
            }
            
            // Return the generated passwords as a JSON response
            String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, generatedPasswords, "Passwords generated successfully");
            return Response.status(Response.Status.OK).entity(output).build();
            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error generating initial passwords for agent", ex);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, "Error generating passwords", false);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }
}
