package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public class ConcurrentLoginUtil {

	private static final Logger LOGGER = Logger.getLogger(ConcurrentLoginUtil.class.getName());

	// ─── Public entry-points ─────────────────────────────────────────────────────

	/**
	 * Determines if a login should be blocked based on the concurrent login setting and its scope.
	 */
	public static boolean isConcurrentLoginViolated(Long userId, int clientType) {
		try {
			// A null user id or a disabled setting never blocks a login.
			if (userId == null || !PMPUtils.isSettingEnabled("RESTRICT_CONCURRENT_LOGIN")) {
				return false;
			}

			// Client type 19 is Remote Connect
			boolean isRemoteConnectRequest = (clientType == 19);
			boolean isMobileRequest = PMPAPIUtil.isClientRequestFromMobile(clientType);

			String scope = PMPUtils.getConfiguration("CONCURRENT_LOGIN_SCOPE");
			// Null, blank or "GLOBAL" in any case selects global scope. Any other value selects
			// per-platform scope.
			boolean isGlobalScope = scope == null || scope.trim().isEmpty() || "GLOBAL".equalsIgnoreCase(scope);
			// Global scope blocks on an active session of any kind. The probes short-circuit, so
			// later queries are skipped once one hits. In per-platform scope the type-19 test
			// comes first, so a Remote Connect request uses the Remote Connect probe even if it
			// would also count as mobile.
			if (isGlobalScope) {
				return hasActiveBrowserSessionByUserId(userId)
						|| hasActiveMobileSession(userId)
						|| hasActiveRemoteConnectSession(userId);
			}

			// Per-platform scope: only check the same platform type
			if (isRemoteConnectRequest) {
				return hasActiveRemoteConnectSession(userId);
			} else if (isMobileRequest) {
				return hasActiveMobileSession(userId);
			} else {
				// Any other client is treated as a browser session
				return hasActiveBrowserSessionByUserId(userId);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "ConcurrentLoginUtil: Exception during concurrent login violation check for userId: {0} : {1}", new Object[]{userId, e});
			// Any failure counts as no violation, so the login is allowed. The probes below also
			// return false on their own exceptions.
			return false;
		}
	}

	/**
	 * Overload for when the client type is not relevant (client type 0).
	 */
	public static boolean isConcurrentLoginViolated(Long userId) {
		// With client type 0 the Remote Connect branch is never taken in per-platform scope. The
		// check becomes mobile or browser, depending on how 0 is classified.
		return isConcurrentLoginViolated(userId, 0);
	}

	/**
	 * Blocks the login with a LoginException when concurrent login is restricted
	 * and the user already has an active session.
	 *
	 * @param userId	the authenticated user id
	 * @param request	the current HTTP servlet request (used to determine client type)
	 * @throws LoginException if the login violates the concurrent login restriction
	 */
	public static void checkConcurrentLogin(Long userId, HttpServletRequest request) throws LoginException {
		try {
			int clientType = PMPAPIUtil.getClientType(request);

			LOGGER.log(Level.FINE, "ConcurrentLoginUtil: Checking concurrent login. userId: {0}, clientType: {1}",
					new Object[]{userId, clientType});

			if (isConcurrentLoginViolated(userId, clientType)) {
				
					LOGGER.info("ConcurrentLoginUtil: Concurrent login blocked for userId: " + userId);
					// The attribute is set before the throw, so the session carries the reason for
					// the failed login.
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "CONCURRENT_LOGIN_RESTRICTED", "true");
					throw new LoginException(I18NUtil.getMsg("pmp.concurrent.global.login.restricted"));
				
			} else {
				LOGGER.log(Level.FINE, "ConcurrentLoginUtil: Concurrent login check passed for userId: {0}", new Object[]{userId});
			}

		} catch (LoginException le) {
			// Rethrown here so the generic catch below cannot swallow it. Without this, a blocked
			// login would only be logged and would then go ahead.
			throw le;
		} catch (Exception e) {
			// Any other failure is logged and the login goes ahead.
			LOGGER.log(Level.SEVERE, "ConcurrentLoginUtil: Exception during concurrent login check for userId: {0} : {1}", new Object[]{userId, e});
		}
	}

	// ─── Active session probes ───────────────────────────────────────────────────

	/**
	 * Returns true if the given user has at least one active web (HTTP/browser) session.
	 *
	 * Join chain:
	 *   AaaAccHttpSession --(SESSION_ID)--> AaaAccSession --(ACCOUNT_ID)--> AaaAccount --(LOGIN_ID)--> AaaLogin (USER_ID)
	 *   AaaAccHttpSession --(SESSION_ID = WEB_SESSIONID, LEFT JOIN)--> Ptrx_SessionIdMapping
	 *
	 * Only sessions with AaaAccSession.STATUS = 'ACTIVE' that are not Remote Connect sessions are counted.
	 *
	 * @param userId the user id to check
	 * @return       true if at least one active HTTP session row exists
	 */
	public static boolean hasActiveBrowserSessionByUserId(Long userId) {
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaAccHttpSession"));
			queryImpl.addSelectColumn(new Column("AaaAccHttpSession",  "SESSION_ID"));
			queryImpl.addSelectColumn(new Column("AaaAccSession",      "SESSION_ID"));
			queryImpl.addSelectColumn(new Column("AaaAccSession",      "ACCOUNT_ID"));
			queryImpl.addSelectColumn(new Column("AaaAccSession",      "STATUS"));
			queryImpl.addSelectColumn(new Column("AaaAccount",         "ACCOUNT_ID"));
			queryImpl.addSelectColumn(new Column("AaaAccount",         "LOGIN_ID"));
			queryImpl.addSelectColumn(new Column("AaaLogin",           "LOGIN_ID"));
			queryImpl.addSelectColumn(new Column("AaaLogin",           "USER_ID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "WEB_SESSIONID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"));

			queryImpl.addJoin(new Join("AaaAccHttpSession", "AaaAccSession",
					new String[]{"SESSION_ID"}, new String[]{"SESSION_ID"}, 2));
			queryImpl.addJoin(new Join("AaaAccSession", "AaaAccount",
					new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
			queryImpl.addJoin(new Join("AaaAccount", "AaaLogin",
					new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
			// With a left join, HTTP sessions that have no mapping row are still returned. Their
			// CLIENT_TYPE is then null.
			queryImpl.addJoin(new Join("AaaAccHttpSession", "Ptrx_SessionIdMapping",
					new String[]{"SESSION_ID"}, new String[]{"WEB_SESSIONID"}, 1));

			Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
			criteria = criteria.and(new Criteria(new Column("AaaAccSession", "STATUS"), "ACTIVE", 0));

			// Exclude Remote Connect sessions: only sessions without a mapping
			// or whose mapped CLIENT_TYPE is not 19 are counted
			Criteria notRcCriteria = new Criteria(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"), null, 0).or(
					new Criteria(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"), Integer.valueOf(19), 1));
			// The null branch keeps unmapped sessions. Under SQL null rules a plain not-equal test
			// alone would drop them.
			criteria = criteria.and(notRcCriteria);

			queryImpl.setCriteria(criteria);

			DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
			// An empty result may not contain the table at all, so that is checked before reading
			// rows.
			return dataObj.containsTable("AaaAccHttpSession") && dataObj.getRows("AaaAccHttpSession").hasNext();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking active browser session for userId: {0} : {1}", new Object[]{userId, e});
			return false;
		}
	}

	/**
	 * Returns true if the given user has at least one active mobile (add-on) session.
	 *
	 * Ptrx_SessionIdMapping is added as a LEFT JOIN so that auth keys mapped to a
	 * session (Remote Connect) can be excluded.
	 *
	 * @param userId the user id to check
	 * @return       true if at least one active mobile session row exists
	 */
	public static boolean hasActiveMobileSession(Long userId) {
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MobileAuthKey"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "DUMMYID"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "USERID"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "SESSION_ID"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "LOGINSTATUS"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "WEB_SESSIONID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"));

			queryImpl.addJoin(new Join("Ptrx_MobileAuthKey", "Ptrx_SessionIdMapping",
					new String[]{"SESSION_ID"}, new String[]{"ADDON_SESSIONID"}, 1));

			Criteria criteria = new Criteria(new Column("Ptrx_MobileAuthKey", "USERID"), userId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_MobileAuthKey", "LOGINSTATUS"), "active", 0, false));
			// Only keys with no mapping row of any client type count here. The Remote Connect
			// probe requires a type-19 mapping, so the two never count the same key. A key mapped
			// with another client type counts in neither.
			criteria = criteria.and(new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), null, 0));
			queryImpl.setCriteria(criteria);

			DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
			return dataObj.containsTable("Ptrx_MobileAuthKey") && dataObj.getRows("Ptrx_MobileAuthKey").hasNext();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking active mobile session for userId: {0} : {1}", new Object[]{userId, e});
			return false;
		}
	}

	/**
	 * Returns true if the given user has at least one active Remote Connect session.
	 * A RC session is identified by: Ptrx_SessionIdMapping.CLIENT_TYPE == 19,
	 * joined to a Ptrx_MobileAuthKey whose LOGINSTATUS is 'active' (case-insensitive).
	 *
	 * @param userId the user id to check
	 * @return       true if at least one active Remote Connect session row exists
	 */
	public static boolean hasActiveRemoteConnectSession(Long userId) {
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_SessionIdMapping"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "WEB_SESSIONID"));
			queryImpl.addSelectColumn(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "DUMMYID"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "USERID"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "LOGINSTATUS"));
			queryImpl.addSelectColumn(new Column("Ptrx_MobileAuthKey",    "SESSION_ID"));

			// Mapping JOIN Auth Key (Inner join)
			queryImpl.addJoin(new Join("Ptrx_SessionIdMapping", "Ptrx_MobileAuthKey",
					new String[]{"ADDON_SESSIONID"}, new String[]{"SESSION_ID"}, 2));

			Criteria criteria = new Criteria(new Column("Ptrx_MobileAuthKey", "USERID"), userId, 0);
			// The inner join drops mappings that have no auth key. Those are never counted as
			// Remote Connect sessions.
			criteria = criteria.and(new Criteria(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"), Integer.valueOf(19), 0));
			criteria = criteria.and(new Criteria(new Column("Ptrx_MobileAuthKey", "LOGINSTATUS"), "active", 0, false));
			queryImpl.setCriteria(criteria);

			DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
			return dataObj.containsTable("Ptrx_SessionIdMapping") && dataObj.getRows("Ptrx_SessionIdMapping").hasNext();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking active Remote Connect session for userId: {0} : {1}", new Object[]{userId, e});
			return false;
		}
	}

	// ─── Global scope helpers ────────────────────────────────────────────────────

	/**
	 * Collects session counts for Web sessions only from the database.
	 */
	private static Map<Long, Integer> collectWebSessionCounts() {
		return collectSessionCounts(() -> {
			SelectQueryImpl query = new SelectQueryImpl(new Table("AaaAccSession"));
			query.addJoin(new Join("AaaAccSession", "AaaAccHttpSession",
					new String[]{"SESSION_ID"}, new String[]{"SESSION_ID"}, 2));
			query.addJoin(new Join("AaaAccSession", "AaaAccount",
					new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
			query.addJoin(new Join("AaaAccount", "AaaLogin",
					new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
			query.addJoin(new Join("AaaAccHttpSession", "Ptrx_SessionIdMapping",
					new String[]{"SESSION_ID"}, new String[]{"WEB_SESSIONID"}, 1));

			final Column userIdCol = Column.getColumn("AaaLogin", "USER_ID");
			// COUNT DISTINCT is used because the joins can repeat a session row. For example, one
			// session with two matching HTTP session rows still counts as 1.
			final Column countCol = Column.createFunction("COUNT", new Object[]{
				Column.createFunction("DISTINCT", new Object[]{
					Column.getColumn("AaaAccSession", "SESSION_ID")
				})
			});
			countCol.setDataType("BIGINT");
			countCol.setColumnAlias("SESSION_COUNT");

			query.addSelectColumn(userIdCol);
			query.addSelectColumn(countCol);

			Criteria criteria = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0);
			
			// Exclude Remote Connect from web session counting
			Criteria notRcCriteria = new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "CLIENT_TYPE"), null, 0).or(
					new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "CLIENT_TYPE"), Integer.valueOf(19), 1));
			criteria = criteria.and(notRcCriteria);

			query.setCriteria(criteria);
			// Grouping gives one row per user. The select order (user id first, count second) must
			// match the positions read in collectSessionCounts.
			query.setGroupByClause(new GroupByClause(java.util.Collections.singletonList(userIdCol)));
			return query;
		}, "Exception while collecting web session counts");
	}

	/**
	 * Collects session counts for Remote Connect sessions only.
	 */
	private static Map<Long, Integer> collectRemoteConnectSessionCounts() {
		return collectSessionCounts(() -> {
			SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_SessionIdMapping"));
			query.addJoin(new Join("Ptrx_SessionIdMapping", "Ptrx_MobileAuthKey",
					new String[]{"ADDON_SESSIONID"}, new String[]{"SESSION_ID"}, 2));
			// The inner join to AaaLogin drops keys whose USERID has no login row, in both this
			// count and the mobile count.
			query.addJoin(new Join("Ptrx_MobileAuthKey", "AaaLogin",
					new String[]{"USERID"}, new String[]{"USER_ID"}, 2));

			final Column userIdCol = Column.getColumn("Ptrx_MobileAuthKey", "USERID");
			final Column countCol = Column.createFunction("COUNT", new Object[]{
				Column.createFunction("DISTINCT", new Object[]{
					Column.getColumn("Ptrx_SessionIdMapping", "ADDON_SESSIONID")
				})
			});
			countCol.setDataType("BIGINT");
			countCol.setColumnAlias("SESSION_COUNT");

			query.addSelectColumn(userIdCol);
			query.addSelectColumn(countCol);

			Criteria criteria = new Criteria(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"), Integer.valueOf(19), 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_MobileAuthKey", "LOGINSTATUS"), "active", 0, false));

			query.setCriteria(criteria);
			query.setGroupByClause(new GroupByClause(java.util.Collections.singletonList(userIdCol)));
			return query;
		}, "Exception while collecting Remote Connect session counts");
	}

	/**
	 * Collects session counts for mobile (add-on) sessions only.
	 * Explicitly excludes mobile keys that have a corresponding RC session mapped to them.
	 */
	private static Map<Long, Integer> collectMobileSessionCounts() {
		return collectSessionCounts(() -> {
			SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_MobileAuthKey"));
			// As in the mobile probe, the left join plus the null test below keeps only keys with
			// no mapping at all.
			query.addJoin(new Join("Ptrx_MobileAuthKey", "Ptrx_SessionIdMapping",
					new String[]{"SESSION_ID"}, new String[]{"ADDON_SESSIONID"}, 1));
			query.addJoin(new Join("Ptrx_MobileAuthKey", "AaaLogin",
					new String[]{"USERID"}, new String[]{"USER_ID"}, 2));

			final Column userIdCol = Column.getColumn("Ptrx_MobileAuthKey", "USERID");
			final Column countCol = Column.createFunction("COUNT", new Object[]{
				Column.createFunction("DISTINCT", new Object[]{
					Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID")
				})
			});
			countCol.setDataType("BIGINT");
			countCol.setColumnAlias("SESSION_COUNT");

			query.addSelectColumn(userIdCol);
			query.addSelectColumn(countCol);

			Criteria criteria = new Criteria(new Column("Ptrx_MobileAuthKey", "LOGINSTATUS"), "active", 0, false);
			// Strictly exclude any mobile key that is also a Remote Connect session (to avoid double-counting)
			criteria = criteria.and(new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), null, 0));
			query.setCriteria(criteria);
			query.setGroupByClause(new GroupByClause(java.util.Collections.singletonList(userIdCol)));
			return query;
		}, "Exception while collecting mobile session counts");
	}

	private static Map<Long, Integer> collectSessionCounts(java.util.function.Supplier<SelectQueryImpl> queryBuilder, String errorMessage) {
		Map<Long, Integer> userSessionCount = new HashMap<>();
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
			try (DataSet dataSet = selectQueryUtil.execute(queryBuilder.get())) {
				while (dataSet.next()) {
					// Columns are read by position, so every builder must select the user id first
					// and the count second. Rows with a null user id are skipped.
					Long userId = dataSet.getLong(1);
					if (userId != null) {
						// The count is narrowed from long to int.
						userSessionCount.put(userId, (int) dataSet.getLong(2));
					}
				}
			}
		} catch (Exception e) {
			// On failure, the rows read so far are returned, which may be an empty map. A failed
			// category then adds nothing to the metrics.
			LOGGER.log(Level.SEVERE, errorMessage, e);
		}
		return userSessionCount;
	}

	private static int countUsersWithConcurrentSessions(Map<Long, Integer> userSessionCount) {
		int count = 0;
		for (Integer sessions : userSessionCount.values()) {
			// Exactly one session is not concurrent. Only two or more counts.
			if (sessions != null && sessions > 1) {
				count++;
			}
		}
		return count;
	}

	// ─── Public metrics ───────────────────────────────────────────────────────────

	/**
	 * Global scope: counts unique users who have more than one active session in total,
	 * regardless of session type (web / mobile / remote connect).
	 *
	 * E.g. 10 web sessions + 3 mobile sessions + 5 RC sessions = 18 total for 1 user → counts as 1.
	 */
	public static int getGlobalConcurrentSessionUserCount() {
		Map<Long, Integer> totalByUser = new HashMap<>();
		// Counts are summed across categories before the threshold is applied. For example, 1 web
		// session plus 1 mobile session totals 2, so the user is counted here but not in the
		// per-platform count.
		mergeSessionCounts(totalByUser, collectWebSessionCounts());
		mergeSessionCounts(totalByUser, collectMobileSessionCounts());
		mergeSessionCounts(totalByUser, collectRemoteConnectSessionCounts());
		int count = countUsersWithConcurrentSessions(totalByUser);
		LOGGER.log(Level.FINE, "ConcurrentLoginUtil: Global concurrent session user count: {0}, totalUsersTracked: {1}",
				new Object[]{count, totalByUser.size()});
		return count;
	}

	/**
	 * Per-platform scope: counts unique users who have more than one active session
	 * within the same platform category (web / mobile / remote connect separately).
	 *
	 * E.g. 2 web sessions + 2 mobile sessions + 1 RC session → user counted once (web has 2).
	 */
	public static int getPerPlatformConcurrentSessionUserCount() {
		Set<Long> concurrentUsers = new HashSet<>();
		// A set is used so a user over the limit in several categories is counted once. For
		// example, 2 web sessions and 2 mobile sessions count as 1 user.
		collectUsersExceedingOneSession(collectWebSessionCounts(), concurrentUsers);
		collectUsersExceedingOneSession(collectMobileSessionCounts(), concurrentUsers);
		collectUsersExceedingOneSession(collectRemoteConnectSessionCounts(), concurrentUsers);
		LOGGER.log(Level.FINE, "ConcurrentLoginUtil: Per-platform concurrent session user count: {0}", new Object[]{concurrentUsers.size()});
		return concurrentUsers.size();
	}

	private static void collectUsersExceedingOneSession(Map<Long, Integer> userSessionCount, Set<Long> target) {
		for (Map.Entry<Long, Integer> entry : userSessionCount.entrySet()) {
			if (entry.getValue() != null && entry.getValue() > 1) {
				target.add(entry.getKey());
			}
		}
	}

	private static void mergeSessionCounts(Map<Long, Integer> target, Map<Long, Integer> source) {
		for (Map.Entry<Long, Integer> entry : source.entrySet()) {
			// Users who appear in more than one category get their counts summed. Users who appear
			// in only one keep their count.
			target.merge(entry.getKey(), entry.getValue(), Integer::sum);
		}
	}

	// ─── Startup cleanup ─────────────────────────────────────────────────────────

	/**
	 * Marks Remote Connect auth keys whose web session is no longer active as 'Inactive'
	 * and deletes the corresponding session mappings at startup.
	 */
	public static void invalidateStaleRemoteConnectSessions() {
		// Kept only to log the elapsed time.
		long startTs = System.currentTimeMillis();
		LOGGER.log(Level.FINE, "ConcurrentLoginUtil: Starting stale Remote Connect session cleanup at startup.");
		// The update must run before the delete. It finds auth keys through the mapping rows, so
		// deleting the mappings first would leave those keys active. Both statements use the same
		// criteria, so they match the same Remote Connect sessions.
		try {
			// Condition: Client type is RC (19) AND its web session (AaaAccSession) is not active
			Criteria criteria = new Criteria(new Column("Ptrx_SessionIdMapping", "CLIENT_TYPE"), Integer.valueOf(19), 0)
					.and(new Criteria(new Column("AaaAccSession", "STATUS"), "ACTIVE", 1)
							.or(new Criteria(new Column("AaaAccSession", "STATUS"), null, 0)));

			// 1. Mark Ptrx_MobileAuthKey as Inactive for matched RC sessions
			UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_MobileAuthKey");
			updateQuery.addJoin(new Join("Ptrx_MobileAuthKey", "Ptrx_SessionIdMapping",
					new String[]{"SESSION_ID"}, new String[]{"ADDON_SESSIONID"}, 2));
			updateQuery.addJoin(new Join("Ptrx_SessionIdMapping", "AaaAccSession",
					new String[]{"WEB_SESSIONID"}, new String[]{"SESSION_ID"}, 1));
			updateQuery.setCriteria(criteria);
			// The whole cleanup depends on this value matching the case-insensitive 'active' test
			// used by the probes: anything else stops a key from being counted as a session.
			updateQuery.setUpdateColumn("LOGINSTATUS", "Inactive");
			int updatedAuthKeyRows = PersistenceHandler.persistence.update(updateQuery);

			// 2. Delete associated session mappings for matched RC sessions
			DeleteQueryImpl deleteQuery = new DeleteQueryImpl("Ptrx_SessionIdMapping");
			// The left join to AaaAccSession means a mapping whose web session row no longer
			// exists has a null STATUS, so it matches both statements and is removed.
			deleteQuery.addJoin(new Join("Ptrx_SessionIdMapping", "AaaAccSession",
					new String[]{"WEB_SESSIONID"}, new String[]{"SESSION_ID"}, 1));
			deleteQuery.setCriteria(criteria);
			int deletedMappingRows = PersistenceHandler.persistence.delete(deleteQuery);

			LOGGER.info("ConcurrentLoginUtil: Startup RC cleanup completed in " + (System.currentTimeMillis() - startTs)
					+ " ms. MobileAuthKey rows marked Inactive: " + updatedAuthKeyRows
					+ ", SessionIdMapping rows deleted: " + deletedMappingRows);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "ConcurrentLoginUtil: Exception while invalidating stale Remote Connect sessions at startup", e);
		}
	}
}
