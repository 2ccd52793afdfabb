/*
 * Lists seven data-free constants, each naming one way a notification's action is handled.
 */
package com.adventnet.passtrix.notification.enums;

public enum NotificationActionType {
  DEFAULT,
  SHOW_IN_DIALOG,
  SHOW_TABLE_IN_DIALOG,
  OPEN_MODAL,
  REPLACE_URL,
  SET_QUICK_LINKS,
  CENTER_POPUP
}
