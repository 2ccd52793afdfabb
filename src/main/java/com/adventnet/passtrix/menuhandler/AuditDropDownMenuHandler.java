package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sessionrecording.utils.SessionRecordingUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.virtualterminal.SSHFileSeperator;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Builder;
import lombok.Generated;

import org.json.JSONObject;

public class AuditDropDownMenuHandler extends PMPEmberMenuHandler {
    private static final Logger LOGGER = Logger.getLogger(AuditDropDownMenuHandler.class.getName());

    enum SessionStatus {
        PRIMARY,
        SECONDARY,
        PROGRESS,
        SUCCESS
    }

    /**
     * Fetches remaining audit details which are not getting directly fetched from transformerContext
     */
    private static class AuditDataFetcher {

        private final ViewContext viewContext;
        private final TransformerContext transformerContext;

        private Long auditId = null;

        private Long contentLength = null;

        private String sessionType = null;

        private Boolean isWinRDPEnabled = null;

        private Boolean isSparkSSH = null;

        private File externalFile = null;

        private File externalFileMultiple = null;

        private String isRecordedFileInDB = null;

        private String fileKey = null;

        private Long messageId = null;

        private Long resourceId = null;

        private Boolean isSessionViaAppGateway = null;

        private String fileName = null;

        private SessionStatus sessionStatus = SessionStatus.PROGRESS;

        private String loginUsername = null;

        private String sessionUsername = null;

        private Long numericID = null;

        private String sharedSessionUrl = null;

        private Boolean isSessionAlive = null;

        AuditDataFetcher(ViewContext viewContext, TransformerContext transformerContext) {
            this.viewContext = viewContext;
            this.transformerContext = transformerContext;
        }

        public void loadAuditId() throws NullPointerException {
            Object auditIdFromUserAuditTable = transformerContext.getAssociatedPropertyValue("UserAudit.AUDITID");
            auditId = (Long) (Objects.nonNull(auditIdFromUserAuditTable) ? auditIdFromUserAuditTable : transformerContext.getAssociatedPropertyValue("AUDITID"));
            Objects.requireNonNull(auditId);
        }

        public void loadContentLength() {
            contentLength = (Long) transformerContext.getAssociatedPropertyValue("LENGTH");

        }

        public void loadSessionType() {
            sessionType = (String) transformerContext.getAssociatedPropertyValue("TYPE");
        }

        public void loadIsWinRDPEnabled() throws Exception {
            try {
                isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
            } catch (Exception exception) {
                LOGGER.log(Level.FINE, "unable to find isWinRDPEnabled setting value", exception);
                throw exception;
            }
        }

        public void loadIsSparkSSH() throws Exception {
            try {
                isSparkSSH = AutoLogonHelperUtil.isSparkSSH(String.valueOf(auditId));
            } catch (Exception exception) {
                LOGGER.log(Level.FINE, "unable to find isSparkSSH setting value", exception);
                throw exception;
            }
        }

        public void loadExternalFile(String filename) {
            externalFile = new File(filename);
        }

        public void loadExternalFileMultiple(String fileName) {
            externalFileMultiple = new File(fileName);

            // Split the file name into multiple SSH recordings and use the first one
            List<String> filenames = SSHFileSeperator.getFiles(fileName);
            if (!filenames.isEmpty()) {
                externalFileMultiple = new File(filenames.get(0));
            }
        }

        public void loadIsRecordedFileInDB() {
            isRecordedFileInDB = (String) transformerContext.getAssociatedPropertyValue("DNSNAME");
        }

        public void loadFileKey() throws Exception {
            try {
                fileKey = PMPAPI.getInstance().getPMPED().decryptPassword((String) transformerContext.getAssociatedPropertyValue("FILE_KEY"));
            } catch (Exception exception) {
                LOGGER.log(Level.FINE, "unable to fetch fileKey", exception);
                throw exception;
            }
        }

        public void loadMessageId() throws NullPointerException {
            Object messageIdFromTable = transformerContext.getAssociatedPropertyValue("MSGID");
            if (messageIdFromTable instanceof Integer) {
                messageId = ((Integer) messageIdFromTable).longValue();
            } else {
                messageId = (Long) messageIdFromTable;
            }
            if (messageId == null) {
                LOGGER.log(Level.FINE, "messageId is null for auditId: {0}", auditId);
            }
            Objects.requireNonNull(messageId);
        }

        public void loadResourceIdFromAuditId(long auditId) throws Exception {
            resourceId = AuditUtils.getResourceIdFromAuditId(auditId);
        }

        public void loadIsSessionViaAppGatewayFromResourceId(long resourceId) {
            isSessionViaAppGateway = AppGatewayMappingUtils.isConnectViaAG(resourceId);
        }

        public void loadFileName() {
            fileName = (String) transformerContext.getAssociatedPropertyValue("FILENAME");
        }

