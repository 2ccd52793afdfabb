package com.adventnet.passtrix.admintab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.client.controller.ViewDispatchPart1;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin tab's view through the web client dispatch, as the view configuration names its controller. */
class AdminTabControllerPart1Test {

	private static ViewDispatchPart1 web;

	@BeforeAll
	static void start() throws Exception {
		WebViewAPI.registerView("admin", AdminTabController.class.getName(), null);
		web = new ViewDispatchPart1("vc1-admin", 0L);
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
	}

	@Test
	void adminTabNamesItsTemplateAndTheCsrfTokenOfTheRequest() throws Exception {
		JSONObject model = web.get("/admin.cc").json();
		assertEquals("admin", model.getString("viewName"));
		assertEquals("admin-template", model.getString("templateName"));
		assertFalse(model.getString("pmpcp").isEmpty());
	}
}
