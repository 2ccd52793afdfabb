/*
 * Opens JNDI LDAP connections and runs paged subtree searches for the LDAP domains.
 * constructLdapContext builds the bind environment, then tries the primary URL and the secondary
 * URLs in turn, using a per-domain URLConnector order cached in accessUrlsOrder. getLdapContext
 * attaches a paged-results control unless the URL has been recorded in PAGING_UNSUPPORTED_URL.
 * getSearchControl records a URL there when a server rejects that control and reconnects.
 * getSearchControlAnswers packs the answer or the fallback controls into a SearchControlAnswers.
 */
package com.adventnet.passtrix.ldap.util;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ldap.LDAPConstants;
import com.adventnet.passtrix.ldap.LDAPExceptions;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPConnectors
{

    private LDAPConnectors()
    {
        throw new IllegalStateException("Utility class");
    }

    private static final LDAPLogger LOGGER = new LDAPLogger(LDAPConnectors.class.getName());

    /**
     * Read once at class load with a default of 1000; a non-numeric property value makes
     * Integer.parseInt throw, so class initialisation fails.
     */
    public static final int PAGE_SIZE = Integer.parseInt(PasstrixliteUtil.getSystemProperty("ldap.pagesize", "1000"));

    /**
     * Keyed by provider URL; a true entry means the server rejected the paged-results control, and
     * it stays recorded for the life of the class.
     */
    protected static final Map<String, Boolean> PAGING_UNSUPPORTED_URL;

    public static HashMap<Long, URLConnector> accessUrlsOrder = new HashMap<>();

    static
    {
        PAGING_UNSUPPORTED_URL = new HashMap();
        // Class loading queries every stored domain, so the first use of this class depends on the
        // domain details being readable.
        accessUrlsOrder = loadAllDomainURLs();
    }

    /**
     * Parses only, to fail before searching: LdapName rejects a malformed DN with
     * InvalidNameException, and Filter.create rejects a malformed filter with LDAPException. Null
     * or empty values are not checked.
     */
    public static void validateLdapSearchParams(String baseDN, String searchFilter) throws InvalidNameException, LDAPException
    {
        if (baseDN != null && !baseDN.isEmpty())
        {
            new LdapName(baseDN);
        }
        if (searchFilter != null && !searchFilter.isEmpty())
        {
            Filter.create(searchFilter);
        }
    }

    public static Map<String, Boolean> getPagingUnsupportedUrls()
    {
        return PAGING_UNSUPPORTED_URL;
    }

    public static LdapContext getLdapContext(Hashtable<String, Object> env, String providerUrl) throws NamingException, IOException
    {
        // Writes into the caller's env, so env afterwards holds the URL tried last;
        // getSearchControl reads this key back to reconnect.
        env.put("java.naming.provider.url", providerUrl);
        LdapContext context = new InitialLdapContext(env, null);
        // Paging is requested unless the URL is mapped to true. The control is marked critical, so
        // a server that cannot honour it rejects the search instead of ignoring the control.
        if (!PAGING_UNSUPPORTED_URL.containsKey(providerUrl) || !PAGING_UNSUPPORTED_URL.get(providerUrl))
        {
            context.setRequestControls(new Control[]
                    {
                            new PagedResultsControl(PAGE_SIZE, true)
                    });
        }

        return context;
    }

    private static Hashtable<String, Object> setContextData(LDAPDomain ldap) throws Exception
    {
        // Builds a fresh JNDI environment for a simple bind; a new one is created for every
        // constructLdapContext call.
        Hashtable<String, Object> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.security.authentication", "simple");

        if ((ldap.connectionMode != null) && ("ssl".equalsIgnoreCase(ldap.connectionMode)))
        {
            env.put("java.naming.security.protocol", "ssl");
            env.put("java.naming.referral", "ignore");
        }
        else
        {
            // Outside SSL mode the keystore and truststore settings are removed from the JVM-wide
            // system properties, which affects every other TLS use in the process.
            Properties prop = System.getProperties();

            prop.remove("javax.net.ssl.keyStore");
            prop.remove("javax.net.ssl.keyStorePassword");
            prop.remove("javax.net.ssl.trustStore");
            prop.remove("javax.net.ssl.trustStorePassword");

            System.setProperties(prop);
        }

        // When both ids are non-zero, the bind DN and password come from the stored account;
        // otherwise the domain's own userName and password are used.
        if ((ldap.resourceId != 0L) && (ldap.accountId != 0L))
        {
            String distinguishedName = ResourceUtils.getLdapDistName(ldap.accountId);

            String pwd = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(ldap.accountId));
            env.put("java.naming.security.principal", distinguishedName);
            env.put("java.naming.security.credentials", pwd);
        }
        else
        {
            env.put("java.naming.security.principal", ldap.userName);
            env.put("java.naming.security.credentials", ldap.password);
        }
        return env;
    }

    public static LDAPContextObject constructLdapContext(LDAPDomain ldap) throws Exception
    {
        int statusCode = 0;

        Hashtable<String, Object> env = setContextData(ldap);
        LOGGER.finest("LDAP Server Type :" + ldap.ldapType);
        // Only the cloned copy is masked for logging; env itself keeps the real credentials and is
        // returned inside the LDAPContextObject.
        Hashtable<String, Object> forPrintingLogEnvClone = (Hashtable) env.clone();
        forPrintingLogEnvClone.put("java.naming.security.credentials", "*****");
        LOGGER.finest("env_clone :" + forPrintingLogEnvClone);
        LdapContext ldapContext = null;
        URLConnector connector = accessUrlsOrder.get(ldap.ldapId);
        List<String> connectionUrls = new ArrayList<>();
        boolean isContextCreated = false;
        // With no cached order, the primary URL is tried first, then the comma-separated
        // secondaries. For example, primary A and secondaries "B,C" give [A, B, C], while an empty
        // secondary string gives one "" entry, which the loop skips.
        if (connector == null)
        {
            connectionUrls.add(ldap.providerUrl);
            String[] secUrls = ldap.secondaryProviderUrl.split(",");
            if (secUrls.length > 0)
            {
                connectionUrls.addAll(Arrays.asList(secUrls));
            }
        }
        else
        {
            connectionUrls = connector.getConnectionUrls();
        }

        for (String connUrl : connectionUrls)
        {
            if ("".equals(connUrl) || connUrl == null)
            {
                continue;
            }
            try
            {
                ldapContext = getLdapContext(env, connUrl);
                isContextCreated = true;
                // Resets the status, because an earlier URL in the list may have failed and set it
                // to 1.
                statusCode = 0;
            }
            catch (Exception exPri)
            {
                isContextCreated = false;
                LOGGER.severe("Unable to connect to the LDAP server with URL: " + connUrl);
                LOGGER.severe("LDAP Exception from LDAP server: ", exPri);
                LOGGER.severe("Going to connect LDAP Server using remaining URLs");

                String exception = exPri.toString();

                // Authentication and communication failures are audited and set the status to 1,
                // but the loop still tries the remaining URLs.
                if (exception.contains("AuthenticationException"))
                {
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigurationFailed, I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
                    LOGGER.finest("exception.contains(\"AuthenticationException\") is true so returning 1");
                    statusCode = 1;
                }
                if (exception.contains("CommunicationException"))
                {
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigurationFailed, I18NUserUtil.getMsg("java.LDAPImport.connection.not.reachable"));
                    LOGGER.finest("server not reachable check the ldap url" + exception);
                    statusCode = 1;
                }
            }
            if (!isContextCreated)
            {
                continue;
            }
            if (connector == null)
            {
                break;
            }
            // Success on the primary stores "" as the last connected URL, and success on a
            // secondary stores that URL. The connection order is then rebuilt and cached so the
            // next call starts from it.
            boolean isConnectedWasPrimary = connUrl.equalsIgnoreCase(connector.getPrimaryUrl());
            connector.setLastConnectedUrl(isConnectedWasPrimary ? "" : connUrl);
            connector.setPrimaryConnected(isConnectedWasPrimary);
            connector.createConnectionOrder();
            accessUrlsOrder.put(ldap.ldapId, connector);
            break;
        }
        // This also covers the case where every URL was empty and no exception set the status.
        if (ldapContext == null)
        {
            statusCode = 1;
        }
        final LDAPContextObject ldapContextObj = new LDAPContextObject(statusCode, ldapContext, env);
        LOGGER.info("Constructing Ldap Context Object to LDAP Server -> Status Code of connectivity = " + statusCode);

        return ldapContextObj;

    }

    /**
     * Runs one subtree search and returns a map with "answer", "searchControl", "context" and
     * "hasAnswer". "hasAnswer" is false only after the paging fallback, and then no answer is
     * present.
     */
    public static Map getSearchControl(LDAPDomain ldap, LdapContext context, Hashtable env, String searchType) throws Exception
    {
        Map<String, Object> searchControlData = new HashMap<String, Object>();
        boolean hasAnswer = false;
        NamingEnumeration answer = null;
        try
        {
            SearchControls controls = new SearchControls();
            // Scope 2 is SearchControls.SUBTREE_SCOPE, so the whole tree under baseDN is searched.
            controls.setSearchScope(2);
            String returningAttributes[];
            switch (searchType)
            {
                case "orgunits":
                    returningAttributes = LDAPConstants.LdapServerDetails.getReturningAttribsOUs(ldap.ldapType);
                    controls.setReturningAttributes(returningAttributes);
                    break;
                case "groups":
                    returningAttributes = LDAPConstants.LdapServerDetails.getReturningAttribsGroups(ldap.ldapType);
                    controls.setReturningAttributes(returningAttributes);
                    break;
                default:
                    controls.setReturningAttributes(null);
                    break;
            }
            LOGGER.info("DOING {0} SEARCH WITH \n BASE DN = {1} \n SERACH FILTER = {2}", new String[]
                    {
                            searchType, ldap.baseDN, ldap.searchFilter
                    });
            validateLdapSearchParams(ldap.baseDN, ldap.searchFilter);
            String filter = ldap.searchFilter;
            // Null arguments become an empty array; the arguments fill the filter's {n}
            // placeholders in context.search.
            Object[] filterArgs = ldap.searchFilterArgs != null ? ldap.searchFilterArgs : new Object[0];
            answer = context.search(ldap.baseDN, filter, filterArgs, controls);
            hasAnswer = true;
            searchControlData.put("answer", answer);
            searchControlData.put("searchControl", controls);
            LOGGER.info("returning SearchControls with answer");
        }
        catch (OperationNotSupportedException excep)
        {
            LOGGER.severe(excep.getMessage(), excep);
            // LDAP result code 12 means an unavailable critical extension, here the paged-results
            // control. Any other unsupported-operation error is rethrown as
            // SearchControlException.
            if (!excep.getMessage().contains("error code 12 "))
            {
                LOGGER.severe("Failed to create SearchControls");
                throw new LDAPExceptions.SearchControlException(excep.getMessage());
            }
            // The server rejected the paged results control: remember it and reconnect without paging
            PAGING_UNSUPPORTED_URL.put((String) env.get("java.naming.provider.url"), true);
            // The URL is now recorded, so getLdapContext attaches no paging control. hasAnswer
            // stays false and only the new context is returned, so the caller has to run the
            // search again.
            context = getLdapContext(env, (String) env.get("java.naming.provider.url"));
            LOGGER.info("returning SearchControls without answer");
        }
        searchControlData.put("context", context);
        searchControlData.put("hasAnswer", hasAnswer);
        return searchControlData;
    }

    /**
     * Wraps getSearchControl's result. After the paging fallback it builds new subtree controls
     * from ldap.returningAttribs, with a null answer and the new context.
     */
    public static SearchControlAnswers getSearchControlAnswers(LDAPDomain ldap, LdapContext context, Hashtable env, String searchType) throws Exception
    {
        SearchControls controls = new SearchControls();
        NamingEnumeration answer = null;
        Map searchControl = getSearchControl(ldap, context, env, searchType);
        boolean hasAnswer = (boolean) searchControl.get("hasAnswer");
        if (hasAnswer)
        {
            answer = (NamingEnumeration) searchControl.get("answer");
            controls = (SearchControls) searchControl.get("searchControl");
            context = (LdapContext) searchControl.get("context");
            LOGGER.info("Got answer in getSearchControl");
        }
        else
        {
            context = (LdapContext) searchControl.get("context");
            controls.setSearchScope(2);
            controls.setReturningAttributes(new String[]
                    {
                            ""
                    });
            // This replaces the array set just before; a null returningAttribs requests all
            // attributes.
            controls.setReturningAttributes(ldap.returningAttribs);
            LOGGER.info("Creating new SearchControls to get answer");
        }
        return new SearchControlAnswers(controls, answer, context, hasAnswer, env);
    }

    public static HashMap<Long, URLConnector> loadAllDomainURLs()
    {
        // LinkedHashMap keeps the order in which the domain details are returned. Each connector
        // starts with the primary marked connected and no last connected URL.
        HashMap<Long, URLConnector> allDomainUrls = new LinkedHashMap();
        JSONArray allDomainDetails = LDAPDomainCore.getAllLdapDomainDetails();
        allDomainDetails.forEach(domainData ->
        {
            URLConnector connector = new URLConnector();
            List<String> urlList = new ArrayList();
            JSONObject details = (JSONObject) domainData;
            connector.setPrimaryUrl(details.getString("primaryUrl"));
            connector.setLastConnectedUrl("");
            connector.setPrimaryConnected(true);
            // An empty secondaryUrls string splits into one "" entry, which constructLdapContext
            // skips when connecting.
            String[] secUrls = details.getString("secondaryUrls").split(",");
            if (secUrls.length > 0)
            {
                urlList.addAll(Arrays.asList(secUrls));
            }
            connector.setSecondaryUrls(urlList);
            connector.createConnectionOrder();
            Long ldapId = details.getLong("ldapId");
            allDomainUrls.put(ldapId, connector);
        });
        return allDomainUrls;
    }
}
