// Stand-in for the maker's persistence framework: the cache repository of the server.
package com.adventnet.persistence.cache;

public class CacheManager {

    private static final CacheRepository REPOSITORY = new CacheRepository();

    private CacheManager() {
    }

    public static CacheRepository getCacheRepository() {
        return REPOSITORY;
    }
}
