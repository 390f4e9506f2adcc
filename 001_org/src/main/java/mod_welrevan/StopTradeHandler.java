/*
 * Handles its session message by returning at once: nothing is read from the client message,
 * nothing is written to the reply and nothing is sent.
 */
package mod_welrevan;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class StopTradeHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		
	}
}
