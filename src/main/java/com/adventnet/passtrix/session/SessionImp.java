/*
 * Adapts the SessionAPI calls to the servlet HttpSession of the given request. Every method except
 * isSessionAvailable reaches the session through request.getSession(), which creates a session
 * when none exists, so reads, writes and removals act on a fresh empty session rather than
 * failing. The DataType and Collection variants of get, set and remove behave identically and
 * differ only in name.
 */
package com.adventnet.passtrix.session;

import com.manageengine.passtrix.framework.session.SessionAPI;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SessionImp implements SessionAPI
{
	@Override
	public Object getSessionDataTypeAttribute(HttpServletRequest request, String attributeName)
	{
		// Because getSession() creates a session when none exists, this call starts a new session
		// for a request that had none and then reads null from it.
		return request.getSession()!=null ?  request.getSession().getAttribute(attributeName) : null;
	}

	@Override
	public Object getSessionCollectionAttribute(HttpServletRequest request, String attributeName)
	{
		return request.getSession().getAttribute(attributeName);
	}

	@Override
	public void setSessionDataTypeAttribute(HttpServletRequest request, String attributeName, Object attributeValue)
	{
		request.getSession().setAttribute(attributeName,attributeValue);
	}

	@Override
	public void setSessionCollectionAttribute(HttpServletRequest request, String attributeName, Object attributeValue)
	{
		request.getSession().setAttribute(attributeName,attributeValue);
	}

	@Override
	public void removeSessionDataTypeAttribute(HttpServletRequest request, String attributeName)
	{
		request.getSession().removeAttribute(attributeName);
	}

	@Override
	public void removeSessionCollectionAttribute(HttpServletRequest request, String attributeName)
	{
		request.getSession().removeAttribute(attributeName);
	}

	@Override
	public ServletContext getServletContext(HttpServletRequest request)
	{
		return request.getSession().getServletContext();
	}

	@Override
	public boolean isSessionAvailable(HttpServletRequest request)
	{
		// getSession(false) returns null instead of creating a session, so this is the one check
		// that never starts a session as a side effect.
		return request.getSession(false)!=null;
	}

	@Override
	public void invalidateSession(HttpServletRequest request)
	{
		// With no current session, getSession() first creates one and this call then invalidates
		// it.
		request.getSession().invalidate();
	}
	
	@Override
	public void setMaxInactiveInterval(HttpServletRequest req,int time){
		req.getSession().setMaxInactiveInterval(time);
	}
}
