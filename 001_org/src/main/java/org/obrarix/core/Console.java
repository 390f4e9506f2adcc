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
	
	/**
	 * @return the next line of standard input, or null at its end. At the end it first waits a
	 * moment, so a caller polling in a loop (a server started without input) does not spin.
	 */
	public static String readLine()
	{
		try
		{
			String line = reader.readLine();
			
			if (line != null)
				return line;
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
