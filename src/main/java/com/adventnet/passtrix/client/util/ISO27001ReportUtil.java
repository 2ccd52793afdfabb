package com.adventnet.passtrix.client.util;

public class ISO27001ReportUtil {
}
