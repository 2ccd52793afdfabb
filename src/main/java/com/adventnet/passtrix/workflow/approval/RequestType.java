/*
 * Defines request kinds as subclasses of RequestTypeDefinition. A kind's static initializer writes
 * the shared static fields and then registers a snapshot of them under its own class, so each kind
 * keeps its own values although the fields are shared. createRequest then runs the subclass hooks
 * in order, stores the request row with its data row, and mails and audits according to the
 * registered modules.
 */
package com.adventnet.passtrix.workflow.approval;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Requests that wait for another user's approval (Ptrx_RequestDefinition, with the request's
 * data in Ptrx_RequestDefinition_AdditionalTable).
 */
public class RequestType {

	/**
	 * One kind of request. A subclass sets the static settings below in its static initializer and
	 * calls setNoficationModulesGlobally last; the settings are kept for that subclass then, so
	 * kinds loaded later do not change them. An instance fills the requester, audit and mail
	 * fields, and names its approvers and the users to notify.
	 */
	public abstract static class RequestTypeDefinition {

		public enum APPROVER_TYPE {
			USER_BASED, ROLE_BASED
		}

		public enum NOTIFY_TYPE {
			USER_BASED, ROLE_BASED
		}

		/** Where a new request is announced: bell notification, mail to the notified users, audit. */
		public enum NOTICATION_MODULES_BIT_POSITIONS {
			WEB, EMAIL, AUDIT
		}

		/** The settings of one kind, as its static initializer left them. */
		private static final class Settings {
			/**
			 * A snapshot of the shared statics: all kinds write the same static fields, so a kind
			 * initialized later overwrites them, but the snapshot keeps each earlier kind's
			 * values. Example: kind A sets requestType X and registers, then kind B sets Y; A's
			 * Settings still say X.
			 */
			final Logger log;
			final String requestType;
			final String emailSubject;
			final String auditResName;
			final Set<NOTICATION_MODULES_BIT_POSITIONS> modules;

			Settings(Set<NOTICATION_MODULES_BIT_POSITIONS> modules) {
				this.log = RequestTypeDefinition.log;
				this.requestType = RequestTypeDefinition.requestType;
				this.emailSubject = RequestTypeDefinition.emailSubject;
				this.auditResName = RequestTypeDefinition.auditResName;
				this.modules = modules;
			}
		}

		/**
		 * Keyed by the exact registering class; concurrent because kinds may be initialized on
		 * different threads.
		 */
		private static final Map<Class<?>, Settings> SETTINGS = new ConcurrentHashMap<>();

		/**
		 * One set of statics for all kinds; after setup, read them through settings() rather than
		 * directly.
		 */
		protected static Logger log = Logger.getLogger(RequestTypeDefinition.class.getName());
		/** The REQUEST_TYPE stored for the kind. */
		protected static String requestType;
		protected static String emailSubject;
		/** The name the audit entry is written under. */
		protected static String auditResName;
		/**
		 * approverType and notifyType are not copied into Settings, so they hold what the last
		 * initialized kind set.
		 */
		protected static APPROVER_TYPE approverType;
		protected static NOTIFY_TYPE notifyType;

		/**
		 * Instance state that the subclass and its hooks fill before or during createRequest.
		 */
		protected AdditionalTableDatum additionalDatum;
		protected List<Long> approverUserIdList;
		protected List<Long> notifyUserIdList;
		protected Long requesterUserId;
		protected String email_msg;
		protected String operation_type;
		protected String auditReason;
		protected String ipAddress;

		/**
		 * The data stored with a request: a number, a text and a JSON document.
		 */
		protected static class AdditionalTableDatum {
			/**
			 * jsonValue may be null; JSON_COLUMN is then left unset.
			 */
			final Long longValue;
			final String charValue;
			final JSONObject jsonValue;

			public AdditionalTableDatum(Long longValue, String charValue, JSONObject jsonValue) {
				this.longValue = longValue;
				this.charValue = charValue;
				this.jsonValue = jsonValue;
			}
		}

		/** Throws when the same request is already waiting. */
		protected abstract void isExist() throws Exception;

		/**
		 * Runs after isExist and before the lists are fetched; it may leave additionalDatum null,
		 * and then no data row is written.
		 */
		protected abstract void constructDefaultAdditionalDatum() throws Exception;

		/** Fills approverUserIdList. */
		protected abstract void fetchApproverList() throws Exception;

		/** Fills notifyUserIdList. */
		protected abstract void fetchNotifierList() throws Exception;

		/**
		 * Ends a kind's static setup: keeps its settings and the modules it announces through.
		 */
		protected static void setNoficationModulesGlobally(NOTICATION_MODULES_BIT_POSITIONS... modules) {
			Set<NOTICATION_MODULES_BIT_POSITIONS> set = EnumSet.noneOf(NOTICATION_MODULES_BIT_POSITIONS.class);
			for (NOTICATION_MODULES_BIT_POSITIONS module : modules) {
				set.add(module);
			}
			// RETAIN_CLASS_REFERENCE is needed for getCallerClass. The caller is the class whose
			// code called this method, so it must be called from the kind's own static
			// initializer; a call from a helper in another class registers that class instead.
			Class<?> kind = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
			// A second call for the same class replaces the first snapshot.
			SETTINGS.put(kind, new Settings(set));
		}

