/*
 * Writes a custom report into an iText PDF document for a servlet request. getCustomReportPdf
 * reads VIEWNAME, REPORTNAME and SUBMODULENAME from the request, adds a summary cover page, and
 * then adds a heading table with the report name and the custom view's description. What follows
 * depends on the sub module. Password Expiry, Compliance and Integrity get a module chart view
 * followed by the Xls-prefixed report view. Password Inventory gets hand-built tables per
 * resource, per account and per access level, and any other value gets the named view itself.
 * Tables, cells, fonts, colours and spacing come from inherited ReportUtil helpers and fields.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.web.ViewRequest;
import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.pdf.PDFThemeExt;
import com.adventnet.passtrix.client.pdf.PMPPDFTheme;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class CustomPdfUtil extends ReportUtil
{
	public static Color lightgrey = new Color(0xfbfbfb);

	/**
	 * Everything is written straight into obj, and the returned newline Chunk carries none of the
	 * report. Any exception from the lookups, image loading or view inclusion propagates to the
	 * caller and leaves obj partly filled.
	 */
	public Object getCustomReportPdf(ServletContext sc,ViewContext viewContext, Object parent, Document obj, PdfWriter pdfWriter,PDFTheme theme,String boxType,HttpServletRequest request) throws Exception
	{
		String viewName=request.getParameter("VIEWNAME");
		String reportName=request.getParameter("REPORTNAME");
		// SUBMODULENAME must be present: the sub module checks below call equals on it, and a null
		// value throws NullPointerException after the cover page and heading have already been
		// added.
		String subModuleName = request.getParameter("SUBMODULENAME");	
		//cover page
		Long viewId = CustomReportUtils.getCRViewID(viewName);
		// The view is looked up by the ID resolved from VIEWNAME, and its description is printed
		// under the title.
		String crViewDesc = CustomReportUtils.getCRViewDesc(viewId);
		new PMPPDFTheme().addSummaryPage(obj,reportName);
		// The summary page comes first, and newPage forces the heading onto a page of its own.
		obj.newPage();
		//title for the report
		Table table = getTable(2,100,0f,3f,0f,new Color(0xffffff));
		int iw[] = {60,40};
		// Two columns at relative widths 60 and 40. Every cell added below spans both columns, so
		// each one forms a full-width row.
		table.setWidths(iw);
		
		Cell tempc = getCell(new Phrase(reportName, titleText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
		tempc.setVerticalAlignment(5);
		tempc.setColspan(2);
		table.addCell(tempc);
		
		//view description..
		Cell infoCell = getCell(new Phrase(crViewDesc, contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
		infoCell.setColspan(2);
		infoCell.setVerticalAlignment(5);
		table.addCell(infoCell);
		
		//space between the heading and report contents
		infoCell = getCell(new Phrase(" ", contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
		infoCell.setColspan(2);
		infoCell.setVerticalAlignment(5);
		table.addCell(infoCell);
		
		//space between the heading and report contents
		infoCell = getCell(new Phrase(" ", contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
		infoCell.setColspan(2);
		infoCell.setVerticalAlignment(5);
		table.addCell(infoCell);
		
		obj.add(table);
		
		
		String params="";
		String chartViewName="";
		ViewContext cvc =null;
		// get the view dbName to get the specific chart for each module in respective sub module based  
		if(subModuleName.equals("Password Expiry")){
			chartViewName="CustomExpiryChart";
		}else if(subModuleName.equals("Password Compliance")){
			chartViewName="CustomCompilanceChart";
		}else if(subModuleName.equals("Password Integrity")){
			chartViewName="CustomIntegrityChart";
		}
		// in-cluding chart for each sub modules of the PMP in the particular report of the specific module ..
		if(subModuleName.equals("Password Expiry") || subModuleName.equals("Password Compliance") || subModuleName.equals("Password Integrity"))
		{
			// The chart view request is built from the original request plus the VIEWNAME
			// parameter string. The chart is included into obj before the report body.
			params = "VIEWNAME="+viewName;
			ViewRequest vr = new ViewRequest(request,params);
			cvc = PDFUtil.getViewCtx(vr,chartViewName);
			PDFUtil.includeView(sc,cvc,parent,obj,pdfWriter,theme,boxType,true);			
			
		}
		
		// Password Inventory is the only sub module rendered by hand. It takes no chart above and
		// no view inclusion in the else branch.
		if(subModuleName.equals("Password Inventory"))
		{
			table = getTable(2,100,0f,3f,0f,new Color(0xffffff));
			table.setWidths(iw);
			
			// A localized intro row, followed by two blank rows, precedes the per-resource blocks.
			infoCell = getCell(new Phrase(I18NUserUtil.getMsg("jsp.reports.PasswordDistribution.Report_providing_the_list_of"), contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
			infoCell.setColspan(2);
			infoCell.setVerticalAlignment(5);
			table.addCell(infoCell);
			
			//space between the heading and report contents
			infoCell = getCell(new Phrase(" ", contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
			infoCell.setColspan(2);
			infoCell.setVerticalAlignment(5);
			table.addCell(infoCell);
			
			//space between the heading and report contents
			infoCell = getCell(new Phrase(" ", contentSmallText),new Color(0xffffff), borderLight, 0f, Cell.ALIGN_LEFT);
			infoCell.setColspan(2);
			infoCell.setVerticalAlignment(5);
			table.addCell(infoCell);
			
			obj.add(table);
			
			// Each resource ID in this custom report becomes one resource block. An empty list
			// leaves only the intro rows.
			ArrayList resourceId = CustomReportUtils.getCustomReportResourceIds(viewName);
			
			ArrayList accountId=null;
			Hashtable sharedUsersHash=null;
			Hashtable accountSharedUsersHash=null;
			ArrayList resourceDetails=null;
			// These are scratch variables reused across iterations. Each row gets a fresh Phrase
			// or value, so no content carries over between rows.
			Image img = null;
			String val = null;
			Phrase ph=null;
			int resourceIdSize=resourceId.size();
			for(int i=0;i<resourceIdSize;i++)
			{
				table = getTable(3,100,0f,3f,0.5f,border);
				int iw2[] = {40,10,50};
				// Three columns at 40/10/50 hold a label, a colon and a value, giving one row per
				// resource attribute below the full-width name header.
				table.setWidths(iw2);
					resourceDetails = PMPUtils.getResourceDetails((Long)resourceId.get(i));
					 // The leading space separates the name from the resource icon that precedes
					 // it in the same Phrase.
					 val =  " "+PersistenceHandler.getResourceName((Long)resourceId.get(i));
					// The icon is loaded from the server home directory on each iteration. If the
					// file cannot be loaded, getInstance throws and the whole report is aborted.
					img = Image.getInstance(PDFThemeExt.SERVER_HOME+"/resource.gif");
					img.scalePercent(90);
					ph = new Phrase();
					// The negative y offset lowers the image by 3 units against the text baseline,
					// so the icon lines up with the name.
					ph.add(new Chunk(img, 0, -3));
					ph.add(new Chunk(val));
					infoCell = getCell(ph ,titlebg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(4);
					// Spans all three columns to form the header row of the resource table.
					infoCell.setColspan(3);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.Owner"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					val =  PMPUtils.getResourceOwner(((Long)resourceId.get(i)).longValue());
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.Description"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					// resourceDetails is read by position: index 4 is shown as Description, 1 as
					// DNS name, 5 as password policy, 2 as department and 3 as location. The list
					// must therefore hold at least six entries.
					val =  (String)resourceDetails.get(4);
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					val =  (String)resourceDetails.get(1);
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.Password_Policy"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					val =  (String)resourceDetails.get(5);
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.Department"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					val =  (String)resourceDetails.get(2);
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(I18NUserUtil.getMsg("java.ReportUtil.Location"), contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					infoCell = getCell(new Phrase(":", contentMidText),graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					 
					val =  (String)resourceDetails.get(3);
					infoCell = getCell(new Phrase(val, contentMidText), graphbg, borderLight, 0.5f, Cell.ALIGN_CENTER);
					infoCell.setVerticalAlignment(5);
					table.addCell(infoCell);
					
					obj.add(table);
					
					//space bet resource and its accounts and users...
					addSpace(obj,100,1,1f,0.5f,border);
					addSpace(obj,96,1,1f,0f,border);
					addSpace(obj,96,1,1f,0f,border);
					
					
					//account and users here
					 accountId = CustomReportUtils.getCustomReportResAccountIds(viewName,(Long)resourceId.get(i));
					 
					 // Each account of this resource that belongs to the custom report gets a
					 // header row and then three access-level sections. With no accounts, the
					 // block goes straight to the trailing spacing.
					 int accountIdSize = accountId.size();
					 for(int j=0;j<accountIdSize;j++)
					 {
						
							table = getTable(3,100,0f,3f,0.5f,border);
							int iw3[] = {40,10,50};
							table.setWidths(iw3);
							
							
							 val =  PersistenceHandler.getResourceName((Long)resourceId.get(i));
							// The header text is the resource name, a dash and the account name,
							// e.g. "web01 - admin".
							val += " - "+PMPUtils.getAccountName((Long)accountId.get(j));
							infoCell = getCell(new Phrase(val, titleText) ,titlebg, borderLight, 0.5f, Cell.ALIGN_CENTER);
							infoCell.setVerticalAlignment(4);
							infoCell.setColspan(3);
							table.addCell(infoCell);
							
							
							
							obj.add(table);
							addSpace(obj,96,1,1f,0.5f,border);
						
								
//								shared users from account perspective
//								description for shared users..
//								Obtaining all the Users who can view the password
								 sharedUsersHash=PMPReportUtils.getAccountSharedUserIdsWithAccess((Long)accountId.get(j));	 	
//								Processing the Users access to make it displays precisely...
								 accountSharedUsersHash=PMPReportUtils.getAccessBasedSharedUsersHash(sharedUsersHash);
								 // These are the defaults. When the access hash is empty, each of
								 // the three lists shows the localized no-users message and each
								 // count stays 0.
								 String viewUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
								 String viewModifyUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
								 String manageUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
								 int viewUsersSize = 0;
								 int viewModifyUsersSize = 0;
								 int manageUsersSize = 0 ;
								 int accountSharedUsersHashSize=accountSharedUsersHash.size();
								 // A non-empty hash is expected to hold all six keys. The three
								 // size entries are unboxed from Integer into the int counts.
								 if(accountSharedUsersHashSize!=0)
								 {
									 viewUsers = (String)accountSharedUsersHash.get("VIEWUSERS");
									 viewModifyUsers = (String)accountSharedUsersHash.get("VIEWMODIFYUSERS");
									 manageUsers = (String)accountSharedUsersHash.get("MANAGEUSERS");
									 viewUsersSize=(Integer)accountSharedUsersHash.get("VIEWUSERSSIZE");
									 viewModifyUsersSize=(Integer)accountSharedUsersHash.get("VIEWMODIFYUSERSSIZE");
									 manageUsersSize = (Integer)accountSharedUsersHash.get("MANAGEUSERSSIZE");
								 }
								 
								 // The count is appended to the localized label, so 3 view-only
								 // users produce that label followed by 3.
								 val =  I18NUserUtil.getMsg("java.ReportUtil._Users_with_view_only")+viewUsersSize;
								 img = Image.getInstance(PDFThemeExt.SERVER_HOME+"/change_pass_disabled.gif");
								img.scalePercent(90);
								 ph = new Phrase();
								ph.add(new Chunk(img, 0, -3));
								ph.add(new Chunk(val, contentWarText));
								
								
								// Each access section writes two separate three-column tables: one
								// holding the icon and count, and one holding the user list and a
								// blank row.
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(ph,new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(new Phrase(viewUsers, contentMidText),new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								
								infoCell = getCell(new Phrase(" ", contentMidText),new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);
								
								addSpace(obj,96,1,1f,0f,border);
								
								val =  I18NUserUtil.getMsg("java.ReportUtil._Users_with_modify_permission")+viewModifyUsersSize;
								img = Image.getInstance(PDFThemeExt.SERVER_HOME+"/change_password.gif");
								img.scalePercent(90);
								ph = new Phrase();
								ph.add(new Chunk(img, 0, -3));
								ph.add(new Chunk(val, contentWarText));
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(ph,new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);
								
								
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(new Phrase(viewModifyUsers, contentMidText), new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								
								infoCell = getCell(new Phrase(" ", contentMidText), new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);				
								
								
								
								val =  I18NUserUtil.getMsg("java.ReportUtil._Users_with_manage_permission")+manageUsersSize;
								img = Image.getInstance( PDFThemeExt.SERVER_HOME+"/change_password.gif");
								img.scalePercent(90);
								ph = new Phrase();
								ph.add(new Chunk(img, 0, -3));
								ph.add(new Chunk(val, contentWarText));				
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(ph,new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);
								
								table = getTable(3,85,0f,3f,0f,border);
								infoCell = getCell(new Phrase(manageUsers, contentMidText), new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								
								infoCell = getCell(new Phrase(" ", contentMidText), new Color(0xffffff), borderLight, 0, Cell.ALIGN_LEFT);
								infoCell.setVerticalAlignment(5);
								infoCell.setColspan(3);
								table.addCell(infoCell);
								obj.add(table);
								
								// These three spacing calls close one account before the next
								// account header.
								addSpace(obj,100,1,1f,0.5f,border);
								addSpace(obj,100,1,1f,0f,border);
								addSpace(obj,100,1,1f,0f,border);
								
								
						 
					 }
					 
					 
					 // Twelve spacing calls after the last account separate this resource block
					 // from the next one.
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
					 addSpace(obj,100,1,1f,0f,border);
			}
		}else{
			ViewRequest vr1 = null;
			vr1 = new ViewRequest(request,"");
			// cvc is first resolved for viewName. For Expiry, Integrity and Compliance, the
			// Xls-prefixed view replaces it, so those reports show the chart followed by that
			// view. Other sub modules get the named view.
			cvc = PDFUtil.getViewCtx(vr1,viewName);
			if(subModuleName.equals("Password Expiry") || subModuleName.equals("Password Inventory") || subModuleName.equals("Password Integrity") || subModuleName.equals("Password Compliance")){
				cvc = PDFUtil.getViewCtx(vr1,"Xls"+viewName);
			}
			PDFUtil.includeView(sc,cvc,parent,obj,pdfWriter,theme,boxType,true);
			// Ends the page after the included view, so content added to obj afterwards starts on
			// a new page.
			obj.newPage();
		}
		return new Chunk("\n");
		
	}
}
