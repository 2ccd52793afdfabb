/*
 * Exposes resource-group operations as web endpoints under a path whose first segment picks the
 * output format: creating a static or criteria-based group, looking up a group id by name,
 * deleting a group, adding or removing resources, listing groups and sharing them. Each handler
 * reads the caller's id from the LOGGEDINUSERID request attribute. It then checks the replica
 * mode, the input and the caller's feature role or group access, in that order, before any
 * persistence call. Failures are returned as formatted error strings or responses instead of
 * thrown exceptions. Write operations are refused when the server runs as a replica
 * (ClientUtil.isSlave or isMSSQLSlave), and fetching all groups is the only handler that
 * explicitly allows replica mode.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtils;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceGroupUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST service to create, look up, delete and share resource groups and to
 * associate resources with or disassociate them from a resource group.
 */

@Path("/{outputformat}/v1/resourcegroup")
public class ResourceGroups {

    /**
     * Injected by the JAX-RS runtime for each request; every handler reads the caller id, remote
     * host, headers and query parameters from it.
     */
    @Context
    HttpServletRequest request;
    
    /**
     * Shared by all handlers; caught exceptions are logged only at FINER, so they stay hidden
     * unless that level is enabled.
     */
    Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Create a resource group with the specified name.
     */

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public String createGroup(@PathParam("outputformat") String outputFormat,
	    @FormParam("INPUT_DATA") String inputData)
	    throws PMPAPIException, Exception {
	// Used both as the operation name in responses and, in some error paths, as the response's
	// operation label.
	String operationName = "CREATE RESOURCE GROUP";
	// The authentication layer must set LOGGEDINUSERID as a numeric string; a missing attribute or
	// a non-number throws before any check runs.
	Long userId = Long.parseLong((String) request
		.getAttribute("LOGGEDINUSERID"));
	String ipAddress = ClientUtil.getRemoteHost(request);
	String requestFrom = request.getHeader("requestFrom");
	// The raw client type is refined with the requestFrom header into the value written to the
	// audit trail.
	int client = PMPAPIUtil.getClientType(request);
	int clientType = PMPAPIUtil.getClientType(client,
		requestFrom);
	String userName = PMPUtils.getUserName(userId);
	Properties detailsProp = new Properties();
	Element inputXML = null;
	JSONObject jsonObj = null;
	// Group creation is blocked on replicas so that new groups are only written on the primary
	// server.
	boolean isSlave = ClientUtil.isSlave();
	boolean isMSSQLSlave =ClientUtil.isMSSQLSlave();
	if (!isSlave && !isMSSQLSlave) {
	    if (inputData != null) {
		try {
		    PMPAPIUtil.getInstance();
		    // The raw body is screened for harmful markup before it is parsed; a hit returns an
		    // input-format error that reports the harmful-content audit text.
		    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
		    if(isXssInput){
	    	        return PMPAPIUtil.getInstance().getResponse(true,
	            	PMPAPIConstants.INPUT_FORMAT_ERROR,
	            	AuditConstants.harmfulContentEntered, false);
	    	     }
		    // Any parse failure, including a body that is not a JSON object, is caught below and
		    // reported as an input-format error.
		    jsonObj = new JSONObject(inputData.trim());
		} catch (Exception ex) {
		    return PMPAPIUtil.getInstance().getResponse(
			    true,
			    PMPAPIConstants.INPUT_FORMAT_ERROR,
			    PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,
			    false);
		}
	    }
	    // inputXML is never assigned here, so only the JSON path can fill detailsProp; the
	    // "Details" section of the input becomes flat properties such as GROUPNAME and
	    // CONDITION_1.
	    if (jsonObj != null || inputXML != null) {
		detailsProp = PMPAPIUtil.getInstance().getAsProperties(true,
			jsonObj, inputXML, "Details");
	    }
	    // A missing INPUT_DATA leaves jsonObj null and is rejected here, so everything below can
	    // assume detailsProp came from the request.
	    if (jsonObj == null) {
		return PMPAPIUtil.getInstance().getResponse(true,
			PMPAPIConstants.INPUT_FORMAT_ERROR,
			PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
	    }
	    boolean isJson = false;
	    if ("json".equals(outputFormat.trim())) {
		isJson = true;
	    }

	    // Only users whose role includes ResourceGroup_Add reach the creation logic; others get an
	    // audited access-forbidden response in the else branch.
	    if (PMPUserUtil.isUserWithFeatureRole(userId,
		    Roles.FeatureRole.get("ResourceGroup_Add").roleName)) {
		try {

		    String groupName = detailsProp
			    .getProperty("GROUPNAME");
		    if (StringUtils.isBlank(groupName)) {
			String message = I18NUserUtil
				.getMsg("jsp.resources.resourcegroups.GroupByCriteria.Invalid_group_name");
			return PMPAPIUtil.getInstance().getResponse(true,
				operationName, message, false);
		    }

		    // Duplicate names are checked per user before anything is written, so a second create
		    // with the same name fails without side effects.
		    boolean isGroupExists = PersistenceHandler
			    .ResourceGroupCheck(groupName, userId);
		    if (isGroupExists) {
			String message = I18NUserUtil
				.getMsg("java.PMPAPIUtils.ERROR_Resource_group_addition_failed")
				+ " - "
				+ I18NUserUtil
					.getMsg(
						"java.AddUserGroup.Group__sysName_already_exists",
						groupName);
			return PMPAPIUtil.getInstance().getResponse(isJson,
				operationName, message, false );
		    }
		    String groupDesc = detailsProp.getProperty(
			    "DESCRIPTION", "");
		    // When POLICY is omitted, the server's default rule is used, and it must still pass
		    // the existence check below.
		    String policy = detailsProp.getProperty(
			    "POLICY",
			    PersistenceHandler.getDefaultRule());

		    boolean isPolicyExists = PersistenceHandler
			    .isPolicyExists(policy);
		    if (!isPolicyExists) {
			String message = I18NUtil
				.getMsg("java.PMPAPIConstants.No_Specified_Policy");
			return PMPAPIUtil.getInstance().getResponse(isJson,
				operationName, message, false);
		    }
		    // PARENTGROUPID defaults to 0, meaning no parent; a non-numeric value throws and ends
		    // in the generic failure response from the outer catch.
		    long parentId = Long
			    .parseLong(detailsProp.getProperty(
				    "PARENTGROUPID", "0"));
		    // Groups created through this API always start at level 0

		    long level = 0;
		    // A non-zero parent id must resolve to an existing group name; otherwise the request
		    // is rejected as group not found.
		    if (parentId != 0) {
			String parentGroupName = UserSharingUtil
				.getResourceGroupName(parentId);
			if (parentGroupName == null) {
			    return PMPAPIUtil.getInstance().getResponse(true,
				    operationName,
				    PMPAPIConstants.RESOURCEGROUP_NOT_FOUND,
				    false);
			}
		    }

		    // Any value other than a case-insensitive "true" yields false, so helpdesk retrieval
		    // stays enabled unless explicitly turned off.
		    boolean noHelpDeskRetrieval = Boolean.parseBoolean(detailsProp
		                        .getProperty("NOHELPDESKRETRIEVAL", "false"));
		    
		    String groupType = detailsProp.getProperty(
			    "GROUPTYPE", "static");
		    // Upper-casing does not affect the case-insensitive comparisons below. A type other
		    // than static or dynamic passes both gates and is created as a static group, because
		    // isDynamicGroup is false.
		    groupType = groupType.toUpperCase().trim();

		    // The PICKINDIVIDUALLY setting decides which group kinds may be created: "both" allows
		    // either, "criteria" allows only dynamic, and "pick" allows only static.
		    if ("dynamic".equalsIgnoreCase(groupType)
			    && !"both".equals(PMPUtils
				    .getConfiguration("PICKINDIVIDUALLY"))
			    && !"criteria".equals(PMPUtils
				    .getConfiguration("PICKINDIVIDUALLY"))) {

			String message = I18NUtil
				.getMsg("Creation of Dynamic Resource Group option is currently disabled Admin");
			return PMPAPIUtil.getInstance().getResponse(isJson,
				operationName, message, false);
		    }
		    if ("static".equalsIgnoreCase(groupType)
			    && !"both".equals(PMPUtils
				    .getConfiguration("PICKINDIVIDUALLY"))
			    && !"pick".equals(PMPUtils
				    .getConfiguration("PICKINDIVIDUALLY"))) {

			String message = I18NUtil
				.getMsg("Creation of Static Resource Group option is currently disabled Admin");

			return PMPAPIUtil.getInstance().getResponse(isJson,
				operationName, message, false);
		    }

		    boolean isDynamicGroup = "DYNAMIC"
			    .equalsIgnoreCase(groupType);
		    String criteriaExpression = null;
		    Criteria criteriaQuery = null;

		    ArrayList tableName = null;
		    ArrayList criteria = null;
		    ArrayList criteriaValue = null;

		    if (isDynamicGroup) {
			// NOOFCRITERIA defaults to 0, and a non-numeric value throws into the outer catch;
			// with 0 the loop adds nothing, and the criteria lists are rejected further down.
			Long noOfCriteria = new Long(detailsProp.getProperty(
				"NOOFCRITERIA", "0"));
			Long maxNumOfConditions = 20l;
			Long maxNumOfLevel = 2l;
			try {

			    maxNumOfLevel = Long.valueOf(PasstrixliteUtil
				    .getSystemProperty(
					    "max.dynamic.criteria.level",
					    "3"));

			    // The condition limit comes from a system property and is accepted only within 1
			    // to 100; for example, 150 falls back to 20. If parsing either property fails,
			    // both limits reset to their defaults.
			    maxNumOfConditions = Long.valueOf(PasstrixliteUtil
				    .getSystemProperty(
					    "max.dynamic.criteria.conditions",
					    "20"));
			    maxNumOfLevel = (maxNumOfLevel <= 5l
				    && maxNumOfLevel > 2l) ? maxNumOfLevel - 1
				    : 2l;
			    maxNumOfConditions = (maxNumOfConditions >= 1
				    && maxNumOfConditions <= 100l) ? maxNumOfConditions
				    : 20;

			} catch (Exception exp) {

			    maxNumOfConditions = 20l;
			    maxNumOfLevel = 2l;
			}

			// Example: with the default limit of 20, NOOFCRITERIA=21 is rejected before any
			// condition is read.
			if (noOfCriteria > maxNumOfConditions) {
			    String message = I18NUtil
				    .getMsg(
					    "java.resources.resourcegroups.Max.Criteria.Conditions",
					    new String[] { maxNumOfConditions
						    .toString() });
			    return PMPAPIUtil.getInstance().getResponse(isJson,
				    operationName, message, false);
			}

			criteriaExpression = detailsProp.getProperty(
				"CRITERIAEXPRESSION", null);
			if (criteriaExpression == null
				|| "".equals(criteriaExpression.trim())) {
			    String message = I18NUtil
				    .getMsg("java.api.organization.mandatoryParam",
					    new String[] { "CRITERIAEXPRESSION" });
			    return PMPAPIUtil.getInstance().getResponse(isJson,
				    operationName, message, false);
			}
			// The expression is normalised first, so both validity checks and the later token scan
			// see the organised form.
			criteriaExpression = ResourceGroupUtils
				.makeCriteriaExpOrganized(criteriaExpression);

			boolean isValidCriteriaExpression = ResourceGroupUtils
				.validateDynamicResourceGroupCriteriaExpression(criteriaExpression);
			boolean isValidAndOrGroupCase = ResourceGroupUtils
				.isValidSubGroupAndOrCaseExpression(criteriaExpression);

			// Both checks are evaluated, and when the AND/OR sub-group check fails, its specific
			// message replaces the generic invalid-criteria text.
			if (!isValidCriteriaExpression || !isValidAndOrGroupCase) {

			    String message = I18NUtil
				    .getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria");
			    if (!isValidAndOrGroupCase) {
				message = I18NUtil
					.getMsg("java.api.dynamic.group.subsetcase");
			    }
			    return PMPAPIUtil.getInstance().getResponse(isJson,
				    operationName, message, false);
			}
			tableName = new ArrayList();
			criteria = new ArrayList();
			criteriaValue = new ArrayList();
			Hashtable customFields = null;
			int rowCount = 0;

			// Collects one JSON row per condition under keys C1..Cn; these keys must match the
			// tokens in the expression and are later passed to the query builder.
			JSONObject allCriRows = new JSONObject();

			// Conditions are numbered from 1, so NOOFCRITERIA=3 reads CONDITION_1 through
			// CONDITION_3 together with their OPERATOR_, VALUEFIELD_ and optional CUSTOMTYPE_
			// properties.
			for (int i = 1; i <= noOfCriteria; i++) {

			    String condition = detailsProp
				    .getProperty("CONDITION_"
					    + (i));
			    String operator = detailsProp
				    .getProperty("OPERATOR_"
					    + (i));
			    String custom = detailsProp
				    .getProperty("CUSTOMTYPE_"
					    + (i));
			    String value = detailsProp
				    .getProperty("VALUEFIELD_"
					    + (i));
			    String table = null;
			    // A condition, operator and value are all mandatory for every numbered condition;
			    // the first incomplete one aborts the whole request, naming its index.
			    if (condition == null
				    || "".equals(condition.trim())
				    || operator == null
				    || "".equals(operator.trim())
				    || value == null
				    || "".equals(value.trim())) {

				String message = I18NUtil
					.getMsg(
						"java.api.organization.mandatoryParam",
						new String[] { "CONDITION_"
							+ i
							+ " or OPERATOR_"
							+ i
							+ " or VALUEFIELD_"
							+ i });
				return PMPAPIUtil.getInstance().getResponse(isJson,
					operationName, message, false);
			    }
			    // The table prefix is chosen as follows. A custom type of resource or account
			    // picks that table and loads its custom-field map. OPERATINGSYSTEM maps to the
			    // resource-system table. LOGINNAME maps to the account table, and anything else
			    // must be one of the standard resource columns.
			    if (custom != null
				    && "resource"
					    .equalsIgnoreCase(custom.trim())) {
				customFields = CustomReportUtils
					.getResourceCustomFields();
				table = "Ptrx_Resource@";
			    } else if (custom != null
				    && "account"
					    .equalsIgnoreCase(custom.trim())) {
				customFields = CustomReportUtils
					.getAccountCustomFields();
				table = "Ptrx_Account@";
			    } else if ("OPERATINGSYSTEM"
				    .equalsIgnoreCase(condition)) {
				table = "Ptrx_ResourceSystem@";
			    } else {
				condition = condition.toUpperCase();
				table = "LOGINNAME"
					.equals(condition) ? "Ptrx_Account@"
					: "Ptrx_Resource@";

				if ("Ptrx_Resource@"
					.equals(table)) {
				    // Without a custom type, a resource-table condition must be one of these six
				    // column names; for example, OWNER is rejected as invalid criteria.
				    String[] defaultConditions = {
					    "RESOURCENAME",
					    "IPADDRESS",
					    "RESOURCEDESC",
					    "DEPARTMENT",
					    "LOCATION",
					    "DOMAINNAME" };
				    if (!ArrayUtils.contains(
					    defaultConditions, condition)) {
					String message = I18NUtil
						.getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria");
					return PMPAPIUtil
						.getInstance()
						.getResponse(
							isJson,
							operationName,
							message, false);
				    }
				}

			    }
			    // Custom fields are referred to by their display value. The entry whose value
			    // matches the condition is found, and the part after the first underscore in its
			    // key gives a column number. That number is used to look up COLUMNNAME_<n>, which
			    // becomes the condition.
			    if (detailsProp
				    .containsKey("CUSTOMTYPE_"
					    + (i))) {
				// A custom label not present in the loaded field map is rejected as invalid
				// criteria.
				if (!customFields.containsValue(condition)) {
				    String message = I18NUtil
					    .getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria");
				    return PMPAPIUtil.getInstance()
					    .getResponse(isJson,
						    operationName, message,
						    false);
				}

				String columnName = null;
				Set<Map.Entry<String, String>> set = customFields
					.entrySet();

				for (Map.Entry<String, String> me : set) {
				    if (me.getValue().equals(condition)) {
					columnName = me.getKey();
					break;
				    }
				}
				String columnNumber = columnName.split("_")[1];
				String column = "COLUMNNAME_" + columnNumber;
				condition = (String) customFields.get(column);

			    }
			    // The condition is stored as table@column; for example, "Ptrx_Resource@IPADDRESS".
			    condition = table + condition;
			    operator = PMPUtils.isValidOperatorValue(operator);

			    // Placeholder "CHOOSE" conditions are left out of the criteria lists, but they
			    // still get a C<i> row below.
			    if (condition != null
				    && !"CHOOSE".equals(condition
					    .toUpperCase()) && value != null) {
				tableName.add(condition);
				criteria.add(operator);
				// A non-numeric value for a long-typed custom column is blanked. The blank value
				// is the one stored in both the criteria lists and the JSON row.
				if ((condition
					.startsWith("Ptrx_Resource@COLUMN_LONG") || condition
					.startsWith("Ptrx_Account@COLUMN_LONG"))
					&& !MSPUtil.isNumeric(value)) {
				    value = "";
				}
				criteriaValue.add(value);
			    }

			    JSONObject criRow = new JSONObject();
			    criRow.put("label", condition);
			    criRow.put("criteria", operator);
			    criRow.put("criteriaValue", value);

			    allCriRows.put("C" + i, criRow);
			}

			Set<String> givenCondition = allCriRows.keySet();
			Set<String> conditionsFoundInCriExp = new HashSet<String>();

			// Matches only the tokens C1 to C50, after upper-casing. Condition rows numbered above
			// 50 can never be matched, so the set comparison below rejects them.
			String regexForCriteriaNum = "^C([1-9]|[1-4][0-9]|50)$";
			Pattern patternForCriteriaNum = Pattern
				.compile(regexForCriteriaNum);
			// The expression is split on single spaces, so a condition token must be separated by
			// spaces to be recognised; for example, "C1 AND C2" yields the tokens C1 and C2.
			String[] detailedArray = criteriaExpression
				.toUpperCase().split(" ", -1);
			for (String criteriaElement : detailedArray) {
			    Matcher matcherForCriteriaNum = patternForCriteriaNum
				    .matcher(criteriaElement);
			    if (matcherForCriteriaNum.matches()) {
				// Each condition may appear only once; for example, "C1 OR C1" is rejected.
				if (conditionsFoundInCriExp
					.contains(criteriaElement)) {
				    return PMPAPIUtil
					    .getInstance()
					    .getResponse(
						    true,
						    operationName,
						    I18NUtil.getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria"),
						    false);
				}
				conditionsFoundInCriExp
					.add(criteriaElement);
			    }
			}
			// Parentheses are added only after the token scan, so they do not affect matching; the
			// wrapped form is what is persisted and handed to the query builder.
			criteriaExpression = "( " + criteriaExpression + " )";

			// The conditions defined and the conditions referenced must be exactly the same set.
			// For example, with NOOFCRITERIA=2, "C1 AND C2" passes, while "C1" alone or "C1 AND
			// C3" is rejected.
			if (givenCondition.isEmpty()
				|| conditionsFoundInCriExp.isEmpty()) {

			    return PMPAPIUtil
				    .getInstance()
				    .getResponse(
					    true,
					    operationName,
					    I18NUtil.getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria"),
					    false);
			} else if (!givenCondition.equals(
				conditionsFoundInCriExp)) {
			    return PMPAPIUtil
				    .getInstance()
				    .getResponse(
					    true,
					    operationName,
					    I18NUtil.getMsg("jsp.personal.CustomizeWebAccounts.Invalid_Criteria"),
					    false);
			}

			// This catches the case where every condition was skipped, such as NOOFCRITERIA=0 or
			// only CHOOSE placeholders, and reports an input-format error.
			if (tableName.isEmpty()
				|| criteria.isEmpty()) {
			    return PMPAPIUtil
				    .getInstance()
				    .getResponse(
					    true,
					    operationName,
					    PMPAPIConstants.INPUT_FORMAT_ERROR,
					    false);
			}
			// The query is built from the wrapped expression and the C-keyed rows, and is stored
			// together with the criteria lists.
			criteriaQuery = ResourceGroupDBUtil
				.getDynamicGroupCriteria(
					criteriaExpression, allCriRows);
		    }

		    // here we will decide whether to create static resource group
		    // or dynamic group,
		    long groupTypeId;
		    long groupId;
		    // For dynamic groups, the group row is created first because its returned id is needed
		    // to store the serialized criteria; static groups store only the row.
		    if (isDynamicGroup) {
			groupTypeId = ResourceGroupConstants.DYNAMIC_GROUP_TYPE;
			groupId = PersistenceHandler.addGroup(groupName,
				groupDesc, policy, userId, parentId, level,
				groupTypeId);
			PersistenceHandler.addGroupByCriteriaSerialized(
				groupId, tableName, criteria,
				criteriaValue, criteriaExpression,
				criteriaQuery);
		    } else {
			groupTypeId = ResourceGroupConstants.STATIC_GROUP_TYPE;
			groupId = PersistenceHandler.addGroup(groupName,
				groupDesc, policy, userId, parentId, level,
				groupTypeId);
		    }

		    // The creation is audited after persistence, under the resource-group-added action
		    // with the refined client type.
		    PersistenceHandler.resourceAudit(
			    groupName
				    + I18NUserUtil
					    .getMsg("java.AddGroupByCriteria._Group_Name"),
			    I18NUtil.getMsg("java.AddAccountAction.NA"),
			    userName, ipAddress,
			    AuditConstants.resourceGroupAdded,
			    "REASON_TBC", null, null,
			    MSPUtil.getAuditTableName() ,clientType, null	);		    
		    
	            // The helpdesk flag is applied with the new group id, so this step must follow
	            // addGroup.
	            HelpDeskUtil.updateResGroupHelpDeskDisable(groupId,noHelpDeskRetrieval,false,false,
	                                                        userName,ipAddress);
		    // In a multi-tenant setup with an organisation bound to the current thread, the same
		    // group definition is copied to client databases. For static groups the criteria
		    // arguments are null.
		    if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			MSPReplicator
				.getInstance()
				.addResourceGroupInClients(groupName, groupDesc,
					policy, userId, parentId, level,
					groupTypeId, tableName, criteria,
					criteriaValue, criteriaExpression,
					criteriaQuery);
		    }
		    String message = I18NUserUtil
			    .getMsg(
				    "java.AddUserGroup.Group__sysName_has_been",
				    groupName);
		    // A positive id is returned under resourceGroupId in a JSON response; otherwise the
		    // success message is returned through the generic response builder with success set to
		    // true.
		    Map outputDataHash = new LinkedHashMap();
		    if (groupId > 0) {
			outputDataHash.put(
				"resourceGroupId", groupId);
			return PMPAPIJSONUtil.getInstance()
				.getJSONResponse(operationName,
					outputDataHash, null, message);
		    } else {
			return PMPAPIUtil.getInstance().getResponse(isJson,
				operationName, message, true);
		    }
		} catch (Exception e) {
		    logger.log(Level.FINER, e.getMessage(), e);
		    return PMPAPIUtil.getInstance().getResponse(true,
			    operationName,
			    I18NUserUtil
				    .getMsg("resourceGroup.createupdate.fail", "."),
			    false);
		}
	    } else {
		// The access-forbidden attempt is written to the user audit before the not-permitted
		// response is returned.
		String message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
			+ I18NUserUtil
			    .getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		PersistenceHandler
			.userAudit(
				I18NUserUtil
					.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
				userName,
				ipAddress,
				AuditConstants.accessForbidden,
				I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
				null, MSPUtil.getAuditTableName() ,clientType);

		return PMPAPIUtil.getInstance().getResponse(isJson,
			operationName, message, false);

	    }

	} else {

	    return PMPAPIUtil
		    .getInstance()
		    .getResponse(
			    true,
			    operationName,
			    I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"),
			    false);
	}

    }

