/*
 * Serves a websocket at /loginConnection that pushes QR image details to a browser. On open it
 * reads the socketToken that QRLoginClientConfigurator put in the endpoint's user properties,
 * registers the session under it in QRLoginController and sets the idle timeout. Each "getQrImage"
 * message sends fresh image details until QRCODE_IMAGE_COUNT have gone out; any other message, or
 * a null result, closes the socket. Closing removes the token's session and its details with the
 * not-authenticated status.
 */
package com.adventnet.passtrix.qrLogin;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.json.JSONObject;

@ServerEndpoint(value="/loginConnection",configurator = QRLoginClientConfigurator.class,encoders = QRWebsocketEncoder.class, decoders = QRWebsocketDecoder.class)
public class LoginConnectionServlet {

	private static final Logger LOGGER = Logger.getLogger(LoginConnectionServlet.class.getName());
	private Session session;
	private String socketToken;
	/**
	 * Starts at 1 and is checked with <= 3, so requests 1, 2 and 3 are served; after the third it
	 * is 4 and the next request closes the socket.
	 */
	private int counter = 1;
	/**
	 * Idle timeout in milliseconds: the image timeout plus 5000.
	 */
	private long timer = QRLoginUtils.getImageTimeOut() + 5000L;
	public LoginConnectionServlet() {
	}

	@OnOpen
	public void createSession(Session session, EndpointConfig config) {
		LOGGER.log(Level.FINEST, "Login connection servlet has been opened");
		this.session = session;
		// String.valueOf turns a missing property into the text "null", which is then used as the
		// map key.
		socketToken = String.valueOf(config.getUserProperties().get("socketToken"));
		QRLoginController.setUserSession(socketToken, session);
		session.setMaxIdleTimeout(timer);// socket will send data for first three times, so setting a extra time of 5 seconds.
	}

	@OnMessage
	public void getImage(String message) throws IOException {
		if("getQrImage".equals(message)&&counter<=QRLoginConstants.QRCODE_IMAGE_COUNT) {
			JSONObject qrImageDetails = QRLoginUtils.getQrImageDetails(session);
			if(qrImageDetails != null) {
				counter++;
				sendClient(qrImageDetails);
			} else {
				// No image details means the socket is closed rather than left waiting.
				session.close();
			}
		} else {
			session.close();
		}
	}

	@OnClose
	public void removeSession() {
		QRLoginController.removeUserSession(socketToken);				
		// Runs on every close, including closes this class starts itself.
		QRLoginUtils.removeSessionDetails(socketToken, QRLoginConstants.STATUS_NOT_AUTHENTICATED);
		LOGGER.log(Level.FINEST, "Login connection servlet closed");
	}

	@OnError
	public void error(Throwable error) {
		LOGGER.log(Level.SEVERE, error.getMessage());
	}

	/**
	 * Sending goes through QRWebsocketEncoder; a failure is only logged, so the caller never sees
	 * it.
	 */
	public void sendClient(JSONObject qrCodeData) {
		try {
			session.getBasicRemote().sendObject(qrCodeData);
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while sending data to client",e);
		}
	}

}
