package mod_tags;

import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;
import org.obrarix.sessions.Session;

/**
 * Puts the user's tags into the session as "tags".
 */
public class LoginHook implements ModuleEventListener
{
	@Override
	public void handle(ModuleResource source, Object args)
	{
		Session session = (Session) source;
		session.set("tags", mod_tags.getTagsForUser(session.getUser().id));
	}
}
