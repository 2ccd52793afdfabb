/*
 * Shared helpers for the API and mobile request layers. They build success and error replies as
 * JSON or XML and write them to the servlet response. They check a login against local, LDAP,
 * RADIUS or AuthSession back ends, and they issue, store, look up and retire auth tokens in
 * Ptrx_ApiAuthKey, Ptrx_MobileAuthKey and Ptrx_IntegrationAppDetails. They also map request
 * headers and app names to numeric client types for auditing, keep per-user mobile and add-on
 * access flags, replay offline audits and close account sessions. Many methods read or set
 * organization fields in PMPThreadLocal, so the per-organization tables they touch depend on that
 * thread state being set first. Several methods save and restore that state around their work.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.PAM;
import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.callback.LoginCallbackHandler;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.scim.utils.ScimUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.EntityResolverImpl;
import com.adventnet.passtrix.security.HandShakeUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LDAPLoginModule;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PassTrixRadiusAuthenticator;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.AuthSessionFactory;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no per-instance state. The private constructor and getInstance keep instance-method
 * callers on one shared object, while most helpers are static and need no instance at all.
 */
public class PMPAPIUtil 
{    
    private static Logger logger = Logger.getLogger(PMPAPIUtil.class.getName());

    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static PMPAPIUtil pmpApiUtil = null;

    /**
     * Fixed salt used wherever a REST token is hashed with SHA-512 for storage or lookup:
     * getAPIEncryptedAuthToken, getEncryptedAuthToke and addScopeBasedApiAuthToken all hash with
     * it. Changing it makes every stored hash stop matching the plain keys clients hold.
     */
    private static final String APIKEY_DBSTORE_SALT = "APIKEY_DBSTORE_SALT_PLACEHOLDER";
    
    public static final String PMP_REST_API     = "PMP_REST_API";       // rest-api scope name
    public static final String PMP_MOBILE_API   = "PMP_MOBILE_API";     // mobile-app scope name
    public static final String PMP_REMOTE_ACCESS   = "PMP_REMOTE_ACCESS";  // remote connect scope name
    public static final String PMP_API_SCOPE    = "scope";              // param name for scope
    /**
     * getProperScopeValue returns PMP_REST_API for a null scope, so a request that names no scope
     * is treated as this one.
     */
    public static final String PMP_API_DEFAULT_SCOPE    = PMP_REST_API;
    public static final String PMP_APP_SDP      = "SDP";
    public static final String PMP_APP_SDP_ON_DEMAND  = "SDPOnDemand";
	public static final String PMP_APP_SERVICENOW  = "SERVICENOW";
	public static final String PMP_APP_JENKINS  = "Jenkins"; 
	public static final String PMP_APP_ANSIBLE  = "Ansible";
	public static final String PMP_APP_CHEF  = "Chef";
	public static final String PMP_APP_PUPPET  = "Puppet";
	public static final String PMP_APP_DC = "DC";
	public static final String PMP_APP_ADSSP = "ADSSP";
	public static final String PMP_APP_ELA = "ELA";
	public static final String PMP_APP_UEBA = "LOG360UEBA";
    public static final String PMP_APP_ADMP  = "ManageEngine ADManager Plus";
    public static final String PMP_ME_ADMP  = "ADMP";
    public static final String PMP_APP_ANALYTIC_PLUS  = "Analytics Plus";
    public static final String PMP_ME_ELA  = "ManageEngine EventLog Analyzer";
    public static final String PMP_ME_UEBA  = "ManageEngine Log360 UEBA";
    public static final String PMP_ME_ACP  = "ACP";
    
    /**
     * Scopes accepted by isScopeValueAllowed. Membership is an exact, case-sensitive String match,
     * and a null scope is let through separately.
     */
    public static final ArrayList<String> API_SCOPES    = new ArrayList<String>(Arrays.asList(new String[] { PMP_REST_API, PMP_MOBILE_API, PMP_REMOTE_ACCESS }));

    public static final String PMP_APP_ITOM = "ITOM";
    
    public static final ArrayList<String> DIRECT_ACCESS_API_SCOPES    = new ArrayList<String>(Arrays.asList(new String[] { PMP_REMOTE_ACCESS, PMP_MOBILE_API}));
    public static final ArrayList<String> DIRECT_ACCESS_API_APPNAMES  = new ArrayList<String>(Arrays.asList(new String[] { PMP_APP_ITOM, PMP_APP_SDP, PMP_APP_ANALYTIC_PLUS }));
    
    public static final String SESSION_IS_AUTH_KEY_LOGIN             = "IS_AUTH_KEY_LOGIN";
    public static final String SESSION_AUTH_KEY_LOGIN_USERNAME       = "AUTH_KEY_LOGIN_USERNAME";
    public static final String SESSION_AUTH_KEY_LOGIN_SCOPE          = "AUTH_KEY_LOGIN_SCOPE";
    
    public static final String SESSION_AUTHORIZE_IS_AUTH_KEY_LOGIN         = "AUTHORIZE_IS_AUTH_KEY_LOGIN";
    public static final String SESSION_AUTHORIZE_AUTH_KEY_LOGIN_DETAILS     = "AUTHORIZE_AUTH_KEY_LOGIN_DETAILS";
    
    // MobileAPI parameters
    public static final String APP_NAME = "APP_NAME";
    public static final String APP_USERNAME = "APP_USERNAME";
    public static final String APP_USEREMAIL = "APP_USEREMAIL";
    public static final String APP_URL  = "APP_URL";
    public static final String PRODUCT_NAME  = "PRODUCT_NAME";
    public static final String APP_PORT = "APP_PORT";
    public static final String APP_ISHTTPS = "APP_ISHTTPS";
    public static final String APP_IDENTITYPARAM  = "APP_IDENTITYPARAM";
    public static final String APP_ORGNAME  = "APP_ORGNAME";
    public static final Long PMP_INVALID_USERID = -999L;
    
    public static final String APP_AUTHTOKEN = "APP_AUTHTOKEN";
    public static final String RDP_TOKEN = "RDPTOKEN";
    public static final String APP_SCOPE = "APP_SCOPE";
    public static final String APP_RESOURCEID = "APP_RESOURCEID";
    public static final String APP_ACCOUNTID = "APP_ACCOUNTID";
    public static final String APP_ACCESSTYPE = "APP_ACCESSTYPE";
    public static final String APP_ACCESSTYPE_RDP   = "RDP";
    public static final String APP_ACCESSTYPE_SSH   = "SSH";
    public static final String APP_ACCESSTYPE_VNC   = "VNC";
    public static final String APP_ACCESSTYPE_SQL   = "SQL";
    public static final String APP_ACCESSTYPE_TELNET   = "TELNET";
	public static final String APP_ACCESSTYPE_RDPCONSOLE = "RDPCONSOLE";
    public static final String APP_ACCESSTYPE_REMOTEAPP = "REMOTEAPP";
    public static final String REMOTEAPP_ID = "APP_REMOTEAPPID";
    
    /**
     * Remote access types as plain String constants; a contains check on this list is exact and
     * case-sensitive, so 'rdp' would not match APP_ACCESSTYPE_RDP.
     */
    public static final ArrayList<String> APP_ACCESSTYPES_LIST   = new ArrayList(Arrays.asList(new String[]{ APP_ACCESSTYPE_RDP, 
                                                                                                APP_ACCESSTYPE_SSH, 
                                                                                                APP_ACCESSTYPE_TELNET,        
																								APP_ACCESSTYPE_RDPCONSOLE, 
                                                                                                APP_ACCESSTYPE_SQL, 
                                                                                                APP_ACCESSTYPE_VNC,
                                                                                                APP_ACCESSTYPE_REMOTEAPP }));
    public static final String APP_HANDSHAKEKEY   = "HANDSHAKE_KEY";  
    
    public static final String PMP_APP_AUTOMATIONANYWHERE = "Automation Anywhere";
    public static final String PMP_APP_CORTEX_XSOAR = "Cortex XSOAR";
    public static final String APP_TYPE = "APP_TYPE"; 
    public static final String APP_SESSIONLINK_ID = "SESSION_LINK_ID"; 
    public static final String PMP_APPTOKEN_ACCESS = "PMP_APPTOKEN_ACCESS"; 
    
    public static final String SDK = "SDK";
    
    public static final String SERVER_NAME = "SERVER_NAME";  
    public static final String APP_ID = "APP_ID"; 
    public static final String QNTRL = "QNTRL";

    public static final ArrayList<String> ACCESSCONTROLE_ACCESS_APPNAME 		= new ArrayList(Arrays.asList(new String[]{PMP_APP_SDP, PMP_APP_SDP_ON_DEMAND, PMP_APP_SERVICENOW }));
            
    /**
     * Private so the only instance comes from getInstance.
     */
    private PMPAPIUtil()
    {            
    }
    
    /**
     * Synchronized so two threads racing on the first call cannot each build an instance. Later
     * calls still take the lock but only return the cached object.
     */
    public static synchronized PMPAPIUtil getInstance()
    {
        if(pmpApiUtil == null)
        {
            pmpApiUtil = new PMPAPIUtil();
        }
        return pmpApiUtil;
    }
    
    /**
     * Removes every 'json/' substring, splits on '/', and drops the first segment. For example,
     * '/api/json/resources/12' becomes '/api/resources/12', tokenizes to api, resources, 12, and
     * returns [resources, 12]. StringTokenizer skips empty tokens, so doubled slashes add no empty
     * entries. A null path throws NullPointerException.
     */
    public ArrayList<String> getURLTokenList(String reqPath)
    {
        reqPath = reqPath.replaceAll("json/","");
        ArrayList<String> urlTokenList = new ArrayList<String>();
        StringTokenizer token = new StringTokenizer(reqPath, "/");
        if (token.hasMoreTokens())
        {
            // The first segment is discarded here, so a path with a single segment yields an empty
            // list.
            token.nextToken();
            while (token.hasMoreTokens())
            {
                urlTokenList.add(token.nextToken());
            }
        }

        return urlTokenList;
    }

    /**
     * Serializes the DOM through an identity Transformer with indentation on. The StringWriter
     * held by the StreamResult collects the text, and getWriter().toString() returns it. The XML
     * declaration is not suppressed.
     */
    public String getDocumentAsString(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult res = new StreamResult(new StringWriter());
        transformer.transform(new DOMSource(doc), res);
        return res.getWriter().toString();
    }
    
    /**
     * Only the exception's message is used. ex must be non-null, and a null message is passed on
     * as null.
     */
    public void sendXMLErrorResponse(String status, Exception ex, String operationName, HttpServletResponse response) throws Exception
    {
        sendXMLErrorResponse(status, ex.getMessage(), operationName, response);
    }
    
