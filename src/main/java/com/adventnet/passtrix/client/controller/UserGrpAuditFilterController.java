/*
 * Supplies template variables and rewrites the generated SQL for a user-group audit view.
 * getVariableValue resolves USERNAMELIST (members of the group given by USERGRPID), KEY (the
 * database data key converted to a string) and AUDITTABLENAME, and defers other names to the
 * superclass. getSQLString takes the superclass query and, in the text after its last WHERE,
 * replaces table-qualified Ptrx_UserAudit column references with bare column names written in the
 * active database's quoting style. FILTEROPERATIONTYPE maps to OPERATIONTYPE, and the earlier
 * parts of the query are left as they were.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberFilterSqlViewController;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserGrpAuditFilterController extends PMPEmberFilterSqlViewController
{
    private static Logger log = Logger.getLogger(UserGrpAuditFilterController.class.getName());

    @Override
    public String getVariableValue( ViewContext viewCtx, String variableName )
    {
        HttpServletRequest request = viewCtx.getRequest();
        // Parsed before the variable name is checked, so a missing or non-numeric USERGRPID throws
        // NumberFormatException for every variable, including those passed to the superclass.
        Long userGrpId = Long.parseLong(request.getParameter("USERGRPID"));
        if(variableName != null && variableName.equals("USERNAMELIST")){
            // The localized "not available" text is returned if looking up the group's users
            // throws.
            String userNameList = MailTemplateConstants.getI18NMsg("java.AddAccountAction.NA");
            try
            {
                userNameList = AuditUtils.getUserListFromGroup(userGrpId);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return userNameList;
        }
        else if(variableName != null && variableName.equals("KEY")){
            try
            {
                // If the key cannot be obtained or converted, a warning is logged and an empty
                // string is returned.
                return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
            }
            catch (Exception exception)
            {
                log.log(Level.WARNING,exception.getMessage() ,exception);
                return "";
            }
        }
        else if(variableName != null && variableName.equals("AUDITTABLENAME")){
            String auditTableName = MSPUtil.getAuditTableName();
            return auditTableName ;
        }
        return super.getVariableValue(viewCtx, variableName);
    }   
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception
    {
        String sqlString = super.getSQLString(viewCtx);
        // If there are multiple "WHERE" clauses then we should use the last one which is filter criteria
        String split[] = sqlString.split("WHERE");
        String lastIndex = split[split.length - 1];
        if(PersistenceHandler.isMSSQL){
            // SQL Server form with double-quoted identifiers; FILTEROPERATIONTYPE is also
            // rewritten to OPERATIONTYPE.
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"RESOURCENAME\"", "RESOURCENAME");
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"OPERATIONTYPE\"", "OPERATIONTYPE");
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"OPERATEDBY\"", "OPERATEDBY");
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"IPADDRESS\"", "IPADDRESS");
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"LASTACCESSEDTIME\"", "LASTACCESSEDTIME");
            lastIndex = lastIndex.replaceAll("\"Ptrx_UserAudit\".\"FILTEROPERATIONTYPE\"","OPERATIONTYPE");
        }else if(PersistenceHandler.isPGSQL){
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.RESOURCENAME", "RESOURCENAME");
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.OPERATIONTYPE", "OPERATIONTYPE");
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.OPERATEDBY", "OPERATEDBY");
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.IPADDRESS", "IPADDRESS");
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.LASTACCESSEDTIME", "LASTACCESSEDTIME");
            lastIndex = lastIndex.replaceAll("Ptrx_UserAudit.FILTEROPERATIONTYPE","OPERATIONTYPE");
        }else{
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`RESOURCENAME`", "RESOURCENAME");
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`OPERATIONTYPE`", "OPERATIONTYPE");
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`OPERATEDBY`", "OPERATEDBY");
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`IPADDRESS`", "IPADDRESS");
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`LASTACCESSEDTIME`", "LASTACCESSEDTIME");
            lastIndex = lastIndex.replaceAll("`Ptrx_UserAudit`.`FILTEROPERATIONTYPE`","OPERATIONTYPE");
        }
        sqlString = "";
        split[split.length - 1] = lastIndex;
        // Rejoins the pieces with " WHERE " between them, so the first piece is kept as is and
        // each later piece follows a space-padded keyword.
        int index = 0;                                
        for(String str : split){
            if(index == 0){
                sqlString += str;
            }else{
                sqlString += " WHERE "+str;
            }
            index++;
        }
        return sqlString;
    }
}
