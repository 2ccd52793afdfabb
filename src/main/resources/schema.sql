-- Schema and first data of the Security server, for PostgreSQL.
--
-- Every table and column below is one the Java code names: in query objects (new Table,
-- Table.getTable, new Column, Column.getColumn, Join column lists, SortColumn, UpdateQuery
-- columns), in rows (new Row, getRow(s), getFirstRow, getFirstValue, row.get/set of a row whose
-- table is known) and in the table and column names of its SQL text. Names are unquoted, so
-- PostgreSQL folds them to lower case, the names the persistence layer uses; the few that are
-- reserved words are written quoted in lower case. Types follow what the code writes and reads:
-- Long -> BIGINT, Integer -> INTEGER, Boolean -> BOOLEAN, String -> TEXT, Timestamp -> TIMESTAMP,
-- byte[] -> BYTEA; times passed as long milliseconds are BIGINT. An id the code reads back after
-- adding a row is a BIGSERIAL primary key. Foreign keys stand only where a delete of the code
-- removes the parent rows alone and relies on ON DELETE CASCADE for the rest.
--
-- Every statement can run again: CREATE TABLE IF NOT EXISTS, and inserts that skip rows that
-- are already there.

-- Ptrx_AccessControl
CREATE TABLE IF NOT EXISTS ptrx_accesscontrol (
    accesscontrol_id BIGSERIAL PRIMARY KEY,
    auto_approve BOOLEAN,
    auto_checkin TEXT,
    checkin_time BIGINT,
    checkout_timeout BIGINT,
    dual_approval BOOLEAN,
    grace_time BIGINT,
    helpdesk_approval BOOLEAN,
    helpdesk_approval_sdp BOOLEAN,
    inactive_status_code TEXT,
    is_allday_autoapproved BOOLEAN,
    is_ephemeral BOOLEAN,
    is_gracetime BOOLEAN,
    is_reason BOOLEAN,
    is_remind BOOLEAN,
    reminder_minutes BIGINT,
    request_timeout BIGINT,
    reset_allowed BOOLEAN,
    status BOOLEAN
);

-- Ptrx_CRViewCreated
CREATE TABLE IF NOT EXISTS ptrx_crviewcreated (
    crviewid BIGSERIAL PRIMARY KEY,
    crcriteria TEXT,
    crdatetype TEXT,
    createdby TEXT,
    crreportname TEXT,
    crviewname TEXT,
    description TEXT,
    iscrsaved BOOLEAN,
    privacy INTEGER,
    queryid BIGINT,
    reporttype BIGINT,
    submodule_id BIGINT,
    viewid BIGINT
);

-- Ptrx_ResourceGroup
CREATE TABLE IF NOT EXISTS ptrx_resourcegroup (
    groupid BIGSERIAL PRIMARY KEY,
    aname TEXT,
    criteriaid BIGINT,
    discoveryid BIGINT,
    exportid BIGINT,
    firstname TEXT,
    gdesc TEXT,
    global_parent_id BIGINT,
    gname TEXT,
    groupdesc TEXT,
    groupname TEXT,
    grouporigintype INTEGER,
    grouptype BIGINT,
    lastname TEXT,
    login_id BIGINT,
    no_of_global_parents BIGINT,
    no_of_parents BIGINT,
    parent_id BIGINT,
    passwdruleid BIGINT,
    rotationid BIGINT,
    timestamp TIMESTAMP,
    userid BIGINT,
    user_id BIGINT
);

-- Ptrx_UserFolders
CREATE TABLE IF NOT EXISTS ptrx_userfolders (
    id BIGSERIAL PRIMARY KEY,
    name TEXT,
    userid BIGINT
);

-- Schedule
CREATE TABLE IF NOT EXISTS schedule (
    schedule_id BIGSERIAL PRIMARY KEY,
    schedule_name TEXT
);

-- AaaAccAdminProfile
CREATE TABLE IF NOT EXISTS aaaaccadminprofile (
    accountprofile_id BIGSERIAL PRIMARY KEY,
    name TEXT
);

-- AaaAccBadLoginStatus
CREATE TABLE IF NOT EXISTS aaaaccbadloginstatus (
    account_id BIGINT
);

-- AaaAccHttpSession
CREATE TABLE IF NOT EXISTS aaaacchttpsession (
    session_id BIGINT,
    sso_id TEXT
);

-- AaaAccount
CREATE TABLE IF NOT EXISTS aaaaccount (
    account_id BIGSERIAL PRIMARY KEY,
    accountprofile_id BIGINT,
    createdtime BIGINT,
    login_id BIGINT,
    service_id BIGINT
);

-- AaaAccountStatus
CREATE TABLE IF NOT EXISTS aaaaccountstatus (
    account_id BIGINT NOT NULL,
    PRIMARY KEY (account_id)
);

-- AaaAccOwnerProfile
CREATE TABLE IF NOT EXISTS aaaaccownerprofile (
    account_id BIGINT,
    allowed_subaccount INTEGER
);

-- AaaAccPassword
CREATE TABLE IF NOT EXISTS aaaaccpassword (
    account_id BIGINT NOT NULL,
    password_id BIGINT NOT NULL,
    PRIMARY KEY (account_id, password_id)
);

-- AaaAccSession
CREATE TABLE IF NOT EXISTS aaaaccsession (
    session_id BIGSERIAL PRIMARY KEY,
    account_id BIGINT,
    application_host TEXT,
    application_server TEXT,
    authenticator TEXT,
    closetime BIGINT,
    opentime BIGINT,
    status TEXT,
    user_host TEXT,
    user_host_name TEXT
);

-- AaaAuthorizedRole
CREATE TABLE IF NOT EXISTS aaaauthorizedrole (
    account_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (account_id, role_id)
);

-- AaaContactInfo
CREATE TABLE IF NOT EXISTS aaacontactinfo (
    contactinfo_id BIGSERIAL PRIMARY KEY,
    emailid TEXT,
    landline TEXT,
    mobile TEXT
);

-- AaaGenderHonorific
CREATE TABLE IF NOT EXISTS aaagenderhonorific (
    gh_id BIGINT,
    honorific TEXT
);

-- AaaImpliedRole
CREATE TABLE IF NOT EXISTS aaaimpliedrole (
    role_id BIGINT NOT NULL,
    impliedrole_id BIGINT NOT NULL,
    PRIMARY KEY (role_id, impliedrole_id)
);

-- aaaldapadapter
CREATE TABLE IF NOT EXISTS aaaldapadapter (
    ldap_id BIGSERIAL PRIMARY KEY,
    accountid BIGINT,
    dept_attribute TEXT,
    dn_attribute TEXT,
    domain_name TEXT,
    first_name TEXT,
    groupname TEXT,
    initial_context_factory TEXT,
    last_name TEXT,
    ldaptype BIGINT,
    location_attribute TEXT,
    login_attribute TEXT,
    mail_attribute TEXT,
    mobno_attribute TEXT,
    prefix TEXT,
    provider_url TEXT,
    resourceid BIGINT,
    search_filter TEXT,
    search_sub_context TEXT,
    secondary_provider_url TEXT,
    security_authentication TEXT,
    security_credential TEXT,
    security_principal TEXT,
    telno_attribute TEXT
);

-- AaaLogin
CREATE TABLE IF NOT EXISTS aaalogin (
    login_id BIGSERIAL PRIMARY KEY,
    user_id BIGINT,
    domainname TEXT,
    name TEXT
);

-- AaaPamModule
CREATE TABLE IF NOT EXISTS aaapammodule (
    name TEXT
);

-- AaaPassword
CREATE TABLE IF NOT EXISTS aaapassword (
    password_id BIGSERIAL PRIMARY KEY,
    algorithm TEXT,
    createdtime BIGINT,
    passwdprofile_id BIGINT,
    passwdrule_id BIGINT,
    password TEXT,
    salt TEXT
);

-- AaaPasswordHint
CREATE TABLE IF NOT EXISTS aaapasswordhint (
    password_id BIGINT
);

-- AaaPasswordProfile
CREATE TABLE IF NOT EXISTS aaapasswordprofile (
    passwdprofile_id BIGSERIAL PRIMARY KEY,
    name TEXT
);

-- AaaPasswordRule
CREATE TABLE IF NOT EXISTS aaapasswordrule (
    passwdrule_id BIGSERIAL PRIMARY KEY,
    description TEXT,
    exp_after INTEGER,
    max_length INTEGER,
    min_length INTEGER,
    name TEXT,
    numof_splchar TEXT,
    req_mixedcase TEXT
);

-- AaaPasswordStatus
CREATE TABLE IF NOT EXISTS aaapasswordstatus (
    password_id BIGINT NOT NULL,
    updatedtime TIMESTAMP,
    PRIMARY KEY (password_id)
);

-- AaaRole
CREATE TABLE IF NOT EXISTS aaarole (
    role_id BIGSERIAL PRIMARY KEY,
    description TEXT,
    name TEXT,
    service_id BIGINT
);

-- AaaService
CREATE TABLE IF NOT EXISTS aaaservice (
    service_id BIGSERIAL PRIMARY KEY,
    name TEXT
);

-- AaaServicePasswordRule
CREATE TABLE IF NOT EXISTS aaaservicepasswordrule (
    passwdrule_id BIGINT,
    service_id BIGINT
);

-- AaaUser
CREATE TABLE IF NOT EXISTS aaauser (
    user_id BIGSERIAL PRIMARY KEY,
    createdtime BIGINT,
    description TEXT,
    first_name TEXT,
    last_name TEXT,
    middle_name TEXT
);

-- AaaUserContactInfo
CREATE TABLE IF NOT EXISTS aaausercontactinfo (
    user_id BIGINT NOT NULL,
    contactinfo_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, contactinfo_id)
);

-- AaaUserProfile
CREATE TABLE IF NOT EXISTS aaauserprofile (
    user_id BIGINT NOT NULL,
    country_code TEXT,
    gh_id BIGINT,
    language_code TEXT,
    timezone TEXT,
    PRIMARY KEY (user_id)
);

-- aaauserproperty
CREATE TABLE IF NOT EXISTS aaauserproperty (
    prop_name TEXT,
    prop_value TEXT,
    user_id BIGINT
);

-- AaaUserStatus
CREATE TABLE IF NOT EXISTS aaauserstatus (
    user_id BIGINT NOT NULL,
    PRIMARY KEY (user_id)
);

-- AaaUserTwoFactorDetails
CREATE TABLE IF NOT EXISTS aaausertwofactordetails (
    enabled BOOLEAN,
    twofactorauthimpl TEXT,
    twofactorpassword TEXT,
    user_id BIGINT
);

-- ACColumnConfiguration
CREATE TABLE IF NOT EXISTS accolumnconfiguration (
    actionname TEXT,
    columnalias TEXT,
    columnindex INTEGER,
    configname BIGINT,
    cssclass TEXT,
    date_format TEXT,
    displayname TEXT,
    icon TEXT,
    isexportable BOOLEAN,
    isheadervisible BOOLEAN,
    menuid TEXT,
    properties TEXT,
    searchenabled BOOLEAN,
    sortenabled BOOLEAN,
    static_text TEXT,
    transformer TEXT,
    trim_msg_link TEXT,
    visible BOOLEAN
);

-- ACColumnConfigurationList
CREATE TABLE IF NOT EXISTS accolumnconfigurationlist (
    name TEXT,
    name_no BIGINT
);

-- ACFilterConfigList
CREATE TABLE IF NOT EXISTS acfilterconfiglist (
    id BIGINT
);

-- ACSQLString
CREATE TABLE IF NOT EXISTS acsqlstring (
    queryid BIGINT,
    sql TEXT
);

-- ACTableColumns
CREATE TABLE IF NOT EXISTS actablecolumns (
    columnalias TEXT,
    columnindex INTEGER,
    displayname TEXT,
    viewname BIGINT,
    visible TEXT
);

-- ACTableViewConfig
CREATE TABLE IF NOT EXISTS actableviewconfig (
    columnconfiglist BIGINT,
    cvname TEXT,
    empty_table_message TEXT,
    enablerowhover BOOLEAN,
    enablerowselection TEXT,
    name BIGINT,
    navigationconfig BIGINT,
    pagelength INTEGER,
    queryid BIGINT,
    rendermenu BOOLEAN,
    sortcolumn TEXT,
    sortorder TEXT
);

-- ActiveDirectoryInfo
CREATE TABLE IF NOT EXISTS activedirectoryinfo (
    ad_id BIGSERIAL PRIMARY KEY,
    defaultdomain TEXT,
    isssl BOOLEAN,
    password TEXT,
    secondaryservername TEXT,
    servername TEXT,
    username TEXT
);

-- ADSProductDetails
CREATE TABLE IF NOT EXISTS adsproductdetails (
    host TEXT,
    is_integrated BOOLEAN,
    is_remotely_hosted BOOLEAN,
    port BIGINT,
    product_id BIGINT,
    protocol TEXT,
    username TEXT
);

-- ADSProducts
CREATE TABLE IF NOT EXISTS adsproducts (
    product_id BIGINT,
    product_name TEXT,
    tag_name TEXT
);

-- AMP_ACCOUNT_COMMAND_GROUP_MAPPING
CREATE TABLE IF NOT EXISTS amp_account_command_group_mapping (
    account_id BIGINT,
    command_group_id BIGINT
);

-- AMP_ACCOUNT_USER_REMOTE_APP_MAPPING
CREATE TABLE IF NOT EXISTS amp_account_user_remote_app_mapping (
    account_id BIGINT,
    shared_remote_app_list_id BIGINT,
    user_id BIGINT
);

-- AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING
CREATE TABLE IF NOT EXISTS amp_account_usergroup_remote_app_mapping (
    account_id BIGINT,
    shared_remote_app_list_id BIGINT,
    user_group_id BIGINT
);

-- amp_commands_group
CREATE TABLE IF NOT EXISTS amp_commands_group (
    command_group_id BIGINT,
    command_group_name TEXT
);

-- AMP_COMMANDS_GROUP_MEMBERS
CREATE TABLE IF NOT EXISTS amp_commands_group_members (
    command_group_id BIGINT,
    command_id BIGINT
);

-- AMP_CONNECTION_DETAILS
CREATE TABLE IF NOT EXISTS amp_connection_details (
    connection_type_id BIGINT,
    resource_id BIGINT
);

-- Amp_GateWay
CREATE TABLE IF NOT EXISTS amp_gateway (
    data TEXT,
    gateway_attribute TEXT
);

-- AMP_REMOTE_APPLICATIONS
CREATE TABLE IF NOT EXISTS amp_remote_applications (
    application_name TEXT,
    parameters TEXT,
    remote_name TEXT
);

-- AMP_REMOTE_APPLICATIONS_MAPPING
CREATE TABLE IF NOT EXISTS amp_remote_applications_mapping (
    resource_id BIGINT
);

-- AMP_RES_GROUP_COMMAND_GROUP_MAPPING
CREATE TABLE IF NOT EXISTS amp_res_group_command_group_mapping (
    command_group_id BIGINT,
    group_id BIGINT
);

-- AMP_RESOURCE_COMMAND_GROUP_MAPPING
CREATE TABLE IF NOT EXISTS amp_resource_command_group_mapping (
    command_group_id BIGINT,
    resource_id BIGINT
);

-- AMP_RESOURCE_USER_REMOTE_APP_MAPPING
CREATE TABLE IF NOT EXISTS amp_resource_user_remote_app_mapping (
    resource_id BIGINT,
    shared_remote_app_list_id BIGINT,
    user_id BIGINT
);

-- AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING
CREATE TABLE IF NOT EXISTS amp_resource_usergroup_remote_app_mapping (
    resource_id BIGINT,
    shared_remote_app_list_id BIGINT,
    user_group_id BIGINT
);

-- AMP_SSH_COMMANDS
CREATE TABLE IF NOT EXISTS amp_ssh_commands (
    command TEXT,
    command_id BIGINT,
    command_name TEXT,
    description TEXT
);

-- AMP_WebSessionStorageAppDetails
CREATE TABLE IF NOT EXISTS amp_websessionstorageappdetails (
    access_token TEXT,
    app_url TEXT,
    client_id TEXT,
    client_secret TEXT,
    redirect_url TEXT,
    refresh_token TEXT,
    zoho_accounts_dc TEXT
);

-- AMP_WebsiteRecordedSessionExternalStorageInfo
CREATE TABLE IF NOT EXISTS amp_websiterecordedsessionexternalstorageinfo (
    file_key TEXT
);

-- AMP_WebsiteRecordedSessionInfo
CREATE TABLE IF NOT EXISTS amp_websiterecordedsessioninfo (
    recording_id BIGSERIAL PRIMARY KEY,
    accountname TEXT,
    duration INTEGER,
    ipaddress TEXT,
    last_modified_time BIGINT,
    origin TEXT,
    resource_name TEXT,
    resource_url TEXT,
    start_time TIMESTAMP,
    username TEXT
);

-- APPGATEWAYCONFIG
CREATE TABLE IF NOT EXISTS appgatewayconfig (
    confkey TEXT,
    confvalue TEXT
);

-- AppGatewayServerDetails
CREATE TABLE IF NOT EXISTS appgatewayserverdetails (
    serverid BIGSERIAL PRIMARY KEY,
    hostname TEXT,
    servername TEXT,
    version TEXT
);

-- APPGATEWAYTASKDETAILS
CREATE TABLE IF NOT EXISTS appgatewaytaskdetails (
    taskid BIGINT,
    uitaskid BIGINT
);

-- AppGatewayTaskMetaData
CREATE TABLE IF NOT EXISTS appgatewaytaskmetadata (
    accountname TEXT,
    resourcename TEXT,
    scheduleid TEXT
);

-- backupdetails
CREATE TABLE IF NOT EXISTS backupdetails (
    backup_endtime BIGINT,
    backup_starttime BIGINT,
    backup_status INTEGER,
    backup_type INTEGER,
    backup_zipname TEXT,
    backup_zip_cleaned BOOLEAN,
    first_backup_after_ppm BOOLEAN
);

-- calendar
CREATE TABLE IF NOT EXISTS calendar (
    day_of_week INTEGER,
    first_day_of_week INTEGER,
    repeat_frequency TEXT,
    schedule_id BIGINT REFERENCES schedule (schedule_id) ON DELETE CASCADE,
    skip_frequency INTEGER,
    time_of_day BIGINT,
    date_of_month INTEGER,
    month_of_year INTEGER,
    unit_of_time TEXT,
    week INTEGER,
    year_of_decade INTEGER
);

-- CIEM_AUDIT
CREATE TABLE IF NOT EXISTS ciem_audit (
    accountname TEXT,
    entityname TEXT,
    entitytype TEXT,
    ipaddress TEXT,
    operatedby TEXT,
    operationaudittime BIGINT,
    operationtype TEXT,
    reason TEXT
);

-- CIEM_AWS_AUTH
CREATE TABLE IF NOT EXISTS ciem_aws_auth (
    access_key TEXT,
    account_id BIGINT,
    athena_workgroup TEXT,
    aws_cloud_trial TEXT,
    entities TEXT,
    home_region TEXT,
    multiselect_region TEXT,
    query_location TEXT,
    secret_key TEXT
);

-- ciem_cloud_accounts
CREATE TABLE IF NOT EXISTS ciem_cloud_accounts (
    account_name TEXT
);

-- ColumnDetails
CREATE TABLE IF NOT EXISTS columndetails (
    column_id BIGINT,
    column_name TEXT,
    data_type TEXT,
    generator_name TEXT,
    table_id BIGINT
);

-- ConfFile
CREATE TABLE IF NOT EXISTS conffile (
    fileid BIGINT,
    url TEXT
);

-- Criteria
CREATE TABLE IF NOT EXISTS criteria (
    criteriaid BIGSERIAL PRIMARY KEY
);

-- CustomViewConfiguration
CREATE TABLE IF NOT EXISTS customviewconfiguration (
    cvid BIGINT,
    cvname TEXT
);

-- DBCredentialsAudit
CREATE TABLE IF NOT EXISTS dbcredentialsaudit (
    password TEXT,
    username TEXT
);

-- DiscoveredDomains
CREATE TABLE IF NOT EXISTS discovereddomains (
    did TEXT,
    name TEXT,
    path TEXT,
    type INTEGER
);

-- Dummy_UVHValues
CREATE TABLE IF NOT EXISTS dummy_uvhvalues (
    column_name TEXT,
    fileid BIGINT,
    genvalues BIGINT,
    pattern TEXT,
    table_id BIGINT,
    table_name TEXT,
    uvhid BIGINT
);

-- Lets_IntermediateCert
CREATE TABLE IF NOT EXISTS lets_intermediatecert (
    certificate TEXT
);

-- MeApplication
CREATE TABLE IF NOT EXISTS meapplication (
    application_name TEXT
);

-- MenuItem
CREATE TABLE IF NOT EXISTS menuitem (
    menuitemid TEXT PRIMARY KEY
);

-- MSPSeqGenState
CREATE TABLE IF NOT EXISTS mspseqgenstate (
    organizationid BIGINT NOT NULL,
    seqname TEXT NOT NULL,
    currentbatchend BIGINT,
    PRIMARY KEY (organizationid, seqname)
);

-- PAM_ADMP_FEATURESLIST
CREATE TABLE IF NOT EXISTS pam_admp_featureslist (
    accesscontrol_id BIGINT,
    groupelevation TEXT
);

-- PAM_JIT_PRODUCT_MAPPING
CREATE TABLE IF NOT EXISTS pam_jit_product_mapping (
    accesscontrol_id BIGINT,
    product_name TEXT
);

-- pam_kube_secret_keys
CREATE TABLE IF NOT EXISTS pam_kube_secret_keys (
    secret_keys_id BIGINT
);

-- pam_kube_secrets
CREATE TABLE IF NOT EXISTS pam_kube_secrets (
    secret_id BIGINT
);

-- pam_kube_secrets_mapping
CREATE TABLE IF NOT EXISTS pam_kube_secrets_mapping (
    account_id BIGINT,
    kube_res_account_id BIGINT,
    kube_res_resource_id BIGINT,
    resource_id BIGINT,
    secret_id BIGINT,
    secret_keys_id BIGINT
);

-- PAM_LOCALGROUP_FEATURESLIST
CREATE TABLE IF NOT EXISTS pam_localgroup_featureslist (
    accesscontrol_id BIGINT,
    groupelevation TEXT
);

-- PAM_RCLinuxSessionTokens
CREATE TABLE IF NOT EXISTS pam_rclinuxsessiontokens (
    authtoken TEXT
);

-- PAM_RESELEVATIONACCOUNTS
CREATE TABLE IF NOT EXISTS pam_reselevationaccounts (
    accountid BIGINT,
    accounttype TEXT,
    resourceid BIGINT,
    sspelastpingtime BIGINT
);

-- PAM_RESOURCEAPPMAPPING
CREATE TABLE IF NOT EXISTS pam_resourceappmapping (
    appid BIGINT,
    resourceid BIGINT
);

-- pam_sessioneventmappings
CREATE TABLE IF NOT EXISTS pam_sessioneventmappings (
    auditid BIGINT,
    events_group_id BIGINT
);

-- pam_sessionevents
CREATE TABLE IF NOT EXISTS pam_sessionevents (
    events_group_id BIGINT,
    event_data TEXT
);

-- PAM_SSPEAccountCommandGroup
CREATE TABLE IF NOT EXISTS pam_sspeaccountcommandgroup (
    account_id BIGINT,
    command_group_id BIGINT
);

-- PAM_SSPEAccountElevationAccount
CREATE TABLE IF NOT EXISTS pam_sspeaccountelevationaccount (
    accountid_local TEXT,
    accountid_privileged TEXT
);

-- PAM_SSPEAPPLIST
CREATE TABLE IF NOT EXISTS pam_sspeapplist (
    appfilename TEXT,
    appid BIGINT,
    appname TEXT
);

-- PAM_SSPEResourceCommandGroup
CREATE TABLE IF NOT EXISTS pam_ssperesourcecommandgroup (
    command_group_id BIGINT,
    resource_id BIGINT
);

-- PAM_USERSREMOTECONNECTACCESSDETAILS
CREATE TABLE IF NOT EXISTS pam_usersremoteconnectaccessdetails (
    enabled BOOLEAN,
    user_id BIGINT
);

-- Periodic
CREATE TABLE IF NOT EXISTS periodic (
    end_date TIMESTAMP,
    schedule_id BIGINT REFERENCES schedule (schedule_id) ON DELETE CASCADE,
    start_date TIMESTAMP,
    time_period BIGINT,
    unit_of_time TEXT
);

-- PKI_AuditConfiguration
CREATE TABLE IF NOT EXISTS pki_auditconfiguration (
    audit_type TEXT,
    operation_id BIGINT
);

-- pki_auditpurgeconfig
CREATE TABLE IF NOT EXISTS pki_auditpurgeconfig (
    association_days INTEGER,
    discovery_days INTEGER,
    operation_days INTEGER,
    rotation_days INTEGER
);

-- PKI_EncryptionKeys
CREATE TABLE IF NOT EXISTS pki_encryptionkeys (
    keycontent TEXT,
    keypassphrase TEXT
);

-- PKI_EncryptionKeysBackup
CREATE TABLE IF NOT EXISTS pki_encryptionkeysbackup (
    keycontent TEXT,
    keypassphrase TEXT
);

-- PKI_KMPAgentsInfo
CREATE TABLE IF NOT EXISTS pki_kmpagentsinfo (
    password TEXT
);

-- PKI_LetsEncryptAccount
CREATE TABLE IF NOT EXISTS pki_letsencryptaccount (
    key TEXT
);

-- PKI_LetsEncryptRequests
CREATE TABLE IF NOT EXISTS pki_letsencryptrequests (
    certificate TEXT,
    csr_content TEXT,
    keystore_content TEXT,
    key_content TEXT,
    password TEXT
);

-- PKI_LetsEncryptSSLVersion
CREATE TABLE IF NOT EXISTS pki_letsencryptsslversion (
    certificate TEXT,
    csr_content TEXT,
    keystore_content TEXT,
    key_content TEXT
);

-- PKI_LinuxPathDiscoveryInfo
CREATE TABLE IF NOT EXISTS pki_linuxpathdiscoveryinfo (
    key_file TEXT,
    password TEXT
);

-- PKI_SSHKeyBackup
CREATE TABLE IF NOT EXISTS pki_sshkeybackup (
    privatekey TEXT
);

-- PKI_SSHPrivPubKeys
CREATE TABLE IF NOT EXISTS pki_sshprivpubkeys (
    privatekey TEXT,
    privatekeyid BIGINT,
    privkeypassword TEXT,
    publickey TEXT
);

-- PKI_SSLCertificateDetails
CREATE TABLE IF NOT EXISTS pki_sslcertificatedetails (
    current_certificate TEXT,
    days_to_expiry TEXT,
    expiry_date BIGINT,
    keystore_content TEXT,
    keystore_pass TEXT,
    key_strength TEXT,
    sans TEXT,
    ssl_resourceid BIGINT
);

-- PKI_SSLCertVersion
CREATE TABLE IF NOT EXISTS pki_sslcertversion (
    certificate TEXT,
    keystore_content TEXT,
    keystore_pass TEXT
);

-- PKI_SSLCoreCertData
CREATE TABLE IF NOT EXISTS pki_sslcorecertdata (
    login_id BIGINT,
    ssl_resourceid BIGINT
);

-- PKI_SSLIntermediateCert
CREATE TABLE IF NOT EXISTS pki_sslintermediatecert (
    certificate TEXT
);

-- PKI_SSLIssuerDetails
CREATE TABLE IF NOT EXISTS pki_sslissuerdetails (
    issuer_name BOOLEAN,
    ssl_resourceid BIGINT
);

-- PKI_SSLNewCertRequest
CREATE TABLE IF NOT EXISTS pki_sslnewcertrequest (
    csr_content TEXT
);

-- PKI_SSLResourceGroup
CREATE TABLE IF NOT EXISTS pki_sslresourcegroup (
    email TEXT,
    group_id BIGINT,
    selectqueryid BIGINT
);

-- PKI_UnManagedCertificates
CREATE TABLE IF NOT EXISTS pki_unmanagedcertificates (
    certificate TEXT
);

-- PKI_WHOISDATA
CREATE TABLE IF NOT EXISTS pki_whoisdata (
    commonname TEXT,
    sslresourceid BIGINT
);

-- PKI_WindowsFSDiscoveryInfo
CREATE TABLE IF NOT EXISTS pki_windowsfsdiscoveryinfo (
    password TEXT
);

-- PKIAudit
CREATE TABLE IF NOT EXISTS pkiaudit (
    operationaudittime BIGINT,
    operationtype TEXT,
    operation_id BIGINT,
    reason TEXT,
    session_id BIGINT,
    username TEXT
);

-- PKIDeploymentInfo
CREATE TABLE IF NOT EXISTS pkideploymentinfo (
    password TEXT
);

-- PKIGeneratedCert
CREATE TABLE IF NOT EXISTS pkigeneratedcert (
    gen_certificate TEXT,
    keystore_content TEXT,
    keystore_pass TEXT
);

-- PKIKeysGroup
CREATE TABLE IF NOT EXISTS pkikeysgroup (
    selectqueryid BIGINT
);

-- PKIResourceCredentials
CREATE TABLE IF NOT EXISTS pkiresourcecredentials (
    password TEXT
);

-- PKITerminalAudit
CREATE TABLE IF NOT EXISTS pkiterminalaudit (
    device_response TEXT
);

-- PMP_ME_AGENT_INFO
CREATE TABLE IF NOT EXISTS pmp_me_agent_info (
    me_agent_id BIGSERIAL PRIMARY KEY,
    agent_id BIGINT,
    authtoken TEXT
);

-- ptrx_aaacontactinfo
CREATE TABLE IF NOT EXISTS ptrx_aaacontactinfo (
    extension TEXT,
    landline TEXT,
    landline_countrycode TEXT,
    mobile TEXT,
    mobile_countrycode TEXT,
    primarycontact TEXT,
    secondaryemailid TEXT,
    userid BIGINT
);

-- ptrx_aaaradiusconfig
CREATE TABLE IF NOT EXISTS ptrx_aaaradiusconfig (
    retries BIGINT,
    server_name TEXT,
    server_port INTEGER,
    server_protocol TEXT,
    server_secret TEXT
);

