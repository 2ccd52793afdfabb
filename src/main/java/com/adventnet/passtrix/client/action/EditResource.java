/*
 * Handles a submitted edit-resource form. It reads the resource id and many request parameters,
 * derives ports and landing-server ids with defaults, and packs them into a ResourceDetails that
 * PersistenceHandler.updateResource saves. Fields specific to a resource type are copied only when
 * the sync type derived from SysType matches that type. For several types, the landing-server
 * association is set or removed before the update runs. When the submitted type differs from the
 * stored one, default-database rows for the resource's accounts are deleted or seeded. After a
 * successful update the resource is mapped to an app gateway, and a localized message is returned
 * through WebViewAPI in either case.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.remote.cisco.CiscoResourceDetails;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An Action whose work all happens in execute. Nothing is kept between requests.
 */
public class EditResource extends Action
{
    private static Logger log = Logger.getLogger(EditResource.class.getName());

    /**
     * Several parameters must be present for this to finish. RESOURCEID must be numeric,
     * win_resName must be non-null, and the remote-mode parameters read by the port fallbacks must
     * be non-null whenever their port field is blank. Otherwise a NumberFormatException or
     * NullPointerException stops the edit partway through.
     */
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Long userId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        String sysId=request.getParameter("RESOURCEID");
        // A missing or non-numeric RESOURCEID throws here, before any association or database
        // change is made.
        Long resourceId=Long.valueOf(sysId);
        String sysName=request.getParameter("SysName");
        // The trimmed name is both saved and used at the end to look the resource back up for
        // gateway mapping.
        if(sysName!=null)
            sysName = sysName.trim();
        String sysDesc=request.getParameter("SysDesc");

        String dnsName = request.getParameter("DNSName");

        String winResName = request.getParameter("win_resName");
        String winAccName = request.getParameter("winUserName");
        String sshPortString = request.getParameter("SSHPort");
        String rdpPortStr = request.getParameter("RDPPort");
        String VNCPortStr = request.getParameter("VNCPort");
        String VNCPassword = request.getParameter("VNCPassword");
        // These flags are checkbox-style. Each is true when its parameter is present at all,
        // whatever its value.
        boolean domMemRDP = request.getParameter("domain_member_rdp") != null;
        boolean restrictLocAccRDP = request.getParameter("local_account_rdp") != null;
        boolean webSessionRecording = request.getParameter("web_session_recording") != null;
        boolean webSessionRecordingDup = request.getParameter("web_session_recordingDupTab") != null;
        boolean webSessionRecordingUrlLaunch = request.getParameter("web_session_recording_url_launch") != null;
        boolean gatewaySessionRecording = request.getParameter("gateway_session_recording") != null;
        String dept=request.getParameter("dept");
        String location=request.getParameter("location");
        String policy=request.getParameter("Rule");
        String sysType=request.getParameter("SysType");
        String remoteSync=request.getParameter("remotesync");
        String remoteMode=request.getParameter("remotemode");
        String resourceURL=request.getParameter("resourceURL");
        boolean autologin = request.getParameter("url_autosubmit") != null;
        String rootAccount=null;
        String domainName= request.getParameter("res_domainname");
        String secDCName = request.getParameter("sec_dc_name");
        // syncType chooses which type-specific block below applies. Its uppercase copy sysType1
        // drives the substring and equality checks for the admin account.
        String syncType = ResourceUtils.getSyncType(sysType);
        String sysType1=syncType.toUpperCase();
        String mssql_auth = request.getParameter("mssql_auth");
        String mssql_instanceName = request.getParameter("mssql_instanceName");
        String mssql_port = request.getParameter("mssql_port");
        // A missing appGatewayId becomes "0". It is parsed with Long.valueOf only after a
        // successful update, so a non-numeric value fails at that point.
        String appGatewayId= Optional.ofNullable(request.getParameter("appGatewayId")).orElse("0");

