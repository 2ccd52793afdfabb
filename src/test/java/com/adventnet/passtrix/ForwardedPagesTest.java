package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch.Reply;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The pages the program's code forwards to or includes, compiled by the build and joined as the
 * start joins them. (The connection actions meet the licence before they store their session
 * data and include their page, so the connection pages render without it; the bookmarklet page
 * is reached through its action in ResourceActionsTest.)
 */
class ForwardedPagesTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@Test
	void eachForwardedPageRenders() throws Exception {
		Reply error = web.get("/jsp/CSSError.jsp");
		assertEquals(200, error.status, String.valueOf(error.thrown));
		assertTrue(error.body.contains("This can happen due to one of the following reasons"), error.body);
		for (String page : new String[] {"rail", "mobilerail", "ssh", "vnc"}) {
			Reply connection = web.get("/jsp/admin/" + page + ".jsp");
			assertEquals(200, connection.status, page + " " + connection.thrown);
			assertTrue(connection.body.contains("<div id=\"connection\" data-protocol=\"\" data-identifier=\"\">"), connection.body);
		}
		assertEquals("toggleListenerStatus", web.get("/jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleListenerStatus").body);
	}
}
