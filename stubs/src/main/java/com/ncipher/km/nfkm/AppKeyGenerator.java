// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generates one application key from its properties: ident, type (AES only), size in bits and
 * protect (module or softcard).
 */
public class AppKeyGenerator {
    private final SecurityWorld world;
    private final String appname;
    private final Map<String, AppKeyGenProperty> properties = new LinkedHashMap<>();
    private boolean cancelled;

    AppKeyGenerator(SecurityWorld world, String appname) {
        this.world = world;
        this.appname = appname;
        properties.put("ident", new AppKeyGenProperty("ident", new PropValueString()));
        properties.put("type", new AppKeyGenProperty("type", new PropValueMenu("AES", "RSA")));
        properties.put("size", new AppKeyGenProperty("size", new PropValueString()));
        properties.put("protect", new AppKeyGenProperty("protect", new PropValueMenu("module", "softcard")));
    }

    public AppKeyGenProperty getProperty(String name) {
        return properties.get(name);
    }

    /**
     * The module and cardSet arguments are ignored; the protecting softcard comes only from the
     * world's callback, whereas the real generator uses the card set it is given.
     */
    public Key generate(Module module, Object cardSet) throws NFException {
        if (cancelled) {
            throw new NFException("Generator cancelled");
        }
        String ident = ((PropValueString) properties.get("ident").getValue()).value;
        String type = ((PropValueMenu) properties.get("type").getValue()).selected();
        String size = ((PropValueString) properties.get("size").getValue()).value;
        if (ident == null || ident.isEmpty()) {
            throw new NFException("ident not set");
        }
        // Only AES keys are made here; the real generator also makes other key types such as RSA.
        if (!"AES".equals(type)) {
            throw new NFException("Unsupported key type " + type);
        }
        int bits;
        try {
            bits = Integer.parseInt(size);
        } catch (NumberFormatException exception) {
            throw new NFException("Bad key size " + size);
        }
        SoftCard card = null;
        if ("softcard".equals(((PropValueMenu) properties.get("protect").getValue()).selected())) {
            card = world.callBack() == null ? null : world.callBack().reqCardCallBack();
            if (card == null) {
                throw new NFException("No softcard chosen for key " + ident);
            }
        }
        return world.addKey(appname, ident, bits, card);
    }

    public void cancel() {
        cancelled = true;
    }
}
