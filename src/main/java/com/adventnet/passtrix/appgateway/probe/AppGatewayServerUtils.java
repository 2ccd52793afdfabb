/*
 * Handles the server side of application gateway administration. It creates and edits gateway
 * records through the gateway CLI API and reports gateway state, connection status and job counts.
 * It also checks the caller's host before task data is fetched, and it keeps a stored encryption
 * key and an initialization flag. Creating and editing each run a chain of functions: request to
 * details object, then the CLI add or edit call, then the result to JSON. The public wrappers then
 * apply resource mapping and write an audit entry only when that JSON reports success. Creation
 * first checks the licensed gateway limit and, on first use, initializes the CLI components and a
 * monitor before the add call.
 */
package com.adventnet.passtrix.appgateway.probe;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.appgateway.agMonitor.AppGatewayMonitor;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.AgAPI;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.connection.socket.AgWebSocketAdapter;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.appgateway.cli.components.probe.AgServerUtils;
import com.manageengine.appgateway.cli.components.security.AgAuthAPI;
import com.manageengine.appgateway.cli.components.task.AgTaskCacheUtilFactory;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.appgateway.cli.components.task.AppGatewayRunningTasksManager;
import com.manageengine.appgateway.cli.resources.interfaces.connection.AgServerSocket;
import com.manageengine.appgateway.cli.service.ApplicationGatewayCliService;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;
import com.manageengine.appgateway.shared.utils.AppgatewaySecureRandom;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stateless static helpers; the public constructor exists but no member keeps per-instance state.
 */
public class AppGatewayServerUtils {

    private static final Logger LOGGER = Logger.getLogger(AppGatewayServerUtils.class.getName());

    /**
     * Label compared by value in isGatewayConnected and by identity in getAppGatewayStatus, so the
     * status variables there must be assigned from these fields.
     */
    private static String connected = "Connected";

    private static String disConnected = "disconnected";

    public AppGatewayServerUtils() {
    }

    private static class HandleNewServerCreation {
        /**
         * Copies name, description, hostName and pamHostName from the request into a new details
         * object. It then gives it a fresh auth token and one-time token from the secure random
         * generator, with arguments 512 and 128. Nothing is checked here: missing parameters pass
         * through as null to the add call.
         */
        private static Function<HttpServletRequest, AGServerDetails> preValidateEPInfo = request -> {
            AGServerDetails agServerDetails = new AGServerDetails(request.getParameter("name"), request.getParameter("description"),
                    request.getParameter("hostName"), request.getParameter("pamHostName"));
            agServerDetails.setAuthToken(AppgatewaySecureRandom.generateRandomTokenString(512));
            agServerDetails.setOneTimeToken(AppgatewaySecureRandom.generateRandomTokenString(128));
            return agServerDetails;
        };

