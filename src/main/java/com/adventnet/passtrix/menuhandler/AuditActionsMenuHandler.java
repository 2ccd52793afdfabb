/*
 * Fills in the options for an audit-actions menu item. It looks up the AuditMenuItem constant for
 * the item id and lets that constant add its details to the parent's options. Initialisation does
 * nothing, and no rendering attributes are returned.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

public class AuditActionsMenuHandler extends PMPEmberMenuHandler {
    @Override
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        JSONObject menuDetails = super.getExtraOptions(menuItemId, viewContext, transformerContext);
        AuditMenuItem auditMenuItem = AuditMenuItem.getEnumFromMenuName(menuItemId);
        auditMenuItem.getMenuDetails(menuDetails, transformerContext, viewContext);
        return menuDetails;
    }

    @Override
    public void initMenuHandler(ViewContext viewContext) {

    }

    @Override
    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        return null;
    }
}
