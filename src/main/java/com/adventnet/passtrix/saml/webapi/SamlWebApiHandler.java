/*
 * Turns SAML web API servlet calls into reads and writes of SAML servers, service providers,
 * identity providers and their properties, then writes a JSON or file reply. Each public handler
 * reads request parameters through parseParameter, calls the data utilities from SamlFactory, and
 * ends in sendSuccessResponse, sendErrorResponse or sendFileResponse. The exception handlers map
 * the data exceptions that handlers throw to HTTP status codes with the same JSON envelope.
 * Uploaded files arrive as a request attribute; extractFileStreamsFromRequest opens them as
 * streams keyed by form field, and the handler that asked for them must close them.
 */
package com.adventnet.passtrix.saml.webapi;

import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlAPIConstants;
import com.adventnet.passtrix.saml.data.SamlAPIResponse;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.SamlServerInfo;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.SupportedIdentityProviderInfo;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.exceptions.IDPMappingExistException;
import com.adventnet.passtrix.saml.exceptions.SamlDataNotFoundException;
import com.adventnet.passtrix.saml.exceptions.SamlDataValidationException;
import com.adventnet.passtrix.saml.util.ISamlDataFetchUtil;
import com.adventnet.passtrix.saml.util.ISamlDataUpdateUtil;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.saml.util.parser.SamlGsonJsonConverter;
import com.adventnet.passtrix.utils.I18NUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SamlWebApiHandler {
    private static final Logger LOGGER = Logger.getLogger(SamlWebApiHandler.class.getName());
    /**
     * Size in bytes (10 KiB) used for the response buffer, both buffered streams and the copy
     * array in sendFileResponse.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10240;

    //Exception Handlers
    public static void handleException(Exception exception, HttpServletRequest request, HttpServletResponse response) {
        // Catch-all mapping: the full exception is only logged, and the client gets a 500 with the
        // generic message from SamlAPIConstants, so internal details stay out of the reply.
        LOGGER.log(Level.SEVERE,"saml webapi request handling failed", exception);
        sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, SamlAPIConstants.DEFAULT_ERROR_MESSAGE.get(), response);
    }

    public static void handleSamlDataNotFoundException(SamlDataNotFoundException samlDataNotFoundException, HttpServletRequest request, HttpServletResponse response) {
        LOGGER.log(Level.SEVERE,"saml requested data not found", samlDataNotFoundException);
        // Missing data becomes a 404 with an empty message; handlers raise it through
        // Optional.orElseThrow(SamlDataNotFoundException::new).
        sendErrorResponse(HttpServletResponse.SC_NOT_FOUND, "", response);
    }

    public static void handleSamlDataValidationException(SamlDataValidationException samlDataValidationException, HttpServletRequest request, HttpServletResponse response) {
        LOGGER.log(Level.SEVERE,"saml upset data validation failed", samlDataValidationException);
        // Unlike the other handlers, the exception's own error message is passed to the client
        // with a 400, so validation text must be fit for users.
        sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST,samlDataValidationException.getErrorMessage(), response);
    }

    public static void handleIDPMappingExistException(IDPMappingExistException idpMappingExistException,HttpServletRequest request,HttpServletResponse response) {
        // Answers 403 with a fixed localized message; this is the one handler that does not log
        // the exception.
        sendErrorResponse(HttpServletResponse.SC_FORBIDDEN,I18NUtil.getMsg("java.admin.saml_sso.have_idp_mapping_error_message"),response);
    }

    //API Handlers
    public static void getAllServers(HttpServletRequest request, HttpServletResponse response) {
        // Lists every stored server with no parameters and an empty message.
        List<SamlServer> samlServers = SamlFactory.getSamlDataFetchUtil().getAllSamlServer();
        sendSuccessResponse(samlServers, "", response);
    }

    public static void getCurrentServerStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only the origin part of the URL this request came in on is kept, so the status lookup
        // keys on the scheme, host and port being used now rather than on the request path.
        String accessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
        SamlServerInfo samlServerInfo = SamlFactory.getSamlDataFetchUtil().getSamlServerStatus(accessUrl).orElseThrow(SamlDataNotFoundException::new);
        sendSuccessResponse(samlServerInfo, "", response);
    }

    public static void deleteServer(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing or non-numeric serverId becomes null and is passed on unchanged; how the
        // update utility treats null is up to it.
        Long serverId = parseParameter(request.getParameter("serverId"), Long::parseLong);
        SamlFactory.getSamlDataUpdateUtil(request).deleteServiceProviderByServerId(serverId);
        sendSuccessResponse(null, I18NUtil.getMsg("java.admin.saml_sso.delete_server_success_message"), response);
    }

    public static void getServiceProvider(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long serverId = parseParameter(request.getParameter("serverId"), Long::parseLong);
        // An unknown serverId ends in SamlDataNotFoundException, which
        // handleSamlDataNotFoundException turns into a 404.
        ServiceProvider serviceProvider = SamlFactory.getSamlDataFetchUtil().getServiceProviderByServerId(serverId).orElseThrow(SamlDataNotFoundException::new);
        sendSuccessResponse(serviceProvider, "", response);
    }

    public static void getRandomServiceProviderIssuer(HttpServletRequest request, HttpServletResponse response) {
        // Nothing is stored here; the reply is a service provider that carries only a freshly
        // generated issuer, for the client to offer as a default.
        ServiceProvider serviceProviderWithRandomIssuer = ServiceProvider.builder().issuer(SAMLUtil.getRandomIssuer()).build();
        sendSuccessResponse(serviceProviderWithRandomIssuer, "", response);
    }

    public static void updateServiceProvider(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long serverId = parseParameter(request.getParameter("serverId"), Long::parseLong);
        String serviceProviderAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getParameter("accessUrl"));
        String serviceProviderIssuer = request.getParameter("issuer");
        ServiceProvider serviceProvider = ServiceProvider.builder().
                issuer(serviceProviderIssuer).server(SamlServer.builder().
                        serverId(serverId).accessUrl(serviceProviderAccessUrl).build()).build();
        // The same call adds or updates; the flag on the returned object picks between the update
        // and the add-server messages.
        ServiceProvider updatedServiceProvider = SamlFactory.getSamlDataUpdateUtil(request).upsetServiceProvider(serviceProvider);
        String responseMessage = updatedServiceProvider.getUpdated()? I18NUtil.getMsg("java.admin.saml_sso.sp_update_success_message") : I18NUtil.getMsg("java.admin.saml_sso.add_server_success_message");
        sendSuccessResponse(updatedServiceProvider, responseMessage, response);
    }

    public static void getServiceProviderMetadata(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long serverId = parseParameter(request.getParameter("serverId"), Long::parseLong);
        // The metadata stream is built only when the service provider exists; sendFileResponse
        // closes it after copying, so it must not be reused afterwards.
        InputStream serviceProviderMetadata = SamlFactory.getSamlDataFetchUtil().getServiceProviderByServerId(serverId).map(SamlFactory.getSamlDataBuilder()::buildServiceProviderMetadata).orElseThrow(SamlDataNotFoundException::new);
        sendFileResponse(serviceProviderMetadata, "metadata.xml", response);
    }

    public static void extractIdentityProviderPropertiesFromIdpMetadata(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only the idpMetadata field is read here; if it was not uploaded, get returns null and
        // that null goes to the extraction utility.
        Map<String, InputStream> fileStreamMap = extractFileStreamsFromRequest(request);
        // Try-with-resources closes the metadata stream however parsing ends; an empty Optional
        // from the parser becomes a 400 rather than an exception.
        try (InputStream metadataStream = fileStreamMap.get("idpMetadata")) {
            Optional<IdentityProvider> identityProvider = SamlFactory.getSamlDataExtractionUtil().extractIdpPropertiesFromMetadata(metadataStream);
            if (identityProvider.isPresent()) {
                sendSuccessResponse(identityProvider.get(), I18NUtil.getMsg("java.admin.saml_sso.idp_metadata_parsing_success"), response);
            } else {
                sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, I18NUtil.getMsg("java.admin.saml_sso.idp_metadata_parsing_failed"), response);
            }
        }

    }

    /**
     * Checks a certificate before it is saved: it is either read from a stored resource and
     * account pair or parsed from the uploaded idpCertificate file, and wrapped in an otherwise
     * empty identity provider for the reply.
     */
    public static void extractIdpCertificate(HttpServletRequest request, HttpServletResponse response) {
        //Get parameters needed
        String certificateUploadMode = request.getParameter("certificateUploadMode");
        // Both ids become null when absent or non-numeric; they are used only in resource mode.
        Long pmpResourceId = parseParameter(request.getParameter("resourceId"), Long::parseLong);
        Long pmpAccountId = parseParameter(request.getParameter("accountId"), Long::parseLong);
        Map<String, InputStream> fileStreamMap = extractFileStreamsFromRequest(request);
        InputStream certificateStream = fileStreamMap.get("idpCertificate");

        // The finally block closes every uploaded stream, including ones this handler never reads,
        // whichever branch runs or fails.
        try {
            //the build certificate
            Optional<X509Certificate> mayBeX509Certificate = Optional.empty();
            // Mode values are matched exactly and case-sensitively; any other value, or none,
            // leaves the Optional empty and yields the 400 parsing-failed reply.
            if ("resource".equals(certificateUploadMode)) {
                mayBeX509Certificate = SamlFactory.getSamlDataExtractionUtil().getCertificateFromResource(pmpResourceId, pmpAccountId);
            } else if ("manual".equals(certificateUploadMode)) {
                mayBeX509Certificate = SamlFactory.getSamlDataExtractionUtil().buildCertificateFromCertificateStream(certificateStream);
            }
            //Send response
            if (mayBeX509Certificate.isPresent()) {
                sendSuccessResponse(IdentityProvider.builder().certificate(mayBeX509Certificate.get()).build(), I18NUtil.getMsg("java.admin.saml_sso.idp_certificate_parsing_success"), response);
            } else {
                sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, I18NUtil.getMsg("java.admin.saml_sso.idp_certificate_parsing_failed"), response);
            }
        } finally {
            fileStreamMap.values().forEach(SamlWebApiHandler::closeStream);
        }
    }

    /**
     * Looks up one identity provider by ssoId; a missing one becomes a 404 through the not-found
     * handler.
     */
    public static void getIdentityProvider(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long ssoId = parseParameter(request.getParameter("ssoId"), Long::parseLong);
        IdentityProvider identityProvider = SamlFactory.getSamlDataFetchUtil().getIdentityProviderBySSOId(ssoId).orElseThrow(SamlDataNotFoundException::new);
        sendSuccessResponse(identityProvider, "", response);
    }

    public static void getSupportedIdentityProviders(HttpServletRequest request, HttpServletResponse response) {
        // Returns the list of identity provider kinds the product supports, not the configured
        // ones, which getAllIdentityProvider returns.
        List<SupportedIdentityProviderInfo> allIdentityProvider = SamlFactory.getSamlDataFetchUtil().getSupportedIdentityProviders();
        sendSuccessResponse(allIdentityProvider, "", response);
    }

    public static void getAllIdentityProvider(HttpServletRequest request, HttpServletResponse response) {
        List<IdentityProvider> allIdentityProvider = SamlFactory.getSamlDataFetchUtil().getAllIdentityProvider();
        sendSuccessResponse(allIdentityProvider, "", response);
    }

    /**
     * Builds the identity provider in two passes into one fresh object: values parsed from the
     * uploaded metadata first, then request parameters, so any parameter that is present overrides
     * the metadata value for the same field.
     */
    public static void upsetIdentityProvider(HttpServletRequest request, HttpServletResponse response) throws Exception {
        //Initiating the identityProvider entity
        IdentityProvider identityProvider = new IdentityProvider();
        Map<String, InputStream> fileStreamMap = extractFileStreamsFromRequest(request);

        try {
            setIdpPropertiesWhichAreExtractedFromMetadata(fileStreamMap.get("idpMetadata"), identityProvider);
            setIdpPropertiesWhichAreExtractedFromRequest(request, fileStreamMap.get("idpCertificate"), identityProvider);
        } finally {
            fileStreamMap.values().forEach(SamlWebApiHandler::closeStream);
        }

        //Perform update in db
        IdentityProvider updateResult = SamlFactory.getSamlDataUpdateUtil(request).upsetIdentityProvider(identityProvider);
        // The getUpdated flag on the upsert result chooses between the update and the added
        // success messages.
        String responseMessage = updateResult.getUpdated()?I18NUtil.getMsg("java.admin.saml_sso.idp_update_success_message"):I18NUtil.getMsg("java.admin.saml_sso.idp_added_success_message");
        sendSuccessResponse(updateResult,responseMessage,response);
    }

    private static void setIdpPropertiesWhichAreExtractedFromMetadata(InputStream metadataFileStream, IdentityProvider targetIdentityProvider) {
        // Only non-null fields from the parsed metadata are copied, so a metadata file lacking,
        // say, a logout URL leaves that field unset for the request step to fill in.
        Optional<IdentityProvider> extractedIdentityProviderFromMetadata = SamlFactory.getSamlDataExtractionUtil().extractIdpPropertiesFromMetadata(metadataFileStream);
        if (extractedIdentityProviderFromMetadata.isPresent()) {
            if (extractedIdentityProviderFromMetadata.get().getIssuer() != null) {
                targetIdentityProvider.setIssuer(extractedIdentityProviderFromMetadata.get().getIssuer());
            }
            if (extractedIdentityProviderFromMetadata.get().getProtocol() != null) {
                targetIdentityProvider.setProtocol(extractedIdentityProviderFromMetadata.get().getProtocol());
            }
            if (extractedIdentityProviderFromMetadata.get().getLoginUrl() != null) {
                targetIdentityProvider.setLoginUrl(extractedIdentityProviderFromMetadata.get().getLoginUrl());
            }
            if (extractedIdentityProviderFromMetadata.get().getLogoutUrl() != null) {
                targetIdentityProvider.setLogoutUrl(extractedIdentityProviderFromMetadata.get().getLogoutUrl());
            }
            if (extractedIdentityProviderFromMetadata.get().getCertificate() != null) {
                targetIdentityProvider.setCertificate(extractedIdentityProviderFromMetadata.get().getCertificate());
            }
        }
    }


    /**
     * Copies request parameters onto the target only when they are present, so a field left out of
     * the request keeps the value from the metadata step.
     */
    private static void setIdpPropertiesWhichAreExtractedFromRequest(HttpServletRequest request,InputStream certificateStreamFromRequest,IdentityProvider targetIdentityProvider ) {

        Long serverIdFromRequestParameter = parseParameter(request.getParameter("serverId"), Long::parseLong);
        Long ssoIdFromRequestParameter = parseParameter(request.getParameter("ssoId"), Long::parseLong);
        String displayNameFromRequestParameter = request.getParameter("displayName");
        String issuerFromRequestParameter = request.getParameter("issuer");
        String protocolFromRequestParameter = request.getParameter("protocol");
        String loginUrlFromRequestParameter = request.getParameter("loginUrl");
        String logoutUrlFromRequestParameter = request.getParameter("logoutUrl");
        String certificateUploadMode = request.getParameter("certificateUploadMode");
        Long resourceIdFromRequestParameter = parseParameter(request.getParameter("resourceId"), Long::parseLong);
        Long accountIdFromRequestParameter = parseParameter(request.getParameter("accountId"), Long::parseLong);

        // Boolean.parseBoolean never throws; any present value other than "true" in any letter
        // case becomes false, while an absent status stays null and is skipped.
        Boolean statusFromRequestParameter = parseParameter(request.getParameter("status"), Boolean::parseBoolean);
        // A server object is always attached, empty when serverId is absent, so later code can
        // call getServer without a null check.
        if (serverIdFromRequestParameter != null) {
            targetIdentityProvider.setServer(SamlServer.builder().serverId(serverIdFromRequestParameter).build());
        } else {
            targetIdentityProvider.setServer(SamlServer.builder().build());
        }
        if (ssoIdFromRequestParameter != null) {
            targetIdentityProvider.setSsoId(ssoIdFromRequestParameter);
        }
        if (displayNameFromRequestParameter != null) {
            targetIdentityProvider.setDisplayName(displayNameFromRequestParameter);
        }
        if (issuerFromRequestParameter != null) {
            targetIdentityProvider.setIssuer(issuerFromRequestParameter);
        }
        if (protocolFromRequestParameter != null) {
            // Only the exact string POST maps to the POST binding; any other present value,
            // including lowercase "post", maps to REDIRECT.
            targetIdentityProvider.setProtocol("POST".equals(protocolFromRequestParameter) ? IdentityProviderProtocolBinding.POST : IdentityProviderProtocolBinding.REDIRECT);
        }
        if (loginUrlFromRequestParameter != null) {
            targetIdentityProvider.setLoginUrl(loginUrlFromRequestParameter);
        }
        if (logoutUrlFromRequestParameter != null) {
            targetIdentityProvider.setLogoutUrl(logoutUrlFromRequestParameter);
        }
        if (statusFromRequestParameter != null) {
            targetIdentityProvider.setStatus(statusFromRequestParameter);
        }
        // Resource and account default to 0 and are set to the request values only when a
        // certificate is actually found there, so a failed lookup does not leave dangling ids.
        targetIdentityProvider.setResourceId(0L);
        targetIdentityProvider.setAccountId(0L);
        if ("resource".equals(certificateUploadMode) && resourceIdFromRequestParameter != null && accountIdFromRequestParameter != null) {
            Optional<X509Certificate> certificateFromResource = SamlFactory.getSamlDataExtractionUtil().getCertificateFromResource(resourceIdFromRequestParameter, accountIdFromRequestParameter);
            if (certificateFromResource.isPresent()) {
                targetIdentityProvider.setResourceId(resourceIdFromRequestParameter);
                targetIdentityProvider.setAccountId(accountIdFromRequestParameter);
                targetIdentityProvider.setCertificate(certificateFromResource.get());
            }
        }
        // In manual mode a certificate parsed from the upload replaces any certificate copied from
        // metadata; if parsing fails the earlier value stays.
        if ("manual".equals(certificateUploadMode) && certificateStreamFromRequest != null) {
            Optional<X509Certificate> certificateFromRequest = SamlFactory.getSamlDataExtractionUtil().buildCertificateFromCertificateStream(certificateStreamFromRequest);
            certificateFromRequest.ifPresent(targetIdentityProvider::setCertificate);
        }

    }

    public static void deleteIdentityProvider(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long ssoId = parseParameter(request.getParameter("ssoId"), Long::parseLong);
        // Only the ssoId is sent to the delete call; the returned provider is echoed back as the
        // reply payload.
        IdentityProvider identityProvider = SamlFactory.getSamlDataUpdateUtil(request).deleteIdentityProvider(IdentityProvider.builder().ssoId(ssoId).build());
        sendSuccessResponse(identityProvider, I18NUtil.getMsg("java.admin.saml_sso.idp_delete_success_message"), response);
    }

    public static void getIdentityProviderProperty(HttpServletRequest request, HttpServletResponse response) {
        Long ssoId = parseParameter(request.getParameter("ssoId"), Long::parseLong);
        // The property object is sent as returned, without a not-found check, unlike the other
        // single-item lookups.
        IdentityProviderProperty identityProviderProperty = SamlFactory.getSamlDataFetchUtil().getIdentityProviderPropertyBySSOId(ssoId);
        sendSuccessResponse(identityProviderProperty, "", response);
    }

    public static void upsetIdentityProviderProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long ssoId = parseParameter(request.getParameter("ssoId"), Long::parseLong);
        // The property is built from request parameters, then tied to its identity provider by
        // ssoId alone before the upsert.
        IdentityProviderProperty identityProviderProperty = IdentityProviderProperty.fromRequestParameter(request);
        identityProviderProperty.setIdentityProvider(IdentityProvider.builder().ssoId(ssoId).build());
        identityProviderProperty = SamlFactory.getSamlDataUpdateUtil(request).upsetIdentityProviderProperty(identityProviderProperty);
        sendSuccessResponse(identityProviderProperty, I18NUtil.getMsg("java.admin.saml_sso.idp_property_update_success_message"), response);
    }

    /**
     * Copies the identity provider named by fromSsoId, and then its properties, onto the server
     * toServerId.
     */
    public static void replicateSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {

        Long fromSsoId = parseParameter(request.getParameter("fromSsoId"), Long::parseLong);
        Long toServerId = parseParameter(request.getParameter("toServerId"), Long::parseLong);
        ISamlDataFetchUtil samlDataFetchUtil = SamlFactory.getSamlDataFetchUtil();
        ISamlDataUpdateUtil samlDataUpdateUtil = SamlFactory.getSamlDataUpdateUtil(request);

        Optional<IdentityProvider> mayBeIdentityProvider = samlDataFetchUtil.getIdentityProviderBySSOId(fromSsoId);
        if (mayBeIdentityProvider.isPresent()) {
            IdentityProvider identityProvider = mayBeIdentityProvider.get();
            // The fetched source object is retargeted in place; from here on it describes the copy
            // for the target server.
            identityProvider.getServer().setServerId(toServerId);
            // Matching is by issuer within the target server; if a match exists, reusing its ssoId
            // and display name makes the upsert update that entry instead of adding a duplicate.
            Optional<IdentityProvider> idpInTargetServer = samlDataFetchUtil.getIdentityProviderByServerIdAndIssuer(toServerId, identityProvider.getIssuer());
            if (idpInTargetServer.isPresent()) {
                identityProvider.setDisplayName(idpInTargetServer.get().getDisplayName());
                identityProvider.setSsoId(idpInTargetServer.get().getSsoId());
            } else {
                // A new copy gets the localized replicate title plus the first five hex characters
                // of a random UUID with dashes removed; a UUID starting 3f2a9c1e-... gives the
                // suffix 3f2a9.
                String randomReplicatedIdpDisplayName = I18NUtil.getMsg("jsp.admin.orgn.repicate_title") + " " + UUID.randomUUID().toString().replace("-", "").substring(0, 5);
                identityProvider.setDisplayName(randomReplicatedIdpDisplayName);
            }
            // The upsert result is kept because it carries the ssoId of the target entry, which
            // the copied properties must point to.
            identityProvider = samlDataUpdateUtil.upsetIdentityProvider(identityProvider);
            // Properties are read from the source ssoId and then attached to the target provider,
            // so they are stored under the target.
            IdentityProviderProperty identityProviderProperty = samlDataFetchUtil.getIdentityProviderPropertyBySSOId(fromSsoId);
            identityProviderProperty.setIdentityProvider(identityProvider);
            samlDataUpdateUtil.upsetIdentityProviderProperty(identityProviderProperty);
        }

        // The success reply is sent whether or not the source provider was found.
        sendSuccessResponse(null, I18N.getMsg("java.admin.saml_sso.replicate_idp_success_message"), response);
    }

    //Util methods
    private static <T> T parseParameter(String target, Function<String, T> parseFunction) {
        return parseParameter(target, parseFunction, null);
    }

    /**
     * A null input returns null directly without the default; any exception from parseFunction,
     * such as NumberFormatException for "12a" with Long::parseLong, is swallowed and defaultValue
     * returned.
     */
    private static <T> T parseParameter(String target, Function<String, T> parseFunction, T defaultValue) {
        try {
            if (target == null) {
                return null;
            }
            return parseFunction.apply(target);
        } catch (Exception exception) {
            return defaultValue;
        }
    }

    public static <T> void sendSuccessResponse(T payload, String message, HttpServletResponse response) {
        // Success replies use the envelope status=true, message, data; a null payload or empty
        // message is serialized by the shared Gson converter's own rules.
        SamlAPIResponse samlAPIResponse = SamlAPIResponse.builder().status(true).message(message).data(payload).build();
        String responseString = SamlGsonJsonConverter.getGson().toJson(samlAPIResponse);
        // Content type and encoding are set before writeOutputResponse calls getWriter, because
        // the servlet API ignores the encoding once the writer has been obtained.
        response.setContentType("application/json");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        writeOutputResponse(responseString, response);
    }

    public static void sendErrorResponse(int statusCode,String message, HttpServletResponse response) {
        SamlAPIResponse samlAPIResponse = SamlAPIResponse.builder().status(false).message(message).build();
        String responseString = SamlGsonJsonConverter.getGson().toJson(samlAPIResponse);
        response.setContentType("application/json");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // Error replies carry no data field and set the HTTP status explicitly; success replies
        // keep the container default status.
        response.setStatus(statusCode);
        writeOutputResponse(responseString, response);
    }

    private static void writeOutputResponse(String responseText, HttpServletResponse response) {
        try {
            // println appends a line separator after the JSON text; a write failure is logged at
            // WARNING and not passed on, so the handler still returns normally.
            response.getWriter().println(responseText);
        } catch (IOException ioException) {
            LOGGER.log(Level.WARNING, "[saml] failed to write response text", ioException);
        }
    }

    /**
     * Copies the stream to the response as a download attachment with the given file name, always
     * closing both streams afterwards.
     */
    private static void sendFileResponse(InputStream fileStream, String fileName, HttpServletResponse response) {
        // Prepare streams.
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        // Init servlet response.
        response.reset();
        response.setBufferSize(DEFAULT_BUFFER_SIZE);
        response.setContentType("application/octet-stream");
        response.setHeader("Pragma", "public");
        response.setHeader("Cache-Control", "max-age=0");
        // The file name is put into the header without escaping, so callers must pass a name with
        // no quote characters.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        try {
            // Open streams.
            input = new BufferedInputStream(fileStream, DEFAULT_BUFFER_SIZE);
            output = new BufferedOutputStream(response.getOutputStream(), DEFAULT_BUFFER_SIZE);

            // Write file contents to response.
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            // Copies in chunks of up to 10240 bytes until read returns -1 at end of stream.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } catch (Exception exception) {
            // Copy failures are only logged; by this point headers may already be sent, so no
            // error reply is attempted.
            LOGGER.log(Level.SEVERE, "[saml] unable to send file response", exception);
        } finally {
            // Gently close streams.
            closeStream(output);
            closeStream(input);
        }
    }

    /**
     * Null-tolerant close that logs and absorbs IOException, so closing several streams in a loop
     * cannot stop part way.
     */
    private static void closeStream(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException ioException) {
                LOGGER.log(Level.SEVERE, "can't able to close stream during saml-webapi request", ioException);
            }
        }
    }

    public static Map<String, InputStream> extractFileStreamsFromRequest(HttpServletRequest request) {
        // Uploaded files are read from this request attribute, which is expected to hold a List of
        // UploadedFileItem objects.
        Object fileItems = request.getAttribute("MULTIPART_FORM_REQUEST");

        // Anything other than a List, including null, gives an empty mutable map, so callers' get
        // calls return null instead of failing.
        if (!(fileItems instanceof List)) {
            return new HashMap<>();
        }
        // Items that are not UploadedFileItem, lack a field name or file, or cannot be opened are
        // dropped; Collectors.toMap throws IllegalStateException if two items share a field name.
        return ((List<?>) fileItems).stream()
                .map(SamlWebApiHandler::extractStream)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
    }

    /**
     * Opens a FileInputStream on the uploaded file and pairs it with its form field name; the
     * caller owns and must close the stream.
     */
    private static Optional<AbstractMap.SimpleEntry<String, InputStream>> extractStream(Object uploadedFileItem) {
        if (uploadedFileItem instanceof UploadedFileItem) {
            String field = ((UploadedFileItem) uploadedFileItem).getFieldName();
            File fileStream = ((UploadedFileItem) uploadedFileItem).getUploadedFile();
            if (field != null && fileStream != null) {
                try {
                    return Optional.of(new AbstractMap.SimpleEntry<>(field, new FileInputStream(fileStream)));
                } catch (IOException ioException) {
                    LOGGER.log(Level.WARNING, "FileNotFoundException occurred while trying to access the request field - " + field, ioException);
                }
            }
        }
        return Optional.empty();
    }
}
