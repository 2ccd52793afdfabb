/*
 * Renders one level of an Active Directory organizational-unit tree as an HTML fragment.
 * getADSPath finds the stored ADS path of a node in Ptrx_ADOUDetails. getSubTreeXmlString then
 * fetches the child units under it, first from the primary domain controller and, failing that,
 * from each secondary one, through the shared WorkStationDiscoverUtil. The result is passed to
 * ActiveDirectoryUtil.getHtmlTree. When a resource id and an account id are both given, stored
 * account credentials replace the supplied ones.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for getting the Org Units as Sub tree based on 
 * the given organization unit id.**/
public class ADOrgUnitsTreeUtil {

	private static Logger log=Logger.getLogger(ADOrgUnitsTreeUtil.class.getName());
	/**
	 * Set once when the class loads. If getInstance throws, it stays null, and every lookup then
	 * fails inside getOrgUnitsInDomain and yields an empty list.
	 */
	public static WorkStationDiscoverUtil wUtil = null;
	static
	{
	try
	{
		wUtil = WorkStationDiscoverUtil.getInstance();
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	}

	/**
	 * Returns the sub tree for a given node Id
	 */
	public static String getSubTreeXmlString(String nodeId, String parentId, String domain, String dcName, String secDCName, String uName, String pwd, String resId, String accId, String cMode, String nonceValue) throws Exception
	{
		// An unknown node gives an empty string, not an error.
		String xmlString = "";
		String adsPath = getADSPath(nodeId, parentId, domain);
		if(adsPath == null)
			return xmlString;

		String basePath = adsPath;
		adsPath = adsPath.substring(adsPath.lastIndexOf("/")+1);

		long resourceId = 0, accountId = 0;
		// A non-numeric id throws NumberFormatException to the caller. An empty or null id stays
		// 0, which keeps the supplied credentials.
		if(resId != null && !"".equals(resId))
			resourceId = Long.parseLong(resId);
		if(accId != null && !"".equals(accId))
			accountId = Long.parseLong(accId);
		// Both ids must be set. The account's password id then supplies the login name and
		// password that overwrite uName and pwd.
		if(resourceId !=0 && accountId != 0 )
		{
			long passwdId=PersistenceHandler.getPasswordId(accountId);
			uName = ResourceUtils.getAccountName(passwdId);
			pwd = PersistenceHandler.getPassword(passwdId);
		}

		boolean isSSL = false;
		// SSL is used only when cMode is "true", in any letter case.
		if("true".equalsIgnoreCase(cMode))
			isSSL = true;

		ArrayList sList = new ArrayList();

		// A comma-separated list of secondary controllers, split in the order they will be tried.
		if(secDCName != null)
		{
			StringTokenizer st = new StringTokenizer(secDCName,",");
			while(st.hasMoreElements())
				sList.add(st.nextElement());
		}
		ArrayList list = getOrgUnitsInDomain(domain, dcName, uName, pwd, isSSL, adsPath, false);

		if(list.isEmpty()){
			// fall back to the secondary domain controllers in order
			for(int i=0; i< sList.size(); i++)
			{
				dcName = (String)sList.get(i);
				list = getOrgUnitsInDomain(domain, dcName, uName, pwd, isSSL, adsPath, false);
				if(!list.isEmpty())
				{
					xmlString = ActiveDirectoryUtil.getHtmlTree(domain, ActiveDirectoryUtil.hash,  basePath, xmlString, list, true, true, true, nonceValue);
					break;
				}
			}
		}else
			xmlString = ActiveDirectoryUtil.getHtmlTree(domain, ActiveDirectoryUtil.hash,  basePath, xmlString, list, true, true, true, nonceValue);
		// If every controller returns nothing, the result stays an empty string.
		return xmlString;
	}
	private static ArrayList getOrgUnitsInDomain(String domain, String dcName, String uName, String pwd,
			boolean isSSL, String adsPath, boolean isRootOU)
	{
		// Any exception, including one from a null wUtil, is printed and turned into an empty
		// list. A failing controller therefore looks the same as one with no units and triggers
		// the fallback.
		ArrayList list = new ArrayList();
		try{
			list = wUtil.getOrgUnitsInDomain(domain, dcName, uName, pwd, isSSL, adsPath, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}

	/**Returns the ADSPath for a given parentId and OUId**/
	public static String getADSPath(String nodeId, String parentId, String domain) throws Exception
	{
		String adsPath = null;
		// All three keys are required; if any is null the lookup is skipped and null is returned.
		if(nodeId != null && parentId != null && domain != null)
		{
			Criteria crit = new Criteria(new Column("Ptrx_ADOUDetails","OUID"), nodeId, 0);
			Criteria crit1 = new Criteria(new Column("Ptrx_ADOUDetails","PARENTID"), parentId, 0);
			Criteria crit2 = new Criteria(new Column("Ptrx_ADOUDetails","DOMAINNAME"), domain, 0);
			crit = crit.and(crit1).and(crit2);

			DataObject dObj  = PersistenceHandler.getObjects("Ptrx_ADOUDetails", crit);

			if(dObj.containsTable("Ptrx_ADOUDetails"))
			{
				// Only the first matching row is used.
				Row row = dObj.getFirstRow("Ptrx_ADOUDetails");
				adsPath = (String)row.get("ADSPATH");
			}
		}
		if(adsPath == null)
		{
			log.log(Level.FINEST, "Exception while getting adsPath for node id,parent id,domainName : {0},{1},{2}\t", new Object[]{nodeId, parentId, domain});
		}
		return adsPath;
	}
}
