/*
 * Maps each name identifier format to the matching URI constant of OpenSAML's NameIDType, and
 * getType gives that URI back.
 */
package com.adventnet.passtrix.saml.data.property;

import org.opensaml.saml2.core.NameIDType;

/**
 * Each constant carries a SAML name identifier format URI. NameIdFormatTypeSerializer accepts
 * either the full URI or the text after its last colon, so those suffixes must stay distinct
 * across constants.
 */
public enum NameIdFormat
{
	UNSPECIFIED(NameIDType.UNSPECIFIED),
	EMAIL(NameIDType.EMAIL),
	X509_SUBJECT(NameIDType.X509_SUBJECT),
	WIN_DOMAIN_QUALIFIED(NameIDType.WIN_DOMAIN_QUALIFIED),
	KERBEROS(NameIDType.KERBEROS),
	ENTITY(NameIDType.ENTITY),
	PERSISTENT(NameIDType.PERSISTENT),
	TRANSIENT(NameIDType.TRANSIENT),
	ENCRYPTED(NameIDType.ENCRYPTED);

	NameIdFormat(String type)
	{
		this.type = type;
	}

	/**
	 * Assigned once per constant from the matching NameIDType field.
	 */
	private final String type;

	/**
	 * The full URI. This is the form written out when the property is serialized.
	 */
	public String getType()
	{
		return this.type;
	}
}
