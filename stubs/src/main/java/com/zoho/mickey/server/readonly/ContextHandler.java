// Stand-in for the maker's server framework: carries a thread's context to the read-only server's work.
package com.zoho.mickey.server.readonly;

public interface ContextHandler
{
	Object getContext(Object data);

	void setContext(Object data, Object context);
}
