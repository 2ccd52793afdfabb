/*
 * Builds the dashboard query over the audit table for one language, time window and operation
 * type. First it restores spaces encoded as '+' and escapes the time and operation-type inputs.
 * Next it joins audit rows to audit configuration and to language mapping, so each row carries
 * translated operation text. It then wraps the joined query as a derived table. The outer query
 * keeps rows whose USERNAME is "N/A" and whose access time matches the start/end pair, and adds
 * filters on the operation type. When the type is a password retrieval, it also excludes
 * recorded-session audit ids. It can also restrict AUDITID to a range chosen by requestServer.
 * Failures inside the query building are logged and yield null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.DashBoardUtils;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceAuditDashboardQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceAuditDashboardQuery.class.getName());

	public static SelectQuery getMSPResourceAuditDashBoardViewSQLQuery(String languageId, String startTime, String endTime,
			String operationTypeCriteria, String operationType, String requestServer) {
		// MSPUtil chooses the audit table name at run time, and every column of that table is then
		// read through the alias PUA.
		String auditTableName = MSPUtil.getAuditTableName();
		String auditTableAliasName = "PUA";

		// replacing the encoded space to original
		if( (endTime != null) && (startTime != null) ){
		    // The '+' restore runs only when both bounds are present, e.g. "a+b" becomes "a b". A
		    // single non-null bound keeps its '+' characters but is still escaped below.
		    endTime = endTime.replace("+", " ");
		    startTime = startTime.replace("+", " ");
		}
		startTime = ClientUtil.escapeSpecialCharacters(startTime);
		startTime = TemplateAPI.getEscapedSearchString(startTime);
		endTime = ClientUtil.escapeSpecialCharacters(endTime);
		endTime = TemplateAPI.getEscapedSearchString(endTime);
		operationTypeCriteria = ClientUtil.checkAndEscapeSQLValueString(operationTypeCriteria);
		// operationType is decoded and escaped only when the escaped criteria string is null. This
		// step sits outside the try block, so a null operationType here throws to the caller
		// instead of returning null.
		if(operationTypeCriteria == null) {
			operationType = operationType.replace("+", " ");
			operationType = ClientUtil.checkAndEscapeSQLValueString(operationType);
		}

		try {
			SelectQuery query = new SelectQueryImpl(new Table(auditTableName, auditTableAliasName));

			// The language mapping join below compares against
			// Ptrx_AuditConfiguration.OPERATION_TYPE, so this configuration join must be added
			// first.
			query.addJoin(new Join(new Table(auditTableName, auditTableAliasName),
					new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
							Column.getColumn(auditTableAliasName, "OPERATIONTYPE"), 0),
					2));

			query.addJoin(new Join(new Table(auditTableName, auditTableAliasName),
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
					2));

			query.addSelectColumn(Column.getColumn(auditTableAliasName, "AUDITID", "AUDITID"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "RESOURCENAME", "RESOURCENAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LOGINNAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "OPERATEDBY", "OPERATEDBY"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "IPADDRESS", "IPADDRESS"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			// The translated text is selected twice, as OPERATIONTYPE for display and as
			// FILTEROPERATIONTYPE for filtering. The operation-type filter therefore matches
			// translated text, not configuration ids.
			query.addSelectColumn(
					Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			query.addSelectColumn(
					Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "FILTEROPERATIONTYPE"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "NAME", "NAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "REASON", "REASON"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "CLIENTTYPE", "CLIENTTYPE"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "HELPDESKREQUESTID", "HELPDESKREQUESTID"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "USERNAME", "USERNAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LUSER", "LUSER"));

			// Limiting LANGUAGEID to the given language keeps one translated row per audit entry,
			// as long as each base operation has a single mapping per language.
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));

			String viewName= "Ptrx_UserAudit_Table";
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(viewName,query));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "AUDITID"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "LOGINNAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "OPERATEDBY"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "IPADDRESS"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "LASTACCESSEDTIME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "OPERATIONTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "FILTEROPERATIONTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "NAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "REASON"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "CLIENTTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "HELPDESKREQUESTID"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "USERNAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "LUSER"));


			// overall criteria with user = N/A within the time range
			Criteria overallCriteria = new Criteria(Column.getColumn(viewName, "USERNAME"), "N/A", 0).and(
					new Criteria(Column.getColumn(viewName, "LASTACCESSEDTIME"),
							new String[] { startTime, endTime }, 14));

			// operation type
			boolean isPasswordRetrieval = operationType.equals(AuditConstants.passwordRetrieved);
			// If operationType equals the localized "Password Retrievals" label, it is replaced by
			// the translation of AuditConstants.passwordRetrieved for this language. A non-numeric
			// languageId makes Long.valueOf throw, which is caught below and returns null.
			if (operationType.equals(I18NUserUtil.getMsg("java.DashBoardUtils.Password_Retrievals"))) {
				operationType = getOperationType(Long.valueOf(languageId), AuditConstants.passwordRetrieved);
				isPasswordRetrieval = true;
			}

			// Recorded-session audit ids are fetched only for password retrievals. In every other
			// case the list stays null and no exclusion is added.
			ArrayList<Long> recSessionAuditIds = null;
			if(isPasswordRetrieval) {
				recSessionAuditIds = DashBoardUtils.getRecordedSessionAuditIds();
			}

			// filter operation type
			Criteria filterCriteria = new Criteria(Column.getColumn(viewName, "FILTEROPERATIONTYPE"), operationType, 2);

			overallCriteria = overallCriteria.and(filterCriteria);
            Criteria notShowRecSession = null;
			if(recSessionAuditIds != null) {
				// The ids become an Object array and are compared with AUDITID using comparison
				// code 9, alongside the filters added so far.
				notShowRecSession = new Criteria(Column.getColumn(viewName, "AUDITID"), recSessionAuditIds.toArray(), 9);
				overallCriteria = overallCriteria.and(notShowRecSession);
			}
            // multi arch
            if (requestServer != null) {
                // AUDITID is split into halves by server. If PMP_MAX_VALUE were 100, any
                // requestServer other than "secondary" gives the pair {0, 51}, and "secondary"
                // gives {50, 100}. Integer division means an odd maximum such as 101 yields {0,
                // 51} and {50, 101}.
                long servIdStart = 0;
                long servIdEnd = (PMPConstants.PMP_MAX_VALUE / 2) + 1;
                if ("secondary".equals(requestServer)) {
                    servIdStart = PMPConstants.PMP_MAX_VALUE / 2;
                    servIdEnd = PMPConstants.PMP_MAX_VALUE;
                }
                Criteria serverCrit = new Criteria(Column.getColumn(viewName, "AUDITID"), new Long[] { servIdStart, servIdEnd }, 14);
                overallCriteria = overallCriteria.and(serverCrit);
            }
			finalQuery.setCriteria(overallCriteria);
			return finalQuery;

		} catch (Exception exp) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getMSPResourceAuditDashBoardViewSQLQuery(): ", exp.getMessage());
		}

		return null;
	}

	/**
	 * Looks up the mapping row matching both the language id and the base operation name, then
	 * returns its TRANSLATEDLANGUAGE. Any exception reaches the caller's try block and makes it
	 * return null.
	 */
	private static String getOperationType(Long languageId, String translatedLanguage) throws Exception {
		Criteria criteria = (new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0))
				.and(new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), translatedLanguage, 0));
		DataObject languageMappingDO = PersistenceHandler.persistence.get("Ptrx_LanguageMapping", criteria);
		return (String) languageMappingDO.getFirstValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE");
	}
}
