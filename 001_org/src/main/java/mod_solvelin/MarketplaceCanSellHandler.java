/*
 * Replies with message 612 holding one boolean, true only when the marketplace.enabled property
 * equals 1.
 */
package mod_solvelin;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Reply 612: whether the user may post offers (property marketplace.enabled).
 */
public class MarketplaceCanSellHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(612);
        // The default of 1 counts an unset property as enabled; any other value, such as 0 or 2,
        // gives false.
        response.appendBool(ObraRix.getInstance().getProperties().getInt("marketplace.enabled", 1) == 1);
        session.send(response);
    }
}
