/*
 * Builds, without running it, a distinct user listing for a role-change view around one user
 * group. Each row holds the user's names, login, role with its translation for languageId,
 * department, location and e-mail, plus the member id from Ptrx_UserGroupMembers. The SELFILTER
 * request parameter picks the mode. MEMBER starts from the membership table and keeps only that
 * group's members, NONMEMBER adds a condition against a subquery of the group's member ids, and
 * any other value applies only the language filter. Any exception is logged and null is returned,
 * so callers must check for null.
 */
package com.adventnet.passtrix.entity.usergroup;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AddUserGroupQuery {

private static final Logger LOGGER = Logger.getLogger(AddUserGroupQuery.class.getName());

	/**
	 * languageId selects which Ptrx_LanguageMapping row supplies ROLEDISPLAYNAME; userGroupId is
	 * used both inside the membership join condition and in the member subquery.
	 */
	public static SelectQuery getChangeRolesTableViewSQLQuery(ViewContext viewCtx,Long languageId,Long userGroupId) {
		// A missing SELFILTER becomes ALLUSERS; only MEMBER and NONMEMBER are tested below, so
		// ALLUSERS and any unrecognised value build the same query.
		String filterName = viewCtx.getRequest().getParameter("SELFILTER");
		if(filterName == null) {
			filterName="ALLUSERS";
		}
		try {
			// Every Join below names baseTableName as its first table, so switching the base here
			// changes the left side of all of them.
			String baseTableName = "AaaUser";
			if("MEMBER".equals(filterName)) {
				baseTableName = "Ptrx_UserGroupMembers";
			}
			SelectQuery selectQuery = new SelectQueryImpl(new Table(baseTableName,baseTableName));
			// cr0 links AaaUser to AaaLogin; MEMBER mode reuses it for a join that brings in
			// AaaUser instead, because there AaaLogin arrives through joinTest8.
			Criteria cr0 = new Criteria(Column.getColumn("AaaUser", "USER_ID"),Column.getColumn("AaaLogin", "USER_ID"),0);
			Join joinTest0 = new Join(new Table(baseTableName,baseTableName),new Table("AaaLogin","AaaLogin"),cr0,2);
			if("MEMBER".equals(filterName)) {//No I18N
				joinTest0 = new Join(new Table(baseTableName,baseTableName),new Table("AaaUser","AaaUser"),cr0,2);
			}
			// Conditions cr1 to cr7 chain user details, account, authorized role, role, role
			// translation and contact info, and each refers to a table brought in by a join added
			// earlier in the addJoin order.
			Criteria cr1 = new Criteria(Column.getColumn("AaaUser", "USER_ID"),Column.getColumn("Ptrx_UserDetails", "USERID"),0);
			Join joinTest1 = new Join(new Table(baseTableName,baseTableName),new Table("Ptrx_UserDetails","Ptrx_UserDetails"),cr1,2);
			Criteria cr2 = new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"),Column.getColumn("AaaLogin", "LOGIN_ID"),0);
			Join joinTest2 = new Join(new Table(baseTableName,baseTableName),new Table("AaaAccount","AaaAccount"),cr2,2);
			Criteria cr3 = new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"),0);
			Join joinTest3 = new Join(new Table(baseTableName,baseTableName),new Table("AaaAuthorizedRole","AaaAuthorizedRole"),cr3,2);
			Criteria cr4 = new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),Column.getColumn("AaaRole", "ROLE_ID"),0);
			Join joinTest4 = new Join(new Table(baseTableName,baseTableName),new Table("AaaRole","AaaRole"),cr4,2);
			Criteria cr5=new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"),0);
			Join join5 = new Join(new Table(baseTableName,baseTableName),new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"),cr5,2);
			Criteria cr6 = new Criteria(Column.getColumn("AaaUser", "USER_ID"),Column.getColumn("AaaUserContactInfo","USER_ID"),0);
			Join join6 = new Join(new Table(baseTableName,baseTableName),new Table("AaaUserContactInfo","AaaUserContactInfo"),cr6,2);
			Criteria cr7 = new Criteria(Column.getColumn("AaaUserContactInfo","CONTACTINFO_ID"),Column.getColumn("AaaContactInfo","CONTACTINFO_ID"),0);
			Join join7 = new Join(new Table(baseTableName,baseTableName),new Table("AaaContactInfo","AaaContactInfo"),cr7,2);       
			Criteria cr8 = new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("Ptrx_UserGroupMembers","USERID"),0);
			// cr9 puts the group filter inside the join condition, so a joined membership row must
			// belong to userGroupId and rows of other groups never match this join.
			Criteria cr9=new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),userGroupId,0);
			Join joinTest8 = new Join(new Table(baseTableName,baseTableName),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"),cr8.and(cr9),1);
			// In MEMBER mode this join brings AaaLogin in from the membership base and is added
			// first, before joinTest0, whose condition cr0 refers to AaaLogin.
			if("MEMBER".equals(filterName)) {//No I18N
				joinTest8 = new Join(new Table(baseTableName,baseTableName),new Table("AaaLogin","AaaLogin"),cr8.and(cr9),1);
				selectQuery.addJoin(joinTest8);
			}
			selectQuery.addJoin(joinTest0);
			selectQuery.addJoin(joinTest1);
			selectQuery.addJoin(joinTest2);
			selectQuery.addJoin(joinTest3);
			selectQuery.addJoin(joinTest4);
			selectQuery.addJoin(join5);
			selectQuery.addJoin(join6);
			selectQuery.addJoin(join7);
			// Outside MEMBER mode the membership join goes last, after joinTest0 has brought in
			// the AaaLogin that cr8 refers to.
			if(!("MEMBER".equals(filterName))){
				selectQuery.addJoin(joinTest8);
			}
			// Joining through roles and contact info can repeat a user; DISTINCT removes only rows
			// that are identical in every selected column.
			selectQuery.setDistinct(true);          
			Column firstname=Column.getColumn("AaaUser","FIRST_NAME","FIRST_NAME");
			selectQuery.addSelectColumn(firstname);
			Column middlename=Column.getColumn("AaaUser","MIDDLE_NAME","MIDDLE_NAME");
			selectQuery.addSelectColumn(middlename);
			Column lastname=Column.getColumn("AaaUser","LAST_NAME","LAST_NAME");
			selectQuery.addSelectColumn(lastname);
			Column description=Column.getColumn("AaaUser","DESCRIPTION","DESCRIPTION");
			selectQuery.addSelectColumn(description);
			Column userid=Column.getColumn("AaaLogin","USER_ID","USER_ID");
			selectQuery.addSelectColumn(userid);
			Column loginname=Column.getColumn("AaaLogin","NAME","LOGINNAME");
			selectQuery.addSelectColumn(loginname);
			Column columnName =Column.getColumn("AaaRole", "NAME","ROLENAME" );
			selectQuery.addSelectColumn(columnName);
			Column col0 =Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","ROLEDISPLAYNAME" );
			selectQuery.addSelectColumn(col0);
			Column domain=Column.getColumn("AaaLogin","DOMAINNAME","DOMAINNAME");
			selectQuery.addSelectColumn(domain);
			Column dept=Column.getColumn("Ptrx_UserDetails","DEPT","DEPT");        
			selectQuery.addSelectColumn(dept);  
			Column location=Column.getColumn("Ptrx_UserDetails","LOCATION","LOCATION");          
			selectQuery.addSelectColumn(location);        
			Column column2=Column.getColumn("AaaContactInfo", "EMAILID","EMAILID");
			selectQuery.addSelectColumn(column2);
			// GROUPMEMBERID carries the membership USERID, which by cr9 can only come from a
			// membership row of userGroupId.
			Column groupmember=Column.getColumn("Ptrx_UserGroupMembers", "USERID","GROUPMEMBERID");
			selectQuery.addSelectColumn(groupmember);
			Column openLanguageId = Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID");
			// cr10 is applied in every mode, keeping only role translations for languageId.
			Criteria cr10 = new Criteria(openLanguageId,languageId,0);
			Column grpcolumnName =Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID");//No I18N
			Criteria cr11=new Criteria(grpcolumnName,null,0);
			Column userId=Column.getColumn("Ptrx_UserGroupMembers","USERID");
			// query1 returns the USERID of every member of userGroupId; its criterion cr14 is also
			// reused as the extra outer condition in MEMBER mode.
			SelectQuery query1 =new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));//No I18N
			Column quert1column=Column.getColumn("Ptrx_UserGroupMembers","USERID");
			query1.addSelectColumn(quert1column);
			Column query1usergroupid=Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID");//No I18N
			Criteria cr14=new Criteria(query1usergroupid,userGroupId,0);
			query1.setCriteria(cr14);
			Column derivecColAlias=new DerivedColumn("DerivedColAlias",query1);
			// members not in the given user group
			Criteria cr12=new Criteria(userId,derivecColAlias,9);
			Criteria searchCri=cr10;
			// NONMEMBER keeps rows whose joined USERGROUPID is compared with null, or whose USERID
			// satisfies cr12 against the member subquery.
			if("NONMEMBER".equals(filterName)){
				searchCri=searchCri.and(cr11.or(cr12));
			}
			else if("MEMBER".equals(filterName)){
				searchCri=searchCri.and(cr14);
			}			
			selectQuery.setCriteria(searchCri);			
			return selectQuery;		
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getChangeRolesTableViewSQLQuery(): ",e.getMessage());
		}
		return null;
	}
}
