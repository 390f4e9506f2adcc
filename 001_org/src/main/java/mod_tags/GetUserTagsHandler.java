/*
 * Reads a user id and replies with that room user's session-stored "tags" list as UserTags: their
 * id, the tag count, then each tag.
 */
package mod_tags;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetUserTagsHandler implements SessionMessageHandler
{	
	@Override
	public void handle(Session session, ClientMessage msg, ServerMessage ret)
	{
		int userId = msg.readInt();
		
		RoomUser user = session.getRoomInstance().getRoomUserByUserId(userId);
		// Nothing is sent if the id matches no user in the sender's room, or that user has no
		// session or no stored tags.
		if (user != null && user.getSession() != null)
		{
			List<String> tags = user.getSession().get("tags");
			if (tags != null)
			{
				ret.init(EServerMessage.UserTags);
				ret.appendInt(user.getUser().id);
				ret.appendInt(tags.size());
				for (String tag : tags)
				{
					ret.appendStr(tag);
				}
				session.send(ret);
			}
		}
	}
}
