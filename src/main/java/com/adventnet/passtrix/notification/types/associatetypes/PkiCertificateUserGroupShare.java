/*
 * Raises bell notifications about expired certificates shared with a user group, from rows of
 * PKI_CERTIFICATE_USERGROUP_SHARE, by overriding hooks of GenericPkiCertificateShare. The
 * organisation id is taken from the row's USERGROUPID. skipIf lets a row through only when its
 * certificate has expired and the same change touches neither the group table nor the core
 * certificate table. getUsersToNotify expands the group into its members and leaves out anyone
 * reached through another share of the same certificate.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PkiCertificateUserGroupShare extends GenericPkiCertificateShare
{
    public PkiCertificateUserGroupShare(String table)
    {
        super(Collections.singletonList("PKI_CERTIFICATE_USERGROUP_SHARE"), table, PushNotificationCategory.BELL_NOTIFICATIONS, new String[]{"SSLCertificate"});
    }

    @Override
    public void preNotificationActions(Row row,int action,List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"USERGROUPID");
    }

    @Override
    public boolean skipIf(Row row,Set<String> listOfTables,int action) throws Exception
    {
        // A row is skipped when Ptrx_UserGroup or PKI_SSLCoreCertData is in the same change set,
        // or when the certificate in CERTIFICATE_ID is not expired, so only shares of expired
        // certificates go on to notify.
        return listOfTables.contains("Ptrx_UserGroup") || listOfTables.contains("PKI_SSLCoreCertData") || !PKIDataIntegrationUtil.isCertificateExpired(PushNotificationUtil.getValueByLong(row.get("CERTIFICATE_ID")));
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row,List<Row> affectedRows) throws Exception
    {
        Set<Long> users = new HashSet<>();
        long usergroupId = PushNotificationUtil.getValueByLong(row.get("USERGROUPID"));
        users.addAll(PMPNotificationUtils.getUserIdFrmUserGrpId(usergroupId));
        // Gathers USERGROUPID from the other PKI_CERTIFICATE_USERGROUP_SHARE rows in affectedRows
        // that carry the same CERTIFICATE_ID, with this row's index in affectedRows passed as the
        // limit.
        ArrayList<Object> groupIds = PushNotificationUtil.getValueOfRowsByLimit(affectedRows, "PKI_CERTIFICATE_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATE_ID", row.get("CERTIFICATE_ID"), affectedRows.indexOf(row), Object.class, ArrayList::new);
        List<Long> otherGroupUser = PMPNotificationUtils.getUserIdFrmUserGrpId(groupIds);
        // Members of this group who also belong to one of those other groups are removed. For
        // example, this group {1,2} with another group {2,3} gives {1}.
        return users.stream().filter(s -> !otherGroupUser.contains(s)).collect(Collectors.toSet());
    }

    @Override
    public Set<Long> getUserToNotify() {
        return Collections.emptySet();
    }

}
