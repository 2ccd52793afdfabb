/*
 * Lists SAML 2.0 authentication context classes, each bound to its class URN. getType returns that
 * URN, which AuthContextClassTypesSerializer writes when storing a property. When reading, the
 * serializer accepts either the full URN or just the text after its last colon, and takes the
 * first constant in this order that matches.
 */
package com.adventnet.passtrix.saml.data.property;

public enum AuthnContextClass
{
	
	
	PASSWORD_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:Password"),
	PPT_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"),
	TLS_CLIENT_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"),
	SMARTCARD_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:Smartcard"),
	SMARTCARD_PKI_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:SmartcardPKI"),
	KERBEROS_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos"),
	UNSPECIFIED_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified"),
	IP_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"),
	IP_PASSWORD_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword"),
	MOFU_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorUnregistered"),
	MTFU("urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorUnregistered"),
	MOFC_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorContract"),
	MTFC_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorContract"),
	PREVIOUS_SESSION_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:PreviousSession"),
	X509_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:X509"),
	PGP_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:PGP"),
	SPKI_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:SPKI"),
	XML_DSIG_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig"),
	SOFTWARE_PKI_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:SoftwarePKI"),
	TELEPHONY_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:Telephony"),
	NOMAD_TELEPHONY_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:NomadTelephony"),
	PERSONAL_TELEPHONY_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:PersonalTelephony"),
	AUTHENTICATED_TELEPHONY_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:AuthenticatedTelephony"),
	SRP_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:SecureRemotePassword"),
	TIME_SYNC_TOKEN_AUTHN_CTX("urn:oasis:names:tc:SAML:2.0:ac:classes:TimeSyncToken");
	
	
	/**
	 * Enum constructors are implicitly private; each constant passes its URN exactly once here.
	 */
	AuthnContextClass(String type)
	{
		this.type=type;
	}
	
	
	private final String type;
	
	/**
	 * Returns the full URN, e.g. "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos" for
	 * KERBEROS_AUTHN_CTX; its suffix "Kerberos" is also accepted when deserializing.
	 */
	public String getType()
	{
		return this.type;
	}	
}
