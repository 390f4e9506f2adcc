package org.obrarix.items.impl;

import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * An item that reacts to users. The room sets room and calls pulse() each pulse; a timeout set in
 * pulses ends in onTimeout().
 */
public abstract class InteractableItem extends Item
{
	public RoomInstance room;
	
	private RoomUser user;
	private int timeout;
	
	public abstract void onTrigger(Session session, int newState);
	
	protected void onTimeout()
	{
	}
	
	public void pulse()
	{
		if (timeout > 0 && --timeout == 0)
			onTimeout();
	}
	
	public RoomTile getTile()
	{
		return new RoomTile(x, y);
	}
	
	/**
	 * The tile the item faces (its rotation), e.g. y - 1 at rotation 0, x + 1 at rotation 2.
	 */
	public RoomTile getTileInFront()
	{
		return getTile().towards(rotation);
	}
	
	public RoomTile getTileBehind()
	{
		return getTile().towards(rotation + 4);
	}
	
	public boolean inUse()
	{
		return user != null;
	}
	
	public void setUser(RoomUser user)
	{
		this.user = user;
	}
	
	public RoomUser getUser()
	{
		return user;
	}
	
	public void clearUser()
	{
		user = null;
	}
	
	public void setTimeout(int pulses)
	{
		timeout = pulses;
	}
}
