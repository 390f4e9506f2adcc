/*
 * The payload is a bare user id. If that user is online, it reloads their item inventory and
 * signals the client. The payload is parsed with Integer.parseInt, so any extra text throws.
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;

/**
 * Handler for INVENTORY commands.
 */
public class UserInventoryUpdateHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        int userId = Integer.parseInt(payload);
        Session sess = ObraRix.getInstance().getSessionMgr()
            .getSessionByUserId(userId);
        if (sess != null) {
            sess.getItemInventory().reload();
            // The message has no body and only tells the client that its inventory changed. It
            // follows the reload so the client sees the refreshed contents.
            sess.send(new ServerMessage(EServerMessage.InventoryUpdate));
        }
    }
}
