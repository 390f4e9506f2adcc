package org.obrarix.net.messages;

/**
 * An object that writes itself into a message (see ServerMessage.appendObject).
 */
public interface SerializableObject
{
	public void serialize(ServerMessage msg);
}
