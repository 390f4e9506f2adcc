/*
 * Enters a public room by id through Session.tryRoom with an empty password; an unknown id, or a
 * room that is not public, is ignored with no reply.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: room id of a public room.
 */
public class OpenPubHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		Room info = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		
		if (info != null && info.isPublicRoom())
			session.tryRoom(roomId, "");
	}
}
