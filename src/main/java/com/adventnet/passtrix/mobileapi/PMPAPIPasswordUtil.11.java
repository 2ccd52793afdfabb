package com.adventnet.passtrix.mobileapi;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPAPIPasswordUtil{

	private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

	private static Criteria getRDPQueryCriteria(String derivedTableName, String viewType) throws Exception {
		return switch (viewType) {
			case "WINDOWSRDPPASSWORD" -> AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(derivedTableName, "WindowsRDP", false);
			case "LINUXSSHPASSWORD" -> AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(derivedTableName, "LinuxSSH", false);
			// Any other view type gets null, so callers must handle having no criteria.
			default -> null;
		};
	}

	/**
	 * Builds one entry per custom-field label whose trimmed name exactly matches a column name;
	 * other labels are skipped. The result is keyed by column name in label order. Any exception,
	 * including a failed decrypt, returns null instead of a partial map.
	 */
	public static Map<Object,Map> getCustomFieldsForApi(DataSet dataSet,boolean isResource,HashMap customAttriLabelHash){
		try{		

			Map cutomHashOutput = new LinkedHashMap();

			Set keySet = customAttriLabelHash.keySet();
			Iterator it = keySet.iterator();
			String label = null;
			while(it.hasNext()){
				HashMap customFieldHash = new HashMap();
				label = (String)it.next();

				//For Password Field
				for(int k=1;k<=3;k++){
					// Resource rows hold these columns at 30-32 and other rows at 54-56. Every
					// field type uses the same +24 shift, e.g. COLUMN_CHAR1 is at 13 or 37 and
					// COLUMN_FILE4 at 36 or 60. These offsets must follow the select order of the
					// query that built the DataSet.
					int columnIndex = 29+k;
					if(!isResource){
						columnIndex = 53+k;
					}
					String column = "COLUMN_SCHAR"+k;
					if(label.trim().equals(column)){
						// A missing value is reported as "-", never as null; the other field types
						// do the same.
						String value = "-";
						String tempVal = (String)dataSet.getString(columnIndex);					
						if(tempVal!=null){
							value = PasstrixCryptoUtil.decrypt(tempVal); 
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Password");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);
						cutomHashOutput.put(column ,customFieldHash);
					}

				}

				//For Character Field
				for(int k=1;k<=9;k++){

					int columnIndex = 12+k;

					if(!isResource){
						columnIndex = 36+k;
					}

					String column = "COLUMN_CHAR"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){

							value = (String.valueOf(dataSet.getString(columnIndex)));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Character");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}


				//For Date Field
				for(int k=1;k<=4;k++){
					int columnIndex = 25+k;

					if(!isResource){
						columnIndex = 49+k;
					}

					String column = "COLUMN_DATE"+k;
					if(label.trim().equals(column)){
						String date = "-";
						// On MSSQL the stored text is returned unformatted, so the value shape
						// depends on the database.
						if(PersistenceHandler.isMSSQL){
							if(dataSet.getString(columnIndex) != null){
								date = String.valueOf(dataSet.getString(columnIndex));
							}
						}
						else{
							if(dataSet.getDate(columnIndex) != null){
								Date dt = dataSet.getDate(columnIndex);
								SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
								Timestamp stamp = new Timestamp(dt.getTime());
								date = dateFormat.format(stamp);
							}

						}

						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Date");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", date);
						cutomHashOutput.put(column,customFieldHash);
					}
				}

				//For Numeric Field
				for(int k=1;k<=4;k++){
					int columnIndex = 21+k;

					if(!isResource){
						columnIndex = 45+k;
					}

					String column = "COLUMN_LONG"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){
							value = String.valueOf(dataSet.getString(columnIndex));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Numeric");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}

				//For File Field
				for(int k=1;k<=4;k++){

					int columnIndex = 32+k;

					if(!isResource){
						columnIndex = 56+k;
					}

					String column = "COLUMN_FILE"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){

							value = (String.valueOf(dataSet.getString(columnIndex)));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "File");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}
			}


			return cutomHashOutput;
		}
		catch(Exception e){
			return null;
		}
	}

	/**
	 * Returns only PASSWORD, or null on any failure other than PMPAPIException. A missing or
	 * non-numeric id property fails in parseLong and ends up as that null.
	 */
	public Map<Object ,Map> getAccountPasswordMap(Properties detailsProp,HttpServletRequest request)throws PMPAPIException{
		Map hashOutput = null;
		try{		
			hashOutput = new LinkedHashMap();
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));					

			Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
			Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));

			Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));	

			PMPAPIPasswordUtil pmpAPIPasswordUtil = PMPAPIPasswordUtil.getInstance();
			Hashtable accountDetails = pmpAPIPasswordUtil.getAccountDetails(accId);
			pmpAPIPasswordUtil = PMPAPIPasswordUtil.getInstance();
			Map res = pmpAPIPasswordUtil.getResourceDetailsHash(resId);

			String osType = (String)res.get("OPERATING SYSTEM");

			String requestFrom = (String)detailsProp.getProperty("REQUESTFROM");

			Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(),passwdId.longValue());		       		        



			String reason = (String)detailsProp.getProperty("REASON");
			String helpdeskId = (String)detailsProp.getProperty("TICKETID");
			String fromIpAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);		       
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);

			String passwordStatus = (String)accessControlStatus.get("STATUS");

			// An app name other than SDPOnDemand prefixes the audit reason with an app-specific
			// message. Chef and Puppet have their own messages and every other app gets the
			// generic one.
			if (reason == null)				
				reason = "";
			if (detailsProp.getProperty("APP_NAME") != null && !"SDPOnDemand".equals(detailsProp.getProperty("APP_NAME"))) {
				if ("Chef".equals(detailsProp.getProperty("APP_NAME")))
					reason = I18NUserUtil.getMsg("java.chef.audit.password.accessed") + " - " + reason;
				else if("Puppet".equals(detailsProp.getProperty("APP_NAME")))
					reason = I18NUserUtil.getMsg("java.puppet.audit.password.accessed") + " - " + reason;
				else 
					reason = I18NUserUtil.getMsg("java.sdp.audit.password.accessed") + " - " + reason;				

			}
			String password = null;			
			// A status that is neither "****" nor a check-in state allows only the owner. Others
			// get "ACCESS DENIED" and return early, skipping removeOperationStatus. The owner
			// keeps a null password and so receives the status text through the fallback below.
			if (!"****".equals(passwordStatus) && passwordStatus.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) {
				boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
				if (!isOwner) {
					hashOutput.put("PASSWORD", "ACCESS DENIED");
					return hashOutput;
				}
			} else if(!PMPUserUtil.isUserWithAdminTypeRole(userId) && FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(ResourceUtils.getAccountId(passwdId), userId)) {
				password = "######";
			} else if(passwordStatus.indexOf("####")!=-1 && UserUtil.isWebAccessAllowed(userId)){
				password = "####";
			} else {
				// Only this branch calls getPasswordForApi, which receives the reason, ticket id,
				// client IP and session for the audit record.
				Map<String,String> passwordMap = PMPAPIPasswordUtil.getPasswordForApi(passwdId,userId,reason,helpdeskId,fromIpAddress,false,requestFrom,clientType,auditTableName,sessionid);
				password = passwordMap.get("PASSWORD");
			}       		 

			if(password==null){
				password = passwordStatus;
			}


			hashOutput.put("PASSWORD", password);

			if(hashOutput!=null && hashOutput.size()>0){
				removeOperationStatus(hashOutput);
			}



			return hashOutput;
		}
		catch(PMPAPIException apiex){
			throw apiex;
		}
		catch(Exception ee){			
			logger.log(Level.SEVERE, ee.getMessage(),ee);
			return null;
		}
	}	

	/**
	 * Returns flat keys GROUPIDn, GROUPNAMEn and GROUPOWNERIDn with n counting from 0. Only groups
	 * in userSharedGroupIds are included, so that list must hold Long ids. On error it logs and
	 * returns whatever was collected so far.
	 */
	public static Hashtable getGroupSubGroups(ArrayList userSharedGroupIds,Long groupId, Long groupOwnerId, boolean isParentNode) {
		Hashtable resourceGroupHashTable = new Hashtable();
		SelectQuery finalQuery   = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
		Column noOfParentsColumn = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS").maximum();
		noOfParentsColumn.setType(Types.BIGINT);
		noOfParentsColumn.setColumnAlias("LEVEL");
		finalQuery.addSelectColumn(noOfParentsColumn);
		long maxLevel = 0;
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			 DataSet dataSet1   = selectQueryUtil.execute(finalQuery)) {
			while (dataSet1.next()) {
				// This aggregate yields at most one row, and maxLevel is one more than the deepest
				// NO_OF_PARENTS. For example, a deepest group with 2 parents gives maxLevel 3, so
				// tables t2 to t4 are joined below t1.
				maxLevel = 1 + dataSet1.getLong("LEVEL");
			}
			if (maxLevel != 0) {
				SelectQuery   subQuery        = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS", "LEVEL"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
				List<Column> selectColumnList = new ArrayList<Column>();
				List<Join> joinList = new ArrayList<Join>();
				String tempAlias     = "t1";
				DerivedTable derivedTable = new DerivedTable(tempAlias, subQuery);
				// Each level joins the next group table on its parent id, walking down the hierarchy
				for (int i = 1; i <= maxLevel; i++) {
					selectColumnList.add(Column.getColumn("t" + i, "GROUPNAME", "lev" + i));
					selectColumnList.add(Column.getColumn("t" + i, "GROUPID", "levID" + i));
					selectColumnList.add(Column.getColumn("t" + i, "USERID", "levOwnerID" + i));
					// Table t(i+1) is the child of t(i). Each row therefore carries one path down
					// the hierarchy as lev1..levN, levID1..levIDN and levOwnerID1..levOwnerIDN.
					Criteria joinCriteria = new Criteria(Column.getColumn("t" + (i + 1), "PARENT_ID"), Column.getColumn("t" + i, "GROUPID"), 0);
					joinList.add(new Join(derivedTable, new Table("Ptrx_ResourceGroup", ("t" + (i + 1))), joinCriteria, 1));
				}
				finalQuery = new SelectQueryImpl(derivedTable);
				for (Join join : joinList) {
					finalQuery.addJoin(join);
				}
				finalQuery.addSelectColumns(selectColumnList);
				Criteria idCriteria = null;
				if (!isParentNode) {
					idCriteria = new Criteria(Column.getColumn(tempAlias, "GROUPID"), groupId, 0);
				} else {
					// A parent node matches its direct children that have the same owner.
					// Otherwise the path starts at the group itself.
					idCriteria = new Criteria(Column.getColumn(tempAlias, "PARENT_ID"), groupId, 0).and(new Criteria(Column.getColumn(tempAlias, "USERID"), groupOwnerId, 0));
				}
				finalQuery.setCriteria(idCriteria);
				finalQuery.addSortColumn(new SortColumn(Column.getColumn(tempAlias, "GROUPNAME"), true, false, null));
			} else {
				// When maxLevel is 0 the per-level loop below never runs, so these rows add
				// nothing and the result stays empty.
				finalQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
				finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), groupId, 0));
			}
			// This runs inside the outer try, so selectQueryUtil is still open. dataSet2 closes
			// before it.
			try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery)){
				int j = 0;
				while (dataSet2.next()) {
					int k = 0;
					for (int i = 1; i <= maxLevel; i++) {
						if (dataSet2.getLong("levID" + i) != 0) {
							String groupName = dataSet2.getString("lev" + i);
							Long grpId = dataSet2.getLong("levID" + i);
							Long grpOwnerId = dataSet2.getLong("levOwnerID" + i);
							// k limits each row to a single entry: the shallowest level that is
							// shared, non-zero and not groupId itself. Because of the GROUPNAME
							// sort, n follows name order.
							if (userSharedGroupIds.contains(grpId) && k == 0 && !(grpId.equals(groupId))) {
								resourceGroupHashTable.put(("GROUPID" + j), grpId);
								resourceGroupHashTable.put(("GROUPNAME" + j), groupName);
								resourceGroupHashTable.put(("GROUPOWNERID" + j), grpOwnerId);
								j++;
								k++;
							}
						}
					}
				}
			}
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage());
		}
		return resourceGroupHashTable;
	}

	public void getResourceTypeListForAPI(Map hashOutput) throws DataAccessException, Exception {		
		hashOutput.put("OPERATIONSTATUS","Success");
		hashOutput.put("MESSAGE",PMPAPIConstants.GET_RESOURCETYPE_SUCCESS);

		HashMap resourceTypeMap = PMPAPIUtil.getPMPResourceTypes();

		// Each resource type uses five keys, of which four are read here. For example, 15 entries
		// give 3 types with indexes 0 to 2.
		int resourceTypeMapSize =  resourceTypeMap.size()/5;

		for(int i=0;i<resourceTypeMapSize;i++){

			HashMap resTypeHash = new HashMap();
			String key1 = "OSID"+i;
			String key2 = "RESOURCETYPE"+i;
			String key3 = "RESOURCETYPEICON"+i;
			String key4 = "ISDEFAULTTYPE"+i;
			Long osId = (Long)resourceTypeMap.get(key1);
			resTypeHash.put("OSID",osId);
			resTypeHash.put("RESOURCE TYPE",resourceTypeMap.get(key2));
			resTypeHash.put("RESOURCE TYPE ICON", resourceTypeMap.get(key3));
			resTypeHash.put("ISDEFAULTRESOURCETYPE", resourceTypeMap.get(key4));
			// Types are keyed by their Long OSID next to the String keys OPERATIONSTATUS and
			// MESSAGE, so readers must expect mixed key types.
			hashOutput.put(osId,resTypeHash);
		}

	}

	public static Long getUserDefaultGroupId(Long userId) throws Exception{
		try {
			Table baseTable = new Table("Ptrx_ResourceGroup");
			SelectQuery query = new SelectQueryImpl(baseTable);			
			query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));

			Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup","USERID"),userId,0);			
			cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",2));
			query.setCriteria(cr);

			DataObject obj = PersistenceHandler.persistence.get(query);

			if (!obj.containsTable("Ptrx_ResourceGroup")) {
				return null;
			}

			Iterator it =  obj.getRows("Ptrx_ResourceGroup");			
			Long groupId = null;
			Row rw = null;
			// If several rows match, the last one read wins. Null is returned when there is no
			// match or on any exception.
			while(it.hasNext()){
				rw = (Row)it.next();
				groupId = (Long)rw.get("GROUPID");
			}
			return groupId;			
		} catch (Exception e) {
			return null;
		}
	}

	public static HashMap getResourceAccountDetails(String resource, String userAccount){
		try{
			HashMap hashOutput = null;
			hashOutput = new LinkedHashMap();
			DataObject obj = null;

			Table baseTable = new Table("Ptrx_Resource");

			SelectQuery query = new SelectQueryImpl(baseTable);

			//Join with the account table
			String[] confJoinCol1 = {"RESOURCEID"};
			String[] confJoinCol2 = {"RESOURCEID"};

			Column confColumn = new Column("Ptrx_Account","RESOURCEID");		

			query.addSelectColumn(confColumn);

			query.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
			query.addSelectColumn(new Column("Ptrx_Account","PASSWDID"));
			query.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));

			Join resourceConfJoin = new Join("Ptrx_Resource", "Ptrx_Account", confJoinCol1, confJoinCol2, 2);


			query.addJoin(resourceConfJoin);		
			Criteria cr = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"),
					resource, 0, false);
			cr = cr.and(new Criteria(new Column("Ptrx_Account", "LOGINNAME"),userAccount, 0));		
			query.setCriteria(cr);
			obj = PersistenceHandler.persistence.get(query);	

			// Only the first account row is used. An unmatched resource and login pair returns an
			// empty map, while an exception returns null.
			if(obj.containsTable("Ptrx_Account")){	

				Row rw = obj.getRow("Ptrx_Account");
				hashOutput.put("RESOURCEID", rw.get("RESOURCEID"));
				hashOutput.put("ACCOUNTID",rw.get("ACCOUNTID"));
				hashOutput.put("PASSWDID",rw.get("PASSWDID"));
			}
			return hashOutput;
		}
		catch(Exception e){
			PMPAPIPasswordUtil.logger.log(java.util.logging.Level.INFO, e.getMessage());
			// The message is logged at INFO and the stack trace only at FINEST.
			PMPAPIPasswordUtil.logger.log(java.util.logging.Level.FINEST, e.getMessage(),e);
			return null;
		}
	}

}
