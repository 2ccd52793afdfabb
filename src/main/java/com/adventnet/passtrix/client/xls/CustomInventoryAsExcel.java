/*
 * Writes one worksheet: a bold header row of eleven localized titles, then one row for each
 * account of the custom report. Accounts are filtered first by resource (a group list or a single
 * resource) and then by whether one of the given users shares the account. Resource details and
 * the owner are fetched once per resource and reused for all of its accounts, while sharing is
 * looked up for each account. A failure after the header row is logged, and the workbook is
 * returned with the rows written so far.
 */
package com.adventnet.passtrix.client.xls;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.reports.CustomReportUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * The password inventory of a custom report as a worksheet: one row per account the report's own
 * query returns, with its resource's details and the users it is shared with, as the custom
 * report's PDF lists them.
 */
public class CustomInventoryAsExcel extends PasswordsInventoryAsExcel {

    private static Logger log = Logger.getLogger(CustomInventoryAsExcel.class.getName());

    /**
     * Appends the inventory sheet. The sheet is named as given, the export view's name, and the
     * custom report is the one whose view is that name less its "Xls" prefix.
     *
     * @param userIdList when it holds fewer users than there are, only the accounts one of them
     *                   can see are listed; null for all
     * @param grpId      comma-separated resource group ids to keep to, or null
     * @param resId      the one resource to keep to, or null
     */
    @Override
    public SXSSFWorkbook generateWorkBook(SXSSFWorkbook workbook, String sheetName, ArrayList userIdList, String grpId, Long resId) {
        SXSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
        // Only the first five columns are widened; the width is in 1/256ths of a character, so
        // 10000 is about 39 characters.
        for (int i = 0; i < 5; i++) {
            sheet.setColumnWidth(i, 10000);
        }
        XSSFCellStyle cellStyle = (XSSFCellStyle) workbook.createCellStyle();
        XSSFFont font = (XSSFFont) workbook.createFont();
        font.setBold(true);
        font.setFontName("Arial"); //No I18N
        cellStyle.setFont(font);

        List<String> headers = Arrays.asList(I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"), I18NUserUtil.getMsg("java.ReportUtil.Account_Name_"),
                I18NUserUtil.getMsg("java.ReportUtil.Owner"), I18NUserUtil.getMsg("java.ReportUtil.Description"), I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"),
                I18NUserUtil.getMsg("java.ReportUtil.Password_Policy"), I18NUserUtil.getMsg("java.ReportUtil.Department"), I18NUserUtil.getMsg("java.ReportUtil.Location"),
                I18NUserUtil.getMsg("java.ReportUtil._Users_with_view_only"), I18NUserUtil.getMsg("java.ReportUtil._Users_with_modify_permission"),
                I18NUserUtil.getMsg("java.ReportUtil._Users_with_manage_permission"));
        SXSSFRow row = sheet.createRow(0);
        for (int i = 0; i < headers.size(); i++) {
            SXSSFCell cell = row.createCell(i);
            cell.setCellStyle(cellStyle);
            cell.setCellValue(headers.get(i));
        }
        try {
            // For example, the sheet "XlsMyReport" reads the view "MyReport".
            String viewName = sheetName.startsWith("Xls") ? sheetName.substring(3) : sheetName; //No I18N
            // Null means no resource filter. A group id that is not a number throws here, which
            // leaves the sheet with only its header.
            List<Long> keptResources = getKeptResources(grpId, resId);
            // Only the sizes are compared: a list as long as the number of users counts as all
            // users, and the per-account sharing check below is then skipped.
            boolean allUsers = userIdList == null || userIdList.size() == PMPReportUtils.getPmpUserIds().size();
            int rowIndex = 1;
            for (Object resource : CustomReportUtils.getCustomReportResourceIds(viewName)) {
                Long resourceId = (Long) resource;
                // keptResources holds Long values, so contains matches the Long resource ids by
                // equals.
                if (keptResources != null && !keptResources.contains(resourceId)) {
                    continue;
                }
                ArrayList details = PMPUtils.getResourceDetails(resourceId);
                String resourceName = PersistenceHandler.getResourceName(resourceId);
                String owner = PMPUtils.getResourceOwner(resourceId.longValue());
                for (Object account : CustomReportUtils.getCustomReportResAccountIds(viewName, resourceId)) {
                    Long accountId = (Long) account;
                    // An account is skipped when none of its shared users is in the list. For
                    // example, with an account shared with {3, 8}, the list {5} skips it and the
                    // list {8, 9} keeps it.
                    if (!allUsers && Collections.disjoint(PMPReportUtils.getAccountSharedUserIds(accountId), userIdList)) {
                        continue;
                    }
                    Hashtable shared = PMPReportUtils.getAccessBasedSharedUsersHash(PMPReportUtils.getAccountSharedUserIdsWithAccess(accountId));
                    // When the account is shared with nobody, all three permission columns show
                    // this message.
                    String none = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
                    // rowIndex advances only for rows that are written, so skipped accounts leave
                    // no blank rows.
                    row = sheet.createRow(rowIndex++);
                    // The sheet's order differs from getResourceDetails' order: description, DNS
                    // name, password policy, department and location come from positions 4, 1, 5,
                    // 2 and 3.
                    String[] values = {resourceName, PMPUtils.getAccountName(accountId), owner, detail(details, 4), detail(details, 1), detail(details, 5), detail(details, 2), detail(details, 3),
                            shared.isEmpty() ? none : (String) shared.get("VIEWUSERS"), shared.isEmpty() ? none : (String) shared.get("VIEWMODIFYUSERS"), shared.isEmpty() ? none : (String) shared.get("MANAGEUSERS")};
                    for (int i = 0; i < values.length; i++) {
                        // Null values are written as empty cells.
                        row.createCell(i).setCellValue(values[i] == null ? "" : values[i]);
                    }
                }
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while exporting the custom inventory " + sheetName, ex);
        }
        return workbook;
    }

    /** The resources of the groups, or the one resource, kept to; null to keep them all. */
    private static List<Long> getKeptResources(String grpId, Long resId) {
        // A single resource takes precedence over groups when both are given.
        if (resId != null) {
            return Collections.singletonList(resId);
        }
        // A blank group list means no filter, not an empty one.
        if (grpId == null || grpId.trim().isEmpty()) {
            return null;
        }
        List<Long> resources = new ArrayList<Long>();
        // For example, "3, 7" gives the resources of group 3 followed by those of group 7. A
        // resource in both groups appears twice, which does not change the contains test.
        for (String groupId : grpId.split(",")) {
            for (Object resourceId : PMPUtils.getResourceIds(Long.valueOf(groupId.trim()))) {
                // Converted to a Long whatever Number type the group lookup returns, so contains
                // in generateWorkBook compares Long with Long.
                resources.add(((Number) resourceId).longValue());
            }
        }
        return resources;
    }

    /** getResourceDetails is read by position: 1 DNS name, 2 department, 3 location, 4 description, 5 password policy. */
    private static String detail(ArrayList details, int index) {
        // A null list, a list too short or a null entry gives "". For example, a list of size 3
        // asked for position 4 gives "".
        return details != null && details.size() > index && details.get(index) != null ? String.valueOf(details.get(index)) : "";
    }
}
