package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Rates the current guest room by +1 or -1, once per user and room; the owner cannot rate.
 */
public class RateRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int value = request.readInt();
		if (!session.inRoom() || (value != 1 && value != -1))
			return;
		
		Room room = session.getRoomInstance().getInfo();
		if (room.isPublicRoom() || room.ownerId == session.getUser().id)
			return;
		
		// The primary key (room_id, user_id) makes a second vote insert nothing.
		if (ObraRix.getInstance().getDb().executePrepared(false, "INSERT IGNORE INTO room_votes(room_id,user_id,vote) VALUES(?,?,?)", room.id, session.getUser().id, value) != 1)
			return;
		
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE rooms SET rating=rating+? WHERE id=?", value, room.id);
		room.rating += value;
		
		response.init(EServerMessage.RoomRating);
		response.appendInt(room.rating);
		session.send(response);
	}
}
