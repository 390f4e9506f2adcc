package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Moves or rotates a floor item. Args: item id, x, y, rotation.
 */
public class MoveItemHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom() || !session.getRoomUser().hasRoomRights)
			return;
		
		RoomInstance room = session.getRoomInstance();
		Item item = room.getItem(request.readInt());
		if (item == null || !item.is('S'))
			return;
		
		int x = request.readInt();
		int y = request.readInt();
		int rotation = request.readInt();
		
		// A refused move puts the item back where it stands in the clients.
		if (!room.moveFloorItem(item, x, y, rotation))
			room.updateItem(item);
	}
}
