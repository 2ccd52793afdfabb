/*
 * Serializes a SendMailJob built from a single property and parses the resulting bytes back as
 * UTF-8 JSON. It then checks three stored values: the class name under "jobName", the property
 * under "properties", and "NOTIFICATION" under "priority".
 */
package com.adventnet.passtrix.serializers;

import com.adventnet.passtrix.runnable.SendMailJob;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The serializer of posted jobs: a job is stored as its class, properties and pool.
 */
public class PMPRunnableSerializerTest {

	@Test
	void storesTheJobsClassPropertiesAndPriority() {
		PMPJSON properties = new PMPJSON();
		properties.put("MAIL_SUBJECT", "hello");
		JSONObject stored = new JSONObject(new String(new PMPRunnableSerializer().serialize(new SendMailJob(properties)), StandardCharsets.UTF_8));
		assertEquals(SendMailJob.class.getName(), stored.getString("jobName"));
		assertEquals("hello", stored.getJSONObject("properties").getString("MAIL_SUBJECT"));
		// The test sets no priority, so "NOTIFICATION" is the value the SendMailJob itself gives
		// to the serializer.
		assertEquals("NOTIFICATION", stored.getString("priority"));
	}
}
