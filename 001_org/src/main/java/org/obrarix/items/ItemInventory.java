package org.obrarix.items;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ItemInventory
{
	private int userId;
	private Map<Integer, Item> items = new HashMap<Integer, Item>();
	
	public ItemInventory(int userId)
	{
		this.userId = userId;
	}
	
	public void reload()
	{
	}
	
	public void clear()
	{
	}
	
	public void addItem(Item item, boolean sendUpdate)
	{
	}
	
	public Item getItem(int itemId)
	{
		return null;
	}
	
	public Item removeItem(int itemId)
	{
		return null;
	}
	
	public Collection<Item> getItems()
	{
		return items.values();
	}
}
