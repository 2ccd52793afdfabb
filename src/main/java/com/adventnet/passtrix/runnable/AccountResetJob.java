/*
 * Lists the user accounts of a Windows resource through the native CppCsharpConnect bridge and
 * hands the listing on for account creation. Domain, resource, login name and password must all be
 * present, otherwise the job does nothing. The login is qualified with the lower-cased domain when
 * it lacks a backslash, and double quotes in the password are replaced by a marker before the
 * native call. With listuseraccount.nonascii true, the native call writes its output to a
 * temporary UTF-8 file that is read back and deleted; otherwise the call returns the text
 * directly. The text then goes to AMPDiscoveryUtils in RAM-only editions and to ADUserGroupsSync
 * otherwise.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.discovery.AMPDiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountResetJob extends DefaultPMPRunnable
{
    private static final Logger LOGGER = Logger.getLogger(AccountResetJob.class.getName());

    public AccountResetJob(PMPJSON properties)
    {
        super(properties);
    }

    public void run()
    {
        LOGGER.log(Level.FINEST, "Entering into account addition thread");
        String fDomainName = getProperties().optString("DOMAIN_NAME",null);
        String fResourceName = getProperties().optString("RESOURCE_NAME",null);
        String fLoginName = getProperties().optString("loginName",null);
        String fPassword = getProperties().optString("PASSWORD",null);
        int timeout = getProperties().optInt("TIME_OUT");
        // If any of the four values is missing, everything is skipped, including the account
        // addition, and nothing is logged.
        if((fDomainName != null) && (fResourceName != null) && (fLoginName != null) && (fPassword != null))
        {
            String resultStr = "";
            String fileName = "listuseraccounts.vbs";
            // Every double quote becomes the PMP_DQ_CHAR marker, and both native calls receive
            // this replaced form rather than the raw password. A lone quote has no regex meaning,
            // so replaceAll matches it literally.
            String quoteReplacedfPassword =  fPassword.replaceAll("\"","PMP_DQ_CHAR");
            String filePath  =  PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;

            // parseBoolean is true only for "true" in any case. Any other value, or the default,
            // selects the plain branch.
            boolean isNonAscii = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("listuseraccount.nonascii", "false"));
            String command  = "";
            String cmdWoPwd  = "";
            String logName = fLoginName;
            LOGGER.log(Level.FINEST,"loginName received : {0}", logName);
            // Example: domain CORP with login admin becomes corp\admin. A login that already holds
            // a backslash, such as other\admin, is kept as given even if its domain differs.
            if(fLoginName.contains("\\") == false)
            {
                logName =  fDomainName.toLowerCase() + "\\" + fLoginName;  // NO I18N
            }
            LOGGER.log(Level.FINEST,"loginName for command : {0}", logName);
            
            if(isNonAscii)
            {
                String nonAsciifileName = "listuseraccountsnonascii.vbs";
                String nonAsciifilePath =  PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + nonAsciifileName;
                // The millisecond timestamp keeps temp file names apart between runs. Only runs
                // started in the same millisecond would share a name.
                String tempFileName = "users__accounts__" + System.currentTimeMillis() + ".txt";
                String tempFile = "\"" + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + tempFileName + "\"";
                command = "cscript //NoLogo //T:" + timeout + " \"" + nonAsciifilePath + "\" " + fResourceName + " " + logName + " \"" + quoteReplacedfPassword + "\" " + tempFile; //NO I18N
                cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + nonAsciifilePath + "\" " + fResourceName + " " + logName + " \"*****\" " + tempFile;
                // This is the unquoted path of the same temp file. It is the form given to the
                // native call and opened for reading.
                String tempFileWOQuot = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + tempFileName;

                try
                {
                    String domian = fDomainName;
                    
                    if(domian == null)
                     {
                         domian = fResourceName;
                     }
                    if(PMPConstants.dotNetVersion != "")
                    {
                        // When the file read below succeeds, it overwrites this return value. When
                        // the read fails, the return value is kept.
                        resultStr = CppCsharpConnect.listUserAccountNonAscii(fResourceName,logName, quoteReplacedfPassword,domian, tempFileWOQuot);
                    }
                    
                    // The native call writes the account list to the temp file; read it back and remove the file
                    try {
                        
                        // The read is attempted even if the native call was skipped. The open then
                        // fails, the inner catch logs it, and resultStr stays empty.
                        File fileDir = new File(tempFileWOQuot);

                        BufferedReader reader = new BufferedReader(
                                           new InputStreamReader(new FileInputStream(fileDir), StandardCharsets.UTF_8)); // NO I18N

                        String strLine="";
                        StringBuilder sbuild = new StringBuilder();
                        // Lines are joined without separators, so line breaks in the file do not
                        // reach resultStr.
                        while((strLine=reader.readLine())!=null)
                        {
                               sbuild.append(strLine);
                        }
                        reader.close();
                        // The temp file is deleted only after a full read. If reading throws,
                        // close and delete are not reached.
                        fileDir.delete();
                        byte[] bytes = sbuild.toString().getBytes(StandardCharsets.UTF_8); 
                        resultStr = new String(bytes, StandardCharsets.UTF_8);
                        
                     } catch (Exception e) {
                         LOGGER.log(Level.INFO,"Exception occured in listUserAccountNonAscii dll {0}" , e.getMessage());
                     }

                    
                    LOGGER.log(Level.INFO, "Calling listuseraccountsnonascii function in CppCsharpConnect.dll ");
                } catch (Exception ex) {
                    // Error is caught as well, so a failure to load or call the native library is
                    // logged. The job still goes on to add accounts with whatever resultStr holds.
                    LOGGER.log(Level.INFO, "Exception occured in listuseraccountsnonascii dll {0}", ex.getMessage());
                } catch (Error er) {
                    LOGGER.log(Level.INFO,"Error occured in listuseraccountsnonascii dll {0}" , er.getMessage());
                }       
             
            }
            else
            {
                command = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + fResourceName + " "  + logName +" \"" + quoteReplacedfPassword + "\"";  // NO I18N
                cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + fResourceName + " "  + logName +" \"*****\"";  // NO I18N
                try
                {
                    String domian = fDomainName;
                    
                    if(domian == null)
                    {
                        domian = fResourceName;
                    }
                    // The password is masked in this log line. The domain is lower-cased here and
                    // in the call.
                    String argLog = fResourceName+" , "+fLoginName+" , **** , " + domian.toLowerCase();
                    LOGGER.log(Level.FINEST,"Arguments for the listUserAccount {0}", argLog);
                    if(PMPConstants.dotNetVersion != "")
                    {
                        // Unlike the non-ASCII path, this call gets the lower-cased domain and
                        // returns the listing directly, with no temp file.
                        resultStr =  CppCsharpConnect.listUserAccount(fResourceName,logName , quoteReplacedfPassword , domian.toLowerCase());
                    }
                    LOGGER.log(Level.INFO, "Calling listUserAccount function in CppCsharpConnect.dll ");
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.INFO, "Exception occured in listUserAccount dll {0}", ex.getMessage());
                }
                catch(Error er)
                {
                    LOGGER.log(Level.INFO,"Error occured in listUserAccount dll {0}" , er.getMessage());
                }
            }
            // resultStr may still be empty here if the native call was skipped or failed. It is
            // passed on unchanged.
            LOGGER.log(Level.FINEST, "Result of the command : {0}", resultStr);
            try{
                String fUserName = getProperties().optString("USER_NAME",null);
                String fIpaddress = getProperties().optString("IPADDRESS",null);
                // The edition decides which store receives the listing. Only the RAM-only path
                // also gets the login name and domain.
                if(FeatureEditionMapper.isRAMOnly())
                {
                    AMPDiscoveryUtils.addWindowsConnections(fUserName,fResourceName,resultStr,fIpaddress,fLoginName,fDomainName);
                }
                else
                {
                    ADUserGroupsSync.addAccount(fUserName,fResourceName,fIpaddress,resultStr);
                }
            }catch(Exception e){
                // Failures while adding are logged at INFO and not rethrown, so the job ends
                // normally.
                LOGGER.log(Level.INFO,"Error occurred while adding account to the resource: {0}",fResourceName);
                LOGGER.log(Level.INFO,"Exception Trace: {0}",e.getStackTrace());
            }
        }
    }
}
