package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.function.Executable;

/**
 * Recognises the licence check's refusal in what a job threw. The first class to meet the refusal
 * in a JVM fails with ExceptionInInitializerError carrying the licence message; later uses of it,
 * or of the classes whose initialisers met it, give NoClassDefFoundError "Could not initialize
 * class" naming that class. The class whose initialiser was the first to meet it keeps no more than
 * a bare ExceptionInInitializerError as its reason: then the edition class of the program, the one
 * whose initialiser asks the licence, must be what still refuses.
 */
public final class LicenceRefusal {

	private static final String MESSAGE = "No valid licence file is installed";
	private static final String EDITION = "com.adventnet.passtrix.edition.FeatureEditionMapper";
	/** The licence message, or a class of the program whose initialiser meets the check. */
	private static final Pattern REFUSED = Pattern.compile(MESSAGE + "|Could not initialize class com\\.adventnet\\.passtrix\\.(edition\\.FeatureEditionMapper"
			+ "|AuditConstants|MSPConstants|ProductUtil|CDNServerUtil|ScheduleListConstants\\$ScheduleListDetails|schedule\\.executor\\.SchExecutorMap"
			+ "|utils\\.(StandAloneUtils|PasswordRotationUtil|UserSharingUtil|PMPOperationTrapOID)|role\\.RoleConstants\\$(RoleCategory|DefaultRoles)"
			+ "|role\\.Roles\\$FeatureRole)\\b");

	private LicenceRefusal() {
	}

	/** Whether the failure is the licence check's refusal (or a class that met it). */
	public static boolean refused(Throwable thrown) {
		for (Throwable t = thrown; t != null; t = t.getCause()) {
			String message = String.valueOf(t.getMessage());
			if (REFUSED.matcher(message).find()) {
				return true;
			}
			if (t instanceof NoClassDefFoundError && message.startsWith("Could not initialize class com.adventnet.passtrix.")
					&& String.valueOf(t.getCause()).contains("Exception java.lang.ExceptionInInitializerError")) {
				try {
					Class.forName(EDITION);
					return false;
				} catch (Throwable refusal) {
					return refused(refusal);
				}
			}
		}
		return false;
	}

	/** Asserts that the job's failure is the licence check's refusal (or a class that met it). */
	public static void assertRefusal(Throwable thrown) {
		assertTrue(refused(thrown), () -> "not stopped at the licence check: " + thrown);
	}

	/** Asserts that the job throws the licence check's refusal (or a class that met it). */
	public static void assertRefusal(Executable job) {
		assertRefusal(assertThrows(Throwable.class, job));
	}

	/** Asserts that a child JVM's output shows the licence check's refusal. */
	public static void assertRefusal(ChildJvm run) {
		assertTrue(run.output.contains(MESSAGE), () -> "not stopped at the licence check: " + run);
	}
}
