package org.obrarix.rooms.instances;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.users.User;

/**
 * A unit in a room: a user with a session, or a bot without one. Its state is guarded by the room's
 * monitor; the room's pulse walks it one tile at a time and sends its statuses.
 */
public class RoomUser
{
	public int virtualId;
	public boolean hasRoomRights;
	public boolean hasRoomOwner;
	public boolean overrideNextTile;
	public int x;
	public int y;
	public float z;
	public int rotation;
	
	private final RoomInstance room;
	private final Session session;
	private final String botName;
	private final String botFigure;
	private final String botMotto;
	
	private final Map<String, String> statuses = new LinkedHashMap<String, String>();
	private int headRotation;
	private RoomTile goal;
	private RoomTile next;
	private boolean locked;
	private boolean needsUpdate;
	
	/**
	 * A unit at the model's door; a bot when session is null.
	 */
	RoomUser(int virtualId, RoomInstance room, Session session, String botName, String botFigure, String botMotto)
	{
		this.virtualId = virtualId;
		this.room = room;
		this.session = session;
		this.botName = botName;
		this.botFigure = botFigure;
		this.botMotto = botMotto;
		
		this.x = room.getModel().doorX;
		this.y = room.getModel().doorY;
		this.z = room.getModel().doorZ;
		this.rotation = this.headRotation = room.getModel().doorRotation;
	}
	
	public Session getSession()
	{
		return session;
	}
	
	/**
	 * Null for a bot.
	 */
	public User getUser()
	{
		return (session != null) ? session.getUser() : null;
	}
	
	public boolean at(RoomTile tile)
	{
		return tile != null && tile.x == x && tile.y == y;
	}
	
	/**
	 * On the tile or on one of its eight neighbours.
	 */
	public boolean touches(RoomTile tile)
	{
		return tile != null && Math.abs(tile.x - x) <= 1 && Math.abs(tile.y - y) <= 1;
	}
	
	/**
	 * False while locked; only the user's own move requests check it.
	 */
	public boolean canMove()
	{
		return !locked;
	}
	
	/**
	 * The unit starts walking at the next pulse, a tile a pulse, the path found again each step.
	 */
	public void requestNewTrip(RoomTile tile)
	{
		synchronized (room)
		{
			goal = tile;
		}
	}
	
	public void requestNewTrip(int x, int y)
	{
		requestNewTrip(new RoomTile(x, y));
	}
	
	public void lockMovement()
	{
		locked = true;
	}
	
	public void unlockMovement()
	{
		locked = false;
	}
	
	/**
	 * Ignored while walking. A sitting or lying unit turns only its head.
	 */
	public void lookTo(int x, int y, boolean headOnly)
	{
		synchronized (room)
		{
			if (next != null || (x == this.x && y == this.y))
				return;
			
			headRotation = RoomTile.rotation(this.x, this.y, x, y);
			if (!headOnly && !statuses.containsKey("sit") && !statuses.containsKey("lay"))
				rotation = headRotation;
			
			needsUpdate = true;
		}
	}
	
	public void carryItem(int itemType)
	{
		ServerMessage msg = new ServerMessage(EServerMessage.CarryObject);
		msg.appendInt(virtualId);
		msg.appendInt(itemType);
		room.broadcast(msg);
	}
	
	RoomTile nextTile()
	{
		return next;
	}
	
	String name()
	{
		return (session != null) ? session.getUser().username : botName;
	}
	
	/**
	 * Ends the step announced last pulse and announces the next one ("mv x,y,z"). Returns true when
	 * the room must be sent this unit's status.
	 */
	boolean pulse()
	{
		boolean arrived = false;
		if (next != null)
		{
			x = next.x;
			y = next.y;
			z = room.getMap().tileHeight(x, y);
			next = null;
			statuses.remove("mv");
			arrived = needsUpdate = true;
		}
		
		if (goal != null)
		{
			List<RoomTile> path = at(goal) ? null : Pathfinder.findPath(room.getMap(), new RoomTile(x, y), goal, overrideNextTile);
			if (path == null || path.isEmpty())
			{
				goal = null;
				overrideNextTile = false;
			}
			else
			{
				next = path.get(0);
				rotation = headRotation = RoomTile.rotation(x, y, next.x, next.y);
				statuses.remove("sit");
				statuses.remove("lay");
				statuses.put("mv", next.x + "," + next.y + "," + room.getMap().tileHeight(next.x, next.y));
				needsUpdate = true;
			}
		}
		
		if (arrived && next == null)
			refreshTileStatus();
		
		boolean update = needsUpdate;
		needsUpdate = false;
		return update;
	}
	
	/**
	 * Sits or lies on a seat or bed under the unit, else stands on the tile.
	 */
	void refreshTileStatus()
	{
		if (next != null)
			return;
		
		statuses.remove("sit");
		statuses.remove("lay");
		
		Item top = room.getMap().topItem(x, y);
		if (top != null && (top.is('C') || top.is('B')))
		{
			z = top.z;
			rotation = headRotation = top.rotation;
			statuses.put(top.is('C') ? "sit" : "lay", Float.toString(top.definition.height));
		}
		else
		{
			z = room.getMap().tileHeight(x, y);
		}
		needsUpdate = true;
	}
	
	/**
	 * One Users (28) entry. Type 1 is a user, 3 a bot.
	 */
	void serialize(ServerMessage msg)
	{
		User user = getUser();
		msg.appendInt((user != null) ? user.id : -1);
		msg.appendStr(name());
		msg.appendStr((user != null) ? user.motto : botMotto);
		msg.appendStr((user != null) ? user.figure : botFigure);
		msg.appendInt(virtualId);
		msg.appendInt(x);
		msg.appendInt(y);
		msg.appendStr(Float.toString(z));
		msg.appendInt(rotation);
		msg.appendInt((user != null) ? 1 : 3);
		
		if (user != null)
			msg.appendStr(Character.toString(user.gender));
	}
	
	/**
	 * One UserUpdate (34) entry; statuses as "/mv 1,3,0.0/sit 1.0//".
	 */
	void serializeStatus(ServerMessage msg)
	{
		msg.appendInt(virtualId);
		msg.appendInt(x);
		msg.appendInt(y);
		msg.appendStr(Float.toString(z));
		msg.appendInt(headRotation);
		msg.appendInt(rotation);
		
		StringBuilder sb = new StringBuilder("/");
		for (Map.Entry<String, String> status : statuses.entrySet())
		{
			sb.append(status.getKey());
			if (!status.getValue().isEmpty())
				sb.append(' ').append(status.getValue());
			sb.append('/');
		}
		msg.appendStr(sb.append('/').toString());
	}
}
