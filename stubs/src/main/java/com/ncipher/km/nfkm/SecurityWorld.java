// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;
import com.ncipher.nfast.connect.NFConnection;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

/**
 * The security world. Every instance shares the keys of this process; the callback belongs to the
 * instance.
 */
public class SecurityWorld {
    /**
     * Keys live only in this static map, shared by every instance and lost when the process ends,
     * whereas the real world keeps its keys on disk; addKey refuses a second key under the same
     * appname_ident.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static final Module MODULE = new Module();
    private static final Map<String, SoftCard> SOFTCARDS = new ConcurrentHashMap<>();
    private final CallBack callBack;

    public SecurityWorld(NFConnection connection, CallBack callBack, Object commandCallBack, boolean load) {
        this.callBack = callBack;
    }

    CallBack callBack() {
        return callBack;
    }

    public boolean isUsable() {
        return true;
    }

    /**
     * A fixed answer here; the real world reports its own configuration.
     */
    public boolean isStrictFips140() {
        return false;
    }

    public void loadFipsAuth(Slot slot) throws NFException {
        if (slot == null) {
            throw new NFException("No slot");
        }
    }

    public Module[] getModules() {
        return new Module[] { MODULE };
    }

    public SoftCard[] getSoftCards() {
        List<SoftCard> cards = new ArrayList<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("ncipher.softcard.")) {
                String cardName = name.substring("ncipher.softcard.".length());
                cards.add(SOFTCARDS.computeIfAbsent(cardName, n -> new SoftCard(n, System.getProperty(name))));
            }
        }
        return cards.toArray(new SoftCard[0]);
    }

    public AppKeyGenerator getAppKeyGenerator(String appname) {
        return new AppKeyGenerator(this, appname);
    }

    /** Returns the key, or null when the world holds none under this name. */
    public Key getKey(String appname, String ident) {
        return KEYS.get(appname + "_" + ident);
    }

    Key addKey(String appname, String ident, int bits, SoftCard card) throws NFException {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(bits);
            Key key = new Key(appname, ident, generator.generateKey().getEncoded(), card);
            if (KEYS.putIfAbsent(appname + "_" + ident, key) != null) {
                throw new NFException("Key " + ident + " already exists");
            }
            return key;
        } catch (NoSuchAlgorithmException | IllegalArgumentException exception) {
            throw new NFException("Cannot generate key: " + exception.getMessage());
        }
    }
}
