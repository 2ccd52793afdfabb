// Stand-in for the maker's persistence framework: the values a column allows.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllowedValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object> values = new ArrayList<Object>();

    public List<Object> getValueList() {
        return values;
    }

    public void addValue(Object value) {
        values.add(value);
    }
}
