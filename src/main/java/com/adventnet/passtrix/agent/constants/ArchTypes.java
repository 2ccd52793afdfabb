/*
 * Holds the two CPU architecture strings, amd64 and arm64, used as architecture values.
 */
package com.adventnet.passtrix.agent.constants;

public class ArchTypes {

    public static final String AMD64 = "amd64";
    public static final String ARM64 = "arm64";
}
