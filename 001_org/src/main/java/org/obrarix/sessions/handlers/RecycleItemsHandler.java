/*
 * Reads the offered item ids, keeps those that are in the inventory and flagged 'R', and grants a
 * reward only when every offered id was distinct and valid and their number equals recycler.items.
 * pickReward draws the reward, which is stored for the user and reported before the offered items
 * are deleted.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Gives up recyclable ('R') inventory items for one reward item. Args: count, item ids. The count
 * must be the property recycler.items (default 5). Reply: success, the reward item id.
 */
public class RecycleItemsHandler implements SessionMessageHandler
{
	private Random random = new Random();
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int count = request.readInt();
		List<Item> items = new ArrayList<Item>();
		
		// At most 100 ids are read, so a larger count can never equal items.size() and earns no
		// reward.
		for (int i = 0; i < count && i < 100; i++)
		{
			Item item = session.getItemInventory().getItem(request.readInt());
			// Repeated or unknown ids are skipped, which makes items.size() fall short of count.
			if (item != null && item.is('R') && !items.contains(item))
				items.add(item);
		}
		
		ItemDefinition rewardDef = (items.size() == count && count == ObraRix.getInstance().getProperties().getInt("recycler.items", 5)) ? pickReward() : null;
		Item reward = null;
		
		if (rewardDef != null)
		{
			reward = rewardDef.newInstance();
			reward.ownerId = session.getUser().id;
			
			// If storing fails, the reply reports failure and the offered items stay in the
			// inventory.
			if (!ObraRix.getInstance().getItemMgr().storeItem(reward))
				reward = null;
		}
		
		response.init(508);
		response.appendBool(reward != null);
		response.appendInt(reward != null ? reward.id : 0);
		session.send(response);
		
		if (reward == null)
			return;
		
		for (Item item : items)
		{
			session.getItemInventory().removeItem(item.id);
			item.delete();
		}
		session.getItemInventory().addItem(reward, true);
	}
	
	/**
	 * From the rarest level down, a level wins with 1 in its chance; else the most common level.
	 */
	private ItemDefinition pickReward()
	{
		TreeMap<Integer, List<ItemDefinition>> levels = new TreeMap<Integer, List<ItemDefinition>>();
		Map<Integer, Integer> chances = new TreeMap<Integer, Integer>();
		GetRecyclerRewardsHandler.loadRewards(levels, chances);
		
		if (levels.isEmpty())
			return null;
		
		List<ItemDefinition> won = levels.firstEntry().getValue();
		for (Integer level : levels.descendingKeySet())
		{
			// Chances are at least 1, so nextInt always gets a valid bound. With levels 1, 2
			// (chance 4) and 3 (chance 40), level 3 wins 1 in 40, else level 2 wins 1 in 4, else
			// level 1 wins, and level 1 is also the fallback.
			if (random.nextInt(chances.get(level)) == 0)
			{
				won = levels.get(level);
				break;
			}
		}
		
		return won.get(random.nextInt(won.size()));
	}
}
