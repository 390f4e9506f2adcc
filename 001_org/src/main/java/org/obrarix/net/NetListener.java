/*
 * Accepts TCP connections on one port with its own thread and selector, wraps each accepted socket
 * in a NetConnection and hands it to the NetManager. The manager then picks a worker for the
 * connection. start() sets up the non-blocking server channel and starts the thread, run() loops
 * while the listening flag is set, and stop() clears the flag. The selector is closed by the
 * listener thread itself after its loop ends.
 */
package org.obrarix.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.obrarix.ObraRix;

public final class NetListener implements Runnable {
	private int port;
	private NetManager mgr;
	private boolean listening;
	private Thread thread;
	private ServerSocketChannel listener;
	private Selector selector;
	
	public NetListener(int port, NetManager mgr) {
		this.port = port;
		this.mgr = mgr;
	}
	
	/**
	 * Returns false when already listening or when setup fails; on failure both channel and
	 * selector are closed, so a later start() can try again.
	 */
	public boolean start() {
		if (!listening) {
            try {
                this.selector = Selector.open();
                this.listener = ServerSocketChannel.open();
                this.listener.configureBlocking(false);
                // Binds on every local address at the given port.
                this.listener.socket().bind(new InetSocketAddress(this.port));
                this.listener.register(selector, SelectionKey.OP_ACCEPT);            
            }
            catch (Exception ex) {        
                ObraRix.getInstance().getLogger().error("NetListener", String.format("Could not start listening on TCP port %d!", this.port), ex);
                try {
                    if (this.listener != null) this.listener.close();
                    if (this.selector != null) this.selector.close();
                }
                catch (IOException e) {
                }
                return false;
            }
            
            this.thread = new Thread(this, "NetListener (TCP/" + this.port);
            // The flag is set before the thread starts, otherwise run() could see false and return
            // at once.
            this.listening = true;            
            this.thread.start();
            ObraRix.getInstance().getLogger().info("NetListener", String.format("Listening for connections on TCP port %d.", this.port));
            return true;
        }
        return false;
	}
	
	/**
	 * Interrupting the thread makes a blocked select() return, so run() rechecks the cleared flag
	 * and exits; closing the server channel makes any accept in progress throw
	 * ClosedChannelException.
	 */
	public void stop() {
		this.listening = false;
        this.thread.interrupt();
        try {
            this.listener.close();
            ObraRix.getInstance().getLogger().info("NetListener", "Closed listener.");
        }
        catch (IOException ex) {
            ObraRix.getInstance().getLogger().error("NetListener", String.format("Error closing listener on port %d!", this.port), ex); 
        }
	}
	
	@Override
    public void run() {
        while (this.listening) {
            try {
                // Blocks until the accept key is ready or the thread is woken.
                this.selector.select();
            }
            catch (IOException ex) {
                ObraRix.getInstance().getLogger().error("NetListener","Failed grabbing updated selector keys, retrying...", ex);
                continue;
            }
            for (SelectionKey key : this.selector.selectedKeys()) {
                if (!key.isValid()) {
                    continue;
                }
                // Only a key whose ready set is exactly OP_ACCEPT is handled; the server channel
                // is the only channel registered here.
                if (key.readyOps() == SelectionKey.OP_ACCEPT) {
                	try {
	                	SocketChannel chan = this.listener.accept();
	                	NetConnection conn = new NetConnection(chan);
			        	// The manager checks the blacklist and picks a worker on this listener
			        	// thread.
			        	this.mgr.onAcceptedByListener(conn);
                	}
                	catch(ClosedChannelException ex) {
                		//Ignore this, means we are closing
                	}
                	catch(Exception ex)
                	{
                		ObraRix.getInstance().getLogger().error("NetListener", "Failed accepting a connection request.", ex);	
                	}
                }
            }
        }
        // Runs once the loop ends after stop(), on the listener thread itself.
        try {
            this.selector.close();
        }
        catch (IOException ex) {
            ObraRix.getInstance().getLogger().error("NetListener", "Error closing selector.", ex);
        }
	}
	
	public boolean isListening() {
		return listening;
	}
	
	public int getPort() {
		return port;
	}
	
	public NetManager getMgr() {
		return mgr;
	}
}
