/*
 * Builds, for one request, the JSON model that a client-side form or dialog renders, and picks its
 * content by the view name held in the ViewContext. getModelAsJSON starts from a base object that
 * holds the CSRF cookie value and a default template. One branch of a long else-if chain then adds
 * a layout name and the fields that layout reads, pulled from request parameters, persistence
 * helpers, settings and licence checks. The two static getKeyDetailsJSArr overloads turn key maps
 * into row arrays for the SSH key views, and getFeatureList supplies the edition lists for the
 * feature matrix. Nothing is kept between calls.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.GateWaySettingsUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.resource.UserPersonalizedResourceInfoUtil;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.passtrix.utils.UserViewUtils;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This Class is responsible for updating form view model based on user action.
 * </p>
 */
public class FormController extends DefaultViewController
{
    /**
     * Overrides the framework hook but only forwards to DefaultViewController, so the form content
     * for these views comes from getModelAsJSON, not from any extra work here.
     */
    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception
    {
        super.updateViewModel(viewCtx); //No I18N
    }

    /**
     * Returns the model for the view named in viewContext; every branch writes into the same
     * object, which is returned at the end. A view name that matches no branch still gets a valid
     * object with only pmpcp and templateName, so the caller never receives null. Branches read
     * their own request parameters. A parameter that must be numeric but is missing or malformed
     * makes Long parsing throw, and the exception leaves this method because it declares
     * Exception.
     */
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception
    {
        HttpServletRequest request = viewContext.getRequest();
        // The caller's user id is resolved once from the request and reused by the access-control,
        // super-admin, admin-role, export-password, access-policy and personal-description
        // branches below.
        Long userId = PersistenceHandler.getUserId(request);
        String viewName = viewContext.getModel().getViewName();
        JSONObject formDetails = new JSONObject();
        // The CSRF cookie value is copied into every model under pmpcp before any branch runs, so
        // a form that posts back has it whatever view was requested.
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        formDetails.put("pmpcp", pmpcp); //No I18N
        // Default template for most dialogs; branches such as ServicesDetailList, UploadFileScp,
        // viewTaskAuditDetails and MapApplicationGateway overwrite it, while most others only add
        // a layoutName rendered inside this template.
        formDetails.put("templateName", "components/subForm");
        if(viewName.equals("SSHPrivateKeyView"))
        {
            // ACCOUNTID must be a numeric string: new Long throws NumberFormatException for null
            // or non-numeric text, and the same text is parsed again for the help-desk and key
            // lookups further down.
            String accId = request.getParameter("ACCOUNTID");
            Long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
            // The change-password access state is checked before anything else. Each of the four
            // blocking states only adds a localized StatusMsg and skips the key listing, so a user
            // who must raise a request, wait for approval, check out first, or who finds the
            // password in use sees a message instead of keys. Any other state falls through to the
            // else branch.
            int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Make_a_request_to_administrator"));
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Administrators_yet_to_approve_your"));
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.You_are_yet_to_checkout"));
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Password_is_currently_being_used"));
            } else
            {
                // Three global settings decide how the key dialogs behave: whether a reason must
                // be entered, and whether either form of help-desk reset is enforced. A super
                // admin is exempt from both reset settings, so for that user isHelpDeskReset
                // always ends up false.
                boolean isEnforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");//No i18N
                boolean isEnforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");//No i18N
                boolean isEnforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");//No i18N
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                if (isSuperAdmin) {
                    isEnforceResetHelpDesk = false;//No I18N
                    isEnforceResetNoHelpDesk = false;//No I18N
                }
                //isHelpDeskReset means whether either isEnforceResetHelpDesk or isEnforceResetNoHelpDesk is true
                boolean isHelpDeskReset = isEnforceResetHelpDesk | isEnforceResetNoHelpDesk;
                //isEnforceResetHelpDesk is set to false when both isEnforceResetHelpDesk and isEnforceResetNoHelpDesk are true
                if(isEnforceResetHelpDesk && isEnforceResetNoHelpDesk){
                    // Worked case: with both reset settings on for a non-super-admin,
                    // isHelpDeskReset is already true from the OR above, and clearing the
                    // help-desk flag here means the per-account lookup just below is skipped.
                    isEnforceResetHelpDesk = false;//No I18N
                }
                if(isEnforceResetHelpDesk)
                {
                    // Only when the help-desk setting alone is on is the account itself consulted,
                    // and the per-account answer replaces the flag.
                    isEnforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accId));
                }
                // Maps key ids to names for the keys this user may view on the account; the map's
                // keys must be Long values, because getKeyDetailsJSArr casts each one.
                HashMap keyIdNameMap = PKIDataIntegrationUtil.getKeyIdNameMapForPMPUserAccViewPermission(new Long(accId));
                // accessAllowed is set only on this path, after every blocking state was ruled
                // out, so the layout can tell a key list apart from a status message.
                formDetails.put("accessAllowed", true);//No I18N
                // An empty map gives the no-keys flag and message instead of keyArray, so the
                // layout never receives an empty key array from this branch.
                if (keyIdNameMap.isEmpty()) {
                    formDetails.put("noKeysFound", true);//No I18N
                    formDetails.put("noKeysMsg", I18NUserUtil.getMsg("java.sshkeys.no_keys_found"));//No i18N
                } else {
                    // Users with an admin-type role may always download private keys; for everyone
                    // else the DOWNLOADPRIVATEKEY setting decides. When download is off,
                    // getKeyDetailsJSArr leaves out the download handler but still builds the
                    // passphrase handler.
                    Boolean isPriKeyDownload = true;
                    if(!PMPUserUtil.isUserWithAdminTypeRole(userId)){
                        isPriKeyDownload = PMPUtils.isSettingEnabled("DOWNLOADPRIVATEKEY");//No i18N
                    }
                    // The reason and help-desk flags are boxed and written into the generated
                    // onclick strings, so the client handlers receive them as the quoted text
                    // 'true' or 'false'.
                    formDetails.put("keyArray", getKeyDetailsJSArr(keyIdNameMap, isPriKeyDownload, accId, Boolean.valueOf(isEnforceReason), Boolean.valueOf(isHelpDeskReset)));//No i18N
                }
            }
            // The layout is set after the if-chain, so it is present in every outcome, including
            // the blocking status messages.
            formDetails.put("layoutName", "components/sshPrivateKeyForm");
        }
        else if("ChangePrivateKey".equals(viewName))
        {
            // This branch reads ACCID rather than ACCOUNTID, and takes the resource and account
            // names exactly as sent in HOSTNAME and USERACCOUNT.
            String accId = request.getParameter("ACCID");//No i18N
            String resName = request.getParameter("HOSTNAME");//No i18N
            String accName = request.getParameter("USERACCOUNT");//No i18N
            Long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
            // Same four blocking states as the private-key view, but here the layout name is set
            // only in the allowed branch, so a blocked user's model holds only the status message
            // and the base fields.
            int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Make_a_request_to_administrator"));
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Administrators_yet_to_approve_your"));
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.You_are_yet_to_checkout"));
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                formDetails.put("StatusMsg", I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Password_is_currently_being_used"));
            } else {
                // Same flag derivation as the private-key view: super admins are exempt from both
                // reset settings, and isHelpDeskReset is the OR taken before the help-desk flag is
                // cleared.
                boolean isEnforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");//No i18N
                boolean isEnforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");//No i18N
                boolean isEnforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");//No i18N
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                if (isSuperAdmin) {
                    isEnforceResetHelpDesk = false;//No I18N
                    isEnforceResetNoHelpDesk = false;//No I18N
                }
                //isHelpDeskReset means whether either isEnforceResetHelpDesk or isEnforceResetNoHelpDesk is true
                boolean isHelpDeskReset = isEnforceResetHelpDesk | isEnforceResetNoHelpDesk;
                //isEnforceResetHelpDesk is set to false when both isEnforceResetHelpDesk and isEnforceResetNoHelpDesk are true
                if(isEnforceResetHelpDesk && isEnforceResetNoHelpDesk){
                    isEnforceResetHelpDesk = false;//No I18N
                }
                if(isEnforceResetHelpDesk)
                {
                    isEnforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accId));
                }
                formDetails.put("resourceName", resName);//No I18N
                // The resource id is looked up from the pair of resource name and account name,
                // not from an id in the request.
                formDetails.put("resourceId", PersistenceHandler.getResourceId(resName,accName));//No I18N
                formDetails.put("accountName", accName);//No I18N
                formDetails.put("accountId", accId);//No I18N
                // When either reset setting applies, the help-desk ticket field is described for
                // the client: alphanumeric validation, a localized error message and the
                // mandatory-field style.
                if(isHelpDeskReset)
                {
                    formDetails.put("helpDeskEnabled", true);//No I18N
                   
                    JSONObject helpDeskDetails = new JSONObject();
                    helpDeskDetails.put("validatemethod", "isAlphaNumeric");//No i18N
                    helpDeskDetails.put("errormsg", I18NUserUtil.getMsg("jsp.admin.PasswordReset.numberException"));//No i18N
                    helpDeskDetails.put("className", "txtbox_m");// No i18N
                    formDetails.put("helpDesk", helpDeskDetails);//No I18N
                }
                // The reason field defaults to optional, with no validator, no message and the
                // plain style. Enforcing a reason swaps in the isNotEmpty validator, the
                // empty-reason message and the mandatory style.
                JSONObject reasonDetails = new JSONObject();
                reasonDetails.put("validatemethod", ""); //No i18N
                reasonDetails.put("errormsg", "");//No i18N
                reasonDetails.put("className", "txtbox");//No i18N

                if(isEnforceReason){
                    reasonDetails.put("validatemethod", "isNotEmpty");//No i18N
                    reasonDetails.put("errormsg", I18NUserUtil.getMsg("jsp.ChangeGrpAccountsPassword.Reason_should_not_be_empty"));//No i18N
                    reasonDetails.put("className", "txtbox_m");//No i18N
                }
                formDetails.put("reason", reasonDetails);//No i18N
                formDetails.put("layoutName", "components/changeSSHPrivKeyForm");
            }
        }
        else if(viewName.equals("ImportSSHKey"))
        {
            formDetails.put("layoutName", "components/importSSHKeyForm");
            // RESID goes back to the page through encodeHTMLAttribute. ACCID is parsed to Long, so
            // it can hold only digits, and a missing or malformed ACCID throws.
            String resId = request.getParameter("RESID");//No i18N
            Long accId = Long.parseLong(request.getParameter("ACCID"));//No i18N

            formDetails.put("resourceId", PasstrixliteUtil.encodeHTMLAttribute(resId));//No I18N
            formDetails.put("accountId", accId);//No I18N
        }
        else if("BreachSettings".equals(viewName)){
            formDetails.put("layoutName","components/breach-settings");
        }
       else if(viewName.equals("AssociateKeys")){
        
            // Either id list may be missing; its length then counts as zero, so the conversions
            // and the sync-type lookup run on empty arrays.
            String[] resourceIdsStr =AuthorizationUtil.getParameterValues(request, "RESOURCEID");
            String[] accountIdsStr = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
            String individualAccountActionStr = request.getParameter("IndividualAccountAction");
            boolean individualAccountAction = false;
            if (individualAccountActionStr != null) {
                individualAccountAction = Boolean.parseBoolean(individualAccountActionStr);
            }
            int resIdsLen = (resourceIdsStr != null) ? resourceIdsStr.length : 0;
            int accIdsLen = (accountIdsStr != null) ? accountIdsStr.length : 0;
            Long[] resourceIdsLong = new Long[resIdsLen];
            for (int i = 0; i < resIdsLen; i++) {
                // Every selected id must parse as a long, or NumberFormatException stops the whole
                // model.
                resourceIdsLong[i] = Long.parseLong(resourceIdsStr[i]);
            }
            Long[] accountIdsLong = new Long[accIdsLen];
            for (int i = 0; i < accIdsLen; i++) {
                accountIdsLong[i] = Long.parseLong(accountIdsStr[i]);
            }
            // The sync types of the selected resources decide PKI support; the map from
            // isPkiSupportedSyncTypes is read only for whether it holds true, false or both.
            ArrayList<String> syncTypesList = ResourceUtils.getSyncTypes(resourceIdsLong);
            String[] syncTypes = syncTypesList.toArray(new String[syncTypesList.size()]);
            HashMap<String, Boolean> syncTypePkiSupport = PKIDataIntegrationUtil.isPkiSupportedSyncTypes(syncTypes);
            // At most one status flag is set, tested in this order. Example: types mapped to
            // {A:true, B:false} give supportedUnsupported; {A:false} or an empty map give
            // unsupported; with no ACCOUNTID at all, noAccounts wins whatever the map holds. When
            // every type is supported, none of the three flags is set.
            if (accountIdsStr == null) {
                formDetails.put("noAccounts", true);

            } else if (!syncTypePkiSupport.containsValue(true)) {

                formDetails.put("unsupported", true);
            } else if (syncTypePkiSupport.containsValue(true) && syncTypePkiSupport.containsValue(false)) {
                
                formDetails.put("supportedUnsupported", true);
            }
            // An individual action shows one account, taken from index 0, so such a request must
            // carry at least one ACCOUNTID; a bulk action only sets bulkKeyAction to true.
            if (individualAccountAction) {
                formDetails.put("bulkKeyAction", false);
                formDetails.put("ACCOUNTID", accountIdsLong[0]);
            } else {
                formDetails.put("bulkKeyAction", true);
            }
            formDetails.put("layoutName", "components/associate-keys-form");
            // The full SSH key list is offered whatever accounts were chosen.
            List listOfKeys = PKIDataIntegrationUtil.getAllSSHkeysList();
            formDetails.put("keysList", listOfKeys);
            // ACTION_SOURCE is passed back as viewName so the dialog knows which list view opened
            // it.
            String actionSource = request.getParameter("ACTION_SOURCE");
            formDetails.put("viewName", actionSource);
        }else if (viewName.equals("CreateAndDeployKeys")){
            // Same id parsing and support classification as AssociateKeys, without the
            // individual-account path or the key list.
            String[] resourceIdsStr =AuthorizationUtil.getParameterValues(request, "RESOURCEID");
            String[] accountIdsStr = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
            int resIdsLen = (resourceIdsStr != null) ? resourceIdsStr.length : 0;
            int accIdsLen = (accountIdsStr != null) ? accountIdsStr.length : 0;
            Long[] resourceIdsLong = new Long[resIdsLen];
            for (int i = 0; i < resIdsLen; i++) {
                resourceIdsLong[i] = Long.parseLong(resourceIdsStr[i]);
            }
            Long[] accountIdsLong = new Long[accIdsLen];
            for (int i = 0; i < accIdsLen; i++) {
                accountIdsLong[i] = Long.parseLong(accountIdsStr[i]);
            }
            ArrayList<String> syncTypesList = ResourceUtils.getSyncTypes(resourceIdsLong);
            String[] syncTypes = syncTypesList.toArray(new String[syncTypesList.size()]);
            HashMap<String, Boolean> syncTypePkiSupport = PKIDataIntegrationUtil.isPkiSupportedSyncTypes(syncTypes);
            if (accountIdsStr == null) {
                formDetails.put("noAccounts", true);

            } else if (!syncTypePkiSupport.containsValue(true)) {

                formDetails.put("unsupported", true);
            } else if (syncTypePkiSupport.containsValue(true) && syncTypePkiSupport.containsValue(false)) {
                
                formDetails.put("supportedUnsupported", true);
            }
            formDetails.put("layoutName", "components/create-deploy-keys");
            String actionSource = request.getParameter("ACTION_SOURCE");
            formDetails.put("viewName", actionSource);
        }
        else if( viewName.equals("AddCommandKeyView")){
            formDetails.put("layoutName", "components/addCommandkeyView");
            // ACCOUNTID is HTML-attribute-encoded for the page and is also parsed with
            // Long.valueOf, which throws if it is missing or not numeric.
            String accId = request.getParameter("ACCOUNTID");//No i18N
            formDetails.put("accountId", PasstrixliteUtil.encodeHTMLAttribute(accId));//No I18N
            HashMap keyIdNameMap = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(Long.valueOf(accId));
            // The keys-with-commands map counts as usable only when isValuePresentInPKIMap finds a
            // keyslist entry; that check guards the one-argument getKeyDetailsJSArr, which reads
            // keyslist directly.
            if(!PKIDataProcessor.isValuePresentInPKIMap(keyIdNameMap, "keyslist")){//No I18N
                formDetails.put("noKeysFound", true);//No I18N
                formDetails.put("noKeysMsg", I18NUserUtil.getMsg("java.sshkeys.no_keys_found"));//No I18N
            }else{
                formDetails.put("keyCommandDetails", getKeyDetailsJSArr(keyIdNameMap));
            }
        }else if(viewName.equals("EditAuthorizedKeysView")){
            formDetails.put("layoutName", "components/editAuthorizedKeysView");
            String accId = request.getParameter("ACCOUNTID");//No i18N
            formDetails.put("accountId", PasstrixliteUtil.encodeHTMLAttribute(accId));//No I18N
            // The key names attached to the account decide whether the authorized-keys file is
            // fetched at all: null or no names give the no-keys message and no file request.
            String keyArr[]=PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(Long.valueOf(accId));
            if(keyArr==null || keyArr.length == 0){
                formDetails.put("noKeysFound", true);//No I18N
                formDetails.put("noKeysMsg", I18NUserUtil.getMsg("java.sshkeys.no_keys_found"));//No I18N
            }else{
                // The file API answers with a map. Status Success yields the editable keyFile
                // text; any other status, including a missing one, shows the map's Message. A null
                // or empty map sets neither, so the layout gets only accountId.
                HashMap keyIdNameMap = PKIDataIntegrationUtil.getKeyAuthFileApi(accId);
             if(keyIdNameMap!=null && !keyIdNameMap.isEmpty()){
                  String success = (String)keyIdNameMap.get("Status");//No I18N
                  if(success!=null && "Success".equals(success)){//No I18N
                    formDetails.put("editFileAllowed", true);//No i18N
                    formDetails.put("keyFile", (String)keyIdNameMap.get("keyFile"));
                  }else{
                    formDetails.put("failureMessage",(String)keyIdNameMap.get("Message"));//No I18N
                  }
              }
             }
         }else  if(viewName.equals("RotateKey") || viewName.equals("DissociateKeysView")){
            formDetails.put("layoutName", "components/rotate-dissociate-key-view");
            String accId = request.getParameter("ACCOUNTID");//No i18N
            // The encoded account id is added only when the parameter is present.
            if(accId!=null){
                formDetails.put("accountId", PasstrixliteUtil.encodeHTMLAttribute(accId));//No I18N
            }
            HashMap keyIdNameMap = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(Long.valueOf(accId));
            if(!PKIDataProcessor.isValuePresentInPKIMap(keyIdNameMap, "keyslist")){//No I18N
                formDetails.put("noKeysFound", true);//No I18N
                formDetails.put("noKeysMsg", I18NUserUtil.getMsg("java.sshkeys.no_keys_found"));//No I18N
            }else{
                // Both view names share one layout; RotateKeyView marks the rotate variant and is
                // set only when keys exist.
                if(viewName.equals("RotateKey")){
                    formDetails.put("RotateKeyView", true);//No i18N
                }
                formDetails.put("keysList", getKeyDetailsJSArr(keyIdNameMap));
            }

        }else if (viewName.equals("RotateKeyGroup")) {
            formDetails.put("layoutName", "components/rotate-key-group-view");
            // GROUPID is optional; when present it is returned HTML-attribute-encoded, and no
            // group data is loaded here.
            String groupId = request.getParameter("GROUPID");//No i18N
            if(groupId!=null){
                formDetails.put("groupId", PasstrixliteUtil.encodeHTMLAttribute(groupId));//No I18N
            }
        }else if(viewName.equals("EditUserPathView")){
            formDetails.put("layoutName", "components/ediUserPathView");
            String accId = request.getParameter("ACCOUNTID");//No i18N
            // The user path is looked up with the parsed account id, while the raw id text goes
            // back encoded.
            String userPath=PKIDataIntegrationUtil.getUserPath(Long.valueOf(accId));
            formDetails.put("accountId", PasstrixliteUtil.encodeHTMLAttribute(accId));//No I18N
            formDetails.put("userPath", userPath);//No I18N
        }else if(viewName.equals("ServicesDetailList")) {
            String accId = "";//No i18N
            accId = request.getParameter("ACCOUNTID");//No i18N
            // The account id resolves to the account name and to the resource, and the resource
            // gives the name and domain used in the descriptions.
            String accountName = PMPUtils.getAccountName(new Long(accId));
            Long resourceId = PMPNotificationUtils.getResourceId(new Long(accId));
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            String domainName = PersistenceHandler.getResourceDomain(resourceId);
            // Example: domain "CORP" and account "svc" give "CORP\svc"; the doubled backslash in
            // the literal is one character. The domain and the combined name fill the three
            // localized descriptions.
            accountName=domainName+"\\"+accountName;
            // The three selectable sub-views are a fixed JSON literal parsed into a JSONArray;
            // each entry pairs a view name vName with a display label sName, and the array goes to
            // the select control unchanged.
            String viewNames ="[{\"vName\":\"SAServiceListQuick\",\"sName\":\"Service Accounts\"},{\"vName\":\"AppPoolList\",\"sName\":\"IIS AppPool\"},{\"vName\":\"IISWebsiteList\",\"sName\":\"IIS web.config\"}]";
            JSONArray itemDetails =new JSONArray(viewNames);
            formDetails.put("serviceDesc",I18NUserUtil.getMsg("jsp.resources.serviceaccountdetails.Description",domainName,accountName));//No i18N
            formDetails.put("apppoolDesc",I18NUserUtil.getMsg("jsp.resources.serviceaccountdetails.AppPool_Description",domainName,accountName));//No i18N
            formDetails.put("webconfigDesc",I18NUserUtil.getMsg("jsp.resources.serviceaccountdetails.IISwebconfig_Description",domainName,accountName));//No i18N
            formDetails.put("accountId",accId);//No i18N
            formDetails.put("selectValues",itemDetails);
            // This branch replaces the default template as well as setting the layout.
            formDetails.put("templateName", "components/subDomainService");
            formDetails.put("layoutName", "components/domain-service");
        }else if ("ExportUserSettings".equals(viewName))  {
            formDetails.put("layoutName", "components/exportSettingsUserView");
            // A null user-based export password means none is stored: isUserPassword is false,
            // isDisabled is true and userPassword becomes an empty string, so the template never
            // sees null. The admin password gets the same null-to-empty handling.
            String userExportPassword=PrivacySettingUtil.getUserBasedPasswordForExport(userId);
            // allowUserPassword comes from the global privacy setting and does not depend on
            // whether this user has a password stored.
            formDetails.put("allowUserPassword", PrivacySettingUtil.isUserPasswordEnabledForExport());
            formDetails.put("isUserPassword",userExportPassword!=null);
            formDetails.put("isDisabled",userExportPassword==null);
            formDetails.put("userPassword",userExportPassword==null?"":userExportPassword);
            String adminExportPassword=PrivacySettingUtil.getAdminPasswordForEncryptedExport();
            formDetails.put("adminPassword",adminExportPassword==null?"":adminExportPassword);
        }
        else if(("FeatureMatrix").equals(viewName)){
            boolean isSSHLicense = FeatureEditionMapper.isSSHLicensed();
            boolean isSSLLicense = PKIDataProcessor.isSSLOnlyLicensed();
            boolean isTrial = PMPLicenseUtil.isTrialLicense();
            boolean isStandardCategory = FeatureEditionMapper.isStandardEdition()|| FeatureEditionMapper.isStandardNGEdition();
            boolean isPremiumCategory = FeatureEditionMapper.isPremiumNGEdition();
            boolean isEnterpriseCategory = FeatureEditionMapper.isEnterpriseEdition();
            String pmpEditionNo = "std";
            // Example codes: a standard or standard-NG edition gives "std", premium-NG gives
            // "pre", enterprise gives "ent". The initial "std" is always overwritten, so when no
            // edition flag is true the code is an empty string, and if several were true the parts
            // would be joined, for example "preent".
            pmpEditionNo = (isStandardCategory ? "std" : "")+(isPremiumCategory ? "pre" : "")+(isEnterpriseCategory ? "ent" : "");
            // Built the same way from the two key licences: SSH alone gives "ent", SSL-only gives
            // "std", both give "entstd", neither gives "".
            String kmpEditionNo = (isSSHLicense ? "ent" : "")+(isSSLLicense ?"std" : "");
            String editionName = PMPLicenseUtil.getLicenseTypeDisplayName();
            String messageInBlackBand="";
            String logOutMessage = I18NUserUtil.getMsg("java.LicenseController.License_applied_successfully_log_out_switch",new String[]{PMPLicenseUtil.getLicenseTypeDisplayName()});
            // A trial licence gets a banner built from two localized phrases around the edition
            // name, plus isTrial. A paid licence gets a fixed English sentence with the same name,
            // and isTrial is then absent rather than false.
            if (isTrial){
                messageInBlackBand = I18NUtil.getMsg("jsp.editions.currently_evaluating")+editionName+" "+I18NUtil.getMsg("jsp.admin.Feature_Matrix_Edition");
                formDetails.put("isTrial", true);
            } else {
                messageInBlackBand = "You are currently licensed to : "+editionName+" Edition";
            }
            formDetails.put("layoutName", "components/feature-matrix");
            // The feature lists are rebuilt on every request; getFeatureList returns an empty
            // object if anything fails, so the layout must cope with missing arrays.
            formDetails.put("EditionBasedFeatureList", getFeatureList());
            formDetails.put("messageInBlackBand", messageInBlackBand);
            formDetails.put("logOutMessage", logOutMessage);            
            formDetails.put("pmpEditionNo", pmpEditionNo);
            formDetails.put("kmpEditionNo", kmpEditionNo);
        }
        else if("DeleteTrashResources".equals(viewName) || "RestoreResources".equals(viewName))
        {
            String source = request.getParameter("ACTION_SOURCE");//No i18N
            String action = null;
            // TRASHID values come from AuthorizationUtil.getParameterValues and are resolved to
            // display names further down.
            String[] trashIds = AuthorizationUtil.getParameterValues(request, "TRASHID");
            // The view name only chooses between delete and restore; ACTION_SOURCE then chooses
            // resource or account wording. Worked values for the view key: source Trash with
            // DeleteTrashResources gives "ResourceDelete", and any other source with
            // RestoreResources gives "AccountRestore".
            if("DeleteTrashResources".equals(viewName))//No i18N
            {
                formDetails.put("isDelete",true);//No i18N
                action = "Delete";//No i18N
            }
            else
            {
                formDetails.put("isDelete",false);//No i18N
                action = "Restore";//No i18N
            }
            // Any source other than the exact string "Trash", including a missing one, takes the
            // account wording.
            if("Trash".equals(source))//No i18N
            {
                if("Delete".equals(action))//No i18N
                {
                    formDetails.put("note", I18NUserUtil.getMsg("java.trash.check_the_list_before_deleting_from_trash_resource"));//No i18N
                }
                else
                {
                    formDetails.put("note", I18NUserUtil.getMsg("java.trash.check_the_list_before_restoring_resource"));//No i18N
                }
                action = "Resource"+action;//No i18N
                formDetails.put("title", I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));//No i18N
            }
            else
            {
                if("Delete".equals(action))//No i18N
                {
                    formDetails.put("note", I18NUserUtil.getMsg("java.trash.check_the_list_before_deleting_from_trash_account"));//No i18N
                }
                else
                {
                    formDetails.put("note", I18NUserUtil.getMsg("java.trash.check_the_list_before_restoring_account"));//No i18N
                }
                action = "Account"+action;//No i18N
                formDetails.put("title", I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0"));//No i18N
            }
            formDetails.put("view",action);//No i18N
            // The trash ids become id-name pairs for the confirmation list, with the request
            // passed along to the lookup.
            JSONObject[] idNamePair = TrashHandler.getDisplayName(trashIds,request);
            formDetails.put("data",idNamePair);//No i18N
            formDetails.put("layoutName", "components/restore-delete-trash");
        }
        else if ("EmptyTrashResources".equals(viewName)) {//No i18N
            formDetails.put("layoutName", "components/empty-trash");
        }
        else if ("ShowAccount".equals(viewName)) {//No i18N
          String trashId = request.getParameter("TRASHID");//No i18N
          // The trash id is returned as a ready-made query fragment; for example TRASHID 15 gives
          // "TRASHID=15".
          formDetails.put("TRASHID", "TRASHID="+trashId);//No i18N
          formDetails.put("layoutName", "components/account-trash");
        }
        else if ("DeleteUser".equals(viewName))
        { //No i18N
            // The permission check uses the thread's current user from PasstrixliteUtil rather
            // than the request-derived userId above; the selected USER_ID values become user
            // property objects for the list.
            Long loginUserId = PasstrixliteUtil.getUserId();
            String[] userIds = AuthorizationUtil.getParameterValues(request, "USER_ID");
            JSONObject[] userProperties = TrashHandler.getUserName(userIds);
            formDetails.put("USERPROPERTY", userProperties);//No i18N
            // isUserTrashAllowed is true only when the current user holds the UserTrash feature
            // role, looked up by name in Roles.FeatureRole.
            formDetails.put("isUserTrashAllowed", PMPUserUtil.isUserWithFeatureRole(loginUserId, Roles.FeatureRole.get("UserTrash").roleName));//No i18N
            formDetails.put("layoutName", "components/delete-user");
            formDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Users"));//No i18N
        }
        else if ("UserTrash".equals(viewName))
        { //No i18N
          formDetails.put("layoutName", "components/user-trash");
          formDetails.put("title", I18NUserUtil.getMsg("js.trash.user_trash"));//No i18N
        }
        else if ("RestoreUser".equals(viewName) || "DeleteTrashUser".equals(viewName)) { //No i18N
          String[] trashIds = AuthorizationUtil.getParameterValues(request, "TRASHID");
          // One branch serves both dialogs: only the layout differs, chosen by the view name,
          // while the title and the id-name pairs are shared.
          String layoutName = "DeleteTrashUser".equals(viewName) ? "components/delete-trash-user" : "components/restore-user";//No i18N
          String title = I18NUserUtil.getMsg("mc.Username");//No i18N
          JSONObject[] idNamePair = TrashHandler.getDisplayName(trashIds,request);
          formDetails.put("layoutName", layoutName);
          formDetails.put("title", title);//No i18N
          formDetails.put("user", idNamePair);//No i18N
        }
        else if("UploadFileScp".equals(viewName))
        {
            String rName = "";//No i18N
            String rId = "";//No i18N
            ArrayList<JSONObject> nameArray = new ArrayList<>();
            // All resources are loaded with a null argument and flattened into rid/rname string
            // pairs for the connection picker; a null result, or one without the resource table,
            // gives an empty array rather than an error.
            DataObject dobj = PersistenceHandler.getAllResourceInfoDO(null);
            if(dobj!= null && dobj.containsTable("Ptrx_Resource")) {//No I18N
                for(Iterator resRowItr = dobj.getRows("Ptrx_Resource"); resRowItr.hasNext(); ) {//No I18N
                    Row resRow = (Row) resRowItr.next();
                    rName = resRow.get("RESOURCENAME").toString();//No I18N
                    rId = resRow.get("RESOURCEID").toString();//No I18N
                    JSONObject idName = new JSONObject();
                    idName.put("rid", rId);
                    idName.put("rname", rName);
                    nameArray.add(idName);
                }
            }
            JSONObject[] idNamePair = nameArray.toArray(new JSONObject[0]);
             // The model starts in a disconnected, loading state with empty directory maps; this
             // branch also swaps the template for the upload template and uses subForm as the
             // layout.
             formDetails.put("connections", idNamePair);
             formDetails.put("isConnected", false);
             formDetails.put("nameDirPair", new JSONObject());
             formDetails.put("defaultDir", "");
             formDetails.put("sshObj", "");
             formDetails.put("loadingScp", true);
             formDetails.put("notConnectRemote", true);
             formDetails.put("indivPath", new JSONObject());
             formDetails.put("layoutName", "components/subForm");//No I18N
             formDetails.put("templateName", "components/upload-files");//No I18N
        }
        else if ("UnmappedEmail".equals(viewName)) {
            // The scan result is read by position: entries 0 to 3 must each be an object with a
            // content array, in the order the labels beside them give. A shorter result or a
            // missing content key makes the JSON getters throw.
            JSONArray unmappedEmail = UserViewUtils.scanUnMappedEmailIds();
            
            JSONObject contentObject = (JSONObject)unmappedEmail.get(0);//Schedule
            JSONObject[] schedule = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));//No i18N
            // Each empty flag comes from the length of the same converted array that is sent, so a
            // zero count and a true empty flag always go together.
            Boolean isScheduleEmpty = (schedule.length == 0);
            
            contentObject = (JSONObject)unmappedEmail.get(1);//License Notification
            JSONObject[] licenseExpiryNotification = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));//No I18N
            Boolean isLicenseNotificationEmpty = (licenseExpiryNotification.length == 0);
            
            contentObject = (JSONObject)unmappedEmail.get(2);//Session timeout
            JSONObject[] session = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));//No I18N
            Boolean isSessionEmpty = (session.length == 0);
            
            contentObject = (JSONObject)unmappedEmail.get(3);//KMP mail IDs
            JSONObject[] kmpMailIDs = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));//No I18N
            Boolean isKMPmailIdsEmpty = (kmpMailIDs.length == 0);
            
            formDetails.put("layoutName", "components/unmapped-email");// No i18N
            // Keys such as licencyExpiryCount and KMPMailIdsCount are spelled as the template
            // reads them and must not be renamed on one side only.
            formDetails.put("scheduleCount", schedule.length);//No i18N
            formDetails.put("schedule", schedule);//No i18N
            formDetails.put("isScheduleEmpty", isScheduleEmpty);//No i18N
            
            formDetails.put("licenseExpiryNotification", licenseExpiryNotification);// No i18N
            formDetails.put("licencyExpiryCount", licenseExpiryNotification.length);//No i18N
            formDetails.put("isLicenseNotificationEmpty", isLicenseNotificationEmpty);//No i18N
            
            formDetails.put("session", session);//No i18N
            formDetails.put("sessionCount", session.length);//No i18N
            formDetails.put("isSessionEmpty", isSessionEmpty);//No i18N
            
            formDetails.put("kmpMailIds", kmpMailIDs);// No i18N
            formDetails.put("isKMPMailIdsEmpty", isKMPmailIdsEmpty);//No i18N
            formDetails.put("KMPMailIdsCount",kmpMailIDs.length);//No i18N
        }
        else if ("AuthorizedAdmin".equals(viewName))
        {
            // Unlike most branches, this layout name has no components/ prefix and no data is
            // added.
            formDetails.put("layoutName", "AuthorizedAdmin"); // No i18N
        }
        else if ("ConsentDialog".equals(viewName)) //No i18N
        {
            formDetails.put("layoutName", "components/consent-dialog");//No i18N
            // ACTIONSOURCE, spelled without an underscore here, chooses the consent message. Only
            // TwoFactorConfig submits the form named by FORMID; the other sources pass ACTION back
            // for the client to call and set isFormSubmit to false. An unrecognized source gets
            // the layout only, with no message.
            String actionSource = request.getParameter("ACTIONSOURCE");//No i18N
            if("TwoFactorConfig".equals(actionSource))
            {
                String formId = request.getParameter("FORMID");//No i18N
                formDetails.put("formId",formId);//No i18N
                formDetails.put("isFormSubmit",Boolean.TRUE);//No i18N
                formDetails.put("consentMessage", I18NUtil.getMsg("java.common.two_factor_consent_message"));//No i18N
            }
            else if("CloudStorage".equals(actionSource))
            {
                String action = request.getParameter("ACTION");//No i18N
                formDetails.put("isFormSubmit",Boolean.FALSE);//No i18N
                formDetails.put("action", action);//No I18N
                formDetails.put("consentMessage", I18NUtil.getMsg("java.common.cloud_storage_consent_message"));//No i18N
            }
          //External integrations
            else if("ExternalIntegrations".equals(actionSource)){//No I18N
                String action = request.getParameter("ACTION");//No i18N
                formDetails.put("isFormSubmit",Boolean.FALSE);//No i18N
                formDetails.put("action", action);//No I18N
                formDetails.put("consentMessage", I18NUtil.getMsg("java.common.External_Integrations_consent_message"));//No i18N
            }
          //ADSSP domain mapping
            else if("ADSSPDomainMapping".equals(actionSource)){//No I18N
                String action = request.getParameter("ACTION");//No i18N
                // In the domain-mapping sources FORMID is reused as the alert selector: DOMAIN and
                // ACCOUNT pick specific messages, and anything else, including null, picks the
                // generic message formatted with a fixed argument.
                String alertCheck = request.getParameter("FORMID");//No i18N
                formDetails.put("isFormSubmit",Boolean.FALSE);//No i18N
                formDetails.put("action", action);//No I18N
                
                if("DOMAIN".equals(alertCheck))//No I18N
                formDetails.put("consentMessage", I18NUtil.getMsg("java.resource.ADSSP_Domain_Mapping_Domain_alert"));//No i18N
                else if("ACCOUNT".equals(alertCheck))//No I18N
                 formDetails.put("consentMessage", I18NUtil.getMsg("java.resource.ADSSP_Domain_Mapping_Account_alert"));//No i18N
                else
                formDetails.put("consentMessage", I18NUserUtil.getMsg("java.resource.ADSSP_Domain_Mapping_alert","PMP"));//No i18N
            }
          //ADMP domain mapping
            else if("ADMPDomainMapping".equals(actionSource)){//No I18N
                String action = request.getParameter("ACTION");//No i18N
                String alertCheck = request.getParameter("FORMID");//No i18N
                formDetails.put("isFormSubmit",Boolean.FALSE);//No i18N
                formDetails.put("action", action);//No I18N
                
                if("DOMAIN".equals(alertCheck))//No I18N
                formDetails.put("consentMessage", I18NUtil.getMsg("java.resource.ADMP_Domain_Mapping_Domain_alert.confimration.list"));//No i18N
                else if("ACCOUNT".equals(alertCheck))//No I18N
                 formDetails.put("consentMessage", I18NUtil.getMsg("java.resource.ADMP_Domain_Mapping_Account_alert.confimration.list"));//No i18N
                else
                formDetails.put("consentMessage", I18NUserUtil.getMsg("java.resource.ADMP_Domain_Mapping_alert.confimration.list","PMP"));//No i18N
            }
        }
        else if ("ViewCmdSet".equals(viewName)) {//No I18N
            formDetails.put("layoutName", "components/VieCmdSet-view");//No I18N
            // setId must be numeric; the set's content is left for the layout to load through
            // currentSetId.
            Long setId = Long.parseLong(request.getParameter("setId"));//No I18N
            formDetails.put("currentSetId", setId);//No I18N
        }
        else if("ShowCmdSet".equals(viewName) || "EditCmdSet".equals(viewName)){//No I18N  
            formDetails.put("layoutName", "components/add-cmd-set-dialogue");//No I18N
            JSONArray data = CLICommandsUtil.getAllCommands();
            // These class strings toggle visibility in the dialog. By default both sequence tables
            // are hidden and both placeholders shown. A stored sequence flips its pair: a set with
            // a reset sequence but no verify sequence shows the reset table and the verify
            // placeholder.
            String resetClass = "hide";//No I18N
            String verifyClass = "hide";//No I18N
            String noResetClass = "";//No I18N
            String noVerifyClass = "";//No I18N
            // With no commands at all the dialog shows noRows and keeps the default classes; no
            // sequences or set details are loaded.
            if(data != null){
                formDetails.put("data", data);//No I18N
                JSONArray resetSeq = null;
                JSONArray verifySeq = null;
                if("EditCmdSet".equals(viewName)) {//No I18N
                    // Edit mode needs a numeric setId; the set's name and description are loaded
                    // after the sequences, and isEdit is the string "true", not a boolean.
                    Long setId = Long.parseLong(request.getParameter("setId"));//No I18N
                    if(setId != null) {
                        // 0 = reset sequence, 1 = verify sequence
                        resetSeq = CLICommandsUtil.getCmdSequence(setId, 0);
                        verifySeq = CLICommandsUtil.getCmdSequence(setId, 1);
                        if(resetSeq != null) {
                            noResetClass = "hide";//No I18N
                            resetClass = "";//No I18N
                        }
                        if(verifySeq != null) {
                            noVerifyClass = "hide";//No I18N
                            verifyClass = "";//No I18N
                        }
                    }
                    formDetails.put("setId", setId);//No I18N
                    formDetails.put("isEdit", "true");//No I18N
                    formDetails.put("setName", CLICommandsUtil.getSetName(setId));//No I18N
                    formDetails.put("setDesc", CLICommandsUtil.getDescription(setId));//No I18N
                }
                // In create mode both sequences are null, and org.json removes a key that is put
                // with a null value, so resetSequence and verifySequence are then absent.
                formDetails.put("resetSequence",  resetSeq);//No I18N
                formDetails.put("verifySequence", verifySeq);//No I18N
            }
            else{
               formDetails.put("noRows", true);//No I18N
            }
            formDetails.put("noResetClass", noResetClass);//No I18N
            formDetails.put("noVerifyClass", noVerifyClass);//No I18N
            formDetails.put("verifyClass", verifyClass);//No I18N
            formDetails.put("resetClass", resetClass);//No I18N
        }
        else if ("ShowAddCmd".equals(viewName) || "EditCmd".equals(viewName)) {//No I18N
            formDetails.put("layoutName", "components/add-cmd");//No I18N
            String id = request.getParameter("cmd_id");//No I18N
            // The timeout starts as the string "5" for a new command; editing overwrites it with
            // the stored cmdTimeout, together with name, command string, prompt and description
            // from the map returned for cmd_id.
            formDetails.put("timeout","5");//No I18N
            // The presence of cmd_id, not the view name, decides edit mode, so a ShowAddCmd
            // request that carries cmd_id also fills the form.
            if(id != null){
               long cmdId = Long.parseLong(id);
               Map<String, String> data =  CLICommandsUtil.getCommand(cmdId);
               formDetails.put("name",data.get("cmdName"));//No I18N
               formDetails.put("cmd", data.get("cmdString"));//No I18N
               formDetails.put("prompt", data.get("cmdPrompt"));//No I18N
               formDetails.put("timeout", data.get("cmdTimeout"));//No I18N
               formDetails.put("desc", data.get("cmdDesc"));//No I18N
               formDetails.put("isEdit", "true");//No I18N
               formDetails.put("cmdId", cmdId);//No I18N
           }
        }
        else if ("BulkCmdSetAddToAccount".equals(viewName)) {//No I18N
            String[] accids = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
            // RESOURCEID must be numeric. The model is filled only when at least one ACCOUNTID is
            // sent; otherwise even the layout name is left out.
            Long resId = Long.parseLong(request.getParameter("RESOURCEID"));//No I18N
            if (accids != null && accids.length > 0 && resId != null) {
                // The resource id maps to a name, the name to an OS type, the type to an OS id,
                // and that id to the command sets allowed for it; only those sets are then loaded
                // by an IN criteria on CMDSET_ID.
                String resourceName = PersistenceHandler.getResourceName(resId);
                String osName = PersistenceHandler.getOSType(resourceName);
                Long osId = PersistenceHandler.getOsId(osName);
                String[] cmdSetIds = CLICommandsUtil.getCmdSetsByOsId(osId);
                if(cmdSetIds != null && cmdSetIds.length > 0){
                    // 8 = IN comparator
                    formDetails.put("cmdSetData", CLICommandsUtil.getAllCmdSets(new Criteria(new Column("Ptrx_Command_Set", "CMDSET_ID"), cmdSetIds, 8)));//No I18N
                }
                else {
                    formDetails.put("noData", true);//No I18N                     
                }
                formDetails.put("accountIds", accids);//No I18N
                formDetails.put("resId", resId);//No I18N
                formDetails.put("layoutName", "components/BulkCmdSetAddToAccount");//No I18N
            }
        }
        else if("ShowDeletCmdDialouge".equals(viewName)){//No I18N
            String[] cmdIds = AuthorizationUtil.getParameterValues(request, "cmd_id");
            // The assignment check runs only for a single selected command; with several ids the
            // dialog gets the ids without names or isCmdCanNotDelete. cmdIds is dereferenced here,
            // so the parameter must be present.
            if(cmdIds.length == 1){
               String[] names = CLICommandsUtil.isCmdAssaginedToAnyCmdSets(cmdIds[0]);
               if(names != null) {
                   // isCmdCanNotDelete is true when the command belongs to at least one set, and
                   // the set names are passed for display.
                   formDetails.put("isCmdCanNotDelete", names.length > 0);//No I18N
                   formDetails.put("names", names);//No I18N
               }
            }
            formDetails.put("layoutName", "components/ShowCmdDelete");//No I18N
            formDetails.put("cmdIds", cmdIds);//No I18N
        }
        else if("ShowDeletCmdSetDialouge".equals(viewName)){
          String[] cmdSetIds = AuthorizationUtil.getParameterValues(request, "cmdSet_id");
          // Same single-selection rule for command sets, checked against resource types instead of
          // sets.
          if(cmdSetIds.length == 1){
             String[] names = CLICommandsUtil.isCmdSetAssaignedToAnyResourceType(cmdSetIds[0]);
             if(names != null){
               formDetails.put("isCmdSetCanNotDelete", names.length > 0);//No I18N
               formDetails.put("names", names);//No I18N
             }
          }
          formDetails.put("layoutName", "components/ShowCmdSetDelete");//No I18N
          formDetails.put("cmdSetIds", cmdSetIds);//No I18N
        }
        else if("agentKeySetting".equals(viewName))//No I18N
        {
                // BIT equal to "Go" picks the goagentkey layout; any other value, including null,
                // picks the other one. OS and BIT are echoed back unchanged.
                String os = request.getParameter("OS");//No I18N
                String bit = request.getParameter("BIT");//No I18N
                if("Go".equals(bit))//No I18N
                {
                    formDetails.put("layoutName", "components/goagentkey");
                }
                else
                {
                    formDetails.put("layoutName", "components/agentkey");
                }
                formDetails.put("os", os);//No I18N
                formDetails.put("bit", bit);//No I18N
        }
        else if("SingleDBMultiServer".equals(viewName))//No I18N
        {
        	formDetails.put("layoutName", "components/SingleDBMultiServer");
            // showSDBMS starts as hide and is switched to pmpshow only when server data exists and
            // HA is not configured.
            formDetails.put("showSDBMS","hide");
            formDetails.put("serverName", (FeatureEditionMapper.isPAM() ? "PAM360 Server" : "PMP Server"));
        	boolean isHA=HAUtils.isHAConfirued();
        	boolean isMssql=PersistenceHandler.isMSSQL;
        	boolean isPgsql=PersistenceHandler.isPGSQL;
        	formDetails.put("currnodestyle", "border:1px solid var(--const_ltblue)");
        	// The database type flags choose which host name is shown; when neither flag is set,
        	// dbHost is omitted.
        	if(isMssql){
        		formDetails.put("dbHost", StandAloneUtils.getMSSQLDBHostName());
        	}else if(isPgsql){
        		formDetails.put("dbHost", StandAloneUtils.getPGSQLDBHostName());
        	}
        	formDetails.put("currServerName", ClientUtil.getServerName());
        	formDetails.put("primaryDNS", SingleDBMultiServer.getPrimaryServerDNS());
        	JSONObject explrObject=null;
        	int activeCount=0;
        	int inactiveCount=0;
            // Database backup is reported as disabled only for a bundled PostgreSQL database.
            boolean dataBaseBackupIsDisabled = PersistenceHandler.isPGSQL && RelationalAPI.getInstance().getDBAdapter().isBundledDB();
            formDetails.put("dataBaseBackupIsDisabled", dataBaseBackupIsDisabled);
        	// isEnabledinConfigTable is sent only when neither HA nor PostgreSQL HA is active;
        	// otherwise isHA is set instead and the enabled flag is absent.
        	if(!isHA && !ServerUtil.isHAPgsqlEnabled()){
        	    formDetails.put("isEnabledinConfigTable", (ServerUtil.isSingleDBMultiServerEnabled()?true:false));
        	}else{
        		formDetails.put("isHA", true);
        	}
        	formDetails.put("ispgsql", (isPgsql?true:false));
        	formDetails.put("ismssql", (isMssql?true:false));
        	JSONArray serDta=SingleDBMultiServer.getAllServerData();
        	JSONArray delserDta=SingleDBMultiServer.getAllDeletedAppNodesData();
        	// The server list, the deleted-node list and the count are sent only without HA, but
        	// the alive counts below are computed whenever data exists.
        	if( serDta != null && !isHA)        	 
        	{
        		formDetails.put("serverCount", serDta.length());
        		formDetails.put("delserData",delserDta);
        		formDetails.put("serverDetails", serDta);
        		formDetails.put("isSDBMS", true);
        		formDetails.put("showSDBMS","pmpshow");//No I18N
        	}
        	// Worked example: three servers whose isalive values are true, false, true give
        	// activeCount 2 and inactiveCount 1, and a null list leaves both at 0. Each entry must
        	// carry a boolean isalive, or getBoolean throws.
        	for(int i=0;serDta != null && i<serDta.length();i++){
        		 explrObject=serDta.getJSONObject(i);
        		if(explrObject.getBoolean("isalive")){
        			activeCount++;
        		}else{
        			inactiveCount++;
        		}
        	} 
        	formDetails.put("activeCount", activeCount);
        	formDetails.put("inactiveCount", inactiveCount);
        }
        else if("SingleDBMultiServerDeleteConfirmDialogue".equals(viewName))//No i18N
        {           
             formDetails.put("layoutName", "components/SingleDBMultiServerDeleteConfirmDialogue");//No i18N
             // SERVERID is passed through as received, for the confirm action to use.
             formDetails.put("SERVERID", request.getParameter("SERVERID"));//No i18N
        }
        else if("EditNodeName".equals(viewName) || "RenameNode".equals(viewName))//No i18N
        {           
             formDetails.put("layoutName", "components/EditNodeName");//No i18N
             // SERVERID and SERVERNAME prefill the rename dialog as received.
             formDetails.put("SERVERID", request.getParameter("SERVERID"));//No i18N
             formDetails.put("SERVERNAME", request.getParameter("SERVERNAME"));//No i18N
        }
        else if("RestoreDeletedNode".equals(viewName))//No i18N
        {           
             formDetails.put("layoutName", "components/RestoreDeletedNode");//No i18N
             formDetails.put("delserData",SingleDBMultiServer.getAllDeletedAppNodesData());
             formDetails.put("title", "ServerDNS");//No i18N
        }
        else if("SingleDBMultiServerDisableConfirmDialogue".equals(viewName))//No i18N
        {
             formDetails.put("layoutName", "components/SingleDBMultiServerDisableConfirmDialogue");//No i18N
             // The wording is the opposite of the current state: when the feature is enabled the
             // disable question and message are shown, otherwise the enable ones.
             if(ServerUtil.isSingleDBMultiServerEnabled())
             {
                   formDetails.put("dialogQues", I18NUserUtil.getMsg("java.admin.admin.singledbmultiserver.disabledialog.ques"));// No i18N
                   formDetails.put("dialogData", I18NUserUtil.getMsg("java.admin.admin.singledbmultiserver.disabledialog.message"));//No i18N
             }
             else
             {
                   formDetails.put("dialogQues", I18NUserUtil.getMsg("java.admin.admin.singledbmultiserver.enabledialog.ques"));//No i18N
                   formDetails.put("dialogData", I18NUserUtil.getMsg("java.admin.admin.singledbmultiserver.enabledialog.message"));//No i18N
             }
        }
        else if("SelectedADMPGroupsinDialog".equals(viewName)) {//No I18N
            // Built only for the isPAM edition; for other editions the model has no layout. The
            // account is resolved from RESOURCEID and ACCOUNTNAME, and groups are listed only when
            // that account has a non-zero access control id.
            if(FeatureEditionMapper.isPAM()) {
                formDetails.put("layoutName", "components/SelectedADMPGroupsinDialog");//No i18N
                Long resourceId = Long.valueOf(Long.parseLong(request.getParameter("RESOURCEID")));//No i18N
                String accName = request.getParameter("ACCOUNTNAME").toString();//No i18N
                Long accId = PersistenceHandler.getAccountId(Long.valueOf(Long.parseLong(request.getParameter("RESOURCEID"))), accName);
                Long accessControlId = AccessControlUtils.getAccessControlId(accId.longValue());
                if (accessControlId != null && accessControlId != 0) {
                    // The stored selection is a comma-separated string split into an array, for
                    // example "a,b" gives ["a","b"]. The key acountName is spelled as written and
                    // must match the layout.
                    formDetails.put("selectedGroupList", PAMConnector.pamAccess.getADMPSelectedGroups(accessControlId).split(","));//No i18N
                    formDetails.put("acountName", accName);//No i18N
                }
            }
        }
        else if("SelectedLocalGroupsinDialog".equals(viewName)) {//No I18N
            // Same flow as the ADMP dialog above, reading the local group selection instead.
            if(FeatureEditionMapper.isPAM()) {
                formDetails.put("layoutName", "components/SelectedLocalGroupsinDialog");//No i18N
                Long resId = Long.parseLong(request.getParameter("RESOURCEID"));//No i18N
                String accName = request.getParameter("ACCOUNTNAME").toString();//No i18N
                Long accId = PersistenceHandler.getAccountId(resId, accName);
                Long accessControlId = AccessControlUtils.getAccessControlId(accId.longValue());
                if (accessControlId != null && accessControlId != 0) {
                    formDetails.put("selectedGroupList", PAMConnector.pamAccess.getLocalSelectedGroups(Long.valueOf(accessControlId)).split(","));//No i18N
                    formDetails.put("acountName", accName);//No i18N
                }
            }
        }
        else if("SingleDBMultiServerDeleteConfirmDialogue".equals(viewName))//No i18N
        {           
             formDetails.put("layoutName", "components/SingleDBMultiServerDeleteConfirmDialogue");//No i18N
        }
        else if("HighAvailability".equals(viewName)) // No I18N
        {
        	// A configured HA setup gets its details. Otherwise the PostgreSQL HA layout is used
        	// with its info, the current server name and isPrimary, which is true when this node
        	// is not a slave.
        	if(HAUtils.isHAConfirued()){
            	formDetails.put("layoutName", "components/HighAvailability"); // No I18N
            	JSONObject haDetails  = HAUtils.getHADetails();
            	formDetails.put("haDetails", haDetails);
        	} else {
	            formDetails.put("layoutName", "components/HighAvailabilityPgsql");
	            JSONObject haDetails  = HAUtils.getPgsqlHAInfo();
	            formDetails.put("haDetails", haDetails);
	            formDetails.put("currServerName", ClientUtil.getServerName());
	            formDetails.put("isPrimary", !ClientUtil.isSlaveServer());
        	}
        }   
        else if("EditHA".equals(viewName))// No I18N
        {
        	formDetails.put("layoutName", "components/EditHA"); // No I18N
        	// The edit dialog is prefilled from request parameters; serverName is passed through
        	// encodeHTMLAttribute before being stored.
        	String isMaster = request.getParameter("isMaster");// No I18N
        	String serverName = request.getParameter("serverName");// No I18N
        	String serverPort = request.getParameter("serverPort");// No I18N
        	String instanceName = request.getParameter("instanceName");// No I18N
        	String instancePort = request.getParameter("instancePort");// No I18N
			formDetails.put("isMaster", isMaster);
			formDetails.put("serverName", PasstrixliteUtil.encodeHTMLAttribute(serverName));
			formDetails.put("serverPort", serverPort);
			formDetails.put("instanceName", instanceName); // No I18N
			formDetails.put("instancePort", instancePort); // No I18N
        }
        else if ("ROServer".equals(viewName)) // No I18N
        {
            formDetails.put("layoutName", "components/ROServer"); // No I18N
            // With PostgreSQL HA enabled only the layout is sent. Otherwise isScrollNeeded is true
            // for more than four servers: five names give true, four give false.
            if(!ServerUtil.isHAPgsqlEnabled()) 
            {
                JSONArray roServers = ROServer.getROServerNames();
                boolean isScrollNeeded = false;
                if(roServers.length() > 4)
                {
                    isScrollNeeded = true;
                }
                formDetails.put("isScrollNeeded", isScrollNeeded);//No I18N
                formDetails.put("roserverDetails", ROServer.getROServerDetails()); //No I18N
            }
        }
        else if ("GatewaySettings".equals(viewName))
        { //No i18N
            formDetails.put("layoutName", "components/GatewaySettings");
            formDetails.put("isNotSQLConflict", true);
            // getData is read by position, index 0 for the check properties, 1 for the data and 2
            // for the disabled data, so it must return at least three entries. isNotSQLConflict is
            // always true here.
            List<JSONObject> allData = GateWaySettingsUtil.getData();
            formDetails.put("checkProps", allData.get(0));
            formDetails.put("data",allData.get(1));
            formDetails.put("disabledData",allData.get(2));
        }
        else if("PadminUserGroupsListView_UserGroup".equals(viewName) || "PadminUserGroupsListView".equals(viewName)|| "PadminUserGroupsListView_Resource_Share_WithUserGroup".equals(viewName)|| "PadminUserGroupsListView_UserAccount_Share_WithUserGroup".equals(viewName)||"PadminUserGroupsListView_ResourceGroup_Share_WithUserGroup".equals(viewName))
        {
            // Five view names share this layout.
            formDetails.put("layoutName", "components/padminUserGroupsListView");
            String groupId = request.getParameter("GROUPID");//No i18N
            String userName = PasstrixliteUtil.getUserName(request);
            String languageId = I18NUtil.getLanguageId(userName);
            // The view parameter joins the group id and the user's language id; for example
            // GROUPID 5 gives a string starting "GROUPID=5&LANGUAGEID=", and a missing GROUPID
            // appears as the text null.
            String param = "GROUPID="+groupId+"&LANGUAGEID="+languageId;//No i18N
            formDetails.put("viewParam", param);
        }
       else if("MapRemoteAPP".equals(viewName)) // No I18N
       {
	    	String resourceId = request.getParameter("RESOURCEID");
	    	formDetails.put("layoutName", "map-remote-app-template");// No I18N
	    	// RESOURCEID must be numeric for new Long; the remote-app model for that resource is
	    	// sent as a whole.
	    	JSONObject remoteAppModel = AMPPMPIntegUtil.getRemoteAppModelForResource(new Long(resourceId));
	     	formDetails.put("remoteAppModel", remoteAppModel); // No I18N 
       }
        else if (("AccesscontrolTemplate").equals(viewName)) {
            formDetails.put("layoutName", "components/accesscontrol-template");//No I18N
        }else if (("AccessPolicy").equals(viewName)) {
            // Unlike the other access-policy views, this one calls
            // AccessPolicyUtil.restoreAccessPolicy with 0 and the user on every request, before
            // the view parameter is built.
            AccessPolicyUtil.restoreAccessPolicy(0L,userId);
            formDetails.put("viewprams","USERID="+userId);//No I18N
            formDetails.put("layoutName", "components/access-policy");//No I18N
        }
        else if (("AccessPolicyConflict").equals(viewName)) {
            // Only the user id is passed as the view parameter; the conflict list is left to the
            // layout.
            formDetails.put("viewprams","USERID="+userId);//No I18N
            formDetails.put("layoutName", "components/access-policy-Conflict-resolver");//No I18N
        }
        else if (("AddAccessPolicyView").equals(viewName)) {
            formDetails.put("layoutName", "components/add-access-policy");//No I18N
        }
        else if (("TrustScore").equals(viewName)) {//No i18N
            // Each weight table is read whole and only its first row is used, with column values
            // copied under the lower-case keys the layout reads. If the table is missing from the
            // result, the matching object stays empty and no error is raised.
            DataObject userWeightObj =  PersistenceHandler.getObjects("Ptrx_UserTrustScoreWeight", null);   
            JSONObject userScoreObj = new JSONObject();
            if(userWeightObj != null && userWeightObj.containsTable("Ptrx_UserTrustScoreWeight")){
                Row userWeightRow = userWeightObj.getFirstRow("Ptrx_UserTrustScoreWeight");
                userScoreObj.put("no_signin_attempts",userWeightRow.get("SignIn_Attempts"));
                userScoreObj.put("has_strong_password",userWeightRow.get("Password_Strength"));
                userScoreObj.put("non_office_signin",userWeightRow.get("SignIn_Time"));
                userScoreObj.put("signin_ip",userWeightRow.get("SignIn_IP"));
                userScoreObj.put("signin_device",userWeightRow.get("SignIn_Device"));
                userScoreObj.put("privileged_group",userWeightRow.get("Privileged_Group"));
            }
            formDetails.put("userWeight",userScoreObj);
            // The user-device weights follow the same first-row rule; Firewall_Enabled is sent
            // under the shorter key firewall.
            DataObject userdeviceWeightObj =  PersistenceHandler.getObjects("Ptrx_UserDeviceTrustScoreWeight", null);   
            JSONObject userdeviceScoreObj = new JSONObject();
            if(userdeviceWeightObj != null && userdeviceWeightObj.containsTable("Ptrx_UserDeviceTrustScoreWeight")){
                Row userdeviceWeightRow = userdeviceWeightObj.getFirstRow("Ptrx_UserDeviceTrustScoreWeight");
                userdeviceScoreObj.put("password_protected",userdeviceWeightRow.get("Password_Protected"));
                userdeviceScoreObj.put("os_version",userdeviceWeightRow.get("OS_Version"));
                userdeviceScoreObj.put("plugin_addon_extension",userdeviceWeightRow.get("Plugin_Addon_Extension"));
                userdeviceScoreObj.put("application_package",userdeviceWeightRow.get("Application_Package"));
                userdeviceScoreObj.put("process_services",userdeviceWeightRow.get("Process_Services"));
                userdeviceScoreObj.put("av_software",userdeviceWeightRow.get("AV_Software"));
                userdeviceScoreObj.put("firewall",userdeviceWeightRow.get("Firewall_Enabled"));
                userdeviceScoreObj.put("open_ports",userdeviceWeightRow.get("Open_Ports"));
                userdeviceScoreObj.put("secure_boot",userdeviceWeightRow.get("Secure_Boot"));
                userdeviceScoreObj.put("driver_integrity",userdeviceWeightRow.get("Driver_Integrity"));
                userdeviceScoreObj.put("PE_agent",userdeviceWeightRow.get("PE_Agent"));

            }
            formDetails.put("userdeviceWeight",userdeviceScoreObj);
            // The device weights share most keys with the user-device set and add session_record
            // and privileged_group.
            DataObject deviceWeightObj =  PersistenceHandler.getObjects("Ptrx_DeviceTrustScoreWeight", null);   
            JSONObject deviceScoreObj = new JSONObject();
            if(deviceWeightObj != null && deviceWeightObj.containsTable("Ptrx_DeviceTrustScoreWeight")){
                Row deviceWeightRow = deviceWeightObj.getFirstRow("Ptrx_DeviceTrustScoreWeight");
                deviceScoreObj.put("password_protected",deviceWeightRow.get("Password_Protected"));
                deviceScoreObj.put("os_version",deviceWeightRow.get("OS_Version"));
                deviceScoreObj.put("plugin_addon_extension",deviceWeightRow.get("Plugin_Addon_Extension"));
                deviceScoreObj.put("application_package",deviceWeightRow.get("Application_Package"));
                deviceScoreObj.put("process_services",deviceWeightRow.get("Process_Services"));
                deviceScoreObj.put("av_software",deviceWeightRow.get("AV_Software"));
                deviceScoreObj.put("firewall",deviceWeightRow.get("Firewall_Enabled"));
                deviceScoreObj.put("open_ports",deviceWeightRow.get("Open_Ports"));
                deviceScoreObj.put("secure_boot",deviceWeightRow.get("Secure_Boot"));
                deviceScoreObj.put("driver_integrity",deviceWeightRow.get("Driver_Integrity"));
                deviceScoreObj.put("session_record",deviceWeightRow.get("Session_Recording"));
                deviceScoreObj.put("privileged_group",deviceWeightRow.get("Privileged_Group"));
                deviceScoreObj.put("PE_agent",deviceWeightRow.get("PE_Agent"));

            }
            formDetails.put("deviceWeight",deviceScoreObj);
            // The network weights have only three values: geo location, VPN access and app server.
            DataObject networkWeightObj =  PersistenceHandler.getObjects("Ptrx_NetworkTrustScoreWeight", null);   
            JSONObject networkScoreObj = new JSONObject();
            if(networkWeightObj != null && networkWeightObj.containsTable("Ptrx_NetworkTrustScoreWeight")){
                Row networkWeightRow = networkWeightObj.getFirstRow("Ptrx_NetworkTrustScoreWeight");
                networkScoreObj.put("geo_location",networkWeightRow.get("Geo_Location"));
                networkScoreObj.put("vpn_access",networkWeightRow.get("VPN_Access"));
                networkScoreObj.put("app_server",networkWeightRow.get("App_Server"));
            }
            formDetails.put("networkWeight",networkScoreObj);

            formDetails.put("layoutName", "components/zt-trust-score-layout");//No I18N
        }
        else if (("ZTConfiguration").equals(viewName)) {
            formDetails.put("layoutName", "components/zt-configuration-layout");//No I18N
        }
        else if (("AddManageTime").equals(viewName)) {
            JSONArray userGroups = new JSONArray();
            // The user group map must have Long ids as keys and names as values; each pair becomes
            // a groupId/groupName object, in the map's own key order.
            HashMap hash = BulkPasswordChangeUtil.getUserGroupHash();

            Set keys = hash.keySet();       
            Iterator itr=keys.iterator();

            while (itr.hasNext()) {
                JSONObject userGroup = new JSONObject();
                Long ugId = (Long)itr.next();
                userGroup.put("groupId",ugId); //No I18N
                userGroup.put("groupName",(String)hash.get(ugId)); //No I18N
                userGroups.put(userGroup);
            }
            
            // Default Time
            formDetails.put("groups",userGroups); //No I18N
            // A new configuration starts enabled with the window 09:00 to 18:00 and isEdit false,
            // and shares its layout with EditManageTime.
            formDetails.put("fromTime","09:00"); //No I18N
            formDetails.put("toTime","18:00"); //No I18N
            formDetails.put("isEnabled",true); //No I18N
            formDetails.put("isDisabled",false); //No I18N
            formDetails.put("isEdit",false); //No I18N
            formDetails.put("layoutName", "components/zt-addManageTime");//No I18N
        }
        else if (("EditManageTime").equals(viewName)) {
            String confId = request.getParameter("CONFIG_ID"); //No I18N

            JSONArray userGroups = new JSONArray();
            Long userGroupId = 0L;
            Boolean status = true;
            String loginTime = "";
            String fromTime = "";
            String toTime = "";

            // 0 = EQUAL comparator
            DataObject logonTimeObj =  PersistenceHandler.getObjects("Ptrx_LogonTimeConfig",new Criteria(new Column("Ptrx_LogonTimeConfig", "Config_ID"), confId, 0)); //No I18N
            // The stored LogonTime holds the start and end separated by whitespace: "09:00 18:00"
            // splits into fromTime "09:00" and toTime "18:00", and a value with fewer than two
            // tokens throws ArrayIndexOutOfBoundsException. If no row matches, the group id stays
            // 0, status stays true and both times stay empty.
            if(logonTimeObj.containsTable("Ptrx_LogonTimeConfig")){
                Row logonTimeRow = logonTimeObj.getFirstRow("Ptrx_LogonTimeConfig");
                userGroupId = (Long)logonTimeRow.get("UserGroup_ID");
                status = (Boolean)logonTimeRow.get("Enabled");
                loginTime = (String)logonTimeRow.get("LogonTime");
                String[] loginTimeArray = loginTime.split("\\s+");
                fromTime = loginTimeArray[0];
                toTime = loginTimeArray[1];
            }

            HashMap hash = BulkPasswordChangeUtil.getUserGroupHash();

            Set keys = hash.keySet(); 
            int length = keys.size();     
            Iterator itr=keys.iterator();

            while (itr.hasNext()) {
                JSONObject userGroup = new JSONObject();
                Long ugId = (Long)itr.next();
                // Marks the group the configuration belongs to; only that entry gets selected, and
                // with group id 0 none does.
                if(userGroupId.equals(ugId)){
                    userGroup.put("selected",true); //No I18N
                }
                userGroup.put("groupId",ugId); //No I18N
                userGroup.put("groupName",(String)hash.get(ugId)); //No I18N

                userGroups.put(userGroup);
            }
            
            // isEnabled and isDisabled are always opposites taken from the stored Enabled flag;
            // false gives isEnabled false and isDisabled true.
            Boolean isEnabled = status ? true : false;
            Boolean isDisabled = status ? false : true;

            formDetails.put("groups",userGroups); //No I18N
            formDetails.put("fromTime",fromTime); //No I18N
            formDetails.put("toTime",toTime); //No I18N
            formDetails.put("isEnabled",isEnabled); //No I18N
            formDetails.put("isDisabled",isDisabled); //No I18N
            formDetails.put("isEdit",true); //No I18N
            formDetails.put("layoutName", "components/zt-addManageTime");//No I18N
        }
        else if (("UserTrustScoreJSON").equals(viewName)) {
            JSONArray authscoreJson = new JSONArray();
            JSONArray devicescoreJson = new JSONArray();
            boolean isAuthEmpty = false ,isDevEmpty = false;
            // USERID must be numeric; it names the user whose score is shown, which need not be
            // the logged-in user.
            Long trustScoreuserId = Long.parseLong(request.getParameter("USERID")); //No i18N
            Long userTrustScore =AccessPolicyConditionUtil.getUserTrustScore(trustScoreuserId);
            // Each score list is wrapped as element 0 of an outer array, which is why its length
            // is read back with getJSONArray(0); an empty inner list sets the matching empty flag.
            authscoreJson.put(ZeroTrustUtil.getScoreJSOn(1L, trustScoreuserId)); //No i18N
            devicescoreJson.put(ZeroTrustUtil.getScoreJSOn(2L, trustScoreuserId)); //No i18N
            int authLength = authscoreJson.getJSONArray(0).length();
            int devLength = devicescoreJson.getJSONArray(0).length();
            if(authLength == 0||authscoreJson.getJSONArray(0) == null) {
                 isAuthEmpty = true;
            }
            if(devLength == 0||devicescoreJson.getJSONArray(0) == null){
                isDevEmpty = true;
            }
            // The score picks one of three style strings: below 25 the second, from 25 up to but
            // not including 60 the first, 60 and above the third. For example 24 gives the second,
            // 25 and 59 the first, 60 the third.
            String cssStyle = userTrustScore >= 25 && userTrustScore < 60 ? "color:#e37400;":userTrustScore < 25 ? "color:#ea3323;" : "color:#4f973f;"; 
            formDetails.put("cssStyle", cssStyle); //No i18N
            formDetails.put("isAuthEmpty", isAuthEmpty); //No i18N
            formDetails.put("isDevEmpty", isDevEmpty); //No i18N
            formDetails.put("isUserTrustScore", true); //No i18N
            formDetails.put("usertrustscore", userTrustScore); //No i18N
            formDetails.put("userauthscoredetails", authscoreJson); //No i18N
            formDetails.put("userdevicescoredetails", devicescoreJson); //No i18N
            formDetails.put("layoutName", "components/zt-score-details");//No I18N
        }
        else if (("ResourceTrustScoreJSON").equals(viewName)) {//No I18N
            JSONArray scoreJson = new JSONArray();
            boolean isResEmpty = false;
            // RESOURCEID must be numeric. A single score list is built, and isUserTrustScore false
            // selects the resource variant of the shared score layout.
            Long resoureId = Long.parseLong(request.getParameter("RESOURCEID")); //No i18N
            Long deviceTrustScore =AccessPolicyConditionUtil.getDeviceTrustScore(resoureId);
            scoreJson.put(ZeroTrustUtil.getScoreJSOn(3L, resoureId)); //No i18N
            int devLength = scoreJson.getJSONArray(0).length();
            if(devLength == 0||scoreJson.getJSONArray(0) == null) {
                isResEmpty = true;
            }
            // Same thresholds as the user score: below 25, 25 to 59, and 60 or more each get their
            // own style.
            String cssStyle = deviceTrustScore >= 25 && deviceTrustScore < 60 ? "color:#e37400;":deviceTrustScore < 25 ? "color:#ea3323;" : "color:#4f973f;";//No i18N
            formDetails.put("cssStyle", cssStyle); //No i18N
            formDetails.put("isResEmpty", isResEmpty); //No i18N
            formDetails.put("isUserTrustScore", false); //No i18N
            formDetails.put("resourcetrustscore", deviceTrustScore); //No i18N
            formDetails.put("scoredetails", scoreJson); //No i18N
            formDetails.put("layoutName", "components/zt-score-details");//No I18N
        }
        else if (("ViewAccessPolicy").equals(viewName)) {
            String policyId = request.getParameter("POLICYID");
            String operId = request.getParameter("operation");
            // The two parameters become one query-style string; POLICYID 7 with operation edit
            // gives "POLICYID=7&OPERATION=edit", and a missing parameter appears as null.
            formDetails.put("viewprams","POLICYID="+policyId+"&OPERATION="+operId);
            formDetails.put("layoutName", "components/view-access-policy");//No I18N
        }else if (("ViewAccessPolicyCondition").equals(viewName)) {
            String policyCondId = request.getParameter("POLICYCONDID");
            String operId = request.getParameter("operation");
            formDetails.put("viewprams","POLICYCONDID="+policyCondId+"&OPERATION="+operId);
            formDetails.put("layoutName", "components/view-access-policy-condition");//No I18N
        }else if (("EditAccessPolicyConFlictView").equals(viewName)) {
            String resourceId = request.getParameter("RESOURCEID");
            formDetails.put("viewprams","RESOURCEID="+resourceId);
            formDetails.put("layoutName", "components/edit-acccess-policy-conflict");//No I18N
        } else if( "transferfiles".equals(viewName)) {//No I18N
             // Same resource listing as UploadFileScp, but here the state flags are the strings
             // "true" and "false" instead of booleans, and a second set of keys with the DESC
             // suffix mirrors the first, each starting disconnected and loading.
             String rName = "";//No i18N
             String rId = "";//No i18N
             ArrayList<JSONObject> nameArray = new ArrayList<>();
             DataObject dobj = PersistenceHandler.getAllResourceInfoDO(null);
             if(dobj!= null && dobj.containsTable("Ptrx_Resource")) {//No I18N
                 for(Iterator resRowItr = dobj.getRows("Ptrx_Resource"); resRowItr.hasNext(); ) {//No I18N
                     Row resRow = (Row) resRowItr.next();
                     rName = resRow.get("RESOURCENAME").toString();//No I18N
                     rId = resRow.get("RESOURCEID").toString();//No I18N
                     JSONObject idName = new JSONObject();
                     idName.put("rid", rId);
                     idName.put("rname", rName);
                     nameArray.add(idName);
                 }
             }
             JSONObject[] idNamePair = nameArray.toArray(new JSONObject[0]);
              formDetails.put("connections", idNamePair);
              formDetails.put("isConnected", "false");
              formDetails.put("defaultDir", "");
              formDetails.put("sshObj", "");
              formDetails.put("loadingScp", "true");
              formDetails.put("notConnectRemote", "true");
              formDetails.put("nameDirPair", new JSONObject());
              formDetails.put("indivPath", new JSONObject());
              formDetails.put("isConnectedDESC", "false");
              formDetails.put("defaultDirDESC", "");
              formDetails.put("sshObjDESC", "");
              formDetails.put("loadingScpDESC", "true");
              formDetails.put("notConnectRemoteDESC", "true");
              formDetails.put("nameDirPairDESC", new JSONObject());
              formDetails.put("indivPathDESC", new JSONObject());
              formDetails.put("layoutName", "components/transfer-files");//No i18N
        } else if ("manageDictionary".equals(viewName))//No i18N
        {
            // Outside MSP mode isMSPOrg stays true; with MSP enabled the thread's organization
            // decides. When it is false no dictionary can be modified or deleted and the add
            // button is hidden.
            boolean isMSPOrg = true;
            if(MSPUtil.isMSPEnabled) {
                isMSPOrg = MSPUtil.isMSPOrgInThread();
            }

            Map<String, String> ids = PasswordPolicyUtil.getAllDictionaryDetails();
            JSONArray dictionaries = new JSONArray();
            for(Map.Entry<String, String> entry : ids.entrySet())
            {
                // The entry keyed "-1" is never listed.
                if("-1".equals(entry.getKey()))//No i18N
                {
                    continue;
                }
                boolean isDefaultDictionary = "1".equals(entry.getKey()); // DICTIONARY_ID of the default dictionary is 1//No i18N
                JSONObject dictionaryDetails = new JSONObject();
                dictionaryDetails.put("id",entry.getKey());//No i18N
                dictionaryDetails.put("name",entry.getValue());//No i18N
                dictionaryDetails.put("view",true);//No i18N
                // Modify and delete need both a non-default dictionary and isMSPOrg, while viewing
                // is always allowed. Example in an MSP org: key "1" gives view true, modify false,
                // delete false; key "3" gives all three true.
                dictionaryDetails.put("modify",!isDefaultDictionary && isMSPOrg);//No i18N
                dictionaryDetails.put("delete",!isDefaultDictionary && isMSPOrg);//No i18N
                dictionaries.put(dictionaryDetails);
            }
            formDetails.put("showAddDictionary", isMSPOrg);
            formDetails.put("layoutName", "components/manage-dictionary"); //No i18N
            formDetails.put("changeDictionaryMethod", "changeDictionary(this)");//No i18N
            formDetails.put("dictionaries", dictionaries);//No i18N
        } else if ("newPolicyChangesView".equals(viewName)) {
            formDetails.put("templateName", "components/subForm");//No I18N
            formDetails.put("layoutName", "components/new-policy-changes"); //No i18N
            // RULEID must parse as a long; the rule name read for it drives both the change list
            // and isDiscardAvailable.
            long policyId = Long.parseLong(request.getParameter("RULEID"));//No i18N
            String policyName = PersistenceHandler.getRuleName(policyId);
            formDetails.put("changes", PasswordPolicyUtil.getPolicyConflictChanges(policyId, policyName));
            formDetails.put("policyName", policyName);
            formDetails.put("policyId", policyId);
            // Discard is offered only for three rule names, matched exactly: Strong, Medium and
            // Offline Password File.
            formDetails.put("isDiscardAvailable", "Strong".equals(policyName) || "Medium".equals(policyName) || "Offline Password File".equals(policyName)); //No i18N
        } else if ("policyConfirmActionDialog".equals(viewName)) { //No i18N
            // The action decides what entityId means: delete and change treat it as a dictionary
            // id, policyChange and policySkip as a policy id. Any other action leaves only the
            // layout and template, and every handled action needs a numeric entityId.
            String action = request.getParameter("action"); //No i18N
            String entityId = request.getParameter("entityId"); // dictionary ID or policy ID // No i18N
            formDetails.put("templateName", "components/subForm");//No I18N
            formDetails.put("layoutName", "components/policy-action-confirm"); //No i18N
            JSONObject functionArguments = new JSONObject();
            if("delete".equals(action)) //No i18N
            {
                String dictName = PasswordPolicyUtil.getDictionaryName(Long.parseLong(entityId));
                formDetails.put("text", I18NUserUtil.getMsg("java.passwordPolicy.sureDeleteDictionary")); //No i18N
                // fnArgs carries the arguments for the client function named by successAction;
                // both dictionary actions send dictId and show the entity name.
                functionArguments.put("dictId",entityId);
                formDetails.put("fnArgs", functionArguments);
                formDetails.put("dictId", entityId);
                formDetails.put("dictName", dictName);
                formDetails.put("showEntityName", true);
                formDetails.put("successAction", "deleteDictionary"); //No i18N
            }
            else if("change".equals(action)) //No i18N
            {
                String dictName = PasswordPolicyUtil.getDictionaryName(Long.parseLong(entityId));
                formDetails.put("text", I18NUserUtil.getMsg("java.passwordPolicy.sureChangeDictionary")); //No i18N
                functionArguments.put("dictId",entityId);
                formDetails.put("fnArgs", functionArguments);
                formDetails.put("dictId", entityId);
                formDetails.put("dictName", dictName);
                formDetails.put("successAction", "changeDictionary"); //No i18N
                formDetails.put("showEntityName", true);
            }
            else if("policyChange".equals(action)) //No i18N
            {
                String policyName = PersistenceHandler.getRuleName(Long.parseLong(entityId));
                formDetails.put("text", I18NUserUtil.getMsg("java.passwordPolicy.applyPolicyChanges")); //No i18N
                // Both policy actions call the same client function, updateNewPolicyChanges, and
                // differ only in the action argument, update versus skip; showEntityName is not
                // set for them.
                functionArguments.put("policyId",entityId);
                functionArguments. put("action","update"); //No i18N
                formDetails.put("fnArgs", functionArguments);
                formDetails.put("policyName", policyName);
                formDetails.put("policyId", entityId);
                formDetails.put("successAction", "updateNewPolicyChanges"); //No i18N
            }
            else if("policySkip".equals(action)) //No i18N
            {
                String policyName = PersistenceHandler.getRuleName(Long.parseLong(entityId));
                formDetails.put("text", I18NUserUtil.getMsg("java.passwordPolicy.discardPolicyChanges")); //No i18N
                functionArguments.put("policyId",entityId);
                functionArguments. put("action","skip"); //No i18N
                formDetails.put("fnArgs", functionArguments);
                formDetails.put("policyName", policyName);
                formDetails.put("policyId", entityId);
                formDetails.put("successAction", "updateNewPolicyChanges"); //No i18N
            }
        }
        else if ("ResetMFA".equals(viewName)) { //No i18N
            // Reuses the user-deletion pieces: the selected users come from USERID, not USER_ID,
            // and the key isUserTrashAllowed is filled from the Reset_MFA feature role.
            Long loginUserId = PasstrixliteUtil.getUserId();
            String[] userIds = AuthorizationUtil.getParameterValues(request, "USERID");
            JSONObject[] userProperties = TrashHandler.getUserName(userIds);
            formDetails.put("USERPROPERTY", userProperties);//No i18N
            formDetails.put("isUserTrashAllowed", PMPUserUtil.isUserWithFeatureRole(loginUserId, Roles.FeatureRole.get("Reset_MFA").roleName));//No i18N
            formDetails.put("layoutName", "components/reset-tfa");
            formDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA"));//No i18N
          }
        else if("DeleteDiscoverySchedule".equals(viewName)){//No i18N
            // instanceId must be numeric; it is echoed for the delete confirmation.
            Long instanceId = Long.parseLong(request.getParameter("instanceId")); //No i18N
            formDetails.put("layoutName", "components/ShowDiscoveryScheduleDelete");//No i18N
            formDetails.put("instanceId", instanceId);//No i18N
        }
        else if("ConfigureResourceCommandControl".equals(viewName)){//No I18N  
            // The three command-control layouts have no components/ prefix and each gets one
            // numeric id; a missing or malformed id throws.
            formDetails.put("layoutName", "resource-command-control-configure"); //No i18N
            Long resourceId = Long.parseLong(request.getParameter("resourceId")); //No i18N
            formDetails.put("resourceId",resourceId); //No i18N
        }
        else if("ConfigureAccountCommandControl".equals(viewName)){//No I18N  
            formDetails.put("layoutName", "account-command-control-configure"); //No i18N
            Long accountId = Long.parseLong(request.getParameter("accountId")); //No i18N
            formDetails.put("accountId",accountId); //No i18N
        }
        else if("ConfigureResourceGroupCommandControl".equals(viewName)){
            formDetails.put("layoutName", "resource-group-command-control-configure"); //No i18N
            Long resourceGroupId = Long.parseLong(request.getParameter("resourceGroupId")); //No i18N
            formDetails.put("resourceGroupId",resourceGroupId); //No i18N
        } else if("BulkConfigureCommandControlResGrp".equals(viewName)) {//No i18N
            // The three bulk variants share one layout. Each passes the raw id array from
            // getParameterValues under its own key, with a flag telling the layout which entity
            // type the ids belong to.
            formDetails.put("layoutName","bulk-command-control-configure");//No i18N
            formDetails.put("resourceGroupId",AuthorizationUtil.getParameterValues(request, "GROUPID"));//No i18N
            formDetails.put("configureForResourceGroup",true);//No i18N
        } else if("BulkConfigureCommandControlRes".equals(viewName)) {//No i18N
            formDetails.put("layoutName","bulk-command-control-configure");//No i18N
            formDetails.put("resourceIds",AuthorizationUtil.getParameterValues(request, "RESOURCEID"));//No i18N
            formDetails.put("configureForResource",true);//No i18N
        } else if("BulkConfigureCommandControlAcc".equals(viewName)) {//No i18N
            formDetails.put("layoutName","bulk-command-control-configure");//No i18N
            formDetails.put("accountIds",AuthorizationUtil.getParameterValues(request, "ACCOUNTID"));//No i18N
            formDetails.put("configureForAccount",true);//No i18N
        } else if ("ZohoCircuitsConfigureView".equals(viewName)) {//No i18N
            formDetails.put("layoutName","zoho-circuits-configure");//No i18N
            formDetails.put("templateName", "components/subForm");//No i18N
        } else if ("viewTaskAuditDetails".equals(viewName)) {//No i18N
            String viewNameToBeDirected = null;
            boolean isResourceAudit = false;
            // TASKAUDITID must parse as a long, and param begins with "&TASKAUDITID=" followed by
            // it. For example id 42 from TaskAudit ends as
            // "&TASKAUDITID=42&PARENTVIEWNAME=TaskAudit".
            Long taskAuditId = Long.parseLong(request.getParameter("TASKAUDITID"));//No i18N
            String actionSource = request.getParameter("ACTION_SOURCE");//No i18N
            String param = "&TASKAUDITID="+taskAuditId; //No i18N
            String baseParentViewName = "TaskAudit";//No i18N
            // Only the TaskAudit source asks AuditUtils whether the record is a resource or a user
            // audit; the MSP sources fix the answer, and ACRecordedSession is handled as
            // MSPResourceAudit. An unknown source leaves viewNameToBeDirected null,
            // isResourceAudit false and baseParentViewName TaskAudit.
            if ("TaskAudit".equals(actionSource)) { //No i18N
                param += "&PARENTVIEWNAME=TaskAudit"; //No i18N
                isResourceAudit = AuditUtils.checkResourceOrUserAudit(taskAuditId,AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());
                viewNameToBeDirected = "ViewResourceTaskAuditDetails";
                if (isResourceAudit) {
                    viewNameToBeDirected = "ViewResourceTaskAuditDetails";
                } else {
                    viewNameToBeDirected = "ViewUserTaskAuditDetails";
                }
            } else if ("MSPResourceAudit".equals(actionSource) || "ACRecordedSession".equals(actionSource)) { //No i18N
                isResourceAudit = true;
                viewNameToBeDirected = "ViewResourceTaskAuditDetails";
                param += "&PARENTVIEWNAME=MSPResourceAudit"; //No i18N
                baseParentViewName = "MSPResourceAudit";//No i18N
            } else if ("MSPUserAudit".equals(actionSource)) { //No i18N
                isResourceAudit = false;
                viewNameToBeDirected = "ViewUserTaskAuditDetails";
                param += "&PARENTVIEWNAME=MSPUserAudit"; //No i18N
                baseParentViewName = "MSPUserAudit";//No i18N
            }
            formDetails.put("taskAuditId", taskAuditId);
            formDetails.put("isResourceAudit", isResourceAudit);
            formDetails.put("viewNameToBeDirected", viewNameToBeDirected);
            formDetails.put("viewParams", param);//No i18N
            formDetails.put("baseParentViewName", baseParentViewName);//No i18N
            formDetails.put("templateName", "audit-task-details-template");//No i18N
            formDetails.put("layoutName", "components/audit-task-details");
        }else if ("DeleteJDBCProperties".equals(viewName)) { //No i18N
            String[] propertyIDs = AuthorizationUtil.getParameterValues(request, "PROPERTY_ID"); //No i18N
            // Only properties returned by getAllowedJDBCProperties are offered; when none of the
            // chosen ids remains, IS_VALID_PROP_CHOSEN is false and JDBCPROPERTIES is omitted.
            JSONObject[] jdbcProperties = DBConfigurationUtil.getAllowedJDBCProperties(propertyIDs, false);
            if(jdbcProperties.length == 0) {
                formDetails.put("IS_VALID_PROP_CHOSEN", false); //No i18N
            } else {
                formDetails.put("IS_VALID_PROP_CHOSEN", true);//No i18N
                formDetails.put("JDBCPROPERTIES", jdbcProperties);
            }
            formDetails.put("layoutName", "components/delete-jdbc-property");
            formDetails.put("title", I18NUserUtil.getMsg("java.adminTab.Delete_JDBCProperties"));//No i18N
        }else if ("EditJDBCProperties".equals(viewName)) { //No i18N
            // The single PROPERTY_ID is wrapped in an array so the same filter applies; when it is
            // filtered out, all four fields become empty strings.
            String[] propertyIDs = {request.getParameter("PROPERTY_ID")}; //No i18N
            JSONObject[] jdbcProperties = DBConfigurationUtil.getAllowedJDBCProperties(propertyIDs, false);
            if(jdbcProperties.length != 0) {
                JSONObject property = jdbcProperties[0];
                formDetails.put("PROPERTY_ID", property.get("PROPERTY_ID")); //No i18N
                formDetails.put("PROPERTY_KEY", property.get("PROPERTY_KEY" )); //No i18N
                formDetails.put("PROPERTY_VALUE", property.get("PROPERTY_VALUE")); //No i18N
                formDetails.put("PROPERTY_TYPE", property.get("PROPERTY_TYPE")); //No i18N
            }
            else {
                formDetails.put("PROPERTY_ID", ""); //No i18N
                formDetails.put("PROPERTY_KEY", ""); //No i18N
                formDetails.put("PROPERTY_VALUE", ""); //No i18N
                formDetails.put("PROPERTY_TYPE", ""); //No i18N
            }
            // The demo flag and message are passed so the dialog can apply demo-mode behaviour
            // itself.
            formDetails.put("isDemo", ClientUtil.isDemo); //No i18N
            formDetails.put("demoMsg", ClientUtil.demoMessage); //No i18N
            formDetails.put("layoutName", "components/EditJDBCProperty");
            formDetails.put("title", I18NUserUtil.getMsg("java.adminTab.Edit_JDBCProperties"));//No i18N
        } else if ("EditPersonalResDesc".equals(viewName)) { //No i18N
            // The feature is read from a system property that defaults to "false";
            // Boolean.parseBoolean accepts only "true" in any letter case. When the feature is
            // off, or the user lacks read-only access to RESOURCEID, the model gets no layout.
            boolean enablePersonalResDescription = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("enable.personal.resource.description", "false")); //No i18N
            if (enablePersonalResDescription) {
                Long resId = Long.parseLong(request.getParameter("RESOURCEID")); //No i18N
                if(AuthorizationUtil.isResourceAccessible(userId,"readonly",resId)) {
                    String personalResDesc = UserPersonalizedResourceInfoUtil.getPersonalDescription(resId,userId);
                    formDetails.put("personalResDescription", personalResDesc);
                    formDetails.put("userId",userId);
                    formDetails.put("resId",resId);
                    formDetails.put("layoutName", "components/EditPersonalResourceDescription");
                    formDetails.put("templateName", "components/subForm");
                }
            }
        } else if ("MapApplicationGateway".equals(viewName)) { //No i18N
            String resourceId = request.getParameter("RESOURCEID"); //No i18N
            if(resourceId != null && AppGatewayMappingUtils.isResourceMappedwithGateway( Long.valueOf(resourceId) )) {
                // isMappedAldready is set only when a mapping exists and is absent otherwise.
                formDetails.put("isMappedAldready", true);
            }
            ArrayList<JSONObject> gatewayList = AppgatewayUIUtils.getAllGatewayDetailsForDropdown();
            for(JSONObject details :gatewayList) {
                // The dropdown entry whose agId equals the gateway mapped to this resource is
                // echoed as selectedAgId and selectedAgName; the mapped id is fetched again for
                // each entry.
                if(AppGatewayMappingUtils.getGatewayIdMappedWithResource(Long.valueOf(resourceId)).equals(details.getLong("agId"))) { //No i18N
                    formDetails.put("selectedAgId", details.getLong("agId")); //No i18N
                    formDetails.put("selectedAgName", details.getString("agName")); //No i18N
                }
            }
            formDetails.put("appGatewayList", gatewayList);
            formDetails.put("resourceId",resourceId);
            // osType comes from the resource's sync type, and both the layout and the template are
            // replaced for the gateway dialog.
            formDetails.put("osType", PersistenceHandler.getSyncType(Long.valueOf(resourceId)));
            formDetails.put("layoutName", "mapAppGatewayToResourceDialog");
            formDetails.put("templateName", "appgatewayDialog");
        }
        return formDetails;
    }
    /**
     * Builds one row object per key in the map, in the map's iteration order; every key must be a
     * Long. Each row holds the key name, a passphrase element id and JavaScript handler strings
     * with the key id, account id and the two flags inlined as quoted arguments. The download
     * handler and its tooltip are added only when isPriKeyDownload is true.
     */
    public static JSONArray getKeyDetailsJSArr(HashMap keyIdNameMap, Boolean isPriKeyDownload, String accId, Boolean isEnforceReason,Boolean isHelpDeskReset) throws JSONException, Exception{
        Set keyIdSet = keyIdNameMap.keySet();
        Iterator it = keyIdSet.iterator();
        JSONArray keyDetailsArray = new JSONArray();
        JSONObject keyDetails = new JSONObject();
        // The server name and port are read once and inlined into every download handler.
        String serverName = ClientUtil.getServerName();
        String serverPort = ClientUtil.getServerPort();
        while (it.hasNext()) {
            keyDetails = new JSONObject();
            Long keyId = (Long) it.next();
            keyDetails.put("keyName", keyIdNameMap.get(keyId));//No I18N
            // The passphrase element id is "id_" followed by the key id; key 12 gives "id_12".
            keyDetails.put("passphraseId", "id_"+keyId);//No i18N
            if (isPriKeyDownload) {
                keyDetails.put("isDownload", true);//No i18N
                // Example with key 12, account "34", reason true and help-desk false: the
                // passphrase handler below becomes
                // ShowUserAccPrivateKey('12','34','true','false'), and this download handler adds
                // the server name and port as two more quoted arguments.
                keyDetails.put("onclickKeyFileDownload", "DownloadPrivateKey('"+keyId+"','"+accId+"','"+isEnforceReason+"','"+isHelpDeskReset+"','"+serverName+"','"+serverPort+"')");//No i18N
                keyDetails.put("onDownloadMouseOver","Tip('"+I18NUserUtil.getMsg("java.formController.Download_key")+"',this);");//No i18N
            }
            keyDetails.put("onclickPassPhrase", "ShowUserAccPrivateKey('"+keyId+"','"+accId+"','"+isEnforceReason+"','"+isHelpDeskReset+"')");//No i18N
            keyDetails.put("onMouseOver","Tip('"+I18NUserUtil.getMsg("java.formController.show_passphrase")+"',this);");//No i18N
            // Every row gets the same mouse-out handler to close the tooltip opened by
            // onMouseOver.
            keyDetails.put("onMouseOutMethod", "UnTip(this);");//No i18N
            keyDetailsArray.put(keyDetails);
        }
        return keyDetailsArray;
    }

    /**
     * Reads the keyslist entry as a list of JSON objects holding keyname, keyid and command;
     * callers check isValuePresentInPKIMap before calling.
     */
    public static JSONArray getKeyDetailsJSArr(HashMap keyIdNameMap) throws JSONException{
         JSONArray keyDetailsArray = new JSONArray();
         ArrayList<JSONObject> keyList   = (ArrayList)keyIdNameMap.get("keyslist");
         for (JSONObject keyJSON : keyList) {
            JSONObject keyDetails = new JSONObject();
            keyDetails.put("KeyName",keyJSON.get("keyname"));//No I18N
            // The output id is the key id with "_keyCommand" appended, so keyid 7 gives
            // "7_keyCommand"; the name goes out under KeyName with a capital K.
            keyDetails.put("keyId",keyJSON.get("keyid")+"_keyCommand");//No i18N
            keyDetails.put("keyCommand", keyJSON.get("command"));//No I18N
            keyDetailsArray.put(keyDetails);
         }
         return keyDetailsArray;
    }

    /**
     * <p>
     * Builds the edition-wise feature lists shown in the feature matrix view.
     * </p>
     */
    public static JSONObject getFeatureList(){
        // Each entry is a localized label, often wrapped in an anchor to a help page, added in
        // display order; a list's order is the order the matrix shows.
        try {
            ArrayList<String> standardList = new ArrayList<>();
            ArrayList<String> premiumList = new ArrayList<>();
            ArrayList<String> enterpriseList = new ArrayList<>();
            ArrayList<String> premiumAndEnterpriseWithKeyList = new ArrayList<>();
            ArrayList<String> standardListWithKeyList = new ArrayList<>();
            boolean isPAMLicense = FeatureEditionMapper.isPAM();
            //                     Standard Fetaure values must be entered here
            //--------------------------------------------------------------------------------------------------------------------
            standardList.add("<a target='_blank' href='/help/user_management.html'>User</a> / <a target='_blank' href='/help/user_groups.html'>"+I18NUserUtil.getMsg("pmp.vct.User_Group")+"</a> Management");
            standardList.add(I18NUserUtil.getMsg("jsp.featureMatrix.PwdRepository"));
            standardList.add("<a target='_blank' href='/help/password_policies.html'>"+I18NUserUtil.getMsg("jsp.admin.admin.PasswordbrPolicies")+"</a>");
            standardList.add("<a target='_blank' href='/help/sharing_resources.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.PwdSharingAndManagement")+"</a>");
            standardList.add("<a target='_blank' href='/help/audit-notifications.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.AuditNotification")+"</a>");
            standardList.add("<a target='_blank' href='/help/active_directory_integration.html'>"+I18NUserUtil.getMsg("AD")+"</a> / <a target='_blank' href='/help/ldap_integration.html'>"+I18NUserUtil.getMsg("LDAP")+"</a> Integration");
            standardList.add("<a target='_blank' href='/help/azure-ad-integration.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.AzureADIntegration")+"</a>"); 
            standardList.add(I18NUserUtil.getMsg("jsp.featureMatrix.ADUserGroup"));
            standardList.add("<a target='_blank' href='/help/exporting_resources.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.offlineAccess")+"</a>");
            standardList.add("<a target='_blank' href='/help/password_reset_listener.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.PwdChangeListener")+"</a>");
            standardList.add("<a target='_blank' href='/help/disaster_recovery.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.backUpAndDisaster")+"</a>");
            standardList.add("<a target='_blank' href='/help/auto-logon-for-web-apps.html'>"+I18NUserUtil.getMsg("pmp.vct.Auto_Logon")+"</a>");
            standardList.add("<a target='_blank' href='/help/two-factor-authentication.html'>"+I18NUserUtil.getMsg("pmp.mid.Set_2-factor_Authentication")+"</a>");
            standardList.add("<a target='_blank' href='/help/rebrand.html'>"+I18NUserUtil.getMsg("pmp.vct.Rebranding")+"</a>");
            standardList.add(I18NUserUtil.getMsg("jsp.featureMatrix.MobileAccess"));
            standardList.add(I18NUserUtil.getMsg("jsp.featureMatrix.BrowserExtension"));
          //--------------------------------------------------------------------------------------------------------------------//
          
          //                   Standard Fetaure(with Key) values must be entered here
          //--------------------------------------------------------------------------------------------------------------------
            standardListWithKeyList.add("<a target='_blank' href='/help/ssl-discovery.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Automated_Cert_Discovery")+"</a>");
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.certificate_sharing"));
            standardListWithKeyList.add("<a target='_blank' href='/help/ssl-discovery.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.centralizedInventoryOfCert")+"</a>"); 
            standardListWithKeyList.add("<a target='_blank' href='/help/lets_encrypt.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.letsEncryptInteg")+"</a>"); 
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.go_daddy"));
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.globalsign"));
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.sslstore"));
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.digicert"));
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.IISBinding"));
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.agent"));
            standardListWithKeyList.add("<a target='_blank' href='/help/deploy_ssl_certiciates.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.cert_Deployment")+"</a>"); 
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.wildCard_Cert_deployment"));
            standardListWithKeyList.add("<a target='_blank' href='/help/csr-and-certificates.html#Generating_Certificate_Signing_Request'>"+I18NUserUtil.getMsg("jsp.featureMatrix.CSRCreation")+"</a>");
            standardListWithKeyList.add("<a target='_blank' href='/help/manage_ssl_certificates.html#certificateAdUser'>"+I18NUserUtil.getMsg("jsp.featureMatrix.ADUser_Cert_mgt")+"</a>");
            standardListWithKeyList.add("<a target='_blank' href='/help/manage_ssl_certificates.html#certificateMicrosoftUser'>"+I18NUserUtil.getMsg("jsp.featureMatrix.MicrosoftCert_Store_mgt")+"</a>");
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.CertDetTracking"));
            standardListWithKeyList.add("<a target='_blank' href='/help/ssl_vulnerability.html#SSL_Vulnerability_Scan'>"+I18NUserUtil.getMsg("jsp.featureMatrix.SSLVulnerabilityScanning")+"</a>");
            standardListWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.ReportsOnCert_Exp_status"));
          //--------------------------------------------------------------------------------------------------------------------//

           //                   Premium Fetaure values must be entered here
            //--------------------------------------------------------------------------------------------------------------------
            premiumList.add(I18NUserUtil.getMsg("jsp.featureMatrix.AllFeaturesOf_Standard"));
            premiumList.add("<a target='_blank' href='/help/auto_logon_helper.html'>"+I18NUserUtil.getMsg("jsp.admin.autologon.AutoLogonHelperView.Auto_Logon_Helper")+"</a>");
            premiumList.add("<a target='_blank' href='/help/password_action_notifications.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.PwdAlerts_Notification")+"</a>");
            premiumList.add(I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Bulk_Configuration"));
            premiumList.add("<a target='_blank' href='/help/adding_resources.html'>"+I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset")+"</a>");
            premiumList.add("<a target='blank' href='/help/password-reset-plugin.html'>"+I18NUserUtil.getMsg("jsp.admin.admin.Password_Reset_Handler")+"</a>");
            premiumList.add(I18NUserUtil.getMsg("jsp.featureMatrix.Instant_Pwd_Verification"));
            premiumList.add("<a target='_blank' href='/help/password-access-control.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Pwd_Access_Control")+"</a>");
            premiumList.add("<a target='_blank' href='/help/session-recording-controls.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Privileged_session")+"</a>");
            premiumList.add("<a target='_blank' href='/help/reports.html'>"+I18NUserUtil.getMsg("pmp.acd.Reports")+"</a>");
            premiumList.add("<a target='_blank' href='/help/application-to-application-password-management.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Pwd_Management")+"</a>");
            premiumList.add(I18NUserUtil.getMsg(".index.Command_sets"));
            premiumList.add(I18NUserUtil.getMsg("jsp.featureMatrix.HighAvailability_architecture")+" - <a target='_blank' href='/help/high_availability.html'>"+I18NUserUtil.getMsg("MySQL")+"</a>, <a target='_blank' href='/help/high-availability-postgresql.html'>"+I18NUserUtil.getMsg("PostgreSQL")+"</a>");
           //--------------------------------------------------------------------------------------------------------------------//

                  //                   Enterprise Fetaure values must be entered here
            //--------------------------------------------------------------------------------------------------------------------
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.AllFeatures_Premium"));
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.Ldap_support"));
            enterpriseList.add(I18NUserUtil.getMsg("pmp.vct.AD_Resource_Sync"));
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.Encry_Key_Rotation")); 
            enterpriseList.add("<a target='_blank' href='/help/privileged_accounts_discovery.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Account_discovery")+"</a>"); 
            enterpriseList.add("<a target='_blank' href='/help/ticketing-system-integration.html'>"+I18NUserUtil.getMsg("jsp.admin.HelpDesk_Integrate")+"</a>"); 
            enterpriseList.add(I18NUserUtil.getMsg("jsp.admin.External_Integrations")+" - <a target='_blank' href='/help/jenkins-secrets-management.html'>"+I18NUserUtil.getMsg("java.GeneralTransformer.Jenkins")+"</a>, <a target='_blank' href='/help/ansible-secrets-management.html'>"+I18NUserUtil.getMsg("java.GeneralTransformer.Ansible")+"</a> <a target='_blank' href='/help/chef-and-puppet.html'>"+I18NUserUtil.getMsg("java.GeneralTransformer.Chef")+"</a> <a target='_blank' href='/help/chef-and-puppet.html'>"+I18NUserUtil.getMsg("java.GeneralTransformer.Puppet")+"</a>");
            enterpriseList.add(I18NUserUtil.getMsg("jsp.admin.ME_Integrations")+" - <a target='_blank' href='/help/integration_servicedeskplus.html'>"+I18NUserUtil.getMsg("java.integrations.SDP")+"</a>, <a target='_blank' href='/help/integration_adssp.html'>"+I18NUserUtil.getMsg("java.integrations.ADSSP")+"</a>, <a target='_blank' href='/help/integration_analyticsplus.html'>"+I18NUserUtil.getMsg("java.integration.Analytics_Plus")+"</a>");
            enterpriseList.add("<a target='_blank' href='/help/snmp-traps-syslog-settings.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.snmp_syslog")+"</a> and <a target='_blank' href='/help/email-templates.html'>"+I18NUserUtil.getMsg("jsp.admin.admin.EMail_Templates")+"</a>");
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.realtime_alerts")); 
            enterpriseList.add("<a target='_blank' href='/help/landing-server-configuration.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Jump_server")+"</a>");
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.federated_identity"));
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.OutOfBox_Compliance")); 
            enterpriseList.add("<a target='_blank' href='/help/installation.html'>"+I18NUserUtil.getMsg("SQL Server")+"</a> / <a target='_blank' href='/help/pmp-using-mssql-cluster-as-backend.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.Cluster_As_Backend")+"</a>");
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.session_and_shadow")); 
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.Custom_Pwd_Reset_listener")); 
            enterpriseList.add("<a target='_blank' href='/help/custom-reports.html'>"+I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Custom_Report")+"</a>"); 
            enterpriseList.add("<a target='_blank' href='/help/query-reports.html'>"+I18NUserUtil.getMsg("jsp.reports.queryReports.query_Report")+"</a>"); 
            enterpriseList.add(I18NUserUtil.getMsg("jsp.featureMatrix.Exporting_Pwd_Html"));
            enterpriseList.add("<a target='_blank' href='/help/api/restapi.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.RESTFulApi_For_Integeration")+"</a>");
            enterpriseList.add("<a target='_blank' href='/PMPACContextHelp.ma?TARGET=role_customization'>"+I18NUserUtil.getMsg("java.role.language.category.Role_Customization")+"</a>");
            enterpriseList.add("<a target='_blank' href='/help/safenet-hsm-encryption.html'>"+I18NUserUtil.getMsg("java.role.language.category.SafeNET_HSM")+"</a>");
            //--------------------------------------------------------------------------------------------------------------------//

            
                //                   Premium and Enterprise(with key)Fetaure values must be entered here
            //--------------------------------------------------------------------------------------------------------------------
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssl-discovery.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.AutomatedSSH_Cert_Discovery")+"</a>");
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.certificate_sharing"));
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssl-certificates.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.centralizedInventoryOfSSH")+"</a>");
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/lets_encrypt.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.letsEncryptInteg")+"</a>"); 
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.go_daddy"));
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.globalsign"));
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.sslstore"));
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.digicert"));
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.IISBinding"));
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.agent"));
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/deploy_ssl_certiciates.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.cert_Deployment")+"</a>"); 
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.wildCard_Cert_deployment"));
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/csr-and-certificates.html#Generating_Certificate_Signing_Request'>"+I18NUserUtil.getMsg("jsp.featureMatrix.CSRCreation")+"</a>");
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/manage_ssl_certificates.html#certificateAdUser'>"+I18NUserUtil.getMsg("jsp.featureMatrix.ADUser_Cert_mgt")+"</a>");
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/manage_ssl_certificates.html#certificateMicrosoftUser'>"+I18NUserUtil.getMsg("jsp.featureMatrix.MicrosoftCert_Store_mgt")+"</a>");
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.CertDetTracking"));
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssl_vulnerability.html#SSL_Vulnerability_Scan'>"+I18NUserUtil.getMsg("jsp.featureMatrix.SSLVulnerabilityScanning")+"</a>");
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.ReportsOnCert_Exp_status"));
            //----------------------------------------------------------------------------------------------------------------------
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("jsp.featureMatrix.pgpkeys"));

            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/admin_settings.html'>"+I18NUserUtil.getMsg("jsp.featureMatrix.KeyMgt_policy_config")+"</a>");
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssh-keys-discovery.html#Create_and_Deploy_New_SSH_Keys'>"+I18NUserUtil.getMsg("jsp.featureMatrix.DeployKeysToMultipleAcc")+"</a>"); 
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssh_key_management.html#Rotate_SSH_Keys'>"+I18NUserUtil.getMsg("jsp.featureMatrix.PeriodicKeyRot")+"</a>");
            premiumAndEnterpriseWithKeyList.add("<a target='_blank' href='/help/ssh_key_management.html#Push_SSH_Keys_to_Remote_User_Accounts'>"+I18NUserUtil.getMsg("jsp.featureMatrix.PushKeys")+"</a>");
            premiumAndEnterpriseWithKeyList.add(I18NUserUtil.getMsg("pmp.vct.Canned_Report"));

            // The five lists become JSONArrays under fixed keys, keeping the insertion order
            // above.
            JSONArray standardListArray = new JSONArray(standardList);
            JSONArray premiumListArray = new JSONArray(premiumList);
            JSONArray enterpriseListArray = new JSONArray(enterpriseList);
            JSONArray standardListWithKeyListArray = new JSONArray(standardListWithKeyList);
            JSONArray premiumAndEnterpriseWithKeyListArray = new JSONArray(premiumAndEnterpriseWithKeyList);
            JSONObject featureJSON = new JSONObject();
            featureJSON.put("standardListArray",standardListArray);
            featureJSON.put("premiumListArray",premiumListArray);
            featureJSON.put("enterpriseListArray",enterpriseListArray);
            featureJSON.put("standardListWithKeyListArray",standardListWithKeyListArray);
            featureJSON.put("premiumAndEnterpriseWithKeyListArray",premiumAndEnterpriseWithKeyListArray);
            return featureJSON ;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
