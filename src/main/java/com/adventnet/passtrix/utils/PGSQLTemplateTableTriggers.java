/*
 * Holds four PostgreSQL statements, built once when the class loads, that install a row-level
 * trigger on ptrx_templatetablelist. When a row is inserted, the trigger function builds and runs
 * a CREATE TABLE for a table named templatename_instanceid, choosing its columns by the
 * upper-cased template name. When a row is deleted, the function drops that table. The two DROP
 * ... IF EXISTS strings clear an earlier trigger and function, and must run first. The trigger
 * must be dropped before the function, since PostgreSQL will not drop a function that a trigger
 * still uses unless CASCADE is given. The function must exist before CREATE TRIGGER runs.
 */
package com.adventnet.passtrix.utils;

/**
 * TemplateTable creation Trigger function defined in PostgreSQL
 */

public class PGSQLTemplateTableTriggers
{
    /**
     * Runs first in the setup sequence, so the function drop that follows is not blocked by this
     * trigger's dependency on it.
     */
    public static String templateTableTriggerCheck = null;
    /**
     * The empty parentheses name the zero-argument signature, which is the only one the function
     * below is created with.
     */
    public static String templateTableFunctionCheck = null;
    /**
     * Uses CREATE OR REPLACE, so running it again swaps the body without a drop, although the drop
     * above also allows a clean create.
     */
    public static String templateTableFunction = null;
    /**
     * Fails if a trigger of this name already exists, which is why the trigger drop string comes
     * earlier in the sequence.
     */
    public static String templateTableTrigger = null;
    
