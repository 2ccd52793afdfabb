package com.adventnet.passtrix.truststore;

import com.adventnet.passtrix.truststore.entity.FeatureTrustStore;
import com.adventnet.passtrix.truststore.entity.FeatureTrustStoreData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trust store manager that caches {@link FeatureTrustStore} instances
 * per {@link FeatureTrustStoreData} key.
 *
 * <ul>
 *   <li>Cached instances are reused until explicitly invalidated.</li>
 * </ul>
 */
public class TrustStoreManager {

    private static final Logger LOGGER = Logger.getLogger(
            TrustStoreManager.class.getName()
    );

    /**
     * Created lazily on the first call that finds no instance.
     */
    private static volatile TrustStoreManager instance;

    /**
     * Keyed by FeatureTrustStoreData, so lookups depend on its equals and hashCode. Equal keys
     * share one cached FeatureTrustStore.
     */
    private final Map<FeatureTrustStoreData, FeatureTrustStore> featureTrustStoreMap = new ConcurrentHashMap<FeatureTrustStoreData, FeatureTrustStore>();

    private TrustStoreManager() {
    }

    public static TrustStoreManager getInstance() {
        if (instance == null) {
            instance = new TrustStoreManager();
        }
        return instance;
    }


    /**
     * Cache-first lookup that builds only when no entry exists.
     */
    public FeatureTrustStore getFeatureTrustStoreFromCache(FeatureTrustStoreData FeatureTrustStoreData) throws Exception {return buildTrustStoreAndCache(FeatureTrustStoreData,false);}

    /**
     * Returns a {@link FeatureTrustStore} built from the custom key store associated
     * with the given {@link FeatureTrustStoreData} key.  The result is cached so that
     * subsequent calls with the same (or equivalent) key do not rebuild the
     * trust manager.
     *
     * @param FeatureTrustStoreData feature trust store information (keystore path, password, storeType, protocol, SecureRandom)
     * @param forceRebuild evict any cached entry before looking it up
     * @return a configured {@link FeatureTrustStore} instance
     * @throws Exception if the key store cannot be loaded or the SSLContext cannot be initialised
     */
    public FeatureTrustStore buildTrustStoreAndCache(FeatureTrustStoreData FeatureTrustStoreData, boolean forceRebuild) throws Exception {
        // 1. Explicit reload always evicts the cached entry first.
        if (forceRebuild) {
            LOGGER.log(Level.INFO,
                    "Force-reload requested for feature: {0}. "
                            + "Evicting cached FeatureTrustStore.",
                    FeatureTrustStoreData.getFeatureName());
            // Removing the entry before the lookup makes step 2 miss, so the store is reloaded
            // from disk.
            featureTrustStoreMap.remove(FeatureTrustStoreData);
        }
        // 2. Return from cache if an entry already exists.
        FeatureTrustStore cached = featureTrustStoreMap.get(FeatureTrustStoreData);
        if (cached != null) {
            LOGGER.log(Level.FINE,
                    "Returning cached FeatureTrustStore for feature: {0}",
                    FeatureTrustStoreData.getFeatureName());
            return cached;
        }

        // 3. Build a new FeatureTrustStore (file I-O happens here), then
        //    atomically insert. If a concurrent thread beat us to it,
        //    return the winner's instance instead.
        return buildAndCache(FeatureTrustStoreData);
    }

    public FeatureTrustStore buildFeatureTrustStoreWithoutCache(FeatureTrustStoreData FeatureTrustStoreData)throws Exception{
        // A null key falls back to DEFAULT_FEATURE. This path never reads or writes the cache.
        if (FeatureTrustStoreData == null) { FeatureTrustStoreData = FeatureTrustStoreData.DEFAULT_FEATURE;}
        LOGGER.log(Level.INFO, "Building non-cached FeatureTrustStore for feature: {0}",FeatureTrustStoreData.getFeatureName());
        return buildFeatureTrustStore(FeatureTrustStoreData);
    }

