/*
 * Builds the search conditions for several user-list table views before their query runs. The
 * framework calls setCriteria, which works only for three view names. It first calls
 * setFilterCriteria, which adds joins and conditions chosen by the FILTER transient state or by
 * the SELFILTER request parameter. When MSP is enabled and no MSP organization is set for the
 * current thread, it then adds a condition on AaaUser.DESCRIPTION. Last, getCustomSearchCriteria
 * passes the query's select columns to spotSearchCriteria, which adds one condition per searched
 * column from the SEARCH_COLUMN and SEARCH_VALUE parameters. The same SelectQuery object is
 * changed in place at each step, and each step ANDs its conditions onto the ones already set.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.components.filter.CSRFilterTableController;
import com.adventnet.client.components.table.web.ColumnTransformer;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table controller for user-list views; any view it does not handle, or any exception on its own
 * path, goes to the parent controller's criteria logic.
 */
public class PMPTableRetrieverAction extends CSRFilterTableController {

    /**
     * Used for exception reports and for a severe-level note each time the DESCRIPTION condition
     * is added.
     */
    private static Logger log = Logger.getLogger(PMPTableRetrieverAction.class.getName());

    /**
     * Same as calling the three-argument form with skipJoin false, so every filter branch also
     * adds its own joins.
     */
    public static SelectQuery setFilterCriteria(SelectQuery queryImpl, ViewContext viewCtx) throws DataAccessException {
        return setFilterCriteria(queryImpl, viewCtx, false);
    }

