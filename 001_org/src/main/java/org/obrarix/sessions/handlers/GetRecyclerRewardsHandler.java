/*
 * Reads the recycler reward rows into two TreeMaps keyed by level and sends them in ascending
 * level order. RecycleItemsHandler uses loadRewards to pick a reward, so the list shown here and
 * the draw there see the same levels and chances.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

/**
 * Lists the recycler rewards (table recycler_rewards): per level its odds (1 in chance) and the
 * reward items.
 */
public class GetRecyclerRewardsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Map<Integer, List<ItemDefinition>> levels = new TreeMap<Integer, List<ItemDefinition>>();
		Map<Integer, Integer> chances = new TreeMap<Integer, Integer>();
		loadRewards(levels, chances);
		
		response.init(506);
		response.appendInt(levels.size());
		for (Map.Entry<Integer, List<ItemDefinition>> level : levels.entrySet())
		{
			response.appendInt(level.getKey());
			// Never null here, because loadRewards stores a chance for exactly the levels it adds
			// to levels.
			response.appendInt(chances.get(level.getKey()));
			response.appendInt(level.getValue().size());
			for (ItemDefinition def : level.getValue())
			{
				response.appendStr(def.sprite);
				response.appendInt(1);
				// "s" is sent when the definition carries 'S', the flag the floor-item handlers
				// check; otherwise "i" is sent.
				response.appendStr(def.is('S') ? "s" : "i");
				response.appendInt(def.id);
			}
		}
		session.send(response);
	}
	
	/**
	 * Fills level -> reward definitions and level -> chance (1 in chance; the level's lowest).
	 */
	static void loadRewards(Map<Integer, List<ItemDefinition>> levels, Map<Integer, Integer> chances)
	{
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT level, chance, definition_id FROM recycler_rewards");
		while (result.row())
		{
			ItemDefinition def = ObraRix.getInstance().getItemMgr().getDefinition(result.getInt("definition_id"));
			// A row that names an unknown definition is skipped whole, so its level and chance are
			// not recorded either.
			if (def == null)
				continue;
			
			int level = result.getInt("level");
			levels.computeIfAbsent(level, k -> new ArrayList<ItemDefinition>()).add(def);
			// The chance is raised to at least 1, and the lowest chance per level is kept: rows of
			// level 2 with chances 10 and 4 store 4, and a stored 0 becomes 1.
			chances.merge(level, Math.max(1, result.getInt("chance")), Math::min);
		}
		result.release();
	}
}
