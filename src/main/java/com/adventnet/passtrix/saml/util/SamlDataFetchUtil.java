/*
 * Reads SAML single sign-on data from the persistence layer and turns the rows into server,
 * service provider, identity provider and property objects, mostly through the injected builder.
 * One lazily created instance holds that builder, and its constructor fills a static list of
 * built-in identity provider templates. getSupportedIdentityProviders adds to that list any
 * templates read from JSON files, and it reads them again on every call. Lookups catch their
 * exceptions and return an empty Optional, an empty list or a default property instead of
 * throwing. A service provider lookup can also write: if the matched server has no SP details row
 * yet, one is created and saved. The holder methods chain the SP, IdP and property lookups into
 * one result.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlProviderHolder;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.SamlServerInfo;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.SupportedIdentityProviderInfo;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SamlDataFetchUtil implements ISamlDataFetchUtil {
    /**
     * Filled only by loadSupportedIdpList, which the constructor runs, so its contents depend on
     * how many instances get built; through getInstance that is one, giving five entries.
     */
    private static final List<SupportedIdentityProviderInfo> SUPPORTED_IDENTITY_PROVIDER_INFO_LIST = new ArrayList<>();
    /**
     * Used only to parse the additional identity provider JSON files into a JsonObject tree.
     */
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = Logger.getLogger(SamlDataFetchUtil.class.getName());
    /**
     * Row-to-object conversion is delegated to this builder; it is fixed for the life of the
     * singleton.
     */
    private final ISamlDataBuilder samlDataBuilder;

    private SamlDataFetchUtil(ISamlDataBuilder samlDataBuilder){
        this.samlDataBuilder = samlDataBuilder;
        loadSupportedIdpList();
    }

    private static SamlDataFetchUtil instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so only
     * the builder passed on the first call is kept and later arguments have no effect. The null
     * check is not synchronized.
     */
    public static SamlDataFetchUtil getInstance(ISamlDataBuilder samlDataBuilder){
        if(instance == null) {
            instance = new SamlDataFetchUtil(samlDataBuilder);
        }
        return instance;
    }

    @Override
    public List<SamlServer> getAllSamlServer() {
        try {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SamlServerInfo", null);
            return dataObject.getRowsAsStream("Ptrx_SamlServerInfo")
                    .map(row -> SamlServer.builder()
                            .serverId(row.getLong("SERVER_ID"))
                            .accessUrl(row.getString("ACCESS_URL"))
                            .build())
                    .collect(Collectors.toList());
        }catch(Exception exception){
            LOGGER.log(Level.SEVERE, "[saml] Failed to fetch recorded saml servers, so empty saml servers list is returned", exception);
            return new ArrayList<>();
        }
    }

    @Override
    public Optional<SamlServerInfo> getSamlServerStatus(final String accessUrl) {
        try {
            // This counts every SSOAuth row across all servers, not only those tied to the given
            // access URL.
            final Long totalIdpCount = (long) PersistenceHandler.getRowCount("Ptrx_SSOAuth", "SSOID");
            final DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SamlServerInfo", "ACCESS_URL", accessUrl);
            SamlServerInfo samlServerInfo = new SamlServerInfo();
            samlServerInfo.setTotalIdentityProviderCount(totalIdpCount);
            samlServerInfo.setServerName(ClientUtil.getServerName());
            samlServerInfo.setIsMaster(!ClientUtil.isSlaveServer());
            samlServerInfo.setAccessUrl(accessUrl);
            // The table is present in the result only when some row matched the access URL. When
            // several rows match, only the first row's id is used.
            if (dataObject.containsTable("Ptrx_SamlServerInfo")) {
                final Row row = dataObject.getFirstRow("Ptrx_SamlServerInfo");
                final Long serverId = row.getLong("SERVER_ID");
                samlServerInfo.setServerExists(true);
                samlServerInfo.setServerId(serverId);
            }else{
                samlServerInfo.setServerExists(false);
                samlServerInfo.setServerId(null);
            }
            return Optional.of(samlServerInfo);
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "[saml] failed to fetch target server info, accessUrl: " + accessUrl, exception);
            return Optional.empty();
        }
    }

    @Override
    public Optional<ServiceProvider> getServiceProviderByAccessUrl(String accessUrl) {
        // Both wrappers build a single-column criteria on the server info table and share the
        // query and auto-create logic in getServiceProvider.
        return getServiceProvider(new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"), accessUrl, 0));
    }

    @Override
    public Optional<ServiceProvider> getServiceProviderByServerId(Long serverId) {
        return getServiceProvider(new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"), serverId, 0));
    }

    /**
     * Joins server info to SP details on SERVER_ID. The branch below handles a server row that
     * comes back with no SP details row, so a server without details still yields a result.
     * Returns empty if no server matches or on any exception.
     */
    public Optional<ServiceProvider> getServiceProvider(Criteria criteria) {
        try {
            SelectQuery getServiceProviderQuery = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
            getServiceProviderQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"));
            getServiceProviderQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"));
            getServiceProviderQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "DUMMYID"));
            getServiceProviderQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "SERVER_ID"));
            getServiceProviderQuery.addSelectColumn(Column.getColumn("Ptrx_SPDetails", "ISSUER"));
            getServiceProviderQuery.addJoin(new Join("Ptrx_SamlServerInfo", "Ptrx_SPDetails",
                    new String[] { "SERVER_ID" },
                    new String[] { "SERVER_ID" }, 1));
            getServiceProviderQuery.setCriteria(criteria);
            final DataObject dataObject = PersistenceHandler.persistence.get(getServiceProviderQuery);
            if (!dataObject.containsTable("Ptrx_SamlServerInfo")) {
                LOGGER.log(Level.SEVERE, "failed to fetch sp details as saml server is not yet registered");
                return Optional.empty();
            }
            Row samlServerRow, spDetailsRow;
            if(dataObject.containsTable("Ptrx_SPDetails")){
                samlServerRow = dataObject.getFirstRow("Ptrx_SamlServerInfo");
                // Picks the SP details row that is linked to this server row through the join,
                // rather than just any first row.
                spDetailsRow = dataObject.getRow("Ptrx_SPDetails", samlServerRow);
            }else{
                // No sp details recorded yet for this server, so create and persist them.
                samlServerRow = dataObject.getFirstRow("Ptrx_SamlServerInfo");
                // The new row gets its login URL by joining the server's access URL, a "/" and the
                // consumer path. For example, an access URL ending in "/pmp" with consumer path
                // "saml" gives ".../pmp/saml". It also gets a freshly generated issuer.
                spDetailsRow = new Row("Ptrx_SPDetails");
                spDetailsRow.set("SERVER_ID", samlServerRow.getLong("SERVER_ID"));
                spDetailsRow.set("LOGIN_URL", samlServerRow.getString("ACCESS_URL") + "/" + SAMLUtil.getConsumerPath());
                spDetailsRow.set("ISSUER", SAMLUtil.getRandomIssuer());
                dataObject.addRow(spDetailsRow);
                // Uses the row returned from the update rather than the local row, so any values
                // filled in when the row is saved are present when the service provider is built.
                spDetailsRow = PersistenceHandler.update(dataObject).getFirstRow("Ptrx_SPDetails");
            }
            return Optional.of(samlDataBuilder.buildServiceProvider(samlServerRow, spDetailsRow));
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "[saml] failed to fetch sp details", exception);
            return Optional.empty();
        }
    }

    @Override
    public Optional<IdentityProvider> getIdentityProviderBySSOId(Long ssoId) {
        try {
            // A null id throws here, and the catch below turns that into an empty Optional; errors
            // on this path are not logged.
            Objects.requireNonNull(ssoId);
            // If several rows match, only the first one in stream order is turned into an
            // IdentityProvider.
            return PersistenceHandler.getObjects("Ptrx_SSOAuth", "SSOID", ssoId)
                    .getRowsAsStream("Ptrx_SSOAuth")
                    .findFirst()
                    .map(samlDataBuilder::buildIdentityProvider);
        }catch (Exception exception){
            return Optional.empty();
        }
    }

    @Override
    public Optional<IdentityProvider> getIdentityProviderByServerIdAndIssuer(Long serverId, String issuer) {
        try {
            // Both arguments must be non-null; a null one ends in an empty Optional through the
            // catch. The two criteria are ANDed, so the issuer must belong to that specific
            // server.
            Objects.requireNonNull(serverId);
            Objects.requireNonNull(issuer);
            final Criteria matchServerId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), serverId, 0);
            final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"), issuer, 0);
            return PersistenceHandler.getObjects("Ptrx_SSOAuth", matchServerId.and(matchIssuer))
                    .getRowsAsStream("Ptrx_SSOAuth")
                    .findFirst()
                    .map(samlDataBuilder::buildIdentityProvider);
        }catch (Exception exception){
            return Optional.empty();
        }
    }

    @Override
    public Optional<IdentityProvider> getIdentityProviderBySpAccessUrlAndIdpIssuer(String spAccessUrl, String idpIssuer) {
        try {
            Objects.requireNonNull(spAccessUrl);
            Objects.requireNonNull(idpIssuer);
            final SelectQuery getIdpQuery = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
            getIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "*"));
            getIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "*"));
            getIdpQuery.addJoin(new Join("Ptrx_SamlServerInfo", "Ptrx_SSOAuth", new String[]{"SERVER_ID"}, new String[]{"SERVER_ID"}, 2));
            final Criteria matchSpAccessUrl = new Criteria(Column.getColumn("Ptrx_SamlServerInfo","ACCESS_URL"), spAccessUrl, 0);
            final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth","ISSUER"), idpIssuer, 0);
            getIdpQuery.setCriteria(matchSpAccessUrl.and(matchIssuer));
            // Only SSOAuth rows are built into the result; the joined server columns serve just to
            // filter.
            return PersistenceHandler.persistence.get(getIdpQuery)
                    .getRowsAsStream("Ptrx_SSOAuth")
                    .findFirst()
                    .map(samlDataBuilder::buildIdentityProvider);
        }catch (Exception exception){
            return Optional.empty();
        }
    }

    /**
     * Database query to fetch the saml configuration details of the idp with the given issuer
     *
     * @param idpIssuer
     * @return
     */
    @Override
    public IdentityProviderProperty getIdentityProviderPropertyByIssuer(final String idpIssuer) {
        // No null check here: a null issuer goes straight into the criteria, and what that matches
        // is left to the query layer.
        final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"), idpIssuer, 0);
        return getIdentityProviderPropertyByCustomCriteria(matchIssuer);
    }

    @Override
    public IdentityProviderProperty getIdentityProviderPropertyBySSOId(Long ssoId) {
        final Criteria matchSsoId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SSOID"), ssoId, 0);
        return getIdentityProviderPropertyByCustomCriteria(matchSsoId);
    }

    @Override
    public IdentityProviderProperty getIdentityProviderPropertyByServerIdAndIssuer(Long serverId, String issuer) {
        final Criteria matchServerId = new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), serverId, 0);
        final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"), issuer, 0);
        return getIdentityProviderPropertyByCustomCriteria(matchServerId.and(matchIssuer));
    }

    @Override
    public IdentityProviderProperty getIdentityProviderPropertyBySpAccessUrlAndIdpIssuer(String spAccessUrl, String idpIssuer) {
        final Criteria matchAccessUrl = new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"), spAccessUrl, 0);
        final Criteria matchIssuer = new Criteria(Column.getColumn("Ptrx_SSOAuth", "ISSUER"), idpIssuer, 0);
        return getIdentityProviderPropertyByCustomCriteria(matchAccessUrl.and(matchIssuer));
    }

    /**
     * Joins configuration to SSOAuth on SSOID, then SSOAuth to server info on SERVER_ID. This is
     * what lets every public property lookup use columns from any of the three tables in its
     * criteria. The whole result set is handed to the builder, which decides how to read it.
     */
    private IdentityProviderProperty getIdentityProviderPropertyByCustomCriteria(final Criteria matchCondition){
        final SelectQuery getSamlPropertyQuery = new SelectQueryImpl(new Table("Ptrx_SamlConfiguration"));
        getSamlPropertyQuery.addSelectColumn(Column.getColumn("Ptrx_SamlConfiguration", "SSOID"));
        getSamlPropertyQuery.addSelectColumn(Column.getColumn("Ptrx_SamlConfiguration", "CONFIGURATION_DATA"));
        getSamlPropertyQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "SSOID"));
        getSamlPropertyQuery.addJoin(new Join("Ptrx_SamlConfiguration", "Ptrx_SSOAuth", new String[]{"SSOID"}, new String[]{"SSOID"}, 2));
        getSamlPropertyQuery.addJoin(new Join("Ptrx_SSOAuth", "Ptrx_SamlServerInfo", new String[]{"SERVER_ID"}, new String[]{"SERVER_ID"}, 2));
        getSamlPropertyQuery.setCriteria(matchCondition);
        try{
            // Only the query and the build sit inside the try. Any exception there yields a new
            // default IdentityProviderProperty, so this path never returns null, and callers
            // cannot tell a failure from a real default configuration.
            return samlDataBuilder.buildIdentityProviderProperty(PersistenceHandler.persistence.get(getSamlPropertyQuery));
        }catch (Exception exception){
            LOGGER.log(Level.WARNING, "can't able to fetch idp property", exception);
            return new IdentityProviderProperty();
        }
    }

    @Override
    public List<IdentityProvider> getAllIdentityProvider() {
        // The query starts from server info and joins SSOAuth, so each identity provider can carry
        // its owning server's id and access URL.
        final SelectQuery getAllIdpQuery = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo", "ACCESS_URL"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "SSOID"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "ISSUER"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "LOGIN_URL"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "LOGOUT_URL"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "PROTOCOL"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"));
        getAllIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth", "DISPLAY_NAME"));
        getAllIdpQuery.addJoin(new Join("Ptrx_SamlServerInfo", "Ptrx_SSOAuth", new String[]{"SERVER_ID"}, new String[]{"SERVER_ID"}, 2));

        // The list is created before the try, so if an exception occurs partway through the loop,
        // the providers already added are still returned.
        final ArrayList<IdentityProvider> identityProviderList = new ArrayList<>();
        try{
            final DataObject dataObject = PersistenceHandler.persistence.get(getAllIdpQuery);
            // If no identity providers match, the table is absent and the empty list is returned.
            if(dataObject.containsTable("Ptrx_SSOAuth")) {
                final Iterator<Row> rows = dataObject.getRows("Ptrx_SSOAuth");
                while (rows.hasNext()) {
                    final Row idpRow = rows.next();
                    // Looks up the server row linked to this identity provider through the join
                    // condition.
                    final Row samlServerRow = dataObject.getRow("Ptrx_SamlServerInfo", idpRow);
                    identityProviderList.add(IdentityProvider.builder()
                            .ssoId(idpRow.getLong("SSOID"))
                            .displayName(idpRow.getString("DISPLAY_NAME"))
                            .issuer(idpRow.getString("ISSUER"))
                            .loginUrl(idpRow.getString("LOGIN_URL"))
                            .logoutUrl(idpRow.getString("LOGOUT_URL"))
                            .protocol("POST".equals(idpRow.getString("PROTOCOL")) ?
                                    IdentityProviderProtocolBinding.POST : IdentityProviderProtocolBinding.REDIRECT)
                            .server(SamlServer.builder()
                                    .serverId(samlServerRow.getLong("SERVER_ID"))
                                    .accessUrl(samlServerRow.getString("ACCESS_URL"))
                                    .build())
                            .build());
                }
            }
        }catch (Exception exception){
            LOGGER.log(Level.SEVERE, "fetching of all idp-s failed", exception);
        }
        return identityProviderList;
    }

    /**
     * Builds the five built-in templates in a fixed order: Azure, Okta, ADFS, GSuite and Zoho
     * Directory. Only Azure gets its own property values; the other four share one default
     * property object, so a change made to it through one template shows in all four.
     */
    private void loadSupportedIdpList(){
        //default values kept in an idp info object.
        IdentityProviderProperty defaultProperty = new IdentityProviderProperty();
        // Azure AD Supported idp info holder.
        SupportedIdentityProviderInfo azureIdp = new SupportedIdentityProviderInfo();
        azureIdp.setIdentityProviderName("Azure");
        azureIdp.setIdentityProviderImagePath("/themes/passtrix/images/svg/saml-login-icon-entra-id.svg");
        azureIdp.setIdentityProviderDarkThemeImagePath("/themes/passtrix/images/svg/saml-login-icon-entra-id.svg");
        Map<String,String> azureAdPropertiesMap = new HashMap<>();
        // All values are strings because IdentityProviderProperty.fromMap takes a String-to-String
        // map; the additional files are read into the same shape.
        azureAdPropertiesMap.put("isOverrideAuthnRequestProtocolBinding", "true");
        azureAdPropertiesMap.put("authnRequestProtocolBinding", "POST");
        azureAdPropertiesMap.put("authnContextComparisonType", "exact");
        azureAdPropertiesMap.put("isForceAuth", "false");
        azureAdPropertiesMap.put("nameIdFormat", "unspecified");
        azureAdPropertiesMap.put("isReplaceSamlVersionInNameIdFormat", "true");
        azureAdPropertiesMap.put("samlVersion", "1.1");
        azureAdPropertiesMap.put("authnContextClass", "Password");
        azureIdp.setIdentityProviderDefaultProperty(IdentityProviderProperty.fromMap(azureAdPropertiesMap));
        //Okta supported idp info holder.
        SupportedIdentityProviderInfo oktaIdp = new SupportedIdentityProviderInfo();
        oktaIdp.setIdentityProviderName("Okta");
        oktaIdp.setIdentityProviderImagePath("/themes/passtrix/images/svg/okta-logo.svg");
        oktaIdp.setIdentityProviderDarkThemeImagePath("/themes/passtrix/images/svg/okta-logo.svg");
        oktaIdp.setIdentityProviderDefaultProperty(defaultProperty);
        //ADFS supported idp info holder.
        SupportedIdentityProviderInfo adfsIdp = new SupportedIdentityProviderInfo();
        adfsIdp.setIdentityProviderName("ADFS");
        adfsIdp.setIdentityProviderImagePath("/themes/passtrix/images/svg/adfs-logo.svg");
        adfsIdp.setIdentityProviderDarkThemeImagePath("/themes/passtrix/images/svg/adfs-logo.svg");
        adfsIdp.setIdentityProviderDefaultProperty(defaultProperty);
        //Gsuite supported idp info holder.
        SupportedIdentityProviderInfo gSuiteIdp = new SupportedIdentityProviderInfo();
        gSuiteIdp.setIdentityProviderName("GSuite");
        gSuiteIdp.setIdentityProviderImagePath("/themes/passtrix/images/svg/gsuite-logo.svg");
        gSuiteIdp.setIdentityProviderDarkThemeImagePath("/themes/passtrix/images/svg/gsuite-logo.svg");
        gSuiteIdp.setIdentityProviderDefaultProperty(defaultProperty);
        //Zoho directory supported idp info holder.
        SupportedIdentityProviderInfo zohoDirectoriesIdp = new SupportedIdentityProviderInfo();
        zohoDirectoriesIdp.setIdentityProviderName("Zoho Directory");
        zohoDirectoriesIdp.setIdentityProviderImagePath("/themes/passtrix/images/svg/directory.svg");
        zohoDirectoriesIdp.setIdentityProviderDarkThemeImagePath("/themes/passtrix/images/svg/directory-nm.svg");
        zohoDirectoriesIdp.setIdentityProviderDefaultProperty(defaultProperty);
        //Add all supported idp-s to the list.
        SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.add(azureIdp);
        SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.add(oktaIdp);
        SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.add(adfsIdp);
        SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.add(gSuiteIdp);
        SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.add(zohoDirectoriesIdp);
    }

    /**
     * Looks in server.home/conf/saml/additionalIDP for files whose names end in "-idp-info.json"
     * and turns each valid one into a template. A file that is unreadable, malformed or incomplete
     * is logged or skipped, and the remaining files are still read.
     */
    private List<SupportedIdentityProviderInfo> loadAdditionalIdpListFromFile() {
        final String additionalIDPsFolderPath = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "saml" + File.separator + "additionalIDP";
        File additionalIDPsFolder = new File(additionalIDPsFolderPath);
        final File[] idpInfoJsonFiles = additionalIDPsFolder.listFiles((dir, name) -> name.endsWith("-idp-info.json"));
        final List<SupportedIdentityProviderInfo> additionalIdpList = new ArrayList<>();

        // listFiles returns null when the folder is missing or cannot be read, and the code then
        // returns an empty list.
        if (idpInfoJsonFiles == null) {
            return additionalIdpList;
        }
        // The counter goes up before the comparison and counts skipped files too. So files at
        // positions 0 through 99 are tried, and the loop stops when it reaches the 101st file,
        // even if some of the earlier ones were invalid.
        final int maxFile = 100;
        int count = 0;

        for (File idpInfoJson : idpInfoJsonFiles) {
            if (count++ >= maxFile) {
                break;
            }
            try (FileReader reader = new FileReader(idpInfoJson)) {
                final SupportedIdentityProviderInfo additionalIdentityProviderInfo = new SupportedIdentityProviderInfo();
                final JsonObject idpInfo = GSON.fromJson(reader, JsonObject.class);
                // Files without a name or image path are skipped.
                if (!idpInfo.has("identityProviderName") || idpInfo.get("identityProviderName").getAsString().trim().isEmpty()) {
                    continue;
                }
                if (!idpInfo.has("identityProviderImagePath") || idpInfo.get("identityProviderImagePath").getAsString().trim().isEmpty()) {
                    continue;
                }
                if (!idpInfo.has("identityProviderImagePath")) {
                    continue;
                }
                additionalIdentityProviderInfo.setIdentityProviderName(idpInfo.get("identityProviderName").getAsString());
                additionalIdentityProviderInfo.setIdentityProviderImagePath(idpInfo.get("identityProviderImagePath").getAsString());
                // If no dark-theme image path is given, the light-theme image path is reused.
                if (idpInfo.has("identityProviderDarkThemeImagePath")) {
                    additionalIdentityProviderInfo.setIdentityProviderDarkThemeImagePath(idpInfo.get("identityProviderDarkThemeImagePath").getAsString());
                } else {
                    additionalIdentityProviderInfo.setIdentityProviderDarkThemeImagePath(additionalIdentityProviderInfo.getIdentityProviderImagePath());
                }
                // getAsJsonObject returns null when this key is absent, and the next line then
                // throws; the catch logs it and the file is skipped. Every value must be a JSON
                // primitive, because getAsString throws on an object or an array.
                final JsonObject identityProviderDefaultPropertyJson = idpInfo.getAsJsonObject("identityProviderDefaultProperty");
                final Map<String, String> identityProviderDefaultPropertyMap = identityProviderDefaultPropertyJson.entrySet()
                        .stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, jsonElement -> jsonElement.getValue().getAsString()));
                final IdentityProviderProperty identityProviderDefaultProperty = IdentityProviderProperty.fromMap(identityProviderDefaultPropertyMap);
                additionalIdentityProviderInfo.setIdentityProviderDefaultProperty(identityProviderDefaultProperty);
                additionalIdpList.add(additionalIdentityProviderInfo);
            } catch (Exception exception) {
                LOGGER.log(Level.WARNING, "Failed to read additional idp", exception);
            }
        }
        return additionalIdpList;
    }
    @Override
    public List<SupportedIdentityProviderInfo> getSupportedIdentityProviders() {
        return Stream.concat(SUPPORTED_IDENTITY_PROVIDER_INFO_LIST.stream(),
                loadAdditionalIdpListFromFile().stream())
                .collect(Collectors.toList());
    }

    /**
     * Resolves the service provider first, since its server id limits the identity provider lookup
     * to that server. A missing SP or IdP becomes an empty Optional through orElseThrow and the
     * catch. A missing property never causes this, because its lookup returns a default instead.
     */
    @Override
    public Optional<SamlProviderHolder> getSamlProviderHolder(String spAccessUrl, String idpIssuer) {
        try {
            // This lookup may insert an SP details row if the server has none yet.
            final ServiceProvider serviceProvider = getServiceProviderByAccessUrl(spAccessUrl).orElseThrow(Exception::new);
            final IdentityProvider identityProvider = getIdentityProviderByServerIdAndIssuer(serviceProvider.getServer().getServerId(), idpIssuer).orElseThrow(Exception::new);
            final IdentityProviderProperty identityProviderProperty = getIdentityProviderPropertyByServerIdAndIssuer(serviceProvider.getServer().getServerId(), idpIssuer);
            return Optional.of(new SamlProviderHolder(serviceProvider, identityProvider, identityProviderProperty));
        }catch (Exception exception){
            return Optional.empty();
        }
    }

    @Override
    public Optional<SamlProviderHolder> getSamlProviderHolderBySpAccessUrlAndSSOId(String spAccessUrl, Long ssoId) {
        try {
            final ServiceProvider serviceProvider = getServiceProviderByAccessUrl(spAccessUrl).orElseThrow(Exception::new);
            final IdentityProvider identityProvider = getIdentityProviderBySSOId(ssoId).orElseThrow(Exception::new);
            final IdentityProviderProperty identityProviderProperty = getIdentityProviderPropertyBySSOId(ssoId);
            return Optional.of(new SamlProviderHolder(serviceProvider, identityProvider, identityProviderProperty));
        }catch (Exception exception){
            return Optional.empty();
        }
    }
}
