// Stand-in for the maker's persistence framework: fills the audit of database changes; the program's
// subclass does its work before the server starts.
package com.adventnet.persistence;

public class DBAuditPopulator {

    public void preStartProcess() throws Exception {
    }
}