		private Settings settings() {
			// Looked up by the runtime class only, so a subclass of a kind that does not register
			// itself fails here even though its parent did.
			Settings settings = SETTINGS.get(getClass());
			if (settings == null) {
				throw new IllegalStateException(getClass().getName() + " did not call setNoficationModulesGlobally");
			}
			return settings;
		}

		/**
		 * Whether a request of this kind with this number is waiting.
		 */
		protected boolean isRequestPending(Long longValue) throws Exception {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RequestDefinition"));
			query.addSelectColumn(new Column("Ptrx_RequestDefinition", "REQUESTID"));
			query.addSelectColumn(new Column("Ptrx_RequestDefinition_AdditionalTable", "REQUESTID"));
			// The inner join means a request without a data row never counts as pending.
			query.addJoin(new Join("Ptrx_RequestDefinition", "Ptrx_RequestDefinition_AdditionalTable", new String[] {"REQUESTID"}, new String[] {"REQUESTID"}, Join.INNER_JOIN));
			query.setCriteria(new Criteria(new Column("Ptrx_RequestDefinition", "REQUEST_TYPE"), settings().requestType, QueryConstants.EQUAL)
					.and(new Criteria(new Column("Ptrx_RequestDefinition_AdditionalTable", "LONG_COLUMN"), longValue, QueryConstants.EQUAL)));
			// True when the query returned at least one row.
			return PersistenceHandler.persistence.get(query).containsTable("Ptrx_RequestDefinition");
		}

		/**
		 * Stores the request with its data, then announces it through the kind's modules.
		 *
		 * @return the new request's id
		 */
		public Long createRequest() throws Exception {
			// Fetched first so that an unregistered kind fails before any hook runs.
			Settings settings = settings();
			isExist();
			constructDefaultAdditionalDatum();
			fetchApproverList();
			fetchNotifierList();

			// Both rows go into one DataObject and are stored in a single add call.
			DataObject dobj = new WritableDataObject();
			Row request = new Row("Ptrx_RequestDefinition");
			request.set("REQUEST_TYPE", settings.requestType);
			request.set("REQUESTERID", requesterUserId);
			dobj.addRow(request);
			if (additionalDatum != null) {
				Row datum = new Row("Ptrx_RequestDefinition_AdditionalTable");
				// The data row takes the request row's REQUESTID, and the id is read back only
				// after add.
				datum.set("REQUESTID", request.get("REQUESTID"));
				datum.set("LONG_COLUMN", additionalDatum.longValue);
				datum.set("CHAR_COLUMN", additionalDatum.charValue);
				if (additionalDatum.jsonValue != null) {
					// Stored as a stream of the JSON text's UTF-8 bytes.
					datum.set("JSON_COLUMN", new ByteArrayInputStream(additionalDatum.jsonValue.toJSONString().getBytes(StandardCharsets.UTF_8)));
				}
				dobj.addRow(datum);
			}
			PersistenceHandler.persistence.add(dobj);
			Long requestId = request.getLong("REQUESTID");
			settings.log.log(Level.INFO, "Request {0} of type {1} raised by user {2}", new Object[] {requestId, settings.requestType, requesterUserId});

			// Mail and audit come after the rows are stored: mail failures are only logged, while
			// an audit failure is thrown although the request already exists.
			if (settings.modules.contains(NOTICATION_MODULES_BIT_POSITIONS.EMAIL)) {
				mailNotifiedUsers(settings);
			}
			if (settings.modules.contains(NOTICATION_MODULES_BIT_POSITIONS.AUDIT)) {
				PersistenceHandler.userAudit(settings.auditResName, PersistenceHandler.getUserName(requesterUserId), ipAddress, operation_type, auditReason);
			}
			return requestId;
		}

		private void mailNotifiedUsers(Settings settings) {
			// No notify list means no mail.
			if (notifyUserIdList == null) {
				return;
			}
			List<String> addresses = new ArrayList<>();
			for (Long userId : notifyUserIdList) {
				try {
					String email = PersistenceHandler.getEmail(userId);
					// Users without an address, or whose lookup fails, are skipped.
					if (email != null && !email.isEmpty()) {
						addresses.add(email);
					}
				} catch (Exception e) {
					settings.log.log(Level.INFO, "No mail address for user " + userId, e);
				}
			}
			if (addresses.isEmpty()) {
				return;
			}
			try {
				// One mail goes to all the addresses, as HTML; the body falls back to auditReason
				// when email_msg is null.
				ClientUtil.sendMail(addresses.toArray(new String[0]), settings.emailSubject, email_msg != null ? email_msg : auditReason, null, "text/html;charset=UTF-8");
			} catch (Exception e) {
				settings.log.log(Level.WARNING, "Mailing the approvers of request type " + settings.requestType + " failed", e);
			}
		}
	}
}
