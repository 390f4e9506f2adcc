/*
 * Binds the "Teleporter" item type to TeleporterItem while the module is loaded and unbinds it on
 * unload.
 */
package mod_elrara;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;

public final class mod_elrara extends Module
{
	public mod_elrara()
	{
		super("1.0", "Enables support for teleporter furniture items.",
			"Alex Example", "http://modules.example/elrara/");
	}
	
	@Override
	public boolean onLoad()
	{
		ItemImplRegistry.register("Teleporter", TeleporterItem.class);
		return true;
	}
	
	@Override
	public void onUnload()
	{
		// Uses the same key string as the register call.
		ItemImplRegistry.unregister("Teleporter");
	}
}
