/*
 * Builds, filters and stores a per-organization security-score JSON whose "content" array holds
 * one entry per check. setPoints adds each entry with its status and ScoreActionAuth key, and
 * keeps running possible and earned totals in a shared two-element int array. setClientAction
 * later turns each stored key into a localized "feature" label and, when the request's user may
 * act on it, an action field. getScoreJson and setScoreJson read and write that JSON as text in
 * the DATA column of Ptrx_SecurityScore, keyed by ORGANIZATIONID. Entries must still carry "enum"
 * when setClientAction runs, because it reads and then removes that key.
 */
package com.adventnet.passtrix.security.score;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHardening {
    protected static final Logger LOGGER = Logger.getLogger(ServerHardening.class.getName());
    
    /**
     * JSON key names that the methods below use to read and write the score document.
     */
    protected final String content = "content";
    protected final String lastModified = "lastModified";
    protected final String edition = "edition";
    protected final String total = "Total";
    protected final String score = "Score";

    /**
     * Each constant holds a score weight, a message key, the JSON key and value to add as the
     * client action, the role to check, and three flags: super admin required, MSP organization
     * required, read-only server forbidden.
     */
    protected enum ScoreActionAuth {
        SERVER             (20, "java.securityscore.list.server", "none", "server", null),
        SERVERTLS          (20, "java.securityscore.list.serverTLS", "dialogname", "serverprotocol", null),
        /**
         * isPAM() is evaluated only once, when the enum class initializes, so GATEWAY's action
         * key, role and flags stay fixed for the life of the class.
         */
        GATEWAY            (20, "java.securityscore.list.gateway", FeatureEditionMapper.isPAM()?"actionname":"dialogname", "gateway", FeatureEditionMapper.isPAM()?"PMPSettings":null, FeatureEditionMapper.isPAM()?new boolean[]{false, false, true}:new boolean[]{false, false, false}),
        SSL                (20, "java.securityscore.list.certificate", "actionname", "sslserver", "ConfigureSSLSetting", new boolean[]{false, true, true}),
        INSTALLATION       (20, "java.securityscore.list.installation", "dialogname", "installation", null),
        KEYROTATE          (20, "java.securityscore.list.keyrotate", "dialogname", "keyrotate", null),
        KEYPATH            (20, "java.securityscore.list.pmpkey", "actionname", "keypath", "License", new boolean[]{false, true, true}),
        DBBACKUP           (20, "java.securityscore.list.backup", "actionname", "dbbackup", "DBBackUp", new boolean[]{false, true, true}),
        REMOTESESSBACKUP   (18, "java.securityscore.list.sessionrecordbackup", "actionname", "remotesessrec", "RemoteSessionRecording_Configure_Global", new boolean[]{false, false, true}),
        APIHOST            (15, "java.securityscore.list.apihost", "dialogname", "apihost", null),
        HA                 (10, "java.securityscore.list.ha", "dialogname", "HA", null),
        LICENSENOTIFY      (10, "java.securityscore.list.licensenotify", "actionname", "pmpsetting", "PMPSettings", new boolean[]{false, true, true}),
        LICENSE            (5 , "java.securityscore.list.license", "actionname", "licence", "License", new boolean[]{false, true, true}),
        SECURITYADVISORIES (10,"java.securityscore.Security_Advisories_Configured","actionname","openSecurityAdvisories", "SecurityAdvisories", new boolean[]{false,true,true}),
        SUPERADMIN         (20, "java.securityscore.list.superadmin", "actionname", "superadmin", "User_Edit"),
        SUPERADMINOFF      (20, "java.securityscore.list.superadminoff", "actionname", "superadminoff", "User", new boolean[]{true, false, true}),
        MAILER             (20, "java.securityscore.list.mailer", "actionname", "mail", "Mail_Server_Settings", new boolean[]{false, false, true}),
        MAILERPROTOCOL     (20, "java.securityscore.list.mailerprotocol", "actionname", "mail", "Mail_Server_Settings", new boolean[]{false, false, true}),
        DEFAULTACC         (20, "java.securityscore.list.defaultaccount", "dialogname", "default", null),
        LOCALAUTH          (20, "java.securityscore.list.localauth", "actionname", "pmpsetting", "PMPSettings", new boolean[]{false, false, true}),
        WEAKPASSCOUNT      (20, "java.securityscore.list.weakpassword", "countname", "PolicyNotStrong", null),
        PASSPHARSE         (18, "java.securityscore.list.passphrase", "actionname", "pmpsetting", "PMPSettings", new boolean[]{false, false, true}),
        AGENTKEY           (15, "java.securityscore.list.agentkey", "actionname", "passagent", "PasswordAgent", new boolean[]{false, false, true}),
        SESSTIMEOUT        (8 , "java.securityscore.list.sessiontimeout", "actionname", "pmpsetting", "PMPSettings", new boolean[]{false , false , true});

        public final String i18NKey;
        private final String actionName, actionType, featureRoles;
        private final boolean superAdminCheck, mspOrgCheck, roCheck;
        final int score;

        /**
         * Constants built through this constructor get all three flags false, so only the role
         * check applies to them.
         */
        ScoreActionAuth(int score, String i18Nkey, String actionType, String actionName, String featureRoles) {
            this(score, i18Nkey, actionType, actionName, featureRoles, new boolean[]{false, false, false});
        }

        /**
         * The checks array is read by position, [0] super admin, [1] MSP organization, [2]
         * read-only, and needs at least three elements.
         */
        ScoreActionAuth(int score, String i18Nkey, String actionType, String actionName, String featureRoles, boolean[] checks) {
            this.i18NKey = i18Nkey;
            this.actionName = actionName;
            this.actionType = actionType;
            this.featureRoles = featureRoles;
            this.superAdminCheck = checks[0];
            this.mspOrgCheck = checks[1];
            this.roCheck = checks[2];
            this.score = score;
        }

        public String getActionName() {
            return this.actionName;
        }

        public String getActionType() {
            return this.actionType;
        }

        /**
         * A flag that is set adds its condition to the role check. For SSL ({false, true, true})
         * the user must hold ConfigureSSLSetting, be in an MSP organization thread and not be on a
         * read-only server.
         */
        public boolean isUserAuthorized(HttpServletRequest request, boolean isSuperAdmin, boolean isMspOrg, boolean isRO) {
            return checkFeatureRole(request) && (!superAdminCheck || isSuperAdmin) && (!mspOrgCheck || isMspOrg) && (!roCheck || !isRO);
        }

        private boolean checkFeatureRole(HttpServletRequest request) {
            return request.isUserInRole(featureRoles);
        }
    }
    
    /**
     * With a null request the JSON is left unchanged, including the "edition" key and every "enum"
     * key.
     */
    protected void setClientAction(JSONObject json, HttpServletRequest request){
        if (request == null) {
            return;
        }
        try {
            // The three user and server flags are computed once and shared by every item in the
            // loop.
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(PersistenceHandler.getUserId(request));
            boolean isMspOrg = MSPUtil.isMSPOrgInThread();
            boolean isRO = ClientUtil.isROServer();
            
            json.remove(edition);
            json.getJSONArray(content).forEach(items -> {
                JSONObject item = (JSONObject) items;
                ScoreActionAuth contents = item.getEnum(ScoreActionAuth.class, "enum");
                try {
                    // If the message lookup fails, the failure is logged and the item keeps going
                    // without a "feature" label.
                    item.put("feature", I18NUserUtil.getMsg(contents.i18NKey));
                } catch (Exception e1) {
                    LOGGER.log(Level.INFO, e1.getMessage(), e1);
                }
                // The authorization check runs first for every item, but an item with a null role
                // still gets its action whatever that check returns. For example, SSL adds
                // "actionname": "sslserver".
                if (contents.isUserAuthorized(request, isSuperAdmin, isMspOrg, isRO) || contents.featureRoles == null) {
                    item.put(contents.getActionType(), contents.getActionName());
                }
                item.remove("enum");
            });
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Index -1 makes the entry append to the end of the array.
     */
    protected boolean setPoints(ScoreActionAuth key, boolean status, int points, int[] score, JSONArray jsonArray) {
        return this.setPoints(key, status, points, score, jsonArray, -1);
    }

    /**
     * score[0] adds up every possible point and score[1] only the points whose status is true.
     * Starting from {40, 20}, adding 20 points with status false gives {60, 20}. The result is
     * always true.
     */
    protected boolean setPoints(ScoreActionAuth key, boolean status, int points, int[] score, JSONArray jsonArray, int jArrInd) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("enum", key);
        // For a length of 3 and jArrInd 1, the loop copies index 2 to 3 and then 1 to 2, and the
        // new entry is then written to index 1.
        if (jArrInd != -1) {
            int jsize;
            // shift the entries from jArrInd onwards one place to the right to make room for the new one
            for (jsize = jsonArray.length() - 1; jsize >= jArrInd; --jsize) {
                jsonArray.put(jsize + 1, jsonArray.get(jsize));
            }
            jsonArray.put(jArrInd, json);
        } else {
            jsonArray.put(json);
        }
        score[0] = score[0] + points;
        score[1] = score[1] + (status?points:0);
        return true;
    }

    /**
     * An empty score document: lastModified is 0 and the content array is empty.
     */
    protected JSONObject getDefaultScoreJson() {
        JSONArray jsonarray = new JSONArray();
        JSONObject json = new JSONObject();
        json.put(lastModified, 0);
        json.put(content, jsonarray);
        return json;
    }

    /**
     * Looks up the stored document for one organization ID.
     */
    protected JSONObject getScoreJson(long mspId) {
        SelectQuery securityScoreQuery = new SelectQueryImpl(Table.getTable("Ptrx_SecurityScore"));
        securityScoreQuery.addSelectColumn(Column.getColumn("Ptrx_SecurityScore", "*"));
        securityScoreQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_SecurityScore", "ORGANIZATIONID"), Long.valueOf(mspId), 0));
        try {
            DataObject obj = PersistenceHandler.persistence.get(securityScoreQuery);
            Row row = obj.getFirstRow("Ptrx_SecurityScore");
            // Only the first line of the DATA stream is parsed, so the stored JSON must be written
            // on a single line.
            String json = new BufferedReader(new InputStreamReader((InputStream)row.get("DATA"))).readLine();
            return new JSONObject(json);
        }
        catch (DataAccessException|IOException e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
            return new JSONObject();
        }
    }

    protected void setScoreJson(long mspId, JSONObject json) {
        DataObject securityScoreDob = null;
        // A null document is replaced by the default for a nonzero organization ID and by an empty
        // object for ID 0.
        if (json == null) {
            json = mspId != 0L ? this.getDefaultScoreJson() : new JSONObject();
        }
        try {
            securityScoreDob = PersistenceHandler.getObjects("Ptrx_SecurityScore", new Criteria(new Column("Ptrx_SecurityScore", "ORGANIZATIONID"), Long.valueOf(mspId), 0));
            // Whether the fetched object holds the table tells whether a row already exists: an
            // existing row has its DATA updated in place, and otherwise a new row is inserted.
            if (securityScoreDob.containsTable("Ptrx_SecurityScore")) {
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_SecurityScore");
                updateQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_SecurityScore", "ORGANIZATIONID"), Long.valueOf(mspId), 0));
                updateQuery.setUpdateColumn("DATA", json.toString());
                PersistenceHandler.persistence.update(updateQuery);
            } else {
                Row reqRow = new Row("Ptrx_SecurityScore");
                reqRow.set("ORGANIZATIONID", Long.valueOf(mspId));
                reqRow.set("DATA", json.toString());
                securityScoreDob.addRow(reqRow);
                PersistenceHandler.update(securityScoreDob);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
        }
    }
}
