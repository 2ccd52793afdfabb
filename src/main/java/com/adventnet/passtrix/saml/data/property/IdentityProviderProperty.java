/*
 * Holds per-identity-provider SAML settings with defaults and converts them to and from string
 * maps, JSON text and servlet request parameters. Each persisted field carries a SerializerMap
 * annotation naming a Serializer subclass. serializeFields and deserializeAndSetField find those
 * fields by reflection, create the serializer and call its serialize or deserialize method by
 * name. Every factory starts from a new instance, so absent, unknown or unparseable entries leave
 * field defaults in place; per-field failures are logged and skipped. The linked IdentityProvider
 * is held but is not part of any conversion.
 */
package com.adventnet.passtrix.saml.data.property;

import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;

public class IdentityProviderProperty
{

   private static final Logger LOGGER =
         Logger.getLogger(IdentityProviderProperty.class.getName());

   /**
    * The defaults declared here are what any factory result carries for a missing key; e.g.
    * fromMap of an empty map yields TRANSIENT, VERSION_20, SHA256 and PPT_AUTHN_CTX.
    */
   @SerializerMap(NameIdFormatTypeSerializer.class)
   private NameIdFormat nameIdFormat = NameIdFormat.TRANSIENT;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isReplaceSamlVersionInNameIdFormat = false;
   @SerializerMap(SAMLVersionSerializer.class)
   private SAMLVersion samlVersion = SAMLVersion.VERSION_20;
   @SerializerMap(DigestAlgorithmSerializer.class)
   private DigestAlgorithm digestAlgorithm = DigestAlgorithm.SHA256;

   @SerializerMap(AuthContextClassTypesSerializer.class)
   private AuthnContextClass authnContextClass = AuthnContextClass.PPT_AUTHN_CTX;

   @SerializerMap(BooleanSerializer.class)
   private Boolean isForceAuth = true;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isAuthnContextRequired = true;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isRedirectHomePageAfterLogout = false;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isSloEnabled = false;
   /**
    * Null by default, but StringSerializer writes null as "", so after toMap then fromMap this
    * field comes back as "" rather than null.
    */
   @SerializerMap(StringSerializer.class)
   private String nameIdAttribute = null;

   @SerializerMap(BooleanSerializer.class)
   private Boolean isAuthnRequestSigned = true;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isAuthnRequestPassive = false;

   @SerializerMap(BooleanSerializer.class)
   private Boolean isLogoutRequestSigned = true;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isLogoutResponseSigned = true;

   @SerializerMap(BooleanSerializer.class)
   private Boolean isValidateAuthResponseSignature = true;
   @SerializerMap(BooleanSerializer.class)
   private Boolean isValidateLogoutResponseSignature = true;

   @SerializerMap(AuthnContextComparisonTypeEnumerationSerializer.class)
   private AuthnContextComparisonTypeEnumeration authnContextComparisonType = AuthnContextComparisonTypeEnumeration.EXACT;

   @SerializerMap(BooleanSerializer.class)
   private Boolean isOverrideAuthnRequestProtocolBinding = false;
   @SerializerMap(IdentityProviderProtocolBindingSerializer.class)
   private IdentityProviderProtocolBinding authnRequestProtocolBinding = IdentityProviderProtocolBinding.POST;

   /**
    * Package-private and without SerializerMap, so toMap, toJson and the factories neither write
    * nor set it; only setIdentityProvider does.
    */
   IdentityProvider identityProvider;

   /**
    * These option lists carry no SerializerMap annotation, so the reflective loops pass over them.
    */
   private final NameIdFormat[] availableNameIdFormats = NameIdFormat.values();
   private final DigestAlgorithm[] availableDigestAlgorithms = DigestAlgorithm.values();
   private final AuthnContextClass[] availableAuthContextClasses = AuthnContextClass.values();
   /**
    * Only four comparison types are listed; AuthnContextComparisonTypeEnumerationSerializer keeps
    * its own local copy of the same four.
    */
   private final AuthnContextComparisonTypeEnumeration[] availableAuthnContextComparisonTypes =
         { AuthnContextComparisonTypeEnumeration.EXACT, AuthnContextComparisonTypeEnumeration.MAXIMUM,
               AuthnContextComparisonTypeEnumeration.MINIMUM,
               AuthnContextComparisonTypeEnumeration.BETTER };
   private final SAMLVersion[] availableSamlVersions = { SAMLVersion.VERSION_10, SAMLVersion.VERSION_11,

         SAMLVersion.VERSION_20 };

   public NameIdFormat getNameIdFormat()
   {
      return nameIdFormat;
   }

   public Boolean isReplaceSamlVersionInNameIdFormat()
   {
      return this.isReplaceSamlVersionInNameIdFormat;
   }

