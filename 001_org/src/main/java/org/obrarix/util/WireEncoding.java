package org.obrarix.util;

/**
 * Variable length ints. The first byte holds 64 + (byte count << 3) + (4 when negative) + the
 * lowest 2 bits of the absolute value; each further byte holds 64 + the next 6 bits.
 */
public final class WireEncoding
{
	private static final int MAX_BYTES = 6;
	
	private WireEncoding() {}
	
	public static byte[] encodeInt(int value)
	{
		// long, so that Integer.MIN_VALUE has an absolute value
		long abs = Math.abs((long) value);
		byte[] buffer = new byte[MAX_BYTES];
		int count = 1;
		
		for (long rest = abs >> 2; rest != 0; rest >>= 6)
			buffer[count++] = (byte) (64 + (rest & 63));
		
		buffer[0] = (byte) (64 + (count << 3) + (value < 0 ? 4 : 0) + (abs & 3));
		
		byte[] bytes = new byte[count];
		System.arraycopy(buffer, 0, bytes, 0, count);
		return bytes;
	}
	
	/**
	 * Decodes one int from the start of the given bytes.
	 * @return {value, bytes read}
	 */
	public static int[] decodeInt(byte[] bytes)
	{
		if (bytes.length == 0)
			return new int[] { 0, 0 };
		
		int first = bytes[0] - 64;
		int count = Math.max(1, Math.min((first >> 3) & 7, bytes.length));
		long value = first & 3;
		
		for (int k = 1; k < count; k++)
			value |= (long) ((bytes[k] - 64) & 63) << (2 + 6 * (k - 1));
		
		if ((first & 4) != 0)
			value = -value;
		
		return new int[] { (int) value, count };
	}
}
