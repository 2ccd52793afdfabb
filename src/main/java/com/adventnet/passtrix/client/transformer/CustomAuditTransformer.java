/*
 * Rewrites each cell of audit and report tables after the framework's default rendering has run.
 * It works from the column alias. It takes the raw value that the query attached to the row, or
 * the value the default rendering already produced, and turns it into display text or HTML. Where
 * the request is an export (PDF, CSV, XLS or a custom report), it gives plain text instead of
 * HTML. It also sets the cell's CSS class and icon in the same rendered-attribute map that the
 * table reads back.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class CustomAuditTransformer extends DefaultTransformer{
	private static String violSection                             =   null;

	@Override
	public void renderCell(TransformerContext context){
		try{
			ViewContext vc 			= 			context.getViewContext();
			vc.getUniqueId();
			String viewName			= 			vc.getModel().getViewName();
			HttpServletRequest request = 		vc.getRequest();
			PasstrixliteUtil.getUserName(request);
			super.renderCell(context);
			TableTransformerContext tableContext 	= 	(TableTransformerContext)context;
			HashMap columnProperties 			= 	tableContext.getRenderedAttributes();
			context.getRowIndex();
			// The value from the default rendering is kept here so that export paths and empty
			// reasons can fall back to it.
			String org_ColValue 				= 	(String) columnProperties.get("VALUE");
			String columnAlias     				= 	(String)context.getColumnConfigRow().get("COLUMNALIAS");
			// colValue starts as null, and the final put always writes it, so a column that no
			// branch below assigns ends with a null VALUE.
			String colValue  					= 	null;

		if(columnAlias.equals("RESOURCENAME"))
		{
				String resName = "";
				// the value may arrive as a String, a stream or raw bytes
				if(context.getAssociatedPropertyValue("RESOURCENAME") instanceof String){
					resName = (String)context.getAssociatedPropertyValue("RESOURCENAME");
				}else if(context.getAssociatedPropertyValue("RESOURCENAME") instanceof ByteArrayInputStream){
				    // A stream value is read to its end and decoded as UTF-8. Any type that is not
				    // a String or a stream falls to the byte[] cast. A null value or another type
				    // throws there and is caught by the outer catch.
				    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream)context.getAssociatedPropertyValue("RESOURCENAME"));
					resName=new String(bytes,"UTF-8");
				}else{
					byte[] bytes = (byte[])context.getAssociatedPropertyValue("RESOURCENAME");
					resName=new String(bytes,"UTF-8");
				}
				colValue=resName;	
				columnProperties.put("VALUE",colValue);
				columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));	
		}
		
		if(columnAlias.equals("LOGINNAME")){
				String accName = "";
				if(context.getAssociatedPropertyValue("LOGINNAME") instanceof String){
					accName = (String)context.getAssociatedPropertyValue("LOGINNAME");
				}else if(context.getAssociatedPropertyValue("LOGINNAME") instanceof ByteArrayInputStream){
				    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream)context.getAssociatedPropertyValue("LOGINNAME"));
					accName=new String(bytes,"UTF-8");
				}else{
					byte[] bytes = (byte[])context.getAssociatedPropertyValue("LOGINNAME");
					accName=new String(bytes,"UTF-8");
				}
				colValue=accName;				
				columnProperties.put("VALUE",colValue);			
		}
		
		// Matches any alias that contains COLUMN_SCHAR and reads the associated property under
		// that same alias. The value is decoded the same three ways as above.
		if(columnAlias.indexOf("COLUMN_SCHAR") != -1){
				String addField = "";
				if(context.getAssociatedPropertyValue(columnAlias) instanceof String){
					addField = (String)context.getAssociatedPropertyValue(columnAlias);
				}else if(context.getAssociatedPropertyValue(columnAlias) instanceof ByteArrayInputStream){
				    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream)context.getAssociatedPropertyValue(columnAlias));
					addField=new String(bytes,"UTF-8");
				}else{
					byte[] bytes = (byte[])context.getAssociatedPropertyValue(columnAlias);
					addField=new String(bytes,"UTF-8");
				}
				colValue=addField;				
				columnProperties.put("VALUE",colValue);			
		}

		String URI = request.getRequestURI();
		String paramURL = request.getParameter("URI");
		// With no request URI, the request is treated as a PDF export. Every later URI test then
		// takes its export path.
		if(URI == null){
			URI = "AuditReport.pdf";
		}
		
	    if(columnAlias.equals("REASON"))
		{
			String reportType = request.getParameter("REPORTTYPE");
            String reason = (String)context.getAssociatedPropertyValue("REASON");
            String temp = reason;
            // A null, blank or "-" reason keeps the default rendering.
            if(reason == null || reason.trim().equals("") || reason.equals("-"))
            {
            	colValue = org_ColValue;
            }
            else if( (URI != null && (URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls"))) 
            || (paramURL != null && paramURL.equals("pdf")) || (reportType != null && reportType.equals("customreport")) )
            { 
                 colValue = org_ColValue;
            }
            else if(reason.length() > 20)
            {
            	String trimMsg = temp.substring(0,21)+"...";
                reason = reason.replaceAll("\n"," ");
                colValue = "<span class=hand  pam-data-mouseover=\"Tip('"+PasstrixliteUtil.encodeHTMLAttribute(reason)+"',this)\" pam-data-mouseout=\"UnTip(this)\">"+PasstrixliteUtil.encodeHTMLAttribute(trimMsg)+"</span>";                
	 	  	}
            else
            {
                colValue = PasstrixliteUtil.encodeHTMLAttribute(reason);
            }
		}
		
		if(columnAlias.equals("COMPLIANTSTATUS"))
		{
						String compliantStatus = (String)context.getAssociatedPropertyValue("COMPLIANTSTATUS");
						String compliantIcon = (String)context.getAssociatedPropertyValue("COMPLIANTICON");
						String cssClass = "greenTxt";
						// Any status other than the exact string "Compliant" renders as
						// non-compliant in redTxt. A null status throws and is caught below.
						if(compliantStatus.equals("Compliant")){
							colValue = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant"); 
						}
						else{
							colValue = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
							cssClass = "redTxt";
						}
						
						columnProperties.put("CSS", cssClass);
						columnProperties.put("ICON", compliantIcon);
		}
		
		if(columnAlias.equals("EXPIRYSTATUS"))
		{
						String expiryStatus = (String)context.getAssociatedPropertyValue("EXPIRYSTATUS");
						String img = CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif");
						String cssClass = "greenTxt";
						// "Expired" keeps the greenTxt class with the not-applicable image. Every
						// other status shows Valid with redTxt and the applicable image.
						if(expiryStatus.equals("Expired")){
							colValue = I18NUserUtil.getMsg("java.ReportUtil.Expired");
						}else{
							colValue = I18NUserUtil.getMsg("java.ReportUtil.Valid");
							img = "/themes/passtrix/images/applicable.png";
							cssClass = "redTxt";
						}
						columnProperties.put("CSS",cssClass);
						columnProperties.put("ICON",CDNServerUtil.getFilePath(img));
		}
		if(columnAlias.equals("PASSWRDSYNCSTATUS"))
		{
						String statType = (String)context.getAssociatedPropertyValue("PASSWRDSYNCSTATUS");
						Long resId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
						// The integrity status text depends on both the account's sync status and
						// the CONMODE entry that comes from the resource's OS type. A null
						// RESOURCEID or a missing CONMODE entry is passed on as is.
						String resType = PersistenceHandler.getOSType(resId);
						Hashtable hash = PMPNotificationUtils.getPassIntegrityDetailForRes(resId, resType);
						String val = ResourceUtils.getAccountIntegrityStatusforReport(statType, (String)hash.get("CONMODE"));
						colValue = val ;
		}
		
		if(columnAlias.equals("OWNER"))
		{
					String owner = (String)context.getAssociatedPropertyValue("OWNER");
					Long resourceId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
					colValue = owner;
					// Only views whose name contains "Xls" replace the joined owner value with a
					// lookup by resource id. ICON is cleared in every case.
					if(viewName.indexOf("Xls") != -1)
					{
						colValue = PMPUtils.getResourceOwner(resourceId.longValue());
					}
					columnProperties.put("ICON", null);
		}
		
		if(columnAlias.equals("POLICY"))
		{
					String policy = (String)context.getAssociatedPropertyValue("POLICY");
					Long resourceId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
					colValue = policy;
					// As with OWNER, only XLS views fetch the policy by resource id.
					if(viewName.indexOf("Xls") != -1)
					{
						colValue = PMPUtils.getResourcePolicy(resourceId);
					}
					columnProperties.put("ICON", null);
		}


		if(columnAlias.equals("RESNAME"))
		{
				String resName = "";
				if(context.getAssociatedPropertyValue("RESNAME") instanceof String){
					resName = (String)context.getAssociatedPropertyValue("RESNAME");
				}else if(context.getAssociatedPropertyValue("RESNAME") instanceof ByteArrayInputStream){
				    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream)context.getAssociatedPropertyValue("RESNAME"));
					resName=new String(bytes,"UTF-8");
				}else{
					byte[] bytes = (byte[])context.getAssociatedPropertyValue("RESNAME");
					resName=new String(bytes,"UTF-8");
				}
				colValue=resName;				
				columnProperties.put("VALUE",colValue);			
				columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));
								
		}
		
		if(columnAlias.equals("USERNAME"))
		{
						String reportType = request.getParameter("REPORTTYPE");
						String fullName = (String)context.getAssociatedPropertyValue("USERNAME");
						String loginName = (String)context.getAssociatedPropertyValue("LOGINNAME");

						// Exports and custom reports get plain text such as "full - login". Screen
						// views get encoded HTML with the login name in a title tooltip.
						if( (URI != null && (URI.endsWith("xls") || URI.endsWith("pdf"))) || (reportType != null && reportType.equals("customreport")) )
						{ 
							// A login of "N/A" or "Not Applicable" means there is no separate
							// login name. Exports show the localized Not Applicable text, and
							// screens show only the encoded full name.
							if(loginName.equals("N/A") || loginName.equals("Not Applicable")){
								colValue = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
							}else {
								colValue = fullName+" - "+loginName;
							}
						}
						else 
						{
							if(loginName.equals("N/A") || loginName.equals("Not Applicable")){
								colValue = PasstrixliteUtil.encodeHTMLAttribute(fullName);
							}
							else {
								colValue = "<span class=hand  title='"+I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+PasstrixliteUtil.encodeHTMLAttribute(loginName)+"'>"+PasstrixliteUtil.encodeHTMLAttribute(fullName)+"</span>";
							}
						}
		}
			
		if(columnAlias.indexOf("RCOLUMN_FILE") > -1)
		{			
						
						// The alias is rewritten before it is used as COLNAME, so "RCOLUMN_FILE1"
						// is sent as "UDF_FILE1". This reassignment also changes the alias seen by
						// the checks that follow.
						columnAlias = columnAlias.replaceAll("RCOLUMN", "UDF"); 
						Long resourceId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
						// With no rendered file name, colValue stays null and the cell ends up
						// empty.
						if(org_ColValue != null)
						{
							// XLS views and PDF exports get the bare file name. Other views get a
							// download link whose file name and column name are URL-encoded and
							// whose visible text is HTML-encoded.
							if(viewName.indexOf("Xls") != -1 || (URI != null  && URI.endsWith("pdf")) )
							{
								colValue = org_ColValue;
							}
							else
							{
								colValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?RESOURCEID="+ resourceId +"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue) +"&COLNAME="+ PasstrixliteUtil.encodeURL(columnAlias) +"&RequestType=UDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>"; 
							}
						}
		}
			
		if(columnAlias.indexOf("ACOLUMN_FILE") > -1)
		{			
				Long accountId = (Long)context.getAssociatedPropertyValue("ACCOUNTID");
						
						// Same scheme as the resource file columns, but the link is keyed by
						// ACCOUNTID with request type AUDF_FILE, so "ACOLUMN_FILE2" becomes
						// COLNAME "UDF_FILE2".
						columnAlias = columnAlias.replaceAll("ACOLUMN", "UDF"); 
						if(org_ColValue != null)
						{
							if(viewName.indexOf("Xls") != -1 || (URI != null && URI.endsWith("pdf")) )
							{
								colValue = org_ColValue;
							}
							else
							{
								colValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?ACCOUNTID="+ accountId +"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue) +"&COLNAME="+ PasstrixliteUtil.encodeURL(columnAlias) +"&RequestType=AUDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>"; 
							}
						}
		}
		
		// This is a substring match, so any alias containing CLIENTTYPE reads the integer
		// CLIENTTYPE property and maps it to a client-type label.
		if(columnAlias.indexOf("CLIENTTYPE") > -1)
		{
			Integer clientType = (Integer)context.getAssociatedPropertyValue("CLIENTTYPE");
                	colValue = PMPAPIUtil.getClientType(clientType);
		}
			
		// This single write covers every branch. Branches that already put VALUE are overwritten
		// with the same colValue.
		columnProperties.put("VALUE",colValue);		

			}catch(Exception ex){
				// Any failure in a branch is only printed. Attributes set before the failure stay
				// in the map, and the final VALUE write is skipped.
				ex.printStackTrace();
			}
		}
}
