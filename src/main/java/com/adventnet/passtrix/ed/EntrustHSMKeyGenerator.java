/*
 * Generates an AES application key of length 256 in an nCipher security world as soon as an
 * instance is constructed, using the "simple" application key generator. The constructor stores
 * the protection settings and calls generatekey. That method sets the ident, type, size and
 * protect properties, picks the first usable module and generates the key, then cancels the
 * generator in a finally block. Protection code 16 selects module protection; 16384 selects
 * softcard protection and stores the softcard whose name matches in wcb. Any exception propagates
 * out of the constructor.
 */
package com.adventnet.passtrix.ed;

import com.ncipher.km.nfkm.AppKeyGenProperty;
import com.ncipher.km.nfkm.AppKeyGenerator;
import com.ncipher.km.nfkm.MenuOption;
import com.ncipher.km.nfkm.Module;
import com.ncipher.km.nfkm.PropValueMenu;
import com.ncipher.km.nfkm.PropValueString;
import com.ncipher.km.nfkm.SecurityWorld;
import com.ncipher.km.nfkm.SoftCard;
import com.ncipher.nfast.NFException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EntrustHSMKeyGenerator {

    private static Logger logger = Logger.getLogger(EntrustHSMKeyGenerator.class.getName());

    private WorldCallbacks wcb;
    private SecurityWorld world;

    // Algorithm details
    private final String type = "AES";
    private final int length = 256;
    private final String appname = "simple";
    private int protection;
    private String protection_name;
    private String ident;

    public EntrustHSMKeyGenerator(int protection, String protection_name, String ident) throws Exception {
        this.protection = protection;
        this.protection_name = protection_name;
        this.ident = ident;
        // Key generation happens during construction, so creating an instance is the whole
        // operation.
        generatekey();
    }

    private void generatekey() throws Exception {
        wcb = new WorldCallbacks();
        world = new SecurityWorld(null, wcb, null, true);
        AppKeyGenerator akg = world.getAppKeyGenerator(appname);
        try {
            setStringProperty(akg, "ident", ident);
            setMenuProperty(akg, "type", type);
            setStringProperty(akg, "size", Integer.toString(length));
            // Protection values other than 16 and 16384 leave the protect property at its default.
            switch (protection) {
                case 16: // module protection
                    setMenuProperty(akg, "protect", "module");
                    break;
                case 16384: // softcard protection
                    setMenuProperty(akg, "protect", "softcard");
                    SoftCard[] cards = world.getSoftCards();
                    // Cleared first so an earlier value never carries over; if no name matches it
                    // stays null, and with duplicate names the last match wins because the loop
                    // does not break.
                    wcb.configured_softcard = null;
                    for (SoftCard sofcard : cards) {
                        if (sofcard.getName().equals(protection_name)) {
                            wcb.configured_softcard = sofcard;
                        }
                    }
                    break;
                default:
                    break;
            }
            Module module = getUsableModule(world);
            if (module == null) {
                throw new Exception("No Usable module in security world");
            }
            akg.generate(module, null);
        } finally {
            // Cancel runs after both generation and failure, releasing the generator even when no
            // usable module is found.
            akg.cancel();
        }
    }

    /**
     * Returns the first module whose isUsable() is true, in the order given by getModules(), or
     * null when none qualifies.
     */
    public static Module getUsableModule(SecurityWorld world) throws NFException {
        Module[] modules = world.getModules();
        for (Module module : modules) {
            if (module.isUsable()) {
                return module;
            }
        }
        return null;
    }

    private static void setMenuProperty(AppKeyGenerator akg, String propName, String propValue) throws NFException {
        try {
            AppKeyGenProperty prop = akg.getProperty(propName);
            // A missing property is logged and skipped rather than thrown, so generation continues
            // with that property unset.
            if (prop == null) {
                logger.log(Level.SEVERE, "Property {0} not found in AppKeyGenerator", propName);
                return;
            }

            PropValueMenu pvm = (PropValueMenu) prop.getValue();
            MenuOption[] options = pvm.getOptions();
            for (int i = 0; i < options.length; i++) {
                if (options[i].getName().equals(propValue)) {
                    // A menu value is stored as the index of the matching option; if no option
                    // name matches, the value is left unchanged and nothing is logged.
                    pvm.value = i;
                    return;
                }
            }
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception in setMenuProperty() method", exception);
            throw exception;
        }
    }

    public static void setStringProperty(AppKeyGenerator akg, String propname, String propvalue) throws NFException {
        // There is no null check here, so an unknown property name fails with an exception, unlike
        // setMenuProperty.
        PropValueString pvs = (PropValueString) akg.getProperty(propname).getValue();
        pvs.value = propvalue;
    }

}