        /**
         * On success this fills the remote HTTP and WSS URLs before building the configuration
         * string and reports it as configurationString, with gatewayName, gatewayId and workStatus
         * true. On failure workStatus is false and message falls back to a generic text when the
         * result message is empty or null.
         * An exception is only logged, leaving whatever keys were already put.
         */
        private static Function<ResultObject<AGServerDetails>, JSONObject> buildResponseObject = agServerDResultObj -> {
            JSONObject responseJSON = new JSONObject();
            LOGGER.log(Level.INFO, "[DEBUG]|[ApplicationGatewayRequestImpl]|[buildResponseObject] :  ");
            // The first log call records only the message at INFO; the stack trace goes out at
            // FINEST, so it appears only when that level is enabled.
            Level logLevel = Level.FINEST;
            JSONObject extraOptions = new JSONObject();
            extraOptions.put("appName", ProductUtil.getProductName());
            try {
                if(agServerDResultObj.status()) {
                    AGServerDetails agServerDetails = agServerDResultObj.resultData();
                    // The HTTP URL joins the PAM host name with the servlet port. For example,
                    // host "pam.local" and port 7272 give "pam.local:7272".
                    agServerDetails.setRemotePrimaryHostHttpUrl(agServerDetails.pamHostName() + ":" + ClientUtil.getServerPort());
                    // The WSS port comes from getWssPort. If the properties file cannot be read,
                    // that returns an empty string and the URL becomes "pam.local:" with nothing
                    // after the colon.
                    agServerDetails.setRemotePrimaryHostWssUrl(agServerDetails.pamHostName() + ":" + AppGatewayServerUtils.getWssPort());
                    // The product name reaches the configuration string through extraOptions, and
                    // the string goes back to the caller to configure the new gateway with.
                    responseJSON.put("configurationString", agServerDetails.getConfigurationString(extraOptions));
                    responseJSON.put("gatewayName", agServerDetails.serverName());
                    responseJSON.put("workStatus", Boolean.TRUE);
                    responseJSON.put("gatewayId", agServerDetails.serverId());
                }else {
                    responseJSON.put("workStatus", Boolean.FALSE);
                    // The empty-string test runs first, and "".equals(null) is false, so a null
                    // message still reaches the null check and both cases fall back to the generic
                    // text.
                    responseJSON.put("message", ((!"".equals(agServerDResultObj.message()) && agServerDResultObj.message() != null) ? agServerDResultObj.message() : "Error occurred !"));
                }
            }catch (Exception exception){
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(logLevel, exception.getMessage(), exception);
            }
            return responseJSON;
        };

        /**
         * Runs the creation chain and returns its JSON. On the first call, when the CLI is not yet
         * marked initialized, it first persists the initialization flag, starts the CLI components
         * and starts a gateway monitor on the shared cache provider. This must happen before
         * AgAPI.addServer runs in the same thread. If persisting the flag fails,
         * updateAgCliUpdation throws and neither initialization nor the add call happens.
         */
        private static JSONObject addNew(HttpServletRequest request){
            if (!AgServerPersistence.isAgCliInitialized()) {
                AppGatewayServerUtils.updateAgCliUpdation();
                ApplicationGatewayCliService.initializeAgComponents();
                AppGatewayMonitor appGatewayMonitor = new AppGatewayMonitor(ApplicationGatewayCliService.cacheProvider);
                appGatewayMonitor.startMonitor();
            }
            // preValidateEPInfo feeds AgAPI.addServer, whose ResultObject feeds
            // buildResponseObject; the cast is needed because the composed function's result type
            // is taken from AgAPI.
            return (JSONObject) preValidateEPInfo.andThen(AgAPI.addServer).andThen(buildResponseObject).apply(request);
        }
    }

    /**
     * Method to Add New Server Details
     * @param request
     */
    public static JSONObject addNewServerDetails(HttpServletRequest request) throws Exception{
        JSONObject serverDetails = new JSONObject();
        // The count query skips the organization filter, so the limit is compared against gateways
        // of every organization.
        if (getCountOfAppGateways() >= getMaxAppGatewaysPerLicense()) {
            serverDetails.put("message", I18NUtil.getMsg("java.application_gateway.license_limit_exceeded"));
            return serverDetails;
        }
        serverDetails = HandleNewServerCreation.addNew(request);
        String resourceId = Optional.ofNullable(request.getParameter("resourceId")).orElse(null);
        String accountId = Optional.ofNullable(request.getParameter("accountId")).orElse(null);
        // Both ids are parsed with Long.parseLong, so non-numeric values throw
        // NumberFormatException out of this method after the gateway has already been created.
        if(serverDetails.has("gatewayId") && resourceId != null && accountId != null) {
            AppGatewayMappingUtils.associateConnectionResourceWithAppGateway(serverDetails.getLong("gatewayId"), Long.parseLong(resourceId), Long.parseLong(accountId));
        }

        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String loginuser = PasstrixliteUtil.getLoginName();
        // getBoolean throws JSONException when workStatus is absent, which happens if
        // buildResponseObject caught an exception before putting that key.
        if(serverDetails.getBoolean("workStatus")) {
            PersistenceHandler.resourceAudit(
                    (serverDetails.has("gatewayName") ? serverDetails.getString("gatewayName") : I18NUtil.getMsg("java.AppGatewayAction.NA")),
                    I18NUtil.getMsg("java.AppGatewayAction.NA"),
                    loginuser,
                    ipAddress,
                    AuditConstants.appGatewayAdded,
                    I18NUtil.getMsg("java.AppGatewayAction.NA")
            );// NO I18N
        }

        return serverDetails;
    }

