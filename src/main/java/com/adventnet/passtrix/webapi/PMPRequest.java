/*
 * Marks a handler method with the request type string used to find it at runtime through
 * reflection.
 */
package com.adventnet.passtrix.webapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PMPRequest {
	String requestType();
}
