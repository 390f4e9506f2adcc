/*
 * Reads an issuer id, a target user id and a message from the payload, then issues a user alert
 * through the support center, tagged "via remote".
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.support.SupportCenter;

/**
 * Handler for ALERT remote commands.
 */
public class UserAlertHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // The limit of 3 keeps delimiters inside the message. A payload without all three fields,
        // or with non-numeric ids, throws.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int userId = Integer.parseInt(args[1]);
        String message = args[2];
        SupportCenter sc = ObraRix.getInstance().getSupportCenter();
        sc.issueUserAlert(issuerId, userId, message, "via remote");
    }
}
