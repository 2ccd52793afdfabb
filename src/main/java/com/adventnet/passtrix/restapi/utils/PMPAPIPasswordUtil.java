/*
 * Resets every password a user owns or shares, on a REST request. The handler checks that the user
 * exists and that every notification address matches an email pattern, then calls
 * PasswordRotationUtil with that user id in both user positions. Any thrown exception is turned
 * into a generic 50000 error.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordRotationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIPasswordUtil {

	private static Logger log = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

	public static JSONObject resetAllOwnedSharedPasswordsForUser(
			JSONObject requestParams) {

		try {
			// A missing userId becomes 0 through optLong and then fails the existence check with
			// 40040.
			long userId = requestParams.optLong("userId");
			PMPUtils.getUserName(userId);
			if (!PMPAPIUtils.isUserExists(userId)) {
				return JSONOutputUtils
						.setErrorStatus(
								I18NUserUtil
										.getMsg("java.api.userId_notFound"),
								40040, Response.Status.BAD_REQUEST);
			}
			JSONArray notifyMailIds = requestParams
					.optJSONArray("emailIdsToNotify");
			if (notifyMailIds == null) {
				notifyMailIds = new JSONArray();
			}
			// Valid addresses fill the 100-slot array in order; unused slots stay null and the
			// whole array is passed on.
			String[] mailIds = new String[100];
			int index = 0;
			for (Object mailId : notifyMailIds) {
				// The first address that fails the pattern ends the request with 60003. A
				// non-string element fails the cast and lands in the catch block.
				if (!ClientUtil
						.validateInput(
								"(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
								(String) mailId)) {
					return JSONOutputUtils
							.setErrorStatus(
									I18NUserUtil
											.getMsg(
													"java.restapi.Mailid_invalid_to_reset_all_owned_and_shared_passwords",
													mailId), 60003,
									Response.Status.BAD_REQUEST);
				}
				mailIds[index++] = (String) mailId;
			}
			String response = PasswordRotationUtil
					.resetAllOwnedSharedPasswordsForUser(userId, userId,
							mailIds);
			// Failure is recognized only by comparing against the localized mc.Failure text; any
			// other response string becomes the success message.
			if (I18NUserUtil.getMsg("mc.Failure").equals(response)) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil
								.getMsg("java.restapi.reset_all_owned_and_shared_passwords"),
						40000, Response.Status.INTERNAL_SERVER_ERROR);
			}
			return JSONOutputUtils.setSuccessStatus(response, 20000,
					Response.Status.OK);
		} catch (Exception exception) {
			log.log(Level.FINER,
					"Exception occurred in resetAllOwnedSharedPasswordsForUser: ",
					exception);
			return JSONOutputUtils
					.setErrorStatus(
							PMPAPIConstants.RESET_OWNED_AND_SHARED_PASSWORDS_FAILURE_MESSAGE,
							50000, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}
}
