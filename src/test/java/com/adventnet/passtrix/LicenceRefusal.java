package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Recognises the licence check's refusal in what a job threw. The first class to meet the refusal
 * in a JVM fails with ExceptionInInitializerError carrying the licence message; later uses of it
 * (or of classes whose initialiser used it) give NoClassDefFoundError "Could not initialize class",
 * which may no longer carry the message: then the edition class of the program, the one whose
 * initialiser asks the licence, is checked to fail on the licence itself.
 */
public final class LicenceRefusal {

	private static final String MESSAGE = "No valid licence file is installed";

	private LicenceRefusal() {
	}

	private static boolean mentions(Throwable t, String text) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (String.valueOf(c.getMessage()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Asserts that the job's failure is the licence check's refusal (or a class that met it). */
	public static void assertRefusal(Throwable thrown) {
		if (mentions(thrown, MESSAGE)) {
			return;
		}
		assertTrue(mentions(thrown, "Could not initialize class"), () -> "not stopped at the licence check: " + thrown);
		Throwable edition = assertThrows(Throwable.class, () -> Class.forName("com.adventnet.passtrix.edition.FeatureEditionMapper"));
		assertTrue(mentions(edition, MESSAGE), () -> "the edition class does not fail on the licence: " + edition);
	}

	/** Asserts that a child JVM's output shows the licence check's refusal. */
	public static void assertRefusal(ChildJvm run) {
		assertTrue(run.output.contains(MESSAGE), () -> "not stopped at the licence check: " + run);
	}
}
