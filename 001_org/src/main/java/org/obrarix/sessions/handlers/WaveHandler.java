/*
 * Broadcasts a Wave message with the sender's room virtual id to the sender's room; a session
 * without a room avatar is ignored.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class WaveHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null)
			return;
		
		response.init(EServerMessage.Wave);
		response.appendInt(session.getRoomUser().virtualId);
		session.getRoomInstance().broadcast(response);
	}
}
