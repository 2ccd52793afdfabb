package com.adventnet.passtrix.client.util;

public class NERCReportUtil {
}
