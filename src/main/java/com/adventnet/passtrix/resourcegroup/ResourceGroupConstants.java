/*
 * Shared constants for resource-group handling: Long codes for group types, mode names, and many
 * string keys used for request parameters or JSON fields. A second set supports dynamic groups:
 * property names with default limits for conditions and nesting levels, regexes for numeric,
 * condition-label and date input, "Table@COLUMN" label values, and operator names. One constant,
 * NEW_DYNAMIC_GROUP_CRITERIA_QUERY, is a query Criteria built once during class initialization by
 * the private helper at the end of the class.
 */
package com.adventnet.passtrix.resourcegroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Function;

import java.util.Arrays;
import java.util.List;

public class ResourceGroupConstants
{
	//resource group types
	public static final Long DEFAULT_GROUP_TYPE = 0L;
	/**
	 * Boxed Long codes, so compare them with equals rather than with a primitive literal through
	 * ==.
	 */
	public static final Long STATIC_GROUP_TYPE = 1L;
	public static final Long DYNAMIC_GROUP_TYPE = 2L;

	//Resource group modes
	public static final String STATIC = "static";
	public static final String DYNAMIC = "dynamic";

	// Conf key for static and dynamic group
	public static final String RESOURCE_GROUP_CREATION_CONF_KEY = "PICKINDIVIDUALLY";
	/**
	 * String keys, presumably for request parameters or JSON fields; the literal value, not the
	 * constant name, is what appears in the data.
	 */
	public static final String IS_DYNAMIC_RES_GRP = "isDynamicResGroup";
	public static final String IS_STATIC_RES_GRP = "isStaticResGroup";
	public static final String RESOURCE_GROUP_ID = "resGrpID";
	public static final String RESOURCE_GROUP_NAME = "resGrpName";
	public static final String RESOURCE_GROUP_DESC = "resGrpDesc";
	public static final String RESOURCE_GROUP_TYPE = "resGrpType";
	public static final String OPERATION = "operation";
	public static final String ADD_OPERATION = "add";
	public static final String EDIT_OPERATION = "edit";
	public static final String VALUE = "value";
	public static final String DISPLAY_VALUE = "displayValue";
	public static final String IS_EDIT_OPR = "isOprEdit";
	public static final String IS_PARENT_GRP_EDIT_ALLOW = "isParentGroupEditAllow";
	public static final String IS_GRANT_SHARE = "isGrantShare";
	public static final String ON_SUCCESS_FUNC = "onSuccessFunc";
	public static final String SUCCESS = "success";
	public static final String ERROR_MES="errorMes";
	public static final String POLICY_ID = "policyID";
	public static final String POLICY_NAME = "policyName";
	public static final String IS_SLAVE = "isSlave";
	public static final String IS_DEMO = "isDemo";
	public static final String DEFAULT_PASS_RULE = "defaultPasswordRule";
	public static final String IS_HELP_DESK_CONFIG_ENABLED = "isHelpDeskConf";
	public static final String IS_HELP_DESK_FEATURE_SUPPORTED = "isEditionRolesSupported";
	public static final String RULE_NAME_AND_DEFAULT_RULE_LIST = "ruleNameAndDefaultRuleNameCheckbox";
	public static final String ACCESS_POLICY_ID = "accessPolicyId";
	public static final String ACCESS_POLICY = "accessPolicy";
	public static final String ACCESS_POLICY_NAME = "accessPolicyName";
	public static final String ACCESS_POLICY_LIST = "accessPolicyLS";
	public static final String ACCESS_POLICY_OF_CURRENT_GROUP = "selectedAccessPolicy";
	public static final String PASSWORD_RULE_NAME = "rulename";
	public static final String PASSWORD_POLICY_NAME ="passPolicy";
	public static final String PASSWORD_POLICY_ID ="passPolicyId";
	public static final String PARENT_GROUP_ID_NAME = "parentNameForGroupId";
	public static final String PARENT_GROUP_ID = "parentIdForGroupId";
	public static final String PARENT_ID = "parentId";
	public static final String PARENT_GROUP_NAME_TO_DISPLAY = "nameToDisplay"; 
	public static final String IS_HELP_DESK_DISABLED_FOR_CURRENT_GROUP = "isHelpDeskDisableResGrp";
	public static final String GRANT_SHARE = "grantShare";
	public static final String RESOURCE_COUNT = "resourceCount";

