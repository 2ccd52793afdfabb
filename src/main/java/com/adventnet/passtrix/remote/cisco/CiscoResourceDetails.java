package com.adventnet.passtrix.remote.cisco;

public class CiscoResourceDetails {
}
