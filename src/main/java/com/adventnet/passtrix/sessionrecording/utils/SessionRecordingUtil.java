/*
 * Receives a native-client session recording in chunks and assembles it into a temporary MP4 file
 * for each audit id and organisation. storeRecordedSession is called repeatedly for one audit id.
 * The first call creates the file and its recording row, and for native connections it also stores
 * recorder details whose connection id is returned. Later calls append to the file, and a call
 * flagged as finished hands the file to RecordingAutoLogonUtil and drops the session. A static map
 * binds each audit id to the recording session id from its first call, so calls carrying another
 * session id are rejected.
 */
package com.adventnet.passtrix.sessionrecording.utils;

import static com.adventnet.passtrix.sessionrecording.constants.SessionRecordingConstants.*;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.sessionrecording.constants.SessionRecordingConstants;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class SessionRecordingUtil {

	private static final Logger LOGGER				= Logger.getLogger(SessionRecordingUtil.class.getName());
	/**
	 * Resolves to server.dir/rec/REMOTE_CONNECT/ with a trailing separator; it is computed at
	 * class load, and System.getProperty returns null when server.dir is unset, so the concat then
	 * throws.
	 */
	private static final String TEMP_FILE_LOCATION	= System.getProperty("server.dir").concat(File.separator).concat(TEMP_RECORDING_FOLDER).concat(File.separator)
			.concat(REMOTE_CONNECT).concat(File.separator);

	/**
	 * Shared by all request threads; an entry stays until a finished call gets past
	 * recordFileOnSessionClose, so an exception there leaves the binding in place.
	 */
	private static final Map<Long, String> SESSION_RECORDING_ID_VS_AUDIT_ID = new ConcurrentHashMap<Long, String>();

	public static JSONObject storeRecordedSession(JSONObject requestParams, InputStream uploadedInputStream) throws Exception {
		String type = requestParams.optString(TYPE);
		String applicationName = requestParams.optString(APPLICATION_NAME, type);
		// Missing audit id becomes -1, which fails the guard below and ends in the
		// IllegalArgumentException at the bottom.
		Long auditId = requestParams.optLong(SessionRecordingConstants.AUDIT_ID, -1);
		int clientType = requestParams.optInt("clientType", -1);
		String rcSessionId = requestParams.optString(SessionRecordingConstants.SESSION_ID, "");
		String tempFilePath = constructTempFilePath(auditId.toString());
		File tempFile = new File(tempFilePath);
		FileOutputStream outputStream = null;
		byte[] buffer = new byte[1024];
		JSONObject details = new JSONObject();
		String userName = AuthUtil.getUserCredential().getLoginName();
		String ipAddress = ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
		// Only an uncompleted recording with a valid audit id and a non-empty session id is
		// accepted; anything else throws rather than returning an error status.
		if (auditId != -1 && !isRecordingCompleted(auditId) && !rcSessionId.isEmpty()) {
			// This check sits outside the try, so the rejection propagates to the caller instead
			// of becoming the 500 status.
			if (SESSION_RECORDING_ID_VS_AUDIT_ID.containsKey(auditId) && !SESSION_RECORDING_ID_VS_AUDIT_ID.get(auditId).equals(rcSessionId)){
				throw new IllegalArgumentException("unauthorized access for session recording");
			}
			SESSION_RECORDING_ID_VS_AUDIT_ID.putIfAbsent(auditId, rcSessionId);
			try {
				// A finished call writes none of its uploaded bytes; that stream is only closed in
				// finally.
				if (requestParams.optBoolean(IS_RECORDING_FINISHED)) {
					RecordingAutoLogonUtil.recordFileOnSessionClose(auditId, tempFilePath, type, userName, ipAddress);
					SESSION_RECORDING_ID_VS_AUDIT_ID.remove(auditId);
				} else {
					// No temp file yet means this is the first chunk: the file is created with
					// truncation and its recording row is registered.
					if (!tempFile.exists()) {
						createRecordingTempFolder();
						if (!PMPCodeViolationCheck.isFileAccessAllowed(TEMP_FILE_LOCATION, tempFilePath, false)) {
							PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while storing session recording in file");
							throw new Exception("Incorrect path or correct access permission for file/directory absent for session recording");
						}
						outputStream = new FileOutputStream(tempFilePath, false);
						RecordingAutoLogonUtil.recordFileOnSessionCreation(auditId, tempFilePath, type);
						// Client type 19 marks a native connection; if storing the recorder
						// details fails, this is logged at FINER and only CONNECTION_ID is left
						// out of the reply.
						if (clientType == 19) { // For native Connection
							int fps = requestParams.optInt(FPS, 14); // Default value of FPS set to 14
							int bitRate = requestParams.optInt(BIT_RATE, 60000); // Default value of BitRate set to 60000
							try {
								Long connectionId = PAMConnector.pamAccess.addRemoteConnectRecordingSessionDetails(auditId, 0l, getNativeRecorderType(), getNativeConnectionAutoLogonType(applicationName), 1,
										fps, bitRate);
								details.put(CONNECTION_ID, connectionId);
							} catch (Exception exception) {
								LOGGER.log(Level.FINER, "Exception while storing recorded session", exception);
							}
						}
					} else {
						if (!PMPCodeViolationCheck.isFileAccessAllowed(TEMP_FILE_LOCATION, tempFilePath, false)) {
							PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while storing session recording in file");
							throw new Exception("Incorrect path or correct access permission for file/directory absent");
						}
						// Later chunks open the file in append mode, so chunks must arrive in
						// order.
						outputStream = new FileOutputStream(tempFilePath, true);
					}
					if(uploadedInputStream != null) {
						int bytesRead;
						while ((bytesRead = uploadedInputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
					}
				}
				// details is filled only on the first chunk of a native connection.
				if (!details.isEmpty()) {
					return JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg("java.api.success_session_recording"), 20000, Response.Status.OK, details);
				} else {
					return JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg("java.api.success_session_recording"), 20000, Response.Status.OK);
				}
			} catch (Exception exception) {
				// Failures inside the try fall through to the 500 error status below rather than
				// propagating.
				LOGGER.log(Level.SEVERE, "Exception while storing recorded session", exception);
			} finally {
				if (uploadedInputStream != null) {
					uploadedInputStream.close();
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						LOGGER.log(Level.SEVERE, "Exception while closing file output stream", e);
					}
				}
			}
			return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.Failed_session_recording"), 40000, Response.Status.INTERNAL_SERVER_ERROR);
		}
		throw new IllegalArgumentException("invalid auditId in the input URI for session recording");
	}

	/**
	 * For audit id 42 this gives server.dir/rec/REMOTE_CONNECT/ followed by the organisation id
	 * taken from the thread, a separator, and 42.mp4.
	 */
	private static String constructTempFilePath(String recordingId) {
		return String.format("%s%s%s%s.%s", TEMP_FILE_LOCATION, MSPUtil.getOrgIdFromThreadLocal(), File.separator, recordingId, MP4);
	}

	/**
	 * Creates the base folder and then the organisation subfolder, each only when its parent is
	 * writable; a failure is silent, and the later FileOutputStream then throws.
	 */
	private static void createRecordingTempFolder() {
		File destDirTemp = new File(TEMP_FILE_LOCATION);
		if (!destDirTemp.exists() && new File(System.getProperty("server.dir")).canWrite()) {
			destDirTemp.mkdirs();
		}
		File destDir = new File(TEMP_FILE_LOCATION.concat(File.separator).concat(MSPUtil.getOrgIdFromThreadLocal()));
		if (!destDir.exists() && destDirTemp.canWrite()) {
			destDir.mkdirs();
		}
	}

	/**
	 * Returns true only when a recording row exists and StringUtil.isValid rejects its FILENAME;
	 * with no row it returns false.
	 */
	public static boolean isRecordingCompleted(Long auditId) {
		Row row = RecordingAutoLogonUtil.getRecordedFileRow(auditId.toString());
		if (row != null) {
			String recFileName = row.getString("FILENAME");
			return !StringUtil.isValid(recFileName);
		}
		return false;
	}
	public static boolean isRemoteConnectType(String type) {
		return REMOTE_CONNECT_APP.equals(type) || REMOTE_CONNECT_SSH.equals(type) || REMOTE_CONNECT_RDP.equals(type);
	}

	/**
	 * Reads the recorder implementation code from a system property that defaults to "0"; a value
	 * that does not parse is logged and 0 is returned.
	 */
	public static long getNativeRecorderType() {
		String recordingType = PasstrixliteUtil.getSystemProperty("remoteconnect.recording.impl", "0").trim();
		try {
			return Long.parseLong(recordingType);
		} catch (Exception exp) {
			LOGGER.log(Level.SEVERE, "Exception while parsing the native recorder type", exp);
		}
		return 0;
	}

	/**
	 * A String switch throws on null; any unlisted name maps to 1, the same as SSH. For example,
	 * applicationName defaults to the type, and "RC_SSH" is not listed, so it yields 1.
	 */
	public static Long getNativeConnectionAutoLogonType(String autoLogonType) {
		switch (autoLogonType) {
		case RDP:
			return 0l;
		case SSH:
			return 1l;
		case DBEAVER:
			return 2l;
		case MYSQL_WORKBENCH:
			return 3l;
		}
		return 1l;
	}

	/**
	 * Inverse of the mapping above; any code other than 0 to 3 comes back as SSH.
	 */
	public static String getNativeConnectionAutoLogonType(long type) {	
		if(type == 0l) {
			return RDP;
		}
		else if(type == 1l) {
			return SSH;
		}
		else if(type == 2l) {
			return DBEAVER;
		}
		else if(type == 3l) {
			return MYSQL_WORKBENCH;
		}
		return SSH;
	}
}
