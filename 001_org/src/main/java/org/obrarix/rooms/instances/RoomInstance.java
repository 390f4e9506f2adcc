package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.impl.InteractableItem;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.users.User;

/**
 * A loaded room: its units (users and bots), its items and the map. Changes and the pulse hold the
 * instance's monitor; the collections may be read without it.
 */
public class RoomInstance
{
	/** Pulses (about 470 ms each) an empty instance stays loaded. */
	private static final int UNLOAD_AFTER_EMPTY_PULSES = 20;
	
	private Room info;
	private RoomModel model;
	private RoomMap map;
	private int workerIndex;
	
	private final Map<Integer, RoomUser> units = new ConcurrentHashMap<Integer, RoomUser>();
	private final Map<Integer, Item> floorItems = new ConcurrentHashMap<Integer, Item>();
	private final Map<Integer, Item> wallItems = new ConcurrentHashMap<Integer, Item>();
	/** Users waiting at the doorbell, by lowercase username. */
	private final Map<String, Session> doorbell = new ConcurrentHashMap<String, Session>();
	private int nextVirtualId = 1;
	private int emptyPulses;
	private boolean unloaded;
	
	public RoomInstance(Room info, RoomModel model)
	{
		this.info = info;
		this.model = model;
		this.map = new RoomMap(this);
	}
	
	public boolean onLoad()
	{
		List<Item> items = ObraRix.getInstance().getItemMgr().getItemsForRoom(info.id);
		if (items != null)
		{
			for (Item item : items)
				addToRoom(item);
		}
		return true;
	}
	
	public synchronized void onUnload()
	{
		unloaded = true;
		units.clear();
		floorItems.clear();
		wallItems.clear();
		doorbell.clear();
		updateUsersNow();
		// A room's event lasts while the room is in use.
		ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM room_events WHERE room_id=?", info.id);
	}
	
	public synchronized void pulse()
	{
		List<RoomUser> updated = new ArrayList<RoomUser>();
		for (RoomUser unit : units.values())
		{
			if (unit.pulse())
				updated.add(unit);
		}
		
		for (Item item : getAllItems())
		{
			if (item instanceof InteractableItem)
				((InteractableItem) item).pulse();
		}
		
		if (!updated.isEmpty())
			broadcast(unitsMessage(EServerMessage.UserUpdate, updated));
		
		emptyPulses = getRoomUsers().isEmpty() ? emptyPulses + 1 : 0;
	}
	
	public boolean requiresUnload()
	{
		return emptyPulses > UNLOAD_AFTER_EMPTY_PULSES;
	}
	
	/**
	 * The user enters at the door; the others in the room are shown the new unit. Returns null when
	 * the instance is already unloaded.
	 */
	public synchronized RoomUser addSession(Session session)
	{
		if (unloaded)
			return null;
		
		User user = session.getUser();
		RoomUser unit = new RoomUser(nextVirtualId++, this, session, null, null, null);
		unit.hasRoomOwner = (user.id == info.ownerId) || user.role.hasRight("fuse_any_room_controller");
		unit.hasRoomRights = unit.hasRoomOwner || ObraRix.getInstance().getRoomMgr().getRightsForRoom(info.id).containsKey(user.id);
		
		// A user sent by a teleporter comes out of it.
		Item teleporter = getItem(session.authenticatedTeleporterId);
		if (teleporter instanceof InteractableItem)
		{
			unit.x = teleporter.x;
			unit.y = teleporter.y;
			unit.z = teleporter.z;
			unit.requestNewTrip(((InteractableItem) teleporter).getTileInFront());
		}
		session.authenticatedTeleporterId = 0;
		
		showUnit(unit);
		emptyPulses = 0;
		doorbell.remove(user.username.toLowerCase());
		updateUsersNow();
		return unit;
	}
	
	public synchronized void removeSession(Session session)
	{
		doorbell.values().remove(session);
		for (RoomUser unit : units.values())
		{
			if (unit.getSession() == session)
				removeUnit(unit);
		}
		updateUsersNow();
	}
	
	/**
	 * A bot at the door, shown to the room; null when a bot of that name is already here.
	 */
	public synchronized RoomUser addBot(String name, String figure, String motto)
	{
		for (RoomUser unit : units.values())
		{
			if (unit.getSession() == null && unit.name().equals(name))
				return null;
		}
		
		RoomUser bot = new RoomUser(nextVirtualId++, this, null, name, figure, motto);
		showUnit(bot);
		return bot;
	}
	
