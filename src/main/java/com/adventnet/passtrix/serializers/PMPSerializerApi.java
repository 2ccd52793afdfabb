/*
 * Static entry points that share one instance of each serializer: a JSONObject goes to bytes
 * through the JSON serializer, and bytes come back as a JSONObject or as plain decoded text.
 */
package com.adventnet.passtrix.serializers;

import org.json.JSONObject;

public class PMPSerializerApi {

    private static JSONSerializer jsonSerializer = new JSONSerializer();
    private static PMPRunnableSerializer pmpRunnableSerializer = new PMPRunnableSerializer();
    private static PMPDefaultSerializer defaultSerializer = new PMPDefaultSerializer();
    
    public static byte[] serializeData(JSONObject properties) {
        return jsonSerializer.serialize(properties);
    }

    public static JSONObject deserializeJSONData(byte[] jobData) {
        // Bytes whose text starts with "[" decode to a JSONArray, so this cast throws for them.
        return (JSONObject) jsonSerializer.deserialize(jobData);
    }

    public static String deserializeStringData(byte[] jobData) {
        return (String) defaultSerializer.deserialize(jobData);
    }
}
