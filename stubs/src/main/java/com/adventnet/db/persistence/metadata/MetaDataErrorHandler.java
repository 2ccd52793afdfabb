// Stand-in for the maker's persistence framework: stops the reading of a data-dictionary file at its first error.
package com.adventnet.db.persistence.metadata;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MetaDataErrorHandler implements ErrorHandler {

    @Override
    public void warning(SAXParseException e) {
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
