// Stand-in for the maker's persistence framework: a named generator of key values.
package com.adventnet.db.persistence;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.PersistenceException;

public interface SequenceGenerator {

    void init(String name) throws PersistenceException;

    Object nextValue();

    Object setValue(Object value) throws DataAccessException;

    Object getCurrentValue();

    String getName();

    void renameTo(String newName) throws PersistenceException;

    void cleanup() throws PersistenceException;

    void remove() throws PersistenceException;
}
