/*
 * Listens on a UDP port on its own thread and runs text commands sent by a configured list of IP
 * addresses. Each datagram is read as a command name with an optional payload after the first
 * space, looked up in RemoteCmdRegistry and handed to that handler. start binds the socket and
 * launches the thread, and stop ends the loop by closing the socket.
 */
package org.obrarix.remote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obrarix.ObraRix;
import org.obrarix.registries.RemoteCmdRegistry;

public class RemoteServer implements Runnable {
    private static final int PACKET_SIZE = 1024;

    private int port;
    private DatagramSocket socket;
    private boolean alive;
    private Thread thread;
    private List<String> allowedIps;

    public RemoteServer(int port) {
        this.port = port;
        this.allowedIps = new CopyOnWriteArrayList<String>();
    }

    /**
     * Returns false if the server is already running or the port cannot be bound. The flag is set
     * before the thread starts, so run enters its loop.
     */
    public boolean start() {
        if (this.alive) return false;
        try {
            this.socket = new DatagramSocket(this.port);
        } catch (SocketException ex) {
            ObraRix.getInstance().getLogger().error("RemoteServer", String.format("Error binding to UDP/%d.", this.port), ex);
            return false;
        }
        this.thread = new Thread(this, "RemoteServer (UDP/" + this.port + ")");
        this.alive = true;
        this.thread.start();
        ObraRix.getInstance().getLogger().info("RemoteServer", String.format("Listening for remote commands on UDP port %d.", this.port));
        return true;
    }

    /**
     * Closing the socket makes a blocked receive throw, which the loop catches; it then sees the
     * cleared flag and exits.
     */
    public void stop() {
        if (this.alive) {
            this.alive = false;
            this.thread.interrupt();
            this.socket.close();
        }
    }

    public void addAllowedIp(String ip) {
        synchronized (this.allowedIps) {
            this.allowedIps.add(ip);
        }
    }

    public void removeAllowedIp(String ip) {
        synchronized (this.allowedIps) {
            this.allowedIps.remove(ip);
        }
    }

    @Override
    public void run() {
        DatagramPacket packet = new DatagramPacket(new byte[RemoteServer.PACKET_SIZE], RemoteServer.PACKET_SIZE);
        while (this.alive) {
            try {
                // receive() shrinks the length to the last datagram; restore the full buffer size.
                packet.setLength(RemoteServer.PACKET_SIZE);
                this.socket.receive(packet);
            } catch (IOException ex) {
                continue;
            }
            String senderIp = packet.getAddress().getHostAddress();
            if (this.allowedIps.contains(senderIp)) {
                String data = new String(packet.getData(), 0, packet.getLength());
                // The limit of 2 keeps spaces inside the payload: "say hi all" gives "say" and "hi
                // all", while "ping" gives only the name and a null payload.
                String[] parts = data.split(" ", 2);
                this.handleCommand(parts[0], parts.length == 2 ? parts[1] : null);
            } else {
                ObraRix.getInstance().getLogger().warning("RemoteServer", String.format("IP '%s' is not allowed to issue remote commands. Command ignored.", senderIp));
            }
        }
    }

    /**
     * Exceptions from a handler are logged and not rethrown, so one failing command does not stop
     * the receive loop.
     */
    private boolean handleCommand(String cmd, String payload) {
        RemoteCommandHandler handler = RemoteCmdRegistry.lookup(cmd);
        if (handler == null) {
            ObraRix.getInstance().getLogger().warning("RemoteServer", String.format("Unknown command '%s'. Command ignored.", cmd));
            return false;
        }
        try {
            handler.handle(payload);
        } catch (Exception ex) {
            ObraRix.getInstance().getLogger().error("RemoteServer", String.format("Error processing command '%s'. (payload=%s)", cmd, payload), ex);
        }
        return true;
    }

    public int getPort() {
        return this.port;
    }
}
