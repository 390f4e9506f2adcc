/*
 * Replies to a room information request for guestrooms only. The client's boolean is echoed back
 * unchanged ahead of the serialized room; unknown ids and public rooms get no reply.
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
 * Handles room information requests.
 * 
 */
public class GetRoomInfoHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		// This value is not interpreted here; it is only echoed back.
		boolean flag = request.readBool();
		
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		if (room != null && room.isGuestRoom())
		{
			// TODO: serialize security? The client seems to fail to do this properly.
			response.init(EServerMessage.GetGuestRoomResult);
			response.appendBool(flag);
			response.appendObject(room);
			session.send(response);
		}
	}
}
