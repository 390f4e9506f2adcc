package org.obrarix.net.messages;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * A message body from the client: 2 Base64 chars message id, then the arguments, read in order.
 * Reads past the end give 0, false or an empty string.
 */
public final class ClientMessage
{
	public final int msgId;
	
	private final byte[] body;
	private final int length;
	private int pointer;
	
	public ClientMessage(byte[] body, int length)
	{
		this.body = body;
		this.length = Math.min(length, body.length);
		this.msgId = (this.length >= 2) ? Base64Encoding.decodeInt(new byte[] { body[0], body[1] }) : 0;
		this.pointer = Math.min(2, this.length);
	}
	
	public String header()
	{
		return new String(body, 0, Math.min(2, length), StandardCharsets.UTF_8);
	}
	
	public boolean contains(byte b)
	{
		for (int i = 0; i < length; i++)
		{
			if (body[i] == b)
				return true;
		}
		
		return false;
	}
	
	/**
	 * One wire encoded int.
	 */
	public int readInt()
	{
		if (pointer >= length)
			return 0;
		
		int[] result = WireEncoding.decodeInt(Arrays.copyOfRange(body, pointer, length));
		pointer += result[1];
		return result[0];
	}
	
	/**
	 * A wire encoded int, true when 1.
	 */
	public boolean readBool()
	{
		return readInt() == 1;
	}
	
	/**
	 * 2 Base64 chars length, then that many bytes of text.
	 */
	public String readStr()
	{
		if (length - pointer < 2)
		{
			pointer = length;
			return "";
		}
		
		int len = Base64Encoding.decodeInt(new byte[] { body[pointer], body[pointer + 1] });
		pointer += 2;
		len = Math.min(len, length - pointer);
		
		String str = new String(body, pointer, len, StandardCharsets.UTF_8);
		pointer += len;
		return str;
	}
	
	/**
	 * A string holding a number; 0 when it is not a number.
	 */
	public int readParseFixedInt()
	{
		try
		{
			return Integer.parseInt(readStr());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}
	
	/**
	 * One byte, true when it is 'A'.
	 */
	public boolean readFixedBool()
	{
		if (pointer >= length)
			return false;
		
		return body[pointer++] == 'A';
	}
	
	@Override
	public String toString()
	{
		return ServerMessage.readable(body, length);
	}
}
