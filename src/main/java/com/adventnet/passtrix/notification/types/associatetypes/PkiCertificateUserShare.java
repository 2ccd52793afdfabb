/*
 * Raises bell notifications for expired certificates shared directly with a single user through
 * PKI_CERTIFICATEUSER_SHARE rows. The organisation id is set from CERTIFICATE_ID. A row is skipped
 * when core certificate data is in the same change or when its certificate has not expired. The
 * recipient is read from column 1 of the row.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PkiCertificateUserShare extends GenericPkiCertificateShare
{
    public PkiCertificateUserShare(String table)
    {
        super(Collections.singletonList("PKI_CERTIFICATEUSER_SHARE"), table, PushNotificationCategory.BELL_NOTIFICATIONS, new String[]{"SSLCertificate"});
        // Column index of the user id in a share row, read by getUsersToNotify for both the
        // current and the original value.
        this.userColInRow = 1;
    }

    @Override
    public void preNotificationActions(Row row,int action,List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"CERTIFICATE_ID");
    }

    @Override
    public boolean skipIf(Row row,Set<String> listOfTables,int action) throws Exception
    {
        return listOfTables.contains("PKI_SSLCoreCertData") || !PKIDataIntegrationUtil.isCertificateExpired(PushNotificationUtil.getValueByLong(row.get("CERTIFICATE_ID")));
    }


    @Override
    public Set<Long> getUsersToNotify(int action, Row row,List<Row> affectedRows) throws Exception
    {
        Set<Long> users = new HashSet<>();
        users.add(PushNotificationUtil.getValueByLong(row.get(userColInRow)));
        // For action 2, if the user column changed, the previous user is added as well, so both
        // the old and the new user are notified. For example, a share moved from user 5 to user 7
        // yields {7, 5}.
        if(action == 2) {
            boolean isColumUpdate = PushNotificationUtil.isColumnUpdate(row, userColInRow);
            if (isColumUpdate)
                users.add(PushNotificationUtil.getValueByLong(row.getOriginalValue(userColInRow)));
        }
       return users;
    }
}
