/*
 * Holds a static table, keyed by Long id, of template bundles: suppliers for a message, subject,
 * description and edit description, and two functions that fill in a message, one taking a String
 * and one taking MailTemplateDetails. The class initializer fills the table from
 * MailTemplateDataHandler.loadMap(). The static getters then look up an id and, for an id with no
 * entry, fall back to a blank instance instead of returning null.
 */
package com.adventnet.passtrix.MailTemplate.data;

import com.adventnet.passtrix.MailTemplate.MailTemplateDataHandler;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;

import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public class MailTemplateDataEngine {
	
	/**
	 * Keyed by each instance's dummyTempId; a HashMap allows one null key, and a later entry with
	 * the same id replaces an earlier one.
	 */
	private static final HashMap<Long, MailTemplateDataEngine> MAIL_TEMPLATE_MAP = new HashMap<Long,  MailTemplateDataEngine>();

	private Long dummyTempId;
	/**
	 * With these defaults, a blank instance answers every lookup with an empty string; the
	 * six-argument constructor also leaves templateDescEdit at this default.
	 */
	private Supplier<String> templateMess = () -> "";
	private Supplier<String> templateSubj = () -> "";
	private Supplier<String> templateDesc = () -> "";
	private Supplier<String> templateDescEdit = () -> "";
	private BiFunction<String, String, String> replaceTempWithDummyData = (message, url) -> "";
	private BiFunction<String, MailTemplateDetails, String> replaceTempWithData = (message, mailTempDetails) -> "";

	static {
		// Runs once at class initialization, before any getter can be reached; if loadMap()
		// throws, the class fails to initialize.
		MailTemplateDataHandler.loadMap().stream().forEach(mailTempData -> MAIL_TEMPLATE_MAP.put(mailTempData.dummyTempId, mailTempData));
	}

	public MailTemplateDataEngine(Long dummyTempId, Supplier<String> templateMess, Supplier<String> templateSubj, Supplier<String> templateDesc, Supplier<String> templateDescEdit, BiFunction<String, String, String> replaceTempWithDummyData, BiFunction<String, MailTemplateDetails, String> replaceTempWithData) {
		this.dummyTempId = dummyTempId;
		this.templateMess = templateMess;
		this.templateSubj = templateSubj;
		this.templateDesc = templateDesc;
		this.templateDescEdit = templateDescEdit;
		this.replaceTempWithDummyData = replaceTempWithDummyData;
		this.replaceTempWithData = replaceTempWithData;
	}

	public MailTemplateDataEngine(Long dummyTempId, Supplier<String> templateMess, Supplier<String> templateSubj, Supplier<String> templateDesc, BiFunction<String, String, String> replaceTempWithDummyData, BiFunction<String, MailTemplateDetails, String> replaceTempWithData) {
		this.dummyTempId = dummyTempId;
		this.templateMess = templateMess;
		this.templateSubj = templateSubj;
		this.templateDesc = templateDesc;
		this.replaceTempWithDummyData = replaceTempWithDummyData;
		this.replaceTempWithData = replaceTempWithData;
	}

	private MailTemplateDataEngine() {
	}

	public static Supplier<String> getTemplateMessage(Long dummyTempId) {
		// getOrDefault evaluates its second argument first, so a blank instance is built on every
		// call, whether the id is found or not; an unknown id yields the default supplier, which
		// returns an empty string.
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).templateMess;
	}

	public static Supplier<String> getTemplateSubject(Long dummyTempId) {
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).templateSubj;
	}

	public static Supplier<String> getTemplateDesc(Long dummyTempId) {
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).templateDesc;
	}

	public static Supplier<String> getTemplateDescEdit(Long dummyTempId) {
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).templateDescEdit;
	}
	
	public static BiFunction<String, String, String> replaceTemplateWithDummyData(Long dummyTempId) {
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).replaceTempWithDummyData;
	}

	public static BiFunction<String, MailTemplateDetails, String> replaceTemplateWithData(Long dummyTempId) {
		return MAIL_TEMPLATE_MAP.getOrDefault(dummyTempId, new MailTemplateDataEngine()).replaceTempWithData;
	}

}
