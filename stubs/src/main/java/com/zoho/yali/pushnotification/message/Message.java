// Stand-in for the maker's push notification library: builds the message for one receiving session.
package com.zoho.yali.pushnotification.message;

import java.util.Map;

@FunctionalInterface
public interface Message<T>
{
	/** The message for the session described by sessionInfo (e.g. its userid, accountid). */
	T getMessage(Map<String, Object> sessionInfo) throws Exception;
}
