package mod_peldemex;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;

/**
 * Request: the item id. Exchange furniture ('E') that the user owns, placed in the user's room,
 * is deleted for the credits its sprite names (the number after the last '_', e.g. "CF_50").
 */
public class RedeemExchangeFurniHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null)
            return;

        RoomInstance room = session.getRoomInstance();
        Item item = room.getItem(request.readInt());
        User user = session.getUser();
        int credits = (item != null && item.ownerId == user.id && item.is('E')) ? creditValue(item.definition.sprite) : 0;

        if (credits <= 0 || room.pickupItem(item.id, session) == null)
            return;

        item.delete();
        user.credits += credits;
        user.saveCreditsAndPixels();
        session.sendCreditBalance();
    }

    private static int creditValue(String sprite) {
        try {
            return Integer.parseInt(sprite.substring(sprite.lastIndexOf('_') + 1));
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }
}
