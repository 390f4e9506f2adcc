/*
 * Holds one room's stored settings, read from a database row by parse. serialize writes the room's
 * list entry for the client. saveSettings and saveDecoration write changed fields back to the same
 * row by id. Public rooms are told apart from guest rooms only by the owner id.
 */
package org.obrarix.rooms;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public class Room implements SerializableObject {
  public int id;
  public int ownerId;
  public String owner;
  public String name;
  public String description;
  public byte state;
  public String password;
  public int usersNow;
  public int usersMax;
  public int categoryId;
  public String[] tags;
  public boolean allowPets;
  public boolean allowPetsEat;
  public boolean allowWalkthrough;
  public boolean hideWalls;
  public String modelName;
  public String files;
  public String wallpaper;
  public String floor;
  public String landscape;
  public int rating;
  public String icon;
  /** Set while an event runs in the loaded room, or by the event list. */
  public boolean hasEvent;
  
  /**
   * An owner id of 0 marks a public room, and any other id marks a guest room.
   */
  public boolean isPublicRoom() {
    return ownerId == 0;
  }
  
  public boolean isGuestRoom() {
    return !isPublicRoom();
  }
  
  /**
   * Writes only the settings columns. Owner, counts, model and decoration are left alone, and tags
   * go through joinTags first.
   */
  public void saveSettings() {
    ObraRix.getInstance().getDb().executePrepared(false, "UPDATE rooms SET name=?,description=?,state=?,password=?,users_max=?,category_id=?,tags=?,"
            + "allow_pets=?,allow_pets_eat=?,allow_walkthrough=?,hide_walls=?,icon=? WHERE id=?",
            name, description, state, password, usersMax, categoryId, joinTags(),
            allowPets, allowPetsEat, allowWalkthrough, hideWalls, icon, id);
  }
  
  public void saveDecoration() {
    ObraRix.getInstance().getDb().executePrepared(false, "UPDATE rooms SET wallpaper=?,floor=?,landscape=? WHERE id=?", wallpaper, floor, landscape, id);
  }
  
  /** The guest room entry of the room lists (451) and the room info (454). */
  public void serialize(ServerMessage msg) {
    msg.appendInt(id);
    msg.appendBool(hasEvent);
    msg.appendStr(name);
    msg.appendStr(owner);
    // The byte state is widened to an int on the wire.
    msg.appendInt(state);
    msg.appendInt(usersNow);
    msg.appendInt(usersMax);
    msg.appendStr(description);
    msg.appendInt(categoryId);
    msg.appendInt(rating);
    // The count comes before the tags so the reader knows how many strings follow. tags must not
    // be null: parse always sets an array, but a null assigned elsewhere would throw here.
    msg.appendInt(tags.length);
    for (String tag : tags) {
      msg.appendStr(tag);
    }
    msg.appendStr(icon);
    msg.appendBool(allowPets);
  }
  
  public static Room parse(DatabaseResult row) {
    Room room = new Room();
    room.id = row.getInt("id");
    room.ownerId = row.getInt("owner_id");
    room.owner = row.getString("owner");
    room.name = row.getString("name");
    room.description = row.getString("description");
    room.state = row.getByte("state");
    room.password = row.getString("password");
    room.usersNow = row.getInt("users_now");
    room.usersMax = row.getInt("users_max");
    room.categoryId = row.getInt("category_id");
    String tags = row.getString("tags");
    // A null or empty column gives an empty array, since "".split(",") would yield one empty tag.
    // "fun,chat" gives two tags.
    room.tags = (tags == null || tags.isEmpty()) ? new String[0] : tags.split(",");
    room.allowPets = row.getBoolean("allow_pets");
    room.allowPetsEat = row.getBoolean("allow_pets_eat");
    room.allowWalkthrough = row.getBoolean("allow_walkthrough");
    room.hideWalls = row.getBoolean("hide_walls");
    room.modelName = row.getString("model_name");
    room.files = row.getString("files");
    // Missing or empty decoration values become "0.0", so the decoration fields are never null or
    // empty after parse.
    room.wallpaper = orDefault(row.getString("wallpaper"));
    room.floor = orDefault(row.getString("floor"));
    room.landscape = orDefault(row.getString("landscape"));
    room.rating = row.getInt("rating");
    room.icon = row.getString("icon");
    return room;
  }
  
  /**
   * Makes the comma-separated column value from the tags array.
   */
  private String joinTags() {
    // Commas inside a tag are removed, because they would split it on the next parse. Tags left
    // blank after trimming are dropped. {" fun ", "a,b", " "} gives "fun,ab".
    return Arrays.stream(tags).map(tag -> tag.replace(",", "").trim()).filter(tag -> !tag.isEmpty())
        .collect(Collectors.joining(","));
  }
  
  private static String orDefault(String value) {
    return (value == null || value.isEmpty()) ? "0.0" : value;
  }
}
