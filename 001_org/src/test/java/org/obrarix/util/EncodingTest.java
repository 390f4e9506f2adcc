/*
 * Pins down the wire formats in org.obrarix.util and the message classes built on them. It covers
 * fixed-width Base64Encoding ints, variable-length WireEncoding ints, ClientMessage reading a body
 * in order, and ServerMessage writing an id, arguments and the closing byte 1. The tests compare
 * literal byte strings, so any change to an encoding shows up here as a mismatch.
 */
package org.obrarix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;

class EncodingTest
{
	/**
	 * Covers zero, both signs, values around 64 and 256, large magnitudes and both int extremes,
	 * so sign handling and the longest encodings are exercised.
	 */
	private static final int[] VALUES = { 0, 1, -1, 3, 4, -4, 63, 64, 255, 256, 1000, -1000, 1 << 20,
		-123456789, Integer.MAX_VALUE, Integer.MIN_VALUE };
	
	private static byte[] b(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}
	
	@Test
	void base64DecodesAllBytesAndRoundTrips()
	{
		// Each character adds its low 6 bits as a base-64 digit, so '@' (64) counts as 0. "AA" is
		// 1*64+1 = 65, and "CN" is 3*64+14 = 206; leading '@' digits change nothing.
		assertEquals(1, Base64Encoding.decodeInt(b("@@A")));
		assertEquals(1, Base64Encoding.decodeInt(b("@A")));
		assertEquals(65, Base64Encoding.decodeInt(b("AA")));
		assertArrayEquals(b("CN"), Base64Encoding.encodeInt(206, 2));
		assertArrayEquals(b("@@A"), Base64Encoding.encodeInt(1, 3));
		
		// All 4096 = 64*64 values that two characters can hold round-trip; 262143 = 64^3 - 1 is
		// the largest value three characters hold.
		for (int v = 0; v < 4096; v++)
			assertEquals(v, Base64Encoding.decodeInt(Base64Encoding.encodeInt(v, 2)));
		assertEquals(262143, Base64Encoding.decodeInt(Base64Encoding.encodeInt(262143, 3)));
	}
	
	@Test
	void wireEncodesTheGivenExamples()
	{
		// decodeInt returns a pair: the value, then the number of bytes it used.
		assertEquals("H", new String(WireEncoding.encodeInt(0)));
		assertEquals("I", new String(WireEncoding.encodeInt(1)));
		assertEquals("J", new String(WireEncoding.encodeInt(2)));
		assertEquals("PA", new String(WireEncoding.encodeInt(4)));
		assertEquals("M", new String(WireEncoding.encodeInt(-1)));
		// Only the first int is read; trailing bytes are left.
		assertArrayEquals(new int[] { 4, 2 }, WireEncoding.decodeInt(b("PAH")));
		assertArrayEquals(new int[] { -1, 1 }, WireEncoding.decodeInt(b("MI")));
	}
	
	@Test
	void wireRoundTripsLargeAndNegativeValues()
	{
		for (int v : VALUES)
		{
			byte[] bytes = WireEncoding.encodeInt(v);
			// The used-byte count must equal the encoded length, and every byte must fall in
			// 64..127.
			assertArrayEquals(new int[] { v, bytes.length }, WireEncoding.decodeInt(bytes), "value " + v);
			for (byte x : bytes)
				assertTrue(x >= 64 && x < 128, "printable byte for " + v);
		}
	}
	
	@Test
	void clientMessageReadsArgumentsInOrder()
	{
		// Two-character id "CN" = 206, then wire ints "PA" = 4 and "M" = -1, the string "hey" with
		// its length prefix "@C" = 3, and a wire bool "I". Next come two fixed ints as
		// length-prefixed text, "42" and "no" (which reads as 0), and the fixed bools "A" (true)
		// and "B" (false).
		String body = "CN" + "PA" + "M" + "@Chey" + "I" + "@B42" + "@Bno" + "A" + "B";
		ClientMessage msg = new ClientMessage(b(body), body.length());
		
		assertEquals(206, msg.msgId);
		assertEquals("CN", msg.header());
		assertEquals(4, msg.readInt());
		assertEquals(-1, msg.readInt());
		assertEquals("hey", msg.readStr());
		assertTrue(msg.readBool());
		assertEquals(42, msg.readParseFixedInt());
		assertEquals(0, msg.readParseFixedInt());
		assertTrue(msg.readFixedBool());
		assertFalse(msg.readFixedBool());
		// Past the end: nothing left to read.
		assertEquals(0, msg.readInt());
		assertEquals("", msg.readStr());
		assertFalse(msg.readFixedBool());
	}
	
	@Test
	void clientMessageContainsAndReadableText()
	{
		byte[] body = b("@Ax\1y");
		ClientMessage msg = new ClientMessage(body, body.length);
		
		assertTrue(msg.contains((byte) 1));
		assertFalse(msg.contains((byte) 2));
		// toString shows the control byte 1 as [1] and leaves the other bytes as they are.
		assertEquals("@Ax[1]y", msg.toString());
		// A string length beyond the body is cut to what is there.
		assertEquals("ab", new ClientMessage(b("@A@Zab"), 6).readStr());
	}
	
	@Test
	void serverMessageBuildsIdBodyAndEnd()
	{
		ServerMessage msg = new ServerMessage(33);
		msg.appendInt(-100002);
		msg.appendStr("x");
		msg.appendStr(null);
		msg.appendBool(true);
		msg.appendBool(false);
		msg.append("raw");
		msg.appendObject(m -> m.appendInt(4));
		
		String expected = "@a" + new String(WireEncoding.encodeInt(-100002)) + "x\2" + "\2" + "IH" + "raw" + "PA";
		assertEquals(expected + "\1", new String(msg.getResult(), StandardCharsets.UTF_8));
		// toString leaves out the closing byte 1 that getResult adds, and shows byte 2 as [2].
		assertEquals(expected.replace("\2", "[2]"), msg.toString());
		
		// init(0) starts over with id 0, written as "@@"; reset then drops even the id, leaving
		// only the closing byte.
		msg.init(0);
		assertArrayEquals(b("@@\1"), msg.getResult());
		msg.reset();
		assertArrayEquals(b("\1"), msg.getResult());
	}
}