        // A blank port with a named instance is stored as "0". For example, mssql_port "" and a
        // non-blank mssql_instanceName give MSSQL_PORT "0". A blank port with no instance name is
        // left as it is.
        if((mssql_port == null || mssql_port.trim().equals("")) && mssql_instanceName != null && !mssql_instanceName .trim().equals(""))
        {
            mssql_port = "0";
        }
        String winAuthResName = request.getParameter("mssql_resName");
        String winAuthAccName = request.getParameter("winAuthUserName");
        String mssql_accounts = request.getParameter("mssql_accounts");
        String connection_mode = request.getParameter("connection_mode");
        Properties mssqlProps = new Properties();
        Long aLAccountId = null;

        // The "-1" and "[-Select-]" placeholders mean no auto-logon account. Any other value is
        // parsed as a resource id, and the account id is looked up from that id and winUserName.
        if((winResName.equals("-1")) || (winResName.equals("[-Select-]")))
        {
            aLAccountId = null;
        }
        else
        {
            aLAccountId = PersistenceHandler.getAccountId(Long.valueOf(Long.parseLong(winResName)), winAccName);
        }

        // SSH defaults to 22 when its parameter is null or empty. RDP and VNC fall back to 3389
        // and 5900 whenever MSPUtil.isValid rejects the submitted string.
        Long sshPort = sshPortString != null && !sshPortString.equals("") ? Long.parseLong(sshPortString) : 22;
        Long winRdpPort = MSPUtil.isValid(rdpPortStr) ? Long.parseLong(rdpPortStr) : Long.valueOf("3389");
        Long winVNCPort = MSPUtil.isValid(VNCPortStr) ? Long.parseLong(VNCPortStr) : Long.valueOf("5900");
        // A null VNC password is stored as an empty string.
        VNCPassword = VNCPassword == null? "" : VNCPassword;

        CiscoResourceDetails cRd=null;
        // For Cisco IOS, the device details come straight from the request. A blank
        // cisco_landingServer becomes 0, which removes any landing-server link. The association
        // change is made at once, before updateResource, and nothing here reverses it if the
        // update fails.
        if(syncType!=null && syncType.equalsIgnoreCase("CISCOIOS")){
            cRd = new CiscoResourceDetails(request);
            String lsId = request.getParameter("cisco_landingServer");
            Long landingServerId = Long.valueOf(0);
            if(lsId != null && !"".equals(lsId)) {
                landingServerId = Long.parseLong(lsId);
            }

            if(landingServerId != null && landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId, landingServerId, userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }
        }

