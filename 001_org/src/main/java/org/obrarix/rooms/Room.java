package org.obrarix.rooms;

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
  
  public boolean isPublicRoom() {
    return ownerId == 0;
  }
  
  public boolean isGuestRoom() {
    return !isPublicRoom();
  }
  
  public void saveSettings() {
  }
  
  public void saveDecoration() {
  }
  
  public void serialize(ServerMessage msg) {
  }
  
  public static Room parse(DatabaseResult row) {
    Room room = new Room();
    return room;
  }
}
