/*
 * Sends one catalog page's contents on request, serialized through appendObject. Nothing is sent
 * when the page is unknown, hidden, marked coming soon, or requires a higher role level than the
 * user's.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogPage;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests for catalog page data.
 * 
 */
public class GetCatalogPageHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int pageId = request.readInt();
		
		CatalogPage page = ObraRix.getInstance().getCatalog().getPage(pageId);
		// This is the same level rule as the index: a minAccessLevel at or below the user's role
		// level passes.
		if (page != null && page.isVisible && !page.isComingSoon
			&& page.minAccessLevel <= session.getUser().role.level)
		{
			response.init(EServerMessage.CatalogPage);
			response.appendObject(page);
			
			session.send(response);
		}
	}
}
