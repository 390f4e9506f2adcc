/*
 * Handles a dimmer preset edit. All four fields are read before any check, so a rejected request
 * is still fully consumed.
 */
package mod_evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: preset id (1-3), bgOnly (2 yes), colour "#RRGGBB", intensity (0-255). Saves the preset
 * and switches the tone on with it.
 */
public class UpdateRoomDimmerHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		RoomDimmerItem dimmer = RoomDimmerItem.find(session);
		int preset = request.readInt();
		boolean bgOnly = request.readInt() == 2;
		String colour = request.readStr();
		int intensity = request.readInt();
		
		// One bad field drops the whole request silently, and no reply is sent; intensity 300 or
		// colour "#12345" saves nothing.
		if (dimmer == null || preset < 1 || preset > 3 || !colour.matches("#[0-9A-Fa-f]{6}") || intensity < 0 || intensity > 255)
			return;
		
		String[] d = dimmer.data();
		d[0] = "1";
		d[1] = Integer.toString(preset);
		// Preset 3 writes d[8], d[9] and d[10], the last slots of the eleven-entry array.
		d[3 * preset - 1] = bgOnly ? "1" : "0";
		// Colours are stored upper-case whatever case the client sent.
		d[3 * preset] = colour.toUpperCase();
		d[3 * preset + 1] = Integer.toString(intensity);
		dimmer.save(d, session);
	}
}
