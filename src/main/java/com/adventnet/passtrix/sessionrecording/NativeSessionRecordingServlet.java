/*
 * Streams a stored session recording as MP4 for the AUDIT_ID request parameter and supports HTTP
 * byte ranges, so a video player can seek. doGet reads the recording row to choose the recording
 * type, builds the file path from type and audit id, and confirms the path lies inside the
 * recording folder before touching the file. It then hands off to serveFullFile when the request
 * has no Range header, or to servePartialContent when it has one. Both helpers wrap I/O failures
 * in RuntimeException, which doGet's catch logs and turns into a 500 reply.
 */
package com.adventnet.passtrix.sessionrecording;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.sessionrecording.constants.SessionRecordingConstants;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NativeSessionRecordingServlet extends HttpServlet {

    private static Logger logger = Logger.getLogger(NativeSessionRecordingServlet.class.getName());
    /**
     * Copy buffer size for both helpers; each read and write moves at most 64 KB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 64 * 1024; // 64KB

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        FileInputStream inputStream = null;
        try {
            String auditId = request.getParameter("AUDIT_ID");
            Row sessionRecordingRow = RecordingAutoLogonUtil.getRecordedFileRow(auditId);
            // Without a recording row the type stays RDP, so a path is still built and the
            // existence check decides between streaming and 404.
            String recordingType = SessionRecordingConstants.REMOTE_CONNECT_RDP;
            String path = null;
            if(sessionRecordingRow != null) {
                recordingType = sessionRecordingRow.getString("TYPE");
            }
            path = PMPUtils.constructFileNameWithDetails(recordingType, auditId, true, false);
            File recordedFile = new File(path);
            String loginName = AuthUtil.getUserCredential().getLoginName();
            String remoteHost = ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
            // Runs before the existence check, so a path outside the recording folder gets the
            // same 404 as a missing file, plus an access-forbidden entry in the user audit.
            if (!PMPCodeViolationCheck.isFileAccessAllowed(PMPUtils.getRecordingFolder(false), path, true)) {
                PersistenceHandler.userAudit("System", loginName, remoteHost, AuditConstants.accessForbidden, "Tried to access unauthorized files while reading session recording in file");
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            if (recordedFile.exists()) {
                String rangeHeader = request.getHeader("Range");
                if (rangeHeader == null) {
                    serveFullFile(response, recordedFile);
                } else {
                    servePartialContent(response, recordedFile, rangeHeader);
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in NativeSessionRecordingServlet ",e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to stream video");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Exception in closing fileInputStream");
            }
        }
    }

    /**
     * Sends the whole file with a 200 status, Content-Length set to the file size, and
     * Accept-Ranges so the client may follow up with range requests for seeking.
     */
    private void serveFullFile(HttpServletResponse response, File file) throws IOException {
        response.setContentType("video/mp4");
        response.setContentLengthLong(file.length());
        response.setHeader("Accept-Ranges", "bytes");
        response.setHeader("Content-Disposition", "inline; filename=\"" + file.getName() + "\"");

        try (FileInputStream fileInputStream = new FileInputStream(file);
             OutputStream outputStream = response.getOutputStream()) {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE]; 
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses a single "bytes=start-end" header: "bytes=100-199" gives start 100 and end 199, while
     * "bytes=100-" on a 1000-byte file leaves ranges with one element, so end becomes 999.
     */
    private void servePartialContent(HttpServletResponse response, File file, String rangeHeader) throws IOException {
        long fileLength = file.length();
        String range = rangeHeader.replace("bytes=", "");
        String[] ranges = range.split("-");
        long start = Long.parseLong(ranges[0]);
        long end = ranges.length > 1 && !ranges[1].isEmpty() ? Long.parseLong(ranges[1]) : fileLength - 1;

        // Clamps an end past the file to its last byte: "bytes=0-5000" on a 1000-byte file becomes
        // 0-999.
        if (end > fileLength - 1) {
            end = fileLength - 1;
        }

        // Both ends are inclusive, so 100-199 is 100 bytes.
        long contentLength = end - start + 1;
        
        response.setContentType("video/mp4");
        response.setHeader("Accept-Ranges", "bytes");
        response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
        response.setHeader("Content-Length", String.valueOf(contentLength));
        response.setHeader("Content-Disposition", "inline; filename=\"" + file.getName() + "\"");
        // 206 Partial Content, with Content-Range telling the player which slice of the total
        // length this is.
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

        try (RandomAccessFile input = new RandomAccessFile(file, "r");
             OutputStream out = response.getOutputStream()) {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE]; 
            int bytesRead;
            long remaining = contentLength;
            // Positions the reader at the first requested byte so only the slice is sent.
            input.seek(start);
            // remaining caps what is written: with 100 bytes left and a 64 KB read, only 100 bytes
            // go out and remaining turns negative, which ends the loop on its next check.
            while ((bytesRead = input.read(buffer)) != -1 && remaining > 0) {
                out.write(buffer, 0, (int) Math.min(bytesRead, remaining));
                remaining -= bytesRead;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
