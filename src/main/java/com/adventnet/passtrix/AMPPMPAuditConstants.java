package com.adventnet.passtrix;

/**
 * Audit operation types of the remote sessions the access gateway side records, resolved from the
 * message bundle like those of AuditConstants.
 */
public class AMPPMPAuditConstants {

    /** A command run in an SSH session under command control. */
    public static String commandExecuted = AuditConstants.getI18NMsg("amp.audit.operation_type.ssh_session.command_control.command_executed");
}
