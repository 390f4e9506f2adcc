/*
 * Sends a notification, with an optional URL, to all sessions. It then writes a support log entry
 * naming the issuer and the URL, or "none".
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;

/**
 * Handler for SERVCAST remote commands.
 */
public class ServcastHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        String message = args[1];
        // The URL is optional: a two-field payload leaves it null. Any delimiter inside the
        // message splits off the rest of the text as the URL.
        String url = args.length >= 3 ? args[2] : null;
        ObraRix instance = ObraRix.getInstance();
        instance.getSessionMgr().sendNotifToAll(message, url);
        instance.getSupportCenter().writeSupportLog(issuerId, 0, "servcast",
            message, "via remote (url: " + (url != null ? url : "none") + ")");
    }
}
