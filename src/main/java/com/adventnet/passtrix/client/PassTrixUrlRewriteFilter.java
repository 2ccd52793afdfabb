/*
 * Checks every request before the inherited URL rewriting runs. It resolves a principal from the
 * container or from the session and returns 204 for polls whose user is gone or already logged
 * out. It enforces per-organization inactivity timeouts keyed on the session's JSESSIONIDSSO
 * attribute, adds a Content-Security-Policy whose frame and font sources depend on integrated
 * product URLs, and sets cache and HSTS headers. After repeated failed attempts from one IP
 * address it redirects to the captcha page. The organization is kept in the session's ORGNAME
 * attribute and mirrored in an HttpOnly hint cookie, so login pages can restore it. When MSP mode
 * is off, the URI is excluded or a user is known, the request goes straight down the chain;
 * otherwise ORGNAME is set up first and the inherited rewrite logic runs.
 */
package com.adventnet.passtrix.client;

import com.adventnet.authentication.lm.Authenticator;
import com.adventnet.client.view.web.StateParserGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.integrations.ads.ADSFConnector;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.ExternalIntegrationUtil;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.tuckey.web.filters.urlrewrite.UrlRewriteFilter;

public class PassTrixUrlRewriteFilter extends UrlRewriteFilter {

    private static Logger logger = Logger.getLogger(PassTrixUrlRewriteFilter.class.getName());
    /**
     * Shared by every request and filter instance. It is filled only while empty, and only when
     * the product details have a HOST entry, and this class never clears it, so the first
     * successful resolution is reused from then on.
     */
    private static Set<String> hostAddressSet = new HashSet<>();
    protected FilterConfig filterConfig = null;
    /**
     * Pattern from the "exclude" init parameter. MSPWebClientUtil.isMatches uses it to decide
     * whether to add no-store caching and whether to skip MSP organization handling. It is null
     * when the parameter is not configured.
     */
    protected String exclude = null;
    private static final String ORG_HINT_COOKIE = "PMP_ORG_HINT";

    public void destroy() {
        this.filterConfig = null;
        this.exclude = null;
        super.destroy();
    }

