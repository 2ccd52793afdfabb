/*
 * Holds the statements SQLServerReplication runs to set up merge replication from the primary
 * database to the secondary one, grouped in the order they run. First the distributor is cleaned
 * up and created in master, then the distribution database is prepared and the primary database is
 * published. The Snapshot Agent is started through msdb, and last the push subscription is added
 * and its Merge Agent started. The constraint statements at the end run around the snapshot, so
 * that ADSDomainConfiguration and the three tables that refer to it can be published and built
 * again. Names read from system properties are escaped here once, for the one SQL context each
 * constant uses them in; the placeholders stay raw for the caller to fill.
 */
package com.adventnet.passtrix.sqlserver.replication;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

/**
 * The T-SQL that SQLServerReplication runs on the primary server to make it its own distributor,
 * publish the primary database as a merge publication and push it to the secondary server, and
 * the constraint changes around that.
 * <br><br>
 * SQLServerReplication.getReplacedQuery fills ${MASTER_HOST}, ${MSSQL_DIR}, ${MASTERDB},
 * ${SLAVE_HOST}, ${SLAVEDB}, ${DISTRIBUTOR_PASSWORD} and ${SECURITY_MODE};
 * getUserNamePasswordReplacedQuery turns N'${LOGIN_NAME}', N'${PASSWORD}', N'${JOBLOGIN}',
 * N'${JOBPASSWORD}', N'${SLAVELOGIN}' and N'${SLAVEPASSWORD}' into JDBC parameters, bound in the
 * order they stand here. All statements run one after another on one connection, so a USE in one
 * holds for the next.
 * <br><br>
 * The publication and distribution database are named by the system properties
 * mssql.publicationname and mssql.distributionname (read when this class loads), with the same
 * defaults as the rest of the program.
 */
public class SQLQueryConstants {

    /**
     * The publication name is used only inside N'...' string literals and one LIKE pattern, so a
     * single quote is doubled: a name PMP'HA becomes PMP''HA, and the literal still ends where it
     * should.
     */
    private static final String PUBLICATION = PasstrixliteUtil.getSystemProperty("mssql.publicationname", "PMP-HA").replace("'", "''");

    /**
     * Quote-doubled form of the name, for the places that pass the distribution database as a
     * string value: the sys.databases lookup, sp_adddistributiondb and sp_adddistpublisher.
     */
    private static final String DISTRIBUTION_DB = PasstrixliteUtil.getSystemProperty("mssql.distributionname", "pmpdistribution").replace("'", "''");

    /**
     * Bracketed identifier form, for USE and the three-part name in masterdbQuery3. It reads the
     * raw property again instead of using DISTRIBUTION_DB, because a doubled quote inside brackets
     * would become part of the name. A closing bracket is doubled instead, so dist]db gives
     * [dist]]db].
     */
    private static final String DISTRIBUTION_DB_IDENTIFIER = "[" + PasstrixliteUtil.getSystemProperty("mssql.distributionname", "pmpdistribution").replace("]", "]]") + "]";

    /** Snapshot folder of the agents: the instance's ReplData folder beside the data folder. */
    private static final String SNAPSHOT_FOLDER = "${MSSQL_DIR}\\..\\ReplData";

    // ---- Distributor, run in master ----

    public static final String masterQuery1 = "USE [master]";

    /** Drops the existing distributor together with every publication and distribution object. */
    public static final String masterQuery2 = "EXEC sp_dropdistributor @no_checks = 1, @ignore_distributor = 1";

    /** Removes the replication objects left in the primary database. */
    public static final String masterQuery3 = "EXEC sp_removedbreplication @dbname = N'${MASTERDB}', @type = N'merge'";

    /** Drops a distributor that a former, unfinished configuration left with this distribution database. */
    public static final String masterQuery4 = "IF EXISTS (SELECT 1 FROM sys.databases WHERE name = N'" + DISTRIBUTION_DB + "' AND is_distributor = 1) "
            + "EXEC sp_dropdistributor @no_checks = 1, @ignore_distributor = 1";

