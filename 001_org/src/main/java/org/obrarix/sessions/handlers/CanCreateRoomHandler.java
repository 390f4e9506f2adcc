package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Tells whether the user may create another guest room: error code 0 (yes) or 1 (own room limit
 * reached), then the limit (property rooms.maxperuser).
 */
public class CanCreateRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		response.init(EServerMessage.CanCreateRoom);
		response.appendInt(mayCreateRoom(session.getUser().id) ? 0 : 1);
		response.appendInt(maxRoomsPerUser());
		session.send(response);
	}
	
	public static int maxRoomsPerUser()
	{
		return ObraRix.getInstance().getProperties().getInt("rooms.maxperuser", 25);
	}
	
	/** Used by CreateRoomHandler as well. */
	public static boolean mayCreateRoom(int userId)
	{
		String count = ObraRix.getInstance().getDb().queryStr("SELECT COUNT(*) FROM rooms WHERE owner_id=?", userId);
		return count != null && Integer.parseInt(count) < maxRoomsPerUser();
	}
}
