package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class DeclineRequestHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // try to get messenger:
        InstantMessenger messenger = session.get("messenger");
        // Without an initialized messenger there is no request cache, so the whole message is
        // ignored.
        if (messenger == null)
            return;

        // read how many decline requests there are:
        int amount = request.readInt();
        // A zero or negative count reads nothing further; each pass consumes one user id.
        for (int x = 0; x < amount; x++) {
            int fromUserId = request.readInt();

            // check if the actual request is cached, unless we can't do anything:
            if (!messenger.hasRequest(fromUserId))
                continue;

            // remove from cache and delete from database, it's a goner!
            messenger.removeRequest(fromUserId);
            // Deletes the row in either direction between the two users, so the caller's id order
            // does not matter.
            InstantMessengerService.deleteRelation(session.getUser().id, fromUserId);
        }
    }
}
