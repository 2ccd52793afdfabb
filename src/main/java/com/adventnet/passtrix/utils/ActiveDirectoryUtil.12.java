package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.additionalfield.ActiveDirectoryFieldSource;
import com.adventnet.passtrix.user.additionalfield.UserAdditionalFieldService;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDirectoryUtil {
    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

	public static void updateUserDetails(String userName, String emailAddress, String firstName, String lastName, String department, String location,String mobile_countrycode,String mobile_number,Properties adInfo) throws Exception {
        // The user is looked up in the organisation held by the current thread. An unknown name
        // makes the whole method do nothing.
        Long userID = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
        if (userID != null) {
            try {
                List tables = new ArrayList();
                tables.add("AaaAccount");
                tables.add("AaaLogin");
                tables.add("AaaUser");
                tables.add("AaaUserContactInfo");
                tables.add("AaaContactInfo");
                tables.add("Ptrx_UserDetails");
                tables.add("Ptrx_UsersTwoFactorAuth");
                tables.add("Ptrx_AaaContactInfo");
				tables.add("AaaUserTwoFactorDetails");

                // One query on AaaLogin.USER_ID loads this user's rows from every listed table
                // into one DataObject, so a single update below writes them all.
                Column col = new Column("AaaLogin", "USER_ID");
                Criteria criteria = new Criteria(col, userID, QueryConstants.EQUAL);
                DataObject dobj = PersistenceHandler.persistence.get(tables, criteria);

                if (dobj.containsTable("AaaContactInfo")) {
                    Row row = dobj.getFirstRow("AaaContactInfo");
                    // The address must match this pattern before anything in AaaContactInfo
                    // changes, so MOBILE here is written only along with a valid, non-null email;
                    // otherwise the row is left as it is.
                    if (emailAddress != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailAddress)) {
                        row.set("EMAILID", emailAddress);
						row.set("MOBILE", mobile_number);
                        dobj.updateRow(row);
                    }
                }

                if (dobj.containsTable("AaaUser")) {
                    Row row = dobj.getFirstRow("AaaUser");
                    if (firstName != null) {
                        row.set("MIDDLE_NAME", firstName);
                    }
                    if (lastName != null) {
                        row.set("LAST_NAME", lastName);
                    }
                    dobj.updateRow(row);
                }
                if (dobj.containsTable("Ptrx_UserDetails")) {
                    Row row = dobj.getFirstRow("Ptrx_UserDetails");
                    if (department != null) {
                        row.set("DEPT", department);
                    }
                    if (location != null) {
                        row.set("LOCATION", location);
                    }
                    dobj.updateRow(row);
                }

				if(dobj.containsTable("Ptrx_AaaContactInfo")){
					Row twofactav = dobj.getFirstRow("Ptrx_AaaContactInfo");
                        // Unlike the other tables, these two fields are always set, so a null
                        // argument clears the stored value.
                        twofactav.set("MOBILE_COUNTRYCODE", mobile_countrycode);
                        twofactav.set("MOBILE", mobile_number);
                        dobj.updateRow(twofactav);
				}	

				// The row edits above only change the in-memory DataObject and reach the database
				// here. The mapping and additional fields are applied only after this call
				// succeeds.
				PersistenceHandler.update(dobj);
                PMPUserUtil.addUpdateImportedUserMapping(userID, 1L);
                // With no directory properties, the additional fields are left untouched.
                if (adInfo != null) {
                    UserAdditionalFieldService.applyForUser(userID, ActiveDirectoryFieldSource.getInstance(), adInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	private static String getPropKey() throws Exception{
		String propKey = "";
		ArrayList certAttrList = SmartCardUtils.getCertUserMapping();
		if (certAttrList != null && !certAttrList.isEmpty()){
			propKey = (String)certAttrList.get(2);
		}	
		return propKey;
	}

	private static boolean isSyncDetailsPresent(Long domainID, String  adsPath, Long groupID,String table)throws Exception{

		boolean isRowExists = false;
		DataObject syncObj = null;
		// Only the group sync table is supported; any other table name yields false without a
		// query.
		if(table.equals("Ptrx_ActiveDirectoryGroupSyncDetails")){
			// A row counts only if domain, path and group all match.
			Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainID,2);
			cr = cr.and(new Column(table, "ADSPATH"),adsPath,2);
			cr = cr.and(new Column(table, "GROUP_ID"),groupID,2);
			syncObj = PersistenceHandler.getObjects(table,cr);
			if(syncObj.containsTable(table))
				isRowExists = true;
		}	
		else{
			return false;
		}
		return isRowExists;
	}
	
	public static boolean isWhiteOrBlackListed(String value,String LoginUserName,String IpAddress) throws Exception
	{
		boolean isWhiteListed = false;
		boolean isBlackListed = false;
		// A null value is neither listed nor audited.
		if(value != null)
		{
			isWhiteListed = ClientUtil.isWhiteListed(value);
			isBlackListed = ClientUtil.isBlackListed(value);
		}
		// A match on either list writes an audit entry before returning true.
		if(isWhiteListed || isBlackListed)
		{
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , LoginUserName, IpAddress, AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+value); //NO I18N
		}
		return isWhiteListed || isBlackListed;
	}

    public static Long[] getResourceAccountId(String domainName) throws Exception{

        // Slot 0 holds the resource ID and slot 1 the account ID. Both stay null when the domain
        // or its Ptrx row is absent; the array itself is never null.
        Long resourceAccountId[] = new Long[2];
        DataObject dObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName); //No I18N

        if (dObj.containsTable("ActiveDirectoryInfo")) {
            Long domainId = (Long) dObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//No I18N
            DataObject adObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",domainId); //No I18N
            if (adObj.containsTable("Ptrx_ActiveDirectoryInfo")){
                Row r = adObj.getFirstRow("Ptrx_ActiveDirectoryInfo");//No I18N
                long resourceId = (long) r.get("RESOURCEID");//No I18N
                long accountId = (long) r.get("ACCOUNTID");//No I18N
                resourceAccountId[0] = Long.valueOf(resourceId);
                resourceAccountId[1] =Long.valueOf(accountId);
            }
        }
        return resourceAccountId;
    }
	/**
	 * The result may contain no AaaUserProperty rows when no GUID is stored.
	 */
	public static DataObject getObjectGUIDForUser(Long userId) throws Exception {
		Criteria crit = new Criteria(new Column("AaaUserProperty", "USER_ID"), userId, QueryConstants.EQUAL); //NO I18n
		Criteria criteria = new Criteria(new Column("AaaUserProperty", "PROP_NAME"), "OBJECTGUID",2); //NO I18n
		criteria = crit.and(criteria);

		DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty", criteria); //NO I18n
		return dObj;
	}

	public static boolean checkObjectGUID(String pUserName, String serverName, String domain, String loginName, String userName, String userPass, boolean isSSL) throws Exception{
		Long userId = PersistenceHandler.getUserId(pUserName);
		return checkObjectGUID(userId, serverName, domain, loginName, userName, userPass, isSSL);
	}
	public static boolean checkObjectGUID(Long userId, String serverName, String domain, String loginName, String userName, String userPass, boolean isSSL) throws Exception{
		boolean isSameObjectGUID = false;
		ArrayList aList = new ArrayList();
		aList.add("objectGUID");
		WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
		Properties props = util.getDomainUserInfo(domain, serverName, loginName, userName, userPass, aList, isSSL);
		isSameObjectGUID = checkObjectGUIDWithDB(userId, props);
		return isSameObjectGUID;
	}

	/**
	 * Returns false when either argument is null. With no stored GUID for a positive user ID, the
	 * check passes and addObjectGUID is given the directory properties, so the first GUID seen is
	 * the one later logins are compared against.
	 */
	public static boolean checkObjectGUIDWithDB(Long userId, Properties props) throws Exception{
		boolean isSameObjectGUID = false;
		if(props == null || userId == null){
			return isSameObjectGUID;
		}
		String uGUID = props.getProperty("objectGUID");
		DataObject dObj = getObjectGUIDForUser(userId);
		if(dObj.containsTable("AaaUserProperty")){
			String objectGUID = (String) dObj.getFirstValue("AaaUserProperty", "PROP_VALUE");  //NO I18N
			// A missing GUID on either side counts as a mismatch.
			if(uGUID != null && objectGUID != null && uGUID.equals(objectGUID))
				isSameObjectGUID = true;
		}
		else if(userId > 0){
			isSameObjectGUID = true;
			addObjectGUID(userId, props);
		}
		return isSameObjectGUID;
	}
    public static String getDomainName(Long domainId){
        String toRet = null;
        try{
            Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"), domainId, QueryConstants.EQUAL);//No I18N
            DataObject dObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
            if(dObj.containsTable("ActiveDirectoryInfo")){
                Row row = dObj.getFirstRow("ActiveDirectoryInfo");//No I18N
                toRet = (String) row.get("DEFAULTDOMAIN");//No I18N
            }
        }
        catch(Exception ex){
           log.log(Level.INFO, "Exception occured while fetching DomainName: {0}", new Object[]{ex.getMessage()});//No I18N
           ex.printStackTrace();
        }
        return toRet;
   }

   /**
    * Tests the account-disabled bit of the Active Directory userAccountControl flags. For example,
    * 514 (512 | 2) is disabled and 512 is not. A null argument throws on unboxing.
    */
   public static boolean isResourceDisabled(Long userAccountControl){
        if((userAccountControl & 0x0002) != 0)
            return true;
        else
            return false;
   }

   public static void updateIsResDisabled(String resource, Properties props){
       try{
           long resourceId = PersistenceHandler.getResourceId(resource, null);
           Criteria crit = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, QueryConstants.EQUAL);//No I18N
           DataObject dObj = PersistenceHandler.getObjects("Ptrx_Resource", crit);
           if(dObj.containsTable("Ptrx_Resource")){
               Row row = dObj.getFirstRow("Ptrx_Resource");//No I18N
               boolean prevStatus = (boolean)row.get("ISDISABLED");//No I18N
               boolean newStatus = false;
               String userAccountControl = props.getProperty("userAccountControl");//No I18N
               // A missing or invalid userAccountControl leaves newStatus false, so such a
               // resource is marked enabled.
               if(MSPUtil.isValid(userAccountControl))
                   newStatus = isResourceDisabled(Long.parseLong(userAccountControl));  
               // The row is written only when the status actually changes.
               if(prevStatus!=newStatus){
                row.set("ISDISABLED", newStatus);
                dObj.updateRow(row);  
                PersistenceHandler.persistence.update(dObj);
               }
           }
       }
       catch(Exception ex){
           log.log(Level.INFO, "Exception occured while updating the disabled status of resource: {0}", new Object[]{ex.getMessage()});//No I18N
           ex.printStackTrace();
       }
   }	

   public static boolean isImportDisabled(Long domainID) throws Exception{

		boolean importDisabled = false;
		DataObject dataObj = null;
		ArrayList objectList = new ArrayList();
		dataObj  = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",domainID);

		if(dataObj.containsTable("Ptrx_ActiveDirectoryInfo")){
			// Defaults to false when the domain has no Ptrx row.
			importDisabled = (Boolean) dataObj.getFirstValue("Ptrx_ActiveDirectoryInfo","IMPORTDISABLED");
		}
		
		return importDisabled;
	}

   /**
    * Returns the text "false" only when the domain's import is disabled, and "true" in every other
    * case, including a null or unknown domain.
    */
   public static String getIgnoreDisabled(String domainName) throws Exception{
       String toRet = "true";
       if(domainName != null){
            DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);//No I18N
		    if(dataObj.containsTable("ActiveDirectoryInfo")){
                Long ad_id = (Long)dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//No I18N
                DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
                if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
                    boolean auth = (boolean)pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "IMPORTDISABLED");//No I18N
                    if(auth)
                        toRet = "false";
                }
            }
       }
       return toRet;
   }

   public static JSONArray getDomainId()throws Exception{

	   JSONArray arr = new JSONArray();
	   // Every domain is listed. The result is an empty array when there are none.
	   DataObject dob  =  PersistenceHandler.getObjects("ActiveDirectoryInfo",null);
	   int i=0;
	   if(dob.containsTable("ActiveDirectoryInfo")){
		   Iterator ir = dob.getRows("ActiveDirectoryInfo");
		   while(ir.hasNext()){
			   Row row = (Row) ir.next();
			   JSONObject obj = new JSONObject();
			   obj.put("domainId",row.get("AD_ID"));
               String domainName = (String)row.get("DEFAULTDOMAIN");//No I18N
			   obj.put("domainName",PasstrixliteUtil.encodeHTML(domainName));
               // The existence check gets the raw name, while only the JSON value is HTML-encoded.
               obj.put("isUserExistInDomain",PersistenceHandler.isUserExistInDomain(domainName));//No I18N
			   arr.put(i,obj);
			   i++;
		   }
	   }
	   return arr;
   }
   
   public static JSONObject getDomainDetails(Long domainId)throws Exception{
	   JSONObject obj = new JSONObject();
	   boolean isssl = false;
	   Criteria cr = new Criteria(new Column("ActiveDirectoryInfo","AD_ID"),domainId, QueryConstants.EQUAL);
	   DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
	   if(dob.containsTable("ActiveDirectoryInfo")){
		   obj.put("domainId",dob.getFirstValue("ActiveDirectoryInfo","AD_ID"));
		   obj.put("domainName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN")));
		   obj.put("serverName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","SERVERNAME")));
		   obj.put("secondaryServerName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","SECONDARYSERVERNAME")));
		   obj.put("isssl",dob.getFirstValue("ActiveDirectoryInfo","ISSSL"));
		   obj.put("userName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","USERNAME")));
	   }
	   // Values from Ptrx_ActiveDirectoryInfo overwrite isssl and secondaryServerName set above
	   // when that row exists.
	   cr = new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId, QueryConstants.EQUAL);
	   dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",cr);
	   if(dob.containsTable("Ptrx_ActiveDirectoryInfo")){
		   obj.put("resourceId",(Long)dob.getFirstValue("Ptrx_ActiveDirectoryInfo","RESOURCEID"));
		   obj.put("accountId",(Long) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","ACCOUNTID"));
		   String authentication =  (String) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","AUTHENTICATION");
		   // Only the exact text "SSL" turns SSL on; null or any other value gives false.
		   if("SSL".equals(authentication)){
			   isssl = true;
		   }
		   else{
			   isssl = false;
		   }
		   obj.put("isssl",isssl);
		   obj.put("secondaryServerName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","SERVERNAME")));
	   }
	   return obj;
   }

   /**
    * True means the value is null.
    */
   public static Predicate<Object> validateADDataForJSON = (adValue) ->
           (adValue ==null ) ;

}
