/*
 * Reads a target user id and the text, filters the text, and passes it with the sender's id to the
 * buddy's messenger; a target that is not a buddy, or whose online() is false, instead gets the
 * sender an InstantMessageError.
 */
package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

public class SendInstantMessageHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null)
            return;

        int userId = request.readInt();
        String text = SecurityUtil.filterStr(request.readStr());

        // error 6: not a buddy, 5: buddy offline
        MessengerBuddy buddy = messenger.getBuddy(userId);
        if (buddy == null || !buddy.online()) {
            response.init(EServerMessage.InstantMessageError);
            // The payload is the code, then the target id; an unknown id 42 gives 6, 42.
            response.appendInt(buddy == null ? 6 : 5);
            response.appendInt(userId);
            session.send(response);
            return;
        }

        buddy.messenger.deliverInstantMessage(session.getUser().id, text);
    }
}
