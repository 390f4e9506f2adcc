/*
 * A piece of furniture owned by a user, with its room, position and custom data. update writes
 * every field to storage at once; requireDbUpdate hands that write to the item manager's thread;
 * delete removes the row. serialize writes the room form and serializeInventory writes the
 * inventory form. Both choose the floor or wall layout by the definition's behaviour letter 'S'.
 */
package org.obrarix.items;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;

public class Item implements SerializableObject
{
	public int id;
	public int ownerId;
	/**
	 * 0 means the item sits in its owner's inventory, which is what ItemManager.getItemsForUser
	 * queries for.
	 */
	public int roomId;
	public ItemDefinition definition;
	public String customData = "";
	public int x;
	public int y;
	public float z;
	public int rotation;
	/**
	 * Used by wall items; floor items use x, y, z and rotation instead.
	 */
	public String wallPosition;
	
	public boolean is(char c)
	{
		return definition.is(c);
	}
	
	/**
	 * Saves the item now.
	 */
	public void update()
	{
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE items SET owner_id = ?, room_id = ?, custom_data = ?, x = ?, y = ?, z = ?, rotation = ?, wall_pos = ? WHERE id = ?",
			ownerId, roomId, customData, x, y, z, rotation, wallPosition, id);
	}
	
	/**
	 * Queues the save on the item manager's background thread.
	 */
	public void requireDbUpdate()
	{
		ObraRix.getInstance().getItemMgr().queueUpdate(this);
	}
	
	public void delete()
	{
		ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM items WHERE id = ?", id);
	}
	
	/**
	 * Room form: floor items (ObjectAdd/ObjectUpdate/FloorItems) or wall items (ItemAdd/ItemUpdate/WallItems).
	 */
	public void serialize(ServerMessage msg)
	{
		if (is('S'))
		{
			msg.appendInt(id);
			msg.appendInt(definition.id);
			msg.appendInt(x);
			msg.appendInt(y);
			msg.appendInt(rotation);
			// Height is sent as a string, e.g. 1.5f becomes "1.5".
			msg.appendStr(Float.toString(z));
			msg.appendInt(0);
			msg.appendStr(customData);
			msg.appendInt(-1);
		}
		else
		{
			msg.appendStr(Integer.toString(id));
			msg.appendInt(definition.id);
			msg.appendStr(wallPosition);
			msg.appendStr(customData);
		}
	}
	
	/**
	 * One FurniList (140) entry. Category: 2 wallpaper, 3 floor, 4 landscape, else 1.
	 */
	public void serializeInventory(ServerMessage msg)
	{
		int category = 1;
		
		// Only items with behaviour 'D' get categories 2 to 4, chosen by sprite prefix. For
		// example, a 'D' item with a sprite starting "floor" gets 3, while a non-'D' item with the
		// same sprite stays 1.
		if (is('D'))
		{
			if (definition.sprite.startsWith("wallpaper"))
				category = 2;
			else if (definition.sprite.startsWith("floor"))
				category = 3;
			else if (definition.sprite.startsWith("landscape"))
				category = 4;
		}
		
		msg.appendInt(id);
		msg.appendStr(is('S') ? "S" : "I");
		msg.appendInt(id);
		msg.appendInt(definition.id);
		msg.appendInt(category);
		msg.appendStr(customData);
		msg.appendBool(is('R')); // recyclable
		msg.appendBool(true); // tradeable
		msg.appendBool(true); // stacks in the inventory
		msg.appendBool(true); // marketplace
		msg.appendInt(-1);
		
		// Floor items carry two extra fields at the end of the entry.
		if (is('S'))
		{
			msg.appendStr("");
			msg.appendInt(-1);
		}
	}
}
