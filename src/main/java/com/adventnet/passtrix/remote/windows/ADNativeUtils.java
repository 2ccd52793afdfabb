/*
 * Gives Java access to a native library for Windows account work: changing local and domain
 * passwords, checking whether a password is in sync, and adding, editing or removing remote user
 * accounts. The library is loaded once, in the static initializer, when the class is first used.
 * Each native method returns a String whose content is set by the native side.
 * getDistinguishedName is plain JNDI and needs no native code: it binds to a domain controller
 * over LDAP and searches for an entry's distinguishedName.
 */
package com.adventnet.passtrix.remote.windows;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class ADNativeUtils {
    private static Logger log = Logger.getLogger(ADNativeUtils.class.getName());
    
    static {
        // loadLibrary reports a missing or unloadable library with UnsatisfiedLinkError, an Error
        // that this catch for Exception does not intercept, so such a failure propagates out of
        // class initialization.
        try{
            log.log(Level.SEVERE, "Going to load native library for AD and Local Password Sync");
            System.loadLibrary("ADNativeUtils");
            log.log(Level.FINE, "Successfully loaded the native library");
            
        }catch(Exception ex){
            log.log(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Binds with simple credentials whose principal is built as a CN under the Users container.
     * For example, adminName "svc" with baseDN "dc=corp,dc=example" gives
     * "cn=svc,cn=Users,dc=corp,dc=example", so the admin account must live in that container.
     */
    public static String getDistinguishedName(String adminName, String adminPass , String baseDN, String domainController, int port, String searchCriteria ) throws Exception{
        String dn = null;
        LdapContext context = null;
        NamingEnumeration answer = null;
           Hashtable<String, String> env = new Hashtable<String, String>();
           String securityPrincipal =  "cn="+adminName+",cn=Users,"+baseDN; 
           String securityCredentials = adminPass ; 
           env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); 
           env.put(Context.PROVIDER_URL , "ldap://"+domainController); 
           env.put(Context.SECURITY_PRINCIPAL, securityPrincipal); 
           env.put(Context.SECURITY_CREDENTIALS, securityCredentials); 
            
        try { 
            
           context = new InitialLdapContext(env,null);
        log.log(Level.FINEST, "Connection Success");
            String base =  baseDN;
            String filter = searchCriteria;

            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Searches the whole subtree under baseDN with the caller's filter; the default
            // controls return every attribute of each match.
            answer = context.search(base, filter, controls);
            // Returns the first value of distinguishedName from the first result that has it.
            // Values of every other attribute are read past and ignored. If nothing matches, or a
            // NamingException occurs (it is logged), dn stays null and null is returned.
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attribs = sr.getAttributes();
                NamingEnumeration en = attribs.getIDs();
                while (en.hasMore()) {
                    Attribute attrib = attribs.get((String)en.next());
                     NamingEnumeration values = attrib.getAll();
                     while(values.hasMore()){
                     // The attribute id comparison is exact and case-sensitive.
                     if(attrib.getID().equals("distinguishedName")) {
                        dn = (String) values.next();
                        return dn;
                    }; 
                    values.next();
                  }
                }
            }
        } catch (NamingException e) { 
            log.log(Level.SEVERE, "Problem retrieving RootDSE: "+e);
        } finally {
            if (answer != null) {
                try { answer.close(); } catch (NamingException e) { log.log(Level.FINE, "Unable to close search results", e); }
            }
            if (context != null) {
                try { context.close(); } catch (NamingException e) { log.log(Level.FINE, "Unable to close context", e); }
            }
        } 
        return dn;
    }
       
    /**
     * Native entry points whose return strings are interpreted by their callers; the overloads
     * further down take an extra allowSAMUserCheck flag.
     */
    public static native String changeLocalPassword(String userName , String newPassword, String oldPassword , String machineName);
    public static native String changeDomainPassword(String domainPath, String userName , String password, String newPassword);
    public static native String isPasswordSync(String userName , String password , String machineName);
    public static native String isDomainPasswordSync(String domainPath ,String userName, String password);
    public static native String addRemoteUserAccount(String hostName , String adminName , String adminPass , String userName , String userPass , String description);
    public static native String editRemoteUserAccount(String hostName , String adminName , String adminPass , String userName , String userPass , String description);
    public static native String deleteRemoteUserAccount(String hostName , String adminName , String adminPass , String userName);
   
    /**
     * Command-line driver needing at least four arguments. When args[0] is "local", args[1] to
     * args[3] are user name, new password and machine name, with a literal old password. Otherwise
     * args[0] is the domain path and args[1] to args[3] are user name, current password and new
     * password. The native results are discarded.
     */
    public static void main(String[] args) throws Exception
    {
        String domainPath = args[0];
        log.log(Level.FINEST, "Going to change the password");
        if("local".equals(args[0])){
            String loldPassword = "test";
            changeLocalPassword(args[1], args[2], loldPassword, args[3]);
        }
        else
        changeDomainPassword(domainPath , args[1] , args[2], args[3]);
    }
    
    public static native String changeDomainPassword(String domainPath, String userName , String password ,String newPassword, Boolean allowSAMUserCheck);
    public static native String isDomainPasswordSync(String domainPath, String userName , String password, Boolean allowSAMUserCheck);
}
