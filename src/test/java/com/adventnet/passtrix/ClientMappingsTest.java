package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.WebViewAPI;
import com.zoho.mickeyclient.action.Action;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The program's client-mappings.properties names, for each view and action, a class of the build of that kind. */
class ClientMappingsTest {

	@Test
	void everyMappedViewAndActionNamesAControllerOrActionOfTheBuild() throws Exception {
		Properties mappings = WebViewAPI.getMappings();
		for (String key : mappings.stringPropertyNames()) {
			String[] part = key.split("\\.");
			if (part.length == 2 && (part[0].equals("view") || part[0].equals("action"))) {
				Class<?> kind = part[0].equals("view") ? DefaultViewController.class : Action.class;
				assertTrue(kind.isAssignableFrom(Class.forName(mappings.getProperty(key), false, getClass().getClassLoader())), key);
			}
		}
		assertTrue(mappings.containsKey("view.admin") && mappings.containsKey("action.EditUDFCategory"), mappings.toString());
	}
}
