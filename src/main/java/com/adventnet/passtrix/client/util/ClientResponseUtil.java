/*
 * Writes JSON status replies for client-side views. Each reply carries STATUS as a string and
 * MESSAGE, plus either extra key/value pairs from a map or one client action. The send methods set
 * a JSON content type and UTF-8 before taking the writer, print the text built by
 * constructJSONResponse, and close the writer.
 */
package com.adventnet.passtrix.client.util;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ClientResponseUtil {

	public static final String REFRESH_VIEW_ACTION = "REFRESH_VIEW";
	public static final String EXECUTE_SCRIPT = "EXECUTE_SCRIPT";
	public static final String REFRESH_WINDOW = "REFRESH_WINDOW";
	public static final String LOAD_URL = "LOAD_URL";

	/**
	 * 200 for success, 500 for error and 300 for partial success, all taken from the servlet
	 * constants.
	 */
	public static final int SUCCESS_STATUS = HttpServletResponse.SC_OK;
	public static final int ERROR_STATUS = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	public static final int PARTIAL_SUCCESS_STATUS = HttpServletResponse.SC_MULTIPLE_CHOICES;

	public static final String UTF8 = "UTF-8";

	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String XML_CONTENT_TYPE = "text/xml";
    public static final String HTML_CONTENT_TYPE = "text/html";
	public static final String PLAIN_CONTENT_TYPE = "text/plain";

	private static final Logger LOGGER = Logger.getLogger(ClientResponseUtil.class.getName());

	/**
	 * Each constant pairs a fixed response key with an action value set by the caller.
	 */
	public static enum ClientActionResponse{

		RefreshView(REFRESH_VIEW_ACTION),
		LoadUrl(LOAD_URL),
		ExecuteScript(EXECUTE_SCRIPT),
		RefreshWindow(REFRESH_WINDOW);

		String key, value = null;

		private ClientActionResponse(String key){
			this.key = key;
		}

		/**
		 * Stores the value on the single shared enum constant. It stays there for every later use
		 * of that constant until it is set again.
		 */
		public ClientActionResponse setAction(String action){
			this.value = action;
			return this;
		}
	}

	public static void sendJSONResponse(HttpServletResponse response , int status , String message , HashMap otherMap ) throws Exception{
		// The encoding must be set before getWriter is called, or the writer would not use UTF-8.
		response.setContentType(JSON_CONTENT_TYPE);
		response.setCharacterEncoding(UTF8);
		PrintWriter pout = response.getWriter();
		pout.print( constructJSONResponse( status , message , otherMap , null ) );
		pout.close();
	}

	public static void sendJSONResponse(HttpServletResponse response , int status , String message , ClientActionResponse cr ) throws Exception{
		response.setContentType(JSON_CONTENT_TYPE);
		response.setCharacterEncoding(UTF8);
		PrintWriter pout = response.getWriter();
		pout.print( constructJSONResponse( status , message , null , cr ) );
		pout.close();
	}

	public static void sendJSONResponse(HttpServletResponse response , int status , String message ) throws Exception{
		// The cast picks the action overload. A bare null would match both the map and the action
		// overloads.
		sendJSONResponse( response , status , message  , (ClientActionResponse) null );
	}

	public static void sendJSONResponseWithRefreshViewAction(HttpServletResponse response , int status , String message , String viewToRefresh) throws Exception{
		// The refresh action is sent only on success. For example, status 500 yields just STATUS
		// and MESSAGE.
		sendJSONResponse( response , status , message , status == SUCCESS_STATUS ? getActionMap(REFRESH_VIEW_ACTION, viewToRefresh) : null);
	}

	public static void sendJSONResponseWithLoadUrlAction(HttpServletResponse response , int status , String message , String urlToLoad) throws Exception{
		sendJSONResponse( response , status , message , status == SUCCESS_STATUS ? getActionMap(LOAD_URL, urlToLoad) : null);
	}

	public static String constructJSONResponse(int status, String message, HashMap otherMap, ClientActionResponse cr) throws Exception{

		JSONObject obj = new JSONObject();
		// The status goes out as a string, so 200 becomes "200".
		obj.put("STATUS",String.valueOf(status));
		obj.put("MESSAGE", message);

		Object val = null ;
		if(otherMap != null)
		{
			Iterator it = otherMap.keySet().iterator();
			while(it.hasNext())
			{
				String key = it.next().toString();
				val = otherMap.get(key);

				if( val instanceof String){
					val = val.toString();
				}
				else if(val instanceof Long){
					// Long values are sent as strings, so 5L becomes "5". Other non-string values
					// are put unchanged.
					val = val.toString() ;
				}
				obj.put(key,val);
			}
		}

		// An action is written only after setAction has given it a value.
		if(cr != null && cr.value != null)
		{
			obj.put(cr.key,cr.value); 
		}

		return encodeJSONString(obj);
	}

	public static HashMap<String,String> getActionMap(String actionkey , String actionValue)
	{
		HashMap<String,String> toRet = new HashMap<String,String>();
		toRet.put(actionkey,actionValue);

		return toRet ;
	}

	public static String encodeJSONString(JSONObject object)
	{
		return object.toString();
	}

	public static String encodeJavaScript(Object data)
	{
		// Null input returns null. Any other object is turned into a string before escaping.
		if(data != null)
		{
			return PasstrixliteUtil.encodeJavaScript(String.valueOf(data));
		}

		return null;
	}
}
