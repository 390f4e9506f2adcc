package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class RequestBuddyHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // try to get our messenger first, if we don't have one, the request is invalid:
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null)
            return;

        // Exact username match via the database; the result is uncached, so only userId and
        // blockRequests are relied on.
        String username = request.readStr();

        // try to find the buddy (attempt database):
        MessengerBuddy receiver = InstantMessengerService.getBuddyInfoByUsername(username);
        // An unknown username gets no reply at all.
        if (receiver == null)
            return;

        // make sure we aren't already buddies:
        if (messenger.hasBuddy(receiver.userId))
            return;

        // go ahead with the request unless the receiver blocks requests:
        if (!receiver.blockRequests)
            InstantMessengerService.createBuddyRequest(session.getUser().id, session.getUser().username, receiver.userId);
        else {
            // prepare notification:
            response.init(EServerMessage.MessengerError);
            // This reply goes only to a sender whose receiver blocks requests. On success, only an
            // online receiver is notified, through addRequest.
            response.appendInt(39);
            response.appendInt(3);
            session.send(response);
        }
    }
}
