/*
 * Builds the queries that list the password accounts or resources a user may see, either as raw
 * SQL strings filled in from SPMPConstants templates or as SelectQuery objects wrapped in a
 * derived table named Ptrx_Pwds. Super admins get one base query over everything, narrowed only by
 * group, resource and disabled filters. Other users first go through fetchAccessibleAccIds, which
 * runs a series of share queries and files every reachable account or resource id into complete,
 * readonly or readwrite sets held in PMPShareThreadLocal. The getComputed* builders then read
 * those sets on the same thread, emit one query part per access type joined by UNION ALL, and
 * clear the sets in a finally block. The remaining helpers resolve static and criteria resource
 * groups to id lists and compress sorted id lists into IN lists plus range conditions.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.ds.Records;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

public class PasswordHandler
{
	private static Logger log = Logger.getLogger(PasswordHandler.class.getName());
	/**
	 * Resolves the user from the request and builds the password listing (not the resource
	 * listing) as SQL, with the normal view rather than the disabled-only view and with shared
	 * accounts included, because isManOw is false.
	 */
	public static String getComputedQuery(HttpServletRequest req) throws Exception
	{
		return getComputedQuery(req,false,false,false);
	}

	/**
	 * SelectQuery counterpart of the method above, with the same defaults: password listing,
	 * normal view, shared accounts included, no group map and no resource id.
	 */
	public static SelectQuery getComputedSelectQuery(HttpServletRequest req) throws Exception
	{
		return getComputedSelectQuery(req,false,false,false);
	}

	/**
	 * Same defaults for a known user id; it reaches the six-argument overload with a null group
	 * map and a null folderId, so the plain, non-folder password query is built.
	 */
	public static SelectQuery getComputedSelectQuery(Long userId) throws Exception
	{
		return getComputedSelectQuery(userId,false,false,false,null,null);
	}

	/**
	 * Collects every account and resource the user can reach and files each id into the complete,
	 * readonly or readwrite sets in PMPShareThreadLocal; it returns nothing, so callers read those
	 * sets afterwards and must clear them. Each step takes a share query from SPMPConstantsQuery,
	 * narrows it with the group map and resId, and hands it to getAccountIdsFromQuery. Because
	 * filing keeps the first access type seen for an id, the complete steps run first and, in
	 * every shared pair, readonly runs before readwrite: an account reachable both ways ends up
	 * filed as readonly. Reordering the steps therefore changes the access a user gets.
	 */
	public static void fetchAccessibleAccIds(Long userId, boolean isManOw, HashMap<String, ArrayList> accountGroupResourceMap, Long resId, boolean isResourceTab) throws Exception
	{
		// This flag decides between the single super-admin query and the long chain of share steps
		// below.
		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
		SelectQuery sq = null;
		Criteria interCri = null;
		try{
			// Super admins get one query; the group map and resId are not applied on this path, so
			// every row the super-admin query returns is filed.
			if(isSuperAdmin)
			{
				sq = SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId.longValue(), false, false, null);
				getAccountIdsFromQuery(sq, isResourceTab);
			}else
			{
				// When criteria groups exist, their membership is turned into a criteria built
				// from the user, the super admin ids and the resource owners; it is reused for the
				// owned/managed step and for the criteria-group share steps at the end.
				boolean isCriGrpNotExists = ResourceTabHandler.isCriGrpNotExists();
				ArrayList<Long> techIds = new ArrayList<Long>(); ArrayList<Long> superAdminsIds = new ArrayList<Long>(); Criteria resGrpUserIds = null;
				ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
				// Steps that share through user groups are skipped when the user belongs to none,
				// so an empty Long[] is never handed to the user-group queries.
				boolean isUserGroupIdsExist = (userGroupIds != null && !userGroupIds.isEmpty()) ? true : false;
				if (isCriGrpNotExists == false){
					// Resource owners and super admin ids are only fetched when criteria groups
					// exist, since nothing else in this method reads them.
					techIds = new ArrayList<Long>(PMPUser.getResourceOwners());
					superAdminsIds = PMPNotificationUtils.getSuperAdminUserIds(true);
					resGrpUserIds = ResourceTabHandler.constructResGrpUserIdsHashCriteriaObj(userId, superAdminsIds, techIds);
				}
				// 1. owned or managed use case (complete)
				interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"));
				// resGrpUserIds and the " OR " joiner are handed to the owned/managed query;
				// resGrpUserIds stays null when no criteria group exists.
				sq = SPMPConstantsQuery.getOwnedManagedQuery(userId,resGrpUserIds," OR ");
				// Every step repeats this pattern: the group/resource filter is ANDed onto the
				// base query's own criteria, or becomes the only criteria when the base query has
				// none. interCri itself is null when both the map and resId are null.
				if(sq.getCriteria() != null){
					sq.setCriteria(sq.getCriteria().and(interCri));
				}else{
					sq.setCriteria(interCri);
				}
				// Rows are filed in password mode or resource mode depending on isResourceTab; in
				// resource mode only the access type and resource id columns are read.
				getAccountIdsFromQuery(sq, isResourceTab);
				// 2. owned or managed use case (complete)
				interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"));
				// Direct resource shares to the user carrying complete access.
				sq = SPMPConstantsQuery.getResUserQuery(userId,"complete");
				if(sq.getCriteria() != null){
					sq.setCriteria(sq.getCriteria().and(interCri));
				}else{
					sq.setCriteria(interCri);
				}
				getAccountIdsFromQuery(sq, isResourceTab);
				// 3. owned or managed use case (complete)
				if(isUserGroupIdsExist){
					// For user-group shares the resource filter moves to
					// Ptrx_ResUserGroup.RESOURCEID, the column the user-group query exposes.
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"));
					// Resource shares to any of the user's groups carrying complete access; the
					// group ids are passed as a Long array.
					sq = SPMPConstantsQuery.getResUsrGrpQuery(userGroupIds.toArray(new Long[0]),"complete");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
				}
				// 4. owned or managed use case (complete)
				interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
				// Resource-group shares to the user carrying complete access, matched on the
				// group's member resource ids.
				sq = SPMPConstantsQuery.getResGrpUsrQuery(userId,"complete");
				if(sq.getCriteria() != null){
					sq.setCriteria(sq.getCriteria().and(interCri));
				}else{
					sq.setCriteria(interCri);
				}
				getAccountIdsFromQuery(sq, isResourceTab);
				// 5. owned or managed use case (complete)
				if(isUserGroupIdsExist){
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
					// Resource-group shares to the user's groups carrying complete access,
					// filtered on the same member-resource column as the previous step.
					sq = SPMPConstantsQuery.getResGrpUsrGrpQuery(userGroupIds.toArray(new Long[0]),"complete");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
				}
				// Owned/managed-only callers stop here with only complete access filed; the steps
				// below add readonly and readwrite shares.
				if(!isManOw){
					// Outside the resource tab, account-level shares use the plain queries and are
					// filed by account id; in the resource tab the ...WithResourceData variants
					// are used and their rows are filed by resource id instead.
					if(!isResourceTab)
					{
						// 6 shared account use case (readonly)
						interCri = getAccountQueryCriteria(accountGroupResourceMap,Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
						sq = SPMPConstantsQuery.getAccountUserQuery(userId,"readonly");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						// The one-argument form always files in password mode, which matches
						// isResourceTab being false on this path.
						getAccountIdsFromQuery(sq);
						// 6 shared account use case (readwrite)
						interCri = getAccountQueryCriteria(accountGroupResourceMap, Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
						sq = SPMPConstantsQuery.getAccountUserQuery(userId, "readwrite");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq);
						// 7 shared account use case (readonly)
						if(isUserGroupIdsExist){
							// Account shares to the user's groups, readonly first and readwrite
							// second, so an account shared both ways to the same groups keeps
							// readonly.
							interCri = getAccountQueryCriteria(accountGroupResourceMap, Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
							sq = SPMPConstantsQuery.getAccountUsrGrpQuery(userGroupIds.toArray(new Long[0]), "readonly");
							if(sq.getCriteria() != null){
								sq.setCriteria(sq.getCriteria().and(interCri));
							}else{
								sq.setCriteria(interCri);
							}
							getAccountIdsFromQuery(sq);
							// 7 shared account use case (readwrite)
							interCri = getAccountQueryCriteria(accountGroupResourceMap, Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
							sq = SPMPConstantsQuery.getAccountUsrGrpQuery(userGroupIds.toArray(new Long[0]), "readwrite");
							if(sq.getCriteria() != null){
								sq.setCriteria(sq.getCriteria().and(interCri));
							}else{
								sq.setCriteria(interCri);
							}
							getAccountIdsFromQuery(sq);
						}
					}else // for rt share
					{
						//6 shared account use case
						interCri = getAccountQueryCriteria(accountGroupResourceMap,Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
						// Same account-share steps as above, but using query variants that also
						// return resource data, so getAccountIdsForResourceQuery can read the
						// resource id from the third column.
						sq = SPMPConstantsQuery.getAccountUserQueryWithResourceData(userId, "readonly");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
						//6 shared account use case
						interCri = getAccountQueryCriteria(accountGroupResourceMap,Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
						sq = SPMPConstantsQuery.getAccountUserQueryWithResourceData(userId, "readwrite");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
						//7 shared account use case
						if(isUserGroupIdsExist){
							// Account shares to the user's groups in the resource tab, again
							// readonly before readwrite.
							interCri = getAccountQueryCriteria(accountGroupResourceMap,Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
							sq = SPMPConstantsQuery.getAccountUsrGrpQueryWithResourceData(userGroupIds.toArray(new Long[0]), "readonly");
							if(sq.getCriteria() != null){
								sq.setCriteria(sq.getCriteria().and(interCri));
							}else{
								sq.setCriteria(interCri);
							}
							getAccountIdsFromQuery(sq, isResourceTab);
							interCri = getAccountQueryCriteria(accountGroupResourceMap,Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
							sq = SPMPConstantsQuery.getAccountUsrGrpQueryWithResourceData(userGroupIds.toArray(new Long[0]), "readwrite");
							if(sq.getCriteria() != null){
								sq.setCriteria(sq.getCriteria().and(interCri));
							}else{
								sq.setCriteria(interCri);
							}
							getAccountIdsFromQuery(sq, isResourceTab);
						}
					}
					// 1 shared resource use case (readonly)
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"));
					sq = SPMPConstantsQuery.getResUserQuery(userId, "readonly");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
					// 1 shared resource use case (readwrite)
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"));
					sq = SPMPConstantsQuery.getResUserQuery(userId,"readwrite");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
					// 2 shared resource use case (readonly)
					if(isUserGroupIdsExist){
						// Resource shares to the user's groups, readonly then readwrite; skipped
						// when the user has no groups.
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"));
						sq = SPMPConstantsQuery.getResUsrGrpQuery(userGroupIds.toArray(new Long[0]), "readonly");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
						// 2 shared resource use case (readwrite)
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"));
						sq = SPMPConstantsQuery.getResUsrGrpQuery(userGroupIds.toArray(new Long[0]),"readwrite");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
					}
					// 3 shared resource use case (readonly)
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
					sq = SPMPConstantsQuery.getResGrpUsrQuery(userId,"readonly");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
					// 3 shared resource use case (readwrite)
					interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
					sq = SPMPConstantsQuery.getResGrpUsrQuery(userId,"readwrite");
					if(sq.getCriteria() != null){
						sq.setCriteria(sq.getCriteria().and(interCri));
					}else{
						sq.setCriteria(interCri);
					}
					getAccountIdsFromQuery(sq, isResourceTab);
					// 4 shared resource use case (readonly)

					if(isUserGroupIdsExist){
						// Resource-group shares to the user's groups, readonly then readwrite.
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
						sq = SPMPConstantsQuery.getResGrpUsrGrpQuery(userGroupIds.toArray(new Long[0]), "readonly");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
						// 4 shared resource use case (readwrite)
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
						sq = SPMPConstantsQuery.getResGrpUsrGrpQuery(userGroupIds.toArray(new Long[0]),"readwrite");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
					}
					// Criteria-group shares run last: the membership criteria is rebuilt for each
					// access type and handed to the criteria-group query for that type, again
					// readonly before readwrite.
					if (isCriGrpNotExists == false){
						resGrpUserIds = ResourceTabHandler.constructResGrpUserIdsHashCriteriaObj(userId, superAdminsIds, techIds, "readonly");
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"));
						sq = SPMPConstantsQuery.getReadOnlyModifyCriGrpQuery("readonly",resGrpUserIds," OR ");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
						resGrpUserIds = ResourceTabHandler.constructResGrpUserIdsHashCriteriaObj(userId, superAdminsIds, techIds, "readwrite");
						interCri = getGeneralGroupCriteria(accountGroupResourceMap, resId, Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"));
						sq = SPMPConstantsQuery.getReadOnlyModifyCriGrpQuery("readwrite",resGrpUserIds," OR ");
						if(sq.getCriteria() != null){
							sq.setCriteria(sq.getCriteria().and(interCri));
						}else{
							sq.setCriteria(interCri);
						}
						getAccountIdsFromQuery(sq, isResourceTab);
					}
				}
			}
			// Ephemeral accounts are pruned only for password listings and only after all steps,
			// so entries added by any of the steps above can be removed.
			if(!isResourceTab)
			{
				removeEphemeralAccountNotAssociatedWithUser(userId);
			}
		}catch(Exception ex)
		{
			// Failures are logged at FINEST and swallowed; ids filed by steps that completed
			// before the failure remain in the thread-local sets, so the caller builds its query
			// from a partial result rather than getting an exception.
			log.log(Level.FINEST, ex.getMessage(),ex);
		}
	}

	/**
	 * Selects ephemeral account ids matching any of three conditions combined with or(): one on
	 * USER_ID with null, one on USER_ID with the given user id, and one on IS_CHECKIN_COMPLETED
	 * with true.
	 */
	public static SelectQuery getEphemeralAccountNotAssociatedWithUserQuery(long userId) {
		SelectQuery query = new SelectQueryImpl(Table.getTable("PTRX_EPHEMERALACCOUNT"));
		query.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"));
		query.setCriteria(new Criteria(Column.getColumn("PTRX_EPHEMERALACCOUNT", "USER_ID"), null, 0).or(new Criteria(Column.getColumn("PTRX_EPHEMERALACCOUNT", "USER_ID"), userId, 1)).or(new Criteria(Column.getColumn("PTRX_EPHEMERALACCOUNT",
						"IS_CHECKIN_COMPLETED"), true, 0)));
		return query;
	}

	/**
	 * Drops the ids returned by the ephemeral query from the thread-local account sets; the record
	 * stream is closed by try-with-resources once the loop ends or fails.
	 */
	private static void removeEphemeralAccountNotAssociatedWithUser(long userId) {
		try (Stream<com.zoho.mickey.ds.Record> stream = Records.query(getEphemeralAccountNotAssociatedWithUserQuery(userId))
				.stream()) {
			final HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
			final HashSet<Long> readOnlyAccIds = PMPShareThreadLocal.getreadOnlyShare();
			final HashSet<Long> modAccIds = PMPShareThreadLocal.getModifyShare();
			stream.forEach(record -> {
				long accId = record.getAsLong("ACCOUNTID");
				// The || stops at the first set that held the id; since
				// getAccountIdsForPasswordQuery files an id in only one of the three sets, that
				// set is the only one holding it.
				boolean isRemoved = manageAccIds.remove(accId)
						|| readOnlyAccIds.remove(accId)
						|| modAccIds.remove(accId);
			});
			PMPShareThreadLocal.setManageShare(manageAccIds);
			PMPShareThreadLocal.setreadOnlyShare(readOnlyAccIds);
			PMPShareThreadLocal.setModifyShare(modAccIds);
		}
	}

	/**
	 * Builds the filter for resource-based share queries. With both a map and resId: the group's
	 * account ids AND the resource equal to resId. With the map only: the account ids OR the map's
	 * resourceList, so resources recorded in that list match as whole resources. With resId only:
	 * the resource condition alone. With neither: null, which callers set as the criteria or AND
	 * onto the base criteria.
	 */
	private static Criteria getGeneralGroupCriteria(HashMap<String, ArrayList> accountGroupResourceMap, Long resId, Column accColumn, Column resColumn){
		Criteria cri = null;
		if(accountGroupResourceMap != null && resId != null){
			Criteria accCriteria = getAccountQueryCriteria(accountGroupResourceMap,accColumn);
			Criteria resourceIdCri =new Criteria(resColumn,resId,0);
			cri=accCriteria.and(resourceIdCri);
		}
		else if(accountGroupResourceMap != null){
			Criteria accCriteria = getAccountQueryCriteria(accountGroupResourceMap,accColumn);
			// The List overload of constructQueryCriteria sorts the map's resourceList in place,
			// so the map's list order changes for later readers.
			Criteria resCriteria =constructQueryCriteria(resColumn , accountGroupResourceMap.get("resourceList"));
			cri=accCriteria.or(resCriteria);
		}
		else if(resId != null){
			Criteria resourceIdCri = new Criteria(resColumn,resId,0);
			cri=resourceIdCri;
		}
		return cri;
	}

	/**
	 * Returns null for a null map; otherwise turns the map's accountList into an id criteria
	 * through constructQueryCriteria, which sorts that list in place.
	 */
	private static Criteria getAccountQueryCriteria(HashMap<String, ArrayList> accountGroupResourceMap, Column accColumn) {
		return (accountGroupResourceMap != null) ? constructQueryCriteria(accColumn, accountGroupResourceMap.get("accountList")) : null;
	}

	public static String getComputedQuery(HttpServletRequest req, boolean isResourceTab, boolean isDisabledView, boolean isManOw) throws Exception
	{
		// Delegates with no group map and no resource id, so no group or resource filter is
		// applied.
		return getComputedQuery(req, isResourceTab, isDisabledView, isManOw, null, null);
	}

	public static SelectQuery getComputedSelectQuery(HttpServletRequest req, boolean isResourceTab, boolean isDisabledView, boolean isManOw) throws Exception
	{
		return getComputedSelectQuery(req, isResourceTab, isDisabledView, isManOw, null, null);
	}


	/**
	 * Takes the user name from the request; when it is empty, the LOGGEDINUSERID request attribute
	 * is parsed as a long and that user's name looked up, and the name is then mapped back to a
	 * user id before the SQL is built.
	 */
	public static String getComputedQuery(HttpServletRequest req, boolean isResourceTab, boolean isDisabledView, boolean isManOw, HashMap<String, ArrayList> accountGroupResourceMap,  Long resId) throws Exception
	{
		String name = PasstrixliteUtil.getUserName(req);
		if(name.isEmpty())
		{
			Long userId = Long.parseLong((String)req.getAttribute("LOGGEDINUSERID"));
			name = PMPUtils.getUserName(userId);
		}
		Long userId = PersistenceHandler.getUserId(name);
		return getComputedQuery(userId,isResourceTab,isDisabledView,isManOw,accountGroupResourceMap, resId);
	}

	/**
	 * Resolves the user like the string overload, except the fallback id comes from
	 * AuthorizationUtil.getParameter instead of a request attribute; the request then decides
	 * between the folder, global-search and plain variants.
	 */
	public static SelectQuery getComputedSelectQuery(HttpServletRequest req, boolean isResourceTab, boolean isDisabledView, boolean isManOw, HashMap<String, ArrayList> accountGroupResourceMap,  Long resId) throws Exception
	{
		String name = PasstrixliteUtil.getUserName(req);
		if(name.isEmpty())
		{
			Long userId = Long.parseLong(AuthorizationUtil.getParameter(req, "LOGGEDINUSERID"));
			name = PMPUtils.getUserName(userId);
		}
		Long userId = PersistenceHandler.getUserId(name);
		SelectQuery sq ;
		// A UserFolders group with a FOLDERID records the folder in PMPThreadLocal custom
		// variables and builds the folder-scoped query; a non-numeric FOLDERID throws
		// NumberFormatException out of this method.
		if(req.getParameter("GROUP_TYPE") != null && req.getParameter("GROUP_TYPE").equals("UserFolders") && req.getParameter("FOLDERID") != null){
			Long folderId = Long.parseLong(req.getParameter("FOLDERID"));
			PMPThreadLocal.setCustomVariablesElement("UserFolderId",String.valueOf(folderId));
			PMPThreadLocal.setCustomVariablesElement("isUserFoldView","true");
			sq = getComputedSelectQuery(userId,isResourceTab,isDisabledView,isManOw,accountGroupResourceMap, resId,false,true, folderId);
		}else if("true".equals(req.getAttribute("isGlobalSearch")))
		{
			// Global search uses the ten-argument builder with isGlobalSearch set, which picks the
			// global-search base queries and adds SAP_SYSTEM_ID and SAP_CLIENT to the outer
			// columns.
			sq = getComputedSelectQuery(userId,isResourceTab,isDisabledView,isManOw,accountGroupResourceMap, resId,false,false,null, true);
		}
		else
		{
			sq = getComputedSelectQuery(userId,isResourceTab,isDisabledView,isManOw,accountGroupResourceMap, resId,false,false,null);
		}
		return sq;
	}

	/**
	 * Password or resource listing for a known user with the normal view and shared items
	 * included.
	 */
	public static String getComputedQuery(Long userId,boolean isResourceTab) throws Exception
	{
		return getComputedQuery(userId,isResourceTab,false);
	}

	public static SelectQuery getComputedSelectQuery(Long userId,boolean isResourceTab) throws Exception
	{
		return getComputedSelectQuery(userId,isResourceTab,false,null);
	}

	public static String getComputedQuery(Long userId,boolean isResourceTab, boolean isDisabledView) throws Exception
	{
		// Delegates with isOwnedManaged false and no group map; resId then defaults to null in the
		// overload it reaches.
		return getComputedQuery(userId,isResourceTab, isDisabledView,false,null);
	}

	/**
	 * folderId is passed through; a non-zero value switches the builder to the user-folder variant
	 * even though isUserFolder starts false.
	 */
	public static SelectQuery getComputedSelectQuery(Long userId,boolean isResourceTab, boolean isDisabledView,Long folderId) throws Exception
	{
		return getComputedSelectQuery(userId,isResourceTab, isDisabledView,false,null,folderId);
	}

	public static  String getComputedQuery(Long userId, boolean isResourceQuery, boolean isDisabledView, boolean isOwnedManaged, HashMap<String, ArrayList> accountGroupResourceMap) throws Exception
	{
		return getComputedQuery(userId, isResourceQuery, isDisabledView, isOwnedManaged, accountGroupResourceMap, null);
	}

	/**
	 * resId is always null on this path; isCofTabCall and isUserFolder start false, and the full
	 * builder turns isUserFolder on itself when folderId is non-zero.
	 */
	public static  SelectQuery getComputedSelectQuery(Long userId, boolean isResourceQuery, boolean isDisabledView, boolean isOwnedManaged, HashMap<String, ArrayList> accountGroupResourceMap, Long folderId) throws Exception
	{
		return getComputedSelectQuery(userId, isResourceQuery, isDisabledView, isOwnedManaged, accountGroupResourceMap, null,false,false,folderId);
	}

	/**
	 * Builds the listing as raw SQL from SPMPConstants templates by replacing markers such as
	 * ${USER:USER_ID}, ${KEY}, ${ACCESSTYPE}, ${ACCOUNT:ACCOUNT_ID}, ${RESOURCE:RESOURCE_ID} and
	 * ${AMP_CONNECTION_DETAILS:CONNECTION_TYPE_ID}. Super admins get one template with appended
	 * filters; other users get one filled template per non-empty access type, joined by UNION ALL.
	 * The whole is wrapped as select <columns> from (( ... )) AS Ptrx_Pwds. Any exception yields
	 * null, and the thread-local share sets are cleared on every path.
	 */
	public static  String getComputedQuery(Long userId, boolean isResourceQuery, boolean isDisabledView, boolean isOwnedManaged, HashMap<String, ArrayList> accountGroupResourceMap,  Long resId) throws Exception
	{
		String query="";
		boolean isSuperAdmin=ResourceUtils.isSuperAdmin(userId.longValue());
		boolean amprole=PMPUserUtil.isUserWithAdminTypeRole(userId);
		String sqlQuery ="";
		try
		{
			String restrict = "";
			// Hiding disabled resources appends an ISDISABLED filter to every template; the
			// literal is 0/1 under isMSSQL and 'false'/'true' otherwise.
			if( PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE") )
			{
				restrict = PersistenceHandler.isMSSQL ? " AND Ptrx_Resource.ISDISABLED=0 " : " AND Ptrx_Resource.ISDISABLED='false' ";
			}
			// A disabled-only view overrides the hide setting because it reassigns restrict after
			// it, so the two never combine.
			if(isDisabledView)
			{
				restrict =PersistenceHandler.isMSSQL ?  " AND Ptrx_Resource.ISDISABLED=1 " : " AND Ptrx_Resource.ISDISABLED='true' ";
			}
			if(isSuperAdmin)
			{
				String joinType = "";
				// With both a group map and resId, the super-admin rows are restricted to the
				// group's accounts and to that single resource.
				if(accountGroupResourceMap != null && resId != null) {
					String accCriteria = constructQueryCriteria("Ptrx_Account.ACCOUNTID", accountGroupResourceMap.get("accountList"));
					String resourceIdCri =" Ptrx_Resource.RESOURCEID="+resId;
					joinType = " AND ("+accCriteria+") AND ("+resourceIdCri+")";
				}
				else if(accountGroupResourceMap != null) {
					String accCriteria = "";
					String resCriteria = "";
					if(accountGroupResourceMap.get("accountList") != null) {
						accCriteria = constructQueryCriteria("Ptrx_Account.ACCOUNTID", accountGroupResourceMap.get("accountList"));
					}
					if(accountGroupResourceMap.get("resourceList") != null) {
						resCriteria = constructQueryCriteria("Ptrx_Resource.RESOURCEID", accountGroupResourceMap.get("resourceList"));
					}
					joinType = " AND (("+ accCriteria +") OR ("+ resCriteria +"))";
				}
				else if(resId != null) {
					joinType = " AND Ptrx_Resource.RESOURCEID="+resId ;
				}
				String groupBy = "";
				if (isResourceQuery){
					query=SPMPConstants.getSuperAdminResourceQuery();
					// replaceAll treats the first argument as a regex, so $, { and } are escaped
					// there; the user id string holds only digits and maybe a minus sign, so the
					// replacement needs no quoting.
					query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
					// The resource listing groups by resource: the isMSSQL form lists every
					// selected column, including decrypted COLUMN_SCHAR1..3 expressions, while the
					// isPGSQL form groups by RESOURCEID and OPERATINGSYSTEM and any other database
					// by RESOURCEID alone.
					if(PersistenceHandler.isMSSQL){
						groupBy = " GROUP BY Ptrx_Resource.RESOURCEID, Ptrx_Resource.RESOURCENAME, Ptrx_Resource.RESOURCEURL, " +
								"Ptrx_Resource.RESOURCEDESC, Ptrx_Resource.DOMAINNAME, Ptrx_ResourceSystem.OPERATINGSYSTEM, " +
								"Ptrx_Resource.IPADDRESS, Ptrx_Resource.DEPARTMENT, Ptrx_Resource.LOCATION, Ptrx_Resource.COLUMN_CHAR1, " +
								"Ptrx_Resource.COLUMN_CHAR2, Ptrx_Resource.COLUMN_CHAR3, Ptrx_Resource.COLUMN_CHAR4, Ptrx_Resource.COLUMN_CHAR5, " +
								"Ptrx_Resource.COLUMN_CHAR6, Ptrx_Resource.COLUMN_CHAR7, Ptrx_Resource.COLUMN_CHAR8, Ptrx_Resource.COLUMN_CHAR9, " +
								"Ptrx_Resource.COLUMN_LONG1, Ptrx_Resource.COLUMN_LONG2, Ptrx_Resource.COLUMN_LONG3, Ptrx_Resource.COLUMN_LONG4, " +
								"Ptrx_Resource.COLUMN_DATE1, Ptrx_Resource.COLUMN_DATE2, Ptrx_Resource.COLUMN_DATE3, Ptrx_Resource.COLUMN_DATE4," +
								"CAST(convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('${KEY}'),NULL,Ptrx_Resource.COLUMN_SCHAR1)) AS NVARCHAR(4000))," +
								" CAST(convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('${KEY}'),NULL,Ptrx_Resource.COLUMN_SCHAR2)) AS NVARCHAR(4000))," +
								" CAST(convert(NVARCHAR(4000),decryptbykeyautocert(cert_id('${KEY}'),NULL,Ptrx_Resource.COLUMN_SCHAR3)) AS NVARCHAR(4000))," +
								" Ptrx_Resource.COLUMN_FILE1, Ptrx_Resource.COLUMN_FILE2, " +
								"Ptrx_Resource.COLUMN_FILE3, Ptrx_Resource.COLUMN_FILE4";
						// The ${KEY} markers inside this group-by are filled with the same
						// converted database data key as the main template; on failure they are
						// removed and a warning logged instead of failing the query.
						try{
							groupBy=groupBy.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
						} catch (Exception ex) {
							groupBy=groupBy.replaceAll("\\$\\{KEY\\}","");
							log.log(Level.WARNING, ex.getMessage(), ex);
						}
					} else if(PersistenceHandler.isPGSQL){
						groupBy = " GROUP BY Ptrx_Resource.RESOURCEID, Ptrx_ResourceSystem.OPERATINGSYSTEM";
					} else {
						groupBy = " GROUP BY Ptrx_Resource.RESOURCEID";
					}
				}
				else {
					query=query=SPMPConstants.getSuperAdminQuery();
					query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
				}
				try{
					// On any failure to obtain or convert the database data key, the marker is
					// removed and a warning logged, so a query string is still produced.
					query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
				} catch (Exception ex) {
					query=query.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING, ex.getMessage(), ex);
				}
				// The super-admin SQL is template, then the MSP criteria string, then the disabled
				// filter, then the group/resource filter, then the group-by; the group-by has to
				// stay last for the statement to parse.
				sqlQuery = query + MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID") + restrict + joinType + groupBy;
			}
			else {
				// Fills the thread-local share sets that the rest of this branch reads; the
				// finally block below clears them again.
				fetchAccessibleAccIds(userId, isOwnedManaged, accountGroupResourceMap, resId, isResourceQuery);
				if(isResourceQuery) {
					query=SPMPConstants.getResourceQuery();
					query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
					query+=restrict;
				}
				else {
					query=SPMPConstants.getPasswordQuery();
					query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
					query+=restrict;
				}
				try{
					query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
				} catch (Exception ex) {
					query=query.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING, ex.getMessage(), ex);
				}
				final HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
				final HashSet<Long> reAccIds = PMPShareThreadLocal.getreadOnlyShare();
				final HashSet<Long> modAccIds = PMPShareThreadLocal.getModifyShare();
				final HashSet<Long> manageResIds = PMPShareThreadLocal.getManageShareResource();
				final HashSet<Long> reResIds = PMPShareThreadLocal.getReadOnlyResource();
				final HashSet<Long> modResIds = PMPShareThreadLocal.getModifyResource();

				// Complete access: accounts and resources with complete access fill the template;
				// a missing side becomes IN (-1) so the clause stays valid SQL, since an empty IN
				// list is not.
				if((manageAccIds != null && !manageAccIds.isEmpty()) || (manageResIds != null && !manageResIds.isEmpty())){
					query = query.replaceAll("\\$\\{ACCESSTYPE\\}", "complete");
					if(manageAccIds != null && !manageAccIds.isEmpty()){
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", constructQueryCriteria("Ptrx_Account.ACCOUNTID",manageAccIds));
					}else{
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (-1)");
					}
					if(manageResIds != null && !manageResIds.isEmpty()){
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", constructQueryCriteria("Ptrx_Resource.RESOURCEID",manageResIds));
					}else{
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (-1)");
					}
					sqlQuery=query;
				}
				// Readonly access rebuilds the template from scratch because query was already
				// filled by the complete block; the same USER, KEY and restrict steps are
				// repeated.
				if((reAccIds != null && !reAccIds.isEmpty()) || (reResIds != null && !reResIds.isEmpty())){
					if(isResourceQuery) {
						query=SPMPConstants.getResourceQuery();
						query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
						query+=restrict;
					}
					else {
						query=SPMPConstants.getPasswordQuery();
						query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
						query+=restrict;
					}
					try{
						query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
					} catch (Exception ex) {
						query=query.replaceAll("\\$\\{KEY\\}","");
						log.log(Level.WARNING, ex.getMessage(), ex);
					}
					if(reAccIds != null && !reAccIds.isEmpty()){
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", constructQueryCriteria("Ptrx_Account.ACCOUNTID",reAccIds));
					}else{
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (-1)");
					}
					if(reResIds != null && !reResIds.isEmpty()){
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", constructQueryCriteria("Ptrx_Resource.RESOURCEID",reResIds));
					}else{
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (-1)");
					}
					query = query.replaceAll("\\$\\{ACCESSTYPE\\}", "readonly");
					query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", constructQueryCriteria("Ptrx_Account.ACCOUNTID",reAccIds));
					// The first non-empty access block starts sqlQuery; later ones are joined with
					// ") UNION ALL (" which, with the (( ... )) wrapping added at the end, becomes
					// (( q1 ) UNION ALL ( q2 )). Example: readonly and readwrite sets only give
					// select … from (( readonlySQL ) UNION ALL ( readwriteSQL )) AS Ptrx_Pwds.
					if(sqlQuery.equals(""))
						sqlQuery=query;
					else
						sqlQuery=sqlQuery+") UNION ALL ("+query;
				}
				// Readwrite access fills a fresh template the same way with ${ACCESSTYPE} set to
				// readwrite, and joins it on as the last UNION ALL part.
				if((modAccIds != null && !modAccIds.isEmpty()) || (modResIds != null && !modResIds.isEmpty())){
					if(isResourceQuery) {
						query=SPMPConstants.getResourceQuery();
						query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
						query+=restrict;
					}
					else {
						query=SPMPConstants.getPasswordQuery();
						query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
						query+=restrict;
					}
					try{
						query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
					} catch (Exception ex) {
						query=query.replaceAll("\\$\\{KEY\\}","");
						log.log(Level.WARNING, ex.getMessage(), ex);
					}
					query = query.replaceAll("\\$\\{ACCESSTYPE\\}", "readwrite");
					if(modAccIds != null && !modAccIds.isEmpty()){
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", constructQueryCriteria("Ptrx_Account.ACCOUNTID",modAccIds));
					}else{
						query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (-1)");
					}
					if(modResIds != null && !modResIds.isEmpty()){
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", constructQueryCriteria("Ptrx_Resource.RESOURCEID",modResIds));
					}else{
						query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (-1)");
					}
					if(sqlQuery.equals(""))
						sqlQuery=query;
					else
						sqlQuery=sqlQuery+") UNION ALL ("+query;
				}
			}
			// Outer select list per database: the isPGSQL list quotes the derived column names;
			// password listings take MAX(PTRX_TIME) under isPGSQL and isMSSQL and add
			// CONNECTION_TYPE when FeatureEditionMapper.isRAMOnly() holds, while other databases
			// select PTRX_TIME as is.
			String add="";
			if(PersistenceHandler.isPGSQL){
				if(isResourceQuery) {
					add="select \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_ATYPE\",\"PTRX_DNSN\"," +
							"\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\"," +
							"\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\"," +
							"\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\" ";
				}else {
					add="select \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_LNAME\",\"PTRX_PWD\"," +
							"\"PTRX_ATYPE\",MAX(\"PTRX_TIME\") AS \"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\"," +
							"\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\"" +
							",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"," +
							"\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\"," +
							"\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\"," +
							"\"A24\",\"PTRX_NOTES\"";
					add = FeatureEditionMapper.isRAMOnly() ? add+",\"CONNECTION_TYPE\"" :add;
				}
			}
			else if(PersistenceHandler.isMSSQL){
				if(isResourceQuery) {
					add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_ATYPE,PTRX_DNSN"+
							", PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
							"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24 ";
				}
				else {
					add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD, MAX(PTRX_TIME) AS PTRX_TIME"+
							",PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
							"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12"+
							",A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES ";
					add = FeatureEditionMapper.isRAMOnly() ? add+",CONNECTION_TYPE" :add;
				}
			}
			else{
				if(isResourceQuery) {
					add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_ATYPE,PTRX_DNSN"+
							", PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
							"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24 ";
				}
				else {
					add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD,PTRX_TIME"+
							",PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
							"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12"+
							",A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES ";
				}
			}
			// No access block was built, which happens for a non-super-admin with no reachable
			// ids: the last filled template is reused with complete access and IN (-1) for both id
			// markers, giving a valid query over no listed ids.
			if(sqlQuery.equals("")){
				query = query.replaceAll("\\$\\{ACCESSTYPE\\}", "complete");
				query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (-1)");
				query = query.replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (-1)");
				// Users without an admin-type role in RAM-only editions are limited to their
				// connection type names, joined with commas inside IN (...); everyone else gets
				// the always-true (1=1) in place of the marker.
				if(FeatureEditionMapper.isRAMOnly() && !amprole) {
					String usercri = String.join(",",AMPConnector.ampAccess.getUserBasedConnectionTypesNames(userId,false));
					query = query.replaceAll("\\$\\{AMP_CONNECTION_DETAILS\\:CONNECTION_TYPE_ID\\}", "AMP_CONNECTION_DETAILS.CONNECTION_TYPE_ID IN (" + usercri +")");
				}
				else {
					query = query.replaceAll("\\$\\{AMP_CONNECTION_DETAILS\\:CONNECTION_TYPE_ID\\}", "(1=1)");
				}
				sqlQuery=add+" from (( "+query+" )) AS Ptrx_Pwds";
			}
			else {
				// The same connection-type substitution applies to every UNION part at once,
				// because replaceAll rewrites every occurrence of the marker in sqlQuery.
				if(FeatureEditionMapper.isRAMOnly() && !amprole) {
					String usercri = String.join(",",AMPConnector.ampAccess.getUserBasedConnectionTypesNames(userId,false));
					sqlQuery = sqlQuery.replaceAll("\\$\\{AMP_CONNECTION_DETAILS\\:CONNECTION_TYPE_ID\\}", "AMP_CONNECTION_DETAILS.CONNECTION_TYPE_ID IN (" + usercri +")");
				}
				else {
					sqlQuery = sqlQuery.replaceAll("\\$\\{AMP_CONNECTION_DETAILS\\:CONNECTION_TYPE_ID\\}", "(1=1)");
				}
				sqlQuery=add+" from (( "+sqlQuery+" )) AS Ptrx_Pwds";
			}
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			// Any failure returns null rather than a half-built query string.
			sqlQuery = null;
		}finally {
			// Clearing in finally runs on success, on failure and for super admins alike, so ids
			// fetched above never carry into a later call on the same thread.
			PMPShareThreadLocal.clearThreadLocalVariables();
		}
		return sqlQuery;
	}

	public static  SelectQuery getComputedSelectQuery(Long userId, boolean isResourceQuery, boolean isDisabledView, boolean isOwnedManaged, HashMap<String, ArrayList> accountGroupResourceMap,  Long resId, boolean isCofTabCall,boolean isUserFolder, Long folderId) throws Exception
	{
		// Delegates with isGlobalSearch false, so the plain or folder base queries are used.
		return getComputedSelectQuery(userId, isResourceQuery, isDisabledView, isOwnedManaged, accountGroupResourceMap, resId, isCofTabCall, isUserFolder, folderId, false);
	}

	/**
	 * Builds the listing as a SelectQuery. Super admins get one SPMPConstantsQuery base query
	 * narrowed by the disabled filter and the group/resource criteria. Other users always get a
	 * complete-access query, unioned with readonly and readwrite queries when those sets are
	 * non-empty. The result is wrapped in a DerivedTable named Ptrx_Pwds with a fixed outer column
	 * list. Returns null on any exception and clears the thread-local share sets in every case.
	 */
	public static  SelectQuery getComputedSelectQuery(Long userId, boolean isResourceQuery, boolean isDisabledView, boolean isOwnedManaged,
													  HashMap<String, ArrayList> accountGroupResourceMap,  Long resId, boolean isCofTabCall,boolean isUserFolder,
													  Long folderId, boolean isGlobalSearch) throws Exception {
		// A non-zero folderId forces the user-folder variant even when the caller passed
		// isUserFolder false; null or 0 leaves the flag as given.
		if(folderId != null && folderId != 0){
			isUserFolder = true;
		}
		boolean isSuperAdmin=ResourceUtils.isSuperAdmin(userId.longValue());
		boolean amprole=PMPUserUtil.isUserWithAdminTypeRole(userId);
		String derivedTableName="Ptrx_Pwds";
		SelectQuery bufferSelectQuery = null;
		SelectQuery finalSelectQuery = null;
		SelectQuery sqlQuery = null;
		UnionQuery unionQuery = null;
		String accessType = "complete";
		// Both id criteria start as a list holding only -1, so any query built without reachable
		// ids still has a well-formed id condition.
		Criteria accountIdCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),new long[]{-1},8);
		Criteria resourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),new long[]{-1},8);
		Criteria ampConnTypeCri = null;
		// Connection-type criteria for RAM-only editions and users without an admin-type role; it
		// is handed only to getAmpPgsqlPasswordQuery, so resource listings never use it.
		if(FeatureEditionMapper.isRAMOnly() && !amprole) {
			List<String> ampcri=AMPConnector.ampAccess.getUserBasedConnectionTypesNames(userId,false);
			ampConnTypeCri = new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID"), ampcri.toArray(new String[0]), 8);
		}
		try
		{
			Criteria disabledCriteria = null;
			if( PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE") )
			{
				disabledCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"),false,0);
			}
			// isDisabledView wins over the hide setting because it is assigned last, matching the
			// string builder.
			if(isDisabledView)
			{
				disabledCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"),true,0);
			}
			if(isSuperAdmin)
			{
				Criteria joinType = null;
				// With a map and resId, the account ids and the resource id are ANDed, limiting
				// the super admin to the group's accounts on that one resource.
				if(accountGroupResourceMap != null && resId != null) {
					accountIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountGroupResourceMap.get("accountList"));
					resourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),resId,0);
					joinType = accountIdCriteria.and(resourceIdCriteria);
				}
				else if(accountGroupResourceMap != null) {
					if(accountGroupResourceMap.get("accountList") != null) {
						accountIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountGroupResourceMap.get("accountList"));
					}
					if(accountGroupResourceMap.get("resourceList") != null) {
						resourceIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), accountGroupResourceMap.get("resourceList"));
					}
					// accountIdCriteria starts non-null, so when the map has no accountList the -1
					// default is OR-ed with the resource criteria and only the resource list
					// decides the match.
					joinType = (accountIdCriteria != null) ? accountIdCriteria.or(resourceIdCriteria) : resourceIdCriteria;
				}
				else if(resId != null) {
					joinType = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),resId,0);
				}
				GroupByClause grpByClause = null;
				// Resource listings group by every selected resource column, including
				// OPERATINGSYSTEM from Ptrx_ResourceSystem, so each resource comes back once
				// however many accounts it has.
				if (isResourceQuery){
					bufferSelectQuery=SPMPConstantsQuery.getPgsqlSuperAdminResourceQuery(userId, isCofTabCall, isUserFolder, folderId);
					List<GroupByColumn> grpByColumnList = new ArrayList<GroupByColumn>();
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","IPADDRESS"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","LOCATION"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3"),false));
					grpByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4"),false));
					grpByClause= new GroupByClause(grpByColumnList);
				}
				else if(isGlobalSearch)
				{
					// Global search uses the super-admin overload with the extra flag; its rows
					// must supply the SAP columns added to the outer list below.
					bufferSelectQuery=SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId.longValue(), isCofTabCall, isUserFolder, folderId, isGlobalSearch);
				}
				else {
					bufferSelectQuery=SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId.longValue(), isCofTabCall, isUserFolder, folderId);
				}
				// Changes are made on a clone, leaving the object returned by SPMPConstantsQuery
				// unchanged.
				finalSelectQuery = (SelectQuery) bufferSelectQuery.clone();
				if(grpByClause!= null){
					finalSelectQuery.setGroupByClause(grpByClause);
				}
				// Existing base criteria, the disabled filter and joinType are ANDed together;
				// when the base has none the disabled filter leads, and with neither only
				// joinType, possibly null, is set.
				Criteria intCri = finalSelectQuery.getCriteria();
				if(intCri != null){
					finalSelectQuery.setCriteria(intCri.and(disabledCriteria).and(joinType));
				}else if(disabledCriteria != null){
					finalSelectQuery.setCriteria(disabledCriteria.and(joinType));
				}else{
					finalSelectQuery.setCriteria(joinType);
				}
			}
			else {
				// Fills the thread-local share sets read just below; the finally block of this
				// method clears them.
				fetchAccessibleAccIds(userId, isOwnedManaged, accountGroupResourceMap, resId, isResourceQuery);
				final HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
				final HashSet<Long> reAccIds = PMPShareThreadLocal.getreadOnlyShare();
				final HashSet<Long> modAccIds = PMPShareThreadLocal.getModifyShare();
				final HashSet<Long> manageResIds = PMPShareThreadLocal.getManageShareResource();
				final HashSet<Long> reResIds = PMPShareThreadLocal.getReadOnlyResource();
				final HashSet<Long> modResIds = PMPShareThreadLocal.getModifyResource();

				// Complete access: only password listings narrow by account ids; resource listings
				// keep the -1 account default and are filtered by resource ids alone.
				if((manageAccIds != null && !manageAccIds.isEmpty()) || (manageResIds != null && !manageResIds.isEmpty())){
					accessType = "complete";
					if(!isResourceQuery) {
						if(manageAccIds != null && !manageAccIds.isEmpty()){
							accountIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),manageAccIds);
						}else{
							accountIdCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),new long[]{-1},8);
						}
					}
					if(manageResIds != null && !manageResIds.isEmpty()){
						resourceIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),manageResIds);
					}else{
						resourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),new long[]{-1},8);
					}
				}
				// This complete-access query is built even when both complete sets are empty, in
				// which case it carries only -1 id lists; it always becomes the first part of any
				// union.
				if(isResourceQuery) {
					bufferSelectQuery = SPMPConstantsQuery.getPgsqlResourceQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
				}
				else {
					// RAM-only editions use the AMP variant, which also takes the connection-type
					// criteria; otherwise global search uses the overload with the extra true
					// flag, and the plain query is used for everything else.
					if(FeatureEditionMapper.isRAMOnly())
					{
						bufferSelectQuery = SPMPConstantsQuery.getAmpPgsqlPasswordQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, ampConnTypeCri, isCofTabCall, isUserFolder, folderId);
					}
					else if(isGlobalSearch){
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId, true);
					}
					else {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
					}
				}
				// The disabled filter is ANDed onto the base query's criteria, or used alone when
				// the base has none.
				bufferSelectQuery.setCriteria(((bufferSelectQuery.getCriteria()!= null) ? bufferSelectQuery.getCriteria().and(disabledCriteria) : disabledCriteria));
				// The complete query is cloned so that later reassignments and union building work
				// on their own copy.
				finalSelectQuery = (SelectQuery) bufferSelectQuery.clone();

				// Readonly access reuses the id criteria variables; because the complete query
				// above always sets finalSelectQuery, this part is unioned onto it.
				if((reAccIds != null && !reAccIds.isEmpty()) || (reResIds != null && !reResIds.isEmpty())){
					accessType = "readonly";
					// For resource listings accountIdCriteria keeps whatever value it had, which
					// on this path is still the -1 default.
					if(!isResourceQuery){
						if(reAccIds != null && !reAccIds.isEmpty()){
							accountIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),reAccIds);
						}else{
							accountIdCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),new long[]{-1},8);
						}
					}
					if(reResIds != null && !reResIds.isEmpty()){
						resourceIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),reResIds);
					}else{
						resourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),new long[]{-1},8);
					}
					if(isResourceQuery) {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlResourceQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
					}
					else if(FeatureEditionMapper.isRAMOnly())
					{
						bufferSelectQuery = SPMPConstantsQuery.getAmpPgsqlPasswordQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, ampConnTypeCri, isCofTabCall, isUserFolder, folderId);
					}
					else if(isGlobalSearch) {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId, true);
					}
					else {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
					}
					Criteria intCri = bufferSelectQuery.getCriteria();
					bufferSelectQuery.setCriteria((intCri != null)? intCri.and(disabledCriteria) : disabledCriteria);
					if(finalSelectQuery == null){
						finalSelectQuery = (SelectQuery) bufferSelectQuery.clone();
					}else{
						// A new union of the complete query and a clone of this readonly query.
						unionQuery = new UnionQueryImpl(finalSelectQuery,(SelectQuery) bufferSelectQuery.clone(),false);
					}
				}

				// Readwrite access: extends the existing union, or starts one with the complete
				// query when no readonly part was added.
				if((modAccIds != null && !modAccIds.isEmpty()) || (modResIds != null && !modResIds.isEmpty())){
					accessType = "readwrite";
					if(!isResourceQuery) {
						if(modAccIds != null && !modAccIds.isEmpty()){
							accountIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),modAccIds);
						}else{
							accountIdCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),new long[]{-1},8);
						}
					}
					if(modResIds != null && !modResIds.isEmpty()){
						resourceIdCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),modResIds);
					}else{
						resourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),new long[]{-1},8);
					}
					if(isResourceQuery) {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlResourceQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
					}
					else if(FeatureEditionMapper.isRAMOnly())
					{
						bufferSelectQuery = SPMPConstantsQuery.getAmpPgsqlPasswordQuery(userId,accessType, resourceIdCriteria, accountIdCriteria, ampConnTypeCri, isCofTabCall, isUserFolder, folderId);
					}
					else if(isGlobalSearch){
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId, true);
					}
					else {
						bufferSelectQuery = SPMPConstantsQuery.getPgsqlPasswordQuery(userId.longValue(),accessType, resourceIdCriteria, accountIdCriteria, isCofTabCall, isUserFolder, folderId);
					}
					Criteria intCri = bufferSelectQuery.getCriteria();
					bufferSelectQuery.setCriteria((intCri != null)? intCri.and(disabledCriteria) : disabledCriteria);
					if(finalSelectQuery == null){
						finalSelectQuery = (SelectQuery) bufferSelectQuery.clone();
					}else if(unionQuery == null){
						unionQuery = new UnionQueryImpl(finalSelectQuery,(SelectQuery) bufferSelectQuery.clone(),false);
					}else{
						// union returns the combined query, so the result is reassigned to
						// unionQuery.
						unionQuery = unionQuery.union(bufferSelectQuery,false);
					}
				}
			}
			// Outer column list over Ptrx_Pwds; the derived table's queries must expose every
			// column named here, or the outer select cannot resolve it.
			List<Column> colList = new ArrayList<Column>();
			Column col = Column.getColumn(derivedTableName, "PTRX_RID");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_RNAME");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_DESC");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "DOMAINNAME");
			colList.add(col);
			// Password listings add account id, login name, password and the latest PTRX_TIME;
			// resource listings have none of these.
			if(!isResourceQuery) {
				col = Column.getColumn(derivedTableName, "PTRX_AID");
				colList.add(col);
				col = Column.getColumn(derivedTableName, "PTRX_LNAME");
				colList.add(col);
				col = Column.getColumn(derivedTableName, "PTRX_PWD");
				colList.add(col);
				// PTRX_TIME is selected as a maximum, typed TIMESTAMP and re-aliased so the outer
				// result keeps the PTRX_TIME name.
				col = Column.getColumn(derivedTableName, "PTRX_TIME").maximum();
				col.setType(Types.TIMESTAMP);
				col.setColumnAlias("PTRX_TIME");
				colList.add(col);
			}
			col = Column.getColumn(derivedTableName, "PTRX_ATYPE");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_DNSN");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_DEPT");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_LOTN");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_OSTYPE");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_RURL");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C1");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C2");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C3");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C4");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C5");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C6");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C7");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C8");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C9");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C10");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C11");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C12");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C13");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C14");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C15");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C16");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C17");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C18");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C19");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C20");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C21");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C22");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C23");
			colList.add(col);
			// C24, A1–A24 and PTRX_NOTES are password-listing columns only.
			if (!isResourceQuery) {
				col = Column.getColumn(derivedTableName,"C24");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A1");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A2");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A3");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A4");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A5");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A6");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A7");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A8");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A9");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A10");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A11");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A12");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A13");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A14");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A15");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A16");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A17");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A18");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A19");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A20");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A21");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A22");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A23");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"A24");
				colList.add(col);
				col = Column.getColumn(derivedTableName, "PTRX_NOTES");
				colList.add(col);
			}
			// CONNECTION_TYPE is added for RAM-only editions in both listings, and the SAP columns
			// only for global search.
			if (FeatureEditionMapper.isRAMOnly()) {
				col = Column.getColumn(derivedTableName,"CONNECTION_TYPE");
				colList.add(col);
			}
			if (isGlobalSearch) {
				col = Column.getColumn(derivedTableName,"SAP_SYSTEM_ID");
				colList.add(col);
				col = Column.getColumn(derivedTableName,"SAP_CLIENT");
				colList.add(col);
			}
			if(finalSelectQuery == null && bufferSelectQuery != null) {
				return bufferSelectQuery;
			}
			// The union, when one was built, becomes the derived table; otherwise the single final
			// query does.
			DerivedTable dt = new DerivedTable(derivedTableName, (unionQuery != null) ? unionQuery : finalSelectQuery);
			sqlQuery = new SelectQueryImpl(dt);
			sqlQuery.addSelectColumns(colList);
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			// Any failure returns null, while the finally block still clears the thread-local
			// sets.
			return null;
		}finally {
			PMPShareThreadLocal.clearThreadLocalVariables();
		}
		return sqlQuery;
	}


	/**
	 * Reads GROUPID from the request and returns the password SQL for that group and the request's
	 * user; a missing or non-numeric GROUPID throws NumberFormatException.
	 */
	public static  String getPasswordGroupQuery(HttpServletRequest req) throws Exception
	{
		Long groupId = new Long(req.getParameter("GROUPID"));
		Long userId = PersistenceHandler.getUserId(req);
		return getPasswordGroupQuery(userId,groupId);
	}

	/**
	 * SelectQuery form of the method above; the same GROUPID parsing rules apply.
	 */
	public static  SelectQuery getPasswordGroupSelectQuery(HttpServletRequest req) throws Exception
	{
		Long groupId = Long.parseLong(req.getParameter("GROUPID"));
		Long userId = PersistenceHandler.getUserId(req);
		return getPasswordGroupSelectQuery(userId,groupId);
	}

	/**
	 * Password listing for a group, with no resource restriction.
	 */
	public static  String getPasswordGroupQuery(Long userId, Long groupId)
	{
		return getPasswordGroupQuery(userId, groupId, false);
	}

	public static  SelectQuery getPasswordGroupSelectQuery(Long userId, Long groupId)
	{
		return getPasswordGroupSelectQuery(userId, groupId, false);
	}

	/**
	 * Resource listing for a group: the same path with isResourceQuery true.
	 */
	public static  String getResourceGroupQuery(Long userId, Long groupId)
	{
		return getPasswordGroupQuery(userId, groupId, true);
	}

	public static  SelectQuery getResourceGroupSelectQuery(Long userId, Long groupId)
	{
		return getPasswordGroupSelectQuery(userId, groupId, true);
	}

	/**
	 * Resource-group SQL for the GROUPID request parameter and the request's user.
	 */
	public static  String getResourceGroupHomeQuery(HttpServletRequest req) throws Exception
	{
		Long groupId = new Long (req.getParameter("GROUPID"));
		Long userId = PersistenceHandler.getUserId(req);
		return getResourceGroupQuery(userId,groupId);
	}

	/**
	 * Unlike the string version this declares no checked exception; a bad GROUPID surfaces as
	 * NumberFormatException.
	 */
	public static  SelectQuery getResourceGroupHomeSelectQuery(HttpServletRequest req)
	{
		Long groupId = new Long (req.getParameter("GROUPID"));
		Long userId = PersistenceHandler.getUserId(req);
		return getResourceGroupSelectQuery(userId,groupId);
	}

	public static  String getPasswordGroupQuery(Long userId, Long groupId, boolean isResourceQuery)
	{
		return getPasswordGroupQuery(userId, groupId, isResourceQuery, null);
	}

	public static  SelectQuery getPasswordGroupSelectQuery(Long userId, Long groupId, boolean isResourceQuery)
	{
		return getPasswordGroupSelectQuery(userId, groupId, isResourceQuery, null);
	}

	/**
	 * Resolves the group to its account list and resource list and passes that map to
	 * getComputedQuery, so the user sees only the items inside the group that their shares reach;
	 * errors are printed to standard error and yield null.
	 */
	public static  String getPasswordGroupQuery(Long userId, Long groupId, boolean isResourceQuery, Long resId)
	{
		String sqlQuery = null;
		HashMap<String, ArrayList> accountGroupResourceMap = getResGrpAccountEmptyResourceList(groupId.toString());
		try
		{
			sqlQuery = getComputedQuery(userId,isResourceQuery,false,false,accountGroupResourceMap,resId);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			sqlQuery = null;
		}
		return sqlQuery;
	}


	/**
	 * Same as the string version, but errors are logged at FINEST instead of printed.
	 */
	public static  SelectQuery getPasswordGroupSelectQuery(Long userId, Long groupId, boolean isResourceQuery, Long resId)
	{
		SelectQuery sqlQuery =null;
		HashMap<String, ArrayList> accountGroupResourceMap = getResGrpAccountEmptyResourceList(groupId.toString());
		try
		{
			sqlQuery = getComputedSelectQuery(userId,isResourceQuery,false,false,accountGroupResourceMap,resId,false,false, null);
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			sqlQuery = null;
		}
		return sqlQuery;
	}

	/**
	 * Builds a password query for a group using the user's access type on that group; the access
	 * type word is swapped for a numeric code string before being passed to
	 * getPgsqlPasswordGroupQuery, an unmatched word passes through unchanged, and null stays null.
	 */
	public static  SelectQuery getPasswordGroupQueryGroupShareType(Long userId, Long groupId)
	{
		String accessType = PMPUtils.getAccessType(groupId.longValue(), userId.longValue());
		if(accessType != null)
		{
			switch (accessType)
			{
				case "readonly":
					accessType = "13";
					break;
				case "readwrite":
					accessType = "15";
					break;
				case "complete":
					accessType = "3";
					break;
			}
		}

		// The group's account ids become the filter; an empty list falls back to the -1
		// placeholder so the id condition is still well-formed.
		HashMap<String, ArrayList> accountGroupResourceMap = getResGrpAccountEmptyResourceList(groupId.toString());
		ArrayList<Long> accountIdList = (ArrayList<Long>)accountGroupResourceMap.get("accountList");
		Criteria sqlCri;
		if(accountIdList != null && !accountIdList.isEmpty()){
			sqlCri = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),accountIdList);
		}else{
			sqlCri = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),new long[]{-1},8);
		}
		return SPMPConstantsQuery.getPgsqlPasswordGroupQuery(userId, accessType, sqlCri);
	}

	public static  ArrayList getResGrpAccIds(String[] groupId)
	{
		// Account ids for the given group ids; isRes false selects account ids rather than
		// resource ids.
		return getResGrpAccIds(groupId,false);
	}

	/**
	 * Dispatches on group kind: criteria groups evaluate their rule criteria, static groups read
	 * their member resources; both return a map with accountList and resourceList, or null on a
	 * query error.
	 */
	public static HashMap<String, ArrayList> getResGrpAccountEmptyResourceList(String groupId)
	{
		if(PersistenceHandler.isCriteriaGroup(new Long(groupId)))
		{
			return ( getCriteriaGrpAccIdsEmptyResIds(groupId) );
		}
		else
		{
			return ( getStaticGrpAccIdAndEmptyResourceIds(groupId) );
		}
	}

	/**
	 * Collects ids for several groups; blank ids are skipped and each remaining id is checked for
	 * group kind one at a time. With isRes true the ids collected are resource ids.
	 */
	public static  ArrayList getResGrpAccIds(String[] groupId, boolean isRes)
	{
		ArrayList accountids   = new ArrayList();
		ArrayList critAccountids   = new ArrayList();
		int listSize = groupId.length;
		List<Long> staticGroupIds = new ArrayList<Long>();
		List<Long> criteriaGroupIds = new ArrayList<Long>();
		for(int c=0;c<listSize;++c)
		{
			if(!groupId[c].equals(""))
			{
				if(PersistenceHandler.isCriteriaGroup(new Long(groupId[c])))
				{
					criteriaGroupIds.add(Long.parseLong(groupId[c]));
				}
				else
				{
					staticGroupIds.add(Long.parseLong(groupId[c]));
				}
			}
		}

		if(staticGroupIds.size()>0)
		{
			accountids = getStaticGrpAccIds(staticGroupIds,isRes);
		}
		if(criteriaGroupIds.size()>0)
		{
			critAccountids = getCriteriaGrpAccIds(criteriaGroupIds,isRes);
			accountids.removeAll(critAccountids);
			accountids.addAll(critAccountids);
		}
		return accountids;
	}

	/**
	 * Reads a static group's member resources together with their accounts. Every row's account id
	 * goes to accountList, 0 included, and rows whose account id reads 0 also record their
	 * resource id in resourceList, which getGeneralGroupCriteria later matches as whole resources.
	 */
	public static HashMap<String, ArrayList> getStaticGrpAccIdAndEmptyResourceIds(String groupId)
	{
		ArrayList<Long> accountList   = new ArrayList<Long>();
		ArrayList<Long> resourceIds = new ArrayList<Long>();
		HashMap<String, ArrayList> toReturn = new HashMap<String,ArrayList>();
		SelectQuery sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
		sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
		sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2 ));
		sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
		sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
		sqlQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),groupId,0));

		try
		{
			// The SelectQueryUtil and its DataSet are both closed by try-with-resources, even when
			// reading fails.
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet resultDS = selectQueryUtil.execute(sqlQuery, true);){
				while(resultDS.next())
				{
					Long accountId = resultDS.getLong(1);
					if (accountId == 0)
					{
						Long resId= resultDS.getLong(2);
						resourceIds.add(resId);
					}
					accountList.add(accountId);
				}
			}
			// Both keys are always present in a successful result, so callers can read either list
			// without a missing-key case.
			toReturn.put("accountList", accountList);
			toReturn.put("resourceList", resourceIds);
			return toReturn;
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			return null;
		}
	}

	/**
	 * Returns the account ids, or resource ids when isResId is true, of resources in any of the
	 * given static groups; returns null for a null or empty list and on a query error.
	 */
	public static  ArrayList getStaticGrpAccIds(List<Long> groupId, boolean isResId)
	{
		if(groupId != null && !groupId.isEmpty())
		{
			ArrayList accountList   = new ArrayList();
			SelectQuery sqlQuery;
			if (isResId)
			{
				sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2 ));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));

				// All group ids go into one criteria on GROUPID, so the groups are resolved with a
				// single query.
				sqlQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),groupId.toArray(new Long[0]),8));
			}
			else
			{
				sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2 ));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));

				sqlQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),groupId.toArray(new Long[0]),8));
			}
			try
			{
				try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet resultDS = selectQueryUtil.execute(sqlQuery, true);){
					while(resultDS.next())
					{
						// Column 1 is the only selected column, so it holds resource ids when
						// isResId is true despite the variable name.
						Long accountId = resultDS.getLong(1);
						accountList.add(accountId);
					}
				}
				return accountList;
			}
			catch (Exception exc) {
				log.log(Level.FINEST, exc.getMessage(),exc);
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * Criteria-group version of getStaticGrpAccIdAndEmptyResourceIds: the group's rule criteria,
	 * built from the super admin ids and the resource owners, selects the matching resources and
	 * accounts, with the same handling of rows whose account id reads 0.
	 */
	public static  HashMap<String, ArrayList> getCriteriaGrpAccIdsEmptyResIds(String groupId)
	{
		ArrayList<Long> accountList   = new ArrayList<Long>();
		ArrayList<Long> resourceIds = new ArrayList<Long>();
		HashMap<String, ArrayList> toReturn = new HashMap<String,ArrayList>();
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();){
				ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
				ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
				// The single group id is wrapped in a one-element list for the rule builder, which
				// works on several groups at once.
				Criteria joinType = ResourceTabHandler.getCriteriaGroupQueryTemp(Collections.singletonList(groupId), superAdmins, technicians);
				
				SelectQuery sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
				Criteria sqlCriteria = joinType;
				sqlQuery.setCriteria(sqlCriteria);
				try(DataSet resultDS = selectQueryUtil.execute(sqlQuery);){
					while(resultDS.next())
					{
						Long accountId = resultDS.getLong(1);
						if (accountId == 0)
						{
							Long resId= resultDS.getLong(2);
							resourceIds.add(resId);
						}
						accountList.add(accountId);
					}
				}
				toReturn.put("accountList", accountList);
				toReturn.put("resourceList", resourceIds);
				return toReturn;
			}
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			return null;
		}
	}
	/**
	 * Returns account ids, or resource ids grouped per resource when isProperty is true, of
	 * everything matching several criteria groups' rules; null on error.
	 */
	public static  ArrayList getCriteriaGrpAccIds(List<Long> groupId, boolean isProperty)
	{
		ArrayList accountList   = new ArrayList();
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();){
				ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
				ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
				// The rule criteria is built once from the super admins and resource owners and
				// ANDed with the RESOURCEID condition set below.
				Criteria joinType = ResourceTabHandler.getCriteriaGroupQueryTemp(groupId, superAdmins, technicians);
				SelectQuery sqlQuery =null;
				if (isProperty)
				{
					sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
					sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
					
				}
				else
				{
					sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
					sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
					sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
				}
				// Grouping by RESOURCEID gives one row per resource when only resource ids are
				// selected.
				if(isProperty){
					List<GroupByColumn> grpByColList = new ArrayList<GroupByColumn>();
					grpByColList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCEID"),false));
					sqlQuery.setGroupByClause(new GroupByClause(grpByColList));
				}
				Criteria sqlCriteria = null;
				// The condition against 0 sits on Ptrx_Resource.RESOURCEID for resource ids and on
				// Ptrx_Account.RESOURCEID for account ids.
				if(isProperty){
					sqlCriteria = new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),0,5);
				}else{
					sqlCriteria = new Criteria(Column.getColumn("Ptrx_Account","RESOURCEID"),0,5);
				}
				sqlQuery.setCriteria(sqlCriteria.and(joinType));
				
				try(DataSet resultDS = selectQueryUtil.execute(sqlQuery);){
					while(resultDS.next())
					{
						Long accountId = resultDS.getLong(1);
						accountList.add(accountId);
					}
				}
				return accountList;
			}
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			return null;
		}
	}

	/**
	 * Maps each resource id to the set of its account ids that satisfy one criteria group's rule;
	 * null on error. This one builds the rule with getCriteriaGroupQuery rather than the Temp
	 * variant used elsewhere in this class.
	 */
	public static Map<Long, Set<Long>> getCriteriaGrpAccIdsWithResIds(Long groupId)
	{
		Map<Long, Set<Long>> resourceAccountIds   = new HashMap<Long, Set<Long>>();
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();){
				ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
				ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
				Criteria joinType = ResourceTabHandler.getCriteriaGroupQuery(groupId, superAdmins, technicians);
				SelectQuery sqlQuery =null;
				sqlQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2 ));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
				sqlQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID"));
				sqlQuery.addSelectColumn(Column.getColumn("Ptrx_Account","RESOURCEID"));
				// A condition on ACCOUNTID against 0 is ANDed with the group rule before the rows
				// are read.
				sqlQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"),0L,5).and(joinType));
				
				try(DataSet resultDS = selectQueryUtil.execute(sqlQuery);){
					while(resultDS.next())
					{
						Long accountId = resultDS.getLong(1);
						Long resId = resultDS.getLong(2);
						// The first account for a resource creates its set; later rows add to the
						// same set, and re-putting it under the same key changes nothing.
						Set<Long> accountIds = resourceAccountIds.get(resId);
						
						if(accountIds == null){
							accountIds = new HashSet<Long>();
						}
						accountIds.add(accountId);
						resourceAccountIds.put(resId, accountIds);
					}
				}
				return resourceAccountIds;
			}
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			return null;
		}
	}
	
	/**
	 * Runs the query and reports whether it returns at least one row; only the first row is read,
	 * and any error counts as no data.
	 */
	public static  boolean isDataPresent(SelectQuery query)
	{
		boolean isPresent=false;
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet resultDS = selectQueryUtil.execute(query);){
				if(resultDS.next())
					isPresent=true;
			}
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
			isPresent=false;
		}
		return isPresent;
	}
	/**
	 * Files the query's rows in password mode, by account id where present.
	 */
	public static  void getAccountIdsFromQuery(SelectQuery query)
	{
		getAccountIdsFromQuery(query, false);

	}

	/**
	 * isRes picks resource-mode filing, which reads only the access type and resource id columns
	 * and never the account id.
	 */
	public static  void getAccountIdsFromQuery(SelectQuery query,boolean isRes)
	{
		if(isRes){
			getAccountIdsForResourceQuery(query);
		}else {
			getAccountIdsForPasswordQuery(query);
		}

	}

	/**
	 * Expects rows of (account id, access type, resource id). Rows with an account id go to the
	 * account sets, rows without one to the resource sets; an id already in any of the three sets
	 * keeps its first access type. A type other than complete or readonly, null included, is filed
	 * as readwrite. Example: account 7 seen first as readonly and later as readwrite stays only in
	 * the readonly set.
	 */
	public static void getAccountIdsForPasswordQuery(SelectQuery query){
		final HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
		final HashSet<Long> reAccIds = PMPShareThreadLocal.getreadOnlyShare();
		final HashSet<Long> modAccIds = PMPShareThreadLocal.getModifyShare();
		final HashSet<Long> manageResIds = PMPShareThreadLocal.getManageShareResource();
		final HashSet<Long> reResIds = PMPShareThreadLocal.getReadOnlyResource();
		final HashSet<Long> modResIds = PMPShareThreadLocal.getModifyResource();
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet resultDS = selectQueryUtil.execute(query);){
				while(resultDS.next())
				{
					// Read as a string so a null account id can be detected and the row filed by
					// its resource id instead.
					String accountId = resultDS.getString(1);
					String acctype = resultDS.getString(2);
					if(accountId != null ) {
						Long accId = Long.parseLong(accountId);
						if(!manageAccIds.contains(accId) && !reAccIds.contains(accId) && !modAccIds.contains(accId)) {
							if("complete".equals(acctype)) {
								manageAccIds.add(accId);
							}
							else if("readonly".equals(acctype)) {
								reAccIds.add(accId);
							}else {
								modAccIds.add(accId);
							}
						}
					}
					else {
						Long resId = resultDS.getLong(3);
						if(!manageResIds.contains(resId) && !reResIds.contains(resId) && !modResIds.contains(resId)) {
							if("complete".equals(acctype)) {
								manageResIds.add(resId);
							}
							else if("readonly".equals(acctype)) {
								reResIds.add(resId);
							}else{
								modResIds.add(resId);
							}
						}
					}
				}
			}
			// The updated sets are stored back into PMPShareThreadLocal, where the next share step
			// and the query builders read them.
			PMPShareThreadLocal.setManageShare(manageAccIds);
			PMPShareThreadLocal.setreadOnlyShare(reAccIds);
			PMPShareThreadLocal.setModifyShare(modAccIds);

			PMPShareThreadLocal.setManageShareResource(manageResIds);
			PMPShareThreadLocal.setModifyResource(modResIds);
			PMPShareThreadLocal.setReadOnlyResource(reResIds);
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
		}
	}
	/**
	 * Resource-mode filing: every row is filed by its resource id from column 3, with the access
	 * type from column 2. presentResIds records every id handled, across all steps on this thread,
	 * so a repeated id from joins or a later step cannot change the type filed first.
	 */
	public static void getAccountIdsForResourceQuery(SelectQuery query)
	{
		HashSet<Long> presentResIds = PMPShareThreadLocal.getPresentResourceList();
		final HashSet<Long> manageResIds = PMPShareThreadLocal.getManageShareResource();
		final HashSet<Long> reResIds = PMPShareThreadLocal.getReadOnlyResource();
		final HashSet<Long> modResIds = PMPShareThreadLocal.getModifyResource();
		try
		{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet resultDS = selectQueryUtil.execute(query);){
				while(resultDS.next())
				{
					String acctype = resultDS.getString(2);
					Long resId = resultDS.getLong(3);
					if(!presentResIds.contains(resId)) {      //to protect the duplication from JOINS
						if(!manageResIds.contains(resId) && !reResIds.contains(resId) && !modResIds.contains(resId)) {
							if("complete".contains(acctype)) {
								manageResIds.add(resId);
							}
							else if("readonly".equals(acctype)) {
								reResIds.add(resId);
							}else {
								modResIds.add(resId);
							}
						}
						presentResIds.add(resId);
					}
				}
			}
			// The updated resource sets and the seen-id list are stored back for the next share
			// step.
			PMPShareThreadLocal.setManageShareResource(manageResIds);
			PMPShareThreadLocal.setModifyResource(modResIds);
			PMPShareThreadLocal.setReadOnlyResource(reResIds);
			PMPShareThreadLocal.setPresentResourceList(presentResIds);
		}
		catch (Exception exc) {
			log.log(Level.FINEST, exc.getMessage(),exc);
		}

	}


	/**
	 * Formats values as a parenthesised comma list: [3, 5, 9] gives (3,5,9), and an empty array
	 * gives ().
	 */
	public static  String getLongArrayToString(Object[] lArray)
	{
		StringBuilder arr = new StringBuilder();
		arr.append("(");
		for(int i = 0;i<lArray.length;i++)
		{
			if(i!=0)
			{
				arr.append(",");
			}
			arr.append(lArray[i]);
		}
		arr.append(")");
		return arr.toString();
	}


	/**
	 * Returns ids of resource groups filtered by a condition on USERID against 0 and one on
	 * GROUPNAME against "Default Group"; errors are logged and the ids read so far, possibly none,
	 * are returned.
	 */
	public static ArrayList getAllAddedGroupIds() {
		ArrayList allGrpIds = new ArrayList();
		try {
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), 0, 5);
			cri = cri.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cri);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			while(it.hasNext()) {
				Row rw = (Row) it.next();
				Long groupId = (Long) rw.get("GROUPID");
				allGrpIds.add(groupId);
			}
		}catch(Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(),ex);
		}

		return allGrpIds;
	}

	/**
	 * Like getLongArrayToString, but an empty list gives (0) instead of ().
	 */
	public static  String getArrayListToString(ArrayList list)
	{
		StringBuilder arr = new StringBuilder();
		if(!list.isEmpty()) {
			arr.append("(");

			for(int i = 0;i<list.size();i++) {
				if(i!=0) {
					arr.append(",");
				}
				arr.append(list.get(i));
			}
			arr.append(")");
		}else {

			arr.append("(0)");
		}
		return arr.toString();
	}

	/**
	 * Copies the set into a TreeSet so ids are visited in ascending order, which run detection
	 * needs; the caller's set is left unchanged.
	 */
	public static String constructQueryCriteria(String colName, HashSet<Long> accIds) {
		TreeSet<Long> accIdsTree = new TreeSet<Long>(accIds);
		return constructQueryCriteria(colName,accIdsTree.iterator());
	}

	/**
	 * Criteria counterpart of the method above, also sorting through a TreeSet copy.
	 */
	public static Criteria constructQueryCriteria(Column column, HashSet<Long> accIds) {
		TreeSet<Long> accIdsTree = new TreeSet<Long>(accIds);
		return constructQueryCriteria(column,accIdsTree.iterator());
	}

	/**
	 * Sorts the caller's list in place before building the clause, so the list's order changes for
	 * the caller too.
	 */
	public static String constructQueryCriteria(String colName, List<Long> accIds) {
		Collections.sort(accIds);
		return constructQueryCriteria(colName,accIds.iterator());
	}

	/**
	 * Sorts the caller's list in place, as in the String overload.
	 */
	public static  Criteria constructQueryCriteria(Column column, List<Long> accountIdList)
	{
		Collections.sort(accountIdList);
		return constructQueryCriteria(column,accountIdList.iterator());
	}

	/**
	 * Expects ascending ids and compresses runs of consecutive ids: a long run becomes " OR col
	 * BETWEEN start AND end", and ids in shorter runs go into one IN list placed first. Example
	 * with 1..12, 20, 21: at 20 the run 1..12 closes with end-start 11 > 10, giving " col IN
	 * (20,21) OR col BETWEEN 1 AND 12". No ids gives " col IN (-1)", so the clause is never empty.
	 */
	public static String constructQueryCriteria(String colName, Iterator<Long> accIdIterator) {
		String criteria = "";
		ArrayList<Long> inCriteriaList = new ArrayList<Long>();
		ArrayList<Long> dummyInList = new ArrayList<Long>();
		Long start = null, end = null;
		Long data = null;
		// -1 marks that no previous id has been seen yet, so the first id never closes a run.
		Long prevValue = new Long(-1);
		while(accIdIterator.hasNext()) {
			data = accIdIterator.next();
			if(start == null) {
				start = data;
			}
			if(prevValue != -1) {
				// A gap after the previous id, or a repeated id, closes the current run and starts
				// a new one at data.
				if(prevValue+1 != data) {
					end = prevValue;
					// A run closed inside the loop needs end-start above 10, so at least 12
					// consecutive ids, to become a range; shorter runs join the IN list.
					if(end-start > 10) {
						criteria += " OR "+colName+" BETWEEN "+start+" AND "+end;
					}else {
						inCriteriaList.addAll(dummyInList);
					}
					dummyInList = new ArrayList<Long>();
					start = data;
					end = null;
				}
			}
			dummyInList.add(data);
			prevValue = data;
		}
		// The last run becomes a range when it holds more than 10 ids, so 11 or more; data is its
		// last id at this point.
		if(dummyInList.size() > 10) {
			criteria += " OR "+colName+" BETWEEN "+start+" AND "+data;
		}else {
			inCriteriaList.addAll(dummyInList);
		}
		if(inCriteriaList.size() > 0) {
			// The IN list is prefixed, so the ranges, each beginning with " OR ", follow it and
			// the clause always starts with the column name.
			criteria = " "+colName+" IN "+getLongArrayToString(inCriteriaList.toArray())+criteria;
		}else {
			criteria = " "+colName+" IN (-1)"+criteria;
		}

		return criteria;
	}

	/**
	 * Criteria form of the same run compression: each long run becomes a Criteria over {start,
	 * end}, the runs are OR-ed together, and the remaining ids form one list Criteria OR-ed in
	 * last; with no ids that list holds only -1. The same thresholds as the String version apply.
	 */
	public static  Criteria constructQueryCriteria(Column column,Iterator<Long> accountIdItr)
	{
		ArrayList<Long> inCriteriaList   = new ArrayList<Long>();
		ArrayList<Long> dummyInList   = new ArrayList<Long>();
		Long start = null, end = null;
		Long data = null;
		long previousValue = -1;
		Criteria bufCriteria = null;
		Criteria finalCriteria = null;
		while(accountIdItr.hasNext())
		{
			data = accountIdItr.next();
			if(start == null)
			{
				start = data;
			}
			if(previousValue != -1)
			{
				if(previousValue+1 != data)
				{
					end = previousValue;
					if(end-start > 10)
					{
						bufCriteria = new Criteria(column,new long[]{start,end},14);
						finalCriteria = (finalCriteria != null) ? finalCriteria.or(bufCriteria) : bufCriteria;
					}else
					{
						inCriteriaList.addAll(dummyInList);
					}
					dummyInList = new ArrayList<Long>();
					start = data;
					end = null;
				}
			}
			dummyInList.add(data);
			previousValue = data;
		}
		if(dummyInList.size() > 10)
		{
			bufCriteria = new Criteria(column,new long[]{start,data},14);
			finalCriteria = (finalCriteria != null) ? finalCriteria.or(bufCriteria): bufCriteria;
		}else {
			inCriteriaList.addAll(dummyInList);
		}
		if(!inCriteriaList.isEmpty()){
			bufCriteria = new Criteria(column,inCriteriaList.toArray(new Long[0]),8);
		}else{
			bufCriteria = new Criteria(column,new long[]{-1},8);
		}
		// The id-list part is always added, so the result is never null.
		finalCriteria = (finalCriteria != null) ? finalCriteria.or(bufCriteria): bufCriteria;
		return finalCriteria;
	}

	/**
	 * Builds the SQL for one resource's accounts. Users who are super admins, own or completely
	 * share the resource, or have complete access to groupId get the super-admin template limited
	 * to resId, further limited to the group's accounts when groupId is a criteria group. Everyone
	 * else falls back to the group query or the general computed query for resId, which apply the
	 * usual share rules.
	 */
	public static String getAccountComputedQuery(HttpServletRequest req, boolean isManOw, Long resId, Long groupId) throws Exception
	{
		String query="";
		String sqlQuery ="";
		boolean isResOwner = false;
		boolean isCriteria = false;
		String add="";
		String accName = PasstrixliteUtil.getUserName(req);
		// The user is resolved as in getComputedQuery: the request's user name, or the
		// LOGGEDINUSERID attribute when that name is empty.
		if(accName.isEmpty())
		{
			Long lUserId = Long.parseLong((String)req.getAttribute("LOGGEDINUSERID"));
			accName = PMPUtils.getUserName(lUserId);
		}
		Long userId = PersistenceHandler.getUserId(accName);
		isResOwner = ResourceUtils.isSuperAdmin(userId.longValue());
		// Each access check runs only if the previous ones failed, so the later lookups are
		// skipped once access is established.
		isResOwner = isResOwner == false ? isResourceCompleteShared(userId, resId) : isResOwner;
		if(groupId != null)
		{
			isResOwner = isResOwner == false ? "complete".equals(PMPUtils.getAccessType(groupId.longValue(), userId.longValue())) : isResOwner;
			// The criteria-group check is made only for users already granted access.
			isCriteria = isResOwner == true ? PersistenceHandler.isCriteriaGroup(groupId) : false;
		}
		if ( isResOwner || isCriteria )
		{
			String joinType = "";
			// Static groups and plain resource requests show every account of resId through the
			// super-admin template.
			if( isCriteria == false ){
				joinType = " AND Ptrx_Resource.RESOURCEID="+resId ;
				query=SPMPConstants.getSuperAdminQuery();
				query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
				try{
					query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
				} catch (Exception ex) {
					query=query.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING, ex.getMessage(), ex);
				}
				sqlQuery = query + MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID") + joinType ;
			}
			else {
				HashMap<String, ArrayList> accountGroupResourceMap = getResGrpAccountEmptyResourceList( groupId.toString() );
				if(accountGroupResourceMap != null) {
					String accCriteria = constructQueryCriteria("Ptrx_Account.ACCOUNTID", accountGroupResourceMap.get("accountList"));
					// The group's accounts and resId both restrict the super-admin rows, so only
					// the criteria group's accounts on that resource are listed.
					joinType = " AND ("+accCriteria+") AND (Ptrx_Resource.RESOURCEID="+resId+")";
				}
				query=SPMPConstants.getSuperAdminQuery();
				query=query.replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString());
				try{
					query=query.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
				} catch (Exception ex) {
					query=query.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING, ex.getMessage(), ex);
				}
				sqlQuery = query + MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID") + joinType ;
			}
			// Same outer select as getComputedQuery's password listing, without the
			// CONNECTION_TYPE column.
			if(PersistenceHandler.isPGSQL){
				add="select \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_LNAME\",\"PTRX_PWD\",\"PTRX_ATYPE\",MAX(\"PTRX_TIME\") AS \"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\" ";
			}
			else if(PersistenceHandler.isMSSQL){
				add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD, MAX(PTRX_TIME) AS PTRX_TIME"+
						",PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
						"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12"+
						",A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES ";
			}
			else{
				add="select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD,PTRX_TIME"+
						",PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,"+
						"C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12"+
						",A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES ";
			}
			sqlQuery=add+" from (( "+sqlQuery+" )) AS Ptrx_Pwds";
			return sqlQuery;
		}
		else if(groupId != null) {
			// Without complete access, a group request goes through the group query limited to
			// resId.
			return getPasswordGroupQuery(userId,groupId, false, resId);
		}
		else {
			// Otherwise the general password SQL for the user is built, limited to resId and
			// honouring isManOw.
			return getComputedQuery(userId,false,false,isManOw,null,resId);
		}
	}

	/**
	 * SelectQuery form of getAccountComputedQuery with user-folder support: with access, the
	 * super-admin query is limited to resId, and to a criteria group's accounts when groupId is
	 * one, then wrapped in Ptrx_Pwds; otherwise it falls back to the group or computed select
	 * query.
	 */
	public static SelectQuery getAccountComputedSelectQuery(HttpServletRequest req, boolean isManOw, Long resId, Long groupId) throws Exception
	{
		boolean isCriteria = false;
		String accName = PasstrixliteUtil.getUserName(req);
		if(accName.isEmpty())
		{
			Long lUserId = Long.parseLong((String)req.getAttribute("LOGGEDINUSERID"));
			accName = PMPUtils.getUserName(lUserId);
		}
		Long userId = PersistenceHandler.getUserId(accName);
		boolean isResOwner = ResourceUtils.isSuperAdmin(userId.longValue());
		isResOwner = isResOwner == false ? isResourceCompleteShared(userId, resId) : true;
		if(groupId != null)
		{
			isResOwner = isResOwner == false ? "complete".equals(PMPUtils.getAccessType(groupId.longValue(), userId.longValue())) : isResOwner;
			isCriteria = isResOwner == true ? PersistenceHandler.isCriteriaGroup(groupId) : false;
		}
		SelectQuery selectQuery=null;
		if (isResOwner )
		{
			// The resId filter comes first; the base query's own criteria is ANDed after it
			// further down.
			Criteria joinType = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resId, 0);
			if(isCriteria == true){
				HashMap<String, ArrayList> accountGroupResourceMap = getResGrpAccountEmptyResourceList( groupId.toString() );
				if(accountGroupResourceMap != null) {
					Criteria accCriteria = constructQueryCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountGroupResourceMap.get("accountList"));
					joinType = joinType.and(accCriteria);
				}
			}
			// User-folder requests pick the folder variant of the super-admin query; FOLDERID must
			// parse as a long.
			if(req.getParameter("GROUP_TYPE") != null && req.getParameter("GROUP_TYPE").equals("UserFolders") && req.getParameter("FOLDERID") != null){
				Long folderId = Long.parseLong(req.getParameter("FOLDERID"));
				selectQuery = SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId.longValue(), false, true, folderId);
			}else{
				selectQuery=SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId.longValue(), false,false,null);
			}
			selectQuery.setCriteria(joinType.and(selectQuery.getCriteria()));
			String derivedTableName="Ptrx_Pwds";
			List<Column> colList = new ArrayList<Column>();
			Column col = Column.getColumn(derivedTableName, "PTRX_RID");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_AID");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_RNAME");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_DESC");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "DOMAINNAME");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_LNAME");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_PWD");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_ATYPE");
			colList.add(col);
			
			// The latest PTRX_TIME is selected and re-aliased so the column keeps its name in the
			// outer result.
			col = Column.getColumn(derivedTableName, "PTRX_TIME").maximum();
			col.setType(Types.DATE);
			col.setColumnAlias("PTRX_TIME");
			colList.add(col);

			col = Column.getColumn(derivedTableName, "PTRX_DNSN");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_DEPT");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_LOTN");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_OSTYPE");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_RURL");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C1");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C2");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C3");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C4");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C5");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C6");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C7");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C8");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C9");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C10");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C11");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C12");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C13");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C14");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C15");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C16");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C17");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C18");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C19");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C20");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C21");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C22");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C23");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"C24");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A1");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A2");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A3");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A4");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A5");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A6");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A7");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A8");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A9");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A10");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A11");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A12");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A13");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A14");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A15");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A16");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A17");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A18");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A19");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A20");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A21");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A22");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A23");
			colList.add(col);
			col = Column.getColumn(derivedTableName,"A24");
			colList.add(col);
			col = Column.getColumn(derivedTableName, "PTRX_NOTES");
			colList.add(col);
			// The super-admin query becomes the Ptrx_Pwds derived table that the column list above
			// selects from.
			DerivedTable dt = new DerivedTable(derivedTableName,selectQuery);
			SelectQuery sqlQuery = new SelectQueryImpl(dt);
			sqlQuery.addSelectColumns(colList);

			return sqlQuery;

		}else if(groupId != null) {
			// A group request without complete access goes through the group select query limited
			// to resId.
			return PasswordHandler.getPasswordGroupSelectQuery(userId,groupId,false,resId);
		} else {
			// Folder requests also record the folder in PMPThreadLocal custom variables before
			// building, as getComputedSelectQuery(req, ...) does.
			if(req.getParameter("GROUP_TYPE") != null && req.getParameter("GROUP_TYPE").equals("UserFolders") && req.getParameter("FOLDERID") != null){
				Long folderId = Long.parseLong(req.getParameter("FOLDERID"));
				PMPThreadLocal.setCustomVariablesElement("UserFolderId",String.valueOf(folderId));
				PMPThreadLocal.setCustomVariablesElement("isUserFoldView","true");
				return PasswordHandler.getComputedSelectQuery(userId,false,false,isManOw,null,resId,false,true, folderId);
			}else{
				return PasswordHandler.getComputedSelectQuery(userId,false,false,isManOw,null,resId,false,false,null);
			}
		}
	}

	/**
	 * Checks in order, stopping at the first hit, whether the user owns the resource or has it
	 * shared with complete access directly, through a resource group, through a user group, or
	 * through a resource group shared to a user group. Each check is a separate query run through
	 * isDataPresent, so a failing query counts as no access.
	 */
	public static boolean isResourceCompleteShared(Long userId,Long resourceId)
	{
		boolean isPresentTemp = false;
		Long owner_id= PMPUtils.getResourceOwnerId(resourceId);
		// userId.equals returns false for a null owner id, so an ownerless resource falls through
		// to the share checks.
		if (userId.equals(owner_id)){
			return true;
		}

		SelectQuery sqlQuery1= SPMPConstantsQuery.getResUserQuery(userId, "complete");
		Criteria cri = new Criteria( Column.getColumn("Ptrx_ResourceUser","RESOURCEID"),resourceId, 0);
		// The resource condition is ANDed in front of the share query's own criteria.
		sqlQuery1.setCriteria(cri.and(sqlQuery1.getCriteria()));
		if(isDataPresent(sqlQuery1)){
			return true;
		}

		SelectQuery sqlQuery4 = SPMPConstantsQuery.getResGrpUsrQuery(userId, "complete");
		cri = new Criteria( Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),resourceId, 0);
		sqlQuery4.setCriteria(cri.and(sqlQuery4.getCriteria()));
		if(isDataPresent(sqlQuery4)){
			return true;
		}

		ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
		// The user-group checks are skipped when the user is in no user group, and the result then
		// stays false.
		boolean isUserGroupIdsExist = (userGroupIds != null && !userGroupIds.isEmpty()) ? true : false;

		if(isUserGroupIdsExist){
			SelectQuery sqlQuery2 = SPMPConstantsQuery.getResUsrGrpQuery(userGroupIds.toArray(new Long[0]),"complete");
			cri = new Criteria( Column.getColumn("Ptrx_ResUserGroup","RESOURCEID"),resourceId, 0);
			sqlQuery2.setCriteria(cri.and(sqlQuery2.getCriteria()));

			if(isDataPresent(sqlQuery2)){
				return true;
			}

			SelectQuery sqlQuery5 = SPMPConstantsQuery.getResGrpUsrGrpQuery(userGroupIds.toArray(new Long[0]), "complete");
			cri = new Criteria( Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),resourceId, 0);
			sqlQuery5.setCriteria(cri.and(sqlQuery5.getCriteria()));
			isPresentTemp = isDataPresent(sqlQuery5);
		}

		return isPresentTemp;
	}
}
