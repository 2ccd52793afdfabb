/*
 * Declares three data-free constants that sort bell notifications by area.
 */
package com.adventnet.passtrix.notification.enums;

public enum BellNotificationCategory {
  PASSWORD_ALERTS,
  ORGANIZATION_ALERTS,
  AGENT_ALERTS;
}
