package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.effects.AvatarEffectInventory.AvatarEffect;

public class EnableEffectHandler implements SessionMessageHandler
{
	/**
	 * Switches an owned effect on, which starts its time. Unknown or already running effects get
	 * no reply.
	 */
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		AvatarEffect effect = session.getEffectInventory().enable(request.readInt());
		
		if (effect == null)
			return;
		
		response.init(EServerMessage.AvatarEffectEnabled);
		response.appendInt(effect.effectId);
		response.appendInt(effect.duration);
		session.send(response);
	}
}
