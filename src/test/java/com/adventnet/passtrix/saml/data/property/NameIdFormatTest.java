/*
 * Checks that every NameIdFormat type is a SAML URN whose last colon-separated part differs from
 * every other's. It also checks that GsonNameIdFormatSerializer writes a format as its full URN
 * string.
 */
package com.adventnet.passtrix.saml.data.property;

import com.adventnet.passtrix.saml.util.parser.property.GsonNameIdFormatSerializer;
import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class NameIdFormatTest {

	@Test
	void shortNamesPickOneFormatEach() {
		Set<String> shortNames = new HashSet<>();
		for (NameIdFormat format : NameIdFormat.values()) {
			assertTrue(format.getType().startsWith("urn:oasis:names:tc:SAML:"), format.getType());
			// The part after the last colon is the short name; ...:emailAddress gives
			// emailAddress. Set.add returns false on a duplicate, which fails the check and names
			// the format.
			assertTrue(shortNames.add(format.getType().substring(format.getType().lastIndexOf(':') + 1)), format.name());
		}
	}

	@Test
	void jsonCarriesTheFullUri() {
		String json = new GsonBuilder().registerTypeAdapter(NameIdFormat.class, new GsonNameIdFormatSerializer()).create().toJson(NameIdFormat.EMAIL);
		assertEquals("\"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress\"", json);
	}
}
