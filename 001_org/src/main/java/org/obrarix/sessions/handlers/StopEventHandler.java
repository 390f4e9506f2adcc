/*
 * Lets the owner of the current guest room end its event: it deletes the room_events row, clears
 * room.hasEvent and broadcasts RoomEvent with "-1" as the no-event marker.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Ends the running event of the owner's current room and tells the room.
 */
public class StopEventHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!StartEventHandler.ownsCurrentRoom(session))
			return;
		
		Room room = session.getRoomInstance().getInfo();
		ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM room_events WHERE room_id=?", room.id);
		// The flag is cleared and the broadcast is sent even when the delete removed no row.
		room.hasEvent = false;
		
		response.init(EServerMessage.RoomEvent);
		response.appendStr("-1");
		session.getRoomInstance().broadcast(response);
	}
}
