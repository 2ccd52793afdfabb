/*
 * Supplies menu options for a reset-handler table row. For the approval item, it reads the plugin
 * id, approval flag and owner from the row, then picks the icon and tooltip from the approval
 * state. A toggle action is offered only to users other than the owner. Other menu ids get the
 * base handler's options unchanged.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ResetHandlerMenuHandler extends PMPEmberMenuHandler {
    @Override
    public int handleMenuItem(String menuId , ViewContext vc, TransformerContext tc) {
        int ret = super.handleMenuItem(menuId, vc, tc);
        if (ret != 1) {
        	return ret;
        }
        return 1;
    }

    @Override
    public JSONObject getExtraOptions(String menuId, ViewContext vc, TransformerContext context) throws Exception {
		// Starts from the base handler's options and adds to them, so keys set below overwrite
		// base values with the same name.
		JSONObject jsonob = super.getExtraOptions(menuId, vc, context);
        String url = null,msg=null,action="";
        TableTransformerContext tableContext = (TableTransformerContext) context;
        HttpServletRequest request = vc.getRequest();
        // The request user's id, compared with the row's OWNER to decide whether the toggle is
        // offered.
        Long level = PersistenceHandler.getUserId(request);
        if(menuId.equals("IsResetHandlerApprovedMenuItem")) {
             Long pluginId = (Long)tableContext.getAssociatedPropertyValue("ResetHandlerDetails.PLUGINID");
             boolean isApproved = (boolean)tableContext.getAssociatedPropertyValue("ResetHandlerDetails.ISAPPROVED");
             Long owner = (Long)tableContext.getAssociatedPropertyValue("ResetHandlerDetails.OWNER");
            String cssClassName="iconlf";
             if(isApproved){
	            cssClassName += " icon-set-default-fill";
                 // Non-owners get an action that calls the status toggle. The owner sees only the
                 // tooltip, with url left null and action empty.
                 if(level.longValue()!=owner.longValue()) {
                     msg=I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                     action="invokeMenuAction";
                     // ISAPPROVED sends the row's current state (true here), while displayName
                     // shows the opposite action, Suspend.
                     url = "jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleResetHandlerStatus&PLUGINID="+pluginId+"&ISAPPROVED=true";
	                 jsonob.put("displayName","[" + I18NUserUtil.getMsg("java.ListenerTransformer.Suspend") + "]");
                 }else
                    msg=I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
            }else{
				cssClassName += " icon-not-approved";
                if(level.longValue()!=owner.longValue()) {
                    msg=I18NUserUtil.getMsg("java.password_reset_plugin.approval_pending");
                    action="invokeMenuAction";
                    url = "jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleResetHandlerStatus&PLUGINID="+pluginId+"&ISAPPROVED=false";
					 jsonob.put("displayName","[" + I18NUserUtil.getMsg("java.ListenerTransformer.Approve") + "]");
 }else
                   msg=I18NUserUtil.getMsg("java.password_reset_plugin.approval_pending");
            }
	        // Padding is added in both states. For example, an approved row ends with the class
	        // "iconlf icon-set-default-fill padl30".
	        cssClassName += " padl30";
			jsonob.put("class",cssClassName);
            jsonob.put("onMouseOverMethod", "Tip('" + msg + "',this);");
            jsonob.put("onMouseOutMethod", "UnTip(this);");
            jsonob.put("url",url);
            jsonob.put("action", action);
        }
            return jsonob;
    }

	public JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext tc) throws Exception {
		return null;
	}

	public void initMenuHandler(ViewContext vc) {
		return;
	}
}
