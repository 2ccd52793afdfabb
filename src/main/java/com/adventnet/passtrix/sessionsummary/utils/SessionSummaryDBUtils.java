/*
 * Reads and writes summaries in the PTRX_SESSIONSUMMARY table, keyed by audit id, and writes
 * resource audit entries about actions on a session summary. saveSummarizedFile first calls
 * getSummary to look for an existing row, then updates that row or inserts a new one. Every error
 * here is thrown back to the callers in SessionSummaryUtils.
 */
package com.adventnet.passtrix.sessionsummary.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class SessionSummaryDBUtils {
	
	/**
	 * Returns true whenever no exception is thrown. An existing row is overwritten with the new
	 * text instead of a second row being added.
	 */
	public static Boolean saveSummarizedFile(Long auditId,String summary) throws DataAccessException {
    	DataObject summaryRow = getSummary(auditId);
    	// A result with no PTRX_SESSIONSUMMARY table means no row matched; this is how absence is
    	// detected.
    	if(summaryRow.containsTable("PTRX_SESSIONSUMMARY")) {
    		updateSummary(summaryRow, summary);
    		return true;
        }else {
        	insertSummary(auditId,summary);
        	return true;
        }
    }
	
	public static DataObject getSummary(Long auditId) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("PTRX_SESSIONSUMMARY"));
		selectQuery.addSelectColumn(new Column("PTRX_SESSIONSUMMARY", "SUMMARY_ID"));
    	selectQuery.addSelectColumn(new Column("PTRX_SESSIONSUMMARY", "AUDITID"));
        selectQuery.addSelectColumn(new Column("PTRX_SESSIONSUMMARY", "SUMMARY"));
        selectQuery.setCriteria(new Criteria(new Column("PTRX_SESSIONSUMMARY", "AUDITID"),auditId, QueryConstants.EQUAL));
        return PersistenceHandler.persistence.get(selectQuery);
	}
	
	public static DataObject updateSummary(DataObject summaryRow,String summary) throws DataAccessException {
    	// Only the first matching row is changed.
    	Row row = summaryRow.getFirstRow("PTRX_SESSIONSUMMARY");
    	row.set("SUMMARY", summary);
	    summaryRow.updateRow(row);
        return PersistenceHandler.persistence.update(summaryRow);
	}
	
	public static void insertSummary(Long auditId,String summary)throws DataAccessException{
		InsertQueryImpl insertQuery = new InsertQueryImpl("PTRX_SESSIONSUMMARY", 1);
        Row rawRow = new Row("PTRX_SESSIONSUMMARY");
        rawRow.set("AUDITID", auditId);
        rawRow.set("SUMMARY", summary);
        insertQuery.addRow(rawRow);
        PersistenceHandler.persistence.add(insertQuery);
	}
	
	/**
	 * Finds the session's row in the audit table named by MSPUtil. It then records a resource
	 * audit with that row's resource and login names, the requesting user and the client host. The
	 * reason message is filled with the row's OPERATEDBY value and its last access time.
	 */
	public static void addResourceAudit(HttpServletRequest request, String auditId, String operationType, String reason) throws Exception {

		String auditTableName = MSPUtil.getAuditTableName();
		Criteria criteria = new Criteria(new Column(auditTableName, "AUDITID"), auditId, QueryConstants.EQUAL);
		DataObject dataObj = PersistenceHandler.getObjects(auditTableName, criteria);
		Iterator iterator = dataObj.getRows(auditTableName);
		String loginUserName = PasstrixliteUtil.getUserName(request);
		Row rowOfPtrxUerAudit = null;

		// When several rows match, the last one returned by the iterator is used.
		while (iterator.hasNext()) {
			rowOfPtrxUerAudit = (Row) iterator.next();
		}

		String rName = (String) rowOfPtrxUerAudit.get("RESOURCENAME");
		String accName = (String) rowOfPtrxUerAudit.get("LOGINNAME");
		String ipAddr = ClientUtil.getRemoteHost(request);
		Long time = ((Timestamp) rowOfPtrxUerAudit.get("LASTACCESSEDTIME")).getTime();
		// Formats the time as month abbreviation, day, year, then 12-hour hours and minutes with
		// an AM/PM marker.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
		String userSessionTime = dateFormat.format(time);
		PersistenceHandler.resourceAudit(rName, accName, loginUserName, ipAddr, I18NUserUtil.getMsg(operationType), I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[] { (String) rowOfPtrxUerAudit.get("OPERATEDBY"), userSessionTime }));
	}
}
