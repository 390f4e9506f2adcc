/*
 * Grants room rights in three steps: it checks the caller and the target in memory, stores the
 * grant through the room manager and sets the target's in-memory flag, then notifies both sides.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the target's user id. Only the room owner may give rights, to another user in the room
 * who does not hold them yet.
 */
public class GiveRightsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = request.readInt();
		
		RoomUser owner = session.getRoomUser();
		if (owner == null || !owner.hasRoomOwner)
			return;
		
		RoomInstance room = session.getRoomInstance();
		RoomUser target = room.getRoomUserByUserId(userId);
		if (target == null || target == owner || target.hasRoomOwner)
			return;
		
		int roomId = room.getInfo().id;
		// A target already in the stored rights gets no second row, and neither side is notified.
		if (ObraRix.getInstance().getRoomMgr().getRightsForRoom(roomId).containsKey(userId))
			return;
		
		ObraRix.getInstance().getRoomMgr().addRoomRights(roomId, userId);
		target.hasRoomRights = true;
		
		// The target receives YouAreController, and the giver then gets FlatControllerAdded with
		// the room id, user id and username.
		response.init(EServerMessage.YouAreController);
		target.getSession().send(response);
		
		response.init(EServerMessage.FlatControllerAdded);
		response.appendInt(roomId);
		response.appendInt(userId);
		response.appendStr(target.getUser().username);
		session.send(response);
	}
}
