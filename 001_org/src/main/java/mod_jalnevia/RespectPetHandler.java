package mod_jalnevia;

import org.obrarix.users.User;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the pet's virtual id. Spends one of the user's daily pet respect points on a pet in the
 * room; the room gets 605: virtual id, the pet's new respect.
 */
public class RespectPetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		User user = session.getUser();
		Pet pet = (session.getRoomUser() != null) ? Pet.inRoom(session.getRoomInstance(), msg.readInt()) : null;
		
		if (pet == null || user.dailyPetRespectPoints <= 0)
			return;
		
		user.dailyPetRespectPoints--;
		user.saveMisc();
		pet.respect++;
		pet.save();
		
		ret.init(605);
		ret.appendInt(pet.unit.virtualId);
		ret.appendInt(pet.respect);
		session.getRoomInstance().broadcast(ret);
	}
}