    /**
     * Changes queryImpl in place and returns that same object. Views other than the four named
     * below come back unchanged. When skipJoin is true, most filter branches add only their
     * condition, so the caller's query must already contain the tables those conditions name. The
     * ACCESSCONTROL branch adds its joins in either case. A DataAccessException from the role
     * lookup reaches the caller.
     */
    public static SelectQuery setFilterCriteria(SelectQuery queryImpl, ViewContext viewCtx, boolean skipJoin) throws DataAccessException {
        String viewName = viewCtx.getModel().getViewName();
        if (MSPUtil.isValid(viewName) && ("ACViewUserList".equals(viewName) || "UserListForRole".equals(viewName) || "SuperAdminList".equals(viewName) || "SuperAdminListReport".equals(viewName))) {
            // Outside the cloud build, the organization columns are added with the aliases ORGNAME
            // and ORGTYPE. The join starts from Ptrx_UserOrgnMapping, so the query must already
            // include that table.
            if (!StandAloneUtils.IS_CLOUD) {
                queryImpl.addJoin(new Join("Ptrx_UserOrgnMapping", "Ptrx_OrganizationDetails", new String[] {"ORGANIZATIONID"}, new String[] {"ORGANIZATIONID"}, 2));
                queryImpl.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID", "Ptrx_OrganizationDetails.ORGANIZATIONID"));
                queryImpl.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONNAME", "ORGNAME"));
                queryImpl.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGTYPE", "ORGTYPE"));
            }
            // A FILTER criteria kept in the transient state takes priority. When it is present,
            // SELFILTER is ignored and no filter-specific join is added.
            Criteria filter = (Criteria) viewCtx.getTransientState("FILTER");
            if (filter != null) {
                Criteria cr = queryImpl.getCriteria();
                // The new condition is ANDed with the existing criteria, or used alone if the
                // query has none. Every branch below uses this pattern, so earlier conditions are
                // never dropped.
                cr = (cr != null) ? cr.and(filter) : filter;
                queryImpl.setCriteria(cr);
            }
            else {
                String filterName = viewCtx.getRequest().getParameter("SELFILTER");
                // With no SELFILTER, both super-admin views fall back to "All". For SuperAdminList
                // this selects the super-admin branch below. For SuperAdminListReport, "All"
                // matches no branch, so the query keeps only the organization columns.
                if(filterName==null && ("SuperAdminList".equals(viewName) || "SuperAdminListReport".equals(viewName))){
                    filterName= "All";
                }
                if(filterName!=null){
                    // SHOW_PASSWORDS and HIDE_PASSWORDS are matched without regard to case, and
                    // every other filter name is matched exactly. A name that matches nothing
                    // leaves the criteria untouched.
                    if(( "SuperAdminList".equals(viewName) && "All".equals(filterName) ) || "Super_Admins".equals(filterName))
                    {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        Column col = new Column("Ptrx_SuperAdmin", "ISSUPERADMIN");
                        cr1 = new Criteria(col, Boolean.valueOf(true), 0);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            // Links AaaUser.USER_ID to Ptrx_SuperAdmin.USERID, so AaaUser must
                            // already be part of the query.
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_SuperAdmin", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        }
                        queryImpl.setCriteria(cr);
                    }
                    else if("SHOW_PASSWORDS".equalsIgnoreCase(filterName))
                    {
                        // This branch and the next differ only in the profile name they require.
                        // Each keeps super admins whose properties row has that profile key,
                        // reached through the chain AaaUser, then Ptrx_SuperAdmin, then
                        // Ptrx_SuperAdminProperties on PROFILE_ID.
                        Criteria criteria = queryImpl.getCriteria();
                        Criteria cr1 = new Criteria(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0);
                        cr1 = cr1.and(new Criteria(new Column("Ptrx_SuperAdminProperties", "PROFILE_KEY") , UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName(), 0));
                        criteria = ( criteria != null ) ? criteria.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_SuperAdmin", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                            queryImpl.addJoin(new Join("Ptrx_SuperAdmin", "Ptrx_SuperAdminProperties", new String[] {"PROFILE_ID"}, new String[] {"PROFILE_ID"}, 2));
                        }
                        queryImpl.setCriteria(criteria);
                    }
                    else if("HIDE_PASSWORDS".equalsIgnoreCase(filterName))
                    {
                        Criteria criteria = queryImpl.getCriteria();
                        Criteria cr1 = new Criteria(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0);
                        cr1 = cr1.and(new Criteria(new Column("Ptrx_SuperAdminProperties", "PROFILE_KEY") , UserUtil.SUPERADMINPROPERTIES.MASK_ALL_PASSWORDS.getProfileName(), 0));
                        criteria = ( criteria != null ) ? criteria.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_SuperAdmin", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                            queryImpl.addJoin(new Join("Ptrx_SuperAdmin", "Ptrx_SuperAdminProperties", new String[] {"PROFILE_ID"}, new String[] {"PROFILE_ID"}, 2));
                        }
                        queryImpl.setCriteria(criteria);
                    }
                    else if (filterName.equals("OWNER")) {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        Column col = new Column("Ptrx_Owner", "USERID");
                        // The condition tests only the joined Ptrx_Owner.USERID against null,
                        // using comparator code 1. The OWNER, ACCESSCONTROL and CLIENTORGMANAGER
                        // branches use the same null test on their joined tables.
                        cr1 = new Criteria(col, null, 1);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_Owner", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        }
                        queryImpl.setCriteria(cr);
                    } 
                    else if (filterName.equals("ACCESSCONTROL")) {
                        // Builds (direct admin row OR admin-group row) AND an authorized role from
                        // the subquery. The reassignments at 118 and 119 give this grouping.
                        // AaaAuthorizedRole is never joined here, so the query must already
                        // contain it.
                        Criteria cr = queryImpl.getCriteria();
                        SelectQuery subQuery;
                        Criteria cr1, cr2, cr3;
                        cr1 = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), null, 1);
                        cr2 = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID"), null, 1);

                        subQuery = new SelectQueryImpl(Table.getTable("AaaImpliedRole"));
                        subQuery.addSelectColumn(Column.getColumn("AaaImpliedRole", "ROLE_ID"));
                        // The subquery lists every role that implies the AccessControl_Authorize
                        // feature role, found through its AAA role id.
                        subQuery.setCriteria(new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), PMPRoleUtil.getAAARoleId(Roles.FeatureRole.get("AccessControl_Authorize").roleName), 0));
                        cr3 = new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), new DerivedColumn("ROLE_ID", subQuery), 8);
                        cr1 = cr1.or(cr2);
                        cr1 = cr1.and(cr3);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        queryImpl.addJoin(new Join("AaaUser", "Ptrx_AccessControlAdmin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 1));
                        // A user is reached through each group membership row, so a user who
                        // belongs to several groups can produce several joined rows.
                        queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserGroupMembers", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "Ptrx_AccessControlAdminGroup", new String[] {"USERGROUPID"}, new String[] {"USERGROUPID"}, 1));
                        queryImpl.setCriteria(cr);
                    }
                    else if (filterName.equals("CLIENTORGMANAGER")) {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        // The alias lets a second copy of Ptrx_OrganizationDetails, joined on
                        // MANAGERID, sit beside the copy joined on ORGANIZATIONID at 43. The null
                        // test at 131 must name the alias to refer to this copy.
                        Table Ptrx_OrganizationDetails1 = new Table("Ptrx_OrganizationDetails", "Ptrx_OrganizationDetails1");
                        Column managerIdCol = new Column(Ptrx_OrganizationDetails1.getTableAlias(), "MANAGERID");
                        cr1 = new Criteria(managerIdCol, null, 1);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_OrganizationDetails", new String[] {"USER_ID"}, new String[] {"MANAGERID"}, "AaaUser", Ptrx_OrganizationDetails1.getTableAlias(), 1));
                        }
                        queryImpl.setCriteria(cr);
                    }
                    else if (filterName.equals("ADUSER")) {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        // ADUSER, LDAPUSER and AZUREADUSER differ only in the IMPORTTYPEID they
                        // require: 1, 2 and 3 in that order. Each joins the same mapping table on
                        // USERID.
                        Column col = new Column("Ptrx_ImportedUsersMapping", "IMPORTTYPEID");
                        cr1 = new Criteria(col, Integer.valueOf(1), 0);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_ImportedUsersMapping", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        }
                        queryImpl.setCriteria(cr);
                    } else if (filterName.equals("LDAPUSER")) {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        Column col = new Column("Ptrx_ImportedUsersMapping", "IMPORTTYPEID");
                        cr1 = new Criteria(col, Integer.valueOf(2), 0);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_ImportedUsersMapping", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        }
                        queryImpl.setCriteria(cr);
                    } else if (filterName.equals("AZUREADUSER")) {
                        Criteria cr = queryImpl.getCriteria();
                        Criteria cr1;
                        Column col = new Column("Ptrx_ImportedUsersMapping", "IMPORTTYPEID");
                        cr1 = new Criteria(col, Integer.valueOf(3), 0);
                        cr = (cr != null) ? cr.and(cr1) : cr1;
                        if(!skipJoin){
                            queryImpl.addJoin(new Join("AaaUser", "Ptrx_ImportedUsersMapping", new String[] {"USER_ID"}, new String[] {"USERID"}, 1));
                        }
                        queryImpl.setCriteria(cr);
                    }
                }
            }
        }
        return queryImpl;
    }

    @Override
    public void setCriteria(SelectQuery queryImpl, ViewContext viewCtx) {
        Criteria cri;

        String viewName = viewCtx.getModel().getViewName();
        if ( MSPUtil.isValid(viewName) && ("ACViewUserList".equals(viewName) || "SuperAdminList".equals(viewName) || "SuperAdminListReport".equals(viewName))) {     
            try {
                queryImpl = setFilterCriteria(queryImpl, viewCtx);
                // The condition compares AaaUser.DESCRIPTION with the literal
                // BYEPASSOVERALLCRITERIA using comparator code 1, and is added only in MSP mode
                // when no MSP organization is set for the thread.
                if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
                    Criteria dummyCriteriaOrgHandling = new Criteria(new Column("AaaUser", "DESCRIPTION"), "BYEPASSOVERALLCRITERIA", 1);
                    cri = queryImpl.getCriteria();
                    if (cri != null) {
                        cri = cri.and(dummyCriteriaOrgHandling);
                    } else {
                        cri = dummyCriteriaOrgHandling;
                    }
                    queryImpl.setCriteria(cri);
                    log.severe("Dummy - BYEPASSOVERALLCRITERIA - set");
                }
                // Search runs last, so its conditions are ANDed onto the filter and MSP
                // conditions. The value it returns starts from the query's current criteria and
                // replaces the whole criteria.
                Criteria pmpCustomCriteria = getCustomSearchCriteria(queryImpl, viewCtx);
                queryImpl.setCriteria(pmpCustomCriteria);
                return;
            } catch (Exception ex) {
                log.log(Level.SEVERE, " Exception while setting criteria", ex);
                ex.printStackTrace();
            }
        }
        super.setCriteria(queryImpl, viewCtx);
    }

    /**
     * Copies the query's select columns into an array, casting each one to Column, and passes them
     * to spotSearchCriteria. If anything throws, the stack trace is printed and the query's
     * current criteria come back unchanged, so a failed search keeps the earlier filters.
     */
    private Criteria getCustomSearchCriteria(SelectQuery query, ViewContext viewCtx) {
        Criteria criteria = query.getCriteria();
        List selectColumns;
        try {
            selectColumns = query.getSelectColumns();
            int size = selectColumns.size();
            Column[] selColumn = new Column[size];
            for (int i = 0; i < size; i++) {
                selColumn[i] = (Column)selectColumns.get(i);
            }
            criteria = spotSearchCriteria(viewCtx, selColumn, criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return criteria;
    }

    /**
     * Pairs the comma-separated SEARCH_COLUMN and SEARCH_VALUE entries by position. For example,
     * "NAME1,EMAIL" with "ann" searches NAME1 for ann and gives EMAIL no value. Without
     * SEARCH_COLUMN, colSize stays 0, no condition is built and the given criteria come back
     * unchanged. The method also writes the search parameters back into the view state.
     */
    public static Criteria spotSearchCriteria(ViewContext viewCtx, Column[] column, Criteria criteria) throws Exception {
        String searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        String searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        String[] columnNames = null; 
        String columnValues[] = null;
        String comboValues[] = null;
        // A one-element array defaulting to false. It is set from field 20 of ACTableViewConfig
        // and chooses combo (advanced) search over simple search.
        boolean isAdvancedSearch[] = {false};
        String transformerClassNames[] = null;
        int colSize = 0;
        int valSize = 0;

        if (searchColumns != null) {
            columnNames = searchColumns.split(",");
            colSize = columnNames.length;
            if (searchValues != null) {
                // split drops trailing empty strings. So "ann," gives one value, and a value made
                // only of commas gives none.
                columnValues = searchValues.split(",");
            }
            // Handles empty input search values
            if (columnValues != null) {
                valSize = columnValues.length;
            } 
            // When SEARCH_VALUE is absent or gives no entries, a null-filled array as long as the
            // column list is used. Every columnVal is then null, and simple search adds no
            // condition.
            if (valSize == 0) {
                columnValues = new String[colSize];
                valSize = colSize;
            }
            transformerClassNames = new String[colSize];
        }

        String searchValuesCombo = "";
        String searchValCombo = "";
        DataObject columnConfigDO = null;
        Iterator columnConfigRows = null;
        Row acTableViewRow = null;
        try {
            // If reading the view configuration fails, the trace is printed, advanced search stays
            // off and columnConfigRows stays null.
            DataObject viewDataObject = viewCtx.getModel().getViewConfiguration();
            acTableViewRow = viewDataObject.getRow("ACTableViewConfig");
            columnConfigDO = TableViewModel.getColumnConfigDO(acTableViewRow.get(4), viewDataObject);
            columnConfigRows = columnConfigDO.getRows("ACColumnConfiguration");
            isAdvancedSearch[0] = (Boolean) viewDataObject.getFirstValue("ACTableViewConfig", 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isAdvancedSearch[0] == true) {
            searchValuesCombo = viewCtx.getRequest().getParameter("SEARCHCOMBO_VALUE");
            searchValCombo = viewCtx.getRequest().getParameter("SEARCHVAL_COMB");
            if (searchValuesCombo != null) {
                comboValues = searchValuesCombo.split(",");
            }
        }
        Row columnConfigRow;

        // Collects the value transformer of each searched column, in the order of the configured columns
        for (int incr = 0; columnConfigRows.hasNext() && incr < colSize; ) {
            columnConfigRow = (Row) columnConfigRows.next();
            String colAlias = (String) columnConfigRow.get(3);
            if (colAlias.equals(columnNames[incr])) {
                transformerClassNames[incr] = (String) columnConfigRow.get(7);
                incr++;
            }
        }

        // Keeps the search values in the view state
        viewCtx.updateStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
        viewCtx.updateStateOrURLStateParam("SEARCH_VALUE", searchValues);

        if(isAdvancedSearch[0] == true)
        {
            // In advanced mode the combo comparators are also kept, and SEARCH_VALUE is written
            // again with the same value.
            viewCtx.updateStateOrURLStateParam("SEARCHCOMBO_VALUE",searchValuesCombo);
            viewCtx.updateStateOrURLStateParam("SEARCH_VALUE",searchValues);
        }

        int size = column.length;
        // For each searched name, every select column whose alias (or name, when it has no alias)
        // equals that name gets its own condition. A name that matches two select columns
        // therefore gives two ANDed conditions.
        for (int count = 0; count < colSize; count++) {
            String value = "";
            String comboVal = "";
            if (isAdvancedSearch[0] == true) {
                // Reads the combo entry by the same index, so advanced search expects
                // SEARCHCOMBO_VALUE to have at least as many entries as SEARCH_COLUMN.
                comboVal = comboValues[count];
            }
            String columnVal = null;
            // Empty values are missing from the array of column values, so only existing indexes are read
            if (count < valSize) {
                columnVal = columnValues[count];
                columnVal = getEscapedSearchString(columnVal); // escapes backslashes and double quotes
            }
            for (int ct = 0; ct < size; ct++) {
                String columnAlias = column[ct].getColumnAlias();
                String columnName = column[ct].getColumnName();
                if (columnAlias == null) {
                    columnAlias = columnName;
                }
                if (columnAlias.equals(columnNames[count])) {
                    int compare = 0;
                    int type = column[ct].getType();
                    if (columnVal != null) {
                        if (colSize != valSize && count > valSize - 1) {
                            value = "";
                        } else if (columnVal.indexOf("&#44;") == -1) {
                            value = columnVal;
                        } else {
                            value = columnVal.replaceAll("&#44;", ",");
                        }
                    }
                    Criteria crit = null;
                    if (isAdvancedSearch[0] == false) {
                        // Simple search splits the value on whitespace, and a null value gives no
                        // words. For one word, or for three or more, a VARCHAR column gets a
                        // "*word*" pattern with comparator code 2. Any other type gets the whole
                        // value with comparator code 0.
                        String searchStrings[] = (columnVal == null) ? new String[0] : columnVal.split("\\s+");
                        String firstname = "";
                        String lastname = "";
                        if (searchStrings.length == 1 || searchStrings.length > 2) {
                            for (int i = 0; i < searchStrings.length; i++) {
                                if (type == Types.VARCHAR) {
                                    compare = 2;
                                    value = "*" + searchStrings[i].replaceAll("&#44;", ",") + "*";
                                } else {
                                    compare = 0;
                                    value = columnVal.replaceAll("&#44;", ",");
                                }
                                //To perform search operation based on users First name, Last name, Middle name and login name.
                                if (!(MSPUtil.isValid(columnAlias) && "NAME1".equals(columnAlias) && MSPUtil.isValid(columnName) && "NAME".equals(columnName))) {
                                    // For any column other than NAME1/NAME, only the first word is
                                    // used, because the loop ends as soon as a condition is built.
                                    crit = new Criteria(column[ct], value, compare, false);
                                    break;
                                }
                                else {
                                    // For NAME1/NAME, each word must match first, last or middle
                                    // name, or the login name. The groups for all words are ANDed,
                                    // so "ann lee kim" gives three OR groups that must all hold.
                                    Criteria pmpFullNameCrit = new Criteria(new Column("AaaUser", "FIRST_NAME"), value, 2, false);
                                    pmpFullNameCrit = pmpFullNameCrit.or(new Criteria(new Column("AaaUser", "LAST_NAME"), value, 2, false));
                                    pmpFullNameCrit = pmpFullNameCrit.or(new Criteria(new Column("AaaUser", "MIDDLE_NAME"), value, 2, false));
                                    pmpFullNameCrit = pmpFullNameCrit.or(new Criteria(new Column("AaaLogin", "NAME"), value, 2, false));
                                    if (crit == null) {
                                        crit = pmpFullNameCrit;
                                    } else {
                                        crit = crit.and(pmpFullNameCrit);
                                    }
                                }
                            }
                        } else if (searchStrings.length == 2) {
                            // The firstname and lastname patterns are built only for VARCHAR
                            // columns. For other types, both stay empty strings.
                            if (type == Types.VARCHAR) {
                                compare = 2;
                                firstname = "*" + searchStrings[0].replaceAll("&#44;", ",") + "*";
                                lastname = "*" + searchStrings[1].replaceAll("&#44;", ",") + "*";
                            } else {
                                compare = 0;
                                value = columnVal.replaceAll("&#44;", ",");
                            }
                            // With exactly two words on the NAME1 column, the first word is
                            // matched against FIRST_NAME and the second against LAST_NAME, and
                            // both are required.
                            if (MSPUtil.isValid(columnAlias) && "NAME1".equals(columnAlias) && MSPUtil.isValid(columnName) && "NAME".equals(columnName)) {
                                Criteria pmpFullNameCrit = new Criteria(new Column("AaaUser", "FIRST_NAME"), firstname, 2, false);
                                pmpFullNameCrit = pmpFullNameCrit.and(new Criteria(new Column("AaaUser", "LAST_NAME"), lastname, 2, false));
                                crit = pmpFullNameCrit;
                            } else {
                                // In this two-word case, value still holds the whole value from
                                // 319 or 321, so a VARCHAR column other than NAME1 is matched with
                                // comparator code 2 against "ann lee" without asterisks.
                                crit = new Criteria(column[ct], value, compare, false);
                            }
                        }
                    } else { // if combo box search
                        try {
                            // The combo entry gives the comparator as an integer. A value that
                            // does not parse, or a transformer that cannot be created, prints a
                            // trace and leaves crit null, so that column adds nothing.
                            compare = Integer.parseInt(comboVal);
                            transformerClassNames[count] = (transformerClassNames[count] == null) ? "com.adventnet.client.components.table.web.DefaultTransformer" : transformerClassNames[count];

                            // The transformer is created by class name, using DefaultTransformer
                            // when the column configuration gave none. It builds the condition
                            // from the value, the comparator and the column's SQL type.
                            Object transformerClass = WebClientUtil.createInstance(transformerClassNames[count]);
                            if (ColumnTransformer.class.isAssignableFrom(transformerClass.getClass())) {
                                ColumnTransformer ctObj = (ColumnTransformer) transformerClass;
                                crit = ctObj.formCriteria(column[ct], value, compare, type);
                            } else {
                                log.log(Level.WARNING, "Incompatible class {0} specified as ColumnTransformer", transformerClassNames[count]);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // A null crit leaves the criteria as they were, and the first non-null crit
                    // becomes the criteria when none existed.
                    if (criteria != null) {
                        criteria = (crit != null) ? criteria.and(crit) : criteria;
                    } else {
                        criteria = crit;
                    }
                }
            }
        }
        return criteria;
    }
    /**
     * Returns null for null input. It doubles each backslash first and only then puts a backslash
     * before each double quote, so the backslashes added for quotes are not doubled again. For
     * example, a"b\c becomes a\"b\\c.
     */
    private static String getEscapedSearchString(String val) {
        if(val == null){
            return null;
        }
        if(val.indexOf("\\")!=-1){
            // The pattern matches a single backslash. In the replacement string a backslash is
            // itself an escape, so eight backslashes in source produce two literal backslashes.
            val = val.replaceAll("\\\\", "\\\\\\\\");
        }
        if(val.indexOf("\"")!=-1){
            val = val.replaceAll("\"","\\\\\"");
        }
        return val;
    }
}
