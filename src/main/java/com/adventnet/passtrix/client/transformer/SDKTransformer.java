/*
 * Formats cells of SDK client views, chosen by the view's unique id and the column's property
 * name. It handles audit operations with trimming and hover text, policy host-name and status
 * labels, and client timestamps as readable dates. canRenderColumn hides the client-name column of
 * the audit view when the request names one client coming from the client list. Exceptions in
 * renderCell propagate to the caller, except those raised while formatting dates.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class SDKTransformer extends DefaultTransformer{

	@Override
	public void renderCell(TransformerContext context) throws Exception {
		HashMap<String,Object> columnProperties = context.getRenderedAttributes();
		String viewName = (String) context.getViewContext().getUniqueId();
		String columnAlias = (String) context.getPropertyName();
		
		boolean isEmberView = WebViewAPI.isEmberComponent(context.getViewContext());
		
		// Column attributes are fetched before the base renderer runs, and the map is then filled
		// in afterwards.
		super.renderCell(context);
		if("SdkClientAudit".equals(viewName)){
			if("OPERATION".equals(columnAlias)){
				String orgColVal = (String) context.getAssociatedPropertyValue("OPERATION");
				// Outside Ember views, text longer than 20 characters is cut to its first 21
				// characters plus "...". A 25-character operation becomes 24 characters, while one
				// of 20 characters stays whole. Ember views always get the full text. A null
				// operation throws here.
				if(!isEmberView && orgColVal.length()>20){
						String trimMsg=orgColVal.substring(0, 21)+"...";
						columnProperties.put("TRIMMED_VALUE" , trimMsg);
				}else{
						columnProperties.put("TRIMMED_VALUE" , orgColVal);
				}
				String hoverMsg = orgColVal;
				columnProperties.put("VALUE",orgColVal);
				// VALUE and ACTUAL_VALUE keep the full text, so the hover shows the whole
				// operation even when the trimmed value is shortened.
				columnProperties.put("ACTUAL_VALUE",hoverMsg);
				columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
			}else if("OPERATEDBY".equals(columnAlias)){
				String loginName = (String) context.getAssociatedPropertyValue("LOGINNAME");
				String orgColVal = (String) context.getAssociatedPropertyValue("OPERATEDBY");
				 columnProperties.put("TRIMMED_VALUE" , orgColVal);
				// The hover text is the localized login-name label followed by LOGINNAME, while
				// the cell itself shows OPERATEDBY.
				String hoverMsg = I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+loginName;
				columnProperties.put("VALUE",orgColVal);
				columnProperties.put("ACTUAL_VALUE",hoverMsg);
				columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
			}
		}else if("ClientPolicies".equals(viewName)){
			if("DNSNAME".equals(columnAlias)){
				Boolean isCheckHostName = (Boolean) context.getAssociatedPropertyValue("ISHOSTCHECKENABLED");
				String hostName = "N/A";
				// The host name is shown only when host checking is enabled; otherwise it is
				// "N/A". A null flag throws on unboxing.
				if(isCheckHostName){
					hostName = (String) context.getAssociatedPropertyValue("DNSNAME");
				}
				columnProperties.put("VALUE",hostName);
			}
			if("STATUS".equals(columnAlias)){
				Boolean enabledByAdmin = (Boolean) context.getAssociatedPropertyValue("ENABLEDBYADMIN");
				Boolean enabledByUser = (Boolean) context.getAssociatedPropertyValue("ENABLEDBYUSER");
				// The status is Enabled only when both the admin and user flags are true; any
				// false shows Disabled in red. A null flag throws on unboxing.
				if(enabledByAdmin && enabledByUser){
					columnProperties.put("VALUE",I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));	
					columnProperties.put("CSS", "greenTxt");
				}else{
					columnProperties.put("VALUE",I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));	
					columnProperties.put("CSS", "redTxt");
				}
			}
			
		}else if("sdkClients".equals(viewName) || "ViewAssociatedSdkClients".equals(viewName)){
			if("Ptrx_SdkClient.LASTACCESSEDTIME".equals(columnAlias)){
				Long orgColVal = (Long) context.getAssociatedPropertyValue("Ptrx_SdkClient.LASTACCESSEDTIME");
				// The timestamp is treated as epoch milliseconds and formatted in the JVM's
				// default locale and time zone, e.g. "Mar 5, 2020 03:07 PM" in style.
				DateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
				String result = "N/A";
				try {
					// Zero or negative values stay "N/A". A null value throws on unboxing, and the
					// catch also turns that into "N/A".
					if(orgColVal > 0){
						result = df.format(orgColVal);
					}
				} catch (Exception e) {
					result = "N/A";
				}
				 columnProperties.put("VALUE", result);
			}
			if("Ptrx_SdkClient.CREATEDTIME".equals(columnAlias)){
				Long orgColVal = (Long) context.getAssociatedPropertyValue("Ptrx_SdkClient.CREATEDTIME");
				DateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
				
				String result = "N/A";
				try {
					if(orgColVal > 0){
						result = df.format(orgColVal);
					}
				} catch (Exception e) {
					result = "N/A";
				}
				 columnProperties.put("VALUE", result);
			}
		}
	}
	
	@Override
	public boolean canRenderColumn(TransformerContext tableContext)
            throws Exception {
		// A column the base renderer refuses is never shown, whatever the checks below say.
		boolean canRenderColumn = super.canRenderColumn(tableContext);
    	if(!canRenderColumn){
    		return false;
    	}
    	String viewName = (String) tableContext.getViewContext().getUniqueId();
    	String columnAlias = (String) tableContext.getPropertyName();
    	if("SdkClientAudit".equals(viewName)){
    		if("CLIENTNAME".equals(columnAlias)){
    			HttpServletRequest request = tableContext.getViewContext().getRequest();
    			String clientId = request.getParameter("clientId");
    			String originView = request.getParameter("originView");
    			// The CLIENTNAME column is hidden only when both a clientId is given and
    			// originView is "sdkClients"; any other request keeps it.
    			if(clientId != null && "sdkClients".equals(originView)){
    				return false;
    			}
    		}
    	}
    	return canRenderColumn;
	}
}
