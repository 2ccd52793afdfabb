/*
 * Renders cells for role views and the users-in-role list. For the CustomRole and
 * CustomRoleRequest views, each column alias selects a rewrite: a localized role type, the
 * requester as modifier, or a description shown in full on hover. For UserListForRole, the NAME1
 * cell becomes HTML-escaped markup with an optional super-admin icon. Exceptions are printed and
 * the cell keeps the base renderer's attributes.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.Roles;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class RoleTransformer extends DefaultTransformer {

	@Override
	public void renderCell(TransformerContext context) {
		try {
			ViewContext vc = context.getViewContext();
			HttpServletRequest req = vc.getRequest();
			String viewName = vc.getModel().getViewName();
			String columnAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");
			// The base renderer runs before any column-specific rewrite, so every put below
			// overrides its values.
			super.renderCell(context);
			TableTransformerContext tableContext = (TableTransformerContext)context;
			HashMap columnProperties = tableContext.getRenderedAttributes();
			if ("CustomRole".equals(viewName) || "CustomRoleRequest".equals(viewName)) {
				Long roleId = (Long) context.getAssociatedPropertyValue("ROLEID");
				String roleName = (String) context.getAssociatedPropertyValue("ROLENAME");
				RoleConstants.DefaultRoles.get(roleName);
				context.getRowIndex();
				boolean create = false;
				String approvedByRow = (String)context.getAssociatedPropertyValue("APPROVEDBY");
				String createdBy = (String)context.getAssociatedPropertyValue("REQUESTER");
				PasstrixliteUtil.getUserName(req);
				if(approvedByRow == null || approvedByRow.trim().equals("")){
					create = true;
				}
				if("ROLETYPE".equals(columnAlias)) {
					String colValue = "";
					Integer orgColValue = (Integer)context.getAssociatedPropertyValue("ROLETYPE");
					// Only the NORMAL_USER privilege value shows as User; any other value,
					// including null, shows as Admin.
					if(orgColValue != null && orgColValue.intValue()==Roles.Privilege.NORMAL_USER.privilegeValue){
						colValue = I18NUserUtil.getMsg("java.role.roletype.User");
					}else{
						colValue = I18NUserUtil.getMsg("java.role.roletype.Admin");
					}
					
					columnProperties.put("VALUE", colValue);
					columnProperties.put("ICON" , null);
				} else if ("MODIFIEDBY".equals(columnAlias)) {
					// The requester's name replaces the column only when it is non-empty;
					// otherwise the base renderer's value stays.
					if(createdBy != null && !"".equals(createdBy)){
						columnProperties.put("VALUE", createdBy);
					}
					
				}  else if("DESCRIPTION".equals(columnAlias)) {
					String colValue = (String) context.getAssociatedPropertyValue("DESCRIPTION");
					columnProperties.put("VALUE", colValue);
					// The description is also stored as ACTUAL_VALUE so the hover displayer can
					// show the full text.
					columnProperties.put("ACTUAL_VALUE", colValue);
					columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
				} 
				
				}else if ("UserListForRole".equals(viewName)) {
				Object isSuperAdmin = context.getAssociatedPropertyValue("Ptrx_SuperAdmin.ISSUPERADMIN");				
				if ("NAME1".equals(columnAlias)) {				
					String colValue = (String) context.getAssociatedPropertyValue("NAME1");
					String isExport = req.getParameter("ISEXPORT");
					// Markup is added only when ISEXPORT is present and not "true"; with no
					// ISEXPORT parameter, or an export, the raw name is used without HTML.
					if(isExport != null && !isExport.equals("true")){
						// The name is escaped before it is placed inside the div, so a name like
						// "a<b" is shown as text instead of being read as markup.
						colValue = "<div style='display:inline;margin-left: 17px;'>"+escapeHtml(colValue)+"</div>";
						// Any non-null ISSUPERADMIN value, whatever it is, adds the super-user
						// icon before the name.
						if(isSuperAdmin != null) {							
							colValue = "<div class='super_user_icon'></div>&nbsp;"+colValue;
						}
					}
					columnProperties.put("ICON" , null);
					columnProperties.put("VALUE", colValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes &, <, >, " and ' so the text cannot open a tag or end a quoted attribute, e.g. "a<b"
	 * becomes "a&lt;b". Null input returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// The buffer starts at the input length and grows as entities, which are longer than the
		// characters they replace, are appended.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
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
}
