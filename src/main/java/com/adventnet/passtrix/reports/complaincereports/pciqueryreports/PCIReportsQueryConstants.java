/*
 * Holds the SQL text for a set of compliance reports over resources, accounts, users, audit
 * trails, agents and password policy, each as a public String constant. Every query is built once,
 * when the class is initialised, by concatenating literal fragments with localized message text
 * from CustomReportUtils.getI18nMsg. IN lists are produced by convertArrayToString from the
 * private label arrays. Tokens written as %NAME% are kept in the text exactly as written, because
 * nothing in this class replaces them. Static fields initialise in textual order, so each private
 * array must stay declared above every query that passes it to convertArrayToString.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Has only static members and keeps no instance state. Each public field is a final String whose
 * localized parts are fixed at class initialisation, so message text that changes after the class
 * is loaded is not seen in these queries. If any getI18nMsg call made during initialisation
 * throws, the JVM reports ExceptionInInitializerError and the class cannot be used afterwards.
 */
public class PCIReportsQueryConstants {

    /**
     * Fifteen localized labels for the password reset listener audit events: added, approved,
     * deleted, modified, suspended and invoked, plus the trigger, download and execution outcomes
     * of the pre and post steps. LIST_OF_AUDIT_PASSWORD_RESET_LISTENER turns them into a quoted IN
     * list, so an audit row matches only when its operation_type equals one of these strings
     * character for character, with no wildcard matching.
     */
    private static final String[] AUDIT_TYPES_PASSWORD_RESET_LISTENER = {
            CustomReportUtils.getI18nMsg(false, "java.ListenerDetailsController.Password_Reset_Listener_Added", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Password_Reset_Listener_Approved", null),
            CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Reset_Listener_Deleted", null),
            CustomReportUtils.getI18nMsg(false, "java.ListenerDetailsController.Password_Reset_Listener_Modified", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Password_Reset_Listener_Suspended", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Post_Password_Reset_Listener_Download_Failed", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Post_Password_Reset_Listener_Downloaded", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Post_Password_Reset_Listener_Executed", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Post_Password_Reset_Listener_Execution_Failed", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Password_Reset_Listener_Invoked", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Pre_Password_Reset_Listener_Triggered", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Pre_Password_Reset_Listener_Download_Failed", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Pre_Password_Reset_Listener_Downloaded", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Pre_Password_Reset_Listener_Executed", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Pre_Password_Reset_Listener_Execution_Failed", null)
    };

    /**
     * Three localized labels for an elevation that was granted, failed or revoked.
     * LIST_OF_AUDITS_FOR_JIT compares them through an exact IN list, so the stored operation_type
     * text must equal what getI18nMsg returns for these keys when the class loads.
     */
    private static final String[] AUDIT_JIT_OPERATIONS = {
            CustomReportUtils.getI18nMsg(false, "java.audit.acc.elevated", null),
            CustomReportUtils.getI18nMsg(false, "java.audit.acc.elevation.failed", null),
            CustomReportUtils.getI18nMsg(false, "java.audit.acc.elevation.revoked", null)
    };

    /**
     * Localized labels for an account being modified, added or deleted.
     * LIST_OF_AUDITS_FOR_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS uses them as an IN list and
     * then also requires the login name to be root or administrator, so both conditions must hold
     * for a row.
     */
    private static final String[] AUDIT_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS = {
            CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Account_Modified", null),
            CustomReportUtils.getI18nMsg(false, "java.AddResourceAction.Account_Added", null),
            CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Account_Deleted", null)
    };

    /**
     * Labels for the four kinds of share grant: read-only, read-write, manage and remote-app-only.
     * They feed the IN list of LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_LAST180_DAYS. The entries are
     * in the same order as the revoked array below, although the queries do not rely on that
     * order.
     */
    private static final String[] AUDIT_FOR_RESOURCES_VS_USERS_LAST_180_DAYS = {
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ReadOnlyShare_Given", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ReadWriteShare_Given", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ManageShare_Given", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.RemoteAppOnlyShare_Given", null)
    };

    /**
     * Revocation labels for the same four share kinds, used only by
     * LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST180_DAYS. Adding a share kind means adding
     * its label to both arrays if the grant and revoke reports are to stay symmetric.
     */
    private static final String[] AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST_180_DAYS = {
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ReadOnlyShare_Revoked", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ReadWriteShare_Revoked", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ManageShare_Revoked", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.RemoteAppOnlyShare_Revoked", null)
    };

