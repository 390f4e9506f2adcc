package org.obrarix.items.impl;

import org.obrarix.items.Item;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public abstract class InteractableItem extends Item
{
	public RoomInstance room;
	
	public abstract void onTrigger(Session session, int newState);
	
	protected void onTimeout()
	{
	}
	
	public void pulse()
	{
	}
	
	public RoomTile getTile()
	{
		return null;
	}
	
	public RoomTile getTileInFront()
	{
		return null;
	}
	
	public RoomTile getTileBehind()
	{
		return null;
	}
	
	public boolean inUse()
	{
		return false;
	}
	
	public void setUser(RoomUser user)
	{
	}
	
	public RoomUser getUser()
	{
		return null;
	}
	
	public void clearUser()
	{
	}
	
	public void setTimeout(int pulses)
	{
	}
}
