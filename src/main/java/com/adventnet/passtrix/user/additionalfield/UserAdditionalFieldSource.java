package com.adventnet.passtrix.user.additionalfield;

import java.util.Map;

/**
 * Contract for a per-source mapping/extraction of user additional fields.
 *
 * <p>Each implementation owns its own configuration (e.g. a system property holding a JSON map of
 * external key -> slot column) and a way to extract {@code externalKey -> value} pairs
 * from a source-specific payload (a Properties object for AD).
 */
public interface UserAdditionalFieldSource {

    /**
     * Callers treat a null mapping or a null extraction as empty. A mapped key missing from the
     * extraction clears that slot.
     */
    UserAdditionalFieldSourceType getSourceType();

    /** Returns external key -> AttributeDef. Empty map means the source is disabled. */
    Map<String, UserAdditionalFieldRepository.AttributeDef> getMapping();

    /**
     * Extracts external-key -> value pairs from a source-specific payload.
     * Implementations should ignore unknown keys and return values keyed by the configured external key.
     */
    Map<String, Object> extractAttributes(Object rawPayload);
}
