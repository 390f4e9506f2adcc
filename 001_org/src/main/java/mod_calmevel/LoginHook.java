package mod_calmevel;

import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;
import org.obrarix.sessions.Session;

/**
 * Puts the user's favorite room ids into the session as "favorites".
 */
public class LoginHook implements ModuleEventListener {
    @Override
    public void handle(ModuleResource source, Object args) {
        Session session = (Session) source;
        session.set("favorites",
                mod_calmevel.getFavoriteRoomsForUser(session.getUser().id));
    }
}
