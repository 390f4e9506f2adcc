/*
 * Runs once per room load: it returns at once unless the session is in a room, has no room user
 * yet and enterRoom succeeds, so a repeated request after entering sends nothing. The replies go
 * out in a fixed order: units, floor items, wall items, the units again with the flag set, then
 * the room privileges.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Enters the room the session is loading, then sends the units, the furniture, the statuses and
 * the user's rights.
 */
public class GetRoomData3Handler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom() || session.getRoomUser() != null || !session.enterRoom())
			return;
		
		RoomInstance room = session.getRoomInstance();
		
		response.init(EServerMessage.Users);
		room.serializeUnits(response, false);
		session.send(response);
		
		response.init(EServerMessage.FloorItems);
		// Each item list is sent as its count followed by each item's own serialization.
		response.appendInt(room.getFloorItems().size());
		for (Item item : room.getFloorItems())
			item.serialize(response);
		session.send(response);
		
		response.init(EServerMessage.WallItems);
		response.appendInt(room.getWallItems().size());
		for (Item item : room.getWallItems())
			item.serialize(response);
		session.send(response);
		
		response.init(EServerMessage.UserUpdate);
		room.serializeUnits(response, true);
		session.send(response);
		
		session.sendRoomPrivileges();
	}
}
