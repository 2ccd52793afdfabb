/*
 * Renders the cells of the PCI account report table, where each cell's ICON attribute acts as a
 * selector for what to show. Codes 1 to 3 show the resource name, login name and OS type; code 4
 * runs password checks and marks the row compliant or non-compliant. Code 4 also leaves the failed
 * sections in the PCI_VIOL_SECTION request attribute, which a later code 5 cell prints, so the two
 * cells depend on render order within one request. Any exception is caught and logged, leaving
 * whatever the base renderer already set.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class PciReportsLatestTransformer extends DefaultTransformer{

	private static Logger log = Logger.getLogger(AuditTransformer.class.getName()); 
		
	@Override
	public void renderCell(TransformerContext context) {
		
			try {
				ViewContext vc = context.getViewContext();
				vc.getRequest();
				String viewName = vc.getModel().getViewName();
				// The base renderer runs first so the attributes read below, such as ICON, are
				// already filled in and can then be overwritten.
				super.renderCell(context);
				
				String ids = "";
				if("AccountListForPCIQueryReport".equals(viewName)) {
					
					TableTransformerContext tableContext = (TableTransformerContext)context;
					HashMap columnProperties = tableContext.getRenderedAttributes();
					String osType = (String) context.getAssociatedPropertyValue("OPERATINGSYSTEM");
					Long accId = (Long) context.getAssociatedPropertyValue("ACCOUNTID");
					
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal2 = (Calendar) cal.clone();
					// sDate is the start of the day 90 days before now, as "yyyy-MM-dd 00:00:00",
					// and is the cutoff passed to the not-changed-for-days check.
					cal2.add(Calendar.DAY_OF_YEAR, -90);
					String sDate = sd.format(cal2.getTime());
					sd.format(cal.getTime());
										
					sDate = sDate + " 00:00:00";

					// ICON is read as the column selector and then cleared so no icon is drawn; a
					// value other than "1" to "5" leaves VALUE as the base renderer set it.
					ids = (String) columnProperties.get("ICON");
					columnProperties.put("ICON" , null);
					
					String colValue = "";
					
					if("1".equals(ids)) {
						
						String resName = "";
						// The name may arrive as a String, a ByteArrayInputStream or a byte array,
						// and the last two are decoded as UTF-8; a null value reaches the byte[]
						// branch and throws, which the outer catch logs.
						if (context.getAssociatedPropertyValue("RESOURCENAME") instanceof java.lang.String) {
							resName = (String) context.getAssociatedPropertyValue("RESOURCENAME");
						} else if (context.getAssociatedPropertyValue("RESOURCENAME") instanceof java.io.ByteArrayInputStream) {
							byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("RESOURCENAME"));
							resName = new String(bytes, "UTF-8");
						} else {
							byte[] bytes = (byte[]) context.getAssociatedPropertyValue("RESOURCENAME");
							resName = new String(bytes , "UTF-8");
						}
						
						colValue = resName;
						columnProperties.put("VALUE", colValue);
					}
					
					if("2".equals(ids)) {
						
						String accountName = "";
						if (context.getAssociatedPropertyValue("LOGINNAME") instanceof java.lang.String) {
							accountName = (String) context.getAssociatedPropertyValue("LOGINNAME");
						} else if (context.getAssociatedPropertyValue("LOGINNAME") instanceof java.io.ByteArrayInputStream) {
							byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("LOGINNAME"));
							accountName = new String(bytes, "UTF-8");
						} else {
							byte[] bytes = (byte[]) context.getAssociatedPropertyValue("LOGINNAME");
							accountName = new String(bytes , "UTF-8");
						}
						colValue = accountName;
						columnProperties.put("VALUE", colValue);
					}
					
					if("3".equals(ids))
						columnProperties.put("VALUE", osType);
				
					if("4".equals(ids)) {

						boolean one = PMPReportUtils.isPasswordNeverChanged(accId); // 2.1
						boolean eight = PMPReportUtils.isNonAlphaNumericPassword(accId); // 8.5.11
						boolean fourA = PMPReportUtils.isPasswordHistLessThanFour(accId); // 8.5.12
						boolean nineA = PMPReportUtils.isPasswordNotChangedForDays(accId,sDate); // 8.5.9					
						boolean ten = PMPReportUtils.isPasswordLengthBelowLimit(accId); // 8.5.10
						
						// Unlike the other checks, this one flags a violation when it returns
						// false.
						boolean twoA = PMPReportUtils.isPasswordChangedSecurely(accId); //2.3 & 8.4
						// counter counts failed checks. The section list is built in a fixed order
						// (2.1, 2.3 and 8.4, 8.5.9, 8.5.10, 8.5.11, 8.5.12), which differs from
						// the order the checks run. For example, if only the never-changed and
						// length checks fail, violSection is "2.1, 8.5.10" and counter is 2.
						int counter = 0;
						// violSection is reset for each "4" cell. The "5" cell prints whatever the
						// last "4" cell of the same request left, so it matches its row only when that row's "4"
						// cell was rendered just before it.
						String violSection = null;
						
							if(one) {
								if(violSection == null)
									violSection = "2.1";
								 else 
									violSection += ", 2.1";
								
								counter++;
							}
							
							if(!twoA) {
								if(violSection == null)
									violSection = "2.3, 8.4";
								 else 
									violSection += ", 2.3, 8.4";
								
								counter++;
							}
							if(nineA ) {
								if(violSection == null)
									violSection = "8.5.9";
								 else 
									violSection += ", 8.5.9";
								
								counter++;
							}
					
							if(ten) {
								if(violSection == null)
									violSection = "8.5.10";
								 else 
									violSection += ", 8.5.10";
								
								counter++;
							}

							if(eight) {
								if(violSection == null)
									violSection = "8.5.11";
								 else 
									violSection += ", 8.5.11";
								
								counter++;
							}
							if(fourA) {
								if(violSection == null)
									violSection = "8.5.12";
								 else 
									violSection += ", 8.5.12";
								
								counter++;
							}
								
							if(violSection == null)
								violSection = " - ";
							
							
							// counter is non-zero exactly when some section was added, so this
							// matches violSection not being " - ". Any failure gives the red
							// non-compliant label; none gives the green compliant label.
							if(counter != 0){
								colValue = I18NUserUtil.getMsg("java.PciReportTransformer.Non_Compliant");
								columnProperties.put("CSS", "redTxt");
							}
							else {
								colValue = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
								columnProperties.put("CSS", "greenTxt");
							}
							columnProperties.put("VALUE", colValue);
							vc.getRequest().setAttribute("PCI_VIOL_SECTION", violSection);
					}
					// Wraps the stored sections in brackets, e.g. "[ 2.1, 8.5.10 ]" or "[  -  ]".
					// If no code 4 cell has run in this request, the attribute is null and the
					// text becomes "[ null ]".
					if("5".equals(ids))
						columnProperties.put("VALUE","[ " + vc.getRequest().getAttribute("PCI_VIOL_SECTION") + " ]");
						
					}
				
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage());
				log.log(Level.FINEST,e.getMessage(),e);
			}
	}
	
}
