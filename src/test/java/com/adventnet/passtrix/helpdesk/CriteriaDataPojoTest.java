package com.adventnet.passtrix.helpdesk;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

public class CriteriaDataPojoTest {

	@Test
	void aRequestWindowStaysWithItsThread() throws Exception {
		CriteriaDataPojo.getInstance().setStartTime("2024-01-01 10:00");
		CriteriaDataPojo.getInstance().setTimeSysPropEnabled(true);
		AtomicReference<String> otherStart = new AtomicReference<>("unset");
		AtomicReference<Boolean> otherEnabled = new AtomicReference<>();
		Thread other = new Thread(() -> {
			otherStart.set(CriteriaDataPojo.getInstance().startTime());
			otherEnabled.set(CriteriaDataPojo.getInstance().isTimeSysPropEnabled());
		});
		other.start();
		other.join();
		assertNull(otherStart.get());
		assertFalse(otherEnabled.get());
		assertEquals("2024-01-01 10:00", CriteriaDataPojo.getInstance().startTime());
	}
}
