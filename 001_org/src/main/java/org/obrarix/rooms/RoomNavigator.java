package org.obrarix.rooms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Navigator containing all the logic to populate the client navigator.
 */
public class RoomNavigator {
  /** Last navigator refresh time in milliseconds. */
  private long lastRefresh;
  
  /** Maximum age of the navigator data in milliseconds. */
  private int maxAge;
  
  /** Synchronization. */
  private Object lock = new Object();
  
  /** Navigator categories in ordernum order; key is category ID. */
  private Map<Integer, RoomCategory> categories = new LinkedHashMap<Integer, RoomCategory>();
  
  /** Frontpage items. */
  private List<NavigatorFrontpageItem> frontpage = new ArrayList<NavigatorFrontpageItem>();
  
  /** Busiest guest rooms. */
  private List<Room> busiestGuestRooms = new ArrayList<Room>();
  
  /** Top rated guest rooms. */
  private List<Room> topRatedGuestRooms = new ArrayList<Room>();
  
  /**
   * Initializes the navigator.
   * @param maxAgeSeconds Maximum age of the data. Navigator window is refreshed if it exceeds this value.
   */
  public RoomNavigator(int maxAgeSeconds) {
    // Converts seconds to milliseconds, e.g. 300 becomes 300000. maxAgeSeconds must stay at or
    // below 2147483 for the product to fit in an int.
    maxAge = maxAgeSeconds * 1000;
    Session.addEventListener(Session.ON_ROOMENTER, (source, args) -> onRoomEnter((Session) source));
  }
  
  /**
   * Records the visit of a guest room for the recent rooms list and tells the user about a
   * running event and, once voted (or as owner), the room's rating.
   */
  private void onRoomEnter(Session session) {
    Room room = session.getRoomInstance().getInfo();
    if (room.isPublicRoom()) {
      return;
    }
    
    int userId = session.getUser().id;
    ObraRix.getInstance().getDb().executePrepared(false, "INSERT INTO user_roomvisits(user_id,room_id,visited) VALUES(?,?,?) ON DUPLICATE KEY UPDATE visited=VALUES(visited)",
                 userId, room.id, System.currentTimeMillis());
    
    ServerMessage msg = new ServerMessage();
    room.hasEvent = serializeEvent(room, msg);
    if (room.hasEvent) {
      session.send(msg);
    }
    
    if (userId == room.ownerId || ObraRix.getInstance().getDb().queryStr("SELECT 1 FROM room_votes WHERE room_id=? AND user_id=?", room.id, userId) != null) {
      msg.init(EServerMessage.RoomRating);
      msg.appendInt(room.rating);
      session.send(msg);
    }
  }
  
  /**
   * Writes RoomEvent (370) for the room's running event, or "-1" when none runs.
   * @return Whether an event runs.
   */
  public boolean serializeEvent(Room room, ServerMessage msg) {
    msg.init(EServerMessage.RoomEvent);
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM room_events WHERE room_id=?", room.id);
    boolean found = result.row();
    if (found) {
      msg.appendStr(Integer.toString(room.ownerId));
      msg.appendStr(room.owner);
      msg.appendStr(Integer.toString(room.id));
      msg.appendInt(result.getInt("category_id"));
      msg.appendStr(result.getString("name"));
      msg.appendStr(result.getString("description"));
      msg.appendStr(new SimpleDateFormat("HH:mm").format(result.getTimestamp("started")));
      String tags = result.getString("tags");
      String[] tagList = tags.isEmpty() ? new String[0] : tags.split(",");
      msg.appendInt(tagList.length);
      for (String tag : tagList) {
        msg.appendStr(tag);
      }
    } else {
      msg.appendStr("-1");
    }
    result.release();
    return found;
  }
  
  /**
   * Reloads all data for the navigator.
   */
  public void reload() {
    synchronized (lock) {
      // Categories are loaded before frontpage items, because category items are resolved through
      // getCategory against this freshly filled map.
      categories.clear();
      
      DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM navigator_categories ORDER BY ordernum ASC");
      while (result.row()) {
        // Disabled rows are skipped; the map keeps the ordernum order.
        if (result.getBoolean("enabled")) {
          RoomCategory category = RoomCategory.parse(result);
          categories.put(category.id, category);
        }
      }
      
      frontpage.clear();
      // The same DatabaseResult runs the second query and is released once, after both queries.
      result.query("SELECT id,name,bannertype,type,inner_id,image,image_src,enabled FROM navigator_frontpage ORDER BY ordernum ASC");
      while (result.row()) {
        if (result.getBoolean("enabled")) {
          NavigatorFrontpageItem fpi = new NavigatorFrontpageItem();
          fpi.id = result.getInt("id");
          fpi.name = result.getString("name");
          fpi.bannerType = result.getInt("bannertype");
          fpi.image = result.getString("image");
          // Any image_src other than "external" counts as internal.
          fpi.imageIsExternal = result.getString("image_src").equals("external");
          
          String innerType = result.getString("type");
          int innerId = result.getInt("inner_id");
          // Any type other than "room" is treated as a category ID.
          if (innerType.equals("room")) {
            fpi.room = ObraRix.getInstance().getRoomMgr().getRoomInfo(innerId);
          }
          else {
            fpi.category = getCategory(innerId);
          }

          // An item whose target does not resolve is dropped, so every kept item has a room or a
          // category.
          if (fpi.room == null && fpi.category == null) {
            ObraRix.getInstance().getLogger().warning("RoomNavigator", String.format("Frontpage item #%d (\"%s\") refers to the missing %s #%d. Item ignored.", fpi.id, fpi.name, innerType, innerId));
            continue;
          }
          
          frontpage.add(fpi);
        }
      }
      
      result.release();
      ObraRix.getInstance().getLogger().info("RoomNavigator", String.format("Reloaded %d guestroom categories and %d frontpage items.", categories(), frontpageItems()));
    }
  }
  
