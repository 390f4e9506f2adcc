package mod_selviza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * <p>Provides access to both database and instant messenger caches.</p>
 */
public class InstantMessengerService {


    private InstantMessengerService() {
        // no instances are allowed for statical service!
    }

    /**
     * <p>Clears the buddy cache for every user. This can be handy for system maintenance and
     * is automatically invoked on module unload/reload.</p>
     */
    public static void clear() {
        // Locks on the map itself, the same monitor the puts in this class use.
        synchronized (register) {
            register.clear();
        }
    }

    /**
     * <p>Key-by-key collection of cached MessengerBuddies.</p>
     */
    private static Map<Integer, MessengerBuddy> register = new ConcurrentHashMap<Integer, MessengerBuddy>();

    /**
     * <p>Attempts to retrieve the MessengerBuddy from the cache but if it fails, will try to retrieve it
     * from the database and inserting it into the cache.</p>
     *
     * @param userId of the buddy to get.
     * @param attemptDbLoad whether to also search the database if it's not cached.
     * @return buddy.
     */
    public static MessengerBuddy getBuddy(int userId, boolean attemptDbLoad) {
        // attempt cache:
        MessengerBuddy buddy = register.get(userId);

        // attempt database:
        if (buddy == null && attemptDbLoad) {
            // On a cache miss with attemptDbLoad false, null is returned without touching the
            // database. An unknown id also yields null and caches nothing.
            DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,username,figure,motto,lastonline,im_blockrequests FROM users WHERE id=" + userId);
            if (result.row()) {
                buddy = MessengerBuddy.parse(result);

                // insert into cache:
                synchronized (register) {
                    register.put(buddy.userId, buddy);
                }
            }
            // Released whether or not a row was found.
            result.release();
        }

        // return either way:
        return buddy;
    }

    /**
     * Returns a new map keyed by buddy id. The union covers accepted relations in both directions,
     * so who sent the request does not matter.
     */
    public static Map<Integer, MessengerBuddy> getBuddyListForUser(int userId) {
        HashMap<Integer, MessengerBuddy> buddies = new HashMap<Integer, MessengerBuddy>();

        // query the database:
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT u.id,u.username,u.figure,u.motto,u.lastonline,u.im_blockrequests FROM users u INNER JOIN user_imbuddies rel ON u.id=rel.user_id WHERE rel.user2_id=" + userId + " AND rel.accepted=1" +
                " UNION ALL SELECT u.id,u.username,u.figure,u.motto,u.lastonline,u.im_blockrequests FROM users u INNER JOIN user_imbuddies rel ON u.id=rel.user2_id WHERE rel.user_id=" + userId + " AND rel.accepted=1");
        // A cached instance is preferred over the parsed row, so its attached messenger and online
        // state are shared rather than duplicated.
        while (result.row()) {
            int buddyUserId = result.getInt("id");

            // attempt to get buddy from cache:
            MessengerBuddy buddy = InstantMessengerService.getBuddy(buddyUserId, false);

            // no cache, parse:
            if (buddy == null)
                buddy = MessengerBuddy.parse(result);

            // cache for next time:
            buddies.put(buddy.userId, buddy);

            // Only inserts when absent, so a cached instance with an attached messenger is never
            // replaced.
            synchronized (register) {
                if (!register.containsKey(buddy.userId))
                    register.put(buddy.userId, buddy);
            }
        }
        result.release();

