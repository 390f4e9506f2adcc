package org.obrarix.registries;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.access.UserRole;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

/**
 * Chat command names (lower case) to their handlers. A command is typed as ":name body".
 */
public final class ChatCmdRegistry {
    private static final Map<String, ChatCommandHandler> entries = new ConcurrentHashMap<String, ChatCommandHandler>();

    private ChatCmdRegistry() {}

    public static final void register(String name, ChatCommandHandler handler) {
        ChatCmdRegistry.entries.put(name.toLowerCase(), handler);
    }

    public static final void unregister(String name) {
        ChatCmdRegistry.entries.remove(name.toLowerCase());
    }

    /**
     * Runs the command when text is ":name body", name is registered and the user's role may run
     * it. Returns the handler's answer; false (say it as chat) in every other case.
     */
    public static final boolean parseAndHandleCommand(Session session, String text) {
        if (text == null || text.length() < 2 || text.charAt(0) != ':') {
            return false;
        }

        String[] parts = text.substring(1).split(" ", 2);
        ChatCommandHandler handler = ChatCmdRegistry.entries.get(parts[0].toLowerCase());

        if (handler == null || !ChatCmdRegistry.mayRun(session.getUser().role, handler)) {
            return false;
        }

        return handler.handle(session, parts.length == 2 ? parts[1] : "");
    }

    /**
     * The commands a role may run, sorted by name.
     */
    public static final Map<String, ChatCommandHandler> getAvailableChatCommands(UserRole role) {
        Map<String, ChatCommandHandler> available = new TreeMap<String, ChatCommandHandler>();

        for (Map.Entry<String, ChatCommandHandler> entry : ChatCmdRegistry.entries.entrySet()) {
            if (ChatCmdRegistry.mayRun(role, entry.getValue())) {
                available.put(entry.getKey(), entry.getValue());
            }
        }

        return available;
    }

    private static boolean mayRun(UserRole role, ChatCommandHandler handler) {
        String right = handler.getRequiredRight();
        return right == null || (role != null && role.hasRight(right));
    }
}
