package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPUtils {
    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

   public static void updateConfiguration(String settingType, String value) {
        try {
			List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
			// Listed keys are stored per organisation when MSP is on and the thread is not in the
			// MSP org. Key "K" for org 5 becomes "K_5". getConfiguration applies the same rule, so
			// reads and writes agree.
			if (MSPUtil.isMSPEnabled && confKeysList.contains(settingType) && !(MSPUtil.isMSPOrgInThread())) {
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				settingType = settingType+"_"+orgId;
			}
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, settingType, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", value);
            PersistenceHandler.persistence.update(query);
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the value was written.
            log.log(Level.FINEST, e.getMessage(), e);

        }

    }
   public static String getConfiguration(String key) {
	   List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
		// The key is suffixed exactly as in updateConfiguration.
		if (MSPUtil.isMSPEnabled && confKeysList.contains(key) && !(MSPUtil.isMSPOrgInThread())) {
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			key = key+"_"+orgId;
		}
        String value = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, key, 0);
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);

            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                value = (String) row.get("CONFVALUE");
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, "Exception while reading configuration value for key : " + key + ex);
 }
        // Null when no row matches or the read fails.
        return value;
   }
   public static String getProductCategory() {
       return LicenseManager.getProductCategory();
   }
   
   public static boolean isShowNeedAssistance() {
       // Any product not of type "R" always shows assistance. A registered one shows it only for
       // the "Extended" license user type.
       if (! isProductRegistered()) {
           return true;
       }
       Properties userTypeProp = LicenseManager.getModuleProp("LicenseDetails");
       if(userTypeProp != null &&  userTypeProp.getProperty("licenseusertype") != null){
           String licUserType = userTypeProp.getProperty("licenseusertype");
           if (licUserType != null && licUserType.equals("Extended")) {
               return true;
           }
       }
       return false;
   }
   
   public static boolean isLDAPUserExists() throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_LDAPUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        // True when at least one login has an LDAP user row.
        return  dObj.containsTable("Ptrx_LDAPUsers");
    }
   
   public static boolean isLDAPUser(String userName) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_LDAPUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        queryImpl.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        return  dObj.containsTable("Ptrx_LDAPUsers");
    }
   
   /**
     * checking the user exists in AzureADUsers
     * @param userName
     * @return true if exist else false
     * @throws java.lang.Exception
     */
    public static boolean isAzureADUser(String userName) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_AzureADUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_AzureADUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        queryImpl.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        return  dObj.containsTable("Ptrx_AzureADUsers");
    }
   
   public static boolean isADUser(String userName) throws Exception{
        Long userId = PersistenceHandler.getUserId(userName);
        String domainName = "@" + OrganizationUtil.getOrgDisplayNameForUser(userId);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        crit = crit.and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, 0));
        DataObject dObj = PersistenceHandler.getObjects("AaaLogin", crit);
        // The result is inverted. A user counts as AD only when no login row carries the name
        // together with the domain "@" plus the org display name. For an org shown as "Org1", that
        // domain is "@Org1".
        return !dObj.containsTable("AaaLogin");
    }
   
   public static boolean localAuthADLDAPUserDisableCheck(String userName) {
        try {
            // Checks run in order and stop at the first false. The directory lookups run only when
            // the setting is on and the user exists. Any exception yields false.
            if ((isLocalAuthADLDAPUsersDisabled() == true)
                    && (PersistenceHandler.isUserExists(userName) == true)
                    && (isADUser(userName) || isLDAPUser(userName) || isAzureADUser(userName))) {
                return true;
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occured in PMPUtils.localAuthADLDAPUserDisableCheck : " + ex.getMessage());
            log.log(Level.FINEST, "Exception occured in PMPUtils.localAuthADLDAPUserDisableCheck : " + ex.getMessage(), ex);
        }
        return false;
    }
   
   public static boolean isPrimaryAuthModeLocal(String primaryAuthMode) {
        if (primaryAuthMode != null && primaryAuthMode.equals("LOCALAUTH")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLoginUsernameAsPassword(Long userId) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
            Column selectCol = new Column("AaaLogin", "*");
            query.addSelectColumn(selectCol);
            selectCol = new Column("AaaAccount", "*");
            query.addSelectColumn(selectCol);
            Join join1 = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            query.addJoin(join1);
            selectCol = new Column("AaaAccPassword", "*");
            query.addSelectColumn(selectCol);
            Join join2 = new Join("AaaAccount", "AaaAccPassword", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            query.addJoin(join2);
            selectCol = new Column("AaaPassword", "*");
            query.addSelectColumn(selectCol);
            Join join3 = new Join("AaaAccPassword", "AaaPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, 2);
            query.addJoin(join3);
            Criteria crit = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
            query.setCriteria(crit);
            DataObject dataObj = PersistenceHandler.persistence.get(query);

            // A user without a password row cannot have the username as password, so this is false
            // rather than an error.
            if (!dataObj.containsTable("AaaPassword")) {
                return false;
            }
            String userName = getUserName(userId);
            // Only the first password row is compared.
            Row row = dataObj.getFirstRow("AaaPassword");
            String dbPassword = (String) row.get("PASSWORD");
            String dbSalt = (String) row.get("SALT");
            String dbAlgorithm = (String) row.get("ALGORITHM");
            // Hashes the login name itself with the stored salt and algorithm. A match with the
            // stored hash means the password equals the username.
            String encPassword = AuthUtil.getEncryptedPassword(userName, dbSalt, dbAlgorithm);
            if (!dbPassword.equals(encPassword)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occured in PMPUtils.validateUserLogin : " + ex.getMessage());
            log.log(Level.FINEST, "Exception occured in PMPUtils.validateUserLogin : " + ex.getMessage(), ex);
        }
        return false;
    }
    
    public static String getDefaultUsersPasswordNotChangedList() throws Exception {
        String usersList = null;
        // User ids 1 and 2 are the ones this method labels "admin" and "guest".
        boolean isAdminUser = isLoginUsernameAsPassword(new Long(1));
        boolean isGuestUser = isLoginUsernameAsPassword(new Long(2));
        if (isAdminUser && isGuestUser) {
                usersList = "\"admin\", \"guest\"";
                usersList = I18NUserUtil.getMsg(".index.Default_Users_Passwords_Not_Changed_admin_and_guest" , usersList);
        } else if (isAdminUser || isGuestUser) {
            if (isAdminUser) {
                usersList = "\"admin\"";
            } else {
                usersList = "\"guest\"";
            }
            usersList = I18NUserUtil.getMsg(".index.Default_Users_Passwords_Not_Changed_admin_or_guest" , usersList);
        }
        // Null when neither default user still has the username as password.
        return usersList;
    }

	/**
	* Whether to show the band telling that the passwords of the default users (admin, guest) are not changed.
    * The band is shown only to the user who applied the license, and never on slaves or the demo server.
	*/
	public static boolean isDefaultUsersPassChangeBandShowNeed(Long userId) {
        if (!(ClientUtil.isSlave()) && !(ClientUtil.isDemo)) {
            Long licenceAppliedUserId = new Long(PMPUtils.getConfiguration("LICENSE_APPLIED_USERID"));
            // A match here only allows the band. Whether it shows then depends on the license type
            // via isCompulsoryPassChangeNeed.
            if (!licenceAppliedUserId.equals(0) && licenceAppliedUserId.equals(userId)) {
                    return isCompulsoryPassChangeNeed();
            }
        }
        return false;
     }
	
    public static boolean isCompulsoryPassChangeNeedForUser(Long userId, String primaryAuthMode) {
        if (ClientUtil.isDemo) {
            return false;
        }
        if (MSPUtil.isMSPEnabled) {
            if (MSPUtil.isMSPUserOnOtherOrg()) {
                return false;
            }
        }
        // The non-short-circuit & and | mean all three per-user checks always run, even when the
        // auth mode is not local. The result is true only for local auth with at least one reason
        // to force a change.
        return isPrimaryAuthModeLocal(primaryAuthMode) & (ResourceUtils.isCompulsoryPassChange(userId) | isLoginUsernameAsPassword(userId) | isPasswordExpired(userId));
    }
    
   public static boolean isCompulsoryPassChangeNeed() {
       String type = LicenseManager.userType();
       if (type != null && type.equals("F")) {
           return (true);
       }
       // When type is not "F", the result inverts isShowNeedAssistance. An unregistered product
       // gives false. A registered product gives true unless its license user type is "Extended".
       return !isShowNeedAssistance();
   }
   
   public static boolean isPasswordExpired(Long userId) {
        boolean isExpired = false;
        try {
            // Select query to get the password rule and the password creation time of the user from AaaPassword
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaPassword"));
            Column column = new Column("AaaPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWDRULE_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWDPROFILE_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "CREATEDTIME");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaAccPassword", "ACCOUNT_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaAccPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaLogin", "USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaLogin", "LOGIN_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaLogin", "NAME");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaAccount", "ACCOUNT_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaAccount", "LOGIN_ID");
            queryImpl.addSelectColumn(column);

            Join join = new Join("AaaPassword", "AaaAccPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccPassword", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            queryImpl.addJoin(join);

            Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), new Long(userId.longValue()), 0);
            queryImpl.setCriteria(criteria);
            
            DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);
            Row pwdRow = dataObj.getFirstRow("AaaPassword");

            Long pwdRuleId = (Long) pwdRow.get("PASSWDRULE_ID");
            Long pwdId = (Long) pwdRow.get("PASSWORD_ID");
            Long pwdUpdatedTime = (Long) pwdRow.get("CREATEDTIME");
            int pwdAge = 0;
            if (pwdUpdatedTime != null) {
                long currentTime = System.currentTimeMillis();
                long diffMillis = (currentTime - pwdUpdatedTime);
                // Age is whole elapsed days, truncated: 86,400,000 ms per day. A password created
                // 36 hours ago has age 1. If the current time is before CREATEDTIME, the age is
                // zero or negative and never reaches a positive policy age.
                pwdAge = (int) (diffMillis / (24 * 60 * 60 * 1000));
            }
            int policyAge = ResourceUtils.getPolicyAge(pwdRuleId);
            // A policy age of zero or less means the rule sets no expiry. With no CREATEDTIME the
            // age stays 0, so the password never counts as expired.
            if (policyAge > 0 && pwdAge >= policyAge) {
                isExpired = true;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception in isPasswordPolicyExpired : ", exception.getMessage());
        }
        return isExpired;
    }
   
   public static boolean isProductRegistered() {
       boolean isRegistered = false;
       String type = LicenseManager.userType();
       if (type != null && type.equals("R")) {
           isRegistered = true;
       }
       return isRegistered;
   }
   
   public static String getCompanyName() {
        String companyName = LicenseManager.getCompanyName();
        return companyName;
    }
   
   public static Long getUserIdFromSession(HttpServletRequest hreq) {
        try {
            if (PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "LOGINUSER_ID") == null) {
                return null;
            }
            // Null when the attribute is absent or the read fails.
            return (Long) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "LOGINUSER_ID");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in getUserIdFromSession : " + ex.getMessage());
        }
        return null;
    } 
   
   public static void setUnpackKeyFromSession(HttpServletRequest hreq) {
       // Copies the session's "UNPACK" value into PassTrixFilter.unpackKey. Null is passed on when
       // the attribute is absent.
       String unpackKeyString = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "UNPACK");
       PassTrixFilter.unpackKey.set(unpackKeyString);      
   }

   public static void setUserIdFromSession(HttpServletRequest hreq, Long userId) {
        try {
            // An id already in the session is never overwritten.
            if (getUserIdFromSession(hreq) == null) {
                PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "LOGINUSER_ID", userId);
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in setUserIdFromSession : " + ex.getMessage());
        }
    }
   
   public static String isValidOperatorValue(String operator) {

        String[] operatorValues = {"CONTAINS", "NOT_CONTAINS", "EQUAL", "NOT_EQUAL", "STARTS_WITH", "ENDS_WITH",
            "DATE_CONTAINS", "DATE_NOT_CONTAINS", "GREATER_THAN", "GREATER_THAN_EQUAL",
            "LESS_THAN", "LESS_THAN_EQUAL", "LIKE", "NOT_LIKE", "IN", "NOT_IN"};

        // Values outside the list, including null, fall back to "CONTAINS". Listed values are
        // returned unchanged.
        boolean operatorValueExists = Arrays.asList(operatorValues).contains(operator);

        if (operatorValueExists == false) {
            operator = "CONTAINS"; //No I18N
        }

        return operator;
    }

    public static String isValidReportsOperatorValue(String operator) {

        String[] operatorValues = {"CONTAINS", "NOT_CONTAINS", "EQUAL", "NOT_EQUAL", "STARTS_WITH", "ENDS_WITH",
            "DATE_CONTAINS", "DATE_NOT_CONTAINS", "GREATER_THAN", "GREATER_THAN_EQUAL",
            "LESS_THAN", "LESS_THAN_EQUAL", "LIKE", "NOT_LIKE", "IN", "NOT_IN", "FROM_RGROUP", "FROM_UGROUP"};

        // Same as isValidOperatorValue, but it also accepts FROM_RGROUP and FROM_UGROUP.
        boolean operatorValueExists = Arrays.asList(operatorValues).contains(operator);

        if (operatorValueExists == false) {
            operator = "CONTAINS"; //No I18N
        }

        return operator;
    }


    public static ArrayList<String> getColumnNames(String tableName) {
        // Table names are matched in lower case. A null tableName throws here, before the try.
        tableName = tableName.toLowerCase();

        ArrayList<String> columnNameList = new ArrayList<String>();
        SelectQuery query = new SelectQueryImpl(new Table("ColumnDetails")); //No I18N

        String[] confJoinCol1 = {"TABLE_ID"};
        String[] confJoinCol2 = {"TABLE_ID"};

        Column confColumn = new Column("ColumnDetails", "COLUMN_NAME"); //No I18N
        query.addSelectColumn(confColumn);
        // The result is sorted ascending by column name and lowercased. It is empty when the table
        // is unknown or the query fails.
        query.addSortColumn(new SortColumn(confColumn, Boolean.TRUE));
        
        confColumn = new Column("TableDetails", "TABLE_NAME"); //No I18N
        query.addSelectColumn(confColumn);
        confColumn = new Column("TableDetails", "TABLE_ID"); //No I18N
        query.addSelectColumn(confColumn);
        
        confColumn = new Column("ColumnDetails", "COLUMN_ID"); //No I18N
        query.addSelectColumn(confColumn);
        
        Join resourceConfJoin = new Join("ColumnDetails", "TableDetails", confJoinCol1, confJoinCol2, 2); //No I18N
        query.addJoin(resourceConfJoin);

        Column col = new Column("TableDetails", "TABLE_NAME"); //No I18N
        Criteria crit = new Criteria(col, tableName, 0);
        query.setCriteria(crit);
        try {
            DataObject dobj = PersistenceHandler.persistence.get(query);
            Iterator it = dobj.get("ColumnDetails", "COLUMN_NAME"); //No I18N
            while (it.hasNext()) {
                String val = (String) it.next();
                columnNameList.add(val.toLowerCase());
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception in getColumnNames : "+e.getMessage());
        }
        return columnNameList;
    }

    public static Long getViewId(String viewName) {
        // 0 is returned when no view matches or the lookup fails. If several match, only the first
        // row's id is used.
        Long viewId = new Long(0);
        try {
            Criteria cr1 = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, 2);
            DataObject dObj1 = PersistenceHandler.getObjects("ViewConfiguration", cr1);
            if (dObj1.containsTable("ViewConfiguration")) {
                Row r = dObj1.getFirstRow("ViewConfiguration");
                viewId = (Long) r.get("VIEWNAME_NO");
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in getViewId : "+ex.getMessage());
        }
        return viewId;
    }

    public static Long[] getValidLongArrayFromStringArray(String[] inputs) {
        if (inputs == null) {
            return null;
        }
        ArrayList<Long> output = new ArrayList<Long>(inputs.length);
        // Entries that do not parse, including null ones, are skipped. The result can be shorter
        // than the input and keeps input order. A null array gives null.
        for (String input : inputs) {
            try {
                output.add(Long.parseLong(input));
            } catch (NumberFormatException nfe) {
                log.log(Level.FINEST, "Invalid Number data ");
            }
        }
        return output.toArray(new Long[output.size()]);
    }

    /**
     * Maps account id to password history id for the given history ids. Returns null on null or
     * empty input, on a query failure, or when no row matches. It never returns an empty map.
     */
    public static HashMap<Long, Long> getAccountIdsPasswdHistoryIdsMap(String[] passwdHistroyIds, String[] accountIds) {
        Criteria inCriteria = null;
        if (passwdHistroyIds != null && passwdHistroyIds.length > 0) {
            inCriteria = new Criteria(new Column("Ptrx_PasswordHistory", "PASSWDID"), passwdHistroyIds, 8);
        } else {
            return null;
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_PasswordHistory")); //No I18N

        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "RESOURCEID")); //No I18N
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "PASSWDID")); //No I18N
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "ACCOUNTID")); //No I18N

        query.addSortColumn(new SortColumn(new Column("Ptrx_PasswordHistory", "PASSWDID"), Boolean.TRUE)); //No I18N

        query.setCriteria(inCriteria);

        DataObject dobj = null;
        try {
            dobj = PersistenceHandler.persistence.get(query);
        } catch (DataAccessException e) {
            log.log(Level.SEVERE, "Exception in getAccountIdsPasswdHistoryIdsMap : " + e.getMessage());
        }
        if (dobj == null) {
            return null;
        }

        int size = dobj.size("Ptrx_PasswordHistory"); //No I18N
        HashMap<Long, Long> accountIdsPasswdHistoryIdsMap = null;
        if (size > 0) {

            accountIdsPasswdHistoryIdsMap = new HashMap<Long, Long>(size);

            Row rw = null;
            Iterator<Row> it = null;
            try {
                it = dobj.getRows("Ptrx_PasswordHistory"); //No I18N
            } catch (DataAccessException e) {
                log.log(Level.SEVERE, "Exception in getAccountIdsPasswdHistoryIdsMap : " + e.getMessage());
                return null;
            }

            while (it.hasNext()) {
                rw = it.next();
                // Rows arrive sorted by PASSWDID ascending, so when an account has several
                // matching history rows, the last put wins. For example, history ids 7 and 9 on
                // account 3 leave 3 -> 9, the highest matched id.
                accountIdsPasswdHistoryIdsMap.put((Long) rw.get("ACCOUNTID"), (Long) rw.get("PASSWDID")); //No I18N
            }
        }
        return accountIdsPasswdHistoryIdsMap;
    }
   
}