    // Operation types left out of the audit operation type reports
    private static final String[] AMP_AUDIT_OPERATION_TYPES = {
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.amp_Connection_Added", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_associated_to_group", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.amp_Connection_Deleted", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.amp_Connection_Delete_failed", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_failed_to_associated_to_group", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_created", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_creation_failed", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_deleted", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_deletion_failed", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_edit_failed", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_edited", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_moved", null),
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.amp_Connection_Modified", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit.connection_group_move_failed", null),
            CustomReportUtils.getI18nMsg(false, "amp.audit_operation_type.importConnectionFailed", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.rdp.connection_adv_setting_modified", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.collaborate_session_terminated", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.collaborate_session_error", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.collaborate_session_created", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.ssh.connection_adv_setting_modified", null),
            CustomReportUtils.getI18nMsg(false, "amp.connection.vnc.connection_adv_setting_modified", null),
            CustomReportUtils.getI18nMsg(false, "java.PasswordNotificationTask.Notification_Schedule", null)
    };

    /**
     * Lists resources whose type name is in a fixed set of device type names, or whose type
     * category is 'network' or 'ciscoios'. The three tests sit inside one pair of parentheses and
     * form a single condition. The inner joins through Ptrx_ResourceSystemMembers drop any
     * resource with no type row, and a resource gets one line for each type row that matches.
     */
    public static final String LIST_OF_NETWORK_DEVICES="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\","
            + "Ptrx_Resource.location as \"Location\","
            + "Ptrx_Resource.resourcedesc as \"Description\""
            + " from "
            + "Ptrx_Resource "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  where  "
            + "(Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5'"
            + ", 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper'"
            + ", 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', "
            + "'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode'"
            + ", 'Netapp CDot', 'Aruba ATP') "
            + "or Ptrx_ResourceSystem.category ='network' "
            + "or Ptrx_ResourceSystem.category ='ciscoios') "
            + "ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * Applies the same device filter as LIST_OF_OF_NETWORK_DEVICES and adds joins through
     * PTRX_RESOURCEACCESSCONTROL to PTRX_ACCESSCONTROL. The parenthesis that closes the OR group
     * before the AND is essential: without it, the STATUS test would bind only to the last
     * category arm, and a listed device type would pass whatever its access control status. A
     * resource linked to several active access control rows appears once per row.
     */
    public static final String LIST_OF_NETWORK_DEVICES_CONFIGURED_ACCESS_CONTROL="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\","
            + "Ptrx_Resource.location as \"Location\","
            + "Ptrx_Resource.resourcedesc as \"Description\""
            + " from "
            + "Ptrx_Resource "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID "
            + "INNER JOIN PTRX_ACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID"
            + " where  "
            + "(Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5'"
            + ", 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper'"
            + ", 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', "
            + "'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode'"
            + ", 'Netapp CDot', 'Aruba ATP') "
            + "or Ptrx_ResourceSystem.category ='network' "
            + "or Ptrx_ResourceSystem.category ='ciscoios')"
            + " and PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% " + " ORDER "
            + "BY Ptrx_Resource.RESOURCENAME";

    /**
     * The inner join to Ptrx_PasswordHistory drops accounts that have no history. The WHERE clause
     * keeps only history rows with a positive STATUS, and MAX(TIMESTAMP) then picks the latest of
     * those for each account. For example, rows at 100 (status 1), 250 (status 0) and 180 (status
     * 2) give 180. Grouping on ACCOUNTID keeps two accounts with the same login name on one
     * resource as separate lines.
     */
    public static final String PASSWORD_AT_LEAST_ONCE_PGSQL="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "max(Ptrx_PasswordHistory.TIMESTAMP)  as \"Last Modified at\""
            + " from "
            + "Ptrx_Account inner join Ptrx_PasswordHistory on Ptrx_Account.ACCOUNTID=Ptrx_PasswordHistory.ACCOUNTID "
            + "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where Ptrx_PasswordHistory.STATUS %GREATERTHAN% 0 "
            + " group by Ptrx_Account.ACCOUNTID,Ptrx_Resource.RESOURCENAME,Ptrx_Account.LOGINNAME,Ptrx_ResourceSystem.OPERATINGSYSTEM order by Ptrx_Resource.RESOURCENAME";

    /**
     * Pairs each Ptrx_PasswordRule with its AaaPasswordRule through the rule id, so each policy
     * yields one line that combines columns from both tables. A rule present on only one side is
     * left out because the join is inner. The "Policy Description" alias has no AS keyword, which
     * SQL accepts.
     */
    public static final String PASSWORD_POLICY_PGSQL="select "
            + "AaaPasswordRule.name as \"Policy Name\" ,"
            + "Ptrx_PasswordRule.passwdrulename \"Policy Description\","
            + "AaaPasswordRule.min_length  as \"Minimum Length\","
            + "AaaPasswordRule.max_length as \"Maximum Length\", "
            + "AaaPasswordRule.req_mixedcase as \"Enforce Mixed Case\","
            + "Ptrx_PasswordRule.splchar as \"Enforce Special Characters\","
            + "AaaPasswordRule.numof_splchar as \"Number of Special Characters\" ,"
            + "Ptrx_PasswordRule.reqnotchars as \"Characters not Allowed\" "
            + " from "
            + "Ptrx_PasswordRule inner join AaaPasswordRule  on Ptrx_PasswordRule.passwdruleid = AaaPasswordRule.passwdrule_id order by AaaPasswordRule.name";

    /**
     * The LEFT JOIN keeps accounts that have no Ptrx_PasswordHistory row at all. For them the
     * highest STATUS is NULL, which is why the HAVING clause has an IS NULL arm beside the test
     * that the highest STATUS is at or below zero. Grouping on ACCOUNTID folds the several history
     * rows an account may have into one line.
     */
    public static final String PASSWORD_NEVER_CHANGED="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" "
            + "from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "left join Ptrx_PasswordHistory on Ptrx_Account.ACCOUNTID=Ptrx_PasswordHistory.ACCOUNTID "
            + "group by Ptrx_Account.ACCOUNTID,Ptrx_Resource.RESOURCENAME,Ptrx_Account.LOGINNAME,Ptrx_ResourceSystem.OPERATINGSYSTEM HAVING MAX(Ptrx_PasswordHistory.STATUS) %LESSTHANEQUAL% 0 or MAX(Ptrx_PasswordHistory.STATUS) IS NULL order by Ptrx_Resource.RESOURCENAME";


    /**
     * Walks from Ptrx_LandingServers through Ptrx_LandingServerOrder, which links a landing server
     * to an account and to a resource. The resource comes from Ptrx_LandingServerOrder.RESOURCEID,
     * not from the account's own RESOURCEID. The query sorts only on the landing server name, so
     * the order of rows within one server is left to the database.
     */
    public static final String LIST_LANDING_SERVER="select "
            + "Ptrx_LandingServers.landingservername  as \"Landing Server Name\","
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\""
            + " from "
            + "Ptrx_LandingServers "
            + "inner join Ptrx_LandingServerOrder on Ptrx_LandingServerOrder.landingserverid=Ptrx_LandingServers.landingserverid "
            + "inner join Ptrx_Account on Ptrx_Account.accountid =Ptrx_LandingServerOrder.accountid  "
            + "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_LandingServerOrder.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "order by Ptrx_LandingServers.landingservername";

    /**
     * Keeps accounts that have a Ptrx_ResourceSync row whose PROTOCOL is 'ssh' or whose PROMPTS is
     * 'SSL'. The parentheses group the two tests into one condition. An account with two matching
     * sync rows appears twice. PROMPTS is used in the ORDER BY even though it is not selected,
     * which breaks ties after PROTOCOL.
     */
    public static final String LIST_PASSWORD_SECURE_CHANGE_LIST="select "
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "Ptrx_ResourceSync.PROTOCOL as \"Connection Type\""
            + " from "
            + "Ptrx_Account inner join Ptrx_ResourceSync on Ptrx_ResourceSync.ACCOUNTID=Ptrx_Account.ACCOUNTID "
            + "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where (Ptrx_ResourceSync.PROTOCOL = 'ssh' OR Ptrx_ResourceSync.PROMPTS = 'SSL') order by Ptrx_Account.LOGINNAME,RESOURCENAME,Ptrx_ResourceSystem.OPERATINGSYSTEM,PROTOCOL,PROMPTS";

    /**
     * LIKE with no % or _ matches the whole value only, so each of the three tests acts as an
     * exact comparison against one store type name. The parentheses keep the OR arms together
     * ahead of the ORDER BY.
     */
    public static final String LIST_CERTIFICATE_ACCESS="select "
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" "
            + "from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where (Ptrx_ResourceSystem.OPERATINGSYSTEM like 'File Store' or Ptrx_ResourceSystem.OPERATINGSYSTEM like 'Key Store' "
            + "or Ptrx_ResourceSystem.OPERATINGSYSTEM like 'License Store') order by Ptrx_Resource.RESOURCENAME";

    /**
     * Joins the four PKI tables on the SSL resource id. PKI_WHOISDATA uses the column
     * SSLRESOURCEID rather than SSL_RESOURCEID. A certificate that lacks an issuer row or a whois
     * row is dropped by the inner joins. days_to_expiry is read as stored and is not computed
     * here.
     */
    public static final String LIST_SSL_CERTIFICATE_ACCESS="SELECT "
            + "PKI_WHOISDATA.COMMONNAME as \"Common Name\","
            + "PKI_SSLCertificateDetails.SANS as \"SAN Names\","
            + "PKI_SSLIssuerDetails.ISSUER_NAME as \"Issuer Name\", "
            + "PKI_SSLCertificateDetails.EXPIRY_DATE as \"Valid To\","
            + "PKI_SSLCertificateDetails.days_to_expiry as \"Days\","
            + "PKI_SSLCertificateDetails.KEY_STRENGTH as \"Key Size\" "
            + "FROM PKI_SSLCoreCertData "
            + "INNER JOIN PKI_SSLCertificateDetails ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_SSLCertificateDetails.SSL_RESOURCEID "
            + "INNER JOIN PKI_SSLIssuerDetails ON PKI_SSLCertificateDetails.SSL_RESOURCEID=PKI_SSLIssuerDetails.SSL_RESOURCEID "
            + "inner JOIN PKI_WHOISDATA ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_WHOISDATA.SSLRESOURCEID order by PKI_WHOISDATA.COMMONNAME ";



    /**
     * Starts from PAM_ADMP_FEATURESLIST rows whose groupelevation is true. It reaches accounts
     * through Ptrx_accesscontrolmapping and reaches the product name through
     * PAM_JIT_PRODUCT_MAPPING, which shares the same access control id. An account therefore
     * appears once for each product mapping row on its access control: two product rows give two
     * lines.
     */
    public static final String LIST_RESOURCE_JIT_ENABLED="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "ptrx_account.loginname as \"Account Name\","
            + "Ptrx_Resource.resourcedesc as \"Resource Description\" ,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "PAM_JIT_PRODUCT_MAPPING.product_name as \"JIT Type\""
            + " from "
            + "PAM_ADMP_FEATURESLIST "
            + "inner join Ptrx_accesscontrolmapping on Ptrx_accesscontrolmapping.accesscontrol_id =PAM_ADMP_FEATURESLIST.accesscontrol_id "
            + "inner join ptrx_account on ptrx_account.accountid =Ptrx_accesscontrolmapping.accountid "
            + "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = ptrx_account.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "inner join PAM_JIT_PRODUCT_MAPPING on  PAM_JIT_PRODUCT_MAPPING.ACCESSCONTROL_ID=Ptrx_accesscontrolmapping.accesscontrol_id "
            + "where PAM_ADMP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME";

    /**
     * Derived table t1 unions the three ways a command group can reach a resource: mapped directly
     * to the resource, mapped to one of the resource's accounts, or mapped to a resource group the
     * resource belongs to. UNION removes duplicate (resourceid, command_group_id) pairs, so a
     * group reached by two routes counts once. The outer joins then expand each group into its
     * member commands, which gives one line per resource per command.
     */
    public static final String LIST_RESOURCE_WITH_COMMAND_LISTING_CONFIGURED="select "
            + "ptrx_resource.resourcename as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "ptrx_resource.resourcedesc as \"Resource Description\","
            + "amp_commands_group.command_group_name as \"Command Group Name\","
            + "AMP_SSH_COMMANDS.command_name as \"Command Name\""
            + " from"
            + "("
            + "(select ptrx_resource.resourceid as resourceid ,AMP_RESOURCE_COMMAND_GROUP_MAPPING.command_group_id from AMP_RESOURCE_COMMAND_GROUP_MAPPING inner join amp_commands_group on "
            + "amp_commands_group.command_group_id=AMP_RESOURCE_COMMAND_GROUP_MAPPING.command_group_id "
            + "inner join ptrx_resource on ptrx_resource.resourceid =AMP_RESOURCE_COMMAND_GROUP_MAPPING.resource_id) "
            + "union "
            + "(select ptrx_resource.resourceid as resourceid ,AMP_ACCOUNT_COMMAND_GROUP_MAPPING.command_group_id from AMP_ACCOUNT_COMMAND_GROUP_MAPPING inner join amp_commands_group on "
            + "amp_commands_group.command_group_id=AMP_ACCOUNT_COMMAND_GROUP_MAPPING.command_group_id  "
            + "inner join ptrx_account on ptrx_account.accountid =AMP_ACCOUNT_COMMAND_GROUP_MAPPING.account_id "
            + "inner join ptrx_resource on ptrx_resource.resourceid =ptrx_account.resourceid) "
            + "union "
            + "(select ptrx_resource.resourceid as resourceid ,AMP_RES_GROUP_COMMAND_GROUP_MAPPING.command_group_id from AMP_RES_GROUP_COMMAND_GROUP_MAPPING inner join amp_commands_group on "
            + "amp_commands_group.command_group_id=AMP_RES_GROUP_COMMAND_GROUP_MAPPING.command_group_id  "
            + "inner join ptrx_resourcegroupmembers on ptrx_resourcegroupmembers.groupid =AMP_RES_GROUP_COMMAND_GROUP_MAPPING.group_id inner join ptrx_resource on ptrx_resource.resourceid =ptrx_resourcegroupmembers.resourceid)"
            + ") as t1 "
            + "inner join amp_commands_group_members on amp_commands_group_members.command_group_id=t1.command_group_id "
            + "inner join amp_commands_group on amp_commands_group.command_group_id=amp_commands_group_members.command_group_id "
            + "inner join AMP_SSH_COMMANDS on AMP_SSH_COMMANDS.command_id=amp_commands_group_members.command_id "
            + "inner join ptrx_resource on ptrx_resource.resourceid =t1.resourceid "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID order by ptrx_resource.resourcename";

    /**
     * Resource-level counterpart of LIST_RESOURCE_JIT_ENABLED. Access control here links to
     * resources through Ptrx_ResourceAccessControl instead of through account mappings, so there
     * is no account column. Only PAM_LOCALGROUP_FEATURESLIST rows with groupelevation true
     * contribute.
     */
    public static final String LIST_RESOURCE_JIT_ENABLED_LOCAL_ELEVATION="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Resource.resourcedesc as \"Resource Description\" ,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\""
            + " from "
            + "PAM_LOCALGROUP_FEATURESLIST "
            + "inner join Ptrx_ResourceAccessControl on Ptrx_ResourceAccessControl.accesscontrol_id =PAM_LOCALGROUP_FEATURESLIST.accesscontrol_id "
            + "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_ResourceAccessControl.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where PAM_LOCALGROUP_FEATURESLIST.groupelevation =%BOOLEAN_TRUE% order by Ptrx_Resource.RESOURCENAME";

    /**
     * The inner join to AMP_REMOTE_APPLICATIONS_MAPPING keeps only resources that have at least
     * one mapping. It produces one line per mapping row, so a resource with three mapped
     * applications is listed three times with the same columns.
     */
    public static final String LIST_RESOURCE_REMOTEAPP_CONFIGURED="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\","
            + "Ptrx_Resource.LOCATION as \"Location\","
            + "Ptrx_Resource.RESOURCEDESC as \"Description\""
            + " from "
            + "Ptrx_Resource "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "inner join AMP_REMOTE_APPLICATIONS_MAPPING on AMP_REMOTE_APPLICATIONS_MAPPING.resource_id= Ptrx_Resource.RESOURCEID "
            + "ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * The current time in milliseconds is EXTRACT(EPOCH FROM NOW())*1000, and the gap is that
     * value minus LASTUPDATETIME. When SCHEDULETIME is below 1800, the agent is InActive once the
     * gap exceeds SCHEDULETIME*2*1000; for example, SCHEDULETIME 300 gives a limit of 600000 ms.
     * When SCHEDULETIME is above 1800, the limit is fixed at 30*60*1000 = 1800000 ms. The LEFT
     * JOIN to Ptrx_Resource keeps agents whose token maps to no resource, and their name shows as
     * NULL.
     */
    public static final String LIST_RESOURCE_ZERO_TRUST_PGSQL="SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\" ,"
            + "Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\","
            + "Ptrx_AgentInfo.ostype  AS \"OS Type\","
            + "CASE WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHAN% 1800 THEN "
            + "CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %GREATERTHAN% Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'InActive' "
            + "ELSE 'Active' end "
            + "WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 "
            + "then CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %GREATERTHAN% 30*60*1000 THEN 'InActive' "
            + "ELSE 'Active' END "
            + "ELSE 'Active' END AS \"Status\" "
            + "FROM Ptrx_AgentOwnerMapping "
            + "INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  "
            + "INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  "
            + "INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  "
            + "INNER JOIN Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  "
            + "LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID where Ptrx_AgentInfo.is_zt_enabled=true order by Ptrx_Resource.RESOURCENAME";

    /**
     * SQL Server counterpart of LIST_RESOURCE_ZERO_TRUST_PGSQL. The stored millisecond value is
     * divided by 1000 and added as seconds to 1970-01-01 to give a datetime. DATEDIFF then counts
     * whole seconds up to GETUTCDATE(), and multiplying by 1000 returns to milliseconds, so any part
     * below one second is dropped. With SCHEDULETIME 120, an agent turns inactive once the gap
     * passes 120*2*1000 = 240000 ms. is_zt_enabled is compared with 1 because SQL Server has no
     * boolean literal.
     */
    public static final String LIST_RESOURCE_ZERO_TRUST_MSSQL="SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\", Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\", Ptrx_AgentInfo.ostype AS \"OS Type\", CASE "
            + "WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHAN% 1800 THEN CASE "
            + "WHEN (DATEDIFF(SECOND, DATEADD(SECOND, LASTUPDATETIME / 1000, '1970-01-01'), GETUTCDATE()) * 1000) %GREATERTHAN% Ptrx_ResourceAgentPort.SCHEDULETIME * 2 * 1000 THEN 'InActive' "
            + "ELSE 'Active' END WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHANEQUAL% 1800 THEN CASE WHEN (DATEDIFF(SECOND, DATEADD(SECOND, LASTUPDATETIME / 1000, '1970-01-01'), GETUTCDATE()) "
            + "* 1000) %GREATERTHAN% 30 * 60 * 1000 THEN 'InActive' ELSE 'Active' END "
            + "ELSE 'Active' END "
            + "AS \"Status\" "
            + "FROM Ptrx_AgentOwnerMapping "
            + "INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID = Ptrx_AgentInfo.AGENT_ID "
            + "INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID = Ptrx_AgentInfo.AGENT_ID "
            + "INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID = Ptrx_AgentInfo.AGENT_ID "
            + "INNER JOIN Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID = Ptrx_AgentInfo.AGENT_ID "
            + "LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID = Ptrx_AgentAuthTokenMapping.RESOURCEID "
            + "WHERE Ptrx_AgentInfo.is_zt_enabled = 1 order by Ptrx_Resource.RESOURCENAME";

    /**
     * The inner query takes audit rows between the two date tokens, with RESOURCENAME 'N/A' and an
     * operation type containing the login message. It finds each row's role through left joins
     * from the audited username. Left joins keep rows for names that have no login, and the
     * "LANGUAGEID=1 or null" test keeps those rows while reducing mapped roles to a single
     * translation. The outer GROUP BY collapses repeated logins into one line per name and role.
     */
    public static final String LIST_OF_USERS_LOGIN_ATTEMPTS_LAST_7_DAYS="select Audit.NAME as \"User Name\","
            + "role as \"Role\""
            + " from (  select "
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME  "
            + "from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE  "
            + "left join AaaLogin on ptrx_useraudit.username =AaaLogin.name  "
            + "left join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID  "
            + "left join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID  "
            + "left join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "left join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "left JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE  where LASTACCESSEDTIME "
            + "between %CURRENTDATE-8CONCAT% "
            + "AND %CURRENTDATECONCAT% "
            + "AND ptrx_useraudit.RESOURCENAME = 'N/A' "
            + "and (Ptrx_LanguageMapping.LANGUAGEID=1 or Ptrx_LanguageMapping.languageid is null)  "
            + "and  Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuthenticateNtlm.User_Logged_In",null)
            + "%' "
            + "group by ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE) as Audit  group by Audit.NAME,role order by Audit.NAME";

    /**
     * The inner query matches the added message anywhere in the operation type, or the imported
     * message only at its start, because that pattern has no leading %. The outer inner join back
     * to Ptrx_LanguageMapping on baserole drops audit rows whose user now has no login or role,
     * rows the inner left joins had kept. MAX(LASTACCESSEDTIME) reports the latest add or import
     * for each user and role.
     */
    public static final String LIST_OF_USERS_ADDED_LAST_7_DAYS="select Audit.NAME as \"User Name\","
            + "Ptrx_LanguageMapping.translatedlanguage as \"Role\","
            + "max(LASTACCESSEDTIME) as \"Last Access Time\""
            + " from "
            + "(  select "
            + "Ptrx_LanguageMapping.translatedlanguage as role,Ptrx_LanguageMapping.baselanguage as baserole,ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME "
            + " from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE  "
            + "left join AaaLogin on ptrx_useraudit.username =AaaLogin.name "
            + " left join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID  "
            + "left join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID  "
            + "left join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "left join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "left JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE  where LASTACCESSEDTIME "
            + "between %CURRENTDATE-8CONCAT% "
            + "AND %CURRENTDATECONCAT% and ptrx_useraudit.RESOURCENAME = 'N/A' and (Ptrx_LanguageMapping.LANGUAGEID=1 or Ptrx_LanguageMapping.languageid is null ) and  "
            + "(Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ImportUsersAction.User_Added",null)
            + "%' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)
            + "%' "
            + ")group by ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_LanguageMapping.baselanguage,Ptrx_LanguageMapping.translatedlanguage) as Audit "
            + "inner join  Ptrx_LanguageMapping ON Audit.baserole=Ptrx_LanguageMapping.BASELANGUAGE where Ptrx_LanguageMapping.LANGUAGEID=1 group by Audit.NAME,Audit.baserole,Ptrx_LanguageMapping.translatedlanguage order by Audit.NAME";
            
    /**
     * Reads deleted users from the audit table alone, because a deleted user no longer has login
     * or role rows to join. The REASON column is shown under the "Role" heading. The outer GROUP
     * BY on username, reason and time merges rows that are equal in all three.
     */
    public static final String LIST_OF_USERS_DELETED_LAST_7_DAYS="select USERNAME as \"Username\","
            + "REASON as \"Role\","
            + "lastaccessedtime as \"Lastaccesstime\" "
            + "from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false,"java.ReportUtil.User_Deleted",null)
            + "%' "
            + "AND RESOURCENAME = 'N/A' and LASTACCESSEDTIME between %CURRENTDATE-8CONCAT% and %CURRENTDATECONCAT% "
            + ") as Audit group by  USERNAME,REASON,lastaccessedtime order by USERNAME Asc";

    /**
     * A row matches in one of two ways. Either the operation type contains the user-modified text,
     * RESOURCENAME is 'N/A' and the reason contains the role-changed text, or the operation type
     * itself contains the role-changed text. The date window is ANDed outside that OR, so it
     * applies to both ways. Grouping includes REASON, so each distinct reason for a user gets its
     * own line carrying its latest time.
     */
    public static final String LIST_OF_USERS_ROLE_CHANGED_LAST_7_DAYS="SELECT  "
            + "Ptrx_UserAudit.USERNAME \"Username\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
            + "max(Ptrx_UserAudit.lastaccessedtime) as \"Last Access Time\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " FROM Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID left join AAALOGIN "
            + "on Ptrx_UserAudit.username=AAALOGIN.name "
            + "left JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
            + "left JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "left JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "left JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
            + "left JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "left JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
            + "left JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "WHERE  ("
            + "( ( ( ( Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.User_Modified", null)
            + "%' ) "
            + "AND ( Ptrx_UserAudit.RESOURCENAME = 'N/A' ) ) "
            + "AND ( Ptrx_UserAudit.REASON LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%' ) ) "
            + "OR ( Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%' )) "
            + "AND ( Ptrx_UserAudit.LASTACCESSEDTIME BETWEEN %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%  )) "
            + "and (PTRX_LANGUAGEMAPPING.LANGUAGEID is null  or PTRX_LANGUAGEMAPPING.LANGUAGEID=1)"
            + " GROUP by Ptrx_UserAudit.USERNAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,PTRX_LANGUAGEMAPPING.LANGUAGEID,ptrx_useraudit.reason order by ptrx_useraudit.username";

    /**
     * LIKE with no wildcard around the looked-up message makes this an exact match on the
     * authentication-failed label. There is no GROUP BY, so each failed attempt in the window is
     * its own line.
     */
    public static final String LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS_LAST_7_DAYS="select ptrx_useraudit.username as \"User Name\","
            + "ptrx_useraudit.lastaccessedtime as \"Last Access Time\" ,"
            + "Ptrx_AuditConfiguration.operation_type \"Operation Type\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID "
            + "WHERE  Ptrx_AuditConfiguration.OPERATION_TYPE LIKE  '"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Authentication_Failed",null)
            + "' "
            + "and ( Ptrx_UserAudit.LASTACCESSEDTIME BETWEEN %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%  ) order by Ptrx_UserAudit.USERNAME";

    /**
     * Uses the same two ways of matching as LIST_OF_USERS_ROLE_CHANGED_LAST_7_DAYS, with a window
     * starting from the 180-day token. The date test is ANDed after the language filter and
     * outside the OR group, so it limits both ways of matching. Rows are grouped per user, role,
     * language and reason, keeping the latest time.
     */
    public static final String LIST_OF_USERS_ROLE_CHANGED_180DAYS="SELECT  "
            + "Ptrx_UserAudit.USERNAME as \"User Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
            + "max(Ptrx_UserAudit.lastaccessedtime) as \"Last Access Time\","
            + "Ptrx_UserAudit.REASON as \"Reason\""
            + " FROM Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID left join AAALOGIN "
            + "on Ptrx_UserAudit.username=AAALOGIN.name "
            + "left JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
            + "left JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "left JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "left JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
            + "left JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "left JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
            + "left JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "WHERE  ( ( ( ( ( Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.User_Modified", null)
            + "%' )) "
            + "AND ( Ptrx_UserAudit.RESOURCENAME = 'N/A' ) ) "
            + "AND ( Ptrx_UserAudit.REASON LIKE '%Role Changed%' ) ) "
            + "OR ( Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%' )) "
            + "and (PTRX_LANGUAGEMAPPING.LANGUAGEID is null  or PTRX_LANGUAGEMAPPING.LANGUAGEID=1) "
            + "AND (Ptrx_UserAudit.LASTACCESSEDTIME BETWEEN %CURRENTDATE-180CONCAT% AND %CURRENTDATECONCAT%) "
            + "GROUP by Ptrx_UserAudit.USERNAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,PTRX_LANGUAGEMAPPING.LANGUAGEID,Ptrx_UserAudit.REASON order by Ptrx_UserAudit.USERNAME";

    /**
     * Has only a lower time bound, lastaccessedtime greater than the 180-day token, and no upper
     * bound. convertArrayToString turns the four revocation labels into text such as 'labelA',
     * 'labelB', 'labelC', 'labelD' inside the IN parentheses. Unqualified columns such as
     * resourcename and loginname come from PTRX_useraudit.
     */
    public static final String LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST180_DAYS="select "
            + "resourcename as \"Resource Name\","
            + "loginname as \"Account Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "operatedby  as \"Operated By\","
            + "name as \"User Name\","
            + "ipaddress as \"IPaddress\","
            + "ostype as \"Resource Type\","
            + "reason  as \"Reason\","
            + "lastaccessedtime as \"Lastaccessedtime\""
            + " from "
            + "PTRX_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "
            + "where lastaccessedtime %GREATERTHAN% %CURRENTDATE-180CONCAT%"
            + " and ptrx_auditconfiguration.operation_type in ("+convertArrayToString(AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST_180_DAYS)+") order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Same shape as the revoked query above, but uses the four grant labels. Apart from the IN
     * list, the two queries differ only in the alias given to lastaccessedtime.
     */
    public static final String LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_LAST180_DAYS="select "
            + "resourcename as \"Resource Name\","
            + "loginname as \"Account Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "operatedby  as \"Operated By\","
            + "name as \"User Name\","
            + "ipaddress as \"IPaddress\","
            + "ostype as \"Resource Type\","
            + "reason  as \"Reason\","
            + "lastaccessedtime as \"Last Access Time\""
            + " from "
            + "PTRX_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "
            + "where lastaccessedtime %GREATERTHAN% %CURRENTDATE-180CONCAT% "
            + "and ptrx_auditconfiguration.operation_type in ("+convertArrayToString(AUDIT_FOR_RESOURCES_VS_USERS_LAST_180_DAYS)+") order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Starts from active PTRX_ACCESSCONTROL rows and goes through the account mapping to each
     * account and its resource, so it produces one line per mapped account.
     * LIST_OF_NETWORK_DEVICES_CONFIGURED_ACCESS_CONTROL instead links access control at resource
     * level, through PTRX_RESOURCEACCESSCONTROL, and applies a device filter.
     */
    public static final String LIST_OF_RESOURCE_ACCESS_CONTROL_CONFIGURED="SELECT "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "ptrx_account.loginname as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "Ptrx_Resource.location as \"Location\","
            + "Ptrx_Resource.resourcedesc as \"Description\" "
            + " FROM "
            + "PTRX_ACCESSCONTROL "
            + "inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id "
            + "inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid "
            + "INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE "
            + " PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% "
            + "ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * PAM_RESELEVATIONACCOUNTS and PAM_RESOURCEAPPMAPPING both join on the resource id, so every
     * run-as account of a resource pairs with every application mapped to it. Two accounts and
     * three applications give six lines. Only resources of type 'windowsDomain' are kept.
     */
    public static final String LIST_OF_RESOURCE_SSPE_IS_CONFIGURED_WINDOWS_ACCOUNT_LEVEL="SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\","
            + " PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\""
            + " FROM PTRX_RESOURCE"
            + " INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID "
            + " INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID"
            + " inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID"
            + " where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windowsDomain'"
            + " order by ptrx_resource.resourcename";

    /**
     * Identical to the account-level Windows query except that the type test is 'windows'. The
     * same account-by-application pairing applies, so any change to the joins should be made in
     * both queries.
     */
    public static final String LIST_OF_RESOURCE_SSPE_IS_CONFIGURED_WINDOWS_RESOURCE_LEVEL="SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\","
            + " PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\""
            + " FROM PTRX_RESOURCE"
            + " INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID "
            + " INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID"
            + " inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID"
            + " where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windows'"
            + " order by ptrx_resource.resourcename";

    /**
     * Derived table accountelevation links each local account in PAM_SSPEAccountElevationAccount
     * to its command groups and their commands. It takes loginname from the privileged account,
     * and that name becomes "Run As". The outer join goes back through accountid_local to the
     * local account and its resource, so "Account Name" shows the local account while "Run As"
     * shows the privileged one.
     */
    public static final String LIST_OF_RESOURCE_SSPE_IS_CONFIGURED_LINUX_ACCOUNT_LEVEL="SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", accountelevation.loginname as \"Run As\", accountelevation.COMMAND_NAME AS \"Command Name\", accountelevation.COMMAND AS \"Command\", accountelevation.DESCRIPTION AS \"Description\" from"
            + " (select PAM_SSPEAccountElevationAccount.accountid_local, AMP_SSH_COMMANDS.command_name, AMP_SSH_COMMANDS.command, ptrx_account.loginname, AMP_SSH_COMMANDS.description from PAM_SSPEAccountElevationAccount inner join"
            + " PAM_SSPEAccountCommandGroup on PAM_SSPEAccountCommandGroup.account_id=PAM_SSPEAccountElevationAccount.accountid_local"
            + " inner join AMP_COMMANDS_GROUP_MEMBERS on AMP_COMMANDS_GROUP_MEMBERS.command_group_id=PAM_SSPEAccountCommandGroup.command_group_id inner join AMP_SSH_COMMANDS on AMP_SSH_COMMANDS.command_id=AMP_COMMANDS_GROUP_MEMBERS.command_id"
            + " inner join ptrx_account on PAM_SSPEAccountElevationAccount.accountid_privileged=PTRX_ACCOUNT.ACCOUNTID)"
            + " as accountelevation inner join PTRX_ACCOUNT on accountelevation.accountid_local=PTRX_ACCOUNT.ACCOUNTID"
            + " inner join PTRX_RESOURCE on PTRX_RESOURCE.RESOURCEID=PTRX_ACCOUNT.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux'"
            + " order by ptrx_resource.resourcename";

    /**
     * The resource's command groups and its elevation accounts both join on the resource id, so
     * each run-as account pairs with each command of each group. Two accounts and four commands
     * give eight lines. Only resources of type 'Linux' are kept.
     */
    public static final String LIST_OF_RESOURCE_SSPE_IS_CONFIGURED_LINUX_RESOURCE_LEVEL="SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\","
            + " PTRX_ACCOUNT.LOGINNAME AS \"Run As\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\""
            + " FROM PTRX_RESOURCE"
            + " INNER JOIN PAM_SSPEResourceCommandGroup ON PTRX_RESOURCE.RESOURCEID = PAM_SSPEResourceCommandGroup.RESOURCE_ID"
            + " INNER JOIN PAM_RESELEVATIONACCOUNTS ON PAM_SSPEResourceCommandGroup.RESOURCE_ID = PAM_RESELEVATIONACCOUNTS.RESOURCEID "
            + " INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID"
            + " INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON PAM_SSPEResourceCommandGroup.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID"
            + " INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux'"
            + " order by ptrx_resource.resourcename";

    /**
     * Unions resource-level and account-level command group assignments from the PAM_SSPE tables.
     * UNION removes a group that is reached both ways, so each resource and group pair appears
     * once. Groups are not expanded into commands here, unlike the two preceding Linux queries.
     */
    public static final String LIST_OF_RESOURCE_SSPE_IS_CONFIGURED_LINUX="select ptrx_resource.resourcename as \"Resource Name\","
            + "amp_commands_group.command_group_name as \"Command Group Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "ptrx_resource.resourcedesc as \"Resource Description\""
            + " from"
            + "((select ptrx_resource.resourceid as resourceid ,PAM_SSPEResourceCommandGroup.command_group_id from PAM_SSPEResourceCommandGroup"
            + " inner join amp_commands_group on amp_commands_group.command_group_id=PAM_SSPEResourceCommandGroup.command_group_id "
            + "inner join ptrx_resource on ptrx_resource.resourceid =PAM_SSPEResourceCommandGroup.resource_id) "
            + "union "
            + "(select ptrx_resource.resourceid as resourceid ,PAM_SSPEAccountCommandGroup.command_group_id from PAM_SSPEAccountCommandGroup "
            + "inner join amp_commands_group on amp_commands_group.command_group_id=PAM_SSPEAccountCommandGroup.command_group_id  "
            + "inner join ptrx_account on ptrx_account.accountid =PAM_SSPEAccountCommandGroup.account_id "
            + "inner join ptrx_resource on ptrx_resource.resourceid =ptrx_account.resourceid)"
            + ") as t1 "
            + "inner join amp_commands_group on amp_commands_group.command_group_id=t1.command_group_id  "
            + "inner join ptrx_resource on ptrx_resource.resourceid =t1.resourceid"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux'"
            + " order by ptrx_resource.resourcename";

    /**
     * Derived table t1 unions two sets: admins assigned directly to an active access control, and
     * members of admin user groups assigned to one. Each admin is paired with the resources under
     * that access control. UNION removes repeated user and resource pairs, so an admin reached
     * both directly and through a group appears once per resource. PTRX_ROLE.ROLETYPE = 0 and
     * LANGUAGEID=1 then filter on role and translation.
     */
    public static final String LIST_OF_RESOURCE_VS_APPROVAL_ADMINISTRATOR="SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\", "
            + "%FULLNAMECONCAT% "
            + " AS \"Approval Administrator Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" "
            + "FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
            + "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "INNER JOIN(("
            + "select PTRX_ACCESSCONTROLADMIN.USER_ID,PTRX_RESOURCEACCESSCONTROL.RESOURCEID from "
            + "PTRX_ACCESSCONTROLADMIN inner join  AAAUSER on PTRX_ACCESSCONTROLADMIN.USER_ID=AAAUSER.USER_ID INNER JOIN PTRX_ACCESSCONTROL on "
            + "PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID INNER JOIN PTRX_RESOURCEACCESSCONTROL on "
            + "PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%"
            + ") "
            + "union"
            + " (select ptrx_usergroupmembers.userid,PTRX_RESOURCEACCESSCONTROL.RESOURCEID  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on "
            + "ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=ptrx_accesscontroladmingroup.ACCESSCONTROL_ID "
            + "INNER JOIN PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)"
            + ") as t1 ON t1.USER_ID=AAAUSER.USER_ID INNER JOIN Ptrx_Resource on t1.RESOURCEID = Ptrx_Resource.RESOURCEID  "
            + "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY Ptrx_Resource.RESOURCENAME";


    /**
     * Same union of direct and group-based admins of active access controls, without resources.
     * UNION removes repeated user ids, so an admin reached both ways yields one line for each role
     * and translation row that passes the filters.
     */
    public static final String LIST_OF_APPROVAL_ADMINISTRATOR="SELECT "
            + " AAALOGIN.NAME AS \"Username\","
            + "%FULLNAMECONCAT% "
            + "AS \"Full Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" "
            + "FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID"
            + " INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID"
            + " INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + " INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID"
            + " inner join("
            + "(select PTRX_ACCESSCONTROLADMIN.USER_ID from "
            + "PTRX_ACCESSCONTROLADMIN inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID "
            + "where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) "
            + "union"
            + " (select ptrx_usergroupmembers.userid  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on "
            + "ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID="
            + "ptrx_accesscontroladmingroup.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)"
            + ") as t1 on t1.USER_ID=AAAUSER.USER_ID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY AAALOGIN.NAME";

    /**
     * Its text differs from LIST_OF_APPROVAL_ADMINISTRATOR only in whitespace. Any change to one
     * query's logic must be repeated in the other to keep the two variants in step.
     */
    public static final String LIST_OF_APPROVAL_ADMINISTRATOR_MSSQL="SELECT "
            + "AAALOGIN.NAME AS \"Username\","
            + "%FULLNAMECONCAT% "
            + "AS \"Full Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" "
            + "FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID"
            + " INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID"
            + " INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + " INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID"
            + " inner join("
            + "(select PTRX_ACCESSCONTROLADMIN.USER_ID from "
            + "PTRX_ACCESSCONTROLADMIN inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID "
            + "where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) "
            + "union"
            + " (select ptrx_usergroupmembers.userid  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on "
            + "ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID="
            + "ptrx_accesscontroladmingroup.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)"
            + ") as t1 on t1.USER_ID=AAAUSER.USER_ID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY AAALOGIN.NAME";

    /**
     * Keeps audit rows with USERNAME 'N/A' whose operation type equals the localized approval
     * message exactly. The table is aliased to its own mixed-case name, so later clauses can refer
     * to Ptrx_UserAudit.
     */
    public static final String LIST_OF_ACCESS_CONTROL_APPROVAL_FOR_RESOURCE="select "
            + "Ptrx_UserAudit.RESOURCENAME AS \"Resource Name\","
            + "Ptrx_UserAudit.LOGINNAME As \"Account Name\", "
            + "Ptrx_UserAudit.IPADDRESS as \"IPAddress\","
            + "Ptrx_AuditConfiguration.OPERATION_TYPE as \"OperationType\","
            + "Ptrx_UserAudit.LASTACCESSEDTIME as \"Approved Time\","
            + "Ptrx_UserAudit.REASON as REASON,"
            + "Ptrx_UserAudit.OPERATEDBY as OPERATEDBY "
            + "from PTRX_USERAUDIT as Ptrx_UserAudit "
            + "INNER JOIN Ptrx_AuditConfiguration on "
            + " Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE"
            + " WHERE  Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_AuditConfiguration.OPERATION_TYPE ='"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Password_Approved", null)
            + "' order by Ptrx_UserAudit.RESOURCENAME";


    /**
     * Every join is inner, so a user who lacks a role, a language row, contact info or a PTRX_ROLE
     * row is omitted. There is no role type filter, unlike LIST_OF_PRIVILEGED_USERS, which adds
     * roletype=0 to otherwise matching joins.
     */
    public static final String LIST_OF_USERS_DETAILS="SELECT "+
            "AAALOGIN.NAME AS \"Username\", "+
            "%FULLNAMECONCAT% "+
            " AS \"Full Name\","+
            "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","+
            "AAACONTACTINFO.EMAILID AS \"MailId\","+
            "AAACONTACTINFO.LANDLINE AS \"Landline No\" "+
            "FROM AAALOGIN "+
            "INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "+
            "INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "+
            "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "+
            "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "+
            "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "+
            "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID " +
            "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID " +
            "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  WHERE  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME";

    /**
     * The innermost table t collects the email of every contact row linked to a user. GROUP BY
     * with COUNT greater than 1 keeps only addresses held by more than one contact row. Joining
     * back lists every user holding such an address. Two users with the same email value both
     * appear, while a user with a unique email does not. The 'Not Available' value is excluded at
     * the outer level, after the count.
     */
    public static final String LIST_OF_USERS_ACCOUNTS_SAME_EMAIL="select "
    		+ "AAALOGIN.NAME AS \"Username\", "
    		+ "%FULLNAMECONCAT% "
    		+ " AS \"Full Name\","
    		+ "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
    		+ "AAACONTACTINFO.EMAILID AS \"MailId\","
    		+ "AAACONTACTINFO.LANDLINE AS \"Landline No\""
    		+ " from (select "
    		+ "t.emailId"
    		+ " from (SELECT "
    		+ "AAACONTACTINFO.EMAILID "
    		+ "FROM AAACONTACTINFO "
    		+ "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
    		+ "INNER JOIN AAAuser ON AAAUSERCONTACTINFO.USER_ID=AAAuser.USER_ID) as t "
    		+ "GROUP BY t.EMAILID "
    		+ "HAVING COUNT(t.EMAILID) %GREATERTHAN% 1)as t1 "
    		+ "INNER join AAACONTACTINFO on AAACONTACTINFO.emailid =t1.EMAILID "
    		+ "inner join  AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
    		+ "inner join AAALOGIN ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
    		+ "INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
    		+ "INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
    		+ "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
    		+ "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
    		+ "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
    		+ "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  where (  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and AAACONTACTINFO.EMAILID !='Not Available') "
    		+ "ORDER BY AAALOGIN.NAME";
    
    /**
     * The inner join to PTRX_SUPERADMIN with issuperadmin true picks the users to list. "Full
     * Name" is built here with CONCAT of MIDDLE_NAME, a space and LAST_NAME, rather than with the
     * %FULLNAMECONCAT% token the other user queries carry.
     */
    public static final String LIST_OF_USERS_SUPER_ADMIN="select "
            + "AaaLogin.NAME as \"User Name\","
            + "CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME) as \"Full Name\","
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
            + "AaaContactInfo.EMAILID as \"MailId\","
            + "AaaContactInfo.LANDLINE as \"Landline No\""
            + " from AaaLogin "
            + "inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join PTRX_SUPERADMIN on PTRX_SUPERADMIN.userid=AaaLogin.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON "
            + "AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID="
            + "AaaUser.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID Where"
            + " Ptrx_LanguageMapping.LANGUAGEID=1 and PTRX_SUPERADMIN.issuperadmin=%BOOLEAN_TRUE%  ORDER BY AaaLogin.NAME";

    /**
     * Same matching as LIST_OF_USERS_DELETED_LAST_7_DAYS with no date window, so every recorded
     * deletion is listed.
     */
    public static final String LIST_OF_USERS_DELETED="select "
            + "USERNAME as \"User Name\","
            + "REASON as \"Role\","
            + "LASTACCESSEDTIME as \"Lastaccesstime\" "
            + "from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Deleted", null)
            + "%' "
            + "AND RESOURCENAME = 'N/A' "
            + ") as Audit group by  USERNAME,REASON,LASTACCESSEDTIME order by USERNAME Asc";

    /**
     * Same as LIST_OF_USERS_ADDED_LAST_7_DAYS without the date window. Because the outer GROUP BY
     * includes LASTACCESSEDTIME and no MAX is taken, each add or import event stays its own line
     * instead of being folded into the latest one.
     */
    public static final String LIST_OF_USERS_ADDED="select "
            + "Audit.USERNAME as \"User Name\","
            + "Ptrx_LanguageMapping.translatedlanguage as \"Role\","
            + "LASTACCESSEDTIME as \"Lastaccesstime\""
            + " from "
            + "(select "
            + "Ptrx_LanguageMapping.translatedlanguage as role,Ptrx_LanguageMapping.baselanguage as baserole,ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME "
            + " from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE  "
            + "left join AaaLogin on ptrx_useraudit.username =AaaLogin.name "
            + " left join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID  "
            + "left join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID  "
            + "left join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "left join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "left JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE  where "
            + "ptrx_useraudit.RESOURCENAME = 'N/A' and (Ptrx_LanguageMapping.LANGUAGEID=1 or Ptrx_LanguageMapping.languageid is null ) and  "
            + "(Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ImportUsersAction.User_Added",null)
            + "%' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)
            + "%') group by ptrx_useraudit.NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_LanguageMapping.baselanguage,Ptrx_LanguageMapping.translatedlanguage) as Audit "
            + "inner join  Ptrx_LanguageMapping ON Audit.baserole=Ptrx_LanguageMapping.BASELANGUAGE where "
            + "Ptrx_LanguageMapping.LANGUAGEID=1 group by Audit.USERNAME,Audit.baserole,Ptrx_LanguageMapping.translatedlanguage,LASTACCESSEDTIME ORDER BY "
            + "Audit.USERNAME";


    /**
     * The LEFT JOIN to AaaAccSession keeps users with no sessions; for them MAX(opentime) is NULL.
     * For the others, the millisecond value is divided by 1000 and passed to TO_TIMESTAMP. The
     * outer filter keeps users whose last login is NULL or earlier than the 90-day token. The ELSE
     * arm casts to TEXT because both CASE arms must share a type with the 'Not Login' string.
     */
    public static final String LIST_OF_INACTIVE_USERS_LAST90DAYS_PGSQL="select t1.Username as \"User Name\","
            + "t1.FullName as \"Full Name\","
            + "t1.Role as \"Role\","
            + "t1.MailId as \"MailId\","
            + "t1.LandlineNo as \"LandLine no\","
            + "(CASE "
            + "WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE (t1.LastLoginTime)::TEXT "
            + " END) "
            + " AS \"Last Login Time\""
            + " from("
            + "SELECT AAALOGIN.NAME AS Username, "
            + "%FULLNAMECONCAT%"
            + " AS FullName, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE "
            + "AS Role, AAACONTACTINFO.EMAILID AS MailId, "
            + "AAACONTACTINFO.LANDLINE AS LandlineNo, "
			+ "(CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null "
			+ "ELSE (TO_TIMESTAMP(MAX(opentime) / 1000) ) END) AS LastLoginTime "
            + "FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID "
            + "INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID "
            + "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID "
            + "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID "
            + "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID "
            + "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID "
            + "LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID "
            + "WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 "
            + "GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, "
            + "AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1 "
            + " where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% %CURRENTDATE-90CONCAT% ORDER BY t1.Username";

    /**
     * SQL Server counterpart of the PostgreSQL query above. It converts the millisecond value by
     * adding ms/1000 seconds to 1970-01-01 with DATEADD. It casts to VARCHAR(MAX) in the outer
     * CASE for the same type-matching reason as the ::TEXT cast. The inner aliases are quoted
     * here, while the PostgreSQL form leaves them bare.
     */
    public static final String LIST_OF_INACTIVE_USERS_LAST90DAYS_MSSQL="select t1.Username as \"User Name\","
            + "t1.FullName as \"Full Name\","
            + "t1.Role as \"Role\","
            + "t1.MailId as \"MailId\","
            + "t1.LandlineNo as \"LandLine no\","
            + "(CASE "
            + "WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE CAST((t1.LastLoginTime) AS VARCHAR(MAX)) "
            + " END) "
            + " AS \"Last Login Time\""
            + " from("
            + "SELECT AAALOGIN.NAME AS \"Username\", "
            + "%FULLNAMECONCAT% "
            + "AS \"FullName\", PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE "
            + "AS \"Role\", AAACONTACTINFO.EMAILID AS \"MailId\", "
            + "AAACONTACTINFO.LANDLINE AS \"LandlineNo\", "
            +"(CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null "
            + "ELSE (DATEADD(SECOND, MAX(AaaAccSession.opentime) / 1000, '1970-01-01') ) END) AS \"LastLoginTime\""
            + " FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID "
            + "INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID "
            + "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID "
            + "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID "
            + "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID "
            + "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID "
            + "LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID "
            + "WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 "
            + "GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, "
            + "AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1 "
            + " where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% %CURRENTDATE-90CONCAT% ORDER BY t1.Username";

    /**
     * Same as LIST_OF_USERS_DELETED_LAST_7_DAYS with the window starting from the 90-day token.
     */
    public static final String LIST_OF_USERS_DELETED_LAST90DAYS="select "
            + "USERNAME as \"User Name\","
            + "REASON as \"Role\","
            + "LASTACCESSEDTIME as \"Lastaccessedtime\" "
            + "from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false,"java.ReportUtil.User_Deleted",null)
            +"%' "
            +"AND RESOURCENAME = 'N/A' and LASTACCESSEDTIME between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT%  "
            + ") as Audit group by  USERNAME,REASON,LASTACCESSEDTIME order by USERNAME Asc";



    /**
     * The inner query finds users whose Ptrx_UserStatus is 'DISABLED' with updatedtime in the
     * window. "Locked By" is a correlated scalar subquery that looks up the login name of the user
     * recorded in UPDATEDUSER. When no login matches, the column is NULL.
     */
    public static final String LIST_OF_USERS_LOCKED_LAST90DAYS="Select username as \"User Name\","
            + "role as \"Role\",mailid as \"MailId\","
            + "updatedtime as \"Locked on\","
            + "landlineno as \"Landline No\","
            + "(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) "
            + "as \"Locked By\""
            + " from "
            + "(select AaaLogin.NAME as username,"
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,"
            + "AaaContactInfo.EMAILID as mailid,"
            + "AaaContactInfo.LANDLINE as landlineno,"
            + "Ptrx_UserStatus.UPDATEDUSER as updateduser,"
            + "Ptrx_UserStatus.updatedtime as updatedtime "
            + "from AaaLogin "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 "
            + "AND "
            + "Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% ) as Ptrx_LockedTable order by username";


    /**
     * Unions users disabled within the window with users deleted within the window. Both arms
     * alias their columns username and userrole, so the outer select can name them. The deleted
     * arm has no role table to use and supplies REASON as userrole. UNION removes lines that are
     * equal in both columns.
     */
    public static final String LIST_OF_USERS_LOCKED_OR_DELETED_LAST90DAYS="select username as \"User Name\","
            + "userrole as \"Role\" from("
            + "(select AaaLogin.NAME as \"username\","
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"userrole\" "
            + "from AaaLogin "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID "
            + " where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between "
            + "%CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT%) UNION "
            + "(select USERNAME as \"username\",REASON as \"userrole\" "
            + "from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Deleted", null)
            + "%' AND RESOURCENAME = 'N/A' and LASTACCESSEDTIME between %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT% group by  USERNAME,REASON)"
            + ")as t order by "
            + "USERNAME";

    /**
     * Matches the password-changed text in the window, with RESOURCENAME 'N/A' and a NULL reason.
     * The NOT IN on Ptrx_Importedusersmapping removes imported users. Inner joins to AAALOGIN and
     * the contact tables drop audit rows for names that no longer resolve. LASTACCESSEDTIME is in
     * the GROUP BY, so each change event is its own line.
     */
    public static final String LIST_OF_USERS_LOCAL_AUTH_PASSWD_CHANGED ="SELECT  "
            + "Ptrx_UserAudit.USERNAME as \"Username\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
            + "AAACONTACTINFO.EMAILID AS \"MailId\","
            + "AAACONTACTINFO.LANDLINE AS \"Landline No\","
            + "Ptrx_UserAudit.lastaccessedtime as \"LastAccessTime\""
            + " FROM Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID inner join AAALOGIN "
            + "on Ptrx_UserAudit.username=AAALOGIN.name inner "
            + "JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID inner "
            + "JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID inner "
            + "JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID inner "
            + "JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID inner "
            + "JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE inner "
            + "JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID inner "
            + "JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "WHERE    ( ( ( "
            + "Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)
            + "%' ) "
            + "AND ( Ptrx_UserAudit.LASTACCESSEDTIME BETWEEN %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT%  ) ) "
            + "AND ( Ptrx_UserAudit.RESOURCENAME = 'N/A' ) and Ptrx_UserAudit.reason is null ) "
            + "and ( PTRX_LANGUAGEMAPPING.LANGUAGEID=1) and ( AaaUser.USER_ID NOT IN (SELECT USERID from Ptrx_Importedusersmapping )) GROUP by "
            + "Ptrx_UserAudit.USERNAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,PTRX_LANGUAGEMAPPING.LANGUAGEID,Ptrx_UserAudit.lastaccessedtime,"
            + "AAACONTACTINFO.EMAILID,"
            + "AAACONTACTINFO.LANDLINE ORDER BY Ptrx_UserAudit.USERNAME";

    /**
     * Lists every user with a role and contact info whose user_id is in neither of two sets. One
     * set is users with a qualifying password change in the window, under the same conditions as
     * LIST_OF_USERS_LOCAL_AUTH_PASSWD_CHANGED. The other is imported users. The language table is
     * filtered to LANGUAGEID 1 inside a derived table before the join, so each role joins to one
     * translation. The two queries must keep identical change conditions to stay complementary.
     */
    public static final String LIST_OF_USERS_LOCAL_AUTH_PASSWD_NOT_CHANGED  ="SELECT "
            + "AaaLogin.NAME as \"Username\", "
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE "
            + "AS \"Role\","
            + "AAACONTACTINFO.EMAILID AS \"MailId\","
            + "AAACONTACTINFO.LANDLINE AS \"Landline No\" "
            + "FROM "
            + "AaaUser INNER JOIN AaaLogin ON AaaUser.USER_ID=AaaLogin.USER_ID "
            + "INNER JOIN AaaAccount ON AaaLogin.LOGIN_ID=AaaAccount.LOGIN_ID "
            + "INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner JOIN "
            + "AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID inner JOIN "
            + "AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN (SELECT Ptrx_LanguageMapping.BASELANGUAGE, Ptrx_LanguageMapping.TRANSLATEDLANGUAGE "
            + "FROM Ptrx_LanguageMapping WHERE  ( Ptrx_LanguageMapping.LANGUAGEID = 1 ) ) Ptrx_LanguageMapping "
            + "ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE where AaaLogin.user_id not in"
            + "((select  AAAUSER.user_id  "
            + "from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID "
            + "inner join AAALOGIN on Ptrx_UserAudit.username=AAALOGIN.name inner "
            + "JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "WHERE ( ( ( "
            + "Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)
            + "%' ) AND ( Ptrx_UserAudit.LASTACCESSEDTIME BETWEEN %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT% ) ) "
            + "AND ( Ptrx_UserAudit.RESOURCENAME = 'N/A' ) and Ptrx_UserAudit.reason is null  ) "
            + "GROUP by Ptrx_UserAudit.USERNAME,AAAUSER.user_id) "
            + "union (SELECT USERID from Ptrx_Importedusersmapping )) ORDER BY AaaLogin.NAME";

    /**
     * Uses the same two ways of matching a role change as the 7-day query, with no date window and
     * no reason column. Grouping per user, role and language with MAX gives one line per user and
     * role, holding the latest change.
     */
    public static final String LIST_OF_USERS_ROLE_CHANGED="SELECT  "
            + "Ptrx_UserAudit.USERNAME \"User Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
            + "max(LASTACCESSEDTIME) as \"Lastaccesstime\""
            + " FROM Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID left join AAALOGIN "
            + "on Ptrx_UserAudit.username=AAALOGIN.name "
            + "left JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
            + "left JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "left JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "left JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
            + "left JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "left JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
            + "left JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "WHERE  ( ( ( ( ( "
            + "Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.User_Modified", null)
            + "%' )  ) "
            + "AND ( Ptrx_UserAudit.RESOURCENAME = 'N/A' ) ) "
            + "AND ( Ptrx_UserAudit.REASON LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%' ) ) "
            + "OR ( Ptrx_AuditConfiguration.OPERATION_TYPE LIKE '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%' )) "
            + "and (PTRX_LANGUAGEMAPPING.LANGUAGEID is null  or PTRX_LANGUAGEMAPPING.LANGUAGEID=1) "
            + "GROUP by Ptrx_UserAudit.USERNAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,PTRX_LANGUAGEMAPPING.LANGUAGEID order by Ptrx_UserAudit.USERNAME";

    /**
     * Both access detail tables are left joined. Status is 'Enabled' when either detail row is
     * missing or either enabled flag is true. It is 'Disabled' only when both rows exist and
     * neither flag is true. For example, a mobile row with enabled false and no add-on row gives
     * 'Enabled', because the add-on side is NULL.
     */
    public static final String LIST_EXTENSION_MOBILE_APP_ENABLED_STATUS="select "
    		+ "AaaLogin.NAME as \"User Name\",  "
    		+ "%FULLNAMECONCAT% "
    		+ " as \"Full Name\","
    		+ "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
    		+ "(case when PTRX_USERSADDONACCESSDETAILS.enabled is null or PTRX_USERSADDONACCESSDETAILS.enabled=%BOOLEAN_TRUE% or PTRX_USERSMOBILEACCESSDETAILS.enabled is null or PTRX_USERSMOBILEACCESSDETAILS.enabled=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Status\""
    		+ "  from AaaLogin "
    		+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
    		+ "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
    		+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
    		+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
    		+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
    		+ "left join  PTRX_USERSMOBILEACCESSDETAILS on PTRX_USERSMOBILEACCESSDETAILS.user_id=AaaLogin.USER_ID "
    		+ "left join  PTRX_USERSADDONACCESSDETAILS on AaaLogin.USER_ID=PTRX_USERSADDONACCESSDETAILS.user_id "
    		+ "WHERE "
    		+ "Ptrx_LanguageMapping.LANGUAGEID=1 "
    		+ " ORDER BY AaaLogin.NAME";

    /**
     * Derived table t1 lists users linked to an authenticator whose status is true and gives each
     * a constant 'Enabled'. Only users with webaccessstatus 1 are kept. A user linked to two
     * enabled authenticators produces two lines.
     */
    public static final String LIST_OF_USERS_MFA_ENABLED_STATUS="select "
            + "AaaLogin.NAME as \"User Name\", "
            + "%FULLNAMECONCAT% as \"Full Name\","
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
            + "t1.status as \"TwoFactorStatus\""
            + " from (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,'Enabled' as "
            + "status from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth "
            + "on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID where "
            + "Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS=%BOOLEAN_TRUE% ) as t1 inner join "
            + "AaaLogin on AaaLogin.USER_ID=t1.userid inner join  AaaAccount on "
            + "AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on "
            + "AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on "
            + "AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on "
            + "AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping "
            + "ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on "
            + "Ptrx_UserDetails.USERID=AaaUser.USER_ID "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 ORDER BY AaaLogin.NAME";

    /**
     * Left joins all two-factor links and keeps users whose status is NULL, meaning no link
     * exists, or false. The constant 'Disabled' is reported for them. The same webaccessstatus 1
     * filter as the enabled report applies.
     */
    public static final String LIST_OF_USERS_MFA_DISABLED_STATUS="select "
            + "AaaLogin.NAME as \"User Name\",  "
            + "%FULLNAMECONCAT% "
            + " as \"Full Name\","
            + "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
            + "'Disabled' as \"TwoFactorStatus\" "
            + "from  "
            + "AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaUser.USER_ID "
            + "left join (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS as status "
            + " from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth on "
            + "Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID) as t1  on AaaUser.USER_ID=t1.userid "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 and "
            +"(t1.status is null or t1.status=%BOOLEAN_FALSE%) "
            + " ORDER BY AaaLogin.NAME";

    /**
     * The operation type must equal the password-retrieved label. The reason must then match one
     * of four texts. The first is built by I18NUtil.getMsg with a one-element argument array. The
     * next two come from getI18nMsg; one is compared with LIKE and one with =. The last is a fixed
     * pattern with a leading %. A LIKE against a looked-up message with no % acts as equality,
     * unless the message itself contains % or _.
     */
    public static final String LIST_OF_PASSWORDS_CICD_PASSWORDS_RETRIEVED="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "ptrx_useraudit.lastaccessedtime  as \"Lastaccessedtime\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " from  ptrx_useraudit"
            + " INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE"
            + " inner join Ptrx_Account on ptrx_useraudit.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " where Ptrx_AuditConfiguration.OPERATION_TYPE = '"
            + CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null)
            + "'"
            + " and (ptrx_useraudit.reason = '"
            + I18NUtil.getMsg("java.Api.Password_retrieved_by_plugin", new String[]{"ANSIBLE"})
            +"' "
            + " or ptrx_useraudit.reason like '"
            + CustomReportUtils.getI18nMsg(false, "java.puppet.audit.resource.accessed",null)
            + "'"
            + " or ptrx_useraudit.reason = '"
            + CustomReportUtils.getI18nMsg(false, "java.chef.audit.resource.accessed",null)
            + "'"
            + " or ptrx_useraudit.reason like '%Password retrieved by Jenkins%'"
            + " ) ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * Links listeners to resource types through PTRX_RESTYPELISTENER, so every resource of a type
     * that has a listener is listed under it: one line per listener per resource. Types named
     * 'unknown' and certificate types are excluded.
     */
    public static final String LIST_OF_RESOURCE_PASSWORD_RESET_LISTENERS="select "
            + "Ptrx_ListenerDetails.listenername as \"Listener Name\","
            + "ptrx_Resource.resourcename as \"Resource Name\","
            + "ptrx_Resource.resourcedesc as \"Resource Description\","
            + "ptrx_Resource.ipaddress as \"Ipaddress\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + " from "
            + "ptrx_Resource "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  "
            + "inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where "
            +"Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown'"
            + " and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% order by Ptrx_ListenerDetails.listenername";

    /**
     * Same as LIST_OF_RESOURCE_PASSWORD_RESET_LISTENERS, with one more condition:
     * Ptrx_ListenerDetails.LISTENERMODE must be 2. Rows that pass are a subset of the broader
     * query's rows.
     */
    public static final String LIST_OF_RESOURCE_PASSWORD_RESET_LISTENERS_AGENT_BASED="select "
            + "Ptrx_ListenerDetails.listenername as \"Listener Name\","
            + "ptrx_Resource.resourcename as \"Resource Name\","
            + "ptrx_Resource.resourcedesc as \"Resource Description\","
            + "ptrx_Resource.ipaddress as \"Ipaddress\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + " from "
            + "ptrx_Resource "
            + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  "
            + "inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where "
            +"Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown'"
            + " and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% and Ptrx_ListenerDetails.LISTENERMODE=2 order by Ptrx_ListenerDetails.listenername";

    /**
     * Matches the fifteen listener labels through an exact IN list, with no date window and no
     * account column. It is sorted by the audit row's resource name.
     */
    public static final String LIST_OF_AUDIT_PASSWORD_RESET_LISTENER="select "
            + " resourcename as \"Resource Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "operatedby  as \"Operated By\","
            + "ipaddress as \"IPaddress\","
            + "reason  as \"Reason\""
            + " from "
            + "PTRX_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "
            + "where ptrx_auditconfiguration.operation_type in ("+convertArrayToString(AUDIT_TYPES_PASSWORD_RESET_LISTENER)+") order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Keeps audit rows whose operation type equals the password-changed label. The inner join on
     * ptrx_useraudit.accountid drops rows whose account or resource no longer exists.
     * LIST_OF_PASSWORD_RESETS_DONE_BY_USER uses the same label for user-level rows that have no
     * resource.
     */
    public static final String LIST_OF_PASSWORDS_RESET_BY_PAM="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\","
            + "Ptrx_Account.LOGINNAME as \"Account Name\","
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\" ,"
            + " ptrx_useraudit.lastaccessedtime  as \"Lastaccessedtime\""
            + " from  ptrx_useraudit"
            + " INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE"
            + " inner join Ptrx_Account on ptrx_useraudit.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " where Ptrx_AuditConfiguration.OPERATION_TYPE = '"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)
            + "' ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * The %USERAUDIT% and %RECORDEDSESSIONINFO% tokens serve as both table name and alias. The
     * inner join keeps only audit rows with recorded session info. The left join to
     * PTRX_SSHMESSAGE can give one audit row several lines; the GROUP BY over every inner column
     * except MSGID folds them back to one per audit. TYPE must contain SSH or RDP, and LENGTH must
     * differ from '-1'.
     */
    public static final String LIST_OF_ACCOUNTS_SHOWING_RECORDED_CONNECTIONS="select "
           + "RESOURCENAME AS \"Resource Name\","
           + "LOGINNAME AS \"Account Name\","
           + "OPERATEDBY AS \"Operated By\","
           + "IPADDRESS AS \"Host Name\","
           + "LUSER AS \"User Name\","
           + "LASTACCESSEDTIME AS \"Last Accessed Time\","
           + "REASON AS \"Reason\","
           + "TYPE AS \"Session Protocol\" "
           + "from "
           + "(select %USERAUDIT%.AUDITID AS AUDITID, "
           + "RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,"
           + "RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE "
           + "from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON "
           + "PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession "
           + "WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SSH%' or TYPE LIKE '%RDP%') "
           + "GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "
           + "order by RESOURCENAME";

    /**
     * Lists groups whose id does not appear in ptrx_resgrppasswordrotation, leaving out 'Default
     * Group'. The subquery joins back to Ptrx_ResourceGroup, so only rotation rows for existing
     * groups count. The owner comes from an inner join on the group's USERID, which drops groups
     * whose owner has no login.
     */
    public static final String LIST_OF_GROUPS_PERIODIC_PASSWORD_RESETS_DISABLED="select "
            + "Ptrx_ResourceGroup.GROUPNAME as \"Group Name\","
            + "Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\","
            + "AaaLogin.NAME as \"Owner\","
            + "'Disabled' as \"Status\" "
            + "from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where "
            + "Ptrx_ResourceGroup.GROUPID NOT IN (select "
            + "Ptrx_ResourceGroup.GROUPID from ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) "
            + "and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME";

    /**
     * RESOURCENAME and LOGINNAME both 'N/A' keep only user-level password change events. Grouping
     * per user, operation and IP address with MAX gives the latest change. A user who changed from
     * two addresses therefore gets two lines.
     */
    public static final String LIST_OF_PASSWORD_RESETS_DONE_BY_USER = "select "
            + "ptrx_useraudit.username as \"UserName\","
            + "Ptrx_AuditConfiguration.operation_type as \"Action Performed\","
            + "max(ptrx_useraudit.lastaccessedtime) as \"LastAccessTime\","
            + "ptrx_useraudit.ipaddress as \"IpAddress\" "
            + "from ptrx_useraudit  "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.operation_type ='"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)
            + "' "
            + "and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A' "
            + "group by ptrx_useraudit.username,Ptrx_AuditConfiguration.operation_type,ptrx_useraudit.ipaddress order by ptrx_useraudit.username";



    /**
     * Uses the same subquery as the disabled report, but with IN instead of NOT IN. Together the
     * two reports split every non-default group that has an owner login: each such group appears
     * in exactly one of them.
     */
    public static final String LIST_OF_GROUPS_PERIODIC_PASSWORD_RESETS_ENABLED="select "
            + "Ptrx_ResourceGroup.GROUPNAME as \"Group Name\","
            + "Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\","
            + "AaaLogin.NAME as \"Owner\","
            + "'Enabled' as \"Status\" "
            + "from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where "
            + "Ptrx_ResourceGroup.GROUPID  IN (select Ptrx_ResourceGroup.GROUPID from "
            + "ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) "
            + "and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME";

    /**
     * The first CASE maps each stored authenticator code to a display label; a code missing from
     * the list yields NULL. The second CASE has arms only for the true and false tokens, so a NULL
     * status also yields NULL. 'MF_AUTH' is excluded. Rows sort by the stored code, not by the
     * label shown.
     */
    public static final String LIST_OF_MFA_SYSTEMS_SUPPORTED="select "
            + "(CASE "
            + "Ptrx_TwoFactorAuth.authenticatorname WHEN 'EMAILPASSWORD_AUTH' THEN 'One time password sent through Email' "
            + "WHEN 'RSA_AUTH' THEN 'RSA SecurID' "
            + "WHEN 'PHONE_AUTH' THEN 'PhoneFactor' "
            + "WHEN 'GOOGLE_AUTH' THEN 'Google Authenticator'  "
            + "WHEN 'VASCO_AUTH' THEN 'Radius Authenticator'  "
            + "WHEN 'DUO_AUTH' THEN 'Duo Security'  "
            + "WHEN 'YUBIKEY_AUTH' THEN 'YubiKey' "
            + "WHEN 'MICROSOFT_AUTH' THEN 'Microsoft Authenticator' "
            + "WHEN 'ONE_AUTH' THEN 'Zoho OneAuth Authenticator' "
            + "WHEN 'ORACLE_AUTH' THEN 'Oracle Mobile Authenticator' "
            + "WHEN 'OKTAVERIFY_AUTH' THEN 'Okta Verify' "
            + "End ) as \"Authenticator Name\","
            + "(case Ptrx_TwoFactorAuth.authenticatorstatus "
            + "when %BOOLEAN_TRUE% then 'Enabled' "
            + "when %BOOLEAN_FALSE% then 'Disabled' "
            + "end) as \"Authenticator Status\"  "
            + "from Ptrx_TwoFactorAuth where "
            + "authenticatorname!='MF_AUTH' ORDER BY Ptrx_TwoFactorAuth.authenticatorname";

    /**
     * Links each resource to its policy through passwdruleid, so a resource with no rule, or with
     * a rule id that has no matching rows, is not listed. Spaces before the dots in the qualified
     * names are accepted as written by the database.
     */
    public static final String LIST_OF_RESOURCE_PASSWORD_POLICIES_ASSOCIATED="select "
            + "Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
            + "Ptrx_Resource.location as \"Location\","
            + "Ptrx_Resource.resourcedesc as \"Description\","
            + " AAAPASSWORDRULE.name as \"Password Policy\""
            + " from AAAPASSWORDRULE "
            + "inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID "
            + "inner join  Ptrx_Resource on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID "
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * The derived table selects non-certificate accounts whose stored PASSWDLENGTH is at least 12,
     * so a length of 12 falls here and 11 falls in the next query. It also exposes RID, which the
     * outer select does not use. An account with a NULL length appears in neither query.
     */
    public static final String LIST_OF_PASSWORDS_MIN_12_LENGTH="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" "
            + "from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,"
            + "Ptrx_Account.LOGINNAME as ANAME,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from "
            + " Ptrx_Account "
            + " inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "
            + "inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where Ptrx_Password.PASSWDLENGTH %GREATERTHANEQUAL% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%)"
            + " as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";

    /**
     * Complement of the query above, with PASSWDLENGTH below 12. Apart from the comparison token,
     * the text is the same, so the joins should change in both together.
     */
    public static final String LIST_OF_PASSWORDS_LESS_THAN_12_LENGTH="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" "
            + "from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,"
            + "Ptrx_Account.LOGINNAME as ANAME,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from "
            + " Ptrx_Account "
            + " inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "
            + "inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%)"
            + " as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";

    /**
     * Keeps non-certificate accounts whose Ptrx_Password.ISALPHANUMERIC is true. Together with
     * LIST_OF_NOT_CONTAIN_NUM_AND_ALPHA_CHAR it splits accounts by that flag. A NULL flag matches
     * neither query.
     */
    public static final String LIST_OF_PASSWORDS_BOTH_NUM_ALPHA_CHAR="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" "
            + "from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,"
            + "Ptrx_Account.LOGINNAME as ANAME,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from "
            + " Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "
            + "inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_TRUE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%)"
            + " as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";

    /**
     * The false side of the ISALPHANUMERIC split, with the same joins and certificate exclusion as
     * the true side.
     */
    public static final String LIST_OF_NOT_CONTAIN_NUM_AND_ALPHA_CHAR="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" "
            + "from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,"
            + "Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "
            + "inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
            + "where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_FALSE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%)"
            + " as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";


    /**
     * Lists policies whose OLDPASSWDNUM is 4 or more, so 4 lands here and 3 lands in
     * LIST_OF_PASSWORDS_LAST_FOUR_PASSWORDS. Only policy names are returned, with no resources.
     */
    public static final String LIST_OF_PASSWORDS_NOT_LAST_FOUR_PASSWORDS="select AAAPASSWORDRULE.name  as \"Password Policy\" "
            +" from AAAPASSWORDRULE "
            +"inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY AAAPASSWORDRULE.name";

    /**
     * Policies with OLDPASSWDNUM below 4, the complement of the query above. A NULL value matches
     * neither.
     */
    public static final String LIST_OF_PASSWORDS_LAST_FOUR_PASSWORDS="select AAAPASSWORDRULE.name as \"Password Policy\"  "
            + " from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where "
            + "PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name";

    /**
     * Resource-level form of the below-4 test. A policy shared by several resources gives one line
     * per resource. Rows sort by policy name, not by resource.
     */
    public static final String LIST_OF_PASSWORDS_SAME_PASSWORD_LAST_FOUR_PASSWORDS="select Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,"
            + " AAAPASSWORDRULE.name as \"Password Policy\"  "
            + " from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource  "
            + " on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name";

    /**
     * Resource-level form of the 4-or-more test. Unlike its below-4 counterpart, it sorts by
     * resource name.
     */
    public static final String LIST_OF_PASSWORDS_NOT_SAME_PASSWORD_LAST_FOUR_PASSWORDS="select Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,"
           +" AAAPASSWORDRULE.name as \"Password Policy\""
            +" from AAAPASSWORDRULE "
            +"inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID "
            +"inner join  Ptrx_Resource   on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID  "
            +"where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * Same exact-label match on failed authentication as the 7-day variant, with no time window.
     * Every failed attempt ever recorded is returned.
     */
    public static final String LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS="select "
            + "ptrx_useraudit.username as \"User Name\","
            + "ptrx_useraudit.lastaccessedtime as \"Last Access Time\" ,"
            + "Ptrx_AuditConfiguration.operation_type \"Operation Type\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID "
            + "WHERE  Ptrx_AuditConfiguration.OPERATION_TYPE LIKE  '"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Authentication_Failed",null)
            + "' order by Ptrx_UserAudit.USERNAME";


    /**
     * Keeps audited operation types (isaudit true) and removes the labels in
     * AMP_AUDIT_OPERATION_TYPES through an exact NOT IN list. Two NOT LIKE patterns also drop
     * types whose text fits them, with % standing for any run of characters at that point.
     */
    public static final String LIST_OF_OPERATION_TYPES_ENABLED="select "
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\" "
            + "from "
            + "ptrx_auditconfiguration "
            + "where ptrx_auditconfiguration.isaudit = %BOOLEAN_TRUE% "
            +"and ptrx_auditconfiguration.operation_type not in ("+convertArrayToString(AMP_AUDIT_OPERATION_TYPES)+")"
            +" and ptrx_auditconfiguration.operation_type not like 'Failed to disassociate Connection %Group!'"
            + " and ptrx_auditconfiguration.operation_type not like 'Connection Dissociated Fro% Group'"
            +" order by ptrx_auditconfiguration.operation_type";

    /**
     * Finds roles linked to the VIEW_EXPORT_AUDIT_RECORDS category through the role tree and
     * feature mappings. Grouping by the translated name means a role reached through several
     * feature rows appears once. The translation is joined on ptrx_role.rolename rather than
     * AaaRole.NAME.
     */
    public static final String LIST_OF_ROLES_AVAILABLE_AUDIT_DATA="SELECT PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role Name\" FROM "
            +" PTRX_ROLE inner join AAAROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID "
            +" inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid"
            +" inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID"
            +" inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID"
            +" INNER JOIN PTRX_LANGUAGEMAPPING ON ptrx_role.rolename=PTRX_LANGUAGEMAPPING.BASELANGUAGE"
            +" where ( "
            +" (  Ptrx_RoleTree.categorylabel in ('VIEW_EXPORT_AUDIT_RECORDS') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ))"
            +"  group by "
            +"PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE order by PTRX_LANGUAGEMAPPING.translatedlanguage;";

    /**
     * Lists users whose role reaches the VIEW_EXPORT_AUDIT_RECORDS category. The GROUP BY over
     * every selected source column folds the repeated lines created when several feature mapping
     * rows share that category.
     */
    public static final String LIST_OF_USERS_AVAILABLE_AUDIT_DATA = "SELECT "
            + "AAALOGIN.NAME AS \"Username\",  "
            + "%FULLNAMECONCAT% "
            + " AS \"Full Name\","
            + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
            + "AAACONTACTINFO.EMAILID AS \"MailId\","
            + "AAACONTACTINFO.LANDLINE AS \"Landline No\" "
            + "FROM AAALOGIN "
            + "INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
            + "INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
            + "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
            + "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
            + "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
            + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
            + "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
            + "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  "
            + "inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid "
            + "inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID "
            + "inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID "
            + "where Ptrx_RoleTree.categorylabel in ('VIEW_EXPORT_AUDIT_RECORDS') "
            + "AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 "
            + "group by AAALOGIN.NAME,"
            + "AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,"
            + "AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE "
            + "ORDER BY AAALOGIN.NAME";

    /**
     * Counterpart of LIST_OF_OPERATION_TYPES_ENABLED for isaudit false, with the same exclusions.
     * A type whose isaudit is NULL appears in neither report.
     */
    public static final String LIST_OF_OPERATION_TYPES_DISABLED="select "
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\" "
            + "from "
            + "ptrx_auditconfiguration "
            + "where ptrx_auditconfiguration.isaudit = %BOOLEAN_FALSE% "
            +"and ptrx_auditconfiguration.operation_type not in ("+convertArrayToString(AMP_AUDIT_OPERATION_TYPES)+")"
            +" and ptrx_auditconfiguration.operation_type not like 'Failed to disassociate Connection %Group!'"
            + " and ptrx_auditconfiguration.operation_type not like 'Connection Dissociated Fro% Group'"
            +" order by ptrx_auditconfiguration.operation_type";

    /**
     * Keeps operation types flagged for syslog notification, with the same exclusions as the audit
     * lists. The uncorrelated EXISTS on PTRX_SYSLOGCOLLECTOR has the same value for every row, so
     * the whole result is empty when no collector row exists.
     */
    public static final String LIST_OF_OPERATION_TYPES_FORWARDED_TO_SIEM = "SELECT "
            + "ptrx_auditconfiguration.operation_type AS \"Operation Type\" "
            + "FROM ptrx_auditconfiguration "
            + "WHERE ptrx_auditconfiguration.issyslognotify = %BOOLEAN_TRUE% "
            +"and ptrx_auditconfiguration.operation_type not in ("+convertArrayToString(AMP_AUDIT_OPERATION_TYPES)+")"
            +" and ptrx_auditconfiguration.operation_type not like 'Failed to disassociate Connection %Group!'"
            + " and ptrx_auditconfiguration.operation_type not like 'Connection Dissociated Fro% Group'"
            +" AND EXISTS (SELECT 1 FROM PTRX_SYSLOGCOLLECTOR)"
            +" ORDER BY ptrx_auditconfiguration.operation_type";

    /**
     * Takes every audit row whose login name is 'root' or 'administrator', whatever the operation
     * and with no date window. It joins the configuration table only to show the operation type.
     */
    public static final String LIST_OF_RESOURCE_ADMINISTRATOR_ROOT_ACCOUNTS="select "
            + "ptrx_useraudit.resourcename as \"Resource Name\","
            + "ptrx_useraudit.loginname as \"Login Name\","
            + "ptrx_useraudit.operatedby as \"Operated By\","
            + "Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\","
            + "ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID where ptrx_useraudit.loginname='root' "
            + "or ptrx_useraudit.loginname='administrator' order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Joins the audit row's luser to aaalogin by name and keeps users whose base role is
     * 'Privileged Administrator' or 'Administrator'. The parentheses make the language filter
     * apply to both role tests. The Role column shows AaaRole.NAME, not the translated text.
     */
    public static final String LIST_OF_AUDITS_PRIVILEGED_ADMINISTRATORS_AND_ADMINISTRATOR="select "
           +"ptrx_useraudit.resourcename as \"Resource Name\","
           +"ptrx_useraudit.loginname as \"Account Name\","
           +"ptrx_auditconfiguration.operation_type as \"Operation Type\" ,"
           +"aaalogin.name as \"OperatedBy\" , "
           +"Aaarole.name as \"Role\" , "
           +"ptrx_useraudit.reason as \"Reason\", "
           +"ptrx_useraudit.lastaccessedtime as \"Last Access Time\""
           +" from ptrx_useraudit"
           +" inner join ptrx_auditconfiguration"
           +" on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype  "
           +" inner join aaalogin on aaalogin.name = ptrx_useraudit.luser"
           +" inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
           +"inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join "
           +"AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
           +"where (AaaRole.NAME ='Privileged Administrator' or AaaRole.NAME='Administrator') AND  Ptrx_LanguageMapping.LANGUAGEID=1 "
           +"ORDER BY AaaLogin.NAME";


    /**
     * Matches four kinds of user event: added (substring), imported (prefix only, since there is
     * no leading %), deleted and modified (both substrings). Unlike the other user reports, it has
     * no RESOURCENAME 'N/A' filter and no date window.
     */
    public static final String LIST_OF_ADMIN_USERS_ADD_DELETE_MODIFIED="select "
            + "ptrx_useraudit.username as \"UserName\""
            + "  ,ptrx_useraudit.operatedby as \"Operated By\","
            + "Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\","
            + "ptrx_useraudit.reason as \"Reason\" "
            + "from ptrx_useraudit "
            + "INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID "
            + "where (Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ImportUsersAction.User_Added", null)
            + "%' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported", null)
            + "%' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Deleted", null)
            + "%' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.User_Modified", null)
            + "%') "
            + "order by ptrx_useraudit.username";

    /**
     * Keeps audit rows whose operation type equals the account-added label exactly. It reads names
     * and resource type from the audit row itself, so accounts removed since then still appear.
     */
    public static final String LIST_OF_ACCOUNTS_ADDED="select "
            + "ptrx_useraudit.resourcename as \"Resource Name\","
            + "ptrx_useraudit.loginname as \"Account Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "ptrx_useraudit.lastaccessedtime as \"last Access Time\","
            + "ptrx_useraudit.ostype as \"Resource Type\""
            + " from "
            + "ptrx_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype "
            + "where ptrx_auditconfiguration.operation_type ='"
            + CustomReportUtils.getI18nMsg(false, "java.AddResourceAction.Account_Added", null)
            + "' order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Matches the three elevation labels through an exact IN list and includes the reason text. It
     * has no date window and sorts by resource name.
     */
    public static final String LIST_OF_AUDITS_FOR_JIT="select "
            + "ptrx_useraudit.resourcename as \"Resource Name\","
            + "ptrx_useraudit.loginname as \"Account Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "ptrx_useraudit.lastaccessedtime as \"last Access Time\","
            + "ptrx_useraudit.ostype as \"Resource Type\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " from "
            + "ptrx_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype "
            + "where ptrx_auditconfiguration.operation_type in ("+convertArrayToString(AUDIT_JIT_OPERATIONS)+") "
            + "order by ptrx_useraudit.resourcename";

    /**
     * The parentheses around the two login-name tests matter. Without them, AND would bind before
     * OR, and every 'administrator' row would pass whatever its operation type.
     */
    public static final String LIST_OF_AUDITS_FOR_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS="select "
            + "ptrx_useraudit.resourcename as \"Resource Name\","
            + "ptrx_useraudit.loginname as \"Account Name\","
            + "ptrx_auditconfiguration.operation_type as \"Operation Type\","
            + "ptrx_useraudit.lastaccessedtime as \"last Access Time\","
            + "ptrx_useraudit.ostype as \"Resource Type\","
            + "ptrx_useraudit.reason as \"Reason\""
            + " from ptrx_useraudit "
            + "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype "
            + "where ptrx_auditconfiguration.operation_type in ("+convertArrayToString(AUDIT_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS)+") "
            + "and (ptrx_useraudit.loginname='root' or "
            + "ptrx_useraudit.loginname='administrator') order by Ptrx_UserAudit.RESOURCENAME";

    /**
     * Matches the audit-configuration-modified text anywhere in the operation type. Because these
     * rows concern settings, they are sorted by resource name even though that column is not
     * selected.
     */
    public static final String AUDIT_CONFIGURATION_CHANGE = "select "+
            "ptrx_auditconfiguration.operation_type as \"Operation Type\","+
            "ptrx_useraudit.operatedby as \"Operated by\","+
            "ptrx_useraudit.lastaccessedtime as \"Last Access Time\", "+
            "ptrx_useraudit.ipaddress as \"Ipaddress\","+
            "ptrx_useraudit.reason as \"Reason\" "+
            " from ptrx_useraudit "+
            "inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "+
            "where ptrx_auditconfiguration.operation_type like '%"+
            CustomReportUtils.getI18nMsg(false, "java.UserAuditConfiguration.Audit_Configuration_Modified", null)+
            "%' order by Ptrx_UserAudit.RESOURCENAME";


    /**
     * Keeps audit rows whose operation type contains the session playback text. Every matching row
     * shares much the same operation type, so the ORDER BY on it leaves the order within that
     * label to the database.
     */
    public static final String AUDIT_FOR_VIEWING_RECORDED_SESSION ="select "+
    		"RESOURCENAME AS \"Resource Name\", "+
    		"LOGINNAME AS \"Login Name\", "+
    		"OPERATEDBY AS \"Operated By\", "+
    		"IPADDRESS AS \"IP Address\", "+
            "LASTACCESSEDTIME AS \"Last Access Time\", "+
            "Ptrx_AuditConfiguration.OPERATION_TYPE AS \"Operation Type\",reason as \"Reason\"  "+
            "from ptrx_useraudit "+
            "inner join ptrx_auditconfiguration "+
            "on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "+
            "where ptrx_auditconfiguration.operation_type like '%"+
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Playback",null)+
            "%' order by ptrx_auditconfiguration.operation_type";

    /**
     * Two substring tests joined by OR make up the whole WHERE clause, so no other condition needs
     * grouping parentheses. Rows are ordered by access time, oldest first.
     */
    public static final String AUDIT_FOR_HARMFUL_CONTENT_ENTERED ="select "+
            "ptrx_auditconfiguration.operation_type as \"Operation Type\","+
            "ptrx_useraudit.operatedby as \"Operated By\","+
            "ptrx_useraudit.lastaccessedtime as \"Last Access Time\", "+
            "ptrx_useraudit.ipaddress as \"Ipaddress\","+
            "ptrx_useraudit.reason as \"Reason\" "+
            "from ptrx_useraudit "+
            "inner join ptrx_auditconfiguration "+
            "on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype "+
            "where ptrx_auditconfiguration.operation_type like '%"+
            CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Access_Forbidden",null)+"%' "+
            "or ptrx_auditconfiguration.operation_type like '%"+
            CustomReportUtils.getI18nMsg(false, "java.Passwords.Harmful_Content_Entered",null)+
            "%' ORDER BY ptrx_useraudit.lastaccessedtime";

    /**
     * Reads Ptrx_TaskAudit rows that finished within the window and whose task name starts with
     * 'Password Reset' or 'Password Action'. The parentheses make the window apply to both name
     * prefixes.
     */
    public static final String LIST_OF_ALERTS_GENERATED_IN_7DAYS ="select "+
            "NAME AS \"Name\","+
            "CREATEDBY AS \"Created By\","+
            "TIMESTAMP AS \"Lastaccesstime\" "+
            "from (select TASKNAME as NAME,CREATEDBY,SCHEDULE_FINISH_TIME as TIMESTAMP from Ptrx_TaskAudit where Ptrx_TaskAudit.SCHEDULE_FINISH_TIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT% and (TASKNAME like 'Password Reset%' or TASKNAME like 'Password Action%')) as Ptrx_AlertList order by name";

    /**
     * Keeps rows whose operation type equals the account-added label, with USERNAME 'N/A' and
     * within the window. The inner join to Ptrx_Resource drops audits for resources that no longer
     * exist. The derived table renames columns so the outer select can use bare names.
     */
    public static final String LIST_OF_PASSWORDS_ADDED_IN_SYSTEM ="select "+
            "RESOURCENAME AS \"Resource Name\","+
            "LOGINNAME AS \"Login Name\","+
            "OPERATEDBY AS \"Operated By\","+
            "IPADDRESS AS \"IPAddress\","+
            "OPERATIONTYPE AS \"Operation Type\","+
            "LASTACCESSEDTIME AS \"Lastaccesstime\","+
            "REASON AS \"Reason\","+
            "LUSER AS \"Loginuser\","+
            "USERNAME AS \"Username\""+
            " from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,"+
            "Ptrx_UserAudit.OPERATEDBY as OPERATEDBY,Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,"+
            "Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,"+
            "Ptrx_UserAudit.USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit "+
            "INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "+
            "INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE "+
            "Ptrx_AuditConfiguration.OPERATION_TYPE = '"+
            CustomReportUtils.getI18nMsg(false, "java.AddResourceAction.Account_Added",null)+
            "' AND Ptrx_UserAudit.USERNAME ='N/A'"+
            " and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%"+
            ") AS PTRX_PASSAUDREPORT order by RESOURCENAME";

    /**
     * Either the account-modified or the password-changed label matches. The parentheses around
     * that OR let the USERNAME and window tests apply to both. Otherwise the query has the same
     * shape as LIST_OF_PASSWORDS_ADDED_IN_SYSTEM.
     */
    public static final String LIST_OF_PASSWORDS_MODIFIED_IN_SYSTEM ="select "+
            "RESOURCENAME AS \"Resource Name\","+
            "LOGINNAME AS \"Login Name\","+
            "OPERATEDBY AS \"Operated By\","+
            "IPADDRESS AS \"IPAddress\","+
            "OPERATIONTYPE AS \"Operation Type\","+
            "LASTACCESSEDTIME AS \"Lastaccesstime\","+
            "REASON AS \"Reason\","+
            "LUSER AS \"Loginuser\","+
            "USERNAME AS \"Username\""+
            " from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,"+
            "Ptrx_UserAudit.OPERATEDBY as OPERATEDBY,Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,"+
            "Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,"+
            "Ptrx_UserAudit.LUSER as LUSER,"+
            "Ptrx_UserAudit.USERNAME as USERNAME from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  "+
            "Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON "+
            "Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE (Ptrx_AuditConfiguration.OPERATION_TYPE = '"+
            CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Account_Modified",null)+
            "' or Ptrx_AuditConfiguration.OPERATION_TYPE = '"+
            CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed",null)+
            "') AND Ptrx_UserAudit.USERNAME ='N/A'"+
            " and  Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%"+
            ") AS PTRX_PASSAUDREPORT order by RESOURCENAME";


    /**
     * Same joins as LIST_OF_USERS_DETAILS plus PTRX_ROLE.roletype=0, the role type test also used
     * by the approval administrator queries.
     */
    public static final String LIST_OF_PRIVILEGED_USERS="SELECT "+
            "AAALOGIN.NAME AS \"Username\", "+
            "%FULLNAMECONCAT% "+
            " AS \"Full Name\","+
            "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","+
            "AAACONTACTINFO.EMAILID AS \"MailId\","+
            "AAACONTACTINFO.LANDLINE AS \"Landline No\" "+
            "FROM AAALOGIN "+
            "INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "+
            "INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "+
            "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "+
            "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "+
            "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "+
            "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "+
            "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "+
            "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  "+
            "where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and PTRX_ROLE.roletype=0 ORDER BY AAALOGIN.NAME ";

    /**
     * The user-modified label is compared with LIKE without wildcards, which makes it an exact
     * match, while the role-changed label is matched as a substring. The parentheses make
     * RESOURCENAME 'N/A' apply to both. Grouping per name and username gives each user's latest
     * change.
     */
    public static final String LIST_OF_USERS_MODIFIED="select "
            + "NAME as \"Name\","
            + "USERNAME as \"Username\","
            + "max(LASTACCESSEDTIME) as \"Lastaccesstime\""
            + " from "
            + "( select "
            + "NAME,REASON,USERNAME,LASTACCESSEDTIME from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE "
            +"where (Ptrx_AuditConfiguration.OPERATION_TYPE like '"
            + CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.User_Modified", null)
            + "' "
            + "or Ptrx_AuditConfiguration.OPERATION_TYPE like '%"
            + CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Role_Changed", null)
            + "%') "
            + "AND RESOURCENAME = 'N/A' ) as Audit group by  NAME,USERNAME order by USERNAME Asc";

    /**
     * Lists access policies whose POLICY_STATUS is 1, sorted by name.
     */
    public static final String LIST_OF_ZT_ACCESS_POLICIES="select PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\" "
            + ",PTRX_ACCESSPOLICY.POLICY_DESC as \"Policy Description\" "
            +" from PTRX_ACCESSPOLICY "
            +"where PTRX_ACCESSPOLICY.POLICY_STATUS=1 order by PTRX_ACCESSPOLICY.POLICY_NAME";

    /**
     * Joins policies to the accounts they map to and then to those accounts' resources. The GROUP
     * BY collapses several accounts of one resource mapped to the same policy into a single line.
     */
    public static final String LIST_OF_RESOURCES_ASSOCIATED_ZT_ACCESS_POLICIES ="select "
            + " Ptrx_Resource.RESOURCENAME as \"Resource Name\" "
            + ",PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\" "
            +" from PTRX_ACCESSPOLICY "
            +"inner join PTRX_ACCESSPOLICYMAPPING on PTRX_ACCESSPOLICYMAPPING.POLICY_ID=PTRX_ACCESSPOLICY.POLICY_ID "
            +"inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=PTRX_ACCESSPOLICYMAPPING.ACCOUNTID "
            +"inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID "
            +"where PTRX_ACCESSPOLICY.POLICY_STATUS=1 group by Ptrx_Resource.RESOURCENAME,PTRX_ACCESSPOLICY.POLICY_NAME ORDER BY Ptrx_Resource.RESOURCENAME;";

    /**
     * Builds t1 from the same three-way union as LIST_RESOURCE_WITH_COMMAND_LISTING_CONFIGURED.
     * The join to amp_commands_group_members means only groups with at least one member command
     * reach the output, with one line per member even though no command column is selected.
     */
    public static final String LIST_OF_RESOURCES_COMMAND_CONTROL_POLICY="select "
           +"ptrx_resource.resourcename as \"Resource Name\","
           +"Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resouce Type\","
           +"ptrx_resource.resourcedesc as \"Resource Descriotion\","
           +"amp_commands_group.command_group_name as \"Group Name\""
           +" from"
           +"("
           +"(select ptrx_resource.resourceid as resourceid ,AMP_RESOURCE_COMMAND_GROUP_MAPPING.command_group_id from AMP_RESOURCE_COMMAND_GROUP_MAPPING inner join amp_commands_group on amp_commands_group.command_group_id=AMP_RESOURCE_COMMAND_GROUP_MAPPING.command_group_id "
            +"inner join ptrx_resource on ptrx_resource.resourceid =AMP_RESOURCE_COMMAND_GROUP_MAPPING.resource_id) "
           +"union "
            +"(select ptrx_resource.resourceid as resourceid ,AMP_ACCOUNT_COMMAND_GROUP_MAPPING.command_group_id from AMP_ACCOUNT_COMMAND_GROUP_MAPPING inner join amp_commands_group on amp_commands_group.command_group_id=AMP_ACCOUNT_COMMAND_GROUP_MAPPING.command_group_id  "
            +"inner join ptrx_account on ptrx_account.accountid =AMP_ACCOUNT_COMMAND_GROUP_MAPPING.account_id "
           + "inner join ptrx_resource on ptrx_resource.resourceid =ptrx_account.resourceid) "
           +"union "
           +"(select ptrx_resource.resourceid as resourceid ,AMP_RES_GROUP_COMMAND_GROUP_MAPPING.command_group_id from AMP_RES_GROUP_COMMAND_GROUP_MAPPING inner join amp_commands_group on amp_commands_group.command_group_id=AMP_RES_GROUP_COMMAND_GROUP_MAPPING.command_group_id  "
           +"inner join ptrx_resourcegroupmembers on ptrx_resourcegroupmembers.groupid =AMP_RES_GROUP_COMMAND_GROUP_MAPPING.group_id inner join ptrx_resource on ptrx_resource.resourceid =ptrx_resourcegroupmembers.resourceid))"
           +" as t1"
           +" inner join amp_commands_group_members on amp_commands_group_members.command_group_id=t1.command_group_id "
           +"inner join amp_commands_group on amp_commands_group.command_group_id=amp_commands_group_members.command_group_id "
           +" inner join ptrx_resource on ptrx_resource.resourceid =t1.resourceid "
           +"inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
           +"inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
           +" order by ptrx_resource.resourcename";

    /**
     * Turns each element into a quoted SQL literal and joins them with comma and space, for use
     * inside IN ( ). For example, {"A", "B"} gives 'A', 'B'. An empty array gives an empty string.
     * A null element becomes 'null' through string concatenation. A null array makes Arrays.stream
     * throw NullPointerException, which is why the arrays must be initialised before the queries
     * that call this.
     */
    public static String convertArrayToString(String[] array) {
        // Elements come out in array order. The method reads no fields, so it is safe to call from
        // the static initialisers above it.
        return Arrays.stream(array)
                .map(str -> "'" + str + "'")
                .collect(Collectors.joining(", "));
    }


}
