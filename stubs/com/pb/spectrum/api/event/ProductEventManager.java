// Stand-in for the host platform's cluster event manager: listeners per event class, dispatched
// synchronously in this process.
package com.pb.spectrum.api.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProductEventManager {
    private final Map<Class<?>, List<ProductEventListener>> listeners = new ConcurrentHashMap<>();

    public void registerListener(Class<? extends Serializable> eventClass, ProductEventListener listener) {
        listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterListener(Class<? extends Serializable> eventClass, ProductEventListener listener) {
        listeners.getOrDefault(eventClass, List.of()).remove(listener);
    }

    public void dispatchSynch(Serializable event) throws ProductEventException {
        for (ProductEventListener listener : listeners.getOrDefault(event.getClass(), List.of())) {
            try {
                listener.handleEvent(event);
            } catch (Exception e) {
                throw new ProductEventException(e);
            }
        }
    }
}
