package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;

public class UserDefinedFields {
	 /**
	  * Adds one ACColumnConfiguration row for each non-blank label posted as labelname_char1-9,
	  * labelname_long1-4, labelname_date1-4, labelname_schar1-3 and labelname_file1-4.
	  * isFromResource picks the resource (C) or account (A) alias scheme.
	  */
	 public static void addNewUDFColumns(HttpServletRequest request, String viewName, boolean isFromResource) throws Exception{
		 SelectQuery query = getBaseQuery(viewName);
		 DataObject dataObject = PersistenceHandler.persistence.get(query);

		 // If the view has no column configuration, no rows are added. The update and the cache
		 // clear below still run.
		 if(dataObject.containsTable("ACColumnConfiguration")){

			 // Every ACColumnConfiguration row in this DataObject is reached through the view's
			 // COLUMNCONFIGLIST, so the first row's CONFIGNAME is used for all new rows.
			 Long cfgName = (Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
			 Integer colIndex;

			 for( int i = 1; i <= 9 ; i++){
				 String labelName_char1 = request.getParameter("labelname_char"+ i);

				 // Labels that are absent or only whitespace are skipped. Their slot number is
				 // still used up, so the alias keeps the parameter's own number: labelname_char3
				 // always becomes C3, A3 or UDF_CHAR3.
				 if( labelName_char1 != null && !"".equals(labelName_char1.trim()) ) {
					 // The index is read again for each label, after rows added earlier in this
					 // call were put into the same DataObject.
					 colIndex = getLastColumnIndex( dataObject );
					 String columnAlias = "UDF_CHAR";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						// Resource-side views use the C prefix, account-side views the A prefix,
						// and all other views the plain UDF_CHAR name. The same split is used for
						// every field kind below.
						columnAlias = "C"+i;
					 } else  if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords")||viewName.startsWith("ExportFavouritePasswords")
							 || viewName.startsWith("UserFolderPasswordView") )){
						 columnAlias = "A"+i;
					 } else {
						columnAlias = "UDF_CHAR"+i;
					 }
					 // For the password (non-resource) views, the index is moved 10 places past
					 // the value getLastColumnIndex returned, for every kind of field.
					 if(!isFromResource){
						 colIndex=new Integer(colIndex.intValue()+10);
					 }
					 Row row = addRowToACColumnConfiguration(columnAlias, labelName_char1, cfgName, colIndex, viewName);
					 dataObject.addRow(row);
				 }
			 }

