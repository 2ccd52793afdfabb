/*
 * Lists the placeholder tokens a mail template may contain, each paired with sample text for it
 * and a second pattern form of the token. Sample text comes from a Supplier, so the localized
 * lookup through getI18NMsg happens each time get() is called rather than when the enum loads.
 * Most samples are localized message keys, a few are fixed strings, and the two URL tokens carry
 * no sample at all.
 */
package com.adventnet.passtrix.MailTemplate.utils;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.function.Supplier;

public enum MailTempPlaceHolder {

	/**
	 * Each constant passes the token as written in a template, the sample-text supplier, and
	 * replaceHolder, here the token with each percent sign preceded by a backslash.
	 */
	USER_NAME("%USERNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.John"), "\\%USERNAME\\%"),
	ORGANIZATION_NAME("%ORGANIZATIONNAME%", () -> getI18NMsg("jsp.admin.Organization") + " " + getI18NMsg("jsp.admin.organizations.DisplayName"), "\\%ORGANIZATIONNAME\\%"),
	USER_FULLNAME("%USERFULLNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.John_Paul"), "\\%USERFULLNAME\\%"),
	USER_PASSWORD("%USER_PASSWORD%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.a123bt"), "\\%USER_PASSWORD\\%"),
	PREVIOUS_ROLE("%PREVIOUS_ROLE%", () -> getI18NMsg("java.ChangeRoles.Administrator"), "\\%PREVIOUS_ROLE\\%"),
	CURRENT_ROLE("%CURRENT_ROLE%", () -> getI18NMsg("java.CustomImportUsersAction.Password_User"), "\\%CURRENT_ROLE\\%"),
	PREVIOUS_OWNER("%PREVIOUSOWNER%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.John"), "\\%PREVIOUSOWNER\\%"),
	RESOURCE_NAME("%RESOURCENAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.windowsserver1"), "\\%RESOURCENAME\\%"),
	TRANSFERRED_OWNER("%TRANSFERREDOWNER%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "\\%TRANSFERREDOWNER\\%"),
	GROUP_NAME("%GROUPNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.WindowsAdmin"), "\\%GROUPNAME\\%"),
	USER_MAILID("%USER_MAILID%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.johnpmpcom"), "\\%USER_MAILID\\%"),
	SECOND_PASSWORD("%SECOND_PASSWORD%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.we34rjk"), "\\%SECOND_PASSWORD\\%"),
	/**
	 * These entries keep the percent signs unescaped; used as a java.util.regex pattern, both
	 * forms match the same literal text, because a backslash before a non-letter only quotes that
	 * character.
	 */
	REQUESTER_FULLNAME("%REQUESTERFULLNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Jerry_Tom"), "%REQUESTERFULLNAME%"),
	REQUESTER_USERNAME("%REQUESTERUSERNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Tom"), "%REQUESTERUSERNAME%"),
	ACCOUNT_NAME("%ACCOUNTNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.account1"), "\\%ACCOUNTNAME\\%"),
	/**
	 * Fills the message's two parameters with fixed sample start and end times on one day, ten
	 * hours apart.
	 */
	ACCESS_TIME("%ACCESSTIME%",  () -> getI18NMsg("java.AccessControlUtils._BRBR_Access_time_from_to", new Object[] {"30/06/2017 10:00:00", "30/06/2017 20:00:00"}), "%ACCESSTIME%"),
	REASON("%REASON%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.For_testing_purpose"), "\\%REASON\\%"),
	APPROVER_FULLNAME("%APPROVERFULLNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Samuael"), "%APPROVERFULLNAME%"),
	APPROVER_USERNAME("%APPROVERUSERNAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "%APPROVERUSERNAME%"),
	START_TIME("%STARTTIME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Request_Start_Time"), "%STARTTIME%"),
	END_TIME("%ENDTIME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Request_End_Time"), "%ENDTIME%"),
	REJECTED_BY("%REJECTEDBY%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "\\%REJECTEDBY\\%"),
	LISTENER_ADDEDBY("%LISTENERADDEDBY%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "\\%LISTENERADDEDBY\\%"),
	LISTENER_NAME("%LISTENER_NAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.WindowsReset"), "\\%LISTENER_NAME\\%"),
	OPERATING_SYSTEMS("%OPERATING_SYSTEMS%", () -> getI18NMsg("jsp.admin.resourcetypes.CreateResourceType.Windows"), "\\%OPERATING_SYSTEMS\\%"),
	CLASS_NAME("%CLASS_NAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.PasswordResetListener.Class_name"), "\\%CLASS_NAME\\%"),
	IMPLEMENTATION_CLASS("%IMPLEMENTATION_CLASS%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.PasswordResetListener.Implementation_Class"), "\\%IMPLEMENTATION_CLASS\\%"),
	LISTENER_ORDER("%LISTENER_ORDER%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.PasswordResetListener.Listener_Order"), "\\%LISTENER_ORDER\\%"),
	LISTENER_MODE("%LISTENER_MODE%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.PasswordResetListener.Listener_Mode"), "\\%LISTENER_MODE\\%"),
	HELPER_ADDEDBY("%HELPERADDEDBY%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "\\%HELPERADDEDBY\\%"),
	HELPER_NAME("%HELPER_NAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Putty"), "\\%HELPER_NAME\\%"),
	ACCESS_TYPE("%ACCESSTYPE%", () -> getI18NMsg("java.ShareNotificationUtil.Read"), "\\%ACCESSTYPE\\%"),
	/**
	 * Fixed sample text, returned as is, with no message lookup or localization.
	 */
	DATE_AND_TIME("%DATEANDTIME%", () -> "Mon, 28 May 2012 10:39:18", "\\%DATEANDTIME\\%"),
	RESOURCE_GROUP_NAME("%RESOURCEGROUPNAME%", () -> "Linux Servers Group", "\\%RESOURCEGROUPNAME\\%"),
	TICKETSYSTEM_ADDEDBY("%TICKETSYSTEMADDEDBY%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.Sam"), "\\%TICKETSYSTEMADDEDBY\\%"),
	DESCRIPTION("%DESCRIPTION%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.For_testing_purpose"), "\\%DESCRIPTION\\%"),
	TICKETSYSTEM_NAME("%TICKETSYSTEM_NAME%", () -> getI18NMsg("jsp.admin.mailtemplate.ViewTemplate.PasswordResetListener.Class_name"), "\\%TICKETSYSTEM_NAME\\%"),
	/**
	 * Built with the two-argument constructor, so dummyMsg stays null for this constant and the
	 * next; calling dummyMsg.get() on either throws a NullPointerException.
	 */
	PMP_URL("%PMP_URL%", "\\%PMP_URL\\%"),
	PAM360_URL("%PAM360_URL%", "\\%PAM360_URL\\%");


	/**
	 * The token exactly as it appears in template text, such as %USERNAME%.
	 */
	public String placeHolder;
	/**
	 * Sample value for the token; null for the two URL tokens.
	 */
	public Supplier<String> dummyMsg;
	public String replaceHolder;
	
	private MailTempPlaceHolder(String placeHolder, Supplier<String> dummyMsg, String replaceHolder) {
		this.placeHolder = placeHolder;
		this.dummyMsg = dummyMsg;
		this.replaceHolder = replaceHolder;
	}

	/**
	 * Leaves dummyMsg unset, so it holds null.
	 */
	private MailTempPlaceHolder(String placeHolder,  String replaceHolder) {
		this.placeHolder = placeHolder;
		this.replaceHolder = replaceHolder;
	}
	/**
	 * Returns the message for the key from I18NUserUtil; any Exception thrown by the lookup is
	 * swallowed and the key itself is returned, so a failed lookup shows the raw key in the sample
	 * text.
	 */
	public static String getI18NMsg(String key) {
		try {
			return I18NUserUtil.getMsg(key);
		}catch(Exception ex) {
			return key;
		}
	}
	
	/**
	 * Same fallback as the single-argument form, with params handed to the lookup for substitution
	 * into the message.
	 */
	public static String getI18NMsg(String key, Object[] params) {
		try {
			return I18NUserUtil.getMsg(key, params);
		}catch(Exception ex) {
			return key;
		}
	}
}
