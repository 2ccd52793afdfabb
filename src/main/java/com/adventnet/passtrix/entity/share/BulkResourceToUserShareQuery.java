/*
 * Builds, without running it, a distinct select over user accounts that returns each user's name,
 * description, login name, role, translated role name, domain, department, location and email.
 * Resource-share rows for a batch of resource IDs are attached through a join whose condition
 * carries the ID list. A language ID picks the role translation, and a user ID is tested in the
 * WHERE clause. Any failure while assembling the query produces a null return.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkResourceToUserShareQuery {

    private static final Logger LOGGER = Logger.getLogger(BulkResourceToUserShareQuery.class.getName());

    public static SelectQuery getBulkResourceToUserSharedTableViewSQLQuery(String[] resourceIdStringArr, String languageId, Long userId) {

        // Parsing runs before the try block, so a non-numeric entry throws NumberFormatException
        // and a null array throws NullPointerException to the caller rather than giving the null
        // return. For example, ["101","102"] becomes {101L, 102L}.
        long[] resourceIdArr = Arrays.stream(resourceIdStringArr).mapToLong(Long::parseLong).toArray();

        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaUser", "AaaUser"));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_UserDetails", "Ptrx_UserDetails"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_UserDetails", "USERID"), 0), 2));
            // This condition matches AaaAccount to AaaLogin, not to AaaUser, so it relies on the
            // AaaLogin join above. The role and language joins below chain the same way, so
            // reordering these joins leaves their conditions naming tables that are not yet
            // joined.
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            // The translated role name comes from matching the role's NAME to BASELANGUAGE. The
            // LANGUAGEID test in the WHERE clause then keeps only the translation rows for the
            // requested language.
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            // These last two joins use join type 1, while the earlier ones use 2. For
            // Ptrx_ResourceUser, the resource ID list is matched with comparator 8 inside the join
            // condition rather than in the WHERE clause.
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 1));
            query.addJoin(new Join(new Table("AaaUser", "AaaUser"), new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"),
                new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), Column.getColumn("AaaUser", "USER_ID"), 0)
                    .and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), resourceIdArr, 8)),
                1));
            // Distinct drops rows that come out identical. The share joins can produce such rows,
            // because none of their columns are selected.
            query.setDistinct(true);
            // Callers read results by these aliases, for example AaaLogin.NAME as LOGINNAME and
            // the translation as ROLEDISPLAYNAME, so renaming an alias changes the result shape.
            query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
            query.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
            query.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
            query.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USER_ID"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
            query.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPT"));
            query.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "LOCATION"));
            query.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));
            // USER_ID is compared to userId with comparator 1, and LANGUAGEID to languageId with
            // comparator 0. The two tests are ANDed, so a row must pass both.
            query.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 1).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0)));
            return query;
        } catch (Exception exception) {
            // The failure is logged at SEVERE and control falls through to return null, so callers
            // must check for null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getBulkResourceToUserSharedTableViewSQLQuery(): ", exception.getMessage());
        }
        return null;
    }
}
