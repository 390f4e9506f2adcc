package mod_selviza;

import java.time.format.DateTimeFormatter;

import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

/**
 * <p>Represents a user (buddy) with instant messenger information.</p>
 */
public class MessengerBuddy implements SerializableObject {

    /**
     * <p>Default maximum reference last-access time (1 minute = 60 000 millis) for cache purgation.</p>
     */
    public static final long REF_MAX_IDLE_CACHE_TIME = 60000;

    /**
     * <p>Buddy user id.</p>
     */
    public int userId;

    /**
     * <p>Buddy username.</p>
     */
    public String username;

    /**
     * <p>Buddy figure (as parsed).</p>
     */
    public String figure;

    /**
     * <p>Buddy motto/mission.</p>
     */
    public String motto;

    /**
     * <p>Buddy last online (as formatted datetime object).</p>
     */
    public String lastOnline;

    /**
     * <p>If the buddy has chosen to block buddy requests.</p>
     */
    public boolean blockRequests;

    /**
     * <p>If buddy online, this contains an attached instant messenger instance.</p>
     */
    public InstantMessenger messenger;

    /**
     * Zero until updateRefLastAccessTime is first called. A fresh instance without a messenger
     * therefore counts as idle at once.
     */
    private long refLastAccessTime;

    /**
     * <p>Should be invoked on every reference push.</p>
     */
    public void updateRefLastAccessTime() {
        this.refLastAccessTime = System.currentTimeMillis();
    }

    /**
     * <p>If this object reference has no messenger attached and has been idle for longer
     * than REF_MAX_IDLE_CACHE_TIME.</p>
     *
     * @return if unload is required.
     */
    public boolean requiresUnload() {
        // Last access at t: at t+60000 the idle time is 60000 and nothing is unloaded; at t+60001
        // unload is required. An attached messenger always prevents unload.
        long idleTime = System.currentTimeMillis() - this.refLastAccessTime;
        if (this.messenger != null ||
                idleTime <= REF_MAX_IDLE_CACHE_TIME)
            return false;
        return true;
    }

    /**
     * <p>If buddy is online and active.</p>
     *
     * @return if online.
     */
    public boolean online() {
        // Online means only that a messenger is attached; appearOffline is not consulted.
        if (messenger != null)
            return true;
        return false;
    }

    /**
     * <p>If online and in a room.</p>
     *
     * @return if in rooom.
     */
    public boolean inRoom() {
        if (messenger != null && messenger.getSession().inRoom())
            return true;
        return false;
    }

    /**
     * <p>Stores this SerialiableObject to a server message.</p>
     *
     * @param msg Server message to store data.
     */
    @Override
    public void serialize(ServerMessage msg) {
        // The field order is the client's layout; keep the fixed values at their positions.
        msg.appendInt(userId);
        msg.appendStr(username);
        msg.appendBool(true);
        msg.appendBool(online());
        msg.appendBool(inRoom());
        msg.appendStr(this.figure);
        msg.appendBool(false);
        msg.appendStr(this.motto);
        msg.appendStr(this.lastOnline);
        msg.appendStr("");
    }

    /**
     * <p>Always use this datetime formatter to parse DateTime objects into strings, for a consistent formatting
     * in the Messenger.</p>
     */
    static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    /**
     * <p>Parses a database result into a MessengerBuddy object instance.</p>
     *
     * @param result containing a row with messenger data.
     * @return parsed buddy.
     */
    public static MessengerBuddy parse(DatabaseResult result) {
        // Reads only the current row without advancing. The result has no messenger and a zero
        // last-access time.
        MessengerBuddy buddy = new MessengerBuddy();
        buddy.userId = result.getInt("id");
        buddy.username = result.getString("username");
        buddy.figure = result.getString("figure");
        buddy.motto = result.getString("motto");
        // Uses the pattern day-month-year with 24-hour time, shared through the static formatter.
        buddy.lastOnline = DATETIME_FORMATTER.format(result.getTimestamp("lastonline").toLocalDateTime());
        buddy.blockRequests = result.getBoolean("im_blockrequests");

        return buddy;
    }
}
