package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class AcceptRequestHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // try to get messenger:
        InstantMessenger messenger = session.get("messenger");
        // Without an initialized messenger there is no request cache to check, so the whole
        // message is ignored.
        if (messenger == null)
            return;

        // read how many accept requests there are:
        int amount = request.readInt();
        // A zero or negative count reads nothing further; each pass consumes one user id.
        for (int x = 0; x < amount; x++) {
            int fromUserId = request.readInt();

            // check if the actual request is cached, unless we can't do anything:
            if (!messenger.hasRequest(fromUserId))
                continue;

            // Only senders whose request is cached for us get accepted; other ids are skipped
            // silently.
            InstantMessengerService.acceptBuddyRequest(session.getUser().id, fromUserId);
        }
    }
}
