package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

/**
 * Request: room id, password. A user without rights rings at a doorbell room (state 1) and waits
 * for AnswerDoorbell; anyone else goes on to Session.tryRoom.
 */
public class OpenFlatHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		open(session, roomId, request.readStr(), response);
	}
	
	static void open(Session session, int roomId, String password, ServerMessage response)
	{
		Room info = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		if (info == null)
			return;
		
		User user = session.getUser();
		if (info.state == 1 && session.authenticatedRoomId != roomId && user.id != info.ownerId
			&& !user.role.hasRight("fuse_enter_any_room") && !user.role.hasRight("fuse_any_room_controller")
			&& !ObraRix.getInstance().getRoomMgr().getRightsForRoom(roomId).containsKey(user.id))
		{
			RoomInstance room = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false);
			
			// Doorbell with no name tells the user to wait for an answer.
			response.init((room != null && room.ringDoorbell(session)) ? EServerMessage.Doorbell : EServerMessage.FlatAccessDenied);
			session.send(response);
			return;
		}
		
		session.tryRoom(roomId, password);
	}
}
