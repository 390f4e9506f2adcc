/*
 * Adds login and logout listeners to Session and registers three badge message handlers under ids
 * 157, 158 and 159 when loaded; onUnload removes the same listeners and ids.
 */
package mod_solvevex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.sessions.Session;

/**
 * Badge management, such as getting and saving them.
 */
public final class mod_solvevex extends Module
{

/**
 * Static and final, so onLoad and onUnload pass Session the very same listener objects.
 */
private static final ModuleEventListener loginHook = new LoginHook();
private static final ModuleEventListener logoutHook = new LogoutHook();

public mod_solvevex()
{
    super("1.0", "Enables support for badges for users, shown next to them in rooms etc.", "Sam 'Sample'",
          "http://modules.example/solvevex/");
}

@Override
public boolean onLoad()
{
    // ON_LOGIN and ON_LOGOUT take the login and logout hooks; onUnload must remove the same pairs.
    Session.addEventListener(Session.ON_LOGIN, loginHook);
    Session.addEventListener(Session.ON_LOGOUT, logoutHook);
    
    SessionMsgRegistry.register(157, new GetBadgesHandler());
    // UpdateBadgesHandler replaces the equipped badges from up to five slot and code pairs and
    // sends UserBadges to the room, or to the user when outside one.
    SessionMsgRegistry.register(158, new UpdateBadgesHandler());
    SessionMsgRegistry.register(159, new GetUserBadgesHandler());
    return true;
}

@Override
public void onUnload()
{
    Session.removeEventListener(Session.ON_LOGIN, loginHook);
    Session.removeEventListener(Session.ON_LOGOUT, logoutHook);

    SessionMsgRegistry.unregister(157);
    SessionMsgRegistry.unregister(158);
    SessionMsgRegistry.unregister(159);
}

}
