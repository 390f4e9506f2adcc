/*
 * Sends every buddy of the session's messenger in one FriendListUpdate message; without a
 * messenger stored by InitMessengerHandler the request is dropped.
 */
package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends every buddy's current state in the update form of message 13 (see InstantMessenger.addBuddy).
 */
public class FriendsListUpdateHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null)
            return;

        response.init(EServerMessage.FriendListUpdate);
        // A leading 0, then the count; each buddy is wrapped in a 0 before and false after its
        // serialized form.
        response.appendInt(0);
        response.appendInt(messenger.getBuddies().size());
        for (MessengerBuddy buddy : messenger.getBuddies()) {
            response.appendInt(0);
            response.appendObject(buddy);
            response.appendBool(false);
        }
        session.send(response);
    }
}
