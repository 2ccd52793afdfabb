package com.adventnet.passtrix;

/**
 * The default texts of the access control message templates (Ptrx_AccesscontrolTemplate, by
 * TEMPLATECONSTANTID 1 to 9), which an administrator may edit and restore: what a user who
 * requests a password, and the approvers, are told at each step of a request.
 */
public class AccessControlConstants {

    /** 1: a password was requested. */
    public static final String PASSREQMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_request_message");
    /** 2: a password was requested, with a reason. */
    public static final String PASSREQWITHREASMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_request_with_reason_message");
    /** 3: a request was approved automatically. */
    public static final String PASSREQAUTOAPPROVALMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_request_auto_approval_message");
    /** 4: a request was approved automatically, with a help desk ticket. */
    public static final String PASSREQAUTOAPPROVALHELPDESKMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_request_auto_approval_helpdesk_message");
    /** 5: the password may be checked out now. */
    public static final String PASSCHKOUTNOWCASEMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_check_out_now_message");
    /** 6: the password may be checked out now, without a time limit. */
    public static final String PASSCHKOUTNOWCASEUNTIMEMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_check_out_now_unlimited_time_message");
    /** 7: the password may be checked out later; before that time. */
    public static final String PASSCHKOUTLATERCASEBEFMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_check_out_later_before_message");
    /** 8: the password may be checked out later; from that time. */
    public static final String PASSCHKOUTLATERCASEAFTMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_check_out_later_after_message");
    /** 9: the password was checked in. */
    public static final String PASSCHKINMESS = AuditConstants.getI18NMsg("java.AccessControlConstants.Password_check_in_message");
}
