package mod_evteza;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * customData: "on,preset", then "bgOnly,colour,intensity" for presets 1 to 3 (on and bgOnly 0 or 1).
 */
public class RoomDimmerItem extends Item
{
	private static final String DEFAULT = "0,1,0,#000000,255,0,#000000,255,0,#000000,255";
	
	String[] data()
	{
		String[] data = customData.split(",");
		return (data.length == 11) ? data : DEFAULT.split(",");
	}
	
	void save(String[] data, Session session)
	{
		customData = String.join(",", data);
		requireDbUpdate();
		session.getRoomInstance().updateItem(this);
	}
	
	/**
	 * The room sees the tone: "on,preset,bgOnly,colour,intensity", with 2 for yes and 1 for no.
	 */
	@Override
	public void serialize(ServerMessage msg)
	{
		String[] d = data();
		int p = 3 * Integer.parseInt(d[1]) - 1;
		msg.appendStr(Integer.toString(id));
		msg.appendInt(definition.id);
		msg.appendStr(wallPosition);
		msg.appendStr((d[0].equals("1") ? 2 : 1) + "," + d[1] + "," + (d[p].equals("1") ? 2 : 1) + "," + d[p + 1] + "," + d[p + 2]);
	}
	
	/**
	 * The dimmer in the user's room when the user has rights there, else null.
	 */
	static RoomDimmerItem find(Session session)
	{
		if (session.getRoomUser() == null || !session.getRoomUser().hasRoomRights)
			return null;
		
		for (Item item : session.getRoomInstance().getWallItems())
		{
			if (item instanceof RoomDimmerItem)
				return (RoomDimmerItem) item;
		}
		return null;
	}
}
