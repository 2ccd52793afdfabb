/*
 * Exports a password inventory as a streamed Excel workbook. generateXLS creates the workbook, has
 * generateWorkBook fill one sheet, and writes the result to a servlet response or a plain
 * OutputStream. generateWorkBook picks one of three paths from its filters. With no group or
 * resource filter and a null or full-sized user list, it runs the prebuilt inventory query. With
 * only a group, it runs the group query. Otherwise it builds a grouped query per user and stacks
 * every user's rows under one header. Failures are logged, and the workbook is returned with
 * whatever rows were written.
 */
package com.adventnet.passtrix.client.xls;

import com.adventnet.client.components.table.xls.ExportAsExcel;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;

import java.io.OutputStream;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Plugs into the ExportAsExcel export mechanism by overriding generateXLS; generateWorkBook is
 * public so other callers can add an inventory sheet to a workbook of their own.
 */
public class PasswordsInventoryAsExcel extends ExportAsExcel {

    private static Logger log = Logger.getLogger(PasswordsInventoryAsExcel.class.getName());

    /**
     * The response argument must be an HttpServletResponse or an OutputStream; any other type
     * fails the cast, and the resulting exception only reaches the catch below.
     */
    @Override
    public void generateXLS(String origView, HttpServletRequest request, Object response) throws Exception
    {
        try {
            // SXSSFWorkbook keeps a sliding window of rows in memory and flushes older rows to
            // temporary files, so large inventories do not need the whole sheet in heap.
            SXSSFWorkbook wb = new SXSSFWorkbook();
            // AsNeeded makes POI use Zip64 records only when an entry outgrows the classic zip
            // size limits, so small exports remain plain zip files.
            wb.setZip64Mode(Zip64Mode.AsNeeded);

            String sheetName = "Password Inventory";//No I18N
            ArrayList userIds = null;   // null means report for all PMP users
            // With a null user list and null group and resource, generateWorkBook takes its
            // full-inventory branch.
            wb = generateWorkBook(wb, sheetName, userIds, null, null);

            OutputStream os = null;
            // For a servlet response the workbook bytes go straight into the HTTP body; otherwise
            // the caller's stream is used and is closed here too.
            if(response instanceof HttpServletResponse){
                
                os = ((HttpServletResponse)response).getOutputStream();
            }
            else
            {
                os = (OutputStream)response;
            }
            // write reads the temporary files backing the streamed rows, so dispose, which deletes
            // those files, must come after it.
            wb.write(os);
            os.flush();
            os.close();
            wb.dispose();
        }catch(Exception ex){
            // The exception is only printed, so the caller gets no signal that the export failed
            // or was cut short.
            ex.printStackTrace();
        }
    }

