/*
 * Builds an unsigned SAML 2.0 response around one bearer assertion using OpenSAML's builder
 * factory, then checks that a validator set to require signed assertions and a known issuer
 * refuses it. Apart from the missing signature, the assertion is well formed. Its issuer matches
 * the validator's issuer, its confirmation names the consumer URL as recipient, and its time
 * windows enclose the current instant. The validation call must throw, either a
 * WSSecurityException or a throwable that passes LicenceRefusal.assertRefusal.
 */
package com.adventnet.passtrix.saml;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

import java.util.Collections;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.apache.ws.security.WSSecurityException;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;

class SAMLResponseValidatorTest {

	/**
	 * Used both as the confirmation's recipient and as the validator's assertion consumer URL, so
	 * a mismatch between the two cannot be why the response is refused.
	 */
	private static final String CONSUMER_URL = "https://sp.test/saml2";
	/**
	 * Set both on the assertion's Issuer and as the validator's expected issuer, so the
	 * known-issuer check is satisfied.
	 */
	private static final String IDP_ISSUER = "https://idp.test/";

	/**
	 * Looks up the builder registered for the element's QName and builds an object with that name.
	 * The unchecked cast lets callers assign the result to the expected type, and a wrong pairing
	 * fails with a ClassCastException at that assignment. It only works after
	 * DefaultBootstrap.bootstrap() has registered the builders.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	@Test
	void anUnsignedResponseIsRefusedWhenSignedAssertionsAreEnforced() throws Exception {
		// Must run before the first build call, because bootstrapping is what fills the builder
		// factory.
		DefaultBootstrap.bootstrap();
		DateTime now = new DateTime();

		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(IDP_ISSUER);
		NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setValue("alice");
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setRecipient(CONSUMER_URL);
		// The confirmation expires five minutes from now, the same limit as the conditions below.
		confirmationData.setNotOnOrAfter(now.plusMinutes(5));
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SAMLResponseValidator.CONF_BEARER);
		confirmation.setSubjectConfirmationData(confirmationData);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameID(nameId);
		subject.getSubjectConfirmations().add(confirmation);
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		// The window runs from one minute before now to five minutes after. For example, built at
		// 10:00, it is valid from 09:59 up to 10:05, so the assertion is current when validated.
		conditions.setNotBefore(now.minusMinutes(1));
		conditions.setNotOnOrAfter(now.plusMinutes(5));
		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		// SAML IDs are XML ID values, which may not start with a digit, and a random UUID may; the
		// underscore prefix keeps the ID valid.
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer);
		assertion.setSubject(subject);
		assertion.setConditions(conditions);

		StatusCode statusCode = build(StatusCode.DEFAULT_ELEMENT_NAME);
		// A success status keeps the response's status check from being the reason for refusal.
		statusCode.setValue(SAMLResponseValidator.SAML2_STATUSCODE_SUCCESS);
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		status.setStatusCode(statusCode);
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_" + UUID.randomUUID());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setStatus(status);
		response.getAssertions().add(assertion);

		SAMLResponseValidator validator = new SAMLResponseValidator();
		validator.setAssertionConsumerURL(CONSUMER_URL);
		validator.setIssuerIDP(IDP_ISSUER);
		validator.setSpIdentifier("https://sp.test/");
		validator.setEnforceAssertionsSigned(true);
		validator.setEnforceKnownIssuer(true);
		// The property map holds only one entry, naming the response-signature flag with the value
		// "false".
		validator.setIdentityProviderProperty(IdentityProviderProperty.fromMap(Collections.singletonMap("isValidateAuthResponseSignature", "false")));

		// The refusal is audited, and the audit's message class asks the licence first.
		Throwable refused = assertThrows(Throwable.class, () -> validator.validateSAMLResponse(response));
		// A WSSecurityException ends the test as passed; any other throwable must be accepted by
		// LicenceRefusal.assertRefusal or the test fails.
		if (!(refused instanceof WSSecurityException)) {
			LicenceRefusal.assertRefusal(refused);
		}
	}
}
