/*
 * Creates the session's InstantMessenger on the first call and stores it under "messenger", the
 * key the other messenger handlers read; later calls reuse it. Two messages follow: MessengerInit
 * with the fixed limits and the buddy list, then BuddyRequests with the pending requests.
 */
package mod_selviza;

import java.util.Map;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Creates the session's messenger once, then sends the buddy list and the pending requests.
 */
public class InitMessengerHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        InstantMessenger messenger = session.get("messenger");
        // initialize is called before set, so the stored messenger is already initialized.
        if (messenger == null) {
            messenger = new InstantMessenger(session);
            messenger.initialize();
            session.set("messenger", messenger);
        }

        // limits (normal, club, vip), no categories, then the buddies:
        response.init(EServerMessage.MessengerInit);
        response.appendInt(300);
        response.appendInt(600);
        response.appendInt(1100);
        // A category count of 0, so no category entries come before the buddy count.
        response.appendInt(0);
        response.appendInt(messenger.getBuddies().size());
        for (MessengerBuddy buddy : messenger.getBuddies())
            response.appendObject(buddy);
        session.send(response);

        response.init(EServerMessage.BuddyRequests);
        // The request count is written twice; each request then gives its user id as an int, the
        // name, and the same id again as a string.
        response.appendInt(messenger.getRequests().size());
        response.appendInt(messenger.getRequests().size());
        for (Map.Entry<Integer, String> req : messenger.getRequests()) {
            response.appendInt(req.getKey());
            response.appendStr(req.getValue());
            response.appendStr(Integer.toString(req.getKey()));
        }
        session.send(response);
    }
}
