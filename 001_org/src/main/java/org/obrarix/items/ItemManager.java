/*
 * Loads item definitions, creates and reads item rows, and saves items in the background.
 * reloadDefinitions builds a new definition map and present-box list, then swaps them in.
 * loadItems turns rows into items through those definitions, so definitions must be loaded before
 * items are read. Saves from Item.requireDbUpdate pass through queueUpdate onto one daemon thread.
 * A set keeps each item queued at most once until its save starts.
 */
package org.obrarix.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

public class ItemManager
{
	// Replaced as a whole by reloadDefinitions, so lookups never see a half-loaded set.
	private volatile Map<Integer, ItemDefinition> definitions = new HashMap<Integer, ItemDefinition>();
	/**
	 * Definitions whose sprite starts with "present_", swapped in right after definitions.
	 */
	private volatile List<ItemDefinition> presentBoxes = new ArrayList<ItemDefinition>();
	private Random random = new Random();
	
	// Saves queued by Item.requireDbUpdate; an item waiting for its save is queued once.
	private Set<Item> pendingUpdates = ConcurrentHashMap.newKeySet();
	/**
	 * One thread runs the saves in queue order. As a daemon it does not keep the JVM alive, so
	 * saves still queued at exit may never run.
	 */
	private ExecutorService updater = Executors.newSingleThreadExecutor(r ->
	{
		Thread t = new Thread(r, "ItemUpdater");
		t.setDaemon(true);
		return t;
	});
	
	public void reloadDefinitions()
	{
		Map<Integer, ItemDefinition> defs = new HashMap<Integer, ItemDefinition>();
		List<ItemDefinition> boxes = new ArrayList<ItemDefinition>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM item_definitions");
		
		while (result.row())
		{
			ItemDefinition def = new ItemDefinition();
			def.id = result.getInt("id");
			def.name = result.getString("name");
			def.sprite = result.getString("sprite");
			def.behaviour = result.getString("behaviour");
			def.implementation = result.getString("implementation");
			def.length = result.getInt("length");
			def.width = result.getInt("width");
			def.height = result.getFloat("height");
			def.states = result.getInt("states");
			defs.put(def.id, def);
			
			// The sprite column must not be null, or startsWith throws and the reload stops.
			if (def.sprite.startsWith("present_"))
				boxes.add(def);
		}
		result.release();
		definitions = defs;
		presentBoxes = boxes;
		
		ObraRix.getInstance().getLogger().info("ItemMgr", String.format("Reloaded %d item definitions.", definitions.size()));
	}
	
	public ItemDefinition getDefinition(int definitionId)
	{
		return definitions.get(definitionId);
	}
	
	public Collection<ItemDefinition> getDefinitions()
	{
		return definitions.values();
	}
	
	public List<ItemDefinition> getPresentBoxDefinitions()
	{
		return presentBoxes;
	}
	
	public ItemDefinition getRandomPresentBoxDefinition()
	{
		// The field is read once, so the size check and the get use the same list even if a reload
		// swaps it meanwhile. An empty list gives null. With 3 boxes, nextInt(3) picks index 0, 1
		// or 2.
		List<ItemDefinition> boxes = presentBoxes;
		return boxes.isEmpty() ? null : boxes.get(random.nextInt(boxes.size()));
	}
	
	/**
	 * INSERTs the item and sets its new id.
	 */
	public boolean storeItem(Item item)
	{
		// The result is used as the new row id. Zero or below counts as failure and leaves item.id
		// untouched.
		int id = ObraRix.getInstance().getDb().executePrepared(true, "INSERT INTO items (owner_id, room_id, definition_id, custom_data, x, y, z, rotation, wall_pos) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			item.ownerId, item.roomId, item.definition.id, item.customData, item.x, item.y, item.z, item.rotation, item.wallPosition);
		
		if (id <= 0)
			return false;
		
		item.id = id;
		return true;
	}
	
	public Item getItem(int itemId)
	{
		List<Item> items = loadItems("SELECT * FROM items WHERE id = ?", itemId);
		// Only the first row is used. No row, or a row whose definition is missing, gives null.
		return items.isEmpty() ? null : items.get(0);
	}
	
	public List<Item> getItemsForRoom(int roomId)
	{
		return loadItems("SELECT * FROM items WHERE room_id = ?", roomId);
	}
	
	public List<Item> getItemsForUser(int userId)
	{
		// room_id 0 selects the items not placed in any room.
		return loadItems("SELECT * FROM items WHERE owner_id = ? AND room_id = 0", userId);
	}
	
	public void createGiftInfo(int itemId, int productId, String data)
	{
		ObraRix.getInstance().getDb().executePrepared(false, "INSERT INTO item_giftinfo (item_id, product_id, custom_data) VALUES (?, ?, ?)", itemId, productId, data);
	}
	
	public GiftInfo getGiftInfoForItem(int itemId)
	{
		GiftInfo info = null;
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM item_giftinfo WHERE item_id = ?", itemId);
		
		// Only the first matching row is read; with no row, null is returned.
		if (result.row())
		{
			info = new GiftInfo();
			info.itemId = result.getInt("item_id");
			info.productId = result.getInt("product_id");
			info.customData = result.getString("custom_data");
		}
		result.release();
		
		return info;
	}
	
	void queueUpdate(final Item item)
	{
		// add returns false when the item is already waiting, so a second call before the save
		// starts queues nothing. The waiting save still writes the latest values, because it reads
		// the fields when it runs.
		if (pendingUpdates.add(item))
		{
			updater.execute(() ->
			{
				// Removing before the write lets a change made during the save queue a fresh save,
				// so that change is not lost.
				pendingUpdates.remove(item);
				item.update();
			});
		}
	}
	
	private List<Item> loadItems(String sql, Object... params)
	{
		List<Item> items = new ArrayList<Item>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(sql, params);
		
		while (result.row())
		{
			// Uses the current definitions map. Rows whose definition is missing are skipped with
			// a warning, so the list can be shorter than the number of rows.
			ItemDefinition def = definitions.get(result.getInt("definition_id"));
			if (def == null)
			{
				ObraRix.getInstance().getLogger().warning("ItemMgr", String.format("Item #%d refers to the missing definition #%d. Item ignored.", result.getInt("id"), result.getInt("definition_id")));
				continue;
			}
			
			// newInstance picks the registered class, so special items come back as their own
			// type.
			Item item = def.newInstance();
			item.id = result.getInt("id");
			item.ownerId = result.getInt("owner_id");
			item.roomId = result.getInt("room_id");
			item.customData = result.getString("custom_data");
			item.x = result.getInt("x");
			item.y = result.getInt("y");
			item.z = result.getFloat("z");
			item.rotation = result.getInt("rotation");
			item.wallPosition = result.getString("wall_pos");
			items.add(item);
		}
		result.release();
		
		return items;
	}
}
