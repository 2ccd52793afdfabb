/*
 * Serializable bean that carries one resource's values between the screens and persistence; Lombok
 * generates a public getter and setter for every field, and nothing here checks or derives a
 * value. The Boolean flags start as false and landingServer as 0, so their getters return null
 * only after a setter stores null; every other field stays null until set.
 */
package com.adventnet.passtrix.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import lombok.Getter;
import lombok.Setter;

/**
 * What the add, edit and remote reset screens know of one resource: its own columns, its type,
 * and the remote password reset settings of each kind of resource (ports, accounts, prompts,
 * connection modes). PersistenceHandler writes it; ResourceUtils.getResourceDetails reads it.
 */
@Getter
@Setter
public class ResourceDetails implements Serializable {

    /**
     * Fixed so that instances serialized before a field change still deserialize; changing it
     * makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Not set by the long constructor; only setResourceId fills it.
     */
    private Long resourceId;
    private String domainName;
    private String resourceName;
    private String dnsName;
    private String description;
    private String policy;
    /**
     * The long constructor stores the policy name only; policyId comes through its setter.
     */
    private Long policyId;
    private String department;
    private String location;
    private String resourceType;
    private String resourceSyncType;
    private String icon;
    private String groupName;
    private String resourceURL;
    private Boolean URLAutologin = false;
    /**
     * Raw maps: their key and value types are whatever callers put in, so readers must cast.
     */
    private HashMap resourceHash;
    private HashMap resAddnlFileHash;
    private HashMap accAddnlFileHash;
    private HashMap valueHash;

    /** Who adds or edits the resource, and from where (for the audit). */
    private String loginUser;
    private String ipAddress;

    /** Remote password reset: the accounts, prompts and mode. */
    private String remoteSync;
    private String remoteMode;
    private String authType;
    private String userAccount;
    private String rootAccount;
    private String adminAccount;
    private String remoteResetAccount;
    private String userPrompt;
    private String rootUserPrompt;
    /**
     * Arrays, maps and Properties are kept as the objects passed in, not copied, so later changes
     * made by the caller show through.
     */
    private String[] defaultDb;
    private String elevationType;
    private Boolean removeEnter = false;
    private Boolean execPwdAdm = false;
    private Boolean isLinuxAccount = false;
    private Boolean isFromSameResource = false;
    private Object cRd;
    private HashMap userAccVsCLOptions;
    private HashMap localAccountResetMap;

    /** Ports and the landing server the reset goes through. */
    private Long sshPort;
    private Long port;
    private Long SSHTelnetPort;
    /**
     * The long constructor also turns a null landing server into 0.
     */
    private Long landingServer = 0L;
    private Long VNCPort;
    /**
     * No field is transient, so the key, password and secret fields are serialized with the rest.
     */
    private String VNCPassword;

    /** Windows and Windows domain. */
    private String secondaryDCName;
    private Boolean domainMemberRDP = false;
    private Boolean restrictLocalAccRDP = false;
    private Long autoLogonAccountId;
    private Long autoLogonResId;
    private String autoLogonAccName;
    private Long trustedResourceId;
    private String remoteTrustedAccountName;

    /** Databases. */
    private Properties mssqlProps;
    private String oracleSid;
    /**
     * Ports in these groups are strings, unlike sshPort, port, SSHTelnetPort and VNCPort, which
     * are Long.
     */
    private String oraclePort;
    private String oracleConnection;
    private String oracleAccount;
    private String[] oracleDN;
    private String mysqlPort;
    private String mysqlConnection;
    private String mysqlAccount;
    private String postgresqlPort;
    private String postgresqlConnection;
    private String postgresqlAccount;
    private String syBasePort;
    private String syBaseConnection;
    private String syBaseAccount;

    /** Directories, application servers and network devices. */
    private String ldapType;
    private String ldapPort;
    private String ldapConnection;
    private String ldapAccount;
    private String weblogicPort;
    private String weblogicConnMode;
    private String weblogicAccount;
    private String hpswitchmode;
    private String hpstartup;
    private String hpmanagermode;
    private String hpmanageracc;
    private String hpenableprompt;
    private String hpconfigprompt;
    private String NSswitchmode;
    private String NSmanagermode;
    private String NSmanageracc;
    private String NSenableprompt;

    /** Cloud services and SAP. */
    private String AWSAccessKey;
    private String AWSSecretKey;
    private String GAPPSAccessKey;
    /**
     * tenantId is the only cloud setting the long constructor takes; the others come through
     * setters.
     */
    private String tenantId;
    private String clientId;
    private String clientSecret;
    private String azureAppId;
    private String azureAppClientId;
    private String sapSystemId;
    private String sapClientId;
    private String sapSystemNumber;

    /** Session recording of the resource's web and gateway sessions. */
    private Boolean webSessionRecording = false;
    private Boolean gatewaySessionRecording = false;
    private Boolean webSessionRecordingDup = false;
    private Boolean webSessionRecordingUrlLaunch = false;

    /**
     * Leaves every field at its declared default, for callers that fill the object through
     * setters.
     */
    public ResourceDetails() {
    }

    /**
     * The resource's own values as the add screens pass them; the remote reset settings in
     * between are set here or later through the setters.
     */
    public ResourceDetails(String domainName, String resourceName, String dnsName, String description, String policy,
            String department, String location, String resourceType, String icon, String groupName,
            String remoteSync, String remoteMode, String userAccount, String rootAccount, String userPrompt,
            String loginUser, String ipAddress,
            String rootUserPrompt, String authType, String adminAccount, String[] defaultDb, Long sshPort, Long port,
            HashMap resourceHash, String resourceURL, Boolean URLAutologin,
            Long landingServer, String secondaryDCName, String tenantId, String elevationType) {
        // Each argument is stored as given; resourceId, policyId and the settings not listed stay
        // at their defaults.
        this.domainName = domainName;
        this.resourceName = resourceName;
        this.dnsName = dnsName;
        this.description = description;
        this.policy = policy;
        this.department = department;
        this.location = location;
        this.resourceType = resourceType;
        this.icon = icon;
        this.groupName = groupName;
        this.remoteSync = remoteSync;
        this.remoteMode = remoteMode;
        this.userAccount = userAccount;
        this.rootAccount = rootAccount;
        this.userPrompt = userPrompt;
        this.loginUser = loginUser;
        this.ipAddress = ipAddress;
        this.rootUserPrompt = rootUserPrompt;
        this.authType = authType;
        this.adminAccount = adminAccount;
        this.defaultDb = defaultDb;
        this.sshPort = sshPort;
        this.port = port;
        this.resourceHash = resourceHash;
        this.resourceURL = resourceURL;
        // A null URLAutologin or landingServer becomes false or 0, keeping the declared defaults
        // of those fields.
        this.URLAutologin = URLAutologin != null ? URLAutologin : Boolean.FALSE;
        this.landingServer = landingServer != null ? landingServer : 0L;
        this.secondaryDCName = secondaryDCName;
        this.tenantId = tenantId;
        this.elevationType = elevationType;
    }
}
