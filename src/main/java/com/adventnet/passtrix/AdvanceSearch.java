/*
 * Turns the advanced-search request parameters into a filter for the password view, in two forms.
 * getSearchResult builds a raw SQL fragment, using getTableName to map each condition to a
 * database-specific expression over PTRX_* and positional custom-field aliases. getSearchCriteria
 * builds a query-API Criteria, using getTableNameTemp to turn a "table@column" condition into a
 * Column on a derived table. Both read COUNT, ANDOR, SEARCH_ALL and the numbered condition_i,
 * operator_i and value_i parameters. A SEARCH_ALL value replaces the per-condition terms.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

public class AdvanceSearch {
	/**
	 * Returns "" when COUNT is absent or nothing applies. Otherwise it returns " AND " followed by
	 * the combined terms, so the result can be appended straight to an existing WHERE clause.
	 */
	public static String getSearchResult(HttpServletRequest request) throws Exception{

		// get count
		if(request.getParameter("COUNT") == null)
			return "";
		// COUNT is parsed even when SEARCH_ALL is present, so a non-numeric COUNT throws
		// NumberFormatException in either case.
		long count = Integer.parseInt(request.getParameter("COUNT"));
		String logic = "and" ;
		String temp = request.getParameter("ANDOR");
		if(temp != null && temp.equals("or")) {
			logic = "or";
		}
		String searchAll = request.getParameter("SEARCH_ALL");
		long i =1;
		String criteriaQuery = "";
		if(searchAll != null){
			// The free-text search uses a separate builder on MSSQL, and the numbered conditions
			// are then ignored.
			if(PersistenceHandler.isMSSQL){
				criteriaQuery = PMPUtils.getSQLSearchCriteria(searchAll);
			}else{
				criteriaQuery = PMPUtils.getSearchCriteria(searchAll);
			}
		}
		else {
			// Parameters are numbered from 1 to COUNT. For example, COUNT=3 reads condition_1
			// through condition_3, and gaps whose condition_i is absent are skipped.
			for (i=1;i<=count;i++) {
				String condition = request.getParameter("condition_"+i );
				if (condition != null) {
					String operator = request.getParameter("operator_"+i);
					operator = PMPUtils.isValidOperatorValue(operator);
					String value  = request.getParameter("value_"+i);
					// CHOOSE is the placeholder for an unselected field. It is compared in upper
					// case, so "choose" is skipped as well.
					if("CHOOSE".equals(condition.toUpperCase())) {
						continue;
					}
					if(value != null){
						// Each term is folded into the text built so far and joined with the
						// chosen logic. The operator has already been passed through
						// isValidOperatorValue.
						criteriaQuery = CriteriaGroup.constructCriteriaGroupCriteria(criteriaQuery, logic, operator, condition, getTableName(condition), value, true);
					}
				}
			}
		}
		if(!criteriaQuery.trim().equals("")){
			criteriaQuery = " AND "+ criteriaQuery ;
		}
		return criteriaQuery;
	}
	/**
	 * Returns null when COUNT is absent or when no condition applies. The joiners here are " AND "
	 * and " OR " with spaces, because they go to constructCriteriaGroupCriteriaTemp rather than
	 * into a raw string.
	 */
	public static Criteria getSearchCriteria(HttpServletRequest request, String derivedTableName) throws Exception{
        Criteria finalCriteria = null;
        if(request.getParameter("COUNT") == null){
			return finalCriteria;
		}
		long count;
		String logic = " AND ";
		if("or".equals(request.getParameter("ANDOR"))) {
			logic = " OR ";
		}

		String searchAll = request.getParameter("SEARCH_ALL");
		if(searchAll != null){
			finalCriteria = PMPUtils.getSearchCriteriaTemp(derivedTableName, searchAll);
		}
		else {
			// COUNT is parsed only in this branch, so a SEARCH_ALL request never depends on COUNT
			// being numeric.
			count= Integer.parseInt(request.getParameter("COUNT"));
			for (long i=1; i<=count; i++) {
				String condition = request.getParameter("condition_"+i);
				String operator = PMPUtils.isValidOperatorValue(request.getParameter("operator_"+i));
				String value  = request.getParameter("value_"+i);
				// The CHOOSE test ignores case, and conditions with a null value are left out of
				// the combined criteria.
				if(!"CHOOSE".equalsIgnoreCase(condition) && (value != null)){
					finalCriteria = CriteriaGroup.constructCriteriaGroupCriteriaTemp(finalCriteria, logic, operator, condition, getTableNameTemp(derivedTableName, condition), value);
				}
			}
		}
		return finalCriteria;
	}

	/**
	 * Returns the SQL expression that a search condition compares against. The fixed resource and
	 * account fields map to upper() over their PTRX_* aliases, and the custom fields map to
	 * positional C or A aliases; condition is first resolved to a real column name through
	 * PasswordViewHandler.
	 */
	public static String getTableName(String condition)
	{
		String columnName=PasswordViewHandler.getRealColumnName(condition);
		String tableName = "";
		if (columnName.equals("RESOURCENAME")) {
			tableName = "upper(cast(PTRX_RNAME as char))";
			if (PersistenceHandler.isMSSQL) {
				// In SQL Server, CAST to char with no length gives 30 characters, so the MSSQL
				// form asks for char(255) to keep longer names intact.
				tableName = "upper(cast(PTRX_RNAME as char(255)))";
			}
			if (PersistenceHandler.isPGSQL) {
				// PostgreSQL folds unquoted identifiers to lower case, so the alias is
				// double-quoted to keep its upper-case spelling.
				tableName = "upper(\"PTRX_RNAME\")";
			}
		}else if(columnName.equals("RESOURCEDESC")){
			tableName = "upper(PTRX_DESC)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_DESC\")";
			}
		}else if(columnName.equals("IPADDRESS")){
			tableName = "upper(PTRX_DNSN)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_DNSN\")";
			}
		}else if(columnName.equals("LOGINNAME")){
            tableName = "upper(cast(PTRX_LNAME as char))";
			if (PersistenceHandler.isMSSQL) {
				tableName = "upper(cast(PTRX_LNAME as char(255)))";
			}
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_LNAME\")";
			}
		}else if(columnName.equals("OPERATINGSYSTEM")){
			tableName = "upper(PTRX_OSTYPE)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_OSTYPE\")";
			}
		}else if(columnName.equals("DEPARTMENT")){
			tableName = "upper(PTRX_DEPT)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_DEPT\")";
			}
		}else if(columnName.equals("LOCATION")){
			tableName = "upper(PTRX_LOTN)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_LOTN\")";
			}
		}
        else if(columnName.equals("DOMAINNAME")){
			tableName = "upper(DOMAINNAME)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"DOMAINNAME\")";
			}
		}
		else if(columnName.equals("RESOURCEURL")){
            tableName = "upper(PTRX_RURL)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_RURL\")";
			}
		}
		else if(columnName.equals("RESOURCEURL")){
            tableName = "upper(PTRX_RURL)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"PTRX_RURL\")";
			}
		}
		else if(columnName.equals("SAP_SYSTEM_ID")){
			tableName = "upper(SAP_SYSTEM_ID)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"SAP_SYSTEM_ID\")";
			}
		}
		else if(columnName.equals("SAP_CLIENT")){
                  tableName = "upper(SAP_CLIENT)";
			if (PersistenceHandler.isPGSQL) {
				tableName = "upper(\"SAP_CLIENT\")";
			}
		}
		else {
			// Fields that are not fixed fall back to the expression from PasswordViewHandler. That
			// value is kept unless the custom-field mapping below replaces it.
			tableName = PasswordViewHandler.getTableName(condition);
			// Only the prefixes "UPPER(Ptrx_Resource" and "(Ptrx_Resource" mark a resource custom
			// field that has to be rewritten to a positional alias.
			if(tableName.equals("UPPER(Ptrx_Resource") || tableName.equals("(Ptrx_Resource")){

				// count rises on every pass, match or not, so the slots are fixed: CHAR1-9 →
				// C1-C9, LONG1-4 → C10-C13, DATE1-4 → C14-C17, SCHAR1-3 → C18-C20, FILE1-4 →
				// C21-C24. For example, COLUMN_SCHAR2 gives count 19 and so upper(C19).
				int count = 1;
				for (int i = 1; i <= 9; i++) {
					if (columnName.equals("COLUMN_CHAR" + i)) {
						tableName = "upper(C" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"C" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_LONG" + i)) {
						// Numeric custom fields are wrapped in plain parentheses with no upper(),
						// so they keep numeric comparison.
						tableName = "(C" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "(\"C" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_DATE" + i)) {
						tableName = "upper(C" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"C" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 3; i++) {
					if (columnName.equals("COLUMN_SCHAR" + i)) {
						tableName = "upper(C" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"C" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_FILE" + i)) {
						tableName = "upper(C" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"C" + count + "\")";
						}
					}
					count++;
				}
			}
			// Account custom fields use the same slot numbering as resource fields but with an A
			// prefix. For example, COLUMN_LONG1 maps to (A10).
			if(tableName.equals("UPPER(Ptrx_Account") || tableName.equals("(Ptrx_Account")){

				int count = 1;
				for (int i = 1; i <= 9; i++) {
					if (columnName.equals("COLUMN_CHAR" + i)) {
						tableName = "upper(A" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"A" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_LONG" + i)) {
						tableName = "(A" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "(\"A" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_DATE" + i)) {
						tableName = "upper(A" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"A" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 3; i++) {
					if (columnName.equals("COLUMN_SCHAR" + i)) {
						tableName = "upper(A" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"A" + count + "\")";
						}
					}
					count++;
				}
				for (int i = 1; i <= 4; i++) {
					if (columnName.equals("COLUMN_FILE" + i)) {
						tableName = "upper(A" + count + ")";
						if (PersistenceHandler.isPGSQL) {
							tableName = "upper(\"A" + count + "\")";
						}
					}
					count++;
				}
			}
		}
		return tableName;
	}
	
	/**
	 * Returns a typed Column for the criteria API. Fixed fields and custom fields are rebased onto
	 * derivedTableName, and text columns are wrapped in UPPER so they compare without regard to
	 * case.
	 */
	public static Column getTableNameTemp(String derivedTableName, String condition)
	{
		// condition must have the form "table@column". Without an "@", the [1] lookup throws
		// ArrayIndexOutOfBoundsException.
		String tableName = condition.split("@")[0];
		String columnName = condition.split("@")[1];
		// This plain table.column, typed CHAR, is what the method returns when no case below
		// replaces it.
		Column tableColumn = Column.getColumn(tableName, columnName);
		tableColumn.setType(Types.CHAR);
		switch(columnName){
			case "RESOURCENAME" :
				// The fixed fields are read from the derived table's PTRX_* aliases, not from the
				// table named in the condition.
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, "PTRX_RNAME")});
				tableColumn.setType(Types.CHAR);
				break;
			case "RESOURCEDESC" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, "PTRX_DESC")});
				tableColumn.setType(Types.CHAR);
				break;
			case "IPADDRESS" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, "PTRX_DNSN")});
				tableColumn.setType(Types.CHAR);
				break;
			case "LOGINNAME" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, "PTRX_LNAME")});
				tableColumn.setType(Types.CHAR);
				break;
			case "OPERATINGSYSTEM" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("PTRX_OSTYPE"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "DEPARTMENT" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("PTRX_DEPT"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "LOCATION" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("PTRX_LOTN"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "DOMAINNAME" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("DOMAINNAME"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "RESOURCEURL":
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("PTRX_RURL"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "SAP_SYSTEM_ID" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("SAP_SYSTEM_ID"))});
				tableColumn.setType(Types.CHAR);
				break;
			case "SAP_CLIENT" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("SAP_CLIENT"))});
				tableColumn.setType(Types.CHAR);
				break;
			// This case has no break, so control runs on into default. There the column changes
			// only when tableName is Ptrx_Resource or Ptrx_Account and columnName is a COLUMN_*
			// name, which SAP_SYNC_TYPE never is, so UPPER(SYNCTYPE) is kept.
			case "SAP_SYNC_TYPE" :
				tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("SYNCTYPE"))});
				tableColumn.setType(Types.CHAR);
			default:
				// The resource custom fields follow the same slot numbering as getTableName, but
				// are addressed on derivedTableName as C1 to C24.
				if ("Ptrx_Resource".equals(tableName)) {
					int count = 1;
					for (int i = 1; i <= 9; i++) {
						if (("COLUMN_CHAR" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("C" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_LONG" + i).equals(columnName)) {
							// The long slots C10 to C13 stay bare columns typed BIGINT, so the
							// value is compared as a number rather than as upper-cased text.
							tableColumn = Column.getColumn(derivedTableName, ("C" + count));
							tableColumn.setType(Types.BIGINT);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_DATE" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("C" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 3; i++) {
						if (("COLUMN_SCHAR" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("C" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_FILE" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("C" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
				}
				// The account custom fields use the same numbering with an A prefix. For example,
				// COLUMN_FILE1 becomes UPPER(A21) on the derived table.
				if ("Ptrx_Account".equals(tableName)) {
					int count = 1;
					for (int i = 1; i <= 9; i++) {
						if (("COLUMN_CHAR" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("A" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_LONG" + i).equals(columnName)) {
							tableColumn = Column.getColumn(derivedTableName, ("A" + count));
							tableColumn.setType(Types.BIGINT);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_DATE" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("A" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 3; i++) {
						if (("COLUMN_SCHAR" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("A" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
					for (int i = 1; i <= 4; i++) {
						if (("COLUMN_FILE" + i).equals(columnName)) {
							tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(derivedTableName, ("A" + count))});
							tableColumn.setType(Types.CHAR);
						}
						count++;
					}
				}
		}
		return tableColumn;
	}
}
