/*
 * Builds, without running it, a query for the user list page that joins each AaaUser to its login,
 * details, account, role, translated role name and contact rows. It selects display columns plus a
 * computed USERVIEWSTATUS flag, and keeps only role translations for the requested language. The
 * flag is a CASE expression whose condition nests three correlated subqueries over the
 * notify-to-users, resource group notify status and mail notification type tables. Explicitly
 * selected user IDs can widen that condition and deselected IDs narrow it. The single static
 * method holds no state, and any exception while building is logged and turns into a null return,
 * so callers must check for null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to get user list page info
 */
public class UserListTableQuery {

    private static final Logger LOGGER = Logger.getLogger(UserListTableQuery.class.getName());
    /**
     * Replaces the caller's resource group ID when the notification type is an audit type; it is
     * passed unchanged as the RESOURCEGROUP_ID comparison value.
     */
    private static final String AUDIT_TAB_GROUP_ID = "1";
    /**
     * One of the two action types that trigger the group ID override; the other, CIEM_AUDIT, is
     * written inline in the check below.
     */
    private static final String AUDIT_TAB_ACTION_TYPE_NAME = "RESOURCE_AUDIT";

    /***
     * Method to get SQL Query for User list Display
     *
     * @param selectUserArr        - selected user's
     * @param deselectUserArr      -  deselected user's
     * @param notificationType     - ACTION_TYPE
     * @param resourceGroupId      -  resource group id
     * @param languageId          - languageId
     * @return selectQuery
     */

    public static SelectQuery getUserListTableSQLQuery(String[] selectUserArr, String[] deselectUserArr, String notificationType, String resourceGroupId,Long languageId){
        // The escaped value is what both audit-type checks and the ACTION_TYPE criterion further
        // down see. A null type skips the first check through the explicit null test, and skips
        // the second because the constant is the receiver of equals.
        notificationType = ClientUtil.checkAndEscapeSQLValueString(notificationType);
        //Value passed for the AuditTab
        if ( (notificationType != null && notificationType.equals(AUDIT_TAB_ACTION_TYPE_NAME)) || "CIEM_AUDIT".equals(notificationType)) {
            // For RESOURCE_AUDIT or CIEM_AUDIT the caller's group is discarded: type
            // RESOURCE_AUDIT with group 57 still filters the status subquery on group 1.
            resourceGroupId = AUDIT_TAB_GROUP_ID;
        }

        // Everything that can fail, including parsing the selected and deselected IDs, sits inside
        // this try. A failure is logged and the method falls through to return null instead of
        // throwing.
        try {
            // AaaUser is the driving table and is repeated as the left table of every join below.
            // The criteria walk user to login to account to authorized role to role to language
            // mapping, with user details and contact info hanging off the user.
            SelectQuery userListQuery = new SelectQueryImpl(new Table("AaaUser", "AaaUser"));
            //Join part

            //join between user and login
            Column userId = Column.getColumn("AaaUser", "USER_ID");
            Column loginUserId = Column.getColumn("AaaLogin", "USER_ID");
            Criteria userLoginCriteria = new Criteria(userId, loginUserId, 0);
            Join userLoginJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaLogin", "AaaLogin"), userLoginCriteria, 2);
            userListQuery.addJoin(userLoginJoin);

            //join between user and user details
            Column userIdForDetails = Column.getColumn("AaaUser", "USER_ID");
            Column userid = Column.getColumn("Ptrx_UserDetails", "USERID");
            Criteria userDetailsCriteria = new Criteria(userIdForDetails, userid, 0);
            Join userDetailsJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_UserDetails", "Ptrx_UserDetails"), userDetailsCriteria, 2);
            userListQuery.addJoin(userDetailsJoin);

            //join between loginid and account
            Column loginId = Column.getColumn("AaaAccount", "LOGIN_ID");
            Column loginTableLoginId = Column.getColumn("AaaLogin", "LOGIN_ID");
            Criteria accountLoginCriteria = new Criteria(loginId, loginTableLoginId, 0);
            // The criterion links AaaAccount to AaaLogin rather than to AaaUser, so the account is
            // reached through the login joined just above.
            Join accountLoginJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaAccount", "AaaAccount"), accountLoginCriteria, 2);
            userListQuery.addJoin(accountLoginJoin);

            //join between account and authroizedRole
            Column accountId = Column.getColumn("AaaAccount", "ACCOUNT_ID");
            Column authRoleAccountId = Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID");
            Criteria authRoleAccountCriteria = new Criteria(accountId, authRoleAccountId, 0);
            // A user with several authorized roles yields one row per role, each with its own
            // ROLENAME and ROLEDISPLAYNAME.
            Join authRoleAccountJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), authRoleAccountCriteria, 2);
            userListQuery.addJoin(authRoleAccountJoin);

