/*
 * Jersey application config that scans three packages for resources and providers and registers
 * multipart upload support, Jackson JSON binding and the GlobalExceptionMapper.
 */
package com.adventnet.passtrix.restapi;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

public class PAMRestAPIResourceConfig extends ResourceConfig {
	public PAMRestAPIResourceConfig() {
		packages(new String[] { 
				"com.adventnet.passtrix.restapi",
				"com.manageengine.pam360.restapi",
				"com.manageengine.amp.restapi"
				});
		register(MultiPartFeature.class);
		register(JacksonFeature.class);
		register(GlobalExceptionMapper.class);
	}
}
