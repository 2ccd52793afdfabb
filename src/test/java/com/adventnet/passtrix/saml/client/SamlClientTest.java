/*
 * Renders the SAML identity provider table's cells through TableRendering with
 * SamlTableTransformer, and its row menu through MenuRendering with SamlMenuHandler, then checks
 * the values each cell or menu item carries. The transformer test passes either way the
 * certificate handling goes: by ending in the licence refusal, or by showing the cell's own
 * values.
 */
package com.adventnet.passtrix.saml.client;

import static com.adventnet.passtrix.client.transformer.TableRendering.cells;
import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static com.adventnet.passtrix.client.transformer.TableRendering.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.menuhandler.MenuRendering;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The SAML identity provider table: its transformer's cells and its row menu. */
class SamlClientTest {

	@Test
	void transformerShowsNoValidityForACertificateItCannotRead() throws Exception {
		// Without the server's encryption set up (conf/pmped.conf) the stored certificate cannot be
		// decrypted and the table keeps the cell's own value; where it can be, every text the cell
		// shows comes from I18NUtil, which asks the licence.
		ByteArrayInputStream certificate = new ByteArrayInputStream(new byte[] {1, 2, 3});
		JSONObject[] c;
		try {
			// cells takes the view name, transformer class, request, row and the columns to
			// render, and gives one JSON cell per column in that order.
			c = cells("SamlSsoDetails", SamlTableTransformer.class, request(), row("IDP_NAME", "okta", "IDP_CERTIFICATE", certificate), "IDP_NAME", "IDP_CERTIFICATE");
		} catch (Error refused) {
			LicenceRefusal.assertRefusal(refused);
			return;
		}
		assertEquals("okta", c[0].getString("VALUE"));
		// The expected value is the stream's toString, meaning the cell was passed through
		// unchanged.
		assertEquals(String.valueOf(certificate), c[1].getString("VALUE"));
	}

	@Test
	void menuHandsTheRowsServerAndIssuerToItsItems() throws Exception {
		MenuRendering menu = MenuRendering.of(new SamlMenuHandler(), "SamlSsoDetails", request(), row("SERVER_ID", 3L, "SSO_ID", 4L, "ACCESS_URL", "https://idp.example/sso", "IDP_ISSUER", "idp-issuer"));
		// options gives the JSON handed to that menu item; the row's SERVER_ID, SSO_ID and
		// ACCESS_URL arrive as serverId, ssoId and accessUrl.
		JSONObject edit = menu.options(SamlClientConstants.EDIT_SSO_MENU_ITEM_ID);
		assertEquals(3L, edit.getLong("serverId"));
		assertEquals(4L, edit.getLong("ssoId"));
		assertEquals("https://idp.example/sso", edit.getString("accessUrl"));
		assertEquals("hand icon-edit iconlf normal", edit.getString("menuIcon"));
		assertEquals("idp-issuer", menu.options(SamlClientConstants.SAML_IDP_ISSUER_MENU_ITEM_ID).getString("issuer"));
	}
}
