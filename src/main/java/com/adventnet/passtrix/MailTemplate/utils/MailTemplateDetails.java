/*
 * Builds value holders for outgoing mail notifications. Each static factory creates an instance
 * through the private constructor, which sets only userId, and then fills the small subset of
 * public fields that one kind of notification needs. Every field a factory does not touch stays
 * null, and isSubject stays false because no factory changes it. The object records no marker of
 * which factory produced it, so the code that renders the mail must already know the template;
 * pairs such as userAccountShareTemplate and userAccountRevokeTemplate fill exactly the same
 * fields. All fields are public and mutable, so a holder can still be adjusted after a factory
 * returns it.
 */
package com.adventnet.passtrix.MailTemplate.utils;

public class MailTemplateDetails {

    /**
     * The only field every instance gets, because the private constructor takes it; a null userId
     * is stored as given.
     */
    public Long userId;
    public String userPassword;
    public String url;
    public String previousRole;
    public String currentRole;
    public String previousOwner;
    /**
     * Both ResTransToPastOwnerTemplate and ResGrpTransToPastOwnerTemplate store their
     * transferedOwner argument under this spelling, so anything reading the holder must use
     * transferdOwner.
     */
    public String transferdOwner;
    public String resourceName;
    /**
     * Set only by the two ResGrpTrans factories; the group share factories use resourceGrpName
     * instead, so the two fields are not interchangeable.
     */
    public String groupName;
    public String userMailId;
    public String adminMailId;
    public String secondPassword;
    public String reqFullName;
    public String reqUserName;
    public String accountName;
    public String accessTime;
    public String reason;
    public String approverfullName;
    public String approverUserName;
    public String startTime;
    public String endtime;
    public String rejectedBy;
    public String listenerAddedBy;
    public String listenerName;
    /**
     * Shared by passResetListenerTemplate and autoLogonHelperTemplate.
     */
    public String operatingSystems;
    public String className;
    /**
     * Filled by both passResetListenerTemplate and ticketingSystemTemplate.
     */
    public String implementationClass;
    public String listenerOrder;
    public String listenerMode;
    public String helperAddedBy;
    public String helperName;
    public String accessType;
    public String dateAndtime;
    public String resourceGrpName;
    public String ticketSysAddedBy;
    public String description;
    public String ticketSysName;
    /**
     * Boxed flag that starts as false on every instance; none of the factories here sets it, so
     * only a caller assigning it directly can make it true.
     */
    public Boolean isSubject = false;

    /**
     * Private, so instances come only from the static factories below; it assigns userId and
     * nothing else.
     */
    private MailTemplateDetails(final Long userId) {
        this.userId = userId;
    }

    /**
     * Sets userPassword and url; for example UserAddTemplate(5L, pw, link) yields a holder whose
     * userId is 5 and whose role, owner and resource fields are all null.
     */
    public static MailTemplateDetails UserAddTemplate(final Long userId, final String userPassword, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.userPassword = userPassword;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Carries both the old and the new role so one mail can show the change, plus the url.
     */
    public static MailTemplateDetails UserModifyTemplate(final Long userId, final String previousRole, final String currentRole,
            final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.previousRole = previousRole;
        mailTempDetails.currentRole = currentRole;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Pairs with ResTransToPastOwnerTemplate: this one records the previous owner in
     * previousOwner, that one records the new owner in transferdOwner, both alongside
     * resourceName.
     */
    public static MailTemplateDetails ResTransToNewOwnerTemplate(final Long userId, final String previousOwner, final String resourceName) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.previousOwner = previousOwner;
        mailTempDetails.resourceName = resourceName;
        return mailTempDetails;
    }

    public static MailTemplateDetails ResTransToPastOwnerTemplate(final Long userId, final String transferedOwner, final String resourceName) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.transferdOwner = transferedOwner;
        mailTempDetails.resourceName = resourceName;
        return mailTempDetails;
    }

