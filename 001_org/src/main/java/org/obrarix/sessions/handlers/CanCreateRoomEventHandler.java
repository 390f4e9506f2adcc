package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Tells whether the user may start an event here: true with code 0, or false with code 1.
 */
public class CanCreateRoomEventHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		boolean allowed = StartEventHandler.ownsCurrentRoom(session);
		
		response.init(EServerMessage.CanCreateRoomEvent);
		response.appendBool(allowed);
		response.appendInt(allowed ? 0 : 1);
		session.send(response);
	}
}
