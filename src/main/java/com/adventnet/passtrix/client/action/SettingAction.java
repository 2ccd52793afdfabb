/*
 * Handles a POST of Active Directory settings by branching on the "settingtype" parameter:
 * "EditADServer" updates a stored ActiveDirectoryInfo row, "ADnewserver" checks the given
 * credentials against the directory and then saves a new row, and "ADnewuser" imports a
 * comma-separated list of directory users under a role. Each branch has its own try/catch and
 * reports its result only as a localized "message" request attribute. Every path, whether it
 * succeeds or fails, ends by forwarding to the root view URL, which shows that message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.authentication.lm.ADHandler;
import com.adventnet.authentication.lm.ADUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaAPI;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
*
* Description: Handles the Active Directory settings of the PassTrix system:
*                    editing and adding AD server configurations and importing AD users.
**/

public class SettingAction extends Action
{
    /**
     * Shared by all requests; each request uses it only to log failures and diagnostic output.
     */
    private static Logger logger = Logger.getLogger(SettingAction.class.getName());
    
    /**
     * The outer try covers a missing "settingtype": calling equals on null throws, and the outer
     * catch then forwards with the "error in saving" message.
     */
    public void execute(ActionContext ctx,HttpServletRequest request,HttpServletResponse response)throws Exception
    {
        try
        {
            // Holds the status code from ADUtil.checkAndAddADUser; only the ADnewuser branch reads
            // it.
            int k = -1;
            String settingType = request.getParameter("settingtype");
            // The three setting types are plain independent if blocks; because they compare
            // against different literals, at most one runs per request.
            if(settingType.equals("EditADServer"))
            {
                try{
                    String serverName = request.getParameter("serverName");
                    String domainName = request.getParameter("domainName");
                    // A missing domainName or userName throws NullPointerException on toLowerCase;
                    // the branch catch turns that into the "check your inputs" message and nothing
                    // is updated.
                    domainName = domainName.toLowerCase();
                    String userName = request.getParameter("userName");
                    userName = userName.toLowerCase();
                    String passWord = request.getParameter("passWord");
                    String ADID = request.getParameter("AD_ID");
                    String adminEmail=request.getParameter("loginUserName");
                    String userRemoteName = PasstrixliteUtil.getUserName(request);
                    String ipAddress = ClientUtil.getRemoteHost(request);
                   // The pattern allows letters, digits, underscore, hyphen, dot, comma, space,
                   // backslash, slash and '@'; when any of the three fields fails, the stored row
                   // is left unchanged.
                   if( ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",serverName) && 
                     ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",domainName)&&
                     ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",userName)){        
                 ADHandler adHand = new ADHandler();
                    // AD_ID must parse as a Long; a missing or non-numeric id throws and ends in
                    // the branch catch.
                    DataObject dobj = PersistenceHandler.getObjects("ActiveDirectoryInfo",
                        "AD_ID" , new Long(ADID));
                    Row rtemp= dobj.getRow("ActiveDirectoryInfo");
                    rtemp.set("SERVERNAME", serverName);
                    rtemp.set("DEFAULTDOMAIN", domainName);
                    rtemp.set("USERNAME", userName);
                    // The password is encrypted with AuthUtil.encryptString before it goes into
                    // the row, so the table never receives the raw value.
                    rtemp.set("PASSWORD",AuthUtil.encryptString(passWord));
                    dobj.updateRow(rtemp);
                    // The changed row must first be put back into the DataObject with updateRow,
                    // then persisted here; setting the values on the row alone changes nothing in
                    // the database.
                    PersistenceHandler.update(dobj);                               
                    request.setAttribute("message",
                        I18NUserUtil.getMsg("java.SettingAction.AD_server_configuration_modified_successfully"));
                    // Refreshes the "ADServerList" content area so the edited configuration
                    // appears without a manual reload.
                    DynamicContentAreaAPI.updateDynamicContentArea(request, "ADServerList" ,
                    "ADServerList" , "DEFAULTCONTENTAREA" , null , false , true);
              }
           else{
                request.setAttribute("message",
                        I18NUserUtil.getMsg("java.SettingAction.ErrorPlease_enter_valid_values_for"));
               }
                        }catch(Exception e){
                        logger.log(Level.SEVERE,"Exception while Setting {0}",e.getMessage());
                        request.setAttribute("message",
                            I18NUserUtil.getMsg("java.SettingAction.Error_Please_check_your_inputs"));
                        }
            }

            if(settingType.equals("ADnewserver"))
            {
                try{

                    /** Receive */
                    String serverName = request.getParameter("serverName");
                    String domainName = request.getParameter("domainName");
                    domainName = domainName.toLowerCase();
                    String userName = request.getParameter("userName");
                    userName = userName.toLowerCase();
                    String passWord = request.getParameter("passWord");
                    String loginUserName =request.getParameter("loginUserName");
                    /** Validate */
                    if(ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",serverName) && 
                      ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",domainName)&&
                      ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",userName)){
                     ADHandler adHand = new ADHandler();

                        logger.log(Level.INFO, "Got the ADHandler");

                        // The directory lookups run before anything is persisted; if the server,
                        // domain or credentials are rejected and an exception is thrown, the catch
                        // reports it and no configuration row is saved.
                        Properties prop = 
                            adHand.getADUserProperty(loginUserName,
                            domainName , serverName , userName , passWord , false);
                        logger.log(Level.INFO, "Properties >>> " + prop);
                        logger.log(Level.INFO, "Properties >>> " + new ADUtil().getADUsersWithEmail(domainName,serverName,userName,passWord));
                        DataObject ADDo = PersistenceHandler.getNewDO();
                        Row r = new Row("ActiveDirectoryInfo");
                        r.set("SERVERNAME",serverName);
                        r.set("DEFAULTDOMAIN",domainName);
                        r.set("USERNAME",userName);
                        r.set("PASSWORD",AuthUtil.encryptString(passWord));
                        ADDo.addRow(r);
                        // The new row is added straight through the persistence handle, unlike the
                        // edit path, which calls update.
                        PersistenceHandler.persistence.add(ADDo);
                        // After the server is saved, the submitting login user is imported from
                        // that domain with the PasswordAdministrator role.
                        ADUtil.checkAndAddADUser(loginUserName,request, domainName ,I18NUserUtil.getMsg("jsp.commonstr.PasswordAdministrator"));
                        // Only the first AD configuration switches the authentication type to
                        // "AD"; later additions leave it as it is.
                        if(!WebClientUtil.isADEnabled()){
                            WebClientUtil.setAuthType("AD");
                        }
                        request.setAttribute("message",
                            I18NUserUtil.getMsg("java.SettingAction.New_AD_server_configuration_added"));
                        DynamicContentAreaAPI.updateDynamicContentArea(request, "ADServerList" , "ADServerList" , "DEFAULTCONTENTAREA" , null , false , true);
                   }
                    else{
                          request.setAttribute("message",
                            I18NUserUtil.getMsg("java.SettingAction.ErrorPlease_enter_valid_values_for"));
                     } 
                }catch(Exception e){
                    logger.log(Level.SEVERE,"Exception while Adding new ADServer",e);
                    request.setAttribute("message",
                        I18NUserUtil.getMsg("java.SettingAction.Error_Please_check_your_inputs"));
                }
            }


            if(settingType.equals("ADnewuser"))
            {
                 try{

                /*
                    * Receive
                    */
                    String adLoginName = request.getParameter("adLoginName");
                    // StringTokenizer skips empty tokens, so "u1,,u2" produces only "u1" and "u2",
                    // and each one is trimmed in the loop.
                    StringTokenizer tok = new StringTokenizer(adLoginName,",");
                    String roleName = request.getParameter("roles");
                    String domainName = request.getParameter("domainName");
                    // roleName goes through the same character pattern as the names, so a role
                    // containing other characters blocks the whole import.
                    if( ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",adLoginName)&&
                    ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",domainName)&&
                    ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ \\\\\\/@]*",roleName)){
                    String userName = null;
                    String errMsg = I18NUserUtil.getMsg("java.SettingAction.Import_failed_for");
                    boolean failedonce = false;
                    while(tok.hasMoreTokens())
                    {
                        userName = tok.nextToken().trim();
                        // k is reset for each user so that one user's status code can't carry over
                        // into the next check.
                        k = -1;
                        k = ADUtil.checkAndAddADUser(userName ,request, domainName  , roleName);

                        // Status codes 4 and 2 count as failures; every other code is treated as
                        // imported. Failed names are appended, each followed by a space, to the
                        // localized prefix, e.g. prefix plus "u1 u3 ".
                        if(k==4 || k==2){
                        failedonce = true;
                        errMsg = errMsg +userName+" ";
                        }
                    }
                    // One failure replaces the success message entirely, even if the other users
                    // were imported.
                    if(failedonce)
                        {
                            request.setAttribute("message", errMsg);
                        }
                        else{
                    request.setAttribute("message",
                        I18NUserUtil.getMsg("java.SettingAction.New_users_imported"));
                        }
               }
                else{
                request.setAttribute("message",
                        I18NUserUtil.getMsg("java.SettingAction.ErrorPlease_enter_valid_values_for"));
                 }  
                    }catch(Exception e){
                        logger.log(Level.SEVERE,"Exception while Adding New AD User",e);
                        request.setAttribute("message",
                            I18NUserUtil.getMsg("java.SettingAction.Problem_while_importing_user"));
                    }
      
                }
                }catch(Exception e){
                logger.log(Level.SEVERE,"Exception in saving",e);
                // The exception text is appended directly after the localized message.
                request.setAttribute("message",I18NUserUtil.getMsg("java.SettingAction.error_in_saving")+e.getMessage());
                // This catch forwards and returns, so the forward below runs only when the outer
                // try completes.
                String url = WebViewAPI.getRootViewURL(request);
                HttpUtil.forward(url , request , response);
                return;
            }
            String url = WebViewAPI.getRootViewURL(request);
            HttpUtil.forward(url , request , response);
     }
}
