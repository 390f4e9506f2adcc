package org.obrarix.util;

/**
 * Fixed length encoding: each byte is 64 + a 6-bit digit, most significant digit first.
 */
public final class Base64Encoding
{
	private Base64Encoding() {}
	
	public static byte[] encodeInt(int value, int length)
	{
		byte[] bytes = new byte[length];
		
		for (int i = length - 1; i >= 0; i--)
		{
			bytes[i] = (byte) (64 + (value & 63));
			value >>= 6;
		}
		
		return bytes;
	}
	
	/**
	 * Decodes all given bytes, so "@@A" and "@A" both give 1.
	 */
	public static int decodeInt(byte[] bytes)
	{
		int value = 0;
		
		for (byte b : bytes)
			value = (value << 6) | ((b - 64) & 63);
		
		return value;
	}
}
