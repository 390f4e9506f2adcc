package org.obrarix.support;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

/**
 * Moderation: hotel bans, the chatlog, alerts and kicks, and the support log of every action.
 * Chatlog entries are queued and written by a thread that runs between start() and stop().
 */
public class SupportCenter implements Runnable
{
	private final BlockingQueue<ChatlogEntry> chatlogQueue = new LinkedBlockingQueue<ChatlogEntry>();
	private volatile boolean alive;
	private Thread thread;
	
	public void start()
	{
		if (alive)
			return;
		
		alive = true;
		thread = new Thread(this, "SupportCenter chatlog writer");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	/**
	 * Waits until the queued chatlog entries are written.
	 */
	public void stop()
	{
		if (!alive)
			return;
		
		alive = false;
		
		try
		{
			thread.join();
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
	
	@Override
	public void run()
	{
		while (alive || !chatlogQueue.isEmpty())
		{
			try
			{
				ChatlogEntry entry = chatlogQueue.poll(1, TimeUnit.SECONDS);
				
				if (entry != null)
					writeChatlog(entry);
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}
	
	public void addChatlog(ChatlogEntry entry)
	{
		chatlogQueue.add(entry);
	}
	
	private void writeChatlog(ChatlogEntry entry)
	{
		ObraRix.getInstance().getDb().executePrepared(false, "INSERT INTO moderation_chatlogs(user_id,room_id,type,text,receiver_id,timestamp) VALUES (?,?,?,?,?,?)",
			entry.userId, entry.roomId, entry.type.name(), entry.text, entry.receiverId, new Timestamp(entry.timestamp));
	}
	
	/**
	 * @param includeExpired false gives only bans in force (no expiry, or expiring later)
	 */
	public List<ModerationBan> getBansForUserId(int userId, boolean includeExpired)
	{
		List<ModerationBan> bans = new ArrayList<ModerationBan>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,user_id,issuer_id,message,expires FROM moderation_bans WHERE user_id=?"
			+ (includeExpired ? "" : " AND (expires IS NULL OR expires > NOW())"), userId);
		while (result.row())
		{
			ModerationBan ban = new ModerationBan();
			ban.id = result.getInt("id");
			ban.userId = result.getInt("user_id");
			ban.issuerId = result.getInt("issuer_id");
			ban.message = result.getString("message");
			ban.expires = result.getTimestamp("expires");
			bans.add(ban);
		}
		result.release();
		
		return bans;
	}
	
	/**
	 * Sends the user a notification when online.
	 */
	public void issueUserAlert(int issuerId, int userId, String message, String extraInfo)
	{
		Session session = ObraRix.getInstance().getSessionMgr().getSessionByUserId(userId);
		
		if (session != null)
			session.sendNotif(message);
		
		writeSupportLog(issuerId, userId, "useralert", message, extraInfo);
	}
	
	/**
	 * Kicks the user, when online, out of the room with the message.
	 */
	public void issueUserKick(int issuerId, int userId, String message, String extraInfo)
	{
		Session session = ObraRix.getInstance().getSessionMgr().getSessionByUserId(userId);
		
		if (session != null)
			session.kickFromRoom(message);
		
		writeSupportLog(issuerId, userId, "userkick", message, extraInfo);
	}
	
	/**
	 * Sends every user in the room a notification, when the room is loaded.
	 */
	public void issueRoomAlert(int issuerId, int roomId, String message, String extraInfo)
	{
		for (RoomUser user : getRoomUsers(roomId))
			user.getSession().sendNotif(message);
		
		writeSupportLog(issuerId, roomId, "roomalert", message, extraInfo);
	}
	
	/**
	 * Kicks every user but the issuer out of the room with the message.
	 */
	public void issueRoomKick(int issuerId, int roomId, String message, String extraInfo)
	{
		for (RoomUser user : getRoomUsers(roomId))
		{
			if (user.getUser().id != issuerId)
				user.getSession().kickFromRoom(message);
		}
		
		writeSupportLog(issuerId, roomId, "roomkick", message, extraInfo);
	}
	
	/**
	 * A copy, since kicking users changes the room's collection.
	 */
	private List<RoomUser> getRoomUsers(int roomId)
	{
		RoomInstance room = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false);
		return (room != null) ? new ArrayList<RoomUser>(room.getRoomUsers()) : new ArrayList<RoomUser>();
	}
	
	/**
	 * @param targetId the user or room acted on; 0 for the whole hotel
	 */
	public void writeSupportLog(int issuerId, int targetId, String type, String message, String extraInfo)
	{
		ObraRix.getInstance().getDb().executePrepared(false, "INSERT INTO moderation_supportlog(issuer_id,target_id,type,message,extra_info,timestamp) VALUES (?,?,?,?,?,?)",
			issuerId, targetId, type, message, extraInfo, new Timestamp(System.currentTimeMillis()));
	}
}
