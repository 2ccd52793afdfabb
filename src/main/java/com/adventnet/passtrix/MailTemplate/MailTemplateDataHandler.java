/*
 * Builds the fixed list of notification mail templates, each a MailTemplateDataEngine of a numeric
 * id, suppliers that fetch localized text by message key, a preview step (message, url) and a fill
 * step (message, details). The preview swaps each placeholder the template knows for
 * MailTempPlaceHolder sample text from dummyMsg, and swaps the URL placeholders for the given url.
 * The fill resolves the user from details.userId, the organization from the calling thread's org
 * id and the event fields on details, then strips line feeds. All steps use String.replaceAll, so
 * patterns are regexes and inserted values follow replacement syntax unless quoted. Failures are
 * logged and the partly filled text is returned.
 */
package com.adventnet.passtrix.MailTemplate;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.data.MailTemplateDataEngine;
import com.adventnet.passtrix.MailTemplate.utils.MailTempPlaceHolder;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * All members are static. The only state kept across calls is productUrl, and loadMap rebuilds
 * every template on each call rather than caching them.
 */
public class MailTemplateDataHandler {

	/**
	 * Shared by every catch block below. Each one logs only e.getMessage() at SEVERE, so the log
	 * line carries the exception's message text but not its type or stack trace, and an exception
	 * with no message logs as null.
	 */
	private static final Logger LOGGER = Logger.getLogger(MailTemplateDataHandler.class.getName());

	/**
	 * Token passed as the final format argument in the placeholder form of templates 17 to 22. It
	 * is public, static and not final, starts as %PMP_URL% and is reassigned at most once by the
	 * static block when the class initializes. Because those suppliers read it each time they run,
	 * any later assignment changes the text they build from then on.
	 */
	public static String productUrl = "%PMP_URL%";

	// PAM edition templates use the PAM360 URL placeholder
	static {
		// FeatureEditionMapper.isPAM() is consulted only here, once per class load, so the chosen
		// token stays fixed for the life of the class unless productUrl is assigned directly.
		if (FeatureEditionMapper.isPAM()) {
			productUrl = "%PAM360_URL%";
		}
	}

