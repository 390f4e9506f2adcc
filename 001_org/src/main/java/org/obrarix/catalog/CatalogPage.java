/*
 * One catalog page, built from a database row by parse and written into a message by serialize.
 * parse fills only the row's columns and leaves the child pages and products lists empty.
 * serialize writes the page fields, then each product in the product's own form.
 */
package org.obrarix.catalog;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public class CatalogPage implements SerializableObject
{
	public int id;
	public int parentId;
	public String name;
	public boolean isVisible;
	public boolean isComingSoon;
	public boolean isClubOnly;
	public int minAccessLevel;
	public int iconColor;
	public int iconImage;
	public String layout;
	public String[] images;
	public String[] texts;
	/**
	 * Child pages; serialize does not write them.
	 */
	public List<CatalogPage> pages = new ArrayList<CatalogPage>();
	public List<CatalogProduct> products = new ArrayList<CatalogProduct>();
	
	/**
	 * CatalogPage (127) body: id, layout, images, texts, then the products.
	 */
	public void serialize(ServerMessage msg)
	{
		msg.appendInt(id);
		msg.appendStr(layout);
		// Each array is preceded by its length, so the reader knows how many strings follow.
		msg.appendInt(images.length);
		for (String image : images)
			msg.appendStr(image);
		msg.appendInt(texts.length);
		for (String text : texts)
			msg.appendStr(text);
		msg.appendInt(products.size());
		for (CatalogProduct product : products)
			msg.appendObject(product);
	}
	
	public static CatalogPage parse(DatabaseResult row)
	{
		CatalogPage page = new CatalogPage();
		page.id = row.getInt("id");
		page.parentId = row.getInt("parent_id");
		page.name = row.getString("name");
		page.isVisible = row.getBoolean("visible");
		page.isComingSoon = row.getBoolean("coming_soon");
		page.isClubOnly = row.getBoolean("club_only");
		page.minAccessLevel = row.getInt("min_access_level");
		page.iconColor = row.getInt("icon_color");
		page.iconImage = row.getInt("icon_image");
		page.layout = row.getString("layout");
		// A null or empty column gives an empty array rather than a single empty string.
		page.images = split(row.getString("images"));
		page.texts = split(row.getString("texts"));
		return page;
	}
	
	// Images and texts are stored separated by '|'.
	private static String[] split(String value)
	{
		// The pipe is escaped because split takes a regex. The -1 limit keeps trailing empty
		// fields, so "a||" gives three entries: "a", "" and "". Without the limit, only "a" would
		// be kept.
		return (value == null || value.isEmpty()) ? new String[0] : value.split("\\|", -1);
	}
}
