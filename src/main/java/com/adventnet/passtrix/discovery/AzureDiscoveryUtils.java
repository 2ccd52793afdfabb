package com.adventnet.passtrix.discovery;

public class AzureDiscoveryUtils {
}
