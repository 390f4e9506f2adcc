/*
 * Queries the database for rooms with a running event and marks each parsed Room as having an
 * event. It sends them as a guest room search result tagged with the requested category.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

/**
 * Lists the rooms with a running event of the given event category (0: every category).
 */
public class GetEventsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int categoryId = request.readParseFixedInt();
		List<Room> rooms = new ArrayList<Room>();
		
		// The category is bound twice: a value of 0 or below makes the first test true, so every
		// category matches. Results are newest event first, at most 40.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM room_events e JOIN rooms r ON r.id=e.room_id "
				+ "JOIN users u ON u.id=r.owner_id WHERE (? <= 0 OR e.category_id=?) ORDER BY e.started DESC LIMIT 40", categoryId, categoryId);
		while (result.row())
		{
			Room room = Room.parse(result);
			room.hasEvent = true;
			rooms.add(room);
		}
		// Released once every row has been copied into Room objects.
		result.release();
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(categoryId);
		response.appendInt(12);
		response.appendStr("");
		response.appendInt(rooms.size());
		for (Room room : rooms)
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
