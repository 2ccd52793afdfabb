// Stand-in for the maker's push notification library: the web socket endpoint through which a browser takes the pushes of an endpoint.
package com.zoho.yali.pushnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.websocket.CloseReason;
import javax.websocket.EndpointConfig;
import javax.websocket.HandshakeResponse;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

/**
 * ws://&lt;server&gt;/pushnotification/&lt;endpoint&gt; (the program's endpoints are PushNotification
 * and ConnectionSocket): the connection of a signed-in user is a session of that endpoint in
 * {@link PushNotifier}, known by its user (accountid and userid: AaaLogin.USER_ID; username), until
 * it closes. A connection with no signed-in user is closed.
 */
@ServerEndpoint(value = "/pushnotification/{endpoint}", configurator = PushNotificationEndpoint.SignedInUser.class)
public class PushNotificationEndpoint
{
	private String endpoint;
	private Consumer<String> sender;

	/** Keeps the request's user (its sign-in) for the session. */
	public static class SignedInUser extends ServerEndpointConfig.Configurator
	{
		@Override
		public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response)
		{
			Principal user = request.getUserPrincipal();
			if (user != null)
			{
				config.getUserProperties().put("username", user.getName());
			}
		}
	}

	@OnOpen
	public void open(Session session, EndpointConfig config, @PathParam("endpoint") String endpoint) throws Exception
	{
		String userName = (String) config.getUserProperties().get("username");
		DataObject login = userName == null ? null : DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL, false));
		if (login == null || !login.containsTable("AaaLogin"))
		{
			session.close(new CloseReason(CloseReason.CloseCodes.VIOLATED_POLICY, "Not signed in"));
			return;
		}
		Map<String, Object> info = new HashMap<>();
		info.put("accountid", login.getFirstRow("AaaLogin").get("USER_ID"));
		info.put("userid", login.getFirstRow("AaaLogin").get("USER_ID"));
		info.put("username", userName);
		this.endpoint = endpoint;
		this.sender = text -> {
			try
			{
				synchronized (session)
				{
					session.getBasicRemote().sendText(text);
				}
			}
			catch (IOException ex)
			{
				throw new UncheckedIOException(ex);
			}
		};
		PushNotifier.addSession(endpoint, info, sender);
	}

	@OnClose
	public void close()
	{
		if (sender != null)
		{
			PushNotifier.removeSession(endpoint, sender);
		}
	}
}
