package com.adventnet.passtrix.dbconf.util;

public class ReplicationUtil {
}