    /**
     * Group variant of the new-owner notice; it stores groupName and resourceName but no owner
     * name.
     */
    public static MailTemplateDetails ResGrpTransToNewOwnerTemplate(final Long userId, final String groupName, final String resourceName) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.groupName = groupName;
        mailTempDetails.resourceName = resourceName;
        return mailTempDetails;
    }

    /**
     * Unlike ResGrpTransToNewOwnerTemplate, it also records the new owner in transferdOwner
     * together with groupName and resourceName.
     */
    public static MailTemplateDetails ResGrpTransToPastOwnerTemplate(final Long userId, final String transferedOwner, final String groupName, final String resourceName) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.userId = userId;
        mailTempDetails.transferdOwner = transferedOwner;
        mailTempDetails.groupName = groupName;
        mailTempDetails.resourceName = resourceName;
        return mailTempDetails;
    }

    /**
     * Holds both the user's and the administrator's mail ids; no url is set.
     */
    public static MailTemplateDetails twoFactorAuthTemplate(final Long userId, final String userMailId, final String adminMailId) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.userMailId = userMailId;
        mailTempDetails.adminMailId = adminMailId;
        return mailTempDetails;
    }

    /**
     * Only userId and secondPassword are set on this holder.
     */
    public static MailTemplateDetails oneTimePasswordTemplate(final Long userId, final String secondPassword) {
        final MailTemplateDetails mailTempdetails = new MailTemplateDetails(userId);
        mailTempdetails.secondPassword = secondPassword;
        return mailTempdetails;
    }

    /**
     * Fullest request holder: requester full and user names, account, resource, accessTime, reason
     * and url.
     */
    public static MailTemplateDetails accessReqByUserTemplate(final Long userId, final String reqFullName, final String reqUserName, final String accountName, final String resourceName, final String accessTime, final String reason, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.reqFullName = reqFullName;
        mailTempDetails.reqUserName = reqUserName;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.accessTime = accessTime;
        mailTempDetails.reason = reason;
        mailTempDetails.url = url;
        return mailTempDetails;
    }
     /**
      * Same fields as accessReqByUserTemplate except accessTime, which stays null.
      */
     public static MailTemplateDetails passChangeFailTemplate(final Long userId, final String reqFullName, final String reqUserName, final String accountName, final String resourceName, final String reason, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.reqFullName = reqFullName;
        mailTempDetails.reqUserName = reqUserName;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.reason = reason;
        mailTempDetails.url = url;
        return mailTempDetails;
    }
    /**
     * Keeps the approved window as the startTime and endtime strings exactly as given; no parsing
     * or ordering check happens here.
     */
    public static MailTemplateDetails accessApproveByAdminTemplate(final Long userId, final String approverfullName, final String approverUserName, final String accountName, final String resourceName, final String startTime, final String endtime, final String reason, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.approverfullName = approverfullName;
        mailTempDetails.approverUserName = approverUserName;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.startTime = startTime;
        mailTempDetails.endtime = endtime;
        mailTempDetails.reason = reason;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Records who rejected the request in rejectedBy; the approver fields stay null.
     */
    public static MailTemplateDetails accessDeniedByAdminTemplate(final Long userId, final String rejectedBy, final String accountName, final String resourceName, final String reason, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.rejectedBy = rejectedBy;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.reason = reason;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Only account, resource and url are stored; no requester or reason.
     */
    public static MailTemplateDetails accessReqTimeOutTemplate(final Long userId, final String accountName, final String resourceName, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.url = url;
        return mailTempDetails;
    }
    /**
     * Copies the listener details plus url; listenerOrder and listenerMode are plain strings, so
     * any numeric meaning is left to whatever reads the holder.
     */
    public static MailTemplateDetails passResetListenerTemplate(final Long userId, final String listenerAddedBy, final String listenerName, final String operatingSystems, final String className, final String implementationClass, final String listenerOrder, final String listenerMode, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.listenerAddedBy = listenerAddedBy;
        mailTempDetails.listenerName = listenerName;
        mailTempDetails.operatingSystems = operatingSystems;
        mailTempDetails.className = className;
        mailTempDetails.implementationClass = implementationClass;
        mailTempDetails.listenerOrder = listenerOrder;
        mailTempDetails.listenerMode = listenerMode;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Stores the helper's name, who added it and its operating systems in the same
     * operatingSystems field the listener template uses.
     */
    public static MailTemplateDetails autoLogonHelperTemplate(final Long userId, final String helperAddedBy, final String helperName, final String operatingSystems, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.helperAddedBy = helperAddedBy;
        mailTempDetails.helperName = helperName;
        mailTempDetails.operatingSystems = operatingSystems;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Same fields as accessReqByUserTemplate except url, which stays null, so a mail rendered from
     * this holder has no link value.
     */
    public static MailTemplateDetails autoApproveAccessReqTemplate(final Long userId, final String reqFullName, final String reqUserName, final String accountName, final String resourceName, final String accessTime, final String reason) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.reqFullName = reqFullName;
        mailTempDetails.reqUserName = reqUserName;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.reason = reason;
        mailTempDetails.accessTime = accessTime;
        return mailTempDetails;
    }

    /**
     * userAccountRevokeTemplate sets this identical set of fields, so only the caller's choice of
     * template tells a share from a revoke.
     */
    public static MailTemplateDetails userAccountShareTemplate(final Long userId, final String accessType, final String accountName, final String resourceName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.accessType = accessType;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.dateAndtime = dateAndtime;
        mailTempDetails.url = url;
        return mailTempDetails;

    }

    public static MailTemplateDetails userAccountRevokeTemplate(final Long userId, final String accessType, final String accountName, final String resourceName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailTempDetails = new MailTemplateDetails(userId);
        mailTempDetails.accessType = accessType;
        mailTempDetails.accountName = accountName;
        mailTempDetails.resourceName = resourceName;
        mailTempDetails.dateAndtime = dateAndtime;
        mailTempDetails.url = url;
        return mailTempDetails;
    }

    /**
     * Resource-level share: like the account variant but without accountName.
     */
    public static MailTemplateDetails resourceShareTemplate(final Long userId, final String accessType, final String resourceName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailtempDetails = new MailTemplateDetails(userId);
        mailtempDetails.accessType = accessType;
        mailtempDetails.resourceName = resourceName;
        mailtempDetails.dateAndtime = dateAndtime;
        mailtempDetails.url = url;
        return mailtempDetails;
    }

    /**
     * Sets the same fields as resourceShareTemplate; the two differ only in which template the
     * caller renders.
     */
    public static MailTemplateDetails resourceShareRevokeTemplate(final Long userId, final String accessType, final String resourceName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailtempDetails = new MailTemplateDetails(userId);
        mailtempDetails.accessType = accessType;
        mailtempDetails.resourceName = resourceName;
        mailtempDetails.dateAndtime = dateAndtime;
        mailtempDetails.url = url;
        return mailtempDetails;
    }

    /**
     * Stores the group name in resourceGrpName rather than groupName.
     */
    public static MailTemplateDetails resourceGrpShareTemplate(final Long userId, final String accessType, final String resourceGrpName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailtempDetails = new MailTemplateDetails(userId);
        mailtempDetails.accessType = accessType;
        mailtempDetails.resourceGrpName = resourceGrpName;
        mailtempDetails.dateAndtime = dateAndtime;
        mailtempDetails.url = url;
        return mailtempDetails;
    }

    public static MailTemplateDetails resourceGrpShareRevokeTemplate(final Long userId, final String accessType, final String resourceGrpName, final String dateAndtime, final String url) {
        final MailTemplateDetails mailtempDetails = new MailTemplateDetails(userId);
        mailtempDetails.accessType = accessType;
        mailtempDetails.resourceGrpName = resourceGrpName;
        mailtempDetails.dateAndtime = dateAndtime;
        mailtempDetails.url = url;
        return mailtempDetails;
    }
    /**
     * Puts the ticketing system's implementation class in the same implementationClass field the
     * listener template uses, next to its name, description and adder.
     */
    public static MailTemplateDetails ticketingSystemTemplate(final Long userId, final String ticketSysAddedBy,final String implementationClass, final String description, final String ticketSysName, final String url) {
        final MailTemplateDetails mailTemplateDetails = new MailTemplateDetails(userId);
        mailTemplateDetails.ticketSysAddedBy = ticketSysAddedBy;
        mailTemplateDetails.implementationClass = implementationClass;
        mailTemplateDetails.description = description;
        mailTemplateDetails.ticketSysName = ticketSysName;
        mailTemplateDetails.url = url;
        return mailTemplateDetails;
    }

}
