package com.adventnet.passtrix.restapi;

public class AuditAPIUtil {
}
