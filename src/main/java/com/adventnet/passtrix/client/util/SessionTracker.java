/*
 * Issues random UUID keys for RDP connection and player sessions and keeps per-session JSON,
 * either in static concurrent maps or through PMPUtils database calls, as chosen once by a flag
 * set at class load. Each generate method stores a key that a later validate call checks.
 * Validating a key in memory mode removes it, so it passes only once. AG session details use the
 * same two storage modes but take the caller's own key.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SessionTracker {

    /**
     * In memory mode, maps each connection key from generateUniqueRDPConnectKey to the JSON passed
     * in; entries leave through validation or when manageMapSize clears the map.
     */
    private static Map<String,JSONObject> rdpConnectMap = new ConcurrentHashMap<String,JSONObject>();
    private static Map<String,JSONObject> rdpPlayerMap = new ConcurrentHashMap<String,JSONObject>();
    private static Map<String,JSONObject> agSessionMap = new ConcurrentHashMap<String,JSONObject>();
    public static final String PMPRDPIDENTIFIER = "PMPRDPIDENTIFIER";
    /**
     * Fixed at class load: read-only servers always use the maps; other servers use the database
     * when single-DB multi-server mode is on or the system property session.validate_from_db is
     * exactly "true".
     */
    private static final boolean IS_SESSION_VALIDATE_FROM_DB = !ClientUtil.isROServer() && (ServerUtil.isSingleDBMultiServerEnabled() || "true".equals(PasstrixliteUtil.getSystemProperty("session.validate_from_db", "false")));
    //age of entries to clean up once a map reaches 3000 entries
    private static final int CLEANUP_TIME_IN_MINUTES = 5;

    private static Logger logger = Logger.getLogger(SessionTracker.class.getName());

    public static String generateUniqueRDPConnectKey() throws Exception {
        return generateUniqueRDPConnectKey(new JSONObject());
    }

    public static String generateUniqueRDPConnectKey(JSONObject paramMap) throws Exception {
        String key = UUID.randomUUID().toString();
        if (IS_SESSION_VALIDATE_FROM_DB) {
            PMPUtils.addSessionKeyToDB(key, paramMap.toString());
        } else {
            // The size is checked before the put, so the count compared and logged is the number
            // of keys already outstanding.
            manageMapSize("rdpConnectMap", rdpConnectMap);
            rdpConnectMap.put(key, paramMap);
        }
        return key;
    }
    
    public static boolean validateRDPSessionStartKey(String key) {
    	return validateToken(rdpConnectMap, key);
    }
    
    /**
     * Reads without removing, so in memory mode the details must be fetched before
     * validateRDPSessionStartKey consumes the key; afterwards this returns null.
     */
    public static JSONObject getSessionDetails(String key){
    	if (IS_SESSION_VALIDATE_FROM_DB) {
    		return PMPUtils.getSessionDetailsFromDB(key);
    	} else {
    		return rdpConnectMap.get(key);
    	}
    }
    
    public static String generateUniqueRDPPlayerKey() throws Exception {
        String key = UUID.randomUUID().toString();
        if (IS_SESSION_VALIDATE_FROM_DB) {
            PMPUtils.addSessionKeyToDB(key, new JSONObject().toString());
        } else {
            manageMapSize("rdpPlayerMap", rdpPlayerMap);
            rdpPlayerMap.put(key, new JSONObject());
        }
        return key;

    }

    public static boolean validateRDPSessionPlayerKey(String key) {
    	return validateToken(rdpPlayerMap, key);
	}

    private static void removeOlderEntries(String name,Map<String,JSONObject> map,int mins){
        
    }
    
    // a key is valid only once: it is removed from the map when validated
    private static boolean validateToken(Map<String,JSONObject> map, String key){
        // The database branch ignores the map argument and skips the null check below, so connect
        // and player keys are checked by the same call.
        if (IS_SESSION_VALIDATE_FROM_DB) {
            return PMPUtils.isSessionKeyInDB(key);
        } else {
            if(key == null){
                logger.warning("Random Access Key is null");
                return false;
            }
            else if (map.remove(key) != null) {
                return true;
            }
            return false;
        }
    }
    
    private static void manageMapSize(String mapName, Map<String,JSONObject> map ){
        int mapSize = map.size();
        // Above 5000 entries every outstanding key is dropped, so clients holding those keys fail
        // validation; from 3000 to 5000 the severe log fires only at exact multiples of 100 (3100
        // logs, 3101 does not).
        if (mapSize > 5000) {
            logger.log(Level.SEVERE,"Map "+mapName+" size is  "+mapSize+" which is really critical.. check the system for errors. Clearing the all the entries.");
            map.clear();
        }else if (mapSize >= 3000) {
            
            if(mapSize % 100 == 0){
                logger.log(Level.SEVERE,"Map "+mapName+" size is  "+mapSize+" which is really critical.. check the system for errors. Clearing "+CLEANUP_TIME_IN_MINUTES+" mins older entries ");
            }
            removeOlderEntries(mapName,map,CLEANUP_TIME_IN_MINUTES);   
        }else if(mapSize >= 500){
            if(mapSize % 100 == 0){
                logger.log(Level.WARNING,"Map "+mapName+" size is "+mapSize+" which is a abnormal value. Check for system errors.");
            }
        }
            
    }
    public static JSONObject getAGSessionDetails(String key){
        if (IS_SESSION_VALIDATE_FROM_DB) {
            return PMPUtils.getSessionDetailsFromDB(key);
        } else {
            return agSessionMap.get(key);
        }
    }
    
    /**
     * Unlike the RDP keys, the caller supplies the key, and agSessionMap is not size-checked
     * before the put.
     */
    public static void addAGSessionDetails(String key, JSONObject sessionDetails) throws Exception{
        if (IS_SESSION_VALIDATE_FROM_DB) {
            PMPUtils.addSessionKeyToDB(key, sessionDetails.toString());
        } else {
            agSessionMap.put(key, sessionDetails);
        }
    }
    public static void removeAGSessionDetails(String key){
        if (IS_SESSION_VALIDATE_FROM_DB) {
            // finding the key in the database also deletes its row
            PMPUtils.isSessionKeyInDB(key);
        } else {
            agSessionMap.remove(key);
        }
    }
}
