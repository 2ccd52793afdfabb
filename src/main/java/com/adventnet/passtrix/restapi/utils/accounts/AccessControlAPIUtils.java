package com.adventnet.passtrix.restapi.utils.accounts;

public class AccessControlAPIUtils {
}
