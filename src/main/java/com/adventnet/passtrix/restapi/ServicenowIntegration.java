/*
 * Turns an external application's PAM integration on, off, or removes it, and links that
 * application's users to local user ids. App settings are stored in Ptrx_IntegrationAppDetails
 * under the APP_NAME header, which defaults to SERVICENOW. User links are stored in
 * Ptrx_AppIntegrationUserInfo under APPUSERID. Each handler first changes the database and then
 * writes an audit entry. In MSP mode the thread-local organization is taken from the ORG_NAME
 * header before auditing, so the entry is recorded under that organization. A failed audit is
 * rethrown, so the database change may already be committed when an error is reported.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

@Path("/{outputformat}/v1/servicenow")
public class ServicenowIntegration {
    private static Logger logger = Logger.getLogger(ServicenowIntegration.class.getName());
    @Context HttpServletRequest request;
    private static final String APPNAME = "APP_NAME";
    private static final String APP_USER_NAME = "APP_USER_NAME";
    /**
     * Both messages are resolved once at class initialization, so every audit entry uses the same
     * text for the life of the class.
     */
    private static final String AUDIT_REASON = I18NUtil.getMsg("java.AppGatewayAction.NA");
    private static final String AUDIT_LABEL = I18NUtil.getMsg("java.AuditConstants.servicenow.integration");
    
    @POST
    @Path("/enablepamintegration")
    public String enablepamintegration(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String jsonInputString ) throws Exception{
        String operation="ENABLE_PAM_INTEGRATION";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        // Only a missing header falls back to SERVICENOW; an empty value is used as the app name,
        // unlike disablepamintegration.
        String appName = request.getHeader("APP_NAME") == null ? "SERVICENOW" : request.getHeader("APP_NAME");
        // A new row stores "-" as APPTOKEN and '-' as SALT; this handler reads no token from the
        // request.
        String authToken = "-";
        String appUrl = request.getHeader("URL");
        String orgLoginUrlName = request.getHeader("ORG_NAME");
        boolean isJson = true;
        String userName = PMPUtils.getUserName(userId);
        try {
            // This selects the integration row whose APPNAME equals appName. An absent table in
            // the result means no row exists yet.
            Criteria cri = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject configDO = PasstrixliteUtil.getPersistence().get("Ptrx_IntegrationAppDetails", cri);
            Boolean isSuccess;
            // First call for this app: a row is inserted already enabled and owned by the calling
            // user, and isSuccess is true whenever the add does not throw.
            if (!configDO.containsTable("Ptrx_IntegrationAppDetails")) {
                DataObject dataObject = PersistenceHandler.getNewDO();
                Row actionRow = new Row("Ptrx_IntegrationAppDetails");
                actionRow.set("APPNAME", appName);
                actionRow.set("APPURL", appUrl);
                actionRow.set("APPTOKEN", authToken);
                actionRow.set("SALT", '-');
                actionRow.set("USERID", userId);
                actionRow.set("ISINTEGRATIONENABLED", Boolean.TRUE);
                dataObject.addRow(actionRow);
                PasstrixliteUtil.getPersistence().add(dataObject);
                isSuccess=true;
            } else{
                // An existing row only has ISINTEGRATIONENABLED set to true; its URL, token and
                // owner stay as they are.
                isSuccess = enableOrDisablePamIntegrationInDb(appName, Boolean.TRUE);
            }
            String appUserName=request.getHeader("APP_USER_NAME");
            String appUserid=request.getHeader("APP_USER_ID");
            try { 
                if (MSPUtil.isMSPEnabled) {
                    // -1 means no organization matched ORG_NAME; the thread-local context is then
                    // left unchanged before the audit.
                    long organizationId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName); 
                    if (organizationId != -1) {
                        // These thread-local values must be set before resourceAudit so the audit
                        // entry is written with the organization filter applied.
                        PMPThreadLocal.setSkipOrganizationFilter("false");
                        PMPThreadLocal.setOrganization(Long.toString(organizationId));
                        boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
                        PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));

                    }

                }
                PersistenceHandler.resourceAudit(AUDIT_LABEL, userName, userName, null, AuditConstants.enablePamIntegInServicenow, AUDIT_REASON);

            } catch (Exception e) {

                // The outer catch logs this and rethrows it, so enable failures reach the JAX-RS
                // runtime instead of returning a failure body.
                throw new RuntimeException(e);

            }
            // The user link is written after the audit, and failures inside updateUserInfoInTable
            // are only logged, so they do not change the response.
            updateUserInfoInTable(userId,appUserName,appUserid);
            return PMPAPIUtil.getInstance().getResponse(isJson,operation,AuditConstants.enablePamIntegInServicenow,isSuccess);
        } catch (Exception ex) {
             logger.log(Level.SEVERE, ex.getMessage(), ex);
             throw new RuntimeException(ex);
        }
    }
    
    @POST
    @Path("/disablepamintegration")
    public String disablepamintegration(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String jsonInputString ) throws Exception{
        String operation="DISABLE_PAM_INTEGRATION";
        boolean isJson = true;
        try {
            // A missing or empty APP_NAME header both resolve to SERVICENOW.
            String appName = request.getHeader("APP_NAME") == null || request.getHeader("APP_NAME").isEmpty()? "SERVICENOW" : request.getHeader("APP_NAME");
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            // If no row matches, the helper catches the resulting exception and returns false, and
            // the audit is still written.
            Boolean isSuccess = enableOrDisablePamIntegrationInDb(appName,Boolean.FALSE);
            String orgLoginUrlName = request.getHeader("ORG_NAME");
            String userName = PMPUtils.getUserName(userId);
            try {
                if (MSPUtil.isMSPEnabled) {
                    long organizationId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
                    if (organizationId != -1) {
                        PMPThreadLocal.setSkipOrganizationFilter("false");
                        PMPThreadLocal.setOrganization(Long.toString(organizationId));
                        boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
                        PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));

                    }

                }
                PersistenceHandler.resourceAudit(AUDIT_LABEL, userName, userName, null, AuditConstants.disablePamIntegInServicenow, AUDIT_REASON);

            } catch (Exception e) {

                throw new RuntimeException(e);

            }
