/*
 * Looks up the room by the id in the request and answers only when it is a guest room owned by the
 * requesting user; otherwise nothing is sent. The reply lists the id, name, description, state,
 * category, user limit, tags, rights holders and four flags, and each list is prefixed by its
 * size.
 */
package org.obrarix.sessions.handlers;

import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends the owner the settings form of a guest room, in the order SaveRoomDataHandler reads it
 * back (the password is never sent), with the holders of rights.
 */
public class GetRoomEditDataHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(request.readInt());
		if (room == null || room.isPublicRoom() || room.ownerId != session.getUser().id)
			return;
		
		response.init(EServerMessage.RoomSettingsData);
		response.appendInt(room.id);
		response.appendStr(room.name);
		response.appendStr(room.description);
		response.appendInt(room.state);
		response.appendInt(room.categoryId);
		response.appendInt(room.usersMax);
		response.appendInt(25); // Highest maximum SaveRoomDataHandler accepts.
		response.appendInt(room.tags.length);
		for (String tag : room.tags)
		{
			response.appendStr(tag);
		}
		
		// The room manager returns the rights holders as pairs of user id and string, and each
		// pair is written id first.
		Map<Integer, String> rights = ObraRix.getInstance().getRoomMgr().getRightsForRoom(room.id);
		response.appendInt(rights.size());
		for (Map.Entry<Integer, String> holder : rights.entrySet())
		{
			response.appendInt(holder.getKey());
			response.appendStr(holder.getValue());
		}
		
		response.appendBool(room.allowPets);
		response.appendBool(room.allowPetsEat);
		response.appendBool(room.allowWalkthrough);
		response.appendBool(room.hideWalls);
		session.send(response);
	}
}
