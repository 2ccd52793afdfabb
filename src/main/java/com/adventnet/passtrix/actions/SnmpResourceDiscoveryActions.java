package com.adventnet.passtrix.actions;

public class SnmpResourceDiscoveryActions {
}
