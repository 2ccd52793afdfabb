/*
 * Checks the parsed parameters of the two Azure AD update requests and reports the outcome in the
 * caller's responseJson rather than by return value or exception. Each failing check writes a
 * false status and a message, then returns at once, so only the first failure is reported; when
 * all checks pass, status is set true with an empty message. The schedule check also rewrites the
 * role, language and TFA values in requestJson with the results of AzureADUtil checker functions
 * before the handler uses them.
 */
package com.adventnet.passtrix.azuread;

import static com.adventnet.passtrix.azuread.AzureADAPIConstants.*;
import static com.adventnet.passtrix.azuread.AzureADAPIHelper.loadErrorData;
import static com.adventnet.passtrix.azuread.AzureADAPIHelper.loadSuccessData;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;

import java.util.function.Function;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureADAPIValidator {
    public static void validateUpdateAzureInfoRequest(HttpServletRequest request, JSONObject requestJson, JSONObject responseJson) {

        // A tenantId of only spaces counts as blank and so picks resource mode.
        String authMode = (requestJson.optString(TENANT_ID).trim().isEmpty() ? RESOURCE_AUTH_MODE : MANUAL_AUTH_MODE);

        if (!requestJson.optString(DOMAIN_NAME).trim().isEmpty()) {
            //domain name may only contain letters, digits and _ - . $ @ ? , ' !
            String domainNameRegex = "^[0-9a-zA-Z_\\-.$@?,'!]+$";
            // The pattern allows only letters, digits and _ - . $ @ ? , ' !, so "corp-1.local"
            // passes and "my domain" fails on the space; a blank domain name skips the check.
            boolean isDomainNameValid = requestJson.getString(DOMAIN_NAME).matches(domainNameRegex);
            if (!isDomainNameValid) {
                //domain name is invalid
                loadErrorData(responseJson, I18NUserUtil.getI18NMsg("java.AddConnection.Domain_name_invalid"));
                return;
            }
        }

        // In this mode tenantId and clientId must both be non-blank after trimming; clientSecret
        // is not checked.
        if (MANUAL_AUTH_MODE.equals(authMode)) {
            boolean isTenantIdValid = Boolean.TRUE
                    && requestJson.has(TENANT_ID)
                    && !requestJson.getString(TENANT_ID).trim().isEmpty();

            if (!isTenantIdValid) {
                //tenant id is invalid
                loadErrorData(responseJson, I18NUserUtil.getI18NMsg("jsp.resources.CreateResource.enter.tenantid"));
                return;
            }

            boolean isClientIdValid = Boolean.TRUE
                    && requestJson.has(CLIENT_ID)
                    && !requestJson.getString(CLIENT_ID).trim().isEmpty();

            if (!isClientIdValid) {
                //client id is invalid
                loadErrorData(responseJson, I18NUserUtil.getI18NMsg("jsp.resources.CreateResource.enter.clientid"));
                return;
            }
        } else {
            long userId = PersistenceHandler.getUserId(request);

            JSONArray resourceJsonList = AzureADUtil.getSharedAzureResourceOfUser(userId);
            // getLong works because the parser stored -1 for a missing id; the id is valid only if
            // some resource shared with this user has it, compared by value after boxing.
            Long resourceId = requestJson.getLong(RESOURCE_ID);
            boolean isResourceIdValid = IntStream.range(0, resourceJsonList.length())
                    .mapToLong(index -> resourceJsonList.getJSONObject(index).getLong(RESOURCE_ID))
                    .anyMatch(resourceId::equals);
            if (!isResourceIdValid) {
                loadErrorData(responseJson, I18NUserUtil.getI18NMsg("java.api.resourceGroups.resourceId_isMandatory"));
                return;
            }

            // Accounts are fetched for that resource only, so an account belonging to another
            // resource is rejected.
            JSONArray accountsJsonList = AzureADUtil.getAzureResourceAccounts(userId, resourceId);
            Long accountId = requestJson.getLong(ACCOUNT_ID);
            boolean isAccountIdValid = IntStream.range(0, accountsJsonList.length())
                    .mapToLong(index -> accountsJsonList.getJSONObject(index).getLong(ACCOUNT_ID))
                    .anyMatch(accountId::equals);
            if (!isAccountIdValid) {
                loadErrorData(responseJson, I18NUserUtil.getI18NMsg("java.api.resourceGroups.accountId_isMandatory"));
                return;
            }
        }

        loadSuccessData(responseJson, "", null);
    }

    public static void validateUpdateAzureAdSchedule(HttpServletRequest request, JSONObject requestJson, JSONObject responseJson) {

        // The parser always stores both arrays, so an empty one means the parameter was absent;
        // groupIds must also have exactly as many entries as syncIds.
        boolean isSyncIdValid = Boolean.TRUE
                && requestJson.has(SYNC_IDS)
                && !requestJson.getJSONArray(SYNC_IDS).isEmpty();

        boolean isGroupIdValid = Boolean.TRUE
                && requestJson.has(GROUP_IDS)
                && !requestJson.getJSONArray(GROUP_IDS).isEmpty()
                && requestJson.getJSONArray(GROUP_IDS).length() == requestJson.getJSONArray(SYNC_IDS).length();

        if (isSyncIdValid && isGroupIdValid) {
            // Days must lie in 0..7, hours in 0..24, and their sum must exceed 0, e.g. days 0 with
            // hours 0 is rejected, and a missing value parsed as -1 fails its range.
            boolean isDayParamValid = Boolean.TRUE
                    && requestJson.has(DAYS)
                    && (requestJson.getLong(DAYS) >= 0 && requestJson.getLong(DAYS) <= 7);

            boolean isHoursParamValid = Boolean.TRUE
                    && requestJson.has(HOURS)
                    && (requestJson.getLong(HOURS) >= 0 && requestJson.getLong(HOURS) <= 24);

            boolean isTimeValid = Boolean.TRUE
                    && requestJson.getLong(HOURS) + requestJson.getLong(DAYS) > 0;

            if (isDayParamValid && isHoursParamValid && isTimeValid) {
                Function<String, Long> roleIdChecked = AzureADUtil.azureAdRoleIdChecker();
                // A roleId or languageId the parser left out reads as 0 here, so each checker gets
                // "0"; the checked value replaces the request's value.
                requestJson.put(ROLE_ID, roleIdChecked.apply(String.valueOf(requestJson.optLong(ROLE_ID))));

                Function<String, Long> languageIdChecked = AzureADUtil.azureAdLanguageIdChecker(request);
                requestJson.put(LANGUAGE_ID, languageIdChecked.apply(String.valueOf(requestJson.optLong(LANGUAGE_ID))));

                Function<String, Boolean> TFAChecked = AzureADUtil.azureAdTwoFactorAuthenticationInputChecker();
                // The parser always stored a boolean here, so optBoolean's false default would
                // apply only if the key were missing.
                requestJson.put(IS_TFA_ENABLED, TFAChecked.apply(String.valueOf(requestJson.optBoolean(IS_TFA_ENABLED))));

                loadSuccessData(responseJson, "", null);
                return;
            }
            //Enter a valid input
            loadErrorData(responseJson, I18NUserUtil.getI18NMsg("jsp.admin.pmpoffline.ConfigureOffline.Enter_a_valid"));
            return;
        }
        // Missing or mismatched sync and group ids give an error with an empty message.
        loadErrorData(responseJson, "");
    }
}
