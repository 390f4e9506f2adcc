/*
 * Starts a walk for the caller's room unit toward x, y, but only when the unit exists and canMove
 * allows it; a refused request is dropped without any reply.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: x, y of the tile to walk to.
 */
public class MoveHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomUser user = session.getRoomUser();
		int x = request.readInt();
		int y = request.readInt();
		
		if (user != null && user.canMove())
			user.requestNewTrip(x, y);
	}
}
