package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the ringing user's name, whether to let them in. Only rights holders in the room answer.
 * An admitted user's next OpenFlat/ReqLoadRoomForUser for the room skips the doorbell.
 */
public class AnswerDoorbellHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null || !(session.getRoomUser().hasRoomRights || session.getRoomUser().hasRoomOwner))
			return;
		
		String username = request.readStr();
		boolean allow = request.readBool();
		
		RoomInstance room = session.getRoomInstance();
		Session ringer = room.answerDoorbell(username);
		if (ringer == null || ringer.getConnection().closed())
			return;
		
		if (allow)
			ringer.authenticatedRoomId = room.getInfo().id;
		
		response.init(allow ? EServerMessage.FlatAccessible : EServerMessage.FlatAccessDenied);
		ringer.send(response);
	}
}
