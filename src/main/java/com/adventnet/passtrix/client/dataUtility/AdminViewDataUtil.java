/*
 * Builds the JSON data for three admin screens: log level, encryption-key setup and remote-host
 * header. Every result carries `isDemo`, and the log-level and remote-host results also carry the
 * demo message. Values come from static flags, the logging configuration, HSM tile data, file
 * paths and localized messages.
 */
package com.adventnet.passtrix.client.dataUtility;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;

import java.io.File;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminViewDataUtil
{

    public static JSONObject getLogLevelViewData() 
    {
        JSONObject viewDataJSON = new JSONObject(); 
        // Reads the level set on the "com.adventnet.passtrix" logger itself.
        String level = Logger.getLogger("com.adventnet.passtrix").getLevel().getName();
        // `isDebug` is added only for level ALL; for any other level the key is absent rather than
        // false.
        if ("ALL".equals(level))
        {
            viewDataJSON.put("isDebug", true);
        }        
        viewDataJSON.put("isDemo", ClientUtil.isDemo);
        viewDataJSON.put("demoMsg", ClientUtil.demoMessage);
        return viewDataJSON;
    }
    
    public static JSONObject getEncryptionKeyTypeData() throws Exception {
        JSONObject viewDataJSON = new JSONObject();
        
        JSONArray jsonArray = new JSONArray();
        // Tiles for three HSM types, listed in a fixed order.
        jsonArray.put(PMPHSMUtils.getHSMTileData("Luna"));
        jsonArray.put(PMPHSMUtils.getHSMTileData("nShield"));
        jsonArray.put(PMPHSMUtils.getHSMTileData("Trident"));
       
        viewDataJSON.put("HSMApps", jsonArray);
        // `dirPath` is the parent of the canonical working directory. For example, a working
        // directory of /opt/app/bin gives /opt/app.
        File currentDir = new File(".");
        String path = currentDir.getCanonicalPath();
        File canonicalDir = new File(path);
        String dirPath = canonicalDir.getParent();
        String curConfPath = PassTrixEncryptionManager.getMasterKeyFilePath();
        // Cuts the key file name and the separator before it from the master-key path, so
        // ".../conf/pmp_key.key" becomes ".../conf". The edition decides which file name is
        // searched for, and a null path stays null.
        if (curConfPath != null) {
            if (FeatureEditionMapper.isPAM()) {
                curConfPath = curConfPath.substring(0, curConfPath.indexOf("pam360_key.key") - 1);
            }
            else if(StandAloneUtils.isKMPStandalone){
                curConfPath = curConfPath.substring(0, curConfPath.indexOf("kmp_key.key") - 1);
            }
            else {
                curConfPath = curConfPath.substring(0, curConfPath.indexOf("pmp_key.key") - 1);
            }
        }
        // The message text is filled with `dirPath` and the platform file separator.
        viewDataJSON.put("PMP_uses_AES_encryption_to",I18NUserUtil.getMsg("jsp.admin.managekey.ChangeKey.PMP_uses_AES_encryption_to",dirPath,File.separator));
        viewDataJSON.put("text1", I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text1", new String[]{dirPath, File.separator, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
        viewDataJSON.put("text2", I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text2", new String[]{dirPath, File.separator, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
        // Uses the trimmed key directory, which may be null when no master-key path is set.
        viewDataJSON.put("text7", I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text7", new String[]{curConfPath, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
        viewDataJSON.put("currentConfPath", curConfPath);
        viewDataJSON.put("dirPath", dirPath);
        viewDataJSON.put("isDemo", ClientUtil.isDemo);
        return viewDataJSON;
    }

    public static JSONObject getRemoteHostViewData() {
        JSONObject viewDataJSON = new JSONObject();
        String remoteHostHeader = PMPUtils.getRemoteHostHeader();
        // When the header is null, `isEnabled` is false and `REMOTE_HOST` is omitted.
        if (remoteHostHeader != null) {
            viewDataJSON.put("REMOTE_HOST",remoteHostHeader);
            viewDataJSON.put("isEnabled",true);
        }
        else{
            viewDataJSON.put("isEnabled",false);
        }
        viewDataJSON.put("isDemo", ClientUtil.isDemo);
        viewDataJSON.put("demoMsg", ClientUtil.demoMessage);
        return viewDataJSON;
    }
}
