/*
 * Looks up the named user's id and removes it from the user's ignore list. IgnoreResult 3 is sent
 * only if that id was on the list; otherwise no answer is sent.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the target's username. IgnoreResult 3 means no longer ignored.
 */
public class UnignoreUserHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = ObraRix.getInstance().getUserMgr().getUserId(request.readStr());
		if (!session.getUser().ignoredUserIds.remove(userId))
			return;
		
		response.init(EServerMessage.IgnoreResult);
		response.appendInt(3);
		session.send(response);
	}
}
