/*
 * Checked exception that adds no fields or methods to Exception.
 */
package com.adventnet.passtrix.saml.exceptions;

public class IDPMappingExistException extends Exception {
}
