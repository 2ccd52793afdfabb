/*
 * Builds the JSON data behind the LDAP server add and edit forms, and repackages group and OU
 * lookups from an LDAP server for the UI. Each form builder writes a fresh object into menuDetails
 * under "ldapFormData". The add path fills in empty lists, a placeholder account and unselected
 * option lists. The edit path loads the stored row by id and hands field mapping to
 * LDAPUIUtil.getLdapDataFromDBRow. The domain variant reads its id from "ldapId" as a String,
 * while getLdapUIData reads "LDAP_ID" as a String array, so each must be called from the matching
 * request shape.
 */
package com.adventnet.passtrix.ldap.web;

import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPUIHandler {

    private LDAPUIHandler(){
        throw new IllegalStateException("Utility class");
    }

	/**
	 * The add path also gets one blank secondary-URL entry and a secondary server limit. Both
	 * paths set isFromTable to the inverse of isHomeView.
	 */
	public static void getLdapDomainUIData(final Map<String, Object> requestParams, JSONObject menuDetails, final boolean isEdit) throws Exception {
		JSONObject ldapData = new JSONObject();
		// Boolean.parseBoolean returns false for null, so a request without isHomeView is treated
		// as coming from the table (isFromTable true).
		final boolean isHomeView = Boolean.parseBoolean((String) requestParams.get("isHomeView"));
		// Defaults to 5 when the system property is unset; a non-numeric value throws
		// NumberFormatException out of this method.
		final Long secondaryServerLimit = Long.parseLong(PasstrixliteUtil.getSystemProperty("ldap.secondary.server.count", "5"));
		if(!isEdit) {
			ldapData.put("ldapResources", new JSONArray());
			JSONObject dummyObj = new JSONObject();
			ldapData.put("isEdit", false);
			dummyObj.put("accName", "---Select Account ---");
			dummyObj.put("accID", "0");
			// An empty string makes getLdapSecondaryUrls return a single blank entry with ids
			// ending in _1, giving the form one empty secondary-server row.
			JSONArray secUrls = LDAPUIUtil.getLdapSecondaryUrls("");
			ldapData.put("secUrls", secUrls);
			ldapData.put("ldapAccounts", new JSONArray().put(dummyObj));
			ldapData.put("isFromTable", !isHomeView);
			ldapData.put("secondaryServerLimit", secondaryServerLimit);
			// "-1" matches no option value, so no server type or search option starts out
			// selected.
			ldapData.put("ldapTypes", LDAPUIUtil.getLdapServerTypes("-1"));
			ldapData.put("ldapSearchOptions", LDAPUIUtil.getLdapSearchOptions("-1"));
			menuDetails.put("ldapFormData", ldapData);
		}else {
			// A missing or non-numeric ldapId throws NumberFormatException before anything is
			// written to menuDetails.
			final Long ldapId = Long.parseLong((String) requestParams.get("ldapId"));
			ldapData.put("LDAP_ID", ldapId);
			final Row ldapRow = LDAPUtils.getLDAPRow(ldapId);
			// If no row exists for the id, the form still gets the id and the edit defaults below,
			// but no server fields.
			if( ldapRow != null ) {
				LDAPUIUtil.getLdapDataFromDBRow(ldapRow, ldapData);
			}
			ldapData.put("ldapResources", new JSONArray());
			ldapData.put("ldapAccounts", new JSONArray());
			ldapData.put("isEdit", true);
			ldapData.put("isFromTable", !isHomeView);
			ldapData.put("secondaryServerLimit", secondaryServerLimit);
			menuDetails.put("ldapFormData", ldapData);
		}
	}

	/**
	 * Moves "groupData" to the top level of resultJson and puts every remaining key of the fetch
	 * result under "serverDetails". The remove runs first so the group list does not also appear
	 * inside serverDetails.
	 */
	public static JSONObject getLdapGroups(final Map<String, Object> parsedParameters, JSONObject resultJson) throws Exception {
		final JSONObject groupDataObj = LDAPUtils.fetchGroupsFromLdapServer(parsedParameters);
		resultJson.put("groupData", groupDataObj.get("groupData"));
		groupDataObj.remove("groupData");
		resultJson.put("serverDetails", groupDataObj);
		return resultJson;
	}

	/**
	 * Same split as getLdapGroups, keyed on "ouData" and writing into menuDetails.
	 */
	public static JSONObject getLdapOUs(final Map<String, Object> parsedParameters, JSONObject menuDetails) throws Exception {
		final JSONObject ouDataObj = LDAPUtils.fetchOUsFromLdapServer(parsedParameters);
		menuDetails.put("ouData", ouDataObj.get("ouData"));
		ouDataObj.remove("ouData");
		menuDetails.put("serverDetails", ouDataObj );
		return menuDetails;
	}

	public static void getLdapUIData(Map<String, Object> requestParams, JSONObject menuDetails, boolean isEdit) throws Exception {
		JSONObject ldapData = new JSONObject();
		final boolean isHomeView = Boolean.parseBoolean((String) requestParams.get("isHomeView"));
		if(!isEdit) {
			ldapData.put("ldapResources", new JSONArray());
			JSONObject dummyObj = new JSONObject();
			ldapData.put("isEdit", false);
			dummyObj.put("accName", "---Select Account ---");
			dummyObj.put("accID", "0");
			ldapData.put("ldapAccounts", new JSONArray().put(dummyObj));
			ldapData.put("isFromTable", !isHomeView);
			ldapData.put("ldapTypes", LDAPUIUtil.getLdapServerTypes("-1"));
			ldapData.put("ldapSearchOptions", LDAPUIUtil.getLdapSearchOptions("-1"));
			menuDetails.put("ldapFormData", ldapData);
		}else {
			// The parameter is expected as a String array, and only its first value is used.
			final Long ldapId = Long.parseLong(((String[]) requestParams.get("LDAP_ID"))[0]);
			ldapData.put("ldapId", ldapId);
			final Row ldapRow = LDAPUtils.getLDAPRow(ldapId);
			if( ldapRow != null ) {
				LDAPUIUtil.getLdapDataFromDBRow(ldapRow, ldapData);
			}
			ldapData.put("ldapResources", new JSONArray());
			ldapData.put("ldapAccounts", new JSONArray());
			ldapData.put("isEdit", true);
			ldapData.put("isFromTable", !isHomeView);
			menuDetails.put("ldapFormData", ldapData);
		}
	}

}
