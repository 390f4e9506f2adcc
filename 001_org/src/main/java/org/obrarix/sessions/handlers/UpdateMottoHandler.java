/*
 * Filters and saves the user's new motto, then sends UserChange with the current figure, gender
 * and motto twice: once to the user with id -1, and, when the user is in a room, to the room with
 * the avatar's virtual id.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;
import org.obrarix.util.SecurityUtil;

public class UpdateMottoHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		User user = session.getUser();
		String motto = SecurityUtil.filterStr(request.readStr());
		
		// users.motto holds 100 characters.
		if (motto.length() > 100)
			motto = motto.substring(0, 100);
		
		// The cut comes after filtering, so the 100-character limit applies to the filtered text;
		// for example, 130 filtered characters keep the first 100.
		user.motto = motto;
		user.saveAppearance();
		
		// As for a new look: -1 to the user, the room virtual id to the room.
		response.init(EServerMessage.UserChange);
		response.appendInt(-1);
		response.appendStr(user.figure);
		response.appendStr(Character.toString(user.gender));
		response.appendStr(user.motto);
		session.send(response);
		
		if (session.inRoom())
		{
			response.init(EServerMessage.UserChange);
			response.appendInt(session.getRoomUser().virtualId);
			response.appendStr(user.figure);
			response.appendStr(Character.toString(user.gender));
			response.appendStr(user.motto);
			session.getRoomInstance().broadcast(response);
		}
	}
}
