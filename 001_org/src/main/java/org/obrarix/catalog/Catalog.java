/*
 * Loads enabled catalog pages and products from the database into two id-keyed maps, links child
 * pages to their parents and products to their pages, and carries out purchases. Reload and the
 * lookups share one lock object, so lookups wait while a reload rebuilds the maps. A purchase
 * first runs handlePrePurchase to check or build the custom data. It then creates and stores
 * either the item or a present box, and lets handlePostPurchase add linked items. Finally it
 * pushes all new items to the receiver's session if that user is online.
 */
package org.obrarix.catalog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;
import org.obrarix.util.SecurityUtil;

public class Catalog
{
	private static final DateTimeFormatter PRIZETROPHY_DATEFORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	/**
	 * Marker that handlePrePurchase returns when the client's custom data cannot be parsed;
	 * purchase compares against it to reject the purchase.
	 */
	private static final String ERROR_CUSTOMDATA = Character.toString((char)1);
	
	private Object lock = new Object();
	private Map<Integer, CatalogPage> pages;
	private Map<Integer, CatalogProduct> products;
	
	public Catalog()
	{
		this.pages = new HashMap<Integer, CatalogPage>();
		this.products = new HashMap<Integer, CatalogProduct>();
	}
	
	public void reload()
	{
		synchronized(this.lock)
		{
			CatalogPage page;
			CatalogProduct product;
			DatabaseResult result;
			
			this.pages.clear();
			this.products.clear();
			
			result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_pages ORDER BY ordernum ASC");
			
			while(result.row())
			{
				if(result.getBoolean("enabled"))
				{
					page = CatalogPage.parse(result);
					this.pages.put(page.id, page);
				}
			}
			
			result.release();
			
			// Parents are linked only after all pages are loaded, because ordering by ordernum
			// does not put a parent before its children; disabled parents are not in the map, so
			// their children log a warning and stay unattached.
			for(CatalogPage p : this.pages.values())
			{
				if(p.parentId > 0)
				{
					page = this.pages.get(p.parentId);
					
					if(page == null)
					{
						ObraRix.getInstance().getLogger().warning("Catalog", String.format("Page #%d is a child of page #%d, which is missing. Page not attached to parent.", p.id, p.parentId));
						continue;
					}
					
					page.pages.add(p);
				}
			}
			
			result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_products ORDER BY ordernum");
			
			while(result.row())
			{
				product = CatalogProduct.parse(result);
				product.itemDefinition = ObraRix.getInstance().getItemMgr().getDefinition(product.itemDefinitionId);
				
				// A product whose definition id is 0 or below is skipped silently, while a
				// positive id with no definition logs a warning; either way the product is left
				// out of the products map.
				if(product.itemDefinition == null)
				{
					if(product.itemDefinitionId > 0)
						ObraRix.getInstance().getLogger().warning("Catalog", String.format("Product #%d ('%s') refers to the missing item definition #%d. Product ignored.", product.id, product.name, product.itemDefinitionId));
					continue;
				}
				
				if(product.pageId > 0)
				{
					page = this.pages.get(product.pageId);
					
					if(page == null)
					{
						ObraRix.getInstance().getLogger().warning("Catalog", String.format("Product #%d ('%s') is supposed to appear at page #%d, which is missing. Product not attached to page.", product.id, product.name, product.pageId));
					}
					else
					{
						product.page = page;
						page.products.add(product);
					}
				}
				
				// Products with no page, or with a missing page, are still stored here and can be
				// found through getProduct.
				this.products.put(product.id, product);
			}
			
			result.release();
			
			ObraRix.getInstance().getLogger().info("Catalog", String.format("Reloaded %d pages and %d products.", this.pages(), this.products()));
		}
	}
	
	public CatalogPage getPage(int pageId)
	{
		synchronized(this.lock)
		{
			return this.pages.get(pageId);
		}
	}
	
	public List<CatalogPage> getVisibleIndexPagesForAccessLevel(int accessLevel)
	{
		List<CatalogPage> visible = new ArrayList<CatalogPage>();
		
		synchronized(this.lock)
		{
			for(CatalogPage page : this.pages.values())
			{
				if(!page.isVisible)
					continue;
				
				// Only top-level pages with a parentId of exactly -1 are returned; a page with
				// parentId 0 is not listed here.
				if(page.parentId != -1)
					continue;
				
				// A page whose minimum level equals the caller's level is shown; for example,
				// level 2 sees pages needing 0, 1 or 2.
				if(page.minAccessLevel > accessLevel)
					continue;
				
				visible.add(page);
			}
		}
		
		return visible;
	}
	