    private static class HandleServerDetailsEditing {
        /**
         * Builds the details object for an edit from gatewayName, description, hostName,
         * pamHostName and gatewayId. Fresh auth and one-time tokens are generated on every edit as
         * on creation. A missing or non-numeric gatewayId makes the Long constructor throw
         * NumberFormatException before AgAPI.editServer is called.
         */
        private static Function<HttpServletRequest, AGServerDetails> preProcessData = request -> {
            AGServerDetails agServerDetails = new AGServerDetails(request.getParameter("gatewayName"), request.getParameter("description"),
                    request.getParameter("hostName"), request.getParameter("pamHostName"), new Long(request.getParameter("gatewayId")));
            agServerDetails.setAuthToken(AppgatewaySecureRandom.generateRandomTokenString(512));
            agServerDetails.setOneTimeToken(AppgatewaySecureRandom.generateRandomTokenString(128));
            return agServerDetails;
        };

        /**
         * Copies name, status, message and statusCode from the edit result. If resultData is null,
         * the resulting exception is only logged and the returned JSON is empty.
         */
        private static Function<ResultObject<AGServerDetails>, JSONObject> buildResponseObject = agServerDResultObj -> {
        JSONObject responseJSON = new JSONObject();
        LOGGER.log(Level.INFO, "[DEBUG]|[" + HandleServerDetailsEditing.class.getSimpleName() + "]|[" + "buildResponseObject" + "] :  ");
        Level logLevel = Level.FINEST;
            try {
                AGServerDetails agServerDetails = agServerDResultObj.resultData();
                responseJSON.put("gatewayName", agServerDetails.serverName());
                responseJSON.put("status",agServerDResultObj.status());
                responseJSON.put("message",agServerDResultObj.message());
                responseJSON.put("statusCode",agServerDResultObj.statusCode());
            }catch (Exception exception){
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(logLevel, exception.getMessage(), exception);
            }
        return responseJSON;
    };
        /**
         * Same chain pattern as creation: preProcessData, then AgAPI.editServer, then
         * buildResponseObject. Unlike creation, it does no CLI initialization check.
         */
        private static JSONObject editServer(HttpServletRequest request){
            return (JSONObject) preProcessData.andThen(AgAPI.editServer).andThen(buildResponseObject).apply(request);
        }
    }
        /**
         * Method to edit the existing Server Details
         * @param request
         */
        public static JSONObject editServerDetails(HttpServletRequest request) throws Exception{
            JSONObject serverDetails = HandleServerDetailsEditing.editServer(request);
            String resourceId = Optional.ofNullable(request.getParameter("resourceId")).orElse(null);
            String accountId = Optional.ofNullable(request.getParameter("accountId")).orElse(null);
            Long gatewayId = Long.parseLong(request.getParameter("gatewayId"));
            boolean isChecked = Boolean.parseBoolean(request.getParameter("isChecked"));
            // Unmapping uses only the gateway id, so it runs even when resourceId or accountId are
            // missing.
            if(!isChecked) {
                AppGatewayMappingUtils.unMapConnectionResourceToAppGateway(gatewayId);
            }
            if(isChecked && gatewayId != null && resourceId != null && accountId != null){
               AppGatewayMappingUtils.checkAndMapConnectionResourceToAppGateway(gatewayId, Long.parseLong(resourceId), Long.parseLong(accountId));
            }
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String loginuser = PasstrixliteUtil.getLoginName();
            if(serverDetails.getBoolean("status")) {
                PersistenceHandler.resourceAudit(
                        (serverDetails.has("gatewayName")? serverDetails.getString("gatewayName"):I18NUtil.getMsg("java.AppGatewayAction.NA")),
                        I18NUtil.getMsg("java.AppGatewayAction.NA"),
                        loginuser,
                        ipAddress,
                        AuditConstants.appGatewayModified,
                        I18NUtil.getMsg("java.AppGatewayAction.NA")
                );// NO I18N
            }
            return serverDetails;
        }

