/*
 * Creates, updates and deletes the stored SAML records behind single sign-on: the server access
 * URL with its service-provider details, the identity-provider rows, and a JSON configuration per
 * identity provider. Each upsert fetches any existing row, fills a new or loaded row, and persists
 * it, re-reading rows after a save so that generated ids such as SERVER_ID and SSOID are taken
 * from the stored data. Identity-provider lookups share one criteria builder that matches SAML
 * rows on a server by either issuer or ssoId. The results carry updated and status-changed flags
 * that callers use to tell additions from modifications. A single instance is shared and created
 * from the builder passed on the first getInstance call.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.exceptions.IDPMappingExistException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamlDataUpdateUtil implements ISamlDataUpdateUtil {
    private static final Logger LOGGER = Logger.getLogger(SamlDataUpdateUtil.class.getName());

    /**
     * Turns stored rows into ServiceProvider, SamlServer and IdentityProvider objects and
     * normalizes access URLs; it is fixed at creation of the single instance.
     */
    private final ISamlDataBuilder samlDataBuilder;

    private SamlDataUpdateUtil(ISamlDataBuilder samlDataBuilder) {
        this.samlDataBuilder = samlDataBuilder;
    }

    private static SamlDataUpdateUtil instance = null;

    /**
     * Only the first call's builder is used; any builder passed on later calls is ignored and the
     * existing instance is returned.
     */
    public static SamlDataUpdateUtil getInstance(ISamlDataBuilder samlDataBuilder) {
        if(instance == null) {
            instance = new SamlDataUpdateUtil(samlDataBuilder);
        }
        return instance;
    }


    @Override
    public ServiceProvider upsetServiceProvider(ServiceProvider serviceProvider) throws Exception {
        // Fetches the server row together with its joined SP details row, so one query tells
        // whether either of them already exists for the requested server id.
        SelectQuery getSamlServerAndSpDetailsQuery = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
        getSamlServerAndSpDetailsQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"));
        getSamlServerAndSpDetailsQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"));
        getSamlServerAndSpDetailsQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "DUMMYID"));
        getSamlServerAndSpDetailsQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "SERVER_ID"));
        getSamlServerAndSpDetailsQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "ISSUER"));
        getSamlServerAndSpDetailsQuery.addJoin(new Join("Ptrx_SamlServerInfo", "Ptrx_SPDetails",
                new String[]{"SERVER_ID"}, new String[]{"SERVER_ID"}, 1));
        getSamlServerAndSpDetailsQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"),
                serviceProvider.getServer().getServerId(), 0));
        DataObject dataObject = PersistenceHandler.persistence.get(getSamlServerAndSpDetailsQuery);
        // extract origin part from url
        String originPart = samlDataBuilder.extractOriginPartFromUrl(serviceProvider.getServer().getAccessUrl());
        // The caller's object is changed in place, so after this call its server holds only the
        // origin part of the URL that was sent.
        serviceProvider.getServer().setAccessUrl(originPart);
        // saml server part
        boolean isUpdateSamlServerRow = dataObject.containsTable("Ptrx_SamlServerInfo");
        Row samlServerRow = isUpdateSamlServerRow ?
                dataObject.getFirstRow("Ptrx_SamlServerInfo") : new Row("Ptrx_SamlServerInfo");
        if(serviceProvider.getServer().getAccessUrl() != null) {
            samlServerRow.set("ACCESS_URL", serviceProvider.getServer().getAccessUrl());
        }
        // decide where to update the samlServer details
        if(isUpdateSamlServerRow) {
            dataObject.updateRow(samlServerRow);
        }else {
            dataObject.addRow(samlServerRow);
            dataObject = PersistenceHandler.update(dataObject);
        }
        // after you come here you will have server on dataObject for sure.
        samlServerRow = dataObject.getFirstRow("Ptrx_SamlServerInfo");

        // spProperties
        // decide where to update the spProperties
        boolean isUpdateSPDetails = dataObject.containsTable("Ptrx_SPDetails");
        Row spDetailRow = isUpdateSPDetails ? dataObject.getFirstRow("Ptrx_SPDetails") : new Row("Ptrx_SPDetails");
        // get samlServerId
        spDetailRow.set("SERVER_ID", samlServerRow.getLong("SERVER_ID"));
        spDetailRow.set("LOGIN_URL", samlServerRow.getString("ACCESS_URL") + "/" + SAMLUtil.getConsumerPath());
        // issuer set
        String currentSpIssuer = spDetailRow.getString("ISSUER");
        // Issuer precedence: the requested value, then the stored one if it is not blank, and only
        // when both are missing a random issuer.
        if(serviceProvider.getIssuer() != null) {
            spDetailRow.set("ISSUER", serviceProvider.getIssuer());
        }else if(currentSpIssuer == null || currentSpIssuer.trim().isEmpty()){
            // if not present in the request nor in sp (db), then set a random issuer
            spDetailRow.set("ISSUER", SAMLUtil.getRandomIssuer());
        }
        // decide where to update the spDetailsRow
        if(isUpdateSPDetails) {
            dataObject.updateRow(spDetailRow);
        } else {
            dataObject.addRow(spDetailRow);
        }
        // Saved on both branches; in the update branch this also writes the server row changed
        // above.
        dataObject = PersistenceHandler.update(dataObject);

        // after you come here you will have spDetails on dataObject for sure.
        spDetailRow = dataObject.getFirstRow("Ptrx_SPDetails");

        ServiceProvider updatedServiceProvider = samlDataBuilder.buildServiceProvider(samlServerRow, spDetailRow);
        // Reports an update when either row already existed, and an addition only when both were
        // created by this call.
        updatedServiceProvider.setUpdated(isUpdateSamlServerRow || isUpdateSPDetails);
        return updatedServiceProvider;
    }

    @Override
    public ServiceProvider deleteServiceProviderByServerId(Long serverId) throws Exception {
        // check if any idp mapping is there
        int idpCount = PersistenceHandler.getRowCount("Ptrx_SSOAuth", "SERVER_ID", serverId);
        if(idpCount > 0) {
            throw new IDPMappingExistException();
        }
        // get server details
        DataObject samlServerDetailsDO = PersistenceHandler.getObjects("Ptrx_SamlServerInfo", "SERVER_ID", serverId);
        final Row samlServerRow = samlServerDetailsDO.getFirstRow("Ptrx_SamlServerInfo");

        // The server object is built before deletion because it is the only data returned once the
        // rows are gone.
        SamlServer samlServer = samlDataBuilder.buildSamlServer(samlServerRow);
        // proceed deletion
        final Criteria matchServerIdInSPDetailsTable = new Criteria(Column.getColumn("Ptrx_SPDetails", "SERVER_ID"),
                serverId, 0);
        // SP details rows that reference the server are removed before the server row itself.
        PersistenceHandler.delete(matchServerIdInSPDetailsTable);

        final Criteria matchServerIdInSamlServerInfoTable = new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"),
                serverId, 0);
        PersistenceHandler.delete(matchServerIdInSamlServerInfoTable);

        // The returned provider holds only the server; issuer and other details are not filled in.
        return ServiceProvider.builder()
                .server(samlServer)
                .build();

    }

    @Override
    public boolean checkIfIdentityProviderExists(Long serverId, Long ssoId, String issuer) {
        // A null criteria means no server id was given, which is answered as not existing without
        // querying.
        Criteria matchCondition = buildIdpConfigurationCriteria(serverId, ssoId, issuer);
        if(matchCondition != null) {
            try {
                // Counts SAML rows on the server whose issuer or ssoId matches; any failure while
                // counting is logged and answered as false.
                return 0 < PersistenceHandler.getRowCount("Ptrx_SSOAuth", "SSOID", matchCondition);
            }catch (Exception exception) {
                LOGGER.log(Level.WARNING, "[saml] can find if Idp already exists", exception);
                return false;
            }
        }else {
            return false;
        }
    }

    @Override
    public IdentityProvider upsetIdentityProvider(final IdentityProvider identityProvider) throws Exception {

        // get condition for idp existence check
        Criteria matchCondition = buildIdpConfigurationCriteria(identityProvider.getServer().getServerId(),
                identityProvider.getSsoId(), identityProvider.getIssuer());
        // Fails fast when the server id is missing, since the lookup below could not be limited to
        // one server.
        Objects.requireNonNull(matchCondition, "can't able to build criteria for idpUpdateRequest with requested config param");

        // get existing row covering this mapping if it's present
        DataObject ssoAuthDataObject = PersistenceHandler.getObjects("Ptrx_SSOAuth", matchCondition);
        boolean isUpdataRow = ssoAuthDataObject.containsTable("Ptrx_SSOAuth");

        // build ssoAuthRow to perform add/update operation
        Row ssoAuthRow = isUpdataRow ? ssoAuthDataObject.getFirstRow("Ptrx_SSOAuth") : new Row("Ptrx_SSOAuth");
        ssoAuthRow.set("AUTH_TYPE", "SAML");
        ssoAuthRow.set("SERVER_ID", identityProvider.getServer().getServerId());
        ssoAuthRow.set("PROTOCOL", IdentityProviderProtocolBinding.POST.equals(identityProvider.getProtocol()) ?
                "POST" : "REDIRECT");

        if(identityProvider.getIssuer() != null && !identityProvider.getIssuer().trim().isEmpty()) {
            ssoAuthRow.set("ISSUER", identityProvider.getIssuer());
        }

        if(identityProvider.getDisplayName() != null && !identityProvider.getDisplayName().trim().isEmpty()) {
            ssoAuthRow.set("DISPLAY_NAME", identityProvider.getDisplayName());
        }

        if(identityProvider.getLoginUrl() != null && !identityProvider.getLoginUrl().trim().isEmpty()) {
            ssoAuthRow.set("LOGIN_URL", identityProvider.getLoginUrl());
        }

        if(identityProvider.getLogoutUrl() != null && !identityProvider.getLogoutUrl().trim().isEmpty()) {
            ssoAuthRow.set("LOGOUT_URL", identityProvider.getLogoutUrl());
        }

        ssoAuthRow.set("CERTNAME_RESOURCEID", identityProvider.getResourceId());
        ssoAuthRow.set("CERTFILE_ACCOUNTID", identityProvider.getAccountId());

        // On an update with no status given, the stored status is carried over, which also makes
        // the comparison below safe to unbox.
        if(identityProvider.getStatus() == null && isUpdataRow) {
            identityProvider.setStatus("ENABLED".equalsIgnoreCase(ssoAuthRow.getString("STATUS")));
        }

        // find out if idp status column is changed or not.
        boolean isStatusColumnChanged = true;
        if (isUpdataRow) {
            boolean isPreviousStatusEnabled = "ENABLED".equalsIgnoreCase(ssoAuthRow.getString("STATUS"));
            if (isPreviousStatusEnabled == identityProvider.getStatus()) {
                isStatusColumnChanged = false;
            }
        }


        // if there is other auth mode is enabled then force status of sso auth to disabled
        if(!isUpdataRow && SAMLUtil.checkIfOtherAuthModeEnabled().isPresent()) {
            identityProvider.setStatus(false);
        }

        // fall back to disabled status if status is null
        ssoAuthRow.set("STATUS",Boolean.TRUE.equals(identityProvider.getStatus()) ?
                "ENABLED" : "DISABLED");


        // encrypt and save the certificate
        if(identityProvider.getCertificate() != null) {
            // The certificate is stored encrypted, taken from its encoded bytes; without a new
            // certificate the stored value is kept.
            ssoAuthRow.set("CERTIFICATE", PMPAPI.getInstance().getPMPED().
                    encryptCert(new ByteArrayInputStream(identityProvider.getCertificate().getEncoded())));
        }

        if(isUpdataRow) {
            ssoAuthDataObject.updateRow(ssoAuthRow);
        }else {
            ssoAuthDataObject.addRow(ssoAuthRow);
        }

        // Any missing required column forces the row to disabled after the other checks. For an
        // existing row with enabled requested, the change flag flips: stored enabled becomes
        // disabled (false to true), while stored disabled stays disabled (true to false).
        if(!isItSafeToChangeIdpEnableStatus(ssoAuthRow)) {
            ssoAuthRow.set("STATUS", "DISABLED");
            if(isUpdataRow && Boolean.TRUE.equals(identityProvider.getStatus())) {
                isStatusColumnChanged = !isStatusColumnChanged;
            }
            identityProvider.setStatus(false);
        }
        ssoAuthDataObject = PersistenceHandler.persistence.update(ssoAuthDataObject);

        // after you come here you will have sso row present in ssoAuthDataObject
        ssoAuthRow = ssoAuthDataObject.getFirstRow("Ptrx_SSOAuth");
        IdentityProvider identityProviderResult = new IdentityProvider();
        // Only issuer, ssoId, server, status and the two flags are set; other provider fields are
        // left unset in the result.
        identityProviderResult.setIssuer(ssoAuthRow.getString("ISSUER"));
        identityProviderResult.setSsoId(ssoAuthRow.getLong("SSOID"));
        identityProviderResult.setServer(identityProvider.getServer());
        //what the consumer sent, unless the row was forced to disabled above.
        identityProviderResult.setStatus(identityProvider.getStatus());

        identityProviderResult.setUpdated(isUpdataRow);
        identityProviderResult.setStatusUpdated(isStatusColumnChanged);
        return identityProviderResult;
    }

    private boolean isItSafeToChangeIdpEnableStatus(Row ssoAuthRow) {
        // True only when issuer, login URL, logout URL, protocol and certificate all have values
        // on the row.
        return !(ssoAuthRow.get("ISSUER") == null || ssoAuthRow.get("LOGIN_URL") == null
                || ssoAuthRow.get("LOGOUT_URL") == null || ssoAuthRow.get("PROTOCOL") == null
                || ssoAuthRow.get("CERTIFICATE") == null);
    }

    /**
     * For example, server 5, ssoId 7 and issuer "x" give AUTH_TYPE SAML and SERVER_ID 5 and
     * (ISSUER "x" or SSOID 7), so an issuer match can find the row even without an ssoId.
     */
    private static Criteria buildIdpConfigurationCriteria(Long serverId, Long ssoId, String issuer) {
        if(serverId == null) {
            return null;
        }
        Criteria matchOnlySamlSSO = new Criteria(Column.getColumn("Ptrx_SSOAuth", "AUTH_TYPE"),
                "SAML", 0);
        Criteria matchServerId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"),
                serverId, 0);
        Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"),
                issuer, 0);
        Criteria matchSsoId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SSOID"),
                ssoId, 0);
        return matchOnlySamlSSO.and(matchServerId).and(matchIssuer.or(matchSsoId));
    }

    @Override
    public IdentityProvider deleteIdentityProvider(IdentityProvider identityProvider) throws Exception {
        // get idpDo
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SSOAuth", "SSOID", identityProvider.getSsoId());
        if(dataObject.containsTable("Ptrx_SSOAuth")) {
            Row row = dataObject.getFirstRow("Ptrx_SSOAuth");
            // The caller gets the provider rebuilt from the stored row, so the value returned
            // describes what was actually deleted.
            identityProvider = samlDataBuilder.buildIdentityProvider(row);
            // delete
            final Criteria deleteCriteria = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SSOID"),
                    identityProvider.getSsoId(), 0);
            PersistenceHandler.persistence.delete(deleteCriteria);
            return identityProvider;
        }else {
            // When no row matches, nothing is deleted and the argument is returned unchanged.
            return identityProvider;
        }
    }

    @Override
    public IdentityProviderProperty upsetIdentityProviderProperty(IdentityProviderProperty identityProviderProperty) throws Exception {
        Objects.requireNonNull(identityProviderProperty.getIdentityProvider(),
                "identityProvider should not be null");
        Objects.requireNonNull(identityProviderProperty.getIdentityProvider().getSsoId(),
                "ssoId should not be null");

        // The whole property set is serialized and replaces any stored configuration, so it is not
        // merged field by field.
        final String propertyJson = identityProviderProperty.toJson();
        // search if there is a configuration for given ssoId
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SamlConfiguration", "SSOID",
                identityProviderProperty.getIdentityProvider().getSsoId());
        Row row;
        // Keeps a single configuration row per SSOID, updating it when present and adding it
        // otherwise.
        if(dataObject.containsTable("Ptrx_SamlConfiguration")) {
            row = dataObject.getFirstRow("Ptrx_SamlConfiguration");
            row.set("CONFIGURATION_DATA", propertyJson);
            dataObject.updateRow(row);
        }else {
            row = new Row("Ptrx_SamlConfiguration");
            row.set("SSOID", identityProviderProperty.getIdentityProvider().getSsoId());
            row.set("CONFIGURATION_DATA", propertyJson);
            dataObject.addRow(row);
        }
        PersistenceHandler.persistence.update(dataObject);
        // The argument is returned rather than the saved row.
        return identityProviderProperty;
    }
}
