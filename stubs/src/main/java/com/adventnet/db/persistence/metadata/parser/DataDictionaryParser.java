// Stand-in for the maker's persistence framework: reads the tables of a data-dictionary document
// (elements "table" with a "name" attribute or child, holding elements "column" likewise, each with a
// "data-type" child or attribute).
package com.adventnet.db.persistence.metadata.parser;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataDictionaryParser {

    private final DataDictionary dictionary = new DataDictionary();
    private final Document document;

    public DataDictionaryParser(Document document) {
        this.document = document;
    }

    public void parseDocument() {
        NodeList tables = document.getElementsByTagName("table");
        for (int i = 0; i < tables.getLength(); i++) {
            Element t = (Element) tables.item(i);
            TableDefinition td = new TableDefinition(value(t, "name"));
            NodeList columns = t.getElementsByTagName("column");
            for (int j = 0; j < columns.getLength(); j++) {
                Element c = (Element) columns.item(j);
                ColumnDefinition cd = new ColumnDefinition();
                cd.setTableName(td.getTableName());
                cd.setColumnName(value(c, "name"));
                cd.setDataType(value(c, "data-type"));
                td.addColumnDefinition(cd);
            }
            dictionary.addTableDefinition(td);
        }
    }

    private static String value(Element e, String name) {
        if (e.hasAttribute(name)) {
            return e.getAttribute(name);
        }
        NodeList children = e.getElementsByTagName(name);
        return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
    }

    public DataDictionary getDataDictionary() {
        return dictionary;
    }
}
