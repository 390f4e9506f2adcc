/*
 * Answers each message with a fixed notification text sent to the same session, reading nothing
 * from the client message and writing nothing into the reply.
 */
package mod_welrevan;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class InitTradeHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		session.sendNotif("Not implemented in this build of ObraRix.");
	}
}
