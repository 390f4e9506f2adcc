/*
 * Buys an open offer. It loads the offer, checks that it exists and that the buyer can afford it,
 * then marks it SOLD with a conditional update before charging the buyer and moving the item. The
 * reply code reflects the first check that fails.
 */
package mod_solvelin;

import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

/**
 * Request: offer id. The buyer pays the offer's price and gets the item; the offer is sold. Reply
 * 614: result (1 bought, 2 offer gone, 3 too few credits), offer id.
 */
public class MarketplacePurchaseHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int offerId = request.readInt();
        List<MarketplaceOffer> offers = MarketplaceOffer.load("o.id = ? AND o.state = ?", offerId, MarketplaceOffer.OPEN);
        User user = session.getUser();

        // The result stays 1 only if every check passes in order: offer found, price no more than
        // the user's credits, and the update changing exactly one row. A price of 152 with 150
        // credits gives 3.
        int result = 1;
        if (offers.isEmpty())
            result = 2;
        else if (offers.get(0).price > user.credits)
            result = 3;
        else if (ObraRix.getInstance().getDb().executePrepared(false, "UPDATE marketplace_offers SET state = ? WHERE id = ? AND state = ?",
                MarketplaceOffer.SOLD, offerId, MarketplaceOffer.OPEN) != 1)
            result = 2;

        // The update matches only while the offer is still OPEN; an offer sold between the load
        // and the update changes no rows and gives 2.
        if (result == 1) {
            // The buyer pays price, which includes the commission; the seller's credits stay on
            // the offer row for the claim handler.
            user.credits -= offers.get(0).price;
            user.saveCreditsAndPixels();
            session.sendCreditBalance();

            Item item = ObraRix.getInstance().getItemMgr().getItem(offers.get(0).itemId);
            if (item != null) {
                item.ownerId = user.id;
                item.update();
                session.getItemInventory().addItem(item, true);
            }
        }

        response.init(614);
        response.appendInt(result);
        response.appendInt(offerId);
        session.send(response);
    }
}
