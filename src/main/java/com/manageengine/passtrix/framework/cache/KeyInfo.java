/*
 * Names a cache entry by job type and key, and joins them into the key string that is stored. A
 * null key gives "DEFAULT_null" through string concatenation.
 */
package com.manageengine.passtrix.framework.cache;

/**
 * Names one cache entry: a key within a job type's space.
 */
public class KeyInfo {

	private final CacheProvider.JobType jobType;
	private final String key;

	public KeyInfo(CacheProvider.JobType jobType, String key) {
		this.jobType = jobType;
		this.key = key;
	}

	/**
	 * The key as stored, e.g. "DEFAULT_42" for key "42" of the DEFAULT job type.
	 */
	public String getCacheKey() {
		return jobType.name() + "_" + key;
	}
}
