package com.adventnet.passtrix.mobileapi;

import com.adventnet.passtrix.security.EntityResolverImpl;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds and reads the parameter XML used by the mobile API: operation, then result and Details,
 * and inside Details one PARAMETER per entry, each holding PARAMNAME and PARAMVALUE.
 */
public class PMPAPIXMLUtil{
	
	private static Logger logger = Logger.getLogger(PMPAPIXMLUtil.class.getName());
	
	private static PMPAPIXMLUtil pmpApiXmlUtil = null;
	
	private PMPAPIXMLUtil(){
	}

	/**
	 * Lazily created; synchronized so concurrent first calls still share a single instance.
	 */
	public static synchronized PMPAPIXMLUtil getInstance() {
		if (pmpApiXmlUtil == null)
			pmpApiXmlUtil = new PMPAPIXMLUtil();
		return pmpApiXmlUtil;
	}
	
	/**
	 * Method to get the input XML elements as properties
	 * 
	 * @param doc
	 * @return
	 * @throws PMPAPIException 
	 */
	public Properties getElementAsProperties(Element doc) throws PMPAPIException {
		// Any parse failure goes to logAndThrowAPIException; if that call returns, the empty
		// Properties created here is returned.
		Properties elementProps = new Properties();
		try {
			// getElementsByTagName matches Details at any depth, so nested Details are read too;
			// with none the result is empty.
			NodeList nodeList = doc.getElementsByTagName("Details");
			
			elementProps = parseNewXMLFormat(nodeList);
			
		} catch (Exception e) {
			PMPAPIUtil.getInstance().logAndThrowAPIException(Level.SEVERE, "Error when parsing input XML elements - " + e.getMessage(), e);
		}
		logger.log(Level.INFO, "The properties after parsing the xml " + elementProps);
		return elementProps;
	}
	
	
	/**
	 * Method to parse the new XML format which has parameter elements
	 * 
	 * @param nodeList
	 * @return
	 * @throws Exception 
	 */
	private Properties parseNewXMLFormat(NodeList nodeList) throws Exception {
		// Keys are trimmed and upper-cased and values trimmed, so " user " / " a " becomes USER=a.
		// A later duplicate name overwrites an earlier one.
		logger.log(Level.INFO,"New XML format is used for parsing");
		Properties elementProps = new Properties();
		String name = null;
		String value = null;
		
		for(int i=0;i<nodeList.getLength();i++) {
			Node node = nodeList.item(i);
			NodeList paramNodeList = node.getChildNodes();
            
			for (int j = 0; j < paramNodeList.getLength(); j++) {
				logger.log(Level.INFO,"Child node in input xml is " + paramNodeList.item(j).getNodeName());
            	Node paramNode = paramNodeList.item(j);
            	// Ignoring text nodes
                if (paramNode.getNodeType() == Node.TEXT_NODE)
                	continue;
                // Reset for each parameter so a name or value from the previous PARAMETER is not
                // carried into this one.
                name = null;
                value = null;
                
                // get parameter and its value
                if(paramNode.getNodeName().equals(PMPAPIConstants.PARAMETER)) {
                	NodeList nameValList = paramNodeList.item(j).getChildNodes();
                	// If PARAMNAME or PARAMVALUE occurs more than once, the last one wins.
                	for (int k = 0; k < nameValList.getLength(); k++) {
                		Node child = nameValList.item(k);
                		logger.log(Level.INFO,"Second child node in input xml is " + child.getNodeName());
                		if(child.getNodeName().trim().equals(PMPAPIConstants.PARAMNAME))
                			name = child.getTextContent();
                		else if(child.getNodeName().trim().equals(PMPAPIConstants.PARAMVALUE))
                			value = child.getTextContent();
                	}                	
                	// Missing or empty names and values are dropped, but whitespace-only text
                	// passes this check and is stored trimmed to an empty string.
                	if(name == null || name.equals("") || value == null || value.equals(""))
                		continue;
                	elementProps.setProperty(name.trim().toUpperCase(), value.trim());
                }
			}
		}
		return elementProps;
	}

	/**
	 * Method to append the parameter element
	 * 
	 * @param key
	 * @param value
	 * @param buff
	 */
	public void appendParameterElement(String key, String value,StringBuffer buff){
		// The key must not be null because it is upper-cased; both key and value are escaped
		// before insertion.
		buff.append("<"+PMPAPIConstants.PARAMETER+">");
		buff.append("<"+PMPAPIConstants.PARAMNAME+">"+escapeXml(key.toUpperCase())+"</"+PMPAPIConstants.PARAMNAME+">");
		buff.append("<"+PMPAPIConstants.PARAMVALUE+">"+escapeXml(value)+"</"+PMPAPIConstants.PARAMVALUE+">");
		buff.append("</"+PMPAPIConstants.PARAMETER+">");
	}
	
