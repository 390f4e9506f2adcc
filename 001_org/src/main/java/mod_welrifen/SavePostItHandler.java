/*
 * Rewrites a note's colour and text after the same rights check used for deleting. It then queues
 * the save to storage and has the room update the item.
 */
package mod_welrifen;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Request: item id, then colour (6 hex digits), a space and the text.
 */
public class SavePostItHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		PostItItem note = PostItItem.editable(session, request.readInt());
		String data = SecurityUtil.filterStr(request.readStr(), false);
		
		// The data must start with six hex digits and a space. (?s) lets the text span lines, so
		// "FFFF33 Hi\nyou" passes, while "FFFF33Hi" fails.
		if (note == null || !data.matches("(?s)[0-9A-Fa-f]{6} .*"))
			return;
		
		// Longer input is cut to its first 255 characters; shorter input is kept whole.
		note.customData = data.substring(0, Math.min(data.length(), 255));
		note.requireDbUpdate();
		session.getRoomInstance().updateItem(note);
	}
}
