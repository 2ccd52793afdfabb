package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.role.Roles;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Static helpers that describe resource and account form fields for the API.
 */
public class PMPAPIUtils
{
	//Summary: Map the given resource label to its table name, column name, display name, variable name and provide the value in JSONObject
	private static JSONObject getResourceLabelVariableMap(String label) throws Exception {
		JSONObject resourceLabelVariableJson = new JSONObject();
		String columnName = null;
		String tableName = null;
		String labelName = null;
		String variableName = null;
		String defaultValue = null;
		String fieldInfo = null;
		// fieldPriority runs 1 to 16 in case order, one value per label; a new label needs its own
		// value.
		int fieldPriority = 0;
		// A null label throws NullPointerException here, since a String switch calls hashCode on
		// it.
		switch (label) {
			case "Resource_Name":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCENAME";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Resource_Name");
				variableName = "RESOURCENAME";
				fieldPriority = 1;
				break;
			case "DNS Name / IP Address":
				tableName = "Ptrx_Resource";
				columnName = "IPADDRESS";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.DNS_Name__IP_Address");
				variableName = "DNSNAME";
				fieldInfo=I18NUserUtil.getMsg("jsp.resources.CreateResource.dnsname");
				fieldPriority = 2;
				break;
			case "Resource_Type":
				tableName = "Ptrx_ResourceSystemMembers";
				columnName = "OSID";
				labelName = I18NUserUtil.getMsg("java.discovery.status.Resource_Type");
				variableName = "RESOURCETYPEID";
				defaultValue=MSPUtil.getDefaultOSId().toString();
				fieldPriority = 3;
				break;
            case "SEC__DC":
                tableName = "Ptrx_Resource";
                columnName = "SECONDARY_DC_NAME";
                labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Secondary_dc_dns_name");
                variableName = "SECONDARY_DC_DNS_NAME";
                fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.secondary_dc_help");
				fieldPriority = 4;
                break;
			case "Group Name":
				tableName = "Ptrx_ResourceGroup";
				columnName = "GROUPNAME";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Group_Name");
				variableName = "RESOURCEGROUPNAME";
				defaultValue="Default Group";
				fieldPriority = 5;
				break;
			case "Resource Description":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCEDESC";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Description");
				variableName = "RESOURCEDESCRIPTION";
				fieldPriority = 6;
				break;
			case "domainName":
				tableName = "Ptrx_Resource";
				columnName = "DOMAINNAME";
				labelName = I18NUserUtil.getMsg("java.PciReportUtil.Domain_Name");
				variableName = "DOMAINNAME";
				fieldPriority = 7;
				break;
			case "Department":
				tableName = "Ptrx_Resource";
				columnName = "DEPARTMENT";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Department");
				variableName = "DEPARTMENT";
				fieldPriority = 8;
				break;
			case "Resource URL":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCEURL";
				labelName = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Resource_URL");
				variableName = "RESOURCEURL";
				fieldPriority = 9;
				break;
			case "Location":
				tableName = "Ptrx_Resource";
				columnName = "LOCATION";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Location");
				variableName = "LOCATION";
				fieldPriority = 10;
				break;
			case "Password Policy":
				tableName = "Ptrx_Resource";
				columnName = "PASSWDRULEID";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Password_Policy");
				variableName = "RESOURCEPASSWORDPOLICYID";
				defaultValue = PersistenceHandler.getDefaultPasswordRuleId().toString();
				fieldPriority = 11;
				break;
			case "DomainMem__RDP":
				tableName = "Ptrx_Resource";
				columnName = "DOMAIN_MEMBER_RDP";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Available_only_to_RDP_members");
				variableName = "DOMAINMEMBERRDP";
				defaultValue = "true";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.Windows_domain_share_help");
				fieldPriority = 12;
				break;
			case "LocalAcc__RDP":
				tableName = "Ptrx_Resource";
				columnName = "RESTRICT_LOCAL_ACCOUNT_RDP";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Restrict_local_account_RDP");
				variableName = "RESTRICTLOCALACCOUNTRDP";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.Restrict_local_account_RDP_help");
				fieldPriority = 13;
				break;
			case "vnc_port":
				// "vnc_port" and "rdp_port" share the Ptrx_VNCDetails.PORT column; only
				// variableName, the default (5900 or 3389) and the help text tell them apart.
				tableName = "Ptrx_VNCDetails";
				columnName = "PORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.VNC_Port");
				variableName = "VNCPORT";
				defaultValue = "5900";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.autologon.windows.vnc_password.Description");
				fieldPriority = 14;
				break;
			case "rdp_port":
				tableName = "Ptrx_VNCDetails";
				columnName = "PORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.RDP_Port");
				variableName = "RDPPORT";
				defaultValue = "3389";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.autologon.windows.vnc_port.Description");
				fieldPriority = 15;
				break;
			case "Linux_Autologon":
				// The "Linux_Autologon" label maps to the SSH port column, defaulting to 22.
				tableName = "Ptrx_Resource";
				columnName = "SSHPORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.SSH_Port");
				variableName = "SSHPORT";
				defaultValue = "22";
				fieldPriority = 16;
				break;
		}
		// org.json drops a key whose value is null, so a label not matched by the switch yields
		// only fieldPriority 0, and any field a case leaves unset, such as fieldInfo for
		// "Resource_Name", is absent rather than null.
		resourceLabelVariableJson.put("tableName",tableName);
		resourceLabelVariableJson.put("columnName",columnName);
		resourceLabelVariableJson.put("labelName",labelName);
		resourceLabelVariableJson.put("variableName",variableName);
		resourceLabelVariableJson.put("defaultValue",defaultValue);
		resourceLabelVariableJson.put("fieldInfo",fieldInfo);
		resourceLabelVariableJson.put("fieldPriority",fieldPriority);
		return resourceLabelVariableJson;
	}
	
	/**
	 * Builds the account field labels for the resource type osId, appended in the order they are
	 * added, which callers receive unchanged.
	 */
	private static ArrayList getAccountAdditionalFields(Long osId,ArrayList osAccountLabels) throws Exception  {
		ArrayList labelsList = new ArrayList();
		List autoLogonHelper =  PMPUtils.getAutoLogonHelper(osId);
		String syncType = ResourceUtils.getSyncType(osId);
		boolean isPKIEnabledResType = ResourceUtils.isPKIEnabledResType(syncType);
		String osName = PMPUtils.getOSName(osId);
		boolean isCertificateEnabled=ResourceUtils.isCertificateType(osName);
		boolean isAccCustFileConfigured = UserDefinedFields.isAccountCustomFileConfigured();
		// Private key rows are offered only for PKI-capable sync types, and only when the caller's
		// labels do not already hold the private key row; a null osAccountLabels counts as holding
		// none.
		boolean isPKRowShown = (isPKIEnabledResType) && (osAccountLabels==null || !osAccountLabels.contains("PMP__ACC__Private Key"));
		labelsList.add("PMP__ACC__account_name");
		// Certificate types get the certificate row in place of the password and confirm-password
		// pair, and never get the private key rows.
		if(isCertificateEnabled) {
			labelsList.add("PMP__ACC__Cert_TR");
		}
		else {
			labelsList.add("PMP__ACC__password");
			labelsList.add("PMP__ACC__confirm_password");
		}
		if (!isCertificateEnabled && isPKRowShown) {
			labelsList.add("PMP__ACC__Private Key");
			labelsList.add("PMP__ACC__private_key_force_association");
			labelsList.add("PMP__ACC__ssh_key_management");
			labelsList.add("PMP__ACC__ssh_private_key_fileName");
			labelsList.add("PMP__ACC__private_Key_Password");
		}
		// Recording rows need at least one auto-logon helper and an edition supporting the Windows
		// recording feature; a "windowsdomain" sync type then qualifies for both checks below
		// whatever the helpers are.
		if(autoLogonHelper != null && autoLogonHelper.size() > 0 && Roles.FeatureRole.get("RemoteSessionRecording_Windows").isEditionSupported()) {
			if ("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelper.indexOf("Windows Remote Desktop") != -1 || autoLogonHelper.contains("RDP Console Session")) {
				labelsList.add("PMP__ACC__record_rdp_sessions");
			}
			if ("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelper.indexOf("Telnet") != -1 || autoLogonHelper.indexOf("SSH") != -1 || autoLogonHelper.indexOf("SQL") != -1 || autoLogonHelper.contains("Legacy SSH")) {
				// SQL and CLI recording rows exclude each other; sync types supporting SQL
				// auto-logon get only the SQL row.
				if (SQLPasswordUtil.isSqlAutologonSupported(syncType)) {
					labelsList.add("PMP__ACC__record_sql_sessions");
				} else {
					labelsList.add("PMP__ACC__record_cli_sessions");
				}
			}
		}
		if(!"File Store".equals(osName) && !"Key Store".equals(osName) && !"License Store".equals(osName)) {
			labelsList.add("PMP__ACC__disable_password_resets");
		}
		// "WindowsDomain" and "Windows" cannot both match, so domain_resource_group_check is added
		// at most once.
		if("WindowsDomain".equalsIgnoreCase(osName)) {
			labelsList.add("PMP__ACC__domain_resource_group_check");
			labelsList.add("PMP__ACC__Pick_resource_groups");
			labelsList.add("PMP__ACC__restart_services");
			labelsList.add("PMP__ACC__reset_services");
			labelsList.add("PMP__ACC__reset_schtask");
			labelsList.add("PMP__ACC__reset_apppool");
			labelsList.add("PMP__ACC__restart_apppool");
			labelsList.add("PMP__ACC__reset_iisWebConfig");
		}
		if("Windows".equalsIgnoreCase(osName)) {
			labelsList.add("PMP__ACC__domain_resource_group_check");
		}
		String[] cmdSets = CLICommandsUtil.getCmdSetsByOsId(osId);
		// A null command-set array counts as having none.
		if(cmdSets != null && cmdSets.length > 0) {
			labelsList.add("PMP__ACC__cmd_set");
		}
		if("oracleid".equals(syncType)){
			labelsList.add("PMP__ACC__oracle_dn");
		}
		if(SQLPasswordUtil.isdefDballowed(syncType)) {//check whether a default database is allowed for this sync type
			labelsList.add("PMP__ACC__default_database");
		}
		// The add button is offered only when none of the certificate row, a configured account
		// custom file or the private key rows applies.
		if(!isCertificateEnabled && !isAccCustFileConfigured && !isPKRowShown) {
			labelsList.add("PMP__ACC__add_button");
		}
		return labelsList;
	}
}
