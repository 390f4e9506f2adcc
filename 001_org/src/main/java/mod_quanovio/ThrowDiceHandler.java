/*
 * Reads an item id and, for a DiceItem in the session's current room (a SpinningBottleItem
 * included), calls roll with the session's room user.
 */
package mod_quanovio;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Request: item id. Rolls the dice or spins the bottle.
 */
public class ThrowDiceHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // roll does nothing unless the user touches the item's tile and no roll is pending; no
        // reply is sent here.
        if (session.inRoom() && session.getRoomInstance().getItem(request.readInt()) instanceof DiceItem dice)
            dice.roll(session.getRoomUser());
    }
}
