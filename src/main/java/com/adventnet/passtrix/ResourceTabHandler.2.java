package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceTabHandler {
    /**
     * Always returns a query. Rows match when granted to the user directly by USERID or to one of
     * the user's groups; with no user groups only the direct USERID test applies.
     */
    public static SelectQuery getResGrpUserGroupDO(Long userId, List groupIds, String[] accessTypeList) {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        SelectQuery query = null;

        query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        query.addSelectColumn(new Column(null, "*"));

        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 1));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));

        Criteria ownerCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), userId, 0);
        // The two ownership tests are ORed first, so the access-type and group filters added below
        // are ANDed onto the whole alternative, not onto one side of it.
        Criteria crit = (userGroupIds != null && !userGroupIds.isEmpty()) ? (new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIds.toArray(new Long[0]), 8)).or(ownerCrit) : ownerCrit;
        // A null or empty access-type list adds no access filter, so every access type matches.
        if (accessTypeList != null && accessTypeList.length != 0) {
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessTypeList, 8));
        }
        if (groupIds != null && !groupIds.isEmpty()) {
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 9));
        }

        query.setCriteria(crit);

        return query;
    }

    /**
     * Unlike the array overload, this returns null when the user belongs to no user group, so
     * direct USERID grants alone are never queried here; callers must handle null.
     */
    public static SelectQuery getResGrpUserGroupDO(Long userId, List groupIds, String accessType) {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        SelectQuery query = null;
        if (userGroupIds != null && !userGroupIds.isEmpty()) {
            Table baseTable = new Table("Ptrx_ResourceGroup");
            query = new SelectQueryImpl(baseTable);
            Column resGroupCol = new Column("Ptrx_ResourceGroup", "*");
            query.addSelectColumn(resGroupCol);
            resGroupCol = new Column("Ptrx_ResGrpUserGroup", "*");
            query.addSelectColumn(resGroupCol);
            String resGrpKeys[] = {"GROUPID"};
            String resGrpUserKeys[] = {"GROUPID"};
            query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", resGrpKeys, resGrpUserKeys, 1));
            String userCriteriaKeys[] = {"GROUPID"};
            String criteriaLogicKeys[] = {"GROUPID"};
            Column criteriaGroupCol = new Column("Ptrx_CriteriaGroup", "*");
            query.addSelectColumn(criteriaGroupCol);
            query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", resGrpUserKeys, userCriteriaKeys, 2));
            Column criteriaLogicCol = new Column("Ptrx_CriteriaGroupLogic", "*");
            query.addSelectColumn(criteriaLogicCol);
            query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", userCriteriaKeys, criteriaLogicKeys, 2));
            Column userGroupIdCol = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID");
            Criteria crit = new Criteria(userGroupIdCol, userGroupIds.toArray(new Long[0]), 8);
            // Built in this order so the OR of the two ownership tests is the left operand of each
            // AND that follows.
            crit = crit.or(new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERID"), userId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0));

            if (groupIds != null && !groupIds.isEmpty()) {
                crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 9));
            }
            query.setCriteria(crit);
        }
        return query;
    }

    /**
     * this method is for getting Resource Group Query for a given User Id.
     *
     * @param userId
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return Criteria.
     * @throws Exception
     */
    public static Criteria getResGroupUserGroupQuery(Long userId, List groupIds, List superAdmins, List technicians, String accessType) throws Exception {
        // A null query, from a user with no user groups, gives a null criteria.
        SelectQuery query = getResGrpUserGroupDO(userId, groupIds, accessType);
        return (query != null) ? getCriteriaValueObj(query, superAdmins, technicians) : null;
    }

    /**
     * this method is for getting ResourceGroup Query for a given UserId and the list of accessType.
     *
     * @param userId
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @param accessTypeList the list of accessType possible for the groups that need to be fetched. ex : access_type in {secretview,secretremove}
     * @return Criteria Object
     * @throws Exception
     */
    public static Criteria getResGroupUserGroupQuery(Long userId, List groupIds, List superAdmins, List technicians, String[] accessTypeList) throws Exception {
        SelectQuery query = getResGrpUserGroupDO(userId, groupIds, accessTypeList);
        // The array overload never returns null, so no null check is made here.
        return (getCriteriaValueObj(query, superAdmins, technicians));
    }

    /**
     * This method returns the SelectQuery Object for fetching the resourceGroups with the given list of groupIds.
     *
     * @param groupIds
     * @return SelectQuery
     */
    public static SelectQuery getCriteriaGroupDO(List groupIds) {
        SelectQuery query = null;
        Table baseTable = new Table("Ptrx_ResourceGroup");
        query = new SelectQueryImpl(baseTable);
        Column resGroupCol = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(resGroupCol);
        String resGroupKeys[] = {"GROUPID"};
        String criteriaGroupKeys[] = {"GROUPID"};
        String criteriaLogicKeys[] = {"GROUPID"};
        Column criteriaGroupCol = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(criteriaGroupCol);
        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", resGroupKeys, criteriaGroupKeys, 2));
        Column criteriaLogicCol = new Column("Ptrx_CriteriaGroupLogic", "*");
        query.addSelectColumn(criteriaLogicCol);
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", criteriaGroupKeys, criteriaLogicKeys, 2));
        Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 8);
        query.setCriteria(crit);
        return query;
    }

    /**
     * For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupId
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static Criteria getCriteriaGroupQuery(Long groupId, List superAdmins, List technicians) throws Exception {
        List data = new ArrayList();
        // The single id is wrapped in a list so the list-based path serves both overloads.
        Collections.addAll(data, new Long[]{groupId});
        return getCriteriaGroupQueryTemp(data, superAdmins, technicians);
    }

    /**
     * This method returns the Join Query as String values For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static String getCriteriaGroupQuery(List groupIds, List superAdmins, List technicians) throws Exception {
        SelectQuery query = getCriteriaGroupDO(groupIds);
        String totalQuery = "";
        if (query != null) {
            totalQuery = getCriteriaValue(query, superAdmins, technicians, false);
        }
        return totalQuery;
    }

    /**
     * This method returns the Join Query as Criteria values For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static Criteria getCriteriaGroupQueryTemp(List groupIds, List superAdmins, List technicians) throws Exception {
        SelectQuery query = getCriteriaGroupDO(groupIds);
        return (query != null) ? getCriteriaValueObj(query, superAdmins, technicians) : null;
    }

    /**
     * Default threshold 10: a run whose last value is fewer than 10 above its first is kept as
     * single values.
     */
    public static Map<Long,Long> groupValuesIntoRange(List<Long> list){
        return groupValuesIntoRange(list, (byte)10);
    }

    /**
     * Sorts the list and maps each start of a run of consecutive values to its end; runs shorter
     * than minRangeValue are split into single values (key equal to value).
     */
    public static Map<Long,Long> groupValuesIntoRange(List<Long> list, byte minRangeValue){
        Map<Long,Long> returnMap = new LinkedHashMap<>();
        // Sorts the caller's list in place, so a caller still using that list sees it reordered.
        Collections.sort(list);
        final Long unitValue = 1L;

        Iterator<Long> itr = list.iterator();
        Long previousValue = null;
        Long startOfNewRange = null;
        if(itr.hasNext()){
            // The first value opens the run. Putting it now fixes its key's place in the
            // LinkedHashMap, and a later put for the same key keeps that place.
            startOfNewRange = previousValue = itr.next();
            returnMap.put(startOfNewRange,startOfNewRange);
        }
        while(itr.hasNext()){
            Long currentValue = itr.next();
            // The subtraction unboxes to long, so this is a numeric test. A duplicate gives 0 and
            // also ends the run.
            if(currentValue - previousValue != unitValue){
                //broken range 
                if(previousValue - startOfNewRange < minRangeValue){
                    for(Long rangeMember = startOfNewRange;rangeMember <= previousValue; rangeMember++){
                        returnMap.put(rangeMember,rangeMember);
                    }
                }
                else{
                    returnMap.put(startOfNewRange,previousValue);
                }
                startOfNewRange = currentValue;
            }
            previousValue = currentValue;
        }
        returnMap.put(startOfNewRange,previousValue);

        return returnMap;
    }

    /**
     * Null ids give null. Up to 20 ids become one list criterion; longer lists are compacted into
     * single values plus ranges, all ORed. Compacting sorts the caller's list.
     */
    public static Criteria getCompactCriteriaString(Column column, List<Long> ids, boolean inTypeCriteria){
        if (ids == null){
            return null;
        }
        int inTypeQueryConstant = (inTypeCriteria)?8:9;
        int betweenTypeQueryConstant = (inTypeCriteria)?14:15;
        if (ids.size() <= 20){
            return new Criteria(column,ids.toArray(new Long[0]),inTypeQueryConstant);
        }
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        List<Long> inList = new ArrayList<>();
        Criteria betweenOrCriteria = null;
        for (Iterator<Map.Entry<Long, Long>> itr = compactIds.entrySet().iterator(); itr.hasNext();) {
            Map.Entry<Long, Long> entry = itr.next();
            // Single values are stored with the same Long instance as both key and value, while a
            // range's key and value differ in value. This reference test relies on that.
            if (entry.getKey() != entry.getValue()){
                Criteria bet = new Criteria(column,new Long[]{entry.getKey(),entry.getValue()},betweenTypeQueryConstant);
                betweenOrCriteria = (betweenOrCriteria!=null)?betweenOrCriteria.or(bet):bet;
            }
            else{
                inList.add(entry.getKey());
            }
        }

        Criteria returnCriteria = null;
        if (!inList.isEmpty()){
            returnCriteria = new Criteria(column,(inList.toArray(new Long[0])),inTypeQueryConstant);
        }
        if (betweenOrCriteria != null){
            returnCriteria = (returnCriteria == null) ? betweenOrCriteria : returnCriteria.or(betweenOrCriteria);
        }        
        return returnCriteria;
    }

    /**
     * Null ids give "". Up to 20 ids become one IN/NOT IN list without outer parentheses. Example:
     * ids 1..25 plus 40 give "(col IN  (40) OR col BETWEEN 1 AND 25)".
     */
    public static String getCompactCriteriaString(String columnName, List<Long> ids, boolean inTypeCriteria){
        if (ids == null){
            return "";
        }
        String inTypeQueryConstant = (inTypeCriteria)?" IN ":" NOT IN ";
        String betweenTypeQueryConstant = (inTypeCriteria)?" BETWEEN ":" NOT_BETWEEN ";
        if (ids.size() <= 20){
            return columnName+inTypeQueryConstant+" ("+PMPUtils.getCSVString(ids)+")";
        }
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        String inCriteria = columnName+inTypeQueryConstant+" (";
        String betweenOrCriteria = null;
        for (Iterator<Map.Entry<Long, Long>> itr = compactIds.entrySet().iterator(); itr.hasNext();) {
            Map.Entry<Long, Long> entry = itr.next();
            if (entry.getKey() != entry.getValue()){
                String bet = columnName+betweenTypeQueryConstant+String.valueOf(entry.getKey())+" AND "+String.valueOf(entry.getValue());
                betweenOrCriteria =(betweenOrCriteria!=null)?betweenOrCriteria+" OR "+bet : bet;
            }
            else{
                // A trailing "(" means no single value is written yet, so the first gets no
                // leading comma.
                inCriteria = (inCriteria.endsWith("("))?(inCriteria+String.valueOf(entry.getKey())):(inCriteria+","+String.valueOf(entry.getKey()));
            }
        }

        String returnCriteria = "";
        // If no single value was written, the empty IN list is dropped and only the range terms
        // remain.
        if (!inCriteria.endsWith("(")){
            returnCriteria = inCriteria.concat(")");            
        }
        if (betweenOrCriteria != null){
            returnCriteria = (returnCriteria.isEmpty()) ? betweenOrCriteria : returnCriteria + " OR " + betweenOrCriteria;
        }
        // The outer parentheses keep the ORed pieces one term when a caller ANDs the result, as
        // getCriteriaValue does.
        return "("+returnCriteria+")";
    }

    /**
     * Criteria form of the same compaction as getCompactCriteriaString, with the same 20-id
     * threshold and the same in-place sort for longer lists.
     */
    public static Criteria getCompactCriteria(Column column, List<Long> ids, boolean inTypeCriteria){
        int inTypeQueryConstant = (inTypeCriteria)?8:9;
        int betweenTypeQueryConstant = (inTypeCriteria)?14:15;
        List<Long> inCriteriaIdList = new ArrayList<>();
        Criteria finalBetweenCriteria = null;
        Criteria finalCriteria = null;
        if (ids == null){
            return null;
        }
        if (ids.size() <= 20){
            return new Criteria(column,ids.toArray(new Long[0]),inTypeQueryConstant);
        }
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        for (Map.Entry<Long, Long> entry : compactIds.entrySet()) {
            Long key = entry.getKey();
            Long value = entry.getValue();
            if (key != value){
                Criteria betweenCriteria = new Criteria(column,new long[]{key,value},betweenTypeQueryConstant);
                finalBetweenCriteria = (finalBetweenCriteria != null)?(finalBetweenCriteria.or(betweenCriteria)) : betweenCriteria;
            }
            else{
                inCriteriaIdList.add(key);
            }
        }
        if (!inCriteriaIdList.isEmpty()){
            finalCriteria = new Criteria(column,inCriteriaIdList.toArray(new Long[0]),inTypeQueryConstant);
        }
        if (finalBetweenCriteria != null){
            finalCriteria = (finalCriteria == null) ? finalBetweenCriteria : finalCriteria.or(finalBetweenCriteria);
        }
        return finalCriteria;
    }

    /**
     * Builds SQL text with one term per criteria group, joined by OR. prefixOR adds a leading OR
     * so the text can follow an existing condition.
     */
    public static String getCriteriaValue(SelectQuery query, List superAdmins, List technicians, boolean prefixOR) throws Exception {
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        StringBuilder totalQuery= new StringBuilder();
        int count = 0;
        boolean isSuperAdminShared = false;
        ArrayList userIds = null;
        if (dataObj.containsTable("Ptrx_CriteriaGroupLogic")) {
            for (Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic"); it.hasNext();) {
                Row row = (Row) it.next();
                Long grpId = (Long) row.get("GROUPID");
                Long ownerId = getResGrpOwnerId(dataObj, grpId);
                String logic = (String) row.get("LOGICVALUE");
                Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                
                userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);

                // A null owner list marks the group as shared with super admins; its criteria are
                // then added without an owner filter.
                isSuperAdminShared = (userIds == null);
                // The body runs exactly once and ends in break; the loop only scopes the iterator.
                for (Iterator itr = dataObj.getRows("Ptrx_CriteriaGroup", crit); /* Do Nothing */; )  {
                    String criteriaQuery = PasswordViewHandler.constructCriteriaGroupCriteria(itr, logic);

                    // Groups whose criteria text is empty are skipped, so no OR is left dangling.
                    if(!criteriaQuery.equals("")){
                        if (prefixOR || count != 0) {
                            totalQuery.append(" OR ");
                        }
                        if(isSuperAdminShared){
                            totalQuery.append(" (").append(criteriaQuery).append(" ) ");
                        }else{
                            totalQuery.append("(").append(getCompactCriteriaString("Ptrx_Owner.USERID",userIds,true)).append(" AND (").append(criteriaQuery).append(" )) ");
                            count++;
                        }
                        count++;
                    }
                    break;
                }
            }
        }
        return totalQuery.toString();
    }

    /**
     * Criteria form of getCriteriaValue. Groups are ORed, and the result is null when no group
     * yields a deserialized criteria.
     */
    public static Criteria getCriteriaValueObj(SelectQuery query, List superAdmins, List technicians) throws Exception {
        boolean isSuperAdminShared = false;
        Criteria finalCriteria = null;
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_CriteriaGroupLogic")) {
            for (Iterator groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic"); groupLogicItr.hasNext(); /*Do nothing*/) {
                Row row = (Row) groupLogicItr.next();
                Long grpId = (Long) row.get("GROUPID");
                Long ownerId = getResGrpOwnerId(dataObj, grpId);
                String criteriaQuery = (String) row.getString("CRITERIAQUERY");
                ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
                isSuperAdminShared = (userIds == null);
                Criteria bufferCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQuery); // converts the string to criteria object
                // Rows whose stored CRITERIAQUERY deserializes to null add nothing.
                if(bufferCriteria != null){
                    if(isSuperAdminShared){
                        finalCriteria = (finalCriteria != null)?finalCriteria.or(bufferCriteria):bufferCriteria;
                    }
                    else{
                        // In this branch the owner list is non-null, and each group's criteria is
                        // ANDed with an owner restriction before being ORed into the result.
                        Criteria compactCriteria = getCompactCriteria(Column.getColumn("Ptrx_Owner", "USERID"),userIds,true);
                        if(finalCriteria != null && compactCriteria != null ) {
                            finalCriteria = finalCriteria.or(compactCriteria.and(bufferCriteria));
                        }
                        else if (compactCriteria != null) {
                            finalCriteria = compactCriteria.and(bufferCriteria);
                        }
                    }                        
                }
            }
        }
        return finalCriteria;
    }

    /**
     * Each map key is either the marker "SUPER_ADMIN_MANAGE_OWNED" or an owner-id SQL fragment.
     * Its value holds the groups whose criteria apply to those owners. Entries are ORed in the
     * map's iteration order.
     */
    public static String getCriteriaValue(HashMap<String,Set<Long>> usrIdsGrpIdMap, SelectQuery criteriaGroupLogic, boolean prefixOR) throws Exception {
        StringBuilder totalQuery= new StringBuilder();
        DataObject dObjCriGrpLogic = PersistenceHandler.persistence.get(criteriaGroupLogic);
        int count = 0;
        Iterator<Map.Entry<String,Set<Long>>>hashMapItr = usrIdsGrpIdMap.entrySet().iterator();
        while(hashMapItr.hasNext()){
            Map.Entry<String,Set<Long>> entry = hashMapItr.next();
            String userIds = entry.getKey();
            Set<Long> groupIds = entry.getValue();
            int groupIdCount = 0;
            StringBuilder criteriaQuery = new StringBuilder();
            for(Long groupId :groupIds){
                // Only the first logic row of each group is used; the break at the end of the body
                // stops the loop after it.
                for (Iterator it = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroupLogic",new Criteria(new Column("Ptrx_CriteriaGroupLogic","GROUPID"),groupId,0)); it.hasNext();) {
                    Row row = (Row) it.next();
                    String logic = (String) row.get("LOGICVALUE");
                    Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), groupId, 0);
                    // The body runs once and ends in break; the loop only scopes the iterator.
                    for (Iterator itr = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroup", crit); /*Do Nothing*/; ) {
                        String resultQuery = PasswordViewHandler.constructCriteriaGroupCriteria(itr, logic);
                        // Criteria from several groups of the same key are joined with OR.
                        if(groupIdCount != 0){
                            criteriaQuery.append(" OR ");
                        }
                        criteriaQuery.append(" ( ");
                        criteriaQuery.append(resultQuery);
                        criteriaQuery.append(" ) ");
                        groupIdCount++;
                        break;
                    }
                    break;
                }
            }

            if ((count != 0) || prefixOR) {
                totalQuery.append(" OR ");
            }
            // The marker key adds the groups' criteria without an owner filter.
            if(userIds.equals("SUPER_ADMIN_MANAGE_OWNED")){
                totalQuery.append(" ( ");
                totalQuery.append(criteriaQuery);
                totalQuery.append(" ) ");        
            }
            else{
                // A key starting with "(" is taken as a list and used with IN; otherwise it is one
                // value used with =. The key is pasted into the SQL as it is.
                if(userIds.startsWith("(")){
                    totalQuery.append(" (Ptrx_Owner.USERID IN ");   
                }
                else{
                    totalQuery.append(" (Ptrx_Owner.USERID = ");
                }

                totalQuery.append(userIds);
                totalQuery.append(" AND ( ");
                totalQuery.append(criteriaQuery);
                totalQuery.append(" )) ");
            }
            count++;
        }

        return totalQuery.toString();
    }
}
