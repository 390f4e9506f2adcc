/*
 * Broadcasts a dance change to everyone in the room, pairing the user's unit virtual id with the
 * requested dance id.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the dance id, 0 to stop dancing.
 */
public class DanceHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Without a room unit the request is dropped before the dance id is read.
		if (session.getRoomUser() == null)
			return;
		
		response.init(EServerMessage.Dance);
		response.appendInt(session.getRoomUser().virtualId);
		response.appendInt(request.readInt());
		session.getRoomInstance().broadcast(response);
	}
}