        public void loadSessionStatus(long auditId, long contentLength, String fileName, String sessionType, boolean isSessionViaAppGateway) {
            if (!ClientUtil.isSlaveServer() && PMPUtils.isSecondarySession(String.valueOf(auditId))) {
                sessionStatus = SessionStatus.SECONDARY;
            }
            if (ClientUtil.isSlaveServer() && !PMPUtils.isSecondarySession(String.valueOf(auditId))) {
                sessionStatus = SessionStatus.PRIMARY;
            }
            if (contentLength > 0L) {
                sessionStatus = SessionStatus.SUCCESS;
            } else if (fileName != null) {
                File file = new File(fileName);
                // A zero-size SSH recording file still counts as in progress
                if (file.exists() && (file.length() > 0L || file.length() == 0L && "SSH".equalsIgnoreCase(sessionType)))
                {
                    sessionStatus = SessionStatus.PROGRESS;
                }
            }

            if (isSessionViaAppGateway) {
                sessionStatus = SessionStatus.PROGRESS;
            }
        }

        public void loadLoginUsername() {
            loginUsername = PasstrixliteUtil.getUserName(viewContext.getRequest());
        }

        public void loadSessionUsername() {
            sessionUsername = (String) transformerContext.getAssociatedPropertyValue("LUSER");
        }

        public void loadNumericId() {
            try {
                Object numericIdObj = transformerContext.getAssociatedPropertyValue("NUMERICID");
                if (numericIdObj != null) {
                    numericID = (Long) numericIdObj;
                }
            } catch (Exception ignored) {
                //column value not available in transformer's row
            }
        }

        public void loadSharedSessionUrl(Long numericID, String sessionType) {
            if ("VNC".equals(PasstrixliteUtil.encodeHTMLAttribute(sessionType))) {
                sharedSessionUrl = "/VNCShadow.ec?numericID=" + numericID + "&isCollaborate=false";
            } else if ("SSH".equals(sessionType)) {
                sharedSessionUrl = "/SSHShadow.ec?numericID=" + numericID + "&isCollaborate=false";
            } else {
                sharedSessionUrl = "/RDPShadow.ec?numericID=" + numericID + "&isCollaborate=false";
            }
        }

        public void loadIsSessionAlive() {
            isSessionAlive = (Boolean) transformerContext.getAssociatedPropertyValue("ISALIVE");
        }

        @Generated
        public ViewContext getViewContext() {
            return viewContext;
        }

        @Generated
        public TransformerContext getTransformerContext() {
            return transformerContext;
        }

        @Generated
        public Long getAuditId() {
            return auditId;
        }

        @Generated
        public Long getContentLength() {
            return contentLength;
        }

        @Generated
        public String getSessionType() {
            return sessionType;
        }

        @Generated
        public Boolean getIsWinRDPEnabled() {
            return isWinRDPEnabled;
        }

        @Generated
        public Boolean getIsSparkSSH() {
            return isSparkSSH;
        }

        @Generated
        public File getExternalFile() {
            return externalFile;
        }

        @Generated
        public File getExternalFileMultiple() {
            return externalFileMultiple;
        }

        @Generated
        public String getIsRecordedFileInDB() {
            return isRecordedFileInDB;
        }

        @Generated
        public String getFileKey() {
            return fileKey;
        }

        @Generated
        public Long getMessageId() {
            return messageId;
        }

        @Generated
        public Long getResourceId() {
            return resourceId;
        }

        @Generated
        public Boolean getIsSessionViaAppGateway() {
            return isSessionViaAppGateway;
        }

        @Generated
        public String getFileName() {
            return fileName;
        }

        @Generated
        public SessionStatus getSessionStatus() {
            return sessionStatus;
        }

        @Generated
        public String getLoginUsername() {
            return loginUsername;
        }

        @Generated
        public String getSessionUsername() {
            return sessionUsername;
        }

        @Generated
        public Long getNumericID() {
            return numericID;
        }

        @Generated
        public String getSharedSessionUrl() {
            return sharedSessionUrl;
        }

        @Generated
        public Boolean getIsSessionAlive() {
            return isSessionAlive;
        }
    }

    /**
     * Modal used to hold all dynamic values of each dropdown menu items defined in {@link AuditDropDownMenuItem}
     */
    @Builder
    private static class AuditExtraOptions {
        private String value;
        @Builder.Default
        private Boolean isDropdownItem = false;
        private String cssClass;
        @Builder.Default
        private String onMouseOverMethod = "Tip('', this);";
        @Builder.Default
        private String onMouseOutMethod = "UnTip(this);";
        @Builder.Default
        private String onClickMethod = "";
        @Builder.Default
        private String action = "";
        @Builder.Default
        private String tagId = null;

