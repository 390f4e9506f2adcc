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
 * Handles requests for the top rated guestrooms.
 * 
 */
public class GetHighRatedRoomsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<Room> rooms = ObraRix.getInstance().getNavigator().getTopRatedRooms();
		
		// Same room-list layout as the own-rooms, category and search replies. Only the second int
		// and the string differ.
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0); // Special: category id containing special highlighted rooms does not need to be highlighted.
		response.appendInt(2);
		response.appendStr("");
		// The count must equal the number of rooms serialized below.
		response.appendInt(rooms.size());
		for (Room room : rooms)
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
