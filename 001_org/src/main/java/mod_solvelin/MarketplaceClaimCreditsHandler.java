/*
 * Pays the user for sold offers. Each sold offer row is deleted, and only an offer whose delete
 * removed exactly one row adds its credits to the balance.
 */
package mod_solvelin;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

/**
 * The credits of the user's sold offers are paid out (the offers end); the new balance is sent.
 */
public class MarketplaceClaimCreditsHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        User user = session.getUser();
        int credits = 0;

        for (MarketplaceOffer offer : MarketplaceOffer.load("o.user_id = ? AND o.state = ?", user.id, MarketplaceOffer.SOLD)) {
            // The delete repeats the SOLD condition and needs one affected row, so an offer
            // already deleted by another claim adds nothing.
            if (ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM marketplace_offers WHERE id = ? AND state = ?", offer.id, MarketplaceOffer.SOLD) == 1)
                credits += offer.credits;
        }

        // When nothing was claimed, no balance is saved or sent; sold offers of 10 and 25 credits
        // add 35.
        if (credits > 0) {
            user.credits += credits;
            user.saveCreditsAndPixels();
            session.sendCreditBalance();
        }
    }
}
