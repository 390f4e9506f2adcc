/*
 * Finds the item by id in the user's room. Interactive items receive the requested state through
 * onTrigger. Other items with more than one state advance by one state, but only for users with
 * rights; the change is pushed to the room and the item is marked for a database write.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.items.impl.InteractableItem;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Uses an item in the room. Args: item id, requested state (not always sent).
 */
public class TriggerItemHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom())
			return;
		
		RoomInstance room = session.getRoomInstance();
		Item item = room.getItem(request.readInt());
		int newState = request.readInt();
		
		if (item instanceof InteractableItem)
		{
			((InteractableItem) item).onTrigger(session, newState);
		}
		else if (item != null && item.definition.states > 1 && session.getRoomUser().hasRoomRights)
		{
			// Plain items step through their states.
			int state;
			try
			{
				state = Integer.parseInt(item.customData);
			}
			catch (NumberFormatException ex)
			{
				state = 0;
			}
			
			// The state wraps around: with 3 states, a stored "2" becomes "0", and unparseable
			// data counts as 0 and becomes "1".
			item.customData = Integer.toString((state + 1) % item.definition.states);
			room.updateItem(item);
			item.requireDbUpdate();
		}
	}
}
