/*
 * Fills in table cells and one column header for the report views of the password manager's web
 * client, on top of the table framework's default transformer. renderCell picks a branch by view
 * name. Most branches first let the default transformer render, then rewrite the VALUE, ICON, CSS
 * and tooltip entries of the cell's rendered attribute map using the row's associated properties,
 * the request and static helper lookups. Inside a branch the column is usually identified by a
 * marker string found under ICON after the default rendering, so that entry is read before it is
 * removed or overwritten. A second, independent chain renders the access control lists again to
 * fill the just-in-time privilege elevation column, putting back the first pass's attributes for
 * every other column. renderHeader adds the default time zone name to one header.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ROPersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so every value it writes comes from the context passed in and from static
 * helper lookups.
 */
public class PMPReportTransformer extends DefaultTransformer {

    /**
     * Renders one cell. Two if-else chains run in turn: the first writes the ordinary report
     * columns, and the second handles the elevation column of access control lists and also
     * AccountListView. Any exception from either is caught at the end and only printed. A failed
     * lookup therefore leaves the cell with whatever attributes were already written, and nothing
     * propagates to the caller.
     */
    @Override
    public void renderCell(TransformerContext context) {

        try {
            ViewContext vc = context.getViewContext();
            String uniqid = vc.getUniqueId();

            // The request is needed later for the export checks on the request URI and the URI
            // parameter, for the PassIntegrityAccList resource id, and for the script nonce in
            // PolicyExpiry.
            HttpServletRequest request = vc.getRequest();
            String viewName = vc.getModel().getViewName();
            // Logged-in user views. Column 1 is the full name with a role icon, column 2 the
            // session count with a host tooltip, and column 3 the last login time.
            if(  ("UserLoggedInDetail").equals(viewName) || ("RoleBasedUserLoggedIn").equals(viewName) || ("SuperAdminUserLoggedIn").equals(viewName) ) //No I18N
            {
                // The default rendering runs first so that the attribute map holds the configured
                // VALUE and the column marker under ICON. Every read below depends on it.
                super.renderCell(context);

                // The cast gives access to the rendered attribute map, which is changed in place
                // to alter what the cell shows.
                TableTransformerContext tableContext = (TableTransformerContext) context;
                int rowIndex = context.getRowIndex();
                HashMap columnProperties = tableContext.getRenderedAttributes();
                // The marker is taken out at once, so columns not matched below render without an
                // icon. Only the full-name column puts one back.
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long userId = (Long) context.getAssociatedPropertyValue("USERID"); //No I18N
                String role = (String) context.getAssociatedPropertyValue("ROLE"); //No I18N
                String fullName = (String) context.getAssociatedPropertyValue("FULLNAME"); //No I18N
                Long sessionCount = null;
				sessionCount = (Long)context.getAssociatedPropertyValue("SESSIONCOUNT");
                Long logedinTime = (Long) context.getAssociatedPropertyValue("LOGEDINTIME"); //No I18N
                String colValue = "";

                String img = "/themes/passtrix/images/admin.png"; //No I18N
				// The image is decided by user id through ResourceUtils.isSuperAdmin, not by ROLE.
				// Every role case picks the admin image, and only super admins get the superadmin
				// image.
				boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                if(!isSuperAdmin)
                {
                    if( role.equals(RoleConstants.DefaultRoles.administrator().roleName) )
                    {
                         img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_administrator().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_auditor().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                }
                else
                {
                    img = "/themes/passtrix/images/superadmin.png"; //No I18N
                }
                if( ("1").equals(id) )
                {
                    colValue = fullName;
                    columnProperties.put("VALUE", colValue);
                    columnProperties.put("ICON",CDNServerUtil.getFilePath(img)); //No I18N
                }
                if( ("2").equals(id) ) //No I18N
                {
                    // The session count goes into ACTUAL_VALUE while VALUE is a single space, and
                    // pmpShowMessageOnTextMouseOver is named as the MESSAGE_DISPLAYER.
                    // TRIMMED_VALUE holds the localized connected-from label followed by the host
                    // list from AuditUtils. The access request views use the same set of keys for
                    // long reasons.
                    String userHostList = AuditUtils.getActiveSessionUserHost(userId);
                    colValue = ""+sessionCount; //No I18N
					columnProperties.put("ACTUAL_VALUE", colValue);
					columnProperties.put("VALUE", " ");
					columnProperties.put("MESSAGE_DISPLAYER", "pmpShowMessageOnTextMouseOver"); //No I18N
					columnProperties.put("TRIMMED_VALUE", I18NUserUtil.getMsg("java.PMPReportTransformer.Connected_From_IP_Address") +userHostList);
                }
				if( ("3").equals(id) ) //No I18N
                {
                 // The last login text is built by AuditUtils from the row's LOGEDINTIME and the
                 // user id.
                 String lastLogin = AuditUtils.getLastLoginTime(logedinTime, userId);
                 columnProperties.put("VALUE", lastLogin);
                }
            }
            else if(("DisabledResourceDetails").equals(viewName) || ("XlsDisabledResourceReportDetails").equals(viewName) )//No I18N
            {
                // Disabled resource views. Only column 1 is changed: it shows the RESOURCETYPE
                // text with the icon PMPUtils.getOsIcon returns for it. Other columns keep their
                // default VALUE.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                int rowIndex = context.getRowIndex();
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                String colValue = "";
                // ICON is set to null here rather than removed. Column 1 then replaces it with the
                // OS icon.
                columnProperties.put("ICON", null);
                if( ("1").equals(id) )
                {
                    String osType = (String) context.getAssociatedPropertyValue("RESOURCETYPE");
                    String imglock = PMPUtils.getOsIcon(osType);
                    colValue = osType;
                    columnProperties.put("VALUE", colValue);
                    columnProperties.put("ICON", imglock);
                }
         }
            else if(("ResourceNotInResourceGroup").equals(viewName) || ("XlsResourceNotInResourceGroup").equals(viewName) )  //No I18N
            {
                // Resources outside any resource group. Column 1 is the login name, column 2 the
                // resource name and column 3 the OS type with its icon.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                int rowIndex = context.getRowIndex();
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                String colValue = "";
                columnProperties.put("ICON", null);
                // id.equals is called on the marker directly. A column without a marker therefore
                // throws a NullPointerException and ends in the catch block, keeping the default
                // rendering with ICON already nulled.
                if( id.equals("2") ) //No I18N
                {
					String rName = "";
                    // The name may arrive as a String, a ByteArrayInputStream or a byte[]. The
                    // latter two are decoded as UTF-8. Any other type fails the cast in the last
                    // branch and ends in the catch block. The same three-way decoding is repeated
                    // for every stored name below.
                    if(context.getAssociatedPropertyValue("PTRX_RNAME") instanceof String)
                    {
                        rName = (String) context.getAssociatedPropertyValue("PTRX_RNAME");
                    }
                    else if (context.getAssociatedPropertyValue("PTRX_RNAME") instanceof ByteArrayInputStream)
                    {

                    byte[] rbytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("PTRX_RNAME")); //No I18N
                    rName = new String(rbytes, "UTF-8"); //No I18N
                    }
                    else
                    {
                            byte[] rbytes =  (byte[]) context.getAssociatedPropertyValue("PTRX_RNAME"); //No I18N
                            rName = new String(rbytes, "UTF-8"); //No I18N
                    }
                    colValue = rName;
                    columnProperties.put("VALUE", colValue);
                }

            // Same decoding for PTRX_LNAME, the login name column.
            if( id.equals("1") ) //No I18N
                {

                    String lName = "";
                    if(context.getAssociatedPropertyValue("PTRX_LNAME") instanceof String)
                    {
                        lName = (String) context.getAssociatedPropertyValue("PTRX_LNAME");
                    }
                    else if (context.getAssociatedPropertyValue("PTRX_LNAME") instanceof ByteArrayInputStream)
                    {

                    byte[] lbytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("PTRX_LNAME")); //No I18N
                    lName = new String(lbytes, "UTF-8"); //No I18N
                    }
                    else
                    {
                            byte[] lbytes =  (byte[]) context.getAssociatedPropertyValue("PTRX_LNAME"); //No I18N
                            lName = new String(lbytes, "UTF-8"); //No I18N
                    }
                    colValue = lName;
                    columnProperties.put("VALUE", colValue);
                }
                       if( id.equals("3") ) //No I18N
                    {
						// Same pattern as the disabled resource view: the OS type is shown as text
						// and also selects the icon.
						String osType = (String) context.getAssociatedPropertyValue("PTRX_OSTYPE");
						String imglock = PMPUtils.getOsIcon(osType);
						colValue = osType;
						columnProperties.put("VALUE", colValue);
						columnProperties.put("ICON", imglock);
                }
            }
            else if( ("RoleBasedUserList").equals(viewName) || ("SuperAdminUserListReport").equals(viewName) || ("SuperAdminAlertList").equals(viewName) || ("SuperAdminList").equals(viewName) || ("SuperAdminUserListReport").equals(viewName) )//No I18N
            {
                // User list views. The icon rules match the logged-in view. Columns 2 to 4 derive
                // session information from AuditUtils.getUserSessionTime.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                int rowIndex = context.getRowIndex();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long userId = (Long) context.getAssociatedPropertyValue("USERID"); //No I18N
                String role = (String) context.getAssociatedPropertyValue("ROLE"); //No I18N
                String fullName = (String) context.getAssociatedPropertyValue("FULLNAME"); //No I18N
                Long openTime = (Long) context.getAssociatedPropertyValue("opentime"); //No I18N
                Long sessionId = (Long) context.getAssociatedPropertyValue("SESSION_ID"); //No I18N
                String colValue = "";

                String img = "/themes/passtrix/images/admin.png"; //No I18N
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                if(!isSuperAdmin)
                {
                    if( role.equals(RoleConstants.DefaultRoles.administrator().roleName) )
                    {
                         img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_administrator().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_auditor().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                }
                else
                {
                    img = "/themes/passtrix/images/superadmin.png"; //No I18N
                }
                if( ("1").equals(id) )
                {
                    colValue = fullName;
                    columnProperties.put("VALUE", colValue);
                    columnProperties.put("ICON",CDNServerUtil.getFilePath(img)); //No I18N
                }
                if( id.equals("2") ) //No I18N
                {
                    // Columns 2 and 4 make this same call with true and -1L. Column 3 passes false
                    // and the row's SESSION_ID, so both kinds of time come from one helper and
                    // differ only by these arguments.
                    String currentLoggedInTime = AuditUtils.getUserSessionTime(userId, true, -1L);
                    columnProperties.put("VALUE", currentLoggedInTime);
                }
                if( id.equals("3") ) //No I18N
                {
                    String lastLogin = AuditUtils.getUserSessionTime(userId, false, sessionId);
                    columnProperties.put("VALUE", lastLogin);
                }
				if( id.equals("4") ) //No I18N
                {
                String  currentLoggedInTime = AuditUtils.getUserSessionTime(userId, true, -1L);
				// The status is derived from the current session text. A null value or the
				// localized N/A text gives Closed, and anything else gives Active. Both words are
				// fixed English, not localized.
				if(currentLoggedInTime == null || (currentLoggedInTime.equals(I18NUserUtil.getMsg("java.AddAccountAction.NA")))){
					columnProperties.put("VALUE","Closed"); //No I18N
				}else{
					columnProperties.put("VALUE","Active"); //No I18N
				}
                }
            }
            else if( ("AccessControlAutoApproveList").equals(viewName) || ("AccessControlAutoApproveListDummyISO").equals(viewName) || ("AccessControlAutoApproveListDummyNERC").equals(viewName) ||("XlsAccessControlAutoApproveList").equals(viewName) || ("CurrentAccountAccessControlAutoApproveList").equals(viewName) || ("AccountAccessControlAutoApproveList").equals(viewName) || ("AccountAccessControlAutoApproveListDummyISO").equals(viewName) || ("AccountAccessControlAutoApproveListDummyNERC").equals(viewName) || ("XlsAccountAccessControlAutoApproveList").equals(viewName) || ("XlsCurrAccAccessControlAutoApproveList").equals(viewName) )//No I18N
            {
                // Auto-approval views at resource and account level. Column 1 is the resource name
                // with a monitor icon. Columns 2 and 3 describe the auto-approval time frame. The
                // five associated-property reads that follow discard their results.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
				String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                context.getAssociatedPropertyValue("Ptrx_RequestRelease.STATUS");//No I18N
                context.getAssociatedPropertyValue("Ptrx_RequestRelease.PASSWDID");//No I18N
                context.getAssociatedPropertyValue("Ptrx_RequestRelease.USER_ID");//No I18N
                context.getAssociatedPropertyValue("Ptrx_Account.ACCOUNTID");//No I18N
                context.getAssociatedPropertyValue("Ptrx_Resource.RESOURCEID");//No I18N
                // This default stays when the time frame map carries the -1 key.
                String colValue = I18NUtil.getMsg("java.AddAccountAction.NA");
				String URI =  request.getRequestURI();
				String paramURL = request.getParameter("URI"); //No I18N
				// A null request URI is treated as an xls export. Both URI and paramURL are forced
				// to xls so that the export checks match.
				if(URI==null)
				{
					URI="xls"; //No I18N
					paramURL = "xls"; //No I18N
				}
                Boolean IS_ALLDAY_AUTOAPPROVED = (Boolean)context.getAssociatedPropertyValue("IS_ALLDAY_AUTOAPPROVED");
                Boolean helpdeskApproval = (Boolean)context.getAssociatedPropertyValue("Ptrx_AccessControl.HELPDESK_APPROVAL");  //No I18N

				if( id.equals("1") ) //No I18N
                {
                    String org_colValue = (String) columnProperties.get("VALUE"); //No I18N
					// Both branches assign the unchanged default value, so the export test makes
					// no difference to this column. The monitor icon is set either way.
					if( (  URI != null && (URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) ) || (paramURL!=null && (paramURL.equals("pdf")) ) )
					{
						colValue = org_colValue;
					}
					else
					{
						colValue = org_colValue;
					}
                    columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png")); //No I18N
                    columnProperties.put("VALUE", colValue);
                }
                else if(("2".equals(id)) || ("3".equals(id)) ) //No I18N
                {
                    // Helpdesk approval takes precedence over all-day auto approval, and either
                    // one replaces the per-day listing. A null Boolean counts as false.
                    if(helpdeskApproval != null && helpdeskApproval){
                        colValue=I18NUserUtil.getMsg("jsp.resource.AccessControlView.All_times_during_the_day_HelpDesk");
                    }else if(  IS_ALLDAY_AUTOAPPROVED != null && IS_ALLDAY_AUTOAPPROVED){
                        colValue=I18NUserUtil.getMsg("jsp.resource.AccessControlView.All_times_during_the_day");
                    }else{
                        // ACCESSCONTROL_ID selects the access control whose time frames are
                        // listed.
                        Long ACCESSCONTROL_ID = (Long)context.getAssociatedPropertyValue("ACCESSCONTROL_ID");

                        StringBuilder columnMessage = new StringBuilder("");

                        // The array is indexed by the map key: 0 is Everyday and 1 to 7 are Sunday
                        // to Saturday. A key outside 0 to 7 throws ArrayIndexOutOfBoundsException
                        // and ends in the catch block.
                        String[] daytodisplay = {"jsp.resource.AccessControlView.Everyday","jsp.resource.AccessControlView.Sunday","jsp.resource.AccessControlView.Monday","jsp.resource.AccessControlView.Tuesday","jsp.resource.AccessControlView.Wednesday","jsp.resource.AccessControlView.Thursday","jsp.resource.AccessControlView.Friday","jsp.resource.AccessControlView.Saturday" }; // No I18N

                        // Each key is a day index and each value is a JSONArray of ranges, each
                        // with FROM_HRS, FROM_MINS, TO_HRS and TO_MINS.
                        HashMap<Integer,JSONArray> autoApprovalDayTime = AccessControlUtils.getAutoApprovalTime(ACCESSCONTROL_ID);

                        // A key of -1 means no time frame to list
                        if(!autoApprovalDayTime.containsKey(-1)){
                            Iterator<Map.Entry<Integer,JSONArray> > entries = autoApprovalDayTime.entrySet().iterator();
                            // count is the number of days already written and timeconf the number
                            // of ranges written for the current day. Together they decide whether
                            // a range opens the message, continues a day after a comma, or starts
                            // a new day after a space.
                            int count = 0;
                            while (entries.hasNext()) {
                                int timeconf = 0;
                                Map.Entry<Integer,JSONArray> entry = entries.next();
                                JSONArray multipleTimeConfForDay = entry.getValue();
                                int length = multipleTimeConfForDay.length();
                                for(int i=0;i<length;i++){
                                    JSONObject timeConf = (JSONObject)multipleTimeConfForDay.get(i);
                                    int fromTimerHours = timeConf.getInt("FROM_HRS"); //No I18N
                                    int fromTimerMins = timeConf.getInt("FROM_MINS"); //No I18N
                                    int toTimerHours = timeConf.getInt("TO_HRS"); //No I18N
                                    int toTimerMins = timeConf.getInt("TO_MINS"); //No I18N

                                    int autoday = entry.getKey();
                                    // Each part is zero-padded to two digits, so hour 9 and minute
                                    // 5 become 09 and 05.
                                    String fromHrStr = String.format("%02d", fromTimerHours);
							        String toHrStr = String.format("%02d", toTimerHours);
							        String toMinsStr = String.format("%02d", toTimerMins);
                                    String fromMinsStr = String.format("%02d", fromTimerMins);
                                    // An all-zero range stands for the whole day and is shown as
                                    // 00:00 - 24:00. Only the end hour changes.
                                    if(fromTimerHours == 0 && fromTimerMins == 0 && toTimerHours == 0 && toTimerMins == 0) {
                                        toHrStr = "24"; // No I18N
                                    }
                                    // Only the first range of the first day creates the builder.
                                    // Example for a plain view where key 2 holds 09:00-12:30 and
                                    // 14:00-18:00 and key 4 holds 00:00-00:00: Monday : 09:00 -
                                    // 12:30,14:00 - 18:00 Wednesday : 00:00 - 24:00. Days appear
                                    // in the HashMap's iteration order.
                                    if(count == 0 && timeconf == 0 ){
										// The two on-screen list views wrap the text in a
										// fixed-width, single-line span that ellipsizes overflow,
										// and start each later day on a new line with br. Exports
										// and the other views get plain text.
										if(!("AccessControlAutoApproveList").equals(viewName) && !("AccountAccessControlAutoApproveList").equals(viewName)){
                                        columnMessage= new StringBuilder(I18NUtil.getMsg(daytodisplay[autoday])).append(" : ").append(fromHrStr).append(":").append(fromMinsStr).append(" - ").append(toHrStr).append(":").append(toMinsStr); //No I18N
                                        }else{
											columnMessage = new StringBuilder("<span  style=\"text-overflow: ellipsis;overflow : hidden;white-space: nowrap;display:block;width: 650px;\">").append(I18NUtil.getMsg(daytodisplay[autoday])).append(" : ").append(fromHrStr).append(":").append(fromMinsStr).append(" - ").append(toHrStr).append(":").append(toMinsStr); //No I18N
                                        }
                                    }
                                    else {
                                    if(timeconf > 0){
                                        columnMessage.append(",").append(fromHrStr).append(":").append(fromMinsStr).append(" - ").append(toHrStr).append(":").append(toMinsStr); //No I18N
										}else{
										if(!("AccessControlAutoApproveList").equals(viewName) && !("AccountAccessControlAutoApproveList").equals(viewName))
										{
                                        columnMessage.append(" ").append(I18NUtil.getMsg(daytodisplay[autoday])).append(" : ").append(fromHrStr).append(":").append(fromMinsStr).append(" - ").append(toHrStr).append(":").append(toMinsStr); //No I18N
										} else{
											columnMessage.append(" ").append("<br />").append(I18NUtil.getMsg(daytodisplay[autoday])).append(" : ").append(fromHrStr).append(":").append(fromMinsStr).append(" - ").append(toHrStr).append(":").append(toMinsStr);  //No I18N
										}
										}
                                    }
                                    timeconf++;
                                }
                                count++;
                            }
                            // This closes the span opened at the first range for the same two
                            // views. With an empty map the builder stays empty, so these two views
                            // get a lone closing tag and the others an empty value.
                            if(("AccessControlAutoApproveList").equals(viewName) || ("AccountAccessControlAutoApproveList").equals(viewName) )
							{
								columnMessage.append("</span>"); //No I18N
							}
                            colValue = columnMessage.toString();
                        }
                    }
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", colValue);
                }
            }
            else if( ("AccessRequests").equals(viewName) || ("AccessRequestsApproved").equals(viewName) || ("AccessRequestsDenied").equals(viewName) || ("PasswordsCheckedOut").equals(viewName) || ("PasswordsCheckedIn").equals(viewName) || ("AccessRequestsDummyISO").equals(viewName) || ("AccessRequestsApprovedDummyISO").equals(viewName) || ("AccessRequestsDeniedDummyISO").equals(viewName) || ("PasswordsCheckedOutDummyISO").equals(viewName) || ("PasswordsCheckedInDummyISO").equals(viewName) || ("AccessRequestsDummyNERC").equals(viewName) || ("AccessRequestsApprovedDummyNERC").equals(viewName) || ("AccessRequestsDeniedDummyNERC").equals(viewName) || ("PasswordsCheckedOutDummyNERC").equals(viewName) || ("PasswordsCheckedInDummyNERC").equals(viewName) || ("XlsAccessRequests").equals(viewName) || ("XlsAccessRequestsApproved").equals(viewName) || ("XlsAccessRequestsDenied").equals(viewName) || ("XlsPasswordsCheckedOut").equals(viewName) || ("XlsPasswordsCheckedIn").equals(viewName) )//No I18N
            {
                // Access request and checkout views. Column 1 is the resource name, column 2 the
                // account name and column 3 the reason. Because VALUE is written unconditionally
                // at the end and colValue starts as null, a column with any other marker ends with
                // a null VALUE.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String org_colValue = (String) columnProperties.get("VALUE"); //No I18N
                String reason = (String) context.getAssociatedPropertyValue("REASON"); //No I18N
                context.getAssociatedPropertyValue("LUSER"); //No I18N
                context.getAssociatedPropertyValue("USERNAME"); //No I18N
                context.getAssociatedPropertyValue("NAME"); //No I18N
                context.getAssociatedPropertyValue("OPERATIONTYPE"); //No I18N

                String colValue = null;
				String URI =  request.getRequestURI();
				String paramURL = request.getParameter("URI"); //No I18N
                String id = (String) columnProperties.get("ICON"); //No I18N
                // ICON is cleared for every column up front. Only column 1 on screen gets an icon
                // back.
                columnProperties.put("ICON", null);
				if( id.equals("1") ) //No I18N
                {

                    String resName = "";
                    if(context.getAssociatedPropertyValue("RNAME") instanceof String)
					{
                        resName = (String) context.getAssociatedPropertyValue("RNAME");
                    }
					else if (context.getAssociatedPropertyValue("RNAME") instanceof ByteArrayInputStream)
					{

                    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("RNAME")); //No I18N
                    resName = new String(bytes, "UTF-8"); //No I18N
                    }
					else
					{
                            byte[] bytes =  (byte[]) context.getAssociatedPropertyValue("RNAME"); //No I18N
                            resName = new String(bytes, "UTF-8"); //No I18N
                    }

                    org_colValue = resName;
					// As in the auto-approve branch, a missing request URI is treated as an xls
					// export.
					if(URI==null)
				{
					URI="xls"; //No I18N
					paramURL = "xls"; //No I18N
				}
		         // Exports get the bare resource name. The web page also gets the monitor icon.
		         if(  ( URI != null && (URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) ) || (paramURL!=null && (paramURL.equals("pdf")) ) ) //No I18N
				{
					colValue = org_colValue;
				}
				else
				{
					colValue = org_colValue;
					columnProperties.put("ICON",CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));  //No I18N
                }
				}

                else if( id.equals("2") ) //No I18N
                {
                    String accName = "";
                    if(context.getAssociatedPropertyValue("ANAME") instanceof String)
					{
                        accName = (String) context.getAssociatedPropertyValue("ANAME");
                    }
					else if (context.getAssociatedPropertyValue("ANAME") instanceof ByteArrayInputStream)
					{

                    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("ANAME")); //No I18N
                    accName = new String(bytes, "UTF-8"); //No I18N
                    }
					else
					{
                            byte[] bytes =  (byte[]) context.getAssociatedPropertyValue("ANAME"); //No I18N
                            accName = new String(bytes, "UTF-8"); //No I18N
                    }

					colValue = accName;
                }
				else if( id.equals("3") )  //No I18N
                {
                    // Outcomes: a null reason shows N/A, and a blank reason or a single hyphen
                    // shows an empty value. Exports show the full reason. On screen, a reason of
                    // up to 20 characters is shown as it is.
                    colValue = "";
                    String temp = reason;
                    if( reason == null )
                    {
                        colValue = "N/A"; //No I18N
                    }
                    if( reason!= null && !reason.trim().equals(""))  //No I18N
                    {
                    if( reason.equals("-") )  //No I18N
                    {
						//do nothing
                    }
					else
					{
                        	if(  ( URI != null && (URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) ) || (paramURL!=null && (paramURL.equals("pdf")) ) )
							{
								colValue = reason;
							}
							else
							{

								// A length above 20 keeps substring(0,21) in range. A longer
								// reason becomes a tooltip: TRIMMED_VALUE is its first 21
								// characters plus three dots, so a 30-character reason gives 24
								// characters. ACTUAL_VALUE is the whole reason with newlines
								// turned into spaces. The trimmed text comes from temp, the reason
								// before newline replacement.
								if( reason.length() > 20 )
								{

									String trimMsg = temp.substring(0,21)+"...";
									reason = reason.replaceAll("\n", " ");
									columnProperties.put("TRIMMED_VALUE", trimMsg);
									columnProperties.put("ACTUAL_VALUE", reason);
									columnProperties.put("MESSAGE_DISPLAYER","pmpShowMessageOnTextMouseOver"); //No I18N
									colValue = " "; //No I18N
								}
								else
								{
									colValue = reason;
								}
							}
                    }
                    }
                }
                columnProperties.put("VALUE", colValue);
            }
            else if( ("XlsAccessControlExcludedUsers").equals(viewName) || ("XlsAccessControlExcludedGroups").equals(viewName) || ("XlsAccessControlAdmins").equals(viewName) || ("XlsAccessControlAdminGroups").equals(viewName) || ("XlsAccountAccessControlExcludedUsers").equals(viewName) || ("XlsAccAccessControlExcludedGroups").equals(viewName) || ("XlsAccountAccessControlAdmins").equals(viewName) || ("XlsAccountAccessControlAdminGroups").equals(viewName) || ("XlsResGrpAccessControlAdmins").equals(viewName) || ("XlsResGrpAccessControlExcludedUsers").equals(viewName) )//No I18N
            {
                // Export-only member lists of access controls. Only column 1 is filled, with the
                // decoded resource name. ICON is cleared for every column, and since colValue
                // starts as null, every other column ends with a null VALUE.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();

                columnProperties.get("VALUE"); //No I18N
                String colValue = null;
				request.getParameter("URI"); //No I18N
				String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.put("ICON",null);//No I18N
				if( id.equals("1") ) //No I18N
                {
                    String resName = "";
                    if(context.getAssociatedPropertyValue("RNAME") instanceof String)
					{
                        resName = (String) context.getAssociatedPropertyValue("RNAME");
                    }
					else if (context.getAssociatedPropertyValue("RNAME") instanceof ByteArrayInputStream)
					{

                    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("RNAME")); //No I18N
                    resName = new String(bytes, "UTF-8"); //No I18N
                    }
					else
					{
                            byte[] bytes =  (byte[]) context.getAssociatedPropertyValue("RNAME"); //No I18N
                            resName = new String(bytes, "UTF-8"); //No I18N
                    }
                   colValue = resName;
                }
                columnProperties.put("VALUE", colValue);
            }
            else if( ("AccessControlEnabledList").equals(viewName) || ("AccessControlEnabledListDummyISO").equals(viewName) || ("AccessControlEnabledListDummyNERC").equals(viewName) || ("XlsAccessControlEnabledList").equals(viewName) || ("XlsUsersAccessControlList").equals(viewName) || ("XlsAccessControlNotEnabledList").equals(viewName) || ("XlsAccessControlDisabledList").equals(viewName) || ("ResGrpAccessControlEnabledList").equals(viewName) || ("UserAccControlResShared").equals(viewName) || ("XlsUserAccControlResShared").equals(viewName) || ("XlsResGrpAccessControlList").equals(viewName) || ("AccountAccessControlList").equals(viewName) || ("CurrentAccessControlEnabledList").equals(viewName) || ("AccountAccessControlEnabledList").equals(viewName) || ("AccountAccessControlEnabledListDummyISO").equals(viewName) || ("AccountAccessControlEnabledListDummyNERC").equals(viewName) || ("XlsAccountAccessControlEnabledList").equals(viewName) || ("XlsCurrentAccountAccessControlEnabledList").equals(viewName) )//No I18N
            {
                // Access control enabled and shared views. Column 1 is the resource name and
                // column 18 the configuration level. Every other column ends with a null VALUE
                // because colValue starts as null.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String org_ColValue = (String) columnProperties.get("VALUE"); //No I18N
                String colValue = null;
				String URI =  request.getRequestURI();
				String paramURL = request.getParameter("URI"); //No I18N
				String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.put("ICON",null);//No I18N
				if( id.equals("1") ) //No I18N
                {
                    String resName = "";
                    if(context.getAssociatedPropertyValue("RESOURCENAME") instanceof String)
					{
                        resName = (String) context.getAssociatedPropertyValue("RESOURCENAME");
                    }
					else if (context.getAssociatedPropertyValue("RESOURCENAME") instanceof ByteArrayInputStream)
					{

                    byte[] bytes = IOUtils.toByteArray((ByteArrayInputStream) context.getAssociatedPropertyValue("RESOURCENAME")); //No I18N
                    resName = new String(bytes, "UTF-8"); //No I18N
                    }
					else
					{
                            byte[] bytes =  (byte[]) context.getAssociatedPropertyValue("RESOURCENAME"); //No I18N
                            resName = new String(bytes, "UTF-8"); //No I18N
                    }
                    org_ColValue = resName;
					// A missing request URI again means an xls export. Only the on-screen result
					// adds the monitor icon.
					if(URI==null)
				{
					URI="xls"; //No I18N
					paramURL = "xls"; //No I18N
				}
		         if(  ( URI != null && (URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) ) || (paramURL!=null && (paramURL.equals("pdf" )) ) )
				{

				colValue = org_ColValue;
				}
				else
				{
					colValue = org_ColValue;
					columnProperties.put("ICON",CDNServerUtil.getFilePath("/themes/passtrix/images/system-monitor.png"));  //No I18N
                }
                }
                if(("18").equals(id)) //No I18N
                {
                    // CONFIGTYPE 1 is shown as resource level, and any other value as account
                    // level.
                    Long configType = (Long) context.getAssociatedPropertyValue("CONFIGTYPE");//No I18N
                    if(configType == 1){
                        colValue = I18NUserUtil.getMsg("java.ReportUtil.Resource_level");  //No I18N
                    } else{
                        colValue = I18NUserUtil.getMsg("java.ReportUtil.Account_level");  //No I18N
                    }
                }
                columnProperties.put("VALUE", colValue);
            }
            else if( ("PasswordPolicyCompilance").equals(viewName) ) //No I18N
            {
                // Password policy compliance per account. Columns are mostly picked by COLUMNALIAS
                // from the column configuration row, while the reason column is picked by marker
                // 2, whose test also guards against a missing marker.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                String compliant = (String) context.getAssociatedPropertyValue("Ptrx_Account.COMPLIANTSTATUS"); //No I18N
                String reason = (String) context.getAssociatedPropertyValue("Ptrx_Account.COMPLIANTREASON"); //No I18N
                Long accPolicyId = (Long) context.getAssociatedPropertyValue("Ptrx_Account.PASSWDRULEID"); //No I18N
                String colValue = "";
                String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS"); //No I18N
                if( columnAlias.equals("Ptrx_Account.COMPLIANTSTATUS") ) //No I18N
                {
                    // The check compares the stored English word Compliant. Any other status is
                    // shown as non-compliant with red text and the not-applicable icon.
                    if( compliant.equals("Compliant") ) //No I18N
                    {
                        columnProperties.put("CSS", "greenTxt"); //No I18N
                        columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/applicable.png")); //No I18N
                        colValue = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
                    }
                    else
                    {
                        columnProperties.put("CSS", "redTxt"); //No I18N
                        columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif")); //No I18N
                        colValue = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
                    }
                    columnProperties.put("VALUE", colValue);
                }
                else if( id != null && id.equals("2") ) //No I18N
                {
                    colValue = "<span class=textrow>" + PasstrixliteUtil.encodeHTML(reason) + "</span>"; //No I18N
                }
                else if( columnAlias.equals("Ptrx_Account.PASSWDRULEID") ) //No I18N
                {
                    String policyName = PersistenceHandler.getRuleName(accPolicyId);
                    colValue = policyName;
                }
                // This runs for every column, so a column matching none of the cases ends with an
                // empty VALUE. The compliance column gets the same value written twice.
                columnProperties.put("VALUE", colValue);
            }
            else if( ("PolicyCompilance").equals(viewName) ) //No I18N
            {
                // Policy compliance per resource. Column 1 is the policy rule name and column 2
                // the number of non-compliant passwords.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long ruleId = (Long) context.getAssociatedPropertyValue("Resource.PASSWDRULEID"); //No I18N
                Long resourceId = (Long) context.getAssociatedPropertyValue("Resource.RESOURCEID"); //No I18N
                context.getColumnConfigRow().get("COLUMNALIAS"); //No I18N
                // For certificate resources column 1 shows the localized N/A text instead of the
                // rule name. The rule is still looked up first.
                boolean isCertificateType = ROPersistenceHandler.isCertificateType(resourceId);
                if( id.equals("1") ) //No I18N
                {
                    String rule = PersistenceHandler.getRuleName(ruleId);
                    columnProperties.put("ICON", null);
                    if( isCertificateType )
                    {
                        columnProperties.put("VALUE", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    }
                    else
                    {
                        columnProperties.put("VALUE", rule);
                    }
                }
                else if( id.equals("2") ) //No I18N
                {
                    // Example outcomes: 1 gives "1 Violation" in red, 0 gives the no-violations
                    // text in green, and 3 gives "3 Violations" in red. Any count other than 0 or
                    // 1 takes the plural form.
                    int noOfPass = PMPUtils.getNonCompliantPasswords(resourceId);
                    String colValue = "";
                    if( noOfPass == 1 )
                    {
                        colValue = noOfPass + " " + I18NUserUtil.getMsg("java.GeneralTransformer.Violation");
                        columnProperties.put("CSS", "redTxt"); //No I18N
                    }
                    else if( noOfPass == 0 )
                    {
                        colValue = I18NUserUtil.getMsg("java.GeneralTransformer.No_violations");
                        columnProperties.put("CSS", "greenTxt"); //No I18N
                    }
                    else
                    {
                        colValue = noOfPass + " " + I18NUserUtil.getMsg("java.GeneralTransformer.Violations");
                        columnProperties.put("CSS", "redTxt"); //No I18N
                    }
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", colValue);
                }
            }
            else if( ("PolicyExpiry").equals(viewName) ) //No I18N
            {
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                // Only column 2 is changed. It holds a fetching spinner inside a span named
                // Expiry_ plus the row index, and a script that calls getResourceExpiryDetails
                // with that span id and the resource id after 3000 ms. Row 4 for resource 7 gives
                // span Expiry_4 and the call getResourceExpiryDetails('Expiry_4',7). The script
                // carries the request's nonce so that a nonce-based Content Security Policy lets
                // it run.
                int rowIdx = context.getRowIndex();
                Long resourceId = (Long) context.getAssociatedPropertyValue("Resource.RESOURCEID"); //No I18N
                if( id.equals("2") ) //No I18N
                {
                    // Expiry details are fetched asynchronously on the client
                    String colValue = "&nbsp;<span id=\"Expiry_" + rowIdx + "\"><img src=\"" + CDNServerUtil.getFilePath("themes/passtrix/images/fetching.gif") + "\"><script nonce='"+ PMPSecurityUtil.getNonceValue(request) +"'>setTimeout(\"getResourceExpiryDetails('Expiry_" + rowIdx + "'," + resourceId + ")\",3000);</script></span>"; //No I18N
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", colValue);
                }
            }
            else if( ("PasswordExpiryDetails").equals(viewName) ) //No I18N
            {
                // Password expiry per account. Column 1 is the status with a colour and icon, and
                // column 2 the expiry date.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long accountId = (Long) context.getAssociatedPropertyValue("Ptrx_Account.ACCOUNTID"); //No I18N
                String expiryStatus = (String) context.getAssociatedPropertyValue("Ptrx_Account.EXPIRYSTATUS"); //No I18N
                String colValue = "";
                if( id.equals("1") ) //No I18N
                {
                    // The check compares the stored word Expired. Any other status shows as valid
                    // in green.
                    if( expiryStatus.equals("Expired") ) //No I18N
                    {
                        columnProperties.put("CSS", "redTxt"); //No I18N
                        columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif")); //No I18N
                        colValue = I18NUserUtil.getMsg("java.ReportUtil.Expired");
                    }
                    else
                    {
                        columnProperties.put("CSS", "greenTxt"); //No I18N
                        columnProperties.put("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/applicable.png")); //No I18N
                        colValue = I18NUserUtil.getMsg("java.ReportUtil.Valid");
                    }
                    columnProperties.put("VALUE", colValue);
                }
                else if( id.equals("2") ) //No I18N
                {
                    // The regular expiry date is fetched first and then replaced for certificate
                    // resources, whose date comes from getCertificateExpiredDate instead.
                    String expiryDate = ResourceUtils.getExpiryDate(accountId);
                    Long resourceId = PMPNotificationUtils.getResourceId(accountId);
                    boolean isCertificateType = ROPersistenceHandler.isCertificateType(resourceId);
                    if( isCertificateType )
                    {
                        expiryDate = ResourceUtils.getCertificateExpiredDate(accountId);
                    }
                    colValue = expiryDate;
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", colValue);
                }
            }
            else if( viewName != null && ( ("UserActivityUserList").equals(viewName) || ("UserAccessReportUserList").equals(viewName) || ("UserAccessReportUserListDummyISO").equals(viewName) || ("UserAccessReportUserListDummy1").equals(viewName) || ("UserAccessReportUserListDummy3").equals(viewName) || ("DummyUserAccessReportUserList").equals(viewName) || ("Dummy2UserAccessReportUserList").equals(viewName) || viewName.equals("UserActivityUserListForPdf") || viewName.equals("ChooseUserReport") ) ) //No I18N
            {
                // Unlike the other branches, this one does not call super.renderCell. Columns are
                // selected by property name rather than by marker. ICON is still removed, and only
                // the full-name column sets a new one.
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String columnAlias = context.getPropertyName();
                int rowIndex = context.getRowIndex();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long userId = (Long) context.getAssociatedPropertyValue("USERID"); //No I18N
                String role = (String) context.getAssociatedPropertyValue("ROLE"); //No I18N
                String fullName = (String) context.getAssociatedPropertyValue("FULLNAME"); //No I18N
                Long dt = (Long) context.getAssociatedPropertyValue("LASTLOGIN"); //No I18N
                String colValue = "";
                String URI = request.getRequestURI();
                request.getParameter("URI"); //No I18N
                // The PDF variant is forced to a pdf URI and a null URI to an xls one, so the
                // export tests below always see a non-null URI.
                if( viewName.equals("UserActivityUserListForPdf") ) //No I18N
                {
                    URI = "UserActivityReport.pdf"; //No I18N
                }
                if( URI == null )
                {
                    URI = "UserActivityReport.xls"; //No I18N
                }
                String img = "/themes/passtrix/images/admin.png"; //No I18N
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                if(!isSuperAdmin)
                {
                    if( role.equals(RoleConstants.DefaultRoles.administrator().roleName) )
                    {
                         img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_administrator().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else if( role.equals(RoleConstants.DefaultRoles.password_auditor().roleName) )
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                    else
                    {
                            img ="/themes/passtrix/images/admin.png"; //No I18N
                    }
                }
                else
                {
                    img = "/themes/passtrix/images/superadmin.png"; //No I18N
                }
                if( ("FULLNAME").equals(columnAlias) ) //No I18N
                {
                    // Both branches store the same icon and name, so export and screen output are
                    // identical for this column. The same holds for the count columns below.
                    if( URI != null && URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) //No I18N
                    {
                        columnProperties.put("ICON", CDNServerUtil.getFilePath(img));
                        columnProperties.put("VALUE", fullName);
                    }
                    else
                    {
                        colValue = fullName;
                        columnProperties.put("ICON", CDNServerUtil.getFilePath(img));
                        columnProperties.put("VALUE", colValue);
                    }
                }
                else if( ("CREATEDTIME").equals(columnAlias) ) //No I18N
                {
                    String createdTime = PMPNotificationUtils.getUserCreatedTime(userId);
                    columnProperties.put("VALUE", createdTime);
                }
                else if( ("TOTLOG").equals(columnAlias) ) //No I18N
                {
                    // Each count comes from PMPNotificationUtils.getUserActivity keyed by an audit
                    // operation: successful logins here, then failed authentications, password
                    // retrievals and password changes.
                    Long loginCount = PMPNotificationUtils.getUserActivity(userId, AuditConstants.userLoggedin);
                    if( URI != null && URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) //No I18N
                    {
                        columnProperties.put("VALUE", loginCount);
                    }
                    else
                    {
                        columnProperties.put("VALUE", loginCount);
                    }
                }
                else if( ("TOTINLOG").equals(columnAlias) ) //No I18N
                {
                    Long inValidLoginCount = PMPNotificationUtils.getUserActivity(userId, AuditConstants.userAuthenticationFailed);
                    if( URI != null && URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) //No I18N
                    {
                        columnProperties.put("VALUE", inValidLoginCount);
                    }
                    else
                    {
                        columnProperties.put("VALUE", inValidLoginCount);
                    }
                }
                else if( ("PASSACC").equals(columnAlias) ) //No I18N
                {
                    Long passAcc = PMPNotificationUtils.getUserActivity(userId, "Retrieved"); //No I18N
                    if( URI != null && URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) //No I18N
                    {
                        columnProperties.put("VALUE", passAcc);
                    }
                    else
                    {
                        columnProperties.put("VALUE", passAcc);
                    }
                }
                else if( ("PASSRESET").equals(columnAlias) ) //No I18N
                {
                    Long passChanged = PMPNotificationUtils.getUserActivity(userId, AuditConstants.passwordChanged);
                    if( URI != null && URI.endsWith("pdf") || URI.endsWith("csv") || URI.endsWith("xls") ) //No I18N
                    {
                        columnProperties.put("VALUE", passChanged);
                    }
                    else
                    {
                        columnProperties.put("VALUE", passChanged);
                    }
                }
                else if( ("LASTLOGIN").equals(columnAlias) ) //No I18N
                {
                    // LASTLOGIN is epoch milliseconds, formatted with the pattern MMM d, yyyy
                    // hh:mm aaa in the JVM default locale and time zone, so a login at 14:05 ends
                    // with 02:05 PM. Without a value the localized N/A text stays.
                    String time = I18NUserUtil.getMsg("java.AddAccountAction.NA");
                    if( dt != null )
                    {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa"); //No I18N
                        Timestamp st = new Timestamp(dt.longValue());
                        time = dateFormat.format(st);
                    }
                    columnProperties.put("VALUE", time);
                }
            }
            else if( ("PassIntegrityReport").equals(viewName) ) //No I18N
            {
                // Password integrity per resource. One Hashtable lookup, keyed by resource id and
                // operating system, serves both column 1 and column 2.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                Long resourceId = (Long) context.getAssociatedPropertyValue("Resource.RESOURCEID"); //No I18N
                String resType = (String) context.getAssociatedPropertyValue("ResourceSystem.OPERATINGSYSTEM"); //No I18N
                Hashtable hash = PMPNotificationUtils.getPassIntegrityDetailForRes(resourceId, resType);
                if( id.equals("1") ) //No I18N
                {
                    // The RESETSUPPORTED image path has its /themes/passtrix/ prefix removed
                    // before it becomes the icon. The cell text is left blank so only the icon
                    // shows.
                    columnProperties.put("ICON", ((String) hash.get("RESETSUPPORTED")).replace("/themes/passtrix/", "")); //No I18N
                    columnProperties.put("VALUE", "");
                }
                else if( id.equals("2") ) //No I18N
                {
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", hash.get("CONMODE")); //No I18N
                }
                else if( id.equals("3") ) //No I18N
                {
                    // Column 3 counts the resource's out-of-sync passwords through PMPReportUtils.
                    int noOfPass = PMPReportUtils.getOutOfSyncPasswords(resourceId);
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", noOfPass);
                }
            }
            else if( ("PassIntegrityAccList").equals(viewName) ) //No I18N
            {
                // Password integrity per account of one resource.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String id = (String) columnProperties.get("ICON"); //No I18N
                columnProperties.remove("ICON"); //No I18N
                // The resource id comes from the RESOURCEID request parameter, not from the row. A
                // missing or non-numeric parameter throws and the cell ends in the catch block.
                Long resourceId = Long.parseLong(request.getParameter("RESOURCEID")); //No I18N
                Long accId = (Long) context.getAssociatedPropertyValue("Ptrx_Account.ACCOUNTID"); //No I18N
                String resType = PersistenceHandler.getOSType(resourceId);
                Hashtable hash = PMPNotificationUtils.getPassIntegrityDetailForRes(resourceId, resType);
                String statType = (String) context.getAssociatedPropertyValue("Ptrx_Account.PASSWRDSYNCSTATUS"); //No I18N
                // Both lookups run for every column, though each column uses only one result.
                Hashtable hash1 = PMPNotificationUtils.getPassIntegDetails(accId);
                // The status text combines the account's sync status with the resource's
                // connection mode.
                String val = ResourceUtils.getAccountIntegrityStatusforReport(statType, (String) hash.get("CONMODE")); //No I18N
                if( id.equals("1") ) //No I18N
                {
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", val);
                }
                else if( id.equals("2") ) //No I18N
                {
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", hash1.get("MODIFIEDBY")); //No I18N
                }
                else if( id.equals("3") ) //No I18N
                {
                    columnProperties.put("ICON", null);
                    columnProperties.put("VALUE", hash1.get("MODIFIEDTIME")); //No I18N
                }
            }
            else if( ("AccountListView").equals(viewName) ) //No I18N
            {
                // Only the login-name column is changed: its default VALUE is passed through
                // PasstrixliteUtil.encodeHTML in place.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");

                if ( ("Ptrx_Account.LOGINNAME").equals(columnAlias) ) {
                    columnProperties.put("VALUE", PasstrixliteUtil.encodeHTML((String)columnProperties.get("VALUE"))); // No I18N

                }
            }
					else if( ("RestApiUserListReport").equals(viewName) ) //No I18N
            {
                // REST API user list. Column 1 is the access status and column 2 the last access
                // time.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
				String icon = (String) columnProperties.get("ICON");

               columnProperties.remove("ICON");
				Long adminrestApiAccessStatus = (Long)context.getAssociatedPropertyValue("ENABLED"); //No I18N
				Boolean userRestApiAccessStatus = (Boolean)context.getAssociatedPropertyValue("USERSTATUS"); //No I18N
				Boolean invalidateStatus = (Boolean)context.getAssociatedPropertyValue("INVALIDATESTATUS"); //No I18N
				Timestamp lastAccessedTime = (Timestamp)context.getAssociatedPropertyValue("LASTACCESSEDTIME"); //No I18N
				Long validity = (Long)context.getAssociatedPropertyValue("VALIDITY"); //No I18N
				// VALIDITY is epoch milliseconds. It is formatted as a yyyy-MM-dd date in the JVM
				// default time zone and parsed back as a LocalDate, which drops the time of day.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				LocalDate expiryTime = LocalDate.parse(dateFormat.format(validity));
				LocalDate currentDate = LocalDate.now();
				String finalStatus = I18NUserUtil.getMsg("java.admin.ManageAgents.Inactive");
				// Access counts as active only when ENABLED is 1, USERSTATUS is true,
				// INVALIDATESTATUS is false and the validity date is strictly after today. A key
				// valid until today therefore already shows as inactive.
				if(adminrestApiAccessStatus.equals(1L) && userRestApiAccessStatus && !invalidateStatus && expiryTime.isAfter(currentDate)){

					finalStatus = I18NUserUtil.getMsg("java.admin.ManageAgents.Active");
				}
				if(("1").equals(icon)){
					columnProperties.put("ICON", null);
					columnProperties.put("VALUE", finalStatus);
				}
				if(("2").equals(icon)){
					columnProperties.put("ICON", null);
					// A null last access time shows the localized N/A text. Otherwise the
					// Timestamp object itself is stored.
					columnProperties.put("VALUE", (lastAccessedTime != null) ? lastAccessedTime : I18NUserUtil.getMsg("java.AddAccountAction.NA")  );
			    }
			}

            // Second pass: JIT privilege elevation column for access control lists
            if( ("AccessControlEnabledList").equals(viewName) || ("AccessControlAutoApproveList").equals(viewName) || ("AccessControlNotEnabledList").equals(viewName) || ("AccessControlDisabledList").equals(viewName) || ("CurrentAccessControlEnabledList").equals(viewName) || ("AccountAccessControlEnabledList").equals(viewName) || ("AccountAccessControlAutoApproveList").equals(viewName) || ("AccountAccessControlDisabledList").equals(viewName) )
            {
                // Snapshot of the attributes left by the first chain, taken before
                // super.renderCell runs again. The second super call is what makes the column
                // marker readable at the next ICON read, after the first chain removed or cleared
                // it.
                HashMap firstPassProps = new HashMap(((TableTransformerContext) context).getRenderedAttributes());
                super.renderCell(context);

                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();

                String icon = (String) columnProperties.get("ICON");
                columnProperties.remove("ICON");
                // AccessControlNotEnabledList, AccessControlDisabledList and
                // AccountAccessControlDisabledList have no branch in the first chain, so their
                // fresh super output is kept. For the other views every non-JIT column gets its
                // first-pass attributes back.
                boolean renderedInFirstPass = !("AccessControlNotEnabledList").equals(viewName) && !("AccessControlDisabledList").equals(viewName) && !("AccountAccessControlDisabledList").equals(viewName);
                if(renderedInFirstPass && !"WindowsDomain_PrivilegeElevation".equals(icon)){
                    columnProperties.clear();
                    columnProperties.putAll(firstPassProps);
                }

                String colValue = "";
                // Zero means not found. The elevation branches below require a non-zero access
                // control id.
                Long resource_id = 0L;
                Long accessControl_id = 0L;
                String resSyncType = "";

                if("WindowsDomain_PrivilegeElevation".equals(icon)){
                    // Outside the PAM edition the JIT column keeps the second super rendering,
                    // minus its ICON marker.
                    if(FeatureEditionMapper.isPAM()){
                        // Account-level views carry ACCOUNTID and reach the resource and the
                        // access control through it. Resource-level views read RESOURCEID
                        // directly.
                        if(("CurrentAccessControlEnabledList").equals(viewName) || ("AccountAccessControlEnabledList").equals(viewName) || ("AccountAccessControlAutoApproveList").equals(viewName) || ("AccountAccessControlDisabledList").equals(viewName)){
                            Long acc_id = (Long)context.getAssociatedPropertyValue("ACCOUNTID");
                            resource_id = PMPNotificationUtils.getResourceId(acc_id);
                            accessControl_id = AccessControlUtils.getAccessControlId(acc_id.longValue());
                        }else{
                            resource_id = (Long)context.getAssociatedPropertyValue("RESOURCEID");
                            accessControl_id = AccessControlUtils.getResourceAccessControlId(resource_id);
                        }
                        resSyncType = PersistenceHandler.getSyncType(resource_id.longValue());
                        // Only Windows domain and Windows local resources can show a JIT state.
                        // The comparison ignores case.
                        boolean isJITAllowed = "WindowsDomain".equalsIgnoreCase(resSyncType) || "Windows".equalsIgnoreCase(resSyncType);

                        if(!isJITAllowed){
                            colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_NotApplicable");
                        }else if("WindowsDomain".equalsIgnoreCase(resSyncType) && accessControl_id != 0){
                            // When domain JIT is configured, PAM and ADMP each map to their own
                            // text. Any other product name leaves the value empty, and the
                            // fallback below shows not configured.
                            boolean isDomainJITEnabled = PAMConnector.pamAccess.isDomainJITConfigured(accessControl_id);
                            if(isDomainJITEnabled){
                                String productName = PAMConnector.pamAccess.getJITConfigurationType(accessControl_id);
                                if("PAM".equalsIgnoreCase(productName)){
                                    colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_Configured");
                                }else if("ADMP".equalsIgnoreCase(productName)){
                                    colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_Configured_Using_ADMP");
                                }
                            }else{
                                colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_NotConfigured");
                            }
                        }else if("Windows".equalsIgnoreCase(resSyncType) && accessControl_id != 0){
                            colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_NotConfigured");
                            // A Windows local resource counts as configured only when the map's
                            // elevateGroupEnable value prints as true, so either a Boolean true or
                            // the string true counts. A null map keeps the not-configured text.
                            HashMap<String, Object> localElevationData = PAMConnector.pamAccess.getLocalGroupData(accessControl_id);
                            if(localElevationData != null && "true".equals(String.valueOf(localElevationData.get("elevateGroupEnable")))){
                                colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_Configured");
                            }
                        }

                        // This catches the zero access control id cases and an unknown product
                        // name, which reach here with an empty value.
                        if("".equals(colValue)){
                            colValue = I18NUtil.getMsg("java.AccessControl.Reports.JIT_NotConfigured");
                        }
                        columnProperties.put("ICON", null);
                        columnProperties.put("VALUE", colValue);
                    }
                }
            }
            else if( ("AccountListView").equals(viewName) ) //No I18N
            {
                // The JIT list above does not include AccountListView, so this branch runs for
                // that view in addition to the first chain's AccountListView branch.
                // super.renderCell is called again before the login name is encoded.
                super.renderCell(context);
                TableTransformerContext tableContext = (TableTransformerContext) context;
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");

                if ( ("Ptrx_Account.LOGINNAME").equals(columnAlias) ) {
                    columnProperties.put("VALUE", PasstrixliteUtil.encodeHTML((String)columnProperties.get("VALUE"))); // No I18N
                }
            }
        }
        catch (Exception ex) {

            // The exception is only printed. renderCell returns normally and the cell keeps the
            // attributes set before the failure.
            ex.printStackTrace();
        }
    }
    /**
     * Adds the name of the JVM default time zone to the auto-approval time frame header of
     * AccessControlAutoApproveList. The match uses the English display name, so a header with any
     * other display name stays as the default rendering left it. With a UTC default zone and an
     * English locale, the header becomes Auto Approval Time Frame(Coordinated Universal Time).
     */
    @Override
    public void renderHeader(TransformerContext tableContext ) {
        super.renderHeader(tableContext);
         HashMap<String, Object> headerProperties  = tableContext.getRenderedAttributes();
        ViewContext vc = tableContext.getViewContext();
        String viewName = vc.getModel().getViewName();
        if(("AccessControlAutoApproveList").equals(viewName) && ("Auto Approval Time Frame").equals(tableContext.getDisplayName())){
            Calendar cal = Calendar.getInstance();
            String timeZone = cal.getTimeZone().getDisplayName();
            headerProperties.put( "VALUE", tableContext.getDisplayName() + "(" +timeZone + ")");
        }
    }

}
