/*
 * Finds who is signing in with a smart card and checks the card's certificate against the one kept
 * for that user, using the settings row of Ptrx_SmartCardAuth. A caller first reads the mapping
 * settings, takes the named value from the certificate (a subject alternative name through
 * getSANValue), and then resolves a user id with getLocalSmartCardUserId or getSmartCardUserId.
 * The matching authentication method then compares the card with Ptrx_UserCert. The LDAP import
 * feeds the lookup through updateLDAPMappingValue, which stores the mapping value under the
 * upper-cased attribute name that getSmartCardUserId searches for.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.*;

/**
 * Sign-in with a smart card certificate.
 *
 * The settings are the one row of Ptrx_SmartCardAuth: ENABLED, the certificate attribute that
 * names the user (CERTATTRIBUTE: CommonName, emailaddress, DN, uid, SAN_EMAIL...), how that value
 * finds the user among the users added by hand (MANUALMAPPING: UserName or Email), among the
 * users imported from Active Directory and from LDAP (ADMAPPING, LDAPMAPPING: the directory
 * attribute kept in AaaUserProperty at import), the directory attribute holding a user's
 * certificate (ADCERTATTRIBUTE) and the OCSP responder (OCSPSERVER, OCSPPORT). A user's own
 * certificate is kept in Ptrx_UserCert.USERCERT.
 *
 * The authentications answer 1 when the card's certificate is the user's, 2 when it is another,
 * 3 when the directory user's certificate is not known, 4 when a local user has none.
 */
public class SmartCardUtils {

