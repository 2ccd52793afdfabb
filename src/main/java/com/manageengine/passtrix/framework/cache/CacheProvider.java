/*
 * Builds fluent chains over one CacheService: job picks the key space, key names the entry, and
 * set or get reach the service. The inner classes are non-static and have private constructors, so
 * they can only be reached through this chain and always use this provider's service.
 */
package com.manageengine.passtrix.framework.cache;

/**
 * Fluent access to a cache service: {@code provider.job(JobType.DEFAULT).key("42").set(value)}.
 */
public class CacheProvider {

	/** The key spaces of the cache. */
	public enum JobType {
		DEFAULT
	}

	private final CacheService service;

	public CacheProvider(CacheService service) {
		this.service = service;
	}

	public Job job(JobType jobType) {
		return new Job(jobType);
	}

	/** The entries of one job type. */
	public class Job {
		private final JobType jobType;

		private Job(JobType jobType) {
			this.jobType = jobType;
		}

		public Entry key(String key) {
			return new Entry(new KeyInfo(jobType, key));
		}
	}

	/** One entry; values must be serializable. */
	public class Entry {
		private final KeyInfo keyInfo;

		private Entry(KeyInfo keyInfo) {
			this.keyInfo = keyInfo;
		}

		/** Stores the value; false when it could not be stored. */
		public boolean set(Object value) {
			// This path always calls the putCache form without expiry.
			return service.putCache(keyInfo, value);
		}

		/** The stored value, or null when there is none. */
		public Object get() {
			return service.getCache(keyInfo);
		}
	}
}
