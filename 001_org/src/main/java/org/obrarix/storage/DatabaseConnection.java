package org.obrarix.storage;

import java.sql.Connection;

/**
 * A pooled JDBC connection. It is either available in the pool or handed out; the pool closes
 * connections that stay available too long (see getIdleSeconds).
 */
public final class DatabaseConnection {
	public final int id;
	
	private final Connection innerConn;
	private final DatabaseConnectionManager mgr;
	private volatile boolean available;
	private volatile long availableSince;
	
	public DatabaseConnection(final int id, final Connection innerConn, final DatabaseConnectionManager mgr) {
		this.id = id;
		this.innerConn = innerConn;
		this.mgr = mgr;
	}
	
	public Connection getInnerConnection() {
		return innerConn;
	}
	
	public boolean isAvailable() {
		return available;
	}
	
	public void available(final boolean available) {
		if (available)
			availableSince = System.currentTimeMillis();
		this.available = available;
	}
	
	/**
	 * Seconds since the connection became available; 0 while it is handed out.
	 */
	public long getIdleSeconds() {
		return available ? (System.currentTimeMillis() - availableSince) / 1000 : 0;
	}
	
	public DatabaseConnectionManager getMgr() {
		return mgr;
	}
}