        return buddies;
    }

    /**
     * <p>Gets all buddy relation requests for a specific user.</p>
     *
     * @param userId of the user to get buddy requests for.
     * @return requests by the format Map.Entry&lt;requestingUserId, requestingUsername&gt;.
     */
    public static Map<Integer, String> getBuddyRequestsForUser(int userId) {
        Map<Integer, String> requests = new HashMap<Integer, String>();

        // Pending requests where this user is the receiver (user2_id) and accepted is 0.
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT u.id,u.username FROM users u JOIN user_imbuddies rel ON u.id=rel.user_id WHERE rel.user2_id=" + userId + " AND rel.accepted=0");
        while (result.row()) {
            requests.put(result.getInt("id"), result.getString("username"));
        }
        result.release();

        return requests;
    }

    /**
     * <p>Gets at most 30 MessengerBuddy results for a specific search criteria.</p>
     *
     * @param criteria string.
     * @return list of buddies satisfying the criteria.
     */
    public static List<MessengerBuddy> getUserSearchResults(String criteria) {
        List<MessengerBuddy> buddies = new ArrayList<MessengerBuddy>();

        // Prefix match with at most 30 rows; for example, criteria "ab" matches usernames starting
        // with "ab".
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,username,figure,motto,lastonline,im_blockrequests FROM users WHERE username LIKE '" + SQLHelper.escape(criteria) + "%' LIMIT 30;");
        while (result.row()) {
            int buddyUserId = result.getInt("id");

            // attempt cache before using database:
            MessengerBuddy buddy = InstantMessengerService.getBuddy(buddyUserId, false);

            // Parsed rows are not put in the cache, unlike in getBuddyListForUser, and they have
            // no messenger attached.
            if (buddy == null)
                buddy = MessengerBuddy.parse(result);

            buddies.add(buddy);
        }
        result.release();

        return buddies;
    }

    /**
     * <p>Attempts to retrieve information about a user by username.</p>
     *
     * @param username of user to retrieve.
     * @return buddy object with user information.
     */
    public static MessengerBuddy getBuddyInfoByUsername(String username) {
        // Neither consults nor fills the cache, so the returned object never has a messenger
        // attached, even if that user is online.
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,username,figure,motto,lastonline,im_blockrequests FROM users WHERE username='" + SQLHelper.escape(username) + "'");
        MessengerBuddy buddy = result.row() ? MessengerBuddy.parse(result) : null;
        result.release();

        return buddy;
    }

    /**
     * An earlier pending row in either direction is removed before the new one is inserted, so at
     * most one fresh request row results per call.
     */
    public static void createBuddyRequest(int fromUserId, String fromUsername, int toUserId) {
        // delete any earlier requests to avoid confusion:
        ObraRix.getInstance().getDb().execute("DELETE FROM user_imbuddies WHERE ((user_id=" + fromUserId + " AND user2_id=" + toUserId + ") OR (user_id=" + toUserId + " AND user2_id=" + fromUserId + ")) AND accepted=0 LIMIT 1");

        // insert into database:
        ObraRix.getInstance().getDb().execute("INSERT INTO user_imbuddies(user_id,user2_id) VALUES (" + fromUserId + "," + toUserId + ")");

        // try to get instant messenger, if, indeed, online:
        MessengerBuddy receiver = InstantMessengerService.getBuddy(toUserId, true);
        // A null receiver means no such user. An offline receiver picks the request up from the
        // database through getBuddyRequestsForUser on the next initialize.
        if (receiver != null && receiver.online()) {
            receiver.messenger.addRequest(fromUserId, fromUsername);
        }
    }

    /**
     * Only the row sent by fromUserId to toUserId is updated. Each side that is online gets the
     * other added, loading the other from the database if needed.
     */
    public static void acceptBuddyRequest(int toUserId, int fromUserId) {
        // update database:
        ObraRix.getInstance().getDb().execute("UPDATE user_imbuddies SET accepted=1 WHERE user_id=" + fromUserId + " AND user2_id=" + toUserId);

        // attempt to get 'accepter' and add buddy (cached buddies may be offline):
        MessengerBuddy buddy;
        // An uncached user cannot have a messenger attached, so the lookup skips the database.
        if ((buddy = InstantMessengerService.getBuddy(toUserId, false)) != null && buddy.online())
            buddy.messenger.addBuddy(InstantMessengerService.getBuddy(fromUserId, true));

        // attempt  to get 'requester' and add buddy:
        if ((buddy = InstantMessengerService.getBuddy(fromUserId, false)) != null && buddy.online())
            buddy.messenger.addBuddy(InstantMessengerService.getBuddy(toUserId, true));
    }

    /**
     * Matches either direction between the two users.
     */
    public static void deleteRelation(int userId1, int userId2) {
        // delete all relations between two users:
        ObraRix.getInstance().getDb().execute("DELETE FROM user_imbuddies WHERE (user_id=" + userId1 + " AND user2_id=" + userId2 + ") OR (user_id=" + userId2 + " AND user2_id=" + userId1 + ")");
    }
}
