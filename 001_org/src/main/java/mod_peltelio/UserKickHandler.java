/*
 * Reads an issuer id, a target user id and a message from the payload, then asks the support
 * center to kick that user, tagged "via remote".
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.support.SupportCenter;

/**
 * Handler for KICK remote commands.
 */
public class UserKickHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // The limit of 3 leaves the message whole even if it contains the delimiter. Too few
        // fields or non-numeric ids make parsing throw.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int userId = Integer.parseInt(args[1]);
        String message = args[2];
        SupportCenter sc = ObraRix.getInstance().getSupportCenter();
        sc.issueUserKick(issuerId, userId, message, "via remote");
    }
}
