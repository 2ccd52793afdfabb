package com.adventnet.passtrix.utils;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

 public class PMPAPIUtils
{
    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    public static JSONObject associateResourcesToGroup(long[] resourceIds, long groupId, long userId, String ipAddress, HttpServletRequest request) throws Exception   {
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        boolean isSuccess = false;

        Set<Long> ownedResources = new HashSet<>();
        Set<Long> resourcesInGroup = new HashSet<>();
        ArrayList<String> validResourceIds = new ArrayList<>();

        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

        if (!isSuperAdmin) {
            ArrayList<Long> managedResources = AccessControlUtils.getOwnedResources(userId);
            if(managedResources != null) {
                ownedResources.addAll(managedResources);
            }
        }

        resourcesInGroup.addAll(ResourceUtils.getGroupMembers(groupId));

        // Duplicate IDs are not collapsed. For example, [5, 5] with 5 outside the group adds "5"
        // twice, gives validCount 2, and leaves one message entry.
        for (Long resId: resourceIds) {
            // A super admin is checked only for resource existence. Other users must own the
            // resource, and ownership stands in for the existence check.
            if (isSuperAdmin && !ResourceUtils.isResourceExists(resId)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared"));
                messages.put(String.valueOf(resId), status);
            }
            else if (!isSuperAdmin && !ownedResources.contains(resId)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + I18NUtil.getMsg("java.restapi.resourceGroup.resourceNotOwned"));
                messages.put(String.valueOf(resId), status);
            }
            else if (resourcesInGroup.contains(resId)) {
                String reason = I18NUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + reason);
                messages.put(String.valueOf(resId), status);
            }
            else {
                validResourceIds.add(String.valueOf(resId));
            }
        }

        // With no valid IDs, nothing is associated and isSuccess stays false. This also holds for
        // an empty input array.
        if (!validResourceIds.isEmpty()) {
            String associationResult = UserSharingUtil.associateResourceToGroup(validResourceIds.toArray(new String[0]), groupId, userId, ipAddress);

            String errorMsg = I18NUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource");

            // The whole batch succeeds or fails together. The outcome is detected only by
            // comparing the returned text with the localized error message, so every valid ID gets
            // the same status.
            if (errorMsg.equals(associationResult)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + errorMsg);
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }
            else {
                isSuccess = true;
                JSONObject status = new JSONObject();
                status.put("status", "Success");
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }

        }

        result.put("messages", messages);
        result.put("validCount", validResourceIds.size());
        result.put("isSuccess", isSuccess);

        return result;
    }


    public static JSONObject disassociateResourcesFromGroup(long[] resourceIds, long groupId, long userId, String ipAddress, HttpServletRequest request) throws Exception  {
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        boolean isSuccess = false;

        Set<Long> resourcesInGroup = new HashSet<>();
        ArrayList<String> validResourceIds = new ArrayList<>();

        // Only group membership is checked here. There is no ownership or super admin check,
        // unlike in association.
        resourcesInGroup.addAll(ResourceUtils.getGroupMembers(groupId));

        for (Long resId: resourceIds) {
            if (!resourcesInGroup.contains(resId)) {
                String reason = I18NUtil.getMsg("java.restapi.resourceGroups.resourceNotInGroup");
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + reason);
                messages.put(String.valueOf(resId), status);
            }
            else {
                validResourceIds.add(String.valueOf(resId));
            }
        }

        if (!validResourceIds.isEmpty()) {
            String associationResult = UserSharingUtil.disassociateResourceFromGroup(validResourceIds.toArray(new String[0]), groupId, userId, ipAddress);

            String errorMsg = I18NUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource");

            // The result is compared with the localized removal error text. Any other returned
            // value counts as success for all valid IDs.
            if (errorMsg.equals(associationResult)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + errorMsg);
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }
            else {
                isSuccess = true;
                JSONObject status = new JSONObject();
                status.put("status", "Success");
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }

        }

        result.put("messages", messages);
        result.put("validCount", validResourceIds.size());
        result.put("isSuccess", isSuccess);

        return result;
    }

    public static JSONArray getAssociatedGroups(long resourceId) throws Exception    {
        JSONArray associatedGroups = new JSONArray();

        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), Long.valueOf(resourceId), 0);
        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceGroupMembers", criteria);

        // Each membership row costs one group name lookup. A resource in no group yields an empty
        // array.
        for(Iterator<Row> iterator = dataObj.getRows("Ptrx_ResourceGroupMembers"); iterator.hasNext();) {
            JSONObject groupDetails = new JSONObject();
            Row currentRow = iterator.next();
            long groupId = (Long)currentRow.get("GROUPID");
            String groupName = UserSharingUtil.getResourceGroupName(groupId);
            groupDetails.put("GROUP ID", groupId);
            groupDetails.put("GROUP NAME", groupName);
            associatedGroups.put(groupDetails);
        }

        return associatedGroups;
    }

    public static JSONObject validatePasswordPolicy(JSONObject detailsObj) {
        String message = I18NUtil.getMsg("java.api.password_validation_failed");

        try {
            Long policyId;
            // A numeric policy ID takes precedence over a policy name when both are given.
            if(detailsObj.has("passwordPolicyId")) {
                policyId = detailsObj.getLong("passwordPolicyId");
                if (!TrashHandler.isPasswordPolicyExist(policyId)) {
                    return RestAPIUtils.getResultJSONObject(false, 43001, I18NUtil.getMsg("java.api.policy_doesNotExists"));

                }
            }
            else if(detailsObj.has("passwordPolicy")) {
                policyId = getPolicyId(detailsObj.getString("passwordPolicy"));
                if(policyId == null) {
                    return RestAPIUtils.getResultJSONObject(false, 43001, I18NUtil.getMsg("java.api.policy_doesNotExists"));
                }
            }
            else {
                return RestAPIUtils.getResultJSONObject(false, 43002, I18NUtil.getMsg("java.api.policy_notSpecified"));
            }

            // getString throws if "password" or "loggedInUserName" is missing. That exception
            // reaches the catch below and is reported as code 50000, not 43003.
            String password = detailsObj.getString("password");
            if(password == null || "".equals(password.trim())) {
                return RestAPIUtils.getResultJSONObject(false, 43003, I18NUtil.getMsg("login.UpdateADUser.Password_cannot_be_empty"));
            }
            String accountName = detailsObj.getString("loggedInUserName");

            // The trimmed password is validated, so leading and trailing spaces are not part of
            // what the policy checks.
            return ClientUtil.validatePasswordWithStatusCode(password.trim(), policyId, accountName);
        }
        catch (Exception e)
        {
            log.log(Level.INFO, e.getMessage(), e);
            return RestAPIUtils.getResultJSONObject(false, 50000, message);
        }
    }

    /**
     * Returns null for a blank name, an unknown name, or any failure, which is logged at FINEST.
     * Callers treat null as a policy that does not exist.
     */
    public static Long getPolicyId(String policy) throws Exception {
        try {
            if (policy == null || "".equals(policy.trim()))
            {
                return null;
            }
            DataObject dataObj = PersistenceHandler.getObjects("AaaPasswordRule", "NAME", policy, false);
            Long policyId = null;
            if (dataObj.containsTable("AaaPasswordRule"))
            {
                Row passwordRow = dataObj.getRow("AaaPasswordRule");
                policyId = (Long) passwordRow.get("PASSWDRULE_ID");
            }
            return policyId;
        }
        catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    public static HashMap getFieldApiDetails(JSONObject detailsObject) throws Exception {
        // A LinkedHashMap keeps the response order as default, custom, status. Error paths return
        // the map built by setResponseStatus instead.
        HashMap fieldDetailsMap = new LinkedHashMap();

        // A missing or zero osId is rejected with code 42000. A non-numeric osId makes getLong
        // throw, and that exception propagates to the caller.
        if (!detailsObject.has("osId") || detailsObject.getLong("osId") == 0L) {
            return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.resourceType_id_notAvailable"), 42000, false);
        } else {
            try {
                // The lookup serves only as an existence check. Any exception from it is reported
                // as an unavailable resource type.
                PMPUtils.getOSName(detailsObject.getLong("osId"));
            } catch (Exception ex) {
                return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.resourceType_id_notAvailable"), 42000, false);
            }
        }

        Long osId = detailsObject.getLong("osId");

        // The type is matched case-insensitively. Anything other than "resource" or "account" gets
        // code 42001.
        if (!detailsObject.has("type") || (!"resource".equalsIgnoreCase(detailsObject.getString("type")) && !"account".equalsIgnoreCase(detailsObject.getString("type")))) {
            return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.fieldApi.operationType_id_notAvailable_invalid"), 42001, false);
        }
        String type = detailsObject.getString("type");
        boolean isResource = "resource".equalsIgnoreCase(type) ? true : false;

        // This is written back into the caller's object because getDefaultFieldDetails reads
        // "isResource" from it for every label.
        detailsObject.put("isResource", isResource);

        ArrayList<String> labels = ResourceUtils.getResourceLabels(isResource, "default");

        ArrayList<String> labelList = ResourceUtils.getTypeLabels(osId, isResource);
        for(String label: labelList) {
            // Labels specific to this type are removed from the default list. The same labels are
            // removed from the custom map below, so they appear in neither section of the
            // response.
            labels.remove(label);
        }

        if (isResource) {
            ArrayList<String> resourceAdditionalFields = getResourceAdditionalFields(osId);
            labels.addAll(resourceAdditionalFields);
        } else {
            ArrayList<String> accountAdditionalFields = getAccountAdditionalFields(osId, labelList);
            // The default Private Key field is kept only when the account fields for this osId
            // include it.
            if(!accountAdditionalFields.contains("PMP__ACC__Private Key")) {
                labels.remove("PMP__ACC__Private Key");
            }

            labels.addAll(accountAdditionalFields);
        }

        // Every label here still carries a 10-character prefix, which is cut off. For example,
        // "PMP__ACC__Private Key" becomes "Private Key". A label shorter than 10 characters would
        // throw StringIndexOutOfBoundsException. This must run after the "PMP__ACC__Private Key"
        // check above, because that check compares against the prefixed form.
        labels.replaceAll(label -> label.substring(10));
        // The type labels are stripped the same way so they match the keys of the custom field
        // map, which are plain label text.
        labelList.replaceAll(label -> label.substring(10));
        HashMap defaultDetailsMap = getDefaultFieldDetails(labels, detailsObject);

        HashMap customFieldDetailsMap = getCustomFieldDetails(isResource);
        for(String label: labelList) {
            customFieldDetailsMap.remove(label);
        }
        fieldDetailsMap.put("default", defaultDetailsMap);
        fieldDetailsMap.put("custom", customFieldDetailsMap);
        fieldDetailsMap.put("status", "Success");

        return fieldDetailsMap;
    }

    private static HashMap getCustomFieldDetails(boolean isResource) throws Exception {
        HashMap resourceDetails = new HashMap();
        HashMap HashMap = new HashMap();
        // One counter is shared by all five slot groups, so fieldPriority runs on across types.
        // For example, 2 CHAR labels and 1 LONG label give priorities 1, 2 and 3.
        int counter = 1;
        if(isResource){
            HashMap = UserDefinedFields.getCustomFieldLabels("Ptrx_ResCustAtri", false);
        }
        else if(!isResource){
            HashMap = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute", false);
        }

        for (int i = 1; i <= 9; i++)
        {
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_char" + i);
            String label = (String) HashMap.get("labelname_char" + i);
            String description = (String) HashMap.get("description_char" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "CHAR");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                // Entries are keyed by label text, so a later slot with the same label replaces an
                // earlier one. The returned HashMap keeps no priority order.
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_long" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_long" + i);
            String description = (String) HashMap.get("description_long" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "LONG");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_date" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_date" + i);
            String description = (String) HashMap.get("description_long" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "DATE");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 3; i++)
        {
            String label = (String) HashMap.get("labelname_schar" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_schar" + i);
            String description = (String) HashMap.get("description_schar" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "SCHAR");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_file" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_file" + i);
            String description = (String) HashMap.get("description_file" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "FILE");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        return resourceDetails;
    }

    private static HashMap getDefaultFieldDetails(ArrayList<String> labels, JSONObject detailsObject) throws Exception {
        if(detailsObject.has("resourceId")) {
            // When a resourceId is given, its OS type is added to the caller's object before the
            // account label maps are built.
            detailsObject.put("osName", PersistenceHandler.getOSType(Long.valueOf(detailsObject.getLong("resourceId"))));
        }
        JSONObject labelVariableJson;
        HashMap fieldDetailsMap = new LinkedHashMap();

        for (String label : labels) {
            if(detailsObject.getBoolean("isResource")) {
                labelVariableJson = getResourceLabelVariableMap(label);
            }
            else {
                labelVariableJson = getAccountLabelVariableMap(label, detailsObject);
            }
            HashMap fieldDetailMap = new HashMap();

            String tableName = labelVariableJson.getString("tableName");
            String columnName = labelVariableJson.getString("columnName");

            String columnDataType = "";
            String columnDefaultValue = "";
            String isColumnNullable = "";

            // An empty tableName means the field has no backing column. Its data type, default and
            // mandatory values then stay "" unless the label map supplies them.
            if(!"".equals(tableName)) {
                // A clone of the column definition is attached to the new Column, not the instance
                // held by the table definition.
                ColumnDefinition oldColDef = (ColumnDefinition) MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName).clone();
                Column column = new Column(tableName, columnName);
                column.setDefinition(oldColDef);
                columnDataType = column.getDefinition().getDataType();
                // A column with no default value yields the text "null" here, not an empty string.
                columnDefaultValue = String.valueOf((Object) column.getDefinition().getDefaultValue());
                // The mandatory flag is the negation of nullability, so a NOT NULL column reports
                // "true".
                isColumnNullable = String.valueOf(!column.getDefinition().isNullable());
            }

            fieldDetailMap.put("fieldLabel", labelVariableJson.getString("labelName"));
            // Values from the label map take precedence over the column metadata for type, default
            // and mandatory flag.
            if(labelVariableJson.has("fieldType") && labelVariableJson.getString("fieldType")!=null) {
                fieldDetailMap.put("fieldType", labelVariableJson.get("fieldType"));
            } else {
                fieldDetailMap.put("fieldType", columnDataType);
            }

            if(labelVariableJson.has("defaultValue") && labelVariableJson.getString("defaultValue") != null) {
                fieldDetailMap.put("defaultValue", labelVariableJson.getString("defaultValue"));
            } else {
                fieldDetailMap.put("defaultValue", columnDefaultValue);
            }

            fieldDetailMap.put("fieldColumnName", labelVariableJson.getString("variableName"));
            if(labelVariableJson.has("isMandatoryField") && labelVariableJson.getString("isMandatoryField") != null) {
                fieldDetailMap.put("isMandatoryField", labelVariableJson.getString("isMandatoryField"));
            } else {
                fieldDetailMap.put("isMandatoryField", isColumnNullable);
            }

            if(labelVariableJson.has("fieldInfo") && labelVariableJson.getString("fieldInfo") != null) {
                fieldDetailMap.put("fieldInfo", labelVariableJson.getString("fieldInfo"));
            }

            // A priority of 0 is treated the same as no priority and is left out.
            if (labelVariableJson.has("fieldPriority") && labelVariableJson.getInt("fieldPriority") != 0) {
                fieldDetailMap.put("fieldPriority", String.valueOf(labelVariableJson.getInt("fieldPriority")));
            }

            if (labelVariableJson.has("fieldValues")) {
                fieldDetailMap.put("fieldValues", String.valueOf((Object) labelVariableJson.get("fieldValues")));

            }

            // The key is the stripped label. Two labels with the same text would leave only the
            // last entry.
            fieldDetailsMap.put(label, fieldDetailMap);
        }

        return fieldDetailsMap;
    }

}
