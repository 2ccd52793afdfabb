package com.adventnet.passtrix.admintab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The admin tab's view through the web client dispatch, as the view configuration names its controller. */
class AdminTabControllerTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@BeforeAll
	static void start() throws Exception {
		web.signIn("vc1-admin", 0L);
	}

	@Test
	void adminTabNamesItsTemplateAndTheCsrfTokenOfTheRequest() throws Exception {
		JSONObject model = web.get("/admin.cc").json();
		assertEquals("admin", model.getString("viewName"));
		assertEquals("admin-template", model.getString("templateName"));
		assertFalse(model.getString("pmpcp").isEmpty());
	}
}
