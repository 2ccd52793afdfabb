/*
 * Serves the Azure AD domain and group-sync schedule operations: each public method reads its
 * parameters from the servlet request through AzureADAPIHelper's parser, does the work through
 * AzureADUtil, and returns a JSON object with status, message and, where there is any, data. The
 * update methods pass one responseJson through validation, the change and the audit, and each
 * later step runs only while its status is still true, so a failure stops the chain and its error
 * message is what gets returned. Most lookup methods wrap their result with validResponse without
 * a status check. Several methods take the user id or name from the request, for filtering or for
 * audits.
 */
package com.adventnet.passtrix.azuread;

import static com.adventnet.passtrix.azuread.AzureADAPIConstants.*;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureADAPIHandler {

    private static final Logger LOGGER = Logger.getLogger(AzureADAPIHandler.class.getName());

    public static JSONObject updateAzureAdInfo(ServletRequest request) {

        // Absent or unparseable resourceId and accountId become -1 and text fields become an empty
        // string, so every key is present for the validator; an empty tenantId selects resource
        // auth mode there.
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .parameters(String::valueOf, "", AZURE_AD_ID)
                .parameters(String::valueOf, "", DOMAIN_NAME)
                .parameters(String::valueOf, "", TENANT_ID, CLIENT_ID, CLIENT_SECRET)
                .parameters(Long::parseLong, -1, RESOURCE_ID, ACCOUNT_ID)
                .parse();

        JSONObject responseJson = new JSONObject();
        AzureADAPIValidator.validateUpdateAzureInfoRequest((HttpServletRequest) request, requestParameters, responseJson);

        // The validator leaves status true only when the input passed; the update step gets the
        // same responseJson, and the audit below runs only if status is still true after it.
        if (responseJson.optBoolean(RESPONSE_STATUS)) {
            AzureADUtil.updateAzureAdInfo(requestParameters, responseJson);
        }

        if (responseJson.optBoolean(RESPONSE_STATUS)) {
            AzureADUtil.updateAzureAdDomainChangeAudit((HttpServletRequest) request, requestParameters, responseJson);
        }

        return responseJson;
    }

    public static JSONObject getAllAzureAdInfo() {
        return AzureADAPIHelper.validResponse(AzureADUtil.getAllAzureAdInfo());
    }

    public static JSONObject getAzureAdInfo(ServletRequest request) {
        // A missing or non-numeric azureAdId becomes 0, which is then passed on as the domain to
        // look up.
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .parameters(Long::parseLong, 0L, AZURE_AD_ID)
                .parse();

        long userId = PersistenceHandler.getUserId((HttpServletRequest) request);
        JSONArray azureAppResources = AzureADUtil.getSharedAzureResourceOfUser(userId);
        Long azureAdId = requestParameters.optLong(AZURE_AD_ID);
        return AzureADAPIHelper.validResponse(AzureADAPIHelper.getJsonBuilder()
                .put(AZURE_DOMAIN_DETAILS, AzureADUtil.getAzureDomainInfo(azureAdId))
                .put(AZURE_APP_RESOURCES, azureAppResources).build());
    }

    public static JSONObject getAzureAdSchedule(ServletRequest request) throws Exception {
        long userId = PersistenceHandler.getUserId((HttpServletRequest) request);
        long defaultRoleId = RoleUtil.getUserDefaultRoleId();
        long defaultLanguageId = AzureADUtil.getDefaultLanguageId(userId);

        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .arrayParameters(Long::parseLong, null, SYNC_IDS).parse();

        JSONObject responsePayload = AzureADUtil.getAzureAdScheduleImportProperties(requestParameters);

        // On a false status only the generic failure response is returned; the defaults, languages
        // and roles are attached only on success.
        if (responsePayload.optBoolean("status")) {
            responsePayload.put(DEFAULT_ROLE_ID, defaultRoleId)
                    .put(DEFAULT_LANGUAGE_ID, defaultLanguageId)
                    .put(LANGUAGES, AzureADUtil.getAzureLanguages())
                    .put(ROLES, AzureADUtil.getAzureRoles())
                    .put(IS_TFA_ENABLED_GLOBALLY, AzureADUtil.getIsAzureTfaEnabled());

            // The next run time is added only when the payload holds exactly one sync id, whose
            // schedule is looked up by name, e.g. sync id 12 gives "12__PMP__AzureADGroupSync".
            JSONArray syncIds = responsePayload.optJSONArray(SYNC_IDS);
            if (!syncIds.isEmpty() && syncIds.length() == 1) {
                String scheduleName = String.valueOf(syncIds.get(0)) + "__PMP__AzureADGroupSync";
                String nextScheduleDate = ViewScheduleDetails.getScheduleExecutionTime(PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(scheduleName));
                responsePayload.put(NEXT_SCHEDULE_DATE, nextScheduleDate);
            }

            return AzureADAPIHelper.validResponse(responsePayload);
        }

        return AzureADAPIHelper.invalidResponse();
    }

    public static JSONObject updateAzureAdSchedule(ServletRequest request) {
        // DAYS and HOURS default to -1 so a missing value fails the validator's range that starts
        // at 0; roleId and languageId default to null, which JSONObject.put turns into an absent
        // key; isTfaEnabled is true when absent, but any text other than "true" parses to false.
        JSONObject requestJson = AzureADAPIHelper.getRequestParserFor(request)
                .arrayParameters(Long::parseLong, null, SYNC_IDS)
                .arrayParameters(String::valueOf, "", GROUP_IDS)
                .parameters(Long::parseLong, -1, DAYS, HOURS)
                .parameters(Long::parseLong, null, ROLE_ID)
                .parameters(Long::parseLong, null, LANGUAGE_ID)
                .parameters(Boolean::parseBoolean, true, IS_TFA_ENABLED)
                .parse();

        JSONObject responseJson = new JSONObject();
        // Status starts as true; the validator overwrites it with its own success or error result.
        AzureADAPIHelper.loadSuccessData(responseJson, "", null);

        AzureADAPIValidator.validateUpdateAzureAdSchedule((HttpServletRequest) request, requestJson, responseJson);

        if (responseJson.optBoolean(RESPONSE_STATUS)) {
            AzureADUtil.changeAzureAdSchedulesSyncTiming(((HttpServletRequest) request), requestJson, responseJson);
        }

        if (responseJson.optBoolean(RESPONSE_STATUS)) {
            AzureADUtil.updateAzureAdSchedulesDetails((HttpServletRequest) request, requestJson, responseJson);
        }

        if (responseJson.optBoolean(RESPONSE_STATUS)) {
            // GROUP_NAMES is not filled by the parser; the audit reads whatever array requestJson
            // holds under it after the two update steps, which both receive requestJson.
            AzureADUtil.recordAzureAdScheduleAudit((HttpServletRequest) request, requestJson.optJSONArray(GROUP_NAMES), AuditConstants.scheduleModified);
        }

        return responseJson;
    }

    public static JSONObject deleteAzureAdInfo(ServletRequest request) {
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .parameters(Long::parseLong, -1, AZURE_AD_ID)
                .parse();

        Long azureAdId = requestParameters.optLong(AZURE_AD_ID);
        String userName = PasstrixliteUtil.getUserName((HttpServletRequest) request);
        String ipAddress;

        // A failed host lookup is only logged and the audit gets an empty ip address, so the
        // deletion still proceeds.
        try {
            ipAddress = ClientUtil.getRemoteHost((HttpServletRequest) request);
        } catch (Exception exception) {
            LOGGER.warning("can't able to find ipaddress of the requested user, for delete azure ad info audit" + exception);
            ipAddress = "";
        }

        requestParameters.put(AZURE_AD_ID, azureAdId);
        requestParameters.put(USER_NAME, userName);
        requestParameters.put(IP_ADDRESS, ipAddress);

        // The response echoes the requested id, -1 when it was missing or not a number.
        JSONObject responseObject = AzureADAPIHelper.getJsonBuilder().put(AZURE_AD_ID, azureAdId).build();

        return (AzureADUtil.deleteAzureInfo(requestParameters) ? AzureADAPIHelper.validResponse(responseObject) : AzureADAPIHelper.invalidResponse());
    }

    public static JSONObject deleteAzureAdSchedule(ServletRequest request) {
        // Each sync id that is not a number becomes -1 in the array rather than failing the
        // request.
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .arrayParameters(Long::parseLong, -1, SYNC_IDS)
                .parse();

        JSONObject deletionResult = AzureADUtil.deleteAzureSchedule(requestParameters);
        // The audit uses the group names returned by the deletion, and a failed result is still
        // sent back as data.
        if (deletionResult.optBoolean(RESPONSE_STATUS)) {
            AzureADUtil.recordAzureAdScheduleAudit((HttpServletRequest) request, deletionResult.optJSONArray(GROUP_NAMES), AuditConstants.scheduleDeleted);
            return AzureADAPIHelper.validResponse(deletionResult);
        }

        return AzureADAPIHelper.invalidResponse(deletionResult);
    }

    public static JSONObject getAllAzureResources(ServletRequest request) {
        long userId = PersistenceHandler.getUserId((HttpServletRequest) request);
        JSONArray azureAppResources = AzureADUtil.getSharedAzureResourceOfUser(userId);
        return AzureADAPIHelper.validResponse(AzureADAPIHelper.getJsonBuilder()
                .put(AZURE_APP_RESOURCES, azureAppResources).build());
    }

    public static JSONObject getAllResourceAccounts(ServletRequest request) {
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .parameters(Long::parseLong, -1, RESOURCE_ID)
                .parse();

        long userId = PersistenceHandler.getUserId((HttpServletRequest) request);
        JSONArray resourceAccounts = AzureADUtil.getAzureResourceAccounts(userId, requestParameters.optLong(RESOURCE_ID));

        // The response carries the parsed resourceId back along with the accounts found for this
        // user and resource.
        return AzureADAPIHelper.validResponse(requestParameters.put(RESOURCE_ACCOUNTS, resourceAccounts));
    }

    public static JSONObject runAzureSchedules(ServletRequest request) {
        long userId = PersistenceHandler.getUserId((HttpServletRequest) request);

        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .arrayParameters(Long::parseLong, -1, SYNC_IDS)
                .parse();

        // concat copies the parsed syncIds into a new object before userId is added, so the util
        // gets both in one JSON.
        JSONObject azureDataAppendedRequestParameters = AzureADAPIHelper.getJsonBuilder()
                .concat(requestParameters).put(USER_ID, userId).build();

        // The result is wrapped as a valid response whatever it contains.
        return AzureADAPIHelper.validResponse(AzureADUtil.runAzureSchedules(azureDataAppendedRequestParameters));
    }

    public static JSONObject updateAzureAdScheduleTfaStatus(ServletRequest request) {
        // Unlike updateAzureAdSchedule, a missing isTfaEnabled here defaults to false; a missing
        // or bad syncId becomes -1.
        JSONObject requestParameters = AzureADAPIHelper.getRequestParserFor(request)
                .parameters(Long::parseLong, -1, SYNC_ID)
                .parameters(Boolean::parseBoolean, false, IS_TFA_ENABLED)
                .parse();

        if (AzureADUtil.updateAzureAdScheduleTfaStatus(requestParameters)) {
            // The single sync id is wrapped in a one-element array because getGroupNames takes an
            // array, and the audit event is scheduleEnabled or scheduleDisabled according to the
            // new flag.
            JSONArray syncIds = new JSONArray();
            syncIds.put(requestParameters.optLong(SYNC_ID));
            JSONArray groupNames = AzureADUtil.getGroupNames(syncIds);
            boolean isTfaEnabled = requestParameters.optBoolean(IS_TFA_ENABLED);
            AzureADUtil.recordAzureAdScheduleAudit((HttpServletRequest) request, groupNames, isTfaEnabled ? AuditConstants.scheduleEnabled : AuditConstants.scheduleDisabled);
            return AzureADAPIHelper.validResponse();
        }
        return AzureADAPIHelper.invalidResponse();
    }
}
