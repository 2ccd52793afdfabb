/*
 * Adds a localized title page ahead of the standard table PDF output, plus a centered date-range
 * line on its own page for dated reports, but only when the request marks itself as coming from a
 * parent product. The view's unique id is looked up in a fixed map of report names to message
 * keys. A value may hold several keys joined by plus signs; each key is resolved and the results
 * are joined into one title. The inherited table rendering then always runs, whether or not
 * anything was added.
 */
package com.adventnet.passtrix.client.pdf;

import com.adventnet.client.components.table.pdf.TablePDFRenderer;
import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PMPTablePDFRenderer extends TablePDFRenderer {
	
	/**
	 * Maps view unique ids to message keys, where entries containing a plus sign carry two keys.
	 * Some values are split across string literals with no space after the plus. This is harmless
	 * because each part is trimmed after splitting. The map is built from this literal for every
	 * renderer instance, so a parse problem surfaces when the renderer is constructed.
	 */
	JSONObject viewNameVsI18N = new JSONObject("{\"AccessControlEnabledList\": \"java.ReportUtil.Resource_level + java.ReportUtil.Passwords_activity_AccessControl_Enabled_Resources\","+
            "\"CurrentAccessControlEnabledList\": \"jsp.reports.AccountReportView.Excluded_Accounts\","+
            "\"AccountAccessControlEnabledList\": \"java.ReportUtil.Account_level + java.ReportUtil.Passwords_activity_AccessControl_Enabled_Resources\","+
            "\"AccessControlNotEnabledList\": \"java.ReportUtil.Resource_level + java.ReportUtil.Accesscontrol_Not_Configure\","+
            "\"AccessControlDisabledList\": \"java.ReportUtil.Resource_level + java.ReportUtil.Passwords_activity_AccessControl_Disabled_Resources\","+
            "\"AccessControlAutoApproveList\": \"java.ReportUtil.Resource_level + java.ReportUtil.Passwords_activity_AccessControl_Enabled_AutoApprove_Resources\","+
            "\"AccountAccessControlAutoApproveList\": \"java.ReportUtil.Account_level +"+
            "java.ReportUtil.Passwords_activity_AccessControl_Enabled_AutoApprove_Resources\","+
            "\"AccountAccessControlDisabledList\": \"java.ReportUtil.Account_level +"+
            "java.ReportUtil.Passwords_activity_AccessControl_Disabled_Resources\","+
            "\"TransferOwnershipAudit\": \"jsp.reports.Resources_whose_ownership_transferred\","+
            "\"PasswordRetrievedSSHAuditForISO27001\": \"jsp.reports.Password_retrieved_for_ssh\","+
            "\"PasswordRetrievedSQLAuditForISO27001\": \"jsp.reports.Password_retrieved_for_sql\","+
            "\"PasswordRetrievedTelnetAuditForISO27001\": \"jsp.reports.Password_retrieved_for_telnet\","+
            "\"PasswordRetrievedWRDPAuditForISO27001\": \"jsp.reports.Password_retrieved_for_wrdp\","+
            "\"PasswordRetrievedRDPAuditForISO27001\": \"jsp.reports.Password_retrieved_for_rdp\","+
            "\"PasswordRetrievedPuttyAuditForISO27001\": \"jsp.reports.Password_retrieved_for_putty\","+
            "\"XlsUserImportedFromAD\": \"java.ISO270001ReportUtil.List_of_users_added_using_AD_available\","+
            "\"XlsUserImportedFromAzureAD\": \"java.ISO270001ReportUtil.List_of_users_added_using_Azure_AD_available\","+
            "\"XlsUserImportedFromLDAP\": \"java.ISO270001ReportUtil.List_of_users_added_using_LDAP_available\","+
            "\"PciLandingServerReport\": \"pmp.vct.List_of_resource_configured_as_landing_server\","+
            "\"PasswordOnceChangedList\": \"java.PciReportUtil.List_of_resources_for_which\","+
            "\"PasswordNotChangedList\": \"java.PciReportUtil.List_of_resources_for_which_0\","+
            "\"PasswordSecureChangeList\": \"java.PciReportUtil.List_of_resources_which_use_SSH_HTTPS_SSL\","+
            "\"TelnetPasswordChangeList\": \"java.PciReportUtil.List_of_resources_which_use\","+
            "\"AdminUserList\": \"java.PciReportUtil.List_of_administrator_users\","+
            "\"SuperAdminUserList\": \"java.PciReportUtil.List_of_super_administrator_users\","+
            "\"AllUserAccesedResource\": \"java.PciReportUtil.List_of_resources_that_all\","+
            "\"AuditUserList\": \"java.PciReportUtil.List_the_users_with_their\","+
            "\"PciUsersForPasswordChanged\": \"java.PciReportUtil.List_of_password_resets_done\","+
            "\"PciPasswordLengthBelowLimit\": \"java.PciReportUtil.List_of_passwords_that_are_0\","+
            "\"PciPasswordLengthEqualLimit\": \"java.PciReportUtil.List_of_passwords_that_have\","+
            "\"PciPasswordLengthMoreLimit\": \"java.PciReportUtil.List_of_passwords_that_are\","+
            "\"AlphaNumericPasswords\": \"java.PciReportUtil.List_of_passwords_that_contain\","+
            "\"NonAlphaNumericPasswords\": \"java.PciReportUtil.List_of_passwords_that_do\","+
            "\"PasswordsWithHistoryFour\": \"java.PciReportUtil.List_of_passwords_whose_password\","+
            "\"PasswordsNotWithHistoryFour\": \"java.PciReportUtil.List_of_password_whose_password\","+
            "\"PasswordNotChangedForDays\": \"java.PciReportUtil.List_of__PMP_user-prduct name required\","+
            "\"ConfigurationApprovalList\": \"java.PciReportUtil.List_of_configuration_upload_approvals\","+
            "\"PasswordAuditForPci\": \"java.PciReportUtil.List_of_passwords_added_in\","+
            "\"PasswordDeletedAuditForPci\": \"java.PciReportUtil.List_of_passwords_deleted_in\","+
            "\"PasswordModifiedAuditForPci\": \"java.PciReportUtil.List_of_passwords_modified_in\","+
            "\"AlertListForDays\": \"java.PciReportUtil.List_of_alerts_raised_in\","+
            "\"AccessRequests\": \"pmp.vct.List_of_access_requests\","+
            "\"AccessRequestsApproved\": \"pmp.vct.List_of_password_requests_approved\","+
            "\"AccessRequestsDenied\": \"pmp.vct.List_of_password_requests_denied\","+
            "\"PasswordsCheckedOut\": \"pmp.vct.List_of_passwords_checked_out\","+
            "\"PasswordsCheckedIn\": \"pmp.vct.List_of_passwords_checked_in\","+
            "\"UserAccessUserGroupView\": \"java.ReportUtil.User_Group_Access_Details\","+
            "\"PassDashBrdUnsharedDetails\": \"java.ReportUtil.Unshared_Passwords\","+
            "\"UnGroupedUserList\": \"java.ReportUtil.UnGrouped_Users\","+
            "}");

	@Override
	public void addInView(ServletContext servletCtx, ViewContext vc, Object uiList, Document doc, PdfWriter writer, PDFTheme pdfTheme, String height) throws Exception {
		HttpServletRequest request = vc.getRequest();
	    // Parsed with Boolean.parseBoolean, so only a case-insensitive "true" enables the extra
	    // pages. An absent or any other value falls through to plain table output.
	    Boolean otherProductRequest = request.getParameter("PARENT_PRODUCT_REQUEST")!=null? Boolean.parseBoolean(request.getParameter("PARENT_PRODUCT_REQUEST")): false;
        if(otherProductRequest) {
    	    String reportName = vc.getUniqueId();
    	    // Views not in the map get no title page, even for parent-product requests.
    	    if(viewNameVsI18N.has(reportName)){
    		    String keys = viewNameVsI18N.getString(reportName);
                String key ="";
                if(keys.contains("+"))
                {
            	    // The plus is escaped because split takes a regex. For example,
            	    // "java.ReportUtil.Resource_level +
            	    // java.ReportUtil.Accesscontrol_Not_Configure" splits into two trimmed keys,
            	    // and the title becomes the first message, then " - ", then the second.
            	    for(String keyValue:keys.split("\\+")) {
            		    // The separator is skipped while the accumulated title is still empty, so
            		    // it only goes between parts once some text exists.
            		    key = key.length()==0?I18NUserUtil.getMsg(keyValue.trim()):key+" - "+I18NUserUtil.getMsg(keyValue.trim());
            	     }	
    		     }
    		     else
    		     {
        		    // A single key is looked up exactly as stored, without trimming.
        		    key = I18NUserUtil.getMsg(keys);
    		     }
    		// The title page goes in before the date table and the inherited table, so it is the
    		// first thing this view adds to the document.
    		new com.adventnet.passtrix.client.pdf.PMPPDFTheme().addSummaryPage(doc, key);
    	
                // Only START_DATE gates the date line; END_DATE is read without its own check and
                // printed as returned.
                if(request.getParameter("START_DATE")!=null) {
                    // A one-column table at 70% width, centered, with borders turned off on both
                    // the default cell and the date cell.
                    PdfPTable table = new PdfPTable(1);
                    table.setWidthPercentage(70);
                    table.getDefaultCell().setBorder(0);
                    table.setHorizontalAlignment(Element.ALIGN_CENTER);
                    String startDate = request.getParameter("START_DATE");
                    String endDate = request.getParameter("END_DATE");
                    PdfPCell date = new PdfPCell(new Phrase(I18NUserUtil.getMsg("pdf.from_date")+" "+startDate+" "+I18NUserUtil.getMsg("pdf.to_date")+" "+endDate,new PMPPDFTheme().getContentBoldTextFont()));
                    date.setBorder(0);
                    date.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(date);
                    doc.add(table);
                    // Starts a new page so the report table that follows does not share a page
                    // with the date line.
                    doc.newPage(); 
                   
                 }
                
    	   }
        }
		// Runs for every request, so the normal table output is unchanged apart from the pages
		// added above.
		super.addInView(servletCtx, vc, uiList, doc, writer, pdfTheme, height);
	}
}
