/*
 * Parses fixed-pattern date-time text into a Date in the JVM's default time zone.
 */
package com.manageengine.pmp.adsf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the self-service portal integration.
 */
public class CommonUtil {

	/**
	 * Parses a date-time of the form "2024-03-05 14:07:09".
	 */
	public static Date getDateFromString(String dateTime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Strict parsing: an impossible day such as the 30th of February throws ParseException
		// instead of rolling over into the next month.
		format.setLenient(false);
		return format.parse(dateTime);
	}
}
