package org.obrarix.rooms.instances;

import org.obrarix.sessions.Session;
import org.obrarix.users.User;

public class RoomUser
{
	public int virtualId;
	public boolean hasRoomRights;
	public boolean hasRoomOwner;
	public boolean overrideNextTile;
	public int x;
	public int y;
	public float z;
	public int rotation;
	
	public Session getSession()
	{
		return null;
	}
	
	public User getUser()
	{
		return null;
	}
	
	public boolean at(RoomTile tile)
	{
		return false;
	}
	
	public boolean touches(RoomTile tile)
	{
		return false;
	}
	
	public boolean canMove()
	{
		return false;
	}
	
	public void requestNewTrip(RoomTile tile)
	{
	}
	
	public void requestNewTrip(int x, int y)
	{
	}
	
	public void lockMovement()
	{
	}
	
	public void unlockMovement()
	{
	}
	
	public void lookTo(int x, int y, boolean headOnly)
	{
	}
	
	public void carryItem(int itemType)
	{
	}
}
