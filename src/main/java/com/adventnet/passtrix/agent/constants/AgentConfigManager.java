/*
 * Decides which agent setting keys count as configuration settings and which count as module
 * switches, and lets callers fetch the keys for one kind. A fixed table, CONFIG_REFERENCES, pairs
 * each key with an EnumSet of ReferenceType tags. getConfigsForReferenceType walks that table in
 * order and keeps every key whose set holds the requested tag. The keys are the same strings as
 * the like-named constants in AgentRequestParamaterConstants.
 */
package com.adventnet.passtrix.agent.constants;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

public class AgentConfigManager {

    /**
     * Tags a key may carry; every entry in the table below carries BOTH along with CONFIGURATION,
     * MODULE or both of those, so asking for BOTH selects the whole table.
     */
    public enum ReferenceType {
        CONFIGURATION, MODULE, BOTH
    }

    public static class ConfigReference {

        private final String configKey;
        private final EnumSet<ReferenceType> referenceTypes;

        public ConfigReference(String configKey, EnumSet<ReferenceType> referenceTypes) {
            this.configKey = configKey;
            this.referenceTypes = referenceTypes;
        }

        public String getConfigKey() {
            return configKey;
        }

        public EnumSet<ReferenceType> getReferenceTypes() {
            return referenceTypes;
        }

        @Override
        public String toString() {
            return "ConfigReference{"
                    + "configKey='" + configKey + '\''
                    + ", referenceTypes=" + referenceTypes
                    + '}';
        }
    }

    /**
     * Fixed-size list from Arrays.asList, so add or remove calls throw, and the order here sets
     * the order of lookup results. Seven keys are tagged CONFIGURATION and seven MODULE, with
     * sslCertificateEnabled counted in both groups.
     */
    public static final List<ConfigReference> CONFIG_REFERENCES = Arrays.asList(new ConfigReference("listenerTimeout", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("sslCertificateEnabled", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("includeDisabledAccounts", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("accountFilter", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("isPasswordResetEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("isSspeEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("isZeroTrustEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("isCertificateModuleEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("serverName", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("jobScheduleInterval", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("accountDiscoveryScheduleInterval", EnumSet.of(ReferenceType.CONFIGURATION, ReferenceType.BOTH)),
            new ConfigReference("isSensorAgentEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH)),
            new ConfigReference("isSensorKeyLoggingEnabled", EnumSet.of(ReferenceType.MODULE, ReferenceType.BOTH))
    );

    /**
     * Builds a new list on each call. For example, MODULE yields sslCertificateEnabled first and
     * isSensorKeyLoggingEnabled last, and BOTH yields all thirteen keys.
     */
    public static List<String> getConfigsForReferenceType(ReferenceType referenceType) {
        return CONFIG_REFERENCES.stream()
                .filter(config -> config.getReferenceTypes().contains(referenceType))
                .map(ConfigReference::getConfigKey)
                .collect(Collectors.toList());
    }
}
