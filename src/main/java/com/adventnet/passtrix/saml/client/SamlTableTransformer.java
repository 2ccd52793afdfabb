/*
 * Renders the IDP table's cells, replacing the stored encrypted IDP certificate with a readable
 * validity message. For the certificate column, renderCell decrypts the stream, builds an X509
 * certificate from the decrypted bytes, and writes a localized text into the cell's VALUE
 * attribute. The text is a days-remaining message, an expired message, or an invalid-format
 * message when decryption or parsing fails. Every other column is passed to the default
 * transformer.
 */
package com.adventnet.passtrix.saml.client;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.utils.I18NUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

/**
 * Renders SAML IDP table entries
 */
public class SamlTableTransformer extends DefaultTransformer {

    /**
     * Only the column whose alias is IDP_CERTIFICATE is handled here; its branch always returns
     * before the call to the parent.
     */
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {

        final HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();
        String columnAlias = (String) tableContext.getColumnConfigRow().get("COLUMNALIAS");

        if ("IDP_CERTIFICATE".equals(columnAlias)) {

            InputStream encryptedCertificateStream = (InputStream) tableContext.getAssociatedPropertyValue("IDP_CERTIFICATE");

            // Resetting a ByteArrayInputStream moves it back to its mark, which is the start
            // unless mark was called. A stream already consumed is therefore read again from the
            // beginning; other stream types are used as they are.
            if (encryptedCertificateStream instanceof ByteArrayInputStream) {
                ((ByteArrayInputStream) encryptedCertificateStream).reset();
            }

            byte[] decryptedCertBytes = PMPAPI.getInstance().getPMPED().decryptCertStream(encryptedCertificateStream);

            // A null result from decryption is shown as an invalid certificate format, and nothing
            // else is tried.
            if (decryptedCertBytes == null) {
                columnProperties.put("VALUE",I18NUtil.getMsg("servercertificate.invalidcertformat"));
                return;
            }

            InputStream decryptedCertificateStream = new ByteArrayInputStream(decryptedCertBytes);
            Optional<X509Certificate> idpCertificate = SamlFactory.getSamlDataExtractionUtil().buildCertificateFromCertificateStream(decryptedCertificateStream);

            if (idpCertificate.isPresent()) {
                Date validTillDate = idpCertificate.get().getNotAfter();
                Date currentDate = new Date();

                long diffInMillis = validTillDate.getTime() - currentDate.getTime();
                // Integer division truncates toward zero. For example, 36 hours left gives
                // 129,600,000 / 86,400,000 = 1 day, while 20 hours left gives 0.
                long diffInDays = diffInMillis / (24 * 60 * 60 * 1000);

                // Any value of 0 or below is shown as expired, including a certificate that still
                // has less than one full day left.
                if (diffInDays > 0) {
                    columnProperties.put("VALUE", I18NUtil.getMsg("mc.components.saml_sso_details_view.certificate_valid", new String[]{String.valueOf(diffInDays)}));
                } else {
                    columnProperties.put("VALUE",I18NUtil.getMsg("java.PMPAPIConstants.expired"));
                }
                return;
            }

            // Reached when the decrypted bytes do not build into a certificate.
            columnProperties.put("VALUE", I18NUtil.getMsg("servercertificate.invalidcertformat"));
            return;
        }

        // Columns other than the certificate column get the default rendering.
        super.renderCell(tableContext);
    }
}
