package mod_jalnevia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.storage.DatabaseResult;

/**
 * A row of pets. A placed pet is a bot unit in its room's instance. The core names this class, so
 * it loads from the server jar and the module's classes reach it through public members.
 */
public class Pet
{
	/** The pets placed in rooms, by pet id. */
	public static final Map<Integer, Pet> placed = new ConcurrentHashMap<Integer, Pet>();
	
	public int id;
	public int ownerId;
	public int roomId;
	public String name;
	public int type;
	public int race;
	public String color;
	public int respect;
	
	public RoomInstance room;
	public RoomUser unit;
	
	public String getFigure()
	{
		return type + " " + race + " " + color;
	}
	
	public void save()
	{
		ObraRix.getInstance().getDb().executePrepared(false, "UPDATE pets SET room_id = ?, respect = ? WHERE id = ?", roomId, respect, id);
	}
	
	/**
	 * The pet enters the room at the door and walks to x, y; false when a bot of its name is there.
	 */
	public synchronized boolean enter(RoomInstance room, int x, int y)
	{
		RoomUser unit = room.addBot(name, getFigure(), "");
		if (unit == null)
			return false;
		
		this.unit = unit;
		this.room = room;
		unit.requestNewTrip(x, y);
		return true;
	}
	
	/**
	 * The owner's pets outside rooms; a row still naming a room whose pet is not placed (a restart)
	 * counts as one of them.
	 */
	public static List<Pet> getPetsForUser(int userId)
	{
		List<Pet> pets = new ArrayList<Pet>();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM pets WHERE user_id = ?", userId);
		
		while (result.row())
		{
			Pet pet = new Pet();
			pet.id = result.getInt("id");
			pet.ownerId = userId;
			pet.name = result.getString("name");
			pet.type = result.getInt("type");
			pet.race = result.getInt("race");
			pet.color = result.getString("color");
			pet.respect = result.getInt("respect");
			
			if (!placed.containsKey(pet.id))
				pets.add(pet);
		}
		result.release();
		
		return pets;
	}
	
	/**
	 * The placed pet whose unit has this virtual id in the room, or null.
	 */
	public static Pet inRoom(RoomInstance room, int virtualId)
	{
		for (Pet pet : placed.values())
		{
			if (pet.room == room && pet.unit.virtualId == virtualId)
				return pet;
		}
		return null;
	}
}
