package org.obrarix.rooms.instances;

public class RoomTile
{
	/** Steps per rotation: 0 north (y - 1), 2 east (x + 1), 4 south, 6 west; odd values diagonal. */
	static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
	static final int[] DY = { -1, -1, 0, 1, 1, 1, 0, -1 };
	
	public final int x;
	public final int y;
	
	public RoomTile(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The neighbouring tile in the given rotation.
	 */
	public RoomTile towards(int rotation)
	{
		rotation = ((rotation % 8) + 8) % 8;
		return new RoomTile(x + DX[rotation], y + DY[rotation]);
	}
	
	/**
	 * The rotation that faces from one tile towards another (only the signs of the offsets count).
	 */
	public static int rotation(int fromX, int fromY, int toX, int toY)
	{
		int dx = Integer.signum(toX - fromX);
		int dy = Integer.signum(toY - fromY);
		
		for (int r = 0; r < 8; r++)
		{
			if (DX[r] == dx && DY[r] == dy)
				return r;
		}
		return 2;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof RoomTile) && ((RoomTile) obj).x == x && ((RoomTile) obj).y == y;
	}
	
	@Override
	public int hashCode()
	{
		return (x << 16) ^ y;
	}
	
	@Override
	public String toString()
	{
		return x + "," + y;
	}
}
