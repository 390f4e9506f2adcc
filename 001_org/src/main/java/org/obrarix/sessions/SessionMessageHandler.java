package org.obrarix.sessions;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;

/**
 * Handles one client message id (see SessionMsgRegistry). The response is a shared, reusable
 * message that the session resets after each call.
 */
public interface SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response);
}
