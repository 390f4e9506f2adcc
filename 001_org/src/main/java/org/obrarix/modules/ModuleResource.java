package org.obrarix.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;

/**
 * Base class for complex module resources (loaded rooms/items/avatars).
 */
public abstract class ModuleResource {

    /**
     * Initial capacities only. More event codes or listeners just grow the collections.
     */
    private static final int TOTAL_EVENTS = 500;
    private static final int LISTENERS_PER_EVENT = 10;

    /**
     * Per-resource attachments, guarded by their own lock, independent of the static listener
     * lock.
     */
    private final Map<String, Object> attachments = new HashMap<>();

    /**
     * Attaches an object to the resource, referenced by a given identifier.
     * The attached object can then later be retrieved with get() by using the same identifier.
     *
     * @param key unique attachment identifier
     * @param attachment the object to attach (can be of any type)
     */
    public final void set(String key, Object attachment) {
        // Storing under an existing key replaces the earlier attachment.
        synchronized (attachments) {
            attachments.put(key, attachment);
        }
    }

    /**
     * Deletes the attachment than can be referenced by the given identifier.
     *
     * @param key unique attachment identifier
     */
    public final void unset(String key) {
        synchronized (attachments) {
            attachments.remove(key);
        }
    }

    /**
     * Indicates if the resource has an attached object that can be referenced by the given identifier.
     *
     * @param key unique attachment identifier
     *
     * @return whether an attachment was found for the given identifier
     */
    public final boolean has(String key) {
        synchronized (attachments) {
            // If null was stored under the key, this returns true while get() returns null.
            return attachments.containsKey(key);
        }
    }

    /**
     * Retreives the object attached to the resource, using the given identifier.
     * Make sure that a variable is set prior to retrieving it using has(), as a null value
     * will be returned if the given identifier is unknown.
     *
     * @param key unique attachment identifier
     *
     * @return the attached object, or null if none was found for the given identifier
     */
    public final <T> T get(String key) {
        synchronized (attachments) {
            Object attachment = attachments.get(key);
            if (attachment != null) {
                // Unchecked cast. A mismatched T only fails with ClassCastException where the
                // caller uses the result.
                return (T) attachment;
            }
            return null;
        }
    }

    /**
     * Must overload a toString method so we can easily identify a resource.
     *
     * @return unique string identifier
     */
    @Override
    public abstract String toString();

    // Module event communication --------------------------------------------------------------------------------------

    private static final Map<Integer, ArrayList<ModuleEventListener>> eventListeners = new HashMap<>(TOTAL_EVENTS);

    /**
     * Listeners are static and shared by every resource, keyed by event code. Adding the same
     * listener twice makes it fire twice.
     */
    public static final void addEventListener(int code, ModuleEventListener listener) {
        synchronized (eventListeners) {
            ArrayList<ModuleEventListener> listeners = eventListeners.get(code);
            if (listeners == null) {
                listeners = new ArrayList<>(LISTENERS_PER_EVENT);
                eventListeners.put(code, listeners);
            }
            listeners.add(listener);
        }
    }

    public static final void removeEventListener(int code, ModuleEventListener listener) {
        synchronized (eventListeners) {
            ArrayList<ModuleEventListener> listeners = eventListeners.get(code);
            // remove() takes out one occurrence only.
            if (listeners != null && listeners.remove(listener)) {
                if (listeners.isEmpty()) {
                    // An emptied list is dropped, so the map holds only codes that still have
                    // listeners.
                    eventListeners.remove(code);
                }
            }
        }
    }

    /**
     * Calls all previously added listeners to handle an event, passing the input parameters along.
     *
     * @param code unique event identifier
     * @param args event parameters (attached object of any type)
     */
    protected final void fireEvent(int code) {
        // Listeners receive null as args.
        fireEvent(code, null);
    }

    protected final void fireEvent(int code, Object args) {
        // Handlers run while holding the global listener lock. No other thread can add, remove or
        // fire events until they all return.
        synchronized (eventListeners) {
            ArrayList<ModuleEventListener> listeners = eventListeners.get(code);
            if (listeners != null) {
                // A copy, so a listener may add or remove listeners while it handles the event.
                for (ModuleEventListener listener : new ArrayList<>(listeners)) {
                    try {
                        ObraRix.getInstance().getLogger().debug(this, "firing " + listener.getClass().getName() + " for event #" + code);
                        // A handler's exception is logged and the remaining listeners still run.
                        listener.handle(this, args);
                    }
                    catch (Exception ex) {
                        ObraRix.getInstance().getLogger().error(this, String.format("Error in %s for event #%d.", listener.getClass().getName(), code), ex);
                    }
                }
            }
        }
    }
}
