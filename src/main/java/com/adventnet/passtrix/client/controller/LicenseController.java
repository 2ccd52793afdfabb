/*
 * Applies an uploaded license file to the running server, then brings features, roles, schedules,
 * background services and two-factor settings in line with the edition that license grants.
 * processViewEvent writes the upload to licenses/RegisterLicense.xml under the server directory
 * and checks it against the current MSP mode. It then validates and copies the file and reassigns
 * roles and features. When the edition differs from the one stored in Ptrx_Configuration, it also
 * reconciles schedules and two-factor authentication before storing the new edition and product
 * model there, encrypted. The static loginUser and ipAddress fields carry the last License
 * request's caller into the code that stops discovery. The add and remove feature methods and
 * triggerStartUpOperations start or stop the SSH daemon, HA operations, the RO server timer, the
 * discovery thread and the help desk setting.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ScheduleListConstants;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.discovery.DiscoveryService;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.ads.ADSFConnector;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.runnable.AgentOperationCleanupJob;
import com.adventnet.passtrix.runnable.DeleteCustomReportJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.sshd.PMPSSHD;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.Details;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.Validation;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View controller that acts only on the view named License; its static helpers are public so other
 * code can add or remove edition features without going through a request.
 */
public class LicenseController extends DefaultViewController {
    private static Logger logger = Logger.getLogger(LicenseController.class.getName());

    /**
     * Cached license verdict; while it is null, isValidLicense reports the license as valid.
     */
    private static Boolean validLicense = null;

    /**
     * Overwritten by every License request and shared by all threads; removeEnterpriseFeatures and
     * triggerStartUpOperations copy these values into DiscoveryService when they interrupt
     * discovery, and both are null until the first License request.
     */
    private static String loginUser = null;
    private static String ipAddress = null;
    /**
     * Read once when the class loads and refreshed after each successful apply; it is passed to
     * HelpDeskUtil whenever the help desk setting is switched.
     */
    private static boolean isMSPEdition = PMPLicenseUtil.isMSPEdition();

    /**
     * Executor that assignSchedulesBasedOnLicense uses to run schedule reconciliation after a
     * short delay, off the request thread.
     */
    static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(5, "License_Expiry");

    /**
     * Returns the cached verdict when one is set, and true otherwise.
     */
    public static boolean isValidLicense(boolean fromTopJsp) {
        if (validLicense != null) {
            return validLicense.booleanValue();
        }
        return true;
    }


