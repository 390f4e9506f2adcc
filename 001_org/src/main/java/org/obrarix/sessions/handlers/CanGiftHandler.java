/*
 * Answers a gift-availability query for one catalog product: it reads a product id, looks it up in
 * the catalog and, only when the product exists, replies with that product's id and a true flag;
 * an unknown id gets no reply at all.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles Catalog products to possibly gift.
 * 
 */
public class CanGiftHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int productId = request.readInt();
		CatalogProduct product = ObraRix.getInstance().getCatalog().getProduct(productId);
		if (product != null)
		{
			// Product id with available: yes.
			response.init(622);
			response.appendInt(product.id);
			response.appendBool(true);
			session.send(response);
		}
	}
}
