package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AdvanceSearch;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PMPAPIPasswordUtil {
    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());
    
    public static HashMap getUserTableJson(long limit, long offset, boolean isCountOnly){
        try{
            HashMap userTableHashTable=new LinkedHashMap();
            Long rowCount=0L;
            SelectQuery countQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                
            Column userId2 = Column.getColumn("AaaUser", "USER_ID").count();
            // -5 is java.sql.Types.BIGINT, matching the getLong read below.
            userId2.setType(-5);
            countQuery.addSelectColumn(userId2);
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery))
            {           
                while (dataSet.next()){
                        rowCount = (Long) dataSet.getLong(1);
                    }
            } 
            catch (Exception e){
                // If the count fails, rowCount stays 0 and the page is still built.
                logger.log(Level.WARNING, e.getMessage());
            }
            if(isCountOnly) {
            userTableHashTable.put("TOTALCOUNT",rowCount);
            return userTableHashTable;
            }
            else{
            HashMap hashOutput=new LinkedHashMap();
            hashOutput.put("ALLRESOURCECOUNT",rowCount);
            userTableHashTable.put("ROWCOUNT",hashOutput);
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID", "USER_ID"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
            CaseExpression lastNameCE = new CaseExpression("lastname");
            // A null last name becomes an empty string so CONCAT still yields the middle name.
            // MIDDLE_NAME "J" with a null LAST_NAME gives "J ".
            lastNameCE.addWhen(new Criteria(Column.getColumn("AaaUser", "LAST_NAME"),null,0),"");
            lastNameCE.elseVal(Column.getColumn("AaaUser", "LAST_NAME"));
            Column fullNameColumn = Column.createFunction("CONCAT", new Object[] { Column.getColumn("AaaUser", "MIDDLE_NAME"), " ", lastNameCE });
            fullNameColumn.setDataType("CHAR");
            fullNameColumn.setColumnAlias("FULLNAME");
            query.addSelectColumn(fullNameColumn);
            query.addSelectColumn(Column.getColumn("AaaRole", "NAME", "Role"));
            query.setGroupByClause(new GroupByClause(Arrays.asList(new GroupByColumn(fullNameColumn, false))));
            query.addSortColumn(new SortColumn(Column.getColumn("AaaUser", "USER_ID"), true));
            // Converts the zero-based offset into Range's starting index: offset 20 with limit 10
            // asks for rows 21 to 30. Both longs are cast to int, so values above
            // Integer.MAX_VALUE wrap.
            query.setRange(new Range((int)offset + 1, (int)limit));
            int tableItr = 0;
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query))
            {           
                while (dataSet.next()){
                        HashMap userRow = new LinkedHashMap();
                        userRow.put("User ID",dataSet.getResultSetAdapter().getObject(1));
                        userRow.put("User Name",dataSet.getResultSetAdapter().getObject(2));
                        userRow.put("Full Name",dataSet.getResultSetAdapter().getObject(3));
                        userRow.put("User Role",dataSet.getResultSetAdapter().getObject(4));
                        // Rows are keyed by Integers from 0 and share the map with the string keys
                        // ROWCOUNT and numberOfRowsFetched. The LinkedHashMap keeps ROWCOUNT
                        // first.
                        userTableHashTable.put(tableItr,userRow);
                        tableItr++;                        
                    }
            } 
            userTableHashTable.put("numberOfRowsFetched",tableItr);
            return userTableHashTable;
            }
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception occured while fetching audit details... ",e);
            // Any failure outside the count query gives the caller null rather than a partial map.
            return null;
        }
    }
    public static HashMap getUserAccountShareTableJson(Integer offset ,Integer limit ) {

        QueryUtil quObj = new QueryUtil();
        ResultSet dataSet = null;
        HashMap userAccountShareTableHash = new LinkedHashMap();
        try {
            // The snapshot table is emptied and refilled only when offset is null or 1. Later
            // pages read the rows left by that call, so paging must start at offset 1 to see
            // current shares.
            if (offset==null || offset==1){
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_DummyShareDetails");
            PersistenceHandler.persistence.delete(deleteQuery);
            String query = ResourceTabHandler.NewPasswordInventoryExportQuery(null, true, null);
            if (PersistenceHandler.isPGSQL) 
            {
                // With no column list, the selected values fill the table's columns by position.
                // The select order must match the column order of Ptrx_DummyShareDetails.
                query = "INSERT INTO Ptrx_DummyShareDetails ( SELECT RESOURCEID, ACCOUNTID, USERID, \"PasswdIntAccessType1\" from ( " + query + " ) as dummyTable )";
            }
            else if (PersistenceHandler.isMSSQL) 
            {
            query = "INSERT INTO Ptrx_DummyShareDetails (RESID,ACCID,USERID,ACCESSTYPE) SELECT RESOURCEID, ACCOUNTID, USERID, \"PasswdIntAccessType1\" from (" + query + " ) as dummyTable";
            }
            quObj.executeUpdate(query);
            }
            SelectQuery selectQuery  = new SelectQueryImpl(new Table("Ptrx_DummyShareDetails"));
            selectQuery .addSelectColumn(new Column("Ptrx_DummyShareDetails","*"));
            HashMap hashOutput=new LinkedHashMap();
            // Counted on a clone taken before the range and sort are added, so the total covers
            // every snapshot row rather than one page.
            hashOutput.put("ALLRESOURCECOUNT",PersistenceUtil.getRowCount((SelectQuery) selectQuery .clone()));
            userAccountShareTableHash.put("ROWCOUNT",hashOutput);
            if(offset!=null && limit!=null)
            {
                // The offset goes to Range unchanged here, unlike in getUserTableJson, so offset 1
                // names the first row.
                selectQuery .setRange(new Range(offset,limit));
            }
            selectQuery .addSortColumn(new SortColumn("Ptrx_DummyShareDetails","USERID",true));
             PersistenceHandler.persistence.get(selectQuery );
             int count = 0;
             DataObject shareDobj = PersistenceHandler.persistence.get(selectQuery);
             int rowsFetched=0;
             if (shareDobj.containsTable("Ptrx_DummyShareDetails"))
             {
                 Iterator shareItr = shareDobj.getRows("Ptrx_DummyShareDetails");
                 int i =1;
                 while (shareItr.hasNext())
                 {
                     count = count+1;
                     Row shareRow = (Row) shareItr.next();
                     HashMap shareMap = new LinkedHashMap();
                     shareMap.put("Resource ID", shareRow.get("RESID"));
                     shareMap.put("User Account ID", shareRow.get("ACCID"));
                     shareMap.put("User ID", shareRow.get("USERID"));
                     String value = String.valueOf(shareRow.get("ACCESSTYPE"));
                     shareMap.put("Access Type", ResourceTabHandler.getAccessType(value) );
                     // Row keys here start at 1.
                     userAccountShareTableHash.put(i,shareMap);
                     i++;    
                     rowsFetched++;
                 }
             }
            HashMap rowCountMap = new HashMap();
            rowCountMap.put("ALLRESOURCECOUNT", (long)rowsFetched);
            rowCountMap.put("numberOfRowsFetched", rowsFetched);
            // This replaces the ROWCOUNT entry stored from the unranged count. Callers therefore
            // receive this page's row count under both ALLRESOURCECOUNT and numberOfRowsFetched.
            userAccountShareTableHash.put("ROWCOUNT", rowCountMap);
        } catch (Exception e) {
            // On failure the partly filled map is still returned, not null.
            logger.log(Level.INFO, "Exception occured while fetching audit details... ",e);
        } finally {
            quObj.safeClose(dataSet);
        }
        return userAccountShareTableHash;
    }
    /**
     * Returns 0 when no rule set a code, 1 for a missing ticket ID where one is required, and 2
     * for a ticket ID that fails the pattern. It returns 3 for a missing required reason, 4 or 5
     * for a failed ticket check (with and without HDACCESS), and 6 for validated access. Later
     * steps overwrite earlier codes: a missing reason (3) hides 1 or 2, and the access branch can
     * replace any of them.
     */
    public static int validateHelpDeskId(Long accountId, Long userId, String reason, String helpdeskReqId, String ipAddress,
			int clientType, String auditTableName, Long sessionId) throws Exception {
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		String userName = PMPUtils.getUserName(userId);
		String message = "ACCESS DENIED";
        String addReason = reason;
		int resultCode = 0;
		// The reason is mandatory only when both the global setting and the user's own option are
		// on.
		boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
		if (retrievalReason) {
			retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
		}

		boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);

		boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);

		boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

		// When this account does not require a ticket but the user has helpdesk retrieval, a
		// failed ticket check does not block, and the flow falls through to code 6.
		if (!retrievalHelpDesk && (helpdeskRetrieve) && (!noRetrievalHelpDesk)) {
			noRetrievalHelpDesk = true;
		}

		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());

                // Accepts one or more letters, digits, spaces, hyphens, underscores or dots.
                // "INC-1024_a.b" matches; "ID#5" does not.
                String helpDeskIdRegEx = "^[a-zA-Z0-9 \\-\\_\\.]+$";
                
               

		if (retrievalHelpDesk) {
			if (helpdeskReqId == null || "".equals(helpdeskReqId.trim())) {
				resultCode = 1;
			}
                        else if(!helpdeskReqId.matches(helpDeskIdRegEx)) {
                                resultCode = 2;
                        }
		}
		if (retrievalReason) {
			if (reason == null || "".equals(reason.trim())) {
				resultCode = 3;
			}
		}
		
		// The NA placeholder fills the audit text only when a reason is optional. A blank
		// mandatory reason was already flagged with code 3.
		if ((addReason == null || "".equals(addReason.trim()))&& !retrievalReason) {
			addReason = I18NUtil.getMsg("java.AddAccountAction.NA");
		}
		String[] accDet = PersistenceHandler.getAccountName(passwdId);
		String accName = accDet[0];
		String resourceName = accDet[1];

		// Any other access state is audited as a failed validation, and the code from the input
		// checks above is returned unchanged.
		if (AccessControlUtils.isChangePasswordAllowed(passwdId.longValue(), userId.longValue()) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
			boolean isOwner = false;
			
			// isOwner is looked up only for non-super-admins; a super admin passes without it.
			if (!isSuperAdmin) {
				isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
			}

			if (helpdeskRetrieve && (isSuperAdmin || isOwner)) {
				boolean noHelpDeskCheck = false;
				HashMap resultMap = null;
				boolean result = false;
				boolean hdAccess = false;
				String auditReason = null;
				// A blank ticket ID that the account does not require skips the helpdesk lookup
				// and counts as a passed check.
				if ((helpdeskReqId == null || "".equals(helpdeskReqId.trim())) && !retrievalHelpDesk) {
					noHelpDeskCheck = true;
					result = true;
					helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				} else {

					helpdeskReqId = helpdeskReqId.trim();
					resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RETRIEVAL");
					// RESULT and HDACCESS are unboxed, so both keys must be present in the
					// returned map.
					result = (Boolean) resultMap.get("RESULT");
					hdAccess = (Boolean) resultMap.get("HDACCESS");
					auditReason = (String) resultMap.get("AUDITREASON");
				}
				if (!result && !noRetrievalHelpDesk) {
					if (hdAccess) {
						resultCode = 4;
						// The audit text takes the form "<audit reason> - <ticket label>--<ticket
						// ID> - <reason label>--<reason>".
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
								+ "--" + helpdeskReqId;
						reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
								+ addReason;

						PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress,
								AuditConstants.ticketIDValidationFailed, reason, null, null, auditTableName, clientType,
								helpdeskReqId, sessionId);
					} else {
						resultCode = 5;
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
								+ "--" + helpdeskReqId;
						reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
								+ addReason;

						PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress,
								AuditConstants.ticketIDValidationFailed, reason, null, null, auditTableName, clientType,
								helpdeskReqId, sessionId);
					}
				} else {
					resultCode = 6;
					reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
							+ "--" + helpdeskReqId;
					reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
							+ addReason;

					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidated, reason, null, null,
							auditTableName, clientType, helpdeskReqId, sessionId);
				}
			} else {
				// A user who is neither super admin nor owner is audited as failed, but no code is
				// set here. The input-check code, often 0, is returned.
				if (!isSuperAdmin && !isOwner) {
					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidationFailed, addReason,
							null, null, auditTableName, clientType, null, sessionId);
				} else {
					resultCode = 6;

					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidated, addReason, null, null,
							auditTableName, clientType, null, sessionId);
				}
			}
		} else {

			PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidationFailed, addReason, null, null,
					auditTableName, clientType, null, sessionId);
		}

		return resultCode;
	}
    
    /**
     * Checks run in order and the first failure wins. A missing time gives 42106, a start in the
     * past 42103, and an end in the past 42104. An end before the start, equal to the start, or
     * equal to now gives 42105. A valid interval keeps STATUS_CODE -1.
     */
    public static JSONObject validateAccessTimeInterval (Date startTime, Date endTime) throws Exception {
		JSONObject resultJSON =new JSONObject();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		simpleDateFormat.setLenient(false);
		String message="";
		boolean isValidInterval = true;
		int apiStatusCode = -1;
		if (startTime == null || endTime == null) {
			message = I18NUserUtil.getMsg("java.restapi.AccessControl.Needed_startTime_endTime");
			apiStatusCode = 42106;
			isValidInterval = false;
		} else {
			// Formatting and parsing back drops the milliseconds, so 10:15:30.742 becomes
			// 10:15:30.000. A start time within the current second is therefore not treated as
			// past.
			Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
			if (startTime.before(currentDate)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_startDate");
				apiStatusCode = 42103;
				isValidInterval = false;
			} else if (endTime.before(currentDate)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endDate");
				apiStatusCode = 42104;
				isValidInterval = false;
			} else if (endTime.before(startTime)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endTime");
				apiStatusCode = 42105;
				isValidInterval = false;
			} else if (startTime.equals(endTime) || currentDate.equals(endTime)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endTime");
				apiStatusCode = 42105;
				isValidInterval = false;
			}
		}

		resultJSON.put("STATUS", isValidInterval);
		resultJSON.put("MESSAGE", message);
		resultJSON.put("STATUS_CODE", apiStatusCode);
		return resultJSON;

			}


    
    public static Criteria getSDPCriteria(String columnValue) {
        String[] values = columnValue.split(",");
        ArrayList<String> inValues = new ArrayList<>();
        for (String val : values) {
            String escapedVal = ClientUtil.checkAndEscapeSQLValueString(val.trim());
            inValues.add(escapedVal.toUpperCase());
        }
        String[] otString = new String[inValues.size()];
        otString = inValues.toArray(otString);
        String derivedTableName = "ResourceTable";
        Column column = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_Resource@RESOURCENAME");
        column.setDataType("CHAR");
        Criteria criteria = new Criteria(column, otString, 8);
        Column column1 = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_Resource@IPADDRESS");
        column1.setDataType("CHAR");
        criteria = criteria.or(new Criteria(column1, otString, 8));
        return criteria;
    }
    
    public void getAllResourcesBasicDetails(Long userId, Map hashOutput, String viewType, int startIndex,
            int limit, String searchType, String searchColumn, String searchValue) throws DataAccessException, Exception {

        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
        // searchValue must be non-null, because getSDPCriteria splits it before the lookup runs.
        Criteria resInvCriteria = getSDPCriteria(searchValue);
        Map resDetails = PMPAPIUtils.getSharedResourcesforApi(userId, viewType, startIndex, limit, searchType, searchColumn,searchValue,resInvCriteria);
        Long totalRows = (Long) resDetails.get("totalRows");
        // totalRows is removed first so the remaining map size divides evenly into resource
        // entries.
        resDetails.remove("totalRows");
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT", totalRows);
        hashOutput.put("ROWCOUNT", rowCountMap);
        // each resource takes eight keys in resDetails
        int resDetailsSize = resDetails.size()/8;
        for (int i = 0; i < resDetailsSize; i++) {
            HashMap resourceIDHash = new HashMap();
            String key1 = "resId" + i;
            String key2 = "resName" + i;
            String key3 = "resDesc" + i;
            String key4 = "resType" + i;
            // Only four of each resource's keys are read. Each resource is stored under its ID
            // string, so a repeated ID replaces the earlier entry, and a missing resId key throws
            // on toString.
            Long resID = (Long) resDetails.get(key1);
            resourceIDHash.put("RESOURCE ID", resID);
            resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
            resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key3));
            resourceIDHash.put("RESOURCE TYPE", resDetails.get(key4));
            hashOutput.put(resID.toString(), resourceIDHash);
        }
    }
}
