/*
 * Buys a catalog product as a gift for another user. The product must exist and belong to the
 * requested page, and that page must be visible and within the buyer's role level. The buyer must
 * also hold enough credits and pixels. The receiver is resolved by username, and Catalog.purchase
 * is called with the gift flag and the filtered note. Only after it succeeds are the costs
 * deducted, the balances resent and saved.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Handles Catalog product gifting.
 * 
 */
public class PurchaseGiftHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		int pageId = request.readInt();
		int productId = request.readInt();
		String customData = request.readStr(); // Can be empty str.
		String giftUsername = SecurityUtil.filterStr(request.readStr());
		// Filtered with an extra false argument, unlike the username above.
		String giftNote = SecurityUtil.filterStr(request.readStr(), false);
		
		CatalogProduct product = ObraRix.getInstance().getCatalog().getProduct(productId);
		// Requiring pageId to match stops a product from being bought through a page it does not
		// belong to.
		if (product == null || product.page == null || product.pageId != pageId
			|| !product.page.isVisible || product.page.minAccessLevel > session.getUser().role.level)
		{
			ObraRix.getInstance().getLogger().warning(this,
				String.format("User #%d tried to buy purchase product #%d from the Catalog, which is not existent / not available to this user.",
				session.getUser().id, productId));
			return;
		}
		
		// Both costs are checked before anything is bought. Example: a product costing 5 credits
		// and 0 pixels passes for a user with 5 credits and 0 pixels, because neither cost exceeds
		// its balance.
		if (product.costCredits > session.getUser().credits || product.costPixels > session.getUser().pixels)
		{
			return;
		}
		
		int receiverId = ObraRix.getInstance().getUserMgr().getUserId(giftUsername);
		// A receiver id of 0 is treated as no such user, and the typed name is sent back with the
		// error.
		if (receiverId == 0)
		{
			// ever-so-useful furni_placement_error @ flash.
			response.init(EServerMessage.PurchaseGiftError);
			response.appendInt(1);
			response.appendStr(giftUsername);
			session.send(response);
			return;
		}
		
		// The buyer pays, but the receiver id is the one resolved above.
		if (!ObraRix.getInstance().getCatalog().purchase(product, customData,
			session.getUser(), receiverId, true, giftNote))
		{
			session.sendNotif(String.format("Purchase of catalog product #%d failed. Please try again in a " +
				"few minutes. If this keeps happening, please contact Support via the Yellow Questionmark on " +
				"the left of your screen.", product.id));
			return;
		}
		
		// Deduction happens only after a successful purchase, so a failed purchase costs nothing.
		// A zero cost skips its balance message.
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
		
		// Saved once, after both deductions, even when both costs are zero.
		session.getUser().saveCreditsAndPixels();
		session.sendNotif("Gift purchased and sent!");
	}
}
