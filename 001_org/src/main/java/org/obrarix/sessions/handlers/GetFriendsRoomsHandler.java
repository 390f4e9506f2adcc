/*
 * Lists guest rooms owned by the user's accepted buddies as a guest room search result. One query
 * gathers them with each owner's username, each row becomes a Room, and the list goes out in a
 * single reply.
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
 * Lists the guest rooms owned by the user's accepted buddies (either direction of the relation).
 */
public class GetFriendsRoomsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = session.getUser().id;
		List<Room> rooms = new ArrayList<Room>();
		
		// Both subqueries bind the same user id; rooms are sorted by users_now, most occupied
		// first, and capped at 40.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id IN "
				+ "(SELECT user2_id FROM user_imbuddies WHERE user_id=? AND accepted=1 UNION SELECT user_id FROM user_imbuddies WHERE user2_id=? AND accepted=1)"
				+ " ORDER BY r.users_now DESC LIMIT 40", userId, userId);
		while (result.row())
		{
			rooms.add(Room.parse(result));
		}
		result.release();
		
		response.init(EServerMessage.GuestRoomSearchResult);
		// Unlike GetEventsHandler, the first field here is 0 rather than a category id.
		response.appendInt(0);
		response.appendInt(3);
		response.appendStr("");
		response.appendInt(rooms.size());
		for (Room room : rooms)
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