-- Ptrx_AccAddFileColumn
CREATE TABLE IF NOT EXISTS ptrx_accaddfilecolumn (
    acccolumnname TEXT,
    accfilevalue TEXT,
    accountid BIGINT
);

-- Ptrx_AccDefaultDatabase
CREATE TABLE IF NOT EXISTS ptrx_accdefaultdatabase (
    accountid BIGINT,
    defaultdatabase TEXT
);

-- Ptrx_AccessControlAdmin
CREATE TABLE IF NOT EXISTS ptrx_accesscontroladmin (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    user_id BIGINT
);

-- Ptrx_AccessControlAdminGroup
CREATE TABLE IF NOT EXISTS ptrx_accesscontroladmingroup (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    usergroupid BIGINT
);

-- Ptrx_AccessControlAutoApproval
CREATE TABLE IF NOT EXISTS ptrx_accesscontrolautoapproval (
    autoapproval_id BIGSERIAL PRIMARY KEY,
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    autoapproval_day INTEGER,
    from_hrs INTEGER,
    from_mins INTEGER,
    to_hrs INTEGER,
    to_mins INTEGER
);

-- Ptrx_AccessControlGroups
CREATE TABLE IF NOT EXISTS ptrx_accesscontrolgroups (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    usergroupid BIGINT
);

-- Ptrx_AccessControlMapping
CREATE TABLE IF NOT EXISTS ptrx_accesscontrolmapping (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    accountid BIGINT,
    config_type BIGINT
);

-- Ptrx_AccessControlTask
CREATE TABLE IF NOT EXISTS ptrx_accesscontroltask (
    instance_id BIGINT,
    isrequestvoid BOOLEAN,
    passwdid BIGINT,
    user_id BIGINT
);

-- Ptrx_AccesscontrolTemplate
CREATE TABLE IF NOT EXISTS ptrx_accesscontroltemplate (
    message TEXT,
    templateconstantid BIGINT,
    templatedesc TEXT,
    templatename TEXT
);

-- Ptrx_AccessControlUsers
CREATE TABLE IF NOT EXISTS ptrx_accesscontrolusers (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    is_usergroup BOOLEAN,
    user_id BIGINT
);

-- Ptrx_AccessedTime
CREATE TABLE IF NOT EXISTS ptrx_accessedtime (
    accessid BIGINT,
    accountid BIGINT,
    timestamp TIMESTAMP,
    userid BIGINT
);

-- PTRX_AccessPolicy
CREATE TABLE IF NOT EXISTS ptrx_accesspolicy (
    policy_desc TEXT,
    policy_id BIGINT,
    policy_name TEXT,
    policy_status INTEGER
);

-- Ptrx_AccessPolicy_ResourceGroup_Mapping
CREATE TABLE IF NOT EXISTS ptrx_accesspolicy_resourcegroup_mapping (
    groupid BIGINT,
    policy_id BIGINT
);

-- Ptrx_AccessPolicyMapping
CREATE TABLE IF NOT EXISTS ptrx_accesspolicymapping (
    accountid BIGINT,
    policy_id BIGINT
);

-- Ptrx_Account
CREATE TABLE IF NOT EXISTS ptrx_account (
    accountid BIGSERIAL PRIMARY KEY,
    appicationport BIGINT,
    column_char1 TEXT,
    column_char2 TEXT,
    column_char3 TEXT,
    column_char4 TEXT,
    column_char5 TEXT,
    column_char6 TEXT,
    column_char7 TEXT,
    column_char8 TEXT,
    column_char9 TEXT,
    column_date1 TIMESTAMP,
    column_date2 TIMESTAMP,
    column_date3 TIMESTAMP,
    column_date4 TIMESTAMP,
    column_file1 TEXT,
    column_file2 TEXT,
    column_file3 TEXT,
    column_file4 TEXT,
    column_long1 BIGINT,
    column_long2 BIGINT,
    column_long3 BIGINT,
    column_long4 BIGINT,
    column_schar1 TEXT,
    column_schar2 TEXT,
    column_schar3 TEXT,
    complianticon TEXT,
    compliantreason TEXT,
    compliantstatus TEXT,
    description TEXT,
    domainname TEXT,
    expirystatus TEXT,
    https_gateway_recording BOOLEAN,
    lastsyncsuccesstime TIMESTAMP,
    lastsyncupdatedtime TIMESTAMP,
    loginname TEXT,
    monitorstatus TEXT,
    passwdid BIGINT,
    passwdruleid BIGINT,
    passwrdfailcount INTEGER,
    passwrdsyncstatus TEXT,
    recordclisession BOOLEAN,
    recordrdpsession BOOLEAN,
    resetapppool BOOLEAN,
    resetiiswebconf BOOLEAN,
    resetlocalservice BOOLEAN,
    resetschtask BOOLEAN,
    resetservice BOOLEAN,
    resourceid BIGINT,
    restartapppool BOOLEAN,
    restartservice BOOLEAN,
    secretid TEXT,
    timestamp TIMESTAMP,
    web_session_recording BOOLEAN
);

-- Ptrx_AccountAccessControl
CREATE TABLE IF NOT EXISTS ptrx_accountaccesscontrol (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    accountid BIGINT
);

-- Ptrx_AccountActivities
CREATE TABLE IF NOT EXISTS ptrx_accountactivities (
    accessedtime BIGINT
);

-- Ptrx_AccountCustomAttribute
CREATE TABLE IF NOT EXISTS ptrx_accountcustomattribute (
    columnname TEXT,
    labelname TEXT
);

-- Ptrx_AccountProperties
CREATE TABLE IF NOT EXISTS ptrx_accountproperties (
    accountid BIGINT,
    isresetallowed BOOLEAN
);

-- Ptrx_AccountResGroup
CREATE TABLE IF NOT EXISTS ptrx_accountresgroup (
    accountid BIGINT,
    groupid BIGINT
);

-- Ptrx_AccountUser
CREATE TABLE IF NOT EXISTS ptrx_accountuser (
    accesstype TEXT,
    accountid BIGINT,
    shareduserid BIGINT,
    userid BIGINT
);

-- Ptrx_AccountUserGroup
CREATE TABLE IF NOT EXISTS ptrx_accountusergroup (
    accesstype TEXT,
    accountid BIGINT,
    usergroupid BIGINT,
    userid BIGINT
);

-- Ptrx_ActiveDirectoryGroupSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_activedirectorygroupsyncdetails (
    dummy_id BIGSERIAL PRIMARY KEY,
    adspath TEXT,
    days BIGINT,
    domain_id BIGINT,
    group_id BIGINT,
    hours BIGINT,
    importtype BIGINT,
    istfaenabled BOOLEAN,
    languageid BIGINT,
    mins BIGINT,
    ouid BIGINT,
    passwdruleid BIGINT,
    roleid BIGINT,
    schedule_id BIGINT,
    userid BIGINT
);

-- Ptrx_ActiveDirectoryInfo
CREATE TABLE IF NOT EXISTS ptrx_activedirectoryinfo (
    accountid BIGINT,
    adspath TEXT,
    ad_id BIGINT,
    authentication TEXT,
    basedn TEXT,
    domaincontrollerresourceid BIGINT,
    importdisabled BOOLEAN,
    memberservergroupid BIGINT,
    resourceid BIGINT,
    servername TEXT
);

-- Ptrx_ActiveDirectoryOUSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_activedirectoryousyncdetails (
    dummy_id BIGSERIAL PRIMARY KEY,
    adspath TEXT,
    days BIGINT,
    domain_id BIGINT,
    group_id BIGINT,
    hours BIGINT,
    importtype BIGINT,
    istfaenabled BOOLEAN,
    languageid BIGINT,
    mins BIGINT,
    ouid BIGINT,
    passwdruleid BIGINT,
    roleid BIGINT,
    schedule_id BIGINT,
    userid BIGINT
);

-- Ptrx_ADGroupSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_adgroupsyncdetails (
    adspath TEXT,
    domain_id BIGINT,
    groupname TEXT,
    group_id BIGINT
);

-- Ptrx_ADMP_DomainDetails
CREATE TABLE IF NOT EXISTS ptrx_admp_domaindetails (
    display_name TEXT,
    domain_id BIGINT
);

-- Ptrx_ADMP_PMP_DomainMapping
CREATE TABLE IF NOT EXISTS ptrx_admp_pmp_domainmapping (
    accountid BIGINT,
    domain_id BIGINT,
    resourceid BIGINT
);

-- Ptrx_ADOUDetails
CREATE TABLE IF NOT EXISTS ptrx_adoudetails (
    adspath TEXT,
    domainname TEXT,
    groupname TEXT,
    nodename TEXT,
    ouid BIGINT,
    parentid BIGINT
);

-- Ptrx_ADOUImportDetails
CREATE TABLE IF NOT EXISTS ptrx_adouimportdetails (
    adspath TEXT,
    domainname TEXT,
    groupname TEXT,
    nodename TEXT,
    ouid BIGINT,
    parentid BIGINT
);

-- Ptrx_ADResourceSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_adresourcesyncdetails (
    adspath TEXT,
    domain_id BIGINT,
    groupname TEXT
);

-- Ptrx_ADSSP_DomainDetails
CREATE TABLE IF NOT EXISTS ptrx_adssp_domaindetails (
    display_name TEXT,
    domainname TEXT,
    domain_id BIGINT,
    username TEXT
);

-- Ptrx_ADSSP_PMP_DomainMapping
CREATE TABLE IF NOT EXISTS ptrx_adssp_pmp_domainmapping (
    accountid BIGINT,
    domain_id BIGINT,
    resourceid BIGINT
);

-- ptrx_adsyncdetails
CREATE TABLE IF NOT EXISTS ptrx_adsyncdetails (
    days BIGINT,
    domain_id BIGINT,
    hours BIGINT,
    istree BOOLEAN,
    mins BIGINT,
    resimporttype TEXT,
    userid BIGINT,
    userimporttype TEXT
);

-- Ptrx_AgentAccountSync
CREATE TABLE IF NOT EXISTS ptrx_agentaccountsync (
    accountname TEXT,
    resourceid BIGINT
);

-- Ptrx_AgentAuthTokenMapping
CREATE TABLE IF NOT EXISTS ptrx_agentauthtokenmapping (
    agent_id BIGINT,
    resourceid BIGINT
);

-- PTRX_AGENTCONFIGURATION
CREATE TABLE IF NOT EXISTS ptrx_agentconfiguration (
    agent_confkey TEXT,
    agent_confvalue TEXT,
    agent_id BIGINT,
    is_updated BOOLEAN
);

-- Ptrx_AgentInfo
CREATE TABLE IF NOT EXISTS ptrx_agentinfo (
    agent_id BIGSERIAL PRIMARY KEY,
    agent_name TEXT,
    agent_type INTEGER,
    agent_usage_type TEXT,
    agent_version BIGINT,
    auth_token TEXT,
    ipaddress TEXT,
    is_disassociated BOOLEAN,
    is_password_reset_enabled BOOLEAN,
    is_sspe_enabled BOOLEAN,
    is_zt_enabled BOOLEAN,
    loginname TEXT,
    ostype TEXT,
    password TEXT,
    time TIMESTAMP,
    user_name TEXT
);

-- Ptrx_AgentInstallKey
CREATE TABLE IF NOT EXISTS ptrx_agentinstallkey (
    agent_install_key TEXT,
    created_time TIMESTAMP,
    end_time TIMESTAMP,
    is_revoked BOOLEAN,
    username TEXT
);

-- ptrx_agentmodulechangelog
CREATE TABLE IF NOT EXISTS ptrx_agentmodulechangelog (
    agent_id BIGINT,
    module_name TEXT,
    status BIGINT
);

-- Ptrx_AgentOperation
CREATE TABLE IF NOT EXISTS ptrx_agentoperation (
    operation_id BIGSERIAL PRIMARY KEY,
    accountid BIGINT,
    hostname TEXT,
    ipaddress TEXT,
    loginname TEXT,
    notes TEXT,
    operation TEXT,
    operationinitiatetime BIGINT,
    operationstatus TEXT,
    operationtype TEXT,
    password TEXT,
    pviewstatus TEXT,
    pwd_history_id BIGINT,
    timestamp TIMESTAMP,
    tmppassword TEXT
);

-- Ptrx_AgentOwnerMapping
CREATE TABLE IF NOT EXISTS ptrx_agentownermapping (
    agent_id BIGINT,
    userid BIGINT
);

-- Ptrx_AgentPingStatus
CREATE TABLE IF NOT EXISTS ptrx_agentpingstatus (
    agent_id BIGINT,
    lastupdatetime BIGINT,
    resourceid BIGINT
);

-- Ptrx_AgentUniqueIdentity
CREATE TABLE IF NOT EXISTS ptrx_agentuniqueidentity (
    agent_id BIGINT,
    device_name TEXT,
    domain_name TEXT,
    service_tag TEXT,
    uuid TEXT
);

-- Ptrx_AgentUserNotification
CREATE TABLE IF NOT EXISTS ptrx_agentusernotification (
    accountid BIGINT,
    operationinitiatetime BIGINT,
    operationstatus TEXT,
    operationtype TEXT,
    userid BIGINT
);

-- Ptrx_ApiAuthKey
CREATE TABLE IF NOT EXISTS ptrx_apiauthkey (
    adminrestapistatus BIGINT,
    authtokengeneratedon TEXT,
    dnsname TEXT,
    firsttimeauthtokenchange BOOLEAN,
    invalidateauthtoken BOOLEAN,
    ishostcheckenabled BOOLEAN,
    isownernameenabled BOOLEAN,
    isstrictlyrestapiuser BOOLEAN,
    lastaccessedtime TEXT,
    salt TEXT,
    scope TEXT,
    tokenvaliditydays BIGINT,
    userauthkey TEXT,
    userid BIGINT,
    userrestapistatus TEXT,
    validity BIGINT
);

-- Ptrx_AppGatewayConnectionResMapping
CREATE TABLE IF NOT EXISTS ptrx_appgatewayconnectionresmapping (
    accountid BIGINT,
    gatewayid BIGINT,
    resourceid BIGINT
);

-- ptrx_appgatewaydependenttasks
CREATE TABLE IF NOT EXISTS ptrx_appgatewaydependenttasks (
    accountid BIGINT,
    parent_taskid BIGINT,
    parent_taskjson BYTEA,
    parent_taskname TEXT
);

-- Ptrx_AppGatewayResMapping
CREATE TABLE IF NOT EXISTS ptrx_appgatewayresmapping (
    gatewayid BIGINT,
    resourceid BIGINT
);

-- ptrx_appgatewaytaskauditmapping
CREATE TABLE IF NOT EXISTS ptrx_appgatewaytaskauditmapping (
    auditid BIGINT,
    taskid BIGINT
);

-- ptrx_appgatewaytaskusermapping
CREATE TABLE IF NOT EXISTS ptrx_appgatewaytaskusermapping (
    uitaskid BIGINT,
    userid BIGINT
);

-- ptrx_appintegrationuserinfo
CREATE TABLE IF NOT EXISTS ptrx_appintegrationuserinfo (
    appid BIGINT,
    appuserid TEXT,
    appusername TEXT,
    userid BIGINT
);

-- Ptrx_AppPoolAccountAttributes
CREATE TABLE IF NOT EXISTS ptrx_apppoolaccountattributes (
    accountid BIGINT,
    apppoolfetchedtime TIMESTAMP
);

-- Ptrx_AppPoolAccountMapping
CREATE TABLE IF NOT EXISTS ptrx_apppoolaccountmapping (
    accountid BIGINT,
    apppoolname TEXT,
    resourceid BIGINT
);

