package mod_solvelin;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Request: min price, max price (0 or less: no bound), search text (in the furniture name), sort
 * (1 highest price first, else lowest). Reply 618: count, then the open offers (at most 100).
 */
public class MarketplaceGetOffersHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int min = request.readInt();
        int max = request.readInt();
        String search = "%" + SecurityUtil.filterStr(request.readStr()) + "%";
        String order = (request.readInt() == 1) ? "DESC" : "ASC";

        List<MarketplaceOffer> offers = MarketplaceOffer.load("o.state = ? AND o.price >= ? AND (? <= 0 OR o.price <= ?) AND d.name LIKE ? ORDER BY o.price "
                + order + ", o.id LIMIT 100", MarketplaceOffer.OPEN, min, max, max, search);

        response.init(618);
        response.appendInt(offers.size());
        for (MarketplaceOffer offer : offers)
            response.appendObject(offer);
        session.send(response);
    }
}
