/*
 * Holds the process's single instance, created when the class loads, and exposes serverCache
 * through it. serverCache is a CacheProvider over a new CacheImpl.
 */
package com.manageengine.passtrix.framework.cache;

import com.adventnet.passtrix.cache.CacheImpl;

/**
 * The caches of the install: {@code serverCache} is shared by every request and thread of the
 * server and kept in the database.
 */
public class CacheAccess {

	private static final CacheAccess INSTANCE = new CacheAccess();

	public final CacheProvider serverCache = new CacheProvider(new CacheImpl());

	private CacheAccess() {
	}

	public static CacheAccess getDatatypeImpl() {
		return INSTANCE;
	}
}
