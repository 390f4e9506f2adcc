/*
 * Lists all navigator room categories to the client as a count, followed by the id, the name and
 * an empty display string for each. Every user receives the same list.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.RoomCategory;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for navigator room category names.
 * 
 */
public class GetFlatCatsHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// TODO: per-user flatcats..?
		Collection<RoomCategory> categories = ObraRix.getInstance().getNavigator().getCategories();
		
		response.init(EServerMessage.UserFlatCats);
		
		// The count is written before the entries and must match the loop below; both come from
		// the same collection.
		response.appendInt(categories.size());
		for (RoomCategory category : categories)
		{
			response.appendInt(category.id);
			response.appendStr(category.name);
			response.appendStr(""); // Special display.
		}
		
		session.send(response);
	}
}