        // MSSQL properties are filled only when mssql_auth is present. Properties rejects null
        // values, so instance name, port and connection_mode must all be non-null on this path.
        if((syncType.toUpperCase().equals("MSSQL")) && (mssql_auth != null))
        {
            mssqlProps.setProperty("MSSQL_INSTANCE_NAME",mssql_instanceName);
            mssqlProps.setProperty("MSSQL_PORT",mssql_port);
            mssqlProps.setProperty("MSSQL_CONNECTION",connection_mode);
            // Windows authentication needs winAuthUserName. DOMAINNAME is set to the literal
            // "DOMAINNAME", not to the request's domain. The Windows resource and account names
            // are added only when both are present.
            if((mssql_auth.trim()).equals("win_auth") && (winAuthAccName != null))
            {
                mssqlProps.setProperty("MSSQLAUTH","WIN_AUTH");
                mssqlProps.setProperty("DOMAINNAME","DOMAINNAME");
                if(winAuthAccName != null && winAuthResName != null)
                {
                    mssqlProps.setProperty("WIN_RESNAME",winAuthResName);
                    mssqlProps.setProperty("WIN_ACCNAME",winAuthAccName);
                }
            }
            // SQL authentication stores the chosen account name only when mssql_accounts was sent.
            if((mssql_auth.trim()).equals("mssql_auth"))
            {
                mssqlProps.setProperty("MSSQLAUTH","MSSQL_AUTH");
                if(mssql_accounts != null)
                    mssqlProps.setProperty("MSSQLACCNAME",mssql_accounts);
            }
        }
        // The order of these checks matters. "WINDOWSDOMAIN" also contains "WINDOWS", so it must
        // be tested first to read adminaccount instead of windows_admin_account. When no substring
        // matches, rootAccount stays null unless a later type check sets it.
        if(sysType1.indexOf("LINUX")>-1) {
            rootAccount=request.getParameter("rootaccount");
        }else if(sysType1.indexOf("WINDOWSDOMAIN")>-1){
            rootAccount=request.getParameter("adminaccount");
            domainName= request.getParameter("res_domainname");
        }else if(sysType1.indexOf("WINDOWS")>-1){
            rootAccount=request.getParameter("windows_admin_account");
        }
        String userAccount=request.getParameter("normalaccount");
        String hpswitchmode = request.getParameter("hpswitch_remotemode");
        String hpswitchPort = request.getParameter("hpswitch_sshtelnetport");
        String landingServerId = request.getParameter("hpswitch_landingServer");
        // A landing-server id of 0 means none. A blank or missing parameter leaves it at 0.
        long hpswitch_landingServerId = Long.valueOf(0);
        if(landingServerId != null && !"".equals(landingServerId)) {
            hpswitch_landingServerId = Long.parseLong(landingServerId);
        }
        long hpswitch_sshTelnetPort = 0 ;
        // An explicit port wins. Otherwise "ssh" gives 22 and any other mode gives 23; for
        // example, a blank port with mode "telnet" gives 23. This runs for every resource type, so
        // hpswitch_remotemode must be non-null whenever hpswitch_sshtelnetport is blank.
        if(hpswitchPort!=null && !hpswitchPort.trim().equals("")){
            hpswitch_sshTelnetPort = Long.parseLong(hpswitchPort);
        }else if(hpswitchmode.equals("ssh")){
            hpswitch_sshTelnetPort = 22L;
        }else{
            hpswitch_sshTelnetPort = 23L;
        }
        String hpmanageracc  = request.getParameter("hpmanager");
        String hpmanagermode = request.getParameter("hpmanager_umode");
        String hpenableprompt = request.getParameter("hpswitch_enable_prompt");
        String hpconfigprompt = request.getParameter("hpswitch_config_prompt");
        String hpstartup = request.getParameter("hpswitch_startup_config");

        String nsswitchmode = request.getParameter("nsswitch_remotemode");
        String nsswitchPort = request.getParameter("nsswitch_sshtelnetport");
        long nsswitch_sshTelnetPort = 0 ;
        // This uses the same port rule as the HP switch. It also runs for every type, so
        // nsswitch_remotemode must be present when nsswitch_sshtelnetport is blank.
        if(nsswitchPort!=null && !nsswitchPort.trim().equals("")){
            nsswitch_sshTelnetPort = Long.parseLong(nsswitchPort);
        }else if(nsswitchmode.equals("ssh")){
            nsswitch_sshTelnetPort = 22L;
        }else{
            nsswitch_sshTelnetPort = 23L;
        }
        // landingServerId is reused to hold each device type's landing-server parameter in turn.
        // Each result is parsed into its own variable.
        landingServerId = request.getParameter("nsswitch_landingServer");
        long nsswitch_landingServerId = Long.valueOf(0);
        if(landingServerId != null && !"".equals(landingServerId)) {
            nsswitch_landingServerId = Long.parseLong(landingServerId);
        }
        String nsmanageracc  = request.getParameter("nsmanager");
        String nsmanagermode = request.getParameter("nsmanager_umode");
        String nsenableprompt = request.getParameter("nsswitch_enable_prompt");

        String mysql_port = request.getParameter("mysql_port");
        String mysql_accounts = request.getParameter("mysql_accounts");
        String mysql_connection_mode = request.getParameter("mysql_connection_mode");

        String pgsql_port = request.getParameter("pgsql_port");
        String pgsql_accounts = request.getParameter("pgsql_accounts");
        String pgsql_connection_mode = request.getParameter("pgsql_connection_mode");

        String sybase_port = request.getParameter("sybase_port");
        String sybase_accounts = request.getParameter("sybase_accounts");
        String sybase_connection_mode = request.getParameter("sybase_connection_mode");

