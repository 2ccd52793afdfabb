/*
 * Builds the SNMP trap OID for an operation type: a mapped operation number is appended to a fixed
 * prefix, and otherwise the edition-specific connector supplies the OID.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pam.PAMConnector;

public class SnmpTrapOID {
    public static String getTrapOID(String operationType) throws Exception {
    	String trapOID = ".1.3.6.1.4.1.2162.100.4.1.2.";
    	
        Long operationOID = PMPOperationTrapOID.getOidForOperation(operationType);
        if(operationOID != null){
        	return trapOID + operationOID;
        }
        
        // Only reached when PMPOperationTrapOID has no number for this operation type.
        if(FeatureEditionMapper.isPAM()){
            return PAMConnector.pamAccess.getPamSnmpTrapOID(operationType);
        }else{
            return AMPConnector.ampAccess.getAmpSnmpTrapOID(operationType);
        }
    }
}
