/*
 * Feeds source data or explicit values into the repository one attribute at a time and reads
 * stored values back. applyForUser takes its key list from the source mapping and extracts values
 * with the same source. It then blanks out empty strings with normalizeBlank and upserts each
 * mapped attribute. getValues returns slot-keyed values straight from the repository.
 */
package com.adventnet.passtrix.user.additionalfield;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Public service-layer API for the User Additional Fields capability.
 */
public final class UserAdditionalFieldService {

    private UserAdditionalFieldService() {
        throw new IllegalStateException("Utility class");
    }

    public static void applyForUser(Long userId,
                                    UserAdditionalFieldSource source,
                                    Object rawPayload) {
        if (userId == null || source == null) {
            return;
        }

        Map<String, UserAdditionalFieldRepository.AttributeDef> mapping = source.getMapping();
        if (mapping == null || mapping.isEmpty()) {
            return;
        }

        Map<String, Object> rawValues = source.extractAttributes(rawPayload);
        if (rawValues == null) {
            rawValues = Collections.emptyMap();
        }

        // The loop runs over the mapping rather than the extracted values, so a mapped key missing
        // from the payload yields null and clears that slot in an existing row.
        for (Map.Entry<String, UserAdditionalFieldRepository.AttributeDef> entry : mapping.entrySet()) {
            String externalKey = entry.getKey();
            UserAdditionalFieldRepository.AttributeDef attributeDef = entry.getValue();
            Object value = normalizeBlank(rawValues.get(externalKey));
            UserAdditionalFieldRepository.upsertValue(userId, attributeDef, value);
        }
    }

    public static void setValues(Long userId,
                                 Map<UserAdditionalFieldRepository.AttributeDef, Object> values) {
        if (userId == null || values == null || values.isEmpty()) {
            return;
        }

        for (Map.Entry<UserAdditionalFieldRepository.AttributeDef, Object> entry : values.entrySet()) {
            // Keys are AttributeDef instances compared by identity, so two defs for the same slot
            // are both written, in the map's iteration order.
            UserAdditionalFieldRepository.upsertValue(userId, entry.getKey(), normalizeBlank(entry.getValue()));
        }
    }

    public static Map<String, Object> getValues(Long userId) {
        if (userId == null) {
            return new LinkedHashMap<>();
        }
        return UserAdditionalFieldRepository.getValuesBySlot(userId);
    }

    /**
     * Trims text and turns blank text into null: "  Sales " gives "Sales" and "   " gives null,
     * while non-text values pass through unchanged.
     */
    private static Object normalizeBlank(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CharSequence) {
            String s = value.toString().trim();
            return s.isEmpty() ? null : s;
        }
        return value;
    }
}
