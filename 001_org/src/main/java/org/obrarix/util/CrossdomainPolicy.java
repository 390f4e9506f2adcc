package org.obrarix.util;

import org.obrarix.ObraRix;

/**
 * Answer to a connection whose first byte is not '@' (the client asking for the socket policy).
 */
public final class CrossdomainPolicy
{
	private CrossdomainPolicy() {}
	
	public static String getXml()
	{
		int port = ObraRix.getInstance().getProperties().getInt("net.portnumber", 1337);
		
		return "<?xml version=\"1.0\"?>\r\n"
			+ "<!DOCTYPE cross-domain-policy SYSTEM \"/xml/dtds/cross-domain-policy.dtd\">\r\n"
			+ "<cross-domain-policy>\r\n"
			+ "<allow-access-from domain=\"*\" to-ports=\"" + port + "\" />\r\n"
			+ "</cross-domain-policy>\0";
	}
}
