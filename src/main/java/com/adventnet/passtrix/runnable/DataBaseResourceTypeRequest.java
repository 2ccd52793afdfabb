/*
 * Creates and submits a request to edit the attributes of a database resource type, using the OS
 * id, type name, user id and IP address from the job properties. The ATTRIBUTES org.json object is
 * copied into a json-simple object, which is the type the request constructor takes. When
 * ATTRIBUTES is absent, null attributes are passed.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.workflow.approval.impl.DataBaseResourceTypeConfRequest;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
  Job which creates the database attributes edit request
**/

public class DataBaseResourceTypeRequest extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(DataBaseResourceTypeRequest.class.getName());

	public DataBaseResourceTypeRequest(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			Long osId = properties.optLongObject("OS_ID", null);
			String name = properties.optString("TYPE_NAME", null);
			Long userId = properties.optLongObject("USER_ID", null);
			String ipAddress = properties.optString("IPADDRESS", null);
			
			JSONObject jsonObject = properties.optJSONObject("ATTRIBUTES", null);
			org.json.simple.JSONObject attributes = null;
					
			if (jsonObject != null) {
				attributes = new org.json.simple.JSONObject();
				// toMap turns nested org.json objects and arrays into plain Maps and Lists, and
				// putAll copies the top-level entries.
				attributes.putAll(jsonObject.toMap());
			}
			
			LOGGER.log(Level.INFO, "Going to send edit database attributes request alerts....");

			new DataBaseResourceTypeConfRequest(osId, name, attributes, userId, ipAddress).createRequest();

		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE,exception.getMessage(), exception);
		}
	}
}
