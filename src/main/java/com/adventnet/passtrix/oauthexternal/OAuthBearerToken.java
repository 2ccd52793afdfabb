package com.adventnet.passtrix.oauthexternal;

/**
 * The bearer token of one OAuth app: obtained once from an authorization code, then kept fresh.
 *
 * @param <C> the authorization code details
 * @param <R> what a refresh answers
 * @param <I> what a refresh needs besides the stored refresh token (Void: nothing)
 * @param <T> what the code exchange answers
 */
public abstract class OAuthBearerToken<C, R, I, T> {

	/**
	 * Exchanges the code for tokens and stores them.
	 */
	public abstract T getAccessTokenFromCode(C codeDetails) throws Exception;

	/**
	 * Gets new tokens with the stored refresh token and stores them.
	 */
	protected abstract R refreshAccessToken(I input) throws Exception;

	/**
	 * A usable access token, refreshed first when the stored one has expired.
	 */
	public abstract TokenDetails getAccessToken() throws Exception;
}
