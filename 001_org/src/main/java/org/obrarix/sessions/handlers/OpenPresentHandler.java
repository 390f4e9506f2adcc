/*
 * Opens a present placed in the current room. Only a room user with hasRoomOwner may do it, and
 * only for items whose sprite starts with present_. The box is picked up and deleted before its
 * gift info is read. The gift info is then deleted, and its product is delivered through
 * Catalog.purchase with the gift flag off. On success the client is told to remove the box and is
 * shown what was inside.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.ObraRix;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.items.GiftInfo;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles open of presents.
 * 
 */
public class OpenPresentHandler implements SessionMessageHandler
{
	public void handle(Session session, ClientMessage request, ServerMessage response)
	{
		if (!session.getRoomUser().hasRoomOwner)
		{
			return;
		}
		
		Item item = session.getRoomInstance().getItem(request.readInt());
		if (item != null)
		{
			if (!item.definition.sprite.startsWith("present_"))
			{
				return;
			}
			
			// The box is removed first, so it is already gone if the gift-info or product lookup
			// below fails.
			session.getRoomInstance().pickupItem(item.id, session);
			item.delete();
			
			// Looked up after delete(), using only the id of the in-memory item.
			GiftInfo giftInfo = ObraRix.getInstance().getItemMgr().getGiftInfoForItem(item.id);
			if (giftInfo == null)
			{
				ObraRix.getInstance().getLogger().warning(session,
					String.format("Opening presentbox #%d failed: gift info missing!", item.id));
				return;
			}
			
			giftInfo.delete();
			
			CatalogProduct product = ObraRix.getInstance().getCatalog().getProduct(giftInfo.productId);
			// When the product is missing, both the box and its gift info have already been
			// deleted at this point.
			if (product == null)
			{
				session.sendNotif("Invalid presentbox contents, contents have possibly expired.");
			}
			else if (ObraRix.getInstance().getCatalog().purchase(product, giftInfo.customData,
				session.getUser(), session.getUser().id, false, null))
			{
				// ObjectRemove.
				response.init(219);
				response.appendInt(item.id);
				session.send(response);
				
				// furni_placement_error: gift received.
				// s = spaceobject, i = item.
				response.init(EServerMessage.PresentOpened);
				response.appendStr("s");
				response.appendInt(product.itemDefinition.id);
				response.appendStr(product.itemDefinition.name);
				session.send(response);
			}
		}
	}
}
