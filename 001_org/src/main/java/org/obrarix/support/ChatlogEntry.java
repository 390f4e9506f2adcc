package org.obrarix.support;

/**
 * One chat line for the moderation chatlog; receiverId is 0 except for whispers.
 */
public class ChatlogEntry
{
	public enum Type
	{
		talk,
		shout,
		whisper
	}
	
	public final int userId;
	public final int roomId;
	public final Type type;
	public final String text;
	public final int receiverId;
	public final long timestamp;
	
	public ChatlogEntry(int userId, int roomId, Type type, String text, int receiverId)
	{
		this.userId = userId;
		this.roomId = roomId;
		this.type = type;
		this.text = text;
		this.receiverId = receiverId;
		this.timestamp = System.currentTimeMillis();
	}
}
