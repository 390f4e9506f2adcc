package org.obrarix.sessions.handlers;

import java.util.Collection;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The sprite index: each item definition's sprite with its id, by which items reach the client.
 */
public class GetSpriteIndexHandler implements SessionMessageHandler
{
	/** No EServerMessage name fits this reply. */
	private static final int SPRITE_INDEX = 295;
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		response.init(SPRITE_INDEX);
		Collection<ItemDefinition> definitions = ObraRix.getInstance().getItemMgr().getDefinitions();
		response.appendInt(definitions.size());
		for (ItemDefinition def : definitions)
		{
			response.appendStr(def.sprite);
			response.appendInt(def.id);
		}
		session.send(response);
	}
}
