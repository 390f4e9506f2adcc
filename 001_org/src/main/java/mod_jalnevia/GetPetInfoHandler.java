package mod_jalnevia;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the virtual id of a pet in the user's room. Reply 601: pet id, name, figure, respect,
 * owner id, owner name.
 */
public class GetPetInfoHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		Pet pet = (session.getRoomUser() != null) ? Pet.inRoom(session.getRoomInstance(), msg.readInt()) : null;
		if (pet == null)
			return;
		
		ret.init(601);
		ret.appendInt(pet.id);
		ret.appendStr(pet.name);
		ret.appendStr(pet.getFigure());
		ret.appendInt(pet.respect);
		ret.appendInt(pet.ownerId);
		ret.appendStr(ObraRix.getInstance().getDb().queryStr("SELECT username FROM users WHERE id = ?", pet.ownerId));
		session.send(ret);
	}
}
