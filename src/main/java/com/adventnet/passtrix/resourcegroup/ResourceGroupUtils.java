/*
 * Builds the JSON view data for the resource group add and edit pages and for the dynamic group
 * criteria form, and validates dynamic group criteria expressions. Request-based entry points read
 * parameters, resolve the user id and delegate to overloads that take plain values. Those
 * overloads collect password rules, access policies, labels, operators and limits from other
 * utilities. An ownership check decides whether existing group data or criteria are returned;
 * otherwise an "errorMes" key is set. Expression checks first normalize the text with
 * makeCriteriaExpOrganized, then check token order and brackets with a stack; a separate recursive
 * scan requires one kind of operator per bracket level.
 */
package com.adventnet.passtrix.resourcegroup;

import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.google.common.primitives.Longs;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Utility class for accessing APIs from ResourceGroupDBUtil class
 *
 */
public class ResourceGroupUtils {
    /**
     * Static logger, the only field; the class holds no other shared state.
     */
    private static Logger log = Logger.getLogger(ResourceGroupUtils.class.getName());

	/**
	* Method to fetch common data for resource group creation page like Resource Level password rules, access policies....  
	* 
	* @param request resource group type is fetched from subclass of {@link javax.servlet.http.HttpServletRequest}
	* @return view data for the resource group creation page
	*/
	public static JSONObject getCommonAddResourceGroupData(HttpServletRequest request) throws Exception{
     /* Keys added on top of getCommonAddResourceGroupData(String):
           isOprEdit : false,
           isGlobalTree,
           parentId,
           isParentGroupEditAllow : true,
           isGrantShare,
           parentNameForGroupId
       */
        String resGrpType = request.getParameter("resGrpType");
		// The String overload supplies the base keys, and the lines below add or overwrite
		// page-specific ones. If that overload failed, its "errorMes" stays in the result
		// alongside these keys.
		JSONObject viewDataJSON = getCommonAddResourceGroupData(resGrpType);
		viewDataJSON.put("isOprEdit", false);
		String parentId = request.getParameter("parentId");
		boolean isParentId = parentId != null;
		viewDataJSON.put("isGlobalTree",PMPUtils.isSettingEnabled("GLOBALTREE"));
		// A missing parentId or the value "-100001" is sent as 0; any other value is passed
		// through as the raw request string.
		viewDataJSON.put("parentId", isParentId ? ("-100001".equals(parentId) ? 0 : parentId) : 0);
		viewDataJSON.put("isParentGroupEditAllow", true);
        // isGrantShare is true only when GLOBALTREE is off and SHARING_INHERIT is on.
        viewDataJSON.put("isGrantShare",!(PMPUtils.isSettingEnabled("GLOBALTREE")) && (PMPUtils.isSettingEnabled("SHARING_INHERIT")));
		// Any parentId that is present is parsed as a long, so a non-numeric value throws
		// NumberFormatException out of this method.
		viewDataJSON.put("parentNameForGroupId",  isParentId ? PMPUtils.getGroupName(Long.parseLong(parentId)) : "" );
        return viewDataJSON;
	}


	/**
	* Method to fetch common data for resource group updation page like, resource details(password policy....) 
	* 
	* @param request resource group id is fetched from subclass of {@link javax.servlet.http.HttpServletRequest}
	* @return view data for the resource group edit page
	* @throws Exception If operation fails
	*/

	public static JSONObject getCommonAddResourceGroupDataForEdit(HttpServletRequest request) throws Exception{
		 /* Keys added on top of getCommonAddResourceGroupData(String):
           isOprEdit : true,
           isGlobalTree,
           isParentGroupEditAllow,
           isGrantShare,
           oldResGrpData : object (only for an owned group),
           errorMes : "invalid group" (otherwise)
       */
		String resGrpType = request.getParameter("resGrpType");
		// resGrpID is required: it is parsed below, and a missing or non-numeric value throws
		// NumberFormatException.
		JSONObject viewDataJSON = getCommonAddResourceGroupData(resGrpType);
		String grpID = request.getParameter("resGrpID");
		viewDataJSON.put("isOprEdit", true);
		Long userId = PersistenceHandler.getUserId(request);
		viewDataJSON.put("isGlobalTree",PMPUtils.isSettingEnabled("GLOBALTREE"));
		// True only when the owner id stored for the group equals the requesting user's id.
		viewDataJSON.put("isParentGroupEditAllow", (PMPUtils.getGroupOwnerID(Long.parseLong(grpID))).equals(userId));
        viewDataJSON.put("isGrantShare",!(PMPUtils.isSettingEnabled("GLOBALTREE")) && (PMPUtils.isSettingEnabled("SHARING_INHERIT")));
        // Ownership means the group is among the user's manageable group ids. Only then is the
        // group's current data attached; otherwise the page gets "errorMes" and no old data.
        if(checkOwnershipOfResourceGroup(userId, Long.valueOf(grpID))){
        	viewDataJSON.put("oldResGrpData", getResGroupData(grpID));
        } else {
        	viewDataJSON.put("errorMes", "invalid group");
        }
		return viewDataJSON;
	}

