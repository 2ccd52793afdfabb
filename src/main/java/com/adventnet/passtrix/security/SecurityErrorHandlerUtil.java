/*
 * Turns the security-filter failure recorded on a servlet request into one localized 400 error
 * sentence. The single static method reads the IAMSecurityException and the matched ActionRule
 * from request attributes. It picks a message key by error code and fills in the parameter name
 * and the rule's limits. If that gives nothing, it falls back to two authorization attributes and
 * then to the raw code. The result is prefixed with a common localized lead-in, and any exception
 * inside returns the container's own error message instead.
 */
package com.adventnet.passtrix.security;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class SecurityErrorHandlerUtil {
     public static String handle400ErrorMessage(HttpServletRequest request) {
        try {
            String errCode=null;
            String errMsg=null;
            // The exception is looked up under its class name; when it is absent, only the
            // authorization attributes further down can supply a message.
            IAMSecurityException iamEx=(IAMSecurityException)request.getAttribute(IAMSecurityException.class.getName());
            if (iamEx != null) {
                ActionRule actionRule=(ActionRule)request.getAttribute("urlrule");
                String paramName="";
                Integer minLen=null,maxLen=null,maxOcc=null;
                String dataType=null;
                // Limits stay null and paramName stays empty when the rule or parameter name is
                // missing, so the length and occurrence messages then receive null arguments.
                if(actionRule != null && iamEx.getParameterName() != null) {
                    ParameterRule paramRule = actionRule.getParameterRule(iamEx.getParameterName());
                    if (paramRule != null) {
                        minLen = paramRule.getMinLength();
                        maxLen = paramRule.getMaxLength();
                        dataType = paramRule.getDataType();
                        maxOcc = paramRule.getMaxOccurrences();
                    }
                    paramName = iamEx.getParameterName();
                }
                errCode = iamEx.getErrorCode();
                // XSS_DETECTED, like REMOTE_IP_LOCKED further down, passes the bare error code
                // through instead of a localized text.
                if("XSS_DETECTED".equals(errCode)){
                    errMsg = errCode;
                }
                else if("MORE_THAN_MAX_LENGTH".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_content_more_than_max_len",paramName,maxLen);
                }else if("MORE_THAN_MAX_OCCURANCE".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_content_more_than_max_occurance",paramName,maxOcc);
                }else if("UNABLE_TO_PARSE_DATA_TYPE".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_content_unable_to_parse_data",paramName);
                }else if("INVALID_FILE_EXTENSION".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_file_extension");
                }else if("FILE_SIZE_MORE_THAN_ALLOWED_SIZE".equals(errCode)){
                    ArrayList<IAMSecurityException.ErrorInfo> errorsAsList = iamEx.getErrorsList();
                    long fileSize = 0;
                    // Only the first ErrorInfo's file size is reported; an empty list reports 0.
                    if(errorsAsList.size() > 0){
                        fileSize = errorsAsList.get(0).getFileSize();
                    }
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_file_size_more_than_allowed",fileSize);
                }else if("POST_ONLY_URL".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("jsp.400.post_only_url");
                }else if("DATATYPE_NOT_MATCHED".equals(errCode) || "LESS_THAN_MIN_LENGTH".equals(errCode)
                        || "LESS_THAN_MIN_OCCURANCE".equals(errCode) || "PATTERN_NOT_MATCHED".equals(errCode)) {
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_pattern_not_matched",paramName);

                    // Of the four codes sharing this message, only a data type mismatch is also
                    // written to the user audit, with the remote host, the logged-in user name and
                    // the already localized message as detail.
                    if("DATATYPE_NOT_MATCHED".equals(errCode)){
                        String ipAddr = ClientUtil.getRemoteHost(request);
                        String loginUserName = PasstrixliteUtil.getUserName(request);
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUserName, ipAddr, AuditConstants.accessForbidden, errMsg);
                    }
                }else if("UNAUTHORISED".equals(errCode)){
                    errMsg = I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden");
                }else if("URL_ACTION_PARAM_MISSING".equals(errCode) || "URL_RULE_NOT_CONFIGURED".equals(errCode)) {
                    errMsg = I18NUserUtil.getMsg("jsp.400.invalid_url_not_configured");
                }else if("REMOTE_IP_LOCKED".equals(errCode)){
                    errMsg = errCode;
                }else if("EXTRA_KEY_FOUND_IN_JSON".equals(errCode)){
                   // These two branches use getI18NMsg, while every other branch uses getMsg.
                   errMsg=I18NUserUtil.getI18NMsg("java.400.extra_key_found");
                }else if("EXTRA_PARAM_FOUND".equals(errCode)){
                   errMsg=I18NUserUtil.getI18NMsg("java.400.extra_param_found");
                }else{
                    // Codes not listed above fall back to the exception's own message, which may
                    // be null and then reach the fallbacks below.
                    errMsg = iamEx.getMessage();
                }
            }
            // The fallbacks apply only while errMsg is still null, tried in the order
            // AUTHORIZATION_ERROR, SCOPE_AUTHORIZATION_ERROR, then errCode.
            if(errMsg == null && request.getAttribute("AUTHORIZATION_ERROR") != null) {
                errMsg = (String)request.getAttribute("AUTHORIZATION_ERROR");
            }
            else if(errMsg == null && request.getAttribute("SCOPE_AUTHORIZATION_ERROR") != null) {
                errMsg = (String)request.getAttribute("SCOPE_AUTHORIZATION_ERROR");
            }else{
                if(errMsg == null) {
                    errMsg = errCode;
                }
            }
            // If every source was null, string concatenation appends the text "null" after the
            // lead-in.
            errMsg = I18NUserUtil.getMsg("jsp.CSSError.pAn_error_when_processing_the")+errMsg;
            return errMsg;
        } catch (Exception exp) {
            String errorMessage = (String) request.getAttribute("javax.servlet.error.message");
            return errorMessage;
        }
    }
}
