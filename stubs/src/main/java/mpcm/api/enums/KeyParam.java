// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api.enums;

public enum KeyParam {
    AES_128(128), AES_192(192), AES_256(256);

    public final int bits;

    KeyParam(int bits) {
        this.bits = bits;
    }
}
