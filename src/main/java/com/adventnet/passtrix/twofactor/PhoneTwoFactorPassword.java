/*
 * Performs a phone-call second-factor check for a user in one of two modes, chosen by the first
 * entry of the PhoneFactor settings list. SDK mode dials the user's landline or mobile through a
 * PFAuth client. Web-service mode posts a SOAP PfAuthUser request to a configured URL and reads
 * the callResult and error codes from the reply. In multi-tenant mode the organization is first
 * resolved into thread-local state, which later selects a per-organization license folder. Each
 * handled failure sets the session login flag to FALSE and, unless requestFrom is given, runs the
 * captcha check; success instead clears the client IP from captcha tracking.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPConnection;
import jakarta.xml.soap.SOAPConnectionFactory;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.soap.SOAPPart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;
import net.phonefactor.pfsdk.PFException;
import net.phonefactor.pfsdk.TimeoutException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Phone-based second-factor validator plugged into the TwoFactorAuthImpl contract.
 */
public class PhoneTwoFactorPassword extends TwoFactorAuthImpl {

	public static HashMap passwordMap = new HashMap();
	private static Logger logger = Logger.getLogger(PhoneTwoFactorPassword.class.getName());
	public static final String PHONEFACTOR_NAMESPACE = "http://www.phonefactor.com/PfWsSdk/PfAuthUser";

