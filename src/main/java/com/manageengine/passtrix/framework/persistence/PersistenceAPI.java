/*
 * Declares getters for the persistence beans callers work with. Five return the writable
 * Persistence type and four return the ReadOnlyPersistence type, so a caller picks a getter by the
 * access it needs.
 */
package com.manageengine.passtrix.framework.persistence;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;

/**
 * The persistence beans the program works with; the install's implementation is
 * com.adventnet.passtrix.PersistenceBeanHelper.
 */
public interface PersistenceAPI
{
    Persistence getPersistenceNT();

    Persistence getPersistence();

    Persistence getPersistenceLite();

    ReadOnlyPersistence getCachedPersistence();

    ReadOnlyPersistence getPureCachedPersistence();

    ReadOnlyPersistence getReadOnlyPersistence();

    Persistence getROPersistenceBean();

    Persistence getROPurePersistenceBean();

    ReadOnlyPersistence getROCachedPersistenceBean();
}
