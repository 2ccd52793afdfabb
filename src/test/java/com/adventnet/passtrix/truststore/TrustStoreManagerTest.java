/*
 * Checks the cache of the TrustStoreManager singleton for the HTTPS gateway feature. Repeated
 * reads return the very same object, a forced build replaces the cached entry, and a build without
 * the cache gives an object apart from the cached one.
 */
package com.adventnet.passtrix.truststore;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adventnet.passtrix.truststore.entity.FeatureTrustStore;
import com.adventnet.passtrix.truststore.entity.FeatureTrustStoreData;
import org.junit.jupiter.api.Test;

class TrustStoreManagerTest {

    @Test
    void cachedStoreIsReusedUntilAForcedRebuild() throws Exception {
        TrustStoreManager manager = TrustStoreManager.getInstance();
        FeatureTrustStore first = manager.getFeatureTrustStoreFromCache(FeatureTrustStoreData.HTTPS_GATEWAY_FEATURE);
        assertNotNull(first.getSslContext());
        assertSame(first, manager.getFeatureTrustStoreFromCache(FeatureTrustStoreData.HTTPS_GATEWAY_FEATURE));
        // Passing true forces a new store even though one is already cached; the later reads show
        // the new store took the cache entry's place.
        FeatureTrustStore rebuilt = manager.buildTrustStoreAndCache(FeatureTrustStoreData.HTTPS_GATEWAY_FEATURE, true);
        assertNotSame(first, rebuilt);
        assertSame(rebuilt, manager.getFeatureTrustStoreFromCache(FeatureTrustStoreData.HTTPS_GATEWAY_FEATURE));
        // This build goes past the cache, so its result must differ from the entry just cached.
        assertNotSame(rebuilt, manager.buildFeatureTrustStoreWithoutCache(null));
    }
}
