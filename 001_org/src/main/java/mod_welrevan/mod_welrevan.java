/*
 * Registers eight session message handlers for trading under ids 68 to 72, 402, 403 and 405, and
 * unregisters the same ids on unload.
 */
package mod_welrevan;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_welrevan extends Module
{
	public mod_welrevan()
	{
		super("1.0", "Enables furniture trading between users.", "Alex Example",
			"http://modules.example/welrevan/");
	}
	
	@Override
	public boolean onLoad()
	{
		SessionMsgRegistry.register(68, new UnacceptTradeHandler());
		SessionMsgRegistry.register(69, new AcceptTradeHandler());
		// Ids 70 and 403 each get their own StopTradeHandler instance, so both messages are
		// handled by the same kind of handler.
		SessionMsgRegistry.register(70, new StopTradeHandler());
		SessionMsgRegistry.register(71, new InitTradeHandler());
		SessionMsgRegistry.register(72, new OfferTradeItemHandler());
		SessionMsgRegistry.register(402, new CompleteTradeHandler());
		SessionMsgRegistry.register(403, new StopTradeHandler());
		SessionMsgRegistry.register(405, new TakeBackTradeItemHandler());
		return true;
	}
	
	@Override
	public void onUnload()
	{
		// Each id from onLoad, 403 included, must appear here too.
		SessionMsgRegistry.unregister(68);
		SessionMsgRegistry.unregister(69);
		SessionMsgRegistry.unregister(70);
		SessionMsgRegistry.unregister(71);
		SessionMsgRegistry.unregister(72);
		SessionMsgRegistry.unregister(402);
		SessionMsgRegistry.unregister(403);
		SessionMsgRegistry.unregister(405);
	}
}
