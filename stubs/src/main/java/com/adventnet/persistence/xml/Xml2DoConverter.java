// Stand-in for the maker's persistence framework: reads a data file (XML: each element under the root
// is a row, its name the table, its attributes the columns; nested elements are rows too) into a
// DataObject whose rows are new.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Xml2DoConverter {

    private Xml2DoConverter() {
    }

    public static DataObject transform(String filePath) throws SAXException, IOException, DataAccessException {
        return transform(new File(filePath));
    }

    public static DataObject transform(File file) throws SAXException, IOException, DataAccessException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            Element root = builder.parse(file).getDocumentElement();
            DataObject dobj = new WritableDataObject();
            addRows(dobj, root);
            return dobj;
        } catch (ParserConfigurationException e) {
            throw new DataAccessException("Cannot read the data file " + file + ": " + e.getMessage(), e);
        }
    }

    /** Values referring to other rows are not resolved here, so this is the same as transform. */
    public static DataObject transformIgnoringDVH(String filePath) throws SAXException, IOException, DataAccessException {
        return transform(filePath);
    }

    private static void addRows(DataObject dobj, Element parent) throws DataAccessException {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) n;
            Row row = new Row(e.getTagName());
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                row.set(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            dobj.addRow(row);
            addRows(dobj, e);
        }
    }
}