return PMPAPIUtil.getInstance().getResponse(isJson,operation,AuditConstants.disablePamIntegInServicenow,isSuccess);
        } catch (Exception ex) {
             logger.log(Level.SEVERE, ex.getMessage(), ex);
             // Any exception, including a failed audit, gives a failure body built with
             // PASSWORD_FAILURE_MESSAGE and success false.
             return PMPAPIUtil.getInstance().getResponse(isJson, operation, PMPAPIConstants.PASSWORD_FAILURE_MESSAGE, false);

        }
    }
    
    @POST
    @Path("/deletepamintegration")
    public String deletepamintegration(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String jsonInputString ) throws Exception{
        String operation="DELETE_PAM_INTEGRATION";
        boolean isJson = true;
        try {
            String appName = request.getHeader("APP_NAME")==null ? "SERVICENOW" : request.getHeader("APP_NAME");
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            Criteria cri = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject configDO = PasstrixliteUtil.getPersistence().get("Ptrx_IntegrationAppDetails", cri);
            // This takes the first matching row; deleting it from the DataObject and then calling
            // update persists the removal. If no row exists, the outer catch returns the failure
            // body.
            Row deleteRow = configDO.getRow("Ptrx_IntegrationAppDetails");
            configDO.deleteRow(deleteRow);
            PasstrixliteUtil.getPersistence().update(configDO);
            String orgLoginUrlName = request.getHeader("ORG_NAME");
            String userName = PMPUtils.getUserName(userId);
            try { 
                if (MSPUtil.isMSPEnabled) {
                    long organizationId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName); 
                    if (organizationId != -1) {
                        PMPThreadLocal.setSkipOrganizationFilter("false");
                        PMPThreadLocal.setOrganization(Long.toString(organizationId));
                        boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
                        PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));

                    }

                }
                PersistenceHandler.resourceAudit(AUDIT_LABEL, userName, userName, null, AuditConstants.deletePamIntegInServicenow, AUDIT_REASON);

            } catch (Exception e) {

                throw new RuntimeException(e);

            }

