// Stand-in for the maker's persistence framework: resolves the DTD a data-dictionary file names to nothing (no file is fetched).
package com.adventnet.db.persistence.metadata;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MetaDataEntityResolver implements EntityResolver {

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
