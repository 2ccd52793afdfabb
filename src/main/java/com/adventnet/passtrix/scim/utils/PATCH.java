/*
 * Declares a runtime-retained method annotation whose JAX-RS @HttpMethod meta-annotation makes
 * annotated resource methods answer HTTP PATCH requests.
 */
package com.adventnet.passtrix.scim.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("PATCH")
@Documented
public @interface PATCH {

}
