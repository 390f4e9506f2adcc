/*
 * Wraps the ResultSet of a query together with the pooled connection it came from. Getters read
 * columns of the current row and, on a SQL error, log it and return false, 0 or null. An invalid
 * result, such as the shared INVALID_RESULT, returns those defaults everywhere. The holder must
 * call release when done, so the statement is closed and the connection goes back to the pool.
 */
package org.obrarix.storage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public final class DatabaseResult {
	// --------------------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------------------
	public static final DatabaseResult INVALID_RESULT = new DatabaseResult();
	private final boolean valid;
	private DatabaseConnection conn;
	private ResultSet rs;
	
	public DatabaseResult() {
		valid = false;
	}
	
	public DatabaseResult(final DatabaseConnection conn, final ResultSet rs) {
		this.conn = conn;
		this.rs = rs;
		valid = true;
	}
	
	// --------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------
	public void release() {
		if (valid) {
			try {
				// Close statement and release connection
				rs.getStatement().close();
				conn.getMgr().releaseConnection(conn);
			}
			catch (SQLException ex) {
				conn.getMgr().getLogger().error("DatabaseResult", "Error closing statement and releasing connection.", ex);
			}
		}
	}
	
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Must be called before the first column read, because a fresh ResultSet sits before the first
	 * row. Returns false when no rows remain and on an invalid result.
	 */
	public boolean row() {
		if (valid) {
			try {
				return rs.next();
			}
			catch (SQLException ex) {
				onError("going to next row", ex);
			}
		}
		
		return false;
	}
	
	public boolean getBoolean(final String columnName) {
		if (valid) {
			try {
				return rs.getBoolean(columnName);
			}
			catch (SQLException ex) {
				onError("getting boolean value", ex);
			}
		}
		
		return false;
	}
	
	public byte getByte(final String columnName) {
		if (valid) {
			try {
				return rs.getByte(columnName);
			}
			catch (SQLException ex) {
				onError("getting byte value", ex);
			}
		}
		
		return 0;
	}
	
	public int getInt(final String columnName) {
		if (valid) {
			try {
				return rs.getInt(columnName);
			}
			catch (SQLException ex) {
				onError("getting int value", ex);
			}
		}
		
		return 0;
	}
	
	public float getFloat(final String columnName) {
		if (valid) {
			try {
				return rs.getFloat(columnName);
			}
			catch (SQLException ex) {
				onError("getting float value", ex);
			}
		}
		
		return 0.0f;
	}
	
	public long getLong(final String columnName) {
		if (valid) {
			try {
				return rs.getLong(columnName);
			}
			catch (SQLException ex) {
				onError("getting long value", ex);
			}
		}
		
		return 0;
	}
	
	public String getString(final String columnName) {
		if (valid) {
			try {
				return rs.getString(columnName);
			}
			catch (SQLException ex) {
				onError("getting string value", ex);
			}
		}
		
		return null;
	}
	
	public Timestamp getTimestamp(final String columnName) {
		if (valid) {
			try {
				return rs.getTimestamp(columnName);
			}
			catch (SQLException ex) {
				onError("getting timestamp value", ex);
			}
		}
		
		return null;
	}

	/**
	 * Runs more SQL on the same statement and connection after closing the current ResultSet. The
	 * new rows are then read through row and the getters, and errors are only logged.
	 */
	public void query(String sql) {
		if (valid) {
			try {
				Statement st = rs.getStatement();
				rs.close();
				
				rs = st.executeQuery(sql);
			}
			catch (SQLException ex) {
				onError("executing additional query", ex);
			}
		}
	}
	
	private void onError(final String operation, final Exception ex) {
		// Only reached on a valid result, where conn is set.
		conn.getMgr().getLogger().error("DatabaseResult", String.format("Error in operation '%s'.", operation), ex);
	}
}
