package com.adventnet.passtrix;
import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.util.StaticLists;
import com.adventnet.client.view.UserPersonalizationAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class UserDefinedFields{
	public static String UDFColumnsForPersonal(HttpServletRequest request, Integer colIndex, String viewName)throws Exception{

		String labelname_char1=null;
		String labelname_numeric1=null;
		String labelname_schar1=null;
		String labelname_date1=null;
		String labelname_file1=null;
		String UDF_CHAR=null;
		String message=null;
		SelectQuery query=getBaseQuery(viewName);
		DataObject dataObject=PersistenceHandler.persistence.get(query);
		Long cfgName=null;
		String displayName=null;
		String viewType=viewName.replace("View", "");
		// Non-built-in views are cut to the part before the first underscore when MSP is on
		// outside an MSP org thread. For example, "LinuxView_12" becomes "Linux_12" after the View
		// removal above, then "Linux". Such view names must therefore contain an underscore.
		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && (!"MailAccount".equals(viewType) && !"Banking".equals(viewType) && !"CreditCard".equals(viewType) && !"Contacts".equals(viewType))){
			viewType = viewType.substring(0,viewType.indexOf("_"));
		}
		String viewDisplayName = viewType;
		// Only this variant maps the two built-in view names to readable titles for the default
		// message.
		if (viewDisplayName.equals("MailAccount")) {
			viewDisplayName = "Web Accounts";
		} else if (viewDisplayName.equals("CreditCard")) {
			viewDisplayName = "Credit Cards";
		}
		message=I18NUserUtil.getMsg("java.UserDefinedFields.No_Custom_Fields_for_viewType",viewDisplayName);
		// Without any column configuration rows there is nothing to update, so the default message
		// is returned.
		if(dataObject.containsTable("ACColumnConfiguration")){
			cfgName=(Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		}else{

			return message;
		}	
		int i,j,k,l,m;
		int count=0;
		int ecount=0;

		for(i=1; i<=9; i++){
			labelname_char1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_char1 = request.getParameter("labelname_char"+i);
			UDF_CHAR = "UDF_CHAR"+i;
			displayName=getDisplayName(labelname_char1,UDF_CHAR,cfgName);
			// A non-blank label with no stored display name counts as a new field (ecount). A
			// stored name that differs from the label counts as a changed one (count). The
			// parameter must be present, since trim is called on it.
			if(!"".equals(labelname_char1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_char1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(j=1; j<=4; j++){
			labelname_numeric1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_numeric1 = request.getParameter("labelname_long"+j);
			UDF_CHAR = "UDF_LONG"+j;
			displayName=getDisplayName(labelname_numeric1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_numeric1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_numeric1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(k=1; k<=4; k++){
			labelname_date1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_date1 = request.getParameter("labelname_date"+k);
			UDF_CHAR = "UDF_DATE"+k;	
			displayName=getDisplayName(labelname_date1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_date1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_date1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(l=1; l<=3; l++){
			labelname_schar1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_schar1 = request.getParameter("labelname_schar"+l);
			UDF_CHAR = "UDF_SCHAR"+l;
			displayName=getDisplayName(labelname_schar1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_schar1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_schar1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		// File fields are only checked for views other than the four built-in ones and the
		// per-account detail views. This tests viewName, not the trimmed viewType.
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"Contacts".equals(viewName) && !"CreditCard".equals(viewName) && viewName.indexOf("UDFAccDetails_")==-1){// No I18N
			for(m=1; m<=4; m++){
				labelname_file1 = null;
				UDF_CHAR=null;
				displayName=null;

				labelname_file1 = request.getParameter("labelname_file"+m);
				UDF_CHAR = "UDF_FILE"+m;
				displayName=getDisplayName(labelname_file1,UDF_CHAR,cfgName);
				if(!"".equals(labelname_file1.trim()) && displayName==null){
					ecount=ecount+1;
				}else if(!labelname_file1.equals(displayName) && displayName!=null){
					count=count+1;
				}

			}
		}
		// The counts above are taken first, so they compare the request against the labels stored
		// before this call. Existing columns from colIndex are removed before the request's labels
		// are added again.
		deleteUDFColumns(colIndex,viewName);
		addNewUDFColumns(request,viewName);
		// New fields win over changed ones when choosing the message. With neither, the "no custom
		// fields" message set earlier is returned.
		if(ecount!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has",viewType);

		}else if(count!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType",viewType);
		}


		//ember changes 
		addEmberColumnConfigurationProperties(cfgName);

		return message;
	}
	/**
	 * Defaults isFromResource to true.
	 */
	public static String UDFColumns(HttpServletRequest request, Integer colIndex, String viewName)throws Exception{
		return UDFColumns( request,  colIndex,  viewName,true);
	}
	public static String UDFColumns(HttpServletRequest request, Integer colIndex, String viewName,boolean isFromResource)throws Exception{

		String labelname_char1=null;
		String labelname_numeric1=null;
		String labelname_schar1=null;
		String labelname_date1=null;
		String labelname_file1 = null;
		String UDF_CHAR =null;
		String message=null;
		SelectQuery query=getBaseQuery(viewName);
		DataObject dataObject=PersistenceHandler.persistence.get(query);
		Long cfgName=null;
		String displayName=null;
		String viewType=viewName.replace("View", "");
		// This trimming matches UDFColumnsForPersonal, but here the view name is shown as is, with
		// no renaming of MailAccount or CreditCard.
		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && (!"MailAccount".equals(viewType) && !"Banking".equals(viewType) && !"CreditCard".equals(viewType) && !"Contacts".equals(viewType))){
			viewType = viewType.substring(0,viewType.indexOf("_"));
		}
		String viewDisplayName = viewType;
		message=I18NUserUtil.getMsg("java.UserDefinedFields.No_Custom_Fields_for_viewType",viewDisplayName);
		if(dataObject.containsTable("ACColumnConfiguration")){
			cfgName=(Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		}else{

			return message;
		}	
		int i,j,k,l,m;
		int count=0;
		int ecount=0;

		for(i=1; i<=9; i++){
			labelname_char1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_char1 = request.getParameter("labelname_char"+i);
			UDF_CHAR = "UDF_CHAR"+i;
			displayName=getDisplayName(labelname_char1,UDF_CHAR,cfgName);
			// Counting matches UDFColumnsForPersonal. The slots are 9 char, 4 long, 4 date, 3
			// schar and, for other views, 4 file.
			if(!"".equals(labelname_char1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_char1.equals(displayName) && displayName!=null){
				count=count+1;
			}
		}
		for(j=1; j<=4; j++){
			labelname_numeric1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_numeric1 = request.getParameter("labelname_long"+j);
			UDF_CHAR = "UDF_LONG"+j;
			displayName=getDisplayName(labelname_numeric1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_numeric1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_numeric1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(k=1; k<=4; k++){
			labelname_date1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_date1 = request.getParameter("labelname_date"+k);
			UDF_CHAR = "UDF_DATE"+k;	
			displayName=getDisplayName(labelname_date1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_date1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_date1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(l=1; l<=3; l++){
			labelname_schar1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_schar1 = request.getParameter("labelname_schar"+l);
			UDF_CHAR = "UDF_SCHAR"+l;
			displayName=getDisplayName(labelname_schar1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_schar1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_schar1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"Contacts".equals(viewName) && !"CreditCard".equals(viewName) && viewName.indexOf("UDFAccDetails_")==-1){// No I18N
			for(m=1; m<=4; m++){
				labelname_file1 = null;
				UDF_CHAR=null;
				displayName=null;

				labelname_file1 = request.getParameter("labelname_file"+m);
				UDF_CHAR = "UDF_FILE"+m;
				displayName=getDisplayName(labelname_file1,UDF_CHAR,cfgName);
				if(!"".equals(labelname_file1.trim()) && displayName==null){
					ecount=ecount+1;
				}else if(!labelname_file1.equals(displayName) && displayName!=null){
					count=count+1;
				}

			}
		}
		// Unlike the personal variant, no columns are deleted here before adding.
		addNewUDFColumns(request,viewName,isFromResource);
		if(ecount!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has",viewType);

		}else if(count!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType",viewType);
		}

		//ember changes 
		addEmberColumnConfigurationProperties(cfgName);
		
		return message;
	}

	/**
	 * Returns labels keyed COLUMN_CHAR1-9, COLUMN_LONG1-4, COLUMN_SCHAR1-3 and COLUMN_DATE1-4,
	 * plus COLUMN_FILE1-4 for the two tables named below. userId stays null when the labels are
	 * not user-specific. If the table holds no rows, the map is empty.
	 */
	public static HashMap getCustomLabels(String tableName, boolean isUserSpecific, Long accId)throws Exception{
		HashMap valueHash = new HashMap();

		DataObject dataObject = PersistenceHandler.getTable(tableName);
		Long userId = null;
		if(isUserSpecific) {
			userId =PasstrixliteUtil.getUserId();
		}
		if(dataObject.containsTable(tableName)){
			int i;

			Row row1 = null;

			Criteria crit = null;
            
			for(i = 1;i <= 9;i++){
				crit=  createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_CHAR"+i,accId);
				// Each column name is expected to have a matching row.
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_CHAR"+i,row1.get("LABELNAME"));
			}
			for(i = 1;i <= 4;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_LONG"+i,accId);
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_LONG"+i,row1.get("LABELNAME"));
			}

			for(i = 1;i <= 3;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_SCHAR"+i,accId);		
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_SCHAR"+i,row1.get("LABELNAME"));
			}
			for(i = 1;i <= 4;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_DATE"+i,accId);
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_DATE"+i,row1.get("LABELNAME"));		
			}
            if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute")){// No I18N
            	for(i = 1;i <= 4;i++){
            		crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_FILE"+i,accId);//No I18N
            		row1 = dataObject.getRow(tableName,crit);
            		valueHash.put("COLUMN_FILE"+i,row1.get("LABELNAME"));//No I18N
            	}
            }
		}
		return valueHash;
	}

	/**
	 * Collects non-empty labels in char, long, date, schar order; file labels are not read. The
	 * array length equals the number kept, so two char labels and one date label give three
	 * entries.
	 */
	public static String[] getCustomLabelNames(HashMap<String,String> hm)throws Exception{
		String[] custLabelNameArray = null;
		ArrayList customLabelNames = new ArrayList();
		int i,j=0;
		String customLabel = null;

		for(i = 1;i <= 9;i++){
			customLabel = hm.get("labelname_char"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 4;i++){
			customLabel = hm.get("labelname_long"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 4;i++){
			customLabel = hm.get("labelname_date"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 3;i++){
			customLabel = hm.get("labelname_schar"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		custLabelNameArray = (String[]) customLabelNames.toArray(new String[j]);
		return custLabelNameArray;
	}

	/**
	 * Returns baseArray followed by appendArray, so {"a","b"} and {"c"} give {"a","b","c"}.
	 */
	public static String[] getAllFieldNames(String[] baseArray, String[] appendArray)throws Exception{
		ArrayList baseList = new ArrayList();
		int inc = 0;
		int arrayLen = baseArray.length;
		for(int i=0; i < baseArray.length; i++) {
			baseList.add(i, baseArray[i]);
		}
		inc = baseArray.length;
		for(String element : appendArray) {
			baseList.add(inc, element);
			inc=inc+1;
		}
		arrayLen = baseArray.length + appendArray.length;
		String[] allLabels= (String[])baseList.toArray(new String[arrayLen]);
		return allLabels;
	}

	/**
	 * Removes the personalization of each listed view for every account. A null or empty array
	 * deletes nothing.
	 */
	public static void clearUserPersonalization (String[] viewArr)throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("AaaAccount", (Criteria)null);
		if(dObj.containsTable("AaaAccount")){
			Row row;
			Long accountId;

			for (Iterator itr = dObj.getRows("AaaAccount"); itr.hasNext();) {
				row = (Row) itr.next();
				accountId=(Long)row.get("ACCOUNT_ID");
				if(viewArr != null && viewArr.length>0) {
					int len= viewArr.length;
					String viewName =null;
					for (int i=0; i < len; i++) {
						viewName = viewArr[i];					
						deletePersonalizeData(viewName,accountId);
					}
				}
			}
		}
	}
	/**
	 * Errors are printed and swallowed, so one failing view or account does not stop
	 * clearUserPersonalization.
	 */
	public static void deletePersonalizeData(String viewName, Long accountId)throws Exception{
		try{
			String pViewName = UserPersonalizationAPI.getPersonalizedViewName(viewName, accountId);
			DataObject dObj = PersistenceHandler.getObjects("ViewConfiguration", "VIEWNAME", pViewName);
			if(dObj.containsTable("ViewConfiguration")){
				Row viewConfigRow = dObj.getFirstRow("ViewConfiguration");
				DataObject dataObj = LookUpUtil.getPersistence().getForPersonalities(StaticLists.VIEWCONFIGURATIONPERS, StaticLists.VIEWCONFIGURATIONPERS, viewConfigRow);
				if(dataObj != null){
					ArrayList list = (ArrayList)dataObj.getTableNames();
					for(Iterator it = list.iterator(); it.hasNext(); ){
						String tableName = (String)it.next();
						// Every row of every personality table is marked for deletion, then
						// written in one update.
						dataObj.deleteRows(tableName,(Criteria)null);
					}
					PersistenceHandler.update(dataObj);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Adds the ORGNAME column to the user list view once; if it already exists, nothing changes.
	 * Errors are printed and swallowed.
	 */
	public static void updateUserListViewWithOrgName(){
		try{
			String viewName="ACViewUserList";		
			SelectQuery squery=getBaseQuery(viewName);
			DataObject dataObject =PersistenceHandler.persistence.get(squery);
			if(dataObject.containsTable("ACColumnConfiguration")){
				Row firstRow=dataObject.getFirstRow("ACColumnConfiguration");
				Object cfgName=firstRow.get("CONFIGNAME");
				Criteria crit = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "ORGNAME",QueryConstants.EQUAL);
				crit=crit.and(new Column("ACColumnConfiguration", "CONFIGNAME"),cfgName,QueryConstants.EQUAL);
				DataObject acColDo= PersistenceHandler.getObjects("ACColumnConfiguration", crit);
				if(!acColDo.containsTable("ACColumnConfiguration")){
					Criteria cri = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName.toString(), QueryConstants.EQUAL);
					int maxVal = MSPUtil.getMaxIntValueFromColumn("ACColumnConfiguration", "COLUMNINDEX", cri);
					// The column goes after the highest existing index, so a maximum of 7 gives 8.
					int colIndex = maxVal+1;
					Row newRow = new Row("ACColumnConfiguration");
					newRow.set("CONFIGNAME",cfgName);
					newRow.set("COLUMNINDEX",colIndex);
					newRow.set("COLUMNALIAS","ORGNAME"); // No I18N
					newRow.set("DISPLAYNAME","java.ReportUtil.Organization"); // No I18N
					newRow.set("VISIBLE",true);
					newRow.set("SORTENABLED",true);
					newRow.set("SEARCHENABLED",true);
					dataObject.addRow(newRow);
					PersistenceHandler.update(dataObject);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Removes the ORGNAME column from the user list view. The update runs even when no such row
	 * exists.
	 */
	public static void removeOrgNameFromUserListView(){
		try{
			SelectQuery squery=getBaseQuery("ACViewUserList");// No I18N
			Criteria cri = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "ORGNAME",QueryConstants.EQUAL);
			squery.setCriteria(cri);
			DataObject dataObj = PersistenceHandler.persistence.get(squery);
			if (dataObj.containsTable("ACColumnConfiguration")) {
				dataObj.deleteRows("ACColumnConfiguration", cri);
			}
			PersistenceHandler.update(dataObj);
			// Cleared after the update so the changed column set is read again.
			PMPUtils.clearCacheRepository();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void addResAddnlFileColumnData(Long resourceId,HashMap<String, InputStream> fileHash,Map<String,ByteArrayInputStream> byteArrayMap)throws Exception{
		// A null or empty map writes nothing.
		if(fileHash != null && !fileHash.isEmpty()){
			Criteria criteria = new Criteria(new Column("Ptrx_ResAddFileColumn","RESOURCEID"),resourceId,QueryConstants.EQUAL);//No I18N
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn",criteria);//No I18N

			String key = null;

			Criteria crit = null;
			Row row = null;
			InputStream inputStream = null;

			for(int i = 1; i <= 4; i++){
				key = "COLUMN_FILE"+i;
				crit = new Criteria(new Column("Ptrx_ResAddFileColumn","COLUMNNAME"),key,QueryConstants.EQUAL);//No I18N
				row = dataObj.getRow("Ptrx_ResAddFileColumn",crit);//No I18N
				inputStream = fileHash.get(key);
				if(row!= null && inputStream != null){
					// fileHash only decides which slots are written; the bytes come from
					// byteArrayMap, which must hold an entry for every key with a stream. An
					// existing row for the slot is updated, otherwise a new one is added. Slots
					// with no stream keep their stored file.
					row.set("FILEVALUE",byteArrayMap.get(key));//No I18N
					dataObj.updateRow(row);
					// Rewinds the stream to its mark, which is the start unless mark was called,
					// so the bytes can be read again when the rows are written at the end.
					byteArrayMap.get(key).reset();
				}else{
					if(inputStream != null){
						row = new Row("Ptrx_ResAddFileColumn");//No I18N
						row.set("RESOURCEID",resourceId);//No I18N
						row.set("COLUMNNAME",key);//No I18N
						row.set("FILEVALUE",byteArrayMap.get(key));//No I18N
						dataObj.addRow(row);
						byteArrayMap.get(key).reset();
					}
				}
			}
			// All four slots go to the store in one update.
			PersistenceHandler.update(dataObj);
		}
	}
}
