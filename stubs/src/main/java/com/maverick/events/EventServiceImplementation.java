// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.events;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands events to the listeners and names event codes from the constants of registered classes.
 */
public class EventServiceImplementation {
    private static final EventServiceImplementation INSTANCE = new EventServiceImplementation();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> names = new ConcurrentHashMap<>();

    public static EventServiceImplementation getInstance() {
        return INSTANCE;
    }

    public void registerEventCodeDescriptor(Class<?> codes) {
        for (Field field : codes.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    names.put(field.getInt(null), field.getName());
                } catch (IllegalAccessException exception) {
                    // public constants only
                }
            }
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public String getEventName(int id) {
        return names.getOrDefault(id, "EVENT_" + Integer.toHexString(id));
    }

    public void fireEvent(Event event) {
        for (EventListener listener : listeners) {
            listener.processEvent(event);
        }
    }
}