	@Override
	public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Passes a null requestFrom, so captcha checks and IP clearing both stay active for this
		// entry point.
		return this.validate(userId, request, response, null);
	}

	/**
	 * Any non-null requestFrom suppresses every captcha call below but leaves the login-flag
	 * handling unchanged.
	 */
	public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response, String requestFrom) throws Exception {

		if(MSPUtil.isMSPEnabled){
			String orgLoginUrl = null;
			// The ORGNAME session attribute wins; the ORGN_NAME request parameter is only a
			// fallback when the session has none.
			orgLoginUrl = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
			if(orgLoginUrl == null) {
				orgLoginUrl = request.getParameter("ORGN_NAME");
			}
			if(MSPUtil.isValid(orgLoginUrl)){
				Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrl);
				// Thread-local organization context is set only when a non-empty id resolves;
				// otherwise validation continues without it.
				if(orgId != null && !orgId.toString().equals("")) {
					String organizationId = String.valueOf(orgId);
					PMPThreadLocal.setOrganization(organizationId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
				}
			}else{
				logger.info(" ## Org URL is NULL ## : "+orgLoginUrl+" for URI ");
			}
		}

		String userName = TwoFactorAuthUtils.getPhoneFactorUserName(userId);

		//get other details 
		ArrayList pfaDetails = TwoFactorAuthUtils.getPhoneFactorAuthDetails();
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean isDirectConnection = false;
		String landline_countrycode = "";
		String landline_ext = "";
		String landline = "";
		String mobile_countrycode = "";
		String mobile = "";
		String primaryContact = "";
		String proxy_server = "";
		String proxy_username = "";
		String proxy_password = "";
		int proxy_port = 0;
		// pfaDetails is positional: index 0 picks the mode, index 10 is passed to
		// PFAuth.initialize, and indexes 1, 2, 3, 8 and 9 feed the web-service branch.
		if(pfaDetails.get(0).toString().equals("SDK")){
			ArrayList proxyDetailsList = ProxyServerUtil.getProxyServerDetails();
			if(proxyDetailsList != null){
				// Proxy list positions are 0 for the direct flag (only the exact string "true"
				// counts), 1 for host, 2 for port, 3 for user and 4 for password.
				String proxyDirectConn = proxyDetailsList.get(0).toString();
				if("true".equals(proxyDirectConn)){
					isDirectConnection = true;
				}
				proxy_server = proxyDetailsList.get(1).toString();
				// The port goes through Integer.parseInt, so a non-numeric value throws out of
				// validate rather than returning false.
				proxy_port = Integer.parseInt(proxyDetailsList.get(2).toString());
				proxy_username = proxyDetailsList.get(3).toString();
				// A null proxy password leaves the value as the empty string.
				if(proxyDetailsList.get(4)!=null){
					proxy_password = proxyDetailsList.get(4).toString();
				}
			}

			// Contact positions are 0 for the landline country code, 1 for the landline, 2 for the
			// extension, 3 for the mobile country code, 4 for the mobile and 5 for the primary
			// type. If the list is null, every field stays "" rather than null, so the check below
			// passes and the mobile branch is taken.
			ArrayList contactInfo = TwoFactorAuthUtils.getUserContactInfo(userId);
			if(contactInfo != null){
				landline_countrycode = (String) contactInfo.get(0);
				landline = (String) contactInfo.get(1);
				landline_ext = (String) contactInfo.get(2);
				mobile_countrycode =(String) contactInfo.get(3);
				mobile = (String) contactInfo.get(4);
				primaryContact = (String)contactInfo.get(5);
			}
			logger.log(Level.INFO,"Got Contact Details of the user"+contactInfo);
			PFAuth pfAuth = new PFAuth();
			// Yields <server.dir>/licenses/; in multi-tenant mode an organization id of 5 gives
			// <server.dir>/licenses/5/.
			String licensePath = PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"licenses"+File.separator;
			if(MSPUtil.isMSPEnabled) {
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				licensePath = PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"licenses"+File.separator+orgId+File.separator;
			}
			try{
				pfAuth.initialize(licensePath, pfaDetails.get(10).toString());
			}catch(Exception e){
				if(requestFrom == null) {
					PMPCaptchaUtil.captchaCheck(request);
				}
				request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.PhoneFactor_Auth_Init_failed"));
				request.setAttribute("AuditReason", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.Possible_Reasons_Wrong_Private_Key"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
				e.printStackTrace();
				return false;
			}
			try{
				// A direct connection leaves PFAuth's proxy settings untouched; any other case
				// routes HTTPS through the configured proxy.
				if(isDirectConnection==true){
					//Direct Connection, no proxy settings needed
				}else{
					logger.log(Level.INFO,"Using Proxy Server");
					pfAuth.setHttpsProxyHost(proxy_server);
					pfAuth.setHttpsProxyPort(proxy_port);
					pfAuth.setHttpsProxyUsername(proxy_username);
					pfAuth.setHttpsProxyPassword(proxy_password);
					pfAuth.setUseHttpsProxy(true);
				}

			}catch(Exception e){
				if(requestFrom == null) {
					PMPCaptchaUtil.captchaCheck(request);
				}
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
				e.printStackTrace();
				return false;
			}

			// Fails here only when all four number fields are null; the branches below then check
			// just the preferred contact type.
			if (landline==null && landline_countrycode==null && mobile_countrycode==null && mobile==null)
			{
				if(requestFrom == null) {
					PMPCaptchaUtil.captchaCheck(request);
				}
				request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.No_Phone_Number_found_for_the_user"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
				return false;
			}
			else{
				// Only the exact value "landline" selects the landline; anything else, including
				// "", falls to the mobile branch. Either the number or its country code being
				// non-null is enough to proceed.
				if(primaryContact.equals("landline")){
					//given preference to primary contact type
					if(landline!=null || landline_countrycode !=null){
						logger.log(Level.INFO,"Making a call to "+landline_countrycode+" "+landline+" "+landline_ext);
					}
					else{
						if(requestFrom == null) {
							PMPCaptchaUtil.captchaCheck(request);
						}
						request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.No_Phone_Number_found_for_the_user"));
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");//No I18N
						return false;
					}


				}
				else{
					if(mobile_countrycode !=null || mobile!=null){
						logger.log(Level.INFO,"Making a call to "+mobile_countrycode+" "+mobile);
					}
					else{
						if(requestFrom == null) {
							PMPCaptchaUtil.captchaCheck(request);
						}
						request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.No_Phone_Number_found_for_the_user"));
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
						return false;
					}
				}

				PFAuthResult pfaResult = null;
				try{
					// Landline calls include the extension; mobile calls pass null in that
					// position.
					if(primaryContact.equals("landline")){
						pfaResult = pfAuth.authenticate(userName, landline_countrycode, landline, landline_ext, null, null);
					}else{
						pfaResult = pfAuth.authenticate(userName, mobile_countrycode, mobile, null, null, null);
					}
				} catch (net.phonefactor.pfsdk.SecurityException e) {
					if(requestFrom == null) {
						PMPCaptchaUtil.captchaCheck(request);
					}
					e.printStackTrace();
					request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.Security_Issue_Found"));
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
					return false;
				} catch (TimeoutException e) {
					if(requestFrom == null) {
						PMPCaptchaUtil.captchaCheck(request);
					}
					e.printStackTrace();
					request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.Server_Timed_Out"));
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
					return false;
				} catch (PFException e) {
					if(requestFrom == null) {
						PMPCaptchaUtil.captchaCheck(request);
					}
					request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.Could_not_reach_PhoneFactor_Server"));
					request.setAttribute("AuditReason",I18NUserUtil.getMsg("java.PhoneTwoFactorPassword.Possible_Reasons_Proxy_Server_Settings"));
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");//No I18N
					e.printStackTrace();
					return false;
				}
				// Success is decided solely by the SDK's authenticated flag; the call status is
				// only logged.
				if(pfaResult.getAuthenticated()){
					if(requestFrom == null) {
						PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
					}
					logger.log(Level.INFO,"GOOD AUTH");
					logger.log(Level.INFO,"Call Status: " + pfaResult.getCallStatusString());
					return true;
				} else {
					logger.log(Level.INFO,"BAD AUTH");
					logger.log(Level.INFO,"Call Status: " + pfaResult.getCallStatusString());
					// On failure the raw call status goes into ResultCode, and its mapped text
					// goes into ResultDesc for the caller to show.
					request.setAttribute("ResultCode", pfaResult.getCallStatus());
					request.setAttribute("ResultDesc", TwoFactorAuthUtils.getPhoneFactorCallResult(pfaResult.getCallStatus()));
					// The message error is logged only when its id is non-zero.
					if(pfaResult.getMessageErrorId()!=0){
						logger.log(Level.INFO,"Message Error ID: " + pfaResult.getMessageErrorId());
						String messageError = pfaResult.getMessageError();
						if(messageError!=null) {
							logger.log(Level.INFO,"Message Error: " + messageError);
						}
					}
					if(requestFrom == null) {
						PMPCaptchaUtil.captchaCheck(request);
					}
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
					return false;
				}
			}
		}else{
			// Call the PhoneFactor Service 
			Long resourceId = (Long)pfaDetails.get(1);
			// When both resource and account ids are non-zero, credentials come from the stored
			// account; otherwise the user name and password are taken from pfaDetails indexes 8
			// and 9.
			Long accountId = (Long)pfaDetails.get(2);
			boolean flag = true;
			String resourceURL = (String)pfaDetails.get(3);
			String resourceName="";
			String resUserName="";
			String password="";
			if(resourceId != 0L && accountId != 0L){
				String resourceType  = PersistenceHandler.getSyncType(resourceId);
				// get the Domain/DNS Name
				if(resourceType.equalsIgnoreCase("windowsdomain")){
					resourceName = PersistenceHandler.getResourceDomain(resourceId);
				}else{ // DNS
					resourceName = (PersistenceHandler.getDNSName(resourceId)).toUpperCase();
				}
				final String accountName = PMPUtils.getAccountName(accountId);
				final Long passwdId = PersistenceHandler.getPasswordId(accountId);
				resUserName = resourceName+ "\\" + accountName;
				password = PersistenceHandler.getPassword(passwdId);
			}else{
				resUserName = (String)pfaDetails.get(8);
				password = (String)pfaDetails.get(9);
			}

			String errorCode = "";
			String errorDesc = "";
			String resultCode = "";
			String resultDesc = "";

			//call the Webservice using the resourceURL
			SOAPConnectionFactory soapConnFactory = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = soapConnFactory.createConnection();

			MessageFactory messageFactory = MessageFactory.newInstance();
			SOAPMessage message = messageFactory.createMessage();

			MimeHeaders headers = message.getMimeHeaders();
			// The PhoneFactor namespace string is sent as the SOAPAction header.
			headers.addHeader("SOAPAction", PHONEFACTOR_NAMESPACE);
			Base64 base64 = new Base64();

			logger.log(Level.FINER,"UserName of the Phonefactor agent resource::{0}",resUserName);
			// Builds an HTTP Basic credential from user:password using the platform default
			// charset. For example, "A:b" encodes to QTpi, giving "Basic QTpi".
			byte[] encodedPassword = (resUserName + ":" + password).getBytes();
			byte[] encodedString =base64.encodeBase64(encodedPassword);
			String authStr = new String(encodedString);
			headers.addHeader("Authorization","Basic " + authStr);

			SOAPPart soapPart = message.getSOAPPart(); 

			// SOAP Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();

			// SOAP Body
			SOAPBody body = envelope.getBody();

			// The request body is a single PfAuthUser element with three children: the user's
			// PhoneFactor name, the client host from ClientUtil.getRemoteHost, and
			// requireUserMatch fixed to true.
			SOAPElement bodyElement = body.addChildElement(envelope.createName("PfAuthUser", null, "http://www.phonefactor.com/PfWsSdk"));

			bodyElement.addChildElement("username").addTextNode(userName); 
			bodyElement.addChildElement("initiatingIpAddress").addTextNode(ipAddress); 
			bodyElement.addChildElement("requireUserMatch").addTextNode("true"); 

			logger.log(Level.FINER,"PhoneFactor UserName of the user to be authenticated::{0}",userName );
			// saveChanges finalizes the headers and envelope before the message is sent.
			message.saveChanges();

			SOAPMessage reply = null;
			try{
				// The call blocks until the service replies. Any exception counts as a failed
				// login, and the reply is never read.
				reply = connection.call(message, resourceURL);
			}catch(Exception e){
				if(requestFrom == null) {
					PMPCaptchaUtil.captchaCheck(request);
				}
				e.printStackTrace();
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
				return false;
			}

			logger.log(Level.INFO,"Message Sent to PHONEFACTOR.  Waiting for Response...");

			/* Output from service call... */
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Source sourceContent = reply.getSOAPPart().getContent();
			logger.log(Level.INFO,"Response received");

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			// The reply is serialized to bytes so it can be reparsed as a DOM document below.
			transformer.transform(sourceContent, result);
			try{
				InputStream xmlInput = new ByteArrayInputStream(output.toByteArray());
				DocumentBuilder db = SecurityUtil.getDocumentBuilder();
				Document doc = db.parse(xmlInput);//No I18N
				doc.getDocumentElement().normalize();
				// Only the first callResult element is read. Its Code text becomes resultCode, and
				// its Description is optional, with a missing text node leaving resultDesc as "".
				NodeList resultNodeLst = doc.getElementsByTagName("callResult"); //No I18N

				Node fstNode1 = resultNodeLst.item(0);
				if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode1;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("Code"); //No I18N
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					resultCode = fstNm.item(0).getNodeValue();

					NodeList lstNmElmntLst = fstElmnt.getElementsByTagName("Description"); //No I18N
					Element lstNmElmnt = (Element) lstNmElmntLst.item(0);
					NodeList lstNm = lstNmElmnt.getChildNodes();

					Node descNode = lstNm.item(0);
					if(descNode != null){
						resultDesc = descNode.getNodeValue();
					}
				}
				// Only the first error element is read. An error Code other than "0" fails the
				// login and records ResultCode, ResultDesc and ErrorCode on the request.
				NodeList nodeLst = doc.getElementsByTagName("error"); //No I18N
				Node fstNode2 = nodeLst.item(0);
				if (fstNode2.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode2;
					NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("Code"); //No I18N
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					errorCode = fstNm.item(0).getNodeValue();

					if(!errorCode.equals("0")){
						flag = false;
						// resultCode must parse as an int here. A non-blank custom text for that
						// code replaces the service's description, so resultCode "2" looks up
						// getPhoneFactorCallResult(2).
						String customResult = TwoFactorAuthUtils.getPhoneFactorCallResult(Integer.parseInt(resultCode));
						if(customResult != null && !customResult.trim().equals("")){
							resultDesc = customResult;
						}
						request.setAttribute("ResultCode", resultCode);
						request.setAttribute("ResultDesc", resultDesc);
						request.setAttribute("ErrorCode", errorCode);
					}
				}
			} catch (Exception e) {
				// A reply lacking callResult, error or their Code text makes item(0) return null,
				// and the resulting exception lands here, so it counts as failure.
				flag = false;
				e.printStackTrace();
			}
			output.close();    
			connection.close();
			// flag stays true only when parsing succeeded and the error code was exactly "0".
			if(flag){
				if(requestFrom == null) {
					PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
				}
				return true;
			}
			if(requestFrom == null) {
				PMPCaptchaUtil.captchaCheck(request);
			}
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
			return false;
		}
	}
}
