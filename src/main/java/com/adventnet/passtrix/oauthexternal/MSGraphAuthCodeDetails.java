/*
 * Immutable pair passed to MSGraphBearerToken.getAccessTokenFromCode, which sends the code as code
 * and the grant type as grant_type.
 */
package com.adventnet.passtrix.oauthexternal;

/**
 * The authorization code the identity platform sent back, with the grant it is exchanged under.
 */
public class MSGraphAuthCodeDetails {

	private final String code;
	private final String grantType;

	public MSGraphAuthCodeDetails(String code, String grantType) {
		this.code = code;
		this.grantType = grantType;
	}

	public String getCode() {
		return code;
	}

	public String getGrantType() {
		return grantType;
	}
}
