/*
 * Decides whether the Connect column appears in the password group account views and fills in the
 * SAP user type cell in SAP views. canRenderColumn first defers to the default transformer, then
 * hides Connect for certificate resources and, for Windows-synced resources, asks PMPUtils whether
 * a local account session is allowed. renderCell renders the cell normally and then, only for SAP
 * views on SAP-synced resources, replaces its VALUE with the user type from SAPDBUtils.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ROPersistenceHandler;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccountDetailsTransformer extends DefaultTransformer{

    private static Logger log = Logger.getLogger(AccountDetailsTransformer.class.getName());

	@Override
	public boolean canRenderColumn(TransformerContext tableContext) throws Exception
	{
		boolean s = super.canRenderColumn(tableContext);		
		// A column the default transformer already refuses is never re-enabled by the checks
		// below.
		if(!s){return s;}
		
		String viewName = tableContext.getViewContext().getUniqueId();
		String columnAlias = tableContext.getPropertyName();
		
		if((viewName.equals("PasswordGroupView") || viewName.equals("PasswordGroupViewKey") 
				|| viewName.startsWith("PasswordGroupView_") || viewName.startsWith("PasswordGroupViewKey_")) && columnAlias.equals("Connect"))
		{
			HttpServletRequest request = tableContext.getViewContext().getRequest();
			// A missing or non-numeric RESOURCEID parameter makes new Long throw
			// NumberFormatException, which propagates out of this method.
			Long resourceId = new Long(request.getParameter("RESOURCEID"));			
			
			// Certificate resources never get a Connect column, whatever their sync type.
			if(ROPersistenceHandler.isCertificateType(resourceId)){
				return false;
			}
			
			String syncType = PersistenceHandler.getSyncType(resourceId);
			// Only Windows-synced resources are further restricted; any other sync type keeps the
			// default result.
			if("windows".equals(syncType)){
				Long userID = PersistenceHandler.getUserId(request);
				return PMPUtils.allowWinLocalAccSession(userID,resourceId);
			}			
		}
		
		return s;
	}
	
	@Override
	public void renderCell(TransformerContext context) 
	{
		try{
			super.renderCell(context);
			String columnAlias = (String)context.getColumnConfigRow().get("COLUMNALIAS");
			ViewContext viewContext     = context.getViewContext();
            String viewName     = viewContext.getModel().getViewName();
            HashMap <String,Object >columnProperties = context.getRenderedAttributes();	
            // Other views keep the default rendering unchanged.
            if(viewName.startsWith("PasswordGroupViewSAP")){
                switch(columnAlias){
                    case "SAP_User_Type":
                        // The resource id comes from the row's PTRX_RID value, not from the
                        // request as in canRenderColumn.
                        Long resourceId = (Long) context.getAssociatedPropertyValue("PTRX_RID");
                        String syncType = PersistenceHandler.getSyncType(resourceId);
                        // Resources whose sync type is not "sap" (case-insensitive) keep the
                        // default value.
                        if("sap".equalsIgnoreCase(syncType))
                        {
                        Long topicID = (Long) context.getAssociatedPropertyValue("PTRX_AID");
                        columnProperties.put("VALUE", SAPDBUtils.getSapUserType(topicID, true));
                        }
                        break;
                    default:
                        break;
                }
            }
			
		}
		catch(Exception exec){
            // Failures are logged and the cell keeps whatever the default rendering had already
            // set.
            log.log(Level.SEVERE, exec.getMessage(), exec);
		}
	}
}
