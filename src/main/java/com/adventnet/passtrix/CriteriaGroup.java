/*
 * Runs a resource search built from conditions the user enters, and renders the matching resources
 * as an HTML table inside a dialog fragment. getSearchResult wraps the table that
 * getCriteriaGroupSearchResult produces. That method reads COUNT numbered condition/operator/value
 * request parameters and turns each into a Criteria through getTableColumn and
 * constructCriteriaGroupCriteriaTemp. It then restricts an inner per-user query by resource owner
 * and selects distinct rows from it as a derived table. getTableName and
 * constructCriteriaGroupCriteria build the same kind of filter as raw SQL text instead of query
 * objects. The only state shared between methods is the logger and the database-type flag read
 * from PersistenceHandler.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class CriteriaGroup {

    /**
     * Used only to record a failed search query at INFO level, so a failure still produces a table
     * with the no-resources row instead of an error.
     */
    private static Logger log= Logger.getLogger(CriteriaGroup.class.getName());

    /**
     * Returns markup that is inserted directly into the search dialog. A leading script runs the
     * client response handler and resets the search label. Next comes the result table in a div,
     * then an OK button, and last a script that resizes that div to fit the screen.
     */
    public static String getSearchResult(HttpServletRequest request) throws Exception {

        // Each inline script carries the per-request nonce, so a content security policy that
        // requires nonces will still run it.
        String result = "<script nonce='" + PMPSecurityUtil.getNonceValue(request) + "'>handleHttpSearchResponse();jQuery('#searchText').html('"
                + I18NUserUtil.getMsg("jsp.EditCriteriaGroup.Search") + "');</script>";
        result = result + "<div id=\"searchResultDiv\" class=\"marb10\" >" + "<br>"
                + getCriteriaGroupSearchResult(request) + "</div>";
        // The double-brace action text is written out as-is for the client-side template to bind.
        // Server code does not interpret it.
        result += "<div align=\"center\" style=\"width:100%\">"
                + "<button {{action \"close\"}} class=\"uni_button\"><span><em>" + I18NUserUtil.getMsg("jsp.IntegrityCheck.Ok") + "</em></span></button>"
                + "</div>";
        // Placed after the table markup so the resize measures the div once its rows are present.
        result += "<script nonce='" + PMPSecurityUtil.getNonceValue(request) + "'>resizeDialogToFitInScreen('searchResultDiv');</script>";
        return result;
    }

    /**
     * Builds the result table rows from the numbered request parameters. Each condition becomes a
     * Criteria, and the conditions are joined with one shared AND/OR choice. If no condition is
     * usable, no query runs and only the no-resources row is emitted.
     */
    private static String getCriteriaGroupSearchResult(HttpServletRequest request) throws Exception {

        // The opening table markup comes from a message key rather than a literal, so the table
        // attributes live in the message bundle.
        StringBuilder htmlResult = new StringBuilder(
                I18NUserUtil.getMsg("java.CriteriaGroup.table_width100_border0_aligncenter_cellspacing0"));
        String gid = request.getParameter("GROUPID");
        Long uid = PersistenceHandler.getUserId(request);
        String andor = request.getParameter("ANDOR");
        // Any ANDOR value other than exactly "or", including a missing one, falls back to AND. The
        // surrounding spaces matter because constructCriteriaGroupCriteriaTemp compares against "
        // AND " and " OR " exactly.
        if ("or".equals(andor)) {
            andor = " OR ";
        } else {
            andor = " AND ";
        }
        SelectQuery masterQuery = null;
        // Inner query for the current user. It becomes the derived table that the outer query
        // filters, and owner restrictions are set on it rather than on the outer query.
        SelectQuery sq = SPMPConstantsQuery.getPgsqlAddEditCriteriaGroupQuery(uid);
        Criteria c1 = null;
        // A missing or non-numeric COUNT throws here, before the try block, so the exception
        // reaches the caller instead of being logged.
        long count = Integer.parseInt(request.getParameter("COUNT"));

        // Parameters are numbered from 1 through COUNT inclusive. For example, COUNT=2 reads
        // condition_1, operator_1, value_1 and then condition_2, operator_2, value_2.
        for (long i = 1; i <= count; i++) {
            String name = request.getParameter("condition_" + i);
            String condition = PMPUtils.isValidOperatorValue(request.getParameter("operator_" + i));
            String value = request.getParameter("value_" + i);
            // Rows still set to the CHOOSE placeholder (compared case-insensitively), and rows
            // with no value parameter, are skipped and add nothing to the filter.
            if (!"CHOOSE".equalsIgnoreCase(name) && value != null) {
                // Each new condition is combined with the criteria accumulated so far. With three
                // rows and AND, the result is (c3 AND (c2 AND c1)).
                c1 = constructCriteriaGroupCriteriaTemp(c1, andor, condition, name, getTableColumn(name, false, null), value);
            }
        }
        int rowcount = 0;
        // The query helper and the DataSet below are both opened in try-with-resources, so they
        // are closed even when the query or the row rendering throws.
        try (SelectQueryUtil SQueryUtil = new SelectQueryUtil()) {
            // Without any usable condition the query is skipped entirely, rowcount stays 0, and
            // the no-resources row is appended.
            if (c1 != null) {
                // When editing an existing group, the visible resources are limited to the owners
                // returned by getCriteriaGroupOwners, given the group's owner, the super admins
                // and the resource owners.
                if (gid != null) {
                    Long owner = PMPUtils.getGroupOwnerID(Long.parseLong(gid));
                    ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
                    ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
                    ArrayList<Long> userlist = ResourceTabHandler.getCriteriaGroupOwners(owner, Long.parseLong(gid), superAdmins,
                            technicians);

                    // A null owner list leaves the inner query without an owner restriction.
                    if (userlist != null) {
                        sq.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userlist.toArray(new Long[0]), 8));
                    }

                } else if (!ResourceUtils.isSuperAdmin(uid.longValue())) {
                    // For a new group, a user who is not a super admin sees only resources owned
                    // by their own user id. A super admin gets no owner restriction.
                    sq.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), uid, 0));
                }
                String tablename = "ResourceViewTable";
                // Wrapping the inner query as a derived table lets the outer query apply the
                // user's conditions and DISTINCT to the rows the inner query already produced.
                DerivedTable innerJoin = new DerivedTable(tablename, sq);
                masterQuery = new SelectQueryImpl(innerJoin);
                // DISTINCT removes repeated rows that the inner query can yield for one resource.
                masterQuery.setDistinct(true);
                masterQuery.addSelectColumn(Column.getColumn(tablename, "RESOURCEID"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "RESOURCENAME"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "RESOURCEDESC"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "DOMAINNAME"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "IPADDRESS"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_LONG1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_LONG2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_LONG3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_LONG4"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR4"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR5"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR6"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR7"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR8"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_CHAR9"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_SCHAR1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_SCHAR2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_SCHAR3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_DATE1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_DATE2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_DATE3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_DATE4"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_FILE1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_FILE2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_FILE3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "UDF_FILE4"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "DEPT"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "LOCATION"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "RESOURCEURL"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "OSID"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "OPERATINGSYSTEM"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "ICON"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "PTRX_LNAME"));
                // A1 through A24 are the account custom-field columns. getTableColumn maps
                // COLUMN_CHAR1-9, LONG1-4, DATE1-4, SCHAR1-3 and FILE1-4 onto these columns in
                // that order.
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A1"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A2"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A3"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A4"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A5"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A6"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A7"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A8"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A9"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A10"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A11"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A12"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A13"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A14"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A15"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A16"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A17"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A18"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A19"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A20"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A21"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A22"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A23"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "A24"));
                masterQuery.addSelectColumn(Column.getColumn(tablename, "PTRX_NOTES"));
                // The user's conditions filter the outer query only, after the owner restriction
                // has been applied inside the derived table.
                masterQuery.setCriteria(c1);
                masterQuery.addSortColumn(new SortColumn(Column.getColumn(tablename, "RESOURCENAME"), true, false, null));
                try (DataSet dspeople = SQueryUtil.execute(masterQuery)) {
                    while (dspeople.next()) {
                        String loginname = dspeople.getString("PTRX_LNAME");
                        // A login name that arrives as the literal text "null" is shown as an
                        // empty cell.
                        if ("null".equals(loginname)) {
                            loginname = "";
                        }
                        String resname = dspeople.getString("RESOURCENAME");
                        String dnsname = dspeople.getString("IPADDRESS");
                        String department = dspeople.getString("DEPT");
                        String location = dspeople.getString("LOCATION");
                        String ostype = dspeople.getString("OPERATINGSYSTEM");
                        // Six cells per row, each HTML-encoded. The count matches the colspan=6 of
                        // the no-resources row below.
                        htmlResult.append("<tr class=datarow>").append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(resname))
                                .append("</td> ").append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(dnsname)).append("</td>")
                                .append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(loginname)).append("</td>")
                                .append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(ostype)).append("</td>")
                                .append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(department)).append("</td>")
                                .append("<td class=textrow>&nbsp;").append(PasstrixliteUtil.encodeHTML(location)).append("</td> ").append("</tr>");
                        // Counted only after a row is fully appended. If the query fails partway,
                        // the rows already written stay in the table and the no-resources row is
                        // skipped.
                        rowcount++;
                    }
                }
            }
        } catch (Exception e) {
            // Any query or rendering failure is logged and swallowed, so the caller always
            // receives a closed table.
            log.log(Level.INFO,e.getMessage());
        }
        if (rowcount == 0) {
            htmlResult.append("<tr><td height=40 colspan=6 >&nbsp;&nbsp;")
                    .append(I18NUserUtil.getMsg("java.CriteriaGroup.No_Resources")).append("</td></tr>");
        }
        htmlResult.append("</table>");
        return htmlResult.toString();
    }

    /**
     * Same as the two-argument form with unqualified column names.
     */
    public static String getTableName(String key) {
        return getTableName(key, false);
    }

    /**
     * Returns a raw SQL expression for the search field that getRealColumnName derives from key.
     * Text columns are wrapped in upper(...) so comparisons ignore case. On PostgreSQL,
     * identifiers are double-quoted. Keys that match nothing return an empty string.
     */
    public static String getTableName(String key, boolean realTableNameWithColumnName) {
        String name = PasswordViewHandler.getRealColumnName(key);
        String sqlcol = "";

        // Each built-in field is resolved in three steps: a default form, a PostgreSQL quoted
        // form, and, when realTableNameWithColumnName is true, a table-qualified form that takes
        // precedence over both.
        if (name.equals("RESOURCENAME")) {
            sqlcol = "upper(cast(RESOURCENAME as char))";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"RESOURCENAME\")";
            }
            // The qualified form is not quoted, even on PostgreSQL, because it is assigned last.
            if (realTableNameWithColumnName) {
                sqlcol = "upper(Ptrx_Resource.RESOURCENAME)";
            }
        } else if (name.equals("RESOURCEDESC")) {
            sqlcol = "upper(RESOURCEDESC)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"RESOURCEDESC\")";
            }
            if (realTableNameWithColumnName) {
                sqlcol = "upper(Ptrx_Resource.RESOURCEDESC)";
            }
        } else if (name.equals("IPADDRESS")) {
            sqlcol = "upper(IPADDRESS)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"IPADDRESS\")";
            }
            if (realTableNameWithColumnName) {
                sqlcol = "upper(Ptrx_Resource.IPADDRESS)";
            }
        } else if (name.equals("LOGINNAME")) {
            // LOGINNAME, DEPARTMENT and LOCATION have no table-qualified form, so they stay
            // unqualified whatever the flag says.
            sqlcol = "upper(cast(PTRX_LNAME as char))";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"PTRX_LNAME\")";
            }
        } else if (name.equals("OPERATINGSYSTEM")) {
            sqlcol = "upper(OPERATINGSYSTEM)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"OPERATINGSYSTEM\")";
            }
            if (realTableNameWithColumnName) {
                sqlcol = "upper(Ptrx_ResourceSystem.OPERATINGSYSTEM)";
            }
        } else if (name.equals("DEPARTMENT")) {
            sqlcol = "upper(DEPT)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"DEPT\")";
            }
        } else if (name.equals("LOCATION")) {
            sqlcol = "upper(LOCATION)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"LOCATION\")";
            }
        } else if (name.equals("DOMAINNAME")) {
            sqlcol = "upper(DOMAINNAME)";
            if (PersistenceHandler.isPGSQL) {
                sqlcol = "upper(\"DOMAINNAME\")";
            }
            if (realTableNameWithColumnName) {
                sqlcol = "upper(Ptrx_Resource.DOMAINNAME)";
            }
        } else {
            // For custom fields, PasswordViewHandler.getTableName(key) returns a prefix string
            // that is compared below to tell resource fields from account fields.
            sqlcol = PasswordViewHandler.getTableName(key);
            if (sqlcol.equals("UPPER(Ptrx_Resource") || sqlcol.equals("(Ptrx_Resource")) {
                // Resource custom fields map by index onto UDF_* columns. For example,
                // COLUMN_CHAR3 becomes upper(UDF_CHAR3), or upper("UDF_CHAR3") on PostgreSQL.
                for (int i = 1; i <= 9; i++) {
                    if (name.equals("COLUMN_CHAR" + i)) {
                        sqlcol = "upper(UDF_CHAR" + i + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(\"UDF_CHAR" + i + "\")";
                        }
                    }
                }
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_LONG" + i)) {
                        // Numeric columns are wrapped in parentheses rather than upper(...)
                        // because no case folding is needed.
                        sqlcol = "(UDF_LONG" + i + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "(\"UDF_LONG" + i + "\")";
                        }
                    }
                }
                // Dates are turned into MM/DD/YYYY text before upper-casing, so they can be
                // matched against typed text. FORMAT is used by default and TO_CHAR on PostgreSQL.
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_DATE" + i)) {
                        sqlcol = "upper(FORMAT(UDF_DATE" + i + ",'MM/dd/yyyy'))";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(TO_CHAR(\"UDF_DATE" + i + "\",'MM/DD/YYYY'))";
                        }
                    }
                }
                for (int i = 1; i <= 3; i++) {
                    if (name.equals("COLUMN_SCHAR" + i)) {
                        sqlcol = "upper(UDF_SCHAR" + i + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(\"UDF_SCHAR" + i + "\")";
                        }
                    }
                }
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_FILE" + i)) {
                        sqlcol = "upper(UDF_FILE" + i + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(\"UDF_FILE" + i + "\")";
                        }
                    }
                }
            } else if (sqlcol.equals("UPPER(Ptrx_Account") || sqlcol.equals("(Ptrx_Account")) {
                // Account custom fields share one sequence A1..A24, and j counts through all five
                // groups in order. COLUMN_CHAR1-9 map to A1-A9, LONG1-4 to A10-A13, DATE1-4 to
                // A14-A17, SCHAR1-3 to A18-A20, and FILE1-4 to A21-A24.
                int j = 1;
                for (int i = 1; i <= 9; i++) {
                    if (name.equals("COLUMN_CHAR" + i)) {
                        sqlcol = "upper(A" + j + ")";
                        if (PersistenceHandler.isPGSQL) {
                            // Here i and j are equal in the first group, so using i gives the same
                            // column as the non-PostgreSQL form.
                            sqlcol = "upper(\"A" + i + "\")";
                        }
                    }
                    j++;
                }
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_LONG" + i)) {
                        // Worked example: COLUMN_LONG2 is reached after nine CHAR steps and one
                        // LONG step, so j is 11 and the result is (A11), or ("A11") on PostgreSQL.
                        sqlcol = "(A" + j + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "(\"A" + j + "\")";
                        }
                    }
                    j++;
                }
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_DATE" + i)) {
                        sqlcol = "upper(FORMAT(A" + j + ",'MM/dd/yyyy'))";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(TO_CHAR(\"A" + j + "\",'MM/DD/YYYY'))";
                        }
                    }
                    j++;
                }
                for (int i = 1; i <= 3; i++) {
                    if (name.equals("COLUMN_SCHAR" + i)) {
                        sqlcol = "upper(A" + j + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(\"A" + j + "\")";
                        }
                    }
                    j++;
                }
                for (int i = 1; i <= 4; i++) {
                    if (name.equals("COLUMN_FILE" + i)) {
                        sqlcol = "upper(A" + j + ")";
                        if (PersistenceHandler.isPGSQL) {
                            sqlcol = "upper(\"A" + j + "\")";
                        }
                    }
                    j++;
                }
            } else {
                // A prefix that belongs to neither table yields an empty expression.
                sqlcol = "";
            }
        }
        return sqlcol;
    }

    /**
     * Turns a "table@column" key into a query Column. Text columns are wrapped in UPPER, and
     * custom-field keys are mapped to real column names. aliasName replaces the table part of the
     * key. original switches some resource columns back to their base tables. A key without "@"
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Column getTableColumn(String key, boolean original, String aliasName) {
        String name = key.split("@")[0];
        String tableName = aliasName != null ? aliasName : name;
        String columnname = key.split("@")[1];
        // Default result: the column exactly as named in the key. It is kept for keys that no case
        // or loop below matches.
        Column sqlcol = new Column(tableName, columnname);
        switch (columnname) {
            case "RESOURCENAME":
            case "RESOURCEDESC":
            case "IPADDRESS":
            case "DOMAINNAME":
                // There is no break here on purpose. These four columns fall through to the
                // LOCATION case, which wraps the column in UPPER, after optionally pointing it at
                // Ptrx_Resource.
                if (original) {
                    tableName = "Ptrx_Resource";
                }
            // LOCATION itself never changes table, even when original is true.
            case "LOCATION":
                sqlcol = Column.createFunction("UPPER",
                        new Object[]{Column.getColumn(tableName, columnname)});
                sqlcol.setType(1);
                break;
            case "OPERATINGSYSTEM":
                if (original) {
                    tableName = "Ptrx_ResourceSystem";
                }
                sqlcol = Column.createFunction("UPPER",
                        new Object[]{Column.getColumn(tableName, columnname)});
                sqlcol.setType(1);
                break;
            // The field names LOGINNAME and DEPARTMENT differ from their column names, PTRX_LNAME
            // and DEPT.
            case "LOGINNAME":
                sqlcol = Column.createFunction("UPPER",
                        new Object[]{Column.getColumn(tableName, "PTRX_LNAME")});
                sqlcol.setType(1);
                break;
            case "DEPARTMENT":
                sqlcol = Column.createFunction("UPPER",
                        new Object[]{Column.getColumn(tableName, "DEPT")});
                sqlcol.setType(1);
                break;
            // Custom fields are mapped only when the table part is exactly Ptrx_Resource or
            // Ptrx_Account. The lookup uses name even when an alias is given, while the returned
            // column uses the alias.
            default:
                if ("Ptrx_Resource".equals(name)) {
                    for (int i = 1; i <= 9; i++) {
                        if (("COLUMN_CHAR" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "UDF_CHAR" + i)});
                            sqlcol.setType(1);
                        }
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_LONG" + i).equals(columnname)) {
                            // Numeric custom columns are returned bare, with a numeric type
                            // instead of the text type given to the UPPER expressions.
                            sqlcol = Column.getColumn(tableName, "UDF_LONG" + i);
                            sqlcol.setType(-5);
                        }
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_DATE" + i).equals(columnname)) {
                            // The database date function differs by platform: FORMAT with
                            // MM/dd/yyyy by default, TO_CHAR with MM/DD/YYYY on PostgreSQL. Either
                            // way the date is compared as upper-cased text.
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.createFunction("FORMAT",
                                        new Object[]{Column.getColumn(tableName, "UDF_DATE" + i), "MM/dd/yyyy"})});
                            if (PersistenceHandler.isPGSQL) {
                                sqlcol = Column.createFunction("UPPER",
                                        new Object[]{Column.createFunction("TO_CHAR",
                                            new Object[]{Column.getColumn(tableName, "UDF_DATE" + i),
                                                "MM/DD/YYYY"})});
                            }
                            sqlcol.setType(1);
                        }
                    }
                    for (int i = 1; i <= 3; i++) {
                        if (("COLUMN_SCHAR" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "UDF_SCHAR" + i)});
                            sqlcol.setType(1);
                        }
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_FILE" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "UDF_FILE" + i)});
                            sqlcol.setType(1);
                        }
                    }
                }
                if ("Ptrx_Account".equals(name)) {
                    // counter advances on every iteration of every loop, not only on matches. This
                    // keeps the A-column numbering continuous: for example, COLUMN_DATE1 lands on
                    // A14 and COLUMN_FILE4 on A24.
                    int counter = 1;
                    for (int i = 1; i <= 9; i++) {
                        if (("COLUMN_CHAR" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "A" + counter)});
                            sqlcol.setType(1);
                        }
                        counter++;
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_LONG" + i).equals(columnname)) {
                            sqlcol = Column.getColumn(tableName, "A" + counter);
                            sqlcol.setType(-5);
                        }
                        counter++;
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_DATE" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.createFunction("FORMAT",
                                        new Object[]{Column.getColumn(tableName, "A" + counter), "MM/dd/yyyy"})});
                            if (PersistenceHandler.isPGSQL) {
                                sqlcol = Column.createFunction("UPPER",
                                        new Object[]{Column.createFunction("TO_CHAR",
                                            new Object[]{Column.getColumn(tableName, "A" + counter),
                                                "MM/DD/YYYY"})});
                            }
                            sqlcol.setType(1);
                        }
                        counter++;
                    }
                    for (int i = 1; i <= 3; i++) {
                        if (("COLUMN_SCHAR" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "A" + counter)});
                            sqlcol.setType(1);
                        }
                        counter++;
                    }
                    for (int i = 1; i <= 4; i++) {
                        if (("COLUMN_FILE" + i).equals(columnname)) {
                            sqlcol = Column.createFunction("UPPER",
                                    new Object[]{Column.getColumn(tableName, "A" + counter)});
                            sqlcol.setType(1);
                        }
                        counter++;
                    }
                }
        }
        return sqlcol;
    }

    /**
     * Appends one condition as SQL text to previousCriteria, using andor as the joiner, and
     * returns the whole clause. Only searchField is checked against a pattern. searchKeyword is
     * the SQL expression placed on the left, typically from getTableName. The comparison operator
     * comes from PasswordViewHandler.getQueryConstantValue unless a numeric field overrides it.
     */
    public static String constructCriteriaGroupCriteria(String previousCriteria, String andor, String condition,
            String searchField, String searchKeyword, String searchValue, boolean isSearchForm) throws Exception {
        StringBuilder criteria = new StringBuilder();
        condition = PMPUtils.isValidOperatorValue(condition);
        String queryconst = PasswordViewHandler.getQueryConstantValue(condition);
        // The field name must consist only of letters, digits, underscore, dot and @. Anything
        // else rejects the whole condition with an exception.
        if (!Pattern.compile("^[A-Za-z0-9_.@]+$").matcher(searchField).find()) {
            throw new Exception("Harmful Content detected in search field name .");
        }
        // The value is escaped first. Except for EQUAL, it then has its SQL wildcard characters
        // neutralized, so the only wildcards in the final pattern are the ones added below.
        searchValue = ClientUtil.checkAndEscapeSQLValueString(searchValue);
        boolean numNotContains = false;
        if (!"EQUAL".equals(condition)) {
            searchValue = ClientUtil.checkAndReplaceSQLWildCardString(searchValue);
        }
        // Custom numeric fields are compared either as numbers or as trimmed text with LIKE,
        // depending on whether the value is numeric.
        if (searchField.startsWith("Ptrx_Resource@COLUMN_LONG") || searchField.startsWith("Ptrx_Account@COLUMN_LONG")) {
            if (MSPUtil.isNumeric(searchValue)) {
                if ("NOT_EQUAL".equals(condition)) {
                    queryconst = "!=";
                } else if ("NOT_CONTAINS".equals(condition)) {
                    numNotContains = true;
                    // For text-style matching, the cast expression moves into the operator and the
                    // keyword is blanked. For example, CONTAINS with value 42 gives "( TRIM(CAST(k
                    // AS CHAR(255))) LIKE '%42%')".
                    queryconst = "TRIM(CAST(" + searchKeyword + " AS CHAR(255))) NOT LIKE ";
                    searchKeyword = "";
                    searchValue = "'%" + searchValue + "%'";
                } else if ("CONTAINS".equals(condition)) {
                    queryconst = "TRIM(CAST(" + searchKeyword + " AS CHAR(255)))  LIKE ";
                    searchKeyword = "";
                    searchValue = "'%" + searchValue + "%'";
                } else if ("STARTS_WITH".equals(condition)) {
                    queryconst = "TRIM(CAST(" + searchKeyword + " AS CHAR(255)))  LIKE ";
                    searchKeyword = "";
                    searchValue = "'" + searchValue + "%'";
                } else if ("ENDS_WITH".equals(condition)) {
                    queryconst = "TRIM(CAST(" + searchKeyword + " AS CHAR(255)))  LIKE ";
                    searchKeyword = "";
                    searchValue = "'%" + searchValue + "'";
                } else {
                    queryconst = "=";
                }
            } else {
                // A non-numeric value for a numeric field becomes a not-null test. The operator is
                // blanked, so the clause reads "(k IS NOT NULL)".
                searchValue = "IS NOT NULL";
                queryconst = "";
            }
        } else {
            // Text fields get % wildcards according to the condition and are upper-cased on the
            // value side, to match the upper(...) column expressions. For example, STARTS_WITH ab
            // becomes UPPER('ab%').
            if (condition.equals("STARTS_WITH")) {
                searchValue += "%";
            } else if (condition.equals("ENDS_WITH")) {
                searchValue = "%" + searchValue;
            } else if (condition.equals("CONTAINS") || condition.equals("NOT_CONTAINS")) {
                searchValue = "%" + searchValue + "%";
            }
            searchValue = " UPPER('" + searchValue + "') ";
        }
        // The first condition is passed an empty previousCriteria and gets no joiner. andor must
        // carry its own surrounding spaces.
        if (!previousCriteria.equals("")) {
            criteria.append(previousCriteria);
            criteria.append(andor.toUpperCase());
        }
        criteria.append(" (");
        criteria.append(searchKeyword);
        criteria.append(" ");
        criteria.append(queryconst);
        criteria.append(" ");
        criteria.append(searchValue);
        // A not-contains test on a text field also accepts NULL columns. It is skipped for numeric
        // not-contains because the keyword there was blanked, and the OR part would have no
        // column.
        if ("NOT_CONTAINS".equals(condition) && !numNotContains) {
            criteria.append(" OR ");
            criteria.append(searchKeyword);
            criteria.append(" IS NULL");
        }
        criteria.append(") ");
        return criteria.toString();
    }

    /**
     * Object form of constructCriteriaGroupCriteria. It builds a Criteria for searchKey, which is
     * usually produced by getTableColumn, and combines it with previousCriteria using andor. andor
     * must be exactly " AND " or " OR ". Any other value returns the new condition alone and drops
     * previousCriteria.
     */
    public static Criteria constructCriteriaGroupCriteriaTemp(Criteria previousCriteria, String andor, String condition,
            String searchField, Column searchKey, String searchValue) throws Exception {
        Criteria c1 = null;
        if (!Pattern.compile("^[A-Za-z0-9_.@]+$").matcher(searchField).find()) {
            throw new Exception("Harmful Content detected in search field name .");
        }
        condition = PMPUtils.isValidOperatorValue(condition);
        // Escaping happens before the numeric test, so isNumeric sees the escaped value.
        searchValue = ClientUtil.checkAndEscapeSQLValueString(searchValue);
        if (!"EQUAL".equals(condition)) {
            searchValue = ClientUtil.checkAndReplaceSQLWildCardString(searchValue);
        }
        boolean numNotContains = false;
        if (searchField.startsWith("Ptrx_Resource@COLUMN_LONG") || searchField.startsWith("Ptrx_Account@COLUMN_LONG")) {
            if (MSPUtil.isNumeric(searchValue)) {
                if ("NOT_EQUAL".equals(condition)) {
                    c1 = new Criteria(searchKey, searchValue, 1);
                } else if ("NOT_CONTAINS".equals(condition)) {
                    numNotContains = true;
                    // For numeric fields, the contains-style conditions change the type of the
                    // passed-in searchKey Column itself before wrapping it in TRIM, and use
                    // asterisk-delimited patterns.
                    searchKey.setType(1);
                    c1 = new Criteria(Column.createFunction("TRIM", new Object[]{searchKey}), "*"
                            + searchValue + "*", 3);
                } else if ("CONTAINS".equals(condition)) {
                    searchKey.setType(1);
                    c1 = new Criteria(Column.createFunction("TRIM", new Object[]{searchKey}), "*"
                            + searchValue + "*", 2);
                } else if ("STARTS_WITH".equals(condition)) {
                    searchKey.setType(1);
                    c1 = new Criteria(Column.createFunction("TRIM", new Object[]{searchKey}), searchValue
                            + "*", 2);
                } else if ("ENDS_WITH".equals(condition)) {
                    searchKey.setType(1);
                    c1 = new Criteria(Column.createFunction("TRIM", new Object[]{searchKey}), "*"
                            + searchValue, 2);
                } else {
                    c1 = new Criteria(searchKey, searchValue, 0);
                }
            } else {
                // A non-numeric value compares the column with null instead of with the value.
                c1 = new Criteria(searchKey, null, 1);
            }
        } else {
            // For text fields, the comparator code comes from
            // PasswordViewHandler.getQueryConstant(condition). The pattern value is wrapped in an
            // UPPER function, so it folds case like the column side.
            Integer symbol = PasswordViewHandler.getQueryConstant(condition);
            Column searchCol = null;
            switch (condition) {
                case "STARTS_WITH":
                    // For example, STARTS_WITH with value ab compares searchKey against
                    // UPPER('ab%').
                    searchCol = Column.createFunction("UPPER", new Object[]{searchValue + "%"});
                    searchCol.setType(1);
                    c1 = new Criteria(searchKey, searchCol, symbol.intValue());
                    break;
                case "ENDS_WITH":
                    searchCol = Column.createFunction("UPPER", new Object[]{"%" + searchValue});
                    searchCol.setType(1);
                    c1 = new Criteria(searchKey, searchCol, symbol.intValue());
                    break;
                case "CONTAINS":
                case "NOT_CONTAINS":
                    searchCol = Column.createFunction("UPPER", new Object[]{"%" + searchValue + "%"});
                    searchCol.setType(1);
                    c1 = new Criteria(searchKey, searchCol, symbol.intValue());
                    break;
                default:
                    // EQUAL and the remaining conditions use the value without wildcards, and no
                    // type is set on the function column.
                    searchCol = Column.createFunction("UPPER", new Object[]{searchValue});
                    c1 = new Criteria(searchKey, searchCol, symbol.intValue());
                    break;
            }
        }
        // As in the string form, a text not-contains also matches rows where the column is null.
        if ("NOT_CONTAINS".equals(condition) && !numNotContains) {
            c1 = c1.or(new Criteria(searchKey, null, 0));
        }
        // The new condition becomes the left operand, with the earlier conditions on the right. A
        // null previousCriteria means this is the first condition.
        if (previousCriteria != null) {
            if (" AND ".equals(andor)) {
                c1 = c1.and(previousCriteria);
            } else if (" OR ".equals(andor)) {
                c1 = c1.or(previousCriteria);
            }
        }
        return c1;
    }
}
