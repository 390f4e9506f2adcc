/*
 * Plugs sticky notes into the server. On load it maps the "PostIt" implementation name to
 * PostItItem and binds the open, save and delete handlers to their message ids. On unload it
 * removes the same bindings.
 */
package mod_welrifen;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_welrifen extends Module 
{
	public mod_welrifen()
	{
		super("1.0", "Enables support for post.it / sticky note furniture items.", "Alex Example",
			"http://modules.example/welrifen/");
	}
	
	@Override
	public boolean onLoad()
	{
		// The item type and messages 83, 84 and 85 are bound together; onUnload releases these
		// same four keys.
		ItemImplRegistry.register("PostIt", PostItItem.class);
		SessionMsgRegistry.register(83, new OpenPostItHandler());
		SessionMsgRegistry.register(84, new SavePostItHandler());
		SessionMsgRegistry.register(85, new DeletePostItHandler());
		return true;
	}
	
	@Override
	public void onUnload()
	{
		ItemImplRegistry.unregister("PostIt");
		SessionMsgRegistry.unregister(83);
		SessionMsgRegistry.unregister(84);
		SessionMsgRegistry.unregister(85);
	}
}
