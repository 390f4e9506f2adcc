package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles the deletion of guestrooms.
 * 
 */
public class DeleteRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		if (room != null)
		{
			// Only the owner may delete. Unknown rooms and other users are ignored, and no reply
			// is sent either way.
			if (session.getUser().id == room.ownerId)
			{
				ObraRix.getInstance().getRoomMgr().deleteGuestRoom(roomId);
			}
		}
	}
}
