/*
 * Computes an organization's security-hardening score as a JSON report of checks, total possible
 * points and points earned. The constructor loads the organization's cached report and, when it is
 * stale, rebuilds it from the mail, default account, local authentication, super admin, session
 * timeout and agent key checks and stores it back. The personal passphrase and weak password
 * policy checks are then applied on every construction, outside that stored rebuild. Scores live
 * in a two-slot array, total then earned, which each setPoints call receives and which is copied
 * into Total and Score.
 */
package com.adventnet.passtrix.security.score;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgScore extends ServerHardening{
    private boolean superAdminExist = false; 
    private final JSONObject json;
    
    /**
     * Replaces the numeric lastModified with a localized label plus a dd MMM yyyy HH:mm:ss date,
     * so call it at most once per instance: a second call would read text where getLong expects
     * milliseconds. A failed label lookup leaves only a leading space before the date.
     */
    public JSONObject getJson() {
        String lastsync="";
        try{
            lastsync=I18NUserUtil.getMsg("java.orgscore.lastsync");
        }catch(Exception e){}
        json.put("lastModified",lastsync+" "+new SimpleDateFormat ("dd MMM yyyy HH:mm:ss").format(new Date(json.getLong("lastModified"))));
        return json;
    }
    /**
     * Used with String.matches, so the whole connection type must be exactly tls or ssl in lower
     * case; values such as TLS or starttls make mailerProtocolStatus return false.
     */
    private final String mailProtocol="tls|ssl";
    OrgScore(boolean renewScore, HttpServletRequest request){
        // Parsed outside any try block, so a non-numeric organization id from the thread-local
        // stops construction with a NumberFormatException.
        long mspId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
        this.json = getScoreJson(mspId);
        // Missing keys fall back to an empty array, time 0, edition 0 and zero scores; an empty
        // array or a time of 0 always forces the rebuild below.
        JSONArray msp = this.json.has("content") ? this.json.getJSONArray("content") : new JSONArray();
        long time = this.json.has("lastModified") ? this.json.getLong("lastModified") : 0;
        int edition = this.json.has("edition") ? this.json.getInt("edition") : 0;
        int[] score = this.json.has("Total") && this.json.has("Score") ? new int[] {this.json.getInt("Total"),this.json.getInt("Score")} : new int[] {0,0};
        boolean isPersonalPass =false, isEnforcePersonalPass=false;
        try {
            isPersonalPass = PMPUtils.isSettingEnabled("PERSONALTAB");
            isEnforcePersonalPass = PMPUtils.isSettingEnabled("ENFORCEPERSONALENCRYPTIONKEY");
        } catch(Exception e) {
            LOGGER.log(Level.INFO,e.getMessage(),e);
        }

        // Recompute the cached score when forced, missing, older than a day or the edition changed
        if (renewScore || msp.isEmpty() || ((System.currentTimeMillis() - time) > 24*60*60*1000) || edition != FeatureEditionMapper.getCurrentEdition()) {
            // The age limit above is 86,400,000 ms; the rebuild starts from an empty check list
            // and zero scores instead of adding to the cached ones.
            msp = new JSONArray();
            score = new  int[] {0,0}; 
            try {
                // Each check is guarded by its feature's edition support with &&, so an
                // unsupported feature never calls setPoints and leaves no entry. The mail protocol
                // check runs only when the mail check's setPoints returns true.
                boolean temp = Roles.FeatureRole.get("Mail_Server_Settings").isEditionSupported() && setPoints(ScoreActionAuth.MAILER, mailerStatus(), ScoreActionAuth.MAILER.score, score, msp)
                    && setPoints(ScoreActionAuth.MAILERPROTOCOL, mailerProtocolStatus(), ScoreActionAuth.MAILERPROTOCOL.score, score, msp);
                temp = setPoints(ScoreActionAuth.DEFAULTACC, defaultAccountStatus(), ScoreActionAuth.DEFAULTACC.score, score, msp);
                temp = Roles.FeatureRole.get("PMPSettings").isEditionSupported() && setPoints(ScoreActionAuth.LOCALAUTH, localUserAuthStatus(), ScoreActionAuth.LOCALAUTH.score, score, msp);
                // Must run before superAdminOFFStatus, which reads the superAdminExist field this
                // call sets.
                temp = setPoints(ScoreActionAuth.SUPERADMIN, superAdminStatus(), ScoreActionAuth.SUPERADMIN.score, score, msp);
                temp = Roles.FeatureRole.get("User").isEditionSupported() && setPoints(ScoreActionAuth.SUPERADMINOFF, superAdminOFFStatus(), ScoreActionAuth.SUPERADMINOFF.score, score, msp);
                temp = Roles.FeatureRole.get("PMPSettings").isEditionSupported() && setPoints(ScoreActionAuth.SESSTIMEOUT, sessionTimeOutStatus(), ScoreActionAuth.SESSTIMEOUT.score, score, msp);
                temp = Roles.FeatureRole.get("PasswordAgent").isEditionSupported() && setPoints(ScoreActionAuth.AGENTKEY, agentKeyStatus(), ScoreActionAuth.AGENTKEY.score, score, msp);
            } catch(Exception e) {
                // An exception skips the remaining checks, yet the partial list and scores are
                // still stored below.
                LOGGER.log(Level.INFO,e.getMessage(),e);
            }
            this.json.put("content",msp);
            this.json.put("edition",FeatureEditionMapper.getCurrentEdition());
            this.json.put("Total",score[0]);
            this.json.put("Score",score[1]);
            this.json.put("lastModified", System.currentTimeMillis());
            // The stored copy is written before the two checks below, so they are evaluated each
            // time from current settings.
            setScoreJson(mspId,json);
        }
        // The passphrase check is scored only when the personal tab is enabled. Both checks add to
        // msp, the array held under content, and their points are then rewritten into Total and
        // Score.
        boolean temp = isPersonalPass && setPoints(ScoreActionAuth.PASSPHARSE,isEnforcePersonalPass,ScoreActionAuth.PASSPHARSE.score, score, msp);
        temp = setPoints(ScoreActionAuth.WEAKPASSCOUNT, weakPolicyCountStatus(),ScoreActionAuth.WEAKPASSCOUNT.score, score, msp, 3);
        this.json.put("Total",score[0]);
        this.json.put("Score",score[1]);
        setClientAction(this.json,request);
    }
    
    
    private boolean superAdminStatus() throws Exception {
        // superAdminExist stays false until this runs; it becomes true when at least one super
        // admin user id exists.
        this.superAdminExist = PMPNotificationUtils.getSuperAdminUserIds().size()!=0;
        return this.superAdminExist;
    }
    private boolean superAdminOFFStatus() throws Exception {
        return this.superAdminExist && !AutoLogonHelperUtil.isSuperAdminSettingEnabled();
    }
    private boolean mailerStatus() throws Exception {
        return PersistenceHandler.isMailConfigured();
    }
    private boolean mailerProtocolStatus() throws Exception {
        return PMPUtils.getSconnectType().matches(this.mailProtocol);
    }
    private boolean agentKeyStatus() {
        // A missing or non-numeric AGENT_KEY_ENDHOURS throws NumberFormatException, caught by the
        // constructor's rebuild block. The check passes when no agent key is set or the end hours
        // are below 2, for example 1.
        int endHours = Integer.parseInt(PMPUtils.getConfiguration("AGENT_KEY_ENDHOURS"));
        return "None".equals(AgentPasswordResetHandler.getAgentKey("AGENT_KEY")) || endHours<2;
    }
    private boolean defaultAccountStatus() throws DataAccessException {
        // Both built-in accounts must pass; guest is checked only when admin passes.
        return defaultAccountHelper("admin") && defaultAccountHelper("guest");
    }
    private boolean defaultAccountHelper(String loginName) throws DataAccessException {
        DataObject accountDO = null;
        String password = "", salt = "", algorithm = "";

        accountDO = AuthDBUtil.getAccountPasswordDO(loginName, "System");
        // An account without a password table counts as passing.
        if(!accountDO.containsTable("AaaAccPassword")){
            return true;
        }
        Row passRow = accountDO.getFirstRow("currentPass");
        salt = (String)passRow.get("SALT");
        algorithm = (String)passRow.get("ALGORITHM");
        password = (String)passRow.get("PASSWORD");
            
        // Encrypts the login name with the row's salt and algorithm; the check passes only when
        // that differs from the stored password.
        String oldPasswordEnc = AuthUtil.getEncryptedPassword(loginName, salt, algorithm);
        return !oldPasswordEnc.equals(password);
    }
    private boolean sessionTimeOutStatus() throws Exception {
        int timeout = PMPUtils.getSessionTimeOut();
        // Passes for timeouts 1 through 30; 0, negative values and 31 or more fail.
        return timeout>0 && timeout<31;
    }
    private boolean localUserAuthStatus() throws Exception {
        return !PMPUtils.isSettingEnabled("ISLOCAL");
    }
    private boolean weakPolicyCountStatus() {
        // Passes only when the weak password policy count is zero; the result is cast to Integer
        // and unboxed for the comparison.
        return (Integer) ServerHardeningUtil.weakPasswordPolicyCount(true)==0;
    }
}
