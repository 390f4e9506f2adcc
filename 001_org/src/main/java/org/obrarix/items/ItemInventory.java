/*
 * Keeps one user's inventory items, keyed by id, and their pets in memory. reload replaces both
 * from storage. addItem, getItem and removeItem read or change only the in-memory map, and addItem
 * can also notify the owner's live session. Both collections are concurrent types.
 */
package org.obrarix.items;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mod_jalnevia.Pet;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;

/**
 * The items a user holds outside rooms (items.room_id 0).
 */
public class ItemInventory
{
	private int userId;
	private Map<Integer, Item> items = new ConcurrentHashMap<Integer, Item>();
	private List<Pet> pets = new CopyOnWriteArrayList<Pet>();
	
	public ItemInventory(int userId)
	{
		this.userId = userId;
	}
	
	public void reload()
	{
		// Clearing first drops items no longer in storage, but the map is briefly empty while the
		// reload runs.
		items.clear();
		for (Item item : ObraRix.getInstance().getItemMgr().getItemsForUser(userId))
			items.put(item.id, item);
		
		pets.clear();
		pets.addAll(Pet.getPetsForUser(userId));
	}
	
	public void clear()
	{
		items.clear();
		pets.clear();
	}
	
	/**
	 * With sendUpdate the owner's client is told to refresh its inventory (InventoryUpdate).
	 */
	public void addItem(Item item, boolean sendUpdate)
	{
		// An item with the same id replaces the one already held.
		items.put(item.id, item);
		
		if (sendUpdate)
		{
			// The session is looked up by this inventory's user id, so the update reaches the
			// owner whoever calls this. An offline owner is told nothing.
			Session session = ObraRix.getInstance().getSessionMgr().getSessionByUserId(userId);
			if (session != null)
				session.send(new ServerMessage(EServerMessage.InventoryUpdate));
		}
	}
	
	public Item getItem(int itemId)
	{
		return items.get(itemId);
	}
	
	public Item removeItem(int itemId)
	{
		return items.remove(itemId);
	}
	
	public Collection<Item> getItems()
	{
		// A live view of the map, not a copy.
		return items.values();
	}
	
	public List<Pet> getPets()
	{
		return pets;
	}
}
