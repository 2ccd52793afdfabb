/*
 * Implements CacheService by passing every call unchanged to the static CacheMeta methods, so
 * cached values live in the PTRX_CACHE table. Each boolean result is CacheMeta's success or
 * presence flag.
 */
package com.adventnet.passtrix.cache;

import com.manageengine.passtrix.framework.cache.CacheService;
import com.manageengine.passtrix.framework.cache.KeyInfo;

public class CacheImpl implements CacheService{

	@Override
	public boolean putCache(KeyInfo keyInfo, Object element) {
		return CacheMeta.putCache(keyInfo, element);
		
	}

	@Override
	public boolean putCache(KeyInfo keyInfo, Object value, int expiry) {
		return CacheMeta.putCache(keyInfo, value, expiry);
	}

	@Override
	public boolean removeCache(KeyInfo keyInfo) {
		return CacheMeta.deleteFromCache(keyInfo);
	}

	@Override
	public boolean containsInCache(KeyInfo keyInfo) {
		return CacheMeta.findinCache(keyInfo);
	}

	@Override
	public Object getCache(KeyInfo keyInfo) {
		return CacheMeta.getFromCache(keyInfo);
	}

}