    /**
     * Two threads that miss the cache together may both build. putIfAbsent keeps whichever was
     * inserted first, and the other built instance is discarded.
     */
    private FeatureTrustStore buildAndCache(FeatureTrustStoreData FeatureTrustStoreData) throws Exception {
        LOGGER.log(Level.INFO,
                "Building FeatureTrustStore for feature: {0}, protocol: {1}, keyStorePath: {2}",
                new Object[]{FeatureTrustStoreData.getFeatureName(), FeatureTrustStoreData.getProtocol(), FeatureTrustStoreData.getKeyStorePath()});

        FeatureTrustStore featureTrustStore = buildFeatureTrustStore(FeatureTrustStoreData);
        FeatureTrustStore existing = featureTrustStoreMap.putIfAbsent(FeatureTrustStoreData, featureTrustStore);
        FeatureTrustStore instanceToReturn = (existing != null) ? existing : featureTrustStore;
        LOGGER.log(Level.INFO,
                "FeatureTrustStore successfully built and cached for feature: {0}",
                FeatureTrustStoreData.getFeatureName());

        return instanceToReturn;
    }

    /**
     * Loads the trust store, merges it with the default one, and builds the
     * hostname verifier and SSL context.
     */
    private FeatureTrustStore buildFeatureTrustStore(FeatureTrustStoreData FeatureTrustStoreData) throws Exception {
        try {
            String storeType = FeatureTrustStoreData.getStoreType();

            // A null password stays null here. loadTrustStore rejects a null or empty password
            // only when a trust store path is given.
            char[] password = FeatureTrustStoreData.getKeyStorePassword() != null
                    ? FeatureTrustStoreData.getKeyStorePassword().toCharArray()
                    : null;

            // Order matters. loadTrustStore sets the feature manager that
            // mergeTrustStoreWithDefault wraps, and buildSSLContext reads the merged manager, so
            // merging has to come first.
            FeatureTrustStore sslContext = new FeatureTrustStore();
            sslContext.loadTrustStore(FeatureTrustStoreData.getKeyStorePath(), password, storeType)
                    .mergeTrustStoreWithDefault()
                    .buildHostnameVerifier(FeatureTrustStoreData.getAllowedHostnames())
                    .buildSSLContext(FeatureTrustStoreData.getProtocol(),FeatureTrustStoreData.getRandom());
            return sslContext;
        }catch (IllegalArgumentException iae) {
            LOGGER.log(Level.SEVERE,
                    "Invalid trust store configuration for feature ''{0}'': {1}",
                    new Object[]{FeatureTrustStoreData.getFeatureName(), iae.getMessage()});
            throw iae; // re-throw so the caller can take appropriate action
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Failed to build FeatureTrustStore for feature ''{0}''. Cause: {1}",
                    new Object[]{FeatureTrustStoreData.getFeatureName(), e.getMessage()});
            throw e;
        }
    }

    public void invalidateFeatureTrustStore(FeatureTrustStoreData FeatureTrustStoreData) {
        // Only the map entry is dropped. The removed instance is not modified, and anyone holding
        // it keeps using it.
        FeatureTrustStore removed = featureTrustStoreMap.remove(FeatureTrustStoreData);
        if (removed != null) {
            LOGGER.log(Level.INFO,
                    "Invalidated cached FeatureTrustStore for feature: {0}",
                    FeatureTrustStoreData.getFeatureName());
        } else {
            LOGGER.log(Level.FINE,
                    "No cached FeatureTrustStore found to invalidate for feature: {0}",
                    FeatureTrustStoreData.getFeatureName());
        }
    }

    public boolean isFeatureTrustStoreCached(FeatureTrustStoreData FeatureTrustStoreData) {
        FeatureTrustStore cachedFeatureTrustStore = featureTrustStoreMap.get(FeatureTrustStoreData);
        return cachedFeatureTrustStore != null ;
    }
}
