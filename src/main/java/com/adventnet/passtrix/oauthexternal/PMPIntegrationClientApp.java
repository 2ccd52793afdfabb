/*
 * The app name is fixed at construction. getAppId resolves it to the stored id on every call, and
 * subclasses supply the client id and secret.
 */
package com.adventnet.passtrix.oauthexternal;

/**
 * An outside application the program signs in to with OAuth, known by its APPNAME in
 * Ptrx_IntegAppDetails.
 */
public abstract class PMPIntegrationClientApp {

	private final String appName;

	protected PMPIntegrationClientApp(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	/** The app's id in Ptrx_IntegAppDetails, under which its tokens are stored. */
	public Long getAppId() throws Exception {
		return OAuthAppUtils.getAppIdFromName(appName);
	}

	public abstract String getClientId() throws Exception;

	public abstract String getClientSecret() throws Exception;
}
