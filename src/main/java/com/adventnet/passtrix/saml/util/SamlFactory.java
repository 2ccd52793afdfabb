/*
 * Builds the SAML helper objects, with each getter wiring its dependencies from the other getters:
 * the extraction util goes into the data builder, and the builder goes into the fetch and update
 * utils.
 */
package com.adventnet.passtrix.saml.util;

import javax.servlet.http.HttpServletRequest;

public class SamlFactory {

    public static ISamlDataExtractionUtil getSamlDataExtractionUtil() {
        return SamlDataExtractionUtil.getInstance();
    }

    public static ISamlDataBuilder getSamlDataBuilder() {
        return SamlDataBuilder.getInstance(getSamlDataExtractionUtil());
    }

    public static ISamlDataFetchUtil getSamlDataFetchUtil() {
        return SamlDataFetchUtil.getInstance(getSamlDataBuilder());
    }

    /**
     * Validation wraps the audit decorator, so a request that fails validation throws before the
     * audit layer or persistence is reached; the servlet request goes only to the audit decorator.
     */
    public static ISamlDataUpdateUtil getSamlDataUpdateUtil(final HttpServletRequest request) {
        final ISamlDataUpdateUtil dataUpdateUtil = SamlDataUpdateUtil.getInstance(getSamlDataBuilder());
        final ISamlDataUpdateUtil dataUpdateAuditDecorator = new SamlDataUpdateAuditDecorator(dataUpdateUtil, request);
        return new SamlDataUpdateValidationDecorator(dataUpdateAuditDecorator);
    }

    /**
     * The same chain without the audit layer, for callers that have no servlet request.
     */
    public static ISamlDataUpdateUtil getSamlDataUpdateUtilIgnoreAuditingDecorator() {
        final ISamlDataUpdateUtil dataUpdateUtil = SamlDataUpdateUtil.getInstance(getSamlDataBuilder());
        return new SamlDataUpdateValidationDecorator(dataUpdateUtil);
    }
}
