/*
 * Handles a remove-favorite request by reading a room id and dropping it from the session's
 * "favorites" list, which LoginHook loads at login, and then from the database.
 */
package mod_calmevel;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Removes a room from the session's favorites and from the database; unknown ids are ignored.
 */
public class RemoveFavoriteHandler implements SessionMessageHandler {
    @SuppressWarnings("unchecked")
    @Override
    public void handle(Session session, ClientMessage request,
            ServerMessage response) {
        List<Integer> favorites = (List<Integer>) session.get("favorites");
        // Kept boxed so remove() matches by value; an int would pick the List.remove(int index)
        // overload.
        Integer roomId = request.readInt();
        if (favorites.remove(roomId)) {
            mod_calmevel.removeFavoriteRoomForUser(session.getUser().id, roomId);
            // The reply carries the room id and false, meaning it is no longer a favorite.
            response.init(EServerMessage.FavouriteChanged);
            response.appendInt(roomId);
            response.appendBool(false);
            session.send(response);
        }
    }
}
