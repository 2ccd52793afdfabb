/*
 * Validates service provider and identity provider writes, then hands them to a wrapped
 * ISamlDataUpdateUtil, which does the persisting. Every method delegates to that same wrapped
 * instance. The two upsert methods first run field checks and a uniqueness query against the
 * persisted tables. The first failed check throws SamlDataValidationException carrying the
 * offending field name, so nothing reaches the wrapped instance. Deletes, the existence check and
 * property upserts pass through unchanged. The private reject helpers build their error message
 * through a Supplier, only at the moment they throw.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.SamlAPIConstants;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.exceptions.SamlDataValidationException;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamlDataUpdateValidationDecorator implements ISamlDataUpdateUtil {

    private static final Logger LOGGER = Logger.getLogger(SamlDataUpdateValidationDecorator.class.getName());
    /**
     * The next layer in the chain; SamlFactory passes in either the audit decorator or the plain
     * update util.
     */
    private final ISamlDataUpdateUtil samlDataUpdateUtil;

    /**
     * Package-private, so callers outside this package obtain an instance through SamlFactory.
     */
    SamlDataUpdateValidationDecorator(final ISamlDataUpdateUtil samlDataUpdateUtil) {
        this.samlDataUpdateUtil = samlDataUpdateUtil;
    }

    /**
     * No validation applies to deletion; the call goes straight to the wrapped instance.
     */
    @Override
    public ServiceProvider deleteServiceProviderByServerId(final Long serverId) throws Exception {
        return this.samlDataUpdateUtil.deleteServiceProviderByServerId(serverId);
    }

    @Override
    public ServiceProvider upsetServiceProvider(final ServiceProvider serviceProvider) throws Exception {

        // A missing server object fails here with NullPointerException rather than with a
        // SamlDataValidationException.
        Objects.requireNonNull(serviceProvider.getServer());
        // A null server id marks a create request; any id means an update of that server.
        final boolean isCreateSPRequest = serviceProvider.getServer().getServerId() == null;

        // Access URL parameter is mandatory while creating new SP and it is optional while updating
        final boolean isAccessUrlParamPresent = serviceProvider.getServer().getAccessUrl() != null;
        if (isCreateSPRequest && !isAccessUrlParamPresent) {
            LOGGER.log(Level.WARNING, "requested to create new SP, but access url is not provided");
            throw new SamlDataValidationException("accessUrl", I18NUtil.getMsg("java.admin.saml_sso.invalid_sp_access_url"));
        }

        // On update, a null access URL skips both the format check and the uniqueness check.
        if (isAccessUrlParamPresent) {
            // Format is checked before the database query, so a malformed URL never costs a
            // lookup.
            rejectIfInvalidUrl(serviceProvider.getServer().getAccessUrl(),
                    "accessUrl",
                    () -> I18NUtil.getMsg("java.admin.saml_sso.invalid_sp_access_url"));

            Criteria matchAccessUrl = new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"), serviceProvider.getServer().getAccessUrl(), 0);
            // For an update, the access-URL criteria is combined with a criteria on the SP's own
            // server id; a create has no id to add.
            if (!isCreateSPRequest) {
                final Criteria notMatchServerId = new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"), serviceProvider.getServer().getServerId(), 1);
                matchAccessUrl = matchAccessUrl.and(notMatchServerId);
            }
            // The request is rejected as soon as at least one row matches the criteria.
            final boolean isAccessUrlAlreadyInUse = PersistenceHandler.getRowCount("Ptrx_SamlServerInfo", "SERVER_ID", matchAccessUrl) > 0;
            if (isAccessUrlAlreadyInUse) {
                LOGGER.log(Level.WARNING, "access url is already in use, new SP creation failed");
                throw new SamlDataValidationException("accessUrl", I18NUtil.getMsg("java.admin.saml_sso.sp_url_is_already_in_use", new String[]{serviceProvider.getServer().getAccessUrl()}));
            }
        }

        // Reached only when every check above has passed.
        return this.samlDataUpdateUtil.upsetServiceProvider(serviceProvider);
    }

    @Override
    public boolean checkIfIdentityProviderExists(final Long serverId, final Long ssoId, final String issuer) {
        return this.samlDataUpdateUtil.checkIfIdentityProviderExists(serverId, ssoId, issuer);
    }

    @Override
    public IdentityProvider upsetIdentityProvider(final IdentityProvider identityProvider) throws Exception {

        // a request without SSOID creates a new IDP, otherwise it updates an existing one
        final boolean isCreateIDPRequest = identityProvider.getSsoId() == null;

        // Checked on create and on update, before the URL checks; a null server object throws
        // NullPointerException here instead.
        rejectIfNull(identityProvider.getServer().getServerId(),
                "serverId",
                SamlAPIConstants.DEFAULT_ERROR_MESSAGE);

        // Login and logout URLs are format-checked whenever they are given. On create, a malformed
        // URL is therefore reported here, while a missing one is reported by the required-field
        // checks below.
        if (identityProvider.getLoginUrl() != null) {
            rejectIfInvalidUrl(identityProvider.getLoginUrl(),
                    "loginUrl",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);
        }

        if (identityProvider.getLogoutUrl() != null) {
            rejectIfInvalidUrl(identityProvider.getLogoutUrl(),
                    "logoutUrl",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);
        }

        // On create, display name, issuer, login URL and logout URL must be non-null and
        // non-empty, and protocol and certificate must be non-null. On update, any of these may be
        // null.
        if (isCreateIDPRequest) {
            rejectIfNullOrBlank(identityProvider.getDisplayName(),
                    "displayName",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);


            rejectIfNullOrBlank(identityProvider.getIssuer(),
                    "issuer",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);

            rejectIfNull(identityProvider.getProtocol(),
                    "protocol",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);

            rejectIfNullOrBlank(identityProvider.getLoginUrl(),
                    "loginUrl",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);

            rejectIfNullOrBlank(identityProvider.getLogoutUrl(),
                    "logoutUrl",
                    SamlAPIConstants.DEFAULT_ERROR_MESSAGE);

            // The certificate error uses its own localized message instead of the default one.
            rejectIfNull(identityProvider.getCertificate(),
                    "idpCertificate",
                    () -> I18NUtil.getMsg("java.admin.saml_sso.idp_certificate_error_message"));
        }

        // Filter the SSO profile and check for duplicate display name, issuer
        final Criteria matchOnlySamlSSO = new Criteria(Column.getColumn("Ptrx_SSOAuth", "AUTH_TYPE"), "SAML", 0);
        // On create the SSO id is null; notMatchSsoId is still built here, but only the update
        // branch below uses it.
        final Criteria matchServerId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), identityProvider.getServer().getServerId(), 0);
        final Criteria notMatchSsoId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SSOID"), identityProvider.getSsoId(), 1);
        final Criteria matchDisplayName = new Criteria(Column.getColumn("Ptrx_SSOAuth", "DISPLAY_NAME"), identityProvider.getDisplayName(), 0);
        final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"), identityProvider.getIssuer(), 0);

        // Both branches limit the lookup to SAML entries of the given server; an update also adds
        // the criteria on its own SSO id.
        Criteria baseCriteria = isCreateIDPRequest
                ? matchOnlySamlSSO.and(matchServerId)
                : matchOnlySamlSSO.and(matchServerId).and(notMatchSsoId);

        final ArrayList<Criteria> optionalCriteriaList = new ArrayList<>();

        // Only values that are supplied take part, so an update that leaves the display name null
        // does not look for rows with a null name.
        if (identityProvider.getDisplayName() != null) {
            optionalCriteriaList.add(matchDisplayName);
        }

        if (identityProvider.getIssuer() != null) {
            optionalCriteriaList.add(matchIssuer);
        }

        // Joins the present criteria with or: both present gives name-or-issuer, one present gives
        // just that one, none gives null.
        final Criteria uniqueParamCriteria = optionalCriteriaList.stream()
                .reduce(Criteria::or)
                .orElse(null);

        // With nothing to compare, no query runs, and a new data object from getNewDO is checked
        // instead.
        final DataObject dataObject = (uniqueParamCriteria == null)
                ? PersistenceHandler.getNewDO()
                : PersistenceHandler.getObjects("Ptrx_SSOAuth", baseCriteria.and(uniqueParamCriteria));

        if (dataObject.containsTable("Ptrx_SSOAuth")) {
            // SSO Row matched for duplicate check already exist in the business table
            final Row ssoAuthRow = dataObject.getFirstRow("Ptrx_SSOAuth");
            String displayName = ssoAuthRow.getString("DISPLAY_NAME");
            String idpIssuer = ssoAuthRow.getString("ISSUER");

            // The display name is compared first. For a request with name "Finance IdP" and issuer
            // "urn:x", a first row holding "Finance IdP"/"urn:y" gives a displayName error. A
            // first row holding "HR IdP"/"urn:x" gives an issuer error.
            if (Objects.equals(displayName, identityProvider.getDisplayName())) {
                throw new SamlDataValidationException("displayName", I18NUtil.getMsg("java.admin.saml_sso.idp_name_already_in_use", new String[]{displayName}));
            } else if (Objects.equals(idpIssuer, identityProvider.getIssuer())) {
                throw new SamlDataValidationException("issuer", I18NUtil.getMsg("java.admin.saml_sso.idp_issuer_already_exists", new String[]{idpIssuer}));
            }
        }

        return this.samlDataUpdateUtil.upsetIdentityProvider(identityProvider);
    }

    @Override
    public IdentityProvider deleteIdentityProvider(final IdentityProvider identityProvider) throws Exception {
        return this.samlDataUpdateUtil.deleteIdentityProvider(identityProvider);
    }

    @Override
    public IdentityProviderProperty upsetIdentityProviderProperty(final IdentityProviderProperty identityProviderProperty) throws Exception {
        return this.samlDataUpdateUtil.upsetIdentityProviderProperty(identityProviderProperty);
    }

    /**
     * Blank here means the empty string only: a value made of spaces passes, and a non-String
     * value is checked for null alone.
     */
    private static void rejectIfNullOrBlank(Object target, String field, Supplier<String> errorMessage) throws SamlDataValidationException {
        rejectIfNull(target, field, errorMessage);
        rejectIfBlank(target, field, errorMessage);
    }

    private static void rejectIfNull(Object target, String field, Supplier<String> errorMessage) throws SamlDataValidationException {
        if (target == null) {
            throw new SamlDataValidationException(field, errorMessage.get());
        }
    }

    private static void rejectIfBlank(Object target, String field, Supplier<String> errorMessage) throws SamlDataValidationException {
        if (target instanceof String && ((String) target).isEmpty()) {
            throw new SamlDataValidationException(field, errorMessage.get());
        }
    }

    private static void rejectIfInvalidUrl(final String url, final String field, final Supplier<String> errorMessage) throws SamlDataValidationException {
        try {
            new URL(url).toURI();
        } catch (Exception exception) {
            throw new SamlDataValidationException(field, errorMessage.get());
        }
    }
}
