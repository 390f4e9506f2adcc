/*
 * Sends the session's whole item inventory in one FurniList message: after the header comes the
 * item count, then each item writes its own inventory form, so the count and the items must come
 * from the same collection.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetInventoryHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Collection<Item> items = session.getItemInventory().getItems();
		
		// "S": the furniture list, sent whole as page 1 of 1.
		response.init(EServerMessage.FurniList);
		response.appendStr("S");
		response.appendInt(1);
		response.appendInt(1);
		response.appendInt(items.size());
		
		for (Item item : items)
			item.serializeInventory(response);
		
		session.send(response);
	}
}
