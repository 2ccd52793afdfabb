// Stand-in for the maker's persistence framework: what the program does before the server halts because the database is gone.
package com.adventnet.db.adapter;

public interface DBCrashHandler {

    void preHandleForSystemHalt();
}
