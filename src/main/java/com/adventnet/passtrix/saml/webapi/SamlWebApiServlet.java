package com.adventnet.passtrix.saml.webapi;

import com.adventnet.passtrix.saml.exceptions.IDPMappingExistException;
import com.adventnet.passtrix.saml.exceptions.SamlDataNotFoundException;
import com.adventnet.passtrix.saml.exceptions.SamlDataValidationException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Single entry point for the SAML web API. The RequestType parameter picks the SamlWebApiHandler
 * operation, and every failure is turned into a response by handleException.
 */
public class SamlWebApiServlet extends HttpServlet {

    /**
     * Overriding service rather than doGet or doPost sends every HTTP method through the same
     * dispatch. Any exception thrown while handling is caught here, so none reaches the container.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            handleRequest(request, response);
        } catch (Exception exception) {
            handleException(exception, request, response);
        }
    }

    // Method to handle different types of requests based on the RequestType parameter
    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String requestType = request.getParameter("RequestType");
        // Switching on a null String throws NullPointerException, so a request without RequestType
        // goes to the generic exception handler, not to the 404 branch.
        switch (requestType) {
            // Get all saml servers
            case "getAllSamlServers":
                SamlWebApiHandler.getAllServers(request, response);
                break;
            // Get requesting server status
            case "getRequestingServerStatus":
                SamlWebApiHandler.getCurrentServerStatus(request, response);
                break;

            // Delete service provider
            case "deleteSp":
                SamlWebApiHandler.deleteServer(request, response);
                break;
            // Get certain service provider
            case "getSp":
                SamlWebApiHandler.getServiceProvider(request, response);
                break;
            // Get random service provider issuer id
            case "getRandomSpIssuer":
                SamlWebApiHandler.getRandomServiceProviderIssuer(request, response);
                break;
            // Update service provider
            case "upsetSp":
                SamlWebApiHandler.updateServiceProvider(request, response);
                break;

            // Get service provider metadata
            case "getSpMetadata":
                SamlWebApiHandler.getServiceProviderMetadata(request, response);
                break;

            // Extract idp properties from idp metadata
            case "extractIdpFromMetadata":
                SamlWebApiHandler.extractIdentityProviderPropertiesFromIdpMetadata(request, response);
                break;
            case "extractIdpCert":
                SamlWebApiHandler.extractIdpCertificate(request, response);
                break;
            // Get the idp details of given id
            case "getIdp":
                SamlWebApiHandler.getIdentityProvider(request, response);
                break;
            // Get list of supported saml idp
            case "getSupportedIdpList":
                SamlWebApiHandler.getSupportedIdentityProviders(request, response);
                break;
            // Get all saml idp details ( get all saml )
            case "getAllIdp":
                SamlWebApiHandler.getAllIdentityProvider(request, response);
                break;
            // Update or insert saml idp details
            case "upsetIdp":
                SamlWebApiHandler.upsetIdentityProvider(request, response);
                break;
            // Delete identity provider
            case "deleteIdp":
                SamlWebApiHandler.deleteIdentityProvider(request, response);
                break;
            // Get idp details of given property id
            case "getIdpProperty":
                SamlWebApiHandler.getIdentityProviderProperty(request, response);
                break;
            // Update or insert idp property
            case "upsetIdpProperty":
                SamlWebApiHandler.upsetIdentityProviderProperty(request, response);
                break;
            // Replicate the configuration
            case "replicateIdp":
                SamlWebApiHandler.replicateSettings(request, response);
                break;
            // Only unrecognised, non-null RequestType values end up here; matching is exact and
            // case-sensitive.
            default:
                // Send a 404 response for unknown request types
                SamlWebApiHandler.sendErrorResponse(HttpServletResponse.SC_NOT_FOUND, "", response);
        }
    }

    // Method to handle exceptions
    private void handleException(Exception exception, HttpServletRequest request, HttpServletResponse response) {
        // Each known SAML exception type gets its own handler. Anything else, including runtime
        // exceptions from the dispatch, falls through to the generic handler.
        if (exception instanceof SamlDataNotFoundException) {
            SamlWebApiHandler.handleSamlDataNotFoundException((SamlDataNotFoundException) exception, request, response);
        } else if (exception instanceof SamlDataValidationException) {
            SamlWebApiHandler.handleSamlDataValidationException((SamlDataValidationException) exception, request, response);
        } else if (exception instanceof IDPMappingExistException) {
            SamlWebApiHandler.handleIDPMappingExistException((IDPMappingExistException) exception, request, response);
        } else {
            SamlWebApiHandler.handleException(exception, request, response);
        }
    }
}
