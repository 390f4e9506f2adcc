package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: room id, or none for the room the user was let in to at the doorbell. Loads the room as
 * OpenFlat does, without a password; ignored while the user is already loading that room.
 */
public class ReqLoadRoomForUserHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		if (roomId == 0)
			roomId = session.authenticatedRoomId;
		
		if (roomId == 0 || (session.inRoom() && session.getRoomInstance().getInfo().id == roomId && session.getRoomUser() == null))
			return;
		
		OpenFlatHandler.open(session, roomId, "", response);
	}
}
