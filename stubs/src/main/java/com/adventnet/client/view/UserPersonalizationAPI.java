// Stand-in for the maker's web client framework: the names of users' personal copies of views.
package com.adventnet.client.view;

public class UserPersonalizationAPI {

	private UserPersonalizationAPI() {
	}

	/** The name of the account's personal copy of the view: {@code View_PERSVIEW_accountId}. */
	public static String getPersonalizedViewName(String viewName, Long accountId) {
		return viewName + "_PERSVIEW_" + accountId;
	}
}