    /**
     * In JSON mode the status argument is not read; the reply is built with the failure flag
     * false. In XML mode status becomes the result element's status text. Either way the writer is
     * closed afterwards, so nothing more can be added to the body.
     */
    public void sendErrorResponse(boolean isJson, String status, Exception ex, String operationName, HttpServletResponse response) throws Exception
    {
        logger.log(Level.SEVERE, "Exception when performing operation - " + operationName);
        if(isJson)
        {
            String responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, ex.getMessage(), false);
            PrintWriter pr = response.getWriter();
            pr.println(responseStr);
            pr.close();
        }
        else
        {
            sendXMLErrorResponse(status, ex.getMessage(), operationName, response);
        }
    }
    
	 /**
	  * Passes 0 as the status code to the full form below.
	  */
	 public void sendErrorResponse(boolean isJson, String status, String operationName, String message, HttpServletResponse response) throws Exception {
        sendErrorResponse(isJson, status, operationName, message, response, 0);
    }
    
	/**
	 * Same as the exception form but takes the message text directly and forwards statusCode into
	 * the JSON body. The HTTP status line of the response itself is not set here.
	 */
	public void sendErrorResponse(boolean isJson, String status, String operationName, String message, HttpServletResponse response, int statusCode) throws Exception {
        logger.log(Level.SEVERE, "Exception when performing operation - " + operationName);
        if (isJson) {
            String responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, message, false, statusCode);
            PrintWriter pr = response.getWriter();
            pr.println(responseStr);
            pr.close();
        } else {
            sendXMLErrorResponse(status, message, operationName, response);
        }
    }

    /**
     * SCIM callers get ScimUtils' error body with code '400', sent as application/json with HTTP
     * 400 through the three-argument writeOutputResponse. On that path only message and response
     * are used; every other argument matters only on the non-SCIM path.
     */
    public void sendErrorResponse(boolean isJson, String status, String operationName, String message, HttpServletResponse response, int statusCode, boolean isScim) throws Exception {
        if (isScim) {
            String scimErrorMessage = ScimUtils.scimErrorResponse(message, "400");
            writeOutputResponse(scimErrorMessage, response, Response.Status.BAD_REQUEST.getStatusCode());
        } else {
            sendErrorResponse(isJson, status, operationName, message, response, statusCode);
        }
    }
    
    /**
     * Builds a result element from status and message, wraps it in an operation element named by
     * operationName, and writes it as UTF-8 XML. The log entry is written at SEVERE whatever the
     * status text is.
     */
    public void sendXMLErrorResponse(String status, String message, String operationName, HttpServletResponse response) throws Exception
    {
        logger.log(Level.SEVERE, "Sending response - status - " + status + " - message - " + message + " for operation - " + operationName);
        String resultElement = PMPAPIXMLUtil.getInstance().getResultElement(status, message);
        String outputElement = PMPAPIXMLUtil.getInstance().wrapOperationElement(resultElement, operationName);
        writeOutputResponse(outputElement, response);
    }
    
    /**
     * Content type and character encoding are set before getWriter because a servlet response
     * writer fixes its encoding when first obtained. Setting them after that call would not change
     * the writer's charset.
     */
    public void writeOutputResponse(String output, HttpServletResponse response) throws Exception
    {
        response.setHeader("Content-Type","text/xml;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");   
        PrintWriter pout = response.getWriter();
        pout.print(output);
        pout.close();
    }

    /**
     * JSON variant. It sets the HTTP status and content type but names no charset, so the writer
     * uses whatever encoding the response already has or the container default.
     */
    public void writeOutputResponse(String output, HttpServletResponse response, int httpStatus) throws Exception {
        response.setContentType("application/json");
        response.setStatus(httpStatus);
        PrintWriter pout = response.getWriter();
        pout.print(output);
        pout.close();
    }
    
    /**
     * The writer is fetched before the DOM is serialized. A transform failure throws out of
     * getDocumentAsString before anything is written or the writer is closed.
     */
    public void writeOutputResponse(Document xmlOutputDoc, HttpServletResponse response) throws Exception
    {
       response.setHeader("Content-Type","text/xml;charset=UTF-8");
       response.setCharacterEncoding("UTF-8");        
       PrintWriter pout = response.getWriter();
       pout.write(getDocumentAsString(xmlOutputDoc));
       pout.close();
    }
    
    /**
     * Maps success to the status text 'Success' or 'Failed', then wraps the result element in an
     * operation element. It returns the XML text without writing anything.
     */
    public String getXMLResponse(String operationName, String message, boolean success)
    {
        String resultElement = null;
        
        if(success)
        {
            resultElement = PMPAPIXMLUtil.getInstance().getResultElement("Success", message);
        }
        else
        {
            resultElement = PMPAPIXMLUtil.getInstance().getResultElement("Failed", message);
        }
        String operationElement = PMPAPIXMLUtil.getInstance().wrapOperationElement(resultElement, operationName);

        return operationElement;
    }

    /**
     * Wraps a single name/value pair in a map and reuses the map form with an empty request URL.
     * For example, detailName 'USERID' with detailValue 5 produces a details block holding only
     * that entry.
     */
    public String getResponse(boolean isJson, String operationName, String message, String detailName, Object detailValue) throws PMPAPIException
    {
        HashMap props = new HashMap();
        props.put(detailName,detailValue);
        return getResponse(isJson, operationName, props, "", message);
    }
    
    /**
     * Passes 0 as the status code.
     */
    public String getResponse(boolean isJson, String operationName, String message, boolean success) throws PMPAPIException
    {
        return getResponse(isJson, operationName, message, success, 0);
    }
    
    /**
     * JSON replies carry statusCode. The XML branch uses only the success flag.
     */
    public String getResponse(boolean isJson, String operationName, String message, boolean success, int statusCode) throws PMPAPIException
    {
        if(isJson)
        {
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, message, success, statusCode);
        }
        
        return getXMLResponse(operationName, message, success);
    }
    
    /**
     * Method to get the response for request, which was read from input details.
     */
    public String getResponseForRequest(boolean isJson, String operationName, Map requestDetails, String requestURL, String message) throws PMPAPIException
    {
        if(isJson)
        {
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, requestDetails, requestURL, message, false);
        }
        return PMPAPIXMLUtil.getInstance().convertRequestDetailsToXML(operationName, requestDetails, requestURL, message);
    }
	
	/**
	 * Builds JSON whatever isJson says. The status is always 'Success' and the filters map becomes
	 * the Details object. Any failure is logged and replaced by a PMPAPIException with a fixed
	 * message, so the cause appears only in the log.
	 */
	public String getResponseForFilters(boolean isJson, Map filters, String operationName, String message) throws PMPAPIException {
        try {
            JSONObject resultElement = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message);
            JSONObject jsonObj = PMPAPIJSONUtil.getInstance().getJSONObj(filters, false);
            resultElement.put("Details", jsonObj);
            return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultElement).toString();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new PMPAPIException("Error while getting Request Filters");
        }
    }
    
    /**
     * In XML the details element comes before the result element, both inside the operation
     * element. requestURL is passed only on the JSON branch.
     */
    public String getResponse(boolean isJson, String operationName, Map details, String requestURL, String message) throws PMPAPIException
    {
        if(isJson)
        {
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, details, requestURL, message);
        }
        
        StringBuffer newDetailsElementBuff = new StringBuffer();
        newDetailsElementBuff.append(PMPAPIXMLUtil.getInstance().getParametersXML(details));
        String newDetailElement = PMPAPIXMLUtil.getInstance().wrapDetailsElement(newDetailsElementBuff.toString());
        String resultElement = PMPAPIXMLUtil.getInstance().getResultElement("Success", message);
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append(newDetailElement);
        xmlBuff.append(resultElement);

        return PMPAPIXMLUtil.getInstance().wrapOperationElement(xmlBuff.toString(), operationName);
    }

    
    public String getResponse(boolean isJson, String operationName, List<Map> details, String requestURL, String message) throws PMPAPIException
    {
        if(isJson)
        {
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, details, requestURL, message);
        }
        
        return PMPAPIXMLUtil.getInstance().iterateAndGetXMLResponse(operationName, details, requestURL, message);
    }
    
    /**
     * Only entries whose value is a Map become details elements; all other values are skipped.
     * Keys must be Strings or the cast fails. Here the result element comes first, followed by one
     * details element per map in the map's own key iteration order. requestURL is not read on this
     * path.
     */
    public String getXMLForMultipleRequests(String operationName, Map data, String requestURL, String message, String successStatus) throws PMPAPIException
    {
        StringBuffer buff = new StringBuffer();
        
        for (Iterator i = data.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object value = data.get(key);
            if(value instanceof Map)
            {
                String requestDetailsXML = PMPAPIXMLUtil.getInstance().getParametersXML((Map)value);
                String detailsElement = PMPAPIXMLUtil.getInstance().wrapDetailsElement(requestDetailsXML);
                buff.append(detailsElement);
            }
        }
               
        String resultElement = PMPAPIXMLUtil.getInstance().getResultElement(successStatus, message);
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append(resultElement);
        xmlBuff.append(buff.toString());

        return PMPAPIXMLUtil.getInstance().wrapOperationElement(xmlBuff.toString(), operationName);
    }
    
    /**
     * Same reply with the status text fixed to 'Success'.
     */
    public String getXMLForMultipleRequests(String operationName, Map data, String requestURL, String message) throws PMPAPIException
    {
        return getXMLForMultipleRequests(operationName, data, requestURL, message, "Success");
    }
    
    /**
     * Logs at the given level and then always throws, so the method never returns normally.
     */
    public void logAndThrowAPIException(Level logLevel, String message) throws PMPAPIException
    {
        logger.log(logLevel, message);
        throw new PMPAPIException(message);
    }
    
    /**
     * The thrown message joins both texts with ' - ', so 'Save failed' plus a cause message
     * 'timeout' becomes 'Save failed - timeout'. The cause is logged with its stack trace but not
     * attached to the new exception.
     */
    public void logAndThrowAPIException(Level logLevel, String message, Exception e) throws PMPAPIException
    {
        logger.log(logLevel, message, e);
        throw new PMPAPIException(message + " - " + e.getMessage());
    }
    
    /**
     * Throws with the cause's message, which may be null.
     */
    public void logAndThrowAPIException(Exception e) throws PMPAPIException
    {
        logger.log(Level.SEVERE, e.getMessage(), e);
        throw new PMPAPIException(e.getMessage());
    }

    /**
     * Parses an XML string into a DOM. It returns null for null, empty or the literal text 'null'
     * (any case), and also after any parse or setup error, which is logged rather than thrown.
     * Callers must check for null before using the result.
     */
    public Document getXMLDoc(String xmlStr) {
        Document xmlDoc = null;
        try {
            if ((xmlStr != null) && (!"".equals(xmlStr)) && (!"null".equalsIgnoreCase(xmlStr))) {
                javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setIgnoringComments(true);
                // A Xerces security manager with an entity expansion limit of 0 is attached
                // through the Xerces property name. A JAXP factory that does not recognise an
                // attribute throws IllegalArgumentException, and the catch below would then turn
                // that into a null document.
                org.apache.xerces.util.SecurityManager manager = new org.apache.xerces.util.SecurityManager();
                manager.setEntityExpansionLimit(0);
                factory.setAttribute("http://apache.org/xml/properties/security-manager", manager);
                javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();

                // External entity lookups go through EntityResolverImpl instead of the parser's
                // default resolution.
                builder.setEntityResolver(new EntityResolverImpl());
                xmlDoc = builder.parse(new org.xml.sax.InputSource(new StringReader(xmlStr)));
            } else {
                logger.log(Level.INFO, "No xml string data to construct xml document");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception when parsing input xml string data to construct xml document", e);
        }
        return xmlDoc;
    }
    
    /**
     * tagName is not read. Only the input matching isJson is used: jsonObj for JSON, inputXML for
     * XML, so the other may be null.
     */
    public Properties getAsProperties(boolean isJson, JSONObject jsonObj, Element inputXML, String tagName) throws PMPAPIException
    {
        Properties detailsProp = null;
        if(isJson)
        {
            detailsProp = PMPAPIJSONUtil.getInstance().getInputDetails(jsonObj);
        }
        else
        {
            detailsProp = PMPAPIXMLUtil.getInstance().getElementAsProperties(inputXML);
        }
        return detailsProp;
    }
    
    /**
     * Only accounts that have an AaaAccount row for serviceName are tried against LDAP. A wrong
     * password, a missing account and a lookup error all end in the catch and surface as the same
     * invalid-login PMPAPIException. The method therefore returns true or throws, never false.
     */
    public boolean ldapAuthenticate(String userName, String password, String serviceName, String domainName) throws PMPAPIException 
    {
        boolean isSuccess = false;
        try {
            DataObject accountDO = AuthDBUtil.getAccountDO(userName, serviceName);
            if (accountDO.containsTable("AaaAccount")) {
                LDAPLoginModule ldapLoginModule = new LDAPLoginModule();
                isSuccess = ldapLoginModule.authenticateUser(userName, password, serviceName, domainName);
            } else {
            	isSuccess = false;
            }
            // This exception is thrown inside the try, so the catch replaces it with the
            // MailTemplateConstants version of the same message key.
            if (!isSuccess) {
                throw new PMPAPIException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
            }
        } catch (Exception e) {
        	logger.log(Level.INFO, "", e) ;
        	throw new PMPAPIException(MailTemplateConstants.getI18NMsg("java.LDAPLoginModule.Invalid_loginNamepassword")); 
        }
        return isSuccess;
    }
    
    
	/**
	 * Mirrors ldapAuthenticate for RADIUS: it returns true or throws one generic invalid-login
	 * PMPAPIException. The check runs only for users who have an AaaAccount row for serviceName,
	 * and no domain is involved.
	 */
	public boolean radiusAuthenticate(String userName, String password, String serviceName) throws PMPAPIException {
		boolean isSuccess = false;
		try {
			DataObject accountDO = AuthDBUtil.getAccountDO(userName, serviceName);
			if (accountDO.containsTable("AaaAccount")) {
				PassTrixRadiusAuthenticator radiusAuthenticator = new PassTrixRadiusAuthenticator();
				isSuccess = radiusAuthenticator.radiusAuthenticate(userName, password);
			} else {
				isSuccess = false;
			}
			if (!isSuccess) {
				throw new PMPAPIException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
			}
		}

		catch (Exception e) {
			logger.log(Level.INFO, "", e) ;
			throw new PMPAPIException(MailTemplateConstants.getI18NMsg("java.LDAPLoginModule.Invalid_loginNamepassword")); 
		}
		return isSuccess;
	}
		
	/**
	 * Resolves the user's RSA login name, then locks and checks the passcode in an AuthSession.
	 * Only a check status of 0 counts as success. Unlike the LDAP and RADIUS forms, any failure
	 * returns false instead of throwing.
	 */
	public boolean rsaAuthenticate(String userName, String password) throws PMPAPIException {
		boolean isSuccess = false;
		try {
			String rsaNewPinStatus = null;
			String rsaUserName = TwoFactorAuthUtils.getUserRSALoginName(userName);
			AuthSessionFactory api = AuthSessionFactory.getInstance();
			AuthSession authSession = api.createUserSession();
			// The status from lock is overwritten by the check result; only the check decides the
			// outcome.
			int status = authSession.lock(rsaUserName);
			status = authSession.check(rsaUserName, password);

			if (status == 0) {
				isSuccess = true;
			}
			// On the normal path the session and the factory are both closed before the result is
			// returned.
			authSession.close();
			api.shutdown();
		} catch (Exception e) {
			isSuccess = false;
			logger.log(Level.INFO, "",
					MailTemplateConstants.getI18NMsg("java.LDAPLoginModule.Invalid_loginNamepassword") + e);
			return false;
		}
		return isSuccess;
	}  
    
  /**
   * Runs the local login for userName. On success it copies the session id from the subject's
   * credentials into the SESSIONID response header, unless second factor applies. The finally
   * block sets organization thread state in MSP mode and records the client type on that session.
   * Every exception from the inner steps, including the rethrown login exceptions, reaches the
   * outer catch, which logs it and returns false, so callers see false rather than the declared
   * exceptions.
   */
  public boolean localAuthenticate(String userName, String password,
                                     String serviceName, String domainName,
                                     HttpServletRequest request, HttpServletResponse response,String orgId) throws PAMException, LoginException, PMPAPIException
  {
        boolean isSuccess = false;
          try{
            	  // Two-factor state is read up front because it decides whether the session id
            	  // goes out in a header. It is read again in the finally block.
            	  boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(PersistenceHandler.getUserId(userName));
                  boolean isTwoFactorEnabledGlobaly = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
                  // With local login switched off globally, it is still allowed when no other
                  // first factor is usable. Other factors count as usable when AD is enabled with
                  // at least one login domain, LDAP is enabled with LDAP users present, or RADIUS
                  // is enabled.
                  if(!(PMPUtils.isLocalEnabled())){
                	  	logger.info("PMPAuthenticator: Local Authentication has been disabled for all users. Username - "+userName);
						if ((PMPUtils.isADEnabled() && !PersistenceHandler.getLoginDomains().isEmpty()) || ((PMPUtils.isLDAPEnabled() && PMPUtils.isLDAPUserExists()))
            				|| (PMPUtils.isRADIUSEnabled())) {
							throw new LoginException(I18NUserUtil.getMsg("java.PMPAuthenticator.user_cant_use_localauth"));
						} else {
							logger.info("PMPAuthenticator: But Local Authentication allowed because no other first factor mode allowed.");
            		}
            }
        // AD and LDAP users can be barred from local login on their own, even when the global
        // switch leaves local login on.
        if (PMPUtils.localAuthADLDAPUserDisableCheck(userName)) {
            logger.info("PMPAuthenticator: Local Authentication has been disabled for AD and LDAP users. Username - "+userName);
            throw new LoginException(I18NUserUtil.getMsg("java.PMPAuthenticator.ADLDAP_user_cant_use_localauth"));
        }
        PAM.init();
        Subject subject = null;
        //setting the domainName by using the user.
        if(domainName  == null || (domainName != null && !domainName.contains("@"))){
          // A domain argument that is null or has no '@' is replaced by the user's stored domain.
          // A value containing '@' is passed to the callback handler unchanged.
          domainName  = ResourceUtils.getUserDomainName(userName);
        }
        LoginCallbackHandler cbh = new LoginCallbackHandler(userName,
                                                            password,
                                                            serviceName,
                                                            request,domainName);
        LoginContext loginContext = null;
        try
        {
          // 'Authenticator' names the login configuration entry. A failure while building the
          // context returns false before any login attempt.
          loginContext = new LoginContext( "Authenticator", cbh );
        }
        catch (Exception e)
        {
          logger.log(Level.SEVERE, "Exception occured while initializing loginContext : for the login [" + userName + "]", e);
          return isSuccess;
        }

        try
          {
            loginContext.login();
            subject = loginContext.getSubject();

            /** setting the sessionId **/
            if(subject != null){
             // If the subject holds several WritableCredential entries, the last one iterated
             // supplies the session id. Every public credential is cast to WritableCredential, so
             // the set must hold only that type.
             Set userCred = subject.getPublicCredentials();
             Iterator it = userCred.iterator();
             Object sessionId = null;

   			 while(it.hasNext()) {  
   				WritableCredential entry = (WritableCredential) it.next();  
   				sessionId = entry.getSessionId();
            }

   			// The session id is exposed only when the user or the system has second factor off.
   			// Otherwise no SESSIONID header is set at this point.
   			if (!isUserEnabled || !isTwoFactorEnabledGlobaly) {
   				response.setHeader("SESSIONID", sessionId.toString());
   			}
           }

            if (subject != null)
            {
              isSuccess = true;
              loginContext = null;

            }
            else
            {
              logger.log(Level.INFO, "subject obtained is null, hence login failed for user : {0}",userName);
              isSuccess = false;
              return isSuccess;
            }
          }
          catch(AccountExpiredException aee)
          {
            // Each expected login failure type is logged with the user name and rethrown. The
            // outer catch then turns it into a false return.
            isSuccess = false;
            logger.log(Level.INFO, "AccountExpired for user : {0} wit msg : {1}", new Object[]  { userName, aee.getMessage() });
            throw aee;
          }
          catch(CredentialExpiredException cee){
            isSuccess = false;
            logger.log(Level.INFO, "CredentialExpired for user : {0} with msg : {1}", new Object[] { userName, cee.getMessage() });
            throw cee;
          }
          catch(FailedLoginException fle)
          {
            isSuccess = false;
            logger.log(Level.INFO, "FailedLogin occured for user : {0} wit hmsg : {1}", new Object[] { userName, fle.getMessage() });
            throw fle;
          }
          catch(LoginException le)
          {
            isSuccess = false;
            le.printStackTrace();
            logger.log(Level.INFO, "LoginException occured for user : {0} with msg : {1}", new Object[] { userName, le.getMessage() });
            throw le;
          }
          catch(Exception e)
          {
            // Any other error is wrapped in PAMException, which likewise ends in the outer catch.
            isSuccess = false;
            logger.log(Level.SEVERE, "Unexpected error occured while login : for the user :: [" + userName + "]", e);
            throw new PAMException("Unexpected exception occured while login", e);
          }
      }catch (Exception e) {
    	  logger.log(Level.INFO, "Exception at PMPAPIUtil.localAuthenticate - "+e.getMessage(), e);
          return isSuccess;
      }finally{
    	  // In MSP mode the caller's orgId is placed on the thread before the session-table lookup
    	  // below, and it stays set after this method returns.
    	  if (MSPUtil.isMSPEnabled) {
		 	PMPThreadLocal.setOrganization(orgId);
		    PMPThreadLocal.setIsClientCall("true");
		    PMPThreadLocal.setSkipOrganizationFilter("false");
		}

		// Runs after failed logins too. If no SESSIONID header was set, Long.parseLong receives
		// null and throws, and this catch only logs it.
		try {
			// The request is mapped to a number and then to a display label. For example, a
			// ClientType header of '17' gives 13, which is labelled 'Android Device'; that label
			// is stored on the session.
			int clientTypeNo = getClientType(request);
			String clientType = getClientType(clientTypeNo);

			Long userId = PersistenceHandler.getUserId(userName); 
			boolean isCompulsoryPassChangeNeedForUser = PMPUtils.isCompulsoryPassChangeNeedForUser(userId,"LOCALAUTH");
			boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(PersistenceHandler.getUserId(userName));
			boolean isTwoFactorEnabledGlobaly = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
			
			// The session's client type is updated only when the session id was exposed and no
			// forced password change is pending for local login.
			if ((!isUserEnabled || !isTwoFactorEnabledGlobaly) && !isCompulsoryPassChangeNeedForUser) {
			    Long sessionId = Long.parseLong(response.getHeader("SESSIONID"));
		        AuditUtils.updateUserSession(sessionId, clientType, MSPUtil
		            .getUserSessionsTableName());
			}
		} catch(Exception e) {
			logger.log(Level.INFO, "Failed to update User session!");
			e.printStackTrace();
		}
      }
        return isSuccess;

  }

    /**
     * Stores a token for the scope with validity -1, no host check, no DNS name, rest status 0 and
     * -1 validity days. Through addApiAuthToken, any existing row for the same user and scope is
     * overwritten.
     */
    public static void addMobileApiAuthToken(String apiAuthToken, Long userId, String salt, String scope) throws Exception
    {
        addApiAuthToken(apiAuthToken, userId, salt, -1L, false, null, 0L, false, scope, false, false, -1L);
    }
    
    /**
     * Generates a new UUID key, stores only its SHA-512 hash under the fixed salt with the
     * integration app, and returns the plain key for the caller to hand out. An empty string comes
     * back when the app record could not be saved.
     */
    public static String addScopeBasedApiAuthToken(Long userId, String scope, org.json.simple.JSONObject detailsObj) throws Exception {
        String apiAuthToken = generateAPIKey();
        String encryptedAuthToken = AuthUtil.getEncryptedPassword(apiAuthToken, APIKEY_DBSTORE_SALT, "SHA-512");
        boolean isAppAdded = addIntegrationAppToken(detailsObj, userId, encryptedAuthToken, APIKEY_DBSTORE_SALT);
        if (isAppAdded) {
            return apiAuthToken;
        }
        return "";
    }
    
    /**
     * Returns false for a blank token, and for the ITOM app when MSP mode is on. Otherwise it
     * updates the token and salt of an app row matching name, URL and port, or inserts a new row.
     * Both paths write an audit entry. Any exception inside the try is logged and reported as
     * false.
     */
    public static boolean addIntegrationAppToken(org.json.simple.JSONObject detailsObj, Long userId, String appAuthToken, String salt)
    {
        // APP_NAME is read here, outside the try, so a detailsObj without it throws
        // NullPointerException instead of returning false.
        if (appAuthToken == null || "".equals(appAuthToken.trim()) || (detailsObj.get(APP_NAME).equals(PMP_APP_ITOM) && MSPUtil.isMSPEnabled)) {
            logger.log(Level.INFO, "AUTHTOKEN is not having a proper value.");
            return false;
        }
        try
        {
            String appName = (String)detailsObj.get(APP_NAME);
            String appUrl = (String)detailsObj.get(APP_URL);
			String appPort = (String)detailsObj.get(APP_PORT);
			String serverName = (String) detailsObj.get(SERVER_NAME);
			// A missing or empty port is stored as '80', so later lookups by port must also use
			// '80'.
			if(appPort == null || appPort.equals("")){
				appPort = "80";
			}
			
			// The audit IP is derived from this server's own host name through
			// ClientUtil.getRemoteHost, not from the calling client.
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			String loginUser = PMPUtils.getUserName(userId);
			
			// The lookup gets the URL as received. For ITOM it resolves the URL itself; for other
			// apps only the name is matched.
			DataObject dataObj = getIntegrationAppDOWithAppName(appName,appUrl,appPort);
			Long appId = null;
			if(dataObj!=null){
				Row actionRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				actionRow.set("APPTOKEN",appAuthToken);
				actionRow.set("SALT",salt);
				dataObj.updateRow(actionRow);
				PersistenceHandler.persistence.update(dataObj);
				//log
				appId = actionRow.getLong("APPID");
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdated, I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_SDP_Authtoken", new String[]{appName}));
			}else{
				// A new row stores the URL as its resolved IP address passed through
				// ClientUtil.getRemoteHost. A host that cannot be resolved throws
				// UnknownHostException, which the catch turns into false.
				InetAddress address = InetAddress.getByName(appUrl);
				appUrl =  address.getHostAddress();
				appUrl = ClientUtil.getRemoteHost(appUrl);				
				DataObject dobj = PersistenceHandler.getNewDO();
				 Row actionRow = new Row("Ptrx_IntegrationAppDetails"); 
                 actionRow.set("APPNAME",appName);			 
                 actionRow.set("APPPORT",appPort);
                 actionRow.set("APPURL",appUrl);
				 actionRow.set("APPTOKEN",appAuthToken);
                 actionRow.set("SALT",salt);
                 actionRow.set("USERID",userId);
				 actionRow.set("USERNAME",PMPUtils.getUserName(userId));
                 dobj.addRow(actionRow);
                 // After the add, APPID is read from this row and used to tie ITOM server details
                 // to it.
                 PersistenceHandler.persistence.add(dobj);
                 //log
				 appId = actionRow.getLong("APPID");
				 PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdated, I18NUserUtil.getMsg("java.Api.External_App_Settings_updated", new String[] { appName }));
			}
			
			// Only ITOM records a server name alongside the app, keyed by APPID.
			if (appName.equals(PMP_APP_ITOM)) {
				IntegrationDataHandler.saveIntegrationAppDetails(appId, serverName);
			}
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            return false;
        }
        return true;
    }
	
	/**
	 * Finds the app by hashing the given plain token and deletes its first row. A blank or unknown
	 * token makes getIntegrationAppDO throw, and the catch turns that into false.
	 */
	public static boolean deleteIntegrationApp(String appAuthToken){
		try{
			DataObject appTokenDO = getIntegrationAppDO(appAuthToken);
			appTokenDO.deleteRow(appTokenDO.getFirstRow("Ptrx_IntegrationAppDetails"));
			PersistenceHandler.persistence.update(appTokenDO);
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}    
    /**
     * validity is epoch milliseconds; DateFormat.format accepts the Long because it treats a
     * Number as a time value. The date is formatted in the default time zone, and the whole days
     * from today to it go into TOKENVALIDITYDAYS. A validity ten days ahead gives 10, a past date
     * gives a negative count. Rest status is stored as 1.
     */
    public static void addApiAuthToken(String apiAuthToken, Long userId, String salt, Long validity, String scope) throws Exception
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        LocalDate endDate = LocalDate.parse(dateFormat.format(validity));
        addApiAuthToken(apiAuthToken, userId, salt, validity, false, null, 1L, false, scope, false, false, ChronoUnit.DAYS.between(LocalDate.now(), endDate));
    }

    /**
     * Keeps one token row per user and scope: an existing row has every listed column overwritten
     * through an update query, otherwise a new row is inserted. A blank token throws before any
     * database work. Database errors after that point are logged and not rethrown.
     */
    public static void addApiAuthToken(String apiAuthToken, Long userId, String salt, Long validity, boolean hostNameCheckStatus, String dnsName, Long restStatus, boolean isOwnerNameEnabled, String scope, boolean enforceAuthtokenChange, boolean invalidateAuthtokenStatus, Long validityInDays) throws Exception {
        if (apiAuthToken == null || "".equals(apiAuthToken.trim())) {
            throw new Exception("AUTHTOKEN is not having a proper value.");
        }
        try {
            Criteria crit = new Criteria(new Column("Ptrx_ApiAuthKey", "USERID"), userId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ApiAuthKey", "SCOPE"), scope, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", crit);
            // The update path leaves USERID and SCOPE alone because the criteria already fix them.
            // AUTHTOKENGENERATEDON is reset to now on both paths.
            if (dataObj.containsTable("Ptrx_ApiAuthKey")) {
                // already token present: update token
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ApiAuthKey");
                query.setCriteria(crit);
                query.setUpdateColumn("USERAUTHKEY", apiAuthToken);
                query.setUpdateColumn("AUTHTOKENGENERATEDON", new java.sql.Timestamp(System.currentTimeMillis()));
                query.setUpdateColumn("SALT", salt);
                query.setUpdateColumn("VALIDITY", validity);
                query.setUpdateColumn("TOKENVALIDITYDAYS", validityInDays);
                query.setUpdateColumn("ISHOSTCHECKENABLED", hostNameCheckStatus);
                query.setUpdateColumn("DNSNAME", dnsName);
                query.setUpdateColumn("ADMINRESTAPISTATUS", restStatus);
                query.setUpdateColumn("ISOWNERNAMEENABLED", isOwnerNameEnabled);
                query.setUpdateColumn("FIRSTTIMEAUTHTOKENCHANGE", enforceAuthtokenChange);
                query.setUpdateColumn("INVALIDATEAUTHTOKEN", invalidateAuthtokenStatus);
                PersistenceHandler.persistence.update(query);
            } else {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row actionRow = new Row("Ptrx_ApiAuthKey");
                actionRow.set("USERID", userId);
                actionRow.set("USERAUTHKEY", apiAuthToken);
                actionRow.set("AUTHTOKENGENERATEDON", new java.sql.Timestamp(System.currentTimeMillis()));
                actionRow.set("SALT", salt);
                actionRow.set("VALIDITY", validity);
                actionRow.set("TOKENVALIDITYDAYS", validityInDays);
                actionRow.set("SCOPE", scope);
                actionRow.set("ISHOSTCHECKENABLED", Boolean.valueOf(hostNameCheckStatus));
                actionRow.set("DNSNAME", dnsName);
                actionRow.set("ADMINRESTAPISTATUS", restStatus);
                actionRow.set("ISOWNERNAMEENABLED", Boolean.valueOf(isOwnerNameEnabled));
                 actionRow.set("FIRSTTIMEAUTHTOKENCHANGE", Boolean.valueOf(enforceAuthtokenChange));
                actionRow.set("INVALIDATEAUTHTOKEN", Boolean.valueOf(invalidateAuthtokenStatus));
                dobj.addRow(actionRow);
                PersistenceHandler.persistence.add(dobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
	/**
	 * Always inserts a new row linking the token to sessionId; it never updates an existing one.
	 * The salt string is written into CREATEDTIME, and in getMobileAuthToken that salt is the
	 * creation time in milliseconds. A blank token throws; database errors are only logged.
	 */
	public static void addMobileAuthToken(String apiAuthToken, Long userId, String salt, Long sessionId) throws Exception
    {
        if (apiAuthToken == null || "".equals(apiAuthToken.trim()))
        {
            throw new Exception("AUTHTOKEN is not having a proper value.");
        }
        try
        {
            DataObject dobj = PersistenceHandler.getNewDO();
            Row actionRow = new Row("Ptrx_MobileAuthKey");
            actionRow.set("USERID", userId);
            actionRow.set("USERAUTHKEY", apiAuthToken);
			actionRow.set("SESSION_ID",sessionId);
			actionRow.set("CREATEDTIME",salt);
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.add(dobj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
	
	/**
	 * Marks every row holding this exact token as 'Inactive'. The token is compared as received,
	 * without hashing; getMobileAuthToken stores and returns the same hashed value, so the client
	 * sends back exactly what is stored.
	 */
	public static void logoutMobileUser(String apiAuthToken) throws Exception
    {
        if (apiAuthToken == null || "".equals(apiAuthToken.trim()))
        {
            throw new Exception("AUTHTOKEN is not having a proper value.");
        }
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_MobileAuthKey", "USERAUTHKEY"), apiAuthToken, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MobileAuthKey", crit);
            // An unknown token throws inside the try. The catch below only logs it, so the method
            // returns normally.
            if (!(dataObj.containsTable("Ptrx_MobileAuthKey")))
            {
                throw new Exception("AUTHTOKEN is not having a proper value.");
            }
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MobileAuthKey");
            query.setCriteria(crit);
            // Any LOGINSTATUS other than 'active' keeps the row out of
            // getMobileAuthTokenLoginInfo, which ends the token's use for mobile authentication.
            query.setUpdateColumn("LOGINSTATUS", "Inactive");
            PersistenceHandler.persistence.update(query);            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Looks up the integration app by the hash of its plain token. A blank or 'null' token, or a
     * token with no matching app, throws PMPAPIException. The surrounding catch only rethrows.
     */
    public static DataObject getIntegrationAppDO(String appToken) throws Exception
    {
        try
        {            
        	if (appToken == null || "".equals(appToken) || "null".equalsIgnoreCase(appToken)) {
                logger.log(Level.INFO, "App Token is null or empty. Unable to authenticate.");
                throw new PMPAPIException("App Token in the request is invalid. Unable to authenticate.");
            }
            
   			// App tokens are stored as hashes under the fixed salt, so the incoming plain token is
   			// hashed the same way before the comparison.
   			appToken = getAPIEncryptedAuthToken(appToken, "SHA-512");
        	Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPTOKEN"), appToken, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
            if (dataObj == null || dataObj.isEmpty())
            {
                logger.log(Level.INFO, "App Token not present for user - auth fail - return false");
                throw new PMPAPIException("App token received is not associated to any app. Authentication failed.");
            }
    
            return dataObj;
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }
	/**
	 * Returns every row for the app name, or null when there is none. Callers that need a single
	 * app take its first row.
	 */
	public static DataObject getIntegrationAppDOWithAppName(String appName) throws Exception
    {
        try
        {  
			Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
            if (dataObj == null || dataObj.isEmpty())
            {
                return null;
            }
    
            return dataObj;
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }
    
    /**
     * Returns the stored token for the user and scope if one exists. Otherwise it creates a UUID
     * key, hashes it with SHA-512 using the current millisecond time as salt, stores the hash, and
     * returns the hash rather than the UUID. Errors are logged and give null.
     */
    public static String getMobileApiAuthToken(Long userId, String scope) throws Exception
    {
        try
        {
            String apiAuthToken = null;
            Criteria crit = new Criteria(new Column("Ptrx_ApiAuthKey", "USERID"), userId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ApiAuthKey", "SCOPE"), scope, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", crit);
            if (dataObj.containsTable("Ptrx_ApiAuthKey"))
            {
                apiAuthToken = (String) dataObj.getValue("Ptrx_ApiAuthKey", "USERAUTHKEY", (Criteria)null);
            }
            else
            {
                // The value handed out equals the stored USERAUTHKEY. That is why
                // getAuthTokenLoginInfo can match mobile-scope tokens without hashing them again.
                apiAuthToken = generateAPIKey();
                long time = System.currentTimeMillis();
                String encryptedAuthToken = AuthUtil.getEncryptedPassword(apiAuthToken, String.valueOf(time), "SHA-512");        
                addMobileApiAuthToken(encryptedAuthToken, userId, String.valueOf(time), scope);
                apiAuthToken = encryptedAuthToken; 
            }
            return apiAuthToken;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }
    
	/**
	 * Every call makes a fresh token: a UUID hashed with SHA-512 and the current millisecond time,
	 * stored against sessionId, with the hash returned to the client. The session link is what
	 * logoutMobileUser(Long) uses to retire it later.
	 */
	public static String getMobileAuthToken(Long userId, Long sessionId) throws Exception
    {
        try
        {
            String apiAuthToken = null;
                apiAuthToken = generateAPIKey();
                long time = System.currentTimeMillis();
                String encryptedAuthToken = AuthUtil.getEncryptedPassword(apiAuthToken, String.valueOf(time), "SHA-512");        
                addMobileAuthToken(encryptedAuthToken, userId, String.valueOf(time), sessionId);
                apiAuthToken = encryptedAuthToken; 
            return apiAuthToken;
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }
	
	/**
	 * Produces a token in the same hashed form as getMobileAuthToken, but saves neither the token
	 * nor its salt.
	 */
	public static String createMobileAuthToken() throws Exception
    {
        try
        {
            String apiAuthToken = null;
                apiAuthToken = generateAPIKey();
                long time = System.currentTimeMillis();
                String encryptedAuthToken = AuthUtil.getEncryptedPassword(apiAuthToken, String.valueOf(time), "SHA-512");        
                apiAuthToken = encryptedAuthToken; 
            return apiAuthToken;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Random UUID text in upper case: 36 characters, four of them hyphens.
     */
    public static String generateAPIKey()
    {
        String apiKey = UUID.randomUUID().toString().toUpperCase();
        return apiKey;
    }
    
   

    /**
     * Builds a credential for the name and domain in keyDO's first AaaLogin row and installs it as
     * the current user credential. The organization filter is skipped only while the credential is
     * built. The flag value found on entry is restored in finally, even if construction throws.
     */
    public void loadUserCredentials(DataObject keyDO) throws Exception
    {
      String oldSkipFlagValue = null;
      try
      {
        String loginName = (String) keyDO.getFirstValue("AaaLogin", "NAME");
        String domainName = (String) keyDO.getFirstValue("AaaLogin", "DOMAINNAME");
        oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
        PMPThreadLocal.setSkipOrganizationFilter("true");
        Credential credential = AuthDBUtil
            .constructCredential(loginName, "System", domainName);
        // Reset to 'false' so setUserCredential runs with the filter on. The finally block then
        // puts back the value saved on entry.
        PMPThreadLocal.setSkipOrganizationFilter("false");
        AuthUtil.setUserCredential(credential);
      }
      finally
      {
        PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
      }
    }
    
    /**
     * Same flow as loadUserCredentials, but the login name and domain are looked up from the user
     * id instead of read from an AaaLogin row.
     */
    public void loadSdkUserCredentials(Long userId) throws Exception
    {
      String oldSkipFlagValue = null;
      try
      {
    	String domainName = ResourceUtils.getUserDomainName(userId);
 		String loginName = PMPUtils.getUserName(userId);
 		
        oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
        PMPThreadLocal.setSkipOrganizationFilter("true");
        Credential credential = AuthDBUtil
            .constructCredential(loginName, "System", domainName);
        PMPThreadLocal.setSkipOrganizationFilter("false");
        AuthUtil.setUserCredential(credential);
      }
      finally
      {
        PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
      }
    }
    /**
     * A blank, empty or literal 'null' token, or a token with no matching row, throws
     * PMPAPIException. Otherwise the joined Ptrx_ApiAuthKey and AaaLogin rows are returned. For
     * remote-access scope the blank-token case is not logged, but it is still rejected.
     */
    public DataObject authenticateAuthToken(String authToken, String requestFrom, String scope) throws PMPAPIException, Exception
    {
        DataObject authTokenDO = null;
        try
        {            
            if (authToken == null || "".equals(authToken) || "null".equalsIgnoreCase(authToken))
            {
            	if(!PMP_REMOTE_ACCESS.equals(scope)) {
            		logger.log(Level.INFO, "Authentication Token is null or empty. Unable to authenticate.");
            	}
                throw new PMPAPIException("Authentication Token in the request is invalid. Unable to authenticate.");
            }
            authTokenDO = getAuthTokenLoginInfo(authToken, requestFrom, scope);
            if (authTokenDO == null || authTokenDO.isEmpty())
            {
                logger.log(Level.INFO, "Authentication Token not present for user - auth fail - return false");
                throw new PMPAPIException("API key received is not associated to any user. Authentication failed.");
            }
    
            return authTokenDO;
        }
        catch (PMPAPIException pmpapiex)
        {
            throw pmpapiex;
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }
    
    /**
     * Mobile counterpart of authenticateAuthToken. It matches only rows still marked 'active', so
     * tokens retired by logout or disableMobileAuthToken fail here. requestFrom is forwarded, but
     * the query does not use it.
     */
    public DataObject authenticateMobileAuthToken(String authToken,String requestFrom) throws PMPAPIException, Exception
    {
        DataObject authTokenDO = null;
        try
        {            
            if (authToken == null || "".equals(authToken) || "null".equalsIgnoreCase(authToken))
            {
                logger.log(Level.INFO, "Authentication Token is null or empty. Unable to authenticate.");
                throw new PMPAPIException("Authentication Token in the request is invalid. Unable to authenticate.");
            }
            authTokenDO = getMobileAuthTokenLoginInfo(authToken,requestFrom);
            if (authTokenDO == null || authTokenDO.isEmpty())
            {
                logger.log(Level.INFO, "Authentication Token not present for user - auth fail - return false");
                throw new PMPAPIException("API key received is not associated to any user. Authentication failed.");
            }
    
            return authTokenDO;
        }
        catch (PMPAPIException pmpapiex)
        {
            throw pmpapiex;
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }
    
    /**
     * Takes the token from the AUTHTOKEN header and URL-decodes it, or else from the request
     * parameter as returned, which the container has already decoded. When an active row exists,
     * the token is set to 'inactive'. Every error, including a missing token, is logged at FINEST
     * only.
     */
    public void disableMobileAuthToken(HttpServletRequest request) throws PMPAPIException, Exception
    {
		try {
			String authKey = request.getHeader("AUTHTOKEN");
			if(authKey == null){
				authKey = request.getParameter("AUTHTOKEN");
			} else {
                authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
            }
			String requestFrom = request.getHeader("requestFrom");
	    DataObject authTokenDO = null;
			authTokenDO = getMobileAuthTokenLoginInfo(authKey,requestFrom);
		  if(authTokenDO!=null && !authTokenDO.isEmpty() && authTokenDO.containsTable("Ptrx_MobileAuthKey")){
          UpdateQueryImpl  query = new UpdateQueryImpl("Ptrx_MobileAuthKey");
          query.setCriteria(new Criteria(new Column("Ptrx_MobileAuthKey", "USERAUTHKEY"), authKey, 0));
          query.setUpdateColumn("LOGINSTATUS", "inactive");
          PersistenceHandler.persistence.update(query);
      }
		}catch(Exception exc){
			logger.log(Level.FINEST, exc.getMessage(), exc);
		}
	
    }
    

    /**
     * Null is allowed because getProperScopeValue later maps it to the REST scope. Any other value
     * must be one of API_SCOPES, compared case-sensitively.
     */
    public static boolean isScopeValueAllowed(String scope)
    {
        if(scope != null && !API_SCOPES.contains(scope))
        {
            return false;
        }
        return true;
    }
    
    
    /**
     * Only null is replaced. An unknown scope string is returned unchanged, and the query that
     * uses it then matches nothing.
     */
    public static String getProperScopeValue(String scope)
    {
        if(scope == null)
        {
            return PMP_REST_API;
        }
        return scope;
    }
	
    /**
     * Joins Ptrx_ApiAuthKey to AaaLogin through USERID and USER_ID, filtered by token and by scope
     * (a null scope means REST). REST keys are stored as hashes under the fixed salt, so whether
     * the incoming token is hashed first depends on the caller and scope; otherwise it is compared
     * as received.
     */
    public DataObject getAuthTokenLoginInfo(String authToken, String requestFrom, String scope) throws Exception
    {
      // Edition-dependent value: 'pammobilenative' on PAM, otherwise 'pmpmobilenative'.
      String mobileNative=getMobileNative();
      SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ApiAuthKey"));
      Column col = new Column("Ptrx_ApiAuthKey", "*");
      Column col2 = new Column("AaaLogin", "*");
      queryImpl.addSelectColumn(col);
      queryImpl.addSelectColumn(col2);
      // The token is hashed when there is no requestFrom and the scope is neither remote access
      // nor mobile, or when requestFrom is anything other than the native value. REST scope with
      // no requestFrom is hashed; mobile scope with no requestFrom is not. Any scope with
      // requestFrom 'browser' is hashed, while REST scope with requestFrom equal to the native
      // value is not.
      if((!PMP_REMOTE_ACCESS.equals(scope) && requestFrom == null && !PMP_MOBILE_API.equals(scope))||(requestFrom!=null && !mobileNative.equals(requestFrom))){
          authToken = getAPIEncryptedAuthToken(authToken, "SHA-512");
      }
      Join join = new Join("Ptrx_ApiAuthKey", "AaaLogin", new String[]
      {
        "USERID"
      }, new String[]
      {
        "USER_ID"
      }, 2);
      queryImpl.addJoin(join);
      Criteria criteria = new Criteria(new Column("Ptrx_ApiAuthKey", "USERAUTHKEY"), authToken, 0);
      criteria = criteria.and(new Criteria(new Column("Ptrx_ApiAuthKey", "SCOPE"), getProperScopeValue(scope), 0));
      queryImpl.setCriteria(criteria);
      return PersistenceHandler.persistence.get(queryImpl);
    }
    
    /**
     * No hashing here: the token is matched as received, together with LOGINSTATUS 'active'.
     * requestFrom is accepted but not read.
     */
    public DataObject getMobileAuthTokenLoginInfo(String authToken, String requestFrom) throws Exception
    {
      SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MobileAuthKey"));
      Column col = new Column("Ptrx_MobileAuthKey", "*");
      Column col2 = new Column("AaaLogin", "*");
      queryImpl.addSelectColumn(col);
      queryImpl.addSelectColumn(col2);
      Join join = new Join("Ptrx_MobileAuthKey", "AaaLogin", new String[]
      {
        "USERID"
      }, new String[]
      {
        "USER_ID"
      }, 2);
      queryImpl.addJoin(join);
      Criteria criteria = new Criteria(new Column("Ptrx_MobileAuthKey", "USERAUTHKEY"), authToken, 0);
      criteria = criteria.and(new Criteria(new Column("Ptrx_MobileAuthKey", "LOGINSTATUS"), "active", 0));
      queryImpl.setCriteria(criteria);
      return PersistenceHandler.persistence.get(queryImpl);
    }
    
    /**
     * Replays audit entries the client stored offline, under the request's client type and session
     * id. USERAUDIT entries go to the user audit and all others to the resource audit. Entries
     * whose combined text hits the XSS lists are dropped silently. Any exception stops the loop
     * and is only logged, so later entries are not recorded.
     */
    public static void updateOfflineAudit(HashMap auditMap, HttpServletRequest request) throws  Exception{
    	try {
    		int clientType = getClientType(request);
			Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
			
	   		 for(Iterator it=auditMap.keySet().iterator();it.hasNext();)
	   	       {
	   	            HashMap auditMapValue = new HashMap();
	   	            // Keys must be Integers and values HashMaps; any other type fails the cast and
	   	            // ends the loop.
	   	            Integer key=(Integer)it.next();
	   	            
	   	            auditMapValue=(HashMap)auditMap.get(key);
	   	            auditMapValue.size();
	   	            // String.valueOf turns a missing field into the text 'null', which is why the
	   	            // checks below compare against "null" as well as empty.
	   	            String auditType=String.valueOf(auditMapValue.get("AUDITTYPE"));
	   	        
	   	            String reason=String.valueOf(auditMapValue.get("REASON"));
                    String helpdeskRequestId = String.valueOf(auditMapValue.get("TICKETID"));
	   	           String operatedTime=String.valueOf(auditMapValue.get("OPERATEDTIME"));
	   	            String operationType=String.valueOf(auditMapValue.get("OPERATIONTYPE"));
	   	         String loginUser=String.valueOf(auditMapValue.get("LOGINUSER"));
    	   	           Long loginUserId = null;
    	   	         String orgId = null;
    	   	         if(auditMapValue.get("LOGINUSERID")!= null){
    	   	        	loginUserId=Long.parseLong(String.valueOf(auditMapValue.get("LOGINUSERID")));
    	   	         }
    	   	         // An entry with ORGID switches the thread to that organization, and nothing
    	   	         // resets it. Later entries without ORGID run under the last organization set.
    	   	         if(auditMapValue.get("ORGID") != null){
    		   	    	 orgId = String.valueOf(auditMapValue.get("ORGID"));
    		   	    	 PMPThreadLocal.setOrganization(orgId);
    				     PMPThreadLocal.setIsClientCall("true");
    				     PMPThreadLocal.setSkipOrganizationFilter("false");
    		   	     }
    	   	   
    	   	         String auditTableName = "Ptrx_UserAudit";
    				// With MSP mode on, organizations other than '1' have their own audit table;
    				// ORGID '7' writes to Ptrx_OrgUserAudit_7.
    				if (MSPUtil.isMSPEnabled && orgId!= null && !orgId.equals("1")) {
    					auditTableName = "Ptrx_OrgUserAudit" + "_" + orgId;
    				}
    	   	      String ipAddress= ClientUtil.getRemoteHost(request);
    	   	      // A missing, empty or 'null' reason becomes the localized NA text. A missing
    	   	      // ticket id becomes an empty string.
    	   	      if(reason == null || (reason != null && reason.equals("")) || reason.equals("null")){
    	   	        reason = I18NUtil.getMsg("java.AddAccountAction.NA");
    	   	      }
                  if (helpdeskRequestId == null || (helpdeskRequestId != null && helpdeskRequestId.equals("")) || helpdeskRequestId.equals("null")) {
                      helpdeskRequestId = "";
                  }
    	   	      if(auditType.equals("USERAUDIT")){
    	   	    	  String userName =String.valueOf(auditMapValue.get("USERNAME"));
    				  // All fields are concatenated and checked once. A hit in either list skips
    				  // the insert for this entry only.
    				  boolean xssWhiteListError = ClientUtil.isWhiteListed(userName+loginUser+ipAddress+operationType+reason+operatedTime+auditTableName+clientType);
    				  boolean xssBlackListError = ClientUtil.isBlackListed(userName+loginUser+ipAddress+operationType+reason+operatedTime+auditTableName+clientType);
    				 if (!xssWhiteListError && !xssBlackListError) {
      	   	      		// OPERATEDTIME must be decimal milliseconds. Other text makes parseLong
      	   	      		// throw, which ends the whole loop.
      	   	      		PersistenceHandler.userAudit(userName, loginUser, ipAddress,operationType, reason,Long.valueOf(Long.parseLong(operatedTime)), auditTableName, clientType, sessionid);
    				 }
    	   	      }else{
    	   	    	  String resName =String.valueOf(auditMapValue.get("RESOURCENAME"));
	   	              String accountName=String.valueOf(auditMapValue.get("ACCOUNTNAME"));
	   	            // A retrieved password is recorded as an access and sets the recent-password
	   	            // record for the operating user. This runs before, and regardless of, the XSS
	   	            // check below.
	   	            if(operationType.equals("Password Retrieved") ){
	   	            	PersistenceHandler.PasswordAccessed(resName, accountName, loginUserId);
                        
                        Long resourceId = PersistenceHandler.getResourceId(resName, null);
                        Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
                        PasswordUtils.setRecentPassword(accountId, loginUserId);
	              }
	   	            boolean xssWhiteListError = ClientUtil.isWhiteListed(resName+accountName+loginUser+ipAddress+operationType+reason+operatedTime+auditTableName+clientType+helpdeskRequestId);
	   	            boolean xssBlackListError = ClientUtil.isBlackListed(resName + accountName + loginUser + ipAddress + operationType + reason + operatedTime + auditTableName + clientType + helpdeskRequestId);
        		 if (!xssWhiteListError && !xssBlackListError) {
 	   	              PersistenceHandler.resourceAudit(resName, accountName, loginUser, ipAddress, operationType, reason, null, Long.valueOf(Long.parseLong(operatedTime)), auditTableName, clientType, helpdeskRequestId, sessionid);
        		 }
	   	              	   	        	  
    	   	      }
	   	      // A logout entry closes the account session named by the request's SESSIONID header.
	   	      // This is repeated for each such entry in the batch.
	   	      if (operationType.equalsIgnoreCase(AuditConstants.userLoggedout)) {
					if (request.getHeader("SESSIONID") != null) {
						closeAccSession(Long.parseLong(request.getHeader("SESSIONID")));
					}
				}	
    	
	    	  }
		} catch (Exception e) {
			logger.log(Level.INFO,e.getMessage());
			logger.log(Level.FINEST, e.getMessage(), e);
		}	
    }
    
    /**
     * Sets the user's ENABLED flag: an existing row is changed by an update query, otherwise a
     * one-row object is saved through persistence.update. Errors are logged at FINEST only.
     */
    public static void updateUserMobileAccessStatus(Long userId, boolean status) throws Exception
    {
        try
        {
            Column column = new Column("Ptrx_UsersMobileAccessDetails", "USER_ID");
            Criteria crit = new Criteria(column, userId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UsersMobileAccessDetails", crit);
            if (dataObj.containsTable("Ptrx_UsersMobileAccessDetails"))
            {
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UsersMobileAccessDetails");
                query.setCriteria(crit);
                query.setUpdateColumn("ENABLED", status);
                PersistenceHandler.persistence.update(query);	                
            }
            else
            {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row actionRow = new Row("Ptrx_UsersMobileAccessDetails");
                actionRow.set("USER_ID", userId);
                actionRow.set("ENABLED", status);
                dobj.addRow(actionRow);
                PersistenceHandler.persistence.update(dobj);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    /**
     * The user's own row decides. Without one, the mobile.access system property decides: only the
     * exact text 'false' denies, and a missing property allows. Property 'false' with no row gives
     * false; property 'false' with the row's ENABLED true gives true.
     */
    public static boolean isMobileAccessAllowed(Long userId) throws Exception
    {
        DataObject obj =  PersistenceHandler.getObjects("Ptrx_UsersMobileAccessDetails", "USER_ID", userId);
		boolean isMobileAccessAllowed = true;
		String offlineProperty = PasstrixliteUtil.getSystemProperty("mobile.access");
		if(offlineProperty != null && offlineProperty.equals("false")){
			isMobileAccessAllowed = false;
		}
        if (obj.containsTable("Ptrx_UsersMobileAccessDetails"))
        {
            Row rw = obj.getRow("Ptrx_UsersMobileAccessDetails");
            isMobileAccessAllowed = (Boolean) rw.get("ENABLED");
        }

        return isMobileAccessAllowed;
    }

    /**
     * Add-on counterpart of updateUserMobileAccessStatus, with the same steps on
     * Ptrx_UsersAddonAccessDetails.
     */
    public static void updateUserAddonAccessStatus(Long userId, boolean status) throws Exception
    {
        try
        {
            Column column = new Column("Ptrx_UsersAddonAccessDetails", "USER_ID");
            Criteria crit = new Criteria(column, userId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UsersAddonAccessDetails", crit);
            if (dataObj.containsTable("Ptrx_UsersAddonAccessDetails"))
            {
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UsersAddonAccessDetails");
                query.setCriteria(crit);
                query.setUpdateColumn("ENABLED", status);
                PersistenceHandler.persistence.update(query);	                
            }
            else
            {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row actionRow = new Row("Ptrx_UsersAddonAccessDetails");
                actionRow.set("USER_ID", userId);
                actionRow.set("ENABLED", status);
                dobj.addRow(actionRow);
                PersistenceHandler.persistence.update(dobj);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    /**
     * Add-on counterpart of isMobileAccessAllowed, using the addon.access property as the fallback
     * when the user has no row.
     */
    public static boolean isAddonAccessAllowed(Long userId) throws Exception
    {
        DataObject obj =  PersistenceHandler.getObjects("Ptrx_UsersAddonAccessDetails", "USER_ID", userId);
		boolean isAddonAccessAllowed = true;
		String offlineProperty = PasstrixliteUtil.getSystemProperty("addon.access");
		if(offlineProperty != null && offlineProperty.equals("false")){
			isAddonAccessAllowed = false;
		}
        if (obj.containsTable("Ptrx_UsersAddonAccessDetails"))
        {
            Row rw = obj.getRow("Ptrx_UsersAddonAccessDetails");
            isAddonAccessAllowed = (Boolean) rw.get("ENABLED");
        }

        return isAddonAccessAllowed;
    }
    
    /**
     * Builds a new list on every call, so callers may change it without affecting others.
     */
    public static ArrayList disabledSlaveActions()
    {
        ArrayList actionList = new ArrayList();
        actionList.add("request_password");
        actionList.add("request_checkout");
        actionList.add("request_checkin");
        actionList.add("admin_request_checkin");
        actionList.add("admin_request_reject");
        actionList.add("admin_request_approve");

        return actionList;
    }
    
    /**
     * Flattens every Ptrx_ResourceSystem row into one map with indexed keys: row i adds OSID<i>,
     * RESOURCETYPE<i>, RESOURCETYPEICON<i>, SYNCTYPE<i> and ISDEFAULTTYPE<i>. Two rows therefore
     * give ten keys, OSID0 through ISDEFAULTTYPE1. Readers count up from 0 until a key is missing.
     * Any error returns null, not a partial map.
     */
    public static HashMap<String, Object> getPMPResourceTypes() throws Exception
    {
        HashMap resourceTypeMap = new HashMap();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceSystem"));
            Column column = new Column("Ptrx_ResourceSystem", "*");
            queryImpl.addSelectColumn(column);

            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_ResourceSystem");

            int i = 0;
            while (it.hasNext())
            {
                Row rw = (Row) it.next();
                Long osId = (Long) rw.get("OSID");
                String osType = (String) rw.get("OPERATINGSYSTEM");
                String osTypeIcon = (String) rw.get("ICON");
                String syncType = (String) rw.get("SYNCTYPE");
                resourceTypeMap.put("OSID" + i, osId);
                resourceTypeMap.put("RESOURCETYPE" + i, osType);
                resourceTypeMap.put("RESOURCETYPEICON" + i, osTypeIcon);
                resourceTypeMap.put("SYNCTYPE" + i, syncType);
                resourceTypeMap.put("ISDEFAULTTYPE" + i, isDefaultResourceType(osType));
                i++;
            }

            return resourceTypeMap;
        } catch(Exception ex) {
            return null;
        }
    } 

    public static boolean isDefaultResourceType(String osName) throws Exception {
        return ResourceTypeUtil.isPMPDefaultResourceTypes(osName);
    }  
	

    /**
     * Selects AaaLogin users whose mobile flag is true. The result maps each user id as text to
     * LOGINNAME, USERNAME (the audit name) and USERID. Errors are printed and the map built so far
     * is returned.
     */
    public static HashMap<String, Object> getMobileEnabledUsers() throws Exception {
        HashMap mobileEnabledUser = new HashMap();
        	try{
		 String offlineProperty = PasstrixliteUtil.getSystemProperty("mobile.access");
         SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
         Column col = new Column("Ptrx_UsersMobileAccessDetails", "*");
         Column col2 = new Column("AaaLogin", "*");
         ArrayList colList = new ArrayList();
         colList.add(col);
         colList.add(col2);
         queryImpl.addSelectColumns(colList);
		 Join join = null;
         join = new Join("AaaLogin", "Ptrx_UsersMobileAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);
         queryImpl.addJoin(join);
		 Criteria criteria =new Criteria(new Column("Ptrx_UsersMobileAccessDetails", "ENABLED"), true, 0);
		 // With mobile.access missing or 'true', users whose ENABLED is null, which includes those
		 // with no row, are also listed. With any other property text only ENABLED true qualifies.
		 if(offlineProperty == null || (offlineProperty != null && offlineProperty.equals("true"))){
		 criteria = criteria.or(new Column("Ptrx_UsersMobileAccessDetails", "ENABLED"), null, 0);
		 }
		 queryImpl.setCriteria(criteria);
         DataObject obj = PersistenceHandler.persistence.get(queryImpl);
         Iterator it = obj.getRows("AaaLogin");

         int i = 0;
         while (it.hasNext()) {

             LinkedHashMap userDetails = new LinkedHashMap();
             Row rw = (Row) it.next();
             Long userId = (Long) rw.get("USER_ID");
             String userName = (String) rw.get("NAME");
             userDetails.put("LOGINNAME",userName);
             userName = PMPUtils.getUserAuditName(userId);
             userDetails.put("USERNAME",userName);
             userDetails.put("USERID",userId);
             mobileEnabledUser.put(userId.toString(),userDetails);
         }
         return mobileEnabledUser;
	}catch(Exception e){
		e.printStackTrace();
		return mobileEnabledUser;
		}
    }
    
    /**
     * Mirror of getMobileEnabledUsers. ENABLED false always qualifies, and null qualifies only
     * when mobile.access is exactly 'false'. A user with no row therefore lands in exactly one of
     * the two lists when the property is 'true', 'false' or missing, and in neither for any other
     * text.
     */
    public static HashMap<String, Object> getMobileDisabledUsers() throws Exception {
        HashMap mobileDisabledUser = new HashMap();
        	try{
		String offlineProperty = PasstrixliteUtil.getSystemProperty("mobile.access");
         SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
         Column col = new Column("AaaLogin", "*");
         Column col1 = new Column("Ptrx_UsersMobileAccessDetails", "*");
         ArrayList colList = new ArrayList();
         colList.add(col);
         colList.add(col1);
         queryImpl.addSelectColumns(colList);
		 Join join = null;
         join = new Join("AaaLogin", "Ptrx_UsersMobileAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);
         queryImpl.addJoin(join);
		 Criteria criteria = new Criteria(new Column("Ptrx_UsersMobileAccessDetails", "ENABLED"), false, 0);
		 // This is the only case in which users with a null flag are counted as disabled.
		 if(offlineProperty != null && offlineProperty.equals("false")){
		 criteria = criteria.or(new Column("Ptrx_UsersMobileAccessDetails", "ENABLED"), null, 0);
		 }
		 queryImpl.setCriteria(criteria);
         DataObject obj = PersistenceHandler.persistence.get(queryImpl);
         Iterator it = obj.getRows("AaaLogin");

         int i = 0;
         while (it.hasNext()) {

             LinkedHashMap userDetails = new LinkedHashMap();
     	     Row rw = (Row) it.next();
             Long userId = (Long) rw.get("USER_ID");
             String userName = (String) rw.get("NAME");
             userDetails.put("LOGINNAME",userName);
              userName = PMPUtils.getUserAuditName(userId);
             userDetails.put("USERNAME",userName);
             userDetails.put("USERID",userId);
             mobileDisabledUser.put(userId.toString(),userDetails);
         }
         return mobileDisabledUser;
	}catch(Exception e){
		e.printStackTrace();
		return mobileDisabledUser;
		}
    }
    
    /**
     * Add-on counterpart of getMobileEnabledUsers, using addon.access and
     * Ptrx_UsersAddonAccessDetails.
     */
    public static HashMap<String, Object> getAddonEnabledUsers() throws Exception {
        HashMap addonEnabledUser = new HashMap();
        	try{
		String offlineProperty = PasstrixliteUtil.getSystemProperty("addon.access");
         SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
         Column col = new Column("Ptrx_UsersAddonAccessDetails", "*");
         Column col2 = new Column("AaaLogin", "*");
         ArrayList colList = new ArrayList();
         colList.add(col);
         colList.add(col2);
         queryImpl.addSelectColumns(colList);
		 Join join = null;
         join = new Join("AaaLogin", "Ptrx_UsersAddonAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);
         queryImpl.addJoin(join);
		 Criteria criteria =new Criteria(new Column("Ptrx_UsersAddonAccessDetails", "ENABLED"), true, 0);
		 // With addon.access missing or 'true', users with a null flag count as enabled.
		 if(offlineProperty == null || (offlineProperty != null && offlineProperty.equals("true"))){
		 criteria = criteria.or(new Column("Ptrx_UsersAddonAccessDetails", "ENABLED"), null, 0);
		 }
		 queryImpl.setCriteria(criteria);
         DataObject obj = PersistenceHandler.persistence.get(queryImpl);
         Iterator it = obj.getRows("AaaLogin");

         int i = 0;
         while (it.hasNext()) {

             LinkedHashMap userDetails = new LinkedHashMap();
             Row rw = (Row) it.next();
             Long userId = (Long) rw.get("USER_ID");
             String userName = (String) rw.get("NAME");
             userDetails.put("LOGINNAME",userName);
             userName = PMPUtils.getUserAuditName(userId);
             userDetails.put("USERNAME",userName);
             userDetails.put("USERID",userId);
             addonEnabledUser.put(userId.toString(),userDetails);
         }
         return addonEnabledUser;
	}catch(Exception e){
		e.printStackTrace();
		return addonEnabledUser;
		}
    }
    
    /**
     * Add-on counterpart of getMobileDisabledUsers.
     */
    public static HashMap<String, Object> getAddonDisabledUsers() throws Exception {
        HashMap addonDisabledUser = new HashMap();
        	try{
		String offlineProperty = PasstrixliteUtil.getSystemProperty("addon.access");
         SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
         Column col = new Column("AaaLogin", "*");
         Column col1 = new Column("Ptrx_UsersAddonAccessDetails", "*");
         ArrayList colList = new ArrayList();
         colList.add(col);
         colList.add(col1);
         queryImpl.addSelectColumns(colList);
		 Join join = null;
         join = new Join("AaaLogin", "Ptrx_UsersAddonAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);
         queryImpl.addJoin(join);
		 Criteria criteria = new Criteria(new Column("Ptrx_UsersAddonAccessDetails", "ENABLED"), false, 0);
		 // Users with a null add-on flag count as disabled only when addon.access is exactly
		 // 'false'.
		 if(offlineProperty != null && offlineProperty.equals("false")){
		 criteria = criteria.or(new Column("Ptrx_UsersAddonAccessDetails", "ENABLED"), null, 0);
		 }
		 queryImpl.setCriteria(criteria);
         DataObject obj = PersistenceHandler.persistence.get(queryImpl);
         Iterator it = obj.getRows("AaaLogin");

         int i = 0;
         while (it.hasNext()) {

             LinkedHashMap userDetails = new LinkedHashMap();
             Row rw = (Row) it.next();
             Long userId = (Long) rw.get("USER_ID");
             String userName = (String) rw.get("NAME");
             userDetails.put("LOGINNAME",userName);
             userName = PMPUtils.getUserAuditName(userId);
             userDetails.put("USERNAME",userName);
             userDetails.put("USERID",userId);
             addonDisabledUser.put(userId.toString(),userDetails);
         }
         return addonDisabledUser;
	}catch(Exception e){
		e.printStackTrace();
		return addonDisabledUser;
		}
    }
    
	/**
	 * Inserts an ACTIVE AaaAccSession row for the user's account, with the caller's IP as both
	 * USER_HOST and USER_HOST_NAME. It returns the SESSION_ID read back from the saved object, or
	 * null after a FINEST log on any error.
	 */
	public static Long createAccSession(HttpServletRequest request, Long userId) throws Exception {
        try {
            String ipAddress = ClientUtil.getRemoteIPAddress(request);
            DataObject sessionDO = PersistenceHandler.getNewDO();
            Row sessionRow = new Row("AaaAccSession");            
            sessionRow.set("ACCOUNT_ID", PersistenceHandler.getAaaAccountId(userId.longValue()));
            sessionRow.set("APPLICATION_HOST", request.getServerName());
            sessionRow.set("OPENTIME",  new Long(System.currentTimeMillis()));
            sessionRow.set("USER_HOST", ipAddress);
            sessionRow.set("USER_HOST_NAME", ipAddress);
            sessionRow.set("STATUS", "ACTIVE");
            sessionDO.addRow(sessionRow);
            PersistenceHandler.persistence.update(sessionDO);
            return (Long)sessionDO.getFirstValue("AaaAccSession", "SESSION_ID");
        } catch (Exception e) {
			logger.log(Level.FINEST, "Exception occured while creating account session");
        }
        return null;
    }
	
	/**
	 * Loads the session together with any joined AaaAccHttpSession row. That row is deleted after
	 * its SSO id is kept, then the session is marked CLOSED with a close time and authenticator
	 * 'MOBILE'. After saving, it updates the user session record, removes the SSO session and
	 * flushes cached credentials. Errors are logged at FINEST and not rethrown.
	 */
	public static void closeAccSession(Long sessionId) throws Exception {
		logger.log(Level.FINEST, "closeAccSession for id : {0}", sessionId);
		try {
			String ssoId = null;
			SelectQueryImpl sq = new SelectQueryImpl(new Table("AaaAccSession"));
			sq.addSelectColumn(new Column(null,"*"));
			sq.addJoin(new Join("AaaAccSession","AaaAccHttpSession",new String[]{"SESSION_ID"},new String[]{"SESSION_ID"},1));
			sq.setCriteria(new Criteria(new Column("AaaAccSession","SESSION_ID"),sessionId,0));
			DataObject dobj = PersistenceHandler.persistence.get(sq);
			// Without an HTTP session row, ssoId stays null and is still passed to removeSession
			// below.
			if(dobj.containsTable("AaaAccHttpSession")) {
				Row row = dobj.getFirstRow("AaaAccHttpSession");
	            ssoId = row.getString("SSO_ID");
	            dobj.deleteRow(row);
			}
			dobj.set("AaaAccSession", "CLOSETIME",  new Long(System.currentTimeMillis()));
			dobj.set("AaaAccSession", "STATUS", "CLOSED");
			dobj.set("AaaAccSession", "AUTHENTICATOR", "MOBILE");
			PersistenceHandler.persistence.update(dobj);
			AuditUtils.updateUserSession(sessionId);
			AuthDBUtil.removeSession(ssoId); 		
			AuthUtil.flushCredentials();
	           
        } catch (Exception e) {
			logger.log(Level.FINEST, "Exception occured while closing account session");
        }
    }
	
	/**
	 * Hashes the key with SHA-512 and APIKEY_DBSTORE_SALT, the same form addScopeBasedApiAuthToken
	 * stores, and returns null if hashing fails.
	 */
	public static String getAPIEncryptedAuthToken(String apiKey, String algorithm) throws Exception
    {
        try
        {
            String encryptedAuthToken = null;
            encryptedAuthToken = AuthUtil.getEncryptedPassword(apiKey, APIKEY_DBSTORE_SALT, "SHA-512");
            return encryptedAuthToken;
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Deletes only the REST-scope token row for the user; mobile and remote-access rows stay.
     * Errors are logged.
     */
    public static void deleteAPIAuthKey(Long userId) throws Exception
    {
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_ApiAuthKey", "USERID"), userId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ApiAuthKey", "SCOPE"), PMP_REST_API, 0));
            PersistenceHandler.delete(crit);
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    /**
     * Writes a JSON object with the keys 'Error Code' and 'Error Message'. When isJson is false,
     * nothing is written and the response is left as it was.
     */
    public void sendHttpErrorResponse(boolean isJson, String errorCode, String message, HttpServletResponse response) throws Exception {
        if (isJson) {
            JSONObject messageObj = new JSONObject();
            messageObj.put("Error Code", errorCode);
            messageObj.put("Error Message", message);
            String responseStr = messageObj.toString();
            PrintWriter pr = response.getWriter();
            pr.println(responseStr);
            pr.close();
        }
	}
    
    /**
     * Sets HIDEMOBILEAPPALERT for the user in the organization currently held on the thread.
     */
    public void disableMobileAppAlert(Long userId) throws Exception {
        disableAdvertBasedOnColumn(userId, "HIDEMOBILEAPPALERT");
    }
    
    /**
     * Sets HIDEKMPDUMMYVIEW for the user in the thread's organization.
     */
    public void disableKmpDummyView(Long userId) throws Exception {
        disableAdvertBasedOnColumn(userId, "HIDEKMPDUMMYVIEW");
    }
    
    /**
     * Sets the named flag to true in the user's Ptrx_TabPreference row for the thread's
     * organization, creating the row when it is absent. The organization id must be numeric text
     * or parseLong throws before any query. columnName is used as the column name with no check.
     */
    public void disableAdvertBasedOnColumn(Long userId, String columnName) throws Exception {
        Long orgId = Long.parseLong(MSPUtil
                    .getOrgIdFromThreadLocal());

        Column column = new Column("Ptrx_TabPreference", "USERID");
        Criteria crit = new Criteria(column, userId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
        if (dataObj.containsTable("Ptrx_TabPreference")) {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_TabPreference");
            query.setCriteria(crit);
            query.setUpdateColumn(columnName, true);
            PersistenceHandler.persistence.update(query);                
        } else {
            DataObject dobj = PersistenceHandler.getNewDO();
            Row tabPrefRow = new Row("Ptrx_TabPreference");
            tabPrefRow.set("USERID", userId);
            tabPrefRow.set("ORGANIZATIONID", orgId);
            tabPrefRow.set(columnName, true);
            dobj.addRow(tabPrefRow);
            PersistenceHandler.persistence.update(dobj);
        }
    }
    
    /**
     * Reads HIDEMOBILEAPPALERT for the user in the thread's organization.
     */
    public static boolean isMobileAppAlertDisabled(Long userId) throws Exception {
        return isAdvertDisabledBasedOnColumn(userId, "HIDEMOBILEAPPALERT");
    }
    
    public static boolean isKmpDummyViewDisabled(Long userId) throws Exception {
        return isAdvertDisabledBasedOnColumn(userId, "HIDEKMPDUMMYVIEW");
    }
    
    /**
     * Reads the flag for the user in the thread's organization. A missing row or a null column
     * gives false.
     */
    public static boolean isAdvertDisabledBasedOnColumn(Long userId, String columnName) throws Exception {
        Long orgId = Long.parseLong(MSPUtil
                    .getOrgIdFromThreadLocal());
        Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
        DataObject obj =  PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
        boolean isMobileAlertDisabled = false;
        if (obj.containsTable("Ptrx_TabPreference")) {
            Row rw = obj.getRow("Ptrx_TabPreference");
            if(rw.get(columnName)!=null) {
            	isMobileAlertDisabled = (Boolean) rw.get(columnName);
            }
        }

        return isMobileAlertDisabled;
    }
    /**
     * Expects a body of the form {operation:{Details:{...}}}, also accepting a lower-case
     * 'details' key. Each detail value is tested against the XSS white and black lists, skipping
     * password fields and COLUMN_SCHAR1 to COLUMN_SCHAR3. When Details holds ACCOUNTLIST, the
     * account maps are checked instead, skipping only PASSWORD. A hit is audited as harmful
     * content and true is returned.
     */
    public static boolean validateXSSInput(String inputData, String userName, String ipAddress) throws Exception
    {
        boolean isXssInput = false;
         boolean xssWhiteListError = false;
         boolean xssBlackListError = false;
        // Parsing happens before the try, so malformed JSON or a missing 'operation' object throws
        // to the caller instead of returning false.
        JSONObject jsonObj = new JSONObject(inputData.trim());
        JSONObject operationObj = jsonObj.getJSONObject("operation");
         String auditVal = null;
        try
    	{
            JSONObject detailObj = null;
            if(operationObj.has("Details"))
            {
                detailObj = operationObj.getJSONObject("Details");
            }
            else if(operationObj.has("Details".toLowerCase()))
            {
                detailObj = operationObj.getJSONObject("Details".toLowerCase());
            }
            if(detailObj == null)
            {
                return isXssInput;
            }
    		if(!detailObj.has("ACCOUNTLIST"))
     		{
     			Iterator it = detailObj.keys();
    			String key = null;
    			String value = null;
     			while(it.hasNext())
     			{
    				key = (String) it.next();
                    // matches() needs the whole key to fit, so COLUMN_SCHAR4 or COLUMN_SCHAR10 are
                    // checked like any other field.
                    Pattern schar = Pattern.compile("COLUMN_SCHAR[1-3]");
                   Matcher keyMatcher = schar.matcher(key);
                    // Password keys are compared ignoring case here. The JSONObject overload below
                    // needs exact 'PASSWORD' and 'NEWPASSWORD'.
                    if(!"PASSWORD".equalsIgnoreCase(key) && !"NEWPASSWORD".equalsIgnoreCase(key) && !keyMatcher.matches()) 
    				{
                        value = detailObj.get(key).toString();
                        xssWhiteListError = ClientUtil.isWhiteListed(value);
                        xssBlackListError = ClientUtil.isBlackListed(value);
                        if(xssWhiteListError || xssBlackListError)
                        {
                            isXssInput = true;
                            auditVal = value;
                            break;
                        }
                    }
                }
            }
     		else
            {
                Map accountList = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailObj, "ACCOUNTLIST");
                Set<Map.Entry<Integer, HashMap>> entries = accountList.entrySet();
                for (Map.Entry<Integer, HashMap> entry : entries) {
                	Integer key = entry.getKey();
                    HashMap valueObj = entry.getValue();
                    Set s = valueObj.keySet();
          		    Iterator it = s.iterator();
                     String valueKey = null;
          		    while(it.hasNext()) 
          		    {
                          valueKey = (String) it.next();
                          if (!"PASSWORD".equalsIgnoreCase(valueKey)) {
                        	  String value = valueObj.get(valueKey).toString();
                            xssWhiteListError = ClientUtil.isWhiteListed(value);
                            xssBlackListError = ClientUtil.isBlackListed(value);
                            if (xssWhiteListError || xssBlackListError) {
                                isXssInput = true;
                                auditVal = value;
                                // This break leaves only the loop over one account's fields. Later
                                // accounts are still scanned, so auditVal ends as the last bad
                                // value found in the list.
                                break;
                            }
                        }
              		}
         	     }
            }
     		if(isXssInput) {
     			// The reason text carries the offending value after the localized harmful-content
     			// prefix.
     			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + auditVal, null, 3);
      		}
         	return isXssInput;
         }
         catch(Exception ex)
         {
        	 ex.printStackTrace();
         }
        return isXssInput; 
    }
    
    /**
     * Same checks on a details object the caller has already extracted, with exact-case key
     * comparisons. Any error inside, such as a value that cannot be read, is logged and gives
     * false.
     */
    public static boolean validateXSSInput(JSONObject detailsObj, String userName, String ipAddress) throws Exception
    {
    	boolean isXssInput = false; 
    	 boolean xssWhiteListError = false;
         boolean xssBlackListError = false;
         String auditVal = null;
        try
    	{
    		if(!detailsObj.has("ACCOUNTLIST"))
     		{
    			Iterator iterator = detailsObj.keys();
    			String key = null;
    			String value = null;
     			while(iterator.hasNext())
     			{
    				key = (String) iterator.next();
     				Pattern schar = Pattern.compile("COLUMN_SCHAR[1-3]");
                   Matcher keyMatcher = schar.matcher(key);
    				// Only the exact upper-case names are skipped, so a key 'password' is checked
    				// like any other value.
    				if(!"PASSWORD".equals(key) && !"NEWPASSWORD".equals(key) && !keyMatcher.matches())
    				{
                         value = detailsObj.get(key).toString();
                        xssWhiteListError = ClientUtil.isWhiteListed(value);
                        xssBlackListError = ClientUtil.isBlackListed(value);
                        if(xssWhiteListError || xssBlackListError)
                        {
                            isXssInput = true;
                            auditVal = value;
                            break;
                        }
                    }
                }
            }
     		else
     		{
                Map accountList = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTLIST");
                Set<Map.Entry<Integer, HashMap>> entries = accountList.entrySet();
                for (Map.Entry<Integer, HashMap> entry : entries) {
                	HashMap valueObj = entry.getValue();
          		    Set keySet = valueObj.keySet();
     	     		Iterator iterator = keySet.iterator();
          		    String valueKey = null;
          		    while(iterator.hasNext()) 
          		    {
                          valueKey = (String) iterator.next();
     	     			if(!"PASSWORD".equals(valueKey))
     	     			{
                         	 String value = valueObj.get(valueKey).toString();
                        	 xssWhiteListError = ClientUtil.isWhiteListed(value);
                        	 xssBlackListError = ClientUtil.isBlackListed(value);
                        	 if(xssWhiteListError || xssBlackListError)
                        	 {
                        		 isXssInput = true;
                        		 auditVal = value;
                        		 break;
                        	 }
                         }
              		}
         	     }
            }
     		if(isXssInput)
     		{
      			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + auditVal, null, 3);
      		}
         	return isXssInput;
         }catch(Exception exp)
        {
             logger.log(Level.INFO, exp.getMessage());
         }
        return isXssInput; 
    } 
    
    /**
     * Collects REST-scope rows whose ADMINRESTAPISTATUS is 1, keyed by user id text, each holding
     * only VALIDITY. Tokens saved through the five-argument addApiAuthToken are stored with status
     * 1 and so appear here.
     */
    public static HashMap<String, Object> getRestAPIEnabledUserDetail() throws Exception{
    	HashMap restApiEnabledUser = new HashMap();
        Criteria crit = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS"),1, 0);
		crit = crit.and(new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "SCOPE"), PMP_REST_API, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", crit);
        Iterator iterator = dataObj.getRows("Ptrx_ApiAuthKey");
        while (iterator.hasNext()) {
            LinkedHashMap userDetails = new LinkedHashMap();
            Row row = (Row) iterator.next();
            userDetails.put("VALIDITY",row.get("VALIDITY"));
            restApiEnabledUser.put(row.get("USERID").toString(),userDetails);
        }
    	return restApiEnabledUser;
    }
    
    /**
     * Uses the audit table for the thread's current organization.
     */
    public static String getAPIKeyCreatedUser(Long userId) throws Exception {
    	return getAPIKeyCreatedUser(userId, null);
    }

    /**
     * Finds the audit row recording this user's addition and returns its LUSER value. A null table
     * name defaults to MSPUtil.getAuditTableName(). Only one matching row is read. Errors give
     * null.
     */
    public static String getAPIKeyCreatedUser(Long userId, String auditTableName) throws Exception {
    	try {
	    	String createdUser = null; 
	    	String userName = PMPUtils.getUserName(userId);
			if(auditTableName == null){
        		auditTableName = MSPUtil.getAuditTableName();
	        }
	        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
	        Column col = new Column(auditTableName, "*");
	        queryImpl.addSelectColumn(col);
	        Column column = new Column(auditTableName, "USERNAME");
	        Criteria crit = new Criteria(column, userName, 0);
			crit = crit.and(new Criteria(new Column(auditTableName, "OPERATIONTYPE"), AuditUtils.getAuditOperationTypeId(AuditConstants.userAdded), 0));
			queryImpl.setCriteria(crit);
			DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);
			if (dataObj.containsTable(auditTableName))
	        {
	            Row rw = dataObj.getRow(auditTableName);
	            createdUser = (String) rw.get("LUSER");
	        }
	        return createdUser;
    	} catch (Exception e) {
    		logger.log(Level.FINEST, e.getMessage(), e);
        }
    	return null;
    }
	
    /**
     * True for 4, 5, 6 and 24, the values getClientType(HttpServletRequest) produces for
     * ClientType headers 11, 12, 13 and 24.
     */
    public static boolean isClientRequestFromAddon(int clientType) {
	if (clientType == 4 || clientType == 5 || clientType == 6 || clientType == 24) {
        return true;
    }
 	return false;
    }
    
	/**
	 * True for 13 and 14, produced from ClientType headers 17 and 16.
	 */
	public static boolean isClientRequestFromMobile(int clientType) {
		if (clientType == 14 || clientType == 13) {
			return true;
		}
		return false;
	}

	/**
	 * True only for 19, produced from ClientType header 19.
	 */
	public static boolean isClientRequestFromRemoteConnect(int clientType) {
		if (clientType == 19) {
			return true;
		}
		return false;
	}
	
	/**
	 * Derives the type from the request and then applies the REST fallback. That fallback changes
	 * only 2, so 13 and 14 pass through untouched. Errors count as not mobile.
	 */
	public static boolean isClientRequestFromMobile(HttpServletRequest request) {
	try {
		int client = getClientType(request);
		int clientType = getClientType(client, request.getHeader("requestFrom"));
		if (clientType == 14 || clientType == 13) {
			return true;
		}
	} catch (Exception exception) {
		logger.log(Level.FINEST, exception.getMessage(), exception);
	}
	return false;
	}
	
    /**
     * When requestFrom is the native value and a client type is given, the number alone decides:
     * 11 to 4, 12 to 5, 13 to 6, 24 to 24, 16 to 14, 17 to 13, anything else to 2. Otherwise, or
     * if the number does not parse, the app name decides and anything unmatched stays 1.
     * PMP_APP_SDP and PMP_APP_SERVICENOW match exactly; the other names ignore case.
     */
    public static int getAutoLogonClientTypeRequestFromBrowserAddon(String requestFromParam, String clientTypeParam, String appName) {
        int client_Type = 1;
        try {
            if (requestFromParam != null && getMobileNative().equals(requestFromParam) && clientTypeParam != null) {
                int clientNo = Integer.parseInt(clientTypeParam);
	            switch (clientNo) {
	                case 11:    client_Type = 4;
	                        break;
	                case 12:    client_Type = 5;
	                        break;
	                case 13:    client_Type = 6;
	                        break;
	                case 24:	client_Type = 24;
	                        break;
	                case 16:    client_Type = 14;
	                    break;
					case 17:    client_Type = 13;
					    break;
	                // An unknown number gives 2 here, not the method's starting value of 1.
	                default:    client_Type = 2;
	            }
	            return client_Type;
			}
        } catch(Exception e) {}
        
        if (appName != null) {
            if (appName.equals(PMP_APP_SDP)) {
                client_Type = 7;
            } else if (appName.equals(PMP_APP_SERVICENOW)) {
                client_Type = 8;
            } else if (appName.equals(PMP_APP_JENKINS)) {
                client_Type = 9;
            } else if (appName.equalsIgnoreCase(PMP_APP_ANSIBLE)) {
                client_Type = 10;				
            } else if (appName.equalsIgnoreCase(PMP_APP_CHEF)) {
                client_Type = 11;
            } else if (appName.equalsIgnoreCase(PMP_APP_PUPPET)) {
                client_Type = 12;	
            } else if (appName.equalsIgnoreCase(PMP_APP_ADMP)) {
                client_Type = 15;
            } else if (appName.equalsIgnoreCase(PMP_APP_UEBA)) {
                client_Type = 17;
            }
        }
        return client_Type;
	} 
    
	/**
	 * An SDK ClientType header wins outright with 18. Next the app name is read from the parameter
	 * or, failing that, the request attribute. The names for Jenkins, Ansible, Chef, Puppet, ADMP
	 * and UEBA return at once. Everything else reaches the numeric header switch below, where a
	 * non-numeric or unlisted header gives 2.
	 */
	public static int getClientType(HttpServletRequest request) {
		int client_Type = 2;
		try {
			String cliType = request.getHeader("ClientType");
			String appName = request.getParameter(APP_NAME);
			if(appName == null){
				appName = (String)request.getAttribute(APP_NAME);
			}
			
			if (SDK.equals(cliType)) {
				return 18;
			}

			if (appName != null) {
                if (appName.equals(PMP_APP_SDP)) {
                    client_Type = 7;
                } else if (appName.equals(PMP_APP_SERVICENOW)) {
                    client_Type = 8;
                } else if (appName.equalsIgnoreCase(PMP_APP_JENKINS)) {
                    client_Type = 9;
                    return client_Type;
                } else if (appName.equalsIgnoreCase(PMP_APP_ANSIBLE)) {
                    client_Type = 10;
                    return client_Type;
				} else if (appName.equalsIgnoreCase(PMP_APP_CHEF)) {
                    client_Type = 11;
                    return client_Type;
				} else if (appName.equalsIgnoreCase(PMP_APP_PUPPET)) {
                    client_Type = 12;
                    return client_Type;
                } else if (appName.equalsIgnoreCase(PMP_APP_ADMP)) {
                    return 15;
				} else if (appName.equalsIgnoreCase(PMP_APP_UEBA)) {
                    return 17;
                }
            }
			// A missing or non-numeric header becomes 0 and falls to the default. Header '18'
			// gives 16, and header '21' gives 7.
			int clientNo = MSPUtil.isNumeric(cliType) ? Integer.parseInt(cliType) : 0;
			switch (clientNo) {
				case 21:
					client_Type = 7;
					break;
				case 22:
					client_Type = 8;
					break;
				case 23:
					client_Type = 9;
					break;
				case 11:
					client_Type = 4;
					break;
				case 12:
					client_Type = 5;
					break;
				case 13:
					client_Type = 6;
					break;
				case 16:
					client_Type = 14;
					break;
				case 24:
					client_Type = 24;
					break;
				case 17:
					client_Type = 13;
					break;
				case 18:
					client_Type = 16;
					break;
				case 19:
					client_Type = 19;
					break;
				default:
					client_Type = 2;
			}

		} catch (Exception e) {
		}

		return client_Type;
	}
    
	/**
	 * Turns the generic 2 into 3, the REST client type, unless requestFrom is the native value;
	 * every other type is returned unchanged. (2, null) gives 3, (2, 'pmpmobilenative') on a
	 * non-PAM edition stays 2, and (14, null) stays 14.
	 */
	public static int getClientType(int client, String requestFrom) throws Exception {
		int clientType = client;

		if(clientType == 2 && (requestFrom == null || (requestFrom != null && !getMobileNative().equals(requestFrom)))) {
			clientType = 3;//REST API Client
		} else if(clientType == 16) {
			clientType = 16;
		}
		return clientType;
	}
    
    /**
     * Maps a stored client type number to a display label. The web-client text is the default for
     * 1 and for any unlisted number such as 15, 22 or 23. 13 and 14 use fixed English text instead
     * of a message key. A null argument throws inside the try and also ends with the default.
     */
    public static String getClientType(Integer clientTypeDBVal) throws Exception {
		String clientType = I18NUserUtil.getMsg("java.GeneralTransformer.webClient");
		try {
			if (clientTypeDBVal.intValue() == 2) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.MobileApp");
			}else if (clientTypeDBVal.intValue() == 3) {
				clientType = I18NUserUtil.getMsg("jspf.resources.passwordreset.EditHPProcurve.API") ;
			}else if (clientTypeDBVal.intValue() == 4) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.ChromeAddon") ;
			}else if (clientTypeDBVal.intValue() == 5) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.FirefoxAddon") ;
			}else if (clientTypeDBVal.intValue() == 6) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.IEAddon") ;	
			}else if (clientTypeDBVal.intValue() == 7) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.SPD_App");
			}else if (clientTypeDBVal.intValue() == 8) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.ServiceNow_App");
			}else if (clientTypeDBVal.intValue() == 9) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.Jenkins");
			}else if (clientTypeDBVal.intValue() == 10) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.Ansible");
			}else if (clientTypeDBVal.intValue() == 11) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.Chef");
			}else if (clientTypeDBVal.intValue() == 12) {
				clientType = I18NUserUtil.getMsg("java.GeneralTransformer.Puppet");
			}else if (clientTypeDBVal.intValue() == 13) {
				clientType = "Android Device";
			}else if (clientTypeDBVal.intValue() == 14) {
				clientType = "iOS Device";
			}else if (clientTypeDBVal.intValue() == 16) {
				clientType = I18NUserUtil.getMsg("java.admin.Automation_Anywhere");
			}else if (clientTypeDBVal.intValue() == 17) {
				clientType = I18NUserUtil.getMsg("java.role.language.category.ME_UEBA");
			}else if (clientTypeDBVal.intValue() == 19) {
				clientType = I18NUserUtil.getMsg("java.clienttype.RemoteConnect");
			}else if (clientTypeDBVal.intValue() == 18) {//SDK clientType
				clientType = I18NUserUtil.getMsg("jsp.generalSettings_searchTerm_SDK");
			}else if (clientTypeDBVal.intValue() == 20) {//SCIM clientType
				clientType = I18NUserUtil.getMsg("java.clienttype.scim_api");
			} else if (clientTypeDBVal.intValue() == 21) {//PTA clientType
				clientType = I18NUserUtil.getMsg("java.pta.PTA.role.privilege");}
			else if (clientTypeDBVal.intValue() == 24) {
					clientType = I18NUserUtil.getMsg("java.GeneralTransformer.EdgeAddon");
			} else if (clientTypeDBVal.intValue() == 25) {
				clientType = I18NUserUtil.getMsg("pki.agent.operation");
			}
		} catch (Exception e) {

			logger.log(Level.FINEST, e.getMessage(), e);
		}
		return clientType;
		}
	
    
    /**
     * Reverse lookup from a label to a number, returning -1 when nothing matches. Any text
     * containing 'MOBILE' gives 2. 'iOS Device' and 'Android Device' are matched ignoring case,
     * while the other labels need an exact match. A null argument throws NullPointerException.
     */
    public static int getClientTypeNoFromString(String clienttype) throws Exception {
    	int clientTypeNo = -1;
		if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.MobileApp")) || clienttype.contains("MOBILE")) {
			clientTypeNo = 2;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.ChromeAddon"))) {
			clientTypeNo = 4;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.FirefoxAddon"))) {
			clientTypeNo = 5;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.IEAddon"))) {
			clientTypeNo = 6;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.SPD_App"))) {
			clientTypeNo = 7;
		}else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.ServiceNow_App"))) {
			clientTypeNo = 8;
		} else if (I18NUserUtil.getMsg("java.GeneralTransformer.Jenkins").equals(clienttype)) {
			clientTypeNo = 9;
		} else if("iOS Device".equalsIgnoreCase(clienttype)){
			clientTypeNo = 10;
		} else if("Android Device".equalsIgnoreCase(clienttype)){
			clientTypeNo = 11;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.clienttype.RemoteConnect"))) {
			clientTypeNo = 19;
		} else if (clienttype.equals(I18NUserUtil.getMsg("java.GeneralTransformer.EdgeAddon"))) {
			clientTypeNo = 24;
		} 
		return clientTypeNo;
		}
	
	/**
	 * Everything except the add-on types 4, 5, 6 and 24 and the types 7 and 8 counts as a REST
	 * call, including 1 and 2.
	 */
	public static boolean isRestApiCall(int clientType) {
		if((clientType == 4 || clientType == 6) || (clientType == 5 || clientType == 24) || clientType == 7 || clientType == 8 ){
			return false; 
		} else {
			return true;
		}
	  }
    
	/**
	 * Loads the whole table, then takes the row found with a COLUMNNAME criterion on
	 * 'COLUMN_FILE*' and a LABELNAME criterion on labelName. It returns that row's COLUMNNAME, or
	 * null when the table has no rows.
	 */
	public static String getCustomFieldColumnName(String tableName, String labelName) throws Exception {
		String columnName = null;
		DataObject dataObject = null;
		dataObject = PersistenceHandler.getTable(tableName);
		if (dataObject.containsTable(tableName)) {
			Column col = new Column(tableName, "COLUMNNAME");
			Criteria crit = new Criteria(col, "COLUMN_FILE*", 2);
			crit = crit.and(new Criteria(new Column(tableName, "LABELNAME"), labelName, 0));
			Row row1 = dataObject.getRow(tableName, crit);
			columnName = (String) row1.get("COLUMNNAME");
		}

		return columnName;
	}
	/**
	 * When a user has several contact rows, the CONTACTINFO_ID of the last one iterated is
	 * returned. It returns null when there are none or on error.
	 */
	public static Long getUserContactInfo(Long userId) throws Exception {
		try{
			DataObject contactInfoDO = PersistenceHandler.getObjects("AaaUserContactInfo", "USER_ID", userId);
			Iterator it = contactInfoDO.getRows("AaaUserContactInfo");
			Long contactInfoId = null;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				contactInfoId = (Long) rw.get("CONTACTINFO_ID");
			}
			return contactInfoId;
		}catch(Exception e){
			return null;
		}
		
		
	}
	
	/**
	 * Resolves the organization from its login URL name and checks the user may use it. MSP users
	 * are checked through AuthorizationUtil; other users must belong to that very organization. On
	 * success the thread's client settings are cleared and set to it with the client-call and MSP
	 * flags. On failure the thread is left as it was and false is returned.
	 */
	public static boolean setorgFromHeader(Long loggedinUserId, String orgLoginUrlName) throws Exception {
		Long userOrgId = 0L;
		Long orgId = 0L;
		String message = "";
		orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);

		boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(loggedinUserId);
		boolean isOrgAccessible = false;
		if (isMSPUser) {
			isOrgAccessible = AuthorizationUtil.isOrganizationAccessible(loggedinUserId, orgId);
		} else {
			userOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(loggedinUserId);
			isOrgAccessible = orgId.equals(userOrgId);
		}

		if (isOrgAccessible) { //Proceed with Auth Successful
			PMPThreadLocal.clearClientThreadSettings();
			PMPThreadLocal.setOrganization(String.valueOf(orgId));
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
			PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));			
		} else {
			return false;
		}
		return true;
	}
	
    /**
     * Generates a key, saves it encrypted for the user, and returns the plain key to the caller.
     * Errors print a stack trace and give null.
     */
    public static String setFirstFactorSecretKey(final Long userId) throws Exception {
        final String secretKey;
        try {
            secretKey = PasswordGenerator.generate32BitPasswordKey();
            Row row = new Row("Ptrx_FirstFactorSecretKey");
            row.set("USERID", userId);
            row.set("SECRETKEY", PasstrixCryptoUtil.encrypt(secretKey));
            DataObject dobj = PersistenceHandler.getNewDO();
            dobj.addRow(row);
            PersistenceHandler.persistence.update(dobj);
            return secretKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
   
    /**
     * A null userId is rejected up front. Otherwise the user's secret-key rows are returned, which
     * may be an empty DataObject.
     */
    public static DataObject getFromFirstFactorSecretKey(final Long userId) throws Exception {
        if (userId == null) {
            throw new IllegalArgumentException("userId cannot be null");
        }
        final SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_FirstFactorSecretKey"));
        final Column column = new Column("Ptrx_FirstFactorSecretKey", "*");
        final Column userIdColumn = new Column("Ptrx_FirstFactorSecretKey", "USERID");
        final Criteria crit = new Criteria(userIdColumn, userId, 0);
        selQuery.setCriteria(crit);
        selQuery.addSelectColumn(column);
		final DataObject dataObject = PersistenceHandler.persistence.get(selQuery);
        return dataObject;
    }
    
    /**
     * Deletes only the first matching row and does nothing when the user has none.
     */
    public static void deleteFirstFactorSecretKey(final long userId) throws Exception {
        final SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_FirstFactorSecretKey"));
        final Column columns = new Column("Ptrx_FirstFactorSecretKey", "*");
        final Column column = new Column("Ptrx_FirstFactorSecretKey", "USERID");
        final Criteria crit = new Criteria(column, Long.valueOf(userId), 0);
        selQuery.setCriteria(crit);
        selQuery.addSelectColumn(columns);
        final DataObject dobj = PersistenceHandler.persistence.get(selQuery);
        if (dobj.containsTable("Ptrx_FirstFactorSecretKey")) {
            final Row secretKeyRow = dobj.getFirstRow("Ptrx_FirstFactorSecretKey");
            dobj.deleteRow(secretKeyRow);
            PersistenceHandler.persistence.update(dobj);
        }
    }
    
    /**
     * Decrypts the first stored key and compares it to the supplied one with String.equals. A user
     * without a row is not verified. The stored key stays in place after a successful check.
     */
    public static boolean verifyFirstFactorSecretKey(final long userId, final String userSecretKey) throws Exception {
        boolean isVerified = false;
        final SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_FirstFactorSecretKey"));
        final Column columns = new Column("Ptrx_FirstFactorSecretKey", "*");
        final Column column = new Column("Ptrx_FirstFactorSecretKey", "USERID");
        final Criteria crit = new Criteria(column, Long.valueOf(userId), 0);
        selQuery.setCriteria(crit);
        selQuery.addSelectColumn(columns);
        final DataObject dobj = PersistenceHandler.persistence.get(selQuery);
        if (dobj.containsTable("Ptrx_FirstFactorSecretKey")) {
            final Row secretKeyRow = dobj.getFirstRow("Ptrx_FirstFactorSecretKey");
            String secretKey = (String) secretKeyRow.get("SECRETKEY");
            secretKey = PasstrixCryptoUtil.decrypt(secretKey);
            isVerified = (secretKey.equals(userSecretKey));
        }
        return isVerified;
    }

    /**
     * Same hash as getAPIEncryptedAuthToken, but hashing errors propagate instead of giving null.
     */
    public static String getEncryptedAuthToke(String authToken)throws Exception{
    	 return AuthUtil.getEncryptedPassword(authToken, APIKEY_DBSTORE_SALT, "SHA-512");	          
    }

    /**
     * Lets other classes hash tokens with the same salt as this class.
     */
    public static String getDBSaltValue(){
    	return APIKEY_DBSTORE_SALT;
    }

	/**
	 * Counts attempts per IP only for add-on requests. A null count means this is the first, so
	 * the IP is registered with 1. Otherwise the count is stored incremented, so 2 becomes 3.
	 * Non-add-on requests change nothing.
	 */
	public static void updateNoOfAttempt(boolean isRequestFromAddon, String ipAddress, Long noOfAttempt) {
		try {
			long newNoOfAttempt=0;
			if(isRequestFromAddon){
				if(noOfAttempt==null){
					newNoOfAttempt = 1;
					PMPCaptchaUtil.addIPAddress(ipAddress);
				}
				else{
					newNoOfAttempt=noOfAttempt;
					newNoOfAttempt += 1;
					PMPCaptchaUtil.updateNoOfAttempt(ipAddress, new Long(newNoOfAttempt));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes the plain text 'Success' or 'Failure' depending on whether the handshake key is valid
	 * for the remote host. If an error occurs, it is printed and nothing is written.
	 */
	public void validateADMPHandShake(String remoteHost, String hsKey, HttpServletResponse response) throws Exception {
		String status = "Failure";
		try {
			if (HandShakeUtils.getInstance().validateHandShakeKey(remoteHost, hsKey)) {
				status = "Success";
			}
			PrintWriter pr = response.getWriter();
			pr.println(status);
			pr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * requestFrom value that marks the native mobile app. It differs by edition, so comparisons
	 * must always go through this method.
	 */
	public static String getMobileNative() throws Exception {
		if(FeatureEditionMapper.isPAM()){
			return "pammobilenative";
		}else{
			return "pmpmobilenative";
		}
		
	}
	
	/**
	 * Stamps LASTACCESSEDTIME on the user's REST-scope token row. When there is no row, nothing
	 * changes.
	 */
	public static void updateLastAccessedTimeOfApiUser(Long userId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), userId, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "SCOPE"), PMP_REST_API, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", criteria);
        if (dataObj.containsTable("Ptrx_ApiAuthKey")) {
            Row actionRow = dataObj.getFirstRow("Ptrx_ApiAuthKey");
            actionRow.set("LASTACCESSEDTIME", new java.sql.Timestamp(System.currentTimeMillis()));
            dataObj.updateRow(actionRow);
            PersistenceHandler.persistence.update(dataObj);
        }
	}
    
    /**
     * Returns AaaUser ids whose mobile flag equals status. Users with a null flag are added under
     * the same property rules as getMobileEnabledUsers and getMobileDisabledUsers, so status true
     * with mobile.access unset includes users with no row. status is unboxed in the condition and
     * must not be null. Errors are logged and the list built so far is returned.
     */
    public static ArrayList<Long> getMobileAccessUsersOnStatus(Boolean status) {
        ArrayList<Long> usersArray = new ArrayList<Long>();
        try {
            String offlineProperty = PasstrixliteUtil.getSystemProperty("mobile.access");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
            selectQuery.addJoin(new Join("AaaUser", "Ptrx_UsersMobileAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));            
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UsersMobileAccessDetails", "ENABLED"));
            Column column = Column.getColumn("Ptrx_UsersMobileAccessDetails", "ENABLED");
            Criteria criteria = new Criteria(column, status, 0);
		    if(status && (offlineProperty == null || (offlineProperty != null && "true".equals(offlineProperty)))){
                criteria = criteria.or(column, null, 0);
            } else if(!status && offlineProperty != null && "false".equals(offlineProperty)) {
                criteria = criteria.or(column, null, 0);
            }
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            dataObject.getRowsAsStream("AaaUser").forEach(row -> usersArray.add(row.getLong("USER_ID")));
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return usersArray;
    }
    
    /**
     * Loads the existing rows for all ids in one query, then in memory updates each found row or
     * adds a new one, and saves everything with a single update. A failure for one id is logged at
     * FINEST and that id is skipped.
     */
    public static void updateBulkUserMobileAccessStatus(List<Long> userData, boolean status) throws Exception {
    	
    	Column column = Column.getColumn("Ptrx_UsersMobileAccessDetails", "USER_ID");
    	// The criteria value is the whole id array, so one query returns the rows for every user
    	// in the list.
    	DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UsersMobileAccessDetails", new Criteria(column, userData.toArray(), 8));
    	userData.stream().forEach((userId) -> {
    		try {
        		Row row = dataObject.getRow("Ptrx_UsersMobileAccessDetails", new Criteria (column, userId, 0));
        		Row updateRow = row == null ? new Row("Ptrx_UsersMobileAccessDetails") : row;
				updateRow.set("USER_ID", userId);
	            updateRow.set("ENABLED", status);
	            if(row == null) {
	            	dataObject.addRow(updateRow);
	            }
	            else {
	            	dataObject.updateRow(updateRow);
	            }
    		}catch(Exception e) {
    			logger.log(Level.FINEST, "Exception in updating the user to enabled/disabled:updateBulkUserMobileAccessStatus():: "+e.getMessage(),e);
    		}	                    
        });
    	PersistenceHandler.update(dataObject);
    }
    
    /**
     * Add-on counterpart of getMobileAccessUsersOnStatus, using addon.access.
     */
    public static ArrayList<Long> getAddonUsersOnStatus(Boolean status){
        ArrayList<Long> usersArray = new ArrayList<Long>();
        try {
            String offlineProperty = PasstrixliteUtil.getSystemProperty("addon.access");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
            selectQuery.addJoin(new Join("AaaUser", "Ptrx_UsersAddonAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));            
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UsersAddonAccessDetails", "ENABLED"));
            Column column = Column.getColumn("Ptrx_UsersAddonAccessDetails", "ENABLED");
            Criteria criteria = new Criteria(column, status, 0);
		    if (status && (offlineProperty == null || (offlineProperty != null && "true".equals(offlineProperty)))) {
                criteria = criteria.or(column, null, 0);
            } else if(!status && offlineProperty != null && "false".equals(offlineProperty)) {
                criteria = criteria.or(column, null, 0);
            }
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            dataObject.getRowsAsStream("AaaUser").forEach(row -> usersArray.add(row.getLong("USER_ID")));
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return usersArray;
    }
    
    /**
     * Add-on counterpart of updateBulkUserMobileAccessStatus, with the same single final save.
     */
    public static void updateBulkUserAddonAccessStatus(List<Long> userData, boolean status) throws Exception {
    	
    	Column column = Column.getColumn("Ptrx_UsersAddonAccessDetails", "USER_ID");
    	DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UsersAddonAccessDetails", new Criteria(column, userData.toArray(), 8));
    	userData.stream().forEach((userId) -> {
    		try {
        		Row row = dataObject.getRow("Ptrx_UsersAddonAccessDetails", new Criteria (column, userId, 0));
        		Row updateRow = row == null ? new Row("Ptrx_UsersAddonAccessDetails") : row;
				updateRow.set("USER_ID", userId);
	            updateRow.set("ENABLED", status);
	            if(row == null) {
	            	dataObject.addRow(updateRow);
	            }
	            else {
	            	dataObject.updateRow(updateRow);
	            }
    		}catch(Exception e) {
    			logger.log(Level.FINEST, "Exception in updating the user to enabled/disabled:updateBulkUserAddonAccessStatus():: "+e.getMessage(),e);
    		}	                    
        });
    	PersistenceHandler.update(dataObject);
    }
    
    /**
     * Same lookup with no app id criterion.
     */
    public static DataObject getIntegrationAppDOWithAppName(String appName,String url, String port) throws Exception
    {
    	return getIntegrationAppDOWithAppName(appName, url, port, null);
    }
    
    /**
     * For ITOM, the URL is resolved and APPURL is compared with four forms: the resolved address,
     * the host name, the canonical name, and the canonical name's first label (text before its
     * first dot). The port must also match, an APPID criterion is added when appID is given, and
     * the query joins Ptrx_IntegrationMappingAppDetails on APPID. Other app names ignore url, port
     * and appID and match on name alone.
     */
    public static DataObject getIntegrationAppDOWithAppName(String appName,String url, String port, Long appID) throws Exception
    {
    	if (appName.equals(PMP_APP_ITOM)) {
    		// An unresolvable URL throws UnknownHostException to the caller.
    		InetAddress address = InetAddress.getByName(url);
    		String hostName = address.getHostName();
    		url = address.getHostAddress();
            String fqdn = address.getCanonicalHostName();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
            Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            crit = appID != null ? crit.and( new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPID"), appID, 1) ) : crit;
            Join join = new Join("Ptrx_IntegrationAppDetails", "Ptrx_IntegrationMappingAppDetails", new String[]{"APPID"}, new String[]{ "APPID"}, 2);
            selectQuery.addJoin(join);
            Criteria crit1 = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPURL"), new String[]{ url, hostName, fqdn, fqdn.split("\\.")[0] }, 8);
            Criteria crit2 = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPPORT"),port, 0);
            selectQuery.setCriteria(crit.and(crit1).and(crit2));
            Column column = new Column("Ptrx_IntegrationAppDetails", "*");
            selectQuery.addSelectColumn(column);
            DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
			if (dobj == null || dobj.isEmpty())
    		{
             	return null;
			}
			return dobj;
		}else{
			return getIntegrationAppDOWithAppName(appName);
		}		
	}
	
	/**
	 * Only ITOM checks anything. It finds the matching app, if any, and asks
	 * IntegrationDataHandler whether serverName is already used, passing that app's id or null.
	 * Every other app name returns false.
	 */
	public static boolean isSeverNameExistForAuthorize(org.json.simple.JSONObject detailsObj) throws Exception
    {
        String appName = (String)detailsObj.get(APP_NAME);
        String appUrl = (String)detailsObj.get(APP_URL);
		String appPort = (String)detailsObj.get(APP_PORT);
		String serverName = (String)detailsObj.get(SERVER_NAME);			
		DataObject appTokenDO = getIntegrationAppDOWithAppName(appName,appUrl,appPort);
		Long appId = null;
		if (appName.equals(PMP_APP_ITOM)) {			
			if(appTokenDO != null && appTokenDO.containsTable("Ptrx_IntegrationAppDetails")){
				Row actionRow = appTokenDO.getFirstRow("Ptrx_IntegrationAppDetails");
				appId = actionRow.getLong("APPID");
			}
			return IntegrationDataHandler.isExistsAppServerName(serverName, appId);			
		}
		return false;
	}
	
	/**
	 * APP_ID must be present, or getLong throws. PORT is read as a number and HOSTNAME as text; an
	 * absent or empty value for either returns false.
	 */
	public static boolean isServerURLPortExists(JSONObject jsonObject) throws Exception {
		Long appId = jsonObject.getLong("APP_ID");
		if (jsonObject.has("PORT") && !"".equals(jsonObject.get("PORT")) && jsonObject.has("HOSTNAME")
				&& !"".equals(jsonObject.get("HOSTNAME"))) {
			return isServerURLPortExists((String) jsonObject.get("APP_NAME"), jsonObject.getString("HOSTNAME"),
					String.valueOf(jsonObject.getLong("PORT")), appId);
		} else {
			return false;
		}
	}

	/**
	 * True only for ITOM when a row matches the URL and port under the appID criterion. For other
	 * names the lookup still runs, but the result is always false.
	 */
	public static boolean isServerURLPortExists(String appName, String appUrl, String appPort, Long appID)
			throws Exception {
		DataObject appTokenDO = getIntegrationAppDOWithAppName(appName, appUrl, appPort, appID);
		if (appName.equals(PMP_APP_ITOM)) {
			if (appTokenDO != null && appTokenDO.containsTable("Ptrx_IntegrationAppDetails")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads clientType from the thread's custom variables, defaulting to 1. Non-numeric text
	 * throws NumberFormatException.
	 */
	public static int getClientTypeFromThreadLocal() {
        int clientType = 1;
        String clientTypeStr = PMPThreadLocal.getCustomVariablesElement("clientType");
        if(clientTypeStr != null){
        	clientType = Integer.parseInt(clientTypeStr);
        }
        return clientType;
    }
	
	 /**
	  * TOTP is offered unless the resource type carries the label 'PMP__RES__Resource URL' or is a
	  * certificate type.
	  */
	 public  static boolean isTOTPSupported(Long osId, String osType) {

	        boolean isTOTPSupported =true;
	        ArrayList osLabels = ResourceUtils.getTypeLabels(osId, true);
	        if (osLabels.contains("PMP__RES__Resource URL") || ResourceUtils.isCertificateType(osType)) {
	            isTOTPSupported = false;
	        }
	        return isTOTPSupported;
	    }
 
	/**
	 * Session-id variant of logoutMobileUser, used when an add-on session ends. An unknown session
	 * id is logged at SEVERE and otherwise ignored.
	 */
	private static void logoutMobileUser(Long sessionId){		
		try {
			Criteria crit = new Criteria(new Column("Ptrx_MobileAuthKey", "SESSION_ID"), sessionId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MobileAuthKey", crit);
			if (!(dataObj.containsTable("Ptrx_MobileAuthKey")))
			{
				throw new Exception("SESSION ID is not available.");
			}
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MobileAuthKey");
			query.setCriteria(crit);
			query.setUpdateColumn("LOGINSTATUS", "Inactive");
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Defaults for a normal web logout: not a termination, acting user 'N/A', and a fixed reason.
	 */
	public static void inactivateAddonSession(Object webSessionId, String userSessionsTableName, String userName, String ipAddress, HttpServletResponse response, String auditTableName, Long userId) {
		inactivateAddonSession(webSessionId, userSessionsTableName, userName, ipAddress, response, auditTableName, userId, false, "N/A", "User Logged out of web");
	}
	
	/**
	 * From a web session id, finds the mapped add-on session and ends it in order. It marks its
	 * mobile token inactive, closes its account session, deletes the mapping and clears the add-on
	 * logout cookie. It then switches the thread to the user's organization, moves the add-on
	 * session's unclosed sessions, and writes a logout or termination audit using the client type
	 * recovered from the stored user agent. Thread-local values are not restored afterwards.
	 */
	public static void inactivateAddonSession(Object webSessionId, String userSessionsTableName, String userName, String ipAddress, HttpServletResponse response, String auditTableName, Long userId, boolean isTerminate, String luser, String reason) {
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SessionIdMapping"));
			query.addSelectColumn(Column.getColumn("Ptrx_SessionIdMapping", "WEB_SESSIONID"));
			query.addSelectColumn(Column.getColumn("Ptrx_SessionIdMapping", "ADDON_SESSIONID"));
			Criteria sessionIdCriteria = new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "WEB_SESSIONID"),
					webSessionId, 0);
			query.setCriteria(sessionIdCriteria);
			DataObject dataObj = PersistenceHandler.persistence.get(query);
			if (dataObj.containsTable("Ptrx_SessionIdMapping")) {
				Row sessionIdRow = dataObj.getFirstRow("Ptrx_SessionIdMapping");
				Long addonSessionId = sessionIdRow.getLong("ADDON_SESSIONID");					
				logoutMobileUser(addonSessionId);
				closeAccSession(addonSessionId);
				// webSessionId arrives as an Object and is converted through its text form, so it
				// must print as a plain number.
				removeSessionMapping(Long.parseLong(String.valueOf(webSessionId)));
				PMPAPIUtils.removeLogoutCookieForAddon(response);	
				String organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId)
						.toString();
				PMPThreadLocal.setIsClientCall("true");
				PMPThreadLocal.setSkipOrganizationFilter("false");
				PMPThreadLocal.setOrganization(organizationId);
				boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
				PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
				AMPConnector.ampAccess.moveAllUnclosedSessions(String.valueOf(addonSessionId));
				PersistenceHandler.userAudit(userName,luser, ipAddress,isTerminate ? AuditConstants.userSessionTerminated 
						: AuditConstants.userLoggedout, reason, null, auditTableName,getClientTypeNoFromString(AuditUtils.getUserAgentFromSessionID(addonSessionId, userSessionsTableName)),addonSessionId);
		    }
		} catch(Exception exception) {		       
		    logger.log(Level.SEVERE, exception.getMessage(), exception);
		} 
	}
	
	/**
	 * The reverse direction: from an add-on session it finds the web session. If that id is
	 * non-zero, it closes the session, removes the mapping, clears the cookie, ends the user's
	 * remote sessions and audits the logout with client type 1. The four organization thread
	 * values are saved before the switch and put back at the end of the normal path.
	 */
	public static void inactivateWebSession(Long addonSessionId, String userName, String ipAddress, HttpServletResponse response, Long userId) throws Exception {
		long webSessionId = PMPUtils.getWebSessionFromAddonSession(addonSessionId);
		// The audit table is resolved before the thread is switched to the user's organization
		// below.
		String auditTableName = MSPUtil.getAuditTableName(true);
		if(webSessionId != 0L) {
			closeAccSession(webSessionId);
			removeSessionMapping(webSessionId);
			PMPAPIUtils.removeLogoutCookieForAddon(response);
		    String OrgId = PMPThreadLocal.getOrganization();
			String isClientCall = PMPThreadLocal.getIsClientCall();
			String skipOrganizationFilter = PMPThreadLocal.getSkipOrganizationFilter();
			String isMspUse = PMPThreadLocal.getIsMSPUser();
			String userOrganizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId)
					.toString();
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
			PMPThreadLocal.setOrganization(userOrganizationId);
			boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
			PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
			AutologonUtils.terminateAllUserRemoteSessions(webSessionId, true);
			PersistenceHandler.userAudit(userName,"N/A", ipAddress,AuditConstants.userLoggedout, "User Logged out of Addon", null, auditTableName, 1, Long.valueOf(webSessionId));
		    PMPThreadLocal.setIsClientCall(isClientCall);
		    PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
		    PMPThreadLocal.setOrganization(OrgId);
		    PMPThreadLocal.setIsMSPUser(isMspUse);
		}
	   
	}
	
	/**
	 * Deletes every mapping row for the web session. Errors are logged only.
	 */
	private static void removeSessionMapping(Long webSessionId) {
		try {
		    Criteria criteria = new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "WEB_SESSIONID"), webSessionId, 0);
		    PersistenceHandler.persistence.delete(criteria);
		} catch(Exception exception) {		       
		    logger.log(Level.SEVERE, exception.getMessage(), exception);
		} 
	}
	
	/**
	 * Checks every request parameter, but only the first value of each. Unlike the JSON forms it
	 * does not stop at the first hit: it writes one audit entry per offending parameter, naming
	 * the parameter rather than its value. It returns true if any parameter failed.
	 */
	public static boolean validateXSSInput(HttpServletRequest request) throws Exception{
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean isXss=false;
		Enumeration<String> reqParamNames = request.getParameterNames();
		while(reqParamNames.hasMoreElements())
		{
			String reqName = reqParamNames.nextElement();
			if(reqName != null)
			{
				String reqVal = request.getParameter(reqName);
				boolean xssWhiteListError = false;
				boolean xssBlackListError = false;
				if(reqVal != null)
				{
					xssWhiteListError = ClientUtil.isWhiteListed(reqVal);
					xssBlackListError = ClientUtil.isBlackListed(reqVal);
				}
				if(xssWhiteListError || xssBlackListError)
				{
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered,
					I18NUserUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+reqName);
					isXss=true;
				}
			}

			
		}
		return isXss;
		
	
	}
    
	
}
