/*
 * Before the system halts after a database crash, deletes the MySQL socket file at
 * db.home/tmp/mysql.sock on non-Windows hosts and prints whether the delete worked.
 */
package com.adventnet.passtrix;

import com.adventnet.db.adapter.DBCrashHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;

public class PMPDBCrashHandler implements DBCrashHandler{
    public void preHandleForSystemHalt() 
    {
        try {   
            // MySQL Specific code.
            
            // Removing mysql.sock file in db.home/tmp/mysql.sock on non-Windows systems
            if(!ClientUtil.isWindows) {
                String dbhome = PasstrixliteUtil.getSystemProperty("db.home");
                // Nothing is removed when the db.home property is unset. Any exception during the
                // cleanup is printed and swallowed, so it does not interrupt the halt handling.
                if(dbhome != null) {
                    String filePath = dbhome + File.separator +"tmp" + File.separator + "mysql.sock";
                    File file = new File(filePath);
                    if(file.exists()) {
                        boolean isDeleted = file.delete();
                        if(isDeleted) {
                            System.out.println("mysql.sock file is successfully deleted");
                        }
                        else {
                            System.out.println("Exception while deleting the mysql.sock file");
                        }
                    }
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
