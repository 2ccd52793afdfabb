/*
 * Resolves each user's display language and loads the matching message bundles for the
 * application. The static initializer fills two lookup tables keyed by language code and reads the
 * license flag that gates per-user language choice. Profile reads and writes go through the
 * AaaUserProfile table, and the supported language list comes from Ptrx_SupportedLanguages. The
 * getMsg overloads look up a key in a bundle, fill numbered placeholders and fall back to the
 * shared default bundle, which is built once and then cached. updateUserAudit rewrites translated
 * operation names in the user audit tables back to their base-language values.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.UserLanguageUpdateWithAuditJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class I18NUtil{

    private static Logger log = Logger.getLogger(I18NUtil.class.getName());

	/**
	 * Maps a language code to the country code used to build its Locale, so "fr" becomes
	 * Locale("fr", "FR"); codes not listed here give null from getCountryCode.
	 */
	public static HashMap<String, String> langCountryCodeMap = new HashMap<String, String>();

    /**
     * Maps a language code to its localized display name, used in audit messages and language
     * lists; entries after a failing lookup stay absent because a single try block covers every
     * put.
     */
    public static HashMap<String, String> langLanguageCodeMap = new HashMap<String, String>();

    /**
     * Cached result of getDefaultResourceBundle; it stays null until a bundle loads successfully,
     * so a failed load is retried on the next call.
     */
    public static ResourceBundle defaultResBundle = null;

    /**
     * Set once from the license properties at class load; when false, updateLanguageCode makes no
     * change and the locale cookie is ignored.
     */
    public static boolean isLanguageAllowed = false;

    static{
        langCountryCodeMap.put("en", "US" );
        langCountryCodeMap.put("zh", "CN" );
        langCountryCodeMap.put("ja", "JP" );
        langCountryCodeMap.put("de", "DE" );
        langCountryCodeMap.put("es", "ES" );
        langCountryCodeMap.put("fr", "FR" );
        langCountryCodeMap.put("pl", "PL" );
        langCountryCodeMap.put("tr", "TR" );
        langCountryCodeMap.put("zh_tw", "TW" );
        langCountryCodeMap.put("pt", "BR" );
        langCountryCodeMap.put("nl", "NL" );
        langCountryCodeMap.put("it", "IT" );  
        langCountryCodeMap.put("ru", "RU" );
        langCountryCodeMap.put("iw", "IL");

        // Display names come from I18NUserUtil at class load, so they are fixed in whatever
        // language that lookup resolves to at that moment.
        try{
	        langLanguageCodeMap.put("en", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.English") );
            langLanguageCodeMap.put("zh", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Chinese") );
            langLanguageCodeMap.put("ja", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Japanese") );
            langLanguageCodeMap.put("de", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.German") );
            langLanguageCodeMap.put("es", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Spanish") );
            langLanguageCodeMap.put("fr", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.French") );
            langLanguageCodeMap.put("pl", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Polish") );
            langLanguageCodeMap.put("tr", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Turkish") );
            langLanguageCodeMap.put("zh_tw", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.ChineseTW") );
            langLanguageCodeMap.put("pt", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Portuguese") );
            langLanguageCodeMap.put("nl", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Dutch") );
            langLanguageCodeMap.put("it", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Italian") );
			langLanguageCodeMap.put("ru", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Russian") );
            langLanguageCodeMap.put("iw", I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Hebrew"));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
	
        // When the Users module properties are not yet available, validateInvoke is called and the
        // read is retried once; if they are still missing, the flag stays false.
        Properties prop = LicenseManager.getModuleProp("Users");
        
        if(prop == null){
        	LicenseManager.validateInvoke();
        	prop = LicenseManager.getModuleProp("Users");
        }
        String val= null;
        if(prop != null){
        	val = prop.getProperty("LocalizedPMP");
        } 
        // Only the exact string "true" enables languages, so a missing property, a null value or
        // "TRUE" all leave it disabled.
        if("true".equals(val)){
            isLanguageAllowed = true;
        }

    }

    /**
     * Returns "en" when the user has no profile row; otherwise returns the stored LANGUAGE_CODE,
     * which may be null if that column is empty.
     */
    public static String getUserLanguageCode(Long userId) throws Exception{
    	
        String lang_Code = "en";
        Criteria crit = new Criteria(new Column("AaaUserProfile", "USER_ID"), userId, 0);
       
        // The read runs with the organization filter skipped, so a profile is found even when it
        // belongs to a different organization from the one on the current thread.
        DataObject dataObj = (DataObject)OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignore -> PersistenceHandler.getObjects("AaaUserProfile", crit));
        
        if(dataObj.containsTable("AaaUserProfile")){
	            Row row = dataObj.getFirstRow("AaaUserProfile");
	            lang_Code = (String)row.get("LANGUAGE_CODE");
	        }
        return lang_Code;
    }
    
    /**
     * Returns false only when languages are not licensed; once allowed it returns true whether the
     * code changed, was already the same, or a new profile row was created.
     */
    public static boolean updateLanguageCode(long userId, String langCode, boolean isPersonalSetting) throws Exception{
    	
        boolean status = false;
        if(isLanguageAllowed){

            DataObject dataObj = (DataObject)OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignore -> PersistenceHandler.getObjects("AaaUserProfile", "USER_ID", Long.valueOf(userId)));
            Row row = null;
            // A code missing from langCountryCodeMap yields a null country code, which is then
            // stored as-is.
            String conCode = getCountryCode(langCode);

            if(dataObj.containsTable("AaaUserProfile")){
                row = dataObj.getFirstRow("AaaUserProfile");
                String oldLangCode = (String)row.get("LANGUAGE_CODE");
                // The row is written only when the code actually differs, so repeating the same
                // choice neither updates the row nor writes an audit entry.
                if(!oldLangCode.equals(langCode)){
                    row.set("LANGUAGE_CODE",langCode);
                    row.set("COUNTRY_CODE",conCode);
                    dataObj.updateRow(row);
                    PersistenceHandler.persistence.update(dataObj);
                    if(isPersonalSetting){
                        String user = PMPUtils.getUserAuditName(Long.valueOf(userId));
                        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                        String loginUser = PasstrixliteUtil.getLoginName();
                        // The audit text gets the old and new display names as placeholders {0}
                        // and {1}, resolved from the default bundle rather than the user's own
                        // bundle.
                        PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.personalsettingchanged, getMsg(getDefaultResourceBundle(),"java.I18NUtil.Language_changed_to", new String[]{getLanguage(oldLangCode),getLanguage(langCode)}));
                    }
                }
            }
            else{
                // With no profile yet, a new row is created with timezone GMT and the given codes;
                // no audit entry is written on this path.
                Row userProfileRow = new Row("AaaUserProfile");
                userProfileRow.set("USER_ID",new Long(userId));
                userProfileRow.set("GH_ID",new Long(1L));
                userProfileRow.set("TIMEZONE","GMT");
                userProfileRow.set("LANGUAGE_CODE",langCode);
                userProfileRow.set("COUNTRY_CODE",conCode);
                dataObj.addRow(userProfileRow);
                PersistenceHandler.persistence.update(dataObj);
            }
            status = true;
        }
        return status;
    }
    
    /**
     * Queues a background job to change every user's language; the client host and login name are
     * captured now, on the calling thread, and handed to the job in its properties.
     */
    public static void updateAllUserLanguage(String langCode) throws Exception{
    	
    	PMPJSON jobProperties = new PMPJSON();
    	jobProperties.put("LANGUAGE_CODE", langCode);
    	jobProperties.put("IPADDRESS", ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()));
    	jobProperties.put("LOGIN_USER", PasstrixliteUtil.getLoginName());
    	
    	UserLanguageUpdateWithAuditJob job = new UserLanguageUpdateWithAuditJob(jobProperties);
    	job.setPriority(PMPRunnablePriority.ANONYMOUS);
    	PasstrixAPIFactory.getThreadsApi().postNewJob(job,1L);
    }

    public static void addLanguageCode(long userId) throws Exception{

        String langCode = "en";
        addLanguageCode(userId, langCode);
    }
    
    public static void addLanguageCode(long userId, String langCode) throws Exception{

    	// The honorific id for "Mr" becomes the profile's GH_ID; when no such row exists, ghId
    	// stays null and the profile is stored without it.
    	DataObject genderDataObj = PersistenceHandler.getObjects("AaaGenderHonorific",new Criteria(new Column("AaaGenderHonorific","HONORIFIC"),"Mr",0));
    	Row genderRow = null;
    	Long ghId = null;
    	if(genderDataObj.containsTable("AaaGenderHonorific")){
	        genderRow = genderDataObj.getFirstRow("AaaGenderHonorific");
	        ghId = (Long)genderRow.get("GH_ID");
    	}
        DataObject dataObj = PersistenceHandler.getObjects("AaaUserProfile", "USER_ID", Long.valueOf(userId));
        Row row = null;

        // Inserts only when the user has no profile, so an existing profile keeps its language and
        // honorific untouched.
        if(!dataObj.containsTable("AaaUserProfile")){
            row = new Row("AaaUserProfile");
            String conCode = getCountryCode(langCode);
            row.set("USER_ID",new Long(userId));
            row.set("GH_ID",ghId);
            row.set("LANGUAGE_CODE", langCode);
            row.set("COUNTRY_CODE", conCode);
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    /**
     * A null code gives "US"; a code that is not a key in langCountryCodeMap gives null, not the
     * default.
     */
    public static String getCountryCode(String langCode)throws Exception{

        String conCode = "US";

        if(langCode != null){
            conCode = langCountryCodeMap.get(langCode);
        }
        return conCode;
    }

    /**
     * A null code gives the English display name; an unlisted code gives null.
     */
    public static String getLanguage(String langCode)throws Exception{

        String language = I18NUserUtil.getMsg("jsp.admin.users.CreateUser.English");

        if(langCode != null){
            language = langLanguageCodeMap.get(langCode);
        }
        return language;
    }
    
    /**
     * Builds a LANGUAGEID to Locale map from every supported language row, pairing each row's
     * language and country codes.
     */
    public static HashMap<Long, Locale> getSupportedLocaleMap() throws Exception { 
    	
    	HashMap<Long, Locale> localeMap = new HashMap<>();
    	
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", null);
    	Iterator<?> itr = dataObj.getRows("Ptrx_SupportedLanguages");
    	
    	while(itr.hasNext()){
    		Row row = (Row)itr.next();
    		long id = (Long) row.get("LANGUAGEID");
    		String langCode = (String) row.get("LANGUAGECODE");
    		String countryCode = (String) row.get("COUNTRYCODE");
    		localeMap.put(id, new Locale(langCode,countryCode));
    	}
    	
        return localeMap;
    }
    
    /**
     * Returns the LANGUAGEID, as a string, of the named user's profile language, or of the base
     * language when the name is not valid; "1" is returned when no row matches or the lookup
     * fails.
     */
    public static String getLanguageId(String userName){
    	
        String langId = "1";

        if(MSPUtil.isValid(userName)){
            Long userId = PersistenceHandler.getUserId(userName);
            Table baseTable = new Table("Ptrx_SupportedLanguages");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String [] languageJoinCol1 = {"LANGUAGECODE"};
            String [] languageJoinCol2 = {"LANGUAGE_CODE"};
            query.addSelectColumn(new Column("Ptrx_SupportedLanguages", "LANGUAGEID"));
            // Links supported languages to user profiles by matching LANGUAGECODE to
            // LANGUAGE_CODE, so the selected LANGUAGEID belongs to the user's stored language.
            Join languageJoin = new Join("Ptrx_SupportedLanguages","AaaUserProfile",languageJoinCol1,languageJoinCol2,2);
            query.addJoin(languageJoin);
            Criteria cr = new Criteria(new Column("AaaUserProfile", "USER_ID"), userId, 0);
            query.setCriteria(cr);
            try{
                DataObject dataObj;
          	  	// For an MSP user working in another organization, the query runs with the
          	  	// thread's organization temporarily set to the MSP organization id.
          	  	if(MSPUtil.isMSPEnabled && MSPUtil.isMSPUserOnOtherOrg()){
				    String currOrgId = PMPThreadLocal.getOrganization();
				    PMPThreadLocal.clearOrgIdFromThread();
				    try{
				        PMPThreadLocal.setOrganization(OrganizationUtil.getMSPOrgId());
                        dataObj = PersistenceHandler.persistence.get(query);
				    }
				    finally{
                        PMPThreadLocal.clearOrgIdFromThread();
                        PMPThreadLocal.setOrganization(currOrgId);
				    }
          	  	}
          	  	else {
                    dataObj = PersistenceHandler.persistence.get(query);
          	  	}
                if(dataObj.containsTable("Ptrx_SupportedLanguages")){
                    Row row = dataObj.getFirstRow("Ptrx_SupportedLanguages");
                    langId = Long.toString((Long)row.get("LANGUAGEID"));
                }
            }
            catch(Exception ex){
            	log.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        else{
            try{
                // Without a valid user name, the row flagged BASELANGUAGE supplies the id instead.
                DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", new Criteria(new Column("Ptrx_SupportedLanguages","BASELANGUAGE"), true,0));
                if(supLangDO.containsTable("Ptrx_SupportedLanguages")){
                    Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                    langId = Long.toString((Long)row.get("LANGUAGEID"));
                }
            }
            catch(Exception ex){
                log.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        return langId;
    }
    
    /**
     * Returns the display name of the base language via langLanguageCodeMap; null when no base row
     * exists, its code is not in the map, or the query fails.
     */
    public static String getBaseLanguage(){
        String toRet = null;
        try{
            DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", new Criteria(new Column("Ptrx_SupportedLanguages","BASELANGUAGE"), true,0));
            if(supLangDO.containsTable("Ptrx_SupportedLanguages")){
                Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                String langCode = (String)row.get("LANGUAGECODE");
                toRet = langLanguageCodeMap.get(langCode);
            }
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return toRet;
    }

    /**
     * Returns resource bundle of corresponding locale.
     * @param request
     * @return ResourceBundle
     * @throws Exception
     */
    public static ResourceBundle getResourceBundle(HttpServletRequest request) throws Exception {
        // The locale starts as en_US and is replaced by the PMP_User_Locale cookie only when
        // languages are allowed; if several such cookies are present, the last one in the array
        // wins.
        String loc="en_US";
        ResourceBundle resBundle = null;
        if(isLanguageAllowed){
	        Cookie cookie=null;
	        Cookie[] cookies=null;
	        /* Get an array of Cookies associated with this domain */
	        cookies = request.getCookies();
	        if( cookies != null )
	        {
	           for (Cookie currentCookie : cookies)
	           {
	              cookie = currentCookie;
	              if("PMP_User_Locale".equals(cookie.getName())) {
	                  loc =cookie.getValue();
	              }
	           }
	        }
        }
        // Splitting at the last underscore keeps a language part that itself contains an
        // underscore, so "en_US" gives "en" and "US", and "zh_tw_TW" would give "zh_tw" and "TW".
        String[] locCode = splitWithLastIndexOf("_",loc);
        try{
            PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
			resBundle = resourceUtil.getResourceBundle(new Locale(locCode[0], locCode[1]));
        }
        catch(Exception ex){
          log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return resBundle;
    }

    private static Map<Long,String[]> getLanguageAndCountryCode()throws Exception {
    	
    	return getLanguageAndCountryCode(null);
     }
    
    /**
     * With a null id every supported language is returned; otherwise only the matching row. Each
     * value holds the HTML-encoded language code, the HTML-encoded country code and the display
     * name, in that order.
     */
    public static Map<Long,String[]> getLanguageAndCountryCode(Long languageId)throws Exception {
    	
    	Map<Long, String[]> returnCode = new HashMap<Long, String[]>(8);
		 
		Criteria q = null;
		if (languageId != null) {
			q = new Criteria(new Column("Ptrx_SupportedLanguages", "LANGUAGEID"), languageId, 0);
		 }
	        
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_SupportedLanguages",q);  
		Iterator<Row> itr = dobj.getRows("Ptrx_SupportedLanguages");
	        
		while(itr.hasNext()){
			Row rw = itr.next();
			returnCode.put((Long)rw.get("LANGUAGEID") , new String[] { PasstrixliteUtil.encodeHTML((String) rw.get("LANGUAGECODE")), PasstrixliteUtil.encodeHTML((String) rw.get("COUNTRYCODE")), langLanguageCodeMap.get((String)rw.get("LANGUAGECODE")) });
		 }
		 return returnCode;
    }

    /**
     * Builds the Locale from entries 0 and 1 of the map; an unknown id makes the map lookup return
     * null, the resulting exception is logged, and null is returned.
     */
    public static ResourceBundle getResourceBundleWithGivenLanguageId(long languageId){
        ResourceBundle resBundle = null; 
    	try{
        	Map<Long,String[]> langCode=getLanguageAndCountryCode(languageId);
            PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
			resBundle = resourceUtil.getResourceBundle(new Locale(langCode.get(languageId)[0],langCode.get(languageId)[1]));
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return resBundle;
    }
    
    
    /**
     * Combines the user's stored language code with its mapped country code, so a user with "de"
     * loads the bundle for Locale("de", "DE").
     */
    public static ResourceBundle getResourceBundle(long userId){
        
    	ResourceBundle resBundle = null;
        try{
        	String langCode = getUserLanguageCode(userId);
            PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
			resBundle = resourceUtil.getResourceBundle(new Locale(langCode, getCountryCode(langCode)));
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return resBundle;
    }
    
    /**
     * Starts from the JVM default locale's language, then lets the BASELANGUAGE row override both
     * codes; the loaded bundle is cached in defaultResBundle for later calls.
     */
    public static ResourceBundle getDefaultResourceBundle(){
    	
    	if(defaultResBundle != null){
    		return defaultResBundle;
    	}
    	
        Locale loc = Locale.getDefault();
        String langCode = loc.getLanguage();
        String countryCode;
        
        try{
        	// getCountryCode throws nothing itself for a plain map lookup, so a JVM language not
        	// in the table leaves countryCode null unless a base language row supplies one.
        	countryCode = getCountryCode(langCode);
        }
        catch(Exception ex){
        	langCode = "en";
            countryCode = "US";
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
       
        try{
        	DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", new Criteria(new Column("Ptrx_SupportedLanguages","BASELANGUAGE"), true,0));
        	 if(supLangDO.containsTable("Ptrx_SupportedLanguages")){
                     Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                     countryCode = (String)row.get("COUNTRYCODE");
                     langCode = (String)row.get("LANGUAGECODE");
        	 }
        	 PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
			 defaultResBundle = resourceUtil.getResourceBundle(new Locale(langCode, countryCode));
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return defaultResBundle;
    }
    
    /**
     * Uses the cached default bundle, with no placeholder values.
     */
    public static String getMsg(String key){
        
    	ResourceBundle resBundle = getDefaultResourceBundle();
         
    	return getMsg(resBundle, key, null);
    }
    
    public static String getMsg(String key, String[] values)
    {
         ResourceBundle resBundle = getDefaultResourceBundle();
         return getMsg(resBundle, key, values);
    }
    
    public static String getMsg(ResourceBundle resBundle, String key){

        return getMsg(resBundle, key, null);
    }
    
    /**
     * Reads the key from the given bundle and fills each numbered placeholder in order; for
     * example, text "A {0} B {1}" with values x and y becomes "A x B y".
     */
    public static String getMsg(ResourceBundle resBundle, String key, String[] values){

        String toRet = null;
        try{
            // The I18NUserUtil result is kept only if the bundle lookup below throws
            // MissingResourceException; otherwise it is overwritten by the bundle's text.
            toRet = I18NUserUtil.getMsg(key,(Object [])values);
            toRet= resBundle.getString(key);
       }
       catch(MissingResourceException mre){
            log.log(Level.FINER, mre.getMessage(),mre);
            return toRet;
        }
       catch(Exception e){
            log.log(Level.FINER, e.getMessage(),e);
            return key;
        }
        if( values!=null && values.length >0 )
        {
            for(int i =0 ;i<values.length; i++){
                // A null value is replaced with the text "null" inside the caller's own array, so
                // the array is changed by this call.
                if( values[i] == null ) {
                    values[i]= "null";
                }
                // quoteReplacement makes "$" and "\" in a value literal, since replaceAll would
                // otherwise treat them as group references or escapes.
                toRet= toRet.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(values[i]));
            }
        }
        
        // The filled text is passed through the product-details update as a last step, on success
        // paths only.
        toRet = ProductUtil.getProdDetailsUpdatedProperty(toRet);
        return toRet;
    }

    /**
     * A userId that is not a number throws NumberFormatException from parseLong, before any lookup
     * runs.
     */
    public static long getPersonalUdfId(String userId, String personalCategory){
        long id = Long.parseLong(userId);
        return getPersonalUdfId(new Long(id), personalCategory);
    }
    
    /**
     * Returns the UDFACCOUNTID of the user's field whose ENGNAME equals the category, or 0 when no
     * row matches or the query fails.
     */
    public static long getPersonalUdfId(Long userId, String personalCategory){

        long toRet=0 ;
        try{
            Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts","ENGNAME"),personalCategory,0);
            cr = cr.and(new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0));
            DataObject obj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", cr);
            if(obj.containsTable("Ptrx_UDFAccounts")){
                Row row = obj.getRow("Ptrx_UDFAccounts");
                toRet =(Long)row.get("UDFACCOUNTID");
            }
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return toRet;
    }

    /**
     * Returns "SUCCESS" after every user audit table is updated, or "FAILURE" at the first error,
     * leaving any remaining tables unchanged.
     */
    public static String updateUserAudit()
    { 	  
    	DataObject dataObj = null;  
    	String oprTypes;
    	StringBuffer sb = new StringBuffer("(");
   		 
    	   try{
    		   dataObj = PersistenceHandler.getObjects("Ptrx_AuditConfiguration", null);    		  
    		   Iterator<Row> it = dataObj.getRows("Ptrx_AuditConfiguration");
    		   while(it.hasNext())
    		   {
    			   Row row = it.next();
    			   // Each configured operation type is quoted and followed by a comma to form the
    			   // body of the NOT IN list.
    			   sb.append( "'" +(String) row.get("OPERATION_TYPE")+ "', ");
    		   }
    	   }
    	   catch(Exception ex){
               log.log(Level.SEVERE, ex.getMessage(), ex);
			   return "FAILURE";	   
           }
    	   
    	   // Turns the last comma into the closing bracket. For rows A and B, "('A', 'B', "
    	   // becomes "('A', 'B') ". With no configuration rows there is no comma, so an empty
    	   // string is listed to keep the clause valid.
    	   if(sb.lastIndexOf(",") < 0){
    		   sb.append("'')");
    	   }
    	   else{
    		   sb.replace(sb.lastIndexOf(","),sb.lastIndexOf(",")+1, ")");
    	   }
    	   oprTypes=sb.toString();
    	   QueryUtil queryUtil = new QueryUtil();
               
    	   // One update statement runs per audit table returned for all organizations.
    	   ArrayList<String> tableNames = MSPUtil.getAllUserAuditTableNames();

    	   for (int i = 0; i < tableNames.size(); i++)
    	   {		
    		   String auditTable = tableNames.get(i);
    		   // Rows whose OPERATIONTYPE matches a translated value in Ptrx_LanguageMapping are
    		   // rewritten to that mapping's base-language value, unless the type appears in the
    		   // audit configuration list; this default form uses the UPDATE ... JOIN ... SET
    		   // syntax.
    		   String query = "UPDATE "+auditTable+" AS PUA INNER JOIN Ptrx_LanguageMapping AS PLM ON PUA.OPERATIONTYPE=PLM.TRANSLATEDLANGUAGE SET PUA.OPERATIONTYPE=PLM.BASELANGUAGE WHERE PUA.OPERATIONTYPE=PLM.TRANSLATEDLANGUAGE AND PUA.OPERATIONTYPE NOT IN "+oprTypes;     
    		   
    		   // SQL Server and PostgreSQL do not accept the default form, so each gets its own
    		   // UPDATE ... FROM statement with the same filter.
    		   if(PersistenceHandler.isMSSQL) {
    		       query = "UPDATE PUA SET PUA.OPERATIONTYPE=PLM.BASELANGUAGE FROM "+auditTable+" PUA INNER JOIN Ptrx_LanguageMapping PLM ON PUA.OPERATIONTYPE=PLM.TRANSLATEDLANGUAGE WHERE PUA.OPERATIONTYPE=PLM.TRANSLATEDLANGUAGE AND PUA.OPERATIONTYPE NOT IN "+oprTypes;
    		   }
    		   else if(PersistenceHandler.isPGSQL) {
                      query = "UPDATE "+ auditTable +" AS PUA SET OPERATIONTYPE=PLM.BASELANGUAGE FROM (SELECT BASELANGUAGE, TRANSLATEDLANGUAGE FROM Ptrx_LanguageMapping) AS PLM WHERE PUA.OPERATIONTYPE=PLM.TRANSLATEDLANGUAGE AND PUA.OPERATIONTYPE NOT IN "+oprTypes;
                   }

    		   try{
    		      queryUtil.execute(query);
    	           }
    		   catch(Exception ex){
                       log.log(Level.SEVERE, ex.getMessage(), ex);
		       return "FAILURE";
                   }
                   finally{
			// The shared QueryUtil is closed after every statement, whether it succeeded or
			// failed, before the next table is processed.
			queryUtil.safeClose();	
                   }
    	   }
    	    return "SUCCESS";
    }

    /**
     * Returns the raw LANGUAGECODE of the base language row, unlike getBaseLanguage, which returns
     * its display name; null when there is no row or the query fails.
     */
    public static String getBaseLanguageCode(){
        String toRet = null;
        try{
            DataObject supLangDO = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", new Criteria(new Column("Ptrx_SupportedLanguages","BASELANGUAGE"), true,0));
            if(supLangDO.containsTable("Ptrx_SupportedLanguages")){
                Row row = supLangDO.getFirstRow("Ptrx_SupportedLanguages");
                String langCode = (String)row.get("LANGUAGECODE");
                toRet = langCode;
            }
        }
        catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return toRet;
    }

    /**
     * Splits the locale string into two parts at the last occurrence of the given separator.
     */
    public static String[] splitWithLastIndexOf(String regex, String locale) throws Exception{
        String[] splitArray = {locale};
        if(regex != null && locale != null){
            // A locale without the separator makes lastIndex -1, and the first substring call then
            // throws StringIndexOutOfBoundsException.
            int lastIndex = locale.lastIndexOf(regex);
            int localeLength = locale.length();
            // The separator is matched as plain text by lastIndexOf, not as a regular expression,
            // and exactly one character is dropped after it.
            splitArray = new String[]{locale.substring(0, lastIndex), locale.substring(lastIndex + 1, localeLength)};
        }
        if(splitArray == null){
            log.info("Not able to split locale " + locale + " using regex " + regex);
            throw new Exception("Not able to split locale " + locale + " using regex " + regex);
        }
        return splitArray;
    }
}
