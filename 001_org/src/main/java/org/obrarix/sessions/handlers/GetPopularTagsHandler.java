/*
 * Counts tag use over all rooms with a positive owner id and replies with up to MAX_TAGS pairs of
 * tag and count. Each room's tags column is a comma-separated list, and every non-empty piece adds
 * one to its lowercased key, so "Music" and "music" share a count.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

/**
 * Sends the most used guest room tags with their room counts, most used first.
 */
public class GetPopularTagsHandler implements SessionMessageHandler
{
	private static final int MAX_TAGS = 50;
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Map<String, Integer> counts = new HashMap<String, Integer>();
		
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT tags FROM rooms WHERE owner_id > 0 AND tags <> ''");
		while (result.row())
		{
			for (String tag : result.getString("tags").split(","))
			{
				if (tag.length() > 0)
					counts.merge(tag.toLowerCase(), 1, Integer::sum);
			}
		}
		result.release();
		
		List<Map.Entry<String, Integer>> tags = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		// Higher count first, and equal counts fall back to tag order: chat=5, fun=3, music=3
		// sorts as chat, fun, music.
		tags.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
		// Only the first MAX_TAGS entries after sorting are kept.
		if (tags.size() > MAX_TAGS)
			tags = tags.subList(0, MAX_TAGS);
		
		response.init(EServerMessage.PopularRoomTagsResult);
		response.appendInt(tags.size());
		for (Map.Entry<String, Integer> tag : tags)
		{
			response.appendStr(tag.getKey());
			response.appendInt(tag.getValue());
		}
		
		session.send(response);
	}
}
