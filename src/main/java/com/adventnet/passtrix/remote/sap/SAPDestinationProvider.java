/*
 * Supplies SAP JCo with connection property sets looked up by destination name, from one shared
 * instance. Package code adds, replaces, removes and checks entries. JCo reads copies through
 * getDestinationProperties. Change events reach JCo only after it has registered a listener
 * through setDestinationDataEventListener.
 */
package com.adventnet.passtrix.remote.sap;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAPDestinationProvider implements DestinationDataProvider {
    private static Logger log = Logger.getLogger(SAPDestinationProvider.class.getName());
    private static final SAPDestinationProvider SAP_DESTINATION_PROVIDER = new SAPDestinationProvider();
    
    static SAPDestinationProvider getSapDestinationProvider() {
        return SAP_DESTINATION_PROVIDER;
    }

    
    /**
     * Synchronized because package callers change entries while JCo reads them from its own
     * threads.
     */
    private final Map<String, Properties> destinations = Collections.synchronizedMap(new HashMap<String, Properties>());
    private DestinationDataEventListener listener;

    public Properties getDestinationProperties(String destinationName) {
        Properties props = destinations.get(destinationName);
        if (props == null) {
            log.log(Level.SEVERE, "Destination not found: {0} ",destinationName);
            return null;
        }
        // A copy is returned so changes made by the caller do not alter the stored entry.
        return (Properties) props.clone();
    }

    public void setDestinationDataEventListener(DestinationDataEventListener listener) {
        this.listener = listener;
    }

    public boolean supportsEvents() {
        return true;
    }
    
    /**
     * Replacing an existing name overwrites its properties and fires the same updated event as a
     * new entry.
     */
    void addOrUpdateDestination(String destName, Properties props) {
        destinations.put(destName, props);
        if(listener != null) listener.updated(destName);
    }
    
    /**
     * The deleted event and FINEST log depend only on a listener being registered, not on whether
     * the name was present.
     */
    void removeDestination(String destName) {
        destinations.remove(destName);
        if(listener != null) {
            listener.deleted(destName);
            log.log(Level.FINEST, "Destination {0} removed", destName);
        } else {
            log.log(Level.SEVERE, "Destination {0} not found for removal.", destName);
        }
    }
    
    boolean isDestNameExists(String destName) {
        return destinations.containsKey(destName);
    }
}
