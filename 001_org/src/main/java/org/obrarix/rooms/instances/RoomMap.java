package org.obrarix.rooms.instances;

public class RoomMap
{
	public boolean walkable(RoomTile tile, boolean checkUsers)
	{
		return false;
	}
}