	/**
	 * Reads the criteria expression, the criteria rows and an optional group id from the request,
	 * resolves the user, and leaves the search itself to ResourceGroupDBUtil.
	 */
	public static JSONObject getDynamicGroupSearchResult(HttpServletRequest request) throws Exception {
		/**
		 * Accepted Request parameters
		 * 
		 * criExp - Criteria Expression related to the dynamic resource group c1 AND c2(Example),
		 * criRows - Criteria rows related to the dynamic resource group
		 * resGrpID - Resource Group ID (optional)
		 *
		 ***/
		
        String criRow = request.getParameter("criExp");/*Criteria Expression related to the dynamic resource group c1 AND c2(Example)*/
		// criRows must hold JSON object text; otherwise org.json throws, and the exception leaves
		// this method.
		JSONObject criteriaRows = new JSONObject(request.getParameter("criRows"));/* Criteria rows related to the dynamic resource group*/
		// An absent resGrpID is passed on as null, as is done when a new group is searched before
		// it is saved.
		Long groupID = request.getParameter("resGrpID") == null ? null : Long.valueOf(request.getParameter("resGrpID"));
		Long userId = PersistenceHandler.getUserId(request);
		return ResourceGroupDBUtil.getDynamicGroupSearchResult(criRow, criteriaRows, groupID, userId);
	}

	/**
	 * Every exception inside the try is caught, so callers always get a JSONObject back. All keys
	 * are put only after every lookup has succeeded, so a failing lookup leaves only "errorMes" in
	 * the result.
	 */
	public static JSONObject getCommonAddResourceGroupData(String resGrpType) throws DataAccessException{
		/* Keys:
	           ruleNameAndDefaultRuleNameCheckbox : [ object, object ],
	           isSlave,
	           defaultPasswordRule,
	           isHelpDeskConf,
	           isEditionRolesSupported,
	           accessPolicyLS : [ object, object ],
	           selectedAccessPolicy : "-1",
	           isDynamicResGroup,
	           isStaticResGroup
	       */
	
        JSONObject addGroupJSON = new JSONObject();
		try{
			HashMap<Long, String> allAccesspolicy = AccessPolicyUtil.getAllActiveAccessPolicy();
			ArrayList<JSONObject> ruleNameAndDefaultRuleNameCheckbox = new ArrayList<JSONObject>();
	        ArrayList<JSONObject> accessPolicyLS =  new ArrayList<JSONObject>();
			ArrayList<String> ruleName =  SortUtil.sortArrayList(PersistenceHandler.getCustomRuleName());
			String defaultRule = PersistenceHandler.getDefaultRule();
			boolean isHelpDeskConf = HelpDeskUtil.isHelpDeskIntegrateConfigured();
			boolean isEditionRolesSupported = Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported();
	        boolean isDynamicResGroup = false,isStaticResGroup =false;
	        
	        // Placeholder entry with policyID "-1" heads the list. It matches selectedAccessPolicy
	        // "-1" below, so the placeholder is the preselected option.
	        JSONObject noAccessPolicy = new JSONObject();
	        noAccessPolicy.put("policyID", "-1");
	        noAccessPolicy.put("policyName", I18NUtil.getMsg("jsp.admin.mailserver.mailserversettings.Select"));
	        accessPolicyLS.add(noAccessPolicy);
	        // Policies are appended in the HashMap's key iteration order, not sorted by name.
	        allAccesspolicy.keySet().stream().forEach(policyId ->{
	        	JSONObject accessPolicy = new JSONObject();
	        	accessPolicy.put("policyID", policyId);
	        	accessPolicy.put("policyName", allAccesspolicy.get(policyId));
	        	accessPolicyLS.add(accessPolicy);
	        });
			// Rule names were already sorted by SortUtil, and each becomes an object with a single
			// "rulename" key. The default rule is sent separately under "defaultPasswordRule".
			ruleName.stream().forEach(rule -> {
				JSONObject defaultRuleNameCheckboxLooper = new JSONObject();
				defaultRuleNameCheckboxLooper.put("rulename", rule);
				ruleNameAndDefaultRuleNameCheckbox.add(defaultRuleNameCheckboxLooper);
			});
	        
			// Any other resGrpType, including null, leaves both flags false. Calling equals on the
			// constant keeps a null type from throwing.
			if("dynamic".equals(resGrpType)) {
	            isDynamicResGroup = true;
	         }else if("static".equals(resGrpType)){
	            isStaticResGroup = true;
	         }
	         
			addGroupJSON.put("ruleNameAndDefaultRuleNameCheckbox", ruleNameAndDefaultRuleNameCheckbox);
			// Either slave check is enough to mark the page as running on a slave.
			addGroupJSON.put("isSlave",ClientUtil.isSlave() || ClientUtil.isMSSQLSlave);
			addGroupJSON.put("defaultPasswordRule", defaultRule);
			addGroupJSON.put("isHelpDeskConf", isHelpDeskConf);
			addGroupJSON.put("isEditionRolesSupported", isEditionRolesSupported);
			addGroupJSON.put("accessPolicyLS",accessPolicyLS);
			addGroupJSON.put("selectedAccessPolicy", "-1");
			addGroupJSON.put("isDynamicResGroup", isDynamicResGroup);
			addGroupJSON.put("isStaticResGroup", isStaticResGroup);
		    
	        	}catch(Exception exception){
			addGroupJSON.put("errorMes", "error in passing parameters");
			log.log(Level.INFO,exception.getMessage(),exception);
		}
		return addGroupJSON;
	}
	
