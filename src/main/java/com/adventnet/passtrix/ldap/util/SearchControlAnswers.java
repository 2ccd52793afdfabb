/*
 * Immutable bundle of one LDAP search: the search controls, the result enumeration, the context it
 * ran on, a has-answer flag and the connection environment. Fields are set once in the
 * constructor, and getters return the stored references, not copies. The nested Constants class
 * names matching keys for callers that pass these parts around by name.
 */
package com.adventnet.passtrix.ldap.util;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

public class SearchControlAnswers {
    private final SearchControls controls;
    private final NamingEnumeration answer;
    private final LdapContext ldapContext;
    /**
     * Stored as given rather than derived from answer, so it reflects whatever the caller decided
     * at search time.
     */
    private final boolean hasAnswer;
    private final Hashtable<String, Object> env;

    public SearchControls getControls() {
        return controls;
    }

    public NamingEnumeration getAnswer() {
        return answer;
    }

    public LdapContext getLdapContext() {
        return ldapContext;
    }

    public boolean isHasAnswer() {
        return hasAnswer;
    }

    public Hashtable<String, Object> getEnv() {
        return env;
    }

    /**
     * The raw Hashtable is assigned to a Hashtable<String, Object> field without checks, so
     * callers must pass string keys.
     */
    public SearchControlAnswers(SearchControls controls, NamingEnumeration answer, LdapContext ldapContext, boolean hasAnswer,
                                Hashtable env) {
        this.controls = controls;
        this.answer = answer;
        this.ldapContext = ldapContext;
        this.hasAnswer = hasAnswer;
        this.env = env;
    }

    /**
     * A package-private inner class whose private throwing constructor prevents instances. Its key
     * strings are used only through static access.
     */
    class Constants {

        private Constants() {
          throw new IllegalStateException("Utility class");
        }

    	public static final String ANSWER = "answer";
            public static final String SEARCH_CONTROL = "searchControl";
            public static final String CONTEXT = "context";
            public static final String HAS_ANSWER = "hasAnswer";

    }
}
