/*
 * Builds a distinct select query that lists the user groups shared on one account, with each
 * group's access type, narrowed by a share-type string. The share type picks the driving table and
 * where the account id is applied. For "ALLUSERGROUPS" (used when null is passed) and
 * "UNSHAREDUSERGROUPS", the query starts from Ptrx_UserGroup and the account id sits in the join
 * to Ptrx_AccountUserGroup. The other share types start from Ptrx_AccountUserGroup and put the
 * account id in the criteria. Under the PAM edition, a remote-app mapping table is joined and its
 * list id is selected. Any exception is logged and null is returned, so callers must handle a null
 * query.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountToUserGroupShareQuery {

	private static final Logger LOGGER = Logger.getLogger(AccountToUserGroupShareQuery.class.getName());

	public static SelectQuery getAccountToUserGroupSharedFilterTableViewSQLQuery(String shareType, Long accountId) {
		if (shareType == null) {
			shareType = "ALLUSERGROUPS";
		}
		// These four values only select share rows already stored for the account.
		// "ALLUSERGROUPS", "UNSHAREDUSERGROUPS" and any unrecognised value are not treated as
		// filters here.
		boolean isShareTypeFilter = Arrays.asList("ROSHARE", "RWSHARE", "COMSHARE",
				"SHAREDUSERGROUPS").contains(shareType);
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"));
			if ("ALLUSERGROUPS".equals(shareType) || "UNSHAREDUSERGROUPS".equals(shareType)) {
				query = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			}
			// join1 links groups to share rows by group id. join2 is built only for the two
			// group-driven types, so that the account restriction belongs to the joined share rows
			// rather than to the group rows.
			Criteria join1 = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0);
			Criteria join2 = null;
			if ("ALLUSERGROUPS".equals(shareType) || "UNSHAREDUSERGROUPS".equals(shareType)) {
				join2 = new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountId, 0);
			}
			// The join runs from the share table to the groups by default. It is rebuilt in the
			// opposite direction below when Ptrx_UserGroup is the base table, so the join always
			// starts from the query's base table.
			Join join = new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), join1.and(join2), 1);
			if ("ALLUSERGROUPS".equals(shareType) || "UNSHAREDUSERGROUPS".equals(shareType)) {
				join = new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), join1.and(join2), 1);
			}
			query.addJoin(join);
			if (FeatureEditionMapper.isPAM()) {
				// Mapping rows are matched on both the account id and the group id of the share
				// row, so each share row picks up only its own remote-app list.
				query.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING", "AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING"), new Criteria(Column.getColumn("AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING", "ACCOUNT_ID"),Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), 0)
						.and(new Criteria(Column.getColumn("AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING", "USER_GROUP_ID"),Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0)),1));
			}
			// Distinct collapses the repeated rows that the joins can produce.
			query.setDistinct(true);
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USERGROUPID"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC", "GROUPDESC"));
			query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
			if (FeatureEditionMapper.isPAM()) {
				query.addSelectColumn(Column.getColumn("AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING", "SHARED_REMOTE_APP_LIST_ID", "REMOTE_APP_LIST_ID"));
			}
			Criteria criteria1 = null;
			// The subquery lists the group ids already shared on this account. Each group's id is
			// compared against them with comparison code 9.
			if ("UNSHAREDUSERGROUPS".equals(shareType)) {
				SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"));
				subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountId, 0));
				criteria1 = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), new DerivedColumn("DerivedColAlias", subQuery), 9);
			} else if (isShareTypeFilter) {
				// For the four share-type filters, the account restriction goes into the criteria,
				// because the share table is the base table there.
				criteria1 = new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountId, 0);
			}
			Criteria criteria2 = null;
			Column col = Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE");
			// Each access-type case combines the account criterion with an ACCESSTYPE criterion.
			// For example, "RWSHARE" yields the account criterion and an ACCESSTYPE criterion on
			// "readwrite". "SHAREDUSERGROUPS" matches no case, so every access type for the
			// account is kept.
			switch (shareType) {
				case "ROSHARE":

					criteria2 = new Criteria(col, "readonly", 2);
					if (criteria1 != null) {
						criteria1 = criteria1.and(criteria2);
					} else {
						criteria1 = criteria2;
					}
					break;
				case "RWSHARE":

					criteria2 = new Criteria(col, "readwrite", 2);
					if (criteria1 != null) {
						criteria1 = criteria1.and(criteria2);
					} else {
						criteria1 = criteria2;
					}
					break;
				case "COMSHARE":

					criteria2 = new Criteria(col, "complete", 2);
					if (criteria1 != null) {
						criteria1 = criteria1.and(criteria2);
					} else {
						criteria1 = criteria2;
					}
					break;
			}
			// criteria1 is still null here for "ALLUSERGROUPS" and for unrecognised types, and it
			// is passed on as is.
			query.setCriteria(criteria1);
			return query;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getAccountToUserGroupSharedFilterTableViewSQLQuery(): ", e.getMessage());
		}
		return null;
	}
}
