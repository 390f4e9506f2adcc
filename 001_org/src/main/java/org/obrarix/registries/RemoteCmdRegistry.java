/*
 * Holds one static map shared by all threads from command name to handler. register replaces any
 * handler already under the same name, unregister of an unknown name does nothing, and lookup
 * gives null for a null or unknown name.
 */
package org.obrarix.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.remote.RemoteCommandHandler;

/**
 * Remote command names (the first word of a UDP line, case-sensitive) to their handlers.
 */
public final class RemoteCmdRegistry {
    private static final Map<String, RemoteCommandHandler> entries = new ConcurrentHashMap<String, RemoteCommandHandler>();

    private RemoteCmdRegistry() {}

    public static final void register(String name, RemoteCommandHandler handler) {
        // Names are stored as given, so "Alert" and "ALERT" are separate entries.
        RemoteCmdRegistry.entries.put(name, handler);
    }

    public static final void unregister(String name) {
        RemoteCmdRegistry.entries.remove(name);
    }

    public static final RemoteCommandHandler lookup(String name) {
        return (name != null) ? RemoteCmdRegistry.entries.get(name) : null;
    }
}
