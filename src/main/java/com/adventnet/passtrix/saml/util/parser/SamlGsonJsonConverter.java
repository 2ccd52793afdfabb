/*
 * Holds one Gson instance, built once in a static block and shared by all callers. It has custom
 * serializers for certificates, strings and several SAML property types.
 */
package com.adventnet.passtrix.saml.util.parser;

import com.adventnet.passtrix.saml.data.property.AuthnContextClass;
import com.adventnet.passtrix.saml.data.property.NameIdFormat;
import com.adventnet.passtrix.saml.util.parser.property.GsonAuthContextClassSerializer;
import com.adventnet.passtrix.saml.util.parser.property.GsonAuthnContextComparisonTypeEnumerationSerializer;
import com.adventnet.passtrix.saml.util.parser.property.GsonNameIdFormatSerializer;
import com.adventnet.passtrix.saml.util.parser.property.GsonSAMLVersionSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.cert.X509Certificate;

import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;

public class SamlGsonJsonConverter {
    private static final Gson gson;

    static {
        // X509Certificate uses a hierarchy adapter because concrete certificates are subclasses of
        // it; the other types match their exact class only. Because String is registered, every
        // string field of any serialized object is HTML-encoded.
        gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(X509Certificate.class, new GsonX509CertificateSerializer())
            .registerTypeAdapter(String.class, new GsonIAMStringEncoderSerializer())
            .registerTypeAdapter(NameIdFormat.class, new GsonNameIdFormatSerializer())
            .registerTypeAdapter(SAMLVersion.class, new GsonSAMLVersionSerializer())
            .registerTypeAdapter(AuthnContextClass.class, new GsonAuthContextClassSerializer())
            .registerTypeAdapter(AuthnContextComparisonTypeEnumeration.class, new GsonAuthnContextComparisonTypeEnumerationSerializer())
            .create();
    }

    /**
     * Returns the same instance on every call.
     */
    public static Gson getGson() {
        return gson;
    }
}
