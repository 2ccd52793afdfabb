/*
 * Standalone tool that rebuilds HAlib8000.zip in the server's bin folder from bin/run.jar and
 * lib/AdvPersistence.jar. Entry paths are relative to the directory named by the SERVER_HOME
 * environment variable.
 */
package com.adventnet.passtrix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MSSQLHAAlterQueryIssueFixZip {
    
    public static void main(String[] args) throws IOException {
        
        // If SERVER_HOME is unset, concatenation puts "null" at the front of every path built
        // below.
        String SERVER_HOME = System.getenv("SERVER_HOME");
        String binFolder = SERVER_HOME + File.separator + "bin" + File.separator;
        String libFolder = SERVER_HOME + File.separator + "lib" + File.separator;
        String zipFileName = "HAlib8000.zip";
        
        File zipFile = new File(binFolder + zipFileName);
        // Any earlier archive is removed first; the result of delete is ignored, and opening the
        // output stream would overwrite the file anyway.
        zipFile.delete();
        
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(binFolder + zipFileName));
        
        String runJar = binFolder + "run.jar";
        String advPersistenceJar = libFolder + "AdvPersistence.jar";
        
        ArrayList<String> files = new ArrayList<String>();
        
        files.add(runJar);
        files.add(advPersistenceJar);
        
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        
        for (String file : files) {
            try {
                in = new FileInputStream(file);
                // Entry names drop SERVER_HOME and one separator, so with SERVER_HOME /opt/srv the
                // file /opt/srv/bin/run.jar becomes bin/run.jar. A missing jar throws and ends the
                // run.
                zipOutputStream.putNextEntry(new ZipEntry(file.substring(SERVER_HOME.length() + 1)));
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        
        // putNextEntry closes the previous entry itself, so only the last entry needs closing here
        // before the archive is finished.
        zipOutputStream.closeEntry();
        zipOutputStream.close();
    }
    
}
