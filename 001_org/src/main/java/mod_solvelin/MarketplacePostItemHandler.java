/*
 * Moves an item from the user's inventory into a new open marketplace offer. The checks stop at
 * the first failure, and the inventory removal is the last check, so a rejected request leaves the
 * inventory as it was. A successful insert clears the item's owner, and a failed insert puts the
 * item back.
 */
package mod_solvelin;

import org.obrarix.ObraRix;
import org.obrarix.core.PropertiesBox;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.EServerMessage;

/**
 * Request: asked credits, item type (unused), item id. The inventory item leaves for an open offer
 * (the item's owner becomes 0). Reply 610: posted or not; InventoryRemove when posted.
 */
public class MarketplacePostItemHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        PropertiesBox props = ObraRix.getInstance().getProperties();
        int credits = request.readInt();
        // The item type is read only to move past it.
        request.readInt();
        Item item = session.getItemInventory().getItem(request.readInt());

        // Posting needs the item in the inventory, marketplace.enabled equal to 1, and the asked
        // credits within marketplace.minprice to marketplace.maxprice (defaults 1 and 10000).
        boolean posted = item != null && props.getInt("marketplace.enabled", 1) == 1
                && credits >= props.getInt("marketplace.minprice", 1) && credits <= props.getInt("marketplace.maxprice", 10000)
                && session.getItemInventory().removeItem(item.id) != null;

        if (posted) {
            // The stored price adds the commission through priceFor: at 1 percent, 150 credits
            // gives 150 + (150 + 99) / 100 = 152.
            posted = ObraRix.getInstance().getDb().executePrepared(true, "INSERT INTO marketplace_offers (item_id, user_id, price, credits) VALUES (?, ?, ?, ?)",
                    item.id, session.getUser().id, MarketplaceOffer.priceFor(credits), credits) > 0;

            if (posted) {
                item.ownerId = 0;
                item.update();
            }
            else {
                // A failed insert returns the item to the inventory, undoing the removal above.
                session.getItemInventory().addItem(item, false);
            }
        }

        response.init(610);
        response.appendBool(posted);
        session.send(response);

        // InventoryRemove follows the 610 reply only on success, so the client drops the item from
        // its inventory.
        if (posted) {
            response.init(EServerMessage.InventoryRemove);
            response.appendInt(item.id);
            session.send(response);
        }
    }
}
