/*
 * Cancels the user's own open offer. The load is limited to that user, and the delete removes the
 * row only while it is still OPEN. Only then is the item returned to the user's ownership and
 * inventory, and message 615 replies with the offer id and a success flag.
 */
package mod_solvelin;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: offer id. The user's unsold offer ends and its item returns to the inventory. Reply 615:
 * offer id, taken back or not.
 */
public class MarketplaceTakeBackHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int offerId = request.readInt();
        int userId = session.getUser().id;
        // The user_id match here keeps one user from taking back another's offer, since the delete
        // below does not check it.
        List<MarketplaceOffer> offers = MarketplaceOffer.load("o.id = ? AND o.user_id = ? AND o.state = ?", offerId, userId, MarketplaceOffer.OPEN);

        // An offer sold between the load and the delete no longer matches OPEN, so nothing is
        // deleted and taken is false.
        boolean taken = !offers.isEmpty() && ObraRix.getInstance().getDb().executePrepared(false,
                "DELETE FROM marketplace_offers WHERE id = ? AND state = ?", offerId, MarketplaceOffer.OPEN) == 1;

        if (taken) {
            Item item = ObraRix.getInstance().getItemMgr().getItem(offers.get(0).itemId);
            if (item != null) {
                item.ownerId = userId;
                item.update();
                session.getItemInventory().addItem(item, true);
            }
        }

        response.init(615);
        response.appendInt(offerId);
        // The offer id comes before the flag, the reverse of the purchase reply, which puts the
        // result first.
        response.appendBool(taken);
        session.send(response);
    }
}
