/*
 * A Gson serializer that writes a SAMLVersion as one JSON string built by toString, rather than as
 * its fields.
 */
package com.adventnet.passtrix.saml.util.parser.property;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.opensaml.common.SAMLVersion;

/**
 * Writes a SAMLVersion as its "major.minor" text, e.g. "2.0".
 */
public class GsonSAMLVersionSerializer implements JsonSerializer<SAMLVersion> {
    @Override
    public JsonElement serialize(SAMLVersion value, Type type, JsonSerializationContext context) {
        // A null value gives JSON null rather than a NullPointerException.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
