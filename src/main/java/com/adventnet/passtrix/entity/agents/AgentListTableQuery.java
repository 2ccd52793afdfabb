/*
 * Builds the query behind the agent list. An inner query joins each agent-owner mapping to the
 * agent's details, auth token, ping status, port schedule, owner login and resource, and it
 * computes a STATUS flag from how long ago the agent last pinged. That inner query is wrapped as
 * the derived table PTRX_AGENTLIST, and the outer query re-selects its columns by their inner
 * names or aliases, typing three flags as booleans. The outer query is then limited to the
 * caller's own agents unless the caller is a super admin, and it is combined with any filter from
 * the view context.
 */
package com.adventnet.passtrix.entity.agents;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;

import java.sql.Types;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentListTableQuery {

    private static final Logger LOGGER = Logger.getLogger(AgentListTableQuery.class.getName());

    /**
     * Returns the agent-list query for userId, or null if building it throws. The current time is
     * read once here and embedded as a constant, so STATUS reflects the moment this query object
     * was built, not the moment it runs; a fresh status needs a fresh call.
     */
    public static SelectQuery getAgentListSQLQuery(long userId, ViewContext viewCtx) {

        try {

            SelectQuery agentQuery = new SelectQueryImpl(new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"));
            // Joins are added in dependency order. The token, ping and port joins refer to
            // Ptrx_AgentInfo.AGENT_ID, so Ptrx_AgentInfo is joined first, and the Ptrx_Resource
            // join refers to Ptrx_AgentAuthTokenMapping.RESOURCEID, so it comes after that table.
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"), /* LeftTable */
                            new Table("Ptrx_AgentInfo", "Ptrx_AgentInfo"), /* RightTable */
                            new Criteria(Column.getColumn("Ptrx_AgentOwnerMapping", "AGENT_ID"), Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"), 0), /* Criteria */
                            2 /* JoinType */));
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"),
                            new Table("Ptrx_AgentAuthTokenMapping", "Ptrx_AgentAuthTokenMapping"),
                            new Criteria(Column.getColumn("Ptrx_AgentAuthTokenMapping", "AGENT_ID"), Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"), 0),
                            2));
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"),
                            new Table("Ptrx_AgentPingStatus", "Ptrx_AgentPingStatus"),
                            new Criteria(Column.getColumn("Ptrx_AgentPingStatus", "AGENT_ID"), Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"), 0),
                            2));
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"),
                            new Table("Ptrx_ResourceAgentPort", "Ptrx_ResourceAgentPort"),
                            new Criteria(Column.getColumn("Ptrx_ResourceAgentPort", "AGENT_ID"), Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"), 0),
                            2));
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"),
                            new Table("AaaLogin", "AaaLogin"),
                            new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AgentOwnerMapping", "USERID"), 0),
                            2));
            // Unlike the joins above, this one passes join type 1 rather than 2, and it reaches
            // the resource through the auth token's RESOURCEID rather than through the agent.
            agentQuery.addJoin(
                    new Join(
                            new Table("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"),
                            new Table("Ptrx_Resource", "Ptrx_Resource"),
                            new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_AgentAuthTokenMapping", "RESOURCEID"), 0),
                            1));

            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IPADDRESS"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "AGENT_NAME"));
            // The aliases USER_NAME here and VERSION below are the names the outer query reads
            // from the derived table, so renaming either one breaks the outer selection.
            agentQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USER_NAME"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentOwnerMapping", "USERID"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "LOGINNAME"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "AGENT_VERSION", "VERSION"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "AGENT_TYPE"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IS_ZT_ENABLED"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IS_SSPE_ENABLED"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IS_PASSWORD_RESET_ENABLED"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "OSTYPE"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "TIME"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentAuthTokenMapping", "RESOURCEID"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentPingStatus", "LASTUPDATETIME"));
            agentQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"));
            // STATUS is 1 when the last ping is recent enough for the agent's schedule, otherwise 0
            CaseExpression status = new CaseExpression("STATUS");

            // Elapsed time is now minus LASTUPDATETIME in milliseconds, with now fixed in Java at
            // build time; it is typed BIGINT to hold epoch-millisecond values.
            long timeNowInMilli = Instant.now().toEpochMilli();
            Column currentTime = Column.createOperation(Operation.operationType.SUBTRACT, timeNowInMilli, Column.getColumn("Ptrx_AgentPingStatus", "LASTUPDATETIME"));
            currentTime.setType(Types.BIGINT);
            // The per-agent threshold is SCHEDULETIME * 2 * 1000, twice the schedule taken as
            // seconds and turned into milliseconds. For SCHEDULETIME 300 it is 600,000 ms, and the
            // elapsed time is compared against that.
            Column calculatedTime = Column.createOperation(Operation.operationType.MULTIPLY, Column.getColumn("Ptrx_ResourceAgentPort", "SCHEDULETIME"), 2);
            calculatedTime.setType(Types.BIGINT);
            calculatedTime = Column.createOperation(Operation.operationType.MULTIPLY, calculatedTime, 1000);
            calculatedTime.setType(Types.BIGINT);
            CaseExpression caseExpression1 = new CaseExpression("alias");
            caseExpression1.addWhen(new Criteria(currentTime, calculatedTime, 7), 1);
            caseExpression1.elseVal(0);
            // The two WHEN branches split agents on SCHEDULETIME against 1800 (30 * 60) using
            // different comparison operators. This first branch pairs with the schedule-based
            // threshold, and the second pairs with a fixed one.
            status.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceAgentPort", "SCHEDULETIME"), 30 * 60, 5), caseExpression1);

            // The second branch's threshold is fixed at 30 * 60 * 1000 = 1,800,000 ms whatever the
            // agent's own schedule is. The same elapsed-time column is reused.
            calculatedTime = Column.createOperation(Operation.operationType.MULTIPLY, 30, 60);
            calculatedTime.setType(Types.BIGINT);
            calculatedTime = Column.createOperation(Operation.operationType.MULTIPLY, calculatedTime, 1000);
            calculatedTime.setType(Types.BIGINT);
            CaseExpression caseExpression2 = new CaseExpression("alias");
            caseExpression2.addWhen(new Criteria(currentTime, calculatedTime, 7), 1);
            caseExpression2.elseVal(0);
            status.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceAgentPort", "SCHEDULETIME"), 30 * 60, 6), caseExpression2);


            // A null SCHEDULETIME makes both WHEN comparisons not true in SQL, so such rows get
            // STATUS 0 here.
            status.elseVal(0);
            agentQuery.addSelectColumn(status);

            // Wrapping the inner query as a derived table lets the outer query and its criteria
            // address the computed STATUS and the aliased USER_NAME and VERSION as plain columns
            // of PTRX_AGENTLIST.
            String subQueryAlias = "PTRX_AGENTLIST";
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(subQueryAlias, agentQuery));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "AGENT_ID", "AGENT_ID"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "IPADDRESS", "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "AGENT_NAME", "AGENT_NAME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "USER_NAME", "USER_NAME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "USERID", "USERID"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "LOGINNAME", "LOGINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "VERSION", "VERSION"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "AGENT_TYPE", "AGENT_TYPE"));
            // Only these three feature flags are given a BOOLEAN type on the outer query; no type
            // is set on the other re-selected columns.
            Column zeroTrustFlag = Column.getColumn(subQueryAlias, "IS_ZT_ENABLED", "IS_ZT_ENABLED");
            zeroTrustFlag.setType(Types.BOOLEAN);
            finalQuery.addSelectColumn(zeroTrustFlag);
            Column sspeFlag = Column.getColumn(subQueryAlias, "IS_SSPE_ENABLED", "IS_SSPE_ENABLED");
            sspeFlag.setType(Types.BOOLEAN);
            finalQuery.addSelectColumn(sspeFlag);
            Column passwordResetFlag = Column.getColumn(subQueryAlias, "IS_PASSWORD_RESET_ENABLED", "IS_PASSWORD_RESET_ENABLED");
            passwordResetFlag.setType(Types.BOOLEAN);
            finalQuery.addSelectColumn(passwordResetFlag);
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "OSTYPE", "OSTYPE"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "TIME", "TIME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "RESOURCEID", "RESOURCEID"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "LASTUPDATETIME", "LASTUPDATETIME"));
            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "IS_DISASSOCIATED", "IS_DISASSOCIATED"));

            finalQuery.addSelectColumn(Column.getColumn(subQueryAlias, "STATUS", "STATUS"));

            // There are four outcomes. A non-admin with a view filter gets the owner match AND the
            // filter, and a non-admin without one gets only the owner match. A super admin with a
            // filter gets only the filter, and a super admin without one gets no criteria and sees
            // every row.
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            Criteria finalQueryCriteria = new Criteria(Column.getColumn(subQueryAlias, "USERID", "USERID"), Long.valueOf(userId), 0);
            // A null result is treated as no view filter in each branch below.
            Criteria viewCriteria = CSRTableQueryController.getFilterCriteria(viewCtx);
            if (viewCriteria != null && !isSuperAdmin) {
                finalQuery.setCriteria(finalQueryCriteria.and(viewCriteria));
            } else if (!isSuperAdmin) {
                finalQuery.setCriteria(finalQueryCriteria);
            } else if (viewCriteria != null) {
                finalQuery.setCriteria(viewCriteria);
            }
            return finalQuery;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Got exception in getAgentListSQLQuery ", e.getMessage());
            return null;
        }
    }
}