            //join between authorized and role
            Column roleId = Column.getColumn("AaaAuthorizedRole", "ROLE_ID");
            Column roleTableRoleId = Column.getColumn("AaaRole", "ROLE_ID");
            Criteria roleCriteria = new Criteria(roleId, roleTableRoleId, 0);
            Join roleJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaRole", "AaaRole"), roleCriteria, 2);
            userListQuery.addJoin(roleJoin);

            //join between Role and Base Language
            Column name = Column.getColumn("AaaRole", "NAME");
            Column baselanguage = Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE");
            Criteria baseLanguageCriteria = new Criteria(name, baselanguage, 0);
            // Matching the role NAME to BASELANGUAGE makes ROLEDISPLAYNAME the mapped role text;
            // the LANGUAGEID filter at the end picks one language's mapping.
            Join baseLanguageJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), baseLanguageCriteria, 2);
            userListQuery.addJoin(baseLanguageJoin);

            //join between user and user contact info
            Column userIdForContact = Column.getColumn("AaaUser", "USER_ID");
            Column contactUserId = Column.getColumn("AaaUserContactInfo", "USER_ID");
            Criteria contactUserCriteria = new Criteria(userIdForContact, contactUserId, 0);
            Join contactUserJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), contactUserCriteria, 2);
            userListQuery.addJoin(contactUserJoin);

            //join between contact info and user contact info
            Column contactinfoId = Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID");
            Column contactInfoTableId = Column.getColumn("AaaContactInfo", "CONTACTINFO_ID");
            Criteria contactInfoCriteria = new Criteria(contactinfoId, contactInfoTableId, 0);
            // A user with two contact info rows gets two rows that differ only in EMAILID.
            Join contactInfoJoin = new Join(new Table("AaaUser", "AaaUser"), new Table("AaaContactInfo", "AaaContactInfo"), contactInfoCriteria, 2);
            userListQuery.addJoin(contactInfoJoin);

            //columns
            userListQuery.setDistinct(true);
            // column - Full name
            Column firstName = Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME");
            userListQuery.addSelectColumn(firstName);

            Column middleName = Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME");
            userListQuery.addSelectColumn(middleName);

            Column lastName = Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME");
            userListQuery.addSelectColumn(lastName);

            //column - Description
            Column description = Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION");
            userListQuery.addSelectColumn(description);

            //column - login user id
            Column loginUserIdColumn = Column.getColumn("AaaLogin", "USER_ID", "USER_ID");
            // This is the same AaaLogin USER_ID that the USERVIEWSTATUS condition tests, so the
            // flag always describes the ID shown in this column.
            userListQuery.addSelectColumn(loginUserIdColumn);

            // Column - Login Name
            Column loginName = Column.getColumn("AaaLogin", "NAME", "LOGINNAME");
            userListQuery.addSelectColumn(loginName);

            //Column - role Name
            Column roleName = Column.getColumn("AaaRole", "NAME", "ROLENAME");
            userListQuery.addSelectColumn(roleName);

            //Column - user role
            Column roleDisplayName = Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME");
            userListQuery.addSelectColumn(roleDisplayName);

            //Coulmn - domain Name
            Column domainname = Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME");
            userListQuery.addSelectColumn(domainname);

            //column - Department
            Column dept = Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPT");
            userListQuery.addSelectColumn(dept);

            //column - location
            Column location = Column.getColumn("Ptrx_UserDetails", "LOCATION", "LOCATION");
            userListQuery.addSelectColumn(location);

            // Column - E-mail id
            Column emailid = Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID");
            userListQuery.addSelectColumn(emailid);

            //column -- USERVIEWSTATUS
            CaseExpression userViewStatusCase = new CaseExpression("USERVIEWSTATUS");

            Column loginUserIdForStatus = Column.getColumn("AaaLogin", "USER_ID");

            // This is the outermost subquery: the USER_IDs of PTRX_NOTIFYTOUSERS rows whose notify
            // type passes the status test, which the login USER_ID is tested against.
            SelectQuery notifyUsersQuery = new SelectQueryImpl(
                    new Table("PTRX_NOTIFYTOUSERS", "PTRX_NOTIFYTOUSERS")
            );
            Column notifyUserId = Column.getColumn("PTRX_NOTIFYTOUSERS", "USER_ID");
            notifyUsersQuery.addSelectColumn(notifyUserId);

            // The middle subquery selects only a constant, so its parent's comparison with the
            // array {1} depends on whether this subquery yields a row.
            SelectQuery resGroupStatusQuery = new SelectQueryImpl(
                    new Table("PTRX_RESGRPNOTIFYSTATUS", "PTRX_RESGRPNOTIFYSTATUS")
            );
            // The DUMMY_COL column built with argument 1 is the subquery's only output. Its BIGINT
            // data type and type code line up with the long array {1} it is compared with.
            Column resGroupDummyColumn = Column.createFunction("DUMMY_COL", new Object[] {1});
            resGroupDummyColumn.setDataType("BIGINT");
            resGroupDummyColumn.setType(-5);
            resGroupStatusQuery.addSelectColumn(resGroupDummyColumn);

            // The innermost subquery is built the same way as the middle one.
            SelectQuery mailTypeQuery = new SelectQueryImpl(
                    new Table("PTRX_MAILNOTIFICATIONTYPE", "PTRX_MAILNOTIFICATIONTYPE")
            );
            Column mailDummyColumn = Column.createFunction("DUMMY_COL", new Object[] {1});
            mailDummyColumn.setDataType("BIGINT");
            mailDummyColumn.setType(-5);
            mailTypeQuery.addSelectColumn(mailDummyColumn);

            Column actionType = Column.getColumn("PTRX_MAILNOTIFICATIONTYPE","ACTION_TYPE");
            // This is where the escaped notificationType enters the query; a null type is passed
            // through as the comparison value.
            Criteria actionTypeCriteria = new Criteria(actionType,notificationType,0);
            Column resGroupActionId = Column.getColumn("PTRX_RESGRPNOTIFYSTATUS", "ACTION_ID");
            Column mailTypeActionId = Column.getColumn("PTRX_MAILNOTIFICATIONTYPE", "ACTION_ID");
            // PTRX_RESGRPNOTIFYSTATUS is not in this subquery's FROM, so this ACTION_ID refers to
            // the enclosing status row being tested.
            Criteria actionIdCriteria = new Criteria(resGroupActionId,mailTypeActionId,0);

            mailTypeQuery.setCriteria(actionTypeCriteria.and(actionIdCriteria));

            // Wrapping the innermost subquery as a column lets it appear inside a criterion of the
            // middle subquery.
            Column mailTypeDerivedColumn = new DerivedColumn("DerivedColAlias", mailTypeQuery);
            mailTypeDerivedColumn.setDataType("BIGINT");
            mailTypeDerivedColumn.setType(-5);
            Criteria mailTypeExistsCriteria = new Criteria(mailTypeDerivedColumn, new long[] {1}, 8);

            Column resourcegroupId = Column.getColumn("PTRX_RESGRPNOTIFYSTATUS", "RESOURCEGROUP_ID");
            Criteria resourceGroupCriteria = new Criteria(resourcegroupId, resourceGroupId, 0);

            Column notifyResourceNotifyTypeId = Column.getColumn("PTRX_NOTIFYTOUSERS", "RESOURCENOTIFYTYPE_ID");
            Column resGroupResourceNotifyTypeId = Column.getColumn("PTRX_RESGRPNOTIFYSTATUS", "RESOURCENOTIFYTYPE_ID");
            // Correlates the middle subquery with the outer PTRX_NOTIFYTOUSERS row. Without it,
            // any status row in the group would satisfy every notify-to-users row, regardless of
            // notify type.
            Criteria resourceNotifyTypeCriteria = new Criteria(notifyResourceNotifyTypeId, resGroupResourceNotifyTypeId, 0);

            // Three conditions are joined with AND: the mail-type test, the group ID and the
            // notify-type correlation.
            resGroupStatusQuery.setCriteria(mailTypeExistsCriteria.and(resourceGroupCriteria).and(resourceNotifyTypeCriteria));
            Column resGroupDerivedColumn = new DerivedColumn("DerivedColAlias1", resGroupStatusQuery);
            resGroupDerivedColumn.setDataType("BIGINT");
            resGroupDerivedColumn.setType(-5);
            Criteria resGroupExistsCriteria = new Criteria(resGroupDerivedColumn, new long[] {1}, 8);

            notifyUsersQuery.setCriteria(resGroupExistsCriteria);
            // This subquery is aliased USERVIEWSTATUS like the case expression, but it is used
            // only inside the criterion below and is never added as a select column.
            Column userviewstatus = new DerivedColumn("USERVIEWSTATUS", notifyUsersQuery);

            // The base condition of the flag tests the login USER_ID against the notify-to-users
            // subquery result.
            Criteria userStatusCriteria = new Criteria(loginUserIdForStatus, userviewstatus, 8);
            Column selectionUserId = Column.getColumn("AaaLogin", "USER_ID");

            Criteria userSelectCriteria = userStatusCriteria;
            // Selected IDs widen the condition with OR, so a listed user is flagged even without a
            // notification row. A null or empty array leaves the condition unchanged.
            if (selectUserArr != null && selectUserArr.length != 0) {
                // Long.parseLong throws on a null, blank or non-numeric entry; that lands in the
                // catch block and the whole method returns null.
                userSelectCriteria = userSelectCriteria.or(new Criteria(selectionUserId,
                        Arrays.stream(selectUserArr).mapToLong(Long::parseLong).toArray(), 8));
            }
            // This excludes the deselected users and is ANDed on. A user must be notified or in the
            // selected list, and not in the deselected list, for the case to hold.
            if (deselectUserArr != null && deselectUserArr.length != 0) {
                // The AND wraps everything built so far, so deselection wins over selection: ID 42
                // in both arrays gives 'false'.
                userSelectCriteria = userSelectCriteria.and(new Criteria(selectionUserId,
                        Arrays.stream(deselectUserArr).mapToLong(Long::parseLong).toArray(), 9));
            }

            // The flag values are the strings 'true' and 'false', not booleans.
            userViewStatusCase.addWhen(userSelectCriteria, "true");

            userViewStatusCase.elseVal("false");
            userListQuery.addSelectColumn(userViewStatusCase);

            // LANGUAGEID is the outer query's only filter. The USERVIEWSTATUS condition changes
            // the flag only, never which users are returned.
            Column languageid = Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID");
            Criteria languageCriteria = new Criteria(languageid, languageId, 0);

            userListQuery.setCriteria(languageCriteria);

            return userListQuery;
        } catch (Exception exception) {
            // Only the exception message is passed with the log text; the method then returns null
            // instead of rethrowing.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUserListTableSQLQuery(): ", exception.getMessage());
        }
        return null;
    }

}
