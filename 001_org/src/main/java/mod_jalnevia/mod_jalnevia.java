/*
 * Registers six pet message handlers and a room-entry listener on load, and removes them on
 * unload. The listener puts placed pets back into a room instance that is new to them.
 */
package mod_jalnevia;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;

public final class mod_jalnevia extends Module 
{	
	/** A room loaded anew gets its placed pets back when someone enters. */
	private final ModuleEventListener roomEnter = (source, args) ->
	{
		// The event source is the entering session, so this is the room instance that session now
		// occupies.
		RoomInstance room = ((Session) source).getRoomInstance();
		for (Pet pet : Pet.placed.values())
		{
			// The check pet.room != room skips pets already in this instance, so they are not
			// added twice. A re-entered pet walks to its old unit's x, y, and enter returns false
			// if a bot with that name is already there.
			if (pet.roomId == room.getInfo().id && pet.room != room)
				pet.enter(room, pet.unit.x, pet.unit.y);
		}
	};
	
	public mod_jalnevia()
	{
		super("1.0", "Enables support for pet 'furniture items'.", "Alex Example", "http://modules.example/jalnevia/");
	}
	
	@Override
	public boolean onLoad()
	{
		SessionMsgRegistry.register(42, new CheckPetNameHandler());
		SessionMsgRegistry.register(3000, new GetPetsInventoryHandler());
		SessionMsgRegistry.register(3001, new GetPetInfoHandler());
		SessionMsgRegistry.register(3002, new PlacePetHandler());
		SessionMsgRegistry.register(3003, new PickUpPetHandler());
		SessionMsgRegistry.register(3005, new RespectPetHandler());
		Session.addEventListener(Session.ON_ROOMENTER, roomEnter);
		return true;
	}
	
	@Override
	public void onUnload()
	{
		SessionMsgRegistry.unregister(42);
		SessionMsgRegistry.unregister(3000);
		SessionMsgRegistry.unregister(3001);
		SessionMsgRegistry.unregister(3002);
		SessionMsgRegistry.unregister(3003);
		SessionMsgRegistry.unregister(3005);
		Session.removeEventListener(Session.ON_ROOMENTER, roomEnter);
	}
}
