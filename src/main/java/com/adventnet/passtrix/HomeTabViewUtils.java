/*
 * Builds the JSON and HTML pieces that the home tab views render. These are per-row action menus
 * for resources, accounts, connections, SSH keys, user groups, organizations, schedules and JDBC
 * properties, plus name lists, a password status object, table cell fragments and dialog settings.
 * Each menu builder reads request parameters, appends one JSONObject per action in display order,
 * and returns the array through checkRoleNameAndExcludeMenu, which drops entries whose roleName
 * the user lacks and marks category changes. Shared state is limited to static lookup tables and
 * parameter names filled once at class initialization and then only read.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.license.PKILicenseMgmt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.passtrix.client.transformer.ResourceTransformer;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.utils.PasswordUtils;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Builds the JSON menu model for the per-resource actions on the home tab. Each entry is a
 * JSONObject whose keys (title, url, roleName, emberAction, category, width, class) are read by
 * the client.
 */

/**
 * Builds JSON menu-action lists for the home tab. Each entry carries a roleName from
 * Roles.FeatureRole, plus either a url and action for dialogs or tooltip methods with the
 * "disable" class.
 */

/**
 * Builds the JSON menu entries for the actions on a schedule row in the home tab schedule list
 * views.
 */

/**
 * Helpers that build menu actions, filter resources and accounts by access
 * rights, and assemble JSON lists of entities and account or resource names
 * for the home tab view.
 */

/**
 * Builds data for the home tab views: name lists, a password status object, HTML cell fragments
 * and dialog settings.
 */

public class HomeTabViewUtils {

	private static Logger logger = Logger.getLogger(HomeTabViewUtils.class.getName());
	/**
	 * Access codes in this list map to "complete" in getAccessType. "0" is tested before the list
	 * is consulted and becomes "owned", so only "1" to "4" reach the complete case.
	 */
	private static String[] complete = { "0", "1", "2", "3", "4" };
	/**
	 * Codes that getAccessType maps to "readwrite". A one- or two-character code found in neither
	 * this list nor the complete list, such as "5" or "99", falls through to "readonly" whatever
	 * its value.
	 */
	private static String[] readwrite = { "7", "8", "11", "12", "15", "16" };
	private static String[] readonly = { "5", "6", "9", "10", "13", "14" };

	/**
	 * List views over the arrays let getAccessType use contains. Arrays.asList is backed by its
	 * array, so each list has the array's contents and a fixed size.
	 */
	private static List completeList = Arrays.asList(complete);
	private static List readwriteList = Arrays.asList(readwrite);

	/**
	 * Names of request parameters read by the menu builders. Fields without an initializer stay
	 * null until the static block assigns them. That block runs during class initialization,
	 * before any static method here executes, so callers always see the strings.
	 */
	public static String iSAT;

	public static String iPTRX_ATYPE;

	/**
	 * Request parameter names read by getResourceMenuHomeTab. The values are sent by the client,
	 * so they must match the names the client uses.
	 */
	public static String iPTRX_RNAME = "PTRX_RNAME";

	public static String iPTRX_DESC;
	public static String iPTRX_DNSN = "PTRX_DNSN";

	public static String iPTRX_LOTN;

	public static String iPTRX_DEPT;

	public static String iPTRX_LNAME;
	public static String iPTRX_RID = "PTRX_RID";

	public static String iPTRX_AID;
	public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
	public static String iPTRX_RURL = "PTRX_RURL";

	public static String iPTRX_NOTES;

    /**
     * Static lists are shared by all requests; any change to them affects every caller.
     */
    private static ArrayList<Integer> skipPgSlaveServerList = new ArrayList<Integer>();
	/**
	 * Holds parameter names, not ids. getScheduleActions looks each name up on the request to find
	 * the schedule's group id, which is then embedded in schedule names and script calls.
	 */
	private static ArrayList<String> groupIdList = new ArrayList<String>();

	/**
	 * Evaluated once at class initialization, so it keeps the slave flag of that moment. The
	 * builders below consult ClientUtil.isSlave or ClientUtil.isSlave() at call time instead.
	 */
	public static boolean isSlave = ClientUtil.isSlave();

	static {
		{
			// Static initializers and this block run in textual order. Fields that already had an
			// initializer are assigned the same string again, and the others get their first value
			// here.
			iSAT = "SAT";
			iPTRX_ATYPE = "PTRX_ATYPE";
			iPTRX_RNAME = "PTRX_RNAME";
			iPTRX_DESC = "PTRX_DESC";
			iPTRX_DNSN = "PTRX_DNSN";
			iPTRX_LOTN = "PTRX_LOTN";
			iPTRX_DEPT = "PTRX_DEPT";
			iPTRX_LNAME = "PTRX_LNAME";
			iPTRX_RID = "PTRX_RID";
			iPTRX_AID = "PTRX_AID";
			iPTRX_OSTYPE = "PTRX_OSTYPE";
			iPTRX_RURL = "PTRX_RURL";
			iPTRX_NOTES = "PTRX_NOTES";
		}

		// Schedule type ids that getScheduleActions treats as read-only when
		// ClientUtil.isPGSQLSlave is set. For types 101, 102 and 104 there, the edit, enable and
		// delete entries are replaced by the disabled slave entries. typeId is an int and is
		// autoboxed to Integer for contains, which matches these values by equals.
		skipPgSlaveServerList.addAll(Arrays.asList(new Integer[] {
				Integer.valueOf(101),
				Integer.valueOf(102),
				Integer.valueOf(104) }));

		// GROUPID1 through GROUPID6 are request parameter names. Their values, parsed as Long,
		// become the group id in the export schedule name test and in the script calls of the
		// schedule menu.
		groupIdList.addAll(Arrays.asList(new String[] { "GROUPID1",
				"GROUPID2", "GROUPID3",
				"GROUPID4", "GROUPID5",
				"GROUPID6" }));
	}

	/**
	 * Normalizes an access code from the client into an access type word. Traces: null gives
	 * "complete", "0" gives "owned", "3" gives "complete", "11" gives "readwrite", and "5" or "42"
	 * gives "readonly". Any string longer than two characters, such as "1024", is returned
	 * unchanged, so a numeric user id or an already normalized word like "owned" passes straight
	 * through. Nothing in the body throws, despite the throws clause.
	 */
	public static String getAccessType(String access) throws Exception {
		// This default applies only when access is null. Every non-null input is reassigned below.
		String accessType = "complete";
		if (access != null) {
			if (access.equals("0")) {
				accessType = "owned";
			} else if (completeList.contains(access)) {
				accessType = "complete";
			} else if (readwriteList.contains(access)) {
				accessType = "readwrite";
			} else {
				accessType = "readonly";
			}
			// This length test runs after the list mapping and overrides it, so the list lookups
			// decide the result only for codes of one or two characters.
			if (access.length() > 2) {
				accessType = access;
			}
		}
		return accessType;
	}

	
	/**
	 * Builds the unfiltered action menu for the row named by the menuItemName parameter. The
	 * choices are resource actions, SSH private key actions, connection actions, an empty list for
	 * ConnectionActionsMenuItem, or the account password actions for any other name. Entries keep
	 * their roleName, but no role is checked here; getResourceActionsMenuJson applies
	 * checkRoleNameAndExcludeMenu to the result. Array order is display order. Slave servers get
	 * disabled entries with a tooltip instead of url and emberAction.
	 */
	public static JSONArray getResourceActionsMenuJsonExcludeRoleCheck(HttpServletRequest request) throws JSONException, Exception {
		JSONArray userActionsArray =new JSONArray();
		JSONObject userActionDetails = new JSONObject();
		// menuItemName must be present. The first branch test calls equals on it, so a missing
		// parameter throws NullPointerException before any entry is built.
		String menuItem = request.getParameter("menuItemName");
		JSONObject dialogConfig =null;
		String userName=PasstrixliteUtil.getUserName(request);
		String accessType = null;
		// Normalization differs by database. MSSQL converts SAT through getAccessType but takes
		// PTRX_ATYPE as sent, and PGSQL always converts PTRX_ATYPE. Every other database takes
		// PTRX_ATYPE as sent, so raw codes like "0" can reach the comparisons below on those
		// paths. getResourceMenuHomeTab converts on that last path as well, so the two builders
		// can see different access types for the same request.
		if (PersistenceHandler.isMSSQL) {
			if (request.getParameter(iSAT) != null) {
				accessType = request.getParameter(iSAT);
				accessType = getAccessType(accessType);
			} else {
				accessType = request.getParameter(iPTRX_ATYPE);
			}
		} else if (PersistenceHandler.isPGSQL) {
			accessType = request.getParameter(iPTRX_ATYPE);
			accessType = getAccessType(accessType);
		} else {
			accessType = request.getParameter(iPTRX_ATYPE);
		}

		// A user id and a numeric PTRX_RID are required. parseLong throws NumberFormatException
		// for a missing or non-numeric value, and the access comparisons below call
		// userID.toString(), so userID must be non-null.
		Long userID = PersistenceHandler.getUserId(request);
		Long resourceId = Long.parseLong(request.getParameter(iPTRX_RID));
		String sysName = request.getParameter(iPTRX_RNAME);
		String dnsName = request.getParameter(iPTRX_DNSN);
		String notes = request.getParameter(iPTRX_NOTES);
		String osType = request.getParameter(iPTRX_OSTYPE);
		// The sync type and OS id are derived from the OS type name sent by the client. They drive
		// the reset, database and verification decisions below.
		String syncType = ResourceUtils.getSyncType(osType);
		Long osID = PersistenceHandler.getOsId(osType);
		boolean isSqlSyncType = ResourceUtils.isSqlSyncType(syncType);

		// The resource id is published as a request attribute, so code that runs later in the same
		// request can read it.
		request.setAttribute("AUTO_RES_ID", resourceId);
		
		String resourceURL = request.getParameter(iPTRX_RURL);

		if (resourceURL == null) {
			resourceURL = "";
		}

	// Picks a store-specific label for License Store, File Store and Key Store resources. Every
	// other OS type, including a missing one, gets the user account label.
	String labelName=I18NUserUtil.getMsg("java.CriteriaGroup.User_Account");
	
		if(osType !=null && osType.equals("License Store"))
	{
		labelName=I18NUserUtil.getMsg("java.GeneralTransformer.License_Store");
	}
	else if(osType !=null && osType.equals("File Store"))
	{
		labelName=I18NUserUtil.getMsg("java.GeneralTransformer.File_Store");
	}
	else if(osType !=null && osType.equals("Key Store"))
	{
		labelName=I18NUserUtil.getMsg("java.GeneralTransformer.Key_Store");
	}
		// Resource actions. Add and edit come first, then remote reset, database settings,
		// sharing, ownership, access control and integrations, and finally the two report entries
		// and the folder entry, which every mode gets.
		if (menuItem.equals("ResourceActionsPasswordViewItem")) {
			String url = null;
			// A slave lists add and edit only as disabled entries. They still carry roleName, so
			// role filtering hides them from users who lack those roles.
			if (ClientUtil.isSlave) {

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "addAccount");
				userActionDetails.put("class", "disable");
				
				userActionsArray.put(userActionDetails);
				// A new object is started after each put because the array holds the reference.
				// Writing to the old object would change the entry already stored. Every later put
				// in this method is followed by the same reset.
				userActionDetails = new JSONObject();
				
				userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Edit").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "editResource");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();


				
			} else if (accessType != null && (accessType.equals(userID.toString()) || accessType.equals("owned") || accessType.equals("complete") || accessType.equals("complete"))) {
				
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
				url = "/AddAccounts.ec?RESOURCEID=" + resourceId;
				userActionDetails.put("url", url);
			    userActionDetails.put("action", "invokeMenuAction"); 
			    userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "850");	
				userActionDetails.put("category", "addAccount");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();



				// Edit opens AddResource.ec here, while getResourceMenuHomeTab points its edit
				// entry at AddResource_Edit.ec.
				url = "/AddResource.ec?RESOURCEID=" + resourceId;
				
				userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Edit").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				userActionDetails.put("url", url);
				userActionDetails.put("action", "invokeMenuAction"); 
			    userActionDetails.put("emberAction", "showUserActionInDialog");
			    
				userActionDetails.put("width", "900");			
				userActionDetails.put("category", "editResource");
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			}

			// Remote reset is shown only to holders of the PasswordReset_Remote role. A reset
			// implementation must exist for the OS type or the sync type, or the sync type must be
			// a custom CLI. Certificate types and the alom, as400 and none sync types never get
			// it.
			boolean showConfigurePasswordReset = request.isUserInRole("PasswordReset_Remote") && 
				 													  (
			 																PasswordResetUtil.isResetImplementationAvailableForGivenOSType(osType) ||
			 																PasswordResetUtil.isResetImplementationAvailableForGivenSyncType(syncType) ||
			 																CLICommandsUtil.isCustomCli(syncType)
			 														  ) && 
				 													  !ResourceUtils.isCertificateType(osType) &&
			 														  !"alom".equals(syncType) &&
			 														  !"as400".equals(syncType) &&
			 														  !"none".equals(syncType);
			 
