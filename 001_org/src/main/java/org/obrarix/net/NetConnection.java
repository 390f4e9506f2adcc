package org.obrarix.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.CrossdomainPolicy;

/**
 * NetConnection listens for new messages on
 * a socket, and sends messages to it.
 */
public final class NetConnection {
	/**
	 * Size of the read buffer and the largest accepted message body. The send buffer is four times
	 * this, 4096 bytes.
	 */
	private static final int MESSAGEBUFFER_SIZE = 1024;
	private SocketChannel channel;
    private SelectionKey key;
    private boolean closed;
    private NetWorker worker;
    private ConnectionHandler handler;
    private int msgFullLength;
    private ByteBuffer readBuffer, sendBuffer;
    
	public NetConnection(SocketChannel channel) {
		this.channel = channel;
	}
	
	public void closeSocket()
	{
		// Repeated calls do nothing, so the worker's load is decremented once per connection.
		if(!closed){
			closed = true;
			readBuffer = null;
			sendBuffer = null;
			if(worker!=null)
				worker.unregister(this);
			try {
				channel.close();
			} catch (IOException ex) {
				ObraRix.getInstance().getLogger().error("NetConnection", "Failed to close socket.", ex);
			}
		}
	}
	
	public void close(String reason) {
		// The socket is closed before the handler hears of it. Closing the channel cancels its
		// key, so send() from onNetClose() does nothing.
		closeSocket();
		if(handler!=null)
			handler.onNetClose(reason);
	}
	
	public boolean assignWorker(NetWorker worker, Selector selector) {
        try {
            // A channel must be non-blocking before it can be registered with a selector.
            this.channel.configureBlocking(false);
            // The connection is attached to the key; NetWorker reads it back to dispatch reads and
            // writes.
            this.key = this.channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, this);
            
            this.readBuffer = ByteBuffer.allocate(MESSAGEBUFFER_SIZE);
            this.sendBuffer = ByteBuffer.allocate(MESSAGEBUFFER_SIZE*4);
        }
        catch (IOException ex) {
            // On failure worker stays null, so a later closeSocket() does not lower any worker's
            // load.
            return false;
        }
		
		this.worker = worker;
		return true;
	}
	
	public synchronized void send(byte[] data) {
		if(key.isValid())
		{
			// Pending output is capped at the 4096-byte send buffer. put() throws
			// BufferOverflowException beyond that.
			sendBuffer.put(data);
			key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			// Room workers send too: wake a select() that is blocked without write interest.
			key.selector().wakeup();
		}
	}
	
	/**
	 * Writes as much of the pending outgoing data as possible, keeping
	 * write interest while some of it is still unsent.
	 * @throws IOException
	 */
	public synchronized void onWrite() throws IOException {
		// Write interest is dropped first and restored below only while bytes remain. Otherwise an
		// always-writable socket would keep waking the selector with nothing to send.
		key.interestOps(SelectionKey.OP_READ);
        
        sendBuffer.flip();
        channel.write(sendBuffer);
        
        if (!sendBuffer.hasRemaining()) {
        	sendBuffer.clear();
        }
        else {
        	sendBuffer.compact();
            key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
        }
	}
	
	/**
	 * Reads incoming bytes and dispatches every complete message;
	 * an incomplete message is kept until more bytes arrive.
	 * Returns false if the connection should be closed.
	 * @throws IOException
	 */
	public boolean onRead() throws IOException {
		// Read from channel.
		int read = channel.read(readBuffer);
        // -1 means the peer closed the stream; 0 bytes is also treated as a close.
        if (read <= 0) {
            return false;
        }
        readBuffer.flip();
        while (readBuffer.hasRemaining()) {
            if (msgFullLength == 0) {
                if (readBuffer.remaining() < 3) {
                    break; // Wait for the rest of the header.
                }
                // Three-byte header. A first byte of 64 ('@') marks a framed message, and
                // Base64Encoding decodes the header into the body length.
                byte[] header = new byte[3];
                readBuffer.get(header);
                if (header[0] != 64) {
                	ObraRix.getInstance().getLogger().debug(handler, "requesting policy file");
                	// Any other first byte is answered with the cross-domain policy XML.
                	this.send(CrossdomainPolicy.getXml().getBytes());
                	readBuffer.clear();
                	return true;
                }
                this.msgFullLength = Base64Encoding.decodeInt(header);
                // Lengths outside 1..1024 close the connection, since a larger body could never
                // fit in readBuffer.
                if (msgFullLength<=0 || msgFullLength>MESSAGEBUFFER_SIZE) {
                	return false;
                }
            }
            // msgFullLength stays set between reads, so when a body arrives in parts its header is
            // not read again.
            if (readBuffer.remaining() >= msgFullLength) {
                byte[] bytes = new byte[msgFullLength];
                readBuffer.get(bytes);
                msgFullLength = 0;
                ClientMessage msg = new ClientMessage(bytes, bytes.length);
                handler.onNetNewMessage(msg);
                if (closed) {
                    return true; // The handler closed the connection.
                }
            }
            else {
                break; // Wait for the rest of the message.
            }
        }
        if (!readBuffer.hasRemaining()) {
            readBuffer.clear(); // Old messages already processed, clear the buffer.
        }
        else {
            // Keeps the unread partial header or body at the start of the buffer for the next read.
            readBuffer.compact(); // Prepare for another read.
        }
        return true;
	}
	
	public String getIpAddress()
	{
		return channel.socket().getInetAddress().getHostAddress();
	}
	
	public boolean closed() {
		return closed;
	}
	
	public ConnectionHandler getHandler()
	{
		return handler;
	}
	
	public void setHandler(ConnectionHandler handler)
	{
		this.handler = handler;
	}
	
	//Connection handlers (for sessions)
	public static interface ConnectionHandler {
		public void onNetNewMessage(ClientMessage msg);
		public void onNetClose(String reason);
	}
}
