/*
 * Holds fixed per-import settings plus one mutable record, the names of the groups users were
 * added to. Instances come only from the builder, which yields nothing unless every setting is
 * present, or from the per-user defaults, whose two-factor setting is always false.
 */
package com.adventnet.passtrix.azuread;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * How imported Azure AD users are set up: role, language, two-factor authentication and the
 * additional user groups they join. Also records the additional groups users were added to.
 */
public class AzureImportProperties {

    private final Long roleId;
    private final Long languageId;
    private final boolean isTfaEnabled;
    /**
     * Nothing in this class adds to this list, and the getter returns the list itself, so any
     * entries come from callers changing it in place.
     */
    private final List<String> additionalGroups = new ArrayList<>();
    /**
     * Fixed at false, so isAddUserToGroupOnlyIfGroupExists always returns false.
     */
    private final boolean addUserToGroupOnlyIfGroupExists = false;
    /**
     * Insertion-ordered and duplicate-free: adding the same group name twice records it once, in
     * the position of its first add.
     */
    private final Set<String> userAddedToGroupNames = new LinkedHashSet<>();

    private AzureImportProperties(Long roleId, Long languageId, boolean isTfaEnabled) {
        this.roleId = roleId;
        this.languageId = languageId;
        this.isTfaEnabled = isTfaEnabled;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * The user's default role and language, without two-factor authentication.
     */
    public static AzureImportProperties getDefaultAzureImportProperties(Long userId) {
        return new AzureImportProperties(AzureADUtil.getDefaultRoleId(userId), AzureADUtil.getDefaultLanguageId(userId), false);
    }

    public Long getRoleId() {
        return roleId;
    }

    public Long getLanguageId() {
        return languageId;
    }

    public boolean isTfaEnabled() {
        return isTfaEnabled;
    }

    public List<String> getAdditionalGroups() {
        return additionalGroups;
    }

    public boolean isAddUserToGroupOnlyIfGroupExists() {
        return addUserToGroupOnlyIfGroupExists;
    }

    public void addUserAddedToGroupName(String groupName) {
        userAddedToGroupNames.add(groupName);
    }

    public static class Builder {
        private Long roleId;
        private Long languageId;
        /**
         * Boxed so that an unset choice (null) can be told apart from an explicit false in build.
         */
        private Boolean isTfaEnabled;

        public Builder setRoleId(Long roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setLanguageId(Long languageId) {
            this.languageId = languageId;
            return this;
        }

        public Builder setIsTfaEnabled(Boolean isTfaEnabled) {
            this.isTfaEnabled = isTfaEnabled;
            return this;
        }

        /**
         * Empty unless role, language and two-factor choice are all given.
         */
        public Optional<AzureImportProperties> build() {
            // A single missing value, e.g. a null roleId, empties the whole result instead of
            // mixing given values with defaults.
            if (roleId == null || languageId == null || isTfaEnabled == null) {
                return Optional.empty();
            }
            return Optional.of(new AzureImportProperties(roleId, languageId, isTfaEnabled));
        }
    }
}