    /**
     * Keeps the config and the exclude pattern before handing the config to the rewrite engine's
     * own initialisation.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        this.exclude = filterConfig.getInitParameter("exclude");
        super.init(filterConfig);
    }

    public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest hsRequest = (HttpServletRequest)sRequest;
        HttpServletResponse hsResponse = (HttpServletResponse)sResponse;
        String uri = hsRequest.getRequestURI();
        // The wrapper is added only when the container has no principal but the session does, so
        // code downstream sees the session login through getUserPrincipal and getRemoteUser.
        Principal userPrincipal = resolveUserPrincipal(hsRequest);
        HttpServletRequest effectiveRequest = hsRequest;
        if (hsRequest.getUserPrincipal() == null && userPrincipal != null) {
            effectiveRequest = new PrincipalAwareRequestWrapper(hsRequest, userPrincipal);
        }
        // getSession(false) avoids creating a session for anonymous requests; with no session,
        // every SSO-based check below is skipped.
        HttpSession existingSession = hsRequest.getSession(false);
        String jSessionIdSso = existingSession != null ? (String)existingSession.getAttribute("JSESSIONIDSSO") : null;
        // A terminal or DWR poll from a vanished user, or one whose logout is already flagged,
        // ends here with an empty 204. It neither refreshes the access time nor reaches the chain.
        if (isTerminalPollRequest(uri)) {
            boolean logoutTriggeredForPoll = false;
            if (jSessionIdSso != null) {
                Boolean logoutTriggered = Authenticator.getSessionLogoutTriggered(jSessionIdSso);
                logoutTriggeredForPoll = logoutTriggered != null && logoutTriggered.booleanValue();
            }
            if (userPrincipal == null || logoutTriggeredForPoll) {
                hsResponse.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            }
        }
        // Refreshed on every authenticated request, so the hint cookie's one-hour lifetime counts
        // from the latest request.
        if (userPrincipal != null) {
            String currentOrg = (String)PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "ORGNAME");
            if (currentOrg != null && !currentOrg.trim().isEmpty() && OrganizationUtil.isValidOrgUrlName(currentOrg)) {
                setOrgHintCookie(hsRequest, hsResponse, currentOrg);
            }
        }
        // The redirect is attempted only when server.redirect.disabled is absent or exactly
        // "false". If redirectToAppServer reports that it redirected, the response is already
        // committed and processing stops.
        if (ClientUtil.isROServer && "/login/login.jsp".contains(uri) && "false".equals(PasstrixliteUtil.getSystemProperty("server.redirect.disabled","false"))) {
            boolean isRedirected = ServerUtil.redirectToAppServer(hsRequest, hsResponse);
            if (isRedirected) {
                return;
            }
        }
        // The inactivity check runs only when the session holds an SSO id, the URI is not in the
        // skip list, and logout has not already been flagged for that id.
        if (jSessionIdSso != null) {
            Boolean logoutTriggered = Authenticator.getSessionLogoutTriggered(jSessionIdSso);
            if (!shouldSkipLogoutCheck(effectiveRequest) && (logoutTriggered == null || !logoutTriggered)) {
                Long lastAccessed = Authenticator.getSessionAccessTime(jSessionIdSso);
                // A missing access time counts as now, so the first tracked request can never be
                // judged inactive.
                if (lastAccessed == null) {
                    lastAccessed = System.currentTimeMillis();
                }
                Long orgId = getOrgIdFromRequest(hsRequest);
                // On timeout the logout flag is set and the user is notified. The method returns
                // without calling the chain or writing a body, so the client receives an empty
                // response.
                if (isSessionInActive(lastAccessed, orgId)) {
                    Authenticator.setSessionLogoutTriggered(jSessionIdSso, true);
                    Long userId = PersistenceHandler.getUserId(effectiveRequest);

                    PushNotificationUtil.pushNotificationToUser(userId, PushNotificationCategory.SERVER_EVENTS, PushNotificationType.INACTIVE_SESSION);
                    return;
                }
                // The access time is refreshed unless the request is a background poll. A "/t"
                // request with INACTIVE_COUNT=3 leaves it unchanged, while INACTIVE_COUNT=0 or a
                // missing count refreshes it. A DWR plainpoll never refreshes it, so polling alone
                // cannot keep an idle session alive.
                boolean updateLastAccessedTime = true;
                //adaptive ssh jar support - for ssh mode lastaccessed time should be reset only if ssh count is not > 0
                if (uri.endsWith("/t")) {
                    //ssh mode
                    String inActivityCount = effectiveRequest.getParameter("INACTIVE_COUNT");
                    if (MSPUtil.isValid(inActivityCount)) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric value,
                        // and nothing in doFilter catches it.
                        int legacySSHInActivityCount = Integer.parseInt(effectiveRequest.getParameter("INACTIVE_COUNT"));
                        if (legacySSHInActivityCount > 0) {
                            updateLastAccessedTime = false;
                        }
                    }
                }
                if (uri.startsWith("/dwr/call/plainpoll")) {
                    updateLastAccessedTime = false;
                }
                if (updateLastAccessedTime) {
                    Authenticator.setSessionAccessTime(jSessionIdSso, System.currentTimeMillis());
                }
                // Reached only by requests that passed the inactivity check, so the flag is
                // explicitly cleared for this SSO id.
                Authenticator.setSessionLogoutTriggered(jSessionIdSso, false);
            }
        }
        // These URLs are looked up on every request and concatenated directly into the frame-src
        // and font-src lists below.
        String analyticsPlusUrl = ExternalIntegrationUtil.getProductURLForIntegrationApps("Analytics Plus");
        String applicationControlUrl = ExternalIntegrationUtil.getProductURLForIntegrationApps("ACP");
        String uebaUrl= ADSIntegrationUtil.getProductURLFromADSF("LOG360UEBA");
        String otherIntegratedProductUrls = "";
        String adsfParentProductUrl = null;
        String adsfParentProductUrls = "";
        // A parent product id makes adsfParentProductUrl non-null, and that selects the
        // embedded-product branch of the CSP logic.
        if (ADSFConnector.meoneAccess.getParentprodID() != null) {
            adsfParentProductUrl = ADSFConnector.meoneAccess.getProdURL();
        }
        JSONObject adsProductDetails = ADSFConnector.meoneAccess.getProdDetails();
        Iterator hostAddressIterator = null;
        String skipSAML = hsRequest.getParameter("skipsamlsso");
        // Keeps ORGNAMEFORIPRESTRICTION in step with ORGNAME whenever the two differ.
        if (PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "ORGNAME") != null && !PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "ORGNAME").equals(PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "ORGNAMEFORIPRESTRICTION"))) {
            PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAMEFORIPRESTRICTION", PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "ORGNAME"));
        }
        if (skipSAML != null) {
            PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "skipsamlsso", skipSAML);
        }
        try {
            // Each resolved address adds its host name, canonical name and literal address, and
            // the set drops duplicates. IPv6 addresses are skipped when java.net.preferIPv4Stack
            // is "true". One IPv4 address therefore gives between one and three entries.
            if(hostAddressSet.isEmpty()) {
                if (adsProductDetails.has("HOST")) {
                    for(InetAddress hostAddress: InetAddress.getAllByName(adsProductDetails.getString("HOST"))) {
                        if(!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("java.net.preferIPv4Stack")) || !(hostAddress instanceof Inet6Address)) {
                            hostAddressSet.add(hostAddress.getHostName());
                            hostAddressSet.add(hostAddress.getCanonicalHostName());
                            hostAddressSet.add(hostAddress.getHostAddress());
                        }
                    }
                }
            }
            // Builds one URL per host entry from the product's PROTOCOL and PORT, joined by spaces
            // with a trailing space. The result is used in X-FRAME-OPTIONS and in frame-ancestors.
            hostAddressIterator = hostAddressSet.iterator();
            while(hostAddressIterator.hasNext()) {
                adsfParentProductUrls = adsfParentProductUrls + ADSFConnector.meoneAccess.constructURL(adsProductDetails.getString("PROTOCOL"), (String)hostAddressIterator.next(), adsProductDetails.getInt("PORT")) +" ";
            }
        }
        catch(Exception e) {
            // Resolution or JSON failures are only logged. adsfParentProductUrls keeps whatever
            // part was built before the failure, and it may be empty.
            logger.log(Level.INFO, "Exception in PassTrixUrlRewriteFilter", e);
        }
        // Called before any policy header is written; its return value is not used here.
        StateParserGenerator.getNonceValue(effectiveRequest);
        if (adsfParentProductUrl != null)
        {    
            // Collects the URLs of integrated products other than this one, each prefixed with a
            // space, so that framing between them is allowed.
            Iterator productRows = ADSFConnector.meoneAccess.getRows("ADSProducts",new Criteria(Column.getColumn("ADSProductDetails","IS_INTEGRATED"),Boolean.valueOf(true),0));
            while (productRows.hasNext()) 
            {
                Row prodRow = (Row) productRows.next();
                String prodName = prodRow.getString("TAG_NAME");
                if(prodName!=null && !prodName.equals(ADSFConnector.meoneAccess.getTagName()))
                {
                    String productURL = ADSIntegrationUtil.getProductURLFromADSF(prodName);
                    otherIntegratedProductUrls = otherIntegratedProductUrls +" "+ productURL;
                }
            } 
           
            // A CSP already set earlier in the chain is never replaced, and in that case
            // X-FRAME-OPTIONS is not added either.
            if (!hsResponse.containsHeader("Content-Security-Policy")) {
                hsResponse.addHeader("X-FRAME-OPTIONS", "allow-from "+adsfParentProductUrls);
                // Help pages get a policy with extra external script, style and frame sources.
                // Other pages also allow the parent product URLs and the other integrated product
                // URLs as frame and font sources.
                if (uri.contains("/help")) {
                    hsResponse.addHeader("Content-Security-Policy", "default-src  'self' https://www.manageengine.com; img-src 'self' data: https://www.manageengine.com; script-src 'unsafe-inline' 'unsafe-eval' 'self' https://cdn.pagesense.io https://www.googletagmanager.com https://www.manageengine.com; style-src  'unsafe-inline' 'self' https://www.manageengine.com; frame-ancestors 'self' " + PersistenceHandler.getAccessURL() + "  "+adsfParentProductUrls+"; connect-src 'self' wss: https:; worker-src 'self' blob:; frame-src 'self' https://cdn.pagesense.io https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl + "; font-src 'self' https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl + " ");
                } else {
                    hsResponse.addHeader("Content-Security-Policy", "default-src  'self'; img-src 'self' data: https://www.manageengine.com; script-src 'unsafe-inline' 'unsafe-eval' 'self'; style-src  'unsafe-inline' 'self' resource:; frame-ancestors 'self' " + PersistenceHandler.getAccessURL() + " "+adsfParentProductUrls+"; connect-src 'self' wss: https:; worker-src 'self' blob:; frame-src 'self' https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl+ " " + adsfParentProductUrls+ " " + otherIntegratedProductUrls+" data:; font-src 'self' https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl + " "+adsfParentProductUrls+" " + otherIntegratedProductUrls+" ");
                }
            }
        } else {
            // Without a parent product there are three variants: help pages, demo mode, and the
            // default. Only the default adds a gateway frame source and a media-src directive.
            if (!hsResponse.containsHeader("Content-Security-Policy")) {
                if (uri.contains("/help")) {
                    hsResponse.addHeader("Content-Security-Policy", "default-src  'self' https://www.manageengine.com; img-src 'self' data: https://www.manageengine.com; script-src 'unsafe-inline' 'unsafe-eval' 'self' https://cdn.pagesense.io https://www.googletagmanager.com https://www.manageengine.com; style-src  'unsafe-inline' 'self' https://www.manageengine.com; frame-ancestors 'self' " + PersistenceHandler.getAccessURL() + "; connect-src 'self' wss: https:; worker-src 'self' blob:; frame-src 'self' https://cdn.pagesense.io https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl + " " + applicationControlUrl + "; font-src 'self' https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl+ " "+ applicationControlUrl+" ");
                } else if (ClientUtil.isDemo) {
                    hsResponse.addHeader("Content-Security-Policy", "default-src  'self'; img-src 'self' data: in2-files.zohopublic.in https://www.manageengine.com https://css.zohocdn.com https://us3-files.zohopublic.com ; script-src 'unsafe-inline' 'unsafe-eval' 'self'  https://salesiq.zohopublic.in https://js.zohocdn.com https://static.zohocdn.com resource:; style-src  'unsafe-inline' 'self' https://css.zohocdn.com https://static.zohocdn.com; frame-ancestors 'self' " + PersistenceHandler.getAccessURL() + "; connect-src 'self' wss: https: https://salesiq.zohopublic.in; worker-src 'self' blob:; frame-src 'self' https://*.duosecurity.com https://*.manageengine.com" + analyticsPlusUrl + " " + uebaUrl + " " + applicationControlUrl + " data: https://www.zoho.com/salesiq https://salesiq.zohopublic.in/ https://js.zohocdn.com ; font-src 'self' https://*.duosecurity.com https://css.zohocdn.com " + analyticsPlusUrl + " " + uebaUrl+ " " + applicationControlUrl + " ");
                } else {
                    // The port is removed from the Host header, so "server:8443" becomes "server".
                    String hostName = hsRequest.getHeader("host");
                    if((hostName != null) && (hostName.contains(":"))) // Drop the port; the gateway port is appended below
                        hostName = hostName.substring(0, hostName.indexOf(":"));
                    String gatewayUrl = "";
                    if(PersistenceHandler.sparkGatewayPort != 0 && hostName != null) {
                        gatewayUrl = "https://" + hostName + ":" + PersistenceHandler.sparkGatewayPort;
                    }
                    hsResponse.addHeader("Content-Security-Policy", "default-src  'self'; img-src 'self' data: in2-files.zohopublic.in https://www.manageengine.com https://css.zohocdn.com https://us3-files.zohopublic.com ; script-src 'unsafe-inline' 'unsafe-eval' 'self'  https://salesiq.zohopublic.in https://js.zohocdn.com https://static.zohocdn.com resource:; style-src  'unsafe-inline' 'self' https://css.zohocdn.com https://static.zohocdn.com; frame-ancestors 'self' " + PersistenceHandler.getAccessURL() + "; connect-src 'self' wss: https: https://salesiq.zohopublic.in; worker-src 'self' blob:; frame-src 'self' https://*.duosecurity.com " + analyticsPlusUrl + " " + uebaUrl + " " + applicationControlUrl + " data: https://www.zoho.com/salesiq/ https://salesiq.zohopublic.in/ https://js.zohocdn.com " + gatewayUrl + "; font-src 'self' https://*.duosecurity.com https://css.zohocdn.com " + analyticsPlusUrl + " " + uebaUrl+ " " + applicationControlUrl +";media-src 'self' blob:;");
                }
            }
        }
        // An ORGN_NAME parameter overwrites the session organization before the bootstrap default
        // below, and ensureDefaultOrgName keeps it if it is a valid URL name.
        String requestOrgName = hsRequest.getParameter("ORGN_NAME");
        if (requestOrgName != null) {
            PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAME", requestOrgName);
        }
        // Anonymous requests to entry pages always leave with a valid ORGNAME, taken from the
        // session, then the hint cookie, then the default MSP login URL.
        if (userPrincipal == null && isLoginBootstrapRequest(uri)) {
            ensureDefaultOrgName(hsRequest);
        }
        // no-store is added only when no Cache-Control header exists yet and the URI does not
        // match the exclude pattern.
        if (!hsResponse.containsHeader("Cache-Control") && !MSPWebClientUtil.isMatches(exclude, uri)) {
            hsResponse.addHeader("Cache-Control", "no-store");
            hsResponse.addHeader("Pragma", "no-cache");
        }
        String ipAddress = ClientUtil.getRemoteIPAddress(hsRequest);
        // A missing attempt count is treated as 0.
        Long noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(ipAddress);
        Boolean isLogin = (Boolean) PasstrixliteUtil.getSessionDataTypeAttribute(hsRequest, "isLogin");
        String referrer = hsRequest.getHeader("Referer");
        long noOfAttemptCount = 0;
        if (noOfAttempt != null) {
            noOfAttemptCount = noOfAttempt.longValue();
        }
        // The redirect happens from the fifth attempt on (more than 4). It also needs a
        // non-captcha, non-CSS URI, a Referer that is present and not the captcha page, and an
        // isLogin session value that is explicitly false. A missing Referer or isLogin never
        // redirects.
        if (noOfAttemptCount > 4 && uri != null && (!"/captcha/j_captcha".equals(uri) && !"/Captcha.cc".equals(uri) && !uri.endsWith(".css") && !"/images/top_band.gif".endsWith(uri)) && (referrer != null && !referrer.endsWith("/Captcha.cc")) && (isLogin != null && !isLogin)) {
            hsResponse.sendRedirect("/Captcha.cc");
            return;
        }
        String strictTransportSecurity = PasstrixliteUtil.getSystemProperty("stricttransportsecurity");
        // HSTS is on by default and is turned off only when the property holds a value other than
        // "true".
        if (strictTransportSecurity == null || "true".equals(strictTransportSecurity)) {
            hsResponse.setHeader("Strict-Transport-Security", "max-age=63072000; includeSubdomains");
        }
        boolean isMSP = MSPUtil.isMSPEnabled;
        // The request skips org initialisation and the rewrite rules when MSP is disabled, the URI
        // is excluded, or a user is already resolved.
        if ( !(isMSP) || MSPWebClientUtil.isMatches(exclude, uri) || userPrincipal != null) {
            // MSP is not enabled or exclude urls matches or user is authenticated
            if ( !(isMSP) && userPrincipal == null ) {
                // Without MSP an anonymous request always has ORGNAME reset to the default login
                // URL, which overwrites any value chosen above.
                PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAME", ( MSPUtil.getMSPOrgLoginUrl() ).trim().toLowerCase());
            }
            chain.doFilter(effectiveRequest, hsResponse);
        } else {
            // initialise the organization value
            if (uri.equals("/login/AuthKeyLogin.jsp")) {
                // The character encoding is set before APP_ORGNAME is read.
                hsRequest.setCharacterEncoding("UTF-8");
                // Defaults to the MSP login URL with SETORGVALUESINCOOKIE "1". getOrgIdFromRequest
                // later parses that value as organization 1.
                PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAME", ( MSPUtil.getMSPOrgLoginUrl() ).trim().toLowerCase());
                PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "SETORGVALUESINCOOKIE", new String("1"));
                // Case: Switch org from remote machine.
                String appOrgName = hsRequest.getParameter("APP_ORGNAME");
                if (appOrgName != null) {
                    appOrgName = appOrgName.trim();
                    Long orgId = OrganizationUtil.getInstance().getOrganizationId(appOrgName);
                    // A name that resolves to no organization id leaves the defaults just set in
                    // place.
                    if (orgId != null && !orgId.equals("")) {
                        PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAME", appOrgName.toLowerCase());
                        PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "SETORGVALUESINCOOKIE", orgId.toString());
                    }
                }
            } else {
                // The root URI always falls back to the default organization and ignores any hint
                // cookie.
                if (uri.compareTo("/") == 0) {
                    String mspOrgName = ( MSPUtil.getMSPOrgLoginUrl() ).trim().toLowerCase();
                    PasstrixliteUtil.removeSessionDataTypeAttribute( hsRequest , "ORGNAME");
                    PasstrixliteUtil.setSessionDataTypeAttribute(hsRequest, "ORGNAME", mspOrgName);
                    logger.info(" ORGNAME in URL is empty. Setting it to default Org");
                }

                // The login page reaches the chain directly with a resolved organization and
                // bypasses the rewrite rules.
                if (uri.compareTo("/login/login.jsp") == 0) {
                    ensureDefaultOrgName(hsRequest);
                    chain.doFilter(effectiveRequest, hsResponse);
                    return;
                }
            }
            logger.finest(" ...URL SENT to super of PassTrixUrlRewriteFilter...  " + uri);
            // already initialised organization value to proceed
            hsResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1
            hsResponse.setHeader("Pragma", "no-cache"); // HTTP 1.0
            hsResponse.setDateHeader("Expires", 0); // Proxies.
            super.doFilter(effectiveRequest, hsResponse, chain);
        }
    }

    /**
     * Tries the container principal first, then a Principal stored under the session's "principal"
     * attribute, then a non-blank String there, trimmed and wrapped. A blank string, any other
     * type, or no session gives null.
     */
    private static Principal resolveUserPrincipal(HttpServletRequest request) {
        Principal principal = request.getUserPrincipal();
        if (principal != null) {
            return principal;
        }
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Object sessionPrincipal = session.getAttribute("principal");
        if (sessionPrincipal instanceof Principal) {
            return (Principal) sessionPrincipal;
        }
        if (sessionPrincipal instanceof String) {
            String userName = ((String) sessionPrincipal).trim();
            if (!userName.isEmpty()) {
                return new SessionPrincipal(userName);
            }
        }
        return null;
    }

