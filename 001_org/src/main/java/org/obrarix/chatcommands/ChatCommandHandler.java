package org.obrarix.chatcommands;

import org.obrarix.sessions.Session;

/**
 * Handles one chat command, typed in a room as ":name body" (see ChatCmdRegistry).
 */
public interface ChatCommandHandler {
    public String getDescription();

    /**
     * @return the right a role needs to run the command, or null for everyone
     */
    public String getRequiredRight();

    /**
     * @return true when the text was handled as a command; false lets it be said as normal chat
     */
    public boolean handle(Session session, String body);
}
