/*
 * Represents one client connection. It greets the client on creation, then checks an auth ticket,
 * bans and the login right before marking the user authenticated, and dispatches incoming messages
 * to handlers looked up in SessionMsgRegistry. A single reusable outgoing message is reinitialized
 * for each packet sent, and a separate response buffer is handed to handlers and reset after each
 * handler call. Room travel is split into three steps: tryRoom checks access and sends the room's
 * path and readiness, goToRoom sends decoration and binds the instance, and enterRoom places the
 * user in it. Ending the session closes the socket and, if a user is set, logs out through the
 * SessionManager.
 */
package org.obrarix.sessions;

import java.util.List;

import mod_achievements.AchievementManager;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemInventory;
import org.obrarix.modules.ModuleResource;
import org.obrarix.net.NetConnection;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.support.ModerationBan;
import org.obrarix.users.User;
import org.obrarix.users.effects.AvatarEffectInventory;

public final class Session extends ModuleResource implements NetConnection.ConnectionHandler
{
	public static final int ON_LOGIN = 4000;
	public static final int ON_LOGOUT = 4001;
	public static final int ON_ROOMENTER = 4002;
	public static final int ON_ROOMEXIT = 4003;
	
	public final long id;
	
	private NetConnection conn;
	private long lastMsgTime;
	
	/**
	 * Shared by every send helper here: each init starts a fresh packet in it, so a helper must
	 * send before the next one calls init.
	 */
	private ServerMessage msg;
	
	private ServerMessage responseObject;
	
	private User user;
	private int accessLogId;
	private ItemInventory itemInventory;
	private AvatarEffectInventory effectInventory;
	
	private RoomInstance roomInstance;
	private RoomUser roomUser;
	
	/**
	 * A nonzero authenticatedRoomId equal to the requested room lets tryRoom skip the password
	 * check. leaveRoom clears it unless authenticatedTeleporterId is nonzero.
	 */
	public int authenticatedRoomId;
	public int authenticatedTeleporterId;
	
	public Session(long sessionId, NetConnection conn)
	{
		this.id = sessionId;
		this.conn = conn;
		
		this.msg = new ServerMessage();
		this.responseObject = new ServerMessage();
		
		// The Hello packet goes out from the constructor, before SessionManager attaches this
		// session as the connection handler.
		onCreate();
	}
	
	private void onCreate()
	{
		msg.init(EServerMessage.Hello);
		send(msg);
	}
	
	public void onEnd()
	{
		if (conn.closed() == false)
			conn.closeSocket();
		
		// Logout runs only when a user was set, so a session ended before authentication only
		// loses its socket.
		if (authenticated())
		{
			onLogout();
			ObraRix.getInstance().getSessionMgr().removeAuthedSession(this);
		}
	}
	
	public void authenticate(String ticket)
	{
		User user = ObraRix.getInstance().getUserMgr().getUserByAuthTicket(ticket);

		if (user == null)
		{
			ObraRix.getInstance().getSessionMgr().endSession(id, "invalid auth ticket");
			return;
		}
		
		List <ModerationBan> bans = ObraRix.getInstance().getSupportCenter().getBansForUserId(user.id, false);
		
		// When bans exist, only the first one's message is sent and the user stays unset, so the
		// session remains unauthenticated.
		if (bans.size() > 0)
		{
			sendBan(bans.get(0));
			return;
		}
		
		if ((user.role == null) || (user.role.hasRight("fuse_login") == false))
		{
			ObraRix.getInstance().getSessionMgr().endSession(id, String.format("user #%d is not allowed to login because of insufficient role privileges", user.id));
			return;
		}
	
		// The user is set before addAuthedSession because that method reads it back from the
		// session, and authenticated() is true from here on.
		this.user = user;
		
		ObraRix.getInstance().getSessionMgr().addAuthedSession(this);
		
		sendUserRights();

		msg.init(EServerMessage.AuthenticationOK);
		send(msg);
		
		onLogin();
	}
	

