// Stand-in for the maker's XML reader: parses a file with the JDK's DOM parser (external entities off) into named nodes with attributes.
package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode {
    private final Element element;

    XMLNode(Element element) {
        this.element = element;
    }

    public String getNodeName() {
        return element.getTagName();
    }

    /** The attribute's value, or null when absent. */
    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public Hashtable getAttributeList() {
        Hashtable<String, String> attributes = new Hashtable<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attributes;
    }

    public Vector<XMLNode> getChildNodes() {
        return children(element);
    }

    static Vector<XMLNode> children(Element parent) {
        Vector<XMLNode> nodes = new Vector<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                nodes.add(new XMLNode((Element) list.item(i)));
            }
        }
        return nodes;
    }
}
