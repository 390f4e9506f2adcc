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
  
  /** One frontpage entry (450); a room item carries the room entry, a category item its id and name. */
  public void serialize(ServerMessage msg) {
    msg.appendInt(id);
    msg.appendStr(name);
    msg.appendInt(bannerType);
    msg.appendStr(image);
    msg.appendBool(imageIsExternal);
    if (room != null) {
      msg.appendInt(1);
      msg.appendObject(room);
    } else {
      msg.appendInt(2);
      msg.appendInt(category.id);
      msg.appendStr(category.name);
    }
  }
}
