package mod_elrara;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.impl.InteractableItem;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;

/**
 * customData holds the linked teleporter's item id. A user in front steps in and comes out of the
 * partner: in this room at once, in another room through RoomForward and the next room entry
 * (RoomInstance.addSession places the user on Session.authenticatedTeleporterId).
 */
public class TeleporterItem extends InteractableItem
{
	@Override
	public void onTrigger(Session session, int newState)
	{
		RoomUser user = session.getRoomUser();
		if (user == null || inUse() || partner() == null)
			return;
		
		if (!user.at(getTileInFront()))
		{
			user.requestNewTrip(getTileInFront());
			return;
		}
		
		setUser(user);
		user.lockMovement();
		user.overrideNextTile = true;
		user.requestNewTrip(getTile());
		setTimeout(2);
	}
	
	@Override
	protected void onTimeout()
	{
		RoomUser user = getUser();
		if (user == null)
			return;
		
		clearUser();
		user.unlockMovement();
		
		Item partner = partner();
		if (partner == null || !user.at(getTile()))
			return;
		
		if (partner.roomId == roomId)
		{
			user.x = partner.x;
			user.y = partner.y;
			user.z = partner.z;
			user.requestNewTrip(((InteractableItem) partner).getTileInFront());
			return;
		}
		
		Session session = user.getSession();
		session.authenticatedRoomId = partner.roomId;
		session.authenticatedTeleporterId = partner.id;
		
		ServerMessage msg = new ServerMessage(EServerMessage.RoomForward);
		msg.appendBool(false);
		msg.appendInt(partner.roomId);
		session.send(msg);
	}
	
	/**
	 * The linked teleporter when it stands in a room, else null.
	 */
	private Item partner()
	{
		int partnerId;
		try
		{
			partnerId = Integer.parseInt(customData);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
		
		Item partner = room.getItem(partnerId);
		if (partner == null)
			partner = ObraRix.getInstance().getItemMgr().getItem(partnerId);
		
		return (partner instanceof TeleporterItem && partner.roomId != 0) ? partner : null;
	}
}
