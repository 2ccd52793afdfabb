package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSPUtil {

	private static Logger log = Logger.getLogger(MSPUtil.class.getName());
	public static boolean isMSPEnabled;
	
	/**
	 * Returns true when orgid lies within the MSP organization's id range, both ends inclusive.
	 * orgid must not be null, because unboxing it for the comparison would throw.
	 */
	public static boolean isMSPOrgRangeId(Long orgid){
		
		HashMap<Long,Long[]> orgIdRangeHashmap = OrganizationUtil.getInstance().getOrganizationIdRange();
		Long[] idRange = orgIdRangeHashmap.get(getMSPOrgId());
		Long startId = idRange[0],endId=idRange[1];
		if(startId<=orgid && orgid<=endId){
			return true;
		}
		return false ;
	}
	
	/**
	 * Only in MSP mode are view names made per organization. The MSP organization keeps the base
	 * name, while others get a suffix: "ResView" for org 5 becomes "ResView_5". The thread-local
	 * org id must be set.
	 */
	public static String getViewName(String viewName){
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
			if (orgId.equals(OrganizationUtil.getMSPOrgId())){
	    		return viewName;
	    	}
			viewName = viewName+"_"+orgId;
		}
		return viewName;
	}
	/**
	 * Returns the maximum value of the column, or null if the query returns no row or fails.
	 */

	public static Integer getMaxIntValueFromColumn(String tableName, String columnName, Criteria criteria) {
		
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		Column maxValColumn = new Column(tableName,columnName).maximum();
		query.addSelectColumn(maxValColumn);
		if(criteria!=null){
			query.setCriteria(criteria);
		}
		Integer maxValue = null;
		// The aggregate yields at most one row, so the loop keeps that single value. maxValue
		// stays null when no row comes back.
		try(SelectQueryUtil selectQueryUtil= new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {			
			while (dataSet.next()) {
				maxValue = dataSet.getInt(1);
			}

		} catch (Exception exception) {
			log.log(Level.WARNING, exception.getMessage());
		} 
		return maxValue;
	}
	
	/**
	 * returns true if loged in msp user is on other orgs, false otherwise
	 */
	public static boolean isMSPUserOnOtherOrg(){
		boolean result = false;
		String isMSPuser = PMPThreadLocal.getIsMSPUser();
		// The MSP flag is held as a string and compared without regard to case. A missing flag
		// counts as not MSP.
		if(isMSPuser != null && isMSPuser.equalsIgnoreCase("true")){
			String currOrgIdInThread = MSPUtil.getOrgIdFromThreadLocal();
			String mspOrgId	= OrganizationUtil.getMSPOrgId();
			// Returns false if either org id is missing, even for an MSP user.
			if(currOrgIdInThread != null && mspOrgId != null 
					&& !currOrgIdInThread.equals(mspOrgId)){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Selects every column defined for the table, so its rows come back complete.
	 */
	private static SelectQuery getBaseSelectQueryWithAllColumns(String tableName){
		Row r = new Row(tableName);
		Table baseTable = new Table(tableName);
		List colList = r.getColumns();
		SelectQuery query = new SelectQueryImpl(baseTable);
		String colName = "";
		for(int i=0; i< colList.size(); i++){
			colName = (String)colList.get(i);
			query.addSelectColumn(new Column(tableName,colName));
		}
		return query;
	}
	
	private static SelectQuery appendTableColumnsWithQuery(SelectQuery query,String tableName){
		Row row = new Row(tableName);
		List colList = row.getColumns();
		String colName = "";
		for(int i=0; i<colList.size(); i++){
			colName = (String)colList.get(i);
			query.addSelectColumn(new Column(tableName,colName));
		}
		return query;
	}
	
	// Copies all columns of oldRow except its primary and foreign key columns into a new row
	public static Row getRowWithOutPKFK(String tableName,Row oldRow){
		Row newRow = new Row(tableName);
		List colList = oldRow.getColumns();
		List pkColList = oldRow.getPKColumns();
		List fkColList = getFKColumnsForTable(tableName);		
		String colName = "";
		for(int i=0; i< colList.size(); i++){
			colName = (String)colList.get(i);
			if(!pkColList.contains(colName) && !fkColList.contains(colName)){
				Object value = oldRow.get(colName);
				newRow.set(colName,value);
			}
		}
		return newRow;
	}
 
	/**
	 * A single query loads the resource with its owner, accounts, passwords, OS, groups and auth
	 * details. This lets the transfer copy everything from one DataObject.
	 */
	private static SelectQuery getResourceRelatedTablesQuery(){
		SelectQuery resourceQuery = getBaseSelectQueryWithAllColumns("Ptrx_Resource");
		for(String resTable : resTables){	
			resourceQuery = appendTableColumnsWithQuery(resourceQuery,resTable);
		}
		Join join = new Join("Ptrx_Resource","Ptrx_Owner",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","AaaPasswordRule",new String[]{"PASSWDRULEID"},new String[]{"PASSWDRULE_ID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_ResourceSystemMembers",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",new String[]{"OSID"},new String[]{"OSID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_ResourceSystem","Ptrx_ResTypeColor",new String[]{"OSID"},new String[]{"OSID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_ResourceGroupMembers",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Owner","Ptrx_ResourceGroup",new String[]{"USERID"},new String[]{"USERID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_ResourceSync",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_Password",new String[]{"PASSWDID"},new String[]{"PASSWDID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_ResourceSSHKey",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_RouterConfiguration",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Password","Ptrx_PassBasedAuthen",new String[]{"PASSWDID"},new String[]{"PASSWDID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Password","Ptrx_CertBasedAuthen",new String[]{"PASSWDID"},new String[]{"PASSWDID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_UserAccountAttributes",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_LDAPAccountDN",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		return resourceQuery;
	}
 
	
	/**
	 * Returns null when no Ptrx_Resource row is found or the query throws. Callers must handle
	 * null.
	 */
	public static Long[] getResourcesFromOrganization(Long orgId){
		Long[] resourceIds = null;
		Long[] orgIdRange = getIdRangeForOrg(orgId);
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
		Column resourceId = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		query.addSelectColumn(resourceId);
		query.setCriteria(new Criteria(resourceId,orgIdRange,14));
		DataObject resDo;
		try {
			resDo = PersistenceHandler.getObjectsSkipMSPCriteria(query);
			if(resDo.containsTable("Ptrx_Resource")){
				resourceIds = new Long[resDo.size("Ptrx_Resource")];
				Iterator<Row> resRowItr = resDo.getRows("Ptrx_Resource");
				int i=0;
				while(resRowItr.hasNext()){
					resourceIds[i] = (Long)resRowItr.next().get("RESOURCEID");
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceIds;
	}
	/**
	 * transfers all the resources from a managed organization to MSP
	 */
	public static void transferResourcesToMSP(Long orgId,Long mspUserId,String loginUser){
		try{
			Long[] resourceIds = getResourcesFromOrganization(orgId);
			String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(orgId);
			Long defPwdRuleId = PersistenceHandler.getDefaultPasswordRuleId();
			Long defResGroupId = PersistenceHandler.getDefaultGroupId(mspUserId);
		 	String oldResName = "";
		 	String newResourceName = "";
		 	Long oldResOwnerId = null;
		 	String osName = null;
		 	String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		 	// A null id array from getResourcesFromOrganization makes this loop throw. The outer
		 	// catch logs it, and nothing is copied or deleted.
		 	for(long oldResourceID : resourceIds){
				SelectQuery resQuery = getResourceRelatedTablesQuery();
				resQuery.setCriteria(new Criteria(new Column("Ptrx_Resource","RESOURCEID"),Long.valueOf(oldResourceID),0));
				DataObject oldResourceDO = PersistenceHandler.getObjectsSkipMSPCriteria(resQuery);
				log.finest(" OLD RESOURCE DATA OBJ :  /n "+oldResourceDO);
				DataObject newDataObj = PersistenceHandler.getNewDO();
				Row newResourceRow = new Row("Ptrx_Resource");
				if(oldResourceDO.size("Ptrx_Resource")>0){
					Row oldResourceRow = oldResourceDO.getFirstRow("Ptrx_Resource");
					oldResName = (String)oldResourceRow.get("RESOURCENAME");
					newResourceRow = getRowWithOutPKFK("Ptrx_Resource",oldResourceRow);
					// New names carry the organization name, and a counter is added while the name
					// is taken. For example, "srv" from "east" gives "srv_east", then
					// "srv_east_1", then "srv_east_2".
					newResourceName = oldResName + "_" + orgName;
					int num = 1;
					while(PersistenceHandler.isResourceExists(newResourceName)){
						newResourceName = oldResName + "_" + orgName+"_"+num;
						num++;
					}
					newResourceRow.set("RESOURCENAME",newResourceName);	
					newResourceRow.set("PASSWDRULEID", defPwdRuleId);
					newDataObj.addRow(newResourceRow);
					// The old owner id is used only in the audit message. The copy is owned by
					// mspUserId and placed in that user's default group.
					Row oldResourceOwnerRow = oldResourceDO.getFirstRow("Ptrx_Owner");
					oldResOwnerId = (Long)oldResourceOwnerRow.get("USERID"); 
					Row ownerRow = new Row("Ptrx_Owner");
					ownerRow.set("USERID",mspUserId);
					ownerRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					newDataObj.addRow(ownerRow);
					Row resGrpMemRow = new Row("Ptrx_ResourceGroupMembers");
					resGrpMemRow.set("GROUPID",defResGroupId);
					resGrpMemRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					resGrpMemRow.set("USERID",mspUserId);
					newDataObj.addRow(resGrpMemRow);
					// The router configuration is copied only when the source resource has one,
					// and it is linked to the new resource id.
					Row routerConfRow = oldResourceDO.getRow("Ptrx_RouterConfiguration",oldResourceRow);
					if(routerConfRow!=null){
						Row newRouterConfRow = getRowWithOutPKFK("Ptrx_RouterConfiguration",routerConfRow);
						newRouterConfRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
						newDataObj.addRow(newRouterConfRow);
					}
				}
				// An OS of the same name is reused. A null or 0 id means none exists, so the old
				// OS row is copied, given a new color, and the membership points to the copy.
				if(oldResourceDO.containsTable("Ptrx_ResourceSystem")){
					Row oldRow = oldResourceDO.getFirstRow("Ptrx_ResourceSystem");
					osName = (String)oldRow.get("OPERATINGSYSTEM");
					Long newOsId = PersistenceHandler.getOsId(osName);
					Row resSysMemRow = new Row("Ptrx_ResourceSystemMembers");
					resSysMemRow.set("OSID",newOsId);
					resSysMemRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					if(newOsId==null || newOsId==0){
						Row newOSRow = getRowWithOutPKFK("Ptrx_ResourceSystem",oldRow);
						newDataObj.addRow(newOSRow);
						String osColor = PMPNotificationUtils.getNewOsColor();
						Row color = new Row("Ptrx_ResTypeColor");
						color.set("OSID",newOSRow.get("OSID"));
						color.set("COLOR",osColor);
						newDataObj.addRow(color);
						resSysMemRow.set("OSID",newOSRow.get("OSID"));
					}
					newDataObj.addRow(resSysMemRow);
				}
				// Each password row is paired with its account through getRow. Every copied child
				// is re-pointed at the new ACCOUNTID or PASSWDID, so no row keeps a link into the
				// source organization.
				if(oldResourceDO.containsTable("Ptrx_Password")){
					Iterator<Row> passRowItr = oldResourceDO.getRows("Ptrx_Password");
					while(passRowItr.hasNext()){
						Row oldPassRow = passRowItr.next();
						Row newPassRow = getRowWithOutPKFK("Ptrx_Password",oldPassRow);
						newDataObj.addRow(newPassRow);
						Row oldAccRow = oldResourceDO.getRow("Ptrx_Account",oldPassRow);
						Row newAccRow = getRowWithOutPKFK("Ptrx_Account",oldAccRow);
						newAccRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
						newAccRow.set("PASSWDID",newPassRow.get("PASSWDID"));
						// The account keeps its own password rule id. The resource row above is
						// switched to the default rule instead.
						newAccRow.set("PASSWDRULEID",oldAccRow.get("PASSWDRULEID"));
						newDataObj.addRow(newAccRow);
						Row passAuthRow = oldResourceDO.getRow("Ptrx_PassBasedAuthen",oldPassRow);
						if(passAuthRow!=null){
							Row newPassAuthRow = getRowWithOutPKFK("Ptrx_PassBasedAuthen",passAuthRow);
							newPassAuthRow.set("PASSWDID",newPassRow.get("PASSWDID"));
							newDataObj.addRow(newPassAuthRow);
						}
						Row certAuthRow = oldResourceDO.getRow("Ptrx_CertBasedAuthen",oldPassRow);
						if(certAuthRow!=null){
							Row newCertAuthRow = getRowWithOutPKFK("Ptrx_CertBasedAuthen",certAuthRow);
							newCertAuthRow.set("PASSWDID",newPassRow.get("PASSWDID"));
							newDataObj.addRow(newCertAuthRow);
						}
						Row ldapAccRow = oldResourceDO.getRow("Ptrx_LDAPAccountDN",oldAccRow);
						if(ldapAccRow!=null){
							Row newLdapAccRow = getRowWithOutPKFK("Ptrx_LDAPAccountDN",ldapAccRow);
							newLdapAccRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newLdapAccRow);
						}
						Row resSSHRow = oldResourceDO.getRow("Ptrx_ResourceSSHKey",oldAccRow);
						if(resSSHRow!=null){
							Row newResSSHRow = getRowWithOutPKFK("Ptrx_ResourceSSHKey",resSSHRow);
							newResSSHRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
							newResSSHRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newResSSHRow);
						}
						Row resSyncRow = oldResourceDO.getRow("Ptrx_ResourceSync",oldAccRow);
						if(resSyncRow!=null){
							Row newResSyncRow = getRowWithOutPKFK("Ptrx_ResourceSync",resSyncRow);
							newResSyncRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
							newResSyncRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newResSyncRow.set("ACCOUNTTYPE",resSyncRow.get("ACCOUNTTYPE"));
							newDataObj.addRow(newResSyncRow);
						}
						Row userAccAttrRow = oldResourceDO.getRow("Ptrx_UserAccountAttributes", oldAccRow);
						if(userAccAttrRow!=null){
							Row newUserAccAttrRow = getRowWithOutPKFK("Ptrx_UserAccountAttributes",userAccAttrRow);
							newUserAccAttrRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newUserAccAttrRow);
						}
					}
				}
				log.finest("NEWLY CONSTRUCTED DATA OBJ IS : "+newDataObj);
				// All rows for one resource are added in a single call. Each resource is stored
				// separately, so earlier resources stay stored if a later one fails.
				PersistenceHandler.persistence.add(newDataObj);
				// Only resources whose OS is PKI-supported are registered with PKI, along with
				// each of their new accounts.
				if(PKIDataIntegrationUtil.isPkiSupportedOs(osName)){
					PKILinuxResourceDetails linux = new PKILinuxResourceDetails();
					linux.setResourceName(newResourceName);
					linux.setDnsName((String)newResourceRow.get("IPADDRESS"));
					linux.setResourceId((Long)newResourceRow.get("RESOURCEID"));
					PKIDataProcessor.addResource(linux);
					if(newDataObj.containsTable("Ptrx_Account")){
						Iterator<Row> it = newDataObj.getRows("Ptrx_Account");
						while(it.hasNext()){
							Row newAccRow = it.next();
							PKIDataProcessor.addAccount((Long)newAccRow.get("RESOURCEID"), (Long)newAccRow.get("ACCOUNTID"), (String)newAccRow.get("LOGINNAME"));		
						}
					}
				}
				// Two audit entries are written: one in the organization's audit table under the
				// old name, and one in the MSP audit table under the new name.
				String auditTableName = "Ptrx_OrgUserAudit_"+orgId; 
				String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.organization.Transfer.ownership_Resource_to", new String[]{PMPUtils.getUserAuditName(oldResOwnerId), orgName, PMPUtils.getUserAuditName(mspUserId)});
				PersistenceHandler.resourceAudit(oldResName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceTransfered, reason, null, null, auditTableName, 1);
				auditTableName = MSPUtil.getAuditTableName();
				reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.organization.Transfer.ownership_Resource_from", new String[]{orgName, PMPUtils.getUserAuditName(mspUserId)});
				PersistenceHandler.resourceAudit(newResourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceTransfered, reason, null, null, auditTableName, 1);
			}
			// Originals are deleted only after every resource has been copied. If any step throws
			// first, this is skipped: the originals stay, and copies already added stay too.
			PersistenceHandler.deleteResource(resourceIds, ipAddress,loginUser,false);
		}
		catch(Exception e){
			log.finest("Exception Occured while transferring resources");
			e.printStackTrace();
		}	
	}

}
