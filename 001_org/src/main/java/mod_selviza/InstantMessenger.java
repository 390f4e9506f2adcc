package mod_selviza;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;

/**
 * <p>Represents an instant messenger session (where InstantMessengerService would
 * only contain MessengerBuddy objects for every user).</p>
 */
public class InstantMessenger {

    private Session session;
    private boolean appearOffline;
    /**
     * Null until initialize() runs; every method touching buddies or requests needs initialize
     * first.
     */
    private Map<Integer, MessengerBuddy> buddies;
    /**
     * Keyed by the requesting user id, holding that user's username.
     */
    private Map<Integer, String> requests;

    /**
     * <p>Constructs a new instant messenger for a specific connected session.</p>
     *
     * @param session containing a valid user instance.
     */
    public InstantMessenger(Session session) {
        // Only the session is kept here; the maps stay null until initialize loads them.
        this.session = session;
    }

    /**
     * <p>Initializes the instant messenger and should be overridden to add custom
     * behavior.</p>
     */
    public void initialize() {
        // get list of buddies and requests:
        buddies = InstantMessengerService.getBuddyListForUser(session.getUser().id);
        // Both maps are loaded before this user's cached buddy gets its messenger attached. From
        // that point online() reports this user as online to everyone sharing that cached
        // instance.
        requests = InstantMessengerService.getBuddyRequestsForUser(session.getUser().id);

        // set ourselves as the messenger of the in-cached buddy:
        InstantMessengerService.getBuddy(session.getUser().id, true).messenger = this;

        // inform the online 'buddies' that we've come online:
        for (MessengerBuddy buddy : buddies.values())
            if (buddy.online())
                buddy.messenger.getSession().sendNotif(this.session.getUser().username + " came online.");
    }

    /**
     * <p>Deallocates resources to the instant messenger and inform the 'buddies', this
     * should be overridden to add custom behavior.</p>
     */
    public void offline() {
        // inform the 'buddies' we have gone offline:
        for (MessengerBuddy buddy : buddies.values())
            if (buddy.online())
                buddy.messenger.getSession().sendNotif(this.session.getUser().username + " went offline.");

        // The notifications above need the buddy map, so clearing comes after them. The cached
        // buddy's messenger is nulled last, which makes online() false for this user.
        buddies.clear();
        requests.clear();

        // an ugly trick to have 'messenger set to null' for instant caching:
        InstantMessengerService.getBuddy(session.getUser().id, true).messenger = null;
    }

    /**
     * <p>Gets the session that is connected to this instant messenger.</p>
     *
     * @return connected session.
     */
    public Session getSession() {
        return session;
    }

    /**
     * <p>Checks whether we are appearing offline to other people.</p>
     *
     * @return if we are currently appearing offline.
     */
    public boolean appearOffline() {
        return appearOffline;
    }

    /**
     * <p>Sets whether to appear offline or not.</p>
     *
     * @param status offline status (true or false).
     */
    public void appearOffline(boolean status) {
        this.appearOffline = status;
    }

    /**
     * <p>Checks whether this instant messenger has a buddy.</p>
     *
     * @param userId of a buddy (and appears as a buddy for this user).
     * @return if it is a buddy indeed.
     */
    public boolean hasBuddy(int userId) {
        return buddies.containsKey(userId);
    }

    /**
     * <p>Gets the cached buddy from the instant messenger by user id.</p>
     *
     * @param userId of the buddy to get.
     * @return buddy.
     */
    public MessengerBuddy getBuddy(int userId) {
        return buddies.get(userId);
    }

    /**
     * <p>Adds a buddy to the instant messenger and automatically updates client-side
     * either way.</p>
     *
     * @param buddy to add.
     */
    public void addBuddy(MessengerBuddy buddy) {
        // add to cache:
        buddies.put(buddy.userId, buddy);

        // update client:
        ServerMessage msg = new ServerMessage(EServerMessage.FriendListUpdate);
        // Message 13 serves both add and remove: the third int is 0 followed by the serialized
        // buddy here, and -1 followed by the user id in removeBuddy.
        msg.appendInt(0);
        msg.appendInt(1);
        msg.appendInt(0);
        msg.appendObject(buddy);
        msg.appendBool(false);
        session.send(msg);
    }

    /**
     * <p>Removes a buddy from the instant messenger and automatically updates client-side
     * either way.</p>
     *
     * @param userId of buddy to remove.
     */
    public void removeBuddy(int userId) {
        // remove from cache:
        buddies.remove(userId);

        // update client:
        ServerMessage msg = new ServerMessage(EServerMessage.FriendListUpdate);
        msg.appendInt(0);
        msg.appendInt(1);
        // -1 selects the removal form of message 13, followed by just the user id.
        msg.appendInt(-1);
        msg.appendInt(userId);
        session.send(msg);
    }

    /**
     * <p>Gets all cached buddies for the instant messenger to enumerate.</p>
     *
     * @return buddies.
     */
    public Collection<MessengerBuddy> getBuddies() {
        // A live view of the map, so later adds, removes and the clear in offline show through.
        return buddies.values();
    }

    /**
     * <p>Checks whether a buddy relation request has been cached for a specific user.</p>
     *
     * @param fromUserId of user that requested.
     * @return if the request was cached.
     */
    public boolean hasRequest(int fromUserId) {
        return requests.containsKey(fromUserId);
    }

    /**
     * <p>Adds a buddy relation request (only cached here for the instant messenger client)
     * and updates client-side.</p>
     *
     * @param fromUserId of the the user that requested.
     * @param fromUsername of the user that requested.
     */
    public void addRequest(int fromUserId, String fromUsername) {
        // add to cache:
        requests.put(fromUserId, fromUsername);

        // update client:
        ServerMessage msg = new ServerMessage(EServerMessage.NewBuddyRequest);
        msg.appendInt(fromUserId);
        msg.appendStr(fromUsername);
        // The id is sent twice, as an int and as its decimal string, e.g. 42 and "42".
        msg.appendStr(Integer.toString(fromUserId));
        session.send(msg);
    }

    /**
     * <p>Removes a buddy relation request from the instant messenger cache, the client is not updated.</p>
     *
     * @param fromUserId of the the user that requested.
     */
    public void removeRequest(int fromUserId) {
        // The client is not notified; a caller that needs the client updated must do that itself.
        requests.remove(fromUserId);
    }

    /**
     * <p>Gets all cached buddy requests for the instant messenger instance.</p>
     *
     * @return buddy requests.
     */
    public Set<Map.Entry<Integer, String>> getRequests() {
        // A live view of the request map, emptied by offline().
        return requests.entrySet();
    }

    /**
     * <p>Delivers an instant message from a buddy to the instant messenger.</p>
     *
     * @param fromUserId of the user that spoke.
     * @param text to deliver.
     */
    public void deliverInstantMessage(int fromUserId, String text) {
        ServerMessage msg = new ServerMessage(EServerMessage.NewInstantMessage);
        msg.appendInt(fromUserId);
        msg.appendStr(text);
        session.send(msg);
    }
}
