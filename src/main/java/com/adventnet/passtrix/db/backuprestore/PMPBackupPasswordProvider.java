/*
 * Supplies the archive password for backup and restore, choosing how to get it from the type of
 * the context object. For a backup it uses the password set on the parameters and falls back to
 * the master encryption key. For a restore it first decrypts the database user passwords and
 * extracts the encryption config from the archive, then derives the password and caches it in a
 * static field. A null or unrecognized context raises PasswordException.
 */
package com.adventnet.passtrix.db.backuprestore;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.zoho.mickey.crypto.BackupPasswordProvider;
import com.zoho.mickey.exception.PasswordException;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPBackupPasswordProvider extends BackupPasswordProvider {
	private static final Logger LOGGER = Logger.getLogger(PMPBackupPasswordProvider.class.getName());
    /**
     * Shared by all instances and written only on restore, so a failed derivation leaves any
     * earlier value, or null, in place.
     */
    public static char[] archivePassword = null;

    public String getPassword(Object context) throws PasswordException {
        if (context instanceof BackupDBParams) {
            BackupDBParams backupDBParams = (BackupDBParams) context;
            if (backupDBParams.archivePassword == null) {
                try {
                    return PassTrixEncryptionManager.convertCharArrToString
                            .apply(PassTrixOnPremUtil.readMasterEncryptionKey());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    return null;
                }
            }
            return backupDBParams.archivePassword;
        } else if (context instanceof RestoreDBParams) {
            // These steps run on every restore lookup, even when deriving the password fails
            // later.
            PassTrixDBOnPremUtil.decryptDatabaseUserPassword();
            PassTrixDBOnPremUtil.decryptDatabaseSuperUserPassword();
            // extracting ED conf from archive
            RestoreDBParams restoreDBParams = (RestoreDBParams) context;
            String backupPassword = restoreDBParams.getArchivePassword();
            PassTrixDBOnPremUtil.extractEDConfFromBackup(restoreDBParams);
            try {
                // With custom cryptography the supplied archive password is used as is; otherwise
                // it is passed to readMasterEncryptionKey. Failures are only logged.
                this.archivePassword = PassTrixEncryptionManager.isCustomCryptographyUsed() ?
                        PassTrixEncryptionManager.convertStringToCharArr.apply(backupPassword) :
                        PassTrixOnPremUtil.readMasterEncryptionKey(backupPassword);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
            return PassTrixEncryptionManager.convertCharArrToString.apply(this.archivePassword);
        } else if (Objects.isNull(context)) {
            throw new PasswordException("Context should not be empty");
        } else {
            throw new PasswordException("Unknown content [" + context.getClass() + "] provided");
        }
    }
}
