/*
 * Builds an icon string from the request and saves it for a non-public room the user owns, then
 * confirms with RoomIconUpdateResult carrying the room id. The reads must follow this order: room
 * id, background, foreground, item count, then one position and item pair per item. A negative
 * value, or a count above MAX_ICON_ITEMS, ends the request before room.icon changes, so a bad pair
 * leaves the old icon in place.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Stores the owner's room icon as "background|foreground|position,item|..." in rooms.icon.
 */
public class SaveRoomIconHandler implements SessionMessageHandler
{
	private static final int MAX_ICON_ITEMS = 10;
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(request.readInt());
		if (room == null || room.isPublicRoom() || room.ownerId != session.getUser().id)
			return;
		
		int background = request.readInt();
		int foreground = request.readInt();
		int itemCount = request.readInt();
		if (background < 0 || foreground < 0 || itemCount < 0 || itemCount > MAX_ICON_ITEMS)
			return;
		
		StringBuilder icon = new StringBuilder().append(background).append('|').append(foreground);
		for (int i = 0; i < itemCount; i++)
		{
			int position = request.readInt();
			int item = request.readInt();
			if (position < 0 || item < 0)
				return;
			
			// For example, background 3, foreground 1 and one item at position 2 with item 7 give
			// "3|1|2,7".
			icon.append('|').append(position).append(',').append(item);
		}
		
		room.icon = icon.toString();
		room.saveSettings();
		
		response.init(EServerMessage.RoomIconUpdateResult);
		response.appendInt(room.id);
		session.send(response);
	}
}
