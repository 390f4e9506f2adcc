/*
 * Handles a client request to favorite a room. It checks the room id against the favorites list
 * held in the session, and on success updates both that list and the stored favorites. It then
 * replies with a FavouriteChanged message.
 */
package mod_calmevel;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class AddFavoriteHandler implements SessionMessageHandler {
    @SuppressWarnings("unchecked")
    @Override
    public void handle(Session session, ClientMessage request,
            ServerMessage response) {
        List<Integer> favorites = (List<Integer>) session.get("favorites");
        Integer roomId = request.readInt();
        Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
        // Every failure gives the same generic error: unknown room, non-guest room, an id already
        // in the list, or a list already at MAX_FAVS_PER_USER entries. If the cap were 3 and the
        // list held 3 ids, the add would be refused.
        if (room == null || !room.isGuestRoom() || favorites.contains(roomId) ||
                favorites.size() >= mod_calmevel.MAX_FAVS_PER_USER) {
            session.sendGenericError(-9001);
        }
        else {
            // The session list is updated alongside the stored favorites so later lookups in this
            // session see the new room.
            favorites.add(roomId);
            mod_calmevel.addFavoriteRoomForUser(session.getUser().id, roomId);
            response.init(EServerMessage.FavouriteChanged);
            response.appendInt(roomId);
            response.appendBool(true);
            session.send(response);
        }
    }
}
