// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api.parameters;

public class KeyInfo {
    private final String keyId;
    private final String owner;
    private final int opState;

    public KeyInfo(String keyId, String owner, int opState) {
        this.keyId = keyId;
        this.owner = owner;
        this.opState = opState;
    }

    public String keyId() {
        return keyId;
    }

    public String owner() {
        return owner;
    }

    public int opState() {
        return opState;
    }
}
