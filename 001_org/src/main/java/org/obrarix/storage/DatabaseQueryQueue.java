/*
 * Runs write statements in the background. SQL strings are queued by enqueue, and a low-priority
 * thread runs the whole batch about once a second on one Statement. That Statement uses a single
 * pooled connection that the queue holds from open until close. close stops the thread, runs
 * whatever is still queued on the caller's thread, then closes the statement and releases the
 * connection.
 */
package org.obrarix.storage;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DatabaseQueryQueue implements Runnable {
	private SQLDatabase db;
	private DatabaseConnection conn;
	private Statement st;
	private List<String> queries;
	private boolean alive;
	private Thread thread;
	
	public DatabaseQueryQueue(final SQLDatabase db) {
		this.db = db;
		queries = new ArrayList<String>(50);
	}
	
	// --------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------
	public boolean open() {
		// isOpen depends only on the statement, which open sets and close clears.
		if (isOpen())
			return false;
		
		DatabaseConnection conn = db.getConnMgr().getConnection();
		if (conn == null) {
			db.getLogger().warning("DatabaseQueryQueue", "Could not open because no database connection was available.");
			return false;
		}
		
		// Create statement
		try {
			st = conn.getInnerConnection().createStatement();
			this.conn = conn;
		}
		catch (SQLException ex) {
			// The connection goes back to the pool when no statement could be made, so the queue
			// stays closed.
			db.getConnMgr().releaseConnection(conn);
			db.getLogger().error("DatabaseQueryQueue", "Error creating statement!", ex);
			return false;
		}
		
		// Start thread
		thread = new Thread(this, "DatabaseQueryQueue");
		thread.setPriority(Thread.MIN_PRIORITY);
		alive = true;
		thread.start();
		
		return true;
	}
	
	public void close() {
		if (!isOpen())
			return;
		
		// Stop the thread
		alive = false;
		thread.interrupt();
		
		// Execute all queries before shutting down
		process();
		
		// Close statement
		try {
			st.close();
		}
		catch (SQLException ex) {
			db.getLogger().error("DatabaseQueryQueue", "Error closing statement.", ex);
		}
		st = null;
		
		// Return connection
		db.getConnMgr().releaseConnection(conn);
	}
	
	public void enqueue(final String sql) {
		synchronized (queries) {
			// Queries added before open stay in the list until the first batch runs.
			queries.add(sql);
		}
	}
	
	private void process() {
		if (queries.size() == 0)
			return;
		
		synchronized (queries) {
			for (final String query : queries) {
				try {
					st.executeUpdate(query);
					System.out.println(query);
				}
				catch (SQLException ex) {
					// A failing query is logged and dropped, the rest of the batch still runs, and
					// the list is cleared afterwards.
					db.getLogger().error("DatabaseQueryQueue", String.format("Error executing \"%s\", error message: %s.", query, ex.getMessage()), null);
				}
			}
			
			queries.clear();
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Thread
	// --------------------------------------------------------------------------------------
	public void run() {
		while (alive) {
			process();
			
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {
				return;
			}
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Getters and setters
	// --------------------------------------------------------------------------------------
	public boolean isOpen() {
		if (st != null)
			return true;
		
		return false;
	}
	
	public SQLDatabase getDb() { return db; }
}
