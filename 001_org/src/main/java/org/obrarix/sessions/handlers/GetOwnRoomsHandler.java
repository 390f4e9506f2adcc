package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for the user's own guestrooms.
 * 
 */
public class GetOwnRoomsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Only rooms owned by the session's user. An empty list still gets a reply, with a count
		// of zero.
		List<Room> rooms = ObraRix.getInstance().getRoomMgr().getRoomsForUser(session.getUser().id);
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0); // Special: category id containing own guestrooms does not need to be highlighted.
		response.appendInt(5);
		response.appendStr("");
		response.appendInt(rooms.size());
		for (Room room : rooms)
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
