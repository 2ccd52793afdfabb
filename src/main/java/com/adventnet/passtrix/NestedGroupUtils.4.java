package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Use this utility class to perform frequently used global tree operations</p>
 *
 */
public class NestedGroupUtils {
    private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());



    public static void editGroupNode(long groupId, String nodeName, String userName, String ipAddress) throws Exception {
            Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            // Renames a global tree node and writes an audit entry whether or not the node still
            // exists.
            DataObject dObj = null;
       	    Long rootNodeId = -1L;
       		if(MSPUtil.isMSPEnabled){
       		    rootNodeId = MSPUtil.getRootNodeIdForOrg();
       		}
            if(groupId == rootNodeId){
                // The organization root node is read without the organization filter, and the flag
                // is set back to "false" right after the read. With MSP off, rootNodeId stays -1,
                // so this path is taken only for groupId -1.
                PMPThreadLocal.setSkipOrganizationFilter("true");
          	    dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cri);
          	    PMPThreadLocal.setSkipOrganizationFilter("false");
     	    }
            else{
         	    dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cri);
            }
          //If dObj contains an entry in grp table, then this node was not deleted.
            //So modify the group name
          if(dObj.containsTable("Ptrx_ResourceGroup")) {
            Row r = dObj.getFirstRow("Ptrx_ResourceGroup");
            r.set("GROUPNAME", nodeName);
            dObj.updateRow(r);
            PersistenceHandler.updateSkipMSPCriteria(dObj);
            PersistenceHandler.resourceAudit(nodeName + " (" +
                I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
                                                     I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
                                                     I18NUtil.getMsg(
                                                         "java.NestedGroupUtils.Node_has_been_modified"));
          } else {
            PersistenceHandler.resourceAudit(nodeName + " (" +
                I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
                                                     I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
                                                     I18NUtil.getMsg(
                                                         "java.NestedGroupUtils.Node_cannot_be_modified"));
          }
    }
	
    public static void updateVersionNodes(ArrayList nodes) throws Exception {
    	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
        Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
				   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(nodes.toArray()), 8);
        // USERID doubles as a node marker: -1 here for version nodes, -2 for deleted nodes in
        // deleteGroupNode.
        query.setUpdateColumn("USERID", -1L);
        query.setCriteria(cr);
        PersistenceHandler.updateSkipMSPCriteria(query);
    }
    
    /**
     * Marks the clicked node and the listed sub nodes that are still in the node list as deleted.
     * Its children then take over its global parent and parent count.
     */
    public static String deleteGroupNode(long groupId, String subNodes, String treeStructure, String nodes, String userName, String ipAddress) throws Exception {
    	ArrayList nodeIds = new ArrayList();
    	ArrayList groupIds = new ArrayList();
    	ArrayList nodeList = getGroupNodes();
    	String gId = "";
        
        //Node whose delete icon is clicked should be included in the delete list
        if(groupId != -1)
        	nodeIds.add(groupId);
        
        String[] subNodeIds = subNodes.split(",");
        
        if(subNodeIds != null) {
            for (int i = 0; i < subNodeIds.length; i++) {
            	if(!subNodeIds[i].equals("")) {
	                long id = new Long(subNodeIds[i]).longValue();
	                
	                //Nodes present in the node list are deleted as well.
	                //Others are collected in the returned id list
	                if(nodeList.contains(id) && id != -1)
	                	nodeIds.add(id);
	                else {
	                	if(gId.equals(""))
	                		gId = "" + id;
	                	else
	                		gId += "," + id;
	                	
	                	if(id != -1)
		                	groupIds.add(id);
	                }
            	}
            }
        } else {
        	if(!subNodes.equals("")) {
        		long id = new Long(subNodes).longValue();
        		if(nodeList.contains(id) && id != -1)
        			nodeIds.add(id);
        		else {
        			gId = id + "";
        			if(id != -1)
        				groupIds.add(id);
        		}
        	}
        }

        // From here on only the children whose GLOBAL_PARENT_ID is groupId are re-parented, not
        // the ids collected from subNodes.
        groupIds = getChildrenNode(groupId);
        

        //Mark the deleted nodes by setting USERID in Grp Table to -2.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
        Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
				   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(nodeIds.toArray()), 8);
        query.setUpdateColumn("USERID", -2L);
        query.setCriteria(cr);
        PersistenceHandler.persistence.update(query);
        
		
		if(groupIds.size() > 0) {
	        //Children of the deleted node take over its global parent and number of global parents
	        UpdateQueryImpl query1 = new UpdateQueryImpl("Ptrx_ResourceGroup");
	        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
					   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 8);
            // These reads come after the delete update, but the row still exists because only its
            // USERID changed, so the deleted node's parent and depth are still readable.
            Long globalParentId = getGlobalParentOf(groupId);
            Long noOfGlobalParentId = getNumberOfGlobalParents(groupId);
            
            query1.setUpdateColumn("GLOBAL_PARENT_ID", globalParentId);
            query1.setUpdateColumn("NO_OF_GLOBAL_PARENTS", noOfGlobalParentId);
			query1.setCriteria(cr1);
	        PersistenceHandler.persistence.update(query1);
		}
		
		String nodeName = PMPUtils.getGroupName(groupId);
		
        PersistenceHandler.resourceAudit(nodeName + " (" + I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
									I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
									I18NUtil.getMsg("java.NestedGroupUtils.Node_has_been_deleted"));
        // Returns the comma-joined sub node ids that were not in the current node list, e.g.
        // subNodes "5,,7" with only 5 in the list gives "7". Empty entries are skipped and a
        // non-numeric entry throws NumberFormatException.
        return gId;
    }
    
    /**
     * Returns the ids of the nodes whose GLOBAL_PARENT_ID equals the given id. The list is empty
     * when there are none.
     */
    public static ArrayList getChildrenNode(Long globalParentId) throws Exception {
    	Persistence persistence = PasstrixliteUtil.getPersistence();
        ArrayList childrenNodes = new ArrayList();
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), globalParentId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            Long cId = (Long)r.get("GROUPID");
            // Rows whose GROUPID is -2 are left out of the result.
            if(cId != -2){
                childrenNodes.add(cId);                
            }
        }
        
        return childrenNodes;
    }

    public static Long getGlobalParentOf(Long groudId) throws Exception {
        Persistence persistence = PasstrixliteUtil.getPersistence();
        // Returns 0 when no row matches. If several rows match, the last row read wins.
        Long globalParentId = new Long(0);
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groudId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            globalParentId = (Long)r.get("GLOBAL_PARENT_ID");
        }
        
        return globalParentId;
    }
    
    public static Long getNumberOfGlobalParents(Long groudId) throws Exception {
        Persistence persistence = PasstrixliteUtil.getPersistence();
        // Returns 0 when no row matches. If several rows match, the last row read wins.
        Long numberOfGlobalParents = new Long(0);
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groudId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            numberOfGlobalParents = (Long)r.get("NO_OF_GLOBAL_PARENTS");
        }
        return numberOfGlobalParents;
    }
    
    public static Long getDefaultRuleId() {
    	try {
	    	Table baseTable = new Table("AaaPasswordRule");
	        SelectQuery query = new SelectQueryImpl(baseTable);
	        String[] confJoinCol1 = {"PASSWDRULE_ID"};
	        String[] confJoinCol2 = {"PASSWDRULE_ID"};
	        
	        Column confColumn= new Column("AaaServicePasswordRule", "SERVICE_ID");
        	query.addSelectColumn(confColumn);
        	
	        query.addSelectColumn(new Column("AaaPasswordRule", "NAME"));
        	query.addSelectColumn(new Column("AaaPasswordRule", "PASSWDRULE_ID"));
        	query.addSelectColumn(new Column("AaaServicePasswordRule", "PASSWDRULE_ID"));
        	
        	Join resourceConfJoin = new Join ("AaaPasswordRule", "AaaServicePasswordRule", confJoinCol1, confJoinCol2, 2);
        	query.addJoin(resourceConfJoin);
        	
	        DataObject obj = PersistenceHandler.persistence.get(query);
	        
	        Iterator it = obj.getRows("AaaPasswordRule");
	        // Returns the PASSWDRULE_ID of the last joined row, 0 when the join yields no rows,
	        // and null when the query fails.
	        long ruleId = 0;
        	while(it.hasNext()) {
	        	Row rw = (Row)it.next();
                        ruleId = (Long)rw.get("PASSWDRULE_ID");
            }
        	return ruleId;
    	} catch(Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
    	}
    	
    	return null;
    }
    

    /**
     * Returns, without duplicates, the groups the user owns plus the groups shared with full
     * access, either directly or through one of the user's user groups. A super admin gets every
     * group id.
     */
    public static ArrayList getManageGroupIds(long userId) {
        ArrayList al = new ArrayList();
        try {
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            if(isSuperAdmin){
                return getAllGroupIds();
            }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));
            for(Iterator it = groupDO.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
                Row rw = (Row) it.next();
                long groupId = ((Long) rw.get("GROUPID")).longValue();
                if(!al.contains(groupId)) {
                	 al.add(groupId);
                }               
            }
            
            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
            DataObject grpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            
            for(Iterator iter = grpDO.getRows("Ptrx_ResGrpUser"); iter.hasNext(); ) {
                Row rw = (Row) iter.next();
                Long id = (Long) rw.get("GROUPID");
                if(!al.contains(id)) {
                    al.add(id);
                }
            }
            
            ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
            
            if (userGroup != null) {
            	Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);
            	criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
            	DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);
            	for (Iterator it1 = gpDO.getRows("Ptrx_ResGrpUserGroup"); it1.hasNext(); ) {
            		Row rw = (Row) it1.next();
            		Long id = (Long) rw.get("GROUPID");
            		if (!al.contains(id)) {
            			al.add(id);
            		}
            	}
            }
            
         } catch (Exception e) {
            // On failure the ids gathered before the error are still returned.
            e.printStackTrace();
         }
         return al;
    }
    
    public static ArrayList<Long> getAccessibleGroupIds(long userId, String accessPermission) {
        // Any permission other than these three exact strings returns null rather than an empty
        // list.
        if (!accessPermission.equals("readonly") && !accessPermission.equals("readwrite") && !accessPermission.equals("complete")) {
          return null;
        }

        ArrayList<Long> al = new ArrayList<>();
        try
        {
          boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
          if (isSuperAdmin) {
            return getAllGroupIds();
          }

          DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));

          for (Iterator it = groupDO.getRows("Ptrx_ResourceGroup"); it.hasNext();)
          {
            Row rw = (Row)it.next();
            long groupId = ((Long)rw.get("GROUPID")).longValue();
            if (!al.contains(Long.valueOf(groupId))) {
              al.add(Long.valueOf(groupId));
            }
          }

          Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0);

          // Matching is exact, so "readonly" does not also return groups shared with "complete"
          // access. Groups the user owns are always included.
          criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessPermission, 0));
          DataObject grpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);

          for (Iterator iter = grpDO.getRows("Ptrx_ResGrpUser"); iter.hasNext();)
          {
            Row rw = (Row)iter.next();
            Long id = (Long)rw.get("GROUPID");
            if (!al.contains(id)) {
              al.add(id);
            }

          }

          ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);

          if (userGroup != null) {
            Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);

            criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessPermission, 0));

            DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);

            for (Iterator it1 = gpDO.getRows("Ptrx_ResGrpUserGroup"); it1.hasNext();)
            {
              Row rw = (Row)it1.next();
              Long id = (Long)rw.get("GROUPID");
              if (!al.contains(id))
                al.add(id);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return al;
    }

    public static ArrayList getVersionNodes(long versionId) throws Exception {
      return getVersionNodes(versionId, true);
    }

    public static ArrayList getVersionNodes(long versionId, boolean isAllNodesRequired) throws Exception
    {
      ArrayList nodeList = new ArrayList();

      SelectQuery query = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory", "Ptrx_GlobalTreeHistory"));
      query.addSelectColumn(Column.getColumn("Ptrx_GlobalTreeHistory", "NODES"));

      query.setCriteria(new Criteria(Column.getColumn("Ptrx_GlobalTreeHistory", "VERSION_ID"), Long.valueOf(versionId), 0));
      try
      {
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true)) {
          if (dataSet.next())
          {
            byte[] nodes = dataSet.getResultSetAdapter().getBytes("NODES");
            String nodeValues = new String(nodes, StandardCharsets.UTF_8);
            // NODES is read as UTF-8 text with every '#' removed and then split on commas, so
            // "#3#,#7#" gives 3 and 7. An entry that is not a number throws inside the loop. The
            // exception is logged at FINEST, and the nodes added so far are returned.
            nodeValues = nodeValues.replaceAll("#", "");

            // Start from all group nodes when requested, then add the versioned ones
            if (isAllNodesRequired) {
              // The full group node list is loaded only when a history row exists. An unknown
              // versionId therefore returns an empty list even when all nodes were requested.
              nodeList = getGroupNodes();
            }
            String[] nodeValue = nodeValues.split(",");

            for (String node : nodeValue) {
              if (!nodeList.contains(new Long(node))) {
                nodeList.add(new Long(node));
              }
            }
          }
        }
      } catch (Exception exception) {
        log.log(Level.FINEST,exception.getMessage(),exception);
      }

      return nodeList;
    }

   public static void updateResourceTabPref(long userId, String groupId) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
		crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", crit);
		
		// Each user has at most one RESOURCETAB_PREF row. It is updated in place when present and
		// inserted otherwise.
		if(dataObj.containsTable("Ptrx_UserConfiguration")) {
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UserConfiguration");
			crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
			crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE", groupId);
			PersistenceHandler.persistence.update(query);
		} else {	
			dataObj = PersistenceHandler.getNewDO();
			Row r1 = new Row("Ptrx_UserConfiguration");
			r1.set("USERID", userId);
			r1.set("CONFKEY", "RESOURCETAB_PREF");
			r1.set("CONFVALUE", groupId);
			dataObj.addRow(r1);
			PersistenceHandler.update(dataObj);
		}
	}

    public static String getResourceTabPref(long userId, boolean isSuperAdmin) throws Exception {
                String groupId = "all owned resources";
                if(isSuperAdmin)
                        groupId = "all resources";
                Criteria crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
                crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", crit);

                if(dataObj.containsTable("Ptrx_UserConfiguration"))
                        groupId = (String)dataObj.getValue("Ptrx_UserConfiguration", "CONFVALUE", (Criteria)null);
                // A stored numeric group id is kept only while the user can still manage that
                // group. Otherwise the default for the user's role is returned. A stored value
                // that is neither a keyword nor a number throws NumberFormatException.
                if(!groupId.equals("all owned resources") && !groupId.equals("all resources") && !groupId.equals("disabled resources")) {
                    ArrayList al = getManageGroupIds(userId);
                    long gId = new Long(groupId).longValue();
                    if(al != null && al.contains(gId))
                        return groupId;
                    else {
                        if(isSuperAdmin)
                            groupId = "all resources";
                        else
                            groupId = "all owned resources";
                    }
                }
                return groupId;
        }
    
   public static String getGroupName(String groupId) throws Exception {
                String groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                //Having "All Owned Connections" in "All Resources" field in Resource View page in case of RAM mode.
                if (FeatureEditionMapper.isRAMOnly()) {
                    groupName = I18NUserUtil.getMsg("amp.resources.ResourceView.All_Owned_Connections");
                }
                if(groupId != null && groupId.equals("all resources"))
                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Resources");
                else if(groupId != null && groupId.equals("disabled resources"))
                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.Disabled_Resources");
                else if(groupId != null && ClientUtil.validateInput("[0-9]+", groupId)) {
                        Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
                        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                        if(dataObj.containsTable("Ptrx_ResourceGroup")) {
                                groupName = (String)dataObj.getValue("Ptrx_ResourceGroup", "GROUPNAME", (Criteria)null);
                                if(groupName == null)
                                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                        }
                }
                // Names over 20 characters are cut. A 30-character name becomes 21 characters, or
                // 25 in RAM-only mode. In RAM-only mode a 22-character name stays at 22.
                if(groupName != null && groupName.length() > 20) {
                     if (!(FeatureEditionMapper.isRAMOnly())) {
                        	groupName = "" + groupName.substring(0, 21);
                       }else{
                        	groupName = "" + groupName.substring(0, Math.min(25, groupName.length()));
                    	}
                }
                return groupName;
        }
}