	/**
	 * Loads achievements and both inventories for the user, then fires ON_LOGIN, so listeners see
	 * a fully loaded session.
	 */
	private void onLogin()
	{
		user.achievements = AchievementManager.getAchievementsForUser(user.id);
		
		itemInventory = new ItemInventory(user.id);
		itemInventory.reload();
		
		effectInventory = new AvatarEffectInventory(user.id);
		effectInventory.reload();
		
		fireEvent(ON_LOGIN);
	}
	
	private void onLogout()
	{
		leaveRoom();
		
		// Null while the session ends between addAuthedSession and onLogin.
		if (itemInventory != null)
			itemInventory.clear();
		
		if (effectInventory != null)
			effectInventory.clear();
		
		// Records the logout time in the users table. leaveRoom ran first, so ON_ROOMEXIT fires
		// before ON_LOGOUT.
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE users SET lastonline=NOW() WHERE id=?", user.id);
		fireEvent(ON_LOGOUT);
	}
	
	/**
	 * Any current room is left first, even if entry to the new one then fails. A room whose
	 * usersNow has reached usersMax turns away anyone without fuse_enter_full_rooms. For users
	 * other than the owner, fuse_enter_any_room also skips the password and ban checks.
	 */
	public void tryRoom(int roomId, String password)
	{
		leaveRoom();
		
		RoomInstance room = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, true);
		
		if (room == null)
			return;
		
		if ((room.getInfo().usersNow >= room.getInfo().usersMax) && !getUser().role.hasRight("fuse_enter_full_rooms"))
		{
			msg.init(EServerMessage.RoomEntryError);
			msg.appendInt(1);
			send(msg);
			
			msg.init(EServerMessage.CloseConnection);
			send(msg);
			return;
		}
		
		if (getUser().id != room.getInfo().ownerId)
		{
			if ((room.getInfo().usersNow >= room.getInfo().usersMax) && !getUser().role.hasRight("fuse_enter_full_rooms"))
			{
				msg.init(EServerMessage.RoomEntryError);
				msg.appendInt(1);
				send(msg);
				
				msg.init(EServerMessage.CloseConnection);
				send(msg);
				return;
			}

			if (!getUser().role.hasRight("fuse_enter_any_room"))
			{
				// state 3: password protected room
				if ((room.getInfo().state == 3) && (authenticatedRoomId != roomId) && (room.getInfo().password.equalsIgnoreCase(password) == false))
				{
					// A wrong password sends error -100002 and then closes the room view without a
					// notification.
					sendGenericError(-100002);
					kickFromRoom(null);
					return;
				}
				
				if (room.userIsBanned(getUser().id))
				{
					msg.init(EServerMessage.RoomEntryError);
					msg.appendInt(4);
					send(msg);
					
					msg.init(EServerMessage.CloseConnection);
					send(msg);
					return;
				}
			}
		}
		
		// Builds the room's client path: a public room with model name m gives /client/public/m/0,
		// and private room 42 gives /client/private/42/id.
		msg.init(166);
		msg.append("/client/");
		
		if (room.getInfo().isPublicRoom())
		{
			msg.append("public/");
			msg.append(room.getInfo().modelName);
			msg.append("/0");
		}
		else
		{
			msg.append("private/");
			msg.append(Integer.toString(room.getInfo().id));
			msg.append("/id");
		}
		
		send(msg);
		
		msg.init(EServerMessage.RoomReady);
		msg.appendStr(room.getModel().name);
		msg.appendInt(room.getInfo().id);
		send(msg);
		
