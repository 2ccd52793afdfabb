// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The terminal servlet. Each request finds its session, types the "keys" parameter into it and
 * answers with the screen as HTML.
 */
public abstract class AbstractWebTerminalController extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    public void init() throws ServletException {
        doInit();
    }

    protected void doInit() throws ServletException {
    }

    protected abstract AbstractWebTerminalSession getWebSession(HttpServletRequest request) throws IOException, com.sshtools.profile.ProfileException, com.sshtools.profile.AuthenticationException;

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        AbstractWebTerminalSession session;
        try {
            session = getWebSession(request);
        } catch (com.sshtools.profile.ProfileException | com.sshtools.profile.AuthenticationException exception) {
            throw new ServletException(exception);
        }
        if (session == null) {
            sendResponse(request, response, "<pre></pre>".getBytes(StandardCharsets.UTF_8), HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        WebContextListener.touched(session);
        handleKeyStrokes(request, session);
        String screen = session.getVirtualTerminal().getEmulation().getText()
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sendResponse(request, response, ("<pre>" + screen + "</pre>").getBytes(StandardCharsets.UTF_8), HttpServletResponse.SC_OK);
    }

    /** Types the request's "keys" parameter into the terminal. */
    protected boolean handleKeyStrokes(HttpServletRequest request, AbstractWebTerminalSession session) {
        String keys = request.getParameter("keys");
        if (keys != null && !keys.isEmpty()) {
            session.getVirtualTerminal().getEmulation().type(keys);
        }
        return true;
    }

    protected void sendResponse(HttpServletRequest request, HttpServletResponse response, byte[] body, int code) throws IOException {
        response.setStatus(code);
        response.setContentType("text/html;charset=UTF-8");
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
    }
}
