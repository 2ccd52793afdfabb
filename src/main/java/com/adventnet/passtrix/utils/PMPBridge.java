/*
 * createObject assigns access-utility singletons to three static fields of the CIEM and PAM AI
 * connector classes, linking those connectors with this product's access utilities; nothing is set
 * until it is called.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.ciem.PMPCIEMAccessUtil;
import com.adventnet.passtrix.pamai.PMPPAMAIAccessUtil;
import com.adventnet.passtrix.pamai.PMPPAMAIConnector;
import com.manageengine.ciem.pmp.PMPCIEMConnector;
import com.manageengine.pamai.connector.PAMAIConnector;
import com.manageengine.pamai.connector.PAMCommonAccessUtil;

public class PMPBridge {

    public static void createObject() {
       
    	PMPCIEMConnector.pmpciemaccess = PMPCIEMAccessUtil.getInstance();
    	PAMAIConnector.pamaiaccess = PMPPAMAIAccessUtil.getInstance();
    	PMPPAMAIConnector.pmpPamAIAccess = PAMCommonAccessUtil.getInstance();
    }

}
