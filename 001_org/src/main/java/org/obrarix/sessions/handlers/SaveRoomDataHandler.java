/*
 * Saves the settings of the room the user is currently in. Fields are read in a fixed order, and
 * each failed check returns before any field is applied, so a rejected request leaves the room
 * unchanged. A disallowed category is the exception: it is replaced by 0 with a notice rather than
 * rejected. Once every check passes, the room object is updated, saveSettings persists it, the
 * sender gets a confirmation, and the instance is told the room info changed.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomCategory;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

public class SaveRoomDataHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int roomId = request.readInt();
		// Only an owner standing in that very room may save; an id for any other room is ignored.
		if (!session.inRoom() || roomId != session.getRoomInstance().getInfo().id
			|| !session.getRoomUser().hasRoomOwner)
		{
			return;
		}
		
		Room room = session.getRoomInstance().getInfo();
		
		String name = SecurityUtil.filterStr(request.readStr());
		// The check applies to the filtered name, so a name that is empty after filtering is
		// rejected too.
		if (name.length() == 0)
		{
			return;
		}
		
		String description = SecurityUtil.filterStr(request.readStr());
		// Cast to byte before the range check, so for example 257 becomes 1 and passes, while 0 or
		// 4 end up as 0.
		byte state = (byte)request.readInt();
		// States outside 1-3 fall back to 0.
		if (state < 1 || state > 3)
		{
			state = 0;
		}
		String password = request.readStr();
		
		int maxUsers = request.readInt();
		// Any other size, such as 12, aborts the whole save.
		if (maxUsers != 10 && maxUsers != 15 && maxUsers != 20 && maxUsers != 25)
		{
			return;
		}
		
		int categoryId = request.readInt();
		RoomCategory category = ObraRix.getInstance().getNavigator().getCategory(categoryId);
		if (category == null || category.minAccessLevel > session.getUser().role.level)
		{
			// Unlike the other fields, a bad category does not abort the save.
			categoryId = 0;
			session.sendNotif("You are not allowed to use this room category. Your room has been moved to 'No category' instead.");
		}
		
		int tagAmount = request.readInt();
		// Checked before any room field is assigned, since every read after this point is applied
		// without further checks.
		if (tagAmount < 0 || tagAmount > 2) // Max 2 tags.
		{
			return;
		}
		
		room.name = name;
		room.description = description;
		room.state = state;
		room.password = password;
		room.usersMax = maxUsers;
		room.categoryId = categoryId;
		// The array is sized from the validated count, so at most two tags are read.
		room.tags = new String[tagAmount];
		for (int x = 0; x < tagAmount; x++)
		{
			String tag = SecurityUtil.filterStr(request.readStr());
			room.tags[x] = tag;
		}
		
		// These four flags follow the tags in the request, so the tag count must be read correctly
		// for them to line up.
		room.allowPets = request.readFixedBool();
		room.allowPetsEat = request.readFixedBool();
		room.allowWalkthrough = request.readFixedBool();
		room.hideWalls = request.readFixedBool();
		
		room.saveSettings(); // Save everything.
		
		response.init(EServerMessage.RoomSettingsSaved);
		response.appendInt(room.id);
		session.send(response);
		
		response.init(EServerMessage.RoomInfoUpdated);
		response.appendInt(room.id);
		// The confirmation went only to the sender; this update goes to the instance through
		// broadcast.
		session.getRoomInstance().broadcast(response);
	}
}
