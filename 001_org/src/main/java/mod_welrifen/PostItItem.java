package mod_welrifen;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * A note on the wall; customData is the colour, a space and the text, e.g. "FFFF33 Hello".
 */
public class PostItItem extends Item
{
	/**
	 * The room sees only the colour.
	 */
	@Override
	public void serialize(ServerMessage msg)
	{
		msg.appendStr(Integer.toString(id));
		msg.appendInt(definition.id);
		msg.appendStr(wallPosition);
		msg.appendStr(customData.split(" ", 2)[0]);
	}
	
	/**
	 * The note in the user's room when the user has rights there or owns it, else null.
	 */
	static PostItItem editable(Session session, int itemId)
	{
		RoomUser user = session.getRoomUser();
		if (user != null && session.getRoomInstance().getItem(itemId) instanceof PostItItem note
			&& (user.hasRoomRights || note.ownerId == session.getUser().id))
			return note;
		
		return null;
	}
}
