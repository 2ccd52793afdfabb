/*
 * Turns stored bytes back into org.json values: the inherited decoding gives text, and a leading
 * "[" selects an array over an object.
 */
package com.adventnet.passtrix.serializers;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONSerializer extends PMPDefaultSerializer {

    @Override
    public Object deserialize(byte[] data) {
        String s = (String) super.deserialize(data);
        if (s.startsWith("[")) {
            return new JSONArray(s);
        } else {
            return new JSONObject(s);
        }
    }

}
