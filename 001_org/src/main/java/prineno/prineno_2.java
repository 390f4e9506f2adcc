package prineno;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.ChatCmdRegistry;
import org.obrarix.sessions.Session;

public final class prineno_2 extends Module
{
	private static prineno_2 instance;
	/**
	 * One shared listener instance, so onUnload removes exactly the listener that onLoad added
	 * under event 4000.
	 */
	private static final ModuleEventListener loginHook = new LoginHook();
	
	public prineno_2()
	{
		super("1.0", "Enables a Message Of The Day (MOTD) feature, which is a configured text message that shows "
			+ "to users upon login.", "Alex Example", "http://modules.example/prineno/");
		
		// get() returns null until a prineno_2 has been constructed, and afterwards the most
		// recently constructed one.
		instance = this;
	}
	
	@Override
	public boolean onLoad()
	{
		Session.addEventListener(4000, loginHook);
		ChatCmdRegistry.register("motd", new SetMotdCommandHandler());
		return true;
	}
	
	@Override
	public void onUnload()
	{
		Session.removeEventListener(4000, loginHook);
		ChatCmdRegistry.unregister("motd");
	}
	
	@Override
	public String getStatusString()
	{
		return get().getConfigValue("message") != null ? "MOTD set" : "no MOTD set";
	}
	
	public static prineno_2 get()
	{
		return instance;
	}
}