			 for( int j = 1; j <= 4 ; j++){
				 String labelName_numeric1 = request.getParameter("labelname_long"+ j);

				 if( labelName_numeric1 != null  && !"".equals(labelName_numeric1.trim())) {
					 colIndex = getLastColumnIndex( dataObject );
					 String columnAlias = "UDF_LONG";//NO I18N
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView")  || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords") || viewName.startsWith("UserFolderPasswordView") )){
						// Numeric aliases continue after the nine character slots: labelname_long1
						// maps to C10 and labelname_long4 to C13 (9 + j). Dates take 13 + k (C14
						// to C17), schar 17 + l (C18 to C20) and files 20 + m (C21 to C24), so the
						// slot ranges never overlap.
						columnAlias = "C"+(9+j);
					 } else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
						 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
						 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(9+j);
					} else {
						columnAlias = "UDF_LONG"+j;
					 }
					if(!isFromResource){
						colIndex=new Integer(colIndex.intValue()+10);
					}
					 Row row = addRowToACColumnConfiguration(columnAlias, labelName_numeric1, cfgName, colIndex, viewName);
					 dataObject.addRow(row);
				 }
			 }

			 for( int k = 1; k <= 4 ; k++){
				 String labelName_date = request.getParameter("labelname_date"+ k);

				 if( labelName_date != null && !"".equals(labelName_date.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_DATE";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+(13+k);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(13+k);
					} else {
						columnAlias = "UDF_DATE"+k;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex, true, true);
					 }else{
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }

			 for( int l = 1; l <= 3 ; l++){
				 String labelName_schar = request.getParameter("labelname_schar"+ l);

				 if( labelName_schar != null && !"".equals(labelName_schar.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_SCHAR";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+(17+l);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords")
							 || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(17+l);
					} else {
						columnAlias = "UDF_SCHAR"+l;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex, true, true);
					 }else{
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }
			 for( int m = 1; m <= 4 ; m++){
				 String labelName_file = request.getParameter("labelname_file"+ m);

				 if( labelName_file != null && !"".equals(labelName_file.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_FILE";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || "ExportRecentPasswords".startsWith(viewName) || "ExportFavouritePasswords".startsWith(viewName))){
						columnAlias = "C"+(20+m);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| "ExportRecentPasswords".startsWith(viewName) || "ExportFavouritePasswords".startsWith(viewName))) {
						 columnAlias = "A"+(20+m);
					} else {
						columnAlias = "UDF_FILE"+m;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex, true, true);
					 }else{
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }
		 }

		 // The new rows are written in one update. The cache is cleared afterwards so the changed
		 // column set is read again.
		 PersistenceHandler.persistence.update(dataObject);

		 PMPUtils.clearCacheRepository();
	 }
	 public static void addNewUDFColumns(String tableName, String viewName, boolean isUserSpecific) throws Exception{
		addNewUDFColumns(tableName, viewName, isUserSpecific, null);
	 }

	 /**
	  * Same as the request-driven version, but labels come from getCustomFieldLabels and aliases
	  * are always UDF_<TYPE><n>. It has no file fields and no index shift. accountId may be null;
	  * the three-argument overload passes null.
	  */
	 public static void addNewUDFColumns(String tableName, String viewName, boolean isUserSpecific, Long accountId) throws Exception{
		 HashMap<String, String> valueHash = getCustomFieldLabels(tableName, isUserSpecific, accountId);

		 SelectQuery query = getBaseQuery(viewName);
		 DataObject dataObject = PersistenceHandler.persistence.get(query);
		 Long cfgName = null;

		 if(dataObject.containsTable("ACColumnConfiguration")){

			 cfgName = (Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
			 Integer colIndex;

			 for( int i = 1; i <= 9 ; i++){
				 String labelName_char1 = valueHash.get("labelname_char"+ i);

				 if( labelName_char1 != null && !"".equals(labelName_char1.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_CHAR"+i, labelName_char1, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int j = 1; j <= 4 ; j++){
				 String labelName_numeric1 = valueHash.get("labelname_long"+ j);

				 if( labelName_numeric1 != null  && !"".equals(labelName_numeric1.trim())) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_LONG"+j, labelName_numeric1, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int k = 1; k <= 4 ; k++){
				 String labelName_date = valueHash.get("labelname_date"+ k);

				 if( labelName_date != null && !"".equals(labelName_date.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_DATE"+k, labelName_date, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int l = 1; l <= 3 ; l++){
				 String labelName_schar = valueHash.get("labelname_schar"+ l);

				 if( labelName_schar != null && !"".equals(labelName_schar.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_SCHAR"+l, labelName_schar, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 // Update and Ember properties run only when a configuration row exists. cfgName stays
			 // null otherwise and is not used.
			 PersistenceHandler.persistence.update(dataObject);
				
			/*
			 * For Ember Table format Properties
			 */
			addEmberColumnConfigurationProperties(cfgName);
		 }

		 PMPUtils.clearCacheRepository();
	}

	 /**
	  * Builds a query from ViewConfiguration to ACTableViewConfig (VIEWNAME_NO to NAME), and on to
	  * ACColumnConfiguration (COLUMNCONFIGLIST to CONFIGNAME). It is filtered on VIEWNAME against
	  * viewName.
	  */
	 public static SelectQuery getBaseQuery(String viewName) throws Exception {
		 Table baseTable = new Table("ViewConfiguration");

		 SelectQuery query = new SelectQueryImpl(baseTable);

		 Column col = new Column("ViewConfiguration", "*");
		 query.addSelectColumn(col);

		 //JOIN ViewConfiguration-ACTableViewConfig.

		 String[] vName = {"VIEWNAME_NO"};
		 String[] name = {"NAME"};

		 Column col3 = new Column("ACTableViewConfig", "*");
		 query.addSelectColumn(col3);
		 query.addJoin(new Join("ViewConfiguration", "ACTableViewConfig", vName, name, 2));

		 //JOIN ACTableViewConfig-ACColumnConfiguration

		 String[] configname = {"CONFIGNAME"};
		 String[] columnconfiglist = {"COLUMNCONFIGLIST"};

		 Column col2 = new Column("ACColumnConfiguration", "*");
		 query.addSelectColumn(col2);
		 query.addJoin(new Join("ACTableViewConfig", "ACColumnConfiguration", columnconfiglist, configname, 2));

		 Column col1 = new Column("ViewConfiguration", "VIEWNAME");

		 Criteria crit = new Criteria(col1, viewName, 0);

		 query.setCriteria(crit);

		 return query;
	 }

	 /**
	  * Removes every ACTableColumns row joined to the named view through VIEWNAME_NO, then clears
	  * the cache.
	  */
	 public static void deleteACTableColumns(String viewName) throws Exception
	 {
		 Table baseTable = new Table("ViewConfiguration");
		 SelectQuery query = new SelectQueryImpl(baseTable);

		 Column col = new Column("ViewConfiguration", "*");
		 query.addSelectColumn(col);

		 //JOIN ViewConfiguration-ACTableColumns.

		 String[] vName_No = {"VIEWNAME_NO"};
		 String[] vName = {"VIEWNAME"};

		 Column col1 = new Column("ACTableColumns", "*");
		 query.addSelectColumn(col1);
		 query.addJoin(new Join("ViewConfiguration", "ACTableColumns", vName_No, vName, 2));

		 Column col2 = new Column("ViewConfiguration", "VIEWNAME");

		 Criteria crit = new Criteria(col2, viewName, 0);

		 query.setCriteria(crit);

		 DataObject dataObj = PersistenceHandler.persistence.get(query);

		 if(dataObj.containsTable("ACTableColumns"))
		 {
			 // A null criteria deletes all ACTableColumns rows held in this DataObject, which are
			 // only those joined to this view.
			 dataObj.deleteRows("ACTableColumns", (Criteria)null);
		 }

		 //update the DO
		 PersistenceHandler.update(dataObj);

		 PMPUtils.clearCacheRepository();
	 }

	 /**
	  * Builds a visible ACColumnConfiguration row shown through UserDefinedFieldsTransformer. isRA
	  * and isSortEnabled are not read here. SORTENABLED is taken from isSearchEnabled.
	  */
	 private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, boolean isRA, boolean isSearchEnabled, boolean isSortEnabled) throws Exception {
		 Row row = new Row("ACColumnConfiguration");
		 row.set("CONFIGNAME", cfgName);
		 row.set("COLUMNINDEX", colIndex);
		 row.set("COLUMNALIAS", columnalias);//NO OUT18N
		 if(columnalias.equals("IS_FAVOURITE")){
            row.set("MENUID","IsFavouriteMenu");//NO OUT18N
         }else if(columnalias.equals("PASS")){
            row.set("MENUID","PassMenu");//NO OUT18N
         }else if((columnalias.indexOf("UDF_SCHAR") != -1) || (columnalias.indexOf("A18") != -1) || (columnalias.indexOf("A19") != -1) || (columnalias.indexOf("A20") != -1)||(columnalias.indexOf("C18") != -1) || (columnalias.indexOf("C19") != -1) || (columnalias.indexOf("C20") != -1)){
			row.set("MENUID","UDFSCharMenu"); //NO OUT18N
		 }else if(columnalias.indexOf("UDF_CHAR") != -1){
		 	row.set("MENUID","UDFCharMenu"); // No I18N
		 }
		 row.set("DISPLAYNAME", labelName);
		 row.set("VISIBLE", Boolean.TRUE);
		 row.set("SORTENABLED", Boolean.valueOf(isSearchEnabled));
		 row.set("TRANSFORMER", "com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
		 // Matching is by substring, so any alias containing UDF_SCHAR or the schar slots 18 to 20
		 // (A or C) gets SEARCHENABLED false below, and no copy menu or icon. Every other alias
		 // gets CopyMenu, which replaces any MENUID set above.
		 if((columnalias.indexOf("UDF_SCHAR") > -1) || (columnalias.indexOf("A18") > -1) || (columnalias.indexOf("A19") > -1) || (columnalias.indexOf("A20") != -1)|| (columnalias.indexOf("C18") > -1) || (columnalias.indexOf("C19") > -1) || (columnalias.indexOf("C20") != -1)){
			isSearchEnabled = false;	
		 }else{
			row.set("MENUID","CopyMenu");//NO OUT18N
		 	row.set("ICON", "add_copy_icon");
		 }
		 // Date aliases (UDF_DATE, or A14 to A17 and C14 to C17) are always stored with
		 // SEARCHENABLED false, whatever flag is passed in.
		 if(columnalias.indexOf("UDF_DATE") != -1 || (columnalias.indexOf("C14") != -1) ||(columnalias.indexOf("C15") != -1) ||(columnalias.indexOf("C16") != -1) ||(columnalias.indexOf("C17") != -1) || (columnalias.indexOf("A14") != -1) ||(columnalias.indexOf("A15") != -1) ||(columnalias.indexOf("A16") != -1) ||(columnalias.indexOf("A17") != -1)){
			row.set("SEARCHENABLED", Boolean.valueOf(false)); // No I18N 
		 }else{
			row.set("SEARCHENABLED", Boolean.valueOf(isSearchEnabled)); // No I18N 
		 }
		 row.set("TRIM_MSG_LINK", "defaultTrimmedMessageDisplayer");
		 return row;
	 }
}
