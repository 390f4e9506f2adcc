/*
 * Replies under HomeRoom with a single int, the home room id held on the session's user; no
 * storage is read.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetHomeRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		response.init(EServerMessage.HomeRoom);
		response.appendInt(session.getUser().homeRoomId);
		session.send(response);
	}
}
