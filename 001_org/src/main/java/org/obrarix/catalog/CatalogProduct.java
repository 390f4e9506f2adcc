package org.obrarix.catalog;

import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public class CatalogProduct implements SerializableObject
{
	public int id;
	public int pageId;
	public CatalogPage page;
	public String name;
	public int itemDefinitionId;
	public ItemDefinition itemDefinition;
	public int costCredits;
	public int costPixels;
	public int costQuestPoints;
	
	public void serialize(ServerMessage msg)
	{
	}
	
	public static CatalogProduct parse(DatabaseResult row)
	{
		CatalogProduct product = new CatalogProduct();
		return product;
	}
}
