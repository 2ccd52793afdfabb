/*
 * Finds rows whose name-like value occurs more than once in a fixed set of tables and records each
 * such row in Ptrx_SQLConflictDetails as a ROWID, TABLENAME and COLUMNVALUE triple.
 * populateConflicts empties that table, walks tableList, maps each name through PMPTable.toTable
 * and calls one finder per table. Each finder builds a query returning id and value pairs and
 * passes it to an updateConflictTable overload, which appends one conflict row per result row.
 * deleteRows later removes every conflict row of a table that shares one value. The static key,
 * set once at class load, is spliced into the account query's decryption calls.
 */
package com.adventnet.passtrix.sqlserver.replication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConflictResolver
{
	private static Logger log = Logger.getLogger(ConflictResolver.class.getName());
    /**
     * Table names visited by populateConflicts, in insertion order; filled once by the static
     * block and never changed afterwards.
     */
    private static ArrayList<String> tableList = new ArrayList<String>();
    /**
     * Text form of the database data key, used as the cert_id argument in addAccountConflicts; if
     * the static block fails to obtain it, the exception is logged and key keeps its initial
     * value.
     */
    private static String key = "";
    
	/**
	 * Maps a table name to a switch target in populateConflicts, with NOVALUE as the fallback for
	 * names that match no constant.
	 */
	public enum PMPTable
	{
		AaaLogin,
		Ptrx_Account,
		Ptrx_AutoLogonHelper,
		Ptrx_CRViewCreated,
		Ptrx_LDAPAccountDN,
		Ptrx_ListenerDetails,
		Ptrx_MailSettings,
		AaaPasswordRule,
		Ptrx_ProxySettings,
		Ptrx_Resource,
		Ptrx_ResourceGroup,
		Ptrx_ResourceSystem,
		Ptrx_ScriptingApps,
		Ptrx_UserGroup,
		NOVALUE;

		/**
		 * Never throws and never returns null: a null name reaches the final return, and a name
		 * that valueOf rejects (the match is exact and case-sensitive) is caught, so both give
		 * NOVALUE.
		 */
		public static PMPTable toTable(String table)
		{
			try
			{
				if(table != null)
				{
					return valueOf(table);
				}
			}
			catch(Exception ex)
			{
				return NOVALUE;
			}
			return NOVALUE;
		}
	}

	/**
	 * Runs once when the class loads, so tableList order and key are fixed before any public
	 * method can run.
	 */
	static
    {
    	tableList.add("AaaLogin");
    	tableList.add("Ptrx_Account");
    	tableList.add("Ptrx_AutoLogonHelper");
    	tableList.add("Ptrx_CRViewCreated");
    	tableList.add("Ptrx_LDAPAccountDN");
    	tableList.add("Ptrx_ListenerDetails");
    	tableList.add("Ptrx_MailSettings");
    	tableList.add("AaaPasswordRule");
    	tableList.add("Ptrx_Resource");
    	tableList.add("Ptrx_ResourceGroup");
    	tableList.add("Ptrx_ResourceSystem");
    	tableList.add("Ptrx_ScriptingApps");
    	tableList.add("Ptrx_UserGroup");

        try
        {
            key = PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
        }
        catch(Exception exception)
        {
            log.log(Level.WARNING,exception.getMessage(),exception );
        }
    }

    /**
     * Clearing must come first: every finder only appends rows, so skipping it would mix this
     * run's conflicts with stale ones. A failing query inside a finder is caught in
     * updateConflictTable and later tables still run, but exceptions from clearing or from MSPUtil
     * propagate to the caller.
     */
    public static void populateConflicts() throws Exception
    {
    	clearConflictDetails();
    	Iterator<String> iterator = tableList.iterator();
    	while (iterator.hasNext())
    	{
    		String tableName = iterator.next();
    		// Names with no case here (AaaLogin, Ptrx_MailSettings, AaaPasswordRule,
    		// Ptrx_ScriptingApps) and NOVALUE go to default and add no conflict rows.
    		switch (PMPTable.toTable(tableName))
    		{
            	case Ptrx_Account:
            	{
            		addAccountConflicts();
            		break;
            	}
            	case Ptrx_AutoLogonHelper:
            	{
            		addAutoLogonConflicts();
            		break;
            	}
            	case Ptrx_CRViewCreated:
            	{
            		addCRViewConflicts();
            		break;
            	}
            	case Ptrx_LDAPAccountDN:
            	{
            		addLDAPAccountDNConflicts();
            		break;
            	}
            	case Ptrx_ListenerDetails:
            	{
            		addListenerConflicts();
            		break;
            	}
            	case Ptrx_Resource:
            	{
            		addResourceConflicts();
            		break;
            	}
            	case Ptrx_ResourceGroup:
            	{
            		addResourceGroupConflicts();
            		break;
            	}
            	case Ptrx_ResourceSystem:
            	{
            		addResourceSystemConflicts();
            		break;
            	}
            	case Ptrx_UserGroup:
            	{
            		addUserGroupConflicts();
            		break;
            	}
            	default:
            		break;
    		}
    	}
    }

    /**
     * Builds the query that returns every user group whose GROUPNAME is shared with another row.
     * For ids 3 and 7 named Ops and id 5 named Dev, it yields (3, Ops) and (7, Ops), both stored
     * under TABLENAME Ptrx_UserGroup.
     */
    private static void addUserGroupConflicts()
    {
    	SelectQuery finalQuery=new SelectQueryImpl(new Table("Ptrx_UserGroup"
                , "Ptrx_UserGroup"
                ));

	// Id first, then value: the result readers take these by position 1 and 2, so the column order
	// must stay.
	finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup"
                , "USERGROUPID"
                ));
	finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup"
                , "GROUPNAME"
                ));


		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_UserGroup"
                , "Ptrx_UserGroup"
                ));
		Column maxCol = Column.getColumn("Ptrx_UserGroup"
                , "USERGROUPID"
                );
		// MAX(USERGROUPID) aliased ID is computed per group, but subQuery2 reads only GROUPNAME
		// from this derived table.
		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);
		subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroup"
                , "GROUPNAME"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		list.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup"
                , "GROUPNAME"
                ) ,false));

		// group names occurring more than once
		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		// Wrapping subQuery1 as derived table GTABLE lets subQuery2 expose the duplicated names as
		// a single column for the outer criteria.
		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("GTABLE", subQuery1));
		subQuery2.addSelectColumn(Column.getColumn("GTABLE", "GROUPNAME"));

		// The outer query compares each row's GROUPNAME with subQuery2's name list using
		// comparator 8. It therefore returns every row of a duplicated name, not one per group.
		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPNAME")

			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_UserGroup");
    }

    /**
     * Same pattern as addUserGroupConflicts on OPERATINGSYSTEM with OSID as the id. Duplicates are
     * counted across the whole table, not per owner.
     */
    private static void addResourceSystemConflicts()
    {
    	SelectQuery finalQuery=new SelectQueryImpl(new Table("Ptrx_ResourceSystem"
                , "Ptrx_ResourceSystem"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem"
                , "OSID"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem"
                , "OPERATINGSYSTEM"
                ));

		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_ResourceSystem"
                , "Ptrx_ResourceSystem"
                ));

		Column maxCol = Column.getColumn("Ptrx_ResourceSystem"
                , "OSID"
                );

		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);

		subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem"
                , "OPERATINGSYSTEM"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		list.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem"
                , "OPERATINGSYSTEM"
                ) ,false));

		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("RTABLE", subQuery1));
		subQuery2.addSelectColumn(Column.getColumn("RTABLE", "OPERATINGSYSTEM"));

		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM")

			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_ResourceSystem");
    }

    /**
     * Unlike the builder-based finders, this groups by USERID and GROUPNAME. The same group name
     * under two different users is therefore not a conflict, while two rows with one user and one
     * name are.
     */
    private static void addResourceGroupConflicts() throws Exception
    {
		// The returned text is spliced directly between the table name and GROUP BY. It limits
		// only the inner aggregate, not the outer select.
		String sCriteria = MSPUtil.getMSPCriteriaString("GROUPID"
                ,true);
    	// One T-SQL batch: the table variable collects each duplicated (USERID, GROUPNAME) pair,
    	// and the join then returns every GROUPID carrying that pair. The row count is not reduced
    	// to one per pair.
    	String query= "DECLARE @RESGRP TABLE ( USERID BIGINT,"
			+"GROUPNAME VARCHAR(255) ) "
			+ "INSERT INTO @RESGRP ( USERID,GROUPNAME) "
			+ "SELECT USERID,GROUPNAME from ( "
			+ "SELECT MAX(GROUPID) AS ID,GROUPNAME,USERID from Ptrx_ResourceGroup "+ sCriteria + " GROUP BY USERID,GROUPNAME HAVING COUNT(*) > 1) AS R "
			+ "SELECT Ptrx_ResourceGroup.GROUPID,Ptrx_ResourceGroup.GROUPNAME FROM Ptrx_ResourceGroup "
		    + "inner join @RESGRP AS ResGrp on Ptrx_ResourceGroup.USERID = ResGrp.USERID "
            + "AND Ptrx_ResourceGroup.GROUPNAME = ResGrp.GROUPNAME ";
    	updateConflictTable(query, "Ptrx_ResourceGroup");
    }

    /**
     * Same duplicate-name pattern as addUserGroupConflicts, on LISTENERNAME with LISTENERID as the
     * id.
     */
    private static void addListenerConflicts()
    {

    	SelectQuery finalQuery=new SelectQueryImpl(new Table("Ptrx_ListenerDetails"
                , "Ptrx_ListenerDetails"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails"
                , "LISTENERID"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails"
                , "LISTENERNAME"
                ));

		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_ListenerDetails"
                , "Ptrx_ListenerDetails"
                ));

		Column maxCol = Column.getColumn("Ptrx_ListenerDetails"
                , "LISTENERID"
                );

		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);

		subQuery1.addSelectColumn(Column.getColumn("Ptrx_ListenerDetails"
                , "LISTENERNAME"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		list.add(new GroupByColumn(Column.getColumn("Ptrx_ListenerDetails"
                , "LISTENERNAME"
                ) ,false));

		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("LTABLE", subQuery1));
		subQuery2.addSelectColumn(Column.getColumn("LTABLE", "LISTENERNAME"));

		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ListenerDetails", "LISTENERNAME")
			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_ListenerDetails");
    }

    private static void addLDAPAccountDNConflicts() throws Exception
    {
    }



    /**
     * Same duplicate-name pattern, on CRREPORTNAME with CRVIEWID as the id.
     */
    private static void addCRViewConflicts()
    {
    	SelectQuery finalQuery=new SelectQueryImpl(new Table(
                "Ptrx_CRViewCreated"
                , "Ptrx_CRViewCreated"
                ));

		finalQuery.addSelectColumn(Column.getColumn(
                "Ptrx_CRViewCreated"
                , "CRVIEWID"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_CRViewCreated"
                , "CRREPORTNAME"
                ));

		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_CRViewCreated"
                , "Ptrx_CRViewCreated"
                ));

		Column maxCol = Column.getColumn("Ptrx_CRViewCreated"
                , "CRVIEWID"
                );

		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);

		subQuery1.addSelectColumn(Column.getColumn("Ptrx_CRViewCreated"
                , "CRREPORTNAME"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		list.add(new GroupByColumn(Column.getColumn("Ptrx_CRViewCreated"
                , "CRREPORTNAME"
                ) ,false));

		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("CRTABLE", subQuery1));
		subQuery2.addSelectColumn(Column.getColumn("CRTABLE", "CRREPORTNAME"));

		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_CRViewCreated", "CRREPORTNAME")

			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_CRViewCreated");
    }

    /**
     * Same duplicate-name pattern, on HELPERNAME with HELPERID as the id.
     */
    private static void addAutoLogonConflicts()
    {
    	SelectQuery finalQuery=new SelectQueryImpl(new Table("Ptrx_AutoLogonHelper"
                , "Ptrx_AutoLogonHelper"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper"
                , "HELPERID"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper"
                , "HELPERNAME"
                ));

		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_AutoLogonHelper"
                , "Ptrx_AutoLogonHelper"
                ));

		Column maxCol = Column.getColumn("Ptrx_AutoLogonHelper"
                , "HELPERID"
                );

		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);

		subQuery1.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper"
                , "HELPERNAME"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		list.add(new GroupByColumn(Column.getColumn("Ptrx_AutoLogonHelper"
                , "HELPERNAME"
                ) ,false));

		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("HTABLE", subQuery1));
		subQuery2.addSelectColumn(Column.getColumn("HTABLE", "HELPERNAME"));

		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERNAME")

			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_AutoLogonHelper");
    }

    /**
     * Duplicates are counted per RESOURCEID and decrypted login name. The same name on two
     * different resources is not a conflict.
     */
    private static void addAccountConflicts() throws Exception
    {
		// Spliced between the table name and GROUP BY, so it filters only the aggregate that finds
		// duplicated pairs.
		String sCriteria = MSPUtil.getMSPCriteriaString("ACCOUNTID"
                ,true);
		// login names are stored encrypted, so they are decrypted with the database key certificate before grouping
    	String query = "DECLARE @ACCTABLE TABLE ( RESOURCEID BIGINT, LOGINNAME VARCHAR(255) ) INSERT INTO @ACCTABLE ( RESOURCEID,LOGINNAME) SELECT RESOURCEID,LNAME from ( SELECT MAX(ACCOUNTID) AS ID, convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('"
    			 + key + "'),NULL,Ptrx_Account.LOGINNAME)) AS LNAME,RESOURCEID from Ptrx_Account " +sCriteria+ " GROUP BY RESOURCEID, convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('"
    			 + key + "'),NULL,Ptrx_Account.LOGINNAME)) HAVING COUNT(*) > 1 ) AS A SELECT Ptrx_Account.ACCOUNTID, AccTable.LOGINNAME from Ptrx_Account inner join @ACCTABLE as AccTable on Ptrx_Account.RESOURCEID = AccTable.RESOURCEID AND convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('"
    			 + key + "'),NULL,Ptrx_Account.LOGINNAME)) = AccTable.LOGINNAME ";
    	// The decrypt expression appears three times (select, group by, join) because grouping and
    	// matching must use the plain text. The value recorded is the decrypted name from the
    	// table variable.
    	updateConflictTable(query, "Ptrx_Account");
    }

    /**
     * Same duplicate-name pattern on Ptrx_Resource, with RESOURCENAME selected under the alias
     * RNAME in both queries.
     */
    private static void addResourceConflicts()
    {
		SelectQuery finalQuery=new SelectQueryImpl(new Table("Ptrx_Resource"
                , "Ptrx_Resource"
                ));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource"
                , "RESOURCEID"
                ));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource"
                , "RESOURCENAME", "RNAME"
                ));

		SelectQuery subQuery1=new SelectQueryImpl(new Table("Ptrx_Resource"
                , "Ptrx_Resource"
                ));

		Column maxCol = Column.getColumn("Ptrx_Resource"
                , "RESOURCEID"
                );

		maxCol = maxCol.maximum();
		maxCol.setType(Types.BIGINT);
		maxCol.setColumnAlias("ID");
		subQuery1.addSelectColumn(maxCol);

		subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource"
                , "RESOURCENAME", "RNAME"
                ));

		List<GroupByColumn> list = new ArrayList<GroupByColumn>();

		// Grouping uses the column itself, not its alias RNAME.
		list.add(new GroupByColumn(Column.getColumn("Ptrx_Resource"
                , "RESOURCENAME"
                ) ,false));

		Column count = Column.getColumn(null , "*").count();
		count.setType(Types.BIGINT);
		GroupByClause groupByClause = new GroupByClause(list, new Criteria(count , 1, 5) );
		subQuery1.setGroupByClause(groupByClause);

		SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable("RRTABLE", subQuery1));
		// The derived table RRTABLE exposes the alias, so the name must be read here as RNAME.
		subQuery2.addSelectColumn(Column.getColumn("RRTABLE", "RNAME"));

		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME")

			, new DerivedColumn("DerivedColAlias", subQuery2), 8));
    	updateConflictTable(finalQuery, "Ptrx_Resource");
    }

    /**
     * Loads every conflict row, marks them all deleted in memory and persists. populateConflicts
     * relies on this to start from an empty table.
     */
    private static void clearConflictDetails() throws Exception
    {
    	DataObject dataObj=getConflictTable();
    	dataObj.deleteRows("Ptrx_SQLConflictDetails",(Criteria)null);
    	PersistenceHandler.update(dataObj);
    }

    /**
     * Runs raw SQL text. Any error is printed and not rethrown, so populateConflicts goes on to
     * the next table.
     */
    public static void updateConflictTable(String query,String tableName) throws Exception
    {

		QueryUtil quObj = new QueryUtil();
		ResultSet dataSet = null;
		try
		{
			dataSet = quObj.executeQuery(query);
			updateConflictTable(dataSet, tableName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
                    // Runs even when executeQuery threw; the ResultSet passed here is then still
                    // null.
                    quObj.safeClose(dataSet);
		}
    }

    /**
     * Runs a builder query. Try-with-resources closes the DataSet and then the SelectQueryUtil,
     * and a failure is logged with its message only, without a stack trace.
     */
    public static void updateConflictTable(SelectQuery query,String tableName)
    {
    	try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			DataSet dataSet=selectQueryUtil.execute(query))
		{
			updateConflictTable(dataSet, tableName);
		}
		catch(Exception e) {
            log.log(Level.WARNING,e.getMessage());
   		}
    }

    /**
     * Column 1 becomes ROWID and column 2 COLUMNVALUE, both read as strings, with one new row per
     * result row. A single update runs after the loop, and it still runs when the result is empty.
     */
    private static void updateConflictTable(ResultSet dataSet ,String tableName)  throws Exception
    {
    	// Starts from the full current conflict table, so new rows are appended to rows written
    	// earlier in the same run.
    	DataObject dataObj = getConflictTable();
    	while(dataSet.next())
		{
			String id = dataSet.getString(1);
			String value = dataSet.getString(2);
			Row row=new Row("Ptrx_SQLConflictDetails");
			row.set("ROWID",id);
			row.set("TABLENAME",tableName);
			row.set("COLUMNVALUE",value);
			dataObj.addRow(row);
		}
    	PersistenceHandler.update(dataObj);
    }

    /**
     * Same conversion as the ResultSet overload for results of builder queries.
     */
    private static void updateConflictTable(DataSet dataSet ,String tableName)  throws Exception
    {
    	DataObject dataObj = getConflictTable();
    	while(dataSet.next())
		{
    		String rowId = dataSet.getString(1);
    		String value = dataSet.getString(2);
			Row row=new Row("Ptrx_SQLConflictDetails");
			row.set("ROWID",rowId);
			row.set("TABLENAME",tableName);
			row.set("COLUMNVALUE",value);
			dataObj.addRow(row);
		}
    	PersistenceHandler.update(dataObj);
    }

    /**
     * A null criteria loads every row of Ptrx_SQLConflictDetails.
     */
    private static DataObject getConflictTable() throws Exception
    {
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SQLConflictDetails",(Criteria)null);
    	return dataObj;
    }
    
    /**
     * Finds the conflict row by ROWID and TABLENAME, takes its COLUMNVALUE and deletes all
     * conflict rows of that table with the same value. With rows (3, Ops) and (7, Ops) under
     * Ptrx_UserGroup, deleteRows("Ptrx_UserGroup", "3") removes both.
     */
    public static boolean deleteRows(String tableName, String rowId) throws Exception
	{
		boolean isDeleted = false;
		try
		{
			Criteria crit = new Criteria(new Column("Ptrx_SQLConflictDetails", "ROWID"), rowId, 0);
			Criteria crit1 = new Criteria(new Column("Ptrx_SQLConflictDetails", "TABLENAME"), tableName, 0);
    		Criteria criteria = crit.and(crit1);
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SQLConflictDetails", criteria);
	    	// The value comes from the first row that matched ROWID and TABLENAME.
	    	String columnValue =  (String)dataObj.getFirstValue("Ptrx_SQLConflictDetails", "COLUMNVALUE");
	    	// remove every conflict row of this table that shares the same value
	    	crit = new Criteria(new Column("Ptrx_SQLConflictDetails","COLUMNVALUE"), columnValue, 0);
			// crit1 is reused, so the deletion stays limited to the same table even if another
			// table has the same value.
			criteria = crit.and(crit1);
			dataObj = PersistenceHandler.getObjects("Ptrx_SQLConflictDetails",criteria);
			dataObj.deleteRows("Ptrx_SQLConflictDetails",(Criteria)null);
	    	PersistenceHandler.update(dataObj);
	    	// Reached only when every step succeeded. Any exception is printed, and the method
	    	// then returns false.
	    	isDeleted = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isDeleted;
	}

}
