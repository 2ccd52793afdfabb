/*
 * Serves a browser-based terminal over HTTP: it registers a Telnet scheme handler and, when the
 * class can be loaded, an SSH one, then for each request finds or creates a DefaultWebSession kept
 * in a map stored in the HTTP session and keyed by WEB_SESSION_ID. getWebSession builds the
 * connection attributes from HTTP-session data (credentials, recording target, audit id, idle
 * timeout) and starts a new session. sendResponse rewrites the rendered HTML, adding redirect or
 * window-close scripts, and drops ended sessions from the map. DefaultWebSession hands connecting,
 * timeout, status and file transfer to a VTConnector created only in connect, so the methods that
 * read it depend on connect having run.
 */
package com.adventnet.passtrix.virtualterminal;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.terminal.schemes.telnet.TelnetSchemeHandler;
import com.sshtools.terminal.web.AbstractWebTerminalController;
import com.sshtools.terminal.web.AbstractWebTerminalSession;
import com.sshtools.terminal.web.WebVirtualTerminal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Overrides the library controller's hooks for session lookup, keystroke gating and response
 * rewriting.
 */
public class WebTerminalController extends AbstractWebTerminalController {

    private static Logger logger = Logger.getLogger(WebTerminalController.class.getName());
    /**
     * Used both to decode the terminal's bytes into a String and to encode the rewritten String
     * back in sendResponse, so both directions change together.
     */
    private static String charSetName = "UTF-8";
    /**
     * WebSession
     */
    public static final String WEB_SESSIONS = "com.sshtools.terminal.web.WebSession";

    @Override
    protected void doInit() throws ServletException {
        // Telnet support is always registered.
        ConnectionManager.getInstance().registerSchemeHandler(
                new TelnetSchemeHandler());

        try {
            // The SSH handler is loaded by name via reflection, so if the class is missing only
            // SSH is lost and init still succeeds.
            Class mssh = Class
                    .forName("com.sshtools.terminal.schemes.maverickssh.MaverickSshSchemeHandler");
            ConnectionManager.getInstance().registerSchemeHandler(
                    (SchemeHandler) mssh.newInstance());
        } catch (Throwable t) {
            // Catching Throwable also covers NoClassDefFoundError, instantiation failures and a
            // ClassCastException from the cast.
            logger.log(Level.SEVERE,"Neither Maverick or SSHAPI found, no SSH support available.", t);
        }
    }