-- Ptrx_AppPoolDetails
CREATE TABLE IF NOT EXISTS ptrx_apppooldetails (
    accountid BIGINT,
    apppoolname TEXT,
    resourceid BIGINT,
    status BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_AppPoolResetTasks
CREATE TABLE IF NOT EXISTS ptrx_apppoolresettasks (
    accountid BIGINT,
    apppooltaskid BIGINT,
    ipaddress TEXT,
    loginname TEXT,
    mailidtonotify TEXT,
    operationtype TEXT,
    resourceid BIGINT,
    userid BIGINT,
    useridtonotify TEXT,
    userprincipalname TEXT
);

-- Ptrx_AppQueueBroadcastMessage
CREATE TABLE IF NOT EXISTS ptrx_appqueuebroadcastmessage (
    ptrx_app_queue_broadcast_message_auto_id BIGINT,
    ptrx_app_queue_message_auto_id BIGINT,
    read_status BOOLEAN,
    receiver_id BIGINT
);

-- Ptrx_AppQueueMessage
CREATE TABLE IF NOT EXISTS ptrx_appqueuemessage (
    ptrx_app_queue_message_auto_id BIGSERIAL PRIMARY KEY,
    message BYTEA,
    read_status BOOLEAN,
    receiver_id BIGINT,
    sender_id BIGINT,
    task_type TEXT
);

-- Ptrx_AuditConfiguration
CREATE TABLE IF NOT EXISTS ptrx_auditconfiguration (
    conf_id BIGSERIAL PRIMARY KEY,
    audit_type TEXT,
    icon TEXT,
    isaudit BOOLEAN,
    isauditsfeed BOOLEAN,
    ismspaudittype BOOLEAN,
    isnotify BOOLEAN,
    issnmptrapnotify BOOLEAN,
    issyslognotify BOOLEAN,
    notifyadmin BOOLEAN,
    notifyauditor BOOLEAN,
    operation_type TEXT,
    purgeaudit BOOLEAN,
    theme TEXT
);

-- Ptrx_AuditScope
CREATE TABLE IF NOT EXISTS ptrx_auditscope (
    groupid BIGINT,
    user_id BIGINT
);

-- Ptrx_AuthorizedAdmin
CREATE TABLE IF NOT EXISTS ptrx_authorizedadmin (
    isauthorizedadmin BOOLEAN,
    orgid BIGINT,
    userid BIGINT
);

-- Ptrx_AutoAccAddition
CREATE TABLE IF NOT EXISTS ptrx_autoaccaddition (
    executetime TIMESTAMP,
    ispasswordreset BOOLEAN,
    resourceid BIGINT,
    scheduletime BIGINT
);

-- PTRX_AUTOLOGON_ACCESS_TOKEN
CREATE TABLE IF NOT EXISTS ptrx_autologon_access_token (
    session_details TEXT,
    session_id TEXT
);

-- Ptrx_AutoLogonHelper
CREATE TABLE IF NOT EXISTS ptrx_autologonhelper (
    helperid BIGSERIAL PRIMARY KEY,
    command_linux TEXT,
    command_windows TEXT,
    helpername TEXT,
    isapproved BOOLEAN
);

-- PTRX_AUTOLOGONSESSIONMAPPER
CREATE TABLE IF NOT EXISTS ptrx_autologonsessionmapper (
    id BIGSERIAL PRIMARY KEY,
    auditid BIGINT,
    recordedsessionauditid BIGINT
);

-- ptrx_awsdiscoverytaskmapper
CREATE TABLE IF NOT EXISTS ptrx_awsdiscoverytaskmapper (
    access_key TEXT,
    awsservice TEXT,
    region TEXT,
    serect_key TEXT,
    taskid BIGINT
);

-- ptrx_awsiamresourcediscoverymapper
CREATE TABLE IF NOT EXISTS ptrx_awsiamresourcediscoverymapper (
    accesskeyid_one TEXT,
    accesskeyid_two TEXT,
    arn TEXT,
    discoveryid BIGINT,
    userid TEXT,
    username TEXT
);

-- ptrx_awsrdsresourcediscoverymapper
CREATE TABLE IF NOT EXISTS ptrx_awsrdsresourcediscoverymapper (
    arn TEXT,
    db_instance_identifier TEXT,
    discoveryid BIGINT,
    dns TEXT,
    engine TEXT,
    masterusername TEXT,
    port INTEGER,
    zone TEXT
);

-- ptrx_awsresourcediscoverymapper
CREATE TABLE IF NOT EXISTS ptrx_awsresourcediscoverymapper (
    discoveryid BIGINT,
    image_id TEXT,
    instance_id TEXT,
    key_name TEXT,
    private_dns TEXT,
    private_ip TEXT,
    region TEXT
);

-- ptrx_awsschedulecredential
CREATE TABLE IF NOT EXISTS ptrx_awsschedulecredential (
    accesskey TEXT,
    accesskeyactid BIGINT,
    credentialtype TEXT,
    region TEXT,
    resourceid BIGINT,
    schtaskid BIGINT,
    secretkey TEXT,
    secretkeyacid BIGINT,
    servicename TEXT
);

-- ptrx_azureadinfo
CREATE TABLE IF NOT EXISTS ptrx_azureadinfo (
    accountid BIGINT,
    appclientsecret TEXT,
    authmode BOOLEAN,
    azuread_id BIGINT,
    clientid TEXT,
    domain TEXT,
    password TEXT,
    resourceid BIGINT,
    teneantid TEXT,
    username TEXT
);

-- Ptrx_AzureADSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_azureadsyncdetails (
    sync_id BIGSERIAL PRIMARY KEY,
    azure_id BIGINT,
    days BIGINT,
    groupid TEXT,
    groupname TEXT,
    hours BIGINT,
    is_tfa_enabled BOOLEAN,
    languageid BIGINT,
    mins BIGINT,
    roleid BIGINT,
    userid BIGINT
);

-- Ptrx_AzureADUsers
CREATE TABLE IF NOT EXISTS ptrx_azureadusers (
    userid BIGINT
);

-- Ptrx_AzureAppResourceAttribute
CREATE TABLE IF NOT EXISTS ptrx_azureappresourceattribute (
    clientid BIGINT,
    resourceid BIGINT,
    tenantid TEXT
);

-- ptrx_azurediscoverytaskmapper
CREATE TABLE IF NOT EXISTS ptrx_azurediscoverytaskmapper (
    azureapplicationid TEXT,
    azurediscoverytype TEXT,
    azuredomainanme TEXT,
    azuresecretkey TEXT,
    azuresubscriptionid TEXT,
    taskid BIGINT
);

-- ptrx_azureschedulecredential
CREATE TABLE IF NOT EXISTS ptrx_azureschedulecredential (
    accountid BIGINT,
    clientid TEXT,
    clientsecret TEXT,
    credentialtype TEXT,
    discoverytype TEXT,
    domainname TEXT,
    resourceid BIGINT,
    schtaskid BIGINT,
    subcribtionid TEXT
);

-- Ptrx_Banking
CREATE TABLE IF NOT EXISTS ptrx_banking (
    accountnumber TEXT,
    address TEXT,
    bankcontact TEXT,
    bankname TEXT,
    branch TEXT,
    phonenumber TEXT
);

-- Ptrx_BeanShellScripts
CREATE TABLE IF NOT EXISTS ptrx_beanshellscripts (
    scriptfile TEXT,
    scriptname TEXT
);

-- PTRX_CACHE
CREATE TABLE IF NOT EXISTS ptrx_cache (
    cache_key TEXT,
    data TEXT
);

-- Ptrx_CaptchaDetails
CREATE TABLE IF NOT EXISTS ptrx_captchadetails (
    ipaddress TEXT,
    noofattempt BIGINT
);

-- Ptrx_CertBasedAuthen
CREATE TABLE IF NOT EXISTS ptrx_certbasedauthen (
    certificate TEXT,
    display_name TEXT,
    filename TEXT,
    issuer TEXT,
    passwdid BIGINT,
    ssoid BIGINT
);

-- Ptrx_CLIUser
CREATE TABLE IF NOT EXISTS ptrx_cliuser (
    certificate TEXT,
    cliuser TEXT,
    dnsname TEXT,
    ishostcheckenabled BOOLEAN,
    isrestapienabled BOOLEAN,
    publickey TEXT,
    user_id BIGINT
);

-- Ptrx_Command_Sequence
CREATE TABLE IF NOT EXISTS ptrx_command_sequence (
    cmd_id BIGINT,
    seq_id BIGINT
);

-- Ptrx_Command_Set
CREATE TABLE IF NOT EXISTS ptrx_command_set (
    cmdset_id BIGSERIAL PRIMARY KEY,
    name TEXT
);

-- Ptrx_Commands
CREATE TABLE IF NOT EXISTS ptrx_commands (
    cmd_id BIGINT
);

-- Ptrx_ComplainceModuleQueryReports
CREATE TABLE IF NOT EXISTS ptrx_complaincemodulequeryreports (
    orderid INTEGER,
    reportid BIGINT,
    submodule_id BIGINT
);

-- Ptrx_Configuration
CREATE TABLE IF NOT EXISTS ptrx_configuration (
    confid BIGSERIAL PRIMARY KEY,
    confencvalue TEXT,
    confkey TEXT,
    confmessage TEXT,
    confvalue TEXT,
    userid TEXT
);

-- Ptrx_Connection_Tab_Preference
CREATE TABLE IF NOT EXISTS ptrx_connection_tab_preference (
    configuration_key TEXT,
    configuration_value TEXT,
    user_id BIGINT
);

-- Ptrx_Contacts
CREATE TABLE IF NOT EXISTS ptrx_contacts (
    address TEXT,
    contactname TEXT,
    dateofbirth TEXT,
    email TEXT,
    mobilephone TEXT,
    phonenumber TEXT,
    type TEXT
);

-- Ptrx_CRColumns
CREATE TABLE IF NOT EXISTS ptrx_crcolumns (
    column_id BIGSERIAL PRIMARY KEY,
    column_name TEXT,
    display_name TEXT,
    table_name TEXT
);

-- Ptrx_CreditCards
CREATE TABLE IF NOT EXISTS ptrx_creditcards (
    cardname TEXT,
    cardnumber TEXT,
    keycode TEXT,
    phonenumber TEXT,
    type TEXT
);

-- Ptrx_CriteriaBasedStaticGroupMembers
CREATE TABLE IF NOT EXISTS ptrx_criteriabasedstaticgroupmembers (
    accountid BIGINT,
    groupid BIGINT
);

-- Ptrx_CriteriaGroup
CREATE TABLE IF NOT EXISTS ptrx_criteriagroup (
    criteriaid BIGSERIAL PRIMARY KEY,
    criteria TEXT,
    criteriavalue TEXT,
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    tablename TEXT
);

-- Ptrx_CriteriaGroupLogic
CREATE TABLE IF NOT EXISTS ptrx_criteriagrouplogic (
    logicid BIGSERIAL PRIMARY KEY,
    criteriaquery TEXT,
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    logicvalue TEXT
);

-- Ptrx_CRModule
CREATE TABLE IF NOT EXISTS ptrx_crmodule (
    module_id BIGSERIAL PRIMARY KEY,
    display_name TEXT,
    module_name TEXT,
    module_type INTEGER
);

-- Ptrx_CRSubModule
CREATE TABLE IF NOT EXISTS ptrx_crsubmodule (
    submodule_id BIGSERIAL PRIMARY KEY,
    display_name TEXT,
    module_id BIGINT,
    module_type INTEGER,
    order_id BIGINT,
    report_handler_class TEXT,
    submodule_name TEXT
);

-- Ptrx_CRViewColumnDetails
CREATE TABLE IF NOT EXISTS ptrx_crviewcolumndetails (
    column_id BIGINT,
    crviewid BIGINT REFERENCES ptrx_crviewcreated (crviewid) ON DELETE CASCADE
);

-- Ptrx_CRViewCriteriaDetails
CREATE TABLE IF NOT EXISTS ptrx_crviewcriteriadetails (
    column_id BIGINT,
    criteriatype TEXT,
    critgroup_id BIGINT,
    crviewid BIGINT REFERENCES ptrx_crviewcreated (crviewid) ON DELETE CASCADE,
    display_order INTEGER,
    logicaloperator TEXT,
    searchvalue TEXT
);

-- Ptrx_CRViewDateFilter
CREATE TABLE IF NOT EXISTS ptrx_crviewdatefilter (
    crviewid BIGINT REFERENCES ptrx_crviewcreated (crviewid) ON DELETE CASCADE,
    enddate BIGINT,
    startdate BIGINT
);

-- PTRX_CURRENTORGINSESSION
CREATE TABLE IF NOT EXISTS ptrx_currentorginsession (
    orgid BIGINT,
    session_id BIGINT
);

-- Ptrx_CustomListenerDetails
CREATE TABLE IF NOT EXISTS ptrx_customlistenerdetails (
    customlistenerid BIGSERIAL PRIMARY KEY,
    classname TEXT,
    description TEXT,
    implementation_class TEXT,
    userid BIGINT
);

-- Ptrx_CustomListenerRelation
CREATE TABLE IF NOT EXISTS ptrx_customlistenerrelation (
    customlistenerid BIGINT,
    listenerid BIGINT
);

-- Ptrx_DashboardInfo
CREATE TABLE IF NOT EXISTS ptrx_dashboardinfo (
    dashboard_data TEXT,
    organizationid BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_DefaultQueryReports
CREATE TABLE IF NOT EXISTS ptrx_defaultqueryreports (
    crviewid BIGINT REFERENCES ptrx_crviewcreated (crviewid) ON DELETE CASCADE,
    reportid BIGINT
);

-- PTRX_DELETEDAGENTS
CREATE TABLE IF NOT EXISTS ptrx_deletedagents (
    agent_id BIGINT,
    agent_name TEXT,
    auditid BIGINT
);

-- ptrx_directory_load_info
CREATE TABLE IF NOT EXISTS ptrx_directory_load_info (
    directory_name TEXT,
    directory_path TEXT,
    free_space BIGINT,
    is_external BOOLEAN,
    occupied_space BIGINT,
    total_space BIGINT
);

-- Ptrx_DiscoveryProfileMapper
CREATE TABLE IF NOT EXISTS ptrx_discoveryprofilemapper (
    discoveryid BIGINT,
    profileid BIGINT
);

-- Ptrx_DiscoveryProfiles
CREATE TABLE IF NOT EXISTS ptrx_discoveryprofiles (
    profileid BIGSERIAL PRIMARY KEY,
    name TEXT,
    profiletype INTEGER
);

-- Ptrx_DiscoveryTaskMapper
CREATE TABLE IF NOT EXISTS ptrx_discoverytaskmapper (
    discoveryid BIGINT,
    taskid BIGINT
);

-- Ptrx_DiscoveryTaskStatus
CREATE TABLE IF NOT EXISTS ptrx_discoverytaskstatus (
    discoverytype INTEGER,
    isschedule BOOLEAN,
    retries BIGINT,
    schtaskid BIGINT,
    taskid BIGINT,
    taskname TEXT,
    taskstatus INTEGER,
    telnetport BIGINT,
    timeout BIGINT,
    userid BIGINT
);

-- ptrx_domainaccount_adinfo
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_adinfo (
    accountid BIGINT,
    adspath TEXT,
    basedn TEXT,
    credential_usedfor_pwdreset BOOLEAN,
    domaincontrollerresourceid BIGINT,
    domaincontroller_name TEXT,
    domain_id BIGINT,
    domain_name TEXT,
    isdefaultdomain BOOLEAN,
    isssl BOOLEAN,
    password TEXT,
    resourceid BIGINT,
    username TEXT
);

-- ptrx_domainaccount_details
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_details (
    adgroup_criteria INTEGER,
    adgroup_value TEXT,
    domainname_criteria INTEGER,
    domainname_value TEXT,
    resourceid BIGINT,
    selected_ad_groups TEXT
);

-- PTRX_DOMAINACCOUNT_GROUPMEMBERS
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_groupmembers (
    accountid BIGINT,
    groupid BIGINT
);

-- PTRX_DOMAINACCOUNT_GROUPS
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_groups (
    adspath TEXT,
    domain_id BIGINT,
    groupid BIGINT,
    groupname TEXT,
    resourceid BIGINT,
    userid BIGINT
);

-- PTRX_DOMAINACCOUNT_MAPPING
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_mapping (
    accountid BIGINT,
    resourceid BIGINT
);

-- PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_schedule_mapping (
    groupid BIGINT,
    instanceid BIGINT,
    resourceid BIGINT
);

-- PTRX_DOMAINACCOUNT_SYNCDETAILS
CREATE TABLE IF NOT EXISTS ptrx_domainaccount_syncdetails (
    day_of_month INTEGER,
    domainaccount_importtype TEXT,
    domain_id BIGINT,
    groupid BIGINT,
    interval_days INTEGER,
    occurence INTEGER,
    start_time TIMESTAMP,
    userid BIGINT
);

-- ptrx_dualapproval
CREATE TABLE IF NOT EXISTS ptrx_dualapproval (
    admin_reason TEXT,
    approver_id BIGINT,
    passwdid BIGINT,
    requestid BIGINT,
    status BIGINT,
    timestamp TIMESTAMP,
    user_id BIGINT
);

-- Ptrx_DummyGroupNotification
CREATE TABLE IF NOT EXISTS ptrx_dummygroupnotification (
    accid BIGINT,
    grpid BIGINT
);

-- Ptrx_DummyResources
CREATE TABLE IF NOT EXISTS ptrx_dummyresources (
    resourceid BIGINT
);

-- Ptrx_DummyShareDetails
CREATE TABLE IF NOT EXISTS ptrx_dummysharedetails (
    accesstype TEXT,
    accid BIGINT,
    resid BIGINT,
    userid BIGINT
);

-- Ptrx_DuoSecurityDetails
CREATE TABLE IF NOT EXISTS ptrx_duosecuritydetails (
    api_hostname TEXT,
    integration_key TEXT,
    organizationid BIGINT,
    secret_key TEXT
);

-- PTRX_EPHEMERALACCOUNT
CREATE TABLE IF NOT EXISTS ptrx_ephemeralaccount (
    accountid BIGINT,
    createdat BIGINT,
    is_checkin_completed BOOLEAN,
    is_deleted_in_remote BOOLEAN,
    requestedat BIGINT,
    res_id BIGINT,
    user_id BIGINT
);

-- Ptrx_ExportGrpPwdSchedule
CREATE TABLE IF NOT EXISTS ptrx_exportgrppwdschedule (
    groupid BIGINT,
    instanceid BIGINT,
    nextscheduletime BIGINT,
    scheduletype TEXT
);

-- Ptrx_ExportGrpPwdSettings
CREATE TABLE IF NOT EXISTS ptrx_exportgrppwdsettings (
    destination_dir TEXT,
    file_count BIGINT,
    groupid BIGINT,
    passphrase TEXT
);

-- Ptrx_ExportSettings
CREATE TABLE IF NOT EXISTS ptrx_exportsettings (
    accountid TEXT,
    is_pmp_account BOOLEAN,
    passphrase TEXT,
    resourceid TEXT,
    userid BIGINT
);

-- Ptrx_FavouriteOrganizations
CREATE TABLE IF NOT EXISTS ptrx_favouriteorganizations (
    organizationid BIGINT,
    userid BIGINT
);

-- Ptrx_FavouritePasswords
CREATE TABLE IF NOT EXISTS ptrx_favouritepasswords (
    accountid BIGINT,
    userid BIGINT
);

-- Ptrx_FavouriteReports
CREATE TABLE IF NOT EXISTS ptrx_favouritereports (
    crviewid BIGINT,
    user_id BIGINT
);

-- Ptrx_FeatureRoleMapping
CREATE TABLE IF NOT EXISTS ptrx_featurerolemapping (
    categoryid BIGINT,
    roleid BIGINT
);

-- Ptrx_FetchIisWebconftime
CREATE TABLE IF NOT EXISTS ptrx_fetchiiswebconftime (
    accountid BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_FirstFactorSecretKey
CREATE TABLE IF NOT EXISTS ptrx_firstfactorsecretkey (
    secretkey TEXT,
    userid BIGINT
);

-- Ptrx_ForgotPasswordDetails
CREATE TABLE IF NOT EXISTS ptrx_forgotpassworddetails (
    secretkey BIGINT,
    userid BIGINT
);

-- Ptrx_GlobalTreeHistory
CREATE TABLE IF NOT EXISTS ptrx_globaltreehistory (
    modified_user TEXT,
    nodes TEXT,
    timestamp TIMESTAMP,
    tree_structure TEXT,
    version_id BIGINT
);

-- Ptrx_GoogleAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_googleauthdetails (
    algorithm TEXT,
    keylabel TEXT,
    keylength BIGINT,
    lastotp TEXT,
    secretkey TEXT,
    totpstatus TEXT,
    userid BIGINT
);

-- Ptrx_GrpAccDiscoverySchedule
CREATE TABLE IF NOT EXISTS ptrx_grpaccdiscoveryschedule (
    groupid BIGINT,
    instanceid BIGINT,
    ispasswdreset BOOLEAN,
    nextscheduletime BIGINT,
    scheduletype TEXT
);

-- ptrx_handshakedetails
CREATE TABLE IF NOT EXISTS ptrx_handshakedetails (
    generated_time TIMESTAMP,
    handshake_key TEXT,
    host_name TEXT
);

-- Ptrx_HelpDeskAppColumns
CREATE TABLE IF NOT EXISTS ptrx_helpdeskappcolumns (
    appcolumn_id BIGINT,
    app_id BIGINT,
    column_name TEXT,
    display_name TEXT,
    is_enabled BOOLEAN
);

-- Ptrx_HelpDeskApps
CREATE TABLE IF NOT EXISTS ptrx_helpdeskapps (
    access_token TEXT,
    access_token_created_time BIGINT,
    access_token_validity TEXT,
    app_id BIGINT,
    app_name TEXT,
    auth_token TEXT,
    changeidstatus TEXT,
    client_id TEXT,
    client_secret TEXT,
    helpdeskcriteria TEXT,
    helpdeskpmpcriteria TEXT,
    helpdesk_url TEXT,
    isadvancedimplconf BOOLEAN,
    ischangeidstatusconf BOOLEAN,
    iscolumnfilter BOOLEAN,
    isconf BOOLEAN,
    ishelpdeskcriteriaconf BOOLEAN,
    ishelpdeskpmpcriteriaconf BOOLEAN,
    ispmphelpdeskcriteriaconf BOOLEAN,
    is_sendrdpsession_enabled BOOLEAN,
    pmphelpdeskcriteria TEXT,
    redirect_url TEXT,
    refresh_token TEXT,
    zoho_accounts_dc TEXT
);

-- Ptrx_HelpDeskCnCriteriaDetails
CREATE TABLE IF NOT EXISTS ptrx_helpdeskcncriteriadetails (
    app_id BIGINT,
    criteriatype TEXT,
    display_order INTEGER,
    helpdeskcolumncriteria_id BIGINT,
    helpdesk_column_id BIGINT,
    logicaloperator TEXT,
    value TEXT
);

-- Ptrx_HelpDeskCriteriaDetails
CREATE TABLE IF NOT EXISTS ptrx_helpdeskcriteriadetails (
    app_id BIGINT,
    criteriatype TEXT,
    display_order INTEGER,
    helpdeskcriteria_id BIGINT,
    helpdesk_column_id BIGINT,
    logicaloperator TEXT,
    pmp_column TEXT
);

-- Ptrx_HelpDeskCustomImplDetails
CREATE TABLE IF NOT EXISTS ptrx_helpdeskcustomimpldetails (
    approvedby BIGINT,
    app_id BIGINT,
    description TEXT,
    helpdeskcustomimpl_id BIGINT,
    implementation_class TEXT,
    isapproved BOOLEAN,
    owner BIGINT
);

-- ptrx_helpdeskpmpcriteriadetails
CREATE TABLE IF NOT EXISTS ptrx_helpdeskpmpcriteriadetails (
    app_id BIGINT,
    criteriatype TEXT,
    display_order INTEGER,
    helpdesk_column_id BIGINT,
    logicaloperator TEXT,
    pmp_column TEXT
);

-- Ptrx_HelpDeskResGroupDetails
CREATE TABLE IF NOT EXISTS ptrx_helpdeskresgroupdetails (
    resgroupdetailsid BIGSERIAL PRIMARY KEY,
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    is_static_res_group BOOLEAN
);

-- Ptrx_HighAvailability
CREATE TABLE IF NOT EXISTS ptrx_highavailability (
    duration INTEGER,
    instancename TEXT,
    instanceport BIGINT,
    io_status BIGINT,
    ismaster BOOLEAN,
    isnotify BOOLEAN,
    notifyadmin BOOLEAN,
    notifyauditor BOOLEAN,
    notify_id BIGINT,
    servername TEXT,
    serverport BIGINT,
    sql_status BIGINT
);

-- Ptrx_IISWebconfcheck
CREATE TABLE IF NOT EXISTS ptrx_iiswebconfcheck (
    accountid BIGINT,
    resourceid BIGINT,
    username TEXT
);

-- Ptrx_IISWebsite
CREATE TABLE IF NOT EXISTS ptrx_iiswebsite (
    accountid BIGINT,
    iiswebsitename TEXT,
    resourceid BIGINT,
    timestamp TIMESTAMP,
    webconfline TEXT,
    webconfpath TEXT
);

-- Ptrx_ImportedUsersMapping
CREATE TABLE IF NOT EXISTS ptrx_importedusersmapping (
    importtypeid BIGINT,
    lastsynctime TIMESTAMP,
    userid BIGINT
);

-- Ptrx_IntegAppDetails
CREATE TABLE IF NOT EXISTS ptrx_integappdetails (
    accountid TEXT,
    appid BIGINT,
    appname TEXT,
    clientid TEXT,
    clientsecret TEXT,
    enabled BOOLEAN,
    other TEXT
);

-- Ptrx_IntegAppModuleMapping
CREATE TABLE IF NOT EXISTS ptrx_integappmodulemapping (
    moduleid BIGINT,
    appid BIGINT
);

-- Ptrx_IntegModule
CREATE TABLE IF NOT EXISTS ptrx_integmodule (
    moduleid BIGSERIAL PRIMARY KEY,
    modulename TEXT
);

-- Ptrx_IntegratedProductParams
CREATE TABLE IF NOT EXISTS ptrx_integratedproductparams (
    param_encrypted_value TEXT,
    param_name TEXT,
    param_value TEXT,
    product_name TEXT
);

-- Ptrx_IntegrationAccountMapDetails
CREATE TABLE IF NOT EXISTS ptrx_integrationaccountmapdetails (
    accountid BIGINT,
    appid BIGINT
);

-- Ptrx_IntegrationAppDetails
CREATE TABLE IF NOT EXISTS ptrx_integrationappdetails (
    appid BIGSERIAL PRIMARY KEY,
    appname TEXT,
    appport INTEGER,
    apptoken TEXT,
    appurl TEXT,
    externalapptoken TEXT,
    isintegrationenabled BOOLEAN,
    other_app_details BYTEA,
    salt TEXT,
    userid BIGINT,
    username TEXT
);

-- Ptrx_IntegrationMappingAppDetails
CREATE TABLE IF NOT EXISTS ptrx_integrationmappingappdetails (
    accountsyncstatus BOOLEAN,
    appid BIGINT,
    servername TEXT
);

-- Ptrx_JoinSessionInfo
CREATE TABLE IF NOT EXISTS ptrx_joinsessioninfo (
    auditid BIGINT,
    joinedby TEXT,
    joinedto TEXT,
    online BOOLEAN,
    organizationid BIGINT,
    time TIMESTAMP
);

-- PTRX_JUMP_SERVER_CONFIGURATION
CREATE TABLE IF NOT EXISTS ptrx_jump_server_configuration (
    keystore_password TEXT,
    truststore_password TEXT
);

-- Ptrx_LandingServerOrder
CREATE TABLE IF NOT EXISTS ptrx_landingserverorder (
    accountid BIGINT,
    failover_order INTEGER,
    landingserverid BIGINT,
    resourceid BIGINT
);

-- Ptrx_LandingServers
CREATE TABLE IF NOT EXISTS ptrx_landingservers (
    landingserverid BIGSERIAL PRIMARY KEY,
    landingservername TEXT,
    location TEXT,
    notes TEXT,
    userid BIGINT
);

-- Ptrx_LanguageMapping
CREATE TABLE IF NOT EXISTS ptrx_languagemapping (
    baselanguage TEXT,
    languageid BIGINT,
    translatedlanguage TEXT
);

-- Ptrx_LAResetStatus
CREATE TABLE IF NOT EXISTS ptrx_laresetstatus (
    accountid BIGINT,
    resourceid BIGINT
);

-- Ptrx_LDAPAccountDN
CREATE TABLE IF NOT EXISTS ptrx_ldapaccountdn (
    accountid BIGINT,
    distinguishedname TEXT
);

-- Ptrx_LdapDomainImportDetails
CREATE TABLE IF NOT EXISTS ptrx_ldapdomainimportdetails (
    details_id BIGSERIAL PRIMARY KEY,
    added_by TEXT,
    dn TEXT,
    is_tfa_enabled BOOLEAN,
    language_id BIGINT,
    last_schedule_success_time TIMESTAMP,
    ldap_id BIGINT,
    pmp_user_group_id BIGINT,
    role_id BIGINT,
    search_filter TEXT,
    type INTEGER
);

-- Ptrx_LDAPSyncDetails
CREATE TABLE IF NOT EXISTS ptrx_ldapsyncdetails (
    details_id BIGINT,
    ldapsync_id BIGINT,
    ldap_id BIGINT,
    scheduletype TEXT,
    schedule_id BIGINT,
    status BOOLEAN,
    userid BIGINT
);

-- Ptrx_LDAPUsers
CREATE TABLE IF NOT EXISTS ptrx_ldapusers (
    details_id BIGINT,
    dn TEXT,
    ldap_id BIGINT,
    userid BIGINT
);

-- ptrx_legalbanner
CREATE TABLE IF NOT EXISTS ptrx_legalbanner (
    banner_content TEXT,
    banner_link TEXT,
    islegalbannerenabled BOOLEAN,
    ispolicybannerenabled BOOLEAN,
    login_button TEXT,
    login_content TEXT,
    policy_banner_content TEXT,
    policy_banner_link TEXT
);

-- Ptrx_LicenseExpNotifyDetail
CREATE TABLE IF NOT EXISTS ptrx_licenseexpnotifydetail (
    isadmin BOOLEAN,
    mailidtonotify TEXT,
    notify_id BIGINT
);

-- Ptrx_ListenerDetails
CREATE TABLE IF NOT EXISTS ptrx_listenerdetails (
    listenerid BIGSERIAL PRIMARY KEY,
    approvedby BIGINT,
    isapproved BOOLEAN,
    last_updated_time TIMESTAMP,
    listener TEXT,
    listenerexecutionorder BIGINT,
    listenermode BIGINT,
    listenername TEXT,
    owner BIGINT,
    parameters TEXT,
    precommand TEXT,
    size INTEGER,
    type BIGINT
);

-- Ptrx_LocalScheduledTaskMapping
CREATE TABLE IF NOT EXISTS ptrx_localscheduledtaskmapping (
    accountid BIGINT,
    resourceid BIGINT,
    taskname TEXT
);

-- Ptrx_LocalScheduledTasksAttributes
CREATE TABLE IF NOT EXISTS ptrx_localscheduledtasksattributes (
    accountid BIGINT,
    taskfetchedtime TIMESTAMP
);

-- Ptrx_LocalSchTasksDetails
CREATE TABLE IF NOT EXISTS ptrx_localschtasksdetails (
    accountid BIGINT,
    resourceid BIGINT,
    schtaskname TEXT,
    status TEXT,
    timestamp TIMESTAMP
);

-- Ptrx_LocalSchTasksResetStatus
CREATE TABLE IF NOT EXISTS ptrx_localschtasksresetstatus (
    accountid BIGINT,
    resourceid BIGINT
);

-- Ptrx_LocalServiceAccountAttributes
CREATE TABLE IF NOT EXISTS ptrx_localserviceaccountattributes (
    accountid BIGINT,
    taskfetchedtime TIMESTAMP
);

-- Ptrx_LocalServiceAccountDetails
CREATE TABLE IF NOT EXISTS ptrx_localserviceaccountdetails (
    accountid BIGINT,
    resourceid BIGINT,
    resourcename TEXT,
    service_name TEXT
);

-- Ptrx_LocalServiceDetails
CREATE TABLE IF NOT EXISTS ptrx_localservicedetails (
    accountid BIGINT,
    resourceid BIGINT,
    servicename TEXT,
    status BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_LoginPrefix
CREATE TABLE IF NOT EXISTS ptrx_loginprefix (
    logincommand TEXT,
    loginprompt TEXT,
    osid BIGINT
);

-- Ptrx_LogonTimeConfig
CREATE TABLE IF NOT EXISTS ptrx_logontimeconfig (
    config_id BIGSERIAL PRIMARY KEY
);

-- Ptrx_LSCustomMap
CREATE TABLE IF NOT EXISTS ptrx_lscustommap (
    mapid BIGSERIAL PRIMARY KEY,
    defaultimg BOOLEAN,
    filename TEXT,
    mapname TEXT
);

-- Ptrx_LSMapCoordinates
CREATE TABLE IF NOT EXISTS ptrx_lsmapcoordinates (
    landingserverid BIGINT,
    xaxis BIGINT,
    yaxis BIGINT
);

-- Ptrx_LSResAssociation
CREATE TABLE IF NOT EXISTS ptrx_lsresassociation (
    landingserverid BIGINT,
    resourceid BIGINT,
    userid BIGINT
);

-- ptrx_mailacccustatri
CREATE TABLE IF NOT EXISTS ptrx_mailacccustatri (
    columnname TEXT,
    defaultvalue TEXT,
    description TEXT,
    labelname TEXT
);

-- Ptrx_MailAccount
CREATE TABLE IF NOT EXISTS ptrx_mailaccount (
    email TEXT,
    loginname TEXT,
    mailid BIGINT,
    password TEXT,
    servicename TEXT,
    serviceurl TEXT,
    totp_algorithm TEXT,
    totp_digits TEXT,
    totp_secret TEXT,
    totp_validity TEXT,
    userid BIGINT
);

-- Ptrx_MailNotificationType
CREATE TABLE IF NOT EXISTS ptrx_mailnotificationtype (
    action_id BIGSERIAL PRIMARY KEY,
    action_type TEXT
);

-- Ptrx_MailReportFormat
CREATE TABLE IF NOT EXISTS ptrx_mailreportformat (
    report_format TEXT,
    report_type TEXT
);

-- Ptrx_MailSettingAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_mailsettingauthdetails (
    accountid BIGINT,
    mailid BIGINT,
    resourceid BIGINT
);

-- Ptrx_MailSettings
CREATE TABLE IF NOT EXISTS ptrx_mailsettings (
    mailid BIGINT,
    mailport BIGINT,
    mailserver TEXT,
    password TEXT,
    provider TEXT,
    sendermail TEXT,
    ssl TEXT,
    tls TEXT,
    tlsifavail TEXT,
    username TEXT
);

-- Ptrx_MailTemplate
CREATE TABLE IF NOT EXISTS ptrx_mailtemplate (
    templateid BIGSERIAL PRIMARY KEY,
    dummyid BIGINT,
    templatename TEXT
);

-- Ptrx_MailTemplateDetails
CREATE TABLE IF NOT EXISTS ptrx_mailtemplatedetails (
    message TEXT,
    subject TEXT,
    templatedesc TEXT,
    templateid BIGINT
);

-- PTRX_MEAGENT_MAPPING
CREATE TABLE IF NOT EXISTS ptrx_meagent_mapping (
    agent_id TEXT,
    me_uid TEXT
);

-- ptrx_messageboard
CREATE TABLE IF NOT EXISTS ptrx_messageboard (
    days INTEGER,
    hours INTEGER,
    isalert BOOLEAN,
    isemail BOOLEAN,
    message TEXT,
    notifyadmin BOOLEAN,
    timestamp TEXT,
    username TEXT
);

-- Ptrx_MobileAuthKey
CREATE TABLE IF NOT EXISTS ptrx_mobileauthkey (
    dummyid BIGSERIAL PRIMARY KEY,
    createdtime TEXT,
    loginstatus TEXT,
    session_id BIGINT,
    userauthkey TEXT,
    userid BIGINT
);

-- Ptrx_MSAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_msauthdetails (
    algorithm TEXT,
    keylabel TEXT,
    keylength BIGINT,
    lastotp TEXT,
    secretkey TEXT,
    totpstatus TEXT,
    userid BIGINT
);

-- Ptrx_MSPConfiguration
CREATE TABLE IF NOT EXISTS ptrx_mspconfiguration (
    confkey TEXT,
    confmessage TEXT,
    confvalue TEXT,
    userid TEXT
);

-- Ptrx_NotesInfo
CREATE TABLE IF NOT EXISTS ptrx_notesinfo (
    notesdescription TEXT,
    notesname TEXT,
    notesowner TEXT
);

-- Ptrx_NotifyTemplate
CREATE TABLE IF NOT EXISTS ptrx_notifytemplate (
    mailidtonotify TEXT,
    template_id BIGINT,
    template_name TEXT
);

-- Ptrx_NotifyToUserGroups
CREATE TABLE IF NOT EXISTS ptrx_notifytousergroups (
    resourcenotifytype_id BIGINT,
    usergroup_id BIGINT
);

-- Ptrx_NotifyToUsers
CREATE TABLE IF NOT EXISTS ptrx_notifytousers (
    resourcenotifytype_id BIGINT,
    user_id BIGINT
);

-- ptrx_oauthtokendetails
CREATE TABLE IF NOT EXISTS ptrx_oauthtokendetails (
    appid BIGINT,
    starttime TIMESTAMP,
    tokenid BIGINT,
    tokenlife BIGINT,
    tokenname TEXT,
    tokenvalue TEXT
);

-- ptrx_offlinesettings
CREATE TABLE IF NOT EXISTS ptrx_offlinesettings (
    auto_logout BIGINT,
    isvisible_hometab BOOLEAN,
    isvisible_resourcetab BOOLEAN,
    isvisible_rgtab BOOLEAN,
    is_amazons3 BOOLEAN,
    is_box BOOLEAN,
    is_cert BOOLEAN,
    is_dropbox BOOLEAN,
    is_html BOOLEAN,
    is_password BOOLEAN,
    is_xls BOOLEAN,
    passwdruleid BIGINT
);

-- ptrx_offlinesyncdetails
CREATE TABLE IF NOT EXISTS ptrx_offlinesyncdetails (
    account_ids TEXT,
    filename TEXT,
    group_id BIGINT,
    instance_id BIGINT,
    user_id BIGINT
);

-- Ptrx_OfflineUGSettings
CREATE TABLE IF NOT EXISTS ptrx_offlineugsettings (
    delete_days BIGINT,
    delete_hours BIGINT,
    is_cert BOOLEAN,
    is_delete BOOLEAN,
    is_dropbox BOOLEAN,
    is_html BOOLEAN,
    is_password BOOLEAN,
    is_reason BOOLEAN,
    is_reset_dropbox BOOLEAN,
    is_reset_html BOOLEAN,
    is_xls BOOLEAN,
    reset_days BIGINT,
    reset_hours BIGINT,
    usergroupid BIGINT
);

-- Ptrx_OfflineUserFiles
CREATE TABLE IF NOT EXISTS ptrx_offlineuserfiles (
    offline_id BIGSERIAL PRIMARY KEY,
    account_ids INTEGER,
    db_status TEXT,
    file_name BIGINT,
    file_type BIGINT,
    is_certfile BOOLEAN,
    offline_drive BIGINT,
    offline_file BYTEA,
    userid BIGINT
);

-- Ptrx_OfflineUsers
CREATE TABLE IF NOT EXISTS ptrx_offlineusers (
    amazon_bucketname TEXT,
    amazon_key TEXT,
    amazon_secret TEXT,
    box_accesstoken TEXT,
    box_refreshtoken TEXT,
    db_accesstoken TEXT,
    db_refreshtoken TEXT,
    userid BIGINT
);

-- Ptrx_OfflineUserSettings
CREATE TABLE IF NOT EXISTS ptrx_offlineusersettings (
    delete_days BIGINT,
    delete_hours BIGINT,
    is_cert BOOLEAN,
    is_delete BOOLEAN,
    is_dropbox BOOLEAN,
    is_html BOOLEAN,
    is_password BOOLEAN,
    is_reason BOOLEAN,
    is_reset_dropbox BOOLEAN,
    is_reset_html BOOLEAN,
    is_xls BOOLEAN,
    reset_days BIGINT,
    reset_hours BIGINT,
    userid BIGINT
);

-- Ptrx_OktaVerifyAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_oktaverifyauthdetails (
    algorithm TEXT,
    keylabel TEXT,
    keylength BIGINT,
    lastotp TEXT,
    secretkey TEXT,
    totpstatus TEXT,
    userid BIGINT
);

-- Ptrx_OneAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_oneauthdetails (
    algorithm TEXT,
    keylabel TEXT,
    keylength BIGINT,
    lastotp TEXT,
    secretkey TEXT,
    totpstatus TEXT,
    userid BIGINT
);

-- Ptrx_OracleAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_oracleauthdetails (
    algorithm TEXT,
    keylabel TEXT,
    keylength BIGINT,
    lastotp TEXT,
    secretkey TEXT,
    totpstatus TEXT,
    userid BIGINT
);

-- Ptrx_OrganizationAdmin
CREATE TABLE IF NOT EXISTS ptrx_organizationadmin (
    managedadminid BIGSERIAL PRIMARY KEY,
    accesstype TEXT,
    approvedby BIGINT,
    organizationid BIGINT,
    userid BIGINT
);

-- Ptrx_OrganizationDetails
CREATE TABLE IF NOT EXISTS ptrx_organizationdetails (
    organizationid BIGSERIAL PRIMARY KEY,
    agentkey TEXT,
    city TEXT,
    country TEXT,
    dept TEXT,
    idrangeend BIGINT,
    idrangestart BIGINT,
    location TEXT,
    loginurl TEXT,
    logofilename TEXT,
    managerid BIGINT,
    organizationname TEXT,
    orgdefaultskin TEXT,
    orgtype TEXT,
    state TEXT,
    zipcode TEXT
);

-- Ptrx_OrgUserGroup
CREATE TABLE IF NOT EXISTS ptrx_orgusergroup (
    approvedby BIGINT,
    auto_approve BOOLEAN,
    organizationid BIGINT,
    usergroupid BIGINT
);

-- Ptrx_Owner
CREATE TABLE IF NOT EXISTS ptrx_owner (
    resourceid BIGINT,
    userid BIGINT
);

-- Ptrx_PassBasedAuthen
CREATE TABLE IF NOT EXISTS ptrx_passbasedauthen (
    passwdid BIGINT,
    password TEXT
);

-- Ptrx_Password
CREATE TABLE IF NOT EXISTS ptrx_password (
    passwdid BIGSERIAL PRIMARY KEY,
    description TEXT,
    isalphanumeric BOOLEAN,
    passwdlength BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_PasswordCheck
CREATE TABLE IF NOT EXISTS ptrx_passwordcheck (
    demandid BIGINT,
    passintegrity BOOLEAN
);

-- Ptrx_PasswordDuplicate
CREATE TABLE IF NOT EXISTS ptrx_passwordduplicate (
    tmppassword TEXT
);

-- Ptrx_PasswordHistory
CREATE TABLE IF NOT EXISTS ptrx_passwordhistory (
    accountid BIGINT,
    auditid BIGINT,
    certificate TEXT,
    filename TEXT,
    ipaddress TEXT,
    modifiedby TEXT,
    notes TEXT,
    passwdid BIGINT,
    password TEXT,
    resourceid BIGINT,
    status BIGINT,
    timestamp TEXT
);

-- Ptrx_PasswordResetRetryDetails
CREATE TABLE IF NOT EXISTS ptrx_passwordresetretrydetails (
    instance_id BIGINT,
    is_retry_schedule BOOLEAN,
    is_schedule_already_triggered BOOLEAN,
    parent_instance_id BIGINT,
    parent_schedule_id BIGINT,
    parent_taskauditid BIGINT,
    retried_count BIGINT,
    schedule_id BIGINT,
    taskauditid BIGINT,
    trigger_status INTEGER
);

-- Ptrx_PasswordRule
CREATE TABLE IF NOT EXISTS ptrx_passwordrule (
    passwdruleid BIGINT NOT NULL,
    allowname TEXT,
    allownumber TEXT,
    beginchar TEXT,
    mixedcase TEXT,
    nooflower INTEGER,
    noofnumbers INTEGER,
    noofspecial INTEGER,
    noofupper INTEGER,
    oldpasswdnum INTEGER,
    passwdrulename TEXT,
    reqnotchars TEXT,
    reqspecial TEXT,
    splchar TEXT,
    strength INTEGER,
    validityperiod INTEGER,
    PRIMARY KEY (passwdruleid)
);

-- Ptrx_PasswordSyncScheduleDetails
CREATE TABLE IF NOT EXISTS ptrx_passwordsyncscheduledetails (
    completedcount BIGINT,
    instanceid BIGINT,
    password_verify_details BYTEA,
    totalcount BIGINT
);

-- Ptrx_PeriodicPasswordReset_Details
CREATE TABLE IF NOT EXISTS ptrx_periodicpasswordreset_details (
    actiontype TEXT,
    id BIGINT,
    instanceid BIGINT,
    iscompleted BOOLEAN,
    isfallbackcompleted BOOLEAN,
    job_data BYTEA,
    taskauditid BIGINT,
    total_accid_count BIGINT
);

-- ptrx_periodicpasswordreset_mapping
CREATE TABLE IF NOT EXISTS ptrx_periodicpasswordreset_mapping (
    accountid BIGINT,
    id BIGINT,
    instanceid BIGINT,
    reason TEXT,
    taskauditid BIGINT,
    uniqueid BIGINT
);

-- Ptrx_PersonalOwnKeyMigrated
CREATE TABLE IF NOT EXISTS ptrx_personalownkeymigrated (
    oldedclassname TEXT,
    userid BIGINT
);

-- Ptrx_PersonalSettings
CREATE TABLE IF NOT EXISTS ptrx_personalsettings (
    key TEXT,
    storagetype TEXT,
    unpackkey TEXT,
    userid BIGINT
);

-- Ptrx_PhoneFactorAuth
CREATE TABLE IF NOT EXISTS ptrx_phonefactorauth (
    phonefactorauthmethod TEXT,
    privatekeypassword TEXT,
    websvcsdk_password TEXT
);

-- Ptrx_PIIRedactConfig
CREATE TABLE IF NOT EXISTS ptrx_piiredactconfig (
    dummyid BIGINT
);

-- Ptrx_PKIAccountMapping
CREATE TABLE IF NOT EXISTS ptrx_pkiaccountmapping (
    accountid BIGINT,
    ispkienabled BOOLEAN,
    pki_accountid BIGINT
);

-- Ptrx_PMPAgentScheduleStatus
CREATE TABLE IF NOT EXISTS ptrx_pmpagentschedulestatus (
    accountid BIGINT,
    agent_schedule_id BIGINT,
    schedule_status TEXT
);

-- Ptrx_PMPAgentScheduleTask
CREATE TABLE IF NOT EXISTS ptrx_pmpagentscheduletask (
    agent_schedule_id BIGINT,
    schedule_id BIGINT,
    schedule_start_time TIMESTAMP,
    schedule_time TIMESTAMP
);

-- ptrx_pmpaudittask
CREATE TABLE IF NOT EXISTS ptrx_pmpaudittask (
    taskauditid BIGINT,
    task_id BIGINT
);

-- Ptrx_PMPReportScheduleTask
CREATE TABLE IF NOT EXISTS ptrx_pmpreportscheduletask (
    nextscheduletime BIGINT,
    scheduletype TEXT,
    taskreport_id BIGINT,
    taskreport_type TEXT
);

-- Ptrx_PMPReportTask
CREATE TABLE IF NOT EXISTS ptrx_pmpreporttask (
    taskreport_id BIGINT,
    taskreport_type TEXT
);

-- Ptrx_PrivacySettings
CREATE TABLE IF NOT EXISTS ptrx_privacysettings (
    category INTEGER,
    columnname TEXT,
    column_displayname TEXT,
    is_export_allowed BOOLEAN,
    is_mask_allowed BOOLEAN,
    setting_id BIGINT,
    tablename TEXT
);

-- ptrx_proxysettings
CREATE TABLE IF NOT EXISTS ptrx_proxysettings (
    direct_connection BOOLEAN,
    password TEXT,
    proxy_port BIGINT,
    proxy_server TEXT,
    username TEXT
);

-- Ptrx_PushNotification
CREATE TABLE IF NOT EXISTS ptrx_pushnotification (
    count BIGINT,
    id BIGINT,
    typeid BIGINT,
    userid BIGINT
);

-- Ptrx_PushNotificationCategories
CREATE TABLE IF NOT EXISTS ptrx_pushnotificationcategories (
    category_id BIGSERIAL PRIMARY KEY,
    category TEXT
);

-- Ptrx_PushNotificationTypes
CREATE TABLE IF NOT EXISTS ptrx_pushnotificationtypes (
    typeid BIGSERIAL PRIMARY KEY,
    category_id BIGINT,
    type TEXT
);

-- ptrx_pushnotificationupdate
CREATE TABLE IF NOT EXISTS ptrx_pushnotificationupdate (
    current_server_id BIGINT,
    org_id TEXT,
    server_id BIGINT,
    status BOOLEAN
);

-- ptrx_pwdrotschedule
CREATE TABLE IF NOT EXISTS ptrx_pwdrotschedule (
    days BIGINT,
    groupid BIGINT,
    hours BIGINT,
    istemplate BIGINT,
    mins BIGINT,
    natemplateid BIGINT,
    nbtemplateid BIGINT,
    pwdtouse BIGINT,
    schpassword TEXT,
    template_name TEXT,
    userid BIGINT
);

-- PTRX_QRCODE
CREATE TABLE IF NOT EXISTS ptrx_qrcode (
    authenticated_time TEXT,
    created_time BIGINT,
    org_id BIGINT,
    qr_token TEXT,
    session_token TEXT,
    status INTEGER,
    userid BIGINT
);

-- Ptrx_RadiusConfig
CREATE TABLE IF NOT EXISTS ptrx_radiusconfig (
    accountid BIGINT,
    radiusserver TEXT,
    resourceid BIGINT
);

-- Ptrx_RDPSessionInfo
CREATE TABLE IF NOT EXISTS ptrx_rdpsessioninfo (
    audit_id BIGINT,
    sessionlink_id BIGINT
);

-- Ptrx_RecentPasswords
CREATE TABLE IF NOT EXISTS ptrx_recentpasswords (
    accountid BIGINT,
    userid BIGINT
);

-- Ptrx_RecordedSessionInfo
CREATE TABLE IF NOT EXISTS ptrx_recordedsessioninfo (
    auditid BIGINT NOT NULL,
    chatstatus TEXT,
    content BYTEA,
    deletechatrequestuserid BIGINT,
    deleteplayrequestuserid BIGINT,
    dnsname TEXT,
    filename TEXT,
    isalive BOOLEAN,
    isbackedup BOOLEAN,
    issparkssh BOOLEAN,
    length BIGINT,
    numericid BIGINT,
    playstatus TEXT,
    sessionid TEXT,
    type TEXT,
    PRIMARY KEY (auditid)
);

-- Ptrx_RemoteHostHeaderSettings
CREATE TABLE IF NOT EXISTS ptrx_remotehostheadersettings (
    remotehostheader_id BIGINT,
    remotehostheader_value TEXT
);

-- Ptrx_RemoteSessionOTPDetails
CREATE TABLE IF NOT EXISTS ptrx_remotesessionotpdetails (
    accountid BIGINT,
    appname TEXT,
    otp TEXT,
    reason TEXT,
    resourceid BIGINT,
    ticketid TEXT,
    userid BIGINT
);

-- Ptrx_RequestDefinition
CREATE TABLE IF NOT EXISTS ptrx_requestdefinition (
    requesterid BIGINT,
    requestid BIGINT,
    request_type TEXT
);

-- Ptrx_RequestDefinition_AdditionalTable
CREATE TABLE IF NOT EXISTS ptrx_requestdefinition_additionaltable (
    char_column TEXT,
    json_column BYTEA,
    long_column BIGINT,
    requestid BIGINT
);

-- Ptrx_RequestDomainDetails
CREATE TABLE IF NOT EXISTS ptrx_requestdomaindetails (
    domainoption BIGINT,
    requestid BIGINT,
    targetresourceid BIGINT
);

-- Ptrx_RequestRelease
CREATE TABLE IF NOT EXISTS ptrx_requestrelease (
    requestid BIGSERIAL PRIMARY KEY,
    admin_reason TEXT,
    aprroveduserid BIGINT,
    checkout TIMESTAMP,
    createdtime TIMESTAMP,
    endtime TIMESTAMP,
    helpdeskrequestid TEXT,
    passwdid BIGINT,
    reason TEXT,
    remindertime INTEGER,
    serverid BIGINT,
    starttime TIMESTAMP,
    status BIGINT,
    timestamp TIMESTAMP,
    user_id BIGINT
);

-- ptrx_requestreleaseaudit
CREATE TABLE IF NOT EXISTS ptrx_requestreleaseaudit (
    admincheckin_userid BIGINT,
    admin_reason TEXT,
    checkouttime BIGINT,
    completedtime TIMESTAMP,
    createdtime BIGINT,
    endtime TIMESTAMP,
    helpdeskrequestid TEXT,
    isadmincheckin BOOLEAN,
    isservercheckin BOOLEAN,
    laststatus TEXT,
    passwdid BIGINT,
    reason TEXT,
    remindertime INTEGER,
    requestid BIGINT,
    starttime TIMESTAMP,
    status INTEGER,
    timestamp BIGINT,
    user_id BIGINT
);

-- Ptrx_ResAddFileColumn
CREATE TABLE IF NOT EXISTS ptrx_resaddfilecolumn (
    columnname TEXT,
    filevalue TEXT,
    resourceid BIGINT
);

-- Ptrx_ResCustAtri
CREATE TABLE IF NOT EXISTS ptrx_rescustatri (
    columnname TEXT,
    defaultvalue TEXT,
    labelname TEXT
);

-- Ptrx_ResDiscoverySchedule
CREATE TABLE IF NOT EXISTS ptrx_resdiscoveryschedule (
    instanceid BIGINT,
    nextscheduletime BIGINT,
    scheduletype TEXT,
    schtaskid BIGINT
);

-- Ptrx_ResetIisWebconfStatus
CREATE TABLE IF NOT EXISTS ptrx_resetiiswebconfstatus (
    accountid BIGINT,
    iiswebsitename TEXT,
    resourceid BIGINT,
    status TEXT,
    timestamp TIMESTAMP,
    webconfpath TEXT
);

-- Ptrx_ResGrpIntegrityMapping
CREATE TABLE IF NOT EXISTS ptrx_resgrpintegritymapping (
    groupid BIGINT,
    instanceid BIGINT
);

-- Ptrx_ResGrpNotification
CREATE TABLE IF NOT EXISTS ptrx_resgrpnotification (
    groupid BIGINT,
    nextscheduletime BIGINT,
    notificationid BIGINT,
    scheduletype TEXT
);

-- ptrx_resgrpnotifyactionlist
CREATE TABLE IF NOT EXISTS ptrx_resgrpnotifyactionlist (
    notify_id BIGSERIAL PRIMARY KEY,
    account_id BIGINT,
    action_type TEXT,
    ipaddress TEXT,
    operated_name TEXT,
    operated_time TIMESTAMP,
    reason TEXT,
    sharechangeuser_id TEXT
);

-- Ptrx_ResGrpNotifyStatus
CREATE TABLE IF NOT EXISTS ptrx_resgrpnotifystatus (
    action_id BIGINT,
    resourcegroup_id BIGINT,
    resourcenotifytype_id BIGINT
);

-- Ptrx_ResGrpPasswordRotation
CREATE TABLE IF NOT EXISTS ptrx_resgrppasswordrotation (
    groupid BIGINT,
    instanceid BIGINT,
    notificationid BIGINT,
    scheduletype TEXT
);

-- Ptrx_ResGrpPasswordRotation_Failure
CREATE TABLE IF NOT EXISTS ptrx_resgrppasswordrotation_failure (
    accountid BIGINT,
    instanceid BIGINT,
    retry_again_at_attempt BIGINT,
    retry_status BIGINT,
    taskauditid BIGINT
);

-- Ptrx_ResGrpUser
CREATE TABLE IF NOT EXISTS ptrx_resgrpuser (
    accesstype TEXT,
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    shareduserid BIGINT,
    userid BIGINT
);

-- Ptrx_ResGrpUserGroup
CREATE TABLE IF NOT EXISTS ptrx_resgrpusergroup (
    accesstype TEXT,
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    usergroupid BIGINT,
    userid BIGINT
);

-- Ptrx_Resource
CREATE TABLE IF NOT EXISTS ptrx_resource (
    resourceid BIGSERIAL PRIMARY KEY,
    alaccid BIGINT,
    autosubmit TEXT,
    column_char1 TEXT,
    column_char2 TEXT,
    column_char3 TEXT,
    column_char4 TEXT,
    column_char5 TEXT,
    column_char6 TEXT,
    column_char7 TEXT,
    column_char8 TEXT,
    column_char9 TEXT,
    column_date1 TIMESTAMP,
    column_date2 TIMESTAMP,
    column_date3 TIMESTAMP,
    column_date4 TIMESTAMP,
    column_file1 TEXT,
    column_file2 TEXT,
    column_file3 TEXT,
    column_file4 TEXT,
    column_long1 BIGINT,
    column_long2 BIGINT,
    column_long3 BIGINT,
    column_long4 BIGINT,
    column_schar1 TEXT,
    column_schar2 TEXT,
    column_schar3 TEXT,
    department TEXT,
    domainname TEXT,
    domain_member_rdp TEXT,
    execute_pwdadm TEXT,
    gateway_session_recording TEXT,
    ipaddress TEXT,
    isdisabled BOOLEAN,
    lastmonitorsynctime BIGINT,
    location TEXT,
    passwdruleid BIGINT,
    port BIGINT,
    resourcedesc TEXT,
    resourcename TEXT,
    resourceurl TEXT,
    restrict_local_account_rdp BOOLEAN,
    secondary_dc_name TEXT,
    sshport BIGINT,
    timestamp TIMESTAMP,
    web_session_recording TEXT,
    web_session_recording_disbale_duplicate TEXT,
    web_session_recording_url_launch TEXT
);

-- Ptrx_ResourceAccessControl
CREATE TABLE IF NOT EXISTS ptrx_resourceaccesscontrol (
    accesscontrol_id BIGINT REFERENCES ptrx_accesscontrol (accesscontrol_id) ON DELETE CASCADE,
    resourceid TEXT
);

-- Ptrx_ResourceAgentOperation
CREATE TABLE IF NOT EXISTS ptrx_resourceagentoperation (
    operation_id BIGSERIAL PRIMARY KEY,
    accountid BIGINT,
    agent_id BIGINT,
    details BYTEA,
    freezetime BIGINT,
    ipaddress TEXT,
    listenerid BIGINT,
    loginname TEXT,
    operationinitiatetime BIGINT,
    operationstatus TEXT,
    operationtype TEXT,
    resourceid BIGINT
);

-- Ptrx_ResourceAgentPort
CREATE TABLE IF NOT EXISTS ptrx_resourceagentport (
    agent_id BIGINT,
    isonewayagent BOOLEAN,
    port TEXT,
    resourceid BIGINT,
    scheduletime BIGINT
);

-- Ptrx_ResourceDiscoveryStatus
CREATE TABLE IF NOT EXISTS ptrx_resourcediscoverystatus (
    discoveryid BIGSERIAL PRIMARY KEY,
    description TEXT,
    discoveryprofileid BIGINT,
    discoverystatus INTEGER,
    hardwarepopulation TEXT,
    hostname TEXT,
    ipaddress TEXT
);

-- Ptrx_ResourceGroupIntegrityCheck
CREATE TABLE IF NOT EXISTS ptrx_resourcegroupintegritycheck (
    groupid BIGINT,
    instanceid BIGINT,
    nextscheduletime BIGINT,
    scheduletype TEXT
);

-- Ptrx_ResourceGroupMembers
CREATE TABLE IF NOT EXISTS ptrx_resourcegroupmembers (
    groupid BIGINT REFERENCES ptrx_resourcegroup (groupid) ON DELETE CASCADE,
    resourceid BIGINT,
    userid BIGINT
);

-- Ptrx_ResourceGroupReplicated
CREATE TABLE IF NOT EXISTS ptrx_resourcegroupreplicated (
    groupid BIGINT
);

-- Ptrx_ResourceRequestCount
CREATE TABLE IF NOT EXISTS ptrx_resourcerequestcount (
    currentdate TEXT,
    dnsname TEXT,
    requestcount INTEGER
);

-- Ptrx_ResourceSSHKey
CREATE TABLE IF NOT EXISTS ptrx_resourcesshkey (
    accountid BIGINT,
    keyfile TEXT,
    resourceid BIGINT
);

-- Ptrx_ResourceState
CREATE TABLE IF NOT EXISTS ptrx_resourcestate (
    groupid BIGINT,
    userid BIGINT
);

-- Ptrx_ResourceSync
CREATE TABLE IF NOT EXISTS ptrx_resourcesync (
    accountid BIGINT,
    accounttype TEXT,
    domainname TEXT,
    password TEXT,
    port BIGINT,
    prompts TEXT,
    protocol TEXT,
    removeenter BOOLEAN,
    resourceid BIGINT,
    syncmode BIGINT,
    username TEXT
);

-- Ptrx_ResourceSystem
CREATE TABLE IF NOT EXISTS ptrx_resourcesystem (
    osid BIGSERIAL PRIMARY KEY,
    category TEXT,
    custom_resource_type INTEGER,
    dept TEXT,
    icon TEXT,
    iscertificate BOOLEAN,
    isdefault BOOLEAN,
    ispmpdefaultsupportedostype BOOLEAN,
    isselected BOOLEAN,
    issyncsupported BOOLEAN,
    operatingsystem TEXT,
    ptrx_lname TEXT,
    synctype TEXT
);

-- Ptrx_ResourceSystem_CmdSet_Mapping
CREATE TABLE IF NOT EXISTS ptrx_resourcesystem_cmdset_mapping (
    cmdset_id BIGINT,
    osid BIGINT
);

-- Ptrx_ResourceSystem_Plugin_Mapping
CREATE TABLE IF NOT EXISTS ptrx_resourcesystem_plugin_mapping (
    osid BIGINT,
    pluginid BIGINT
);

-- Ptrx_ResourceSystemMembers
CREATE TABLE IF NOT EXISTS ptrx_resourcesystemmembers (
    osid BIGINT,
    resourceid BIGINT
);

-- Ptrx_ResourceUser
CREATE TABLE IF NOT EXISTS ptrx_resourceuser (
    accesstype TEXT,
    resourceid BIGINT,
    shareduserid BIGINT,
    userid BIGINT
);

-- Ptrx_ResTypeAutoLogon
CREATE TABLE IF NOT EXISTS ptrx_restypeautologon (
    helperid BIGINT,
    osid BIGINT
);

-- Ptrx_ResTypeColor
CREATE TABLE IF NOT EXISTS ptrx_restypecolor (
    oscolorid BIGSERIAL PRIMARY KEY,
    color TEXT,
    osid BIGINT
);

-- Ptrx_ResTypeListener
CREATE TABLE IF NOT EXISTS ptrx_restypelistener (
    listenerid BIGINT,
    osid BIGINT
);

-- Ptrx_ResTypeResetImpl
CREATE TABLE IF NOT EXISTS ptrx_restyperesetimpl (
    pluginid BIGSERIAL PRIMARY KEY,
    approvedby BIGINT,
    isapproved BOOLEAN,
    owner BIGINT,
    resetimplclass TEXT,
    resetimplname TEXT
);

-- Ptrx_ResUserGroup
CREATE TABLE IF NOT EXISTS ptrx_resusergroup (
    accesstype TEXT,
    resourceid BIGINT,
    usergroupid BIGINT,
    userid BIGINT
);

-- Ptrx_Role
CREATE TABLE IF NOT EXISTS ptrx_role (
    roleid BIGSERIAL PRIMARY KEY,
    aaarole_roleid BIGINT,
    approvedby TEXT,
    defaultrole BOOLEAN,
    description TEXT,
    isselected BOOLEAN,
    issuperrole BOOLEAN,
    modifiedby TEXT,
    operatedtime TIMESTAMP,
    rolename TEXT,
    roletype INTEGER
);

-- Ptrx_RoleApprovalMech
CREATE TABLE IF NOT EXISTS ptrx_roleapprovalmech (
    issuperrole BOOLEAN,
    newdescription TEXT,
    newdisplayname TEXT,
    operatedtime TIMESTAMP,
    requestedcategoryids TEXT,
    requester TEXT,
    roleid BIGINT,
    state INTEGER
);

-- Ptrx_RoleCategoryLanguageMap
CREATE TABLE IF NOT EXISTS ptrx_rolecategorylanguagemap (
    categoryid BIGINT,
    languageid BIGINT,
    translatedcategorylabel TEXT
);

-- Ptrx_RoleCategoryMapping
CREATE TABLE IF NOT EXISTS ptrx_rolecategorymapping (
    categoryid BIGINT,
    roleid BIGINT
);

-- Ptrx_RoleReplicationMapping
CREATE TABLE IF NOT EXISTS ptrx_rolereplicationmapping (
    parent_roleid BIGINT,
    roleid BIGINT
);

-- Ptrx_RoleTree
CREATE TABLE IF NOT EXISTS ptrx_roletree (
    categoryid BIGSERIAL PRIMARY KEY,
    categorylabel TEXT,
    childposition INTEGER,
    licensesupport INTEGER,
    parent BIGINT,
    privilege INTEGER
);

-- Ptrx_RootNodeResourceState
CREATE TABLE IF NOT EXISTS ptrx_rootnoderesourcestate (
    groupid BIGINT,
    userid BIGINT
);

-- ptrx_rorecordedsessioninfo
CREATE TABLE IF NOT EXISTS ptrx_rorecordedsessioninfo (
    auditid TEXT,
    content TEXT,
    dnsname TEXT,
    filename TEXT,
    isalive BOOLEAN,
    isbackedup BOOLEAN,
    issparkssh BOOLEAN,
    length TEXT,
    numericid INTEGER,
    sessionid TEXT,
    type TEXT
);

-- Ptrx_RotationNotifyAccounts
CREATE TABLE IF NOT EXISTS ptrx_rotationnotifyaccounts (
    accountid BIGINT,
    agent_schedule_id BIGINT,
    reason TEXT,
    resourceid BIGINT,
    status TEXT
);

-- ptrx_routerconfiguration
CREATE TABLE IF NOT EXISTS ptrx_routerconfiguration (
    configprompt TEXT,
    enableprompt TEXT,
    loginprompt TEXT,
    resourceid BIGINT,
    startupconfig BOOLEAN
);

-- Ptrx_RouterPwdReset
CREATE TABLE IF NOT EXISTS ptrx_routerpwdreset (
    bshscript BYTEA,
    osid BIGINT,
    type TEXT
);

-- Ptrx_ROvsPrimaryAuditID_Mapping
CREATE TABLE IF NOT EXISTS ptrx_rovsprimaryauditid_mapping (
    primaryauditid TEXT,
    roauditid TEXT
);

-- Ptrx_SAAgentOperation
CREATE TABLE IF NOT EXISTS ptrx_saagentoperation (
    accountid BIGINT,
    domainname TEXT,
    ipaddress TEXT,
    isdcagent BOOLEAN,
    isrestartservice BOOLEAN,
    loginname TEXT,
    operationinitiatetime BIGINT,
    operationstatus TEXT,
    operationtype TEXT,
    resourceid BIGINT
);

-- Ptrx_SamlConfiguration
CREATE TABLE IF NOT EXISTS ptrx_samlconfiguration (
    configuration_data TEXT,
    ssoid BIGINT
);

-- Ptrx_SamlServerInfo
CREATE TABLE IF NOT EXISTS ptrx_samlserverinfo (
    access_url TEXT,
    server_id BIGINT
);

-- Ptrx_SAPLogonAccountAttribute
CREATE TABLE IF NOT EXISTS ptrx_saplogonaccountattribute (
    accountid BIGINT,
    user_type TEXT
);

-- Ptrx_SAPLogonResourceAttribute
CREATE TABLE IF NOT EXISTS ptrx_saplogonresourceattribute (
    client TEXT,
    resourceid BIGINT,
    sid TEXT,
    system_number TEXT
);

-- Ptrx_SAResetStatus
CREATE TABLE IF NOT EXISTS ptrx_saresetstatus (
    accountid BIGINT,
    resourceid BIGINT
);

-- Ptrx_SchDiscoveryTaskNames
CREATE TABLE IF NOT EXISTS ptrx_schdiscoverytasknames (
    discoverymode INTEGER,
    schtaskid BIGINT,
    taskname TEXT
);

-- Ptrx_SchDiscoveryTasks
CREATE TABLE IF NOT EXISTS ptrx_schdiscoverytasks (
    newtaskid BIGINT,
    schtaskid BIGINT
);

-- Ptrx_ScheduleAccountDiscoveryTaskDetails
CREATE TABLE IF NOT EXISTS ptrx_scheduleaccountdiscoverytaskdetails (
    instanceid BIGINT,
    iscompleted BOOLEAN,
    isfallbackcompleted BOOLEAN,
    job_data BYTEA
);

-- Ptrx_ScheduleDiscoveryImportCriteria
CREATE TABLE IF NOT EXISTS ptrx_schedulediscoveryimportcriteria (
    critcondition INTEGER,
    critname INTEGER,
    critval TEXT,
    schtaskid BIGINT
);

-- Ptrx_ScheduleDisplayName
CREATE TABLE IF NOT EXISTS ptrx_scheduledisplayname (
    displayname TEXT,
    instanceid BIGINT,
    scheduletypeid INTEGER
);

-- Ptrx_ScheduledTaskMapping
CREATE TABLE IF NOT EXISTS ptrx_scheduledtaskmapping (
    accountid BIGINT,
    resourceid BIGINT,
    taskname TEXT
);

-- PTRX_SCHEDULEDTASKRETRY
CREATE TABLE IF NOT EXISTS ptrx_scheduledtaskretry (
    instance_id BIGINT,
    retried_count INTEGER,
    retry_count INTEGER,
    retry_factor INTEGER,
    retry_time_period BIGINT,
    retry_unit_of_time TEXT,
    schedule_id BIGINT,
    taskauditid BIGINT,
    task_id BIGINT
);

-- Ptrx_ScheduledTasksAttributes
CREATE TABLE IF NOT EXISTS ptrx_scheduledtasksattributes (
    accountid BIGINT,
    taskfetchedtime TIMESTAMP
);

-- Ptrx_ScheduleIDMap
CREATE TABLE IF NOT EXISTS ptrx_scheduleidmap (
    instance_id BIGINT
);

-- Ptrx_ScheduleProfileMapper
CREATE TABLE IF NOT EXISTS ptrx_scheduleprofilemapper (
    profileid BIGINT,
    schtaskid BIGINT
);

-- Ptrx_ScheduleProperties
CREATE TABLE IF NOT EXISTS ptrx_scheduleproperties (
    disabled_by BIGINT,
    instance_id BIGINT,
    schedule_id BIGINT
);

-- Ptrx_ScheduleUserMapping
CREATE TABLE IF NOT EXISTS ptrx_scheduleusermapping (
    createduserfullname TEXT,
    createduserid BIGINT,
    instanceid BIGINT,
    schedulekey TEXT
);

-- Ptrx_SchResDiscoveryTask
CREATE TABLE IF NOT EXISTS ptrx_schresdiscoverytask (
    schtaskid BIGSERIAL PRIMARY KEY,
    discoverytype INTEGER,
    importcondition INTEGER,
    retries BIGINT,
    schedulestatus INTEGER,
    schedule_name TEXT,
    telnetport BIGINT,
    timeout BIGINT,
    username TEXT
);

-- Ptrx_SchTasksDetails
CREATE TABLE IF NOT EXISTS ptrx_schtasksdetails (
    accountid BIGINT,
    resourceid BIGINT,
    schtaskname TEXT,
    status TEXT,
    timestamp TIMESTAMP
);

-- Ptrx_SchTasksResetStatus
CREATE TABLE IF NOT EXISTS ptrx_schtasksresetstatus (
    accountid BIGINT,
    resourceid BIGINT
);

-- Ptrx_SdkClient
CREATE TABLE IF NOT EXISTS ptrx_sdkclient (
    clientid BIGSERIAL PRIMARY KEY,
    clientmachine TEXT,
    clientname TEXT,
    clientpath TEXT,
    clientsecret TEXT,
    clienttype TEXT,
    createdtime BIGINT,
    ip TEXT,
    isregistrationtokenupdated BOOLEAN,
    lastaccessedtime BIGINT,
    notes TEXT,
    policyid BIGINT,
    registeredremotehost TEXT
);

-- Ptrx_SdkClientAudit
CREATE TABLE IF NOT EXISTS ptrx_sdkclientaudit (
    associatedrule TEXT,
    auditid BIGINT,
    clientid BIGINT,
    clientname TEXT,
    ipaddress TEXT,
    loginname TEXT,
    operatedby TEXT,
    operation TEXT,
    timestamp TIMESTAMP
);

-- Ptrx_SdkPolicies
CREATE TABLE IF NOT EXISTS ptrx_sdkpolicies (
    policyid BIGSERIAL PRIMARY KEY,
    policykey TEXT,
    policyname TEXT,
    user_id BIGINT
);

-- Ptrx_SecurityScore
CREATE TABLE IF NOT EXISTS ptrx_securityscore (
    data TEXT,
    organizationid BIGINT
);

-- Ptrx_SecuritySettings
CREATE TABLE IF NOT EXISTS ptrx_securitysettings (
    accessmode TEXT,
    ipaddress TEXT,
    iswhitelist BOOLEAN,
    setting_id BIGINT
);

-- Ptrx_ServerInfo
CREATE TABLE IF NOT EXISTS ptrx_serverinfo (
    serverid BIGSERIAL PRIMARY KEY,
    server_dns TEXT,
    db_dns TEXT,
    db_name TEXT,
    db_port INTEGER,
    last_startup_version INTEGER,
    operations TEXT,
    server_alias TEXT,
    server_port INTEGER,
    server_type TEXT,
    server_version INTEGER,
    status TEXT,
    timestamp BIGINT
);

-- Ptrx_ServiceAccountAttributes
CREATE TABLE IF NOT EXISTS ptrx_serviceaccountattributes (
    accountid BIGINT,
    servicefetchedtime TIMESTAMP
);

-- Ptrx_ServiceAccountMapping
CREATE TABLE IF NOT EXISTS ptrx_serviceaccountmapping (
    accountid BIGINT,
    resourceid BIGINT,
    servicename TEXT
);

-- Ptrx_ServiceDetails
CREATE TABLE IF NOT EXISTS ptrx_servicedetails (
    accountid BIGINT,
    resourceid BIGINT,
    servicename TEXT,
    status BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_SessionIdMapping
CREATE TABLE IF NOT EXISTS ptrx_sessionidmapping (
    addon_sessionid BIGINT,
    client_type INTEGER,
    web_sessionid BIGINT
);

-- PTRX_SESSIONSUMMARY
CREATE TABLE IF NOT EXISTS ptrx_sessionsummary (
    summary_id BIGSERIAL PRIMARY KEY,
    auditid BIGINT,
    summary BYTEA
);

-- Ptrx_SMSAPISettings
CREATE TABLE IF NOT EXISTS ptrx_smsapisettings (
    api_settings TEXT,
    organizationid TEXT,
    provider_name TEXT,
    url TEXT
);

-- Ptrx_SMSOTPAuthDetails
CREATE TABLE IF NOT EXISTS ptrx_smsotpauthdetails (
    currentotp TEXT,
    currenttime BIGINT,
    expiretime BIGINT,
    lastotp TEXT,
    resend_time INTEGER,
    session_id TEXT
);

-- Ptrx_SNMPTrapReceiver
CREATE TABLE IF NOT EXISTS ptrx_snmptrapreceiver (
    community TEXT,
    receiver_name TEXT,
    receiver_port BIGINT
);

-- Ptrx_SPDetails
CREATE TABLE IF NOT EXISTS ptrx_spdetails (
    dummyid BIGSERIAL PRIMARY KEY,
    ismaster BOOLEAN,
    issuer TEXT,
    login_url TEXT,
    server_id BIGINT
);

-- Ptrx_SQLConflictDetails
CREATE TABLE IF NOT EXISTS ptrx_sqlconflictdetails (
    columnvalue TEXT,
    rowid TEXT,
    tablename TEXT
);

-- Ptrx_SshMessage
CREATE TABLE IF NOT EXISTS ptrx_sshmessage (
    msgid BIGSERIAL PRIMARY KEY,
    auditid BIGINT,
    message TEXT,
    msgfrm TEXT,
    organizationid BIGINT,
    time TIMESTAMP
);

-- Ptrx_SSOAuth
CREATE TABLE IF NOT EXISTS ptrx_ssoauth (
    auth_type TEXT,
    certfile_accountid BIGINT,
    certificate TEXT,
    certname_resourceid BIGINT,
    display_name TEXT,
    ismaster BOOLEAN,
    ismetadata BOOLEAN,
    issuer TEXT,
    login_url TEXT,
    logout_url TEXT,
    protocol TEXT,
    server_id BIGINT,
    ssoid BIGINT,
    status TEXT
);

-- Ptrx_SuperAdmin
CREATE TABLE IF NOT EXISTS ptrx_superadmin (
    issuperadmin BOOLEAN,
    profile_id BIGINT,
    userid BIGINT
);

-- Ptrx_SuperAdminProperties
CREATE TABLE IF NOT EXISTS ptrx_superadminproperties (
    profile_id BIGINT,
    profile_key TEXT
);

-- Ptrx_SupportedLanguages
CREATE TABLE IF NOT EXISTS ptrx_supportedlanguages (
    languageid BIGSERIAL PRIMARY KEY,
    baselanguage BOOLEAN,
    countrycode TEXT,
    languagecode TEXT
);

-- Ptrx_SyslogCollector
CREATE TABLE IF NOT EXISTS ptrx_syslogcollector (
    collector_id BIGSERIAL PRIMARY KEY,
    collector_appname TEXT,
    collector_name TEXT,
    collector_port BIGINT,
    facility_name TEXT,
    is_enabled BOOLEAN,
    message_format TEXT,
    protocol TEXT,
    token TEXT
);

-- ptrx_systemaudit
CREATE TABLE IF NOT EXISTS ptrx_systemaudit (
    operationtype TEXT,
    reason TEXT,
    time TIMESTAMP,
    version TEXT
);

-- Ptrx_TabPreference
CREATE TABLE IF NOT EXISTS ptrx_tabpreference (
    hidebannermessage BOOLEAN,
    hidebookmarklethelp BOOLEAN,
    hidepmppammessage BOOLEAN,
    hometabview TEXT,
    organizationid BIGINT,
    userid BIGINT
);

-- Ptrx_TaskAudit
CREATE TABLE IF NOT EXISTS ptrx_taskaudit (
    taskauditid BIGSERIAL PRIMARY KEY,
    conf_id BIGINT,
    createdby TEXT,
    operation_type TEXT,
    schedulename TEXT,
    schedule_finish_time TIMESTAMP,
    schedule_start_time TIMESTAMP,
    serverid BIGINT,
    status TEXT,
    taskname TEXT
);

-- Ptrx_TemplateTableList
CREATE TABLE IF NOT EXISTS ptrx_templatetablelist (
    instanceid BIGINT,
    templatename TEXT
);

-- Ptrx_TOTP_Details
CREATE TABLE IF NOT EXISTS ptrx_totp_details (
    accountid BIGINT,
    totp_algorithm TEXT,
    totp_digits TEXT,
    totp_secret TEXT,
    totp_validity TEXT
);

-- Ptrx_Trash
CREATE TABLE IF NOT EXISTS ptrx_trash (
    trashid BIGSERIAL PRIMARY KEY,
    data TEXT,
    deletedby BIGINT,
    displaydata TEXT,
    emailid TEXT,
    orgid BIGINT,
    ownedby BIGINT,
    primaryid BIGINT,
    secondaryid BIGINT,
    tableid BIGINT,
    timestamp TIMESTAMP
);

-- Ptrx_TwoFactorAuth
CREATE TABLE IF NOT EXISTS ptrx_twofactorauth (
    twofactorid BIGSERIAL PRIMARY KEY,
    authenticatorclassname TEXT,
    authenticatorname TEXT,
    authenticatorstatus TEXT
);

-- Ptrx_TypeLabelMap
CREATE TABLE IF NOT EXISTS ptrx_typelabelmap (
    labelname TEXT,
    osid BIGINT
);

-- Ptrx_UDFAccCustAtri
CREATE TABLE IF NOT EXISTS ptrx_udfacccustatri (
    columnname TEXT,
    labelname TEXT,
    udfaccountid BIGINT,
    userid BIGINT
);

-- Ptrx_UDFAccDetails
CREATE TABLE IF NOT EXISTS ptrx_udfaccdetails (
    dummyid BIGSERIAL PRIMARY KEY,
    dummy_column_char TEXT,
    totp_algorithm TEXT,
    totp_digits TEXT,
    totp_secret TEXT,
    totp_validity TEXT,
    udfaccountid BIGINT,
    userid BIGINT
);

-- Ptrx_UDFAccountIconDetails
CREATE TABLE IF NOT EXISTS ptrx_udfaccounticondetails (
    icon TEXT,
    udfaccountid BIGINT,
    userid BIGINT
);

-- Ptrx_UDFAccounts
CREATE TABLE IF NOT EXISTS ptrx_udfaccounts (
    udfaccountid BIGSERIAL PRIMARY KEY,
    accname TEXT,
    engname TEXT,
    userid BIGINT
);

-- Ptrx_UpgradeInformation
CREATE TABLE IF NOT EXISTS ptrx_upgradeinformation (
    previous_version TEXT,
    upgraded_time TIMESTAMP,
    upgraded_version TEXT
);

-- Ptrx_User_Connection_Settings
CREATE TABLE IF NOT EXISTS ptrx_user_connection_settings (
    userid BIGINT
);

-- ptrx_useraccountattributes
CREATE TABLE IF NOT EXISTS ptrx_useraccountattributes (
    accountid BIGINT,
    expirytime BIGINT,
    inactivedays INTEGER,
    remoteadditionenabled BOOLEAN,
    shell TEXT,
    userhomedirectory TEXT
);

-- Ptrx_UserAdditionalFields
CREATE TABLE IF NOT EXISTS ptrx_useradditionalfields (
    userid BIGINT
);

-- Ptrx_UserAgentAuthtokenMapping
CREATE TABLE IF NOT EXISTS ptrx_useragentauthtokenmapping (
    agent_id BIGINT,
    user_id BIGINT
);

-- ptrx_useragentport
CREATE TABLE IF NOT EXISTS ptrx_useragentport (
    agent_id BIGINT,
    isonewayagent BOOLEAN,
    port TEXT,
    scheduletime TEXT,
    userid BIGINT
);

-- Ptrx_UserAudit
CREATE TABLE IF NOT EXISTS ptrx_useraudit (
    auditid BIGSERIAL PRIMARY KEY,
    accountid BIGINT,
    clienttype INTEGER,
    done_via TEXT,
    helpdeskrequestid TEXT,
    ipaddress TEXT,
    lastaccessedtime TIMESTAMP,
    loginname TEXT,
    luser TEXT,
    name TEXT,
    operatedby TEXT,
    operationtype BIGINT,
    ostype TEXT,
    parent_audit_id BIGINT,
    parent_audit_table_id INTEGER,
    reason TEXT,
    resourceid BIGINT,
    resourcename TEXT,
    server_id BIGINT,
    session_id BIGINT,
    type TEXT,
    username TEXT
);

-- Ptrx_UserAuditScope
CREATE TABLE IF NOT EXISTS ptrx_userauditscope (
    groupid BIGINT,
    user_id BIGINT
);

-- Ptrx_UserCert
CREATE TABLE IF NOT EXISTS ptrx_usercert (
    usercert TEXT,
    userid BIGINT
);

-- Ptrx_UserConfiguration
CREATE TABLE IF NOT EXISTS ptrx_userconfiguration (
    confkey TEXT,
    confvalue TEXT,
    organizationid BIGINT,
    userid BIGINT
);

-- Ptrx_UserDetails
CREATE TABLE IF NOT EXISTS ptrx_userdetails (
    userid BIGINT NOT NULL,
    dept TEXT,
    duousername TEXT,
    isimporteduser BIGINT,
    location TEXT,
    passwdrule_id BIGINT,
    phonefactorusername TEXT,
    radiususername TEXT,
    rsausername TEXT,
    webaccessstatus BIGINT,
    PRIMARY KEY (userid)
);

-- Ptrx_UserFolderAccountMapper
CREATE TABLE IF NOT EXISTS ptrx_userfolderaccountmapper (
    accountid BIGINT,
    folderid BIGINT REFERENCES ptrx_userfolders (id) ON DELETE CASCADE
);

-- Ptrx_UserFolderResourceMapper
CREATE TABLE IF NOT EXISTS ptrx_userfolderresourcemapper (
    folderid BIGINT REFERENCES ptrx_userfolders (id) ON DELETE CASCADE,
    resourceid BIGINT
);

-- Ptrx_UserGroup
CREATE TABLE IF NOT EXISTS ptrx_usergroup (
    usergroupid BIGSERIAL PRIMARY KEY,
    groupdesc TEXT,
    groupname TEXT,
    grouporigintype INTEGER,
    timestamp TIMESTAMP
);

-- Ptrx_UserGroupMembers
CREATE TABLE IF NOT EXISTS ptrx_usergroupmembers (
    domain_name TEXT,
    last_name TEXT,
    middle_name TEXT,
    usergroupid BIGINT,
    userid BIGINT,
    user_id BIGINT
);

-- Ptrx_UserGroupOption
CREATE TABLE IF NOT EXISTS ptrx_usergroupoption (
    optionid BIGSERIAL PRIMARY KEY,
    confkey TEXT,
    confvalue TEXT,
    global_parent_id BIGINT,
    groupname TEXT,
    parent_id BIGINT,
    passwdruleid BIGINT,
    usergroupid BIGINT,
    userid BIGINT
);

-- Ptrx_UserGroupReplicated
CREATE TABLE IF NOT EXISTS ptrx_usergroupreplicated (
    usergroupid BIGINT
);

-- Ptrx_UserLocalStorageStateInfo
CREATE TABLE IF NOT EXISTS ptrx_userlocalstoragestateinfo (
    local_storage_data TEXT,
    user_id BIGINT
);

-- Ptrx_UserLoginActivity
CREATE TABLE IF NOT EXISTS ptrx_userloginactivity (
    last_accessed_time BIGINT,
    user_id BIGINT
);

-- Ptrx_UserMessageStrings
CREATE TABLE IF NOT EXISTS ptrx_usermessagestrings (
    string_key TEXT,
    value TEXT
);

-- Ptrx_UserOrgnMapping
CREATE TABLE IF NOT EXISTS ptrx_userorgnmapping (
    organizationid BIGINT,
    userid BIGINT
);

-- Ptrx_UserPersonalizedResourceInfo
CREATE TABLE IF NOT EXISTS ptrx_userpersonalizedresourceinfo (
    description TEXT,
    resourceid BIGINT,
    userid BIGINT
);

-- Ptrx_UsersAddonAccessDetails
CREATE TABLE IF NOT EXISTS ptrx_usersaddonaccessdetails (
    enabled BOOLEAN,
    user_id BIGINT
);

-- Ptrx_UserSDKAcessDetails
CREATE TABLE IF NOT EXISTS ptrx_usersdkacessdetails (
    enabledbyadmin BOOLEAN,
    enabledbyuser BOOLEAN,
    user_id BIGINT
);

-- Ptrx_UserSessions
CREATE TABLE IF NOT EXISTS ptrx_usersessions (
    session_id BIGSERIAL PRIMARY KEY,
    closetime TIMESTAMP,
    emailid TEXT,
    fullname TEXT,
    opentime TIMESTAMP,
    rolename TEXT,
    terminatedby BIGINT,
    username TEXT,
    user_agent TEXT,
    user_host TEXT
);

-- Ptrx_UsersMobileAccessDetails
CREATE TABLE IF NOT EXISTS ptrx_usersmobileaccessdetails (
    enabled BOOLEAN,
    user_id BIGINT
);

-- Ptrx_UserStatus
CREATE TABLE IF NOT EXISTS ptrx_userstatus (
    status TEXT,
    updatedtime TIMESTAMP,
    updateduser BIGINT,
    userid BIGINT
);

-- Ptrx_UsersTwoFactorAuth
CREATE TABLE IF NOT EXISTS ptrx_userstwofactorauth (
    twofactorid BIGINT,
    user_id BIGINT
);

-- Ptrx_UserTrustScore
CREATE TABLE IF NOT EXISTS ptrx_usertrustscore (
    score TEXT,
    userscore_id BIGINT,
    user_id BIGINT
);

-- Ptrx_VascoAccountConfig
CREATE TABLE IF NOT EXISTS ptrx_vascoaccountconfig (
    accountid BIGINT,
    resourceid BIGINT,
    vascoserver TEXT
);

-- ptrx_vascoauthdetails
CREATE TABLE IF NOT EXISTS ptrx_vascoauthdetails (
    server_name TEXT,
    server_port INTEGER,
    server_protocol TEXT,
    server_secret TEXT,
    timeout INTEGER
);

-- Ptrx_VNCDetails
CREATE TABLE IF NOT EXISTS ptrx_vncdetails (
    passwd TEXT,
    port BIGINT,
    resourceid BIGINT
);

-- Ptrx_ZTAgentOSQueryResponse
CREATE TABLE IF NOT EXISTS ptrx_ztagentosqueryresponse (
    agent_id BIGINT,
    osquery_response TEXT,
    resourceid BIGINT,
    timestamp TIMESTAMP,
    userid BIGINT
);

-- RelationalCriteria
CREATE TABLE IF NOT EXISTS relationalcriteria (
    criteriaid BIGINT,
    queryid BIGINT
);

-- ROINFO
CREATE TABLE IF NOT EXISTS roinfo (
    server TEXT
);

-- ROTemplateVsData
CREATE TABLE IF NOT EXISTS rotemplatevsdata (
    genvalue BIGINT,
    template TEXT
);

-- SB_Applications
CREATE TABLE IF NOT EXISTS sb_applications (
    appl_id BIGINT,
    appl_name TEXT
);

-- Scheduled_Task
CREATE TABLE IF NOT EXISTS scheduled_task (
    retry_handler TEXT,
    schedule_id BIGINT REFERENCES schedule (schedule_id) ON DELETE CASCADE,
    skip_missed_schedule BOOLEAN,
    task_id BIGINT,
    transaction_time INTEGER
);

-- ScheduledTask_Retry
CREATE TABLE IF NOT EXISTS scheduledtask_retry (
    retried_count INTEGER,
    retry_count INTEGER,
    retry_factor INTEGER,
    retry_time_period BIGINT,
    retry_unit_of_time TEXT,
    schedule_id BIGINT,
    task_id BIGINT
);

-- SelectQuery
CREATE TABLE IF NOT EXISTS selectquery (
    queryid BIGSERIAL PRIMARY KEY
);

-- SelectTable
CREATE TABLE IF NOT EXISTS selecttable (
    queryid BIGINT
);

-- SeqGenState
CREATE TABLE IF NOT EXISTS seqgenstate (
    seqname TEXT NOT NULL,
    currentbatchend BIGINT,
    PRIMARY KEY (seqname)
);

-- ServerProps
CREATE TABLE IF NOT EXISTS serverprops (
    serverpropkey TEXT
);

-- TableDetails
CREATE TABLE IF NOT EXISTS tabledetails (
    appl_id BIGINT,
    istemplate BIGINT,
    table_id BIGINT,
    table_name TEXT
);

-- Task_Input
CREATE TABLE IF NOT EXISTS task_input (
    instance_id BIGSERIAL PRIMARY KEY,
    actual_scheduled_time TIMESTAMP,
    admin_status INTEGER,
    execution_finish_time TIMESTAMP,
    execution_start_time TIMESTAMP,
    schedule_id BIGINT REFERENCES schedule (schedule_id) ON DELETE CASCADE,
    schedule_time TIMESTAMP,
    task_id BIGINT
);

-- TaskEngine_Task
CREATE TABLE IF NOT EXISTS taskengine_task (
    task_id BIGSERIAL PRIMARY KEY,
    task_name TEXT
);

-- templateviewparams
CREATE TABLE IF NOT EXISTS templateviewparams (
    mandatory BOOLEAN,
    paramname TEXT,
    viewname TEXT
);

-- ThreadPool
CREATE TABLE IF NOT EXISTS threadpool (
    active BOOLEAN,
    threadpool_name TEXT,
    threadpool_size BIGINT
);

-- UVHValues
CREATE TABLE IF NOT EXISTS uvhvalues (
    fileid BIGINT,
    genvalues TEXT,
    pattern TEXT,
    table_name TEXT,
    uvhid BIGINT
);

-- ViewConfiguration
CREATE TABLE IF NOT EXISTS viewconfiguration (
    componentname TEXT,
    customizetype TEXT,
    description TEXT,
    imagefile TEXT,
    menuid TEXT,
    rolename TEXT,
    title TEXT,
    viewname TEXT,
    viewname_no BIGINT
);

-- WebMenuItem
CREATE TABLE IF NOT EXISTS webmenuitem (
    actionlink TEXT
);

-- webviewconfig
CREATE TABLE IF NOT EXISTS webviewconfig (
    viewcontroller TEXT,
    viewname TEXT
);

-- ============================================================================================
-- First data: what the program reads before anyone has added anything. Each statement leaves
-- rows that are already there alone, so the file applies again without change.
-- ============================================================================================

-- The service, account profile and password profile that new accounts name: AaaRole rows of the
-- default roles are added with SERVICE_ID 1 (RoleTree.importDefaultUserRoles); users get
-- AuthUtil.getServiceId("System"), getAccountProfileId("Profile 1"), getPasswordProfileId("Profile 1").
INSERT INTO aaaservice (service_id, name) VALUES (1, 'System') ON CONFLICT DO NOTHING;
INSERT INTO aaaaccadminprofile (accountprofile_id, name) VALUES (1, 'Profile 1') ON CONFLICT DO NOTHING;
INSERT INTO aaapasswordprofile (passwdprofile_id, name) VALUES (1, 'Profile 1') ON CONFLICT DO NOTHING;

-- The first administrator: user id 1, login name "admin", first password "admin". PMPUtils treats
-- user 1 as "admin" and, while the password still equals the login name
-- (isLoginUsernameAsPassword), isCompulsoryPassChangeNeedForUser makes the user change it at the
-- first sign-in. The password is stored the way PMPAuthenticator.updateAlgorithm stores one:
-- ALGORITHM SHA-512, a 15-character SALT and PASSWORD = AuthUtil.getEncryptedPassword(password,
-- salt, "SHA-512"), the lower-case hex SHA-512 of the UTF-8 bytes of password followed by salt.
INSERT INTO aaauser (user_id, first_name, createdtime)
    VALUES (1, 'admin', (extract(epoch from now()) * 1000)::bigint) ON CONFLICT DO NOTHING;
INSERT INTO aaalogin (login_id, user_id, name, domainname) VALUES (1, 1, 'admin', '-') ON CONFLICT DO NOTHING;
INSERT INTO aaaaccount (account_id, login_id, service_id, accountprofile_id, createdtime)
    VALUES (1, 1, 1, 1, (extract(epoch from now()) * 1000)::bigint) ON CONFLICT DO NOTHING;
INSERT INTO aaacontactinfo (contactinfo_id, emailid) VALUES (1, NULL) ON CONFLICT DO NOTHING;
INSERT INTO aaausercontactinfo (user_id, contactinfo_id) VALUES (1, 1) ON CONFLICT DO NOTHING;

-- The ids given above are taken: move the sequences past them.
SELECT setval(pg_get_serial_sequence('aaaservice', 'service_id'), (SELECT max(service_id) FROM aaaservice));
SELECT setval(pg_get_serial_sequence('aaaaccadminprofile', 'accountprofile_id'), (SELECT max(accountprofile_id) FROM aaaaccadminprofile));
SELECT setval(pg_get_serial_sequence('aaapasswordprofile', 'passwdprofile_id'), (SELECT max(passwdprofile_id) FROM aaapasswordprofile));
SELECT setval(pg_get_serial_sequence('aaauser', 'user_id'), (SELECT max(user_id) FROM aaauser));
SELECT setval(pg_get_serial_sequence('aaalogin', 'login_id'), (SELECT max(login_id) FROM aaalogin));
SELECT setval(pg_get_serial_sequence('aaaaccount', 'account_id'), (SELECT max(account_id) FROM aaaaccount));
SELECT setval(pg_get_serial_sequence('aaacontactinfo', 'contactinfo_id'), (SELECT max(contactinfo_id) FROM aaacontactinfo));

-- The password policies: "Strong" is the default one (PersistenceHandler.getDefaultRule when no
-- DEFAULT_PASSWORD_POLICY setting names another); EditRule refuses to edit the built-in Low,
-- Medium, Strong and Offline Password File. Ptrx_PasswordRule holds each one's details under the
-- same id.
INSERT INTO aaapasswordrule (name, description, min_length, max_length, exp_after, req_mixedcase, numof_splchar)
    SELECT v.name, v.description, v.min_length, v.max_length, 0, v.mixed, v.special
    FROM (VALUES ('Low', 'Low', 4, 64, 'false', '0'),
                 ('Medium', 'Medium', 8, 64, 'true', '0'),
                 ('Strong', 'Strong', 12, 64, 'true', '1'),
                 ('Offline Password File', 'Offline Password File', 8, 64, 'true', '1'))
         AS v (name, description, min_length, max_length, mixed, special)
    WHERE NOT EXISTS (SELECT 1 FROM aaapasswordrule r WHERE r.name = v.name);
INSERT INTO ptrx_passwordrule (passwdruleid, passwdrulename, mixedcase, nooflower, noofupper, noofnumbers, noofspecial,
        beginchar, reqspecial, allowname, allownumber, oldpasswdnum, reqnotchars)
    SELECT r.passwdrule_id, r.name,
           CASE WHEN r.name = 'Low' THEN 'false' ELSE 'true' END,
           CASE WHEN r.name = 'Low' THEN 0 ELSE 1 END,
           CASE WHEN r.name = 'Low' THEN 0 ELSE 1 END,
           CASE WHEN r.name = 'Low' THEN 0 ELSE 1 END,
           CASE WHEN r.name IN ('Strong', 'Offline Password File') THEN 1 ELSE 0 END,
           'false', CASE WHEN r.name IN ('Strong', 'Offline Password File') THEN 'true' ELSE 'false' END,
           'false', 'true', CASE WHEN r.name = 'Strong' THEN 4 ELSE 0 END, ''
    FROM aaapasswordrule r
    WHERE r.name IN ('Low', 'Medium', 'Strong', 'Offline Password File')
      AND NOT EXISTS (SELECT 1 FROM ptrx_passwordrule p WHERE p.passwdruleid = r.passwdrule_id);

-- The first administrator's password, under the default policy.
INSERT INTO aaapassword (password_id, password, salt, algorithm, passwdprofile_id, passwdrule_id, createdtime)
    SELECT 1, encode(sha512(convert_to('admin' || 'Vq7RmX2pLc9sTe4', 'UTF8')), 'hex'), 'Vq7RmX2pLc9sTe4', 'SHA-512', 1,
           (SELECT passwdrule_id FROM aaapasswordrule WHERE name = 'Strong'), (extract(epoch from now()) * 1000)::bigint
    WHERE NOT EXISTS (SELECT 1 FROM aaapassword WHERE password_id = 1);
SELECT setval(pg_get_serial_sequence('aaapassword', 'password_id'), (SELECT max(password_id) FROM aaapassword));
INSERT INTO aaaaccpassword (account_id, password_id) VALUES (1, 1) ON CONFLICT DO NOTHING;
INSERT INTO ptrx_userdetails (userid, webaccessstatus, passwdrule_id)
    SELECT 1, 1, (SELECT passwdrule_id FROM aaapasswordrule WHERE name = 'Strong')
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_userdetails WHERE userid = 1);

-- The default user roles (RoleConstants.DefaultRoles, the map of the password-manager editions),
-- looked up by name; the start (RoleTree.importAAARoles / importDefaultUserRoles) adds the
-- role tree and the Ptrx_Role rows of these names (the feature roles are below). The first administrator has
-- the "Administrator" role.
INSERT INTO aaarole (name, service_id)
    SELECT v.name, 1
    FROM (VALUES ('Privileged Administrator'), ('Administrator'), ('Password Administrator'), ('Password Auditor'),
                 ('Password User'), ('Cloud Administrator')) AS v (name)
    WHERE NOT EXISTS (SELECT 1 FROM aaarole r WHERE r.name = v.name);
INSERT INTO aaaauthorizedrole (account_id, role_id)
    SELECT 1, role_id FROM aaarole WHERE name = 'Administrator'
    ON CONFLICT DO NOTHING;

-- The feature roles: every name of FeatureRoleNames is an AaaRole row of its own (as RoleTree.importAAARoles adds
-- them), and each built-in user role implies the feature roles of its role categories (AaaImpliedRole, as
-- RoleTree.importDefaultUserRoles and RoleUtil.rectifyImpliedRoles link them): the categories of RoleConstants.DefaultRoles
-- with their sub-categories, parents and the categories they depend on (DependentRoleCategories), less the feature roles
-- a build without MSP leaves out and those the PERSONALTAB, SSH_ENABLED and SSL_ENABLED settings (off) hold back.
-- PMPUserUtil.isUserWithFeatureRole and getFeatureRolesOfUser read them. A user role that has implied roles keeps them.
INSERT INTO aaarole (name, service_id)
    SELECT v.name, 1
    FROM unnest(ARRAY['AccessControl_Basic', 'AccessControl', 'AccessControl_Authorize', 'AccessControl_Bulk',
        'AccessControl_Transfer', 'ActiveDirectory', 'ActiveDirectory_Sync', 'ActiveDirectory_Resource_Sync',
        'ActiveDirectory_Import', 'Admin_Title_Tab', 'AllUsers', 'API_REST_API', 'Audit', 'Audit_Resource',
        'Audit_User', 'Audit_Task', 'Audit_Configure', 'AuditScope', 'AutoLogon', 'AutoLogon_Bulk', 'AutoLogon_Tab',
        'AutoLogon_Windows', 'AutoLogon_SQL', 'AutoLogonHelper', 'AutoLogon_Resource_OwnManaged',
        'AutoLogon_ResourceGroup_OwnManaged', 'AzureAD', 'BrowserAddon', 'ChangeUserRoles', 'ViewCommand',
        'ManageCommand', 'ConfigureSSLSetting', 'CustomReport', 'CustomEncryptionDecryption', 'DBBackUp', 'Discovery',
        'Dashboard', 'EventLogging', 'ExportPassword', 'ExportPassword_Basic', 'ExportPassword_EncrytedHTML',
        'ExportPassword_EncrytedHTML_Schedule', 'ExportPassword_Settings', 'FailoverService', 'HelpDeskIntegration',
        'HighAvailability', 'KeyRotation', 'LandingServer', 'LandingServer_Report', 'LDAPServer', 'LDAPServer_Sync',
        'License', 'MailTemplate', 'Mail_Server_Settings', 'MessageBoard', 'MobileAccess', 'MSPOrg', 'MSPOrg_Manage',
        'MSPOrg_Approve', 'MSPOrg_Add_Managers', 'MSPOrg_ReplicateSettings', 'MssqlDB', 'PasswordAgent',
        'ManageAgents', 'PasswordManagementAPI', 'PasswordNotification', 'PasswordPolicy', 'PasswordPolicy_Bulk',
        'PasswordReset_Basic', 'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Bulk', 'PasswordReset_Remote',
        'PasswordResetListener', 'PasswordResetPlugin', 'PasswordResetListener_Custom', 'PasswordReset_Schedule',
        'PasswordVerification', 'PasswordVerification_Basic', 'PasswordVerification_Report', 'Personal', 'PMPSettings',
        'PMPSpecificTabs_Basic', 'PMPSpecificTabs_Groups', 'PrivateKey_Bulk', 'ProxySetting', 'QueryReport',
        'RadiusServer', 'RemoteSessionRecording_Bulk', 'RemoteSessionRecording_Windows', 'RemoteSessionRecording',
        'RemoteSessionRecording_Configure_Global', 'RemoteSessionRecording_Delete',
        'RemoteSessionRecording_Configure_OwnManaged', 'RemoteSessionActive', 'RemoteSessionJoin',
        'RemoteSession_FileTransfer', 'RemoteSessionTermination', 'Report_AccessControlReport', 'Report_Basic_Utils',
        'Report_Basic_Utils_Resource', 'Report_Basic_Utils_ResourceGroup', 'Report_GDPRReport',
        'Report_PasswordReport', 'Report_UserReport', 'Report_GeneralReport', 'Report_BehaviourAnalyticsReport',
        'Report_ComplianceReport', 'Report_ExecutiveReport', 'Report_ISO27001Report', 'Report_NERCReport',
        'Report_PasswordActivityReport', 'Report_PasswordComplianceReport', 'Report_PasswordComplianceReport_Basic',
        'Report_PasswordExpiryReport', 'Report_PasswordExpiryReport_Basic', 'Report_PasswordIntegrityReport',
        'Report_PasswordIntegrityReport_Basic', 'Report_PasswordInventoryReport',
        'Report_PasswordInventoryReport_Basic', 'Report_PciReport', 'Report_NISReport', 'Report_LGPDReport',
        'Report_HIPAAReport', 'Report_DORAReport', 'Report_UngroupedPasswordsReport', 'Report_UngroupedUsersReport',
        'Report_UserAccessReport', 'Report_UserActivityReport', 'Report_User', 'Report_UserGroup', 'Report_Utils',
        'Report_Utils_Password_Dashboard', 'Report_Utils_User_Dashboard', 'Resource', 'Resource_Add', 'Resource_Copy',
        'Resource_Customize', 'Resource_Delete', 'Resource_Discover', 'Resource_Edit', 'Resource_Disable',
        'Resource_Edit_Bulk', 'Account_Edit_Bulk', 'Resource_Import', 'Resource_Import_ActiveDirectory',
        'Resource_Share_WithUser', 'Resource_Share_WithUserGroup', 'Resource_TransferOwnership', 'Resource_Title_Tab',
        'ResourceGroup', 'ResourceGroup_Add', 'ResourceGroup_Delete', 'ResourceGroup_Edit',
        'ResourceGroup_Share_WithUser', 'ResourceGroup_Share_WithUserGroup', 'ResourceGroup_TransferOwnership',
        'ResourceType', 'ResourceType_Bulk', 'RoleCustomization', 'SAMLSingleSignOn', 'ScheduledTasks',
        'ScheduleManagement', 'Search', 'Security_Score', 'ServiceAccounts', 'Share', 'Share_WithUser',
        'Share_WithUserGroup', 'SmartCard', 'SSHKey', 'SSHKey_Manage', 'SSLCertificate', 'Pki_Kubernetes', 'Support',
        'TwoFactor', 'TwoFactor_Email', 'TwoFactor_RSA', 'TwoFactor_PhoneFactor', 'TwoFactor_Radius',
        'TwoFactor_GoogleAuth', 'TwoFactor_SMSOTPAuth', 'TwoFactor_DUO', 'TwoFactor_YUBIKEY',
        'TwoFactor_GoogleAuth_Basic', 'TwoFactor_RSA_Basic', 'TwoFactor_DUO_Basic', 'TwoFactor_YUBIKEY_Basic',
        'TwoFactor_MSAuthenticator', 'TwoFactor_OneAuthenticator', 'TwoFactor_OracleAuthenticator',
        'TwoFactor_MSAuthenticator_Basic', 'TwoFactor_OneAuthenticator_Basic', 'TwoFactor_OracleAuthenticator_Basic',
        'TwoFactor_OKTAVerify', 'TwoFactor_OKTAVerify_Basic', 'TwoFactor_SMSAuth', 'User_Title_Tab', 'User',
        'User_Add', 'User_APIUser_Add', 'User_APIUser_Edit', 'User_Delete', 'User_Edit', 'User_Import',
        'User_Import_File', 'User_Import_AD', 'User_Import_AzureAD', 'User_Import_LDAP', 'User_Lock_UnLock',
        'User_Resource_TransferOwnership', 'UserAccount', 'UserAccount_Add', 'UserAccount_Copy',
        'UserAccount_Customize', 'UserAccount_Delete', 'UserAccount_Discover', 'UserAccount_Edit', 'UserAccount_Move',
        'UserAccount_Share_WithUser', 'UserAccount_Share_WithUserGroup', 'UserGroup', 'UserGroup_Add',
        'UserGroup_Delete', 'UserGroup_Edit', 'UserGroup_ListUsers', 'UserGroup_Settings', 'WebNotification',
        'Safenet_HSM', 'CICD_Integration', 'ME_Integration', 'MFA', 'MFA_Basic', 'Reset_MFA', 'Agent_Reset_Listener',
        'Remote_Host', 'Configure_DBAttributes_ResourceType', 'Approve_Edit_DBAttributes_ResourceType',
        'Manage_JDBC_Properties', 'Vulnerability_Integration', 'SIEM_Integration', 'Analytics', 'ME_Analytics',
        'ME_Log360UEBA', 'ME_ELA_Integration', 'AccessControl_LSP', 'RPA_Integration', 'ManageApplicationList',
        'Container_Platforms', 'Kubernetes', 'Manage_Clusters', 'Secret_Association', 'SDK_Client_Management',
        'AccessPolicy', 'AccessPolicy_Authorize', 'Zero_Trust', 'Zero_Trust_Basic', 'SSL_Discovery',
        'AD_User_Certificate', 'MS_Certificate_Store', 'SMTP_Certificate', 'Linux_Certificate', 'WindowsPathDiscovery',
        'Agent_SSL_Discovery', 'AWS_SSL_Discovery', 'Mdm_Discovery', 'Azure_Discovery', 'DetailedAuditDiscovery',
        'Create_Add_Ssl_Certificate', 'View_Ssl_Certificate', 'Deploy_Certificate', 'Renew_Certificate',
        'Export_Certificate', 'Export_Private_Key', 'Edit_Certificate', 'Kmp_Agent', 'Delete_Certificate',
        'Mark_As_Root', 'Import_Key_Issuer_For_Certificate', 'Root_Certificate', 'Create_Group', 'Certificate_Group',
        'Rediscovery', 'Add_Deployed_Server', 'View_password_ssl', 'Certificate_History', 'More_Tab_Ssl',
        'Do_Ssl_Vulnerable_Scan', 'Create_Import_Csr', 'Sign_Csr', 'Delete_Csr', 'View_Csr', 'Csr_Template',
        'Exort_Email_Csr', 'Show_Passphrase_Csr', 'Certificate_Request', 'LetsEncrypt', 'GoDaddy', 'SSL_Report',
        'Add_schedule', 'Edit_schedule', 'View_schedule_Audit', 'View_schedule', 'Delete_schedule',
        'Enable_Disable_schedule', 'Pki_Manage', 'Settings', 'NotificationSettings', 'SSLVulnerability',
        'SDPIntegrationSettings', 'MSCAAutoRenewal', 'PurgeAudit', 'SSLStore', 'DigiCert', 'AWS', 'MSCA',
        'Global_SSLMgmtSettings', 'Tools', 'SSL_AutoSyncCheck', 'Azure', 'Execute_now', 'Sectigo', 'PrivateCA',
        'Ticketing', 'GlobalSign', 'PGP', 'MDMIntegration', 'SSLSharePermission', 'SSLShare', 'AWS_Manage',
        'Azure_Manage', 'Sectigo_Manage', 'DigiCert_Manage', 'KeyFileConfigSettings', 'Key_Creation', 'Import_key',
        'Discovered_Key_Import', 'View_Key_Passphrase', 'View_Resources', 'Association', 'Disassociate', 'Rotate_key',
        'Delete_Key', 'Add_Command', 'Push_key_File', 'Export_keys', 'Key_CreateAndDeploy', 'KeyGroup', 'View_Keys',
        'Key_Report', 'CustomColumn', 'Dashboard_Ssh', 'Dashboard_Ssl', 'PrivacySettings', 'SecuritySettings',
        'ResourceTrash', 'UserTrash', 'AMPSpecificTabs_Basic', 'Audit_Connection', 'Report_Utils_Connection_Dashboard',
        'Report_Utils_AMP', 'AddConnection', 'DiscoverConnection', 'DeleteConnection', 'ManageConnection',
        'EditConnection', 'AddConnectionGroup', 'DeleteConnectionGroup', 'EditConnectionGroup', 'ConnectionSetting',
        'ConnectionPasswordChange', 'FileTransferWindows', 'UploadFileLinux', 'DownloadFileLinux', 'Sftp_Delete',
        'TransferFileLinux', 'ManageRemoteApp', 'ConnectRemoteApp', 'SingleDBMultiServer', 'ImportConnection',
        'ManageRemoteConnect', 'HttpsProxyServerSettings', 'HttpsProxyConnection', 'Audit_Report',
        'ServerAccess_Report', 'SSHResource_Report', 'SSH_User_Report', 'Private_Key_And_Rotation_Report',
        'Public_Key_Deployment_Report', 'Wildcard_Certificate_Report', 'LoadBalancerCertificateReport',
        'Deployed_Server_Report', 'Certificate_Sign_Report', 'SHA1_Report', 'Deployment_Report', 'SSL_Store_Report',
        'AD_User_Report', 'DigiCert_Report', 'AWS_Report', 'Azure_Report', 'MSCA_Report', 'SectigoReport',
        'Godaddy_Report', 'LetsEncrypt_Report', 'ByPass_Report', 'ZeroSSL_Report', 'MDM_Report',
        'Deployed_Server_Sync_Report', 'GlobalSign_Report', 'DiscoveredKeys', 'Jenkins_Access_Report',
        'All_ACME_Report', 'AllKeys_Report', 'DashboardSettings', 'ExportReportPassword', 'PIIData', 'UnMappedMails',
        'SNMPSyslogSettings', 'ProductSSLSSHMode', 'Settings_ACME_Manage', 'CommandsListManage',
        'CommandControlAssociate', 'CommandControlUser', 'PrivilegeElevation', 'SelfServicePrivilegeElevation',
        'SelfServicePrivilegeElevationForLinux', 'UserSessionsTermination', 'ACP_Integration', 'Application_Control',
        'ManageRemoteConnectProxyServer', 'ScimProvisioning', 'User_Connection_Settings',
        'Transfer_User_Accountabilities', 'WindowsDomain_PrivilegeElevation', 'SecurityAdvisories',
        'Manage_Cloud_Entitlements', 'ManagePTAProcess', 'ExecutePTAProcess', 'PTAProcess', 'AuditPTAProcess',
        'Manage_Artificial_Intelligence', 'User_Artificial_Intelligence', 'ApplicationGateway', 'Domain_Add',
        'CIEM_RemediateRiskActionCall', 'CIEM_AuditAccess', 'CIEM_PolicyAccess', 'CIEM_RemediateRiskAccess',
        'CIEM_CloudConfigAccess', 'CIEM_DashboardAccess', 'CIEM_ViewAccess', 'CIEM_AddAccountAccess',
        'CIEM_EditAccountAccess', 'CIEM_DeleteAccountAccess', 'CIEM_IdentityAccess', 'CIEM_RevertRiskActionCall',
        'CIEM_ReportAccess', 'Request_Ephemeral', 'Configure_Ephemeral']) AS v (name)
    WHERE NOT EXISTS (SELECT 1 FROM aaarole r WHERE r.name = v.name);
INSERT INTO aaaimpliedrole (role_id, impliedrole_id)
    SELECT u.role_id, f.role_id
    FROM (VALUES ('Privileged Administrator', ARRAY['ACP_Integration', 'AD_User_Certificate', 'AD_User_Report', 'AMPSpecificTabs_Basic', 'API_REST_API', 'AWS',
        'AWS_Manage', 'AWS_Report', 'AWS_SSL_Discovery', 'AccessControl', 'AccessControl_Authorize',
        'AccessControl_Basic', 'AccessControl_Bulk', 'AccessControl_LSP', 'AccessControl_Transfer', 'AccessPolicy',
        'AccessPolicy_Authorize', 'Account_Edit_Bulk', 'ActiveDirectory', 'ActiveDirectory_Import',
        'ActiveDirectory_Resource_Sync', 'ActiveDirectory_Sync', 'AddConnection', 'AddConnectionGroup', 'Add_Command',
        'Add_Deployed_Server', 'Add_schedule', 'Admin_Title_Tab', 'Agent_Reset_Listener', 'Agent_SSL_Discovery',
        'AllUsers', 'All_ACME_Report', 'Analytics', 'ApplicationGateway', 'Approve_Edit_DBAttributes_ResourceType',
        'Association', 'Audit', 'AuditPTAProcess', 'AuditScope', 'Audit_Configure', 'Audit_Report', 'AutoLogon',
        'AutoLogonHelper', 'AutoLogon_Bulk', 'AutoLogon_ResourceGroup_OwnManaged', 'AutoLogon_Resource_OwnManaged',
        'AutoLogon_SQL', 'AutoLogon_Tab', 'AutoLogon_Windows', 'Azure', 'AzureAD', 'Azure_Discovery', 'Azure_Manage',
        'Azure_Report', 'BrowserAddon', 'ByPass_Report', 'CICD_Integration', 'CIEM_AddAccountAccess',
        'CIEM_AuditAccess', 'CIEM_DashboardAccess', 'CIEM_DeleteAccountAccess', 'CIEM_EditAccountAccess',
        'CIEM_IdentityAccess', 'CIEM_PolicyAccess', 'CIEM_RemediateRiskAccess', 'CIEM_RemediateRiskActionCall',
        'CIEM_ReportAccess', 'CIEM_RevertRiskActionCall', 'CIEM_ViewAccess', 'Certificate_Group',
        'Certificate_History', 'Certificate_Request', 'Certificate_Sign_Report', 'ChangeUserRoles',
        'CommandControlAssociate', 'CommandControlUser', 'CommandsListManage', 'ConfigureSSLSetting',
        'Configure_DBAttributes_ResourceType', 'Configure_Ephemeral', 'ConnectRemoteApp', 'ConnectionPasswordChange',
        'ConnectionSetting', 'Container_Platforms', 'Create_Add_Ssl_Certificate', 'Create_Group', 'Create_Import_Csr',
        'Csr_Template', 'CustomColumn', 'CustomEncryptionDecryption', 'CustomReport', 'DBBackUp', 'Dashboard',
        'DashboardSettings', 'Dashboard_Ssh', 'Dashboard_Ssl', 'DeleteConnection', 'DeleteConnectionGroup',
        'Delete_Certificate', 'Delete_Csr', 'Delete_Key', 'Delete_schedule', 'Deploy_Certificate',
        'Deployed_Server_Report', 'Deployed_Server_Sync_Report', 'Deployment_Report', 'DetailedAuditDiscovery',
        'DigiCert', 'DigiCert_Manage', 'DigiCert_Report', 'Disassociate', 'DiscoverConnection', 'DiscoveredKeys',
        'Discovered_Key_Import', 'Discovery', 'Do_Ssl_Vulnerable_Scan', 'Domain_Add', 'DownloadFileLinux',
        'EditConnection', 'EditConnectionGroup', 'Edit_Certificate', 'Edit_schedule', 'Enable_Disable_schedule',
        'EventLogging', 'ExecutePTAProcess', 'Execute_now', 'Exort_Email_Csr', 'ExportPassword',
        'ExportPassword_Basic', 'ExportPassword_EncrytedHTML', 'ExportPassword_EncrytedHTML_Schedule',
        'ExportPassword_Settings', 'ExportReportPassword', 'Export_Certificate', 'Export_Private_Key', 'Export_keys',
        'FailoverService', 'FileTransferWindows', 'GlobalSign', 'GlobalSign_Report', 'Global_SSLMgmtSettings',
        'GoDaddy', 'Godaddy_Report', 'HelpDeskIntegration', 'HighAvailability', 'HttpsProxyConnection',
        'HttpsProxyServerSettings', 'ImportConnection', 'Import_Key_Issuer_For_Certificate', 'Import_key',
        'Jenkins_Access_Report', 'KeyFileConfigSettings', 'KeyGroup', 'Key_CreateAndDeploy', 'Key_Creation',
        'Kmp_Agent', 'Kubernetes', 'LDAPServer', 'LDAPServer_Sync', 'LandingServer', 'LandingServer_Report',
        'LetsEncrypt', 'LetsEncrypt_Report', 'License', 'Linux_Certificate', 'LoadBalancerCertificateReport',
        'MDMIntegration', 'MDM_Report', 'ME_Analytics', 'ME_ELA_Integration', 'ME_Integration', 'ME_Log360UEBA', 'MFA',
        'MFA_Basic', 'MSCA', 'MSCAAutoRenewal', 'MSCA_Report', 'MS_Certificate_Store', 'MailTemplate',
        'Mail_Server_Settings', 'ManageAgents', 'ManageApplicationList', 'ManageCommand', 'ManageConnection',
        'ManagePTAProcess', 'ManageRemoteApp', 'ManageRemoteConnect', 'ManageRemoteConnectProxyServer',
        'Manage_Artificial_Intelligence', 'Manage_Cloud_Entitlements', 'Manage_Clusters', 'Manage_JDBC_Properties',
        'Mark_As_Root', 'Mdm_Discovery', 'MessageBoard', 'MobileAccess', 'More_Tab_Ssl', 'MssqlDB',
        'NotificationSettings', 'PGP', 'PIIData', 'PMPSettings', 'PasswordAgent', 'PasswordManagementAPI',
        'PasswordNotification', 'PasswordPolicy', 'PasswordPolicy_Bulk', 'PasswordResetListener',
        'PasswordResetListener_Custom', 'PasswordResetPlugin', 'PasswordReset_Basic',
        'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Bulk', 'PasswordReset_Remote',
        'PasswordReset_Schedule', 'PasswordVerification', 'PasswordVerification_Basic', 'PasswordVerification_Report',
        'Pki_Kubernetes', 'Pki_Manage', 'PrivacySettings', 'PrivateCA', 'PrivateKey_Bulk',
        'Private_Key_And_Rotation_Report', 'PrivilegeElevation', 'ProductSSLSSHMode', 'ProxySetting',
        'Public_Key_Deployment_Report', 'PurgeAudit', 'Push_key_File', 'QueryReport', 'RPA_Integration',
        'RadiusServer', 'Rediscovery', 'RemoteSessionActive', 'RemoteSessionJoin', 'RemoteSessionRecording',
        'RemoteSessionRecording_Bulk', 'RemoteSessionRecording_Configure_Global',
        'RemoteSessionRecording_Configure_OwnManaged', 'RemoteSessionRecording_Delete',
        'RemoteSessionRecording_Windows', 'RemoteSessionTermination', 'RemoteSession_FileTransfer', 'Remote_Host',
        'Renew_Certificate', 'Report_AccessControlReport', 'Report_Basic_Utils', 'Report_Basic_Utils_Resource',
        'Report_Basic_Utils_ResourceGroup', 'Report_ComplianceReport', 'Report_DORAReport', 'Report_ExecutiveReport',
        'Report_GDPRReport', 'Report_GeneralReport', 'Report_HIPAAReport', 'Report_ISO27001Report',
        'Report_LGPDReport', 'Report_NERCReport', 'Report_NISReport', 'Report_PasswordActivityReport',
        'Report_PasswordComplianceReport', 'Report_PasswordComplianceReport_Basic', 'Report_PasswordExpiryReport',
        'Report_PasswordExpiryReport_Basic', 'Report_PasswordIntegrityReport', 'Report_PasswordIntegrityReport_Basic',
        'Report_PasswordInventoryReport', 'Report_PasswordInventoryReport_Basic', 'Report_PasswordReport',
        'Report_PciReport', 'Report_UngroupedPasswordsReport', 'Report_UngroupedUsersReport', 'Report_User',
        'Report_UserAccessReport', 'Report_UserActivityReport', 'Report_UserGroup', 'Report_UserReport',
        'Report_Utils', 'Report_Utils_AMP', 'Report_Utils_Connection_Dashboard', 'Request_Ephemeral', 'Reset_MFA',
        'Resource', 'ResourceGroup', 'ResourceGroup_Add', 'ResourceGroup_Delete', 'ResourceGroup_Edit',
        'ResourceGroup_Share_WithUser', 'ResourceGroup_Share_WithUserGroup', 'ResourceGroup_TransferOwnership',
        'ResourceTrash', 'ResourceType', 'ResourceType_Bulk', 'Resource_Add', 'Resource_Copy', 'Resource_Customize',
        'Resource_Delete', 'Resource_Disable', 'Resource_Discover', 'Resource_Edit', 'Resource_Edit_Bulk',
        'Resource_Import', 'Resource_Import_ActiveDirectory', 'Resource_Share_WithUser',
        'Resource_Share_WithUserGroup', 'Resource_Title_Tab', 'Resource_TransferOwnership', 'RoleCustomization',
        'Root_Certificate', 'Rotate_key', 'SAMLSingleSignOn', 'SDK_Client_Management', 'SDPIntegrationSettings',
        'SHA1_Report', 'SIEM_Integration', 'SMTP_Certificate', 'SNMPSyslogSettings', 'SSLShare', 'SSLSharePermission',
        'SSLStore', 'SSLVulnerability', 'SSL_AutoSyncCheck', 'SSL_Discovery', 'SSL_Store_Report', 'Safenet_HSM',
        'ScheduleManagement', 'ScheduledTasks', 'ScimProvisioning', 'Search', 'Secret_Association', 'Sectigo',
        'SectigoReport', 'Sectigo_Manage', 'SecurityAdvisories', 'SecuritySettings', 'Security_Score',
        'SelfServicePrivilegeElevation', 'SelfServicePrivilegeElevationForLinux', 'ServiceAccounts', 'Settings',
        'Settings_ACME_Manage', 'Sftp_Delete', 'Share', 'Share_WithUser', 'Share_WithUserGroup', 'Show_Passphrase_Csr',
        'Sign_Csr', 'SingleDBMultiServer', 'SmartCard', 'Support', 'Ticketing', 'Tools', 'TransferFileLinux',
        'Transfer_User_Accountabilities', 'TwoFactor', 'TwoFactor_DUO', 'TwoFactor_DUO_Basic', 'TwoFactor_Email',
        'TwoFactor_GoogleAuth', 'TwoFactor_GoogleAuth_Basic', 'TwoFactor_MSAuthenticator',
        'TwoFactor_MSAuthenticator_Basic', 'TwoFactor_OKTAVerify', 'TwoFactor_OKTAVerify_Basic',
        'TwoFactor_OneAuthenticator', 'TwoFactor_OneAuthenticator_Basic', 'TwoFactor_OracleAuthenticator',
        'TwoFactor_OracleAuthenticator_Basic', 'TwoFactor_PhoneFactor', 'TwoFactor_RSA', 'TwoFactor_RSA_Basic',
        'TwoFactor_Radius', 'TwoFactor_SMSOTPAuth', 'TwoFactor_YUBIKEY', 'TwoFactor_YUBIKEY_Basic', 'UnMappedMails',
        'UploadFileLinux', 'User', 'UserAccount', 'UserAccount_Add', 'UserAccount_Copy', 'UserAccount_Customize',
        'UserAccount_Delete', 'UserAccount_Discover', 'UserAccount_Edit', 'UserAccount_Move',
        'UserAccount_Share_WithUser', 'UserAccount_Share_WithUserGroup', 'UserGroup', 'UserGroup_Add',
        'UserGroup_Delete', 'UserGroup_Edit', 'UserGroup_ListUsers', 'UserGroup_Settings', 'UserSessionsTermination',
        'UserTrash', 'User_APIUser_Add', 'User_APIUser_Edit', 'User_Add', 'User_Artificial_Intelligence',
        'User_Connection_Settings', 'User_Delete', 'User_Edit', 'User_Import', 'User_Import_AD', 'User_Import_AzureAD',
        'User_Import_File', 'User_Import_LDAP', 'User_Lock_UnLock', 'User_Resource_TransferOwnership',
        'User_Title_Tab', 'ViewCommand', 'View_Csr', 'View_Key_Passphrase', 'View_Keys', 'View_Resources',
        'View_Ssl_Certificate', 'View_password_ssl', 'View_schedule', 'View_schedule_Audit',
        'Vulnerability_Integration', 'WebNotification', 'Wildcard_Certificate_Report',
        'WindowsDomain_PrivilegeElevation', 'WindowsPathDiscovery', 'ZeroSSL_Report', 'Zero_Trust', 'Zero_Trust_Basic']),
            ('Administrator', ARRAY['ACP_Integration', 'AD_User_Certificate', 'AD_User_Report', 'AMPSpecificTabs_Basic', 'API_REST_API', 'AWS',
        'AWS_Manage', 'AWS_Report', 'AWS_SSL_Discovery', 'AccessControl', 'AccessControl_Authorize',
        'AccessControl_Basic', 'AccessControl_Bulk', 'AccessControl_LSP', 'AccessControl_Transfer', 'AccessPolicy',
        'AccessPolicy_Authorize', 'Account_Edit_Bulk', 'ActiveDirectory', 'ActiveDirectory_Import',
        'ActiveDirectory_Resource_Sync', 'ActiveDirectory_Sync', 'Add_Command', 'Add_Deployed_Server', 'Add_schedule',
        'Admin_Title_Tab', 'Agent_Reset_Listener', 'Agent_SSL_Discovery', 'AllUsers', 'All_ACME_Report', 'Analytics',
        'ApplicationGateway', 'Approve_Edit_DBAttributes_ResourceType', 'Association', 'Audit', 'AuditScope',
        'Audit_Configure', 'Audit_Report', 'AutoLogon', 'AutoLogonHelper', 'AutoLogon_Bulk',
        'AutoLogon_ResourceGroup_OwnManaged', 'AutoLogon_Resource_OwnManaged', 'AutoLogon_SQL', 'AutoLogon_Tab',
        'AutoLogon_Windows', 'Azure', 'AzureAD', 'Azure_Discovery', 'Azure_Manage', 'Azure_Report', 'BrowserAddon',
        'ByPass_Report', 'CICD_Integration', 'CIEM_AuditAccess', 'CIEM_ReportAccess', 'Certificate_Group',
        'Certificate_History', 'Certificate_Request', 'Certificate_Sign_Report', 'ChangeUserRoles',
        'CommandControlAssociate', 'CommandControlUser', 'CommandsListManage', 'ConfigureSSLSetting',
        'Configure_DBAttributes_ResourceType', 'Configure_Ephemeral', 'ConnectRemoteApp', 'ConnectionSetting',
        'Container_Platforms', 'Create_Add_Ssl_Certificate', 'Create_Group', 'Create_Import_Csr', 'Csr_Template',
        'CustomColumn', 'CustomEncryptionDecryption', 'CustomReport', 'DBBackUp', 'Dashboard', 'DashboardSettings',
        'Dashboard_Ssh', 'Dashboard_Ssl', 'Delete_Certificate', 'Delete_Csr', 'Delete_Key', 'Delete_schedule',
        'Deploy_Certificate', 'Deployed_Server_Report', 'Deployed_Server_Sync_Report', 'Deployment_Report',
        'DetailedAuditDiscovery', 'DigiCert', 'DigiCert_Manage', 'DigiCert_Report', 'Disassociate', 'DiscoveredKeys',
        'Discovered_Key_Import', 'Discovery', 'Do_Ssl_Vulnerable_Scan', 'Domain_Add', 'DownloadFileLinux',
        'Edit_Certificate', 'Edit_schedule', 'Enable_Disable_schedule', 'EventLogging', 'ExecutePTAProcess',
        'Execute_now', 'Exort_Email_Csr', 'ExportPassword', 'ExportPassword_Basic', 'ExportPassword_EncrytedHTML',
        'ExportPassword_EncrytedHTML_Schedule', 'ExportPassword_Settings', 'ExportReportPassword',
        'Export_Certificate', 'Export_Private_Key', 'Export_keys', 'FailoverService', 'FileTransferWindows',
        'GlobalSign', 'GlobalSign_Report', 'Global_SSLMgmtSettings', 'GoDaddy', 'Godaddy_Report',
        'HelpDeskIntegration', 'HighAvailability', 'HttpsProxyConnection', 'HttpsProxyServerSettings',
        'Import_Key_Issuer_For_Certificate', 'Import_key', 'Jenkins_Access_Report', 'KeyFileConfigSettings',
        'KeyGroup', 'Key_CreateAndDeploy', 'Key_Creation', 'Kmp_Agent', 'Kubernetes', 'LDAPServer', 'LDAPServer_Sync',
        'LandingServer', 'LandingServer_Report', 'LetsEncrypt', 'LetsEncrypt_Report', 'License', 'Linux_Certificate',
        'LoadBalancerCertificateReport', 'MDMIntegration', 'MDM_Report', 'ME_Analytics', 'ME_ELA_Integration',
        'ME_Integration', 'ME_Log360UEBA', 'MFA', 'MFA_Basic', 'MSCA', 'MSCAAutoRenewal', 'MSCA_Report',
        'MS_Certificate_Store', 'MailTemplate', 'Mail_Server_Settings', 'ManageAgents', 'ManageCommand',
        'ManageRemoteApp', 'ManageRemoteConnect', 'ManageRemoteConnectProxyServer', 'Manage_Clusters', 'Mark_As_Root',
        'Mdm_Discovery', 'MessageBoard', 'MobileAccess', 'More_Tab_Ssl', 'MssqlDB', 'NotificationSettings', 'PGP',
        'PIIData', 'PMPSettings', 'PasswordAgent', 'PasswordManagementAPI', 'PasswordNotification', 'PasswordPolicy',
        'PasswordPolicy_Bulk', 'PasswordResetListener', 'PasswordResetListener_Custom', 'PasswordResetPlugin',
        'PasswordReset_Basic', 'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Bulk', 'PasswordReset_Remote',
        'PasswordReset_Schedule', 'PasswordVerification', 'PasswordVerification_Basic', 'PasswordVerification_Report',
        'Pki_Kubernetes', 'Pki_Manage', 'PrivateCA', 'PrivateKey_Bulk', 'Private_Key_And_Rotation_Report',
        'PrivilegeElevation', 'ProductSSLSSHMode', 'ProxySetting', 'Public_Key_Deployment_Report', 'PurgeAudit',
        'Push_key_File', 'QueryReport', 'RPA_Integration', 'RadiusServer', 'Rediscovery', 'RemoteSessionActive',
        'RemoteSessionJoin', 'RemoteSessionRecording', 'RemoteSessionRecording_Bulk',
        'RemoteSessionRecording_Configure_Global', 'RemoteSessionRecording_Configure_OwnManaged',
        'RemoteSessionRecording_Delete', 'RemoteSessionRecording_Windows', 'RemoteSessionTermination',
        'RemoteSession_FileTransfer', 'Remote_Host', 'Renew_Certificate', 'Report_AccessControlReport',
        'Report_Basic_Utils', 'Report_Basic_Utils_Resource', 'Report_Basic_Utils_ResourceGroup',
        'Report_ComplianceReport', 'Report_DORAReport', 'Report_ExecutiveReport', 'Report_GDPRReport',
        'Report_GeneralReport', 'Report_HIPAAReport', 'Report_ISO27001Report', 'Report_LGPDReport',
        'Report_NERCReport', 'Report_NISReport', 'Report_PasswordActivityReport', 'Report_PasswordComplianceReport',
        'Report_PasswordComplianceReport_Basic', 'Report_PasswordExpiryReport', 'Report_PasswordExpiryReport_Basic',
        'Report_PasswordIntegrityReport', 'Report_PasswordIntegrityReport_Basic', 'Report_PasswordInventoryReport',
        'Report_PasswordInventoryReport_Basic', 'Report_PasswordReport', 'Report_PciReport',
        'Report_UngroupedPasswordsReport', 'Report_UngroupedUsersReport', 'Report_User', 'Report_UserAccessReport',
        'Report_UserActivityReport', 'Report_UserGroup', 'Report_UserReport', 'Report_Utils', 'Report_Utils_AMP',
        'Report_Utils_Connection_Dashboard', 'Request_Ephemeral', 'Reset_MFA', 'Resource', 'ResourceGroup',
        'ResourceGroup_Add', 'ResourceGroup_Delete', 'ResourceGroup_Edit', 'ResourceGroup_Share_WithUser',
        'ResourceGroup_Share_WithUserGroup', 'ResourceGroup_TransferOwnership', 'ResourceTrash', 'ResourceType',
        'ResourceType_Bulk', 'Resource_Add', 'Resource_Copy', 'Resource_Customize', 'Resource_Delete',
        'Resource_Disable', 'Resource_Discover', 'Resource_Edit', 'Resource_Edit_Bulk', 'Resource_Import',
        'Resource_Import_ActiveDirectory', 'Resource_Share_WithUser', 'Resource_Share_WithUserGroup',
        'Resource_Title_Tab', 'Resource_TransferOwnership', 'RoleCustomization', 'Root_Certificate', 'Rotate_key',
        'SAMLSingleSignOn', 'SDK_Client_Management', 'SDPIntegrationSettings', 'SHA1_Report', 'SIEM_Integration',
        'SMTP_Certificate', 'SNMPSyslogSettings', 'SSLShare', 'SSLSharePermission', 'SSLStore', 'SSLVulnerability',
        'SSL_AutoSyncCheck', 'SSL_Discovery', 'SSL_Store_Report', 'Safenet_HSM', 'ScheduleManagement',
        'ScheduledTasks', 'ScimProvisioning', 'Search', 'Secret_Association', 'Sectigo', 'SectigoReport',
        'Sectigo_Manage', 'SecurityAdvisories', 'Security_Score', 'SelfServicePrivilegeElevation',
        'SelfServicePrivilegeElevationForLinux', 'ServiceAccounts', 'Settings', 'Settings_ACME_Manage', 'Sftp_Delete',
        'Share', 'Share_WithUser', 'Share_WithUserGroup', 'Show_Passphrase_Csr', 'Sign_Csr', 'SingleDBMultiServer',
        'SmartCard', 'Support', 'Ticketing', 'Tools', 'TransferFileLinux', 'Transfer_User_Accountabilities',
        'TwoFactor', 'TwoFactor_DUO', 'TwoFactor_DUO_Basic', 'TwoFactor_Email', 'TwoFactor_GoogleAuth',
        'TwoFactor_GoogleAuth_Basic', 'TwoFactor_MSAuthenticator', 'TwoFactor_MSAuthenticator_Basic',
        'TwoFactor_OKTAVerify', 'TwoFactor_OKTAVerify_Basic', 'TwoFactor_OneAuthenticator',
        'TwoFactor_OneAuthenticator_Basic', 'TwoFactor_OracleAuthenticator', 'TwoFactor_OracleAuthenticator_Basic',
        'TwoFactor_PhoneFactor', 'TwoFactor_RSA', 'TwoFactor_RSA_Basic', 'TwoFactor_Radius', 'TwoFactor_SMSOTPAuth',
        'TwoFactor_YUBIKEY', 'TwoFactor_YUBIKEY_Basic', 'UnMappedMails', 'UploadFileLinux', 'User', 'UserAccount',
        'UserAccount_Add', 'UserAccount_Copy', 'UserAccount_Customize', 'UserAccount_Delete', 'UserAccount_Discover',
        'UserAccount_Edit', 'UserAccount_Move', 'UserAccount_Share_WithUser', 'UserAccount_Share_WithUserGroup',
        'UserGroup', 'UserGroup_Add', 'UserGroup_Delete', 'UserGroup_Edit', 'UserGroup_ListUsers',
        'UserGroup_Settings', 'UserSessionsTermination', 'UserTrash', 'User_APIUser_Add', 'User_APIUser_Edit',
        'User_Add', 'User_Connection_Settings', 'User_Delete', 'User_Edit', 'User_Import', 'User_Import_AD',
        'User_Import_AzureAD', 'User_Import_File', 'User_Import_LDAP', 'User_Lock_UnLock',
        'User_Resource_TransferOwnership', 'User_Title_Tab', 'ViewCommand', 'View_Csr', 'View_Key_Passphrase',
        'View_Keys', 'View_Resources', 'View_Ssl_Certificate', 'View_password_ssl', 'View_schedule',
        'View_schedule_Audit', 'Vulnerability_Integration', 'WebNotification', 'Wildcard_Certificate_Report',
        'WindowsDomain_PrivilegeElevation', 'WindowsPathDiscovery', 'ZeroSSL_Report', 'Zero_Trust_Basic']),
            ('Password Administrator', ARRAY['ACP_Integration', 'AD_User_Certificate', 'AMPSpecificTabs_Basic', 'AWS', 'AWS_Manage', 'AWS_SSL_Discovery',
        'AccessControl', 'AccessControl_Authorize', 'AccessControl_Basic', 'AccessControl_Bulk', 'AccessControl_LSP',
        'AccessPolicy', 'Account_Edit_Bulk', 'ActiveDirectory_Import', 'ActiveDirectory_Resource_Sync', 'Add_Command',
        'Add_Deployed_Server', 'Admin_Title_Tab', 'Agent_SSL_Discovery', 'AllUsers',
        'Approve_Edit_DBAttributes_ResourceType', 'Association', 'AutoLogon', 'AutoLogon_Bulk',
        'AutoLogon_ResourceGroup_OwnManaged', 'AutoLogon_Resource_OwnManaged', 'AutoLogon_SQL', 'AutoLogon_Tab',
        'AutoLogon_Windows', 'Azure', 'Azure_Discovery', 'Azure_Manage', 'Certificate_Group', 'Certificate_History',
        'Certificate_Request', 'CommandControlAssociate', 'CommandControlUser', 'CommandsListManage',
        'Configure_DBAttributes_ResourceType', 'Configure_Ephemeral', 'ConnectRemoteApp', 'Create_Add_Ssl_Certificate',
        'Create_Group', 'Create_Import_Csr', 'Csr_Template', 'CustomColumn', 'CustomEncryptionDecryption',
        'DashboardSettings', 'Dashboard_Ssh', 'Dashboard_Ssl', 'Delete_Certificate', 'Delete_Csr', 'Delete_Key',
        'Deploy_Certificate', 'DetailedAuditDiscovery', 'DigiCert', 'DigiCert_Manage', 'Disassociate',
        'DiscoveredKeys', 'Discovered_Key_Import', 'Discovery', 'Do_Ssl_Vulnerable_Scan', 'DownloadFileLinux',
        'Edit_Certificate', 'EventLogging', 'ExecutePTAProcess', 'Exort_Email_Csr', 'ExportPassword',
        'ExportPassword_Basic', 'ExportPassword_EncrytedHTML', 'ExportPassword_EncrytedHTML_Schedule',
        'ExportReportPassword', 'Export_Certificate', 'Export_Private_Key', 'Export_keys', 'FileTransferWindows',
        'GlobalSign', 'Global_SSLMgmtSettings', 'GoDaddy', 'HelpDeskIntegration', 'HttpsProxyConnection',
        'Import_Key_Issuer_For_Certificate', 'Import_key', 'KeyFileConfigSettings', 'KeyGroup', 'Key_CreateAndDeploy',
        'Key_Creation', 'Kmp_Agent', 'LandingServer', 'LandingServer_Report', 'LetsEncrypt', 'Linux_Certificate',
        'MDMIntegration', 'MFA_Basic', 'MSCA', 'MSCAAutoRenewal', 'MS_Certificate_Store', 'ManageAgents',
        'ManageCommand', 'Mark_As_Root', 'Mdm_Discovery', 'More_Tab_Ssl', 'NotificationSettings', 'PGP', 'PIIData',
        'PasswordAgent', 'PasswordNotification', 'PasswordPolicy', 'PasswordPolicy_Bulk', 'PasswordReset_Basic',
        'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Bulk', 'PasswordReset_Remote',
        'PasswordReset_Schedule', 'PasswordVerification', 'PasswordVerification_Basic', 'PasswordVerification_Report',
        'Pki_Kubernetes', 'Pki_Manage', 'PrivateCA', 'PrivateKey_Bulk', 'PrivilegeElevation', 'ProductSSLSSHMode',
        'PurgeAudit', 'Push_key_File', 'Rediscovery', 'RemoteSessionRecording_Bulk',
        'RemoteSessionRecording_Configure_OwnManaged', 'RemoteSession_FileTransfer', 'Renew_Certificate',
        'Report_Basic_Utils', 'Report_Basic_Utils_Resource', 'Report_Basic_Utils_ResourceGroup',
        'Report_PasswordComplianceReport_Basic', 'Report_PasswordExpiryReport_Basic',
        'Report_PasswordIntegrityReport_Basic', 'Report_PasswordInventoryReport_Basic', 'Report_Utils_AMP',
        'Request_Ephemeral', 'Resource', 'ResourceGroup', 'ResourceGroup_Add', 'ResourceGroup_Delete',
        'ResourceGroup_Edit', 'ResourceGroup_Share_WithUser', 'ResourceGroup_Share_WithUserGroup',
        'ResourceGroup_TransferOwnership', 'ResourceTrash', 'ResourceType', 'ResourceType_Bulk', 'Resource_Add',
        'Resource_Copy', 'Resource_Customize', 'Resource_Delete', 'Resource_Disable', 'Resource_Discover',
        'Resource_Edit', 'Resource_Edit_Bulk', 'Resource_Import', 'Resource_Import_ActiveDirectory',
        'Resource_Share_WithUser', 'Resource_Share_WithUserGroup', 'Resource_Title_Tab', 'Resource_TransferOwnership',
        'Root_Certificate', 'Rotate_key', 'SDPIntegrationSettings', 'SMTP_Certificate', 'SNMPSyslogSettings',
        'SSLShare', 'SSLSharePermission', 'SSLStore', 'SSLVulnerability', 'SSL_AutoSyncCheck', 'SSL_Discovery',
        'ScheduledTasks', 'Search', 'Sectigo', 'Sectigo_Manage', 'SelfServicePrivilegeElevation',
        'SelfServicePrivilegeElevationForLinux', 'ServiceAccounts', 'Settings', 'Settings_ACME_Manage', 'Sftp_Delete',
        'Share', 'Share_WithUser', 'Share_WithUserGroup', 'Show_Passphrase_Csr', 'Sign_Csr', 'Support', 'Ticketing',
        'Tools', 'TransferFileLinux', 'TwoFactor_DUO_Basic', 'TwoFactor_GoogleAuth_Basic',
        'TwoFactor_MSAuthenticator_Basic', 'TwoFactor_OKTAVerify_Basic', 'TwoFactor_OneAuthenticator_Basic',
        'TwoFactor_OracleAuthenticator_Basic', 'TwoFactor_RSA_Basic', 'TwoFactor_YUBIKEY_Basic', 'UnMappedMails',
        'UploadFileLinux', 'UserAccount', 'UserAccount_Add', 'UserAccount_Copy', 'UserAccount_Customize',
        'UserAccount_Delete', 'UserAccount_Discover', 'UserAccount_Edit', 'UserAccount_Move',
        'UserAccount_Share_WithUser', 'UserAccount_Share_WithUserGroup', 'UserGroup_ListUsers',
        'User_Connection_Settings', 'ViewCommand', 'View_Csr', 'View_Key_Passphrase', 'View_Keys', 'View_Resources',
        'View_Ssl_Certificate', 'View_password_ssl', 'WebNotification', 'WindowsDomain_PrivilegeElevation',
        'WindowsPathDiscovery', 'Zero_Trust_Basic']),
            ('Password Auditor', ARRAY['AD_User_Report', 'AMPSpecificTabs_Basic', 'AWS_Report', 'AccessControl_Basic', 'AllUsers', 'All_ACME_Report',
        'Audit', 'AuditScope', 'Audit_Configure', 'Audit_Report', 'AutoLogon', 'AutoLogon_SQL', 'AutoLogon_Tab',
        'AutoLogon_Windows', 'Azure_Report', 'ByPass_Report', 'CIEM_AuditAccess', 'CIEM_ReportAccess',
        'Certificate_Sign_Report', 'CustomEncryptionDecryption', 'CustomReport', 'Dashboard', 'Deployed_Server_Report',
        'Deployed_Server_Sync_Report', 'Deployment_Report', 'DigiCert_Report', 'ExportPassword',
        'ExportPassword_Basic', 'ExportPassword_EncrytedHTML', 'GlobalSign_Report', 'Godaddy_Report',
        'Jenkins_Access_Report', 'LetsEncrypt_Report', 'LoadBalancerCertificateReport', 'MDM_Report', 'MFA_Basic',
        'MSCA_Report', 'PasswordReset_Basic', 'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Remote',
        'PasswordVerification_Basic', 'Pki_Manage', 'Private_Key_And_Rotation_Report', 'Public_Key_Deployment_Report',
        'QueryReport', 'RemoteSessionRecording', 'RemoteSessionRecording_Windows', 'Report_AccessControlReport',
        'Report_Basic_Utils', 'Report_ComplianceReport', 'Report_DORAReport', 'Report_ExecutiveReport',
        'Report_GDPRReport', 'Report_GeneralReport', 'Report_HIPAAReport', 'Report_ISO27001Report',
        'Report_LGPDReport', 'Report_NERCReport', 'Report_NISReport', 'Report_PasswordActivityReport',
        'Report_PasswordComplianceReport', 'Report_PasswordComplianceReport_Basic', 'Report_PasswordExpiryReport',
        'Report_PasswordExpiryReport_Basic', 'Report_PasswordIntegrityReport', 'Report_PasswordIntegrityReport_Basic',
        'Report_PasswordInventoryReport', 'Report_PasswordInventoryReport_Basic', 'Report_PasswordReport',
        'Report_PciReport', 'Report_UngroupedPasswordsReport', 'Report_UngroupedUsersReport',
        'Report_UserAccessReport', 'Report_UserActivityReport', 'Report_UserReport', 'Report_Utils',
        'Report_Utils_AMP', 'SHA1_Report', 'SSL_Store_Report', 'Search', 'SectigoReport', 'Security_Score',
        'TwoFactor_DUO_Basic', 'TwoFactor_GoogleAuth_Basic', 'TwoFactor_MSAuthenticator_Basic',
        'TwoFactor_OKTAVerify_Basic', 'TwoFactor_OneAuthenticator_Basic', 'TwoFactor_OracleAuthenticator_Basic',
        'TwoFactor_RSA_Basic', 'TwoFactor_YUBIKEY_Basic', 'UserGroup_ListUsers', 'User_Connection_Settings',
        'WebNotification', 'Wildcard_Certificate_Report', 'ZeroSSL_Report', 'Zero_Trust_Basic']),
            ('Password User', ARRAY['AMPSpecificTabs_Basic', 'AccessControl_Basic', 'AllUsers', 'AutoLogon', 'AutoLogon_SQL', 'AutoLogon_Tab',
        'AutoLogon_Windows', 'CustomEncryptionDecryption', 'ExecutePTAProcess', 'ExportPassword',
        'ExportPassword_Basic', 'ExportPassword_EncrytedHTML', 'MFA_Basic', 'PasswordReset_Basic',
        'PasswordReset_Basic_LITECertificateType', 'PasswordReset_Remote', 'PasswordVerification_Basic',
        'Report_Basic_Utils', 'Report_Utils_AMP', 'Request_Ephemeral', 'Search', 'TwoFactor_DUO_Basic',
        'TwoFactor_GoogleAuth_Basic', 'TwoFactor_MSAuthenticator_Basic', 'TwoFactor_OKTAVerify_Basic',
        'TwoFactor_OneAuthenticator_Basic', 'TwoFactor_OracleAuthenticator_Basic', 'TwoFactor_RSA_Basic',
        'TwoFactor_YUBIKEY_Basic', 'UserGroup_ListUsers', 'User_Connection_Settings', 'WebNotification',
        'Zero_Trust_Basic'])) AS v (role, features)
    CROSS JOIN LATERAL unnest(v.features) AS n (name)
    JOIN aaarole u ON u.name = v.role
    JOIN aaarole f ON f.name = n.name
    WHERE NOT EXISTS (SELECT 1 FROM aaaimpliedrole i WHERE i.role_id = u.role_id)
    ON CONFLICT DO NOTHING;

-- The administrator's own resource group, as PersistenceHandler.addNewUser gives every user.
INSERT INTO ptrx_resourcegroup (groupname, groupdesc, parent_id, no_of_parents, global_parent_id, no_of_global_parents,
        passwdruleid, userid, "timestamp")
    SELECT 'Default Group', 'Default Group', 0, 0, 0, 0, (SELECT passwdrule_id FROM aaapasswordrule WHERE name = 'Strong'), 1, now()
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_resourcegroup WHERE groupname = 'Default Group' AND userid = 1);

-- The one language the messages come in; the code falls back to language id 1.
INSERT INTO ptrx_supportedlanguages (languageid, languagecode, countrycode, baselanguage)
    VALUES (1, 'en', 'US', true) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('ptrx_supportedlanguages', 'languageid'), (SELECT max(languageid) FROM ptrx_supportedlanguages));

-- The resource types the code names (OPERATINGSYSTEM compared by name in the code), built in
-- (ISPMPDEFAULTSUPPORTEDOSTYPE); Windows is the one selected by default (ISDEFAULT).
INSERT INTO ptrx_resourcesystem (operatingsystem, ispmpdefaultsupportedostype, isdefault, isselected, iscertificate, issyncsupported)
    SELECT v.name, true, v.name = 'Windows', true, false, v.sync
    FROM (VALUES ('Windows', true), ('WindowsDomain', true), ('Linux', true), ('Solaris', true), ('HP UNIX', true),
                 ('MS SQL Server', true), ('Oracle DB Server', true), ('MySQL Server', true), ('Sybase ASE', true),
                 ('PostgreSQL', true), ('File Store', false), ('Key Store', false), ('License Store', false),
                 ('Unknown', false)) AS v (name, sync)
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_resourcesystem s WHERE s.operatingsystem = v.name);

-- The sync type of each built-in resource type, as the code compares it ("windows", "linux", ...).
UPDATE ptrx_resourcesystem s SET synctype = v.sync
    FROM (VALUES ('Windows', 'windows'), ('WindowsDomain', 'windowsdomain'), ('Linux', 'linux'), ('Solaris', 'linux'),
                 ('HP UNIX', 'linux'), ('MS SQL Server', 'mssql'), ('Oracle DB Server', 'oracle'), ('MySQL Server', 'mysql'),
                 ('Sybase ASE', 'sybase'), ('PostgreSQL', 'postgresql'), ('File Store', 'none'), ('Key Store', 'none'),
                 ('License Store', 'none'), ('Unknown', 'none')) AS v (name, sync)
    WHERE s.operatingsystem = v.name AND s.synctype IS NULL;

-- The install's own organization (MSPConstants.MSPORGID = 1), of type MSP, which MSPOPImpl.getMSPOrgId looks up.
INSERT INTO ptrx_organizationdetails (organizationid, organizationname, orgtype)
    SELECT 1, 'Default', 'MSP'
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_organizationdetails WHERE orgtype = 'MSP');
SELECT setval(pg_get_serial_sequence('ptrx_organizationdetails', 'organizationid'), (SELECT max(organizationid) FROM ptrx_organizationdetails));

-- Settings read by name: the default password policy.
INSERT INTO ptrx_configuration (confkey, confvalue)
    SELECT 'DEFAULT_PASSWORD_POLICY', 'Strong'
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_configuration WHERE confkey = 'DEFAULT_PASSWORD_POLICY');

