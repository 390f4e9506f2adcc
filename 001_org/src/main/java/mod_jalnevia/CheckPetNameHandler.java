package mod_jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: a pet name. Reply 36: 0 valid, 1 too long (over 15), 2 empty, 3 not only letters and digits.
 */
public class CheckPetNameHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		String name = msg.readStr();
		int code = 0;
		
		if (name.length() > 15)
			code = 1;
		else if (name.isEmpty())
			code = 2;
		else if (!name.matches("[A-Za-z0-9]+"))
			code = 3;
		
		ret.init(36);
		ret.appendInt(code);
		session.send(ret);
	}
}
