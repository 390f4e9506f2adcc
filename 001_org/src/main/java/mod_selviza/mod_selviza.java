package mod_selviza;

import java.time.LocalDateTime;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.sessions.Session;

/**
 * <p>Habbo Instant Messenger implementation.</p>
 */
public final class mod_selviza extends Module {

    /**
     * <p>At logout the session's messenger goes offline, which tells the online buddies.</p>
     */
    private static final ModuleEventListener logoutHook = (source, args) -> {
        InstantMessenger messenger = ((Session)source).get("messenger");
        if (messenger != null)
            messenger.offline();
        // A cached buddy shows the logout as its last online, as the users row now does.
        MessengerBuddy buddy = InstantMessengerService.getBuddy(((Session)source).getUser().id, false);
        if (buddy != null)
            buddy.lastOnline = MessengerBuddy.DATETIME_FORMATTER.format(LocalDateTime.now());
    };

    /**
     * <p>Default constructor that sets up the meta-data for this module.</p>
     */
    public mod_selviza() {
        super("1.0", "Enables support for the in-game instant messenger.", "Jane Doe", "http://modules.example/selviza/");
    }

    /**
     * <p>Override to add custom module load events.</p>
     *
     * @return if the module was loaded successfully.
     */
    @Override
    public boolean onLoad() {
        // message handlers...
        SessionMsgRegistry.register(12, new InitMessengerHandler());
        // Ids are not in numeric order; each one must also be unregistered in onUnload.
        SessionMsgRegistry.register(15, new FriendsListUpdateHandler());
        SessionMsgRegistry.register(34, new SendInstantInviteHandler());
        SessionMsgRegistry.register(40, new RemoveBuddyHandler());
        SessionMsgRegistry.register(41, new SearchUserHandler());
        SessionMsgRegistry.register(33, new SendInstantMessageHandler());
        SessionMsgRegistry.register(37, new AcceptRequestHandler());
        SessionMsgRegistry.register(38, new DeclineRequestHandler());
        SessionMsgRegistry.register(39, new RequestBuddyHandler());
        SessionMsgRegistry.register(262, new FollowBuddyHandler());
        Session.addEventListener(Session.ON_LOGOUT, logoutHook);

        // Returns true unconditionally; the register calls are not checked.
        return true;
    }

    /**
     * <p>Override to add custom module unload events; all message handlers are
     * removed from the registry and the buddy cache is cleared.</p>
     */
    @Override
    public void onUnload() {
        // de-allocate all used message handlers:
        SessionMsgRegistry.unregister(12);
        // Keep this list identical to the ids registered in onLoad.
        SessionMsgRegistry.unregister(15);
        SessionMsgRegistry.unregister(34);
        SessionMsgRegistry.unregister(40);
        SessionMsgRegistry.unregister(41);
        SessionMsgRegistry.unregister(33);
        SessionMsgRegistry.unregister(37);
        SessionMsgRegistry.unregister(38);
        SessionMsgRegistry.unregister(39);
        // Handlers are removed before the cache is cleared, so no incoming message can refill the
        // cache afterwards.
        SessionMsgRegistry.unregister(262);
        Session.removeEventListener(Session.ON_LOGOUT, logoutHook);

        // make sure we clear the social cache:
        InstantMessengerService.clear();
    }

    /**
     * <p>Gets an additional information about the current status of this module.</p>
     *
     * @return additional status information (more than just enabled/disabled).
     */
    @Override
    public String getStatusString() {
        // A fixed string; no module state is checked.
        return "Up and running!";
    }
}