// Once this line is reached, success is always reported as true.
return PMPAPIUtil.getInstance().getResponse(isJson,operation,AuditConstants.deletePamIntegInServicenow,Boolean.TRUE);
        } catch (Exception ex) {
             logger.log(Level.SEVERE, ex.getMessage(), ex);
             return PMPAPIUtil.getInstance().getResponse(isJson, operation, PMPAPIConstants.PASSWORD_FAILURE_MESSAGE, false);

        }
    }
    
    /**
     * This sets ISINTEGRATIONENABLED on the first row matching appname and returns true only after
     * the update is stored; any exception is logged and gives false.
     */
    private Boolean enableOrDisablePamIntegrationInDb(String appname,Boolean enablePamInteg){
        Boolean isSuccess = Boolean.FALSE;
        try {
            Criteria cri = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appname, 0);
            DataObject configDO = PasstrixliteUtil.getPersistence().get("Ptrx_IntegrationAppDetails", cri);
            Row updateRow = configDO.getRow("Ptrx_IntegrationAppDetails");
            updateRow.set("ISINTEGRATIONENABLED", enablePamInteg);
            configDO.updateRow(updateRow);
            PasstrixliteUtil.getPersistence().update(configDO);
            isSuccess = true;
        }catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return isSuccess;
        
    }
    
    /**
     * This returns nothing, so callers get no success or failure signal; exceptions are only
     * logged at SEVERE.
     */
    @POST
    @Path("/updateUserConfig")
    public void updateUserInfo(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String jsonInputString){
        try {
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            // A missing APP_USER_NAME header stores SERVICENOW as the app user name; APP_USER_ID
            // is used as given.
            String appUserName =request.getHeader("APP_USER_NAME")==null ? "SERVICENOW" : request.getHeader("APP_USER_NAME");
            String appUserid = request.getHeader("APP_USER_ID");
            updateUserInfoInTable(userId,appUserName,appUserid);
            }catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Upserts the app-user mapping keyed by APPUSERID, always under the app row whose APPNAME is
     * SERVICENOW. If that row is absent nothing is written. An existing mapping gets a new USERID
     * and APPUSERNAME but keeps its APPID. A new mapping copies APPID from the app row.
     */
    private void updateUserInfoInTable(Long userId,String appUserName,String appUserid){
        try {
            Criteria cri = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), "SERVICENOW", 0);
            DataObject configDO = PasstrixliteUtil.getPersistence().get("Ptrx_IntegrationAppDetails", cri);
            if(configDO.containsTable("Ptrx_IntegrationAppDetails")){
                Row actionRow = configDO.getRow("Ptrx_IntegrationAppDetails");
                Criteria usercri = new Criteria(new Column("Ptrx_AppIntegrationUserInfo", "APPUSERID"), appUserid, 0);
                DataObject userconfigDO = PasstrixliteUtil.getPersistence().get("Ptrx_AppIntegrationUserInfo", usercri);
                if(userconfigDO.containsTable("Ptrx_AppIntegrationUserInfo")){
                Row updateRow = userconfigDO.getRow("Ptrx_AppIntegrationUserInfo");
                updateRow.set("USERID",userId);
                updateRow.set("APPUSERNAME",appUserName);
                userconfigDO.updateRow(updateRow);
                PasstrixliteUtil.getPersistence().update(userconfigDO);
                } else{
                    DataObject datatable = PersistenceHandler.getNewDO();
                Row userrow = new Row("Ptrx_AppIntegrationUserInfo");
                userrow.set("APPID", actionRow.get("APPID"));
                userrow.set("USERID", userId);
                userrow.set("APPUSERNAME", appUserName);
                userrow.set("APPUSERID", appUserid);
                datatable.addRow(userrow);
                PasstrixliteUtil.getPersistence().add(datatable);
                }
            }
        }catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
