/*
 * Deletes a guestroom at its owner's request. After the owner check, the room is deleted through
 * the room manager, any loaded instance is emptied of users and unloaded, and every item whose
 * room_id matched is set to room 0. Unknown rooms and requests from non-owners are ignored without
 * a reply.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles the deletion of guestrooms.
 * 
 */
public class DeleteRoomHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
		if (room != null)
		{
			if (session.getUser().id == room.ownerId)
			{
				ObraRix.getInstance().getRoomMgr().deleteGuestRoom(roomId);
				// Users inside are sent out, the instance is dropped and the furniture goes back
				// to its owners' inventories.
				RoomInstance instance = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false);
				if (instance != null)
				{
					// Iterates over a copy, so kicking a user, which may change the instance's
					// user list, cannot disturb the loop.
					for (RoomUser user : new ArrayList<RoomUser>(instance.getRoomUsers()))
						user.getSession().kickFromRoom(null);
					// Unloaded only after every user has been kicked.
					ObraRix.getInstance().getRoomMgr().unloadRoomInstance(roomId);
				}
				// Runs whether or not an instance was loaded.
				ObraRix.getInstance().getDb().executePrepared(false, "UPDATE items SET room_id=0 WHERE room_id=?", roomId);
			}
		}
	}
}
