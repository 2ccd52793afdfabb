/*
 * Supplies the values for a resource group's audit view and rewrites its SQL. getVariableValue
 * resolves the placeholders, such as the group's account ids, the audit and recorded-session table
 * names, the key string and the language id, and passes all others to the parent. getSQLString
 * takes the SQL the parent builds and strips table qualifiers from the audit and recorded-session
 * columns in the final WHERE clause, using the quoting style of the active database.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberFilterSqlViewController;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResGrpAuditFilterController extends PMPEmberFilterSqlViewController{
	
	/**
	 * Used only to log a failure to load the key.
	 */
	private static Logger log=Logger.getLogger(ResGrpAuditFilterController.class.getName());
	
	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		HttpServletRequest request=viewCtx.getRequest();
		String userName = PasstrixliteUtil.getUserName(request);
		Long resGrpId = Long.parseLong(request.getParameter("RESGRPID"));
		Long userId=PMPUtils.getGroupOwnerID(resGrpId);
		// ACCID becomes a comma-separated list of the owner's account ids in the group, for
		// example ids 5, 9 and 12 give "5,9,12". An empty list gives "0", and so does any
		// exception, after its stack trace is printed.
		if(variableName != null && variableName.equals("ACCID")){
			String accId = null;
			try {
				ArrayList accIdList = PMPNotificationUtils.getResGrpAccountId(resGrpId,userId);
				int accIdSize = accIdList.size();
				if(accIdSize != 0){
					int i = 0;
					for(i = 0;i < accIdSize; i++){
						Long accountId =(Long) accIdList.get(i);
						if(accId == null){
							accId = accountId.toString();
						}
						else{
							accId = accId + "," + accountId.toString();
						}
					}
				}else{
					accId = "0";
				}
				return accId;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return "0";
		}		
		if(variableName != null && variableName.equals("AUDITTABLENAME")){
			String auditTableName =  MSPUtil.getAuditTableName();
			return auditTableName;
		}
                if(variableName != null && variableName.equals("KEY")){
                    try{
                       // KEY is the database data key converted to a string by the encryption
                       // manager. On any failure the warning is logged and an empty string is
                       // returned.
                       return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
                    }
                    catch(Exception exception)
                    {
                        log.log(Level.WARNING, exception.getMessage(), exception);
                    }
                    return "";
		}
		
		// SCRITERIA is passed to the parent explicitly, which gives the same result as the final
		// fallback.
		if(variableName != null && variableName.equals("SCRITERIA")){
			String value = super.getVariableValue(viewCtx, variableName);
			return value;
		}
		
		if(variableName != null && variableName.equals("RECSESSIONTABLENAME")){
			String auditTableName =  MSPUtil.getRecordedSessionTableName();
			return auditTableName;
		}
		
		if(variableName != null && variableName.equals("LANGUAGEID")){
			String langId =  I18NUtil.getLanguageId(userName);
			return langId;
		}
		return super.getVariableValue(viewCtx, variableName);
	}
	
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception{
		// The parent SQL is split on the literal, case-sensitive text WHERE. Only the part after
		// the last WHERE is treated as the filter and rewritten.
		String sqlString = super.getSQLString(viewCtx);
		String[] splitQuery = sqlString.split("WHERE");
		String filterCriteria = splitQuery[splitQuery.length-1];
		// Each branch matches the qualified names as the database quotes them: double quotes for
		// MSSQL, none for PostgreSQL and backticks otherwise. For example,
		// `Ptrx_UserAudit`.`LOGINNAME` becomes LOGINNAME. FILTEROPERATIONTYPE is mapped to the
		// real OPERATIONTYPE column.
		if(PersistenceHandler.isMSSQL){
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"RESOURCENAME\"", "RESOURCENAME");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"LOGINNAME\"", "LOGINNAME");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"OPERATIONTYPE\"", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"OPERATEDBY\"", "OPERATEDBY");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"IPADDRESS\"", "IPADDRESS");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"LASTACCESSEDTIME\"", "LASTACCESSEDTIME");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"REASON\"", "REASON");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_UserAudit\".\"FILTEROPERATIONTYPE\"", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_RecordedSessionInfo\".\"LENGTH\"", "LENGTH");
			filterCriteria = filterCriteria.replaceAll("\"Ptrx_RecordedSessionInfo\".\"TYPE\"", "TYPE");
		}
		else if(PersistenceHandler.isPGSQL){
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.RESOURCENAME", "RESOURCENAME");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.LOGINNAME", "LOGINNAME");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.OPERATIONTYPE", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.OPERATEDBY", "OPERATEDBY");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.IPADDRESS", "IPADDRESS");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.LASTACCESSEDTIME", "LASTACCESSEDTIME");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.REASON", "REASON");
			filterCriteria = filterCriteria.replaceAll("Ptrx_UserAudit.FILTEROPERATIONTYPE", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("Ptrx_RecordedSessionInfo.LENGTH", "LENGTH");
			filterCriteria = filterCriteria.replaceAll("Ptrx_RecordedSessionInfo.TYPE", "TYPE");
		}
		else{
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`RESOURCENAME`", "RESOURCENAME");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`LOGINNAME`", "LOGINNAME");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`OPERATIONTYPE`", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`OPERATEDBY`", "OPERATEDBY");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`IPADDRESS`", "IPADDRESS");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`LASTACCESSEDTIME`", "LASTACCESSEDTIME");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`REASON`", "REASON");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_UserAudit`.`FILTEROPERATIONTYPE`", "OPERATIONTYPE");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_RecordedSessionInfo`.`LENGTH`", "LENGTH");
			filterCriteria = filterCriteria.replaceAll("`Ptrx_RecordedSessionInfo`.`TYPE`", "TYPE");
		}
		// The pieces are joined again with " WHERE ", which adds spaces around the keyword. For
		// example, "SELECT x WHERE a=1" splits into "SELECT x " and " a=1" and rejoins as "SELECT
		// x  WHERE  a=1", which is the same query. SQL without WHERE comes back as the single
		// rewritten piece.
		sqlString = "";
		splitQuery[splitQuery.length-1] = filterCriteria;
		int i = 0;
		for(String segment : splitQuery){
			if(i == 0){
				sqlString = sqlString + segment;
			}
			else{
				sqlString = sqlString + " WHERE " + segment;
			}
			i++;
		}
		return sqlString;
	}
	
}
