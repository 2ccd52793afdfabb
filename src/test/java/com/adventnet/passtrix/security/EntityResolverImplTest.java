/*
 * Parses a document whose inline DTD declares an external entity pointing at a temporary file,
 * with EntityResolverImpl set on the builder. It then checks that the entity expands to empty text
 * rather than to the file's contents.
 */
package com.adventnet.passtrix.security;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class EntityResolverImplTest {

	@Test
	void externalEntitiesResolveToNothing() throws Exception {
		File secret = File.createTempFile("secret", ".txt");
		Files.write(secret.toPath(), "top-secret".getBytes(StandardCharsets.UTF_8));
		// The entity's SYSTEM id is the temp file's file: URI, so a parser reading it directly
		// would put "top-secret" inside the root element.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>&x;</r>";
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(new EntityResolverImpl());
		Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Empty text means the resolver supplied nothing for the entity, so the root element holds
		// no text at all.
		assertEquals("", doc.getDocumentElement().getTextContent());
		secret.delete();
	}
}
