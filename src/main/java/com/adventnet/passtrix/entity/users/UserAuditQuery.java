/*
 * Builds, without running them, the query behind a user audit view and a narrowed version of it
 * for the children of one parent audit. The view query joins the audit table with audit
 * configuration, translated names and server info. It keeps rows whose RESOURCENAME is "N/A" in
 * the chosen language, then adds a server filter picked by serverType plus any filter taken from
 * the view context. The detail method builds that view query first and then ANDs in a match on
 * parent audit id and parent table id.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.server.util.ServerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAuditQuery {

	private static final Logger LOGGER = Logger.getLogger(UserAuditQuery.class.getName());

	/**
	 * Starts from the view query, so every filter of the view still holds. The parent audit id and
	 * table id filter is placed in front of those filters.
	 */
	public static SelectQuery getUserTaskAuditDetailsQuery(ViewContext vc, Long languageId, String serverType,
			Long taskAuditId, String parentTableName) {
		SelectQuery query = UserAuditQuery.getMSPUserAuditViewSQLQuery(vc, languageId, serverType);
		// Stays 0 when parentTableName is none of the three names below. In that case the filter
		// compares PARENT_AUDIT_TABLE_ID with 0.
		Long tableid = 0l;

		/**
		 * Table id of the parent audit, which is either the user audit or the task
		 * audit
		 */
		if ("TaskAudit".equals(parentTableName)) {
			tableid = AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId();
		} else if ("MSPUserAudit".equals(parentTableName)
				|| "MSPResourceAudit".equals(parentTableName)) {
			// Both MSPUserAudit and MSPResourceAudit parents map to the user audit table id.
			tableid = AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId();
		}

		Criteria auditIdFilter = null;
		String auditTableAlias = "Ptrx_UserAudit";
		auditIdFilter = new Criteria(Column.getColumn(auditTableAlias, "PARENT_AUDIT_ID"), taskAuditId,
				QueryConstants.EQUAL).and(new Criteria(Column.getColumn(auditTableAlias, "PARENT_AUDIT_TABLE_ID"),
						tableid, QueryConstants.EQUAL));
		// ANDs the new filter with the criteria already set by the view query, so the language,
		// server and view-context filters stay in force.
		query.setCriteria(auditIdFilter.and(query.getCriteria()));

		return query;
	}

	public static SelectQuery getMSPUserAuditViewSQLQuery(ViewContext vc, Long languageId, String serverType) {
		String auditTableName = MSPUtil.getAuditTableName();
		// Despite its name, this alias is given to the Ptrx_AuditConfiguration join below. Columns
		// qualified with it read the configuration table, not an audit table.
		String mainAuditTableAlias = "Ptrx_TaskAudit";
		try {

			SelectQuery query = new SelectQueryImpl(new Table(auditTableName, "Ptrx_UserAudit"));

			query.addJoin(new Join(new Table(auditTableName, "Ptrx_UserAudit"),
					new Table("Ptrx_AuditConfiguration", mainAuditTableAlias),
					new Criteria(Column.getColumn(mainAuditTableAlias, "CONF_ID"),
							Column.getColumn("Ptrx_UserAudit", "OPERATIONTYPE"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			// The condition uses the configuration alias, so this join must come after the
			// configuration join.
			query.addJoin(new Join(new Table(auditTableName, "Ptrx_UserAudit"),
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn(mainAuditTableAlias, "OPERATION_TYPE"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), QueryConstants.EQUAL),
					Join.INNER_JOIN));

			// A left join, so audit rows whose SERVER_ID matches no server still appear, with
			// SERVER_DNS null.
			query.addJoin(new Join(new Table(auditTableName, "Ptrx_UserAudit"),
					new Table("Ptrx_ServerInfo", "Ptrx_ServerInfo"),
					new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"),
							Column.getColumn("Ptrx_UserAudit", "SERVER_ID"), QueryConstants.EQUAL),
					Join.LEFT_JOIN));

			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "AUDITID", "AUDITID"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "USERNAME", "USERNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "OPERATEDBY", "OPERATEDBY"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "IPADDRESS", "IPADDRESS"));
			// The translated name is exposed twice, as TRANSLATEDLANGUAGE and as OPERATIONTYPE.
			// FILTEROPERATIONTYPE below gives the untranslated operation type.
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE",
					"TRANSLATEDLANGUAGE"));
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE",
					"OPERATIONTYPE"));
			query.addSelectColumn(
					Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "REASON", "REASON"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "LUSER", "LUSER"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "CLIENTTYPE", "CLIENTTYPE"));
			query.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "OPERATION_TYPE", "FILTEROPERATIONTYPE"));
			query.addSelectColumn(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS", "SERVER_DNS"));

			query.setCriteria(
					new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId,
							QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_UserAudit", "RESOURCENAME"),
									"N/A", QueryConstants.EQUAL)));
			query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME",
					"LASTACCESSEDTIME"), false, false, null));
			// Holds the language and RESOURCENAME filter; the server filter and the view-context
			// filter are ANDed onto it.
			Criteria profilecriteria = query.getCriteria();

			Criteria serverCriteria = null;
			// When single-DB multi-server mode is on, rows are matched by server id. For "primary"
			// this is the primary server's id; for any other serverType it is the id looked up
			// from the serverType text.
			if (ServerUtil.isSingleDBMultiServerEnabled()) {
				Long serverId = null;
				if ("primary".equals(serverType)) {
					serverId = SingleDBMultiServer.getPrimaryServerId();
				} else {
					serverId = SingleDBMultiServer.getServerId(serverType);
				}
				serverCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), serverId,
						QueryConstants.EQUAL);
			} else if ("ro".equals(serverType)) {
				SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ServerInfo", "Ptrx_ServerInfo"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ServerInfo", "SERVERID"));
				subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),
						"roserver", QueryConstants.EQUAL));
				serverCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"),
						new DerivedColumn("DerivedColAlias", subQuery), QueryConstants.IN);
			} else {
				// In every other case the split is by AUDITID range. For example, with a
				// PMP_MAX_VALUE of 10 the default range is 0 to 6 (10/2 + 1), and "secondary"
				// gives 5 to 10.
				long startRange = 0L;
				long endRange = (PMPConstants.PMP_MAX_VALUE / 2L) + 1L;
				if ("secondary".equals(serverType)) {
					startRange = (PMPConstants.PMP_MAX_VALUE / 2L);
					endRange = PMPConstants.PMP_MAX_VALUE;
				}
				serverCriteria = new Criteria(Column.getColumn("Ptrx_UserAudit", "AUDITID"),
						new long[] { startRange, endRange }, QueryConstants.BETWEEN);
			}
			// The server filter is built in every branch but skipped for "allAudit", which
			// therefore spans all servers.
			if (!"allAudit".equals(serverType)) {
				profilecriteria = profilecriteria.and(serverCriteria);
			}

			Criteria resourceCriteria = CSRTableQueryController.getFilterCriteria(vc);
			// The filter taken from the ViewContext is ANDed last, after the server filter.
			query.setCriteria(profilecriteria != null ? profilecriteria.and(resourceCriteria) : resourceCriteria);

			return query;
		} catch (Exception ex) {
			// Any failure is logged with its message only, and null is returned.
			LOGGER.log(Level.SEVERE, "Exception occurred at getMSPUserAuditViewSQLQuery(): ", ex.getMessage());
			return null;
		}
	}
}
