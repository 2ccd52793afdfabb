package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.action.web.CSRMenuHandler;
import com.adventnet.client.components.table.web.TableDataModel;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Asks a menu handler about the menu items of a row of a table view, as the web client does: once
 * {@code initMenuHandler} for the view, then for each item {@code handleMenuItem} and, for an item
 * it shows, {@code getExtraOptions}; the row's transformer context is the view's, pointed at the
 * row.
 */
public final class MenuRendering {

	/** What an item the handler hides renders as. */
	public static final String HIDDEN = "hidden";

	private final CSRMenuHandler handler;
	private final ViewContext viewContext;
	private final TableTransformerContext rowContext;

	private MenuRendering(CSRMenuHandler handler, ViewContext viewContext, TableTransformerContext rowContext) {
		this.handler = handler;
		this.viewContext = viewContext;
		this.rowContext = rowContext;
	}

	public static MenuRendering of(CSRMenuHandler handler, String viewName, HttpServletRequest request, Map<String, Object> row) throws Exception {
		ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
		TableViewModel model = new TableViewModel(viewCtx, new TableDataModel(new ArrayList<>(row.keySet()), Collections.singletonList(row.values().toArray()), 1, 0, 0));
		viewCtx.setViewModel(model);
		TableTransformerContext rowContext = model.getTableTransformerContext();
		rowContext.setRow(new ArrayList<>(row.keySet()), row.values().toArray(), 0);
		handler.initMenuHandler(viewCtx);
		return new MenuRendering(handler, viewCtx, rowContext);
	}

	/** The item's options, or {@link #HIDDEN}. */
	public Object item(String menuItemId) throws Exception {
		return handler.handleMenuItem(menuItemId, viewContext, rowContext) == 1 ? handler.getExtraOptions(menuItemId, viewContext, rowContext) : HIDDEN;
	}

	/** The options of an item the handler shows. */
	public JSONObject options(String menuItemId) throws Exception {
		Object item = item(menuItemId);
		if (!(item instanceof JSONObject)) {
			throw new AssertionError(menuItemId + " is hidden");
		}
		return (JSONObject) item;
	}

	/** The attributes of the row's whole menu. */
	public JSONObject menu() throws Exception {
		return handler.getRenderingAttrForMenu(viewContext, rowContext);
	}
}
