/*
 * Walks a user through the item in one direction: a trigger first sends them to the front tile,
 * then locks them onto the item tile, and timeouts move them behind it and unlock them.
 */
package mod_sytalor;

import org.obrarix.items.impl.InteractableItem;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public class OneWayDoorItem extends InteractableItem
{
	@Override
	public void onTrigger(Session session, int newState)
	{
		RoomUser user = session.getRoomUser();
		
		RoomTile frontTile = getTileInFront();
		if (!user.at(frontTile) && user.canMove())
		{
			user.requestNewTrip(frontTile.x, frontTile.y);
			return;
		}
		
		// Entry is refused unless the tile behind is walkable, because the timeout sends the
		// locked user there.
		boolean canUse = room.getMap().walkable(getTileBehind(), true);
		if (!canUse)
		{
			return;
		}
		
		if (!inUse())
		{
			/*
			 * Lock the user in.
			 */
			setUser(user);
			user.lockMovement();
			user.overrideNextTile = true;
			user.requestNewTrip(x, y);
			setTimeout(3);
		}
	}
	
	@Override
	protected void onTimeout() 
	{
		if (inUse())
		{
			RoomUser user = getUser();
			if (user.at(getTile()))
			{
				user.requestNewTrip(getTileBehind());
				setTimeout(1);
			}
			else if (user.at(getTileBehind()))
			{
				user.unlockMovement();
				clearUser();
			}
		}
	}
}
