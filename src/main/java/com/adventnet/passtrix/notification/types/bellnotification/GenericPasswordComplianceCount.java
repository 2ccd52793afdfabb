package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

/**
 * Abstract class for handling password compliance-based BELL web notifications for organizations.
 * It includes logic for counting non-compliant entries, defining redirects, and retrieving entity counts.
 *
 * <p>Used as a base for handling password-compliance and certificate-expiry alert-related notifications.
 * Subclasses define the description of how many password compliance issues exist.</p>
 *
 */
public abstract class GenericPasswordComplianceCount extends AbstractBellCommon {

    @Getter
    private final String complianceColumnName;
    @Getter
    private final String complianceValueI18NKey;
    @Getter
    private final boolean isCertificate;
    @Getter
    private final String redirectViewName;


    /**
     * Constructor for initializing the  class with necessary parameters.
     *
     * @param complianceColumnName The name of the column in the database that contains the compliance status.
     * @param notificationName The name of the notification.
     * @param columnIndexForUpdate The index of the column in the row that corresponds to the status being updated.
     * @param complianceValueI18NKey The I18N key used for the compliance value (e.g., "java.PersistenceHandler.NonCompliant").
     * @param redirectViewName The name of the view to which the notification will redirect.
     * @param splClass The special class to associate with the notification.
     * @param isCertificate A boolean indicating if the notification pertains to certificates.
     * @param featureRoleName An array of feature role names to which this notification applies.
     */
    public GenericPasswordComplianceCount(String complianceColumnName, String notificationName, int columnIndexForUpdate, String complianceValueI18NKey, String redirectViewName, String splClass, boolean isCertificate, String[] featureRoleName){
        // Listens only to Ptrx_Account. The subclass's column index must point at the compliance
        // column in those rows.
        super(Collections.singletonList("Ptrx_Account"), notificationName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.CENTER_POPUP, featureRoleName, splClass);
        this.complianceColumnName=complianceColumnName;
        this.complianceValueI18NKey=complianceValueI18NKey;
        this.isCertificate=isCertificate;
        this.redirectViewName=redirectViewName;
        this.columnIndexForUpdate =columnIndexForUpdate;
    }

    @Override
    public Set<Long> getUsersToNotify(int dmlAction, Row row, List<Row> rows) throws Exception{
        // Every user holding one of the feature roles is notified, not a single owner.
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(this.featureRoleNames, false,false);
    }

    @Override
    public boolean isUpdate(Row row, int dmlAction){
        // Every update is reported as needing a recount, which the update branch below relies on.
        return dmlAction == 2;
    }

    /**
     * @param userId The user ID for which the total count is needed.
     * @return The total count of non-compliant or expired entities.
     * @throws Exception If an error occurs while processing the method
     */
    @Override
    public long getTotalCount(Long userId) throws Exception {
        return getNonCompliantOrExpiredEntities();
    }

    /**
     * @param row       - Row which in which notification condition has to be checked
     * @param dmlAction - Action which has occurred for the row
     * @param rows      - Total rows which should be considered for notification count
     * @return long - notification value
     */
    @Override
    public long getNotificationCountForAction(Row row, int dmlAction, List<Row> rows) throws Exception{
        boolean isAcAsPerReq=false;
        // The resource's OS type decides whether the account is a certificate. An account of the
        // other kind counts 0 for this notification.
        boolean isAcCertificate = ResourceUtils.isCertificateType(PersistenceHandler.getOSType(row.getLong("RESOURCEID")));
        if(this.isCertificate && isAcCertificate){
            isAcAsPerReq=true;
        }else if(!this.isCertificate && !isAcCertificate){
            isAcAsPerReq=true;
        }
        if(!isAcAsPerReq) { return 0;}
        String compliantStatus = row.getString(this.columnIndexForUpdate);
        // The status is stored as localized text, so it is compared with the message for
        // complianceValueI18NKey, not a fixed constant.
        String complianceValueString=I18NUserUtil.getMsg(this.complianceValueI18NKey);
        switch(dmlAction) {
            case 1: // insert
                return  complianceValueString.equals(compliantStatus) ? 1L : 0L;
            case 2: // update
                boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row, this.columnIndexForUpdate);
                // For updates the result is the full recount from the database, not a +1/-1 delta.
                if(this.isUpdate(row, dmlAction)) { return getNonCompliantOrExpiredEntities(); }
                String oldValue= (String) row.getOriginalValue(this.columnIndexForUpdate);
                return  isColumnUpdated ? ( complianceValueString.equals(compliantStatus) ? 1L : complianceValueString.equals(oldValue) ? -1L : 0L) : 0L;
            case 3: // delete
                return  complianceValueString.equals(compliantStatus) ? -1L  : 0L;
            default:
                return 0L;
        }
    }

    /**
     * @param userId The user ID for which the redirect parameters are needed.
     * @param count The count of non-compliant entities for which the redirection is being performed.
     * @return A map containing the URL and properties for redirection.
     */
    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) {
        // Opens the report view named by the subclass in a 950 by 610 popup.
        return PushNotificationUtil.mapOf("url", "/ReportIndex.cc?VIEWNAME=" + redirectViewName, "name", "passrep", "x", "950", "y", "610", "scroll", "yes", "resize", "1");
    }
    @Override
    public boolean isActionAllowed(){    // not allowed in the standard edition
        return PushNotificationUtil.isNonStandardEdition();
    }

    /**
     * Retrieves the count of non-compliant or expired entities based on the compliance column and value.
     *
     * @return The count of non-compliant or expired entities.
     * @throws Exception If an error occurs while processing the method
     */
    private long getNonCompliantOrExpiredEntities() throws Exception{
        SelectQuery query=getSelectQueryForCompliance();
        Column ridCol=new Column("Ptrx_ResourceSystem","ISCERTIFICATE");
        // ISCERTIFICATE must equal isCertificate, so the certificate and password variants never
        // count the same account.
        Criteria crit=  new Criteria(ridCol, this.isCertificate, QueryConstants.EQUAL);
        Column compliantCol=new Column("Ptrx_Account", this.complianceColumnName);
        crit = crit.and(new Criteria(compliantCol, I18NUserUtil.getMsg(this.complianceValueI18NKey), QueryConstants.LIKE));
        query.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(query);
        // All matching account rows are loaded and counted in memory.
        int numberOfCerts = dObj.size("Ptrx_Account");
        return Math.max(numberOfCerts, 0); // Prevent negative values
    }

    /**
     * Constructs a SelectQuery to retrieve the necessary data to check for compliance based on resource and system joins.
     *
     * @return A SelectQuery that can be used to retrieve compliance data.
     */
    private static SelectQuery getSelectQueryForCompliance(){
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
        Column col=new Column("Ptrx_Account", "ACCOUNTID");
        query.addSelectColumn(col);
        // Inner joins drop accounts with no matching resource-system member or OS row, so such
        // accounts are never counted.
        Join resIdJoin=new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        query.addJoin(resIdJoin);
        Join osIdJoin=new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, Join.INNER_JOIN);
        query.addJoin(osIdJoin);
        return query;
    }

}
