// Stand-in for the maker's web client framework: decides how each menu item of a view is shown.
package com.adventnet.client.components.action.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

/**
 * Asked for each menu item of a view (with the row's transformer context for a row menu, null
 * for the view's own menu).
 */
public interface CSRMenuHandler {

	/** 1 shows the item, 0 hides it. */
	int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext);

	/** Extra attributes of the item (e.g. {@code disabled}); empty for none. */
	JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception;

	/** Called once per view before its items are asked about. */
	default void initMenuHandler(ViewContext viewContext) {
	}

	/** Attributes of the whole menu for the view or row; null for none. */
	default JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
		return null;
	}
}
