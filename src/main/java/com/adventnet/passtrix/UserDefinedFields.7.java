package com.adventnet.passtrix;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class UserDefinedFields {
	
	private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, boolean isRA, boolean isSearchEnabled) throws Exception
	{
		Row row= new Row("ACColumnConfiguration");
		row.set("CONFIGNAME",cfgName);
		row.set("COLUMNINDEX",colIndex);
		row.set("COLUMNALIAS",columnalias);
		
		if(columnalias.equals("IS_FAVOURITE")){
			row.set("MENUID","IsFavouriteMenu");
		}
		else if(columnalias.equals("PASS")){
			row.set("MENUID","PassMenu");
		}
		else if((columnalias.indexOf("UDF_SCHAR")!=-1) || (columnalias.indexOf("A18")!=-1) || (columnalias.indexOf("A19")!=-1) || (columnalias.indexOf("A20")!=-1) || (columnalias.indexOf("C18")!=-1) ||
												(columnalias.indexOf("C19")!=-1) || (columnalias.indexOf("C20")!=-1))
		{
			row.set("MENUID","UDFSCharMenu");
		}
		else if(columnalias.indexOf("UDF_CHAR")!=-1){
			row.set("MENUID","UDFCharMenu");
		}

		row.set("DISPLAYNAME",labelName);
		row.set("VISIBLE",new Boolean(true));
		row.set("TRANSFORMER","com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
		
		// SCHAR-group columns are never sortable or searchable, whatever the caller passed.
		if((columnalias.indexOf("UDF_SCHAR")>-1) || (columnalias.indexOf("A18")>-1) || (columnalias.indexOf("A19")>-1) || (columnalias.indexOf("A20")>-1) || (columnalias.indexOf("C18")>-1) ||
										(columnalias.indexOf("C19")>-1) || (columnalias.indexOf("C20")>-1))
		{
			isSearchEnabled = false;
			row.set("SORTENABLED",Boolean.FALSE);
		}
		else
		{
			// For any alias outside the SCHAR group, this replaces the MENUID chosen above with
			// CopyMenu, so of the earlier menu choices only UDFSCharMenu stays on the row.
			row.set("MENUID","CopyMenu");
			row.set("ICON","add_copy_icon");
			row.set("SORTENABLED",Boolean.TRUE);
		}
		// Date columns are never searchable. The format renders a date such as "Mar 5, 2021".
		if(columnalias.indexOf("UDF_DATE")!=-1 || columnalias.indexOf("C14")!=-1 || columnalias.indexOf("C15")!=-1 || columnalias.indexOf("C16")!=-1 || columnalias.indexOf("C17")!=-1 ||
										columnalias.indexOf("A14")!=-1 || columnalias.indexOf("A15")!=-1 || columnalias.indexOf("A16")!=-1 || columnalias.indexOf("A17")!=-1)
		{
			row.set("SEARCHENABLED",Boolean.valueOf(false));
			row.set("DATE_FORMAT","MMM d, yyyy");
		}
		else
		{
			row.set("SEARCHENABLED",Boolean.valueOf(isSearchEnabled));
		}

		row.set("TRIM_MSG_LINK", "defaultTrimmedMessageDisplayer");
		return row;
	}
		
	private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, String viewName) throws Exception
	{
		boolean isRA = false;
		boolean isSearchEnabled = true;
		boolean isSortEnabled = true;
		// viewName must not be null. The four named views and any view starting with
		// UDFAccDetails_ get columns with neither search nor sort.
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"CreditCard".equals(viewName) && !"Contacts".equals(viewName) && !viewName.startsWith("UDFAccDetails_")){
			return addRowToACColumnConfiguration(columnalias, labelName, cfgName, colIndex, isRA , isSearchEnabled);
		}
		else{
			isSearchEnabled = false;
			isSortEnabled = false;
			return addRowToACColumnConfiguration(columnalias, labelName, cfgName, colIndex, isRA , isSearchEnabled , isSortEnabled);
		}
	}
	
	
	public static void UpdateACColumnConfigurationSearchAndSort(Long cfgName ,String[] skipcolumnalias, String isSortEnabled, String isSearchEnabled) throws Exception {
		// A null or non-positive configuration id is a no-op. So is a call where both flags are
		// null or empty.
		if(cfgName == null || cfgName <= 0)
			return;

		boolean search = false, sort = false, noOperation = true;

		if(isSearchEnabled != null && !isSearchEnabled.equals("")) {
			search = Boolean.parseBoolean(isSearchEnabled);
			noOperation = false;
		}

		if(isSortEnabled != null && !isSortEnabled.equals("")) {
			sort = Boolean.parseBoolean(isSortEnabled);
			noOperation = false;
		}

		if(noOperation)
			return;

		Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);

		// skipcolumnalias must not be null. An empty array adds no alias condition, so every
		// column of the configuration is updated.
		if(skipcolumnalias.length > 0) {
			criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), skipcolumnalias, 9));
		}

		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
		updateQuery.setCriteria(criteria);

		// Both columns are always written, so a flag passed as null or empty is stored as false
		// whenever the other flag was given.
		updateQuery.setUpdateColumn("SEARCHENABLED", search);
		updateQuery.setUpdateColumn("SORTENABLED", sort);

		PersistenceHandler.persistence.update(updateQuery);
	}

	public static void UpdateACColumnConfigurationCSSAndHeaderInvisible(Long cfgName, String columnalias, String cssClass, boolean isHeaderVisible) throws Exception {
		if(cfgName == null || cfgName <= 0)
			return;

		Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);
		criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), columnalias, 0));

		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
		updateQuery.setCriteria(criteria);

		// A null cssClass leaves CSSCLASS as stored. Header visibility is always written.
		if(cssClass != null) {
			updateQuery.setUpdateColumn("CSSCLASS", cssClass);
		}

		updateQuery.setUpdateColumn("ISHEADERVISIBLE", isHeaderVisible);

		PersistenceHandler.persistence.update(updateQuery);		
	}

	public static void UpdateACTableViewConfiguration(String viewName, String columnName, String order, String emptyTableMessage) throws Exception {

		Table baseTable     = new Table("ViewConfiguration");
		SelectQuery query   = new SelectQueryImpl(baseTable);
		Column col1         = new Column("ViewConfiguration", "*");
		Column col2         = new Column("ACTableViewConfig", "*");

		query.addSelectColumn(col1);
		query.addSelectColumn(col2);

		Join vUVCJoin=new Join ("ViewConfiguration","ACTableViewConfig",new String[] {"VIEWNAME_NO"},new String[] {"NAME"},2);
		query.addJoin(vUVCJoin);

		Criteria crit=new Criteria ( new Column ("ViewConfiguration","VIEWNAME"),viewName,0);                                                
		query.setCriteria(crit);

		DataObject dObj = PersistenceHandler.persistence.get(query);
		// Only the first matching ACTableViewConfig row is changed. If there is none, nothing is
		// written.
		if(dObj.containsTable("ACTableViewConfig")) {
			Row r = dObj.getFirstRow("ACTableViewConfig");
			r.set("SORTCOLUMN", columnName);
			r.set("SORTORDER", order);
			r.set("EMPTY_TABLE_MESSAGE", emptyTableMessage);

			dObj.updateRow(r);
			PersistenceHandler.persistence.update(dObj);

		}
	}

	public static Integer getExactLastColumnIndexSkippingResourceAccountAdditionalFields(DataObject dataObject, Long configName) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			int maxIndex = 0;

			Iterator it = dataObject.getRows("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), configName, 0));

			while(it.hasNext()) {
				int currIndex = ((Integer) ((Row)it.next()).get("COLUMNINDEX")).intValue();

				// indexes from 30 on belong to resource account additional fields
				if( currIndex < 30 && currIndex > maxIndex)
					maxIndex = currIndex;
			}
			return new Integer(maxIndex);
		}
		else
			return new Integer(30);

	}

	private static Integer getExactLastColumnIndexForResourceAccountAdditionalFields(DataObject dataObject, Long configName) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			int maxIndex = 0;

			Iterator it = dataObject.getRows("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), configName, 0));

			while(it.hasNext()) {
				int currIndex = ((Integer) ((Row)it.next()).get("COLUMNINDEX")).intValue();

				if(currIndex > maxIndex )
					maxIndex = currIndex;
			}
			// The result never drops below 30. Indexes 5 and 12 give 30, and 31 and 33 give 33.
			return new Integer((maxIndex > 30) ? maxIndex : 30 );
		}
		else
			return new Integer(30);

	}

	private static Integer getLastColumnIndex(DataObject dataObject) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			Iterator it = dataObject.getRows("ACColumnConfiguration");
			TreeSet sortedSet = new TreeSet();

			while(it.hasNext()) {
				sortedSet.add(((Row)it.next()).get("COLUMNINDEX"));
			}

			// Takes the highest index over all configurations in the object, plus one. Indexes 0,
			// 4 and 7 give 8. A null COLUMNINDEX fails inside the TreeSet.
			return new Integer(((Integer)sortedSet.last()).intValue() + 1);
		}
		else
			return new Integer(0);
	}


	public static void createCustomFieldsValue(Long userId, String table) throws Exception{

			DataObject dataObj = PersistenceHandler.getTable(table);
		Row r = null;
			for(int i=1; i<=9 ; i++)
			{			
			Row row= new Row(table);
			if(userId!=null)
			{	
			row.set("USERID",userId);}
			row.set("COLUMNNAME","COLUMN_CHAR"+i);
			// The lookup matches on USERID and COLUMNNAME, so a second run adds no duplicate
			// names.
			r = dataObj.getRow(table, row);
			if(r==null)
				{
				dataObj.addRow(row);
				}	
			
		}
		
		for(int i=1; i<=4 ; i++)
		{			
		Row row= new Row(table);
		if(userId!=null)
		{	
		row.set("USERID",userId);}
		row.set("COLUMNNAME","COLUMN_LONG"+i);
		r = dataObj.getRow(table, row);
		if(r==null){
		dataObj.addRow(row);	
		}				
		}
		    for(int i=1; i<=3 ; i++)
			{			
		    Row row= new Row(table);
			if(userId!=null)
			   {	
			     row.set("USERID",userId);
			   }
			row.set("COLUMNNAME","COLUMN_SCHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
			dataObj.addRow(row);
			}			
		}
		
		for(int i=1; i<=4 ; i++)
		{			
		Row row= new Row(table);
		if(userId!=null)
		{	
		row.set("USERID",userId);}
		row.set("COLUMNNAME","COLUMN_DATE"+i);
		r = dataObj.getRow(table, row);
		if(r==null)
		{
		dataObj.addRow(row);}					
		}
		
		// FILE columns are created only for the rows without a user.
		if(userId==null){
			for(int i=1; i<=4 ; i++)
			{			
			Row row= new Row(table);
					row.set("COLUMNNAME","COLUMN_FILE"+i);
			r = dataObj.getRow(table, row);
			if(r==null){
			dataObj.addRow(row);
			}				
			}
		}
			PersistenceHandler.update(dataObj);

		}

	public static void createCustomFieldsValue(Long userId, Long accId, String table) throws Exception{
		Row r = null;
		// A fresh object is used, so the duplicate check below only sees rows added in this call.
		// All twenty rows are always added, and no FILE rows.
		DataObject dataObj = PersistenceHandler.getNewDO();
		for(int i=1; i<=9 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_CHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}	

		}

		for(int i=1; i<=4 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_LONG"+i);
			r = dataObj.getRow(table, row);
			if(r==null){
				dataObj.addRow(row);	
			}				
		}
		for(int i=1; i<=3 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_SCHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}			
		}

		for(int i=1; i<=4 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_DATE"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}					
		}
		PersistenceHandler.update(dataObj);
	}

	public static HashMap getAssociatedPropertyHash(TransformerContext context){
		HashMap hash = new HashMap();

		for(int i=1; i<=9 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_CHAR"+i);
			// Blank values are left out. Kept values go in untrimmed. The counts 9, 4, 3 and 4
			// match the column rows created above.
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_CHAR"+i , str);	
			}

		}

		for(int i=1; i<=4 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_LONG"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_LONG"+i , str);	
			}				
		}
		for(int i=1; i<=3 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_SCHAR"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_SCHAR"+i , str);	
			}		
		}
		for(int i=1; i<=4 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_DATE"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_DATE"+i , str);
			}				
		}
		return hash;
	}

	public static Long getTime(String date){
		Long stamp = null;
		if(date!=null && !date.equals(""))
		{
			StringTokenizer st = new StringTokenizer(date,"/");
		    String month = st.nextToken();
			String day = st.nextToken();
			String year = st.nextToken();
	
			// The calendar keeps the current time of day and the default time zone, so two calls
			// for the same date can return different millis.
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the minus one. Input "03/15/2021" gives March
			// 15, 2021. Fewer than three tokens throws NoSuchElementException, and non-digits
			// throw NumberFormatException.
			cal.set(new Integer(year).intValue(), new Integer(month).intValue()-1, new Integer(day).intValue());
			long millis = cal.getTimeInMillis();

			stamp = new Long(millis);
		}
	
		return stamp;
	}

	public static String getDateString(Timestamp stamp){
		String str = null;
		if(stamp!=null)
		{
		// Uses the deprecated Date getters, so months are zero-based and years count from 1900.
		// Month index 2, day 5 and year 121 give "03/05/2021", the same format getTime reads.
		int month = stamp.getMonth();
		int day = stamp.getDate();
		int year = stamp.getYear();
		month++;
		year+=1900;
		
		if(month<=9){
			str = "0"+month+"/";
		}
		else{
			str = month+"/";
		}
		if(day<=9){
			str = str+"0"+day+"/";
		}
		else{
			str = str+day+"/";
		}
		str = str+year;
		}
		return str;
	}

	public static HashMap getHashFromArray(String[] resCustLabel, String[] accCustLabel, String[] resCustValue, String[] accCustValue){
		HashMap toRetHash = new HashMap();
		// Each value array must be at least as long as its label array. The prefixes keep equal
		// labels from the two sides apart. Null labels are skipped, and a later duplicate label
		// overwrites an earlier one.
		for(int i=0; i<resCustLabel.length; i++){
			if(resCustLabel[i] != null){
				toRetHash.put("RES_"+resCustLabel[i], resCustValue[i]);
			}
		}
		for(int i=0; i<accCustLabel.length; i++){
			if(accCustLabel[i] != null){
				toRetHash.put("ACC_"+accCustLabel[i], accCustValue[i]);
			}
		}
		return toRetHash;
	}

	/**
	 * The match is case-sensitive. Inputs like "char1" map to "COLUMN_CHAR1". An unknown name
	 * returns null, and a null input throws NullPointerException.
	 */
	public static String getColumnName(String col1){
		String columnName = null;
		for(int i=1; i<=9; i++)
		{
		if(col1.equals("char"+i))
	    {
	      return "COLUMN_CHAR"+i;
	    }
		}

			for(int i=1; i<=4; i++)
			{
			if(col1.equals("long"+i))
			{
			 return "COLUMN_LONG"+i;
			}
			}

				for(int i=1; i<=3; i++)
				{
			   if(col1.equals("schar"+i))
			   {
			   return "COLUMN_SCHAR"+i;
			   }
				}

				for(int i=1; i<=4; i++)
				{
			  if(col1.equals("date"+i))
			  {
			   return "COLUMN_DATE"+i;
			  }
				}
				return columnName;
	}

	public static void createUDFAccounts(Long userId) throws Exception{
		DataObject dataObj = PersistenceHandler.getNewDO();

		// There is no existence check, so every call adds four more rows. ACCNAME is localized,
		// while ENGNAME stays fixed English.
		Row row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts"));
		row.set("ENGNAME", "Web Accounts");
		dataObj.addRow(row);

		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking"));
		row.set("ENGNAME", "Banking");
		dataObj.addRow(row);
		
		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards"));
		row.set("ENGNAME", "Credit Cards");
		dataObj.addRow(row);

		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts"));
		row.set("ENGNAME", "Contacts");
		dataObj.addRow(row);

		PersistenceHandler.update(dataObj);
	}

	public static String getDisplayName(String labelName_char1, String UDF_CHAR, Long cfgName) throws Exception{
		String displayName=null ;

				Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);
				criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), UDF_CHAR, 0));

				DataObject udfDO = PersistenceHandler.getObjects("ACColumnConfiguration", criteria);
				// If several rows match, the last one iterated wins. With no match the result is
				// null.
				for(Iterator it = udfDO.getRows("ACColumnConfiguration"); it.hasNext();){
					Row rw = (Row)it.next();
						displayName = (String)rw.get("DISPLAYNAME");
				}
		return displayName;

	}


}
