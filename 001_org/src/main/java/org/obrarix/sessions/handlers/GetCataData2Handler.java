package org.obrarix.sessions.handlers;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Gift wrapping configuration (beside the gift purchase 472): the wrapping price (0: the gift
 * costs the product alone) and the present box definitions (id, sprite).
 */
public class GetCataData2Handler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<ItemDefinition> boxes = ObraRix.getInstance().getItemMgr().getPresentBoxDefinitions();
		
		response.init(620);
		response.appendBool(true);
		response.appendInt(0);
		response.appendInt(boxes.size());
		for (ItemDefinition box : boxes)
		{
			response.appendInt(box.id);
			response.appendStr(box.sprite);
		}
		session.send(response);
	}
}
