package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obrarix.items.Item;
import org.obrarix.rooms.RoomModel;

/**
 * The model's tiles with the floor items standing on them. Furniture blocks its tiles unless it is
 * a seat ('C'), a bed ('B') or walkable ('G'); only stackable furniture ('H') takes more on top.
 */
public class RoomMap
{
	private final RoomInstance room;
	private final RoomModel model;
	private final List<List<Item>> tileItems;
	
	RoomMap(RoomInstance room)
	{
		this.room = room;
		this.model = room.getModel();
		this.tileItems = new ArrayList<List<Item>>(model.sizeX() * model.sizeY());
		
		for (int i = 0; i < model.sizeX() * model.sizeY(); i++)
			tileItems.add(new CopyOnWriteArrayList<Item>());
	}
	
	/**
	 * Inside the model, not blocked, no blocking furniture; with checkUsers, no unit stands there or
	 * is stepping onto it.
	 */
	public boolean walkable(RoomTile tile, boolean checkUsers)
	{
		if (tile == null || model.blocked(tile.x, tile.y))
			return false;
		
		Item top = topItem(tile.x, tile.y);
		if (top != null && !(top.is('C') || top.is('B') || top.is('G')))
			return false;
		
		return !checkUsers || unitAt(tile) == null;
	}
	
	RoomUser unitAt(RoomTile tile)
	{
		for (RoomUser unit : room.getUnits())
		{
			if (unit.at(tile) || tile.equals(unit.nextTile()))
				return unit;
		}
		return null;
	}
	
	/**
	 * The highest item on the tile; null when there is none or the tile is outside the model.
	 */
	Item topItem(int x, int y)
	{
		if (model.blocked(x, y))
			return null;
		
		Item top = null;
		for (Item item : tileItems.get(x * model.sizeY() + y))
		{
			if (top == null || item.z >= top.z)
				top = item;
		}
		return top;
	}
	
	/**
	 * The height a unit stands at, or an item is placed at, on the tile.
	 */
	float tileHeight(int x, int y)
	{
		Item top = topItem(x, y);
		return (top == null) ? model.height(x, y) : top.z + top.definition.height;
	}
	
	/**
	 * The tiles an item covers at this place: length along x and width along y, swapped at
	 * rotations 2 and 6.
	 */
	static List<RoomTile> tiles(Item item, int x, int y, int rotation)
	{
		int lenX = item.definition.length;
		int lenY = item.definition.width;
		if (rotation == 2 || rotation == 6)
		{
			lenX = item.definition.width;
			lenY = item.definition.length;
		}
		
		List<RoomTile> tiles = new ArrayList<RoomTile>(lenX * lenY);
		for (int dx = 0; dx < Math.max(lenX, 1); dx++)
		{
			for (int dy = 0; dy < Math.max(lenY, 1); dy++)
				tiles.add(new RoomTile(x + dx, y + dy));
		}
		return tiles;
	}
	
	/**
	 * The height the item would stand at there, or -1 when it cannot: a tile outside the model or
	 * blocked, the door, non-stackable furniture below, or a unit in the way of blocking furniture.
	 */
	float placeHeight(Item item, int x, int y, int rotation)
	{
		boolean passable = item.is('C') || item.is('B') || item.is('G');
		float height = 0;
		
		for (RoomTile tile : tiles(item, x, y, rotation))
		{
			if (model.blocked(tile.x, tile.y) || (tile.x == model.doorX && tile.y == model.doorY))
				return -1;
			
			Item top = topItem(tile.x, tile.y);
			if ((top != null && !top.is('H')) || (!passable && unitAt(tile) != null))
				return -1;
			
			height = Math.max(height, tileHeight(tile.x, tile.y));
		}
		return height;
	}
	
	void addItem(Item item)
	{
		for (RoomTile tile : tiles(item, item.x, item.y, item.rotation))
		{
			if (!model.blocked(tile.x, tile.y))
				tileItems.get(tile.x * model.sizeY() + tile.y).add(item);
		}
	}
	
	void removeItem(Item item)
	{
		for (List<Item> items : tileItems)
			items.remove(item);
	}
	
	int sizeX()
	{
		return model.sizeX();
	}
	
	int sizeY()
	{
		return model.sizeY();
	}
}
