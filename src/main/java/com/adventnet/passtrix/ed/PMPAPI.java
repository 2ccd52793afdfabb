/*
 * Holds the process-wide cryptography implementation named in configuration and starts the shared
 * PassTrixEncryptionManager engine for it. getInstance creates the singleton on first use, loads
 * the implementation and, unless stand-alone, calls initializePMPED. initializePMPED chooses
 * between loading and creating the engine from the implementation's type and from whether a master
 * key already exists. If initialization fails, both the singleton and the implementation are
 * cleared so a later call starts over, and a generic exception is thrown. Deprecated helpers cover
 * the old engine, detecting non-default cryptography and reading a master key from a properties
 * file.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPAPI {
    private static final Logger LOGGER = Logger.getLogger(PMPAPI.class.getName());

    /**
     * Filled once by the static block with the class names of the default implementation and the
     * three hardware implementations.
     */
    public static final Set<String> PRODUCT_CRYPTOGRAPHY_IMPL_SET = new HashSet<>();

    public static final String CUSTOM_CRYPTOGRAPHY_KEY_STORAGE_TYPE = "custom_key";
    public static final String DEFAULT_CRYPTOGRAPHY_KEY_STORAGE_TYPE = "conf_file";

    private static final PassTrixEncryptionManager ENCRYPTION_MANAGER = PassTrixEncryptionManager.INSTANCE;

    /**
     * Shared by every caller through getPMPED; null until configuration is loaded, and set back to
     * null when initialization fails.
     */
    private static PMPEncryptDecrypt currentCryptographyImpl = null;

    /**
     * Lazily created singleton; it is also reset to null in the failure paths, so the next
     * getInstance builds it again.
     */
    private static PMPAPI pmpapi = null;


    // Default cryptography
    public static final String DEFAULT_CRYPTOGRAPHY_IMPL = "com.adventnet.passtrix.ed.PMPEncryptDecryptImpl";

    // Custom Hardware cryptographies
    public static final String ENTRUST_HSM_CRYPTOGRAPHY_IMPL = "com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl";
    public static final String SAFENET_HSM_CRYPTOGRAPHY_IMPL = "com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl";
    public static final String TRIDENT_HSM_CRYPTOGRAPHY_IMPL = "com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl";

    /**
     * Kept only in this static field; it stays null until setSuperUserPassword is called.
     */
    private static String superUserPassword = null;
    public static String getSuperUserPassword() {
        return superUserPassword;
    }

    public static void setSuperUserPassword(String superUserPassword) {
        PMPAPI.superUserPassword = superUserPassword;
    }

    static {
        PRODUCT_CRYPTOGRAPHY_IMPL_SET.add("com.adventnet.passtrix.ed.PMPEncryptDecryptImpl");
        PRODUCT_CRYPTOGRAPHY_IMPL_SET.add("com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl");
        PRODUCT_CRYPTOGRAPHY_IMPL_SET.add("com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl");
        PRODUCT_CRYPTOGRAPHY_IMPL_SET.add("com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl");
    }

    /**
     * Returns the static implementation as it is, so the result is null if initialization never
     * ran or last failed.
     */
    public PMPEncryptDecrypt getPMPED() {
        return currentCryptographyImpl;
    }

    /**
     * Creates a fresh instance of the default cryptography implementation
     * through the context class loader.
     */
    public static PMPEncryptDecrypt getPMPEDDefault() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Each call builds a new object and never stores it in currentCryptographyImpl. Only a
        // missing class gets the console hint and log entry before being rethrown; other
        // instantiation failures propagate unchanged.
        try {
            return (PMPEncryptDecrypt) Thread.currentThread().getContextClassLoader().loadClass(DEFAULT_CRYPTOGRAPHY_IMPL).newInstance();
        } catch (ClassNotFoundException cnf) {
            ConsoleOut.println("\n Error : Place the jar file inside <PMP_HOME>/lib folder"
                    + "\n");
            LOGGER.log(Level.SEVERE, cnf.getMessage(), cnf);
            throw cnf;
        }
    }

    public PassTrixEncryptionManager getPassTrixEncryptionManager() {
        return ENCRYPTION_MANAGER;
    }


    /**
     * Same as getInstance(false), which means full engine initialization on first use.
     */
    public static PMPAPI getInstance() throws Exception {
        return getInstance(false);
    }

    public static PMPAPI getInstance(boolean isStandAlone) throws Exception {
        // Only the first call does any work. Later calls return the existing singleton whatever
        // isStandAlone is, so a stand-alone first call leaves the engine unstarted for later
        // callers.
        if (pmpapi == null) {
            pmpapi = new PMPAPI();
            // Because the implementation is set here first, the guard in initializePMPED then
            // proceeds only if the encryption manager is not running.
            currentCryptographyImpl = PassTrixOnPremUtil.loadCryptographyClassFromConf();
            if (!isStandAlone) {
                PMPAPI.initializePMPED();
            }
        }
        return pmpapi;
    }

    public synchronized static void initializePMPED() throws Exception {
        initializePMPED(false);
    }

    /**
     * Replaces the implementation from configuration without touching the engine or the singleton.
     */
    public synchronized static void reloadCurrentCryptographyImpl() throws Exception {
        currentCryptographyImpl = PassTrixOnPremUtil.loadCryptographyClassFromConf();
    }

    public synchronized static void initializePMPED(boolean isStandAlone) throws Exception {
        if (pmpapi == null) {
            pmpapi = new PMPAPI();
        }
        // Skips all work once an implementation is loaded and the manager reports running, so
        // repeated calls are cheap.
        if (currentCryptographyImpl == null || !ENCRYPTION_MANAGER.isRunning()) {
            try {

                // Read before the class is reloaded; it later decides between loading an existing
                // engine and creating a new one.
                boolean isMasterKeyGenerated = PassTrixDBOnPremUtil.isMasterKeyGenerated(true);

                // Reloaded even when already set, so a changed configuration takes effect here.
                currentCryptographyImpl = PassTrixOnPremUtil.loadCryptographyClassFromConf();

                if (currentCryptographyImpl instanceof PMPEncryptDecryptImpl) {
                    if (!isStandAlone) {
                        if (isMasterKeyGenerated) {
                            ENCRYPTION_MANAGER.loadPassTrixEDEngine();
                        } else {
                            ENCRYPTION_MANAGER.createPassTrixEDEngine(currentCryptographyImpl);
                        }
                    }

                } else if (currentCryptographyImpl instanceof EntrustHSMEncryptDecryptImpl) {

                    // Runs even in stand-alone mode, and before the engine is loaded.
                    EntrustHSMManager.init(false);

                    if (!isStandAlone) {
                        ENCRYPTION_MANAGER.loadPassTrixEDEngine();
                    }

                } else if (currentCryptographyImpl instanceof SafenetHSMEncryptDecryptImpl) {

                    if (!isStandAlone) {
                        ENCRYPTION_MANAGER.loadPassTrixEDEngine();
                    }

                } else if (currentCryptographyImpl instanceof TridentHSMEncryptDecryptImpl) {

                    if (!isStandAlone) {
                        ENCRYPTION_MANAGER.loadPassTrixEDEngine();
                    }

                } else {

                    // Custom cryptography in stand-alone mode needs no engine
                    if (isStandAlone) {
                        // Returning here also skips the success log below.
                        return;
                    }

                    // The key is passed through convertCharArrToString and stored back before
                    // engine setup. A custom class that does not override the key accessors throws
                    // UnsupportedOperationException here, which the catch turns into the generic
                    // error.
                    currentCryptographyImpl.setPmp32BitKey(PassTrixEncryptionManager.convertCharArrToString.apply(currentCryptographyImpl.getPmp32BitKey().toCharArray()));

                    if (isMasterKeyGenerated) {
                        ENCRYPTION_MANAGER.loadPassTrixEDEngine();
                    } else {
                        ENCRYPTION_MANAGER.createPassTrixEDEngine(currentCryptographyImpl);
                    }

                }

                LOGGER.info(" ## " + ProductUtil.getProductName() + " ## Encryptor ## Decryptor ## - Class initialized successfully with " + currentCryptographyImpl.getClass().getName());
            } catch (Exception ex) {
                // Clearing both lets the next call retry from scratch. The original exception is
                // only logged and printed; the thrown one carries just a message, with no cause
                // attached.
                pmpapi = null;
                currentCryptographyImpl = null;
                LOGGER.log(Level.SEVERE, "Exception while initializing " + ProductUtil.getProductName() + " Cryptography." + ex.getMessage(), ex);
                ConsoleOut.println("Error: Exception while initializing " + ProductUtil.getProductName() + " Cryptography. " + ex);
                String message = "Error while initializing Cryptography for " + ProductUtil.getProductName() + ".";
                throw new Exception(message);
            }
        }
    }

    @Deprecated
    public synchronized static void initializeOldPMPED() throws Exception {
        if (pmpapi == null) {
            pmpapi = new PMPAPI();
        }
        if (currentCryptographyImpl == null || !ENCRYPTION_MANAGER.isRunning()) {
            try {

                currentCryptographyImpl = PassTrixOnPremUtil.loadCryptographyClassFromConf();

                if (currentCryptographyImpl instanceof EntrustHSMEncryptDecryptImpl) {

                    EntrustHSMManager.init(true);

                } else if (currentCryptographyImpl instanceof SafenetHSMEncryptDecryptImpl) {

                    SafeNetHSMManager.loadSafeNetHSMProperties(true);

                } else if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {

                    currentCryptographyImpl.setPmp32BitKey(currentCryptographyImpl.getPmp32BitKey());
                }

                ENCRYPTION_MANAGER.loadOldPassTrixEDEngine();

                LOGGER.info(" ## " + PasstrixliteUtil.getSystemProperty("product.name") + " ## Encryptor ## Decryptor ## - Class initialized successfully with " + currentCryptographyImpl.getClass().getName());
            } catch (Exception ex) {
                pmpapi = null;
                currentCryptographyImpl = null;
                LOGGER.log(Level.SEVERE, "Exception while initializing " + PasstrixliteUtil.getSystemProperty("product.name") + " Cryptography." + ex.getMessage(), ex);
                ConsoleOut.println("Error: Exception while initializing " + PasstrixliteUtil.getSystemProperty("product.name") + " Cryptography. " + ex);
                String message = "Error while initializing Cryptography for " + PasstrixliteUtil.getSystemProperty("product.name") + ".";
                throw new Exception(message);
            }
        }
    }

    @Deprecated
    public static boolean isNonDefaultCryptographyUsed() {
        try {
            // Any class that is not a PMPEncryptDecryptImpl (subclasses count as one) returns
            // true, and any failure to read or instantiate the configured class also returns true.
            if (!(Thread.currentThread().getContextClassLoader().loadClass(PassTrixOnPremUtil.getCryptographyClassNameFromConf()).newInstance() instanceof PMPEncryptDecryptImpl)) {
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading Cryptography Implementation Class from pmped.conf : " + e.getMessage(), e);
            return true;
        }
        return false;
    }

    @Deprecated
    public static String readMSSQLMasterKey() {
        try {
            // Returns null when the file is absent, the MASTERKEY entry is missing, its value
            // fails PMPUtils.isValid, or anything throws; otherwise it returns the value as read.
            File f = new File(PassTrixEncryptionManager.getMasterKeyFilePath());
            if (!f.exists()) {
                return null;
            }
            Properties p = new Properties();
            // Try-with-resources closes the stream even if load throws.
            try (InputStream in = Files.newInputStream(f.toPath())) {
                p.load(in);
            }
            if (!p.containsKey("MASTERKEY")) {
                return null;
            }
            String masterKey = p.getProperty("MASTERKEY");
            if (!PMPUtils.isValid(masterKey)) {
                LOGGER.log(Level.FINEST, "DB Master Encryption key is not placed up in {0} file.", new Object[]{PassTrixOnPremUtil.getMasterKeyFileName()});
                return null;
            }
            return masterKey;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while trying to read DB Master encryption key from {0} file", new Object[]{PassTrixOnPremUtil.getMasterKeyFileName()});
            LOGGER.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }


}
