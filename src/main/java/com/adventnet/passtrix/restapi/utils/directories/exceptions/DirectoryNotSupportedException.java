/*
 * Checked exception with no members of its own, only the default constructor.
 */
package com.adventnet.passtrix.restapi.utils.directories.exceptions;

public class DirectoryNotSupportedException extends Exception
{
}
