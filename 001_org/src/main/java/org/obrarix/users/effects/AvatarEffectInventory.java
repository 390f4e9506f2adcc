package org.obrarix.users.effects;

public class AvatarEffectInventory
{
	private int userId;
	
	public AvatarEffectInventory(int userId)
	{
		this.userId = userId;
	}
	
	public void reload()
	{
	}
	
	public void clear()
	{
	}
}