	/**
	 * Only operation "edit" enables edit mode; an absent or different value means add.
	 */
	public static JSONObject getDynamicGroupData(HttpServletRequest request) {
		/* Keys:
		    isOprEdit,
		    resGrpID,
		    labelsJSONArray : [ object, object ],
		    conditionedLabels : object,
		    operatorsJSONArray : [ object, object ],
		    ownedAndFullAccessDynamicResGroup : [ object, object ],
		    isSlave,
		    onSuccessFunc,
		    isFeatureDynamicResGrp : true,
		    maxNumOfLevel,
		    maxNumOfConditions,
		    oldCriteria : object (edit only),
		    errorMes
		*/
		
		boolean isOprEdit = request.getParameter("operation") != null ? ("edit".equals(request.getParameter("operation"))) : false;
		// This parse is outside any try, so a missing or non-numeric resGrpID throws
		// NumberFormatException to the caller.
		long resGrpID = Long.parseLong(request.getParameter("resGrpID"));
		Long userId = PersistenceHandler.getUserId(request);
		return getDynamicGroupData(userId, resGrpID, isOprEdit);
	}
	
	public static JSONObject getDynamicGroupData(Long userId, long resGroupId, boolean isOprEdit) {
		JSONObject addDynamicCriteriaFormJSON = new JSONObject();
		try {
			// The current group is removed from the manageable ids. This keeps it out of the list
			// of dynamic groups that its criteria can refer to. Long.valueOf makes remove act on
			// the element value rather than on a list index.
			ArrayList<Long> grpIdLs = NestedGroupUtils.getManageGroupIds(userId);
			grpIdLs.remove(Long.valueOf(resGroupId));
			// Guava's Longs.toArray turns the list into the primitive long[] that the DB lookup
			// takes.
			long[] grpIds = Longs.toArray(grpIdLs);
			// The order of this array is the order in which the operators appear in the form.
			String [] operatorsNeeded = {"CONTAINS","NOT_CONTAINS","EQUAL",
					"NOT_EQUAL","STARTS_WITH","ENDS_WITH"};
			HashMap<String,JSONObject> ConditionalLabels = getConditionalFieldsAndItsRegex();
			LinkedHashMap<String,String> DynamicResourceGroupLabelsJSON = getDisplayNameOfCriteriaGroupLabelNames();
			ArrayList<JSONObject> allLabelsOfDynamicGroup= getValueAndDisplayNamesForLabels(DynamicResourceGroupLabelsJSON);
			ArrayList<JSONObject> ownedAndFullAccessDynamicResGroup = ResourceGroupDBUtil.getDynamicResourceGroupNamesAndIds(grpIds);
			ArrayList<JSONObject> allOperatorsOfDynamicGroup = getValueAndDisplayNamesForOperators(operatorsNeeded);
			int maxNumOfConditions = 20;
			int maxNumOfLevel= 2;
			/**
			 * Level and condition limits are read from system properties.
			 */
			try {
				// If the property is unset, the default "3" gives a level of 3, which the rule
				// below reduces to 2. Worked values: "5" gives 4, "6" gives 2, "2" gives 2. For
				// conditions, "150" and "0" both give 20. A non-numeric value throws
				// NumberFormatException and lands in the catch.
				maxNumOfLevel = Integer.valueOf(PasstrixliteUtil.getSystemProperty("max.dynamic.criteria.level", "3"));
				maxNumOfConditions = Integer.valueOf(PasstrixliteUtil.getSystemProperty("max.dynamic.criteria.conditions", "20"));
				/** A configured level of 3 to 5 is reduced by one; any other value gives 2.
				 *  Conditions must be within 1 to 100, otherwise 20 is used.
				 */		
				maxNumOfLevel = maxNumOfLevel <= 5 && maxNumOfLevel > 2 ? maxNumOfLevel - 1 : 2;
				maxNumOfConditions = maxNumOfConditions>= 1 && maxNumOfConditions<=100 ? maxNumOfConditions : 20;
			}catch(Exception exp) {
				/** Unparsable values fall back to the defaults */
					maxNumOfConditions = 20;
					maxNumOfLevel = 2;
			}

			addDynamicCriteriaFormJSON.put("isOprEdit", isOprEdit);
			addDynamicCriteriaFormJSON.put("resGrpID", resGroupId);
			addDynamicCriteriaFormJSON.put("labelsJSONArray", allLabelsOfDynamicGroup);
			addDynamicCriteriaFormJSON.put("conditionedLabels", ConditionalLabels);
			addDynamicCriteriaFormJSON.put("operatorsJSONArray", allOperatorsOfDynamicGroup);
			addDynamicCriteriaFormJSON.put("ownedAndFullAccessDynamicResGroup", ownedAndFullAccessDynamicResGroup);
			// Starts as false and is switched to true further down when either slave check holds.
			addDynamicCriteriaFormJSON.put("isSlave", false);
			addDynamicCriteriaFormJSON.put("onSuccessFunc", "dynamicResourceGroupSaveSuccess");
			addDynamicCriteriaFormJSON.put("isFeatureDynamicResGrp", true);
			addDynamicCriteriaFormJSON.put("maxNumOfLevel", maxNumOfLevel);
			addDynamicCriteriaFormJSON.put("maxNumOfConditions", maxNumOfConditions);
			// In add mode no ownership check is made and no old criteria are loaded. In edit mode
			// the group must be a dynamic group that the user owns.
			if(isOprEdit){
				if (checkOwnershipOfDynamicGroup(userId, resGroupId)) {
					addDynamicCriteriaFormJSON.put("oldCriteria", ResourceGroupDBUtil.getExistingCriteriaData(resGroupId));
				} else {
					addDynamicCriteriaFormJSON.put("errorMes", "invalid group");
					log.log(Level.SEVERE, "Trying to get unowned dynamic group data");
				}
			} 
			if(ClientUtil.isSlave() || ClientUtil.isMSSQLSlave){
				addDynamicCriteriaFormJSON.put("isSlave", true);
			}
		} catch (Exception exception) {
			addDynamicCriteriaFormJSON.put("errorMes", "error in passing parameters");
			log.log(Level.INFO, exception.getMessage(), exception);
		}
		return addDynamicCriteriaFormJSON;
	}

