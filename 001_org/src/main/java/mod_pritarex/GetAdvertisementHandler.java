package mod_pritarex;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The room's interstitial advertisement: the image and link in mod_pritarex's config, or 0 when
 * no image is set (or the module is not loaded).
 */
public class GetAdvertisementHandler implements SessionMessageHandler
{

public void handle(Session session, ClientMessage request, ServerMessage response)
{
    Module module = ObraRix.getInstance().getModMgr().getModule("mod_pritarex");
    String image = (module != null) ? module.getConfigValue("image") : null;
    
    response.init(EServerMessage.RoomAdvertisement);
    if (image == null)
        response.appendInt(0);
    else {
        response.appendStr(image);
        response.appendStr(module.getConfigValue("link"));
    }
    session.send(response);
}

}
