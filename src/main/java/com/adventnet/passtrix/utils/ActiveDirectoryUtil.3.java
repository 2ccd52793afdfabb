package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.adventnet.servicedesk.utils.ADAuthenticationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveDirectoryUtil {

	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class
			.getName());

	/**
	 * Looks up the group by ADSPATH and delegates with the first matching GROUP_ID. Returns an
	 * empty list when nothing matches.
	 */
	public static ArrayList deleteUsersFromGroup(String domainName,
			String grpName) throws Exception {
		ArrayList deletedUserList = new ArrayList();
		Criteria crit3 = new Criteria(new Column(
				"Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), grpName,
				2);
		DataObject dObj = PersistenceHandler.getObjects(
				"Ptrx_ActiveDirectoryOUSyncDetails", crit3);
		if (dObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
			Long groupId = (Long) dObj.getFirstValue(
					"Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
			if (groupId != null) {
				deletedUserList = deleteUsersFromGroup(groupId);
			}
		}
		return deletedUserList;
	}

	public static String getHtmlTree(String domainName, Hashtable hash,
			String rootKey, String htmlContent, ArrayList domainOUs,
			boolean isTree, boolean isWithinLimit, String nonceValue)
			throws Exception {
		return getHtmlTree(domainName, hash, rootKey, htmlContent, domainOUs,
				isTree, isWithinLimit, false, nonceValue);
	}

	public static String getHtmlTree(String domainName, Hashtable hash,
			String rootKey, String htmlContent, ArrayList domainOUs,
			boolean isTree, boolean isWithinLimit, boolean isSubOU, String nonceValue)
			throws Exception {
		String baseDn = null;
		rootKey = rootKey.replaceAll("LDAP://", "");
		baseDn = rootKey.substring(rootKey.indexOf("/") + 1, rootKey.length());
		if (!isWithinLimit) {// OU limit exceeded: show the limit message
			// instead of the tree
			htmlContent = "<table><tr align='left'><td  class='verificationfailed' align='left' style='padding-left:30px;'>"
					+ I18NUserUtil
							.getMsg("java.ActiveDirectoryUtil.DomainOULimitTitle")
					+ "</td></tr>"
					+ "<tr><td class=\"login_bshad\" height=\"11\"></td></tr>"
					+ "<tr><td style=\"padding-top:10px;padding-bottom:15px;line-height:22px;\">"
					+ I18NUserUtil
							.getMsg("java.ActiveDirectoryUtil.DomainOULimitMessage")
					+ "</td></tr>"
					+ "<tr><td class=\"login_bshad\" height=\"11\"></td></tr></table>";
			return htmlContent;
		}
		StringBuilder sb = new StringBuilder();
		int maxOUid = 0;
		if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
			maxOUid = getMaxOUId(domainName);
			// Sub-OU mode keeps only the part from the first "DC=" (case-insensitive), so only
			// domain components are stripped from paths. A baseDn without "DC=" makes substring
			// throw.
			baseDn = baseDn.substring(baseDn.toUpperCase().indexOf("DC="), baseDn.length());
		}
		// Index 0 of domainOUs is skipped; with sub-OU mode off, element i gets key i+1.
		for (int i = 1; i < domainOUs.size(); i++) {
			Properties propObject = (Properties) domainOUs.get(i);
			String nodeName = propObject.getProperty("name");
			String adsPath = propObject.getProperty("adsPath");
			String groupName = adsPath;
			groupName = groupName.replaceAll("LDAP://", "");
			// baseDn is used as a regular expression by replaceAll, so any regex metacharacters in
			// the DN are matched as regex syntax, not literally.
			groupName = groupName.replaceAll(baseDn, "");
			groupName = groupName.substring(groupName.indexOf("/") + 1,
					groupName.length());
			groupName = groupName.replaceAll(",OU=", "@");
			groupName = groupName.replaceAll(", OU=", "@");
			groupName = groupName.replaceAll("OU=", "");
			groupName = groupName.replaceAll(",CN=", "@");
			groupName = groupName.replaceAll(", CN=", "@");
			groupName = groupName.replaceAll("CN=", "");
			groupName = groupName.replaceAll(",", "");
			groupName = groupName + "@" + domainName;
			String nodeKey = "" + (i + 1);// Key for creating tree

			if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
				// In sub-OU mode keys continue after the highest OUID already stored for the
				// domain, e.g. maxOUid 40 and i 3 give "43", so new nodes do not reuse stored ids.
				nodeKey = "" + (maxOUid + i);// Key for creating tree
			}
			String parentKey = "" + i;// Key for creating tree
			String parent = getParent(adsPath);

			// A node whose parent path is already in hash is registered under its own path so its
			// children can find it. Otherwise the parent path is recorded with key i, and the node
			// keeps parentKey i.
			if (hash.containsKey(parent)) {
				parentKey = (String) hash.get(parent);
				hash.put(adsPath, nodeKey);
			} else {
				hash.put(parent, "" + i);
			}
			if (parentKey != null) {
				// A failure to store one node is printed and the loop continues with the next.
				try {
					addADOUDetails(nodeKey, domainName, adsPath, parentKey,
							nodeName, groupName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isTree) {
					// With the property on, tree lines are "nodeKey,parentKey,name". In sub-OU
					// mode "__PMP__" separates the fields instead.
					if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
						sb.append(nodeKey);
						if(isSubOU){
							sb.append("__PMP__");
						} else {
							sb.append(",");
						}
						sb.append(parentKey);
						if(isSubOU){
							sb.append("__PMP__");
						} else {
							sb.append(",");
						}
						sb.append(escapeQuote(nodeName));
						sb.append("\n");
					} else {
						// The nonce lets the inline script run under a content security policy.
						// The name sits in a single-quoted JS string, so it is JS-escaped.
						htmlContent += "<script nonce='"+nonceValue+"'>createNode('"
							+ escapeJsString(nodeName) + "','" + nodeKey + "','"
							+ parentKey + "','" + nodeKey + "',false);</script>";
					}

				} else {
					if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
						sb.append("<br><input type=\"checkbox\" name=\"selectedOUs\" value=\"");
						sb.append(nodeKey);
						sb.append("\"/>");
						sb.append(PasstrixliteUtil.encodeHTML(groupName));
					} else {
						htmlContent += "<br><input type=\"checkbox\" name=\"selectedOUs\" value=\""
								+ nodeKey
								+ "\"/>"
								+ PasstrixliteUtil.encodeHTML(groupName);
					}
				}
			}
		}
		// sb holds output only when the property is on. Otherwise content was appended to
		// htmlContent inside the loop.
		if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
			htmlContent += sb.toString();
		}
		return htmlContent;
	}

	private static String getLDAPString(String adsPath) {
		boolean iterate = true;
		String ldapString = null;
		while (iterate) {
			int lastIndex = adsPath.lastIndexOf('/');
			// A path with no '/' or a '/' at index 0 makes charAt throw.
			char charAtPrevPos = adsPath.charAt(lastIndex - 1);
			if (charAtPrevPos == '\\') { // Escaped slash, not a split point
				adsPath = adsPath.substring(0, lastIndex - 1);
				iterate = true;
			} else {
				iterate = false;
				ldapString = adsPath.substring(0, lastIndex + 1); // LDAP
			}
		}
		return ldapString;
	}

	/**
	 * Returns 0 when domainName is null. Any query or parse failure is logged and also leaves 0.
	 */
	public static int getMaxOUId(String domainName) {
		int maxOUId = 0;
		if (domainName != null) {
			SelectQuery query = new SelectQueryImpl(new Table(
					"Ptrx_ADOUDetails", "Ptrx_ADOUDetails"));
			Column ouIdColumn = Column.getColumn("Ptrx_ADOUDetails", "OUID")
					.maximum();
			ouIdColumn.setType(Types.BIGINT);
			ouIdColumn.setColumnAlias("OUID");
			query.addSelectColumn(ouIdColumn);
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_ADOUDetails",
					"DOMAINNAME"), domainName, 2));
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
					DataSet dataSet = selectQueryUtil.execute(query, true)) {
				while (dataSet.next()) {
					String maxStr = dataSet.getString("OUID");
					maxOUId = Integer.parseInt(maxStr);
				}
			} catch (Exception exception) {
				log.log(Level.WARNING, exception.getMessage());
			}
		}
		return maxOUId;
	}

	/**
	 * Returns the text after the first comma not preceded by a backslash. Example:
	 * "OU=A\,B,OU=C,DC=x" gives "OU=C,DC=x". Without any comma the whole path is returned.
	 */
	private static String getParentString(String adsPath) {
		int firstIndex = adsPath.indexOf(',');
		String parentPath = adsPath.substring(firstIndex + 1);
		if (firstIndex > 0) {
			char charAtPrevPos = adsPath.charAt(firstIndex - 1);
			while (charAtPrevPos == '\\') {
				firstIndex = parentPath.indexOf(',');
				// If no further comma follows an escaped one, indexOf returns -1 and charAt
				// throws.
				charAtPrevPos = parentPath.charAt(firstIndex - 1);
				parentPath = parentPath.substring(firstIndex + 1);
			}
		}
		return parentPath;
	}

	/**
	 * Rebuilds the parent's adsPath so it matches the key under which the parent was stored in
	 * hash.
	 */
	private static String getParent(String adsPath) {
		String ldapString = getLDAPString(adsPath);
		String parentPath = getParentString(adsPath);
		String parent = ldapString + parentPath;
		return parent;
	}

	// For importing the OU details into the backend details.
	public static void addADOUDetails(String ouId, String domainName,
			String adsPath, String parentKey, String nodeName, String groupName)
			throws Exception {

		Column column = new Column("Ptrx_ADOUDetails", "DOMAINNAME");
		Criteria crit = new Criteria(column, domainName, 0);
		String adsPathForChecking = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADOUDetails",
				(Criteria) null);

		Criteria cr1 = new Criteria(new Column("Ptrx_ADOUDetails", "OUID"),
				ouId, 0);

		cr1 = crit.and(cr1);

		DataObject dataObj1 = PersistenceHandler.getObjects(
				"Ptrx_ADOUDetails", cr1);

		if (dataObj1.containsTable("Ptrx_ADOUDetails")) {
			Row r = dataObj1.getFirstRow("Ptrx_ADOUDetails");
			adsPathForChecking = (String) r.get("ADSPATH");
		}
		// An existing row for this domain and OUID is left unchanged, even if its ADSPATH differs.
		// The import table is updated either way.
		if (adsPathForChecking == null) {
			Row row = new Row("Ptrx_ADOUDetails");

			// ouId and parentKey must be numeric; otherwise Long construction throws.
			row.set("OUID", new Long(ouId));
			row.set("PARENTID", new Long(parentKey));
			row.set("DOMAINNAME", domainName);
			row.set("ADSPATH", adsPath);
			row.set("NODENAME", nodeName);
			row.set("GROUPNAME", groupName);
			// The row is added to the whole table loaded above and saved with it.
			dataObj.addRow(row);
			PersistenceHandler.update(dataObj);
		}
		addADOUImportDetails(ouId, domainName, adsPath, parentKey, nodeName,
				groupName);
	}

	public static void addADOUImportDetails(String ouId, String domainName,
			String adsPath, String parentKey, String nodeName, String groupName)
			throws Exception {

		Column column = new Column("Ptrx_ADOUImportDetails", "DOMAINNAME");
		Criteria crit = new Criteria(column, domainName, 0);
		Long ouIds = Long.valueOf(ouId);
		String adsPathForChecking = null;
		DataObject dataObj = PersistenceHandler.getObjects(
				"Ptrx_ADOUImportDetails", (Criteria) null);

		Criteria cr1 = new Criteria(new Column("Ptrx_ADOUImportDetails",
				"OUID"), ouId, 0);

		cr1 = crit.and(cr1);

		DataObject dataObj1 = PersistenceHandler.getObjects(
				"Ptrx_ADOUImportDetails", cr1);

		if (dataObj1.containsTable("Ptrx_ADOUImportDetails")) {
			Row r = dataObj1.getFirstRow("Ptrx_ADOUImportDetails");
			long parentId = ((Long) r.get("PARENTID")).longValue();

			// Same OUID and same parent count as already imported, so nothing is inserted.
			if (parentId == Long.valueOf(parentKey).longValue()) {
				adsPathForChecking = (String) r.get("ADSPATH");
			} else {
				// The same OUID is already stored under a different parent, so the row gets a
				// fresh id. getMaxOUId reads Ptrx_ADOUDetails, not this table.
				int maxOUId = getMaxOUId(domainName);
				// The int max is added to a Long, so the sum is computed as a long and boxed. Max
				// 40 gives OUID 41.
				ouIds = (maxOUId + new Long(1l));
			}
		}
		if (adsPathForChecking == null) {
			Row row = new Row("Ptrx_ADOUImportDetails");

			row.set("OUID", ouIds);
			row.set("PARENTID", new Long(parentKey));
			row.set("DOMAINNAME", domainName);
			row.set("ADSPATH", adsPath);
			row.set("NODENAME", nodeName);
			row.set("GROUPNAME", groupName);
			dataObj.addRow(row);
			PersistenceHandler.update(dataObj);
		}
	}

	/**
	 * Returns null when no resource group has this name.
	 */
	public static Long getResourceGroupId(String resourceGroupName,
			String userName) throws Exception {
		Long groupId = null;
		MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
				.getOrgIdFromThreadLocal()));
		Table table = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(table);
		Column col = new Column("Ptrx_ResourceGroup", "*");
		query.addSelectColumn(col);
		Column col1 = new Column("Ptrx_ResourceGroup", "GROUPNAME");
		Criteria crit = new Criteria(col1, resourceGroupName,
				0);
		query.setCriteria(crit);
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		if (dataObj.containsTable("Ptrx_ResourceGroup")) {
			Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
			groupId = (Long) row.get("GROUPID");
		}
		return groupId;
	}

	public static void addResourceToGroup(String userName, String resourceGroupName, String resourceName) {

		try {
			// Proceeds only when the resource exists and userName owns it. All errors are logged,
			// not thrown.
			if (PersistenceHandler.isResourceExists(resourceName)) {
				if (PersistenceHandler.isResourceOwner(resourceName, userName)) {
					Long groupId = getResourceGroupId(resourceGroupName,
							userName);
					Long userId = null;
					// An MSP admin working in another organisation is resolved under the MSP
					// organisation id.
					if (MSPUtil.isMSPAdminOnOtherOrg()) {
						userId = MSPUtil.getUserId(userName, Long.valueOf(OrganizationUtil
								.getMSPOrgId()));
					} else {
						userId = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
								.getOrgIdFromThreadLocal()));
					}
					Long resourceId = PersistenceHandler.getResourceId(
							resourceName, null);
					Column col = new Column("Ptrx_ResourceGroupMembers",
							"GROUPID");
					Criteria crit = new Criteria(col, groupId,
							0);
					DataObject data = PersistenceHandler.getObjects(
							"Ptrx_ResourceGroupMembers", crit);
					Criteria cr1 = new Criteria(new Column(
							"Ptrx_ResourceGroupMembers", "USERID"), userId,
							0);
					Criteria cr2 = new Criteria(new Column(
							"Ptrx_ResourceGroupMembers", "RESOURCEID"),
							resourceId, 0);
					crit = crit.and(cr1);
					crit = crit.and(cr2);
					try {
						DataObject dObj1 = PersistenceHandler.getObjects(
								"Ptrx_ResourceGroupMembers", crit);
						// Inserts and audits only when this group, user and resource combination
						// is not yet present.
						if (dObj1.isEmpty()) {
							Row row = new Row("Ptrx_ResourceGroupMembers");
							row.set("GROUPID", groupId);
							row.set("USERID", userId);
							row.set("RESOURCEID", resourceId);
							data.addRow(row);
							PersistenceHandler.persistence.update(data);
							String reason = I18NUtil
									.getMsg(
											"java.group.resource_added_to_group",
											new String[] { resourceName });
							PersistenceHandler
									.resourceAudit(
											resourceGroupName
													+ I18NUserUtil
															.getMsg("java.AddGroupByCriteria._Group_Name"),
											I18NUtil
													.getMsg("java.AddAccountAction.NA"),
											"System", "localhost",
											AuditConstants.resourceGroupModified,
											reason);
						}
					} catch (Exception ex) {
						log.log(Level.ALL, ex.getMessage(), ex);
						ex.printStackTrace();
					}
				}
			}
		} 
		catch (Exception e) {
			log.log(Level.INFO,
					"Exception occurred while adding resource to the resource group : {0}",
					new Object[] { e.getMessage() });
			e.printStackTrace();
		}
	}

	public static void addUserToUserGroup(String userGroupName, String userName) {
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		try {
			if (PersistenceHandler.isUserExists(userName)) {

				Long groupId = PersistenceHandler
						.getUserGroupId(userGroupName);
				Long userId = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
						.getOrgIdFromThreadLocal()));
				Column col = new Column("Ptrx_UserGroupMembers", "USERGROUPID");
				Criteria crit = new Criteria(col, groupId, 0);
				Criteria crit1 = new Criteria(new Column(
						"Ptrx_UserGroupMembers", "USERID"), userId,
						0);
				crit = crit.and(crit1);
				DataObject data = PersistenceHandler.getObjects(
						"Ptrx_UserGroupMembers", crit);
				if (!data.containsTable("Ptrx_UserGroupMembers")) {
					Row row = new Row("Ptrx_UserGroupMembers");
					row.set("USERGROUPID", groupId);
					row.set("USERID", userId);
					data.addRow(row);
					PersistenceHandler.update(data);
					//add audit here 
					String isAuditForAD=PMPThreadLocal.getCustomVariablesElement("isImportFromAD_"+orgId);
					// The flag is reset right after the audit, so one audit entry is written each
					// time the flag is set to "1".
					if("1".equals(isAuditForAD)){
					String reason = I18NUtil.getMsg(
						"java.active.directory.useradded_to_group",
						new String[] { userName });
					PersistenceHandler.userAudit(userGroupName, "System",
						"localhost", AuditConstants.userGroupModified,
						reason, null, MSPUtil.getAuditTableName(),1);
					PMPThreadLocal.setCustomVariablesElement("isImportFromAD_"+orgId,"0");
					}
				}
			} 
		}

		catch (Exception e) {
			log.log(Level.INFO,
					"Exception occurred while adding user to the user group : {0}",
					new Object[] { e.getMessage() });
		   }
	}
	/**
	 * Escapes only single quotes, e.g. O'Neil becomes O\'Neil.
	 */
	public static String escapeQuote(String str) {
		if (str != null) {
			str = str.replace("'", "\\'");
		} else {
			return null;
		}
		return str;
	}

	private static String escapeJsString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				out.append('\\').append(c);
			} else if (c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04X", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Function to verify the domain controller name, automating in case the given name is not correct
	 * @param domainController
	 * @param sList - Servers list
	 * @param domainName
	 * @param loginName
	 * @param password
	 * @param util - work station discovery util
	 * @param isSSL
	 * @return the domain controller that authenticated, or the last one tried
	 * @throws Exception
	 */
	public static String isDomainAvailable(String domainController, ArrayList sList, String domainName, String loginName, String password, WorkStationDiscoverUtil util, boolean isSSL) throws Exception {
		boolean isAuth = false;
		ADAuthenticationUtil authUtil = ADAuthenticationUtil.getInstance();
		try {
			log.log(Level.FINER, "DomainName {0}", new Object[] { domainName });
			log.log(Level.FINER, "DCNAME {0}", new Object[] { domainController });
			log.log(Level.FINER, "UserName : {0}", new Object[] { loginName });
			isAuth = authUtil.authenticateUserInAD(domainController, domainName, loginName, password, isSSL);
			log.log(Level.FINER, "DomainController : {0}", new Object[] { domainController });
			if(isAuth) {
				return domainController;
			}
		} catch(Exception e) {
		}
		if(isAuth == false) {
			int _size = sList.size();
			for(int i = 0; i < _size; i++) {
				domainController = (String) sList.get(i);
				domainController = domainController.trim();
				try {
					isAuth = authUtil.authenticateUserInAD(domainController, domainName, loginName, password, isSSL);
					log.log(Level.FINER, "DomainController : {0}", new Object[] { domainController });
					if(isAuth) {
						return domainController;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return domainController;
	}
	/**
	 * Trims every value of the array in place
	 * 
	 * @param stringArray -
	 *            String[] to be trimmed
	 * @return String[] - Trimmed array
	 */
	public static String[] trimArrayValue(String[] stringArray) {
		// Trims the array in place and returns the same array. A null element throws.
		if (stringArray != null && stringArray.length > 0) {
			for (int i = 0; i < stringArray.length; i++) {
				stringArray[i] = ((String) stringArray[i]).trim();
			}
		}
		return stringArray;
	}

}
