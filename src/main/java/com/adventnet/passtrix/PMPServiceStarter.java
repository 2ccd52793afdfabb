/*
 * On a message, ignores the payload and prepares the server environment. It loads
 * conf/gateway.conf from server.dir, or from server.home when server.dir is unset. It sets the
 * JVM-wide SSL keystore path, type and AES-decrypted password as javax.net.ssl system properties.
 * It then keeps pg_hba.conf and its backup in step and publishes product.name from
 * conf/product.conf. Any failure is printed and skips the steps after it.
 */
package com.adventnet.passtrix;

import com.adventnet.mfw.message.MessageListener;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.toremote.tools.AES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PMPServiceStarter implements MessageListener {
    public void onMessage(Object obj) {
        Properties  properties=new Properties();
        String homeDir=PasstrixliteUtil.getSystemProperty("server.dir");
        String serverHome=(homeDir==null)?PasstrixliteUtil.getSystemProperty("server.home"):homeDir;
        InputStream fis=null;
        try{
            properties.load(new FileInputStream(serverHome+File.separator+"conf/gateway.conf"));
            System.setProperty("javax.net.ssl.keyStore",properties.getProperty("keyStore"));
            System.setProperty("javax.net.ssl.keyStorePassword", AES.decrypt(properties.getProperty("keyStorePassword")));
            System.setProperty("javax.net.ssl.keyStoreType", properties.getProperty("keyStoreType"));
            String pg_hbaConfFilePath = serverHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "pg_hba.conf";
            String pg_hbaConfFileBackupPath = serverHome + File.separator + "pgsql" + File.separator + "data" + File.separator + "pg_hba_backup.conf";
            File pg_hbaConfFile = new File(pg_hbaConfFilePath);
            // An empty pg_hba.conf, or a missing one, since File.length returns 0, is restored
            // from pg_hba_backup.conf. A non-empty file is copied over the backup, so the backup
            // holds the last non-empty file seen here.
            if (pg_hbaConfFile.length() == 0) {
                copyFile(pg_hbaConfFileBackupPath, pg_hbaConfFilePath);
            } else {
                copyFile(pg_hbaConfFilePath, pg_hbaConfFileBackupPath);
            }
            setProductNametoSystemProp();
        }catch (Exception e) {
               e.printStackTrace();
        }

    }

    /**
     * Uses the same server.dir or server.home choice as onMessage. If product.name is absent,
     * setProperty rejects the null value and the exception is printed here, not thrown.
     */
    public static void setProductNametoSystemProp() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        String serverHome = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(serverHome + File.separator + "conf/product.conf"));
            String productName=properties.getProperty("product.name");
            System.setProperty("product.name",productName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1024-byte chunks until read reports the end of the stream. Opening the destination
     * creates or truncates it before any copying, and both streams are closed in the finally block
     * even when a write fails.
     */
    public static void copyFile(String source,String destination)throws Exception {
        FileInputStream inputFile = new FileInputStream(new File(source));
        FileOutputStream outputFile = new FileOutputStream(new File(destination));
        try {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = inputFile.read(buf)) > 0) {
                outputFile.write(buf, 0, i);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            inputFile.close();
            outputFile.close();
        }
    }
}
