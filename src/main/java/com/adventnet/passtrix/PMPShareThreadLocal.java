/*
 * Keeps seven sets of ids for each thread: the accounts and resources shared at each access level,
 * plus the resources already read. Code that runs later in the same request can read what earlier
 * share lookups gathered without being handed it. Each set is made on first use, is handed out
 * live for callers to fill, and can be swapped through a setter. Threads are reused, so sets left
 * behind would carry one request's ids into the next unless they are removed.
 */
package com.adventnet.passtrix;

import java.util.HashSet;

/**
 * The accounts and resources shared with the user of the current request, by access level, as
 * the share queries collect them. Each set starts empty on a thread and is returned live; callers
 * clear them all when the request is done.
 */
public class PMPShareThreadLocal {

	/**
	 * Each field holds one HashSet per thread, made empty by withInitial at the first get after
	 * thread start or after remove. The getters return that same set, so adding to a returned set
	 * changes what every later getter on the thread sees.
	 */
	private static final ThreadLocal<HashSet<Long>> MANAGE_SHARE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> READONLY_SHARE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> MODIFY_SHARE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> MANAGE_SHARE_RESOURCE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> READONLY_RESOURCE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> MODIFY_RESOURCE = ThreadLocal.withInitial(HashSet::new);
	private static final ThreadLocal<HashSet<Long>> PRESENT_RESOURCE = ThreadLocal.withInitial(HashSet::new);

	/** Accounts shared with full access. */
	public static HashSet<Long> getManageShare() {
		return MANAGE_SHARE.get();
	}

	/**
	 * Replaces the thread's set with the caller's instance. A null stored here is returned as null
	 * by the next get, because withInitial fills only a value that is missing, not one set to
	 * null.
	 */
	public static void setManageShare(HashSet<Long> ids) {
		MANAGE_SHARE.set(ids);
	}

	/** Accounts shared read only. */
	public static HashSet<Long> getreadOnlyShare() {
		return READONLY_SHARE.get();
	}

	public static void setreadOnlyShare(HashSet<Long> ids) {
		READONLY_SHARE.set(ids);
	}

	/** Accounts shared with modify access. */
	public static HashSet<Long> getModifyShare() {
		return MODIFY_SHARE.get();
	}

	public static void setModifyShare(HashSet<Long> ids) {
		MODIFY_SHARE.set(ids);
	}

	/** Resources shared with full access. */
	public static HashSet<Long> getManageShareResource() {
		return MANAGE_SHARE_RESOURCE.get();
	}

	public static void setManageShareResource(HashSet<Long> ids) {
		MANAGE_SHARE_RESOURCE.set(ids);
	}

	/** Resources shared read only. */
	public static HashSet<Long> getReadOnlyResource() {
		return READONLY_RESOURCE.get();
	}

	public static void setReadOnlyResource(HashSet<Long> ids) {
		READONLY_RESOURCE.set(ids);
	}

	/** Resources shared with modify access. */
	public static HashSet<Long> getModifyResource() {
		return MODIFY_RESOURCE.get();
	}

	public static void setModifyResource(HashSet<Long> ids) {
		MODIFY_RESOURCE.set(ids);
	}

	/** Resources already read, whatever their access level. */
	public static HashSet<Long> getPresentResourceList() {
		return PRESENT_RESOURCE.get();
	}

	public static void setPresentResourceList(HashSet<Long> ids) {
		PRESENT_RESOURCE.set(ids);
	}

	/** Forgets every set of the thread. */
	public static void clearThreadLocalVariables() {
		// remove drops each ThreadLocal's value rather than emptying it, so a pooled thread that
		// serves the next request starts with fresh empty sets and none of the previous request's
		// ids.
		MANAGE_SHARE.remove();
		READONLY_SHARE.remove();
		MODIFY_SHARE.remove();
		MANAGE_SHARE_RESOURCE.remove();
		READONLY_RESOURCE.remove();
		MODIFY_RESOURCE.remove();
		PRESENT_RESOURCE.remove();
	}
}
