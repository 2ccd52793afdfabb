/*
 * A Gson serializer that writes each AuthnContextComparisonTypeEnumeration value as one JSON
 * string instead of the object's fields.
 */
package com.adventnet.passtrix.saml.util.parser.property;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;

/**
 * Writes a AuthnContextComparisonTypeEnumeration as its SAML name, e.g. "exact".
 */
public class GsonAuthnContextComparisonTypeEnumerationSerializer implements JsonSerializer<AuthnContextComparisonTypeEnumeration> {
    @Override
    public JsonElement serialize(AuthnContextComparisonTypeEnumeration value, Type type, JsonSerializationContext context) {
        // The text comes from toString. A null value gives JSON null rather than a
        // NullPointerException.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
