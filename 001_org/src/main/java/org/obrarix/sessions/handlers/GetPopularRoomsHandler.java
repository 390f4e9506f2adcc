/*
 * Lists the rooms of one navigator category. The category id is read with readParseFixedInt. An
 * unknown id is replaced by a fresh RoomCategory with id -1, so the client still receives a result
 * message carrying that id.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomCategory;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for the rooms of a navigator category.
 * 
 */
public class GetPopularRoomsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int categoryId = request.readParseFixedInt();
		
		RoomCategory category = ObraRix.getInstance().getNavigator().getCategory(categoryId);
		// The fallback keeps the reply shape identical; only the id and the room list differ.
		if (category == null)
		{
			category = new RoomCategory();
			category.id = -1;
		}
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(category.id);
		response.appendInt(1);
		response.appendStr("");
		// The count and the entries both come from category.rooms, so they stay in step.
		response.appendInt(category.rooms.size());
		for (Room room : category.rooms.values())
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
