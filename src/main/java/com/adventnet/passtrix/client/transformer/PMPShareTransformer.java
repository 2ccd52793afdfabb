/*
 * Fills in table cells for views that show who has been given access to resources, accounts and
 * groups, and what level of access they have. renderCell picks a branch by view name. Each branch
 * first runs the base rendering, then reads the cell's ICON attribute as a column marker and
 * rewrites the ICON and VALUE attributes. An access type name (owned, complete, readwrite,
 * readonly) becomes a tick image in one column and a cross image in the others. PDF output puts
 * the image path in ICON and blanks VALUE, while HTML output writes an img tag or leaves VALUE
 * alone. getAccessType and getAccessNumbers convert between numeric access codes and these names.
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
import com.adventnet.passtrix.role.RoleConstants;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class PMPShareTransformer extends DefaultTransformer {

	/**
	 * Numeric access codes grouped by level. "0" is listed as complete, but getAccessType tests
	 * for "0" first and returns owned for it.
	 */
	private static String[] complete = {"0","1","2","3","4"};
	/**
	 * Codes for modify access. Only this array and complete are wrapped in lists for lookup; any
	 * code not found in either list is treated as readonly by getAccessType.
	 */
	private static String[] readwrite = {"7","8","11","12","15","16"};
	private static String[] readonly = {"5","6","9","10","13","14"};
	private static List completeList = Arrays.asList(complete);
	private static List readwriteList = Arrays.asList(readwrite);
	/**
	 * Keys of row properties read through getAssociatedPropertyValue. SAT holds the access code on
	 * MSSQL and PTRX_ATYPE holds it on PostgreSQL.
	 */
	public static String iSAT = "SAT";
	public static String iPTRX_ATYPE = "PTRX_ATYPE";
	public static String iPTRX_RNAME = "PTRX_RNAME";
	public static String iPTRX_DESC = "PTRX_DESC";
	public static String iPTRX_DNSN = "PTRX_DNSN";
	public static String iPTRX_LOTN = "PTRX_LOTN";
	public static String iPTRX_DEPT = "PTRX_DEPT";
	public static String iPTRX_LNAME = "PTRX_LNAME";
	public static String iPTRX_RID = "PTRX_RID";
	public static String iPTRX_AID = "PTRX_AID";
	public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
	public static String iPTRX_RURL = "PTRX_RURL";
	public static String iPTRX_NOTES = "PTRX_NOTES";


	/**
	 * Replaces each of & < > " ' with its HTML entity and copies every other char unchanged, so
	 * "a<b" becomes "a&lt;b". A null input gives null back. Used where a name is joined after an
	 * img tag into a cell VALUE.
	 */
	private static String escapeHtml(String value) {
		if(value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps a numeric code or an access name to one of four names. Null gives "complete". The owned
	 * test comes first, so "0" gives owned even though it is in the complete list. Traces: "3"
	 * gives complete, "11" gives readwrite, "9" gives readonly, and an unknown string such as "x"
	 * also gives readonly. Names map to themselves, so calling it twice does no harm.
	 */
	public static String getAccessType(String access) throws Exception {
		String accessType = "complete";
		if(access != null) {
			if(access.equals("0") || "owned".equals(access)) {
				accessType = "owned";
			} else if((completeList.contains(access)) || "complete".equals(access)) {
				accessType = "complete";
			} else if((readwriteList.contains(access)) || "readwrite".equals(access)) {
				accessType = "readwrite";
			} else {
				accessType = "readonly";
			}
		}
		return accessType;
	}

	/**
	 * Reverse of getAccessType: maps an access name to its codes joined by commas, so "readwrite"
	 * gives "7,8,11,12,15,16". Null or an unknown name gives "0", the same result as "owned".
	 */
	public static String getAccessNumbers(String access) throws Exception {
		String accessType = "0";
		if(access != null) {
			if(access.equals("owned")) {
				accessType = "0";
			} else if(access.equals("complete")) {
				accessType = "0,1,2,3,4";
			}else if(access.equals("readwrite")) {
				accessType = "7,8,11,12,15,16";
			} else if(access.equals("readonly")) {
				accessType = "5,6,9,10,13,14";
			}
		}
		return accessType;
	}

	/**
	 * Rewrites the rendered attributes of one cell. The branches are tried in order, and a view
	 * name that matches none of them keeps the base rendering untouched.
	 */
	@Override
	public void renderCell(TransformerContext context)
	{
		try
		{
			ViewContext vc = context.getViewContext();
			HttpServletRequest request = vc.getRequest();
			String viewName = vc.getModel().getViewName();

			// Resource group and shared account views, including their PDF variants. Columns 1–4
			// are own, manage, modify and read ticks, 5 is the group type, 6 the account name and
			// 7 the group name.
			if((viewName != null) && ( viewName.equals("UserResGrpShared") || viewName.startsWith("UserResSharedAccountView") || viewName.startsWith("SuperPasswordSharedView") || viewName.equals("UsrGrpResGrpList") || viewName.equals("UserResGrpSharedForPdf") || viewName.equals("UsrGrpResGrpListForPdf") ||  viewName.equals("SuperUserResGrpShared") || viewName.equals("SuperUserResGrpSharedForPdf")))
			{
				// The base rendering runs first. At this point the ICON attribute holds the column
				// marker ("1", "2", …) that decides what this cell shows. It is read before any
				// branch clears ICON.
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();

				String id = (String)columnProperties.get("ICON");


				// Fallback used when no access value is read below.
				String accType = "readonly";
				
				String colValue = "";
				String grpName = "";
				
				Long ownerId=null;
				String userId=null;

				// For account views the access type comes from the row, and the viewer's USERID
				// request parameter is kept so it can be compared with the resource owner below.
				if(viewName.startsWith("UserResSharedAccountView") || viewName.startsWith("SuperPasswordSharedView")){
					
					userId=request.getParameter("USERID");
					Long resourceId= (Long) context.getAssociatedPropertyValue("PTRX_RID");
					
					ownerId=PMPUtils.getResourceOwnerId(resourceId);
					
					columnProperties.put("ICON", null);
					
					// Column 6 shows the account name, with a null name shown as "".
					if(id.equals("6")){
						Object accNameObj = context.getAssociatedPropertyValue(iPTRX_LNAME);
						String accName = accNameObj != null ? (String)accNameObj : "";
						colValue = accName;
						columnProperties.put("VALUE", colValue);
					}
					
					// PTRX_ATYPE is used only when it is a String; any other type keeps the
					// readonly default.
					if(context.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String) {
						accType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
					}
					
				}else {
					accType = (String)context.getAssociatedPropertyValue("ATYPE");
				}
				
				// A viewer who owns the resource always sees owned, and this check skips the
				// database-specific reads below. For example, USERID "5" with owner 5 gives owned.
				// This case can only occur in the account views, because ownerId stays null in the
				// others. A non-numeric USERID throws here, and the outer catch handles it.
				if((ownerId!=null) && (userId!=null) && (ownerId.longValue()== new Long(userId).longValue())){
					accType= "owned";
					
				} else 
				if(PersistenceHandler.isMSSQL) { 
					if((context.getAssociatedPropertyValue(iSAT)!=null)) { 
						accType = context.getAssociatedPropertyValue(iSAT).toString();
						accType = getAccessType(accType);
					} else if(viewName.startsWith("UserResSharedAccountView") || viewName.startsWith("SuperPasswordSharedView")) {
						accType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
					} else {
						accType = (String)context.getAssociatedPropertyValue("ATYPE");
					}
				} else if(PersistenceHandler.isPGSQL) {
					if((context.getAssociatedPropertyValue(iPTRX_ATYPE)!=null)) {
						accType = context.getAssociatedPropertyValue(iPTRX_ATYPE).toString();
						accType = getAccessType(accType);
					} else if(viewName.startsWith("UserResSharedAccountView") || viewName.startsWith("SuperPasswordSharedView")) {
						accType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
					} else {
						accType = (String)context.getAssociatedPropertyValue("ATYPE");
					}

				}
				// Exactly one of the four images becomes the tick. readonly maps to read,
				// readwrite to modify, complete to manage, and any other value, including owned,
				// maps to own.
				String readImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				columnProperties.put("ICON", null);

				if(accType.equals("readonly"))
				{
					readImgSrc = "/themes/passtrix/images/applicable.png";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("readwrite"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/applicable.png";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("complete"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/applicable.png";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/applicable.png";

				}

				// The output is treated as PDF when the request URI ends with "pdf" or the URI
				// parameter equals "pdf".
				String URI  = request.getRequestURI();
				String paramURL = request.getParameter("URI");

				columnProperties.put("ICON", null);
				// PDF variants of the views force PDF mode whatever the request says, by
				// overriding both values.
				if((viewName.equals("UserResGrpSharedForPdf") || "UsrGrpResGrpListForPdf".equals(viewName) || "SuperUserResGrpSharedForPdf".equals(viewName))){
					URI = "UserAccessReport.pdf";
					paramURL = "pdf";
				}

				// In PDF mode VALUE is blanked so only the image prints. In HTML mode only ICON is
				// set, and VALUE keeps what the base rendering produced.
				if(id.equals("1")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(ownImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("ICON", CDNServerUtil.getFilePath(ownImgSrc));
				}
				}
				if(id.equals("2")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(manageImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("ICON", CDNServerUtil.getFilePath(manageImgSrc));
				}
				}
				if(id.equals("3")) {
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(modifyImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("ICON", CDNServerUtil.getFilePath(modifyImgSrc));
				}
				}
				if(id.equals("4")){

				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(readImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("ICON", CDNServerUtil.getFilePath(readImgSrc));
				}
				}
				// Column 5 shows the type that PMPNotificationUtils returns for the group name,
				// and column 7 shows the group name beside the resource group icon.
				if(id.equals("5")){
					grpName = (String)context.getAssociatedPropertyValue("GRPNAME");
					
					String resGType = PMPNotificationUtils.getResGrpType(grpName);
					columnProperties.put("VALUE", resGType);
				}
				else if(id.equals("7"))
				{
					grpName = (String)context.getAssociatedPropertyValue("GRPNAME");
					colValue = grpName;

					columnProperties.put("VALUE", colValue);
					columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/resource_group_ico.gif"));


				}



			}
			else if("ResGrpSharedUsersList".equals(viewName))
			{
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();
				context.getRowIndex();



				String id = (String)columnProperties.get("ICON");


				String accType = "readonly";
				// Both of these initial values are replaced by the row's ROLE and USERID just
				// below. A null USERID throws when isSuperAdmin unboxes it.
				String role = I18NUserUtil.getMsg("java.CustomImportUsersAction.Password_User");
				Long userId= new Long(0);
				String colValue = "";
				accType = (String)context.getAssociatedPropertyValue("ACCESSTYPE");
				userId= (Long)context.getAssociatedPropertyValue("USERID");
				role= (String)context.getAssociatedPropertyValue("ROLE");
				String fullName = (String)context.getAssociatedPropertyValue("FULLNAME");
				String img = "/themes/passtrix/images/admin.png";

				// A super admin always shows as complete with the superadmin image, whatever
				// ACCESSTYPE says. Every other role, matched or not, gets the admin image.
				boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());

				if(!isSuperAdmin) {

					if(role.equals(RoleConstants.DefaultRoles.administrator().roleName)){
						img="/themes/passtrix/images/admin.png";
					}
					else if(role.equals(RoleConstants.DefaultRoles.password_administrator().roleName)){
						img="/themes/passtrix/images/admin.png";
					}
					else if(role.equals(RoleConstants.DefaultRoles.password_auditor().roleName)){
						img="/themes/passtrix/images/admin.png";
					}
					else
					{
						img ="/themes/passtrix/images/admin.png";
					}
				}
				else
				{
					accType = "complete";
					img ="/themes/passtrix/images/superadmin.png";
				}

				// Same image mapping as the first branch. Any value outside the three names,
				// including owned, gives the own tick.
				String readImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				columnProperties.put("ICON", null);

				if(accType.equals("readonly"))
				{
					readImgSrc = "/themes/passtrix/images/applicable.png";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("readwrite"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/applicable.png";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("complete"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/applicable.png";
					ownImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
					ownImgSrc = "/themes/passtrix/images/applicable.png";

				}




				String URI  = request.getRequestURI();
				String paramURL = request.getParameter("URI");

				columnProperties.put("ICON", null);

				// The user column counts csv and xls exports as plain output as well as pdf. Plain
				// output puts the image in ICON and the raw full name in VALUE. HTML output joins
				// an img tag with the escaped name into VALUE. This image path is not passed
				// through CDNServerUtil.getFilePath.
				if(id.equals("1")){
				if(((URI!=null) && ((URI.endsWith("pdf"))||(URI.endsWith("csv"))||(URI.endsWith("xls")))) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", img);
					columnProperties.put("VALUE", fullName);
				} else {
					colValue = "<img src=\""+img+"\"></img>"+escapeHtml(fullName);
					columnProperties.put("VALUE", colValue);
				}
				}
				// Unlike the first branch, HTML output here writes the tick image as an img tag in
				// VALUE and leaves ICON null. Only pdf, not csv or xls, changes these columns.
				if(id.equals("2")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(ownImgSrc));
					columnProperties.put("VALUE", "");
				} else {

					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(ownImgSrc)+"\"></img>");
				}
				}
				if(id.equals("3")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(manageImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(manageImgSrc)+"\"></img>");
				}
				}
				if(id.equals("4")) {
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(modifyImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(modifyImgSrc)+"\"></img>");
				}
				}
				if(id.equals("5"))
				{
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(readImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(readImgSrc)+"\"></img>");
				}
				}



			}else if(("ResGrpSharedUserGrpList".equals(viewName) || "ResSharedUserGrpList".equals(viewName)))
			{
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();
				context.getRowIndex();

				String id = (String)columnProperties.get("ICON");


				String accType = "readonly";

				String colValue = "";

				accType = (String)context.getAssociatedPropertyValue("ACCESSTYPE");

				String grpName = (String)context.getAssociatedPropertyValue("GROUPNAME");

				String readImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String manageImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String img = "/themes/passtrix/images/usergroup.gif";

				columnProperties.put("ICON", null);

				if(accType.equals("readonly"))
				{
					readImgSrc = "/themes/passtrix/images/applicable.png";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("readwrite"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/applicable.png";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("complete"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/applicable.png";

				}
				else
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}

				String URI  = request.getRequestURI();
				String paramURL = request.getParameter("URI");

				columnProperties.put("ICON", null);

				// Column 1 shows the group name, handled the same way as the user name in the
				// branch above. Column 2 gets no handling, so only its ICON is cleared.
				if(id.equals("1")){
				if(((URI!=null) && ((URI.endsWith("pdf"))||(URI.endsWith("csv"))||(URI.endsWith("xls")))) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", img);
					columnProperties.put("VALUE", grpName);
				} else {
					colValue = "<img src=\""+img+"\"></img>"+escapeHtml(grpName);
					columnProperties.put("VALUE", colValue);
				}
				}
				// Columns 3, 4 and 5 show manage, modify and read ticks, handled as in the users
				// branch.
				if(id.equals("3")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(manageImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(manageImgSrc)+"\"></img>");
				}
				}
				if(id.equals("4")){
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(modifyImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(modifyImgSrc)+"\"></img>");
				}
				}
				if(id.equals("5"))
				{
				if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
					columnProperties.put("ICON", CDNServerUtil.getFilePath(readImgSrc));
					columnProperties.put("VALUE", "");
				} else {
					columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(readImgSrc)+"\"></img>");
				}
				}



			}
			else if("UserGrpResSharedView".equals(viewName))
			{
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();


				String colValue = null;
				String id = (String)columnProperties.get("ICON");



				columnProperties.put("ICON", null);

				String  osType = (String)context.getAssociatedPropertyValue("RTYPE");

				columnProperties.put("ICON", null);

				if(id.equals("1")) {
					String resName = "";
					// RNAME may arrive as a String, a stream or raw bytes
					if(context.getAssociatedPropertyValue("RNAME") instanceof String) {
					resName = (String)context.getAssociatedPropertyValue("RNAME");
					} else if(context.getAssociatedPropertyValue("RNAME") instanceof ByteArrayInputStream) {
						// The stream is read to its end and decoded as UTF-8. The byte array below
						// is decoded the same way.
						byte[] streamBytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("RNAME"));
						resName = new String(streamBytes, "UTF-8");
					} else {
						byte[] rawBytes = (byte[])context.getAssociatedPropertyValue("RNAME");
						resName = new String(rawBytes, "UTF-8");
					}
					
					colValue = resName;
					columnProperties.put("VALUE", colValue);
					columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));
				}
				// OS icon at 16 by 16 pixels, followed by the escaped OS type text.
				if(id.equals("2"))
				{
					String osIcon = PMPUtils.getOsIcon(osType);
					colValue = "<img src=\""+osIcon+"\"  width=\"16px\" height=\"16px\">"+escapeHtml(osType);

					columnProperties.put("VALUE", colValue);
				}



			}
			else if("UserGrpAccountSharedView".equals(viewName))
			{
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();
				context.getRowIndex();


				String id = (String)columnProperties.get("ICON");


				String accType = "readonly";

				String colValue = "";
				String resGrpType = "";
				String grpName = "";

				// ACCTYPE must be an access name here, because it is compared directly without
				// getAccessType.
				accType = (String)context.getAssociatedPropertyValue("ACCTYPE");
				Object accNameObj = context.getAssociatedPropertyValue("ANAME");
				String accName = accNameObj != null ? (String)accNameObj : "";
				// ICON is cleared once for every column. In HTML mode the tick columns leave it
				// null and carry the image in VALUE.
				columnProperties.put("ICON", null);

				if(id.equals("1"))
				{
					colValue = accName;
					columnProperties.put("VALUE", colValue);
				}

				String readImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
				String manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				if(accType.equals("readonly"))
				{
					readImgSrc = "/themes/passtrix/images/applicable.png";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("readwrite"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/applicable.png";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}
				else if(accType.equals("complete"))
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/applicable.png";

				}
				else
				{
					readImgSrc = "/themes/passtrix/images/not_applicable.gif";
					modifyImgSrc = "/themes/passtrix/images/not_applicable.gif";
					manageImgSrc = "/themes/passtrix/images/not_applicable.gif";

				}

				String URI  = request.getRequestURI();
				String paramURL = request.getParameter("URI");

				if(id.equals("2")){
					if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
						columnProperties.put("ICON", CDNServerUtil.getFilePath(manageImgSrc));
						columnProperties.put("VALUE", "");
					} else {
						columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(manageImgSrc)+"\"></img>");
					}
				}
				if(id.equals("3")){
					if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
						columnProperties.put("ICON", CDNServerUtil.getFilePath(modifyImgSrc));
						columnProperties.put("VALUE", "");
					} else {
						columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(modifyImgSrc)+"\"></img>");
					}
				}
				if(id.equals("4")){
					if(((URI!=null) && URI.endsWith("pdf")) || ((paramURL!=null) && paramURL.equals("pdf"))){
						columnProperties.put("ICON", CDNServerUtil.getFilePath(readImgSrc));
						columnProperties.put("VALUE", "");
					} else {
						columnProperties.put("VALUE", "<img src=\""+CDNServerUtil.getFilePath(readImgSrc)+"\"></img>");
					}
				}



			}
			else if(viewName != null  && (viewName.startsWith("UserResourceShared") || viewName.startsWith("SuperResSharedView")))
			{
				super.renderCell(context);

				TableTransformerContext tableContext = (TableTransformerContext)context;
				HashMap columnProperties = tableContext.getRenderedAttributes();
				context.getRowIndex();

				Object rNameObj = context.getAssociatedPropertyValue(iPTRX_RNAME);
				// A null resource name is shown as "".
				String resName = rNameObj != null ? (String)rNameObj : "";
				
				String osType = (String)context.getAssociatedPropertyValue(iPTRX_OSTYPE);


				String id = (String)columnProperties.get("ICON");
				String colValue = "";

				// Column 3 puts the OS icon path in ICON and the plain OS type in VALUE. The
				// colValue string built here is not stored.
				if(id.equals("3")){
					String osIcon = PMPUtils.getOsIcon(osType);
					colValue = "<img src=\""+osIcon+"\"  width=\"21px\" height=\"20px\">";
					columnProperties.put("ICON", osIcon);
					columnProperties.put("VALUE", osType);
				}

				// Column 2 clears ICON and shows the resource name. Columns other than 2 and 3
				// keep the ICON value the base rendering set.
				if(id.equals("2"))
				{
					colValue = resName;
					columnProperties.put("ICON", null);
					columnProperties.put("VALUE", colValue);
				}




			}


		}
		catch(Exception exp)
		{
			// Any failure is printed, and the cell keeps the attributes set before the exception.
			// Rendering of later cells carries on.
			exp.printStackTrace();
		}
	}

	
}
