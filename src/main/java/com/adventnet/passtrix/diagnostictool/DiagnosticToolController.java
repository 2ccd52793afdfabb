/*
 * Builds the JSON payloads for the diagnostic tool, one static method per section: product
 * details, system and disk usage, JVM heap, database connection and upgrade history. Each method
 * gathers its data on its own from a different place: the persistence layer, system properties,
 * the JVM runtime or a raw SQL query. It turns each value into a key/value entry with
 * DiagnosticToolUtils.constructJsonData and returns the list wrapped under a single section key.
 * The methods share no state beyond the logger and the static PersistenceHandler settings, so they
 * can be called in any order.
 */
package com.adventnet.passtrix.diagnostictool;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticToolController
{
	/**
	 * Used only on the failure path of getDatabaseInformation.
	 */
	private static Logger logger = Logger.getLogger(DiagnosticToolController.class.getName());
	/**
	 * Emits one key/value object per matching ACColumnConfiguration row, with DISPLAYNAME as the
	 * key and STATIC_TEXT as the value, followed by three runtime entries. Those are the working
	 * directory, the server start time and the port this request arrived on.
	 */
	public static JSONObject getProductInformation(HttpServletRequest request) throws Exception
	{
		JSONObject productInfo = new JSONObject();
		JSONArray resultArr = new JSONArray();
		// These aliases feed the IN criteria below, so adding an alias here adds its configuration
		// row to the output.
		String[] productDetails = new String[] { "productname", "productversion", "vendor", "buildnumber" };
	
		SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("ACColumnConfiguration"));
		Column columnAliasPk = new Column("ACColumnConfiguration", "COLUMNALIAS");
		Column configNamePk = new Column("ACColumnConfiguration", "CONFIGNAME");
		Column displayName = new Column("ACColumnConfiguration", "DISPLAYNAME");
		Column staticText = new Column("ACColumnConfiguration", "STATIC_TEXT");
		List<Column> columnList = new ArrayList<>();
		columnList.add(columnAliasPk);
		columnList.add(configNamePk);
		columnList.add(displayName);
		columnList.add(staticText);
	
		// This is a second Column object for the same COLUMNALIAS column; it is used only to build
		// the filter.
		Column columnAlias = new Column("ACColumnConfiguration", "COLUMNALIAS");
		// 8 is the IN comparator
		Criteria criteria = new Criteria(columnAlias, productDetails, 8);
		selectQueryImpl.addSelectColumns(columnList);
		selectQueryImpl.setCriteria(criteria);
		DataObject dataObject = PersistenceHandler.persistence.get(selectQueryImpl);
		
		// When no alias matched, the table is absent and the result holds only the three runtime
		// entries appended below.
		if (dataObject.containsTable("ACColumnConfiguration"))
                {
                        for (Iterator iterator = dataObject.getRows("ACColumnConfiguration"); iterator.hasNext();)
                        {
                                Row row = (Row) iterator.next();
                                String key = row.getString("DISPLAYNAME");
                                String value = row.getString("STATIC_TEXT");
				JSONObject result = new JSONObject();
                                result.put("key", key);
                                result.put("value", value);
				resultArr.put(result);
                        }
                }
		resultArr.put(DiagnosticToolUtils.constructJsonData("Working Directory", PasstrixliteUtil.getSystemProperty("server.dir")));
		resultArr.put(DiagnosticToolUtils.constructJsonData("Server Start Time", DiagnosticToolUtils.getServerStartTime()));
		// The port comes from the current request, so it reflects the connector the caller
		// actually reached.
		resultArr.put(DiagnosticToolUtils.constructJsonData("Server Port", Integer.toString(request.getServerPort())));
		productInfo.put("productInfo", resultArr);	
		return productInfo;
	}

	/**
	 * Returns general host and OS details plus one directory-usage block per group key returned by
	 * retrieveDirectoryLoadDetails.
	 */
	public static JSONObject getSystemInformation() throws Exception {
		JSONObject response = new JSONObject();
		JSONObject systemInfo = new JSONObject();
		JSONArray generalDetails = new JSONArray();
		JSONArray directoryDetails = new JSONArray();
		HashMap<String, ArrayList<DirectoryLoadDetails>> groupedLoadDetails = DiagnosticToolUtils.retrieveDirectoryLoadDetails();
		// This stays as the shown host name whenever the lookup throws, because the empty catch
		// swallows the error.
		String hostname = "[Unable to resolve]";
		try
		{
			hostname = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e){}
		String osName = PasstrixliteUtil.getSystemProperty("os.name");
		String osVersion = PasstrixliteUtil.getSystemProperty("os.version");
		String osArchitecture = PasstrixliteUtil.getSystemProperty("os.arch");
		// The hh and a pattern letters give a 12-hour clock with an AM/PM marker, formatted in the
		// JVM's default locale and time zone.
		String systemTime = new SimpleDateFormat("EEE, dd MMMM yyyy hh:mm:ss a").format(new Date(System.currentTimeMillis()));
		generalDetails.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.System_Information.Host_Name"), hostname));
		generalDetails.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.System_Information.OS_Name"), osName));
		generalDetails.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.System_Information.OS_Version"), osVersion));
		generalDetails.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.System_Information.OS_Architecture"), osArchitecture));
		generalDetails.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.System_Information.System_Time"), systemTime));
		// HashMap key order is unspecified, so the groups may appear in a different order between
		// calls.
		for(String key : groupedLoadDetails.keySet()) {
			Long totalDriveSize = (long) 0;
			Long totalPamSpace = (long) 0;
			Long availableSpace = (long) 0;
			// Total and free space come from the first internal directory of the group. Occupied
			// space sums every internal directory, so internal sizes of 2 GB and 1 GB report 3 GB
			// occupied.
			boolean isFirstInternal = true;
			boolean isExternal = false;
			ArrayList<DirectoryLoadDetails> loadDetailsList = groupedLoadDetails.get(key);
			JSONObject json = new JSONObject();
			JSONArray directories =  new JSONArray();
			json.put("title", key);
			for(DirectoryLoadDetails loadDetails : loadDetailsList) {
				JSONObject json1 = new JSONObject();
				json1.put("name", loadDetails.getDirectoryName());
				json1.put("size", DiagnosticToolUtils.bytesToMbOrGb(loadDetails.getDirectorySize()));
				json1.put("path", loadDetails.getDirectoryPath());
				directories.put(json1);
				// Overwritten on every pass, so the group's flag ends up as that of its last
				// directory.
				isExternal = loadDetails.getExternal();
				// External directories are still listed but add nothing to the totals; a group
				// with only external entries reports 0 for all three sizes.
				if(!loadDetails.getExternal()) {
					if(isFirstInternal) {
						totalDriveSize =  loadDetails.getTotalSpace();
						availableSpace = loadDetails.getFreeSpace();
						isFirstInternal = false;
					}
					totalPamSpace = (totalPamSpace + loadDetails.getDirectorySize());
				}
			}
			// Sizes start as Long and are auto-unboxed into the long-taking formatter.
			json.put("totalSpace", DiagnosticToolUtils.bytesToMbOrGb(totalDriveSize));
			json.put("occupiedSpace", DiagnosticToolUtils.bytesToMbOrGb(totalPamSpace));
			json.put("freeSpace", DiagnosticToolUtils.bytesToMbOrGb(availableSpace));
			json.put("isExternal", isExternal);
			json.put("directories", directories);
			directoryDetails.put(json);
		}
		systemInfo.put("directoryDetails", directoryDetails);
		systemInfo.put("generalDetails", generalDetails);
		response.put("systemInfo", systemInfo);
		return response;
	}

	/**
	 * Reports heap figures from Runtime: the configured maximum, the currently committed total,
	 * the free part of that total, and usage.
	 */
	public static JSONObject getJvmMemoryInformation() throws Exception
	{
		JSONObject jvmMemoryInfo = new JSONObject();
		JSONArray resultArr = new JSONArray();
		long max = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Used memory is committed heap minus its free part, not counting heap the JVM has yet to
		// claim.
		long used = total - free;
		// The percentage is taken against the maximum heap, not the committed total; for example,
		// 256 MB used of a 1024 MB maximum rounds to 25.
		long usedPercentage = Math.round(((double) (used) / (max)) * 100);
		String maxMemory = DiagnosticToolUtils.bytesToMbOrGb(max);
		String totalMemory = DiagnosticToolUtils.bytesToMbOrGb(total);
		String freeMemory = DiagnosticToolUtils.bytesToMbOrGb(free);
		String usedMemory = DiagnosticToolUtils.bytesToMbOrGb(used);
		resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.JVM_Memory_Information.Configured_Heap"), maxMemory));
		resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.JVM_Memory_Information.Total_Memory"), totalMemory));
		resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.JVM_Memory_Information.Free_Memory"), freeMemory));
		resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.JVM_Memory_Information.Used_Heap"), usedPercentage + "% ( " + usedMemory + " out of " + maxMemory + " )"));
		jvmMemoryInfo.put("jvmMemoryInfo", resultArr);
		return jvmMemoryInfo;
	}
	/**
	 * Chooses a vendor-specific query from the PersistenceHandler flags and reads six positional
	 * columns from the first row. Those columns are name, host, port, user, pool and connections
	 * used, and the vendor version string is appended after them.
	 */
	public static JSONObject getDatabaseInformation() throws Exception
	{
		JSONObject databaseInfo = new JSONObject();
		JSONArray resultArr = new JSONArray();
		QueryUtil queryObject = new QueryUtil();
		ResultSet resultSet = null;
		String query = "";
		ArrayList<Object> param = new ArrayList<>();
		String databaseEnvDetails = "";
		try
		{
                	if (PersistenceHandler.isMSSQL)
			{
				databaseEnvDetails = ResourceUtils.getDBVersionString("mssql");
			query = DiagnosticToolUtils.getMssqlQueryToRetrieveDbInfo();
                    	// The MSSQL query takes the local host name as its single bind parameter;
                    	// the PostgreSQL query below takes none.
                    	param.add(InetAddress.getLocalHost().getHostName());
                    	resultSet = queryObject.executeQuery(query, param);
			}
                	if (PersistenceHandler.isPGSQL)
                	{
				databaseEnvDetails = ResourceUtils.getDBVersionString("pgsql");
				query = DiagnosticToolUtils.getPgsqlQueryToRetrieveDbInfo();
                    		resultSet = queryObject.executeQuery(query);
                	}
			// Only the first row is read; an empty result leaves the array empty, and the
			// environment entry is then omitted too.
			if (resultSet.next())
			{
				resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Database_Name"), resultSet.getString(1)));
                                resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Database_Host"), resultSet.getString(2)));
                                resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Database_Port"), resultSet.getString(3)));
                                resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Logged_In_User"), resultSet.getString(4)));
                                resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Connection_Pool"), resultSet.getString(5)));
                                resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Number_Of_Connections_Used"), resultSet.getString(6)));
				resultArr.put(DiagnosticToolUtils.constructJsonData(I18NUtil.getMsg("js.admin.Support.Diagnostic_Tool.Database_Information.Database_Environment"), databaseEnvDetails));
                	}

		}
		catch (Exception e)
		{
			// Logs without the exception itself, then rethrows it wrapped, so the caller sees the
			// failure rather than an empty section.
			logger.log(Level.SEVERE, "Exception while executing query. Class :: DiagnosticToolUtils.java");
			throw new RuntimeException(e);
		}
		finally
		{
			// Runs on both success and failure, releasing the result set whichever branch produced
			// it.
			queryObject.safeClose(resultSet);
		}
		databaseInfo.put("databaseInfo", resultArr);
        	return databaseInfo;

	}

	/**
	 * Lists every row of the upgrade table as previous version, new version and formatted upgrade
	 * time, plus an isEmpty flag.
	 */
	public static JSONObject getUpgradeInformation() throws Exception
	{
		JSONObject upgradeInfo = new JSONObject();
		JSONArray resultArr = new JSONArray();

	
		SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("Ptrx_UpgradeInformation"));
		// The asterisk column selects every column of the table.
		Column column = new Column("Ptrx_UpgradeInformation", "*");
		selectQueryImpl.addSelectColumn(column);
		DataObject dataObject = PersistenceHandler.persistence.get(selectQueryImpl);
		
		if (dataObject.containsTable("Ptrx_UpgradeInformation"))
		{
			for (Iterator iterator = dataObject.getRows("Ptrx_UpgradeInformation"); iterator.hasNext();)
			{
				Row row = (Row) iterator.next();
				String previousVersion = row.getString("PREVIOUS_VERSION");
				String upgradedVersion = row.getString("UPGRADED_VERSION");
				Timestamp time = row.getTimestamp("UPGRADED_TIME");
				// A new formatter per row keeps each call on its own SimpleDateFormat; unlike the
				// system time above, this pattern has no weekday.
				DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm:ss a");
                		JSONObject result = new JSONObject();
				result.put("previousVersion", previousVersion);
                		result.put("upgradedVersion", upgradedVersion);
                		result.put("upgradedTime", dateFormat.format(time));
				resultArr.put(result);
			}
		}
		// Gives the client an explicit flag for the case where no upgrade has ever been recorded,
		// instead of making it inspect the array.
		if (resultArr.isEmpty())
		{
			upgradeInfo.put("isEmpty", true);
		}
		else
		{
			upgradeInfo.put("isEmpty", false);
		}
		upgradeInfo.put("upgradeInfo", resultArr);
        return upgradeInfo;
	}
}
