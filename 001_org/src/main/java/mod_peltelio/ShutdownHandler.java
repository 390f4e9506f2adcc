/*
 * Logs a remote shutdown request and tells every session the server is going down. It then starts
 * a background thread that waits the given number of seconds and stops the server. handle returns
 * straight away, so the caller is not blocked during the wait.
 */
package mod_peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;

/**
 * Handler for SHUTDOWN remote commands.
 */
public class ShutdownHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        String[] args = payload.split(ARG_DELIMITER, 3);
        int issuerId = Integer.parseInt(args[0]);
        int timeoutSeconds = Integer.parseInt(args[1]);
        String message = args[2];

        final ObraRix instance = ObraRix.getInstance();
        instance.getSupportCenter().writeSupportLog(issuerId, 0, "shutdown",
            message, "via remote, timeout: " + timeoutSeconds + "s");
        instance.getSessionMgr().sendNotifToAll(String.format(
                "Server is shutting down!\r\r%s\r\r" +
                "You will be disconnected soon....", message));
        // timeoutSeconds is never reassigned, which lets the anonymous thread read it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                instance.getLogger().info("ConsoleFrontend",
                        String.format("Entering shutdown sequence in " +
                        "%d seconds...", timeoutSeconds));
                try {
                    // Seconds become milliseconds in int arithmetic, so 30 becomes 30000. If the
                    // thread is interrupted, the wait ends early and the stop below still runs.
                    Thread.sleep(timeoutSeconds * 1000);
                } catch (InterruptedException e) {
                }
                instance.stop("remote shutdown");
            }
        };
        // The thread only sleeps and then stops the server, so it runs at minimum priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