    public static String getCharSetName() {
        return charSetName;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected AbstractWebTerminalSession getWebSession(
            HttpServletRequest request) throws IOException, ProfileException,
            AuthenticationException {
        HashMap sessionMap= (HashMap)PasstrixliteUtil.getSessionCollectionTypeAttribute(request, WEB_SESSIONS);
        String sessionId = request.getParameter("WEB_SESSION_ID");
       DefaultWebSession session = null;
        // Known id: the stored session is reused. Otherwise the code falls through to building a
        // new session, which can leave the result null.
        if(sessionMap != null && sessionId!= null && sessionMap.containsKey(sessionId)){
            session = (DefaultWebSession) sessionMap.get(sessionId);
            if (!session.isTimedOut()) {
                String isSuccess = session.getAttribute("SUCCESS");
                // SUCCESS is filled in once, as "true" or "false", the first time the connector
                // reports a non-null status, and is never recomputed after that.
                if (isSuccess == null) {
                    Boolean sessionStatus = session.getSessionStatus();
                    if (sessionStatus != null) {
                        session.setAttribute("SUCCESS", "" + sessionStatus);
                    }
                }
            } else {
                // A timed-out session is closed but still returned to the caller.
                session.close();
            }

        } else {
            // Whether credentials are present decides below whether a session is always created or
            // only on the START_SESSION flag.
            Credentials[] cModel = (Credentials[]) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "CREDENTIALS");
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes = setErrorRedirectUrl(attributes, PasstrixliteUtil.getSessionDataTypeAttribute(request, "ERROR_REDIRECT_URL"));
             // The attribute must be present: a null Boolean here throws NullPointerException on
             // unboxing.
             attributes.put("IsAccNameRequired", ((Boolean) PasstrixliteUtil.getSessionDataTypeAttribute(request, "IsAccNameRequired"))? "TRUE":"FALSE");
             try
            {
                 // If the remote host cannot be resolved, the error is only logged and IP_ADDRESS
                 // is left unset.
                 attributes.put("IP_ADDRESS", ClientUtil.getRemoteHost(request));
            }
            catch(Exception exception)
            {
               logger.log(Level.SEVERE,exception.getMessage(),exception);
            }

             //Handling for session recording
            Boolean record = (Boolean) PasstrixliteUtil.getSessionDataTypeAttribute(request, "RECORD_SESSION");
            // A missing RECORD_SESSION flag counts as not recording.
            record = (record != null) ? record : false;
             attributes.put("RECORD_SESSION", record.toString());
            String sessionlinkID =  request.getParameter("SESSION_LINK_ID");
            if((sessionlinkID != null) && !"".equals(sessionlinkID)){
                attributes.put("SESSION_LINK_ID", sessionlinkID);
            }
            // UNIQUEID holds the audit id or, when there is none or it is empty, a fixed literal;
            // doDisconnected uses it to remove the autologon mapping.
            Object uniqueId= PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUDIT_ID");
            if(uniqueId != null && !uniqueId.equals("")){
                attributes.put("UNIQUEID", uniqueId.toString());
            }else
            {
                attributes.put("UNIQUEID","GARBAGEVALUE");
            }
            attributes.put("PMPRDPIDENTIFIER", (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "PMPRDPIDENTIFIER"));

            String outputDir = null;
            String outputFile = null;
            if(record) {
                outputDir = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "OUTPUT_DIRECTORY");
                outputDir = (outputDir != null) ? outputDir : null;
                 outputFile =  (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "FILE_NAME");
                 // With no FILE_NAME, the name is the current time in milliseconds as a string.
                 outputFile = (outputFile != null) ? outputFile : "" + (new Date()).getTime();

                 // Output attributes are added only when a directory is known. With
                 // ENABLE_SSH_SPLIT the name gets "_0", e.g. "rec" becomes "rec_0". If the setting
                 // check fails, the trace is printed and the name stays unsplit.
                 if(outputDir != null){
                    try {
                        if (PMPUtils.isSettingEnabled("ENABLE_SSH_SPLIT")) {
                            outputFile = outputFile + "_" + 0;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    attributes.put("OUTPUT_DIRECTORY",outputDir);
                    attributes.put("OUTPUT_FILE",outputFile);
                }
            }

            // IDLE_TIMEOUT is stored as given in the servlet config and is null when the init
            // parameter is absent.
            String val = this.getServletConfig().getInitParameter("sessionIdleTimeOut");
            attributes.put("IDLE_TIMEOUT", val);
            // With credentials a session is always built; without them, only when START_SESSION is
            // true. Otherwise session stays null, nothing is stored and null is returned.
            if (cModel != null && cModel.length > 0) {
                if (sessionMap == null) {
                    sessionMap = new HashMap();
                }
                 session = new DefaultWebSession(request.getSession(),cModel, attributes);
                 }else{
            Boolean startSession = (Boolean) PasstrixliteUtil.getSessionDataTypeAttribute(request, "START_SESSION");
              if(startSession != null && startSession.equals(true)) {
                 session = new DefaultWebSession(request.getSession(),null, attributes);
             }

            }
            if (session != null) {
                // This is the creation-time id the constructor set on the session.
                sessionId = session.getAttribute("WEB_SESSION_ID");
                session.start();
                // Buffer size comes from a system property defaulting to "1000" and is trimmed, so
                // " 2000 " gives 2000. Any parse failure falls back to 1000.
                int bufferSizeSSH =1000;
                try{
                    bufferSizeSSH = Integer.parseInt(PasstrixliteUtil.getSystemProperty("ssh.buffersize.customize","1000").trim());
                }catch(Exception e){
                    bufferSizeSSH = 1000;
                }
                session.getVirtualTerminal().getEmulation().setBufferSize(bufferSizeSSH);
                session.setAttribute("PROTOCOL", request.getParameter("PROTOCOL"));
                // Directory and file are joined with no separator, so the directory must end with
                // one, e.g. "/rec/" + "rec_0". A recorded session without a directory gets neither
                // this attribute nor ADDED_IN_DB.
                if(record && outputDir != null && outputFile != null)
                    session.setAttribute("RECORDED_FILE", outputDir + outputFile);
                else if(!record){
                    session.setAttribute("ADDED_IN_DB","false");
                }
                Object auditId = PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUDIT_ID");
                // When LINK_ID is set, APP_NAME must be too, or its toString throws
                // NullPointerException.
                if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "LINK_ID") != null)
                {
                    String session_Link_ID = PasstrixliteUtil.getSessionDataTypeAttribute(request, "LINK_ID").toString();
                    String appName = PasstrixliteUtil.getSessionDataTypeAttribute(request, "APP_NAME").toString();
                    session.setAttribute("LINK_ID", session_Link_ID);
                    session.setAttribute("APP_NAME", appName);
                }
                if(auditId != null && !auditId.equals("")){
                    session.setAttribute("AUDIT_ID", auditId.toString());
                }
                Object orgKey= PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "ORG_KEY");
                if(orgKey != null && !orgKey.equals("")){
                    session.setAttribute("ORG_KEY", orgKey.toString());
                }

                // These three values are read directly from the HttpSession, not through
                // PasstrixliteUtil.
                String resourceName = (String) request.getSession().getAttribute("RESOURCE_NAME");
                String dnsName = (String) request.getSession().getAttribute("DNS_NAME");
                String lastAccessedTIme = (String) request.getSession().getAttribute("LAST_ACCESSED_TIME");
                session.setAttribute("RESOURCE_NAME", resourceName);
                session.setAttribute("DNS_NAME", dnsName);
                session.setAttribute("LAST_ACCESSED_TIME", lastAccessedTIme);


                // The map key and request attribute come from the WEB_SESSION_ID request
                // parameter, replacing the creation-time id read above. A HashMap accepts a null
                // key when the parameter is absent.
                sessionId = request.getParameter("WEB_SESSION_ID");
                request.setAttribute(
                        "WEB_SESSION_ID", sessionId);
                if (sessionMap == null) {
                    sessionMap = new HashMap();
                }
                sessionMap.put(sessionId, session);
                // Writing the map back stores a freshly created map in the session.
                PasstrixliteUtil.setSessionCollectionTypeAttribute(request, WEB_SESSIONS, sessionMap);
            }
        }
        return session;
    }

    @Override
    public void service(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        super.service(request, response);
    }

    /**
     * Keystrokes reach the base handler only after the connector reports the password as entered.
     * Before that they are dropped and true is still returned. The cast requires a
     * DefaultWebSession.
     */
    @Override
    protected boolean handleKeyStrokes(HttpServletRequest request,
            AbstractWebTerminalSession session) {
       if (((DefaultWebSession) session).isKeyStrokesAllowed()) {
            return super.handleKeyStrokes(request, session);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void sendResponse(HttpServletRequest request,
            HttpServletResponse response, byte[] arr, int code)
            throws IOException {
        // The session id comes from the request parameter, or else from the HTTP-session
        // attribute. Concatenating a missing attribute yields the string "null", which simply
        // finds no session.
        HashMap sessionMap = (HashMap) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, WEB_SESSIONS);
        String sessionId = request.getParameter("WEB_SESSION_ID");
        DefaultWebSession session = null;
        if(sessionMap != null ){
        if (sessionId == null) {
            sessionId = "" + PasstrixliteUtil.getSessionDataTypeAttribute(request, "WEB_SESSION_ID");
        }
        session = (DefaultWebSession) sessionMap.get(sessionId);
        }
        // Three outcomes: a live session with a pending redirect, a live session with normal
        // output, or a missing or disconnected session.
        if (session != null && !session.isDisconnected()) {
            if (session.doRedirect()) {
                String redirectUrl = session.getErrorRedirectUrl();
                // The error code is appended with "?" or "&" depending on whether the URL already
                // has a query, e.g. "/err.jsp?x=1" with code 5 becomes
                // "/err.jsp?x=1&ERROR_CODE=5".
                String errorParam = "?";
                if (redirectUrl.contains(errorParam)) {    // No I18N
                    errorParam = "&";    // No I18N
                }
                errorParam += "ERROR_CODE=" + session.getErrorCode();    // No I18N
                // When the URL is empty, nothing is passed on to the base sendResponse in this
                // branch.
                if (redirectUrl != null && !redirectUrl.equals("")) {
                    String data = new String(arr, charSetName);
                    // The script carries this request's nonce so that a nonce-based
                    // Content-Security-Policy lets it run.
                    data += "<script nonce='" + PMPSecurityUtil.getNonceValue(request) + "'>window.location='" + redirectUrl + errorParam + "'</script>";    // No I18N
                    super.sendResponse(request, response, data.getBytes(charSetName), code);
                }
            } else {
            	String data=new String(arr, charSetName);    // No I18N
            	/*
     			 * Passtrix ssh console in different colours
     			 */
            	int position=data.indexOf("<pre");
            	// Only output with a pre block is rewritten. Each replace changes every
            	// occurrence: the block becomes editable with spellcheck off, some colors are
            	// remapped, bold tags are dropped and the fixed 80-column width is removed.
            	if(position>-1){
            		data=data.replace("<pre","<pre contentEditable=\"true\" spellcheck=\"false\" ");    // No I18N
            		data=data.replace(";color:#00ff00",";color:#dadada");    // No I18N
            		data=data.replace("color:#0000cc","color:#3498db");    // No I18N
            		data=data.replace("color:#0000ff","color:#3498db");    // No I18N
            		data=data.replace("color:#ff0000","color:#f42424");    // No I18N
            		data=data.replace("color:#cc0000","color:#f42424");    // No I18N
            		data=data.replace("color:#00cc00","color:#00ff00");    // No I18N
            		data=data.replace("<b>","");    // No I18N
            		data=data.replace("</b>","");    // No I18N
            		data=data.replace("width:80em;","");    // No I18N
            		data=data.replace("width=\"80\" ","");    // No I18N
            	}
                super.sendResponse(request, response, data.getBytes(charSetName), code);
            }
        } else {
            String data = new String(arr, charSetName);
            // An ended session whose connector reported success gets a script that clears
            // onbeforeunload, so no leave prompt appears, and then closes the window.
            Boolean sessionStatus = (session != null) ? session.getSessionStatus() : null;
            if (sessionStatus != null && sessionStatus == true) {
                data += "<script nonce='" + PMPSecurityUtil.getNonceValue(request) + "'>window.onbeforeunload = function(){};window.close()</script>";    // No I18N
            }
            // The ended session is removed from the shared map under the same id it was looked up
            // by.
            if(sessionMap!=null&&session!=null){
            	sessionMap.remove(sessionId);
            }
            super.sendResponse(request, response, data.getBytes(charSetName), code);
        }
    }

    /**
     * The cast fails with ClassCastException for a non-String url. A null url stores null, and the
     * same map is returned.
     */
    public HashMap setErrorRedirectUrl(HashMap<String, String> attributes, Object url) {
        attributes.put("ERROR_REDIRECT_URL", (String) url);
        return attributes;
    }

    /**
     * Inner session class; as an HttpSessionBindingListener it is closed when the container
     * reports it unbound from an HTTP session.
     */
    public class DefaultWebSession extends AbstractWebTerminalSession implements HttpSessionBindingListener {

        private HttpSession httpSession;

        /**
         * Null until connect runs. isKeyStrokesAllowed, isTimedOut, getSessionStatus and
         * transferFile all read it.
         */
        private VTConnector connector;
        Credentials[] credArray;
        /**
         * redirect and error_code are set by the connect callback on failure and read by
         * sendResponse to build the redirect.
         */
        boolean redirect = false;
        int error_code = 0;
        HashMap<String, String> attributes = new HashMap<String, String>();
        String sessionId;

        /**
         * Creates a session bound to the given HTTP session, using the given
         * credentials (may be null) and connection attributes.
         */
        @SuppressWarnings("deprecation")
        public DefaultWebSession(HttpSession httpSession, Credentials[] credArray,
                HashMap<String, String> attributes) throws IOException, ProfileException,
                AuthenticationException {
            super();
            this.httpSession = httpSession;
            this.credArray = credArray;
            this.attributes = attributes;
            redirect = false;
            // The id is the creation time in milliseconds, so sessions created in the same
            // millisecond get the same id.
            sessionId = (new Date()).getTime() + "";
            setAttribute("WEB_SESSION_ID", sessionId);
        }

        /**
         * On failure with credentials, the callback prints a message and arms the redirect only if
         * an error URL is configured. Without credentials, it blocks on readLine, clears the
         * screen and calls connect again, which builds a new connector each time.
         */
        @Override
        public void connect(WebVirtualTerminal virtualTerminal) {
            VTConnector.Callback callback = new VTConnector.Callback() {
                        @Override
                        public void connectionFailed(Exception ex, int error_code) {
                           if (DefaultWebSession.this.credArray != null) {
                                try {
                                    virtualTerminal.getEmulation().writeString(I18NUserUtil.getMsg("java.VirtualTerminal.Failed_To_Connect"));
                                } catch (Exception ex1) {
                                    Logger.getLogger(WebTerminalController.class.getName()).log(Level.SEVERE, null, ex1);
                                }
                            if (DefaultWebSession.this.getErrorRedirectUrl() != null) {
                                DefaultWebSession.this.redirect = true;
                                DefaultWebSession.this.error_code = error_code;
                            }
                        } else {
                            // Without credentials, let the user retry the connection
                            virtualTerminal.getEmulation().writeString("Press RETURN to try again.");
                            virtualTerminal.getEmulation().readLine();
                            virtualTerminal.getEmulation().clearScreen();
                            DefaultWebSession.this.connect(virtualTerminal);
                        }

                    }

                };

            // orgId and sessionSSO come from thread-local values, so they are whatever is set on
            // the thread that calls connect.
            attributes.put("orgId",MSPUtil.getOrgIdFromThreadLocal());
            attributes.put("sessionSSO", PassTrixFilter.sessionIDSSOFromCookie.get());
            connector = new VTConnector(virtualTerminal, callback, credArray, attributes);
            connector.setIsTerminal(true);
            connector.start();
        }

        /**
         * After the closing notice, the autologon mapping is removed using the sessionSSO and
         * UNIQUEID stored earlier. Any failure, such as an already invalidated HTTP session, is
         * logged only at FINEST.
         */
        @Override
        public void doDisconnected() {
            super.doDisconnected();
            getVirtualTerminal().getEmulation().writeString("\nCONNECTION CLOSED");
             HashMap sessionMap =null;
             try
                {
                 AutologonUtils.removeUserAndRemoteSessionMapping(attributes.get("sessionSSO"),new String[]{attributes.get("UNIQUEID")});
                 sessionMap = (HashMap)httpSession.getAttribute(WEB_SESSIONS);
                }
                catch(Exception e)
                {
                    logger.log(Level.FINEST,"Session invalidated due to automated logging out", e);
                }
        }

        public void valueBound(HttpSessionBindingEvent arg0) {
        }

        /**
         * Closing on unbind ties the terminal's lifetime to its HTTP-session binding.
         */
        public void valueUnbound(HttpSessionBindingEvent arg0) {
            close();
        }

        public String getErrorRedirectUrl() {

            // Null when no redirect URL was configured, which stops connect's failure callback
            // from arming the redirect.
            return attributes.get("ERROR_REDIRECT_URL");
        }

        public boolean doRedirect() {
            return redirect;
        }

        public int getErrorCode() {
            return error_code;
        }

        /**
         * All connector-backed getters throw NullPointerException if connect has not yet run.
         */
        public boolean isKeyStrokesAllowed() {
            return connector.isPasswordEntered();
        }

        public boolean isTimedOut() {
            return connector.isTimedOut();
        }

        public Boolean getSessionStatus() {
            return connector.isSessionSuccess();
        }

        /**
         * Delegates to the connector's SCP transfer. Any exception is printed and reported as
         * false, so callers see only a boolean.
         */
        public boolean transferFile(String path, String fileName, InputStream pkStream) throws IOException, Exception {
            try {
                return connector.scpFileTransfer(path, fileName, pkStream);

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }
    }
}
