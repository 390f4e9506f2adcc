/*
 * Parses a filtered text argument, finds the item in the session inventory and, if the caller
 * holds rights, places it on the floor or the wall. On success the item leaves the inventory and
 * the client gets InventoryRemove; otherwise the client gets PlaceObjectError and the inventory is
 * unchanged.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Places an inventory item: "id x y rotation" for floor items, "id :w=.. l=.. r" for wall items.
 */
public class PlaceItemHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.inRoom())
			return;
		
		// Split at the first space only, so "17 3 5 2" gives id 17 and the rest "3 5 2".
		String[] args = SecurityUtil.filterStr(request.readStr()).split(" ", 2);
		Item item;
		try
		{
			item = session.getItemInventory().getItem(Integer.parseInt(args[0]));
		}
		catch (NumberFormatException ex)
		{
			return;
		}
		
		if (item == null || item.is('D') || args.length < 2)
			return;
		
		RoomInstance room = session.getRoomInstance();
		boolean placed = false;
		
		if (session.getRoomUser().hasRoomRights)
		{
			if (item.is('S'))
			{
				String[] pos = args[1].split(" ");
				try
				{
					// Needs three ints, x, y and rotation; a bad number leaves placed false, which
					// yields error code 1.
					placed = pos.length >= 3 && room.placeFloorItem(item, Integer.parseInt(pos[0]), Integer.parseInt(pos[1]), Integer.parseInt(pos[2]));
				}
				catch (NumberFormatException ex)
				{
				}
			}
			else if (args[1].startsWith(":w="))
			{
				// The whole rest, ":w=" included, goes to placeWallItem.
				room.placeWallItem(item, args[1]);
				placed = true;
			}
		}
		
		if (!placed)
		{
			// Code 0: no rights; 1: the place was refused.
			response.init(EServerMessage.PlaceObjectError);
			response.appendInt(session.getRoomUser().hasRoomRights ? 1 : 0);
			session.send(response);
			return;
		}
		
		session.getItemInventory().removeItem(item.id);
		response.init(EServerMessage.InventoryRemove);
		response.appendInt(item.id);
		session.send(response);
	}
}