    /** Removes a merge publication that a former, unfinished configuration left in the primary database. */
    public static final String masterQuery5 = "IF EXISTS (SELECT 1 FROM sys.databases WHERE name = N'${MASTERDB}' AND is_merge_published = 1) "
            + "EXEC sp_removedbreplication @dbname = N'${MASTERDB}', @type = N'merge'";

    /** Makes the primary server its own distributor. */
    public static final String masterQuery6 = "EXEC sp_adddistributor @distributor = N'${MASTER_HOST}', @password = N'${DISTRIBUTOR_PASSWORD}'";

    /** Creates the distribution database in the data folder of the primary database. */
    public static final String masterQuery7 = "EXEC sp_adddistributiondb @database = N'" + DISTRIBUTION_DB + "', @data_folder = N'${MSSQL_DIR}', "
            + "@log_folder = N'${MSSQL_DIR}', @security_mode = 1";

    // ---- Distribution database ----

    public static final String distQuery1 = "USE " + DISTRIBUTION_DB_IDENTIFIER;

    /**
     * The distribution database has no table of its own to carry the SnapshotFolder extended
     * property that distQuery3 writes, so an empty UIProperties table is made for it. The IF NOT
     * EXISTS lets a repeated configuration get past a table left by an earlier one.
     */
    public static final String distQuery2 = "IF NOT EXISTS (SELECT 1 FROM sys.tables WHERE name = N'UIProperties') CREATE TABLE UIProperties (id INT)";

    /** Records the snapshot folder as the default one of this distributor. */
    public static final String distQuery3 = "IF EXISTS (SELECT 1 FROM fn_listextendedproperty(N'SnapshotFolder', N'schema', N'dbo', N'table', N'UIProperties', NULL, NULL)) "
            + "EXEC sp_updateextendedproperty N'SnapshotFolder', N'" + SNAPSHOT_FOLDER + "', N'schema', N'dbo', N'table', N'UIProperties' "
            + "ELSE EXEC sp_addextendedproperty N'SnapshotFolder', N'" + SNAPSHOT_FOLDER + "', N'schema', N'dbo', N'table', N'UIProperties'";

    /** Registers the primary server as publisher of this distributor, with the snapshot folder as working directory. */
    public static final String distQuery4 = "EXEC sp_adddistpublisher @publisher = N'${MASTER_HOST}', @distribution_db = N'" + DISTRIBUTION_DB + "', "
            + "@security_mode = ${SECURITY_MODE}, @login = N'${LOGIN_NAME}', @password = N'${PASSWORD}', "
            + "@working_directory = N'" + SNAPSHOT_FOLDER + "', @trusted = N'false', @thirdparty_flag = 0, @publisher_type = N'MSSQLSERVER'";

    // ---- Publication; the articles are added after publisherQuery4, in the primary database ----

    public static final String publisherQuery1 = "EXEC sp_replicationdboption @dbname = N'${MASTERDB}', @optname = N'merge publish', @value = N'true'";

    /**
     * publisherQuery1 still runs in the database that distQuery1 selected. From here on, the
     * publication procedures run in the primary database, which sp_addmergepublication and
     * sp_addpublication_snapshot work on.
     */
    public static final String publisherQuery2 = "USE [${MASTERDB}]";

    /**
     * A push-only publication: pull and anonymous subscriptions are refused, so the secondary can
     * only be added by masterdbQuery2. replicate_ddl = 1 carries schema changes of published
     * tables to the subscriber.
     */
    public static final String publisherQuery3 = "EXEC sp_addmergepublication @publication = N'" + PUBLICATION + "', @sync_mode = N'native', "
            + "@allow_push = N'true', @allow_pull = N'false', @allow_anonymous = N'false', @replicate_ddl = 1";

    /** Creates the Snapshot Agent job of the publication; it runs when started. */
    public static final String publisherQuery4 = "EXEC sp_addpublication_snapshot @publication = N'" + PUBLICATION + "', @frequency_type = 1, "
            + "@job_login = NULL, @job_password = NULL, @publisher_security_mode = 1";

