// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api.enums;

public enum KeyAttr {
    MPCM_KEYATTR_SENSITIVE, MPCM_KEYATTR_ENCRYPT, MPCM_KEYATTR_DECRYPT, MPCM_KEYATTR_DERIVEKEY, MPCM_KEYATTR_EXPORTABLE
}