        String oracle_port = request.getParameter("oracle_port");
        String oracle_accounts = request.getParameter("oracle_accounts");
        String oracle_connection_mode = request.getParameter("oracle_connection_mode");
        String oracle_sid = request.getParameter("oracle_sid");
        
        String ldapType = request.getParameter("ldapType");
        String ldapPort = request.getParameter("ldap_port");
        String ldap_accounts = request.getParameter("ldap_accounts");
        String ldap_connection_mode = request.getParameter("ldap_connection_mode");

        // AccName1 and AccName2 carry the AWS key pair. AccName1 is also used as the GAPPS access
        // key further down.
        String aws_accesskeyId = request.getParameter("AccName1");
        String aws_secretkeyId = request.getParameter("AccName2");
        // These exact-match checks replace any root account chosen by the substring checks above.
        if (sysType1.equals("RACKSPACE"))
        {
            rootAccount=request.getParameter("rackspace_admin_account");
        }
        if (sysType1.equals("OFFICE365"))
        {
            rootAccount=request.getParameter("office365_admin_account");
        }
        String hpiloRemoteMode = request.getParameter("hpilo_remotemode");
        String hpilo_sshTelnetPort = request.getParameter("hpilo_sshtelnetport");
        long hpiloPort = 0 ;
        // This uses the same port rule as the switches, keyed on hpilo_remotemode. A blank port
        // with a null mode throws for any resource type.
        if(hpilo_sshTelnetPort!=null && !hpilo_sshTelnetPort.trim().equals("")){
            hpiloPort = Long.parseLong(hpilo_sshTelnetPort);
        }else if(hpiloRemoteMode.equals("ssh")){
            hpiloPort = 22L;
        }else{
            hpiloPort = 23L;
        }
        String hpiloAdminAccount = request.getParameter("hpilo_admin_user");
        String hpiloUserPrompt = request.getParameter("hpilo_user_prompt");
        landingServerId = request.getParameter("hpilo_landingServer");
        long hpilo_landingServerId = Long.valueOf(0);
        if(landingServerId != null && !"".equals(landingServerId)) {
            hpilo_landingServerId = Long.parseLong(landingServerId);
        }
        
        String esxiRemoteMode = request.getParameter("esxi_remotemode");
        String esxiPort = request.getParameter("esxi_sshtelnetport");
        String esxiUserPrompt = request.getParameter("esxi_userprompt");
        String esxiNormalAccount = request.getParameter("esxi_normalaccount");
        String esxiAuthType = request.getParameter("esxi_authentication");
        String esxiElevationType = request.getParameter("esxi_elevationType");
        String esxiRootAccount = request.getParameter("esxi_rootaccount");
        String esxiRootUserPrompt = request.getParameter("esxi_rootuserprompt");
        long esxi_sshTelnetPort = 0 ;
        
        // The fallback reads esxi_remotemode. For example, a blank port with esxi_remotemode
        // "telnet" gives 23.
        if(esxiPort!=null && !esxiPort.trim().equals("")){
            esxi_sshTelnetPort = Long.parseLong(esxiPort);
        }else if("ssh".equals(esxiRemoteMode)){
            esxi_sshTelnetPort = 22L;
        }else{
            esxi_sshTelnetPort = 23L;
        }
        landingServerId = request.getParameter("esxi_landingServer");
        long esxi_landingServerId = Long.valueOf(0);
        if(landingServerId != null && !"".equals(landingServerId)) {
            esxi_landingServerId = Long.parseLong(landingServerId);
        }
        
