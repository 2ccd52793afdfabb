// Stand-in for the maker's server framework: facts about this server.
package com.zoho.mickey;

import com.zoho.mickey.server.readonly.ROUtil;

public class MEHelper
{
	/** True on a read-only server, one started with the setting server.readonly=true. */
	public static boolean isServerReadOnly()
	{
		return ROUtil.isReadOnly();
	}
}
