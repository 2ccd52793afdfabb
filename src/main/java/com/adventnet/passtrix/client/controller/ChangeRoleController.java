/*
 * Builds the SQL for the change-role user listing and for the two recorded-session deletion views.
 * getSQLString decides the path by view name: for the recorded-session views it keeps the parent's
 * SQL and rewrites qualified column references for the active database, and for other views it
 * fills the static all-users query with the quote style, the caller's language id, the search
 * criteria and the MSP criteria. getSearchCriteria turns the comma-separated SEARCH_COLUMN and
 * SEARCH_VALUE parameters into a WHERE fragment and writes back or clears those state parameters.
 * getVariableValue supplies template variable values to the parent view framework.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ChangeRoleController extends PMPEmberSqlViewController{

    private static Logger log = Logger.getLogger(UserSharedFilterController.class
            .getName());
    
    
    /**
     * Query template whose ${pgsqlQuote} markers become a double quote on PostgreSQL and disappear
     * elsewhere; it ends in "LANGUAGEID=", so the caller must append the language id and any
     * further criteria. Joining Ptrx_LanguageMapping on the role name and filtering by one
     * language id gives each role's translated display name.
     */
    static private String allUsersQuery = "SELECT DISTINCT AaaUser.FIRST_NAME AS ${pgsqlQuote}FIRST_NAME${pgsqlQuote}, AaaUser.MIDDLE_NAME AS ${pgsqlQuote}MIDDLE_NAME${pgsqlQuote}, AaaUser.LAST_NAME AS ${pgsqlQuote}LAST_NAME${pgsqlQuote}, AaaUser.DESCRIPTION AS ${pgsqlQuote}DESCRIPTION${pgsqlQuote}, AaaLogin.USER_ID AS ${pgsqlQuote}USER_ID${pgsqlQuote}, AaaLogin.NAME AS ${pgsqlQuote}LOGINNAME${pgsqlQuote}, AaaRole.NAME AS ${pgsqlQuote}ROLENAME${pgsqlQuote}, Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS ${pgsqlQuote}ROLEDISPLAYNAME${pgsqlQuote}, AaaLogin.DOMAINNAME AS ${pgsqlQuote}DOMAINNAME${pgsqlQuote}, Ptrx_UserDetails.DEPT AS ${pgsqlQuote}DEPT${pgsqlQuote}, Ptrx_UserDetails.LOCATION AS ${pgsqlQuote}LOCATION${pgsqlQuote}, AaaContactInfo.EMAILID AS ${pgsqlQuote}EMAILID${pgsqlQuote} FROM AaaUser"
            + " INNER JOIN AaaLogin ON AaaUser.USER_ID=AaaLogin.USER_ID INNER JOIN Ptrx_UserDetails ON AaaUser.USER_ID=Ptrx_UserDetails.USERID INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + " INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo ON AaaUser.USER_ID=AaaUserContactInfo.USER_ID INNER JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID WHERE Ptrx_LanguageMapping.LANGUAGEID=";
    
     /**
      * Resolves template variables by name; a null name, an unknown name, or SCRITERIA outside the
      * two recorded-session views all yield the empty string.
      */
     public String getVariableValue(ViewContext viewCtx, String variableName) {
        String userName = null;
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getModel().getViewName();
        
        // Uses the same user-name to language-id lookup that getSQLString uses when filling
        // allUsersQuery.
        if(variableName != null && variableName.equals("LANGUAGEID")) {
            userName = PasstrixliteUtil.getUserName(request);
            String langId = I18NUtil.getLanguageId(userName);
            return langId;
        } else if(variableName != null && "AUDITTABLENAME".equals(variableName)) {
          String auditTableName = MSPUtil.getAuditTableName();
          return auditTableName;
        } else if(variableName != null && "PLAYUSERID".equals(variableName)) {
            String userID = PMPUtils.getUserIdFromSession(request).toString();
            // Returns a criteria fragment rather than a plain value: for session user id 5 the
            // result is "Ptrx_RecordedSessionInfo.DELETEPLAYREQUESTUSERID!=5".
            String criteria = "Ptrx_RecordedSessionInfo.DELETEPLAYREQUESTUSERID!="+userID;
          return criteria;
        } else if(variableName != null && "CHATUSERID".equals(variableName)) {
            String userID = PMPUtils.getUserIdFromSession(request).toString();
            String criteria = "Ptrx_RecordedSessionInfo.DELETECHATREQUESTUSERID!="+userID;
          return criteria;
        } else if(variableName != null && "RECSESSIONTABLENAME".equals(variableName)) {
            String auditTableName = MSPUtil.getRecordedSessionTableName();
            return auditTableName;
        } else if(variableName != null && "SCRITERIA".equals(variableName) && ("DeletePlayRecordedSession".equals(viewName)|| "DeleteChatRecordedSession".equals(viewName))) {
            String value = super.getVariableValue(viewCtx, variableName);
            return value;
        }
       
        return "";
    }
     
     /**
      * Pairs the comma-separated column and value lists by position and joins one LIKE term per
      * column. If either list is absent it returns "(1 = 1)", so the AND chain built in
      * getSQLString stays valid.
      */
     public String getSearchCriteria(ViewContext viewCtx) {
         
         
         String viewName = viewCtx.getModel().getViewName();
         // A value held in URL state takes precedence over the raw request parameter; the same
         // holds for SEARCH_VALUE below.
         String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");  
         if (searchColumns == null) {
          searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");  
         }
         String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
         if (searchValues == null) {
           searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");  
          }
         if (searchColumns == null || searchValues == null) {
           return "(1 = 1)";
         }  
         // Values are split on commas like the columns, so a value that itself holds a comma moves
         // later values onto the wrong columns. When there are fewer values than columns, the
         // missing ones become empty: columns "DEPT,LOCATION" with value "hr" give DEPT LIKE
         // '%hr%' and LOCATION LIKE '%%'.
         String[] columnNames = searchColumns.split(",");
         String[] columnValues = searchValues.split(",");
         
         int colSize = columnNames.length;
        StringBuilder criteriaString = new StringBuilder();  
        for (int count = 0; count < colSize; count++) {
                String valueMatch = null;  
                // Only names made of letters, digits, underscores and dots, with optional
                // surrounding spaces, are used; any other name adds no term and is recorded in the
                // user audit instead.
                if(!(columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$"))) {
                    try{
                    HttpServletRequest request = viewCtx.getRequest();
                    String ipAddress = ClientUtil.getRemoteHost(request);                  
                    String userName = AuthUtil.getUserCredential().getLoginName();
                    // The audit entry carries the login name and remote host. If building or
                    // writing it throws, the failure is only logged at INFO level and the loop
                    // goes on to the next column.
                    PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered,
                            I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
                                    + columnNames[count]);
                    }catch(Exception e){
                        log.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[] { columnNames[count]});
                    }
                    }
                else{
                valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';
                    
                // A separator is written only when the builder already holds text, so a column
                // rejected by the pattern adds neither a term nor a separator. MSSQL and
                // PostgreSQL get AND, other databases get &&.
                if(criteriaString.length() > 0) {
                    if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                        criteriaString.append(" AND ");     
                    } else {
                        criteriaString.append(" && ");
                    }
                }
                // The % wildcards added above pass through both escape calls together with the
                // user value.
                valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                // In the recorded-session views the column name is used as given, except
                // OPERATIONTYPE, which maps to the same OPERATION_TYPE column that getSQLString
                // substitutes for FILTEROPERATIONTYPE.
                if("DeletePlayRecordedSession".equals(viewName) || "DeleteChatRecordedSession".equals(viewName)) {
                    
                    if("OPERATIONTYPE".equals(columnNames[count])) {
                        columnNames[count] = "Ptrx_AuditConfiguration.OPERATION_TYPE";
                    }
                    if(PersistenceHandler.isMSSQL) {
                        criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                    } else if(PersistenceHandler.isPGSQL) {
                        criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                    } else {
                        // Databases other than MSSQL and PostgreSQL cast the column to CHAR and
                        // wrap the pattern in double quotes.
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                    }
                    // These views keep the search parameters in state rather than clearing them at
                    // the end of the method.
                    viewCtx.setStateOrURLStateParam("SEARCH_COLUMN",searchColumns);
                    viewCtx.setStateOrURLStateParam("SEARCH_VALUE",searchValues);
                    viewCtx.setURLStateParameter("SEARCH_COLUMN",searchColumns);
                    viewCtx.setURLStateParameter("SEARCH_VALUE",searchValues);
                    // Returns early at the last column, which skips the clearing at the end. If
                    // the last column was rejected by the pattern, control still reaches that
                    // clearing.
                    if(count == colSize - 1) {
                        return criteriaString.toString();
                    }
                    continue;
                }
                
                // Literal quote for the remaining branches: a single quote on PostgreSQL and
                // MSSQL, a double quote elsewhere.
                String quoteBasedOnDB = "";
                if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) {
                    quoteBasedOnDB = "\'";
                } else {
                    quoteBasedOnDB = "\"";
                } 
                // A name search strips every %, including any the user typed, and splits the text
                // on whitespace. "john smith" becomes FIRST_NAME LIKE '%john%' AND LAST_NAME LIKE
                // '%smith%'. One word, or three or more, gives one group per word in which that
                // word must match first, middle, last or login name, with the groups joined by
                // AND.
                if(columnNames[count].equals("LOGINNAME") || columnNames[count].equals("FIRST_NAME")) {
                   
                    valueMatch = valueMatch.replaceAll("%", "");
                    // A leading space leaves an empty first element, so " john" takes the two-word
                    // branch with the first-name pattern '%%'.
                    String[] searchStrings = valueMatch.split("\\s+");

                    String firstname = "";
                    String lastname = "";
                   
                    if (searchStrings.length == 1 || searchStrings.length > 2){
                        for (int i=0; i<searchStrings.length; i++){
                            valueMatch = "%" + searchStrings[i] + "%";
                            criteriaString.append(" ( ");
                            criteriaString.append( "  AaaUser.FIRST_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                            criteriaString.append(" OR ");
                            criteriaString.append("  AaaUser.MIDDLE_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                            criteriaString.append(" OR ");
                            criteriaString.append("  AaaUser.LAST_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                            criteriaString.append(" OR ");
                            criteriaString.append(" AaaLogin.NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                            criteriaString.append(" ) ");
                            if(i != searchStrings.length-1){
                                criteriaString.append(" AND ");
                             }
                        }
                    }
                    else if (searchStrings.length ==2) {
                    firstname = "%" + searchStrings[0] + "%";
                    lastname = "%" + searchStrings[1] + "%";
                    criteriaString.append(" ( ");
                    criteriaString.append( "  AaaUser.FIRST_NAME ").append(" LIKE " + quoteBasedOnDB).append(firstname).append(quoteBasedOnDB);
                    criteriaString.append(" AND ");
                    criteriaString.append( "  AaaUser.LAST_NAME ").append(" LIKE " + quoteBasedOnDB).append(lastname).append(quoteBasedOnDB);
                    criteriaString.append(" ) ");
                }
                }
                else if(columnNames[count].equals("TRANSLATEDLANGUAGE")) {
                    // TRANSLATEDLANGUAGE and ROLEDISPLAYNAME both search the translated role name.
                    // A name that passes the pattern but matches none of these branches adds no
                    // term.
                    criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                }
                else if(columnNames[count].equals("EMAILID")) {
                    criteriaString.append(" AaaContactInfo.EMAILID ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                }
                else if(columnNames[count].equals("DESCRIPTION")) {
                    criteriaString.append(" AaaUser.DESCRIPTION ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                }else if(columnNames[count].equals("ROLENAME")) {
                  criteriaString.append(" AaaRole.NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                }else if(columnNames[count].equals("ROLEDISPLAYNAME")) {
                    criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                 }else if(columnNames[count].equals("DEPT")) {
                    criteriaString.append(" Ptrx_UserDetails.DEPT ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                 }else if(columnNames[count].equals("LOCATION")) {
                    criteriaString.append(" Ptrx_UserDetails.LOCATION  ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                 } 
        }
        }
        // The search state is cleared once the fragment is built, so the next request starts
        // without these search parameters unless it supplies them again.
        viewCtx.setStateOrURLStateParam("SEARCH_COLUMN",null);
        viewCtx.setStateOrURLStateParam("SEARCH_VALUE",null);
        return criteriaString.toString();
     }

     @Override
     public String getSQLString(ViewContext viewCtx) throws Exception{
    	 String sqlString = super.getSQLString(viewCtx);
         String view = viewCtx.getModel().getViewName();
         // For the recorded-session views the parent's SQL is kept, and qualified references
         // become bare column names in the identifier quoting each database uses. Because
         // replaceAll takes a regex, an unescaped dot in a pattern matches any one character.
         if("DeletePlayRecordedSession".equals(view) || "DeleteChatRecordedSession".equals(view)) {
          if(PersistenceHandler.isMSSQL) {
           // On MSSQL this first call also rewrites the unquoted form of the resource-name
           // reference, and the next call handles the double-quoted form.
           sqlString = sqlString.replaceAll("Ptrx_UserAudit.RESOURCENAME", "RESOURCENAME");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"RESOURCENAME\"", "RESOURCENAME");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"LOGINNAME\"", "LOGINNAME");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"OPERATEDBY\"", "OPERATEDBY");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"USERNAME\"", "USERNAME");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"IPADDRESS\"", "IPADDRESS");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"LASTACCESSEDTIME\"", "LASTACCESSEDTIME");
           // OPERATIONTYPE is renamed to TRANSLATEDLANGUAGE on MSSQL and PostgreSQL but kept as
           // OPERATIONTYPE on other databases.
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"OPERATIONTYPE\"", "TRANSLATEDLANGUAGE");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"REASON\"", "REASON");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"HELPDESKREQUESTID\"", "HELPDESKREQUESTID");
           sqlString = sqlString.replaceAll("\"Ptrx_UserAudit\".\"FILTEROPERATIONTYPE\"", "Ptrx_AuditConfiguration.OPERATION_TYPE");
           sqlString = sqlString.replaceAll("\"Ptrx_RecordedSessionInfo\".\"LENGTH\"", "LENGTH");
           sqlString = sqlString.replaceAll("\"Ptrx_RecordedSessionInfo\".\"TYPE\"", "TYPE");
          } else if(PersistenceHandler.isPGSQL) {
           sqlString = sqlString.replaceAll("Ptrx_UserAudit.RESOURCENAME", "RESOURCENAME");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.LOGINNAME", "LOGINNAME");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.OPERATEDBY", "OPERATEDBY");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.USERNAME", "USERNAME");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.IPADDRESS", "IPADDRESS");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.LASTACCESSEDTIME", "LASTACCESSEDTIME");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.OPERATIONTYPE", "TRANSLATEDLANGUAGE");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.REASON", "REASON");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.HELPDESKREQUESTID", "HELPDESKREQUESTID");
              sqlString = sqlString.replaceAll("Ptrx_UserAudit.FILTEROPERATIONTYPE", "Ptrx_AuditConfiguration.OPERATION_TYPE");
              sqlString = sqlString.replaceAll("Ptrx_RecordedSessionInfo.LENGTH", "LENGTH");
              sqlString = sqlString.replaceAll("Ptrx_RecordedSessionInfo.TYPE", "TYPE");
          } else {
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`RESOURCENAME`", "RESOURCENAME");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`LOGINNAME`", "LOGINNAME");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`OPERATEDBY`", "OPERATEDBY");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`USERNAME`", "USERNAME");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`IPADDRESS`", "IPADDRESS");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`LASTACCESSEDTIME`", "LASTACCESSEDTIME");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`OPERATIONTYPE`", "OPERATIONTYPE");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`REASON`", "REASON");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`HELPDESKREQUESTID`", "HELPDESKREQUESTID");
           sqlString = sqlString.replaceAll("`Ptrx_UserAudit`.`FILTEROPERATIONTYPE`", "Ptrx_AuditConfiguration.OPERATION_TYPE");
           sqlString = sqlString.replaceAll("`Ptrx_RecordedSessionInfo`.`LENGTH`", "LENGTH");
           sqlString = sqlString.replaceAll("`Ptrx_RecordedSessionInfo`.`TYPE`", "TYPE");
          }
          return sqlString;
         }
        // For all other views the parent's SQL is discarded and replaced by allUsersQuery. The
        // regex escapes $, { and } so that the placeholder is matched literally.
        if(PersistenceHandler.isPGSQL){
            sqlString = allUsersQuery.replaceAll("\\$\\{pgsqlQuote\\}", "\"");
        }else{
            sqlString = allUsersQuery.replaceAll("\\$\\{pgsqlQuote\\}", "");
        }
        HttpServletRequest request = viewCtx.getRequest();
        String userName = PasstrixliteUtil.getUserName(request);
        String langId = I18NUtil.getLanguageId(userName);
        // Building the criteria here also reads and then clears the search state.
        String searchCriteria = getSearchCriteria(viewCtx);
        String mspCriteria = getMSPCriteria("MSPCRITERIA_USERLOGEDIN");
        if("ChangeRolesTable".equals(view)){
            // Only ChangeRolesTable gets the suffix; with language id 1 and no search it ends
            // "LANGUAGEID=1 AND (1 = 1) AND " followed by the MSP criteria.
            sqlString = sqlString + langId + " AND " + searchCriteria +" AND " + mspCriteria;
        }
        return sqlString;
    }
     
     /**
      * Delegates to the static method of AddUserGroupController under the same variable name.
      */
     private String getMSPCriteria(String variableName) {
         return AddUserGroupController.getMSPCriteria(variableName);
     }


}
