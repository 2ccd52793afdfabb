/*
 * Carries configuration files along with the database backup through the framework's sanity-check
 * hooks. After a backup it adds pmped.conf, optionally database_params.conf, and for MySQL the JRE
 * java.security file to the backup archive. It does this with the 7-Zip binary and the archive
 * password. After a restore it extracts those files back to their folders. Both checks return
 * true, so file problems are logged but never fail the backup or restore.
 */
package com.adventnet.passtrix.db.backuprestore;

import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.framework.utils.archive.ZipUtils;
import com.zoho.toolkit.commons.archive.SevenZip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPBackupRestoreSanityChecker implements BackupRestoreSanityChecker {

	private static final Logger LOGGER = Logger.getLogger(PMPBackupRestoreSanityChecker.class.getName());
    
    public boolean checkBackup(BackupResult backupResultParam) {

        try {
            LOGGER.info(" ### " + ProductUtil.getProductName()
                    + " Backup Restore Sanity Checker :: checkBackup called... ###");
            // This value is compared to the exact string true below. A null value throws into the
            // catch, so nothing is added.
            String includeDBParamsOption = PMPUtils.getGeneralsettingOption("INCLUDE_DATABASE_PARAMS");
            LOGGER.info("DB PARAMS OPTION from DB is " + includeDBParamsOption);
            String dbParamConfFileName = PassTrixDBOnPremUtil.getDatabaseParamsFilePath();
            // Each file is kept twice: the canonical File is used for existence checks, and the
            // raw path string goes into the entry list given to 7-Zip.
            File dbParamConfFile = new File(dbParamConfFileName).getCanonicalFile();
            File edConfFile = new File(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "pmped.conf").getCanonicalFile();
            String edConfFileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "pmped.conf";
            File jreSecurityFile = new File(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "java.security").getCanonicalFile();
            String jreSecurityFileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "java.security";
            List<String> fileNameList = new ArrayList<>();
            new HashMap<>();
            List<File> filesList = new ArrayList<>();
            String backupZipFile = backupResultParam.getBackupFolder() + File.separator + backupResultParam.getBackupFile();
            String dbName =  PersistenceInitializer.getConfigurationValue( "DBName" );
            // This match is case sensitive, unlike the mssql checks. For MySQL the archive sits in
            // a Backup subfolder, and java.security is added without an existence check.
            if(dbName != null && dbName.equals("mysql")) {
                filesList.add(jreSecurityFile);
                fileNameList.add(jreSecurityFileName);
                backupZipFile =  backupResultParam.getBackupFolder() + File.separator + "Backup" + File.separator + backupResultParam.getBackupFile();
            }
            // Database params are added only when the setting is true, the file exists and the
            // database is known and is not MSSQL.
            if (includeDBParamsOption.equals("true") && dbParamConfFile.exists() && dbName != null && !dbName.equalsIgnoreCase("mssql")) {
                filesList.add(dbParamConfFile);
                fileNameList.add(dbParamConfFileName);
            }
            if (edConfFile.exists() && (dbName != null && !dbName.equalsIgnoreCase("mssql"))) {
                filesList.add(edConfFile);
                fileNameList.add(edConfFileName);
            }
            // With nothing to add, the archive is left untouched. Otherwise the entries are
            // compressed into the archive at backupZipFile, relative to its parent folder, with
            // extension validation off and the backup's archive password.
            if (filesList.size() > 0) {
                Path backupFilePath = Paths.get(backupZipFile);
                SevenZip.archiverBinary(Paths.get(SevenZipUtils.get7zPath())).compress(SevenZip.compressBuilder()
                    .archiveFile(backupFilePath).baseDirectory(backupFilePath.getParent()).validateExtension(false)
                    .entriesToInclude(fileNameList).password(backupResultParam.getArchivePassword()).build());
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Exception occured while conf files to zip", ex);
            return true;
        }
    }

    /**
     * Extracts the files that checkBackup packed, for any database other than MSSQL.
     * database_params.conf and pmped.conf go to the database params folder, and java.security goes
     * to the JRE security folder only when the archive contains it.
     */
    public boolean checkRestore(RestoreResult paramRestoreResult) {
        
        try {
            LOGGER.info(" ### " + ProductUtil.getProductName() + " Backup Restore Sanity Checker :: checkRestore called... ###");   
            String dbName =  PersistenceInitializer.getConfigurationValue( "DBName" );        
            if (dbName != null && !dbName.equalsIgnoreCase("mssql")) {
                 // extracting database_params.conf from archive
                String zipFileName = paramRestoreResult.getBackupFolder() + File.separator + paramRestoreResult.getBackupFile();
                String fileNameWithPath = "database_params.conf";
                String destFolderAbsPath = PassTrixDBOnPremUtil.getDatabaseParamsFilePath(false);
                // An IOException here skips the remaining extractions, and the method still
                // returns true.
                ZipUtils.extractFile(zipFileName, fileNameWithPath, destFolderAbsPath);
                LOGGER.info(" DB Params file extracted. ");
                 // after successful restoration getting ed conf file
                String edFileNameWithPath = "pmped.conf";
                ZipUtils.extractFile(zipFileName, edFileNameWithPath, destFolderAbsPath);
                LOGGER.info(" ED conf file extracted from zip file. ");
                String jreSecurityFile = "java.security";
                if (ZipUtils.isFileExistsInZip(zipFileName, jreSecurityFile)) {
                    destFolderAbsPath = new File(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "jre" + File.separator + "lib" + File.separator + "security").getCanonicalPath();
                    ZipUtils.extractFile(zipFileName, jreSecurityFile, destFolderAbsPath);
                }
                // Logged even when no java.security entry was present.
                LOGGER.info(" JRE Security file extracted from zip file. ");
            }
        } catch (IOException e) {
            LOGGER.info("Exception occured while extracting database_params.conf file from the zip file.");
            e.printStackTrace();
        }
        return true;
    }
}
