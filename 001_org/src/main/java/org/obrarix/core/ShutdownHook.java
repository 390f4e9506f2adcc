/*
 * A thread that, when run, stops the given ObraRix instance and passes a reason noting that the
 * JVM is exiting.
 */
package org.obrarix.core;

import org.obrarix.ObraRix;

public class ShutdownHook extends Thread
{
	private ObraRix instance;
	
	public ShutdownHook(ObraRix instance)
	{
		this.instance = instance;
		this.instance.getLogger().info("ShutdownHook", "Attached to ObraRix instance.");
	}
	
	@Override
	public void run()
	{
		this.instance.stop("JVM is exiting unexpectedly");
	}
}
