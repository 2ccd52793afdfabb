package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PMPAPIPasswordUtil
{
	private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

	/**
	 * Builds a JSON object for one resource from its row, its system row and its custom columns.
	 * An unknown ID gives an empty object, not null.
	 */
	public JSONObject getResourceDetailsJson(Long resourceId) throws Exception {
    JSONObject resourceJson = new JSONObject();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
		queryImpl.addSelectColumn(new Column("Ptrx_Resource", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceSystem", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
		Join join = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
		queryImpl.addJoin(join);
		join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, 2);
		queryImpl.addJoin(join);
		Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
		queryImpl.setCriteria(criteria);
		DataObject resDO = PersistenceHandler.persistence.get(queryImpl);
		// With no matching resource row the table is absent, and the method returns the empty
		// object.
		if(resDO.containsTable("Ptrx_Resource")){
			Row resourceRow = resDO.getFirstRow("Ptrx_Resource");
			Row resourceSystemRow = resDO.getFirstRow("Ptrx_ResourceSystem");
			resourceJson.put("RESOURCE_ID", resourceId);
			resourceJson.put("RESOURCE_NAME", resourceRow.get("RESOURCENAME"));
			resourceJson.put("RESOURCE_DESCRIPTION", resourceRow.get("RESOURCEDESC"));
			resourceJson.put("OPERATINGSYSTEM", resourceSystemRow.get("OPERATINGSYSTEM"));
			resourceJson.put("DNSNAME", resourceRow.get("IPADDRESS"));
			resourceJson.put("DEPARTMENT", resourceRow.get("DEPARTMENT"));
			resourceJson.put("LOCATION", resourceRow.get("LOCATION"));
			resourceJson.put("RESOURCE_URL", resourceRow.get("RESOURCEURL"));

			// Maps custom column names such as COLUMN_CHAR2 to their display labels. Each label
			// becomes a JSON key whose value is read from the matching column.
			HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(resourceId, true);
			Set keySet = resourceCustLabels.keySet();
			Iterator keyit = keySet.iterator();
			String label = null;
			LinkedHashMap columnHashMap = new LinkedHashMap();
			while (keyit.hasNext())
			{
				HashMap jsonValues = new HashMap();
				label = (String) keyit.next();
				for (int k = 1; k <= 3; k++)
				{
					String column = "COLUMN_SCHAR" + k;
					// Labels are trimmed before matching, so stray spaces in a column name still
					// hit. Only SCHAR1 to 3, CHAR1 to 9, DATE1 to 4 and LONG1 to 4 are recognised;
					// other names are skipped.
					if (label.trim().equals(column))
					{
						String value = null;
						String keyValue = (String) resourceRow.get(column);
						// Null column values are left out, so the key is missing rather than set
						// to null.
						if (keyValue != null)
						{
							// SCHAR columns are stored encrypted and are returned here in plain
							// text.
							value = PasstrixCryptoUtil.decrypt(keyValue);
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 9; k++)
				{
					String column = "COLUMN_CHAR" + k;
					if (label.trim().equals(column))
					{
						String value = (String) resourceRow.get(column);
						if (value != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 4; k++)
				{
					String column = "COLUMN_DATE" + k;
					if (label.trim().equals(column))
					{
						Timestamp stamp = (Timestamp) resourceRow.get(column);
						String date = null;
						if (stamp != null)
						{
							// Formats with the default locale and time zone, giving a short month
							// name, the day without padding and a four-digit year.
							SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
							date = dateFormat.format(stamp);
						}
						if (date != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), date);
						}
					}
				}
				for (int k = 1; k <= 4; k++)
				{
					String column = "COLUMN_LONG" + k;
					if (label.trim().equals(column))
					{
						String value = null;
						Long colValue = (Long) resourceRow.get(column);
						if (colValue != null)
						{
							value = colValue.toString();
						}
						if (value != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
			}
		}
    return resourceJson;
	}
	/**
	 * Returns one page of resources keyed 0, 1, 2 and so on, next to the ROWCOUNT and
	 * numberOfRowsFetched entries. Returns null if the page query fails.
	 */
	public static HashMap getResourceTableJson(long limit, long offset, boolean isCountOnly)
	{
		try
		{
			HashMap resourceTableHashTable = new LinkedHashMap();
			Long rowCount = 0L;
			SelectQuery countQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			// The count is typed BIGINT so that getLong below reads it directly.
			Column resourceIdColumn = Column.getColumn("Ptrx_Resource", "RESOURCEID").count();
			resourceIdColumn.setType(Types.BIGINT);
			countQuery.addSelectColumn(resourceIdColumn);
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery);)
			{
				// The count query yields one row; the loop keeps its value.
				while (dataSet.next())
				{
					rowCount = dataSet.getLong(1);
				}
			}
			catch (Exception exception)
			{
				logger.log(Level.WARNING, exception.getMessage());
			}
			// Count-only callers get just TOTALCOUNT and no rows.
			if (isCountOnly)
			{
				resourceTableHashTable.put("TOTALCOUNT", rowCount);
				return resourceTableHashTable;
			}
			HashMap hashOutput = new LinkedHashMap();
			hashOutput.put("ALLRESOURCECOUNT", rowCount);
			resourceTableHashTable.put("ROWCOUNT", hashOutput);
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_Resource", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 2));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
			query.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "POLICY"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RESOURCETYPE"));
			// Ascending ID order keeps pages stable, so consecutive offsets neither skip nor
			// repeat rows.
			query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), true));
			// Range start is 1-based, so offset 0 with limit 25 fetches rows 1 to 25. Both values
			// are narrowed to int.
			query.setRange(new Range((int) offset + 1, (int) limit));
			int index = 0;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query);)
			{
				while (dataSet.next())
				{
					HashMap resourceDetails = new LinkedHashMap();
					// Positions 1 to 10 follow the order of addSelectColumn above. Reordering the
					// selects shifts every value here.
					resourceDetails.put("Resource ID", dataSet.getResultSetAdapter().getObject(1));
					resourceDetails.put("Resource Name", dataSet.getResultSetAdapter().getObject(2));
					resourceDetails.put("Resource Description", dataSet.getResultSetAdapter().getObject(3));
					resourceDetails.put("Location", dataSet.getResultSetAdapter().getObject(4));
					resourceDetails.put("Resource URL", dataSet.getResultSetAdapter().getObject(5));
					resourceDetails.put("Department", dataSet.getResultSetAdapter().getObject(6));
					resourceDetails.put("Domain Name", dataSet.getResultSetAdapter().getObject(7));
					resourceDetails.put("IP Address", dataSet.getResultSetAdapter().getObject(8));
					resourceDetails.put("Associated Policy", dataSet.getResultSetAdapter().getObject(9));
					resourceDetails.put("Resource Type", dataSet.getResultSetAdapter().getObject(10));
					// Row keys are Integer indexes sharing the map with String keys. Callers can
					// walk 0 to numberOfRowsFetched - 1.
					resourceTableHashTable.put(index, resourceDetails);
					index++;
				}
			}
			resourceTableHashTable.put("numberOfRowsFetched", index);
			return resourceTableHashTable;
		}
		catch (Exception exception)
		{
			logger.log(Level.INFO, "Exception occured while fetching audit details... ", exception);
		}
		return null;
	}
	/**
	 * Same paging and return shape as getResourceTableJson, for accounts. Null is returned if the
	 * page query fails.
	 */
	public static HashMap getAccountTableJson(long limit, long offset, boolean isCountOnly)
	{
		try
		{
			HashMap accountTableHashTable = new LinkedHashMap();
			SelectQuery countQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
			Column accountIdColumn = Column.getColumn("Ptrx_Account", "ACCOUNTID").count();
			accountIdColumn.setType(Types.BIGINT);
			countQuery.addSelectColumn(accountIdColumn);
			Long rowCount = 0L;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery);)
			{
				while (dataSet.next())
				{
					rowCount = dataSet.getLong(1);
				}
			}
			catch (Exception exception)
			{
				logger.log(Level.WARNING, exception.getMessage());
			}
			if (isCountOnly)
			{
				accountTableHashTable.put("TOTALCOUNT", rowCount);
				return accountTableHashTable;
			}
			HashMap hashOutput = new LinkedHashMap();
			// Uses the same ALLRESOURCECOUNT key as the resource table, although it holds the
			// account count.
			hashOutput.put("ALLRESOURCECOUNT", rowCount);
			accountTableHashTable.put("ROWCOUNT", hashOutput);
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID", "RESOURCEID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "POLICY"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON", "COMPLIANTREASON"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS", "PASSWORDSYNCSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "LASTSYNCUPDATEDTIME", "LASTSYNCUPDATEDTIME"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RESOURCETYPE"));
			query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), true));
			query.setRange(new Range((int) offset + 1, (int) limit));
			int index = 0;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query);)
			{
				// Caches the connection mode per resource, so the integrity lookup runs once per
				// resource within a page instead of once per account.
				HashMap<Long, String> resourceIntegrationDetailsHash = new HashMap();
				while (dataSet.next())
				{
					HashMap accountRow = new LinkedHashMap();
					// Positions follow the select order: 1 account ID, 2 resource ID, 8 sync
					// status, 10 resource type.
					Long accountId = dataSet.getLong(1);
					Long resourceId = dataSet.getLong(2);
					String syncStatus = dataSet.getString(8);
					String resType = dataSet.getString(10);
					if (!resourceIntegrationDetailsHash.containsKey(resourceId))
					{
						Hashtable integrityDetailsHash = PMPNotificationUtils.getPassIntegrityDetailForRes(resourceId, resType);
						// String.valueOf turns a missing CONMODE into the text "null", which is
						// cached and passed on as is.
						resourceIntegrationDetailsHash.put(resourceId, String.valueOf(integrityDetailsHash.get("CONMODE")));
					}
					accountRow.put("User Account ID", accountId);
					accountRow.put("Resource ID", resourceId);
					accountRow.put("User Account", dataSet.getResultSetAdapter().getObject(3));
					accountRow.put("Associated Policy", dataSet.getResultSetAdapter().getObject(4));
					accountRow.put("Password Compliance Status", dataSet.getResultSetAdapter().getObject(5));
					accountRow.put("Password Non-compliance Reason", dataSet.getResultSetAdapter().getObject(6));
					accountRow.put("Password Expiry Status", dataSet.getResultSetAdapter().getObject(7));
					// The expiry date is looked up separately for every row.
					accountRow.put("Password Expiry Date", ResourceUtils.getExpiryDate(accountId, resourceId));
					accountRow.put("Password Sync Status", ResourceUtils.getAccountIntegrityStatusforReport(syncStatus, resourceIntegrationDetailsHash.get(resourceId)));
					accountRow.put("Password Sync Time", dataSet.getResultSetAdapter().getObject(9));
					accountTableHashTable.put(index, accountRow);
					index++;
				}
			}
			accountTableHashTable.put("numberOfRowsFetched", index);
			return accountTableHashTable;
		}
		catch (Exception exception)
		{
			logger.log(Level.INFO, "Exception occured while fetching audit details... ", exception);
		}
		return null;
	}

}