	public int pages()
	{
		return this.pages.size();
	}
	
	public CatalogProduct getProduct(int productId)
	{
		synchronized(this.lock)
		{
			return this.products.get(productId);
		}
	}
	
	public int products()
	{
		return this.products.size();
	}
	
	/**
	 * Returns false on bad custom data, on a missing present box definition, or when storing
	 * fails; the new item is owned by toId, not by the buyer.
	 */
	public boolean purchase(CatalogProduct product, String data, User buyer, int toId, boolean asGift, String giftNote)
	{
		// A present keeps what the client sent; opening it purchases again with that data.
		String giftData = data;
		data = this.handlePrePurchase(buyer, product, data);
		
		if(data != null && data.equals(ERROR_CUSTOMDATA))
		{
			ObraRix.getInstance().getLogger().warning("Catalog", String.format("Purchase of product #%d by user #%d failed, bad customdata.", product.id, buyer.id));
			return false;
		}
		
		Item item;
		
		if(!asGift)
		{
			item = product.itemDefinition.newInstance();
			
			if(data != null)
				item.customData = data;
		}
		else
		{
			ItemDefinition presentBoxDef = ObraRix.getInstance().getItemMgr().getRandomPresentBoxDefinition();
			
			if(presentBoxDef == null)
				return false;
			
			item = presentBoxDef.newInstance();
			// A note of "Hi" gives the present box the custom data "!Hi".
			item.customData = "!" + giftNote;
		}
		
		item.ownerId = toId;
		
		if(!ObraRix.getInstance().getItemMgr().storeItem(item))
			return false;
		
		List<Item> items = new ArrayList<Item>(1);
		items.add(item);
		
		// Gifts record the product and the client's raw data instead of running post-purchase
		// handling.
		if(asGift)
			ObraRix.getInstance().getItemMgr().createGiftInfo(item.id, product.id, giftData);
		else
			this.handlePostPurchase(item, data, items);
		
		// If the receiver is offline nothing is pushed, but the items are already stored.
		Session receiver = ObraRix.getInstance().getSessionMgr().getSessionByUserId(toId);
		
		if(receiver != null)
		{
			for(Item ii : items)
				receiver.getItemInventory().addItem(ii, false);
				
			receiver.send(new ServerMessage(EServerMessage.InventoryUpdate));
			
			if(asGift)
				receiver.sendNotif("You have received a gift!");
		}
		
		return true;
	}
	
	private String handlePrePurchase(User buyer, CatalogProduct product, String customData)
	{
		// Type 'V' data is parsed and normalised, so "5" becomes "5.0"; unparsable or null input
		// returns the error marker.
		if(product.itemDefinition.is('V'))
		{
			try	{ return Double.toString(Double.parseDouble(customData)); }
			catch (Exception ex) { return ERROR_CUSTOMDATA; }
		}
		else if(product.itemDefinition.sprite.startsWith("prizetrophy") || product.itemDefinition.is('Y'))
		{
			// Trophy data is the buyer's name, a tab, today's date in dd-MM-yyyy form, another
			// tab, then the filtered text.
			return buyer.username + '\t' + PRIZETROPHY_DATEFORMAT.format(LocalDate.now()) + '\t' + SecurityUtil.filterStr(customData, false);
		}
		else if(product.itemDefinition.is('D'))
		{
			// Wallpaper, floor or landscape pattern number, e.g. "101" or "1.1".
			try	{ Double.parseDouble(customData); return customData; }
			catch (Exception ex) { return ERROR_CUSTOMDATA; }
		}
		
		// Null means this type takes no custom data, so purchase leaves the item's default value.
		return null;
	}
	
	private void handlePostPurchase(Item item, String customData, List<Item> extraItems)
	{
		// Door or 'W' items get a paired twin, and each stores the other's id. The twin is stored
		// first so that its id exists. For example, if the item is 10 and the twin is stored as
		// 11, the twin holds "10" and the item holds "11".
		if(item.definition.sprite.startsWith("door") || item.is('W'))
		{
			Item tele2 = item.definition.newInstance();
			tele2.ownerId = item.ownerId;
			tele2.customData = Integer.toString(item.id);
			ObraRix.getInstance().getItemMgr().storeItem(tele2);
			
			item.customData = Integer.toString(tele2.id);
			item.update();
			
			extraItems.add(tele2);
		}
		else if(item.is('J'))
		{
			// Type 'J' items start with custom data "20", which is flagged to be written to the
			// database.
			item.customData = "20";
			item.requireDbUpdate();
		}
		else if(item.is('K'))
		{
			
		}
	}
}
