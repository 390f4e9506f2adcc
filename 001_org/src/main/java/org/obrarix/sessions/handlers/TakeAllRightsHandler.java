/*
 * Lets the room owner revoke every rights holder at once by calling TakeRightsHandler.takeRights
 * for each user id in the room's rights map. Each target and the owner get the same messages as
 * for a single removal.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * No arguments. Only the room owner may take every rights holder's rights.
 */
public class TakeAllRightsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
			return;
		
		for (int userId : ObraRix.getInstance().getRoomMgr().getRightsForRoom(session.getRoomInstance().getInfo().id).keySet())
			TakeRightsHandler.takeRights(session, userId, response);
	}
}
