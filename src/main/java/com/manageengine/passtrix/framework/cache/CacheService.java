/*
 * Stores, reads, tests and removes values by KeyInfo; putCache can also take an expiry. Each
 * method except getCache reports its outcome as a boolean.
 */
package com.manageengine.passtrix.framework.cache;

/**
 * Stores values that must outlive a request; the install's implementation is
 * com.adventnet.passtrix.cache.CacheImpl, which keeps them in the database.
 */
public interface CacheService {

	boolean putCache(KeyInfo keyInfo, Object element);

	boolean putCache(KeyInfo keyInfo, Object value, int expiry);

	boolean removeCache(KeyInfo keyInfo);

	boolean containsInCache(KeyInfo keyInfo);

	Object getCache(KeyInfo keyInfo);
}
