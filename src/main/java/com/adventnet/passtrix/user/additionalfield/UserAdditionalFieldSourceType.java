package com.adventnet.passtrix.user.additionalfield;

/**
 * Identifies the source of user additional field data, each with a numeric {@link #getCode() code}.
 */
public enum UserAdditionalFieldSourceType {
    /**
     * Codes are explicit rather than ordinal, so reordering constants keeps them.
     */
    MANUAL(0L),
    ACTIVE_DIRECTORY(1L);

    private final long code;

    UserAdditionalFieldSourceType(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
