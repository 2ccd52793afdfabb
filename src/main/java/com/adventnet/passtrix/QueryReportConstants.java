package com.adventnet.passtrix;

/*
 * SQL query text constants for recorded session listings and session durations.
 */
public class QueryReportConstants {
    
    /**
     * One row per recorded session. Rows are grouped by RecordedSessionAuditID and ticket, MIN
     * picks one value for each text column, and Duration spans the earliest to the latest
     * lastaccessedtime. A session with a single audit row shows a zero duration. The Ticket ID
     * subquery can refer to recordedsessionauditid only because that column is a group key. Code
     * 18 has no branch and shows as 'Unknown'. The label for 19 ends in a space, so anything
     * comparing it must include the space. The client type CASE list is repeated in all six
     * queries, so a new code has to be added to each one. The %...% tokens are not valid SQL as
     * they stand and must be expanded before the text runs.
     */
    public static final String SESSION_DURATION = ""
            + "SELECT MIN(resourcename) as \"Resource Name\", "
            + "MIN(loginname) as \"User Account\", "
            + "MIN(operatedby) as \"Operated By\", "
            + "MIN(ipaddress) as \"IP Address\", "
            + "MIN(luser) as \"User Name\", "
            + "MIN(lastaccessedtime) as \"Last Accessed Time\", "
            + "MIN(reason) as \"Reason\", "
            + "( SELECT helpdeskrequestid FROM %USERAUDIT% "
            + "WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\", "
            + "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "
            + "WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "
            + "WHEN MIN(clienttype) = 3 THEN 'API Access' "
            + "WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "
            + "WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "
            + "WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "
            + "WHEN MIN(clienttype) = 7 THEN 'SDP Application' "
            + "WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "
            + "WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "
            + "WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "
            + "WHEN MIN(clienttype) = 11 THEN 'Chef Application' "
            + "WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "
            + "WHEN MIN(clienttype) = 13 THEN 'Android' "
            + "WHEN MIN(clienttype) = 14 THEN 'iOS' "
            + "WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "
            + "WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "
            + "WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "
            + "WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' "
            + "ELSE 'Unknown' END ) as \"Client Type\", "
            + "TO_CHAR( MAX(lastaccessedtime) - MIN(lastaccessedtime), 'HH24:MI:SS' ) as \"Duration\" "
            + "FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid "
            + "GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid";
			
