package mod_jalnevia;

import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: pet id, x, y. A pet from the inventory enters the room (the room owner's, or one that
 * allows pets) as a unit walking to the free tile x, y.
 */
public class PlacePetHandler implements SessionMessageHandler
{
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		RoomUser user = session.getRoomUser();
		if (user == null)
			return;
		
		int petId = msg.readInt();
		RoomTile tile = new RoomTile(msg.readInt(), msg.readInt());
		RoomInstance room = session.getRoomInstance();
		
		Pet pet = null;
		for (Pet p : session.getItemInventory().getPets())
		{
			if (p.id == petId)
				pet = p;
		}
		
		if (pet == null || !(user.hasRoomOwner || room.getInfo().allowPets) || !room.getMap().walkable(tile, true)
			|| !session.getItemInventory().getPets().remove(pet))
			return;
		
		if (!pet.enter(room, tile.x, tile.y))
		{
			session.getItemInventory().getPets().add(pet);
			return;
		}
		
		pet.roomId = room.getInfo().id;
		pet.save();
		Pet.placed.put(pet.id, pet);
	}
}
