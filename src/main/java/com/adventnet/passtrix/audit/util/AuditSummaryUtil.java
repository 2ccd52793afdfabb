/*
 * Builds a per-audit summary from a database query that an IAuditSummaryDBMeta describes, and
 * serves it either as JSON for a view or as a three-column PDF table. Both entry points call
 * getAuditSummaryMapI18N, which queries the tables, flattens the first row of each join table into
 * column/string pairs, renders and localizes them, and keeps the result in a small shared LRU
 * cache. The recorded-session view takes its own path: its LENGTH column is turned into a status
 * message, and the meta's rendering step is skipped. Date format and purge settings are read from
 * the Ptrx_Configuration table under keys built from the meta's purge prefix.
 */
package com.adventnet.passtrix.audit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.audit.meta.IAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.RecordedSessionAuditSummaryDBMeta;
import com.adventnet.passtrix.client.pdf.PMPPDFTheme;
import com.adventnet.passtrix.client.util.ReportUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.LRUMap;
import org.json.JSONObject;

public class AuditSummaryUtil {

    /**
     * Holds at most five built summaries, keyed by getCacheKey; adding a sixth evicts the least
     * recently used. LRUMap is not synchronized, so every access below locks on it.
     */
    private static final LRUMap<String, LinkedHashMap<String, Map<String, String>>> LRU_CACHE = new LRUMap<>(5);
    private static Logger log = Logger.getLogger(AuditSummaryUtil.class.getName());

    public static JSONObject getViewData(HttpServletRequest request, IAuditSummaryDBMeta auditSummaryDbMeta)
        throws Exception {
        Long auditId = Long.valueOf(request.getParameter("AUDITID"));
        JSONObject viewData = new JSONObject();
        // The cached map itself comes back here, so AUDITID and TASKAUDITID are filtered out of
        // columnOrder rather than removed from the map.
        LinkedHashMap<String, Map<String, String>> summaryMap = getAuditSummaryMapI18N(auditId, auditSummaryDbMeta);
        viewData.put("summary", summaryMap);
        viewData.put("columnOrder", summaryMap.keySet().stream()
            .filter(key -> !"AUDITID".equals(key) && !"TASKAUDITID".equals(key)).collect(Collectors.toList()));
        viewData.put("viewName", auditSummaryDbMeta.getViewName());
        return viewData;
    }

    public static LinkedHashMap<String, Map<String, String>> getAuditSummaryMapI18N(Long auditId,
        IAuditSummaryDBMeta auditSummaryDbMeta) throws Exception {
        // The key joins the audit id and the meta's string form, so one audit viewed through
        // different metas gets separate entries.
        String cacheKey = getCacheKey(auditId, auditSummaryDbMeta);
        synchronized (LRU_CACHE) {
            if (LRU_CACHE.containsKey(cacheKey)) {
                return LRU_CACHE.get(cacheKey);
            }
        }
        LinkedHashMap<String, String> auditSummaryMap = getAuditSummaryMap(auditId, auditSummaryDbMeta);
        Map<String, String> renderedMap = new HashMap<>();
        // For the recorded-session view, the raw map already holds the translated LENGTH status,
        // so getRenderedMap is not applied.
        if ("ACRecordedSessionSummary".equals(auditSummaryDbMeta.getViewName())) {
            renderedMap = auditSummaryMap;
        } else {
            renderedMap = auditSummaryDbMeta.getRenderedMap(auditSummaryMap);
        }
        LinkedHashMap<String, Map<String, String>> sanitizedMap = sanitizeMap(auditSummaryDbMeta, renderedMap);
        synchronized (LRU_CACHE) {
            // Lookup and store are locked separately, and the build runs without the lock, so
            // another thread can build and store the same key meanwhile; the later put replaces
            // the earlier.
            LRU_CACHE.put(cacheKey, sanitizedMap);
        }
        return sanitizedMap;
    }

    private static String getCacheKey(Long auditId, IAuditSummaryDBMeta auditSummaryDbMeta) {
        return auditId + "_" + auditSummaryDbMeta;
    }

    private static LinkedHashMap<String, String> getAuditSummaryMap(Long auditId,
        IAuditSummaryDBMeta auditSummaryDbMeta) throws DataAccessException {
        DataObject dataObject = getAuditSummaryDataObject(auditId, auditSummaryDbMeta);
        if ("ACRecordedSessionSummary".equals(auditSummaryDbMeta.getViewName())) {
            return getRecordedSessionMapFromDataObject(dataObject, auditSummaryDbMeta.getJoinTableNames(),
                auditSummaryDbMeta.getRenderOrder());
        }
        return getMapFromDataObject(dataObject, auditSummaryDbMeta.getJoinTableNames(),
            auditSummaryDbMeta.getRenderOrder());
    }

