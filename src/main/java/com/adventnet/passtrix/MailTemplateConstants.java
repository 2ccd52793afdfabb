/*
 * Shared helpers for mail templates: the IDs of templates that have a separate editable
 * description, i18n lookups that fall back to the raw key, and the server base URL used in mails.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MailTemplateConstants 
{
    public static final ArrayList<Long> ISEDITTEMPLATEID = new ArrayList<Long>(Arrays.asList(17L, 18L, 19L, 20L, 21L, 22L));
	public static String getI18NMsg(String key)
	{
		try
		{
			return I18NUserUtil.getMsg(key);
		}catch (Exception ex)
		{
			ex.printStackTrace();
			// Returns the key itself, so an unresolved message shows its key instead of failing
			// the mail.
			return key;
		}
	}
	
	public static String getI18NMsg(String key, Object[] params)
	{
		try
		{
			return I18NUserUtil.getMsg(key,params);
		}catch (Exception ex)
		{
			ex.printStackTrace();
			return key;
		}
	}
	
	public static String getServerURL()
	{
		String accessUrl = PersistenceHandler.getAccessURL();
		if(MSPUtil.isValid(accessUrl))
		{
			return accessUrl;
		}
		// Used only when no valid access URL is configured. It is built from the server name and
		// port, with a trailing slash.
		return "https://"+ClientUtil.getServerName()+":"+ClientUtil.getServerPort()+"/";
	}
	
	
}