	/**
	 * Removes the bot with this virtual id; false when there is no such bot.
	 */
	public synchronized boolean removeBot(int virtualId)
	{
		RoomUser unit = units.get(virtualId);
		if (unit == null || unit.getSession() != null)
			return false;
		
		removeUnit(unit);
		return true;
	}
	
	/**
	 * Asks the rights holders in the room to let the user in (Doorbell with the username). False
	 * when none of them is here to answer.
	 */
	public boolean ringDoorbell(Session session)
	{
		ServerMessage msg = new ServerMessage(EServerMessage.Doorbell);
		msg.appendStr(session.getUser().username);
		
		boolean answerable = false;
		for (RoomUser user : getRoomUsers())
		{
			if (user.hasRoomRights || user.hasRoomOwner)
			{
				user.getSession().send(msg);
				answerable = true;
			}
		}
		
		if (answerable)
			doorbell.put(session.getUser().username.toLowerCase(), session);
		
		return answerable;
	}
	
	/**
	 * The session of the user who rang with this name, no longer waiting; null when nobody did.
	 */
	public Session answerDoorbell(String username)
	{
		return doorbell.remove(username.toLowerCase());
	}
	
	public boolean userIsBanned(int userId)
	{
		return ObraRix.getInstance().getRoomMgr().getBansForRoom(info.id).containsKey(userId);
	}
	
	/**
	 * The users with a session (bots left out).
	 */
	public Collection<RoomUser> getRoomUsers()
	{
		List<RoomUser> users = new ArrayList<RoomUser>(units.size());
		for (RoomUser unit : units.values())
		{
			if (unit.getSession() != null)
				users.add(unit);
		}
		return users;
	}
	
	Collection<RoomUser> getUnits()
	{
		return units.values();
	}
	
	public RoomUser getRoomUserByUsername(String username)
	{
		for (RoomUser user : getRoomUsers())
		{
			if (user.getUser().username.equalsIgnoreCase(username))
				return user;
		}
		return null;
	}
	
	public RoomUser getRoomUserByUserId(int userId)
	{
		for (RoomUser user : getRoomUsers())
		{
			if (user.getUser().id == userId)
				return user;
		}
		return null;
	}
	
	public void broadcast(ServerMessage msg)
	{
		for (RoomUser user : getRoomUsers())
			user.getSession().send(msg);
	}
	
	/**
	 * Chat (24) or Shout (26) to everyone in the room but those who ignore the speaker.
	 */
	public void chat(RoomUser user, String text, boolean shout)
	{
		ServerMessage msg = new ServerMessage(shout ? EServerMessage.Shout : EServerMessage.Chat);
		msg.appendInt(user.virtualId);
		msg.appendStr(text);
		msg.appendBool(false);
		
		for (RoomUser receiver : getRoomUsers())
		{
			if (user.getUser() == null || !receiver.getUser().ignoredUserIds.contains(user.getUser().id))
				receiver.getSession().send(msg);
		}
	}
	
	/**
	 * Writes the count, then each unit's Users (28) entry, or with statuses its UserUpdate (34) entry.
	 */
	public synchronized void serializeUnits(ServerMessage msg, boolean statuses)
	{
		msg.appendInt(units.size());
		for (RoomUser unit : units.values())
		{
			if (statuses)
				unit.serializeStatus(msg);
			else
				unit.serialize(msg);
		}
	}
	
	public Item getItem(int itemId)
	{
		Item item = floorItems.get(itemId);
		return (item != null) ? item : wallItems.get(itemId);
	}
	
	public Collection<Item> getFloorItems()
	{
		return Collections.unmodifiableCollection(floorItems.values());
	}
	
	public Collection<Item> getWallItems()
	{
		return Collections.unmodifiableCollection(wallItems.values());
	}
	
	public synchronized boolean placeFloorItem(Item item, int x, int y, int rotation)
	{
		float z = map.placeHeight(item, x, y, rotation);
		if (z < 0)
			return false;
		
		item.roomId = info.id;
		item.x = x;
		item.y = y;
		item.z = z;
		item.rotation = rotation;
		item.update();
		addToRoom(item);
		
		ServerMessage msg = new ServerMessage(EServerMessage.ObjectAdd);
		item.serialize(msg);
		broadcast(msg);
		refreshUnitsOn(item);
		return true;
	}
	
