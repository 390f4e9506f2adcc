package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

/**
 * Request: the target's user id. Spends one of the giver's daily respect points on another user
 * in the same room; the room sees the target's new respect total.
 */
public class GiveRespectHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int userId = request.readInt();
		
		User giver = session.getUser();
		if (session.getRoomUser() == null || giver.dailyRespectPoints <= 0 || userId == giver.id)
			return;
		
		RoomUser target = session.getRoomInstance().getRoomUserByUserId(userId);
		if (target == null)
			return;
		
		giver.dailyRespectPoints--;
		giver.saveMisc();
		target.getUser().respect++;
		target.getUser().saveMisc();
		
		response.init(EServerMessage.RespectNotification);
		response.appendInt(userId);
		response.appendInt(target.getUser().respect);
		session.getRoomInstance().broadcast(response);
	}
}
