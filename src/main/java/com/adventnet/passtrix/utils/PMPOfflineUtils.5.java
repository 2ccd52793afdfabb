package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.runnable.GettingOfflineContentJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class PMPOfflineUtils {
    private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());


    /**
     * Returns false when the user has no access token or the delete still fails after one token
     * refresh; Dropbox errors are printed, not rethrown.
     */
    public static boolean deleteFileFromDropbox(long userId, String fileName) throws Exception {
        boolean isSuccess = false;
        String dbAccessToken = getDBAccessToken(userId);
        String dbKey = "";
        String dbSecret = "";
        Metadata metadata = null;
        if (dbAccessToken != null) {
            dbKey = dbAccessToken;
            DbxRequestConfig requestConfig = null;
            // The client identifier sent to Dropbox follows the edition: "PAM" or "PMP".
            if (FeatureEditionMapper.isPAM()) {
                requestConfig = new DbxRequestConfig("PAM");
            } else {
                requestConfig = new DbxRequestConfig("PMP");
            }
            DbxClientV2 client = new DbxClientV2(requestConfig, dbKey);
            try {
                // Deleting the file from Dropbox; an expired token is refreshed and the delete retried
                metadata = client.files().delete(fileName);
                isSuccess = true;
            } catch (InvalidAccessTokenException iate) {
                log.log(Level.INFO, "Checking if Access Token expired... : " + iate.getMessage());
                try {
                    refreshDBAccessToken(client, userId);
                    metadata = client.files().delete(fileName);
                    isSuccess = true;
                } catch (DbxException dbxe) {
                    dbxe.printStackTrace();
                }
            } catch (DbxException dbxe) {
                dbxe.printStackTrace();
            }
        }
        return isSuccess;
    }

    /* Users who already enabled the PMP offline feature*/
    public static ArrayList getEnabledUsers() throws Exception {
        ArrayList offlineEnabledUser = new ArrayList();
        try {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", null);
            Iterator it = obj.getRows("Ptrx_OfflineUsers");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long userId = (Long) rw.get("USERID");
                offlineEnabledUser.add(userId);
            }
            return offlineEnabledUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineEnabledUser;
    }

    // Posts a job that builds the offline content for the given resources and groups
    public static String triggerHTMLFileCreation(String key, String userName, Long userId, String resIds, String grpIds, String ipAddress, String reason) throws Exception {
        PMPJSON jsonProperties = new PMPJSON();
        jsonProperties.put("KEY", key);
        jsonProperties.put("USER_NAME", userName);
        jsonProperties.put("USER_ID", userId);
        jsonProperties.put("RESOURCE_ID_LIST", resIds);
        jsonProperties.put("RESOURCE_GROUP_LIST", grpIds);
        jsonProperties.put("IPADDRESS", ipAddress);
        jsonProperties.put("REASON", reason);
        GettingOfflineContentJob gettingOfflineContentJob = new GettingOfflineContentJob(jsonProperties);
        PasstrixAPIFactory.getThreadsApi().postNewJob(gettingOfflineContentJob, 1L);
        return null;
    }

    /* Store the created HTML file in DB */
    public static void storeHTMLFile(Long userId, String htmlContent, String accIds, String isDropbox, Long driveId) throws Exception {
        //Check existing count
        int fileCount = getOfflineFileNumber(userId, 1L);
        DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_OfflineUserFiles");
        row.set("USERID", userId);
        htmlContent = PasstrixCryptoUtil.encrypt(htmlContent);
        // MSSQL gets the UTF-8 bytes as a stream; other databases get a byte array from
        // getBytes().
        if (PersistenceHandler.isMSSQL) {
            try {
                InputStream is = null;
                is = new ByteArrayInputStream(htmlContent.getBytes("UTF-8"));
                row.set("OFFLINE_FILE", is);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            row.set("OFFLINE_FILE", htmlContent.getBytes());
        }
        row.set("ACCOUNT_IDS", accIds);
        row.set("FILE_NAME", fileCount);
        row.set("DB_STATUS", isDropbox);
        row.set("OFFLINE_DRIVE", driveId);
        row.set("IS_CERTFILE", false);
        dataObj.addRow(row);
        PersistenceHandler.persistence.update(dataObj);
    }


    /* To get the last inserted file count */
    public static int getOfflineFileNumber(Long userID, Long fileType) {
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_OfflineUserFiles", "Ptrx_OfflineUserFiles"));
        Column fileNameMaxColumn = Column.getColumn("Ptrx_OfflineUserFiles", "FILE_NAME").maximum();
        fileNameMaxColumn.setType(Types.BIGINT);
        fileNameMaxColumn.setColumnAlias("FILE_COUNT");
        Column fileNameColumn = Column.createOperation(Operation.operationType.ADD, fileNameMaxColumn, 1);
        fileNameColumn.setType(Types.BIGINT);
        fileNameColumn.setColumnAlias("FILE_COUNT");
        query.addSelectColumn(fileNameColumn);
        // The DB_STATUS value is compared as the string "false".
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "DB_STATUS"), "false", 0)
                .and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "USERID"), userID, 0)).and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "FILE_TYPE"), fileType, 0)));
        int fileContent = 0;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query, true);) {
            // An aggregate query returns one row, so this loop reads a single value.
            while (dataSet.next()) {
                fileContent = dataSet.getResultSetAdapter().getInt("FILE_COUNT");
            }
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage(), exception);
        }
        return fileContent;
    }

    /**
     * True when the user has any stored file, of any type and sync state.
     */
    public static boolean isOfflineFileExported(Long userID) throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", "USERID", userID);
        if (dataObj.containsTable("Ptrx_OfflineUserFiles")) {
            return true;
        }
        return false;
    }

    /**
     * Removes every stored file of the user, including those already synced to a drive.
     */
    public static void deleteExportedFile(Long userID) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userID, 0);
        PersistenceHandler.delete(criteria);
    }

    public static void deleteExportedFile(Long offLineID, Long userID) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userID, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offLineID, 0));
        PersistenceHandler.delete(criteria);
    }

    /**
     * The sync status is cleared by deleting the synced rows themselves.
     */
    public static void clearSyncStatus(Long userId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "true", 0));
        PersistenceHandler.delete(criteria);
    }

    //Reads and decrypts the exported file, schedules the offline sync and removes the stored file
    public static String getExportedOfflineFile(Long offlineId, Long userID) throws Exception {
        // Stays "FAILURE" when no row matches offlineId and userID.
        String fileContent = "FAILURE";
        String accIds = null;
        // Getting scheduler reset hours and days details
        Hashtable hash = getResetTimeInterval(userID);
        // Both stay 0 when no reset interval is set, so no schedule is created.
        int hours = 0, days = 0;
        if (hash != null && !hash.isEmpty()) {
            long dys = (Long) hash.get("RESET_DAYS");
            long hrs = (Long) hash.get("RESET_HOURS");
            hours = (int) hrs;
            days = (int) dys;
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_OfflineUserFiles", "Ptrx_OfflineUserFiles"));
        query.addSelectColumn(Column.getColumn("Ptrx_OfflineUserFiles", "OFFLINE_FILE"));
        query.addSelectColumn(Column.getColumn("Ptrx_OfflineUserFiles", "ACCOUNT_IDS"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offlineId, 0)
                .and(new Criteria(Column.getColumn("Ptrx_OfflineUserFiles", "USERID"), userID, 0)));
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query, true);) {
            // If several rows matched, the last one read wins.
            while (dataSet.next()) {
                byte[] offlineFileByteArr = dataSet.getResultSetAdapter().getBytes("OFFLINE_FILE");
                fileContent = new String(offlineFileByteArr, StandardCharsets.UTF_8);
                fileContent = PasstrixCryptoUtil.decrypt(fileContent);
                accIds = dataSet.getString("ACCOUNT_IDS");
            }
            // A sync schedule is made only when the file has account ids and a nonzero reset
            // interval.
            if (accIds != null && (days != 0 || hours != 0)) {
                //Create a new scheduler
                ScheduleUtil util1 = new ScheduleUtil();
                ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
                // The name holds both ids, so each exported file gets its own schedule.
                shC1.setScheduleName("OFFLINE_HTML_" + offlineId + "_" + userID);
                shC1.setWorkFlowName("Offline_Sync");
                Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
                util1.getOfflineSyncDO(instanceID, new Long(-1), userID, accIds, "");
            }
            // The row is removed once read, so a second call with the same offlineId returns
            // "FAILURE". If an earlier step throws, the row is kept and any content already
            // decrypted is still returned.
            deleteExportedFile(offlineId, userID);
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage(), exception);
        }
        return fileContent;
    }

    /**
     * Builds HTML that lists download links for unsynced files, then a drive sync summary. Returns
     * "" when the user has neither.
     */
    public static String getOfflineFileStatus(Long userId, boolean withRowCount) throws Exception {
        String fileStatus = "";
        // Getting all the exported files that are not synced to a drive.
        Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "false", 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
        Iterator it = dataObj.getRows("Ptrx_OfflineUserFiles");
        // Counts unsynced files first and is later raised by each synced file too, so it ends as
        // the total.
        int i = 0;
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long offlineId = (Long) rw.get("OFFLINE_ID");
            long fileCount = (Long) rw.get("FILE_NAME");
            long file_Type = (Long) rw.get("FILE_TYPE");
            boolean isZIPNeed = (rw.getBoolean("IS_CERTFILE") || PrivacySettingUtil.isEncryptExportEnabled());
            // Type 1 files are HTML; other types are resource exports, zipped when the row is a
            // cert file or encrypted export is on, else .xls. Type 1 with number 2 gives
            // "PMPOffline(2).html"; number 0 has no suffix.
            String file_name = file_Type == 1 ? (fileCount == 0L ? "PMPOffline.html" : "PMPOffline(" + fileCount + ").html") : ((fileCount == 0L ? "ExportResources" : "ExportResources(" + fileCount + ")") + (isZIPNeed ? ".zip" : ".xls"));
            if (fileCount == 0L) {
                fileStatus = fileStatus + "<span><a href=\"jsp/xmlhttp/AjaxResponse.jsp?RequestType=DownloadOfflineFile&OFFLINEID=" + offlineId + "&FILE_NAME=" + file_name + "\">" + file_name + "</a></span>";
            } else {
                fileStatus = fileStatus + "<span><a href=\"jsp/xmlhttp/AjaxResponse.jsp?RequestType=DownloadOfflineFile&OFFLINEID=" + offlineId + "&FILE_NAME=" + file_name + "\">" + file_name + "</a></span>";
            }
            i++;
        }
        // The heading is singular for one file and plural for more.
        if (i > 1) {
            fileStatus = "<div class=\"alrtit\" id=\"exported_html_file_id\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Exported_Files") + "</b></div> <div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>" + fileStatus;
        } else if (i != 0) {
            fileStatus = "<div class=\"alrtit\" id=\"exported_html_file_id\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Exported_File") + "</b></div> <div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>" + fileStatus;
        }

        criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "DB_STATUS"), "true", 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_OfflineUserFiles", "FILE_TYPE"), 1L, 0));
        dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
        Iterator itd = dataObj.getRows("Ptrx_OfflineUserFiles");
        int count = 0;
        long driverDetails = 0;
        String dbText = "";
        while (itd.hasNext()) {
            Row r = (Row) itd.next();
            // Puts one empty span between synced rows, so 3 rows give 2 spans.
            if (count != 0) {
                dbText = dbText + "<span></span>";
            }
            // Only the last synced row's drive picks the link.
            driverDetails = (Long) r.get("OFFLINE_DRIVE");
            count++;
            i++;
        }
        if (count != 0) {
            fileStatus = fileStatus + "<div class=\"alrtit\"><b>" + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Dropbox_Status") + "</b></div>";
            // Equal only when there were no unsynced files; only then is the close button added
            // here, since the header above already carries one.
            if (i == count) {
                fileStatus = fileStatus + "<div class=\"clbt\" pam-data-action=\"closeExportStatus()\"></div>";
            }
            if (count == 1) {
                // Drive 0 links to Dropbox, 1 to Box, 2 to Amazon S3; any other value adds only
                // the heading.
                if (driverDetails == 0) {
                    fileStatus = fileStatus + "<span><a href=\"https://dropbox.com\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 1) {
                    fileStatus = fileStatus + "<span><a href=\"https://box.net\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 2) {
                    fileStatus = fileStatus + "<span><a href=\"https://aws.amazon.com/s3\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                }
            } else {
                if (driverDetails == 0) {
                    fileStatus = fileStatus + "<span><a href=\"https://dropbox.com\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 1) {
                    fileStatus = fileStatus + "<span><a href=\"https://box.net\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                } else if (driverDetails == 2) {
                    fileStatus = fileStatus + "<span><a href=\"https://aws.amazon.com/s3\" target=\"_blank\" pam-data-action=\"clearSyncStatus()\">" + count + " " + I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.files_synced_to_Dropbox") + "</a></span>" + dbText;
                }
            }
        }
        // Appends the total file count, e.g. 2 unsynced and 1 synced give "__PMP__3".
        if (withRowCount) {
            fileStatus = fileStatus + "__PMP__" + i;
        }
        return fileStatus;
    }

    /* Encodes the given image as a base64 PNG string */
    public static String ConvertImageToBase64(BufferedImage image) {
        String encodedString = null;
        try {
            new Base64();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            String encodedImage = new String(Base64.encodeBase64(baos.toByteArray()));
            if (encodedImage == null) {
                return encodedString;
            }
            return encodedImage;
        } catch (Exception e) {
            e.printStackTrace();
            return encodedString;
        }
    }

    /* Encodes the configured logo file as base64, falling back to the default logo */
    public static String ConvertImageToBase64() {
        try {
            String filename = MSPUtil.getLogoFileName();
            String pmpLogo = MSPConstants.IMAGES_DIR + filename;
            Base64 encoder = new Base64();
            BufferedImage image = ImageIO.read(new File(pmpLogo));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The format is the text after the last dot, so "logo.png" gives "png"; a name without
            // a dot is used whole.
            String fileFormat = filename.substring(filename.lastIndexOf(".") + 1);
            // An unreadable file leaves image null and this call throws, which leads to the
            // fallback. If ImageIO has no writer for the format, nothing is written and an empty
            // string is returned.
            ImageIO.write(image, fileFormat, baos);
            String encodedImage = new String(encoder.encode(baos.toByteArray()));
            if (encodedImage != null) {
                return encodedImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmpLogoBase64;
    }

    /* Localized message for the key, or the key itself on failure */
    public static String getMsg(String key) {
        try {
            return I18NUserUtil.getMsg(key);
        } catch (Exception e) {
            e.printStackTrace();
            return key;
        }
    }

    //Add export html schedule Details in ptrx_exportgrppwdsettings
    public static void addExportHTMLSchedule(String groupId, String passPhrase, String destinationDir, String fileCount) throws Exception {
        // The group's old settings are deleted first, so each group keeps at most one row.
        Criteria criteria = new Criteria(new Column("Ptrx_ExportGrpPwdSettings", "GROUPID"), groupId, 0);
        PersistenceHandler.delete(criteria);
        DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_ExportGrpPwdSettings");
        // groupId and fileCount must parse as long values.
        row.set("GROUPID", new Long(groupId));
        row.set("PASSPHRASE", PasstrixCryptoUtil.encrypt(passPhrase));
        row.set("DESTINATION_DIR", destinationDir);
        row.set("FILE_COUNT", new Long(fileCount));
        dataObj.addRow(row);
        PersistenceHandler.update(dataObj);
    }

    /**
     * Without a stored row the defaults are an empty passphrase, EncryptedFiles under the backup
     * path, and 10 files. A stored null passphrase comes back as "".
     */
    public static Hashtable getExportHTMLScheduleDetails(long groupId) throws Exception {
        Hashtable hash = new Hashtable();
        String passPhrase = "";
        String destinationDir = PMPUtils.getBackUpPath() + File.separator + "EncryptedFiles";
        long fileCount = 10L;
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ExportGrpPwdSettings", "GROUPID", Long.valueOf(groupId));
            if (dataObj.containsTable("Ptrx_ExportGrpPwdSettings")) {
                Row row = dataObj.getFirstRow("Ptrx_ExportGrpPwdSettings");
                passPhrase = (String) row.get("PASSPHRASE");
                if (passPhrase != null) {
                    passPhrase = PasstrixCryptoUtil.decrypt(passPhrase);
                } else {
                    passPhrase = "";
                }
                destinationDir = (String) row.get("DESTINATION_DIR");
                fileCount = (Long) row.get("FILE_COUNT");
            }
            hash.put("PASSPHRASE", passPhrase);
            hash.put("DESTINATION_DIR", destinationDir);
            hash.put("FILE_COUNT", fileCount);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return hash;
    }
}
