// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.events;

public interface EventListener {

    void processEvent(Event event);
}
