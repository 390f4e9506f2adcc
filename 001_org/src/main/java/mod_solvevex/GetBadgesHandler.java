/*
 * Answers a request for the session's own badges. It reads the BadgeInventory that the login hook
 * stored under "badges", writes the owned codes and then the equipped slots into a Badges reply,
 * and sends it. appendEquipped is also called by the other badge handlers, so their replies list
 * equipped badges in the same form.
 */
package mod_solvevex;

import java.util.Map;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Badges (229): the owned badge codes, then the equipped slots.
 */
public final class GetBadgesHandler implements SessionMessageHandler
{

@Override
public void handle(Session session, ClientMessage request, ServerMessage response)
{
    BadgeInventory badges = session.get("badges");
    
    // Without a loaded inventory, no reply is sent at all.
    if (badges == null)
        return;
    
    response.init(EServerMessage.Badges);
    // The count comes before the codes, so the client knows how many strings follow. The codes are
    // the keys of the owned-badge map, in that map's iteration order.
    response.appendInt(badges.getBadges().size());
    
    for (String badge : badges.getBadges().keySet())
        response.appendStr(badge);
    
    appendEquipped(badges, response);
    session.send(response);
}

/**
 * The equipped count, then slot and badge code per equipped badge.
 */
static void appendEquipped(BadgeInventory badges, ServerMessage msg)
{
    msg.appendInt(badges.getEquipped().size());
    
    for (Map.Entry<Byte, String> badge : badges.getEquipped().entrySet()) {
        // The slot is a Byte key widened to an int on the wire.
        msg.appendInt(badge.getKey());
        msg.appendStr(badge.getValue());
    }
}

}