		// tryRoom only binds the instance through goToRoom; enterRoom places the user into the
		// room later.
		goToRoom(roomId);
	}
	
	public void goToRoom(int roomId)
	{
		RoomInstance instance = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false);
		
		if (instance == null)
			return;
		
		if (instance.getInfo().isGuestRoom())
		{
			// A value of 0.0 is treated as unset, so that property is not sent.
			if (!instance.getInfo().wallpaper.equals("0.0"))
			{
				msg.init(EServerMessage.RoomProperty);
				msg.appendStr("wallpaper");
				msg.appendStr(instance.getInfo().wallpaper);
				send(msg);
			}
			
			if (!instance.getInfo().floor.equals("0.0"))
			{
				msg.init(EServerMessage.RoomProperty);
				msg.appendStr("floor");
				msg.appendStr(instance.getInfo().floor);
				send(msg);
			}
			
			if (!instance.getInfo().landscape.equals("0.0"))
			{
				msg.init(EServerMessage.RoomProperty);
				msg.appendStr("landscape");
				msg.appendStr(instance.getInfo().landscape);
				send(msg);
			}
			
			msg.init(EServerMessage.RoomRating);
			msg.appendInt(-1);
			send(msg);
			
			msg.init(EServerMessage.RoomEvent);
			msg.appendStr("-1");
			send(msg);
		}
		
		// Bound for non-guest rooms too; enterRoom depends on this field being set first.
		roomInstance = instance;
	}
	
	public boolean enterRoom()
	{
		// addSession returns null when the room refuses the session, which is then kicked with a
		// notification.
		roomUser = roomInstance.addSession(this);
		
		if (roomUser != null)
		{
			fireEvent(ON_ROOMENTER);
			return true;
		}
		
		kickFromRoom("Invalid room entry!");
		return false;
	}
	
	private void leaveRoom()
	{
		// While authenticatedTeleporterId is nonzero, the room authorization survives leaving, so
		// a following tryRoom to that room still skips the password check.
		if (authenticatedTeleporterId == 0)
			authenticatedRoomId = 0;
		
		if (roomInstance != null)
		{
			// The exit event fires while roomInstance and roomUser are still set, so listeners can
			// still read them.
			fireEvent(ON_ROOMEXIT);
			
			roomInstance.removeSession(this);
			roomInstance = null;
			roomUser = null;
		}
	}
	
	public void kickFromRoom(String text)
	{
		leaveRoom();
		
		msg.init(EServerMessage.CloseConnection);
		send(msg);
		
		if (text != null)
			sendNotif(text);
	}
	
	@Override
	public void onNetNewMessage(ClientMessage msg)
	{
		// Message 315 is dropped before lastMsgTime is updated, so it does not count as activity.
		if (msg.msgId == 315)
			return;
		
		lastMsgTime = System.currentTimeMillis();
		ObraRix.getInstance().getLogger().debug(this, "<-- " + msg);
		
		// Any incoming message containing the byte value 1 gets the sender's IP blacklisted and
		// the session ended.
		if (msg.contains((byte) 1))
		{
			ObraRix.getInstance().getNetMgr().blacklistIp(getConnection().getIpAddress(), "MSG_EOF");
			ObraRix.getInstance().getSessionMgr().endSession(id, "MSG_EOF detected in incoming message");
			return;
		}
		
		// only messages 206 and 415 are accepted before authentication
		if ((authenticated() == false) && (msg.msgId != 206) && (msg.msgId != 415))
		{
			ObraRix.getInstance().getLogger().warning(this, String.format("msg #%d (\"%s\") is an invalid pre-auth msg.", msg.msgId, msg.header()));
			return;
		}
		
		SessionMessageHandler handler = SessionMsgRegistry.lookup(msg.msgId);
		
		if (handler != null)
		{
			System.out.println(handler.getClass().getSimpleName());
			
			try
			{
				// Exceptions from a handler are logged rather than propagated, and responseObject
				// is reset either way, so the next message starts with an empty response.
				handler.handle(this, msg, responseObject);
			}
			catch (Exception ex)
			{
				ObraRix.getInstance().getLogger().error(this, String.format("Error handling msg #%d (\"%s\").", msg.msgId, msg.header()), ex);
			}
			
			responseObject.reset();
		}
		else
		{
			ObraRix.getInstance().getLogger().warning(this, String.format("SessionMsgRegistry does not have an entry for msg #%d. (\"%s\")", msg.msgId, msg.header()));
		}
	}
	
	@Override
	public void onNetClose(String reason)
	{
		// A close from the network side also goes through endSession, so onEnd runs through the
		// same path as a server-side end.
		ObraRix.getInstance().getSessionMgr().endSession(id, reason);
	}
	
	public void send(ServerMessage msg)
	{
		ObraRix.getInstance().getLogger().debug(this, "--> " + msg);
		
		conn.send(msg.getResult());
	}
	
	public void sendGenericError(int code)
	{
		msg.init(EServerMessage.GenericError);
		msg.appendInt(code);
		send(msg);
	}
	
	public void sendBan(ModerationBan ban)
	{
		msg.init(EServerMessage.UserBanned);
		msg.appendStr(ban.message);
		send(msg);
	}
	
	public void sendNotif(String text)
	{
		sendNotif(text, null);
	}
	
	public void sendNotif(String text, String url)
	{
		msg.init(EServerMessage.Notif);
		msg.appendStr(text);
		// The url may be null, as sendNotif(text) passes it.
		msg.appendStr(url);
		send(msg);
	}

	public void sendSystemNotif(String text)
	{
		msg.init(810);
		msg.appendBool(true);
		msg.appendStr(text);
		send(msg);
	}
	
	public void sendUserRights()
	{
		if (user != null)
		{
			msg.init(EServerMessage.UserRights);
			// The rights count is written before the right names, one string per right.
			msg.appendInt(user.role.rights.length);
			
			for (String right : user.role.rights)
				msg.appendStr(right);
			
			send(msg);
		}
	}
	
	public void sendCreditBalance()
	{
		msg.init(EServerMessage.CreditBalance);
		// Credits go out as text with .0 appended, so 25 credits are sent as 25.0.
		msg.appendStr(user.credits + ".0");
		send(msg);
	}
	
	public void sendPixelBalance()
	{
		// Reuses the pixel notification with 0 added, so only the current balance is reported.
		sendPixelsAddedNotif(0);
	}
	
	public void sendPixelsAddedNotif(int added)
	{
		msg.init(EServerMessage.PixelsReceivedNotification);
		msg.appendInt(user.pixels);
		msg.appendInt(added);
		send(msg);
	}
	
	public void sendSubscriptionData(String subscriptionId)
	{
		msg.init(EServerMessage.ScrSendUserInfo);
		msg.appendStr(subscriptionId);
		msg.appendInt(0);
		msg.appendBool(true);
		msg.appendInt(0);
		send(msg);
	}
	
	public void sendRoomPrivileges()
	{
		if (roomUser != null)
		{
			if (roomUser.hasRoomRights)
			{
				msg.init(EServerMessage.YouAreController);
				send(msg);
			}
			
			if (roomUser.hasRoomOwner)
			{
				msg.init(EServerMessage.YouAreOwner);
				send(msg);
			}
		}
	}
	
	public NetConnection getConnection()
	{
		return conn;
	}
	
	public long getLastMsgTime()
	{
		return this.lastMsgTime;
	}
	
	public boolean authenticated()
	{
		return user != null;
	}
	
	public User getUser()
	{
		return user;
	}
	
	public int getAccessLogId()
	{
		return accessLogId;
	}

	public void setAccessLogId(int accessLogId)
	{
		// Only the first nonzero value is kept; later calls are ignored once one is stored.
		if (this.accessLogId == 0)
			this.accessLogId = accessLogId;
	}

	public ItemInventory getItemInventory()
	{
		return itemInventory;
	}

	public AvatarEffectInventory getEffectInventory()
	{
		return effectInventory;
	}
	
	public boolean inRoom()
	{
		return roomInstance != null;
	}
	
	public RoomInstance getRoomInstance()
	{
		return roomInstance;
	}

	public RoomUser getRoomUser()
	{
		return roomUser;
	}

	@Override
	public String toString()
	{
		return "Session #" + id;
	}
}
