/*
 * Builds, but does not run, the database queries that list recorded sessions and active sessions
 * for a web view. Each public method follows the same pattern: an inner query joins the audit
 * table to the recorded-session table and is wrapped as a derived table under the audit alias
 * "Ptrx_UserAudit", and an outer query selects from it and applies row filters plus whatever
 * filter the view context supplies. Table names come from MSPUtil at each call, while aliases are
 * fixed literals, and no state is kept between calls. getRelatedAuditRecordedSessionQuery reuses
 * the recorded-session query and narrows it to one audit entry.
 */
package com.adventnet.passtrix.entity.sessionrecording;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.controller.ACTableQueryController;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless holder of static query builders, so every method can be called in any order and from
 * any thread without setup.
 */
public class SessionRecordingViewQuery {

    private static final Logger LOGGER = Logger.getLogger(SessionRecordingViewQuery.class.getName());

    /**
     * Returns a grouped query with one row per recorded audit entry and a per-entry message count,
     * or null if building it throws.
     */
    public static SelectQuery getSessionRecordingViewSQLQuery(long user, ViewContext viewCtx) {
        String viewName = viewCtx.getModel().getViewName();
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";
        String recordAuditTableName = MSPUtil.getRecordedSessionTableName();
        String recordAuditTableNameAlias = "Ptrx_RecordedSessionInfo";
        try {
            // The inner query reads the audit table under a fixed alias, so later column
            // references stay the same whatever physical table name MSPUtil returns.
            SelectQuery baseQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
            Criteria audit_RAuditIds = new Criteria(Column.getColumn(auditTableNameAlias, "AUDITID"), Column.getColumn(recordAuditTableNameAlias, "AUDITID"), QueryConstants.EQUAL);
            // Views ACRecordedSession, ViewRecordedSessionDetails and ACUnmanagedRecordedSession
            // join on AUDITID alone. Any other view name, including null, also adds the
            // pending-request criteria to the join condition. Placing them in the join rather than
            // in the outer criteria means they refer to the recorded-session alias directly.
            baseQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table(recordAuditTableName, recordAuditTableNameAlias),
                    !"ACRecordedSession".equals(viewName) 
                        && !"ViewRecordedSessionDetails".equals(viewName)
                        && !"ACUnmanagedRecordedSession".equals(viewName) ? 
                            audit_RAuditIds.and(constructCriteriaForTheSelectQueryView(viewName, user)) : audit_RAuditIds, 2));
            
