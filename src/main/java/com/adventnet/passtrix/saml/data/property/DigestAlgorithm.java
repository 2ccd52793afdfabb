/*
 * Digest algorithms, which DigestAlgorithmSerializer stores and parses by exact constant name.
 */
package com.adventnet.passtrix.saml.data.property;

public enum DigestAlgorithm
{
	SHA1,SHA256;
}
