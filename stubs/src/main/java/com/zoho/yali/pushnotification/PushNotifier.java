// Stand-in for the maker's push notification library: pushes messages to the open sessions of an endpoint.
package com.zoho.yali.pushnotification;

import com.zoho.yali.pushnotification.message.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The web socket side registers each open session of an endpoint with what it knows of it
 * (userid, accountid, ...) and how to send to it; notify sends each matching session its own
 * message.
 */
public class PushNotifier
{
	private static final Logger LOGGER = Logger.getLogger(PushNotifier.class.getName());
	private static final Map<String, List<Session>> ENDPOINTS = new ConcurrentHashMap<>();

	private static class Session
	{
		final Map<String, Object> info;
		final Consumer<String> sender;

		Session(Map<String, Object> info, Consumer<String> sender)
		{
			this.info = info;
			this.sender = sender;
		}
	}

	public static void addSession(String endpoint, Map<String, Object> sessionInfo, Consumer<String> sender)
	{
		ENDPOINTS.computeIfAbsent(endpoint, e -> new CopyOnWriteArrayList<>()).add(new Session(sessionInfo, sender));
	}

	public static void removeSession(String endpoint, Consumer<String> sender)
	{
		List<Session> sessions = ENDPOINTS.get(endpoint);
		if (sessions != null)
		{
			sessions.removeIf(s -> s.sender == sender);
		}
	}

	/**
	 * Sends to the endpoint's sessions the filter accepts; a null message for a session sends
	 * nothing to it. With ignoreFailures unset, the first failure to build or send stops the
	 * rest and is thrown.
	 */
	public static int notify(String endpoint, Predicate<Map<String, Object>> filter, Message<?> message, boolean ignoreFailures) throws Exception
	{
		int sent = 0;
		List<Session> sessions = ENDPOINTS.get(endpoint);
		if (sessions == null)
		{
			return 0;
		}
		for (Session session : sessions)
		{
			if (filter != null && !filter.test(session.info))
			{
				continue;
			}
			try
			{
				Object body = message.getMessage(session.info);
				if (body != null)
				{
					session.sender.accept(body.toString());
					sent++;
				}
			}
			catch (Exception ex)
			{
				if (!ignoreFailures)
				{
					throw ex;
				}
				LOGGER.log(Level.FINE, "Push to a session of " + endpoint + " failed", ex);
			}
		}
		return sent;
	}
}
