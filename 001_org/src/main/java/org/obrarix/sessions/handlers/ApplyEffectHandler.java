/*
 * Switches the user's worn effect through the effect inventory and confirms it to the user. When
 * the user is in a room, it also broadcasts the change with the unit's virtual id so the other
 * occupants see it.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class ApplyEffectHandler implements SessionMessageHandler
{
	/**
	 * Wears a switched on effect; 0 or below takes it off. Other effect ids get no reply.
	 */
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int effectId = request.readInt();
		
		if (!session.getEffectInventory().select(effectId))
			return;
		
		response.init(EServerMessage.AvatarEffectSelected);
		// Sends the inventory's current effect after select, not the raw requested id.
		response.appendInt(session.getEffectInventory().getCurrentEffect());
		session.send(response);
		
		if (session.inRoom())
		{
			response.init(EServerMessage.AvatarEffect);
			response.appendInt(session.getRoomUser().virtualId);
			response.appendInt(session.getEffectInventory().getCurrentEffect());
			session.getRoomInstance().broadcast(response);
		}
	}
}
