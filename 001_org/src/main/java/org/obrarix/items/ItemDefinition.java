package org.obrarix.items;

public class ItemDefinition
{
	public int id;
	public String name;
	public String sprite;
	public String behaviour;
	public String implementation;
	public int length;
	public int width;
	public float height;
	public int states;
	
	public boolean is(char c)
	{
		return behaviour.indexOf(c) != -1;
	}
	
	public Item newInstance()
	{
		return null;
	}
}
