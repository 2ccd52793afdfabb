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
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds API responses for listing the resources whose passwords a user can see. Each listing has
 * a total count and one page of rows.
 */
public class PMPAPIUtils 
{
	private static Logger log=Logger.getLogger(PMPAPIUtils.class.getName()); 
	
	/**
	 * This list is shared by every call. The code here only passes it to the auto-logon lookup and
	 * never changes it.
	 */
	private static ArrayList<String> supportedAutoLogonHelperInResourceLevel=new ArrayList<String>();
	
	/**
	 * Returns a map with "totalRows", per-resource entries for the requested page, and
	 * "numberOfRowsFetched". It returns null on any failure. viewType picks the source query: all,
	 * RDP, or SSH passwords; favourites; or recent passwords.
	 */
	public static Map<String, Object> getSharedResourcesforApi(Long userId, String viewType, int startIndex, int limit, String searchType, String searchColumn, String searchValue, Criteria searchCriteria) throws Exception {
		Map<String, Object> sharedResourcesDetailsMap = new LinkedHashMap<String, Object>();
		try {
			// Closing the SelectQueryUtil at the end of this block also ends both query
			// executions. Each DataSet is closed before the next query runs.
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
				SelectQuery query = null;
				SelectQuery cntquery = null;
				// A null viewType throws inside the switch and ends in the catch below, which
				// returns null.
				switch (viewType) {
					case "ALLMYPASSWORD":
					case "WINDOWSRDPPASSWORD":
					case "LINUXSSHPASSWORD":
						{
							SelectQuery subQuerycnt = PasswordHandler.getComputedSelectQuery(userId, false);
							String subQueryDerivedTableName = "Ptrx_Pwds";
							// For the RDP and SSH views, an extra criterion on PTRX_AID is set on
							// the inner query. ALLMYPASSWORD uses the computed query as returned.
							if (!"ALLMYPASSWORD".equals(viewType)) {
								subQuerycnt.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"),
										null, 1));
							}
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "DOMAINNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_LNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_PWD"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_ATYPE"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DEPT"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_LOTN"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C1"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C2"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C3"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C4"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C5"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C6"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C7"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C8"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C9"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C10"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C11"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C12"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C13"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C14"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C15"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C16"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C17"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C18"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C19"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C20"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C21"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C22"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C23"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C24"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A1"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A2"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A3"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A4"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A5"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A6"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A7"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A8"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A9"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A10"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A11"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A12"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A13"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A14"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A15"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A16"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A17"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A18"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A19"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A20"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A21"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A22"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A23"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A24"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_NOTES"), false));
							// Every selected column of the inner query is grouped, so rows that
							// repeat identically across all of them collapse into one before
							// anything is counted.
							subQuerycnt.setGroupByClause(new GroupByClause(subQueryGroupByList));
							// From here on the alias names the wrapping derived table. Both the
							// search criteria and the selected columns below must refer to
							// "ResourceTable", not "Ptrx_Pwds".
							subQueryDerivedTableName = "ResourceTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							// COUNT(DISTINCT PTRX_RID) counts resources, not accounts. totalRows
							// therefore matches the one-row-per-resource page query, not the
							// number of accounts.
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							// A caller-supplied Criteria takes precedence over the
							// searchType/searchColumn/searchValue triple. Either way it is rebuilt
							// against the derived-table alias and then applied to both the count
							// and the page query, so totalRows reflects the same filter as the
							// listed rows.
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							// This wraps the same subQuerycnt object that cntquery wraps. A later
							// change to subQuerycnt would alter both the count and the page query.
							SelectQuery subQueryCriteria = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							subQueryCriteria.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryCriteriaGroupByList = new ArrayList<GroupByColumn>();
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							subQueryCriteria.setGroupByClause(new GroupByClause(subQueryCriteriaGroupByList));
							String subQueryCriteriaDerivedTableName = "PTRX_DUMMYTABLE";
							SelectQuery cntQuerycriteria = new SelectQueryImpl(
									new DerivedTable(subQueryCriteriaDerivedTableName, subQueryCriteria));
							// The page query is three levels deep. ResourceTable holds the
							// collapsed account rows, PTRX_DUMMYTABLE groups them to one row per
							// account per resource, and this level groups per resource. For
							// example, a resource with accounts 5 and 7, where account 5 appears
							// twice in ResourceTable, yields one row with count 2.
							query = cntQuerycriteria;
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RID"));
							Column colcnt = Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							colcnt.setColumnAlias("count");
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DNSN"));
							subQueryCriteriaGroupByList = new ArrayList<GroupByColumn>();
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DESC"), false));
							subQueryCriteriaGroupByList.add(new GroupByColumn(
									Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RURL"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryCriteriaGroupByList));
							// Pages follow resource name order. Without a sort, the range applied
							// below would not select a predictable slice.
							query.addSortColumn(new SortColumn(
									Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
					case "FAVOURITEPASSWORD":
						{
							SelectQuery subQuerycnt = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
							String subQueryDerivedTableName = "PasswordTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							query = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							// Unlike the ALLMYPASSWORD branch, there is no intermediate grouping
							// here. This counts every row per resource that the favourites query
							// returns.
							Column colcnt = Column.getColumn(subQueryDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							colcnt.setColumnAlias("count");
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							query.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryGroupByList));
							query.addSortColumn(
									new SortColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
					case "RECENTLYACCESSEDPASSWORD":
					case "RECENTPASSWORD":
						{
							SelectQuery subQuerycnt = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
							String subQueryDerivedTableName = "PasswordTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							query = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							Column colcnt = Column.getColumn(subQueryDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							// This count has no "count" alias, unlike the other branches. The
							// result loop still works because it reads columns by position, not by
							// alias.
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							query.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryGroupByList));
							query.addSortColumn(
									new SortColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
				}
				try (DataSet ds = selectQueryUtil.execute(cntquery)) {
				Long totRowsCount = null;
					// The count query yields a single row. totalRows is only put in the map when a
					// row comes back, so the key can be absent.
					while (ds.next()) {
					totRowsCount = ds.getLong(1);
					sharedResourcesDetailsMap.put("totalRows", totRowsCount);
					}
					if (totRowsCount != null && Integer.parseInt(totRowsCount.toString()) < limit)  {
					query.setRange(null);
					}
				}
				if (query != null) {
					// The +1 turns the zero-based startIndex into the range start. For example,
					// startIndex 25 with limit 25 asks for the 26th to 50th rows.
					query.setRange(new Range(startIndex + 1, limit));
				}
				int count = 0;
				try (DataSet ds = selectQueryUtil.execute(query)) {
					while (ds.next()) {
						// Reads are by position, so they rely on the select order resource id,
						// account count, name, description, OS type, URL, DNS name. Reordering any
						// addSelectColumn call in any branch shifts these values.
						Long resId = ds.getLong(1);
						Long noOfAccounts = ds.getLong(2);
						String resName = ds.getString(3);
						String resDesc = ds.getString(4);
						String osType = ds.getString(5);
						// The OS id is derived from the OS type text of each row and feeds only
						// the auto-logon lookup.
						Long osId = PersistenceHandler.getOsId(osType);
						String resUrl = ds.getString(6);
						String dnsName = ds.getString(7);
						// The auto-logon helpers are looked up once per resource row, so each page
						// issues one extra lookup per resource returned.
						ArrayList resourceAutoLogonList = PMPAPIUtils.getAutoLogonHelper(osId, resId, userId, PMPAPIUtils.supportedAutoLogonHelperInResourceLevel);
						// Each row's values go under keys suffixed with its zero-based index.
						// numberOfRowsFetched tells the caller how many suffixes exist, and
						// LinkedHashMap keeps totalRows first and the row groups in result order.
						sharedResourcesDetailsMap.put("resId" + count , resId);
						sharedResourcesDetailsMap.put("noOfAccounts" + count , noOfAccounts);
						sharedResourcesDetailsMap.put("resName" + count , resName);
						sharedResourcesDetailsMap.put("resDesc" + count , resDesc);
						sharedResourcesDetailsMap.put("resType" + count , osType);
						sharedResourcesDetailsMap.put("resUrl" + count , resUrl);
						sharedResourcesDetailsMap.put("dnsName" + count , dnsName);
						sharedResourcesDetailsMap.put("resourceAutoLogonList" + count, resourceAutoLogonList);
						count++;
					}
				}
				sharedResourcesDetailsMap.put("numberOfRowsFetched", count);
			}
		}
		catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
                    return null;
                }
                return sharedResourcesDetailsMap;
	}
}
