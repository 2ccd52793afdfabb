/*
 * Loads configuration rows from the product's XML data files into the database. addConfiguration
 * reads the Ptrx_Configuration rows of passtrix-data-i18n.xml, derives one key per organization
 * and inserts only the keys the table does not already hold, with each message translated through
 * the default resource bundle. reAddMissingConfigurationFile loads any XML data file and replaces
 * its unique-value placeholders with the values recorded in UVHValues when that file was first
 * loaded. It then fetches the database rows those values or primary keys point to and persists the
 * difference, bringing them in line with the file. Both methods are static and keep no state
 * between calls.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class ConfigurationUtil {

	private static Logger log = Logger.getLogger(ConfigurationUtil.class.getName());
	
	
	/**
	 * Inserts missing configuration rows for every organization, reading the data file from under
	 * the server home and comparing against the Ptrx_Configuration rows already stored; existing
	 * rows are never overwritten.
	 */
	public static void addConfiguration() throws Exception
	{
		ResourceBundle defaultRB = PMPApplicationResourcesUtil.getDefaultResourceBundle(true);
		String homeDirectory = PasstrixliteUtil.getSystemProperty("server.home");
		if(homeDirectory == null) {
			homeDirectory = PasstrixliteUtil.getSystemProperty("user.dir");
		}
		// When the home path ends in "bin", the path climbs one level, so "/opt/app/bin" resolves
		// to "/opt/app/bin/../conf/PassTrix/passtrix-data-i18n.xml", while "/opt/app" gives
		// "/opt/app/conf/PassTrix/passtrix-data-i18n.xml".
		DataObject i18nXmlData = Xml2DoConverter.transform(homeDirectory + (homeDirectory.endsWith("bin") ? File.separator + ".." : "") + File.separator + "conf" + File.separator + "PassTrix" + File.separator + "passtrix-data-i18n.xml");
		// Only keys listed in mspConfKeys are copied to organizations other than 1; every other
		// key exists once, under its bare name.
		List<String> mspConfKeysList = Arrays.asList(MSPConstants.mspConfKeys);
		HashMap<Long, Long[]> orgDetails = OrganizationUtil.getInstance().getOrganizationIdRange();
    	List<Long> orgIdsList = new ArrayList<Long>(orgDetails.keySet());
    	// Sorting puts the lowest ids first, so when 1 is the lowest id its bare key is handled
    	// before the loop can break on a key that is not per-organization.
    	Collections.sort(orgIdsList);
    	DataObject mapDO = PersistenceHandler.getNewDO();
        // The stored rows are read once, before the loop, and each derived key is checked against
        // this snapshot.
        DataObject oldMapDo = PersistenceHandler.getObjects("Ptrx_Configuration",null);
        DataObject oldMapDoClone=(DataObject)oldMapDo.clone();
		if(i18nXmlData != null && i18nXmlData.containsTable("Ptrx_Configuration"))
		{	
	    	Iterator itr = i18nXmlData.getRows("Ptrx_Configuration");
	    	while(itr.hasNext())
	    	{
	    		Row row = (Row)itr.next();
	    		String confKey = (String) row.get("CONFKEY");
	    		for(Long organizationId : orgIdsList) {
	    			String confOrgKey = null;
	    			// Organization 1 uses the key unchanged; for an MSP key "K" and organizations
	    			// [1, 5], the rows are "K" and "K_5".
	    			if(organizationId.equals(new Long("1"))){
	    				confOrgKey = confKey;
	    			}
	    			else if(mspConfKeysList.contains(confKey)){
	    				confOrgKey = confKey+"_"+organizationId;
	    			}
	    			else
	    				break;
	    			Row exisitingRow = oldMapDo.getRow("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confOrgKey, 0));
	        		// Keys added earlier in this run are only in mapDO, not in the snapshot, so a
	        		// key repeated in the XML would be added twice.
	        		if(exisitingRow == null)
	        		{
	        			String message = (String) row.get("CONFMESSAGE");
	        			// The XML holds a resource key in CONFMESSAGE; the stored message is its
	        			// translation from the default bundle, while CONFVALUE is copied as is.
	        			String translatedMessage = PMPApplicationResourcesUtil.getMsg(defaultRB,message,null);
							Row newRow = new Row("Ptrx_Configuration");
							newRow.set("CONFMESSAGE", translatedMessage); 
							newRow.set("CONFKEY", confOrgKey);
							newRow.set("CONFVALUE", row.get("CONFVALUE"));
                            mapDO.addRow(newRow);
	        		}
	    		}
	    	}
	        // All new rows go in one add call, and only when the XML has a Ptrx_Configuration
	        // table; otherwise nothing is written.
	        PersistenceHandler.persistence.add(mapDO);
	        PersistenceHandler.persistence.update(oldMapDoClone);
		}
	}


	public static void reAddMissingConfigurationFile(String fileName, String filePath)
	{
		reAddMissingConfigurationFile(fileName, filePath, null);
	}
	
	/**
	 * Restores the rows of one XML data file: fileName selects the ConfFile record whose generated
	 * values apply, filePath is the file that is parsed, and a null table list means every table
	 * in the file.
	 */
	public static void reAddMissingConfigurationFile(String fileName, String filePath, List<String> onlyTheseTables) {
		try {
			DataObject xmlDataDO = Xml2DoConverter.transform(filePath);
			((WritableDataObject) xmlDataDO).clearOperations();
			if(xmlDataDO.isEmpty()) {
				return;
			}
			if(onlyTheseTables == null) {
				onlyTheseTables = xmlDataDO.getTableNames();
			}
			// UVHValues is never restored as data; note that this removes it from the caller's own
			// list when one is passed in.
			onlyTheseTables.remove("UVHValues");
			// Maps each placeholder holder found in the file's UVHValues rows to its pattern
			// string, linking the file's placeholders to the patterns recorded in the database.
			Map<UniqueValueHolder, String> uvhPattern = new HashMap<UniqueValueHolder, String>();
			Iterator<Row> itrUVH = xmlDataDO.getRows("UVHValues");
			while(itrUVH.hasNext()) {
				Row rw = itrUVH.next();
				uvhPattern.put((UniqueValueHolder) rw.get("GENVALUES"), (String)(rw.get("PATTERN")));
			}
			Map<String, Long> generatedUVHValues = new HashMap<String, Long>();
			// Finds the FILEID of the ConfFile row whose URL matches fileName, so only values
			// generated for this file are used.
			SelectQuery subQuery = new SelectQueryImpl(Table.getTable("ConfFile"));
			subQuery.addSelectColumn(Column.getColumn("ConfFile", "FILEID"));
			subQuery.setCriteria(new Criteria(Column.getColumn("ConfFile", "URL"), fileName, 12));
	
			Criteria crit = null;
			// The table names are ORed together, then ANDed with the file id, giving the recorded
			// rows of any chosen table for this file.
			for(String tableName : onlyTheseTables) {
				Criteria singleCriteria = new Criteria(Column.getColumn("UVHValues", "TABLE_NAME"), tableName, 0, false);
				crit = crit != null ? crit.or(singleCriteria) : singleCriteria;
			}
			crit = crit.and(new Criteria(Column.getColumn("UVHValues", "FILEID"), new DerivedColumn("FILEID", subQuery), 0));
			SelectQuery uvhQ = new SelectQueryImpl(Table.getTable("UVHValues"));
			uvhQ.addSelectColumn(Column.getColumn("UVHValues", "*"));
			uvhQ.setCriteria(crit);
			DataObject uvhValues = PersistenceHandler.persistence.get(uvhQ);
			// Table name to column name to the values found for that column; the lists start empty
			// and are filled while the file rows are rewritten.
			Map<String, Map<String, List<Long>>> templatePresent = new HashMap<String, Map<String, List<Long>>>();
			if(uvhValues.containsTable("UVHValues")) {
				Iterator<Row> itr = uvhValues.getRows("UVHValues");
				while(itr.hasNext()) {
					Row rw = itr.next();
					generatedUVHValues.put((String) rw.get("PATTERN"), (Long) rw.get("GENVALUES"));
					String tableName = (String)rw.get("TABLE_NAME");
					Map<String, List<Long>> columnSet = templatePresent.getOrDefault(tableName, new HashMap<String, List<Long>>());
					String columnName = (String)rw.get("COLUMN_NAME"); 
					if(columnSet.get(columnName) == null) {
						columnSet.put(columnName, new ArrayList<Long>());
						templatePresent.put(tableName, columnSet);
					}
				}
			}
			// Maps a referenced column to the columns that point at it, built only from
			// single-column foreign keys of the chosen tables, so a generated key can be pushed
			// into the rows that refer to it.
			Map<ColumnDefinition, List<ColumnDefinition>> imReferencedBy = new HashMap<ColumnDefinition, List<ColumnDefinition>>();
			for(String tableName : onlyTheseTables) {
				TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
				List<ForeignKeyDefinition> foreignList = tableDefinition.getForeignKeyList();
				for(ForeignKeyDefinition foreign : foreignList) {
					List<String> child = foreign.getFkColumns();
					List<String> parent = foreign.getFkRefColumns();
					TableDefinition refDefinition = MetaDataUtil.getTableDefinitionByName(foreign.getMasterTableName());
					if(parent.size() <= 1 && child.size() <= 1) {
						List<ColumnDefinition> children = imReferencedBy.getOrDefault(refDefinition.getColumnDefinitionByName(parent.get(0)), new ArrayList<ColumnDefinition>());
						children.add(tableDefinition.getColumnDefinitionByName(child.get(0)));
						imReferencedBy.put(refDefinition.getColumnDefinitionByName(parent.get(0)), children);
					}
				}
			}
			
			DataObject allTableData = PersistenceHandler.persistence.constructDataObject();
			for(String tableName : onlyTheseTables) {
				TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
				SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
				query.addSelectColumn(Column.getColumn(tableName, "*"));
				Criteria selectCrit = null;
				Iterator<Row> itr = xmlDataDO.getRows(tableName);
				while(itr.hasNext()) {
					Row rw = itr.next();
					// For each placeholder column of this table, the row's holder is turned into a
					// pattern and then into the stored generated value; a holder with no recorded
					// value leaves the column unchanged.
					for(Map.Entry<String, List<Long>> columnName : templatePresent.getOrDefault(tableName, Collections.emptyMap()).entrySet()) {
						String colName = columnName.getKey().toUpperCase();
						UniqueValueHolder uvhString = (UniqueValueHolder)(rw.get(colName));
						Long generatedValue = generatedUVHValues.get(uvhPattern.get(uvhString));
						if(generatedValue != null) {
							List<ColumnDefinition> refDef = imReferencedBy.get(tableDefinition.getColumnDefinitionByName(colName));
							if(refDef != null) {
								for(ColumnDefinition def : refDef) {
									// Related rows are looked up through rw, so they are updated
									// while rw still holds its file value, before rw.set replaces
									// it.
									Iterator<Row> refRwItr = xmlDataDO.getRows(def.getTableName(), rw);
									while(refRwItr.hasNext()) {
										Row refRw = refRwItr.next();
										refRw.set(def.getColumnName(), generatedValue);
									}
								}
							}
							rw.set(colName, generatedValue);
							// Each generated value is kept so the table's database rows can be
							// selected by these values below.
							columnName.getValue().add(generatedValue);
						}
					}
				}
				for(Map.Entry<String, List<Long>> columnName : templatePresent.getOrDefault(tableName, Collections.emptyMap()).entrySet()) {
					List<Long> values = columnName.getValue();
					// If no column got a value, the file's rows are picked out by their primary key
					// below.
					if(values != null && !values.isEmpty()) {
						// One criterion per placeholder column matches any of its collected
						// values, and the criteria for different columns are ORed.
						Criteria criteria = new Criteria(Column.getColumn(tableName, columnName.getKey().toUpperCase()), values.toArray(new Long[0]), 8);
						selectCrit = selectCrit != null ? selectCrit.or(criteria) : criteria;
					}
				}
				// Each file row adds an AND of its primary-key columns, and the rows are ORed; a
				// table with no primary key and no generated values gets no criteria.
				if(selectCrit == null && tableDefinition.getPrimaryKey() != null) {
					Iterator<Row> fileRows = xmlDataDO.getRows(tableName);
					while(fileRows.hasNext()) {
						Row fileRow = fileRows.next();
						Criteria rowCrit = null;
						for(String pkColumn : tableDefinition.getPrimaryKey().getColumnList()) {
							Criteria pkCrit = new Criteria(Column.getColumn(tableName, pkColumn), fileRow.get(pkColumn), 0);
							rowCrit = rowCrit != null ? rowCrit.and(pkCrit) : pkCrit;
						}
						selectCrit = selectCrit != null ? selectCrit.or(rowCrit) : rowCrit;
					}
				}
				// With nothing to pick rows out by, no row of the table is fetched, so the diff
				// deletes none.
				if(selectCrit != null) {
					query.setCriteria(selectCrit);
					DataObject tableData = PersistenceHandler.persistence.get(query);
					allTableData.merge(tableData);
				}
			}
			
			// The diff holds the operations that turn the fetched database rows into the file's
			// rows, so rows missing from the database are inserted and changed ones are set back.
			DataObject diff = allTableData.diff(xmlDataDO);
			((WritableDataObject)diff).deleteRows("UVHValues", new Criteria(Column.getColumn("UVHValues", "UVHID"), null, 1));
			PersistenceHandler.persistence.update(diff);
		} catch (SAXException | IOException | DataAccessException | MetaDataException e) {
			e.printStackTrace();
		}
			
	}
	
}
