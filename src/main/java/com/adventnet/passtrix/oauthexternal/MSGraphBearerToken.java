/*
 * getAccessTokenFromCode does the first exchange. getAccessToken serves the stored access token
 * while it has more than EXPIRY_MARGIN seconds left and refreshes it otherwise. Every answer
 * passes through storeTokens, which persists the tokens under the app id. All requests share the
 * client id, secret and space-joined scopes from baseParams.
 */
package com.adventnet.passtrix.oauthexternal;

import com.adventnet.passtrix.azuread.MSAzureADApp;
import com.adventnet.passtrix.azuread.MicrosoftGraphAuthentication;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Delegated tokens of a Microsoft identity platform app for the given scopes, stored in
 * Ptrx_OAuthTokenDetails under the app's id.
 */
public class MSGraphBearerToken extends OAuthBearerToken<MSGraphAuthCodeDetails, JSONObject, Void, JSONObject> {

	static final String ACCESS_TOKEN = "access_token";
	static final String REFRESH_TOKEN = "refresh_token";

	/** An access token this close to its end (seconds) is refreshed before use. */
	private static final long EXPIRY_MARGIN = 60;

	private final String[] scopes;
	private final MSAzureADApp app;

	public MSGraphBearerToken(String[] scopes, MSAzureADApp app) {
		this.scopes = scopes;
		this.app = app;
	}

	/**
	 * A LinkedHashMap keeps the parameters in insertion order, and callers add the grant-specific
	 * entries after these. Scopes {"a", "b"} are sent as "a b".
	 */
	private Map<String, Object> baseParams() throws Exception {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("client_id", app.getClientId());
		params.put("client_secret", app.getClientSecret());
		params.put("scope", String.join(" ", scopes));
		return params;
	}

	@Override
	public JSONObject getAccessTokenFromCode(MSGraphAuthCodeDetails codeDetails) throws Exception {
		Map<String, Object> params = baseParams();
		params.put("grant_type", codeDetails.getGrantType());
		params.put("code", codeDetails.getCode());
		// Under OAuth 2.0 the redirect URI must match the one used when the code was issued, so it
		// is built from the same constants each time.
		params.put("redirect_uri", OAuthAppUtils.getRedirectURLForOAuth(OAuthConstants.MICROSOFTEO, OAuthConstants.PMP));
		return storeTokens(MicrosoftGraphAuthentication.requestToken(app.getTenantId(), params));
	}

	@Override
	protected JSONObject refreshAccessToken(Void input) throws Exception {
		TokenDetails refreshToken = OAuthAppUtils.getTokenDetails(app.getAppId(), REFRESH_TOKEN);
		// Without a stored refresh token no request can be made, so the call fails before
		// contacting the token endpoint.
		if (refreshToken == null) {
			throw new Exception("No refresh token stored; complete the OAuth flow first");
		}
		Map<String, Object> params = baseParams();
		params.put("grant_type", REFRESH_TOKEN);
		params.put(REFRESH_TOKEN, refreshToken.getTokenValue());
		return storeTokens(MicrosoftGraphAuthentication.requestToken(app.getTenantId(), params));
	}

	@Override
	public TokenDetails getAccessToken() throws Exception {
		TokenDetails accessToken = OAuthAppUtils.getTokenDetails(app.getAppId(), ACCESS_TOKEN);
		// A missing token, or one that ends within 60 seconds, triggers a refresh.
		if (accessToken != null && accessToken.isValidFor(EXPIRY_MARGIN)) {
			return accessToken;
		}
		refreshAccessToken(null);
		// Read back from storage instead of parsed from the answer, so the caller gets the same
		// TokenDetails shape as for a cached token.
		return OAuthAppUtils.getTokenDetails(app.getAppId(), ACCESS_TOKEN);
	}

	/**
	 * Stores the access token (living expires_in seconds) and the refresh token of a successful
	 * answer; an error answer is thrown.
	 */
	private JSONObject storeTokens(JSONObject response) throws Exception {
		if (!response.has(ACCESS_TOKEN)) {
			throw new Exception("Token request refused: " + response.optString("error_description", response.optString("error")));
		}
		Long appId = app.getAppId();
		LocalDateTime now = LocalDateTime.now();
		List<TokenDetails> tokens = new ArrayList<>();
		// When expires_in is missing, a life of 0 is stored, which TokenDetails.isValidFor treats
		// as never expiring.
		tokens.add(new TokenDetails(appId, ACCESS_TOKEN, response.getString(ACCESS_TOKEN), now, response.optLong("expires_in", 0L)));
		if (response.has(REFRESH_TOKEN)) {
			// When a refresh answer carries no new refresh token, only the access token is passed
			// to storage.
			tokens.add(new TokenDetails(appId, REFRESH_TOKEN, response.getString(REFRESH_TOKEN), now, 0L));
		}
		// A failed store throws rather than returning an answer whose tokens were not kept.
		if (!OAuthAppUtils.storeTokenDetails(tokens)) {
			throw new Exception("Storing the tokens failed");
		}
		return response;
	}
}
