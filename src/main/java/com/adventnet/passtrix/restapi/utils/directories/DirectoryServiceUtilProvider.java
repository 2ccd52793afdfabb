/*
 * Picks the directory import implementation from the request's integer directoryCode: 0 for Active
 * Directory, 1 for Entra ID through the Azure AD class, and 2 for LDAP. Each one comes from that
 * class's getInstance. A missing code or any other integer throws DirectoryNotSupportedException.
 */
package com.adventnet.passtrix.restapi.utils.directories;

import com.adventnet.passtrix.azuread.AzureAdDirectoryServiceUtil;
import com.adventnet.passtrix.ldap.util.LdapDirectoryServiceUtil;
import com.adventnet.passtrix.restapi.utils.directories.exceptions.DirectoryNotSupportedException;
import com.adventnet.passtrix.utils.ActiveDirectoryServiceUtil;

import org.json.JSONObject;

public class DirectoryServiceUtilProvider {
	private static final int ACTIVE_DIRECTORY_CODE = 0;
	private static final int ENTRA_ID_DIRECTORY_CODE = 1;
	private static final int LDAP_DIRECTORY_CODE = 2;

	public static DirectoryServiceUtil getInstance(final JSONObject requestParams)
			throws DirectoryNotSupportedException {

		if (!requestParams.has("directoryCode")) {
			throw new DirectoryNotSupportedException();
		}

		// A value that is not numeric throws a JSONException here instead of
		// DirectoryNotSupportedException.
		final int directoryCode = requestParams.getInt("directoryCode");

		if (ACTIVE_DIRECTORY_CODE == directoryCode) {
			return ActiveDirectoryServiceUtil.getInstance();
		} else if (ENTRA_ID_DIRECTORY_CODE == directoryCode) {
			return AzureAdDirectoryServiceUtil.getInstance();
		} else if (LDAP_DIRECTORY_CODE == directoryCode) {
			return LdapDirectoryServiceUtil.getInstance();
		}

		throw new DirectoryNotSupportedException();
	}
}
