package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NestedGroupUtils {

	private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());

	/**
	 * Each nesting level adds five non-breaking spaces, e.g. level 2 gives ten. Level 0 gives an
	 * empty string.
	 */
	public static String getGroupIndent(long groupId, ArrayList allowedGroupIds) throws Exception{
		String indentString="";

//		Get the group level
		long level = NestedGroupUtils.getNestedLevel(groupId, allowedGroupIds);

		for(int i=0;i<level;i++){
			if(i==(level-1)){
				indentString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			}else{
				indentString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			}
		}

		return indentString;
	}

	public static ArrayList getSubGroupIds(Long resourceGroupId) throws Exception{
		ArrayList groupCheck = new ArrayList();
		ArrayList groupIds = new ArrayList();
		groupIds.add(resourceGroupId);
		groupCheck.add(resourceGroupId);

		boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
		// Breadth-first walk, one tree level per pass, ending when a pass finds no children. The
		// result starts with the given group itself, then its descendants level by level.
		while(groupCheck != null){

			ArrayList tempGroups = new ArrayList();
			for(int i=0;i<groupCheck.size();i++){
				Column column = new Column("Ptrx_ResourceGroup","PARENT_ID");
				// The GLOBALTREE setting decides which parent column is followed, so the same call
				// walks a different tree.
				if (isGlobalTree) {
					column = new Column("Ptrx_ResourceGroup","GLOBAL_PARENT_ID");
				}
				Criteria crit = new Criteria(column,groupCheck.get(i).toString(),0);

				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);

				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					Iterator it = dataObj.getRows("Ptrx_ResourceGroup");
					while(it.hasNext()){
						Row rw = (Row)it.next();
						long groupId =(Long) (rw.get("GROUPID"));
						groupIds.add(groupId);
						tempGroups.add(groupId);
					}
				}
			}

			if(tempGroups.size() == 0){
				groupCheck = null;
			}else{
				groupCheck = new ArrayList();
				groupCheck.addAll(tempGroups);
			}
		}
		return groupIds;
	}

	public static void updateSubGroupLevels(Long groupId) throws Exception{
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);
		boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");


		// getSubGroupIds lists parents before their children. Each parent's row is therefore
		// rewritten before a child computes its level from it.
		for(int i=0; i<subgroupIds.size(); i++){
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);
			if (isGlobalTree) {
				query.setUpdateColumn("NO_OF_GLOBAL_PARENTS",level); //No I 18N
			}else{
				query.setUpdateColumn("NO_OF_PARENTS",level); //No i18N
			}
			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	public static void updateSubGroupParents(Long groupId) throws Exception{
		long parentId = NestedGroupUtils.getParentId(groupId);
		// Descendants are collected before the children are re-pointed, because afterwards they no
		// longer hang under groupId.
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		// Every direct child of groupId is reattached to groupId's own parent, which moves it one
		// level up.
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","PARENT_ID"), groupId,0);
		query.setUpdateColumn("PARENT_ID",parentId); //No I 18N
		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		updateSubGroupLevels(subgroupIds);
	}

	public static void updateSubGroupLevels(ArrayList subgroupIds) throws Exception{
		for(int i=0; i<subgroupIds.size(); i++){
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);
			query.setUpdateColumn("NO_OF_PARENTS",level); // No I 18N
			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	public static void updateGlobalSubGroupParents(Long groupId) throws Exception{
		long parentId = NestedGroupUtils.getParentId(groupId);
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);
		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GLOBAL_PARENT_ID"), groupId,0);

		query.setUpdateColumn("GLOBAL_PARENT_ID",parentId); //No I 18N

		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		updateGlobalSubGroupLevels(subgroupIds);
	}

	public static void updateGlobalSubGroupLevels(ArrayList subgroupIds) throws Exception{
		for(int i=0; i<subgroupIds.size(); i++){
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);

			query.setUpdateColumn("NO_OF_GLOBAL_PARENTS",level); //No I 18N

			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	/**
	 * Returns null, not an empty list, when the lookup fails. The error is logged at FINEST only.
	 */
	public static ArrayList<Long> getAllGroupIds(){
		try{
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2L, 1);
			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			ArrayList<Long> al = new ArrayList();
			long groupName;

			Row rw;
			while(it.hasNext()){
				rw = (Row) it.next();
				groupName = (Long) rw.get("GROUPID");
				al.add(groupName);
			}
			return al;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	public static void updateParentNode(long groupId, long parentId) throws Exception{
		NestedGroupUtils.updateParentNode(groupId, parentId, null, null, null, null);
	}

	public static void updateParentNode(long groupId, long parentId, String treeStructure, String userName,String ipAddress, String nodes) throws Exception{
		// Descendants are collected before the move, and their stored depths are recomputed after
		// it.
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), groupId,0);
		if(PMPUtils.isSettingEnabled("GLOBALTREE")){
			query.setUpdateColumn("GLOBAL_PARENT_ID",parentId); //No I 18N
		}else{
			query.setUpdateColumn("PARENT_ID",parentId); //No I 18N
		}
		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		NestedGroupUtils.updateGlobalSubGroupLevels(subgroupIds);

		// An audit is written only when a tree structure is passed. The two-argument overload
		// passes null and writes none.
		if(treeStructure != null){
			String groupName = PMPUtils.getGroupName(groupId);
			PersistenceHandler.resourceAudit(groupName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified);
		}
	}

	public static void updateGlobalTreeHistory(String treeStructure, String userName, String nodes) throws Exception{
		DataObject dataObj = PersistenceHandler.getNewDO();
		ByteArrayInputStream is = new ByteArrayInputStream(treeStructure.getBytes());
		ByteArrayInputStream nis = new ByteArrayInputStream(nodes.getBytes());

		// An empty tree structure stores nothing. A null one throws at getBytes above.
		if (is == null || (is != null && is.available() == 0)) {
			return;
		}
		// Versions are numbered from 1, since getLastVersionId gives 0 when there is no history.
		long versionId = NestedGroupUtils.getLastVersionId()+1;
		Long currentTime=System.currentTimeMillis();
		Row row = new Row("Ptrx_GlobalTreeHistory");
		row.set("VERSION_ID",versionId);
		row.set("TREE_STRUCTURE",is);
		row.set("NODES",nis);
		row.set("MODIFIED_USER",PMPUtils.getUserAuditName(userName));
		row.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
		dataObj.addRow(row);
		PersistenceHandler.update(dataObj);
	}

	public static String getTreeHistory(long versionId) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory", "Ptrx_GlobalTreeHistory")); //No I18N
		query.addSelectColumn(Column.getColumn("Ptrx_GlobalTreeHistory", "TREE_STRUCTURE")); //No I18N
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_GlobalTreeHistory", "VERSION_ID"), versionId, 0)); //No I18N
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet= selectQueryUtil.execute(query,true)){
			if(dataSet.next()){
				byte[] treeStructure =  dataSet.getResultSetAdapter().getBytes("TREE_STRUCTURE");
				// Decoded as UTF-8. Returns null when the version is missing or the read fails.
				return new String(treeStructure, StandardCharsets.UTF_8);
			}
		}catch (Exception exception) {
			log.log(Level.FINEST, exception.getMessage(),exception);
		}
		return null;
	}

	/**
	 * Keys are group IDs as strings and values are HTML-encoded names, which getPreviewTree puts
	 * into its output.
	 */
	public static Hashtable getAllGroupHash(){
		try{
			Hashtable<String,String> hash = new Hashtable<>();
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), "Default Group",1); //NO I18N
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup","USERID"), -2L, 1));

			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				String groupId= rw.get("GROUPID").toString();
				String groupName = PasstrixliteUtil.encodeHTML(rw.get("GROUPNAME").toString());
				hash.put(groupId, groupName);
			}
			return hash;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Maps group ID to GLOBAL_PARENT_ID, both as strings, matching the text compared in
	 * revertTree.
	 */
	public static Hashtable getAllGroupParentHash(){
		try{
			Hashtable<String,String> hash = new Hashtable<>();
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), "Default Group",1); //NO I18N
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup","USERID"), -2L, 1));

			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				String groupId= rw.get("GROUPID").toString();
				String globalParentId = rw.get("GLOBAL_PARENT_ID").toString();
				hash.put(groupId, globalParentId);
			}
			return hash;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	public static long getLastVersionId() throws Exception {
		long versionId=0;
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory")); //No I18N
		Column column = new Column("Ptrx_GlobalTreeHistory","*"); //No I18N
		queryImpl.addSelectColumn(column);

		// Sorted descending on VERSION_ID, so the first row holds the highest version. Returns 0
		// when the table has no rows.
		SortColumn sortcol = new SortColumn("Ptrx_GlobalTreeHistory","VERSION_ID",false); //No I18N
		queryImpl.addSortColumn(sortcol);

		DataObject versionDO = PersistenceHandler.persistence.get(queryImpl);
		if(versionDO.containsTable("Ptrx_GlobalTreeHistory")){ //No I18N
			Row rw = versionDO.getFirstRow("Ptrx_GlobalTreeHistory"); //No I18N
			versionId = ((Long) rw.get("VERSION_ID")).longValue(); //No I18N
		}
		return versionId;
	}

	public static String getPreviewTree(long versionId) throws Exception{
		String csvString="";
		Hashtable hash = NestedGroupUtils.getAllGroupHash();

		ArrayList versionNodes = NestedGroupUtils.getVersionNodes(versionId, false);
		// Groups recorded in the version are added here so they get a name even when the current
		// group list lacks them.
		for(int i=0; i<versionNodes.size();i++){
			hash.put(versionNodes.get(i).toString(), PasstrixliteUtil.encodeHTML((PMPUtils.getGroupName(new Long(versionNodes.get(i).toString())))));
		}

		String treeStructure = getTreeHistory(versionId);
		StringBuilder treeString = new StringBuilder();

		if(hash != null && !hash.isEmpty()){
			Enumeration en = hash.keys();
			while(en.hasMoreElements()){
				String groupId = (String)en.nextElement();
				String groupName = (String)hash.get(groupId);

				// The "#" before the ID and the comma after it stop group 1 from matching entries
				// such as "#21," or "#12,". The parent part may be negative or empty.
				Pattern pattern = Pattern.compile("#"+groupId+",-?\\d*_"); //No I18N
				Matcher matcher = pattern.matcher(treeStructure);
				if(matcher.find()){
					String mText = matcher.group(0);
					// An entry "#12,5_" becomes "12,5,Name" followed by a literal backslash and n,
					// not a newline character. Lines come out in hash enumeration order, not tree
					// order.
					mText = mText.replace("_", ","+groupName+"\\n"); //No I18N
					mText = mText.replace("#", ""); //No I18N
					treeString.append(mText);
				}
			}

			csvString = treeString.toString();
		}

		return csvString;
	}

	public static void revertTree(long versionId, String treeHistory, String userName, String ipAddress, String nodes) throws Exception {
		ArrayList versionNodes = getVersionNodes(versionId, false);
		NestedGroupUtils.updateVersionNodes(versionNodes);

		Hashtable parentHash = NestedGroupUtils.getAllGroupParentHash();
		String treeStructure = getTreeHistory(versionId);
		String grpId=null;
		if(parentHash != null && !parentHash.isEmpty()){
			Enumeration en = parentHash.keys();
			while(en.hasMoreElements()){
				String groupId = (String)en.nextElement();
				String parentId = (String)parentHash.get(groupId);

				Pattern pattern = Pattern.compile("#"+groupId+",-?\\d*_");  //No I18N
				Matcher matcher = pattern.matcher(treeStructure);
				if(matcher.find()){
					String mText = matcher.group(0);
					mText = mText.replace("_", "");
					mText = mText.replace("#", "");
					if (mText != null) {
						String[] ids = mText.split(",");
						// The stored parent is compared as text with the current GLOBAL_PARENT_ID.
						// Only groups whose parent differs are moved.
						if (ids != null && !ids[1].equals(parentId)) {
							long id = new Long(ids[1]);
							// A negative stored parent is written as 0, which the level code
							// treats as having no parent.
							if (id < 0) {
								id = 0;
							}

							// This only marks that at least one group moved. The history entry and
							// audit below are written only in that case.
							if (grpId == null) {
								grpId = groupId;
							}
							NestedGroupUtils.updateParentNode(new Long(groupId), id);
						}
					}
				}
			}
			if(grpId != null){
				// The new history entry stores the caller's treeHistory, not the text of the
				// version reverted to.
				NestedGroupUtils.updateGlobalTreeHistory(treeHistory, userName, nodes);
				PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.NestedGroupUtils.Tree_reversion"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.NestedGroupUtils.Reverted_to_version",new String[]{""+versionId}));
			}
		}
	}

	public static ArrayList getAccessibleGroups(long userId) throws Exception{

		ArrayList arr = new ArrayList();

		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
		if(isSuperAdmin){
			// Super admins get every group from getAllGroupIds, which can be null on failure.
			return getAllGroupIds();
		}

		DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", userId);
		Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
		Row rw;
		long groupId;
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			arr.add(groupId);
		}

		groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", "SHAREDUSERID", userId);
		it = groupDO.getRows("Ptrx_ResGrpUser");
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			// Merges the groups the user owns, those shared with the user, and those shared with
			// the user's groups. The contains check keeps each ID once.
			if(!arr.contains(groupId)){
				arr.add(groupId);
			}
		}

		ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
		Column column = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"); //No i18N
		Criteria crit = new Criteria(column, al.toArray(new Long[0]), 8);
		groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", crit);
		it = groupDO.getRows("Ptrx_ResGrpUserGroup");
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			if(!arr.contains(groupId)){
				arr.add(groupId);
			}
		}

		return arr;
	}

	public static ArrayList getGroupNodes() throws Exception{
		ArrayList arr = new ArrayList();

		DataObject groupDO = null;
		// Tree nodes carry USERID -1, the value addGroupNode stores.
		Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -1L, 0);
		if(MSPUtil.isMSPEnabled){ 
			long orgRootNodeId = MSPUtil.getRootNodeIdForOrg();
			Long orgId = MSPUtil.getOrgIdFromThreadLocal();
			Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
			// Under MSP the criteria read as (node AND inside the org's ID range) OR the org's
			// root node. getObjectsSkipMSPCriteria is used, so only this criteria limits the rows.
			crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14)); //No I18N
			crit = crit.or(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), orgRootNodeId, 0)); //No I18N
			groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", crit); //No i18N
		}else{
			groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
		}

		Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
		Row rw;
		long groupId;
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			arr.add(groupId);
		}
		return arr;
	}

	public static Long addGroupNode(long parentId, String nodeName, String treeStructure, String nodes, String userName, String ipAddress) throws Exception{
		long ruleId = getDefaultRuleId();
		long userId = -1; // no I18N
		long level = 0;
		if (parentId != 0){
			level = NestedGroupUtils.getParentLevel(parentId);
		}
		Long currentTime=System.currentTimeMillis();
		DataObject d = PersistenceHandler.getNewDO();
		Row r = new Row("Ptrx_ResourceGroup");
		r.set("PASSWDRULEID", ruleId);
		r.set("USERID", userId);
		// New nodes belong only to the global tree. Their PARENT_ID and NO_OF_PARENTS stay 0.
		r.set("GLOBAL_PARENT_ID", parentId);
		r.set("NO_OF_GLOBAL_PARENTS",level);
		r.set("PARENT_ID", 0L);
		r.set("NO_OF_PARENTS",0L);
		r.set("GROUPNAME",nodeName);
		r.set("GROUPDESC","");
		r.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
		d.addRow(r);
		PersistenceHandler.update(d);

		// GROUPID is not set above. It is read from the row after update.
		long groupId=(Long)r.get("GROUPID");
		PersistenceHandler.resourceAudit(nodeName+" ("+I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name")+")", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified, I18NUtil.getMsg("java.NestedGroupUtils.Node_has_been_added"));
		return groupId;
	}

}