-- Discovery tasks and profiles (DiscoveryUtils): the task id is generated, the task keeps its
-- times, description and mode, a profile its description, and each profile type its credentials
-- (secrets encrypted).
CREATE SEQUENCE IF NOT EXISTS ptrx_discoverytaskstatus_taskid_seq;
ALTER TABLE ptrx_discoverytaskstatus ALTER COLUMN taskid SET DEFAULT nextval('ptrx_discoverytaskstatus_taskid_seq');
ALTER TABLE ptrx_discoverytaskstatus ADD COLUMN IF NOT EXISTS createdtime BIGINT;
ALTER TABLE ptrx_discoverytaskstatus ADD COLUMN IF NOT EXISTS endtime BIGINT;
ALTER TABLE ptrx_discoverytaskstatus ADD COLUMN IF NOT EXISTS description TEXT;
ALTER TABLE ptrx_discoverytaskstatus ADD COLUMN IF NOT EXISTS discoverymode INTEGER;
ALTER TABLE ptrx_discoveryprofiles ADD COLUMN IF NOT EXISTS description TEXT;

CREATE TABLE IF NOT EXISTS ptrx_snmpdiscoveryprofile (
    profileid BIGINT PRIMARY KEY REFERENCES ptrx_discoveryprofiles (profileid) ON DELETE CASCADE,
    version TEXT,
    port BIGINT,
    read_community TEXT,
    write_community TEXT,
    username TEXT,
    contextname TEXT,
    authprotocol BIGINT,
    authpassword TEXT,
    priv_protocol BIGINT,
    priv_password TEXT,
    auth_resourceid BIGINT,
    auth_accountid BIGINT,
    priv_resourceid BIGINT,
    priv_accountid BIGINT
);

