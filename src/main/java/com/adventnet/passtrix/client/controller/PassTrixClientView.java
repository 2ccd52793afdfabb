/*
 * Maps client view names to the layout and template used to render them and to the JSON data each
 * one needs. A caller looks up a constant with getEnumFromViewName, which falls back to UNMAPPED
 * when no name matches, then calls getModelJSON with a PassTrixClientRequest. By default
 * getModelJSON delegates to getModelJSONUtil, which asks the constant's getViewData for its data
 * and then adds the layoutName and templateName keys. MAIL_SERVER_SETTINGS and BULK_EDIT_RESOURCES
 * override getModelJSON to add more entries, but both still start from getModelJSONUtil. Many
 * getViewData bodies parse numeric request parameters and delegate to data utility classes, so a
 * missing or non-numeric parameter surfaces as an exception to the caller.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.audit.meta.RecordedSessionAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.ResourceAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.TaskAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.UserAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.adventnet.passtrix.client.dataUtility.AdminViewDataUtil;
import com.adventnet.passtrix.client.dataUtility.MailServerDataUtil;
import com.adventnet.passtrix.client.dataUtility.ResourceGroupViewDataUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

import org.json.JSONObject;

/**
 * All the views must have getViewData with getLayoutName and getTemplateName (UNMAPPED is a special case
 * used when no view matches the requested view name).
 * getViewData retrives only the data needed for the particular view. The layout and template names common to
 * all the views are added in getModelJSON
 */
public enum PassTrixClientView {

