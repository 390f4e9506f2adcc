package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Removal happens on three sides: our client, the other user's client if online, then the
 * database.
 */
public class RemoveBuddyHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // try to get messenger:
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null)
            return;

        // read how many buddies to remove:
        int amount = request.readInt();
        for (int x = 0; x < amount; x++) {
            // A negative or zero count reads nothing; ids not in our buddy cache are skipped
            // without touching the database.
            int userId = request.readInt();

            // try to get buddy cache, if there is no cache, there is nothing to remove:
            MessengerBuddy buddy = messenger.getBuddy(userId);
            if (buddy == null)
                continue;

            // remove buddy from our cache:
            messenger.removeBuddy(buddy.userId);

            // remove ourselves from buddy cache:
            if (buddy.online())
                buddy.messenger.removeBuddy(session.getUser().id);

            // finally, remove from database:
            InstantMessengerService.deleteRelation(session.getUser().id, buddy.userId);
        }
    }
}
