/*
 * Delivers a private message inside a room: the text is split into a recipient name and the
 * message, and the same whisper packet goes to both sender and recipient before it is logged with
 * the recipient's user id.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.support.ChatlogEntry;

public class WhisperHandler implements SessionMessageHandler {
	@Override
	public void handle(final Session session, final ClientMessage request, final ServerMessage response) {
		// Splits at the first space only, so "bob hi there" gives ["bob", "hi there"], while "bob"
		// alone gives one part and is dropped.
		final String[] data = request.readStr().split(" ", 2);
		if (data.length != 2) {
			return;
		}
		
		if (session.getRoomUser() != null) {
			final RoomUser receiver = session.getRoomInstance().getRoomUserByUsername(data[0]);
			// Unknown names and whispers to oneself are ignored.
			if (receiver != null && receiver != session.getRoomUser()) {
				response.init(EServerMessage.Whisper);
				response.appendInt(session.getRoomUser().virtualId);
				response.appendStr(data[1]);
				response.appendBool(false);
				
				session.send(response);
				receiver.getSession().send(response);
				
				final ChatlogEntry chatlog = new ChatlogEntry(session.getUser().id, session.getRoomInstance().getInfo().id, ChatlogEntry.Type.whisper, data[1], receiver.getUser().id);
				ObraRix.getInstance().getSupportCenter().addChatlog(chatlog);
			}
		}
	}
}
