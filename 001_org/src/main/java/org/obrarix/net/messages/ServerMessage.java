package org.obrarix.net.messages;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * A message to the client: 2 Base64 chars message id, the body, then byte 1 (added by getResult).
 */
public final class ServerMessage
{
	private final ByteArrayOutputStream buffer;
	
	public ServerMessage()
	{
		this.buffer = new ByteArrayOutputStream(64);
	}
	
	public ServerMessage(int id)
	{
		this();
		init(id);
	}
	
	/**
	 * Empties the message and starts it with the given message id.
	 */
	public void init(int id)
	{
		buffer.reset();
		buffer.writeBytes(Base64Encoding.encodeInt(id, 2));
	}
	
	public void reset()
	{
		buffer.reset();
	}
	
	/**
	 * Raw text, without terminator.
	 */
	public void append(String str)
	{
		if (str != null)
			buffer.writeBytes(str.getBytes(StandardCharsets.UTF_8));
	}
	
	public void appendInt(int i)
	{
		buffer.writeBytes(WireEncoding.encodeInt(i));
	}
	
	public void appendBool(boolean b)
	{
		appendInt(b ? 1 : 0);
	}
	
	/**
	 * Text followed by byte 2; null is sent as an empty string.
	 */
	public void appendStr(String str)
	{
		append(str);
		buffer.write(2);
	}
	
	public void appendObject(SerializableObject obj)
	{
		obj.serialize(this);
	}
	
	public byte[] getResult()
	{
		byte[] data = buffer.toByteArray();
		byte[] result = new byte[data.length + 1];
		System.arraycopy(data, 0, result, 0, data.length);
		result[data.length] = 1;
		return result;
	}
	
	@Override
	public String toString()
	{
		byte[] data = buffer.toByteArray();
		return readable(data, data.length);
	}
	
	/**
	 * Text with every byte below 32 shown as [n].
	 */
	static String readable(byte[] data, int length)
	{
		StringBuilder sb = new StringBuilder(length + 16);
		String text = new String(data, 0, length, StandardCharsets.UTF_8);
		
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			
			if (c < 32)
				sb.append('[').append((int) c).append(']');
			else
				sb.append(c);
		}
		
		return sb.toString();
	}
}
