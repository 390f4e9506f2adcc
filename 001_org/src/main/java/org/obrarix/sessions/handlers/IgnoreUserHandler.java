package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the target's username. The ignore list lives in memory for this login only; the room
 * does not deliver an ignored user's chat. IgnoreResult 1 means ignored.
 */
public class IgnoreUserHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = ObraRix.getInstance().getUserMgr().getUserId(request.readStr());
		if (userId == 0 || userId == session.getUser().id)
			return;
		
		session.getUser().ignoredUserIds.add(userId);
		
		response.init(EServerMessage.IgnoreResult);
		response.appendInt(1);
		session.send(response);
	}
}
