/*
 * Resolves each category constant to a numeric id per organization, fetching it through
 * PushNotificationUtil on first use and caching it in the constant's own concurrent map.
 * getCategoryId takes the organization from thread-local state.
 */
package com.adventnet.passtrix.notification.enums;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PushNotificationCategory {
  BELL_NOTIFICATIONS("BELL_NOTIFICATIONS"),
  MESSAGE_BOARD("MESSAGE_BOARD"),
  EMERGENCY_MESSAGES("EMERGENCY_MESSAGES"),
  SERVER_EVENTS("SERVER_EVENTS"),
  SUPER_ADMIN("SUPER_ADMIN"),
  OFFLINE_FILE("OFFLINE_FILE");

  /**
   * Per-organization id cache, shared across threads and never cleared here.
   */
  private final Map<String, Long> orgCategoryMap = new ConcurrentHashMap<>();
  private final String category;

  PushNotificationCategory(String category) {
    this.category = category;
  }

  /**
   * A null orgId throws NullPointerException, and a null lookup result is not cached and fails on
   * unboxing.
   */
  public long getCategoryIdForOrg(String orgId) {
    return orgCategoryMap.computeIfAbsent(
            orgId, k -> PushNotificationUtil.fetchCategoryIdFromDb(this.category))
        .longValue();
  }

  public long getCategoryId() {
    String orgId = MSPUtil.getOrgIdFromThreadLocal();
    return getCategoryIdForOrg(orgId);
  }
}