   public SAMLVersion getSamlVersion()
   {
      return samlVersion;
   }

   public DigestAlgorithm getDigestAlgorithm()
   {
      return digestAlgorithm;
   }

   public AuthnContextClass getAuthnContextClass()
   {
      return authnContextClass;
   }

   public Boolean isForceAuth()
   {
      return isForceAuth;
   }

   public Boolean isAuthnContextRequired()
   {
      return isAuthnContextRequired;
   }

   public Boolean isRedirectHomePageAfterLogout()
   {
      return isRedirectHomePageAfterLogout;
   }

   public Boolean isSloEnabled()
   {
      return isSloEnabled;
   }

   public String getNameIdAttribute()
   {
      return nameIdAttribute;
   }

   public Boolean isAuthnRequestSigned()
   {
      return isAuthnRequestSigned;
   }

   public Boolean isAuthnRequestPassive()
   {
      return isAuthnRequestPassive;
   }

   public Boolean isLogoutRequestSigned()
   {
      return isLogoutRequestSigned;
   }

   public Boolean isLogoutResponseSigned()
   {
      return isLogoutResponseSigned;
   }

   public Boolean isValidateLogoutResponseSignature()
   {
      return isValidateLogoutResponseSignature;
   }

   public Boolean isValidateAuthResponseSignature()
   {
      return isValidateAuthResponseSignature;
   }

   public AuthnContextComparisonTypeEnumeration getAuthnContextComparisonType()
   {
      return authnContextComparisonType;
   }

   public Boolean isOverrideAuthnRequestProtocolBinding()
   {
      return isOverrideAuthnRequestProtocolBinding;
   }

   public IdentityProviderProtocolBinding getAuthnRequestProtocolBinding()
   {
      return authnRequestProtocolBinding;
   }

   public IdentityProvider getIdentityProvider()
   {
      return this.identityProvider;
   }

   public void setIdentityProvider(IdentityProvider idp)
   {
      this.identityProvider = idp;
   }

   /**
    * Walks the fields declared on the runtime class, skipping any without SerializerMap, such as
    * LOGGER. setAccessible is needed because the fields are private.
    */
   private void serializeFields(BiConsumer<String, String> put)
   {
      Field[] fields = this.getClass().getDeclaredFields();
      for (Field field : fields)
      {
         String fieldName = field.getName();
         try
         {
            field.setAccessible(true);
            SerializerMap serializerMap = field.getAnnotation(SerializerMap.class);
            if (serializerMap != null)
            {
               Object fieldValue = field.get(this);
               Class<?> stringSerializer = serializerMap.value();
               // A new serializer is created per field through its no-arg constructor. serialize
               // is looked up with an Object parameter because Serializer<T> erases T to Object,
               // so the call reaches each subclass's typed override through its bridge method.
               Object stringSerializerInstance = stringSerializer.newInstance();
               String serializedValue = (String)stringSerializerInstance.getClass().getMethod("serialize", Object.class)
                     .invoke(stringSerializerInstance, fieldValue);
               // A throw anywhere above lands in the catch, which logs it and omits only that key;
               // e.g. a null enum field makes serialize throw NullPointerException.
               put.accept(fieldName, serializedValue);
            }
         } catch (Exception exception)
         {
            LOGGER.log(Level.SEVERE, "failed to serialize the (" + fieldName + "), [skipped the field]", exception);
         }
      }
   }

   /**
    * Keys are field names such as "isForceAuth" and values are serializer strings such as "true";
    * fields that failed to serialize are absent.
    */
   public Map<String, String> toMap()
   {
      HashMap<String, String> outMap = new HashMap<>();
      serializeFields(outMap::put);
      return outMap;
   }

   /**
    * Holds the same keys and values as toMap, with every value stored as a JSON string, which is
    * what fromJson reads back with getString.
    */
   public String toJson()
   {
      JSONObject outJsonObject = new JSONObject();
      serializeFields(outJsonObject::put);
      return outJsonObject.toString();
   }

   /**
    * Looks the field up by exact name. An unknown name throws NoSuchFieldException, and a field
    * without SerializerMap gives a null annotation and a NullPointerException; both are caught and
    * logged, and the field keeps its current value.
    */
   private static void deserializeAndSetField(IdentityProviderProperty identityProviderProperty, String fieldName,
         String fieldValue)
   {
      try
      {
         Field field = IdentityProviderProperty.class.getDeclaredField(fieldName);
         field.setAccessible(true);
         SerializerMap serializerMap = field.getAnnotation(SerializerMap.class);
         Class<?> stringSerializer = serializerMap.value();
         Object stringSerializerInstance = stringSerializer.newInstance();
         Object deserializedValue = stringSerializerInstance.getClass().getMethod("deserialize", String.class)
               .invoke(stringSerializerInstance, fieldValue);
         // Serializers return null both for null input and for unmatched text, so a null result
         // leaves the default in place instead of clearing the field.
         if (deserializedValue != null)
         {
            field.set(identityProviderProperty, deserializedValue);
         }

      } catch (Exception exception)
      {
         LOGGER.log(Level.SEVERE, "failed to deserialize the (" + fieldName + ") which may not be present", exception);
      }
   }

