/*
 * Answers role questions against the AAA role tables and the Ptrx_Role mapping: whether a role
 * exists, which feature roles it implies, how many users hold it, and which constraint feature
 * roles a role or user breaks. The doesRoleContainFeatureRole overloads all end in one private
 * query over AaaImpliedRole. Entry points taking a role name, an AAA role id or a Ptrx role id
 * first turn their input into AAA role ids, and Ptrx ids are mapped through RoleUtil in both
 * directions. Each violation check builds a count query that joins an owner table through
 * AaaLogin, AaaAccount and AaaAuthorizedRole to the inspected role, and any nonzero count is a
 * violation. Many database failures are logged at INFO and become a false, zero or null result
 * instead of being thrown.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPRoleUtil {

	/**
	 * Each catch block in this class logs only the exception message at INFO, so stack traces are
	 * not recorded.
	 */
	public static final Logger LOG = Logger.getLogger(PMPRoleUtil.class.getName());

	private PMPRoleUtil() {
	}

	public static Map<String, String> getUserEMailIds(final String featureRoleName) throws Exception {
		PMPUserUtil.getUserQueryForGivenFeatureRole(featureRoleName);
		return null;
	}

	/**
	 * Returns -1 for a null or blank name and null when the NAME query returns no AaaRole row;
	 * otherwise returns that row's ROLE_ID. Callers must handle both sentinels, and a
	 * DataAccessException propagates.
	 */
	public static Long getAAARoleId(String roleName) throws DataAccessException {
		if (roleName == null || roleName.trim().equals("")) {
			return -1L;
		}
		final SelectQuery query = new SelectQueryImpl(new Table("AaaRole"));
		query.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
		query.setCriteria(new Criteria(new Column("AaaRole", "NAME"), roleName, 0));
		DataObject dobj = PersistenceHandler.persistence.get(query);
		return (Long) (dobj.containsTable("AaaRole") ? dobj.getFirstValue("AaaRole", "ROLE_ID") : null);
	}

	public static Long getPtrxRoleId(final String roleName) throws DataAccessException {
		return RoleUtil.getUserRoleId(roleName);
	}

	/**
	 * Single-name convenience form; null arguments give false before any query runs.
	 */
	public static boolean doesRoleContainFeatureRole(final String roleName, final String featureRole) {
		if (roleName == null || featureRole == null) return false;
		return doesRoleContainFeatureRole(roleName, new String[] { featureRole }, false);
	}

	public static boolean doesRoleContainFeatureRole(final String roleName, final String[] featureRoles) {
		return doesRoleContainFeatureRole(roleName, featureRoles, false);
	}

	/**
	 * The role name is turned into a subquery selecting its ROLE_ID and passed as a DerivedColumn,
	 * so the name lookup and the implied-role check run as one database query. In any-mode, any
	 * AaaImpliedRole rows make the result true (size -1 is treated as no rows). In all-mode, the
	 * row count must equal featureRoles.length: for example, 3 requested names with only 2
	 * matching implied-role rows gives false. A null DataObject from a failed query yields false.
	 */
	public static boolean doesRoleContainFeatureRole(final String roleName, final String[] featureRoles, final boolean allMustBeContained) {
		if (roleName == null || featureRoles == null || featureRoles.length == 0) return false;
		final SelectQuery aaaroleIdOfRoleName = new SelectQueryImpl(new Table("AaaRole"));
		aaaroleIdOfRoleName.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
		aaaroleIdOfRoleName.setCriteria(new Criteria(new Column("AaaRole", "NAME"), roleName, 0));
		final DataObject dobj = doesRoleContainFeatureRole(new DerivedColumn("ROLE_ID", aaaroleIdOfRoleName), featureRoles);
		return dobj == null ? false
				: dobj.size("AaaImpliedRole") != -1 && (allMustBeContained ? dobj.size("AaaImpliedRole") == featureRoles.length : true);
	}

	public static boolean doesRoleContainFeatureRole(final Long aaarole_RoleId, final String featureRole) throws DataAccessException {
		if (aaarole_RoleId == null || featureRole == null) return false;
		return doesRoleContainFeatureRole(aaarole_RoleId, new String[] { featureRole }, false);
	}

	public static boolean doesRoleContainFeatureRole(final Long aaarole_RoleId, final String[] featureRoles) throws DataAccessException {
		return doesRoleContainFeatureRole(aaarole_RoleId, featureRoles, false);
	}

	/**
	 * Delegates to the array form and is true only when exactly one id comes back; the result can
	 * only hold ids from the one-element input.
	 */
	public static boolean doesRoleContainFeatureRole(final Long aaarole_RoleId, final String[] featureRoles, final boolean allMustBeContained) throws DataAccessException {
		if (aaarole_RoleId == null || featureRoles == null || featureRoles.length == 0) return false;
		Long[] returnedAAARoleId = doesRoleContainFeatureRole(new Long[] { aaarole_RoleId }, featureRoles, allMustBeContained);
		return returnedAAARoleId == null ? false : returnedAAARoleId.length == 1;
	}

	public static Long[] doesRoleContainFeatureRole(final Long[] aaarole_RoleIds, final String[] featureRoles) throws DataAccessException {
		return doesRoleContainFeatureRole(aaarole_RoleIds, featureRoles, false);
	}

	/**
	 * In any-mode, collects the distinct ROLE_IDs of the returned implied-role rows into a set, so
	 * a role implying several requested features appears once. In all-mode, counts rows per
	 * ROLE_ID and keeps only ids whose count equals featureRoles.length. For example, with ids
	 * {10, 11} and features {A, B}: 10 implies A and B, has count 2 and is kept; 11 implies only
	 * A, has count 1 and is dropped. Null ids, no feature names or a failed query give null.
	 * Result order follows hash iteration, not input order.
	 */
	public static Long[] doesRoleContainFeatureRole(final Long[] aaarole_RoleIds, final String[] featureRoles, final boolean allMustBeContained) throws DataAccessException {
		if (aaarole_RoleIds == null || featureRoles == null || featureRoles.length == 0) return null;
		// The cast to Object selects the private query overload; without it the call would resolve
		// to the public Long[] two-argument overload and loop back into this method.
		final DataObject dobj = doesRoleContainFeatureRole((Object) aaarole_RoleIds, featureRoles);
		if (dobj == null) return null;
		if (!allMustBeContained) {
			final Set<Long> returnLong = new HashSet<Long>(aaarole_RoleIds.length);
			final Iterator<Row> itr = dobj.getRows("AaaImpliedRole");
			while (itr.hasNext()) {
				returnLong.add((Long) itr.next().get("ROLE_ID"));
			}
			return returnLong.toArray(new Long[0]);
		}
		final List<Long> returnList = new ArrayList<Long>(aaarole_RoleIds.length);
		final Map<Long, Long> returnLong = new HashMap<Long, Long>(aaarole_RoleIds.length);
		final Iterator<Row> itr = dobj.getRows("AaaImpliedRole");
		while (itr.hasNext()) {
			final Long roleId = (Long) itr.next().get("ROLE_ID");
			final Long count = returnLong.get(roleId);
			if (count == null) {
				returnLong.put(roleId, 1L);
			} else {
				returnLong.put(roleId, count + 1L);
			}
		}
		for (final Map.Entry<Long, Long> data : returnLong.entrySet()) {
			if (data.getValue() == featureRoles.length) returnList.add(data.getKey());
		}
		return returnList.toArray(new Long[0]);
	}

	public static boolean doesRoleContainFeatureRoleGivenPtrxRoleId(final Long ptrx_RoleId, final String[] featureRoles) throws Exception{
		return doesRoleContainFeatureRoleGivenPtrxRoleId(ptrx_RoleId, featureRoles, false);
	}

	/**
	 * True when the array form returns at least one Ptrx role id; a null result counts as false.
	 */
	public static boolean doesRoleContainFeatureRoleGivenPtrxRoleId(final Long ptrx_RoleId, final String[] featureRoles, final boolean allMustBeContained) throws Exception {
		final Long[] returnedPtrxRoleIds = doesRoleContainFeatureRoleGivenPtrxRoleId(new Long[] {ptrx_RoleId}, featureRoles, allMustBeContained);
		return returnedPtrxRoleIds != null && returnedPtrxRoleIds.length > 0;
	}

	public static Long[] doesRoleContainFeatureRoleGivenPtrxRoleId(final Long[] ptrx_RoleIds, final String[] featureRoles) throws Exception {
		return doesRoleContainFeatureRoleGivenPtrxRoleId(ptrx_RoleIds, featureRoles, false);
	}

	/**
	 * Maps the Ptrx role ids to their AAA role ids, runs the AAA-id check, then maps the
	 * qualifying AAA ids back to Ptrx ids through RoleUtil. The reverse map holds a list per AAA
	 * id, so every Ptrx role sharing a qualifying AAA role is returned, merged into a set to drop
	 * repeats. A null or empty input gives null, as does a null reverse map.
	 */
	public static Long[] doesRoleContainFeatureRoleGivenPtrxRoleId(final Long[] ptrx_RoleIds, final String[] featureRoles, final boolean allMustBeContained) throws Exception {
		if (ptrx_RoleIds == null || ptrx_RoleIds.length == 0) return null;
		final Map<Long,Long> aaarole_RoleIds = RoleUtil.getMappedAAARoleIds(Arrays.asList(ptrx_RoleIds));
		Long[] returnedAAARoleIds = doesRoleContainFeatureRole(aaarole_RoleIds.values().toArray(new Long[0]), featureRoles, allMustBeContained);
		final Map<Long,List<Long>> map = RoleUtil.getPtrxRoleIdForAAARoleId(Arrays.asList(returnedAAARoleIds));
		if (map == null) return null;
		final Set<Long> returnSet = new HashSet<Long>(map.size());
		for (final List<Long> ret : map.values()) {
			returnSet.addAll(ret);	
		}
		return map != null ? returnSet.toArray(new Long[0]) : null;
	}

	/**
	 * Runs one query over AaaImpliedRole. ROLE_ID is restricted by the given value, which is
	 * either a Long array or a derived subquery. IMPLIEDROLE_ID is restricted by a subquery
	 * selecting the AaaRole ids of the named feature roles. The result holds one row per matching
	 * role and feature pair. A DataAccessException is logged and yields null, which each caller
	 * maps to false or null.
	 */
	private static DataObject doesRoleContainFeatureRole(final Object aaaroleId_of_Given_Role, final String[] featureRole) {
		final SelectQuery aaaroleIdOfFeatureRoleName = new SelectQueryImpl(new Table("AaaRole"));
		aaaroleIdOfFeatureRoleName.addSelectColumn(new Column("AaaRole", "ROLE_ID"));
		aaaroleIdOfFeatureRoleName.setCriteria(new Criteria(new Column("AaaRole", "NAME"), featureRole, 8));

		Criteria crit = null;

		// Implied roles of the given role(s) that are among the given feature roles
		final SelectQuery query = new SelectQueryImpl(new Table("AaaImpliedRole"));
		query.addSelectColumn(new Column("AaaImpliedRole", "*"));
		if (aaaroleId_of_Given_Role != null) {
			crit = new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), aaaroleId_of_Given_Role, 8);
		}
		crit = crit.and(new Criteria(new Column("AaaImpliedRole", "IMPLIEDROLE_ID"), new DerivedColumn("ROLE_ID", aaaroleIdOfFeatureRoleName), 8));
		query.setCriteria(crit);
		DataObject dobj = null;
		try {
			dobj = PersistenceHandler.persistence.get(query);
		} catch (DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage());
		}
		return dobj;
	}

	/**
	 * Null or blank names give false without a query; otherwise the role exists when the NAME
	 * query returns a first AaaRole row.
	 */
	public static boolean doesRoleExist(final String roleName) throws Exception {
		if (roleName == null || roleName.trim().equals("")) {
			return false;
		}
		final DataObject dObj = PersistenceHandler.getObjects("AaaRole", new Criteria(new Column("AaaRole", "NAME"), roleName, 0));
		final Row rw = dObj.getFirstRow("AaaRole");
		return (rw != null);
	}

	/**
	 * Wraps the RoleUtil super-role check; a DataAccessException is logged and reported as false,
	 * so a lookup failure reads as "not a super role".
	 */
	public static boolean doesRoleContainSuperAdminFeature(String roleName) {
		try{
			return RoleUtil.isRoleASuperRole(roleName);
		}catch (DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage());
		}
		return false;
	}

	/**
	 * Same wrapper for a Ptrx role id; a lookup failure is logged and gives false.
	 */
	public static boolean doesRoleContainSuperAdminFeatureGivenPtrxRoleId(Long ptrx_roleId ) {
		try{
			return RoleUtil.isRoleASuperRoleGivenPtrxRoleId(ptrx_roleId);
		}catch (DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage());
		}
		return false;

	}

	/**
	 * Same wrapper for an AAA role id; a lookup failure is logged and gives false.
	 */
	public static boolean doesRoleContainSuperAdminFeature(Long aaarole_roleId ) {
		try{
			return RoleUtil.isRoleASuperRole(aaarole_roleId);
		}catch (DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage());
		}
		return false;
	}

	/**
	 * Counts AaaAuthorizedRole rows whose AAA role is the one mapped to the given Ptrx role,
	 * joining through AaaRole to Ptrx_Role.AAAROLE_ROLEID. A null id returns 0 without querying,
	 * and any exception is logged and leaves the count at 0.
	 */
	public static Long getUserCountForGivenPtrxRole(Long ptrx_RoleId) {
		Long rowCount = 0L;
		if(ptrx_RoleId == null ) {
			return 0L;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addSelectColumn(Column.getColumn(null, "*").count());
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" }, 2));
		query.addJoin(new Join("AaaRole", "Ptrx_Role", new String[] { "ROLE_ID" }, new String[] { "AAAROLE_ROLEID" }, 2));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), ptrx_RoleId, 0));
		// Try-with-resources closes both the SelectQueryUtil and the DataSet; the count is read
		// from column 1 of the single aggregate row after one next() call.
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
			dataSet.next();
			rowCount = dataSet.getLong(1);
		}
		catch (Exception exception) {
			LOG.log(Level.INFO, exception.getMessage());
		}
		return rowCount;
	}

	/**
	 * Counts AaaAuthorizedRole rows for the AAA role id directly, without the Ptrx mapping join; a
	 * null id or a failure gives 0.
	 */
	public static Long getUserCountForGivenRole(Long aaaRoleId) {
		Long rowCount = 0L;
		if(aaaRoleId == null ) {
			return 0L;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*").count());
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), aaaRoleId, 0));
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
			dataSet.next();
			rowCount = dataSet.getLong(1);
		}
		catch (Exception exception) {
			LOG.log(Level.INFO, exception.getMessage());
		}
		return rowCount;
	}

	/**
	 * With no user id, each check adds no USER_ID criterion, so it covers every user who holds the
	 * role.
	 */
	public static List<String> violatedPMPContraintFeatureRole(Long ptrx_RoleIdUnderInspection) throws Exception {
		return violatedPMPContraintFeatureRole(ptrx_RoleIdUnderInspection, null);	
	}

	/**
	 * Resolves the user's AAA role first; a user without an AaaAuthorizedRole row passes null on,
	 * and the containment check then returns false for every feature.
	 */
	public static List<String> violatedPMPContraintFeatureRoleForUser(Long userIdUnderInspection) throws Exception {
		return violatedPMPContraintFeatureRoleGivenAAARole(PMPRoleUtil.getAAARoleIdForUser(userIdUnderInspection), userIdUnderInspection);	
	}

	/**
	 * Maps the Ptrx role id to its AAA role id before running the shared check.
	 */
	public static List<String> violatedPMPContraintFeatureRole(Long ptrx_RoleIdUnderInspection, Long userIdUnderInspection) throws Exception {
		Long aaarole_RoleIdUnderInspection = RoleUtil.getMappedAAARoleId(ptrx_RoleIdUnderInspection);
		return violatedPMPContraintFeatureRoleGivenAAARole(aaarole_RoleIdUnderInspection, userIdUnderInspection);	
	}

	/**
	 * For each constraint feature role in RoleConstants, skips it unless the inspected role
	 * implies it. It then runs the check that belongs to that feature: resource ownership,
	 * access-control authorization, MSP organization management or SSH key ownership. A listed
	 * feature with no matching branch is never reported. Violated names are added in the order of
	 * PMP_CONSTRAINT_FEATURE_ROLES. A null user id widens each check to every holder of the role.
	 * One containment query runs per constraint feature.
	 */
	private static List<String> violatedPMPContraintFeatureRoleGivenAAARole(Long aaarole_RoleIdUnderInspection, Long userIdUnderInspection) throws Exception {

		List<String> violatedPMPContraintFeatureRole = new ArrayList<String>(RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES.size());
		for(String featureRole : RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES) {
			if (!doesRoleContainFeatureRole(aaarole_RoleIdUnderInspection, featureRole)) {
				continue;
			}
			if (Roles.FeatureRole.get("Resource").roleName.equals(featureRole) && isResourceOwnerViolation(aaarole_RoleIdUnderInspection, true, userIdUnderInspection)) {
				violatedPMPContraintFeatureRole.add(Roles.FeatureRole.get("Resource").roleName);
				continue;
			}
			if (Roles.FeatureRole.get("AccessControl_Authorize").roleName.equals(featureRole) && isAccessControlAuthorizeViolation(aaarole_RoleIdUnderInspection, true, userIdUnderInspection)) {
				violatedPMPContraintFeatureRole.add(Roles.FeatureRole.get("AccessControl_Authorize").roleName);
				continue;
			}
			// isEditionSupported is tested first, so the MSP organization query never runs in
			// editions that do not support that feature.
			if (Roles.FeatureRole.get("MSPOrg_Manage").isEditionSupported() && Roles.FeatureRole.get("MSPOrg_Manage").roleName.equals(featureRole) && isMSPOrgViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection)) {
				violatedPMPContraintFeatureRole.add(Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				continue;
			}
			if (Roles.FeatureRole.get("SSHKey_Manage").roleName.equals(featureRole) && isKeyOwnerViolation(aaarole_RoleIdUnderInspection, true, userIdUnderInspection)) {
				violatedPMPContraintFeatureRole.add(Roles.FeatureRole.get("SSHKey_Manage").roleName);
				continue;
			}
		}
		return violatedPMPContraintFeatureRole;
	}



	/**
	 * Counts Ptrx_OrganizationDetails rows whose MANAGERID is a user holding the role, joined
	 * through AaaLogin, AaaAccount and AaaAuthorizedRole, and narrowed to one user when one is
	 * given. Any nonzero count is a violation. Query failures are logged and leave the count at 0,
	 * so they read as no violation.
	 */
	private static boolean isMSPOrgViolation(Long aaarole_RoleIdUnderInspection, Long userIdUnderInspection) {

		Long rowCount = 0L;
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_OrganizationDetails"));
		String[] confJoinCol1 = { "MANAGERID" };
		String[] confJoinCol2 = { "USER_ID" };
		// Column(null, "*").count() selects a count over all joined rows, so the DataSet has one
		// row with the count in column 1.
		final Column confColumn = new Column(null, "*");
		query.addSelectColumn(confColumn.count());
		Join resourceConfJoin = new Join("Ptrx_OrganizationDetails", "AaaLogin", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol5 = { "LOGIN_ID" };
		String[] confJoinCol6 = { "LOGIN_ID" };
		resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol7 = { "ACCOUNT_ID" };
		String[] confJoinCol8 = { "ACCOUNT_ID" };
		resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
		query.addJoin(resourceConfJoin);
		Criteria crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);
		if (userIdUnderInspection != null) {
			crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userIdUnderInspection, 0));
		}
		query.setCriteria(crit);
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
			dataSet.next();
			rowCount = dataSet.getLong(1);
		}
		catch (Exception exception) {
			LOG.log(Level.INFO, exception.getMessage());
		}
		return (rowCount == 0) ? false : true;
	}

	/**
	 * When the flag is set, the check runs inside
	 * OrganizationUtil.doThisWhileSkippingOrganizationFilter. The lambda ignores its argument, and
	 * its Object result is cast back to boolean. Both callers in this class pass true.
	 */
	private static boolean isAccessControlAuthorizeViolation(Long aaarole_RoleIdUnderInspection, boolean includeClientOrgAccessControlAuthorizationToo, Long userIdUnderInspection) throws Exception {
		if (includeClientOrgAccessControlAuthorizationToo) {
			return (boolean) OrganizationUtil.doThisWhileSkippingOrganizationFilter((ignored) -> {
				return isAccessControlAuthorizeViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection);
			});
		}
		return isAccessControlAuthorizeViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection);
	}

	/**
	 * Checks only access controls whose STATUS is true, in two stages. The first stage counts
	 * direct Ptrx_AccessControlAdmin entries whose user holds the role. Only when that count is 0
	 * does a second query look for admin user groups, following Ptrx_AccessControlAdminGroup to
	 * Ptrx_UserGroupMembers and on to AaaLogin, AaaAccount and AaaAuthorizedRole. Any returned
	 * member row sets the count to 1. A failure in either stage is logged and counts as no match
	 * for that stage.
	 */
	private static boolean isAccessControlAuthorizeViolation(Long aaarole_RoleIdUnderInspection, Long userIdUnderInspection) {

		Long rowCount = 0L;
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_AccessControl"));
		Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
				new String[] { "ACCESSCONTROL_ID" }, 2);
		query.addJoin(join);
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0);

		String[] confJoinCol1 = { "USER_ID" };
		String[] confJoinCol2 = { "USER_ID" };
		final Column confColumn = new Column(null, "*");
		query.addSelectColumn(confColumn.count());
		Join resourceConfJoin = new Join("Ptrx_AccessControlAdmin", "AaaLogin", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol5 = { "LOGIN_ID" };
		String[] confJoinCol6 = { "LOGIN_ID" };
		resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol7 = { "ACCOUNT_ID" };
		String[] confJoinCol8 = { "ACCOUNT_ID" };
		resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
		query.addJoin(resourceConfJoin);
		Criteria crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);

		if (userIdUnderInspection != null) {
			crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userIdUnderInspection, 0));
		}

		// The STATUS criterion built before the joins is ANDed here with the role and optional
		// user criterion, so all three conditions apply together.
		query.setCriteria(criteria.and(crit));
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
			dataSet.next();
			rowCount = dataSet.getLong(1);
		}
		catch (Exception exception) {
			LOG.log(Level.INFO, exception.getMessage());
		}

		// The group query reuses the LOGIN_ID and ACCOUNT_ID join-column arrays from the first
		// stage, so those arrays must stay unchanged between the two stages.
		if (rowCount == 0) {
			query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));

			Column column = new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID");
			query.addSelectColumn(column);
			column = new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID");
			query.addSelectColumn(column);
			column = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
			query.addSelectColumn(column);
			column = new Column("Ptrx_UserGroupMembers", "*");
			query.addSelectColumn(column);

			join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdminGroup", new String[] { "ACCESSCONTROL_ID" },
					new String[] { "ACCESSCONTROL_ID" }, 2);
			query.addJoin(join);

			join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" },
					new String[] { "USERGROUPID" }, 2);
			query.addJoin(join);

			join = new Join("Ptrx_UserGroupMembers", "AaaLogin", new String[] { "USERID" },
					new String[] { "USER_ID" }, 2);
			query.addJoin(join);

			resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
			query.addJoin(resourceConfJoin);

			resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
			query.addJoin(resourceConfJoin);

			criteria = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0);
			crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);

			if (userIdUnderInspection != null) {
				crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userIdUnderInspection, 0));
			}

			query.setCriteria(criteria.and(crit));
			try {
				// Fetched as a DataObject rather than a count, so group membership is detected by
				// whether Ptrx_UserGroupMembers appears in the result at all.
				DataObject accesscontrolAdminGroupObj = PersistenceHandler.persistence.get(query);
				if (accesscontrolAdminGroupObj.containsTable("Ptrx_UserGroupMembers")) {
					rowCount = 1L;
				}
			} catch (Exception adminGroupexp) {
				LOG.log(Level.INFO, adminGroupexp.getMessage());
			}
		}
		
		return (rowCount == 0) ? false : true;
	}

	/**
	 * Resource-ownership variant: looks for Ptrx_Owner rows whose USERID belongs to a user holding
	 * the role, with the organization filter skipped when the flag is set.
	 */
	private static boolean isResourceOwnerViolation(Long aaarole_RoleIdUnderInspection, boolean includeClientOrgResourceOwnershipToo, Long userIdUnderInspection) throws Exception {
		if (includeClientOrgResourceOwnershipToo) {
			return (boolean) OrganizationUtil.doThisWhileSkippingOrganizationFilter((ignored) -> {
				return isResourceOrKeyOwnerViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection, "Ptrx_Owner", "USERID");
			});
		}
		return isResourceOrKeyOwnerViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection, "Ptrx_Owner", "USERID");
	}

	/**
	 * SSH-key variant: the table and login column names are fetched from PKIDataIntegrationUtil on
	 * each call, and that column is joined to AaaLogin.USER_ID like the owner column.
	 */
	private static boolean isKeyOwnerViolation(Long aaarole_RoleIdUnderInspection, boolean includeClientOrgResourceOwnershipToo, Long userIdUnderInspection) throws Exception {
		if (includeClientOrgResourceOwnershipToo) {
			return (boolean) OrganizationUtil.doThisWhileSkippingOrganizationFilter((ignored) -> {
				return (isResourceOrKeyOwnerViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection, PKIDataIntegrationUtil.getSshPrivPubKeysTableName(), PKIDataIntegrationUtil.getSshPrivPubKeysLoginIdColumnName()));
			});
		}
		return (isResourceOrKeyOwnerViolation(aaarole_RoleIdUnderInspection, userIdUnderInspection, PKIDataIntegrationUtil.getSshPrivPubKeysTableName(), PKIDataIntegrationUtil.getSshPrivPubKeysLoginIdColumnName()));
	}

	/**
	 * Generic owner count: tableName.columnName is joined to AaaLogin.USER_ID, then through
	 * AaaAccount to AaaAuthorizedRole, filtered by role and optionally by user. Any owning row
	 * makes a violation. The two names go straight into the query model, so callers must pass
	 * existing table and column names. Query errors are logged and give false.
	 */
	private static boolean isResourceOrKeyOwnerViolation(Long aaarole_RoleIdUnderInspection, Long userIdUnderInspection, String tableName, String columnName) {
		Long rowCount = 0L;
		final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		String[] confJoinCol1 = { columnName };
		String[] confJoinCol2 = { "USER_ID" };
		final Column confColumn = new Column(null, "*");
		query.addSelectColumn(confColumn.count());
		Join resourceConfJoin = new Join(tableName, "AaaLogin", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol5 = { "LOGIN_ID" };
		String[] confJoinCol6 = { "LOGIN_ID" };
		resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
		query.addJoin(resourceConfJoin);

		String[] confJoinCol7 = { "ACCOUNT_ID" };
		String[] confJoinCol8 = { "ACCOUNT_ID" };
		resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
		query.addJoin(resourceConfJoin);
		Criteria crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);
		if (userIdUnderInspection != null) {
			crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userIdUnderInspection, 0));
		}

		query.setCriteria(crit);
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
			dataSet.next();
			rowCount = dataSet.getLong(1);
		}
		catch (Exception exception) {
			LOG.log(Level.INFO, exception.getMessage());
		}
		return (rowCount == 0) ? false : true;
	}



	/**
	 * Lists the NAME of each AaaRole row implied by the given AAA role id, joining
	 * AaaImpliedRole.IMPLIEDROLE_ID to AaaRole.ROLE_ID and fetching through
	 * PersistenceHandler.getObjectsSkipMSPCriteria. A null id, or a role with no implied roles
	 * (size -1), gives null rather than an empty list.
	 */
	public static List<String> getFeatureRolesOfRole(final Long roleId) throws Exception{
		if (roleId == null) {
			return null;
		}

		final SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaImpliedRole"));
		final Join join1 = new Join("AaaImpliedRole", "AaaRole", new String[] { "IMPLIEDROLE_ID" }, new String[] { "ROLE_ID" }, 2);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column(null, "*"));
		sq.setCriteria(new Criteria(Column.getColumn("AaaImpliedRole", "ROLE_ID"), roleId, 0));
		final DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
		if (roleDO.size("AaaRole") == -1) {
			return null;
		}
		final Iterator<Row> itr = roleDO.getRows("AaaRole");
		final List<String> featureRoles = new ArrayList<String>(roleDO.size("AaaRole"));
		while (itr.hasNext()) {
			featureRoles.add((String)itr.next().get("NAME"));
		}
		return featureRoles;
	} 


	/**
	 * True only when the super-admin setting is on, the role is a super role, and at least one
	 * user holding the role is flagged ISSUPERADMIN without being a CLI user. A failure of the
	 * inner count query is logged and gives false. An exception anywhere else reaches the outer
	 * catch and returns true, so such errors count as a violation.
	 */
	public static boolean isSoloSuperAdminViolation(Long aaarole_RoleIdUnderInspection) {

		try{
			if (AutoLogonHelperUtil.isSuperAdminSettingEnabled() == false || !doesRoleContainSuperAdminFeature(aaarole_RoleIdUnderInspection)) {
				return false;
			}
			Long rowCount = 0L;
			final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SuperAdmin"));
			String[] confJoinCol1 = { "USERID" };
			String[] confJoinCol2 = { "USER_ID" };
			final Column confColumn = new Column(null, "*");
			query.addSelectColumn(confColumn.count());
			Join resourceConfJoin = new Join("Ptrx_SuperAdmin", "AaaLogin", confJoinCol1, confJoinCol2, 2);
			query.addJoin(resourceConfJoin);

			String[] confJoinCol5 = { "LOGIN_ID" };
			String[] confJoinCol6 = { "LOGIN_ID" };
			resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
			query.addJoin(resourceConfJoin);

			String[] confJoinCol7 = { "ACCOUNT_ID" };
			String[] confJoinCol8 = { "ACCOUNT_ID" };
			resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
			query.addJoin(resourceConfJoin);

			// Just for excluding CLI User
			resourceConfJoin = new Join("Ptrx_SuperAdmin", "Ptrx_CLIUser", new String[] { "USERID" }, new String[] { "USER_ID" }, 1);
			query.addJoin(resourceConfJoin);

			Criteria crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);
			crit = crit.and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0));
			// Together with the extra join to Ptrx_CLIUser, requiring Ptrx_CLIUser.USER_ID to be
			// null keeps only super admins that have no CLI user row.
			crit = crit.and(new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 0));// Excluding CLI Users from the Query

			query.setCriteria(crit);
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
				dataSet.next();
				rowCount = dataSet.getLong(1);
			}
			catch (Exception exception) {
				LOG.log(Level.INFO, exception.getMessage());
			}
			return (rowCount == 0) ? false : true;
		}catch(Exception e1) {
			LOG.log(Level.INFO, e1.getMessage());
			return true;
		}
	}

	/**
	 * Passes a subquery selecting AAAROLE_ROLEID for the Ptrx role, so mapping and counting run as
	 * one query; a Ptrx id with no mapping matches no rows and gives 0. Unlike the solo check,
	 * this count ignores the super-admin setting and does not exclude CLI users.
	 */
	public static long getNumberOfSuperAdminsInRoleGivenPtrxRoleId(final Long ptrx_RoleIdUnderInspection) {

		final SelectQuery subquery = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
		subquery.addSelectColumn(Column.getColumn("Ptrx_Role", "AAAROLE_ROLEID"));
		subquery.setCriteria(new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), ptrx_RoleIdUnderInspection, 0));
		return getNumberOfSuperAdminsInRole(new DerivedColumn("AAAROLE_ROLEID", subquery));

	}

	/**
	 * Accepts any criterion value, either a Long or a DerivedColumn, and counts ISSUPERADMIN rows
	 * of users who hold the role. Any failure, inner or outer, is logged and yields 0.
	 */
	public static long getNumberOfSuperAdminsInRole(final Object aaarole_RoleIdUnderInspection) {

		try {
			Long rowCount = 0L;
			final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SuperAdmin"));
			String[] confJoinCol1 = { "USERID" };
			String[] confJoinCol2 = { "USER_ID" };
			final Column confColumn = new Column(null, "*");
			query.addSelectColumn(confColumn.count());
			Join resourceConfJoin = new Join("Ptrx_SuperAdmin", "AaaLogin", confJoinCol1, confJoinCol2, 2);
			query.addJoin(resourceConfJoin);

			String[] confJoinCol5 = { "LOGIN_ID" };
			String[] confJoinCol6 = { "LOGIN_ID" };
			resourceConfJoin = new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);
			query.addJoin(resourceConfJoin);

			String[] confJoinCol7 = { "ACCOUNT_ID" };
			String[] confJoinCol8 = { "ACCOUNT_ID" };
			resourceConfJoin = new Join("AaaAccount", "AaaAuthorizedRole", confJoinCol7, confJoinCol8, 2);
			query.addJoin(resourceConfJoin);
			Criteria crit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), aaarole_RoleIdUnderInspection, 0);
			crit = crit.and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0));

			query.setCriteria(crit);
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)) {
				dataSet.next();
				rowCount = dataSet.getLong(1);
			}
			catch (Exception exception) {
				LOG.log(Level.INFO, exception.getMessage());
			}
			return rowCount;
		}catch(Exception e1) {
			LOG.log(Level.INFO, e1.getMessage());
		}
		return 0;
	}

	/**
	 * Returns the ROLE_ID of the first AaaAuthorizedRole row reached from the user through
	 * AaaLogin and AaaAccount, or null when there is none. If the user has several role rows,
	 * which one comes first depends on DataObject order. A DataAccessException propagates.
	 */
	public static Long getAAARoleIdForUser(Long userId) throws DataAccessException {
		final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
		query.addSelectColumn(Column.getColumn("AaaAccount", "ACCOUNT_ID"));
		query.addSelectColumn(Column.getColumn("AaaAccount", "LOGIN_ID"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
		query.addJoin(new Join("AaaAuthorizedRole", "AaaAccount", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 2));
		query.addJoin(new Join("AaaAccount", "AaaLogin", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
		query.setCriteria(new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
		final DataObject dobj = PersistenceHandler.persistence.get(query);
		if (dobj.containsTable("AaaAuthorizedRole")) {
			return (Long) dobj.getFirstValue("AaaAuthorizedRole", "ROLE_ID");
		}
		return null;
	}

	/**
	 * Finds every Ptrx role whose implied feature roles include all of the old role's features,
	 * comparing AAA ids from RoleTree.getAAARoleIds rather than names. For example, with old
	 * features {A, B}, a role implying {A, B, C} is kept and a role implying only {A} is dropped.
	 * The old role qualifies too when it is mapped from a Ptrx role. Two lookups run per Ptrx
	 * role. Matches are returned as display names sorted through SortUtil, or an empty set when
	 * there are none.
	 */
	public static Set<String> getEquivalentRoleNames(long oldUser_aaaRoleId) throws Exception {
		Set<String> equivalentRoleNames = new HashSet<String>();
		Set<Long> equivalentRoleIds = new HashSet<Long>();
		List<String> oldUserFeatureRoleNamesList = PMPRoleUtil.getFeatureRolesOfRole(oldUser_aaaRoleId);
		Map<String, Long> oldUserFeatureRoleNameMap = RoleTree.getAAARoleIds(oldUserFeatureRoleNamesList);
		Collection<Long> ptrx_RoleIds = RoleUtil.getUserRoleIds().values();
		for (Long ptrx_RoleId : ptrx_RoleIds) {
			long aaa_roleId = RoleUtil.getMappedAAARoleId(ptrx_RoleId);
			List<String> newUserFeatureRoleNamesList = PMPRoleUtil.getFeatureRolesOfRole(aaa_roleId);
			Map<String, Long> newUserFeatureRoleNameMap = RoleTree.getAAARoleIds(newUserFeatureRoleNamesList);
			if (newUserFeatureRoleNameMap.values().containsAll(oldUserFeatureRoleNameMap.values())) {
				equivalentRoleIds.add(ptrx_RoleId);
			}
		}
		if (!equivalentRoleIds.isEmpty()) {
			List<Map<Long, String>> displayRoleNames = RoleUtil.getUserRoleDisplayNames(equivalentRoleIds.toArray(new Long[0]));
			// Only the first map in the returned display-name list is used; its values become the
			// name set before sorting.
			equivalentRoleNames = new HashSet<String>(displayRoleNames.get(0).values());
			equivalentRoleNames = SortUtil.sortSetByOrder(equivalentRoleNames, false);
		}
		return equivalentRoleNames;
	}
}