CREATE TABLE IF NOT EXISTS ptrx_vmwarediscoveryprofile (
    profileid BIGINT PRIMARY KEY REFERENCES ptrx_discoveryprofiles (profileid) ON DELETE CASCADE,
    port BIGINT,
    username TEXT,
    passwd TEXT,
    resourceid BIGINT,
    accountid BIGINT
);

CREATE TABLE IF NOT EXISTS ptrx_linuxdiscoveryprofile (
    profileid BIGINT PRIMARY KEY REFERENCES ptrx_discoveryprofiles (profileid) ON DELETE CASCADE,
    port BIGINT,
    username TEXT,
    userprompt TEXT,
    authtype TEXT,
    userpasswd TEXT,
    userresourceid BIGINT,
    useraccountid BIGINT,
    keyfilename TEXT,
    keyfile TEXT,
    passphrase TEXT,
    accountdiscovery TEXT,
    elevationtype TEXT,
    rootname TEXT,
    rootprompt TEXT,
    rootpasswd TEXT,
    rootresourceid BIGINT,
    rootaccountid BIGINT
);

CREATE TABLE IF NOT EXISTS ptrx_clouddiscoveryprofile (
    profileid BIGINT PRIMARY KEY REFERENCES ptrx_discoveryprofiles (profileid) ON DELETE CASCADE,
    cloud TEXT,
    username TEXT,
    authtype TEXT,
    userpasswd TEXT,
    userresourceid BIGINT,
    useraccountid BIGINT,
    keyfilename TEXT,
    keyfile TEXT,
    passphrase TEXT
);

