package org.obrarix.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the operator's standard input.
 */
public final class Console
{
	private static final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
	
	private Console() {}
	
	/** The start of a line typed but not yet ended. */
	private static final StringBuilder pending = new StringBuilder();
	
	/**
	 * @return the next whole line of standard input, or null when none is waiting. Then it first
	 * waits a moment, so a caller polling in a loop (to see the server stop) does not spin.
	 */
	public static String readLine()
	{
		try
		{
			while (reader.ready())
			{
				int c = reader.read();
				
				if (c < 0)
					break;
				if (c == '\n')
				{
					String line = pending.toString();
					pending.setLength(0);
					return line;
				}
				if (c != '\r')
					pending.append((char) c);
			}
		}
		catch (IOException ex)
		{
		}
		
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
		
		return null;
	}
	
	/**
	 * Waits for one key (a byte of standard input); returns at once at the end of input.
	 */
	public static void readKey()
	{
		try
		{
			System.in.read();
		}
		catch (IOException ex)
		{
		}
	}
}