        long linux_sshTelnetPort = 0 ;
        String linux_userPrompt = "";
        String linux_rootUserPrompt = "";
        // The generic authentication, elevation and prompt parameters are applied only in the
        // Linux block. ESXi has its own set.
        String authType = request.getParameter("authentication");
        String elevationType = request.getParameter("elevationType");
        linux_userPrompt = request.getParameter("linux_userprompt");
        linux_rootUserPrompt = request.getParameter("linux_rootuserprompt");
        String port = request.getParameter("linux_sshtelnetport");
        // A blank linux_sshtelnetport follows the general
        // remotemode: "ssh" gives 22, anything else gives 23.
        if(port!=null && !port.trim().equals("")){
            linux_sshTelnetPort = Long.parseLong(port);
        }else if(remoteMode.equals("ssh")){
            linux_sshTelnetPort = 22L;
        }else{
            linux_sshTelnetPort = 23L;
        }
        landingServerId = request.getParameter("linux_landingServer");
        Long linux_landingServerId = Long.valueOf(0);
        if(landingServerId != null && !"".equals(landingServerId)) {
            linux_landingServerId = Long.parseLong(landingServerId);
        }
        // This is a checkbox flag: present means true.
        boolean execPwdAdm = request.getParameter("aix_pwdadm") != null;
        
