/*
 * Writes timestamped log lines at four levels to the console and appends them to a file named
 * after the logger, with one shared instance made by createInstance. Each level method builds a
 * tagged line and hands it to writeLog. writeLog drops lines below the minimum level and keeps
 * debug lines off the file.
 */
package org.obrarix.core;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Logger
{
	/**
	 * Order matters, because writeLog compares ordinals and Debug is the lowest.
	 */
	public enum ELogLevel
	{
		Debug,
		Info,
		Warning,
		Error,
	}

	private BufferedWriter writer;
	private ELogLevel minImportance;
	private DateTimeFormatter timeformat;
	private static Logger instance;
	
	public Logger(String name)
	{
		this.timeformat = DateTimeFormatter.ofPattern("dd-MM-yyyy @ HH:mm:ss");
		this.minImportance = ELogLevel.Debug;
		
		String fileName = name + ".log";
		
		// The file is opened in append mode, so earlier runs' lines are kept; if opening fails,
		// the writer stays null.
		try { this.writer = new BufferedWriter(new FileWriter(fileName, true)); }
		catch (IOException ex) { System.out.println("ERROR creating new FileWriter for filename \"" + fileName + "\""); }
	}
	
	public void setMinImportance(ELogLevel level)
	{
		this.minImportance = level;
	}
	
	private void writeLog(ELogLevel level, String line)
	{
		// With a minimum of Warning, an Info line (ordinal 1) is below Warning (ordinal 2) and is
		// dropped.
		if(level.ordinal() < this.minImportance.ordinal())
			return;
		
		System.out.println(line);
		
		// Without a log file only the console output is kept
		if(level != ELogLevel.Debug && this.writer != null)
		{
			try
			{
				// The writes and flush happen under the writer's lock so that concurrent lines do
				// not interleave; flushing each line keeps the file current.
				synchronized(this.writer)
				{
					this.writer.write(line);
					this.writer.write("\r\n");
					this.writer.flush();
				}
			}
			catch(IOException ex)
			{
				System.out.println("Error logging to file!");
			}
		}
	}
	
	public void debug(Object system, String s)
	{
		this.writeLog(ELogLevel.Debug, timeformat.format(LocalDateTime.now()) + " - [" + system + "][#debug] " + s);
	}
	
	public void info(Object system, String s)
	{
		this.writeLog(ELogLevel.Info, timeformat.format(LocalDateTime.now()) + " - [" + system + "] " + s);
	}
	
	public void warning(Object system, String s)
	{
		this.writeLog(ELogLevel.Warning, timeformat.format(LocalDateTime.now()) + " - [" + system + "][#warning] " + s);
	}
	
	public void error(Object system, String s, Exception ex)
	{
		this.writeLog(ELogLevel.Error, timeformat.format(LocalDateTime.now()) + " - [" + system + "][#error] " + s + ", stacktrace: \r\n" + Logger.convertStackTraceToString(ex));
	}
	
	/**
	 * A null exception gives an empty string, so error can be called without one.
	 */
	public static String convertStackTraceToString(Exception ex)
	{
		StringWriter sw = new StringWriter();
		
		if(ex != null)
			ex.printStackTrace(new PrintWriter(sw));
		
		return sw.toString();
	}
	
	/**
	 * Returns null until createInstance has been called.
	 */
	public static Logger getInstance()
	{
		return Logger.instance;
	}
	
	public static void createInstance(String name)
	{
		Logger.instance = new Logger(name);
	}
}
