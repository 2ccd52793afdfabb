/*
 * Checks that PMPRunnableSerializer writes a job as UTF-8 JSON with jobName, properties and
 * priority fields. It also checks that a serialized job carrying a runnable wrapper deserializes
 * into the same class with its properties, priority and wrapper set. The first test parses the
 * bytes directly; the second runs a full serialize and deserialize round trip.
 */
package com.adventnet.passtrix.serializers;

import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.runnable.UserGroupDeleteJob;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The serializer of posted jobs: a job is stored as its class, properties and pool.
 */
public class PMPRunnableSerializerTest {

	@Test
	void storesTheJobsClassPropertiesAndPriority() {
		PMPJSON properties = new PMPJSON();
		properties.put("MAIL_SUBJECT", "hello");
		// The serialized bytes are decoded as UTF-8 and parsed as JSON, so the test checks the
		// stored field names themselves.
		JSONObject stored = new JSONObject(new String(new PMPRunnableSerializer().serialize(new SendMailJob(properties)), StandardCharsets.UTF_8));
		assertEquals(SendMailJob.class.getName(), stored.getString("jobName"));
		assertEquals("hello", stored.getJSONObject("properties").getString("MAIL_SUBJECT"));
		// No priority is set here, so NOTIFICATION is whatever SendMailJob carries from
		// construction.
		assertEquals("NOTIFICATION", stored.getString("priority"));
	}

	@Test
	void aStoredJobWithAWrapperReadsBackWithItsPropertiesPriorityAndWrapper() {
		PMPJSON properties = new PMPJSON();
		properties.put("USER_NAME", "admin");
		// Stored with putArrayList and read back with getArrayList and String elements, which
		// checks that the list survives as a list.
		properties.putArrayList("USER_GROUP_NAME_LIST", Arrays.asList("group1"));
		UserGroupDeleteJob job = new UserGroupDeleteJob(properties);
		job.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
		PMPRunnableSerializer serializer = new PMPRunnableSerializer();
		PMPRunnable read = (PMPRunnable) serializer.deserialize(serializer.serialize(job));
		assertNotNull(read);
		assertEquals(UserGroupDeleteJob.class, read.getClass());
		assertEquals("admin", read.getProperties().getString("USER_NAME"));
		assertEquals(Arrays.asList("group1"), read.getProperties().getArrayList("USER_GROUP_NAME_LIST", String.class));
		// NON_INSTANT is likewise not set by the test; it comes from UserGroupDeleteJob itself.
		assertEquals(PMPRunnablePriority.NON_INSTANT, read.getPriority());
		// Comparing against a one-element set means any extra or missing wrapper fails the test.
		assertEquals(Set.of(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS), read.getWrappers());
	}
}
