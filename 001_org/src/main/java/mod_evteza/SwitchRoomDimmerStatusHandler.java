/*
 * Toggles the room dimmer's on flag for a user with rights. save then stores customData, marks the
 * item for a database update and pushes it to the room.
 */
package mod_evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Switches the room's tone on or off.
 */
public class SwitchRoomDimmerStatusHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomDimmerItem dimmer = RoomDimmerItem.find(session);
		if (dimmer == null)
			return;
		
		String[] d = dimmer.data();
		// Any value other than "1" becomes "1".
		d[0] = d[0].equals("1") ? "0" : "1";
		dimmer.save(d, session);
	}
}