    // ---- Snapshot Agent, run in msdb ----

    public static final String msdbQuery1 = "USE [msdb]";

    /** The Snapshot Agent job of the publication, newest first; the caller starts the first one. */
    public static final String msdbPreForQuery2 = "SELECT jobs.name FROM msdb.dbo.sysjobs jobs JOIN msdb.dbo.syscategories categories ON jobs.category_id = categories.category_id "
            + "WHERE categories.name = 'REPL-Snapshot' AND jobs.name LIKE '%" + PUBLICATION + "%' ORDER BY jobs.date_created DESC";

    /** Starts the Snapshot Agent of the publication when its job was not found by name. */
    public static final String msdbQuery2 = "USE [${MASTERDB}]; EXEC sp_startpublication_snapshot @publication = N'" + PUBLICATION + "'";

    // ---- Push subscription of the secondary, run in the primary database ----

    public static final String masterdbQuery1 = "USE [${MASTERDB}]";

    /**
     * Must run before masterdbQuery3, whose agent job serves this subscription. sync_type
     * automatic lets the snapshot set up the secondary database, and a global subscriber with
     * priority 75 takes part in conflict resolution with that priority.
     */
    public static final String masterdbQuery2 = "EXEC sp_addmergesubscription @publication = N'" + PUBLICATION + "', @subscriber = N'${SLAVE_HOST}', "
            + "@subscriber_db = N'${SLAVEDB}', @subscription_type = N'push', @sync_type = N'automatic', @subscriber_type = N'global', "
            + "@subscription_priority = 75";

    /**
     * Creates the Merge Agent job of the push subscription, running continuously, and starts it.
     * The job runs under the given Windows login, or under the SQL Server Agent account when the
     * caller puts NULL in place of it.
     */
    public static final String masterdbQuery3 = "EXEC sp_addmergepushsubscription_agent @publication = N'" + PUBLICATION + "', "
            + "@subscriber = N'${SLAVE_HOST}', @subscriber_db = N'${SLAVEDB}', @job_login = N'${JOBLOGIN}', @job_password = N'${JOBPASSWORD}', "
            + "@subscriber_security_mode = ${SECURITY_MODE}, @subscriber_login = N'${SLAVELOGIN}', @subscriber_password = N'${SLAVEPASSWORD}', "
            + "@publisher_security_mode = 1, @frequency_type = 64; "
            + "DECLARE @job_id UNIQUEIDENTIFIER; "
            + "SELECT TOP 1 @job_id = CONVERT(UNIQUEIDENTIFIER, job_id) FROM " + DISTRIBUTION_DB_IDENTIFIER + ".dbo.MSmerge_agents "
            + "WHERE publication = N'" + PUBLICATION + "' AND subscriber_name = N'${SLAVE_HOST}' AND subscriber_db = N'${SLAVEDB}' ORDER BY id DESC; "
            + "EXEC msdb.dbo.sp_start_job @job_id = @job_id";

    // ---- Constraints of the domain tables, dropped for the snapshot and made again after it ----

    public static final String dropConstraintADSADSyncObjects_FK = "ALTER TABLE ADSADSyncObjects DROP CONSTRAINT ADSADSyncObjects_FK";

    /**
     * Each foreign key on DOMAIN_ID is dropped before the key of ADSDomainConfiguration, because
     * SQL Server refuses to drop a key that a foreign key still depends on.
     */
    public static final String dropConstraintADSDCConfiguration_FK = "ALTER TABLE ADSDCConfiguration DROP CONSTRAINT ADSDCConfiguration_FK";

    public static final String dropConstraintADSTFABackupVerificationCode_FK = "ALTER TABLE ADSTFABackupVerificationCode DROP CONSTRAINT ADSTFABackupVerificationCode_FK";

    /**
     * Runs after the three foreign key drops. It frees the name ADSDomainConfiguration_PK, which
     * both addDomainNamePrimaryKey and addDomainIDPrimaryKey use, so only one of those two can
     * follow.
     */
    public static final String dropConstraintADSDomainConfiguration_PK = "ALTER TABLE ADSDomainConfiguration DROP CONSTRAINT ADSDomainConfiguration_PK";

