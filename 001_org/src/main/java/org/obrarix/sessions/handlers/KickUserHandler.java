package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the target's user id. The owner and rights holders may kick anyone in the room but the
 * owner.
 */
public class KickUserHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = request.readInt();
		
		RoomUser kicker = session.getRoomUser();
		if (kicker == null || !(kicker.hasRoomRights || kicker.hasRoomOwner))
			return;
		
		RoomUser target = session.getRoomInstance().getRoomUserByUserId(userId);
		if (target != null && target != kicker && !target.hasRoomOwner)
			target.getSession().kickFromRoom(null);
	}
}