    private static final Logger LOGGER = Logger.getLogger(SmartCardUtils.class.getName());

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * Any read failure is logged and becomes null, so callers treat a database error the same as a
     * missing row.
     */
    private static Row firstRow(String table, Criteria criteria) {
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return null;
        }
    }

    private static Row settings() {
        return firstRow("Ptrx_SmartCardAuth", null);
    }

    /**
     * A row whose ENABLED is null counts as off, because only Boolean.TRUE passes.
     */
    public static boolean isSmartCardEnabled() {
        Row row = settings();
        return row != null && Boolean.TRUE.equals(row.getBoolean("ENABLED"));
    }

    /** The certificate attribute, and the manual, Active Directory and LDAP mappings; empty when not set up. */
    public static ArrayList getCertUserMapping() {
        // Callers read the list by position (0 attribute, 1 manual, 2 AD, 3 LDAP); an unset column
        // adds null, so the list keeps four entries whenever the row exists.
        ArrayList mapping = new ArrayList();
        Row row = settings();
        if (row != null) {
            for (String column : new String[] {"CERTATTRIBUTE", "MANUALMAPPING", "ADMAPPING", "LDAPMAPPING"}) { //No I18N
                mapping.add(row.get(column));
            }
        }
        return mapping;
    }

    /** The OCSP responder's name and port (Long); empty when not set up. */
    public static ArrayList getOCSPDetails() {
        ArrayList details = new ArrayList();
        Row row = settings();
        // OCSPPORT is added even when null, so a two-entry list can still carry a null port.
        if (row != null && row.get("OCSPSERVER") != null) {
            details.add(row.get("OCSPSERVER"));
            details.add(row.getLong("OCSPPORT"));
        }
        return details;
    }

    /** The directory attribute that holds a user's certificate (userCertificate when not set). */
    public static String getADUserCertAttribute() {
        Row row = settings();
        return row != null && row.get("ADCERTATTRIBUTE") != null ? (String) row.get("ADCERTATTRIBUTE") : "userCertificate"; //No I18N
    }

    /** The LDAP attribute whose value finds a user by the card; null when not set up. */
    public static String getLDAPMappingAttribute() {
        Row row = settings();
        return row != null ? (String) row.get("LDAPMAPPING") : null;
    }

    /**
     * The value of the certificate's subject alternative name the attribute asks for: SAN_EMAIL
     * (or RFC822), SAN_DNS, SAN_URI, SAN_IP, SAN_DIRECTORY, SAN_UPN (the other name); null when
     * the certificate has none.
     */
    public static String getSANValue(Collection names, String attribute) {
        // The attribute is matched on substrings in a fixed order, so "SAN_EMAIL" gives 1,
        // "SAN_DNS" 2, "SAN_URI" 6, "SAN_IP" 7 and "SAN_DIRECTORY" 4 (the X.509 GeneralName tags);
        // anything else, SAN_UPN included, falls to 0, the other name.
        String kind = attribute.toUpperCase();
        int type = kind.contains("EMAIL") || kind.contains("RFC822") ? 1 : kind.contains("DNS") ? 2 : kind.contains("URI") ? 6 : kind.contains("IP") ? 7 : kind.contains("DIRECTORY") ? 4 : 0; //No I18N
        // Each entry is a two-item list of tag and value, as in
        // X509Certificate.getSubjectAlternativeNames; a null collection yields null, and the first
        // entry of the wanted tag wins.
        for (Object entry : names != null ? names : Collections.emptyList()) {
            List<?> name = (List<?>) entry;
            if (((Number) name.get(0)).intValue() != type) {
                continue;
            }
            Object value = name.get(1);
            // An other name arrives as DER bytes and is decoded below; the remaining kinds are
            // already strings.
            return value instanceof byte[] ? otherNameText((byte[]) value) : String.valueOf(value);
        }
        return null;
    }

    /** The text of an other name (such as a principal name): its last DER string. */
    private static String otherNameText(byte[] der) {
        // Scanning backwards finds the innermost string that ends exactly at the last byte, where
        // the value of an other name sits.
        for (int i = der.length - 2; i >= 0; i--) {
            int tag = der[i] & 0xff;
            int length = der[i + 1] & 0xff;
            // Only UTF8String, IA5String and PrintableString tags with a one-byte length are
            // matched. For example, with a 20-byte array ending in 0x0c 0x05 and five bytes, i =
            // 13 and 13 + 2 + 5 = 20, so those five bytes are returned. Longer strings give null.
            if ((tag == 0x0c || tag == 0x16 || tag == 0x13) && i + 2 + length == der.length) {
                return new String(der, i + 2, length, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The user added by hand whose login name (or, with the Email mapping, mail address) is the card's value; 0 when none. */
    public static long getLocalSmartCardUserId(String mapping, String value) {
        Row row;
        // A value of "Email" in any case switches to the address lookup; every other mapping
        // value, null included, falls back to the login name.
        if ("email".equalsIgnoreCase(mapping)) { //No I18N
            // The address leads to a contact id, and the AaaUserContactInfo row for that id gives
            // USER_ID.
            Row contact = firstRow("AaaContactInfo", new Criteria(new Column("AaaContactInfo", "EMAILID"), value, QueryConstants.EQUAL, false));
            row = contact != null ? firstRow("AaaUserContactInfo", eq("AaaUserContactInfo", "CONTACTINFO_ID", contact.get("CONTACTINFO_ID"))) : null;
        } else {
            row = firstRow("AaaLogin", new Criteria(new Column("AaaLogin", "NAME"), value, QueryConstants.EQUAL, false));
        }
        Long userId = row != null ? row.getLong("USER_ID") : null;
        // A match is returned only when ResourceUtils.isUserAddedManual confirms the user was
        // added by hand, which stops a directory user from being picked up by this lookup.
        return userId != null && ResourceUtils.isUserAddedManual(userId) ? userId : 0L;
    }

    /**
     * The user imported from Active Directory (kind 1) or LDAP (kind 2) whose directory
     * attribute (the mapping) has the card's value; 0 when none.
     */
    public static long getSmartCardUserId(String mapping, String value, int kind) {
        if (mapping == null || value == null) {
            return 0L;
        }
        // The property name is upper-cased because updateLDAPMappingValue stores it that way.
        Criteria criteria = eq("AaaUserProperty", "PROP_NAME", mapping.toUpperCase()).and(new Criteria(new Column("AaaUserProperty", "PROP_VALUE"), value, QueryConstants.EQUAL, false));
        Row row = firstRow("AaaUserProperty", criteria);
        Long userId = row != null ? row.getLong("USER_ID") : null;
        // Kind 2 accepts only users whose import kind is 3; any other kind accepts only directory
        // users whose import kind is not 3.
        return userId != null && isADLDAPUser(userId) && (kind == 2) == isLDAPUser(userId) ? userId : 0L;
    }

    private static Long importKind(Long userId) {
        Row row = userId != null ? firstRow("Ptrx_UserDetails", eq("Ptrx_UserDetails", "USERID", userId)) : null;
        // A missing row or a null ISIMPORTEDUSER counts as 0, which means not imported.
        return row != null && row.getLong("ISIMPORTEDUSER") != null ? row.getLong("ISIMPORTEDUSER") : 0L;
    }

    /** Whether the user was imported from a directory (Ptrx_UserDetails.ISIMPORTEDUSER not 0). */
    public static boolean isADLDAPUser(Long userId) {
        return importKind(userId) != 0L;
    }

    private static boolean isLDAPUser(Long userId) {
        return importKind(userId) == 3L;
    }

    /**
     * Keeps what the LDAP import read of the user of this login name: the mapping attribute's
     * value, and when given the mail address and distinguished name (AaaUserProperty). The
     * directory's sign-in of the import is not kept.
     */
    public static void updateLDAPMappingValue(Long ldapId, String userName, String mappingValue, String bindUser, String bindPassword, String email, String dn) {
        Long userId = PersistenceHandler.getUserId(userName);
        // A login name that cannot be resolved is skipped without logging anything.
        if (userId == null || userId == 0) {
            return;
        }
        // A LinkedHashMap keeps the write order as mapping, MAIL, DN; each one is stored in its
        // own update, so a failure partway leaves the earlier ones in place.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        String attribute = getLDAPMappingAttribute();
        if (attribute != null && mappingValue != null) {
            properties.put(attribute.toUpperCase(), mappingValue);
        }
        if (email != null) {
            properties.put("MAIL", email); //No I18N
        }
        if (dn != null) {
            properties.put("DN", dn); //No I18N
        }
        try {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                Criteria key = eq("AaaUserProperty", "USER_ID", userId).and(eq("AaaUserProperty", "PROP_NAME", property.getKey()));
                DataObject dataObject = PersistenceHandler.getObjects("AaaUserProperty", key);
                // A property row is updated when one exists and added otherwise, so repeated
                // imports never create duplicate property rows.
                Row row = dataObject.containsTable("AaaUserProperty") ? dataObject.getFirstRow("AaaUserProperty") : new Row("AaaUserProperty");
                row.set("USER_ID", userId);
                row.set("PROP_NAME", property.getKey());
                row.set("PROP_VALUE", property.getValue());
                if (dataObject.containsTable("AaaUserProperty")) {
                    dataObject.updateRow(row);
                } else {
                    dataObject.addRow(row);
                }
                PersistenceHandler.update(dataObject);
            }
            LOGGER.log(Level.FINER, "Smart card mapping of {0} kept from LDAP domain {1}", new Object[] {userName, ldapId});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateLDAPMappingValue", e);
        }
    }

    /** The certificate kept for the user (Ptrx_UserCert); null when none. */
    private static X509Certificate userCertificate(long userId) {
        Row row = firstRow("Ptrx_UserCert", eq("Ptrx_UserCert", "USERID", userId));
        Object stored = row != null ? row.get("USERCERT") : null;
        // USERCERT may come back as bytes or as a stream. Any other type fails the cast inside the
        // try, gets logged, and returns null like a missing certificate.
        try (InputStream in = stored instanceof byte[] ? new java.io.ByteArrayInputStream((byte[]) stored) : (InputStream) stored) {
            return in != null ? (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in) : null; //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The certificate kept for user " + userId + " cannot be read", e);
            return null;
        }
    }

    private static int compare(long userId, X509Certificate card, int noCertificate) {
        X509Certificate kept = userCertificate(userId);
        // Certificate.equals compares the encoded forms. An unreadable or missing kept certificate
        // gives noCertificate, not 2.
        return kept == null ? noCertificate : kept.equals(card) ? 1 : 2;
    }

    public static int smartCardADAuthentication(long userId, X509Certificate certificate) {
        // The AD and LDAP checks behave the same way and both answer 3 when no certificate is
        // kept.
        return compare(userId, certificate, 3);
    }

    public static int smartCardLDAPAuthentication(long userId, X509Certificate certificate) {
        return compare(userId, certificate, 3);
    }

    public static int smartCardLocalAuthentication(long userId, X509Certificate certificate) {
        // A local user without a kept certificate answers 4, which callers can tell apart from the
        // directory case 3.
        return compare(userId, certificate, 4);
    }
}
