package org.obrarix.rooms.instances;

import java.util.Collection;
import java.util.Collections;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.Session;

public class RoomInstance
{
	private Room info;
	private RoomModel model;
	private RoomMap map;
	private int workerIndex;
	
	public RoomInstance(Room info, RoomModel model)
	{
		this.info = info;
		this.model = model;
	}
	
	public boolean onLoad()
	{
		return true;
	}
	
	public void onUnload()
	{
	}
	
	public void pulse()
	{
	}
	
	public boolean requiresUnload()
	{
		return false;
	}
	
	public RoomUser addSession(Session session)
	{
		return null;
	}
	
	public void removeSession(Session session)
	{
	}
	
	public boolean userIsBanned(int userId)
	{
		return false;
	}
	
	public Collection<RoomUser> getRoomUsers()
	{
		return Collections.emptyList();
	}
	
	public RoomUser getRoomUserByUsername(String username)
	{
		return null;
	}
	
	public RoomUser getRoomUserByUserId(int userId)
	{
		return null;
	}
	
	public void broadcast(ServerMessage msg)
	{
	}
	
	public void chat(RoomUser user, String text, boolean shout)
	{
	}
	
	public Item getItem(int itemId)
	{
		return null;
	}
	
	public Collection<Item> getFloorItems()
	{
		return Collections.emptyList();
	}
	
	public Collection<Item> getWallItems()
	{
		return Collections.emptyList();
	}
	
	public boolean placeFloorItem(Item item, int x, int y, int rotation)
	{
		return false;
	}
	
	public boolean moveFloorItem(Item item, int x, int y, int rotation)
	{
		return false;
	}
	
	public void placeWallItem(Item item, String wallPosition)
	{
	}
	
	public Item pickupItem(int itemId, Session session)
	{
		return null;
	}
	
	public void updateItem(Item item)
	{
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
}
