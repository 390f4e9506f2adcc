/*
 * Answers a user search from a session that has a messenger: it trims the criteria, fetches
 * matching users through the service's username-prefix lookup, splits them into current buddies
 * and everyone else, and sends both groups in one search-result message.
 */
package mod_selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class SearchUserHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // try to get messenger reference:
        InstantMessenger messenger = session.get("messenger");
        // Sessions without an attached messenger get no reply at all.
        if (messenger == null)
            return;

        // read search criteria:
        String criteria = request.readStr().trim();
        // Whitespace-only input such as "   " trims to empty and also ends without a reply.
        if (criteria.length() == 0)
            return;

        // separation:
        List<MessengerBuddy> buddies = new ArrayList<MessengerBuddy>();
        List<MessengerBuddy> nonBuddies = new ArrayList<MessengerBuddy>();
        for (MessengerBuddy user : InstantMessengerService.getUserSearchResults(criteria))
            if (messenger.hasBuddy(user.userId)) buddies.add(user);
            else nonBuddies.add(user);

        // send search results:
        response.init(EServerMessage.HabboSearchResult);
        // Each group is written as its count followed by that many user records, buddies first and
        // non-buddies second.
        response.appendInt(buddies.size());
        for (MessengerBuddy user : buddies)
            serializeSearchResultUser(user, response);
        response.appendInt(nonBuddies.size());
        for (MessengerBuddy user : nonBuddies)
            serializeSearchResultUser(user, response);
        session.send(response);
    }

    /**
     * online and inRoom are derived from whether a messenger is attached, so a user parsed fresh
     * rather than taken from the cache always shows as offline.
     */
    private void serializeSearchResultUser(MessengerBuddy user, ServerMessage msg) {
        msg.appendInt(user.userId);
        msg.appendStr(user.username);
        msg.appendStr(user.motto);
        msg.appendBool(user.online());
        msg.appendBool(user.inRoom());
        msg.appendStr("");
        msg.appendBool(false);
        msg.appendStr(user.figure);
        msg.appendStr(user.lastOnline);
        msg.appendStr("");
    }
}
