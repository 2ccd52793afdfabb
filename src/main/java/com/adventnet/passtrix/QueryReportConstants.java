/*
 * Holds the SQL text of reports on recorded sessions, resources, accounts, password changes,
 * users, groups, agents and password requests. Each report gets one static String, often one per
 * dialect, and the PostgreSQL, SQL Server and MySQL forms differ mainly in their date, boolean,
 * concatenation and formatting functions. Tokens between percent signs, such as %USERAUDIT%,
 * %GREATERTHAN% and %FULLNAMECONCAT%, stand where a table name, operator or expression must go, so
 * no string holding one runs until it is replaced. Strings that splice in
 * CustomReportUtils.getI18nMsg call it once, at class initialization, which fixes the localized
 * operation names they match.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

// SQL query strings for session, resource and password-change reports.

/**
 * SQL query string constants for password, two-factor, and admin/user reports,
 * several of which are built by joining in localized message text from
 * CustomReportUtils.getI18nMsg.
 */

// SQL query text used for reports on users, mobile and offline access, and resources.





/**
 * SQL query string constants for reports on SFTP, HTTPS gateway and website session recordings,
 * application gateway mappings, password requests, and local users with expired passwords.
 * Some queries join in localized messages through CustomReportUtils.getI18nMsg.
 */

/*
 * SQL query text constants for recorded session listings and session durations.
 */
public class QueryReportConstants {
    
    /**
     * Groups the audit rows joined to their autologon session mapping by RecordedSessionAuditID
     * and helpdeskrequestid, so each output row stands for one recorded session. Every other
     * column is wrapped in MIN() because a grouped query may only select grouped or aggregated
     * values. The Ticket ID subquery may read recordedsessionauditid because it is a grouping
     * column. Duration is the span from the first to the last lastaccessedtime in the group,
     * printed by TO_CHAR as HH24:MI:SS: 10:00:05 and 10:42:30 give 00:42:25. Built only from
     * literals, this final field is a compile-time constant inlined where it is read.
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
     * SQL Server form of SESSION_DURATION. The duration is DATEDIFF in seconds between the first
     * and last lastaccessedtime, added to date zero by DATEADD and printed by CONVERT style 108 as
     * hh:mi:ss. For example, 2545 seconds gives 00:42:25, while 90000 seconds runs past one day
     * and prints as 01:00:00. Grouping also by resourcename is what lets the closing ORDER BY
     * resourcename name a plain column. The client-type CASE labels codes 1 to 17 and 19; code 18
     * or any other value falls to 'Unknown', and the label for 19 ends in a space.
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
     * Lists recordings whose stored LENGTH is positive. The inner query keeps only audit rows that
     * have a recorded-session row (inner join) and adds any SSH message rows (left join, so audits
     * without messages stay). The outer GROUP BY leaves out MSGID, so several message rows for one
     * audit collapse back into a single row. Because CLIENTTYPE is a grouping column,
     * MIN(clienttype) is simply that row's own code. LENGTH must differ from '-1' and pass the
     * %GREATERTHAN% '0' test, and (1 = 1) is always true. RC_RDP and RC_SSH get Remote Connect
     * labels; every other TYPE is shown as stored.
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
     * Complement of AVAILABLE_RECORDINGS over the same joined rows: LENGTH still must not be '-1',
     * but here it must pass the %LESSTHANEQUAL% '0' test. Worked cases: LENGTH 512 goes to the
     * available list, 0 comes here, and -1 appears in neither. The grouping, the SSH message
     * collapse, the Remote Connect relabelling of TYPE and the client-type CASE are the same as in
     * the available list, so a change to one of the two strings usually needs the same change in
     * the other.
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
     * Lists recorded RDP sessions for PostgreSQL. TYPE must contain RDP and must not match 'RC_%',
     * where the underscore matches any single character; this drops RC_RDP and any type that
     * starts with RC plus at least one more character, while plain RDP stays. The start time is
     * the audit's own lastaccessedtime, formatted 'Mon DD,YYYY HH12:MI AM'. The end time comes
     * from a child audit row whose PARENT_AUDIT_ID equals this AUDITID and whose operation type is
     * the 'Session Ended' configuration id. FETCH FIRST 1 ROWS ONLY returns one such row, and with
     * no match the end time is NULL.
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
     * SQL Server form of RDP_RECORDINGS. TOP 1 replaces FETCH FIRST, and FORMAT with 'MMM dd,yyyy
     * hh:mm tt' replaces TO_CHAR, giving the same month, day, year, 12-hour time and AM/PM layout.
     * The exclusion pattern here is '%RC_%', which drops any TYPE that contains RC followed by at
     * least one character anywhere in the value, not only at its start. As in the PostgreSQL text,
     * the end-time subquery has no ORDER BY, so when several 'Session Ended' children exist the
     * database picks the one TOP 1 returns.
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
	
	/**
	 * Lists recordings whose TYPE equals one of five exact protocol names: RDP, SSH, Telnet, SQL
	 * or VNC. Because the test is equality, prefixed types such as RC_RDP are left out, and TYPE
	 * is shown as stored rather than relabelled. The joined source rows, the LENGTH != '-1'
	 * filter, the grouping that collapses SSH message rows to one per audit, and the client-type
	 * CASE are the same as in AVAILABLE_RECORDINGS. There is no positive-length test, so
	 * recordings of length zero are included.
	 */
	public static final String MANAGED_SESSIONS="select RESOURCENAME AS \"Resource Name\","+
		"LOGINNAME AS \"User Account\","+
		"OPERATEDBY AS \"Operated By\","+
		"IPADDRESS AS \"IP Address\","+
		"LUSER AS \"User Name\","+
		"LASTACCESSEDTIME AS \"Last Accessed Time\","+
		"REASON AS \"Reason\","+
		"TYPE AS \"Session Protocol\","+
		"HELPDESKREQUESTID AS \"Ticket ID\","+
		" ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "+
		"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "+
		"WHEN MIN(clienttype) = 3 THEN 'API Access' "+
		"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "+
		"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "+
		"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "+
		"WHEN MIN(clienttype) = 7 THEN 'SDP Application' "+
		"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "+
		"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "+
		"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "+
		"WHEN MIN(clienttype) = 11 THEN 'Chef Application' "+
		"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "+
		"WHEN MIN(clienttype) = 13 THEN 'Android' "+
		"WHEN MIN(clienttype) = 14 THEN 'iOS' "+
		"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "+
		"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "+
		"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "+
		"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' "+
		"ELSE 'Unknown' END ) as \"Client Type\" from "+
		"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT%"+
		" inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID"+
		" left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID"+
		") AS RecordedSession "+
		"WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'RDP') OR (TYPE = 'SSH') OR (TYPE = 'Telnet') OR (TYPE = 'SQL') OR (TYPE = 'VNC') ) "+
		"GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "+
		"order by RESOURCENAME";

	/**
	 * Same rows and columns as MANAGED_SESSIONS, but keeps only recordings whose TYPE is exactly
	 * 'WIN'. A recording therefore lands in at most one of the two lists, and types outside those
	 * six values, such as the RC_ prefixed ones, appear in neither. TYPE is printed as stored, so
	 * every row here shows WIN.
	 */
	public static final String UNMANAGED_SESSIONS = "select RESOURCENAME AS \"Resource Name\","+
		"LOGINNAME AS \"User Account\","+
		"OPERATEDBY AS \"Operated By\","+
		"IPADDRESS AS \"IP Address\","+
		"LUSER AS \"User Name\","+
		"LASTACCESSEDTIME AS \"Last Accessed Time\","+
		"REASON AS \"Reason\","+
		"TYPE AS \"Session Protocol\","+
		"HELPDESKREQUESTID AS \"Ticket ID\","+
		" ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "+
		"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "+
		"WHEN MIN(clienttype) = 3 THEN 'API Access' "+
		"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "+
		"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "+
		"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "+
		"WHEN MIN(clienttype) = 7 THEN 'SDP Application' "+
		"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "+
		"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "+
		"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "+
		"WHEN MIN(clienttype) = 11 THEN 'Chef Application' "+
		"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "+
		"WHEN MIN(clienttype) = 13 THEN 'Android' "+
		"WHEN MIN(clienttype) = 14 THEN 'iOS' "+
		"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "+
		"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "+
		"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "+
		"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' "+
		"ELSE 'Unknown' END ) as \"Client Type\" from "+
		"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT%"+
		" inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID"+
		" left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID"+
		") AS RecordedSession "+
		"WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'WIN') ) "+
		"GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "+
		"order by RESOURCENAME";

