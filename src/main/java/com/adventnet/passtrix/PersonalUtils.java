/*
 * Helpers for each user's personal password store. They map personal view names (four built-in
 * views plus "UDFAccDetails_<id>" custom categories) to display labels, category ids, tables and
 * key columns, build the JSON node arrays for the personal category tree, and answer questions
 * about category ownership, defaults and icons. View-name strings are the common key:
 * getCategoryTableName feeds getPrimaryKeyColumName, and setPersonalFavouritePassword combines the
 * two to address one row. Passphrase checks compare a hash of user name and passphrase with the
 * stored unpack key. On success they call checkAndEncryptData, which re-encrypts the user's
 * personal tables once when a marker row names an old encryption class. Every method is static,
 * and the class holds no state besides the logger and the fixed table list.
 */
package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalUtils 
{
	
	/**
	 * The category readers below log only the message at INFO and the full stack trace at FINEST,
	 * so traces appear only when FINEST logging is enabled.
	 */
	private static Logger log =  Logger.getLogger(PersonalUtils.class.getName());
	
	/**
	 * The five personal tables whose rows migrateCryptoOwnKeyPersonal rewrites, in this order; the
	 * list is unmodifiable, so add or remove calls throw UnsupportedOperationException.
	 */
	public static final List<String> TABLE_NAME_LIST = Collections.unmodifiableList(Arrays.asList("Ptrx_MailAccount" ,"Ptrx_Contacts","Ptrx_CreditCards","Ptrx_Banking","Ptrx_UDFAccDetails"));
	
	/**
	 * Returns true for the four built-in view names and for any name with the custom-category
	 * prefix, even a bare "UDFAccDetails_" with no id after it; viewName must be non-null, since
	 * the prefix test calls a method on it.
	 */
	public static boolean isPersonalView(String viewName) throws Exception
	{
		if(	("MailAccount".equals(viewName)) 	|| 
			("Banking".equals(viewName)) 		|| 
			("CreditCard".equals(viewName))  	|| 
			("Contacts".equals(viewName))  		|| 
			(viewName.startsWith("UDFAccDetails_")))
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Resolves the label shown for a view: null, blank or the literal text "null" fall back to the
	 * Web Accounts label, and an unrecognised name returns null.
	 */
	public static String getCategory(String viewName, Long userId) throws Exception
	{
		if(viewName == null || viewName.trim().equals("") || viewName.trim().equals("null"))
		{
			return I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts");
		}
		
		String category = null;
		if(viewName.equals("MailAccount"))
		{
			category = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts");
		}
		else if(viewName.equals("Banking"))
		{
			category = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking");
		}
		else if(viewName.equals("Contacts"))
		{
			category = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts");
		}
		else if(viewName.equals("CreditCard"))
		{
			category = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards");
		}
		else if(viewName.startsWith("UDFAccDetails_"))
		{
			// "UDFAccDetails_" is 14 characters, so "UDFAccDetails_42" yields id 42 for the
			// lookup; a non-numeric suffix makes the Long constructor throw NumberFormatException.
			category = UserDefinedFields.getUDFCategoryName(new Long(viewName.substring(14)), userId);
		}
		return category;
	}

	
	/**
	 * Returns 0 for a null or blank name and for any unrecognised name, so callers cannot tell
	 * those cases apart from the result alone.
	 */
	public static Long getCategoryId(String viewName, Long userId) throws Exception
	{
		Long result = new Long(0);
		if(viewName == null || viewName.trim().equals(""))
		{
			return result;
		}
		if(viewName.startsWith("UDFAccDetails_"))
		{
			// Custom categories carry their id in the name, so "UDFAccDetails_7" gives 7 without a
			// database lookup.
			result = new Long(viewName.substring(14));
		}
		else if(viewName.equals("MailAccount"))
		{
			// Built-in views are resolved through their fixed English category names rather than
			// localized labels, so the lookup does not change with the UI language.
			result = I18NUtil.getPersonalUdfId(userId, "Web Accounts");
		}
		else if(viewName.equals("Banking"))
		{
			result = I18NUtil.getPersonalUdfId(userId, "Banking");
		}
		else if(viewName.equals("CreditCard"))
		{
			result = I18NUtil.getPersonalUdfId(userId, "Credit Cards");
		}
		else if(viewName.equals("Contacts"))
		{
			result = I18NUtil.getPersonalUdfId(userId, "Contacts");
		}
		return result;
	}
	
	/**
	 * Returns null for a null, blank or unrecognised view name; every custom category shares the
	 * single table Ptrx_UDFAccDetails.
	 */
	public static String getCategoryTableName(String viewName) throws Exception
	{
		String result = null;
		if(viewName == null || viewName.trim().equals(""))
		{
			return result;
		}
		if(viewName.startsWith("UDFAccDetails_"))
		{
			result = "Ptrx_UDFAccDetails";
		}
		else if(viewName.equals("MailAccount"))
		{
			result = "Ptrx_MailAccount";
		}
		else if(viewName.equals("Banking"))
		{
			result = "Ptrx_Banking";
		}
		else if(viewName.equals("CreditCard"))
		{
			result = "Ptrx_CreditCards";
		}
		else if(viewName.equals("Contacts"))
		{
			result = "Ptrx_Contacts";
		}
		return result;
	}
	
	/**
	 * Returns the key column used to address one row of a personal table, or null for any other
	 * table name; tableName must be non-null, and the credit-card test is a separate if, which
	 * gives the same result because the names are distinct.
	 */
	public static String getPrimaryKeyColumName(String tableName)
	{
		String result = null;
		if(tableName.equals("Ptrx_UDFAccDetails"))
		{
			result = "DUMMYID";
		}
		else if( (tableName.equals("Ptrx_MailAccount")) || (tableName.equals("Ptrx_Banking")) || (tableName.equals("Ptrx_Contacts")))
		{
			result = "MAILID";
		}
		if(tableName.equals("Ptrx_CreditCards"))
		{
			result = "CREDITCARDID";
		}
		return result;
	}

	/**
	 * Sets or clears the favourite flag on one personal entry and returns true only when a row was
	 * found and its stored flag actually changed.
	 */
	public static boolean setPersonalFavouritePassword(String viewName, Long userId, Long accountId, boolean isFav) throws Exception
	{
		String tableName = getCategoryTableName(viewName);
		Criteria crit = new Criteria(new Column(tableName, getPrimaryKeyColumName(tableName)), accountId, 0);
		// Adding USERID to the row id means the update only reaches an entry owned by this user;
		// another user's id finds nothing and returns false.
		crit = crit.and(new Criteria(new Column(tableName, "USERID"), userId, 0));
		DataObject dObj = PersistenceHandler.getObjects(tableName, crit);
		if(dObj.containsTable(tableName))
		{
			Row r = dObj.getFirstRow(tableName);
			boolean data = (Boolean)r.get("IS_FAVOURITE");
			// The row is written only when the flag differs, so repeating the same request makes
			// no database update and returns false.
			if(data != isFav)
			{
				r.set("IS_FAVOURITE", isFav);
				dObj.updateRow(r);
				PersistenceHandler.persistence.update(dObj);
				return true;
			}
		}
		return false;
	}

	/**
	 * Method which handles all the actions to delete Accounts
	 */
	public static boolean deleteAccounts(HttpServletRequest request) throws Exception{
		boolean result = false;
		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(userName);
		String actionType = request.getParameter("actionType");
		// The same MAILID request parameter carries the ids for all four entry kinds; the matching
		// delete method is chosen by actionType.
		Object[] ids = AuthorizationUtil.getParameterValues(request, "MAILID");/*NO OUTPUTENCODING*/
		// With no ids, or an actionType outside the four handled values, result stays false and
		// the audit entry below is written.
		if(ids != null && ids.length != 0){
			if (actionType.equals("DeleteContactMenu"))
			{
				result = PersistenceHandler.deleteContact(ids,userId);
			}
			else if(actionType.equals("DeleteBankMenu"))
			{
				result = PersistenceHandler.deleteBank(ids,userId);
			}
			else if (actionType.equals("DeleteMailMenu"))
			{
				result = PersistenceHandler.deleteMail(ids,userId);
			}
			else if (actionType.equals("DeleteCreditMenu"))
			{
				result = PersistenceHandler.deleteCredit(ids,userId);			
			}
		}
		
		// Any outcome that is not true, including a delete method returning false, is recorded as
		// a forbidden-access audit entry with the client host.
		if(!result)
		{
			String ipAddress = ClientUtil.getRemoteHost(request);
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.accessForbidden,I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
		}
		return result;
	}

	/**
	 * Method which constructs the json for personal tree 
	 */
	public static JSONArray getPersonalTreeJson(HttpServletRequest request) throws Exception
	{
		JSONArray treeArray = new JSONArray();
		String param;
		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(userName);
		String unpack = PersistenceHandler.getStorageType(userId);
		// Returns an empty tree unless the user's storage type is PassKey or OwnKeyStore, or the
		// session already holds an UNPACK attribute.
		if(!("PassKey".equals(unpack) || "OwnKeyStore".equals(unpack)) && PasstrixliteUtil.getSessionDataTypeAttribute(request,"UNPACK") == null)
		{
			return treeArray;
		}
		Map<Long,String> categories = PMPUtils.getPersonalCategories(userId);
		HashMap<Long,String> categoryIcons = PMPUtils.getPersonalCategoryIcons(userId);
		String url;
		String udfName = "";
		String icon = "treePin";
		// Ids of the four built-in categories, looked up by English name; each category key is
		// compared with them to choose a fixed view name and localized label.
		long webId = I18NUtil.getPersonalUdfId(userId, "Web Accounts");
		long bankId = I18NUtil.getPersonalUdfId(userId, "Banking");
		long creditId = I18NUtil.getPersonalUdfId(userId, "Credit Cards");
		long contId = I18NUtil.getPersonalUdfId(userId, "Contacts");
		boolean isFavourite = false;
		// The user's preferred personal view decides which node is marked selected; with no stored
		// preference, Web Accounts (MailAccount) is selected.
		String upView = AutoLogonHelperUtil.getUserPreferredView("PERSONALTABVIEW",userId);
		if(upView == null){
			upView = "MailAccount";
		}
		
		// When default categories are disabled, the four built-in entries are dropped, so only
		// custom categories become nodes.
		if(isPersonalDefaultCategoriesDisabled()){
			categories.remove(webId);
			categories.remove(bankId);
			categories.remove(creditId);
			categories.remove(contId);
		}
		
		for(Map.Entry<Long,String> category : categories.entrySet())
		{
			// Built-in categories use the fixed view names that getCategoryTableName and
			// getCategoryId recognise, with the localized label as node text.
			if(category.getKey().equals(webId))
			{
				url = "PersonalRightView.ec?childView=MailAccount&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts")); //No I18N
				param= "VIEWNAME=MailAccount";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts");
				if(upView.equals("MailAccount")){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(bankId))
			{
				url = "PersonalRightView.ec?childView=Banking&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking"));// NO I18N
				param= "VIEWNAME=Banking";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking");
				if(upView.equals("Banking")){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(creditId))
			{
				url = "PersonalRightView.ec?childView=CreditCard&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL((I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards"))); //No I18N
				param= "VIEWNAME=CreditCard";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards");
				if(upView.equals("CreditCard")){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(contId))
			{
				url = "PersonalRightView.ec?childView=Contacts&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts")); //No I18N
				param = "VIEWNAME=Contacts";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts");
				if(upView.equals("Contacts")){
					isFavourite = true;
				}
			}
			else
			{
				// Custom categories get a view name built from their id; for id 42 the node data
				// becomes
				// "PersonalRightView.ec?childView=UDFAccDetails_42&ACCNAME=...&UDFACCOUNTID=42&LOGIN_NAME=<userId>&category=...".
				param = "ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue()) + "&UDFACCOUNTID="+(category.getKey())+"&LOGIN_NAME=" + userId;
				udfName = category.getValue();
				String childViewName = "UDFAccDetails_"+(category.getKey());
				url = "PersonalRightView.ec?childView="+childViewName+"&"+param + "&category="+PasstrixliteUtil.encodeURL(udfName); //No I18N
				if(upView.equals("UDFAccDetails_"+(category.getKey()))){
					isFavourite = true;
				}
				// A stored icon replaces the default pin only when PMPUtils.isCategoryIconExists
				// accepts it.
				if(categoryIcons.containsKey(category.getKey())){
					String temp = categoryIcons.get(category.getKey());
					if(PMPUtils.isCategoryIconExists(temp)){
						icon = temp;
					}
				}
			}
			// The category id, as a string, becomes the node id.
			treeArray.put(constructPersonalTabJson(category.getKey().toString(), url, udfName, icon, isFavourite));//No I18N
			// isFavourite is cleared after each node, so at most the node matching the preferred
			// view is marked selected.
			if(isFavourite){
				isFavourite = false;//To reset for other itterate
			}
		}
		return treeArray;
	}

	/**
	 * Method which constructs the json for personal categories manage tree
	 */
	public static JSONArray getPersonalManageTreeJson(HttpServletRequest request) throws Exception
	{
		JSONArray treeArray = new JSONArray();
		// Manage view shown in the second fixed node; it switches to the variant without default
		// accounts when those are disabled.
		String childView = isPersonalDefaultCategoriesDisabled() ? "UDFAccountsWithoutDefaultAccounts" : "UDFAccounts"; //No I18N
		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(userName);
		String unpack = PersistenceHandler.getStorageType(userId);
		// Same storage-type and UNPACK gate as getPersonalTreeJson; getPersonalTreeJsonArray has
		// no gate of its own, so this check is what guards it here.
		if(!("PassKey".equals(unpack) || "OwnKeyStore".equals(unpack)) && PasstrixliteUtil.getSessionDataTypeAttribute(request,"UNPACK") == null)
		{
			return treeArray;
		}
		String icon = "treePin";
		// Two fixed action nodes come first, with the English texts as ids and localized texts as
		// labels, followed by one node per category.
		treeArray.put(constructPersonalTabJson("Add New Category", "PersonalRightView.ec?childView=AddUDFAccounts&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Add_New_Category")), I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Add_New_Category"),icon,false));//No I18N
		treeArray.put(constructPersonalTabJson("Manage Category","PersonalRightView.ec?childView="+childView+"&LOGIN_NAME=" + userId+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Manage_Categories")),I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Manage_Categories"),icon,false));//No I18N
		treeArray = getPersonalTreeJsonArray(treeArray, request);
		return treeArray;
	}
	
	/**
	 * Method which appends the json for personal categories to the given array
	 */
	public static JSONArray getPersonalTreeJsonArray(JSONArray treeArray, HttpServletRequest request) throws Exception
	{
		// Same category walk as getPersonalTreeJson, but it appends to the caller's array,
		// compares the preferred view with null-safe equals, and performs no storage-type or
		// session check.
		String param;
		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(userName);
		PersistenceHandler.getStorageType(userId);
		Map<Long,String> categories = PMPUtils.getPersonalCategories(userId);
		HashMap<Long,String> categoryIcons = PMPUtils.getPersonalCategoryIcons(userId);
		String url;
		String udfName = "";
		String icon = "treePin";
		long webId = I18NUtil.getPersonalUdfId(userId, "Web Accounts");
		long bankId = I18NUtil.getPersonalUdfId(userId, "Banking"); //No I18N
		long creditId = I18NUtil.getPersonalUdfId(userId, "Credit Cards"); //No I18N
		long contId = I18NUtil.getPersonalUdfId(userId, "Contacts"); //No I18N
		boolean isFavourite = false;
		String upView = AutoLogonHelperUtil.getUserPreferredView("PERSONALTABVIEW",userId);//No I18N
		if(upView == null){
			upView = "MailAccount";
		}
		if(isPersonalDefaultCategoriesDisabled()){
			// The map keys are Long, so the primitive ids are boxed before removal to match them.
			categories.remove(new Long(webId));
			categories.remove(new Long(bankId));
			categories.remove(new Long(creditId));
			categories.remove(new Long(contId));
		}
		
		for(Map.Entry<Long,String> category : categories.entrySet())
		{
			if(category.getKey().equals(webId))
			{
				url = "PersonalRightView.ec?childView=MailAccount&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts")); //No I18N
				param= "VIEWNAME=MailAccount";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts");
				if("MailAccount".equals(upView)){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(bankId))
			{
				url = "PersonalRightView.ec?childView=Banking&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking"));// NO I18N
				param= "VIEWNAME=Banking";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking");
				if("Banking".equals(upView)){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(creditId))
			{
				url = "PersonalRightView.ec?childView=CreditCard&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL((I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards"))); //No I18N
				param= "VIEWNAME=CreditCard";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards");
				if("CreditCard".equals(upView)){
					isFavourite = true;
				}
			}
			else if(category.getKey().equals(contId))
			{
				url = "PersonalRightView.ec?childView=Contacts&UDFACCOUNTID="+(category.getKey())+"&ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue())+"&category="+PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts")); //No I18N
				param = "VIEWNAME=Contacts";
				udfName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts");
				if("Contacts".equals(upView)){
					isFavourite = true;
				}
			}
			else
			{
				param = "ACCNAME="+PasstrixliteUtil.encodeURL(category.getValue()) + "&UDFACCOUNTID="+(category.getKey())+"&LOGIN_NAME=" + userId;
				udfName = category.getValue();
				String childViewName = "UDFAccDetails_"+(category.getKey());
				url = "PersonalRightView.ec?childView="+childViewName+"&"+param + "&category="+PasstrixliteUtil.encodeURL(udfName); //No I18N
				// A custom node is selected when the preferred view equals "UDFAccDetails_"
				// followed by this category's id.
				if(("UDFAccDetails_"+(category.getKey())).equals(upView)){
					isFavourite = true;
				}
				if(categoryIcons.containsKey(category.getKey())){
					String temp = categoryIcons.get(category.getKey());
					if(PMPUtils.isCategoryIconExists(temp)){
						icon = temp;
					}
				}
			}
			treeArray.put(constructPersonalTabJson(category.getKey().toString(), url, udfName, icon, isFavourite)); //No I18N
			if(isFavourite){
				isFavourite = false;//To reset for other itterate
			}
		}
		return treeArray;
	}

	/**
	 * Builds one tree node: id, text and icon are HTML-encoded here, children is always false,
	 * parent_id is empty, and the list item gets tabindex 0 so it can take keyboard focus.
	 */
	private static JSONObject constructPersonalTabJson(String id,String url,String text, String icon, boolean isFav) {
		JSONObject nodeObject = new JSONObject();
		nodeObject.put("id", PasstrixliteUtil.encodeHTMLAttribute(id));//No I18N
		nodeObject.put("children", false);//No I18N
		// The URL is stored as given; callers encode the category names and labels they put into
		// its query values.
		nodeObject.put("data", url);//No I18N
		nodeObject.put("parent_id", "");//No I18N
		JSONObject nodeObject1 = new JSONObject();
		nodeObject1.put("tabindex", 0);//No I18N
		nodeObject.put("li_attr", nodeObject1);//No I18N
		nodeObject.put("text", PasstrixliteUtil.encodeHTML(text));//No I18N
		nodeObject.put("icon", PasstrixliteUtil.encodeHTMLAttribute(icon));//No I18N
		// The state object is added only for the selected node; other nodes have no state key at
		// all.
		if(isFav){
			JSONObject selectJson = new JSONObject();
			selectJson.put("selected", isFav);//No I18N
			nodeObject.put("state", selectJson);//No I18N
		}
		return nodeObject;
	}
	
	
	/**
	 * Checks a personal passphrase against the configured password policy and returns the
	 * validator's message, or "SUCCESS" when no check applies.
	 */
	public static String validatePassphrase(String passphrase, String userName) throws Exception{
		if(PMPUtils.isSettingEnabled("ENFORCEPERSONALENCRYPTIONKEY")){
			String encPolicy = PMPUtils.getConfiguration("ENFORCEPERSONALENCRYPTIONKEYPOLICY");
			Long policyId = PMPUtils.getPolicyId(encPolicy);
			// If enforcement is on but the configured policy name resolves to no id, the
			// passphrase is accepted with "SUCCESS".
			if(policyId != null){
				return ClientUtil.validatePassword(passphrase, policyId, userName);
			}
		}
		return "SUCCESS";
	}
	
	
	/**
	 * Returns true when the user has no category with this name, meaning the name is free to use.
	 */
	public static boolean validatePersonalCategory(String categoryName, Long userId) throws Exception{
		//Case-insensitive match to avoid duplicates of the same category.//No I18N
		Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);//No I18N
		cr = cr.and(new Criteria(new Column("Ptrx_UDFAccounts", "ACCNAME"), categoryName, 0, true));//No I18N
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", cr);//No I18N
		if(dObj.containsTable("Ptrx_UDFAccounts")){//No I18N
			return false;
		}
		return true;
	}
	
	
	/**
	 * A Ptrx_PersonalSettings row for the user is taken as the sign that personal passwords are in
	 * use.
	 */
	public static boolean isPersonalPasswordsInUse(Long userId) throws Exception{
		Criteria cr = new Criteria(new Column("Ptrx_PersonalSettings","USERID"),userId,0);//No I18N
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_PersonalSettings",cr);//No I18N
		if(dObj.containsTable("Ptrx_PersonalSettings")){//No I18N
			return true;
		}
		return false;
	}
	
	
	/**
	 * Gives the base name for an export: "UDFAccDetails_3" becomes "Category", "MailAccount"
	 * becomes "Web-Accounts", and "Banking" is returned unchanged; viewName must be non-null.
	 */
	public static String getPersonalPasswordsExportName(String viewName) throws Exception{
		String pdfName = null;
		if(viewName.startsWith("UDFAccDetails_")){//No I18N
			pdfName = "Category"; //No I18N
		}
		else if(viewName.equals("MailAccount")){//No I18N
			pdfName = "Web-Accounts"; //No I18N
		}
		else if(viewName.equals("CreditCard")){//No I18N
			pdfName = "Credit-Cards"; //No I18N
		}
		else{
			pdfName = viewName;
		}
		return pdfName;
	}
	
	/**
	 * Variant with no request user name, so only the name stored for the user is tried.
	 */
	public static boolean isPersonalPassphraseValid(Long userId, String password) throws Exception{
		return isPersonalPassphraseValid(userId, password, null);
	}
	
	/**
	 * Returns true when the passphrase hash matches the stored unpack key under any accepted form
	 * of the user name; on success it may rewrite the stored key and then runs the pending crypto
	 * migration.
	 */
	public static boolean isPersonalPassphraseValid(Long userId, String passphrase, String userNameInHttpRequest) throws Exception{
		String unpackKey = PersistenceHandler.getUnpackKey(userId);
		// An empty stored unpack key means no passphrase is set, so any input is accepted and no
		// migration check runs.
		if("".equals(unpackKey)){//No I18N
			return true;
		}
		//When user name in http request is different from DB, we need to use both of them to make a comparison.//No I18N
		//For example, the passphrase may have been set with the domain form of the user name (domain\\user)
		//while the user logs in with another form of the same name.
		String userNameInDB = PMPUtils.getUserName(userId);   													//No I18N
		// This hash, built from the stored user name, is what gets saved as the unpack key if a
		// match is found under another form of the name.
		String encPassword = AuthUtil.getEncryptedPassword(userNameInDB, passphrase);			
		boolean result = unpackKey.equals(encPassword);
		boolean isPassPhraseHashWithDBUserName = result;
		
		if (!result) {
            String tmpUser = userNameInDB.replace("\\", "_P_M_P_");      		//domain\\user     //No I18N
            String[] mes = tmpUser.split("_P_M_P_");							//domain,user      //No I18N
            if(mes!= null && userNameInDB.indexOf("\\") != -1){					//No I18N
                tmpUser = mes[1];                                        		//user                //No I18N
                String tempEncPassword = AuthUtil.getEncryptedPassword(tmpUser, passphrase);     
                result = unpackKey.equals(tempEncPassword);
            }
        }
        //Give the second chance, if user name in http request is different from DB
        if (!result && userNameInHttpRequest != null && !userNameInDB.equals(userNameInHttpRequest)) {
        	String tempEncPassword = AuthUtil.getEncryptedPassword(userNameInHttpRequest, passphrase);			//No I18N
        	result = unpackKey.equals(tempEncPassword);
        	if (!result) {
                String tmpUser = userNameInHttpRequest.replace("\\", "_P_M_P_");      			//domain\\user     //No I18N
                String[] mes = tmpUser.split("_P_M_P_");										//domain,user      //No I18N
                if(mes!= null && userNameInHttpRequest.indexOf("\\") != -1){					//No I18N
                    tmpUser = mes[1];                                        					//user                //No I18N
                    tempEncPassword = AuthUtil.getEncryptedPassword(tmpUser, passphrase);     
                    result = unpackKey.equals(tempEncPassword);
                }
            }
        }
        if(result){
        	// Any match not made with the full stored name replaces the stored key with the
        	// stored-name hash, so the next check matches on the first comparison.
        	if(!isPassPhraseHashWithDBUserName){
        		//If passphrase is compared against user name other than DB ,we need replace 
        		//the hash value for the user name in DB for the future use.
        		PersistenceHandler.setUnpackKey(userId, encPassword);
        	}
        	// The migration runs only after a successful check, because it needs the verified
        	// passphrase to decrypt the old data.
        	checkAndEncryptData(userId,passphrase);
        }
		return result;
	}
	
	/**
	 * Reads the user's category ids and names; any exception is logged and the map built so far is
	 * returned, so a failure looks like fewer or no categories.
	 */
	public static HashMap<Long,String> getPersonalCategories(long userId){
		HashMap<Long, String> categories = new HashMap<Long, String>();
		try{
			Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", cr);
			if(dObj.containsTable("Ptrx_UDFAccounts"))
			{
				Iterator<?> itr = dObj.getRows("Ptrx_UDFAccounts");
				while(itr.hasNext())
				{
					Row r = (Row) itr.next();
					categories.put((Long)r.get("UDFACCOUNTID"), (String)r.get("ACCNAME"));
				}
			}
		}
		catch(Exception e){
			log.log(Level.INFO ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage());//No I18N
			log.log(Level.FINEST ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage(),e);//No I18N
		}
		return categories;
	}
	
	/**
	 * Maps each of the user's category ids to a two-element array holding the display name and the
	 * icon class from getPersonalCategoryIcon; errors are logged and the partial map is returned.
	 */
	public static HashMap<Long,String[]> getPersonalCategoryDetails(Long userId){
		HashMap<Long, String[]> categories = new HashMap<Long, String[]>();
		HashMap<Long,String> iconDetails = PMPUtils.getPersonalCategoryIcons(userId);
		try{
			Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);//No I18N
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", cr);//No I18N
			if(dObj.containsTable("Ptrx_UDFAccounts"))//No I18N
			{
				Iterator<?> itr = dObj.getRows("Ptrx_UDFAccounts");//No I18N
				while(itr.hasNext())
				{
					Row r = (Row) itr.next();
					Long accId = (Long)r.get("UDFACCOUNTID");//No I18N
					String accName = (String)r.get("ACCNAME");//No I18N
					String engName = (String)r.get("ENGNAME");//No I18N
					// The icon is chosen by ENGNAME, the English category name, so a built-in
					// category keeps its fixed icon whatever its displayed ACCNAME is.
					String personalCategoryIcon = getPersonalCategoryIcon(engName,iconDetails.get(accId));
					String[] resultElem = {accName,personalCategoryIcon};
					categories.put(accId, resultElem);
				}
			}
		}
		catch(Exception e){
			log.log(Level.INFO ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage());//No I18N
			log.log(Level.FINEST ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage(),e);//No I18N
		}
		return categories;
	}
	
	/**
	 * Builds the same id to name-and-icon map as getPersonalCategoryDetails, over all of the
	 * user's categories.
	 */
	public static HashMap<Long,String[]> getPersonalCategoryAccountDetails(Long userId, Long categoryId){
		HashMap<Long, String[]> categories = new HashMap<Long, String[]>();
		HashMap<Long,String> iconDetails = PMPUtils.getPersonalCategoryIcons(userId);
		try{
			Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);//No I18N
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", cr);//No I18N
			if(dObj.containsTable("Ptrx_UDFAccounts"))//No I18N
			{
				Iterator<?> itr = dObj.getRows("Ptrx_UDFAccounts");//No I18N
				while(itr.hasNext())
				{
					Row r = (Row) itr.next();
					Long accId = (Long)r.get("UDFACCOUNTID");//No I18N
					String accName = (String)r.get("ACCNAME");//No I18N
					String engName = (String)r.get("ENGNAME");//No I18N
					String personalCategoryIcon = getPersonalCategoryIcon(engName,iconDetails.get(accId));
					String[] resultElem = {accName,personalCategoryIcon};
					categories.put(accId, resultElem);
				}
			}
		}
		catch(Exception e){
			log.log(Level.INFO ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage());//No I18N
			log.log(Level.FINEST ,"Exception occured in PMPUtils.getPersonalCategories : " + e.getMessage(),e);//No I18N
		}
		return categories;
	}
	
	/**
	 * Image-path counterpart of getPersonalCategoryIcon: built-in English names get fixed images,
	 * a missing or unrecognised stored icon falls back to none.png, and a recognised stored icon
	 * is kept.
	 */
	public static String getPersonalCategoryIconAPI(String engName,String icon){
		ArrayList <String> defaultCategories = new ArrayList<String>(Arrays.asList("Web Accounts","Banking","Credit Cards","Contacts"));//No I18N
		
		if(engName != null && defaultCategories.contains(engName)){
			if(engName.equals("Web Accounts")){//No I18N
				icon = "/themes/passtrix/images/personal/webaccount.png";//No I18N
			}
			else if(engName.equals("Banking")){//No I18N
				icon = "/themes/passtrix/images/personal/bank.png";//No I18N
			}
			else if(engName.equals("Credit Cards")){//No I18N
				icon = "/themes/passtrix/images/personal/creditcard.png";//No I18N
			}
			else if(engName.equals("Contacts")){//No I18N
				icon = "/themes/passtrix/images/personal/contacts.png";//No I18N
			}
		}
		else if(icon == null){
			icon = "/themes/passtrix/images/personal/none.png";//No I18N
		}
		else{
			if(!PMPUtils.isCategoryIconExists(icon)){
				icon = "/themes/passtrix/images/personal/none.png";//No I18N
			}
		}
		// The chosen path is passed through CDNServerUtil.getFilePath before it is returned,
		// whichever branch picked it.
		return CDNServerUtil.getFilePath(icon); 
	}
	
	/**
	 * Returns an icon class name: the four built-in English names get fixed classes, and a custom
	 * category keeps its stored icon only if PMPUtils.isCategoryIconExists accepts it, otherwise
	 * "icon-folder".
	 */
	public static String getPersonalCategoryIcon(String engName,String icon){
		ArrayList <String> defaultCategories = new ArrayList<String>(Arrays.asList("Web Accounts","Banking","Credit Cards","Contacts"));//No I18N
		
		if(engName != null && defaultCategories.contains(engName)){
			if(engName.equals("Web Accounts")){//No I18N
				icon = "icon-globe";//No I18N
			}
			else if(engName.equals("Banking")){//No I18N
				icon = "icon-bank";//No I18N
			}
			else if(engName.equals("Credit Cards")){//No I18N
				icon = "icon-cards";//No I18N
			}
			else if(engName.equals("Contacts")){//No I18N
				icon = "icon-contacts";//No I18N
			}
		}
		else if(icon == null){
			icon = "icon-folder";//No I18N
		}
		else{
			if(!PMPUtils.isCategoryIconExists(icon)){
				icon = "icon-folder";//No I18N
			}
		}
		return icon;
	}
	
	
	/**
	 * True only when a Ptrx_UDFAccounts row matches both the user resolved from userName and the
	 * category id.
	 */
	public static boolean isPersonalCategoryOwned(String userName, Long categoryId) throws Exception{
		Long userId = PersistenceHandler.getUserId(userName);
		Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_UDFAccounts", "UDFACCOUNTID"), categoryId, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", crit);
		return dObj.containsTable("Ptrx_UDFAccounts");
	}
	
	/**
	 * Decrypts a personal value with the user's personal key turned into a secret key; being
	 * static synchronized, calls run one at a time on the class lock.
	 */
	public static synchronized String decryptValue(Long userId, String value) throws Exception{
		return PasstrixCryptoUtil.decrypt(value,  PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId)));
	}
	
    /**
     * Default categories count as enabled only when both the global setting and the second setting
     * are on; turning either off disables them.
     */
    public static boolean isPersonalDefaultCategoriesDisabled() throws Exception{
        return ( !PMPUtils.isSettingEnabled("DEFAULTPERSONALPASSWORDS_GLOBAL") || !PMPUtils.isSettingEnabled("DEFAULTPERSONALPASSWORDS"));
    }
    /**
     * True when the user's category with this id has one of the four built-in English names; a
     * missing row returns false.
     */
    public static boolean isDefaultCategory(long udfAccountID, long userId) throws Exception{
		ArrayList <String> defaultCategories = new ArrayList<String>(Arrays.asList("Web Accounts","Banking","Credit Cards","Contacts"));//No I18N
		Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);//No I18N
		crit = crit.and(new Criteria(new Column("Ptrx_UDFAccounts", "UDFACCOUNTID"), udfAccountID, 0));//No I18N
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", crit);//No I18N
		if(dObj.containsTable("Ptrx_UDFAccounts")){
			Row row = dObj.getFirstRow("Ptrx_UDFAccounts");//No I18N
			String categorieName = (String)row.get("ENGNAME");//No I18N
			if(defaultCategories.contains(categorieName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a standalone HTML page showing an animated checkmark above two localized messages,
	 * with the localized heading as the page title.
	 */
	public static String resetPersonalMessage() throws Exception{
		String msg1 = I18NUserUtil.getMsg("java.reset.personal.DisplayMessage.One");
		String msg2 = I18NUserUtil.getMsg("java.reset.personal.DisplayMessage.Two");
		String heading = I18NUserUtil.getMsg("java.reset.personal.DisplayMessage.Heading");
		StringBuilder html = new StringBuilder();
		html.append("<!doctype html><html><head><meta charset='UTF-8'><title>");//No I18N
		html.append(heading);
		html.append("</title>");//No I18N
		html.append("<style>.checkmark {width: 56px;height: 56px;border-radius: 50%;display: block;stroke-width: 2;stroke: #fff;stroke-miterlimit: 10;box-shadow: inset 0px 0px 0px #7ac142;animation: fill .4s ease-in-out .4s forwards, scale .3s ease-in-out .9s both; margin:0 auto;}");//No I18N
		html.append(".checkmark__circle { stroke-dasharray: 166;stroke-dashoffset: 166; stroke-width: 2;stroke-miterlimit: 10;stroke:#7ac142;fill: none;animation: stroke .6s cubic-bezier(0.650, 0.000, 0.450, 1.000) forwards;}");//No I18N
		html.append(".checkmark__check {transform-origin: 50% 50%;stroke-dasharray: 48;stroke-dashoffset: 48;animation: stroke .3s cubic-bezier(0.650, 0.000, 0.450, 1.000) .8s forwards;} .msg_cont{display:block;text-align: center;width:100%}");//No I18N
		html.append("@keyframes stroke {100% {stroke-dashoffset: 0;}}@keyframes scale {0%, 100% {transform: none;}50% {transform: scale3d(1.1, 1.1, 1);}}");//No I18N
		html.append("@keyframes fill {100% {box-shadow: inset 0px 0px 0px 30px #7ac142;}} .msg_cont{font:normal 16px Open sans;line-height:26px}.blueband{background:#039be5;height:50px;width:100wh;margin-bottom:200px} body{margin:0;padding:0}");//No I18N
		html.append("</style></head><body><div class='blueband'></div>");//No I18N
		// The circle and tick are drawn by animating stroke-dashoffset down to 0, matching the
		// dash lengths of 166 and 48 set in the styles above.
		html.append("<svg class='checkmark' xmlns='http://www.w3.org/2000/svg' viewBox='0 0 52 52'><circle class='checkmark__circle' cx='26' cy='26' r='25' fill='none'/><path class='checkmark__check' fill='none' d='M14.1 27.2l7.1 7.2 16.7-16.8'/></svg><br>");//No I18N
		html.append("<div class='msg_cont'>");//No I18N
		html.append(msg1);
		html.append("<br>");//No I18N
		html.append(msg2);
		html.append("</div></body></html>");//No I18N
		return html.toString();
	}

	/**
	 * Re-encrypts every SCHAR column of the user's rows in each TABLE_NAME_LIST table, decrypting
	 * with the old class and encrypting with PasstrixCryptoUtil under the same key. All tables are
	 * persisted in one update, so a failure leaves none of them converted. Any error is
	 * logged and rethrown as a generic Exception.
	 */
	public static void migrateCryptoOwnKeyPersonal(Long userId, String personalEncKey, String edClassName) throws Exception
	{		
		try{
			// The class named in the marker row is loaded by the context class loader and built
			// with its no-argument constructor; if it cannot be loaded or is not a
			// PMPEncryptDecrypt, the catch below rethrows the generic error.
			PMPEncryptDecrypt pmpEncryptDecrypt = (PMPEncryptDecrypt)Thread.currentThread().getContextClassLoader().loadClass(edClassName).newInstance();			
			DataObject allTables = PersistenceHandler.getNewDO();
			for(String table : TABLE_NAME_LIST)
			{
				SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(table));
				Column column = new Column(table, "*");
				Criteria userCri = new Criteria(new Column(table, "USERID"), userId, 0);
				queryImpl.addSelectColumn(column);
				queryImpl.setCriteria(userCri);
				DataObject obj = PersistenceHandler.persistence.get(queryImpl);	
				Iterator<?> itr = obj.getRows(table);
				while (itr.hasNext()) 
				{
					Row row =(Row) itr.next();
					// Every column of each row is visited, and only those whose type is SCHAR are
					// treated as encrypted values.
					ArrayList<?> colList = (ArrayList)row.getColumns();
					int len = colList.size();
					for(int j =0;j<len;j++)
					{
						String colName = (String) colList.get(j);
						String colType = row.getColumnType(colName);
						if ("SCHAR".equals(colType))
						{
							String col = (String) row.get(colName);
							String colValue = pmpEncryptDecrypt.decryptPassword(col, personalEncKey);
							// Each value is decrypted with the old class and re-encrypted with the
							// same key string converted to a secret key, so the passphrase itself
							// stays the same.
							colValue = PasstrixCryptoUtil.encrypt(colValue, PassTrixEncryptionManager.convertStringToSecretKey.apply(personalEncKey));
							row.set(colName, colValue);
						}
					}
					obj.updateRow(row);
				}
				// Each table's changed rows are merged into one DataObject instead of being
				// written one by one, so that the single update below covers all five tables.
				allTables.merge(obj);
			}
			// One update writes all tables; if anything earlier throws, nothing has been
			// persisted.
			PersistenceHandler.persistence.update(allTables);
		}catch (Exception exception)
		{
			log.log(Level.SEVERE,exception.getMessage(), exception);
			throw new Exception("Error occurred while updating migrated dat of the personal table for users with OwnKey");
		}
	}
	
	/**
	 * Runs after a successful passphrase check to convert the user's personal data once, if a
	 * migration marker row exists.
	 */
	public static void checkAndEncryptData(Long userId,String unpackKey) throws Exception
	{
		if(unpackKey != null)
		{
			// The verified key is placed in PassTrixFilter.unpackKey before the marker lookup; a
			// null key skips all of this.
			PassTrixFilter.unpackKey.set(unpackKey);
			Criteria criteria = new Criteria(new Column("Ptrx_PersonalSettings","USERID"), userId,0);//No I18N
			DataObject obj =PersistenceHandler.getObjects("Ptrx_PersonalSettings", criteria);
			try
			{
				criteria = new Criteria(new Column("Ptrx_PersonalOwnKeyMigrated" ,"USERID"), userId, 0);
				obj = PersistenceHandler.getObjects("Ptrx_PersonalOwnKeyMigrated",criteria);
				if(obj.containsTable("Ptrx_PersonalOwnKeyMigrated"))
				{
					Row row =  obj.getFirstRow("Ptrx_PersonalOwnKeyMigrated");
					String edClassName = (String)row.get("OLDEDCLASSNAME");
					// Migration runs only when the marker names an old class; a marker with an
					// invalid class name is left in place.
					if(StringUtil.isValid(edClassName)){
						migrateCryptoOwnKeyPersonal(userId,unpackKey,edClassName);
						// The marker row is deleted only after migrateCryptoOwnKeyPersonal
						// returns, so a failed migration keeps it and the conversion is tried
						// again on the next successful passphrase check.
						PersistenceHandler.delete(criteria);
					}
				}
				
			}catch (Exception exception)
			{
				log.log(Level.SEVERE,exception.getMessage(), exception);
				throw exception;
			}
		}
	}
}