	//For dynamic resource groups
	public static final String SYSTEM_PROPERTY_FOR_MAX_NO_OF_CONDITION = "max.dynamic.criteria.conditions";
	/**
	 * Each property name is paired with its default, 20 conditions and 2 levels, declared just
	 * below.
	 */
	public static final String SYSTEM_PROPERTY_FOR_MAX_NO_OF_GROUP_LEVEL = "max.dynamic.criteria.level";
	public static final int DEFAULT_MAX_NO_OF_CONDITIONS = 20;
	public static final int DEFAULT_MAX_NO_OF_GROUP_LEVEL = 2;
	public static final String MAX_NO_OF_GROUP_LEVEL = "maxNumOfLevel";
	public static final String MAX_NO_OF_CONDITIONS = "maxNumOfConditions"; 
	public static final String REGEX_CONDITION = "regexCondition";
	/**
	 * One or more ASCII digits with nothing else: "123" matches, "-5", "1.5" and "" do not.
	 */
	public static final String REGEX_FOR_NUMERIC = "^[0-9]+$";
	/**
	 * "C7" matches the first branch, "C42" the second and "C100" the third; "C0", "C07" and "C101"
	 * fail.
	 */
	public static final String REGEX_C1_TO_C100 = "^C(?:[1-9]|[1-9][0-9]|100)$"; // Validates C1 to C100
	/**
	 * The same month/day/year layout written in each database's own format syntax, PostgreSQL
	 * first and SQL Server second.
	 */
	public static final String FORMAT_FOR_DATE_PGSQL = "MM/DD/YYYY";
	public static final String FORMAT_FOR_DATE_MSSQL = "MM/dd/yyyy";
	/**
	 * Checks shape and ranges only: the month is 01–12, the day 01–31 and the year 1900–2099, so
	 * "13/01/2020" fails while "02/31/2020" matches.
	 */
	public static final String REGEX_FOR_DATE = "^(0[1-9]|1[0-2])\\/(0[1-9]|[12][0-9]|3[01])\\/(19|20)\\d{2}$";

	/**
	 * Label values join a table and a column with "@"; these equal the additional-field templates
	 * below plus "COLUMN_LONG" or "COLUMN_DATE".
	 */
	public static final String RES_ADDITIONAL_NUMERIC_FIELD_COL = "Ptrx_Resource@COLUMN_LONG";
	public static final String ACC_ADDITIONAL_NUMERIC_FIELD_COL = "Ptrx_Account@COLUMN_LONG";
	public static final String RES_ADDITIONAL_DATE_FIELD_COL = "Ptrx_Resource@COLUMN_DATE";
	public static final String ACC_ADDITIONAL_DATE_FIELD_COL = "Ptrx_Account@COLUMN_DATE";
	public static final String CRITERIA_LABEL_JSON_ARRAY = "labelsJSONArray";
	public static final String CRITERIA_CONDITION_JSON_ARRAY = "conditionedLabels";
	public static final String CRITERIA_OPERATOR_JSON_ARRAY = "operatorsJSONArray";
	public static final String OWNED_AND_FULL_ACCESSED_DYNAMIC_RES_GROUP_LIST = "ownedAndFullAccessDynamicResGroup"; 
	public static final String IS_DYNAMIC_RES_GRP_FEATURE = "isFeatureDynamicResGrp";
	public static final String OLD_CRITERIA = "oldCriteria";



	// For dynamic group migration
	public static final String LABEL = "label";
	public static final String CRITERIA = "criteria";
	public static final String CRITERIA_VALUE = "criteriaValue";
	public static final String IS_NEW_DYNAMIC_RES_GROUP = "isNewResGrp";
	public static final String ALL_CRI= "allCri";
	public static final String CRITERIA_UI_QUERY = "criteriaUIQuery";
	/**
	 * ">" is the literal that the prebuilt criteria below compares against the upper-cased
	 * resource name.
	 */
	public static final String NEW_DYNAMIC_GROUP_IDENTIFIER = ">";
	/**
	 * Initialized from a helper that reads no other static field, so its position among these
	 * declarations does not affect its value.
	 */
	public static final Criteria NEW_DYNAMIC_GROUP_CRITERIA_QUERY = getModifiedDynamicGroupCriteriaQuery();
	/**
	 * A single-condition expression whose label "C1" satisfies REGEX_C1_TO_C100.
	 */
	public static final String NEW_DYNAMIC_GROUP_CRITERIA_EXPRESSION = "( C1 )";


