package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the target's user id. Only the owner may ban someone else in the room; the target is
 * kicked and cannot enter for BAN_MILLIS.
 */
public class BanUserHandler implements SessionMessageHandler
{
	public static final long BAN_MILLIS = 15 * 60 * 1000L;
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = request.readInt();
		
		RoomUser owner = session.getRoomUser();
		if (owner == null || !owner.hasRoomOwner)
			return;
		
		RoomUser target = session.getRoomInstance().getRoomUserByUserId(userId);
		if (target == null || target == owner || target.hasRoomOwner)
			return;
		
		ObraRix.getInstance().getRoomMgr().addRoomBan(session.getRoomInstance().getInfo().id, userId, System.currentTimeMillis() + BAN_MILLIS);
		target.getSession().kickFromRoom(null);
	}
}
