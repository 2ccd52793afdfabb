/*
 * Adds SAML-specific data to the options JSON of the IDP table's row menu items. getExtraOptions
 * first takes the parent handler's JSON and then, according to the menu item ID, copies row
 * properties from the TransformerContext into it. The five known SAML items get the row's server
 * ID, SSO ID, access URL and their own ID. The edit and delete items also get icon classes. The
 * toggle item gets the IDP status and whether another authentication mode blocks enabling it, and
 * the issuer item gets the IDP issuer.
 */
package com.adventnet.passtrix.saml.client;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.menuhandler.PMPEmberMenuHandler;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.util.SamlDataFetchUtil;

import java.util.Optional;
import java.util.logging.Logger;

import org.json.JSONObject;

import static com.adventnet.passtrix.saml.client.SamlClientConstants.DELETE_SSO_MENU_ITEM_ID;
import static com.adventnet.passtrix.saml.client.SamlClientConstants.EDIT_SSO_MENU_ITEM_ID;
import static com.adventnet.passtrix.saml.client.SamlClientConstants.MENU_ID;
import static com.adventnet.passtrix.saml.client.SamlClientConstants.SAML_IDP_ISSUER_MENU_ITEM_ID;
import static com.adventnet.passtrix.saml.client.SamlClientConstants.SAML_IDP_TOGGLE_MENU_ITEM_ID;
import static com.adventnet.passtrix.saml.client.SamlClientConstants.SAML_SERVER_NAME_MENU_ITEM_ID;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.ACCESS_URL;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.EMPTY_STRING;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.ISSUER;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.IS_OTHER_AUTH_ENABLED;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.SERVER_ID;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.SSO_ID;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.STATUS;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.STATUS_ENABLED;
import static com.adventnet.passtrix.saml.data.SamlAPIConstants.TOOLTIP_MESSAGE;

public class SamlMenuHandler extends PMPEmberMenuHandler {

    private static final Logger LOGGER = Logger.getLogger(SamlDataFetchUtil.class.getName());

    /**
     * Left empty, so no setup happens before menu options are built.
     */
    public void initMenuHandler(ViewContext viewContext) {

    }

    /**
     * Several blocks below can apply to the same item. For example, the toggle item passes both
     * the first shared block and its own block, so its JSON carries both the IDs and the status
     * fields. A null or unknown menu item ID fails every equalsIgnoreCase test, so the parent's
     * JSON is returned unchanged.
     */
    @Override
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        
        JSONObject menuDetails = super.getExtraOptions(menuItemId, viewContext, transformerContext);

        if(SAML_SERVER_NAME_MENU_ITEM_ID.equalsIgnoreCase(menuItemId) || EDIT_SSO_MENU_ITEM_ID.equalsIgnoreCase(menuItemId) || DELETE_SSO_MENU_ITEM_ID.equalsIgnoreCase(menuItemId) || SAML_IDP_TOGGLE_MENU_ITEM_ID.equalsIgnoreCase(menuItemId) || SAML_IDP_ISSUER_MENU_ITEM_ID.equalsIgnoreCase(menuItemId)) {

            // Row properties are read by their uppercase column names and written back under the
            // camelCase API keys. The casts need the row to hold a Long, a Long and a String, or a
            // ClassCastException is thrown.
            Long serverId = (Long) transformerContext.getAssociatedPropertyValue("SERVER_ID");
            Long ssoId = (Long) transformerContext.getAssociatedPropertyValue("SSO_ID");
            String accessUrl = (String) transformerContext.getAssociatedPropertyValue("ACCESS_URL");
            menuDetails.put(SERVER_ID, serverId);
            menuDetails.put(SSO_ID, ssoId);
            menuDetails.put(ACCESS_URL, accessUrl);
            menuDetails.put(MENU_ID, menuItemId);
        }

        // The edit and delete items each get icon CSS classes for the client to render.
        if(EDIT_SSO_MENU_ITEM_ID.equalsIgnoreCase(menuItemId)) {
            menuDetails.put("menuIcon", "hand icon-edit iconlf normal");
        }

        if(DELETE_SSO_MENU_ITEM_ID.equalsIgnoreCase(menuItemId)) {
            menuDetails.put("menuIcon", "hand icon-delete iconlf normal");
        }
        
        if(SAML_IDP_TOGGLE_MENU_ITEM_ID.equalsIgnoreCase(menuItemId)) {

            String status = (String) transformerContext.getAssociatedPropertyValue("IDP_STATUS");
            // Only the exact string "ENABLED" counts as enabled; a null or any other status gives
            // false.
            boolean isIdpEnabled = STATUS_ENABLED.equals(status);

            menuDetails.put(STATUS, isIdpEnabled);

            // A present Optional sets the flag to true, and its text becomes the tooltip. An empty
            // one gives false and an empty tooltip string.
            Optional<String> checkIfOtherAuthModeEnabled = SAMLUtil.checkIfOtherAuthModeEnabled();
            menuDetails.put(IS_OTHER_AUTH_ENABLED, checkIfOtherAuthModeEnabled.isPresent());
            menuDetails.put(TOOLTIP_MESSAGE, checkIfOtherAuthModeEnabled.orElse(EMPTY_STRING));
        }

        if(SAML_IDP_ISSUER_MENU_ITEM_ID.equalsIgnoreCase(menuItemId)) {

            // Passes the row's stored IDP issuer through as the issuer field.
            String idpIssuer = (String) transformerContext.getAssociatedPropertyValue("IDP_ISSUER");
            menuDetails.put(ISSUER, idpIssuer);
        }

        return menuDetails;
    }
    

    /**
     * Returns null, so this handler supplies no rendering attributes of its own.
     */
    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        return null;
    }
}
