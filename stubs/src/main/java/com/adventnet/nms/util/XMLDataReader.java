// Stand-in for the maker's XML reader: parses a file with the JDK's DOM parser (external entities off) into named nodes with attributes.
package com.adventnet.nms.util;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLDataReader {
    private final Document document;

    public XMLDataReader(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        document = factory.newDocumentBuilder().parse(in);
    }

    /** The element children of the document's root element. */
    public Vector<XMLNode> getRootChildNodes() {
        return XMLNode.children(document.getDocumentElement());
    }
}
