package org.obrarix.rooms;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.storage.DatabaseResult;

public class RoomCategory {
  public static final int LIST_SIZE = 50;
  
  public int id;
  public String name;
  public int minAccessLevel;
  
  /**
   * Rooms are keyed by room ID, in the order they were put. LIST_SIZE only sets the map's initial
   * capacity and does not cap how many rooms it holds.
   */
  public Map<Integer, Room> rooms = Collections.synchronizedMap(new LinkedHashMap<Integer, Room>(LIST_SIZE));
  
  public static RoomCategory parse(DatabaseResult row) {
    RoomCategory category = new RoomCategory();
    
    category.id = row.getInt("id");
    category.name = row.getString("name");
    category.minAccessLevel = row.getByte("min_access_level");
    
    return category;
  }
}
