package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that set the ISDISABLED flag of Ptrx_Resource rows in bulk and write one audit
 * entry per resource.
 */
public class ResourceActionHandler {

	private static Logger log = Logger.getLogger(ResourceActionHandler.class
			.getName());

	public static Persistence persistence = null;

	static {
		// The Persistence lookup runs once, when the class loads. A failed lookup is only logged,
		// so the field stays null.
		try {
			if (persistence == null) {
				persistence = (Persistence) BeanUtil.lookup("Persistence");
			}
		} catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
			log.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	/**
	 * Method is used to disable Resources
	 * 
	 * @param ids
	 *            - which Resources to disable
	 * @param ipAddress
	 *            - used to store auditing information
	 * @param loginUser
	 *            - login user who do this operation
	 * @param isAuditNeeded
	 *            - whweather to audith this operation or not
	 * @return boolean - return true or false on success of failiure
	 * @throws Exception
	 */

	public static boolean disableResource(Long[] ids, String ipAddress,
			String loginUser, boolean isAuditNeeded) throws Exception {
		int clientType = 1;

		try {
			log.log(Level.INFO, "Disable Reource invoked");
			boolean isResourceDisabledSuccessful = false;
			Long resId = null;
			ArrayList<Long> idList = new ArrayList<Long>();
			ArrayList<String> resList = new ArrayList<String>();
			// resolve the login user's id
			Long loginUserId = PersistenceHandler.getUserId(loginUser);
			String resName = "";
			// An id whose name lookup returns null or empty is logged but still added to both
			// lists, so it reaches the update and the audit loop.
			for (Long id : ids) {
				resId = new Long(id);
				resName = PersistenceHandler.getResourceName(resId);
				if (resName == null || "".equals(resName)) {
					log.log(Level.SEVERE, "Resource Id does not Exists ", resId);
				} else {
					Long ownerId = PMPUtils.getResourceOwnerId(resId);
					PersistenceHandler.getUserName(ownerId);

					// The role is checked for each existing resource. The first failure throws,
					// and the catch below turns that into a false return before anything is
					// updated.
					if (!PMPRoleUtil.doesRoleContainFeatureRole(
							PMPUserUtil.getUserRole(loginUserId),
							Roles.FeatureRole.get("Resource_Disable").roleName)) {

						log.log(Level.SEVERE,
								"User does not have RESOURCE EDIT role ",
								loginUser);
						throw new Exception(
								"User does not have RESOURCE EDIT role");
					}
				}
				idList.add(resId);
				resList.add(resName);
			}
			// The flag is written for all collected ids in one call, and only after every id has
			// passed the role check.
			boolean result = updateResourceDisablility(idList, true);

			if (result) {
				isResourceDisabledSuccessful = true;
				// No audit rows are written when isRAMOnly() is true, even if the caller asked for
				// auditing.
				if (isAuditNeeded && !FeatureEditionMapper.isRAMOnly()) {
					String auditTableName = MSPUtil.getAuditTableName();
					for (int inc = 0; inc < resList.size(); inc++) {
						PersistenceHandler.resourceAudit(resList.get(inc)
								.toString(), I18NUtil
								.getMsg("java.AddAccountAction.NA"), loginUser,
								ipAddress, AuditConstants.resourceDisabled,
								"REASON_TBC", null, null, auditTableName,
								clientType);
					}
				}
			} else {
				log.log(Level.SEVERE, "resource id couldn't disabled ", resId);
			}
			return isResourceDisabledSuccessful;
		} catch (Exception e) {
			// Any exception, including the role failure, is logged at FINEST only and the method
			// returns false. Nothing is rethrown from this block.
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Method is used to enable Resources
	 * 
	 * @param ids
	 *            - which Resources to enable
	 * @param ipAddress
	 *            - used to store auditing information
	 * @param loginUser
	 *            - login user who do this operation
	 * @param isAuditNeeded
	 *            - whweather to audith this operation or not
	 * @return boolean - return true or false on success of failiure
	 * @throws Exception
	 */

	public static boolean enableResource(Long[] ids, String ipAddress,
			String loginUser, boolean isAuditNeeded) throws Exception {

		int clientType = 1;

		try {
			log.log(Level.INFO, "Enable Reource invoked");
			boolean isResourceEnabledSuccessful = false;
			Long resId = null;
			ArrayList<Long> idList = new ArrayList<Long>();
			ArrayList<String> resList = new ArrayList<String>();
			// resolve the login user's id
			Long loginUserId = PersistenceHandler.getUserId(loginUser);
			String resName = "";
			// The per-id rules are the same as in disableResource. Unknown ids are logged yet
			// kept, and a missing role aborts the whole batch with false.
			for (Long id : ids) {
				resId = new Long(id);
				resName = PersistenceHandler.getResourceName(resId);
				if (resName == null || "".equals(resName)) {
					log.log(Level.SEVERE, "Resource Id does not Exists.", resId);
				} else {
					Long ownerId = PMPUtils.getResourceOwnerId(resId);
					PersistenceHandler.getUserName(ownerId);
					if (!PMPRoleUtil.doesRoleContainFeatureRole(
							PMPUserUtil.getUserRole(loginUserId),
							Roles.FeatureRole.get("Resource_Disable").roleName)) {
						log.log(Level.SEVERE,
								"User does not have RESOURCE EDIT role ",
								loginUser);
						throw new Exception(
								"User does not have RESOURCE EDIT role");
					}
				}

				idList.add(resId);
				resList.add(resName);
			}

			// Passing false clears ISDISABLED for every collected id.
			boolean result = updateResourceDisablility(idList, false);

			if (result) {
				isResourceEnabledSuccessful = true;
				if (isAuditNeeded && !FeatureEditionMapper.isRAMOnly()) {
					String auditTableName = MSPUtil.getAuditTableName();
					for (int inc = 0; inc < resList.size(); inc++) {
						PersistenceHandler.resourceAudit(resList.get(inc)
								.toString(), I18NUtil
								.getMsg("java.AddAccountAction.NA"), loginUser,
								ipAddress, AuditConstants.resourceEnabled,
								"REASON_TBC", null, null, auditTableName,
								clientType);
					}
				}
			} else {
				log.log(Level.SEVERE, "resource id couldn't enable ", resId);
			}

			return isResourceEnabledSuccessful;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Method is used to set the disabled flag of Resources
	 * 
	 * @param resourceIds
	 *            - Resources to update
	 * @param isDisabled
	 *            - true or false
	 * @return boolean - return true or false on success of failiure
	 */
	private static boolean updateResourceDisablility(
			ArrayList<Long> resourceIds, boolean isDisabled) throws Exception {
		// All matching rows are fetched with one IN query. Each row is then found in the
		// DataObject by its id, changed in memory, and written with a single update call after the
		// loop.
		try {

			// 8 = IN comparator
			Criteria updateCr = new Criteria(new Column("Ptrx_Resource",
					"RESOURCEID"), PMPUtils
					.getQuerySubstituteStringArrayForInputObjectArray(resourceIds
							.toArray()), 8);

			DataObject dataObj = PersistenceHandler.getObjects(
					"Ptrx_Resource", updateCr);
			if (resourceIds != null) {
				for (Long resourceId : resourceIds) {
					// 0 = EQUAL comparator
					Criteria cri = new Criteria(new Column("Ptrx_Resource",
							"RESOURCEID"), resourceId, 0);
					Row row = dataObj.getRow("Ptrx_Resource", cri);
					if (row == null) {
						continue;
					}
					row.set("ISDISABLED", isDisabled);
					dataObj.updateRow(row);
				}
			}

			PersistenceHandler.update(dataObj);
			// true only means the update call returned without throwing. Any exception gives
			// false.
			return true;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return false;
	}

}