-- Key manager side of the program (PKIDataProcessor, PKIDataIntegrationUtil): its copies of
-- resources, accounts and landing servers, the accounts each stored key opens, key details,
-- certificate names, certificate group members and shares, and private key requests.
CREATE TABLE IF NOT EXISTS pki_resources (
    pki_resourceid BIGSERIAL PRIMARY KEY,
    pmp_resourceid BIGINT UNIQUE,
    resourcename TEXT,
    dnsname TEXT,
    sshport INTEGER,
    synctype TEXT
);

CREATE TABLE IF NOT EXISTS pki_resourceusers (
    pki_userid BIGSERIAL PRIMARY KEY,
    pki_resourceid BIGINT REFERENCES pki_resources (pki_resourceid) ON DELETE CASCADE,
    pmp_accountid BIGINT UNIQUE,
    loginname TEXT,
    userpath TEXT,
    isroot BOOLEAN
);

CREATE TABLE IF NOT EXISTS pki_landingservers (
    pki_landingserverid BIGSERIAL PRIMARY KEY,
    pmp_landingserverid BIGINT UNIQUE,
    name TEXT,
    description TEXT,
    user_name TEXT,
    primary_server_id BIGINT,
    primary_user_id BIGINT,
    secondary_server_id BIGINT,
    secondary_user_id BIGINT
);

