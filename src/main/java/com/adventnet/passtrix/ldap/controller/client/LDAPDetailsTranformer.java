/*
 * Replaces the default cell output of the LdapDomainImportedDetails table with readable text.
 * After the parent transformer renders a cell, the ICON rendered attribute is read as a code that
 * tells which column this is, then removed. A computed VALUE is then written from the row's
 * associated properties: user full name, import type label, last or next sync time, or language
 * name.
 */
package com.adventnet.passtrix.ldap.controller.client;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.utils.I18NUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class LDAPDetailsTranformer extends DefaultTransformer {

	@Override
	public void renderCell(TransformerContext context) throws Exception {

		HashMap<String, Object> columnProperties = context.getRenderedAttributes();
		String viewName = context.getViewContext().getUniqueId();

		// The parent renders first so that the branches below can overwrite its VALUE; for other
		// views nothing else changes.
		super.renderCell(context);

		if ("LdapDomainImportedDetails".equals(viewName)) {
			String iconId = (String) columnProperties.get("ICON");
			// ICON is removed for every cell of this view. The matched branches put it back with a
			// null value, while an unknown code leaves it absent.
			columnProperties.remove("ICON");
			// Rendering User Full Name
			if ("2".equals(iconId)) {
				String lname = (String) context.getAssociatedPropertyValue("AAAUSER.LAST_NAME");
				String fname = (String) context.getAssociatedPropertyValue("AAAUSER.MIDDLE_NAME");
				Long clusterOwner = (Long) context.getAssociatedPropertyValue("AAAUSER.USER_ID");
				columnProperties.put("ICON", null);
				columnProperties.put("VALUE", LDAPUtils.getProperUserFullNameForTable(fname, lname, clusterOwner));
			} // Rendering Import Type
			else if ("1".equals(iconId)) {
				String importType = String.valueOf(context.getAssociatedPropertyValue("PTRX_LDAPDOMAINIMPORTDETAILS.TYPE"));
				// The search-filter label is the default. TYPE 1 gives the group label, 2 gives
				// the organizational-unit label, and anything else keeps this one, including a
				// missing value that String.valueOf turns into "null".
				String trasformedValue = I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Search_filter");
				switch (importType) {
				case "1":
					trasformedValue = I18NUserUtil.getMsg("pmp.acd.Group");
					break;
				case "2":
					trasformedValue = I18NUserUtil.getMsg("java.LDAP.import.type.Organizational.Unit");
					break;
				default:
					break;
				}
				columnProperties.put("ICON", null);
				columnProperties.put("VALUE", trasformedValue);
			} // Rendering Last Sync Time
			else if ("3".equals(iconId)) {
				String lastSyncTime = "";
				Date lastScheduleTime = (Date) context.getAssociatedPropertyValue("LAST_SCHEDULE_TIME");
				if (lastScheduleTime != null) {
					// The cast requires the column value to be a Timestamp, not just a Date;
					// otherwise a ClassCastException propagates out of renderCell.
					lastSyncTime = ViewScheduleDetails.getScheduleExecutionTime((Timestamp) lastScheduleTime);
				}
				columnProperties.put("ICON", null);
				columnProperties.put("VALUE", lastSyncTime);
			} // Rendering Next Sync Time
			else if ("4".equals(iconId)) {
				// With no scheduled task, the cell shows the localized no-schedule message instead
				// of an empty string.
				String nextScheduleTime =  I18NUserUtil.getMsg("java.LDAPSyncSchedule.No_Schedule_configured");
				Date nextScheduleTimeDB   = (Date) context.getAssociatedPropertyValue("TASK_INPUT.SCHEDULE_TIME");
				if (nextScheduleTimeDB != null) {
					nextScheduleTime = ViewScheduleDetails.getScheduleExecutionTime((Timestamp) nextScheduleTimeDB);
				}
				columnProperties.put("ICON", null);
				columnProperties.put("VALUE", nextScheduleTime);
			} // Rendering Language
			else if ("5".equals(iconId)) {
				String languageCode;
				if (I18NUtil.isLanguageAllowed) {
					languageCode = (String) context.getAssociatedPropertyValue("LANGUAGE_CODE");
				} else {
					languageCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
				}
				// When per-user languages are not allowed, the configured default is used instead.
				// Any code missing from the map falls back to en before the lookup.
				if (!I18NUtil.langLanguageCodeMap.containsKey(languageCode)) {
					languageCode = "en";
				}
				String userLanguage = I18NUtil.langLanguageCodeMap.get(languageCode);
				columnProperties.put("ICON", null);
				columnProperties.put("VALUE", userLanguage);

			}

		}
	}
}
