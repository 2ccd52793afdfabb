/*
 * Registers the recorded-session query reports. constructReports builds each report's SQL text, as
 * a PostgreSQL and an MSSQL pair where the two dialects differ and as one text otherwise. It wraps
 * each text with a category, a localized name and description and a header list through
 * QueryReportUtils, then files the result under a numeric id in a static map. mapReportDetails
 * admits only ids from 1000 up to 1199, a window that holds every id constructReports passes.
 * populateReports and getReportsHashMap each rebuild that map before handing it to the shared
 * populator or returning it, so constructReports has to run before any lookup, since the map
 * starts out null.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.HashMap;

/**
 * Implements QueryReportHandler with static rather than instance state, so every instance reads
 * and writes the same recorded_session map, including the extra instance that constructReports
 * creates.
 */
public class RecordedSessions implements QueryReportHandler{
    /**
     * Maps report id to definition. It is null until constructReports first runs and is then
     * replaced by a fresh HashMap on every rebuild, so a map returned earlier keeps its old
     * entries and is never refilled. A mapReportDetails call with an in-range id before the first
     * build throws NullPointerException on the put.
     */
    protected static HashMap<Long, CustomReportDetails> recorded_session = null;
    /**
     * Lower bound of the id window this handler accepts. mapReportDetails adds 200 to it, giving
     * the half-open range 1000 to 1199. The ids used in constructReports are written as literals,
     * so they line up with this value only by matching it.
     */
    public static final Long RECORDED_SESSION_REPORT_START_ID=1000L;
	/**
	 * No setup is needed here because all state is static and is created by constructReports.
	 */
	public RecordedSessions() {
	}
	/**
	 * Rebuilds the whole report set from scratch under ids 1000 to 1010 and 1013 to 1015. Each
	 * localized name and description is looked up with the value QueryReportsPopulator.isI18n
	 * holds at the moment of the call. Running this method again after that flag changes therefore
	 * yields definitions built with the new value.
	 */
	@Override
	public void constructReports() {
		// Assigning a new map here, rather than clearing the old one, is what makes each call a
		// full rebuild. Any id not registered below disappears from later results, while maps
		// handed out earlier stay as they were.
		recorded_session = new HashMap<Long, CustomReportDetails>();
		// This second instance serves only as the registration target. Because mapReportDetails
		// writes to the static map, calling it here has the same effect as calling it on this
		// instance, and the same id filter applies to every entry below.
		QueryReportHandler handler = new RecordedSessions();
		// PostgreSQL form of the per-session duration report. Audit rows join their session-mapper
		// rows and are grouped by RecordedSessionAuditID and ticket id, so one group is one
		// recorded session, and MIN picks one value per column. Duration is the latest access time
		// minus the earliest, printed HH24:MI:SS, e.g. 10:00:00 and 10:42:15 give 00:42:15. Ticket
		// ID comes from the audit row whose id equals the session's RecordedSessionAuditID. Client
		// type codes 1 to 17 and 19 get labels; any other code, including 18, becomes Unknown.
		String MysqlQuery = "SELECT MIN(resourcename) as \"Resource Name\", MIN(loginname) as \"User Account\", MIN(operatedby) as \"Operated By\", MIN(ipaddress) as \"IP Address\", MIN(luser) as \"User Name\", MIN(lastaccessedtime) as \"Last Accessed Time\", MIN(reason) as \"Reason\", ( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", TO_CHAR( MAX(lastaccessedtime) - MIN(lastaccessedtime), 'HH24:MI:SS' ) as \"Duration\" FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid";
        // MSSQL form of the same report, with duration computed differently. DATEDIFF counts whole
        // seconds between the first and last access, DATEADD adds them to day zero, and style 108
        // prints hh:mi:ss. For example, 2535 seconds prints 00:42:15. Because the style prints
        // only the time of day, 90000 seconds prints 01:00:00. Grouping here also includes the
        // resource name, and rows are sorted by it, which the PostgreSQL form does not do.
        String MssqlQuery = "SELECT MIN(resourcename) as \"Resource Name\", MIN(loginname) as \"User Account\", MIN(operatedby) as \"Operated By\", MIN(ipaddress) as \"IP Address\", MIN(luser) as \"User Name\", MIN(lastaccessedtime) as \"Last Accessed Time\", MIN(reason) as \"Reason\", ( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\",  ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", CONVERT(VARCHAR(8), DATEADD(SECOND, DATEDIFF(SECOND, MIN(lastaccessedtime), MAX(lastaccessedtime)), 0), 108) AS  \"Duration\" FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid ,%USERAUDIT%.resourcename order by resourcename";
		// Registers id 1000 with both dialect texts. The ten headers repeat the SELECT aliases in
		// the order the query produces them.
		handler.mapReportDetails(1000L,QueryReportUtils.qrCreateCustomReportDetails(
                /*sql query: POSTGRESQL */ MysqlQuery,
                /*sql query: MSSQL        */ MssqlQuery,
                /*category*/"Recorded Sessions",
                /*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.session.session_duration",null), 
                /* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.session.session_duration_desc",null), 
                /* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
                         "Last Accessed Time", "Reason",  "Ticket ID","Client Type","Duration"}));
		
		// Lists recordings that have content. The inner query inner-joins audit rows to
		// recorded-session info and left-joins SSH message rows, which can repeat an audit row
		// once per message. The outer GROUP BY leaves out MSGID, so those repeats fold back to one
		// row per audit. LENGTH must differ from '-1' and exceed '0', so a length of 0 lands in
		// report 1002 instead, and -1 in neither. RC_RDP and RC_SSH get readable labels, and other
		// types pass through unchanged. The %...% tokens are not SQL, so the text runs only after
		// they are replaced.
		String MysqlAvailable ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",CASE WHEN TYPE = 'RC_RDP' THEN 'RDP - Remote Connect' WHEN TYPE = 'RC_SSH' THEN 'SSH - Remote Connect' ELSE TYPE END AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,%USERAUDIT%.OSTYPE,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %GREATERTHAN% '0' ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Only one query text is supplied for id 1001, unlike 1000. The ten headers match the
		// SELECT aliases in order.
		handler.mapReportDetails(1001L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ MysqlAvailable,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.available_recordings_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.available_recordings_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));

		// Has the same shape as the 1001 query but keeps LENGTH at most '0'. Together the two
		// reports split every non-null LENGTH other than -1 into exactly one of them, e.g. 0 goes
		// here and 512 goes to 1001. The inner selects differ only in that 1001 also reads OSTYPE,
		// which neither outer select uses. Because CLIENTTYPE is a grouping column,
		// MIN(clienttype) is simply that row's client type.
		String mysqlnorecords ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",CASE WHEN TYPE = 'RC_RDP' THEN 'RDP - Remote Connect' WHEN TYPE = 'RC_SSH' THEN 'SSH - Remote Connect' ELSE TYPE END AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %LESSTHANEQUAL% '0' ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registered with one query text under 1002, with the same header list as 1001, so the two
		// reports show identical columns.
		handler.mapReportDetails(1002L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ mysqlnorecords,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.no_recordings_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.no_recordings_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Lists RDP sessions with start and end times. TYPE must contain RDP and must not start
		// with RC followed by any one character, since _ is a LIKE wildcard: 'RDP' is kept and
		// 'RC_RDP' is dropped. The start time is the row's own access time. The end time comes
		// from a child audit row whose PARENT_AUDIT_ID is this session and whose operation type is
		// configured as 'Session Ended'. FETCH FIRST 1 ROWS ONLY keeps that subquery to one value,
		// and if no such row exists the column is null. Both times print as month abbreviation,
		// day, year and 12-hour time with AM or PM.
		final String postgresql_RDP ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", "
				+ "TO_CHAR(LASTACCESSEDTIME, 'Mon DD,YYYY HH12:MI AM') AS \"Session Start Time\","
				+ "TO_CHAR((SELECT ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID from Ptrx_AuditConfiguration where OPERATION_TYPE='Session Ended') FETCH FIRST 1 ROWS ONLY), 'Mon DD,YYYY HH12:MI AM') AS \"Session End Time\","
				+ "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
				+ "from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%RDP%' ) AND ( TYPE NOT LIKE 'RC_%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// MSSQL form of the RDP report. TOP 1 takes the place of FETCH FIRST, and FORMAT with 'MMM
		// dd,yyyy hh:mm tt' gives the same layout. The exclusion pattern here is '%RC_%', which
		// drops any type containing RC plus one further character anywhere, not only at the start.
		final String mssql_RDP ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", "
				+ "FORMAT(LASTACCESSEDTIME, 'MMM dd,yyyy hh:mm tt') AS \"Session Start Time\","
				+ "FORMAT((SELECT TOP 1 ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID FROM Ptrx_AuditConfiguration WHERE OPERATION_TYPE = 'Session Ended')), 'MMM dd,yyyy hh:mm tt') AS \"Session End Time\","
				+ "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
				+ "from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%RDP%' ) AND (TYPE NOT LIKE '%RC_%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registers id 1003 with both texts. The eleven headers name all the SELECT aliases, but
		// they list the start and end times before Reason, while the query returns them after
		// Ticket ID.
		handler.mapReportDetails(1003L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query: POSTGRESQL */ postgresql_RDP,
				/*sql query: MSSQL        */ mssql_RDP,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.rdp_duration_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.rdp_duration_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Session Start Time","Session End Time","Reason", "Session Protocol",  "Ticket ID","Client Type"}));

		// Works like the RDP report but requires TYPE to contain SSH. The anchored 'RC_%' test
		// again excludes types such as 'RC_SSH', which report 1001 labels 'SSH - Remote Connect'
		// instead.
		final String postgresql_SSH ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", "
				+ "TO_CHAR(LASTACCESSEDTIME, 'Mon DD,YYYY HH12:MI AM') AS \"Session Start Time\", "
				+ "TO_CHAR((SELECT ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID from Ptrx_AuditConfiguration where OPERATION_TYPE='Session Ended') FETCH FIRST 1 ROWS ONLY), 'Mon DD,YYYY HH12:MI AM') AS \"Session End Time\","
				+ "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
				+ "from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SSH%' ) AND (TYPE NOT LIKE 'RC_%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// MSSQL form of the SSH report. Its exclusion is the anchored 'RC_%', the same as the
		// PostgreSQL text, rather than the unanchored pattern in the MSSQL RDP query.
		final String mssql_SSH ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", "
				+ "FORMAT(LASTACCESSEDTIME, 'MMM dd,yyyy hh:mm tt') AS \"Session Start Time\","
				+ "FORMAT((SELECT TOP 1 ua.LASTACCESSEDTIME FROM %USERAUDIT% ua WHERE ua.PARENT_AUDIT_ID = RecordedSession.AUDITID AND ua.OPERATIONTYPE IN (SELECT CONF_ID FROM Ptrx_AuditConfiguration WHERE OPERATION_TYPE = 'Session Ended')), 'MMM dd,yyyy hh:mm tt') AS \"Session End Time\","
				+ "( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" "
				+ "from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SSH%' ) AND (TYPE NOT LIKE 'RC_%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registers id 1004 with both dialects, using the same eleven headers as 1003.
		handler.mapReportDetails(1004L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query: POSTGRESQL */ postgresql_SSH,
				/*sql query: MSSQL        */ mssql_SSH,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.ssh_duration_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.ssh_duration_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Session Start Time","Session End Time","Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Lists sessions whose TYPE contains Telnet. There is no RC exclusion, and the single Last
		// Accessed Time column replaces the start and end times. LIKE is case sensitive in
		// PostgreSQL, so a type stored as 'telnet' would not match there.
		final String postgresql_Telnet ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%Telnet%' ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registered under 1005 with one text. The ten headers match the aliases in order.
		handler.mapReportDetails(1005L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ postgresql_Telnet,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.telnet_duration_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.telnet_duration_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Same as the Telnet query apart from the '%VNC%' filter, so the same grouping and
		// duplicate folding apply.
		final String postgresql_VNC ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%VNC%' ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registered under 1006 with the same header list as 1005, so both reports show the same
		// columns.
		handler.mapReportDetails(1006L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ postgresql_VNC,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.vnc_duration_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.vnc_duration_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Same as the Telnet query, except that '%SQL%' accepts any type containing SQL anywhere.
		// This is wider than the exact TYPE = 'SQL' test that report 1013 uses.
		final String postgresql_SQL ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SQL%' ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// Registered as id 1007 with the same ten headers as the other single-protocol reports.
		handler.mapReportDetails(1007L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ postgresql_SQL,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.sql_duration_report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.session.sql_duration_report_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
        // The query for 1008 is a shared constant rather than text built here. Its nine headers
        // leave out Session Protocol, and they are the only column list this class supplies for
        // that report.
        handler.mapReportDetails(1008L, QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ QueryReportConstants.SFTP_FILE_TRANSFERRED_RESOURCES,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.reports.query_report.resources.sftp_transferred_res",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
						"java.reports.query_report.resources.sftp_transferred_res_desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason",  "Ticket ID","Client Type"}));
       // Reads HTTPS gateway sessions from a separate recorded-session table rather than the audit
       // tables, keeping only rows whose ORIGIN equals 'HTTPS Gateway Session' exactly. START_TIME
       // gives the start, LAST_MODIFIED_TIME gives the end, and the duration is read as stored
       // rather than computed. A null account name or duration shows as 'N/A' through CASE. With
       // no ORDER BY, the database decides the row order.
       String mysqlMsg="select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\", %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", %AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\", TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\", CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";
       // MSSQL form of the gateway report. ISNULL supplies the same 'N/A' defaults and FORMAT the
       // same time layout. ISNULL takes the data type of its first argument, so the 'N/A' text
       // fits only if DURATION is a character type.
       String mssqlMsg="select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\", %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", %AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\", FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\",ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";
       // Registers id 1009 with both texts. The eight headers match the aliases and their order.
       handler.mapReportDetails(1009L, QueryReportUtils.qrCreateCustomReportDetails(
                /*sql query: POSTGRESQL */ mysqlMsg,
                /*sql query: MSSQL        */ mssqlMsg,
                /*category*/"Recorded Sessions",
                /*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.QueryReport.Recorded_httpsGatewaySessionRecording_title",null), 
                /* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.QueryReport.Recorded_httpsGatewaySessionRecording_info_message",null), 
                /* table head*/ new String[]{"Resource Name","Account Name","Connection URL","Operated By","DNS Name/Ip Address",
                        "Session Start Time","Session End Time","Duration (Min:Sec)"}));
       // Same query as 1009 but with ORIGIN 'Website Session', so the two reports split the rows
       // of one table by origin. Rows with any other ORIGIN value appear in neither report.
       String mysqlWebsiteSession ="select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\", %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", %AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\",TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\", CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";
       // MSSQL counterpart of the website report, identical to the gateway version apart from the
       // ORIGIN value.
       String mssqlWebsiteSession ="select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\", %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", %AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\",FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\", ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";
       // Registers id 1010 with both dialects and the same eight headers as 1009.
       handler.mapReportDetails(1010L, QueryReportUtils.qrCreateCustomReportDetails(
                /*sql query: POSTGRESQL */ mysqlWebsiteSession,
                /*sql query: MSSQL        */ mssqlWebsiteSession,
                /*category*/"Recorded Sessions",
                /*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.QueryReport.Recorded_websiteSessionRecording_title",null), 
                /* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                        "java.QueryReport.Recorded_websiteSessionRecording_info_message",null), 
                /* table head*/ new String[]{"Resource Name","Account Name","Connection URL","Operated By","DNS Name/Ip Address",
                        "Session Start Time","Session End Time","Duration (Min:Sec)"}));
		
		// Keeps only sessions whose TYPE equals RDP, SSH, Telnet, SQL or VNC exactly. Unlike the
		// LIKE filters of 1003 to 1007, equality excludes 'RC_RDP' and any longer type name that
		// merely contains one of these words.
		String postreSessionDuration ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'RDP') OR (TYPE = 'SSH') OR (TYPE = 'Telnet') OR (TYPE = 'SQL') OR (TYPE = 'VNC') ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		
		// Registered as 1013 with one query text and the ten-column header list shared by the
		// single-protocol reports.
		handler.mapReportDetails(1013L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ postreSessionDuration,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.managed.session.report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.managed.session.report.desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Keeps only rows whose TYPE is exactly 'WIN' and otherwise uses the same columns and
		// grouping as 1013. Because the two TYPE sets do not overlap, the two reports never list
		// the same session.
		String postgresqlWin ="select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'WIN') ) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		
		// Registered as 1014 with one text and the same ten headers as 1013.
		handler.mapReportDetails(1014L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ postgresqlWin,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.unmanaged.session.report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.unmanaged.session.report.desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
		
		// Lists sessions with at least one keystroke event. The inner query left-joins audit rows
		// to the event-mapping and event tables. Its WHERE then requires the event data's Type
		// field to equal 'KeyStroke', which fails on the nulls produced by a missing event, so
		// sessions without such an event drop out just as they would under an inner join. A
		// session with several keystroke events yields one inner row per event. The outer GROUP BY
		// includes AUDITID and no event column, so it folds those rows back into one.
		String keyStrokePostgres = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID left join %SESSION_EVENTS_MAPPINGS_TABLE% on %USERAUDIT%.AUDITID = %SESSION_EVENTS_MAPPINGS_TABLE%.AUDITID left join %SESSION_EVENTS_TABLE% on %SESSION_EVENTS_MAPPINGS_TABLE%.EVENTS_GROUP_ID = %SESSION_EVENTS_TABLE%.EVENTS_GROUP_ID where  " + "%JSON_TEXT(%SESSION_EVENTS_TABLE%.EVENT_DATA, Type)% = 'KeyStroke'" +") AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";

		
		// Registered as 1015 with one text. This is the highest id used here and falls inside the
		// 1000 to 1199 window, so it is stored.
		handler.mapReportDetails(1015L,QueryReportUtils.qrCreateCustomReportDetails(
				/*sql query */ keyStrokePostgres,
				/*category*/"Recorded Sessions",
				/*reportName*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.keystroke.session.report",null), 
				/* description*/ CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.audit.sensor.keystroke.session.report.desc",null), 
				/* table head*/ new String[]{"Resource Name","User Account", "Operated By", "IP Address","User Name",
						"Last Accessed Time", "Reason", "Session Protocol",  "Ticket ID","Client Type"}));
	}
	/**
	 * Stores crd under reportId only when 1000 <= reportId < 1200, and drops other ids without any
	 * signal: 1015 is kept, while 999 or 1200 is ignored. A second put with the same id replaces
	 * the earlier definition. A null reportId throws NullPointerException when it is unboxed for
	 * the comparison.
	 */
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
	       // Both comparisons unbox the Long values, so they compare numbers, not references. The
	       // upper bound works out to 1200 on every call.
	       if(RECORDED_SESSION_REPORT_START_ID <=reportId && reportId<RECORDED_SESSION_REPORT_START_ID+200L ) {
	            recorded_session.put(reportId, crd);
	        }
		
	}
	/**
	 * Rebuilds the map, then passes it with the string "QueryReport" to the shared populator. What
	 * happens to the definitions after that is decided by the populator.
	 */
	@Override
	public void populateReports() {
		// This call has to come before the populator call. Without it the map could still be null
		// or could hold definitions built with an older isI18n value.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(recorded_session, "QueryReport");
	}
	/**
	 * Returns the live static map after rebuilding it. Every call costs a full rebuild, and the
	 * caller gets the same object that mapReportDetails writes to until the next rebuild swaps in
	 * a new one.
	 */
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		constructReports();
		return recorded_session;
	}
}