CREATE TABLE IF NOT EXISTS pki_landingserverresources (
    pki_landingserverid BIGINT,
    pki_resourceid BIGINT
);

CREATE SEQUENCE IF NOT EXISTS pki_sshprivpubkeys_privatekeyid_seq;
ALTER TABLE pki_sshprivpubkeys ALTER COLUMN privatekeyid SET DEFAULT nextval('pki_sshprivpubkeys_privatekeyid_seq');
ALTER TABLE pki_sshprivpubkeys ADD COLUMN IF NOT EXISTS keyname TEXT;
ALTER TABLE pki_sshprivpubkeys ADD COLUMN IF NOT EXISTS login_id BIGINT;
ALTER TABLE pki_sshprivpubkeys ADD COLUMN IF NOT EXISTS keylength INTEGER;
ALTER TABLE pki_sshprivpubkeys ADD COLUMN IF NOT EXISTS createdtime BIGINT;

CREATE TABLE IF NOT EXISTS pki_keyaccountmapping (
    privatekeyid BIGINT,
    pmp_accountid BIGINT,
    command TEXT
);

CREATE SEQUENCE IF NOT EXISTS pki_sslcorecertdata_ssl_resourceid_seq;
ALTER TABLE pki_sslcorecertdata ALTER COLUMN ssl_resourceid SET DEFAULT nextval('pki_sslcorecertdata_ssl_resourceid_seq');
ALTER TABLE pki_sslcorecertdata ADD COLUMN IF NOT EXISTS common_name TEXT;

CREATE TABLE IF NOT EXISTS pki_sslresourcegroupmembers (
    group_id BIGINT,
    ssl_resourceid BIGINT
);

CREATE TABLE IF NOT EXISTS pki_certificateuser_share (
    certificate_id BIGINT,
    login_id BIGINT
);

CREATE TABLE IF NOT EXISTS pki_certificate_usergroup_share (
    certificate_id BIGINT,
    usergroupid BIGINT
);

CREATE TABLE IF NOT EXISTS pki_certificategroup_user_share (
    certificategroup_id BIGINT,
    login_id BIGINT
);

CREATE TABLE IF NOT EXISTS pki_certificategroup_usergroup_share (
    certificategroup_id BIGINT,
    usergroupid BIGINT
);

CREATE TABLE IF NOT EXISTS pki_privatekeyrequests (
    request_id BIGSERIAL PRIMARY KEY,
    ssl_resourceid BIGINT,
    login_id BIGINT,
    status TEXT
);

-- Personal passwords (mobileapi/PMPAPIPersonalUtil, PersonalUtils): the keys, owner, favourite
-- mark, tags and custom field slots of the entries, and the custom field labels per user.
CREATE SEQUENCE IF NOT EXISTS ptrx_mailaccount_mailid_seq;
ALTER TABLE ptrx_mailaccount ALTER COLUMN mailid SET DEFAULT nextval('ptrx_mailaccount_mailid_seq');
ALTER TABLE ptrx_banking ADD COLUMN IF NOT EXISTS mailid BIGSERIAL, ADD COLUMN IF NOT EXISTS userid BIGINT;
ALTER TABLE ptrx_contacts ADD COLUMN IF NOT EXISTS mailid BIGSERIAL, ADD COLUMN IF NOT EXISTS userid BIGINT, ADD COLUMN IF NOT EXISTS organization TEXT;
ALTER TABLE ptrx_creditcards ADD COLUMN IF NOT EXISTS creditcardid BIGSERIAL, ADD COLUMN IF NOT EXISTS userid BIGINT;
DO $$
DECLARE
    t TEXT;
