// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api.parameters;

import mpcm.api.enums.KeyAttr;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class AttributeSet {
    private final Set<KeyAttr> attributes;

    private AttributeSet(Set<KeyAttr> attributes) {
        this.attributes = attributes;
    }

    public static AttributeSet of(KeyAttr[] attributes) {
        Set<KeyAttr> set = EnumSet.noneOf(KeyAttr.class);
        Collections.addAll(set, attributes);
        return new AttributeSet(set);
    }

    public boolean contains(KeyAttr attribute) {
        return attributes.contains(attribute);
    }
}
