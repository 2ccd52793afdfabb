/*
 * Builds the JSON model for the LDAP admin screens. Each public method reads request parameters,
 * mostly through LDAPFilter.parseLdapRequestObj. It looks up state through LDAPUtils,
 * LDAPDomainCore, the schedule helpers or a direct query, and writes keys into the JSONObject the
 * caller passes in. Most methods end by setting layoutName and templateName, which pick the client
 * view, and they set these after the try block so the view is still chosen when a lookup throws.
 * The import and filter screens first call the role, language and two-factor loaders, so those
 * keys are present even if request parsing later fails.
 */
package com.adventnet.passtrix.ldap.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.LDAPScheduleUtils;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.ldap.web.LDAPUIHandler;
import com.adventnet.passtrix.schedule.ScheduleClientUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and a shared logger, so it keeps no per-request state; every result
 * goes into the JSONObject passed in.
 */
public class LDAPClientDataController {
	/**
	 * Throwing here blocks instantiation, including by reflection.
	 */
	private LDAPClientDataController(){
		throw new IllegalStateException("Utility class");
	}
	private static final LDAPLogger LOGGER = new LDAPLogger(LDAPClientDataController.class.getName());
	
	//method for loading ldap home view page.
	public static void loadLdapHomeView(JSONObject menuDetails) {
		
		// These defaults are what reach the client when any of the checks below throws.
		boolean isLdapEnabled = false;
		boolean isOtherAuthEnabled = false;
		String otherAuthName =null;

		try {
			 isLdapEnabled = PMPUtils.isLDAPEnabled();

			// The else-if chain reports only the first enabled alternative, in this order: AD,
			// RADIUS, SAML, smart card, Azure AD. If both AD and SAML are on, only the AD name is
			// shown.
			if(PMPUtils.isADEnabled()) {
				otherAuthName = I18NUserUtil.getMsg("java.PciReportUtil.Active_Directory");
			}else if(PMPUtils.isRADIUSEnabled()) {
				otherAuthName = I18NUserUtil.getMsg("login.secondlogin.RADIUS_Authentication");
			}else if(PMPUtils.isSAMLEnabled()) {
				otherAuthName = I18NUserUtil.getMsg("java.PciReportUtil.SAML_SSO");
			}else if(SmartCardUtils.isSmartCardEnabled()) {
				otherAuthName = I18NUserUtil.getMsg("pmp.vct.Smart_Card");
			}else if (PMPUtils.isAzureADEnabled()) {
				otherAuthName = I18NUserUtil.getMsg("java.role.language.category.azure");
			}
			
			// A non-null name means another method is active, and the short name is then replaced
			// by the full localized message that embeds it.
			if(otherAuthName != null) {
				isOtherAuthEnabled = true;
				otherAuthName = I18NUserUtil.getMsg("jsp.admin.ldap.LDAP_Info.OtherAuth_is_enabled_Disable_Auth", otherAuthName);
			}
		}catch (Exception ex) {
			LOGGER.severe("Exception in loadLdapHomeView...");
			LOGGER.severe(ex.getMessage(), ex);
		}
		
		// These puts sit outside the try, so they always run. With org.json a null otherAuthName
		// leaves the key absent rather than storing null.
		menuDetails.put("isLdapEnabled",isLdapEnabled);
		menuDetails.put("isOtherAuthEnabled",isOtherAuthEnabled);
		menuDetails.put("otherAuthName",otherAuthName);
		
		menuDetails.put("layoutName","components/LdapHomeView");
		menuDetails.put("templateName","components/subForm");
	}
	//method to load configured ldap servers view.
	public static void loadLdapConfigsView(JSONObject menuDetails) throws Exception {
		// No catch in this method, so a lookup failure propagates to the caller and no layout keys
		// are written.
		boolean isLdapConfigured = LDAPUtils.isLdapConfigured();
		menuDetails.put("isLdapConfigured",isLdapConfigured);
		
		JSONArray ldapDomainArray = LDAPDomainCore.getAllLdapDomainDetails();
		menuDetails.put("ldapDomainData", ldapDomainArray);

		// Preselects the first domain as a query-string fragment; a first entry with ldapId 5
		// gives "ldapId=5". With no domains the key is left unset.
		if(ldapDomainArray.length() > 0) {
			menuDetails.put("ldapDomainId", "ldapId=" + new JSONObject(ldapDomainArray.get(0).toString()).getLong("ldapId"));
		}

		menuDetails.put("title", I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Delete_Domain"));
		menuDetails.put("layoutName","components/ldap-config-layout");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load import groups view.
	public static void loadImportGroupsUI(HttpServletRequest request, JSONObject menuDetails) throws Exception {
		// The loaders run before the group data, so roles, languages and two-factor flags are set
		// even when the group branch falls into its error message.
		loadLdapRoleData(menuDetails);
		loadLdapLanguageData(request, menuDetails);
		loadLdapTwoFactorData(menuDetails);
		loadGroupsOUsClientData(request, menuDetails, "groups");

		menuDetails.put("layoutName","components/ImportLdapGroups");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load groups and OUs data to client while importing groups or OUs in bulk.
	public static void loadGroupsOUsClientData(HttpServletRequest request, JSONObject menuDetails, String importType) throws Exception {
		// Starts as an empty map so the catch block can still read ldapId when parsing itself
		// throws.
		Map<String,Object> parsedParameters = new HashMap<>();

		try{ 
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		// A missing or zero ldapId goes to the else branch. A non-numeric value throws
	   		// NumberFormatException here and lands in the catch block.
	   		if((parsedParameters.get("ldapId") != null) && Long.valueOf((String)parsedParameters.get("ldapId")) != 0) {
				JSONObject serverDetails = new JSONObject();
				serverDetails.put("ldapId",Long.valueOf((String)parsedParameters.get("ldapId")));

				// Any importType other than "groups" gets the OU prompt; loadImportOUsUI passes
				// "orgunits".
				if(importType.equals("groups")) {
					serverDetails.put("message", I18NUserUtil.getMsg("java.LDAP.fetch.groups.using.custom.search.or.view.all.groups"));
				} else {
					serverDetails.put("message", I18NUserUtil.getMsg("java.LDAP.fetch.OUs.using.custom.search.or.view.all.OUs"));
				}
				
				// loadingImage is true only in the branch with a valid nonzero ldapId; both
				// failure paths set it false.
				serverDetails.put("loadingImage", true);

				menuDetails.put("serverDetails",serverDetails);
	   		} else {
				JSONObject serverDetails = new JSONObject();
				// The id is echoed back through parseLdapIdOrZero, so a missing id is sent as 0.
				serverDetails.put("ldapId",parseLdapIdOrZero(parsedParameters.get("ldapId")));
				serverDetails.put("message", I18NUserUtil.getMsg("java.LDAP.loading.issue.loading.data"));
				serverDetails.put("loadingImage", false);

				menuDetails.put("serverDetails",serverDetails);
	   		}
		} catch (Exception ex) {
			LOGGER.severe("Exception in loadGroupsOUsClientData when loading Groups or OUs data from LDAP Server...");
			LOGGER.severe(ex.getMessage(), ex);

			JSONObject serverDetails = new JSONObject();
			serverDetails.put("ldapId",parseLdapIdOrZero(parsedParameters.get("ldapId")));
			serverDetails.put("message", I18NUserUtil.getMsg("java.LDAP.Exception.loading.groups.OUs"));
			serverDetails.put("loadingImage", false);

			menuDetails.put("serverDetails",serverDetails);
		}
	}
	/**
	 * Returns the parsed id, or 0 when parsing fails. "12" gives 12, while "abc" or null both give
	 * 0, because Long.valueOf rejects a null string with NumberFormatException.
	 */
	private static Long parseLdapIdOrZero(Object value) {
		try {
			return Long.valueOf((String)value);
		} catch (NumberFormatException ex) {
			return 0L;
		}
	}
	//method to load import OUs view.
	public static void loadImportOUsUI(HttpServletRequest request, JSONObject menuDetails) throws Exception {
		loadLdapRoleData(menuDetails);
		loadLdapLanguageData(request, menuDetails);
		loadLdapTwoFactorData(menuDetails);
		// "orgunits" selects the OU message in loadGroupsOUsClientData.
		loadGroupsOUsClientData(request, menuDetails, "orgunits");

		menuDetails.put("layoutName","components/ImportLdapOUs");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load ldap apply filter ui.
	public static void loadLdapSearchFilterForDomain(HttpServletRequest request, JSONObject menuDetails) {
		loadLdapRoleData(menuDetails);
		loadLdapLanguageData(request, menuDetails);
		loadLdapTwoFactorData(menuDetails);

		try{
			Map<String, Object> parsedParameters = LDAPFilter.parseLdapRequestObj(request);
			
			// containsKey treats a present but null or non-numeric value as a parse failure, which
			// jumps to the catch, rather than as 0.
			Long detailsId = parsedParameters.containsKey("detailsId") ? 
								Long.valueOf((String)parsedParameters.get("detailsId")) : 0L;
			menuDetails.put("detailsId", detailsId);
			
			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
			menuDetails.put("ldapId",ldapId);
			
			// Both ids must be nonzero to enter edit mode. Then the existing filter's details are
			// merged into menuDetails before isEditFilter is set.
			if(detailsId == 0L || ldapId == 0L){
				menuDetails.put("isEditFilter",false);
			}else{
				LDAPDataController.getSearchFilterDetails(ldapId, detailsId,menuDetails);
				menuDetails.put("isEditFilter",true);
			}
		}catch (Exception ex) {
			LOGGER.severe("Exception in loadLdapSearchFilterForDomain...");
			LOGGER.severe(ex.getMessage(), ex);
		}

		menuDetails.put("layoutName","components/LoadLdapSearchFilter");
		menuDetails.put("templateName","components/ldapForm");
	}
	//methd to load ldap configuration bulk delete ui.
	public static void loadLdapBulkDelete(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
			// detailsId is read directly from the request as an array, since several
			// configurations can be deleted at once.
			String[] detailsId = AuthorizationUtil.getParameterValues(request, "detailsId");
			
			boolean containsUsers = false;

			SelectQuery bulkDeleteQuery = new SelectQueryImpl(new Table("Ptrx_LDAPUsers"));
			bulkDeleteQuery.addSelectColumn(new Column("Ptrx_LDAPUsers", "*"));
			
			// 0 = equal, 8 = in
			bulkDeleteQuery.setCriteria((new Criteria(new Column("Ptrx_LDAPUsers", "LDAP_ID"), ldapId, 0))
				.and(new Criteria(new Column("Ptrx_LDAPUsers", "DETAILS_ID"), detailsId, 8)));

			// A single matching imported user is enough to report that the selection cannot be
			// deleted.
			if(!PersistenceHandler.persistence.get(bulkDeleteQuery).isEmpty()) {
				containsUsers = true;
			}

			menuDetails.put("containsUsers", containsUsers);
			if(containsUsers) {
				menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.Configuration.cannot.delete.contains.users.imported"));
			} else {
				menuDetails.put("message", I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Bulk.Delete.Configs.text"));
			}

			// Converts the id array to Object[] so it is stored as a JSON array of strings.
			menuDetails.put("detailsId", Arrays.stream(detailsId).toArray());
			menuDetails.put("ldapId",ldapId);
		}catch (Exception ex) {
			// If anything above throws, containsUsers and message may be missing, but the layout
			// keys below are still set.
			LOGGER.severe("Exception in loadLdapBulkDelete...",ex);
		}

		menuDetails.put("layoutName","components/DeleteLdapDataBulk");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load ldap bulk schedule ui.
	public static void loadLdapBulkSchedule(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			String[] detailsId = AuthorizationUtil.getParameterValues(request, "detailsId");

			menuDetails.put("detailsId", Arrays.stream(detailsId).toArray());

			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;

			menuDetails.put("ldapId",ldapId);

			// Weekly and Days are removed from the offered schedule types, and Hourly is
			// preselected as the default.
			List<String> skippingSchedules = new ArrayList<>();
			skippingSchedules.add("Weekly");
			skippingSchedules.add("Days");
			menuDetails.put("scheduleOptions",ScheduleClientUtils.getScheduleOptions(skippingSchedules));
			menuDetails.put("selectedSchedule","Hourly");
			menuDetails.put("Hourly",true);

			menuDetails.put("currentStat", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured"));
			menuDetails.put("nextSch", I18NUserUtil.getMsg("java.LDAPSyncSchedule.No_Schedule_configured"));

			// The current time in 24-hour HH:mm form, for example 14:05, fills the time field by
			// default.
			String date = new SimpleDateFormat("HH:mm").format(new Date());
			menuDetails.put("date",date);
		}catch (Exception ex) {
			LOGGER.severe("Exception in loadLdapBulkSchedule",ex);
		}

		menuDetails.put("layoutName","components/manageLdapImportSchedule");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load delete ldap domain ui.
	public static void deleteLdapDomain(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			boolean isLdapConfigured = LDAPUtils.isLdapConfigured();
			menuDetails.put("isLdapConfigured",isLdapConfigured);	
			
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			// getOrDefault gives 0 when ldapId is absent, so the client always receives a numeric
			// id if parsing succeeds.
			menuDetails.put("ldapId",Long.valueOf((String)parsedParameters.getOrDefault("ldapId", "0")));

			if((parsedParameters.get("ldapId") != null) && Long.valueOf((String)parsedParameters.get("ldapId")) != 0){
				// hasData is the negation of the "success" flag returned by doesLdapDomainHasData.
				// So success false blocks deletion, and isDeleteAllowed ends up equal to success.
				boolean hasData = !LDAPUtils.doesLdapDomainHasData(Long.valueOf((String)parsedParameters.get("ldapId"))).getBoolean("success");

				menuDetails.put("isDeleteAllowed", !hasData);

				if(hasData) {
					menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.Contains.Data.domain.cannot.deleted"));
				} else {
					menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.delete.domain.check"));
				}
			}else{
				menuDetails.put("isDeleteAllowed",false);
				menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.Deletion.failed"));
			}
		}catch (Exception ex) {
			LOGGER.severe("Exception in deleteLdapDomain...",ex);
		}

		menuDetails.put("layoutName","components/DeleteLdapDomain");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load ldap schedule configuration ui.
	public static void configureScheduleForDetails(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			Long detailsId = parsedParameters.containsKey("detailsId") ? 
								Long.valueOf((String)parsedParameters.get("detailsId")) : 0L;
			menuDetails.put("detailsId", detailsId);

			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
			menuDetails.put("ldapId",ldapId);

			// The schedule name joins both ids; ldapId 3 with detailsId 7 gives
			// "3__PMP__LDAPSync__7".
			String scheduleName = ldapId + "__PMP__LDAPSync__" + detailsId;

			boolean isScheduleAvailable = ScheduleUtil.isScheduleAvailable(scheduleName);

			List<String> skippingSchedules = new ArrayList<>();
			skippingSchedules.add("Weekly");
			skippingSchedules.add("Days");
			menuDetails.put("scheduleOptions",ScheduleClientUtils.getScheduleOptions(skippingSchedules));
			// These values are the defaults shown when no schedule exists. They are overwritten
			// below when one does.
			menuDetails.put("selectedSchedule","Hourly");
			menuDetails.put("currentStat", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured"));
			menuDetails.put("nextSch", I18NUserUtil.getMsg("java.LDAPSyncSchedule.No_Schedule_configured"));

			// A zero id, or an existing pair with no schedule, falls back to the Hourly default
			// form.
			if((detailsId == 0) || (ldapId == 0)){
				menuDetails.put("Hourly",true);
			}else{
				if(!isScheduleAvailable) {
					menuDetails.put("Hourly",true);
				} else {
					menuDetails.put("scheduleOptions",ScheduleClientUtils.getScheduleOptions(skippingSchedules));

					JSONObject schData = LDAPScheduleUtils.getCurrentScheduleStatus(scheduleName,ldapId,detailsId);

					// Copies every key of the current schedule status into menuDetails, replacing
					// the defaults set above for any key with the same name.
					schData.keys().forEachRemaining(key -> menuDetails.put(key, schData.get(key)));
				}
			}

			String date = new SimpleDateFormat("HH:mm").format(new Date());
			menuDetails.put("date",date);
		}catch (Exception ex) {
			LOGGER.severe("Exception in configureScheduleForDetails...",ex);
		}

		menuDetails.put("layoutName","components/manageLdapImportSchedule");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load import users from ldap details ui.
	public static void importUsersFromDetails(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			Long detailsId = parsedParameters.containsKey("detailsId") ? 
								Long.valueOf((String)parsedParameters.get("detailsId")) : 0L;
			menuDetails.put("detailsId", detailsId);

			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
			menuDetails.put("ldapId",ldapId);

			menuDetails.put("message", I18NUserUtil.getMsg("jsp.admin.ldap.ConfirmLDAPImport.Users_imported_from_LDAP_confirmation"));
		}catch (Exception ex) {
			LOGGER.severe("Exception in importUsersFromDetails...",ex);
		}

		menuDetails.put("layoutName","components/importLdapUsersNow");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load delete ldap configuration details ui.
	public static void deleteLdapConfigDetails(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
	   		
			Long detailsId = parsedParameters.containsKey("detailsId") ? 
								Long.valueOf((String)parsedParameters.get("detailsId")) : 0L;
			menuDetails.put("detailsId", detailsId);

			Long ldapId = parsedParameters.containsKey("ldapId") ? 
								Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
			menuDetails.put("ldapId",ldapId);

			// Without both ids deletion is refused. Otherwise LDAPUtils writes the allowed flag
			// and related data into menuDetails itself.
			if((detailsId == 0) || (ldapId == 0)){
				menuDetails.put("isDeleteAllowed",false);
			}else{
				LDAPUtils.doesConfigHasUsersImported(ldapId, detailsId, menuDetails);
			}
		}catch (Exception ex) {
			LOGGER.severe("Exception in deleteLdapConfigDetails...", ex);
		}

		menuDetails.put("layoutName","components/DeleteLdapData");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to load add ldap domain model view.
	public static void loadAddDomainModel(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();

		try{
			boolean isLdapConfigured = LDAPUtils.isLdapConfigured();
			
			menuDetails.put("isLdapConfigured",isLdapConfigured);	

			parsedParameters = LDAPFilter.parseLdapRequestObj(request);

			// The flag is true only when a nonzero ldapId was supplied. A non-numeric id throws
			// here and skips the handler.
			boolean ldapConfig = parsedParameters.get("ldapId") != null 
									&& 
									Long.valueOf((String)parsedParameters.get("ldapId")) != 0 ? true : false;
			// The handler receives the parsed parameters and fills menuDetails according to the
			// flag.
			LDAPUIHandler.getLdapDomainUIData(parsedParameters, menuDetails,ldapConfig);
		}catch (Exception ex) {
			LOGGER.severe("Exception in loadAddDomainModel...",ex);
		}

		menuDetails.put("layoutName","components/AddLDAPServer");
		menuDetails.put("templateName","components/ldapForm");
	}
	//method to fetch ldap groups from server.
	public static JSONObject fetchLdapGroups(HttpServletRequest request, JSONObject responseJson) {
		Map<String,Object> parsedParameters = new HashMap<>();
		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
			// The handler writes the fetched groups, or its own status data, into responseJson.
			LDAPUIHandler.getLdapGroups(parsedParameters, responseJson);
		}catch(Exception ex) {
			LOGGER.severe("Exception in fetching LDAP groups data",ex);
		}
		
		// isGroup is set even after a failure, so the client can always tell a group response from
		// an OU response.
		responseJson.put("isGroup", true);
		return responseJson;
	}
	//method to fetch all ldap OUs
	public static JSONObject fetchLdapOUs(HttpServletRequest request, JSONObject menuDetails) {
		Map<String,Object> parsedParameters = new HashMap<>();
		try{
			parsedParameters = LDAPFilter.parseLdapRequestObj(request);
			LDAPUIHandler.getLdapOUs(parsedParameters, menuDetails);
		}catch(Exception ex) {
			LOGGER.severe("Exception in fetching LDAP OUs data",ex);
		}
		
		// false marks this as the OU response, in contrast to fetchLdapGroups.
		menuDetails.put("isGroup", false);
		menuDetails.put("layoutName","components/FetchLDAPOUs");
		menuDetails.put("templateName","components/ldapForm");

		return menuDetails;
	}

	public static void loadLdapTwoFactorData(JSONObject menuDetails) {
		try {
			// Any exception from the global two-factor check is treated as two-factor not allowed.
			menuDetails.put("isTwoFactorAllowed", TwoFactorAuthUtils.isTwoFactorEnabledGlobaly());
		} catch (Exception exception) {
			menuDetails.put("isTwoFactorAllowed", false);
		}
	}

	public static void loadLdapRoleData(JSONObject menuDetails) {
		// Roles and the default role are grouped under one key so the import forms read them
		// together.
		JSONObject ldapRolesDetails = new JSONObject();
		ldapRolesDetails.put("roles", LDAPDomainCore.getRolesForLDAPRequest());
		ldapRolesDetails.put("defaultRoleId", LDAPDomainCore.getDefaultRoleIdForLDAPRequest());
		menuDetails.put("ldapRolesDetails", ldapRolesDetails);
	}

	public static void loadLdapLanguageData(HttpServletRequest request, JSONObject menuDetails) {
		// The current user's id chooses the default language offered for imported users.
		long userId = PersistenceHandler.getUserId(request);
		JSONObject ldapLanguageDetails = new JSONObject();
		ldapLanguageDetails.put("languages",LDAPDomainCore.getLanguagesForLDAPRequest());
		ldapLanguageDetails.put("defaultLanguageId",LDAPDomainCore.getDefaultLanguageIdForLDAPRequest(userId));
		menuDetails.put("ldapLanguageDetails", ldapLanguageDetails);
	}
	//	method to load edit schedules details view for LDAP.
	public static void loadEditScheduleDetailsForDomain(HttpServletRequest request, JSONObject menuDetails) {
		loadLdapRoleData(menuDetails);
		loadLdapLanguageData(request, menuDetails);
		loadLdapTwoFactorData(menuDetails);

		try {
			// Reads raw request values rather than parseLdapRequestObj, because several ldapId and
			// detailsId values can be sent at once.
			String[] ldapIds = request.getParameterValues("ldapId");
			String[] detailsIds = request.getParameterValues("detailsId");
			
			// A missing parameter becomes an empty array, so the streams below never see null.
			ldapIds = ldapIds == null ? new String[0] : ldapIds;
			detailsIds = detailsIds == null ? new String[0] : detailsIds;
			// A non-numeric id makes parseLong throw. The catch then skips the schedule lookup,
			// while the layout keys are still set.
			long[] parsedLdapIds = Arrays.stream(ldapIds).mapToLong(Long::parseLong).toArray();
			long[] parsedDetailsIds = Arrays.stream(detailsIds).mapToLong(Long::parseLong).toArray();
			
			LDAPDataController.getLdapSchedulesDetails(parsedLdapIds, parsedDetailsIds, menuDetails);
		} catch (Exception exception) {
			LOGGER.severe("Exception in loadEditScheduleDetailsForDomain...");
			LOGGER.severe(exception.getMessage(), exception);
		}

		// Set after the try, so the dialog opens even when loading the schedule details failed.
		menuDetails.put("layoutName","components/ldap-edit-schedules-dialog");
		menuDetails.put("templateName","components/ldapForm");
	}
}
