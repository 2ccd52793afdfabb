/*
 * Renders listener-detail cells. After the default rendering it may replace a cell's text with an
 * approval message, based on the listener's owner, its approver and the viewing user from
 * PersistenceHandler.getUserId. It then maps the mode and execution-order codes to localized
 * labels and formats the last-updated timestamp. Exceptions are printed and not rethrown.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ListenerTransformer extends DefaultTransformer{
	
	@Override
	public void renderCell(TransformerContext context) {
		 try{
			ViewContext vc = context.getViewContext();
		    HttpServletRequest request = vc.getRequest();
		    Long userId = PersistenceHandler.getUserId(request);
			super.renderCell(context);
			TableTransformerContext tableContext = (TableTransformerContext)context;
			HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();
			
			Boolean isApproved=(Boolean)context.getAssociatedPropertyValue("ListenerDetails.ISAPPROVED");
			Long owner = (Long)context.getAssociatedPropertyValue("ListenerDetails.OWNER");
			Long authUser =(Long)context.getAssociatedPropertyValue("ListenerDetails.APPROVEDBY");
			String colValue = (String)columnProperties.get("VALUE");
			Long listenerExecutionMode=(Long)context.getAssociatedPropertyValue("ListenerDetails.LISTENERMODE");
			Long listenerExecutionOrder=(Long)context.getAssociatedPropertyValue("ListenerDetails.LISTENEREXECUTIONORDER");
			String columalias = context.getPropertyName();
			// When the owner is also the approver, other users see "not yet approved" while the
			// listener is unapproved. The owner sees "not authorized" whatever the approval state,
			// e.g. owner 5, approver 5 and viewer 5 give the not-authorized text.
			if(owner != null && authUser != null && userId != null && owner.longValue() == authUser.longValue() ) {	
				if(userId.longValue() != owner.longValue() && isApproved == false) {
				colValue = I18NUserUtil.getMsg("java.ListenerTransformer.Not_yet_approved");
			}
				else if(userId.longValue() == owner.longValue()) {
					colValue = I18NUserUtil.getMsg("java.ListenerTransformer.You_are_not_authorized_to");
				}
			}
			// When the owner and approver differ and the listener is unapproved, the approver sees
			// "not yet approved" and everyone else, the owner included, sees "not authorized".
			// Once approved, the default text stays, e.g. owner 5, approver 7 and viewer 7 while
			// unapproved give "not yet approved".
			if(owner != null && authUser != null && userId != null && owner.longValue() != authUser.longValue() ) {
				if(userId.longValue() == authUser.longValue() && isApproved == false) {
						colValue = I18NUserUtil.getMsg("java.ListenerTransformer.Not_yet_approved");
					}
				else if((userId.longValue() != authUser.longValue() && isApproved == false)) {
					colValue = I18NUserUtil.getMsg("java.ListenerTransformer.You_are_not_authorized_to");			
				}
				
			}
			// Written for every column, so an approval message replaces the text of every cell in
			// the row; the switch below may then overwrite VALUE for its three columns.
			columnProperties.put("VALUE", colValue);
			switch(columalias) {
			// Codes 1 to 6 map to localized mode labels, and any other code keeps colValue as it
			// was set above.
			case"ListenerDetails.LISTENERMODE":
				if(listenerExecutionMode == 1)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Agentless");
				}
				else if(listenerExecutionMode == 2)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Agent");
				}
				else if(listenerExecutionMode == 3)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_Combined_Agent_and_AgentLess");
				}
				else if(listenerExecutionMode == 4)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AG");
				}
				else if(listenerExecutionMode == 5)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AgentLess_And_AG");
				}
				else if(listenerExecutionMode == 6)
				{
					colValue = I18NUserUtil.getMsg("jsp.AddListenerDetails.Listener_Mode_AgentLess_And_AG_And_Agent");
				}
				columnProperties.put("VALUE", colValue);
			      break;
			case "ListenerDetails.LISTENEREXECUTIONORDER":
				// Code 1 means pre-reset and code 2 means post-reset; other codes keep the earlier
				// text.
				if(listenerExecutionOrder == 1)
				{
					colValue = I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Order_Pre_Reset");
				}
				else if(listenerExecutionOrder == 2)
				{
					colValue = I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Order_Post_Reset");
				}
				columnProperties.put("VALUE", colValue);
				break;
			case "ListenerDetails.LAST_UPDATED_TIME":
				
				Timestamp date = (Timestamp)context.getAssociatedPropertyValue("ListenerDetails.LAST_UPDATED_TIME");
				if(date != null && !date.toString().isEmpty())
				{
					// Formats with the fourth entry of AuditConstants.AUDIT_DATE_FORMAT, using a
					// new SimpleDateFormat for each cell. A null timestamp renders as "-".
					String date_format=AuditConstants.AUDIT_DATE_FORMAT[3];
					SimpleDateFormat formatter=new SimpleDateFormat(date_format);
					colValue = formatter.format(date);
				}
				else
				{
					colValue ="-";
				}
				columnProperties.put("VALUE", colValue);
				break;
			}
			
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 } 
	   }
}
