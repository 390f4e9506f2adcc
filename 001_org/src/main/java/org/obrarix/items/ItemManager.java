package org.obrarix.items;

import java.util.ArrayList;
import java.util.List;

public class ItemManager
{
	public void reloadDefinitions()
	{
	}
	
	public ItemDefinition getDefinition(int definitionId)
	{
		return null;
	}
	
	public ItemDefinition getRandomPresentBoxDefinition()
	{
		return null;
	}
	
	public boolean storeItem(Item item)
	{
		return false;
	}
	
	public Item getItem(int itemId)
	{
		return null;
	}
	
	public List<Item> getItemsForRoom(int roomId)
	{
		return new ArrayList<Item>();
	}
	
	public List<Item> getItemsForUser(int userId)
	{
		return new ArrayList<Item>();
	}
	
	public void createGiftInfo(int itemId, int productId, String data)
	{
	}
	
	public GiftInfo getGiftInfoForItem(int itemId)
	{
		return null;
	}
}