    static{
    
        // Each builder gets a single append, so each string is simply the literal shown.
        StringBuilder buf1 = new StringBuilder();
        buf1.append("DROP TRIGGER IF EXISTS add_audittable on ptrx_templatetablelist;\n");
        templateTableTriggerCheck = buf1.toString();
        
        StringBuilder buf2 = new StringBuilder();
        buf2.append("DROP FUNCTION IF EXISTS process_add_audittable();");
        templateTableFunctionCheck = buf2.toString();
        
        StringBuilder buf4 = new StringBuilder();
        // Fires per row so NEW and OLD are available. UPDATE also fires it, but the function acts
        // only on INSERT and DELETE. A changed templatename or instanceid therefore leaves the
        // existing table under its old name.
        buf4.append("CREATE TRIGGER add_audittable AFTER INSERT OR UPDATE OR DELETE ON ptrx_templatetablelist FOR EACH ROW EXECUTE PROCEDURE process_add_audittable();\n");
        templateTableTrigger = buf4.toString();
            
        StringBuilder buf3 = new StringBuilder();
        // Dollar quoting with the $add_audittable$ tag lets the body contain single quotes
        // unescaped; the tag closing the body must match exactly.
        buf3.append("\tCREATE OR REPLACE FUNCTION process_add_audittable() RETURNS TRIGGER AS $add_audittable$\t\t\n");
        buf3.append("\t\tDECLARE\t\t\n");
        buf3.append("\t\t\tinsid\t\t\t\ttext;\t\n");
        buf3.append("\t\t\ttempname\t\t\ttext;\t\n");
        buf3.append("\t\t\taudit_tablename\t\ttext;\t\n");
        buf3.append("\t\t\tquery\t\t\t\ttext;\t\n");
        buf3.append("\t\tBEGIN\t\n");
        buf3.append("\t\tIF (TG_OP = 'INSERT') THEN\t\n");
        // The upper-cased copy is used only to pick a layout. The table name below keeps the row's
        // original case.
        buf3.append("\t\t\ttempname = upper(NEW.templatename);\t\t\n");
        // Converts instanceid to text so it can be concatenated. For example, templatename
        // 'Ptrx_OrgUserAudit' with instanceid 5 gives audit_tablename 'Ptrx_OrgUserAudit_5'.
        buf3.append("\t\t\tinsid = pg_catalog.text(NEW.instanceid);\t\n");
        buf3.append("\t\t\taudit_tablename = NEW.templatename || '_' || insid ;\t\n");
        // ~~ is LIKE. The patterns have no %, so a match needs the whole name, but each '_' in a
        // pattern matches any single character.
        buf3.append("\t\t\tIF(tempname~~'PTRX_ORGUSERAUDIT') THEN\t\t\n");
        // quote_ident wraps mixed-case names in double quotes, and replace strips them again. The
        // name is therefore unquoted and PostgreSQL folds it to lower case: Ptrx_OrgUserAudit_5 is
        // created as ptrx_orguseraudit_5. Constraint names are prefixed with the table name so
        // they stay unique across instances.
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (AUDITID BIGINT NOT NULL,\t\n");
        buf3.append("\t\t\t\tRESOURCENAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_RESOURCENAME_C CHECK (LENGTH(RESOURCENAME) <= 4000), NAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_NAME_C CHECK (LENGTH(NAME) <= 255), \t\n");
        buf3.append("\t\t\t\tOPERATEDBY CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_OPERATEDBY_C CHECK (LENGTH(OPERATEDBY) <= 255), LOGINNAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_LOGINNAME_C CHECK (LENGTH(LOGINNAME) <= 255), \t\n");
        buf3.append("\t\t\t\tUSERNAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_USERNAME_C CHECK (LENGTH(USERNAME) <= 1000), \t\n");
        buf3.append("\t\t\t\tLUSER CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_LUSER_C CHECK (LENGTH(LUSER) <= 1000), LASTACCESSEDTIME TIMESTAMP, \t\n");
        buf3.append("\t\t\t\tIPADDRESS CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_IPADDRESS_C CHECK (LENGTH(IPADDRESS) <= 255), \t\n");
        buf3.append("\t\t\t\tOPERATIONTYPE BIGINT, \t\n");
        buf3.append("\t\t\t\tREASON CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_REASON_C CHECK (LENGTH(REASON) <= 2500), \t\n");
        buf3.append("\t\t\t\tHELPDESKREQUESTID CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_HELPDESKREQUESTID_C CHECK (LENGTH(HELPDESKREQUESTID) <= 1000), \t\n");
        buf3.append("\t\t\t\tOSTYPE CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_OSTYPE_C CHECK (LENGTH(OSTYPE) <= 255), RESOURCEID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tSERVER_ID BIGINT, \t\n");
        buf3.append("\t\t\t\tPARENT_AUDIT_ID BIGINT, \t\n");
        buf3.append("\t\t\t\tPARENT_AUDIT_TABLE_ID INTEGER, \t\n");
        // Doubled quotes inside the PL/pgSQL literal become single quotes, so the executed DDL
        // reads DEFAULT '1'. The primary key name carries the instance id because constraint and
        // index names must be unique within a schema.
        buf3.append("\t\t\t\tACCOUNTID BIGINT NOT NULL,SESSION_ID BIGINT, CLIENTTYPE INT DEFAULT ''1'' NOT NULL, CONSTRAINT Ptrx_OrgUserAudit_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (AUDITID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGRECORDEDSESSIONINFO') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (AUDITID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tTYPE CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_TYPE_C CHECK (LENGTH(TYPE) <= 6), \t\n");
        buf3.append("\t\t\t\tFILENAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_FILENAME_C CHECK (LENGTH(FILENAME) <= 200), \t\n");
        // ''-1'' likewise becomes the literal default '-1' for LENGTH in the executed statement.
        buf3.append("\t\t\t\tCONTENT BYTEA, LENGTH BIGINT DEFAULT ''-1'', NUMERICID BIGINT, SESSIONID CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_SESSIONID_C CHECK (LENGTH(SESSIONID) <= 200), \n");
        buf3.append("\t\t\t\tISALIVE BOOLEAN DEFAULT true, \n");
        buf3.append("\t\t\t\tDNSNAME CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_DNSNAME_C CHECK (LENGTH(DNSNAME) <= 255), \t\n");
        buf3.append("\t\t\t\tISBACKEDUP BOOLEAN DEFAULT false, \n");
        buf3.append("\t\t\t\tPLAYSTATUS CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_PLAYSTATUS_C CHECK (LENGTH(PLAYSTATUS) <= 100), \t\n");
        buf3.append("\t\t\t\tCHATSTATUS CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_CHATSTATUS_C CHECK (LENGTH(CHATSTATUS) <= 100), \t\n");
        buf3.append("\t\t\t\tDELETECHATREQUESTUSERID BIGINT,\t\n");
        buf3.append("\t\t\t\tDELETEPLAYREQUESTUSERID BIGINT,\t\n");
        buf3.append("\t\t\t\tISSPARKSSH BOOLEAN DEFAULT false,\t\n");
        buf3.append("\t\t\t\tCONSTRAINT Ptrx_OrgRecordedSessionInfo_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (AUDITID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGAUTOLOGONSESSIONMAPPER') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\t\n");
        buf3.append("\t\t\t\tRecordedSessionAuditID BIGINT,\t\n");
        // Unlike the other branches, this key name has no underscore before the id; instance 5
        // yields PTRX_ORGAUTOLOGONSESSIONMAPPER_PK5.
        buf3.append("\t\t\t\tCONSTRAINT PTRX_ORGAUTOLOGONSESSIONMAPPER_PK'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'AMP_ORGWEBSITERECORDEDSESSIONINFO') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (RECORDING_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tCONSTRAINT AMP_OrgWebsiteRecordedSessionInfo_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (RECORDING_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGSESSIONSUMMARY') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SUMMARY_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tSUMMARY BYTEA NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PTRX_ORGSESSIONSUMMARY_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SUMMARY_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGRECORDEDSESSIONEXTRAINFO') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (INFO_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("               ISMULTIMONITOR BOOLEAN DEFAULT false,\n");
        buf3.append("\t\t\t\tCONSTRAINT Ptrx_OrgRecordedSessionExtraInfo_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (INFO_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGWINDOWSSESSIONID') THEN\t\n");
        // This layout of SUMMARY_ID, AUDITID and SUMMARY is repeated for the next three templates
        // as well; only the key name differs.
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SUMMARY_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tSUMMARY BYTEA NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PTRX_ORGWINDOWSSESSIONID_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SUMMARY_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PAM_ORGSESSIONEVENTMAPPINGS') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SUMMARY_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tSUMMARY BYTEA NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PAM_ORGSESSIONEVENTMAPPINGS_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SUMMARY_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PAM_ORGAGENTSESSIONMAPPINGS') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SUMMARY_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tSUMMARY BYTEA NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PAM_ORGAGENTSESSIONMAPPINGS_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SUMMARY_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PAM_ORGSESSIONEVENTS') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SUMMARY_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tSUMMARY BYTEA NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PAM_ORGSESSIONEVENTS_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SUMMARY_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGUSERSESSIONS') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (SESSION_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tUSERNAME CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_USERNAME_C CHECK (LENGTH(USERNAME) <= 100), \t\n");
        buf3.append("\t\t\t\tFULLNAME CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_FULLNAME_C CHECK (LENGTH(FULLNAME) <= 100), \t\n");
        buf3.append("\t\t\t\tROLENAME CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_ROLENAME_C CHECK (LENGTH(ROLENAME) <= 50),  \n");
        buf3.append("\t\t\t\tEMAILID CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_EMAILID_C CHECK (LENGTH(EMAILID) <= 100), \n");
        buf3.append("\t\t\t\tOPENTIME TIMESTAMP, CLOSETIME TIMESTAMP, TERMINATEDBY BIGINT, USER_AGENT CITEXT CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_USER_AGENT_C CHECK (LENGTH(USER_AGENT) <= 100), \n");
        buf3.append("\t\t\t\tUSER_HOST CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_USER_HOST_C CHECK (LENGTH(USER_HOST) <= 100), \t\n");
        buf3.append("\t\t\t\tCONSTRAINT Ptrx_OrgUserSessions_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (SESSION_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PAM_ORGREMOTECONNECTRECORDINGSESSIONINFO') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (CONNECTION_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tAUDITID BIGINT NOT NULL,\n");
        buf3.append("\t\t\t\tCONSTRAINT PAM_OrgRemoteConnectRecordingSessionInfo_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (CONNECTION_ID));';\t\n");
        buf3.append("\t\t\tELSIF(tempname~~'PTRX_ORGUSERREMOTESESSIONMAPPING') THEN\t\n");
        buf3.append("\t\t\t\tquery = 'CREATE TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||' (USER_SESSION_ID BIGINT NOT NULL, \t\n");
        buf3.append("\t\t\t\tREMOTE_SESSION_ID CITEXT NOT NULL CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_REMOTE_SESSION_ID_C CHECK (LENGTH(REMOTE_SESSION_ID) <= 200), \t\n");
        // The check limits SESSION_TYPE to integers 0 through 6. A NULL passes, since the column
        // is not NOT NULL.
        buf3.append("\t\t\t\tSESSION_TYPE INTEGER CONSTRAINT '|| replace(quote_ident(audit_tablename),'\"','') ||'_SESSION_TYPE_C CHECK (SESSION_TYPE BETWEEN 0 AND 6), \t\n");
        buf3.append("\t\t\t\tGATEWAY_ID BIGINT,\n");
        // The composite key allows one user session to map to several remote sessions, but only
        // once per remote session id.
        buf3.append("\t\t\t\tCONSTRAINT Ptrx_OrgUserRemoteSessionMapping_PK_'|| replace(quote_ident(insid),'\"','') ||' PRIMARY KEY (USER_SESSION_ID, REMOTE_SESSION_ID));';\t\n");
        // With no ELSE, an unmatched template name leaves query NULL. If no such table exists, the
        // EXECUTE below then raises an error and the triggering insert is rolled back.
        buf3.append("\t\t\tEND IF;\t\t\n");
        buf3.append("\t\tEND IF;\t\t\n");
        buf3.append("\t\tIF (TG_OP = 'DELETE') THEN\t\t\n");
        // DELETE reads OLD because NEW is NULL for deleted rows. The name is built the same way as
        // on insert, so it points to the table that insert created.
        buf3.append("\t\t\ttempname = upper(OLD.templatename);\t\t\n");
        buf3.append("\t\t\tinsid = pg_catalog.text(OLD.instanceid);\t\n");
        buf3.append("\t\t\taudit_tablename = OLD.templatename || '_' || insid ;\t\n");
        // The drop does not depend on the template name, so any row's table is removed.
        buf3.append("\t\t\tquery = 'DROP TABLE '|| replace(quote_ident(audit_tablename),'\"','') ||';';\t\t\n");
        buf3.append("\t\tEND IF;\t\t\n");
        buf3.append("\t\tIF (TG_OP = 'INSERT') THEN\t\t\n");
        // Compares with the lower-cased name because the unquoted CREATE stored it folded.
        // quote_ident leaves such a name unchanged when it has only lower-case letters, digits and
        // underscores. If the table already exists, nothing runs, so re-inserting a row is
        // harmless. pg_tables is not filtered by schema, so a same-named table in any schema
        // counts.
        buf3.append("\t\t\tIF ( (SELECT count(*) FROM pg_catalog.pg_tables WHERE tablename = quote_ident(lower(audit_tablename)) ) = 0 ) THEN\t\t\n");
        buf3.append("\t\t\t\tEXECUTE query;\t\t\n");
        buf3.append("\t\t\t\tRETURN NULL;\t\t\n");
        buf3.append("\t\t\tEND IF;\t\t\n");
        buf3.append("\t\tELSIF (TG_OP = 'DELETE') THEN\t\t\n");
        // Drops only when a table with that lower-cased name is listed, so deleting a row whose
        // table is already gone does not error.
        buf3.append("\t\t\tIF ( (SELECT count(*) FROM pg_catalog.pg_tables WHERE tablename = quote_ident(lower(audit_tablename)) ) != 0 ) THEN\t\t\n");
        buf3.append("\t\t\t\tEXECUTE query;\t\t\n");
        buf3.append("\t\t\t\tRETURN NULL;\t\n");
        buf3.append("\t\t\tEND IF;\t\t\n");
        buf3.append("\t\tEND IF;\t\t\n");
        // An AFTER row trigger's return value is ignored, so NULL is returned on every path.
        buf3.append("\t\tRETURN NULL;\t\t\n");
        buf3.append("\t\tEND;\t\t\n");
        buf3.append("\t$add_audittable$ LANGUAGE plpgsql;\t\t\n");
    
        // Assigned inside the same static block as the other three strings, so all four are set
        // before any code reads this class's fields.
        templateTableFunction = buf3.toString();
    }
}
