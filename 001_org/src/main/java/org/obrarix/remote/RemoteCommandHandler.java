package org.obrarix.remote;

/**
 * Handles one remote command (see RemoteCmdRegistry). A UDP line is "COMMAND payload"; handlers
 * split the payload into fields on ARG_DELIMITER.
 */
public interface RemoteCommandHandler {
    /**
     * A tab: a valid String.split regex, and unlike a space not found in one-line message texts. Example line: "ALERT 1\t2\tHello there" (issuer id, user id, message).
     */
    public static final String ARG_DELIMITER = "\t";

    public void handle(String payload);
}
