/*
 * Sends the user's avatar effect inventory as a count followed by one entry per effect, in the
 * collection's iteration order.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.effects.AvatarEffectInventory.AvatarEffect;

public class GetAvatarEffectInventory implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		// The collection is read once and used for both the count and the entries.
		Collection<AvatarEffect> effects = session.getEffectInventory().getEffects();
		
		response.init(EServerMessage.AvatarEffects);
		response.appendInt(effects.size());
		
		// Per effect: id, duration in seconds, true while not switched on, seconds left (-1 while off).
		for (AvatarEffect effect : effects)
		{
			response.appendInt(effect.effectId);
			response.appendInt(effect.duration);
			response.appendBool(!effect.activated());
			response.appendInt(effect.timeLeft());
		}
		
		session.send(response);
	}
}
