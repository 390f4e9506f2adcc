/*
 * Serves a share of the connections on one thread with its own selector. The listener thread puts
 * new connections on the pending list through enqueueNewConnection(). At the top of each loop the
 * worker thread registers them, counts them and tells the manager to start sessions. It then
 * selects and, for each ready key, reads before it writes, and a failed read or write cancels the
 * key and closes the connection. The load count rises on registration and falls when
 * NetConnection.closeSocket() calls unregister(), and NetManager reads it to balance new
 * connections.
 */
package org.obrarix.net;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.obrarix.ObraRix;

public final class NetWorker implements Runnable {
	private int index;
    private NetManager mgr;
    private boolean running;
    private Thread thread;
    private Selector selector;
    /**
     * Atomic because the worker thread, closing connections and the listener thread reading load()
     * may all touch it from different threads.
     */
    private final AtomicInteger load = new AtomicInteger(); // Connection count
    private List<NetConnection> pending;
    
    public NetWorker(int index, NetManager mgr) {
    	this.index = index;
    	this.mgr = mgr;
    	this.pending = new ArrayList<NetConnection>();
    	try {
			this.selector = Selector.open();
		} catch (IOException e) {
			// A failed open only prints the trace and leaves the selector null.
			e.printStackTrace();
		}
    }
    
    public void start()
    {
    	if(!running) {
    		running = true;
    		this.thread = new Thread(this, toString());
    		this.thread.start();
    	}
    }
    
    public void stop()
    {
    	if(running) {
    		running = false;
    		try {
				// Closing the selector makes the blocked select() throw ClosedSelectorException,
				// which run() ignores before it sees running is false and exits; open connections
				// are not closed here.
				this.selector.close();
			} catch (IOException ex) {
				ObraRix.getInstance().getLogger().error(this, "Error while closing selector.", ex);
			}
    	}
    }
    
    public void enqueueNewConnection(NetConnection conn)
    {
        synchronized(this.pending)
        {
        	this.pending.add(conn);
        }
		// Without the wakeup a blocked select() would leave the new connection pending until some
		// other key became ready.
		this.selector.wakeup();
    }
    
    public void unregister(NetConnection conn) {
    	// Only the count changes; the key is cancelled by the caller or closed with the channel.
    	load.decrementAndGet();
    }
	
	@Override
	public void run() {
		while(this.running) {
			//Register pending connections
			synchronized(this.pending)
	        {
	        	for(NetConnection conn : this.pending) {
	        		// Registration happens here on the worker thread between selects, since
	        		// registering a channel can block while another thread is inside select() on
	        		// the same selector; a connection that fails to register is not counted and
	        		// gets no session.
	        		if(conn.assignWorker(this, selector)) { //returns true if successful
			        	load.incrementAndGet();
			        	this.mgr.onAcceptedByWorker(conn);
	        		}
	        	}
	        	pending.clear();
	        }
	        try {
				selector.select();
				for (SelectionKey key : this.selector.selectedKeys()) {
					if(!key.isValid())
						continue;
					NetConnection conn = (NetConnection) key.attachment();
					// Reads are handled first. If the read closes the connection, continue (or, when
					// a handler closed it, the invalid key) skips the write.
					if(key.isReadable())
					{ //Deal with reading messages first
						try
						{
							if(!conn.onRead())
							{
								key.cancel();
								conn.close("disconnected by user");
								continue;
							}
						}
						catch(Exception ex)
						{
							key.cancel();
							conn.close("reading error");
							continue;
						}
					}
					if(key.isValid() && key.isWritable())
					{
						try
						{
							conn.onWrite();
						}
						catch(Exception ex)
						{
							key.cancel();
							conn.close("sending error");
						}
					}
				}
				// Clears the selected set so keys handled in this round are not processed again
				// after the next select().
				selector.selectedKeys().clear();
			} catch (ClosedSelectorException ex) 
			{
            	// Ignore this, means we are closing.
			} catch (Exception ex) {
				ObraRix.getInstance().getLogger().error(this, "Failed grabbing updated selector keys, retrying...", ex);
            }
		}
	}
	
	public int index()
	{
		return index;
	}
	
	public NetManager getMgr()
	{
		return mgr;
	}
	
	public int load()
	{
		// NetManager reads this value to choose where a new connection goes.
		return load.get();
	}
	
	@Override
	public String toString()
	{
		return "NetWorker #" + index;
	}
}