    /**
     * Retrieves the Resource Group ID of a given Resource Group
     *
     * @return the ResourceGroupId of the mentioned ResourceGroup
     */
    @GET
    @Path("/getResourceGroupId")
    public String getResourceGroupId(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {

        // Looks up a group by name and owner, and returns its id only if the caller has at least
        // read-only access to that group.
        String operationName = "GET RESOURCE GROUP ID";
        String requestUrl = "";
        Properties detailsProp = new Properties();
        Long ownerId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ownerName = PMPUtils.getUserName(ownerId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        // Both inputs come from request parameters rather than from INPUT_DATA; USERID identifies
        // the group owner used in the lookup.
        String resourceGroupName = request.getParameter("RESOURCEGROUPNAME");
        String userId = request.getParameter("USERID");
        boolean isJson = false;
        Long loggedinuserid = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        if("json".equals(outputFormat.trim())){
                isJson = true;
        }
        String message = I18N.getMsg("java.PMPAPIConstants.Fetchresourcegroupid_success");
        // Each input is validated separately so that the error names the field that is missing or
        // invalid.
        if(!MSPUtil.isValid(resourceGroupName)){

            message = I18N.getMsg("java.PMPAPI.InvalidResGrpName");
            return PMPAPIUtil.getInstance().getResponse(true, operationName,
                                message, false);

        }
        if(!MSPUtil.isValid(userId)){
            message = I18N.getMsg("java.PMPAPI.InvalidUserId");
                return PMPAPIUtil.getInstance().getResponse(true,
            		     operationName, message, false);
        }
        try{
            Map outputDataHash = new LinkedHashMap();
            // A non-numeric USERID makes parseLong throw, which is caught below and reported as a
            // fetch failure.
            Long resourceGroupId = MSPUtil.getResourceGroupId(resourceGroupName, Long.parseLong(userId));
            if (resourceGroupId != null) {
                 // The owner's group is then checked against the caller's own access. A group the
                 // caller cannot read is reported as resource-group-name-not-found with code
                 // 40003.
                 boolean isResourceGroupAccessible = AuthorizationUtil.isResourceGroupAccessible(loggedinuserid, "readonly", resourceGroupId);
                 if (!isResourceGroupAccessible) {
                     message =  PMPAPIConstants.RESOURCEGROUPNAME_NOT_FOUND;
                     return PMPAPIUtil.getInstance().getResponse(true,
                            operationName, message, false, 40003);
                 }
                 // The id is written under both keys, so clients reading either spelling get the
                 // same value.
                 outputDataHash.put("REOURCEGROUPID", resourceGroupId);
                 outputDataHash.put("RESOURCEGROUPID", resourceGroupId);
                 return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
            }else {
                  message = I18N.getMsg("java.PMPAPIConstants.Fetchresourcegroupid_failure");
                  return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }
         }catch(Exception e)
            {
                message = I18N.getMsg("java.PMPAPIConstants.Fetchresourcegroupid_failure");
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        
    }
        /**
        * Delete the Resource group by finding the resource Group ID.   
        */	   
        @DELETE
        public String deleteResourceGroup(@PathParam("outputformat")String outputFormat) throws PMPAPIException, Exception {
            // Deletes one group given by the RESOURCEGROUPID request parameter, after checking
            // replica mode, existence, the delete role, complete access and default-group
            // protection.
            String operationName = "DELETE RESOURCE GROUP";
            String requestUrl = "";
            Properties detailsProp = new Properties();
            Long ownerId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String ownerName = PMPUtils.getUserName(ownerId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            String resourceGroupId = request.getParameter("RESOURCEGROUPID");
            String auditTableName = MSPUtil.getAuditTableName();
            // Deletion is refused on replicas before any input is examined.
            if (ClientUtil.isSlave() || ClientUtil.isMSSQLSlave()) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName,
                                I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
            }
            boolean isJson = false;
            if ("json".equals(outputFormat.trim())) {
                        isJson = true;
            }
            String message = I18N.getMsg("java.PMPAPI.Delete_ResourceGroup_Success");
            if (!MSPUtil.isValid(resourceGroupId)) {
                 message = I18N.getMsg("java.PMPAPI.InvalidResGrpId");
                 return PMPAPIUtil.getInstance().getResponse(true, operationName,
                                   message, false);
            }
            // The group name is resolved from the id; a null or invalid name means the group does
            // not exist.
            String resourceGroupName = UserSharingUtil.getResourceGroupName(Long.parseLong(resourceGroupId));
            if (!MSPUtil.isValid(resourceGroupName)) {
                 return PMPAPIUtil.getInstance().getResponse(isJson,
                                    operationName, PMPAPIConstants.RESOURCEGROUP_NOT_FOUND, false);
            }
            // Both the ResourceGroup_Delete feature role and complete access to this specific
            // group are required.
            if (PMPUserUtil.isUserWithFeatureRole(ownerId,
                            Roles.FeatureRole.get("ResourceGroup_Delete").roleName)
                            && AuthorizationUtil.isResourceGroupAccessible(ownerId, "complete", Long.parseLong(resourceGroupId))) {
                 Long defGrpId = PersistenceHandler.getDefaultGroupId(ownerId);
                 // The caller's default group is protected by its id, and any group named "Default
                 // Group" is protected by name.
                 if (!resourceGroupId.equals(defGrpId.toString()) && !(resourceGroupName.equals("Default Group"))) {
                        boolean status = true;
                        ArrayList<String> groupIds = new ArrayList<String>();
                        groupIds.add(resourceGroupId);
                        // deleteGroup takes a list, so the single id is wrapped; its boolean
                        // result chooses between the success and failure messages.
                        status = PersistenceHandler.deleteGroup(groupIds, ipAddress,ownerName, true);
                        message = status?message:I18N.getMsg("java.PMPAPI.Delete_ResourceGroup_Failure");
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, status);    
                  } else {
                        return PMPAPIUtil
                                  .getInstance()
                                  .getResponse(
                                            isJson,
                                            operationName,
                                            I18N.getMsg("java.DeleteGroupAction.Delete_operation_is_not_allowed"),
                                            false);
                   }
            } else {
                              // The denial message names the user and the operation category, and
                              // is stored in the resource audit against the group name.
                              message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission",new String[] { ownerName })
                                                                + " "
                                                                + I18NUtil.getMsg("pmp.vct.emp.Operation_performed")
                                                                + " : "
                                                                + I18NUtil.getMsg("java.role.language.category.SHARE_RESOURCES");
                             PersistenceHandler
                                       .resourceAudit(
                                                resourceGroupName,
                                                null,
                                                ownerName,
                                                ipAddress,
                                                AuditConstants.accessForbidden,
                                                message, null,null,auditTableName,3);
                   return PMPAPIUtil.getInstance().getResponse(true, operationName,
                                   PMPAPIConstants.USER_NOT_PERMITTED, false);

            }
        }
       
  
/**
	 * Associates one or more resources with a static resource group.
	 * */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("{groupId}/associateResources") 
	public String associateResourcesToResourceGroup(
			@PathParam("outputformat") String outputFormat,
			@PathParam("groupId") long groupId,
			@FormParam("INPUT_DATA") String inputData)
			throws PMPAPIException, Exception {
		// Adds the resources listed in INPUT_DATA to the static group in the path, and reports
		// per-resource outcomes when the helper returns any.
		String operationName = "ASSOCIATE RESOURCES";
		String requestUrl = "";
		String message = "";
		long[] resourceIdsArray;
		Long userId = Long.parseLong((String) request
				.getAttribute("LOGGEDINUSERID"));
		String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
		JSONObject jsonObj = null;
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave =ClientUtil.isMSSQLSlave();
        // Association is refused on replicas; a missing body is rejected before the role check.
        if (!isSlave && !isMSSQLSlave) {
		if (inputData != null) {
			try {
			    PMPAPIUtil.getInstance();
			    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
			    if(isXssInput){
		    	        return PMPAPIUtil.getInstance().getResponse(true,
		            	PMPAPIConstants.INPUT_FORMAT_ERROR,
		            	AuditConstants.harmfulContentEntered, false);
		    	       }
				jsonObj = new JSONObject(inputData.trim());
			} catch (Exception ex) {
				return PMPAPIUtil.getInstance().getResponse(true,
						PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		
		} else {
			return PMPAPIUtil.getInstance().getResponse(true,
					PMPAPIConstants.INPUT_FORMAT_ERROR,
					PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
				}
		// Adding resources requires the ResourceGroup_Edit feature role.
		if (PMPUserUtil.isUserWithFeatureRole(userId,
				Roles.FeatureRole.get("ResourceGroup_Edit").roleName)) {
			try {
				// The body must have the form {"operation":{"Details":{"RESOURCEIDS":[...]}}}. A
				// missing level or a non-numeric id throws and is reported as an input-format
				// error.
				JSONObject operationObj = jsonObj.getJSONObject("operation");
				JSONObject detailsObj = operationObj.getJSONObject("Details");
				if(!detailsObj.has("RESOURCEIDS")){
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									PMPAPIConstants.INPUT_FORMAT_ERROR,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.provideValidIds"),
									false);
				}
				JSONArray inputJsonArray = detailsObj.getJSONArray("RESOURCEIDS");
				// An empty id list is rejected with the same message as a missing one.
				if (inputJsonArray.length() == 0) {
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									PMPAPIConstants.INPUT_FORMAT_ERROR,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.provideValidIds"),
									false);
				}
				resourceIdsArray = new long[inputJsonArray.length()];
				for (int i = 0; i < inputJsonArray.length(); i++) {
					resourceIdsArray[i] = inputJsonArray.getLong(i);
				}
			} catch (Exception e) {
				return PMPAPIUtil.getInstance().getResponse(
						true,
						PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
			try {
				String resourceGroupName = UserSharingUtil
						.getResourceGroupName(groupId);
				if (resourceGroupName == null) {
					return PMPAPIUtil.getInstance().getResponse(true,
							operationName,
							PMPAPIConstants.RESOURCEGROUP_NOT_FOUND, false);
				}
				// Resources cannot be added by hand to the group named "Default Group" or to a
				// criteria-based group, since criteria groups select their members from their
				// criteria.
				if (("Default Group").equals(resourceGroupName)
						|| PersistenceHandler.isCriteriaGroup(groupId)) {
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									operationName,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.cannot_associate_to_default"),
									false);
				}
				// The group-level check needs read-write access; a denial is written to the
				// resource audit before the not-permitted response is returned.
				boolean isGroupAccessibleByUser = AuthorizationUtil
						.isResourceGroupAccessible(userId, 
								"readwrite", groupId);
				if (!isGroupAccessibleByUser) {
					 message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission",new String[] { userName });
					 PersistenceHandler.resourceAudit(
								 resourceGroupName,
								 null,
								 userName,
								 ipAddress,
								 AuditConstants.accessForbidden,
								 message,
								 null, null, MSPUtil.getAuditTableName(), 3);
					
					return PMPAPIUtil.getInstance().getResponse(true,
					operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
				}
				boolean isSuccess = false;
				// The helper reports isSuccess, validCount (the number of ids actually handled)
				// and a messages object holding per-resource details.
				JSONObject result = PMPAPIUtils.associateResourcesToGroup(
						resourceIdsArray, groupId, userId,ipAddress, request);
				isSuccess = result.getBoolean("isSuccess");
				JSONObject messages = result.getJSONObject("messages");
				// An empty messages object is treated as an overall failure, and the generic
				// add-error response is returned below.
				if (messages.length() > 0) {
					JSONObject resultObj;
					if (isSuccess) {
						int successCount = result.getInt("validCount");
						// Example: five ids requested with validCount 3 gives the partial-result
						// message; validCount 5 gives the full-success message naming the group.
						String resultMessage = successCount < resourceIdsArray.length ? 
										I18NUserUtil.getMsg("java.restapi.resourceGroups.associateGroups_partialResult")
										: I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully",
												resourceGroupName);	
						resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", resultMessage );
					}
					else{
						 resultObj = PMPAPIJSONUtil
									.getInstance()					
									.getResultElement(operationName,"Failed",
											I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource"));	                
					}
					// The per-resource messages are attached under Details before the result is
					// wrapped in the operation envelope.
					resultObj.put("Details", messages);
					JSONObject finalObj = PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);					
					return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
				}
				return PMPAPIUtil
						.getInstance()
						.getResponse(
								true,
								operationName,
								I18NUserUtil
										.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource"),
								false);
			} catch (Exception e) {
				logger.log(Level.FINER, e.getMessage(), e);
				return PMPAPIUtil
						.getInstance()
						.getResponse(
								true,
								operationName,
								I18NUserUtil
										.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource"), false);
			}

		} else {
			// Callers without the edit role are recorded in the user audit as access-forbidden.
			message = PMPAPIConstants.USER_NOT_PERMITTED
					+ " - "
					+ I18NUserUtil
							.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			PersistenceHandler
					.userAudit(
							I18NUserUtil
									.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							userName,
							ipAddress,
							AuditConstants.accessForbidden,
							I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			return PMPAPIUtil.getInstance().getResponse(true, operationName,
					message, false);
		}
		} else {

	    return PMPAPIUtil
		    .getInstance()
		    .getResponse(
			    true,
			    operationName,
			    I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"),
			    false);
	}
	}
	
	
	/**
	 * Disassociates one or more resources from a static resource group.
	 * */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("{groupId}/disassociateResources") 
	public String disassociateResourcesFromResourceGroup(
			@PathParam("outputformat") String outputFormat,
			@PathParam("groupId") long groupId,
			@FormParam("INPUT_DATA") String inputData)
			throws PMPAPIException, Exception {
		// Removes the listed resources from the static group in the path; it follows the same
		// steps and response shape as association.
		String operationName = "DISASSOCIATE RESOURCES";
		String requestUrl = "";
		String message = "";
		long[] resourceIdsArray;
		Long userId = Long.parseLong((String) request
				.getAttribute("LOGGEDINUSERID"));
		String ipAddress = ClientUtil.getRemoteHost(request);
		String userName = PMPUtils.getUserName(userId);
		JSONObject jsonObj = null;
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave =ClientUtil.isMSSQLSlave();
        // Removal is refused on replicas, and a missing body is rejected before the role check.
        if (!isSlave && !isMSSQLSlave) {
		if (inputData != null) {
			try {
			    PMPAPIUtil.getInstance();
			    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
			    if(isXssInput){
		    	        return PMPAPIUtil.getInstance().getResponse(true,
		            	PMPAPIConstants.INPUT_FORMAT_ERROR,
		            	AuditConstants.harmfulContentEntered, false);
		    	       }
				jsonObj = new JSONObject(inputData.trim());
			} catch (Exception ex) {
				return PMPAPIUtil.getInstance().getResponse(true,
						PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		} else {
				return PMPAPIUtil.getInstance().getResponse(true,
					PMPAPIConstants.INPUT_FORMAT_ERROR,
					PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
		}
		// Removing resources requires the same ResourceGroup_Edit feature role as adding them.
		if (PMPUserUtil.isUserWithFeatureRole(userId,
				Roles.FeatureRole.get("ResourceGroup_Edit").roleName)) {
			try {
				// The expected body shape is the same as for association. Parse or shape errors
				// here report INPUT_FORMAT_ERROR as the message, with the operation name as the
				// label.
				JSONObject operationObj= jsonObj.getJSONObject("operation");
				JSONObject detailsObj = operationObj.getJSONObject("Details");
				if(!detailsObj.has("RESOURCEIDS")){
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									PMPAPIConstants.INPUT_FORMAT_ERROR,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.provideValidIds"),
									false);
				}
				JSONArray inputJsonArray = detailsObj.getJSONArray("RESOURCEIDS");
				if (inputJsonArray.length() == 0) {
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									PMPAPIConstants.INPUT_FORMAT_ERROR,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.provideValidIds"),
									false);
				}
				resourceIdsArray = new long[inputJsonArray.length()];
				for (int i = 0; i < inputJsonArray.length(); i++) {
					resourceIdsArray[i] = inputJsonArray.getLong(i);
				}
			} catch (Exception e) {
				return PMPAPIUtil.getInstance().getResponse(true,
			    	operationName, PMPAPIConstants.INPUT_FORMAT_ERROR, false);
			}
			try {
				String resourceGroupName = UserSharingUtil
						.getResourceGroupName(groupId);
				if (resourceGroupName == null) {
					return PMPAPIUtil.getInstance().getResponse(true,
							operationName,
							PMPAPIConstants.RESOURCEGROUP_NOT_FOUND, false);
				}
				// Unlike association, the name is trimmed before the comparison, so "Default Group
				// " with trailing spaces is also protected.
				if (("Default Group").equals(resourceGroupName.trim()) || 
								PersistenceHandler.isCriteriaGroup(groupId)) {
					return PMPAPIUtil
							.getInstance()
							.getResponse(
									true,
									operationName,
									I18NUserUtil
											.getMsg("java.restapi.resourceGroups.cannot_disassociate_from_default"),
									false);
				}
				// Read-write access to the group is required, and a denial is audited before the
				// not-permitted response is returned.
				boolean isGroupAccessibleByUser = AuthorizationUtil
						.isResourceGroupAccessible(userId, 
								"readwrite", groupId);
				if (!isGroupAccessibleByUser) {
					message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission",new String[] { userName });
					PersistenceHandler.resourceAudit(
								 resourceGroupName,
								 null,
								 userName,
								 ipAddress,
								 AuditConstants.accessForbidden,
								 message,
								 null, null, MSPUtil.getAuditTableName(), 3);
					
					return PMPAPIUtil.getInstance().getResponse(true,
					operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
				}
				// Returns the same isSuccess, validCount and messages structure as the association
				// helper.
				JSONObject result = PMPAPIUtils.disassociateResourcesFromGroup(
						resourceIdsArray, groupId, userId,ipAddress, request);
				boolean isSuccess = result.getBoolean("isSuccess");
				JSONObject messages = result.getJSONObject("messages");
				if (messages.length() > 0) {
					JSONObject resultObj;
					if (isSuccess) {
						int successCount = result.getInt("validCount");
						// A validCount below the number of requested ids selects the
						// partial-result message; otherwise the removed-successfully message names
						// the group.
						String resultMessage = successCount < resourceIdsArray.length ? 
								I18NUserUtil.getMsg("java.restapi.resourceGroups.disassociateGroups_partialResult")
								: I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceRemovedFromResourceGroupSuccessfully",
										resourceGroupName);
						resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", resultMessage);
					}
					else{
						resultObj = PMPAPIJSONUtil
								.getInstance()					
								.getResultElement(operationName,"Failed",
									I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource"));	                
					}
					resultObj.put("Details", messages);
					JSONObject finalObj = PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);					
					return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
				}
				return PMPAPIUtil
						.getInstance()
						.getResponse(
								true,
								operationName,
								I18NUserUtil
										.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource"),
								false);
			} catch (Exception e) {
				logger.log(Level.FINER, e.getMessage(), e);
				return PMPAPIUtil
						.getInstance()
						.getResponse(
								true,
								operationName,
								I18NUserUtil
										.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource"), false);
			}

		} else {
			// Callers lacking the edit role get an access-forbidden entry in the user audit.
			message = PMPAPIConstants.USER_NOT_PERMITTED
					+ " - "
					+ I18NUserUtil
							.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			PersistenceHandler
					.userAudit(
							I18NUserUtil
									.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							userName,
							ipAddress,
							AuditConstants.accessForbidden,
							I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			return PMPAPIUtil.getInstance().getResponse(true, operationName,
					message, false);
		}
		} else {

	    return PMPAPIUtil
		    .getInstance()
		    .getResponse(
			    true,
			    operationName,
			    I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"),
			    false);
	}
	}

	
	/**
     * Fetch all Resource Groups
     * 
     * @param outputFormat
     * @param inputData
     * @return
     * @throws Exception
     */
    @GET
    public Response fetchAllResourceGroups(@PathParam("outputformat") String outputFormat,
            @QueryParam("INPUT_DATA") String inputData) throws Exception {
        // Lists the caller's resource groups. Common checks and the query are delegated to shared
        // helpers, and HTTP statuses are chosen from the outcome.
        String operationName = "GET_RESOURCE_GROUPS";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String message = I18NUtil.getMsg("java.PMPAPIConstants.Failed_fetch_resourcegroup");
        String requestUrl = "fetchAllResourceGroups";
        boolean status = false;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        JSONObject requestParams = new JSONObject();
        try {
            // These keys form the contract with preValidationChecks and the fetch helper, which
            // receives the same object as a map.
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("inputData", inputData);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("clientType", PMPAPIUtil.getClientType(request));
            requestParams.put("featureRoleName", "ResourceGroup");
            // Unlike the write operations, listing is explicitly allowed on replica servers.
            requestParams.put("isOperationAllowedInSlave", true);
            // A failed pre-check result is turned directly into the response, with its own status
            // and message.
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            Map outputDataHash = PMPAPIUtils.fetchAllResourceGroupsOfUser(requestParams.toMap());
            // A helper result marked Failed is returned with HTTP 200, and its statusCode is used
            // as the API status code.
            if("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) {
            	String output = PMPAPIUtil.getInstance().getResponse(
                        true, operationName, (String)outputDataHash.get("message"), false, (int)outputDataHash.get("statusCode"));
                return Response.status(Response.Status.OK).entity(output).build();
            }
            if (outputDataHash != null) {
                // An errorCode in the helper result also produces an error body with HTTP 200.
                if (outputDataHash.containsKey("errorCode")) {
                    String output = PMPAPIUtil.getInstance().getResponse(
                            true, operationName, (String)outputDataHash.get("message"), false, (int)outputDataHash.get("errorCode"));
                    return Response.status(Response.Status.OK).entity(output).build();
                }
                // Successful results are serialized with the resource-group success message and
                // status code 20000.
                String output = PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(
                        operationName, outputDataHash, requestUrl, PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE, false, 20000);
                return Response.status(Response.Status.OK).entity(output).build();
            } else {
                String output = PMPAPIUtil.getInstance().getResponse(
                        true, operationName, message, false, 40012);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
        } catch (Exception exception) {
            // Unexpected exceptions produce HTTP 500 with API code 50000 and the generic
            // fetch-failure message.
            logger.log(Level.FINER, message, exception);
            String output = PMPAPIUtil.getInstance().getResponse(
                    true, operationName, message, status, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }

    }
    
    /**
     * Share Resource Groups with Users and User Groups.
     * 
     * @param outputFormat
     * @param inputData
     * @return
     * @throws Exception
     */
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/share")
    public Response shareResourceGroups(@PathParam("outputformat") String outputFormat,
                    @FormParam("INPUT_DATA") String inputData) throws Exception {
    	 // Shares resource groups with users or user groups as described in INPUT_DATA; validation
    	 // and the sharing itself are done by shared helpers.
    	 String operationName = "SHARE_RESOURCEGROUP(S)";
         String message = PMPAPIConstants.SHARE_RESOURCEGROUPS_FAILURE_MESSAGE;
         try {
    	JSONObject requestParams = new JSONObject();
		Long loggedInUserId = Long.parseLong( (String) request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        int client = PMPAPIUtil.getClientType(request);
        int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
        
        requestParams.put("LOGGEDINUSERID", loggedInUserId);
        requestParams.put("loggedInUserName", loggedInUserName);
        requestParams.put("ipAddress", ipAddress);
        requestParams.put("clientType", clientType);
        requestParams.put("inputData", inputData);
        // INPUT_DATA is mandatory here, so the pre-check rejects an empty body before any role is
        // tested.
        requestParams.put("isInputDataMandatory", true);
        requestParams.put("featureRoleName", "ResourceGroup");
        
        JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
        if(!result.getBoolean("status")){
        	return JSONOutputUtils.getResponse(result, operationName);
        }

    	// The caller needs at least one of the two share roles, with users or with user groups.
    	// Which targets each role permits is left to the sharing helper.
    	JSONObject userRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName);
    	JSONObject userGroupRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName);
    	
    	// When both role checks fail, the user-group check result is the one returned to the
    	// client.
    	if(!userRoleCheck.getBoolean("status") && !userGroupRoleCheck.getBoolean("status")){
    		return JSONOutputUtils.getResponse(userGroupRoleCheck, operationName);
    	}
    	
    	// The same request parameters used for the pre-check are passed on, and the helper's
    	// result object is formatted as the response.
    	result = PMPAPIResourceGroupUtil.shareResourceGroups(requestParams);
    	return JSONOutputUtils.getResponse(result, operationName);
    	
    } catch (Exception exception) {
        // Any exception, including a missing or non-numeric caller id, gives HTTP 500 with code
        // 50000 and the share-failure message.
        logger.log(Level.FINER, "Exception occurred in sharing resource Groups: ", exception);
        String output = PMPAPIUtil.getInstance().getResponse(
                true, operationName, message, false, 50000);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
    }
  }

}