    @Override
    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request, HttpServletResponse response, String viewurl) throws Exception {
        String message = null;
        boolean isSuccess = false;
        String reportViewType = viewctx.getModel().getViewName();
        FileOutputStream fos = null;
        FileInputStream licenseFileContent = null;

        if (reportViewType.equals("License")) {
            try {
                // Cleared before the lookups so that, if getting the user name fails, the audit in
                // the catch block does not carry an address left by an earlier request.
                ipAddress = null;

                loginUser = PasstrixliteUtil.getUserName(request);
                Long loginUserId = PersistenceHandler.getUserId(loginUser);
                ipAddress = ClientUtil.getRemoteHost(request);

                // Captured before anything changes so the later role, feature and edition
                // comparisons can see the license that was active before this request.
                String oldEditionLicenseString = FeatureEditionMapper.getCurrentEditionString();
                byte oldProductModel = FeatureEditionMapper.getCurrentProductComponents();

                String filename = "RegisterLicense.xml";
                String home = PasstrixliteUtil.getSystemProperty("server.dir");
                byte b[] = null;

                /**
                 * File to write the content of the licese
                 */
                File file = new File(home + File.separator + "licenses" + File.separator + filename);

                // The attribute holds the uploaded files only for multipart requests; without it,
                // nothing is written, and whatever RegisterLicense.xml already holds is the file
                // that gets checked and validated.
                if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {

                    ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                    // Each item is written to the same target file, so when several files are
                    // uploaded the last one is what remains on disk for validation.
                    for (UploadedFileItem uploadedFileItem : filesList) {
                        File f = uploadedFileItem.getUploadedFile();
                        uploadedFileItem.getFieldName();
                        licenseFileContent = new FileInputStream(f);
                        b = new byte[licenseFileContent.available()];
                        licenseFileContent.read(b);
                        //Writing the content of input stream to file
                        fos = new FileOutputStream(file);
                        fos.write(b);
                    }
                }

                // existing_license_dir is the server directory with a trailing separator, where
                // Validation checks and copies the installed license; new_license_dir is the
                // freshly written upload.
                String existing_license_dir = home + File.separator;
                String new_license_dir = home + File.separator + "licenses" + File.separator + filename;
                boolean pmpMspConditionCheck = isValidToApply(new_license_dir);


                // When the written file fails the MSP check, the connector is asked for another
                // location derived from that path, and the check is run again on it; later steps
                // use whichever path was checked last.
                if (!pmpMspConditionCheck) {
                    new_license_dir = ADSFConnector.meoneAccess.getlicenseLoc(new_license_dir);
                    pmpMspConditionCheck = isValidToApply(new_license_dir);
                }

                // Rejected in MSP mode: the attempt is audited, the message goes into a request
                // attribute, the uploaded file is deleted, and the method forwards to the root
                // view without calling sendResponse.
                if (!pmpMspConditionCheck) {
                    String auditMessage = I18NUtil.getMsg("java.LicenseController.MSP.License_condition_failed");
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.licenseApplied, auditMessage);
                    request.setAttribute("message", I18NUserUtil.getMsg("java.LicenseController.MSP.License_condition_failed"));
                    file.delete();
                    return new ActionForward(WebViewAPI.getRootViewURL(request));
                }
                // Checked on the uploaded file before it is copied; an AMS license later replaces
                // both the audit text and the success message.
                boolean isAMSLicense = PMPLicenseUtil.isAMSLicense(new_license_dir);
                CMDClass cmd = new CMDClass();
                boolean success = false;
                // Read before the copy so the audit entry can list the outgoing license next to
                // the new one.
                String oldLicenseDetails = getAuditLicenseDetails(); //taking old lic details for audit adding

                Validation valid = Validation.getInstance();
                // The first user listed in the uploaded file is passed to doValidation together
                // with both locations; the final false argument is passed as given.
                String user = (String) cmd.getUserList(new_license_dir).elementAt(0);
                success = valid.doValidation(existing_license_dir, user, new_license_dir, false);

                // On success the file is copied into place and the license manager revalidates it.
                // The product model is refreshed before the MSP flag is read again, so every later
                // check sees the new license.
                if (success) {
                    valid.copyLicenseFile(existing_license_dir, new_license_dir);
                    LicenseManager.validateInvoke();
                    FeatureEditionMapper.setCurrentProductModel();
                    isMSPEdition = PMPLicenseUtil.isMSPEdition();
                    if (isMSPEdition) {
                        MSPUtil.setIsMSP(true);
                        MSPWebClientUtil.setMSPValuesInSession(request, OrganizationUtil.getMSPOrgId(), loginUser);
                        UserDefinedFields.updateUserListViewWithOrgName();
                        // In MSP mode the MSP free license file is moved into the place of the
                        // standard free license file.
                        handleMSPFreeLicenseXML();
                        AuditUtils.setScopeColumnVisible(false);
                    }
                    // The argument is true only when the product components byte differs from the
                    // value captured before the copy.
                    assignRolesBasedOnLicense(oldProductModel != FeatureEditionMapper.getCurrentProductComponents());
                    LicenseController.assignFeatures(oldEditionLicenseString);

                    // This must be read before setEditionChangesInDB overwrites LICENSECATEGORY
                    // further down. Reading it afterwards would always give the new edition, and
                    // the schedule and two-factor reconciliation below would never run.
                    String oldEditionFromDB = getEditionFromDB();
                    byte oldEditionNumber = FeatureEditionMapper.getEditionNumber(oldEditionFromDB);
                    byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition();

                    // Runs only when the edition number really changed and this server is the one
                    // that performs head-server work.
                    if (oldEditionNumber != currentEditionNumber && ServerUtil.performThisOnlyOnHeadServer()) {
                        assignSchedulesBasedOnLicense();
                        enableOrDisableTwoFactorAuthenticationBasedOnFeatureEdition();
                    }

                    // LocalizedPMP set to true allows language selection; a null property set or
                    // any other value turns it off. The default bundle is cleared whatever the
                    // property says.
                    Properties prop = PMPLicenseUtil.getWeildProperties();
                    String val = null;
                    if(prop != null) {
                      val = prop.getProperty("LocalizedPMP");
                    }
                    I18NUtil.defaultResBundle = null;
                    if("true".equals(val)) {
                        I18NUtil.isLanguageAllowed = true;
                    }
                    else{
                        I18NUtil.isLanguageAllowed = false;
                    }
                    // Stores the new edition and product model now that the old edition has been
                    // read for the comparison above.
                    setEditionChangesInDB();

                    PMPUtils.updateConfiguration("LICENSE_APPLIED_USERID", loginUserId.toString());
                    StringBuilder stBuilder =
                            new StringBuilder(I18NUserUtil.getMsg("java.LicenseController.License_applied_successfully", PMPLicenseUtil.getLicenseTypeDisplayName()));
                    stBuilder.append(" ").append(I18NUserUtil.getMsg("java.LicenseController.License_applied_successfully_log_out"));

                    // The text about the secondary server is added only for editions with
                    // HighAvailability. slaveStatus starts at -1 and stays there unless
                    // replication is found, and the lookup is chosen by database: neither MSSQL
                    // nor PGSQL uses getSlaveStatus, PGSQL asks for slave or master status by
                    // role, and MSSQL uses its replication status.
                    if (Roles.FeatureRole.get("HighAvailability").isEditionSupported()) {
                        long slaveStatus = -1l;
                        //Check whether the product is configured as slave
                        if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
                            slaveStatus = HAUtils.getSlaveStatus(true, true);
                        } else if (PersistenceHandler.isPGSQL) {
                            if (ClientUtil.isPGSQLSlave) {
                                slaveStatus = HAUtils.getPGSQLSlaveStatus();
                            } else {
                                slaveStatus = HAUtils.getPGSQLMasterStatus();
                            }
                        } else {
                            slaveStatus = HAUtils.getMSSQLReplicationStatus();
                        }
                        // The text is appended only when replication was found and this server is
                        // neither kind of secondary, so a primary is told that its secondary also
                        // needs attention.
                        if (slaveStatus != -1 && !ClientUtil.isMSSQLSlave && !ClientUtil.isSlave) {
                            stBuilder.append(" ");
                            stBuilder.append(I18NUserUtil.getMsg("java.LicenseController.License_Secondary_Message"));
                        }
                    }

                    String newLicenseDetails = getAuditLicenseDetails();
                    String auditMessage = "";
                    // The audit is built as the New_License label plus the new details, then the
                    // Old_License label plus the old details. Either part is skipped when
                    // getAuditLicenseDetails returned null, and an AMS license replaces the whole
                    // text.
                    auditMessage = (newLicenseDetails!=null)?auditMessage+I18NUtil.getMsg("java.admin.LicenseController.New_License")+newLicenseDetails:auditMessage;
                    auditMessage = (oldLicenseDetails!=null)?auditMessage+I18NUtil.getMsg("java.admin.LicenseController.Old_License")+oldLicenseDetails:auditMessage;
                    auditMessage = isAMSLicense?I18NUtil.getMsg("jsp.admin.AMS_License_Applied"):auditMessage;
                    stBuilder = isAMSLicense?new StringBuilder(I18NUtil.getMsg("jsp.admin.AMS_License_Applied.success")):stBuilder;
                    // The text is empty only when both detail strings are null and the license is
                    // not AMS; the audit is then written without a message argument.
                    if (auditMessage.equals("")) {
                        PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.licenseApplied);
                    } else {
                        PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.licenseApplied, auditMessage);
                    }
                    logger.log(Level.INFO, "Applied License Type : " + PMPLicenseUtil.getProductCategory());

                    message = stBuilder.toString();
                    // The two-factor notice is refreshed for every organization, while the
                    // connection-limit, default-location and default-password notices run only for
                    // the MSP organization id.
                    OrganizationUtil.doThisForAllOrg((ignored) -> {
                        PushNotificationUtil.twoFactorAuthNotify();
                        return null;
                    });
                    OrganizationUtil.doThisForGivenOrg((ignored) -> {
                        PushNotificationUtil.allowedConnectionUserLimitExceed();
                        PushNotificationUtil.defaultLocationChange();
                        PushNotificationUtil.defaultUserPasswordNotChanged();
                        return null;
                    }, MSPUtil.getMSPOrgId());
                } else {
                    // An invalid file is audited, and the license manager is still revalidated so
                    // its state matches the license that stays installed.
                    String auditMessage = I18NUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact") + " sales@company.example.";
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.licenseApplied, auditMessage);
                    LicenseManager.validateInvoke();
                    message = I18NUserUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact") + " sales@company.example.";
                }
                // Set on both the valid and the invalid branch; RELOGIN is also stored in the
                // session on both, so the user is asked to sign in again either way.
                isSuccess = true;
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "RELOGIN", "true");
            } catch (Exception ex) {
                isSuccess = false;
                String auditMessage = I18NUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact") + " sales@company.example.";
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.licenseApplied, auditMessage);
                logger.log(Level.SEVERE, "Exception while updating License File : {0}", ex.getMessage());
                message = I18NUserUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact") + " sales@company.example.";
                ex.printStackTrace();
            } finally {
                if (licenseFileContent != null) {
                    try {
                        licenseFileContent.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                PMPUtils.clearCacheRepository();
            }
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }

    /**
     * Decides whether a license may replace the current one. An AMS license is always accepted.
     * With MSP enabled, the product category must be one of the five MSP categories, while a null
     * category (an unreadable file) passes. For example, MSP enabled and category Enterprise gives
     * false, and MSPStandard gives true. With MSP disabled, every file passes.
     */
    private boolean isValidToApply(String filePath){

        //AMS license is always allowed
        if(PMPLicenseUtil.isAMSLicense(filePath)){
            return true;
        }

        boolean oldMSPValue = MSPUtil.isMSPEnabled;
        String newProdCategory = getProductCategoryFromLicFile(filePath);
        // Reject a non-MSP license while MSP is enabled
        if (oldMSPValue && (newProdCategory != null &&
                !newProdCategory.equals("MSPPremium") && !newProdCategory.equals("MSPStandardNG") &&
                !newProdCategory.equals("MSPPremiumNG") && !newProdCategory.equals("MSPEnterprise")
                && !newProdCategory.equals("MSPStandard"))) {
            return false;
        }
        return true;
    }

    /**
     * Reads the product category from the details stored under ID in the license file. A relative
     * path is resolved against the process working directory first, and any failure, such as a
     * missing file or missing details, yields null.
     */
    private String getProductCategoryFromLicFile(String filePath) {
        String productCategory = null;
        InputFileParser parser = null;
        String licenseFile = null;

        try {
            File file = new File(filePath);
            if (!file.isAbsolute()) {
                licenseFile = file.getAbsolutePath();
            } else {
                licenseFile = filePath;
            }
            parser = new InputFileParser(licenseFile);
            DataClass data = parser.getDataClass();
            Details detailsObj = data.getDetails("ID");
            productCategory = detailsObj.getProductCategory();

            return productCategory;
        } catch (Exception exp) {
            return null;
        }
    }

    /**
     * In the lib folder, if MSPFree.xml exists, Free.xml is renamed to OldFree.xml and MSPFree.xml
     * then takes the name Free.xml. Once that rename succeeds, MSPFree.xml is gone, so later calls
     * change nothing. Rename results are not checked, and errors are logged only at finest level.
     */
    private void handleMSPFreeLicenseXML() {

        try {
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            String licFileFolder = home + File.separator + "lib" + File.separator;
            String stdFreeLicFile = licFileFolder.concat("Free.xml");
            String mspFreeLicFile = licFileFolder.concat("MSPFree.xml");

            File stdLicFile = new File(stdFreeLicFile);
            File mspLicFile = new File(mspFreeLicFile);
            File dummyLicFile = new File(licFileFolder.concat("OldFree.xml"));

            if (mspLicFile.exists()) {
                if (stdLicFile.exists()) {
                    stdLicFile.renameTo(dummyLicFile);
                }
                mspLicFile.renameTo(stdLicFile);
                logger.finest("Free license files moved");
            }
        } catch (Exception ex) {
            logger.finest(" Error occured while moving Free License files " + ex.getMessage());
        }
    }

    /**
     * Same as the one-argument form called with false.
     */
    public static void removeEnterpriseFeatures() {
        removeEnterpriseFeatures(false);
    }

    /**
     * Takes back Enterprise features: stops discovery if its thread is alive, switches off help
     * desk integration, posts a DeleteCustomReportJob, turns on role filtering and disables custom
     * roles in every organization. The last two steps each have their own try, so a failure in one
     * does not stop the other. The boolean argument is accepted but not read here.
     */
    public static void removeEnterpriseFeatures(boolean skipScheduleDeletion) {

        /**
         * removing network discovery
         */
        if (PMPConstants.discoveryService != null &&
                (PMPConstants.discoveryService.getState() != Thread.State.TERMINATED)) {
            // Records who stopped discovery from the static fields of the last License request;
            // both are null if no license was applied since the class loaded.
            PMPConstants.discoveryService.interrupt();
            DiscoveryService.userStopDiscovery = loginUser;
            DiscoveryService.ipAddressStopDiscovery = ipAddress;
        }
        HelpDeskUtil.updateHelpDeskGeneralSetting(isMSPEdition, "false");
        PasstrixAPIFactory.getThreadsApi().postNewJob(new DeleteCustomReportJob(), 100L);
        try{
            MSPUtil.addUpdateConfigValue("ISROLEFILTER", true, "option to list selective roles in Add User UI");
        } catch (Exception e1) {
            logger.log(Level.INFO, e1.getMessage());
        }
        try {
            OrganizationUtil.doThisForAllOrg((ignored) -> {
                RoleUtil.disableCustomRoles();
                return null;
            });
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Same as the one-argument form called with false.
     */
    public static void removePremiumFeatures() {
        removePremiumFeatures(false);
    }

    /**
     * Takes back Premium features: access controls are rechecked against the edition, and the
     * block below removes dashboard views, shuts the SSH daemon and stores its status as off. HA
     * start-up work is cancelled, the RO timer stops and an AgentOperationCleanupJob is posted.
     * The boolean argument is not read here.
     */
    public static void removePremiumFeatures(boolean skipScheduleDeletion) {

        /**
         * updating access control to false
         */
        AccessControlUtils.enableOrDisableAccessControlsOnLicenseExpiry();
        // One try covers these steps, so a failure such as an SSH daemon shutdown error skips the
        // remaining ones, though the HA, RO and job steps after the block still run.
        try {
            AutoLogonHelperUtil.removeDashbrdViewForUsers();
            PMPAPIUtils.shutdownSSHD();
            // Only ClientUtil.isSlave picks the secondary status key here, whereas the start paths
            // also use it when ClientUtil.isMSSQLSlave is set.
            if (ClientUtil.isSlave) {
                PMPAPIUtils.setSecSSHDServerStatus("false");
            } else {
                PMPAPIUtils.setSSHDServerStatus("false");
            }
            AuditUtils.scheduleAuditPopulationForDashboard(true);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
        HAUtils.cancelHAStartUpOperations();
        ROServer.stopROTimerTask();
        PasstrixAPIFactory.getThreadsApi().postNewJob(new AgentOperationCleanupJob(), 60L);
    }

    public static void addPremiumFeatures() {
        addPremiumStartUpOperations();
    }

    /**
     * Starts the SSH daemon only when the stored status for this server's role is the string true,
     * then starts HA operations and the RO timer and adds the Premium schedules. A daemon failure
     * is logged and does not stop the rest.
     */
    public static void addPremiumStartUpOperations() {
        try {
            String status = PMPAPIUtils.getSSHDServerStatus();
            if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
                status = PMPAPIUtils.getSecSSHDServerStatus();
            }
            if (status != null && "true".equals(status)) {
                PMPSSHD.main(new String[0]);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
        HAUtils.haStartUpOperations();
        ROServer.startROServerTimerTask();
        addPremiumSchedules();
    }

    /**
     * The agent cleanup schedule is created only if it does not exist yet; report workflow
     * schedules and dashboard audit population follow, and an exception in either is only logged.
     */
    public static void addPremiumSchedules() {
        scheduleAgentOperationCleanup();
        try {
            PMPReportUtils.addPMPReportWorkFlowSchedules();
            AuditUtils.scheduleAuditPopulationForDashboard(false);

        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Creates the default custom reports first, then adds schedules and starts discovery; a report
     * failure is logged and the later steps still run.
     */
    public static void addEnterpriseFeatures() {
        try {
            CustomReportUtils.createDefaultCustomReports();
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
        addEnterpriseSchedules();
        addEnterpriseStartUpOperations();
    }

    /**
     * API key expiry notification is created only when it does not exist yet; the custom report
     * deletion notification is scheduled through the scheduler API.
     */
    public static void addEnterpriseSchedules() {
        scheduleAPIKeyExpiryNotification();
        PasstrixAPIFactory.getSchedulerAPI().scheduleDeleteCustomReportNotification();
    }

    /**
     * Discovery runs only on a server that is not a secondary. The thread object is created once
     * and kept in PMPConstants, and start is called only in the NEW or TERMINATED state, so a
     * thread that is already running is left alone.
     */
    public static void addEnterpriseStartUpOperations() {
        if (!ClientUtil.isSlaveServer) {
            if (PMPConstants.discoveryService == null) {
                PMPConstants.discoveryService = new Thread(new DiscoveryService());
                PMPConstants.discoveryService.setName("Discovery Service Thread");
            }
            Thread.State state = PMPConstants.discoveryService.getState();
            if (state == Thread.State.TERMINATED || state == Thread.State.NEW) {
                PMPConstants.discoveryService.start();
            }
        }
        HelpDeskUtil.updateHelpDeskGeneralSetting(isMSPEdition, "true");
    }

    /**
     * Stops and starts the background thread based on the Edition.
     */
    public static void triggerStartUpOperations() {
        /**
         * Stopping and Starting PassTrix SSHD based on License Edition
         */
        if (Roles.FeatureRole.get("PasswordManagementAPI").isEditionSupported()) {
            try {
                String status = PMPAPIUtils.getSSHDServerStatus();
                // A secondary of either kind reads the secondary status key, so a primary and a
                // secondary can keep separate daemon settings.
                if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
                    status = PMPAPIUtils.getSecSSHDServerStatus();
                }
                if ("true".equals(status)) {
                    PMPSSHD.main(new String[0]);
                }
            } catch (Exception e) {
                logger.log(Level.INFO, e.getMessage());
            }
        } else {
            try {
                PMPAPIUtils.shutdownSSHD();
                if (ClientUtil.isSlave) {
                    PMPAPIUtils.setSecSSHDServerStatus("false");
                } else {
                    PMPAPIUtils.setSSHDServerStatus("false");
                }
            } catch (Exception e) {
                logger.log(Level.INFO, e.getMessage());
            }
        }

        /**
         * start / cancel HAServer startup operations.
         */
        if (Roles.FeatureRole.get("HighAvailability").isEditionSupported()) {
            // HA start-up work and the RO timer follow the HighAvailability role together, so they
            // are always started or stopped as a pair.
            HAUtils.haStartUpOperations();
            ROServer.startROServerTimerTask();
        } else {
            HAUtils.cancelHAStartUpOperations();
            ROServer.stopROTimerTask();
        }
        /**
         * adding schedule for delete agent operation if edition supports
         */
        if (Roles.FeatureRole.get("PasswordAgent").isEditionSupported()) {
            // The cleanup schedule is only added here, when missing; an edition without
            // PasswordAgent does not remove it in this method.
            scheduleAgentOperationCleanup();
        }

        if (Roles.FeatureRole.get("Report_Utils").isEditionSupported()) {
            try {
                PMPReportUtils.addPMPReportWorkFlowSchedules();
            } catch (Exception e) {
                logger.log(Level.INFO, e.getMessage());
            }
        }
        /**
         * start / stop Discovery logic goes here.
         */
        if (Roles.FeatureRole.get("Discovery").isEditionSupported()) {
            // Same start rules as addEnterpriseStartUpOperations: no discovery on a secondary, and
            // an already running thread is left as it is.
            if (!ClientUtil.isSlaveServer) {
                if (PMPConstants.discoveryService == null) {
                    PMPConstants.discoveryService = new Thread(new DiscoveryService());
                    PMPConstants.discoveryService.setName("Discovery Service Thread");
                }
                Thread.State state = PMPConstants.discoveryService.getState();
                if (state == Thread.State.TERMINATED || state == Thread.State.NEW) {
                    PMPConstants.discoveryService.start();
                }
            }
        } else {
            // Discovery is interrupted only if its thread exists and has not terminated, and the
            // stop is recorded against the last License request's user and address.
            if (PMPConstants.discoveryService != null && (PMPConstants.discoveryService.getState() != Thread.State.TERMINATED)) {
                PMPConstants.discoveryService.interrupt();
                DiscoveryService.userStopDiscovery = loginUser;
                DiscoveryService.ipAddressStopDiscovery = ipAddress;
            }
        }
        if (Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
            HelpDeskUtil.updateHelpDeskGeneralSetting(isMSPEdition, "true");
        } else {
            HelpDeskUtil.updateHelpDeskGeneralSetting(isMSPEdition, "false");
        }
    }

    /**
     * Same as the two-argument form with isTrialLicense false.
     */
    public static void assignFeatures(String oldLicenseString) {
        assignFeatures(oldLicenseString, false);
    }
    /**
     * Reconciles features only when the edition number worked out from the old license string
     * differs from the current one. The dashboard, custom report, access control and custom role
     * adjustments and the cache clear are skipped when the two numbers match.
     * triggerStartUpOperations runs in either case. isTrialLicense is not read here.
     */
    public static void assignFeatures(String oldLicenseString, boolean isTrialLicense) {
        byte oldEditionNumber = FeatureEditionMapper.getEditionNumber(oldLicenseString);
        byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition() ;

        if (oldEditionNumber != currentEditionNumber) {
            // Dashboard views are removed for users when the new edition lacks Report_Utils; a
            // failure is logged and the remaining steps continue.
            if (!Roles.FeatureRole.get("Report_Utils").isEditionSupported()) {
                try {
                    AutoLogonHelperUtil.removeDashbrdViewForUsers();
                } catch (Exception e) {
                    logger.log(Level.INFO, e.getMessage());
                }
            }
            // Default custom reports are created and the deletion notification scheduled when
            // CustomReport is supported; both share one try, so a report failure skips the
            // scheduling.
            if (Roles.FeatureRole.get("CustomReport").isEditionSupported()) {
                try {
                    CustomReportUtils.createDefaultCustomReports();
                    PasstrixAPIFactory.getSchedulerAPI().scheduleDeleteCustomReportNotification();
                } catch (Exception e) {
                    logger.log(Level.INFO, e.getMessage());
                }
            }
            /*
                If Access Controls is not supported in newly applied license then we should update access control to false.
             */
            AccessControlUtils.enableOrDisableAccessControlsOnLicenseExpiry();
            /*
                If Custom Roles is not supported in newly applied license we should filter down custom roles in Add User page
                and disable the custom roles.
             */
            if (!Roles.FeatureRole.get("RoleCustomization").isEditionSupported()) {
                try{
                    MSPUtil.addUpdateConfigValue("ISROLEFILTER", true, "option to list selective roles in Add User UI");
                } catch (Exception e1) {
                    logger.log(Level.INFO, e1.getMessage());
                }
                try {
                    OrganizationUtil.doThisForAllOrg((ignored) -> {
                        RoleUtil.disableCustomRoles();
                        return null;
                    });
                } catch (Exception e) {
                    logger.log(Level.INFO, e.getMessage());
                }
            }

            // Cleared after the role and access control changes so that later reads pick up the
            // new edition's state.
            PMPUtils.clearCacheRepository();
        }
        triggerStartUpOperations();
    }

    /**
     * set the value of the conf keys PRODUCT_MODEL and LICENSECATEGORY in the Ptrx_Configuration table
     */
    public static void setEditionChangesInDB() {
        setEditionInfoInDB();
        setProductModelInDB();
    }

    /**
     * set a new ProductModel into PRODUCT_MODEL conf key
     */
    public static void setProductModelInDB() {
        setEncryptedConfValue("PRODUCT_MODEL", FeatureEditionMapper.getCurrentProductModelString());
    }

    /**
     * set a new edition into LICENSECATEGORY conf key
     */
    public static void setEditionInfoInDB() {
        // A null or empty edition string leaves the stored LICENSECATEGORY as it was.
        String prodType = FeatureEditionMapper.getCurrentEditionString();
        if(prodType != null && !"".equals(prodType)){
            setEncryptedConfValue("LICENSECATEGORY",prodType);
        }
        else {
            return ;
        }
    }

    /**
     * Encrypts the value and either inserts a row when no row has this key yet, or updates
     * CONFENCVALUE on the rows matching the key. For example, a first call for PRODUCT_MODEL adds
     * one row, and a second call overwrites the stored value. Errors are logged at INFO level and
     * not passed to the caller, and getDecryptedConfValue reverses the encryption.
     */
    public static void setEncryptedConfValue(String confKey, String unencryptedValue) {
        DataObject dObj = null;
        try {
            dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
            if (!dObj.containsTable("Ptrx_Configuration")) {
                dObj = PersistenceHandler.getNewDO();
                Row rw = new Row("Ptrx_Configuration");
                rw.set("CONFKEY", confKey);
                rw.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(unencryptedValue));

                dObj.addRow(rw);
                PersistenceHandler.update(dObj);
            }else {
                    UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
                    try {
                        updateQuery.setUpdateColumn("CONFENCVALUE", PasstrixCryptoUtil.encrypt(unencryptedValue));
                        updateQuery.setCriteria(new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
                        PersistenceHandler.persistence.update(updateQuery);
                    } catch (Exception e) {
                        logger.log(Level.INFO, e.getMessage());
                    }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Builds the text that goes after the audit label. An expiry of never gives " : MSPStandard -
     * Perpetual Edition. " for a category of MSPStandard. Any other non-null expiry gives the
     * category with Subscription Edition, the localized expiry label and the expiry text. A null
     * expiry returns null, which the audit builder skips.
     */
    private static String getAuditLicenseDetails() {
        String message = null;
        String licExp = LicenseManager.evalExpiryDate();
        if (licExp != null && licExp.equals("never")) {
            message = " : " + LicenseManager.getProductCategory() + " - Perpetual Edition. ";
        } else if (licExp != null) {
            message = " : " + LicenseManager.getProductCategory() + " - Subscription Edition. " +
                    I18NUtil.getMsg("java.ReportUtil.Expiry_Date") + " - " +
                    licExp + ". ";
        }
        return message;
    }




    public static String getProductModelFromDB() {
        return getDecryptedConfValue("PRODUCT_MODEL");
    }

    public static String getEditionFromDB() {
        return getDecryptedConfValue("LICENSECATEGORY");
    }

    /**
     * Decrypts CONFENCVALUE from the first row with the given key. A missing key returns null, and
     * so does any query or decryption failure, after logging at INFO level.
     */
    public static String getDecryptedConfValue(String confKey) {
        DataObject dObj = null;
        try {
            dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
            if (!dObj.containsTable("Ptrx_Configuration")) {
                return null;
            } else {
                String encryptedValue = (String) dObj.getFirstValue("Ptrx_Configuration", "CONFENCVALUE");
                encryptedValue = PasstrixCryptoUtil.decrypt(encryptedValue);
                return encryptedValue;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            return null;
        }
    }

    /**
     * Creates the APIKEY_EXPIRY_NOTIFICATION system schedule only when none exists by that name,
     * so repeated calls create it only once. The new instance id is registered with its display
     * key and the arguments shown.
     */
    private static void scheduleAPIKeyExpiryNotification() {

        try {
            String schName = "APIKEY_EXPIRY_NOTIFICATION";
            if (!ScheduleUtil.isScheduleAvailable(schName)) {
                ScheduleUtil util1 = new ScheduleUtil();
                ScheduleContext shC1 = util1.constructSystemScheduleContext(schName);
                shC1.setScheduleName(schName);
                shC1.setWorkFlowName("APIKeyExpiry");
                Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
                String msg = "jsp.ViewScheduleDetails.API_KEY_EXPIRY";
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 2, true);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Same pattern as the API key schedule: the AGENT_OPERATION_CLEANUP schedule is created only
     * when it is absent, runs the AgentOperationCleanup workflow and gets its display key
     * registered.
     */
    private static void scheduleAgentOperationCleanup() {
        try {
            String schName = "AGENT_OPERATION_CLEANUP";
            if (!ScheduleUtil.isScheduleAvailable(schName)) {
                ScheduleUtil schUtil = new ScheduleUtil();
                ScheduleContext schContext = schUtil.constructSystemScheduleContext(schName);
                schContext.setScheduleName(schName);
                schContext.setWorkFlowName("AgentOperationCleanup");
                Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(schContext);
                String msg = "jsp.ViewScheduleDetails.Agent_operation_cleanup";
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 1, true);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }


    /**
     * No criteria is set, so the update is not narrowed and sets STATUS to false on the rows of
     * Ptrx_LDAPSyncDetails; failures are only logged.
     */
    private static void disableLDAPSyncConfigured() {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_LDAPSyncDetails");
        query.setUpdateColumn("STATUS", false);
        try {
            PersistenceHandler.persistence.update(query);
        } catch (DataAccessException e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Role reassignment is skipped on a secondary server; the flag says whether the product
     * components changed, and failures are logged rather than passed on.
     */
    public static void assignRolesBasedOnLicense(boolean productModelChange) {
        try {
            if (!ClientUtil.isSlaveServer) {
                RoleUtil.assignRolesBasedOnLicense(productModelChange);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }
    /**
     * Queues a task on SCHEDULER to start one second later and returns at once. For each
     * ScheduleListDetails constant that has a feature role: when supported, a system schedule is
     * created or enabled only if it is exact-name, and any other schedule is enabled by its name
     * format; when unsupported, its schedules are disabled. A failure on one constant is logged
     * and the loop moves on to the next.
     */
    public static void assignSchedulesBasedOnLicense() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (ScheduleListConstants.ScheduleListDetails schedule : ScheduleListConstants.ScheduleListDetails.values()) {
                    try {
                        ScheduleListConstants.ScheduleDetails scheduleDetails = schedule.getScheduleDetails();
                        String featureRoleName = schedule.getFeatureRoleName();
                        if (featureRoleName != null) {
                            boolean isEditionSupported = Roles.FeatureRole.get(featureRoleName).isEditionSupported();
                            if (isEditionSupported) {
                                boolean isSystemSchedule = schedule.isSystemSchedule();
                                if (isSystemSchedule) {
                                    boolean isExactNameSchedule = scheduleDetails.isExactNameSchedule();
                                    if (isExactNameSchedule) {
                                        ScheduleUtil.createOrEnableSystemSchedule(schedule);
                                    }
                                } else {
                                    ScheduleUtil.enableOrDisableSchedulesBasedOnScheduleFormat(schedule, true);
                                }
                            } else {
                                ScheduleUtil.enableOrDisableSchedulesBasedOnScheduleFormat(schedule, false);
                            }
                        }
                    } catch (Exception exception) {
                        logger.log(Level.SEVERE, exception.getMessage(), exception);
                    }
                }
            }
        };
        SCHEDULER.schedule(runnable, 1L, TimeUnit.SECONDS);
    }

    /**
     * For each organization: if TwoFactor is unsupported, all methods are disabled. Otherwise the
     * configured method's upper-cased name is mapped to a feature role, and a missing mapping or
     * an unsupported role also disables all methods. No configured method means no change. Any
     * exception disables all too; an error thrown during that disabling reaches the outer catch
     * and is logged.
     */
    public static void enableOrDisableTwoFactorAuthenticationBasedOnFeatureEdition() {
        try {
            OrganizationUtil.doThisForAllOrg((ignored) -> {
                try {
                    boolean isGlobalTwoFactorSupported = Roles.FeatureRole.get("TwoFactor").isEditionSupported();
                    // disable all the two factor configured
                    if (!isGlobalTwoFactorSupported) {
                        disableGlobalTwoFactorAuth();
                    } else {
                        String configuredTwoFactor = TwoFactorAuthUtils.twoFactorAuthName();
                        if (configuredTwoFactor != null) {
                            String featureEditionRoleName = TwoFactorAuthUtils.AUTH_NAME_IS_TO_FEATURE_EDITION_MAP.getOrDefault(configuredTwoFactor.toUpperCase(), null);
                            boolean featureEditionCheckForParticularTwoFactor = featureEditionRoleName != null
                                    && Roles.FeatureRole.get(featureEditionRoleName).isEditionSupported();
                            if (!featureEditionCheckForParticularTwoFactor) {
                                disableGlobalTwoFactorAuth();
                            }
                        }
                    }
                } catch (Exception exception) {
                    disableGlobalTwoFactorAuth();
                    logger.log(Level.INFO, exception.getMessage(), exception);
                }
                return null;
            });
        } catch (Exception orgException) {
            logger.log(Level.INFO, orgException.getMessage(), orgException);
        }
    }

    /**
     * Finds the two-factor method used by users of the current organization by joining user
     * records to AAA details and then to Ptrx_TwoFactorAuth by implementation class name. The name
     * comes from the first Ptrx_TwoFactorAuth row. A name matching a TWO_FACTOR_AUTH_NAMES entry
     * regardless of case is returned in that entry's spelling; no row or no match gives null.
     */
    public static String getPrevConfigureTwoFactorAuthName() throws DataAccessException {
        String configuredTwoFactor = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UsersTwoFactorAuth"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUserTwoFactorDetails", "USER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUserTwoFactorDetails", "TWOFACTORAUTHIMPL"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "TWOFACTORID"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "AUTHENTICATORNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "AUTHENTICATORCLASSNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_UsersTwoFactorAuth", "USER_ID"));
        Join innerJoinToCheckIsTwoFactorConfigured = new Join("Ptrx_UsersTwoFactorAuth", "AaaUserTwoFactorDetails",
                new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);
        Join innerJoinToGetAuthName = new Join("AaaUserTwoFactorDetails", "Ptrx_TwoFactorAuth",
                new String[]{"TWOFACTORAUTHIMPL"}, new String[]{"AUTHENTICATORCLASSNAME"}, 2);
        // The organization id comes from the thread-local, so the result depends on which
        // organization context the calling thread is in.
        Long currentOrgId = MSPUtil.getOrgIdLongFromThreadLocal();
        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] orgRange = orgIdRangeMap.get(currentOrgId);
        // TWOFACTORID within the current organization's id range
        Criteria criteria = new Criteria(new Column("Ptrx_TwoFactorAuth", "TWOFACTORID"), orgRange, 14);
        selectQuery.addJoin(innerJoinToCheckIsTwoFactorConfigured);
        selectQuery.addJoin(innerJoinToGetAuthName);
        selectQuery.setCriteria(criteria);

        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        if (dataObject.containsTable("Ptrx_TwoFactorAuth")) {
            Row row = dataObject.getRow("Ptrx_TwoFactorAuth");
            configuredTwoFactor = (String) row.get("AUTHENTICATORNAME");
        }
        boolean isValidAuthName = false;
        if (configuredTwoFactor != null) {
            for (String authName : TwoFactorAuthUtils.TWO_FACTOR_AUTH_NAMES) {
                if (configuredTwoFactor.equalsIgnoreCase(authName)) {
                    isValidAuthName = true;
                    configuredTwoFactor = authName;
                    break;
                }
            }
        }
        return isValidAuthName ? configuredTwoFactor : null;
    }

    /**
     * Turns off every known method one by one and then records the disabled state; an exception
     * from any setter stops the loop and skips the record.
     */
    private static void disableGlobalTwoFactorAuth() throws Exception {
        for (String authName : TwoFactorAuthUtils.TWO_FACTOR_AUTH_NAMES) {
            TwoFactorAuthUtils.setTwoFactorAuth(authName, false);
        }
        TwoFactorAuthUtils.UpdateTwoFactorDiabledDetails();
    }

    /**
     * Membership is checked with exact case, so a name that differs only in case is ignored. For a
     * listed name, that method is enabled and every other one is disabled, and the enabled state
     * is then recorded with the arguments shown.
     */
    private static void enableTwoFactorAuth(String authName) throws Exception {
            HashSet<String> validAuthNAmes = new HashSet<>(Arrays.asList(TwoFactorAuthUtils.TWO_FACTOR_AUTH_NAMES));
        if (validAuthNAmes.contains(authName)) {
            for (String authNameTemp : TwoFactorAuthUtils.TWO_FACTOR_AUTH_NAMES) {
                TwoFactorAuthUtils.setTwoFactorAuth(authNameTemp, authNameTemp.equalsIgnoreCase(authName));
            }
            TwoFactorAuthUtils.UpdateTwoFactorEnabledDetails(null, "localhost");
        }
    }
}