        public void fillMenuDetails(JSONObject menuDetails) {
            menuDetails.put("value", value);
            menuDetails.put("isDropdownItem", isDropdownItem);
            menuDetails.put("cssClass", cssClass);
            menuDetails.put("onMouseOverMethod", onMouseOverMethod);
            menuDetails.put("onMouseOutMethod", onMouseOutMethod);
            menuDetails.put("onClickMethod", onClickMethod);
            menuDetails.put("action", action);

            if (tagId != null) {
                menuDetails.put("id", tagId);
            }
        }

        public static class AuditExtraOptionsBuilder {
            public AuditExtraOptionsBuilder tip(String message) {
                this.onMouseOverMethod$value = "Tip('" + message + "', this);";
                this.onMouseOverMethod$set = message != null;
                return this;
            }
        }
    }

    /**
     * Defines all AuditDropDownMenu items
     */
    private enum AuditDropDownMenuItem {
        SessionPlayActionMenuItem("SessionPlayActionMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.PlayRecordedFile");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).tip(displayText).isDropdownItem(false);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadContentLength();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadIsWinRDPEnabled();
                    auditDataFetcher.loadIsSparkSSH();

                    String fileNameWithoutDetails = PMPUtils.constructFileName(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true);
                    String fileNameWithDetails = PMPUtils.constructFileNameWithDetails(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true, false);
                    String fileNameWithOrgIDWithDetails = PMPUtils.constructFileNameWithOrgIDWithDetails(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true, false, PMPThreadLocal.getOrganization());

                    auditDataFetcher.loadExternalFile(fileNameWithoutDetails);
                    if (!auditDataFetcher.getExternalFile().exists()) {
                        auditDataFetcher.loadExternalFile(fileNameWithDetails);
                    }

                    auditDataFetcher.loadExternalFileMultiple(fileNameWithoutDetails);
                    if (!auditDataFetcher.getExternalFileMultiple().exists()) {
                        auditDataFetcher.loadExternalFileMultiple(fileNameWithDetails);
                    }
                    if (!auditDataFetcher.getExternalFileMultiple().exists()) {
                        auditDataFetcher.loadExternalFileMultiple(fileNameWithOrgIDWithDetails);
                    }

                    auditDataFetcher.loadIsRecordedFileInDB();
                    auditDataFetcher.loadFileKey();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("icon-rdp-play iconlf disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Even if one condition fails, the dropdown menu item would be customized
                String typeIconClass = "icon-rdp-play"; // Default icon

                if ("RDP".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-rdp-play";
                } else if ("VNC".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-rdp-play";
                } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-ssh-play";
                } else if ("SQL".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-sql-play";
                } else if ("RC_RDP".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-rdp-play";
                } else if ("RC_SSH".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-ssh-play";
                } else if ("RC_APP".equals(auditDataFetcher.getSessionType())) {
                    typeIconClass = "icon-sql-play";
                }

                // ================= menuDetails ========================

