package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.backup.DbBackupTask;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class PMPUtils
{
	private static Logger log = Logger.getLogger(PMPUtils.class.getName()); 


	public static String getDNSNameFromAuditTableWithOrgID(String auditId,String orgId)
	{
		try{
		String resourceName="Not Applicable";
		String dnsName = "Not Applicable";
		String auditTable = "Ptrx_OrgUserAudit_"+orgId;	
		SelectQuery query = new SelectQueryImpl(new Table(auditTable));
		query.addSelectColumn(new Column(auditTable , "*"));
		Criteria cri = new Criteria(new Column(auditTable,"AUDITID"),auditId,0);
		query.setCriteria(cri);
		DataObject dob = PersistenceHandler.persistence.get(query);
		Row r1 = dob.getRow(auditTable);
		// With no audit row, the DNS lookup still runs with the name "Not Applicable". The method
		// then returns that text when no DNS name is found.
		if(r1 != null)
			resourceName = (String)r1.get("RESOURCENAME");
		dnsName = PersistenceHandler.getDNSName(PersistenceHandler.getResourceId(resourceName,null));
		if ( dnsName == null)
			return resourceName;
		else
			return dnsName;
		}catch(Exception e){
			// Any failure on the per-org table falls back to the lookup without org id. Only if
			// that also fails is "Not Applicable" returned.
			try{
				return getDNSNameFromAuditTable(auditId);
			}
			catch(Exception e1){
				e1.printStackTrace();
				return "Not Applicable";
			}
		}
	}
	public static boolean isExternalLocationChanged(){

		// The value is trimmed before comparing with NOTSET, while getRecordingFolder compares it
		// untrimmed.
		String extLocation = getExternalRecSessionLocation().trim();
		if(extLocation.equals("NOTSET")){

			return false;
		}
		else{

			return true;
		}
	}
	public static String getRecordingFolder(boolean isSecondaryLocation) {
		// The secondary location is returned as stored, without the NOTSET check applied below.
		if(isSecondaryLocation) {
			return getBackupExternalRecSessionLocation();
		}
		String serverHomeDir = getDefaultRecSessFolder();
		String homeFolder = getExternalRecSessionLocation();
		if(homeFolder != null && !(homeFolder.equals("NOTSET")))
			return homeFolder;
		else
			return serverHomeDir;

	}

	public static String getDefaultRecSessFolder() {
		String defaultRecSessFolder = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "recorded_files";
		return defaultRecSessFolder;
	}
	
	public static boolean isSecondarySession(String auditId) {
		long value = Long.parseLong(auditId);
		long startValue = PMPConstants.PMP_MAX_VALUE/2;
		long endValue = PMPConstants.PMP_MAX_VALUE;
		// The range is half-open. Ids strictly above PMP_MAX_VALUE/2 and up to PMP_MAX_VALUE
		// inclusive count as secondary. A non-numeric or null id throws NumberFormatException.
		if(value > startValue && value <= endValue)
			return true;
	    return false;	
	}

	public static String getBackUpPath() throws Exception
	{
		String backUpPath=PasstrixliteUtil.getSystemProperty("server.dir");
		QueryUtil quObj = new QueryUtil();
		ResultSet rs=null;
		try
		{
		String query="SELECT CONFVALUE from Ptrx_Configuration where CONFKEY = 'BACKUP_PATH'";
		rs=quObj.executeQuery(query);
		// If several BACKUP_PATH rows exist, the last one read wins. With no row, server.dir is
		// returned. A null CONFVALUE makes replaceAll throw, which is caught, so null is returned.
		while(rs.next())
		{
			backUpPath=rs.getString("CONFVALUE");
			// Collapses doubled separators from the stored value: a run of four backslashes
			// becomes one, then a pair becomes one. For example C:\\\\data (four) reads back as
			// C:\data.
			backUpPath=backUpPath.replaceAll("\\\\\\\\\\\\\\\\","\\\\");
			backUpPath=backUpPath.replaceAll("\\\\\\\\","\\\\");
			// After collapsing, a UNC path has lost one of its two leading backslashes, so the
			// first one is doubled again. \\server\share is stored with pairs, collapses to
			// \server\share, and returns as \\server\share.
			if(backUpPath.startsWith("\\"))
			{
				backUpPath=backUpPath.replaceFirst("\\\\","\\\\\\\\");
			}
		}	
		}
		catch(Exception ex)
		{
		    log.log(Level.FINEST,ex.getMessage(),ex);
		}
		finally
		{
			quObj.safeClose(rs);
		}
		return backUpPath;
	}
	public static void setBackUpPath(String backUpPath) throws Exception
	{
		String bPath = getBackUpPath();
		if(backUpPath != null && backUpPath.trim().equals(""))
			backUpPath=PasstrixliteUtil.getSystemProperty("server.dir");
		// Writes only when a non-null path differs from the current one, or when nothing is stored
		// yet. A null argument changes nothing. The comparison uses the unescaped value, before
		// the escaping below.
		if((bPath != null && backUpPath !=null && !bPath.equals(backUpPath)) || (bPath == null && backUpPath != null))
		{		
		    // Backslashes are doubled except on MSSQL and PGSQL. Single quotes become \' and
		    // semicolons become \;. The same escaped string is then handed to DbBackupTask.
		    if(!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL )
			backUpPath=backUpPath.replaceAll("\\\\","\\\\\\\\");
		    backUpPath=backUpPath.replaceAll("\\'","\\\\'");
		    backUpPath=backUpPath.replaceAll("\\;","\\\\;");
		    QueryUtil quObj = new QueryUtil();
		    ArrayList<Object> params=new ArrayList<>();
		try
		{
			String query="UPDATE Ptrx_Configuration set CONFVALUE = ? where CONFKEY = 'BACKUP_PATH'";
			params.add(backUpPath);
			quObj.executeUpdate(query , params);
			//setting the passtrix DB backup folder location to FW also
			Properties backupProps = DbBackupTask.getBackupConfigurations();
			backupProps.setProperty("fullbackup.interval", "-1");
			backupProps.setProperty("backup.directory", backUpPath);
			DbBackupTask.setBackupConfigurations(backupProps);
			log.info(" FW Backup Configurations set " +backupProps);
		}
		catch(Exception ex)
		{
			// A failure here is only logged at FINEST. If the table update succeeded but the
			// backup settings call failed, the two locations can differ.
			log.log(Level.FINEST,ex.getMessage(),ex);
		}
		finally
		{
			quObj.safeClose();
		}
		}
	}

	public static boolean isFrom6402PPM( )throws Exception{
		boolean isFrom6402ppm = false;
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,"IS6402PPM",2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		if(dataObj.containsTable("Ptrx_Configuration")) {
			String value = (String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
			// Only the exact lowercase text "true" counts. A missing row gives false.
			if((value != null) && (value.equals("true")))
				isFrom6402ppm = true;
		}
		return isFrom6402ppm;
	}

	public static String getForgotPasswordUrl( )throws Exception{
		String url = null;
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,"FORGOTPASSWORDURL",0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		url = (String)dataObj.getValue("Ptrx_Configuration","CONFMESSAGE",(Criteria)null);
		return url;
	}

	public static String getRecSessEncKey( ){
		String encValue = null;
		String settingType = "RECSESSIONENCKEY";
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType,0);
		try{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
			// Returns null when the read fails. The error is logged rather than thrown.
			encValue = (String)dataObj.getValue("Ptrx_Configuration","CONFENCVALUE",(Criteria)null);
		}
		catch(Exception e){
			log.log(Level.SEVERE,e.getMessage(),e);
			e.printStackTrace();
		}
		return encValue;
	}

	public static String getDefaultDomain( )throws Exception{
		String key = null;
		String settingType = "DEFAULTDOMAIN";
		if(MSPUtil.isMSPEnabled){
			Long orgId=null;
			orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			// In MSP mode, orgs other than 1 use their own key, for example org 5 reads
			// DEFAULTDOMAIN_5. This comparison unboxes, so it compares the numeric value.
			if(orgId != 1L){
				settingType = settingType + "_" + orgId;
			}
		}
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		key = (String)dataObj.getValue("Ptrx_Configuration","CONFMESSAGE",(Criteria)null);
		return key;
	}
	
	public static void setDefaultDomain(String domainName){
		try{
			String settingType = "DEFAULTDOMAIN";	
			if(MSPUtil.isMSPEnabled){
				Long orgId = null;
				orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
				// This must build the same key as getDefaultDomain. The update only changes an
				// existing row, and errors are swallowed.
				if(orgId != 1L){
					settingType = settingType + "_" + orgId;
				}		
			}
		    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration","CONFKEY");
			Criteria crit = new Criteria(column,settingType,0);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFMESSAGE",domainName);
			PersistenceHandler.persistence.update(query);
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}		
	}

	
	public static boolean isLocalEnabled() throws Exception
	{
		// ISLOCAL true is enough. Otherwise the AD/LDAP flag decides. So after
		// setLocalAuth(false), this still returns true, because that call sets the flag.
		if(!isSettingEnabled("ISLOCAL"))
		{
		    return isSettingEnabled("ISLOCALAUTH_DISABLED_ADLDAPUSERS");
		}
		return true;
	}
	
	public static boolean isLocalAuthADLDAPUsersDisabled() throws Exception
	{
		// The flag counts only while ISLOCAL is off. With ISLOCAL on, this is always false.
		if(!isSettingEnabled("ISLOCAL"))
		{
		    return isSettingEnabled("ISLOCALAUTH_DISABLED_ADLDAPUSERS");
		}
		return false;
	}
	
	public static boolean isForgotPasswordEnabled() throws Exception
	{
		if(isSettingEnabled("FORGOTPASSWORD"))
		{
			// Forgot password is not offered when only AD/LDAP/RADIUS authentication is in use
			if(isLocalEnabled() || (!(isADEnabled() && !PersistenceHandler.getLoginDomains().isEmpty()) && !(isLDAPEnabled() && isLDAPUserExists()) && !isRADIUSEnabled())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSAMLEnabled(){
		return SAMLUtil.isSAMLSSOEnabled();
	}
	
	/**
	 * used as single config point for checking whether the isRedirectHomePageAfterLogout system property is enabled. </br>
	 * Used in the feature of redirecting to home page after logout instead of application login page. While SSO is enabled, </br>
	 * this check is only made for the IDP user until logout
	 * @param request
	 * @return
	 */
	public static JSONObject isSystemPropertyForSamlLogoutRedirectEnabled(HttpServletRequest request) {
		final JSONObject jObj = new JSONObject();
		jObj.put("status", false);
		jObj.put("slostatus", false);
		try {
			boolean isRedirectHomePageAfterLogout=false;
			boolean sloStatus = false;
	    	final String spAccessUrl=SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
	    	// String.valueOf turns a missing attribute into the text "null", so idpIssuer is never
	    	// null here. The lookup then runs with that text.
	    	final String idpIssuer =String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
			if(spAccessUrl!=null&&idpIssuer!=null) {
				final IdentityProviderProperty identityProviderProperty = SamlFactory.getSamlDataFetchUtil().getIdentityProviderPropertyBySpAccessUrlAndIdpIssuer(spAccessUrl, idpIssuer);
				isRedirectHomePageAfterLogout = identityProviderProperty.isRedirectHomePageAfterLogout();
				sloStatus = identityProviderProperty.isSloEnabled();
			}
			// The redirect wins over SLO. slostatus is set only when redirect is off. Any error
			// leaves both false.
			if(isRedirectHomePageAfterLogout) {
			jObj.put("status", true);
            }else if(sloStatus){
                    jObj.put("slostatus", true);
            }
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return jObj;
	}
	
	/**
	 * used for redirection of user to SAML logout URL. This is a single point check for SAML logout URL </br>
	 * This returns an origin part of the SAML logout URL in the current IDP user session
	 * @param request
	 * @return String
	 */
	public static String getSAMLLogoutURL(HttpServletRequest request){
		final String spAccessUrl=SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
    	final String idpIssuer =String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
    	Optional<IdentityProvider> identityProviderOpt = SamlFactory.getSamlDataFetchUtil().getIdentityProviderBySpAccessUrlAndIdpIssuer(spAccessUrl, idpIssuer);
    	// Returns null when no provider matches or its logout URL is null. Only the origin part of
    	// the URL is returned.
    	return identityProviderOpt.map(IdentityProvider::getLogoutUrl)
    			.map(SamlFactory.getSamlDataBuilder()::extractOriginPartFromUrl)
    			.orElse(null);
	}
	
	public static void setLocalAuth(boolean status)
	{
		if(status)
		{
			updateConfiguration("ISLOCAL", "true");
		}
		else
		{
			// Turning local auth off also sets the AD/LDAP flag. Turning it on leaves that flag as
			// is, since ISLOCAL true short-circuits both readers.
			updateConfiguration("ISLOCAL", "false");
			updateConfiguration("ISLOCALAUTH_DISABLED_ADLDAPUSERS", "true");
		}
	}
	
	public static String getDomainController( String domain) {
		try {
			Table baseTable = new Table("ActiveDirectoryInfo");
			SelectQuery query = new SelectQueryImpl(baseTable);
			Column confColumn = new Column("ActiveDirectoryInfo","*");
			query.addSelectColumn(confColumn);
			Column col = new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN");
			Criteria crit = new Criteria( col, domain,   0, false);
			query.setCriteria(crit);
			DataObject dob = PersistenceHandler.persistence.get(query);
			Iterator it = dob.getRows("ActiveDirectoryInfo");
			String domainController = null;
			// If several rows match, the last SERVERNAME wins. Null is returned when none match or
			// on error.
			while (it.hasNext()){
				Row rw = (Row)it.next();
				domainController = (String) rw.get("SERVERNAME");
			}
			return domainController;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getDomain( String DomainController) {
		try {
			DataObject domainDO = PersistenceHandler.getObjects("ActiveDirectoryInfo", "SERVERNAME", DomainController);
			Iterator it = domainDO.getRows("ActiveDirectoryInfo");
			String domain = null;
			while (it.hasNext()){
				Row rw = (Row)it.next();
				domain = (String) rw.get("DEFAULTDOMAIN");
				// The result is upper-cased. A row with a null DEFAULTDOMAIN throws, which is
				// caught, so null is returned.
				domain = domain.toUpperCase();
			}
			return domain;
		} catch (Exception e) {			
			return null;
		}
	}


	public static String getSecondaryDC(String domainName) throws Exception
	{
		// Returns an empty string, not null, when no secondary server is found. Only the first
		// matching AD row is used.
		String serverName ="";
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if(dataObj.containsTable("ActiveDirectoryInfo")){
			Long ad_id = (Long)dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
			DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",ad_id);
			if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
				String serverName1 = (String)pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "SERVERNAME");
				if(serverName1 != null)
					serverName = serverName1;
			}
		}
		return serverName;
	}	

	public static boolean hasUDFEntries(String accountId , Long userId) throws Exception{
		// A non-numeric accountId throws NumberFormatException.
		Long accountIdLong = new Long(accountId);
		Criteria cr = new Criteria(new Column("Ptrx_UDFAccDetails","UDFACCOUNTID"),accountIdLong,0);
		cr = cr.and(new Criteria(new Column("Ptrx_UDFAccDetails","USERID"),userId,0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccDetails",cr);
		return dObj.containsTable("Ptrx_UDFAccDetails");
	}
	public static boolean isUDFCategoryExists(String accountId , Long userId) throws Exception{
		Long accountIdLong = new Long(accountId);
		Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts","UDFACCOUNTID"),accountIdLong,0);
		cr = cr.and(new Criteria(new Column("Ptrx_UDFAccounts","USERID"),userId,0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts",cr);
		return dObj.containsTable("Ptrx_UDFAccounts");
	}

	public static boolean deleteUDF(String accountId , Long userId)throws Exception{
		Long accountIdLong = new Long(accountId);
		// The default category is never deleted. This method returns false for it and for a
		// category not owned by userId.
		if (!PersonalUtils.isDefaultCategory(accountIdLong,userId))
		{
			Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts","UDFACCOUNTID"),accountIdLong,0);
			crit = crit.and(new Criteria(new Column("Ptrx_UDFAccounts","USERID"),userId,0));
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts",crit);
			if (dataObj.containsTable("Ptrx_UDFAccounts")){
				dataObj.deleteRows("Ptrx_UDFAccounts",(Criteria)null);
				PersistenceHandler.persistence.update(dataObj);
				String viewName = "UDFAccDetails_"+accountId;
				Column col1 = new Column("ViewConfiguration" , "VIEWNAME");
				Criteria crit1 = new Criteria(col1 , viewName ,0);
				DataObject dObj =  PersistenceHandler.getObjects("ViewConfiguration",crit1);
				if (dObj.containsTable("ViewConfiguration")){
					dObj.deleteRows("ViewConfiguration",(Criteria)null);
				}
				PersistenceHandler.persistence.update(dObj);
				Criteria cr1 = new Criteria(new Column("Ptrx_UDFAccDetails","UDFACCOUNTID"),accountIdLong,0);
				cr1 = cr1.and(new Criteria(new Column("Ptrx_UDFAccDetails","USERID"),userId,0));
				PersistenceHandler.delete(cr1);
				Criteria cr2 = new Criteria(new Column("Ptrx_UDFAccCustAtri","UDFACCOUNTID"),accountIdLong,0);
				cr2 = cr2.and(new Criteria(new Column("Ptrx_UDFAccCustAtri","USERID"),userId,0));
				PersistenceHandler.delete(cr2);

				Criteria cr3 = new Criteria(new Column("Ptrx_UDFAccountIconDetails","UDFACCOUNTID"),accountIdLong,0);
				cr3 = cr3.and(new Criteria(new Column("Ptrx_UDFAccountIconDetails","USERID"),userId,0));
				DataObject iconObj = PersistenceHandler.getObjects("Ptrx_UDFAccountIconDetails" ,cr3);
				if(iconObj.containsTable("Ptrx_UDFAccountIconDetails"))
				{
					Row r = iconObj.getFirstRow("Ptrx_UDFAccountIconDetails");
					String iconEntry = (String)r.get("ICON");
					iconObj.deleteRow(r);
					PersistenceHandler.persistence.update(iconObj);
					// The icon row is removed before its file, and only the first icon row is
					// handled.
					deletePersonalCategoryIcon(iconEntry);
				}
				clearCacheRepository();
				// If the user's preferred personal view was the deleted view, the preference
				// resets to MailAccount.
				String userPreferedView = AutoLogonHelperUtil.getUserPreferredView("PERSONALTABVIEW",userId);
				if (userPreferedView != null && !viewName.trim().equals("")) {
					if (viewName.equals(userPreferedView)) {
						AutoLogonHelperUtil.updateUserPreference(userId, "MailAccount", "PERSONALTABVIEW");
					}
				}
				return true;
			}
		}
		return false;
	}

/**
* checks user group existence
* @param userGroupName
* @return true / false.
*/

	public static boolean isUserGroupExists(String userGroupName) throws Exception 
	{
	    	boolean isExists=false;
	    	int rowCount = PersistenceHandler.getRowCount("Ptrx_UserGroup","GROUPNAME",userGroupName,false);
	    	if(rowCount > 0)
	    	{
	    	    isExists=true;
	    	}
	    	return isExists;
	}

	/**
	* Resource Group Security Check.
	* 
	* @param groupId
	*            long
	* @param userId
	*            long
	* @return boolean
	*/

	public static boolean ResourceGroupCheck(long groupId, long userId) {
	        try {
	            
	            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(groupId), 0);
	            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(userId), 0));
	            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	            // True only when the group row has this user as USERID.
	            if (groupDO.containsTable("Ptrx_ResourceGroup")) {
	                return true;
	            } else {
	                return false;
	            }
	        } catch (Exception e) {
	            log.log(Level.FINEST,e.getMessage(),e);
	            return false;
	        }

	}
	public static Long getGroupOwnerID(long groupId){
		try {
			
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(groupId), 0);
			DataObject groupDO = null;
			long orgRootNode =  MSPUtil.getRootNodeIdForOrg();
			// MSP users and the org root node are read without the MSP filter. getRootNodeIdForOrg
			// runs even when MSP is off, and any failure returns null.
			if((MSPUtil.isMSPEnabled && "true".equalsIgnoreCase(PMPThreadLocal.getIsMSPUser())) || groupId == orgRootNode)
				groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", criteria);
			else
				groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Long ownerId = null;
			if (groupDO.containsTable("Ptrx_ResourceGroup")) {
				Row rw = groupDO.getRow("Ptrx_ResourceGroup");
				ownerId = (Long) rw.get("USERID");
			}
			return ownerId;
			} catch (Exception e) {
				return null;
			}
	}
	
	
	
	

	}
