/*
 * Decides when the resource group menu items are shown and builds each row's display options for
 * them. handleMenuItem defers to the parent handler first. It applies its own rules only when the
 * parent returns 1, choosing between the add and remove column items by whether the row has a
 * RESOURCEGROUPID. getExtraOptions starts from the parent's JSON and adds, for each menu id, CSS
 * classes, tooltip scripts, an icon path, an action, a URL and a dialog configuration. Any
 * exception there is printed, and the partly filled JSON is still returned.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import org.json.JSONObject;

public class ResourceGroupMenuHandler extends PMPEmberMenuHandler {

	@Override
	public void initMenuHandler(ViewContext viewContext) {
	}

	@Override
	public int handleMenuItem(String menuItemId, ViewContext viewContext,
			TransformerContext tc) {

		// A parent result other than 1 is returned unchanged, so the parent's decision overrides
		// the row checks below.
		int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, viewContext, tc);
		if(superHandleMenuItemReturnValue != 1)return superHandleMenuItemReturnValue;
		int result = 1;

		// The two column items exclude each other per row. A row with RESOURCEGROUPID 42 gets 0
		// for AddResourceToGroupColumn and 1 for RemoveResourceFromGroupColumn, and a row without
		// the id gets the reverse. Any other menu id keeps 1.
		if(menuItemId.equals("AddResourceToGroupColumn")){
			Long resGrpId = (Long)tc.getAssociatedPropertyValue("RESOURCEGROUPID");
			if(resGrpId != null) {
				result = 0;
			}
		} else if(menuItemId.equals("RemoveResourceFromGroupColumn")){
			Long resGrpId = (Long)tc.getAssociatedPropertyValue("RESOURCEGROUPID");
			if(resGrpId == null) {
				result = 0;
			}
		}
		return result;
	}

	@Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext vc,
			TransformerContext transformerContext) throws Exception {
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, transformerContext);
		String title = null;
		String cssClass = null;
		// Both keys are built by adding a suffix to the menu id, e.g.
		// AddResourceToGroupColumnclass. They are set before the try, so they are present even if
		// a later lookup throws.
		menuDetails.put("menuClass", menuItemId+"class");
		menuDetails.put("menuWidth", menuItemId+"width");
		try{
			 if(menuItemId.equals("AddResourceToGroupColumn")){
				title = I18NUserUtil.getMsg("pmp.userviewxml.adduserstousergroup.AddToGroup");
				cssClass = "hand grant";
				menuDetails.put("cssClass",cssClass);
			}else if(menuItemId.equals("RemoveResourceFromGroupColumn"))
			{
				title = I18NUserUtil.getMsg("mc.components.mailsettings.Remove");
				cssClass = "hand revoke";
				menuDetails.put("cssClass",cssClass);
			}
			else if(menuItemId.equals("ResourceGroupAssociateResourcesMenuItem"))
			{
				String src = "/themes/passtrix/images/actions.png";
				title = I18NUserUtil.getMsg("jsp.admin.landingserver.AssociateResources.Associate_Resources");
				// On a slave server the icon is disabled and gets a not-allowed tooltip; the
				// default-group branch below can append disable again and replace the tooltip.
				if(!ClientUtil.isSlave()){
					cssClass = "icon-asso-res iconlf mar15imp";
				} else {
					cssClass = "icon-asso-res iconlf mar15imp disable";
					title = I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in");
					menuDetails.put("onMouseOverMethod", "Tip('"+title+"',this);");
					menuDetails.put("onMouseOutMethod", "UnTip(this);");
				}
				menuDetails.put("src", CDNServerUtil.getFilePath(src));

				// GROUPID feeds the group type lookup, the default group comparison and the name
				// lookup. If it is null an exception is thrown, which the catch prints, and only
				// the options set so far are returned.
				Long resourceGrpId = (Long)transformerContext.getAssociatedPropertyValue("GROUPID");
				boolean isCriteriaGroup = ResourceGroupConstants.DYNAMIC_GROUP_TYPE.equals(ResourceGroupDBUtil.getResourceGroupType(resourceGrpId));
				Long gId=PersistenceHandler.getDefaultGroupId(PasstrixliteUtil.getUserName(vc.getRequest()));
				// The ids are compared by their string form, so 301 and 301 match as "301".
				boolean isDefaultGroup = resourceGrpId.toString().equals(gId.toString());
				String resGrpName = PasstrixliteUtil.encodeHTMLAttribute(UserSharingUtil.getResourceGroupName(resourceGrpId));
				String addResToGroupMsg = I18NUserUtil.getMsg("java.generaljs.addresourcetoresourcegroup",resGrpName);
				String dialogConfig = "";

					// The user's default group gets an empty action and an explanatory tooltip
					// instead of a URL and a dialog.
					if(isDefaultGroup) {
						cssClass = cssClass + " disable";
						menuDetails.put("action", "");
						title = I18NUserUtil.getMsg("java.ResourceGroupMenuHandler.ResourcesCannotBeAssociatedToDefaultGroup");
						menuDetails.put("onMouseOverMethod", "Tip('"+title+"',this);");
						menuDetails.put("onMouseOutMethod", "UnTip(this);");
					}else{
						menuDetails.put("action", "invokeMenuAction");
						// Dynamic groups open the criteria editor and other groups open the pick
						// list. For group 42 the URLs are
						// SpecifyCriteria.ec?&resGrpID=42&operation=edit and
						// AddResourceToResourceGroup.ec?&RESOURCEGROUPID=42&operation=edit. Each
						// dialog JSON is built by string concatenation, with the encoded group
						// name in its title.
						if(isCriteriaGroup) {
							menuDetails.put("url", "SpecifyCriteria.ec?&resGrpID="+resourceGrpId+"&operation=edit");
							dialogConfig = "{\"viewName\" : \"SpecifyCriteria\" , \"title\" : \"" + I18NUserUtil.getMsg("java.general.AddResourceGroup.Add_Resource_to_Resource_Group", resGrpName) + "\", \"width\":1150, \"appendTo\" : \"#PassTrixMain_CT\"}";
						}else{
							menuDetails.put("url", "AddResourceToResourceGroup.ec?&RESOURCEGROUPID="+resourceGrpId+"&operation=edit");
							dialogConfig = "{\"title\" : \"" + I18NUserUtil.getMsg("java.general.AddResourceGroup.Add_Resource_to_Resource_Group", resGrpName) + "\", \"layoutName\" : \"components/add-user-to-group-view\", \"modal\" : \"true\", \"width\" : 1110  , \"appendTo\":\"#PassTrixMain_CT\", \"addUsersToGroupMsg\" : \""+addResToGroupMsg+"\"}";
						}
						menuDetails.put("dialogConfig", dialogConfig);
					}

				// This is written last, so the class includes the disable suffixes added by the
				// slave and default-group branches.
				menuDetails.put("cssClass",cssClass);
			} else if("ResourceNameInAddResourceGroupMenuItem".equals(menuItemId)){
				String onMouseOverMethod = null;
				String onMouseOutMethod = null;
				String value = null;
				// The optional row attributes default to an empty string so the tooltip script
				// never contains the text null; the resource name is not defaulted.
				String resName = (String)transformerContext.getAssociatedPropertyValue("RESOURCENAME");
				String resUrl = (String)transformerContext.getAssociatedPropertyValue("RESOURCEURL") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("RESOURCEURL") : "";
				String domainName = (String)transformerContext.getAssociatedPropertyValue("DOMAINNAME") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("DOMAINNAME") : "";
				String ipAddress = (String)transformerContext.getAssociatedPropertyValue("IPADDRESS") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("IPADDRESS") : "";
				String dept = (String)transformerContext.getAssociatedPropertyValue("DEPT") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("DEPT") : "";
				String location = (String)transformerContext.getAssociatedPropertyValue("LOCATION") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("LOCATION") : "";
				String description = (String)transformerContext.getAssociatedPropertyValue("RESOURCEDESC") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("RESOURCEDESC") : "";
				String resourceType = (String)transformerContext.getAssociatedPropertyValue("OPERATINGSYSTEM") != null ? 
						(String)transformerContext.getAssociatedPropertyValue("OPERATINGSYSTEM") : "";

				// The row index makes the icon id unique in the table; row 3 gives userinfoicon_3,
				// which is used as the id, the name and the first script argument.
				final int rowIdx = transformerContext.getRowIndex();
				String userInfoIconId = "userinfoicon_"+rowIdx;
				String onClickMethod = null;

				// Each argument is HTML-attribute encoded before it is quoted into the
				// showResourceInfo call. The arguments are, in order: icon id, description, URL,
				// resource type, domain, IP, department and location.
				onMouseOverMethod = "showResourceInfo('"+ PasstrixliteUtil.encodeHTMLAttribute(userInfoIconId) + "', '" + PasstrixliteUtil.encodeHTMLAttribute(description) + "', '"
					+ PasstrixliteUtil.encodeHTMLAttribute(resUrl) + "', '" + PasstrixliteUtil.encodeHTMLAttribute(resourceType) + "', '"
					+ PasstrixliteUtil.encodeHTMLAttribute(domainName) + "', '" + PasstrixliteUtil.encodeHTMLAttribute(ipAddress) + "', '"
					+ PasstrixliteUtil.encodeHTMLAttribute(dept) + "', '" + PasstrixliteUtil.encodeHTMLAttribute(location) + "');";
				onMouseOutMethod = "hideResourceInfo()";
				cssClass = "icon-info iconlf";
				menuDetails.put("onMouseOutMethod_setTimeout",onMouseOverMethod);
				menuDetails.put("onMouseOutMethod",onMouseOutMethod);
				menuDetails.put("cssClass",cssClass);
				menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(resName));
				menuDetails.put("id", userInfoIconId);
				menuDetails.put("name", userInfoIconId);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return menuDetails;
	}

	@Override
	public JSONObject getRenderingAttrForMenu(ViewContext vc,
			TransformerContext transformerContext) throws Exception {
		return null;
	}

}