   /**
    * Applies entries one at a time in map iteration order; a bad entry is logged and skipped
    * without stopping the rest.
    */
   public static IdentityProviderProperty fromMap(Map<String, String> propertyMap)
   {
      IdentityProviderProperty identityProviderProperty = new IdentityProviderProperty();
      for (Map.Entry<String, String> entry : propertyMap.entrySet())
      {
         deserializeAndSetField(identityProviderProperty, entry.getKey(), entry.getValue());
      }
      return identityProviderProperty;
   }

   public static IdentityProviderProperty fromJson(String json)
   {
      IdentityProviderProperty identityProviderProperty = new IdentityProviderProperty();
      JSONObject propertyJsonObject = new JSONObject();
      try
      {
         // If parsing fails, the empty object created above is kept, so the loop does nothing and
         // every default is returned.
         propertyJsonObject = new JSONObject(json);
      } catch (Exception exception)
      {
         LOGGER.log(Level.WARNING, "failed to parse json string", exception);
      }
      for (String fieldName : propertyJsonObject.keySet())
      {
         String fieldValue = propertyJsonObject.getString(fieldName);
         deserializeAndSetField(identityProviderProperty, fieldName, fieldValue);
      }
      return identityProviderProperty;
   }

   /**
    * Reads one request parameter per annotated field, named exactly like the field. A missing
    * parameter gives null and keeps the default, so a request without isForceAuth leaves it true
    * rather than false.
    */
   public static IdentityProviderProperty fromRequestParameter(HttpServletRequest request)
   {
      IdentityProviderProperty identityProviderProperty = new IdentityProviderProperty();
      Field[] fields = IdentityProviderProperty.class.getDeclaredFields();
      for (Field field : fields)
      {
         if (field.isAnnotationPresent(SerializerMap.class))
         {
            String propertyName = field.getName();
            String propertyValue = request.getParameter(propertyName);
            deserializeAndSetField(identityProviderProperty, propertyName, propertyValue);
         }
      }
      return identityProviderProperty;
   }

   /**
    * RUNTIME retention is required because getAnnotation reads it while the program runs; with
    * shorter retention, every field would be skipped. value must name a class with an accessible
    * no-arg constructor and serialize and deserialize methods.
    */
   @Retention(RetentionPolicy.RUNTIME)
   @Target(ElementType.FIELD)
   private @interface SerializerMap
   {
      Class<?> value();
   }

   public static class AuthnContextComparisonTypeEnumerationSerializer
         extends Serializer<AuthnContextComparisonTypeEnumeration>
   {

      @Override
      public String serialize(AuthnContextComparisonTypeEnumeration authnContextComparisonTypeEnumeration)
      {
         return authnContextComparisonTypeEnumeration.toString();
      }

      /**
       * Matches only the exact toString text that serialize writes; any other string, including
       * one in a different case, returns null.
       */
      @Override
      public AuthnContextComparisonTypeEnumeration deserialize(String comparisonType)
      {
         AuthnContextComparisonTypeEnumeration[] availableAuthnContextComparisonTypes =
               { AuthnContextComparisonTypeEnumeration.EXACT, AuthnContextComparisonTypeEnumeration.MAXIMUM,
                     AuthnContextComparisonTypeEnumeration.MINIMUM, AuthnContextComparisonTypeEnumeration.BETTER };

         if (comparisonType != null)
         {
            for (AuthnContextComparisonTypeEnumeration authnContextComparisonType : availableAuthnContextComparisonTypes)
            {
               if (authnContextComparisonType.toString().equals(comparisonType))
               {
                  return authnContextComparisonType;
               }
            }
         }
         return null;
      }
   }

   public static class SAMLVersionSerializer extends Serializer<SAMLVersion>
   {

      @Override
      public String serialize(SAMLVersion target)
      {
         return target.toString();
      }

      /**
       * Parses the toString form that serialize writes; if SAMLVersion.valueOf throws, the caller
       * logs it and VERSION_20 stays.
       */
      @Override
      public SAMLVersion deserialize(String versionString)
      {
         if (versionString == null)
         {
            return null;
         }
         return SAMLVersion.valueOf(versionString);
      }

   }

   public static class StringSerializer extends Serializer<String>
   {

