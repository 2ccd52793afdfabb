/*
 * Holds one user's connection settings: the user id, the keyboard id kept as a string, and the
 * multi-monitor flag. The constructor sets all three and the setters change them afterwards.
 */
package com.adventnet.passtrix.UserConnectionSettings.entity;

public class UserConnectionSettingsInfo {
	private Long userId;
	public UserConnectionSettingsInfo(Long userId,String keyBoardId,Boolean isMultiMonitorEnabled)
	{
		this.userId=userId;
		this.keyBoardId=keyBoardId;
		this.isMultiMonitorEnabled=isMultiMonitorEnabled;
	}
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getKeyBoardId() {
		return keyBoardId;
	}

	public void setKeyBoardId(String keyBoardId) {
		this.keyBoardId = keyBoardId;
	}

	private String keyBoardId;
	/**
	 * Boxed, so it holds null when the constructor is given null; the audit helpers unbox it in
	 * their ternaries.
	 */
	private Boolean isMultiMonitorEnabled;


	public Boolean isMultiMonitorEnabled() {
		return isMultiMonitorEnabled;
	}

	public void setMultiMonitorEnabled(Boolean multiMonitorEnabled) {
		isMultiMonitorEnabled = multiMonitorEnabled;
	}
}
