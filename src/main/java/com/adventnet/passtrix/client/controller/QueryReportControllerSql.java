/*
 * Post-processes the SQL string of a query report view before it runs. On MSSQL, a query starting
 * with select * from, in any letter case, is first rewritten with explicit select columns.
 * QueryReportUtils then applies its expression replacement and criteria to the result.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryReportControllerSql extends PMPEmberSqlViewController {
    
    private static final Logger LOGGER = Logger.getLogger(QueryReportControllerSql.class.getName());
    
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sqlString = super.getSQLString(viewCtx);
        if(PersistenceHandler.isMSSQL && sqlString.toLowerCase().startsWith("select * from")) { // No I18N
        	String sqlString1 = CustomReportUtils.replaceWithSelectColumns(sqlString);
        	// A null rewrite keeps the original string.
        	if (sqlString1!=null) {
        		sqlString = sqlString1;
			}
        }
        sqlString = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(sqlString);
        // A null or blank result is only logged; it is still returned to the caller.
        if(sqlString==null || sqlString.trim().isEmpty()) {
            LOGGER.log(Level.INFO, "Error in while parsing query "); 
        }
        return sqlString;
        
    }
}
