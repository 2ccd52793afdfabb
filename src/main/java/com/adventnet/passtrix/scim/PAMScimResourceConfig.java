/*
 * Configures the Jersey application: scans the com.adventnet.passtrix.scim package for resources
 * such as Groups and ResourceTypes, then adds multipart and Jackson support and
 * ScimExceptionMapper.
 */
package com.adventnet.passtrix.scim;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * This is the Base class for the ScimApplication.
 * 
 */
public class PAMScimResourceConfig extends ResourceConfig
{

	public PAMScimResourceConfig()
	{
		packages( "com.adventnet.passtrix.scim" );
		register( MultiPartFeature.class );
		register( JacksonFeature.class );
		register(ScimExceptionMapper.class);
	}
}
