package com.adventnet.passtrix.mobileapi;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.json.JSONObject;

public class PMPAPIPasswordUtil {

	private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

	/**
     * Returns the Resource URL shared for the given user
     *
     * @param detailsProp request details (logged-in user, paging and search values)
     * @return HashMap list of shared Resource with details
     *
	 * @throws DataAccessException
	 * @throws Exception
     */
	public static HashMap getAllResourceURL(Properties detailsProp)
			throws DataAccessException, Exception {

		HashMap hashOutput = null;
		Map resDetails = null;
		hashOutput = new LinkedHashMap();
		Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));

		int startIndex = 0;
		int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

		if (detailsProp.getProperty("STARTINDEX") != null) {
			startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
		}

		limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

		if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {

			hashOutput.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
			hashOutput.put("statusCode", 40017);
			hashOutput.put("status", "Failed");
			return hashOutput;
		} else {
			if (limit > 0 && limit <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				String searchType = detailsProp.getProperty("SEARCHTYPE");
				String searchColumn = detailsProp.getProperty("SEARCHCOLUMN");
				String searchValue = detailsProp.getProperty("SEARCHVALUE");

				resDetails = PMPAPIUtils.getSharedResourcesforApi(userId,
						detailsProp.getProperty("VIEWTYPE"), startIndex, limit, searchType, searchColumn, searchValue, null);
			} else {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
			}
		}

		Long totalRows = (Long) resDetails.get("totalRows");
		Integer rowsFetched = (Integer) resDetails.get("numberOfRowsFetched");
		resDetails.remove("totalRows");
		resDetails.remove("numberOfRowsFetched");

		HashMap rowCountMap = new HashMap();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("numberOfRowsFetched", rowsFetched);
		hashOutput.put("ROWCOUNT", rowCountMap);

		int resDetailsSize = resDetails.size() / 8;
		hashOutput.put("numberOfRowsFetched", resDetailsSize);
		for (int i = 0; i < resDetailsSize; i++) {
			HashMap resourceIDHash = new HashMap();
			String key1 = "resId" + i;
			String key2 = "resUrl" + i;
			Long resID = (Long) resDetails.get(key1);
			Map recordingDetails = AMPConnector.ampAccess.webSessionRecordingDetails(resID);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE URL", resDetails.get(key2));

			/* Session Recording API specific keys */
			resourceIDHash.put("IS_RECORDING_ENABLED", recordingDetails.getOrDefault("wssEnabled", false));
			resourceIDHash.put("IS_RECORDING_DUPLICATE_TAB_DISABLED", recordingDetails.getOrDefault("duplicateDisable", false));
			resourceIDHash.put("IS_RECORDING_URL_LAUNCH", recordingDetails.getOrDefault("urlLaunch", false));

			hashOutput.put(resID.toString(), resourceIDHash);
		}

		return hashOutput;
	}

	/**
     * Returns all the owned and shared accounts for a given user.
     *
     * @param userId, accountId and resourceId, start index, limit
     * @return HashMap list of details of owned accounts.
     *
	 * @throws DataAccessException
	 * @throws Exception
     */
	public static HashMap getOwnedAndSharedAccountsMap(Long userId, Long resourceId, Long accountId,
			int startIndex, int limit) throws DataAccessException, Exception {

		HashMap resultHashMap = new LinkedHashMap();
		int index = 1;

		String derivedTableName = "Ptrx_Pwds";
		Criteria resourceAccountCriteria = null;
		
		if (accountId != null) {
			resourceAccountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), accountId,
					0);
		} else if (resourceId != null) {
			resourceAccountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resourceId,
					0);
		}

		List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

		SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);

		subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
		subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)
				.and(resourceAccountCriteria));

		derivedTableName = "GROUPPASSWORDS";

		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));

		if (limit != 0) {

			finalQuery.setRange(new Range(startIndex + 1, limit));
		}

		int rowsFetched = 0;

		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet ds = selectQueryUtil.execute(finalQuery)) {

			while (ds.next()) {
				HashMap resourceIdHashMap = new LinkedHashMap();
				resourceIdHashMap.put("RESOURCE NAME", ds.getString(1));
				resourceIdHashMap.put("ACCOUNT NAME", ds.getString(3));
				resourceIdHashMap.put("RESOURCE TYPE", ds.getString(5));
				resourceIdHashMap.put("ACCESS TYPE", ds.getString(4));
				Long resId = ds.getLong(6);
				resourceIdHashMap.put("OWNER", PMPUtils.getResourceOwner(resId.longValue()));
				resultHashMap.put(index, resourceIdHashMap);
				index++;
				rowsFetched++;
			}

		} catch (Exception exception) {

			logger.log(Level.INFO, exception.getMessage());
		}

		HashMap rowCountMap = new HashMap();
		rowCountMap.put("ALLRESOURCECOUNT", (long)rowsFetched);
		rowCountMap.put("numberOfRowsFetched", rowsFetched);
		resultHashMap.put("ROWCOUNT", rowCountMap);

		return resultHashMap;
	}
	
	public JSONObject getAccountDetailsJsonWithPassword(Long resourceId, Long accountId, Long userId, String reason,
			String ipAddress, int clientType) throws Exception {
		JSONObject accountJson = new JSONObject();
		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Account"));
		query.addSelectColumn(new Column("Ptrx_Account", "*"));
		query.addSelectColumn(new Column("Ptrx_Password", "*"));
		query.setCriteria(new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0));
		Join join = new Join("Ptrx_Account", "Ptrx_Password", new String[] { "PASSWDID" },
				new String[] { "PASSWDID" }, 2);
		query.addJoin(join);
		DataObject dobj = PersistenceHandler.persistence.get(query);
		if (dobj.containsTable("Ptrx_Account")) {
			Row accountRow = dobj.getFirstRow("Ptrx_Account");
			Row PasswordRw = dobj.getFirstRow("Ptrx_Password");
			Long passwdId = (Long) accountRow.get("PASSWDID");
			accountJson.put("NOTES", PasswordRw.get("DESCRIPTION"));
			accountJson.put("ACCOUNTNAME", accountRow.get("LOGINNAME"));

			String password = null;
			Hashtable accessControlStatus = getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
			String passwordStatus = (String) accessControlStatus.get("STATUS");
			if (!"****".equals(passwordStatus)
					&& passwordStatus.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) {
				boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
				if (!isOwner) {
					accountJson.put("PASSWORD_REASON", "ACCESS DENIED");
				}
			} else {
				password = PMPAPIPasswordUtil.getPasswordForApi(passwdId, userId, reason, null, ipAddress, false, null,
						clientType);
			}
			if (password == null) {
				accountJson.put("PASSWORD_REASON", "Access control Status - " + passwordStatus);
				password = passwordStatus;
			}

			switch (password) {
			case "REASON REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_REASON_MESSAGE);
				break;

			case "TICKET ID REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE);
				break;

			case "TICKET ID CORRECT REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE);
				break;

			case "ACCESS DENIED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED + " - "
						+ I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"));
				break;

			case "ACCESS DENIED HELPDESK":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK);
				break;

			case "ACCESS DENIED HELPDESK_ADMIN":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN);
				break;
			}

			accountJson.put("PASSWORD", password);

			HashMap customAttriLabelHash = PMPUtils.getAccountCustDetails(accountId, true);
			Set keySet = customAttriLabelHash.keySet();
			Iterator keyit = keySet.iterator();
			HashMap customArr = new LinkedHashMap();
			String label = null;
			while (keyit.hasNext()) {
				HashMap hash = new HashMap();
				label = (String) keyit.next();
				for (int k = 1; k <= 3; k++) {
					String column = "COLUMN_SCHAR" + k;

					if (label.trim().equals(column)) {
						String value = null;
						String keyValue = (String) accountRow.get(column);
						if (keyValue != null) {
							value = PasstrixCryptoUtil.decrypt(keyValue);
							accountJson.put((String) customAttriLabelHash.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 9; k++) {
					String column = "COLUMN_CHAR" + k;

					if (label.trim().equals(column)) {
						String value = (String) accountRow.get(column);
						if (value != null) {
							accountJson.put((String) customAttriLabelHash.get(label), value);

						}
					}
				}

				for (int k = 1; k <= 4; k++) {
					String column = "COLUMN_DATE" + k;

					if (label.trim().equals(column)) {
						Timestamp stamp = (Timestamp) accountRow.get(column);
						String date = null;
						if (stamp != null) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
							date = dateFormat.format(stamp);
						}
						if (date != null) {
							accountJson.put((String) customAttriLabelHash.get(label), date);
						}
					}

				}

				for (int k = 1; k <= 4; k++) {
					String column = "COLUMN_LONG" + k;

					if (label.trim().equals(column)) {
						String value = null;
						Long colValue = (Long) accountRow.get(column);
						if (colValue != null) {
							value = colValue.toString();
						}
						if (value != null) {
							accountJson.put((String) customAttriLabelHash.get(label), value);
						}
					}

				}
			}

		}
		return accountJson;
	}
}
