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
	public List<CatalogPage> pages = new ArrayList<CatalogPage>();
	public List<CatalogProduct> products = new ArrayList<CatalogProduct>();
	
	public void serialize(ServerMessage msg)
	{
	}
	
	public static CatalogPage parse(DatabaseResult row)
	{
		CatalogPage page = new CatalogPage();
		return page;
	}
}
