/*
 * String IDs for the SAML single sign-on menu items, the name of the IDP details view, and the
 * JSON key under which a menu item's own ID is sent to the client.
 */
package com.adventnet.passtrix.saml.client;

/**
 * Contains all the client-side constants for SAML-SSO Integration
 */
public class SamlClientConstants {

    /**
     * Menu item IDs, which SamlMenuHandler matches case-insensitively.
     */
    public static final String SAML_SERVER_NAME_MENU_ITEM_ID = "SamlServerNameMenuItem";
    public static final String EDIT_SSO_MENU_ITEM_ID = "editSsoMenuItem";
    public static final String DELETE_SSO_MENU_ITEM_ID = "deleteSsoMenuItem";
    public static final String SAML_IDP_TOGGLE_MENU_ITEM_ID = "SamlIdpStatusToggleMenuItem";
    public static final String SAML_IDP_ISSUER_MENU_ITEM_ID = "SamlIdpIssuerMenuItem";

    public static final String SAML_SSO_CONFIG_TABLE = "SamlSSODetailsView";

    /**
     * Key under which the handler echoes the requested menu item ID back in the options JSON.
     */
    public static final String MENU_ID = "menuId";
}