    /**
     * Method to get the Server State
     *
     * @param serverId
     * @return
     */
    public static AgServerState getServerState(Long serverId) {
        try {
            return (AgServerState)AgAPI.getServerState.apply(serverId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            return AgServerState.DISABLED;
        }
    }

    /**
     * Determines whether the gateway is enabled or not
     * @param gatewayId
     * @return
     */
    public static Boolean isGatewayEnabled(Long gatewayId) {
        AgServerState status = getServerState(gatewayId);
        return !(AgServerState.CREATED == status || AgServerState.DISABLED == status);
    }


    /**
     * Determines whether the state of toggle is enabled or not
     * @param gatewayId
     * @return
     */
    public static Boolean isToggleEnabled(Long gatewayId) {
        AgServerState status = getServerState(gatewayId);
        return !(AgServerState.CREATED == status);
    }

    /**
     * Determines whether the gateway is connected
     *
     * @param resourceId
     * @return boolean
     */
    public static Boolean isGatewayConnected(Long resourceId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        DataObject dobj = AgPersistence.getDataObject("Ptrx_AppGatewayResMapping", criteria);
        if (dobj.containsTable("Ptrx_AppGatewayResMapping")) {
            Row row = dobj.getFirstRow("Ptrx_AppGatewayResMapping");
            Long gatewayId = row.getLong("GATEWAYID");
            String status = getAppGatewayConnectedStatus(gatewayId) ? connected : disConnected;
            if ("Connected".equals(status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the gateway is disabled
     *
     * @param resourceId
     * @return boolean
     */
    public static Boolean isGatewayDisabled(Long resourceId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        DataObject dobj = AgPersistence.getDataObject("Ptrx_AppGatewayResMapping", criteria);
        if (dobj.containsTable("Ptrx_AppGatewayResMapping")) {
            Row row = dobj.getFirstRow("Ptrx_AppGatewayResMapping");
            Long gatewayId = row.getLong("GATEWAYID");
            Criteria criteria1 = new Criteria(Column.getColumn("AppGatewayServerDetails", "serverid"), gatewayId, QueryConstants.EQUAL);
            DataObject dobj1 = AgPersistence.getDataObject("AppGatewayServerDetails", criteria1);
            if (dobj1.containsTable("AppGatewayServerDetails")) {
                Row row1 = dobj1.getFirstRow("AppGatewayServerDetails");
                Long serverStatus = row1.getLong("state");
                AgServerState status = AgServerState.getInstance(serverStatus);
                if (AgServerState.DISABLED == status) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method to get the connection status (Connected/Disconnected), the last
     * updated time and the count of on-going jobs of an application gateway
     *
     * @param request
     * @return JSONObject
     */
    public static JSONObject getAppGatewayStatus(HttpServletRequest request) {
        JSONObject connectionDetails = new JSONObject();
        try {
            
            Long appGatewayId = Long.valueOf(request.getParameter("appGatewayId"));
            String updatedTime = AgServerUtils.getUpdatedTime();
            int onGoingJobs = AgTaskPersistence.getRunningTaskCount(appGatewayId);
            onGoingJobs = (onGoingJobs == -1) ? 0 : onGoingJobs;
            String statusClass = null;
            String status = getAppGatewayConnectedStatus(appGatewayId) ? connected : disConnected;
            statusClass = status == disConnected ? "redtext" : "greentext";

            Long statusFromDB = (Long) AgServerPersistence.getGatewayStatus(appGatewayId).resultData();

            // Unboxing the Long here throws NullPointerException if the persistence result carries
            // no data; the catch block below turns that into a RuntimeException.
            if (statusFromDB == 1) {
                status = I18NUtil.getMsg("java.application_gateway.pending_verification");
                statusClass = "redtext";
            }
            connectionDetails.put("status", status);
            connectionDetails.put("statusTitle", I18NUtil.getMsg("mc.Status"));
            connectionDetails.put("statusClass", statusClass);
            connectionDetails.put("updatedTime", updatedTime);
            connectionDetails.put("updatedTimeTitle", I18NUtil.getMsg("java.application_gateway.last_updated_time"));
            connectionDetails.put("onGoingJobsTitle", I18NUtil.getMsg("java.application_gateway.on_going_jobs"));
            connectionDetails.put("onGoingJobs", onGoingJobs);
            return connectionDetails;
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Exception occured while fetching appgateway status {0}", exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Method to check if app gateway connected status is true or not
     *
     * @param appGatewayId
     * @return
     */
    public static boolean getAppGatewayConnectedStatus(Long appGatewayId) {
        ArrayList<Long> connectedGatewayIds = AgServerUtils.getConnectedGatewayIds();
        String status = (connectedGatewayIds.contains(appGatewayId)) ? "Connected" : "disconnected";
        if ("Connected".equals(status)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the PSM socket session of the given gateway is open
     *
     * @param appGatewayId
     * @return
     */
    public static boolean isPSMSocketConnected(long appGatewayId) {
        // A gateway with no PSM session returns null here and counts as not connected.
        AgServerSocket psmSocket = AgServerSessionAPI.getSparkSessionByGatewayId(appGatewayId);
        return psmSocket != null && psmSocket.isAgSocketIsOpen();
    }

    public static int getNettyPort() {
        return AppgatewayUIUtils.getNettyPort();
    }

    /**
     * Reads webserverssl.port from conf/awsadapterconf.properties under server.dir, or under
     * server.home when server.dir is unset. The result is an empty string when the file cannot be
     * read, and null when the file lacks the key. The creation response puts this value straight
     * into the WSS URL.
     */
    public static String getWssPort() {
        Properties aws_properties = new Properties();
        String wss_port = "";
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        String serverHome = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        try (InputStream input = new FileInputStream(serverHome + File.separator + "conf/awsadapterconf.properties")) {
            aws_properties.load(input);
            wss_port = aws_properties.getProperty("webserverssl.port");
        } catch (IOException e) {
            LOGGER.log(Level.FINEST, "Exception while fetching port value..");
        }
        return wss_port;
    }

    /**
     * Method to retrieve all the application gateways along with their connection
     * status (Ex: <1,true><2,false>....)
     * 
     * @return
     * @throws Exception
     */
    public static HashMap<Long, Boolean> getAppGatewayConnectedStatus() throws Exception {
        HashMap<Long, Boolean> appGatewayStatus = new HashMap<>();
        DataObject dataObject = PersistenceHandler.getObjects("AppGatewayStatus", null);
        Iterator<?> iter = dataObject.getRows("AppGatewayStatus");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            Long serverId = row.getLong("serverid");
            Boolean isConnected = row.getBoolean("status");
            appGatewayStatus.put(serverId, isConnected);
        }
        return appGatewayStatus;
    }

    /**
     * Method to send an email alert, when an application gateway is down
     *
     * @param gatewayName
     */
    public static void sendDownTimeAlertMail(String gatewayName) {
        try {
            Map<Long, String[]> authUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ApplicationGateway").roleName);
            String[] toAddress = new String[authUsers.size()];
            int mail = 0;
            SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
            queryImp.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, 2));
            // The criteria restricts the contact query to the user ids taken from the role holder
            // map.
            Criteria criteria = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), authUsers.keySet().toArray(new Long[0]), 8);
            queryImp.setCriteria(criteria);
            queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
            queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
            DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
            if (!retrievedUsersDo.isEmpty()) {
                Iterator itr = retrievedUsersDo.getRows("AaaContactInfo");
                Row temp = null;
                while (itr.hasNext()) {
                    temp = (Row) itr.next();
                    toAddress[mail] = (String) temp.get("EMAILID");
                    mail++;
                }
            }
            String subject = I18NUserUtil.getMsg("java.application_gateway.down_mail_subject", gatewayName);
            String message = I18NUserUtil.getMsg("java.application_gateway.down_mail_content", gatewayName);
            ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", true);// NO I18N
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occured while sending application Gateway downtime alert mail"); // NO I18N
        }
    }

    /**
     * Method to verify is there any schedule job is existed with provided account
     * and resource
     *
     * @param accountName
     * @param resourceName
     * @param scheduleId
     * @return true , if there is a scheduleJob is stored in DB
     * @throws Exception If an exception occurred while accessing DB
     */
    public static boolean checkAccountWithScheduleIsPresent(String accountName, String resourceName, String scheduleId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("AppGatewayTaskMetaData", "resourceName"), resourceName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AppGatewayTaskMetaData", "accountName"), accountName, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("AppGatewayTaskMetaData", "scheduleId"), scheduleId, QueryConstants.EQUAL)));

        DataObject dobj = PersistenceHandler.getObjects("AppGatewayTaskMetaData", criteria);

        if (dobj.containsTable("AppGatewayTaskMetaData")) {
            return true;
        }

        return false;
    }

    /**
     * Retrieves and returns the maximum number of Application Gateways allowed in the license.
     *
     * @return The maximum count of Application Gateways allowed according to the license.
     */
    public static int getMaxAppGatewaysPerLicense() {
        Properties prop = FeatureEditionMapper.isRAMOnly()
				? LicenseManager.getModuleProp(FeatureEditionMapper.ProductComponent.RAM.mainComponentName.get("ComponentName")) : LicenseManager.getModuleProp(FeatureEditionMapper.ProductComponent.PMP.mainComponentName.get("ComponentName"));
        int appGatewayCount = 0;
        if (prop != null) {
            if (prop.getProperty("AppGateway") == null) {
                appGatewayCount = 1;
            } else {
                appGatewayCount = Math.toIntExact(Long.parseLong(prop.getProperty("AppGateway")));
            }
        }
        return appGatewayCount;
    }

    /**
     * Retrieves and returns the count of existing Application Gateways.
     *
     * @return The count of existing Application Gateways.
     */
    public static int getCountOfAppGateways() {
        try {
            PMPThreadLocal.setSkipOrganizationFilter("true");
            DataObject dataObject = AgPersistence.getDataObject("AppGatewayServerDetails",
                    (Criteria) null);
            PMPThreadLocal.setSkipOrganizationFilter("false");
            // Returns 0 only when the result is empty and lacks the table; otherwise size reports
            // the row count.
            if (dataObject.isEmpty() && !dataObject.containsTable("AppGatewayServerDetails")) {
                return 0;
            }
            return dataObject.size("AppGatewayServerDetails");
        } catch (DataAccessException dataAccessException) {
            LOGGER.log(Level.INFO, dataAccessException.getMessage(), dataAccessException);
        } finally {
            PMPThreadLocal.setSkipOrganizationFilter("false");
        }
        return 0;
    }

    /**
     * Creates the gateway encryption key once: when no APPGATEWAYENCKEY row exists, it generates a
     * random key, encrypts it and stores it. When the row exists, nothing changes, so repeated
     * calls keep the first key. Failures are logged at SEVERE and not rethrown.
     */
    public static void generateAppGatewayEncKey() {
        DataObject dObj = null;
        try {
            dObj = PersistenceHandler.getObjects("Ptrx_Configuration",
                    new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "APPGATEWAYENCKEY", QueryConstants.EQUAL));
            if (!dObj.containsTable("Ptrx_Configuration")) {
                dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_Configuration");
                row.set("CONFKEY", "APPGATEWAYENCKEY");
                row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(PasswordGenerator.generate32BitPasswordKey()));
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
    }

    /**
     * Returns the stored CONFENCVALUE of the APPGATEWAYENCKEY row as it is held in the table, with
     * no decryption here. Any exception is logged and gives null.
     */
    public static String getAppGatewayEncKey() {
        String encValue = null;
        String settingType = "APPGATEWAYENCKEY";
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, QueryConstants.EQUAL);
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
            encValue = (String) dataObj.getValue("Ptrx_Configuration", "CONFENCVALUE", (Criteria) null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return encValue;
    }

    /**
     * Closes the socket of every stored gateway, across organizations, since the MSP criteria is
     * skipped, with the reason text "Disabled in EmergencyMeasure". An exception from the lookup
     * or from a close call stops the loop and propagates.
     */
    public static void closeAgSocketConnection() throws Exception {
        DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AppGatewayServerDetails", null);
        if(dataObj.containsTable("AppGatewayServerDetails")) {
            Iterator iterator = dataObj.getRows("AppGatewayServerDetails");
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();
                Long serverId = (Long)row.get("serverid");
              AgWebSocketAdapter.closeConnection(serverId,"Disabled in EmergencyMeasure");
            }
        }
    }

    /**
     * Returns the hostname column of the gateway row, or null when no row has that id.
     * validateHostNameForAppGateway treats the value as a comma-separated list of hosts.
     */
    private static String getAppGatewayHostName(Long gatewayId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AppGatewayServerDetails"));
        selectQuery.addSelectColumn(Column.getColumn("AppGatewayServerDetails", "serverid"));
        selectQuery.addSelectColumn(Column.getColumn("AppGatewayServerDetails", "hostname"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("AppGatewayServerDetails", "serverid"), gatewayId, QueryConstants.EQUAL));
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        if(dataObject.containsTable("AppGatewayServerDetails")) {
            Row row = dataObject.getFirstRow("AppGatewayServerDetails");
            String hostName = row.getString("hostname");
            return hostName;
        }
        return null;
    }
    public static boolean validateHostNameForAppGateway(HttpServletRequest request) throws Exception {
        if("fetchTaskDataJson".equals(request.getParameter("requestType"))) {
            String ipAddress = ClientUtil.getRemoteHost(request);
            // getByName on an address literal builds the InetAddress without a lookup; getHostName
            // below may then do a reverse DNS query.
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            String remoteHost = inetAddress.getHostName();
            Long taskId = Long.valueOf(request.getParameter("taskId"));
            ResultObject validateServer = AgAuthAPI.validateHttpRequest(request);
            if (!Validators.isResultObjValidLong.test(validateServer)) {
                LOGGER.log(Level.INFO, "Application Gateway server validation request failed!!");
                return false;
            }
            Long gatewayId = (Long) validateServer.resultData();
            String hostName = getAppGatewayHostName(gatewayId);
            boolean isMatchFound = Arrays.stream(hostName.split(",")).map(String::trim).anyMatch(ip -> ip.equals(remoteHost));
            if (!isMatchFound) {
                isMatchFound = Arrays.stream(hostName.split(",")).map(String::trim).anyMatch(ip -> resolvesToAddress(ip, inetAddress));
                if(isMatchFound) {
                    return true;
                }else {
                    LOGGER.log(Level.INFO, "HostName validation check failed.Provided HostName {0} does not match with request orginated HostName {1}",new Object[]{hostName,remoteHost});
                    // The task's input JSON and audit details are read before the cache is
                    // cleared, since both feed the failure audit. The org id is set in the
                    // thread-local context first so the audit and cleanup run under the task's
                    // organization. The task is then removed from the running count and moved to
                    // the deleted table as FAILED, so it is not handed out again.
                    JSONObject inputJson = AgTaskCacheUtilFactory.getInstance().getTaskDataInCache(taskId, "TaskDetailsCF").getJSONObject("agTaskJson"); //No I18N
                    JSONObject taskDetails = AgTaskPersistence.getTaskDetailsForAudit(taskId, gatewayId);
                    setOrgIdInThreadLocal(inputJson.optString("orgId"));
                    AgTaskCacheUtilFactory.getInstance().clearTaskDataAfterRestart(taskId, gatewayId);
                    AppGatewayTaskUtils.captureAuditForFailure(inputJson, taskDetails, gatewayId, null); //No I18N
                    AppGatewayRunningTasksManager.getInstance(gatewayId).decrementRunningTasksCount(gatewayId, new Long[]{taskId});
                    AgTaskPersistence.moveToDeletedTable(new Long[]{taskId}, AgTaskState.FAILED);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when any address the host name resolves to equals the request address. Null or
     * empty names, and names that fail to resolve or are blocked by a security manager, return
     * false instead of throwing.
     */
    private static boolean resolvesToAddress(String host, InetAddress address) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        try {
            return Arrays.asList(InetAddress.getAllByName(host)).contains(address);
        } catch (UnknownHostException | SecurityException exception) {
            return false;
        }
    }

    /**
     * Sets the organization context only when an org id is given and MSP is enabled. The MSP user
     * and admin flags are read before the changes and written back afterwards, so the caller's
     * values are kept.
     */
    public static void setOrgIdInThreadLocal(String orgId){
        if(orgId != null) {
            String isMSPUser = PMPThreadLocal.getIsMSPUser();
            String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
            if(MSPUtil.isMSPEnabled) {
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setOrganization(orgId);
                PMPThreadLocal.setIsMSPUser(isMSPUser);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
            }
        }
    }

    /**
     * Persists APPGATEWAYCONFIG ISAPPGATEWAYSERVICE_INITIALIZED = "true", adding the row only when
     * it is missing. The update runs in both cases, so an existing row is written back unchanged.
     * Failures are rethrown as RuntimeException, which stops the first-time initialization in
     * addNew.
     */
    public static void updateAgCliUpdation() {
        try {
            Criteria criteria = new Criteria(Column.getColumn("APPGATEWAYCONFIG", "CONFKEY"), "ISAPPGATEWAYSERVICE_INITIALIZED", QueryConstants.EQUAL);
            DataObject dataObject = PersistenceHandler.getObjectsSkipMSPCriteria("APPGATEWAYCONFIG", criteria);
            if (!dataObject.containsTable("APPGATEWAYCONFIG")) {
                Row row = new Row("APPGATEWAYCONFIG");
                row.set("CONFKEY", "ISAPPGATEWAYSERVICE_INITIALIZED");
                row.set("CONFVALUE", "true");
                dataObject.addRow(row);
            }
            PersistenceHandler.persistence.update(dataObject);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Exception occurred while checking updateAgCliUpdation ", exception.getMessage());
            throw new RuntimeException(exception);
        }
    }


    /**
     * True when at least one gateway row exists in any organization. Query failures are logged and
     * reported as false, the same as having no gateways.
     */
    public static boolean isAppGatewayPresent() {
        try {
            DataObject dataObject = PersistenceHandler.getObjectsSkipMSPCriteria("AppGatewayServerDetails", null);
            if (!dataObject.containsTable("AppGatewayServerDetails")) {
                return false;
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Exception occurred while checking appgateway is present ", exception);
            return false;
        }
        return true;
    }
}
