// Stand-in for the maker's server framework: topics that deliver messages (data changes) to their listeners.
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Publishers call {@link #publish}; the persistence layer publishes each data change as an
 * OperationInfo on "DataModelTopic" and, at commit, the list of a transaction's OperationInfos on
 * "CommitTopic". Messages are delivered in the order published, one at a time, on the messenger's
 * own thread, so a listener never runs inside the publisher's transaction. A listener's failure
 * is logged and does not stop the others.
 */
public class Messenger
{
	private static final Logger LOGGER = Logger.getLogger(Messenger.class.getName());
	private static final Map<String, List<Subscription>> TOPICS = new ConcurrentHashMap<>();
	private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Messenger");
		thread.setDaemon(true);
		return thread;
	});

	private static class Subscription
	{
		final MessageListener listener;
		final boolean localOnly;
		final DataObjectFilter filter;

		Subscription(MessageListener listener, boolean localOnly, DataObjectFilter filter)
		{
			this.listener = listener;
			this.localOnly = localOnly;
			this.filter = filter;
		}
	}

	/**
	 * Subscribes the listener to the topic. localOnly asks for the messages of this server alone;
	 * this server is the only publisher, so both kinds get the same messages. With a filter only
	 * messages it accepts are delivered.
	 */
	public static void subscribe(String topic, MessageListener listener, boolean localOnly, DataObjectFilter filter)
	{
		unsubscribe(topic, listener);
		TOPICS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(new Subscription(listener, localOnly, filter));
	}

	public static void unsubscribe(String topic, MessageListener listener)
	{
		List<Subscription> subscriptions = TOPICS.get(topic);
		if (subscriptions != null)
		{
			subscriptions.removeIf(s -> s.listener == listener);
		}
	}

	/** Whether a listener takes data changes of the table (one without a filter takes them all). */
	public static boolean listensTo(String table)
	{
		return TOPICS.values().stream().flatMap(List::stream)
				.anyMatch(s -> s.filter == null || s.filter.getTableList().stream().anyMatch(table::equalsIgnoreCase));
	}

	public static void publish(String topic, Object message)
	{
		List<Subscription> subscriptions = TOPICS.get(topic);
		if (subscriptions == null || subscriptions.isEmpty() || message == null)
		{
			return;
		}
		for (Subscription subscription : subscriptions)
		{
			if (subscription.filter != null && !subscription.filter.accept(message))
			{
				continue;
			}
			DELIVERY.execute(() -> {
				try
				{
					subscription.listener.onMessage(message);
				}
				catch (Throwable th)
				{
					LOGGER.log(Level.SEVERE, "Listener " + subscription.listener.getClass().getName() + " failed on a message of " + topic, th);
				}
			});
		}
	}
}
