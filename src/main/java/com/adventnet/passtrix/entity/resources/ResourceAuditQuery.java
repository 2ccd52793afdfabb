/*
 * Builds audit-view queries over the run-time audit table, aliased Ptrx_UserAudit. The table is
 * joined to audit configuration, language mapping and server info. getMSPResourceAuditViewSQLQuery
 * sets the base criteria: the language, and USERNAME equal to "N/A". It sorts by access time, then
 * ANDs in a server restriction chosen by deployment mode and displayServer, an operation-type
 * restriction in the RAM-only edition, and the filter taken from the view context.
 * getResourceTaskAuditDetailsQuery reuses that query and puts parent-audit criteria in front of
 * its existing criteria. Exceptions in the view query are logged and yield null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.server.util.ServerUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceAuditQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceAuditQuery.class.getName());

	public static SelectQuery getResourceTaskAuditDetailsQuery(ViewContext viewContext, Long languageId,String displayServer,Long taskAuditID, String viewName) {
		SelectQuery query = getMSPResourceAuditViewSQLQuery(viewContext, languageId,displayServer);
		// parentAuditTableId stays 0 for any view name other than "TaskAudit", "MSPUserAudit" or
		// "MSPResourceAudit".
		Long parentAuditTableId=0L;
		if("TaskAudit".equals(viewName)) {
			 parentAuditTableId=AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId();
		}
		else if("MSPUserAudit".equals(viewName) || "MSPResourceAudit".equals(viewName)) {
			 parentAuditTableId=AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId();
		}

		String ParentAuditTableAliasName1="Ptrx_UserAudit";
		// Ptrx_UserAudit is the alias the view query gives the audit table. These criteria
		// therefore pick child audit rows whose parent is taskAuditID in the chosen parent table.
		Criteria criteria=new Criteria(Column.getColumn(ParentAuditTableAliasName1, "PARENT_AUDIT_ID"), taskAuditID, 0).and(new Criteria(Column.getColumn(ParentAuditTableAliasName1, "PARENT_AUDIT_TABLE_ID"), parentAuditTableId, 0));
		// The parent criteria go first and are ANDed with the full criteria already built, which
		// covers language, user, server, edition and view filter.
		query.setCriteria(criteria.and(query.getCriteria()));
		return query;

	}

	public static SelectQuery getMSPResourceAuditViewSQLQuery(ViewContext viewContext, Long languageId,String displayServer) {
		String auditTableName = MSPUtil.getAuditTableName();
		// Although the alias reads Ptrx_TaskAudit, it is applied to the Ptrx_AuditConfiguration
		// table below. So CONF_ID and OPERATION_TYPE read through it come from the configuration
		// table.
		String ParentAuditTableAliasName = "Ptrx_TaskAudit";
		String auditTableAliasName = "Ptrx_UserAudit";
		try {
			SelectQuery query = new SelectQueryImpl(new Table(auditTableName, auditTableAliasName));

			query.addJoin(new Join(new Table(auditTableName, auditTableAliasName),
					new Table("Ptrx_AuditConfiguration", ParentAuditTableAliasName),
					new Criteria(Column.getColumn(ParentAuditTableAliasName, "CONF_ID"),
							Column.getColumn(auditTableAliasName, "OPERATIONTYPE"), 0),
					2));

			query.addJoin(new Join(new Table(auditTableName, auditTableAliasName),
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn(ParentAuditTableAliasName, "OPERATION_TYPE"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
					2));

			// Server info is joined with join type 1, unlike the two joins above. Its SERVERID is
			// what the single-DB multi-server and "ro" criteria match against.
			query.addJoin(new Join(new Table(auditTableName, auditTableAliasName),
					new Table("Ptrx_ServerInfo", "Ptrx_ServerInfo"),
					new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"),
						Column.getColumn(auditTableAliasName, "SERVER_ID"), 0),
					1));

			query.addSelectColumn(Column.getColumn(auditTableAliasName, "AUDITID", "AUDITID"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "RESOURCENAME", "RESOURCENAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LOGINNAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "OPERATEDBY", "OPERATEDBY"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "IPADDRESS", "IPADDRESS"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			query.addSelectColumn(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS", "SERVER_DNS"));
			// Unlike the dashboard query, FILTEROPERATIONTYPE here holds the raw OPERATIONTYPE id
			// from the audit table, not translated text.
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "OPERATIONTYPE", "FILTEROPERATIONTYPE"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "NAME", "NAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "REASON", "REASON"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "CLIENTTYPE", "CLIENTTYPE"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "HELPDESKREQUESTID", "HELPDESKREQUESTID"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "USERNAME", "USERNAME"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "LUSER", "LUSER"));
			query.addSelectColumn(Column.getColumn(auditTableAliasName, "DONE_VIA", "DONE_VIA"));

			Criteria configCriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);

			configCriteria = configCriteria
					.and(new Criteria(Column.getColumn(auditTableAliasName, "USERNAME"), "N/A", 0));

			query.setCriteria(configCriteria);
			query.addSortColumn(new SortColumn(
					Column.getColumn(auditTableAliasName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"),false, false, null));
			/**
			 * Multi arch
			 */
			Criteria serverCrit;
			Criteria CSRCriteria = null;
			Criteria overallCriteria = query.getCriteria();
			// There are three modes. With single-DB multi-server, a valid displayServer matches
			// SERVERID to the primary id or to the named server's id, and an invalid one leaves
			// serverCrit null. For "ro", a subquery selects SERVERIDs of type "roserver".
			// Otherwise AUDITID is split into halves, as in the dashboard query, using a long
			// array.
			if (ServerUtil.isSingleDBMultiServerEnabled()) {
				if (StringUtil.isValid(displayServer)) {
					serverCrit = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), "primary".equals(displayServer) ? SingleDBMultiServer.getPrimaryServerId() : SingleDBMultiServer.getServerId(displayServer), 0);
				} else {
					serverCrit = null;
				}
			} else if ("ro".equals(displayServer)) {
				SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ServerInfo", "Ptrx_ServerInfo"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ServerInfo", "SERVERID"));
				subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "roserver", 0));
				serverCrit = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), new DerivedColumn("DerivedColAlias", subQuery), 8);
			} else {
				long servIdStart = 0;
				long servIdEnd = (PMPConstants.PMP_MAX_VALUE / 2) + 1;
				if ("secondary".equals(displayServer)) {
					servIdStart = PMPConstants.PMP_MAX_VALUE / 2;
					servIdEnd = PMPConstants.PMP_MAX_VALUE;
				}
				serverCrit = new Criteria(Column.getColumn(auditTableAliasName, "AUDITID"), new long[] { servIdStart, servIdEnd }, 14);
			}
			// The server restriction is applied only when displayServer is non-null and not
			// "allAudit". In those two cases any computed range or subquery is dropped.
			if (!"allAudit".equals(displayServer) && displayServer != null) {
				overallCriteria = overallCriteria.and(serverCrit);
			}
			if(FeatureEditionMapper.isRAMOnly()){
			    ArrayList<String> otList = AuditUtils.OPERATION_TYPES_LIST;
			    CSRCriteria = new Criteria(Column.getColumn(ParentAuditTableAliasName, "CONF_ID"), otList.toArray(new String[otList.size()]), 8);
			}
			// CSRCriteria is null unless the RAM-only edition is detected, and it is passed to
			// and() in either case.
			overallCriteria = overallCriteria.and(CSRCriteria);
			Criteria filterCriteria = CSRTableQueryController.getFilterCriteria(viewContext);
			// The view-context filter is ANDed last. It is used on its own only if overallCriteria
			// is null.
			query.setCriteria(
					overallCriteria != null ? overallCriteria.and(filterCriteria) : filterCriteria);

			return query;

		} catch (Exception exp) {
			// Only the message is logged. The null return then reaches
			// getResourceTaskAuditDetailsQuery as well, which uses the result directly.
			LOGGER.log(Level.SEVERE, "Exception occurred at getMSPResourceAuditViewSQLQuery(): ", exp.getMessage());
			return null;
		}		
	}
}
