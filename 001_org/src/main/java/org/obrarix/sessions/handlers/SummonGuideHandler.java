/*
 * For a user with a room avatar, asks the room to add a bot named "Guide" with a fixed figure and
 * motto. If a bot comes back, it chats a greeting that names the user; a null bot means no
 * greeting.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * A guide bot enters the room (one at a time) and greets the user.
 */
public class SummonGuideHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (session.getRoomUser() == null)
			return;
		
		RoomUser guide = session.getRoomInstance().addBot("Guide", "hd-180-1.ch-210-66.lg-270-82.sh-290-91.hr-100-61", "Here to help");
		if (guide != null)
			session.getRoomInstance().chat(guide, "Hello " + session.getUser().username + ", how can I help?", false);
	}
}
