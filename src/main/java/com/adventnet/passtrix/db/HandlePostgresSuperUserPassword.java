/*
 * Static helpers for the database superuser password: a reader that tries the parameter store and
 * then the adapter's properties, a setter that forwards to PMPAPI, and a step that acts only on
 * the bundled PostgreSQL. Errors are logged and never thrown, so callers get null or see no
 * change.
 */
package com.adventnet.passtrix.db;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The superuser password of the bundled PostgreSQL: read from the database parameters
 * (new_superuser_pass, kept encrypted once the database password is, else the adapter's
 * superuser_pass) for the encryption set-up, and on a first start replaced by a strong one or
 * encrypted where it lies (PassTrixDBOnPremUtil.updatePostgresSuperUserPassword).
 */
public class HandlePostgresSuperUserPassword {

	private static final Logger LOGGER = Logger.getLogger(HandlePostgresSuperUserPassword.class.getName());

	/** The superuser password in plain text; null when none is kept or it cannot be decrypted. */
	public static String getSuperUserPasswordFromDB() {
		try {
			String password = PassTrixDBOnPremUtil.readDatabaseConnProperties("new_superuser_pass", null);
			if (password != null && !password.isEmpty()) {
				// A decryption failure goes to the catch and gives null; it does not fall through
				// to the adapter's value.
				return PassTrixDBOnPremUtil.isDatabasePasswordEncrypted() ? PasstrixCryptoUtil.decryptStandAlone(password) : password;
			}
			// Reached only when no non-empty new_superuser_pass is stored; an empty adapter value
			// is also reported as null.
			password = RelationalAPI.getInstance().getDBAdapter().getDBProps().getProperty("superuser_pass");
			return password != null && !password.isEmpty() ? password : null;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Unable to read the database superuser password", exception);
			return null;
		}
	}

	/** Hands the superuser password to the encryption set-up. */
	public static void setSuperUserPassword(String superUserPassword) {
		PMPAPI.setSuperUserPassword(superUserPassword);
	}

	/** On the bundled PostgreSQL, replaces the default superuser password or encrypts the stored one. */
	public static void encryptSuperUserPassword() {
		try {
			// Any other database, or a PostgreSQL that is not bundled, is left untouched.
			if (PersistenceHandler.isPGSQL && RelationalAPI.getInstance().getDBAdapter().isBundledDB()) {
				PassTrixDBOnPremUtil.updatePostgresSuperUserPassword();
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Unable to secure the database superuser password", exception);
		}
	}
}
