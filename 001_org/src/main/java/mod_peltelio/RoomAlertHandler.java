/*
 * Reads an issuer id, a room id and a message from the payload, then issues a room alert through
 * the support center, tagged "via remote".
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.support.SupportCenter;

/**
 * Handler for ROOMALERT remote commands.
 */
public class RoomAlertHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // The limit of 3 keeps delimiters inside the message text. Fewer than three fields throws
        // an index error, and non-numeric ids throw NumberFormatException.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int roomId = Integer.parseInt(args[1]);
        String message = args[2];
        SupportCenter sc = ObraRix.getInstance().getSupportCenter();
        sc.issueRoomAlert(issuerId, roomId, message, "via remote");
    }
}
