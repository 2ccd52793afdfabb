/*
 * Helpers around session summaries: reading the request JSON, mapping a session type to its
 * SessionTypeInfo, and checking whether the AI summary feature is enabled. They also fetch and
 * save stored summaries, read and decrypt recorded session files, and call the AI service. Most
 * methods catch and log their own exceptions and return a neutral value instead: false, an empty
 * Optional, an empty string or the unchanged SummaryInfo. Callers such as SessionSummaryHandler
 * therefore branch on those values rather than on exceptions.
 */
package com.adventnet.passtrix.sessionsummary.utils;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.pamai.PMPPAMAIConnector;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.sessionsummary.Exception.EmptySessionTypeException;
import com.adventnet.passtrix.sessionsummary.entity.SessionTypeInfo;
import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;
import com.adventnet.passtrix.virtualterminal.SSHFileSeperator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SessionSummaryUtils {

    public static Logger logger = Logger.getLogger(SessionSummaryUtils.class.getName());

    /**
     * Tries three path builders. If the plain constructed name is an existing file, it is used;
     * otherwise the name built with details is tried. The org-id variant is used when the earlier
     * steps give null or empty. An empty Optional comes back only when that last builder also
     * returns null. A null audit id is passed as the text null.
     */
    public static Optional<String> getFileName(SummaryInfo summaryInfo) {
        Optional<String> fileName = Optional.ofNullable(PMPUtils.constructFileName(summaryInfo.getType(), String.valueOf(summaryInfo.getAuditId()), true));
        String recordedFilePath = null;
        File recordedFile = null;
        if (fileName.isPresent()) {
            recordedFile = new File(fileName.get());
            if (!recordedFile.exists()) {
                recordedFilePath = PMPUtils.constructFileNameWithDetails(summaryInfo.getType(), String.valueOf(summaryInfo.getAuditId()), true, false);
            } else {
                recordedFilePath = fileName.get();
            }
        }
        if (recordedFilePath == null || recordedFilePath.isEmpty()) {
            recordedFilePath = PMPUtils.constructFileNameWithOrgID(summaryInfo.getType(), String.valueOf(summaryInfo.getAuditId()), true, false, null);
        }
        return Optional.ofNullable(recordedFilePath);
    }

    /**
     * Turns any save failure into false and a log entry; it never throws.
     */
    public static Boolean saveSummarizedFile(Long auditId,String summary){
        try {
            SessionSummaryDBUtils.saveSummarizedFile(auditId,summary);
        }catch(Exception exception) {
            logger.log(Level.SEVERE, "Summary was not saved - ", exception);
            return false;
        }
        return true;
    }

    /**
     * The SUMMARY blob is decoded with the platform default charset and its lines are joined with
     * \n. This turns \r\n into \n and drops a trailing newline.
     */
    public static SummaryInfo getSavedSummary(SummaryInfo summaryInfo, HttpServletRequest request) {
    	try {
    		DataObject summaryObject = SessionSummaryDBUtils.getSummary(summaryInfo.getAuditId());
    		if(summaryObject.containsTable("PTRX_SESSIONSUMMARY")) {
    			InputStreamReader inputStreamReader = new InputStreamReader(summaryObject.getFirstRow("PTRX_SESSIONSUMMARY").getBlob("SUMMARY"));
    			String summary=new BufferedReader(inputStreamReader).lines().collect(Collectors.joining("\n"));
    			summaryInfo.setSummary(summary);
    			summaryInfo.setHaveSummary(true);
    		}
    	} catch(Exception exception) {
            logger.log(Level.SEVERE,exception.getMessage());
            // A lookup failure is audited as a failed retrieval. haveSummary is not set here, so
            // the handler goes on to generate a new summary.
            addResourceAudit(request, summaryInfo.getAuditId(), "java.ai.summaryRetrievalFailed.operation.audit", "java.AuditConstants.ai.summary_retrieve_failed");
        }
        return summaryInfo;
    }

    /**
     * When SSHFileSeperator returns a non-empty list of files, each is decrypted and the results
     * are joined in list order with no separator. Otherwise the given path is read directly.
     */
    public static String readAndDecryptFile(String recordedFile) {
        List<String> recordedFiles = SSHFileSeperator.getFiles(recordedFile);
        StringBuilder fileContent = new StringBuilder();
        if (!recordedFiles.isEmpty()) {
            for (String file : recordedFiles) {
                fileContent.append(readFile(file));
            }
            return fileContent.toString();
        }

        return readFile(recordedFile);
    }

    private static String readFile(String path) {
        // Every '..' sequence is removed before the path is used; for example, a/../b becomes
        // a//b.
        path = path.replaceAll("\\.\\.", "");
        File recordedFile = new File(path);
        if (recordedFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(recordedFile)) {
                // The access check runs after the stream is opened, and a rejected path yields an
                // empty string. The stored key is decrypted first and then used to decrypt the
                // whole file, which is decoded as UTF-8.
                if (!PMPCodeViolationCheck.isFileAccessAllowed(PMPUtils.getRecordingFolder(false), recordedFile.getPath(), false)) return "";
                String encKey = PMPAPI.getInstance().getPMPED().decryptPassword(PMPUtils.getRecSessEncKey());
                byte[] fileContentAsArray = PMPAPI.getInstance().getPMPED().decrypt(PasstrixCryptoUtil.safeToByteArray(fileInputStream, 4111111L), encKey);
                return new String(fileContentAsArray, StandardCharsets.UTF_8);
            } catch (Exception exception) {
                logger.log(Level.SEVERE, exception.getMessage());
            }
        }
        return "";
    }

    /**
     * Passes the id through String.valueOf, so a null id arrives as the text null. Failures are
     * only logged.
     */
    public static void addResourceAudit(HttpServletRequest request, Long auditId,  String operationType, String reason) {
        try {
            SessionSummaryDBUtils.addResourceAudit(request, String.valueOf(auditId), operationType, reason);
        } catch(Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage());
        }
    }

    /**
     * Records that the summary was copied; optLong gives 0 when auditId is absent.
     */
    public static void addResourceAudit(HttpServletRequest request) {
        JSONObject jsonObject =null;
        try{
            jsonObject = parseRequest(request);
        } catch(Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage());
        }
        Long auditId = jsonObject.optLong("auditId");
        addResourceAudit(request, auditId, "java.ai.summaryCopy.operation.audit", "java.AuditConstants.ai.summary_copied");
    }

    /**
     * Expects the whole JSON in the summaryDetails request parameter; a missing or malformed value
     * makes the JSONObject constructor throw.
     */
    public static JSONObject parseRequest(HttpServletRequest request) throws IOException {
        JSONObject jsonObject = null;
        String preview = request.getParameter("summaryDetails");
        jsonObject = new JSONObject(preview);
        return jsonObject;
    }

    /**
     * A response with no message gives an Optional holding an empty string, and an exception gives
     * an empty Optional. The handler's orElse("") treats both as no summary.
     */
    public static Optional<String> getResponseFromAI(JSONObject jsonObject){
        try{
            JSONObject response = PMPPAMAIConnector.pmpPamAIAccess.generateAIResponse(jsonObject);
            return Optional.of(response.optString("message"));
        } catch(Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage());
        }
        return Optional.empty();
    }
    
    /**
     * Returns false without asking the AI service unless the org id on the current thread equals
     * the MSP org id. A failing check is logged and counts as disabled.
     */
    public static Boolean isSessionSummaryConfigured(String aIFeatureName) {
    	Boolean isEnabled=false;
    	if (!MSPUtil.getOrgIdFromThreadLocal().equals(MSPUtil.getMSPOrgId().toString())) {
			return false;
		}    	
    	try {
    		isEnabled=PMPPAMAIConnector.pmpPamAIAccess.isAIEnabledFeature(aIFeatureName);
    	}catch(Exception exception) {
            logger.log(Level.SEVERE,exception.getMessage());
        }
        return isEnabled;
    }

    /**
     * An empty type throws, and an unknown type gives null, which requireNonNull turns into an
     * exception. Both are caught, so the result is false.
     */
    public static Boolean isSessionSummaryConfiguredForType(String type){
	try {
	    return isSessionSummaryConfigured(Objects.requireNonNull(getSessionTypeInfo(type)).getFeatureNameInAI());
	} catch (Exception exception) {
	    logger.log(Level.SEVERE, exception.getMessage(), exception);
	}
	return false;
    }

    /**
     * Maps only Telnet, SSH and WINDOWSEVENT, matched case-sensitively. Any other non-empty type
     * gives null, which the handler treats as not configured.
     */
    public static SessionTypeInfo getSessionTypeInfo(String type)  throws EmptySessionTypeException{
        if(type == null || type.isEmpty()){
            logger.log(Level.WARNING, "Session type was empty. So, isSessionSummaryConfigured check was failed.");
            throw new EmptySessionTypeException();
        }

        switch (type){
            case "Telnet": return SessionTypeInfo.TELNET;

            case "SSH": return SessionTypeInfo.SSH;

            case "WINDOWSEVENT": return SessionTypeInfo.WINEVENT;
        }

        return null;
    }
    
    /**
     * True when a summary row exists for the audit id, using the same table-presence test as
     * saveSummarizedFile.
     */
    public static Boolean isSummaryPresent(Long auditId) throws DataAccessException {
    	DataObject summaryObject = SessionSummaryDBUtils.getSummary(auditId);
    	return summaryObject.containsTable("PTRX_SESSIONSUMMARY");
    }
}
