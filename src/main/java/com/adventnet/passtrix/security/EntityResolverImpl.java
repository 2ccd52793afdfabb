/*
 * An EntityResolver to hand to a SAX parser. Every call logs the public and system IDs at FINE and
 * returns an InputSource over an empty string.
 */
package com.adventnet.passtrix.security;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity of a parsed XML document to empty content, so a document can
 * neither read local files nor reach other hosts through its DTD or entities.
 */
public class EntityResolverImpl implements EntityResolver {

    private static final Logger LOGGER = Logger.getLogger(EntityResolverImpl.class.getName());

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        LOGGER.log(Level.FINE, "External entity refused: publicId={0}, systemId={1}", new Object[] {publicId, systemId});
        // Returning an empty source rather than null matters, because a SAX parser given null
        // opens the systemId itself.
        return new InputSource(new StringReader(""));
    }
}
