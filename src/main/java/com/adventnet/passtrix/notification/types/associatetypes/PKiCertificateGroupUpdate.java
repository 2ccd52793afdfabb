/*
 * Picks the users to notify when a RelationalCriteria row is added for an SSL certificate group,
 * with the count taken from PKI_EXPIRED_CERTIFICATES through GenericPkiCertificateShare. skipIf
 * only lets through added criteria on PKI_SSLCoreCertData.SSL_RESOURCEID with comparator 8.
 * getUsersToNotify then finds the certificate group whose SELECTQUERYID matches the criterion's
 * QUERYID. It returns the users that group is shared with, either directly or through user groups.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PKiCertificateGroupUpdate extends GenericPkiCertificateShare{
    public PKiCertificateGroupUpdate(String uniqueId) {
        super(Collections.singletonList("RelationalCriteria"), uniqueId,PushNotificationCategory.BELL_NOTIFICATIONS, new String[]{"SSLCertificate"});
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"CRITERIAID");
    }

    /**
     *{@inheritDoc}
     * Allow only add action of an SSL resource criteria with comparator 8
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        // All four conditions must hold for the row to pass, and the action is checked first, so
        // rows that are not adds never reach the column reads.
        return 1 != action || !row.getString("TABLEALIAS").equals("PKI_SSLCoreCertData") || !row.getString("COLUMNNAME").equals("SSL_RESOURCEID") || PushNotificationUtil.getValueByLong(row.get("COMPARATOR"))!=8L;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        Set<Long> userIds=new HashSet<>();
        long queryId = PushNotificationUtil.getValueByLong(row.get("QUERYID"));
        // Looks up the certificate group built on this criterion's query.
        Criteria criteria = new Criteria(Column.getColumn("PKI_SSLResourceGroup", "SELECTQUERYID"), queryId, 0);
        DataObject dataObject = PersistenceHandler.getObjects("PKI_SSLResourceGroup", criteria);
        // If no group row matches, the result stays empty.
        if(dataObject.containsTable("PKI_SSLResourceGroup")){
            // Only the first matching group is used, even if several rows carry the same query id.
            long certificateGroupId = (long)dataObject.getFirstValue("PKI_SSLResourceGroup","GROUP_ID");
            ArrayList<Long> cGroupIds=new ArrayList<>();
            cGroupIds.add(certificateGroupId);
            userIds.addAll(PKIDataIntegrationUtil.getUserIdsSharedWithCertificateGroup(cGroupIds));
            // Direct shares and user-group members are merged, and the set keeps one entry per
            // user.
            userIds.addAll(PKIDataIntegrationUtil.getUserIdsInUserGroupsSharedWithCertificateGroup(cGroupIds));
        }
        return userIds;
    }
}
