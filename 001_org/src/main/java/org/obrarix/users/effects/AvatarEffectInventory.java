package org.obrarix.users.effects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/**
 * The user's avatar effects (table user_effects). An effect's time runs only once it is switched
 * on; an effect whose time ran out is dropped from memory and from the database.
 */
public class AvatarEffectInventory
{
	public static class AvatarEffect
	{
		public int effectId;
		// Seconds of wear, counted from activatedAt (milliseconds since the epoch, 0 while off).
		public int duration;
		public long activatedAt;
		
		public boolean activated()
		{
			return activatedAt > 0;
		}
		
		/**
		 * Seconds left; -1 while the effect is not switched on.
		 */
		public int timeLeft()
		{
			if (!activated())
				return -1;
			
			return (int) Math.max(0, duration - (System.currentTimeMillis() - activatedAt) / 1000);
		}
	}
	
	private int userId;
	private Map<Integer, AvatarEffect> effects = new LinkedHashMap<Integer, AvatarEffect>();
	private int currentEffect;
	
	public AvatarEffectInventory(int userId)
	{
		this.userId = userId;
	}
	
	public synchronized void reload()
	{
		clear();
		
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT effect_id,duration,activated,activated_at FROM user_effects WHERE user_id=? ORDER BY effect_id", userId);
		while (result.row())
		{
			AvatarEffect effect = new AvatarEffect();
			effect.effectId = result.getInt("effect_id");
			effect.duration = result.getInt("duration");
			effect.activatedAt = result.getBoolean("activated") ? Math.max(1, result.getLong("activated_at")) : 0;
			effects.put(effect.effectId, effect);
		}
		result.release();
		
		removeExpired();
	}
	
	public synchronized void clear()
	{
		effects.clear();
		currentEffect = 0;
	}
	
	public synchronized Collection<AvatarEffect> getEffects()
	{
		removeExpired();
		return new ArrayList<AvatarEffect>(effects.values());
	}
	
	/**
	 * The effect shown on the avatar, 0 for none.
	 */
	public int getCurrentEffect()
	{
		return currentEffect;
	}
	
	/**
	 * Chooses a switched on effect to wear; an id of 0 or below takes the effect off. Returns false
	 * when the user has no such effect switched on.
	 */
	public synchronized boolean select(int effectId)
	{
		removeExpired();
		
		if (effectId > 0)
		{
			AvatarEffect effect = effects.get(effectId);
			
			if ((effect == null) || !effect.activated())
				return false;
		}
		
		currentEffect = Math.max(0, effectId);
		return true;
	}
	
	/**
	 * Switches an owned effect on, which starts its time. Returns the effect, or null when the user
	 * does not own it or it is on already.
	 */
	public synchronized AvatarEffect enable(int effectId)
	{
		AvatarEffect effect = effects.get(effectId);
		
		if ((effect == null) || effect.activated())
			return null;
		
		effect.activatedAt = System.currentTimeMillis();
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE user_effects SET activated=1,activated_at=? WHERE user_id=? AND effect_id=?", effect.activatedAt, userId, effectId);
		return effect;
	}
	
	private void removeExpired()
	{
		for (AvatarEffect effect : effects.values().toArray(new AvatarEffect[0]))
		{
			if (effect.timeLeft() == 0)
			{
				effects.remove(effect.effectId);
				ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM user_effects WHERE user_id=? AND effect_id=?", userId, effect.effectId);
				
				if (currentEffect == effect.effectId)
					currentEffect = 0;
			}
		}
	}
}
