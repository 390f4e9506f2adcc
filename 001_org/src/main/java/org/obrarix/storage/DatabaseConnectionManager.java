/*
 * Pools JDBC connections that are created on demand and reused. getConnection hands out an
 * available connection and drops closed ones; below maxConnections it creates a new one, and at
 * the cap it waits for releaseConnection to hand one back. getConnection, releaseConnection,
 * closeAll and the monitor all lock the connection list itself. A low-priority monitor thread,
 * started and stopped separately, closes connections that have sat available longer than
 * MAX_IDLE_SECONDS. test registers the configured JDBC driver before the first connection is
 * opened.
 */
package org.obrarix.storage;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.obrarix.core.Logger;

public final class DatabaseConnectionManager implements Runnable {
	/**
	 * Seconds an available connection may stay idle before the monitor closes it.
	 */
	private static final long MAX_IDLE_SECONDS = 120;
	
	private Logger logger;
	private DatabaseEndpoint database;
	private String driver;
	private int maxConnections;
	private boolean monitorAlive;
	private Thread monitorThread;
	private int connectionCounter;
	private List<DatabaseConnection> connections;
		
	public DatabaseConnectionManager(final Logger logger, final DatabaseEndpoint databaseEndpoint, final String driver, final int maxConnections) {
		// Store variables
		this.logger = logger;
		this.database = databaseEndpoint;
		this.driver = driver;
		this.maxConnections = maxConnections;
		
		// Create list of connections
		connections = new ArrayList<DatabaseConnection>(Math.max(maxConnections, 0));
	}
	
	// --------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------
	public boolean test() {
		// Create and test first connection
		final String driverClassName = driver;
		// Loads the driver class by name and registers an instance. On success one connection is
		// opened and released, so the pool holds it afterwards.
		try {
			final Driver driver = (Driver)Class.forName(driverClassName).newInstance();
			DriverManager.registerDriver(driver);
		}
		catch (Exception ex) { 
			logger.error("DatabaseConnectionMgr", "Cannot find driver '" + driver + "'", null);
			return false;
		}
		
		final DatabaseConnection test = getConnection();
		if (test != null) {
			releaseConnection(test);
			return true;
		}
		else {
			return false;
		}
	}
	
	public void startMonitor() {
		// The flag means repeated calls start only one monitor thread.
		if (!monitorAlive) {
			monitorThread = new Thread(this, "DatabaseConnectionManager monitor");
			monitorThread.setPriority(Thread.MIN_PRIORITY);
			monitorAlive = true;
			monitorThread.start();
			
			logger.info("DatabaseConnectionMgr", "Started connection monitor.");
		}
	}
	
	public void stopMonitor() {
		if (monitorAlive) {
			monitorAlive = false;
			// The interrupt wakes the monitor from its sleep, so run returns at once instead of
			// after up to 30 seconds.
			monitorThread.interrupt();
			
			logger.info("DatabaseConnectionMgr", "Stopped connection monitor.");
		}
	}
	
	public void closeAll() {
		synchronized (connections) {
			// Closes every connection, including ones still handed out to callers.
			for (final DatabaseConnection conn : connections) {
				try {
					conn.getInnerConnection().close();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			connections.clear();
			
			logger.info("DatabaseConnectionMgr", "Closed all connections.");
		}
	}
	
	public DatabaseConnection getConnection() {
		synchronized (connections) {
			// Try to find available connection
			Iterator<DatabaseConnection> iterator = connections.iterator(); 
			while (iterator.hasNext()) {
				final DatabaseConnection conn = iterator.next();
				if (conn.isAvailable()) {
					// Test connection
					try {
						// A connection found closed is removed; one whose check throws is skipped
						// but stays in the list.
						if (conn.getInnerConnection().isClosed()) {
							iterator.remove();
							
							logger.warning("DatabaseConnectionMgr", String.format("Connection #%d was dead but still in the available connections list, removed.", conn.id));
							continue;
						}
					}
					catch (SQLException ex) {
						continue;
					}
					
					// Make unavailable and return
					conn.available(false);					
					return conn;
				}
			}
			
			// If no connection found, check if can create connection
			if (maxConnections > 0 && connections.size() >= maxConnections) {
				// Too many connections
				try {
					// Zero or a negative maxConnections means no cap. At the cap, for example 2 of
					// 2 in use, waiting releases the lock so releaseConnection can run and notify.
					// The wait ends on that notify or after 5 seconds.
					connections.wait(5000);
				}
				catch (InterruptedException ex) {
					return getConnection();
				}
				
				// Woken by a release: search again.
				for (final DatabaseConnection conn : connections)
					if (conn.isAvailable())
						return getConnection();
				
				// Reached after the wait when nothing became available, and the caller gets null.
				logger.warning("DatabaseConnectionMgr", "No available connections, not allowed to create a new connection and waiting for returning connections timed out.");
				return null;
			}
			else {
				// Create new connection
				try {
					Connection innerConn = DriverManager.getConnection(database.url, database.username, database.password);
					DatabaseConnection conn = new DatabaseConnection(connectionCounter++, innerConn, this);
					// Marked available so the recursive call below finds it through the normal
					// search and takes it.
					conn.available(true);
					
					connections.add(conn);
					logger.debug("DatabaseConnectionMgr", String.format("Created new connection #%d.", conn.id));
					
					return getConnection();
				}
				catch (Exception ex) {
					// A failed connect is logged and null is returned, leaving the pool unchanged.
					logger.error("DatabaseConnectionMgr", "Could not create a new connection! JDBC reported: " + ex.getMessage(), null);
					return null;
				}
			}
		}
	}
	
	public void releaseConnection(final DatabaseConnection conn) {
		if (conn == null)
			return;
		
		synchronized (connections) {
			conn.available(true);
			// Wakes one thread waiting in getConnection at the cap.
			connections.notify();
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Monitor
	// --------------------------------------------------------------------------------------
	public void run() {
		final long cleanupInterval = 30000;
		
		while (monitorAlive) {
			// Sleep a while
			try {
				// Checks every 30 seconds, so a connection may stay idle up to about 150 seconds
				// before it is closed.
				Thread.sleep(cleanupInterval);
			}
			catch (InterruptedException ex) {
				return;
			}
			
			// Cleanup idle connections
			int cleanedUpCount = 0;
			synchronized (connections) {
				Iterator<DatabaseConnection> iterator = connections.iterator();
				while (iterator.hasNext()) {
					DatabaseConnection conn = iterator.next();
												
					// Only available connections are closed; handed-out ones are never touched,
					// however long they are held.
					if (conn.isAvailable() && conn.getIdleSeconds() > MAX_IDLE_SECONDS) {
						close(conn);
						iterator.remove();
						cleanedUpCount++;
					}
				}
			}
			
			if (cleanedUpCount > 0) {
				logger.debug("DatabaseConnectionMgr", String.format("Cleaned up %d connection(s).", cleanedUpCount));
			}
		}
	}
	
	private void close(final DatabaseConnection conn) {
		try {
			conn.getInnerConnection().close();
		}
		catch (SQLException e) {
			logger.warning("DatabaseConnectionMgr", String.format("Error closing database connection #%d.", conn.id));
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------------------
	public Logger getLogger() {
		return logger;
	}
	
	public int count() { 
		return connections.size(); 
	}
}