	/**
	 * resGrpId must be a numeric string: each new Long(...) parse throws NumberFormatException
	 * otherwise.
	 */
	public static JSONObject getResGroupData(String resGrpId) throws Exception {
		/*return 
		  {
		    resGrpID : foo,
		    resGrpName : foo,
		    resGrpDesc : foo,
		    passPolicy : foo,
		    isHelpDeskDisableResGrp : true,
		    accessPolicyId : bar,
		    accessPolicyName : foo,
		    parentNameForGroupId : foo,
		    parentIdForGroupId : 0,
		    nameToDisplay : ""
		  }*/
		JSONObject resGrpDataJSON = new JSONObject();
		String grpName = PMPUtils.getGroupName(new Long(resGrpId));
		String grpDesc = PMPNotificationUtils.getGroupDesc(new Long(resGrpId));
		String passPolicy = PersistenceHandler.getGroupPolicy(resGrpId);
		String parentNameForGroupId="";
		String nameToDisplay="";
		// The parent id is kept as a string. A parent of "0" is treated as having no parent, and
		// both name fields stay empty.
		String parentIdForGroupId = String.valueOf(AjaxTreeUtils.getParent(Long.valueOf(Long.parseLong(resGrpId))));
		boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(resGrpId));
		boolean isHelpDeskDisableResGrp = HelpDeskUtil.isNoRetrievalHelpDeskEnabledOnResGroup(new Long(resGrpId));
		// For "0" or "" the parent name stays empty, so nameToDisplay ends up equal to
		// parentNameForGroupId in every branch.
		if(!("0".equals(parentIdForGroupId)) && !"".equals(parentIdForGroupId)){
			parentNameForGroupId = AjaxTreeUtils.getGroupName(Long.parseLong(parentIdForGroupId));	
		}
		if("0".equals(parentIdForGroupId)) {
			nameToDisplay = "";
		} else {
			nameToDisplay = parentNameForGroupId;
		}
		// The access policy keys are set only in the PAM edition, when the AccessPolicy feature is
		// edition-supported, and for groups that are not criteria groups. Otherwise both keys are
		// absent.
		if(FeatureEditionMapper.isPAM() && Roles.FeatureRole.get("AccessPolicy").isEditionSupported() && !isCriteriaGroup){
			Long accessPolicyId = AccessPolicyUtil.getResourceGroupPolicy(Long.valueOf(resGrpId));
			String accessPolicyName = AccessPolicyUtil.getAccessPolicyName(accessPolicyId);
			// A policy id of 0 is sent as "-1". That matches the placeholder option from
			// getCommonAddResourceGroupData, so the form shows "Select".
			resGrpDataJSON.put("accessPolicyId", accessPolicyId == 0 ? "-1" : accessPolicyId);
			resGrpDataJSON.put("accessPolicyName", accessPolicyName);
		}
		resGrpDataJSON.put("resGrpID",resGrpId);
		resGrpDataJSON.put("resGrpName",grpName);
		resGrpDataJSON.put("resGrpDesc",grpDesc);
		resGrpDataJSON.put("passPolicy",passPolicy);
		resGrpDataJSON.put("parentNameForGroupId",parentNameForGroupId);
		resGrpDataJSON.put("parentIdForGroupId",parentIdForGroupId);
		resGrpDataJSON.put("nameToDisplay",nameToDisplay);
		resGrpDataJSON.put("isHelpDeskDisableResGrp", isHelpDeskDisableResGrp);
		return resGrpDataJSON;
		
	}
		
    /**
     * The loop runs for i = 1 to 4 and covers COLUMN_LONG1..4 and COLUMN_DATE1..4 on both the
     * resource and the account table, which gives 16 keys. Each pair of resource and account keys
     * shares the same JSONObject instance.
     */
    public static HashMap<String, JSONObject> getConditionalFieldsAndItsRegex(){
		/**
		       "Ptrx_Resource@COLUMN_LONG1": {
            "errorMes": "field_error_MEs",
            "regexCondition": "regexCondition"
         }
		***/
        HashMap<String, JSONObject> ConditionalLabels = new HashMap<String, JSONObject>();        
        for(int i = 1; i < 5; i++) {
            String resNumericLabel = "Ptrx_Resource@"+"COLUMN_LONG"+i;
            String accNumericLabel ="Ptrx_Account@"+"COLUMN_LONG"+i;
            String resDateLabel = "Ptrx_Resource@"+"COLUMN_DATE"+i;
            String accDateLabel ="Ptrx_Account@"+"COLUMN_DATE"+i;
            JSONObject conditionAndErrorMesForNumeric = new JSONObject();
            JSONObject conditionAndErrorMesForDate = new JSONObject();
            // Only digits are accepted, for example "42"; an empty value, "-5" and "4.2" fail.
            conditionAndErrorMesForNumeric.put("regexCondition", "^[0-9]+$");
            conditionAndErrorMesForNumeric.put("errorMes", I18NUtil.getMsg("java.resources.resourcegroups.additional.field.enter.numeric.value"));
            // Dates must be MM/DD/YYYY with a year from 1900 to 2099. For example "12/31/1999"
            // matches, while "13/01/2000" and "1/5/2020" do not.
            conditionAndErrorMesForDate.put("regexCondition", "^(0[1-9]|1[0-2])\\/(0[1-9]|[12][0-9]|3[01])\\/(19|20)\\d{2}$");
            conditionAndErrorMesForDate.put("errorMes", I18NUtil.getMsg("java.resources.resourcegroups.additional.field.enter.date.format"));
            ConditionalLabels.put(resNumericLabel, conditionAndErrorMesForNumeric);
            ConditionalLabels.put(accNumericLabel, conditionAndErrorMesForNumeric);
            ConditionalLabels.put(resDateLabel, conditionAndErrorMesForDate);
            ConditionalLabels.put(accDateLabel, conditionAndErrorMesForDate);
        }
        return ConditionalLabels;       
    }

