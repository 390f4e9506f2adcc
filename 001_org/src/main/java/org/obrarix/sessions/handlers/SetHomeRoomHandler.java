/*
 * Handles a request to set or clear the user's home room: a nonzero id must name a room the user
 * owns, and only then is the id saved and echoed back to the client.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class SetHomeRoomHandler implements SessionMessageHandler {
	public void handle(final Session session, final ClientMessage request, final ServerMessage response) {
		final int roomId = request.readInt();
		// Id 0 means clearing the home room, so no room lookup is made for it.
		final Room room = (roomId != 0 ? ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId) : null);
		
		// A missing or foreign room ends the request silently, with nothing saved and no reply
		// sent.
		if (roomId != 0 && (room == null || room.ownerId != session.getUser().id)) {
			return;
		}
		
		session.getUser().homeRoomId = roomId;
		session.getUser().saveMisc();
		
		response.init(EServerMessage.HomeRoom);
		response.appendInt(roomId);
		session.send(response);
	}
}
