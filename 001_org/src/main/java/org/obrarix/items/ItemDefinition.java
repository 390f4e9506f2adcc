/*
 * Describes one kind of item, as loaded by ItemManager.reloadDefinitions, and creates item objects
 * of the matching class. behaviour is a string of flag letters that is tests with a plain
 * character search.
 */
package org.obrarix.items;

import org.obrarix.ObraRix;
import org.obrarix.registries.ItemImplRegistry;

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
	
	/**
	 * Creates the class registered for the implementation name, a plain Item when none is.
	 */
	public Item newInstance()
	{
		Item item = null;
		// A failed construction is logged and falls back to a plain Item, so newInstance never
		// returns null.
		Class<? extends Item> impl = ItemImplRegistry.lookup(implementation);
		
		if (impl != null)
		{
			try
			{
				// The registered class needs an accessible no-argument constructor, or this throws
				// and the fallback applies.
				item = impl.getDeclaredConstructor().newInstance();
			}
			catch (Exception ex)
			{
				ObraRix.getInstance().getLogger().error("ItemDefinition", String.format("Could not create implementation '%s' of definition #%d.", implementation, id), ex);
			}
		}
		
		if (item == null)
			item = new Item();
		
		item.definition = this;
		return item;
	}
}
