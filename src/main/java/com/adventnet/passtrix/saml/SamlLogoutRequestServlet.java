/*
 * Starts SAML single logout in the browser for a user who is signed in, and sends anyone without a
 * user principal back to the application root. A GET or POST runs processRequest, then logout,
 * which finds the service provider and identity provider pair and builds or reuses a LogoutRequest
 * in getLogoutRequest. sendLogoutRequestToIdP then writes an HTML page that delivers the request,
 * either as a redirect with a signed query string or as an auto-submitted form. Shared state lives
 * in the session: CURRENT_SAML_IDP_ISSUER, saml.nameID and saml.nameIDFormat are read, and the
 * request ID is stored as AuthID.
 */
package com.adventnet.passtrix.saml;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlProviderHolder;
import com.adventnet.passtrix.saml.data.property.DigestAlgorithm;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SamlLogoutRequestServlet extends HttpServlet {
	
	/**
	 * The trailing Z is a literal, not a zone pattern, so the formatter must be set to UTC, as
	 * generateSubstitutor does, or the timestamp would be wrong.
	 */
	private static final String SAML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	private static final Logger LOGGER = Logger.getLogger(SamlLogoutRequestServlet.class.getName());
	
	/**
	 * Built once when the class loads. The words id, issueInstant, destinationStr, issuer and
	 * nameIdStr are placeholders that generateSubstitutor's map and getLogoutRequest fill in.
	 */
	private static String logoutRequestTemplate = null;
	
	static {
		StringBuilder template=new StringBuilder();
		template.append("<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ");
		template.append("ID=\"id\" ");
		template.append("Version=\"2.0\" ");
		// The destinationStr placeholder sits right after the closing quote. Its value carries its
		// own leading space, or is empty, so the tag stays well formed either way.
		template.append("IssueInstant=\"issueInstant\"destinationStr >");
		template.append("<saml:Issuer>issuer</saml:Issuer>");
		template.append("nameIdStr</samlp:LogoutRequest>");
		logoutRequestTemplate=template.toString();
	}
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,Exception {
		// Only an authenticated user has a session to log out. Others get a plain redirect and no
		// SAML traffic.
		if(request.getUserPrincipal()!=null) {
			logout(request,response);
		} else {
			response.sendRedirect(getContextPath(request));
			return;
		}
	}
	
	private SamlProviderHolder initializeSamlProviders(HttpServletRequest request) throws Exception {
		// The service provider is looked up by the scheme, host and port of this request's URL.
		// The identity provider is looked up by the issuer stored in the session at login.
		// String.valueOf turns a missing attribute into the text "null", so the lookup fails with
		// the exception below instead of a NullPointerException.
		String spAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(String.valueOf(request.getRequestURL()));
		String idpIssuer = String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
		return SamlFactory.getSamlDataFetchUtil().getSamlProviderHolder(spAccessUrl, idpIssuer).orElseThrow(()-> new Exception("Respective SP & IDP not found, SpAccessUrl: "+spAccessUrl+" IdpIssuer"+idpIssuer));
	}
	private void logout(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException,Exception{
		SamlProviderHolder samlProviderHolder = initializeSamlProviders(request);
		String sloUrl = samlProviderHolder.getIdentityProvider().getLogoutUrl();//Logout URL of IDP
		 
		// Checked here because both the Destination attribute and the redirect or form target are
		// built from this URL.
		if (sloUrl == null) 
		{
			throw new RuntimeException("Logout URL of IDP is not configured.");
		}
		String samlLogoutRequestString = getLogoutRequest(request, samlProviderHolder);
		sendLogoutRequestToIdP(request, samlProviderHolder, samlLogoutRequestString, response);
	}
	
	private String getLogoutRequest(HttpServletRequest request, SamlProviderHolder samlProviderHolder) throws IOException, ServletException {
		String samlLogoutRequest=null;
		String currentUrl = null;
		String logoutRequestString=null;
		String entyId=null;
		if (request != null) {
			samlLogoutRequest = request.getParameter("SAMLRequest");
			currentUrl = request.getRequestURL().toString();			
		}
		// With no incoming SAMLRequest parameter, a new request is built. Otherwise the supplied
		// one is decoded, inflated and passed on as it is, and only its ID is read.
		if (samlLogoutRequest==null) {
			logoutRequestString=logoutRequestTemplate;
			entyId=SAMLUtil.generateUniqueID();
			Map<String,String> valueMap=generateSubstitutor(request,samlProviderHolder); 
			valueMap.put("id",entyId);
			// Each key is used as a regular expression and replaces only its first match in the
			// template. quoteReplacement keeps any $ or \ in a value literal, so a domain-prefixed
			// name such as CORP\alice survives the substitution.
			for (String key: valueMap.keySet()) {
				logoutRequestString = logoutRequestString.replaceFirst(key, Matcher.quoteReplacement(valueMap.get(key)));
			}
			try {
				// Only the freshly built XML is signed here, and only when the identity provider
				// property asks for a signed request. The redirect binding also signs the query
				// string separately.
				if(samlProviderHolder.getIdentityProviderProperty().isLogoutRequestSigned()) {
					logoutRequestString = SAMLUtil.addSign(SAMLUtil.convertStringToDocument(logoutRequestString),samlProviderHolder);
				}
			} catch (XPathExpressionException xPathExp) {
				throw new ServletException("Exception during SAML authentication"+ xPathExp);
			} catch (XMLSecurityException xmlSecExp) {
				throw new ServletException("Exception during SAML authentication" + xmlSecExp);
			}
			LOGGER.log(Level.FINE, "Logout request to be sent to IDP :: " + logoutRequestString);
		} else {
			logoutRequestString = SAMLUtil.base64decodedInflated(samlLogoutRequest);
			entyId = getId(logoutRequestString);
		}
		// The request ID, either new or taken from the incoming request, is kept in the session
		// under AuthID.
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "AuthID", entyId);
		return logoutRequestString;
	}
	
	/**
	 * Plain Base64 with no deflate step, the same encoding the POST binding uses, unlike the
	 * deflated form in sendGetRequestToIDP.
	 */
	public String getEncodedLogoutRequest(String logoutRequestString) throws IOException {
		String encodedLogoutRequest = SAMLUtil.base64encoder(logoutRequestString);
		return encodedLogoutRequest;
	}

	
	private static String getId(String samlLogoutRequestString)
	{
		Document document = SAMLUtil.loadXML(samlLogoutRequestString);
		return getId(document);
	}
	
	/**
	 * Returns the root element's ID attribute. Any exception, such as a document that failed to
	 * load, is swallowed and yields null.
	 */
	private static String getId(Document samlLogoutRequestDocument){
		String docId = null;
		try{
			Element rootElement = samlLogoutRequestDocument.getDocumentElement();
			rootElement.normalize();
			docId = rootElement.getAttribute("ID");
		}catch(Exception e){}
		return docId;
	}
	
	/**
	 * Builds the value for each template placeholder except id, which getLogoutRequest adds. The
	 * NameID is picked in this order: the session's saml.nameID with its stored format, then the
	 * login name with the configured format, then the identity provider's issuer with the entity
	 * format.
	 */
	private Map<String,String> generateSubstitutor(HttpServletRequest request, SamlProviderHolder samlProviderHolder){
		
		
		Map<String,String> valueMap=new HashMap<>();
		SimpleDateFormat sdf = new SimpleDateFormat(SAML_DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String issueInstantString = sdf.format(new Date());
		valueMap.put("issueInstant",issueInstantString);
		String destinationStr = "";
		String slo = samlProviderHolder.getIdentityProvider().getLogoutUrl();
		if (slo != null) 
		{
			destinationStr = " Destination=\"" + slo + "\"";
		}
		valueMap.put("destinationStr",destinationStr);
		valueMap.put("issuer",samlProviderHolder.getServiceProvider().getIssuer());
		String nameIdFormat = null;
		String nameID = null;
			nameID = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "saml.nameID");
			nameIdFormat = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "saml.nameIDFormat");
		// A stored saml.nameID wins even if its format is null. In that case generateNameId simply
		// leaves out the Format attribute.
		if(nameID == null) {
			nameID = PasstrixliteUtil.getLoginName();
			if(nameID != null) {
				String domainName = PasstrixliteUtil.getDomainName();
				// The domain is used only when it is present and not "-". For example, domain CORP
				// and login alice give CORP\alice.
				if(domainName != null && !domainName.isEmpty() && !"-".equals(domainName)) {
					nameID = domainName + "\\" + nameID;
				}
				nameIdFormat = getSpNameIDFormat(samlProviderHolder.getIdentityProviderProperty());
			} 
			else
			{
				nameID = samlProviderHolder.getIdentityProvider().getIssuer();
				nameIdFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
			}
		}
		String nameIdStr = generateNameId(nameID, null, nameIdFormat);
		valueMap.put("nameIdStr", nameIdStr);
		return valueMap;
	}
	/**
	 * Builds a single saml:NameID element in its own document and serializes it. The value is
	 * escaped first, and SPNameQualifier and Format are added only when they are non-empty. Every
	 * call in this class passes null for spnq. If building fails, the error is logged and null is
	 * returned.
	 */
	private static String generateNameId(String value,String spnq,String format)
	{
		value = ClientUtil.getEscapedSearchString(value);
		String res = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().newDocument();
			Element nameId = doc.createElement("saml:NameID");
			if(spnq != null && !spnq.isEmpty())
				nameId.setAttribute("SPNameQualifier", spnq);
			if(format != null && !format.isEmpty())
				nameId.setAttribute("Format", format);
			nameId.appendChild(doc.createTextNode(value));
			doc.appendChild(nameId);
			res=SAMLUtil.convertDocumentToString(doc);
		}
		catch(Exception exp)
		{
			LOGGER.log(Level.SEVERE, "Error executing generateNameId: "+exp.getMessage(), exp);
		}
		return res;
	}
	private String getSpNameIDFormat(IdentityProviderProperty identityProviderProperty) {
		String nameIdFormat = identityProviderProperty.getNameIdFormat().getType();
		if (identityProviderProperty.isReplaceSamlVersionInNameIdFormat()) {
			// Every version-like number in the format is replaced with the configured SAML
			// version's string form. For example,
			// urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified becomes ...SAML:2.0:... when
			// that string is 2.0.
			nameIdFormat = nameIdFormat.replaceAll("\\d+\\.\\d+", identityProviderProperty.getSamlVersion().toString());
		}
		return nameIdFormat;
	}
	
	private String getContextPath( HttpServletRequest request ) {
		// A root-deployed application has an empty context path, so "/" is used to keep the
		// redirect target valid.
		return (StringUtils.isEmpty(request.getContextPath()) ? "/" : request.getContextPath());
	}
	
	private void sendLogoutRequestToIdP(HttpServletRequest request, SamlProviderHolder samlProviderHolder, String samlLogoutRequestXmlString, HttpServletResponse response) throws Exception {

		// Any protocol other than POST, including null, takes the redirect path.
		if (IdentityProviderProtocolBinding.POST.equals(samlProviderHolder.getIdentityProvider().getProtocol())) {
			sendPostRequestToIDP(request, samlProviderHolder, samlLogoutRequestXmlString, response);
		} else {
			sendGetRequestToIDP(request, samlProviderHolder, samlLogoutRequestXmlString, response);
		}
	 }

	/**
	 * Send SAMLRequest to IdP(Redirection mode)
	 *
	 * <p>
	 * &nbsp;&emsp;Redirection mode(HTTP Redirect): In this mode SAMLRequest is
	 * send to IdP via browser using query parameters. Since redirection is done via
	 * browser SAMLRequest should be in string format.
	 *
	 * @param samlLogoutRequestXmlString - SAMLRequest document in string format
	 * @param response                   - HttpServletResponse to send SAMLRequest to
	 *                                   IdP
	 * @throws Exception
	 */
	private void sendGetRequestToIDP(HttpServletRequest request, SamlProviderHolder samlProviderHolder, String samlLogoutRequestXmlString, HttpServletResponse response) throws Exception {
		
		// For the redirect binding the XML is deflated, Base64 encoded and then URL encoded before
		// it goes in the query string.
		String preparedSamlLogoutRequest = PasstrixliteUtil.encodeURL(SAMLUtil.deflatedBase64encoded(samlLogoutRequestXmlString));

		// SHA256 picks the RSA-SHA256 URI. Every other digest setting falls back to RSA-SHA1, and
		// that URI is sent as SigAlg with the signature.
		String sigAlg = DigestAlgorithm.SHA256.equals(samlProviderHolder.getIdentityProviderProperty().getDigestAlgorithm())
							? "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"
							: "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

		String preparedSigAlg = PasstrixliteUtil.encodeURL(sigAlg);
		
		
		// A new random RelayState is generated on each call.
		String preparedRelayState=PasstrixliteUtil.encodeURL(SAMLUtil.getSecureId());
		String parameterString = "SAMLRequest=" + preparedSamlLogoutRequest+"&RelayState="+preparedRelayState;
		// The signature is added only for a request this servlet built. A relayed incoming
		// SAMLRequest goes out without SigAlg or Signature. The signed text is the URL-encoded
		// SAMLRequest, RelayState and SigAlg pairs, in that order, exactly as they appear in the
		// final query.
		if (request.getParameter("SAMLRequest") == null) {
			parameterString = parameterString+"&SigAlg=" + preparedSigAlg;
			String preparedSignature = PasstrixliteUtil.encodeURL(SAMLUtil.signAndBase64(parameterString, samlProviderHolder));
			parameterString = parameterString+"&Signature="+preparedSignature;
		}
		String httpRedirectRequest = samlProviderHolder.getIdentityProvider().getLogoutUrl()+"?"+parameterString;
		
		// reset clears headers and buffered content, including the content type set in doGet or
		// doPost, so it is set again here.
		response.reset();
		response.setContentType("text/html");
		
		StringBuilder stBuild = new StringBuilder();
		stBuild.append("<html>");
		stBuild.append("<body>");
		// The script tag carries the request's nonce so a nonce-based Content-Security-Policy lets
		// the inline redirect run.
		stBuild.append("<script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>");
		stBuild.append("window.location.href = '" + httpRedirectRequest + "';");
		stBuild.append("</script>");
		stBuild.append("</body>");
		stBuild.append("</html>");
		
		LOGGER.log(Level.FINE, "sending get request to logout from IDP :: " + stBuild.toString());
		
		PrintWriter prw = response.getWriter();
		prw.write(stBuild.toString());
		prw.flush();
	}

	/**
	 * Send SAMLRequest to IdP(HTTP POST mode)
	 *
	 * <p>
	 * &nbsp;&emsp;HTTP POST mode (HTTP Form Post): In this mode SAMLRequest is send
	 * to IdP via browser using HTTP POST body. SAMLRequest should be in base64
	 * encoded format for HTTP POST mode.
	 *
	 * @param samlLogoutRequestXmlString - SAMLRequest document in string format
	 * @param response                   - HttpServletResponse to send SAMLRequest to
	 *                                   IdP
	 * @throws IOException
	 */
	private void sendPostRequestToIDP(HttpServletRequest request, SamlProviderHolder samlProviderHolder, String samlLogoutRequestXmlString, HttpServletResponse response) throws IOException {

		// The POST binding sends Base64 without deflate. Both the value and the form action are
		// HTML-attribute encoded because they are placed inside single-quoted attributes.
		String preparedSamlLogoutRequest = PasstrixliteUtil.encodeHTMLAttribute(SAMLUtil.base64encoder(samlLogoutRequestXmlString));
		String preparedSamlLogoutUrl = PasstrixliteUtil.encodeHTMLAttribute(samlProviderHolder.getIdentityProvider().getLogoutUrl());

		response.reset();
		response.setContentType("text/html");
		StringBuilder stBuild = new StringBuilder();
		stBuild.append("<html>");
		stBuild.append("<body>");
		stBuild.append("<form name='form' action='" + preparedSamlLogoutUrl + "' method='post'>");
		stBuild.append("<input type='hidden' name='SAMLRequest' value='" + preparedSamlLogoutRequest + "'>");
		stBuild.append("</form>");
		stBuild.append("<script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>");
		// Waiting for DOMContentLoaded means the form exists before submit is called.
		stBuild.append("window.addEventListener('DOMContentLoaded', function() {");
		stBuild.append("document.forms['form'].submit();");
		stBuild.append("});");
		stBuild.append("</script>");
		stBuild.append("</body>");
		stBuild.append("</html>");

		LOGGER.log(Level.FINE, "sending post request to logout from IDP :: " + stBuild.toString());

		PrintWriter prw = response.getWriter();
		prw.write(stBuild.toString());
		prw.flush();

	}

	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Any failure in the logout flow, including a missing provider pair or logout URL, is
		// rethrown as a ServletException whose message holds the original exception's text.
		try{
			response.setContentType("text/html");
			processRequest(request,response);
		}catch(Exception exp){
			throw new ServletException("Exception during SAML authentication"+ exp);
		}
	} 

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Same handling as doGet. A relayed SAMLRequest can arrive as either a query or a form
		// parameter, and getParameter reads both.
		try{
			response.setContentType("text/html");
			processRequest(request, response);
		}catch(Exception exp){
			throw new ServletException("Exception during SAML authentication"+ exp);
		}
	}
}
