package mod_pritarex;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The room's interstitial advertisement: none in this build.
 */
public class GetAdvertisementHandler implements SessionMessageHandler
{

public void handle(Session session, ClientMessage request, ServerMessage response)
{
    response.init(EServerMessage.RoomAdvertisement);
    response.appendInt(0);
    session.send(response);
}

}
