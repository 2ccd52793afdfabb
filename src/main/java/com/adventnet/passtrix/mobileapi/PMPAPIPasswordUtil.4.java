package com.adventnet.passtrix.mobileapi;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPAPIPasswordUtil {

	private static Logger logger = Logger
			.getLogger(PMPAPIPasswordUtil.class.getName());

	public Map<Object, Map> getAuthenticationModeMap(
			HttpServletRequest request) throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
			HashMap domainListHash;

			// The first-factor label follows a fixed priority: AD over LDAP over RADIUS over Azure
			// AD. LOCAL is used only when none of those is enabled.
			if (PMPUtils.isADEnabled()) {
				hashOutput.put("FIRSFACTOR", "AD");
			} else if (PMPUtils.isLDAPEnabled()) {
				hashOutput.put("FIRSFACTOR", "LDAP");
			} else if (PMPUtils.isRADIUSEnabled()) {
				hashOutput.put("FIRSFACTOR", "RADIUS");
			} else if (PMPUtils.isAzureADEnabled()) {
				hashOutput.put("FIRSFACTOR", "AZUREAD");
			} else {
				hashOutput.put("FIRSFACTOR", "LOCAL");
			}

			if (PMPUtils.isLocalEnabled()) {
				hashOutput.put("ISLOCALAUTHENABLED", "TRUE");
			} else {
				hashOutput.put("ISLOCALAUTHENABLED", "FALSE");
			}

			boolean isSAMLEnabled = SAMLUtil.isSAMLSSOEnabled();
			hashOutput.put("ISSAMLENABLED", isSAMLEnabled);
			String isDefaultDomain = PMPUtils
					.getGeneralsettingOption("DEFAULTDOMAIN");
			String defaultDomain = null;
			// The default domain is looked up only when the setting, after trimming, is exactly
			// "true" (case-sensitive). Otherwise DEFAULTDOMAIN is still emitted, with a null
			// value.
			if (isDefaultDomain != null
					&& "true".equals(isDefaultDomain.trim())) {
				defaultDomain = PMPUtils.getDefaultDomain();
			}
			ArrayList domainList;
			int domainListSize;
			Map domainMap = new LinkedHashMap<>();
			// Each enabled directory type adds its own domains, keyed by the index as a string
			// starting from "0".
			if (PMPUtils.isADEnabled()) {
				domainList = PersistenceHandler.getLoginDomains();
				domainListSize = domainList.size();
				for (int i = 0; i < domainListSize; i++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME", domainList.get(i));
					domainMap.put("" + i, domainListHash);
				}
			}

			if (PMPUtils.isAzureADEnabled()) {
				ArrayList azureDomainList = AzureADUtil.getAzureDomains();
				for (int l = 0; l < azureDomainList.size(); l++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME", azureDomainList.get(l));
					domainMap.put("" + l, domainListHash);
				}
			}

			if (PMPUtils.isLDAPEnabled()) {
				ArrayList ldapLoginDomains = (ArrayList) LDAPUtils
						.getLdapLoginDomains();
				domainListSize = ldapLoginDomains.size();
				for (int index = 0; index < domainListSize; index++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME",
							ldapLoginDomains.get(index));
					domainMap.put("" + index, domainListHash);
				}
			}

			// default domain preselected for AD/LDAP login domains
			hashOutput.put("DEFAULTDOMAIN", defaultDomain);

			hashOutput.put("DOMAINLIST", domainMap);

			DataObject dObj = PMPUtils.getLegalBannerDO();
			String bannerLink = PMPUtils.getLegalBannerLink(dObj);
			String bannerButton = PMPUtils.getLegalBannerButton(dObj);
			String bannerMessage = PMPUtils.getLegalBannerMessage();
			boolean isLegalBannerEnabled = PMPUtils.isLegalBannerEnabled(dObj);

			String policyBannerLink = PMPUtils.getPolicyBannerLink(dObj);
			String policyBannerMessage = PMPUtils.getPolicyBannerMessage();
			boolean isPolicyBannerEnabled = PMPUtils
					.isPolicyBannerEnabled(dObj);

			// a banner is shown only when enabled and its message is not blank
			boolean isLegalBannerValid = isLegalBannerEnabled
					&& (bannerMessage != null && !"".equals(bannerMessage
							.trim()));
			boolean isPolicyBannerValid = isPolicyBannerEnabled
					&& (policyBannerMessage != null && !""
							.equals(policyBannerMessage.trim()));

			if (isLegalBannerValid) {
				hashOutput.put("BANNERLINK", bannerLink);
				hashOutput.put("BANNERMESSAGE", bannerMessage);
			}

			if (isPolicyBannerValid) {
				hashOutput.put("PRIVACYLINK", policyBannerLink);
				hashOutput.put("PRIVACYMESSAGE", policyBannerMessage);
			}

			// Both banners share one button text, so it is sent whenever at least one banner will
			// be shown.
			if (isLegalBannerValid || isPolicyBannerValid) {
				hashOutput.put("BANNERBUTTON", bannerButton);
			}

			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
			boolean isPGSQLSlave = ClientUtil.isPGSQLSlave();
			String serverName = null;
			Long serverPort = null;
			// A server that is none of the three slave kinds asks for details with false. Any
			// slave kind asks with true.
			if (!isSlave && !isMSSQLSlave && !isPGSQLSlave) {
				HashMap masterDetails = HAUtils.getReplicationServerDetails(false);

				if (masterDetails != null) {
					serverName = (String) masterDetails.get("SERVERNAME");
					serverPort = (Long) masterDetails.get("SERVERPORT");
				}
			} else {
				HashMap slaveDetails = HAUtils.getReplicationServerDetails(true);

				if (slaveDetails != null) {
					serverName = (String) slaveDetails.get("SERVERNAME");
					serverPort = (Long) slaveDetails.get("SERVERPORT");
				}
			}

			// Replication details are published only when both name and port are known. The Long
			// port is sent as an int.
			if (serverName != null && serverPort != null) {
				hashOutput.put("REPLICATIONSERVER", serverName);
				hashOutput.put("REPLICATIONPORT", serverPort.intValue());
			}
			boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
			hashOutput.put("GLOBALTREE", isGlobalTree);

			boolean isMETrackerEnabled = PMPUtils.isMETrackerEnabled();
			hashOutput.put("STATISTICSCOLLECTIONSTATUS", isMETrackerEnabled);

			String buildNumber = PersistenceHandler.getProductBuildNumber();
			hashOutput.put("BUILDNUMBER", buildNumber);

			Long gatewayPort = PMPUtils.getGatewayPort();
			// The gateway port is sent as a string, while REPLICATIONPORT is sent as a number.
			hashOutput.put("RDPPORT", gatewayPort.toString());

			boolean isMspEnabled = false;
			if (MSPUtil.isMSPEnabled) {
				isMspEnabled = true;
			}
			hashOutput.put("MSPENABLED", isMspEnabled);
			String logoFileName = MSPUtil.getMobileLogoFileName();
			hashOutput.put("REBRANDLOGONAME", logoFileName);

			String baseLanguage = I18NUtil.getBaseLanguageCode();
			hashOutput.put("BASELANGUAGE", baseLanguage);

			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			// Any failure other than PMPAPIException is logged and becomes a null result rather
			// than an exception, so callers must check for null.
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getPasswordRequestReportMap(Properties detailsProp,
			String reportType) throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			// A missing or non-numeric LOGGEDINUSERID makes parseLong throw. The generic catch
			// below turns that into a null return.
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			int startIndex = 0;
			int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

			if (detailsProp.getProperty("STARTINDEX") != null) {
				startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
			}
			limit = Integer.parseInt(detailsProp.getProperty("LIMIT",
					String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

			// An over-limit request is reported as a normal return value carrying status "Failed"
			// and code 40017, not as an exception.
			if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				hashOutput.put("message", I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
				hashOutput.put("statusCode", 40017);
				hashOutput.put("status", "Failed");
				return hashOutput;
			}
			// Limits above the maximum have already returned a failure map. Here a zero or
			// negative limit throws instead, with the same 40017 code.
			if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
			}

			getPasswordRequestsReportForAPI(hashOutput, reportType, userId,
					startIndex, limit);

			if (hashOutput != null && hashOutput.size() > 0) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getSearchColumnListMap(Properties detailsProp)
			throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			getSearchColumnList(hashOutput);

			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getSyncPasswordListMap(Properties detailsProp,
			HttpServletRequest request) throws PMPAPIException {
		Map hashOutput = null;
		try {

			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));

			Long groupId = null;

			// GROUPID is optional and stays null when absent.
			if (detailsProp.getProperty("GROUPID") != null) {
				groupId = Long.parseLong(detailsProp.getProperty("GROUPID"));
			}

			hashOutput = new LinkedHashMap<>();
			int startIndex = 0;
			int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

			// STARTINDEX defaults to 0 and LIMIT to the API default when not supplied.
			if (detailsProp.getProperty("STARTINDEX") != null) {
				startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
			}
			limit = Integer.parseInt(detailsProp.getProperty("LIMIT",
					String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));
			// As in the report method, an over-limit request returns a failure map, while a
			// non-positive limit throws.
			if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				hashOutput.put("message", I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
				hashOutput.put("statusCode", 40017);
				hashOutput.put("status", "Failed");
				return hashOutput;
			}
			if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
			}

			String fromIpAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);

			getSyncPasswordList(userId, hashOutput, groupId, startIndex, limit,
					detailsProp.getProperty("VIEWTYPE"), fromIpAddress,
					clientType, auditTableName, sessionid);

			if (hashOutput != null && hashOutput.size() > 0) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {

			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getResourceTypeListMap() throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			getResourceTypeListForAPI(hashOutput);
			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public void getAllResources(Long userId, Map hashOutput, String viewType,
			int startIndex, int limit, String searchType, String searchColumn,
			String searchValue) throws DataAccessException, Exception {

		// The result map mixes fixed keys (OPERATIONSTATUS, MESSAGE, ROWCOUNT,
		// numberOfRowsFetched) with one entry per resource keyed by the resource ID string.
		hashOutput.put("OPERATIONSTATUS", "Success");
		hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
		Map resDetails = PMPAPIUtils.getSharedResourcesforApi(userId, viewType,
				startIndex, limit, searchType, searchColumn, searchValue, null);
		// The per-resource entries are indexed by position: resId0, resName0 and so on, then
		// resId1, and so on up to the resource count.
		Long totalRows = (Long) resDetails.get("totalRows");
		Integer rowsFetched = (Integer) resDetails.get("numberOfRowsFetched");
		resDetails.remove("totalRows");
		resDetails.remove("numberOfRowsFetched");
		HashMap rowCountMap = new HashMap<>();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("numberOfRowsFetched", rowsFetched);
		hashOutput.put("ROWCOUNT", rowCountMap);
		String key1;
		String key2;
		String key3;
		String key4;
		String key5;
		String key6;
		String key7;
		String key8;
		Long resID;
		// each resource occupies eight indexed entries in resDetails
		int resDetailsSize = resDetails.size() / 8;
		HashMap resourceIDHash;

		// This depends only on the user, so it is computed once outside the loop. It is denied if
		// either the global setting or the user's own option is off.
		boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES")
				|| !PMPUtils.isUserOptionEnabled(userId, "AUTOLOGON_URL_CONF_RESTYPES");
		for (int i = 0; i < resDetailsSize; i++) {

			resourceIDHash = new HashMap<>();
			key1 = "resId" + i;
			key2 = "resName" + i;
			key3 = "noOfAccounts" + i;
			key4 = "resDesc" + i;
			key5 = "resType" + i;
			key6 = "dnsName" + i;
			key7 = "resourceAutoLogonList" + i;
			key8 = "resUrl" + i;
			resID = (Long) resDetails.get(key1);

			String syncType = PersistenceHandler.getSyncType(resID);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
			resourceIDHash.put("NOOFACCOUNTS", resDetails.get(key3));
			resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key4));
			String resourceType = (String) resDetails.get(key5);
			resourceIDHash.put("RESOURCE TYPE", resourceType);
			resourceIDHash.put("DNS NAME", resDetails.get(key6));
			resourceIDHash.put("AUTOLOGONLIST",
					(ArrayList) resDetails.get(key7));
			String resourceURL = (String) resDetails.get(key8);

			resourceIDHash.put("RESOURCE URL", resourceURL);
			resourceIDHash.put("SYNC TYPE", syncType);
			String iconUrl = PMPUtils.getOsIcon(resourceType);
			resourceIDHash.put("ICON URL", iconUrl);
			boolean isPlainPasswordRetrievalDenied = !PMPUtils.isUserOptionEnabled(userId,
					"PASSRETRIVEDFORAUTOLOGON")
					|| PMPUtils.isPasswordMasked(userId.longValue(), resID);
			boolean isResourceURLValid = false;
			if (resourceURL != null) {
				isResourceURLValid = ClientUtil
						.validateInput(
								"(?i)(http://|https://|ftp://|www\\.).*",
								resourceURL);
			}
			// Recording flags are looked up only for resources with a valid URL. Each flag is
			// copied only when the settings contain it, so clients must treat a missing key as
			// absent.
			if (isResourceURLValid) {
				HashMap recordingSettings = AMPConnector.ampAccess
						.getRecordingSettingsAtResourceLevel(resID);
				if (recordingSettings.containsKey("WEB_SESSION_RECORDING")) {
					resourceIDHash.put("WEB_SESSION_RECORDING",
							recordingSettings.get("WEB_SESSION_RECORDING"));
				}

				if (recordingSettings.containsKey("GATEWAY_SESSION_RECORDING")) {
					resourceIDHash
							.put("GATEWAY_SESSION_RECORDING",
									recordingSettings
											.get("GATEWAY_SESSION_RECORDING"));
				}
			}

			// Opening the URL in a browser is refused only when plain password retrieval is denied
			// and URL autologon is also unavailable, either because it is denied or because the
			// URL lacks a web prefix.
			if (isPlainPasswordRetrievalDenied
					&& (isAutologonDeniedForUrlConfRes || !isResourceURLValid)) {
				resourceIDHash.put("ALLOWOPENURLINBROWSER", false);
			} else {
				resourceIDHash.put("ALLOWOPENURLINBROWSER", true);
			}

			hashOutput.put(resID.toString(), resourceIDHash);
		}
	}

	public void getGroupResources(Long userId, Map hashOutput, Long grpId,
			int startIndex, int limit) throws DataAccessException, Exception {

		// This has the same layout as getAllResources, but with five entries per resource and no
		// URL, autologon or recording details.
		hashOutput.put("OPERATIONSTATUS", "Success");
		hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_RESOURCELIST_SUCCESS);

		Map resDetails = getResGrpSharedResourcesForApi(userId, grpId,
				startIndex, limit);
		Long totalRows = (Long) resDetails.get("totalRows");

		String key1;
		String key2;
		String key3;
		String key4;
		String key5;
		Long resID;
		int resDetailsSize;
		HashMap rowCountMap;
		HashMap resourceIDHash;
		resDetails.remove("totalRows");
		rowCountMap = new HashMap<>();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("ROWCOUNT", rowCountMap);
		hashOutput.put("numberOfRowsFetched",
				resDetails.get("numberOfRowsFetched"));
		// Only totalRows was removed, so a remaining numberOfRowsFetched entry is dropped by
		// integer division. For example, 2 resources give 10 + 1 = 11 entries and 11 / 5 = 2.
		resDetailsSize = resDetails.size() / 5;
		// Here the fetched count is also recorded inside ROWCOUNT, computed from the entries
		// actually returned.
		rowCountMap.put("numberOfRowsFetched", resDetailsSize);
		for (int i = 0; i < resDetailsSize; i++) {

			resourceIDHash = new HashMap<>();
			key1 = "resId" + i;
			key2 = "resName" + i;
			key3 = "noOfAccounts" + i;
			key4 = "resDesc" + i;
			key5 = "resType" + i;
			resID = (Long) resDetails.get(key1);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
			resourceIDHash.put("NOOFACCOUNTS", resDetails.get(key3));
			resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key4));
			resourceIDHash.put("RESOURCE TYPE", resDetails.get(key5));

			hashOutput.put(resID.toString(), resourceIDHash);

		}

	}

	public void getResourceAccountList(Long userId, Map hashOutput,
			String viewType, Long resId, Long grpId, int startIndex, int limit,
			String searchType, String searchColumn, String searchValue)
			throws Exception {
		// This overload forwards every argument and passes null for the final parameter.
		getResourceAccountList(userId, hashOutput, viewType, resId, grpId, startIndex, limit, searchType, searchColumn, searchValue, null);
	}
}
