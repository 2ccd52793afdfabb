package com.adventnet.passtrix.restapi.utils.server;

public class HAServerAPIUtils {
}
