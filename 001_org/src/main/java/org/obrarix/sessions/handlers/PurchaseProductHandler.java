/*
 * Buys a catalog product for the requesting user. It checks that the product exists on the
 * requested page, that the page is visible and within the user's role level, and that the user has
 * enough credits and pixels. Catalog.purchase is then called with the user as receiver. Only after
 * it succeeds are the costs deducted, the balance messages sent, the balances saved, and a
 * purchase confirmation describing one item sent.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles Catalog product purchasing.
 * 
 */
public class PurchaseProductHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int pageId = request.readInt();
		int productId = request.readInt();
		String customData = request.readStr(); // Can be empty str.
		
		CatalogProduct product = ObraRix.getInstance().getCatalog().getProduct(productId);
		// Requiring pageId to match stops a product from being bought through a page it does not
		// belong to; failures are logged rather than reported to the client.
		if (product == null || product.page == null || product.pageId != pageId
			|| !product.page.isVisible || product.page.minAccessLevel > session.getUser().role.level)
		{
			ObraRix.getInstance().getLogger().warning(this,
				String.format("User #%d tried to buy purchase product #%d from the Catalog, which is not existent / not available to this user.",
				session.getUser().id, productId));
			return;
		}
		
		// Example: a cost of 10 credits against a balance of 9 returns here silently, before any
		// purchase or deduction.
		if (product.costCredits > session.getUser().credits || product.costPixels > session.getUser().pixels)
		{
			return;
		}
		
		// The buyer is also the receiver, and no note is passed, unlike the gift path.
		if (!ObraRix.getInstance().getCatalog().purchase(product, customData,
			session.getUser(), session.getUser().id, false, null))
		{
			session.sendNotif(String.format("Purchase of catalog product #%d failed. Please try again in a " +
				"few minutes. If this keeps happening, please contact Support via the Yellow Questionmark on " +
				"the left of your screen.", product.id));
			return;
		}
		
		// Deducted only after purchase succeeds, so a failed purchase leaves both balances
		// unchanged.
		if (product.costCredits > 0)
		{
			session.getUser().credits -= product.costCredits;
			session.sendCreditBalance();
		}
		
		if (product.costPixels > 0)
		{
			session.getUser().pixels -= product.costPixels;
			session.sendPixelBalance();
		}
		
		// One save covers both balances, after both deductions.
		session.getUser().saveCreditsAndPixels();
		
		// Inventory update.
		response.init(EServerMessage.PurchaseOK);
		response.appendInt(product.itemDefinition.id);
		response.appendStr(product.name);
		response.appendInt(product.costCredits);
		response.appendInt(0); // Points type?
		response.appendInt(product.costPixels);
		response.appendInt(product.costQuestPoints);
		
		// A count of one entry, followed by that entry's fields in the block below.
		response.appendInt(1);
		{
			// The type letter is s when the item definition reports 'S' through is(), otherwise i.
			response.appendStr(product.itemDefinition.is('S') ? "s" : "i");
			response.appendInt(product.itemDefinition.id);
			response.appendStr("");
			response.appendInt(1);
			
			response.appendInt(-1);
			response.appendStr("");
		}
		
		session.send(response);
	}
}
