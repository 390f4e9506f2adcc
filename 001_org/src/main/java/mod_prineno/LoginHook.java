package mod_prineno;

import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;
import org.obrarix.sessions.Session;

/**
 * Shows the message of the day, when one is set, to the user who logged in.
 */
public class LoginHook implements ModuleEventListener
{
	@Override
	public void handle(ModuleResource source, Object args)
	{
		String motd = mod_prineno.get().getConfigValue("message");
		
		if (motd != null)
			((Session) source).sendSystemNotif(motd);
	}
}
