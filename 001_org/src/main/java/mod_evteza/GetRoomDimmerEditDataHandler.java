/*
 * Answers the dimmer edit dialog for a user with rights in the room by listing the three presets
 * from the dimmer's eleven-field customData.
 */
package mod_evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Reply: preset count, current preset, then each preset's id, bgOnly (2 yes, 1 no), colour, intensity.
 */
public class GetRoomDimmerEditDataHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomDimmerItem dimmer = RoomDimmerItem.find(session);
		if (dimmer == null)
			return;
		
		String[] d = dimmer.data();
		response.init(EServerMessage.RoomDimmerEditData);
		response.appendInt(3);
		// d[1] holds the active preset number.
		response.appendInt(Integer.parseInt(d[1]));
		for (int i = 1; i <= 3; i++)
		{
			response.appendInt(i);
			// Preset i's fields sit at 3i-1, 3i and 3i+1, so preset 2 reads d[5], d[6] and d[7].
			response.appendInt(d[3 * i - 1].equals("1") ? 2 : 1);
			response.appendStr(d[3 * i]);
			response.appendInt(Integer.parseInt(d[3 * i + 1]));
		}
		session.send(response);
	}
}
