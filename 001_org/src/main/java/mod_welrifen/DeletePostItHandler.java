/*
 * Removes a sticky note. PostItItem.editable checks that the user is in a room and has rights
 * there or owns the note. The room then picks the item up, and the returned item's row is deleted
 * from storage.
 */
package mod_welrifen;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: item id. Takes the note off the wall and deletes it.
 */
public class DeletePostItHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		PostItItem note = PostItItem.editable(session, request.readInt());
		if (note == null)
			return;
		
		Item item = session.getRoomInstance().pickupItem(note.id, session);
		// Nothing is deleted when the room hands back no item.
		if (item != null)
			item.delete();
	}
}
