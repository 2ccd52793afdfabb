// Stand-in for the maker's web client framework: the base of every view controller.
package com.adventnet.client.view.web;

import com.zoho.mickeyclient.action.ActionForward;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A controller fills the data of its view ({@link #updateViewModel}), turns it into the JSON the
 * browser draws ({@link #getModelAsJSON}) and handles what the user submits from it
 * ({@link #processViewEvent}). One instance serves every request of its view.
 */
public class DefaultViewController {

	/** Fills the view's data with {@link ViewContext#setViewModel}; the base view has none. */
	public void updateViewModel(ViewContext viewCtx) throws Exception {
	}

	/**
	 * Called before the view is drawn: builds its data.
	 *
	 * @param viewUrl the URL the view is drawn for, or null
	 * @return the URL to draw the view with (the one given)
	 */
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		viewCtx.getViewModel(true);
		return viewUrl;
	}

	/** Called once the view is drawn; the base controller has nothing to release. */
	public void processPostRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response) throws Exception {
	}

	/**
	 * Handles a submission to the view.
	 *
	 * @return where the dispatch sends the request next, or null when the reply is written
	 */
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
		return null;
	}

	/**
	 * {@code {"viewName":..,"uniqueId":..,"model":..}}, the model being the view's data as JSON
	 * (a JSON value as it is, a map or collection converted, anything else as its text).
	 */
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		JSONObject json = new JSONObject();
		json.put("viewName", viewContext.getModel().getViewName());
		json.put("uniqueId", viewContext.getUniqueId());
		Object model = viewContext.getViewModel(false);
		json.put("model", toJSONValue(model));
		return json;
	}

	/** The JSON form of a model value. */
	protected static Object toJSONValue(Object model) {
		if (model == null) {
			return JSONObject.NULL;
		}
		if (model instanceof JSONObject || model instanceof JSONArray || model instanceof String || model instanceof Number || model instanceof Boolean) {
			return model;
		}
		if (model instanceof JSONAware) {
			return ((JSONAware) model).toJSON();
		}
		if (model instanceof Map) {
			return new JSONObject((Map<?, ?>) model);
		}
		if (model instanceof Collection) {
			return new JSONArray((Collection<?>) model);
		}
		return String.valueOf(model);
	}

	/** A view data class that knows its own JSON form. */
	public interface JSONAware {
		Object toJSON() throws org.json.JSONException;
	}
}
