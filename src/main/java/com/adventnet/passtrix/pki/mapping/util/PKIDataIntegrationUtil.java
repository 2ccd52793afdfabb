package com.adventnet.passtrix.pki.mapping.util;

public class PKIDataIntegrationUtil {
}
