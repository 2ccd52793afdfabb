/*
 * Builds a distinct select query that lists users with their login, role, translated role name,
 * department, location, email and share access type for one shared entity. The operation string
 * chooses the entity: a resource, an account or a resource group. The switch fills shared locals
 * (share table, id columns, id value, access and remote-app columns, extra joins), which the
 * common part then uses to assemble joins, select columns and criteria. User ids are checked
 * against a subquery of the entity's owner-side user ids, role names are limited to one language
 * id, and the share type can narrow the result by access type. Any exception, including the
 * NullPointerException a null operation raises in the String switch, is logged and gives null.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnyEntityToUserShare {

	private static final Logger LOGGER = Logger.getLogger(AnyEntityToUserShare.class.getName());

	/**
	 * Only the id that matches the operation is read: resourceId, accountId or resourceGroupId.
	 * languageId restricts Ptrx_LanguageMapping rows, and a null shareType is treated as
	 * "ALLUSERS".
	 */
	public static SelectQuery getQuery(String operation, String shareType, Long resourceId, Long accountId, Long resourceGroupId, Long languageId) {
		try {
			if (shareType == null) {
				shareType = "ALLUSERS";
			}
			// For these four values, the share table becomes the query's base table and its join
			// to AaaUser is placed first. Otherwise AaaUser stays the base table and the share
			// table is joined onto it.
			boolean isShareTypeFilter = "ROSHARE".equals(shareType) || "RWSHARE".equals(shareType) || "COMSHARE".equals(shareType)
					|| "SHAREDUSERS".equals(shareType);
			Table table = new Table("AaaUser", "AaaUser");
			Table usertable = null;
			Join shareJoin = null, join = null, remoteAppJoin = null, shareJoin1 = null;
			Table shareTable = null;
			Column shareEntityIdCol = null;
			Column shareEntityColumn = null, entityIdCol = null;
			Column col = null, remoteAppShareIdCol = null, accessTypeCol = null;
			Long entityIdVal = null;
			switch (operation) {
				// Resource shares: owner-side user ids come from Ptrx_Owner by RESOURCEID, and
				// share rows are Ptrx_ResourceUser rows for resourceId.
				case "resourceUserShare":
					usertable = new Table("Ptrx_Owner", "Ptrx_Owner");
					entityIdCol = Column.getColumn("Ptrx_Owner", "USERID");
					shareEntityIdCol = Column.getColumn("Ptrx_Owner", "RESOURCEID");
					entityIdVal = resourceId;
					shareTable = new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser");
					shareEntityColumn = Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID");
					col = Column.getColumn("Ptrx_ResourceUser", "RESOURCEID");
					accessTypeCol = Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSTYPE");
					remoteAppShareIdCol = Column.getColumn("AMP_RESOURCE_USER_REMOTE_APP_MAPPING", "SHARED_REMOTE_APP_LIST_ID", "REMOTE_APP_LIST_ID");

					// Rebinding table means the later joins and the query itself are built from
					// the share table whenever a filter applies.
					if (isShareTypeFilter) {
						shareJoin = new Join(shareTable, table, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
						table = shareTable;
					} else {
						shareJoin = new Join(table, shareTable, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
					}
					// This owner join is appended after the common joins further down.
					join = new Join(table, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 1);
					// Remote-app mapping rows are matched on the share row's resource id and
					// shared user id. This join is only added under PAM.
					remoteAppJoin = new Join(table, new Table("AMP_RESOURCE_USER_REMOTE_APP_MAPPING", "AMP_RESOURCE_USER_REMOTE_APP_MAPPING"), new Criteria(Column.getColumn("AMP_RESOURCE_USER_REMOTE_APP_MAPPING", "RESOURCE_ID"),
							Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("AMP_RESOURCE_USER_REMOTE_APP_MAPPING", "USER_ID"), Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), 0)),
							1);
					break;
				// Account shares read owner-side user ids through Ptrx_Account joined to
				// Ptrx_Owner on RESOURCEID. That is why entityIdCol is a Ptrx_Owner column while
				// the entity criterion is on Ptrx_Account.ACCOUNTID.
				case "accountUserShare":
					shareTable = new Table("Ptrx_AccountUser", "Ptrx_AccountUser");
					usertable = new Table("Ptrx_Account", "Ptrx_Account");
					entityIdCol = Column.getColumn("Ptrx_Owner", "USERID");
					shareEntityIdCol = Column.getColumn("Ptrx_Account", "ACCOUNTID");
					accessTypeCol = Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSTYPE");
					remoteAppShareIdCol = Column.getColumn("AMP_ACCOUNT_USER_REMOTE_APP_MAPPING", "SHARED_REMOTE_APP_LIST_ID", "REMOTE_APP_LIST_ID");

					shareEntityColumn = Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID");
					col = Column.getColumn("Ptrx_AccountUser", "ACCOUNTID");
					entityIdVal = accountId;

					if (isShareTypeFilter) {
						shareJoin = new Join(shareTable, table, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
						table = shareTable;
					} else {
						shareJoin = new Join(table, shareTable, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
					}
					// Only the fact that shareJoin1 is non-null is used later. It is rebuilt from
					// usertable for the owner subquery and is never added to the main query.
					shareJoin1 = new Join(table, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
					remoteAppJoin = new Join(table, new Table("AMP_ACCOUNT_USER_REMOTE_APP_MAPPING", "AMP_ACCOUNT_USER_REMOTE_APP_MAPPING"), new Criteria(Column.getColumn("AMP_ACCOUNT_USER_REMOTE_APP_MAPPING", "ACCOUNT_ID"),
							Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("AMP_ACCOUNT_USER_REMOTE_APP_MAPPING", "USER_ID"), Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID"), 0)),
							1);
					break;
				// Group shares keep the owner-side user id in Ptrx_ResourceGroup.USERID. They set
				// no remote-app join or column, so PAM adds nothing for groups.
				case "groupUserShare":
					shareTable = new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser");
					usertable = new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup");
					entityIdCol = Column.getColumn("Ptrx_ResourceGroup", "USERID");
					shareEntityIdCol = Column.getColumn("Ptrx_ResourceGroup", "GROUPID");
					accessTypeCol = Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE");
					shareEntityColumn = Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID");
					col = Column.getColumn("Ptrx_ResGrpUser", "GROUPID");
					entityIdVal = resourceGroupId;

					if (isShareTypeFilter) {
						shareJoin = new Join(shareTable, table, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
						table = shareTable;
					} else {
						shareJoin = new Join(table, shareTable, new Criteria(shareEntityColumn, Column.getColumn("AaaUser", "USER_ID"), 0).and(new Criteria(col, entityIdVal, 0)), 1);
					}
					join = new Join(table, new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_ResourceGroup", "USERID"), 0), 1);
					break;
			}
			SelectQuery query = new SelectQueryImpl(table);
			List<Join> listJoins = new ArrayList<Join>();
			// Each later join's condition refers to a table added by an earlier one. For example,
			// AaaRole needs AaaAuthorizedRole, which needs AaaAccount, which needs AaaLogin. This
			// list order is kept when the joins are added to the query.
			listJoins.add(new Join(table, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
			listJoins.add(new Join(table, new Table("Ptrx_UserDetails", "Ptrx_UserDetails"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_UserDetails", "USERID"), 0), 2));
			listJoins.add(new Join(table, new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
			listJoins.add(new Join(table, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
			listJoins.add(new Join(table, new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
			listJoins.add(new Join(table, new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
					2));
			listJoins.add(new Join(table, new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
			listJoins.add(new Join(table, new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0),
					2));
			if (join != null) {
				listJoins.add(join);
			}
			// With a filter, the share join is inserted at index 0 and the remote-app join at
			// index 1. This lets the share table reach AaaUser before any join reads AaaUser
			// columns. For a resource this gives 11 joins: share, remote-app, the 8 common joins,
			// then the owner join. Without a filter, both joins go last.
			if (isShareTypeFilter) {
				listJoins.add(0, shareJoin);
				if (FeatureEditionMapper.isPAM() && remoteAppJoin != null) {
					listJoins.add(1, remoteAppJoin);
				}
			} else {
				listJoins.add(shareJoin);
				if (FeatureEditionMapper.isPAM() && remoteAppJoin != null) {
					listJoins.add(remoteAppJoin);
				}
			}
			Iterator it = listJoins.iterator();
			while (it.hasNext()) {
				query.addJoin((Join) it.next());
			}

			// Distinct removes the duplicate rows that the several user-related joins can produce.
			query.setDistinct(true);
			query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
			query.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
			query.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
			query.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION"));
			query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USER_ID"));
			query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
			query.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
			// accessTypeCol comes from whichever share table the operation chose, always with the
			// alias ACCESSTYPE.
			query.addSelectColumn(accessTypeCol);
			query.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPT"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "LOCATION"));
			query.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));
			// The remote-app list id is selected only when the operation defines a mapping column
			// and the edition is PAM, so group shares never include it.
			if (remoteAppShareIdCol != null && FeatureEditionMapper.isPAM()) {
				query.addSelectColumn(remoteAppShareIdCol);
			}
			// The subquery selects owner-side user ids from usertable where the entity id column
			// matches entityIdVal. Only the account case needs the Ptrx_Owner join to reach those
			// ids.
			SelectQuery subQuery = new SelectQueryImpl(usertable);
			if (shareJoin1 != null) {
				shareJoin1 = new Join(usertable, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
				subQuery.addJoin(shareJoin1);
			}
			subQuery.addSelectColumn(entityIdCol);
			subQuery.setCriteria(new Criteria(shareEntityIdCol, entityIdVal, 0));
			DerivedColumn dc = new DerivedColumn("EXCLUDED_USER_ID", subQuery);
			// Each user's id is compared with comparison code 9 against the owner-side ids. The
			// language criterion is then added so that one translated role name is taken per role.
			Criteria criteria1 = new Criteria(Column.getColumn("AaaUser", "USER_ID"), dc, 9);
			Criteria criteria2 = criteria1.and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
			// "NOACCESS" is not a filter type, so AaaUser stays the base table here. A second
			// subquery lists the entity's shared user ids, and each user id is compared against
			// them with comparison code 9.
			if ("NOACCESS".equals(shareType)) {
				SelectQuery subQuery1 = new SelectQueryImpl(shareTable);
				subQuery1.addSelectColumn(shareEntityColumn);
				subQuery1.setCriteria(new Criteria(col, entityIdVal, 0));
				DerivedColumn dc1 = new DerivedColumn("NOACCESS_USERID", subQuery1);
				criteria2 = criteria2.and(new Criteria(Column.getColumn("AaaUser", "USER_ID"), dc1, 9));
			}

			// Only the three access-type values add a criterion. "SHAREDUSERS" keeps every access
			// type present in the share table, and "ALLUSERS" reaches here with no share-type
			// criterion.
			if (isShareTypeFilter) {
				switch (shareType) {
					case "ROSHARE":
						criteria2 = criteria2.and(new Criteria(accessTypeCol, "readonly", 2));
						break;
					case "RWSHARE":
						criteria2 = criteria2.and(new Criteria(accessTypeCol, "readwrite", 2));
						break;
					case "COMSHARE":
						criteria2 = criteria2.and(new Criteria(accessTypeCol, "complete", 2));
						break;
				}
			}
			query.setCriteria(criteria2);
			return query;

		} catch (Exception e) {
			// The message string is passed as the log parameter, and null is returned below.
			LOGGER.log(Level.SEVERE, "Exception occurred at AnyEntityToUserShare(): ", e.getMessage());
		}
		return null;
	}

}
