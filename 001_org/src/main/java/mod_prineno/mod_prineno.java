package mod_prineno;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.ChatCmdRegistry;
import org.obrarix.sessions.Session;

public final class mod_prineno extends Module
{
	private static mod_prineno instance;
	/**
	 * One shared listener instance, so onUnload removes exactly the listener that onLoad added
	 * under Session.ON_LOGIN.
	 */
	private static final ModuleEventListener loginHook = new LoginHook();
	
	public mod_prineno()
	{
		super("1.0", "Enables a Message Of The Day (MOTD) feature, which is a configured text message that shows "
			+ "to users upon login.", "Alex Example", "http://modules.example/prineno/");
		
		// get() returns null until a mod_prineno has been constructed, and afterwards the most
		// recently constructed one.
		instance = this;
	}
	
	@Override
	public boolean onLoad()
	{
		Session.addEventListener(Session.ON_LOGIN, loginHook);
		ChatCmdRegistry.register("motd", new SetMotdCommandHandler());
		return true;
	}
	
	@Override
	public void onUnload()
	{
		Session.removeEventListener(Session.ON_LOGIN, loginHook);
		ChatCmdRegistry.unregister("motd");
	}
	
	@Override
	public String getStatusString()
	{
		return get().getConfigValue("message") != null ? "MOTD set" : "no MOTD set";
	}
	
	public static mod_prineno get()
	{
		return instance;
	}
}
