/*
 * Validates a parsed SAML 2.0 Response for sign-on at this service provider and, on success,
 * exposes the subject's NameID, its format and, optionally, single-valued attribute claims. The
 * caller first fills the instance through its setters: consumer URL, expected issuer, identity
 * provider and its property object, client address, request id and SP identifier. Then
 * validateSAMLResponse runs its checks in a fixed order: status, schema, choice of assertion,
 * destination, conditions and audience, bearer subject confirmation with replay detection, issuer,
 * signature presence, and optional signature verification with a reference check. Most failing
 * checks write a failed-authentication audit record, ignore any audit error, and end as a
 * WSSecurityException with key "invalidSAMLsecurity". The replay cache is static and so is shared
 * by every instance.
 */
package com.adventnet.passtrix.saml;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.ws.security.WSSecurityException;
import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.DecryptionException;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSAnyImpl;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509Credential;
import org.opensaml.xml.signature.SignableXMLObject;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.validation.ValidationException;
import org.opensaml.xml.validation.ValidatorSuite;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SAMLResponseValidator {

	/**
	 * Expected Issuer value of the assertion; it must be non-null when enforceKnownIssuer is true,
	 * because validateIssuer calls equals on it.
	 */
	private String issuerIDP;

	private Map propMap;
	/**
	 * Supplies the certificate whose public key validateSignature uses; it must be set before
	 * signature verification runs.
	 */
	private IdentityProvider identityProvider;
	/**
	 * Decides whether signature verification runs and whether attribute claims are collected;
	 * validateSAMLResponse dereferences it on every successful path, so it must be set first.
	 */
	private IdentityProviderProperty identityProviderProperty;
	/**
	 * Must equal the Response Destination when the Response is signed, and the Recipient of every
	 * bearer subject confirmation.
	 */
	private String assertionConsumerURL;

	/**
	 * Compared with the SubjectConfirmationData Address, but only when the assertion carries an
	 * address.
	 */
	private String clientAddress;

	/**
	 * When non-null, every bearer confirmation's InResponseTo must equal it; when null, that check
	 * is skipped.
	 */
	private String requestId;
	/**
	 * Audience value this service provider answers to; null or empty makes validateAudience skip
	 * the audience check.
	 */
	private String spIdentifier;

	public String getIssuerIDP() {
		return issuerIDP;
	}

	public void setIssuerIDP(String issuerIDP) {
		this.issuerIDP = issuerIDP;
	}

	public String getAssertionConsumerURL() {
		return assertionConsumerURL;
	}

	public void setAssertionConsumerURL(String assertionConsumerURL) {
		this.assertionConsumerURL = assertionConsumerURL;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getSpIdentifier() {
		return spIdentifier;
	}

	public void setSpIdentifier(String spIdentifier) {
		this.spIdentifier = spIdentifier;
	}

	public boolean isEnforceAssertionsSigned() {
		return enforceAssertionsSigned;
	}

	public void setEnforceAssertionsSigned(boolean enforceAssertionsSigned) {
		this.enforceAssertionsSigned = enforceAssertionsSigned;
	}

	public boolean isEnforceKnownIssuer() {
		return enforceKnownIssuer;
	}

	public void setEnforceKnownIssuer(boolean enforceKnownIssuer) {
		this.enforceKnownIssuer = enforceKnownIssuer;
	}

	/**
	 * The address set here only goes into audit records; matching against the assertion uses
	 * clientAddress instead.
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Both flags default to true; turning one off removes the signature-presence check or the
	 * issuer-value check.
	 */
	private boolean enforceAssertionsSigned = true;
	private boolean enforceKnownIssuer = true;

	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(SAMLResponseValidator.class.getName());

	public static final String SAML2_STATUSCODE_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String CONF_BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
	public static final String NAMEID_FORMAT_ENTITY = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String NAMEID_FORMAT_PERSISTENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
	public static final String NAMEID_FORMAT_TRANSIENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";

	/**
	 * Maps an assertion ID to its bearer NotOnOrAfter time in epoch milliseconds; it is static,
	 * shared by all instances, and accessed only while synchronized on the map itself.
	 */
	private static Map<String, Long> replayCache = new HashMap();

	/**
	 * Filled only at the very end of a successful validateSAMLResponse; it stays null before that,
	 * and a failing call leaves any earlier value unchanged.
	 */
	private String nameId = null;
	private String nameIdFormat = null;
	private String ipAddress;

	/**
	 * Stays null unless the identity provider property names a NameID attribute; in that case it
	 * holds the claims from getAdditionalClaims.
	 */
	private Map<String, String> additionalclaims;

	public void setIdentityProvider(IdentityProvider identityProvider) {
		this.identityProvider = identityProvider;
	}

	public void setIdentityProviderProperty(IdentityProviderProperty identityProviderProperty) {
		this.identityProviderProperty = identityProviderProperty;
	}

	public String getNameId() {
		return nameId;
	}

	public String getNameIdFormat() {
		return nameIdFormat;
	}

	public Map<String, String> getAdditionalClaims() {
		return additionalclaims;
	}

	public void validateSAMLResponse(Response samlResponse) throws WSSecurityException {
		// The status and its code are checked for null first, so that the getValue call in the
		// next check cannot fail.
		if (samlResponse.getStatus() == null || samlResponse.getStatus().getStatusCode() == null) {
			logger.log(java.util.logging.Level.FINE, "Either the SAML Response Status or StatusCode is null");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.status_code"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		if (!("urn:oasis:names:tc:SAML:2.0:status:Success".equals(samlResponse.getStatus().getStatusCode().getValue()))) {
			logger.log(java.util.logging.Level.FINE, "SAML Status code of " + samlResponse.getStatus().getStatusCode().getValue() + "does not equal " + "urn:oasis:names:tc:SAML:2.0:status:Success");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.status_code"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		// Any exception in this block, including the WSSecurityExceptions thrown inside it, is
		// caught below, logged as SEVERE and rethrown as a new WSSecurityException with the same
		// key.
		try {
			validateResponseAgainstSchemas(samlResponse);
			Assertion assertion = null;
			// Only the first plain assertion is used. The encrypted list is read only when no
			// plain assertion exists. A failed decryption yields null, which the next check
			// rejects.
			if (samlResponse.getAssertions().size() > 0) {
				assertion = samlResponse.getAssertions().get(0);
			} else if (samlResponse.getEncryptedAssertions().size() > 0) {
				assertion = getDecryptedAssertion(samlResponse);
			}
			if (assertion == null) {
				logger.log(java.util.logging.Level.FINE, "The Response must contain a valid assertion");
				try {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.assertion"));
				} catch (Exception ex) {
				}
				throw new WSSecurityException(0, "invalidSAMLsecurity");
			}
			String destination = samlResponse.getDestination();
			// The destination is required only when the Response element itself is signed; an
			// unsigned Response whose assertion is signed skips this check.
			if ((samlResponse.isSigned()) && ((destination == null) || (!(destination.equals(this.assertionConsumerURL))))) {
				logger.log(java.util.logging.Level.FINE, "The Response must contain a destination that matches the assertion consumer URL");
				try {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.assertion"));
				} catch (Exception ex) {
				}
				throw new WSSecurityException(0, "invalidSAMLsecurity");
			}
			// Throws a SecurityException on an expired window or an audience mismatch; the first
			// catch below converts it.
			validateConditions(assertion);
			// The result is false when the subject has no bearer confirmation; a bearer
			// confirmation with bad data has already thrown inside the call.
			if (!(validateSubjectConfirmation(assertion))) {
				logger.log(java.util.logging.Level.FINE, "The Response must contain a destination that matches the assertion consumer URL");
				try {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.assertion"));
				} catch (Exception ex) {
				}
				throw new WSSecurityException(0, "invalidSAMLsecurity");
			}
			// A missing Issuer is accepted here; only a present one is compared and
			// format-checked.
			validateIssuer(assertion.getIssuer());
			// Only presence is checked here: either the Response or the assertion must carry a
			// signature. Cryptographic verification happens below, and only when the property
			// enables it.
			if (this.enforceAssertionsSigned && !samlResponse.isSigned() && !assertion.isSigned()) {
				logger.log(java.util.logging.Level.FINE, "The Response or its assertion must be signed");
				try {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.signature"));
				} catch (Exception ex) {
				}
				throw new WSSecurityException(0, "invalidSAMLsecurity");
			}
			// Verification targets the assertion's own signature, then requires that signature's
			// single Reference to point at this assertion's ID.
			if (this.identityProviderProperty.isValidateAuthResponseSignature()) {
				validateSignature(assertion);

				// Without this step, a signature that verifies over some other element of the same
				// document would be taken as vouching for this assertion.
				enforceSignatureReferenceMatchesAssertion(assertion);
			}
			// The configured attribute is tested only for null; when set, every single-valued
			// attribute is collected, not just that one.
			String claimAttributeFromSystemProperty = this.identityProviderProperty.getNameIdAttribute();
			if (claimAttributeFromSystemProperty != null) {
				additionalclaims = getAdditionalClaims(assertion);
			}
			// The Subject and its NameID are assumed present; if either is missing, the resulting
			// exception is caught below and becomes invalidSAMLsecurity.
			this.nameId = assertion.getSubject().getNameID().getValue();
			this.nameIdFormat = assertion.getSubject().getNameID().getFormat();
		} catch (org.opensaml.xml.security.SecurityException se) {
			logger.log(java.util.logging.Level.SEVERE, se.getMessage(), se);
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		} catch (Exception e) {
			logger.log(java.util.logging.Level.SEVERE, e.getMessage(), e);
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
	}

	/**
	 * Walks every attribute statement and keeps attributes that have exactly one value. For
	 * example, mail with one value is kept, groups with two values is skipped, and an attribute
	 * with no value is skipped. A name repeated across statements keeps its last value.
	 */
	private Map<String, String> getAdditionalClaims(Assertion assertion) {
		Map<String, String> additionalclaims = new HashMap<String, String>();
		logger.log(java.util.logging.Level.FINE, "getAdditionalClaims In SAML Response");
		List<AttributeStatement> attributeStatements = assertion.getAttributeStatements();
		// Get claims from attribute statements
		for (AttributeStatement attributeStatement : attributeStatements) {
			logger.log(java.util.logging.Level.FINE, "getAdditionalClaims attributeStatement" + attributeStatement);
			List<Attribute> attributes = attributeStatement.getAttributes();
			logger.log(java.util.logging.Level.FINE, "getAdditionalClaims attributes" + attributes);
			for (Attribute attribute : attributes) {
				String attributeName = attribute.getName();
				logger.log(java.util.logging.Level.FINE, "getAdditionalClaims attributes Name" + attributeName);
				List<XMLObject> orgAttributeValues = attribute.getAttributeValues();
				if (orgAttributeValues.size() == 1) { // ignore multi-valued attributes
					String attributeValue = getAttributeValueAsString(orgAttributeValues.get(0));
					additionalclaims.put(attributeName, attributeValue);
					logger.log(java.util.logging.Level.FINE, "getAdditionalClaims attributes Name and Value is Added" + attributeName);
				}
			}
		}
		return additionalclaims;
	}

	/**
	 * An XSString yields its value, an untyped any-element yields its text content, and any other
	 * type falls back to toString; a null input yields null.
	 */
	private String getAttributeValueAsString(XMLObject attributeValue) {
		if (attributeValue instanceof XSString) {
			return ((XSString) attributeValue).getValue().toString();
		} else if (attributeValue instanceof XSAnyImpl) {
			return ((XSAnyImpl) attributeValue).getTextContent().toString();
		}
		return attributeValue == null ? null : attributeValue.toString(); // TODO XSDateTime and other specific objects
	}

	/**
	 * Rejects an Issuer whose value differs from issuerIDP while enforcement is on, and any Issuer
	 * with a format other than the entity format; an absent format is allowed.
	 */
	private void validateIssuer(Issuer issuer) throws WSSecurityException {
		if (issuer == null) {
			return;
		}
		if ((this.enforceKnownIssuer) && !(this.issuerIDP.equals(issuer.getValue()))) {
			logger.log(java.util.logging.Level.FINE, "Issuer value: " + issuer.getValue() + " does not match issuer IDP: " + this.issuerIDP);
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.issuer"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		if ((issuer.getFormat() != null) && !("urn:oasis:names:tc:SAML:2.0:nameid-format:entity".equals(issuer.getFormat()))) {
			logger.log(java.util.logging.Level.FINE, "Issuer format is not null and does not equal: urn:oasis:names:tc:SAML:2.0:nameid-format:entity");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.issuer"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
	}

	/**
	 * Every bearer confirmation is validated and any failure throws; confirmations with other
	 * methods are ignored. The result is true only if at least one bearer confirmation exists, so
	 * an empty list gives false. Because requireBindingConfirmation is always true, the replay
	 * check always runs.
	 */
	public boolean validateSubjectConfirmation(Assertion assertion) throws WSSecurityException {
		Subject subject = assertion.getSubject();

		if (subject.getSubjectConfirmations() == null) {
			return false;
		}
		boolean requireBindingConfirmation = true;
		boolean bearerConfirmed = false;

		for (SubjectConfirmation subjectConf : subject.getSubjectConfirmations()) {
			if (CONF_BEARER.equals(subjectConf.getMethod())) {
				validateSubjectConfirmation(subjectConf.getSubjectConfirmationData(), assertion.getID(), requireBindingConfirmation);
				bearerConfirmed = true;
			}
		}

		return bearerConfirmed;
	}

	/**
	 * Checks run in this order: data present, recipient, NotOnOrAfter, replay cache, address,
	 * absent NotBefore, InResponseTo. A failure at any step writes its own audit message.
	 */
	private void validateSubjectConfirmation(SubjectConfirmationData subjectConfData, String id, boolean postBinding) throws WSSecurityException {
		if (subjectConfData == null) {
			logger.log(java.util.logging.Level.FINE, "Subject Confirmation Data of a Bearer Subject Confirmation is null");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg1"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		String recipient = subjectConfData.getRecipient();
		if ((recipient == null) || (!(recipient.equals(this.assertionConsumerURL)))) {
			logger.log(java.util.logging.Level.FINE, "Recipient " + recipient + " does not match assertion consumer URL " + this.assertionConsumerURL);
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg2"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		// NotOnOrAfter is mandatory and must not be in the past; this also means no expired ID
		// ever reaches the replay cache.
		if ((subjectConfData.getNotOnOrAfter() == null) || (subjectConfData.getNotOnOrAfter().isBeforeNow())) {
			logger.log(java.util.logging.Level.FINE, "Subject Conf Data does not contain NotOnOrAfter or it has expired");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg3"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		// Check for replay attack
		if ((postBinding) && (replayCache != null)) {
			// The assertion ID is used as the replay cache key
			synchronized (replayCache) {
				Date currentTime = new Date();
				Iterator<Map.Entry<String, Long>> it = replayCache.entrySet().iterator();
				while (it.hasNext()) {
					if (it.next().getValue() <= currentTime.getTime()) {
						it.remove();
					}
				}

				if (replayCache.get(id) != null) {
					logger.log(java.util.logging.Level.FINE, "Replay attack with token id: " + id);
					try {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg4"));
					} catch (Exception ex) {
					}
					throw new WSSecurityException(0, "invalidSAMLsecurity");
				}
				// Store (id, NotOnOrAfter time in milliseconds).
				Date expires = subjectConfData.getNotOnOrAfter().toDate();

				replayCache.put(id, expires.getTime());
			}
		}
		// The address is optional; when present it must match clientAddress exactly.
		if ((subjectConfData.getAddress() != null) && !(subjectConfData.getAddress().equals(this.clientAddress))) {
			logger.log(java.util.logging.Level.FINE, "Subject Conf Data address " + subjectConfData.getAddress() + " does match client address " + this.clientAddress);
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg5"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
		// For bearer confirmations, a NotBefore timestamp is refused outright rather than compared
		// with the current time.
		if (subjectConfData.getNotBefore() != null) {
			logger.log(java.util.logging.Level.FINE, "The Subject Conf Data must not contain a NotBefore timestamp");
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg6"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}

		// A non-null requestId must match; a missing InResponseTo then fails, because equals(null)
		// is false.
		if ((this.requestId != null) && !(this.requestId.equals(subjectConfData.getInResponseTo()))) {
			logger.log(java.util.logging.Level.FINE, "The InResponseTo String does match the original request id " + this.requestId);
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.failMsg7"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
	}

	/**
	 * Builds an RSA public key from the identity provider certificate, checks the signature's
	 * structure against the SAML signature profile, then verifies it cryptographically. Any
	 * exception along the way becomes one audited SecurityException with a generic message,
	 * including a missing identity provider or a non-RSA key.
	 */
	public void validateSignature(SignableXMLObject samlObject) throws org.opensaml.xml.security.SecurityException {

		KeySpec publicKeySpec = null;
		BasicX509Credential credential = new BasicX509Credential();
		try {
			Objects.requireNonNull(this.identityProvider, "validate signature failed because, currentIdentityProvider.certificate property is not set SAMLResponseValidator. Do set before validating");

			// The certificate's public key is re-encoded as an X.509 key spec and regenerated
			// through an RSA KeyFactory, so a certificate holding another key type fails here.
			publicKeySpec = new X509EncodedKeySpec(this.identityProvider.getCertificate().getPublicKey().getEncoded());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			credential.setPublicKey(publicKey);
			SAMLSignatureProfileValidator profileValidator = new SAMLSignatureProfileValidator();
			profileValidator.validate(samlObject.getSignature());
			SignatureValidator signatureValidator = new SignatureValidator(credential);
			signatureValidator.validate(samlObject.getSignature());
		} catch (Exception e) {
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.signature"));
			} catch (Exception ex) {
			}
			throw new org.opensaml.xml.security.SecurityException("SAML Signature could not be validated");
		}

	}

	/**
	 * Ensures the signature's single reference points to the given assertion.
	 */
	private void enforceSignatureReferenceMatchesAssertion(Assertion assertion) throws org.opensaml.xml.security.SecurityException {
		Node ref = getRef(assertion.getSignature());

		if (ref == null) // No reference found
		{
			throw new org.opensaml.xml.security.SecurityException("SAML Signature could not be validated");
		}
		// A same-document reference must equal '#' followed by the assertion ID; for ID _abc the
		// expected URI is #_abc, so an empty URI or one naming another element fails.
		String referenceURI = ((Element) ref).getAttribute("URI");
		String expectedURI = "#" + assertion.getID();

		if (!expectedURI.equals(referenceURI)) {
			throw new org.opensaml.xml.security.SecurityException("SAML Signature could not be validated");
		}
	}

	private static final String XMLDSIG_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Reads the Reference from the signature's DOM, so the signature must still be backed by the
	 * DOM it was unmarshalled from; without a DOM the check fails.
	 */
	private static Node getRef(Signature signature) throws org.opensaml.xml.security.SecurityException {
		Element sigDOM = signature.getDOM();

		if (sigDOM == null) {
			throw new org.opensaml.xml.security.SecurityException("SAML Signature could not be validated");

		}
		NodeList refs = sigDOM.getElementsByTagNameNS(XMLDSIG_NAMESPACE, "Reference");
		// It's illegal to have more than one reference, and there must be at least one reference
		if (refs.getLength() != 1) {
			throw new org.opensaml.xml.security.SecurityException("SAML Signature could not be validated");
		}
		return refs.item(0);
	}

	/**
	 * Returns a new BasicX509Credential with nothing set on it; getDecryptedAssertion copies only
	 * its entity certificate into the credential it builds.
	 */
	public X509Credential getDecryptionCredential() {
		BasicX509Credential credential = new BasicX509Credential();
		return credential;
	}


	/**
	 * Decrypts only the first encrypted assertion. The content key comes from an inline
	 * EncryptedKey, opened with the private key from SAMLUtil. A DecryptionException gives null
	 * instead of throwing, and validateSAMLResponse treats null as a missing assertion.
	 */
	public Assertion getDecryptedAssertion(Response samlResponse) {
		X509Credential decryptionCredential = getDecryptionCredential();

		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(decryptionCredential.getEntityCertificate());
		credential.setPrivateKey(SAMLUtil.getPrivateKey());

		StaticKeyInfoCredentialResolver skicr = new StaticKeyInfoCredentialResolver(credential);

		Decrypter decrypter = new Decrypter(null, skicr, new InlineEncryptedKeyResolver());
		// The decrypted assertion is rooted in a new DOM document of its own instead of being
		// attached to the response's document.
		decrypter.setRootInNewDocument(true);

		Assertion decryptedAssertion = null;
		try {
			decryptedAssertion = decrypter.decrypt(samlResponse.getEncryptedAssertions().get(0));
		} catch (DecryptionException de) {
			return decryptedAssertion;
		}
		logger.log(java.util.logging.Level.FINE, "Assertion decryption succeeded.");
		return decryptedAssertion;
	}

	/**
	 * Reads names and values straight from each attribute's DOM, so the objects must still hold
	 * their DOM. Unlike getAdditionalClaims, multi-valued attributes are included, and later
	 * values overwrite earlier ones: values a then b leave b.
	 */
	public HashMap getAttributes(Assertion decryptedAssertion) {
		HashMap attrMap = new HashMap();

		List<AttributeStatement> attributeStatements = decryptedAssertion.getAttributeStatements();
		for (int i = 0; i < attributeStatements.size(); i++) {
			List<Attribute> attributes = (attributeStatements.get(i)).getAttributes();
			for (int x = 0; x < attributes.size(); x++) {
				String strAttributeName = attributes.get(x).getDOM().getAttribute("Name");
				List<XMLObject> attributeValues = (attributes.get(x)).getAttributeValues();
				for (int y = 0; y < attributeValues.size(); y++) {
					String strAttributeValue = attributeValues.get(y).getDOM().getTextContent();
					attrMap.put(strAttributeName, strAttributeValue);
				}
			}
		}
		return attrMap;
	}

	private void validateResponseAgainstSchemas(Response samlResponse) throws WSSecurityException {
		// Uses the OpenSAML validator suite registered under the core SAML 2.0 schema name; a
		// ValidationException is audited and becomes invalidSAMLsecurity.
		ValidatorSuite schemaValidators = Configuration.getValidatorSuite("saml2-core-schema-validator");
		try {
			schemaValidators.validate(samlResponse);
		} catch (ValidationException e) {
			logger.log(java.util.logging.Level.SEVERE, "Saml Validation error: " + e.getMessage(), e);
			try {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.invalid.saml.schema"));
			} catch (Exception ex) {
			}
			throw new WSSecurityException(0, "invalidSAMLsecurity");
		}
	}

	/**
	 * The time window is checked only when both NotBefore and NotOnOrAfter are present, and both
	 * comparisons are strict: NotBefore must lie before now and NotOnOrAfter after now. The
	 * audience check always runs after the window passes.
	 */
	public void validateConditions(final Assertion decryptedAssertion) throws org.opensaml.xml.security.SecurityException {
		Conditions conditions = decryptedAssertion.getConditions();
		DateTime validFrom = conditions.getNotBefore();
		DateTime validTill = conditions.getNotOnOrAfter();

		if (validFrom != null && validTill != null) {
			if (!validFrom.isBeforeNow() || !validTill.isAfterNow()) {
				logger.log(java.util.logging.Level.SEVERE, "SAML Token condition not met");
				try {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.response.expired"));
				} catch (Exception ex) {
				}
				throw new org.opensaml.xml.security.SecurityException("SAML Token condition not met");
			}
		}
		validateAudience(conditions);
	}

	/**
	 * A match on any one audience in any restriction is enough. For example, restrictions listing
	 * A and then B pass when spIdentifier is B. Having no restrictions passes, and a restriction
	 * with a null audience list is skipped.
	 */
	private void validateAudience(Conditions conditions) throws org.opensaml.xml.security.SecurityException {
		List<AudienceRestriction> audienceRestrictions = conditions.getAudienceRestrictions();
		if (audienceRestrictions == null || audienceRestrictions.isEmpty()) {
			return;
		}
		if (spIdentifier == null || spIdentifier.isEmpty()) {
			// No audience configured; cannot validate
			logger.log(Level.INFO, "SP identifier not configured, skipping audience validation");
			return;
		}
		for (AudienceRestriction audienceRestriction : audienceRestrictions) {
			if (audienceRestriction.getAudiences() == null) {
				continue;
			}
			for (Audience audience : audienceRestriction.getAudiences()) {
				if (spIdentifier.equals(audience.getAudienceURI())) {
					return;
				}
			}
		}
		logger.log(Level.INFO, "SAML assertion audience does not match this service provider");
		throw new org.opensaml.xml.security.SecurityException("SAML Token condition not met");
	}

}