        boolean isSuccess=true;
        // The custom-field values gathered here are passed to the ResourceDetails and again to
        // addResouceAddnlFileContents before saving.
        HashMap udfHash =PersistenceHandler.getCustomFieldHash(request,"resourcedefaultvalue");
        String loginUser = PasstrixliteUtil.getUserName(request);
        // The common fields are set first for every type. The type blocks below may overwrite some
        // of them, such as remote mode, root account, user account and the SSH/Telnet port.
        ResourceDetails rDetails = new ResourceDetails();
        rDetails.setDomainName(domainName);
        rDetails.setResourceId(resourceId);
        rDetails.setResourceName(sysName);
        rDetails.setSshPort(sshPort);
        rDetails.setPort(winRdpPort);
        rDetails.setVNCPort(winVNCPort);
        rDetails.setVNCPassword(VNCPassword);
        rDetails.setDomainMemberRDP(domMemRDP);
        rDetails.setRestrictLocalAccRDP(restrictLocAccRDP);
        rDetails.setWebSessionRecording(webSessionRecording);
        rDetails.setGatewaySessionRecording(gatewaySessionRecording);
        rDetails.setWebSessionRecordingDup(webSessionRecordingDup);
        rDetails.setWebSessionRecordingUrlLaunch(webSessionRecordingUrlLaunch);
        rDetails.setSecondaryDCName(secDCName);
        rDetails.setAutoLogonAccountId(aLAccountId);
        rDetails.setDescription(sysDesc);
        rDetails.setPolicy(policy);
        rDetails.setResourceType(sysType);
        rDetails.setRemoteSync(remoteSync);
        rDetails.setRemoteMode(remoteMode);
        rDetails.setRootAccount(rootAccount);
        rDetails.setUserAccount(userAccount);
        rDetails.setDnsName(dnsName);
        rDetails.setDepartment(dept);
        rDetails.setLocation(location);
        rDetails.setValueHash(udfHash);
        rDetails.setIpAddress(ipAddress);
        rDetails.setLoginUser(loginUser);
        rDetails.setResourceURL(resourceURL);
        rDetails.setURLAutologin(autologin);
        rDetails.setMssqlProps(mssqlProps);
        rDetails.setCRd(cRd);
        rDetails.setExecPwdAdm(execPwdAdm);
        // Each block compares the uppercase sync type with a different literal, so at most one of
        // these blocks runs. For HP ProCurve, NetScreen, HP iLO, Linux and ESXi, the
        // landing-server link is set or removed before the update.
        if(syncType!=null && (syncType.toUpperCase().equals("HPPROCURVE")))
        {
            rDetails.setHpswitchmode(hpswitchmode);
            rDetails.setSSHTelnetPort(hpswitch_sshTelnetPort);
            rDetails.setHpmanageracc(hpmanageracc);
            rDetails.setHpmanagermode(hpmanagermode);
            rDetails.setHpenableprompt(hpenableprompt);
            rDetails.setHpconfigprompt(hpconfigprompt);
            rDetails.setHpstartup(hpstartup);
            if(hpswitch_landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId,Long.valueOf(hpswitch_landingServerId), userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }
        }
        if(syncType!=null && (syncType.toUpperCase().equals("NETSCREEN")))
        {
            rDetails.setNSswitchmode(nsswitchmode);
            rDetails.setSSHTelnetPort(nsswitch_sshTelnetPort);
            rDetails.setNSmanageracc(nsmanageracc);
            rDetails.setNSmanagermode(nsmanagermode);
            rDetails.setNSenableprompt(nsenableprompt);
            if(nsswitch_landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId,Long.valueOf(nsswitch_landingServerId), userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }
        }
        if(syncType!=null && (syncType.toUpperCase().equals("MYSQL")))
        {
            rDetails.setMysqlAccount(mysql_accounts);
            rDetails.setMysqlConnection(mysql_connection_mode);
            rDetails.setMysqlPort(mysql_port);
        }
        if(syncType!=null && (syncType.toUpperCase().equals("POSTGRESQL")))
        {
            rDetails.setPostgresqlAccount(pgsql_accounts);
            rDetails.setPostgresqlConnection(pgsql_connection_mode);
            rDetails.setPostgresqlPort(pgsql_port);
        }
        if(syncType!=null && (syncType.toUpperCase().equals("SYBASE")))
        {
            rDetails.setSyBaseAccount(sybase_accounts);
            rDetails.setSyBaseConnection(sybase_connection_mode);
            rDetails.setSyBasePort(sybase_port);
        }
        if(syncType!=null && (syncType.toUpperCase().equals("ORACLE")))
        {
            rDetails.setOracleAccount(oracle_accounts);
            rDetails.setOracleConnection(oracle_connection_mode);
            rDetails.setOraclePort(oracle_port);
            rDetails.setOracleSid(oracle_sid);
        }
        if(syncType!=null && (syncType.toUpperCase().equals("AWSIAM")))
        {
            rDetails.setAWSAccessKey(aws_accesskeyId);
            rDetails.setAWSSecretKey(aws_secretkeyId);
        }
        // GAPPS reads its own admin account and replaces whatever root account was set earlier.
        if("GAPPS".equals(sysType1))
        {
            rootAccount=request.getParameter("gapps_admin_account");
            rDetails.setRootAccount(rootAccount);
            rDetails.setGAPPSAccessKey(aws_accesskeyId);
        }
        if(syncType!=null && (syncType.toUpperCase().equals("ORACLEID")))
        {
            rDetails.setLdapAccount(ldap_accounts);
            rDetails.setLdapConnection(ldap_connection_mode);
            rDetails.setLdapPort(ldapPort);
            rDetails.setLdapType(ldapType);
        }
        // HP iLO replaces the general remote mode with hpilo_remotemode and uses its own port,
        // prompt and admin account.
        if(syncType!=null && (syncType.toUpperCase().equals("HPILO")))
        {
            rDetails.setSSHTelnetPort(hpiloPort);
            rDetails.setUserPrompt(hpiloUserPrompt);
            rDetails.setRemoteMode(hpiloRemoteMode);
            rDetails.setAdminAccount(hpiloAdminAccount);
            if(hpilo_landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId,Long.valueOf(hpilo_landingServerId), userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }            
        }
        // The Linux block stores the port derived from linux_sshtelnetport or remotemode. It
        // passes linux_landingServerId, already a Long, directly.
        if(syncType!=null && (syncType.toUpperCase().equals("LINUX")))
        {
            rDetails.setSSHTelnetPort(linux_sshTelnetPort);
            rDetails.setAuthType(authType);
            rDetails.setElevationType(elevationType);
            rDetails.setUserPrompt(linux_userPrompt);
            rDetails.setRootUserPrompt(linux_rootUserPrompt);
            if(linux_landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId, linux_landingServerId, userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }            
        }
        
