/*
 * Feature module for favorite rooms. onLoad registers three message handlers and a login listener,
 * and onUnload removes the same four. The static helpers read and write user_favoriterooms rows.
 * LoginHook calls getFavoriteRoomsForUser at login to store the ids in the session under
 * "favorites".
 */
package mod_calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

/**
 * Module that provides handling of favorite rooms.
 */
public final class mod_calmevel extends Module {
    public mod_calmevel() {
        super("1.0", "Enables users to keep a list of favorite guestrooms.",
                "Alex Sample", "http://habbo.example/calmevel/");
    }
    
    public static final int MAX_FAVS_PER_USER = 30;
    /**
     * A single shared instance, so removeEventListener in onUnload gets the very listener that
     * onLoad added.
     */
    private static ModuleEventListener loginHook = new LoginHook();

    @Override
    public boolean onLoad() {
        SessionMsgRegistry.register(19, new AddFavoriteHandler());
        SessionMsgRegistry.register(20, new RemoveFavoriteHandler());
        SessionMsgRegistry.register(435, new GetFavoriteRoomsHandler());

        Session.addEventListener(Session.ON_LOGIN, loginHook);
        return true;
    }

    @Override
    public void onUnload() {
        SessionMsgRegistry.unregister(19);
        SessionMsgRegistry.unregister(20);
        SessionMsgRegistry.unregister(435);
        
        Session.removeEventListener(Session.ON_LOGIN, loginHook);
    }


    /*
     * Database
     */

    public static List<Integer> getFavoriteRoomsForUser(int userId) {
        // The 3 is only a starting capacity and the list grows past it; a user with no rows gets
        // an empty list, not null.
        List<Integer> favorites = new ArrayList<Integer>(3);
        DatabaseResult result =
            ObraRix.getInstance().getDb().query("SELECT room_id FROM " +
                "user_favoriterooms WHERE user_id=" + userId);
        while (result.row()) {
            favorites.add(result.getInt("room_id"));
        }
        // Called after every row has been read by the loop above.
        result.release();
        return favorites;
    }

    public static void addFavoriteRoomForUser(int userId, int roomId) {
        // Both ids are ints, so each goes into the SQL text as a plain number.
        ObraRix.getInstance().getDb().execute("INSERT INTO " +
                "user_favoriterooms(user_id,room_id) VALUES (" + userId +
                "," + roomId + ")");
    }

    public static void removeFavoriteRoomForUser(int userId, int roomId) {
        // Removes every row matching the user and room pair; when none matches, nothing changes.
        ObraRix.getInstance().getDb().execute("DELETE FROM " +
                "user_favoriterooms WHERE user_id=" + userId + " AND " +
                "room_id=" + roomId);
    }
}
