/*
 * Sends the session user's profile as one UserObject in a fixed field order. The numeric id and
 * the single gender character are converted to strings, while respect and the two daily respect
 * point counters go out as ints.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

public class GetUserInfoHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		User user = session.getUser();
		
		response.init(EServerMessage.UserObject);
		response.appendStr(Integer.toString(user.id));
		response.appendStr(user.username);
		response.appendStr(user.figure);
		response.appendStr(Character.toString(user.gender));
		response.appendStr(user.motto);
		response.appendStr(user.realName);
		response.appendInt(user.respect);
		response.appendInt(user.dailyRespectPoints);
		response.appendInt(user.dailyPetRespectPoints);
		session.send(response);
	}
}
