/*
 * Answers organization questions for multi-tenant (MSP) mode: the organization ID held by the
 * current thread, each organization's ID range, which organization owns a given ID, a user ID by
 * name within an organization, and the MSP organization's own ID. Range data comes from
 * OrganizationUtil and is kept in a static map shared by all instances.
 * resetOrganizationIdRangeCache clears that map, and getOrganizationIdRange rebuilds it on its
 * next call. The other lookups query the persistence layer directly and return null when the
 * lookup fails.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.msp.MSPConnector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSPOPImpl implements MSPConnector 
{
	/**
	 * Maps organization ID to a two-element array {startId, endId}. It stays null until first
	 * built or after a reset, and it is never filled on read-only or single-DB multi-server
	 * setups.
	 */
	private static HashMap<Long,Long[]> orgIdRangeHash=null;
	
	private static Logger log = Logger.getLogger(MSPOPImpl.class.getName());
	
	public static void resetOrganizationIdRangeCache()
	{
		orgIdRangeHash = null;
		log.log(Level.INFO,"Organization ID range cache has been reset");
	}
	
	@Override
	public String getOrgIdFromThreadLocal() 
	{
		// Falls back to "1" when the thread carries no organization that MSPUtil.isValid accepts.
		String orgIdStr = PMPThreadLocal.getOrganization();
		if( MSPUtil.isValid(orgIdStr))
		{
			return orgIdStr;
		}
		return "1";
	}

	/**
	 * Copies the "startId" and "endId" Long properties of each organization into a new map. For
	 * example, org 5 with startId 1000 and endId 1999 becomes 5 -> {1000, 1999}. Null or empty
	 * input gives an empty map, not null.
	 */
	private HashMap<Long,Long[]> buildOrganizationIdRangeMap(HashMap<Long,Properties> orgDetails)
	{
		if(orgDetails == null || orgDetails.isEmpty())
		{
			return new HashMap<Long,Long[]>();
		}
		HashMap<Long,Long[]> buildOrgIdRangeHash = new HashMap<Long,Long[]>();
		for(Long orgID : orgDetails.keySet())
		{
			Properties orgProps = orgDetails.get(orgID);
			Long startId = (Long)orgProps.get("startId");
			Long endId = (Long)orgProps.get("endId");
			Long[] idRange = {startId,endId};
			buildOrgIdRangeHash.put(orgID,idRange);
		}
		return buildOrgIdRangeHash;
	}
	
	public HashMap<Long,Long[]> getOrganizationIdRange()
	{
		try
		{
			HashMap<Long,Properties> orgDetails = OrganizationUtil.getInstance().getOrganizationDetails();
			// These server modes rebuild the map on every call and leave the static cache
			// untouched.
			if(ClientUtil.isROServer() || ServerUtil.isSingleDBMultiServerEnabled())
			{
				return buildOrganizationIdRangeMap(orgDetails);
			}

			if(orgIdRangeHash == null)
			{
				orgIdRangeHash = buildOrganizationIdRangeMap(orgDetails);
			}
			else
			{
				// Only a change in the organization count triggers a rebuild. For example, a cache
				// of 3 entries against 4 current organizations is rebuilt. Range edits that keep
				// the count the same stay cached until resetOrganizationIdRangeCache is called.
				if(orgIdRangeHash.size() != orgDetails.size())
				{
					orgIdRangeHash = buildOrganizationIdRangeMap(orgDetails);
				}
			}
			return orgIdRangeHash;
		}
		catch (Exception exp)
		{
			log.log(Level.INFO,"Exception while getting Org ID range : ",exp);
			return null;
		}
	}

	public boolean isMSPOrgInThread()
	{
		boolean result = false;
		String mspOrgId = OrganizationUtil.getMSPOrgId();
		String threadOrgId = this.getOrgIdFromThreadLocal();
		// Compares as strings, so the "1" fallback from getOrgIdFromThreadLocal matches only if
		// the MSP org ID is also "1".
		if(threadOrgId.toString().equals(mspOrgId.toString()))
		{
			result = true;
		}
		return result;
	}
	
	public Long getOrgIdForGivenId(Long orgid)
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_OrganizationDetails"));
		query.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails","ORGANIZATIONID"));
		// Selects the organization whose IDRANGESTART and IDRANGEEND columns bound the given ID.
		// If several rows match, getRow returns one of them.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_OrganizationDetails","IDRANGESTART"),orgid,6).and(
	    		new Criteria(Column.getColumn("Ptrx_OrganizationDetails","IDRANGEEND"),orgid,4)));

		try
		{
			DataObject dobj=PersistenceHandler.persistence.get(query);
			Row row=dobj.getRow("Ptrx_OrganizationDetails");
			if(row == null)
			{
				return null;
			}
			return row.getLong("ORGANIZATIONID");
		}
		catch (DataAccessException exp)
		{
			log.severe(exp.getMessage());
			return null;
		}

	}

	public Long getUserId(String userName, Long orgId) 
	{
		try
		{
			// Stays 0 when no login matches the name within the organization. The loop keeps the
			// last matching row.
			Long userId = new Long(0);

			Table baseTable = new Table("AaaLogin");
			SelectQuery query=new SelectQueryImpl(baseTable);
			String[] joinCol1= {"USER_ID"};
			String[] joinCol2= {"USERID"};
			query.addSelectColumn(new Column("AaaLogin","*"));
			Join joinCrit=new Join("AaaLogin","Ptrx_UserOrgnMapping",joinCol1,joinCol2,2);
			query.addJoin(joinCrit);

			Criteria crit = new Criteria(new Column("AaaLogin","NAME"),userName,0);
			crit =crit.and(new Criteria(new Column("Ptrx_UserOrgnMapping","ORGANIZATIONID"),orgId,0));
			query.setCriteria(crit);
			
			// Skips the MSP criteria so the explicit ORGANIZATIONID condition decides the
			// organization scope.
			DataObject obj = PersistenceHandler.getObjectsSkipMSPCriteria(query);
			Iterator iter = obj.getRows("AaaLogin");

			while(iter.hasNext())
			{
				Row row = (Row)iter.next();
				userId = (Long)row.get("USER_ID");
			}
			return userId;
		}
		catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			return null;
		}
	}

	public Long getMSPOrgId() {
		Long mspOrgId = null;
		try
		{
			// Takes the first organization row whose ORGTYPE is "MSP". Any failure is logged and
			// null is returned.
			DataObject obj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails","ORGTYPE","MSP",false);
			Row row = obj.getRow("Ptrx_OrganizationDetails");
			mspOrgId = (Long)row.get("ORGANIZATIONID");
		}
		catch(Exception e)
		{
			log.severe("Error in getting MSP Org Id");
		}
		return mspOrgId;
	}
}