	/**
	 * Method to get the parameters XML
	 * 
	 * @param data
	 * @return
	 * @throws PMPAPIException 
	 */
	public String getParametersXML(Map data) throws PMPAPIException{
		// Upper-cases keys by default.
		return getParametersXML(data, true);
	}
	
	/**
	 * Method to get the parameters XML
	 * 
	 * @param data
	 * @param changeCase
	 * @return
	 * @throws PMPAPIException 
	 */
	public String getParametersXML(Map data, boolean changeCase) throws PMPAPIException{
		// Emits one PARAMETER per map entry in the map's key iteration order. Null, blank or
		// literal "null" values are written as empty text, and a null key fails on the STATUS
		// check.
		String valueStr = null;
		StringBuffer buff = new StringBuffer();
		Iterator i = data.keySet().iterator();
		while(i.hasNext()){
			Object key = i.next();
			Object value = data.get(key);
			valueStr = "";
			if(value != null) {
				valueStr =  String.valueOf(value);
			}
			if(valueStr==null || valueStr.trim().equals("") || "null".equals(valueStr)) 
				valueStr = "";
			// Compared before any case change, so only the exact key STATUS has Onhold rewritten
			// to On Hold.
			if (key.equals("STATUS")) {
				if (valueStr != null && valueStr.equals("Onhold")) {
					valueStr = "On Hold";
					
				}				
			}
			
			String keyStr = key.toString();
			if (changeCase)  keyStr = keyStr.toUpperCase();
			
			appendParameterElement(keyStr, valueStr, buff);
		}
		return buff.toString();
	}
	
	public String convertRequestDetailsToXML(String operationName, Map requestDetails, String requestURL, String message) throws PMPAPIException{
		StringBuffer reqDetailsElement = new StringBuffer();
		reqDetailsElement.append(getParametersXML(requestDetails));
		String detailsElement = wrapDetailsElement(reqDetailsElement.toString());
		String resultElement = getResultElement("Success", message);
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append(resultElement);
		xmlBuff.append(detailsElement);
		String responseXML = wrapOperationElement(xmlBuff.toString(), operationName);
		return responseXML;
	}
	
	
	public String wrapOperationElement(String element, String operationName){
		return wrapElement("operation", "name", operationName, element, true);
	}
	
	public String wrapElement(String elementName, String childElement){
		return wrapElement(elementName, null, null, childElement );
	}
	
	public String wrapElement(String elementName, String attrName, String attrValue, String childElement){
		return wrapElement(elementName, attrName, attrValue, childElement, false);
	}

	/**
	 * Only the attribute value is escaped. elementName and childElement are inserted verbatim, so
	 * childElement must already be well-formed XML. Pass prolog only for the outermost element.
	 */
	public String wrapElement(String elementName, String attrName, String attrValue, String childElement, boolean prolog){
		StringBuffer buff = new StringBuffer();
		if(prolog)buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if(attrName!=null)buff.append("<" +elementName+" "+ attrName + "=\""+ escapeXml(attrValue)+"\">");
		else buff.append("<" +elementName+ ">");
		buff.append(childElement);
		buff.append("</" +elementName + ">");
		return buff.toString();
	}
	
	/**
	 * Method to wrap the given Strings as XML elements
	 * 
	 * @param iter
	 * @param elementNames: The names of the elements to be wrapped. The latter elements will be the child nodes of the former elements, last element will be the one which gets reocurred for the iterator values
	 * @return
	 * @throws PMPAPIException 
	 */
	public String wrapElements(Iterator<Map> iter, String... elementNames) throws PMPAPIException{
		
		// Each map becomes one element named by the last name, and earlier names wrap outward
		// once. ("A","B") with two maps gives <A><B>..</B><B>..</B></A>. No names at all throws
		// ArrayIndexOutOfBoundsException.
		StringBuffer buffer = new StringBuffer();
		
		int length = elementNames.length;
		
		String lastElement = elementNames[length-1];

		while(iter.hasNext()){
			
			String parameters = getParametersXML(iter.next());
			String wrappedElement = wrapElement(lastElement, parameters);
			buffer.append(wrappedElement);
		}

		String str = buffer.toString();

		for (int i = length-2; i >= 0; i--) {
			str = wrapElement(elementNames[i], str);
		}
		
		return str;
	}
	
