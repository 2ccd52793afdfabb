/*
 * Builds the query for a per-user activity list. An inner select joins login, account, session,
 * role, user, contact, CLI, API-key and user-detail tables, and resolves the role name through the
 * language mapping for lang_id. It groups by user so that the latest session open time appears as
 * one LASTLOGIN per login. An outer select over that derived table re-exposes each alias as a
 * plain column and, only for the count variant, adds the view's filter criteria. Failures return
 * null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.controller.ACTableQueryController;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserActivityViewQuery {

	private static final Logger LOGGER = Logger.getLogger(UserActivityViewQuery.class.getName());

	/**
	 * Plain listing entry point: it passes false, so no view filter criteria are attached.
	 */
	public static SelectQuery getUserActivityUserListViewSQLQuery(String lang_id,ViewContext viewCtx)
	{
		return getUserActivityUserListViewSQLQuery(lang_id, viewCtx, false);
	}
	/**
	 * isCountQuery is unboxed in the final if; a null value throws there, and the catch logs it
	 * and the method returns null.
	 */
	public static SelectQuery getUserActivityUserListViewSQLQuery(String lang_id, ViewContext viewCtx, Boolean isCountQuery)
	{
		try{
			SelectQuery subQuery=new SelectQueryImpl(new Table("AaaLogin", "AaaLogin")); 	
			// Every other table hangs off AaaLogin through a chain: AaaAccount via LOGIN_ID, then
			// sessions and authorized roles via ACCOUNT_ID, AaaRole via ROLE_ID, and the user,
			// contact, CLI, API-key and detail tables via USER_ID. Because sessions join per
			// account, a user with several sessions yields several rows until the GROUP BY below
			// collapses them.
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin","LOGIN_ID" ),Column.getColumn("AaaAccount", "LOGIN_ID"), 0),2));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaAccSession", "AaaAccSession"),new Criteria(Column.getColumn("AaaAccount","ACCOUNT_ID" ),Column.getColumn("AaaAccSession", "ACCOUNT_ID"), 0),1));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),Column.getColumn("AaaAuthorizedRole","ACCOUNT_ID" ), 0),2));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaRole", "AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole","ROLE_ID" ),Column.getColumn("AaaRole", "ROLE_ID"), 0),2));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaUser", "AaaUser"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUser","USER_ID" ), 0),2));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaUserContactInfo", "AaaUserContactInfo"),new Criteria(Column.getColumn("AaaLogin","USER_ID" ),Column.getColumn("AaaUserContactInfo", "USER_ID"), 0),1));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("AaaContactInfo", "AaaContactInfo"),new Criteria(Column.getColumn("AaaUserContactInfo","CONTACTINFO_ID" ),Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0),1));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_CLIUser", "Ptrx_CLIUser"),new Criteria(Column.getColumn("AaaUser","USER_ID" ),Column.getColumn("Ptrx_CLIUser", "USER_ID"), 0),1));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"),new Criteria(Column.getColumn("AaaUser","USER_ID" ),Column.getColumn("Ptrx_ApiAuthKey", "USERID"), 0),1));
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_UserDetails", "Ptrx_UserDetails"),new Criteria(Column.getColumn("AaaUser","USER_ID" ),Column.getColumn("Ptrx_UserDetails", "USERID"), 0),1));
			// The language-mapping join carries both conditions in its ON clause, LANGUAGEID
			// against lang_id and BASELANGUAGE against AaaRole.NAME, so ROLE holds the role name
			// as mapped for that language.
			subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),new Criteria(Column.getColumn("Ptrx_LanguageMapping","LANGUAGEID" ),lang_id, 0).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE" ),Column.getColumn("AaaRole", "NAME"), 0)),2));

			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","ROLE"));

			// FULLNAME is CONCAT_WS of COALESCE(MIDDLE_NAME, FIRST_NAME) and LAST_NAME with a
			// space separator, and COALESCE returns its first non-null argument. With MIDDLE_NAME
			// null, FIRST_NAME "X" and LAST_NAME "Y" the result is "X Y"; with MIDDLE_NAME "M" set
			// it is "M Y".
			Column coalesceCol = Column.createFunction("COALESCE", new Object[] {      			
					Column.getColumn("AaaUser", "MIDDLE_NAME"),
					Column.getColumn("AaaUser", "FIRST_NAME")     			
			});
			coalesceCol.setType(Types.VARCHAR);
			Column selectCol1=Column.createFunction("CONCAT_WS", new Object[]{" ",coalesceCol,Column.getColumn("AaaUser","LAST_NAME")});	    				
			selectCol1.setColumnAlias("FULLNAME");
			selectCol1.setDataType("NCHAR");			

			subQuery.addSelectColumn(selectCol1);		
			subQuery.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","USERID"));
			subQuery.addSelectColumn(Column.getColumn("AaaContactInfo","EMAILID","EMAILID"));

			// Five placeholder columns, CREATEDTIME, TOTLOG, TOTINLOG, PASSACC and PASSRESET, come
			// from a DUMMY_COL function on an empty string and are typed CHAR, so the result
			// carries these column names. None of them appears in the GROUP BY list.
			Column selectCol = Column.createFunction("DUMMY_COL", new Object[]{""});//No I18N
			selectCol.setType(Types.CHAR);
			selectCol.setColumnAlias("CREATEDTIME");
			subQuery.addSelectColumn(selectCol);
			selectCol = Column.createFunction("DUMMY_COL", new Object[]{""});//No I18N
			selectCol.setType(Types.CHAR);
			selectCol.setColumnAlias("TOTLOG");
			subQuery.addSelectColumn(selectCol);
			selectCol = Column.createFunction("DUMMY_COL", new Object[]{""});//No I18N
			selectCol.setType(Types.CHAR);
			selectCol.setColumnAlias("TOTINLOG");
			subQuery.addSelectColumn(selectCol);
			selectCol = Column.createFunction("DUMMY_COL", new Object[]{""});//No I18N
			selectCol.setType(Types.CHAR);
			selectCol.setColumnAlias("PASSACC");
			subQuery.addSelectColumn(selectCol);
			selectCol = Column.createFunction("DUMMY_COL", new Object[]{""});//No I18N
			selectCol.setType(Types.CHAR);
			selectCol.setColumnAlias("PASSRESET");
			subQuery.addSelectColumn(selectCol);

			subQuery.addSelectColumn(Column.getColumn("Ptrx_CLIUser","CLIUSER","CLIUSER"));

			// LASTLOGIN is MAX(AaaAccSession.OPENTIME) typed BIGINT. This aggregate is why the
			// query needs the GROUP BY, which collapses each login's sessions into one row.
			Column lastLogin=Column.getColumn("AaaAccSession", "OPENTIME").maximum();
			lastLogin.setType(Types.BIGINT);
			lastLogin.setColumnAlias("LASTLOGIN");
			subQuery.addSelectColumn(lastLogin);
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey","ADMINRESTAPISTATUS","STATUS"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS", "WEBACCESSSTATUS"));

			// Every non-aggregate selected column is repeated here, including role, email, CLI,
			// API status and web access status. In standard SQL, a column newly selected in the
			// inner query must also be added to this list for the grouping to stay valid.
			List<GroupByColumn> groupCol = new ArrayList<GroupByColumn>();
			groupCol.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME", "NAME"), false));
			groupCol.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"), false));
			// The full-name expression is rebuilt as a separate column without the FULLNAME alias,
			// reusing the same COALESCE column, so grouping is on the expression itself rather
			// than on the output alias.
			Column concatColForGroupBy = Column.createFunction("CONCAT_WS", new Object[]{" ",coalesceCol,Column.getColumn("AaaUser","LAST_NAME")});
			concatColForGroupBy.setType(Types.VARCHAR);
			groupCol.add(new GroupByColumn(concatColForGroupBy, false));
			groupCol.add(new GroupByColumn(Column.getColumn("AaaLogin","USER_ID"), false));
			groupCol.add(new GroupByColumn(Column.getColumn("AaaContactInfo","EMAILID","EMAILID"), false));
			groupCol.add(new GroupByColumn(Column.getColumn("Ptrx_CLIUser","CLIUSER","CLIUSER" ), false));
			groupCol.add(new GroupByColumn(Column.getColumn("Ptrx_ApiAuthKey","ADMINRESTAPISTATUS","STATUS"), false));
			groupCol.add(new GroupByColumn(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS", "WEBACCESSSTATUS"), false));
			groupCol.add(new GroupByColumn(Column.getColumn("AaaLogin", "LOGIN_ID"), false));

			GroupByClause groupBy = new GroupByClause(groupCol);
			subQuery.setGroupByClause(groupBy);

			SelectQuery sQuery = null;
			// The derived table turns each alias of the grouped inner select into a named column,
			// so the outer select list and any view filter can address ROLE, FULLNAME or LASTLOGIN
			// without repeating the aggregation.
			String derivedTableName = "AaaloginDerivedTable";
			sQuery = new SelectQueryImpl(new DerivedTable(
					derivedTableName, subQuery));

			sQuery.addSelectColumn(Column.getColumn(derivedTableName,"NAME","NAME"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGIN_ID","LOGIN_ID"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE","ROLE"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME","FULLNAME"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName,"USERID","USERID"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "EMAILID","EMAILID"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "CREATEDTIME","CREATEDTIME"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "TOTLOG","TOTLOG"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "TOTINLOG","TOTINLOG"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSACC","PASSACC"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSRESET","PASSRESET"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "CLIUSER","CLIUSER"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTLOGIN","LASTLOGIN"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "STATUS","STATUS"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName,"WEBACCESSSTATUS","WEBACCESSSTATUS"));
			// Only the count variant attaches the filter criteria taken from the view context; the
			// list variant returns the outer query unfiltered.
			if(isCountQuery) {
				Criteria masterCriteria = ACTableQueryController.getFilterCriteria(viewCtx);
				sQuery.setCriteria(masterCriteria);
			}
			return sQuery;
		}catch(Exception e) {
			// Any exception is logged at SEVERE and the method then returns null, so callers must
			// check for a null query.
			LOGGER.log(Level.SEVERE, "Got exception in getUserActivityUserListViewSQLQuery ",e.getMessage());
		}
        return null;
	}	
}
