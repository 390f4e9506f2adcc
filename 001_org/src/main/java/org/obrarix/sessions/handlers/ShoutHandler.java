/*
 * Handles a shout: when the sender is in a room and the text is not a chat command, it is shouted
 * to the room and logged for the support center.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.registries.ChatCmdRegistry;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.support.ChatlogEntry;

public class ShoutHandler implements SessionMessageHandler {
	public void handle(final Session session, final ClientMessage request, final ServerMessage response) {
		final String text = request.readStr();
		
		// Text consumed as a chat command is neither broadcast nor logged, and outside a room
		// nothing happens at all.
		if (session.getRoomUser() != null && !ChatCmdRegistry.parseAndHandleCommand(session, text)) {
			session.getRoomInstance().chat(session.getRoomUser(), text, true);
			
			// Shouts have no receiver, so 0 is logged in that place.
			final ChatlogEntry chatlog = new ChatlogEntry(session.getUser().id, session.getRoomInstance().getInfo().id, ChatlogEntry.Type.shout, text, 0);
			ObraRix.getInstance().getSupportCenter().addChatlog(chatlog);
		}
	}
}