	/**
	 * Finds resources that have no accounts. The derived table t1 left joins every resource to its
	 * accounts, giving one row per account, or a single row with a NULL accid for a resource that
	 * has none; the WHERE keeps only those NULL rows. A resource with three accounts yields three
	 * non-NULL rows and is dropped. The later inner joins supply the Type column. They also drop
	 * any resource with no type membership, and a resource in two types is listed twice.
	 */
	public static String resWithoutAccs= "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" from (select Ptrx_Resource.RESOURCEID as resid,Ptrx_Account.ACCOUNTID as accid from Ptrx_Resource left join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID )as t1 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t1.resid inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID=Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID where t1.accid is NULL ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * Lists accounts whose password was retrieved for an autologon helper and not changed
	 * afterwards. t1 takes, per resource and account, the latest localized Password_Retrieved
	 * audit whose REASON contains 'auto logon helper reason'. t2 takes each account's latest
	 * Password_Changed audit and joins only when that time is later than t1's, through
	 * %GREATERTHAN%. Rows where t2 stayed NULL survive: retrieved at 10:00 and last changed at
	 * 09:00 is listed; last changed at 11:00 is not. The Lastaccessedtime column holds the
	 * retrieval time.
	 */
	public static String pwdsNotChngedAftAutoLogon = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",t4.retrivedtime as \"Lastaccessedtime\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from (select accountid,retrivedtime from (select t1.accountid as accountid,t1.t1time as retrivedtime,t2.time as time from (select RESOURCEID,ACCOUNTID,max(LASTACCESSEDTIME) as t1time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE='" + CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null) + "' and REASON like '%auto logon helper reason%' group by RESOURCEID,ACCOUNTID ) t1 left join ( select ACCOUNTID ,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' group by ACCOUNTID)  t2 on t1.accountid=t2.accountid and t2.time %GREATERTHAN% t1.t1time ) as t3 where t3.time is NULL ) as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * PostgreSQL form. Lists the accounts of resources in the resource group with groupid '1' that
	 * have no Password_Changed audit between current_date-5 and current_date+1. Subtracting an
	 * integer from current_date gives a date, so the window runs from midnight five days back to
	 * the midnight after today, six calendar days in all. An account changed yesterday is
	 * excluded; one last changed a week ago is listed. The operation name is matched with LIKE
	 * against the localized text fixed at class initialization, so any % or _ inside that text
	 * acts as a wildcard.
	 */
	public static String pwdsNotChngedInResGrpPgsql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select ptrx_resourcegroup.groupid as groupid,ptrx_account.accountid as accountid,Ptrx_resource.resourceid as resourceid from ptrx_resourcegroup "+
	    "inner join ptrx_resourcegroupmembers on ptrx_resourcegroup.groupid=ptrx_resourcegroupmembers.groupid "+
		"inner join ptrx_resource on ptrx_resource.resourceid=ptrx_resourcegroupmembers.resourceid "+
		"inner join ptrx_account on ptrx_account.resourceid=ptrx_resource.resourceid "+
		"where ptrx_resourcegroup.groupid='1' and accountid not in "+
		"( select accountid from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between current_date-5 and current_date+1) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * SQL Server form of pwdsNotChngedInResGrpPgsql, with the same groupid '1' filter and the same
	 * joins. Its window runs from GETDATE() to DATEADD(dd, 1, GETDATE()), the twenty-four hours
	 * starting at the moment the query runs. Only Password_Changed audits stamped within that span
	 * keep an account off the list.
	 */
	public static String pwdsNotChngedInResGrpMssql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select ptrx_resourcegroup.groupid as groupid,ptrx_account.accountid as accountid,Ptrx_resource.resourceid as resourceid from ptrx_resourcegroup "+
	    "inner join ptrx_resourcegroupmembers on ptrx_resourcegroup.groupid=ptrx_resourcegroupmembers.groupid "+
		"inner join ptrx_resource on ptrx_resource.resourceid=ptrx_resourcegroupmembers.resourceid "+
		"inner join ptrx_account on ptrx_account.resourceid=ptrx_resource.resourceid "+
		"where ptrx_resourcegroup.groupid='1' and accountid not in "+
		"( select accountid from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between GETDATE() and DATEADD (dd, 1, GETDATE())) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * MySQL form of pwdsNotChngedInResGrpPgsql. The window is CURDATE() to CURDATE() + INTERVAL 1
	 * DAY, which is today from midnight to the next midnight. An account changed at any time today
	 * is excluded, and one last changed yesterday is listed. Resources with no type membership
	 * drop out through the final inner joins.
	 */
	public static String pwdsNotChngedInResGrpMysql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select Ptrx_ResourceGroup.GROUPID as groupid,Ptrx_Account.ACCOUNTID as accountid,Ptrx_Resource.RESOURCEID as resourceid from Ptrx_ResourceGroup "+
		"inner join Ptrx_ResourceGroupMembers on Ptrx_ResourceGroup.GROUPID=Ptrx_ResourceGroupMembers.GROUPID "+
		"inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ResourceGroupMembers.RESOURCEID "+
		"inner join Ptrx_Account on Ptrx_Account.RESOURCEID=Ptrx_Resource.RESOURCEID "+
		"where Ptrx_ResourceGroup.GROUPID='1' and accountid not in "+
		"( select ACCOUNTID from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and LASTACCESSEDTIME between CURDATE() and CURDATE() + INTERVAL 1 DAY) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * PostgreSQL form. Left joins every account to t1, which holds the accounts with a
	 * Password_Changed audit between current_date-5 and current_date, and keeps the accounts where
	 * t1.acc is NULL. Compared with a timestamp, current_date is today's midnight, so a change
	 * made earlier today falls outside the window and does not keep the account off the list.
	 * MAX(lastaccessedtime) in t1 makes one row per account. Accounts whose resource has no type
	 * membership drop out of the final joins.
	 */
	public static String pwdsNotchngedForSpecificTimePgsql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select ptrx_account.accountid as accid,t1.acc as acc from ptrx_account"+
		" left join ( select accountid as acc,max(lastaccessedtime) as time from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between current_date-5 and current_date group by accountid) t1 on ptrx_account.accountid=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * SQL Server form of pwdsNotchngedForSpecificTimePgsql. The window is DATEADD(dd, -5,
	 * GETDATE()) to GETDATE(), a rolling span of exactly five times twenty-four hours that ends at
	 * the current moment. A change made an hour ago counts, and one made five days and one hour
	 * ago does not.
	 */
	public static String pwdsNotchngedForSpecificTimeMssql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select ptrx_account.accountid as accid,t1.acc as acc from ptrx_account"+
		" left join ( select accountid as acc,max(lastaccessedtime) as time from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between DATEADD (dd, -5, GETDATE()) and GETDATE() group by accountid) t1 on ptrx_account.accountid=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * MySQL form of pwdsNotchngedForSpecificTimePgsql. The window is CURDATE() - INTERVAL 5 DAY to
	 * CURDATE(), both at midnight, matching the PostgreSQL bounds. A change made today after
	 * midnight lies beyond the upper bound, while a change made at noon four days ago lies inside
	 * the window.
	 */
	public static String pwdsNotchngedForSpecificTimeMysql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select Ptrx_Account.ACCOUNTID as accid,t1.acc as acc from Ptrx_Account"+
		" left join ( select ACCOUNTID as acc,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and LASTACCESSEDTIME between CURDATE() - INTERVAL 5 DAY  and CURDATE() group by ACCOUNTID) t1 on Ptrx_Account.ACCOUNTID=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";
    /**
     * Lists accounts on resources owned by the user whose USERID is '1' that have never had a
     * Password_Changed audit. t1 collects those accounts through Ptrx_Owner, and t2 holds each
     * account's latest change time with no date limit. The left join keeps the t1 rows where
     * t2.acc is NULL, so an account changed even once, at any time, is left out. Outside t3 only
     * accountid and acc are read, although t3 selects every column.
     */
    public static String userOwnedpwdsNtChnged = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from "
            + "(select t3.accountid as accountid from  (select * from "
            + "(select Ptrx_Account.ACCOUNTID as accountid  from Ptrx_Owner "
            + "inner join Ptrx_Account on Ptrx_Owner.RESOURCEID=Ptrx_Account.RESOURCEID "
            + "where Ptrx_Owner.USERID='1') t1 "
            + "left join ( select ACCOUNTID as acc,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit "
            + "INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE ='"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' group by ACCOUNTID) "
            + " t2 on t1.accountid=t2.acc  ) as t3 where t3.acc is NULL ) as t4 "
            + "inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource "
            + "on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers "
            + "on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * PostgreSQL form. Builds t1 as a UNION of two branches. 'Disabled' covers users whose
     * left-joined AUTHENTICATORSTATUS is NULL, meaning they have no two-factor mapping or a
     * mapping with no status. 'Enabled' covers users mapped to a two-factor row whose status is
     * true. A user whose only status is false matches neither branch and is absent, and a user
     * with both a true and a NULL mapping appears under both labels. UNION removes duplicate rows
     * for users mapped several times. The role joins with LANGUAGEID=1 add the translated role
     * name.
     */
    public static String twoFactorStatusPgsql = "select AaaLogin.NAME as \"User Name\", %FULLNAMECONCAT%"
            + " as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",t1.status as \"TwoFactorStatus\" from"
            + "((select t.userid as userid,'Disabled' as status "
            + "from(select AaaLogin.USER_ID as userid,Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS as "
            + "status from AaaLogin left join Ptrx_UsersTwoFactorAuth on "
            + "AaaLogin.USER_ID=Ptrx_UsersTwoFactorAuth.USER_ID "
            + "left join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID ) as t "
            + "where t.status is null) UNION "
            + " (select Ptrx_UsersTwoFactorAuth.USER_ID,'Enabled' as status from Ptrx_UsersTwoFactorAuth "
            + "inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID "
            + "where Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS=true )) "
            + "as t1 inner join AaaLogin on AaaLogin.USER_ID=t1.userid "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * SQL Server form of twoFactorStatusPgsql. The NULL test moves into the inner WHERE, and true
     * becomes 1. The two branches lose their surrounding parentheses, which a plain UNION of two
     * SELECTs does not need. The role joins and ordering are unchanged, so the same users and
     * labels come out.
     */
    public static String twoFactorStatusMssql = "SELECT AaaLogin.NAME AS \"User Name\",  %FULLNAMECONCAT% AS \"Full Name\","
            + " Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Role\", t1.status AS \"TwoFactorStatus\" FROM"
            + "(SELECT t.userid AS userid, 'Disabled' AS status FROM"
            + "(SELECT AaaLogin.USER_ID AS userid, Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS AS status FROM AaaLogin LEFT JOIN Ptrx_UsersTwoFactorAuth"
            + " ON AaaLogin.USER_ID = Ptrx_UsersTwoFactorAuth.USER_ID LEFT JOIN Ptrx_TwoFactorAuth ON Ptrx_UsersTwoFactorAuth.TWOFACTORID ="
            + " Ptrx_TwoFactorAuth.TWOFACTORID WHERE Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS IS NULL) AS t UNION SELECT Ptrx_UsersTwoFactorAuth.USER_ID, "
            + "'Enabled' AS status FROM Ptrx_UsersTwoFactorAuth INNER JOIN Ptrx_TwoFactorAuth ON Ptrx_UsersTwoFactorAuth.TWOFACTORID = "
            + "Ptrx_TwoFactorAuth.TWOFACTORID WHERE Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS = 1) AS t1 INNER JOIN AaaLogin ON AaaLogin.USER_ID = t1.userid"
            + " INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID INNER JOIN AaaUser ON AaaLogin.USER_ID = AaaUser.USER_ID INNER JOIN "
            + "AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME = Ptrx_LanguageMapping.BASELANGUAGE WHERE Ptrx_LanguageMapping.LANGUAGEID = 1 ORDER BY AaaLogin.NAME;";


    //passwords not changed within 5 days after the account was added, for PostgreSQL
    public static String pwdsNtChngdAftCreatinPgsql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from  ( select ptrx_account.accountid as accountid,ptrx_resource.resourceid from ptrx_account "
            + " inner join ptrx_resource on ptrx_resource.resourceid=ptrx_account.resourceid "
            + " where accountid not in(select ptrx_useraudit.accountid from ptrx_useraudit full outer join (select accountid,lastaccessedtime  from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on ptrx_useraudit.accountid=t.accountid"
            + " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and ptrx_useraudit.lastaccessedtime between t.lastaccessedtime and (t.lastaccessedtime::timestamp::date)+interval '5' day ) ) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";
    //passwords not changed within 5 days after the account was added, for Mssql
    public static String pwdsNtChngdAftCreatinMssql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from ( select ptrx_account.accountid as accountid,ptrx_resource.resourceid from ptrx_account "
            + " inner join ptrx_resource on ptrx_resource.resourceid=ptrx_account.resourceid "
            + " where accountid not in (select ptrx_useraudit.accountid as accountid from ptrx_useraudit  inner join (select accountid,lastaccessedtime"
            + "  from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE WHERE Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on"
            + " ptrx_useraudit.accountid=t.accountid and ptrx_useraudit.lastaccessedtime %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and ptrx_useraudit.lastaccessedtime between t.lastaccessedtime"
            + " and ( DATEADD ( dd, 5 ,t.lastaccessedtime) ) )) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";
    //passwords not changed within 5 days after the account was added, for Mysql
    public static String pwdsNtChngdAftCreatinMysql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from (select Ptrx_Account.ACCOUNTID as accountid,Ptrx_Resource.RESOURCEID from Ptrx_Account "
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID "
            + " where ACCOUNTID not in  (select Ptrx_UserAudit.ACCOUNTID from Ptrx_UserAudit "
            + " inner join (select ACCOUNTID,LASTACCESSEDTIME  from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE WHERE Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on Ptrx_UserAudit.ACCOUNTID=t.accountid"
            + " and Ptrx_UserAudit.LASTACCESSEDTIME %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and Ptrx_UserAudit.LASTACCESSEDTIME between t.lastaccessedtime"
            + " and (DATE_ADD(t.lastaccessedtime, INTERVAL '5' DAY)) )) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * Returns one row per Ptrx_ADSSP_PMP_DomainMapping entry, naming the mapped resource, the
     * account and the domain's DISPLAY_NAME. All joins are inner, so a mapping whose domain,
     * resource or account row no longer exists is not listed, and an account mapped to two domains
     * gives two rows. Rows are ordered by resource name only, so the accounts of one resource come
     * in no set order.
     */
    public static String pmpAdsspDomainMapping = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\", " +
            "Ptrx_ADSSP_DomainDetails.DISPLAY_NAME as \"Domain Name\" from Ptrx_ADSSP_PMP_DomainMapping inner join Ptrx_ADSSP_DomainDetails on Ptrx_ADSSP_DomainDetails.DOMAIN_ID=" +
            "Ptrx_ADSSP_PMP_DomainMapping.DOMAIN_ID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ADSSP_PMP_DomainMapping.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ADSSP_PMP_DomainMapping.ACCOUNTID order by Ptrx_Resource.RESOURCENAME";

    /**
     * Lists users holding the role named exactly 'Administrator', with their translated role name
     * and contact data. The chain AaaLogin, AaaAccount, AaaAuthorizedRole, AaaRole reaches the
     * role, and Ptrx_LanguageMapping turns its name into a translation. LANGUAGEID=1 keeps one
     * translation per role, so a role mapped in several languages does not repeat each user. The
     * inner joins to AaaUserContactInfo and AaaContactInfo drop users without a contact row.
     * %FULLNAMECONCAT% must be replaced by a full-name expression before the text is valid SQL.
     */
    public static String listOfAdmins = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as "
            + "\"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as "
            + "\"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "where AaaRole.NAME='Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same joins and columns as listOfAdmins, filtered on the role named exactly 'Password
     * Administrator'. The match is on AaaRole.NAME, the untranslated base name, so the filter does
     * not depend on the language that LANGUAGEID=1 picks for the Role column.
     */
    public static String listOfPwdAdmins = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as "
            + "\"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as "
            + "\"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  "
            + "AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on "
            + "AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on "
            + "AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join "
            + "AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping "
            + "ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID"
            + " where AaaRole.NAME='Password Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same shape as listOfAdmins for the base role name 'Password User'. Users without both an
     * AaaUserContactInfo row and an AaaContactInfo row are left out by the inner joins, as in the
     * other role lists.
     */
    public static String listOfUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID  inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Password User' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same shape as listOfAdmins for the base role name 'Password Auditor', ordered by login name.
     */
    public static String listOfAuditors = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID  inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Password Auditor' AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Labels each user who has a Ptrx_CLIUser row: the UNION gives 'Enabled' where
     * ISRESTAPIENABLED is true and 'Disabled' where it is false. A user with no Ptrx_CLIUser row,
     * or with a NULL flag, falls in neither branch and does not appear. The derived table t is
     * then joined through AaaUser and AaaLogin to the role, translation (LANGUAGEID=1) and contact
     * tables, and the label comes out as the RestApiStatus column.
     */
    public static String listOfRestApiUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",t.status "
            + " as \"RestApiStatus\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
            + "AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from ("
            + "select 'Enabled' as status,AaaUser.USER_ID as userid from AaaUser inner join Ptrx_CLIUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID where Ptrx_CLIUser.ISRESTAPIENABLED=true"
            + " UNION "
            + "select 'Disabled' as status,AaaUser.USER_ID as userid from AaaUser inner join Ptrx_CLIUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID where Ptrx_CLIUser.ISRESTAPIENABLED=false "
            + ") as t "
            + "inner join AaaUser on t.userid=AaaUser.USER_ID inner join "
            + "AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";

	/**
	 * *****************************************************************
	 * XML-RPC Users Report
	 * *****************************************************************
	 */
	public static String listOfXmlRpcUsers = "select AaaLogin.NAME as \"User Name\","
			+ "%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from Ptrx_CLIUser "
			+ "inner join AaaUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where decryptschar(Ptrx_CLIUSER.CERTIFICATE,'KEY') is not null AND "
			+ " Ptrx_LanguageMapping.LANGUAGEID=1 ";

	/**
	 * Lists Ptrx_CLIUser users for whom decryptschar, called on PUBLICKEY with the second argument
	 * shown, returns a non-NULL value. It uses the same role, translation and contact joins as the
	 * role lists. The MobileAccess column is the fixed text 'Disabled' on every row. With no ORDER
	 * BY, rows come back in whatever order the database returns them.
	 */
	public static String listOfSshUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from Ptrx_CLIUser "
			+ "inner join AaaUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where decryptschar(Ptrx_CLIUSER.PUBLICKEY,'KEY') is not null AND Ptrx_LanguageMapping.LANGUAGEID=1 ";

	/**
	 * **************************************************************************
	 * Remote-Apps Configured Report
	 * **************************************************************************
	 */
	public static String listOfRemoteapps = "select AMP_REMOTE_APPLICATIONS.REMOTE_NAME as \"Name\",AMP_REMOTE_APPLICATIONS.APPLICATION_NAME as \"Application Name\",AMP_REMOTE_APPLICATIONS.PARAMETERS as \"Parameters\" from AMP_REMOTE_APPLICATIONS order by AMP_REMOTE_APPLICATIONS.REMOTE_NAME";

	/**
	 * *************************************************************************
	 * Users having mobile access & Users not having mobile access Report
	 * *************************************************************************
	 */

	public static String usersMobAccessEnabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"MobileAccess\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where AaaUser.USER_ID not in ("
			+ "select Ptrx_UsersMobileAccessDetails.USER_ID from Ptrx_UsersMobileAccessDetails  where Ptrx_UsersMobileAccessDetails.ENABLED=false ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
	/**
	 * SQL Server form of usersMobAccessEnabled, with false written as 0. A user counts as enabled
	 * unless some Ptrx_UsersMobileAccessDetails row for that user has ENABLED=0, so a user with no
	 * row at all is listed. For example, a user with an ENABLED=1 row is listed, a user with no
	 * row is listed, and a user with an ENABLED=0 row is not.
	 */
	public static String usersMobAccessEnabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"MobileAccess\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in ("
			+ "select Ptrx_UsersMobileAccessDetails.USER_ID from Ptrx_UsersMobileAccessDetails  where Ptrx_UsersMobileAccessDetails.ENABLED=0) ORDER BY AaaLogin.NAME ";

	/**
	 * Lists users with their translated role and e-mail, filtered through a subquery over contact
	 * rows that hold a mobile number. A MOBILE value counts only when it is not NULL and not blank
	 * after TRIM, so a value made only of spaces is treated as no number. The subquery scans
	 * AaaContactInfo on its own, separately from the contact row joined in for the MailId column.
	 */
	public static String usersHaveMobile = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND\tAaaUser.USER_ID in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * Same text as usersHaveMobile; SQL Server reads TRIM and the != '' test the same way, so the
	 * mobile-number test matches the other form.
	 */
	public static String usersHaveMobileMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * Complement of usersHaveMobile: the same joins, translation filter and subquery, with NOT IN
	 * in place of IN.
	 */
	public static String usersHaveNotMobile = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID NOT in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";
	/**
	 * SQL Server copy of usersHaveNotMobile; the two texts are identical.
	 */
	public static String usersHaveNotMobileMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID NOT in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * Lists users who have a Ptrx_UsersMobileAccessDetails row with ENABLED=false; the join is
	 * inner, so users with no row never appear here. usersMobAccessEnabled counts users with no
	 * row as enabled. So a user with no row shows only there, and a user whose row is false shows
	 * only here. The MobileAccess column is the fixed text 'Disabled'.
	 */
	public static String usersMobAccessDisabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join Ptrx_UsersMobileAccessDetails on AaaUser.USER_ID=Ptrx_UsersMobileAccessDetails.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1  AND Ptrx_UsersMobileAccessDetails.ENABLED=false ORDER BY AaaLogin.NAME";
	/**
	 * SQL Server form of usersMobAccessDisabled, with false written as 0.
	 */
	public static String usersMobAccessDisabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join Ptrx_UsersMobileAccessDetails on AaaUser.USER_ID=Ptrx_UsersMobileAccessDetails.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UsersMobileAccessDetails.ENABLED=0 ORDER BY AaaLogin.NAME";

	/**
	 * *************************************************************************
	 * Users having offline access & Users not having offline access Report
	 * *************************************************************************
	 */

	public static String usersOfflineAccessEnabled = "";

	public static String usersofflineAccessDisabled = "";

	/**
	 * *************************************************************************
	 * List of Resources Report
	 * *************************************************************************
	 */
	public static String loResBasedOnResType = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from Ptrx_Resource "
			+ "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
			+ "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
			+ "where  Ptrx_ResourceSystem.OPERATINGSYSTEM=";
	/**
	 * Lists resources that have no Ptrx_ResourceSync row. The derived table t left joins each
	 * resource to its sync rows and keeps the resource id beside the sync side's RESOURCEID, which
	 * is NULL when no sync row exists; the WHERE keeps only those rows. The follow-on joins add
	 * type, location and description, and they drop resources with no type membership.
	 */
	public static String loResRemoteSyncNotConfig = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from "
			+ "  (select Ptrx_Resource.RESOURCEID as resid,Ptrx_ResourceSync.RESOURCEID as remoteresid from Ptrx_Resource "
			+ "left join Ptrx_ResourceSync on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSync.RESOURCEID) as t "
			+ "inner join Ptrx_Resource on t.resid=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
			+ "where t.remoteresid is NULL ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Returns one row per service-account mapping for PostgreSQL, labelled 'resource / account' by
	 * CONCAT; for example, web01 and svc give 'web01 / svc'. PostgreSQL's CONCAT skips NULL
	 * arguments, so a NULL login name leaves 'web01 / '. DOMAINNAME is shown as Dns Name and
	 * SERVICENAME as Service Name. Mappings whose resource or account row is gone are dropped by
	 * the inner joins.
	 */
	public static String loServiceAccountsPgsql = "select CONCAT (Ptrx_Resource.RESOURCENAME, ' / ', Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * SQL Server copy of loServiceAccountsPgsql with identical text. SQL Server's CONCAT treats
	 * NULL arguments as empty strings, so the label behaves the same way, giving 'web01 / ' for a
	 * NULL login name.
	 */
	public static String loServiceAccountsMssql = "select CONCAT (Ptrx_Resource.RESOURCENAME, ' / ', Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * MySQL form of loServiceAccountsPgsql. CONCAT is nested: it first joins the resource name
	 * with ' / ', then adds the login name. MySQL's CONCAT returns NULL when any argument is NULL,
	 * so here a NULL login name makes the whole label NULL instead of 'web01 / '.
	 */
	public static String loServiceAccountsMysql = "select CONCAT(CONCAT(Ptrx_Resource.RESOURCENAME,' / '),Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Returns one row per app pool mapping, giving the resource name, the account login name and
	 * APPPOOLNAME. Both joins are inner, so a mapping whose resource or account row is gone is not
	 * listed, and an account mapped to two pools yields two rows. Rows sort by resource name only.
	 */
	public static String loIisAppPoolAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" , Ptrx_AppPoolAccountMapping.APPPOOLNAME as \"AppPoolName\" from Ptrx_AppPoolAccountMapping  "
			+ "inner join Ptrx_Resource on Ptrx_AppPoolAccountMapping .RESOURCEID=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_AppPoolAccountMapping.ACCOUNTID=Ptrx_Account.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Returns one row per Ptrx_IISWebsite entry: the resource, the account, the site name, the
	 * web.config path and line recorded for it, and its TIMESTAMP. An account referenced by
	 * several site entries appears once per entry. Entries whose resource or account row no longer
	 * exists are dropped by the inner joins.
	 */
	public static String loIISWebsiteAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_IISWebsite.IISWEBSITENAME as \"IIS Websites\",Ptrx_IISWebsite.WEBCONFPATH as \"IIS web.config Path\",Ptrx_IISWebsite.WEBCONFLINE as \"IIS web.config Line\",Ptrx_IISWebsite.TIMESTAMP as \"Timestamp\" from Ptrx_IISWebsite  "
			+ "inner join Ptrx_Resource on Ptrx_IISWebsite .RESOURCEID=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_IISWebsite.ACCOUNTID=Ptrx_Account.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Returns one row per Ptrx_SchTasksDetails entry: the task's resource and account names,
	 * SCHTASKNAME, TIMESTAMP and STATUS as stored. Inner joins drop tasks whose resource or
	 * account no longer exists, and rows sort by resource name only.
	 */
	public static String loScheduledTasks="select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_SchTasksDetails.SCHTASKNAME as \"Task Name\" ,Ptrx_SchTasksDetails.TIMESTAMP as \"TimeStamp\",Ptrx_SchTasksDetails.STATUS as \"Status\" from Ptrx_SchTasksDetails inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_SchTasksDetails.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_SchTasksDetails.ACCOUNTID ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * PostgreSQL: finds user groups that share the same member list. Derived table t aggregates
	 * each user group's member login names into an array. t1 then groups the groups by that array
	 * and aggregates their names, and array_length(..., 1) above 1 keeps lists shared by two or
	 * more groups. Example: groups Ops and Audit that both hold u1 and u2 give one row, 'Ops ,
	 * Audit' with 'u1 , u2'. array_to_string joins each array with ' , ' for display.
	 */
	public static String userGrpsWithSameUsersPgsql="select array_to_string(t1.usergroupid,' , ') as \"Group Name\",array_to_string(t1.usernames,' , ') as \"User Name\" from (select array_agg(Ptrx_UserGroup.groupname) as usergroupid,t.usernames as usernames from (SELECT ptrx_usergroupmembers.usergroupid as usergroupid,array_agg(ptrx_usergroupmembers.userid) as userid,array_agg(aaalogin.name) as usernames FROM ptrx_usergroupmembers inner join aaalogin on ptrx_usergroupmembers.userid=aaalogin.user_id GROUP BY usergroupid) as t inner join ptrx_usergroup on ptrx_usergroup.usergroupid=t.usergroupid group by t.usernames ) as t1 where array_length(t1.usergroupid,1) %GREATERTHAN% 1";
    /**
     * MySQL form of userGrpsWithSameUsersPgsql. GROUP_CONCAT, ordered by USER_ID, builds each
     * group's member string, so two groups with the same members produce the same string. Grouping
     * by that string and concatenating the group names with ' , ' gives one row per distinct
     * member list. LIKE '% , %' keeps rows whose group-name list contains the separator, meaning
     * two or more groups, and the rows are ordered by those names.
     */
    public static String userGrpsWithSameUsersMysql="select  t1.usergroupid as \"Group Name\",t1.usernames as \"User Name\" from (select GROUP_CONCAT(Ptrx_UserGroup.GROUPNAME SEPARATOR  ' , ') as usergroupid,t.usernames as usernames from (select GROUP_CONCAT(AaaLogin.NAME ORDER BY AaaLogin.USER_ID SEPARATOR ' , ') as usernames,Ptrx_UserGroupMembers.USERGROUPID from AaaLogin inner join Ptrx_UserGroupMembers on AaaLogin.USER_ID=Ptrx_UserGroupMembers.USERID GROUP BY Ptrx_UserGroupMembers.USERGROUPID) as t inner join Ptrx_UserGroup on Ptrx_UserGroup.USERGROUPID=t.usergroupid group by t.usernames) as t1 where t1.usergroupid LIKE '% , %' ORDER BY t1.usergroupid";
    /**
     * SQL Server form of userGrpsWithSameUsersPgsql. FOR XML PATH('') concatenates ',name' pieces
     * into one string, and STUFF(..., 1, 1, '') deletes the leading comma. This is done first for
     * each group's member names, then for the names of all groups that share one member string. t2
     * groups by the member string, and LIKE '%,%' keeps lists that name two or more groups. The
     * separators here are bare commas, and CAST to NVARCHAR(1000) gives both output columns a
     * fixed string type.
     */
    public static String userGrpsWithSameUsersMssql="select CAST (t4.usergroupnames AS NVARCHAR(1000)) as \"Group Name\",CAST (t4.usernames AS NVARCHAR(1000))  as \"User Name\" from (select  t2.usernames as usernames,STUFF((select CONCAT (',' , groupname) from (select usergroupid as usergroupid , STUFF((select CONCAT (',' , name) from Ptrx_usergroupmembers t1 inner join aaalogin on aaalogin.user_id=t1.userid  where t.usergroupid= t1.usergroupid for xml path('')), 1, 1, '') as usernames from Ptrx_usergroupmembers t group by t.usergroupid ) as t3 inner join ptrx_usergroup on t3.usergroupid=Ptrx_UserGroup.usergroupid  where t3.usernames= t2.usernames for xml path('')), 1, 1, '') as usergroupnames from (select usergroupid as usergroupid , STUFF((select CONCAT (',' , name) from Ptrx_usergroupmembers t1 inner join aaalogin on aaalogin.user_id=t1.userid  where t.usergroupid= t1.usergroupid for xml path('')), 1, 1, '') as usernames from Ptrx_usergroupmembers t group by t.usergroupid )  t2 group by t2.usernames ) as t4 where t4.usergroupnames like '%,%' ORDER BY t4.usernames";

    /**
     * Users who are members of more than one user group, with the names of their groups.
     */
    public static String usersInMoreThanOneUserGrpPgsql="select aaalogin.name as \"User Name\",array_to_string(array_agg(ptrx_usergroup.groupname),' , ') as \"Group Names\" from ptrx_usergroupmembers inner join aaalogin on ptrx_usergroupmembers.userid=aaalogin.user_id inner join ptrx_usergroup on ptrx_usergroup.usergroupid=ptrx_usergroupmembers.usergroupid group by aaalogin.name having count(ptrx_usergroupmembers.usergroupid) %GREATERTHAN% 1 order by aaalogin.name";
    /**
     * SQL Server twin of usersInMoreThanOneUserGrpPgsql; STUFF(..., 1, 1, '') removes the leading
     * comma that FOR XML PATH('') leaves.
     */
    public static String usersInMoreThanOneUserGrpMssql="select aaalogin.name as \"User Name\",STUFF((select CONCAT (',' , ptrx_usergroup.groupname) from ptrx_usergroupmembers t1 inner join ptrx_usergroup on ptrx_usergroup.usergroupid=t1.usergroupid where t1.userid=aaalogin.user_id for xml path('')), 1, 1, '') as \"Group Names\" from ptrx_usergroupmembers inner join aaalogin on ptrx_usergroupmembers.userid=aaalogin.user_id group by aaalogin.name,aaalogin.user_id having count(ptrx_usergroupmembers.usergroupid) > 1 order by aaalogin.name";

    /**
     * Lists user addition and import audits between the %CURRENTDATE-5CONCAT% and
     * %CURRENTDATECONCAT% tokens. An audit matches the localized User_Added name, or User_Imported
     * followed, after any text, by one of three localized directory names; the % between the two
     * messages is a LIKE wildcard. The outer query groups by NAME, REASON, USERNAME and operation
     * and keeps the latest time. A user added twice with the same reason gives one row with the
     * later time; with two different reasons it gives two rows.
     */
    public static String usersAdded="select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where ( Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ImportUsersAction.User_Added",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.Active_Directory",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.LDAP",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.Azure_AD",null)+"') AND "+
    		"LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as "+
    		"Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    /**
     * Same shape as usersAdded, for audits named by the localized User_Deleted message within the
     * same token window. The audits are reduced to one row per NAME, REASON, USERNAME and
     * operation, carrying the latest LASTACCESSEDTIME.
     */
    public static String usersDeleted	= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Deleted",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    /**
     * Same shape as usersAdded, for the localized Password_Changed operation. NAME and USERNAME
     * come from the audit rows as stored, and repeated changes with the same reason collapse into
     * one row carrying the most recent time.
     */
    public static String usersPwdChanged= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    /**
     * Same shape as usersAdded, for the localized User_Authentication_Failed operation. Repeated
     * failures for one name, user and reason within the window show as one row with the time of
     * the last failure.
     */
    public static String usersAuthFailed= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\"  from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE As OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Authentication_Failed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
	
	/*Password Reports */
	public static String pwdsNotWithHistoryFour="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from Ptrx_PasswordRule inner join Ptrx_Resource on Ptrx_PasswordRule.PASSWDRULEID = Ptrx_Resource.PASSWDRULEID inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where  Ptrx_PasswordRule.OLDPASSWDNUM %LESSTHAN% 4 ) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
	/**
	 * PostgreSQL: lists accounts whose password row has ISALPHANUMERIC false, on resource types
	 * whose ISCERTIFICATE is false. The account reaches its password through PASSWDID and its type
	 * through Ptrx_ResourceSystemMembers. All of these are inner joins, so an account without any
	 * one of those links is left out. The derived table carries RID, which the outer SELECT does
	 * not return, and rows sort by resource name.
	 */
	public static String nonAlphaNumericPwdsPgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=false and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    /**
     * SQL Server form of nonAlphaNumericPwdsPgsql; the bit columns are compared with 0 instead of
     * false, giving ISALPHANUMERIC=0 and ISCERTIFICATE=0.
     */
    public static String nonAlphaNumericPwdsMssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=0 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    
	/**
	 * PostgreSQL: the counterpart of nonAlphaNumericPwdsPgsql within non-certificate resource
	 * types, keeping accounts whose ISALPHANUMERIC is true. An account whose flag is NULL passes
	 * neither test and appears in neither list.
	 */
	public static String alphaNumericPwdsPgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=true and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    /**
     * SQL Server form of alphaNumericPwdsPgsql, with ISALPHANUMERIC=1 and ISCERTIFICATE=0.
     */
    public static String alphaNumericPwdsMssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=1 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
	
    /**
     * PostgreSQL: lists accounts on non-certificate resource types whose stored PASSWDLENGTH is
     * below 7 through the %LESSTHAN% token; a length of 6 is listed and a length of 7 is not. The
     * joins and the dropped RID column match nonAlphaNumericPwdsPgsql.
     */
    public static String pwdsBelowLength7Pgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 7 and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    /**
     * SQL Server form of pwdsBelowLength7Pgsql; the only difference is that ISCERTIFICATE is
     * compared with 0.
     */
    public static String pwdsBelowLength7Mssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 7 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";

	//Inactive-user report
	public static String inactiveUsersFor5days="select t1.Username as \"User Name\",t1.FullName as \"Full Name\",t1.Role as \"Role\",t1.MailId as \"MailId\",t1.LandlineNo as \"LandLine no\",(CASE WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE (t1.LastLoginTime)::TEXT  END)  AS \"Last Login Time\" from"
			+ "(SELECT AAALOGIN.NAME AS Username, %FULLNAMECONCAT% AS FullName, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS Role, AAACONTACTINFO.EMAILID AS MailId, AAACONTACTINFO.LANDLINE AS LandlineNo, (CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null ELSE (TO_TIMESTAMP(MAX(opentime) / 1000) ) END) AS LastLoginTime FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1  where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% current_date-5 ORDER BY t1.Username";
	/**
	 * SQL Server twin of inactiveUsersFor5days, written as LIST_OF_INACTIVE_USERS_LAST90DAYS_MSSQL
	 * with a five-day window.
	 */
	public static String inactiveUsersFor5daysMssql="select t1.Username as \"User Name\",t1.FullName as \"Full Name\",t1.Role as \"Role\",t1.MailId as \"MailId\",t1.LandlineNo as \"LandLine no\",(CASE WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE CAST((t1.LastLoginTime) AS VARCHAR(MAX)) END) AS \"Last Login Time\" from"
			+ "(SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT% AS \"FullName\", PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\", AAACONTACTINFO.EMAILID AS \"MailId\", AAACONTACTINFO.LANDLINE AS \"LandlineNo\", (CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null ELSE (DATEADD(SECOND, MAX(AaaAccSession.opentime) / 1000, '1970-01-01') ) END) AS \"LastLoginTime\" FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1  where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% %CURRENTDATE-5CONCAT% ORDER BY t1.Username";

	/**
	 * Users whose Ptrx_UserStatus is DISABLED, whoever disabled them. "Locked By" is NULL when the
	 * product itself did it (UPDATEDUSER -1: inactivity locking or directory sync).
	 */
	public static String loInactiveUsers="Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED') as Ptrx_LockedTable order by username";
	/**
	 * Users disabled within the last five days (Ptrx_UserStatus.UPDATEDTIME in the window).
	 */
	public static String loDisabledUsersInPast5Days="select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and Ptrx_UserStatus.UPDATEDTIME between %CURRENTDATE-5CONCAT% and %CURRENTDATECONCAT% order by AaaLogin.NAME";
	/**
	 * Same as loInactiveUsers, for users an administrator disabled (UPDATEDUSER is a user, not -1).
	 */
	public static String loUsersDeactivatedByAdmin="Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and Ptrx_UserStatus.UPDATEDUSER != -1) as Ptrx_LockedTable order by username";
	
	/**
	 * Lists imported users whose LASTSYNCTIME lies outside the span between the
	 * %CURRENTDATE-30CONCAT% and %CURRENTDATECONCAT% tokens, or is NULL. The explicit IS NULL test
	 * is needed because NOT BETWEEN on a NULL is unknown and would drop users that were never
	 * synced. The CASE maps IMPORTTYPEID 1, 2 and 3 to fixed source labels; it has no ELSE, so any
	 * other value yields NULL.
	 */
	public static String nonSyncUsers="SELECT AaaLogin.NAME as \"User Name\", (CASE Ptrx_ImportedUsersMapping.IMPORTTYPEID WHEN 1 THEN 'Active Directory' WHEN 2 THEN 'LDAP' WHEN 3 THEN 'Microsoft Entra ID' END ) as \"Sync Type\",Ptrx_ImportedUsersMapping.LASTSYNCTIME as \"Last Sync Time\" FROM Ptrx_ImportedUsersMapping "
			+ "INNER JOIN AaaLogin ON Ptrx_ImportedUsersMapping.USERID=AaaLogin.USER_ID "
			+ "WHERE ( Ptrx_ImportedUsersMapping.LASTSYNCTIME NOT between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% or Ptrx_ImportedUsersMapping.LASTSYNCTIME is null) ORDER BY AaaLogin.NAME Asc";

	/**
	 * Local users (Ptrx_UserDetails.ISIMPORTEDUSER 0) that are not super administrators.
	 */
	public static String localNonSuperUsers="select AaaLogin.NAME as \"User Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\" from AaaLogin inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaLogin.USER_ID where Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.ISIMPORTEDUSER=0 and AaaLogin.USER_ID not in (select PTRX_SUPERADMIN.USERID from PTRX_SUPERADMIN where PTRX_SUPERADMIN.ISSUPERADMIN=%BOOLEAN_TRUE%) order by AaaLogin.NAME";

	/**
	 * Users who have set no pass phrase for their personal passwords (no Ptrx_PersonalSettings
	 * row).
	 */
	public static String nonPassPharseUsers="select AaaLogin.NAME as \"User Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\" from AaaLogin inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE where Ptrx_LanguageMapping.LANGUAGEID=1 and AaaLogin.USER_ID not in (select Ptrx_PersonalSettings.USERID from Ptrx_PersonalSettings) order by AaaLogin.NAME";

	/**
	 * Applies the same rule as usersMobAccessEnabled to browser-extension access. A user is listed
	 * unless a Ptrx_UsersAddonAccessDetails row for that user has ENABLED=false, so a user with no
	 * row counts as enabled. The access column is the fixed text 'Enabled', and results sort by
	 * login name.
	 */
	public static String usersAddOnAccessEnabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Browser Extension Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
			 "inner join AaaLogin "+ //NO I18N
			 "on AaaUser.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join  AaaAccount "+ //NO I18N
			 "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+ //NO I18N
			 "inner join AaaAuthorizedRole "+ //NO I18N
			 "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+ //NO I18N
			 "inner join AaaRole "+ //NO I18N
			 "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+ //NO I18N
			 "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+ //NO I18N
			 "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+ //NO I18N
			 "where AaaUser.USER_ID not in (select Ptrx_UsersAddonAccessDetails.USER_ID from Ptrx_UsersAddonAccessDetails  where Ptrx_UsersAddonAccessDetails.ENABLED=false ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
	
	/**
	 * SQL Server form of usersAddOnAccessEnabled, writing false as 0; the LANGUAGEID=1 test simply
	 * moves ahead of the NOT IN.
	 */
	public static String usersAddOnAccessEnabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Browser Extension Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
			 "inner join AaaLogin "+ //NO I18N
			 "on AaaUser.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join  AaaAccount "+ //NO I18N
			 "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+ //NO I18N
			 "inner join AaaAuthorizedRole "+ //NO I18N
			 "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+ //NO I18N
			 "inner join AaaRole "+ //NO I18N
			 "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+ //NO I18N
			 "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+ //NO I18N
			 "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+ //NO I18N
			 "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select Ptrx_UsersAddonAccessDetails.USER_ID from Ptrx_UsersAddonAccessDetails  where Ptrx_UsersAddonAccessDetails.ENABLED=0) ORDER BY AaaLogin.NAME ";

    /**
     * Lists users with a Ptrx_UsersAddonAccessDetails row whose ENABLED is false. The inner join
     * to that table leaves out users with no row, who show in usersAddOnAccessEnabled instead. The
     * extension access column is the fixed text 'Disabled'.
     */
    public static String usersAddOnAccessDisabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Browser Extension Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
    	     "inner join Ptrx_UsersAddonAccessDetails "+//NO I18N
    	     "on AaaUser.USER_ID=Ptrx_UsersAddonAccessDetails.USER_ID "+//NO I18N
    	     "inner join AaaLogin "+//NO I18N
    	     "on AaaUser.USER_ID=AaaLogin.USER_ID "+//NO I18N
    	     "inner join  AaaAccount "+//NO I18N
    	     "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+//NO I18N
    	     "inner join AaaAuthorizedRole "+//NO I18N
    	     "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+//NO I18N
    	     "inner join AaaRole "+//NO I18N
    	     "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+//NO I18N
    	     "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+//NO I18N
    	     "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+//NO I18N
    	     "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+//NO I18N
    	     "where  Ptrx_LanguageMapping.LANGUAGEID=1  AND Ptrx_UsersAddonAccessDetails.ENABLED=false ORDER BY AaaLogin.NAME";

    /**
     * SQL Server form of usersAddOnAccessDisabled, with ENABLED=0.
     */
    public static String usersAddOnAccessDisabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Browser Extension Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
   	     "inner join Ptrx_UsersAddonAccessDetails "+//NO I18N
   	     "on AaaUser.USER_ID=Ptrx_UsersAddonAccessDetails.USER_ID "+//NO I18N
   	     "inner join AaaLogin "+//NO I18N
   	     "on AaaUser.USER_ID=AaaLogin.USER_ID "+//NO I18N
   	     "inner join  AaaAccount "+//NO I18N
   	     "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+//NO I18N
   	     "inner join AaaAuthorizedRole "+//NO I18N
   	     "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+//NO I18N
   	     "inner join AaaRole "+//NO I18N
   	     "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+//NO I18N
   	     "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+//NO I18N
   	     "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+//NO I18N
   	     "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+//NO I18N
   	     "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UsersAddonAccessDetails.ENABLED=0 ORDER BY AaaLogin.NAME";
    
    /**
     * Returns one row per resource and type membership, with description, location, department,
     * address, URL and type. A bare JOIN means INNER JOIN, so resources with no type membership
     * are not listed, and a resource in two types is listed twice.
     */
    public static String resourcesWithTypes = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Resource.RESOURCEDESC as \"Descrption\", Ptrx_Resource.LOCATION as \"Location\", Ptrx_Resource.DEPARTMENT as \"Department\", Ptrx_Resource.IPADDRESS as \"IP Address/DNS Name\", Ptrx_Resource.RESOURCEURL as \"URL\", Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" FROM Ptrx_Resource JOIN Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID ORDER BY Ptrx_Resource.RESOURCENAME";
    
    /**
     * Returns one row per account, with its password notes (Ptrx_Password.DESCRIPTION), resource
     * type, location and owner login name. Every join is inner. An account whose resource has no
     * Ptrx_Owner row is left out, and a resource with two owners repeats each of its accounts once
     * per owner.
     */
    public static String resourceWithAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_PASSWORD.DESCRIPTION as \"Notes\", "+
    		 "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\", "+
    		 "AaaLogin.NAME as \"Owner\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID "+
    		 "inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "+//NO I18N
    		 "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "+//No I18N
    		 "inner join Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID  "+//No I18N 
    		 "inner join aaauser on Ptrx_Owner.USERID=aaauser.USER_ID inner join AaaLogin on AaaLogin.user_id = aaauser.USER_ID ORDER BY Ptrx_Resource.RESOURCENAME";
    
    /**
     * Lists accounts whose resource belongs to no resource group other than the one named exactly
     * 'Default Group'. The subquery collects the resources that are in any other group, and NOT IN
     * removes them. A resource that is only in the default group, or in no group, keeps all its
     * accounts in the list.
     */
    public static String passwordsWithoutGroups = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID where Ptrx_Resource.RESOURCEID NOT IN (select Ptrx_Resource.RESOURCEID from Ptrx_Resource inner join Ptrx_ResourceGroupMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceGroupMembers.RESOURCEID inner join Ptrx_ResourceGroup on Ptrx_ResourceGroupMembers.GROUPID = Ptrx_ResourceGroup.GROUPID where Ptrx_ResourceGroup.GROUPNAME != 'Default Group') order by Ptrx_Resource.RESOURCENAME";
    
    /**
     * Lists elevation accounts together with the apps allowed on their resource. Each branch joins
     * PAM_RESELEVATIONACCOUNTS to the resource, the account and, through PAM_RESOURCEAPPMAPPING,
     * the app list, giving one row per account and app. The first branch keeps ACCOUNTTYPE
     * 'DOMAIN' and labels it 'Domain Account'; the second keeps 'LOCAL' and labels it 'Local
     * Account'. Other ACCOUNTTYPE values fall in neither branch, and UNION drops duplicate rows.
     * TARGETRES and Resourcename both take RESOURCENAME, so those two columns always match.
     */
    public static String sspeConfiguration="SELECT t1.TARGETRES AS \"Target Resource\", t1.ALLOWEDFILES AS \"Allowed Apps Files\", t1.RESOURCENAME AS \"Resource\""
                                        +",t1.ACCOUNTNAME AS \"Account\",t1.ACCOUNTTYPE as \"Account Type\", t1.LASTPING AS \"Last Elevation Time\" "
                                        +"FROM"
                                            +"((SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES,PAM_SSPEAPPLIST.APPNAME as ALLOWEDFILES,PTRX_RESOURCE.RESOURCENAME as Resourcename, PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME, 'Domain Account' AS ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'DOMAIN')"
                                            +" UNION "
                                            +"(SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES, PAM_SSPEAPPLIST.APPNAME AS ALLOWEDFILES, PTRX_RESOURCE.RESOURCENAME AS Resourcename,PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME,'Local Account' as ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'LOCAL' "
                                            +"))"
                                        +" as t1 order by t1.TARGETRES";


    /**
     * SQL Server copy of sspeConfiguration; the text is identical, with the same UNION of DOMAIN
     * and LOCAL branches and the same outer column names.
     */
    public static String sspeConfigurationMssql="SELECT t1.TARGETRES AS \"Target Resource\", t1.ALLOWEDFILES AS \"Allowed Apps Files\", t1.RESOURCENAME AS \"Resource\""
    +",t1.ACCOUNTNAME AS \"Account\",t1.ACCOUNTTYPE as \"Account Type\", t1.LASTPING AS \"Last Elevation Time\" "
    +"FROM"
        +"((SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES,PAM_SSPEAPPLIST.APPNAME as ALLOWEDFILES,PTRX_RESOURCE.RESOURCENAME as Resourcename, PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME, 'Domain Account' AS ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'DOMAIN')"
        +" UNION "
        +"(SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES, PAM_SSPEAPPLIST.APPNAME AS ALLOWEDFILES, PTRX_RESOURCE.RESOURCENAME AS Resourcename,PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME,'Local Account' as ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'LOCAL' "
        +"))"
    +" as t1 order by t1.TARGETRES";
    
   /**
    * PostgreSQL: lists users whose role has PTRX_ROLE.ROLETYPE 0, with translated role
    * (LANGUAGEID=1), e-mail and landline. Full Name is CONCAT of MIDDLE_NAME, a space and
    * LAST_NAME, where the CASE turns a NULL last name into ''. CONCAT also skips a NULL middle
    * name, so MIDDLE_NAME 'X' with no last name gives 'X ', and the reverse gives ' Y'. Users
    * without contact rows are dropped by the inner joins.
    */
   public static String allAdminUsers = "SELECT AAALOGIN.NAME AS \"Username\", CONCAT ( AAAUSER.MIDDLE_NAME, ' ', (CASE WHEN AAAUSER.LAST_NAME IS NULL THEN '' ELSE  AAAUSER.LAST_NAME END) )  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"EMail\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN"
                                    + " AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
                                    + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME";
   
   /**
    * SQL Server form of allAdminUsers. SQL Server's CONCAT already treats NULL as an empty string,
    * so no CASE is needed: MIDDLE_NAME 'X' with a NULL LAST_NAME gives 'X '.
    */
   public static String allAdminUsersMssql = "SELECT AAALOGIN.NAME AS \"Username\", CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME)  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"EMail\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN"
                                    + " AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
                                    + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME";

    /**
     * PostgreSQL: returns one row per user with a Ptrx_PersonalSettings row, naming the storage
     * type used for personal passwords. STORAGETYPE 'OwnKey' and 'OwnKeyStore' map to their two
     * localized labels, and anything else, NULL included, maps to the localized product-key label.
     * The three labels are spliced between quotes when the class is initialized. Full Name uses
     * the same CONCAT and CASE as allAdminUsers, and there is no ORDER BY.
     */
    public static String personalPassEncType = "SELECT AAALOGIN.NAME AS "
    		+ "\"Username\", CONCAT ( AaaUser.MIDDLE_NAME, ' ', "
    		+ "(CASE WHEN AaaUser.LAST_NAME is null THEN '' ELSE  AaaUser.LAST_NAME END) )  AS "
    		+ "\"Full Name\", CASE "
    		+ "WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKey' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_without_storage",null)+"' WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKeyStore' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_storage",null)+"' ELSE "
    		+ "'"+ CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Uses_product_key",null)+"' END AS "
    		+ "\"Encryption Type\" FROM "
    		+ "PTRX_PERSONALSETTINGS INNER JOIN AAAUSER ON PTRX_PERSONALSETTINGS.USERID = AAAUSER.USER_ID INNER JOIN "
    		+ "AAALOGIN ON AAAUSER.USER_ID = AAALOGIN.USER_ID";
    /**
     * SQL Server form of personalPassEncType: CONCAT without the CASE, since NULL parts already
     * become empty strings, plus an ORDER BY on login name.
     */
    public static String personalPassEncTypeMssql = "SELECT AAALOGIN.NAME AS "
    		+ "\"Username\", CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME)  AS "
    		+ "\"Full Name\", CASE "
    		+ "WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKey' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_without_storage",null)+"' WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKeyStore' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_storage",null)+"' ELSE "
    		+ "'"+ CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Uses_product_key",null)+"' END AS "
    		+ "\"Encryption Type\" FROM "
    		+ "PTRX_PERSONALSETTINGS INNER JOIN AAAUSER ON PTRX_PERSONALSETTINGS.USERID = AAAUSER.USER_ID INNER JOIN "
    		+ "AAALOGIN ON AAAUSER.USER_ID = AAALOGIN.USER_ID order by AAALOGIN.NAME";
    
    /**
     * Returns one row per membership of a resource in any group whose name is not exactly 'Default
     * Group', ordered by group name. The inner joins mean an empty group yields no row, and a
     * resource in three groups appears three times.
     */
    public static String staticResourceGroupMembers = "select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\", Ptrx_Resource.RESOURCENAME as \"Resource\" from "
    		+ "Ptrx_Resource inner join Ptrx_ResourceGroupMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceGroupMembers.RESOURCEID inner join Ptrx_ResourceGroup "
    		+ "on Ptrx_ResourceGroupMembers.GROUPID = Ptrx_ResourceGroup.GROUPID where Ptrx_ResourceGroup.GROUPNAME != 'Default Group' order by Ptrx_ResourceGroup.GROUPNAME";
    /**
     * Returns one row per user group membership, with login name, full name from the
     * %FULLNAMECONCAT% token, e-mail and group name. A user in two groups appears twice, and users
     * without a contact row are dropped by the inner joins. Rows sort by login name only.
     */
    public static String userGroupMembers = "select AaaLogin.NAME as \"Username\", %FULLNAMECONCAT% as "
    		+ "\"Full Name\",AAACONTACTINFO.EMAILID AS \"EMail\", Ptrx_UserGroup.GROUPNAME as \"Group Name\" from AaaLogin inner join AaaUser on "
    		+ "AaaLogin.USER_ID=AaaUser.USER_ID inner join Ptrx_UserGroupMembers on AaaLogin.USER_ID = Ptrx_UserGroupMembers.USERID inner join Ptrx_UserGroup on "
    		+ "Ptrx_UserGroupMembers.USERGROUPID = Ptrx_UserGroup.USERGROUPID INNER JOIN AaaUserContactInfo on "
    		+ "AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID order by AaaLogin.NAME";
    /**
     * PostgreSQL: returns one row per installed agent with a computed status. Elapsed time is
     * EXTRACT(EPOCH FROM NOW()) * 1000 minus LASTUPDATETIME, in milliseconds, which treats
     * SCHEDULETIME as seconds. Above 1800, the agent is Active when elapsed time is under twice
     * SCHEDULETIME: 3600 with a ping 90 minutes ago gives 5,400,000 < 7,200,000, so Active. At
     * 1800 or less the limit is 30 minutes, so 600 with a ping 40 minutes ago is Inactive. A NULL
     * schedule or ping time ends as Inactive. The LEFT JOIN keeps agents without a resource, with
     * Resource Name NULL.
     */
    public static String getAllInstalledAgentsPgsql = "SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\" ," +
    		"Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\",Ptrx_AgentInfo.USER_NAME AS \"Installed By\"," +
    		"Ptrx_AgentInfo.ostype  AS \"OS Type\",case when ptrx_agentinfo.is_disassociated = %BOOLEAN_TRUE% then  "
    		+ "'Disassociated'  else 'Associated' end as \"Info\" , "
    		+ "case when ptrx_agentinfo.agent_type=2 then  'Windows Agent' when ptrx_agentinfo.agent_type=3 then  'Linux' else 'C/C++ Agent' end "
    		+ "as \"Agent Type\" ,CASE WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 THEN CASE "
			+ "WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN%" 
			+ " Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'Active' ELSE 'Inactive' end "
			+ "WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHANEQUAL% 1800 "
			+ "then CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "30*60*1000 THEN 'Active' ELSE 'Inactive' END ELSE 'Inactive' END AS \"Status\" FROM "
			+ "Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON "
			+ "Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentAuthTokenMapping ON "
			+ "Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentPingStatus ON "
			+ "Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_ResourceAgentPort ON "
			+ "Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID";
    /**
     * SQL Server form of getAllInstalledAgentsPgsql. The current time in milliseconds is
     * DATEDIFF_BIG(MILLISECOND) from 1970-01-01 to SYSUTCDATETIME(), a UTC clock like the
     * PostgreSQL epoch, and the Active thresholds are the same. The agent_type labels for codes 2
     * and 3 differ from the PostgreSQL text. Aliases use single quotes, and the status column is
     * named STATUS. Unlike the PostgreSQL form, rows sort by resource name.
     */
    public static String getAllInstalledAgentsMssql = "select Ptrx_Resource.RESOURCENAME as 'Resource Name' ," +
    		"Ptrx_AgentInfo.IPADDRESS AS 'DNS Name / IP Address', " +
    		"Ptrx_AgentInfo.USER_NAME AS 'Installed By',Ptrx_AgentInfo.ostype  AS 'OS Type',"
    		+ "case when ptrx_agentinfo.is_disassociated=1 then  'Disassociated'  else 'Associated' end as 'Info' , "
    		+ "case when ptrx_agentinfo.agent_type=2 then  'C# Agent' when ptrx_agentinfo.agent_type=3 then  'Go Agent' else 'C/Cpp Agent' end as 'Agent Type'," +
    				"CASE    WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 "
			+ "THEN CASE WHEN (DATEDIFF_BIG(MILLISECOND,'1970-01-01 00:00:00.000',SYSUTCDATETIME())-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'Active' ELSE 'Inactive' END WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHANEQUAL% 1800 THEN "
			+ "CASE WHEN (DATEDIFF_BIG(MILLISECOND,'1970-01-01 00:00:00.000',SYSUTCDATETIME())-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "30*60*1000 THEN 'Active' ELSE 'Inactive' END ELSE 'Inactive' END AS STATUS FROM " 
			+ "Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID" 
			+ "  INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID" 
			+ "  INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN " 
			+ "Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  LEFT JOIN Ptrx_Resource ON " 
			+ "Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID order by Ptrx_Resource.RESOURCENAME";

    
     /**
      * PostgreSQL: returns one row per listener and per resource of a type the listener is
      * attached to through Ptrx_ResTypeListener. The subquery takes the owner's login name.
      * Outside it, Aaalogin refers to the second AaaLogin, joined on approvedby, so Approved By is
      * the approver, or 'N/A' when that name equals the owner's. That join is inner, so a listener
      * with no approver row is not listed. listenermode 1 to 6 get labels and any other value
      * gives 'Agentless'; LISTENEREXECUTIONORDER 1 gives 'Pre reset' and anything else 'Post
      * Reset'.
      */
     public static String allListenerDetails = "select subquery.resourcename as \"Resource Name\",subquery.operatingsystem as "
    		+ "\"Resource Type\",subquery.listenername as \"Listener Name\",subquery.name as \"Owner\",subquery.status as "
    		+ "\"Status\",subquery.mode as \"Execution Mode\",subquery.executionorder as \"Execution Order\",case when "
    		+ "Aaalogin.name=subquery.name then 'N/A' else Aaalogin.name end as \"Approved By\",subquery.last_updated_time as "
    		+ "\"Last Modified Time\"  from (select ptrx_resource.resourcename,Ptrx_ResourceSystem.operatingsystem ," 
    		+ "Ptrx_ListenerDetails.listenername,AaaLogin.name,case when ptrx_listenerdetails.ISAPPROVED = %BOOLEAN_TRUE% then" 
    		+ " 'Approved' else 'Not Approved' end as status ,Ptrx_ListenerDetails.approvedby,"
    		+ "case when ptrx_listenerdetails.listenermode=1 then 'Agentless'  "
    		+ "when ptrx_listenerdetails.listenermode=2 then 'Agent' when ptrx_listenerdetails.listenermode=3 then 'Agentless / Agent' "
    		+ "when ptrx_listenerdetails.listenermode=4 then 'Application gateway' "
    		+ "when ptrx_listenerdetails.listenermode=5 then 'Agentless / Application gateway' "
    		+ "when ptrx_listenerdetails.listenermode=6 then 'Agentless / Agent / Application gateway' "
    		+ "else 'Agentless' end as mode,case when ptrx_listenerdetails.LISTENEREXECUTIONORDER=1 then 'Pre reset'  " 
    		+ "when ptrx_listenerdetails.LISTENEREXECUTIONORDER=2 then 'Post Reset' else 'Post Reset' end as executionorder,"
    		+ "case when Ptrx_ListenerDetails.last_updated_time is NULL then '-' else "
    		+ "CAST(Ptrx_ListenerDetails.last_updated_time AS text) end as last_updated_time  from Ptrx_ListenerDetails inner join " 
    		+ " Ptrx_ResTypeListener on Ptrx_ResTypeListener.listenerid =Ptrx_ListenerDetails.listenerid inner join "
    		+ "PTRX_RESOURCESYSTEMMEMBERS on Ptrx_ResTypeListener.osid=PTRX_RESOURCESYSTEMMEMBERS.osid inner join ptrx_resource "
    		+ "on ptrx_resource.resourceid = PTRX_RESOURCESYSTEMMEMBERS.resourceid inner join Ptrx_ResourceSystem on "
    		+ "Ptrx_ResourceSystem.osid =PTRX_RESOURCESYSTEMMEMBERS.osid inner join AaaLogin on "
    		+ "AaaLogin.user_id =Ptrx_ListenerDetails.owner) as subquery inner  join aaauser on aaauser.user_id=subquery.approvedby "
    		+ "inner join   AaaLogin on AaaLogin.user_id=aaauser.user_id";
     
     /**
      * SQL Server form of allListenerDetails. ISAPPROVED is compared with 1, and CONVERT style 120
      * prints last_updated_time as yyyy-mm-dd hh:mi:ss, or '-' when it is NULL. The CASE branches,
      * the approver join and the 'N/A' rule are the same as in the PostgreSQL text, and rows sort
      * by resource name.
      */
     public static String allListenerDetailsMssql = "select subquery.resourcename as \"Resource Name\",subquery.operatingsystem as \"Resource Type\"," +
     		"subquery.listenername as \"Listener Name\",subquery.name as \"Owner\",subquery.status as \"Status\"," +
     		"subquery.mode as \"Execution Mode\",subquery.executionorder as \"Execution Order\"," +
     		"case when Aaalogin.name=subquery.name then 'N/A' else Aaalogin.name end as \"Approved By\"," +
     		"subquery.last_updated_time as \"Last Modified Time\"  from (select ptrx_resource.resourcename," +
     		"Ptrx_ResourceSystem.operatingsystem ,Ptrx_ListenerDetails.listenername,AaaLogin.name," +
     		"case when ptrx_listenerdetails.ISAPPROVED=1 then 'Approved' else 'Not Approved' end as status ," +
     		"Ptrx_ListenerDetails.approvedby,case when ptrx_listenerdetails.listenermode=1 then 'Agentless' " +
     		" when ptrx_listenerdetails.listenermode=2 then 'Agent' when ptrx_listenerdetails.listenermode=3 then 'Agentless / Agent' " +
     		"when ptrx_listenerdetails.listenermode=4 then 'Application gateway' " +
     		"when ptrx_listenerdetails.listenermode=5 then 'Agentless / Application gateway' " +
     		"when ptrx_listenerdetails.listenermode=6 then 'Agentless / Agent / Application gateway' " +
     		"else 'Agentless' end as mode,case when ptrx_listenerdetails.LISTENEREXECUTIONORDER=1 then 'Pre reset'" +
     		"  when ptrx_listenerdetails.LISTENEREXECUTIONORDER=2 then 'Post Reset' else 'Post Reset' end as " +
     		"executionorder,case when Ptrx_ListenerDetails.last_updated_time is NULL then '-' else CONVERT(VARCHAR(50), Ptrx_ListenerDetails.last_updated_time, 120) end as " +
     		"last_updated_time from Ptrx_ListenerDetails inner join  Ptrx_ResTypeListener on Ptrx_ResTypeListener.listenerid =" +
     		"Ptrx_ListenerDetails.listenerid inner join " +
     		"PTRX_RESOURCESYSTEMMEMBERS on Ptrx_ResTypeListener.osid=PTRX_RESOURCESYSTEMMEMBERS.osid " +
     		"inner join ptrx_resource on ptrx_resource.resourceid = PTRX_RESOURCESYSTEMMEMBERS.resourceid " +
     		"inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.osid =PTRX_RESOURCESYSTEMMEMBERS.osid " +
     		"inner join AaaLogin on AaaLogin.user_id =Ptrx_ListenerDetails.owner) as subquery inner  " +
     		"join aaauser on aaauser.user_id=subquery.approvedby inner join   AaaLogin on " +
     		"AaaLogin.user_id=aaauser.user_id order by subquery.resourcename";
     
	/**
	 * Pairs two resource-and-account couples for each kube secret mapping. KUBEBASE joins
	 * pam_kube_secrets_mapping to its secret and secret-key rows and resolves kube_res_resource_id
	 * and kube_res_account_id to names (KRES, KACC), together with the secret key name. The outer
	 * joins resolve the mapping's resource_id and account_id to a second resource and account,
	 * whose names fill the first two columns. Any absent resource, account, secret or key row
	 * drops the mapping through the inner joins.
	 */
	public final static String K8S_MAPPING = "select resourcename as \"Resource Name\",loginname as \"Account Name\","
			+ "KUBEBASE.KRES as \"Kubernetes Resource Name\", KUBEBASE.KACC as \"Kubernetes Account Name\",KUBEBASE.secret_key_name as "
			+ "\"Mapped Kubernetes Secret Key\" from ( select resourcename as KRES,loginname as KACC,secret_name, secret_key_name, "
			+ "pam_kube_secrets_mapping.resource_id, pam_kube_secrets_mapping.account_id from pam_kube_secrets_mapping inner join "
			+ "pam_kube_secrets on pam_kube_secrets.secret_id=pam_kube_secrets_mapping.secret_id inner join pam_kube_secret_keys on "
			+ "pam_kube_secret_keys.secret_keys_id=pam_kube_secrets_mapping.secret_keys_id inner join ptrx_resource on "
			+ "ptrx_resource.resourceid=pam_kube_secrets_mapping.kube_res_resource_id inner join ptrx_account on "
			+ "ptrx_account.accountid=pam_kube_secrets_mapping.kube_res_account_id) as KUBEBASE inner join ptrx_resource on "
			+ "ptrx_resource.resourceid=KUBEBASE.resource_id inner join ptrx_account on ptrx_account.accountid=KUBEBASE.account_id "
			+ "order by ptrx_resource.resourcename";
	
	/**
	 * Finds the latest login per user and login type. Audits whose operation type contains 'logged
	 * in' are joined to AaaLogin by the stored username text, then to the contact,
	 * Ptrx_userdetails and role rows. Grouping by username, operation type, contact, department,
	 * location, role name and name parts makes MAX(lastaccessedtime) the latest login for each
	 * combination. So a user with two login types, or two roles, gets one row for each. The role
	 * shown is the raw aaarole.name, not a translation.
	 */
	public static String userwithreclogin = "select ptrx_useraudit.username as \"User Name\" ," + 
			"%FULLNAMECONCAT% as \"Full Name\",max(ptrx_useraudit.lastaccessedtime) as"
			+ " \"Login Time\" ,ptrx_auditconfiguration.operation_type as \"Login Type\", aaacontactinfo.emailid as"
			+ " \"MailId\" ,ptrx_userdetails.dept as \"Department\",ptrx_userdetails.location as \"Location\","
			+ " aaarole.name as \"Role\" from ptrx_useraudit inner join ptrx_auditconfiguration on "
			+ "ptrx_useraudit.operationtype  = ptrx_auditconfiguration.conf_id inner join aaalogin on "
			+ "ptrx_useraudit.username = aaalogin.name inner join aaauser on aaalogin.user_id = aaauser.user_id"
			+ " inner join AaaUserContactInfo on aaalogin.user_id  = AaaUserContactInfo.user_id"
			+ " inner join aaacontactinfo on AaaUserContactInfo.contactinfo_id = aaacontactinfo.contactinfo_id"
			+ " inner join ptrx_userdetails on ptrx_userdetails.userid = aaalogin.user_id inner join AaaAuthorizedRole"
			+ " on AaaAuthorizedRole.account_id = aaalogin.login_id inner join aaarole on aaarole.role_id ="
			+ " AaaAuthorizedRole.role_id where ptrx_auditconfiguration.operation_type like '%logged in%'"
			+ " group by ptrx_useraudit.username,ptrx_auditconfiguration.operation_type ,aaacontactinfo.emailid,"
			+ "ptrx_userdetails.dept,ptrx_userdetails.location,aaarole.name,aaauser.middle_name,aaauser.last_name"
			+ " order by ptrx_useraudit.username";
	
	/**
	 * Finds the latest password change per account login name, resource and resource group. Audits
	 * whose operation type contains 'password changed' are joined through the account and resource
	 * to every group that holds the resource, except groups whose name contains 'Default Group'
	 * anywhere. MAX(lastaccessedtime) then gives one row per group, resource, login name and
	 * operation type. A resource in two groups shows its change date twice, once under each group.
	 * Rows sort by group name.
	 */
	public static String resgrprecpasschange = "select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resource.resourcename"
			+ " as \"Resource Name\", ptrx_account.loginname as \"Account Name\", max(ptrx_useraudit.lastaccessedtime) as "
			+ "\"Time Stamp\" , ptrx_auditconfiguration.operation_type as \"Operation Type\" from ptrx_auditconfiguration inner "
			+ "join ptrx_useraudit on ptrx_useraudit.operationtype = ptrx_auditconfiguration.conf_id inner join ptrx_account "
			+ "on ptrx_useraudit.accountid = ptrx_account.accountid inner join ptrx_resource on ptrx_resource.resourceid = "
			+ "ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resourcegroupmembers.resourceid = "
			+ "ptrx_resource.resourceid inner join ptrx_resourcegroup on ptrx_resourcegroupmembers.groupid = ptrx_resourcegroup.groupid "
			+ "where ptrx_auditconfiguration.operation_type like '%password changed%' and ptrx_resourcegroup.groupname not like "
			+ "'%Default Group%' group by ptrx_account.loginname, ptrx_auditconfiguration.operation_type,ptrx_resourcegroup.groupname,"
			+ "ptrx_resource.resourcename order by ptrx_resourcegroup.groupname";
	
	/**
	 * Lists users to whom nothing is shared. The sharedusers set is the union of users shared
	 * resources, accounts or resource groups directly, plus members of user groups shared in any
	 * of those three ways; the inner UNION removes repeated group ids. NOT IN removes those users
	 * from t, which takes login and role names through AaaAuthorizedRole. UNION ALL keeps
	 * duplicates, which do not change a NOT IN test. The final inner joins drop users without
	 * AaaUser, contact or Ptrx_userdetails rows, and there is no ORDER BY.
	 */
	public static String userwithnoshare = "select  t.name as \"User Name\",%FULLNAMECONCAT% as"
			+ " \"Full Name\"  , aaacontactinfo.emailid as \"MailId\" ,ptrx_userdetails.dept as \"Department\" ,"
			+ "ptrx_userdetails.location as \"Location\", t.rolename as \"Role\" from ( select aaalogin.name , "
			+ "aaarole.name as rolename , aaalogin.user_id  from aaalogin inner join AaaAuthorizedRole on "
			+ "AaaAuthorizedRole.account_id = aaalogin.login_id inner join aaarole on aaarole.role_id "
			+ "= AaaAuthorizedRole.role_id where user_id not in ( select shareduserid from ( select ptrx_resourceuser.shareduserid "
			+ "from ptrx_resourceuser union all select ptrx_accountuser.shareduserid from ptrx_accountuser union all "
			+ "select ptrx_resgrpuser.shareduserid from ptrx_resgrpuser union all select ptrx_usergroupmembers.userid "
			+ " from ( select ptrx_resusergroup.usergroupid from ptrx_resusergroup union select "
			+ "ptrx_accountusergroup.usergroupid from ptrx_accountusergroup union select ptrx_resgrpusergroup.usergroupid "
			+ " from ptrx_resgrpusergroup) as foo inner join ptrx_usergroupmembers on ptrx_usergroupmembers.usergroupid "
			+ " = foo.usergroupid) as sharedusers)) as t inner join aaauser on t.user_id = aaauser.user_id inner join "
			+ "AaaUserContactInfo on t.user_id  = AaaUserContactInfo.user_id inner join aaacontactinfo on "
			+ "AaaUserContactInfo.contactinfo_id = aaacontactinfo.contactinfo_id inner join ptrx_userdetails on "
			+ "ptrx_userdetails.userid = t.user_id";
	
	/**
	 * Returns one row per account shared with a user group: the group name, the account login
	 * name, its resource, and the ptrx_accountusergroup access type. All joins are inner, and rows
	 * sort by group name only, so the accounts within one group come in no set order.
	 */
	public static String userGrpWithaccshare = "select ptrx_usergroup.groupname as \"User Group Name\" ,"
			+ "ptrx_account.loginname as \"Account Name\" , ptrx_resource.resourcename as \"Resource Name\" , "
			+ "ptrx_accountusergroup.accesstype \"Access Type\" from ptrx_account inner join ptrx_accountusergroup "
			+ "on ptrx_account.accountid = ptrx_accountusergroup.accountid inner join ptrx_usergroup on "
			+ "ptrx_usergroup.usergroupid = ptrx_accountusergroup.usergroupid inner join ptrx_resource on "
			+ "ptrx_resource.resourceid = ptrx_account.resourceid order by ptrx_usergroup.groupname";
	
	/**
	 * Returns one row per resource shared with a user group, with both descriptions and the access
	 * type from ptrx_resusergroup. A resource shared with three groups appears three times, and
	 * rows sort by user group name.
	 */
	public static String userGrpWithresourceshare = "select ptrx_usergroup.groupname as \"User Group Name\" ,"
			+ "ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.resourcedesc as \"Resource Description\" ,"
			+ " ptrx_usergroup.groupdesc as \"User Group Description\" , ptrx_resusergroup.accesstype as \"Access Type\""
			+ " from ptrx_usergroup inner join ptrx_resusergroup on ptrx_resusergroup.usergroupid = "
			+ "ptrx_usergroup.usergroupid inner join ptrx_resource on ptrx_resusergroup.resourceid = "
			+ "ptrx_resource.resourceid order by ptrx_usergroup.groupname";

	/**
	 * User groups whose users may export their personal passwords (group option
	 * EXPORTPERSONALPASSWORD on).
	 */
	public static String userGrpWithExportPersonalPwds = "select ptrx_usergroup.groupname as \"Group Name\", ptrx_usergroup.groupdesc as \"Group Desc\", ptrx_usergroup.timestamp as \"Created Time\" from ptrx_usergroup inner join ptrx_usergroupoption on ptrx_usergroupoption.usergroupid = ptrx_usergroup.usergroupid where ptrx_usergroupoption.confkey = 'EXPORTPERSONALPASSWORD' and ptrx_usergroupoption.confvalue = 'true' order by ptrx_usergroup.groupname";

	/**
	 * User groups whose users manage criteria (dynamic) groups (group option CRITERIAADMIN on).
	 */
	public static String userGrpWithManageCriGroup = "select ptrx_usergroup.groupname as \"Group Name\", ptrx_usergroup.groupdesc as \"Group Desc\", ptrx_usergroup.timestamp as \"Created Time\" from ptrx_usergroup inner join ptrx_usergroupoption on ptrx_usergroupoption.usergroupid = ptrx_usergroup.usergroupid where ptrx_usergroupoption.confkey = 'CRITERIAADMIN' and ptrx_usergroupoption.confvalue = 'true' order by ptrx_usergroup.groupname";

	/**
	 * The user group modified audits: NAME holds the group, USERNAME the user who changed it.
	 */
	public static String userGroupModified = "select Ptrx_UserAudit.NAME as \"Group Name\", Ptrx_UserAudit.USERNAME as \"Modified By\", Ptrx_UserAudit.LASTACCESSEDTIME as \"Modified Time\", Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\" from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Group_Modified",null)+"' order by Ptrx_UserAudit.NAME, Ptrx_UserAudit.LASTACCESSEDTIME";
    

     /**
      * Returns one row per resource group shared with a user group, giving both names, both
      * descriptions and the access type from ptrx_resgrpusergroup. Inner joins drop shares whose
      * user group or resource group row no longer exists.
      */
     public static String userGroupWithresgrpshare = "select  ptrx_usergroup.groupname as \"User Group Name\",ptrx_resourcegroup.groupname as \"Resource Group Name\",ptrx_usergroup.groupdesc as \"User Group Description\", ptrx_resourcegroup.groupdesc as \"Resource Group Description\",ptrx_resgrpusergroup.accesstype as \"Access Type\" from ptrx_usergroup inner join ptrx_resgrpusergroup on ptrx_usergroup.usergroupid = ptrx_resgrpusergroup.usergroupid inner join ptrx_resourcegroup on ptrx_resourcegroup.groupid = ptrx_resgrpusergroup.groupid order by ptrx_usergroup.groupname";

     /**
      * One row per resource group shared with a user with read-only access; the two below differ
      * only in the access type.
      */
     public static String resGrpWithReadShare = "select aaalogin.name as \"User Name\", ptrx_resourcegroup.groupname as \"Group Name\", ptrx_resgrpuser.accesstype as \"Access Type\" from ptrx_resgrpuser inner join ptrx_resourcegroup on ptrx_resourcegroup.groupid = ptrx_resgrpuser.groupid inner join aaalogin on aaalogin.user_id = ptrx_resgrpuser.shareduserid where ptrx_resgrpuser.accesstype = 'readonly' order by aaalogin.name";
     /**
      * Filters on the exact access type 'readwrite'. The inner joins to ptrx_resourcegroup and
      * aaalogin leave out any share whose group id or shared user id has no matching row.
      */
     public static String resGrpWithReadWriteShare = "select aaalogin.name as \"User Name\", ptrx_resourcegroup.groupname as \"Group Name\", ptrx_resgrpuser.accesstype as \"Access Type\" from ptrx_resgrpuser inner join ptrx_resourcegroup on ptrx_resourcegroup.groupid = ptrx_resgrpuser.groupid inner join aaalogin on aaalogin.user_id = ptrx_resgrpuser.shareduserid where ptrx_resgrpuser.accesstype = 'readwrite' order by aaalogin.name";
     /**
      * Filters on the exact access type 'complete', with the same joins as the read-only list and
      * the same ordering by user name.
      */
     public static String resGrpWithCompleteShare = "select aaalogin.name as \"User Name\", ptrx_resourcegroup.groupname as \"Group Name\", ptrx_resgrpuser.accesstype as \"Access Type\" from ptrx_resgrpuser inner join ptrx_resourcegroup on ptrx_resourcegroup.groupid = ptrx_resgrpuser.groupid inner join aaalogin on aaalogin.user_id = ptrx_resgrpuser.shareduserid where ptrx_resgrpuser.accesstype = 'complete' order by aaalogin.name";

     /**
      * Static resource groups (GROUPTYPE 1) with their owner; dynamicResGroups lists the criteria
      * groups (GROUPTYPE 2) the same way.
      */
     public static String staticResGroups = "select ptrx_resourcegroup.groupname as \"Group Name\", ptrx_resourcegroup.groupdesc as \"Group Desc\", aaalogin.name as \"Owner\" from ptrx_resourcegroup inner join aaalogin on aaalogin.user_id = ptrx_resourcegroup.userid where ptrx_resourcegroup.grouptype=1 order by ptrx_resourcegroup.groupname";
     /**
      * Both group lists join ptrx_resourcegroup.userid to aaalogin, so a group whose owner id has
      * no login row is not listed; rows sort by group name.
      */
     public static String dynamicResGroups = "select ptrx_resourcegroup.groupname as \"Group Name\", ptrx_resourcegroup.groupdesc as \"Group Desc\", aaalogin.name as \"Owner\" from ptrx_resourcegroup inner join aaalogin on aaalogin.user_id = ptrx_resourcegroup.userid where ptrx_resourcegroup.grouptype=2 order by ptrx_resourcegroup.groupname";
    /**
     * Lists resources whose type name equals the literal in the WHERE exactly, with type, location
     * and description, sorted by resource name. Because the match is on exact text, type names
     * that only contain that word are not included.
     */
    public static final String RABBITMQ_RESOURCES= "select resourcename as \"Resource Name\", operatingsystem as \"Type\", location as \"Location\", resourcedesc as \"Description\" from ptrx_resource inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid where ptrx_resourcesystem.operatingsystem = 'RabbitMQ' order by resourcename";
    

    /**
     * Lists accounts that have at least one ptrx_totp_details row, with their resource name and
     * URL. The inner join gives one row per TOTP row, so an account with two such rows appears
     * twice. Rows sort by resource name, then account name.
     */
    public static String accountsWithTOTPConfigured = "select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\", ptrx_resource.resourceurl as \"Resource URL\" from ptrx_account inner join ptrx_totp_details on ptrx_account.accountid = ptrx_totp_details.accountid inner join ptrx_resource on ptrx_resource.resourceid = ptrx_account.resourceid order by ptrx_resource.resourcename,ptrx_account.loginname";    

    
    
    /**
     * Lists users whose ptrx_userdetails.WEBACCESSSTATUS is 1, with their translated role. Every
     * join is a LEFT JOIN, but the WHERE tests on Ptrx_LanguageMapping.LANGUAGEID and
     * WEBACCESSSTATUS reject the NULLs those joins produce. So users without a role translation or
     * a Ptrx_userdetails row are excluded, just as with inner joins. The contact-info joins add no
     * column but repeat a user once per contact row.
     */
    public static final String USERSWITHWEBACCESS = "SELECT AaaLogin.NAME AS \"UserName\", Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Role\" FROM AaaLogin left JOIN AaaAccount ON AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID left JOIN AaaUser ON AaaLogin.USER_ID = AaaUser.USER_ID left JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID left JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID left JOIN Ptrx_LanguageMapping ON AaaRole.NAME = Ptrx_LanguageMapping.BASELANGUAGE left JOIN AaaUserContactInfo ON AaaUserContactInfo.USER_ID = AaaLogin.USER_ID left JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID = AaaContactInfo.CONTACTINFO_ID left JOIN ptrx_userdetails ON AaaUser.USER_ID = ptrx_userdetails.USERID WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND ptrx_userdetails.WEBACCESSSTATUS = 1 order by AaaLogin.NAME";

    /**
     * Same shape as usersAdded, for the localized User_Logged_QR_Authentication operation. It
     * lists QR-code logins within the token window, one row per name, user, reason and operation,
     * with the latest time.
     */
    public static String usersLoggedInUsingQrLogin = "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AuditConstants.User_Logged_QR_Authentication",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";


    /**
     * Same shape as usersLoggedInUsingQrLogin, for the localized qrLogin_Failed operation, so
     * repeated failed QR logins with the same reason appear once with the time of the last one.
     */
    public static String usersLoggedInFailureUsingQrLogin = "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AuditConstants.qrLogin_Failed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";

    /**
     * PostgreSQL: lists users shown with Remote Connect access enabled. The user must have at
     * least one PAM_USERSREMOTECONNECTACCESSDETAILS row and no row with ENABLED=false. Unlike the
     * mobile and extension lists, a user with no row is not listed. For example, a user with a
     * true row is listed, a user with no row is absent, and a user with a false row is absent.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_ENABLED_PGSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Remote Connect Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=false ) AND AaaUser.USER_ID in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
    /**
     * SQL Server form of USERS_REMOTE_CONNECT_ACCESS_ENABLED_PGSQL, with ENABLED=0 in the NOT IN
     * and the same requirement that some access row exists.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_ENABLED_MSSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Remote Connect Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=0) AND AaaUser.USER_ID in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS ) ORDER BY AaaLogin.NAME ";

    /**
     * PostgreSQL: lists users who have no PAM_USERSREMOTECONNECTACCESSDETAILS row whose ENABLED is
     * true. A user with no row at all is therefore listed here as disabled. Together with the
     * enabled list: no row means disabled, a true row means enabled, and a user holding both a
     * true and a false row appears in neither list.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_DISABLED_PGSQL ="select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Remote Connect Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1  AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=true ) ORDER BY AaaLogin.NAME";
    /**
     * SQL Server form of USERS_REMOTE_CONNECT_ACCESS_DISABLED_PGSQL, with true written as 1.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_DISABLED_MSSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Remote Connect Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser  inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=1) ORDER BY AaaLogin.NAME";
    
    /**
     * Lists accounts with a PTRX_ACCOUNTPROPERTIES row whose isresetallowed equals the
     * %BOOLEAN_FALSE% token's value. The inner join leaves out accounts with no properties row,
     * which count as enabled in LIST_OF_ACCOUNT_PASSWORD_RESET_ENABLED.
     */
    public static final String LIST_OF_ACCOUNT_PASSWORD_RESET_DISABLED = "select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Disabled' as \"Password Reset\" from ptrx_account inner join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_FALSE% order by Ptrx_Resource.resourcename";
    
    /**
     * Lists accounts whose password reset counts as allowed. The left join keeps accounts with no
     * PTRX_ACCOUNTPROPERTIES row, and the IS NULL branch lets them through alongside rows equal to
     * %BOOLEAN_TRUE%. For example, an account with no properties row is listed, one with a true
     * row is listed, and one with a false row appears only in the disabled list. An account whose
     * row holds a NULL flag is listed here too.
     */
    public static final String LIST_OF_ACCOUNT_PASSWORD_RESET_ENABLED = "select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Enabled' as \"Password Reset\" from ptrx_account left join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_TRUE% or PTRX_ACCOUNTPROPERTIES.isresetallowed is NULL order by Ptrx_Resource.resourcename";
    
    /**
     * Returns one row per account and command reachable through the account's command groups:
     * account to AMP_ACCOUNT_COMMAND_GROUP_MAPPING, group to its members, and member to
     * AMP_SSH_COMMANDS. A command that sits in two groups mapped to the same account appears
     * twice. Rows sort by resource name.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_ACCOUNTS = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_ACCOUNT INNER JOIN PTRX_RESOURCE ON PTRX_ACCOUNT.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN AMP_ACCOUNT_COMMAND_GROUP_MAPPING ON PTRX_ACCOUNT.ACCOUNTID = AMP_ACCOUNT_COMMAND_GROUP_MAPPING.ACCOUNT_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_ACCOUNT_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME";
    
    /**
     * Same chain as PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_ACCOUNTS, starting from resources through
     * AMP_RESOURCE_COMMAND_GROUP_MAPPING; a resource with no mapped command group does not appear.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_RESOURCES = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCE INNER JOIN AMP_RESOURCE_COMMAND_GROUP_MAPPING ON PTRX_RESOURCE.RESOURCEID = AMP_RESOURCE_COMMAND_GROUP_MAPPING.RESOURCE_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RESOURCE_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME";
    
    /**
     * Same chain, starting from resource groups through AMP_RES_GROUP_COMMAND_GROUP_MAPPING,
     * giving one row per group and command, sorted by group name.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_RESOURCE_GROUPS = "SELECT PTRX_RESOURCEGROUP.GROUPNAME AS \"Resource Group Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCEGROUP INNER JOIN AMP_RES_GROUP_COMMAND_GROUP_MAPPING ON PTRX_RESOURCEGROUP.GROUPID = AMP_RES_GROUP_COMMAND_GROUP_MAPPING.GROUP_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RES_GROUP_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCEGROUP.GROUPNAME";
    

    /**
     * Same shape as pmpAdsspDomainMapping over the ADMP mapping and domain tables: one row per
     * Ptrx_ADMP_PMP_DomainMapping entry, with resource, account and domain display name.
     */
    public static String pmpAdmpDomainMapping = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\", Ptrx_ADMP_DomainDetails.DISPLAY_NAME as \"Domain Name\" from Ptrx_ADMP_PMP_DomainMapping inner join Ptrx_ADMP_DomainDetails on Ptrx_ADMP_DomainDetails.DOMAIN_ID=Ptrx_ADMP_PMP_DomainMapping.DOMAIN_ID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ADMP_PMP_DomainMapping.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ADMP_PMP_DomainMapping.ACCOUNTID order by Ptrx_Resource.RESOURCENAME";

    /**
     * Same shape as listOfAdmins, for the base role name 'Cloud Administrator'.
     */
    public static String listofcloudadministrators = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Cloud Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    
   /**
    * SQL Server: lists accounts whose WEB_SESSION_RECORDING bit is 1, with their resource names,
    * ordered by resource name. The closing semicolon is part of the string.
    */
   public static final String WEBSITE_SESSION_RECORDING_ENABLED_ACCOUNTS_MSSQL="select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\""+ 
    " from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;";
  
   /**
    * PostgreSQL form of WEBSITE_SESSION_RECORDING_ENABLED_ACCOUNTS_MSSQL, comparing the flag with
    * true.
    */
   public static final String WEBSITE_SESSION_RECORDING_ENABLED_ACCOUNTS="select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\""+ 
    " from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;";

	// SFTP Reports Query's
	public static final String SFTP_AUTOLOGON_ENABLED_RESOURCES =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\", "
			+ "Ptrx_Resource.RESOURCEDESC as \"Description\", "
			+ "Ptrx_Resource.LOCATION as \"Location\", "
			+ "Ptrx_Resource.DEPARTMENT as \"Department\", "
			+ "Ptrx_Resource.IPADDRESS as \"DNS Name\", "
			+ "Ptrx_Resource.RESOURCEURL as \"URL\", "
			+ "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_Resource INNER JOIN "
			+ "Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID = "
			+ "Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem "
			+ "on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID inner join "
			+ "Ptrx_ResTypeAutoLogon on Ptrx_ResourceSystem.OSID = Ptrx_ResTypeAutoLogon.OSID "
			+ "INNER JOIN Ptrx_AutoLogonHelper on Ptrx_ResTypeAutoLogon.HELPERID = "
			+ "Ptrx_AutoLogonHelper.HELPERID where Ptrx_AutoLogonHelper.HELPERNAME = 'SFTP';";

	/**
	 * Lists SFTP file operations. The inner query keeps audits whose operationtype is the
	 * configuration id of one of eight localized messages: upload, download and transfer with
	 * their failures, plus file removal success and failure. Those texts are fixed at class
	 * initialization, so this final field is not a compile-time constant. The outer GROUP BY
	 * covers every shown column except the client type. Audits identical in all of them merge, and
	 * MIN(clienttype) keeps the lowest code, so codes 1 and 2 merged give 'Web Client'.
	 */
	public static final String SFTP_FILE_TRANSFERRED_RESOURCES =
		"select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\"" +
			",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\"" +
			",REASON AS \"Reason\", HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' " +
			"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' " +
			"WHEN MIN(clienttype) = 3 THEN 'API Access' " +
			"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' " +
			"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' " +
			"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' " +
			"WHEN MIN(clienttype) = 7 THEN 'SDP Application' " +
			"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' " +
			"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' " +
			"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' " +
			"WHEN MIN(clienttype) = 11 THEN 'Chef Application' " +
			"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' " +
			"WHEN MIN(clienttype) = 13 THEN 'Android' " +
			"WHEN MIN(clienttype) = 14 THEN 'iOS' " +
			"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' " +
			"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' " +
			"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' " +
			"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' " +
			"ELSE 'Unknown' END ) as \"Client Type\" from " +
			"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER," +
			"LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,%USERAUDIT%.OSTYPE,CLIENTTYPE,HELPDESKREQUESTID from %USERAUDIT% AS %USERAUDIT%" +
			" where %USERAUDIT%.operationtype  IN " +
			"(select Ptrx_AuditConfiguration.CONF_ID from Ptrx_AuditConfiguration where Ptrx_AuditConfiguration.OPERATION_TYPE in " +
			"( '" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.upload", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.download", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.transfer", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.upload_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.download_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.transfer_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.sftp.remove_file.audit_message.success", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.sftp.remove_file.audit_message.failure", null) + "'" +
			")))" +
			" as SFTP_Audits group by RESOURCENAME, LOGINNAME, OPERATEDBY, IPADDRESS, LUSER, LASTACCESSEDTIME, REASON, HELPDESKREQUESTID order by RESOURCENAME";


	// HTTPS Gateway Reports Query's
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_ENABLED_ACCOUNTS =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + 
		"Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource " +
			"inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
			"WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;";
	
	/**
	 * SQL Server form of HTTPS_GATEWAY_SESSION_RECORDING_ENABLED_ACCOUNTS, testing
	 * HTTPS_GATEWAY_RECORDING=1 instead of true.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_ENABLED_ACCOUNTS_MSSQL =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + 
			"Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource " +
			"inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
			"WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;";
	
	/**
	 * PostgreSQL: lists website recordings whose ORIGIN is exactly 'HTTPS Gateway Session', read
	 * from the table that the %AMP_WEBSITERECORDEDSESSIONINFO% token names. A NULL account name or
	 * DURATION is shown as 'N/A'. START_TIME and LAST_MODIFIED_TIME are formatted 'Mon DD,YYYY
	 * HH12:MI AM' as the session start and end. There is no ORDER BY.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			" TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", " +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\"," +
			" CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";

	/**
	 * SQL Server form of HTTPS_GATEWAY_SESSION_RECORDING: ISNULL replaces the CASE for the 'N/A'
	 * fallbacks, and FORMAT with 'MMM dd,yyyy hh:mm tt' replaces TO_CHAR.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_MSSQL =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			" FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", " +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\"," +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";


	// Website Session Recording Reports Query's
	public static final String WEBSITE_SESSION_RECORDING =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", " +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";

	/**
	 * SQL Server form of WEBSITE_SESSION_RECORDING, filtering on ORIGIN 'Website Session'. Since
	 * the gateway list filters on 'HTTPS Gateway Session', each recording appears in at most one
	 * of the two lists.
	 */
	public static final String WEBSITE_SESSION_RECORDING_MSSQL =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", " +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";

	// To fetch Appgateway resource mapping details
	public static final String AGRESMAPPING = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", APPGATEWAYSERVERDETAILS.SERVERNAME AS \"Server Name\" FROM PTRX_RESOURCE INNER JOIN  PTRX_APPGATEWAYRESMAPPING ON PTRX_RESOURCE.RESOURCEID = PTRX_APPGATEWAYRESMAPPING.resourceid INNER JOIN APPGATEWAYSERVERDETAILS ON APPGATEWAYSERVERDETAILS.SERVERID = PTRX_APPGATEWAYRESMAPPING.GATEWAYID  order by PTRX_RESOURCE.RESOURCENAME";

	/**
	 * Lists password requests created within the %CURRENTDATE-30CONCAT% token window whose
	 * laststatus is at or above 2 and that have an admin_reason recorded. ptrx_requestreleaseaudit
	 * is tied to the account through passwdid and to the requester through user_id. The
	 * AAACONTACTINFO joins add no column, but they drop requesters without a contact row and
	 * repeat a request once per contact row. Rows sort by resource name, and the text ends with a
	 * semicolon.
	 */
	public static final String AUTO_APPROVED_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Username\", " +
			"%FULLNAMECONCAT% AS \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime " +
			" as \"Start Time\",ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.admin_reason as \"Auto-Approval Reason\", " +
			"ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID " +
			"INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID " +
			" WHERE ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.admin_reason is not null and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * Uses the same request joins as AUTO_APPROVED_PASSWORD_REQUESTS_LAST_30_DAYS. It keeps
	 * requests with laststatus at or above 2 whose isadmincheckin equals the %BOOLEAN_TRUE% value,
	 * created within the 30-day token window. Force Checked-In By is a scalar subquery on
	 * admincheckin_userid, so it is NULL when that id has no login row. Performed Time is
	 * completedtime.
	 */
	public static final String FORCED_CHECKED_IN_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Requester Username\", " +
			"%FULLNAMECONCAT% AS \"Requester Full Name\", ptrx_requestreleaseaudit.reason as \"Request Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", " +
			"ptrx_requestreleaseaudit.endtime as \"End Time\",(select Aaalogin.\"name\" from Aaalogin where aaalogin.user_id =" +
			"ptrx_requestreleaseaudit.admincheckin_userid)as \"Force Checked-In By\", ptrx_requestreleaseaudit.completedtime as \"Performed Time\" from ptrx_account inner join " +
			"ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID " +
			"INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID " +
			"where ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.isadmincheckin = %BOOLEAN_TRUE% " +
			"and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * Lists requests whose status is 7, created within the 30-day token window, with completedtime
	 * shown as Canceled Time. This query tests status rather than laststatus. It also has no
	 * contact-info joins, so requesters without contact rows are still listed.
	 */
	public static final String CANCELED_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME as \"Username\", " +
			"%FULLNAMECONCAT% as \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", " +
			"ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.completedtime as \"Canceled Time\", " +
			"ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID WHERE ptrx_requestreleaseaudit.status=7 and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * PostgreSQL: lists local users (isimporteduser 0) under a password rule with validityperiod
	 * above 0 whose password has expired. The inner query takes the latest
	 * aaapasswordstatus.updatedtime, divides it by 1000 to get epoch seconds, and adds
	 * validityperiod days of 86400 seconds each. For example, 86,400,000 ms with 30 days gives
	 * 86,400 + 2,592,000 = 2,678,400. The outer query turns that value into a timestamp and keeps
	 * it when it is not after NOW(). Rules with a validityperiod of 0 are excluded, so their users
	 * never show as expired.
	 */
	public static final String LOCALUSERS_WITH_EXPIRED_PWDVALIDITY_PGSQL = "SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time AS \"Last Modified Time\", "
			+ "TO_TIMESTAMP(t.expiry_epoch) AS \"Password Expiry Date\" FROM "
			+ "(SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", "
			+ "TO_TIMESTAMP(MAX(aaapasswordstatus.updatedtime) / 1000) AS last_modified_time, "
			+ "MAX(aaapasswordstatus.updatedtime) / 1000 + ptrx_passwordrule.validityperiod * 86400 AS expiry_epoch FROM aaalogin "
			+ "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
			+ "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
			+ "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
			+ "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
			+ "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
			+ "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
			+ "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
			+ "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t WHERE TO_TIMESTAMP(t.expiry_epoch) %LESSTHANEQUAL% NOW();";

	/**
	 * SQL Server form. The last change time is updatedtime / 1000 seconds added by DATEADD to
	 * 1970-01-01, and the expiry date shown adds validityperiod days to it. The filter keeps rows
	 * where DATEDIFF(DAY, last change, GETDATE()) is at or above validityperiod. DATEDIFF counts
	 * midnight boundaries crossed, so a change at 23:00 checked at 01:00 the next day already
	 * counts as one day.
	 */
	public static final String LOCALUSERS_WITH_EXPIRED_PWDVALIDITY_MSSQL = "SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time as \"Last Modified Time\", "
			+ "DATEADD(DAY, t.\"Total Validity in days\", t.last_modified_time) as \"Password Expiry Date\"  "
			+ "FROM (SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", "
			+ "DATEADD(SECOND, MAX(aaapasswordstatus.updatedtime) / 1000, '1970-01-01') AS last_modified_time "
			+ "FROM aaalogin "
			+ "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
			+ "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
			+ "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
			+ "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
			+ "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
			+ "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
			+ "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
			+ "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t "
			+ "WHERE DATEDIFF(DAY, t.last_modified_time, GETDATE()) %GREATERTHANEQUAL% t.\"Total Validity in days\"";
    
}
