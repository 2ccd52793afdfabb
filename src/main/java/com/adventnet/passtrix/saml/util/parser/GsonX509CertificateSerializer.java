/*
 * Turns an X509Certificate into a small JSON object holding the issuer and subject names, the
 * serial number in hexadecimal, and the expiry time as a UTC ISO-8601 string.
 */
package com.adventnet.passtrix.saml.util.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

class GsonX509CertificateSerializer implements JsonSerializer<X509Certificate> {

    @Override
    public JsonElement serialize(final X509Certificate certificate, final Type type, final JsonSerializationContext context) {
        final JsonObject certificateJson = new JsonObject();

        // The names go through context.serialize, so under SamlGsonJsonConverter's Gson they pass
        // through its String serializer and are HTML-encoded; the serial number and date are added
        // directly and skip that serializer.
        certificateJson.add("certificateIssuer", context.serialize(certificate.getIssuerX500Principal().getName()));
        certificateJson.add("certificateSubject", context.serialize(certificate.getSubjectX500Principal().getName()));
        // Lowercase hex without a prefix: serial 255 becomes "ff".
        certificateJson.addProperty("certificateSerialNumber", certificate.getSerialNumber().toString(16));
        certificateJson.addProperty("certificateValidTill", covnertDateToISOString(certificate.getNotAfter()));

        return certificateJson;
    }

    private static String covnertDateToISOString(final Date date) {
        // A null date yields null, which addProperty stores as JSON null.
        if (date == null) {
            return null;
        }

        // The round trip through the system zone cancels out, so only the instant matters: an
        // instant shown as 15:30 in a UTC+05:30 zone comes out as 10:00.
        final LocalDateTime localDateTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());

        final LocalDateTime utcLocalDateTime = localDateTime
                .atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC)
                .toLocalDateTime();

        // ISO 8601 date-time in UTC, written without an offset
        return utcLocalDateTime.format(DateTimeFormatter.ISO_DATE_TIME);
    }
}
