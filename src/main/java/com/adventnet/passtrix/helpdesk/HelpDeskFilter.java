/*
 * Serves helpdesk and ticketing-system administration calls as a single JSON endpoint over both
 * GET and POST. parse first flattens each request into a Hashtable holding its parameters plus the
 * caller's user name, remote host and user id. The requestType parameter then picks one branch,
 * which hands either that table or individual raw parameters to HelpDeskIntegrationUtil or
 * HelpDeskUtil. Whatever JSONObject the branch yields is written back as the UTF-8 response body.
 * Any exception along the way is logged and ends the request without writing a body.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HelpDeskFilter extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(HelpDeskFilter.class.getName());

    /**
     * Parameter names that may carry several values: parse stores these as String[] from
     * AuthorizationUtil.getParameterValues, while every other name keeps only its first value.
     */
    public static final List<String> ARRAY_PARAMS = Arrays.asList("emailList", "selUsers", "remUsers", "selUserGrps", "remUserGrps", "GROUPID");

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        getMethod(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        getMethod(request, response);
    }


    /**
     * Both doGet and doPost call this, so both verbs reach the same dispatch. Content type and
     * encoding are set before anything is written, so the body goes out as UTF-8 JSON.
     */
    protected void getMethod(ServletRequest request, ServletResponse response ) throws IOException, ServletException {
        try {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            
            httpResponse.setContentType("application/json");
            httpResponse.setCharacterEncoding("UTF-8");

            String requestType = httpRequest.getParameter("requestType");

            String appName = "";
            String loginUser = PasstrixliteUtil.getUserName(httpRequest);
            String ipAddress = ClientUtil.getRemoteHost(httpRequest);
            Long userId = PersistenceHandler.getUserId(httpRequest);
            // Starts empty, so when requestType is absent the switch is skipped and the body
            // written is just {}.
            JSONObject json = new JSONObject();

            Hashtable requestParams = parse(httpRequest);

            // An empty table means either no parameters or a failed parse. Forcing the type to -1
            // routes the request to the default branch, so the reply is a Wrong Request message
            // rather than an action on missing input.
            if (requestParams.isEmpty()) {
                requestType = "-1";
            }

            if (requestType != null) {
                switch (requestType) {
                    case "enableTicketingSystem":
                        userId = PersistenceHandler.getUserId(httpRequest); 
                        json = HelpDeskIntegrationUtil.enableTicketingSystem(requestParams, loginUser, ipAddress, userId);
                        break;

                    case "disableTicketingSystem":
                        appName = httpRequest.getParameter("APPNAME");
                        userId = PersistenceHandler.getUserId(httpRequest); 
                        boolean removeIntegration = Boolean.parseBoolean(httpRequest.getParameter("removeIntegration"));
                        boolean clearConfig = Boolean.parseBoolean(httpRequest.getParameter("clearConfig"));
                        // clearConfig takes precedence: when it is true the stored configuration
                        // is removed and removeIntegration is ignored. A missing or non-"true"
                        // flag parses as false.
                        if (clearConfig) {
                            json = HelpDeskIntegrationUtil.removeHelpdeskConfigurations(appName, loginUser, ipAddress, clearConfig);
                        } else {
                            json = HelpDeskIntegrationUtil.disableTicketingSystem(appName, loginUser, ipAddress, userId, removeIntegration);
                        }
                        break;

                    case "addAdvancedHelpDeskConfig":
                        json = HelpDeskUtil.addAdvancedHelpDeskConfig(requestParams, loginUser, ipAddress);
                        break;

                    case "saveFilterColumns":
                        appName = httpRequest.getParameter("APPNAME");
                        String selectedColumnIds = httpRequest.getParameter("SELECTEDCOLUMNS");
                        String isSelected = httpRequest.getParameter("ISSELECTIVE");
                        json = HelpDeskUtil.saveFilterColumns(appName, selectedColumnIds, isSelected, loginUser, ipAddress);
                        break;

                    case "testTSConfig":
                        json = HelpDeskUtil.testTSConfig(requestParams);
                        break;

                    case "populateHelpDeskColumns":
                        json = HelpDeskUtil.populateHelpDeskColumnsAsJson(requestParams);
                        break;

                    case "customImplementationStatusChange":
                        userId = PersistenceHandler.getUserId(httpRequest);
                        String approveType = request.getParameter("APPROVAL");
                        // A missing or non-numeric IMPLID makes parseLong throw; the outer catch
                        // takes it and the response stays empty.
                        Long implId = Long.parseLong(request.getParameter("IMPLID"));

                        json = HelpDeskUtil.changeCustomImplStatus(implId, userId, approveType, loginUser, ipAddress);
                        // The status change reports which helpdesk it touched. Only for the Others
                        // app is the app enabled afterwards, and only once
                        // isHelpDeskOthersImplApproved reports approval.
                        String hdAppName = (String) json.get("appName");
                        if ("Others".equals(hdAppName)) {
                            boolean result = HelpDeskUtil.isHelpDeskOthersImplApproved("Others");
                            if (result) {
                                HelpDeskIntegrationUtil.enableHelpDeskApp(hdAppName, loginUser, ipAddress);
                            }
                        }
                        break;
                        
                    case "saveSDPODRefreshAndAccessTokens":
                        String grantToken = request.getParameter("grantToken");
                        String accountsDc = request.getParameter("accountsDc");
                        json = HelpDeskIntegrationUtil.generateSDPODRefreshAndAccessTokens(accountsDc, grantToken, loginUser, ipAddress);
                        break;  
                        
                    case "saveJiraAccessToken":
                        String authorizationCode = request.getParameter("code");
                        json = HelpDeskIntegrationUtil.generateJiraAccessToken(authorizationCode, loginUser, ipAddress);
                        break;  
                    
                    case "helpDeskMandatoryCheck":
                        // Resource and account ids must be numeric, because their names are looked
                        // up through Long.parseLong before the authorization check runs.
                        String resourceId = AuthorizationUtil.getParameter(request, "resourceId");
                        String accountId = AuthorizationUtil.getParameter(request, "accountId");
                        String resourceName = PersistenceHandler.getResourceName(Long.parseLong(resourceId));
                        String accountName = PMPUtils.getAccountName(Long.parseLong(accountId));
                        String passwordId = request.getParameter("passwordId");
                        Byte helpdeskStatusValue;
                        helpdeskStatusValue = AuthorizationUtil.retrievingHelpdeskAuthorizationResult(
                                httpRequest, accountId, passwordId, accountName, resourceName);

                        // success is true when no status comes back or when the status equals the
                        // mandatory validation level; any other byte value gives false.
                        json.put("success", helpdeskStatusValue == null
                                || helpdeskStatusValue.byteValue() == HelpDeskUtil.HelpDeskEntities.HELPDESK_REQUIRED_VALIDATION_MANDATORY.validationLevel);
                        
                    break;  
                    
                    case "helpDeskIntegrateAdvancedImplConf":
                        String subReqType = request.getParameter("subType");
                        String hdName = request.getParameter("HelpDesk");
                        // Stays false for any subType other than enable or disable, so an unknown
                        // subType reports failure without calling either method.
                        boolean result = false;
                        if ("enable".equals(subReqType)){
                            result = HelpDeskUtil.enableHelpDeskAdvancedConf(hdName, loginUser, ipAddress);
                        } else if("disable".equals(subReqType)) {
                            result = HelpDeskUtil.disableHelpDeskAdvancedConf(hdName, loginUser, ipAddress);
                        }
                        json.put("success", result);
                        
                        break;
                    
                    case "checkApprove":
                        appName = request.getParameter("helpdeskName");
                        // Reuses the result variable declared in the previous case, since all
                        // cases of a switch share one scope.
                        result = HelpDeskUtil.checkApprove(appName);
                        json.put("success", result);

                        break;

                    case "disableHelpDeskResGroup":
                        boolean status = HelpDeskUtil.updateResGroupHelpDeskDisable(requestParams, loginUser, ipAddress, userId);
                        // Starts with the failure text and swaps in the success text only when the
                        // update returns true, so success and message always agree.
                        String message = I18NUserUtil.getMsg("jsp.admin.HelpDeskResGroupDisable_Failure_Message");
                        if (status) {
                            message = I18NUserUtil.getMsg("jsp.admin.HelpDeskResGroupDisable_Success_Message");
                        }
                        json.put("success", status);
                        json.put("message", message);

                        break;

                    case "helpDeskResetCheckCertificate":
                        json = HelpDeskUtil.helpDeskResetCheckCertificate(requestParams, loginUser, ipAddress, userId);
                        break;
                    // Reached for any unknown requestType and for the -1 forced above when parsing
                    // yields nothing.
                    default:
                        json.put("message", "Wrong Request");
                        break;
                }
            }

            // Written once after the switch, so every branch shares this output path. An exception
            // before this point skips the write entirely.
            response.getWriter().write(json.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Builds the parameter table that most branches receive. On any failure it returns an empty
     * table instead of throwing.
     */
    private Hashtable parse(HttpServletRequest request) throws Exception {
        Hashtable parsedParameters = new Hashtable();
        try {
            request.getParameterMap().forEach((key, values) -> {
                if (ARRAY_PARAMS.contains(key)) {
                    String[] valueArr = AuthorizationUtil.getParameterValues(request, key);
                    parsedParameters.put(key, valueArr);
                } else {
                    // Names outside ARRAY_PARAMS keep only their first value; for example
                    // APPNAME=a&APPNAME=b stores "a".
                    parsedParameters.put(key, values[0]);
                }
            });

            // These are added after the request parameters, so the server-derived values overwrite
            // any request parameter named userName, ipAddress or userId.
            parsedParameters.put("userName", PasstrixliteUtil.getUserName(request));
            parsedParameters.put("ipAddress", ClientUtil.getRemoteHost(request));
            // If no user id is found, toString() throws here. Like any other failure in this
            // method, that is caught and an empty table is returned, which getMethod turns into
            // the Wrong Request reply.
            parsedParameters.put("userId", PersistenceHandler.getUserId(request).toString());
            return parsedParameters;
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in parsing the request", ex);

            return new Hashtable();
        }
    }
}
