/*
 * Command-line tool that switches stored secrets to a custom encryption class named by the first
 * argument. It exits with status 0 without changing anything if the argument is missing, if the
 * class is already configured, or if the class is not a PMPEncryptDecrypt. It does the same if the
 * server is running, the edition lacks the feature, or the host is a secondary server. Once all
 * checks pass, it records the class in two system properties and initializes the database and
 * persistence layer. It then asks for a backup on an external database and hands off to
 * KeyRotationUtils.rotatePasswords. Each path ends in System.exit, with status 1 for errors.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrateCryptography {
	
	private static final Logger LOGGER = Logger.getLogger(MigrateCryptography.class.getName());
	
	public static void main (String[] args) {
		try {
			// Only the first argument is used; a blank or whitespace-only argument is treated like
			// no argument and prints the usage line.
			String className = (args != null && args.length > 0) ? args[0] : null;
			if(className != null && !className.trim().isEmpty()) {
				String oldClassName = PassTrixOnPremUtil.getCryptographyClassNameFromConf(); 
				// The match ignores case, so an argument of "a.b.Impl" against a configured
				// "A.B.IMPL" counts as already in use.
				if(oldClassName.equalsIgnoreCase(className)) {
					ConsoleOut.println("\n Error : Already the given Class - " + className + " is in use for PMP Cryptography.\n");
					System.exit(0);
				}
				// The class is instantiated through its public no-argument constructor; a name not
				// found on the class path lands in the ClassNotFoundException handler at the end,
				// which prints where to place the jar and exits with 1.
				Object cryptoImpl = Thread.currentThread().getContextClassLoader().loadClass(className.trim()).newInstance();
				if(! (cryptoImpl instanceof PMPEncryptDecrypt)) {
					ConsoleOut.println("\n Error : Given Class - " + className + " is not a implementation of PMPEncryptDecrypt Class.\n");
					System.exit(0);
				}
			} else {
				ConsoleOut.println("\nUsage :- MigrateCryptography.bat com.org.crypto.SampleEncryptDecrypt\n");
				System.exit(0);
			}
			// All three branches only change the product label in the message; a running server
			// always stops the tool with status 0.
			if(StandAloneUtils.checkServerRunning()) {
				if(FeatureEditionMapper.isRAMOnly()) {
					ConsoleOut.println("\n AMP server is running. Stop the server and try again.\n");
				} else if(FeatureEditionMapper.isPMPOnly()) {
					ConsoleOut.println("\n PMP server is running. Stop the server and try again.\n");
				} else {
					ConsoleOut.println("\n PAM360 server is running. Stop the server and try again.\n");
				}
				System.exit(0);
			}
			if(!Roles.FeatureRole.get("CustomEncryptionDecryption").isEditionSupported()) {
				ConsoleOut.println("\nUpgrade to Enterprise edition to avail this feature. Contact support@vendor.example for more details.\n");
				System.exit(0);
			}
			if(StandAloneUtils.IS_SLAVE) {
				ConsoleOut.println("\n Error : Migrating to Custom Cryptography class is not allowed in secondary server.\n");
				System.exit(0);
			}
			// Set only after every check above has passed and before the database is initialized
			// and secrets are rotated in this same JVM.
			System.setProperty("migrate.custom.cryptography","true");
			System.setProperty("custom.cryptography.classname", className);
			try {
				PersistenceInitializer.initializeDB(PasstrixliteUtil.getSystemProperty("server.home") + "/conf/");
				PersistenceInitializer.initializeMickey(true);
				// The backup prompt appears only for an external database; with the bundled
				// database rotation starts without asking.
				boolean isBundledDB = RelationalAPI.getInstance().getDBAdapter().isBundledDB();
				if(!isBundledDB) {
					ConsoleOut.println("This process may entirely encrypt the secrets in the database, Do you have the backup of the Database? \n 1.yes \n 2.No\n");
					Scanner scanner = new Scanner(System.in);
					int userOption = scanner.nextInt();
					// Any answer other than 1 stops the tool with status 0; a non-numeric answer
					// makes nextInt throw, and the catch below handles it.
					if(userOption != 1) {
						ConsoleOut.println("Please back up the database before proceeding.");
						scanner.close();
						System.exit(0);
					}
				}
				KeyRotationUtils.rotatePasswords();
			} catch (Exception exception) {
				ConsoleOut.println("Error occurred while connecting the database. Check /logs/migratecryptography.log file for more details.\n");
				LOGGER.log(Level.SEVERE, "Error occurred while connecting the database.", exception);
				System.exit(1);
			}
			System.exit(0);
		} catch (ClassNotFoundException exception) {
			ConsoleOut.println("\n Error : Place the jar file inside <PMP_HOME>/lib folder\n");
			LOGGER.log(Level.WARNING, exception.getMessage(), exception);
			System.exit(1);
		}catch (Exception exception) {
			ConsoleOut.println("\n Error occurred : " + exception);
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			System.exit(1);
		}
	}
	
}
