package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetGroupBadgesHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// The schema has no groups, so the list of group badges is always empty.
		response.init(EServerMessage.HabboGroupBadges);
		response.appendInt(0);
		session.send(response);
	}
}
