/*
 * Builds the "Requirement 5" compliance query reports and passes them to the report populator.
 * constructReports replaces the static map, always registers keys 5401 to 5404 and registers 5405
 * to 5407 only when FeatureEditionMapper.isPAM() returns true. The reports list SSH commands
 * reached through command groups mapped to accounts, resources or resource groups. They also cover
 * resources with remote application mappings, resources and accounts whose access-control features
 * have group elevation set, and zero-trust agents with a computed status. mapReportDetails filters
 * keys to this section's range. populateReports and getReportsHashMap rebuild the map on every
 * call, so the edition check is evaluated again each time.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection5 implements QueryReportHandler {

    /**
     * All instances share this map, and it stays null until constructReports runs. A rebuild
     * assigns a new map, so a reference returned earlier is not updated, and PAM entries from a
     * previous build are not carried into a build where isPAM is false.
     */
    public static HashMap<Long, CustomReportDetails> pciSection5ReportDetailsHashMap = null;
    /**
     * Report keys are this base plus n, and mapReportDetails keeps only 5401 through 5499.
     */
    private static Long PCI_SECTION5_REPORT_START_ID = 5400L;
    /**
     * Reports 5404 onward pass this constant. The first three pass the same text as a literal.
     */
    private static final String SS = "Requirement 5";

    @Override
    public void constructReports() {
        // Starting from an empty map means the set of entries reflects only the current edition
        // check, not any earlier call.
        pciSection5ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
        // A separate instance still writes to the same static map created just above, because
        // mapReportDetails reads the static field.
        QueryReportHandler object = new PCISection5();
        // Key 5401 joins accounts to their resource, then through the account-to-command-group
        // mapping and group members to the commands, giving one row per account and command.
        // Accounts without a command-group mapping drop out of the inner joins. This call and the
        // next two pass a single query and no trailing number, and they read the i18n flag from
        // QueryReportsPopulator.isI18n instead of a fixed true.
        object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 1),
                 QueryReportUtils.qrCreateCustomReportDetails("SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_ACCOUNT INNER JOIN PTRX_RESOURCE ON PTRX_ACCOUNT.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN AMP_ACCOUNT_COMMAND_GROUP_MAPPING ON PTRX_ACCOUNT.ACCOUNTID = AMP_ACCOUNT_COMMAND_GROUP_MAPPING.ACCOUNT_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_ACCOUNT_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME",
                         "Requirement 5", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.title.commands_associated_to_accounts", null),
                         CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.description.commands_associated_to_accounts_desc", null), new String[]{"Resource Name", "Account Name", "Command Name", "Command", "Description"}));

        // Key 5402 follows the same command chain but starts from the resource-to-command-group
        // mapping. Without DISTINCT, a command that belongs to two groups mapped to the same
        // resource appears in two rows.
        object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 2),
                QueryReportUtils.qrCreateCustomReportDetails("SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCE INNER JOIN AMP_RESOURCE_COMMAND_GROUP_MAPPING ON PTRX_RESOURCE.RESOURCEID = AMP_RESOURCE_COMMAND_GROUP_MAPPING.RESOURCE_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RESOURCE_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME",
                         "Requirement 5", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.title.commands_associated_to_resource", null),
                         CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.description.commands_associated_to_resource_desc", null), new String[]{"Resource Name", "Command Name", "Command", "Description"}));

        // Key 5403 is keyed by resource group: the group-to-command-group mapping joins on
        // GROUPID, and rows are ordered by group name instead of resource name.
        object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 3),
                QueryReportUtils.qrCreateCustomReportDetails("SELECT PTRX_RESOURCEGROUP.GROUPNAME AS \"Resource Group Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCEGROUP INNER JOIN AMP_RES_GROUP_COMMAND_GROUP_MAPPING ON PTRX_RESOURCEGROUP.GROUPID = AMP_RES_GROUP_COMMAND_GROUP_MAPPING.GROUP_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RES_GROUP_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCEGROUP.GROUPNAME",
                        "Requirement 5", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.title.commands_associated_to_resource_group", null),
                        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.query_report.description.commands_associated_to_resource_group_desc", null), new String[]{"Resource Group Name", "Command Name", "Command", "Description"}));

        // Key 5404 lists only resources that have at least one remote application mapping row. A
        // resource with several such rows appears once per row. Both query strings are identical
        // here.
        object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 4),
                QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join AMP_REMOTE_APPLICATIONS_MAPPING on AMP_REMOTE_APPLICATIONS_MAPPING.resource_id= Ptrx_Resource.RESOURCEID ORDER BY Ptrx_Resource.RESOURCENAME",
                        "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join AMP_REMOTE_APPLICATIONS_MAPPING on AMP_REMOTE_APPLICATIONS_MAPPING.resource_id= Ptrx_Resource.RESOURCEID ORDER BY Ptrx_Resource.RESOURCENAME",
                        SS, CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_RemoteApp_Configured", null),
                        CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_RemoteApp_Configured.desc", null), new String[]{"Resource Name", "Resource Type", "Location", "Description"}, 2));
        // When this returns false, the map ends with exactly keys 5401 to 5404, and the three
        // reports below, 5405 to 5407, are skipped.
        if (FeatureEditionMapper.isPAM()) {
            // Key 5405 starts from the local-group features list, joins to the resource through
            // the resource access-control row, and keeps entries whose groupelevation matches the
            // %BOOLEAN_TRUE% token. The token stays literal in the string because this class does
            // no substitution.
            object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 5),
                     QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Resource.resourcedesc as \"Resource Description\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from PAM_LOCALGROUP_FEATURESLIST inner join Ptrx_ResourceAccessControl on Ptrx_ResourceAccessControl.accesscontrol_id =PAM_LOCALGROUP_FEATURESLIST.accesscontrol_id inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_ResourceAccessControl.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where PAM_LOCALGROUP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME",
                             "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Resource.resourcedesc as \"Resource Description\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from PAM_LOCALGROUP_FEATURESLIST inner join Ptrx_ResourceAccessControl on Ptrx_ResourceAccessControl.accesscontrol_id =PAM_LOCALGROUP_FEATURESLIST.accesscontrol_id inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_ResourceAccessControl.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where PAM_LOCALGROUP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME",
                             SS, CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resource_JIT_enabled.local", null),
                             CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resource_JIT_enabled.local.desc", null), new String[]{"Resource Name", "Resource Description", "Resource Type"}, 4));

            // Key 5406 uses the ADMP features list and reaches the account through the
            // account-level access-control mapping instead of the resource-level one. It adds the
            // account name and takes "JIT Type" from PAM_JIT_PRODUCT_MAPPING on the same
            // accesscontrol_id. An access control with several product rows repeats the account
            // once per product.
            object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 6),
                     QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_Resource.resourcedesc as \"Resource Description\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",PAM_JIT_PRODUCT_MAPPING.product_name as \"JIT Type\" from PAM_ADMP_FEATURESLIST inner join Ptrx_accesscontrolmapping on Ptrx_accesscontrolmapping.accesscontrol_id =PAM_ADMP_FEATURESLIST.accesscontrol_id inner join ptrx_account on ptrx_account.accountid =Ptrx_accesscontrolmapping.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID inner join PAM_JIT_PRODUCT_MAPPING on  PAM_JIT_PRODUCT_MAPPING.ACCESSCONTROL_ID=Ptrx_accesscontrolmapping.accesscontrol_id where PAM_ADMP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME",
                             "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_Resource.resourcedesc as \"Resource Description\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",PAM_JIT_PRODUCT_MAPPING.product_name as \"JIT Type\" from PAM_ADMP_FEATURESLIST inner join Ptrx_accesscontrolmapping on Ptrx_accesscontrolmapping.accesscontrol_id =PAM_ADMP_FEATURESLIST.accesscontrol_id inner join ptrx_account on ptrx_account.accountid =Ptrx_accesscontrolmapping.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID inner join PAM_JIT_PRODUCT_MAPPING on  PAM_JIT_PRODUCT_MAPPING.ACCESSCONTROL_ID=Ptrx_accesscontrolmapping.accesscontrol_id where PAM_ADMP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME",
                             SS, CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resource_JIT_enabled.Domain", null),
                             CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resource_JIT_enabled.Domain.desc", null), new String[]{"Resource Name", "Account Name", "Resource Description", "Resource Type", "JIT Type"}, 3));

        // The first query uses PostgreSQL time functions and the second uses SQL Server's DATEDIFF
        // and GETUTCDATE, which is why the two strings differ here. LASTUPDATETIME is compared as
        // epoch milliseconds. When SCHEDULETIME is under 1800, an agent turns InActive once its
        // last ping is older than twice the schedule. For 600 that is 600*2*1000 = 1,200,000 ms,
        // or 20 minutes. The first query tests above 1800 and the second tests at or above. A
        // SCHEDULETIME of exactly 1800 therefore falls to the outer ELSE 'Active' only in the
        // first. Because of the LEFT JOIN, agents without a mapped resource stay listed with a
        // null Resource Name. Agents lacking ping status or port rows are dropped.
        object.mapReportDetails((PCI_SECTION5_REPORT_START_ID + 7),
                     QueryReportUtils.qrCreateCustomReportDetails("SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\" ,Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\",Ptrx_AgentInfo.ostype  AS \"OS Type\",CASE WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHAN% 1800 THEN CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %GREATERTHAN% Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'InActive' ELSE 'Active' end WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 then CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %GREATERTHAN% 30*60*1000 THEN 'InActive' ELSE 'Active' END ELSE 'Active' END AS \"Status\" FROM Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID where Ptrx_AgentInfo.is_zt_enabled=true order by Ptrx_Resource.RESOURCENAME",
                      "SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\", Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\", Ptrx_AgentInfo.ostype AS \"OS Type\", CASE WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHAN% 1800 THEN CASE WHEN (DATEDIFF(SECOND, DATEADD(SECOND, LASTUPDATETIME / 1000, '1970-01-01'), GETUTCDATE()) * 1000) %GREATERTHAN% Ptrx_ResourceAgentPort.SCHEDULETIME * 2 * 1000 THEN 'InActive' ELSE 'Active' END WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHANEQUAL% 1800 THEN CASE WHEN (DATEDIFF(SECOND, DATEADD(SECOND, LASTUPDATETIME / 1000, '1970-01-01'), GETUTCDATE()) * 1000) %GREATERTHAN% 30 * 60 * 1000 THEN 'InActive' ELSE 'Active' END ELSE 'Active' END AS \"Status\" FROM Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID = Ptrx_AgentInfo.AGENT_ID INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID = Ptrx_AgentInfo.AGENT_ID INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID = Ptrx_AgentInfo.AGENT_ID INNER JOIN Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID = Ptrx_AgentInfo.AGENT_ID LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID = Ptrx_AgentAuthTokenMapping.RESOURCEID WHERE Ptrx_AgentInfo.is_zt_enabled = 1 order by Ptrx_Resource.RESOURCENAME",
                      SS, CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_Zero_trust", null),
                      CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_Zero_trust.desc", null), new String[]{"Resource Name", "DNS Name / IP Address", "OS Type", "Status"},5));

        }
    }

    @Override
    public void mapReportDetails(Long reportArrayID, CustomReportDetails customreportDetail) {
        // Both bounds are exclusive: 5400 and 5500 are rejected, while 5401 and 5499 are stored.
        // Out-of-range IDs are ignored silently, a repeated ID overwrites the earlier entry, and a
        // call before constructReports would write to a null map.
        if (reportArrayID > PCI_SECTION5_REPORT_START_ID && reportArrayID < PCI_SECTION5_REPORT_START_ID + 100) {
            pciSection5ReportDetailsHashMap.put(reportArrayID, customreportDetail);
        }
    }

    @Override
    public void populateReports() {
        // Rebuilding here makes the populator see the reports allowed by the current edition
        // check, including or excluding 5405 to 5407.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(pciSection5ReportDetailsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        // Each call returns a newly built map, so the caller gets a separate object from any
        // earlier call and never a null.
        constructReports();
        return pciSection5ReportDetailsHashMap;
    }
}
