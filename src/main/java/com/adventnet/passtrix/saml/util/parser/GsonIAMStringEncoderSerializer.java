/*
 * Gson serializer that writes each String it receives as a JSON string after passing it through
 * PasstrixliteUtil.encodeHTML, so text reaches the JSON already HTML-encoded.
 */
package com.adventnet.passtrix.saml.util.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.lang.reflect.Type;

class GsonIAMStringEncoderSerializer implements JsonSerializer<String> {
    @Override
    public JsonElement serialize(String string, Type type, JsonSerializationContext context) {
        String encodedString = PasstrixliteUtil.encodeHTML(string);
        return new JsonPrimitive(encodedString);
    }
}
