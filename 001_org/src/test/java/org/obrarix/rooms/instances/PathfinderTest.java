/*
 * Runs Pathfinder.findPath on maps built in memory with no server, checking that paths avoid model
 * walls and blocking items, that unreachable goals give null and that the override enters a
 * blocked goal. room parses heightmap rows into a bare RoomInstance, furni places 1x1 items by
 * behaviour string, and path checks each result.
 */
package org.obrarix.rooms.instances;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomModel;

/** The path search on a map without the server: model walls, furniture, no path. */
class PathfinderTest
{
	static RoomInstance room(String... rows)
	{
		RoomModel model = new RoomModel();
		model.heightmap = String.join("\r", rows);
		model.parseMap();
		return new RoomInstance(new Room(), model);
	}
	
	static Item furni(RoomInstance room, String behaviour, int x, int y)
	{
		Item item = new Item();
		item.definition = new ItemDefinition();
		item.definition.behaviour = behaviour;
		item.definition.length = item.definition.width = 1;
		item.x = x;
		item.y = y;
		room.getMap().addItem(item);
		return item;
	}
	
	/** Finds the path and checks it is a chain of walkable neighbours ending at the goal. */
	static List<RoomTile> path(RoomInstance room, int x, int y, int gx, int gy)
	{
		List<RoomTile> path = Pathfinder.findPath(room.getMap(), new RoomTile(x, y), new RoomTile(gx, gy), false);
		if (path == null)
			return null;
		// The list leaves out the start: from the start tile on, each step lies one tile away,
		// diagonals included, and is walkable.
		RoomTile prev = new RoomTile(x, y);
		for (RoomTile step : path)
		{
			assertTrue(Math.max(Math.abs(step.x - prev.x), Math.abs(step.y - prev.y)) == 1 && room.getMap().walkable(step, true), "step " + step);
			prev = step;
		}
		assertEquals(new RoomTile(gx, gy), prev);
		return path;
	}
	
	@Test
	void walksAroundBlockedTiles()
	{
		RoomInstance room = room("0x00", "0x00", "0000");
		List<RoomTile> path = path(room, 0, 0, 2, 0);
		assertNotNull(path);
		// Column 1 is "x" in rows 0 and 1, so from 0,0 to 2,0 the only way passes 1,2.
		assertTrue(path.contains(new RoomTile(1, 2)), "through the gap: " + path);
		// blocked also holds for 4,0, outside the four columns.
		assertTrue(room.getModel().blocked(1, 0) && room.getModel().blocked(4, 0) && !room.getModel().blocked(3, 2));
	}
	
	@Test
	void walksAroundFurnitureButOverRugsAndSeats()
	{
		RoomInstance room = room("000", "000", "000");
		furni(room, "S", 1, 1);
		// The path is 0,0, 1,0, 2,0, 2,1; the shorter 1,0 then 2,1 would pass the corners of the
		// item at 1,1.
		List<RoomTile> path = path(room, 0, 1, 2, 1);
		assertFalse(path.contains(new RoomTile(1, 1)), "around the table: " + path);
		// no diagonal cuts the table's corner
		assertEquals(4, path.size());
		
		furni(room, "SG", 1, 0);
		// The "SG" item does not block, and the "SC" item can be the goal of a two-step path.
		assertEquals(List.of(new RoomTile(1, 0), new RoomTile(2, 0)), path(room, 0, 0, 2, 0));
		furni(room, "SC", 2, 2);
		assertEquals(2, path(room, 0, 2, 2, 2).size());
	}
	
	@Test
	void noPathToEnclosedOrBlockedGoal()
	{
		RoomInstance room = room("000", "0x0", "000");
		furni(room, "S", 2, 1);
		furni(room, "S", 1, 2);
		furni(room, "S", 2, 0);
		// 2,2 borders only 1,1, 2,1 and 1,2, all blocked; 1,1 is the model's wall and 5,5 lies off
		// the map.
		assertNull(path(room, 0, 0, 2, 2));
		assertNull(path(room, 0, 0, 1, 1));
		assertNull(path(room, 0, 0, 5, 5));
		assertNotNull(Pathfinder.findPath(room.getMap(), new RoomTile(1, 0), new RoomTile(2, 0), true), "override enters the goal");
	}
}