/**Normalizes the criteria expression: upper case, single spaces around
 * AND, OR and brackets, trimmed.
 *  eg input
 *  (c1 and c2)
 * 
 * */
    public static String makeCriteriaExpOrganized(String expression){
        // Trace of "(c1 and c2)": upper case gives "(C1 AND C2)". Spacing the operators gives "(C1
        // AND  C2)", and spacing the brackets gives " ( C1  AND  C2 ) ". Collapsing runs of spaces
        // and trimming then gives "( C1 AND C2 )". Input with no spaces, such as "c1orc2", becomes
        // "C1 OR C2".
        expression = expression.toUpperCase();
        expression = expression.replaceAll("(AND|OR)", " $1 ");
        expression = expression.replaceAll("\\(|\\)", " $0 ");
	    expression = expression.replaceAll("^(C(?:[1-9]|[1-9][0-9]|100)|OR|AND|\\(|\\))$", " $1 ");
	    expression = expression.replaceAll("\\s\\s+"," ");
	    expression = expression.trim();
        return expression;
    }

    public static boolean validateDynamicResourceGroupCriteriaExpression(String expression){
        /* The normalized expression is split on spaces and checked:
        * a. No condition number above 100.
        * b. An expression or a sub group can't start or end with AND or OR.
        * c. Two operators or two conditions can't follow each other, eg C1 OR AND C2 or C1 C2.
        * d. Brackets must be balanced and no empty "()" group is allowed.
        * e. Only conditions C1..C100, AND, OR and brackets are allowed.
        */
        HashMap<String, String> openBrackets = new HashMap<String, String>();
        HashSet<String> closedBracketsSet = new HashSet<String>();
        openBrackets.put("(", ")");
        closedBracketsSet.add(")");
        // Normalizing first means lower case and missing spaces are accepted, and the split below
        // yields clean tokens. For example "c1 and (c2 or c3)" becomes the 7 tokens C1 AND ( C2 OR
        // C3 ), which pass every check.
        expression = makeCriteriaExpOrganized(expression);
        String [] elementsInCriteriaExp = expression.split("\\s+");
        Stack<String> stack = new Stack<String>();
        if(expression.length() != 0 && elementsInCriteriaExp.length != 0){
            // Leading operator, or an operator directly inside a bracket
            if(("OR").equals(elementsInCriteriaExp[0]) || ("AND").equals(elementsInCriteriaExp[0]) 
              || (expression.matches(".*\\(\\s*(AND|OR)\\s*\\).*")) || expression.matches(".*\\(\\s*(AND|OR)") 
              || (expression.matches(".*(AND|OR)\\s*\\).*"))){
                return false;
              }
            // Empty group
            if(expression.matches(".*\\(\\s*\\).*")){
                return false;
            }
            for (int i = 0; i < elementsInCriteriaExp.length; i++){
                if((elementsInCriteriaExp[i].matches("^C(?:10[1-9]|[1-9][0-9]{2,})\b.*"))){
                    return false;
                }
                // Every element must be a condition, an operator or a bracket
                if(!(elementsInCriteriaExp[i].matches("^(C(?:[1-9]|[1-9][0-9]|100)|OR|AND|\\(|\\))$"))){
                    return false;
                }
                // Two operators or two conditions next to each other are invalid
                if(!(i == elementsInCriteriaExp.length - 1)){
                    if((elementsInCriteriaExp[i].matches("^(?:OR|AND)$") && elementsInCriteriaExp[i+1].matches("^(?:OR|AND)$"))
                      || elementsInCriteriaExp[i].matches("^C(?:[1-9]|[1-9][0-9]|100)$") && elementsInCriteriaExp[i + 1].matches("^C(?:[1-9]|[1-9][0-9]|100)$")){
                        return false;
                    }
                }

                String balance = elementsInCriteriaExp[i];
                // Each "(" is pushed, and each ")" pops and must match its partner. A ")" with
                // nothing open, as in "C1 )", makes pop throw EmptyStackException, which is turned
                // into false.
                if (openBrackets.containsKey(balance)){
                    stack.push(balance);
                } else if (closedBracketsSet.contains(balance)) {
                    try{
                    if(!((openBrackets.get(stack.pop())).equals(balance))){
                        return false;
                    }
                    }catch(EmptyStackException unbalancedSubGroupFound){
                        return false; 
                    }
                }
            }
            // A "(" that is never closed, as in "( C1", leaves the stack non-empty.
            if(!(stack.isEmpty())){
                return false;
            }

            // Trailing operator, eg C1 AND
          if((elementsInCriteriaExp[elementsInCriteriaExp.length - 1].matches("^(?:OR|AND)$"))){
            return false;
          }
        } else {
                // An empty or all-space expression normalizes to "" and is rejected.
                return false;
        }
        return true;
        
    }
    
	
    /**
     * To determine if the criteria expression is valid
     *
     * @param expression
     *            The criteria expression to be validated
     * @return If the criteria expression is valid or not
     */
    public static boolean isValidSubGroupAndOrCaseExpression(String expression) {
        // The scan works on raw characters and only recognizes upper-case "AND" and "OR". An empty
        // string gives an end of -1, the loop never runs, and the result is true.
        return checkSubGroupAndOrCase(expression, 0, expression.length() - 1);
    }

    private static boolean checkSubGroupAndOrCase(String expression, int start, int end) {
        // 0 means no operator has been seen yet at this bracket level. Each recursive call has its
        // own value, so "(C1 OR C2) AND C3" passes with O inside and A outside, while "C1 AND C2
        // OR C3" fails.
        char currentOperator = 0;
        for (int i = start; i <= end; i++) {
            char currentChar = expression.charAt(i);
            if (currentChar == '(') {
                int closingIndex = findClosingParenthesis(expression, i);
                if (closingIndex == -1) {
                    // Unbalanced parentheses
                    return false;
                }
                // The inner range excludes both brackets, so the group's operators are checked as
                // a level of their own.
                if (!checkSubGroupAndOrCase(expression, i + 1, closingIndex - 1)) {
                    return false;
                }
                // After this jump, the loop's i++ moves past the closing bracket, and the outer
                // level resumes after the group.
                i = closingIndex; // Move the index to the closing parenthesis
            } else if (currentChar == 'A' || currentChar == 'O') {
                // The bound keeps the three letters strictly before index end, so substring stays
                // within the checked range. After a match the index skips the rest of the word.
                if (currentChar == 'A' && i + 2 < end && "AND".equals(expression.substring(i, i + 3))) {
                    if (currentOperator == 0) {
                        currentOperator = 'A';
                    } else if (currentOperator != 'A') {
                        return false; // Mixed levels of conditional expressions
                    }
                    i += 2; // Move index past "AND"
                } else if (currentChar == 'O' && i + 1 < end && "OR".equals(expression.substring(i, i + 2))) {
                    if (currentOperator == 0) {
                        currentOperator = 'O';
                    } else if (currentOperator != 'O') {
                        return false; // Mixed levels of conditional expressions
                    }
                    i++; // Move index past "OR"
                }
            }
        }
        return true;
    }

    /**
     * The character at start is the "(", so count becomes 1 first. The index where count returns
     * to 0 is the matching bracket. For "(C1 AND (C2))" from 0 this returns 12. The scan runs to
     * the end of the string, not to the caller's range, and returns -1 if the bracket is never
     * closed.
     */
    private static int findClosingParenthesis(String expression, int start) {
        int count = 0;
        for (int i = start; i < expression.length(); i++) {
            if (expression.charAt(i) == '(') {
                count++;
            } else if (expression.charAt(i) == ')') {
                count--;
                if (count == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
	
	public static LinkedHashMap<String,String> getDisplayNameOfCriteriaGroupLabelNames(){
	     /** Common resource and account labels come first, followed by the sorted
	      *  custom resource and account columns, excluding COLUMN_SCHAR columns.
	      *  Keys are of the form TABLENAME@COLUMNNAME.
     **/
	    LinkedHashMap<String,String> commonResourceLabel = new LinkedHashMap<String,String>();
	    // The resource and account custom column maps are keyed by column name, and their values
	    // are the display names.
	    HashMap<String,String> resourceCustLabels =  PMPUtils.getResourceCustDetails(1L, true);
	    HashMap<String,String> accountCustLabels =  PMPUtils.getAccountCustDetails(1L, true);
		ArrayList<String> sortedResourceColNames= new ArrayList<String>(resourceCustLabels.keySet());
		ArrayList<String> sortedAccountColNames= new ArrayList<String>(accountCustLabels.keySet());
		Collections.sort(sortedResourceColNames);
		Collections.sort(sortedAccountColNames);
        // Insertion order is the display order: these eight fixed labels come first, then the
        // resource custom columns, then the account custom columns.
        commonResourceLabel.put("Ptrx_Resource@RESOURCENAME", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.resource_name"));
        commonResourceLabel.put("Ptrx_Resource@IPADDRESS", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.dns_name"));
        commonResourceLabel.put("Ptrx_Account@LOGINNAME", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label..User_Account"));
        commonResourceLabel.put("Ptrx_ResourceSystem@OPERATINGSYSTEM", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.resource.type"));
        commonResourceLabel.put("Ptrx_Resource@RESOURCEDESC", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.resource.description"));
        commonResourceLabel.put("Ptrx_Resource@DEPARTMENT", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.department"));
        commonResourceLabel.put("Ptrx_Resource@LOCATION", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.location"));
        commonResourceLabel.put("Ptrx_Resource@DOMAINNAME", I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.label.domain.name"));
        sortedResourceColNames.stream().sorted().forEach(columnName -> {
        	if(columnName!= null) {
	        	// Resource column names are compared as stored. Account names below are
	        	// upper-cased first, so any casing of COLUMN_SCHAR is excluded there.
	        	if(!columnName.startsWith("COLUMN_SCHAR"))
	        	{
	        		commonResourceLabel.put("Ptrx_Resource@" + columnName, resourceCustLabels.get(columnName));
	        	}
        	}
        });
        sortedAccountColNames.stream().sorted().forEach(columnName ->{
        	if(columnName!= null) {
        		if(!columnName.toUpperCase().startsWith("COLUMN_SCHAR"))
        		{
        			commonResourceLabel.put("Ptrx_Account@" + columnName, accountCustLabels.get(columnName));
        		}
        	}
        });
          
        return commonResourceLabel;
    }
	
	public static ArrayList<JSONObject> getValueAndDisplayNamesForOperators(String[] operatorsNeeded){
		 ArrayList<JSONObject> operatorOrder = new ArrayList<JSONObject>();
		// One entry is produced per input string, in the same order. A name not in the switch
		// still yields an entry with empty value and displayValue.
		for (int i = 0; i < operatorsNeeded.length;i++){
			JSONObject valueIsOperator = new JSONObject();
			String operator = operatorsNeeded[i].toUpperCase();
			String value = "",displayName="";
			switch(operator){
			case "CONTAINS":
				value =  "CONTAINS";
				displayName =  I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.contains");
		        break;
			case "NOT_CONTAINS":
				value =  "NOT_CONTAINS";
				displayName = I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.notcontains");
			break;
			case "EQUAL":
				value = "EQUAL";
				displayName = I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.equals");							
			break;
			case "NOT_EQUAL":
				value= "NOT_EQUAL";
				displayName = I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.notequals");
			break;
			case "STARTS_WITH":
				value= "STARTS_WITH";
				displayName= I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.startswith");
			break;
			case "ENDS_WITH":
				value= "ENDS_WITH";
				displayName = I18NUserUtil.getI18NMsg("java.resource.group.dynamic.group.operator.endswith");
			break;
			default:
			break;
			}

		    valueIsOperator.put("value",value);
		    valueIsOperator.put("displayValue",displayName);
		    operatorOrder.add(valueIsOperator);
		}
		return operatorOrder;
	}
	
	public static ArrayList<JSONObject> getValueAndDisplayNamesForLabels(LinkedHashMap<String,String> labelsMap){
		Map<String, String> orderedLabelsMap = labelsMap;
		ArrayList<JSONObject> labelsMapOrder = new ArrayList<JSONObject>();
		// The iteration follows the LinkedHashMap's insertion order, so the label order built by
		// getDisplayNameOfCriteriaGroupLabelNames reaches the form unchanged.
		for (Map.Entry<String, String> labelEntry: orderedLabelsMap.entrySet()) {
			JSONObject resourceCustDisplayName = new JSONObject();
			resourceCustDisplayName.put("value", labelEntry.getKey());
			resourceCustDisplayName.put("displayValue", labelEntry.getValue());
			labelsMapOrder.add(resourceCustDisplayName);
		}
		return labelsMapOrder;
	}
	/**
	* To check whether the given dynamic group is owned by user
	*/
	public static boolean checkOwnershipOfDynamicGroup(Long userId, Long resGroupId) {
		// Comparing from the constant side keeps a null group type from throwing. Both the dynamic
		// type and ownership must hold, and failing either one logs at SEVERE.
		boolean isDynamicGroup = 
		ResourceGroupConstants.DYNAMIC_GROUP_TYPE.equals((ResourceGroupDBUtil.getResourceGroupType(resGroupId)));
		if(isDynamicGroup && checkOwnershipOfResourceGroup(userId, resGroupId)) {
			return true;
		} else {
			String exceptionReason = "Unowned resource group id has been passed as input or the group is not a dynamic resource group";
			log.log(Level.SEVERE, exceptionReason);
			return false;
		}
	}

	/**
	 *To check whether the given resourcegroup is belongs to provided userId
	 */
	public static boolean checkOwnershipOfResourceGroup(Long userId, Long resGroupId) {
		// userId must be non-null because longValue() is called on it. A null resGroupId simply is
		// not found in the set, so the result is false.
		Set<Long> resourcesGroupOwnedByUser =new HashSet<Long>(NestedGroupUtils.getManageGroupIds(userId.longValue()));
		boolean isOwnResGroup = resourcesGroupOwnedByUser.contains(resGroupId);
		return isOwnResGroup;
	}
}
