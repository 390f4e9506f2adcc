/*
 * Registers the RoomDimmer item implementation and the handlers for edit data (341), preset update
 * (342) and on/off switch (343), and onUnload releases the same four keys.
 */
package mod_evteza;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_evteza extends Module
{
	public mod_evteza()
	{
		super("1.0", "Enables support for the Roomdimmer / Moodlight furniture item.",
			"Alex Example", "http://modules.example/evteza/");
	}
	
	@Override
	public boolean onLoad()
	{
		// Binds the "RoomDimmer" item type and messages 341, 342 and 343; onUnload must release
		// exactly these four keys.
		ItemImplRegistry.register("RoomDimmer", RoomDimmerItem.class);
		// None of the handlers has fields; each one finds the dimmer again through
		// RoomDimmerItem.find on every request.
		SessionMsgRegistry.register(341, new GetRoomDimmerEditDataHandler());
		SessionMsgRegistry.register(342, new UpdateRoomDimmerHandler());
		SessionMsgRegistry.register(343, new SwitchRoomDimmerStatusHandler());
		return true;
	}
	
	@Override
	public void onUnload()
	{
		ItemImplRegistry.unregister("RoomDimmer");
		SessionMsgRegistry.unregister(341);
		SessionMsgRegistry.unregister(342);
		SessionMsgRegistry.unregister(343);
	}
}
