/*
 * Manages short-lived local accounts that users request on Windows resources. A request first
 * clears any earlier ephemeral account of the same user and resource. It then adds a randomly
 * named account, records it in PTRX_EPHEMERALACCOUNT with the request time, and shares it
 * read-only from the resource owner to the requester. Later calls mark the row as created, checked
 * in or deleted on the remote host. checkAndDeleteExistingEphemeralAccount reads those flags to
 * decide whether the account can be removed from the host and from the product. Errors come back
 * as message keys in a JSON result or are only logged.
 */
package com.adventnet.passtrix.remote;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EphemeralUtils
{
    private static Logger logger = Logger.getLogger(EphemeralUtils.class.getName());
    /**
     * One shared SecureRandom picks every character of generated names.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] LOWERCASE_ALPHABETS = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] DIGITS = "0123456789".toCharArray();

    /**
     * The result starts with status FAILURE. If an earlier account exists and cannot be removed,
     * the error key set by checkAndDeleteExistingEphemeralAccount is returned and no new account
     * is made.
     */
    public static JSONObject deleteExistingEphemeralAndCreate(long userId, long resourceId)
    {
        JSONObject result =new JSONObject();
        result.put("status", "FAILURE");
        if(!checkAndDeleteExistingEphemeralAccount(getEphemeralAccountState(userId, resourceId), result, I18NUtil.getMsg("java.Ephemeral.Audit.CheckIn.Delete")))
        {
            return result;
        }
        return createEphemeralAccountAndShareToUser(userId, resourceId);
    }

    /**
     * Steps run in order: access check, Windows-only check, account creation, ephemeral row, then
     * share row. Each early exit leaves status FAILURE with an error key.
     */
    private static JSONObject createEphemeralAccountAndShareToUser(long userId, long resourceId)
    {
        JSONObject result =new JSONObject();
        result.put("status", "FAILURE");
        if(!doesUserHasEphemeralRequestAccess(userId,resourceId)){
            result.put("error","js.ephemeral.error.user_not_allowed");
            return result;
        }
        String accountName = generateRandomAccountName();
        // Both maps are keyed by the generated name: recording is set to on and password change to
        // off. The same recording map object is passed for four parameters.
        HashMap<String, String> recordRDPMap = new HashMap<>();
        recordRDPMap.put(accountName,"on");
        HashMap<String, String> changePasswordAllowed = new HashMap<>();
        changePasswordAllowed.put(accountName,"off");
        String addAccResult=null;
        try {
            // A sync type other than windows returns before anything is written.
            if (!"windows".equalsIgnoreCase(PersistenceHandler.getSyncType(resourceId))) {
                result.put("error", "Ephemeral account creation is only available for windows resource");
                return result;
            }
            addAccResult = PersistenceHandler.addAccounts("" + resourceId,
                    PersistenceHandler.getResourceName(resourceId), new String[]{null, "false"},
                    new String[]{null, accountName}, new String[]{null, accountName}, new String[]{null, null},
                    new String[]{null, "Ephemeral Account"}, new String[]{null, ""}, new String[]{null, ""},
                    I18NUtil.getMsg("java.PMPPDFTheme.System"), I18NUtil.getMsg("java.AddAccountAction.NA"),
                    new HashMap(), new HashMap<String, String>(), new HashMap<String, String>(), null, new HashMap<String, HashMap<String, String>>(), null,
                    new String[]{null, accountName}, new HashMap(), recordRDPMap, recordRDPMap, recordRDPMap, recordRDPMap,
                    new HashMap<String, String>(), changePasswordAllowed);
        }catch (Exception e){
         // If addAccounts throws, addAccResult stays null, so the else branch below reports
         // try_again.
         logger.log(Level.INFO,"Exception while creating ephemeral account for resourceId: {0} userId: {1} : {2}",new String[]{""+resourceId,""+userId, e.toString()});
        }
        if("SUCCESS".equalsIgnoreCase(addAccResult)){
            try {
                // The new account is found again by resource and the generated login name.
                Long accId=PersistenceHandler.getAccountId(resourceId,accountName);
                addEphemeralAccount(resourceId,accId,userId);
                InsertQueryImpl shareQuery = new InsertQueryImpl("Ptrx_AccountUser", 1);
                Row shareRow = new Row("Ptrx_AccountUser");
                shareRow.set("ACCOUNTID", accId);
                // The share row names the resource owner as the sharing user and the requester as
                // SHAREDUSERID, with readonly access.
                shareRow.set("USERID", PMPUtils.getResourceOwnerId(resourceId));
                shareRow.set("ACCESSTYPE", "readonly");
                shareRow.set("SHAREDUSERID", userId);
                shareQuery.addRow(shareRow);
                PersistenceHandler.persistence.insert(shareQuery);
                result.put("status", "SUCCESS");
                result.put("accountAndResourceName",new JSONArray().put(accountName).put(PersistenceHandler.getResourceName(resourceId)));
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE,"Execption while adding and sharing ephemeral accout for resourceId: {0} userId: {1} :",new String[]{""+resourceId,""+userId, e.toString()});
                // Any failure after the account exists removes the Ptrx_Account row by resource
                // and login name. Status stays FAILURE, and this path sets no error key.
                deleteEphemeralAccountDueToError(resourceId,accountName);
            }
        }
        else {
            result.put("error","js.ephemeral.error.try_again");
        }
        return result;
    }
    /**
     * Only ACCOUNTID, USER_ID, RES_ID and REQUESTEDAT are set here; CREATEDAT is written later by
     * updateTimeOrIsDeleted with isCreate true.
     */
    private static void addEphemeralAccount(long resourceId, long accountId, long userId) throws DataAccessException {
        InsertQueryImpl ephemeralInsertQuery = new InsertQueryImpl("PTRX_EPHEMERALACCOUNT", 1);
        Row row = new Row("PTRX_EPHEMERALACCOUNT");
        row.set("ACCOUNTID", accountId);
        row.set("USER_ID",userId);
        row.set("RES_ID", resourceId);
        row.set("REQUESTEDAT", System.currentTimeMillis());
        ephemeralInsertQuery.addRow(row);
        PersistenceHandler.persistence.insert(ephemeralInsertQuery);
    }

    /**
     * Returns null when no row matches, and a default all-zero state when the query fails, so
     * callers must handle both. Only the first matching row is used. The state's userId is the
     * argument passed in, so lookups by account id carry userId 0.
     */
    public static EphemeralAccountState getEphemeralAccountState(long userId, long resourceId)
    {
        // when userId is 0, resourceId holds the account id to look up
        SelectQueryImpl ephemeralSelectQuery = new SelectQueryImpl(Table.getTable("PTRX_EPHEMERALACCOUNT"));
        ephemeralSelectQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT", "*"));
        ephemeralSelectQuery.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
        ephemeralSelectQuery.addSelectColumn(new Column("Ptrx_Account","LOGINNAME"));
        ephemeralSelectQuery.addSelectColumn(new Column("Ptrx_Account","PASSWDID"));
        // The account table is joined on ACCOUNTID to supply the login name and password id.
        Join join = new Join("PTRX_EPHEMERALACCOUNT", "Ptrx_Account",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},2);
        if(userId==0L) {
            Criteria accCriteria = new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"), resourceId, 0);
            ephemeralSelectQuery.setCriteria(accCriteria);
        }
        else {
            Criteria c1 = new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "RES_ID"), resourceId, 0);
            Criteria c2 = new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "USER_ID"), userId, 0);
            ephemeralSelectQuery.setCriteria(c1.and(c2));
        }
        ephemeralSelectQuery.addJoin(join);
        try
        {
            DataObject dataObject = PersistenceHandler.persistence.get(ephemeralSelectQuery);
            if (dataObject == null || !dataObject.containsTable("PTRX_EPHEMERALACCOUNT")) {
                return null;
            }
            Row row = dataObject.getFirstRow("PTRX_EPHEMERALACCOUNT");
            // getRow fetches the Ptrx_Account row linked to this ephemeral row through the join.
            Row row1=dataObject.getRow("Ptrx_Account",row);
            return new EphemeralAccountState(userId, row.getLong("RES_ID"),row.getLong("ACCOUNTID"), row.getLong("CREATEDAT"), row.getLong("REQUESTEDAT"), row.getBoolean("IS_CHECKIN_COMPLETED"), row.getBoolean("IS_DELETED_IN_REMOTE"),row1.getString("LOGINNAME"), row1.getLong("PASSWDID"));
        }
        catch (DataAccessException ex)
        {
            logger.log(Level.INFO,"Exception while fetching ephemeral account for resourceId: {0} userId: {1} : {2}",new Object[]{resourceId,userId, ex.toString()});
            return new EphemeralAccountState();
        }
    }
    /**
     * Builds a 20-character name shaped PAM360-xxxx-nnn-xxxx: four lowercase letters, three
     * digits, then four more letters. That gives 26^8 × 1000, about 2.1 × 10^14, possible names.
     */
    private static String generateRandomAccountName()
    {
        StringBuilder accountNameBuilder = new StringBuilder(20);
        accountNameBuilder.append("PAM360-");
        appendRandomCharacters(accountNameBuilder, LOWERCASE_ALPHABETS, 4);
        accountNameBuilder.append('-');
        appendRandomCharacters(accountNameBuilder, DIGITS, 3);
        accountNameBuilder.append('-');
        appendRandomCharacters(accountNameBuilder, LOWERCASE_ALPHABETS, 4);
        return accountNameBuilder.toString();
    }
    /**
     * Appends count characters, each drawn uniformly from source.
     */
    private static void appendRandomCharacters(StringBuilder builder, char[] source, int count)
    {
        for (int index = 0; index < count; index++)
        {
            builder.append(source[RANDOM.nextInt(source.length)]);
        }
    }

    /**
     * Removes the account by resource and login name; deletion failures are only logged.
     */
    private static void deleteEphemeralAccountDueToError(long resourceId,String accountName)
    {
        DeleteQuery deleteEphemeralAccountQuery=new DeleteQueryImpl("Ptrx_Account");
        Criteria crit = new Criteria(new Column("Ptrx_Account", "RESOURCEID"),resourceId,0);
        Criteria crit1=new Criteria(new Column("Ptrx_Account","LOGINNAME"), accountName,0);
        deleteEphemeralAccountQuery.setCriteria(crit.and(crit1));
        try
        {
            PersistenceHandler.persistence.delete(deleteEphemeralAccountQuery);
        }
        catch (DataAccessException e)
        {
            logger.log(Level.INFO,"Exception while deleting Ephemeral account accountName: {0} for resourceId: {1} : {2}",new Object[]{accountName,resourceId,e.toString()});
        }
    }
    /**
     * With isCreate true, stamps CREATEDAT with the current time; otherwise sets
     * IS_DELETED_IN_REMOTE. Failures are logged, not thrown.
     */
    public static void updateTimeOrIsDeleted(long accountId, boolean isCreate){
        UpdateQuery updateQuery=new UpdateQueryImpl("PTRX_EPHEMERALACCOUNT");
        updateQuery.setCriteria(new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"),accountId,0));
        if(isCreate)
            updateQuery.setUpdateColumn("CREATEDAT",System.currentTimeMillis());
        else
            updateQuery.setUpdateColumn("IS_DELETED_IN_REMOTE",true);
        try
        {
            PersistenceHandler.persistence.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            logger.log(Level.INFO,"Exception while updating Ephemeral account created time or isDelete accountId: {0} isCreate: {1} : {2}",new Object[]{accountId,isCreate,e.toString()});
        }
    }
    /**
     * Sets IS_CHECKIN_COMPLETED on the row of this account; failures are only logged.
     */
    private static void updateIsCheckIn(long accountId){
        UpdateQuery updateQuery=new UpdateQueryImpl("PTRX_EPHEMERALACCOUNT");
        updateQuery.setCriteria(new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"),accountId,0));
        updateQuery.setUpdateColumn("IS_CHECKIN_COMPLETED",true);
        try
        {
            PersistenceHandler.persistence.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            logger.log(Level.INFO,"Exception while updating Ephemeral account isCheckedIn accountId: {0} isCreate: {1} : {2}",new Object[]{accountId,e.toString()});
        }
    }
    /**
     * Returns true when the caller may go ahead: either no account exists, or it was just removed
     * from the product. Otherwise it returns false and puts an error key in result.
     */
    private static boolean checkAndDeleteExistingEphemeralAccount(EphemeralAccountState ephemeralAccountState, JSONObject result, String auditMessage)
    {
        if(ephemeralAccountState==null){
            return true;
        }
        // A checked-in or remotely deleted account is removable. The Windows local account is
        // deleted only when it is not already gone remotely. If that deletion fails, delete_remote
        // is reported and nothing in the product is touched.
        if(ephemeralAccountState.isDeletedInRemote||ephemeralAccountState.isCheckedIn){
            boolean isDeleteInPam=false;
            if(ephemeralAccountState.isDeletedInRemote || WindowsRemoteUtils.deleteEphemeralLocalAccount(ephemeralAccountState.accountId)){
                try
                {
                    // The live session on the account is ended first, and then the account is
                    // deleted in the product by its password id, with the given audit message.
                    PAMConnector.pamAccess.deleteActiveLSPSession(ephemeralAccountState.accountId);
                    isDeleteInPam=PersistenceHandler.deleteAccounts(new String[]{"" + ephemeralAccountState.passwdId}, I18NUtil.getMsg("java.PMPPDFTheme.System"), I18NUtil.getMsg("java.AddAccountAction.NA"), auditMessage, 2L);
                }catch (Exception e)
                {
                    logger.log(Level.INFO,"Exception while deleting checked-in ephemeral account accountId: {0} for resourceId: {1} : {2}",new Object[]{ephemeralAccountState.accountId,ephemeralAccountState.resId,e.toString()});
                }
            }else {
                result.put("error","js.ephemera.error.delete_remote");
                return false;
            }
            // A thrown exception leaves isDeleteInPam false, so it reports the same error as a
            // refused deletion.
            if(!isDeleteInPam){
                result.put("error","js.ephemera.error.delete");
            }
            return isDeleteInPam;
        }
        // A created but not checked-in account must be checked in first. An account with createdAt
        // 0 is still only requested and is reported as account_exist. The default state from a
        // failed lookup also ends here.
        if(ephemeralAccountState.createdAt!=0){
            result.put("error","js.ephemeral.error.delete_checkin");
            return false;
        }
        result.put("error","js.ephemeral.error.account_exist");
        return false;
    }
    /**
     * Takes an account id. A checked-in or already created account is marked checked in; one with
     * createdAt 0 that is not checked in is marked deleted remotely. The state is then re-read,
     * and cleanup runs if it now shows deleted or created. For example, createdAt 0 with
     * isCheckedIn false sets IS_DELETED_IN_REMOTE. The account is then removed in the product
     * without a Windows call and audited as a cancel. Cleanup errors go into a throwaway
     * JSONObject.
     */
    public static void updateAndDeleteEphemeralAcc(long accId,boolean isCheckedIn){
        EphemeralAccountState ephemeralAccountState=getEphemeralAccountState(0,accId);
        if(ephemeralAccountState==null)
            return;
        if(isCheckedIn || ephemeralAccountState.createdAt!=0)
            updateIsCheckIn(accId);
        else
            updateTimeOrIsDeleted(accId,false);
        ephemeralAccountState=getEphemeralAccountState(0,accId);// re-read the state after the update
        if(ephemeralAccountState != null && (ephemeralAccountState.isDeletedInRemote || ephemeralAccountState.createdAt != 0))
            checkAndDeleteExistingEphemeralAccount(ephemeralAccountState, new JSONObject(), I18NUtil.getMsg(isCheckedIn ? "java.Ephemeral.Audit.CheckIn.Delete" : "java.Ephemeral.Audit.Cancel.Delete"));
    }
    /**
     * Needs both the ephemeral option on the resource's access control and isRequestRequired for
     * this user; any exception denies access.
     */
    public static boolean doesUserHasEphemeralRequestAccess(long userId,long resourceId){
        try
        {
        long resAccessControlId=AccessControlUtils.getResourceAccessControlId(resourceId);
        return AccessControlUtils.isEphemeralChecked(resAccessControlId) && AccessControlUtils.isRequestRequired(resAccessControlId,resourceId,userId);
        }
        catch (Exception e)
        {
        logger.log(Level.INFO,"Exception while checking super admin and excluded user for userId: {0} : {1}",new Object[]{userId,e.toString()});
                return false;
    }
    }
    /**
     * Requires a non-zero resId, so the default state returned after a failed lookup counts as not
     * ephemeral.
     */
    public static boolean isAccountEphemeral(long accountId){
        EphemeralAccountState ephemeralAccountState=getEphemeralAccountState(0,accountId);
        return ephemeralAccountState!=null && ephemeralAccountState.resId!=0;
    }
}
