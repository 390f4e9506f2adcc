/*
 * While loaded, maps the implementation name "OneWayDoor" to OneWayDoorItem in ItemImplRegistry,
 * so definitions naming it get that class; after unload the lookup returns null.
 */
package mod_sytalor;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;

public final class mod_sytalor extends Module
{
	public mod_sytalor()
	{
		super("1.0", "Enables support for the One Way Door / One Way Gate furniture item.", "Alex Example",
			"http://modules.example/sytalor/");
	}
	
	@Override
	public boolean onLoad()
	{
		ItemImplRegistry.register("OneWayDoor", OneWayDoorItem.class);
		return true;
	}
	
	@Override
	public void onUnload()
	{
		ItemImplRegistry.unregister("OneWayDoor");
	}
}