                if (StringUtil.isValid(auditDataFetcher.getFileKey())) {
                    String copyFileKeyMessage = I18NUserUtil.getI18NMsg("jsp.home.ResourceDetails.Copy_fileKye_to_clipboard");
                    auditExtraOptionsBuilder.cssClass("hand icon-copy iconlf copy_password_to_clipboard").tip(copyFileKeyMessage).onClickMethod("CopyUserToClipBoard('" + copyFileKeyMessage + "')").build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getContentLength() > 0L && (auditDataFetcher.getIsRecordedFileInDB() == null || auditDataFetcher.getExternalFile().exists() || auditDataFetcher.getExternalFileMultiple().exists())) {
                    String onClickMethod = String.format("playRecordedSession(%d, '%s', '%s')", auditDataFetcher.getAuditId(), auditDataFetcher.getSessionType(), auditDataFetcher.getIsSparkSSH());
                    String onClickRemoteConnect = String.format("playNativeRecordedSession(%d)", auditDataFetcher.getAuditId());

                    if ("RDP".equals(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("VNC".equals(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("SQL".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("RC_RDP".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickRemoteConnect).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("RC_SSH".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickRemoteConnect).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("RC_APP".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf").onClickMethod(onClickRemoteConnect).build().fillMenuDetails(menuDetails);
                        return;
                    } else if (!auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf disable").tip(I18NUserUtil.getI18NMsg("java.AuditConstants.gatewayServiceDisabled")).build().fillMenuDetails(menuDetails);
                        return;
                    }
                }

                auditExtraOptionsBuilder.cssClass(typeIconClass + " iconlf disable").tip(I18NUserUtil.getI18NMsg("java.ChartController.RecordedFileUnavailable")).build().fillMenuDetails(menuDetails);
            }
        },

        SessionChatHistoryMenuItem("SessionChatHistoryMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.ChatHistory.Chat_history");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadMessageId();
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadIsWinRDPEnabled();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Even if one condition fails, the dropdown menu item would be customized
                if (Boolean.TRUE.equals(auditDataFetcher.getIsWinRDPEnabled()) && ("RDP".equals(auditDataFetcher.getSessionType()) || "VNC".equals(auditDataFetcher.getSessionType()))) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType()) || "SQL".equals(auditDataFetcher.getSessionType())) {
                    if (auditDataFetcher.getMessageId() == null || auditDataFetcher.getMessageId() == 0L) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                    } else {
                        // ================= menuDetails ========================
                        boolean hasRemoteSessionActiveRole = viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionActive").roleName);

                        if (hasRemoteSessionActiveRole) {
                            String onClickMethod;
                            try {
                                onClickMethod = String.format("centreDialog('/chatHistory.cc?AUDITID=%d&USERNAME=%s','title=%s,position=relative',500)", auditDataFetcher.getAuditId(), PasstrixliteUtil.encodeURL(PasstrixliteUtil.getUserName(auditDataFetcher.getViewContext().getRequest())), I18NUserUtil.getI18NMsg("java.ChatHistory.Chat_history"));
                            } catch (Exception exception) {
                                LOGGER.log(Level.FINE, "unable to encode username for auditId: " + auditDataFetcher.getAuditId(), exception);
                                auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                                return;
                            }
                            auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        }
                    }
                } else {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                }
            }
        },

        SessionHistoryMenuItem("SessionHistoryMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.audit.managed_sessions.actions.session_history");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // ================= menuDetails ========================
                if (!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())) {
                    auditExtraOptionsBuilder.action("viewSessionHistoryDialog").build().fillMenuDetails(menuDetails);

                    menuDetails.put("sessionId", transformerContext.getAssociatedPropertyValue("SESSIONID"));
                } else {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.activityLog.Operation_allowed_only_in_MSB")).build().fillMenuDetails(menuDetails);
                }
            }
        },

        SessionEventsMenuItem("SessionEventsMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.audit.session_action_tool_tip.action.hover");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(false);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadSessionType();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("icon-exec-reports iconlf disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Even if one condition fails, the dropdown menu item would be customized
                if (!"RDP".equals(auditDataFetcher.getSessionType()) && !"VNC".equals(auditDataFetcher.getSessionType()) && !"WIN".equals(auditDataFetcher.getSessionType()) && !"RC_RDP".equals(auditDataFetcher.getSessionType())) {
                    auditExtraOptionsBuilder.cssClass("icon-exec-reports iconlf disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // ================= menuDetails ========================
                auditExtraOptionsBuilder.cssClass("icon-exec-reports iconlf").tip(I18NUserUtil.getI18NMsg("java.audit.session_action_tool_tip.action.hover")).build().fillMenuDetails(menuDetails);

                menuDetails.put("action", "viewSessionEventPage");
                menuDetails.put("auditId", auditDataFetcher.getAuditId());
            }
        },

        SessionDeleteChatMenuItem("SessionDeleteChatMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.Player.Delete_Chat");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadMessageId();
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadIsWinRDPEnabled();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Handle usecase: Privilege for remote session recording deletion
                try {
                    if (!viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName)) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.ResourceAction.PermissionDenied")).build().fillMenuDetails(menuDetails);
                        return;
                    }

                    if (PMPUserUtil.getCountOfUsersContainingFeatureRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName, false, true) < 2) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.session.delete.required.admins")).build().fillMenuDetails(menuDetails);
                        return;
                    }
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch user count for remote session recording delete role", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Even if one condition fails, the dropdown menu item would be customized
                if (ClientUtil.isSlave) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Slave_is_not_permitted_to")).build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getIsWinRDPEnabled() && ("RDP".equals(auditDataFetcher.getSessionType()) || "VNC".equals(auditDataFetcher.getSessionType()))) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType()) || "SQL".equals(auditDataFetcher.getSessionType())) {
                    if (auditDataFetcher.getMessageId() == null || auditDataFetcher.getMessageId() == 0L) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                    } else {
                        // ================= menuDetails ========================
                        String onClickMethod;

                        boolean hasRemoteSessionActiveRole = viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName);

                        if (hasRemoteSessionActiveRole) {
                            onClickMethod = String.format("deleteRecordSessionPermission(%d, '%s', true)", auditDataFetcher.getAuditId(), auditDataFetcher.getSessionType());
                            auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                            return;
                        }

                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                    }
                } else {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
                }
            }
        },

        SessionDeletePlayMenuItem("SessionDeletePlayMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.Player.Delete_Play");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadContentLength();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadIsWinRDPEnabled();
                    auditDataFetcher.loadIsSparkSSH();

                    String fileNameWithoutDetails = PMPUtils.constructFileName(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true);
                    String fileNameWithDetails = PMPUtils.constructFileNameWithDetails(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true, false);
                    String fileNameWithOrgIDWithDetails = PMPUtils.constructFileNameWithOrgIDWithDetails(auditDataFetcher.getSessionType(), String.valueOf(auditDataFetcher.getAuditId()), true, false, PMPThreadLocal.getOrganization());

                    auditDataFetcher.loadExternalFile(fileNameWithoutDetails);
                    if (!auditDataFetcher.getExternalFile().exists()) {
                        auditDataFetcher.loadExternalFile(fileNameWithDetails);
                    }

                    auditDataFetcher.loadExternalFileMultiple(fileNameWithoutDetails);
                    if (!auditDataFetcher.getExternalFileMultiple().exists()) {
                        auditDataFetcher.loadExternalFileMultiple(fileNameWithDetails);
                    }
                    if (!auditDataFetcher.getExternalFileMultiple().exists()) {
                        auditDataFetcher.loadExternalFileMultiple(fileNameWithOrgIDWithDetails);
                    }

                    auditDataFetcher.loadIsRecordedFileInDB();
                    auditDataFetcher.loadFileKey();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Handle usecase: Privilege for remote session recording deletion
                try {
                    if (!viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName)) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.ResourceAction.PermissionDenied")).build().fillMenuDetails(menuDetails);
                        return;
                    }

                    if (PMPUserUtil.getCountOfUsersContainingFeatureRole(Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName, false, true) < 2) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.session.delete.required.admins")).build().fillMenuDetails(menuDetails);
                        return;
                    }
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch user count for remote session recording delete role", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // Even if one condition fails, the dropdown menu item would be customized
                if (ClientUtil.isSlave) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Slave_is_not_permitted_to")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getContentLength() > 0L && (auditDataFetcher.getIsRecordedFileInDB() == null || auditDataFetcher.getExternalFile().exists() || auditDataFetcher.getExternalFileMultiple().exists())) {
                    String onClickMethod = String.format("deleteRecordSessionPermission(%d, '%s', false)", auditDataFetcher.getAuditId(), auditDataFetcher.getSessionType());

                    if ("RDP".equals(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("VNC".equals(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if ("SQL".equals(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if (SessionRecordingUtil.isRemoteConnectType(auditDataFetcher.getSessionType())) {
                        auditExtraOptionsBuilder.onClickMethod(onClickMethod).build().fillMenuDetails(menuDetails);
                        return;
                    } else if (!auditDataFetcher.getIsWinRDPEnabled()) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.AuditConstants.gatewayServiceDisabled")).build().fillMenuDetails(menuDetails);
                        return;
                    }
                }

                auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).build().fillMenuDetails(menuDetails);
            }
        },

        OpenSummaryMenuItem("OpenSummaryMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.ReportUtil.AuditSummary");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                // ================= menuDetails ========================
                auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);

                menuDetails.put("action", "openAuditSlider");
                menuDetails.put("auditId", auditDataFetcher.getAuditId());
                menuDetails.put("viewName", auditDataFetcher.getViewContext().getModel().getViewName());
            }
        },

        ViewRelatedResourceOrUserAuditDetailsMenuItem("ViewRelatedResourceOrUserAuditDetailsMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.related.audit");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                // Fetch required data for the menu
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                String title = I18NUserUtil.getI18NMsg("java.View.Resource.Audit.Details");
                JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(title);

                // ================= menuDetails ========================
                auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);

                menuDetails.put("action", "showTaskAuditDetailsSlider");
                menuDetails.put("auditId", auditDataFetcher.getAuditId());
                menuDetails.put("taskAuditId", auditDataFetcher.getAuditId());
                menuDetails.put("viewName", auditDataFetcher.getViewContext().getModel().getViewName());
                menuDetails.put("dialogConfig", dialogConfig);
            }
        },

        ShadowSessionMenuItem("ShadowSessionMenuItem") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.ViewSession");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);

                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadResourceIdFromAuditId(auditDataFetcher.getAuditId());
                    auditDataFetcher.loadIsSessionViaAppGatewayFromResourceId(auditDataFetcher.getResourceId());
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadContentLength();
                    auditDataFetcher.loadFileName();
                    auditDataFetcher.loadSessionStatus(auditDataFetcher.getAuditId(), auditDataFetcher.getContentLength(), auditDataFetcher.getFileName(), auditDataFetcher.getSessionType(), auditDataFetcher.getIsSessionViaAppGateway());
                    auditDataFetcher.loadLoginUsername();
                    auditDataFetcher.loadSessionUsername();
                    auditDataFetcher.loadNumericId();
                    auditDataFetcher.loadIsSparkSSH();
                    auditDataFetcher.loadSharedSessionUrl(auditDataFetcher.getNumericID(), auditDataFetcher.getSessionType());
                    auditDataFetcher.loadIsSessionAlive();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getSessionUsername() != null && auditDataFetcher.getSessionUsername().equals(auditDataFetcher.getLoginUsername())) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Same_user_cannot_join_session")).build().fillMenuDetails(menuDetails);
                    return;
                }
                // ================= menuDetails ========================
                if (auditDataFetcher.getIsSparkSSH() && auditDataFetcher.getIsSessionViaAppGateway()) {
                    auditExtraOptionsBuilder.onClickMethod("javascript:window.open('" + auditDataFetcher.getSharedSessionUrl() + "','" + auditDataFetcher.getNumericID() + "')").build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getFileName() != null && auditDataFetcher.getNumericID() != null || "VNC".equals(auditDataFetcher.getSessionType()) || ("SSH".equals(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsSparkSSH())) {
                    File file = new File(auditDataFetcher.getFileName() != null ? auditDataFetcher.getFileName() : "");
                    if (file.exists() && (file.length() > 0L || "SSH".equals(auditDataFetcher.getSessionType()))) {
                        auditExtraOptionsBuilder.onClickMethod("javascript:window.open('" + auditDataFetcher.getSharedSessionUrl() + "','" + auditDataFetcher.getNumericID() + "')").build().fillMenuDetails(menuDetails);
                    } else {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.RecordingProcessing")).build().fillMenuDetails(menuDetails);
                    }
                } else if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType()) || "SQL".equals(auditDataFetcher.getSessionType())) {
                    if (auditDataFetcher.getSessionStatus() == SessionStatus.PROGRESS) {
                        auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.RecordingProcessing")).onClickMethod("javascript:viewRecordingSession(" + auditDataFetcher.getAuditId() + ",'" + PasstrixliteUtil.encodeHTMLAttribute(auditDataFetcher.getSessionType()) + "')").build().fillMenuDetails(menuDetails);
                    } else if (auditDataFetcher.getSessionStatus() == SessionStatus.SECONDARY) {
                        auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryjoindisable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                    } else if (auditDataFetcher.getSessionStatus() == SessionStatus.PRIMARY) {
                        auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.primaryjoindisable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                    } else {
                        auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                    }
                } else if ("Website Session".equals(auditDataFetcher.getSessionType()) || "HTTPS Gateway Session".equals(auditDataFetcher.getSessionType()) || SessionRecordingUtil.isRemoteConnectType(auditDataFetcher.getSessionType())) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                } else {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                }
            }
        },

        TerminateSessionRdp("TerminateSessionRdp") {
            @Override
            public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadSessionType();
                } catch (Exception exception) {
                    // For any exception, avoid initializing the menu itself
                    return 0;
                }

                if ("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType()) || "SQL".equals(auditDataFetcher.getSessionType())) {
                    return 0; // Block for ssh, sql and telnet
                }

                return 1; // Allow for rdp, vnc and other types.
            }

            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.Terminate");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadLoginUsername();
                    auditDataFetcher.loadSessionUsername();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadResourceIdFromAuditId(auditDataFetcher.getAuditId());
                    auditDataFetcher.loadIsSessionViaAppGatewayFromResourceId(auditDataFetcher.getResourceId());
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadFileName();
                    auditDataFetcher.loadNumericId();
                    auditDataFetcher.loadIsSparkSSH();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getSessionUsername() != null && auditDataFetcher.getSessionUsername().equals(auditDataFetcher.getLoginUsername())) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Same_user_cannot_terminate_session")).build().fillMenuDetails(menuDetails);
                    return;
                }

                boolean isFeatureEnabled = auditDataFetcher.getViewContext().getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);

                // ================= menuDetails ========================
                if (auditDataFetcher.getIsSparkSSH() && auditDataFetcher.getIsSessionViaAppGateway() && isFeatureEnabled) {
                    auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                    menuDetails.put("action", "invokeMenuAction");
                } else if (auditDataFetcher.getFileName() != null && auditDataFetcher.getNumericID() != null || "VNC".equals(auditDataFetcher.getSessionType()) || ("SSH".equalsIgnoreCase(auditDataFetcher.getSessionType()) && auditDataFetcher.getIsSparkSSH())) {
                    File file = new File(auditDataFetcher.getFileName() != null ? auditDataFetcher.getFileName() : "");
                    if (file.exists() && (file.length() > 0L || "SSH".equals(auditDataFetcher.getSessionType()))) {
                        auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                        menuDetails.put("action", "invokeMenuAction");
                    } else {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated"));

                        if (!isFeatureEnabled) {
                            auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"));
                        }

                        auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                    }
                } else if ("Website Session".equals(auditDataFetcher.getSessionType()) || "HTTPS Gateway Session".equals(auditDataFetcher.getSessionType()) || SessionRecordingUtil.isRemoteConnectType(auditDataFetcher.getSessionType())) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                } else {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                }
            }
        },

        TerminateSessionSparkSSH("TerminateSessionSparkSSH") {
            @Override
            public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadIsSparkSSH();
                } catch (Exception exception) {
                    // For any exception, avoid initializing the menu itself
                    return 0;
                }

                if (!"SSH".equals(auditDataFetcher.getSessionType()) || !auditDataFetcher.getIsSparkSSH()) {
                    return 0; // Block for rdp, vnc, sql, telnet and other types.
                }

                return 1; // Allow for ssh via spark
            }

            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.Terminate");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadLoginUsername();
                    auditDataFetcher.loadSessionUsername();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadResourceIdFromAuditId(auditDataFetcher.getAuditId());
                    auditDataFetcher.loadIsSessionViaAppGatewayFromResourceId(auditDataFetcher.getResourceId());
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadFileName();
                    auditDataFetcher.loadNumericId();
                    auditDataFetcher.loadIsSparkSSH();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getSessionUsername() != null && auditDataFetcher.getSessionUsername().equals(auditDataFetcher.getLoginUsername())) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Same_user_cannot_terminate_session")).build().fillMenuDetails(menuDetails);
                    return;
                }

                boolean isFeatureEnabled = auditDataFetcher.getViewContext().getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);

                // ================= menuDetails ========================
                if (auditDataFetcher.getIsSessionViaAppGateway() && isFeatureEnabled) {
                    auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                    menuDetails.put("action", "invokeMenuAction");
                } else if (auditDataFetcher.getFileName() != null && auditDataFetcher.getNumericID() != null) {
                    File file = new File(auditDataFetcher.getFileName());
                    if (file.exists() && (file.length() > 0L || "SSH".equalsIgnoreCase(auditDataFetcher.getSessionType()))) {
                        auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                        menuDetails.put("action", "invokeMenuAction");
                    } else {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated"));

                        if (!isFeatureEnabled) {
                            auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"));
                        }

                        auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                    }
                } else {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable")).cssClass("managed-session-actions-disable").build().fillMenuDetails(menuDetails);
                }
            }
        },

        TerminateSessionSsh("TerminateSessionSsh") {
            @Override
            public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadIsSparkSSH();
                } catch (Exception exception) {
                    // For any exception, avoid initializing the menu itself
                    return 0;
                }

                if (("SSH".equals(auditDataFetcher.getSessionType()) || "Telnet".equals(auditDataFetcher.getSessionType())) && !auditDataFetcher.getIsSparkSSH()) {
                    return 1; // Allow for ssh and telnet sessions that are not SparkSSH
                }

                return 0; // Block for rdp, vnc, sql and other types.
            }

            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.Terminate");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadLoginUsername();
                    auditDataFetcher.loadSessionUsername();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadContentLength();
                    auditDataFetcher.loadResourceIdFromAuditId(auditDataFetcher.getAuditId());
                    auditDataFetcher.loadIsSessionViaAppGatewayFromResourceId(auditDataFetcher.getResourceId());
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadFileName();
                    auditDataFetcher.loadNumericId();
                    auditDataFetcher.loadIsSparkSSH();
                    auditDataFetcher.loadSessionStatus(auditDataFetcher.getAuditId(), auditDataFetcher.getContentLength(), auditDataFetcher.getFileName(), auditDataFetcher.getSessionType(), auditDataFetcher.getIsSessionViaAppGateway());
                    auditDataFetcher.loadIsSessionAlive();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getSessionUsername() != null && auditDataFetcher.getSessionUsername().equals(auditDataFetcher.getLoginUsername())) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Same_user_cannot_terminate_session")).build().fillMenuDetails(menuDetails);
                    return;
                }

                boolean isFeatureEnabled = auditDataFetcher.getViewContext().getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);

                // ================= menuDetails ========================
                if (auditDataFetcher.getIsSessionAlive() && auditDataFetcher.getSessionStatus() == SessionStatus.PROGRESS) {
                    int rowIndex = transformerContext.getRowIndex();

                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.TerminateSSHSession")).action("invokeMenuAction").tagId("terminate_" + rowIndex).build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getSessionStatus() == SessionStatus.SECONDARY) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryterminatedisable")).build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getSessionStatus() == SessionStatus.PRIMARY) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.primaryterminatedisable")).build().fillMenuDetails(menuDetails);
                } else {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated"));

                    if (!isFeatureEnabled) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"));
                    }

                    auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                }
            }
        },

        TerminateSessionSql("TerminateSessionSql") {
            @Override
            public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadSessionType();
                } catch (Exception exception) {
                    // For any exception, avoid initializing the menu itself
                    return 0;
                }

                if (!"SQL".equals(auditDataFetcher.getSessionType())) {
                    return 0; // Block for rdp, vnc, ssh, telnet and other types.
                }

                return 1; // Allow for sql
            }

            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                String displayText = I18NUserUtil.getI18NMsg("java.PasswordRotationUtil.Terminate");

                // Setting default values for dropdown menu item
                AuditExtraOptions.AuditExtraOptionsBuilder auditExtraOptionsBuilder = AuditExtraOptions.builder().value(displayText).isDropdownItem(true);
                AuditDataFetcher auditDataFetcher = new AuditDataFetcher(viewContext, transformerContext);
                try {
                    auditDataFetcher.loadLoginUsername();
                    auditDataFetcher.loadSessionUsername();
                    auditDataFetcher.loadAuditId();
                    auditDataFetcher.loadContentLength();
                    auditDataFetcher.loadResourceIdFromAuditId(auditDataFetcher.getAuditId());
                    auditDataFetcher.loadIsSessionViaAppGatewayFromResourceId(auditDataFetcher.getResourceId());
                    auditDataFetcher.loadSessionType();
                    auditDataFetcher.loadFileName();
                    auditDataFetcher.loadNumericId();
                    auditDataFetcher.loadIsSparkSSH();
                    auditDataFetcher.loadSessionStatus(auditDataFetcher.getAuditId(), auditDataFetcher.getContentLength(), auditDataFetcher.getFileName(), auditDataFetcher.getSessionType(), auditDataFetcher.getIsSessionViaAppGateway());
                    auditDataFetcher.loadIsSessionAlive();
                } catch (Exception exception) {
                    LOGGER.log(Level.FINE, "unable to fetch required audit data", exception);
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.acp.Exception_in_Integrating")).build().fillMenuDetails(menuDetails);
                    return;
                }

                if (auditDataFetcher.getSessionUsername() != null && auditDataFetcher.getSessionUsername().equals(auditDataFetcher.getLoginUsername())) {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Same_user_cannot_terminate_session")).build().fillMenuDetails(menuDetails);
                    return;
                }

                boolean isFeatureEnabled = auditDataFetcher.getViewContext().getRequest().isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName);

                // ================= menuDetails ========================
                if (auditDataFetcher.getIsSessionAlive() && auditDataFetcher.getSessionStatus() == SessionStatus.PROGRESS) {
                    int rowIndex = transformerContext.getRowIndex();

                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.TerminateSSHSession")).action("invokeMenuAction").tagId("terminate_" + rowIndex).build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getSessionStatus() == SessionStatus.SECONDARY) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryterminatedisable")).build().fillMenuDetails(menuDetails);
                } else if (auditDataFetcher.getSessionStatus() == SessionStatus.PRIMARY) {
                    auditExtraOptionsBuilder.tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.primaryterminatedisable")).build().fillMenuDetails(menuDetails);
                } else {
                    auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("jsp.audit.resourceaudit.ResourceAudit.sessionterminated"));

                    if (!isFeatureEnabled) {
                        auditExtraOptionsBuilder.cssClass("managed-session-actions-disable").tip(I18NUserUtil.getI18NMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"));
                    }

                    auditExtraOptionsBuilder.build().fillMenuDetails(menuDetails);
                }
            }
        },

        Default("") {
            @Override
            public void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
                // do nothing
            }
        };

        private final String menuItemId;

        AuditDropDownMenuItem(String menuItemId) {
            this.menuItemId = menuItemId;
        }

        public abstract void populateExtraOptions(JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext);

        public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
            return 1; // shows all items by default
        }

        public static void populate(String menuItemId, JSONObject menuDetails, ViewContext viewContext, TransformerContext transformerContext) {
            Arrays.stream(AuditDropDownMenuItem.values()).filter(menuItem -> Objects.equals(menuItemId, menuItem.menuItemId)).findFirst().orElse(Default).populateExtraOptions(menuDetails, viewContext, transformerContext);
        }

        public static int handleMenu(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
            return Arrays.stream(AuditDropDownMenuItem.values()).filter(menuItem -> Objects.equals(menuItemId, menuItem.menuItemId)).findFirst().orElse(Default).handleMenuItem(menuItemId, viewContext, transformerContext);
        }
    }

    @Override
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        JSONObject menuDetails = super.getExtraOptions(menuItemId, viewContext, transformerContext);

        AuditDropDownMenuItem.populate(menuItemId, menuDetails, viewContext, transformerContext);

        return menuDetails;
    }

    @Override
    public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
        int parentResult = super.handleMenuItem(menuItemId, viewContext, transformerContext);
        if (parentResult != 1) {
            return parentResult;
        }

        return AuditDropDownMenuItem.handleMenu(menuItemId, viewContext, transformerContext);
    }

    public void initMenuHandler(ViewContext viewContext) {
    }

    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        return null;
    }
}
