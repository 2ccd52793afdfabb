/*
 * Exports password-view tables to Excel in two stages. createXlsWorkBook gathers the login user,
 * view names, flattened request parameters, client address, reason and group names into a PMPJSON
 * and posts a GettingOfflineXLSFileJob carrying the same inputs that exportViewToWorkbookInThread
 * takes. exportViewToWorkbookInThread renders each view into an HSSF workbook and zips it with any
 * certificate files. It then queues an audit job and stores the encrypted bytes as a
 * Ptrx_OfflineUserFiles row. exportXlsFile later reads that row back for the same user, decrypts
 * it and streams it as an .xls or zip download, password-protected when encrypted export is on.
 */
package com.adventnet.passtrix;

import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.table.xls.ExportAsExcel;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.xls.ExportPasswordsAsExcel;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.AuditExportGroupPasswordsJob;
import com.adventnet.passtrix.runnable.GettingOfflineXLSFileJob;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PasswordsXlsExport extends ExportAsExcel {
    
     private static final Logger LOGGER = Logger.getLogger(ExportPasswordsAsExcel.class.getName());
        
    /**
     * Does no export work itself: it only collects request and login data and hands them to a
     * background job, so the request returns before any workbook is built.
     */
    public void createXlsWorkBook(HttpServletRequest request) throws Exception {
        String loginUser= PasstrixliteUtil.getLoginName();
        Long loginUserId=PersistenceHandler.getUserId(loginUser);
        String ipAddress= ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String groupName=null;

        String xlsViewName=request.getParameter("XLSVIEWNAME");
        String reason=request.getParameter("REASON");
        String[] groupIds = AuthorizationUtil.getParameterValues(request,"GROUPID");
        if(xlsViewName==null){
          xlsViewName = "XlsAllResourceExport";
        }

        // Switches to the group view only when GROUPID is present and its first value is none of
        // the listed special strings; each id must then parse as a long, or NumberFormatException
        // leaves the method before any job is posted.
        if(groupIds != null && !"all resources".equals(groupIds[0]) && !"all owned resources".equals(groupIds[0]) && !"disabled resources".equals(groupIds[0]) && !"-1000".equals(groupIds[0])&& !"-1001".equals(groupIds[0])) {//Export resource under a group

             int groupIdsSize=groupIds.length;
             xlsViewName = "XlsGroupResourceExport";
            // Joins the names of all selected groups with commas, so ids {"5","7"} naming groups A
            // and B give "A,B"; groupName stays null for the non-group cases.
            for(int i=0;i<groupIdsSize;i++){
                if(i==0){
                    groupName = ""+PMPUtils.getGroupName(Long.parseLong(groupIds[i]));
                }else{
                    groupName = groupName+","+PMPUtils.getGroupName(Long.parseLong(groupIds[i]));
                }
            }
        }
        // The view name picked above decides which sub-views are rendered; each entry in this list
        // later becomes its own workbook and stored file.
        ArrayList<String> viewList=PMPReportUtils.getXlsSubView(xlsViewName, request);

        Map<String, String[]> parameterMap=request.getParameterMap();
        Map map=new HashMap();
        // Flattens the multi-valued request map to its first value per key, with "" for an empty
        // array, so the job payload carries plain strings.
        for(Map.Entry<String,String[]> entry: parameterMap.entrySet()){
            String key=entry.getKey();
            String[] values=entry.getValue();
            map.put(key, values!=null && values.length>0 ?values[0]:"");
        }
        // GROUPID is put back as the full array, which may be null. The two user-id keys are
        // written after the request copy, so the server-side login id replaces any same-named
        // request parameter.
        map.put("GROUPID", groupIds);
        map.put("LOGGEDINUSERID", loginUserId.toString());
        map.put("USERID", loginUserId.toString());

        PMPJSON pmpjson=new PMPJSON();
        pmpjson.put("USER_NAME", loginUser);
        pmpjson.put("USER_ID", loginUserId);
        pmpjson.putArrayList("VIEW_NAME_LIST", viewList);
        pmpjson.putMap("PARAMETER_MAP", map);
        pmpjson.put("IPADDRESS", ipAddress);
        pmpjson.put("REASON", reason);
        pmpjson.put("RESOURCE_GROUP_NAME", groupName);

        GettingOfflineXLSFileJob gettingOfflineContentJob = new GettingOfflineXLSFileJob(pmpjson);
        PasstrixAPIFactory.getThreadsApi().postNewJob(gettingOfflineContentJob, 1L);
    }
    /**
     * Records one resource-export audit entry. Any failure is logged and swallowed, so auditing
     * never aborts the caller.
     */
    public static void auditForResourceExport(String groupName,String reason,String userName,String ipAddress){
        try{
            // A group export with no reason gets a localized reason naming the groups. Any reason
            // still empty falls back to the localized "NA" text.
            if(groupName!=null && (reason==null || "".equals(reason))){
                reason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ExportGroupResources.Resource_belonging_to_resource_groups", new String[]{groupName});
            }
            if(reason==null || "".equals(reason)){
                reason=I18NUtil.getMsg("java.AddAccountAction.NA");
            }
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceExported,reason);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in auditForResourceExport ",e);
        }
    }
    /**
     * Runs each view in its own try block, so a failing view is logged and the loop goes on to the
     * next. The single resource-export audit at the end runs even if every view failed.
     */
    public static void exportViewToWorkbookInThread(Map map,final String loginUser,final Long loginUserId,final String ipAddress,String reason,final ArrayList<String> viewNameList,final String groupName){       
        // Turns a GROUPID that arrives as an ArrayList back into the String[] form that
        // createXlsWorkBook stored, so the view sees the same type either way.
        if(map.containsKey("GROUPID") && map.get("GROUPID") instanceof ArrayList){
             map.put("GROUPID", ((ArrayList)map.get("GROUPID")).toArray(new String[0]));
        }    
        for(String viewName:viewNameList){
            ByteArrayOutputStream baos=null;
            ZipOutputStream zipOutputStream=null;
            ByteArrayOutputStream xlsOutputStream = null;
            InputStream inputStream=null;
                    

            try {
                String domainName = ResourceUtils.getUserDomainName(loginUserId);    
                String createdByUserLoginName = PMPUtils.getUserName(loginUserId);
                Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(loginUserId);
                // Only MSP users holding the ExportPassword_Basic feature role count as MSP admins
                // here.
                boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(loginUserId, Roles.FeatureRole.get("ExportPassword_Basic").roleName);
                 
                // The skip-organization flag is raised only around setUserCredential and restored
                // in the finally block, so later queries on this thread go back to the caller's
                // organization filtering.
                String oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
                try {
                    if (MSPUtil.isMSPEnabled && isMSPAdmin) {
                        // Need to view all resources from all organization
                        PMPThreadLocal.setSkipOrganizationFilter("true");
                    }
                    PasstrixliteUtil.getAuthUtilAccessAPIImpl().setUserCredential(createdByUserLoginName, "PassTrix", domainName, loginUserId);

                } finally {
                    PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
                }
                
                boolean isCertExportEnabled = PMPOfflineUtils.isCertExportEnabled(loginUserId);
                // Builds a synthetic request from the flattened parameter map so the view can be
                // rendered outside any real HTTP request.
                HttpReqWrapper requestWrapper = new HttpReqWrapper("/",map,new HashMap());
                ViewContext viewCtx = ViewContext.getViewContext(viewName, requestWrapper);
                HSSFWorkbook workbook = new HSSFWorkbook();
                Hashtable<String, String> auditHash = new Hashtable<>();
                boolean isZipNeed = false;
                TableViewModel viewmodel = (TableViewModel) viewCtx.getViewModel(Boolean.FALSE);
                viewCtx.setRenderType(6);

                HSSFSheet sheet = workbook.createSheet(viewName);
                HSSFCellStyle cellStyle = workbook.createCellStyle();
                HSSFFont font = workbook.createFont();
                font.setFontName("Open Sans");
                cellStyle.setFont(font);
                cellStyle.setFillBackgroundColor((short) 48);
                // The transformer context is shared with both iterators: each
                // initTransCtxForCurrentCell call refills its rendered attributes, which are read
                // straight after.
                TableTransformerContext transContext = viewmodel.getTableTransformerContext();
                TableIterator iter = viewmodel.getNewTableIterator();
                iter.reset();
                HSSFRow headerRow = sheet.createRow(0);
                // Defaults assume the resource name is column 0 and the account column 1; a header
                // reading exactly "Resource Name" or "User Account" moves the index to that
                // column.
                int resourceHeader = 0;
                int accountHeader = 1;
                int columnIndex = 0;
                while (iter.nextColumn())                                       {
                    iter.initTransCtxForCurrentCell("HEADER");
                    String value = String.valueOf((Object) transContext.getRenderedAttributes().getOrDefault("VALUE", ""));
                    if ("&nbsp;".equals(value)) {//no i18n
                        value = "";
                    }
                    // Header text containing a comma is wrapped in double quotes. The quotes then
                    // stop it matching the two exact header names below.
                    if (value.contains(",")) {//no i18n
                        value = "\""+value+"\"";//no i18n
                    }
                    if ("Resource Name".equals(value)) {//no i18n
                        resourceHeader = columnIndex;
                    } else if ("User Account".equals(value)) {//no i18n
                        accountHeader = columnIndex;
                    }

                    HSSFCell cell = headerRow.createCell(columnIndex++);
                    cell.setCellStyle(cellStyle);
                    cell.setCellValue(value);
                }
                // Only the first five columns get a fixed width; POI counts width in 1/256ths of a
                // character, so 10000 is roughly 39 characters.
                sheet.setColumnWidth(0,10000);
                sheet.setColumnWidth(1,10000);
                sheet.setColumnWidth(2,10000);
                sheet.setColumnWidth(3,10000);
                sheet.setColumnWidth(4,10000);

                TableIterator globalIter = viewmodel.getNewTableIterator();
                globalIter.reset();
                int rowIndex = 1;
                int index=0;
                while (globalIter.nextRow()) {
                    HSSFRow row = sheet.createRow(rowIndex++);
                    // Resetting the current column to -1 makes the next nextColumn call start
                    // again at the first column of the new row.
                    globalIter.setCurrentColumn(-1);
                    Long resourceId = 0l;
                    int colIndex = 0;
                    while (globalIter.nextColumn()) {
                        globalIter.initTransCtxForCurrentCell("Cell");
                        Map<String, Object> props = transContext.getRenderedAttributes();
                        StringBuilder stringBuilder = new StringBuilder();
                        // A cell's text is prefix + value + suffix, with ACTUAL_VALUE used when
                        // VALUE is null, so prefix "$" and value "5" give "$5"; when both values
                        // are null StringBuilder appends the text "null".
                        if (props.get("PREFIX_TEXT") != null) {
                            stringBuilder.append(props.get("PREFIX_TEXT"));
                        }
                        Object val = props.get("VALUE") != null ? props.get("VALUE") : props.get("ACTUAL_VALUE");
                        if (val instanceof String) {
                            val = (String) val;
                        }
                        stringBuilder.append(val);
                        if (props.get("SUFFIX_TEXT") != null) {
                            stringBuilder.append(props.get("SUFFIX_TEXT"));
                        }
                        String cellValue = stringBuilder.toString();
                        // The account lookup uses the resourceId set from this row's resource
                        // column. If the account column came first, resourceId would still be 0 at
                        // that point.
                        if (colIndex == resourceHeader) {
                            resourceId = PersistenceHandler.getResourceId(cellValue, null);
                            // Resource and account names are keyed by index, which advances only
                            // at the account column. Row 0 therefore fills RESOURCE_NAME0 and
                            // ACCOUNT_NAME0, and row 1 fills RESOURCE_NAME1 and ACCOUNT_NAME1.
                            auditHash.put("RESOURCE_NAME" + index, cellValue);
                        } else if (colIndex == accountHeader) {
                            auditHash.put("ACCOUNT_NAME" + index, cellValue);
                            if(isCertExportEnabled){
                                 Long accountId = PersistenceHandler.getAccountId(resourceId, cellValue);
                                // A certificate file is added only when certificate export is on
                                // for the user, the resource is a certificate type, and the
                                // help-desk export check returns false.
                                if ((ROPersistenceHandler.isCertificateType(resourceId)) && !HelpDeskUtil.isExportPasswordHelpDeskAllowed(loginUserId, accountId) ) {
                                    Long passwdId = PersistenceHandler.getPasswordId(accountId);
                                    InputStream certStream = ResourceUtils.getCertificate(passwdId);
                                    String certFileName = ResourceUtils.getCertificateFileName(passwdId);
                                    if(certStream!=null){
                                        // The zip is created lazily on the first certificate, so
                                        // views without certificates never build one and store
                                        // plain xls bytes.
                                        if(baos == null){
                                            baos = new ByteArrayOutputStream();
                                            zipOutputStream = new ZipOutputStream(baos);
                                        }
                                        writeFiles(certStream, certFileName, auditHash.get("RESOURCE_NAME" + index), cellValue, "", false, zipOutputStream);
                                        isZipNeed = true;
                                    }                                                                                                                                                                                                                    
                                }
                            }
                            index++;
                        }

                        row.createCell(colIndex++).setCellValue(cellValue);
                    }
                }
                xlsOutputStream = new ByteArrayOutputStream();
                workbook.write(xlsOutputStream);
                // When certificates were added, the workbook becomes one more zip entry and
                // finish() completes the archive without closing baos, whose bytes are then read.
                // Otherwise the raw xls bytes are stored.
                if(isZipNeed && zipOutputStream!=null){
                    zipOutputStream.putNextEntry(new ZipEntry("ExportResources.xls"));
                    zipOutputStream.write(xlsOutputStream.toByteArray());
                    zipOutputStream.closeEntry();
                    zipOutputStream.finish();
                    inputStream =new ByteArrayInputStream(baos.toByteArray());
                }else{
                    inputStream = new ByteArrayInputStream(xlsOutputStream.toByteArray());
                }
                // The audit job is posted before the file is stored, so a failure in
                // storeXLSFileByteArray still leaves the audit queued.
                callAuditOperationForExportedPwds(auditHash, loginUser, ipAddress, reason, loginUserId);

                storeXLSFileByteArray(loginUserId, inputStream,isZipNeed);
                LOGGER.log(Level.INFO, "Export completed.");
            }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception during export", e);
            }finally{
                closeQuietly(xlsOutputStream);
                closeQuietly(zipOutputStream);
                closeQuietly(baos);
                closeQuietly(inputStream);
               }
        }
        auditForResourceExport(groupName, reason, loginUser, ipAddress);
    }
    public static void writeFiles(InputStream stream,String fileName,String resourceName,String accountName,String fieldName,boolean isCustomField,ZipOutputStream zipOutputStream)throws Exception{
          ByteArrayOutputStream outputStream =null;
           try{
               // Custom-field entries read resource[_account]_field_file, dropping the account
               // part when it is null or empty; other entries read resource_account_file. Resource
               // R, account acc and file c.pem give "R_acc_c.pem". Two equal names in one zip make
               // ZipOutputStream throw a duplicate-entry ZipException.
               String exportFileName = isCustomField ? resourceName + (accountName!=null && !accountName.isEmpty() ? "_"+accountName :"") + "_" +fieldName+"_"+fileName : resourceName + "_" + accountName + "_" + fileName;
               zipOutputStream.putNextEntry(new ZipEntry(exportFileName));
               outputStream = new ByteArrayOutputStream();

                int read = 0;
                byte[] buffer = new byte[1024];
                // Reads the whole source into memory in 1 KB chunks before writing it as one
                // entry. The caller's zip stream stays open for more entries, while the source
                // stream is closed in finally.
                while ((read = stream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                zipOutputStream.write(outputStream.toByteArray());
                zipOutputStream.closeEntry();
    }finally{
           closeQuietly(outputStream);
           closeQuietly(stream);
       }
 }
    /**
     * Swallows any exception from close, so cleanup in finally blocks can never replace the
     * original exception or stop later closes.
     */
    private static void closeQuietly(Closeable closeable){
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Hands the per-row resource and account names to an AuditExportGroupPasswordsJob, so the
     * audit entries are written off the export thread.
     */
    public static void callAuditOperationForExportedPwds(Hashtable auditHash,String loginUser,String ipAddress,String reason,Long loginUserId){
        PMPJSON pmpjson = new PMPJSON();
        pmpjson.putHashTable("AUDIT_HASH_TABLE", auditHash);
        pmpjson.put("LOGIN_USER", loginUser);
        pmpjson.put("IPADDRESS", ipAddress);
        pmpjson.put("AUDIT_REASON", reason);
        pmpjson.put("LOGIN_USER_ID", loginUserId);
        AuditExportGroupPasswordsJob auditGroupPasswordsJob = new AuditExportGroupPasswordsJob(pmpjson);
        PasstrixAPIFactory.getThreadsApi().postNewJob(auditGroupPasswordsJob, 60L);
    }
    public static void storeXLSFileByteArray(Long userId, InputStream inputStream,boolean isZIPNeed) throws Exception {
        // The file number is looked up for file type 2, the same type written to FILE_TYPE below,
        // and becomes the row's FILE_NAME.
        int fileCount = PMPOfflineUtils.getOfflineFileNumber(userId, 2L);
        DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_OfflineUserFiles");
        row.set("USERID", userId);

        // The export bytes are stored only in encrypted form; exportXlsFile decrypts them before
        // sending.
        InputStream contents = PasstrixCryptoUtil.encrypt(inputStream);

        row.set("ACCOUNT_IDS", 1);
        row.set("OFFLINE_FILE", contents);
        row.set("FILE_NAME", fileCount);
        row.set("DB_STATUS", false);
        // IS_CERTFILE records whether the stored bytes are a zip rather than a bare workbook;
        // exportXlsFile branches on it.
        row.set("IS_CERTFILE", isZIPNeed);
        row.set("FILE_TYPE", 2L);
        dataObj.addRow(row);
        PersistenceHandler.persistence.update(dataObj);
    }

    public static void exportXlsFile(Long offlineId, Long offlineUserId, HttpServletRequest request, HttpServletResponse response) {
        // The reports folder sits under server.dir, else server.home, else the current directory.
        String home = System.getProperty("server.dir");
        home = StringUtil.isValid(home) ? home : System.getProperty("server.home");
        home = StringUtil.isValid(home) ? home : ".";
        String tmpDirPath = home + File.separator + "reports";

        String monDateYr = MSPUtil.getTodaysMonthDateYear();

        response.setHeader("Pragma", "public");
        response.setHeader("Cache-Control", "max-age=0");
        FileOutputStream fos=null;
        InputStream inputStream = null;
        File tempUnzipDir=null;
        File originalZipFile=null;
        File exportDir=null;
        try {
            boolean isEncryptExport =  PrivacySettingUtil.isEncryptExportEnabled();

            new File(tmpDirPath).mkdirs();
            // Each request writes in a folder of its own under reports, so two exports share no
            // file while the download keeps its name.
            exportDir = Files.createTempDirectory(new File(tmpDirPath).toPath(), "export").toFile();
            tmpDirPath = exportDir.getPath();

            // The row must match both the offline id and the user id. With no match nothing is
            // written to the response, and the finally block still removes the temporary folder.
            Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offlineId, 0).and(new Criteria(new Column("Ptrx_OfflineUserFiles", "USERID"), offlineUserId, 0));

            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
            if (dataObject.containsTable("Ptrx_OfflineUserFiles")) {
                Row row = dataObject.getFirstRow("Ptrx_OfflineUserFiles");
                // The whole decrypted file is read into memory before any branch, so every path
                // writes the same bytes.
                inputStream = PasstrixCryptoUtil.decrypt((ByteArrayInputStream) row.get("OFFLINE_FILE"));
                byte[] contents = IOUtils.toByteArray(inputStream);
                if(row.getBoolean("IS_CERTFILE")){
                    originalZipFile = new File(tmpDirPath,"ExportTEMPResources.zip");
                     fos = new FileOutputStream(originalZipFile);
                    fos.write(contents);
                    // fos is closed before the file is read back and then set to null, so the
                    // close in the finally block has nothing left to do on this path.
                    closeQuietly(fos);
                    fos = null;
                    if(isEncryptExport){
                         tempUnzipDir = new File(tmpDirPath,"unzipped");
                        tempUnzipDir.mkdirs();
                        // Zip-within-zip is avoided by extracting the stored archive and repacking
                        // its files into a new password-protected zip.
                        try (ZipFile zipFile = new ZipFile(originalZipFile)){
                            zipFile.extractAll(tempUnzipDir.getAbsolutePath());
                        }
                        final String zipFilePath =  tmpDirPath+File.separator+"ExportResources_"+monDateYr+".zip";
                        final File[] files= tempUnzipDir.listFiles();
                        PrivacySettingUtil.getPwdProtectedZipFile(new ArrayList(Arrays.asList(files)),null, zipFilePath, true);
                        PrivacySettingUtil.writeFileInResponse(zipFilePath, "application/zip", response);
                    }else{

                        File targetFile = new File(tmpDirPath,"ExportResources_"+monDateYr+".zip");
                        // Without encryption the stored zip is only renamed to the dated download
                        // name and sent as it is.
                        Files.move(originalZipFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        PrivacySettingUtil.writeFileInResponse(targetFile.getAbsolutePath(), "application/zip", response);
                    }
                }else{
                      if(isEncryptExport){
                        File originalXlsFile = new File(tmpDirPath,"ExportResources.xls");
                         fos = new FileOutputStream(originalXlsFile);
                        fos.write(contents);
                        closeQuietly(fos);
                        fos = null;
                        final ArrayList<File> filesToAdd=new ArrayList<>();
                        filesToAdd.add(originalXlsFile);
                        String zipName =  tmpDirPath+File.separator+"ExportResources_"+monDateYr+".zip";
                        // A bare workbook is zipped with the password returned for the logged-in
                        // user before download.
                        PrivacySettingUtil.getPwdProtectedZipFile(filesToAdd, PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId()), zipName,true);
                        PrivacySettingUtil.writeFileInResponse(zipName, "application/zip", response);
                     }else{
                            response.setContentType("application/octet-stream;charset=utf-8");
                            String filename = "ExportResources_"+monDateYr+".xls";
                            // URLEncoder turns spaces into "+", so they are changed to "%20" for
                            // the RFC 5987 filename*, turning "Export Resources.xls" into
                            // "Export%20Resources.xls".
                            String encodedFilename = URLEncoder.encode(filename, "UTF-8").replaceAll("\\+", "%20");
                            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encodedFilename);
                            response.getOutputStream().write(contents);
                      }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so a failure part-way through may leave the response partly
            // written.
            LOGGER.log(Level.INFO, "Exception while writing xls", e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fos);
            // Deletes the extraction folder, the stored zip copy and the per-request folder
            // whatever path was taken, so no decrypted export stays on disk.
            if (tempUnzipDir != null) {
                PrivacySettingUtil.deleteFiles(tempUnzipDir);
            }
            if (originalZipFile != null) {
                PrivacySettingUtil.deleteFiles(originalZipFile);
            }
            if (exportDir != null) {
                PrivacySettingUtil.deleteFiles(exportDir);
            }
        }
    }
    
    /**
     * Returns true only when a row exists with this offline id and FILE_TYPE 1. Rows stored in
     * this file use type 2. A missing row or any exception gives false.
     */
    public static boolean isHTMLExport(Long offlineId){
        try{
                Criteria criteria = new Criteria(new Column("Ptrx_OfflineUserFiles", "OFFLINE_ID"), offlineId, 0).and(new Criteria(new Column("Ptrx_OfflineUserFiles", "FILE_TYPE"), 1l, 0));
                    DataObject dataObject = PersistenceHandler.getObjects("Ptrx_OfflineUserFiles", criteria);
                    if (!dataObject.containsTable("Ptrx_OfflineUserFiles")) {
                        return false;
                    }
            return true;

        }catch(Exception e){
             LOGGER.log(Level.INFO, "Exception in isHTMLExport method", e);
        }
        return false;
    }
}
