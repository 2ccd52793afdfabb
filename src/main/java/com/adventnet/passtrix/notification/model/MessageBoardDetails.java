/*
 * Immutable value holding the board settings. Lombok supplies the getters for the other fields,
 * and toJson turns everything into the JSON shape read by consumers.
 */
package com.adventnet.passtrix.notification.model;

import org.json.JSONObject;

import lombok.Getter;

/**
 * The message board: its text, who posted it and when, how long it is shown (days and hours),
 * and whether it is mailed, shown as an alert and shown to the administrators too.
 */
@Getter
public class MessageBoardDetails {

	private final int days;
	private final int hours;
	private final boolean email;
	private final boolean alert;
	private final boolean notifyAdmin;
	private final String userName;
	private final String timeStamp;
	private final String message;

	/** No message posted. */
	public MessageBoardDetails() {
		this(0, 0, false, false, false, "", "", "");
	}

	public MessageBoardDetails(int days, int hours, boolean email, boolean alert, boolean notifyAdmin, String userName, String timeStamp, String message) {
		this.days = days;
		this.hours = hours;
		this.email = email;
		this.alert = alert;
		this.notifyAdmin = notifyAdmin;
		this.userName = userName;
		this.timeStamp = timeStamp;
		this.message = message;
	}

	/**
	 * These three is-getters are written out, so Lombok does not generate its own for these flags.
	 */
	public boolean isEmail() {
		return email;
	}

	public boolean isAlert() {
		return alert;
	}

	public boolean isNotifyAdmin() {
		return notifyAdmin;
	}

	/**
	 * The boolean keys differ from the field names: email and alert go out as isEmail and isAlert,
	 * while notifyAdmin keeps its name. A new object is built on each call.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("days", days);
		json.put("hours", hours);
		json.put("isEmail", email);
		json.put("isAlert", alert);
		json.put("notifyAdmin", notifyAdmin);
		json.put("userName", userName);
		json.put("timeStamp", timeStamp);
		json.put("message", message);
		return json;
	}
}