        // ESXi replaces the remote mode, user account and root account set in the common section
        // with its own esxi_ parameters.
        if(syncType!=null && (syncType.toUpperCase().equals("ESXI")))
        {
            rDetails.setRemoteMode(esxiRemoteMode);
            rDetails.setSSHTelnetPort(esxi_sshTelnetPort);
            rDetails.setUserPrompt(esxiUserPrompt);
            rDetails.setUserAccount(esxiNormalAccount);
            rDetails.setAuthType(esxiAuthType);
            rDetails.setElevationType(esxiElevationType);
            rDetails.setRootAccount(esxiRootAccount);
            rDetails.setRootUserPrompt(esxiRootUserPrompt);
            if(esxi_landingServerId != 0) {
                LandingServerUtils.associateResources(resourceId,Long.valueOf(esxi_landingServerId), userId);
            } else {
                LandingServerUtils.dissociateResources(resourceId);
            }
        }
        
        // The stored OS type is read before updateResource runs, so it reflects the resource as it
        // was before this edit. It is compared as a string with the submitted SysType.
        String oldOsType = PersistenceHandler.getOSType(resourceId);
        Long oldOsId = PersistenceHandler.getOsId(oldOsType);
        String oldSyncType = ResourceUtils.getSyncType(oldOsId);

        if(!oldOsType.equals(sysType))
        {
            // Removing related defaultDB from Ptrx_AccDefaultDatabase when resource type changes
            // Adding empty defaultdb entries to Ptrx_AccDefaultDatabase when the new resource type supports a default database
            if(SQLPasswordUtil.isdefDballowed(oldSyncType))
            {
                // This removes every default-database row whose ACCOUNTID is among the resource's
                // accounts, using an IN criteria built from the account-id list.
                ArrayList al = PersistenceHandler.getAccountId(resourceId.longValue());
                Criteria crit =new Criteria(new Column("Ptrx_AccDefaultDatabase","ACCOUNTID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(al.toArray()), com.adventnet.ds.query.QueryConstants.IN);
                PersistenceHandler.delete(crit);
            }
            if(SQLPasswordUtil.isdefDballowed(syncType))
            {
                ArrayList al = PersistenceHandler.getAccountId(resourceId.longValue());
                String defDB = "";
                DataObject dobj = PersistenceHandler.getNewDO();
                for(int i = 0; i < al.size(); i++)
                {
                    // Only accounts for which getDefaultDatabaseName returns null get a new row
                    // with an empty DEFAULTDATABASE. Accounts that already have a name are left
                    // alone.
                    defDB = SQLPasswordUtil.getDefaultDatabaseName((Long) al.get(i));
                    if(defDB == null)
                    {
                        Row newDefaultDB = new Row("Ptrx_AccDefaultDatabase");
                        newDefaultDB.set("ACCOUNTID", al.get(i));
                        newDefaultDB.set("DEFAULTDATABASE", "");
                        dobj.addRow(newDefaultDB);
                    }
                }
                // All new rows are collected in one DataObject and written with a single update
                // call.
                PersistenceHandler.update(dobj);
            }
        }

        // Additional file-type custom-field contents from the request are merged in. The returned
        // object replaces rDetails before saving.
        rDetails = UserDefinedFields.addResouceAddnlFileContents(rDetails, request, udfHash);
        // Only this result decides which message is sent. Landing-server and default-database
        // changes made above are already in place whichever way it goes.
        isSuccess=PersistenceHandler.updateResource(rDetails);
        String url;

        if(isSuccess){
            // The id is looked up again by the submitted name rather than taken from RESOURCEID.
            // It is then mapped to the chosen gateway, which is 0 when no appGatewayId was sent.
            Long reourceIdtemp =PersistenceHandler.getResourceId(sysName, null);
            AppGatewayMappingUtils.bulkMapResourceToGateway(Long.valueOf(appGatewayId), reourceIdtemp);
            url = WebViewAPI.getRootViewURL(request)+"&RESOURCEEDITED="+sysName;
            // The success message is localized and includes the resource name.
            WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.EditResource.Resource__sysName_modified_successfuly", sysName), null);
        }
        else
        {
            // On failure, no gateway mapping is made and a localized error naming the resource is
            // sent.
            WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.EditResource.Resource__sysName_cannot_be", sysName), null);
        }
    }

}
