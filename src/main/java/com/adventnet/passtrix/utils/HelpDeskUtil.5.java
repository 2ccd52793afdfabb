package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ts.TicketingSystemInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpDeskUtil {

	private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

	public static TicketingSystemInterface getHelpDeskHandler(String helpdeskName) throws Exception {
		if (helpdeskName == null) {
			return null;
		}
		TicketingSystemInterface helpdeskHandler = null;
		// A custom implementation configured for the name takes precedence over the built-in names
		// below, even when the name matches one of them.
		if (isHelpDeskAdvancedImplConfig(helpdeskName)) {
			Hashtable implDetails = getHelpDeskCustomImplSettings(helpdeskName);
			String implementationClass = (String) implDetails.get("ClassName");
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
			return helpdeskHandler;
		} else if (helpdeskName.equalsIgnoreCase("SDPOD")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnDemandImpl");
		} else if (helpdeskName.equalsIgnoreCase("SDPOP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnPremiseImpl");
		} else if (helpdeskName.equalsIgnoreCase("SDPMSP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusMSPImpl");
		} else if (helpdeskName.equalsIgnoreCase("ServiceNow")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceNowImpl");
		} else if (helpdeskName.equalsIgnoreCase("JiraServiceDesk")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraServiceDeskImpl");
		} else if ("BMC".equalsIgnoreCase(helpdeskName)) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.manageengine.pam360.helpdesk.BMCImpl");
		} else if (helpdeskName.equalsIgnoreCase("JiraOP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraOnPremiseImpl");
		} else if (helpdeskName.equalsIgnoreCase("TopDesk")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.TopDeskImpl");
		} else if (helpdeskName.equalsIgnoreCase("GLPI")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.GLPIImpl");
		} else if (helpdeskName.equalsIgnoreCase("BMCHelix")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.BMCHelixImpl");
		} else if (helpdeskName.equalsIgnoreCase("SalesforceITSM")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.SalesforceITSMImpl");
		}
		// Null when the name matches neither a custom configuration nor a built-in name, just as
		// for a null name.
		return helpdeskHandler;
	}

	/**
	 * Returns the help desk columns sorted by display name. The display name
	 * of each column is stored under COLUMNNAME_[index] and its column id under
	 * COLUMNID_[index], with the index starting from 0.
	 *
	 * @return Hashtable
	 * @throws Exception
	 */
	public static Hashtable getHelpDeskColumns(String helpdeskName) throws Exception {
		Hashtable helpdeskColumns = new Hashtable();
		try {
			Long appId = getHelpDeskAppId(helpdeskName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);

			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0);
			/**
			 * Filter the column.
			 **/
			if (isHelpDeskColumnFilterEnabled(helpdeskName)) {
				Criteria enableCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "IS_ENABLED"), true, 0);
				ArrayList<Long> selectedColumnIdList = getHelpDeskChoosedColumnIds(helpdeskName);
				Long[] columnIdArray = selectedColumnIdList.toArray(new Long[0]);
				Criteria selectedCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 8);
				Criteria criteria = enableCriteria.or(selectedCriteria);
				crit = crit.and(criteria);
			}
			// This check is case-sensitive, unlike the name matching in getHelpDeskHandler. The
			// two branches differ only in the operator applied to the "PMP_SDP_CHANGE$_" column
			// names, chosen by whether change handling is enabled for the app.
			if (helpdeskName.equals("SDPOP") && isChangeEnabledforApp(helpdeskName)) {
				crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_", 10));
			} else if (helpdeskName.equals("SDPOP")) {
				crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_*", 3));
			}
			queryImpl.setCriteria(crit);
			queryImpl.addSortColumn(new SortColumn("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME", true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			// Indexes are contiguous from 0 in display-name order, so callers can read
			// COLUMNNAME_i and COLUMNID_i until a key is missing.
			int i = 0;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				String displayColumnName = (String) rw.get("DISPLAY_NAME");
				Long columnId = (Long) rw.get("APPCOLUMN_ID");
				helpdeskColumns.put("COLUMNNAME_" + i, displayColumnName);
				helpdeskColumns.put("COLUMNID_" + i, columnId);
				i++;
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return helpdeskColumns;
	}

	public static ArrayList<String> getHelpDeskAbsoluteColumns(String helpdeskName) throws Exception {
		return getHelpDeskAbsoluteColumns(helpdeskName, false);
	}

	public static ArrayList<String> getHelpDeskAbsoluteColumns(String helpdeskName, boolean isDisplayName) throws Exception {
		ArrayList<String> helpdeskColumns = new ArrayList<String>();
		try {
			Long appId = getHelpDeskAppId(helpdeskName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);

			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0);

			if ("SDPOP".equals(helpdeskName)) {
				Hashtable credentialDetails = getHelpDeskAdvancedConfigDetails("SDPOP");
				// Unboxes without a null check. If the config lookup failed and left this key out,
				// the exception is caught below and an empty list is returned.
				boolean isChangeEnabled= (Boolean)credentialDetails.get("ISHELPDESKCHANGEIDSTATUS");
				// Display-name lists take the other branch whatever the change setting is.
				if (!isDisplayName && !isChangeEnabled) {
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_*" , 3));
				} else {
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_" , 10));
				}
			}
			queryImpl.setCriteria(crit);
			// Ordered by column id, not by display name as in getHelpDeskColumns.
			queryImpl.addSortColumn(new SortColumn("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				if (isDisplayName) {
					helpdeskColumns.add((String) rw.get("DISPLAY_NAME"));
				} else {
					helpdeskColumns.add((String) rw.get("COLUMN_NAME"));
				}
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return helpdeskColumns;
	}

	public static boolean helpdeskCustomConfigSetting(Hashtable requestParams, String userName, String ipAddress) {
		try {
			String param = null;
			ArrayList rowIdList = new ArrayList();
			ArrayList rowIdHdList = new ArrayList();
			ArrayList rowIdCnList = new ArrayList();
			Enumeration reqParam = requestParams.keys();
			while (reqParam.hasMoreElements()) {
				param = (String) reqParam.nextElement();
				// Keys with "_" but neither "@_" nor "@hd_" carry their row id after the first
				// underscore, so "pmpColumn_3" gives "3". Each such key needs text after that
				// underscore, otherwise the index below throws and the method returns false. Ids
				// are deduplicated because several keys share one row id.
				if (param.indexOf("_") != -1 && param.indexOf("@_") == -1 && param.indexOf("@hd_") == -1) {
					String[] tmpparams = param.split("_");
					if (!rowIdList.contains(tmpparams[1])) {
						rowIdList.add(tmpparams[1]);
					}
				}
				if (param.indexOf("@_") != -1) {
					String[] tmpparams = param.split("@_");
					if (!rowIdCnList.contains(tmpparams[1])) {
						rowIdCnList.add(tmpparams[1]);
					}
				}
				if (param.indexOf("@hd_") != -1) {
					String[] tmpparams = param.split("@hd_");
					if (!rowIdHdList.contains(tmpparams[1])) {
						rowIdHdList.add(tmpparams[1]);
					}
				}
			}
			int rowIdListSize;
			int rowIdHdListSize;
			int rowIdCnListSize;
			String appName = (String) requestParams.get("hdName");
			Long appId = getHelpDeskAppId(appName);
			// Boolean.parseBoolean gives false for an absent flag, so that section is neither
			// cleared nor rewritten and its stored rows stay as they were.
			Boolean isPmpHelpDeskCriteria = Boolean.parseBoolean((String) requestParams.get("ispmphelpdeskconf"));
			Boolean isHelpDeskPmpCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskpmpconf"));
			Boolean isHelpDeskValueCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskvalueconf"));
			Boolean isHelpDeskChangeIdCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskchangeidconf"));

			if (isPmpHelpDeskCriteria) {
				// Old rows are cleared before any field of the new rows is parsed. A missing or
				// non-numeric field then throws, which skips every later section, the app row
				// update and the audit entry, and the method returns false.
				clearOldHelpDeskCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCriteriaDetails", null);
				String rowId;
				rowIdListSize = rowIdList.size();
				for (int i = 0; i < rowIdListSize; i++) {
					rowId = (String) rowIdList.get(i);
					Row row = new Row("Ptrx_HelpDeskCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType_" + rowId));
					row.set("PMP_COLUMN", (String) requestParams.get("pmpColumn_" + rowId));
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn_" + rowId)));
					// The display order is trimmed before parsing, so " 2 " is accepted; a missing
					// key throws on trim.
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}
			if (isHelpDeskPmpCriteria) {
				clearOldHelpDeskPmpCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskPmpCriteriaDetails", null);
				String rowId;
				rowIdHdListSize = rowIdHdList.size();
				for (int i = 0; i < rowIdHdListSize; i++) {
					rowId = (String) rowIdHdList.get(i);
					Row row = new Row("Ptrx_HelpDeskPmpCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria@hd_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType@hd_" + rowId));
					row.set("PMP_COLUMN", (String) requestParams.get("pmpColumn@hd_" + rowId));
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn@hd_" + rowId)));
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId@hd_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}
			if (isHelpDeskValueCriteria) {
				clearOldHelpDeskCnCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCnCriteriaDetails", null);
				String rowId;
				rowIdCnListSize = rowIdCnList.size();
				for (int i = 0; i < rowIdCnListSize; i++) {
					rowId = (String) rowIdCnList.get(i);
					Row row = new Row("Ptrx_HelpDeskCnCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria@_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType@_" + rowId));
					row.set("VALUE", (String) requestParams.get("valuefield@_" + rowId));
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn@_" + rowId)));
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId@_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}

			DataObject dataObj = null;
			Row r = new Row();
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
			dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
			// The app row for this id must already exist; only its criteria fields are
			// overwritten.
			r = dataObj.getFirstRow("Ptrx_HelpDeskApps");
			// The raw request values are stored as they are, so an absent parameter is stored as
			// null.
			r.set("PMPHELPDESKCRITERIA", requestParams.get("advancecriteria"));
			r.set("HELPDESKCRITERIA", requestParams.get("advancecncriteria"));
			r.set("HELPDESKPMPCRITERIA", requestParams.get("advanceHelpdeskCriteria"));
			r.set("CHANGEIDSTATUS", requestParams.get("changeIdStatus"));
			r.set("ISCHANGEIDSTATUSCONF", isHelpDeskChangeIdCriteria);
			r.set("ISPMPHELPDESKCRITERIACONF", isPmpHelpDeskCriteria);
			r.set("ISHELPDESKPMPCRITERIACONF", isHelpDeskPmpCriteria);
			r.set("ISHELPDESKCRITERIACONF", isHelpDeskValueCriteria);
			dataObj.updateRow(r);
			PersistenceHandler.persistence.update(dataObj);
			// The audit entry is written only after every update above has succeeded.
			PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_criteria_configuration", new String[] { getAppDisplayName(appName) }));
			return true;
		} catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return false;
	}

	public static String getHelpDeskColumnName(Long columnID) throws Exception {
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", columnID);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			String columnName = null;
			// The loop keeps the last matching row; null when no column has this id or the lookup
			// fails.
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				columnName = (String) rw.get("COLUMN_NAME");
			}
			return columnName;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	public static String getHelpDeskColumnDisplayName(Long columnID) throws Exception {
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", columnID);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			String columnName = null;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				columnName = (String) rw.get("DISPLAY_NAME");
			}
			return columnName;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	public static Long getHelpDeskColumnId(String appName, String columnName) throws Exception {
		try {
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), getHelpDeskAppId(appName), 0);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), columnName, 0));
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", crit);
			// The first matching row wins. Any failure, including no match, is logged and gives
			// null.
			Row rw = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (Long) rw.get("APPCOLUMN_ID");
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Always returns the same eight keys, with empty strings and false as defaults, whether or not
	 * the app exists. An exception may leave the table partly filled or empty.
	 */
	public static Hashtable getHelpDeskAdvancedConfigDetails(String appName) throws Exception {
		SelectQueryImpl queryImpl;
		String temp;
		Row r;
		Hashtable result = new Hashtable();
		DataObject obj;
		try {
			queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
			Column column = new Column("Ptrx_HelpDeskApps", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
			queryImpl.setCriteria(criteria);
			obj = PersistenceHandler.persistence.get(queryImpl);
			temp = "";
			if (obj.containsTable("Ptrx_HelpDeskApps")) {
				r = obj.getFirstRow("Ptrx_HelpDeskApps");
				temp = (String) r.get("PMPHELPDESKCRITERIA");
				if (temp == null) {
					result.put("PMPHELPDESKCRITERIA", "");
				} else {
					result.put("PMPHELPDESKCRITERIA", temp);
				}
				/** Criteria for pmp,helpdesk **/
				temp = (String) r.get("HELPDESKPMPCRITERIA");
				if (temp == null) {
					result.put("HELPDESKPMPCRITERIA", "");
				} else {
					result.put("HELPDESKPMPCRITERIA", temp);
				}
				/** Criteria for Helpdesk, Constant Value **/
				temp = (String) r.get("HELPDESKCRITERIA");
				if (temp == null) {
					// The HELPDESKCRITERIA column is exposed under the key HELPDESKVALUECRITERIA,
					// matching the "Cn" value criteria written by helpdeskCustomConfigSetting.
					result.put("HELPDESKVALUECRITERIA", "");
				} else {
					result.put("HELPDESKVALUECRITERIA", temp);
				}
				/*Criteria for Change Id status */
				temp = (String) r.get("CHANGEIDSTATUS");
				if (temp == null) {
					result.put("HELPDESKCHANGEIDSTATUS", "");
				} else {
					result.put("HELPDESKCHANGEIDSTATUS", temp);
				}

				Boolean isPmpHdCriteria = (Boolean) r.get("ISPMPHELPDESKCRITERIACONF");
				// Unset flags read as false, so callers can unbox these values without checking
				// for null.
				result.put("ISPMPHELPDESKCRITERIA",(isPmpHdCriteria != null) ? isPmpHdCriteria : false);
				Boolean isHdValueCriteria = (Boolean) r.get("ISHELPDESKCRITERIACONF");
				// ISHELPDESKCRITERIACONF is likewise exposed as ISHELPDESKVALUECRITERIA.
				result.put("ISHELPDESKVALUECRITERIA",(isHdValueCriteria != null) ? isHdValueCriteria : false);
				Boolean isHdPmpCriteria = (Boolean) r.get("ISHELPDESKPMPCRITERIACONF");
				result.put("ISHELPDESKPMPCRITERIA",(isHdPmpCriteria != null) ? isHdPmpCriteria : false);
				Boolean isChangeIdStatus = (Boolean) r.get("ISCHANGEIDSTATUSCONF");
				result.put("ISHELPDESKCHANGEIDSTATUS",(isChangeIdStatus != null) ? isChangeIdStatus : false);
			} else {
				result.put("PMPHELPDESKCRITERIA", "");
				result.put("HELPDESKPMPCRITERIA", "");
				result.put("HELPDESKVALUECRITERIA", "");
				result.put("HELPDESKCHANGEIDSTATUS", "");
				result.put("ISPMPHELPDESKCRITERIA", false);
				result.put("ISHELPDESKVALUECRITERIA", false);
				result.put("ISHELPDESKPMPCRITERIA", false);
				result.put("ISHELPDESKCHANGEIDSTATUS", false);
			}
		} catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return result;
	}
}