BEGIN
    FOREACH t IN ARRAY ARRAY['ptrx_mailaccount', 'ptrx_banking', 'ptrx_contacts', 'ptrx_creditcards', 'ptrx_udfaccdetails'] LOOP
        EXECUTE format('ALTER TABLE %I ADD COLUMN IF NOT EXISTS is_favourite BOOLEAN DEFAULT false, ADD COLUMN IF NOT EXISTS tags TEXT,
                ADD COLUMN IF NOT EXISTS column_char1 TEXT, ADD COLUMN IF NOT EXISTS column_char2 TEXT, ADD COLUMN IF NOT EXISTS column_char3 TEXT,
                ADD COLUMN IF NOT EXISTS column_char4 TEXT, ADD COLUMN IF NOT EXISTS column_char5 TEXT, ADD COLUMN IF NOT EXISTS column_char6 TEXT,
                ADD COLUMN IF NOT EXISTS column_char7 TEXT, ADD COLUMN IF NOT EXISTS column_char8 TEXT, ADD COLUMN IF NOT EXISTS column_char9 TEXT,
                ADD COLUMN IF NOT EXISTS column_long1 BIGINT, ADD COLUMN IF NOT EXISTS column_long2 BIGINT, ADD COLUMN IF NOT EXISTS column_long3 BIGINT, ADD COLUMN IF NOT EXISTS column_long4 BIGINT,
                ADD COLUMN IF NOT EXISTS column_schar1 TEXT, ADD COLUMN IF NOT EXISTS column_schar2 TEXT, ADD COLUMN IF NOT EXISTS column_schar3 TEXT,
                ADD COLUMN IF NOT EXISTS column_date1 TIMESTAMP, ADD COLUMN IF NOT EXISTS column_date2 TIMESTAMP, ADD COLUMN IF NOT EXISTS column_date3 TIMESTAMP, ADD COLUMN IF NOT EXISTS column_date4 TIMESTAMP', t);
    END LOOP;
END $$;
ALTER TABLE ptrx_mailacccustatri ADD COLUMN IF NOT EXISTS userid BIGINT;
ALTER TABLE ptrx_udfacccustatri ADD COLUMN IF NOT EXISTS description TEXT, ADD COLUMN IF NOT EXISTS defaultvalue TEXT;
CREATE TABLE IF NOT EXISTS ptrx_bankcustatri (columnname TEXT, labelname TEXT, description TEXT, defaultvalue TEXT, userid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_creditcustatri (columnname TEXT, labelname TEXT, description TEXT, defaultvalue TEXT, userid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_contactscustatri (columnname TEXT, labelname TEXT, description TEXT, defaultvalue TEXT, userid BIGINT);

-- Commands of the custom CLI reset (PMPWebAPIRequestMethods, utils/CLICommandsUtil).
CREATE SEQUENCE IF NOT EXISTS ptrx_commands_cmd_id_seq;
ALTER TABLE ptrx_commands ALTER COLUMN cmd_id SET DEFAULT nextval('ptrx_commands_cmd_id_seq');
ALTER TABLE ptrx_commands ADD COLUMN IF NOT EXISTS name TEXT, ADD COLUMN IF NOT EXISTS command TEXT, ADD COLUMN IF NOT EXISTS prompt TEXT,
    ADD COLUMN IF NOT EXISTS timeout INTEGER, ADD COLUMN IF NOT EXISTS description TEXT, ADD COLUMN IF NOT EXISTS isdefault BOOLEAN DEFAULT false;
ALTER TABLE ptrx_command_set ADD COLUMN IF NOT EXISTS description TEXT, ADD COLUMN IF NOT EXISTS isdefault BOOLEAN DEFAULT false;
CREATE SEQUENCE IF NOT EXISTS ptrx_command_sequence_seq_id_seq;
ALTER TABLE ptrx_command_sequence ALTER COLUMN seq_id SET DEFAULT nextval('ptrx_command_sequence_seq_id_seq');
ALTER TABLE ptrx_command_sequence ADD COLUMN IF NOT EXISTS cmdset_id BIGINT, ADD COLUMN IF NOT EXISTS operation_type INTEGER, ADD COLUMN IF NOT EXISTS position INTEGER;

-- Access policies (PMPWebAPIRequestMethods, AccessPolicyUtil): owner and approver of a policy, its
-- conditions in force and drafted (one id sequence for both), their user groups, its approvers.
CREATE SEQUENCE IF NOT EXISTS ptrx_accesspolicy_policy_id_seq;
ALTER TABLE ptrx_accesspolicy ALTER COLUMN policy_id SET DEFAULT nextval('ptrx_accesspolicy_policy_id_seq');
ALTER TABLE ptrx_accesspolicy ADD COLUMN IF NOT EXISTS ownedby BIGINT, ADD COLUMN IF NOT EXISTS approvedby BIGINT;
CREATE TABLE IF NOT EXISTS ptrx_accesspolicycondition (policycondid BIGSERIAL PRIMARY KEY, policy_id BIGINT, condition_model TEXT, actionid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_accesspolicyconditiontemp (policycondid BIGINT PRIMARY KEY DEFAULT nextval('ptrx_accesspolicycondition_policycondid_seq'), policy_id BIGINT, condition_model TEXT, actionid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_accesspolicycondusergroup (policycondid BIGINT, usergroupid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_accesspolicycondusergrouptemp (policycondid BIGINT, usergroupid BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_accesspolicyapprover (policy_id BIGINT, userid BIGINT);

-- Database settings of the managed databases (dbconf/util/DBConfigurationUtil, ReplicationUtil).
CREATE TABLE IF NOT EXISTS ptrx_jdbcproperties (property_id BIGSERIAL PRIMARY KEY, property_key TEXT, property_value TEXT, property_type BIGINT, isdefault BOOLEAN DEFAULT false);
CREATE TABLE IF NOT EXISTS ptrx_databaseconf (confid BIGSERIAL PRIMARY KEY, osid BIGINT, resourceid BIGINT DEFAULT 0, driver_class_name TEXT, driver_jar_name TEXT,
    connection_url_id BIGINT, change_password_query TEXT, account_discovery_query TEXT, is_resource_level_edit_allowed BOOLEAN DEFAULT false, approved_by BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_databasepropertiesmapping (confid BIGINT, property_id BIGINT);

-- ============================================================================================
-- What the rest of the code names (src/main/java and the stand-ins:
-- query objects, rows of any name case, the helpers' own eq/value/addOrUpdate/firstRow calls,
-- chained getFirstRow(...).get(...) reads) and the keys and types it relies on.
-- ============================================================================================

-- Tables.
CREATE TABLE IF NOT EXISTS ptrx_accountcmdset (accountid BIGINT, resourceid BIGINT, cmdset_id BIGINT);
CREATE TABLE IF NOT EXISTS ptrx_notifytypestatus (resourcenotifytype_id BIGINT, notify_type TEXT);
CREATE TABLE IF NOT EXISTS ptrx_notifytomailids (resourcenotifytype_id BIGINT, mail_id TEXT);
CREATE TABLE IF NOT EXISTS ptrx_resourceconfiguration (resourceid BIGINT, confkey TEXT, confvalue TEXT, description TEXT);
CREATE TABLE IF NOT EXISTS ptrx_compulsorypasschange (userid BIGINT PRIMARY KEY, reason TEXT);
CREATE TABLE IF NOT EXISTS ptrx_userrootnode (userid BIGINT PRIMARY KEY, rootnodename TEXT);
CREATE TABLE IF NOT EXISTS ptrx_yubikeyauthdetails (userid BIGINT PRIMARY KEY, yubikeyid TEXT);
CREATE TABLE IF NOT EXISTS ptrx_smartcardauth (enabled BOOLEAN, certattribute TEXT, manualmapping TEXT, admapping TEXT,
    ldapmapping TEXT, ocspserver TEXT, ocspport BIGINT, adcertattribute TEXT);
CREATE TABLE IF NOT EXISTS ptrx_passwordpolicyconflict (passwdruleid BIGINT PRIMARY KEY, changes TEXT);
-- Id 1 is the built-in dictionary (PasswordPolicyUtil.DEFAULT_DICTIONARY_ID): added ones start at 2.
CREATE SEQUENCE IF NOT EXISTS ptrx_passworddictionary_dictionary_id_seq START 2;
CREATE TABLE IF NOT EXISTS ptrx_passworddictionary (dictionary_id BIGINT PRIMARY KEY DEFAULT nextval('ptrx_passworddictionary_dictionary_id_seq'),
    name TEXT, content BYTEA);
-- Zero trust (ZeroTrustUtil, AccessPolicyConditionUtil, FormController): scores as text with the
-- checks behind them, one weight (0-100) a check.
CREATE TABLE IF NOT EXISTS ptrx_userauthtrustscore (user_id BIGINT PRIMARY KEY, score TEXT, details TEXT);
CREATE TABLE IF NOT EXISTS ptrx_userdevicetrustscore (user_id BIGINT PRIMARY KEY, score TEXT, details TEXT);
CREATE TABLE IF NOT EXISTS ptrx_devicetrustscore (resource_id BIGINT PRIMARY KEY, score TEXT, details TEXT);
CREATE TABLE IF NOT EXISTS ptrx_networktrustscore (user_id BIGINT PRIMARY KEY, score TEXT);
CREATE TABLE IF NOT EXISTS ptrx_usertrustscoreweight (signin_attempts INTEGER, password_strength INTEGER, signin_time INTEGER,
    signin_ip INTEGER, signin_device INTEGER, privileged_group INTEGER);
CREATE TABLE IF NOT EXISTS ptrx_userdevicetrustscoreweight (password_protected INTEGER, os_version INTEGER, plugin_addon_extension INTEGER,
    application_package INTEGER, process_services INTEGER, av_software INTEGER, firewall_enabled INTEGER, open_ports INTEGER,
    secure_boot INTEGER, driver_integrity INTEGER, pe_agent INTEGER);
CREATE TABLE IF NOT EXISTS ptrx_devicetrustscoreweight (password_protected INTEGER, os_version INTEGER, plugin_addon_extension INTEGER,
    application_package INTEGER, process_services INTEGER, av_software INTEGER, firewall_enabled INTEGER, open_ports INTEGER,
    secure_boot INTEGER, driver_integrity INTEGER, pe_agent INTEGER, session_recording INTEGER, privileged_group INTEGER);
CREATE TABLE IF NOT EXISTS ptrx_networktrustscoreweight (geo_location INTEGER, vpn_access INTEGER, app_server INTEGER);
CREATE TABLE IF NOT EXISTS ptrx_mspseggregatedtables (tablename TEXT, columnname TEXT, uvname TEXT);
CREATE TABLE IF NOT EXISTS appgatewaystatus (serverid BIGINT PRIMARY KEY, status BOOLEAN);
CREATE TABLE IF NOT EXISTS acnavigationconfiguration (name TEXT, name_no BIGINT);
-- View configuration of the web client stand-in, keyed by ViewConfiguration.VIEWNAME_NO.
CREATE TABLE IF NOT EXISTS uinavigationconfig (viewname BIGINT);
CREATE TABLE IF NOT EXISTS actablefilterlistrel (viewname BIGINT);

-- Columns of tables already there.
ALTER TABLE appgatewayserverdetails ADD COLUMN IF NOT EXISTS description TEXT, ADD COLUMN IF NOT EXISTS pamhostname TEXT,
    ADD COLUMN IF NOT EXISTS authtoken TEXT, ADD COLUMN IF NOT EXISTS onetimetoken TEXT, ADD COLUMN IF NOT EXISTS state BIGINT,
    ADD COLUMN IF NOT EXISTS ostype TEXT;
ALTER TABLE taskengine_task ADD COLUMN IF NOT EXISTS class_name TEXT;
ALTER TABLE serverprops ADD COLUMN IF NOT EXISTS serverpropvalue TEXT;
ALTER TABLE customviewconfiguration ADD COLUMN IF NOT EXISTS queryid BIGINT;
ALTER TABLE pki_sshprivpubkeys ADD COLUMN IF NOT EXISTS command TEXT;
ALTER TABLE ptrx_accesscontrol ADD COLUMN IF NOT EXISTS approval_count BIGINT;
ALTER TABLE ptrx_accountproperties ADD COLUMN IF NOT EXISTS isprivatekeyenabled BOOLEAN;
ALTER TABLE ptrx_azureadusers ADD COLUMN IF NOT EXISTS azuread_id BIGINT;
ALTER TABLE ptrx_logontimeconfig ADD COLUMN IF NOT EXISTS usergroup_id BIGINT, ADD COLUMN IF NOT EXISTS logontime TEXT,
    ADD COLUMN IF NOT EXISTS enabled BOOLEAN;
ALTER TABLE ptrx_passwordrule ADD COLUMN IF NOT EXISTS dictionary_id BIGINT;
ALTER TABLE ptrx_piiredactconfig ADD COLUMN IF NOT EXISTS tablename TEXT, ADD COLUMN IF NOT EXISTS columnname TEXT;
ALTER TABLE ptrx_resourcesshkey ADD COLUMN IF NOT EXISTS isviewable BOOLEAN;
ALTER TABLE ptrx_saplogonaccountattribute ADD COLUMN IF NOT EXISTS saplanguage TEXT;
ALTER TABLE ptrx_user_connection_settings ADD COLUMN IF NOT EXISTS keyboard TEXT, ADD COLUMN IF NOT EXISTS is_multi_monitor BOOLEAN;
ALTER TABLE ptrx_iiswebsite ADD COLUMN IF NOT EXISTS confid BIGSERIAL PRIMARY KEY;
ALTER TABLE ptrx_resetiiswebconfstatus ADD COLUMN IF NOT EXISTS confid BIGSERIAL PRIMARY KEY;

-- Types an earlier version of this file got wrong, corrected in databases it made: Task_Input's
-- run times are Timestamps (the scheduler writes them, ScheduleDataHandler reads getTimestamp),
-- AaaAccSession.CLOSETIME is long milliseconds like OPENTIME (DMNotificationListener), the
-- sign-in hours' CONFIG_ID is a generated long, a request's JSON_COLUMN is written as a stream,
-- a password policy's VALIDITYPERIOD is a number of days (the policy reports compute with it).
-- Also the types the tables above are made with that the code reads otherwise:
-- Ptrx_ResourceAccessControl.RESOURCEID holds resource ids: the access control views join it to
-- Ptrx_Resource.RESOURCEID (entity/accesscontrol/AccessControlEnabledListQuery, AccessControlUsersQuery).
-- ACTableViewConfig.NAME and ACTableColumns.VIEWNAME hold ViewConfiguration.VIEWNAME_NO, and
-- ACTableViewConfig.COLUMNCONFIGLIST holds ACColumnConfigurationList.NAME_NO: the code joins them
-- (UserDefinedFields.getBaseQuery and the UDF column updates, PMPUtils.getViewColumNames,
-- AuditUtils) and sets them from those numbers (QueryReportUtils, CustomReportUtils).
-- Ptrx_Account's reset and recording flags are Booleans: PMPAPIEditAccountData, ServiceAccountUtils,
-- PasswordRotationUtil and PMPUtils.isRecordingEnabled read them so, PersistenceHandler.addAccounts writes them so.
-- Ptrx_AgentInfo.AGENT_TYPE and AGENT_VERSION are numbers: AgentDBUtil.getAgent reads them as Integer and Long.
DO $$
DECLARE
    c TEXT[];
BEGIN
    FOREACH c SLICE 1 IN ARRAY ARRAY[
            ['task_input', 'execution_start_time', 'timestamp without time zone', 'to_timestamp(execution_start_time / 1000.0)'],
            ['task_input', 'execution_finish_time', 'timestamp without time zone', 'to_timestamp(execution_finish_time / 1000.0)'],
            ['aaaaccsession', 'closetime', 'bigint', '(extract(epoch FROM closetime) * 1000)::bigint'],
            ['ptrx_logontimeconfig', 'config_id', 'bigint', 'NULLIF(config_id, '''')::bigint'],
            ['ptrx_requestdefinition_additionaltable', 'json_column', 'bytea', 'convert_to(json_column, ''UTF8'')'],
            ['ptrx_passwordrule', 'validityperiod', 'integer', 'NULLIF(validityperiod, '''')::integer'],
            ['ptrx_account', 'recordclisession', 'boolean', 'recordclisession::boolean'],
            ['ptrx_account', 'recordrdpsession', 'boolean', 'recordrdpsession::boolean'],
            ['ptrx_account', 'resetapppool', 'boolean', 'resetapppool::boolean'],
            ['ptrx_account', 'resetiiswebconf', 'boolean', 'resetiiswebconf::boolean'],
            ['ptrx_account', 'resetlocalservice', 'boolean', 'resetlocalservice::boolean'],
            ['ptrx_account', 'resetschtask', 'boolean', 'resetschtask::boolean'],
            ['ptrx_account', 'resetservice', 'boolean', 'resetservice::boolean'],
            ['ptrx_account', 'web_session_recording', 'boolean', 'web_session_recording::boolean'],
            ['ptrx_account', 'https_gateway_recording', 'boolean', 'https_gateway_recording::boolean'],
            ['ptrx_resourceaccesscontrol', 'resourceid', 'bigint', 'resourceid::bigint'],
            ['actableviewconfig', 'name', 'bigint', 'name::bigint'],
            ['actableviewconfig', 'columnconfiglist', 'bigint', 'columnconfiglist::bigint'],
            ['actablecolumns', 'viewname', 'bigint', 'viewname::bigint'],
            ['ptrx_agentinfo', 'agent_type', 'integer', 'NULLIF(agent_type, '''')::integer'],
            ['ptrx_agentinfo', 'agent_version', 'bigint', 'NULLIF(agent_version, '''')::bigint']] LOOP
        IF (SELECT data_type FROM information_schema.columns
                WHERE table_schema = current_schema() AND table_name = c[1] AND column_name = c[2]) <> c[3] THEN
            EXECUTE format('ALTER TABLE %I ALTER COLUMN %I TYPE %s USING %s', c[1], c[2], c[3], c[4]);
        END IF;
    END LOOP;
END $$;

-- Keys the database generates: each id below is read back after the code adds a row, or keys
-- the rows, but no new row sets it. Each gets a sequence (its rows without an id numbered) and,
-- where the table has no primary key yet, becomes it.
DO $$
DECLARE
    k TEXT[];
    seq TEXT;
BEGIN
    FOREACH k SLICE 1 IN ARRAY ARRAY[
            ['customviewconfiguration', 'cvid'], ['ptrx_accessedtime', 'accessid'], ['ptrx_adssp_domaindetails', 'domain_id'],
            ['ptrx_apppoolresettasks', 'apppooltaskid'], ['ptrx_appqueuebroadcastmessage', 'ptrx_app_queue_broadcast_message_auto_id'],
            ['ptrx_azureadinfo', 'azuread_id'], ['ptrx_domainaccount_adinfo', 'domain_id'], ['ptrx_domainaccount_groups', 'groupid'],
            ['ptrx_helpdeskappcolumns', 'appcolumn_id'], ['ptrx_helpdeskcncriteriadetails', 'helpdeskcolumncriteria_id'],
            ['ptrx_helpdeskcriteriadetails', 'helpdeskcriteria_id'], ['ptrx_helpdeskcustomimpldetails', 'helpdeskcustomimpl_id'],
            ['ptrx_integappdetails', 'appid'], ['ptrx_ldapsyncdetails', 'ldapsync_id'], ['ptrx_licenseexpnotifydetail', 'notify_id'],
            ['ptrx_logontimeconfig', 'config_id'], ['ptrx_oauthtokendetails', 'tokenid'], ['ptrx_passwordcheck', 'demandid'],
            ['ptrx_periodicpasswordreset_details', 'id'], ['ptrx_periodicpasswordreset_mapping', 'uniqueid'],
            ['ptrx_piiredactconfig', 'dummyid'], ['ptrx_pushnotification', 'id'], ['ptrx_remotehostheadersettings', 'remotehostheader_id'],
            ['ptrx_requestdefinition', 'requestid'], ['ptrx_resgrpnotifystatus', 'resourcenotifytype_id'], ['ptrx_sdkclientaudit', 'auditid'],
            ['ptrx_securitysettings', 'setting_id'], ['ptrx_ssoauth', 'ssoid']] LOOP
        seq := k[1] || '_' || k[2] || '_seq';
        EXECUTE format('CREATE SEQUENCE IF NOT EXISTS %I OWNED BY %I.%I', seq, k[1], k[2]);
        EXECUTE format('ALTER TABLE %I ALTER COLUMN %I SET DEFAULT nextval(%L)', k[1], k[2], seq);
        EXECUTE format('SELECT setval(%L, m) FROM (SELECT max(%I) AS m FROM %I) AS x WHERE m >= (SELECT last_value FROM %I)', seq, k[2], k[1], seq);
        EXECUTE format('UPDATE %I SET %I = nextval(%L) WHERE %I IS NULL', k[1], k[2], seq, k[2]);
        IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conrelid = k[1]::regclass AND contype = 'p') THEN
            EXECUTE format('ALTER TABLE %I ADD PRIMARY KEY (%I)', k[1], k[2]);
        END IF;
    END LOOP;
END $$;

-- The keys the code's upserts name: ON CONFLICT on the primary key (PushNotificationUtil) and on
-- (TYPEID, USERID) (PushNotificationDao).
DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conrelid = 'ptrx_pushnotificationupdate'::regclass AND contype = 'p') THEN
        DELETE FROM ptrx_pushnotificationupdate WHERE server_id IS NULL OR current_server_id IS NULL;
        ALTER TABLE ptrx_pushnotificationupdate ADD PRIMARY KEY (server_id, current_server_id);
    END IF;
END $$;
CREATE UNIQUE INDEX IF NOT EXISTS ptrx_pushnotification_typeid_userid_key ON ptrx_pushnotification (typeid, userid);

-- Columns the code keeps encrypted (framework type SCHAR, read back by Row.getColumnType, e.g.
-- PersonalUtils.migrateCryptoOwnKeyPersonal): the secret fields of the personal passwords
-- (PMPAPIPersonalUtil.SECRET_FIELDS) and the encrypted custom fields COLUMN_SCHAR1..3.
DO $$
DECLARE
    c RECORD;
BEGIN
    FOR c IN SELECT table_name, column_name FROM information_schema.columns
            WHERE table_schema = current_schema() AND (column_name LIKE 'column\_schar%'
                OR table_name IN ('ptrx_mailaccount', 'ptrx_banking', 'ptrx_creditcards', 'ptrx_contacts', 'ptrx_udfaccdetails')
                    AND column_name IN ('password', 'accountnumber', 'cardnumber', 'keycode', 'totp_secret', 'totp_algorithm', 'totp_digits', 'totp_validity')) LOOP
        EXECUTE format('COMMENT ON COLUMN %I.%I IS %L', c.table_name, c.column_name, 'SCHAR');
    END LOOP;
END $$;

-- The program's SQL generator stores them encrypted with pgcrypto (PMPPGSQLGenerator: pgp_sym_encrypt,
-- read back by the decryptschar function that PGSQLServerFunctions creates at start and that returns
-- citext): they hold the encrypted bytes.
CREATE EXTENSION IF NOT EXISTS pgcrypto SCHEMA public;
CREATE EXTENSION IF NOT EXISTS citext SCHEMA public;
DO $$
DECLARE
    c RECORD;
BEGIN
    FOR c IN SELECT t.relname AS table_name, a.attname AS column_name FROM pg_attribute a
            JOIN pg_class t ON t.oid = a.attrelid JOIN pg_description d ON d.objoid = a.attrelid AND d.objsubid = a.attnum
            WHERE t.relnamespace = current_schema()::regnamespace AND t.relkind = 'r' AND d.description = 'SCHAR'
                AND a.atttypid <> 'bytea'::regtype LOOP
        EXECUTE format('ALTER TABLE %I ALTER COLUMN %I TYPE BYTEA USING convert_to(%I, %L)', c.table_name, c.column_name, c.column_name, 'UTF8');
    END LOOP;
END $$;

-- Settings read by name before anyone sets them: the default language of new users (a key of
-- I18NUtil.langLanguageCodeMap), how resources join a resource group (PICKINDIVIDUALLY: both
-- picked one by one and by criteria) and the recorded sessions' external and backup locations
-- ("NOTSET": none, as the callers of PMPUtils.getExternalRecSessionLocation read it).
INSERT INTO ptrx_configuration (confkey, confvalue)
    SELECT v.confkey, v.confvalue
    FROM (VALUES ('DEFAULTUSERLANGUAGE', 'en'), ('PICKINDIVIDUALLY', 'both'), ('EXTERNALRECSESSIONDIRECTORY', 'NOTSET'),
                 ('BACKUPEXTERNALRECSESSIONDIRECTORY', 'NOTSET')) AS v (confkey, confvalue)
    WHERE NOT EXISTS (SELECT 1 FROM ptrx_configuration c WHERE c.confkey = v.confkey);

-- PTRX_DUMMYPASSWORDS: the password rows (a user's access to a resource's account, with the
-- resource's C1..C24 and the account's A1..A24 custom fields, as in the password queries of
-- oldquery/SPMPConstantsQuery) that the PostgreSQL branches of ResourceViewController and
-- AutoLogonPasswordViewController read where the other databases read their temporary table
-- #GroupPasswords. Nothing of the program fills it: the lists read from it are empty.
CREATE TABLE IF NOT EXISTS ptrx_dummypasswords (
    userid BIGINT,
    ptrx_rid BIGINT,
    ptrx_aid BIGINT,
    ptrx_rname TEXT,
    ptrx_rurl TEXT,
    ptrx_desc TEXT,
    domainname TEXT,
    ptrx_lname TEXT,
    ptrx_pwd TEXT,
    ptrx_atype TEXT,
    ptrx_ostype TEXT,
    ptrx_time TIMESTAMP,
    ptrx_dnsn TEXT,
    ptrx_dept TEXT,
    ptrx_lotn TEXT,
    c1 TEXT,
    c2 TEXT,
    c3 TEXT,
    c4 TEXT,
    c5 TEXT,
    c6 TEXT,
    c7 TEXT,
    c8 TEXT,
    c9 TEXT,
    c10 BIGINT,
    c11 BIGINT,
    c12 BIGINT,
    c13 BIGINT,
    c14 TIMESTAMP,
    c15 TIMESTAMP,
    c16 TIMESTAMP,
    c17 TIMESTAMP,
    c18 TEXT,
    c19 TEXT,
    c20 TEXT,
    c21 TEXT,
    c22 TEXT,
    c23 TEXT,
    c24 TEXT,
    a1 TEXT,
    a2 TEXT,
    a3 TEXT,
    a4 TEXT,
    a5 TEXT,
    a6 TEXT,
    a7 TEXT,
    a8 TEXT,
    a9 TEXT,
    a10 BIGINT,
    a11 BIGINT,
    a12 BIGINT,
    a13 BIGINT,
    a14 TIMESTAMP,
    a15 TIMESTAMP,
    a16 TIMESTAMP,
    a17 TIMESTAMP,
    a18 TEXT,
    a19 TEXT,
    a20 TEXT,
    a21 TEXT,
    a22 TEXT,
    a23 TEXT,
    a24 TEXT,
    ptrx_notes TEXT
);

-- The task engine's tasks (TaskEngine_Task): the scheduler finds a schedule's task by its workflow
-- name (ScheduleContext.setWorkFlowName) and runs CLASS_NAME. Every workflow of the program's
-- schedule registry (ScheduleListConstants.ScheduleListDetails) runs through
-- ScheduleTaskExecutor, which hands it to the registry's task class (SchExecutorMap); the
-- database backup (FWBackupTask) is the task engine's own task.
INSERT INTO taskengine_task (task_name, class_name)
    SELECT v.name, COALESCE(v.class_name, 'com.adventnet.passtrix.schedule.executor.ScheduleTaskExecutor')
    FROM (VALUES ('ADSyncWorkFlow', NULL), ('APIKeyExpiry', NULL), ('AgentOperationCleanup', NULL), ('Audit_Purge', NULL),
                 ('AzureADSyncWorkFlow', NULL), ('CustomReportDeleteWorkFlow', NULL), ('DeleteEphemeralAccountsTask', NULL),
                 ('DiscoverDomainAccounts', NULL), ('ExportGroupPasswordsWorkFlow', NULL), ('GroupAccountDiscovery', NULL),
                 ('InActiveUserLocking', NULL), ('LDAPUserSyncWorkFlow', NULL), ('Message_Board', NULL), ('Offline_Sync', NULL),
                 ('PMPAuditCountUpdate', NULL), ('PMPCustomReportSchWorkFlow', NULL), ('PMPDemandCheckFlow', NULL),
                 ('PMPLicenseExpiry', NULL), ('PMPReportScheduleWorkFlow', NULL), ('PMPReportWorkFlow', NULL),
                 ('PasswordNotificationWorkFlow', NULL), ('PasswordRotationNotificationWorkFlow', NULL),
                 ('PasswordRotationWorkFlow', NULL), ('Recorded_Sessions_Audit_Purge', NULL), ('ResourceGroupDemandCheckFlow', NULL),
                 ('ScheduleAccountDiscovery', NULL), ('Task_Audit_Notify', NULL), ('UpdateLoadPercentage', NULL),
                 ('FWBackupTask', 'com.adventnet.taskengine.backup.DbBackupTask')) AS v (name, class_name)
    WHERE NOT EXISTS (SELECT 1 FROM taskengine_task t WHERE t.task_name = v.name);

-- The high availability check's workflow (HAConfiguration makes its "High_Availability" schedule)
-- runs through ScheduleTaskExecutor like the registry's others.
INSERT INTO taskengine_task (task_name, class_name)
    SELECT 'High_Availability', 'com.adventnet.passtrix.schedule.executor.ScheduleTaskExecutor'
    WHERE NOT EXISTS (SELECT 1 FROM taskengine_task t WHERE t.task_name = 'High_Availability');

-- A schedule has one Calendar row, kept by its SCHEDULE_ID (the program updates it as a new row of that key).
DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conrelid = 'calendar'::regclass AND contype = 'p')
            AND NOT EXISTS (SELECT 1 FROM calendar GROUP BY schedule_id HAVING count(*) > 1 OR schedule_id IS NULL) THEN
        ALTER TABLE calendar ADD PRIMARY KEY (schedule_id);
    END IF;
END $$;

-- The database backup schedule the program only changes and enables (updateBackUpSchedule, the
-- startup's BackupUtil.startupDbBackUpJob): daily at midnight, suspended until the startup enables it.
INSERT INTO schedule (schedule_name)
    SELECT 'FWBackupSchedule' WHERE NOT EXISTS (SELECT 1 FROM schedule WHERE schedule_name = 'FWBackupSchedule');
INSERT INTO calendar (schedule_id, repeat_frequency, time_of_day, unit_of_time, skip_frequency, date_of_month, month_of_year)
    SELECT s.schedule_id, 'Daily', 0, 'seconds', 0, -1, -1 FROM schedule s
    WHERE s.schedule_name = 'FWBackupSchedule' AND NOT EXISTS (SELECT 1 FROM calendar c WHERE c.schedule_id = s.schedule_id);
INSERT INTO scheduled_task (schedule_id, task_id)
    SELECT s.schedule_id, t.task_id FROM schedule s, taskengine_task t
    WHERE s.schedule_name = 'FWBackupSchedule' AND t.task_name = 'FWBackupTask' AND NOT EXISTS (SELECT 1 FROM scheduled_task st WHERE st.schedule_id = s.schedule_id);
INSERT INTO task_input (schedule_id, task_id, admin_status)
    SELECT s.schedule_id, t.task_id, 4 FROM schedule s, taskengine_task t
    WHERE s.schedule_name = 'FWBackupSchedule' AND t.task_name = 'FWBackupTask' AND NOT EXISTS (SELECT 1 FROM task_input ti WHERE ti.schedule_id = s.schedule_id);

-- MenuItem.MENUITEMID is the menu item's name ("ResGrpAccountList", "<report>_Menu": MSPUtil, CustomReportUtils).
DO $$
BEGIN
    IF (SELECT data_type FROM information_schema.columns WHERE table_schema = current_schema()
            AND table_name = 'menuitem' AND column_name = 'menuitemid') = 'bigint' THEN
        ALTER TABLE menuitem ALTER COLUMN menuitemid DROP DEFAULT;
        ALTER TABLE menuitem ALTER COLUMN menuitemid TYPE TEXT;
    END IF;
END $$;