    /**
     * With the key on DOMAIN_NAME, the foreign keys can refer to DOMAIN_ID only after
     * addUniqueKeyForDomainID, because a foreign key must reference a primary key or a unique
     * constraint.
     */
    public static final String addDomainNamePrimaryKey = "ALTER TABLE ADSDomainConfiguration ADD CONSTRAINT ADSDomainConfiguration_PK PRIMARY KEY (DOMAIN_NAME)";

    /**
     * The key on DOMAIN_ID is on its own enough for the three foreign keys below to be added.
     */
    public static final String addDomainIDPrimaryKey = "ALTER TABLE ADSDomainConfiguration ADD CONSTRAINT ADSDomainConfiguration_PK PRIMARY KEY (DOMAIN_ID)";

    /** On the secondary, where the key stays on DOMAIN_NAME, lets the foreign keys refer to DOMAIN_ID. */
    public static final String addUniqueKeyForDomainID = "ALTER TABLE ADSDomainConfiguration ADD CONSTRAINT ADSDomainConfiguration_UK UNIQUE (DOMAIN_ID)";

    /**
     * WITH CHECK validates the rows already present, so this fails if a sync object names a
     * DOMAIN_ID missing from ADSDomainConfiguration. ON DELETE CASCADE removes the rows of a
     * deleted domain. NOT FOR REPLICATION keeps the constraint from being enforced on rows the
     * replication agents write, which can arrive in any order.
     */
    public static final String addConstraintADSADSyncObjects_FK1 = "ALTER TABLE ADSADSyncObjects WITH CHECK ADD CONSTRAINT ADSADSyncObjects_FK "
            + "FOREIGN KEY (DOMAIN_ID) REFERENCES ADSDomainConfiguration (DOMAIN_ID) ON DELETE CASCADE NOT FOR REPLICATION";

    /**
     * Runs after the FK1 statement of the same table and needs that constraint to exist; it
     * enables the constraint so it is enforced on later inserts and updates.
     */
    public static final String addConstraintADSADSyncObjects_FK2 = "ALTER TABLE ADSADSyncObjects CHECK CONSTRAINT ADSADSyncObjects_FK";

    /**
     * Same rules as the ADSADSyncObjects pair: existing rows are checked, deletes cascade, and
     * writes by replication are exempt.
     */
    public static final String addConstraintADSDCConfiguration_FK1 = "ALTER TABLE ADSDCConfiguration WITH CHECK ADD CONSTRAINT ADSDCConfiguration_FK "
            + "FOREIGN KEY (DOMAIN_ID) REFERENCES ADSDomainConfiguration (DOMAIN_ID) ON DELETE CASCADE NOT FOR REPLICATION";

    /**
     * Second step of the ADSDCConfiguration pair; ADSDCConfiguration_FK must already exist.
     */
    public static final String addConstraintADSDCConfiguration_FK2 = "ALTER TABLE ADSDCConfiguration CHECK CONSTRAINT ADSDCConfiguration_FK";

    /**
     * Same pattern again, for the backup verification codes of a domain.
     */
    public static final String addConstraintADSTFABackupVerificationCode_FK1 = "ALTER TABLE ADSTFABackupVerificationCode WITH CHECK ADD CONSTRAINT ADSTFABackupVerificationCode_FK "
            + "FOREIGN KEY (DOMAIN_ID) REFERENCES ADSDomainConfiguration (DOMAIN_ID) ON DELETE CASCADE NOT FOR REPLICATION";

    /**
     * Second step of this pair. All three pairs need the key or the unique constraint on DOMAIN_ID
     * to be in place first.
     */
    public static final String addConstraintADSTFABackupVerificationCode_FK2 = "ALTER TABLE ADSTFABackupVerificationCode CHECK CONSTRAINT ADSTFABackupVerificationCode_FK";
}
