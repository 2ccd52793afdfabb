package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Builds API response maps for a resource and its accounts from the password queries.
 */
public class PMPAPIUtils {
	
	private static Logger log =Logger.getLogger(PMPAPIUtils.class.getName());
	
	/**
	 * Returns one resource's details plus one page of its accounts as seen by userId. The map
	 * holds totalRows (built only for the listing views), the resource fields, customField,
	 * resourceAutoLogonList, and accountList keyed by account ID. When grpId is set, the three
	 * listing views use the group query instead of the user's computed query.
	 */
	public static Map<String, Object> getResourceAccountListforApi(Long userId, String viewType, Long resourceId, Long grpId, int startIndex, int limit, String searchType, String searchColumn, String searchValue, String clientType) throws Exception {
		// clientType must parse as an int. A null or non-numeric value throws
		// NumberFormatException here, before the limit check and outside both catches below.
		boolean isRemoteConnectRequest  = PMPAPIUtil.isClientRequestFromRemoteConnect(Integer.parseInt(clientType));
		boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(Integer.parseInt(clientType));
    	// Remote-connect and add-on clients skip this check, so their limit reaches the Range as
    	// given. Any other client with a limit of 0, a negative limit, or one above
    	// RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS gets PMPAPIException 40017.
    	if ((limit > 0 && limit <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) || isRemoteConnectRequest || isRequestFromAddon) {
	        try {
                Map<String, Object> resourceAccountDetailsMap = new LinkedHashMap<String, Object>();
                // The SelectQueryUtil is closed when this block ends, after both result sets have
                // been read.
                try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                    // Both queries stay null for a viewType that matches no case. countQuery also
                    // stays null for the favourite and recent views. A null viewType makes the
                    // switch throw NullPointerException.
                    SelectQuery query = null,countQuery=null;
				
				// Resource table related datas
                    switch(viewType) {
					// These three view types share one query; the view type itself adds no filter.
					case "ALLMYPASSWORD":
					case "WINDOWSRDPPASSWORD":
					case "LINUXSSHPASSWORD":
						//	Get the Query With Group Based Table Name 
						if(grpId != null){
							SelectQuery originalQuery = PasswordHandler
									.getPasswordGroupQueryGroupShareType(userId, grpId);
							// The same derived-table alias names the columns in both countQuery
							// and subQuery, so every Column.getColumn call below must use it.
							String subQueryDerivedTableName = "Resourcetable";
							countQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, originalQuery));

							// This counts distinct account IDs rather than rows, so repeated rows
							// for the same account in the base query do not inflate totalRows.
							Column distinctAccIdCountCol = Column.createFunction("COUNT", new Object[] {Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName,"PTRX_AID")}) });
							// BIGINT lets the count be read back with getLong.
							distinctAccIdCountCol.setDataType("BIGINT");
							distinctAccIdCountCol.setColumnAlias("count");
							countQuery.addSelectColumn(distinctAccIdCountCol);
							// The count uses the same resource and search filter as the row query,
							// so totalRows covers the whole filtered set that the pages are cut
							// from.
							countQuery.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,subQueryDerivedTableName)));
							
							SelectQuery subQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, originalQuery));
							subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C1"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C2"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C3"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C4"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C5"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C6"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C7"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C8"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C9"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C10"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C11"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C12"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C13"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C14"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C15"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C16"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C17"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C18"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C19"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C20"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C21"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C22"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C23"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C24"));
		        			subQuery.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,subQueryDerivedTableName)));
							// Grouping on every selected column collapses identical rows. The
							// outer query repeats this after applying its own filter.
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C1"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C2"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C3"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C4"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C5"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C6"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C7"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C8"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C9"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C10"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C11"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C12"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C13"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C14"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C15"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C16"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C17"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C18"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C19"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C20"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C21"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C22"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C23"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C24"),false));
							subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
							// The second wrapper repeats the filter and grouping over the grouped
							// subquery. The Range set later applies to this outermost query.
							String finalQueryDerivedTableName = "PTRX_DUMMYTABLE";	
							query = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, subQuery));
							// The row loop reads these columns by position, so all four branches
							// must keep this order: 1 PTRX_RID, 3 PTRX_RNAME, 4 PTRX_DESC, 5
							// PTRX_LNAME, 7 PTRX_DNSN, 8 PTRX_DEPT, 9 PTRX_LOTN, 10 PTRX_OSTYPE,
							// 11 PTRX_RURL, 12 PTRX_NOTES, then C1 to C24 at positions 13 to 36.
							query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C1"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C2"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C3"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C4"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C5"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C6"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C7"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C8"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C9"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C10"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C11"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C12"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C13"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C14"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C15"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C16"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C17"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C18"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C19"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C20"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C21"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C22"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C23"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C24"));
		        			query.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
							List<GroupByColumn> finalGroupByList = new ArrayList<GroupByColumn>();
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C1"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C2"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C3"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C4"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C5"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C6"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C7"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C8"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C9"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C10"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C11"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C12"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C13"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C14"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C15"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C16"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C17"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C18"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C19"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C20"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C21"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C22"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C23"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C24"),false));
							query.setGroupByClause(new GroupByClause(finalGroupByList));
							// Paging with a Range needs a fixed row order, since SQL gives none
							// without ORDER BY. Rows are sorted on PTRX_LNAME.
							query.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"), true, false, null));
							// Leaves the switch so the non-group query below is not built.
							break; 
						}
						//	Get the Query
						SelectQuery originalQuery = PasswordHandler
							.getComputedSelectQuery(userId, false);
						String subQueryDerivedTableName = "Ptrx_Pwds";
						List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"DOMAINNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_PWD"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_ATYPE"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C1"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C2"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C3"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C4"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C5"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C6"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C7"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C8"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C9"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C10"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C11"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C12"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C13"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C14"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C15"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C16"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C17"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C18"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C19"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C20"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C21"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C22"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C23"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C24"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A1"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A2"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A3"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A4"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A5"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A6"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A7"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A8"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A9"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A10"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A11"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A12"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A13"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A14"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A15"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A16"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A17"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A18"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A19"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A20"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A21"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A22"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A23"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A24"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"),false));
						// The grouping is set on the base query object itself. Both countQuery and
						// query wrap that object below, so it shapes both of them. It also groups
						// on columns the outer query never selects: DOMAINNAME, PTRX_PWD,
						// PTRX_ATYPE and A1 to A24.
						originalQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
						String finalQueryDerivedTableName = "PwdTable";
						countQuery = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, originalQuery));

						Column distinctAccIdCountCol = Column.createFunction("COUNT", new Object[] {Column.createFunction("DISTINCT", new Object[] { Column.getColumn(finalQueryDerivedTableName,"PTRX_AID")}) });
						distinctAccIdCountCol.setDataType("BIGINT");
						distinctAccIdCountCol.setColumnAlias("count");
						countQuery.addSelectColumn(distinctAccIdCountCol);
						countQuery.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
						// This wraps the same originalQuery object as countQuery, so both see the
						// grouping set above.
						query = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, originalQuery));
						query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C24"));
	        			query.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
						List<GroupByColumn> finalQueryGroupByList = new ArrayList<GroupByColumn>();
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C1"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C2"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C3"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C4"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C5"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C6"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C7"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C8"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C9"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C10"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C11"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C12"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C13"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C14"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C15"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C16"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C17"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C18"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C19"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C20"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C21"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C22"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C23"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C24"),false));
						query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
						query.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"), true, false, null));
						break;
					// No count query is built for the favourite and recent views, so totalRows is
					// absent for them. These views also have no GROUP BY, so repeated account rows
					// are merged only later, when accounts are keyed by ID.
					case "FAVOURITEPASSWORD":
						query = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
						String derivedTableName = "PasswordTable";
						query = new SelectQueryImpl(new DerivedTable(derivedTableName, query));
						query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C24"));
						query.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,derivedTableName)));
						query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"), true, false, null));
						break;
					case "RECENTLYACCESSEDPASSWORD":
					case "RECENTPASSWORD":
						query = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
						// derivedTableName was declared in the previous case. A switch body is one
						// scope, so the name is visible here, but it must be assigned before it is
						// used.
						derivedTableName = "PasswordTable";
						query = new SelectQueryImpl(new DerivedTable(derivedTableName, query));
						query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C24"));
						query.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,derivedTableName)));
						query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"), true, false, null));
						break;
				}
				// The count query returns one row, so totalRows ends up holding that single value.
				if(countQuery!=null){
				try(DataSet dataSet = selectQueryUtil.execute(countQuery)) {
					while(dataSet.next()){
						Long totalCount = dataSet.getLong(1);
						resourceAccountDetailsMap.put("totalRows", totalCount);
					}
				}
				}
				
				if(query!=null){
					// The +1 turns the 0-based startIndex into the Range start. For example,
					// startIndex 0 with limit 25 fetches rows 1 to 25, and startIndex 25 fetches
					// rows 26 to 50.
					query.setRange(new Range(startIndex+1, limit));
				}
				
				try(DataSet dataSet = selectQueryUtil.execute(query)){
					// i counts the rows read. Resource-level fields, custom fields and auto-logon
					// helpers are filled once from the first row; later rows add only their
					// account.
					int i = 0 ;
					Map hashOutput = new LinkedHashMap();
					Map custHashOutput = new LinkedHashMap();
					while(dataSet.next()){
						Long resId = dataSet.getLong(1);
						String resName = dataSet.getString(3);
						String resDesc = dataSet.getString(4);
						String osType = dataSet.getString(10);
						// The osId from each row is also passed to that row's auto-logon lookup
						// below.
						Long osId = PersistenceHandler.getOsId(osType);
						String policy = PMPUtils.getResourcePolicy(resId);
						String dept = dataSet.getString(8);
						String loct = dataSet.getString(9);
						String resourceurl = dataSet.getString(11);
						String owner = PMPUtils.getResourceOwner(resId.longValue());
						String dnsName = dataSet.getString(7);
						String domainName = PMPUtils.getDomainName(resId);
						int rdpPort = PMPUtils.getResourcePort(String.valueOf(resId));
						int sshPort=PMPUtils.getSSHPort(String.valueOf(resId));
						if(i == 0){
							resourceAccountDetailsMap.put("resId",resId);
							resourceAccountDetailsMap.put("resName", resName);
							resourceAccountDetailsMap.put("resDesc", resDesc);
							resourceAccountDetailsMap.put("osType",osType);
							resourceAccountDetailsMap.put("osId", osId);
							resourceAccountDetailsMap.put("policy", policy);
							resourceAccountDetailsMap.put("dept", dept);
							resourceAccountDetailsMap.put("dnsName", dnsName);
							resourceAccountDetailsMap.put("domainName", domainName);
							resourceAccountDetailsMap.put("loct", loct);
							resourceAccountDetailsMap.put("resourceURL",resourceurl);
							resourceAccountDetailsMap.put("owner",owner);
							resourceAccountDetailsMap.put("rdpPort", rdpPort);
							resourceAccountDetailsMap.put("sshPort", sshPort);

							ArrayList resourceAutoLogonList = getAutoLogonHelper(osId,resId,userId);
							resourceAccountDetailsMap.put("resourceAutoLogonList", resourceAutoLogonList);

							//get Resource Custom Fields
							HashMap customAttriLabelHash = PMPUtils.getResourceCustDetails(new Long(resId.longValue()),true);
        			        Set keySet = customAttriLabelHash.keySet();
        			        Iterator it = keySet.iterator();
        			        while(it.hasNext()){
								// A fresh map is made per key and is stored only when one of the
								// loops matches.
								HashMap customFieldHash = new HashMap();
        			            String label = (String)it.next();     
								// COLUMN_SCHARk sits at position 29 + k, so COLUMN_SCHAR1 to
								// COLUMN_SCHAR3 come from C18 to C20 (positions 30 to 32). These
								// values are decrypted and then HTML-decoded; a null value is
								// shown as "-".
								for(int k = 1;k<=3;k++)	{
									int columnIndex = 29 + k;
									String column = "COLUMN_SCHAR"+k;
									// Keys are trimmed before comparison, so stray spaces around a
									// stored column name still match.
									if(label.trim().equals(column)){
										String value = "-";
										String tempVal = dataSet.getString(columnIndex);
										if(tempVal!=null) {
											value = ClientUtil.decodeToHtmlAlone(PasstrixCryptoUtil.decrypt(tempVal));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Password");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_CHARk sits at position 12 + k, so COLUMN_CHAR1 to
								// COLUMN_CHAR9 come from C1 to C9 (positions 13 to 21).
								for(int k = 1;k<=9;k++)	{
									int columnIndex = 12 + k;
									String column = "COLUMN_CHAR"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null) {
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Character");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_DATEk sits at position 25 + k, so COLUMN_DATE1 to
								// COLUMN_DATE4 come from C14 to C17 (positions 26 to 29).
								for(int k = 1;k<=4;k++)	{ 
									int columnIndex = 25 + k ;
									String column = "COLUMN_DATE"+k;
									if(label.trim().equals(column)){
										String date = "-";
										// On MSSQL the date arrives as text in one of two shapes.
										// Text containing a dash is parsed as "yyyy-MM-dd
										// hh:mm:ss.S"; anything else is parsed as "MMM d yyyy
										// hh:mmaaa". Only month, day and year are passed on. A
										// value that fails to parse becomes "-".
										if(PersistenceHandler.isMSSQL){
											if(dataSet.getString(columnIndex)!=null) {
												date = String.valueOf(dataSet.getString(columnIndex));
												try {
													SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy hh:mmaaa");
													if(date.contains("-")) {
														format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S");
													}
													// SimpleDateFormat takes month names from the JVM
													// default locale, so both the "MMM" parsing and the
													// output follow that locale.
													SimpleDateFormat formatOut = new SimpleDateFormat("MMM d, yyyy");
													Date dt = format.parse(date);
													date = formatOut.format(dt);
												}catch (Exception e) {
													log.log(Level.INFO,e.getMessage());
													log.log(Level.FINEST,e.getMessage(),e);
													date = "-";
												}
											}
										} else {
											// Other databases return a real date. The Timestamp
											// wraps the same millisecond value, and only the day
											// part is formatted.
											if(dataSet.getDate(columnIndex)!=null) {
												Date dt = dataSet.getDate(columnIndex);
												SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
												Timestamp stamp = new Timestamp(dt.getTime());
												date = format.format(stamp);
											}
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Date");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", date);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_LONGk sits at position 21 + k, so COLUMN_LONG1 to
								// COLUMN_LONG4 come from C10 to C13 (positions 22 to 25).
								for(int k = 1;k<=4;k++)	{
									int columnIndex = 21 + k ;
									String column = "COLUMN_LONG"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null) {
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Numeric");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	 
								// COLUMN_FILEk sits at position 32 + k, so COLUMN_FILE1 to
								// COLUMN_FILE4 come from C21 to C24 (positions 33 to 36).
								for(int k = 1;k<=4;k++)	{
									int columnIndex = 32 + k;
									String column = "COLUMN_FILE"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null){
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","File");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	 
							}
							// This is set inside the first-row block, so customField and all
							// resource fields are absent when the query returns no rows.
							resourceAccountDetailsMap.put("customField",custHashOutput);	 
						}

						// The account ID is read by name, not by position. A row without an
						// account ID still advances i, so it can supply the resource fields while
						// adding nothing to accountList.
						String accId = dataSet.getString("PTRX_AID");
						if(accId!=null && !"".equals(accId)) {
							Long accountId = Long.parseLong(accId);
							Long passwdId = PersistenceHandler.getPasswordId(accountId);
							long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
							String accountName = dataSet.getString(5);
							boolean isFavPassword = PasswordUtils.isFavouritePassword(accountId, userId);
							// This passes the resourceId argument, while the other lookups use
							// resId read from the row.
							HashMap autologonDetails = getResourceAutoLogonDetails(osId,resourceId,accountId,userId,passwdId);
							HashMap accountHash = new HashMap();
							accountHash.put("ACCOUNT NAME", accountName);
							accountHash.put("isFavPass", isFavPassword);
							accountHash.put("ACCOUNT ID", accountId);
							Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(),passwdId.longValue(),clientType);
							accountHash.put("PASSWORD STATUS", accessControlStatus.get("STATUS"));
							accountHash.put("PASSWDID", passwdId);
							accountHash.put("ACCOUNT PASSWORD POLICY",ResourceUtils.getAccountPolicy(accountId));
							accountHash.put("ACCOUNT_DESCRIPTION",dataSet.getString("PTRX_NOTES")); 
							// The reason prompt needs both the global RETRIEVALREASON setting and
							// the user's own option. The user option is read only when the setting
							// is on.
							boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
							if(retrievalReason)
								retrievalReason = PMPUtils.isUserOptionEnabled(userId,"RETRIEVALREASON");
							boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId,accountId);
							boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
							boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
							if(!retrievalHelpDesk &&  helpdeskRetrieve && ! noRetrievalHelpDesk)
								noRetrievalHelpDesk = true ; 
						
							// IS_TICKETID_REQD follows helpdeskRetrieve, while the mandatory flag
							// comes from the per-account retrievalHelpDesk check.
							accountHash.put("ISREASONREQUIRED",retrievalReason);
							accountHash.put("IS_TICKETID_REQD",helpdeskRetrieve);
							accountHash.put("IS_TICKETID_REQD_MANDATORY", retrievalHelpDesk);
							// The ACW ticket flag is true only when a request is required, help
							// desk is configured on this access control, and the HELPDESKCONF
							// setting is on. The && stops at the first false, so the later lookups
							// are skipped.
							boolean isRequestRequired = AccessControlUtils.isRequestRequired(accessControlId,resId,userId);
							if(isRequestRequired && HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId) && PMPUtils.isSettingEnabled("HELPDESKCONF"))
									accountHash.put("IS_TICKETID_REQD_ACW",true);
							else
									accountHash.put("IS_TICKETID_REQD_ACW",false) ; 
							
							accountHash.put("PASSWORDREQUEST_REASON_MANDATORY", accessControlStatus.get("PASSWORDREQUEST_REASON_MANDATORY"));
							accountHash.put("AUTOLOGONLIST", autologonDetails.get("AUTOLOGONHELPERLIST"));
							accountHash.put("AUTOLOGONSTATUS", autologonDetails.get("AUTOLOGONHELPERSTATUS") );
							// Remote app lookups run only in the PAM edition, and REMOTEAPPLIST is
							// set only when the result holds it. Other editions always report
							// ISREMOTEAPPONLY as false.
							if(FeatureEditionMapper.isPAM()){
								JSONObject remoteAppObject = AMPPMPIntegUtil.getSharedRemoteApp(new Long(accountId.longValue()),userId);
								accountHash.put("ISREMOTEAPPONLY",remoteAppObject.optBoolean("IS_REMOTE_APP_ONLY"));
								if(remoteAppObject.has("REMOTE_APP_LIST")) {
									accountHash.put("REMOTEAPPLIST",remoteAppObject.getJSONObject("REMOTE_APP_LIST"));
								}
							} else {
								accountHash.put("ISREMOTEAPPONLY",false);
							}
							String userName = PMPUtils.getUserName(userId);
							 //Check for Command Control Rules for Levels
							 JSONObject levelComputedObject = AMPConnector.ampAccess.getLevelComputedCommands(accountId,resourceId,userName);
							 accountHash.put("IS_USER_WITH_COMMAND_CONTROL_ROLE",PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("CommandControlUser").roleName));
							 // Any non-empty result object counts as command control being
							 // configured.
							 if(levelComputedObject.length() >0){ 
							  	accountHash.put("IS_COMMAND_CONTROL_CONFIGURED",true);
							 }
							 else{
							  	accountHash.put("IS_COMMAND_CONTROL_CONFIGURED",false);
							 }
							HashMap recording = AMPConnector.ampAccess.webSessionRecordingAccountStatus(accountId);
							// getOrDefault reports false for any recording type the returned map
							// lacks.
							accountHash.put("IS_WEB_SESSION_RECORDING_ENABLED",recording.getOrDefault("web", false));
							accountHash.put("IS_GATEWAY_SESSION_RECORDING_ENABLED",recording.getOrDefault("gateway", false));
							accountHash.put("IS_RDP_RECORDING_ENABLED",recording.getOrDefault("rdp_recording", false));
							accountHash.put("IS_CLI_RECORDING_ENABLED",recording.getOrDefault("cli_recording", false));
							accountHash.put("IS_REMOTE_CONNECT_RECORDING_ENABLED_GLOBALLY", PAMConnector.pamSensor.isRemoteConnectRecordingEnabledGlobally());
							
							// -1 means no TOTP on this account. TOTP_VALIDITY is put only when a
							// value exists, so readers must treat that key as optional.
							int totpValidity=TOTPUtils.getTOTPValidity(accountId);
							boolean isTOTPConfigured=false;
							if(totpValidity!=-1)
							{
								isTOTPConfigured=true;
								accountHash.put("TOTP_VALIDITY", totpValidity);
							}
							accountHash.put("IS_TOTP_CONFIGURED",isTOTPConfigured);	
							accountHash.put("IS_PRIVATE_KEY_LOGIN_ENABLED",ResourceUtils.isPrivateKeyEnabledForAccount(accountId));
							
							//Domain-Access Helpdesk related params
							String accSyncType = PersistenceHandler.getSyncType(resId.longValue());
							// Domain access fields are added only for accounts on a
							// "windowsdomain" resource that need a request. When the map holds key
							// 0, neither DOMAIN_ACCESS field is set.
							if(("windowsdomain".equals(accSyncType) && isRequestRequired)) {
								Long passReqId = AccessControlUtils.getPasswdReqID(passwdId,userId);
								HashMap<Long,ArrayList<Long>> domainDetails = AccessControlUtils.getPasswdReqDomainDetails(passReqId);
								if(!domainDetails.containsKey(0L)) {
									// Only the first key the iterator returns is used. With
									// several keys, HashMap order decides which one that is. An
									// empty map makes next() throw NoSuchElementException, which
									// lands in the catch below and drops the account list.
									Long domainSelectedOption = domainDetails.keySet().iterator().next();
									ArrayList selectedResourceIds = domainDetails.get(domainSelectedOption);
									accountHash.put("DOMAIN_ACCESS_SELECTED_OPTION", domainSelectedOption);
									accountHash.put("DOMAIN_ACCESS_SELECTED_RESOURCEIDS", selectedResourceIds);
								}
							}
							// The SAP check ignores case, unlike the exact "windowsdomain" match
							// above.
							if("sap".equalsIgnoreCase(accSyncType)) {
								accountHash.put("SAP_USER_TYPE", SAPDBUtils.getSapUserType(new Long(accountId.longValue()),true));
							}
							// Accounts are keyed by account ID, so a later row for the same
							// account replaces the earlier entry but keeps its first position in
							// the LinkedHashMap.
							hashOutput.put(accountId.toString(),accountHash);
						}
						i++;					
					}
					resourceAccountDetailsMap.put("accountList", hashOutput);
				}
				}catch(Exception ex){
					log.log(Level.SEVERE,ex.getMessage(),ex);
					log.log(Level.FINEST,ex.getMessage(),ex);
				}
				// This is also reached after the inner catch, so the returned map may be only
				// partly filled.
				return resourceAccountDetailsMap;
			}
				catch(Exception ex){
					log.log(Level.INFO,ex.getMessage(),ex);
				}
				// Reached only when the outer try fails outside the inner block.
				return null;
			}
			else 
				throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded",Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));	
	       }
		}
