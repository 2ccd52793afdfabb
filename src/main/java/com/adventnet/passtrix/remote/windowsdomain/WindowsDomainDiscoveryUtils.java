package com.adventnet.passtrix.remote.windowsdomain;

public class WindowsDomainDiscoveryUtils {
}
