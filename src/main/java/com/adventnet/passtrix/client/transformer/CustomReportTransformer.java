/*
 * Rewrites table cells for custom-report, compliance, expiry and password-integrity views. It
 * first lets the default transformer render the cell, then, depending on the column alias,
 * replaces VALUE and often CSS or ICON in the rendered-attributes map the table draws from. Counts
 * and details come from report, notification and resource utilities, looked up by row properties
 * such as RESOURCEID, ACCOUNTID, USERID and CRVIEWID. Several columns check whether the view name
 * contains "Xls" or the request URI ends with "pdf", and then emit plain text instead of HTML. Any
 * exception is caught and printed, so a cell keeps whatever was put in the map before the failure.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ROPersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class CustomReportTransformer extends DefaultTransformer
{
	private static String violSection = null;
    /**
     * <p>This method is called by TableView to construct the cell's value or render it.<p>
     */


    public void renderCell (TransformerContext context)
    {
    	try{
    	ViewContext vc = context.getViewContext();
    	String jspPageName = vc.getUniqueId();
    	String viewName = vc.getModel().getViewName();
    	HttpServletRequest request = vc.getRequest();
    	String empId=PasstrixliteUtil.getUserName(request);
    	String colValue = null;
    	// The default rendering has to run first, because the VALUE it stores is captured below as
    	// org_ColValue and is the fallback output for every alias this method does not override.
    	super.renderCell(context);
        
    	TableTransformerContext tableContext = (TableTransformerContext)context;
    	// This is the live map the table renders from, so each put below changes the output
    	// directly and needs no return value.
    	HashMap columnProperties = tableContext.getRenderedAttributes();
        String columnAlias = (String)context.getColumnConfigRow().get("COLUMNALIAS");
        String org_ColValue = (String)columnProperties.get("VALUE");
        Long resourceId = (Long) context.getAssociatedPropertyValue("RESOURCEID");
        if(columnAlias.equals("COMPLIANCESTATUS")){
        	String resGrpIDStr = null;
        	String[] resGrpIDValues = AuthorizationUtil.getParameterValues(request, "RESGRPID");
        	if(resGrpIDValues != null){
        		for(int i = 0; i < resGrpIDValues.length; i++){
        			// Joins the group ids with commas, so {"5","7"} becomes "5,7". Only whether
        			// the result is null matters below: it chooses the group-scoped count over the
        			// report-scoped count.
        			resGrpIDStr = i == 0 ? resGrpIDValues[i] :  resGrpIDStr + ","+   resGrpIDValues[i];
        		}
        	}
        	if(resGrpIDStr == null){
        		String menuViewName="Menu" + viewName;
        		// Export views carry an "Xls" prefix that is stripped to reach the menu view name,
        		// so "XlsAudit" becomes "MenuAudit". substring needs at least three characters; a
        		// shorter name throws, and the catch at the end keeps the default rendering.
        		if(viewName.substring(0,3).equals("Xls")){
        			menuViewName = "Menu" + viewName.substring(3);
        		}
        		int noOfPass = CustomReportUtils.getCRAccountViolatedCount(menuViewName, resourceId);
        		// Chooses wording and colour from the count: 1 gives "1 violation" in red, 0 gives
        		// "No violations" in green, and 3 gives "3 violations" in red.
        		if(noOfPass == 1){
        			colValue = noOfPass +" violation";
        			columnProperties.put("CSS", "redTxt");
        		}else if(noOfPass ==0){
        			colValue = "No violations";
        			columnProperties.put("CSS", "greenTxt");
        		}else{
        			columnProperties.put("CSS", "redTxt");
        			colValue = noOfPass +" violations";
        		}	
        	}else{
        		// The parameter array is read again here because the group count takes the raw id
        		// array, not the joined string.
        		String[] resGrpIdArr = AuthorizationUtil.getParameterValues(request, "RESGRPID");
        		int noOfPass = ResourceGroupReportUtils.getResGrpResAccViolationCount(resGrpIdArr,resourceId);
        		if(noOfPass == 1){
        			colValue = noOfPass +" "+I18NUserUtil.getMsg("java.GeneralTransformer.Violation");
        			columnProperties.put("CSS", "redTxt");
        		}else if(noOfPass ==0){
        			colValue = I18NUserUtil.getMsg("java.GeneralTransformer.No_violations");
        			columnProperties.put("CSS", "greenTxt");
        		}else{
        			colValue = noOfPass +" "+I18NUserUtil.getMsg("java.GeneralTransformer.Violations");
        			columnProperties.put("CSS", "redTxt");
        		}
        	}
        	columnProperties.put("VALUE", colValue);
        }
        if(columnAlias.equals("EXPIREDSTATUS") )
        {
        	// The password-based text is built first. For certificate resources it is then
        	// replaced, so both lookups always run.
        	boolean isCertificateType = ROPersistenceHandler.isCertificateType(resourceId);
        	int noOfPass = ResourceUtils.getResExpiredPasswords(resourceId);
        	String cssClass = "redTxt";
        	if(noOfPass == 1) colValue = noOfPass +" "+I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.password_expired");
        	else if(noOfPass ==0){
        		 colValue = I18NUserUtil.getMsg("java.ReportUtil.Valid");
        		 cssClass = "greenTxt";
        	}
        	else colValue = noOfPass+" "+ I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.passwords_expired");
        	// For certificates the value is reset to the valid message and replaced only for
        	// counts of 1 or more. For example, 2 gives "2 " plus the certificates-expired message
        	// in red. A count of 0 or less stays green.
        	if(isCertificateType){
        		colValue = I18NUserUtil.getMsg("java.ReportUtil.Valid");
        		if(noOfPass==1) colValue = noOfPass +" "+I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.certificate_expired");
        		else if(noOfPass > 1)colValue = noOfPass+" "+ I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.certificates_expired");
        		else cssClass = "greenTxt";
        	}
        	// Clearing ICON keeps the default renderer's icon from showing next to the status
        	// text.
        	columnProperties.put("ICON", null);
        	columnProperties.put("CSS", cssClass);
        	columnProperties.put("VALUE", colValue);
        }
        if ( columnAlias.equals("EDITCRREPORT") )
		{
	  	  int rowIndex = context.getRowIndex();
        	  String subModuleName = request.getParameter("subModuleName");
        	  Long crViewId = (Long) context.getAssociatedPropertyValue("CRVIEWID");
        	  // Builds an edit link that loads the filter editor with this row's CRVIEWID.
        	  // subModuleName comes from the request and is HTML-attribute encoded before being
        	  // embedded in the action string.
        	  colValue = "<a pam-data-style-bluelink  pam-data-action=\"addViewWithParamsToCA('EditCustomAuditFilter','EditCustomAuditFilter','PassTrixMain_CONTENTAREA','CRVIEWID="+crViewId+"&subModuleName="+PasstrixliteUtil.encodeHTMLAttribute(subModuleName)+"','EditCustomAuditFilter');\" ><img src=\""+CDNServerUtil.getFilePath(" /themes/passtrix/images/edit_ico.gif")+"\" border=0 title=\"Edit \"></a>";
		  	  columnProperties.put("ICON", null);
		  	  columnProperties.put("VALUE", colValue);
        }
        	
        if ( columnAlias.equals("CRGENERATEREPORT") )
        {
      	  int rowIndex = context.getRowIndex();
      	  String crViewName = (String) context.getAssociatedPropertyValue("CRVIEWNAME");
      	  // The report view name is attribute-encoded because it is placed inside a quoted
      	  // JavaScript argument in the popup action.
      	  colValue = "&nbsp;<a pam-data-style-bluelink  pam-data-action=\"centrePopup('/CustomReportIndex.cc?VIEWNAME="+PasstrixliteUtil.encodeHTMLAttribute(crViewName)+"','res',950,610,'yes',1);\"><img src=\""+CDNServerUtil.getFilePath("/themes/passtrix/images/resource_reports.gif")+"\" border=0 title=\"Custom report\"></a>";
      	  columnProperties.put("ICON", null);
      	  columnProperties.put("VALUE", colValue);
      }	 
        if ( columnAlias.equals("CRSCHEDULEREPORT") )
        {
      	  int rowIndex = context.getRowIndex();
      	  Long crViewId = (Long) context.getAssociatedPropertyValue("CRVIEWID");
      	  // SUBMODULE_ID must be present and numeric. Otherwise parseLong throws and the catch
      	  // leaves the default rendering.
      	  Long subModId = Long.parseLong(request.getParameter("SUBMODULE_ID"));
      	  String subModuleName = request.getParameter("subModuleName");
      	  // Schedules are keyed "CR_" plus the view id, so view 42 is looked up as "CR_42". The
      	  // initial image name is always overwritten by the branch below.
      	  boolean isNextScheduleAvailable = PMPNotificationUtils.isNextReportScheduleAvailable("CR_" + crViewId);
      	  String imgName = "scheduled_enabled.gif";
      	  if(isNextScheduleAvailable){
      		  imgName = "password_reset.gif";
      	  } else {
      		  imgName = "password_dreset.gif";
      	  }
      	  colValue = "&nbsp;&nbsp;&nbsp;<a class=\"hand\"  pam-data-action=\"addViewWithParamsToCA('ScheduleCustomReport','ScheduleCustomReport','PassTrixMain_CONTENTAREA','CRVIEWID="+crViewId+"&subModuleName="+PasstrixliteUtil.encodeHTMLAttribute(subModuleName)+"&SUBMODULE_ID="+subModId+"','ScheduleCustomReport');\"><img src=\""+CDNServerUtil.getFilePath("/themes/passtrix/images/"+imgName)+"\"></a>";
      	  columnProperties.put("ICON", null);
      	  columnProperties.put("VALUE", colValue);
        }
        	
        if ( columnAlias.equals("EXPIRYDATE") )
        {
      	  int rowIndex = context.getRowIndex();
      	  Long accountId = (Long) context.getAssociatedPropertyValue("ACCOUNTID");
      	  String expiryDate = ResourceUtils.getExpiryDate(accountId);
      	  columnProperties.put("ICON", null);
      	  columnProperties.put("VALUE", expiryDate);
        }	
        if(columnAlias.equals("PTRX_ATYPE")) {
    		int rowIndex = context.getRowIndex();
    		String accType="";
    		// On MSSQL the access type comes from SAT, converted to a string and mapped through
    		// GeneralTransformer.getAccessType. Elsewhere PTRX_ATYPE is read directly. If the
    		// value is null, the equals call below throws and the catch keeps the default value.
    		if(PersistenceHandler.isMSSQL){
    			accType = context.getAssociatedPropertyValue("SAT").toString();
    			accType = GeneralTransformer.getAccessType(accType);
    		}else{
    			accType = (String) context.getAssociatedPropertyValue("PTRX_ATYPE");	
    		}
    		// "complete" or "1" becomes Manage, "readwrite" becomes Read Write and "readonly"
    		// becomes Read Only. Any other value is shown as the localized Owned message.
    		if(accType.equals("complete") || accType.equals("1"))
    		{colValue = "Manage";}
    		else if(accType.equals("readwrite")){colValue = "Read Write";}
    		else if(accType.equals("readonly")) {colValue = "Read Only";}
    		else {colValue = I18NUserUtil.getMsg("java.XlsReportTransformer.Owned");}
    		columnProperties.put("ICON", null);
			columnProperties.put("VALUE", colValue);
    	}
        if(columnAlias.equals("FULLNAME")) {
    		Long  userId = (Long)context.getAssociatedPropertyValue("USERID");
    		Hashtable hash = PMPReportUtils.getPMPUserDetails(userId);
				// Each of FULLNAME, NAME and ROLE fetches the user details separately. Prefixing
				// "" turns a missing key into the text "null" instead of a null VALUE.
				colValue = "" + (String)hash.get("FNAME");
				columnProperties.put("VALUE", colValue);
    		}
    	
    	if(columnAlias.equals("NAME")) {
    		Long  userId = (Long)context.getAssociatedPropertyValue("USERID");
    		Hashtable hash = PMPReportUtils.getPMPUserDetails(userId);
				colValue = "" + (String)hash.get("USRNAME");
				columnProperties.put("VALUE", colValue);
    		}
    	
    	if(columnAlias.equals("ROLE")) {
    		Long  userId = (Long)context.getAssociatedPropertyValue("USERID");
    		Hashtable hash = PMPReportUtils.getPMPUserDetails(userId);
				colValue = "" + (String)hash.get("ROLE");
				columnProperties.put("VALUE", colValue);
    		}
    	
    	if(columnAlias.equals("PASSWORDNOTINSYNC")) {
    		Long  resId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
    		int noOfPass = 0;
    		// Only this view scopes the count to resource groups, parsing each RESGRPID string to
    		// a Long, so {"3","9"} becomes [3, 9]. A non-numeric id throws.
    		if(viewName.equals("ResourceGroupPassInetgrity")){
    			String[] resGrpIdArr = AuthorizationUtil.getParameterValues(request, "RESGRPID");
    		    Long resGrpIds[] = new Long[resGrpIdArr.length];
    		    int ii =0;
    		    for(String resGrp : resGrpIdArr){
    		    	resGrpIds[ii++]=Long.parseLong(resGrp);
    		    }
    			noOfPass = PMPReportUtils.getOutOfSyncPasswords(resId,resGrpIds);
        	}else{
    		    noOfPass = PMPReportUtils.getOutOfSyncPasswords(resId);
    		}
    		String URI=request.getRequestURI();
    			 
       	  	// && binds tighter than ||, so plain text is used when the view name contains "Xls"
       	  	// anywhere, or when the URI is non-null and ends with "pdf". Otherwise the count is
       	  	// padded inside a span.
       	  	if (viewName.indexOf("Xls") != -1 || URI!=null && URI.endsWith("pdf")) {
       		  colValue = ""+ noOfPass;
       	  	}else{
		       	colValue = " <span style=\"padding-left:45px;\">"+noOfPass+"</span>";
       	  	}
    		columnProperties.put("VALUE", colValue);
    		}
    	
    	if(columnAlias.equals("CONNECTIONMODE")) {
    		Long  resId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
    		String resType = PersistenceHandler.getOSType(resId);
    		Hashtable hash = PMPNotificationUtils.getPassIntegrityDetailForRes(resId, resType);
    		columnProperties.put("VALUE", hash.get("CONMODE"));
    	}
    	
    	if(columnAlias.equals("RESETSUPPORTED")) {
    		Long  resId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
    		String resType = PersistenceHandler.getOSType(resId);
    		Hashtable hash = PMPNotificationUtils.getPassIntegrityDetailForRes(resId, resType);
    		String URI=request.getRequestURI();
    		 
       	  	if (viewName.indexOf("Xls") != -1 || URI!=null && URI.endsWith("pdf")) {
       		  // The stored value is an image path. In exports it becomes No when it matches the
       		  // not-applicable image path and Yes for any other value. The HTML view embeds the
       		  // encoded path as an img src.
       		  colValue = "" + (String)hash.get("RESETSUPPORTED");
       		  if(colValue.equals(CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif"))){
       			colValue = I18NUserUtil.getMsg("No");
       		  }else{
       			 colValue = I18NUserUtil.getMsg("Yes");
       		  }
    		columnProperties.put("VALUE", colValue);
       	  	}else{
       	  	 columnProperties.put("VALUE", "<span style=\"padding-left:35px;\"><img src=\""+PasstrixliteUtil.encodeHTMLAttribute((String)hash.get("RESETSUPPORTED"))+"\"></img></span>");
       	  	}
    		}
    	
    	if(columnAlias.equals("LASTRESETBY")) {
    		Long accId = (Long)context.getAssociatedPropertyValue("ACCOUNTID");
    		Hashtable hash1 = PMPNotificationUtils.getPassIntegDetails(accId);
    		columnProperties.put("VALUE", hash1.get("MODIFIEDBY"));
    		}
    	
    	if(columnAlias.equals("LASTMODIFIEDTIME")) {
    		Long accId = (Long)context.getAssociatedPropertyValue("ACCOUNTID");
    		Hashtable hash1 = PMPNotificationUtils.getPassIntegDetails(accId);
    		columnProperties.put("VALUE", hash1.get("MODIFIEDTIME"));
    		}
    	
    	if(columnAlias.indexOf("RCOLUMN_FILE") > -1) {
    		// The alias is rewritten before it is used as the COLNAME parameter, so
    		// "RCOLUMN_FILE1" becomes "UDF_FILE1". Rows with no stored file name are skipped.
    		columnAlias = columnAlias.replaceAll("RCOLUMN","UDF");
    		if(org_ColValue != null){
    			String URI=request.getRequestURI();
        		 
           	  	if (viewName.indexOf("Xls") != -1 || URI!=null && URI.endsWith("pdf")) {
           	  	colValue = org_ColValue;
           	  	}else{
    			colValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?RESOURCEID="+resourceId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=UDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>";
           	  	}
    		}
    	}
    	
    	if(columnAlias.indexOf("ACOLUMN_FILE") > -1) {
    		Long accountId = (Long) context.getAssociatedPropertyValue("ACCOUNTID");
    		// Same as the resource file column, but the link is keyed by ACCOUNTID, and
    		// "ACOLUMN_FILE2" becomes "UDF_FILE2".
    		columnAlias = columnAlias.replaceAll("ACOLUMN","UDF");
    		if(org_ColValue != null){
    			String URI=request.getRequestURI();
           	  	if (viewName.indexOf("Xls") != -1 || URI!=null && URI.endsWith("pdf")) {
           	  	colValue = org_ColValue;
           	  	}else{
    			colValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?ACCOUNTID="+accountId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=AUDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>";
           	  	}
    		}
    	}
    	} catch(Exception ex){
    		// Puts made before the failure stay in the map, so a cell can show partly overridden
    		// attributes.
    		ex.printStackTrace();
    	}	
    }
}
