/*
 * Routes accepted connections to a pool of NetWorker threads and keeps an IP blacklist. The
 * listener calls onAcceptedByListener, which drops blacklisted addresses and enqueues the rest on
 * the least-loaded worker below a fixed cap, spawning a new worker when all are full. After a
 * worker registers the connection it calls onAcceptedByWorker, which starts a session. The
 * blacklist is an in-memory list that is loaded from, and written to, the server_ipblacklist
 * table.
 */
package org.obrarix.net;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class NetManager {
	/**
	 * A worker whose load is 50 or more is never chosen for a new connection.
	 */
	public static final int MAX_LOAD_PER_WORKER = 50;
	
	private NetListener listener;
	private List<String> blacklist;
	private List<NetWorker> workers;
	
	public NetManager(int port, int initialWorkers)
	{
		this.listener = new NetListener(port, this);
		this.workers = new ArrayList<NetWorker>(initialWorkers);
		ObraRix.getInstance().getLogger().info("NetMgr", String.format("Spawning %d initial workers...", initialWorkers));
		for(int x=0;x<initialWorkers;x++) {
			spawnNewWorker();
		}
		this.blacklist = new ArrayList<String>();
	}
	
	/**
	 * After this the list is empty, so the next accepted connection would spawn worker #0 again.
	 */
	public void stopWorkers()
	{
		for(NetWorker worker : workers)
		{
			worker.stop();
		}
		workers.clear();
        ObraRix.getInstance().getLogger().info("NetMgr", "Stopped all workers.");
	}
	
	private int spawnNewWorker()
	{
		// The index equals the worker's position in the list, which getLowestLoadedWorker() relies
		// on when it calls workers.get().
		final int index = workers.size();
		workers.add(new NetWorker(index, this));
		workers.get(index).start();
		ObraRix.getInstance().getLogger().info("NetMgr", String.format("Spawned NetWorker #%d.", index));
		return index;
	}
	
	private NetWorker getLowestLoadedWorker()
	{
		// Strict comparisons keep the first of equal loads: loads 3, 0, 0 pick index 1, while
		// loads 50, 60 leave -1 and a new worker with load 0 is spawned.
		int lowest = 999; // Absurdly high load
		int bestIndex = -1;
		for(int index = 0;index<workers.size();index++)
		{
			int load = workers.get(index).load();
			if(load<MAX_LOAD_PER_WORKER)
			{ // Only if lower than MAX
				if(load<lowest)
				{
					lowest = load;
					bestIndex = index;
				}
			}
		}
		if(bestIndex == -1)
		{ // No suitable worker found.
			bestIndex = spawnNewWorker();
		}
		return workers.get(bestIndex);
	}
	
	public void onAcceptedByListener(NetConnection conn)
	{
		if(ipIsBlacklisted(conn.getIpAddress()))
		{ // If this is a blacklisted IP, deny it.
        	ObraRix.getInstance().getLogger().warning("NetMgr", 
        			String.format("Denying connection request from blacklisted IP %s.", conn.getIpAddress()));
			// Only the socket is closed, since no handler is attached yet to receive onNetClose.
			conn.closeSocket();
			return;
		}
		NetWorker worker = getLowestLoadedWorker();
		// Only queues the connection; its selector registration happens later on the worker's own
		// thread.
		worker.enqueueNewConnection(conn);
	}
	
	public void onAcceptedByWorker(NetConnection conn)
	{
		ObraRix.getInstance().getSessionMgr().startSession(conn);
	}
	
	public boolean ipIsBlacklisted(String ip)
	{
		// Exact string match against each stored address.
		return blacklist.contains(ip);
	}
	
	public void reloadBlacklist()
	{
        // Cleared first, so addresses in the list but not in the table are dropped.
        this.blacklist.clear();
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT ip FROM server_ipblacklist");
        while (result.row()) {
            this.blacklist.add(result.getString("ip"));
        }
        result.release();
        ObraRix.getInstance().getLogger().info("NetMgr", String.format("Reloaded %d blacklisted IP(s).", this.blacklist.size()));
	}
	
	public void blacklistIp(String ip, String info)
	{
		// An address already listed is neither added again nor inserted as a second row.
		if(ipIsBlacklisted(ip)) {
			return;
		}
		blacklist.add(ip);
		ObraRix.getInstance().getDb().execute("INSERT INTO server_ipblacklist(ip,timestamp,info)" +
				" VALUES ('" + SQLHelper.escape(ip) + "','" + SQLHelper.getDateTimeStr() + "','" + SQLHelper.escape(info) + "')");
		ObraRix.getInstance().getLogger().info("NetMgr", String.format("Blacklisted IP address %s (\"%s\").", ip, info));
	}
	
	public NetListener getListener()
	{
		return listener;
	}
}
