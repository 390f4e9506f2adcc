/*
 * Applies a decoration item from the owner's inventory to the current room. The sprite prefix
 * picks which Room field receives the item's custom data. The change is then saved, the item
 * leaves the inventory and is deleted, and the new value is broadcast to the room as a room
 * property.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Uses up a decoration item ('D') of the inventory: its sprite (wallpaper, floor, landscape)
 * names the room property, its custom data the value. Arg: item id.
 */
public class ApplyRoomDecoration implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Only the room owner may decorate; a user with rights alone is refused.
		if (!session.inRoom() || !session.getRoomUser().hasRoomOwner)
			return;
		
		Item item = session.getItemInventory().getItem(request.readInt());
		if (item == null || !item.is('D'))
			return;
		
		Room room = session.getRoomInstance().getInfo();
		String property;
		
		if (item.definition.sprite.startsWith("wallpaper"))
		{
			property = "wallpaper";
			room.wallpaper = item.customData;
		}
		else if (item.definition.sprite.startsWith("floor"))
		{
			property = "floor";
			room.floor = item.customData;
		}
		else if (item.definition.sprite.startsWith("landscape"))
		{
			property = "landscape";
			room.landscape = item.customData;
		}
		else
		{
			// Any other sprite returns before anything is saved or consumed, so the item stays in
			// the inventory.
			return;
		}
		
		room.saveDecoration();
		
		session.getItemInventory().removeItem(item.id);
		item.delete();
		response.init(EServerMessage.InventoryRemove);
		response.appendInt(item.id);
		session.send(response);
		
		response.init(EServerMessage.RoomProperty);
		response.appendStr(property);
		response.appendStr(item.customData);
		session.getRoomInstance().broadcast(response);
	}
}
