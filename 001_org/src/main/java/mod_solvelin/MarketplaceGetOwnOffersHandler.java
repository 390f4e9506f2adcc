/*
 * Loads all of the user's offers in id order, sums the seller credits of the sold ones, and sends
 * the total, the count and the offers in message 619.
 */
package mod_solvelin;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Reply 619: the credits of sold offers waiting to be claimed, count, then the user's offers.
 */
public class MarketplaceGetOwnOffersHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        List<MarketplaceOffer> offers = MarketplaceOffer.load("o.user_id = ? ORDER BY o.id", session.getUser().id);

        int claimable = 0;
        for (MarketplaceOffer offer : offers) {
            // Only SOLD offers add to the total, and they add credits, not price. Offers sold for
            // 10 and 20 credits plus one open offer give 30 and a count of 3.
            if (offer.state == MarketplaceOffer.SOLD)
                claimable += offer.credits;
        }

        response.init(619);
        response.appendInt(claimable);
        response.appendInt(offers.size());
        for (MarketplaceOffer offer : offers)
            response.appendObject(offer);
        session.send(response);
    }
}
