package org.obrarix.rooms.instances;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A* over the room map in eight directions. A diagonal step may not cut the corner of a blocked
 * tile or of furniture.
 */
final class Pathfinder
{
	private Pathfinder()
	{
	}
	
	/**
	 * The steps from one tile to the goal (the start not included, empty when already there), or
	 * null when there is no path. Tiles with units count as blocked. With overrideGoal the goal is
	 * entered even when it is not walkable.
	 */
	static List<RoomTile> findPath(RoomMap map, RoomTile from, RoomTile goal, boolean overrideGoal)
	{
		List<RoomTile> path = new LinkedList<RoomTile>();
		if (from.equals(goal))
			return path;
		
		if (!overrideGoal && !map.walkable(goal, true))
			return null;
		
		int sizeX = map.sizeX();
		int sizeY = map.sizeY();
		if (goal.x < 0 || goal.y < 0 || goal.x >= sizeX || goal.y >= sizeY)
			return null;
		
		int[] cost = new int[sizeX * sizeY];
		int[] parent = new int[sizeX * sizeY];
		Arrays.fill(cost, Integer.MAX_VALUE);
		
		// Entries: {estimated total, index}.
		PriorityQueue<int[]> open = new PriorityQueue<int[]>((a, b) -> Integer.compare(a[0], b[0]));
		int start = from.x * sizeY + from.y;
		int end = goal.x * sizeY + goal.y;
		cost[start] = 0;
		parent[start] = -1;
		open.add(new int[] { estimate(from.x, from.y, goal), start });
		
		while (!open.isEmpty())
		{
			int index = open.poll()[1];
			if (index == end)
				break;
			
			int x = index / sizeY;
			int y = index % sizeY;
			
			for (int r = 0; r < 8; r++)
			{
				int nx = x + RoomTile.DX[r];
				int ny = y + RoomTile.DY[r];
				if (nx < 0 || ny < 0 || nx >= sizeX || ny >= sizeY)
					continue;
				
				int next = nx * sizeY + ny;
				if (next != end && !map.walkable(new RoomTile(nx, ny), true))
					continue;
				
				if ((r % 2 == 1) && !(map.walkable(new RoomTile(nx, y), false) && map.walkable(new RoomTile(x, ny), false)))
					continue;
				
				int newCost = cost[index] + ((r % 2 == 1) ? 14 : 10);
				if (newCost < cost[next])
				{
					cost[next] = newCost;
					parent[next] = index;
					open.add(new int[] { newCost + estimate(nx, ny, goal), next });
				}
			}
		}
		
		if (cost[end] == Integer.MAX_VALUE)
			return null;
		
		for (int index = end; index != start; index = parent[index])
			path.add(0, new RoomTile(index / sizeY, index % sizeY));
		
		return path;
	}
	
	private static int estimate(int x, int y, RoomTile goal)
	{
		int dx = Math.abs(goal.x - x);
		int dy = Math.abs(goal.y - y);
		return 10 * Math.max(dx, dy) + 4 * Math.min(dx, dy);
	}
}
