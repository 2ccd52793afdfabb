/*
 * Servlet filter that decides, for each request, whether it may pass and which organization it
 * runs under. It applies the configured character encoding and rejects requests that reach a
 * disabled node in a multi-server setup. Excluded paths go straight through, and the parameters of
 * unauthenticated requests are screened for harmful content. In MSP mode it sets the organization
 * and MSP flags on the thread, taken from the session or from a requested organization the user
 * manages, then runs the chain and clears those thread settings afterwards. Every request ends
 * with any uploaded temp files truncated to empty.
 */
package com.adventnet.passtrix.client;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MSPOrganizationFilter implements Filter {
	private static Logger log = Logger.getLogger(MSPOrganizationFilter.class
			.getName());
	/**
	 * encoding, contentType and exclude hold init parameters and are null when not configured.
	 */
	protected String encoding = null;
	protected String contentType = null;
	protected FilterConfig filterConfig = null;
	/**
	 * The patterns that MSPWebClientUtil.isMatches tests request URIs against.
	 */
	protected String exclude = null;

	public void destroy() {
		encoding = null;
		filterConfig = null;
		contentType = null;
		exclude = null;
	}

	public void init(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
		encoding = filterConfig.getInitParameter("encoding");
		contentType = filterConfig.getInitParameter("contentType");
		exclude = filterConfig.getInitParameter("exclude");
	}

	/**
	 * All exceptions are caught and only printed, so a failure here never reaches the container.
	 * The finally block empties uploaded files on every path, including forwards, redirects and
	 * errors.
	 */
	public void doFilter(ServletRequest servletrequest,
			ServletResponse servletresponse, FilterChain filterchain)
			throws IOException, ServletException {
		try {
			HttpServletRequest httpServletRequest = (HttpServletRequest) servletrequest;
			HttpServletResponse httpServletResponse = (HttpServletResponse) servletresponse;
			if (httpServletRequest == null) {
				return;
			} else if (servletrequest instanceof HttpServletRequest
					&& servletresponse instanceof HttpServletResponse) {
				// The request encoding is set before any parameter is read, because the servlet
				// API ignores it once parameters have been parsed.
				if (encoding != null) {
					servletrequest.setCharacterEncoding(encoding);
					servletresponse.setCharacterEncoding(encoding);
				}
				if (contentType != null) {
				}
			}
			String url = httpServletRequest.getRequestURI();
			if ("/saml2".equals(url)) {
				httpServletRequest.getParameter("ORGN_NAME");
			}
			// Excluded URLs skip the node check. Any other URL that reaches a node not enabled for
			// this server gets its session invalidated and a 403.
			if (ServerUtil.isSingleDBMultiServerEnabled() && !ClientUtil.isROServer && !SingleDBMultiServer.isNodeEnabled(SingleDBMultiServer.getServerId(ClientUtil.getServerName())) && !MSPWebClientUtil.isMatches(exclude, url)) {
        			PasstrixliteUtil.invalidateSession(httpServletRequest);
	  		        httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "You do not have permissions to access");
	                return;
	            	}
			// Excluded paths bypass every later step, except those containing "api/pki", which
			// still go through the harmful-content check and organization setup.
			if (MSPWebClientUtil.isMatches(exclude, url)
					&& !url.contains("api/pki")) {
				filterchain.doFilter(httpServletRequest, httpServletResponse);
				return;
			}
			// A HARMFUL_CONTENT flag left by an earlier request is removed when the next request
			// gets this far.
			String harmfulContent = (String) PasstrixliteUtil
					.getSessionDataTypeAttribute(httpServletRequest,
							"HARMFUL_CONTENT");
			boolean isHarmfulContent = MSPUtil.isValid(harmfulContent)
					&& harmfulContent.equals("true");
			if (isHarmfulContent) {
				PasstrixliteUtil.removeSessionDataTypeAttribute(httpServletRequest,
						"HARMFUL_CONTENT");
			}
			Principal userPrincipal = httpServletRequest.getUserPrincipal();
			// Only unauthenticated requests are screened. On a hit, the flag is stored in the
			// session and the request is forwarded to the error page without running the chain.
			if (userPrincipal == null && checkHarmfulContent(httpServletRequest)) {
				PasstrixliteUtil.setSessionDataTypeAttribute(httpServletRequest,
						"HARMFUL_CONTENT", "true");
				ServletContext sc = this.filterConfig.getServletContext();
				sc.getRequestDispatcher("/jsp/CSSError.jsp").forward(servletrequest,
						servletresponse);
				return;
			}
			// Without MSP, no thread settings are made at all.
			boolean isMSP = MSPUtil.isMSPEnabled;
			if (!isMSP) {
				filterchain.doFilter(httpServletRequest, httpServletResponse);
				return;
			}
			if (isMSP && userPrincipal != null && url != null) {
				String organizationId = MSPWebClientUtil
						.getOrganizationFromSession(httpServletRequest);
				String isMSPUser = MSPWebClientUtil
						.getIsMSPUserFromSession(httpServletRequest);
				String isMSPAdmin = MSPWebClientUtil
						.getIsMSPAdminFromSession(httpServletRequest);
				String oid = null;
				// If any of the three MSP values is missing, the session values are rebuilt from
				// the organization id staged in SETORGVALUESINCOOKIE.
				if (organizationId == null || isMSPUser == null
						|| isMSPAdmin == null) {
					/**
					 * The MSP values are not yet in the session. Take the
					 * organization id stored in the session and set the MSP
					 * values from it; if there is none, invalidate the session
					 * and redirect the request.
					 */
					oid = (String) PasstrixliteUtil
							.getSessionDataTypeAttribute(httpServletRequest,
									"SETORGVALUESINCOOKIE");
					// With no staged id, the session is invalidated and the client is redirected;
					// the target depends on FeatureEditionMapper.isRAMOnly().
					if (oid == null || oid.equals("")) {
						log.info(" OrgId in session is NULL. Hence redirecting to Login Page "
								+ url);
						PasstrixliteUtil.invalidateSession(httpServletRequest);
						if (FeatureEditionMapper.isRAMOnly()) {
							httpServletResponse.sendRedirect(CDNServerUtil
									.getFilePath("/AMPHome.html"));
						} else {
							httpServletResponse.sendRedirect(
									"/PassTrixMain.cc");
						}
						return;
					} else {
						log.info("  OrgId " + oid
								+ " set in session Successfully.. " + url);
						MSPWebClientUtil.setMSPValuesInSession(
								httpServletRequest, oid,
								userPrincipal.getName());
						// The staging attributes are removed once the values are in the session,
						// but are kept for /STATE_ID paths and for sessions marked
						// IS_AUTH_KEY_LOGIN.
						if (!url.startsWith("/STATE_ID")
								&& PasstrixliteUtil
										.getSessionDataTypeAttribute(httpServletRequest,
														"IS_AUTH_KEY_LOGIN") == null) {
							PasstrixliteUtil.removeSessionDataTypeAttribute(httpServletRequest,
											"SETORGVALUESINCOOKIE");
							PasstrixliteUtil.removeSessionDataTypeAttribute(httpServletRequest,
											"ORGNAME");
						}
					}
				} else {
					/**
					 * An MSP user asking for another organization by name is
					 * switched to it if the user manages that organization.
					 * Otherwise the session values are set on the thread.
					 */
					String additional_orgLoginUrl_Param = httpServletRequest
							.getParameter("ORGN_NAME");
					// Example: the session holds organization 5, ORGN_NAME resolves to 7 and the
					// user manages 7, so the session values switch to 7 and the thread settings
					// below are skipped for this request.
					boolean overrideDone = false;
					if (additional_orgLoginUrl_Param != null
							&& "true".equalsIgnoreCase(isMSPUser)) {
						Long orgnId = OrganizationUtil
								.getOrgnID(additional_orgLoginUrl_Param);
						// A non-numeric session organization id throws here; the outer catch
						// swallows it and the chain never runs.
						long orgnInsessionLong = Long.parseLong(organizationId);
						if (orgnId != null
								&& orgnInsessionLong != orgnId.longValue()) {
							Long userId = PMPUtils
									.getUserIdFromSession(httpServletRequest);
							boolean isManagingClientOrg = OrganizationUtil
									.isUserManagingOrg(userId, orgnId);
							if (isManagingClientOrg) {
								MSPWebClientUtil.setMSPValuesInSession(
										httpServletRequest, "" + orgnId,
										userId);
								overrideDone = true;
							}
						}
					}
					if (!overrideDone) {
						PMPThreadLocal.setIsClientCall("true");
						PMPThreadLocal.setSkipOrganizationFilter("false");
						PMPThreadLocal.setOrganization(organizationId);
						PMPThreadLocal.setIsMSPUser(isMSPUser);
						PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
					}
				}
				// Clearing in finally keeps a pooled thread from carrying this organization into a
				// later request.
				try {
					filterchain.doFilter(servletrequest, servletresponse);
				} finally {
					PMPThreadLocal.clearClientThreadSettings();
				}
			} else {
				/**
				 * The organization of the request is taken from the "ORGNAME"
				 * entry of the session, or else from the ORGN_NAME request
				 * parameter, and its id is set on the thread.
				 */
				String organizationId = null;
				// This branch is reached only in MSP mode, when there is no principal or the URI
				// is null, so this check always holds. Settings are cleared first so values left
				// from an earlier request on this thread are not reused.
				if (MSPUtil.isMSPEnabled) {
					PMPThreadLocal.clearClientThreadSettings();
					String orgLoginUrl = (String) PasstrixliteUtil
							.getSessionDataTypeAttribute(httpServletRequest,
									"ORGNAME");
					// The session's ORGNAME takes precedence over the ORGN_NAME request parameter.
					if(orgLoginUrl == null){
						orgLoginUrl = httpServletRequest
								.getParameter("ORGN_NAME");
					}
					if (MSPUtil.isValid(orgLoginUrl)) {

						Long orgId = OrganizationUtil.getInstance()
								.getOrganizationId(orgLoginUrl);
						// An unknown organization name leaves the thread without an organization
						// while the chain still runs.
						if (orgId != null) {
							organizationId = String.valueOf(orgId);
							PMPThreadLocal.setOrganization(organizationId);
							PMPThreadLocal.setIsClientCall("true");
							PMPThreadLocal.setSkipOrganizationFilter("false");
						}
					} else {
						log.finest(" ## InValid - Org URL ## : " + orgLoginUrl
								+ " for URI " + url);
					}
				}
				try {
					filterchain.doFilter(servletrequest, servletresponse);
				} finally {
					if (MSPUtil.isMSPEnabled) {
						PMPThreadLocal.clearClientThreadSettings();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				emptyUploadedFile(servletrequest);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each uploaded file that still exists is overwritten with an empty string, leaving a
	 * zero-length file in place rather than deleting it. The attribute must hold a list of
	 * UploadedFileItem.
	 */
	private void emptyUploadedFile(ServletRequest servletrequest)
			throws IOException {
		if (servletrequest.getAttribute("MULTIPART_FORM_REQUEST") != null) {
			ArrayList<UploadedFileItem> list = (ArrayList) servletrequest
					.getAttribute("MULTIPART_FORM_REQUEST");
			for (UploadedFileItem item : list) {
				File f = item.getUploadedFile();
				if (f != null && f.exists()) {
					FileWriter fw = new FileWriter(f.getAbsoluteFile());
					fw.write("");
					fw.close();
				}
			}
		}
	}
	
	/**
	 * Checks every parameter value against both the whitelist and the blacklist checks. The first
	 * match is audited and returns true. Password, second-factor and license fields are never
	 * checked, and any exception is logged and yields false, so the request passes.
	 */
	private boolean checkHarmfulContent(HttpServletRequest request) {
		try {
			String ipAddress = ClientUtil.getRemoteHost(request);
			String userName = request.getParameter("j_username");
			Enumeration reqParamNames = request.getParameterNames();
			while (reqParamNames.hasMoreElements()) {
				String reqName = (String) reqParamNames.nextElement();
				// String.valueOf turns a null path info into "null", so contains cannot throw; on
				// paths with new-session or add-event, the events and event parameters are
				// skipped.
				if ((String.valueOf(request.getPathInfo()).contains("new-session") || String.valueOf(request.getPathInfo())
						.contains("add-event")) && ("events".equals(reqName) || "event".equals(reqName))) {
					continue;
				}
				if (reqName != null && !"j_password".equals(reqName) && !"2factor_password".equals(reqName) && !"license".equals(reqName)) {
					String[] reqVal = AuthorizationUtil.getParameterValues(request, reqName);
					if (reqVal != null) {
						for (int i = 0; i < reqVal.length; i++) {
							boolean xssWhiteListError = false;
							boolean xssBlackListError = false;
							xssWhiteListError = ClientUtil
									.isWhiteListed(reqVal[i]);
							xssBlackListError = ClientUtil
									.isBlackListed(reqVal[i]);
							if (xssWhiteListError || xssBlackListError) {
								// The audited user comes from j_username, else from username. If
								// no user id is found (null or 0), the localized unknown label is
								// recorded instead.
								userName = MSPUtil.isValid(userName) ? userName
										: request
												.getParameter("username");
								Long userId = PersistenceHandler
										.getUserId(userName);
								userName = (userId == null || userId
										.equals(Long.valueOf(0L))) ? I18NUserUtil
										.getMsg("java.ImportResourcesAction.Unknown")
										: userName;
								PersistenceHandler
										.userAudit(
												I18NUserUtil
														.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
												userName,
												ipAddress,
												AuditConstants.harmfulContentEntered,
												I18NUtil
														.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")
														+ reqVal[i]);
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log
					.log(Level.SEVERE,
							"Exception occured while checking Harmful content in request",
							e);
		}
		return false;
	}
}
