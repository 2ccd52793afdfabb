/*
 * Turns an Active Directory attribute set, passed as a java.util.Properties payload, into values
 * keyed by the external keys configured in the AD mapping property. getMapping re-reads and
 * re-parses that property through UserAdditionalFieldConfigLoader on every call, and
 * extractAttributes calls it to decide which keys to pull, so a changed mapping applies from the
 * next extraction.
 */
package com.adventnet.passtrix.user.additionalfield;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * {@link UserAdditionalFieldSource} implementation for Active Directory.
 *
 * <p>The mapping lives in system property "ad.user.custom.field.map", for example:
 *
 * <pre>{@code
 * ad.user.custom.field.map={"department":"COLUMN_CHAR1","jobTitle":"COLUMN_CHAR5","hiredDate":"COLUMN_DATE1"}
 * }</pre>
 */
public final class ActiveDirectoryFieldSource implements UserAdditionalFieldSource {

    /**
     * Created eagerly when the class loads; the class holds no state, so this one instance is
     * shared by every caller.
     */
    private static final ActiveDirectoryFieldSource INSTANCE = new ActiveDirectoryFieldSource();

    private ActiveDirectoryFieldSource() {
        // no-op
    }

    public static ActiveDirectoryFieldSource getInstance() {
        return INSTANCE;
    }

    @Override
    public UserAdditionalFieldSourceType getSourceType() {
        return UserAdditionalFieldSourceType.ACTIVE_DIRECTORY;
    }

    @Override
    public Map<String, UserAdditionalFieldRepository.AttributeDef> getMapping() {
        return UserAdditionalFieldConfigLoader.loadMapping(
                UserAdditionalFieldConfigLoader.AD_MAP_PROPERTY);
    }

    @Override
    public Map<String, Object> extractAttributes(Object rawPayload) {
        // Any payload that is not a Properties object, including null, yields an empty map.
        if (!(rawPayload instanceof Properties properties)) {
            return Collections.emptyMap();
        }

        Map<String, UserAdditionalFieldRepository.AttributeDef> mapping = getMapping();
        if (mapping.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, Object> extracted = new LinkedHashMap<>();
        for (String externalKey : mapping.keySet()) {
            Object rawValue = properties.get(externalKey);
            // get does not see keys held only in the Properties defaults; getProperty falls back
            // to those defaults.
            if (rawValue == null) {
                rawValue = properties.getProperty(externalKey);
            }
            // Every mapped key is put, even when both lookups return null, so a key absent from
            // the payload maps to null.
            extracted.put(externalKey, rawValue);
        }
        return extracted;
    }
}
