/*
 * Runs a tag search. Only the text before the first space is used, and an empty tag sends nothing.
 * Results come from getGuestRoomSearchResult with true as the second argument and are written as a
 * count followed by each room.
 */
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
 * Handles quicksearch by tag request.
 * 
 */
public class PerformSearch2Handler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Example: "pool party" gives "pool", while input with a leading space gives an empty
		// first token, so the request is dropped.
		String tag = request.readStr().split(" ")[0];
		if (tag.length() > 0)
		{
			List<Room> rooms = ObraRix.getInstance().getNavigator().getGuestRoomSearchResult(tag, true);

			response.init(EServerMessage.GuestRoomSearchResult);
			response.appendInt(1); // Numeric category ID; 1 = search results are highlighted.
			response.appendInt(9);
			// Echoes only the first token, not the full input.
			response.appendStr(tag);
			response.appendInt(rooms.size());
			for (Room room : rooms)
			{
				response.appendObject(room);
			}
			
			session.send(response);
		}
	}
}
