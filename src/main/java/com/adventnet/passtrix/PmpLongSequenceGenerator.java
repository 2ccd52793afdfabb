/*
 * Hands out long ids for one named column in batches. The last reserved batch end is kept in a
 * SeqGenState row, or in an MSPSeqGenState row per organization for MSP-segregated tables and
 * per-organization template tables. The outer class holds the in-memory counters and picks the
 * branch by table kind, while an inner model object does the reserving. DualNodeSeqGenModel adds
 * the batch size to the database row in one statement; VarNodeSeqGenModel, used when node.conf is
 * present, splits the id space into per-node slots that repeat every cycle. init must run before
 * nextValue or setValue, and static setup reads configuration, dialect and the segregated-table
 * list once per class load.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import jakarta.transaction.InvalidTransactionException;
import jakarta.transaction.SystemException;
import jakarta.transaction.Transaction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the persistence layer's SequenceGenerator contract, one instance per sequence name.
 * nextValue and setValue are synchronized on the instance, so counters and per-organization maps
 * change under that lock. Batch size and node settings are static and shared by all instances.
 */
public class PmpLongSequenceGenerator implements SequenceGenerator {

    /**
     * Plain-table window: batchEnd is the last id of the reserved batch and currVal the last id
     * handed out. Zero in either means nothing is loaded yet, and the next call reserves a batch.
     */
    protected long batchEnd = 0;
    protected long currVal = 0;
    /**
     * Shared by every instance because it is static. init resets it to 10000 in the node model and
     * 300 otherwise, and setQueries embeds it as text in the update queries.
     */
    protected static int batchSize = 300;
    /**
     * Set from the SeqGenStartValue configuration in init and written to the log there.
     */
    protected long startValue = 0;

    protected String name;

    /**
     * Chosen in init by setSeqGenModel; all batch reservation and table scanning go through it.
     */
    private PMPSeqGenModel seqgenModel;

    /**
     * Physical table and column this generator fills, found by setTableColumnName from the
     * TableDetails and ColumnDetails metadata. tableName stays null until a lookup finds a row,
     * and checkAndSetTableName retries the lookup.
     */
    private String tableName = null;
    private String columnName = null;

    /**
     * isMSPSegregatedTable is true when the sequence name is among the UVNAME values of
     * msptables.xml; isTemplateTable comes from the ISTEMPLATE flag of the table metadata. These
     * two flags decide which counters, state table and id range every method uses.
     */
    private boolean isMSPSegregatedTable = false;
    private boolean isTemplateTable = false;

    protected boolean tableExists = false;
    /**
     * Records that DualNodeSeqGenModel has checked the SeqGenState row for a plain table. The two
     * maps below hold the same flag per organization id for segregated and template tables.
     * Clearing a flag makes the next init call check again.
     */
    protected boolean tableVerified = false;
    
    protected Map<Long, Boolean> orgVsTableVerified = new HashMap<>(4);
    protected Map<Long, Boolean> orgVsTemplateTableVerified = new HashMap<>(4);
    private static int defaultBatchSize = 300;
    private static long defaultStartValue = 0;

    /**
     * Picks the SQL dialect: only DBName mssql selects the MSSQL queries, and every other database
     * gets the PostgreSQL-form ones.
     */
    private static boolean isMSSQL = false;
    private static boolean isPGSQL = false;

    /**
     * Node settings from node.conf. The defaults below stay in force when that file cannot be
     * read, and in that case the node model is off.
     */
    private static int nodeNumber = 1;
    private static int nodeCount = 2;
    private static String nodeName = null;
    private static boolean isNodeServerHead = false;
    private static boolean isNodeModel = false;
    /**
     * Length of one full cycle in which each node gets one batch, so a node's next slot starts
     * this far beyond its current one. It is computed here from the initial values and recomputed
     * in init; for example, 3 nodes with batch size 10000 give 30000.
     */
    private static long rangeOccupiedBySingleCompletedCycle = nodeCount * batchSize;

    private static final Logger LOG = Logger.getLogger(PmpLongSequenceGenerator.class.getName());

    /**
     * Per-organization counters for MSP-segregated tables, keyed by the organization id from the
     * thread local, with the same meaning as batchEnd and currVal.
     */
    protected Map<Long, Long> orgVsBatchEnd = new HashMap<>(4);
    protected Map<Long, Long> orgVsCurrId = new HashMap<>(4);
    /**
     * Maps each segregated table name to its UVNAME. It is loaded once from msptables.xml by the
     * static block and shared by all instances.
     */
    private static Map<String, String> mspTableNameVsFullId = new HashMap<>();

    /**
     * Per-organization counters for template tables, whose rows go to a separate physical table
     * per organization.
     */
    protected Map<Long, Long> templateTableVsBatchEnd = new HashMap<>(4);
    protected Map<Long, Long> templateTableVsCurrId = new HashMap<>(4);

    /**
     * SQL templates for the state rows. setQueries fills ${SEQNAME} and ${BATCHSIZE} once per
     * instance, and ${ORGANIZATIONID} and ${CURRENTBATCHEND} are filled on each call. The insert
     * forms add a row only if none exists for the key. The update forms add the batch size and
     * return the new batch end in the same statement, through OUTPUT inserted on MSSQL.
     */
    private String iNSERT_IF_NOT_EXIST_SEQGENSTATE_MSSQL = "Insert into Seqgenstate (SEQNAME,CURRENTBATCHEND) Select '${SEQNAME}',${CURRENTBATCHEND} where not exists (Select * from Seqgenstate where SEQNAME = '${SEQNAME}')";//NO I18N
    private String iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL = "Insert into MSPSeqgenstate (ORGANIZATIONID,SEQNAME,CURRENTBATCHEND) Select ${ORGANIZATIONID},'${SEQNAME}',${CURRENTBATCHEND} where not exists (Select * from MSPSeqgenstate where ORGANIZATIONID = ${ORGANIZATIONID} and SEQNAME = '${SEQNAME}')";//NO I18N
    private String uPDATE_RETURN_SEQGENSTATE_MSSQL = "Update Seqgenstate set CURRENTBATCHEND = CURRENTBATCHEND + ${BATCHSIZE} output inserted.CURRENTBATCHEND where SEQNAME = '${SEQNAME}'";//NO I18N
    private String uPDATE_RETURN_MSPSEQGENSTATE_MSSQL = "Update MSPSeqgenstate set CURRENTBATCHEND = CURRENTBATCHEND + ${BATCHSIZE} output inserted.CURRENTBATCHEND where SEQNAME = '${SEQNAME}' and ORGANIZATIONID = ${ORGANIZATIONID}";//NO I18N

    /**
     * PostgreSQL forms of the same statements: ON CONFLICT DO NOTHING replaces the NOT EXISTS
     * guard and RETURNING replaces OUTPUT. This lets executeUpdate read the new batch end from a
     * result set with either dialect.
     */
    private String iNSERT_IF_NOT_EXIST_SEQGENSTATE_PGSQL = "Insert into Seqgenstate values('${SEQNAME}',${CURRENTBATCHEND}) On Conflict Do Nothing";//NO I18N
    private String iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL = "Insert into MSPSeqgenstate values(${ORGANIZATIONID},'${SEQNAME}',${CURRENTBATCHEND}) On Conflict Do Nothing";//NO I18N
    private String uPDATE_RETURN_SEQGENSTATE_PGSQL = "Update Seqgenstate set CURRENTBATCHEND = CURRENTBATCHEND + ${BATCHSIZE} where SEQNAME = '${SEQNAME}' returning CURRENTBATCHEND";//NO I18N
    private String uPDATE_RETURN_MSPSEQGENSTATE_PGSQL = "Update MSPSeqgenstate set CURRENTBATCHEND = CURRENTBATCHEND + ${BATCHSIZE} where SEQNAME = '${SEQNAME}' and ORGANIZATIONID = ${ORGANIZATIONID} returning CURRENTBATCHEND";//NO I18N
    
    /**
     * Overwrite the batch end with an exact value instead of adding to it; VarNodeSeqGenModel
     * writes its computed slot end through these.
     */
    private String uPDATE_GIVEN_VAULE_SEQGENSTATE = "Update Seqgenstate set CURRENTBATCHEND = ${CURRENTBATCHEND} where SEQNAME = '${SEQNAME}'";
    private String uPDATE_GIVEN_VAULE_MSPSEQGENSTATE = "Update MSPSeqgenstate set CURRENTBATCHEND = ${CURRENTBATCHEND} where SEQNAME = '${SEQNAME}' and ORGANIZATIONID = ${ORGANIZATIONID}";
    
    /**
     * Id ranges for non-segregated tables: the primary server takes the lower half of
     * PMP_MAX_VALUE and the secondary the upper half. The SDMS pair spans both halves and is used
     * when the halves are not split.
     */
    private static Long nonMSPSlaveStart = PMPConstants.PMP_MAX_VALUE / 2 + 1 ;
    private static Long nonMSPSlaveEnd = PMPConstants.PMP_MAX_VALUE ;
    private static Long nonMSPPrimaryStart = 0L ;
    private static Long nonMSPPrimaryEnd = PMPConstants.PMP_MAX_VALUE / 2 - 1 ;
    private static Long nonMSPSDMSStart = nonMSPPrimaryStart;
    private static Long nonMSPSDMSEnd = nonMSPSlaveEnd;

    /**
     * When single-database multi-server mode is on, ids are not split into primary and secondary
     * halves. setNodeConf also turns the split off in the node model, and DualNodeSeqGenModel
     * reads the server setting again on each verification.
     */
    private static boolean isMultiServer = ServerUtil.isSingleDBMultiServerEnabled();
    private static boolean noPriSecRangeSegregation = isMultiServer;

    private static int betweenChunkCount = 100;


