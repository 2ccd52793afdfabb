/*
 * Wraps one app's credentials in two modes chosen by the constructor: direct values, or an account
 * id from which every getter reads the current stored values on each call, so later changes to the
 * account show up without a new object.
 */
package com.adventnet.passtrix.azuread;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.oauthexternal.PMPIntegrationClientApp;

/**
 * A Microsoft identity platform app: its tenant, client id and client secret, given directly or
 * read from a stored account (the account's password is the secret; its resource holds the
 * tenant and client id).
 */
public class MSAzureADApp extends PMPIntegrationClientApp {

	/**
	 * Non-null only in the account mode; each getter tests it to pick the source, and the other
	 * three fields stay null in that mode.
	 */
	private final Long accountId;
	private final String tenantId;
	private final String clientId;
	private final String clientSecret;

	public MSAzureADApp(Long accountId, String appName) {
		super(appName);
		this.accountId = accountId;
		this.tenantId = null;
		this.clientId = null;
		this.clientSecret = null;
	}

	public MSAzureADApp(String tenantId, String clientId, String clientSecret, String appName) {
		super(appName);
		this.accountId = null;
		this.tenantId = tenantId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public String getTenantId() {
		return accountId == null ? tenantId : ResourceUtils.getTenantId(ResourceUtils.getResourceIdFromAccountId(accountId));
	}

	@Override
	public String getClientId() {
		return accountId == null ? clientId : ResourceUtils.getClientId(ResourceUtils.getResourceIdFromAccountId(accountId));
	}

	@Override
	public String getClientSecret() throws Exception {
		return accountId == null ? clientSecret : PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
	}
}
