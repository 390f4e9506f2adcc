/*
 * Runs a free-text room search on the trimmed criteria, passing false as the second argument to
 * getGuestRoomSearchResult. The reply echoes the criteria back together with the matching rooms.
 * An empty or all-blank criteria string sends nothing.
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
 * Handles search requests.
 * 
 */
public class PerformSearchHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Because of trimming, "  " becomes empty and is dropped, while " lobby " is searched and
		// echoed as "lobby".
		String criteria = request.readStr().trim();
		if (criteria.length() > 0)
		{
			List<Room> rooms = ObraRix.getInstance().getNavigator().getGuestRoomSearchResult(criteria, false);
			
			response.init(EServerMessage.GuestRoomSearchResult);
			response.appendInt(1); // Numeric category ID; 1 = search results are highlighted.
			response.appendInt(9);
			response.appendStr(criteria);
			response.appendInt(rooms.size());
			for (Room room : rooms)
			{
				response.appendObject(room);
			}
			
			session.send(response);
		}
	}
}
