package com.adventnet.passtrix;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.jtds.jdbc.ClobImpl;

/**
 * Static helpers for ID conversion, seeding per-OS password-reset scripts, marking replicated
 * groups and turning stored column values into strings. Errors are mostly caught inside and logged
 * or printed, not rethrown.
 */
public class MSPUtil
{
    private static Logger log = Logger.getLogger(MSPUtil.class.getName());
     /**
      * One shared SecureRandom feeds every token from getRandomToken.
      */
     private static SecureRandom random = new SecureRandom();

    /**
     * Null or empty input gives an empty list, never null. A null element fails when unboxed for
     * the long loop variable; the exception is logged and the strings built so far are returned.
     */
    public static ArrayList<String> getStringArrayList(Long[] idLongArray) throws Exception
    {
        ArrayList<String> idStringList = new ArrayList<String>();
        try
        {
            if(idLongArray!=null && idLongArray.length > 0)
            {
                String id = null;
                for (long element : idLongArray) {
                    id = String.valueOf(element);
                    idStringList.add(id);
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return idStringList;
    }

    /**
     * Null or empty input returns null, not an empty array. A null element becomes the string
     * "null", because String.valueOf(Object) is chosen for a Long.
     */
    public static String[] getStringArray(List<Long> idLongList) throws Exception
    {
        String[] idStrArray = null;
        String idStr = null;
        try
        {
            if(idLongList!=null && idLongList.size() > 0)
            {
                int count = idLongList.size();
                idStrArray = new String[count];
                for (int i = 0;i < count;i++) {
                    idStr = String.valueOf(idLongList.get(i));
                    idStrArray[i] = idStr;
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return idStrArray;
    }

    /**
     * Any failure in the mapping is logged at FINEST and not passed to the caller, so the caller
     * cannot tell whether the users were mapped.
     */
    public static void updateUserGroups(Long userGroupId, Long[] userIds, boolean isAssociate) {
        try {

            final Long invokedBy = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : 0L;
            com.adventnet.passtrix.MSPReplicator.getInstance().mapUsersToGroup(userIds, userGroupId, isAssociate);
        } catch (Exception e) {
             log.log(Level.FINEST, e.getMessage(), e);
        }
    }

       /**
        * Seeds the same ciscoios.bsh text as the reset script for Cisco IOS, Cisco PIX and Cisco
        * Cat OS. Nothing happens if the file is absent.
        */
       public static void addCiscoIOSBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"ciscoios.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            // Lines are rejoined with "\n", so CRLF endings become LF and the result always ends
            // with a newline. This text is what gets encrypted, not the raw file.
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

             // The three OS types share one try block, so an exception for one skips the ones
             // after it. The exception is printed and not thrown.
             try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco IOS");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                // Cisco IOS
                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                // A row is added only when this OSID has none, so repeated runs keep an existing
                // script untouched.
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco IOS");
                    // getBytes() uses the platform default charset, so non-ASCII script text
                    // depends on the JVM setting.
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Cisco PIX
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco PIX");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco PIX");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Cisco Cat OS
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco Cat OS");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco Cat OS");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Seeds hpprocurve.bsh for HP ProCurve and adds its login prefix row. Each row is added only
     * if missing for that OSID.
     */
    public static void addHPProcurveBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"hpprocurve.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            // A second stream over the same file feeds encryption, so the stored script is the raw
            // file bytes. The rejoined text in result is not what gets stored.
            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "HP ProCurve");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "HP ProCurve");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Checked separately from the script row, so a missing prefix is added even when
                // the script row already exists.
                dataObj = PersistenceHandler.getObjects("Ptrx_LoginPrefix", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_LoginPrefix"))
                {
                    Row row = new Row("Ptrx_LoginPrefix");
                    row.set("OSID", osId);
                    row.set("LOGINCOMMAND", "a");
                    row.set("LOGINPROMPT", "continue");
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Closes the encryption stream whether or not the database work succeeded.
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Seeds netscreen.bsh for Juniper NetScreen ScreenOS. The raw file bytes are encrypted, and an
     * existing row for the OSID is left alone.
     */
    public static void addNetScreenBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"netscreen.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Juniper NetScreen ScreenOS");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Juniper NetScreen ScreenOS");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Seeds hpilo.bsh for HP iLO in the same way as the NetScreen case: raw file bytes, insert
     * only when missing.
     */
    public static void addHPIloBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"hpilo.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "HP iLO");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "HP iLO");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * One alom.bsh text is stored for Oracle ALOM, ILOM and XSCF. It is rejoined with "\n" like
     * the Cisco case. A failure for one OS skips the rest.
     */
    public static void addALOMBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"alom.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

             try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle ALOM");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                 // Oracle ALOM 
                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle ALOM");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Oracle ILOM 
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle ILOM");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle ILOM");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Oracle xscf 
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle XSCF");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle XSCF");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the per-OS seeders, this one checks the database first. The file is read only when no
     * ACCOUNT_DISCOVERY row exists.
     */
    public static void addAccDiscoveryShellScript() throws Exception
    {
         
        FileInputStream fis = null;
        BufferedReader br = null;
        try
        {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_BeanShellScripts", "SCRIPTNAME", "ACCOUNT_DISCOVERY");

            if(!dataObj.containsTable("Ptrx_BeanShellScripts"))
            {
                String home = PasstrixliteUtil.getSystemProperty("server.dir");
                String fileName = home+File.separator+"scripts"+File.separator+"accountdiscovery.bsh";
                java.io.File file = new java.io.File(fileName);
                if(file.exists())
                {
                    FileReader fr = new FileReader(file);
                    String result = "";
                    String str = null;
                    br = new BufferedReader(fr);
                    str = br.readLine();
                    while(str != null)
                    {
                        result = result + str + "\n";
                        str = br.readLine();
                    }

                    // The raw file bytes are encrypted. The text joined into result is not stored.
                    fis = new FileInputStream(fileName);
                    Row row = new Row("Ptrx_BeanShellScripts");
                    row.set("SCRIPTNAME", "ACCOUNT_DISCOVERY");
                    row.set("SCRIPTFILE",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
            if(br != null)
            {
                br.close();
            }
        }
    }

    /**
     * Adds a marker row for the user group if none exists, so calling it again is harmless.
     * isReplicatedUserGroup reads this marker.
     */
    public static void addUserGroupReplicationEntry(Long userGroupId)
    {
        try
        {
            DataObject ugRepDo = PersistenceHandler.getObjects("Ptrx_UserGroupReplicated",   "USERGROUPID",userGroupId);//No I18N
            if(!ugRepDo.containsTable("Ptrx_UserGroupReplicated"))//No I18N
            {
                Row ugRepRow = new Row("Ptrx_UserGroupReplicated");
                ugRepRow.set("USERGROUPID",userGroupId);
                ugRepDo.addRow(ugRepRow);
                PersistenceHandler.update(ugRepDo);
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

     /**
      * Same marker scheme for resource groups, read by isReplicatedResGroup.
      */
     public static void addResourceGroupReplicationEntry(Long groupId)
    {
        try
        {

            DataObject rgRepDo = PersistenceHandler.getObjects("Ptrx_ResourceGroupReplicated",   "GROUPID",groupId);//No I18N
            if(!rgRepDo.containsTable("Ptrx_ResourceGroupReplicated"))//No I18N
            {
                Row rgRepRow = new Row("Ptrx_ResourceGroupReplicated");
                rgRepRow.set("GROUPID",groupId);
                rgRepDo.addRow(rgRepRow);
                PersistenceHandler.update(rgRepDo);
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }

    }


    /**
     * Returns true only when a marker row exists. A lookup error is logged and reported as not
     * replicated.
     */
    public static boolean isReplicatedResGroup(Long groupId)
    {
        boolean isRepGroup=false;
        try
        {

            DataObject rgRepDo = PersistenceHandler.getObjects("Ptrx_ResourceGroupReplicated",   "GROUPID",groupId);//No I18N
            if(rgRepDo.containsTable("Ptrx_ResourceGroupReplicated"))//No I18N
            {
               isRepGroup = true;
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return isRepGroup;
    }

    public static boolean isReplicatedUserGroup(Long userGroupId)
    {
        boolean isRepGroup=false;
        try
        {
            DataObject ugRepDo = PersistenceHandler.getObjects("Ptrx_UserGroupReplicated",   "USERGROUPID",userGroupId);//No I18N
            if(ugRepDo.containsTable("Ptrx_UserGroupReplicated"))//No I18N
            {
               isRepGroup = true;
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return isRepGroup;
    }

    /**
     * Reads whatever remains in the stream and decodes it as UTF-8. available() is the exact
     * remaining count for a ByteArrayInputStream. The stream is left consumed.
     */
    public static String getStringFromBIAS(Object biasObj)
    {
        String value = "";
        try
        {
            // Anything other than a ByteArrayInputStream fails this cast, and null fails at
            // available(). Both are caught, and "" is returned.
            ByteArrayInputStream bias = (ByteArrayInputStream) biasObj;
            int length = bias.available();
            byte[] bytes = new byte[length];
            bias.read(bytes, 0, length);
            value = new String(bytes,StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
            e.printStackTrace();
        }
        return value;
    }

    public static String getStringForSCharColumn(Object scharColObj)
    {
        return getStringForSCharColumn(scharColObj, null, null);
    }

    /**
     * Converts a column value that may arrive as a String, a stream, a byte array or an MSSQL jTDS
     * clob. When the value is empty and both id and name are given, the name of that resource or
     * account is returned instead.
     */
    public static String getStringForSCharColumn(Object scharColObj, Long id, String name)
    {
        String strValue = "";
        try
        {
            if(scharColObj instanceof String)
            {
                strValue = (String) scharColObj;
            }
            else if(scharColObj instanceof ByteArrayInputStream)
            {
                // Stream contents are decoded as UTF-8, the same as the byte[] branch.
                byte[] bar = PasstrixCryptoUtil.safeToByteArray( (ByteArrayInputStream) scharColObj, 4111111L);
                strValue = new String(bar,StandardCharsets.UTF_8);
            }
            else if (scharColObj instanceof byte[])
            {
            	byte[] bar = (byte[]) scharColObj;
                strValue = new String(bar,StandardCharsets.UTF_8);
            }            
            else if(PersistenceHandler.isMSSQL && scharColObj instanceof net.sourceforge.jtds.jdbc.ClobImpl)
            {
                net.sourceforge.jtds.jdbc.ClobImpl clob = (net.sourceforge.jtds.jdbc.ClobImpl) scharColObj;
                // Clob positions start at 1, so this takes the whole clob. The length is narrowed
                // to int.
                strValue =  clob.getSubString(new Long(1),new Long(clob.length()).intValue());
            }
            else
            {
                // A null argument throws here. The exception is caught below, so "" is returned
                // and the name fallback is not tried.
                String strValueTemp = scharColObj.toString();
            }

            // Fall back to the stored name when the column value is empty
            if( (!isValid(strValue)) && id != null && name != null)
            {
                // Only these two key names have a fallback. Any other name leaves the value as it
                // is.
                if(name.equals("RESOURCEID"))
                {
                    strValue = PersistenceHandler.getResourceName(id);
                }
                else if(name.equals("ACCOUNTID"))
                {
                    strValue = PMPUtils.getAccountName(id);
                }
               
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
            e.printStackTrace();
        }
        return strValue;
    }

    /**
     * Pattern gives a three-letter month, two-digit day and four-digit year joined by underscores.
     * The month name follows the default locale.
     */
    public static String getTodaysMonthDateYear() 
    {
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MMM_dd_yyyy");
        String monDateYear = dateFormat.format(java.util.Calendar.getInstance().getTime());
         
        return monDateYear;
    }

    /**
     * 130 random bits printed in base 32 (digits 0-9, a-v) give at most 26 characters, since 130 /
     * 5 = 26. Leading zeros are dropped, so a token can be shorter.
     */
    public static String getRandomToken()
    {
        return new BigInteger(130, random).toString(32);
    }
}