    /**
     * SQL Server form of SESSION_DURATION. The seconds between the first and last access are added
     * to base date 0 and printed with style 108 (hh:mi:ss) in eight characters, so the day part is
     * dropped. For example, 3725 seconds shows as 01:02:05, and 90000 seconds (25 hours) shows as
     * 01:00:00. Unlike the other form, this one also groups by resourcename, so the final order by
     * resourcename is accepted.
     */
    public static final String SESSION_DURATION_MSSQL = ""
            + "SELECT MIN(resourcename) as \"Resource Name\", "
            + "MIN(loginname) as \"User Account\", "
            + "MIN(operatedby) as \"Operated By\", "
            + "MIN(ipaddress) as \"IP Address\", "
            + "MIN(luser) as \"User Name\", "
            + "MIN(lastaccessedtime) as \"Last Accessed Time\", "
            + "MIN(reason) as \"Reason\", "
            + "( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\", "
            + " ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "
            + "WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "
            + "WHEN MIN(clienttype) = 3 THEN 'API Access' "
            + "WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "
            + "WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "
            + "WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "
            + "WHEN MIN(clienttype) = 7 THEN 'SDP Application' "
            + "WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "
            + "WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "
            + "WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "
            + "WHEN MIN(clienttype) = 11 THEN 'Chef Application' "
            + "WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "
            + "WHEN MIN(clienttype) = 13 THEN 'Android' "
            + "WHEN MIN(clienttype) = 14 THEN 'iOS' "
            + "WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "
            + "WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "
            + "WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "
            + "WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", "
            + "CONVERT(VARCHAR(8), DATEADD(SECOND, DATEDIFF(SECOND, MIN(lastaccessedtime), MAX(lastaccessedtime)), 0), 108) AS  \"Duration\" "
            + "FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid "
            + "GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid ,%USERAUDIT%.resourcename "
            + "order by resourcename";
    /**
     * Lists recordings whose LENGTH is above zero. The left join to PTRX_SSHMESSAGE can return
     * several rows for one audit entry, one per message. MSGID is left out of the GROUP BY, so
     * those rows fold back into one row per recording. CLIENTTYPE is a group key, so
     * MIN(clienttype) is simply that row's value. TYPE values RC_RDP and RC_SSH are relabelled,
     * and every other TYPE is shown unchanged. (1 = 1) is always true and does not narrow the
     * result.
     */
    public static final String AVAILABLE_RECORDINGS = ""
            + "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\","
            + "CASE WHEN TYPE = 'RC_RDP' THEN 'RDP - Remote Connect' WHEN TYPE = 'RC_SSH' THEN 'SSH - Remote Connect' ELSE TYPE END AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", "
            + "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "
            + "WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "
            + "WHEN MIN(clienttype) = 3 THEN 'API Access' "
            + "WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "
            + "WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "
            + "WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "
            + "WHEN MIN(clienttype) = 7 THEN 'SDP Application' "
            + "WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "
            + "WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "
            + "WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "
            + "WHEN MIN(clienttype) = 11 THEN 'Chef Application' "
            + "WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "
            + "WHEN MIN(clienttype) = 13 THEN 'Android' "
            + "WHEN MIN(clienttype) = 14 THEN 'iOS' "
            + "WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "
            + "WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "
            + "WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "
            + "WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
            + "from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,%USERAUDIT%.OSTYPE,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% "
            + "AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID "
            + "left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) "
            + "AS RecordedSession "
            + "WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %GREATERTHAN% '0' ) "
            + "GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "
            + "order by RESOURCENAME";
    /**
     * Same as AVAILABLE_RECORDINGS except for the LENGTH test. LENGTH != '-1' still applies, so
     * rows with -1 appear in neither list, while zero and other non-positive lengths land here.
     * Keep both select lists identical so the two reports share one column layout.
     */
    public static final String UNAVAILABLE_RECORDINGS = ""
            + "select RESOURCENAME AS \"Resource Name\","
            + "LOGINNAME AS \"User Account\","
            + "OPERATEDBY AS \"Operated By\","
            + "IPADDRESS AS \"IP Address\","
            + "LUSER AS \"User Name\","
            + "LASTACCESSEDTIME AS \"Last Accessed Time\","
            + "REASON AS \"Reason\","
            + "CASE WHEN TYPE = 'RC_RDP' THEN 'RDP - Remote Connect' WHEN TYPE = 'RC_SSH' THEN 'SSH - Remote Connect' ELSE TYPE END AS \"Session Protocol\","
            + "HELPDESKREQUESTID AS \"Ticket ID\", "
            + "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "
            + "WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "
            + "WHEN MIN(clienttype) = 3 THEN 'API Access' "
            + "WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "
            + "WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "
            + "WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "
            + "WHEN MIN(clienttype) = 7 THEN 'SDP Application' "
            + "WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "
            + "WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "
            + "WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "
            + "WHEN MIN(clienttype) = 11 THEN 'Chef Application' "
            + "WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "
            + "WHEN MIN(clienttype) = 13 THEN 'Android' "
            + "WHEN MIN(clienttype) = 14 THEN 'iOS' "
            + "WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "
            + "WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "
            + "WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "
            + "WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
            + "from (select %USERAUDIT%.AUDITID AS AUDITID, "
            + "RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE "
            + "from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID "
            + "left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession "
            + "WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %LESSTHANEQUAL% '0' ) "
            + "GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
    /**
     * Lists RDP recordings. LIKE '%RDP%' also matches RC_RDP, so the NOT LIKE clause is what
     * removes Remote Connect types. In LIKE, the underscore matches any one character, so 'RC_%'
     * drops every TYPE that starts with RC plus at least one more character. Session End Time
     * comes from a child audit row (PARENT_AUDIT_ID) whose OPERATIONTYPE is configured as 'Session
     * Ended'. FETCH FIRST 1 ROWS ONLY keeps the scalar subquery to a single value. With no ORDER
     * BY, which matching row is taken is not fixed. When no such row exists, the column is null.
     */
    public static final String RDP_RECORDINGS = ""
            + "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\","
            + "REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", TO_CHAR(LASTACCESSEDTIME, 'Mon DD,YYYY HH12:MI AM') AS \"Session Start Time\","
            + "TO_CHAR((SELECT ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID from Ptrx_AuditConfiguration where OPERATION_TYPE='Session Ended') FETCH FIRST 1 ROWS ONLY), 'Mon DD,YYYY HH12:MI AM') AS \"Session End Time\","
            + "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
            + "from (select %USERAUDIT%.AUDITID AS AUDITID, "
            + "RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE "
            + "from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession "
            + "WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%RDP%' ) AND ( TYPE NOT LIKE 'RC_%') "
            + "GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "
            + "order by RESOURCENAME";
    /**
     * SQL Server form of RDP_RECORDINGS. TOP 1 stands in for FETCH FIRST, and FORMAT with 'MMM
     * dd,yyyy hh:mm tt' matches the 12-hour, no-seconds layout of the TO_CHAR pattern. Both
     * patterns must change together. The exclusion here is '%RC_%', which matches RC plus one
     * character anywhere in TYPE, not only at the start.
     */
    public static final String RDP_RECORDINGS_MSSQL = ""
            + "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\","
            + "REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", FORMAT(LASTACCESSEDTIME, 'MMM dd,yyyy hh:mm tt') AS \"Session Start Time\","
            + "FORMAT((SELECT TOP 1 ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID FROM Ptrx_AuditConfiguration WHERE OPERATION_TYPE = 'Session Ended')), 'MMM dd,yyyy hh:mm tt') AS \"Session End Time\","
            + "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
            + "from (select %USERAUDIT%.AUDITID AS AUDITID, "
            + "RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE "
            + "from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession "
            + "WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%RDP%' ) AND (TYPE NOT LIKE '%RC_%') "
            + "GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "
            + "order by RESOURCENAME";
    
}
