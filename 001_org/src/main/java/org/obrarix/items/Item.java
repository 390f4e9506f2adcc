package org.obrarix.items;

import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;

public class Item implements SerializableObject
{
	public int id;
	public int ownerId;
	public int roomId;
	public ItemDefinition definition;
	public String customData;
	public int x;
	public int y;
	public float z;
	public int rotation;
	public String wallPosition;
	
	public boolean is(char c)
	{
		return definition.is(c);
	}
	
	public void update()
	{
	}
	
	public void requireDbUpdate()
	{
	}
	
	public void delete()
	{
	}
	
	public void serialize(ServerMessage msg)
	{
	}
	
	public void serializeInventory(ServerMessage msg)
	{
	}
}
