/*
 * Holds the attribute keys for menu items and the JavaScript snippets for their tooltip hover
 * handlers.
 */
package com.adventnet.passtrix.constants;

public class MenuItemConstants {
    public static final String MENU_ICON = "menuIcon";
    public static final String MENU_CLASS = "menuClass";
    public static final String MENU_WIDTH = "menuWidth";
    public static final String ACTION_TRIGGER = "actionTriggerEnabled";
    public static final String ON_MOUSE_OVER = "onMouseOverMethod";
    /**
     * Tip text goes between the two parts: ON_MOUSE_OVER_ACTION_1 + text + ON_MOUSE_OVER_ACTION_2
     * gives Tip('text',this);
     */
    public static final String ON_MOUSE_OVER_ACTION_1 = "Tip('";
    public static final String ON_MOUSE_OVER_ACTION_2 = "',this);";
    public static final String ON_MOUSE_OUT = "onMouseOutMethod";
    public static final String ON_MOUSE_OUT_ACTION = "UnTip(this);";

    /**
     * Throws, so the class cannot be instantiated, even through reflection.
     */
    private MenuItemConstants() {
        throw new IllegalStateException("Utility class");
    }
}
