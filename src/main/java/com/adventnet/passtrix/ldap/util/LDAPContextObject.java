/*
 * Immutable result of constructLdapContext: the connectivity status (0 on success, 1 on failure),
 * the LdapContext, which is null when no URL connected, and the JNDI environment used, including
 * its credentials.
 */
package com.adventnet.passtrix.ldap.util;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.LdapContext;

public class LDAPContextObject
{

    public final int status;

    public final LdapContext context;

    public final Hashtable<String, Object> env;

    public LDAPContextObject(int status, LdapContext context, Hashtable<String, Object> env)
    {
        this.status = status;
        this.context = context;
        this.env = env;
    }

    public int getStatus()
    {
        return status;
    }

    public LdapContext getContext()
    {
        return context;
    }

    public Hashtable<String, Object> getEnv()
    {
        return env;
    }

    @Override
    public String toString()
    {
        // Masks the credentials in a copy only, so the env held by this object keeps the real
        // value.
        Hashtable<String, Object> shown = getEnv();
        if (shown != null && shown.containsKey(Context.SECURITY_CREDENTIALS))
        {
            shown = new Hashtable<String, Object>(shown);
            shown.put(Context.SECURITY_CREDENTIALS, "********");
        }
        return "status = " + getStatus() + " , context = " + getContext() + ", env = " + shown;
    }
}
