/*
 * The payload is a bare user id. If that user has a session, it reloads their credits and pixels
 * and pushes both balances to the client. Users who are not online are ignored.
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.Session;

/**
 * Handler for USERBALANCE commands.
 */
public class UserBalanceUpdateHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        int userId = Integer.parseInt(payload);
        Session sess = ObraRix.getInstance().getSessionMgr()
            .getSessionByUserId(userId);
        if (sess != null) {
            // The reload comes first so the balances sent below reflect the freshly loaded values.
            sess.getUser().reloadCreditsAndPixels();
            sess.sendCreditBalance();
            sess.sendPixelBalance();
        }
    }
}
