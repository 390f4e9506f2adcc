package org.obrarix.rooms;

import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;

public class NavigatorFrontpageItem implements SerializableObject {
  public int id;
  public String name;
  public int bannerType;
  public String image;
  public boolean imageIsExternal;
  public Room room;
  public RoomCategory category;
  
  public void serialize(ServerMessage msg) {
  }
}
