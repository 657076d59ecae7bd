// Stand-in for the game's listener manager (host API): typed campaign listeners, looked up by class.
package com.fs.starfarer.api.campaign.listeners;

import java.util.ArrayList;
import java.util.List;

public class ListenerManagerAPI {
    private final List<Object> listeners = new ArrayList<>(), transients = new ArrayList<>();

    public void addListener(Object listener, boolean isTransient) { if (!listeners.contains(listener)) listeners.add(listener); if (isTransient) transients.add(listener); }
    /** Host: a save keeps none of the transient listeners. */
    public void dropTransient() { listeners.removeAll(transients); transients.clear(); }
    public boolean hasListenerOfClass(Class<?> c) {
        for (Object l : listeners) if (c.isInstance(l)) return true;
        return false;
    }
    public <T> List<T> getListeners(Class<T> c) {
        List<T> r = new ArrayList<>();
        for (Object l : listeners) if (c.isInstance(l)) r.add(c.cast(l));
        return r;
    }
}
