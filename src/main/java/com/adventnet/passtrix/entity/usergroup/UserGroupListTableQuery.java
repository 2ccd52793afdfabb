package com.adventnet.passtrix.entity.usergroup;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the user group list for a notification view, with two computed columns: USERVIEWSTATUS
 * ('true'/'false') and GROUPTYPENAME (a localized origin label).
 */
public class UserGroupListTableQuery {
    private static final Logger LOGGER = Logger.getLogger(UserGroupListTableQuery.class.getName());
    private static final String AUDIT_TAB_GROUP_ID = "1";
    private static final String AUDIT_TAB_ACTION_TYPE_NAME = "RESOURCE_AUDIT";

    /**
     * Method to construct the SelectQuery to show Usergroup in Supervisor Sections
     * 
     * @param selectUserGroupArr ids of the user groups to be added
     * @param deselectUserGroupArr ids of the user groups to be removed
     * @param resgrpViewNotificationType the `ACTION_TYPE` name of the `MAILNOTIFICATIONTYPE` table; it is escaped
     *               before being used to construct the query
     * @param resgrpNotifyId the `RESOURCEGROUP_ID` of the notification status; replaced by the audit group id for
     *               audit notification types
     * @return SelectQuery
     */
    public static SelectQuery getUserGroupListTableSQLQuery(
            String[] selectUserGroupArr,
            String[] deselectUserGroupArr,
            String resgrpViewNotificationType,
            String resgrpNotifyId){

        // The audit check below compares against this escaped value, not the raw argument.
        resgrpViewNotificationType = ClientUtil.checkAndEscapeSQLValueString(resgrpViewNotificationType);

        // Both RESOURCE_AUDIT and CIEM_AUDIT override the caller's resgrpNotifyId with the fixed
        // audit group id. The left test needs its null check; "CIEM_AUDIT".equals handles null
        // itself.
        if((resgrpViewNotificationType != null && resgrpViewNotificationType.equals(AUDIT_TAB_ACTION_TYPE_NAME)) ||  "CIEM_AUDIT".equals(resgrpViewNotificationType)) {
            resgrpNotifyId = AUDIT_TAB_GROUP_ID;
        }

        // Any failure, including a non-numeric id in either array, is caught below and the method
        // returns null, so callers must handle null.
        try{

        //select queries
            SelectQuery mainViewQuery = null;
            // FROM PTRX_USERGROUP
            Table userGroupTable = new Table("PTRX_USERGROUP", "PTRX_USERGROUP");
            mainViewQuery = new SelectQueryImpl(userGroupTable);
            mainViewQuery.setDistinct(true);
            //columns
            // SELECT USERGROUPID AS USER_GROUPID,GROUPNAME,GROUPDESC,GROUPORIGINTYPE AS GROUPORIGINTYPE
            Column usergroupid = Column.getColumn("PTRX_USERGROUP", "USERGROUPID", "USER_GROUPID");
            mainViewQuery.addSelectColumn(usergroupid);
            Column groupname = Column.getColumn("PTRX_USERGROUP", "GROUPNAME", "GROUPNAME");
            mainViewQuery.addSelectColumn(groupname);
            Column groupdesc = Column.getColumn("PTRX_USERGROUP", "GROUPDESC", "GROUPDESC");
            mainViewQuery.addSelectColumn(groupdesc);
            Column grouporigintype = Column.getColumn("PTRX_USERGROUP", "GROUPORIGINTYPE", "GROUPORIGINTYPE");
            mainViewQuery.addSelectColumn(grouporigintype);
            //CASE FOR USERVIEWSTATUS
            // CASE WHEN (PTRX_USERGROUP.USERGROUPID IN (##)) THEN 'true' ELSE 'false' END AS USERVIEWSTATUS
            CaseExpression userViewStatusCase = new CaseExpression("USERVIEWSTATUS"); //No I18N
            //Criteria
            Column usergroupIdCriteriaColumn = Column.getColumn("PTRX_USERGROUP", "USERGROUPID");
            // The subqueries nest three deep. The mail notification type gives an ACTION_ID, which
            // gives a RESOURCENOTIFYTYPE_ID from the status table, which gives the notified
            // USERGROUP_IDs.
            SelectQuery notifyUserGroupQuery = new SelectQueryImpl( new Table("PTRX_NOTIFYTOUSERGROUPS", "PTRX_NOTIFYTOUSERGROUPS") );
                Column notifyUserGroupIdColumn = Column.getColumn( "PTRX_NOTIFYTOUSERGROUPS", "USERGROUP_ID" );
            notifyUserGroupQuery.addSelectColumn(notifyUserGroupIdColumn);
            //Criteria
                // WHERE PTRX_NOTIFYTOUSERGROUPS.RESOURCENOTIFYTYPE_ID = (##)
                Column notifyTypeIdColumn = Column.getColumn("PTRX_NOTIFYTOUSERGROUPS", "RESOURCENOTIFYTYPE_ID");
                SelectQuery resGrpNotifyStatusQuery = new SelectQueryImpl( new Table("PTRX_RESGRPNOTIFYSTATUS", "PTRX_RESGRPNOTIFYSTATUS") );
                    Column resGrpNotifyTypeIdColumn = Column.getColumn( "PTRX_RESGRPNOTIFYSTATUS", "RESOURCENOTIFYTYPE_ID" );
                resGrpNotifyStatusQuery.addSelectColumn(resGrpNotifyTypeIdColumn);
                //Criteria
                // WHERE (PTRX_RESGRPNOTIFYSTATUS.ACTION_ID = (##)) AND (PTRX_RESGRPNOTIFYSTATUS.RESOURCEGROUP_ID = ##)
                Column actionId = Column.getColumn( "PTRX_RESGRPNOTIFYSTATUS", "ACTION_ID" );
                SelectQuery mailNotificationTypeQuery = new SelectQueryImpl( new Table ("PTRX_MAILNOTIFICATIONTYPE", "PTRX_MAILNOTIFICATIONTYPE") );
                    Column actionId1 = Column.getColumn( "PTRX_MAILNOTIFICATIONTYPE", "ACTION_ID" );
                mailNotificationTypeQuery.addSelectColumn(actionId1);
                //Criteria
                // WHERE PTRX_MAILNOTIFICATIONTYPE.ACTION_TYPE = ##
                    Column actionType = Column.getColumn( "PTRX_MAILNOTIFICATIONTYPE", "ACTION_TYPE" );
                    // Operator 0 is equality, as in the other criteria. Comparing with = means
                    // each nested query is expected to return a single value.
                    Criteria actionTypeCriteria = new Criteria( actionType, resgrpViewNotificationType, 0 );
                mailNotificationTypeQuery.setCriteria(actionTypeCriteria);
                    // The same alias is reused at the next level up. Each DerivedColumn sits in
                    // its own subquery, so the names do not collide.
                    Column actionIdAlias = new DerivedColumn("DerivedColAlias", mailNotificationTypeQuery); //No I18N
                Criteria actionIdCriteria = new Criteria(actionId, actionIdAlias, 0);
                //Criteria
                // WHERE PTRX_RESGRPNOTIFYSTATUS.RESOURCEGROUP_ID = ##
                Column resourcegroupId = Column.getColumn( "PTRX_RESGRPNOTIFYSTATUS", "RESOURCEGROUP_ID" );
                Criteria resourceGroupCriteria = new Criteria( resourcegroupId, resgrpNotifyId, 0 );
            resGrpNotifyStatusQuery.setCriteria(actionIdCriteria.and(resourceGroupCriteria));
                Column resGrpNotifyStatusAlias = new DerivedColumn("DerivedColAlias", resGrpNotifyStatusQuery); //No I18N
                Criteria notifyTypeCriteria = new Criteria(notifyTypeIdColumn, resGrpNotifyStatusAlias, 0);
            notifyUserGroupQuery.setCriteria(notifyTypeCriteria);
                Column userviewstatus = new DerivedColumn("USERVIEWSTATUS", notifyUserGroupQuery); //No- I18N
                // 8 = IN
                Criteria userViewStatusCriteria = new Criteria(usergroupIdCriteriaColumn, userviewstatus, 8);
                //add criteria for usergroup which to add in profile
                Column usergroupid2 = Column.getColumn("PTRX_USERGROUP", "USERGROUPID");
                // A group is 'true' if it is already notified or is in the select list, and is
                // not in the deselect list. With group 5 notified and select {"7"}, 5 and 7 are
                // 'true'. Adding deselect {"5"} makes 5 'false'.
                Criteria userGroupSelectCriteria = userViewStatusCriteria;
                // A null or empty array adds no condition, so the list stays the notified groups
                // alone.
                if(selectUserGroupArr != null && selectUserGroupArr.length != 0) {
                    // Long.parseLong throws on blank or non-numeric ids, which ends in the null
                    // return.
                    Criteria selectUserGroupCriteria = new Criteria(usergroupid2, Arrays.stream(selectUserGroupArr).mapToLong(Long::parseLong).toArray(), 8 );
                    userGroupSelectCriteria = userGroupSelectCriteria.or(selectUserGroupCriteria);
                }
                //add criteria for usergroup which to remove from profile (9 = NOT IN)
                if(deselectUserGroupArr != null && deselectUserGroupArr.length != 0) {
                    Criteria selectUserGroupCriteria = new Criteria(usergroupid2, Arrays.stream(deselectUserGroupArr).mapToLong(Long::parseLong).toArray(), 9);
                    userGroupSelectCriteria = userGroupSelectCriteria.and(selectUserGroupCriteria);
                }
            //WHEN Criteria
            userViewStatusCase.addWhen(userGroupSelectCriteria, "true"); //No- I18N
            //ELSE
            userViewStatusCase.elseVal("false"); //No- I18N
        mainViewQuery.addSelectColumn(userViewStatusCase);

        //CASE FOR GROUPTYPENAME
        // CASE WHEN (PTRX_USERGROUP.GROUPORIGINTYPE = 2) THEN 'LDAP User Groups' WHEN (PTRX_USERGROUP.GROUPORIGINTYPE = 3) THEN 'Azure AD User Groups' WHEN (PTRX_USERGROUP.GROUPORIGINTYPE = 1) THEN 'AD User Groups' ELSE 'PMP User Groups' END AS GROUPTYPENAME
        CaseExpression groupTypeNameCase = new CaseExpression("GROUPTYPENAME");
            //Criteria
            Column grouporigintype1 = Column.getColumn( "PTRX_USERGROUP", "GROUPORIGINTYPE" );
            // Origin types 2, 3 and 1 get their own labels. Any other value, including null, falls
            // to the ELSE label. Labels are resolved here, when the query is built, not when it
            // runs.
            Criteria ldapCriteria = new Criteria( grouporigintype1, 2, 0 );
        groupTypeNameCase.addWhen(ldapCriteria,I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.LDAPUserGroups")); 
        	Column grouporigintype2 = Column.getColumn( "PTRX_USERGROUP", "GROUPORIGINTYPE" ); 
            Criteria azureCriteria = new Criteria( grouporigintype2, 3, 0 );
        groupTypeNameCase.addWhen(azureCriteria,I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.AzureADUserGroups"));
					Column grouporigintype3 = Column.getColumn( "PTRX_USERGROUP", "GROUPORIGINTYPE" ); 
					Criteria adCriteria = new Criteria( grouporigintype3, 1, 0 );
				groupTypeNameCase.addWhen(adCriteria,I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.ADUserGroups"));
					//ELSE
				groupTypeNameCase.elseVal(I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.PMPuserGroups"));
		mainViewQuery.addSelectColumn(groupTypeNameCase);

            return mainViewQuery;
        }
        catch(Exception exception) {
            LOGGER.log(Level.SEVERE,"Exception occurred at getUserGroupListTableSQLQuery(): ",exception.getMessage()); 
            return null;
        }
    }
}
