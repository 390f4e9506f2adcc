package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the bot's virtual id. Rights holders send a bot out of the room.
 */
public class KickBotHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomUser user = session.getRoomUser();
		int virtualId = request.readInt();
		
		if (user != null && (user.hasRoomRights || user.hasRoomOwner))
			session.getRoomInstance().removeBot(virtualId);
	}
}
