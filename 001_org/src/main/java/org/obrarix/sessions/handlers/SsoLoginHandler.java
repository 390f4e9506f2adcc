package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class SsoLoginHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// A session logs in once: a second ticket would end the session as its own concurrent login.
		if (session.authenticated())
			return;
		
		session.authenticate(request.readStr());
	}
}