    static {

        // Runs once per class load, after the static fields above are initialized, so setNodeConf
        // can override noPriSecRangeSegregation and batchSize. A configured SeqGenBatchSize or
        // SeqGenStartValue must parse as a number.
        String seqGenBatchSize = PersistenceInitializer.getConfigurationValue("SeqGenBatchSize");
        String seqGenStartValue = PersistenceInitializer.getConfigurationValue("SeqGenStartValue");

        if (seqGenBatchSize != null) {
            defaultBatchSize = Integer.parseInt(seqGenBatchSize);
        }    
        
        if (seqGenStartValue != null) {
            defaultStartValue = Long.parseLong(seqGenStartValue);
        }    

        // A failure reading DBName is logged and leaves the PostgreSQL dialect selected.
        try {
            String dbType = PersistenceInitializer.getConfigurationValue("DBName");
            if ("mssql".equals(dbType)) {
                isMSSQL = true;
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error is static block : " + ex.getMessage());
        }    

        // The segregated-table list must be loaded before any instance's init, which tests names
        // against it.
        loadSeggregatedTableIsValues();                
        setNodeConf();

        LOG.log(Level.INFO, "Node Model : " + isNodeModel + " noPriSecRangeSegregation : " + noPriSecRangeSegregation );

    }

    /**
     * Reads node.conf under the conf folder of server.dir, or of server.home when server.dir is
     * unset. If the file loads, the node model is switched on with a batch size of 10000 and no
     * primary/secondary split; node.number and node.count default to 1 and 2 when absent. If the
     * file is missing or unreadable, the IOException is logged, every node setting keeps its
     * default and the dual-node model is used.
     */
    private static void setNodeConf() {
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if(home==null)
            home = PasstrixliteUtil.getSystemProperty("server.home");
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        String fileName =  home + File.separator  +"conf"+ File.separator +"node.conf";//NO i18N        
        try {
            File file = new File(fileName);
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            Properties property = new Properties();
            property.load(bis);
            nodeNumber = Integer.parseInt((String) property.getOrDefault("node.number", "1"));
            nodeCount = Integer.parseInt((String) property.getOrDefault("node.count", "2"));
            nodeName = property.getProperty("node.name");//NO i18N
            String nodeServerType = property.getProperty("node.type");
            // Only a node.type of head, in any case, marks this server as the head node; a missing
            // type leaves it false.
            if((nodeServerType != null) && ("head".equalsIgnoreCase(nodeServerType)))//NO i18N
            {
                isNodeServerHead = true;
            }
            isNodeModel = true;
            noPriSecRangeSegregation = true;
            setBatchSize();
            LOG.log(Level.INFO, "Node Model : " + isNodeModel + " Node Number : " + nodeNumber + " Node Count : " + nodeCount + " Node server type is head : " + isNodeServerHead + " Node Name : " + nodeName );

        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cannot load node.conf file " + e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, "Cannot load node.conf file " + ioe.getMessage());
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    LOG.log(Level.SEVERE, "Cannot load node.conf file " + ioe.getMessage());
                }
            }
        }
    }

    public static boolean getNodeModel() {
        return isNodeModel;
    }

    /**
     * Must run after name is set, since each model keeps the sequence name. VarNodeSeqGenModel
     * also fixes its cycle length and slot end at this point, from the static node settings and
     * batch size.
     */
    private void setSeqGenModel() {
        if (isNodeModel) {
            seqgenModel = new VarNodeSeqGenModel(name);
        }
        else {
            seqgenModel = new DualNodeSeqGenModel(name);
        }
    }

    /**
     * Returns 10000 in the node model and 300 otherwise; init assigns this to the shared
     * batchSize.
     */
    private static int getDefaultBatchSize() {
        return (isNodeModel) ? 10000 : 300 ;
    }

    private static void setBatchSize() {
        batchSize = (isNodeModel) ? 10000 : 300;
    }

    /**
     * Prefixes each message with the sequence name in brackets, so log lines from different
     * generators can be told apart.
     */
    private void log(Level level, String message) {
        message = "["+name+"] "+message;//NO I18N
        LOG.log(level, message);
    }

    private void log(Level level, String message, Exception excep) {
        message = "["+name+"] "+message;//NO I18N
        LOG.log(level, message, excep);
    }

    /**
     * Template tables exist once per organization, so the physical name gets an underscore and the
     * thread-local organization id appended; for example, table Foo with organization 7 becomes
     * Foo_7. Other tables use the metadata name as is.
     */
    private String getTableName() {
        return (isTemplateTable) ? (tableName + "_" + MSPUtil.getOrgIdFromThreadLocal()) : tableName;//NO I18N
    }

    /**
     * Repeats the metadata lookup while no table has been found, so a table registered after init
     * is picked up on the next batch load or verification.
     */
    private void checkAndSetTableName() {
        if(tableName == null) {
            setTableColumnName();
        }
    }

    /**
     * Substitutes the sequence name and batch size into this instance's query templates in place.
     * It must run after name and batchSize are set, and only once, since the placeholders are gone
     * afterwards. The organization id and batch-end placeholders are kept for per-call
     * substitution.
     */
    private void setQueries() {

        iNSERT_IF_NOT_EXIST_SEQGENSTATE_MSSQL = iNSERT_IF_NOT_EXIST_SEQGENSTATE_MSSQL.replace("${SEQNAME}", name);//NO I18N
        iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL = iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL.replace("${SEQNAME}", name);//NO I18N

        uPDATE_RETURN_SEQGENSTATE_MSSQL = uPDATE_RETURN_SEQGENSTATE_MSSQL.replace("${BATCHSIZE}", Integer.toString(batchSize)).replace("${SEQNAME}", name);//NO I18N
        uPDATE_RETURN_MSPSEQGENSTATE_MSSQL = uPDATE_RETURN_MSPSEQGENSTATE_MSSQL.replace("${BATCHSIZE}", Integer.toString(batchSize)).replace("${SEQNAME}", name);//NO I18N

        iNSERT_IF_NOT_EXIST_SEQGENSTATE_PGSQL = iNSERT_IF_NOT_EXIST_SEQGENSTATE_PGSQL.replace("${SEQNAME}", name);//NO I18N
        iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL = iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL.replace("${SEQNAME}", name);//NO I18N
        uPDATE_RETURN_SEQGENSTATE_PGSQL = uPDATE_RETURN_SEQGENSTATE_PGSQL.replace("${BATCHSIZE}", Integer.toString(batchSize)).replace("${SEQNAME}", name);//NO I18N
        uPDATE_RETURN_MSPSEQGENSTATE_PGSQL = uPDATE_RETURN_MSPSEQGENSTATE_PGSQL.replace("${BATCHSIZE}", Integer.toString(batchSize)).replace("${SEQNAME}", name);//NO I18N

        uPDATE_GIVEN_VAULE_SEQGENSTATE = uPDATE_GIVEN_VAULE_SEQGENSTATE.replace("${SEQNAME}", name);//NO I18N
        uPDATE_GIVEN_VAULE_MSPSEQGENSTATE = uPDATE_GIVEN_VAULE_MSPSEQGENSTATE.replace("${SEQNAME}", name);//NO I18N
    }

    /**
     * Finds the column whose GENERATOR_NAME matches this sequence by joining TableDetails to
     * ColumnDetails on TABLE_ID, reading only the first matching row of each table. When nothing
     * matches, the fields keep their values. A lookup failure is logged and not thrown.
     */
    private void setTableColumnName() {

        if (this.name != null) {

            SelectQuery query = new SelectQueryImpl(Table.getTable("TableDetails"));

            query.addJoin(new Join("TableDetails","ColumnDetails",new String[]{"TABLE_ID"},new String[]{"TABLE_ID"},Join.INNER_JOIN));//NO I18N

            query.addSelectColumn(Column.getColumn("ColumnDetails", "COLUMN_NAME"));//NO I18N
            query.addSelectColumn(Column.getColumn("ColumnDetails", "COLUMN_ID"));//NO I18N
            query.addSelectColumn(Column.getColumn("TableDetails", "TABLE_NAME"));//NO I18N
            query.addSelectColumn(Column.getColumn("TableDetails", "TABLE_ID"));//NO I18N
            query.addSelectColumn(Column.getColumn("TableDetails", "ISTEMPLATE"));//NO I18N

            Criteria crit = new Criteria(Column.getColumn("ColumnDetails", "GENERATOR_NAME"), this.name, QueryConstants.EQUAL, false);//NO I18N
            query.setCriteria(crit);

            try {
                DataObject dobj = DataAccess.get(query);
                    Row columnDetailsRow = dobj.getRow("ColumnDetails");//NO I18N
                    if (columnDetailsRow != null) {
                        this.columnName = (String) columnDetailsRow.get("COLUMN_NAME");//NO I18N
                    }
                    Row tableDetailsRow = dobj.getRow("TableDetails");//NO I18N
                    if (tableDetailsRow != null) {
                        this.tableName = (String) tableDetailsRow.get("TABLE_NAME");//NO I18N
                        this.isTemplateTable = (boolean) tableDetailsRow.get("ISTEMPLATE");//NO I18N
                    }

            } catch (DataAccessException e) {
                log(Level.SEVERE, e.getMessage(), (Exception) e);
            }
        }
    }

    /**
     * Returns the offset that node slots and empty-table batch ends are measured from. For an MSP
     * table it is one below the organization's range start, or one below the start of its upper
     * half when this server is the secondary and the halves are split. For other tables it is the
     * secondary half's start in that case and 0 otherwise.
     */
    private Long getEdenZero() {
        Long zerothValue = null;
        if(isMSPSegregatedTable) {
            Long[] orgRange = getOrganizationIdRange();
            Long orgStart = orgRange[0];
            zerothValue = (!noPriSecRangeSegregation && StandAloneUtils.IS_SLAVE) ? (orgStart + ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) - 1) : (orgStart - 1);
        }
        else {
            zerothValue = (!noPriSecRangeSegregation && StandAloneUtils.IS_SLAVE) ? nonMSPSlaveStart : nonMSPPrimaryStart;
        }
        return zerothValue;
    }

    private Long getEdenTop() {
        Long topValue = null;
        if(isMSPSegregatedTable) {
            Long[] orgRange = getOrganizationIdRange();
            Long orgEnd = orgRange[1];
            topValue = (!noPriSecRangeSegregation && !StandAloneUtils.IS_SLAVE) ? (orgEnd - ( MSPConstants.ORG_UNIT_IDRANGE / 2 )) : orgEnd;
        }
        else {
            topValue = (!noPriSecRangeSegregation && !StandAloneUtils.IS_SLAVE) ? (nonMSPSlaveEnd) : (nonMSPPrimaryEnd);
        }
        return topValue;
    }
    
    /**
     * Rounds up to the next multiple of batchSize strictly above the number, so an exact multiple
     * moves one batch further. With batch size 300, 450 gives 600 and 600 gives 900; null is
     * treated as 0 and gives 300.
     */
    private static Long ceilBasedOnBatchSize(Long number) {
        if(number == null) number = 0L;
        return (( number / batchSize ) + 1) * batchSize;
    }

    /**
     * Initializes the generator for the given sequence name.
     *
     * @param name - name of the id gen to init
     */
    
    public void init(String name) throws PersistenceException {
        
        this.name = name;
        
        if(name == null || name.trim().length() == 0) {
        	
            throw new IllegalArgumentException("SeqName cannot be null or empty");
            
        }
        // Order matters here. The model and shared batch size are fixed first, then the cycle
        // length, the segregation flag, the query templates that embed the batch size and the
        // table lookup, all before the model's init touches the database. Any failure from the
        // model's init is rethrown as a PersistenceException that carries only its message.
        setSeqGenModel();
        batchSize = getDefaultBatchSize();
        rangeOccupiedBySingleCompletedCycle = nodeCount * batchSize;
        startValue = defaultStartValue;
        // The sequence name, not the table name, is matched against the UVNAME values from
        // msptables.xml.
        isMSPSegregatedTable = mspTableNameVsFullId.containsValue(this.name);
        setQueries();
        setTableColumnName();
        try {
            seqgenModel.init();
            log(Level.INFO,"Seqgen Init completed : " + this);
        } catch( Exception e) {
            log(Level.SEVERE,"Exception in init block : " + e.getMessage());
            throw new PersistenceException(e.getMessage());
        }
        log(Level.INFO,"[batchSize, startValue]: "+batchSize+", "+startValue);
    }

    /**
     * Runs the delegate in a transaction of its own. Any transaction already on the thread is
     * suspended, a new one is begun and committed, and the suspended one is resumed in the finally
     * block, so the state-row change commits apart from the caller's work. When the delegate
     * throws, the exception is logged, the new transaction is rolled back if one is still present,
     * and null is returned. If the rollback itself fails, the delegate's exception is rethrown.
     */
    private Object runInTransaction(PMPUtils.MethodDelegation methodToRun) throws Exception {
        Transaction oldTransaction = null, newTransaction = null;
        try {
            // getTransaction returns the transaction currently bound to the thread, so a non-null
            // result is the caller's transaction, which has to be suspended.
            newTransaction = DataAccess.getTransactionManager().getTransaction();
        } catch (SystemException e) {
            log(Level.WARNING, e.getMessage(), e);
            throw e;
        }
        if (newTransaction != null) {
            try {
                oldTransaction = DataAccess.getTransactionManager().suspend();
            } catch (SystemException e) {
                log(Level.WARNING, e.getMessage(), e);
                throw e;
            }
        }
        try {
            DataAccess.getTransactionManager().begin();
            Object toRet = methodToRun.callThisMethod();
            DataAccess.getTransactionManager().commit();
            return toRet;
        } catch (Exception e) {
            log(Level.SEVERE, e.getMessage(), e);
                try {
                    if(DataAccess.getTransactionManager().getTransaction() != null) {
                        DataAccess.getTransactionManager().rollback();
                    }
                } catch (IllegalStateException | SecurityException | SystemException e1) {
                    log(Level.WARNING, e.getMessage(), e);
                    throw e;
                }
        } finally {
            if (oldTransaction != null) {
                try {
                    DataAccess.getTransactionManager().resume(oldTransaction);
                } catch (InvalidTransactionException | IllegalStateException | SystemException e) {
                    log(Level.WARNING, e.getMessage(), e);
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Fills in the organization id only for MSP and template generators, whose templates carry
     * that placeholder, so orgId may be null for plain tables. The row count is not checked, so an
     * existing row is left as it was.
     */
    private void executeInsert(String insertQuery, Long orgId) throws SQLException {

        if(isMSPSegregatedTable || isTemplateTable) {
            insertQuery = insertQuery.replace("${ORGANIZATIONID}",Long.toString(orgId));//NO I18N
        }

        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement preps = conn.prepareStatement(insertQuery);  ) {
            preps.executeUpdate();
        }
        
    }

    /**
     * Wraps executeInsert in runInTransaction, so an insert failure is logged there and not thrown
     * to the caller.
     */
    private void executeInsertInTransaction(String insertQuery, Long orgId) throws Exception {
        PMPUtils.MethodDelegation deleg = varArgs -> {
            executeInsert(insertQuery, orgId);
            return null;
        };
        runInTransaction(deleg);
    }

    /**
     * Returns the new batch end read back from the update, or null when the update failed inside
     * runInTransaction.
     */
    private Long executeUpdateInTransaction(final String updateQuery) throws Exception {
        return (Long) runInTransaction(varArgs -> executeUpdate(updateQuery));
    }

    private void executeUpdateGivenCurrentBatchEndInTransaction(final String updateQuery, final Long currentBatchEnd) throws Exception {
        runInTransaction(varArgs -> executeUpdateGivenCurrentBatchEnd(updateQuery, currentBatchEnd));
    }

    private void executeInsertUpdateGivenCurrentBatchEndInTransaction(final String updateQuery, final Long currentBatchEnd) throws Exception {
        runInTransaction(varArgs -> executeInsertUpdateGivenCurrentBatchEnd(updateQuery, currentBatchEnd));
    }

    /**
     * Runs an increment-and-return statement through executeQuery, because both dialect forms
     * yield the updated CURRENTBATCHEND as a result set. The organization id comes from the thread
     * local for MSP and template generators. When no row matches the sequence key, no result row
     * comes back and 0 is returned, which loadNextBatch reads as a missing state row. For example,
     * a row at 600 with batch size 300 returns 900.
     */
    private Long executeUpdate(String updateQuery) throws SQLException {

        if (isMSPSegregatedTable || isTemplateTable) {
            Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            updateQuery = updateQuery.replace("${ORGANIZATIONID}", Long.toString(orgId));//NO I18N                    
        }
                
        try (Connection conn = RelationalAPI.getInstance().getConnection();

                PreparedStatement preps = conn.prepareStatement(updateQuery); 
                ResultSet rset = preps.executeQuery()) {
                
            if(!rset.next()) {
                return 0L;
            }

            return rset.getLong(1);

        }
        
    }

    /**
     * Sets CURRENTBATCHEND to the given value and returns the number of rows changed, which is 0
     * when the state row does not exist; callers ignore the count.
     */
    private Long executeUpdateGivenCurrentBatchEnd(String updateQuery, final Long currentBatchEnd) throws SQLException {

        if (isMSPSegregatedTable || isTemplateTable) {
            Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            updateQuery = updateQuery.replace("${ORGANIZATIONID}", Long.toString(orgId));//NO I18N                    
        }

        updateQuery = updateQuery.replace("${CURRENTBATCHEND}", Long.toString(currentBatchEnd));//NO I18N

        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement preps = conn.prepareStatement(updateQuery); ) {

            return ((long) preps.executeUpdate());

        }
        
    }

    private Long executeInsertUpdateGivenCurrentBatchEnd(String updateQuery, final Long currentBatchEnd) throws SQLException {

        if (isMSPSegregatedTable || isTemplateTable) {
            Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            updateQuery = updateQuery.replace("${ORGANIZATIONID}", Long.toString(orgId));//NO I18N                    
        }

        updateQuery = updateQuery.replace("${CURRENTBATCHEND}", Long.toString(currentBatchEnd));//NO I18N

        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement preps = conn.prepareStatement(updateQuery); ) {

            return ((long) preps.executeUpdate());

        }
        
    }

    /**
     * Returns the next id for the current organization or the plain table. The model's init runs
     * first: the dual-node model does work only until the state is verified, while the node model
     * re-derives the slot and writes its end to the state row on every call. When the in-memory
     * counter is missing, zero or has reached its batch end, the model reserves a new batch and
     * the counter it sets is returned as is. Otherwise the counter goes up by one. Any exception
     * is logged and 0 is returned instead of an id.
     */
    public synchronized Object nextValue() {
        // A failure here is logged, and allocation continues with the counters already in memory.
        try {
            seqgenModel.init();
        } catch (Exception e1) {
            log(Level.SEVERE, e1.getMessage(), e1);
        }
        try {
            
            if(isMSPSegregatedTable) {//MSP and Non Template
            	
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                
                Long currId = orgVsCurrId.get(orgId);
                
                Long mspBatchEnd = orgVsBatchEnd.get(orgId);
                
                // Example with the dual-node model and batch size 300: after a reservation that
                // moved the row to 900, currId is 601. The following calls return 602 up to 900,
                // and the call after 900 reserves 901 to 1200 and returns 901.
                if((isNullOrZero(currId)) || (isNullOrZero(mspBatchEnd)) || ( mspBatchEnd <= currId) ) {
                	
                    seqgenModel.loadNextBatch();
                    
                } else {

                	currId = currId + 1;                
                	addCurrVal(orgId, currId);
                	
                }

                log(Level.INFO,"Next : " + this);
                
                // Read back from the map because loadNextBatch writes the new counter there rather
                // than into currId.
                return orgVsCurrId.get(orgId);
                
            }
            else if(isTemplateTable) {//MSP and Template Table
            	
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                
                Long currId = templateTableVsCurrId.get(orgId);
                
                Long templateBatchEnd = templateTableVsBatchEnd.get(orgId);
                
                if((isNullOrZero(currId)) || (isNullOrZero(templateBatchEnd)) || ( templateBatchEnd <= currId) ) {
                	
                    seqgenModel.loadNextBatch();
                    
                } else {

                	currId = currId + 1;                
                	addTemplateTableCurrVal(orgId, currId);
                	
                }

                log(Level.INFO,"Next : " + this);
                
                return templateTableVsCurrId.get(orgId);
            }
            else {//Non MSP Segregated table

            	// Plain tables use the instance fields instead of the maps, with the same refill
            	// rule.
            	if((currVal == 0) || (batchEnd == 0) || ( batchEnd <= currVal ) ) {
            		
                    seqgenModel.loadNextBatch();
                    
                } else {

                	currVal++; 
                	
                }

                log(Level.INFO,"Next : " + this);
                
                return currVal;
                
            }
            
        } catch( Exception e) {
        	
            log(Level.SEVERE,e.getMessage(),e);
            
        }
        return 0L;
    }

    /**
     * Moves the counter so that later ids come after the given value, for callers that insert an
     * explicit id. A value equal to the counter returns the counter unchanged. A value below the
     * counter consumes one id through nextValue and returns the new counter. A value above it
     * reserves a further span of whole batches when it reaches the batch end, so the value falls
     * inside, then raises the counter to the value and returns the value.
     */
    public synchronized Object setValue(Object val) throws DataAccessException {

        long zeroValue = 0;
        // The argument must be a Long; any other type fails this cast before the try block.
        long value = (Long) val;

        try {
            
            if(isMSPSegregatedTable) {//MSP and Non Template
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());

                Long currId = orgVsCurrId.get(orgId);
                
                Long mspBatchEnd = orgVsBatchEnd.get(orgId);
                
                if(isNullOrZero(currId)) {
                	
                    currId = zeroValue;
                    
                }
                
                if(isNullOrZero(mspBatchEnd)) {
                	
                    mspBatchEnd= zeroValue;
                    
                }
                
                if (currId == value) {
                	
                    return currId;
                    
                }
                
                if(currId > value) {
                	
                    nextValue();
                    
                    return orgVsCurrId.get(orgId);
                    
                }

                // Example with batch size 300, batch end 900 and value 1500: the quotient (1500 -
                // 900) / 300 is 2, the increment 900 and the enclosing batch 1800. The state row
                // advances by 900. In the dual-node model the counter starts just below the newly
                // reserved range and is then raised to 1500, so the next id is 1501.
                if(mspBatchEnd<=value) {

                	
                    long quoitent = (value - mspBatchEnd) / batchSize;
                    long incrementValue = (quoitent + 1) * batchSize;

                    long enclosingBatch = incrementValue + mspBatchEnd;
                    
                    seqgenModel.loadRequestedBatch(incrementValue);
                    // The node model's loadRequestedBatch reserves nothing in the database, so
                    // only the in-memory batch end is moved to the enclosing batch.
                    if (isNodeModel) {
                        addBatchEnd(orgId,enclosingBatch);
                    } else {
                        // Values from the range just reserved in the state row follow.
                        currId = orgVsBatchEnd.get(orgId) - incrementValue;
                    }
                }

                addCurrVal(orgId, Math.max(currId, value));
                
                return value;
                
            } else if(isTemplateTable) {//MSP and Template Table
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());

                Long currId = templateTableVsCurrId.get(orgId);
                
                Long templateBatchEnd = templateTableVsBatchEnd.get(orgId);
                
                if(isNullOrZero(currId)) {
                	
                    currId = zeroValue;
                    
                }
                
                if(isNullOrZero(templateBatchEnd)) {
                	
                    templateBatchEnd = zeroValue;
                    
                }
                
                if (currId == value) {
                	
                    return currId;
                    
                }
                
                if(currId > value) {
                	
                    nextValue();
                    
                    return templateTableVsCurrId.get(orgId);
                    
                }

                // Same arithmetic as the MSP branch, applied to the template-table maps of the
                // current organization.
                if(templateBatchEnd<=value) {

                	
                    long quoitent = (value - templateBatchEnd) / batchSize;
                    long incrementValue = (quoitent + 1) * batchSize;

                    long enclosingBatch = incrementValue + templateBatchEnd;
                    
                    seqgenModel.loadRequestedBatch(incrementValue);
                    if (isNodeModel) {
                        addTemplateTableBatchEnd(orgId,enclosingBatch);
                    } else {
                        // Values from the range just reserved in the state row follow.
                        currId = templateTableVsBatchEnd.get(orgId) - incrementValue;
                    }
                }

                addTemplateTableCurrVal(orgId, Math.max(currId, value));
                
                return value;
            }
            else{//Non MSP Segregated table

                if (currVal == value) {
                    return currVal;
                }
                
                if(currVal > value) {
                	
                    nextValue();
                    
                    return currVal;
                    
                }

                // Same arithmetic on the plain-table fields; for example, batch end 900, value
                // 1000 and batch size 300 give quotient 0, increment 300 and enclosing batch 1200.
                if(batchEnd<=value) {//No I18N

                    long quoitent = (value - batchEnd) / batchSize;
                    long incrementValue = (quoitent + 1) * batchSize;
    
                    long enclosingBatch = incrementValue + batchEnd;
                    
                    seqgenModel.loadRequestedBatch(incrementValue);
                    
                    if (isNodeModel) {
                        batchEnd = enclosingBatch;
                    } else {
                        // Values from the range just reserved in the state row follow.
                        currVal = batchEnd - incrementValue;
                    }
    
                }

                currVal = Math.max(currVal, value);
                
                return value;
                
            }
            
        } catch(Exception e) {
        	
            log(Level.SEVERE,"Exception occurred in setValue : "+e.getMessage(),e);
            
            // Marks this generator for verification again, so its state row is checked on the
            // next call, before the error is rethrown.
            tableVerified = false;
            orgVsTableVerified.remove(MSPUtil.getOrgIdLongFromThreadLocal());
            orgVsTemplateTableVerified.remove(MSPUtil.getOrgIdLongFromThreadLocal());
            
            throw new DataAccessException(e);
            
        }
    }

    /**
     * Holds no resources of its own, so cleanup only writes a trace line.
     */
    public void cleanup() throws PersistenceException {
    	
        LOG.log(Level.FINEST, "{0} : cleanup called.", this);//NO I18N
        
    }

    /**
     * Deletes this sequence's state row. For MSP and template generators only the thread's
     * organization row in MSPSeqGenState is deleted, otherwise the SeqGenState row. In-memory
     * counters and verification flags are left as they are, and a delete failure is logged, not
     * thrown.
     */
    public void remove() throws PersistenceException {
        try {
        	
            if (isMSPSegregatedTable || isTemplateTable) {
            	
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                
                Criteria deleteCriteria = new Criteria(Column.getColumn("MSPSeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false)
                				.and(new Criteria(Column.getColumn("MSPSeqGenState","ORGANIZATIONID"), orgId,QueryConstants.EQUAL));
                
                DataAccess.delete(deleteCriteria);
                
            } else {
            	
                Criteria deleteCriteria = new Criteria(Column.getColumn("SeqGenState", "SEQNAME"),name, QueryConstants.EQUAL, false);//NO I18N
                
                DataAccess.delete(deleteCriteria);
                
            }
            
        } catch (DataAccessException e) {
        	
            log(Level.SEVERE, e.getMessage(), e);
            
        }
    }

    /**
     * Shows the counter and batch end that apply to the thread's organization, so the same
     * generator prints differently per organization. It is used in the log lines of init,
     * nextValue and loadNextBatch.
     */
    public String toString() {
    	
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        
        Long printCurrentValue = null;
        
        Long printBatchEnd = null;
        if(isMSPSegregatedTable) {
        	
         printCurrentValue = orgVsCurrId.get(orgId);
         
         printBatchEnd = orgVsBatchEnd.get(orgId);
         } 
        else if(isTemplateTable) {
            printCurrentValue = templateTableVsCurrId.get(orgId);
            printBatchEnd = templateTableVsBatchEnd.get(orgId);
        }
        else{
        	
         printCurrentValue = currVal;
         
         printBatchEnd = batchEnd;
        
        }
        return "<" + name + " " + printCurrentValue + " " + printBatchEnd + " msp=\"" + (isMSPSegregatedTable ? "T" : "F")+ "\" template=\"" + (isTemplateTable ? "T" : "F") + "\" ORGId=\"" + orgId + "\""+" />";

    }

    /**
     * Zero and null both mean that no batch has been loaded for that key.
     */
    private boolean isNullOrZero(Long value) {
        return ( value == null || value.equals(0L) );
    }
    /**
     * These setters synchronize on the generator, the same lock as nextValue and setValue, so
     * model code called from within those methods re-enters it without blocking.
     */
    synchronized void addCurrVal(Long orgnId, Long currentId) {
    	orgVsCurrId.put(orgnId, currentId);
    }

    synchronized void addBatchEnd(Long orgnId, Long batchEnd) {
    	orgVsBatchEnd.put(orgnId, batchEnd);
    }

    synchronized void addTemplateTableCurrVal(Long orgnId, Long currentId) {
    	templateTableVsCurrId.put(orgnId, currentId);
    }

    synchronized void addTemplateTableBatchEnd(Long orgnId, Long batchEnd) {
    	templateTableVsBatchEnd.put(orgnId, batchEnd);
    }
    
    
    /**
     * Returns only the plain-table counter; the per-organization counters of MSP and template
     * generators are not consulted.
     */
    public Object getCurrentValue() {
        return currVal;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Adds MAX of the column to the caller's query as a select column, which changes that query
     * object, then reads the first column of the first row. Returns 0 when no data set comes back
     * or the query fails, and logs the failure.
     */
    Long getMaxOfColumn(SelectQuery query, String table, String colName) {
        Long toRet = new Long(0);
        RelationalAPI relAPI = RelationalAPI.getInstance();
        Column col = new Column(table, colName);
        col = col.maximum();
        query.addSelectColumn(col);

        try (Connection conn = relAPI.getConnection(); DataSet dataSet = relAPI.executeQuery(query, conn)) {
            if (dataSet != null) {
                dataSet.next();
                Long data = dataSet.getLong(1);
                return data;
            }
        } catch (Exception ex) {
            log(Level.SEVERE, ex.getMessage(), ex);
        }
        return toRet;
    }

    /**
     * Returns the largest value of the column within the inclusive BETWEEN boundaries, or 0 when
     * the table does not exist or no boundaries are given. Ptrx_RequestRelease.REQUESTID is a
     * special case: when nonzero, the larger maximum of that table and Ptrx_RequestReleaseAudit
     * within the same boundaries is used, so a new batch starts above ids found in either table.
     */
    private Long getMaxValue(String tableName, String columnName, Long[] boundaries) throws SQLException {

        if (isTableExists(tableName) && (boundaries != null)) {

            SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));

            if (boundaries != null) {
                query.setCriteria(new Criteria(Column.getColumn(tableName, columnName), boundaries, QueryConstants.BETWEEN));
            }

            if(tableName != null && columnName != null && "Ptrx_RequestRelease".equalsIgnoreCase(tableName) && "REQUESTID".equalsIgnoreCase(columnName) && isTableExists("Ptrx_RequestReleaseAudit") && isTableExists("Ptrx_RequestRelease")) {//NO I18N
                log(Level.INFO, "RequestRelease.REQUESTID is being checked");//NO I18N
                Long maxRequestId = getMaxOfRequestReleaseAndItsAudit(boundaries);
                log(Level.INFO, "Max REQUESTID derived from both Ptrx_RequestRelease and Ptrx_RequestReleaseAudit is : " + maxRequestId);//NO I18N
                if(!isNullOrZero(maxRequestId)) {
                    log(Level.INFO, "REQUESTID derived is isNullOrZero --> " + maxRequestId);//NO I18N
                    return maxRequestId;
                } else {
                    log(Level.INFO, "Max REQUESTID derived from both Ptrx_RequestRelease and Ptrx_RequestReleaseAudit is null or zero. So continuing with the existing flow below.");//NO I18N
                }
            }
            
            return getMaxOfColumn(query, tableName, columnName);

        }

        return 0L;

    }

    /**
     * Queries both tables with the same boundaries and returns the larger maximum, or the table's
     * maximum on a tie. Any failure is logged and 0 is returned, which makes getMaxValue fall back
     * to the single-table query.
     */
    private Long getMaxOfRequestReleaseAndItsAudit(Long[] boundaries) {
        Long maxValueInAudit = 0L;
        Long maxValueInTable = 0L;
        try {
            
            SelectQuery auditQuery = new SelectQueryImpl(Table.getTable("Ptrx_RequestReleaseAudit"));//NO I18N
            if (boundaries != null) {
                log(Level.INFO, "Boundaries are not null");//NO I18N
                auditQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_RequestReleaseAudit", "REQUESTID"), boundaries, QueryConstants.BETWEEN));//NO I18N
            }            
            log(Level.INFO, "Going to get max REQUESTID from Ptrx_RequestReleaseAudit");//NO I18N
            maxValueInAudit = getMaxOfColumn(auditQuery, "Ptrx_RequestReleaseAudit", "REQUESTID");//NO I18N
            log(Level.INFO, "Max REQUESTID in Ptrx_RequestReleaseAudit is : " + maxValueInAudit);//NO I18N

            
            SelectQuery requestReleaseQuery = new SelectQueryImpl(Table.getTable("Ptrx_RequestRelease"));//NO I18N
            if (boundaries != null) {
                requestReleaseQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_RequestRelease", "REQUESTID"), boundaries, QueryConstants.BETWEEN));//NO I18N
            }            
            log(Level.INFO, "Going to get max REQUESTID from Ptrx_RequestRelease");//NO I18N
            maxValueInTable = getMaxOfColumn(requestReleaseQuery, "Ptrx_RequestRelease", "REQUESTID");//NO I18N
            log(Level.INFO, "Max REQUESTID in Ptrx_RequestRelease is : " + maxValueInTable);//NO I18N

            if(maxValueInAudit > maxValueInTable) {
                log(Level.INFO, "Max REQUESTID in Ptrx_RequestReleaseAudit is " + maxValueInAudit + ", which is greater than the one in Ptrx_RequestRelease : " + maxValueInTable + ". Considering the audit table's value.");//NO I18N
                return maxValueInAudit;
            }
            
            log(Level.INFO, "Max REQUESTID in Ptrx_RequestRelease is " + maxValueInTable + ", which is greater than the one in Ptrx_RequestReleaseAudit : " + maxValueInAudit + ". Considering the request release table's value.");//NO I18N
            return maxValueInTable;
            
        } catch (Exception exception) {
            log(Level.SEVERE, "Exception while getting the max REQUESTID from Ptrx_RequestReleaseAudit. Continuing with Ptrx_RequestRelease alone.", exception);//NO I18N
        }
        return 0L;
    }

    /**
     * Returns one more than the largest value already generated for the table.
     *
     * @return start value
     */ 
    public Long getStartValue() {
        Long maxGeneratedValueForTable = 0L;
        // A SQL failure is logged and treated as an empty table, which gives 1.
        try {
            maxGeneratedValueForTable = seqgenModel.getMaxValueGenerated();
        } catch (SQLException e) {
            log(Level.SEVERE, e.getMessage(), e);
        }
        return (maxGeneratedValueForTable+1);
    }

    /**
     * Returns the upper bound of the id range for this server.
     *
     * @return max value
     */
    public Long getMaxValue() {

        // For MSP tables, returns the top of the organization's range, or of its lower half when
        // this server is the primary and the halves are split. For other tables, returns the top
        // of the primary half in that case and the top of the whole space otherwise.
        if (isMSPSegregatedTable) {
            Long[] orgRange = getOrganizationIdRange();
            return (!noPriSecRangeSegregation && !StandAloneUtils.IS_SLAVE) ? orgRange[1] - ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) : orgRange[1];
        }

        return (!noPriSecRangeSegregation && !StandAloneUtils.IS_SLAVE) ? nonMSPPrimaryEnd : nonMSPSlaveEnd;

    }

    /**
     * Returns the name of the SequenceGenerator
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    public void renameTo(String newSeqName) throws PersistenceException {
    }

    /**
     * Counts matching rows in information_schema.tables with a case-insensitive name compare, so a
     * table of that name in any schema the connection can see counts. The result set is closed in
     * finally because it is opened inside the try body rather than in the resource list.
     */
    private static boolean isTableExists(String tableName) throws SQLException {

        ResultSet rset = null;

        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement preps = conn.prepareStatement("SELECT count(*) FROM information_schema.tables WHERE UPPER(table_name) = UPPER(?)");){//NO I18N

            preps.setString(1, tableName);
            rset = preps.executeQuery();

            if (!rset.next()) {
                return false;
            }

            int count = rset.getInt(1);
            return (count > 0);

        } finally {
            if (rset != null) {
                rset.close();
            }
        }
    }

    /**
     * Uses the range from MSPUtil when the organization table exists and a range is returned.
     * Otherwise, or on a SQL error, it falls back to 1 through ORG_UNIT_IDRANGE.
     */
    private Long[] getOrganizationIdRange() {
        try {
            if (isTableExists("Ptrx_OrganizationDetails")) {//NO I18N

                Long[] range = MSPUtil.getOrgIdRange();

                if (range != null) {
                    return range;
                }
            }
        } catch (SQLException e) {
            log(Level.SEVERE, e.getMessage(), e);
        }
        return new Long[]{ 1L, MSPConstants.ORG_UNIT_IDRANGE };
    }

    /**
     * Strategy for reserving batches. Subclasses are inner classes of the generator and read and
     * write its counters, maps and flags directly. init is called before each allocation,
     * loadNextBatch refills the counter for the current table kind, and loadRequestedBatch
     * reserves a given amount for setValue. getMaxValueGenerated scans the filled table within
     * this server's id range.
     */
    private abstract static class PMPSeqGenModel {

        protected String seqName ;

        private PMPSeqGenModel() {

        }

        protected PMPSeqGenModel(String seqgenName) {
            seqName = seqgenName ;
        }

        abstract void init() throws Exception;

        abstract void loadNextBatch() throws Exception;

        abstract void loadRequestedBatch(Long incrementBatchSize) throws Exception;

        abstract Long getMaxValueGenerated() throws SQLException;

    }

    /**
     * Node model: the id space past the base offset is divided into cycles of nodeCount batches,
     * and node n owns the n-th batch of every cycle. With 3 nodes, batch size 10000 and node 2,
     * the slots are 10001 to 20000, then 40001 to 50000, and so on. The slot is found from the
     * table's current maximum, and its end is written to the state row as an exact value rather
     * than added to.
     */
    private final class VarNodeSeqGenModel extends PMPSeqGenModel {

        /**
         * Fixed when the model is built in init, from the static node settings and the batch size
         * in force then. These fields shadow the outer field of the same name.
         */
        private final long rangeOccupiedBySingleCompletedCycle = nodeCount * batchSize;
        private final long thisNodeBatchEndFromPresentCycle = nodeNumber * batchSize;

        private VarNodeSeqGenModel() {

        }

        VarNodeSeqGenModel(String seqgenName) {
            super(seqgenName);
        }

        /**
         * Called at the start of every nextValue; the true flag makes doDBOperation first insert
         * the state row if it is missing.
         */
        void init() throws Exception {
            loadNextBatch(true);
        }

        void loadNextBatch() throws Exception{
            loadNextBatch(false);
        }

        /**
         * With no in-memory batch, the slot is derived from the table maximum. When the counter
         * has reached the slot end, both jump one cycle to this node's next slot: with 3 nodes and
         * batch size 10000, end 20000 becomes 50000 and the counter 40001. Otherwise the counter
         * is left alone. In every case the current slot end is then written to the matching state
         * row.
         */
        void loadNextBatch(boolean firstTimeInit) throws Exception {
            checkAndSetTableName();
            if(isMSPSegregatedTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Long orgCurrVal = orgVsCurrId.get(orgId);
                Long orgBatchEnd = orgVsBatchEnd.get(orgId);
                if(isNullOrZero(orgBatchEnd) || isNullOrZero(orgCurrVal)) {
                    Long maxValueInTable = getMaxValueGenerated();
                    Long[] nodeRange = getNodeRange(maxValueInTable);
                    Long[] nextValue = getNextValueInNodeRange(nodeRange);
                    orgCurrVal = nextValue[0];
                    orgBatchEnd = nextValue[2];
                    addBatchEnd(orgId, orgBatchEnd);
                    addCurrVal(orgId, orgCurrVal);
                } else if( orgCurrVal.equals(orgBatchEnd) ) {
                    orgBatchEnd = orgBatchEnd + rangeOccupiedBySingleCompletedCycle;
                    orgCurrVal = orgBatchEnd - batchSize + 1;
                    addBatchEnd(orgId, orgBatchEnd);
                    addCurrVal(orgId, orgCurrVal);
                }
                // The per-organization branches write MSPSeqGenState and the plain branch
                // SeqGenState; the insert-if-missing step runs only when called from init.
                doDBOperation(true, orgBatchEnd, firstTimeInit);
            }
            else if (isTemplateTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Long templateBatchEnd = templateTableVsBatchEnd.get(orgId);
                Long templateCurrVal = templateTableVsCurrId.get(orgId);
                if(isNullOrZero(templateBatchEnd) || isNullOrZero(templateCurrVal)) {
                    Long maxValueInTable = getMaxValueGenerated();
                    Long[] nodeRange = getNodeRange(maxValueInTable);
                    Long[] nextValue = getNextValueInNodeRange(nodeRange);
                    templateCurrVal = nextValue[0];
                    templateBatchEnd = nextValue[2];
                    addTemplateTableBatchEnd(orgId, templateBatchEnd);
                    addTemplateTableCurrVal(orgId, templateCurrVal);
                } else if( templateCurrVal.equals(templateBatchEnd) ) {
                    templateBatchEnd = templateBatchEnd + rangeOccupiedBySingleCompletedCycle;
                    templateCurrVal = templateBatchEnd - batchSize + 1;
                    addTemplateTableBatchEnd(orgId, templateBatchEnd);
                    addTemplateTableCurrVal(orgId, templateCurrVal);
                }
                doDBOperation(true, templateBatchEnd, firstTimeInit);
            }
            else {
                if((batchEnd == 0) || ((currVal == 0))) {
                    Long maxValueInTable = getMaxValueGenerated();
                    Long[] nodeRange = getNodeRange(maxValueInTable);
                    Long[] nextValue = getNextValueInNodeRange(nodeRange);
                    currVal = nextValue[0];
                    batchEnd = nextValue[2];
                } else if(currVal == batchEnd) {
                    batchEnd += rangeOccupiedBySingleCompletedCycle;
                    currVal = batchEnd - batchSize + 1;
                }
                doDBOperation(false, batchEnd, firstTimeInit);
            }
            log(Level.INFO,"loadNextBatch : " + this);
        }

        /**
         * Writes the slot end to SeqGenState, or to MSPSeqGenState for MSP and template tables. On
         * the init path a row with that end is inserted when none exists. The row is then always
         * set to the given end, so an existing row may move down as well as up. The organization
         * id is read from the thread local even for plain tables, whose query has no place for it.
         */
        void doDBOperation(boolean isMSPSeqGenState, Long currentBatchEnd, boolean ifNotExistInsert) throws Exception {
            Long orgId;
            String updateQuery;
            if(ifNotExistInsert) {
                orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                updateQuery = (isMSPSeqGenState)? ((isMSSQL)? iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL : iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL ) : ((isMSSQL)? iNSERT_IF_NOT_EXIST_SEQGENSTATE_MSSQL : iNSERT_IF_NOT_EXIST_SEQGENSTATE_PGSQL );
                updateQuery = updateQuery.replace("${CURRENTBATCHEND}", currentBatchEnd.toString());
                executeInsertInTransaction(updateQuery, orgId);
            }
            updateQuery = (isMSPSeqGenState)?uPDATE_GIVEN_VAULE_MSPSEQGENSTATE:uPDATE_GIVEN_VAULE_SEQGENSTATE;
            executeUpdateGivenCurrentBatchEndInTransaction(updateQuery, currentBatchEnd);
        }

        /**
         * Empty in the node model, because setValue moves the in-memory batch end itself for this
         * model.
         */
        void loadRequestedBatch(Long incrementBatchSize) throws Exception {
        }

        /**
         * Scans the whole range this server may use. For MSP tables that is the organization
         * range, cut to its lower or upper half by server role when the halves are split;
         * otherwise it is one of the fixed non-MSP ranges. getMaxValue checks that the table
         * exists and returns 0 for a missing one.
         */
        Long getMaxValueGenerated() throws SQLException {
            Long maxValue = null;
            Long[] rangeCriteria = null;
            if(isMSPSegregatedTable) {
                Long[] orgIdRange = getOrganizationIdRange();
                if(!noPriSecRangeSegregation) {
                    if ( StandAloneUtils.IS_SLAVE ) {
                        orgIdRange = new Long[]{ orgIdRange[0] + ( MSPConstants.ORG_UNIT_IDRANGE / 2 ), orgIdRange[1] };
                    } else {
                        orgIdRange = new Long[]{ orgIdRange[0], orgIdRange[1] - ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) };
                    }
                }
                rangeCriteria = orgIdRange;
            }
            else {
                rangeCriteria = ( !noPriSecRangeSegregation ) ? (( StandAloneUtils.IS_SLAVE ) ? new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd } : new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd }) : new Long[]{ nonMSPSDMSStart , nonMSPSDMSEnd };
            }
            maxValue = getMaxValue(getTableName(), columnName, rangeCriteria);
            log(Level.INFO,"Max generated Value in Table ["+rangeCriteria[0]+" : "+rangeCriteria[1]+"] is : "+maxValue);            
            return maxValue;
        }

        Long getMaxValueInNodeRange(Long[] nodeRange) throws SQLException {
            Long maxValue = getMaxValue(getTableName(), columnName, nodeRange);
            log(Level.INFO,"Max value in Node range ["+nodeRange[0]+" : "+nodeRange[1]+" is "+maxValue);
            return maxValue;
        }

        /**
         * Returns the next id, the slot start and the slot end. A maximum inside the slot but
         * below its end continues after it. A maximum at the slot end, or outside the slot, moves
         * the whole slot one cycle forward, and an empty slot starts at its first id. With slot
         * 10001 to 20000 and cycle 30000, maximum 15000 gives 15001, 10001, 20000, and maximum
         * 20000 gives 40001, 40001, 50000.
         */
        Long[] getNextValueInNodeRange(Long[] nodeRange) throws SQLException {
            Long maxValueInRange = getMaxValueInNodeRange(nodeRange);
            Long[] result = null;
            if(!isNullOrZero(maxValueInRange)) {
                if((nodeRange[0] <= maxValueInRange) && (maxValueInRange < nodeRange[1])) {
                    result = new Long[]{ maxValueInRange + 1, nodeRange[0], nodeRange[1] };
                } else {
                    result = new Long[]{ nodeRange[0] + rangeOccupiedBySingleCompletedCycle, nodeRange[0] + rangeOccupiedBySingleCompletedCycle, nodeRange[1] + rangeOccupiedBySingleCompletedCycle };
                }
            } else {
                result = new Long[]{ nodeRange[0] , nodeRange[0] , nodeRange[1] };
            }
            
            log(Level.INFO,"getNextValueInNodeRange result : "+Arrays.toString(result));
            return result;
        }

        /**
         * Shifts a slot computed from zero by the base offset from getEdenZero, so slots sit
         * inside this server's or organization's range; with offset 0 the slot is unchanged.
         */
        Long[] addBoundaryToNodeBatch(Long[] nodeBatch) {
            Long zerothValue = getEdenZero();
            Long[] nodeRange = new Long[]{ nodeBatch[0] + zerothValue, nodeBatch[1] + zerothValue };
            log(Level.INFO,"Nearest node range to max value : ["+nodeRange[0]+":"+nodeRange[1]+"]");
            return nodeRange;
        }

        Long[] checkAndAllocateVacantBatch(Long[] nodeBatch) {
            try {
                Long maxValueInRange;
                do {
                    maxValueInRange = getMaxValue(getTableName(), columnName, nodeBatch);
                    log(Level.INFO,"maxValueInRange is : "+maxValueInRange+" . If it's ZERO, this range : "+nodeBatch+" will be considered vacant and used.");
                    if(!isNullOrZero(maxValueInRange)) {
                        nodeBatch = new Long[]{ nodeBatch[0] + rangeOccupiedBySingleCompletedCycle, nodeBatch[1] + rangeOccupiedBySingleCompletedCycle };
                    }
                } while(!isNullOrZero(maxValueInRange));
                log(Level.INFO,"maxValueInRange is : "+maxValueInRange+" . If it's ZERO, this range : "+nodeBatch+" will be considered vacant and used.");
            } catch(Exception sqle) {
                log(Level.SEVERE,"Exception occurred in checkAndAllocateVacantBatch : "+sqle.getMessage());
            }
            
            return nodeBatch;
        }

        /**
         * Finds this node's slot at or after the batch holding the table maximum, and an empty
         * table gives the first cycle's slot. With the maximum made relative to the base offset,
         * relative / batchSize is the 0-based batch index; its remainder modulo nodeCount is the
         * node position and its quotient the cycle. A position below nodeNumber, which counts from
         * 1, keeps the same cycle, otherwise the next one is used. With 3 nodes, batch 10000, node
         * 2 and offset 0, maximum 35000 gives 40001 to 50000 and 55000 gives 70001 to 80000.
         */
        Long[] getNodeRange(Long maxValueInTable) {
            Long[] nodeBatch = null;
            if(isNullOrZero(maxValueInTable)) {                
                Long rangeEnd = thisNodeBatchEndFromPresentCycle;
                Long rangeStart = rangeEnd - batchSize + 1;
                nodeBatch = new Long[]{ rangeStart, rangeEnd };
            } else {
                maxValueInTable = maxValueInTable - getEdenZero();
                Long totalCompletedBatchesAcrossNodes = maxValueInTable / batchSize;
                if( totalCompletedBatchesAcrossNodes < nodeNumber ) {
                    Long rangeEnd = thisNodeBatchEndFromPresentCycle;
                    Long rangeStart = rangeEnd - batchSize + 1;
                    nodeBatch = new Long[]{ rangeStart, rangeEnd };
                }
                Long nodeOfLastCompletedBatch = totalCompletedBatchesAcrossNodes % nodeCount;
                Long cyclesCompleted = totalCompletedBatchesAcrossNodes / nodeCount;
                if( nodeOfLastCompletedBatch < nodeNumber ) {
                    Long rangeEnd = cyclesCompleted * rangeOccupiedBySingleCompletedCycle + thisNodeBatchEndFromPresentCycle;
                    Long rangeStart = rangeEnd - batchSize + 1;
                    nodeBatch = new Long[]{ rangeStart, rangeEnd };
                } else {
                    Long rangeEnd = (cyclesCompleted + 1) * rangeOccupiedBySingleCompletedCycle + thisNodeBatchEndFromPresentCycle;
                    Long rangeStart = rangeEnd - batchSize + 1;
                    nodeBatch = new Long[]{ rangeStart, rangeEnd };
                }
            }
            nodeBatch = addBoundaryToNodeBatch(nodeBatch);
            log(Level.INFO,"getNodeRange result for "+maxValueInTable+" : ["+nodeBatch[0]+":"+nodeBatch[1]+"]");
            return nodeBatch;
        }

    }

    /**
     * Two-server model: the state row holds the last reserved batch end. Each reservation adds the
     * batch size to it in one statement that returns the new end, so servers sharing the database
     * get separate batches. verifySeqgenState checks the row against the table's maximum before
     * first use.
     */
    private final class DualNodeSeqGenModel extends PMPSeqGenModel {

        private DualNodeSeqGenModel() {

        }

        DualNodeSeqGenModel(String seqgenName) {
            super(seqgenName);
        }

        /**
         * Runs only while the verification flag for this table kind and organization is unset. The
         * expected batch end is the base offset when the table has no values in this server's
         * range, otherwise the next batch boundary above the maximum; batch size 300 and maximum
         * 450 give 600. A missing row is inserted with that end, and an existing row is raised to
         * it when lower or when outside this server's half. The flag is set afterwards, and any
         * failure is logged and rethrown with the flag still unset.
         */
        void verifySeqgenState() throws Exception {
            if( !isVerificationRequired() ) return;
            // The split setting is read again from the server configuration on each verification.
            noPriSecRangeSegregation = ServerUtil.isSingleDBMultiServerEnabled();
            if(isMSPSegregatedTable) {
                Long[] orgRange = getOrganizationIdRange();
                Long orgStart = orgRange[0];
                Long orgEnd = orgRange[1];
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                Long[] rangeCriteria = ( !noPriSecRangeSegregation ) ? (( StandAloneUtils.IS_SLAVE ) ? new Long[]{ orgStart + ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) , orgEnd } : new Long[]{ orgStart , orgEnd - ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) }) : new Long[]{ orgStart , orgEnd };
                Long maxValueForTheTable = getMaxValue(getTableName(),columnName,rangeCriteria);
                Long zerothValue = getEdenZero();
                Long expectedCurrentBatchEndInDB = ( isNullOrZero(maxValueForTheTable) ) ? zerothValue : ceilBasedOnBatchSize(maxValueForTheTable);
                try {
                    SelectQuery mspseqgen = new SelectQueryImpl(Table.getTable("MSPSeqGenState"));//NO I18N
                    Column col = Column.getColumn("MSPSeqGenState", "*");//NO I18N
                    mspseqgen.addSelectColumn(col);
                    Criteria crit = new Criteria(Column.getColumn("MSPSeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false).and(new Criteria(Column.getColumn("MSPSeqGenState","ORGANIZATIONID"), orgId,QueryConstants.EQUAL));
                    mspseqgen.setCriteria(crit);

                    DataObject dobj = DataAccess.get(mspseqgen);
                    Row mspseqRow = dobj.getRow("MSPSeqGenState");//NO I18N
                    
                    Long batchEndInDB = null;

                    if (mspseqRow == null){
                        if(isMSSQL) {
                            executeInsertInTransaction(iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), orgId);//NO I18N
                        } else {
                            executeInsertInTransaction(iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), orgId);//NO I18N
                        }
                    } else {
                        Long[] outBoundRange = null;
                        if ( !StandAloneUtils.IS_SLAVE ) {
                            outBoundRange = new Long[]{ orgStart , orgEnd - ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) };
                        } else {
                            outBoundRange = new Long[]{ orgStart + ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) , orgEnd };
                        }

                        // The update's criteria repeat the check, so the row must still be below
                        // the expected end or outside the range when the update runs. A row that
                        // another server has raised in the meantime is therefore not pulled back.
                        Criteria outOfBoundCriteria = new Criteria(Column.getColumn("MSPSeqGenState","CURRENTBATCHEND"), outBoundRange, QueryConstants.NOT_BETWEEN);//NO I18N
                        batchEndInDB = (Long) mspseqRow.get("CURRENTBATCHEND");//NO I18N
                        if (batchEndInDB < expectedCurrentBatchEndInDB || batchEndInDB < outBoundRange[0] || batchEndInDB > outBoundRange[1] ) {
                            UpdateQuery update = new UpdateQueryImpl("MSPSeqGenState");//NO I18N
                            update.setUpdateColumn("CURRENTBATCHEND",expectedCurrentBatchEndInDB);
                            update.setCriteria(new Criteria(Column.getColumn("MSPSeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false).and(new Criteria(Column.getColumn("MSPSeqGenState","ORGANIZATIONID"), orgId,QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("MSPSeqGenState","CURRENTBATCHEND"), expectedCurrentBatchEndInDB,QueryConstants.LESS_THAN).or(outOfBoundCriteria)));
                            runInTransaction(varArgs -> {
                                DataAccess.update(update);
                                return null;
                            });
                        }
                    }
                    orgVsTableVerified.put(orgId, true);
                } catch (Exception dae) {
                    log(Level.SEVERE,dae.getMessage(),dae);
                    throw dae;
                }
            }
            else if (isTemplateTable) {
                // Template tables keep their rows in MSPSeqGenState per organization, but take
                // their ids from the non-MSP primary and secondary ranges.
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                Long[] rangeCriteria = ( !noPriSecRangeSegregation ) ? (( StandAloneUtils.IS_SLAVE ) ? new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd } : new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd }) : new Long[]{ nonMSPSDMSStart , nonMSPSDMSEnd };
                Long maxValueForTheTable = getMaxValue(getTableName(),columnName,rangeCriteria);
                Long zerothValue = getEdenZero();
                Long expectedCurrentBatchEndInDB = ( isNullOrZero(maxValueForTheTable) ) ? zerothValue : ceilBasedOnBatchSize(maxValueForTheTable);
                try {
                    SelectQuery mspseqgen = new SelectQueryImpl(Table.getTable("MSPSeqGenState"));//NO I18N
                    Column col = Column.getColumn("MSPSeqGenState", "*");//NO I18N
                    mspseqgen.addSelectColumn(col);
                    Criteria crit = new Criteria(Column.getColumn("MSPSeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false).and(new Criteria(Column.getColumn("MSPSeqGenState","ORGANIZATIONID"), orgId,QueryConstants.EQUAL));
                    mspseqgen.setCriteria(crit);

                    DataObject dobj = DataAccess.get(mspseqgen);
                    Row mspseqRow = dobj.getRow("MSPSeqGenState");//NO I18N
                    
                    Long batchEndInDB = null;

                    if (mspseqRow == null){
                        if(isMSSQL) {
                            executeInsertInTransaction(iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_MSSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), orgId);//NO I18N
                        } else {
                            executeInsertInTransaction(iNSERT_IF_NOT_EXIST_MSPSEQGENSTATE_PGSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), orgId);//NO I18N
                        }
                    } else {
                        Long[] outBoundRange = null;
                        if ( !StandAloneUtils.IS_SLAVE ) {
                            outBoundRange = new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd };
                        } else {
                            outBoundRange = new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd };
                        }

                        Criteria outOfBoundCriteria = new Criteria(Column.getColumn("MSPSeqGenState","CURRENTBATCHEND"), outBoundRange, QueryConstants.NOT_BETWEEN);//NO I18N
                        batchEndInDB = (Long) mspseqRow.get("CURRENTBATCHEND");//NO I18N
                        if (batchEndInDB < expectedCurrentBatchEndInDB || batchEndInDB < outBoundRange[0] || batchEndInDB > outBoundRange[1] ) {
                            UpdateQuery update = new UpdateQueryImpl("MSPSeqGenState");//NO I18N
                            update.setUpdateColumn("CURRENTBATCHEND",expectedCurrentBatchEndInDB);
                            update.setCriteria(new Criteria(Column.getColumn("MSPSeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false).and(new Criteria(Column.getColumn("MSPSeqGenState","ORGANIZATIONID"), orgId,QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("MSPSeqGenState","CURRENTBATCHEND"), expectedCurrentBatchEndInDB,QueryConstants.LESS_THAN).or(outOfBoundCriteria)));
                            runInTransaction(varArgs -> {
                                DataAccess.update(update);
                                return null;
                            });
                        }
                    }
                    orgVsTemplateTableVerified.put(orgId, true);
                } catch (Exception dae) {
                    log(Level.SEVERE,dae.getMessage(),dae);
                    throw dae;
                }
            }
            else {
                // Plain tables use SeqGenState, keyed by sequence name alone.
                Long[] rangeCriteria = ( !noPriSecRangeSegregation ) ? (( StandAloneUtils.IS_SLAVE ) ? new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd } : new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd }) : new Long[]{ nonMSPSDMSStart , nonMSPSDMSEnd };
                Long maxValueForTheTable = getMaxValue(getTableName(),columnName,rangeCriteria);
                Long zerothValue = getEdenZero();
                Long expectedCurrentBatchEndInDB = ( isNullOrZero(maxValueForTheTable) ) ? zerothValue : ceilBasedOnBatchSize(maxValueForTheTable);
                    try {
                        SelectQuery seqgen = new SelectQueryImpl(Table.getTable("SeqGenState"));//NO I18N
                        Column col = Column.getColumn("SeqGenState", "*");//NO I18N
                        seqgen.addSelectColumn(col);
                        Criteria crit = new Criteria(Column.getColumn("SeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false);
                        seqgen.setCriteria(crit);

                        DataObject dobj = DataAccess.get(seqgen);
                        Row seqRow = dobj.getRow("SeqGenState");//NO I18N

                        Long batchEndInDB = null;

                        if (seqRow == null){
                            if(isMSSQL) {
                                executeInsertInTransaction(iNSERT_IF_NOT_EXIST_SEQGENSTATE_MSSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), null);//NO I18N
                            } else {
                                executeInsertInTransaction(iNSERT_IF_NOT_EXIST_SEQGENSTATE_PGSQL.replace("${CURRENTBATCHEND}", expectedCurrentBatchEndInDB.toString()), null);//NO I18N
                            }
                        } else {
                            Long[] outBoundRange = null;
                            if ( !StandAloneUtils.IS_SLAVE ) {
                                outBoundRange = new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd };
                            } else {
                                outBoundRange = new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd };
                            }
    
                            Criteria outOfBoundCriteria = new Criteria(Column.getColumn("SeqGenState","CURRENTBATCHEND"), outBoundRange, QueryConstants.NOT_BETWEEN);//NO I18N
                            batchEndInDB = (Long) seqRow.get("CURRENTBATCHEND");//NO I18N
                            if (batchEndInDB < expectedCurrentBatchEndInDB || batchEndInDB < outBoundRange[0] || batchEndInDB > outBoundRange[1] ) {
                                UpdateQuery update = new UpdateQueryImpl("SeqGenState");//NO I18N
                                update.setUpdateColumn("CURRENTBATCHEND",expectedCurrentBatchEndInDB);
                                update.setCriteria(new Criteria(Column.getColumn("SeqGenState","SEQNAME"),name,QueryConstants.EQUAL,false).and(new Criteria(Column.getColumn("SeqGenState","CURRENTBATCHEND"), expectedCurrentBatchEndInDB,QueryConstants.LESS_THAN).or(outOfBoundCriteria)));
                                runInTransaction(varArgs -> {
                                    DataAccess.update(update);
                                    return null;
                                });
                            }
                        }
                        tableVerified = true;
                    } catch (Exception dae) {
                        log(Level.SEVERE,dae.getMessage(),dae);
                        throw dae;
                    }

            }
        }

        /**
         * Resolves the table name first, since verification scans that table. The thread-local
         * organization id is parsed for every table kind, including plain tables.
         */
        boolean isVerificationRequired() {
            checkAndSetTableName();
            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Boolean tableVerifiedForOrg = orgVsTableVerified.get(orgId);
            Boolean templateTableVerifiedForOrg = orgVsTemplateTableVerified.get(orgId);
            return (isMSPSegregatedTable) ?
                    (tableVerifiedForOrg == null || tableVerifiedForOrg.equals(false))
                     :
                     (isTemplateTable)
                     ?
                     (templateTableVerifiedForOrg == null || templateTableVerifiedForOrg.equals(false))
                     :
                     (!tableVerified);
        }

        /**
         * Called at the start of every nextValue, so after the first successful check it only
         * reads the flag.
         */
        void init() throws Exception {
            verifySeqgenState();
        }

        /**
         * Reserves the next batch by adding batchSize to the state row and reading back the new
         * end, and sets the counter to the first id of that batch. With batch size 300, a row at
         * 600 becomes 900 and the counter 601.
         */
        void loadNextBatch() throws Exception{
            checkAndSetTableName();
            if (isMSPSegregatedTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Long orgBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL);
                if (orgBatchEnd == 0) {
                    // The state row is missing: verify again to restore it, then reserve the batch.
                    orgVsTableVerified.remove(orgId);
                    verifySeqgenState();
                    orgBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL);
                }
                Long orgCurrVal = orgBatchEnd - batchSize + 1;
                addBatchEnd(orgId, orgBatchEnd);
                addCurrVal(orgId, orgCurrVal);
            }
            else if (isTemplateTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                // MSP and template generators share the MSPSeqGenState queries; the organization
                // id is filled in per call from the thread local.
                Long templateBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL);
                if (templateBatchEnd == 0) {
                    // The state row is missing: verify again to restore it, then reserve the batch.
                    orgVsTemplateTableVerified.remove(orgId);
                    verifySeqgenState();
                    templateBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL);
                }
                Long templateCurrVal = templateBatchEnd - batchSize + 1;
                addTemplateTableBatchEnd(orgId, templateBatchEnd);
                addTemplateTableCurrVal(orgId, templateCurrVal);
            }
            else {
                batchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_PGSQL);
                if (batchEnd == 0) {
                    // The state row is missing: verify again to restore it, then reserve the batch.
                    tableVerified = false;
                    verifySeqgenState();
                    batchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_MSSQL) : executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_PGSQL);
                }
                currVal = batchEnd - batchSize + 1;
            }
        }
        
        /**
         * Works like loadNextBatch, except that the batch-size text in the prepared query is
         * replaced by the requested increment, so the row advances by that amount in one step;
         * increment 900 moves a row at 900 to 1800. The counter is still set from batchSize here,
         * and setValue then moves it.
         */
        void loadRequestedBatch(Long incrementBatchSize) throws Exception{
            checkAndSetTableName();
            if (isMSPSegregatedTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Long orgBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL.replace(batchSize+"", incrementBatchSize+"")) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL.replace(batchSize+"", incrementBatchSize+""));
                Long orgCurrVal = orgBatchEnd - batchSize + 1;
                addBatchEnd(orgId, orgBatchEnd);
                addCurrVal(orgId, orgCurrVal);
            }
            else if (isTemplateTable) {
                Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Long templateBatchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_MSSQL.replace(batchSize+"", incrementBatchSize+"")) : executeUpdateInTransaction(uPDATE_RETURN_MSPSEQGENSTATE_PGSQL.replace(batchSize+"", incrementBatchSize+""));
                Long templateCurrVal = templateBatchEnd - batchSize + 1;
                addTemplateTableBatchEnd(orgId, templateBatchEnd);
                addTemplateTableCurrVal(orgId, templateCurrVal);
            }
            else {
                batchEnd = (isMSSQL)? executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_MSSQL.replace(batchSize+"", incrementBatchSize+"")) : executeUpdateInTransaction(uPDATE_RETURN_SEQGENSTATE_PGSQL.replace(batchSize+"", incrementBatchSize+""));
                currVal = batchEnd - batchSize + 1;
            }
        }

        /**
         * Unlike the node model, returns 0 directly when the filled table does not exist; the
         * range selection is the same.
         */
        Long getMaxValueGenerated() throws SQLException {
            if( !isTableExists(getTableName()) ) return 0L;
            Long maxValue = null;
            Long[] rangeCriteria = null;
            if(isMSPSegregatedTable) {
                Long[] orgIdRange = getOrganizationIdRange();
                if(!noPriSecRangeSegregation) {
                    if ( StandAloneUtils.IS_SLAVE ) {
                        orgIdRange = new Long[]{ orgIdRange[0] + ( MSPConstants.ORG_UNIT_IDRANGE / 2 ), orgIdRange[1] };
                    } else {
                        orgIdRange = new Long[]{ orgIdRange[0], orgIdRange[1] - ( MSPConstants.ORG_UNIT_IDRANGE / 2 ) };
                    }
                }
                rangeCriteria = orgIdRange;
            }
            else {
                rangeCriteria = ( !noPriSecRangeSegregation ) ? (( StandAloneUtils.IS_SLAVE ) ? new Long[]{ nonMSPSlaveStart , nonMSPSlaveEnd } : new Long[]{ nonMSPPrimaryStart , nonMSPPrimaryEnd }) : new Long[]{ nonMSPSDMSStart , nonMSPSDMSEnd };
            }
            maxValue = getMaxValue(getTableName(), columnName, rangeCriteria);
            return maxValue;
        }

    }

    private interface SequenceRow {

        public SequenceRow getInstance();

        public Long getCurrentValue();

        public Long getCurrentBatchEnd();

        public void setCurrentValue();

        public void setCurrentBatchEnd();

    }

	private final class SequenceRowOrgTable implements SequenceRow{

		private final SequenceRowOrgTable singleton = new SequenceRowOrgTable();

		@Override
		public SequenceRow getInstance() {
			return singleton;
		}

		@Override
		public Long getCurrentValue() {
			Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
			return orgVsCurrId.get(orgId);
		}

		@Override
		public Long getCurrentBatchEnd() {
			return null;
		}

		@Override
		public void setCurrentValue() {}

		@Override
		public void setCurrentBatchEnd() {}

	}

	private static final class SequenceRowTemplateTable implements SequenceRow{

		private static final SequenceRowTemplateTable SINGLETON = new SequenceRowTemplateTable();

		@Override
		public SequenceRow getInstance() {
			return SINGLETON;
		}

		@Override
		public Long getCurrentValue() {
			return null;
		}

		@Override
		public Long getCurrentBatchEnd() {
			return null;
		}

		@Override
		public void setCurrentValue() {

		}

		@Override
		public void setCurrentBatchEnd() {

		}

	}

	private static final class SequenceRowNormalTable implements SequenceRow{

		private static final SequenceRowNormalTable SINGLETON = new SequenceRowNormalTable();

		@Override
		public SequenceRow getInstance() {
			return SINGLETON;

		}

		@Override
		public Long getCurrentValue() {
			return null;
		}

		@Override
		public Long getCurrentBatchEnd() {
			return null;
		}

		@Override
		public void setCurrentValue() {

		}

		@Override
		public void setCurrentBatchEnd() {

		}

	}

    private static void deleteSeqGenEntries() {
        PersistenceUtil.truncateTable("SeqGenState");//NO I18N
        PersistenceUtil.truncateTable("MSPSeqGenState");//NO I18N
    }
    
    /**
     * Reads conf/PassTrix/msptables.xml under server.dir, or under server.home when server.dir is
     * unset, and maps each Ptrx_MSPSeggregatedTables row's TABLENAME to its UVNAME. Any failure is
     * logged and leaves the map as it was, so no generator is then treated as MSP-segregated.
     */
    private static void loadSeggregatedTableIsValues(){
        try {
            DataObject dObj = null;
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            home = home!=null?home:PasstrixliteUtil.getSystemProperty("server.home");
            String confDir = home + File.separator +"conf"+File.separator+"PassTrix"+ File.separator;    //NO i18N
            String dataFile = confDir + "msptables.xml";//NO i18N
            dObj = Xml2DoConverter.transform(dataFile);
           Iterator<Row>  itr = dObj.getRows("Ptrx_MSPSeggregatedTables");//NO I18N
            Row row = null;
            while (itr.hasNext()) {
                row = itr.next();
                String tableName = (String) row.get("TABLENAME");//NO I18N
                String identity = (String) row.get("UVNAME");//NO I18N                   
                mspTableNameVsFullId.put(tableName, identity);
            }
        } catch (Exception dae) {
            LOG.log(Level.SEVERE, dae.getMessage(), dae);
        }
    }
    /**
     * Read-only views of the static node settings from node.conf; getNodeModel above returns the
     * same flag.
     */
    public static boolean isNodeModel() {
        return isNodeModel;
    }

    public static boolean isNodeServerHead() {
        return isNodeServerHead;
    }

    /**
     * Null unless node.conf was loaded and defines node.name.
     */
    public static String getNodeName() {
        return nodeName;
    }

    /**
     * Fall back to 1 and 2 when node.conf is absent or omits the keys.
     */
    public static int getNodeNumber() {
        return nodeNumber;
    }

    public static int getNodeCount() {
        return nodeCount;
    }
}