			boolean disableConfigurePasswordResetForLinux = false;
			// For a Linux sync type with REMOTELINUXSYNC enabled and outside the RAM-only edition,
			// a resource with fewer than two accounts gets the reset entry disabled. For example,
			// one account gives the tooltip that asks for at least 2. The home tab builder applies
			// this rule without the RAM-only exclusion.
			if("linux".equals(syncType) && (PMPUtils.isSettingEnabled("REMOTELINUXSYNC")) 
					 && !FeatureEditionMapper.isRAMOnly() && (ResourceUtils.getNoOfAccounts(resourceId) < 2)){
				
				disableConfigurePasswordResetForLinux = true;
			}
			// "&ID=" plus the URL-encoded ID parameter, or "" when ID is absent. The access
			// control URL uses this form. The variable is rebuilt later with the RESOURCEID key
			// for the ownership URL, so the access control URL must be built before that.
			String encodedIDAttr = request.getParameter("ID") != null ? ("&"+"ID="+PasstrixliteUtil.encodeURL(request.getParameter("ID"))) : "";
			// When reset applies off a slave, one entry is always added. With no default plugin
			// for the OS or sync type and no custom CLI, the title and tooltip mark it unsupported
			// and it gets class disable. The Linux rule then decides separately whether url and
			// emberAction are attached, so the two conditions are applied independently of each
			// other.
			if(!ClientUtil.isSlave && showConfigurePasswordReset) {													   

				url = "/AddResourceSyncDetails.ec?RESOURCEID=" + resourceId;
				
				userActionDetails.put("pmpqaattr", "ConfigPassReset");
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
				userActionDetails.put("category", "editResource");
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
				if(!PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailable(osType) && !PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailableForGivenSyncType(syncType) && !CLICommandsUtil.isCustomCli(syncType)){
					userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Password_Reset"));
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.configure_remote_password_reset_not_supported")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
				}
				
				if(!disableConfigurePasswordResetForLinux){
					userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials")+" - "+PasstrixliteUtil.encodeHTML(sysName));
					userActionDetails.put("url", url);
					userActionDetails.put("action", "invokeMenuAction"); 
					userActionDetails.put("emberAction", "showUserActionInDialog");
					userActionDetails.put("width", "830");	
				} else {
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.general.AtleastRequiredForLinux",2)+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class","disable");
				}
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
				// Auto Logon follows only for the windowsdomain, windows and linux sync types, or
				// for a custom CLI on a Linux resource type. It is added even when the reset entry
				// above came out disabled.
				if ("windowsdomain".equals(syncType) ||
						"windows".equals(syncType) ||
						"linux".equals(syncType) ||
						("CustomCli".equals(syncType) && CLICommandsUtil.isResTypeAsLinux(resourceId))) {
					
					userActionDetails = new JSONObject();
					url = "/AddResourceSyncDetails.ec?RESOURCEID=" + resourceId +"&AUTOLOGON=true";
					userActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.admin.Auto_LogonBR_Helper"));
					userActionDetails.put("pmpqaattr", "ConfigAutoLogon");
					userActionDetails.put("category", "editResource");
					userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
					userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials")+" - "+PasstrixliteUtil.encodeHTML(sysName));
					userActionDetails.put("url", url);
					userActionDetails.put("action", "invokeMenuAction"); 
					userActionDetails.put("emberAction", "showUserActionInDialog");
					userActionDetails.put("width", "720");
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

				}

			}
			
			// isEditDbAttr is the per-resource-type switch. The enabled database entry also needs
			// the database category and "complete" access, so owned and user-id access get the
			// disabled variant.
			boolean isEditDbAttr = DBConfigurationUtil.isEditAttrEnabled(osID);
			boolean showConfigureDBAttributes = "database".equals(ResourceTypeUtil.getCategoryByOsName(osType)) && "complete".equals(accessType) && isEditDbAttr;
			
			// Off a slave, every resource gets a database entry, enabled or disabled, even when it
			// is not in the database category. The slave path below adds one only when
			// showConfigureDBAttributes holds.
			if(!ClientUtil.isSlave) {
				if(showConfigureDBAttributes) {
					url = "/DBConfiguration_Resource.ec?RESOURCEID=" + resourceId;
					userActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
					userActionDetails.put("pmpqaattr", "ConfigDBProperties");
					userActionDetails.put("url", url);
					userActionDetails.put("action", "invokeMenuAction"); 
					userActionDetails.put("roleName", "PasswordReset_Remote"); 
					userActionDetails.put("emberAction", "showUserActionInDialog");
					userActionDetails.put("category", "editResource");
					userActionDetails.put("width", "900");
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

				} else {
					// roleName here is the literal "PasswordReset_Remote" rather than a
					// FeatureRole lookup. checkRoleNameAndExcludeMenu passes the literal to
					// isUserInRole as written.
					userActionDetails.put("roleName", "PasswordReset_Remote"); 
					userActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
					boolean isDefaultOSName = ResourceTypeUtil.isPMPDefaultResourceTypes(PMPUtils.getOSName(osID));
					// The tooltip is chosen as follows. Editing disabled at the type for a
					// non-default type gives the resource-type message, and a default type gives
					// the default-types message. An enabled type with other than "complete" access
					// gets no mouse-over text, only onMouseOutMethod.
					if (!isEditDbAttr	&& !isDefaultOSName) {
						userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_at_resourceType")+"',this);");
					} else if(isDefaultOSName){
						userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_for_defaultTypes")+"',this);");
					}
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("category", "editResource");
					userActionDetails.put("class", "disable");
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

				}
			}
			
			// Built now, while encodedIDAttr still has the "&ID=" form.
			String accessControlUrl = "/AccessControlView_Resource.ec?RESOURCEID=" + resourceId + encodedIDAttr;
			url = null;
			String resourceName = "";
			String resourceOwner = "";
			String childDialogTitle = "";
			   // Slave resource path. Reset and database entries appear only when their conditions
			   // hold. Sharing with users and groups, ownership, access control and the ADSSP
			   // entry are always listed disabled, whatever the sync type or access type.
			   if(ClientUtil.isSlave)
            {	
                if (showConfigurePasswordReset)
                {
					userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Password_Reset"));
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
					userActionDetails.put("category", "editResource");
					userActionDetails.put("class", "disable");
					
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

                }

                if (showConfigureDBAttributes) {
						userActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
						userActionDetails.put("pmpqaattr", "ConfigDBProperties");
						userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName); 
						userActionDetails.put("category", "editResource");
						userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
						userActionDetails.put("onMouseOutMethod", "UnTip(this);");
						userActionDetails.put("class", "disable");
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

				}

			    userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "share");
				userActionDetails.put("class", "disable");
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "share");
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_TransferOwnership").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");			
				userActionDetails.put("category", "share");
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
			
				userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Configure_Access_Control"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "accessControl");
				userActionDetails.put("class", "disable");			
					
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADSSP_Domain_Details"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "accessControl");
				userActionDetails.put("class", "disable");			
					
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			 }
			 else
            {

			
				  // Master resource path. Share with users, share with groups, transfer ownership
				  // and access control are added with no access type check here, so role filtering
				  // is their only gate.
				  resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				  resourceOwner = PMPUtils.getResourceOwner(resourceId.longValue());
				  I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource");
				  url="ResourceToUserSharedFilterTable.ec?OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId;
				  userActionDetails.put("url", url);
		          userActionDetails.put("params", "OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId); 
				  userActionDetails.put("emberAction", "UserPerfShareInSlider");
				  userActionDetails.put("pmpqaattr", "ShareWithUsers");
				  dialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users", resourceName,PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				  userActionDetails.put("dialogConfig", dialogConfig);
					childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				  // The grant message embeds a client template that calls getListOfAccounts with
				  // the resource id, "complete", the child dialog title and "RESOURCEID". For
				  // resource 7 the action starts with getListOfAccounts 7 "complete" and the
				  // quoted title follows.
				  userActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources",resourceName,"{{action \"getListOfAccounts\" "+resourceId+""+" \"complete\" \"" +childDialogTitle+"\" \"RESOURCEID\"}}"));
				  userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
				  userActionDetails.put("action", "invokeMenuAction"); 
				  userActionDetails.put("width", "700");
				  userActionDetails.put("category", "share");
				  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();

					
				  resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				  resourceOwner = PMPUtils.getResourceOwner(resourceId.longValue());
				  I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource_usergroup");
				  url="ResourceToUserGroupSharedFilterTable.ec?OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId;
				  userActionDetails.put("url", url);
                  userActionDetails.put("params", "OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId); 
				  userActionDetails.put("emberAction", "UserPerfShareInSlider");
				  userActionDetails.put("pmpqaattr", "ShareWithUsers");
				  dialogConfig = getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups", resourceName,PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				  userActionDetails.put("dialogConfig", dialogConfig);
				  childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				  userActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources_usergroup",resourceName,"{{action \"getListOfAccounts\" "+resourceId+""+" \"complete\" \"" +childDialogTitle+"\" \"RESOURCEID\"}}"));
				  userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
				  userActionDetails.put("action", "invokeMenuAction"); 
				  userActionDetails.put("width", "900");
				  userActionDetails.put("category", "share");
                  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();

                   // From here encodedIDAttr is "&RESOURCEID=" plus the encoded ID, and it is
                   // empty when ID is absent or empty. With ID present, the ownership URL below
                   // therefore names RESOURCEID twice: first the row's id, then the encoded ID
                   // value.
                   encodedIDAttr = request.getParameter("ID") != null && !"".equals(request.getParameter("ID")) ? ("&"+"RESOURCEID="+PasstrixliteUtil.encodeURL(request.getParameter("ID"))) : "";

				  url = "/ChangeResourceOwner.ec?RESOURCEID=" + resourceId + encodedIDAttr;
				
				  userActionDetails.put("roleName", Roles.FeatureRole.get("Resource_TransferOwnership").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
				  userActionDetails.put("url", url);
				  userActionDetails.put("action", "invokeMenuAction"); 
				  userActionDetails.put("emberAction", "showUserActionInDialog");
				  userActionDetails.put("width", "450");	
				  userActionDetails.put("category", "share");
				  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();

				  userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Access_Control"));
				  userActionDetails.put("url", accessControlUrl);
				  userActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
				  userActionDetails.put("action", "invokeMenuAction");  
				  userActionDetails.put("emberAction", "showUserActionInDialog");
				  userActionDetails.put("width", "945");
				  userActionDetails.put("category", "accessControl");
				  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();
                 			  		
					// Command control appears only for users with the CommandControlAssociate
					// feature role whose resource type lists SSH among its auto logon helpers. It
					// is built in its own object, so userActionDetails stays empty for the next
					// entry.
					ArrayList autoLogonHelper = PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
					if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) && (autoLogonHelper.contains("SSH"))) {
						 JSONObject commandsControlObj = new JSONObject();
						 commandsControlObj.put("roleName", Roles.FeatureRole.get("CommandControlAssociate").roleName);
						 commandsControlObj.put("title", I18NUserUtil.getMsg("java.command_control.role.command_control"));
						 commandsControlObj.put("url", "/ConfigureResourceCommandControl.ec?resourceId="+resourceId);
						 commandsControlObj.put("action", "invokeMenuAction");  
						 commandsControlObj.put("emberAction", "showUserActionInDialog");
						 commandsControlObj.put("width", "700");
						 commandsControlObj.put("category", "accessControl");
						 commandsControlObj.put("pmpqaattr", "CongiureSSH");
						 userActionsArray.put(commandsControlObj);
                    }

					// The ADSSP and ADMP integration entries exist only for windowsdomain
					// resources. Each is enabled when its integration details are found, and
					// disabled with an enable-integration tooltip when the lookup returns null.
					if("windowsdomain".equals(syncType))
				    {  
					  JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
					  
					  userActionDetails.put("pmpqaattr", "AdSelfService");
					  if(adsspDetails != null)
					  {
						userActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
						userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header")+" - "+PasstrixliteUtil.encodeHTML(sysName));
						userActionDetails.put("url", "/PMPAdsspDomainMapping.ec?RESOURCEID="+resourceId);
						userActionDetails.put("action", "invokeMenuAction"); 
						userActionDetails.put("emberAction", "showUserActionInDialog");
						userActionDetails.put("width", "720");	
						userActionDetails.put("category", "accessControl");
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

						}
						else
						{
					    	userActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
							userActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADSSP_Integration")+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("category", "accessControl");
							userActionDetails.put("class", "disable");			
								
						
							userActionsArray.put(userActionDetails);
							userActionDetails = new JSONObject();

						}

						// The ADMP entry is limited to the PAM edition, and its dialog title
						// reuses the ADSSP mapping header.
						if(FeatureEditionMapper.isPAM())
						{
							JSONObject admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ManageEngine ADManager Plus");
							
							userActionDetails.put("pmpqaattr", "AdManagerPlus");
							if(admpDetails != null)
							{
								userActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
								userActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
								userActionDetails.put("dialogTitle",I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header")+" - "+PasstrixliteUtil.encodeHTML(sysName));
								userActionDetails.put("url", "/PMPAdmpDomainMapping.ec?RESOURCEID="+resourceId);
								userActionDetails.put("action", "invokeMenuAction"); 
								userActionDetails.put("emberAction", "showUserActionInDialog");
								userActionDetails.put("width", "720");	
								userActionDetails.put("category", "accessControl");
								
								userActionsArray.put(userActionDetails);
								userActionDetails = new JSONObject();
							}
						    else
							{
						    	userActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
								userActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
								userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADMP_Integration")+"',this);");
								userActionDetails.put("onMouseOutMethod", "UnTip(this);");
								userActionDetails.put("category", "accessControl");
								userActionDetails.put("class", "disable");			
									
							
								userActionsArray.put(userActionDetails);
								userActionDetails = new JSONObject();

							}
						}
				    }
			  }
				  // The report entries come after the slave split, so slave and master menus both
				  // include Resource Details and Access snapshot as actionable entries.
				  userActionDetails.put("roleName", Roles.FeatureRole.get("Report_Basic_Utils_Resource").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details"));
				  // Resource Details runs a script string through executeJsFunc instead of opening
				  // a URL. Only the numeric resource id is placed into it, together with the fixed
				  // popup size 950 by 610.
				  userActionDetails.put("executeFunc", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID="+resourceId+"','res',950,610,'yes',1)");
				  userActionDetails.put("action", "invokeMenuAction"); 
				  userActionDetails.put("emberAction", "executeJsFunc");
				  userActionDetails.put("category", "report");
				  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();

				  url = "/ResourceAccessUsers.ec?RESOURCEID=" + resourceId;
				  userActionDetails.put("roleName", Roles.FeatureRole.get("Report_Basic_Utils_Resource").roleName);
				  userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot"));
				  userActionDetails.put("url", url);
				  userActionDetails.put("action", "invokeMenuAction"); 
				  userActionDetails.put("emberAction", "showUserActionInDialog");
				  userActionDetails.put("width", "770");
				  userActionDetails.put("category", "report");
				  
				  userActionsArray.put(userActionDetails);
				  userActionDetails = new JSONObject();
				  
				  // The folder entry needs the folder feature and canShowUserFolder, which returns
				  // false on a slave and for a null or unrecognized access type.
				  if(UserFoldersController.isFeatureEnabled() && canShowUserFolder(accessType, userID)){
						resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
						userActionDetails.put("roleName", Roles.FeatureRole.get("AllUsers").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
						String urlPath = "webapi/AssociateDisassociateResFolders?requestType=AssociateDisassociateResFolders&RESOURCEID="+resourceId+"&ISBULK=false";
						userActionDetails.put("url", urlPath);
						userActionDetails.put("action", "invokeMenuAction"); 
						userActionDetails.put("emberAction", "showUserFoldersSliderView");
						userActionDetails.put("category", "copyPasscard");
						dialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association").concat(" - ").concat(resourceName));
						userActionDetails.put("dialogConfig", dialogConfig);
						userActionDetails.put("width", "600");
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();
				  	}

		 } else if ("sshPrivateKeyMenuItem".equals(menuItem)) {
		    // Key actions. View Private Key comes first, then a set chosen by the PKI mode of the
		    // OS type. Old-mode types get Change Private Key. New-mode types with "complete"
		    // account access get import, rotate, associate, dissociate, command, authorized keys
		    // and user path entries. A new-mode type without complete access gets only the view
		    // entry.
		    Boolean isPkiWithNewPMP = PKIDataIntegrationUtil.pkiSupportedOsInNewPMP(osType);
			Boolean isPkiWithOldPMP = PKIDataIntegrationUtil.pkiSupportedOsInOldPMP(osType);
		 	
			// A numeric PTRX_AID is required. PTRX_RID is parsed again here as resId, which is
			// used only in the import URL.
			Long accountId = Long.parseLong(request.getParameter(iPTRX_AID));
			String accountName = request.getParameter(iPTRX_LNAME);
			Long resId = Long.valueOf(request.getParameter(iPTRX_RID));

			userActionDetails.put("roleName", Roles.FeatureRole.get("SSHKey").roleName);
			userActionDetails.put("title", I18NUserUtil.getMsg(".index.View_Private_Key"));
			userActionDetails.put("url", "/SSHPrivateKeyView.ec?ACCOUNTID=" + accountId);
			userActionDetails.put("action", "invokeMenuAction"); 
			userActionDetails.put("emberAction", "showUserActionInDialog");
			userActionDetails.put("width", "470");
			userActionDetails.put("category", "passwordReset");
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();


			// Old mode is tested before new mode, so an OS type supported by both gets the
			// old-mode entries.
			if (isPkiWithOldPMP && ClientUtil.isSlave()) {
		 		
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Private_Key"));
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

		   }
			else if (isPkiWithOldPMP) {
				userActionDetails.put("url", "/ChangePrivateKey.ec?HOSTNAME=" + ClientUtil.EncodeString(sysName) + "&USERACCOUNT=" + ClientUtil.EncodeString(accountName) + "&ACCID=" + accountId);
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Private_Key"));
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "620");
				userActionDetails.put("category", "passwordReset");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			}else if (isPkiWithNewPMP && AuthorizationUtil.isAccountAccessible(userID,"complete",accountId)) {
				if(ClientUtil.isSlave()) {

					userActionDetails.put("roleName", Roles.FeatureRole.get("Import_key").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("jsp.import_ssh_keys"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

				
					userActionDetails.put("roleName", Roles.FeatureRole.get("Rotate_key").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.Rotate_key"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");	
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

					
					userActionDetails.put("roleName", Roles.FeatureRole.get("Association").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("kmp.pmp.AssociateKeys"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();
					
					
					userActionDetails.put("roleName", Roles.FeatureRole.get("Disassociate").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Dissociate_keys"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();
					
					
					userActionDetails.put("roleName", Roles.FeatureRole.get("Add_Command").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.addCommand_keys"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");					
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();
					
					
					userActionDetails.put("roleName", Roles.FeatureRole.get("Push_key_File").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Edit.authorized_keys"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();
					
					
					userActionDetails.put("roleName", Roles.FeatureRole.get("Association").roleName);
					userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Edit.UserPath"));
					userActionDetails.put("category", "passwordReset");
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
			
					userActionsArray.put(userActionDetails);
					userActionDetails = new JSONObject();

					
				}else {
						// License gating. Import needs doLC(0L) to return true and at least one
						// remaining key license. Rotate, associate, command, authorized keys and
						// user path need only a remaining count of 0 or more. With 0 remaining,
						// import is disabled with the license tooltip and the others stay enabled;
						// only a negative count disables them. Dissociate is never gated.
						boolean isPKILicenseCountAvailable = false;
						 isPKILicenseCountAvailable = PKILicenseMgmt.getInstance().doLC(0L);
						long keysLicenseCount = PKIDataProcessor.getKeyMangagerTotalLicenseCount();
						long remainigKeysLicenseCount = PKIDataProcessor.getKeyMangagerAvailableLicenseCount();
						
						userActionDetails.put("roleName", Roles.FeatureRole.get("Import_key").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("jsp.import_ssh_keys"));
						if(isPKILicenseCountAvailable && remainigKeysLicenseCount > 0){
							userActionDetails.put("url", "/ImportSSHKey.ec?ACCID=" + accountId +"&RESID="+resId);
							userActionDetails.put("action", "invokeMenuAction");  
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

			
						userActionDetails.put("roleName", Roles.FeatureRole.get("Rotate_key").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.Rotate_key"));
						if (remainigKeysLicenseCount >= 0) {
							userActionDetails.put("url", "/RotateKey.ec?ACCOUNTID="+accountId);
							userActionDetails.put("action", "invokeMenuAction"); 
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

						
						userActionDetails.put("roleName", Roles.FeatureRole.get("Association").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("kmp.pmp.AssociateKeys"));
						if (remainigKeysLicenseCount >= 0) {
							userActionDetails.put("url", "/AssociateKeys.ec?ACCOUNTID="+accountId+"&RESOURCEID="+resourceId+"&IndividualAccountAction=true");
							userActionDetails.put("action", "invokeMenuAction"); 
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

						
						
						userActionDetails.put("url", "/DissociateKeysView.ec?ACCOUNTID=" + accountId);
						userActionDetails.put("roleName", Roles.FeatureRole.get("Disassociate").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Dissociate_keys"));
						userActionDetails.put("action", "invokeMenuAction"); 
						userActionDetails.put("emberAction", "showUserActionInDialog");
						userActionDetails.put("width", "620");
						userActionDetails.put("category", "passwordReset");
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

					
						userActionDetails.put("roleName", Roles.FeatureRole.get("Add_Command").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.addCommand_keys"));
						if (remainigKeysLicenseCount >= 0) {
							userActionDetails.put("url", "/AddCommandKeyView.ec?ACCOUNTID="+accountId);
							userActionDetails.put("action", "invokeMenuAction"); 
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

						
						userActionDetails.put("roleName", Roles.FeatureRole.get("Push_key_File").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Edit.authorized_keys"));
						if (remainigKeysLicenseCount >= 0) {
							userActionDetails.put("url", "/EditAuthorizedKeysView.ec?ACCOUNTID="+accountId);
							userActionDetails.put("action", "invokeMenuAction"); 
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

						
						userActionDetails.put("roleName", Roles.FeatureRole.get("Association").roleName);
						userActionDetails.put("title", I18NUserUtil.getMsg("java.sshPrivateKeys.Edit.UserPath"));
						if (remainigKeysLicenseCount >= 0) {
							userActionDetails.put("url", "/EditUserPathView.ec?ACCOUNTID="+accountId);
							userActionDetails.put("action", "invokeMenuAction"); 
							userActionDetails.put("emberAction", "showUserActionInDialog");
							userActionDetails.put("width", "620");
							userActionDetails.put("category", "passwordReset");
						} else {
							userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired",keysLicenseCount)+"',this);");
							userActionDetails.put("onMouseOutMethod", "UnTip(this);");
							userActionDetails.put("class", "disable");
						}
						
						userActionsArray.put(userActionDetails);
						userActionDetails = new JSONObject();

					}
							 
				}		
		  } else if ("ConnectionActionsPasswordViewItem".equals(menuItem)) {
				// Connection actions. Edit and Delete are always added. Change Password is added
				// unless CONNECTION_TYPE is "5", and Map RemoteApp only for "1". Connection
				// Settings is skipped for SQL sync types and for RAM-only HTTPS, and Configure
				// Access Control is added only for the resource owner. Titles on this path are
				// fixed English strings and role names are literals.
				Long accountId = Long.parseLong(request.getParameter(iPTRX_AID));
				userActionDetails = new JSONObject();
				userActionDetails.put("pmpqaattr", "EditConnection");
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("roleName", "EditConnection");
				userActionDetails.put("emberAction", "showEditConnectionInDialog");
				userActionDetails.put("category", "editConnection");
				userActionDetails.put("width", "900");
				userActionDetails.put("title", "Edit");
				userActionDetails.put("ID", accountId);
				userActionsArray.put(userActionDetails);
				
				// A missing CONNECTION_TYPE still gets Change Password, because only the exact
				// value "5" skips it.
				String connection_type = request.getParameter("CONNECTION_TYPE");
				if(!"5".equals(connection_type)){
					userActionDetails = new JSONObject();
					userActionDetails.put("pmpqaattr", "ChangePassword");
					userActionDetails.put("action", "invokeMenuAction");  
					userActionDetails.put("roleName", "ConnectionPasswordChange");
					userActionDetails.put("emberAction", "showChangePasswordInDialog");
					userActionDetails.put("category", "ConfigureAdvancedSettings");
					userActionDetails.put("width", "900");
					userActionDetails.put("title", "Change Password");
					userActionDetails.put("ID", accountId);
					userActionsArray.put(userActionDetails);
				}				
				
				if (connection_type != null && "1".equals(connection_type)) {
					userActionDetails = new JSONObject();
					// This dialogConfig is a JSON-formatted String, not the JSONObject that
					// getUserPerfDialogJson returns. The localized title is concatenated into it
					// between double quotes.
					String dialogConfig2 = "{\"title\" : \""+I18NUserUtil.getMsg("amp.manage.Connections.MapRemoteApp")+"\", \"layoutName\" : \"map-remote-app-dialog-model\", \"modal\" : \"true\", \"width\" : 715,\"appendTo\":\"#PassTrixMain_CT\"}";
					userActionDetails.put("pmpqaattr", "MapRemoteApp");
					userActionDetails.put("dialogConfig", dialogConfig2);
					userActionDetails.put("action", "invokeMenuAction");  
					userActionDetails.put("roleName", "ManageRemoteApp");
					userActionDetails.put("emberAction", "showMapRemoteAppDialog");
					userActionDetails.put("category", "ConfigureAdvancedSettings");
					userActionDetails.put("width", "900");
					userActionDetails.put("title", "Map RemoteApp");
					userActionDetails.put("accId", accountId);
					userActionsArray.put(userActionDetails);
				}  

				String ConnectionType = null;
				
				// The protocol is looked up only in the RAM-only edition. Elsewhere ConnectionType
				// stays null, and the HTTPS exclusion below cannot apply.
				ConnectionType = FeatureEditionMapper.isRAMOnly() ? 
			                             AMPPMPIntegUtil.getConnectionProtocol(resourceId) : null;	

				if(!isSqlSyncType && 
						!(FeatureEditionMapper.isRAMOnly() && "HTTPS".equalsIgnoreCase(ConnectionType))) {
					userActionDetails = new JSONObject();
					userActionDetails.put("pmpqaattr", "ConfigureAdvancedSettings");
					userActionDetails.put("action", "invokeMenuAction");  
					userActionDetails.put("roleName", "ConnectionSetting");
					userActionDetails.put("emberAction", "showAdvSettingsInDialog");
					userActionDetails.put("category", "ConfigureAdvancedSettings");
					userActionDetails.put("width", "900");
					userActionDetails.put("title", "Connection Settings");
					userActionDetails.put("ID", resourceId);
					String resourceName = PersistenceHandler.getResourceName(resourceId);		
					userActionDetails.put("connectionName", PasstrixliteUtil.encodeHTML(resourceName));				
				
					
					userActionsArray.put(userActionDetails);
				}
				// Ownership is checked by resource name and user id, so the name is fetched for
				// this check.
				String resName=PersistenceHandler.getResourceName(resourceId);
				boolean isOwner=PersistenceHandler.isResourceOwner(resName,userID);
							
				if(isOwner){
					 userActionDetails = new JSONObject();
					 userActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
					 userActionDetails.put("action", "invokeMenuAction"); 
				  	 userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
					 userActionDetails.put("emberAction", "showAccessControlInDialog");
					 userActionDetails.put("category", "accessControl");
					 userActionDetails.put("width", "900");
					 userActionDetails.put("title", "Configure Access Control");
					 userActionDetails.put("ID", resourceId);
				
					
					 userActionsArray.put(userActionDetails);
				}
				userActionDetails = new JSONObject();			
				userActionDetails.put("pmpqaattr", "DeleteConnection");
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("roleName", "DeleteConnection");
				userActionDetails.put("emberAction", "deleteConnection");
				userActionDetails.put("category", "deleteConnection");
				userActionDetails.put("width", "900");
				userActionDetails.put("title", "Delete");
				userActionDetails.put("ID", resourceId);
			
				
				userActionsArray.put(userActionDetails);
					
			}else if ("ConnectionActionsMenuItem".equals(menuItem)) {
			// This menu item gets no entries, and the method returns an empty array for it.
			logger.log(Level.FINE, "TODO: Remove empty if block");
		}else{
		// Account actions, used for any other menu item name. A numeric PTRX_AID is required. The
		// remaining entries depend on the export URI, slave mode and access type.
		Long accountId = Long.parseLong(request.getParameter(iPTRX_AID));
		String accountName = request.getParameter(iPTRX_LNAME);
		Boolean isPkiWithOldPMP = PKIDataIntegrationUtil.pkiSupportedOsInOldPMP(osType);
		Properties props = new Properties();
		// getUserAccountAttributesList catches its own failures and always returns a non-null,
		// possibly empty Properties. This catch only covers errors raised outside it.
		try {
			props = getUserAccountAttributesList(accountId);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// account attributes appended as extra query parameters to the edit URL
		String str = "";
		// Builds "&KEY=value" pairs with only the value URL-encoded, in propertyNames() order. For
		// example, attributes DEPT=Ops and SITE=Lab append "&DEPT=Ops&SITE=Lab" in some order. The
		// string is appended to the edit URL further down.
		if(props!=null){
			Enumeration propKeys = props.propertyNames();
			while(propKeys.hasMoreElements()){
				String key = propKeys.nextElement().toString();
				if(key !=null && !key.equals("")){
					String val= props.getProperty(key).toString();
					if(val!=null){
						str = str+"&"+key+"="+PasstrixliteUtil.encodeURL(val);
					}
				}
			}
		}

// Requests whose URI ends in pdf, csv or xls skip the change and verify entries. The history,
// passcard and account entries that follow are still added for them.
String URI = request.getRequestURI();
if ((URI == null || !URI.endsWith("pdf"))
		&& !URI.endsWith("csv")
		&& !URI.endsWith("xls")) {
	// On a slave, Change Password, Change Private Key for old-mode PKI types, and Verify Password
	// are listed disabled with the slave tooltip.
	if (ClientUtil.isSlave()) {
		userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
		userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Password"));
		userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
		userActionDetails.put("onMouseOutMethod", "UnTip(this);");
		userActionDetails.put("class", "disable");
		userActionDetails.put("category", "passwordReset");
				
		
		userActionsArray.put(userActionDetails);
		userActionDetails = new JSONObject();
		if (isPkiWithOldPMP) {
			userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Private_Key"));
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "passwordReset");
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
		}

		userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
		userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
		userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
		userActionDetails.put("onMouseOutMethod", "UnTip(this);");
		userActionDetails.put("class", "disable");
		userActionDetails.put("category", "passwordReset");
		
		
		userActionsArray.put(userActionDetails);
		userActionDetails = new JSONObject();


		}else if (accessType == null) {
			userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Password"));
			userActionDetails.put("url", "/ChangePassword.ec?HOSTNAME=" + ClientUtil.EncodeString(sysName) + "&USERACCOUNT=" + ClientUtil.EncodeString(accountName) + "&UID=PasswordTab&ACCID=" + accountId);
			userActionDetails.put("action", "invokeMenuAction");  
			userActionDetails.put("emberAction", "showUserActionInDialog");
			userActionDetails.put("category", "passwordReset");
			userActionDetails.put("width", "850");
			
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
			// Verification is not applicable for awsiam, or for office365 unless
			// ClientUtil.isWindows is set. The key-verification title is used only when private
			// key verification is enabled for the account and a key is available to view.
			if(!syncType.equals("awsiam") && (!syncType.equals("office365") || ClientUtil.isWindows)) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
				boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
				if(isPrivateKeyEnabled && isPrivateKeyAvailable) {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.VerifyPassword.verify_key"));
				} else {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				}
				
			
				userActionDetails.put("url", "/VerifyPassword.ec?ACCID=" + accountId);
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("width", "550");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
			} else {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("class", "disable");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
				
			}
		} else if (accessType.equals("readonly") || accessType.equals("0")) {
			userActionDetails.put("roleName", "PasswordReset_Basic");
			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Password"));
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_modify_share_users")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("class", "disable");
		
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
			if(!syncType.equals("awsiam") && (!syncType.equals("office365") || ClientUtil.isWindows)) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
				boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
				if(isPrivateKeyEnabled && isPrivateKeyAvailable) {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.VerifyPassword.verify_key"));
				} else {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				}
			
				userActionDetails.put("url", "/VerifyPassword.ec?ACCID=" + accountId);
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("width", "550");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
			
			} else {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("class", "disable");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
			}
		} else {
		    	// Every other access type lands here, including "readwrite", "complete", "owned",
		    	// user ids and raw codes. Certificate types get a change entry titled by store
		    	// kind and no verify entry. Other types get Change Password and a verify entry,
		    	// and for those gapps is also excluded from verification.
		    	boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
		    	if(isCertificateEnabled){
		    		userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic_LITECertificateType").roleName);
		    		// A certificate type whose OS type is not one of the three store names leaves
		    		// the title unset.
		    		if("Key Store".equals(osType)){
		    			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Key"));
		    		} else if("File Store".equals(osType)){
		    			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_File"));
		    		} else if("License Store".equals(osType)){
		    			userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_License"));
		    		}
		    		userActionDetails.put("url", "/ChangeCertificate.ec?HOSTNAME=" + ClientUtil.EncodeString(sysName) + "&USERACCOUNT=" + ClientUtil.EncodeString(accountName) + "&UID=ResourceTabView&ACCID=" + accountId);
			
				userActionDetails.put("action", "invokeMenuAction"); 
				userActionDetails.put("emberAction", "showUserActionInDialog");
			
			    // The help id and 500 dialog width are added for users with the remote reset role
			    // when the DNS name is missing or the OS type contains LINUX or WINDOWS. Because
			    // of short-circuiting, osType is inspected only when dnsName is non-null.
			    if(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName) && (dnsName == null || osType.indexOf("LINUX") > -1 || osType.indexOf("WINDOWS") > -1)) {
			    	userActionDetails.put("helpId", "dialogViewHelp");
			    	userActionDetails.put("dialogWidth", "500");
			    }
			    userActionDetails.put("category", "passwordReset");
			    userActionDetails.put("width", "550");
			    
					
			    userActionsArray.put(userActionDetails);
			    userActionDetails = new JSONObject();
			} else {
			    userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Basic").roleName);
			    userActionDetails.put("title", I18NUserUtil.getMsg(".index.Change_Password"));
			    userActionDetails.put("url", "/ChangePassword.ec?HOSTNAME=" + ClientUtil.EncodeString(sysName) + "&USERACCOUNT=" + ClientUtil.EncodeString(accountName) + "&UID=PasswordTab&ACCID=" + accountId);
			    userActionDetails.put("action", "invokeMenuAction");  
			    userActionDetails.put("emberAction", "showUserActionInDialog");
			    if(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName) && (dnsName == null || osType.indexOf("LINUX") > -1 || osType.indexOf("WINDOWS") > -1)) {
			    	userActionDetails.put("helpId", "dialogViewHelp");
			    	userActionDetails.put("dialogWidth", "500");
			    }
			    userActionDetails.put("category", "passwordReset");
			    userActionDetails.put("width", "550");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			if(!"awsiam".equals(syncType) && (!"office365".equals(syncType) || ClientUtil.isWindows) && !"gapps".equals(syncType)) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
				boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
				if(isPrivateKeyEnabled && isPrivateKeyAvailable) {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.VerifyPassword.verify_key"));
				} else {
					userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				}
			
				userActionDetails.put("url", "/VerifyPassword.ec?ACCID=" + accountId);
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("width", "550");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
		
			}  else {
				userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordVerification_Basic").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "passwordReset");
				
							
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();
				
			}
			}
		}
	}

// The history title is this label followed by the _History message. For a Key Store it is the Key
// label plus that suffix.
labelName=I18NUserUtil.getMsg("java.ChartController.Password");
	 if(osType !=null && osType.equals("License Store"))
	{
		labelName=I18NUserUtil.getMsg("java.AddAccountToGrpResources.License");
	}
	else if(osType !=null && osType.equals("File Store"))
	{
		labelName=I18NUserUtil.getMsg("java.AddAccountToGrpResources.File");
	}
	else if(osType !=null && osType.equals("Key Store"))
	{
		labelName=I18NUserUtil.getMsg("java.AddAccountToGrpResources.Key");
	}
	// History is enabled for "owned" and "complete" access, or for everyone when the
	// PASSWORDHISTORY setting is on. With the setting off, readwrite, readonly and even a user-id
	// access type get the disabled entry, which has no url.
	boolean isPasswordHistory = PMPUtils.isSettingEnabled("PASSWORDHISTORY");
	if (!"owned".equals(accessType) && !"complete".equals(accessType) && !isPasswordHistory) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("AllUsers").roleName);
				userActionDetails.put("title",labelName+ I18NUserUtil.getMsg("java.GeneralTransformer._History"));
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("class", "disable");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

	} else {
				userActionDetails.put("roleName", Roles.FeatureRole.get("AllUsers").roleName);
				userActionDetails.put("title",labelName+ I18NUserUtil.getMsg("java.GeneralTransformer._History"));
				userActionDetails.put("url", "/ViewHistoryView.ec?ACCOUNTID=" + accountId + "&ACCOUNTNAME=" + PasstrixliteUtil.encodeURL(accountName) + "&RESOURCENAME=" + PasstrixliteUtil.encodeURL(sysName));
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("category", "passwordReset");
				userActionDetails.put("width", "1050");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

	}	

		// The passcard entry is added on every account path and has no disabled variant. The link
		// is placed inside single quotes in the CopyUserToClipBoardPasscard call.
		String link = PMPUtils.getPasscardLink(request, accountId);

			userActionDetails.put("roleName", Roles.FeatureRole.get("AllUsers").roleName);
			userActionDetails.put("action", "invokeMenuAction");
			userActionDetails.put("emberAction", "executeJsFunc");
			userActionDetails.put("title", I18NUserUtil.getMsg("jsp.HomeTabView.Copy_passcard_link"));
			userActionDetails.put("category", "copyPasscard");
			userActionDetails.put("executeFunc", "CopyUserToClipBoardPasscard('" + link + "')");
			
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();

		// Folder association needs the feature and canShowUserFolder. The dialog title joins the
		// encoded names as account@resource after the folder message and " - ".
		if(UserFoldersController.isFeatureEnabled() && canShowUserFolder(accessType, userID)){
         String userAccount = PasstrixliteUtil.encodeHTMLAttribute(PMPUtils.getAccountName(accountId));
         String resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
         userActionDetails.put("roleName", Roles.FeatureRole.get("AllUsers").roleName);
         userActionDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
		 userActionDetails.put("url", "/AddToFolders.ec?ISBULK=false&ACCOUNTID="+accountId+"&RESOURCEID="+resourceId);
		 userActionDetails.put("action", "invokeMenuAction"); 
		 userActionDetails.put("emberAction", "showUserFoldersSliderView");
		 userActionDetails.put("category", "copyPasscard");
		 userActionDetails.put("width", "600");
	     dialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association").concat(" - ").concat(userAccount.concat("@").concat(resourceName)));
		 userActionDetails.put("dialogConfig", dialogConfig);
		 userActionsArray.put(userActionDetails);
		 userActionDetails = new JSONObject();
		}

		// On a slave, Edit, Copy, Move, Delete and the share entries are listed disabled with the
		// slave tooltip. No access type check is made on this path.
		if (ClientUtil.isSlave()) {
		    userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Edit").roleName);
			userActionDetails.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "editCopyMove");
			

			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
		    
			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Copy").roleName);
			userActionDetails.put("title",I18NUserUtil.getMsg("pmp.mid.Copy_Account"));
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "editCopyMove");
			

			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
		    
			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Move").roleName);
			userActionDetails.put("title",I18NUserUtil.getMsg("pmp.mid.Move_Account"));
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "editCopyMove");
			
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
		
			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Delete").roleName);
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
			userActionDetails.put("class", "disable");

			userActionDetails.put("category", "deleteAccount");
			

			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();

			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
			userActionDetails.put("class", "disable");

			userActionDetails.put("category", "deleteAccount");
			

			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();

			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "share");
			
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();

			userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUserGroup").roleName);
			userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
			userActionDetails.put("class", "disable");
			userActionDetails.put("category", "share");
			
			
			userActionsArray.put(userActionDetails);
			userActionDetails = new JSONObject();
		} else {
		    

			// Off a slave, full account actions need the access type to equal the user's id,
			// "owned" or "complete". Other values, including readwrite, get Edit, Copy and Move
			// disabled with the share-users tooltip.
			if (accessType == null
					|| (!accessType.equals(userID.toString())
							&& !accessType.equals("owned") && !accessType.equals("complete") && !accessType.equals("complete"))) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Edit").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "editCopyMove");
				
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			} else {
				

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Edit").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
				// The edit URL carries the OS type, account id, resource name, login, notes and
				// the attribute pairs built earlier. Each value except the numeric id and the
				// attribute pairs passes through EncodeString.
				userActionDetails.put("url", "/EditAccount.ec?OSTYPE=" + ClientUtil.EncodeString(osType) + "&ACCOUNTID=" + accountId + "&RESOURCENAME=" + ClientUtil.EncodeString(sysName) + "&ACCOUNTNAME=" + ClientUtil.EncodeString(accountName) + "&NOTES=" + ClientUtil.EncodeString(notes) + str);
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				
				userActionDetails.put("category", "editCopyMove");
				
				userActionDetails.put("width", "850");
				
							
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			}
			
			if (accessType == null
					|| (!accessType.equals(userID.toString()) && !accessType
							.equals("owned") && !accessType.equals("complete") && !accessType.equals("complete"))) {
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Copy").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Copy_Account"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("category", "editCopyMove");
				userActionDetails.put("class", "disable");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Move").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Move_Account"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "editCopyMove");
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				
			} else {
				

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Copy").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Copy_Account"));
				userActionDetails.put("url", "/CopyAccounts.ec?ACCOUNTID=" + accountId+"&RESOURCEID="+resourceId+"&individualAccount=true");
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "700");
				userActionDetails.put("category", "editCopyMove");
			
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Move").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Move_Account"));
				userActionDetails.put("url", "/MoveAccounts.ec?ACCOUNTID=" + accountId+"&RESOURCEID="+resourceId+"&individualAccount=true");
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "550");
				userActionDetails.put("category", "editCopyMove");
			

				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();


			}
			
			
			// Delete is added only for full access and asks for a POST. Limited access gets its
			// disabled Delete at the end of the else branch further down.
			if (accessType != null && (accessType.equals(userID.toString()) || "owned".equals(accessType) || "complete".equals(accessType))) {
		
				String url="DeleteAccounts.ec?ACCOUNTID=" + accountId;
				
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Delete").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
				userActionDetails.put("url", url); 
				userActionDetails.put("action", "invokeMenuAction"); 
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "550");
				userActionDetails.put("httpMethod", "POST");
				userActionDetails.put("category", "editCopyMove");
				
								
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

			}
			
			// File transfer is PAM-only. The resource must allow it, and it is withheld when the
			// account is shared with this user only for RemoteApp.
			if(FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isFileTransferAllowed(resourceId) 
					&& !AMPPMPIntegUtil.isRemoteAppOnlyShare(accountId,userID,accessType))
			{
				userActionDetails = new JSONObject();
				userActionDetails.put("pmpqaattr", "ConfigureAdvancedSettings");
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("roleName", Roles.FeatureRole.get("FileTransferWindows").roleName);
				userActionDetails.put("emberAction", "scpConnect");
				userActionDetails.put("category", "ConfigureAdvancedSettings");
				userActionDetails.put("width", "900");
				userActionDetails.put("title", I18NUserUtil.getMsg("account.actions.upload_download_file"));
				userActionDetails.put("ID", resourceId);
				userActionDetails.put("accId", accountId);
				userActionDetails.put("actionSource", "passwordView");
				String resourceName = PersistenceHandler.getResourceName(resourceId);		
				userActionDetails.put("connectionName", PasstrixliteUtil.encodeHTML(resourceName));				
							
				userActionsArray.put(userActionDetails);							
			}
			
			 // Advanced connection settings are PAM-only and depend on the resource, not on the
			 // user's access type.
			 if(FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isAdvancedSettingAllowed(resourceId))
	         {
                 String resourceName = PersistenceHandler.getResourceName(resourceId);
				 userActionDetails = new JSONObject();
				 userActionDetails.put("pmpqaattr", "ConfigureAdvancedSettings");
				 userActionDetails.put("action", "invokeMenuAction");  
				 userActionDetails.put("roleName", Roles.FeatureRole.get("ConnectionSetting").roleName);
				 userActionDetails.put("emberAction", "advancedAccountConnSettings");
				 userActionDetails.put("category", "ConfigureAdvancedSettings");
				 userActionDetails.put("width", "900");
				 userActionDetails.put("title", I18NUserUtil.getMsg("amp.scp.configure_advanced_settings"));
				 userActionDetails.put("ID", resourceId);
				 userActionDetails.put("accId", accountId);
                 userActionDetails.put("connectionName", PasstrixliteUtil.encodeHTML(resourceName));	
					
					
				 userActionsArray.put(userActionDetails);
				 userActionDetails = new JSONObject();
		     }


            // Full access also gets command control, access control configure and view, and both
            // share entries. Limited access gets the same set disabled, plus a disabled Delete.
            if (accessType != null && (accessType.equals(userID.toString())
                || "owned".equals(accessType) || "complete".equals(accessType))) {
				ArrayList autoLogonHelpers = PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
				// For accounts, command control also applies to windowsdomain resources, in
				// addition to types with an SSH auto logon helper. The resource menu requires the
				// SSH helper only.
				if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) &&
					("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelpers.contains("SSH"))
				  ) {
					JSONObject commandsGroupObject = new JSONObject();
					
					commandsGroupObject.put("roleName", Roles.FeatureRole.get("CommandControlAssociate").roleName);
					commandsGroupObject.put("title", I18NUserUtil.getMsg("java.command_control.configure_command_group"));
					commandsGroupObject.put("url", "/ConfigureAccountCommandControl.ec?accountId="+accountId);
					commandsGroupObject.put("action", "invokeMenuAction");  
					commandsGroupObject.put("emberAction", "showUserActionInDialog");
					commandsGroupObject.put("width", "700");	
					commandsGroupObject.put("category", "accessControl");
					userActionsArray.put(commandsGroupObject);
                 }
				
				String accessControlUrl = "/AccessControlView_Account.ec?ACCOUNTID=" + accountId;
				
				userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Configure_Access_Control"));
				userActionDetails.put("url", accessControlUrl);
				userActionDetails.put("action", "invokeMenuAction");  
				userActionDetails.put("emberAction", "showUserActionInDialog");
				userActionDetails.put("width", "1010");
				userActionDetails.put("category", "accessControl");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				// An access control id of 0 is treated as not configured, so View Access Control
				// is disabled with a tooltip. Any other id opens the account report view.
				Long accesscontrolId= AccessControlUtils.getAccessControlId(accountId.longValue(),true);
				String accountSnapShotUrl = "/AccountReportView.ec?ACCOUNTID=" + accountId;
				userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.View_Access_Control"));
				if(accesscontrolId.longValue()==0L){
					userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.ReportUtil.Accesscontrol_Not_Configure")+"',this);");
					userActionDetails.put("onMouseOutMethod", "UnTip(this);");
					userActionDetails.put("class", "disable");
				}
				else{
					userActionDetails.put("pmpqaattr", "ResDetails");
					userActionDetails.put("action", "invokeMenuAction");
					userActionDetails.put("url", accountSnapShotUrl);
					userActionDetails.put("emberAction", "showUserActionInDialog");
				
				}
				userActionDetails.put("width", "1000");
				userActionDetails.put("category", "accessControl");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				Long accId = null;
				String userAccount = "";
				String resourceOwner = "";
				MSPUtil.getRandomToken();
				request.getParameter("ACTION_SOURCE");
				
				accId = accountId;
				// The share dialog title uses the attribute-encoded account name and the owner of
				// the account's resource, found from the account id.
				userAccount = PasstrixliteUtil.encodeHTMLAttribute(PMPUtils.getAccountName(accId));
				PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(accId));
			  	resourceOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(accId).longValue());
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password");
				// url and params hold the same query string, and the url only adds the page name.
				// A change to one must be made to the other, and the same holds for the group
				// share pair below.
				String url="AccountToUserSharedFilterTable.ec?OPERATIONTYPE=accountUserShare&ACCOUNTID="+accountId+"&USERNAME="+ClientUtil.EncodeString(userName)+"&SYSNAME="+ClientUtil.EncodeString(sysName)+"&USERACCOUNT="+ClientUtil.EncodeString(accountName); 
				userActionDetails.put("url", url);
                userActionDetails.put("params", "OPERATIONTYPE=accountUserShare&ACCOUNTID="+accountId+"&USERNAME="+ClientUtil.EncodeString(userName)+"&SYSNAME="+ClientUtil.EncodeString(sysName)+"&USERACCOUNT="+ClientUtil.EncodeString(accountName));
				userActionDetails.put("emberAction", "UserPerfShareInSlider");
				dialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users",userAccount, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				userActionDetails.put("dialogConfig", dialogConfig);
				userActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts",userAccount));
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
				userActionDetails.put("action", "invokeMenuAction"); 
				userActionDetails.put("width", "700");
				userActionDetails.put("category", "share");
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				request.getParameter("ACTION_SOURCE");
				userAccount = PasstrixliteUtil.encodeHTMLAttribute(PMPUtils.getAccountName(accountId));
				PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(accountId));
			  	resourceOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(accountId).longValue());
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password_usergroup");
				url="AccountToUserGroupSharedFilterTable.ec?OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+accountId+"&USERNAME="+ClientUtil.EncodeString(userName)+"&SYSNAME="+ClientUtil.EncodeString(sysName)+"&USERACCOUNT="+ClientUtil.EncodeString(accountName);
				userActionDetails.put("url", url);
                                 userActionDetails.put("params", "OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+accountId+"&USERNAME="+ClientUtil.EncodeString(userName)+"&SYSNAME="+ClientUtil.EncodeString(sysName)+"&USERACCOUNT="+ClientUtil.EncodeString(accountName));
				userActionDetails.put("emberAction", "UserPerfShareInSlider");
				dialogConfig = getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups",userAccount, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				userActionDetails.put("dialogConfig", dialogConfig);
				userActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts_usergroup",userAccount));
				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUserGroup").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
				userActionDetails.put("action", "invokeMenuAction"); 
				userActionDetails.put("width", "700");
				userActionDetails.put("category", "share");
				
							
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

           } else {
					 // Limited access lists command control disabled and without a title, under
					 // the same role and sync type rule as the full-access case.
					 ArrayList autoLogonHelpers = PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
					 if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) &&
						("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelpers.contains("SSH"))
					   ) {
						JSONObject commandsGroupObject = new JSONObject();
			        	
						commandsGroupObject.put("roleName", Roles.FeatureRole.get("CommandControlAssociate").roleName);
			        	commandsGroupObject.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				        commandsGroupObject.put("onMouseOutMethod", "UnTip(this);");
			        	commandsGroupObject.put("class", "disable");
			        	commandsGroupObject.put("category", "accessControl");
				        
				        userActionsArray.put(commandsGroupObject);
	               }
                   
				userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Configure_Access_Control"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "accessControl");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("AccessControl").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.View_Access_Control"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "accessControl");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "share");
            
						
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Share_WithUserGroup").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "share");
				
				
				userActionsArray.put(userActionDetails);
				userActionDetails = new JSONObject();

				userActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Delete").roleName);
				userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
				userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Only_Manage_share_users")+"',this);");
				userActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userActionDetails.put("class", "disable");
				userActionDetails.put("category", "deleteAccount");
				
				
				userActionsArray.put(userActionDetails);
		}
		}
		}
		return userActionsArray;
	}

	/**
	 * Returns true off a slave when the access type is the user's own id, "owned", "complete",
	 * "readwrite" or "readonly". A null access type or a raw code such as "5" gives false, and a
	 * slave always gives false. With a non-null access type, userID is dereferenced, so it must be
	 * non-null.
	 */
	private static boolean canShowUserFolder(String accessType, Long userID) {
		return !ClientUtil.isSlave() && accessType != null && (accessType.equals(userID.toString())
						|| "owned".equals(accessType)
						|| "complete".equals(accessType)
						|| "readwrite".equals(accessType)
						|| "readonly".equals(accessType));
	}

	/**
	 * Instance entry point for the resource actions menu. It builds the full list with
	 * getResourceActionsMenuJsonExcludeRoleCheck and returns only the entries the user's roles
	 * allow, with separators marked. The empty array created first is replaced before use.
	 */
	public JSONArray getResourceActionsMenuJson(HttpServletRequest request) throws JSONException, Exception {
		JSONArray userActionsArray = new JSONArray();

		userActionsArray = getResourceActionsMenuJsonExcludeRoleCheck(request);
		return checkRoleNameAndExcludeMenu(userActionsArray, request);
	}
	
	/**
	 * Reads the Ptrx_UserAccountAttributes row of one account into Properties keyed by column
	 * name. Only the first row is read. Null, empty and "Not Described" values and the ACCOUNTID
	 * column are skipped. Any failure is printed and returns whatever was collected, so the result
	 * is never null and may be empty.
	 */
	public static Properties getUserAccountAttributesList(final long accId){
		DataObject dataObject = null;
		Row row;
		Properties accAttribs = new Properties();
		try{
			Table accAttribTable= new Table ("Ptrx_UserAccountAttributes");
			SelectQuery sq = new SelectQueryImpl(accAttribTable);
			
			Column col = new Column ("Ptrx_UserAccountAttributes","*");
			sq.addSelectColumn(col); 
			
			Criteria cri = new Criteria (new Column ("Ptrx_UserAccountAttributes","ACCOUNTID"), Long.valueOf(accId), 0);
			sq.setCriteria(cri);
			
			Persistence per = PasstrixliteUtil.getPersistence();	
			dataObject = per.get(sq);
			
			row = dataObject.getRow("Ptrx_UserAccountAttributes");
			if(row!=null){
				List colNames = row.getColumns();
				// Names and original values are paired by position, so both lists must come back
				// in the same column order.
				List colValues = row.getOriginalValues();
				Object[] colNameArray = colNames.toArray();
				Object[] colValueArray = colValues.toArray();
				for(int i=0; i < colNameArray.length; i++) {	
					if(colValueArray[i] !=null && !colValueArray[i].toString().equals("") && !colValueArray[i].toString().equalsIgnoreCase("Not Described") && !colNameArray[i].toString().equalsIgnoreCase("ACCOUNTID")){
						accAttribs.setProperty(colNameArray[i].toString(), colValueArray[i].toString());
					}
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		return accAttribs;
	}

	/**
	 * Returns the action entries for one resource, passed through checkRoleNameAndExcludeMenu
	 * before returning. The order entries are put in the array is the order they are returned. On
	 * a slave server, most entries are returned disabled with a "not permitted" tooltip. On a
	 * master, the full list is built only for users whose access type qualifies.
	 */
	public JSONArray getResourceMenuHomeTab(HttpServletRequest request) throws JSONException, Exception {
		JSONArray resourceActionsArray = new JSONArray();
		JSONObject resourceActionDetails = new JSONObject();
		JSONObject dialogConfig=null;
		// userID must be non-null, because the full-access test compares its toString with the
		// access type.
		Long userID = PersistenceHandler.getUserId(request);
		String accessType = null;
		// The access type is read differently per database. On MSSQL a "SAT" parameter takes
		// precedence and goes through getAccessType, while a PTRX_ATYPE fallback is used exactly
		// as sent. PGSQL and every other database always pass PTRX_ATYPE through getAccessType.
		if (PersistenceHandler.isMSSQL) {
			if (request.getParameter("SAT") != null) {
				accessType = request.getParameter("SAT");
				accessType = HomeTabViewUtils.getAccessType(accessType);
			} else {
				accessType = request.getParameter("PTRX_ATYPE");
			}
		} else if (PersistenceHandler.isPGSQL) {
			accessType = HomeTabViewUtils.getAccessType(request.getParameter("PTRX_ATYPE"));
		} else {
			accessType = HomeTabViewUtils.getAccessType(request.getParameter("PTRX_ATYPE"));
		}
		// idParam is "&ID=<encoded ID>" or "" when ID is absent. This form is used by the access
		// control URL at 218. It is rebuilt with a different key at 262, so any URL that needs the
		// "&ID=" form must be built before that line.
		String idParam = (request.getParameter("ID") != null) ? "&ID=" + PasstrixliteUtil.encodeURL(request.getParameter("ID")) : "";
		// Throws NumberFormatException when PTRX_RID is missing or not numeric. In that case no
		// menu is returned.
		Long resourceId = Long.parseLong(request.getParameter(iPTRX_RID));
		String sysName = request.getParameter(iPTRX_RNAME);
		// The OS type is taken from the request as sent. The sync type and OS id used by every
		// later decision are derived from it.
		String osType = request.getParameter(iPTRX_OSTYPE);
		String syncType = ResourceUtils.getSyncType(osType);
		Long osID = PersistenceHandler.getOsId(osType);
		String resourceURL = request.getParameter(iPTRX_RURL);
		if (resourceURL == null) {
			resourceURL = "";
		}

		// A slave server gets the else branch below. There, every entry except the two reports is
		// added with class "disable" and a "not permitted" tip.
		if (!ClientUtil.isSlave) {
			// Full actions need an access type equal to the user's own ID as a string, "owned" or
			// "complete". Any other value, including null, gets only the bare Edit Resource entry
			// at 412.
			if (accessType != null &&  (accessType.equals(userID.toString()) || accessType.equals("owned") || accessType.equals("complete"))) {
				//add password
				resourceActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/users_access.gif"));
				// Only this builder sets a src image on the Add Accounts entry. The path is
				// resolved through CDNServerUtil.
				resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
				resourceActionDetails.put("pmpqaattr", "AddAccounts");
				// Role names in this method are mostly literals such as "UserAccount_Add".
				// checkRoleNameAndExcludeMenu passes them to isUserInRole as written, so they must
				// match the role names the container checks.
				resourceActionDetails.put("roleName", "UserAccount_Add");
				resourceActionDetails.put("url","/AddAccounts.ec?RESOURCEID=" + resourceId);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("category", "addAccount");
				
				resourceActionDetails.put("width", "850");
				resourceActionsArray.put(resourceActionDetails);
				// JSONArray.put keeps the object reference, so a new JSONObject must be started
				// after each put. Reusing the old one would rewrite the entry already in the
				// array. The same reset follows every put below.
				resourceActionDetails = new JSONObject();
				//edit resource 
				String url = "/AddResource_Edit.ec?RESOURCEID=" + resourceId;
				// To configure remote password reset
				boolean showConfigurePasswordReset = request.isUserInRole("PasswordReset_Remote") && (PasswordResetUtil.isResetImplementationAvailableForGivenOSType(osType) || PasswordResetUtil.isResetImplementationAvailableForGivenSyncType(syncType) || CLICommandsUtil.isCustomCli(syncType)) && !ResourceUtils.isCertificateType(osType) && !"alom".equals(syncType) && !"as400".equals(syncType) && !"none".equals(syncType);

				// The resource type's switch for editing database attributes. It also picks the
				// tooltip when the database entry is disabled.
				boolean isEditDbAttr = DBConfigurationUtil.isEditAttrEnabled(osID);

				// Only "complete" access can edit database attributes. The user-ID and "owned"
				// access types cannot, even when the resource type allows it.
				boolean showConfigureDBAttributes = "complete".equals(accessType) && isEditDbAttr;

				// The DNS name decides whether the reset entry can open its dialog. An empty or
				// missing name disables it, except for gapps.
				String dnsName = request.getParameter(iPTRX_DNSN);

				// To edit the resource
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				resourceActionDetails.put("pmpqaattr", "EditResource");
				resourceActionDetails.put("url", url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("roleName", "Resource_Edit");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("width", "900");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
				//Configure Password Reset
				boolean disableConfigurePasswordResetForLinux = false;
				// When remote Linux sync is enabled, a Linux resource needs at least 2 accounts to
				// configure reset. With 0 or 1 accounts the entry is shown disabled. The tip at
				// 121 is given the same count, 2.
				if ("linux".equals(syncType) && PMPUtils.isSettingEnabled("REMOTELINUXSYNC") && ResourceUtils.getNoOfAccounts(resourceId) < 2) {
					disableConfigurePasswordResetForLinux = true;
				}
				// When reset applies, one entry is always added at 138, in one of three states. It
				// is disabled as unsupported when no default plugin or custom CLI exists. It is
				// disabled asking for a DNS name when the DNS name is empty (gapps needs none).
				// Otherwise it is enabled, unless the Linux rule above disables it.
				if (showConfigurePasswordReset) {
					if (PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailable(osType) || PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailableForGivenSyncType(syncType) || CLICommandsUtil.isCustomCli(syncType)) {
						if ((dnsName != null && !dnsName.isEmpty()) || "gapps".equals(syncType)) {
							url = "/AddResourceSyncDetails.ec?RESOURCEID=" + resourceId;
							resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
							resourceActionDetails.put("pmpqaattr", "ConfigPassReset");
							resourceActionDetails.put("category", "editResource");
							resourceActionDetails.put("roleName",Roles.FeatureRole.get("PasswordReset_Remote").roleName);
							// The disabled Linux variant keeps roleName and category but gets no
							// url or emberAction, so it cannot open the dialog.
							if(!disableConfigurePasswordResetForLinux) {
								String title = I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials") + " - " + PasstrixliteUtil.encodeHTML(sysName);
								// For gapps the title comes from a message that takes the encoded
								// system name as an argument, instead of being appended after " -
								// ".
								if("gapps".equals(syncType)) {
									title = I18NUserUtil.getMsg("java.resourece.configure.remotepassword.reset",new String[] {PasstrixliteUtil.encodeHTML(sysName)});
								}
								resourceActionDetails.put("dialogTitle",title);
								resourceActionDetails.put("url",url);
								resourceActionDetails.put("action", "invokeMenuAction");
								resourceActionDetails.put("emberAction", "showUserActionInDialog");
								resourceActionDetails.put("width", "830");
							}else {
								resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.general.AtleastRequiredForLinux",2)+"',this);");
								resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
								resourceActionDetails.put("class", "disable");
							}
						} else {
							resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
							resourceActionDetails.put("pmpqaattr", "ConfigPassReset");
							resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.add_resource_enter_DNS_name_2",2)+"',this);");
							resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
							resourceActionDetails.put("class", "disable");
						}
					} else {
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
						resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.configure_remote_password_reset_not_supported")+"',this);");
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("class", "disable");
					}
					resourceActionsArray.put(resourceActionDetails);
					
					// Auto Logon is added only for windowsdomain, windows and linux sync types, or
					// a custom CLI whose resource type is Linux. It is added even when the reset
					// entry above was disabled for a missing DNS name or too few accounts.
					if("windowsdomain".equals(syncType)||"windows".equals(syncType)||"linux".equals(syncType) || ("CustomCli".equals(syncType) && CLICommandsUtil.isResTypeAsLinux(resourceId))) {
						resourceActionDetails = new JSONObject();
						url = "/AddResourceSyncDetails.ec?RESOURCEID="+resourceId+"&AUTOLOGON=true";
						//Auto Logon
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.admin.Auto_LogonBR_Helper"));
						resourceActionDetails.put("pmpqaattr", "ConfigAutoLogon");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
						String title = I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials") + " - " + PasstrixliteUtil.encodeHTML(sysName);
						resourceActionDetails.put("dialogTitle",title);
						resourceActionDetails.put("url",url);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("width", "720");
						resourceActionsArray.put(resourceActionDetails);
					}				
				}
				// Starts a fresh object so the database entry cannot overwrite the reset or Auto
				// Logon entry already in the array.
				resourceActionDetails = new JSONObject();
				// to configure database attributes
				if ("database".equals(ResourceTypeUtil.getCategoryByOsName(osType))) {
					if (showConfigureDBAttributes) {
						url = "/DBConfiguration_Resource.ec?RESOURCEID=" + resourceId;
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
						resourceActionDetails.put("pmpqaattr", "ConfigDBProperties");
						resourceActionDetails.put("url",url);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("roleName", "PasswordReset_Remote");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("width", "900");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					} else {
						resourceActionDetails.put("roleName", "PasswordReset_Remote");
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
						// The OS name for osID decides whether the resource type is a default
						// type, which selects the default-types tooltip.
						String abbrDefaultName = PMPUtils.getOSName(osID);
						boolean isDefaultOSName = ResourceTypeUtil.isPMPDefaultResourceTypes(abbrDefaultName);

						// If editing is allowed for the type but access is not "complete" and the
						// type is not a default one, neither branch matches. That entry gets no
						// onMouseOverMethod, only onMouseOutMethod.
						if (!isEditDbAttr && !isDefaultOSName) {
							resourceActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_at_resourceType") + "',this);");
						} else if (isDefaultOSName) {
							resourceActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_for_defaultTypes") + "',this);");
						}
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("class", "disable");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					}
				}
				//Remote APP
				
				if (FeatureEditionMapper.isPAM() && ("windowsdomain".equals(syncType) || "windows".equals(syncType)) && accessType != null && (accessType.equals(userID.toString()) || "owned".equals(accessType) || "complete".equals(accessType))) {
					// Map RemoteApp needs the PAM edition and a windowsdomain or windows sync
					// type. The access part repeats the enclosing condition, so on this path it
					// always holds.
					String mapRemoteAppUrl = "/MapRemoteAPP.ec?RESOURCEID=" + resourceId;
					resourceActionDetails= new JSONObject();
					resourceActionDetails.put("roleName", "ManageRemoteApp");
					resourceActionDetails.put("title", I18NUserUtil.getMsg("amp.manage.Connections.MapRemoteApp"));
					resourceActionDetails.put("pmpqaattr", "mapRemoteApp");
					resourceActionDetails.put("url",mapRemoteAppUrl);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserActionInDialog");
					resourceActionDetails.put("width", "900");
					resourceActionDetails.put("category", "remoteApp");
					resourceActionsArray.put(resourceActionDetails);
				}

				// The Application Gateway entry is added for every resource on the full-access
				// path, regardless of OS or sync type.
				String associateAgUrl = "/MapApplicationGateway.ec?RESOURCEID=" + resourceId;
				resourceActionDetails= new JSONObject();
				resourceActionDetails.put("roleName", "ApplicationGateway");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.associate.Application_Gateway.Resource_Actions"));
				resourceActionDetails.put("pmpqaattr", "associateApplicationGateway");
				resourceActionDetails.put("url",associateAgUrl);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "755");
				resourceActionDetails.put("category", "remoteApp");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
				// Captures the "&ID=" form of idParam before it is rewritten at 262.
				String accessControlUrl = "/AccessControlView_Resource.ec?RESOURCEID=" + resourceId + idParam;
				String resourceName = "";
				String resourceOwner = "";
				String childDialogTitle = "";
				url = "/ResourceToUserSharedFilterTable.ec?RESOURCEID=" + resourceId + idParam + "&param=resourceUserShare";
				resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				resourceOwner = PMPUtils.getResourceOwner(resourceId);
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource");
				resourceActionDetails.put("url", "ResourceToUserSharedFilterTable.ec?OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("params", "OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("emberAction", "UserPerfShareInSlider");
				// The resource name and owner are HTML-attribute encoded before being put into the
				// dialog title message.
				dialogConfig=getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users", resourceName, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				resourceActionDetails.put("dialogConfig",dialogConfig);
				childDialogTitle=I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				// The grant message embeds a client-side action template. For resourceId 42 it
				// reads {{action "getListOfAccounts" 42 "complete" "<child title>" "RESOURCEID"}}.
				// childDialogTitle is placed inside double quotes unencoded.
				resourceActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources", resourceName, "{{action \"getListOfAccounts\" " + resourceId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEID\"}}"));
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
				resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
				resourceActionDetails.put("roleName", "Resource_Share_WithUser");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("width", "1000");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				// The name and owner are fetched again for the user-group entry, which is built
				// the same way as the user entry with group-specific keys and messages.
				resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				resourceOwner = PMPUtils.getResourceOwner(resourceId);
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource_usergroup");
				resourceActionDetails.put("url", "ResourceToUserGroupSharedFilterTable.ec?OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("params", "OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("emberAction", "UserPerfShareInSlider");
				dialogConfig=getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups", resourceName, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				resourceActionDetails.put("dialogConfig",dialogConfig);
				childDialogTitle=I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				resourceActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources_usergroup", resourceName, "{{action \"getListOfAccounts\" " + resourceId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEID\"}}"));
				resourceActionDetails.put("roleName", "Resource_Share_WithUserGroup");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
				resourceActionDetails.put("pmpqaattr", "ShareWithUserGrp");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("width", "1000");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				//change ownership
				idParam = (request.getParameter("ID") != null && !"".equals(request.getParameter("ID"))) ? "&RESOURCEID=" +PasstrixliteUtil.encodeURL(request.getParameter("ID")) : "";
				url ="/ChangeResourceOwner.ec?RESOURCEID=" + resourceId + idParam;
				// Transfer ownership uses the rebuilt idParam. For ID=12 the URL ends with
				// "&RESOURCEID=12" after the row's own resource id, and with no ID it carries only
				// the resource id.
				resourceActionDetails.put("roleName", "Resource_TransferOwnership");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
				resourceActionDetails.put("pmpqaattr", "transferOwnership");
				resourceActionDetails.put("url",url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "450");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				//access control
				resourceActionDetails.put("roleName","AccessControl");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Access_Control"));
				resourceActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
				resourceActionDetails.put("url",accessControlUrl);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "945");
				resourceActionDetails.put("category", "accessControl");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();


				// command control
				ArrayList autoLogonHelper= PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
				if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) && autoLogonHelper.contains("SSH")) {
					// Uses its own object, so resourceActionDetails stays empty for the ADSSP
					// entry that follows.
					JSONObject commandControlConfigure = new JSONObject();
					commandControlConfigure.put("category", "accessControl");
					commandControlConfigure.put("roleName","CommandControlAssociate");
					commandControlConfigure.put("pmpqaattr", "CongiureSSH");
					commandControlConfigure.put("title", I18NUserUtil.getMsg("java.command_control.role.command_control"));
					commandControlConfigure.put("url", "/ConfigureResourceCommandControl.ec?resourceId=" + resourceId);
					commandControlConfigure.put("action", "invokeMenuAction");
					commandControlConfigure.put("emberAction", "showUserActionInDialog");
					commandControlConfigure.put("width", "700");
					resourceActionsArray.put(commandControlConfigure);
				}
				// ads ss configure
				if ("windowsdomain".equals(syncType)) {
					// The ADSSP details lookup decides the entry's state. Null gives a disabled
					// entry with an enable-integration tooltip. Anything else gives an enabled
					// mapping dialog titled with the HTML-encoded system name.
					JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
					resourceActionDetails.put("pmpqaattr", "AdSelfService");
					if (adsspDetails == null) {
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
						resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
						resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADSSP_Integration")+"',this);");
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("category", "accessControl");
						resourceActionDetails.put("class", "disable");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					} else {
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
						resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
						resourceActionDetails.put("dialogTitle",(I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header") + " - " + PasstrixliteUtil.encodeHTML(sysName)));
						resourceActionDetails.put("url","/PMPAdsspDomainMapping.ec?RESOURCEID="+resourceId);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("width", "720");
						resourceActionDetails.put("category", "accessControl");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					}

					// The ADMP entry follows the same enabled/disabled rule, but only in the PAM
					// edition. Its dialog reuses the ADSSP mapping header message.
					if (FeatureEditionMapper.isPAM()) {
						//ADMP configure
						JSONObject admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ManageEngine ADManager Plus");
						resourceActionDetails.put("pmpqaattr", "AdManagerPlus");
						if (admpDetails == null) {
							resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
							resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
							resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADMP_Integration")+"',this);");
							resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
							resourceActionDetails.put("category", "accessControl");
							resourceActionDetails.put("class", "disable");
							resourceActionsArray.put(resourceActionDetails);
							resourceActionDetails = new JSONObject();
						} else {
							resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
							resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
							resourceActionDetails.put("dialogTitle",(I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header") + " - " + PasstrixliteUtil.encodeHTML(sysName)));
							resourceActionDetails.put("url","/PMPAdmpDomainMapping.ec?RESOURCEID="+resourceId);
							resourceActionDetails.put("action", "invokeMenuAction");
							resourceActionDetails.put("emberAction", "showUserActionInDialog");
							resourceActionDetails.put("width", "720");
							resourceActionDetails.put("category", "accessControl");
							resourceActionsArray.put(resourceActionDetails);
							resourceActionDetails = new JSONObject();
						}
					}
				}

				// The domain account schedule needs both the UserAccount_Add and
				// UserAccount_Discover feature roles.
				if ("windowsdomain".equals(syncType) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserAccount_Add").roleName) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserAccount_Discover").roleName)) {
					resourceActionDetails= new JSONObject();
					resourceActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
					resourceActionDetails.put("title", I18NUserUtil.getMsg("java.resource.domainaccount.schedule"));
					resourceActionDetails.put("url","/DomainAccountScheduleView.ec?RESOURCEID="+resourceId);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserActionInDialog");
					resourceActionDetails.put("width", "1000");
					resourceActionDetails.put("category", "DomainAccountSchedule");
					resourceActionsArray.put(resourceActionDetails);
				}

				// report

				resourceActionDetails= new JSONObject();
				resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details"));
				resourceActionDetails.put("pmpqaattr", "ResDetails");
				// This entry runs a script string through executeJsFunc instead of opening a URL.
				// resourceId is the only value inserted into it.
				resourceActionDetails.put("executeFunc", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + resourceId + "','res',950,610,'yes',1)");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "executeJsFunc");
				resourceActionDetails.put("category", "report");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();


				url = "/ResourceAccessUsers.ec?RESOURCEID=" + resourceId;
				resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot"));
				resourceActionDetails.put("url",url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("pmpqaattr", "AccessSnapshot");
				resourceActionDetails.put("width", "770");
				resourceActionDetails.put("category", "report");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				// user folder
				if(UserFoldersController.isFeatureEnabled() && canShowUserFolder(accessType, userID)) {
					// The resource name is encoded again for the folder dialog title, which reads
					// the folder message, " - ", then the name.
					resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
					resourceActionDetails.put("roleName",Roles.FeatureRole.get("AllUsers").roleName);
					resourceActionDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
					String urlPath = "webapi/AssociateDisassociateResFolders?requestType=AssociateDisassociateResFolders&RESOURCEID="+resourceId+"&ISBULK=false";
					resourceActionDetails.put("url", urlPath);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserFoldersSliderView");
					resourceActionDetails.put("category", "copyPasscard");
					resourceActionDetails.put("width", "600");
					dialogConfig=getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association").concat(" - ").concat(resourceName));
					resourceActionDetails.put("dialogConfig",dialogConfig);
					resourceActionsArray.put(resourceActionDetails);
					resourceActionDetails = new JSONObject();
				}
			} else {

				// Limited access gets only an Edit Resource entry with no url, emberAction or
				// category.
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("roleName", "Resource_Edit");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
			}
		} else {
			// add password
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("category", "addAccount");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// edit resource
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Edit").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "editResource");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();
			//configure password reset
			boolean showConfigurePasswordReset = request.isUserInRole("PasswordReset_Remote")
					&& PasswordResetUtil.isResetImplementationAvailableForGivenOSType(osType)
					&& !ResourceUtils.isCertificateType(osType)
					&& !"alom".equals(syncType)
					&& !"as400".equals(syncType)
					&& !"none".equals(syncType);
			// Here the database category and "complete" access are folded into one flag, so no
			// disabled variant is produced for other access types.
			boolean isEditDbAttr = "database".equals(ResourceTypeUtil.getCategoryByOsName(osType)) && "complete".equals(accessType) && DBConfigurationUtil.isEditAttrEnabled(osID);

			// On the slave path, reset needs a reset implementation for the OS type itself. The
			// sync type and custom CLI alternatives accepted on the master path are not considered
			// here.
			if (showConfigurePasswordReset) {
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
				resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
				resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
				resourceActionDetails.put("pmpqaattr", "ConfigAutoLogon");
				resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("class", "disable");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();	
			}

			//configure database attributes

			if (isEditDbAttr) {
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
				resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
				resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
				resourceActionDetails.put("pmpqaattr", "ConfigDBProperties");
				resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("class", "disable");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
			}

			// Sharing, ownership and access control are listed disabled whatever the access type,
			// because the slave path makes no access check.
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
			resourceActionDetails.put("category", "share");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "share");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// transfer ownership
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_TransferOwnership").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "share");

			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// access control
			resourceActionDetails.put("roleName",Roles.FeatureRole.get("AccessControl").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Access_Control"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();
			
			
			//command control

			ArrayList autoLogonHelper= PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
			// Same role and SSH condition as the master branch, but the entry is disabled and has
			// no url.
			if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) && autoLogonHelper.contains("SSH")) {
				JSONObject commandControlConfigure = new JSONObject();
				commandControlConfigure.put("category", "accessControl");
				commandControlConfigure.put("roleName","CommandControlAssociate");
				commandControlConfigure.put("pmpqaattr", "CongiureSSH");
				commandControlConfigure.put("title", I18NUserUtil.getMsg("java.command_control.role.command_control"));
				commandControlConfigure.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				commandControlConfigure.put("class", "disable");
				resourceActionsArray.put(commandControlConfigure);
			}
			
			//ads ss configure
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "AdSelfService");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			//admp configure
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// report
			resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
			resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details"));
			resourceActionDetails.put("executeFunc", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + resourceId + "','res',950,610,'yes',1)");
			resourceActionDetails.put("action", "invokeMenuAction");
			resourceActionDetails.put("pmpqaattr", "ResDetails");
			resourceActionDetails.put("emberAction","executeJsFunc");
			resourceActionDetails.put("category", "report");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			String url = "/ResourceAccessUsers.ec?RESOURCEID=" + resourceId;
			resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot"));
			resourceActionDetails.put("url",url);
			resourceActionDetails.put("action", "invokeMenuAction");
			resourceActionDetails.put("emberAction", "showUserActionInDialog");
			resourceActionDetails.put("pmpqaattr", "AccessSnapshot");
			resourceActionDetails.put("width", "770");
			resourceActionDetails.put("category", "report");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

		}
		// Every branch returns through this filter with the request, so new entries need a
		// roleName for it to act on.
		return checkRoleNameAndExcludeMenu(resourceActionsArray,request);
	}

	/**
	 * Used to get array of JsonObjects. Each JSON object is a different menu entry of the user account view.
	 * The entries are filtered by role before they are returned.
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getAccountMenuUserAccountView(HttpServletRequest request) throws JSONException, Exception{
		JSONArray lAccountMenusArray = new JSONArray();
		JSONObject lAccountMenuObject = new JSONObject();
		JSONObject lDialogConfig = new JSONObject();
		// The current user's login name, passed as USERNAME in both share URLs.
		String lLoginName = PasstrixliteUtil.getUserName(request);
		// Long.parseLong throws NumberFormatException when the parameter is missing or not
		// numeric, so the request must carry the account, password and resource ids (also at 36
		// and 37).
		Long lIACCOUNTID = Long.parseLong(request.getParameter("Ptrx_Account.ACCOUNTID"));
		String lRESOURCENAME = request.getParameter("Ptrx_Resource.RESOURCENAME");
		String lAccName = request.getParameter("Ptrx_Account.LOGINNAME");
		String lPassword = request.getParameter("Ptrx_Password.PASSWORD");
		Long lPASSWDID = Long.parseLong(request.getParameter("Ptrx_Account.PASSWDID"));
		Long lResourceId = Long.parseLong(request.getParameter("Ptrx_Account.RESOURCEID"));
		Row r = PersistenceHandler.getValueFromTable("Ptrx_Resource","RESOURCEID", new Long(lResourceId), null);
		String lURL = (String) r.get("RESOURCEURL");
		if(lURL==null){
			lURL="";
		}
		// The OS type and sync type are read from the database by resource id here. The resource
		// builders above take PTRX_OSTYPE from the request instead.
		String lOsType = PersistenceHandler.getOSType(lResourceId);
		String  lSyncType = ResourceUtils.getSyncType(lOsType);
		// Both ids are published as request attributes, so code that runs later in the same
		// request can read them.
		request.setAttribute("AUTO_RES_ID", lResourceId);
		request.setAttribute("AUTO_ACC_ID",lIACCOUNTID);
		// Certificate resources are detected from the resource id. That flag replaces Change
		// Password and verification with the certificate entry and a not-applicable verification
		// entry.
		boolean lCertType = ROPersistenceHandler.isCertificateType(lResourceId);
		if(lCertType){
			ResourceUtils.getCertificateFileName(lPASSWDID);
		}
		// An absent password becomes "" rather than null.
		if(lPassword==null)
			lPassword = "";

		// Each entry group is split on ClientUtil.isSlave(). On a slave the same roleName and
		// title are still emitted, but without url or action, only a tooltip, so the menu keeps
		// its entries but they cannot be invoked.
		if (!ClientUtil.isSlave()) {
			// Certificate resources get a change-certificate entry plus a "not applicable"
			// verification entry instead of change password and verify.
			if(!lCertType){
				// Change Password is added without a role check here. The filter at the end
				// removes it for users without PasswordReset_Basic.
				lAccountMenuObject.put("roleName","PasswordReset_Basic");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg(".index.Change_Password"));

				lAccountMenuObject.put("url", "/ChangePassword.ec?HOSTNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName)+"&UID=PasswordTab&ACCID="+lIACCOUNTID);
				lAccountMenuObject.put("action","invokeMenuAction");
				lAccountMenuObject.put("emberAction","showUserActionInDialog");
				lAccountMenuObject.put("category","passwordReset");

				lAccountMenuObject.put("width","550");
				lAccountMenusArray.put(lAccountMenuObject);

				// JSONArray.put stores the object itself, so a fresh JSONObject is needed after
				// every put; reusing the old one would overwrite the entry already in the array.
				lAccountMenuObject = new JSONObject();
				// Unlike the other entries, verification is also checked against the role here,
				// before the entry is added at all.
				if(request.isUserInRole(Roles.FeatureRole.get("PasswordVerification_Basic").roleName)){
					if (!ClientUtil.isSlave()) {
						// Verification is offered except for "Web Site Accounts", awsiam sync, and
						// office365 sync when ClientUtil.isWindows is false. Those cases get a
						// non-clickable "not applicable" entry under the same roleName.
						if(!"Web Site Accounts".equals(lOsType) && !"awsiam".equals(lSyncType) && (!("office365".equals(lSyncType))||ClientUtil.isWindows)){
							lAccountMenuObject.put("roleName","PasswordVerification_Basic");
							boolean isKeyVerificationAllowed = ResourceUtils.isPrivateKeyEnabledForAccount(lIACCOUNTID);
							boolean lIsPrivateKeyAvail = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(lIACCOUNTID);
							// The key-verification title is used only when both flags are true.
							// The url is the same either way.
							if(isKeyVerificationAllowed && lIsPrivateKeyAvail)
								lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.HomeTabViewUtils.VerifyPassword.verify_key"));
							else
							    lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
							lAccountMenuObject.put("url", "/VerifyPassword.ec?ACCID="+lIACCOUNTID);
							lAccountMenuObject.put("action","invokeMenuAction");
							lAccountMenuObject.put("category","passwordReset");
							lAccountMenuObject.put("emberAction","showUserActionInDialog");
							lAccountMenuObject.put("width","550");
							lAccountMenusArray.put(lAccountMenuObject);
							lAccountMenuObject = new JSONObject();
						}
						else{
							lAccountMenuObject.put("roleName","PasswordVerification_Basic");
							lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable"));
							lAccountMenuObject.put("category","passwordReset");
							lAccountMenusArray.put(lAccountMenuObject);
							lAccountMenuObject = new JSONObject();

						}
					} else {
						lAccountMenuObject.put("roleName","PasswordVerification_Basic");
						lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
						lAccountMenuObject.put("category","passwordReset");
						lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
						lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
						lAccountMenusArray.put(lAccountMenuObject);
						lAccountMenuObject = new JSONObject();
					}
				}
			}
			else {
				// Certificate accounts get an entry that opens the .cc change certificate page and
				// needs the PasswordReset_Basic_LITECertificateType role.
				lAccountMenuObject.put("roleName","PasswordReset_Basic_LITECertificateType");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
				lAccountMenuObject.put("url", "/ChangeCertificate.cc?HOSTNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName)+"&UID="+"ResourceTabView"+"&ACCID="+lIACCOUNTID);
				lAccountMenuObject.put("action","invokeMenuAction");
				lAccountMenuObject.put("emberAction","showUserActionInDialog");
				lAccountMenuObject.put("width","550");
				lAccountMenusArray.put(lAccountMenuObject);
				lAccountMenuObject = new JSONObject();
				lAccountMenuObject.put("roleName","PasswordVerification_Basic");
				lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password_not_applicable"));
				lAccountMenuObject.put("category","passwordReset");
				lAccountMenusArray.put(lAccountMenuObject);
				lAccountMenuObject = new JSONObject();

			}
		} else {
			// On a slave, the change and verify entries carry the slave tooltip but no class
			// disable. The change entry also has no category, so it does not take part in
			// separator marking.
			lAccountMenuObject.put("roleName","PasswordReset_Basic");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg(".index.Change_Password"));
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","PasswordVerification_Basic");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
			lAccountMenuObject.put("category","passwordReset");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject= new JSONObject();
		}
		String account_type = I18NUserUtil.getMsg("java.ChartController.Password");
		// account_type defaults to the password label, including when lOsType is null. The history
		// title is this label followed by the _History message, e.g. the File Store label plus
		// that suffix.
		if(lOsType !=null && lOsType.equals("License Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.License_Store");
		}else if(lOsType !=null && lOsType.equals("File Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.File_Store");
		}else if(lOsType !=null && lOsType.equals("Key Store")){
			account_type = I18NUserUtil.getMsg("java.GeneralTransformer.Key_Store");
		}
		// History is added in every mode. Its role is AllUsers, so only users lacking that role
		// lose it in the filter.
		lAccountMenuObject.put("roleName","AllUsers");
		lAccountMenuObject.put("title", account_type+I18NUserUtil.getMsg("java.GeneralTransformer._History"));
		lAccountMenuObject.put("url", "/ViewHistoryView.ec?ACCOUNTID="+lIACCOUNTID+"&ACCOUNTNAME="+PasstrixliteUtil.encodeURL(lAccName)+"&RESOURCENAME="+PasstrixliteUtil.encodeURL(lRESOURCENAME));
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","showUserActionInDialog");
		// Dialog widths vary per entry: 1050 for history, 700 for edit and share, 550 for the
		// rest.
		lAccountMenuObject.put("width","1050");
		lAccountMenuObject.put("category","passwordReset");
		lAccountMenusArray.put(lAccountMenuObject);
		
		//Passcard
		lAccountMenuObject= new JSONObject();
		// The passcard entry is added in both modes and carries no url. It runs
		// CopyUserToClipBoardPasscard with the link embedded inside single quotes.
		String passcard_link = PMPUtils.getPasscardLink(request,lIACCOUNTID);
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","executeJsFunc");
		lAccountMenuObject.put("title",I18NUserUtil.getMsg("jsp.HomeTabView.Copy_passcard_link"));
		lAccountMenuObject.put("category","copyPasscard");
		lAccountMenuObject.put("executeFunc","CopyUserToClipBoardPasscard('"+passcard_link+"')");
		lAccountMenusArray.put(lAccountMenuObject);
		
		
		lAccountMenuObject= new JSONObject();
		// Off a slave, Edit carries the account's attribute pairs in its URL. On a slave it is a
		// tooltip-only entry under the same role.
		if(!ClientUtil.isSlave()){
			Properties lPtrxAccountProps = new Properties();
			// If the attribute lookup throws, lPtrxAccountProps stays the empty Properties, so the
			// edit url simply carries no extra attributes.
			try {
				lPtrxAccountProps = ResourceTransformer.getUserAccountAttributesList(lIACCOUNTID);
			}catch(Exception e) {}
			String lPtrxAccountAttrStr="";
			// Each attribute becomes "&name=value" with only the value URL-encoded; names that are
			// empty are skipped. The order follows propertyNames(), which is not fixed. For
			// example, {Dept=Ops} appends "&Dept=Ops".
			if(lPtrxAccountProps	!=	null)	{
				Enumeration pPropertiesKeys	=	lPtrxAccountProps.propertyNames();
				while	(pPropertiesKeys.hasMoreElements())	{
					String	lAttr	=	pPropertiesKeys.nextElement().toString();
					if(lAttr!=null	&&	!lAttr.equals(""))	{
						String	lAttrValue	=	lPtrxAccountProps.getProperty(lAttr).toString();
						if(lAttrValue!=null)	{	
							lPtrxAccountAttrStr	=	lPtrxAccountAttrStr	+	"&"	+	lAttr	+	"="	+	PasstrixliteUtil.encodeURL(lAttrValue);
						}
					}
				}
			}
			lAccountMenuObject.put("roleName","UserAccount_Edit");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
			lAccountMenuObject.put("url", "/EditAccount.ec?OSTYPE="+ClientUtil.EncodeString(lOsType)+"&ACCOUNTID="+lIACCOUNTID+"&RESOURCENAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&ACCOUNTNAME="+ClientUtil.EncodeString(lAccName)+lPtrxAccountAttrStr);
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("emberAction","showUserActionInDialog");
			lAccountMenuObject.put("category","editCopyMove");
			lAccountMenuObject.put("width","700");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}
		else {
			lAccountMenuObject.put("roleName","UserAccount_Edit");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account"));
			lAccountMenuObject.put("category","editCopyMove");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}
		// Delete is added here only when not a slave. On a slave its placeholder is emitted after
		// the two share placeholders, under category deleteAccount, so entry order and category
		// differ between the two modes.
		if(!ClientUtil.isSlave()){
		lAccountMenuObject = new JSONObject();
		String lURLDel = "DeleteAccounts.ec?ACCOUNTID="+lIACCOUNTID;
		lAccountMenuObject.put("roleName","UserAccount_Delete");
		lAccountMenuObject.put("title",I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
		lAccountMenuObject.put("url",lURLDel);
		lAccountMenuObject.put("action","invokeMenuAction");
		lAccountMenuObject.put("emberAction","showUserActionInDialog");
		lAccountMenuObject.put("width","550");
		// This is the only entry that asks for a POST.
		lAccountMenuObject.put("httpMethod","POST");
		lAccountMenuObject.put("category","editCopyMove");
		lAccountMenusArray.put(lAccountMenuObject);
		lAccountMenuObject= new JSONObject();
		}
		String lOwner = "";
		String lUserAcc = "";
		String lAccNAme = "";
		// The account name and resource owner are fetched once for each share entry, and both
		// entries end up with the same values.
		if(!ClientUtil.isSlave()){
			request.getParameter("ACTION_SOURCE");
			lUserAcc = PMPUtils.getAccountName(lIACCOUNTID);
			lAccNAme = PasstrixliteUtil.encodeHTMLAttribute(lUserAcc);
			PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(lIACCOUNTID));
			lOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(lIACCOUNTID).longValue());
			I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password");
			// lURLs and lParams carry the same query string, and the url only adds the page path,
			// so a change to one must be made to the other. The same holds for lURLs1 and
			// lParams1.
			String lURLs = "AccountToUserSharedFilterTable.ec?OPERATIONTYPE=accountUserShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			String lParams = "OPERATIONTYPE=accountUserShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			lAccountMenuObject.put("url",lURLs);
			lAccountMenuObject.put("params",lParams);
			lAccountMenuObject.put("emberAction","UserPerfShareInSlider");
			// The dialog title is formatted with the HTML-attribute-encoded account name and the
			// resource owner, in that order.
			lDialogConfig = getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users" , lAccNAme , lOwner ));
			lAccountMenuObject.put("dialogConfig",lDialogConfig);
			lAccountMenuObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts" , lAccNAme));
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUser");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("category","share");
			lAccountMenuObject.put("width","700");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject= new JSONObject();

			request.getParameter("ACTION_SOURCE");
			lUserAcc = PMPUtils.getAccountName(lIACCOUNTID);
			lAccNAme = PasstrixliteUtil.encodeHTMLAttribute(lUserAcc);
			PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(lIACCOUNTID));
			lOwner = PMPUtils.getResourceOwner(PMPNotificationUtils.getResourceId(lIACCOUNTID).longValue());
			I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_password_usergroup");
			String lURLs1 = "AccountToUserGroupSharedFilterTable.ec?OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			String lParams1 = "OPERATIONTYPE=accountUserGroupShare&ACCOUNTID="+lIACCOUNTID+"&USERNAME="+ClientUtil.EncodeString(lLoginName)+"&SYSNAME="+ClientUtil.EncodeString(lRESOURCENAME)+"&USERACCOUNT="+ClientUtil.EncodeString(lAccName);
			lAccountMenuObject.put("url",lURLs1);
			lAccountMenuObject.put("params",lParams1);
			lAccountMenuObject.put("emberAction","UserPerfShareInSlider");
			// The group-share dialog uses the user-group message and dialog builder but the same
			// account name and owner arguments as the user share.
			lDialogConfig = getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups" , lAccNAme , lOwner ));
			lAccountMenuObject.put("dialogConfig",lDialogConfig);
			lAccountMenuObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_accounts_usergroup" , lAccNAme));
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUserGroup");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
			lAccountMenuObject.put("action","invokeMenuAction");
			lAccountMenuObject.put("width","700");
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();
		}else{
			lAccountMenuObject.put("roleName","UserAccount_Share_WithUser");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","UserAccount_Share_WithUserGroup");
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
			lAccountMenuObject.put("category","share");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

			lAccountMenuObject.put("roleName","UserAccount_Delete");
			lAccountMenuObject.put("title",I18NUserUtil.getMsg("pmp.mid.Delete_Account"));
			lAccountMenuObject.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
			lAccountMenuObject.put("onMouseOutMethod","UnTip(this);");
			lAccountMenuObject.put("category","deleteAccount");
			lAccountMenusArray.put(lAccountMenuObject);
			lAccountMenuObject = new JSONObject();

		}
		// Every entry is built whatever the user's roles, with the roleName it needs. The array
		// only passes through checkRoleNameAndExcludeMenu with the request at this point, so a new
		// entry must set roleName here to take part in that step.
		return checkRoleNameAndExcludeMenu(lAccountMenusArray,request);
	}

	/**
	 * Builds the action menu for one user group from the GROUPID and GROUPNAME request parameters.
	 * When not a slave, entries open dialogs through a url; on a slave the same entries are listed
	 * but disabled.
	 */
	public static JSONArray getUserGroupActions(HttpServletRequest request) throws JSONException, Exception {
		JSONArray userGroupActionsArray = new JSONArray();
		JSONObject userGroupActionDetails = new JSONObject();
		// GROUPID and GROUPNAME are URL-encoded wherever they enter a URL.
		String groupId = request.getParameter("GROUPID");
		String groupName = request.getParameter("GROUPNAME");
		request.getParameter("GROUPDESC");

		if (!ClientUtil.isSlave()) {
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.users.usergroups.EditUserGroup.Edit_User__Group"));
			userGroupActionDetails.put("url", "/AddUserGroupDialog.ec?operation=edit&GROUPID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("width", "500");
			userGroupActionDetails.put("category", "editGroup");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Settings").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.User_Settings"));
			userGroupActionDetails.put("url", "/UserSetting.ec?GROUPID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("width", "840");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings"));
			// The export settings page receives the group id under the USER_ID parameter name.
			userGroupActionDetails.put("url", "/OfflineUserGroupSettings.ec?USER_ID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("category", "settings");
			userGroupActionDetails.put("width", "700");
			userGroupActionsArray.put(userGroupActionDetails);
			
			userGroupActionDetails = new JSONObject();
			// The object created above is appended only when MSP is enabled and the organization
			// in the current thread is MSP; otherwise it is dropped.
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				userGroupActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				userGroupActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
				userGroupActionDetails.put("url", "/UserGroupOrganizationManage.ec?GROUPNAME="+PasstrixliteUtil.encodeURL(groupName)+"&USERGROUP_ID="+PasstrixliteUtil.encodeURL(groupId));
				userGroupActionDetails.put("action", "invokeMenuAction");
				userGroupActionDetails.put("emberAction", "showUserActionInDialog");
				userGroupActionDetails.put("width", "700");
				userGroupActionDetails.put("category", "settings");
				userGroupActionsArray.put(userGroupActionDetails);
			}

		}
		else{//Slave
			// Slave entries keep the roleName of their enabled counterparts, so role-based
			// exclusion applies the same way. They replace url and action with hover tooltips and
			// the "disable" class.
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.users.usergroups.EditUserGroup.Edit_User__Group"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Settings").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.User_Settings"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);
			
			userGroupActionDetails = new JSONObject();
			// The same condition as on the non-slave branch decides whether this disabled entry
			// appears, so both branches list the same roles.
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				userGroupActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.Orgn_Access"));
				userGroupActionDetails.put("class", "disable");
				userGroupActionDetails.put("category", "settings");
				userGroupActionsArray.put(userGroupActionDetails);
			}
		}
		// The array is passed through checkRoleNameAndExcludeMenu before return, so the caller
		// receives its result rather than the full list built here.
		return checkRoleNameAndExcludeMenu(userGroupActionsArray, request);	
	}

	/**
	 * Builds the action menu for one organization from the ORGID and descriptive request
	 * parameters. The menu depends on whether this is a slave server, whether the organization is
	 * MSP, the user's access to it, and the count of MSPOrg_Add_Managers users.
	 */
	public static JSONArray getOrganizationActions(HttpServletRequest request) throws JSONException, Exception{
		JSONArray orgActionsArray = new JSONArray();
		JSONObject orgActionDetails = null;
		// The user id is used by the accessibility check for Delete and in the transfer URL on the
		// non-MSP path.
		Long userID = PersistenceHandler.getUserId(request);
		// The Long(String) constructor throws NumberFormatException when ORGID is missing or not a
		// number, so the request must always carry a numeric ORGID, even on the slave branch where
		// orgId is never used.
		Long orgId = new Long(request.getParameter("ORGID"));
		String orgName = request.getParameter("ORGNAME");
		String orgLoginUrl = request.getParameter("LOGINURL");
		String accMgrId = request.getParameter("CONTACTNAME");
		String dept = request.getParameter("DEPT");
		String location = request.getParameter("LOCATION");
		String city = request.getParameter("CITY");
		String state = request.getParameter("STATE");
		String country = request.getParameter("COUNTRY");
		String zipCode = request.getParameter("ZIPCODE");
		
		// This builder tests ClientUtil.isSlaveServer() rather than isSlave().
		if(!ClientUtil.isSlaveServer()){
			// params starts with '&' because it is appended after ORGID=<id>, for example
			// "/EditOrganization.ec?ORGID=5&ORGNAME=...&ZIPCODE=...". Every value is URL-encoded;
			// orgId needs no encoding because it is a Long.
			String params = "&ORGNAME="+PasstrixliteUtil.encodeURL(orgName)+"&LOGINURL="+PasstrixliteUtil.encodeURL(orgLoginUrl)+"&CONTACTNAME="+
			PasstrixliteUtil.encodeURL(accMgrId)+"&DEPT="+PasstrixliteUtil.encodeURL(dept)+"&LOCATION="+PasstrixliteUtil.encodeURL(location)+
			"&CITY="+PasstrixliteUtil.encodeURL(city)+"&STATE="+PasstrixliteUtil.encodeURL(state)+"&COUNTRY="+PasstrixliteUtil.encodeURL(country)+
			"&ZIPCODE="+PasstrixliteUtil.encodeURL(zipCode);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Organization"));
			orgActionDetails.put("url", "/EditOrganization.ec?ORGID="+orgId+params);
			orgActionDetails.put("action", "invokeMenuAction");
			orgActionDetails.put("emberAction", "showUserActionInDialog");
			orgActionDetails.put("width", "800");
			orgActionsArray.put(orgActionDetails);
			
			// An MSP organization gets only the Edit entry above; delete, manage, request lists,
			// transfer and sync are offered only for non-MSP organizations.
			boolean isMSPOrg = OrganizationUtil.isOrganizationMSP(orgId);
			
			if(!isMSPOrg) {
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.msp.Organization_Delete_Menu"));

				// Delete is actionable only when the user can access this organization; otherwise
				// it is kept in the menu but disabled, with a tooltip, and carries no url or
				// emberAction.
				if(AuthorizationUtil.isOrganizationAccessible(userID, orgId)){
					orgActionDetails.put("action", "invokeMenuAction");
					orgActionDetails.put("emberAction", "deleteOrgConfirmAction");
					orgActionDetails.put("url", "/jsp/xmlhttp/OrgAjaxResponse.jsp?RequestType=DeleteOrganization&ORGID="+orgId);
				}
				else{
					orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("Org.need_manage_permission")+"',this);");
					orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
					orgActionDetails.put("class", "disable");
				}
				orgActionsArray.put(orgActionDetails);

				// Manage Organization is enabled only when at least 3 users hold the
				// MSPOrg_Add_Managers role; with 2 or fewer it is still listed but disabled, with
				// a tooltip explaining why.
				long adminCount = PMPUserUtil.getCountOfUsersContainingFeatureRole(Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName, false, true);
				if(adminCount >= 3){
					orgActionDetails = new JSONObject();
					orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
					orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
					orgActionDetails.put("url", "/ManageOrganization.ec?ORGID="+orgId+params);
					orgActionDetails.put("action", "invokeMenuAction");
					orgActionDetails.put("emberAction", "showUserActionInDialog");
					orgActionDetails.put("width", "750");
					orgActionsArray.put(orgActionDetails);
				}
				else{
					orgActionDetails = new JSONObject();
					orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
					orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization_cannot_done_with_lessAdmins")+"',this);");
					orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
					orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
					orgActionDetails.put("class", "disable");
					orgActionsArray.put(orgActionDetails);
				}
				// Managing the organization's user groups is not gated by the manager count, so on
				// the non-MSP path it is always enabled.
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization_UG"));
				orgActionDetails.put("url", "/ManageOrganizationUserGroup.ec?ORGID="+orgId+params);
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "showUserActionInDialog");
				orgActionDetails.put("width", "750");
				orgActionsArray.put(orgActionDetails);

				orgActionDetails = new JSONObject();
				// The two request lists open a table view in a dialog. viewName selects
				// organization requests or user group requests, and both are filtered by the
				// organization id.
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
				orgActionDetails.put("action", "invokeMenuAction" );
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests"));
				orgActionDetails.put("emberAction", "showTableInDialog");
				orgActionDetails.put("width", "1200");
				orgActionDetails.put("viewName", "OrganizationRequestList");
				// viewParams is left unencoded because the only value in it is the numeric orgId.
				orgActionDetails.put("viewParams", "ORGANIZATIONID="+orgId);
				orgActionsArray.put(orgActionDetails);

				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests_UG"));
				orgActionDetails.put("emberAction", "showTableInDialog");
				orgActionDetails.put("width", "1200");
				orgActionDetails.put("viewName", "UserGroupOrganizationRequestList");
				orgActionDetails.put("viewParams", "ORGANIZATIONID="+orgId);
				orgActionsArray.put(orgActionDetails);
				
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Transfer_Resources"));
				// userID is dereferenced here, so a null user id fails at this point with a
				// NullPointerException.
				orgActionDetails.put("url", "/TransferOrganizationResources.ec?ORGID="+orgId+"&ORGNAME="+PasstrixliteUtil.encodeURL(orgName)+"&LOGINUSERID="+PasstrixliteUtil.encodeURL(userID.toString()));
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "showUserActionInDialog");
				orgActionDetails.put("width", "500");
				orgActionsArray.put(orgActionDetails);
				
				//for User Group sync
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.org.usergroup_sync"));
				// orgId is a Long, so the quoted argument of syncClientOrg holds only digits and
				// an optional minus sign.
				orgActionDetails.put("jsMethod", "syncClientOrg('"+orgId+"')");
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "executeJsFunctionSendRequest");
				orgActionDetails.put("width", "1000");
				orgActionsArray.put(orgActionDetails);
			}
		}
		else{
			// On a slave server the same menu titles are listed regardless of whether the
			// organization is MSP. Every entry is disabled with a tooltip and has no url or
			// action.
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Organization"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);

			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.msp.Organization_Delete_Menu"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);

			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Transfer_Resources"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			// A single disabled pending-requests entry stands in for the two request-list entries
			// shown on the non-slave branch.
			orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.ManagePendingRequests"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			//for User Group sync
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.org.usergroup_sync"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
		}
		// As in getUserGroupActions, the result of checkRoleNameAndExcludeMenu is returned rather
		// than the raw list.
		return checkRoleNameAndExcludeMenu(orgActionsArray, request);
	}

    /**
     * Returns the action entries for one schedule: info, edit, enable/disable and delete. The
     * schedule fields are read from request parameters, and viewScheduleDetails supplies the
     * permitted edit URLs and flags.
     */
    public static JSONArray getScheduleActions(HttpServletRequest request)
            throws JSONException, Exception {
        JSONArray scheduleArray = new JSONArray();
        JSONObject scheduleDetails = new JSONObject();
        String resAuditName = request.getParameter("DISPLAYNAME");
        String scheduleDisplayName = request.getParameter("TRANSLATEDLANGUAGE");
        // resAuditName is taken from the TRANSLATEDLANGUAGE value with single quotes escaped,
        // replacing the DISPLAYNAME value read just above. scheduleDisplayName gets the same
        // escaping.
        resAuditName = ClientUtil.escapeChars(scheduleDisplayName, "'");
        scheduleDisplayName = ClientUtil.escapeChars(scheduleDisplayName, "'");
        String imgTitle = "";
        // For a display name "Weekly", the audit name becomes the JavaScript-encoded "Weekly", a
        // space, and the localized Schedule word in parentheses.
        resAuditName = PasstrixliteUtil.encodeJavaScript(resAuditName) + " (" + I18NUtil.getMsg("java.PasswordRotationController.Schedule") + ")";
        // Missing or non-numeric id parameters throw NumberFormatException here, before any menu
        // entry is built.
        int typeId = Integer.parseInt(request.getParameter("SCHEDULETYPEID"));
        String scheduleName = request.getParameter("SCHEDULE_NAME");
        Long scheduleID = Long.parseLong(request.getParameter("SCHEDULE_ID1"));
        Long taskID = Long.parseLong(request.getParameter("TASK_ID1"));
        Long instanceID = Long.parseLong(request.getParameter("INSTANCE_ID"));
        int admStatus = Integer.parseInt(request.getParameter("ADMIN_STATUS"));
        String schName = request.getParameter("SCHEDULE_NAME");
        // The user id is passed to viewScheduleDetails and to the export-to-HTML permission checks
        // below.
        Long userID = PersistenceHandler.getUserId(request);
        String scheduleCreatedUser = "";
        String viewName = request.getParameter("ACTION_SOURCE");
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // A SCHEDULE_TIME value that does not match the pattern throws ParseException.
        java.util.Date nextSchTime = formatter.parse(request
                .getParameter("SCHEDULE_TIME"));
        // The row index passed to the client scripts is always 0 here.
        int rowIdx = 0;
        // The returned object drives the rest of the menu through its url, roleName, width,
        // isMultiEdit, allEditUrls, isSystemSchedule and isDeleteEnable keys. getString and
        // getBoolean throw JSONException when a key they need is missing.
        JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName,
                scheduleID, taskID, instanceID, true, userID,
                scheduleCreatedUser, typeId, scheduleDisplayName);

        // Every entry requires ScheduleManagement. The role from the schedule details JSON, if
        // any, is added as a second role.
        List<String> roleName = new ArrayList<String>();
        roleName.add("ScheduleManagement");
        // nextSchTime is appended in Date.toString form, not in the yyyy-MM-dd HH:mm:ss form it
        // was parsed from.
        String url = "/ViewScheduleDetails.ec?scheduleName="
                + PasstrixliteUtil.encodeURL(scheduleName) + "&scheduleID="
                + scheduleID + "&taskID=" + taskID + "&instanceID="
                + instanceID + "&nextSchTime=" + nextSchTime
                + "&scheduleCreatedUser="
                + PasstrixliteUtil.encodeURL(scheduleCreatedUser);
        url = url + "&scheduleTypeId=" + typeId + "&schDisplayName="
                + PasstrixliteUtil.encodeURL(scheduleDisplayName);
        if (json.has("roleName")) {
            roleName.add(json.getString("roleName"));
        }
        // ACTION_SOURCE must be present, or equals throws NullPointerException. Later view checks
        // call equals on the constant instead.
        if (viewName.equals("UserCreatedScheduleListView")
                || viewName.equals("SuperAdminUserCreatedScheduleListView")) {
            scheduleCreatedUser = request.getParameter("CREATEDUSERFULLNAME");
        }
        // Privileged process schedules only get the info entry and none of the edit, enable or
        // delete actions.
        if (scheduleName.contains("Privileged_Process_Schedule")) {
            // Putting a List stores it as a JSON array, which checkRoleNameAndExcludeMenu accepts.
            // It then requires every role in the list.
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
            scheduleDetails.put("url",url);
            scheduleDetails.put("action","invokeMenuAction");
            scheduleDetails.put("emberAction","showUserActionInDialog");
            scheduleDetails.put("width","600");
            scheduleDetails.put("category","scheduleDetail");
            scheduleArray.put(scheduleDetails);
            return checkRoleNameAndExcludeMenu(scheduleArray, request);
        }
        // Edit, enable and delete actions are built only off a slave. On a PGSQL slave they are
        // built only for types not in skipPgSlaveServerList. Any other slave gets the read-only
        // entries in the else branch.
        if (!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeId))) {
            // Every request parameter named in groupIdList is checked, and the last one present
            // wins. If none is present, groupId stays null, and the strings below then hold
            // "null", for example "Export_HTML_Group_null".
            Iterator it = groupIdList.iterator();
            Long groupId = null;
            while (it.hasNext()) {
                // A group parameter that is present but non-numeric throws NumberFormatException
                // here.
                String tempId = request.getParameter(it.next().toString());
                if (tempId != null) {
                    groupId = Long.parseLong(tempId);
                }
            }
            // Only admin status 3 or 4 gives the toggle entry a title. Any other value leaves
            // imgTitle empty.
            if (admStatus == 3) {
                imgTitle = I18NUserUtil.getMsg("java.schedule_disable");
            }
            if (admStatus == 4) {
                imgTitle = I18NUserUtil.getMsg("java.schedule_enable");
            }
            if (!"SystemScheduleListView".equals(viewName)) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
                scheduleDetails.put("url",url);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","showUserActionInDialog");
                scheduleDetails.put("width","600");
                scheduleDetails.put("category","scheduleDetail");
                scheduleArray.put(scheduleDetails);
                // Start a new object after each append, because JSONArray.put keeps the reference.
                // Further puts on the same object would change the entry already added.
                scheduleDetails = new JSONObject();
            }
            // From here on, url is the edit URL from the details object, not the info URL built
            // above.
            url = json.getString("url");
            // A url of "-" from viewScheduleDetails means no edit rights. The edit entry is then
            // shown disabled with the Not_Permitted tooltip.
            if (url.equals("-")) {
                scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");
                scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                scheduleDetails.put("class","disable");
                scheduleDetails.put("category","editOptions");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else {
                boolean isMultiEdit = false;
                // A missing isMultiEdit flag counts as false, so a single edit entry is built.
                if(json.has("isMultiEdit"))
                    isMultiEdit = json.getBoolean("isMultiEdit");
                if(isMultiEdit){
                    JSONArray multiEditUrls = json.getJSONArray("allEditUrls");
                    for(Object edit:multiEditUrls){
                        url = (String)((JSONObject)edit).get("url");
                        // Arrays.asList gives a fixed-size list, and it replaces roleName for
                        // every entry built after this loop. This includes the type 204,
                        // enable/disable and delete entries, which then carry the last edit URL's
                        // role instead of ScheduleManagement.
                        roleName = Arrays.asList((String)((JSONObject)edit).get("roleName"));
                        // The cast needs width stored as an Integer in each edit entry. Any other
                        // type throws ClassCastException.
                        int width = (Integer)((JSONObject)edit).get("width");
                        String title = (String)((JSONObject)edit).get("title");
                        scheduleDetails.put("roleName",roleName);
                        scheduleDetails.put("title",title);
                        scheduleDetails.put("url",url);
                        scheduleDetails.put("action","invokeMenuAction");
                        scheduleDetails.put("category","editOptions");
                        scheduleDetails.put("emberAction","showUserActionInDialog");
                        scheduleDetails.put("width",width);
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    }
                }else{    
                    // Only the export schedule of this group is affected. If the user does not
                    // have export to HTML enabled, edit is shown disabled with the export message,
                    // and no url or roleName is attached.
                    if ((("Export_HTML_Group_" + groupId).equals(PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceID)))
                            && !(PMPOfflineUtils.isExportToHTMLEnabled(userID))) {
                        scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                        scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.export_periodic.message") + "',this);");
                        scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                        scheduleDetails.put("class","disable");
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    } else {
                        scheduleDetails.put("roleName",roleName);
                        scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
                        scheduleDetails.put("url",url);
                        scheduleDetails.put("action","invokeMenuAction");
                        scheduleDetails.put("category","editOptions");
                        scheduleDetails.put("emberAction","showUserActionInDialog");                        
                        // The width is copied from the details object as whatever type it holds.
                        scheduleDetails.put("width", json.get("width"));
                        scheduleArray.put(scheduleDetails);
                        scheduleDetails = new JSONObject();
                    }
                }
            }
            // Type 204 gets its own disable and delete entries through
            // scheduleListMessageBoardReset instead of scheduleEnableDisable and
            // deleteScheduleFromList.
            if (typeId == 204) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",imgTitle);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                // The display name is HTML-attribute encoded first and then JavaScript encoded,
                // because it ends up in a JS string literal that sits inside an HTML attribute.
                // resAuditName already had JavaScript encoding applied when it was built.
                scheduleDetails.put("jsMethod","scheduleListMessageBoardReset(\'disable\',\'"+ instanceID + "\','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("category","editOptions");
                scheduleDetails.put("width","600");                
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                scheduleDetails.put("jsMethod", "scheduleListMessageBoardReset(\'delete\',\'"+ instanceID + "','" + resAuditName + "','" + groupId + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("category","editOptions");                
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else if ((json.getBoolean("isSystemSchedule") == false)&& json.getBoolean("isDeleteEnable")) {
                scheduleDetails = new JSONObject();
                if ((("Export_HTML_Group_" + groupId).equals(PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceID)))
                        && !(PMPOfflineUtils.isExportToHTMLEnabled(userID))) {
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.export_periodic.message") + "',this);");
                    scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                    scheduleDetails.put("class","disable");
                    // This disabled toggle carries no roleName, so the role filter always keeps
                    // it.
                    scheduleArray.put(scheduleDetails);
                } else {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("action","invokeMenuAction");
                    scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                    scheduleDetails.put("jsMethod","scheduleEnableDisable('"+ rowIdx + "','"+ instanceID + "','"+ admStatus + "','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                    scheduleDetails.put("category","editOptions");
                    scheduleDetails.put("width","600");
                    scheduleArray.put(scheduleDetails);
                }
                scheduleDetails = new JSONObject();
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                // deleteScheduleFromList receives the row index, instance id, audit name, group id
                // and the display name encoded for both HTML attributes and JavaScript, each in
                // single quotes.
                scheduleDetails.put("jsMethod","deleteScheduleFromList(\'"+ rowIdx+ "',\'"+ instanceID + "\','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));                
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            } else {
                // Only these schedule types may be enabled or disabled here; type 5 only when not on PGSQL
                if (typeId == 12 || typeId == 101 || typeId == 1001 
                        || (!PersistenceHandler.isPGSQL && typeId == 5) || typeId == 220) {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("action","invokeMenuAction");
                    scheduleDetails.put("emberAction","executeJsFunctionResultInDialog");
                    scheduleDetails.put("jsMethod","scheduleEnableDisable('"+ rowIdx + "','"+ instanceID + "','"+ admStatus + "','"+ resAuditName + "','"+ groupId + "','"+ PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeHTMLAttribute(scheduleDisplayName)) + "')");
                    scheduleDetails.put("category","editOptions");                
                    scheduleDetails.put("width","600");                   
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                } else {
                    // Any other schedule type gets a disabled toggle with the not-permitted
                    // tooltip. Its title stays empty unless the admin status is 3 or 4.
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("onMouseOverMethod","Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");               
                    scheduleDetails.put("onMouseOutMethod", "UnTip(this);");
                    scheduleDetails.put("title",imgTitle);
                    scheduleDetails.put("class","disable");
                    scheduleDetails.put("category","editOptions");
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                }
                // A non-system schedule that reaches this branch still lists delete, but it is
                // disabled.
                if (json.getBoolean("isSystemSchedule") == false) {
                    scheduleDetails.put("roleName",roleName);
                    scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted") + "',this);");
                    scheduleDetails.put("onMouseOutMethod","UnTip(this);");
                    scheduleDetails.put("category","deleteSchedule");
                    scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
                    scheduleDetails.put("class","disable");
                    scheduleArray.put(scheduleDetails);
                    scheduleDetails = new JSONObject();
                }
            }
        } else {
            // On a slave, info is still offered outside the system schedule view. Edit, settings
            // and delete are listed but always disabled, with the slave tooltip.
            if (!"SystemScheduleListView".equals(viewName)) {
                scheduleDetails.put("roleName",roleName);
                scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info"));
                scheduleDetails.put("url",url);
                scheduleDetails.put("action","invokeMenuAction");
                scheduleDetails.put("emberAction","showUserActionInDialog");
                scheduleDetails.put("category","scheduleDetail");
                scheduleDetails.put("width","600");
                scheduleArray.put(scheduleDetails);
                scheduleDetails = new JSONObject();
            }
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule"));
            scheduleDetails.put("class","disable");
            scheduleDetails.put("category","editOptions");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod","Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("pmp.vct.User_Settings"));
            scheduleDetails.put("class", "disable");
            scheduleDetails.put("category","editOptions");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
            scheduleDetails.put("roleName",roleName);
            scheduleDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            scheduleDetails.put("onMouseOutMethod","UnTip(this);");
            scheduleDetails.put("title",I18NUserUtil.getMsg("java.schedule_delete"));
            scheduleDetails.put("category","deleteSchedule");
            scheduleDetails.put("class","disable");
            scheduleArray.put(scheduleDetails);
            scheduleDetails = new JSONObject();
        }
        // The built entries are filtered through checkRoleNameAndExcludeMenu before being
        // returned, on every path.
        return checkRoleNameAndExcludeMenu(scheduleArray, request);
    }
	
	
	/**
	 * Builds edit and delete entries for the JDBC property named by PROPERTY_ID, both gated by the
	 * Manage_JDBC_Properties role. A slave gets both entries disabled with the slave tooltip. The
	 * property id goes into the URLs as sent, after a leading "&" in the query.
	 */
	public JSONArray getJDBCPropertiesActions(HttpServletRequest request) throws JSONException,Exception {
		JSONArray propertiesActionsArray= new JSONArray();
		JSONObject propertiesActionDetails= new JSONObject();
		String property_id = request.getParameter("PROPERTY_ID");
		if(!ClientUtil.isSlave()){
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
    		propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Edit_Property"));
			propertiesActionDetails.put("url", "EditJDBCProperties.ec?&PROPERTY_ID="+property_id);
			propertiesActionDetails.put("action","invokeMenuAction");
			propertiesActionDetails.put("emberAction", "showUserActionInDialog");
			propertiesActionDetails.put("width", "600");
			propertiesActionDetails.put("category", "editProperty");
			propertiesActionsArray.put(propertiesActionDetails);
			
			propertiesActionDetails= new JSONObject();
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
    		propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Property"));
			propertiesActionDetails.put("url", "DeleteJDBCProperties.ec?&PROPERTY_ID="+property_id);
			propertiesActionDetails.put("action","invokeMenuAction");
			propertiesActionDetails.put("emberAction", "showUserActionInDialog");
			propertiesActionDetails.put("width", "600");
			propertiesActionDetails.put("category", "deleteProperty");
			propertiesActionsArray.put(propertiesActionDetails);
		} else {
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
			propertiesActionDetails.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			propertiesActionDetails.put("onMouseOutMethod","UnTip(this);");
            propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Edit_Property"));
            propertiesActionDetails.put("class","disable");
			propertiesActionDetails.put("category", "editProperty");
            propertiesActionsArray.put(propertiesActionDetails);

			propertiesActionDetails = new JSONObject();
            propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
			propertiesActionDetails.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			propertiesActionDetails.put("onMouseOutMethod","UnTip(this);");
            propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Property"));
            propertiesActionDetails.put("class","disable");
			propertiesActionDetails.put("category", "deleteProperty");
            propertiesActionsArray.put(propertiesActionDetails);
		}
        return checkRoleNameAndExcludeMenu(propertiesActionsArray,request);
	}
	
	/**
	 * Lists the resources returned by the computed All_Owned_And_Managed_Resources query as
	 * objects holding id and HTML-encoded resourceName. Any exception is logged at INFO and null
	 * is returned, so callers must handle null. The objects have no roleName or category, so the
	 * role filter keeps them all unchanged.
	 */
	public static JSONArray getManagedOwnedResourceJson(long userId, HttpServletRequest request) {
    	JSONArray resourceArray = new JSONArray();
        JSONObject resourceDetails=new JSONObject();
        SelectQuery subQuery;
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            	subQuery = ResourceTabHandler.getComputedSelectQuery(request,"All_Owned_And_Managed_Resources");
                String derivedTableName = "ResourceViewTable";
            	SelectQuery query = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
                query.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID"));
            	try (
					DataSet dataSet = selectQueryUtil.execute(subQuery)
				) {
					while (dataSet.next()) {
						// The first column of each row is read as the resource id, and the name is
						// then fetched separately for every row.
						Long resourceId = dataSet.getLong(1);
						resourceDetails.put("id",resourceId);
						resourceDetails.put("resourceName",PasstrixliteUtil.encodeHTML(PersistenceHandler.getResourceName(resourceId)));
						resourceArray.put(resourceDetails);
						resourceDetails=new JSONObject();
					}
				}
                return checkRoleNameAndExcludeMenu(resourceArray,request); 
            }
        } catch(Exception exception) {
            logger.log(Level.INFO, exception.getMessage());
            return null;
        }
    }
    
	/**
	 * Keeps the menu entries the user may see and marks category boundaries. An entry with a
	 * String roleName needs that role, an entry with a JSON array needs every role listed, and an
	 * entry with no roleName is always kept. A kept entry whose category differs from the previous
	 * kept category gets isSeperator true, and entries are changed in place. Example: share,
	 * share, report, none, report, share flags the first report and the last share.
	 */
	public static JSONArray checkRoleNameAndExcludeMenu(JSONArray menuArray, HttpServletRequest request) throws JSONException{
		JSONArray resultArray= new JSONArray();
		JSONArray roleList= new JSONArray();
		String prevCategory=null;
		boolean addMenuItem=false;
		for(int i=0;i<menuArray.length();i++){
			JSONObject menuObject= menuArray.getJSONObject(i);
			if(menuObject.has("roleName")){
				Object value =menuObject.get("roleName");
				if(value instanceof String){
					roleList= new JSONArray();
					roleList.put(value.toString());
				}else{
					// Any roleName that is neither a String nor a JSON array fails this cast with
					// ClassCastException.
					roleList= (JSONArray)value;
				}
				addMenuItem=true;
				for(int j=0;j<roleList.length();j++){
					String roleName=roleList.getString(j);
					// A single missing role excludes the entry. The loop keeps checking, but
					// nothing sets the flag back to true.
					if(!request.isUserInRole(roleName)){
						addMenuItem=false;
					}
				}	
			} else {
				addMenuItem=true;
			}
			if(addMenuItem){
				if(menuObject.has("category")){
					// The first kept entry with a category only sets the starting category and
					// never gets a separator. Entries without a category leave prevCategory as it
					// is.
					if(prevCategory==null){
						prevCategory=menuObject.getString("category");
					}else{
						String currentCategory=menuObject.getString("category");
						if(!prevCategory.equals(currentCategory)){
							menuObject.put("isSeperator",true);
							prevCategory=currentCategory;
						}
					}
				}
				resultArray.put(menuObject);
			}
		}
		return resultArray;
	}
	
	/**
	 * Splits resource ids by what the current user may access at permissionLevel and returns the
	 * map from AuthorizationUtil.isResourceAccessible; callers here read its "AUTHORIZED" key.
	 * Returns null for a null or empty id array, and also when any exception occurs.
	 */
	public static HashMap<String,Long[]> filterAccessibleResources(Long[] resourceIds,String permissionLevel,HttpServletRequest request){
    	HashMap<String,Long[]> authorizedResult=null;
		try{
			Long loggedInUserId = PersistenceHandler.getUserId(request);
			if(resourceIds !=null) {
				if(resourceIds.length > 0) {
					authorizedResult =  AuthorizationUtil.isResourceAccessible(loggedInUserId,permissionLevel,resourceIds);
				}
			}
	    } catch(Exception e){
	    	e.printStackTrace();
	    	return null;
	    }
	    return authorizedResult;  
    }
	
	/**
	 * Account version of the filter above, using AuthorizationUtil.isAccountAccessible. It returns
	 * null for a null or empty id array and on any exception.
	 */
	public static HashMap<String,Long[]> filterAccessibleAccounts(Long[] accountIds,String permissionLevel,HttpServletRequest request){
		HashMap<String,Long[]> authorizedResult=null;
    	try{
    		Long loggedInUserId = PersistenceHandler.getUserId(request);
    		if(accountIds !=null) {
    			if(accountIds.length > 0) {
        			authorizedResult =  AuthorizationUtil.isAccountAccessible(loggedInUserId,permissionLevel,accountIds);
        		}
        	}   
    	 } catch(Exception e){
          	e.printStackTrace();
            return null;
          }
    	 return authorizedResult;  
	}
	
	/**
	 * Builds the list shown before a bulk action. The entity parameter names which request
	 * parameter holds the ids: RESOURCEID for resources or ACCOUNTID for accounts. Resources yield
	 * sorted resource names. Accounts yield "login@resource" strings with a fixed accounts
	 * description. A super admin sees all given ids with duplicates removed; other users see only
	 * ids they may access at the shareType level.
	 */
	public static JSONObject getListOfApplicableEntitiesJson(HttpServletRequest request) throws Exception{
    	JSONObject model= new  JSONObject();
    	String entityType=""; 
    	Long loggedInUserId = PersistenceHandler.getUserId(request);
    	boolean isSuperAdmin=ResourceUtils.isSuperAdmin(loggedInUserId.longValue());
		String shareType=request.getParameter("shareType");
   		String description=PasstrixliteUtil.encodeHTML(request.getParameter("description"));
		HashMap<String,List<String>> entityMethodMapping= new HashMap<String,List<String>>();
    	entityMethodMapping.put("RESOURCE",Arrays.asList(new String[]{"RESOURCEID"}));
    	entityMethodMapping.put("ACCOUNT",Arrays.asList(new String[]{"ACCOUNTID"}));
		String entityName=request.getParameter("entity");
       	// getParameterValues returns null when the named parameter is absent, and reading its
       	// length below then throws NullPointerException.
       	String[] entityIdString= request.getParameterValues(entityName);
       	// The mapping is scanned for the entity name. An unknown name leaves entityType empty, so
       	// neither switch case runs.
       	Iterator entityMethodMapIterator= entityMethodMapping.entrySet().iterator();
       	ArrayList<String>entityNamesList= new ArrayList<String>();
       	while (entityMethodMapIterator.hasNext()) {
    		Map.Entry pair = (Map.Entry)entityMethodMapIterator.next();
    		List<String> list=(List<String>)pair.getValue();
    		if(list.contains(entityName)){
    			entityType=(String)pair.getKey();
    		}
    	}
    	// A non-numeric id throws NumberFormatException before any lookup is made.
    	Long[] entityIds = new Long[entityIdString.length];
        for (int i=0; i<entityIdString.length; i++)
            entityIds[i] = Long.parseLong(entityIdString[i]);
       	HashMap<String,Long[]> entityIdMap=null;
       	ArrayList<Long>idList= new ArrayList<Long>();
       	Long[] entityId=null;
       	switch(entityType){
    		case "RESOURCE" :
    			if(isSuperAdmin){
					int size=entityIds.length;	
					// Duplicates are dropped while first-seen order is kept, so ids 5, 3, 5 become
					// 5, 3. entityIds[0] is read directly, so at least one id must be sent.
					ArrayList<Long>idsWithoutDuplicates= new  ArrayList<Long>();
					idsWithoutDuplicates.add(entityIds[0]);
					for(int i=1;i<size;i++){
						Long e=entityIds[i];
						if(!idsWithoutDuplicates.contains(e)) {
							idsWithoutDuplicates.add(entityIds[i]);
						}
					}
					entityId=idsWithoutDuplicates.toArray(new Long[idsWithoutDuplicates.size()]);
				}else{
    				entityIdMap=filterAccessibleResources(entityIds,shareType,request);
    				// Only the AUTHORIZED ids are kept. The map must be non-null here, and
    				// filterAccessibleResources returns null when it fails.
    				entityId=entityIdMap.get("AUTHORIZED");
    			}
    			for (Long element : entityId) {
    			   entityNamesList.add(PersistenceHandler.getResourceName(element));
				}
    			break;
    		case "ACCOUNT":
    			if(isSuperAdmin){
					int size=entityIds.length;	
					ArrayList<Long>idsWithoutDuplicates= new  ArrayList<Long>();
					idsWithoutDuplicates.add(entityIds[0]);
					for(int i=1;i<size;i++){
						Long e=entityIds[i];
						if(!idsWithoutDuplicates.contains(e)) {
							idsWithoutDuplicates.add(entityIds[i]);
						}
					}
					entityId=idsWithoutDuplicates.toArray(new Long[idsWithoutDuplicates.size()]);
				}else{
					entityIdMap=filterAccessibleAccounts(entityIds,shareType,request);
					entityId=entityIdMap.get("AUTHORIZED");
				}
				description=I18NUserUtil.getMsg("jsp.resources.set_password_policy.Operation_applicableAccounts");
				for (Long element : entityId) {
				   idList.add(element);
    			}
    			break;
    	}
		ArrayList<String>updatedEntityList= null;
		// The account name lookup runs for every entity type. For resources, idList is empty and
		// the choice below ignores the result.
		ArrayList<String>getEntityList= getAccountResourceNameList(idList);
		try{
			// If sorting throws, the unsorted resource names are used.
			updatedEntityList=SortUtil.sortArrayList(entityNamesList);
		}catch (Exception e){
			updatedEntityList=entityNamesList;
			e.printStackTrace();
		}
    	updatedEntityList=entityType.equals("ACCOUNT") ? getEntityList : updatedEntityList;
        model.put("entityList", updatedEntityList);
        model.put("description", description);
        return model;
    }
    
	/**
	 * Lists the names behind one id. RESOURCEGROUPID gives the group's resource names, and
	 * RESOURCEID gives the resource's account login names. A missing or non-numeric id, or any
	 * other failure, returns null. An unknown entity name returns an empty list with the encoded
	 * description.
	 */
	public static JSONObject getListOfEntitiesJson(HttpServletRequest request){
    	try{
    		JSONObject model= new  JSONObject();
    		String entityType="";
    		String shareType=request.getParameter("shareType");
    		String description=PasstrixliteUtil.encodeHTML(request.getParameter("description"));
		HashMap<String,List<String>> entityMethodMapping= new HashMap<String,List<String>>();
    		entityMethodMapping.put("RESOURCEGROUP",Arrays.asList(new String[]{"RESOURCEGROUPID"}));
    		entityMethodMapping.put("RESOURCE",Arrays.asList(new String[]{"RESOURCEID"}));
		String entityName=request.getParameter("entity");
        	String entityIdString= request.getParameter(entityName);
		Iterator entityMethodMapIterator= entityMethodMapping.entrySet().iterator();
		JSONArray entityNamesList= new JSONArray();
		while (entityMethodMapIterator.hasNext()) {
    			Map.Entry pair = (Map.Entry)entityMethodMapIterator.next();
    			List<String> list=(List<String>)pair.getValue();
    			if(list.contains(entityName)){
    				entityType=(String)pair.getKey();
    			}
    		}
    		Long entityId=null;
			entityId = Long.parseLong(entityIdString);
			ArrayList<Long>idList= new ArrayList<Long>();
			switch(entityType){
				case "RESOURCEGROUP" :
					entityNamesList=getListOfResourceNames(entityId);
					break;
				case "RESOURCE":
					entityNamesList=getListOfAccounts(entityId);
					break;
		}
			model.put("entityList", entityNamesList);
			model.put("description", description);
			return model;
		}catch(Exception ex){
    		ex.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Returns a header message and the HTML-encoded login names of the accounts whose ids come in
     * the ACCOUNTID values, in the query's sort order on login name. A non-numeric id throws
     * before the query runs. A failing query is logged at INFO and leaves the list empty.
     */
    public static JSONObject getAccountNames(HttpServletRequest request) throws Exception {
    
    SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
Column accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID");
selectQuery.addSelectColumn(accountid);
Column loginname = Column.getColumn("Ptrx_Account", "LOGINNAME");
selectQuery.addSelectColumn(loginname);

Column accountid1 = Column.getColumn("Ptrx_Account", "ACCOUNTID");
String[] accountIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
Criteria crit0;
// With no ids, the criteria is built from a single -1, so the query still has a value list.
if(accountIds != null && accountIds.length != 0)
crit0 = new Criteria(accountid1, Arrays.stream(accountIds).mapToLong(Long::parseLong).toArray(), 8);
else
crit0 = new Criteria(accountid1, new long[]{-1}, 8);
selectQuery.setCriteria(crit0);

List<SortColumn> orderbyList0 = new ArrayList<SortColumn>();
Column loginname1 = Column.getColumn("Ptrx_Account", "LOGINNAME");
SortColumn sc0 = new SortColumn(loginname1, true, false, null);
orderbyList0.add(sc0);
selectQuery.addSortColumns(orderbyList0);        
    	JSONArray accountNameList = new JSONArray();
	 

		try(SelectQueryUtil selectQueryUtil  = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
			while (dataSet.next()) { 
							// Column 2 is LOGINNAME, the second selected column.
							accountNameList.put(PasstrixliteUtil.encodeHTML(dataSet.getString(2)));   
						}
		}
	catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage());     
	}
	JSONObject resultObject = new JSONObject();
    resultObject.put("header", I18NUserUtil.getMsg("jsp.Bulk_Edit.The_operation_will_applicable_over_accounts"));	
	resultObject.put("accountList",accountNameList );
	return resultObject;
    }
    
