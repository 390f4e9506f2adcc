/*
 * Reads a count of user ids and the invite text, then sends one RoomInvite with the sender's id
 * and filtered text to each listed id that is an online buddy. Without a messenger, or when the
 * sender is not in a room, the request is dropped unread.
 */
package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Invites online buddies to the sender's room: a count, the user ids, then the text.
 */
public class SendInstantInviteHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null || !session.inRoom())
            return;

        // The count is capped at 100, and a negative count gives an empty array: 250 reads 100
        // ids, and -3 reads none.
        int amount = Math.min(request.readInt(), 100);
        int[] userIds = new int[Math.max(amount, 0)];
        for (int x = 0; x < userIds.length; x++)
            userIds[x] = request.readInt();

        response.init(EServerMessage.RoomInvite);
        response.appendInt(session.getUser().id);
        // The text is read only after all the ids, since it follows them in the request.
        response.appendStr(SecurityUtil.filterStr(request.readStr()));

        // ids that are not online buddies are skipped:
        for (int userId : userIds) {
            MessengerBuddy buddy = messenger.getBuddy(userId);
            if (buddy != null && buddy.online())
                buddy.messenger.getSession().send(response);
        }
    }
}
