package org.obrarix.sessions.handlers;

import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: a count, then that many user ids. Only the room owner may take rights; the users need
 * not be in the room.
 */
public class TakeRightsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
			return;
		
		Map<Integer, String> rights = ObraRix.getInstance().getRoomMgr().getRightsForRoom(session.getRoomInstance().getInfo().id);
		int count = request.readInt();
		for (int i = 0; i < count; i++)
		{
			// 0 also marks the end of the body, so a count larger than the ids sent stops here.
			int userId = request.readInt();
			if (userId == 0)
				break;
			
			if (rights.remove(userId) != null)
				takeRights(session, userId, response);
		}
	}
	
	/**
	 * Removes the rights row, tells the target if it is in the room, and tells the owner.
	 */
	static void takeRights(Session session, int userId, ServerMessage response)
	{
		RoomInstance room = session.getRoomInstance();
		ObraRix.getInstance().getRoomMgr().removeRoomRights(room.getInfo().id, userId);
		
		RoomUser target = room.getRoomUserByUserId(userId);
		if (target != null && !target.hasRoomOwner)
		{
			target.hasRoomRights = false;
			response.init(EServerMessage.YouAreNotController);
			target.getSession().send(response);
		}
		
		response.init(EServerMessage.FlatControllerRemoved);
		response.appendInt(room.getInfo().id);
		response.appendInt(userId);
		session.send(response);
	}
}