/**
 * For each RESOURCEID value, pairs the encoded resource name with the ids of the resource's
 * accounts that the current user can access at "readwrite" level. A failure inside the loop is
 * logged at INFO and stops the loop, and the pairs already built are kept.
 */
public static JSONObject getResourceWithAccessibleAccountList(HttpServletRequest request) throws JSONException {
    
    SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		selectQuery.addSelectColumn(resourceid);
		Column resourcename = Column.getColumn("Ptrx_Resource", "RESOURCENAME");
		selectQuery.addSelectColumn(resourcename);

		Column resourceid1 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		String[] resourceIdArr = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
		Criteria crit0;
		if(resourceIdArr != null && resourceIdArr.length != 0)
		crit0 = new Criteria(resourceid1, Arrays.stream(resourceIdArr).mapToLong(Long::parseLong).toArray(), 8);
		else
		crit0 = new Criteria(resourceid1, new long[]{-1}, 8);
		selectQuery.setCriteria(crit0);

		List<SortColumn> orderbyList0 = new ArrayList<SortColumn>();
		Column resourcename1 = Column.getColumn("Ptrx_Resource", "RESOURCENAME");
		SortColumn sc0 = new SortColumn(resourcename1, true, false, null);
		orderbyList0.add(sc0);
		selectQuery.addSortColumns(orderbyList0);   
		JSONArray resourceWithAccountList = new JSONArray();
		Long userId = PersistenceHandler.getUserId(request);

		try(final SelectQueryUtil selectQueryUtil  = new SelectQueryUtil();final DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
				while (dataSet.next()) { 
				Long resourceId  = dataSet.getLong(1);
				String resourceName = dataSet.getString(2);
				List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
				JSONArray accountIdArray = new JSONArray();
				// A null account id list leaves an empty array for that resource.
				if(accountIds != null) {
					HashMap<String,Long[]> result = AuthorizationUtil.isAccountAccessible(userId, "readwrite", accountIds.toArray(new Long[accountIds.size()]));
					Long[] authorizedAccIds = result.get("AUTHORIZED");
					accountIdArray = new JSONArray(Arrays.asList(authorizedAccIds));	
				}
				JSONObject resourceAccountPair = new JSONObject();
				resourceAccountPair.put("resourceName", PasstrixliteUtil.encodeHTML(resourceName));
				resourceAccountPair.put("accountList", accountIdArray);
				resourceWithAccountList.put(resourceAccountPair);
				
				}
		}
	catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage());     
	}
	JSONObject resultObject = new JSONObject();
	// The description parameter is HTML-encoded before it is returned.
	resultObject.put("description", PasstrixliteUtil.encodeHTML(request.getParameter("description")));	
	resultObject.put("resourceAccList",resourceWithAccountList);
	return resultObject;
    }

    /**
     * Returns the HTML-encoded names of resources in the given group, sorted ascending by name.
     * Returns an empty array when nothing matches.
     */
    public static JSONArray getListOfResourceNames(Long groupId) throws Exception {
        JSONArray resName = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroupMembers", "GROUPID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        // The criteria filters on the group id of the joined membership table, so only resources
        // with a membership row in that group are returned.
        selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceGroupMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        selectQuery.setCriteria(new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0));
        selectQuery.addSortColumn(new SortColumn(new Column("Ptrx_Resource", "RESOURCENAME"), true));
        DataObject resourceDO = PersistenceHandler.persistence.get(selectQuery);
        if (resourceDO != null) {
            if (resourceDO.containsTable("Ptrx_Resource")) {
                Iterator it = resourceDO.getRows("Ptrx_Resource");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String resourceName = (String) rw.get("RESOURCENAME");
                    // Names are encoded here, so callers must not encode them again.
                    resName.put(PasstrixliteUtil.encodeHTML(resourceName));
                }
            }
        }
        return resName;
    }

    /**
     * Returns the HTML-encoded login names of accounts on one resource. With a single resource the
     * first sort key is constant, so the order is effectively by login name.
     */
    public static JSONArray getListOfAccounts(Long resourceId) throws Exception {
        JSONArray accountResourceNameList = new JSONArray();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        sq.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        sq.addSelectColumn(new Column("Ptrx_Account", "LOGINNAME"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        sq.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        Criteria cr = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cr);
        Column sortCol1 = new Column("Ptrx_Resource", "RESOURCENAME");
        Column sortCol2 = new Column("Ptrx_Account", "LOGINNAME");
        SortColumn srtCol = new SortColumn(sortCol1, true);
        SortColumn srtCol2 = new SortColumn(sortCol2, true);
        ArrayList<SortColumn> sortColList = new ArrayList<SortColumn>();
        sortColList.add(srtCol);
        sortColList.add(srtCol2);
        sq.addSortColumns(sortColList);
        DataObject dObj = PersistenceHandler.persistence.get(sq);
        // Rows are read from the Ptrx_Account table of the result, and each login name is encoded
        // as it is added.
        if (dObj != null && dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            String accountName = null;
            while (it.hasNext()) {
                Row accountRow = (Row) it.next();
                accountName = (String) accountRow.get("LOGINNAME");
                accountResourceNameList.put(PasstrixliteUtil.encodeHTML(accountName));
            }
        }
        return accountResourceNameList;
    }

    /**
     * Returns "login@resource" strings, so login "admin" on resource "db01" gives "admin@db01".
     * Unlike the other lists here, these are not HTML-encoded.
     */
    public static ArrayList<String> getAccountResourceNameList(ArrayList<Long> idList) throws Exception {
        ArrayList<String> accountResourceNameList = new ArrayList<String>();
        Persistence pers = PasstrixliteUtil.getPersistence();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        sq.addSelectColumn(new Column("Ptrx_Account", "*"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "*"));
        sq.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        // idList is turned into an Object array for the criteria, so the query matches the listed
        // account ids.
        Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), idList.toArray(), 8);
        sq.setCriteria(cr);
        Column sortCol1 = new Column("Ptrx_Resource", "RESOURCENAME");
        Column sortCol2 = new Column("Ptrx_Account", "LOGINNAME");
        SortColumn srtCol = new SortColumn(sortCol1, true);
        SortColumn srtCol2 = new SortColumn(sortCol2, true);
        ArrayList<SortColumn> sortColList = new ArrayList<SortColumn>();
        sortColList.add(srtCol);
        sortColList.add(srtCol2);
        sq.addSortColumns(sortColList);
        DataObject dObj = pers.get(sq);
        if (dObj != null && dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            String accountName = null;
            String resourceName = null;
            String accountResourceName = null;
            while (it.hasNext()) {
                Row accountRow = (Row) it.next();
                // The resource row is used without a null check, so every matched account must
                // have its resource row in the result.
                Row resourceRow = dObj.getRow("Ptrx_Resource", accountRow);
                accountName = (String) accountRow.get("LOGINNAME");
                resourceName = (String) resourceRow.get("RESOURCENAME");
                accountResourceName = accountName + '@' + resourceName;
                accountResourceNameList.add(accountResourceName);
            }
        }
        return accountResourceNameList;
    }

    /**
     * Builds the expiry, compliance and last-access details for one account of the current user.
     * Returns null on any failure, including a missing or non-numeric accountId, so callers must
     * handle null.
     */
    public static JSONObject getPasswordStatus(HttpServletRequest request) {
        JSONObject passwordStatusDetails = new JSONObject();
        try {
            // The access record is looked up for this user and this account together, so another
            // user's access does not count.
            Long userId = PersistenceHandler.getUserId(request);
            Long accountId = Long.parseLong(request.getParameter("accountId"));
            // This message stays in place when this user has no access record for the account.
            String lastAccessedTime = I18NUserUtil.getMsg("jsp.passwordDetails.Not_yet_accessed"); // No I18N
            Criteria accessedTimeCriteria = new Criteria(new Column("Ptrx_AccessedTime", "ACCOUNTID"), accountId, 0);
            accessedTimeCriteria = accessedTimeCriteria.and(new Criteria(new Column("Ptrx_AccessedTime", "USERID"), userId, 0));
            DataObject accessedTimeDO = PersistenceHandler.getObjects("Ptrx_AccessedTime", accessedTimeCriteria);
            if (accessedTimeDO.containsTable("Ptrx_AccessedTime")) {
                // Only the first access record is read.
                Row accessedTimeRow = accessedTimeDO.getFirstRow("Ptrx_AccessedTime");
                lastAccessedTime = ViewScheduleDetails.getScheduleExecutionTime((Timestamp) accessedTimeRow.get("TIMESTAMP"));
            }
            boolean isExpired = ResourceUtils.isExpired(accountId);
            String expiryDate = ViewScheduleDetails.getDateText(ResourceUtils.getExpiryDate(accountId));
            // A "-" from getDateText is replaced by the "will not expire" message.
            expiryDate = !"-".equals(expiryDate) ? expiryDate : (I18NUserUtil.getMsg("jsp.expiryDate.Will_not_expire")); // No I18N
            // Compliance is checked on the account's password id, not on the account id.
            Long passwdId = PersistenceHandler.getPasswordId(accountId);
            boolean isCompliant = PMPUtils.isPasswordCompliant(passwdId);
            // The class colours run opposite ways: expired gives red, while compliant gives green.
            String passwordClass = isExpired ? "redtext" : "greentext"; // No I18N
            String expiryTitle = isExpired ? I18NUserUtil.getMsg("jsp.passwordDetails.Expired_on") : I18NUserUtil.getMsg("jsp.passwordDetails.Will_expire_on");
            String complianceClass = isCompliant ? "greentext" : "redtext"; // No I18N
            String complianceText = isCompliant ? I18NUserUtil.getMsg("java.PersistenceHandler.Compliant") : I18NUserUtil.getMsg("java.PciReportTransformer.Non_Compliant");
            String lastAccessedTimeText = I18NUserUtil.getMsg("pmp.acd.Last_Accessed_Time");
            String complianceStatusText = I18NUserUtil.getMsg("java.ReportUtil.Compliance_Status");
            passwordStatusDetails.put("expiryStatus", isExpired);
            passwordStatusDetails.put("passwordClass", passwordClass);
            passwordStatusDetails.put("complianceClass", complianceClass);
            passwordStatusDetails.put("expiryDate", expiryDate);
            passwordStatusDetails.put("expiryTitle", expiryTitle);
            passwordStatusDetails.put("complianceText", complianceText);
            passwordStatusDetails.put("lastAccessedTimeValue", lastAccessedTime);
            passwordStatusDetails.put("lastAccessedTimeText", lastAccessedTimeText);
            passwordStatusDetails.put("complianceStatusText", complianceStatusText);
            return passwordStatusDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the HTML for the password cell. An invalid PTRX_AID returns the NA text before any
     * other parameter is parsed. A non-numeric PTRX_RID or rowIdx makes parseLong throw to the
     * caller.
     */
    public static String getPasswordFieldValue(HttpServletRequest request) throws Exception {
        String colValue = "";
        String accountIdString = request.getParameter("PTRX_AID");
        if (!ViewScheduleDetails.isValidId(accountIdString)) {
            return I18NUserUtil.getMsg("java.AddAccountAction.NA"); // No I18N
        }
        Long accountId = Long.parseLong(accountIdString);
        Long resourceId = Long.parseLong(request.getParameter("PTRX_RID"));
        Long rowIdx = Long.parseLong(request.getParameter("rowIdx"));
        String osType = request.getParameter("PTRX_OSTYPE");
        // The OS type and URL come from the request when present; otherwise they are looked up by
        // resourceId.
        osType = osType == null ? PersistenceHandler.getOSType(resourceId) : osType;
        String resourceURL = request.getParameter("PTRX_RURL");
        if (resourceURL == null) {
            Row row = PersistenceHandler.getValueFromTable("Ptrx_Resource", "RESOURCEID", resourceId, null);
            resourceURL = (String) row.get("RESOURCEURL");
        }
        request.getParameter("PTRX_RNAME");
        request.getParameter("PTRX_LNAME");
        Long userID = PersistenceHandler.getUserId(request);
        boolean isX509Certificate = ResourceUtils.isX509Certificate(accountId);
        // iconTxt stays empty, so the prefix adds nothing to the cell.
        String iconTxt = "";
        // The retrieval reason option is passed into the viewCertificate script call as true or
        // false.
        boolean retrievalReason = PMPUtils.isUserOptionEnabled(userID, "RETRIEVALREASON");
        // The certificate link is only prepended for X.509 certificate accounts.
        String viewCertificate = "<a pam-data-style-bluelink  pam-data-action=\"UnTip(this);viewCertificate(" + resourceId + "," + accountId + "," + retrievalReason + ");\"><img src=\"" + CDNServerUtil.getFilePath("/themes/passtrix/images/certificate-icon.png") + "\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("pmp.vct.View_Certificate_Details") + "',this)\" pam-data-mouseout=\"customUnTip(this)\"></a>"; // No I18N
        // getAccessControlStatus supplies the cell's inner HTML for this user, account and row.
        colValue = AccessControlUtils.getAccessControlStatus(userID.longValue(), accountId.longValue(), rowIdx.longValue(), false, request);
        // The span id carries the row index, so row 3 gives "PasswordRetreival_3", letting each
        // row's cell be addressed separately.
        colValue = "<span id=\"PasswordRetreival_" + rowIdx + "\">" + colValue + "</span>"; // NO I18N
        if (isX509Certificate) {
            colValue = iconTxt + viewCertificate + colValue;
        } else {
            colValue = iconTxt + colValue;
        }
        return colValue;
    }

    /**
     * Builds the favourite icon cell. rowIdx is parsed before the account check, so a non-numeric
     * rowIdx makes the method return null through the catch rather than the disabled icon.
     */
    public static String getFavouriteColumnValue(HttpServletRequest request) {
        try {
            Long userID = PersistenceHandler.getUserId(request);
            Long rowIdx = Long.parseLong(request.getParameter("rowIdx"));
            String accountIdString = request.getParameter("ACCOUNTID");
            if (!ViewScheduleDetails.isValidId(accountIdString)) {
                // With no valid account, a disabled icon with a tooltip is returned. It keeps the
                // same fav_pass_id_ id as the other branches.
                return "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite disable\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.favoutrites.NoAccount_available") + "',this);\" pam-data-mouseout=\"UnTip(this)\"  ></div>"; // No I18N
            }
            Long accountId = Long.parseLong(accountIdString);
            String colValue = null;
            // The favourite state is per user, so the same account can render differently for
            // different users.
            boolean isFavourite = PasswordUtils.isFavouritePassword(accountId, userID);
            I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite"); // No I18N
            // The filled icon with favourite="true" marks a current favourite, and its text offers
            // removal. The outline icon with favourite="false" offers marking instead.
            if (isFavourite) {
                colValue = "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite-fill filled\" favourite=\"true\" pam-data-action=\"setFavouritePassword(" + accountId + "," + rowIdx + ");\" customTitle=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "\" pam-data-mouseover=\"customTip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "',this);\"  pam-data-mouseout=\"customUnTip(this)\" aria-label=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "\"></div>"; // No I18N
            } else {
                colValue = "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite\" favourite=\"false\" pam-data-action=\"setFavouritePassword(" + accountId + "," + rowIdx + ");\" customTitle=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "\" pam-data-mouseover=\"customTip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "',this);\" pam-data-mouseout=\"customUnTip(this)\" aria-label=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "\" ></div>"; // No I18N
            }
            return colValue;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Excetption occured while getting favourite password column"); // No I18N
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These settings differ from the user group dialog only in width, 1320 here against 1100
     * there.
     */
    public static JSONObject getUserPerfDialogJson(String title) throws JSONException {
        JSONObject dialogConfig = new JSONObject();
        // The title is stored as given. Callers encode names before formatting them into it.
        dialogConfig.put("title", title); // No I18N
        dialogConfig.put("modal", true); // No I18N
        dialogConfig.put("width", 1320); // No I18N
        dialogConfig.put("minHeight", 560); // No I18N
        dialogConfig.put("appendTo", "#PassTrixMain_CT"); // No I18N
        return dialogConfig;
    }

    /**
     * Dialog settings for the user group share slider: modal, width 1100, minimum height 560,
     * appended to #PassTrixMain_CT.
     */
    public static JSONObject getUserGroupPerfDialogJson(String title) throws JSONException {
        JSONObject dialogConfig = new JSONObject();
        dialogConfig.put("title", title); // No I18N
        dialogConfig.put("modal", true); // No I18N
        dialogConfig.put("width", 1100); // No I18N
        dialogConfig.put("minHeight", 560); // No I18N
        dialogConfig.put("appendTo", "#PassTrixMain_CT"); // No I18N
        return dialogConfig;
    }

    /**
     * True when the user holds a role whose implied roles include the role named featureRoleName.
     * Any exception is logged at INFO and yields false.
     */
    public static boolean isUserWithFeatureRole(Long userId, String featureRoleName) {
        try {
            // This subquery selects the ROLE_ID of the role whose NAME is featureRoleName.
            SelectQuery aaaCrit = new SelectQueryImpl(Table.getTable("AaaRole")); // No I18N
            aaaCrit.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID")); // No I18N
            aaaCrit.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), featureRoleName, 0)); // No I18N

            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole")); // No I18N
            // The joins go from role to authorized role, account and login, so the USER_ID
            // criteria selects the user's roles. A further join from role to implied role supports
            // the IMPLIEDROLE_ID test.
            Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2); // No I18N
            Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2); // No I18N
            Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2); // No I18N
            Join join4 = new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2); // No I18N

            // The subquery turns the role name into its ROLE_ID, which IMPLIEDROLE_ID is compared
            // against.
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0).and(new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), new DerivedColumn("ROLE_ID", aaaCrit), 0)); // No I18N

            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID")); // NO I18N

            // The lookup skips the MSP criteria that other queries would get.
            DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
            // Any size other than -1 for AaaRole counts as the user holding the role.
            return roleDO.size("AaaRole") != -1;
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            return false;
        }
    }

    /**
     * Counts the accounts on a resource. Returns 0 both when there are none and when the query
     * fails, because the failure is only logged at FINEST.
     */
    public static Long getNoOfaccountsInResource(Long resourceId) {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        // Counts all rows of Ptrx_Account that match the resource id.
        Column col0 = Column.getColumn(null, "*").count();
        // Typed as BIGINT so the count can be read with getLong.
        col0.setType(Types.BIGINT);
        selectQuery.addSelectColumn(col0);

        Column resourceid = Column.getColumn("Ptrx_Account", "RESOURCEID"); // NO I18N
        Criteria crit0 = new Criteria(resourceid, resourceId, 0);
        selectQuery.setCriteria(crit0);

        Long count = 0L;

        // Try-with-resources closes the DataSet first and then the SelectQueryUtil, even when
        // execute throws.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
            if (dataSet.next()) {
                // A result set with no row leaves count at 0.
                count = dataSet.getLong(1);
            }
        } catch (Exception exception) {
            logger.log(Level.FINEST, exception.getMessage(), exception);
        }

        return count;
    }

    /**
     * Returns a header naming the resource plus its account login names. If the query fails, the
     * failure is logged at FINEST and the header is still returned with an empty list.
     */
    public static JSONObject getAccountListNames(Long resourceId) throws JSONException, Exception {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0));
        ArrayList<String> accountArrayList = new ArrayList<String>();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
            while (dataSet.next()) {
                // Column 1 is LOGINNAME, the only selected column.
                accountArrayList.add(PasstrixliteUtil.encodeHTML(dataSet.getString(1)));
            }
        } catch (Exception exception) {
            logger.log(Level.FINEST, exception.getMessage(), exception);
        }

        // Sorting happens after HTML encoding, so the order follows the encoded strings, where "&"
        // already reads "&amp;".
        SortUtil.sortArrayList(accountArrayList);

        JSONObject resourceDetails = new JSONObject();
        // The header message is formatted with the resource name returned by getResourceName.
        resourceDetails.put("header", I18NUserUtil.getMsg("jsp.Resource_contains_followingList", PersistenceHandler.getResourceName(resourceId)));
        resourceDetails.put("accountList", new JSONArray(accountArrayList));
        return resourceDetails;
    }
}
