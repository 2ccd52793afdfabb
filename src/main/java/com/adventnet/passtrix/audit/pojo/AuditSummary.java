/*
 * Holds one audit row read from JSON, with keys mapped to fields by the @JsonProperty names.
 * Several setters normalise their input on the way in: null or empty text becomes the localized
 * "NA" message, the numeric client type is mapped to its display value through PMPAPIUtil, and the
 * language is passed through ProductUtil. The reason setter reads the current operation type, so
 * the order in which the fields are set changes its result.
 */
package com.adventnet.passtrix.audit.pojo;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

public class AuditSummary {

	@JsonProperty("AUDITID")
	@Getter
	@Setter
	private String auditId;

	@JsonProperty("LUSER")
	@Getter
	@Setter
	private String lUser;

	@JsonProperty("OPERATEDBY")
	@Getter
	@Setter
	private String operatedBy;

	@JsonProperty("IPADDRESS")
	@Getter
	@Setter
	private String ipAddress;

	/**
	 * Null or empty input is stored as the localized NA text via checkNonNull.
	 */
	public void setServerDns(String serverDns) throws Exception {
		this.serverDns = checkNonNull(serverDns);
	}

	@JsonProperty("REASON")
	@Getter
	private String reason;

	/**
	 * The user-deleted check reads the operation type as it is at this moment, so the reason is
	 * forced to NA only when the operation type was set before this call.
	 */
	public void setReason(String reason) throws Exception {
		this.reason = checkNonNull(reason);
		if (AuditConstants.userDeleted.equals(this.getOperationType()))
			this.reason = NA();
	}

	@JsonProperty("CLIENTTYPE")
	@Getter
	private String clientType;

	/**
	 * Input must be a decimal integer string: Integer.valueOf throws NumberFormatException for
	 * null or non-numeric text. The value stored is the one PMPAPIUtil maps the number to, not the
	 * number itself.
	 */
	public void setClientType(String clientType) throws Exception {
		this.clientType = PMPAPIUtil.getClientType(Integer.valueOf(clientType));
	}

	@JsonProperty("USERNAME")
	@Getter
	@Setter
	private String username;

	@JsonProperty("SERVER_DNS")
	@Getter
	private String serverDns;

	/**
	 * Returns the input unchanged when it has at least one character; both null and "" give NA.
	 */
	private String checkNonNull(String string) throws Exception {
		if (string != null && !string.isEmpty())
			return string;
		return NA();
	}

	@JsonProperty("TRANSLATEDLANGUAGE")
	@Getter
	private String translatedLanguage;

	public void setTranslatedLanguage(String translatedLanguage) {
		this.translatedLanguage = ProductUtil.getProdDetailsUpdatedProperty(translatedLanguage);
	}

	@Getter
	@JsonProperty("OPERATIONTYPE")
	@Setter
	private String operationType;

	/**
	 * Looks up the localized NA message again on every call.
	 */
	private String NA() throws Exception {
		return I18NUserUtil.getMsg("java.AddAccountAction.NA");
	}
}