	public synchronized boolean moveFloorItem(Item item, int x, int y, int rotation)
	{
		if (floorItems.get(item.id) != item)
			return false;
		
		map.removeItem(item);
		float z = map.placeHeight(item, x, y, rotation);
		if (z < 0)
		{
			map.addItem(item);
			return false;
		}
		
		refreshUnitsOn(item);
		item.x = x;
		item.y = y;
		item.z = z;
		item.rotation = rotation;
		item.update();
		map.addItem(item);
		
		updateItem(item);
		refreshUnitsOn(item);
		return true;
	}
	
	public synchronized void placeWallItem(Item item, String wallPosition)
	{
		item.roomId = info.id;
		item.wallPosition = wallPosition;
		item.update();
		addToRoom(item);
		
		ServerMessage msg = new ServerMessage(EServerMessage.ItemAdd);
		item.serialize(msg);
		broadcast(msg);
	}
	
	public synchronized Item pickupItem(int itemId, Session session)
	{
		Item item = getItem(itemId);
		if (item == null)
			return null;
		
		ServerMessage msg;
		if (floorItems.remove(itemId) != null)
		{
			map.removeItem(item);
			refreshUnitsOn(item);
			msg = new ServerMessage(EServerMessage.ObjectRemove);
		}
		else
		{
			wallItems.remove(itemId);
			msg = new ServerMessage(EServerMessage.ItemRemove);
		}
		
		if (item instanceof InteractableItem)
		{
			((InteractableItem) item).clearUser();
			((InteractableItem) item).room = null;
		}
		
		item.roomId = 0;
		item.update();
		
		msg.appendStr(Integer.toString(item.id));
		broadcast(msg);
		return item;
	}
	
	/**
	 * Sends the room the item's current state: ObjectUpdate (95) or ItemUpdate (85).
	 */
	public void updateItem(Item item)
	{
		ServerMessage msg = new ServerMessage(item.is('S') ? EServerMessage.ObjectUpdate : EServerMessage.ItemUpdate);
		item.serialize(msg);
		broadcast(msg);
	}
	
	public Room getInfo()
	{
		return info;
	}
	
	public RoomModel getModel()
	{
		return model;
	}
	
	public RoomMap getMap()
	{
		return map;
	}
	
	public void setWorkerIndex(int workerIndex)
	{
		this.workerIndex = workerIndex;
	}
	
	public int getWorkerIndex()
	{
		return workerIndex;
	}
	
	private void addToRoom(Item item)
	{
		if (item instanceof InteractableItem)
			((InteractableItem) item).room = this;
		
		if (item.is('S'))
		{
			floorItems.put(item.id, item);
			map.addItem(item);
		}
		else
		{
			wallItems.put(item.id, item);
		}
	}
	
	private List<Item> getAllItems()
	{
		List<Item> items = new ArrayList<Item>(floorItems.values());
		items.addAll(wallItems.values());
		return items;
	}
	
	/**
	 * Units standing on the item's tiles sit, lie or stand anew; the next pulse sends it.
	 */
	private void refreshUnitsOn(Item item)
	{
		List<RoomTile> tiles = RoomMap.tiles(item, item.x, item.y, item.rotation);
		for (RoomUser unit : units.values())
		{
			if (tiles.contains(new RoomTile(unit.x, unit.y)))
				unit.refreshTileStatus();
		}
	}
	
	/**
	 * Adds the unit and shows it, with its status, to the users already here.
	 */
	private void showUnit(RoomUser unit)
	{
		ServerMessage users = unitsMessage(EServerMessage.Users, Collections.singletonList(unit));
		ServerMessage status = unitsMessage(EServerMessage.UserUpdate, Collections.singletonList(unit));
		broadcast(users);
		broadcast(status);
		units.put(unit.virtualId, unit);
	}
	
	private void removeUnit(RoomUser unit)
	{
		units.remove(unit.virtualId);
		for (Item item : getAllItems())
		{
			if (item instanceof InteractableItem && ((InteractableItem) item).getUser() == unit)
				((InteractableItem) item).clearUser();
		}
		
		ServerMessage msg = new ServerMessage(EServerMessage.UserRemove);
		msg.appendInt(unit.virtualId);
		broadcast(msg);
	}
	
	private static ServerMessage unitsMessage(int id, Collection<RoomUser> list)
	{
		ServerMessage msg = new ServerMessage(id);
		msg.appendInt(list.size());
		for (RoomUser unit : list)
		{
			if (id == EServerMessage.UserUpdate)
				unit.serializeStatus(msg);
			else
				unit.serialize(msg);
		}
		return msg;
	}
	
	private void updateUsersNow()
	{
		info.usersNow = getRoomUsers().size();
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE rooms SET users_now=? WHERE id=?", info.usersNow, info.id);
	}
}
