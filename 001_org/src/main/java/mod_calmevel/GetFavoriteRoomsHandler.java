/*
 * Answers a favorites request by resolving each room id in the session's favorites list through
 * the room manager. The rooms are sent as a guest room search result. Rooms are gathered into a
 * list before writing so the count can go ahead of the room objects.
 */
package mod_calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetFavoriteRoomsHandler implements SessionMessageHandler {
    @SuppressWarnings("unchecked")
    @Override
    public void handle(Session session, ClientMessage request,
            ServerMessage response) {
        List<Integer> favorites = (List<Integer>) session.get("favorites");
        // Two ints and an empty string are written as header fields before the room count, in the
        // order the message layout reads them.
        response.init(EServerMessage.GuestRoomSearchResult);
        response.appendInt(0);
        response.appendInt(6);
        response.appendStr("");
        List<Room> rooms = new ArrayList<Room>(favorites.size());
        for (int roomId : favorites) {
            Room room = ObraRix.getInstance().getRoomMgr().getRoomInfo(roomId);
            // Rooms that no longer resolve are skipped (and not counted).
            if (room != null) {
                rooms.add(room);
            }
        }
        // The count is taken from the resolved list rather than the favorites list. For example,
        // three stored ids with one unresolvable room give 2.
        response.appendInt(rooms.size());
        for (Room room : rooms) {
            response.appendObject(room);
        }
        session.send(response);
    }
}
