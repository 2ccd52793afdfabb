/*
 * Reads one JSON object from the named system property and turns each valid entry into an
 * AttributeDef keyed by its external key, using UserAdditionalFieldRepository for the slot-name
 * pattern and for type inference. Nothing is cached, so each call re-reads and re-parses the
 * property. A missing, blank or unparsable value gives an empty map, and each bad entry is logged
 * and dropped while the other entries are kept.
 */
package com.adventnet.passtrix.user.additionalfield;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads per-source mapping configuration from system properties via PasstrixliteUtil.
 *
 * <p>JSON format: {@code { "ExternalKey": "COLUMN_TYPEN", ... }}. Invalid entries are skipped with
 * a WARNING log; the rest of the mapping is still applied.
 */
public final class UserAdditionalFieldConfigLoader {

    private static final Logger LOGGER = Logger.getLogger(UserAdditionalFieldConfigLoader.class.getName());
    /**
     * External keys must start with a letter and continue with letters, digits, dot, underscore or
     * hyphen; for example "jobTitle" passes, while "1title" and "job title" are skipped.
     */
    private static final Pattern EXTERNAL_KEY_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9._-]*$");

    public static final String AD_MAP_PROPERTY = "ad.user.custom.field.map";

    private UserAdditionalFieldConfigLoader() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, UserAdditionalFieldRepository.AttributeDef> loadMapping(String propertyKey) {
        if (propertyKey == null) {
            return Collections.emptyMap();
        }

        String rawValue = PasstrixliteUtil.getSystemProperty(propertyKey, "").trim();
        if (rawValue.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, UserAdditionalFieldRepository.AttributeDef> mapping = new LinkedHashMap<>();
        try {
            // Malformed JSON throws here, before any entry is added, so the method then returns
            // the empty map.
            JSONObject json = new JSONObject(rawValue);
            for (String externalKey : json.keySet()) {
                if (!EXTERNAL_KEY_PATTERN.matcher(externalKey).matches()) {
                    LOGGER.log(Level.WARNING, "Skipping invalid external key in {0}: {1}",
                            new Object[]{propertyKey, externalKey});
                    continue;
                }

                // The value is normalised before it is checked, so " column_char5 " becomes
                // COLUMN_CHAR5; a missing or empty value becomes "" and fails the pattern.
                String slotColumn = json.optString(externalKey, "").trim().toUpperCase();
                if (!UserAdditionalFieldRepository.SLOT_COLUMN_PATTERN.matcher(slotColumn).matches()) {
                    LOGGER.log(Level.WARNING,
                            "Skipping invalid slot column in {0} for key {1}: {2}",
                            new Object[]{propertyKey, externalKey, slotColumn});
                    continue;
                }

                // For a slot that passed the stricter pattern above, this yields its type group;
                // for example, COLUMN_DATE1 gives DATE.
                String columnType = UserAdditionalFieldRepository.inferColumnType(slotColumn);
                if (columnType == null) {
                    LOGGER.log(Level.WARNING,
                            "Cannot infer column type from slot {0} (key {1} in {2})",
                            new Object[]{slotColumn, externalKey, propertyKey});
                    continue;
                }

                mapping.put(externalKey, new UserAdditionalFieldRepository.AttributeDef(externalKey, slotColumn, columnType));
            }
        }
        catch (JSONException jsonException) {
            LOGGER.log(Level.WARNING, "Invalid JSON configured for {0}: {1}",
                    new Object[]{propertyKey, jsonException});
        }

        return mapping;
    }
}