      @Override
      public String serialize(String target)
      {
         // Null is written as "", so the output always holds a string for this key.
         return target == null ? "" : target;
      }

      @Override
      public String deserialize(String target)
      {
         // Trims surrounding whitespace, e.g. " uid " becomes "uid"; "" stays "" and is stored,
         // since it is not null.
         return target == null ? null : target.trim();
      }

   }

   public static class BooleanSerializer extends Serializer<Boolean>
   {

      @Override
      public String serialize(Boolean target)
      {
         // A null Boolean is written as "false".
         return target == null ? Boolean.FALSE.toString() : target.toString();
      }

      @Override
      public Boolean deserialize(String target)
      {
         // parseBoolean gives true only for "true" in any letter case. Any other text, e.g. "yes"
         // or "1", becomes false rather than null, so it overrides a default of true.
         return target == null ? null : Boolean.valueOf(Boolean.parseBoolean(target));
      }

   }

   public static class AuthContextClassTypesSerializer extends Serializer<AuthnContextClass>
   {

      @Override
      public String serialize(AuthnContextClass target)
      {
         // Writes the full URN, e.g. PPT_AUTHN_CTX gives
         // "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport".
         return target.getType();
      }

      @Override
      public AuthnContextClass deserialize(String target)
      {
         // Accepts either the full URN or the text after its last colon, checked in declaration
         // order with the first match winning. E.g. "Kerberos" gives KERBEROS_AUTHN_CTX,
         // "Password" gives PASSWORD_AUTHN_CTX, and unknown text gives null.
         if (target != null)
         {
            for (AuthnContextClass authnContextClass : AuthnContextClass.values())
            {
               String namePart = null;
               try {
                  // With no colon, lastIndexOf returns -1, so adding 1 makes the suffix the whole
                  // type string.
                  namePart = authnContextClass.getType().substring(authnContextClass.getType().lastIndexOf(':') + 1);
               } catch (Exception e) {}
               if (namePart == null) {
                  namePart = "";
               }
               if (authnContextClass.getType().equals(target) || namePart.equals(target))
               {
                  return authnContextClass;
               }
            }
         }
         return null;
      }

   }

   public static class DigestAlgorithmSerializer extends Serializer<DigestAlgorithm>
   {

      @Override
      public String serialize(DigestAlgorithm target)
      {
         // Uses the constant name, e.g. "SHA256".
         return target.name();
      }

      @Override
      public DigestAlgorithm deserialize(String target)
      {
         if (target == null)
         {
            return null;
         }
         // valueOf needs the exact constant name; "sha256" throws IllegalArgumentException, which
         // the caller logs, so SHA256 stays.
         return DigestAlgorithm.valueOf(target);
      }

   }

   public static class NameIdFormatTypeSerializer extends Serializer<NameIdFormat>
   {

      @Override
      public String serialize(NameIdFormat target)
      {
         return target.getType();
      }

      @Override
      public NameIdFormat deserialize(String target)
      {
         // Uses the same URN-or-suffix matching as AuthContextClassTypesSerializer, over
         // NameIdFormat type strings; unmatched text returns null and TRANSIENT stays.
         if (target != null)
         {
            for (NameIdFormat nameIdFormat : NameIdFormat.values())
            {
               String namePart = null;
               try {
                  namePart = nameIdFormat.getType().substring(nameIdFormat.getType().lastIndexOf(':') + 1);
               } catch (Exception e) {}
               if (namePart == null) {
                  namePart = "";
               }
               if (nameIdFormat.getType().equals(target) || namePart.equals(target))
               {
                  return nameIdFormat;
               }
            }
         }
         return null;
      }

   }

   public static class IdentityProviderProtocolBindingSerializer extends Serializer<IdentityProviderProtocolBinding>
   {

      @Override
      public String serialize(IdentityProviderProtocolBinding identityProviderProtocolBinding)
      {
         return identityProviderProtocolBinding.name();
      }

      @Override
      public IdentityProviderProtocolBinding deserialize(String identityProviderProtocolBindingString)
      {
         if (identityProviderProtocolBindingString == null)
         {
            return null;
         }
         // Only the exact string "POST" maps to POST; any other non-null value, including "post"
         // or a typo, maps to REDIRECT.
         return "POST".equals(identityProviderProtocolBindingString) ? IdentityProviderProtocolBinding.POST
               : IdentityProviderProtocolBinding.REDIRECT;
      }

   }

   /**
    * Subclasses are created reflectively, so each needs an accessible no-arg constructor. A null
    * from deserialize keeps the field's current value.
    */
   public abstract static class Serializer<T>
   {

      public abstract String serialize(T target);

      public abstract T deserialize(String target);

   }
}
