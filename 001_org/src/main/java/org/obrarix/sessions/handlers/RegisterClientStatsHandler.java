/*
 * Writes the client's reported stats to the server log, tagged with the session and the user's id,
 * using the request's own text form; nothing is stored and nothing is sent back.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The client reports its stats; they are only logged.
 */
public class RegisterClientStatsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		ObraRix.getInstance().getLogger().info(session, String.format("Client stats of user #%d: %s", session.getUser().id, request.toString()));
	}
}