  /**
   * Returns true if the navigator requires a refresh.
   * @return Should refresh?
   */
  public boolean requiresRefresh() {
    // lastRefresh starts at 0, so the first call returns true. Data exactly maxAge old does not
    // count as stale.
    if ((System.currentTimeMillis() - lastRefresh) > maxAge) {
      return true;
    }
    return false;
  }
  
  /**
   * Refreshes the top rated rooms, guestroom categories and frontpage room info.
   */
  public void refresh() {
    synchronized (lock) {
      for (RoomCategory category: categories.values()) {
        // Each category is refilled with at most 40 rooms, kept ordered by users then rating.
        category.rooms.clear();
        
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r "
                                                                    + "JOIN users u ON u.id=r.owner_id WHERE category_id=" + category.id
                                                                    + " ORDER BY users_now DESC,rating DESC LIMIT 40");
        while (result.row()) {
          Room room = Room.parse(result);
          category.rooms.put(room.id, room);
        }
        result.release();
      }
      
      topRatedGuestRooms.clear();
      // Only rooms with a positive owner_id are considered; the top 40 by rating are kept in
      // order.
      DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id > 0 ORDER BY rating DESC LIMIT 40");
      while (result.row()) {
        topRatedGuestRooms.add(Room.parse(result));
      }
      result.release();
      
      // Refresh guestroom info in frontpage ads.
      for (NavigatorFrontpageItem fpi: frontpage) {
        // Only room items are refreshed. If the room no longer exists, the previous info is kept.
        if (fpi.room != null) {
          Room newInfo = ObraRix.getInstance().getRoomMgr().getRoomInfo(fpi.room.id);
          if (newInfo != null) {
            fpi.room = newInfo;
          }
        }
      }
      
      // The timestamp is set only after every query has run.
      lastRefresh = System.currentTimeMillis();
      ObraRix.getInstance().getLogger().debug("RoomNavigator", "Refreshed successfully.");
    }
  }
  
  /**
   * Returns the specified guestroom category.
   * @param categoryId Category ID.
   * @return RoomCategory instance.
   */
  public RoomCategory getCategory(int categoryId) {
    return categories.get(categoryId);
  }
  
  /**
   * Returns the number of guestroom categories loaded.
   * @return Number of room categories loaded.
   */
  public int categories() {
    return categories.size();
  }
  
  /**
   * Returns a list of all guestroom categories.
   * @return All room categories.
   */
  public Collection<RoomCategory> getCategories() {
    return categories.values();
  }
  
  /**
   * Returns the number of frontpage items loaded.
   * @return Number of frontpage items.
   */
  public int frontpageItems() {
    return frontpage.size();
  }
  
  /**
   * Returns a list of all frontpage items.
   * @return All frontpage items.
   */
  public List<NavigatorFrontpageItem> getFrontpageItems() {
    return frontpage;
  }
  
  /**
   * Returns the busiest guest rooms.
   * @return Busiest guest rooms.
   */
  public List<Room> getBusiestGuestRooms() {
    return busiestGuestRooms;
  }
  
  /**
   * Returns the top rated guest rooms.
   * @return Top rated guest rooms.
   */
  public List<Room> getTopRatedRooms() {
    return topRatedGuestRooms;
  }
  
  /**
   * Finds guestrooms by searching for the specified criteria string within owner names, tags and room names.
   * 
   * @param criteria Criteria to search with.
   * @param byTags Not used; owner names, room names and tags are always searched.
   * 
   * @return List of rooms found.
   */
  public List<Room> getGuestRoomSearchResult(String criteria, boolean byTags) {
    ArrayList<Room> rooms = new ArrayList<Room>();
    criteria = SQLHelper.escape(criteria);
    
    // The owner name must match exactly, room names match by prefix and tags by substring. At most
    // 30 rooms are returned.
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id = r.owner_id WHERE u.username='" + criteria + "' OR r.name LIKE '" + criteria + "%' OR r.tags LIKE '%" + criteria + "%' LIMIT 30;");
    while (result.row()) {
      rooms.add(Room.parse(result));
    }
    result.release();
    
    return rooms;
  }
}
