// Stand-in for the maker's persistence framework: placeholder, filled in below.
package com.adventnet.db.adapter;

public class BackupDBParams {
}
