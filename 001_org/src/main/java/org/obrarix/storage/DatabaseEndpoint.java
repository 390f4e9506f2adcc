package org.obrarix.storage;

/**
 * Where and as whom to connect: a JDBC url with its user name and password.
 */
public final class DatabaseEndpoint {
	public final String username;
	public final String password;
	public final String url;
	
	public DatabaseEndpoint(final String username, final String password, final String url) {
		this.username = username;
		this.password = password;
		this.url = url;
	}
}
