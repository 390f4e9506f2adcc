package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The first request of a connection, before login.
 */
public class SendSessionParamsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// The count, then each parameter as its id and value: 5 is the date format, the others
		// are client switches.
		response.init(EServerMessage.SessionParams);
		response.appendInt(7);
		response.appendInt(0);
		response.appendInt(0);
		response.appendInt(1);
		response.appendInt(1);
		response.appendInt(2);
		response.appendInt(0);
		response.appendInt(3);
		response.appendInt(0);
		response.appendInt(4);
		response.appendInt(1);
		response.appendInt(5);
		response.appendStr("dd-MM-yyyy");
		response.appendInt(7);
		response.appendBool(false);
		session.send(response);
	}
}
