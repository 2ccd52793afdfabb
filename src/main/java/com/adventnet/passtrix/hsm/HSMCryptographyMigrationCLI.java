/*
 * Shows a numbered menu of HSM targets, reads a valid choice and runs the migration routine bound
 * to that enum constant. Each routine prompts for its own credentials and hands them to a
 * migration utility. Every prompt goes through System.console when one is attached, so passwords
 * are not echoed, and otherwise falls back to the one Scanner that start opens on System.in. The
 * JVM is ended with System.exit on "n" or once the chosen routine returns.
 */
package com.adventnet.passtrix.hsm;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.MigratePMPEncryptionToSafeNetHSMEncryption;

import java.io.Console;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class HSMCryptographyMigrationCLI {

	/**
	 * Each constant ties a menu number, a display name and its migration routine together;
	 * dispatch picks the first constant whose choiceIndex matches, so the numbers must be
	 * distinct.
	 */
	public enum HSMDetails {
		SAFENET_LUNA(1, "SafeNet Luna HSM", HSMCryptographyMigrationCLI::doSafeNetLunaMigration),
		ENTRUST_NSHIELD(2, "Entrust nShield HSM", HSMCryptographyMigrationCLI::doEntrustNShieldMigration),
		TRIDENT(3, "Trident HSM", HSMCryptographyMigrationCLI::doTridentMigration);

		private final int choiceIndex;
		private final String hsmName;
		private final BiConsumer<String[], Scanner> doMigration;

		HSMDetails(int choiceIndex, String hsmName, BiConsumer<String[], Scanner> migrationImpl) {
			this.choiceIndex = choiceIndex;
			this.hsmName = hsmName;
			this.doMigration = migrationImpl;
		}
	}

	private static String readLine(String prompt, Scanner scanner) {
		Console console = System.console();
		if (console != null) {
			return console.readLine(prompt);
		}

		return fallbackScanner(prompt, scanner);
	}

	private static String readPassword(String prompt, Scanner scanner) {
		Console console = System.console();
		if (console != null) {
			return PassTrixEncryptionManager.convertCharArrToString.apply(console.readPassword(prompt));
		}

		return fallbackScanner(prompt, scanner);
	}

	/**
	 * Used when no console is attached: the prompt is printed and the rest of the current Scanner
	 * line is returned, so typed passwords are visible in this path.
	 */
	private static String fallbackScanner(String prompt, Scanner scanner) {
		ConsoleOut.print(prompt);
		return scanner.nextLine();
	}

	public static void start(String[] args) throws Exception {
		for (HSMDetails hsm : HSMDetails.values()) {
			ConsoleOut.println(hsm.choiceIndex + ") " + hsm.hsmName);
		}

		String choice;
		Scanner scanner = new Scanner(System.in);
		while (true) {
			// The prompt lists 1 to values().length, giving "Choose (1/2/3)" for three constants,
			// which matches only while the choice indexes run 1..n without gaps.
			ConsoleOut.print("Choose (" + IntStream.rangeClosed(1, HSMDetails.values().length).mapToObj(String::valueOf).collect(Collectors.joining("/")) + ") to migrate or n to exit: ");
			// next() reads a single token and leaves the line ending in the buffer.
			choice = scanner.next();
			if ("n".equalsIgnoreCase(choice)) {
				System.exit(0);
			}

			try {
				// Non-numeric input throws NumberFormatException and numbers outside the menu fail
				// contains(); either way the loop asks again, so "4" or "x" re-prompts.
				if (Arrays.stream(HSMDetails.values()).map(hsm -> hsm.choiceIndex).collect(Collectors.toList()).contains(Integer.parseInt(choice))) {
					break;
				}
			} catch (NumberFormatException e) {
				// Not a number; ask again.
			}
		}

		ConsoleOut.println("");
		scanner.nextLine(); // Consuming the remaining new line character
		// An effectively final copy is needed because choice is reassigned inside the loop and
		// cannot be captured by the lambda.
		int lambdaChoice = Integer.parseInt(choice);
		Arrays.stream(HSMDetails.values())
				.filter(hsm -> hsm.choiceIndex == lambdaChoice)
				.findFirst()
				.ifPresent(hsm -> hsm.doMigration.accept(args, scanner));
		scanner.close();
		System.exit(0);
    }
    
    private static void doSafeNetLunaMigration(String args[], Scanner scanner) {
        String slotNumber = readLine("Enter Slot Number: ", scanner);
        String password = readPassword("Enter Password: ", scanner);
        MigratePMPEncryptionToSafeNetHSMEncryption.migratePMPEncryptionToSafeNetHSMEncryption(slotNumber, password);
    }

    /**
     * Repeats until y or n is given; y migrates with no SoftCard and passes empty strings, while n
     * asks for a SoftCard name and passphrase and passes true.
     */
    private static void doEntrustNShieldMigration(String args[], Scanner scanner) {
		String choice;
		do {
			choice = readLine("Module Only Key Configuration. Choose (y/n): ", scanner);
		}
		while (!"y".equalsIgnoreCase(choice) && !"n".equalsIgnoreCase(choice));

    	if ("y".equalsIgnoreCase(choice)) {
			MigratePMPEncryptionToEntrustHSMEncryption.migratePMPEncryptionToEntrustHSMEncryption(false, "", "");
		}
    	else {
    		String softCardName = readLine("Enter SoftCard Name: ", scanner);
			String passphrase = readPassword("Enter Passphrase: ", scanner);
			MigratePMPEncryptionToEntrustHSMEncryption.migratePMPEncryptionToEntrustHSMEncryption(true, softCardName, passphrase);
		}
    }

    private static void doTridentMigration(String args[], Scanner scanner) {
		String cmapiURL = readLine("Enter CMAPI URL: ", scanner);
		String userID = readLine("Enter USER ID: ", scanner);
		String password = readPassword("Enter Password: ", scanner);
		String keyPassword = readPassword("Enter Key Password: ", scanner);

		// The Trident migration runs only when the edition supports the "Safenet_HSM" feature
		// role; otherwise a message is printed and nothing is migrated.
		if (Roles.FeatureRole.get("Safenet_HSM").isEditionSupported()) {
			MigratePMPEncryptionToEntrustHSMEncryption.migratePMPEncryptionToTridentHSMEncryption(cmapiURL, userID, password, keyPassword);
		}
		else {
			ConsoleOut.print("Edition not supported");
		}
    }
}
