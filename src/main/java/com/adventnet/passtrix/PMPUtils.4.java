package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPUtils
{
    private static Logger log = Logger.getLogger(PMPUtils.class.getName());
    public static String getLabelValue(String columnName,long resourceId) throws Exception {
        try {
            DataObject resourceDO =  PersistenceHandler.getObjects("Ptrx_Resource","RESOURCEID",Long.valueOf(resourceId));
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            String custValue = "-";
	    // If several rows come back, the last one with a non-null value wins. With no row at all,
	    // the result stays "-".
	    while (it.hasNext()) {
               Row rw = (Row) it.next();
               // The column type is chosen by substring of the name, checked in order LONG, DATE,
               // SCHAR. Any other name, including COLUMN_CHARn and COLUMN_FILEn, is read as plain
               // text.
               if (columnName.indexOf("LONG") != -1) {
                   Long vl  = (Long)rw.get(columnName);
                   if (vl != null) {
                       custValue = vl.toString();
                   }
               }
               else if(columnName.indexOf("DATE") != -1) {
	           Timestamp stamp = (Timestamp) rw.get(columnName);        
	           String date = null;
	           if(stamp != null) {
                    date = UserDefinedFields.getDateString(stamp);
                   }  
		   if (date != null) {
                       custValue = date;
                   }  
               }
               else if(columnName.indexOf("SCHAR") != -1) {
                   // secure text columns are stored encrypted
                   String val = (String)rw.get(columnName);
                    val = PasstrixCryptoUtil.decrypt(val);
                   if (val != null) {
                       custValue = val;
                   }
               }
               else {
			String val = (String)rw.get(columnName);
			if (val != null) {
			    custValue = val;
			}  
		}
            } 
            return custValue;    
        }
        catch (Exception e) {
            // Any failure yields null here, while getAccountLabelValue yields "-". Callers must
            // handle both.
            return null;
        }
    }
     public static HashMap getAccountCustDetails(long accountId, boolean isLabel) {

        try {
            HashMap hash = UserDefinedFields.getCustomLabels("Ptrx_AccountCustomAttribute",false,null);
            HashMap valueHash=new HashMap();
            String label = null;
            String labelValue = null;
            // The slot counts are fixed: 3 SCHAR, 9 CHAR, 4 DATE, 4 LONG and 4 FILE. Only slots
            // whose label is non-blank get a key in the result.
            for(int i=1; i<=3; i++){
                label = (String)hash.get("COLUMN_SCHAR"+i);
                if(label != null && !(label.trim().equals(""))){
                    // With isLabel the map holds the label text; otherwise it holds the stored
                    // value of that slot for the account.
                    if(isLabel){
                        valueHash.put("COLUMN_SCHAR"+i,label);
                    }else{
                        labelValue = getAccountLabelValue("COLUMN_SCHAR"+i,accountId);
                            valueHash.put("COLUMN_SCHAR"+i,labelValue);
                        }
                }
           }
                for(int i=1; i<=9; i++){
                    label = (String)hash.get("COLUMN_CHAR"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_CHAR"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_CHAR"+i,accountId);
                            valueHash.put("COLUMN_CHAR"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_DATE"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_DATE"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_DATE"+i,accountId);
                            valueHash.put("COLUMN_DATE"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_LONG"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_LONG"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_LONG"+i,accountId);
                            valueHash.put("COLUMN_LONG"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_FILE"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_FILE"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_FILE"+i,accountId);
                            valueHash.put("COLUMN_FILE"+i,labelValue);
                        }
                    }
                }
            
            return valueHash;
        } catch (Exception e) {
            return null;
        }
    }
     
      public static String getAccountLabelValue(String columnName,long accountId) throws Exception {
        try {
            DataObject resourceDO =  PersistenceHandler.getObjects("Ptrx_Account","ACCOUNTID",Long.valueOf(accountId));
            Iterator it = resourceDO.getRows("Ptrx_Account");
            String custValue = "-";
	    while (it.hasNext()) {
               Row rw = (Row) it.next();
               if (columnName.indexOf("LONG") != -1) {
                   Long vl  = (Long)rw.get(columnName);
                   if (vl != null) {
                       custValue = vl.toString();
                   }
               }
               else if(columnName.indexOf("DATE") != -1) {
	           Timestamp stamp = (Timestamp) rw.get(columnName);        
	           String date = null;
	           if(stamp != null) {
                    date = UserDefinedFields.getDateString(stamp);
                   }  
		   if (date != null) {
                       custValue = date;
                   }  
               }
               else if(columnName.indexOf("SCHAR") != -1) {
                   // secure text columns are stored encrypted
                   String val = (String)rw.get(columnName);
                    val = PasstrixCryptoUtil.decrypt(val);
                   if (val != null) {
                       custValue = val;
                   }
               }
               else {
			String val = (String)rw.get(columnName);
			if (val != null) {
			    custValue = val;
			}  
		}
            } 
            return custValue;    
        }
        catch (Exception e) {
            // An unreadable value or a failed lookup shows as "-", the same as an empty field.
            return "-";
        }
    }
      public static String getAccountNotes(long accountId) throws Exception {
    	 
        try{
	    Table baseTable=new Table("Ptrx_Account");
	    SelectQuery query=new SelectQueryImpl(baseTable);
            String[] confJoinCol1={"PASSWDID"};
            String[] confJoinCol2={"PASSWDID"};
            Column confColumn=new Column("Ptrx_Account","*");
            query.addSelectColumn(confColumn);
            query.addSelectColumn(new Column("Ptrx_Password","*"));
            Join resourceConfJoin=new Join("Ptrx_Account","Ptrx_Password",confJoinCol1,confJoinCol2,2);
            query.addJoin(resourceConfJoin);
            Column col=new Column("Ptrx_Account","ACCOUNTID");
            Criteria crit=new Criteria(col,Long.valueOf(accountId),0);
            query.setCriteria(crit);
            DataObject resourceDO = PersistenceHandler.persistence.get(query);
            Iterator it = resourceDO.getRows("Ptrx_Password");
            String notes = "-";
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                // The last Password row's DESCRIPTION is kept even when it is null, so the result
                // can be null. It is "-" only when there is no row or on failure.
                notes = (String)rw.get("DESCRIPTION");
            }
	    return notes;
	}
        catch(Exception e){
            return "-"; 
        } 
    }
      
      public static String getUserName(Long userId)throws Exception
    {
        String userName = null;
     
	    DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin","USER_ID",userId);
	    
	    // The result is null when no login row exists for the id.
	    if(dataObj.containsTable("AaaLogin")){
		    Row row = dataObj.getFirstRow("AaaLogin");
		    userName = (String)row.get("NAME");
		
        }

        return userName;
    }
      public static String getUserAuditName(String userName)throws Exception
    {
        String usrName = null;
        Long userId = PersistenceHandler.getUserId(userName);
        // An id of 0 means the name did not resolve to a user, so the given name is returned as it
        // is.
        if(userId!=0){
            usrName = getUserAuditName(userId);
        }else{
            usrName = userName;
        }

        return usrName;

    }
    public static String getUserAuditName(Long userId)throws Exception
    {
        return getUserAuditName(userId, false);
    }

    public static String getUserAuditName(Long userId, boolean isAppendOrgName)
    
    {
		try{
        String usrName = null;
        // A null id and an id of 0 are both treated as no user and return null.
        if (userId == null || (userId != null && userId.longValue() == 0)) {
            return usrName;
        }
        String fname="";
        String lname = "";
        String loginName = null;
		Criteria crt = new Criteria(new Column("AaaUser", "USER_ID"), userId, 0);
		DataObject dobj= PersistenceHandler.getObjectsSkipMSPCriteria("AaaUser", crt);	    
		if(dobj.containsTable("AaaUser")) 
                {
		    Row row = dobj.getFirstRow("AaaUser");
		    fname = (String)row.get("MIDDLE_NAME");
			lname = (String)row.get("LAST_NAME");
		    // The displayed first name is taken from MIDDLE_NAME. If it is blank, the login name
		    // is shown instead.
		    if(fname==null || "".equals(fname))
		    {
				loginName = getUserName(userId);
		        usrName = loginName;
		    } else {

                                        // Japanese locale puts the last name first
                                        if ("ja".equals(I18NUtil.getBaseLanguageCode()) && lname != null && !"".equals(lname.trim())) {
                                             usrName = lname.concat(" ").concat(fname);
                                        }
					else if (lname != null && !lname.trim().equals("")) {
                                             usrName = fname.concat(" ").concat(lname);
                                        } else {
                                            usrName = fname;
                                        }
		    }

                    // loginName is set only on the blank-name path above. So outside MSP mode the
                    // suffix is added only then, and with names "Taro Sato" nothing is appended.
                    if (isAppendOrgName) {
                        String orgName = OrganizationUtil.getOrgDisplayNameForUser(userId);
                        if (MSPUtil.isMSPEnabled) {
                            usrName  = usrName +" (" + orgName +")";
                        }
                        else {
                            usrName = (loginName != null) ? (usrName +" (" + loginName + ")"): usrName;
                        }
                    }
                }

                return usrName;
		}
		catch(Exception exp){
			log.log(Level.SEVERE,"Exception occurred in getUserAuditName : "+exp.getMessage(),exp);
			// Failures give "", but a null or zero id gives null.
			return "";
		}

    }

    public static String getAccountName(Long id){
        
		try{
	    DataObject obj = PersistenceHandler.getObjects("Ptrx_Account","ACCOUNTID",id);
	    String account=null;
            if(obj.containsTable("Ptrx_Account")){
		// The result is null when no account matches or on any failure.
		Row rw = obj.getRow("Ptrx_Account");
		account = (String)rw.get("LOGINNAME");		
	}
	    return account;		
		}
		catch(Exception e){
			return null;
		}

	}
	
	public static Long getPolicyId(String policy){
		try{
		    // A null or blank policy name returns null without a lookup.
		    if(policy==null || "".equals(policy.trim())){
			return null;
		    }
		    DataObject dataObj = PersistenceHandler.getObjects("AaaPasswordRule","NAME",policy);
	        Long policyId = null;
	    	if(dataObj.containsTable("AaaPasswordRule")){
	    	    Row rw = dataObj.getRow("AaaPasswordRule");
	    	    policyId = (Long)rw.get("PASSWDRULE_ID"); 
		}
	    	return policyId;
		}
		catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
			return null;
		}
		}
        public static String getSconnectType() throws Exception{
            DataObject mailDataObj = PersistenceHandler.getTable("Ptrx_MailSettings");
            String tlsifavail = "",tls="",ssl = "",sconnectype = "never";
            if(mailDataObj.containsTable("Ptrx_MailSettings")){
                Row confRow = mailDataObj.getFirstRow("Ptrx_MailSettings");
                tlsifavail = (String)confRow.get("TLSIFAVAIL");
                tls = (String)confRow.get("TLS");
                ssl = (String)confRow.get("SSL");
                // Precedence is TLS, then TLS-if-available, then SSL. The flags are the strings
                // "true", not booleans. Without a settings row the result is "never".
                if(tls.equals("true")){
                    sconnectype = "tls";
                }else if(tlsifavail.equals("true")){
                    sconnectype = "tlsifavail";
                }else if(ssl.equals("true")){
                    sconnectype = "ssl";
                }else{
                    sconnectype = "never";
                }
            }
            return sconnectype;
        }
        // moves passwords using the given rule to the default rule
        public static void UpdatePolicy (long ruleID){
            try{
                UpdateQueryImpl query = new UpdateQueryImpl("AaaPassword");
                Column column = new Column("AaaPassword","PASSWDRULE_ID");
                Criteria crit = new Criteria(column,Long.valueOf(ruleID),0);
                query.setCriteria(crit);
                // The default rule is resolved at call time. Every password on ruleID is moved to
                // it in one update. Failures are logged only at FINEST and are not rethrown.
                String defRule = PersistenceHandler.getDefaultRule();
                Long defRuleId = getPolicyId(defRule);
                query.setUpdateColumn("PASSWDRULE_ID",defRuleId);
                PersistenceHandler.persistence.update(query);
            }catch(Exception e){
                log.log(Level.FINEST, e.getMessage(),e);
            }
        }
        public static int getNumberOfPasswords()
        {
		try{
		    int numberOfPasswords=0;
		    // With HIDEDISABLEDRESOURCE on, only accounts whose resource is not disabled are
		    // counted. The long row count is narrowed to int.
		    if(isSettingEnabled("HIDEDISABLEDRESOURCE")){
			Table baseTable=new Table("Ptrx_Account");
			SelectQuery query=new SelectQueryImpl(baseTable);		     
			String[] JoinCol1={"RESOURCEID"};
			String[] JoinCol2={"RESOURCEID"};
			query.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));
			query.addSelectColumn(new Column("Ptrx_Resource","RESOURCEID"));
			query.addSelectColumn(new Column("Ptrx_Resource","ISDISABLED"));
			Join optionJoin=new Join("Ptrx_Account","Ptrx_Resource",JoinCol1,JoinCol2,2);
			query.addJoin(optionJoin);
			Criteria crit=new Criteria(new Column("Ptrx_Resource","ISDISABLED"),Boolean.valueOf(false),0);
			query.setCriteria(crit);
			numberOfPasswords = (int)PersistenceUtil.getRowCount(query);
		    }else{
			numberOfPasswords = PersistenceHandler.getRowCount("Ptrx_Account","ACCOUNTID");
		    }
		    return numberOfPasswords;
		}
		catch(Exception e){
			// Counting errors are reported as 0, which cannot be told apart from an empty table.
			return 0;
		}
		}
        public static int getNumberOfResources(){
            return getNumberOfResources(false);
        }
        public static int getNumberOfResources(boolean needAllResources)
        {
		try{
		    int numberOfResources=0;
		    // needAllResources=true ignores the HIDEDISABLEDRESOURCE setting and counts every
		    // resource.
		    if(!needAllResources && isSettingEnabled("HIDEDISABLEDRESOURCE")){
			Criteria cri = new Criteria(new Column("Ptrx_Resource","ISDISABLED"),Boolean.valueOf(false),0);
			numberOfResources = PersistenceHandler.getRowCount("Ptrx_Resource","RESOURCEID",cri);
		    }
		    else
		    {
			numberOfResources = PersistenceHandler.getRowCount("Ptrx_Resource","RESOURCEID");
		    }
			return numberOfResources;
		}
		catch(Exception e){
			return 0;
		}
		}
         public static int getNumberOfUsers()
        {
		try{
			int numberOfUsers = PersistenceHandler.getRowCount("AaaLogin","USER_ID");
			return numberOfUsers;
		}
		catch(Exception e){
			return 0;
		}
		}
         public static int getNumberOfResourceTypes()
        {
		try{
			int numberOfTypes = PersistenceHandler.getRowCount("Ptrx_ResourceSystem","OSID");
			// The result is one less than the Ptrx_ResourceSystem row count, so 5 rows report 4
			// and an empty table reports -1.
			numberOfTypes=numberOfTypes-1;
			return numberOfTypes;
		}
		catch(Exception e){
			return 0;
		}
		}

	public static int getCompliantPasswords()
        {
		try{
				// The status must equal the literal "Compliant". The meaning of the trailing false
				// flag is not shown here.
				int numberOfPasswords=PersistenceHandler.getRowCount("Ptrx_Account","COMPLIANTSTATUS","Compliant",false);
				return numberOfPasswords;
			}
		catch(Exception e){
				return 0;
			}
		}
		public static int getNonCompliantPasswords(){
		try{
			int numberOfPasswords=PersistenceHandler.getRowCount("Ptrx_Account","COMPLIANTSTATUS","Non-Compliant",false);
			return numberOfPasswords;
			}
		catch(Exception e){
			return 0;
			}
		}
    
		public static int getNonCompliantCertificates(){
		try{
				int numberOfCerts=0;
				SelectQuery query=new SelectQueryImpl(new Table("Ptrx_Account"));
				String[] confJoinCol1={"RESOURCEID"};
				String[] confJoinCol2={"RESOURCEID"};
				String[] confJoinCol3={"OSID"};
				String[] confJoinCol4={"OSID"};
				Column col=new Column("Ptrx_Account","ACCOUNTID");
				query.addSelectColumn(col);
				Join resIdJoin=new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",confJoinCol1,confJoinCol2,2);
				query.addJoin(resIdJoin);
				Join osIdJoin=new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",confJoinCol3,confJoinCol4,2);
				query.addJoin(osIdJoin);
				Column col1=new Column("Ptrx_ResourceSystem","ISCERTIFICATE");
				Column col2=new Column("Ptrx_Account","COMPLIANTSTATUS");
                        	Criteria crit = new Criteria(col1,Boolean.valueOf(true),0);
	                        // The status is matched against a localized message here, not against
	                        // the literal "Non-Compliant" used by the password counts.
	                        crit = crit.and(new Criteria(col2,I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant"),2));
	                        query.setCriteria(crit);
				DataObject dObj=PersistenceHandler.persistence.get(query);
				numberOfCerts=dObj.size("Ptrx_Account");
                                // A non-positive size is reported as 0.
                                if(numberOfCerts<=0){
                                    return 0;
                                }
				return numberOfCerts;
				}
			catch(Exception e){
				return 0;
				}
		}	
	public static int getCompliantPasswords(Long resourceId){
	    try{
			Column col=new Column("Ptrx_Account","COMPLIANTSTATUS");
			Criteria crit=new Criteria(col,"Compliant",0);
			Column col1=new Column("Ptrx_Account","RESOURCEID");
			Criteria crit1=new Criteria(col1,resourceId,0);
			crit=crit.and(crit1);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
			// The count covers only accounts of this resource with the exact status "Compliant".
			query.setCriteria(crit);
			return (int)PersistenceUtil.getRowCount(query);
	    }
	    catch(Exception e){
			return 0;
	    }
	}
	public static int getNonCompliantPasswords(Long resourceId){
	    try{
			Column col=new Column("Ptrx_Account","COMPLIANTSTATUS");
			Criteria crit=new Criteria(col,"Non-Compliant",0);
			Column col1=new Column("Ptrx_Account","RESOURCEID");
			Criteria crit1=new Criteria(col1,resourceId,0);
			crit=crit.and(crit1);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
			query.setCriteria(crit);
			return (int)PersistenceUtil.getRowCount(query);
	    }
	    catch(Exception e){
			return 0;
	    }		
	}
       public static String isPassCompliant(Long accountId) throws Exception {

           Row accountRow = PersistenceHandler.getValueFromTable("Ptrx_Account", "ACCOUNTID", accountId, null);
           Long passwdId = (Long)accountRow.get("PASSWDID");
           Long policyId = (Long)accountRow.get("PASSWDRULEID");
            String accName = (String)accountRow.get("LOGINNAME");
            String password = PersistenceHandler.getPassword(passwdId);
            // The validator's result string is returned unchanged. A missing account row or
            // password fails with an exception.
            String isCompliant = ClientUtil.validatePassword(password,policyId,accName);
            return isCompliant;
    }
	 public static boolean isPasswordCompliant(Long passwdId)
         {
		 try{
			String policy = getPasswordPolicy(passwdId);
			String password = PersistenceHandler.getPassword(passwdId);
			String passId=passwdId.toString();
			String[] accountName=PersistenceHandler.getAccountName(passId);
			// Only the first account name linked to this password is used for validation.
			String accName = accountName[0];
                        String isCompliant = ClientUtil.validatePassword(password,policy,accName);
			if(isCompliant!=null)
			{
			    // Only the exact result "SUCCESS" counts as compliant. A null result or any
			    // exception gives false.
			    if(isCompliant.equals("SUCCESS"))
				return true;
			    else
				return false;
			}
			else
			    return false;	
		}
		catch(Exception e){
			return false;
			}
		}
	 public static String getPasswordPolicy(Long passwdId){
		try{
			// The rule name is looked up from the account's rule id. Any failure gives null.
			return PersistenceHandler.getPasswordRule(getPasswordPolicyId(passwdId));
		}
		catch(Exception e){
				return null;
			}
	}
	
        public static Long getPasswordPolicyIdForAccount(Long accountId){
		try{
	                Column accPassIdCol=new Column("Ptrx_Account","ACCOUNTID");
        	        Criteria passIdCrit=new Criteria(accPassIdCol,accountId,0);            
	                DataObject dataObj=PersistenceHandler.persistence.get("Ptrx_Account",passIdCrit);
	                // The rule id comes from the fetched account rows. The result is null when
	                // there are none or on failure, and failures are logged.
	                Long passwordRuleId=(Long)dataObj.getValue("Ptrx_Account","PASSWDRULEID",(Criteria)null);
	                return passwordRuleId;
		}catch(Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
		}
	public static Long getPasswordPolicyId(Long passwdId){
		try{
	                Column accPassIdCol=new Column("Ptrx_Account","PASSWDID");
        	        Criteria passIdCrit=new Criteria(accPassIdCol,passwdId,0);            
	                DataObject dataObj=PersistenceHandler.persistence.get("Ptrx_Account",passIdCrit);
	                // The lookup is by password id, so the value comes from the account that holds
	                // this password.
	                Long passwordRuleId=(Long)dataObj.getValue("Ptrx_Account","PASSWDRULEID",(Criteria)null);
	                return passwordRuleId;
		}catch(Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}
	
	public static ArrayList getSharedUsers(Long accountId, Long resourceId,String accessType){
            return getSharedUsers(accountId,resourceId,accessType,false);
        }

	public static ArrayList getSharedUsers(Long accountId, Long resourceId,String accessType,boolean isUserName){
	try{
	    ArrayList al=new ArrayList();
	    Hashtable sharedUsers=PMPReportUtils.getAccountSharedUserIdsWithAccess(accountId);
	    Hashtable sharedUsersList=PMPReportUtils.getAccessBasedSharedUsersList(sharedUsers);
	    ArrayList userList=new ArrayList();
	    Long userId=null;
	    String userLoginName=null;
	    String userFullName=null;
	    // accessType is matched without regard to case. Any value other than readonly, readwrite
	    // or complete leaves the list empty, so an empty result is returned.
	    if(accessType.equalsIgnoreCase("readonly"))
		userList=(ArrayList)sharedUsersList.get("VIEWUSERS");
	    else if(accessType.equalsIgnoreCase("readwrite"))
		userList=(ArrayList)sharedUsersList.get("VIEWMODIFYUSERS");
	    else if(accessType.equalsIgnoreCase("complete"))
		userList=(ArrayList)sharedUsersList.get("MANAGEUSERS");
	
	    int userListSize=userList.size();
	    Hashtable hash=null;
	    for(int j=0;j<userListSize;j++){
		userId=(Long)userList.get(j);
		hash=PMPReportUtils.getPMPUserDetails(userId);
		userLoginName=(String)hash.get("USRNAME");
		userFullName=(String)hash.get("FNAME");
                // Duplicates are dropped. Full names are collected by default, login names when
                // isUserName is true.
                if(!isUserName){
                    if(!al.contains(userFullName)){
                        al.add(userFullName);                    
                    }
                }
                else {
                    if(!al.contains(userLoginName)){
                        al.add(userLoginName);                    
                    }
                }
	    }  
	    return al;
	}
	catch(Exception e){
	    // Any failure, including a null accessType, gives null rather than an empty list.
	    log.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}
}