	/**
	 * Method to wrap the given Strings as XML elements
	 * 
	 * @param singleItem
	 * @param elementNames: The names of the elements to be wrapped. The latter elements will be the child nodes of the former elements, last element will be the one which wraps the values of the single item
	 * @return
	 * @throws PMPAPIException 
	 */
	public String wrapElements(Map singleItem, String... elementNames) throws PMPAPIException{

		// Same nesting as the iterator form, with exactly one innermost element.
		StringBuffer buffer = new StringBuffer();
		
		int length = elementNames.length;
		
		String lastElement = elementNames[length-1];
		
		String parameters = getParametersXML(singleItem);
		
		String wrappedElement = wrapElement(lastElement, parameters);
		buffer.append(wrappedElement);
		
		String str = buffer.toString();

		for (int i = length-2; i >= 0; i--) {
			str = wrapElement(elementNames[i], str);
		}
		
		return str;
	}

	
	/**
	 * Method to get the XML response for iterator and map values
	 * 
	 * @param operationName
	 * @param iter
	 * @param requestURL
	 * @return
	 */
	public String iterateAndGetXMLResponse(String operationName,  Iterator iter, String requestURL, String message){
		
		// Every map from the iterator becomes its own Details element. Any exception is logged and
		// null returned, so callers must handle null.
		String response = null;
		
		try{
			StringBuffer xmlBuff = new StringBuffer();
			String resultElement = getResultElement("Success", message);
			
			String details = wrapElements(iter, "Details");
			
			xmlBuff.append(resultElement);
			xmlBuff.append(details);
			
			response = wrapElement("operation", "name", operationName, xmlBuff.toString(), true);
			
		}catch(Exception ee) {
			logger.log(Level.SEVERE,ee.getMessage(),ee);
		}
		return response;
	}
	
	/**
	 * Method to convert given data map into XML response
	 * 
	 * @param operationName
	 * @param data
	 * @param requestURL
	 * @param message
	 * @return
	 */
	public String iterateAndGetXMLResponse(String operationName,  Map<Object, Map> data, String requestURL, String message){
		
		// Map values are emitted in the map's value iteration order; keys are not written.
		String response = null;
		
		try{
			StringBuffer xmlBuff = new StringBuffer();
			String resultElement = getResultElement("Success", message);
			
			String details = wrapElements(data.values().iterator(), "Details");
			
			xmlBuff.append(resultElement);
			xmlBuff.append(details);
			
			response = wrapElement("operation", "name", operationName, xmlBuff.toString(), true);
			
		}catch(Exception ee) {
			logger.log(Level.SEVERE,ee.getMessage(),ee);
		}
		return response;
	}
	
	/**
	 * Method to convert given data list into XML response
	 * 
	 * @param operationName
	 * @param data
	 * @param requestURL
	 * @param message
	 * @return
	 */
	public String iterateAndGetXMLResponse(String operationName,  List<Map> data, String requestURL, String message){
		
		String response = null;
		
		try{
			StringBuffer xmlBuff = new StringBuffer();
			String resultElement = getResultElement("Success", message);
			
			String details = wrapElements(data.iterator(), "Details");
			
			xmlBuff.append(resultElement);
			xmlBuff.append(details);
			
			response = wrapElement("operation", "name", operationName, xmlBuff.toString(), true);
			
		}catch(Exception ee) {
			logger.log(Level.SEVERE,ee.getMessage(),ee);
		}
		return response;
	}
	
	public String getXMLResponse(String operationName, Map data, String requestURL, String message){

		String response = null;

		try{
			StringBuffer xmlBuff = new StringBuffer();
			String resultElement = getResultElement("Success", message);
			String details = wrapElements(data, "Details");
			xmlBuff.append(resultElement);
			xmlBuff.append(details);
			response = wrapElement("operation", "name", operationName, xmlBuff.toString(), true);

		}catch(Exception ee) {
			logger.log(Level.SEVERE,ee.getMessage(),ee);
		}
		
		return response;
	}
	
	public String wrapDetailsElement(String element){
		return "<Details>" + element + "</Details>";
	}

	public String getResultElement(String status, String message){
		StringBuffer buff = new StringBuffer();
		buff.append("<result>");
		buff.append("<status>"+escapeXml(status)+"</status>");
		buff.append("<message>"+escapeXml(message)+"</message>");
		buff.append("</result>");
		return buff.toString();
	}

	/**
	 * Replaces the five XML special characters so text can sit in content or a double-quoted
	 * attribute. For example a<"b" becomes a&lt;&quot;b&quot;. Null is returned unchanged.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public Document getXMLDoc(String xmlStr){
		Document xmlDoc = null;
		
		try{
			// Null, empty or "null" in any case returns null without parsing.
			if(xmlStr == null || "".equals(xmlStr) || "null".equalsIgnoreCase(xmlStr)){
				logger.log(Level.INFO, "No xml string data to construct xml document");
				return xmlDoc;
			}
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			org.apache.xerces.util.SecurityManager secMgr = new org.apache.xerces.util.SecurityManager();
	        // A limit of 0 makes any entity expansion stop the parse. The security-manager
	        // attribute needs a Xerces-backed factory, otherwise setAttribute throws and null is
	        // returned.
	        secMgr.setEntityExpansionLimit(0);
			factory.setAttribute("http://apache.org/xml/properties/security-manager", secMgr);
			DocumentBuilder builder = factory.newDocumentBuilder(); 
			builder.setEntityResolver(new EntityResolverImpl());
			// Malformed input is logged and yields null rather than an exception.
			xmlDoc = builder.parse(new InputSource(new StringReader(xmlStr)));
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception when parsing input xml string data to construct xml document", e);
		}
		
		return xmlDoc;
	}
	
}
