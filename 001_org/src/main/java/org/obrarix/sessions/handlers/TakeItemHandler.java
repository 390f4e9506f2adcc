package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Takes an item out of the room, back to its owner's inventory. Args: item type (unused), item id.
 */
public class TakeItemHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom() || !session.getRoomUser().hasRoomRights)
			return;
		
		request.readInt();
		Item item = session.getRoomInstance().pickupItem(request.readInt(), session);
		if (item == null)
			return;
		
		// An offline owner finds it in the inventory at the next login (room_id 0).
		Session owner = ObraRix.getInstance().getSessionMgr().getSessionByUserId(item.ownerId);
		if (owner != null)
			owner.getItemInventory().addItem(item, true);
	}
}
