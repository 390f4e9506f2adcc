/*
 * Front end for database access, built from configuration. execute queues SQL for the background
 * queue and returns at once. executeReturnKey, executePrepared and queryStr take a pooled
 * connection, run immediately and release it in finally, while query hands its connection to the
 * returned DatabaseResult. prepare binds parameters, and select chooses between a plain and a
 * prepared statement. SQL errors are logged and turned into -1, null or an invalid result.
 */
package org.obrarix.storage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.core.PropertiesBox;

public class SQLDatabase {
	private Logger logger;
	private DatabaseEndpoint endpoint;
	private DatabaseConnectionManager connMgr;
	
	private DatabaseQueryQueue queryQueue;
	
	public SQLDatabase(final PropertiesBox props, final Logger logger) {
		// Store properties
		this.logger = logger;
		// Reads db.uid, db.pwd and db.url; db.maxconnections defaults to 0, which the connection
		// manager treats as no limit.
		endpoint = new DatabaseEndpoint(props.get("db.uid"), props.get("db.pwd"), props.get("db.url"));
		connMgr = new DatabaseConnectionManager(this.logger, endpoint, props.get("db.driver"), props.getInt("db.maxconnections", 0));
		
		// The queue is created but not opened here.
		queryQueue = new DatabaseQueryQueue(this);
	}
	
	// --------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------
	public boolean test() {
		return connMgr.test();
	}
	
	// --------------------------------------------------------------------------------------
	// Queries
	// --------------------------------------------------------------------------------------
	public void onError(final SQLException ex) {
		// Logs through the application-wide logger rather than the one passed to the constructor.
		ObraRix.getInstance().getLogger().error("SQLDatabase", "Incoming error!", ex);
	}
	
	public void execute(final String sql) {
		// No result and no error reach the caller, because the SQL runs later on the queue's
		// thread.
		queryQueue.enqueue(sql);
	}
	
	public int executeReturnKey(final String sql) {
		DatabaseConnection conn = connMgr.getConnection();
		if (conn != null) {
			try (final Statement st = conn.getInnerConnection().createStatement()) {
				// Returns the first generated key, 0 when the statement produced none, and -1 when
				// no connection was available or the statement failed.
				st.execute(sql, Statement.RETURN_GENERATED_KEYS);
				final ResultSet keys = st.getGeneratedKeys();
				
				if (!keys.next())
					return 0;
				
				return keys.getInt(1);
			}
			catch (SQLException ex) {
				onError(ex);
			}
			finally {
				// Also runs after the return inside try, so the connection is released on every
				// path.
				connMgr.releaseConnection(conn);
			}
		}
		
		return -1;
	}
	
	/**
	 * Runs a statement now with the given parameters (null is stored as an empty string). Returns
	 * the first generated key when asked, else the update count; -1 on failure.
	 */
	public int executePrepared(final boolean returnKey, final String sql, final Object... params) {
		DatabaseConnection conn = connMgr.getConnection();
		if (conn != null) {
			try (PreparedStatement st = prepare(conn, sql, returnKey ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS, params)) {
				int count = st.executeUpdate();
				if (!returnKey)
					return count;
				
				final ResultSet keys = st.getGeneratedKeys();
				// Unlike executeReturnKey, a statement with no generated key gives -1 here, not 0.
				return keys.next() ? keys.getInt(1) : -1;
			}
			catch (SQLException ex) {
				onError(ex);
			}
			finally {
				connMgr.releaseConnection(conn);
			}
		}
		
		return -1;
	}
	
	/**
	 * On success the caller owns the connection through the result and must call release. On
	 * failure it is returned here. params fill the statement's ? marks.
	 */
	public DatabaseResult query(final String sql, final Object... params) {
		DatabaseConnection conn = connMgr.getConnection();
		if (conn != null) {
			try {
				ResultSet rs = select(conn, sql, params);
				return new DatabaseResult(conn, rs);
			}
			catch (SQLException ex) {
				onError(ex);
				// select has already closed the statement, so only the connection needs returning.
				connMgr.releaseConnection(conn);
			}
		}
		
		return DatabaseResult.INVALID_RESULT;
	}
	
	public String queryStr(final String sql, final Object... params) {
		DatabaseConnection conn = connMgr.getConnection();
		if (conn != null) {
			// Both the ResultSet and its statement are closed when the block ends, before finally
			// releases the connection.
			try (ResultSet rs = select(conn, sql, params); Statement st = rs.getStatement()) {
				if (!rs.next())
					return null;
				
				// The first column of the first row, or null when there are no rows.
				return rs.getString(1);
			}
			catch (SQLException ex) {
				onError(ex);
			}
			finally {
				connMgr.releaseConnection(conn);
			}
		}
		
		return null;
	}
	
	/** null is bound as an empty string. */
	private static PreparedStatement prepare(final DatabaseConnection conn, final String sql, final int keys, final Object... params) throws SQLException {
		PreparedStatement st = conn.getInnerConnection().prepareStatement(sql, keys);
		for (int i = 0; i < params.length; i++)
			st.setObject(i + 1, params[i] != null ? params[i] : "");
		return st;
	}
	
	/**
	 * Without params a plain statement, on which DatabaseResult.query can run more SQL. The
	 * statement is closed when the query fails.
	 */
	private static ResultSet select(final DatabaseConnection conn, final String sql, final Object... params) throws SQLException {
		final Statement st = params.length == 0 ? conn.getInnerConnection().createStatement() : prepare(conn, sql, Statement.NO_GENERATED_KEYS, params);
		try {
			// With no params the SQL goes to a plain Statement's executeQuery; otherwise the
			// prepared statement runs its bound SQL.
			return params.length == 0 ? st.executeQuery(sql) : ((PreparedStatement) st).executeQuery();
		}
		catch (SQLException ex) {
			st.close();
			throw ex;
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------------------
	public Logger getLogger() { return logger; }
	public DatabaseEndpoint getEndpoint() { return endpoint; }
	public DatabaseConnectionManager getConnMgr() { return connMgr; }
	public DatabaseQueryQueue getQueryQueue() { return queryQueue; }
}