            // The message table is joined with type 1, unlike type 2 for the recorded-session
            // table, and feeds only the MSGID column that the outer query counts.
            baseQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_SshMessage", "Ptrx_SshMessage"),
                    new Criteria(Column.getColumn("Ptrx_SshMessage", "AUDITID"), Column.getColumn(auditTableNameAlias, "AUDITID"), QueryConstants.EQUAL), 1));

            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "AUDITID"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCEID"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "ACCOUNTID"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "LENGTH"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "TYPE"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "FILENAME"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "NUMERICID"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "SESSIONID"));
            baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "HELPDESKREQUESTID"));
            baseQuery.addSelectColumn(Column.getColumn("Ptrx_SshMessage", "MSGID"));
            baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "DNSNAME"));

            // Reusing "Ptrx_UserAudit" as the derived table alias makes every outer reference
            // below resolve against the inner result, including LENGTH, FILENAME and DNSNAME,
            // which originally came from the recorded-session table.
            SelectQuery query = new SelectQueryImpl(new DerivedTable(auditTableNameAlias,baseQuery));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "AUDITID"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCEID"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LENGTH"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "TYPE"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "FILENAME"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "NUMERICID"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "SESSIONID"));
            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "HELPDESKREQUESTID"));
            // The inner join repeats an audit row once per matching message row. For example,
            // three message rows for one AUDITID give three inner rows that differ only in MSGID,
            // and grouping collapses them into one row whose MSGID holds 3.
            Column msgIDColumn = Column.getColumn(auditTableNameAlias, "MSGID").count();
            msgIDColumn.setType(Types.BIGINT);
            // The alias keeps the counted column under its original name, so the result exposes
            // MSGID just as the inner query did.
            msgIDColumn.setColumnAlias("MSGID");
            query.addSelectColumn(msgIDColumn);

            query.addSelectColumn(Column.getColumn(auditTableNameAlias, "DNSNAME"));
            // Under SQL grouping rules, each plain column selected above must also appear here, so
            // a column added to the select list has to be added to this list too.
            List<GroupByColumn> groupBYColsList = new ArrayList<GroupByColumn>(); //adding all the selected columns to the group by clause of the query
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "AUDITID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "LUSER"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "REASON"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "RESOURCEID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "ACCOUNTID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "LENGTH"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "TYPE"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "FILENAME"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "NUMERICID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "SESSIONID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "HELPDESKREQUESTID"), false));
            groupBYColsList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "DNSNAME"), false));
            query.setGroupByClause(new GroupByClause(groupBYColsList));

            // Drops rows whose LENGTH is -1. Because the outer criteria is always set, callers
            // that AND more conditions onto getCriteria() never receive null from it.
            Criteria pendingrequestcr = new Criteria(Column.getColumn(auditTableNameAlias, "LENGTH"), "-1", QueryConstants.NOT_EQUAL);
            // The view's own filter, if any, is ANDed on, so it narrows the LENGTH filter and
            // cannot replace it.
            Criteria filtercr = CSRTableQueryController.getFilterCriteria(viewCtx);

            if (filtercr != null) {
                query.setCriteria(pendingrequestcr.and(filtercr));
            } else {
                query.setCriteria(pendingrequestcr);
            }
            return query;
        }
        catch (final Exception e) {
            // Any failure while building is logged at SEVERE and the method falls through to
            // return null, so callers get no exception.
            LOGGER.log(Level.SEVERE, "Got exception in getSessionRecordingViewSQLQuery ", e.getMessage());
        }
        return null;
    }
    /**
     * Builds "status column equals Pending and request user differs from the given user" against
     * the recorded-session alias. For example, view "DeletePlayRecordedSession" with user 5 gives
     * PLAYSTATUS = 'Pending' AND DELETEPLAYREQUESTUSERID != 5.
     */
    private static Criteria constructCriteriaForTheSelectQueryView(String viewName,Long user){
        String status ;
        String userId ;
        // Only this exact view name selects the play columns; every other name, null included,
        // falls to the chat columns.
        if("DeletePlayRecordedSession".equals(viewName)){
            status =  "PLAYSTATUS";
            userId =  "DELETEPLAYREQUESTUSERID";
        }else{
            status =  "CHATSTATUS";
            userId =  "DELETECHATREQUESTUSERID";
        }

        Criteria playOrChatRequestCr = new Criteria(Column.getColumn("Ptrx_RecordedSessionInfo", status), "Pending", QueryConstants.EQUAL);
        // The user id is boxed to Long when passed in, so it reaches the criteria as an object
        // value.
        Criteria userCr = new Criteria(Column.getColumn("Ptrx_RecordedSessionInfo", userId), user, QueryConstants.NOT_EQUAL);
        return playOrChatRequestCr.and(userCr);
    }

    /**
     * Returns an ungrouped query over live sessions. Unlike the recorded-session builder, it
     * declares Exception and lets build failures reach the caller instead of returning null.
     */
    public static SelectQuery getActiveSessionRecordingViewSQLQuery(ViewContext viewCtx) throws Exception {
        SelectQuery query;
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";
        String recordAuditTableName = MSPUtil.getRecordedSessionTableName();
        String recordAuditTableNameAlias = "Ptrx_RecordedSessionInfo";
        SelectQuery baseQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
        Criteria audit_RAuditIds = new Criteria(Column.getColumn(auditTableNameAlias, "AUDITID"), Column.getColumn(recordAuditTableNameAlias, "AUDITID"), QueryConstants.EQUAL);
        // Only the recorded-session table is joined here, so there is no message count and no
        // grouping step.
        baseQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table(recordAuditTableName, recordAuditTableNameAlias), audit_RAuditIds, 2));

        // Each column carries an alias equal to its own name, so the derived table exposes these
        // exact names to the outer query whether it wraps this query alone or the union below.
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "AUDITID","AUDITID"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATIONTYPE", "OPERATIONTYPE"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCEID", "RESOURCEID"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "ACCOUNTID", "ACCOUNTID"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "LENGTH", "LENGTH"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "TYPE", "TYPE"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "FILENAME", "FILENAME"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "NUMERICID", "NUMERICID"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "SESSIONID", "SESSIONID"));
        baseQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "HELPDESKREQUESTID", "HELPDESKREQUESTID"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "ISALIVE", "ISALIVE"));
        baseQuery.addSelectColumn(Column.getColumn(recordAuditTableNameAlias, "DNSNAME", "DNSNAME"));
        
        DerivedTable unionDerivedTable = null;
        // In the PAM edition the inner source becomes a union with the active-session query from
        // AMPConnector.ampAccess. Because a union pairs columns by position, that query's select
        // list must line up with the nineteen columns above, in the same order.
        if(FeatureEditionMapper.isPAM()){
        	UnionQuery unionQuery = new UnionQueryImpl(baseQuery, AMPConnector.ampAccess.getActiveSessionQuery(), false);	
    		unionDerivedTable = new DerivedTable(auditTableNameAlias,unionQuery);
        }else{
        	unionDerivedTable = new DerivedTable(auditTableNameAlias,baseQuery);
        }
		
		// The outer query selects by name from the derived table, so its column order can differ
		// from the inner list, as OPERATEDBY does here.
		query = new SelectQueryImpl(unionDerivedTable);
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "AUDITID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME"));
        query.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY"));
        query.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS"));
        query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCEID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "ACCOUNTID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "LENGTH"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "TYPE"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "FILENAME"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "NUMERICID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "SESSIONID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "HELPDESKREQUESTID"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "ISALIVE"));
		query.addSelectColumn(Column.getColumn(auditTableNameAlias, "DNSNAME"));
        
	    // Together with the next criteria, keeps only rows with a file name that are still marked
	    // alive. These two conditions always apply, and the view filter is ANDed on top of them.
	    Criteria filenamecr = new Criteria(Column.getColumn(auditTableNameAlias, "FILENAME"), "", QueryConstants.NOT_EQUAL);
	    Criteria isAlivecr = new Criteria(Column.getColumn(auditTableNameAlias, "ISALIVE"), true, QueryConstants.EQUAL);
	    String viewName = viewCtx.getModel().getViewName();
	    // Only the view "ACActiveRemoteSessionReport" takes its filter from
	    // ACTableQueryController; every other view name uses CSRTableQueryController.
	    Criteria filtercr =  "ACActiveRemoteSessionReport".equals(viewName)? ACTableQueryController.getFilterCriteria(viewCtx) : CSRTableQueryController.getFilterCriteria(viewCtx);
        if(filtercr !=null){
        	query.setCriteria(filenamecr.and(isAlivecr).and(filtercr));
        }else{
        	query.setCriteria(filenamecr.and(isAlivecr));
        }
		return query;
    }
    
    /**
     * Narrows the recorded-session listing to a single audit entry while keeping the view's own
     * join conditions and filters.
     */
    public static SelectQuery getRelatedAuditRecordedSessionQuery(long loginUserId, ViewContext viewCtx, long auditID, String parentView){
        // The view context passed here decides both the pending-request join conditions and the
        // view filter applied to the result.
        SelectQuery query = SessionRecordingViewQuery.getSessionRecordingViewSQLQuery(loginUserId, viewCtx);
        String auditTableName = MSPUtil.getAuditTableName();
        // The column is addressed through the derived table alias, so the match is applied to the
        // outer, already grouped rows.
        Criteria auditcr = new Criteria(Column.getColumn("Ptrx_UserAudit", "AUDITID"), auditID, QueryConstants.EQUAL);
        // The AUDITID match is ANDed in front of the existing criteria, which always holds at
        // least the LENGTH filter, so the earlier filters stay in force.
        query.setCriteria(auditcr.and(query.getCriteria()));
        return query;
    }
}
