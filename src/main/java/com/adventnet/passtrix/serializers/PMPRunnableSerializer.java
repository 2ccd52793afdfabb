/*
 * Converts a PMPRunnable job to and from bytes by way of a JSON object. Serializing records the
 * job's class name, properties, priority, thread-local type and wrappers, then passes the object
 * to the inherited text encoding. Deserializing copies the stored properties into a fresh PMPJSON.
 * It then loads the named class by reflection, builds the job through that class's PMPJSON
 * constructor, and sets the priority and wrappers.
 */
package com.adventnet.passtrix.serializers;

import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.Threads.PMPRunnableThreadlocalType;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;

import java.lang.reflect.Constructor;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPRunnableSerializer extends JSONSerializer {

    @Override
    public byte[] serialize(Object object) {
        // An object other than a PMPRunnable fails this cast with a ClassCastException, and
        // serialize has no catch.
        PMPRunnable runnableObj = (PMPRunnable) object;
        PMPJSON properties = runnableObj.getProperties();
        // The runtime class name is stored, so deserialize can load the exact subclass with
        // Class.forName.
        String jobName = runnableObj.getClass().getName();
        PMPRunnablePriority priority = runnableObj.getPriority();
        PMPRunnableThreadlocalType threadlocalType = runnableObj.getThreadLocalType();
        HashSet<PMPRunnableWrapper> wrappers = runnableObj.getWrappers();
        
        JSONObject runnableJson = new JSONObject();
        runnableJson.put("jobName", jobName);
        runnableJson.put("properties", properties);
        runnableJson.put("priority", priority);
        runnableJson.put("threadlocalType", threadlocalType);
        runnableJson.put("wrappers", wrappers);
        
        // The inherited encoding calls toString on the JSONObject and takes its bytes in the
        // platform default charset.
        return super.serialize(runnableJson);
    }

    @Override
    public Object deserialize(byte[] data) {
        try {
            // Text starting with "[" comes back as a JSONArray and fails this cast; that
            // exception, like every other one in this block, makes the method return null.
            JSONObject deserializedJson = (JSONObject) super.deserialize(data);
            JSONObject storedProperties = deserializedJson.getJSONObject("properties");
            PMPJSON properties = new PMPJSON();
            for (String key : storedProperties.keySet()) {
                properties.put(key, storedProperties.get(key));
            }
            String jobName = deserializedJson.getString("jobName");
            PMPRunnablePriority priority = deserializedJson.getEnum(PMPRunnablePriority.class, "priority");
            JSONArray wrappersArr = deserializedJson.getJSONArray("wrappers");
            Constructor<? extends PMPRunnable> constructorObj = getRunnableConstructor(jobName);
            // The job class must expose a public constructor taking a single PMPJSON; it
            // receives the stored properties.
            PMPRunnable runnableObj = constructorObj.newInstance(properties);
            runnableObj.setPriority(priority);
            for (Object wrapper : wrappersArr) {
                // Each array element must be a string naming a PMPRunnableWrapper constant;
                // otherwise valueOf throws and the result is null.
                runnableObj.addRunnableWrappers(PMPRunnableWrapper.valueOf((String) wrapper));
            }
            return (Object) runnableObj;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Class.forName throws for an unknown name, and getConstructor throws unless a public
     * constructor takes exactly one PMPJSON.
     */
    private static Constructor<? extends PMPRunnable> getRunnableConstructor(String jobName) throws ClassNotFoundException, NoSuchMethodException {
        Class<? extends PMPRunnable> classDef = (Class<? extends PMPRunnable>) Class.forName(jobName);
        return classDef.getConstructor(PMPJSON.class);
    }
}
