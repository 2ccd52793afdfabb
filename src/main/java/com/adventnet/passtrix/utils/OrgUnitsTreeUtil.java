/*
 * Builds the JSON node arrays for an Active Directory organizational-unit tree picker.
 * getOrgUnitsTree returns the root node with its first children, and getOrgUnitsInDomain returns
 * the children under one node. Both take credentials from a stored account when the password is
 * empty, query the given domain controller, and fall back to the comma-separated secondary
 * controllers in order. They pair each returned OU's Properties with ids taken from a tree string.
 * The subou.enabled system property and the base-DN or root flag decide whether new ids are offset
 * by the highest stored OU id, while other helpers read ids and names from Ptrx_ADOUDetails.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgUnitsTreeUtil {

	private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());

	public static Hashtable hash = new Hashtable();

	JSONArray jsonArray = new JSONArray();

	/**
	 * Shared across all instances and calls: every child built by constructJsonArrayForChildren1
	 * appends its name here, so names accumulate and may repeat across requests.
	 */
	public static ArrayList adGlobalOUNameList = new ArrayList();

	/**
	 * Returns a one-element array holding the root OU node with its children, an empty array if no
	 * OUs are found, or null if reading the highest OU id fails.
	 */
	public JSONArray getOrgUnitsTree(String domainName, String domainController, String secDCName, String userName, String password, String rId, String aId, boolean isSSL, boolean isBaseDN, String nonceValue) throws Exception
	{
		WorkStationDiscoverUtil.getInstance();
		ArrayList list = new ArrayList();
		JSONArray jsonArray;
		long resourceId = 0;
		long accountId =0;
		// With no password given, use the stored account of the resource
		if("".equals(password))
		{
			if(MSPUtil.isValid(rId))
			{
				resourceId = Long.parseLong(rId);
			}
			if(MSPUtil.isValid(aId))
			{
				accountId = Long.parseLong(aId);
			}
			// Both ids must parse to non-zero values; otherwise the caller's userName and the
			// empty password are passed on unchanged.
			if(resourceId != 0 && accountId != 0)
			{	
				long passwdId = PersistenceHandler.getPasswordId(accountId);
				userName = ResourceUtils.getAccountName(passwdId);
				password = PersistenceHandler.getPassword(passwdId);
			}
		}
		// With subou.enabled set to exactly "true" only the root OUs are fetched, so deeper levels
		// are loaded later through getOrgUnitsInDomain; any other value fetches the domain's OUs
		// in one call.
		if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
		{
			list = ActiveDirectoryUtil.getRootOUs(domainName, domainController, userName, password, isSSL);
		}
		else
		{
			list = ActiveDirectoryUtil.getOUsInDomain(domainName, domainController, userName, password, isSSL);
		}
		ArrayList sList = new ArrayList();
		// Secondary controllers are consulted only when the primary one returned nothing; for
		// example "dc2, dc3" yields "dc2" and " dc3", and getOUsInDomain trims each before use.
		if(secDCName!=null){
			StringTokenizer st = new StringTokenizer(secDCName, ",");
			while(st.hasMoreElements()){
				sList.add(st.nextElement());
			}
		}
		if(list.isEmpty() && !sList.isEmpty())
		{
			list = getOUsInDomain(domainName, sList, userName, password, isSSL);
		}
		String str;
		int maxOUid = 0;
        // maxOUid stays 0 for a base-DN request or when subou.enabled is off; that zero makes
        // constructJsonArrayForChildren1 number children from 2 and skip the first tree entry,
        // while a non-zero value places new ids after the highest stored OU id.
        boolean isSubOU = !isBaseDN;
        try
        {
        	if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
        	{
        		maxOUid = ActiveDirectoryUtil.getMaxOUId(domainName);
        	}
        }
		catch(Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(),ex);
			ex.printStackTrace();
			return null;
		}
		log.log(Level.FINEST, "userName : " +userName);
		log.log(Level.FINEST,"list : " +list);
		// Returning here before getTreeFromList matters because constructJsonArray1 reads list
		// element 0.
		if(list.isEmpty())
		{
			return new JSONArray();
		}
		str = ActiveDirectoryUtil.getTreeFromList(list, domainName, nonceValue);
		log.log(Level.FINEST,"str : " +str);
		// The tree string is split on commas there, and its first two fields become the root
		// node's id and parent id.
		jsonArray = constructJsonArray1(domainName, list,str, maxOUid);
		log.log(Level.FINEST,"jsonArray : " +jsonArray);
		return jsonArray;
	}

	/**
	 * Returns the child nodes under one OU so the tree can be expanded on demand, or null when any
	 * step fails, including an adsPath that contains none of OU, DC or CN.
	 */
	public JSONArray getOrgUnitsInDomain(String domainName, String domainController,String secDCName, String userName, String password, boolean isSSL, String adsPath, String rId, String aId, String nodeId, String parentId, boolean isRootOU, String nonceValue)
	{
		try
		{
			WorkStationDiscoverUtil obj = WorkStationDiscoverUtil.getInstance();
			long resourceId = 0;
			long accountId =0;
			String str, path = "";
			if("".equals(password))
			{
				if(MSPUtil.isValid(rId))
				{
					resourceId = Long.parseLong(rId);
				}
				if(MSPUtil.isValid(aId))
				{
					accountId = Long.parseLong(aId);
				}
				if(resourceId != 0 && accountId != 0)
				{
					long passwdId = PersistenceHandler.getPasswordId(accountId);
					userName = ResourceUtils.getAccountName(passwdId);
					password = PersistenceHandler.getPassword(passwdId);
				}
			}
			String resId = String.valueOf(resourceId);
			String accId = String.valueOf(accountId);
			JSONArray jsonArray1;
			// Keeps the path from the first "OU", else "DC", else "CN", so "CN=x,OU=Sales,DC=corp"
			// becomes "OU=Sales,DC=corp"; replace drops every occurrence of that prefix, and with
			// no match substring(0, -1) throws into the outer catch, which returns null.
			int endIndex = adsPath.indexOf("OU");
			if(endIndex == -1)
			{
				endIndex = adsPath.indexOf("DC");
			}
			if(endIndex == -1)
			{
				endIndex = adsPath.indexOf("CN");
			}
			path = adsPath.replace(adsPath.substring(0, endIndex),"");
			ArrayList res = new ArrayList();
			try
			{
				// A failure here is only printed, leaving res empty so the secondary controllers
				// are tried next.
				res = obj.getOrgUnitsInDomain(domainName, domainController, userName, password, isSSL, path, false);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			ArrayList sList = new ArrayList();
			if(secDCName!=null){
				StringTokenizer st = new StringTokenizer(secDCName, ",");
				while(st.hasMoreElements()){
					sList.add(st.nextElement());
				}
			}
			if(res.isEmpty() && !sList.isEmpty()){
				res = getOUsInDomainForSecondLevel(domainName, sList, userName, password, isSSL, path);	
			}
			log.log(Level.FINEST, "res : ", res);
			int maxOUid = 0;
       
			// isRootOU plays the part that isBaseDN plays in getOrgUnitsTree: only a non-root node
			// with subou.enabled gets a non-zero maxOUid.
			boolean isSubOU = !isRootOU;
			try
			{
				if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
				{
					maxOUid = ActiveDirectoryUtil.getMaxOUId(domainName);
				}
			}
			catch(Exception ex)
			{
				log.log(Level.FINEST, ex.getMessage(),ex);
				ex.printStackTrace();
				return null;
			}
			String isSSL1 = Boolean.toString(isSSL);
			log.log(Level.FINEST, "userName : " +userName);
			// resId and accId are "0" when no stored account was looked up.
			str = ADOrgUnitsTreeUtil.getSubTreeXmlString(nodeId, parentId, domainName, domainController, secDCName, userName, password, resId, accId, isSSL1, nonceValue);
			log.log(Level.FINEST, "str 1 : " +str);
			// constructJsonArrayForChildren1 starts at index 1, so the first element of res never
			// becomes a child node.
			jsonArray1 = constructJsonArrayForChildren1(domainName, res,str, maxOUid);
			log.log(Level.FINEST,"jsonArray1 : " +jsonArray1);
			return jsonArray1;
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(),ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one open root node from element 0 of units, taking its name and id from
	 * Ptrx_ADOUDetails by adsPath, with the remaining elements as children; an empty units array
	 * makes getJSONObject(0) throw.
	 */
	public JSONArray constructJsonArray(JSONArray units)
	{
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonChildren = new JSONArray();
		JSONObject ouId = new JSONObject();
		jsonChildren = constructJsonArrayForChildren(units);
		String adsPath = units.getJSONObject( 0 ).get( "adsPath" ).toString();
		String name = getOUName(adsPath);
		ouId = getOuIdOfOU(adsPath, name);
		String id = ouId.get("id").toString();
		String icon ="icon-folder tr-icons orgunitfolder";
		jsonArray.put(constructJsonObject(id,"#",adsPath,name,true,jsonChildren,icon,true));
		return jsonArray;
	}

	/**
	 * Turns elements 1 onward into closed nodes whose id and parent id come from the stored row
	 * matching both adsPath and name, both empty strings when no row matches.
	 */
	public JSONArray constructJsonArrayForChildren(JSONArray units)
	{
		JSONArray jsonArray = new JSONArray();
		String adsPath = "";
		String name = "";
		JSONObject ouIdandPId = new JSONObject();
		String id = "",icon ="";
		String parentId ="";
		for(int i=1;i<units.length();i++)
		{
			adsPath = units.getJSONObject( i ).get("adsPath").toString();
			name = units.getJSONObject( i ).get("name").toString();
			ouIdandPId = getOuIdOfOU(adsPath, name);
			id = ouIdandPId.get("id").toString();
			parentId = ouIdandPId.get("parent_id").toString();
			icon ="icon-folder tr-icons orgunitfolder";
			jsonArray.put(constructJsonObject(id,parentId,adsPath,name,true,null,icon,false));
		}
		return jsonArray;
	}

	/**
	 * Wraps the first Properties entry of list as the open root node, with its children built from
	 * the rest of list.
	 */
	public JSONArray constructJsonArray1(String domainName, ArrayList list,String units, int maxOUid)
	{
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonChildren = new JSONArray();
		JSONObject jObj = new JSONObject();
		Properties propObject = (Properties) list.get(0);
		String adsPath = propObject.getProperty("adsPath");
		String name = propObject.getProperty("name");
		String icon ="icon-folder tr-icons orgunitfolder";
		String [] sArray = null;
		sArray = units.split(",");
		jsonChildren = constructJsonArrayForChildren1(domainName, list,units, maxOUid);
		jObj = constructJsonObject(sArray[0],sArray[1],adsPath,name,true,jsonChildren,icon, true);
		jsonArray.put(jObj);
		return jsonArray;
	}

	public JSONArray constructJsonArrayForChildren1(String domainName, ArrayList list,String units, int maxOUid)
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jObj = new JSONObject();
		String adsPath = "";
		String name = "";
		String icon = "icon-folder tr-icons orgunitfolder";
		String []s = null;
		// Newlines and __PMP__ separators both become commas, so the whole string splits into one
		// flat field array.
		units= units.replaceAll("\n", ",");
		units= units.replaceAll("__PMP__", ",");
		s = units.split(",");
		// Tree entries come in groups of three fields; j points at the parent id of each entry
		int j = 0;
		// Worked example with maxOUid 0: i=1 gets id "2" and parent s[4], i=2 gets id "3" and
		// parent s[7]; with maxOUid 10, i=1 gets "11" and s[1], i=2 gets "12" and s[4].
		if(maxOUid == 0)
		{
			j = 4;
		}
		else{	
			j= 1;
		}
		String nodeId ="";
		// The loop stops when either the list or the fields run out, so surplus entries on either
		// side produce no node.
		for(int i=1;i<list.size() & j<s.length;i++)
		{
			Properties propObject = (Properties) list.get(i);
			adsPath = propObject.getProperty("adsPath");
			name = propObject.getProperty("name");
			adGlobalOUNameList.add(name);
			if(maxOUid == 0)
			{
				nodeId = "" + (maxOUid + i + 1);
			}
			else
			{
				nodeId = "" + (maxOUid + i);
			}
			jObj = constructJsonObject(nodeId,s[j],adsPath,name,true,null,icon, false);
			j+=3;
			jsonArray.put(jObj);
		}
		return jsonArray;
	}

	/**
	 * HTML-encodes the id, parent id and display text and JavaScript-encodes the name and path
	 * copies; with hasChildren set, children holds the given array or, when it is null, the
	 * boolean true.
	 */
	public JSONObject constructJsonObject(String id, String parentId, String adsPath, String name, boolean hasChildren, Object children, String icon, boolean isOpened)
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id",PasstrixliteUtil.encodeHTML(id));
		jsonObject.put("parent_id",PasstrixliteUtil.encodeHTML(parentId));
		jsonObject.put("text",PasstrixliteUtil.encodeHTML(name));
		jsonObject.put("ouName",PasstrixliteUtil.encodeJavaScript(name));
		jsonObject.put("data",PasstrixliteUtil.encodeJavaScript(adsPath));
		if(hasChildren)
		{
			if(children != null)
			{
				jsonObject.put("children",children);
			}
			else
			{
				jsonObject.put("children",true);
			}
		}
		jsonObject.put("icon",icon);
		// Only opened nodes get a state object; closed nodes carry no state key.
		if(isOpened)
		{
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("opened",isOpened);
			jsonObject.put("state",jsonObject1);
		}
		return jsonObject;
	}

	/**
	 * Returns the OUID of the first Ptrx_ADOUDetails row matching ouId, adsPath and name together,
	 * an empty string when none matches, or null when the query fails; an empty ouId is queried as
	 * 0.
	 */
	public String getParentId(String ouId, String adsPath, String name)
	{
		String parentId = "";
		long l = 0;
		Long longOUId = new Long(l);
		if(!"".equals(ouId))
		{
			longOUId = Long.parseLong(ouId);
		}
		try
		{
			Criteria cr1 = new Criteria(new Column("Ptrx_ADOUDetails","OUID"),longOUId,0);
			Criteria cr2 = new Criteria(new Column("Ptrx_ADOUDetails","ADSPATH"),adsPath,0);
			Criteria cr3 = new Criteria(new Column("Ptrx_ADOUDetails","NODENAME"),name,0);
			Criteria cr4 = cr1.and(cr2);
			Criteria cr5 = cr3.and(cr4);
			DataObject dObj = PersistenceHandler.persistence.get("Ptrx_ADOUDetails",cr5);
			if(!dObj.isEmpty())
			{						   
				Row r = dObj.getFirstRow("Ptrx_ADOUDetails");
				Long id = (Long)r.get("OUID");
				parentId = String.valueOf(id);

			}	
			return parentId;
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(),ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the NODENAME of the first row with this ADSPATH, an empty string if none matches, or
	 * null when the query fails.
	 */
	public String getOUName(String adsPath)
	{
		String name = "";
		try
		{
			Criteria cr1 = new Criteria(new Column("Ptrx_ADOUDetails","ADSPATH"),adsPath,0);
			DataObject dObj = PersistenceHandler.persistence.get("Ptrx_ADOUDetails",cr1);
			if(!dObj.isEmpty())
			{						   
				Row r = dObj.getFirstRow("Ptrx_ADOUDetails");
				name = (String)r.get("NODENAME");
			}	
			return name;
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(),ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns an object with id and parent_id strings from the first row matching both ADSPATH and
	 * NODENAME, both empty when no row matches and the whole result null when the query fails.
	 */
	public static JSONObject getOuIdOfOU(String adsPath, String name)
	{
		String ouId = "";
		String parentId = "";
		try
		{
			Criteria cr1 = new Criteria(new Column("Ptrx_ADOUDetails","ADSPATH"),adsPath,0);
			Criteria cr2 = new Criteria(new Column("Ptrx_ADOUDetails","NODENAME"),name,0);
			Criteria cr3 = cr1.and(cr2);
			DataObject dObj = PersistenceHandler.persistence.get("Ptrx_ADOUDetails",cr3);
			if(!dObj.isEmpty())
			{
				Row row = dObj.getFirstRow("Ptrx_ADOUDetails");
				Long id = (Long)row.get("OUID");
				Long pId = (Long)row.get("PARENTID");
				ouId = String.valueOf(id);
				parentId = String.valueOf(pId);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id",ouId);
			jsonObject.put("parent_id",parentId);
			return jsonObject;
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(),ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Tries each controller in dcList order, trimmed, and returns the first non-empty OU list; a
	 * controller that throws is printed and skipped, and an empty list comes back when none yields
	 * OUs. The flag passed on follows subou.enabled.
	 */
	public static ArrayList getOUsInDomain(String domainName, ArrayList dcList, String loginName, String password, boolean isSSL)     
			throws Exception {

		WorkStationDiscoverUtil obj = WorkStationDiscoverUtil.getInstance();
		ArrayList list = new ArrayList();

		int size = dcList.size();
		for (int i = 0; i < size; i++) {
			String domainController = (String) dcList.get(i);
			domainController=domainController.trim();
			try {
				if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
				{
					list = obj
							.getOrgUnitsInDomain(domainName, domainController,
									loginName, password, isSSL,true);
				}
				else
				{
					list = obj
							.getOrgUnitsInDomain(domainName, domainController,
									loginName, password, isSSL,false);
				}
				if(!list.isEmpty())
				{
					return list;
				}

			} catch (Exception ex) {
				ex.printStackTrace();

			}

		}
		return list;     
	}

	/**
	 * Uses the same controller-by-controller fallback as getOUsInDomain, but limited to the given
	 * path and always passing false.
	 */
	public static ArrayList getOUsInDomainForSecondLevel(String domainName, ArrayList dcList, String loginName, String password, boolean isSSL,String path)     
			throws Exception {

		WorkStationDiscoverUtil obj = WorkStationDiscoverUtil.getInstance();
		ArrayList list = new ArrayList();

		int size = dcList.size();
		for (int i = 0; i < size; i++) {
			String domainController = (String) dcList.get(i);
			domainController=domainController.trim();
			try {
				list = obj.getOrgUnitsInDomain(domainName, domainController,loginName, password, isSSL, path, false);
				if(!list.isEmpty())
				{
					return list;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;     
	}
}
