/*
 * Finds the user's accepted buddies in either direction of user_imbuddies, keeps those with a live
 * session inside a guest room, and sends those rooms as a guest room search result.
 */
package org.obrarix.sessions.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

/**
 * Lists the guest rooms where the user's online buddies are now.
 */
public class GetRoomsWithFriendsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = session.getUser().id;
		// Keyed by room id, so two buddies in one room list it once, in the order the rooms were
		// first met.
		Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
		
		// UNION removes duplicate ids and takes its column name from the first SELECT, so every
		// row is read as buddy_id.
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT user2_id AS buddy_id FROM user_imbuddies WHERE user_id=? AND accepted=1"
				+ " UNION SELECT user_id FROM user_imbuddies WHERE user2_id=? AND accepted=1", userId, userId);
		while (result.row())
		{
			Session buddy = ObraRix.getInstance().getSessionMgr().getSessionByUserId(result.getInt("buddy_id"));
			if (buddy != null && buddy.inRoom() && buddy.getRoomInstance().getInfo().isGuestRoom())
			{
				Room room = buddy.getRoomInstance().getInfo();
				rooms.put(room.id, room);
			}
		}
		result.release();
		
		response.init(EServerMessage.GuestRoomSearchResult);
		response.appendInt(0);
		response.appendInt(4);
		response.appendStr("");
		response.appendInt(rooms.size());
		for (Room room : rooms.values())
		{
			response.appendObject(room);
		}
		
		session.send(response);
	}
}
