/*
 * Plain holder for one audit entry's operation type and message, set and read through its
 * accessors; both fields stay null until they are set.
 */
package com.adventnet.passtrix.UserConnectionSettings.entity;

/**
 * One user audit entry to write for a changed connection setting: its operation type and message.
 */
public class AuditDetails {
	private String operationType;
	private String auditMessage;

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getAuditMessage() {
		return auditMessage;
	}

	public void setAuditMessage(String auditMessage) {
		this.auditMessage = auditMessage;
	}
}
