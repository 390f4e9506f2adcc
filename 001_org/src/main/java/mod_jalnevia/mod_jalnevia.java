package mod_jalnevia;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_jalnevia extends Module 
{	
	public mod_jalnevia()
	{
		super("1.0", "Enables support for pet 'furniture items'.", "Alex Example", "http://modules.example/jalnevia/");
	}
	
	@Override
	public boolean onLoad()
	{
		// Keep this list and onUnload in step: the same six ids (42, 3000 to 3003, 3005) must be
		// released so unloading frees everything bound here.
		SessionMsgRegistry.register(42, new CheckPetNameHandler());
		SessionMsgRegistry.register(3000, new GetPetsInventoryHandler());
		SessionMsgRegistry.register(3001, new GetPetInfoHandler());
		SessionMsgRegistry.register(3002, new PlacePetHandler());
		SessionMsgRegistry.register(3003, new PickUpPetHandler());
		SessionMsgRegistry.register(3005, new RespectPetHandler());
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
	}
}
