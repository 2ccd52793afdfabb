/*
 * Supplies this product's version details to the app gateway layer. It reports the build number as
 * a double, gives the product name, accepts every remote version without looking at the value, and
 * lists 3.0 as the only supported gateway version.
 */
package com.adventnet.passtrix.appgateway.probe;

import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.appgateway.shared.interfaces.AppGatewayVersioning;

import java.util.ArrayList;

public class AgVersioningImpl implements AppGatewayVersioning {

    /**
     * Filled once by the static block; getSupportedAGVersion returns this same list object, so
     * anything a caller adds to it shows up in every later call.
     */
    private static final ArrayList<Double> PAMACTIONVERSIONS = new ArrayList<>();

    static {
        PAMACTIONVERSIONS.add(3.0);
    }

    @Override
    public Boolean isRemoteVersionSupported(Double remoteVersion) {
        return true;
    }

    @Override
    public Double getVersion() {
        return (double) StandAloneUtils.PAM_BUILD_NO;
    }

    @Override
    public String productName() {
        return ProductUtil.getProductName();
    }

    @Override
    public ArrayList<Double> getSupportedAGVersion() {

        return PAMACTIONVERSIONS;

    }
}
