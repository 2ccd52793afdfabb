/*
 * Wraps another ISamlDataUpdateUtil and writes a user audit entry after each SAML service-provider
 * and identity-provider change it delegates. The acting user's name and remote address are read
 * once from the servlet request at construction and reused by every audit call, so one decorator
 * instance reflects one request. Each mutating method calls the wrapped implementation first and
 * builds the audit reason from the object it returns, so nothing is audited when the delegate
 * throws. The existence check is passed through without any audit.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SamlDataUpdateAuditDecorator implements ISamlDataUpdateUtil {
    private static final Logger LOGGER = Logger.getLogger(SamlDataUpdateAuditDecorator.class.getName());

    private final ISamlDataUpdateUtil samlDataUpdateUtil;
    /**
     * Stays null when the constructor's lookup fails; the audit calls still run and pass whatever
     * value is held here.
     */
    private String currentRequestUsername = null;
    private String currentRequestUserIpAddress = null;
    /**
     * The message is resolved on every get(), once per audit call, rather than being cached when
     * the decorator is built.
     */
    private final Supplier<String> NOT_APPLICABLE_STRING = () -> I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");

    /**
     * Lookup failures are only logged, so building the decorator never fails; because the username
     * is resolved first, an exception there also skips the address lookup and leaves both fields
     * null.
     */
    SamlDataUpdateAuditDecorator(ISamlDataUpdateUtil samlDataUpdateUtil, HttpServletRequest request) {
        this.samlDataUpdateUtil = samlDataUpdateUtil;
        try {
            initCurrentRequestUsername(request);
            initCurrentRequestUserIpAddress(request);
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "can't able to find the username of current request", exception);
        }
    }

    /**
     * Prefers the container-authenticated principal; without one, the user id stored in the
     * session is turned into its audit name.
     */
    private void initCurrentRequestUsername(HttpServletRequest request) throws Exception {
        if (request.getUserPrincipal() != null) {
            currentRequestUsername = request.getUserPrincipal().getName();
        } else {
            final Long userId = PMPUtils.getUserIdFromSession(request);
            currentRequestUsername = PMPUtils.getUserAuditName(userId);
        }
    }

    private void initCurrentRequestUserIpAddress(HttpServletRequest request) throws Exception {
        currentRequestUserIpAddress = ClientUtil.getRemoteHost(request);
    }

    @Override
    public ServiceProvider deleteServiceProviderByServerId(Long serverId) throws Exception {
        // The delegate returns the removed provider, and only its server access URL is used to
        // fill the audit message.
        ServiceProvider deletedServiceProvider = samlDataUpdateUtil.deleteServiceProviderByServerId(serverId);
        String reason = I18NUtil.getMsg("java.admin.saml_sso.saml_sp_deleted_reason", new String[]{ deletedServiceProvider.getServer().getAccessUrl() });
        PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress,
                AuditConstants.samlServiceProviderDeleted, reason);
        return deletedServiceProvider;
    }

    @Override
    public ServiceProvider upsetServiceProvider(ServiceProvider serviceProvider) throws Exception {
        ServiceProvider updateResult =  samlDataUpdateUtil.upsetServiceProvider(serviceProvider);
        // The delegate's updated flag decides both the audit operation and the message key, e.g.
        // updated=true gives the modified operation with the sp_updated reason, and false gives
        // added with sp_added.
        String operationType = (updateResult.getUpdated()) ?  AuditConstants.samlServiceProviderModified : AuditConstants.samlServiceProviderAdded;
        String reason = I18NUtil.getMsg(
                (updateResult.getUpdated()) ? "java.admin.saml_sso.saml_sp_updated_reason" : "java.admin.saml_sso.saml_sp_added_reason",
                new String[]{ updateResult.getServer().getAccessUrl() });
        PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress, operationType, reason);
        return updateResult;
    }

    @Override
    public boolean checkIfIdentityProviderExists(Long serverId, Long ssoId, String issuer) {
        // A read-only query, so it is forwarded without an audit entry.
        return samlDataUpdateUtil.checkIfIdentityProviderExists(serverId, ssoId, issuer);
    }

    @Override
    public IdentityProvider upsetIdentityProvider(IdentityProvider identityProvider) throws Exception {
        IdentityProvider updatedIdentityProvider = samlDataUpdateUtil.upsetIdentityProvider(identityProvider);
        String operationType = (updatedIdentityProvider.getUpdated()) ?  AuditConstants.samlIdentityProviderModified : AuditConstants.samlIdentityProviderAdded;
        String reason = I18NUtil.getMsg(
                (updatedIdentityProvider.getUpdated()) ? "java.admin.saml_sso.saml_idp_updated_reason" : "java.admin.saml_sso.saml_idp_added_reason",
                new String[]{ updatedIdentityProvider.getIssuer() });
        // The added-or-modified entry is always written first; the enable or disable entry below
        // is an extra, second record.
        PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress, operationType, reason);

        // audit, if there is a enable-or disable operation on sso authentication
        if(updatedIdentityProvider.getStatusUpdated()) {
            // The server row is looked up again only to name its access URL in the status-change
            // message.
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SamlServerInfo", "SERVER_ID", updatedIdentityProvider.getServer().getServerId());
            // Used when no server row matches the id, so the message then reads with this fallback
            // instead of a real URL.
            String accessUrl = "localhost";
            if(dataObject.containsTable("Ptrx_SamlServerInfo")) {
                Row row = dataObject.getFirstRow("Ptrx_SamlServerInfo");
                accessUrl = row.getString("ACCESS_URL");
            }
            // The status in the delegate's result can already be forced to disabled by the
            // delegate, so it is the stored state that picks the enabled or disabled entry.
            if(updatedIdentityProvider.getStatus()) {
                PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress,
                        AuditConstants.enabledSamlSSOAuthentication,
                        I18NUtil.getMsg("java.admin.saml_sso.saml_idp_enabled_reason", new String[]{updatedIdentityProvider.getIssuer(), accessUrl}));
            }else {
                PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress,
                        AuditConstants.disabledSamlSSOAuthentication,
                        I18NUtil.getMsg("java.admin.saml_sso.saml_idp_disabled_reason", new String[]{updatedIdentityProvider.getIssuer(), accessUrl}));
            }
        }
        return updatedIdentityProvider;
    }

    @Override
    public IdentityProvider deleteIdentityProvider(IdentityProvider identityProvider) throws Exception {
        IdentityProvider deletedIdentityProvider = samlDataUpdateUtil.deleteIdentityProvider(identityProvider);
        PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress, AuditConstants.samlIdentityProviderDeleted,
                I18NUtil.getMsg("java.admin.saml_sso.saml_idp_deleted_reason", new String[]{
                        deletedIdentityProvider.getIssuer()
                }));
        return deletedIdentityProvider;
    }

    @Override
    public IdentityProviderProperty upsetIdentityProviderProperty(IdentityProviderProperty identityProviderProperty) throws Exception {
        IdentityProviderProperty updatedIdentityProviderProperty = samlDataUpdateUtil.upsetIdentityProviderProperty(identityProviderProperty);
        // The issuer is read from the stored SSO row using the ssoId of the argument, not of the
        // returned property, because only the issuer goes into the message.
        final String idpIssuer = PersistenceHandler.getObjects("Ptrx_SSOAuth", "SSOID", identityProviderProperty.getIdentityProvider().getSsoId())
                .getFirstRow("Ptrx_SSOAuth").getString("ISSUER");
        PersistenceHandler.userAudit(NOT_APPLICABLE_STRING.get(), currentRequestUsername, currentRequestUserIpAddress,
                AuditConstants.samlIdentityProviderConfigurationModified,
                I18NUtil.getMsg("java.admin.saml_sso.saml_idp_property_edited_reason", new String[]{idpIssuer}));
        return updatedIdentityProviderProperty;
    }
}
