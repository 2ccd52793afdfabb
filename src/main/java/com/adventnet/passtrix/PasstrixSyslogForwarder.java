/*
 * Sends syslog messages to a remote server over TCP, TLS or UDP by overriding the parent
 * forwarder's send methods. tcpSend chooses between TLS and plain TCP from the config's "protocol"
 * value, and udpSend always uses a datagram. The TCP and UDP paths use the socket, stream and
 * address that the inherited initSockets prepares. The TLS path keeps its own connection in
 * instance fields, reuses it across calls and rebuilds it once it has been closed. Both stream
 * paths retry a failed write once after a SocketException, and every failure is logged and
 * returned as false rather than thrown.
 */
package com.adventnet.passtrix;

import com.manageengine.ads.fw.onpremise.logging.logforwarder.impl.SyslogForwarder;
import com.manageengine.ads.fw.util.CommonUtil;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class PasstrixSyslogForwarder extends SyslogForwarder{

	private static final Logger LOGGER = Logger.getLogger(PasstrixSyslogForwarder.class.getName());

	/**
	 * A null socket means there is no live TLS connection, and closeTlsSocket resets both fields
	 * to null so the next initTlsSocket call reconnects.
	 */
	private SSLSocket tlsSocket = null;
	private DataOutputStream tlsOutputStream = null;
	
	@Override
	public boolean tcpSend(String message, HashMap config) throws UnknownHostException {
		String protocol = (String) config.get("protocol");		
		// The comparison ignores case, and a missing protocol value falls through to plain TCP.
		if("tls".equalsIgnoreCase(protocol)) {
			return tlsSend(message, config);
		} else {
			try {
				initSockets("tcp", config);
				// The newline closes each record so the receiver can split messages on the stream.
				tcpOPStream.write((message + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (SocketException e) {
				// The one-second pause before the single retry can be turned off by the product
				// parameter, and "true" is passed as the default.
				String isWaitEnabled = CommonUtil.getProductParamValue("LOGFORWARDER_WAIT_ON_SOCKET_ERROR", "true");
				if (Boolean.parseBoolean(isWaitEnabled)) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ie) {
						// Restores the interrupt flag for the caller, and the retry still runs.
						Thread.currentThread().interrupt();
					}
				}
				// Only one retry is made, and a second failure returns false instead of throwing.
				try {
					initSockets("tcp", config);
					tcpOPStream.write((message + "\n").getBytes(StandardCharsets.UTF_8));
				} catch (Exception e1) {
					LOGGER.log(Level.INFO, "PasstrixSyslogForwarder.tcpSend", e1);
					return false;
				}
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "PasstrixSyslogForwarder.tcpSend", e);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Sends message over a TLS socket.
	 * 
	 * @param message Message to be sent
	 * @param config configuration map of the syslog server
	 * @return true if message was successfully sent, false otherwise
	 */
	private boolean tlsSend(String message, HashMap config) {
		try {
			initTlsSocket(config);
				try {
					tlsOutputStream.write((message + "\n").getBytes(StandardCharsets.UTF_8));
				}
				catch (SocketException e) {
					String isWaitEnabled = CommonUtil.getProductParamValue("LOGFORWARDER_WAIT_ON_SOCKET_ERROR", "true");
					if (Boolean.parseBoolean(isWaitEnabled)) {
						// An interrupt during this sleep reaches the outer catch and the method
						// returns false.
						Thread.sleep(1000L);
					}
					// Closing first is required because initTlsSocket only builds a new socket
					// when the field is null or closed, so a broken socket that is still open
					// would otherwise be reused.
					closeTlsSocket();
					initTlsSocket(config);
					tlsOutputStream.write((message + "\n").getBytes(StandardCharsets.UTF_8));
				}
				return true;
		} catch(Exception e) {
			LOGGER.log(Level.INFO, "PasstrixSyslogForwarder.tlsSend", e);
			return false;
		}
	}
	
	/**
	 * Initializes a TLS socket.
	 * 
	 * @param config configuration map of the syslog server
	 * @throws Exception if the socket cannot be created or the handshake fails
	 */
	private void initTlsSocket(HashMap config) throws Exception {
		if(tlsSocket == null || tlsSocket.isClosed()) {
			String hostname = (String) config.get("HOST");
			// PORT is stored as a String, so a non-numeric value throws here and tlsSend returns
			// false.
			int port = Integer.parseInt((String) config.get("PORT"));
			
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			
			tlsSocket = (SSLSocket) factory.createSocket(hostname, port);
			// SO timeout for read operation on socket
			tlsSocket.setSoTimeout(10000);
			SSLParameters params = tlsSocket.getSSLParameters();
			// enabled HTTPS endpoint identification
			// the certificate hostname will be crosschecked and if the hostname doesn't match, connection will be dropped
			params.setEndpointIdentificationAlgorithm("HTTPS");
			tlsSocket.setSSLParameters(params);
			
			try {
				// Starting the handshake explicitly makes certificate and hostname failures show
				// up now, and the catch clears the fields so the next send starts fresh.
				tlsSocket.startHandshake();
				tlsOutputStream = new DataOutputStream(tlsSocket.getOutputStream());
			} catch(Exception e) {
				closeTlsSocket();
				throw e;
			}
		}
	}
	
	
	/**
	 * Closes a TLS socket.
	 */
	private void closeTlsSocket() {
		try {
			if(tlsOutputStream != null) {
				tlsOutputStream.close();
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Error closing TLS output stream", e);
		}
		
		try {
			if(tlsSocket != null && !tlsSocket.isClosed()) {
				tlsSocket.close();
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Error closing TLS socket", e);
		}
		
		tlsOutputStream = null;
		tlsSocket = null;
	}
	
	@Override
	public boolean udpSend(String message, HashMap config) throws UnknownHostException {
		try {
			initSockets("udp", config);
			int port = Integer.parseInt((String) config.get("PORT"));
			// Each message travels in its own datagram with no newline, sent to the inherited
			// ipAddress and udpSocket set up by initSockets.
			DatagramPacket pkt = new DatagramPacket(message.getBytes(StandardCharsets.UTF_8), message.getBytes(StandardCharsets.UTF_8).length, ipAddress, port);
			udpSocket.send(pkt);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "PasstrixSyslogForwarder.udpSend", e);
			return false;
		}
	}	
}