	/**
	 * Returns a new, mutable ArrayList on every call, holding one engine per template in id order
	 * 1 through 23, so a caller that edits its list does not affect other callers. The suppliers
	 * and lambdas are only stored here. Every message, user and organization lookup they make runs
	 * later, when the engine invokes them, not while the list is built.
	 */
	public static ArrayList<MailTemplateDataEngine> loadMap() {
		final ArrayList<MailTemplateDataEngine> mailTempData = new ArrayList<MailTemplateDataEngine>();
		// Only the constructor calls and the adds run inside this try. If one throws, the entries
		// already added are kept, the rest are skipped, and the caller still gets a shorter list
		// while the error message is logged.
		try {
			// Template 1. Its three suppliers each look up one MailTemplateConstants message key.
			// Its preview and fill steps handle the user name, organization, full name, account
			// password and both URL placeholders.
			mailTempData.add(new MailTemplateDataEngine(1L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.You_can_use_your_Windows");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PersistenceHandler.Your_Password_Manager_Pro_account");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Notification_sent_to_the_user_addition");
					}, (message, url) -> {
						String mesg = message;
						// The user name and organization tokens are replaced first in every
						// preview; their sample values come from MailTempPlaceHolder and do not
						// depend on any real user.
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						// The password token is swapped for sample text like the others, so a
						// preview never needs a real password.
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_PASSWORD.placeHolder, MailTempPlaceHolder.USER_PASSWORD.dummyMsg.get());
						// PMP_URL and PAM360_URL both take the same url argument, so the preview
						// looks the same whichever of the two tokens the stored text carries.
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					}, (message, mailTempDetails) -> {
						try {
							// The login name is fetched once and used twice: it gates the
							// full-name lookup, and it is the value for the USER_NAME token. If it
							// comes back null while the text carries that token, the backslash
							// doubling below throws NullPointerException and the catch ends the
							// fill.
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							// Each step tests for the token with indexOf, a plain substring search
							// on placeHolder, then replaces with replaceHolder read as a regex.
							// Because of that test, a lookup or a null field on details has no
							// effect when the token is absent. A full name is fetched only when
							// both the token and a login name exist.
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								// Doubles every backslash before quoting: the pattern matches one
								// backslash and the replacement writes two.
								// Matcher.quoteReplacement then makes the result literal, so
								// nothing collapses again. A stored value DOM\x appears in the
								// filled text as DOM\\x, with two backslashes.
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							// The USER_NAME step runs even when the full-name step was skipped,
							// using the login name fetched above. Doubling and then quoting gives
							// two backslashes per original backslash here too.
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							// With MSPUtil.isMSPEnabled set, the organization token is filled from
							// OrganizationUtil for the org id held in the calling thread's
							// thread-local, so the caller must run this on a thread where that id
							// has been set. Otherwise a fixed literal is used. Neither value goes
							// through quoteReplacement or backslash doubling.
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.USER_PASSWORD.placeHolder) != -1) {
								// The password is backslash-doubled, then run through
								// PasstrixliteUtil.encodeHTML but not quoted, so replaceAll reads
								// each doubled pair back as one backslash. If the token is present
								// and userPassword is null, this line throws and the fill ends.
								String userPassword = mailTempDetails.userPassword;
								userPassword = userPassword.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_PASSWORD.replaceHolder, PasstrixliteUtil.encodeHTML(userPassword));
							}
							// The URL tokens are handled after every other token, so the inserted
							// link text is not scanned by the earlier token steps.
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								// For a subject, the token becomes Goto: followed by the raw url.
								// For a body, it becomes the localized a_hrefurlherea message with
								// url as its argument, with a backslash-backtick pair on each
								// side. In replacement syntax a backslash escapes the next
								// character, so each pair writes one backtick and the body shows
								// the link text between backticks.
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "Goto:" + mailTempDetails.url : "\\`" + MailTemplateConstants.getI18NMsg("java.PersistenceHandler.a_hrefurlherea", new Object[] { mailTempDetails.url }) + "\\`");
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								// The PAM360_URL token gets the same subject form and the same
								// localized body link, but with no backtick pair around it, so the
								// two URL tokens do not render alike in template 1 bodies.
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "Goto:" + mailTempDetails.url : MailTemplateConstants.getI18NMsg("java.PersistenceHandler.a_hrefurlherea", new Object[] { mailTempDetails.url }));
							}
							// Runs last so that line feeds coming from any substituted value are
							// removed too. Only the line feed character is matched; carriage
							// returns stay. A value of x, line feed, y comes out as xy.
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						// Returned after the catch as well as on success, so callers get text in
						// every case and cannot tell a full fill from a partial one by the return
						// value.
						return message;
					}));

			// Template 2 adds PREVIOUS_ROLE and CURRENT_ROLE to the user and organization tokens.
			// Unlike template 1, its body link comes from I18NUserUtil.getMsg with url as a
			// varargs argument and has no backtick wrapping.
			mailTempData.add(new MailTemplateDataEngine(2L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Your_access_role_in_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Change_in_your_Password_Manager");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Notification_sent_to_the_user_modified");
					}, (message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						// Role samples come from MailTempPlaceHolder like the rest; their text
						// appears only in previews.
						mesg = mesg.replaceAll(MailTempPlaceHolder.PREVIOUS_ROLE.placeHolder, MailTempPlaceHolder.PREVIOUS_ROLE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.CURRENT_ROLE.placeHolder, MailTempPlaceHolder.CURRENT_ROLE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					}, (message, mailTempDetails) -> {
						try {
							// When getUserName returns null, the full-name token is left in place
							// and the fill goes on. It fails only if the USER_NAME token is also
							// present, because that step needs the login name.
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							// previousRole and currentRole are inserted without doubling or
							// quoteReplacement, unlike the names above, so they follow replacement
							// syntax rather than being copied literally. If the token is present,
							// a null role throws and ends the fill.
							if (message.indexOf(MailTempPlaceHolder.PREVIOUS_ROLE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PREVIOUS_ROLE.replaceHolder, mailTempDetails.previousRole);
							}
							if (message.indexOf(MailTempPlaceHolder.CURRENT_ROLE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.CURRENT_ROLE.replaceHolder, mailTempDetails.currentRole);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								// Both URL tokens get Goto: plus the url for a subject and the
								// localized a_hrefurlherea link for a body. In the subject form, a
								// null url is written as the text null by string concatenation.
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "Goto:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "Goto:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 3 and templates 4 to 6 share the same second-supplier key and deal with
			// ownership changes. None of the four has URL steps in preview or fill, so a URL token
			// in their text is left unchanged.
			mailTempData.add(new MailTemplateDataEngine(3L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.The_following_resources_owned_by_newuser");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.To_new_owner");
					},
					(message, url) -> {
						String mesg = message;
						// The url parameter is received but not used in this preview; the same
						// holds for templates 4 to 8 and 16.
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						// Beyond the common user and organization tokens, this preview swaps
						// PREVIOUS_OWNER and RESOURCE_NAME for samples.
						mesg = mesg.replaceAll(MailTempPlaceHolder.PREVIOUS_OWNER.placeHolder, MailTempPlaceHolder.PREVIOUS_OWNER.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							// previousOwner goes in unquoted and undoubled, so it follows
							// replacement syntax: owner a\b is written as ab, because the
							// backslash escapes the b. resourceName below is doubled and quoted,
							// so one backslash in a resource name is written as two.
							if (message.indexOf(MailTempPlaceHolder.PREVIOUS_OWNER.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PREVIOUS_OWNER.replaceHolder, mailTempDetails.previousOwner);
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 4 has the same second-supplier key as template 3 but different first and
			// third keys, and uses TRANSFERRED_OWNER where template 3 uses PREVIOUS_OWNER.
			mailTempData.add(new MailTemplateDataEngine(4L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.The_following_resources_owned_by");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.To_past_owner");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.TRANSFERRED_OWNER.placeHolder, MailTempPlaceHolder.TRANSFERRED_OWNER.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.TRANSFERRED_OWNER.placeHolder) != -1) {
								// transferdOwner is quoted but not doubled, so its backslashes are
								// copied once: owner a\b stays a\b. The resource name below is
								// doubled and then quoted, so it comes out with two backslashes.
								// If the token is present, a null transferdOwner throws inside
								// quoteReplacement.
								message = message.replaceAll(MailTempPlaceHolder.TRANSFERRED_OWNER.replaceHolder, Matcher.quoteReplacement(mailTempDetails.transferdOwner));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));

			// Template 5 covers the owner change of a resource group. Compared with template 3, it
			// has GROUP_NAME instead of PREVIOUS_OWNER, and its third key matches template 3's.
			mailTempData.add(new MailTemplateDataEngine(5L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.The_following_resource_group_owned_newuser");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.To_new_owner");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.GROUP_NAME.placeHolder, MailTempPlaceHolder.GROUP_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									final String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.GROUP_NAME.placeHolder) != -1) {
								// Group names get the same treatment as resource names: one
								// backslash in the stored value becomes two in the mail text. If
								// the token is present, a null groupName throws.
								String groupName = mailTempDetails.groupName;
								groupName = groupName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.GROUP_NAME.replaceHolder, Matcher.quoteReplacement(groupName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							message = message.replaceAll("\n", "");
						}
						catch (Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));

			// Template 6 combines template 4's TRANSFERRED_OWNER with template 5's GROUP_NAME and
			// RESOURCE_NAME; its third key matches template 4's.
			mailTempData.add(new MailTemplateDataEngine(6L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.The_following_resource_group_owned");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.To_past_owner");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.TRANSFERRED_OWNER.placeHolder, MailTempPlaceHolder.TRANSFERRED_OWNER.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.GROUP_NAME.placeHolder, MailTempPlaceHolder.GROUP_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {

							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.TRANSFERRED_OWNER.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.TRANSFERRED_OWNER.replaceHolder, Matcher.quoteReplacement(mailTempDetails.transferdOwner));
							}
							if (message.indexOf(MailTempPlaceHolder.GROUP_NAME.placeHolder) != -1) {
								String groupName = mailTempDetails.groupName;
								groupName = groupName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.GROUP_NAME.replaceHolder, Matcher.quoteReplacement(groupName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));

			// Template 7 carries a user's mail id. In its fill step only, it also rewrites a fixed
			// sample mailto href in the text with the admin's address; the preview leaves that
			// href as written.
			mailTempData.add(new MailTemplateDataEngine(7L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAME_brbrTwofactor_authentication_has");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Twofactor_authentication_enabled_in_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Notification_sent_to_the_user");
					},

					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_MAILID.placeHolder, MailTempPlaceHolder.USER_MAILID.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.USER_MAILID.placeHolder) != -1) {
								// userMailId goes in as replacement syntax, without quoting or
								// doubling. If the token is present, a null value throws.
								message = message.replaceAll(MailTempPlaceHolder.USER_MAILID.replaceHolder, mailTempDetails.userMailId);
							}
							// The fixed href literal serves both as the indexOf search text and as
							// the regex. adminMailId passes through PasstrixliteUtil.encodeURL and
							// is wrapped back in the same href form, so only the address inside
							// the link changes.
							if (message.indexOf("href=\"mailto:adminmailid@org.com\"") != -1) {
								message = message.replaceAll("href=\"mailto:adminmailid@org.com\"", "href=\"mailto:" + PasstrixliteUtil.encodeURL(mailTempDetails.adminMailId) + "\"");
							}
							message = message.replaceAll("\n", "");
						}
						catch (Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));

			// Template 8 holds a second-factor password: the preview swaps SECOND_PASSWORD for
			// sample text, and the fill inserts details.secondPassword.
			mailTempData.add(new MailTemplateDataEngine(8L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEbrbr_Your_second_factor");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Second_factor_password_for_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.EMail_sent_to_the_user");
					},

					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.SECOND_PASSWORD.placeHolder, MailTempPlaceHolder.SECOND_PASSWORD.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.SECOND_PASSWORD.placeHolder) != -1) {
								// The second password is inserted as replacement syntax, with no
								// doubling, quoting or encoding, unlike the account password in
								// template 1.
								message = message.replaceAll(MailTempPlaceHolder.SECOND_PASSWORD.replaceHolder, mailTempDetails.secondPassword);
							}
							message = message.replaceAll("\n", "");
						}
						catch (Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 9 opens the access-request group, templates 9 to 13. Each of them builds
			// one url value before filling the request fields and uses that value for both URL
			// tokens.
			mailTempData.add(new MailTemplateDataEngine(9L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAME_BRBRREQUESTERFULLNAMEREQUESTERUSERNAME__has");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Password_Access_Request");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Access_request_by_user");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder, MailTempPlaceHolder.REQUESTER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder, MailTempPlaceHolder.REQUESTER_USERNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TIME.placeHolder, MailTempPlaceHolder.ACCESS_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REASON.placeHolder, MailTempPlaceHolder.REASON.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							// With url set to U, a subject gets Go To:U and a body gets an anchor
							// to U with target blank, labelled with the localized
							// java.AccessControlUtils label. With url null, both forms fall back
							// to that label alone, so the URL steps below never insert null.
							String url = mailTempDetails.url;
							if (mailTempDetails.isSubject) {
								url = url != null ? ("Go To:" + url) : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							else {
								url = (url != null) ? ("<a href=\"" + url + "\" target=\"blank\">" + I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + "</a>") : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							// Requester names pass through PasstrixliteUtil.encodeHTML and are
							// then quoted, so whatever the encoder returns is copied literally.
							// Unlike the account and resource names, they are not
							// backslash-doubled first.
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqFullName)));
							}
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqUserName)));
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								// accountName gets the same doubling and quoting as resourceName:
								// one backslash in, two out. If the token is present, a null
								// accountName throws.
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							// accessTime goes in unquoted, as replacement syntax.
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TIME.replaceHolder, mailTempDetails.accessTime);
							}
							// The reason is HTML-encoded and quoted like the requester names, so
							// it is copied exactly as the encoder returns it.
							if (message.indexOf(MailTempPlaceHolder.REASON.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REASON.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reason)));
							}
							// Both tokens take the prepared url value, so in template 9 PMP_URL
							// and PAM360_URL render identically.
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, url);
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, url);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 10 has the same shape as template 9 without ACCESS_TIME. Its second key
			// comes from the java.AccessControlUtils group rather than the MailTemplateConstants
			// group.
			mailTempData.add(new MailTemplateDataEngine(10L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEBRBRREQUESTERFULLNAMEs_REQUESTERUSERNAME_exclusive_access");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Password_change_fail_after_checkin");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder, MailTempPlaceHolder.REQUESTER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder, MailTempPlaceHolder.REQUESTER_USERNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REASON.placeHolder, MailTempPlaceHolder.REASON.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							// Same url preparation as template 9. The subject prefix Go To:, with
							// a space, differs from the Goto:, Go to: and GoTo: prefixes used by
							// other templates.
							String url = mailTempDetails.url;
							if (mailTempDetails.isSubject) {
								url = url != null ? ("Go To:" + url) : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							else {
								url = (url != null) ? ("<a href=\"" + url + "\" target=\"blank\">" + I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + "</a>") : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqFullName)));
							}
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqUserName)));
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.REASON.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REASON.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reason)));
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, url);
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, url);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 11 is the approval notice. Besides account, resource and reason, it carries
			// the approver's full name and login name plus START_TIME and END_TIME.
			mailTempData.add(new MailTemplateDataEngine(11L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEBRBRYour_request_for_accessing_approved");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.AccessControlUtils.Password_Access_Request__Approved");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Access_approval_by_administrator");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.APPROVER_FULLNAME.placeHolder, MailTempPlaceHolder.APPROVER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.APPROVER_USERNAME.placeHolder, MailTempPlaceHolder.APPROVER_USERNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.START_TIME.placeHolder, MailTempPlaceHolder.START_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.END_TIME.placeHolder, MailTempPlaceHolder.END_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REASON.placeHolder, MailTempPlaceHolder.REASON.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							String url = mailTempDetails.url;
							if (mailTempDetails.isSubject) {
								url = url != null ? ("Go To:" + url) : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							else {
								url = (url != null) ? ("<a href=\"" + url + "\" target=\"blank\">" + I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + "</a>") : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							if (message.indexOf(MailTempPlaceHolder.APPROVER_FULLNAME.placeHolder) != -1) {
								// Approver names are inserted unquoted and unencoded, whereas
								// template 9's requester names are encoded and quoted. A backslash
								// in an approver name is therefore read as an escape.
								message = message.replaceAll(MailTempPlaceHolder.APPROVER_FULLNAME.replaceHolder, mailTempDetails.approverfullName);
							}
							if (message.indexOf(MailTempPlaceHolder.APPROVER_USERNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.APPROVER_USERNAME.replaceHolder, mailTempDetails.approverUserName);
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.START_TIME.placeHolder) != -1) {
								// Start and end times go in as replacement syntax. The details
								// field for the end is endtime, with a lower-case t, beside
								// startTime.
								message = message.replaceAll(MailTempPlaceHolder.START_TIME.replaceHolder, mailTempDetails.startTime);
							}
							if (message.indexOf(MailTempPlaceHolder.END_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.END_TIME.replaceHolder, mailTempDetails.endtime);
							}
							if (message.indexOf(MailTempPlaceHolder.REASON.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REASON.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reason)));
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, url);
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, url);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 12 is the rejection notice. REJECTED_BY takes the place of template 11's
			// approver fields, and there are no time fields.
			mailTempData.add(new MailTemplateDataEngine(12L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEBRBRYour_request_for_accessing_rejected");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Access_denied_by_administrator");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REJECTED_BY.placeHolder, MailTempPlaceHolder.REJECTED_BY.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REASON.placeHolder, MailTempPlaceHolder.REASON.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							String url = mailTempDetails.url;
							if (mailTempDetails.isSubject) {
								url = url != null ? ("Go To:" + url) : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							else {
								url = (url != null) ? ("<a href=\"" + url + "\" target=\"blank\">" + I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + "</a>") : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							if (message.indexOf(MailTempPlaceHolder.REJECTED_BY.placeHolder) != -1) {
								// rejectedBy is inserted as replacement syntax without quoting. If
								// the token is present and the value is null, the fill stops here
								// and leaves the account, resource, reason and URL tokens
								// unfilled.
								message = message.replaceAll(MailTempPlaceHolder.REJECTED_BY.replaceHolder, mailTempDetails.rejectedBy);
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.REASON.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REASON.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reason)));
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, url);
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, url);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 13 reuses template 12's second key but has its own first and third keys.
			// Beyond the common tokens, it carries only account, resource and the URL tokens.
			mailTempData.add(new MailTemplateDataEngine(13L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEBRBRYour_request_for_accessing");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Access_request_timeout");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							// The url value is built as in templates 9 to 12. Template 13 has no
							// reason step, so a reason token in its text stays as written.
							String url = mailTempDetails.url;
							if (mailTempDetails.isSubject) {
								url = url != null ? ("Go To:" + url) : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							else {
								url = (url != null) ? ("<a href=\"" + url + "\" target=\"blank\">" + I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + "</a>") : I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, url);
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, url);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 14 announces a listener that awaits approval, with seven listener fields:
			// who added it, name, operating systems, class name, implementation class, order and
			// mode.
			mailTempData.add(new MailTemplateDataEngine(14L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEbrbrLISTENERADDEDBY_has_added");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.EMail_request_sent_to_the_listener");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.LISTENER_ADDEDBY.placeHolder, MailTempPlaceHolder.LISTENER_ADDEDBY.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.LISTENER_NAME.placeHolder, MailTempPlaceHolder.LISTENER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.OPERATING_SYSTEMS.placeHolder, MailTempPlaceHolder.OPERATING_SYSTEMS.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.CLASS_NAME.placeHolder, MailTempPlaceHolder.CLASS_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.IMPLEMENTATION_CLASS.placeHolder, MailTempPlaceHolder.IMPLEMENTATION_CLASS.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.LISTENER_ORDER.placeHolder, MailTempPlaceHolder.LISTENER_ORDER.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.LISTENER_MODE.placeHolder, MailTempPlaceHolder.LISTENER_MODE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.LISTENER_ADDEDBY.placeHolder) != -1) {
								// All seven listener fields go in as replacement syntax without
								// quoting. Each field is read only when its token is present, and
								// a null one throws at that point.
								message = message.replaceAll(MailTempPlaceHolder.LISTENER_ADDEDBY.replaceHolder, mailTempDetails.listenerAddedBy);
							}
							if (message.indexOf(MailTempPlaceHolder.LISTENER_NAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.LISTENER_NAME.replaceHolder, mailTempDetails.listenerName);
							}
							if (message.indexOf(MailTempPlaceHolder.OPERATING_SYSTEMS.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.OPERATING_SYSTEMS.replaceHolder, mailTempDetails.operatingSystems);
							}
							if (message.indexOf(MailTempPlaceHolder.CLASS_NAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.CLASS_NAME.replaceHolder, mailTempDetails.className);
							}
							if (message.indexOf(MailTempPlaceHolder.IMPLEMENTATION_CLASS.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.IMPLEMENTATION_CLASS.replaceHolder, mailTempDetails.implementationClass);
							}
							if (message.indexOf(MailTempPlaceHolder.LISTENER_ORDER.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.LISTENER_ORDER.replaceHolder, mailTempDetails.listenerOrder);
							}
							if (message.indexOf(MailTempPlaceHolder.LISTENER_MODE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.LISTENER_MODE.replaceHolder, mailTempDetails.listenerMode);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								// Templates 14 and 15 prefix the subject url with Go to:,
								// lower-case t, while the body uses the localized a_hrefurlherea
								// link. In the subject form, a null url is written as Go to:null.
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "Go to:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "Go to:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 15 is the helper counterpart of template 14: helper added-by, helper name
			// and operating systems take the place of the listener fields.
			mailTempData.add(new MailTemplateDataEngine(15L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEbrbrHELPERADDEDBY_has_added");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.EMail_request_sent_to_the");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.HELPER_ADDEDBY.placeHolder, MailTempPlaceHolder.HELPER_ADDEDBY.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.HELPER_NAME.placeHolder, MailTempPlaceHolder.HELPER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.OPERATING_SYSTEMS.placeHolder, MailTempPlaceHolder.OPERATING_SYSTEMS.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.HELPER_ADDEDBY.placeHolder) != -1) {
								// Helper fields, like template 14's listener fields, are inserted
								// unquoted. operatingSystems is the same details field that both
								// templates read.
								message = message.replaceAll(MailTempPlaceHolder.HELPER_ADDEDBY.replaceHolder, mailTempDetails.helperAddedBy);
							}
							if (message.indexOf(MailTempPlaceHolder.HELPER_NAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.HELPER_NAME.replaceHolder, mailTempDetails.helperName);
							}
							if (message.indexOf(MailTempPlaceHolder.OPERATING_SYSTEMS.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.OPERATING_SYSTEMS.replaceHolder, mailTempDetails.operatingSystems);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "Go to:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "Go to:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 16 is the auto-approval notice. It has template 9's requester, account,
			// resource, reason and access-time fields, but no URL tokens in preview or fill.
			mailTempData.add(new MailTemplateDataEngine(16L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAME_BRBRREQUESTERFULLNAMEREQUESTERUSERNAME__has_auto_approve");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Password_Access_Request_auto_approved");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Automatically_approve_access_request_by_user");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder, MailTempPlaceHolder.REQUESTER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder, MailTempPlaceHolder.REQUESTER_USERNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.REASON.placeHolder, MailTempPlaceHolder.REASON.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TIME.placeHolder, MailTempPlaceHolder.ACCESS_TIME.dummyMsg.get());
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if ((message.indexOf(MailTempPlaceHolder.USER_FULLNAME.placeHolder) != -1) && userName != null) {
								String userFullName = PMPUtils.getUserAuditName(mailTempDetails.userId);
								userFullName = userFullName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_FULLNAME.replaceHolder, Matcher.quoteReplacement(userFullName));
							}
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_FULLNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_FULLNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqFullName)));
							}
							if (message.indexOf(MailTempPlaceHolder.REQUESTER_USERNAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REQUESTER_USERNAME.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reqUserName)));
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.REASON.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.REASON.replaceHolder, Matcher.quoteReplacement(PasstrixliteUtil.encodeHTML(mailTempDetails.reason)));
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TIME.replaceHolder, mailTempDetails.accessTime);
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Templates 17 to 22 pass four suppliers. The first and third build identical sample
			// text: a greeting key and a share message key, filled through I18NUtil.getMsg with
			// fixed sample values and MailTemplateConstants.getServerURL(). The fourth runs the
			// same keys through MailTemplateConstants.getI18NMsg with %...% tokens as arguments,
			// giving the text the preview and fill steps work on.
			mailTempData.add(new MailTemplateDataEngine(17L,
					() -> {
						// getServerURL() is called each time this supplier runs, so the sample
						// link follows the server URL at that moment rather than at list build
						// time.
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.AccShareGivenMsg", new String[] { "Read", "root", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.AccShareGivenMsg", new String[] { "Read", "root", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						// The greeting gets the %USERFULLNAME% token. The account-share message
						// gets six arguments in order: access type, account, resource, user name,
						// date and time, and productUrl, which carries the URL token chosen by the
						// static block.
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.AccShareGivenMsg", new Object[] { "%ACCESSTYPE%", "%ACCOUNTNAME%", "%RESOURCENAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						// Fill for templates 17 to 22 starts with USER_NAME and, unlike templates
						// 1 to 16, has no full-name step, so a full-name token in the text is not
						// filled here. The login name is still fetched first; a null one throws
						// only if the USER_NAME token is present.
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								// accessType goes in as replacement syntax without quoting.
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								// dateAndtime is inserted as given; this code does no date
								// formatting of its own.
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								// Here the subject url gets GoTo: with no space. The body gets the
								// localized a_hrefurlherea link with url as its argument, as in
								// templates 2 and 14.
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 18 is template 17 for a revoked account share: it uses the
			// AccShareRevokedMsg key in place of AccShareGivenMsg and keeps the same arguments and
			// fill order.
			mailTempData.add(new MailTemplateDataEngine(18L,
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.AccShareRevokedMsg", new String[] { "Read", "root", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.AccShareRevokedMsg", new String[] { "Read", "root", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.AccShareRevokedMsg", new Object[] { "%ACCESSTYPE%", "%ACCOUNTNAME%", "%RESOURCENAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder, MailTempPlaceHolder.ACCOUNT_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.ACCOUNT_NAME.placeHolder) != -1) {
								String accountName = mailTempDetails.accountName;
								accountName = accountName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.ACCOUNT_NAME.replaceHolder, Matcher.quoteReplacement(accountName));
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 19 is the resource-level share grant. Its share message takes five
			// arguments and no account, so its preview and fill have no ACCOUNT_NAME step.
			mailTempData.add(new MailTemplateDataEngine(19L,
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResShareGivenMsg", new String[] { "Read", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResShareGivenMsg", new String[] { "Read", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						// The five arguments, in order: access type, resource, user name, date and
						// time, and productUrl.
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.ResShareGivenMsg", new Object[] { "%ACCESSTYPE%", "%RESOURCENAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						// This preview has no account token, so an account token in the text would
						// stay as written.
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, Matcher.quoteReplacement(resourceName));
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 20 is template 19 for a revoked resource share, using the
			// ResShareRevokedMsg key.
			mailTempData.add(new MailTemplateDataEngine(20L,
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResShareRevokedMsg", new String[] { "Read", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResShareRevokedMsg", new String[] { "Read", "sample-host-01", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.ResShareRevokedMsg", new Object[] { "%ACCESSTYPE%", "%RESOURCENAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_NAME.placeHolder) != -1) {
								String resourceName = mailTempDetails.resourceName;
								resourceName = resourceName.replaceAll("\\\\", "\\\\\\\\");
								// Here the doubled resource name goes in without quoteReplacement,
								// so replacement syntax turns each doubled pair back into one.
								// Resource a\b is written as a\b, where templates 3 to 19 write
								// a\\b.
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_NAME.replaceHolder, resourceName);
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 21 is the resource-group share grant. It uses RESOURCE_GROUP_NAME where
			// other templates use RESOURCE_NAME, and its message gets access type, group name,
			// user name, date and time, and productUrl.
			mailTempData.add(new MailTemplateDataEngine(21L,
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResGroupShareGivenMsg", new String[] { "Read", "Windows Servers Group", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResGroupShareGivenMsg", new String[] { "Read", "Windows Servers Group", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.ResGroupShareGivenMsg", new Object[] { "%ACCESSTYPE%", "%RESOURCEGROUPNAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_GROUP_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_GROUP_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_GROUP_NAME.placeHolder) != -1) {
								// The group name comes from resourceGrpName and is doubled, then
								// inserted without quoting. As in template 20, one backslash in
								// comes out as one backslash.
								String resourceGroupName = mailTempDetails.resourceGrpName;
								resourceGroupName = resourceGroupName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_GROUP_NAME.replaceHolder, resourceGroupName);
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 22 is template 21 for a revoked group share, using the
			// ResGroupShareRevokedMsg key, with the same fill steps.
			mailTempData.add(new MailTemplateDataEngine(22L,
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResGroupShareRevokedMsg", new String[] { "Read", "Windows Servers Group", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
					},
					() -> {
						return I18NUtil.getMsg("java.EditUser.Hi_uName", new String[] { "John" }) + "<br>" + I18NUtil.getMsg("java.ShareNotificationUtil.ResGroupShareRevokedMsg", new String[] { "Read", "Windows Servers Group", "admin", "Mon, 28 May 2012 10:39:18", MailTemplateConstants.getServerURL() });
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.EditUser.Hi_uName", new Object[] { "%USERFULLNAME%" }) + "<br>" + MailTemplateConstants.getI18NMsg("java.ShareNotificationUtil.ResGroupShareRevokedMsg", new Object[] { "%ACCESSTYPE%", "%RESOURCEGROUPNAME%", "%USERNAME%", "%DATEANDTIME%", productUrl });
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_FULLNAME.placeHolder, MailTempPlaceHolder.USER_FULLNAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.placeHolder, MailTempPlaceHolder.ACCESS_TYPE.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.RESOURCE_GROUP_NAME.placeHolder, MailTempPlaceHolder.RESOURCE_GROUP_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.placeHolder, MailTempPlaceHolder.DATE_AND_TIME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {

							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.ACCESS_TYPE.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.ACCESS_TYPE.replaceHolder, mailTempDetails.accessType);
							}
							if (message.indexOf(MailTempPlaceHolder.RESOURCE_GROUP_NAME.placeHolder) != -1) {
								String resourceGroupName = mailTempDetails.resourceGrpName;
								resourceGroupName = resourceGroupName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.RESOURCE_GROUP_NAME.replaceHolder, resourceGroupName);
							}
							if (message.indexOf(MailTempPlaceHolder.DATE_AND_TIME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DATE_AND_TIME.replaceHolder, mailTempDetails.dateAndtime);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));
			// Template 23 announces a ticket system that awaits approval. Its first and third
			// suppliers look up the same key, and unlike every other template its preview leaves
			// USER_FULLNAME untouched.
			mailTempData.add(new MailTemplateDataEngine(23L,
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEbrbrHELPDESKLISTENERADDEDBY_has_added");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
					},
					() -> {
						return MailTemplateConstants.getI18NMsg("java.MailTemplateConstants.Hi_USERNAMEbrbrHELPDESKLISTENERADDEDBY_has_added");
					},
					(message, url) -> {
						String mesg = message;
						mesg = mesg.replaceAll(MailTempPlaceHolder.USER_NAME.placeHolder, MailTempPlaceHolder.USER_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder, MailTempPlaceHolder.ORGANIZATION_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.TICKETSYSTEM_ADDEDBY.placeHolder, MailTempPlaceHolder.TICKETSYSTEM_ADDEDBY.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.IMPLEMENTATION_CLASS.placeHolder, MailTempPlaceHolder.IMPLEMENTATION_CLASS.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.DESCRIPTION.placeHolder, MailTempPlaceHolder.DESCRIPTION.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.TICKETSYSTEM_NAME.placeHolder, MailTempPlaceHolder.TICKETSYSTEM_NAME.dummyMsg.get());
						mesg = mesg.replaceAll(MailTempPlaceHolder.PMP_URL.placeHolder, url);
						mesg = mesg.replaceAll(MailTempPlaceHolder.PAM360_URL.placeHolder, url);
						return mesg;
					},
					(message, mailTempDetails) -> {
						try {
							String userName = PMPUtils.getUserName(mailTempDetails.userId);
							if (message.indexOf(MailTempPlaceHolder.USER_NAME.placeHolder) != -1) {
								userName = userName.replaceAll("\\\\", "\\\\\\\\");
								message = message.replaceAll(MailTempPlaceHolder.USER_NAME.replaceHolder, Matcher.quoteReplacement(userName));
							}
							if (message.indexOf(MailTempPlaceHolder.ORGANIZATION_NAME.placeHolder) != -1) {
								if (MSPUtil.isMSPEnabled) {
									String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, orgName);
								}
								else {
									message = message.replaceAll(MailTempPlaceHolder.ORGANIZATION_NAME.replaceHolder, "MSP");
								}
							}
							if (message.indexOf(MailTempPlaceHolder.TICKETSYSTEM_ADDEDBY.placeHolder) != -1) {
								// The four ticket-system fields go in as replacement syntax
								// without quoting. If a token is present, a null field throws at
								// that step.
								message = message.replaceAll(MailTempPlaceHolder.TICKETSYSTEM_ADDEDBY.replaceHolder, mailTempDetails.ticketSysAddedBy);
							}
							if (message.indexOf(MailTempPlaceHolder.IMPLEMENTATION_CLASS.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.IMPLEMENTATION_CLASS.replaceHolder, mailTempDetails.implementationClass);
							}
							if (message.indexOf(MailTempPlaceHolder.DESCRIPTION.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.DESCRIPTION.replaceHolder, mailTempDetails.description);
							}
							if (message.indexOf(MailTempPlaceHolder.TICKETSYSTEM_NAME.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.TICKETSYSTEM_NAME.replaceHolder, mailTempDetails.ticketSysName);
							}
							if (message.indexOf(MailTempPlaceHolder.PMP_URL.placeHolder) != -1) {
								// The URL tokens use the GoTo: subject prefix that templates 17 to
								// 22 also use.
								message = message.replaceAll(MailTempPlaceHolder.PMP_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							if (message.indexOf(MailTempPlaceHolder.PAM360_URL.placeHolder) != -1) {
								message = message.replaceAll(MailTempPlaceHolder.PAM360_URL.replaceHolder, mailTempDetails.isSubject ? "GoTo:" + mailTempDetails.url : I18NUserUtil.getMsg("java.PersistenceHandler.a_hrefurlherea", mailTempDetails.url));
							}
							message = message.replaceAll("\n", "");
						}
						catch (final Exception e) {
							MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
						}
						return message;
					}));

		}
		catch (final Exception e) {
			MailTemplateDataHandler.LOGGER.log(Level.SEVERE, e.getMessage());
		}
		// Returned even after a logged failure, so callers always receive a non-null list,
		// possibly with fewer than 23 entries.
		return mailTempData;
	}
}
