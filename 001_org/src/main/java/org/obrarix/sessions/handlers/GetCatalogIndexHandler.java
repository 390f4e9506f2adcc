/*
 * Builds the catalog index tree for the requesting user's role level. The catalog supplies the
 * top-level pages for that level. serializePageMetaDataForAccessLevel writes each of those pages
 * and recurses into its children, so the whole tree is written depth-first into one message, after
 * a fixed header.
 */
package org.obrarix.sessions.handlers;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogPage;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for catalog category listing.
 * 
 */
public class GetCatalogIndexHandler implements SessionMessageHandler
{
	/**
	 * Writes one page's fields followed by its children. The child count is taken after filtering,
	 * so it matches exactly the children that are written. A child whose minAccessLevel exceeds
	 * accessLevel is dropped together with its whole subtree. Example: at level 1, with children
	 * at levels 0, 1 and 5, it writes a count of 2 and recurses into two children.
	 */
	private void serializePageMetaDataForAccessLevel(CatalogPage page, int accessLevel, ServerMessage msg)
	{
		List<CatalogPage> childPages = new ArrayList<CatalogPage>();
		for (CatalogPage child : page.pages)
		{
			if (child.minAccessLevel <= accessLevel)
			{
				childPages.add(child);
			}
		}
		
		msg.appendBool(page.isVisible);
		msg.appendInt(page.iconColor);
		msg.appendInt(page.iconImage);
		msg.appendInt(page.id);
		msg.appendStr(page.name);
		msg.appendBool(page.isComingSoon);
		msg.appendInt(childPages.size());
		
		for (CatalogPage child : childPages)
		{
			serializePageMetaDataForAccessLevel(child, accessLevel, msg);
		}
	}
	
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		List<CatalogPage> indexPages = ObraRix.getInstance().getCatalog()
			.getVisibleIndexPagesForAccessLevel(session.getUser().role.level);
		
		// Catalog index.
		response.init(EServerMessage.CatalogIndex);
		response.appendBool(false);
		response.appendInt(0); // Start page.
		response.appendInt(0);
		response.appendInt(-1); // Highlighted page.
		response.appendStr("");
		response.appendBool(false);
		
		// Each catalog page.
		response.appendInt(indexPages.size());
		for (CatalogPage page : indexPages)
		{
			// Passes the same role level down, so every depth is filtered by the same rule.
			serializePageMetaDataForAccessLevel(page, session.getUser().role.level, response);
		}
		
		session.send(response);
	}
}
