/*
 * Before start-up, reads the database type from conf/customer-config.xml under the server
 * directory and creates the matching database functions for SQL Server, PostgreSQL or MySQL. The
 * directory comes from the "server.dir" property, falling back to "server.home" when that is
 * unset. For PostgreSQL, function creation is skipped when isROServer finds the state "ro" as the
 * last line of conf/serverstate.conf.
 */
package com.adventnet.passtrix.db.persistence;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.MySQLServerFunction;
import com.adventnet.passtrix.utils.PGSQLServerFunctions;
import com.adventnet.passtrix.utils.SQLServerProcedure;
import com.adventnet.persistence.DBAuditPopulator;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PMPDBAuditPopulator extends DBAuditPopulator {

    @Override
    public void preStartProcess() throws Exception {
    boolean isMSSQL = false;
    boolean isPGSQL = false;
    boolean isMySQL = false;
    FileInputStream fis = null;
    try {
      String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
      String serverHome = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
      String filename = serverHome+File.separator+"conf"+File.separator+"customer-config.xml";     
      File file = new File(filename);
      fis = new FileInputStream(file);
      Document doc = SecurityUtil.getDocumentBuilder().parse(fis);
      Element root = doc.getDocumentElement();
      NodeList connList = root.getElementsByTagName("configuration");
      int connLength = connList.getLength();
      Element connectorEle=null;
      String eleName = null;
      String dbName = null;
      // The loop does not stop at the first match, so if several configuration elements are named
      // DBName the last one's value is used.
      for(int i=0;i<connLength;i++){
        connectorEle = (Element)connList.item(i);
        eleName = connectorEle.getAttribute("name");
        if(eleName!=null && "DBName".equals(eleName)){
          dbName = connectorEle.getAttribute("value");
        }
      }
      // Matching is exact and case-sensitive; any other value, or no DBName entry at all, creates
      // no functions and returns normally. For SQL Server the SSL configuration is checked before
      // the functions are created.
      if(dbName!=null && "mssql".equals(dbName)){
          ClientUtil.checkSSLConfigured();
          SQLServerProcedure.createSQLFunctions();
      }
      else if(dbName!=null && "postgres".equals(dbName) && !isROServer()){
          PGSQLServerFunctions.createSQLFunctions();
      }
      else if(dbName!=null && "mysql".equals(dbName)){
          MySQLServerFunction.createSQLFunctions();
      }
    } finally {
      if (fis != null) {
        fis.close();
      }
    }
    }

    public static boolean isROServer() {
        String home = System.getProperty("server.dir");
        String fileName = home + File.separator + "conf" + File.separator + "serverstate.conf";
        File file = new File(fileName);
        BufferedReader reader = null;
        String record = null;
        // Defaults to "master", so a missing or empty file counts as not read-only.
        String serverState = "master";
        try {
            if (file.exists()) {
                FileReader fis = new FileReader(file);
                reader = new BufferedReader(fis);

                // the last line of the file holds the server state
                record = reader.readLine();
                // Each line overwrites the previous one, so serverState ends as the final line:
                // lines "master" then "ro" give "ro", while a trailing empty line gives "" and
                // therefore false.
                while (record != null) {
                    serverState = record;
                    record = reader.readLine();
                }

            }
        } catch (Exception exception) {
            // Read errors are only printed, and whatever state was read so far, or the default,
            // decides the result.
            exception.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        // Exact, case-sensitive comparison: "RO" or "ro " returns false.
        return "ro".equals(serverState);
    }

}
