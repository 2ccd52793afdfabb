package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class UserDefinedFields {
  
 private static Logger log = Logger.getLogger(UserDefinedFields.class.getName());
  
  /**
   * Maps each user-defined column name, e.g. "COLUMN_CHAR3", to its non-empty LABELNAME; slots
   * whose label is null or empty are left out. The map is empty when the table has no rows.
   */
  public static ConcurrentHashMap<String, String> getCustomFieldUserDefinedColumnName(String tableName, boolean isUserSpecific,Long accId) throws Exception {
    ConcurrentHashMap<String, String> colName = new ConcurrentHashMap<String, String>();
    DataObject dataObject = null;
    // Stays null unless isUserSpecific, and is passed on to createCriteria either way.
    Long userId = null;
    if(isUserSpecific){
      userId =PasstrixliteUtil.getUserId();     
      Criteria userCri = new Criteria(new Column(tableName, "USERID"), userId, 0);
      dataObject = PersistenceHandler.getObjects(tableName, userCri);  
      }else{
        dataObject = PersistenceHandler.getTable(tableName);
      }
    String temp = null;
    Criteria crit;
    if (dataObject.containsTable(tableName)) {
      // The slot counts are fixed per kind: 9 CHAR, 4 LONG, 3 SCHAR and 4 DATE, so a full set
      // gives at most 20 entries.
      for (int i = 1; i <= 9; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_CHAR" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit);
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_CHAR" + i, temp);
        }
      }
      for (int i = 1; i <= 4; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_LONG" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit);
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_LONG" + i, temp);
        }
      }
      for (int i = 1; i <= 3; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_SCHAR" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit); 
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_SCHAR" + i, temp);
        }
      }
      for (int i = 1; i <= 4; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_DATE" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit); 
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_DATE" + i, temp);
        }
      }
      // FILE slots are read only for these two tables; for any other table no COLUMN_FILE key is
      // ever added.
      if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute"))  {
        for (int i = 1; i <= 4; i++) {
          crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_FILE" + i, accId);
          Row row1 = dataObject.getRow(tableName, crit);
          temp = (String) row1.get("LABELNAME");
          if (temp != null && !temp.equals("")) {
            colName.put("COLUMN_FILE" + i, temp);
          }
        }
      }
    }
    return colName;
  }
  
  /**
   * Returns true as soon as one matching account attribute row has a non-empty label, and false
   * when there are none.
   */
  public static boolean isAccountCustomFileConfigured()  throws Exception
  {
    boolean isConfigured = false;
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
    {
      Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext() ) 
      {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName !=null && !"".equals(labelName))
        {
          isConfigured = true;
          break;
        }
      }
    }
    return isConfigured;
  }
  
  /**
   * Does nothing when getOsIds returns null, even though osIds is not used after that check.
   */
  public static void deleteLabelMapsAdditionalResourceFileFields() throws Exception
  {
	  ArrayList osIds = PersistenceHandler.getOsIds();
	  if(osIds == null ) {
		  return;
	  }
	  
		Criteria criteria = new Criteria(new Column("Ptrx_ResCustAtri", "COLUMNNAME"), "COLUMN_FILE", 10);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", criteria);
		String labelName = null;
		if (dataObj.containsTable("Ptrx_ResCustAtri")) 
		{
			Iterator rows = dataObj.getRows("Ptrx_ResCustAtri");
			Row row = null;
			while (rows.hasNext()) 
			{
				row = (Row) rows.next();
				labelName = (String)row.get("LABELNAME");
				if((labelName !=null && !"".equals(labelName)))
				{
					// The "PMP__RES__" prefix must match the one disableResAddnlFileFields writes,
					// or the map rows it added will not be deleted.
					labelName = "PMP__RES__"+labelName;
					Criteria delCriteria = new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), labelName, 0);
					PersistenceHandler.delete(delCriteria);
				}

			}
		}
  }
  
  
  public static void deleteLabelMapsAdditionalAccountFileFields() throws Exception
  {
	  ArrayList osIds = PersistenceHandler.getOsIds();
	  if(osIds == null ) {
		  return;
	  }
	  
		Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
		String labelName = null;
		if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
		{
			Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
			Row row = null;
			while (rows.hasNext()) 
			{
				row = (Row) rows.next();
				labelName = (String)row.get("LABELNAME");
				if((labelName !=null && !"".equals(labelName)))
				{
					// The "PMP__ACC__" prefix must match the one disableAccAddnlFileFields writes,
					// or the map rows it added will not be deleted.
					labelName = "PMP__ACC__"+labelName;
					Criteria delCriteria = new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), labelName, 0);
					PersistenceHandler.delete(delCriteria);
				}

			}
		}
  }
  
  public static void disableResAddnlFileFields() throws Exception
  {
    ArrayList osIds = PersistenceHandler.getOsIds();
    if(osIds == null)
    {
      return;
    }
    int size = osIds.size();
    Criteria criteria = new Criteria(new Column("Ptrx_ResCustAtri", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", criteria);
    // The whole map table is loaded with no criteria, so findRow below can see every pair that is
    // already stored.
    DataObject typeLabelObj = PersistenceHandler.getObjects("Ptrx_TypeLabelMap",(Criteria)null);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_ResCustAtri")) {
      Iterator rows = dataObj.getRows("Ptrx_ResCustAtri");
      Row row = null;
      while (rows.hasNext()) {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName ==null ||"".equals(labelName))
        {
          continue;
        }
        labelName = "PMP__RES__"+labelName;
        // Adds one (OSID, LABELNAME) pair per OS id. With 2 labels and 3 OS ids that is up to 6
        // new rows; pairs that already exist are skipped, so running this again adds no
        // duplicates.
        for(int i=0;i<size;i++)
        {
          Long osId = (Long)osIds.get(i);
          Row r = new Row("Ptrx_TypeLabelMap");
          r.set("OSID", osId);
          r.set("LABELNAME", labelName);
          if(typeLabelObj.findRow(r) == null)
          {
            typeLabelObj.addRow(r);
          }
        }
      }
    }
    // A single update writes every added row, even when the attribute table had no matching rows.
    PersistenceHandler.update(typeLabelObj);
  }
  public static void disableAccAddnlFileFields() throws Exception
  {
    ArrayList osIds = PersistenceHandler.getOsIds();
    if(osIds == null)
    {
      return;
    }
    int size = osIds.size();
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    // The whole map table is loaded with no criteria, so findRow below can see every pair that is
    // already stored.
    DataObject typeLabelObj = PersistenceHandler.getObjects("Ptrx_TypeLabelMap",(Criteria)null);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) {
      Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext()) {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName ==null ||"".equals(labelName))
        {
          continue;
        }
        labelName = "PMP__ACC__"+labelName;
        // Adds one (OSID, LABELNAME) pair per OS id. Pairs that already exist are skipped, so
        // running this again adds no duplicates.
        for(int i=0;i<size;i++)
        {
          Long osId = (Long)osIds.get(i);
          Row r = new Row("Ptrx_TypeLabelMap");
          r.set("OSID", osId);
          r.set("LABELNAME", labelName);
          if(typeLabelObj.findRow(r) == null)
          {
            typeLabelObj.addRow(r);
          }
        }
      }
    }
    PersistenceHandler.update(typeLabelObj);
  }
  
  
 
  public static ArrayList<String> getAccFileNotConfiguredList()  throws Exception
  {
    ArrayList<String> resTypeList = new ArrayList<String>();
    ArrayList<String> addnlColumnList = new ArrayList<String>();
    
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
    {
      Iterator<Row> rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext() ) 
      {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName !=null && !"".equals(labelName))
        {
          // Carries the same "PMP__ACC__" prefix that the map rows are stored under, so the
          // subquery can match them.
          addnlColumnList.add("PMP__ACC__"+labelName);
        }
      }
    }
    
    SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
    query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
     
    // With no labelled file columns the query has no criteria and returns every OPERATINGSYSTEM
    // row.
    if(!addnlColumnList.isEmpty())
    {
      SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Ptrx_TypeLabelMap"));
      subQuery.addSelectColumn(Column.getColumn("Ptrx_TypeLabelMap", "OSID").distinct());
      subQuery.setCriteria(new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), addnlColumnList.toArray(), 8));
      // Filters systems by the OSIDs that the subquery finds mapped to any of the prefixed labels.
      query.setCriteria(new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), new DerivedColumn("OSID", subQuery), 9));
    }
    try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query))
    {
      while(dataSet.next())
      {
        resTypeList.add(dataSet.getString("OPERATINGSYSTEM"));
      }
    }
    catch(Exception exception)
    {
      log.log(Level.INFO, exception.getMessage());
    }
    return resTypeList;
  }
  /*Returns true when the number of type-label map rows differs from the number of additional columns*/
  private static boolean checkTypeLabelMap(DataObject dObj,ArrayList<String> addnlColumnList) throws Exception
  {
    int size = addnlColumnList.size();
    int count = 0;
    Iterator<Row> rows = dObj.getRows("Ptrx_TypeLabelMap");
    while(rows.hasNext())
    {
      rows.next();
      count++;
    }
    if(size == count)
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  /**
   * VIEWCOLS holds the column keys and DISPCOLS the matching labels. Both arrays are built in
   * step, so index i in one always pairs with index i in the other.
   */
  public static HashMap getViewColumns(HttpServletRequest request) throws Exception{
    ArrayList viewList = new ArrayList();
    ArrayList dispList = new ArrayList();
    
    viewList.add(I18NUserUtil.getMsg("pmp.acd.Favourite_Passwords"));
    dispList.add("IS_FAVOURITE");
    
    viewList.add(I18NUserUtil.getMsg("mc.components.filter.Edit"));
    dispList.add("EDIT");
    
    // Blank or whitespace-only parameters are skipped. For example, with only labelname_char2 and
    // labelname_date1 set, VIEWCOLS is IS_FAVOURITE, EDIT, UDF_CHAR2, UDF_DATE1, TAGS.
    for (int i = 1; i <= 9; i++) {
      String str = (String)request.getParameter("labelname_char" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_CHAR"+i);
      }
    }
    for (int i = 1; i <= 4; i++) {
      String str = (String)request.getParameter("labelname_long" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_LONG"+i);
      }
    }
    for (int i = 1; i <= 3; i++) {
      String str =(String)request.getParameter("labelname_schar" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_SCHAR"+i);
      }
    }
    for (int i = 1; i <= 4; i++) {
      String str = (String)request.getParameter("labelname_date" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_DATE"+i);
      }
    }
     
    // TAGS is always the last column, after the user-defined ones.
    viewList.add(I18NUserUtil.getMsg("java.ChartController.Tags"));
    dispList.add("TAGS");
    
    HashMap hash = new HashMap();
    hash.put("VIEWCOLS", dispList.toArray(new String[0]));
    hash.put("DISPCOLS", viewList.toArray(new String[0]));
    
    return hash;
  }
  
  public static HashMap<String,String[]> getPersonalCustomCategoryViewColumns(Long udfAccountId) throws Exception
  {
    ArrayList<String> viewList = new ArrayList<String>();
    ArrayList<String> dispList = new ArrayList<String>();

    viewList.add(I18NUserUtil.getMsg("pmp.acd.Favourite_Passwords"));
    dispList.add("IS_FAVOURITE");

    viewList.add(I18NUserUtil.getMsg("mc.components.filter.Edit"));
    dispList.add("EDIT");
    
    Criteria crit = new Criteria(new Column("Ptrx_UDFAccCustAtri", "UDFACCOUNTID"),udfAccountId,0);
    DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccCustAtri",crit);
    if(dObj.containsTable("Ptrx_UDFAccCustAtri"))
    {
      Iterator<?> iter = dObj.getRows("Ptrx_UDFAccCustAtri");
      while(iter.hasNext())
      {
        String labelName = null;
        Row r = (Row) iter.next();
        String customFieldName = null;
        labelName = (String) r.get("LABELNAME");
        if (labelName != null && !labelName.trim().equals(""))
        {
          customFieldName = (String)r.get("COLUMNNAME");
          String dispName = null;
          // Only the last character is taken as the slot number, so "COLUMN_CHAR3" maps to
          // "UDF_CHAR3". This holds only for single-digit slots.
          char val = customFieldName.charAt(customFieldName.length() - 1);
          if(customFieldName.startsWith("COLUMN_CHAR"))
          {
            dispName = "UDF_CHAR"+val;
          }
          if(customFieldName.startsWith("COLUMN_LONG"))
          {
            dispName = "UDF_LONG"+val;
          }
          // "COLUMN_SCHAR" does not start with "COLUMN_CHAR", so the CHAR and SCHAR checks never
          // both match.
          if(customFieldName.startsWith("COLUMN_SCHAR"))
          {
            dispName = "UDF_SCHAR"+val;
          }
          if(customFieldName.startsWith("COLUMN_DATE"))
          {
            dispName = "UDF_DATE"+val;
          }
          viewList.add(labelName);
          dispList.add(dispName);
        }
      }
    }
    viewList.add(I18NUserUtil.getMsg("java.ChartController.Tags"));
    dispList.add("TAGS");

    HashMap<String,String[]> hash = new HashMap<String,String[]>();
    hash.put("VIEWCOLS", dispList.toArray(new String[0]));
    hash.put("DISPCOLS", viewList.toArray(new String[0]));
    return hash;
  }

  /**
   * Returns the LABELNAME of the last matching row, or null when nothing matches.
   */
  public static String getCFValue(String labelName_char1, Long userId, Long accountId, String tablename, boolean isUserSpecific) throws Exception{
    String CFValue = null;
    Criteria criteria = null;
    criteria = new Criteria(new Column(tablename,"COLUMNNAME"),labelName_char1,0);
    // userId narrows the match only when isUserSpecific; otherwise it is ignored.
    if(isUserSpecific){
      criteria = criteria.and(new Criteria(new Column(tablename,"USERID"),userId,0));
    }
    if(accountId != null){
    criteria = criteria.and(new Criteria(new Column(tablename,"UDFACCOUNTID"),accountId,0));
    }
    DataObject udfDO = PersistenceHandler.getObjects(tablename,criteria);
    Iterator it = udfDO.getRows(tablename);
    while(it.hasNext()){
      Row rw = (Row) it.next();
      CFValue = (String) rw.get("LABELNAME");
    }
    return CFValue;
  }
  public static void updateCustomFieldTable(String tableName, HttpServletRequest requestMap, boolean isUserSpecific) throws Exception
  {
    // Same as the four-argument form with isResourceAccount set to false.
    updateCustomFieldTable(tableName,requestMap,isUserSpecific,false);
  }
  public static void updateCustomFieldTable(String tableName, HttpServletRequest requestMap, boolean isUserSpecific, boolean isResourceAccount) throws Exception
  {    
    // Both branches pass null as the last argument.
    if(isResourceAccount)
    {
      updateCustomFieldTableForResourceAccount(tableName, requestMap, isUserSpecific, null);
    }
    else{
      updateCustomFieldTable(tableName, requestMap, isUserSpecific, null);
    }
  }
}
