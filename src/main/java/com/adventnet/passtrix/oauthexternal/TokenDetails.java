/*
 * Plain holder for a stored token. The full constructor leaves tokenId null, to be set later
 * through its setter, and isValidFor holds the only logic.
 */
package com.adventnet.passtrix.oauthexternal;

import java.time.LocalDateTime;

/**
 * One stored OAuth token (a row of Ptrx_OAuthTokenDetails): which app it belongs to, its name
 * ("access_token" or "refresh_token"), its value, when it was issued and for how many seconds it
 * lives (0 or less: no stated end).
 */
public class TokenDetails {

	private Long tokenId;
	private Long appId;
	private String tokenName;
	private String tokenValue;
	private LocalDateTime startTime;
	private Long tokenLife;

	public TokenDetails() {
	}

	public TokenDetails(Long appId, String tokenName, String tokenValue, LocalDateTime startTime, Long tokenLife) {
		this.appId = appId;
		this.tokenName = tokenName;
		this.tokenValue = tokenValue;
		this.startTime = startTime;
		this.tokenLife = tokenLife;
	}

	/**
	 * Whether the token is still usable the given number of seconds from now.
	 */
	public boolean isValidFor(long seconds) {
		// A token with no value or no issue time counts as unusable.
		if (tokenValue == null || startTime == null) {
			return false;
		}
		// A null or non-positive life never expires. Example: a token issued at 10:00 with life
		// 3600 and seconds 60 is valid while now plus 60 s is before 11:00, that is until just
		// before 10:59:00.
		return tokenLife == null || tokenLife <= 0 || startTime.plusSeconds(tokenLife).isAfter(LocalDateTime.now().plusSeconds(seconds));
	}

	public Long getTokenId() {
		return tokenId;
	}

	public void setTokenId(Long tokenId) {
		this.tokenId = tokenId;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getTokenName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getTokenValue() {
		return tokenValue;
	}

	public void setTokenValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}

	public LocalDateTime getStartTime() {
		return startTime;
	}

	public void setStartTime(LocalDateTime startTime) {
		this.startTime = startTime;
	}

	public Long getTokenLife() {
		return tokenLife;
	}

	public void setTokenLife(Long tokenLife) {
		this.tokenLife = tokenLife;
	}
}
