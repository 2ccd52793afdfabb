/*
 * Builds the filter for a criteria-based resource group, and optionally a full SQL query over
 * resources that match it. The criteria rows and logic row for the GROUPID request parameter are
 * read with the query from getSelectQuery. PasswordViewHandler turns them into a criteria string.
 * Without the query flag that string is returned as it is. With it, the owners of the criteria
 * group, minus the calling user, are put into a five-branch UNION query. The branches select
 * resources they own, resources shared with them directly or through user groups, and resource
 * groups shared the same two ways, each filtered by the criteria string.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and a logger, so it keeps no state between calls; every value is
 * rebuilt from the request and the database on each call.
 */
public class CriteriaGroupHandler {
  
  /**
   * Records the warning when the database data key cannot be read; the query is still built after
   * that.
   */
  private static Logger log = Logger.getLogger(CriteriaGroupHandler.class.getName());
  
  /**
   * Returns only the criteria string, because the query flag is false; callers that need the full
   * UNION query call the two-argument form with true.
   */
  public static String getGroupQuery(HttpServletRequest request) throws Exception {
    return getGroupQuery(request, false);
  }
  
  /**
   * Returns the criteria string when isQuery is false, and the UNION query when it is true. The
   * UNION query is empty when no criteria rows were found. The request must carry a numeric
   * GROUPID parameter; otherwise the Long constructor throws NumberFormatException before any
   * database work.
   */
  public static String getGroupQuery(HttpServletRequest request, boolean isQuery) throws Exception{
    
     // The login name is kept so the loop below can leave the caller's own user ID out of the
     // owner list.
     String userName=PasstrixliteUtil.getUserName(request);
     Long userId=PersistenceHandler.getUserId(request);
     // Parsing happens here, so a missing or non-numeric GROUPID fails the whole call at once.
     Long groupId=new Long(request.getParameter("GROUPID"));
    String accessType = PMPUtils.getAccessType(groupId.longValue(), userId.longValue());
    userId = PMPUtils.getGroupOwnerID(groupId);
    ArrayList userIds = null;
      if (accessType == null) accessType = "readwrite";
      
       // Starts empty so that a failed key lookup still leaves a string to concatenate; the lookup
       // failure is only logged.
       String key = "";
       try {
           // The database data key is turned into the string form that is spliced into every
           // AES_DECRYPT call of the generated SQL, so the query text carries the key itself.
           key = PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true)
                   .getPassTrixEncryptionManager().getDatabaseDataKey());
       }
       catch (Exception e) {
           // The exception is logged at WARNING with its stack trace and not rethrown, so the
           // method goes on to build the query.
           log.log(Level.WARNING, e.getMessage(), e);
       }
     // One query brings both the criteria rows and their logic row for this group, joined on
     // GROUPID.
     SelectQuery selectQuery = getSelectQuery(groupId);
     // The result is read twice below: once for the logic rows and once, filtered per group, for
     // the criteria rows.
     DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
       String totalQuery = "";
       
    String criteriaQuery = "";
    // With no criteria rows, both criteriaQuery and userIds keep their initial values: the method
    // returns an empty string in either mode.
    if (dataObj.containsTable("Ptrx_CriteriaGroup"))
            {
                // Each logic row overwrites criteriaQuery and userIds. When more than one logic
                // row is present, only the last one iterated shapes the result.
                Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
                while (it.hasNext())
                {
                    Row row = (Row) it.next();
                    // The group ID comes from the logic row, not from the request, so the criteria
                    // rows below are matched to this logic row.
                    Long grpId = (Long) row.get("GROUPID");
                    String logic = (String) row.get("LOGICVALUE");
                    // Builds an in-memory filter with the same comparison code, 0, that
                    // getSelectQuery uses for its GROUPID filter. It is applied to rows already
                    // fetched, not sent as a new query.
                    Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
              // The owner list decides whose resources the UNION query covers; it is null only
              // when this loop never runs.
              userIds = ResourceUtils.getCriteriaGroupOwners(grpId);
                    // Only the criteria rows of this group are handed on, so conditions from other
                    // rows in the DataObject do not leak in.
                    Iterator itr = dataObj.getRows("Ptrx_CriteriaGroup", crit);
                    // Combines the criteria rows with the logic value into one condition string.
                    // Each branch of the UNION query puts that string inside parentheses after
                    // AND.
                    criteriaQuery = PasswordViewHandler.constructCriteriaGroupCriteria(itr, logic);
                }
            }
    // Holds the whole UNION text; it stays empty when isQuery is true but no owners were found.
    String query1= "";
      // Only this branch does SQL assembly; with isQuery false the criteria string alone is
      // returned below.
      if(isQuery){
     // A null list means no criteria rows were read, and then the empty totalQuery is returned.
     if(userIds != null)
     {
       // Collects the owner IDs as a comma-separated list for the IN clauses. For example, owners
       // 5, 7 and 9, where 7 is the caller, give "5, 9".
       String userIn="";
       for(int i=0; i<userIds.size(); i++)
       {
        // Each owner ID is resolved to a name with a separate call, so the loop costs one lookup
        // per owner.
        String owners = PMPUtils.getUserName((Long)userIds.get(i));
        // The comparison is by login name, not by ID, so the caller is dropped even if the owner
        // list holds their ID under a different object.
        if(!(userName.equals(owners)))
        {
              // The first ID is added without a separator, so the list never begins with a comma.
              if(userIn.equals(""))
        {
          userIn=userIn+userIds.get(i);
        }
        else{
          // Later IDs get a comma and space before them; the order matches the owner list.
          userIn = userIn +", "+userIds.get(i);
        }
      }
      
    }
                // An empty list would give "IN ()", which is not valid SQL. It is empty when there
                // are no owners, or when the caller is the only owner.
                if(userIn.equals(""))
                {
                  // With IN (NULL) no row compares equal to NULL, so every branch returns nothing
                  // while the SQL stays valid.
                  userIn = "NULL";
                }
                // Five SELECTs joined by UNION, each with the same 58 columns in the same order,
                // as UNION requires. AES_DECRYPT decrypts the resource name, three UDF_SCHAR
                // columns and the account login name with the spliced key. The first two branches
                // reach ResourceSystem through inner joins, so resources with no OS membership
                // drop out there, while the last three use left joins. Each branch groups by the
                // decrypted name, and UNION also removes rows repeated across branches. The
                // UDF_CHAR2 alias is written without AS, which names the column the same way.
                query1 = "(select Ptrx_Resource.RESOURCEID AS RESOURCEID, AES_DECRYPT(Ptrx_Resource.RESOURCENAME,'" + key + "') AS RESOURCENAME," +
                      "Ptrx_Resource.RESOURCEDESC AS RESOURCEDESC," +
                      "Ptrx_Resource.DOMAINNAME AS DOMAINNAME," +
          "Ptrx_Resource.IPADDRESS AS IPADDRESS," +
          "Ptrx_Resource.COLUMN_LONG1 AS UDF_LONG1," +
          "Ptrx_Resource.COLUMN_LONG2 AS UDF_LONG2," +
          "Ptrx_Resource.COLUMN_LONG3 AS UDF_LONG3," +
          "Ptrx_Resource.COLUMN_LONG4 AS UDF_LONG4," +
          "Ptrx_Resource.COLUMN_CHAR1 AS UDF_CHAR1," +
          "Ptrx_Resource.COLUMN_CHAR2 UDF_CHAR2," +
          "Ptrx_Resource.COLUMN_CHAR3 AS UDF_CHAR3," +
          "Ptrx_Resource.COLUMN_CHAR4 AS UDF_CHAR4," +
          "Ptrx_Resource.COLUMN_CHAR5 AS UDF_CHAR5," +
          "Ptrx_Resource.COLUMN_CHAR6 AS UDF_CHAR6," +
          "Ptrx_Resource.COLUMN_CHAR7 AS UDF_CHAR7," +
          "Ptrx_Resource.COLUMN_CHAR8 AS UDF_CHAR8," +
          "Ptrx_Resource.COLUMN_CHAR9 AS UDF_CHAR9," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR1,'" + key + "') AS UDF_SCHAR1," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR2,'" + key + "') AS UDF_SCHAR2," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR3,'" + key + "') AS UDF_SCHAR3," +
                      "Ptrx_Resource.COLUMN_DATE1 AS UDF_DATE1," +
                      "Ptrx_Resource.COLUMN_DATE2 AS UDF_DATE2," +
                      "Ptrx_Resource.COLUMN_DATE3 AS UDF_DATE3," +
                      "Ptrx_Resource.COLUMN_DATE4 AS UDF_DATE4," +
                      "Ptrx_Resource.DEPARTMENT AS DEPT," +
                      "Ptrx_Resource.LOCATION AS LOCATION," +
                      "Ptrx_Resource.RESOURCEURL AS RESOURCEURL," +
                      "Ptrx_ResourceSystem.OSID AS OSID," +
                      "Ptrx_ResourceSystem.OPERATINGSYSTEM AS OPERATINGSYSTEM," +
                      "Ptrx_ResourceSystem.ICON AS ICON," +
                      "AES_DECRYPT(Ptrx_Account.LOGINNAME,'"+key+"') AS PTRX_LNAME,"+
                      "Ptrx_Account.COLUMN_CHAR1 AS A1,"+
          "Ptrx_Account.COLUMN_CHAR2 AS A2,"+
          "Ptrx_Account.COLUMN_CHAR3 AS A3,"+
          "Ptrx_Account.COLUMN_CHAR4 AS A4,"+
          "Ptrx_Account.COLUMN_CHAR5 AS A5,"+
          "Ptrx_Account.COLUMN_CHAR6 AS A6,"+
          "Ptrx_Account.COLUMN_CHAR7 AS A7,"+
          "Ptrx_Account.COLUMN_CHAR8 AS A8,"+
          "Ptrx_Account.COLUMN_CHAR9 AS A9,"+
          "Ptrx_Account.COLUMN_LONG1 AS A10,"+
          "Ptrx_Account.COLUMN_LONG2 AS A11,"+
          "Ptrx_Account.COLUMN_LONG3 AS A12,"+
          "Ptrx_Account.COLUMN_LONG4 AS A13,"+
          "Ptrx_Account.COLUMN_DATE1 AS A14,"+
          "Ptrx_Account.COLUMN_DATE2 AS A15,"+
          "Ptrx_Account.COLUMN_DATE3 AS A16,"+
          "Ptrx_Account.COLUMN_DATE4 AS A17,"+
          "Ptrx_Password.DESCRIPTION AS PTRX_NOTES " +
                      " from PassTrix.Ptrx_Resource " +
                      "inner join PassTrix.Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID " +
                      "inner join PassTrix.Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID " +
                      "inner join PassTrix.Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID " +
                      "left join PassTrix.Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
            "left join PassTrix.`Ptrx_Password` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_Password`.`PASSWDID` " +
                      "where Ptrx_Owner.USERID IN ("+userIn+")  AND ("+criteriaQuery+")  " +
                      " GROUP BY RESOURCENAME" +
            ")"+
            "UNION" +
            "(select Ptrx_Resource.RESOURCEID AS RESOURCEID, AES_DECRYPT(Ptrx_Resource.RESOURCENAME,'" + key + "') AS RESOURCENAME,"+
                      "Ptrx_Resource.RESOURCEDESC AS RESOURCEDESC,"+
                      "Ptrx_Resource.DOMAINNAME AS DOMAINNAME,"+
                      "Ptrx_Resource.IPADDRESS AS IPADDRESS," +
          "Ptrx_Resource.COLUMN_LONG1 AS UDF_LONG1," +
          "Ptrx_Resource.COLUMN_LONG2 AS UDF_LONG2," +
          "Ptrx_Resource.COLUMN_LONG3 AS UDF_LONG3," +
          "Ptrx_Resource.COLUMN_LONG4 AS UDF_LONG4," +
          "Ptrx_Resource.COLUMN_CHAR1 AS UDF_CHAR1," +
          "Ptrx_Resource.COLUMN_CHAR2 UDF_CHAR2," +
          "Ptrx_Resource.COLUMN_CHAR3 AS UDF_CHAR3," +
          "Ptrx_Resource.COLUMN_CHAR4 AS UDF_CHAR4," +
          "Ptrx_Resource.COLUMN_CHAR5 AS UDF_CHAR5," +
          "Ptrx_Resource.COLUMN_CHAR6 AS UDF_CHAR6," +
          "Ptrx_Resource.COLUMN_CHAR7 AS UDF_CHAR7," +
          "Ptrx_Resource.COLUMN_CHAR8 AS UDF_CHAR8," +
          "Ptrx_Resource.COLUMN_CHAR9 AS UDF_CHAR9," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR1,'" + key + "') AS UDF_SCHAR1," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR2,'" + key + "') AS UDF_SCHAR2," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR3,'" + key + "') AS UDF_SCHAR3," +
                      "Ptrx_Resource.COLUMN_DATE1 AS UDF_DATE1," +
                      "Ptrx_Resource.COLUMN_DATE2 AS UDF_DATE2," +
                      "Ptrx_Resource.COLUMN_DATE3 AS UDF_DATE3," +
                      "Ptrx_Resource.COLUMN_DATE4 AS UDF_DATE4," +
                      "Ptrx_Resource.DEPARTMENT AS DEPT," +
                      "Ptrx_Resource.LOCATION AS LOCATION," +
                      "Ptrx_Resource.RESOURCEURL AS RESOURCEURL," +
                      "Ptrx_ResourceSystem.OSID AS OSID," +
                      "Ptrx_ResourceSystem.OPERATINGSYSTEM AS OPERATINGSYSTEM," +
                      "Ptrx_ResourceSystem.ICON AS ICON," +
                      "AES_DECRYPT(Ptrx_Account.LOGINNAME,'"+key+"') AS PTRX_LNAME,"+
                      "Ptrx_Account.COLUMN_CHAR1 AS A1,"+
          "Ptrx_Account.COLUMN_CHAR2 AS A2,"+
          "Ptrx_Account.COLUMN_CHAR3 AS A3,"+
          "Ptrx_Account.COLUMN_CHAR4 AS A4,"+
          "Ptrx_Account.COLUMN_CHAR5 AS A5,"+
          "Ptrx_Account.COLUMN_CHAR6 AS A6,"+
          "Ptrx_Account.COLUMN_CHAR7 AS A7,"+
          "Ptrx_Account.COLUMN_CHAR8 AS A8,"+
          "Ptrx_Account.COLUMN_CHAR9 AS A9,"+
          "Ptrx_Account.COLUMN_LONG1 AS A10,"+
          "Ptrx_Account.COLUMN_LONG2 AS A11,"+
          "Ptrx_Account.COLUMN_LONG3 AS A12,"+
          "Ptrx_Account.COLUMN_LONG4 AS A13,"+
          "Ptrx_Account.COLUMN_DATE1 AS A14,"+
          "Ptrx_Account.COLUMN_DATE2 AS A15,"+
          "Ptrx_Account.COLUMN_DATE3 AS A16,"+
          "Ptrx_Account.COLUMN_DATE4 AS A17,"+
                      "Ptrx_Password.DESCRIPTION AS PTRX_NOTES "+
                      " from PassTrix.Ptrx_Resource " +
                      "inner join PassTrix.Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID " +
                      "inner join PassTrix.Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID " +
                      "inner join PassTrix.Ptrx_ResourceUser on Ptrx_Resource.RESOURCEID=Ptrx_ResourceUser.RESOURCEID " +
                      "left join PassTrix.Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
                      "left join PassTrix.`Ptrx_Password` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_Password`.`PASSWDID` "+
                      " where Ptrx_ResourceUser.SHAREDUSERID IN (  "+userIn+" ) AND ("+criteriaQuery+")  " +
                      " AND (Ptrx_ResourceUser.ACCESSTYPE='complete' OR Ptrx_ResourceUser.ACCESSTYPE='group') " +
                      " GROUP BY RESOURCENAME"+
                      ")"+
                      "UNION" +
                      "(select Ptrx_Resource.RESOURCEID AS RESOURCEID, AES_DECRYPT(Ptrx_Resource.RESOURCENAME,'" + key + "') AS RESOURCENAME,"+
                      "Ptrx_Resource.RESOURCEDESC AS RESOURCEDESC,"+
                      "Ptrx_Resource.DOMAINNAME AS DOMAINNAME,"+
                      "Ptrx_Resource.IPADDRESS AS IPADDRESS," +
          "Ptrx_Resource.COLUMN_LONG1 AS UDF_LONG1," +
          "Ptrx_Resource.COLUMN_LONG2 AS UDF_LONG2," +
          "Ptrx_Resource.COLUMN_LONG3 AS UDF_LONG3," +
          "Ptrx_Resource.COLUMN_LONG4 AS UDF_LONG4," +
          "Ptrx_Resource.COLUMN_CHAR1 AS UDF_CHAR1," +
          "Ptrx_Resource.COLUMN_CHAR2 UDF_CHAR2," +
          "Ptrx_Resource.COLUMN_CHAR3 AS UDF_CHAR3," +
          "Ptrx_Resource.COLUMN_CHAR4 AS UDF_CHAR4," +
          "Ptrx_Resource.COLUMN_CHAR5 AS UDF_CHAR5," +
          "Ptrx_Resource.COLUMN_CHAR6 AS UDF_CHAR6," +
          "Ptrx_Resource.COLUMN_CHAR7 AS UDF_CHAR7," +
          "Ptrx_Resource.COLUMN_CHAR8 AS UDF_CHAR8," +
          "Ptrx_Resource.COLUMN_CHAR9 AS UDF_CHAR9," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR1,'" + key + "') AS UDF_SCHAR1," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR2,'" + key + "') AS UDF_SCHAR2," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR3,'" + key + "') AS UDF_SCHAR3," +
                      "Ptrx_Resource.COLUMN_DATE1 AS UDF_DATE1," +
                      "Ptrx_Resource.COLUMN_DATE2 AS UDF_DATE2," +
                      "Ptrx_Resource.COLUMN_DATE3 AS UDF_DATE3," +
                      "Ptrx_Resource.COLUMN_DATE4 AS UDF_DATE4," +
                      "Ptrx_Resource.DEPARTMENT AS DEPT," +
                      "Ptrx_Resource.LOCATION AS LOCATION," +
                      "Ptrx_Resource.RESOURCEURL AS RESOURCEURL," +
                      "Ptrx_ResourceSystem.OSID AS OSID," +
                      "Ptrx_ResourceSystem.OPERATINGSYSTEM AS OPERATINGSYSTEM," +
                      "Ptrx_ResourceSystem.ICON AS ICON," +
                      "AES_DECRYPT(Ptrx_Account.LOGINNAME,'"+key+"') AS PTRX_LNAME,"+
                      "Ptrx_Account.COLUMN_CHAR1 AS A1,"+
          "Ptrx_Account.COLUMN_CHAR2 AS A2,"+
          "Ptrx_Account.COLUMN_CHAR3 AS A3,"+
          "Ptrx_Account.COLUMN_CHAR4 AS A4,"+
          "Ptrx_Account.COLUMN_CHAR5 AS A5,"+
          "Ptrx_Account.COLUMN_CHAR6 AS A6,"+
          "Ptrx_Account.COLUMN_CHAR7 AS A7,"+
          "Ptrx_Account.COLUMN_CHAR8 AS A8,"+
          "Ptrx_Account.COLUMN_CHAR9 AS A9,"+
          "Ptrx_Account.COLUMN_LONG1 AS A10,"+
          "Ptrx_Account.COLUMN_LONG2 AS A11,"+
          "Ptrx_Account.COLUMN_LONG3 AS A12,"+
          "Ptrx_Account.COLUMN_LONG4 AS A13,"+
          "Ptrx_Account.COLUMN_DATE1 AS A14,"+
          "Ptrx_Account.COLUMN_DATE2 AS A15,"+
          "Ptrx_Account.COLUMN_DATE3 AS A16,"+
          "Ptrx_Account.COLUMN_DATE4 AS A17,"+
                      "Ptrx_Password.DESCRIPTION AS PTRX_NOTES "+
                     " from PassTrix.Ptrx_UserGroupMembers " +
                     "inner join PassTrix.Ptrx_UserGroup on Ptrx_UserGroupMembers.USERGROUPID=Ptrx_UserGroup.USERGROUPID " +
                     "inner join PassTrix.Ptrx_ResUserGroup on Ptrx_UserGroup.USERGROUPID=Ptrx_ResUserGroup.USERGROUPID " +
                     "inner join PassTrix.Ptrx_Resource on Ptrx_ResUserGroup.RESOURCEID=Ptrx_Resource.RESOURCEID " +
                     "left join PassTrix.Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "+
                     "left join PassTrix.Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID "+
                     "left join PassTrix.Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID  " +
                     "left join PassTrix.`Ptrx_Password` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_Password`.`PASSWDID` "+
                     "where Ptrx_UserGroupMembers.USERID IN ( "+userIn+") AND ("+criteriaQuery+")  " +
                     " AND Ptrx_ResUserGroup.ACCESSTYPE='complete' " +
                     " GROUP BY RESOURCENAME"+
                     ")"+
                     "UNION" +
                     "(select Ptrx_Resource.RESOURCEID AS RESOURCEID, AES_DECRYPT(Ptrx_Resource.RESOURCENAME,'" + key + "') AS RESOURCENAME,"+
                     "Ptrx_Resource.RESOURCEDESC AS RESOURCEDESC,"+
                     "Ptrx_Resource.DOMAINNAME AS DOMAINNAME,"+
                     "Ptrx_Resource.IPADDRESS AS IPADDRESS," +
          "Ptrx_Resource.COLUMN_LONG1 AS UDF_LONG1," +
          "Ptrx_Resource.COLUMN_LONG2 AS UDF_LONG2," +
          "Ptrx_Resource.COLUMN_LONG3 AS UDF_LONG3," +
          "Ptrx_Resource.COLUMN_LONG4 AS UDF_LONG4," +
          "Ptrx_Resource.COLUMN_CHAR1 AS UDF_CHAR1," +
          "Ptrx_Resource.COLUMN_CHAR2 UDF_CHAR2," +
          "Ptrx_Resource.COLUMN_CHAR3 AS UDF_CHAR3," +
          "Ptrx_Resource.COLUMN_CHAR4 AS UDF_CHAR4," +
          "Ptrx_Resource.COLUMN_CHAR5 AS UDF_CHAR5," +
          "Ptrx_Resource.COLUMN_CHAR6 AS UDF_CHAR6," +
          "Ptrx_Resource.COLUMN_CHAR7 AS UDF_CHAR7," +
          "Ptrx_Resource.COLUMN_CHAR8 AS UDF_CHAR8," +
          "Ptrx_Resource.COLUMN_CHAR9 AS UDF_CHAR9," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR1,'" + key + "') AS UDF_SCHAR1," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR2,'" + key + "') AS UDF_SCHAR2," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR3,'" + key + "') AS UDF_SCHAR3," +
                      "Ptrx_Resource.COLUMN_DATE1 AS UDF_DATE1," +
                      "Ptrx_Resource.COLUMN_DATE2 AS UDF_DATE2," +
                      "Ptrx_Resource.COLUMN_DATE3 AS UDF_DATE3," +
                      "Ptrx_Resource.COLUMN_DATE4 AS UDF_DATE4," +
                      "Ptrx_Resource.DEPARTMENT AS DEPT," +
                      "Ptrx_Resource.LOCATION AS LOCATION," +
                      "Ptrx_Resource.RESOURCEURL AS RESOURCEURL," +
                      "Ptrx_ResourceSystem.OSID AS OSID," +
                      "Ptrx_ResourceSystem.OPERATINGSYSTEM AS OPERATINGSYSTEM," +
                      "Ptrx_ResourceSystem.ICON AS ICON," +
                      "AES_DECRYPT(Ptrx_Account.LOGINNAME,'"+key+"') AS PTRX_LNAME,"+
                      "Ptrx_Account.COLUMN_CHAR1 AS A1,"+
          "Ptrx_Account.COLUMN_CHAR2 AS A2,"+
          "Ptrx_Account.COLUMN_CHAR3 AS A3,"+
          "Ptrx_Account.COLUMN_CHAR4 AS A4,"+
          "Ptrx_Account.COLUMN_CHAR5 AS A5,"+
          "Ptrx_Account.COLUMN_CHAR6 AS A6,"+
          "Ptrx_Account.COLUMN_CHAR7 AS A7,"+
          "Ptrx_Account.COLUMN_CHAR8 AS A8,"+
          "Ptrx_Account.COLUMN_CHAR9 AS A9,"+
          "Ptrx_Account.COLUMN_LONG1 AS A10,"+
          "Ptrx_Account.COLUMN_LONG2 AS A11,"+
          "Ptrx_Account.COLUMN_LONG3 AS A12,"+
          "Ptrx_Account.COLUMN_LONG4 AS A13,"+
          "Ptrx_Account.COLUMN_DATE1 AS A14,"+
          "Ptrx_Account.COLUMN_DATE2 AS A15,"+
          "Ptrx_Account.COLUMN_DATE3 AS A16,"+
          "Ptrx_Account.COLUMN_DATE4 AS A17,"+
                   "Ptrx_Password.DESCRIPTION AS PTRX_NOTES "+
                    " from PassTrix.Ptrx_ResourceGroupMembers " +
                    "inner join PassTrix.Ptrx_ResGrpUser on Ptrx_ResourceGroupMembers.GROUPID=Ptrx_ResGrpUser.GROUPID " +
                    "inner join PassTrix.Ptrx_Resource on Ptrx_ResourceGroupMembers.RESOURCEID=Ptrx_Resource.RESOURCEID " +
                    "left join PassTrix.Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "+
                    "left join PassTrix.Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID "+
                    "left join PassTrix.Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID  " +
                    "left join PassTrix.`Ptrx_Password` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_Password`.`PASSWDID` " +
                    "where Ptrx_ResGrpUser.SHAREDUSERID IN ( "+userIn+" ) AND ("+criteriaQuery+")   AND Ptrx_ResGrpUser.ACCESSTYPE='complete' "+
                    " GROUP BY RESOURCENAME"+
                     ")"+
                    "UNION" +
                     "(select Ptrx_Resource.RESOURCEID AS RESOURCEID, AES_DECRYPT(Ptrx_Resource.RESOURCENAME,'" + key + "') AS RESOURCENAME,"+
                     "Ptrx_Resource.RESOURCEDESC AS RESOURCEDESC,"+
                     "Ptrx_Resource.DOMAINNAME AS DOMAINNAME,"+
                     "Ptrx_Resource.IPADDRESS AS IPADDRESS," +
          "Ptrx_Resource.COLUMN_LONG1 AS UDF_LONG1," +
          "Ptrx_Resource.COLUMN_LONG2 AS UDF_LONG2," +
          "Ptrx_Resource.COLUMN_LONG3 AS UDF_LONG3," +
          "Ptrx_Resource.COLUMN_LONG4 AS UDF_LONG4," +
          "Ptrx_Resource.COLUMN_CHAR1 AS UDF_CHAR1," +
          "Ptrx_Resource.COLUMN_CHAR2 UDF_CHAR2," +
          "Ptrx_Resource.COLUMN_CHAR3 AS UDF_CHAR3," +
          "Ptrx_Resource.COLUMN_CHAR4 AS UDF_CHAR4," +
          "Ptrx_Resource.COLUMN_CHAR5 AS UDF_CHAR5," +
          "Ptrx_Resource.COLUMN_CHAR6 AS UDF_CHAR6," +
          "Ptrx_Resource.COLUMN_CHAR7 AS UDF_CHAR7," +
          "Ptrx_Resource.COLUMN_CHAR8 AS UDF_CHAR8," +
          "Ptrx_Resource.COLUMN_CHAR9 AS UDF_CHAR9," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR1,'" + key + "') AS UDF_SCHAR1," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR2,'" + key + "') AS UDF_SCHAR2," +
          "AES_DECRYPT(Ptrx_Resource.COLUMN_SCHAR3,'" + key + "') AS UDF_SCHAR3," +
                      "Ptrx_Resource.COLUMN_DATE1 AS UDF_DATE1," +
                      "Ptrx_Resource.COLUMN_DATE2 AS UDF_DATE2," +
                      "Ptrx_Resource.COLUMN_DATE3 AS UDF_DATE3," +
                      "Ptrx_Resource.COLUMN_DATE4 AS UDF_DATE4," +
                      "Ptrx_Resource.DEPARTMENT AS DEPT," +
                     "Ptrx_Resource.LOCATION AS LOCATION," +
                     "Ptrx_Resource.RESOURCEURL AS RESOURCEURL," +
                     "Ptrx_ResourceSystem.OSID AS OSID," +
                     "Ptrx_ResourceSystem.OPERATINGSYSTEM AS OPERATINGSYSTEM," +
                     "Ptrx_ResourceSystem.ICON AS ICON," +
                     "AES_DECRYPT(Ptrx_Account.LOGINNAME,'"+key+"') AS PTRX_LNAME,"+
                      "Ptrx_Account.COLUMN_CHAR1 AS A1,"+
          "Ptrx_Account.COLUMN_CHAR2 AS A2,"+
          "Ptrx_Account.COLUMN_CHAR3 AS A3,"+
          "Ptrx_Account.COLUMN_CHAR4 AS A4,"+
          "Ptrx_Account.COLUMN_CHAR5 AS A5,"+
          "Ptrx_Account.COLUMN_CHAR6 AS A6,"+
          "Ptrx_Account.COLUMN_CHAR7 AS A7,"+
          "Ptrx_Account.COLUMN_CHAR8 AS A8,"+
          "Ptrx_Account.COLUMN_CHAR9 AS A9,"+
          "Ptrx_Account.COLUMN_LONG1 AS A10,"+
          "Ptrx_Account.COLUMN_LONG2 AS A11,"+
          "Ptrx_Account.COLUMN_LONG3 AS A12,"+
          "Ptrx_Account.COLUMN_LONG4 AS A13,"+
          "Ptrx_Account.COLUMN_DATE1 AS A14,"+
          "Ptrx_Account.COLUMN_DATE2 AS A15,"+
          "Ptrx_Account.COLUMN_DATE3 AS A16,"+
          "Ptrx_Account.COLUMN_DATE4 AS A17,"+
                     "Ptrx_Password.DESCRIPTION AS PTRX_NOTES  "+
                   " from PassTrix.Ptrx_UserGroupMembers " +
                   "inner join PassTrix.Ptrx_ResGrpUserGroup on Ptrx_UserGroupMembers.USERGROUPID=Ptrx_ResGrpUserGroup.USERGROUPID " +
                   "inner join PassTrix.Ptrx_ResourceGroupMembers on Ptrx_ResGrpUserGroup.GROUPID=Ptrx_ResourceGroupMembers.GROUPID " +
                   "inner join PassTrix.Ptrx_Resource on Ptrx_ResourceGroupMembers.RESOURCEID=Ptrx_Resource.RESOURCEID "+
                   "left join PassTrix.Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "+
                   "left join PassTrix.Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID "+
                   "left join PassTrix.Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID "+
                   "left join PassTrix.`Ptrx_Password` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_Password`.`PASSWDID` " +
                   "where Ptrx_UserGroupMembers.USERID IN ( "+userIn+" ) AND ("+criteriaQuery+")   AND Ptrx_ResGrpUserGroup.ACCESSTYPE='complete' "+
                   " GROUP BY RESOURCENAME"+
                     ")";

            if (!totalQuery.equals(""))
            {
                 totalQuery = totalQuery + " UNION ";
            }
            // query1 is appended to whatever totalQuery already holds, with the UNION separator
            // added only when it is not empty.
            totalQuery = totalQuery + query1;
      }
      
    // Returned from inside the isQuery branch, so in this mode the bare criteria string is never
    // returned.
    return totalQuery;
    }
    // Reached only with isQuery false; it is an empty string when the group has no criteria rows.
    return criteriaQuery;

  }
  
  
  /**
   * Builds, without running it, a query for every column of the criteria rows and their logic row
   * for one group ID. The caller passes it to persistence, which returns a DataObject holding both
   * tables.
   */
  public static SelectQuery getSelectQuery(Long groupID)
    {
        // The criteria table is the base, so the GROUPID criterion below and the join both start
        // from it.
        Table baseTable = new Table("Ptrx_CriteriaGroup");
        SelectQuery query = new SelectQueryImpl(baseTable);
        // The "*" column asks for all columns of the criteria table, so each Row read later has
        // every field, including GROUPID.
        Column col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        // All logic columns are selected too, so getGroupQuery can read GROUPID and LOGICVALUE
        // from the logic rows.
        Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*");
        query.addSelectColumn(col2);
        // The join matches on GROUPID alone, pairing each criteria row with the logic row of the
        // same group. Join type 2 is passed through as given.
        Join join = new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[] {
            "GROUPID"
        }, new String[] {
            "GROUPID"
        }, 2);
        // Without this join the logic table would not be read, and the loop in getGroupQuery would
        // find no logic rows.
        query.addJoin(join);

        // The filter is on the base table's GROUPID, which the join ties to the logic table's
        // GROUPID.
        Column col1 = new Column("Ptrx_CriteriaGroup", "GROUPID");
        // Comparison code 0 is the same one used for the in-memory row filter in getGroupQuery.
        Criteria crit = new Criteria(col1, groupID, 0);
        // setCriteria sets this as the query's filter; the query is then returned to the caller.
        query.setCriteria(crit);
        return query;
    }
}
