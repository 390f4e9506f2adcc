package org.obrarix.rooms.instances;

public class RoomTile
{
	public final int x;
	public final int y;
	
	public RoomTile(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
