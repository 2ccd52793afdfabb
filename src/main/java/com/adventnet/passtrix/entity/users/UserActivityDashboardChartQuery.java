/*
 * Builds the query behind a user-audit dashboard chart drill-down. An inner select joins the audit
 * table with its operation configuration, the language mapping and server info. It is filtered on
 * LANGUAGEID against langId and on RESOURCENAME against "N/A", and it exposes the translated
 * operation name under two aliases. An outer select over that derived table filters by the time
 * window and the clicked operation, then sorts by access time. Callers get the query object, or
 * null when building it throws inside the try block.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserActivityDashboardChartQuery {

	private static final Logger LOGGER = Logger.getLogger(UserActivityDashboardChartQuery.class.getName());

	/**
	 * Inputs arrive as raw request text: the two bounds and clickedContent may carry '+' for
	 * spaces, and clickedContent is either a localized dashboard label or an audit operation name.
	 * A null clickedContent fails before the try block when the escaped operationTypes is null,
	 * and otherwise fails inside it, where the catch logs it and null is returned.
	 */
	public static SelectQuery getMSPUserAuditDashBoardViewSQLQuery(String langId,String fromTime,String toTime,String operationTypes,String clickedContent)
	{
		// The real audit table name comes from MSPUtil, but every Table built from it is aliased
		// as Ptrx_UserAudit, so each column reference below uses that alias whichever table is
		// chosen.
		String tableName=MSPUtil.getAuditTableName();
		String userAuditTableName="Ptrx_UserAudit";
		// The '+' to space swap needs both bounds present; with either one null, neither bound is
		// changed before escaping.
		if(toTime !=null && fromTime !=null)
		{
			toTime = toTime.replace("+"," ");
			fromTime = fromTime.replace("+", " ");
		}
		// Each bound is escaped twice, first by ClientUtil and then by TemplateAPI in that order,
		// before it becomes a range value on LASTACCESSEDTIME.
		fromTime=ClientUtil.escapeSpecialCharacters(fromTime);
		fromTime=TemplateAPI.getEscapedSearchString(fromTime);
		toTime=ClientUtil.escapeSpecialCharacters(toTime);
		toTime=TemplateAPI.getEscapedSearchString(toTime);
		operationTypes=ClientUtil.checkAndEscapeSQLValueString(operationTypes);
		// clickedContent is only unplussed and escaped when operationTypes is null; otherwise it
		// is compared and filtered on exactly as received.
		if(operationTypes == null){
			clickedContent = clickedContent.replace("+"," ");
			clickedContent=ClientUtil.checkAndEscapeSQLValueString(clickedContent);
		}
		try {
			SelectQuery subQuery=new SelectQueryImpl(new Table(tableName, userAuditTableName)); 	
			// The configuration join links each audit OPERATIONTYPE to its CONF_ID row, and the
			// language-mapping join matches that row's OPERATION_TYPE to BASELANGUAGE. With the
			// LANGUAGEID criterion below, each audit row therefore carries its operation name as
			// mapped for langId. The server-info join supplies SERVER_DNS.
			subQuery.addJoin(new Join(new Table(tableName, userAuditTableName),new Table("Ptrx_AuditConfiguration","Ptrx_AuditConfiguration"),new Criteria(Column.getColumn("Ptrx_AuditConfiguration","CONF_ID" ),Column.getColumn(userAuditTableName, "OPERATIONTYPE"), 0),2));
			subQuery.addJoin(new Join(new Table(tableName, userAuditTableName),new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"),new Criteria(Column.getColumn("Ptrx_AuditConfiguration","OPERATION_TYPE" ),Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),2));
			subQuery.addJoin(new Join(new Table(tableName,userAuditTableName),new Table("Ptrx_ServerInfo","Ptrx_ServerInfo"),new Criteria(Column.getColumn(userAuditTableName,"SERVER_ID" ),Column.getColumn("Ptrx_ServerInfo", "SERVERID"), 0),1));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"AUDITID"));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"USERNAME"));       
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"OPERATEDBY")); 
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"IPADDRESS"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","OPERATIONTYPE"));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"LASTACCESSEDTIME"));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"REASON"));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"LUSER"));
			subQuery.addSelectColumn(Column.getColumn(userAuditTableName,"CLIENTTYPE"));
			// The same translated name is selected a second time as FILTEROPERATIONTYPE; the outer
			// query filters on this alias while OPERATIONTYPE is returned for display.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","FILTEROPERATIONTYPE"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS" , "SERVER_DNS") );

			Criteria criterion = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
			// only audit entries without a resource
			criterion = criterion.and(new Criteria(Column.getColumn(userAuditTableName,"RESOURCENAME"), "N/A", 0)); 
			subQuery.setCriteria(criterion);

			SelectQuery sQuery = null;
			String derivedTableName = "Ptrx_UserAudit_Table";
			// Wrapping the inner select as a derived table turns its aliases into real columns, so
			// the outer criteria and sort can name FILTEROPERATIONTYPE and LASTACCESSEDTIME
			// directly; the outer select list must keep these alias names.
			sQuery = new SelectQueryImpl(new DerivedTable(
					derivedTableName, subQuery));

			sQuery.addSelectColumn(Column.getColumn(derivedTableName,"AUDITID","AUDITID" ));    	    
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME","USERNAME" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY","OPERATEDBY" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS","IPADDRESS" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE","OPERATIONTYPE"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME","LASTACCESSEDTIME"));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON","REASON" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER","LUSER" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "CLIENTTYPE","CLIENTTYPE" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE","FILTEROPERATIONTYPE" ));
			sQuery.addSelectColumn(Column.getColumn(derivedTableName, "SERVER_DNS","SERVER_DNS" ));
			Criteria criteria=null;
			// The time window is passed as a two-element array of the escaped bounds, fromTime
			// first and toTime second.
			criteria = new Criteria(Column.getColumn(derivedTableName,
					"LASTACCESSEDTIME"), new String[]{fromTime, toTime}, 14);

			// A localized chart label is turned into the matching audit constant, so the same
			// comparison works in any UI language. For example, the text of
			// java.DashBoardUtils.User_Logins becomes AuditConstants.userLoggedin and takes the
			// login branch below; any other text is kept unchanged.
			if(clickedContent.equals(I18NUserUtil.getMsg("java.DashBoardUtils.User_Logins"))){
				clickedContent = AuditConstants.userLoggedin;
			}else if(clickedContent.equals(I18NUserUtil.getMsg("java.DashBoardUtils.User_Logouts"))){
				clickedContent = AuditConstants.userLoggedout;
			}


			// A login click expands to six login kinds (PMP, AD, LDAP, Radius, SmartCard, SAML).
			// The ORs are chained inside the and(...) argument, so the result is the time window
			// AND any one of the six, not a mix where the window binds only the first.
			if(clickedContent.equals(AuditConstants.userLoggedin)){
				sQuery.setCriteria(criteria.and(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"),AuditConstants.userLoggedinPMP, 2).or(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"), AuditConstants.userLoggedinAD, 2)).or(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"), AuditConstants.userLoggedinLDAP, 2)).or(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"), AuditConstants.userLoggedinRadius, 2)).or(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"), AuditConstants.userLoggedinSmartCard, 2)).or(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"), AuditConstants.userLoggedinSAML, 2))));
			} else {
				// Every other value, including the logout constant mapped above, is matched
				// directly against FILTEROPERATIONTYPE.
				sQuery.setCriteria(criteria.and(new Criteria(Column.getColumn(derivedTableName, "FILTEROPERATIONTYPE", "FILTEROPERATIONTYPE"),clickedContent,2)));
			}

			// Rows are ordered on the derived table's LASTACCESSEDTIME column.
			SortColumn sortCol = new SortColumn(Column.getColumn(derivedTableName,"LASTACCESSEDTIME" ,"LASTACCESSEDTIME" ),true);
			sQuery.addSortColumn(sortCol);
			return sQuery;
		}catch(Exception e) {
			// Any exception while building the query is logged at SEVERE and the method falls
			// through to return null, so callers must handle a null query.
			LOGGER.log(Level.SEVERE, "Exception occurred at getMSPUserAuditDashBoardViewSQLQuery(): ",e.getMessage());
		}
        return null;
	}
}
