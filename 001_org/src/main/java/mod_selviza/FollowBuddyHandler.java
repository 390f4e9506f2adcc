/*
 * Reads a buddy's user id and answers with a room forward or a failure code; the lookup chains
 * buddy, then that buddy's messenger, then its session's room, and stops at the first null.
 */
package mod_selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Forwards the client to a buddy's room; otherwise FollowFriendFailed with 0 (not a buddy),
 * 1 (offline) or 2 (not in a room).
 */
public class FollowBuddyHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        InstantMessenger messenger = session.get("messenger");
        if (messenger == null)
            return;

        MessengerBuddy buddy = messenger.getBuddy(request.readInt());
        // A buddy whose messenger field is null is what the failure code treats as offline.
        InstantMessenger other = buddy == null ? null : buddy.messenger;
        RoomInstance room = other == null ? null : other.getSession().getRoomInstance();
        if (room == null) {
            response.init(EServerMessage.FollowFriendFailed);
            // The code names the first missing link: a buddy with no messenger gives 1, and a
            // messenger whose session has no room gives 2.
            response.appendInt(buddy == null ? 0 : other == null ? 1 : 2);
            session.send(response);
            return;
        }

        response.init(EServerMessage.RoomForward);
        // The forward carries the public-room flag and the room id from the buddy's current room.
        response.appendBool(room.getInfo().isPublicRoom());
        response.appendInt(room.getInfo().id);
        session.send(response);
    }
}
