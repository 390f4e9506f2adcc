package mod_jalnevia;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: the pet's virtual id. Its owner or the room owner takes the pet out of the room, back
 * to the owner's inventory.
 */
public class PickUpPetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		RoomUser user = session.getRoomUser();
		Pet pet = (user != null) ? Pet.inRoom(session.getRoomInstance(), msg.readInt()) : null;
		
		if (pet == null || !(pet.ownerId == session.getUser().id || user.hasRoomOwner) || Pet.placed.remove(pet.id) == null)
			return;
		
		pet.room.removeBot(pet.unit.virtualId);
		pet.roomId = 0;
		pet.save();
		
		Session owner = ObraRix.getInstance().getSessionMgr().getSessionByUserId(pet.ownerId);
		if (owner != null)
			owner.getItemInventory().getPets().add(pet);
	}
}
