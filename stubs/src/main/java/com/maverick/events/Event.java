// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.events;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final int id;
    private final boolean state;
    private final Map<String, Object> attributes = new HashMap<>();

    public Event(int id, boolean state) {
        this.id = id;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public boolean getState() {
        return state;
    }

    public Event addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public String getAllAttributes() {
        return attributes.toString();
    }
}
