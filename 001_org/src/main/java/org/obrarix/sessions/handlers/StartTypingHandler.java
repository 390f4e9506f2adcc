/*
 * Tells the room the user started typing by sending UserTyping with the avatar's virtual id and
 * true; a session without a room avatar is ignored.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class StartTypingHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null)
			return;
		
		response.init(EServerMessage.UserTyping);
		response.appendInt(session.getRoomUser().virtualId);
		response.appendBool(true);
		session.getRoomInstance().broadcast(response);
	}
}
