/*
 * Writes the session's pet inventory into reply 600 and sends it back to the same session: first
 * the pet count, then for each pet its id, name, figure string and a false flag.
 */
package mod_jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetPetsInventoryHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		ret.init(600);
		ret.appendInt(session.getItemInventory().getPets().size());
		for (Pet pet : session.getItemInventory().getPets())
		{
			ret.appendInt(pet.id);
			ret.appendStr(pet.name);
			ret.appendStr(pet.getFigure());
			ret.appendBool(false);
		}
		session.send(ret);
	}
}
