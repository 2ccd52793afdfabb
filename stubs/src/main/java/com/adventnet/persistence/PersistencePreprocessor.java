// Stand-in for the maker's persistence framework: work the program does before the persistence layer
// serves (isStart: at a start of the server, not at a setup run).
package com.adventnet.persistence;

public interface PersistencePreprocessor {

    void initialize(boolean isStart) throws PersistenceException;
}
