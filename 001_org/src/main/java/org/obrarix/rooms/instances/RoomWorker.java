/*
 * Runs one background thread that pulses the room instances assigned to this worker about once
 * every 470 ms, and asks the RoomManager to unload any room that reports it needs it. Rooms are
 * added to the map directly but removed through a pending list. Adds, removes and the pulse loop
 * all synchronize on the instance map, so calls from other threads wait until the current pass
 * ends. start must be called before stop, which interrupts the thread and clears every instance.
 */
package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.rooms.RoomManager;

public class RoomWorker implements Runnable
{
	private int index;
	private RoomManager mgr;
	
	private Thread thread;
	private boolean running;
	
	private List <Integer> toRemove;
	private Map <Integer, RoomInstance> instances;
	
	public RoomWorker(int index, RoomManager mgr)
	{
		this.index = index;
		this.mgr = mgr;
		
		this.toRemove = new ArrayList <Integer> ();
		this.instances = new HashMap <Integer, RoomInstance> (RoomManager.MAX_LOAD_PER_WORKER);
	}
	
	public void start()
	{
		if (running == false)
		{
			// Setting the flag before creating the thread makes a second start call do nothing
			// while this worker runs.
			running = true;
			
			thread = new Thread(this, toString());
			thread.start();
		}
	}
	
	public void stop()
	{
		running = false;
		thread.interrupt();
		
		synchronized (instances)
		{
			instances.clear();
		}
	}
	
	public void add(RoomInstance instance)
	{
		synchronized (instances)
		{
			instances.put(instance.getInfo().id, instance);
		}
	}

	/**
	 * Only queues the id: the entry stays in the map, and keeps being pulsed, until the run loop
	 * reaches its removal step.
	 */
	public void remove(int roomId)
	{
		synchronized (instances)
		{
			toRemove.add(roomId);
		}
	}

	@Override
	public void run()
	{
		while (running)
		{
			long startTime = System.nanoTime();
			
			synchronized (instances)
			{
				if (instances.size() > 0)
				{
					for (RoomInstance instance : instances.values())
					{
						try
						{
							instance.pulse();
							
							if (instance.requiresUnload())
								mgr.unloadRoomInstance(instance.getInfo().id);
						}
						catch (Exception ex)
						{
							ObraRix.getInstance().getLogger().error(this, String.format("Error pulsing room instance #%d.", instance.getInfo().id), ex);
						}
					}
				}
				
				// removals are deferred so the map is not modified while pulsing
				if (toRemove.size() > 0)
				{
					for (Integer roomId : toRemove)
						instances.remove(roomId);
					
					toRemove.clear();
				}
			}
			
			long endTime = System.nanoTime();
			
			// Elapsed nanoseconds divided by 10^6 give milliseconds. A 30 ms pass leaves 440 ms to
			// sleep, and a pass of 470 ms or more skips sleeping.
			double sleepTime = endTime - startTime;
			sleepTime /= Math.pow(10, 6);
			
			sleepTime = 470.0 - sleepTime;
			
			if (sleepTime > 0.0)
			{
				try
				{
					// An interrupt from stop ends the sleep early, and the loop then exits because
					// running is false.
					Thread.sleep((long) sleepTime);
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
	}

	public int index()
	{
		return index;
	}

	public RoomManager getMgr()
	{
		return mgr;
	}

	public int load()
	{
		return instances.size();
	}
	
	public boolean running()
	{
		return running;
	}
	
	public String toString()
	{
		return "RoomWorker #" + index;
	}
}
