/*
 * Reads up to 20 of the user's room visits, newest first, each joined to its room and its owner's
 * username, and sends them as a guest room search result. A visit whose room or owner row is
 * missing drops out of the inner joins, so fewer than 20 rooms may come back.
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
 * Lists the guest rooms the user entered lately, newest first (visits are recorded by the
 * navigator's room-enter listener).
 */
public class GetRecentRoomsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<Room> rooms = new ArrayList<Room>();
		
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM user_roomvisits v JOIN rooms r ON r.id=v.room_id "
				+ "JOIN users u ON u.id=r.owner_id WHERE v.user_id=? ORDER BY v.visited DESC LIMIT 20", session.getUser().id);
		while (result.row())
		{
			rooms.add(Room.parse(result));
		}
		result.release();
		
		response.init(EServerMessage.GuestRoomSearchResult);
		// This header is shared with GetRoomsWithFriendsHandler, which sends 4 where this sends 7.
		response.appendInt(0);
		response.appendInt(7);
		response.appendStr("");
		response.appendInt(rooms.size());
		for (Room room : rooms)
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
