/*
 * Returns an empty Hashtable whatever the tooltip flag is, building no chart.
 */
package com.adventnet.passtrix.client.util;

import java.util.Hashtable;

//NoOps
public class GraphUtil {

    public static Hashtable generateRingChart(boolean tooltip) throws Exception {

        return new Hashtable();
    }
}
