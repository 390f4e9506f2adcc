package org.obrarix.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Key/value settings read from a properties file. A failed load keeps the previous values.
 */
public class PropertiesBox
{
	private volatile Properties props;
	
	public PropertiesBox()
	{
		this.props = new Properties();
	}
	
	public boolean load(String file)
	{
		Properties loaded = new Properties();
		
		try (InputStream in = new FileInputStream(file))
		{
			loaded.load(in);
		}
		catch (IOException ex)
		{
			return false;
		}
		
		this.props = loaded;
		return true;
	}
	
	public int size()
	{
		return props.size();
	}
	
	/**
	 * @return the value, or null when the key is missing
	 */
	public String get(String key)
	{
		return props.getProperty(key);
	}
	
	public String get(String key, String defaultValue)
	{
		return props.getProperty(key, defaultValue);
	}
	
	/**
	 * @return the value as int, or defaultValue when the key is missing or not a number
	 */
	public int getInt(String key, int defaultValue)
	{
		String value = props.getProperty(key);
		
		if (value == null)
			return defaultValue;
		
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}
}
