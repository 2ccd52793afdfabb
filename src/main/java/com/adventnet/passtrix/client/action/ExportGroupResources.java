/*
 * Streams an Excel export of resources to the response and then records an audit entry. When XLS
 * export is disabled for the user, the method returns without writing anything. The view is taken
 * from XLSVIEWNAME, or is XlsAllResourceExport when that parameter is absent. If concrete group
 * IDs are given, the view changes to XlsGroupResourceExport and the group names are joined to form
 * the audit reason.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.xls.ExportPasswordsAsExcel;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportGroupResources extends Action
{
    public void execute(final ActionContext actionContext,final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
        final String userName = PasstrixliteUtil.getUserName(request);
        final Long userId =PersistenceHandler.getUserId(request);
        boolean isExportToXLSEnabled = PMPOfflineUtils.isExportToXLSEnabled(userId);
        // The method returns without a body or an audit entry.
        if(!isExportToXLSEnabled){
        	return;
        }

        final String ipAddress = ClientUtil.getRemoteHost(request);
        final String[] groupIds=AuthorizationUtil.getParameterValues(request, "GROUPID");
        String groupName=null;
        String xlsViewName=request.getParameter("XLSVIEWNAME");
        String reason = request.getParameter("REASON");
        if(xlsViewName == null){
        	xlsViewName = "XlsAllResourceExport";
        }
        
        // Only the first ID is compared with the special values. If it matches one of them, the
        // whole export keeps the chosen view and no group name is built. Otherwise every ID must
        // parse as a long. For example, IDs {"5","7"} give "name5,name7".
        if(groupIds!=null && !(groupIds[0].equals("all resources") || groupIds[0].equals("all owned resources") || groupIds[0].equals("disabled resources") || groupIds[0].equals("-1000") || groupIds[0].equals("-1001"))){
        	int groupIdsSize = groupIds.length;
        	xlsViewName = "XlsGroupResourceExport";
        	for(int i=0 ; i < groupIdsSize ; i++){
        		if( i == 0 ){
        			groupName = ""+PMPUtils.getGroupName(Long.parseLong(groupIds[i]));
        		}else{
        			groupName = groupName + ","+ PMPUtils.getGroupName(Long.parseLong(groupIds[i]));
        		}
        	}
        }
        
        
        OutputStream out = null;
        // The stream is obtained before reset() clears any buffered content and headers;
        // generateXLS then writes the workbook to it.
        out = response.getOutputStream();
        response.reset();
         
        ExportPasswordsAsExcel exportxls = new ExportPasswordsAsExcel();
        exportxls.generateXLS(xlsViewName, request, response, out,reason);
        
        // The reason is chosen in this order: the user's reason if non-empty, then a message
        // listing the groups, then the "NA" text.
        if(groupName != null && (reason == null || "".equals(reason))){
        	reason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ExportGroupResources.Resource_belonging_to_resource_groups", new String[]{groupName});
        }
        if(reason == null || "".equals(reason)){
        	reason = I18NUtil.getMsg("java.AddAccountAction.NA");
        }    
        // The audit entry is written only after generateXLS returns without throwing.
        PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceExported, reason);       	 
    }
}
