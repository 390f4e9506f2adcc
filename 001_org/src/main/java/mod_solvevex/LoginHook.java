/*
 * Runs at login: builds the user's BadgeInventory, fills it from storage and stores it in the
 * session, where the badge handlers and the logout hook read it.
 */
package mod_solvevex;

import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;
import org.obrarix.sessions.Session;

/**
 * Loads the user's badges into the session as "badges".
 */
public final class LoginHook implements ModuleEventListener
{

@Override
public void handle(ModuleResource source, Object args)
{
    Session session = (Session) source;
    BadgeInventory badges = new BadgeInventory(session.getUser().id);
    badges.reload();
    session.set("badges", badges);
}

}
