/*
 * Runs at persistence startup, except in cloud mode. It records whether this is a cold start,
 * detects an MSSQL or PostgreSQL database, and reads conf/serverstate.conf to decide whether this
 * server is a slave. On warm starts it checks the primary server's bitness through HAUtils and
 * fails startup with a PersistenceException on error. For a PostgreSQL slave outside a ppm install
 * it also starts the rubyrep process. Finally it makes sure conf/server.conf holds the host name,
 * and the remaining lifecycle hooks do nothing.
 */
package com.adventnet.passtrix;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistencePreprocessor;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPPersistencePreProcessor implements PersistencePreprocessor {

    private static final Logger LOGGER=Logger.getLogger(PMPPersistencePreProcessor.class.getName());
    /**
     * Public so other code can read the result. It stays true until initialize runs outside cloud
     * mode.
     */
    public static boolean coldStart = true;
    /**
     * Set by serverStatus from the state file and the database flags. A MySQL-style slave raises
     * isSlave, an MSSQL slave raises isMSSQLSlave, and a PostgreSQL slave raises both isPGSQLSlave
     * and isMSSQLSlave.
     */
    private static boolean isSlave = false;
    private static boolean isMSSQLSlave = false;
    private static boolean isPGSQLSlave  = false;

    /**
     * Set from the DBName configuration value. Any other value leaves both false, which sends a
     * slave to isSlave.
     */
    private static boolean isMSSQL = false;
    private static boolean isPGSQL = false;

    /**
     * Read once when the class loads; a missing property counts as false.
     */
    private static boolean isppminstall = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ppminstall","false"));

    public void initialize(boolean isStart) throws PersistenceException {
        if(!StandAloneUtils.IS_CLOUD){
        coldStart=PersistenceInitializer.isColdStart();
        LOGGER.info(" IS COLD START " + coldStart);

        String dbType = PersistenceInitializer.getConfigurationValue("DBName");
        if(dbType != null && "mssql".equalsIgnoreCase(dbType)){
            isMSSQL = true;
        }else if(dbType != null && "postgres".equalsIgnoreCase(dbType)){
            isPGSQL = true;
        }

        // Must run after the database flags above are set, because serverStatus uses them to
        // choose which slave flag to raise.
        serverStatus();

        if(!coldStart){
            try{
                // Passing isSlave or isMSSQLSlave covers PostgreSQL slaves too, since serverStatus
                // sets isMSSQLSlave for them.
                HAUtils.checkPrimaryServerBitness(isSlave || isMSSQLSlave);
            }catch(Exception e){
                ConsoleOut.println(e.getMessage());
                LOGGER.log(Level.SEVERE, e.getMessage(),e);
                throw new PersistenceException(e.getMessage());
            }
        }

        if (isPGSQLSlave && !isppminstall) {
            HAUtils.startRubyrepProcess();
        }
        String homeDir=PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName=homeDir + File.separator + "conf" + File.separator
                +"server.conf";
           File serverConf = new File(fileName);
           // With no server.conf, a new one is written. An existing server_old.conf means the
           // earlier copy was already kept, so nothing is rewritten. Otherwise the current file is
           // renamed to server_old.conf and a fresh one is created. If the rename fails, the
           // existing file stays as it is.
           if(!serverConf.exists()){
                createServerConf();
           }
           else{
                String oldFileName=homeDir + File.separator + "conf" + File.separator +"server_old.conf";
                File oldServerConf=new File(oldFileName);
                if(oldServerConf.exists()) {
                    return;
                }
                oldServerConf=new File(oldFileName);
                if(serverConf.renameTo(oldServerConf)){
                    createServerConf();
                }
           }  
        }
    }
    /**
     * Runs the hostname command, waits for it to exit, and writes the bytes of each output line to
     * conf/server.conf under server.home without line separators. Failures are printed, and the
     * stream is closed in the finally block.
     */
    private static void createServerConf(){
        String home=PasstrixliteUtil.getSystemProperty("server.home");
        String fileName=home+File.separator+"conf"+File.separator+"server.conf";
        File serverConf=new File(fileName);
            OutputStream out=null;
            try{
                out=new FileOutputStream(serverConf);
                Process p=Runtime.getRuntime().exec("hostname");
                try{
                    p.waitFor();
                }catch(InterruptedException iex){
                    iex.printStackTrace();
                }
                String line;
                BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
                while((line=reader.readLine())!=null){
                    if(line.trim()!=""){
                        out.write(line.getBytes());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{try{if(out!=null){out.close();}}catch (Exception ex){ex.printStackTrace();}}
        }
     /**
      * Reads serverstate.conf under server.home and defaults to master when the file is missing.
      * For the state slave it raises the flag matching the database type. Returns the state, or
      * null when reading fails; initialize ignores the return value and relies only on the flags.
      */
     private static String serverStatus(){
           String home = PasstrixliteUtil.getSystemProperty("server.home");
           String fileName = home + File.separator + "conf" + File.separator + "serverstate.conf";
           File f = new File(fileName);
           DataInputStream dis = null;
           String record = null;
           String serverState = "master";
        try {
                if(f.exists()){
                    FileInputStream fis = null;
                    BufferedInputStream bis = null;
                    try {
                        fis = new FileInputStream(f);
                        bis = new BufferedInputStream(fis);
                        dis = new DataInputStream(bis);
                        // Each line replaces the previous one, so a file holding master and then
                        // slave yields slave.
                        while ((record = dis.readLine()) != null) {
                            serverState = record;
                        }
                    }catch(Exception exp){
                        LOGGER.log(Level.FINEST, exp.getMessage(), exp);
                        return null;
                    }finally{
                        if(fis!=null) fis.close();
                        if(bis!=null) bis.close();
                    }
                }
                if(serverState.equals("slave")){
                        if (isMSSQL){
                            isMSSQLSlave = true;
                        } else if (isPGSQL) {
                            isPGSQLSlave = true;
                            // To prevent Slave Startup Message
                            isMSSQLSlave = true;
                        } else {
                            isSlave = true;
                        }
                }
           return serverState;
        }catch(Exception e){
            LOGGER.log(Level.FINEST, e.getMessage(), e);
        }finally{
            try{
                if(dis!=null){
                    dis.close();
                }
            }catch(Exception ex){
                LOGGER.log(Level.FINEST, ex.getMessage(), ex);
            }
         }
         return null;
    }

    /**
     * The other PersistencePreprocessor hooks are left empty.
     */
    public void postPersonalityFetch() {
    }

    public void preReady() {
    }

    public void preMetaDataFetch() {
    }

    public void initialize() {
    }

    public void prePersonalityFetch() {
    }

    public void postReady() {
    }

    public void postMetaDataFetch() {
    }
}
