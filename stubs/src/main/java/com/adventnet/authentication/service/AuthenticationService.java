// Stand-in for the maker's authentication framework: the server service that readies sign-in.
package com.adventnet.authentication.service;

import com.adventnet.authentication.PAM;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;

public class AuthenticationService implements Service
{
	public void create(DataObject serviceDO) throws Exception
	{
	}

	public void start() throws Exception
	{
		PAM.init();
	}

	public void stop() throws Exception
	{
		AuthUtil.flushCredentials();
	}

	public void destroy() throws Exception
	{
	}
}
