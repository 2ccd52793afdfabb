/*
 * A Gson serializer that turns each AuthnContextClass value into one JSON string taken from
 * getType.
 */
package com.adventnet.passtrix.saml.util.parser.property;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.adventnet.passtrix.saml.data.property.AuthnContextClass;

import java.lang.reflect.Type;

/**
 * Writes a AuthnContextClass as its full URI.
 */
public class GsonAuthContextClassSerializer implements JsonSerializer<AuthnContextClass> {
    @Override
    public JsonElement serialize(AuthnContextClass value, Type type, JsonSerializationContext context) {
        // A null value gives JSON null rather than a NullPointerException from getType.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.getType());
    }
}