    /**
     * Overrides only the principal and remote user; every other call is delegated to the wrapped
     * request.
     */
    private static final class PrincipalAwareRequestWrapper extends HttpServletRequestWrapper {
        private final Principal principal;

        private PrincipalAwareRequestWrapper(HttpServletRequest request, Principal principal) {
            super(request);
            this.principal = principal;
        }

        @Override
        public Principal getUserPrincipal() {
            return principal;
        }

        @Override
        public String getRemoteUser() {
            return principal.getName();
        }
    }

    /**
     * Holds just a name, without equals or hashCode overrides, so two instances with the same name
     * are not equal.
     */
    private static final class SessionPrincipal implements Principal {
        private final String name;

        private SessionPrincipal(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * The timeout is read inside the given organization's context, in minutes, and converted to
     * milliseconds. With 30 minutes the limit is 1,800,000 ms, so a session last used 31 minutes
     * ago is inactive. A timeout of 0 disables the check. A one-element array carries the result
     * out of the lambda. Any exception is logged and the session counts as active.
     */
    private static boolean isSessionInActive(Long lastAccessed, Long orgId) {
        final boolean[] inActive = {false};
        try {
            OrganizationUtil.doThisForGivenOrg((Org) -> {
                long timeOut = PMPUtils.getSessionTimeOut();
                inActive[0] = timeOut != 0  &&  System.currentTimeMillis() - lastAccessed > timeOut*60*1000;
                return inActive[0];
            }, orgId);
        } catch (Exception exp) {
            logger.log(Level.INFO, "Exception in PassTrixUrlRewriteFilter while checking session timeout ", exp.getMessage());
        }
        return inActive[0];
    }

    /**
     * AjaxResponse.jsp with no RequestType, or with the initial audits feed, is skipped, as are a
     * few web API calls by URI substring. None of these requests can trigger or refresh inactivity
     * tracking.
     */
    private static boolean shouldSkipLogoutCheck(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        String requestType = request.getParameter("RequestType");
        if (requestURI.equals("/jsp/xmlhttp/AjaxResponse.jsp") && (requestType == null || requestType.equals("initialLoadAuditsFeed"))) {
            return true;
        }
        if (requestURI.indexOf("webapi/saveUserLocalStorageData") != -1 || requestURI.indexOf("webapi/isSAMLEnabled") != -1 || requestURI.indexOf("webapi/isSystemPropertyForSamlLogoutRedirectEnabled") != -1 || requestURI.indexOf("webapi/InvalidateSession") != -1) {
            return true;
        }
        return false;
    }

    /**
     * True when a PMP_Auto_Logout_Cookie value is at least the session timeout. Integer.parseInt
     * throws on a non-numeric cookie value.
     */
    private static boolean isAutoLogoutCookieSet(HttpServletRequest request) {
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (cookie.getName().equals("PMP_Auto_Logout_Cookie") && Integer.parseInt(cookie.getValue()) >= PMPUtils.getSessionTimeOut()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches terminal "/t" requests and DWR plain polls; a null URI never matches.
     */
    private static boolean isTerminalPollRequest(String requestURI) {
        return requestURI != null
                && (requestURI.endsWith("/t") || requestURI.startsWith("/dwr/call/plainpoll"));
    }

    private static boolean isLoginBootstrapRequest(String requestURI) {
        return "/".equals(requestURI)
                || "/index.html".equals(requestURI)
                || "/login/login.jsp".equals(requestURI)
                || "/login/AuthKeyLogin.jsp".equals(requestURI);
    }

    /**
     * The Secure flag follows the current request's scheme. HttpOnly keeps scripts from reading
     * the cookie, and it expires after 3600 seconds.
     */
    private static void setOrgHintCookie(HttpServletRequest request, HttpServletResponse response, String orgName) {
        Cookie cookie = new Cookie(ORG_HINT_COOKIE, orgName);
        cookie.setPath("/");
        cookie.setSecure(request.isSecure());
        cookie.setHttpOnly(true);
        cookie.setMaxAge(3600);
        response.addCookie(cookie);
    }

    /**
     * Returns the first cookie with the hint name, or null when there are no cookies or none
     * match.
     */
    private static String getOrgHintFromCookie(HttpServletRequest request) {
        if (request.getCookies() != null) {
            for (Cookie c : request.getCookies()) {
                if (ORG_HINT_COOKIE.equals(c.getName())) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Fills in ORGNAME only when the session value is missing, blank or not a valid URL name. The
     * hint cookie is tried next, and it goes through the same validity check before it is used.
     */
    private static void ensureDefaultOrgName(HttpServletRequest request) {
        String orgUrlInSession = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
        if (orgUrlInSession != null && !orgUrlInSession.trim().isEmpty()
                && OrganizationUtil.isValidOrgUrlName(orgUrlInSession)) {
            return;
        }
        String orgFromCookie = getOrgHintFromCookie(request);
        if (orgFromCookie != null && !orgFromCookie.trim().isEmpty()
                && OrganizationUtil.isValidOrgUrlName(orgFromCookie)) {
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "ORGNAME", orgFromCookie);
            return;
        }
        PasstrixliteUtil.setSessionDataTypeAttribute(request, "ORGNAME",
                (MSPUtil.getMSPOrgLoginUrl()).trim().toLowerCase());
    }

    /**
     * Starts from organization 1. A session organization id is parsed and then overridden by an
     * ORGN_NAME parameter if one is present. Without a session id, SETORGVALUESINCOOKIE is used as
     * a Long or a valid numeric String. Any exception returns the value assigned so far, so a
     * parse failure on the first step still gives 1.
     */
    public static Long getOrgIdFromRequest(HttpServletRequest request) {
        Long orgId = 1L;
        try {
            String organizationId = MSPWebClientUtil.getOrganizationFromSession(request);
            if (organizationId == null) {
                Object orgFromCookie = PasstrixliteUtil.getSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE");
                if (orgFromCookie instanceof Long) {
                    orgId = (Long) orgFromCookie;
                } else if (orgFromCookie instanceof String && (MSPUtil.isValid((String) orgFromCookie))) {
                    orgId = Long.parseLong((String) orgFromCookie);
                }
            } else {
                orgId = Long.parseLong(organizationId);
                String additional_orgLoginUrl_Param = request.getParameter("ORGN_NAME");
                if (additional_orgLoginUrl_Param != null) {
                    orgId = OrganizationUtil.getOrgnID(additional_orgLoginUrl_Param);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.INFO, "Exception in PassTrixUrlRewriteFilter while getting org Id ", exp.getMessage());
        }
        return orgId;
    }
}
