/*
 * Reads an uploaded file, found in the request attribute "FILE", into an ordered map from row
 * index to that row's cell strings. It then hands the data to a second import step through request
 * attributes and a session row count. The Excel path reads the first sheet and takes its width
 * from the header row. The text path splits each line either on tabs or with a quote-aware comma
 * parser that keeps the commas inside distinguished names. Both paths skip blank rows and stop
 * once a configurable row limit is passed.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportOptions {

    private static final Logger LOG = Logger.getLogger(ImportOptions.class.getName());

    /**
     * The byte order mark some editors prepend; it is stripped from the first line of text input
     * only, so it does not end up in the first header name.
     */
    private static final String UTF8_BOM = "\uFEFF";

    /**
     * Every kept row is read to exactly the header row's width. An IOException is only logged,
     * which leaves the request attributes unset, while every other exception reaches the caller.
     */
    public static void processExcelFile(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Spreadsheets are never tab separated, so step two always receives "false" from this
        // path.
        String isTabSeparator = "false";

        // Try-with-resources closes the workbook and the uploaded stream even when a limit or read
        // error throws.
        try (InputStream inputStream = (InputStream) request.getAttribute("FILE"); Workbook workbook = WorkbookFactory.create(inputStream)) {

            Sheet sheet = workbook.getSheetAt(0);
            Row row = sheet.getRow(0);
            if (row == null) {
                throw new Exception("An error occurred while reading the Excel file.");
            }
            // getLastCellNum is one past the last cell index, so a header filling columns A to D
            // gives a width of 4.
            int columnCount = row.getLastCellNum();

            // The limit comes from a system property and defaults to 5000; a non-numeric value
            // makes parseInt throw.
            int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));

            int rowvalue = 0;
            List<String> firstRowDetails = new ArrayList<>();
            LinkedHashMap<Integer, List<String>> readedData = new LinkedHashMap<>();

            // Iterating the sheet yields only rows that physically exist, so gaps between rows are
            // skipped without being counted.
            for (Row r : sheet) {
                if (isRowEmpty(r)) {
                    continue;
                }
                List<String> rowDetails = new ArrayList<>();
                for (int count = 0; count < columnCount; count++) {

                    // Missing cells come back as blanks, so each row list holds exactly
                    // columnCount strings.
                    Cell cell = r.getCell(count, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                    // The first non-empty row becomes the header, so a blank row 0 lets a later
                    // row supply the column names.
                    if (rowvalue == 0) {
                        firstRowDetails.add(getCellValueAsString(cell));
                    }
                    rowDetails.add(getCellValueAsString(cell));
                }
                readedData.put(rowvalue++, rowDetails);

                // The check runs after the row is stored, so with the default limit 5000 rows pass
                // and the 5001st throws.
                if (rowvalue > maxRowCount) {
                    throw new Exception("A maximum of 5000 entries can be added at a time.");
                }
            }

            if (readedData.isEmpty()) {
                throw new Exception("An error occurred while reading the Excel file.");
            }

            request.setAttribute("IMP_FILE", readedData);
            request.setAttribute("GOTO_STEP", "two");
            request.setAttribute("FIRST_ROW", firstRowDetails);
            request.setAttribute("tabSeparated", isTabSeparator);
            // The row count goes into the session rather than the request, unlike the other
            // values.
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "ROW_COUNT", String.valueOf(rowvalue));
            request.setAttribute("COLUMN_COUNT", String.valueOf(columnCount));

        } catch (IOException e) {
            LOG.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Numeric cells are rendered as displayed, so dates and number formats are kept. Formula cells
     * give their formula text, such as "SUM(A1:A2)", not the computed result. Blank and error
     * cells give an empty string.
     */
    private static String getCellValueAsString(Cell cell) {
        if (null == cell) return "";

        StringBuilder cellValue = new StringBuilder();

        DataFormatter dataFormatter = new DataFormatter();

        switch (cell.getCellType()) {
            case NUMERIC: {
                cellValue.append(dataFormatter.formatCellValue(cell));
            }
            break;
            case STRING: {
                cellValue.append(cell.getStringCellValue());
            }
            break;
            case BOOLEAN: {
                cellValue.append(cell.getBooleanCellValue());
            }
            break;
            case FORMULA: {
                cellValue.append(cell.getCellFormula());
            }
            break;
            default:
                break;
        }
        return cellValue.toString();
    }

    /**
     * Check whether the Row is empty value
     *
     * @param row the row to check
     * @return true if row is empty
     */
    private static boolean isRowEmpty(Row row) {
        boolean isEmpty = true;

        DataFormatter dataFormatter = new DataFormatter();
        // A null row counts as empty, as does a row whose cells all format to whitespace.
        if (null != row) {
            for (Cell cell : row) {
                if (dataFormatter.formatCellValue(cell).trim().length() > 0) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    /**
     * Get the upper-case file type if it is a supported import type.
     *
     * @param extension file type
     * @return the upper-case extension if it is "xls", "xlsx", "txt", "tsv" or "csv", otherwise null
     */
    public static String getTabSeperated(String extension) {
        String isTabSeparated = null;

        Set<String> validExtensions = new HashSet<>(Arrays.asList("xls", "xlsx", "txt", "tsv", "csv"));

        // The extension must not be null. The match ignores case, so "Xlsx" returns "XLSX" and
        // "pdf" returns null.
        String extensionLowerCase = extension.toLowerCase();

        if (validExtensions.contains(extensionLowerCase)) {
            isTabSeparated = extensionLowerCase.toUpperCase();
        }

        return isTabSeparated;
    }

    /**
     * Each non-blank line becomes one row of trimmed fields, and the first accepted line sets the
     * expected field count. Lines with fewer fields are audited and skipped instead of failing the
     * import, while an empty result is answered with a failure response.
     */
    public static void processCSVFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        // The user name and remote host are recorded in the audit entry written for each line that
        // is too short.
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        String[] temp = null;

        // Only the exact value "true" switches to tab splitting; a missing or other value uses
        // comma parsing.
        String isTabSeparator = request.getParameter("tabSeparated");

        /* matches distinguished name components (cn=, ou=, dc=, ...) so that a comma followed by one is not a separator */

        String distinguishedNameRegEx = "(?i)((cn|dc|ou|o|street|l|st|c|uid)=)[^,]*";

        String separator = "(,)(?!(" + distinguishedNameRegEx + "))";

        // Tab mode uses String.split with a negative limit, which keeps trailing empty fields:
        // "a\tb\t\t" yields 4 fields.
        if (isTabSeparator != null && "true".equals(isTabSeparator)) {
            separator = "\\t";
        }

        BufferedReader bufferedreader = null;

        // The upload is decoded as UTF-8 regardless of how the file was saved.
        bufferedreader = new BufferedReader(new InputStreamReader((InputStream) request.getAttribute("FILE"), "UTF-8"));

        String entries = bufferedreader.readLine();

        entries = removeUTF8BOM(entries);

        int numberOfRows = 0;
        // iterator and rowvalue both count accepted lines; iterator == 0 marks the line that
        // defines the header and the width.
        int iterator = 0;
        int numberOfCol = 0;
        int nColums = 0;
        int rowvalue = 0;
        ArrayList firstRowDetails = new ArrayList();
        LinkedHashMap<Integer, ArrayList<String>> readedData = new LinkedHashMap<>();

        // The first short line reports rowvalue + 1, so after 3 accepted lines it reports 4; each
        // later short line reports one more than the previous report.
        int samp = 0;

        int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));

        while (entries != null) {
            ArrayList<String> rowDetails = new ArrayList<>();
            // Empty lines are skipped without counting toward rows, the limit or reported line
            // numbers.
            if (entries.length() == 0) {
                entries = bufferedreader.readLine();
                continue;
            }
            if (isTabSeparator != null && "true".equals(isTabSeparator)) {
                temp = entries.split(separator, -1);
            }
            else {
                ArrayList<String> entry = new ArrayList<>();
                boolean insideQuotes = false;
                StringBuilder current = new StringBuilder();
                // The matcher tests whether a comma at position i starts a separator, that is, a
                // comma not followed by a name component.
                Matcher separatorMatcher = Pattern.compile(separator).matcher(entries);
                Pattern nameComponent = Pattern.compile(distinguishedNameRegEx);
                // Double quotes toggle quoting and are dropped, and commas inside quotes are kept,
                // as are the commas of an unquoted distinguished name that the separator leaves.
                // For example, x,"a,b",y gives [x, a,b, y], "a""b" gives ab, and x,cn=a,dc=b gives
                // [x, cn=a,dc=b].
                for (int i = 0; i < entries.length(); i++) {
                    char currentChar = entries.charAt(i);
                    if (currentChar == '"') {
                        insideQuotes = !insideQuotes; // Toggle inside quotes flag
                    } else if (currentChar == ',' && !insideQuotes && (separatorMatcher.region(i, entries.length()).lookingAt() || !nameComponent.matcher(current.toString().trim()).lookingAt())) {
                        // Outside quotes and outside a distinguished name, a comma splits elements
                        entry.add(current.toString());
                        current.setLength(0);
                    } else {
                        current.append(currentChar);
                    }
                }
                entry.add(current.toString()); // Add the last element

                temp = entry.toArray(new String[0]);
            }

            nColums = temp.length;
            if (iterator == 0) {
                numberOfCol = nColums;
            }

            // Only shorter lines are rejected. A longer line is kept with all its fields, so its
            // row list can exceed COLUMN_COUNT.
            if (numberOfCol > nColums) {
                samp = samp == 0 ? rowvalue : samp;
                samp++;
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CustomImportResourcesAction._Line_number_", new String[]{String.valueOf(samp)}));
                LOG.log(Level.SEVERE, "Import Resource failed - Total number of comma separated entries in each line should be equal to the number of entries in line 1 >>>>> Line number : {0}", samp);
                entries = bufferedreader.readLine();
                continue;
            }

            for (int k = 0; k < nColums; k++) {
                String res = "";
                if (k < temp.length) {
                    // Fields are trimmed, so " a " and "a" import the same.
                    res = temp[k].trim();
                }

                if (iterator == 0) {
                    firstRowDetails.add(k, res);
                }
                rowDetails.add(k, res);
            }
            readedData.put(rowvalue, rowDetails);
            rowvalue++;
            iterator++;
            numberOfRows++;

            // As in the Excel path, the default limit admits 5000 lines and the 5001st closes the
            // reader and throws.
            if (rowvalue > maxRowCount) {
                bufferedreader.close();
                throw new Exception("A maximum of 5000 entries can be added at a time.");
            }

            //Read the next line
            entries = bufferedreader.readLine();
        }
        bufferedreader.close();
        iterator = 0;

        // This is reached with nothing stored when every line was blank or short.
        if (readedData.size() != 0) {
            request.setAttribute("IMP_FILE", readedData);
            request.setAttribute("GOTO_STEP", "two");
            request.setAttribute("FIRST_ROW", firstRowDetails);
            request.setAttribute("tabSeparated", isTabSeparator);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "ROW_COUNT", String.valueOf(numberOfRows));
            request.setAttribute("COLUMN_COUNT", String.valueOf(numberOfCol));
        } else {
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_Resource_failed__Check"), null);
        }
    }

    /**
     * Removes one leading mark and passes null through, which is what readLine returns for an
     * empty file.
     */
    private static String removeUTF8BOM(String entries) {
        if (entries != null && entries.startsWith(UTF8_BOM)) {
            entries = entries.substring(1);
        }
        return entries;
    }
}
