// Stand-in for the maker's server framework: receives the messages of a topic.
package com.adventnet.mfw.message;

public interface MessageListener
{
	/** Where a listener subscribes itself; nothing to do by default. */
	default void initialize() throws Exception
	{
	}

	void onMessage(Object message);
}