    /**
     * Method to append WorkSheet with password inventory data
     * @param workbook workbook object to be appended
     * @param sheetName workbook sheet name
     * @param userIdList users id list for which data to be shown
     */
    public SXSSFWorkbook generateWorkBook(SXSSFWorkbook workbook, String sheetName, ArrayList userIdList, String grpId, Long resId){
        // POI rejects a sheet name already present in the workbook; this call sits outside the try
        // below, so that exception reaches the caller instead of being logged.
        SXSSFSheet sheet = workbook.createSheet(sheetName);
        // Widths are in units of 1/256 of a character, so 10000 is about 39 characters; only the
        // first five columns are widened, and later columns keep the default width.
        sheet.setColumnWidth(0, 10000);
        sheet.setColumnWidth(1, 10000);
        sheet.setColumnWidth(2, 10000);
        sheet.setColumnWidth(3, 10000);
        sheet.setColumnWidth(4, 10000);
        // A single bold Arial style is created once and shared by every header cell, rather than a
        // new style per cell.
        XSSFCellStyle cellStyle = (XSSFCellStyle) workbook.createCellStyle();
        XSSFFont font = (XSSFFont) workbook.createFont();
        font.setBold(true);
        font.setFontName("Arial"); //No I18N
        cellStyle.setFont(font);
        // The query helper is closed only after every query of the chosen branch has run, because
        // all branches share this one instance.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            // Only sizes are compared: a list of 5 ids with 5 PMP users takes this branch even if
            // the ids differ. A group or resource filter always forces one of the other branches.
            if ((userIdList == null || userIdList.size() == PMPReportUtils.getPmpUserIds().size()) && (resId == null) && (grpId == null)) {
                // Header labels and column order come entirely from this query, so the fixed
                // positions 6 and 10 used below depend on its select list.
                try (DataSet dataSet = selectQueryUtil.execute(ResourceTabHandler.NewPasswordInventoryExportQuery(null, false, null))) {
                    ResultSetMetaData dataSetMetaData = dataSet.getResultSetAdapter().getMetaData();
                    int columnCount = dataSetMetaData.getColumnCount();
                    int rowIndex = 0, dataSetIndex, columnIndex;
                    // Row 0 holds the labels. POI cells count from 0 and result-set columns from
                    // 1, so column index 0 reads result index 1.
                    SXSSFRow row = sheet.createRow(rowIndex);
                    for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        dataSetIndex = columnIndex + 1;
                        String columnName = dataSetMetaData.getColumnLabel(dataSetIndex);
                        SXSSFCell cell = row.createCell(columnIndex);
                        cell.setCellStyle(cellStyle);
                        cell.setCellValue(columnName);
                    }
                    rowIndex++;
                    while (dataSet.next()) {
                        row = sheet.createRow(rowIndex);
                        for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                            dataSetIndex = columnIndex + 1;
                            String value;
                            // The tenth result column is read as a long and shown as the user name
                            // from PMPUtils.getUserName; every other column is read as a string.
                            if (dataSetIndex == 10) {
                                value = PMPUtils.getUserName(dataSet.getLong(dataSetIndex));
                            } else {
                                value = dataSet.getString(dataSetIndex);
                                // SQL nulls and the literal text null, in any case, are both
                                // written as empty cells.
                                if (value == null || ("null").equalsIgnoreCase(value)) {
                                    value = "";
                                }
                                // The sixth column is blanked first and then mapped through
                                // getAccessType, so that method gets an empty string, never null,
                                // for a missing value.
                                if (dataSetIndex == 6) {
                                    value = ResourceTabHandler.getAccessType(value);
                                }
                            }
                            SXSSFCell cell = row.createCell(columnIndex);
                            cell.setCellValue(value);
                        }
                        rowIndex++;
                    }
                } catch (Exception exception) {
                    // Only this branch catches per query, logging at SEVERE; rows written before
                    // the failure stay in the sheet.
                    log.log(Level.SEVERE, "Exception from new inventory method print block ", exception); //No I18N
                }
            }else{
                // Since the first branch failed with a null list and null resource, grpId is
                // non-null here.
                if ((userIdList == null) && (resId == null)) {
                    // Only a group is given: export the inventory of that group
                    String finalQuery = ResourceTabHandler.NewPasswordInventoryExportQuery(grpId);
                    // No inner catch here: a failure goes to the method's outer catch and is
                    // logged at INFO, not SEVERE.
                    try (DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                        ResultSetMetaData dataSetMetaData = dataSet.getResultSetAdapter().getMetaData();
                        int columnCount = dataSetMetaData.getColumnCount();
                        int rowIndex = 0, dataSetIndex, columnIndex;
                        SXSSFRow row = sheet.createRow(rowIndex);
                        for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                            dataSetIndex = columnIndex + 1;
                            String columnName = dataSetMetaData.getColumnLabel(dataSetIndex);
                            SXSSFCell cell = row.createCell(columnIndex);
                            cell.setCellStyle(cellStyle);
                            cell.setCellValue(columnName);
                        }
                        rowIndex++;
                        // Rows are mapped the same way as in the full-inventory branch: the tenth
                        // column becomes a user name, the sixth goes through getAccessType, and
                        // null values become empty strings.
                        while (dataSet.next()) {
                            row = sheet.createRow(rowIndex);
                            for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                                dataSetIndex = columnIndex + 1;
                                String value;
                                if (dataSetIndex == 10) {
                                    value = PMPUtils.getUserName(dataSet.getLong(dataSetIndex));
                                } else {
                                    value = dataSet.getString(dataSetIndex);
                                    if (value == null || ("null").equalsIgnoreCase(value)) {
                                        value = "";
                                    }
                                    if (dataSetIndex == 6) {
                                        value = ResourceTabHandler.getAccessType(value);
                                    }
                                }
                                SXSSFCell cell = row.createCell(columnIndex);
                                cell.setCellValue(value);
                            }
                            rowIndex++;
                        }
                    }
                } else {
                    // Iterate over specified users id list and generate resources details view
                    if (userIdList == null) {
                        // The list is null at this point only when a resource id was given, so a
                        // resource filter without users covers every PMP user.
                        userIdList = PMPReportUtils.getPmpUserIds();
                    }
                    // Columns below are addressed through this table name, so they resolve only
                    // against a query from getComputedSelectQuery that exposes its columns under
                    // it.
                    String derivedTableName = "Ptrx_Pwds"; //No I18N
                    Criteria accountCriteria = null;
                    // The group filter takes precedence: when both grpId and resId are set, only
                    // the group's accounts restrict the rows. With neither, accountCriteria stays
                    // null.
                    if (grpId != null) {
                        // Each account id belonging to the group becomes part of one array-valued
                        // criterion on the account id column.
                        List<Long> accountIdList = PMPNotificationUtils.getAccIdsOfGrpIdList(grpId);
                        accountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), accountIdList.toArray(new Long[0]), 8);
                    } else if (resId != null) {
                        // The value passed as resId is matched against the derived table's
                        // PTRX_RID column, the resource id column.
                        accountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resId, 0);
                    }
                    // Built once and reused for every user. Grouping on this full column list
                    // merges inner rows that agree on all of these values.
                    List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                    subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                    // Rows of all users go one after another into the same sheet
                    int rowIndex = 0;
                    for (int i = 0; i < userIdList.size(); i++) {
                        // Elements must be Long; anything else throws here, and the outer catch
                        // ends the export with only the earlier users' rows in the sheet.
                        Long userId = (Long) userIdList.get(i);
                        // Each user gets a separately computed query, so a user sees only the rows
                        // this query yields for them.
                        SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
                        subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
                        // The account-id criterion is ANDed with the group or resource filter
                        // chosen above.
                        subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1).and(accountCriteria));

                        String outerDerivedTableName = "GROUPPASSWORDS"; //No I18N
                        // Wrapping the grouped subquery as a derived table lets the outer query
                        // group again on a smaller set of columns.
                        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(outerDerivedTableName, subQuery));
                        // Order matters: the first column, resource name, is used to look up the
                        // resource at each row, and the fourth, access type, is checked for the
                        // owned case. The aliases become the header labels.
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_RNAME", "Resource Name")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_DESC", "Resource Description")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_LNAME", "Account Name")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_ATYPE", "Access Type")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_DEPT", "Department")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_LOTN", "Location")); //No I18N
                        finalQuery.addSelectColumn(Column.getColumn(outerDerivedTableName, "PTRX_OSTYPE", "Resource Type")); //No I18N

                        // Grouping on exactly the seven selected columns collapses rows that
                        // differ only in inner columns, such as password or custom fields, into
                        // one sheet row.
                        List<GroupByColumn> groupByList = new ArrayList<>();
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_RNAME"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_DESC"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_LNAME"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_ATYPE"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_DEPT"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_LOTN"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(outerDerivedTableName, "PTRX_OSTYPE"), false));

                        finalQuery.setGroupByClause(new GroupByClause(groupByList));
                        // Sorting applies within one user's query only; users still follow the
                        // order of userIdList.
                        finalQuery.addSortColumn(new SortColumn(Column.getColumn(outerDerivedTableName, "PTRX_RNAME"), true, false, null));
                        try (DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                            ResultSetMetaData dataSetMetaData = dataSet.getResultSetAdapter().getMetaData();
                            int columnCount = dataSetMetaData.getColumnCount();
                            int dataSetIndex, columnIndex;
                            // Only the first user writes the header, so every user's rows must
                            // have the same column layout. Example: seven query columns give
                            // header cells 0 to 11.
                            if (i == 0) {
                                SXSSFRow row = sheet.createRow(rowIndex);
                                columnIndex = 0;
                                SXSSFCell cell = row.createCell(columnIndex);
                                cell.setCellStyle(cellStyle);
                                cell.setCellValue(I18NUserUtil.getMsg("java.ReportUtil.User_Name"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellStyle(cellStyle);
                                cell.setCellValue(I18NUserUtil.getMsg("jsp.admin.users.EditAPIUser.Full_Name"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellStyle(cellStyle);
                                cell.setCellValue(I18NUserUtil.getMsg("java.ReportUtil.Role"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellStyle(cellStyle);
                                cell.setCellValue(I18NUserUtil.getMsg("java.ReportUtil.Created_Time"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellStyle(cellStyle);
                                cell.setCellValue(I18NUserUtil.getMsg("Owner"));
                                ++columnIndex;
                                for (dataSetIndex = 1; dataSetIndex <= columnCount; dataSetIndex++) {
                                    String columnName = dataSetMetaData.getColumnLabel(dataSetIndex);
                                    cell = row.createCell(columnIndex);
                                    cell.setCellStyle(cellStyle);
                                    cell.setCellValue(columnName);
                                    ++columnIndex;
                                }
                                ++rowIndex;
                            }
                            while (dataSet.next()) {
                                // The resource id is resolved from the resource name in column 1,
                                // then used to find that resource's owner.
                                Long resourceId = PersistenceHandler.getResourceId(dataSet.getString(1), null);
                                Long ownerId = PMPUtils.getResourceOwnerId(resourceId);
                                // Details depend only on userId, so every row of one user repeats
                                // the same first four values.
                                Hashtable userDetails = PMPReportUtils.getPMPUserDetails(userId);

                                // Each data row starts with the five user and owner cells, so
                                // query columns are shifted right by five, matching the header.
                                columnIndex = 0;
                                SXSSFRow row = sheet.createRow(rowIndex);
                                SXSSFCell cell = row.createCell(columnIndex);
                                cell.setCellValue((String) userDetails.get("USRNAME"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellValue((String) userDetails.get("FNAME"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellValue((String) userDetails.get("ROLE"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellValue((String) userDetails.get("CREATEDTIME"));
                                ++columnIndex;
                                cell = row.createCell(columnIndex);
                                cell.setCellValue(PMPUtils.getUserName(ownerId));
                                ++columnIndex;
                                for (dataSetIndex = 1; dataSetIndex <= columnCount; dataSetIndex++) {
                                    String value = dataSet.getString(dataSetIndex);
                                    // Access type is the fourth query column. Example: value
                                    // complete, owner 5, user 5 gives owned; for user 7 it stays
                                    // complete. longValue compares the numbers, not the Long
                                    // objects.
                                    if (dataSetIndex == 4 && ("complete").equals(value) && ownerId != null && userId != null && ownerId.longValue() == userId.longValue()) {
                                        value = "owned";
                                    }
                                    cell = row.createCell(columnIndex);
                                    cell.setCellValue(value);
                                    ++columnIndex;
                                }
                                // rowIndex is declared outside the user loop, so each user's rows
                                // continue below the previous user's.
                                ++rowIndex;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex){
            // Any failure in the method is logged only at INFO with its message, and the partly
            // filled workbook is still returned, so callers cannot tell the sheet is incomplete.
            log.log(Level.INFO, ex.getMessage(), ex);
        }
        return workbook;
    }
}
