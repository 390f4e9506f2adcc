/*
 * Sends the full note, colour and text, to the requesting user only; the room's view of a note
 * shows just the colour.
 */
package mod_welrifen;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: item id. Reply PostItData: item id, then colour, a space and the text.
 */
public class OpenPostItHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// Outside a room, no item id is read and the request is ignored. A missing item, or one
		// that is not a PostItItem, gets no reply.
		Item note = session.inRoom() ? session.getRoomInstance().getItem(request.readInt()) : null;
		if (note instanceof PostItItem)
		{
			response.init(EServerMessage.PostItData);
			// The id goes out as a string, the same form wall items use for their id.
			response.appendStr(Integer.toString(note.id));
			response.appendStr(note.customData);
			session.send(response);
		}
	}
}