	/**
	 * Operator names for dynamic-group conditions.
	 */
	public static final String CONTAINS = "CONTAINS";
	public static final String NOT_CONTAINS = "NOT_CONTAINS";
	public static final String EQUAL = "EQUAL";
	public static final String NOT_EQUAL = "NOT_EQUAL";
	public static final String STARTS_WITH = "STARTS_WITH";
	public static final String ENDS_WITH = "ENDS_WITH";


	public static final String RES_NAME_LABEL_VALUE = "Ptrx_Resource@RESOURCENAME";
	public static final String RES_IP_LABEL_VALUE = "Ptrx_Resource@IPADDRESS";
	public static final String ACC_LOGIN_NAME_LABEL_VALUE = "Ptrx_Account@LOGINNAME";
	public static final String RES_OS_LABEL_VALUE = "Ptrx_ResourceSystem@OPERATINGSYSTEM";
	public static final String RES_DESC_LABEL_VALUE = "Ptrx_Resource@RESOURCEDESC";
	public static final String RES_DEPARTMENT_LABEL_VALUE = "Ptrx_Resource@DEPARTMENT";
	public static final String RES_LOCATION_LABEL_VALUE = "Ptrx_Resource@LOCATION";
	public static final String RES_DOMAIN_NAME_LABEL_VALUE = "Ptrx_Resource@DOMAINNAME";
	/**
	 * Prefixes to which a column name is appended to form an additional-field label, e.g.
	 * "Ptrx_Resource@" + "COLUMN_DATE".
	 */
	public static final String RES_ADDITIONAL_FIELD_LABEL_TEMPLATE = "Ptrx_Resource@";
	public static final String ACC_ADDITIONAL_FIELD_LABEL_TEMPLATE = "Ptrx_Account@";


	/**
	 * Short keys naming the attribute categories a search can cover.
	 */
	public static final String RESOURCE = "resource";
	public static final String DNS = "dns";
	public static final String ACCOUNT = "account";
	public static final String OPERATING_SYSTEM = "os";
	public static final String DEPT = "dept";
	public static final String LOCATION = "location";
	public static final String SEARCH_TABLE_ROW_LIST = "tableRowDatals";
	public static final String NUM_SEARCH_TABLE_ROW_LIST = "numOfList";
	public static final String MATCH_FOUND = "matchFound";
	public static final String NO_MATCH_FOUND_MES = "noMatchMes";
	public static final String IS_RES_GRP_ADDED_SUCCESSFULLY = "isGroupAdded";
	public static final String IS_CRI_OF_GRP_UPDATED_SUCCESSFULLY = "isCriUpdated";
	public static final String IS_GRP_UPDATED_SUCCESSFULLY = "isGroupUpdated";
	/**
	 * "_" and "%" are LIKE wildcards and "[" and "]" are bracket characters in SQL Server LIKE
	 * patterns; the Java literal "\\\\" is two backslash characters.
	 */
	public static final String[] DYNAMIC_GROUP_MIGRATION_CRITERIA_VALUE_HANDLE = { "_", "%", "\\\\", "[", "]"};
	public static final String IS_GLOBAL_TREE ="isGlobalTree";

	// For share account access handling
	public static final List<String> SHARE_ACCESS_PRIORITY = Arrays.asList("readwrite","readonly","complete") ;


	/**
	 * Wraps the RESOURCENAME column and the literal ">" each in an UPPER function, gives both the
	 * same type code and joins them with comparator code 0 into one Criteria.
	 */
	private static Criteria getModifiedDynamicGroupCriteriaQuery() {

		Function upperResNameFunc = Column.createFunction("UPPER", new Object[] {Column.getColumn("Ptrx_Resource", "RESOURCENAME")});
		Function upperNewDynamicGroupIdentifierFunc = Column.createFunction("UPPER", new Object[] {">"});
		upperResNameFunc.setType(1);
		upperNewDynamicGroupIdentifierFunc.setType(1);		
		return new Criteria(upperResNameFunc, upperNewDynamicGroupIdentifierFunc, 0);			
	}

}
