/*
 * Keeps room models in memory, creates live room instances on demand and spreads them over worker
 * threads, and wraps the SQL for room rows, bans and rights. A caller asks getRoomInstance for a
 * room; with creation allowed, createRoomInstance loads the room row and its model, starts the
 * instance, hands it to the least loaded worker and stores it by room ID. unloadRoomInstance
 * reverses this, and onShutdown stops every worker before unloading every remaining instance.
 * Models must be loaded with reloadModels before instances can be created, because a room whose
 * model is missing is refused.
 */
package org.obrarix.rooms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomWorker;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class RoomManager {
  /**
   * getBestWorker only picks a worker whose load is below 30. With loads 30 and 12, worker 1 is
   * chosen; with loads 30 and 31, a new worker is spawned.
   */
  public static final int MAX_LOAD_PER_WORKER = 30;
  
  /** Map of room models; key is model name. */
  private Map<String, RoomModel> models = new HashMap<String, RoomModel>();
  
  /** Cache of Room objects; key is room ID. */
  private Map<Integer, Room> cache = new HashMap<Integer, Room>();
  
  /** Map of active RoomInstances; key is room ID. */
  private Map<Integer, RoomInstance> instances;
  
  /** List of RoomWorkers. */
  private List<RoomWorker> workers;
  
  /**
   * Initializes a new RoomManager with worker load balancing and pre-warming.
   * 
   * @param expectedInstances Pre-allocate memory for the number of instances specified.
   * @param initialWorkers Pre-spawn this many workers.
   */
  public RoomManager(int expectedInstances, int initialWorkers) {
    // The sizes only preallocate capacity; the instance map takes lookups without a lock, while
    // the synchronized blocks elsewhere lock the map object itself.
    instances = new ConcurrentHashMap<Integer, RoomInstance>(expectedInstances);
    workers = new ArrayList<RoomWorker>(initialWorkers);
    
    ObraRix.getInstance().getLogger().info("RoomMgr", String.format("Optimized for %d concurrent room instances, spawning %d initial workers...", expectedInstances, initialWorkers));
    for (int x = 0; x < initialWorkers; x++) {
      spawnNewWorker();
    }
  }
  
  public void onShutdown() {
    // Workers are stopped and dropped first, then each remaining instance is unloaded; the log
    // lines appear only when instances existed.
    synchronized (workers) {
      for (RoomWorker worker: workers) {
        worker.stop();
      }
      workers.clear();
    }
    
    synchronized (instances) {
      if (instances.size() > 0) {
        ObraRix.getInstance().getLogger().info("RoomMgr", "Unloading all room instances...");
        for (RoomInstance instance: instances.values()) {
          instance.onUnload();
        }
        instances.clear();
        ObraRix.getInstance().getLogger().info("RoomMgr", "All room instances unloaded.");
      }
    }
  }
  
  public void reloadModels() {
    synchronized (models) {
      // getModel reads without this lock, so during a reload it can return null for a model that
      // is about to be put back.
      models.clear();
      
      DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM roommodels");
      while (result.row()) {
        RoomModel model = RoomModel.parse(result);
        model.parseMap();
        // A later row with the same model name replaces the earlier one.
        models.put(model.name, model);
      }
      result.release();
      
      ObraRix.getInstance().getLogger().info("RoomMgr", String.format("Reloaded %d room models.", models()));
    }
  }
  
  public RoomModel getModel(String name) {
    return models.get(name);
  }
  
  public int models() {
    return models.size();
  }
  
  public void clearCache() {
    synchronized (cache) {
      cache.clear();
    }
  }
  
  public Room getRoomInfo(int roomId) {
    // A live instance's info is preferred over the database row. The LEFT JOIN keeps rooms with no
    // matching user, whose owner is then null.
    RoomInstance instance = getRoomInstance(roomId, false);
    if (instance != null) {
      return instance.getInfo();
    }
    
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r LEFT JOIN users u ON u.id = r.owner_id WHERE r.id =" + roomId);
    Room info = result.row() ? Room.parse(result) : null;
    result.release();
    return info;
  }
  
  public List<Room> getRoomsForUser(int userId) {
    ArrayList<Room> rooms = new ArrayList<Room>(5);
    
    // The inner join leaves out rooms whose owner_id has no users row; 5 is only the initial list
    // capacity.
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*,u.username AS owner FROM rooms r JOIN users u ON u.id=r.owner_id WHERE r.owner_id=" + userId);
    while (result.row()) {
      rooms.add(Room.parse(result));
    }
    result.release();
    
    return rooms;
  }
  
  public RoomInstance getRoomInstance(int roomId, boolean allowCreate) {
    RoomInstance instance = instances.get(roomId);
    if (instance != null) {
      return instance;
    }
    
    // With allowCreate false this is a plain map lookup and never touches the database.
    if (allowCreate) {
      return createRoomInstance(roomId);
    }
    
    return null;
  }
  
  /**
   * Spawns a new room worker.
   * 
   * @return The new worker's index.
   */
  private int spawnNewWorker() {
    // The index is the list size before the add, so a worker's index equals its list position,
    // which unloadRoomInstance relies on when it looks the worker up.
    int index = workers.size();
    workers.add(new RoomWorker(index, this));
    workers.get(index).start();
    ObraRix.getInstance().getLogger().info("RoomMgr", String.format("Spawned RoomWorker #%d.", index));
    return index;
  }
  
  /**
   * Returns the most suitable room worker. Spawns a new one if the existing
   * workers cannot handle any more load.
   * 
   * @return RoomWorker
   */
  private RoomWorker getBestWorker() { 
    // Any load that passes the below-30 test also beats this starting value, so the first eligible
    // worker always replaces it.
    int lowest = 999;
    int bestIndex = -1;

    synchronized (workers) {
      for (int index = 0; index < workers.size(); index++) {
        int load = workers.get(index).load();
        if (load < MAX_LOAD_PER_WORKER && load < lowest) {
          lowest = load;
          bestIndex = index;
        }
      }
      
      // Spawning happens while the workers lock is held, so the new index is still valid for the
      // get that follows.
      if (bestIndex == -1) {
        bestIndex = spawnNewWorker();
      }
  
      return workers.get(bestIndex);
    }
  }
  
  private synchronized RoomInstance createRoomInstance(int roomId) {
    // One room loads at a time, so a room that another thread just loaded is returned as it is.
    RoomInstance loaded = getRoomInstance(roomId, false);
    if (loaded != null) {
      return loaded;
    }
    
    // No instance exists at this point, so this reads the database row; a missing room yields null
    // and nothing is created.
    Room info = getRoomInfo(roomId);
    if (info == null) {
      return null;
    }
    
    RoomModel model = getModel(info.modelName);
    if (model == null) {
      // The room is refused when its model is not loaded; nothing is registered.
      ObraRix.getInstance().getLogger().warning("RoomMgr", String.format("Room #%d refers to the missing room model \"%s\". Could not create room instance.", info.id, info.modelName));
      return null;
    }
    
    RoomInstance instance = new RoomInstance(info, model);
    // If onLoad fails, the instance is neither given to a worker nor stored, so a later call tries
    // loading again.
    if (!instance.onLoad()) {
      return null;
    }
    
    RoomWorker worker = getBestWorker();
    worker.add(instance);
    // The worker index is recorded so that unloadRoomInstance can find the worker again.
    instance.setWorkerIndex(worker.index());
    
    synchronized (instances) {
      instances.put(instance.getInfo().id, instance);
    }
    
    ObraRix.getInstance().getLogger().info("RoomMgr", String.format("Created instance for room #%d.", info.id));
    return instance;
  }
  
  public void unloadRoomInstance(int roomId) {
    RoomInstance instance;
    synchronized (instances) {
      // Removing from the map first means later lookups stop finding the room before it is torn
      // down.
      instance = instances.remove(roomId);
    }
    
    if (instance != null) {
      synchronized (workers) {
        RoomWorker worker = workers.get(instance.getWorkerIndex());
        if (worker != null) {
          worker.remove(roomId);
        }
      }
      // onUnload runs after the worker has dropped the room and outside the workers lock.
      instance.onUnload();
      ObraRix.getInstance().getLogger().info("RoomMgr", String.format("Unloaded instance of room #%d.", roomId));
    }
  }
  
  /**
   * Unlike getRoomInfo, this never falls back to the database; it returns null when the room is
   * not loaded.
   */
  public Room getRoomInfoFromInstance(int roomId) {
    RoomInstance instance = getRoomInstance(roomId, false);
    if (instance != null) {
      return instance.getInfo();
    }
    
    return null;
  }
  
  /**
   * Returns the number of active room instances.
   * @return Number of active room instances.
   */
  public int instances() {
    return instances.size();
  }
  
  /**
   * Returns the number of worker threads for rooms.
   * @return Number of worker threads.
   */
  public int workers() {
    return workers.size();
  }
  
  public int createGuestRoom(int userId, String name, String modelName) {
    // Name and model are escaped through SQLHelper and the user ID is a number; the result is
    // whatever key executeReturnKey reports for the insert.
    return ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO rooms(owner_id,name,model_name) VALUES (" + userId + ",'" + SQLHelper.escape(name) + "','" + SQLHelper.escape(modelName) + "')");
  }
  
  public void deleteGuestRoom(int roomId) {
    ObraRix.getInstance().getDb().execute("DELETE FROM rooms WHERE id =" + roomId);
  }
  
  public Map<Integer, Long> getBansForRoom(int roomId) {
    Map<Integer, Long> bans = new HashMap<Integer, Long>(3);
    
    // Only bans whose expires value exceeds the current epoch milliseconds are returned. If a user
    // has several such rows, the last one read wins in the map.
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT user_id,expires FROM room_userbans WHERE room_id=" + roomId + " AND expires > " + System.currentTimeMillis());
    while (result.row()) {
      bans.put(result.getInt("user_id"), result.getLong("expires"));
    }
    result.release();
    
    return bans;
  }
  
  public void addRoomBan(int roomId, int userId, long expireTime) {
    // expireTime is compared against System.currentTimeMillis in getBansForRoom, so it must be
    // epoch milliseconds.
    ObraRix.getInstance().getDb().execute("INSERT INTO room_userbans(room_id,user_id,expires) VALUES(" + roomId + "," + userId + "," + expireTime + ")");
  }
  
  public void removeRoomBan(int roomId, int userId) {
    ObraRix.getInstance().getDb().execute("DELETE FROM room_userbans WHERE room_id=" + roomId + " AND user_id=" + userId);
  }
  
  public Map<Integer, String> getRightsForRoom(int roomId) {
    Map<Integer, String> users = new HashMap<Integer, String>(3);
    
    // Each user with rights is mapped from user ID to username; a duplicate row for the same user
    // replaces the earlier one.
    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT user_id,username FROM room_rights JOIN users ON id=user_id WHERE room_id=" + roomId);
    while (result.row()) {
      users.put(result.getInt("user_id"), result.getString("username"));
    }
    result.release();
    
    return users;
  }
  
  public void addRoomRights(int roomId, int userId) {
    ObraRix.getInstance().getDb().execute("INSERT INTO room_rights(room_id,user_id) VALUES(" + roomId + "," + userId + ")");
  }
  
  public void removeRoomRights(int roomId, int userId) {
    ObraRix.getInstance().getDb().execute("DELETE FROM room_rights WHERE room_id=" + roomId + " AND user_id=" + userId);
  }
}
