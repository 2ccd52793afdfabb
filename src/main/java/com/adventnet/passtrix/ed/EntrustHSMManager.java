/*
 * Manages an AES (Rijndael) key held in an nCipher security world, identified under the fixed
 * application name plus an ident read from the PTRX_CONFIGURATION table. init registers the
 * nCipherKM provider, loads the ident, softcard settings and passphrase into static fields, and
 * creates the key through EntrustHSMKeyGenerator when the world has none. login loads that key
 * into a usable module and wraps it as a KMRijndaelKey; logout unloads it again. All of these
 * share the static world, wcb, ident and flag fields, so init (or checkAvailability for world)
 * must run before login, logout or getDetails. The remaining methods write the ident, softcard
 * settings and encrypted passphrase back to the configuration table.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.ncipher.km.nfkm.Key;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.km.nfkm.SoftCard;
import com.ncipher.nfast.connect.HaveOutstandingRequests;
import com.ncipher.nfast.connect.NFConnection;
import com.ncipher.nfast.marshall.M_Cmd_Args_NewEnquiry;
import com.ncipher.nfast.marshall.M_Cmd_Reply_NewEnquiry;
import com.ncipher.nfast.marshall.M_Command;
import com.ncipher.nfast.marshall.M_EnqVer_Data_Six;
import com.ncipher.nfast.marshall.M_EnquiryDataFive;
import com.ncipher.nfast.marshall.M_ModuleID;
import com.ncipher.nfast.marshall.M_Reply;
import com.ncipher.nfast.nfjavaversion;
import com.ncipher.provider.km.KMRijndaelKey;
import com.ncipher.provider.km.nCipherKM;

import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

public class EntrustHSMManager {
    private static Logger logger = Logger.getLogger(EntrustHSMManager.class.getName());
    private static final String APPNAME = "simple";
    /**
     * Filled by loadEntrustHSMProperties; ident names the key inside the security world, and
     * softcard is the name the key's softcard must carry.
     */
    private static String ident, softcard;
    /**
     * Set by init and checkAvailability; login and logout dereference it, so one of those must run
     * first.
     */
    private static SecurityWorld world;
    private static WorldCallbacks wcb;
    public static boolean isEntrustHSMEncryptionEnabled = false;
    /**
     * While true, init, login and logout use keyRotationident instead of ident;
     * updateEntrustRotatedIdentInDB persists keyRotationident and then resets it to null.
     */
    public static boolean isCalledFromKeyRotation = false;
    public static boolean isSoftcardEnabled = false;
    public static String keyRotationident = null;

    /**
     * The enabled flag is set before any query, so it stays true even when loading fails; every
     * exception is logged at finest level and swallowed, and any field not reached keeps its
     * previous value.
     */
    private static void loadEntrustHSMProperties(boolean isOldEDEngine) {
        try {
            isEntrustHSMEncryptionEnabled = true;
            ResultSet result = null;
            QueryUtil quObj = new QueryUtil();
            Connection conn = null;
            try {
                String query = "select CONFKEY,CONFVALUE from PTRX_CONFIGURATION where CONFKEY in ('ENTRUSTIDENT','ENTRUSTISSOFTCARDENABLED','ENTRUSTSOFTCARDNAME','ENTRUSTPASSPHRASE');";

                // Used as driver class, JDBC URL, user and password in that order.
                String[] connParams = PassTrixDBOnPremUtil.getMainDatabaseConnProperties();
                Class.forName(connParams[0]);
                conn = DriverManager.getConnection(connParams[1],connParams[2],connParams[3]);
               
                quObj.setConnection(conn);
                result = quObj.executeQuery(query);
                while (result.next()) {
                    String key = result.getString("CONFKEY");
                    switch(key)
                    {
                        case "ENTRUSTIDENT":
                            ident = result.getString("CONFVALUE");
                            break;
                        case "ENTRUSTISSOFTCARDENABLED":
                            isSoftcardEnabled = result.getBoolean("CONFVALUE");
                            break;
                        case "ENTRUSTSOFTCARDNAME":
                            softcard = result.getString("CONFVALUE");
                            break;
                        case "ENTRUSTPASSPHRASE":
                            String passphrase = result.getString("CONFVALUE");
                            // An empty passphrase is passed on as is; a non-empty one is decrypted
                            // with the old master key under the old engine, or with
                            // decryptStandAlone otherwise.
                            if ((!"".equals(passphrase)) ) {
                                passphrase = isOldEDEngine ? (PMPAPI.getPMPEDDefault().decryptPassword(passphrase, PassTrixOnPremUtil.readOldMasterEncryptionKey())) : PasstrixCryptoUtil.decryptStandAlone(passphrase);
                            }
                            // Handed over through a static setter; login later passes the wcb
                            // instance to SoftCard.load.
                            WorldCallbacks.setPassphrase(passphrase);
                            break;
                        default:
                            break;
                    }
                }
            } finally {
                // The result set is closed before its connection, and both are closed even when
                // the query throws.
                if (quObj != null) {
                    quObj.safeClose(result);
                }
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Exception exception) {
            logger.finest("Exception while loading Entrust HSM properties " + exception.getMessage());
        }
    }

    /**
     * The provider must be registered before getSW, and the properties loaded before keyident is
     * chosen, because ident comes from the database.
     */
    public static void init(boolean isOldEDEngine) throws Exception {
        Security.addProvider(new nCipherKM());
        world = nCipherKM.getSW();
        wcb = new WorldCallbacks();
        //Loading EntrustHsm Properties from DB and setting them in necessary fields
        loadEntrustHSMProperties(isOldEDEngine);
        Key key = null;
        String keyident = isCalledFromKeyRotation ? keyRotationident : ident;
        // In a strict FIPS 140 world, FIPS authorization from the first slot of the usable module
        // is loaded before the key is looked up or generated.
        if (world.isStrictFips140()) {
            world.loadFipsAuth(EntrustHSMKeyGenerator.getUsableModule(world).getSlots()[0]);
        }
        // A null keyident, such as when no ENTRUSTIDENT row exists or rotation is on with no
        // rotation ident set, ends in the exception below.
        if (keyident != null) {
            key = world.getKey(APPNAME, keyident);
            // A missing key is created by EntrustHSMKeyGenerator, which receives the configured
            // softcard name when softcard protection is on and null otherwise.
            if (key == null) {
                if (isSoftcardEnabled) {
                    new EntrustHSMKeyGenerator(16384, softcard, keyident);
                } else {
                    new EntrustHSMKeyGenerator(16, null, keyident);
                }
            }
            else {
                SoftCard keysoftcard = null;
                if(isSoftcardEnabled) {
                    keysoftcard = key.getSoftCard();
                    // An existing key must belong to the configured softcard; for example, a key
                    // on softcard "a" while configuration names "b" aborts init.
                    if(!keysoftcard.getName().equals(softcard)){
                        throw new Exception("Key is not created with mentioned softcard please Check Softcard details once");
                    }
                }
            }
            return;
        } 
        throw new Exception("Ident of key is returning null");
    }

    /**
     * The key is loaded only when it exists and the module reports usable; a KMRijndaelKey is
     * built from the looked-up key in every case.
     */
    public static KMRijndaelKey login() throws Exception {
        String keyident = isCalledFromKeyRotation ? keyRotationident : ident;
        Key key = world.getKey(APPNAME, keyident);
        SoftCard keysoftcard = null;
        com.ncipher.km.nfkm.Module module = null;
        if (key != null) {
            module = EntrustHSMKeyGenerator.getUsableModule(world);
            if (module.isUsable()) {
                // The softcard is loaded first with wcb as callbacks, and only then is the key
                // loaded under that softcard.
                if(isSoftcardEnabled){
                    keysoftcard = key.getSoftCard();
                    keysoftcard.load(module, wcb);
                    key.load(keysoftcard, module);
                }else{
                    key.load(module);
                }
            }
        }
        return new KMRijndaelKey(key);
    }

    /**
     * Looks up the key with the same ident choice as login, so isCalledFromKeyRotation must hold
     * the same value as at login for that key to be unloaded.
     */
    public static void logout() throws Exception {
        String keyident = isCalledFromKeyRotation ? keyRotationident : ident;
        Key key = world.getKey(APPNAME, keyident);
        com.ncipher.km.nfkm.Module module = null;
        module = EntrustHSMKeyGenerator.getUsableModule(world);
        if(module.isUsable()){
            key.unLoad(module);
        }
    }

    /**
     * The parameters shadow the static fields of the same names, but world itself is reassigned.
     * Returns true when the world is usable and either no softcard is required or a card with
     * exactly that name exists; returns false otherwise, including when the card list is empty.
     */
    public static boolean checkAvailability(boolean isSoftcardEnabled, String softcard) throws Exception {
        world = nCipherKM.getSW();
        if (world.isUsable()) {
            if(!isSoftcardEnabled){
                return true;
            }else {
                SoftCard[] cards = world.getSoftCards();
                for(SoftCard card:cards){
                    if(card.getName().equals(softcard)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the product name, the Java library version, a localized protection-mode label and
     * the key name, in that order; for ident "x1" the last entry is "key_simple_x1".
     */
    public static ArrayList<String> getDetails() throws HaveOutstandingRequests {
        ArrayList<String> details = new ArrayList<String>();
        NFConnection conn = null;
        try {
            conn = NFConnection.newConnection(2);
            M_Command command = new M_Command(53L, 0L,
                new M_Cmd_Args_NewEnquiry(0L, 6L, new M_ModuleID(0L)));
            M_Reply reply = conn.transact(command);
            M_Cmd_Reply_NewEnquiry res = (M_Cmd_Reply_NewEnquiry) reply.reply;
            // The enquiry reply data is cast to the version-six form, whose five field carries the
            // product name.
            M_EnquiryDataFive five = ((M_EnqVer_Data_Six) res.data).five;
            details.add(five.productname.s);
            details.add(nfjavaversion.versionnoString());
            details.add(isSoftcardEnabled ? I18NUserUtil.getMsg("java.EntrustHSM.SoftCard"): I18NUserUtil.getMsg("java.EntrustHSM.Module"));
            details.add("key_" + APPNAME + "_" + ident);

        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while getting Server details ", exp.getMessage());
            // On any exception, whatever entries were added so far are returned, possibly none;
            // the connection is still closed by finally.
            return details;
        } finally {
            if (conn != null) {
                conn.close(true);
            }
        }
        return details;
    }

    /**
     * Writes keyRotationident over the ENTRUSTIDENT row, then clears it, so this must run after
     * rotation completes and before anything else reads keyRotationident.
     */
    public static void updateEntrustRotatedIdentInDB() throws Exception {
        UpdateQuery updateEntrustIdentQuery = new UpdateQueryImpl("Ptrx_Configuration");
        updateEntrustIdentQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "ENTRUSTIDENT", 0));
        updateEntrustIdentQuery.setUpdateColumn("CONFVALUE", keyRotationident);
        PersistenceHandler.persistence.update(updateEntrustIdentQuery);
        keyRotationident = null;
    }

    public static void updateEntrustPassphraseEncryptionInDB(SecretKey oldKey, SecretKey newKey) throws Exception {
        // The same criteria both fetches the passphrase row and restricts the update, so only that
        // row changes.
        Criteria passphraseCriteria = (new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "ENTRUSTPASSPHRASE", 0)).and(new Criteria(Column.getColumn("Ptrx_Configuration", "CONFVALUE"), "", 1));
        DataObject queryDO = PersistenceHandler.getObjects("Ptrx_Configuration", passphraseCriteria);
        if(queryDO.containsTable("Ptrx_Configuration"))
        {
            Row passphraseRow = queryDO.getFirstRow("Ptrx_Configuration");
            UpdateQuery updateEncryptionQuery = new UpdateQueryImpl("Ptrx_Configuration");
            updateEncryptionQuery.setCriteria(passphraseCriteria);
            // The stored value is decrypted with oldKey and re-encrypted with newKey, so the
            // passphrase follows a master key change; only the first matching row is read.
            updateEncryptionQuery.setUpdateColumn("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(PasstrixCryptoUtil.decryptStandAlone(passphraseRow.getString("CONFVALUE"),oldKey),newKey));
            PersistenceHandler.persistence.update(updateEncryptionQuery);
        }
    }
    
    /**
     * Only rows that already exist are changed; none are inserted. When no soft card is provided,
     * the name and passphrase rows keep their old values.
     */
    public static void updateEntrustCredentials(boolean isSoftCardProvided, String softCardName, String softCardPassphrase) throws Exception {

        DataObject entrustCredentialsDO = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), new String[]{"ENTRUSTIDENT", "ENTRUSTISSOFTCARDENABLED", "ENTRUSTSOFTCARDNAME", "ENTRUSTPASSPHRASE"}, 8));
        if (entrustCredentialsDO.containsTable("Ptrx_Configuration")) {
            Iterator<Row> rowIterator = entrustCredentialsDO.getRows("Ptrx_Configuration");
            while (rowIterator.hasNext()) {
                Row entrustCredentialsRow = rowIterator.next();
                String key = entrustCredentialsRow.getString("CONFKEY");

                if ("ENTRUSTIDENT".equals(key)) {
                    // Each call stores a fresh random ident, so at the next init getKey finds
                    // nothing and a new key is generated; the local variable shadows the static
                    // ident, which is not refreshed here.
                    String ident = (FeatureEditionMapper.isPAM() ? "pam360-" : "pmp-") + PMPHSMUtils.generateRandom(16);
                    entrustCredentialsRow.set("CONFVALUE", ident);
                }

                if ("ENTRUSTISSOFTCARDENABLED".equals(key)) {
                    entrustCredentialsRow.set("CONFVALUE", String.valueOf(isSoftCardProvided));
                }

                if (isSoftCardProvided) {
                    if ("ENTRUSTSOFTCARDNAME".equals(key)) {
                        entrustCredentialsRow.set("CONFVALUE", softCardName);
                    } else if ("ENTRUSTPASSPHRASE".equals(key)) {
                        // Encrypted with encryptStandAlone, which is what loadEntrustHSMProperties
                        // reverses with decryptStandAlone when the old engine is not in use.
                        entrustCredentialsRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(softCardPassphrase));
                    }
                }
                entrustCredentialsDO.updateRow(entrustCredentialsRow);
            }
        }
        // All modified rows are written back in a single update.
        PersistenceHandler.update(entrustCredentialsDO);
    }
}