    /**
     * Fallback returned by getEnumFromViewName when no constant matches; an empty view name also
     * matches it directly, and its model holds only empty layout and template names.
     */
    UNMAPPED("", "", "") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return new JSONObject();
        }
    },
    LOG_LEVEL("LogLevel", "components/LogLevelDialog", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return AdminViewDataUtil.getLogLevelViewData();
        }
    },
    ENCRYPTION_TYPE("EncryptionKeyType", "components/managekey", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return AdminViewDataUtil.getEncryptionKeyTypeData();
        }
    },
    /**
     * Overrides getModelJSON because it needs request-specific entries beyond the view data: the
     * isscore flag and a per-render state value.
     */
    MAIL_SERVER_SETTINGS("MailServerSettings", "components/mail-server-settings", "components/subForm") {
        @Override
        public JSONObject getModelJSON(PassTrixClientRequest requestProperties) throws Exception {
            JSONObject modelJSON = getModelJSONUtil(requestProperties);
            // A new random UUID is made on every render, and the same string goes both into the
            // model and into the session attribute MSGRAPHAPISTATE, so the page and the session
            // hold the same value for this render.
            UUID graphAPIState = UUID.randomUUID();
            HttpServletRequest request = requestProperties.getHttpServletRequest();
            // Only the exact string "true" sets the flag; when ISSCORE is absent or anything else,
            // the isscore key is left out of the model rather than set to false.
            boolean isscore = "true".equals(request.getParameter("ISSCORE"));
            if (isscore) {
                modelJSON.put("isscore", true);
            }
            modelJSON.put("MSGRAPHAPISTATE", graphAPIState.toString());
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "MSGRAPHAPISTATE", graphAPIState.toString());
            return modelJSON;
        }
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return MailServerDataUtil.getMailSettingsData(request);
        }
    },
    REMOTE_HOST("RemoteHost", "components/RemoteHostDialog", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return AdminViewDataUtil.getRemoteHostViewData();
        }
    }, BULK_EDIT_RESOURCES("BulkEditResources", "components/bulkeditresources", "components/subForm") {
        // getViewData here returns an empty object, so the model starts with just the layout and
        // template keys; BulkEditViewController then adds its entries into that same object, and
        // the custom rule names go in last under ruleName.
        @Override
        public JSONObject getModelJSON(PassTrixClientRequest requestProperties) throws Exception {
            JSONObject modelJSON = getModelJSONUtil(requestProperties);
            HttpServletRequest request = requestProperties.getHttpServletRequest();
            BulkEditViewController.requiredDataForResourceEdit(request, modelJSON);
            ArrayList ruleName = new ArrayList();
            ruleName.addAll(PersistenceHandler.getCustomRuleName());
            modelJSON.put("ruleName", ruleName);
            return modelJSON;
        }
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return new JSONObject();
        }
    }, TRANSFER_GROUP("TransferGroup", "transfer-ownership-dialog", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            // GROUPID must be present and numeric; a missing parameter or non-numeric text makes
            // the Long constructor throw NumberFormatException.
            Long groupId = new Long(request.getParameter("GROUPID"));
            return ResourceGroupViewDataUtil.getTransferOwnershipViewData(groupId, PersistenceHandler.getUserId(request));
        }
    }, BULK_TRANSFER_GROUP("BulkTransferGroup", "transfer-ownership-dialog", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            // Each GROUPID value is parsed in order into an array of the same length, so one
            // non-numeric value aborts the whole view; e.g. values "4" and "9" give {4L, 9L}.
            String[] stringGroupIds = AuthorizationUtil.getParameterValues(request, "GROUPID");
            Long[] groupIds = new Long[stringGroupIds.length];
            for(int i = 0; i < stringGroupIds.length; i++) {
                groupIds[i] = Long.parseLong(stringGroupIds[i]);
            }
            return ResourceGroupViewDataUtil.get8ulkTransferOwnershipViewData(groupIds, PersistenceHandler.getUserId(request));
        }
    }, ADD_RESOURCE_GROUP("AddResGroup", "components/add-group-layout", "components/addGroupForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return ResourceGroupUtils.getCommonAddResourceGroupData(request);
        }
    }, EDIT_RESOURCE_GROUP("EditResGroup", "components/add-group-layout", "components/addGroupForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return ResourceGroupUtils.getCommonAddResourceGroupDataForEdit(request);
        }
    }, SPECIFY_CRITERIA("SpecifyCriteria", "components/dynamic-group-criteria-form", "components/DynamicGroupCriteriaForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            return ResourceGroupUtils.getDynamicGroupData(request);
        }
    }, DYN_RES_GROUP_SEARCH_RESULT("dynamicResourceGroupSearchResult", "components/group-by-cri-result", "components/GroupByCriResult") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return ResourceGroupUtils.getDynamicGroupSearchResult(request);
        }
    }, REPORT_ISSUE_VIEW("ReportIssueView", "components/report-issue-form", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            JSONObject jObj = new JSONObject();
            // canShowLink is true only when ClientUtil.isDemo is false, ClientUtil.isWindows is
            // true and the user holds the SecuritySettings feature role; e.g. a non-demo Windows
            // install with a user lacking that role gets false.
            boolean isPriviledgedAdmin = request.isUserInRole(Roles.FeatureRole.get("SecuritySettings").roleName);
            jObj.put("canShowLink", (!ClientUtil.isDemo && ClientUtil.isWindows && isPriviledgedAdmin));
            return jObj;
        }
    },
    /**
     * The four audit summary views share one layout, one template and one AuditSummaryUtil entry
     * point; only the DBMeta object passed in, created new on each call, selects which summary is
     * read.
     */
    RESOURCE_AUDIT_SUMMARY("MSPResourceAuditSummary", "components/msp-audit-summary", "components/MSPAuditSummaryTemplate") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return AuditSummaryUtil.getViewData(request,  new ResourceAuditSummaryDBMeta());
        }
    },
    USER_AUDIT_SUMMARY("MSPUserAuditSummary", "components/msp-audit-summary", "components/MSPAuditSummaryTemplate") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return AuditSummaryUtil.getViewData(request, new UserAuditSummaryDBMeta());
        }
    },
    TASK_AUDIT_SUMMARY("TaskAuditSummary", "components/msp-audit-summary", "components/MSPAuditSummaryTemplate") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return AuditSummaryUtil.getViewData(request, new TaskAuditSummaryDBMeta());
        }
    },
    RECORDED_SESSION_AUDIT_SUMMARY("ACRecordedSessionSummary", "components/msp-audit-summary", "components/MSPAuditSummaryTemplate") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            return AuditSummaryUtil.getViewData(request, new RecordedSessionAuditSummaryDBMeta());
        }
    },
    RESQUEST_VIEW("RequestsView", "components/RequestsView", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            JSONObject viewDataJSON = new JSONObject();
            // Each flag is the user's membership in one feature role, looked up by key in
            // Roles.FeatureRole.
            viewDataJSON.put( "isAccessControlAutherize",request.isUserInRole(Roles.FeatureRole.get("AccessControl_Authorize").roleName));
            // Needs all three: MSP enabled, an MSP organisation set for the current thread, and
            // the MSPOrg_Approve role; evaluation stops at the first false.
            boolean isShowOrgRequest = MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && request.isUserInRole(Roles.FeatureRole.get("MSPOrg_Approve").roleName);
            viewDataJSON.put("isMSPOrgApprove", isShowOrgRequest);
            viewDataJSON.put("isRoleCustomize", request.isUserInRole(Roles.FeatureRole.get("RoleCustomization").roleName));
            viewDataJSON.put("isApproveDBTypeConf", request.isUserInRole(Roles.FeatureRole.get("Approve_Edit_DBAttributes_ResourceType").roleName));
            viewDataJSON.put("isUserManagePlaySessionRecording", request.isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName));
            // selectedView may be null; switching on a null String throws NullPointerException,
            // which the catch below logs at FINEST, leaving viewTitle unset and viewParams empty.
            String selectedView = request.getParameter("selectedView");
            String viewParams = "";
            try {
                // A name matching no case leaves viewTitle unset but still flows into the keys
                // added after the try.
                switch (selectedView) {
                    case "RequestReleaseView":
                        // The same view takes a different title message key in RAM-only editions.
                        if (FeatureEditionMapper.isRAMOnly()) {
                            viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.amp.admin.Connection_BRAccess_Requests"));
                        } else {
                            viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.passwordrequests.RequestReleaseView.Password_Access_Requests"));
                        }
                        break;
                    case "OrganizationRequestList":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.request.manage_Requests"));
                        break;
                    case "CustomRoleRequest":
                        // Only CustomRoleRequest sets viewParams, to "LANGUAGEID=" followed by the
                        // current user's language id; e.g. a language id of "en_US" gives
                        // "LANGUAGEID=en_US".
                        String userName = PasstrixliteUtil.getUserName(request);
                        String languageId = I18NUtil.getLanguageId(userName);
                        viewParams = "LANGUAGEID=" + languageId;
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.admin.Role_Requests"));
                        break;
                    case "ViewDBTypeConfRequest":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.resource_config.db_resourcetype_configuration_requests1"));
                        break;
                    case "UserGroupOrganizationRequestList":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.request.manage_Requests_ug"));
                        break;
                    case "DeleteChatRecordedSession":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.access_review.Delete_Recorded_Chat_Log"));
                        break;
                    case "DeletePlayRecordedSession":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.access_review.Delete_Recorded_Play_Session"));
                        break;
                    case "WebsiteRecordedSessionDeleteApproval":
                        viewDataJSON.put("viewTitle", I18NUserUtil.getMsg("jsp.admin.access_review.Delete_Website_Recorded_Play_Session"));
                        break;
                }

            } catch (Exception exe) {
                // Any failure in the title lookup is logged at FINEST only, so the view still
                // renders with whatever keys were set before it.
                PasstrixClientViewController.logger.log(Level.FINEST, exe.getMessage(), exe);
            }
            viewDataJSON.put("selectedView", selectedView);
            viewDataJSON.put("viewParams", viewParams);
            // Marks the chosen view for the template; e.g. selectedView "CustomRoleRequest" adds
            // the key "CustomRoleRequest_Class" with value "template_selected", and a null
            // selectedView gives the key "null_Class".
            viewDataJSON.put(selectedView+"_Class","template_selected");
            return viewDataJSON;
        }
    },
    VIEW_CONFIGURED_DB_TYPE_PROPERTIES("ViewConfiguredDBTypeProperties", "components/ViewConfiguredDBProperties", "components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            JSONObject viewDataJSON = new JSONObject();
            // All three ids must be numeric; a missing or bad one throws NumberFormatException
            // before any data is read. ISEDIT is true only when it equals "true" ignoring case, so
            // absent means false.
            Long requestId = Long.valueOf(request.getParameter("REQUESTID"));
            Long requesterId = Long.valueOf(request.getParameter("REQUESTERID"));
            Long typeId = Long.valueOf(request.getParameter("TYPEID"));
            boolean isEdit = Boolean.valueOf(request.getParameter("ISEDIT"));
            Long userId = PersistenceHandler.getUserId(request);
            // Fills viewDataJSON in place with the connection properties for this request and type
            // rather than returning them.
            DBConfigurationUtil.getUpdatedConnectionProperties(requestId, typeId, isEdit, viewDataJSON);
            viewDataJSON.put("IS_RO_SERVER", ClientUtil.isROServer());
            viewDataJSON.put("requesterUserId", requesterId);
            // Compares the boxed ids by value with equals; a null user id gives false.
            viewDataJSON.put("isRequestedByLoggedInUser", requesterId.equals(userId));
            return viewDataJSON;
        }
    },
    DB_CONFIGURATION_RESOURCE("DBConfiguration_Resource","components/DBConfiguration_Resource","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            JSONObject viewDataJSON = new JSONObject();
            // RESOURCEID is parsed strictly, so a missing or non-numeric value throws
            // NumberFormatException before DBConfigurationUtil is called; isBulk false separates
            // this single-resource form from the two bulk views below.
            Long resourceId = Long.parseLong(request.getParameter("RESOURCEID"));
            DBConfigurationUtil.getEditDBPropertiesDetails(resourceId, viewDataJSON);
            viewDataJSON.put("resourceId", resourceId);
            viewDataJSON.put("isBulk", false);
            return viewDataJSON;
        }
    },
    /**
     * This view and BULK_EDIT_DB_ATTRIBUTES_RES differ only in the parameter read and reported in
     * assetIdName: GROUPID here, RESOURCEID below.
     */
    BULK_EDIT_DB_ATTRIBUTES_RES_GROUP("BulkEditDBAttributes_ResourceGroup","components/BulkEditConnectionProperties","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            ServletRequest servletRequest = (ServletRequest) request;
            JSONObject viewDataJSON = new JSONObject();
            String parentViewName = request.getParameter("parentViewName");
            // The ids are passed to the page as the raw strings, not parsed or checked here.
            String[] assetIdsStr = AuthorizationUtil.getParameterValues(servletRequest, "GROUPID");
            DBConfigurationUtil.getBulkEditDBPropertiesDetails(viewDataJSON);
            viewDataJSON.put("assetIdName", "GROUPID");
            viewDataJSON.put("parentView", parentViewName);
            viewDataJSON.put("menuId",request.getParameter("menuId"));
            // isNotGroup is true only when a parent view name is given and does not contain
            // "GroupView"; e.g. "ResourceGroupView" gives false, "ResourceView" gives true, and a
            // missing parentViewName gives false.
            viewDataJSON.put("isNotGroup",(parentViewName!=null && !parentViewName.contains("GroupView")));
            viewDataJSON.put("assetIds",assetIdsStr);
            return viewDataJSON;
        }
    },
    BULK_EDIT_DB_ATTRIBUTES_RES("BulkEditDBAttributes_Resource","components/BulkEditConnectionProperties","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            ServletRequest servletRequest = (ServletRequest) request;
            JSONObject viewDataJSON = new JSONObject();
            String parentViewName = request.getParameter("parentViewName");
            String[] assetIdsStr = AuthorizationUtil.getParameterValues(servletRequest, "RESOURCEID");
            DBConfigurationUtil.getBulkEditDBPropertiesDetails(viewDataJSON);
            viewDataJSON.put("assetIdName", "RESOURCEID");
            viewDataJSON.put("parentView", parentViewName);
            viewDataJSON.put("menuId",request.getParameter("menuId"));
            viewDataJSON.put("isNotGroup",(parentViewName!=null && !parentViewName.contains("GroupView")));
            viewDataJSON.put("assetIds",assetIdsStr);
            return viewDataJSON;
        }
    },
    /**
     * propertyType 0, 1 and 2 each pick a title message; any other number leaves propertyTitle
     * unset so only propertyType is returned, and isConnectionURL is set only for 2.
     */
    ADD_JDBC_PROPERTIES("AddJDBCProperties","components/AddJDBCProperties","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) throws Exception {
            JSONObject viewDataJSON = new JSONObject();
            // A missing or non-numeric propertyType throws NumberFormatException here, before any
            // branch is tried.
            Long propertyType = Long.valueOf(request.getParameter("propertyType"));
            if(0L == propertyType){
                viewDataJSON.put("propertyTitle",I18NUtil.getMsg("jsp.resource.connection_properties"));
            }
            else if(1L == propertyType){
                viewDataJSON.put("propertyTitle",I18NUtil.getMsg("jsp.adminTab.JDBC_System_properties"));
            }
            else if(2L == propertyType){
                viewDataJSON.put("isConnectionURL",true);
                viewDataJSON.put("propertyTitle",I18NUtil.getMsg("java.ReportUtil.connection_url"));
            }
            viewDataJSON.put("propertyType",propertyType);
            return viewDataJSON;
        }
    },
    /**
     * Returns an empty object, so the model carries only the layout and template names.
     */
    JDBC_PROPERTIES("JDBCProperties","components/JDBCPropertiesView","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request) {
            JSONObject viewDataJSON = new JSONObject();
            return viewDataJSON;
        }
    },
    EPHEMERAL_REQUEST("RequestEphemeralAccess","components/ephemeral-request","components/subForm") {
        @Override
        public JSONObject getViewData(HttpServletRequest request)  {
            JSONObject response = new JSONObject();
            // resId must be numeric or Long.valueOf throws NumberFormatException before the
            // ephemeral call is made; whatever that call returns goes under the data key.
            Long resourceId = Long.valueOf(request.getParameter("resId"));
            Long userId = PersistenceHandler.getUserId(request);
            response.put("data", EphemeralUtils.deleteExistingEphemeralAndCreate(userId, resourceId));
            return response;
        }
    };

    /**
     * Keys under which getModelJSONUtil adds the layout and template names; view data using the
     * same keys is overwritten.
     */
    private static final String LAYOUT_NAME = "layoutName";
    private static final String TEMPLATE_NAME = "templateName";

    @Getter
    private final String viewName;

    @Getter
    private final String layoutName;

    @Getter
    private final String templateName;

    /**
     * Lookup by name takes the first constant in declaration order whose viewName matches, so
     * constant order decides which one wins if two share a name.
     */
    PassTrixClientView(String viewName, String layoutName, String templateName) {
        this.viewName = viewName;
        this.layoutName = layoutName;
        this.templateName = templateName;
    }

    /**
     * getModelJSONUtil adds keys to the returned object in place, so a null return would make it
     * throw NullPointerException.
     */
    public abstract JSONObject getViewData(HttpServletRequest request) throws Exception;

    /**
     * Linear scan over all constants with exact, case-sensitive equals; a null viewName matches
     * nothing and yields UNMAPPED. E.g. "LogLevel" gives LOG_LEVEL, "loglevel" gives UNMAPPED.
     */
    public static PassTrixClientView getEnumFromViewName(String viewName) {
        return Arrays.stream(PassTrixClientView.values())
                .filter(view -> view.getViewName().equals(viewName)).findFirst()
                .orElse(UNMAPPED);
    }

    /**
     * Default model builder; overrides in MAIL_SERVER_SETTINGS and BULK_EDIT_RESOURCES call
     * getModelJSONUtil first so the layout and template keys are still present.
     */
    public JSONObject getModelJSON(PassTrixClientRequest passTrixClientRequest) throws Exception {
        return getModelJSONUtil(passTrixClientRequest);
    }

    /**
     * Puts layoutName and templateName after the view data is built, so these two values replace
     * any same-named keys the view supplied.
     */
    public JSONObject getModelJSONUtil(PassTrixClientRequest passTrixClientRequest) throws Exception {
        JSONObject modelJSON = getViewData(passTrixClientRequest.getHttpServletRequest());
        modelJSON.put(LAYOUT_NAME,getLayoutName());
        modelJSON.put(TEMPLATE_NAME,getTemplateName());
        return modelJSON;
    }

}
