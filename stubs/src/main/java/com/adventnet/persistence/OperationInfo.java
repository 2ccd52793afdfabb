// Stand-in for the maker's persistence framework: the message about a write of a DataObject that
// listeners of the data model receive.
package com.adventnet.persistence;

import java.io.Serializable;

public class OperationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DataObject dataObject;

    public OperationInfo(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }
}
