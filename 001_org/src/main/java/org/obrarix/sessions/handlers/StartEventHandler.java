/*
 * Starts an event in the user's current room through saveEvent, which the handler calls with edit
 * false. saveEvent checks ownership with ownsCurrentRoom, reads and filters the fields, and then
 * writes a room_events row. Only when exactly one row changed does it set room.hasEvent from the
 * navigator's serialization and broadcast that response to the room. StopEventHandler uses the
 * same ownsCurrentRoom check.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Starts an event in the guest room the user owns and is in, and shows it to the room.
 */
public class StartEventHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		saveEvent(session, request, response, false);
	}
	
	/**
	 * True only when the session is in a guest room whose owner id equals the user's id.
	 */
	static boolean ownsCurrentRoom(Session session)
	{
		return session.inRoom() && session.getRoomInstance().getInfo().isGuestRoom()
			&& session.getRoomInstance().getInfo().ownerId == session.getUser().id;
	}
	
	/**
	 * Reads category, name, description and up to 2 tags; a new event needs no running one, an
	 * edit needs one. Then broadcasts RoomEvent (370).
	 */
	static void saveEvent(Session session, ClientMessage request, ServerMessage response, boolean edit)
	{
		if (!ownsCurrentRoom(session))
			return;
		
		Room room = session.getRoomInstance().getInfo();
		int categoryId = request.readInt();
		String name = SecurityUtil.filterStr(request.readStr()).trim();
		String description = SecurityUtil.filterStr(request.readStr());
		int tagCount = request.readInt();
		if (categoryId < 1 || name.length() == 0 || tagCount < 0 || tagCount > 2)
			return;
		
		StringBuilder tags = new StringBuilder();
		for (int i = 0; i < tagCount; i++)
		{
			// Commas are removed because the tags are stored joined by commas, and tags left blank
			// are dropped. For example, " a," and "b" are stored as "a,b".
			String tag = SecurityUtil.filterStr(request.readStr()).replace(",", "").trim();
			if (tag.length() > 0)
				tags.append(tags.length() > 0 ? "," : "").append(tag);
		}
		
		int saved = edit
			? ObraRix.getInstance().getDb().executePrepared(false, "UPDATE room_events SET category_id=?,name=?,description=?,tags=? WHERE room_id=?", categoryId, name, description, tags.toString(), room.id)
			: ObraRix.getInstance().getDb().executePrepared(false, "INSERT IGNORE INTO room_events(room_id,category_id,name,description,tags,started) VALUES(?,?,?,?,?,NOW())", room.id, categoryId, name, description, tags.toString());
		// Any count other than 1, such as an edit with no matching row, ends the request here
		// without changing hasEvent or broadcasting.
		if (saved != 1)
			return;
		
		// serializeEvent fills the response, and its return value becomes the room's hasEvent
		// flag.
		room.hasEvent = ObraRix.getInstance().getNavigator().serializeEvent(room, response);
		session.getRoomInstance().broadcast(response);
	}
}
