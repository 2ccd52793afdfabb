/*
 * Servlet filter around REST API calls. In cloud mode it passes every request straight through;
 * otherwise, unless PMPAPIFilterUtils skips the URL, it runs PMPAPIFilterUtils.filter and
 * continues the chain only when that returns status true. Exceptions are logged and swallowed, and
 * the thread-local client settings are cleared afterwards when flagged.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.restapi.utils.PMPAPIFilterUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class PMPAPIFilter implements Filter {
	private static Logger logger = Logger.getLogger(PMPAPIFilter.class.getName());
	
	@Override
	public void init(FilterConfig filterConfig)
    {
		logger.log(Level.FINEST, "PassTrix REST API Filter initialized");
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	{
		boolean isThreadClear = false;
		try{
			// The cloud path returns before isThreadClear is set, so no thread-local clearing
			// happens for it.
			if(StandAloneUtils.IS_CLOUD) {
				chain.doFilter(request, response);
				return;
			}
			if (!PMPAPIFilterUtils.isUrlNeedTobeSkipped(request, response)) {
				Map<String, Object> userDetails = PMPAPIFilterUtils.filter(request, response, true);
				// A missing key counts as false, meaning no clearing.
				isThreadClear = (boolean) userDetails.getOrDefault("IS_THREAD_CLEAR", false);
				
				// A missing "status" fails on unboxing; the catch logs it and the request is not
				// forwarded.
				boolean status = (boolean) userDetails.get("status");
				if(!status){
					return;
				}
			} else {
				isThreadClear = true;
			}
			chain.doFilter(request, response);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			// In finally so the clearing runs after downstream processing, even when it throws.
			if(isThreadClear) {
				PMPThreadLocal.clearClientThreadSettings();
				PMPThreadLocal.removeCustomVariablesElement("clientType");
			}
		}
	}
	@Override
	public void destroy() {
	}
	
	/**
	 * Any lookup error or absent property yields false.
	 */
	private static boolean allowConfAccessControlApi() {
		boolean isAllow = false;
		try {
			isAllow = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("accessControl.allow.conf.enable.disable.api", "false"));
		} catch(Exception exception) {
			isAllow = false;
		}
		return isAllow;
	}
}