    private static DataObject getAuditSummaryDataObject(Long auditId, IAuditSummaryDBMeta auditSummaryDbMeta)
        throws DataAccessException {
        // The meta supplies the base table, joins, selected columns and the criteria that pick the
        // row for this audit id.
        SelectQuery selectquery = new SelectQueryImpl(Table.getTable(auditSummaryDbMeta.getBaseTableName()));
        auditSummaryDbMeta.getJoins().forEach(selectquery::addJoin);
        auditSummaryDbMeta.getSummaryColumns().forEach(selectquery::addSelectColumn);
        selectquery.setCriteria(auditSummaryDbMeta.getCriteria(auditId));
        return PersistenceHandler.persistence.get(selectquery);
    }

    private static LinkedHashMap<String, String> getMapFromDataObject(DataObject dataObject, List<String> tableNames,
        List<String> renderOrder) throws DataAccessException {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String tableName : tableNames) {
            Row firstRow = dataObject.getFirstRow(tableName);
            for (Object column : firstRow.getColumns()) {
                Object val = firstRow.get(column.toString());
                // Null column values become empty strings, which sanitizeMap later shows as the NA
                // message.
                String value = String.valueOf(val != null ? val : "");
                // A column name that appears in more than one table is overwritten by the later
                // table but keeps its first position, because LinkedHashMap keeps the insertion
                // order for an existing key.
                map.put(String.valueOf(column), value);
            }
        }
        if (CollectionUtils.isEmpty(renderOrder)) {
            return map;
        }
        // move the listed columns to the end, in render order
        for (String colName : renderOrder) {
            // Remove-then-put moves the entry to the end: with {A, B, C} and renderOrder [A], the
            // map becomes {B, C, A}.
            String value = map.get(colName);
            map.remove(colName);
            map.put(colName, value);
        }
        return map;
    }

    private static LinkedHashMap<String, Map<String, String>> sanitizeMap(IAuditSummaryDBMeta auditSummaryDbMeta,
        Map<String, String> summaryMap) throws Exception {
        Set<String> viewColumnsNames = auditSummaryDbMeta.getColNameVsI18NameMap().keySet();
        // retainAll on the key set removes the columns that are not in the view directly from the
        // caller's map.
        summaryMap.keySet().retainAll(viewColumnsNames);

        LinkedHashMap<String, Map<String,String>> map=new LinkedHashMap<>();
        // The output follows the key order of getColNameVsI18NameMap, not the order of summaryMap.
        for(String key:viewColumnsNames){
            Map<String, String> valMap=new HashMap<>();
            String i18nKey=auditSummaryDbMeta.getColNameVsI18NameMap().get(key);
            // An empty i18n name leaves the entry without an "i18nKey", so it has a value but no
            // label.
            if(!i18nKey.isEmpty())
            {
                valMap.put("i18nKey",I18NUserUtil.getMsg(i18nKey));
            }
            valMap.put("value", !summaryMap.get(key).isEmpty()?summaryMap.get(key):I18NUtil.getMsg("java.AddAccountAction.NA"));
            map.put(key, valMap);
        }
        return map;
    }

    public static void populateDocWithAuditSummary(Document document, HttpServletRequest request,
        IAuditSummaryDBMeta auditSummaryDbMeta) throws Exception {
        PMPPDFTheme pmppdfTheme = new PMPPDFTheme();
        pmppdfTheme.addSummaryPage(document, auditSummaryDbMeta.getSummaryTitleI18N());
        // The summary page is followed by a new page so the table starts on its own page.
        document.newPage();

        PdfPTable table = ReportUtil.getPdfTable(3, 100, 0.0f, 0.2f, 0.5f, PMPPDFTheme.border);

        // These are relative widths. Out of 80 units, the label column gets 25%, the colon 12.5%
        // and the value 62.5%.
        int[] columnWidths = {20,10,50};
        table.setWidths(columnWidths);

        Long auditId = getAuditIdFromRequest(request);
        // Copies the cached map so that removing the id columns does not change the shared cache
        // entry.
        LinkedHashMap<String, Map<String, String>> auditSummary = new LinkedHashMap<>(getAuditSummaryMapI18N(auditId, auditSummaryDbMeta));
        auditSummary.remove("AUDITID");
        auditSummary.remove("TASKAUDITID");

        auditSummary.forEach(
            (key, value) -> addRow(table, pmppdfTheme, value.get("i18nKey"), value.get("value")));

        document.add(table);
    }

    // falls back to the id after the first '-' in the TITLE parameter
    public static Long getAuditIdFromRequest(HttpServletRequest request) {
        if (request.getParameter("auditId") != null) {
            return Long.valueOf(request.getParameter("auditId"));
        }
        // For a TITLE of "Report-42-x", the second piece, 42, is parsed; a TITLE without '-' makes
        // index 1 fail.
        String[] titleValues = request.getParameter("TITLE").split("-");
        return Long.valueOf(titleValues[1]);
    }

    /**
     * Lets checked PDF exceptions out of addRow, which is called from a forEach lambda that cannot
     * declare them.
     */
    @SneakyThrows
    private static void addRow(PdfPTable table, PMPPDFTheme pmppdfTheme, String key, String value) {
        // Adds three cells in one call: a centered label, a centered colon and a right-aligned
        // value, which fill one row of the three-column table.
        PdfPCell infoCell = ReportUtil
            .getPdfCell(new Phrase(key, pmppdfTheme.contentMidText), PMPPDFTheme.graphbg, PMPPDFTheme.borderLight,
                0.5f,
                Element.ALIGN_CENTER);
        infoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        infoCell.setPaddingLeft(7);
        infoCell.setPaddingBottom(7);
        table.addCell(infoCell);

        infoCell = ReportUtil.getPdfCell(new Phrase(":", pmppdfTheme.contentMidText), PMPPDFTheme.graphbg,
            PMPPDFTheme.borderLight, 0.5f, Element.ALIGN_CENTER);
        infoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(infoCell);

        infoCell = ReportUtil
            .getPdfCell(new Phrase(value, pmppdfTheme.contentMidText), PMPPDFTheme.graphbg, PMPPDFTheme.borderLight,
                0.5f,
                Element.ALIGN_RIGHT);
        infoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(infoCell);
    }

    public static String formatDate(Timestamp date, IAuditSummaryDBMeta auditSummaryDbMeta) throws Exception {
        String dateformatNo = getAuditPurgeDateFormat(auditSummaryDbMeta, false);
        // The stored setting is a 1-based index into AUDIT_DATE_FORMAT, so "1" picks element 0; a
        // non-numeric value throws NumberFormatException.
        String date_format = AuditConstants.AUDIT_DATE_FORMAT[(int) (Long.parseLong(dateformatNo) - 1)];
        SimpleDateFormat formatter = new SimpleDateFormat(date_format);
        return formatter.format(date);
    }

    public static String getAuditPurgeDateFormat(IAuditSummaryDBMeta auditSummaryDbMeta, boolean isPurgeSetting)
        throws Exception {
        // The key is the meta's prefix followed by PURGE or DATEFORMAT, depending on
        // isPurgeSetting.
        String audit = auditSummaryDbMeta.getPurgePrefix() + (isPurgeSetting ? "PURGE" : "DATEFORMAT");
        if (MSPUtil.isMSPEnabled) {
            long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            // Org 1 uses the unsuffixed key; any other org id gets its own, such as
            // "...DATEFORMAT_7" for org 7.
            if (orgId != 1) {
                audit = audit + "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        // The criteria-less getValue reads CONFVALUE from the fetched rows, all of which match the
        // configuration key.
        return (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
    }
    
    private static LinkedHashMap<String, String> getRecordedSessionMapFromDataObject(DataObject dataObject,
    	    List<String> tableNames, List<String> renderOrder) throws DataAccessException {
    	    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    	    // Used only to name the base recorded-session table, whose LENGTH column decides the
    	    // status.
    	    RecordedSessionAuditSummaryDBMeta recordedSessionBMeta = new RecordedSessionAuditSummaryDBMeta();
            for (String tableName : tableNames) {
                Row firstRow = dataObject.getFirstRow(tableName);
                for (Object column : firstRow.getColumns()) {
                    Object val = firstRow.get(column.toString());
                    String value = String.valueOf(val != null ? val : "");
                    // the LENGTH column is shown as the recording status
                    if(column.equals("LENGTH")) {
                        Row sessionRow = dataObject.getFirstRow(recordedSessionBMeta.getBaseRecordedSessionTable());
                        // The cast needs a Long stored in the row; a zero or negative length gives
                        // the failure message.
                        long length = (long) sessionRow.get("LENGTH");
                        try {
                        	if(length > 0) {
                        		value = I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success");
                        	}else {
                        		value = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
                        	}
                        }catch(Exception exp) {
                        	// If the message lookup throws, value keeps the raw column string.
                        	log.log(Level.INFO, "Exception occurred while capturing recorded session status");
                        }
                    }
                    map.put(String.valueOf(column), value);
                }
            }
    	    // The rest of the method follows the same steps as getMapFromDataObject: with no
    	    // render order the map keeps query order, and otherwise the listed columns move to the
    	    // end in that order.
    	    if (CollectionUtils.isEmpty(renderOrder)) {
    	        return map;
    	    }
    	    for (String colName : renderOrder) {
    	        String value = map.get(colName);
    	        map.remove(colName);
    	        map.put(colName, value);
    	    }
    	    return map;
    	}
}
