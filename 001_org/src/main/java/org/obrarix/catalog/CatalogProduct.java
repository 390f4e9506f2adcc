/*
 * One catalog offer, parsed from a row and written by serialize as an entry holding a single item.
 * parse sets only the ids, name and prices, so page and itemDefinition stay null until assigned.
 * serialize reads itemDefinition, so that field must be set first.
 */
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
	/**
	 * Must be set before serialize, which reads its behaviour and id.
	 */
	public ItemDefinition itemDefinition;
	public int costCredits;
	public int costPixels;
	public int costQuestPoints;
	
	/**
	 * Same form as the PurchaseOK (67) body, with the product id first: one item entry.
	 */
	public void serialize(ServerMessage msg)
	{
		msg.appendInt(id);
		msg.appendStr(name);
		msg.appendInt(costCredits);
		msg.appendInt(0);
		msg.appendInt(costPixels);
		msg.appendInt(costQuestPoints);
		// Number of item entries that follow; always one here.
		msg.appendInt(1);
		// Floor items (behaviour 'S') are sent as "s", every other kind as "i".
		msg.appendStr(itemDefinition.is('S') ? "s" : "i");
		msg.appendInt(itemDefinition.id);
		msg.appendStr("");
		msg.appendInt(1);
		msg.appendInt(-1);
		msg.appendStr("");
	}
	
	public static CatalogProduct parse(DatabaseResult row)
	{
		CatalogProduct product = new CatalogProduct();
		product.id = row.getInt("id");
		product.pageId = row.getInt("page_id");
		product.name = row.getString("name");
		product.itemDefinitionId = row.getInt("definition_id");
		product.costCredits = row.getInt("cost_credits");
		product.costPixels = row.getInt("cost_pixels");
		product.costQuestPoints = row.getInt("cost_questpoints");
		return product;
	}
}
