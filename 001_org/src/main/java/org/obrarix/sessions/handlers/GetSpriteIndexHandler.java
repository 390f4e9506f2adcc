package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The client's sprite aliases: none, the client uses the sprite names as they are.
 */
public class GetSpriteIndexHandler implements SessionMessageHandler
{
	/** No EServerMessage name fits this reply. */
	private static final int SPRITE_INDEX = 295;
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		response.init(SPRITE_INDEX);
		response.appendInt(0);
		session.send(response);
	}
}
