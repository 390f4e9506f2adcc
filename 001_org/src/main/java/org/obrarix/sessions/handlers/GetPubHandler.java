/*
 * Returns the files string of a public room. The id is looked up with getRoomInfo and accepted
 * only when isPublicRoom holds. Otherwise, including for guestroom ids, the user gets a
 * notification naming the requested id.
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
 * Handles an information request for a public room.
 * 
 */
public class GetPubHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		if (room != null && room.isPublicRoom())
		{
			response.init(EServerMessage.GetPublicRoomFiles);
			// The room id is written both before and after the files string.
			response.appendInt(room.id);
			response.appendStr(room.files);
			response.appendInt(room.id);
			session.send(response);
		}
		else
		{
			session.sendNotif(String.format("Public room #%d does not exist.", roomId));
		}
	}
}
